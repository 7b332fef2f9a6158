/*
 * Primary consumer with no camera, display or encoder work of its own: most methods are empty or
 * return null or false. It keeps one optional NoopSecondaryFrameConsumer, set only through
 * attachSecondaryConsumers. It passes on to that consumer only sink start, forwarding start and
 * stop, and encoded audio frames, so sinks held by that secondary can still receive audio. The
 * forwarding flag reported by forwarding() is changed only by startForward and stopForward.
 */
package com.ixnefen.libp31.consumer;

import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.libp31.PslStreamingCallback;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderConfigV2;

import java.util.List;

public class NoopPrimaryFrameConsumer implements PrimaryFrameConsumer {
    private final TextureView textureView;
    private final FrameLayout displayContainer;

    private NoopSecondaryFrameConsumer noopConsumer;
    private boolean isForwarding;

    public NoopPrimaryFrameConsumer(ViewGroup container) {
        // Both views are built from the container's context, but neither is added to the container
        // here.
        textureView = new TextureView(container.getContext());
        displayContainer = new FrameLayout(container.getContext());
    }

    @Override
    public TextureView getDisplayView() {
        return textureView;
    }

    @Override
    public Bitmap saveFrame() {
        return null;
    }

    @Override
    public void destroy() {
//        no resources to destroy
    }

    @Override
    public void changeBitRate(int bitRate) {
//        no resources to talk back
    }

    @Override
    public void changeFps(int fps) {
//        no resources to control
    }

    @Override
    public void requestKeyFrame() {
        //        no resources to talk back
    }

    @Override
    public void setScaleType(int cameraScale, int streamScale) {

    }

    /**
     * The consumer passed here is ignored, so attachSecondaryConsumers is the only way to set the
     * noop secondary.
     */
    @Override
    public void addSecondaryConsumer(SecondaryFrameConsumer consumer) {
    }

    @Override
    public synchronized void attachSecondaryConsumers(List<SecondaryFrameConsumer> consumers) {
//        with noop, we assume at most one secondary
        if (!consumers.isEmpty() && consumers.get(0) instanceof NoopSecondaryFrameConsumer) {
            noopConsumer = (NoopSecondaryFrameConsumer) consumers.get(0);
        }
    }

    @Override
    public void setTranscoder(Transcoder transcoder) {

    }

    @Override
    public void frameSizeDetermined(int width, int height) {

    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {

    }

    @Override
    public void skipFrames(int frames) {

    }

    @Override
    public synchronized void notifyAudioFrameEncoded(long encoderHandle, long frameHandle, int sampleBytesLength, long timestampInNanos, long esReceivedMs, long ptsTimeMs) {
        if (noopConsumer != null) {
            noopConsumer.deliverAudioFrame(encoderHandle, frameHandle, sampleBytesLength, timestampInNanos, esReceivedMs, ptsTimeMs);
        }
    }

    /**
     * Every encoder hook is empty and getEncoderSurface returns null. Sink storage, sink start,
     * audio delivery and release come unchanged from SecondaryFrameConsumer, so this class still
     * works as a holder of sinks.
     */
    public static class NoopSecondaryFrameConsumer extends SecondaryFrameConsumer {
        public NoopSecondaryFrameConsumer(Config config) {
            super(config);
        }

        @Override
        public void start(EGLContext sharedContext) {

        }

        @Override
        public void stop() {

        }

        @Override
        public Surface getEncoderSurface() {
            return null;
        }

        @Override
        public void drainEncoder() {

        }

        @Override
        public void pushSample(int textureId, int textureTarget, long timestampNs) {

        }


        @Override
        public void requestKeyFrame() {

        }


        @Override
        public void changeBitRate(int bitRate) {

        }

        @Override
        public void setStreamScale(int streamScale) {

        }
    }

    @Override
    public boolean tryAddSink(int mode, TranscoderConfigV2.SourceFormat sourceFormat,
            TranscoderConfigV2.SinkFormat sinkFormat, PslStreamingCallback.Callback callback) {
        return false;
    }

    @Override
    public synchronized boolean forwarding() {
        return isForwarding;
    }

    @Override
    public synchronized void startSink() {
        if (noopConsumer != null) {
            noopConsumer.startSinks();
        }
    }

    @Override
    public AbstractSink getStreamingSink(int pslId) {
        // Sinks held by the noop secondary cannot be looked up or removed through this class:
        // lookup returns null and removal returns false.
        return null;
    }

    @Override
    public boolean removeSink(int sinkId, boolean stop) {
        return false;
    }

    @Override
    public synchronized void startForward() {
        isForwarding = true;
        if (noopConsumer != null) {
            // A null context is passed because the noop start ignores its argument.
            noopConsumer.start(null);
        }
    }

    @Override
    public synchronized void stopForward(boolean cleanupSecondaryConsumer, int reason) {
        // The secondary is always stopped when present, but it is released, which stops and clears
        // its sinks, only when cleanup is requested.
        isForwarding = false;
        if (noopConsumer != null) {
            noopConsumer.stop();
            if (cleanupSecondaryConsumer) {
                noopConsumer.release(reason);
                noopConsumer = null;
            }
        }
    }

    @Override
    public FrameLayout getDisplayViewContainer() {
        return displayContainer;
    }
}
