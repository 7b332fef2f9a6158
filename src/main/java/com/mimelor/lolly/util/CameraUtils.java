/*
 * Static helpers for android.hardware.Camera setup: choosing a preview size on a Parameters
 * object, and turning the preview upright for the screen.
 */
package com.mimelor.lolly.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public class CameraUtils {

    /**
     * Picks the exact preview size when the camera offers it, otherwise its preferred size for
     * video.
     */
    public static void choosePreviewSize(Camera.Parameters parms, int width, int height) {
        for (Camera.Size size : parms.getSupportedPreviewSizes()) {
            // Width and height must match exactly and in the camera's order, so 720x1280 does not
            // match a 1280x720 size.
            if (size.width == width && size.height == height) {
                parms.setPreviewSize(width, height);
                return;
            }
        }
        // With no exact match and no preferred size, the Parameters keep their previous preview
        // size. Either way, the change takes effect only once the caller passes the Parameters to
        // Camera.setParameters.
        Camera.Size preferred = parms.getPreferredPreviewSizeForVideo();
        if (preferred != null) {
            parms.setPreviewSize(preferred.width, preferred.height);
        }
    }

    /**
     * Turns the preview upright for the activity's rotation; the front camera is also mirrored.
     * Returns the display orientation set, in degrees.
     */
    public static int setCameraDisplayOrientation(Camera camera, int position, Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (position == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The caller's position, not info.facing, picks this branch. Front example:
            // orientation 270 and rotation 90 give (360 - 0) % 360 = 0.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Back example: orientation 90 gives 90 at rotation 0 and 0 at rotation 90. Adding 360
            // keeps the result non-negative.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
        return result;
    }
}
