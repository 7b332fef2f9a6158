/*
 * Drives one android.hardware.Camera for the capture screen. It opens the camera onto a
 * SurfaceTexture with a preview size chosen by CameraUtils for 1280 by 720, switches to the camera
 * facing the other way, releases the camera, and turns captured ARGB bytes into a PNG file.
 * cameraPosition records which facing is open, and both openCamera(st) and switchMirror compare
 * against it. mSurfaceTexture is kept so that a switch can reopen onto the same texture. takePhoto
 * ends the flow by setting the activity result to the saved path and finishing the activity.
 */
package com.mimelor.lolly.user.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.mimelor.lolly.user.activity.TakePhotoActivity;
import com.mimelor.lolly.util.CameraUtils;
import com.mimelor.lolly.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class TakePhotoService {
    private static final String TAG = TakePhotoService.class.getSimpleName();
    public static int PREVIEW_VIDEOWIDTH = 720;  // 采集数据宽度
    public static int PREVIEW_VIDEOHEIGHT = 1280; // 采集数据高度

    private Camera mCamera;                 //相机类定义
    private SurfaceTexture mSurfaceTexture; //相机预览使用的纹理
    private Activity activity;              //主视图
    private String photoPath;               //图片缓存路径

    private int rotation;                   //摄像头旋转角度
    /**
     * Starts at the front camera and changes only after another camera has opened and started its
     * preview.
     */
    private int cameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;    //摄像头位置

    public TakePhotoService(Activity activity) {
        this.activity = activity;
    }

    /**
     * 打开摄像头
     *
     * @param st
     */
    public void openCamera(SurfaceTexture st) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        // Uses the first camera whose facing equals cameraPosition. If none matches, nothing opens
        // and getPreviewSize keeps returning null.
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraPosition) {
                openCamera(st, i, cameraPosition);
                break;
            }
        }
    }

    void openCamera(SurfaceTexture st, int id, int position) {
        mSurfaceTexture = st;
        // Parameters are edited locally and applied in one setParameters call before startPreview.
        // A failure at any step is only logged, and cameraPosition then keeps its previous value.
        try {
            mCamera = Camera.open(id);
            Camera.Parameters parameters = mCamera.getParameters();
            CameraUtils.choosePreviewSize(parameters, PREVIEW_VIDEOHEIGHT, PREVIEW_VIDEOWIDTH);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous picture focus is set only when the device lists it, because an
            // unsupported value makes setParameters throw.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setPreviewTexture(st);
            rotation = CameraUtils.setCameraDisplayOrientation(mCamera, position, activity, id);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
            cameraPosition = position;
        } catch (Exception e) {
            LogUtils.e(TAG, "---openCamera---error:" + e);
        }
    }

    /**
     * 关闭相机设备
     */
    public void closeCamera() {
        // The null check makes repeated calls harmless, and release frees the device so the next
        // Camera.open can succeed.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 拍照
     *
     * @param width
     * @param height
     */
    public void takePhoto(byte[] data, int width, int height) {
        LogUtils.d(TAG, "---origin.length:" + data.length / 1024);
        // data is read as ARGB_8888 pixels, so it must hold at least width*height*4 bytes; 720 by
        // 1280 needs 3,686,400. copyPixelsFromBuffer throws if the buffer is smaller.
        Bitmap origin = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        origin.copyPixelsFromBuffer(ByteBuffer.wrap(data));
        LogUtils.d(TAG, "---bitmapOrigin.length:" + origin.getByteCount() / 1024);
        LogUtils.d(TAG, "---bitmapOrigin.width,height:" + origin.getWidth() + "," + origin.getHeight());
        //图片翻转方式
        Matrix matrix = new Matrix();
        // Scaling y by -1 mirrors the image top to bottom. createBitmap applies the matrix and
        // returns a new bitmap of the same size.
        matrix.postScale(1, -1); // 上下翻转
        Bitmap bitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        // Files go into a photo folder under the external cache directory, named by the current
        // millisecond; mkdir creates only that last folder.
        photoPath = activity.getApplicationContext().getExternalCacheDir().getAbsolutePath() + File.separator + "photo" + File.separator;
        File fileFolder = new File(photoPath);
        if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
            fileFolder.mkdir();
        }
        String name = System.currentTimeMillis() + ".png";
        final File file = new File(photoPath + name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "---takePhoto---error:" + e);
        } catch (IOException e) {
            LogUtils.e(TAG, "---takePhoto---error:" + e);
        }
        LogUtils.d(TAG, "---file.length:" + file.length() / 1024);
        bitmap.recycle();
        origin.recycle();
        // The result carries the full file path under PHOTO_PATH, and the activity is finished
        // from here.
        Intent it = new Intent();
        it.putExtra(TakePhotoActivity.PHOTO_PATH, photoPath + name);
        activity.setResult(Activity.RESULT_OK, it);
        activity.finish();
    }

    /**
     * 镜像
     */
    public void switchMirror() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            // Picks the first camera facing differently from the current one, and closes the
            // current camera first because only one can be open at a time.
            if (info.facing != cameraPosition) {
                closeCamera();
                // BACK (0) plus FRONT (1) minus the current facing gives the other facing: 0+1-1 =
                // 0 when the front camera is open, and 0+1-0 = 1 when the back camera is open.
                openCamera(mSurfaceTexture, i, Camera.CameraInfo.CAMERA_FACING_BACK + Camera.CameraInfo.CAMERA_FACING_FRONT - cameraPosition);
                break;
            }
        }
    }


    /**
     * 美颜
     */
    public boolean switchBeauty(boolean isBeauty) {
        return false;
    }

    public Camera.Size getPreviewSize() {
        // Read from the camera's current parameters on each call; null when no camera is open.
        return mCamera != null ? mCamera.getParameters().getPreviewSize() : null;
    }
}
