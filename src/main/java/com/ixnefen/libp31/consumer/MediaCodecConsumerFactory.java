package com.ixnefen.libp31.consumer;

import android.content.Context;
import android.os.Build;

import com.ixnefen.libp31.consumer.v16.MediaCodecConsumerV16;
import com.ixnefen.libp31.consumer.v19.SurfaceEncoderConsumer;
import com.ixnefen.libp31.consumer.avc.SurfaceSecondaryConsumer;
import com.ixnefen.libp31.utils.DeviceUtil;

/**
 * Default implementation to create secondary consumer for streaming.
 * The implementation is picked by API level and the config's data type.
 */
public final class MediaCodecConsumerFactory implements SecondaryConsumerFactory {

  /**
   * Used only for DeviceUtil.forceV16Preview.
   */
  private final Context context;

  public MediaCodecConsumerFactory(Context context) {
    this.context = context;
  }

  /**
   * KitKat uses the v19 encoder and Lollipop and later use the v21 one. A forced-V16 device, or
   * data type 2, gets the V16 consumer on any API level.
   */
  @Override
  public SecondaryFrameConsumer create(Object textureLock,
      SecondaryFrameConsumer.Config config,
      boolean needRotateDisplay) {
    // Data type 2 is always handled by the V16 consumer.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        && !DeviceUtil.forceV16Preview(context)
        && config.dataType() != 2) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        return new SurfaceEncoderConsumer(textureLock, config, needRotateDisplay);
      } else {
        return new SurfaceSecondaryConsumer(textureLock, config, needRotateDisplay);
      }
    } else {
      return new MediaCodecConsumerV16(config);
    }
  }
}
