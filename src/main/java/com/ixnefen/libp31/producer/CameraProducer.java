/*
 * Base class for camera-backed frame sources. It owns a dedicated camera HandlerThread and keeps
 * the selected camera face. It also holds shared logic that subclasses feed through abstract
 * hooks. findOptimalSize picks a capture size from getSupportedSizes, and getPreviewRotation
 * combines the activity rotation with getSensorOrientation. trySetTorch calls applyTorch only for
 * the back face and only while isCameraOpen is true. destroy stops the cameraThread looper, so it
 * belongs at the end of the producer's life.
 */
package com.ixnefen.libp31.producer;

import android.support.annotation.UiThread;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.utils.ThreadedHandler;
import com.ixnefen.webrtc.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CameraProducer extends FrameProducer {
  private static final String LOG_TAG = "libP31-CameraProducer";
  public static final int MODE_PREVIEW = 1;
  public static final int MODE_CAPTURE = 6;
  /**
   * Created and started as soon as the producer is constructed, so each instance holds a live
   * thread until destroy quits it.
   */
  protected final ThreadedHandler cameraThread = ThreadedHandler.create("libP31-CameraThread");
  protected int cameraFace;

  protected CameraProducer(int activityRotation, int desiredWidth, int desiredHeight, int cameraFace) {
    super(activityRotation, desiredWidth, desiredHeight);
    this.cameraFace = cameraFace;
  }

  @Override
  @UiThread
  public void destroy() {
    PSLog.s(LOG_TAG, "destroy");
    // Runs the quit on the camera thread ahead of anything already queued and blocks the caller
    // until it has run, so destroy returns only after the looper has been told to stop.
    ThreadUtils.invokeAtFrontUninterruptibly(cameraThread, new Runnable() {
      @Override
      public void run() {
        cameraThread.quit();
        PSLog.s(LOG_TAG, "destroy after quit");
      }
    });
    PSLog.s(LOG_TAG, "destroy finish");

  }

  public abstract void setFocus(float x, float y);

  public int getCameraFace() {
    return cameraFace;
  }

  /**
   * set camera face
   *
   * @param cameraFace See {@link Config#cameraFace()}
   * @return true if set succeed
   */
  public boolean setCameraFace(int cameraFace) {
    // Only records the face for later calls such as trySetTorch and getPreviewRotation; nothing is
    // reopened here, and this version always returns true.
    this.cameraFace = cameraFace;
    return true;
  }

  /**
   * Returns true without doing anything when the face is not 2 or no camera is open; returns
   * false only when applying the torch throws.
   */
  public boolean trySetTorch(boolean enable) {
    boolean ret = true;
    // torch is only applied on the back camera
    if (cameraFace == Transcoder.CAMERA_FACE_BACK && isCameraOpen()) {
      try {
        applyTorch(enable);
      } catch (CameraException | SecurityException se) {
        ret = false;
        // Failures are reported to Transcoder with code 1001 instead of reaching the caller.
        Transcoder.onError(se, 1001);
      } catch (RuntimeException e) {
        ret = false;
        Transcoder.onError(e, 1001);
      }
    }
    return ret;
  }

  /**
   * find best size from {@link #getSupportedSizes()} that will use
   *
   * @return one of the {@link #getSupportedSizes()}, or the desired size if none is supported
   */
  protected OutputSize findOptimalSize(int desiredWidth, int desiredHeight) {
    PSLog.s(LOG_TAG, "findOptSize, desired " + desiredWidth + "*" + desiredHeight);
    List<OutputSize> supportedSizes = getSupportedSizes();
    List<OutputSize> qualified = new ArrayList<>();
    for (int i = 0, N = supportedSizes.size(); i < N; i++) {
      OutputSize size = supportedSizes.get(i);
      // size.width is always checked against the larger desired side, so a portrait request of
      // 720*1280 needs width >= 1280 and height >= 720, the same as a landscape 1280*720 request.
      if (desiredWidth > desiredHeight) {
        if (size.width() >= desiredWidth && size.height() >= desiredHeight) {
          qualified.add(size);
        }
      } else {
        if (size.width() >= desiredHeight && size.height() >= desiredWidth) {
          qualified.add(size);
        }
      }
    }
    OutputSize outputSize;
    if (qualified.size() > 0) {
      PSLog.s(LOG_TAG, "findOptSize found qualified size");
      // Takes the smallest qualifying size by OutputSize's natural ordering; if nothing is large
      // enough, the largest supported size is used instead.
      outputSize = Collections.min(qualified);
    } else if (!supportedSizes.isEmpty()) {
      PSLog.s(LOG_TAG, "findOptSize no qualified size, use max supported");
      outputSize = Collections.max(supportedSizes);
    } else {
      PSLog.e(LOG_TAG, "findOptSize no supported size");
      // An empty size list falls back to the requested dimensions unchanged, so the result is
      // never null.
      outputSize = new OutputSize(desiredWidth, desiredHeight);
    }
    return outputSize;
  }

  public int getPreviewRotation() {
    int degree;
    // Maps the activity rotation index 0-3 to degrees; any other value counts as 0.
    switch (activityRotation) {
      case 1:
        degree = 90;
        break;
      case 2:
        degree = 180;
        break;
      case 3:
        degree = 270;
        break;
      case 0:
      default:
        degree = 0;
    }

    int sensorOrientation = getSensorOrientation();
    int rotation;
    // front camera
    if (cameraFace == Transcoder.CAMERA_FACE_FRONT) {
      // Front camera: add the angles, then take the complement to 360. Sensor 270 with activity
      // rotation 0 gives (0 + 270) % 360 = 270, then (360 - 270) % 360 = 90.
      rotation = (degree + sensorOrientation) % 360;
      rotation = (360 - rotation) % 360;
    } else {
      // Back camera: sensor angle minus display angle, kept non-negative by adding 360. Sensor 90
      // with activity rotation 1 (90 degrees) gives (90 - 90 + 360) % 360 = 0.
      rotation = (sensorOrientation - degree + 360) % 360;
    }
    return rotation;
  }

  protected abstract List<OutputSize> getSupportedSizes() throws RuntimeException;

  public abstract int getSensorOrientation();

  public abstract void setExposure(int exposure);

  public abstract void setZoomIn(boolean zoomIn);

  public abstract int getMaxExposure();

  public abstract int getMinExposure();

  protected abstract void applyTorch(boolean torchEnable) throws RuntimeException;

  /**
   * @return the exposure compensation step
   */
  public abstract float getExposureStep();

  protected abstract boolean isCameraOpen();

}
