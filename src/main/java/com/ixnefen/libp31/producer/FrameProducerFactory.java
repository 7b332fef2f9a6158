/*
 * Factory contract that turns a Config into a FrameProducer.
 */
package com.ixnefen.libp31.producer;

import android.support.annotation.Keep;

@Keep
public interface FrameProducerFactory {
  FrameProducer create(FrameProducer.Config config);
}
