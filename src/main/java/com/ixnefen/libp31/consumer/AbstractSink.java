/*
 * Base class for output sinks that take frames and pass native streaming events on to a callback
 * given by the caller. Subclasses implement start, stop and two encodeFrame overloads: one takes a
 * native buffer address and one takes a Java byte array. Format settings are fixed at
 * construction. The size, the started flag and the registration id are volatile, so threads other
 * than the one that writes them can read them. The sink id always comes from the sink format.
 */
package com.ixnefen.libp31.consumer;

import com.ixnefen.libp31.PslStreamingCallback;
import com.ixnefen.libp31.TranscoderConfigV2;

public abstract class AbstractSink implements PslStreamingCallback.Callback {

    private final PslStreamingCallback.Callback callback;
    protected volatile int registrationId;
    protected volatile boolean started;
    protected final int mode;
    protected final TranscoderConfigV2.SourceFormat sourceFormat;
    protected final TranscoderConfigV2.SinkFormat sinkFormat;
    protected volatile int width;
    protected volatile int height;

    protected AbstractSink(int mode, TranscoderConfigV2.SourceFormat sourceFormat,
                           TranscoderConfigV2.SinkFormat sinkFormat, int width, int height,
                           PslStreamingCallback.Callback cb) {
        this.mode = mode;
        this.sourceFormat = sourceFormat;
        this.sinkFormat = sinkFormat;
        this.width = width;
        this.height = height;
        callback = cb;
    }

    /**
     * Subclasses read width and height inside start, so a new size only takes effect when the sink
     * is next started.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract boolean start();

    public abstract void encodeFrame(long tag, long frameBuffer, int size, long dts, long pts, long h);

    public abstract void encodeFrame(long tag, byte[] frameBuffer, int size, int frameType, long dts, long pts, long h);

    public abstract void stop(int code);

    /**
     * Passes every native event through unchanged, with the same event, sink id and params, to the
     * callback given to the constructor.
     */
    @Override
    public void onPslEvent(int event, int sinkId, PslStreamingCallback.Params params) {
        callback.onPslEvent(event, sinkId, params);
    }

    public int getSinkId() {
        return sinkFormat.id();
    }

    public TranscoderConfigV2.SinkFormat getSinkFormat() {
        return sinkFormat;
    }
}
