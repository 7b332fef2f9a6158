/*
 * Base for frame sources: the activity rotation and requested size are fixed at construction,
 * while subclasses set the actual preview size when they start. start reports that size through
 * onStarted, and stop signals completion through onStopped. Config describes a producer and is
 * built through builder(), which presets the front camera.
 */
package com.ixnefen.libp31.producer;

import android.support.annotation.Keep;
import android.support.annotation.UiThread;

import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.functions.Action0;
import com.ixnefen.libp31.functions.Action2;

/**
 * To use a customized FrameProducer,
 * extend this class and also implement a {@link FrameProducerFactory}.
 *
 */
public abstract class FrameProducer {
  public static final int TYPE_CAMERA = 1;
  public static final int TYPE_SCREEN = 2;

  /*
   * The activity rotation
   */
  protected final int activityRotation;
  /*
   * The camera preview size
   */
  protected int previewWidth, previewHeight;
  /**
   * Requested size only; a subclass may choose a different preview size and report it in
   * onStarted.
   */
  protected final int desiredWidth, desiredHeight;

  @UiThread
  public abstract void destroy();

  protected FrameProducer(int activityRotation, int desiredWidth, int desiredHeight) {
    this.activityRotation = activityRotation;
    this.desiredWidth = desiredWidth;
    this.desiredHeight = desiredHeight;
  }

  public abstract void start(Action2<Integer, Integer> onStarted);

  public abstract void stop(Action0 onStopped);

  @Keep
  public static abstract class Config {

    public static Config.Builder builder() {
      // The front camera is the default; calling cameraFace on the builder overrides it.
      return new ConfigImpl.ConfigBuilder().cameraFace(Transcoder.CAMERA_FACE_FRONT);
    }

    public abstract int activityRotation();

    public abstract int desiredWidth();

    public abstract int desiredHeight();

    public abstract int cameraFace();

    public abstract int type();

    @Keep
    public static abstract class Builder {
      public abstract Builder activityRotation(int value);

      public abstract Builder desiredWidth(int value);

      public abstract Builder desiredHeight(int value);

      public abstract Builder cameraFace(int value);

      public abstract Builder type(int value);

      public abstract Config build();
    }
  }
}
