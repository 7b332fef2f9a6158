/*
 * Encodes GL textures by drawing them onto the encoder's input surface from a private
 * HandlerThread. Frame, drain, key-frame and bitrate calls only post messages to EncoderHandler,
 * while start, release and a stop on a ready encoder block until their work has run at the front
 * of that queue. The volatile encoderReady flag gates both posting and handling, so frames and
 * drains still queued after stop are skipped. Drawing, presentation-time stamping, buffer swap and
 * optional drain happen together under the caller-supplied drawLock. Subclasses supply the encoder
 * through createEncoder and decide through shouldDrain whether each drawn frame is followed by a
 * drain.
 */
package com.ixnefen.libp31.consumer;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.render.EglCore;
import com.ixnefen.libp31.render.GlTexture;
import com.ixnefen.libp31.render.RenderOptions;
import com.ixnefen.libp31.render.SurfaceRenderer;
import com.ixnefen.libp31.render.TextureProgram;
import com.ixnefen.libp31.utils.CheckUtil;
import com.ixnefen.libp31.utils.ThrottleLogger;
import com.ixnefen.webrtc.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public abstract class ThreadedMediaCodecConsumer extends SecondaryFrameConsumer {
    private static final String TAG = "libP31-ThreadedMediaCodecConsumer";
    private static final int MSG_CONSUME_FRAME = 1;
    private static final int MSG_DRAIN = 2;
    private static final int MSG_REQUEST_KEY_FRAME = 3;
    private static final int MSG_CHANGE_BITRATE = 4;
    private final ThrottleLogger drawLogger = new ThrottleLogger(125);
    protected BaseAvcEncoder encoder;
    private EglCore eglCore;
    private SurfaceRenderer windowSurface;
    private GlTexture oesDrawer, texDrawer;
    /**
     * Written by the caller's thread in stop and release and by the handler thread in handleStart,
     * and read on both threads, hence volatile.
     */
    private volatile boolean encoderReady;
    private RenderOptions transform = new RenderOptions();
    private int framesDrawn;
    private long lastReportMs;
    private int scaleMode = Transcoder.SCALE_TYPE_CENTER_CROP;
    private final HandlerThread handlerThread;
    private final EncoderHandler handler;
    private final boolean fixOrientation;
    /**
     * Supplied by the owner so that drawing into the encoder surface does not overlap other work
     * the owner guards with the same object.
     */
    private final Object drawLock;
    /**
     * -1 means no base yet; it is set from the first nonzero frame timestamp and reset to -1 in
     * stopInternal.
     */
    private long baseTimeNs = -1;

    public ThreadedMediaCodecConsumer(Object drawLock, SecondaryFrameConsumer.Config config, boolean fixOrientation) {
        super(config);
        this.drawLock = drawLock;
        this.fixOrientation = fixOrientation;
        // The thread is started before the handler is built so its looper already exists; it runs
        // until release quits it.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new EncoderHandler(this, handlerThread.getLooper());
    }

    @Override
    public void start(final EGLContext sharedContext) {
        PSLog.s(TAG, hashCode() + " startRecording " + sharedContext);
        // Blocks until handleStart has run at the front of the queue, so encoderReady is settled before
        // start returns and no earlier queued frame runs ahead of setup.
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                handleStart(sharedContext);
            }
        });
    }

    /**
     * Runs on the handler thread: resets the fps limiter and log throttles, asks the subclass for
     * an encoder and, only if one comes back, sets up drawing; a null encoder leaves encoderReady
     * as it was, so later pushes stay no-ops.
     */
    private void handleStart(EGLContext sharedContext) {
        PSLog.s(TAG, hashCode() + " handleStart " + config);
        frameLimiter.reset();
        drawLogger.reset();
        logThrottle.reset();
        BaseAvcEncoder encoder = createEncoder(ThreadedMediaCodecConsumer.this, config);
        if (encoder != null) {
            this.encoder = encoder;
            // With no shared context no EGL surface or drawers are created, and only the encoder
            // is kept.
            if (sharedContext == null) {
                encoderReady = true;
                PSLog.s(TAG, hashCode() + " handleStart success, skip create drawer");
            } else {
                // Sharing the caller's context lets the caller's texture ids be drawn here; the
                // window surface wraps the encoder's input surface.
                eglCore = new EglCore(sharedContext, 1);
                windowSurface = new SurfaceRenderer(eglCore, getEncoderSurface(), true);
                // Made current before the drawers are built so any GL work they do lands on this
                // context.
                windowSurface.makeCurrent();
                oesDrawer = new GlTexture(new TextureProgram(TextureProgram.TextureTarget.TEXTURE_EXT));
                texDrawer = new GlTexture(new TextureProgram(TextureProgram.TextureTarget.TEXTURE_2D));
                // Called only once both drawers exist, because onSizeUpdated does nothing while
                // either is null; encoderReady is set last so no frame is posted before setup is
                // done.
                onSizeUpdated();
                encoderReady = true;
                PSLog.s(TAG, hashCode() + " handleStart success");
            }
        }
    }

    /**
     * A null result leaves the consumer inactive; the consumer itself is passed as the output
     * callback.
     */
    abstract protected BaseAvcEncoder createEncoder(BaseAvcEncoder.OutputCallback callback, Config config);

    @Override
    public void pushSample(int textureId, int textureTarget, long timestampNs) {
        // Frames arriving before a successful start or after stop are dropped silently.
        if (encoderReady) {
            // The limiter applies only when this consumer is the single hardware sink and gets
            // milliseconds, e.g. 33_000_000 ns becomes 33.
            if (hasSingleHardwareSink() && !frameLimiter.accept(timestampNs / 1000000)) {
                if (logThrottle.log()) {
                    PSLog.s(TAG, "" + hashCode() + " VideoEncoder drop  " + logThrottle.occurs() + " frames(fps limit)");
                }
            } else {
                // A posting failure is logged and the frame skipped instead of being thrown back
                // to the producer.
                try {
                    handler.sendMessage(handler.obtainMessage(ThreadedMediaCodecConsumer.MSG_CONSUME_FRAME, new FrameMessage(textureId, textureTarget, timestampNs)));
                } catch (IllegalStateException e) {
                    PSLog.e(TAG, hashCode() + " consumeFrame sendMessage fail: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Runs on the handler thread with the encoder surface current.
     */
    private void drawFrame(int textureId, int textureTarget, long timestampNs) {
        // Offset that maps frame timestamps onto wall-clock nanoseconds
        if (baseTimeNs == -1 && timestampNs != 0) {
            // Example: a wall clock of 5_000 ms is 5_000_000_000 ns; a first timestamp of
            // 2_000_000_000 ns gives a base of 3_000_000_000, so a later frame at 2_033_000_000 is
            // presented at 5_033_000_000.
            baseTimeNs = System.currentTimeMillis() * 1_000_000 - timestampNs;
        }
        // Clearing first leaves any area the draw does not cover transparent black.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Viewport follows the output size in the configured orientation
        if (config.orientation() == 0) {
            // Orientation 0 takes the longer side as width: outputs of 720x1280 give a 1280x720
            // viewport, and any other orientation gives 720x1280.
            GLES20.glViewport(0, 0,
                    Math.max(outputWidth, outputHeight),
                    Math.min(outputWidth, outputHeight));
        } else {
            GLES20.glViewport(0, 0,
                    Math.min(outputWidth, outputHeight),
                    Math.max(outputWidth, outputHeight));
        }

        if (drawLogger.log()) {
            PSLog.s(TAG, hashCode() + " VideoEncoder draw " + drawLogger.occurs() + " frames");
        }
        // Draw, timestamp, swap and drain are done as one unit under the shared lock.
        synchronized (drawLock) {
            // GL_TEXTURE_2D sources use the 2D program; any other target goes to the external OES
            // program.
            if (textureTarget == GLES20.GL_TEXTURE_2D) {
                texDrawer.draw(textureId);
            } else {
                oesDrawer.draw(textureId);
            }
            long nsecs;
            // A zero timestamp falls back to the current wall clock in nanoseconds and does not
            // touch baseTimeNs.
            if (timestampNs == 0) {
                nsecs = System.currentTimeMillis() * 1_000_000;
            } else {
                nsecs = baseTimeNs + timestampNs;
            }
            // The presentation time has to be set before swapBuffers, which submits the frame to
            // the encoder carrying that time.
            windowSurface.setPresentationTime(nsecs);
            windowSurface.swapBuffers();
            // Drains right after submitting when the subclass asks, instead of waiting for a
            // posted MSG_DRAIN.
            if (shouldDrain()) {
                drain();
            }
            framesDrawn++;
            long nowMs = System.currentTimeMillis();
            // Every 5000 ms the count becomes an average rate, e.g. 150 frames logs 30.0, and the
            // count restarts.
            if (nowMs - lastReportMs >= 5000) {
                PSLog.s(TAG, hashCode() + " encoder draw frames in 5s: " + ((double) framesDrawn) / 5);
                framesDrawn = 0;
                lastReportMs = nowMs;
            }
        }
    }

    @Override
    public void drainEncoder() {
        // A drain is posted only when the subclass drains on demand; the handler rechecks
        // encoderReady before running it.
        if (encoderReady && shouldDrain()) {
            try {
                handler.sendMessage(handler.obtainMessage(MSG_DRAIN));
            } catch (IllegalStateException e) {
                PSLog.e(TAG, hashCode() + " drainEncoder sendMessage fail: " + e.getMessage());
            }
        }
    }

    /**
     * Runs only on the handler thread and reaches the encoder through its LegacyAvcEncoder type.
     */
    private void drain() {
        ((LegacyAvcEncoder) encoder).drain();
    }

    protected abstract boolean shouldDrain();

    @Override
    public void requestKeyFrame() {
        // Key-frame and bitrate requests are posted rather than applied here so every encoder call
        // happens on the handler thread.
        if (encoderReady) {
            try {
                handler.sendMessage(handler.obtainMessage(ThreadedMediaCodecConsumer.MSG_REQUEST_KEY_FRAME));
            } catch (IllegalStateException e) {
                PSLog.e(TAG, hashCode() + " requestKeyFrame sendMessage fail: " + e.getMessage());
            }
        }
    }

    private void requestKeyFrameNow() {
        PSLog.s(TAG, hashCode() + " handleRequestKeyFrame");
        // The request time is the wall clock in microseconds, e.g. 1_500 ms becomes 1_500_000.
        encoder.requestKeyFrame(true, TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis()));
    }

    @Override
    public void changeBitRate(int bitRateKbits) {
        // Bitrate changes are ignored unless this consumer is the single hardware sink.
        if (hasSingleHardwareSink() && encoderReady) {
            try {
                handler.sendMessage(handler.obtainMessage(MSG_CHANGE_BITRATE, bitRateKbits));
            } catch (IllegalStateException e) {
                PSLog.e(TAG, hashCode() + " changeBitRate sendMessage fail: " + e.getMessage());
            }
        }
    }

    private void applyBitRate(int bitRateKbits) {
        PSLog.s(TAG, hashCode() + " handleChangeBitRate " + bitRateKbits);
        encoder.changeBitRate(bitRateKbits);
    }

    @Override
    public void setStreamScale(int scaleMode) {
        this.scaleMode = scaleMode;
        onSizeUpdated();
    }

    @Override
    public void stop() {
        PSLog.s(TAG, hashCode() + " stop, ready=" + encoderReady);
        // Clearing the flag before the blocking call stops new posts and turns queued frame and
        // drain messages into no-ops.
        if (encoderReady) {
            encoderReady = false;
            // Runs ahead of queued frames and returns only after teardown, so the encoder surface
            // is gone by the time stop returns.
            ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
                @Override
                public void run() {
                    stopInternal();
                }
            });
        }
    }

    /**
     * Releases the encoder, then the surface wrapping its input, then the drawers, and the EGL
     * core last after everything using it; each field is nulled so a later pass skips it.
     */
    private void stopInternal() {
        PSLog.s(TAG, hashCode() + " handleStop, encoder " + encoder);
        if (CheckUtil.requireNonNull(encoder)) {
            encoder.release();
            encoder = null;
        }
        if (CheckUtil.requireNonNull(windowSurface)) {
            windowSurface.release();
            windowSurface = null;
        }
        if (CheckUtil.requireNonNull(texDrawer)) {
            texDrawer.release(false);
            texDrawer = null;
        }
        if (CheckUtil.requireNonNull(oesDrawer)) {
            oesDrawer.release(false);
            oesDrawer = null;
        }
        if (CheckUtil.requireNonNull(eglCore)) {
            eglCore.release();
            eglCore = null;
        }
        // The next start re-bases timestamps from its first frame.
        baseTimeNs = -1;
        PSLog.s(TAG, hashCode() + " handleStop finish");
    }

    @Override
    public void release(int reason) {
        // Unlike stop, teardown runs whatever encoderReady was, and the thread is then quit,
        // discarding messages still queued.
        super.release(reason);
        PSLog.s(TAG, hashCode() + " release");
        encoderReady = false;
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                stopInternal();
            }
        });
        handlerThread.quit();
    }

    @Override
    protected void onSizeUpdated() {
        if (texDrawer != null && oesDrawer != null && ready) {
            // Sensor 90 maps to ROTATE_270 and 270 to ROTATE_90, and for those two the back camera
            // stretches while the front camera fits; any unlisted angle is treated as 0.
            if (fixOrientation) {
                switch (cameraSensorDegree) {
                    case 0:
                    default:
                        transform.setRotation(RenderOptions.ROTATE_0);
                        break;
                    case 180:
                        transform.setRotation(RenderOptions.ROTATE_180);
                        break;
                    case 90:
                        transform.setRotation(RenderOptions.ROTATE_270);
                        if (cameraFace == Transcoder.CAMERA_FACE_BACK) {
                            transform.setScaleType(RenderOptions.SCALE_STRETCH);
                        } else {
                            transform.setScaleType(RenderOptions.SCALE_FIT);
                        }
                        break;
                    case 270:
                        transform.setRotation(RenderOptions.ROTATE_90);
                        if (cameraFace == Transcoder.CAMERA_FACE_BACK) {
                            transform.setScaleType(RenderOptions.SCALE_STRETCH);
                        } else {
                            transform.setScaleType(RenderOptions.SCALE_FIT);
                        }
                        break;
                }
            }
            // Non-zero orientation swaps width and height of both input and output, e.g. 1280x720
            // in and out become 720x1280.
            if (config.orientation() == 0) {
                transform.setSizes(
                        new RenderOptions.Size(inputWidth, inputHeight),
                        new RenderOptions.Size(outputWidth, outputHeight),
                        scaleMode
                );
            } else {
                transform.setSizes(
                        new RenderOptions.Size(inputHeight, inputWidth),
                        new RenderOptions.Size(outputHeight, outputWidth),
                        scaleMode
                );
            }
            // Both drawers take the same settings because a frame may arrive on either texture
            // target.
            oesDrawer.setTransform(transform);
            texDrawer.setTransform(transform);
        }
    }

    /**
     * Immutable carrier for one posted frame, read back by EncoderHandler.
     */
    private static class FrameMessage {
        private final int textureId;
        private final int textureTarget;
        private final long timestampNs;

        private FrameMessage(int textureId, int textureTarget, long timestampNs) {
            this.textureId = textureId;
            this.textureTarget = textureTarget;
            this.timestampNs = timestampNs;
        }
    }

    private static class EncoderHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the consumer reachable; once it is collected,
         * messages are logged and dropped.
         */
        private WeakReference<ThreadedMediaCodecConsumer> ownerRef;

        EncoderHandler(ThreadedMediaCodecConsumer owner, Looper looper) {
            super(looper);
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;
            ThreadedMediaCodecConsumer owner = ownerRef.get();
            if (owner == null) {
                PSLog.s(TAG, "EncoderHandler.handleMessage: encoder is null");
            } else {
                switch (what) {
                    case MSG_CONSUME_FRAME:
                        FrameMessage frameMessage = (FrameMessage) obj;
                        // Frames and drains queued before stop are skipped here once encoderReady
                        // is false.
                        if (owner.encoderReady) {
                            owner.drawFrame(frameMessage.textureId, frameMessage.textureTarget, frameMessage.timestampNs);
                        }
                        break;
                    case MSG_DRAIN:
                        if (owner.encoderReady) {
                            owner.drain();
                        }
                        break;
                    case MSG_REQUEST_KEY_FRAME:
                        owner.requestKeyFrameNow();
                        break;
                    case MSG_CHANGE_BITRATE:
                        owner.applyBitRate((Integer) obj);
                        break;
                    default:
                        throw new RuntimeException("Unhandled msg what=" + what);
                }
            }
        }
    }
}
