/*
 * Pass-through FramePreprocessor: every lifecycle and preview hook does nothing, and the texture
 * target is external OES. preprocess always returns TEX_ORIGIN, so the camera preview texture
 * enters the pipeline unchanged.
 */
package com.ixnefen.libp31.preprocessor;

import android.hardware.Camera;
import android.opengl.GLES11Ext;

import com.ixnefen.libp31.Transcoder;

public class DefaultFramePreprocessor implements FramePreprocessor {
  @Override
  public void setTranscoder(Transcoder transcoder) {}

  @Override
  public void onSurfaceCreated() {

  }

  @Override
  public void onSurfaceChanged(int width, int height) {

  }

  @Override
  public int getTargetType() {
    return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {

  }

  @Override
  public int preprocess(int texture, int width, int height, long timestamp) {
    return TEX_ORIGIN;
  }

  @Override
  public void onSurfaceDestroyed() {

  }
}
