/*
 * Holds at most one secondary consumer and passes control calls and encoded audio frames to it
 * while holding this object's lock. It does no drawing or frame capture of its own, so its
 * display, save, skip and lifecycle hooks are empty. Forwarding state lives in isForwarding.
 * startForward starts the secondary with the EGL context stored by setSharedContext, and a
 * consumer added while forwarding is started at once together with its sinks. setSharedContext
 * must come first, or the secondary is started with a null context. Raw byte frames and texture
 * samples are passed on only when the secondary has the matching concrete type.
 */
package com.ixnefen.libp31.consumer;

import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.PslStreamingCallback;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderConfigV2;
import com.ixnefen.libp31.consumer.v16.MediaCodecConsumerV16;

import java.util.List;

public class AVEncodeOnlyPrimaryFrameConsumer implements PrimaryFrameConsumer {
    private static final String TAG = "libP31-AVEncodeOnlyPrimaryFrameConsumer";
    private final TextureView displayView;
    private final FrameLayout displayContainer;

    private int frameWidth;
    private int frameHeight;

    private boolean isForwarding;

    private Transcoder transcoder;
    private EGLContext sharedContext;

    private SecondaryFrameConsumer secondaryConsumer;

    public AVEncodeOnlyPrimaryFrameConsumer(ViewGroup container) {
        displayView = new TextureView(container.getContext());
        displayContainer = new FrameLayout(container.getContext());
    }

    @Override
    public void setTranscoder(Transcoder transcoder) {
        this.transcoder = transcoder;
    }

    @Override
    public void start() {
    }

    @Override
    public void frameSizeDetermined(int width, int height) {
        // The size is stored here and then pushed to the secondary with the camera face and sensor
        // degree read from the transcoder. If a secondary is attached before setTranscoder has
        // been called, this throws a NullPointerException.
        frameWidth = width;
        frameHeight = height;
        if (secondaryConsumer != null) {
            secondaryConsumer.updateSize(frameWidth, frameHeight, transcoder.currentCameraFace(), transcoder.getCameraSensorDegree());
        }
    }

    @Override
    public synchronized void attachSecondaryConsumers(List<SecondaryFrameConsumer> secondaryConsumers) {
        // A list of any other size, including an empty one, is logged and ignored, and any
        // consumer already attached stays in place.
        if (secondaryConsumers.size() != 1) {
            PSLog.e(TAG, "attachSecondaryConsumers only receive 1 secondary consumer");
            return;
        }
        this.secondaryConsumer = secondaryConsumers.get(0);
    }

    @Override
    public void skipFrames(int frames) {

    }

    @Override
    public TextureView getDisplayView() {
        return displayView;
    }

    @Override
    public Bitmap saveFrame() {
        return null;
    }

    @Override
    public void destroy() {
    }

    @Override
    public synchronized boolean forwarding() {
        return isForwarding;
    }

    @Override
    public synchronized void startSink() {
        if (secondaryConsumer != null) {
            secondaryConsumer.startSinks();
        }
    }

    @Override
    public synchronized AbstractSink getStreamingSink(int pslId) {
        return secondaryConsumer == null ? null : secondaryConsumer.getStreamingSink(pslId);
    }

    @Override
    public boolean tryAddSink(int mode, TranscoderConfigV2.SourceFormat sourceFormat,
            TranscoderConfigV2.SinkFormat sinkFormat, PslStreamingCallback.Callback callback) {
        return false;
    }

    @Override
    public synchronized void addSecondaryConsumer(SecondaryFrameConsumer consumer) {
        // forwarding() takes the same monitor again, which is allowed because Java locks are
        // reentrant. A consumer added while forwarding is started with whatever shared context is
        // stored now. Any previous secondary is replaced without being stopped or released here.
        if (forwarding()) {
            consumer.start(this.sharedContext);
            consumer.startSinks();
        }
        this.secondaryConsumer = consumer;
    }

    @Override
    public synchronized boolean removeSink(int sinkId, boolean stop) {
        SecondaryFrameConsumer release = null;
        // The result is true only when the sink was found and removed and the consumer is left
        // with no sinks. In that case the consumer is released and dropped. For example, removing
        // one of two sinks removes it but returns false, and the consumer is kept.
        if (secondaryConsumer != null && secondaryConsumer.removeSink(sinkId, stop) && !secondaryConsumer.hasSinks()) {
            release = secondaryConsumer;
        }
        if (release != null) {
            // Reason 1 is passed to each remaining sink's stop, the same value removeSink uses.
            release.release(1);
            this.secondaryConsumer = null;
            return true;
        }
        return false;
    }

    @Override
    public synchronized void startForward() {
        // The flag is set even with no secondary attached, so a consumer added later through
        // addSecondaryConsumer is started immediately.
        isForwarding = true;
        if (secondaryConsumer != null) {
            secondaryConsumer.start(sharedContext);
        }
    }

    @Override
    public synchronized void changeBitRate(int bitRate) {
        if (secondaryConsumer != null) {
            secondaryConsumer.changeBitRate(bitRate);
        }
    }

    @Override
    public synchronized void changeFps(int fps) {
        if (secondaryConsumer != null) {
            secondaryConsumer.setFps(fps);
        }
    }

    @Override
    public synchronized void requestKeyFrame() {
        if (secondaryConsumer != null) {
            secondaryConsumer.requestKeyFrame();
        }
    }

    @Override
    public synchronized void setScaleType(int cameraScale, int streamScale) {
        // cameraScale is ignored; only the stream scale reaches the secondary.
        if (secondaryConsumer != null) {
            secondaryConsumer.setStreamScale(streamScale);
        }
    }

    @Override
    public synchronized void stopForward(boolean cleanupSecondaryConsumer, int reason) {
        // The secondary is always stopped when present, but it is released and dropped only when
        // cleanup is requested. Without cleanup it stays attached and can be started again by
        // startForward.
        isForwarding = false;
        if (secondaryConsumer != null) {
            secondaryConsumer.stop();
            if (cleanupSecondaryConsumer) {
                secondaryConsumer.release(reason);
                secondaryConsumer = null;
            }
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public FrameLayout getDisplayViewContainer() {
        return displayContainer;
    }

    @Override
    public synchronized void notifyAudioFrameEncoded(long encoderHandle, long frameHandle, int sizeInBytes, long timestampInNanos, long esReceivedMs, long ptsTimeMs) {
        if (secondaryConsumer != null) {
            secondaryConsumer.deliverAudioFrame(encoderHandle, frameHandle, sizeInBytes, timestampInNanos, esReceivedMs, ptsTimeMs);
        }
    }

    /**
     * The context is only stored for later starts; a secondary that is already running does not
     * receive it.
     */
    public synchronized void setSharedContext(EGLContext eglContext) {
        this.sharedContext = eglContext;
    }

    public synchronized void feedFrame(byte[] frame, int length) {
        // Raw video frames only reach a MediaCodecConsumerV16; other consumer types drop them.
        if (secondaryConsumer instanceof MediaCodecConsumerV16) {
            ((MediaCodecConsumerV16) secondaryConsumer).feedFrame(frame, length);
        }
    }

    public synchronized void pushSample(int textureId, int textureTarget, long timestampNs) {
        // Texture samples are passed only to a ThreadedMediaCodecConsumer; any other secondary
        // type drops them.
        if (secondaryConsumer instanceof ThreadedMediaCodecConsumer) {
            secondaryConsumer.pushSample(textureId, textureTarget, timestampNs);
        }
    }

}
