/*
 * Base class for secondary consumers. It holds an immutable Config, the current input and output
 * sizes and camera data in volatile fields, a frame rate limiter, and a list of sinks guarded by
 * this object's lock. Subclasses supply encoder start and stop, key frame requests, bit rate
 * changes and texture input. Encoded video arriving through onEncodedFrame and audio arriving
 * through deliverAudioFrame are sent to every sink in the list. Primary consumers drive it through
 * start, stop, startSinks, updateSize and release. release stops every sink with the given reason
 * and empties the list.
 */
package com.ixnefen.libp31.consumer;

import android.opengl.EGLContext;
import android.support.annotation.CallSuper;
import android.support.annotation.Keep;
import android.view.Surface;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.PslStreamingCallback;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderConfigV2;
import com.ixnefen.libp31.producer.OutputSize;
import com.ixnefen.libp31.utils.SizeUtil;
import com.ixnefen.libp31.utils.ThrottleLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A secondary consumer of camera frames. It has its own encoder.
 */
public abstract class SecondaryFrameConsumer implements BaseAvcEncoder.OutputCallback {
    protected final ThrottleLogger logThrottle = new ThrottleLogger(25);
    private static final String TAG = "libP31-SecondaryFrameConsumer";

    @Keep
    public static abstract class Config {
        public abstract int orientation();

        public abstract int cameraFace();

        public abstract int cameraSensorDegree();

        public abstract int dataType();

        public abstract int inputWidth();

        public abstract int inputHeight();

        public abstract int outputWidth();

        public abstract int outputHeight();

        public abstract int bitRate();

        public abstract int fps();

        public abstract int iFrameInterval();

        /**
         * The builder starts with sensor degree 0, no camera face, data type 1 and the
         * transcoder's default I-frame interval. The caller must still set the other seven
         * properties, or build throws.
         */
        public static Builder builder() {
            return new AutoValueSecondaryFrameConsumerConfig.AutoValueSecondaryFrameConsumerConfigBuilder()
                    .cameraSensorDegree(0)
                    .cameraFace(Transcoder.CAMERA_FACE_NONE)
                    .dataType(1)
                    .iFrameInterval(Transcoder.DEFAULT_I_FRAME_INTERVAL);
        }

        @Keep
        public static abstract class Builder {
            public abstract Builder orientation(int orientation);

            public abstract Builder cameraFace(int cameraFace);

            public abstract Builder cameraSensorDegree(int cameraSensorDegree);

            public abstract Builder dataType(int dataType);

            public abstract Builder inputWidth(int inputWidth);

            public abstract Builder inputHeight(int inputHeight);

            public abstract Builder outputWidth(int outputWidth);

            public abstract Builder outputHeight(int outputHeight);

            public abstract Builder bitRate(int bitRate);

            public abstract Builder fps(int fps);

            public abstract Builder iFrameInterval(int iFrameInterval);

            public abstract Config build();
        }
    }

    public static final int SINK_TYPE_PRIMARY = 1;
    public static final int SINK_TYPE_SECONDARY = 2;
    private final List<AbstractSink> sinks = new ArrayList<>();
    private boolean sinksStarted;

    public synchronized void addSinks(int mode, TranscoderConfigV2.SourceFormat sourceFormat,
            List<TranscoderConfigV2.SinkFormat> sinkFormats, PslStreamingCallback.Callback callback) {
        // Only zero or one sink format is accepted. Passing more throws before any sink is
        // created, and an empty list adds nothing.
        if (sinkFormats.size() > 1) {
            throw new IllegalStateException("create multiple sinks not supported");
        }
        for (TranscoderConfigV2.SinkFormat sinkFormat : sinkFormats) {
            AbstractSink sink;
            // The current output size, which updateSize may have changed, is swapped unless the
            // orientation is ROTATION_0. For example, with a 1280x720 output and ROTATION_90, the
            // sink is built as 720x1280. Sink types other than 1 and 2 fall through the switch and
            // are skipped without notice.
            int width = config.orientation() == Surface.ROTATION_0 ? outputWidth : outputHeight;
            int height = config.orientation() == Surface.ROTATION_0 ? outputHeight : outputWidth;
            switch (sinkFormat.type()) {
                case SINK_TYPE_PRIMARY:
                    sink = new MediaStreamingSink(mode, sourceFormat, sinkFormat, width, height, callback);
                    sinks.add(sink);
                    break;
                case SINK_TYPE_SECONDARY:
                    sink = new MediaRecordingSink(mode, sourceFormat, sinkFormat, width, height, callback);
                    sinks.add(sink);
                    break;
            }
        }
    }

    public synchronized boolean startSinks() {
        // The flag is set before any sink starts. The loop stops at the first sink whose start
        // returns false and returns false, and the sinks after it are not started.
        sinksStarted = true;
        for (AbstractSink sink : sinks) {
            if (!sink.start()) {
                return false;
            }
        }
        return true;
    }

    public synchronized AbstractSink getStreamingSink(int pslId) {
        // pslId is not used; the first sink of the primary type is returned, or null if there is
        // none.
        for (AbstractSink sink : sinks) {
            if (sink.getSinkFormat().type() == SINK_TYPE_PRIMARY) {
                return sink;
            }
        }
        return null;
    }

    public synchronized void attachSink(AbstractSink sink) {
        sinks.add(sink);
    }

    public void addSink(int sinkId, TranscoderConfigV2.SourceFormat sourceFormat,
            TranscoderConfigV2.SinkFormat sinkFormat, PslStreamingCallback.Callback callback) {
        PSLog.s(TAG, hashCode() + " addSink " + sinkFormat);
        // This method always throws after logging, so sinks can only be added through addSinks or
        // attachSink.
        throw new IllegalStateException("multiple sinks not supported");
    }

    /**
     * Remove sink from consumer
     * @param sinkId
     * @param stop true to stop the sink after removing
     * @return false if sink doesn't exist
     */
    public boolean removeSink(int sinkId, boolean stop) {
        // The search and removal run under the lock, but the stop call runs after the lock is
        // released, so sink.stop never holds this consumer's monitor. If several sinks share the
        // id, only the last match in the list is removed.
        AbstractSink target = null;
        synchronized (this) {
            for (AbstractSink sink : sinks) {
                if (sink.getSinkId() == sinkId) {
                    target = sink;
                }
            }
            if (target != null) {
                sinks.remove(target);
            }
        }
        if (target != null && stop) {
            target.stop(1);
        }
        return target != null;
    }

    public abstract void requestKeyFrame();

    public abstract void changeBitRate(int bitRate);

    public synchronized boolean hasSinks() {
        // After release this returns false, because release clears the list.
        return !sinks.isEmpty();
    }

    public abstract void pushSample(int textureId, int textureTarget, long timestampNs);

    protected volatile int inputWidth;
    protected volatile int inputHeight;

    protected volatile int outputWidth;
    protected volatile int outputHeight;

    protected volatile int cameraFace;

    protected volatile int cameraSensorDegree;

    protected volatile boolean ready;

    protected final FrameRateLimiter frameLimiter;

    protected final Config config;

    public void updateSize(int width, int height, int cameraFace, int cameraSensorDegree) {
        // The output size is computed from the new input size and the configured output size, not
        // from the previous output. onSizeUpdated runs last, after all fields are written and
        // ready is set.
        OutputSize output = SizeUtil.getPreviewSize(
                width,
                height,
                config.outputWidth(),
                config.outputHeight()
        );

        inputWidth = width;
        inputHeight = height;

        outputWidth = output.width();
        outputHeight = output.height();

        this.cameraFace = cameraFace;

        this.cameraSensorDegree = cameraSensorDegree;

        ready = true;

        onSizeUpdated();
    }

    protected void onSizeUpdated() {}

    protected SecondaryFrameConsumer(Config config) {
        // The interval is in whole milliseconds by integer division: 30 fps gives 33 ms, an fps
        // above 1000 gives 0, and an fps of 0 throws ArithmeticException.
        frameLimiter = new FrameRateLimiter(1000 / config.fps());
        this.config = config;
        inputWidth = config.inputWidth();
        inputHeight = config.inputHeight();

        outputWidth = config.outputWidth();
        outputHeight = config.outputHeight();

        cameraFace = config.cameraFace();

        cameraSensorDegree = config.cameraSensorDegree();

        ready = true;
    }

    public abstract void start(EGLContext sharedContext);

    public abstract void stop();

    public abstract void setStreamScale(int streamScale);

    public int outputWidth() {
        return outputWidth;
    }

    public int outputHeight() {
        return outputHeight;
    }

    protected synchronized boolean hasSingleHardwareSink() {
        // This is true only when the list holds exactly one sink and that sink is a
        // MediaStreamingSink.
        return sinks.size() == 1 && sinks.get(0) instanceof MediaStreamingSink;
    }

    public abstract void drainEncoder();

    public void setFps(int fps) {
        // The same integer division applies as in the constructor: 60 fps gives 16 ms, and 0
        // throws ArithmeticException.
        frameLimiter.setInterval(1000 / fps);
    }

    @Override
    public synchronized void onEncodedFrame(byte[] data, int size, int frameType, long timestamp, long esReceivedMs, long ptsTimeMs) {
        // The same buffer and size go to every sink in insertion order; -1 is passed as the frame
        // id for video.
        for (AbstractSink sink : sinks) {
            sink.encodeFrame(-1, data, size, frameType, timestamp, esReceivedMs, ptsTimeMs);
        }
    }

    public synchronized void deliverAudioFrame(long encoderHandle, long frameHandle, int sampleBytesLength, long timestampInNanos, long esReceivedMs, long ptsTimeMs) {
        // Audio passes the encoder and frame handles to each sink instead of a byte buffer, and
        // the sinks are visited in insertion order.
        for (AbstractSink sink : sinks) {
            sink.encodeFrame(encoderHandle, frameHandle, sampleBytesLength, timestampInNanos, esReceivedMs, ptsTimeMs);
        }
    }

    public abstract Surface getEncoderSurface();

    @CallSuper
    public synchronized void release(int reason) {
        // Each sink is stopped with the given reason, and then the list is cleared. Subclasses
        // that override this method must call it through super, as @CallSuper marks.
        sinksStarted = false;
        for (AbstractSink sink : sinks) {
            sink.stop(reason);
        }
        sinks.clear();
    }

    @Override
    public String toString() {
        return "SecondaryFrameConsumer{" +
                "mConfig=" + config +
                '}';
    }
}
