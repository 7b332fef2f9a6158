/*
 * Secondary frame consumer whose encoder is an AvcEncoderV21 fed through its input Surface.
 * shouldDrain is always false, and the encoder's dimensions follow the configured orientation.
 */
package com.ixnefen.libp31.consumer.avc;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Surface;

import com.ixnefen.libp31.consumer.BaseAvcEncoder;
import com.ixnefen.libp31.consumer.SecondaryFrameConsumer;
import com.ixnefen.libp31.consumer.ThreadedMediaCodecConsumer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SurfaceSecondaryConsumer extends ThreadedMediaCodecConsumer {
  public SurfaceSecondaryConsumer(Object drawLock, SecondaryFrameConsumer.Config cfg, boolean fixOrientation) {
    super(drawLock, cfg, fixOrientation);
  }

  @Override
  protected boolean shouldDrain() {
    return false;
  }

  @Override
  public Surface getEncoderSurface() {
    // Reads the field once so the null check and the cast act on the same reference.
    BaseAvcEncoder encoder = this.encoder;
    return encoder == null ? null : ((AvcEncoderV21) encoder).getInputSurface();
  }

  @Override
  protected BaseAvcEncoder createEncoder(BaseAvcEncoder.OutputCallback outputCallback, SecondaryFrameConsumer.Config cfg) {
    int width, height;
    // A nonzero orientation swaps the output sides, e.g. 1280x720 becomes a 720x1280 encoder.
    if (cfg.orientation() == 0) {
      width = outputWidth;
      height = outputHeight;
    } else {
      width = outputHeight;
      height = outputWidth;
    }
    return AvcEncoderV21.create(outputCallback, width, height, cfg.bitRate(), cfg.fps(), cfg.iFrameInterval());
  }
}
