/*
 * Builds preview consumers that pass frames through one LLPreprocessor, created together with the
 * factory. Every consumer from create shares that instance, so toggleBlur and onSurfaceDestroyed
 * here affect all of them.
 */
package com.mimelor.rtcsdk.PI.preprocessor;

import android.content.Context;
import android.view.ViewGroup;

import com.ixnefen.libp31.consumer.PreviewConsumerFactory;
import com.ixnefen.libp31.consumer.PrimaryFrameConsumer;
import com.ixnefen.libp31.preprocessor.FramePreprocessor;

public class LLPreviewConsumerFactory extends PreviewConsumerFactory {

  private LLPreprocessor mPreprocessor;
  public LLPreviewConsumerFactory(Context context) {
    super(context);
    mPreprocessor = new LLPreprocessor(context);
  }

  @Override
  public PrimaryFrameConsumer create(
      Object textureLock, int orientation, int fps, ViewGroup previewContainer) {
    // Hands the work to the base factory and passes the shared preprocessor instead of building a
    // new one.
    return super.createWithPreprocessor(textureLock, orientation, fps, previewContainer, mPreprocessor);
  }

  @Override
  public FramePreprocessor getPreprocessor() {
    return mPreprocessor;
  }

  public void destroy() {
  }

  public void onSurfaceDestroyed() {
    mPreprocessor.onSurfaceDestroyed();
  }
  public void toggleBlur(){mPreprocessor.toggleBlur();}
}
