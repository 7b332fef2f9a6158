/*
 * Puts a face-effect preprocessor and a blur preprocessor behind one FramePreprocessor. Every
 * setup, camera and teardown call goes to both, so either one is ready when toggled. Each frame is
 * processed by only one of them, chosen by isBlur.
 */
package com.mimelor.rtcsdk.PI.preprocessor;

import android.content.Context;
import android.hardware.Camera;

import com.mimelor.rtcsdk.PI.preprocessor.blur.Blur;
import com.mimelor.rtcsdk.PI.preprocessor.faceunity.FUPreprocessor;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.preprocessor.FramePreprocessor;

public class LLPreprocessor implements FramePreprocessor {

    FramePreprocessor fuPreprocessor;
    FramePreprocessor blur;
    /**
     * Starts as true, so frames are blurred until the first toggleBlur.
     */
    boolean isBlur = true;

    public LLPreprocessor(Context context) {
        fuPreprocessor = new FUPreprocessor(context);
        blur = new Blur(context);
    }

    @Override
    public void setTranscoder(Transcoder transcoder) {
        fuPreprocessor.setTranscoder(transcoder);
        blur.setTranscoder(transcoder);
    }

    @Override
    public void onSurfaceCreated() {
        fuPreprocessor.onSurfaceCreated();
        blur.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        fuPreprocessor.onSurfaceChanged(width, height);
        blur.onSurfaceChanged(width, height);
    }

    @Override
    public int getTargetType() {
        // Always returns the blur's target type, GL_TEXTURE_2D, even while the face-effect path is
        // active.
        return blur.getTargetType();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Both receive the raw camera bytes whatever the current mode.
        fuPreprocessor.onPreviewFrame(data, camera);
        blur.onPreviewFrame(data, camera);
    }

    @Override
    public int preprocess(int texName, int width, int height, long timeStampMicro) {
        int tex;
        if (isBlur) {
            // Returns the chosen filter's output texture name; Blur returns -1 before its surface
            // is created.
            tex = blur.preprocess(texName, width, height, timeStampMicro);
        } else {
            tex = fuPreprocessor.preprocess(texName, width, height, timeStampMicro);
        }
        return tex;
    }

    @Override
    public void onSurfaceDestroyed() {
        fuPreprocessor.onSurfaceDestroyed();
        blur.onSurfaceDestroyed();
    }

    public void toggleBlur(){
        isBlur = !isBlur;
    }

}
