package com.ixnefen.libp31.consumer;

import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.ixnefen.libp31.preprocessor.FramePreprocessor;

/**
 * Factory to create Consumer to write the preview to TextureView
 */

@Keep
public interface PrimaryConsumerFactory {

  /**
   * Creates the consumer that draws preview frames into previewContainer.
   */
  PrimaryFrameConsumer create(Object textureLock,
      int orientation,
      int fps,
      ViewGroup previewContainer);

  FramePreprocessor getPreprocessor();

  /**
   * Tells created consumers whether the display needs rotating.
   */
  boolean needRotateDisplay();
}
