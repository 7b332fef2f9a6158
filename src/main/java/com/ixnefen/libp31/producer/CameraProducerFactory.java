/*
 * Always builds a Camera1Producer; below KitKat the configured desired size is ignored and the
 * fixed V16 preview size from TranscoderConfigV2 is used instead.
 */
package com.ixnefen.libp31.producer;

import android.os.Build;

import com.ixnefen.libp31.TranscoderConfigV2;

public class CameraProducerFactory implements FrameProducerFactory {
  @Override
  public FrameProducer create(FrameProducer.Config cfg) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
        new Camera1Producer(cfg.activityRotation(), cfg.desiredWidth(), cfg.desiredHeight(), cfg.cameraFace()) :
        new Camera1Producer(cfg.activityRotation(), TranscoderConfigV2.PREVIEW_WIDTH_V16, TranscoderConfigV2.PREVIEW_HEIGHT_V16, cfg.cameraFace());
  }
}
