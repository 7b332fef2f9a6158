/*
 * Controls a camera through the legacy android.hardware.Camera API. Nearly all camera work is
 * posted to cameraThread as a CameraTask, which runs holding this producer's monitor and reports
 * any exception to Transcoder.onError with code 1001. The synchronized getters and
 * startPreviewOnTexture take the same lock. The volatile camera field is set by start and cleared
 * by stop, and the other tasks check isCameraOpen because they may run before start or after stop.
 * The expected order is start, then one of the startPreview methods, then stop.
 */
package com.ixnefen.libp31.producer;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.Keep;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderCallbacks;
import com.ixnefen.libp31.functions.Action0;
import com.ixnefen.libp31.functions.Action2;
import com.ixnefen.libp31.utils.CameraCallbackBuffers;
import com.ixnefen.libp31.utils.CodeNames;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Camera1Producer extends CameraProducer {
  private static final String TAG = "libP31-Camera1Producer";

  /**
   * Null while closed; volatile so isCameraOpen reads the latest value from any thread.
   */
  volatile Camera camera;
  /**
   * Optional; notified at the end of start with the opened camera and preview size.
   */
  CameraOpenListener openListener;

  public Camera1Producer(int activityRotation, int desiredWidth, int desiredHeight, int cameraFace) {
    super(activityRotation, desiredWidth, desiredHeight, cameraFace);
  }

  @Override
  public void setExposure(final int level) {
    cameraThread.post(new CameraTask() {
      @Override
      public void runInCamera() throws Exception {
        if (isCameraOpen()) {
          Camera.Parameters params = camera.getParameters();
          // A minimum and maximum of zero means exposure compensation is unsupported.
          if (params.getMinExposureCompensation() == 0 && params.getMaxExposureCompensation() == 0) {
            PSLog.s(TAG, "setExposure is not supported on this device.");
          } else {
            // The level is clamped to the device range, e.g. 10 with range -3..3 becomes 3.
            params.setExposureCompensation(clamp(level,
                    params.getMinExposureCompensation(),
                    params.getMaxExposureCompensation()));
            camera.setParameters(params);
          }
        }
      }
    });
  }

  @Override
  public synchronized int getMaxExposure() {
    return isCameraOpen() ? camera.getParameters().getMaxExposureCompensation() : 0;
  }

  @Override
  public synchronized int getMinExposure() {
    return isCameraOpen() ? camera.getParameters().getMinExposureCompensation() : 0;
  }

  @Override
  public synchronized float getExposureStep() {
    return isCameraOpen() ? camera.getParameters().getExposureCompensationStep() : 0;
  }

  @Override
  public void setFocus(final float x, final float y) {
    cameraThread.post(new CameraTask() {
      @Override
      public void runInCamera() throws Exception {
        if (isCameraOpen()) {
          Camera.Parameters params = camera.getParameters();
          Camera.Size previewSize = params.getPreviewSize();
          // A coefficient of 1 gives a 300-unit square focus area.
          Rect rect = toFocusRect(x, y, 1, previewSize);
          if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            // A single area with weight 800 on the camera's 1 to 1000 weight scale.
            focusAreas.add(new Camera.Area(rect, 800));
            params.setFocusAreas(focusAreas);
            // The current mode is saved and AUTO is set for a one-shot autoFocus; the callback
            // then restores the saved mode.
            String focusMode = params.getFocusMode();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(params);
            camera.autoFocus(new Camera.AutoFocusCallback() {
              @Override
              public void onAutoFocus(boolean b, Camera camera) {
                Camera.Parameters params = camera.getParameters();
                params.setFocusMode(focusMode);
                camera.setParameters(params);
              }
            });
          } else {
            PSLog.s(TAG, "focus areas not supported");
          }
        }
      }
    });
  }

  @Override
  public void setZoomIn(final boolean zoomIn) {
    cameraThread.post(new CameraTask() {
      @Override
      public void runInCamera() throws Exception {
        if (isCameraOpen()) {
          Camera.Parameters params = camera.getParameters();
          if (params.isZoomSupported()) {
            // Zoom moves one step per call within 0..getMaxZoom; at a limit it is set to its
            // current value.
            int zoom = params.getZoom();
            if (zoomIn && zoom < params.getMaxZoom()) {
              zoom++;
              PSLog.s(TAG, "Camera zoom in.");
            } else if (!zoomIn && zoom > 0) {
              zoom--;
              PSLog.s(TAG, "Camera zoom out.");
            }
            params.setZoom(zoom);
            camera.setParameters(params);
          } else {
            PSLog.s(TAG, "zoom not supported");
          }
        }
      }
    });
  }

  @Override
  protected boolean isCameraOpen() {
    return camera != null;
  }

  /**
   * Posted like the other tasks, so the torch change is applied later, and only if the camera is
   * open by then.
   */
  @Override
  protected void applyTorch(final boolean on) throws RuntimeException {
    cameraThread.post(new CameraTask() {
      @Override
      public void runInCamera() throws Exception {
        if (isCameraOpen()) {
          Camera.Parameters params = camera.getParameters();
          params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
          camera.setParameters(params);
        }
      }
    });
  }

  @Override
  protected synchronized List<OutputSize> getSupportedSizes() throws RuntimeException {
    List<Camera.Size> list = camera.getParameters().getSupportedPreviewSizes();
    List<OutputSize> result = new ArrayList<>();
    for (int i = 0, count = list.size(); i < count; i++) {
      Camera.Size size = list.get(i);
      result.add(new OutputSize(size.width, size.height));
    }
    return result;
  }

  @Override
  public int getSensorOrientation() {
    // Reads CameraInfo for the selected id, so it works without an open camera.
    return getCameraInfo(getCameraId()).orientation;
  }

  /**
   * Maps a point in preview pixels to the camera's -1000..1000 area space. For example, a 1280x720
   * preview and point (640, 360) give center (0, 0), left and top -150, and Rect(-150, -150, 150,
   * 150).
   */
  private Rect toFocusRect(float x, float y, float coefficient, Camera.Size previewSize) {
    float rawAreaSize = 300 * coefficient;
    int areaSize = Float.valueOf(rawAreaSize).intValue();

    int centerX = (int) (x / previewSize.width * 2000 - 1000);
    int centerY = (int) (y / previewSize.height * 2000 - 1000);

    int left = clamp(centerX - areaSize / 2, -1000, 1000);
    int top = clamp(centerY - areaSize / 2, -1000, 1000);

    RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
    return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right),
            Math.round(rectF.bottom));
  }

  private int clamp(int x, int min, int max) {
    if (x > max) {
      return max;
    }
    if (x < min) {
      return min;
    }
    return x;
  }

  @Override
  public void start(final Action2<Integer, Integer> onStarted) {
    cameraThread.post(new CameraTask() {
      @Override
      public void runInCamera() throws Exception {
        PSLog.s(TAG, "open camera " + CodeNames.facingName(Camera1Producer.this.cameraFace));
        camera = Camera.open(Camera1Producer.this.getCameraId());
        Camera.Parameters params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous video focus is used only when the device lists it.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
          params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        // The size from findOptimalSize may differ from the request; it is stored in previewWidth
        // and previewHeight, which later size the callback buffers.
        OutputSize size = findOptimalSize(desiredWidth, desiredHeight);
        PSLog.s(TAG, "findOptSize result " + size.getWidth() + "*" + size.getHeight());
        params.setPreviewSize(size.getWidth(), size.getHeight());
        previewWidth = size.getWidth();
        previewHeight = size.getHeight();
        applyFpsRange(params);
        Camera1Producer.this.camera.setParameters(params);
        // The rotation is passed to setDisplayOrientation as degrees.
        int rotate = getPreviewRotation();
        PSLog.s(TAG, "getRotationDegree " + rotate);
        Camera1Producer.this.camera.setDisplayOrientation(rotate);
        // onStarted gets the actual preview size before the open listener is notified.
        onStarted.call(previewWidth, previewHeight);
        if (openListener != null) {
          openListener.onCameraOpened(camera, getCameraId(), previewWidth, previewHeight);
        }
      }
    });
  }

  @Override
  public void stop(final Action0 onStopped) {
    cameraThread.post(new CameraTask() {
      @Override
      public void runInCamera() throws Exception {
        // Preview is stopped before release, and the field is cleared so later tasks skip the
        // camera; onStopped is called in both branches.
        if (isCameraOpen()) {
          PSLog.s(TAG, "close camera");
          camera.stopPreview();
          camera.release();
          camera = null;
          onStopped.call();
        } else {
          onStopped.call();
        }
      }
    });
  }

  /**
   * Preview fps ranges are scaled by 1000, so 30000..30000 is a fixed 30 fps; if the device lists
   * no such range, the default stays.
   */
  private void applyFpsRange(Camera.Parameters params) {
    List<int[]> supportedFps = params.getSupportedPreviewFpsRange();
    int[] fpsRange = null;
    for (int[] supportedFpsRange : supportedFps) {
      if (supportedFpsRange != null && supportedFpsRange.length == 2
              && supportedFpsRange[0] == 30000
              && supportedFpsRange[1] == 30000) {
        fpsRange = supportedFpsRange;
      }
    }
    if (fpsRange != null) {
      params.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
    }
  }

  /**
   * Creates a SurfaceTexture on the camera thread from the GL texture name, then sizes callback
   * buffers from the stored preview size. It starts preview and then hands the texture to
   * surfaceTextureCallback. It must follow start, and only logs if the camera is closed.
   */
  public void startPreviewWithNewTexture(final int texName, final Camera.PreviewCallback previewCallback, final CameraCallbackBuffers cameraCallbackBuffers, final TranscoderCallbacks.CreateSurfaceTextureCallback surfaceTextureCallback) {
    cameraThread.post(new CameraTask() {
      @Override
      public void runInCamera() throws Exception {
        if (!isCameraOpen()) {
          PSLog.e(TAG, "setPreviewDisplay camera not open");
          return;
        }
        SurfaceTexture tex = new SurfaceTexture(texName);
        PSLog.s(TAG, "start preview " + tex);
        cameraCallbackBuffers.addCallbackBuffers(camera, new CameraCallbackBuffers.Size(previewWidth, previewHeight));
        camera.setPreviewCallbackWithBuffer(previewCallback);
        camera.setPreviewTexture(tex);
        camera.startPreview();
        surfaceTextureCallback.onSurfaceTextureCreated(tex);
      }
    });
  }

  /**
   * Runs on the caller's thread rather than cameraThread, but under the same monitor; failures go
   * to Transcoder.onError with 1001 like the posted tasks.
   */
  public void startPreviewOnTexture(SurfaceTexture surfaceTexture, Camera.PreviewCallback previewCallback, CameraCallbackBuffers cameraCallbackBuffers) {
    synchronized (this) {
      if (!isCameraOpen()) {
        return;
      }
      try {
        PSLog.s(TAG, "start preview " + surfaceTexture);
        cameraCallbackBuffers.addCallbackBuffers(camera, new CameraCallbackBuffers.Size(previewWidth, previewHeight));
        camera.setPreviewCallbackWithBuffer(previewCallback);
        camera.setPreviewTexture(surfaceTexture);
        camera.startPreview();
      } catch (IOException | RuntimeException exception) {
        Transcoder.onError(exception, 1001);
      }
    }
  }

  final int getCameraId() {
    // CAMERA_FACING_FRONT only when cameraFace is Transcoder.CAMERA_FACE_FRONT, otherwise
    // CAMERA_FACING_BACK; the result is used as the id for open and getCameraInfo.
    return cameraFace != Transcoder.CAMERA_FACE_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
  }

  private Camera.CameraInfo getCameraInfo(int cameraId) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    return info;
  }

  public void setOpenListener(CameraOpenListener openListener) {
    this.openListener = openListener;
  }

  /**
   * Camera work posted to the camera thread; it runs while holding the producer lock
   * and reports any failure to the transcoder.
   */
  abstract class CameraTask implements Runnable {
    @Override
    public void run() {
      try {
        synchronized (Camera1Producer.this) {
          this.runInCamera();
        }
      } catch (Exception exception) {
        Transcoder.onError(exception, 1001);
      }
    }

    public abstract void runInCamera() throws Exception;
  }

  @Keep
  public interface CameraOpenListener {
    void onCameraOpened(Camera camera, int cameraId, int previewWidth, int previewHeight);
  }
}
