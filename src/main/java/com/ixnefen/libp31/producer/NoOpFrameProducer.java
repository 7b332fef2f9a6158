/*
 * FrameProducer with no source: start never calls onStarted and destroy does nothing.
 */
package com.ixnefen.libp31.producer;

import com.ixnefen.libp31.functions.Action0;
import com.ixnefen.libp31.functions.Action2;

/**
 * <p>FrameProducer that does nothing.</p>
 */

public class NoOpFrameProducer extends FrameProducer {

  public NoOpFrameProducer(int activityRotation, int desiredWidth, int desiredHeight) {
    super(activityRotation, desiredWidth, desiredHeight);
  }

  @Override
  public void start(Action2<Integer, Integer> onStarted) {

  }

  @Override
  public void stop(Action0 onStopped) {
    // Calls onStopped immediately so a stop sequence still completes.
    onStopped.call();
  }

  @Override
  public void destroy() {

  }
}
