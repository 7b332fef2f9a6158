package com.ixnefen.libp31.consumer;

import android.support.annotation.Keep;

/**
 * Factory to create Consumer to process the reused preview frame.
 */

@Keep
public interface SecondaryConsumerFactory {

  /**
   * textureLock is handed to implementations that share the preview texture.
   */
  SecondaryFrameConsumer create(Object textureLock,
      SecondaryFrameConsumer.Config config, boolean needRotateDisplay);
}
