/*
 * Blurs each camera frame on the GL thread. onSurfaceCreated builds the draw programs, and the
 * first preprocess then sets up the BlurFilter and an offscreen framebuffer at that frame's size.
 * Each call copies the external input texture into the framebuffer's RGBA texture, runs the filter
 * over it and returns the filter's output texture. onSurfaceDestroyed frees everything so the
 * cycle can start again. The lifecycle and frame methods are synchronized, so teardown cannot
 * overlap a frame.
 */
package com.mimelor.rtcsdk.PI.preprocessor.blur;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLES20;

import com.android.grafika.gles.Drawable2d;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.GlUtil;
import com.android.grafika.gles.Texture2dProgram;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.preprocessor.FramePreprocessor;

import java.nio.FloatBuffer;

public class Blur implements FramePreprocessor {

  private Context mContext;
  private BlurFilter mGaussianBlurFilter;
  private FullFrameRect mFullFrame;
  private FullFrameRect mFullFrameExt;
  /**
   * One framebuffer and its color texture; initFrameBuffers replaces these arrays and
   * destroyFramebuffers sets them to null.
   */
  int[] mFrameBuffers = new int[1];
  int[] mFrameBufferTextures = new int[1];
  boolean mFrameBufferInit = false;
  /**
   * The framebuffer's color texture, which is the blur filter's input.
   */
  private int mTextureId;
  /**
   * Set by onSurfaceCreated and cleared by onSurfaceDestroyed; preprocess returns -1 while it is
   * false.
   */
  boolean isInited = false;

  public Blur(Context context) {
    mContext = context;
  }

  @Override
  public void setTranscoder(Transcoder transcoder) {}

  @Override
  public synchronized void onSurfaceCreated() {
    mGaussianBlurFilter = new BlurFilter();
    // One drawer serves ordinary 2D textures and the other serves external textures; drawFrame
    // picks one by program type.
    mFullFrame =
        new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
    mFullFrameExt =
        new FullFrameRect(
            new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));

    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    GlUtil.checkGlError("blur init");
    isInited = true;
  }

  @Override
  public void onSurfaceChanged(int width, int height) {}

  @Override
  public int getTargetType() {
    return GLES20.GL_TEXTURE_2D;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {}

  @Override
  public synchronized int preprocess(int texName, int w, int h, long timeStampMicro) {
    if (!isInited) {
      return -1;
    }
    //glfilter init
    if (!mGaussianBlurFilter.isInitialized()) {
      mGaussianBlurFilter.init();
      GlUtil.checkGlError("blur init");
      // The filter output size and the framebuffer size both come from the first frame after
      // setup, so a 1280 by 720 first frame fixes both at 1280 by 720.
      mGaussianBlurFilter.onOutputSizeChanged(w, h);
    }

    if (!mFrameBufferInit) {
      initFrameBuffers(w, h);
      mFrameBufferInit = true;
    }

    // init viewport
    GLES20.glViewport(0, 0, w, h);
    //bind fbo and draw frame
    bindFrameBuffer();
    // The input is drawn with the external-texture program, so texName must be an external
    // texture.
    drawFrame(texName, Texture2dProgram.ProgramType.TEXTURE_EXT);
    // Unbinding sends drawing back to the default framebuffer before the filter runs.
    unbindFrameBuffer();

    Drawable2d rectDrawable =
        new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);

    FloatBuffer glCubeBuffer = rectDrawable.getVertexArray();
    FloatBuffer glTextureBuffer = rectDrawable.getTexCoordArray();

    // filter process
    mGaussianBlurFilter.onDraw(mTextureId, glCubeBuffer, glTextureBuffer);

    return mGaussianBlurFilter.getOutputTexture();
  }

  @Override
  public synchronized void onSurfaceDestroyed() {
    if (isInited) {
      mFullFrame.release(true);
      mFullFrameExt.release(true);
      if (mGaussianBlurFilter.isInitialized()) mGaussianBlurFilter.destroy();
      // Also resets mFrameBufferInit, so the first preprocess after a new onSurfaceCreated
      // rebuilds the framebuffer.
      destroyFramebuffers();
      GlUtil.checkGlError("blur uninit");
      isInited = false;
    }
  }

  private int initFrameBuffers(int width, int height) {

    mFrameBuffers = new int[1];
    mFrameBufferTextures = new int[1];

    // generate
    GLES20.glGenFramebuffers(1, mFrameBuffers, 0);
    GLES20.glGenTextures(1, mFrameBufferTextures, 0);
    // bind
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0]);
    // description
    GLES20.glTexImage2D(
        GLES20.GL_TEXTURE_2D,
        0,
        GLES20.GL_RGBA,
        width,
        height,
        0,
        GLES20.GL_RGBA,
        GLES20.GL_UNSIGNED_BYTE,
        null);
    GLES20.glTexParameterf(
        GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameterf(
        GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    // GLES 2 needs clamp-to-edge wrapping, with linear filtering and no mipmaps, for textures
    // whose sides are not powers of two.
    GLES20.glTexParameterf(
        GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameterf(
        GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    // bind fbo to texture
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
    // The texture becomes color attachment 0, so anything drawn while this framebuffer is bound
    // lands in it.
    GLES20.glFramebufferTexture2D(
        GLES20.GL_FRAMEBUFFER,
        GLES20.GL_COLOR_ATTACHMENT0,
        GLES20.GL_TEXTURE_2D,
        mFrameBufferTextures[0],
        0);

    // unbind texture and fbo
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    GlUtil.checkGlError("createFBOTexture");

    mTextureId = mFrameBufferTextures[0];
    return mFrameBufferTextures[0];
  }

  private void destroyFramebuffers() {
    // The null checks make a second call delete nothing.
    if (mFrameBufferTextures != null) {
      GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
      mFrameBufferTextures = null;
    }
    if (mFrameBuffers != null) {
      GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
      mFrameBuffers = null;
    }
    mFrameBufferInit = false;
  }

  private void bindFrameBuffer() {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
  }

  private void unbindFrameBuffer() {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
  }

  private void drawFrame(int textureId, Texture2dProgram.ProgramType textureType) {
    // The identity matrix leaves texture coordinates unchanged, so the frame is copied without
    // flip or rotation.
    drawFrame(textureId, textureType, GlUtil.IDENTITY_MATRIX);
  }

  private void drawFrame(
      int textureId, Texture2dProgram.ProgramType textureType, float[] texMatrix) {

    FullFrameRect drawer = mFullFrame;
    if (textureType == Texture2dProgram.ProgramType.TEXTURE_EXT) {
      drawer = mFullFrameExt;
    }

    drawer.drawFrame(textureId, texMatrix);
    GlUtil.checkGlError("drawFrame");
  }
}
