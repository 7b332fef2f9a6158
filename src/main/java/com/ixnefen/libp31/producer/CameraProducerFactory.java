package com.ixnefen.libp31.producer;

import android.os.Build;

public class CameraProducerFactory implements FrameProducerFactory {
  @Override
  public FrameProducer create(FrameProducer.Config cfg) {
    // Before KitKat the desired size is ignored and 640x480 is always requested.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
        new Camera1Producer(cfg.activityRotation(), cfg.desiredWidth(), cfg.desiredHeight(), cfg.cameraFace()) :
        new Camera1Producer(cfg.activityRotation(), 640, 480, cfg.cameraFace());
  }
}
