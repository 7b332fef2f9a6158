package com.ixnefen.libp31.preprocessor;

import android.hardware.Camera;
import android.support.annotation.Keep;

import com.ixnefen.libp31.Transcoder;

/**
 * Hooks for preprocessing camera frames.
 * <p/>
 * The texture returned by #preprocess() is fed into the texture pipeline unless it is {@link
 * #TEX_ABANDON} or {@link #TEX_ORIGIN}.
 */
@Keep
public interface FramePreprocessor {

  /**
   * Returning TEX_ABANDON from {@link #preprocess(int, int, int, long)} will abandon this frame.
   */
  int TEX_ABANDON = -1;

  /**
   * Returning TEX_ORIGIN from {@link #preprocess(int, int, int, long)} will add
   * the camera preview texture into the texture pipeline as its input.
   */
  int TEX_ORIGIN = -2;

  /**
   * Gives the preprocessor the transcoder it works with.
   */
  void setTranscoder(Transcoder transcoder);

  /**
   * Called when the surface/GL context is created or **recreated**.
   */
  void onSurfaceCreated();

  /**
   * Called when the surface size changes.
   */
  void onSurfaceChanged(int width, int height);

  /**
   * Get the OpenGL texture target type that this preprocessor will use,
   * e.g. {@link android.opengl.GLES11Ext#GL_TEXTURE_EXTERNAL_OES}.
   */
  int getTargetType();

  /**
   * Same signature as Camera.PreviewCallback.onPreviewFrame, so raw preview frames can be passed
   * straight through.
   */
  void onPreviewFrame(byte[] data, Camera camera);

  /**
   * Return {@link #TEX_ABANDON} to abandon this frame or
   * {@link #TEX_ORIGIN} to use the camera preview texture as the pipeline's texture input.
   *
   * @param texture The texture for processing.
   * @param timestamp - the texture timestamp.
   * @return the texture to feed into the pipeline, or one of the TEX_ constants.
   */
  int preprocess(int texture, int width, int height, long timestamp);

  /**
   * Called when the surface is destroyed.
   */
  void onSurfaceDestroyed();
}
