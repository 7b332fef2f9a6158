/*
 * Chooses the preview consumer implementation from the API level. On KitKat or later, unless the
 * device is forced onto the V16 path, it builds a V19 consumer that receives the texture lock, a
 * preprocessor and the rotation flag; otherwise it builds a V16 consumer from only the orientation
 * and the container. fps is accepted by both builders but used by neither.
 */
package com.ixnefen.libp31.consumer;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;

import com.ixnefen.libp31.consumer.v16.PreviewConsumerV16;
import com.ixnefen.libp31.consumer.v19.PreviewConsumerV19;
import com.ixnefen.libp31.preprocessor.DefaultFramePreprocessor;
import com.ixnefen.libp31.preprocessor.FramePreprocessor;
import com.ixnefen.libp31.utils.DeviceUtil;

/**
 * Default implementation to create preview consumer.
 */
public class PreviewConsumerFactory implements PrimaryConsumerFactory {

  /**
   * One preprocessor per factory: every V19 consumer built by create shares it, and
   * getPreprocessor returns it.
   */
  private final FramePreprocessor preprocessor = new DefaultFramePreprocessor();
  private final Context context;

  public PreviewConsumerFactory(Context context) {
    this.context = context;
  }

  /**
   * Makes the same choice as create, but the preprocessor parameter shadows the field, so the
   * caller's instance is passed on instead.
   */
  protected PrimaryFrameConsumer createWithPreprocessor(Object textureLock,
      int orientation,
      int fps,
      ViewGroup previewContainer,
      FramePreprocessor preprocessor) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !DeviceUtil.forceV16Preview(context) ? new PreviewConsumerV19(
        textureLock,
        orientation,
        previewContainer,
        preprocessor,
        needRotateDisplay()
    )
        : new PreviewConsumerV16(orientation, previewContainer);
  }

  @Override
  public PrimaryFrameConsumer create(Object textureLock,
      int orientation,
      int fps,
      ViewGroup previewContainer) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !DeviceUtil.forceV16Preview(context) ? new PreviewConsumerV19(
        textureLock,
        orientation,
        previewContainer,
        preprocessor,
        needRotateDisplay()
    )
        : new PreviewConsumerV16(orientation, previewContainer);
  }

  @Override
  public FramePreprocessor getPreprocessor() {
    return preprocessor;
  }

  @Override
  public boolean needRotateDisplay() {
    // Always true, so V19 consumers always get display rotation unless a subclass overrides this.
    return true;
  }
}
