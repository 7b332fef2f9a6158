/*
 * Contract for the consumer that shows preview frames and forwards them to secondary consumers,
 * which own the streaming sinks. Thread annotations state where the lifecycle calls must run.
 */
package com.ixnefen.libp31.consumer;

import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.ixnefen.libp31.PslStreamingCallback;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderConfigV2;

import java.util.List;

/**
 * To consume the preview data.
 */
@Keep
public interface PrimaryFrameConsumer {

  /**
   * start and stop run on a worker thread, while destroy runs on the UI thread.
   */
  @WorkerThread
  void start();

  @WorkerThread
  void stop();

  @UiThread
  void destroy();

  void startForward();

  /**
   * In the base implementation a true releaseSinks also releases the secondary consumers, passing
   * reason to each, and empties the list.
   */
  void stopForward(boolean releaseSinks, int reason);

  Bitmap saveFrame();

  TextureView getDisplayView();

  FrameLayout getDisplayViewContainer();

  @WorkerThread
  void frameSizeDetermined(int w, int h);

  void attachSecondaryConsumers(List<SecondaryFrameConsumer> consumerList);

  void skipFrames(int frames);

  void startSink();

  void setScaleType(int previewScaleType, int streamScaleType);

  AbstractSink getStreamingSink(int id);

  boolean tryAddSink(int mode, TranscoderConfigV2.SourceFormat sourceFormat,
      TranscoderConfigV2.SinkFormat sinkFormat, PslStreamingCallback.Callback mCallback);

  /**
   * In the base implementation this returns true only when a secondary consumer was left empty and
   * dropped.
   */
  boolean removeSink(int id, boolean release);

  void addSecondaryConsumer(SecondaryFrameConsumer secondaryConsumer);

  void changeFps(int fps);

  void changeBitRate(int bitRate);

  void requestKeyFrame();

  void setTranscoder(Transcoder mTranscoder);

  boolean forwarding();

  void notifyAudioFrameEncoded(long encoderHandle, long frameHandle, int size, long timestamp, long voipOffset, long extraTs);
}
