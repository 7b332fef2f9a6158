/*
 * Base class for a preview consumer that keeps a list of secondary consumers and passes stream
 * commands to each of them in list order: frame size, bit rate, fps, key-frame requests, stream
 * scale and encoded audio frames. Every method that touches the list is synchronized on this
 * object, and the volatile fields can be read without that lock. startForward and stopForward
 * switch the forwarding flag, which decides whether addSecondaryConsumer starts a new consumer at
 * once. setTranscoder has to run before frameSizeDetermined whenever consumers are attached,
 * because that loop calls into mTranscoder.
 */
package com.ixnefen.libp31.consumer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.WorkerThread;
import android.view.ViewGroup;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.PslStreamingCallback;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderConfigV2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BasePrimaryFrameConsumer implements PrimaryFrameConsumer {

    private static final String TAG = "libP31-BasePrimaryFrameConsumer";

    public static final int MIN_FPS = 25;
    public static final int MAX_FPS = 125;

    /**
     * Set true by startForward and false by stopForward; volatile so forwarding() can read it
     * without taking the lock.
     */
    protected volatile boolean mForwarding;
    /**
     * Written by skipFrames; nothing in this class reads it.
     */
    protected volatile int mSkipFrames;
    /**
     * Preview size comes from frameSizeDetermined; the surface size fields are never set in this
     * class.
     */
    protected volatile int mPreviewWidth;
    protected volatile int mPreviewHeight;
    protected volatile int mSurfaceWidth;
    protected volatile int mSurfaceHeight;

    /**
     * Guarded by this object's monitor; iterating it outside a synchronized method could race with
     * attach, add or remove.
     */
    protected final List<SecondaryFrameConsumer> mSecondaryConsumers = new ArrayList<>();

    /**
     * Bound to the main looper so code running on worker threads can post UI work.
     */
    protected final Handler mMainHandler;

    protected Transcoder mTranscoder;

    protected final ViewGroup mPreviewContainer;

    protected BasePrimaryFrameConsumer(ViewGroup previewContainer) {
        mPreviewContainer = previewContainer;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @CallSuper
    @Override
    public void setTranscoder(Transcoder transcoder) {
        mTranscoder = transcoder;
    }

    @WorkerThread
    @CallSuper
    @Override
    public synchronized void frameSizeDetermined(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
        for (SecondaryFrameConsumer consumer : mSecondaryConsumers) {
            consumer.updateSize(width, height,
                    mTranscoder.currentCameraFace(), mTranscoder.getCameraSensorDegree());
        }
    }

    @CallSuper
    @Override
    public synchronized void attachSecondaryConsumers(List<SecondaryFrameConsumer> consumers) {
        // Replaces the whole list with the given entries; the consumers held before are neither
        // stopped nor released here.
        mSecondaryConsumers.clear();
        mSecondaryConsumers.addAll(consumers);
    }

    @Override
    public void skipFrames(int frames) {
        mSkipFrames = frames;
    }

    @Override
    public boolean forwarding() {
        return mForwarding;
    }

    @Override
    public synchronized void startSink() {
        // Iteration stops at the first consumer whose startSinks returns false.
        for (SecondaryFrameConsumer sc : mSecondaryConsumers) {
            // Consumers after the one that returns false are not asked to start their sinks.
            if (!sc.startSinks()) {
                break;
            }
        }
    }

    @Override
    public synchronized AbstractSink getStreamingSink(int pslId) {
        AbstractSink sink;
        // Returns the first non-null sink in list order, or null when no consumer has the id or
        // the list is empty.
        for (SecondaryFrameConsumer sc : mSecondaryConsumers) {
            sink = sc.getStreamingSink(pslId);

            if (sink != null) {
                return sink;
            }
        }

        return null;
    }

    @Override
    public synchronized boolean tryAddSink(int mode, TranscoderConfigV2.SourceFormat sourceFormat,
                                           TranscoderConfigV2.SinkFormat sinkFormat, PslStreamingCallback.Callback callback) {
        // Always false in this base class; subclasses that can add sinks override it.
        return false;
    }

    @Override
    public synchronized boolean removeSink(int sinkId, boolean stop) {
        SecondaryFrameConsumer toBeRemoved = null;
        // Every consumer is asked; the last one left without sinks is removed.
        for (SecondaryFrameConsumer sc : mSecondaryConsumers) {
            // Only one consumer is removed per call: if two consumers both remove the sink and
            // both end up empty, only the later one is released. The result is true only when a
            // consumer was dropped, not merely when a sink was removed.
            if (sc.removeSink(sinkId, stop)) {
                if (!sc.hasSinks()) {
                    toBeRemoved = sc;
                }
            }
        }

        if (toBeRemoved != null) {
            toBeRemoved.release(1);
            mSecondaryConsumers.remove(toBeRemoved);
            return true;
        }

        return false;
    }

    @Override
    public synchronized void addSecondaryConsumer(SecondaryFrameConsumer consumer) {
        // While forwarding, the new consumer and its sinks are started before it joins the list,
        // so it runs like the ones already there.
        if (forwarding()) {
            startSecondaryConsumer(consumer);
            consumer.startSinks();
        }
        mSecondaryConsumers.add(consumer);
    }

    @CallSuper
    @Override
    public void startForward() {
        PSLog.s(TAG, "startForward");
        // Does not start any consumer itself; overriding subclasses call this through super.
        mForwarding = true;
    }

    protected abstract void startSecondaryConsumer(SecondaryFrameConsumer sc);

    @Override
    public synchronized void changeBitRate(int bitRate) {

        for (SecondaryFrameConsumer sc : mSecondaryConsumers) {
            sc.changeBitRate(bitRate);
        }
    }

    @CallSuper
    @Override
    public synchronized void changeFps(int fps) {
        for (SecondaryFrameConsumer mSecondaryConsumer : mSecondaryConsumers) {
            mSecondaryConsumer.setFps(fps);
        }
    }

    @Override
    public synchronized void requestKeyFrame() {
        for (SecondaryFrameConsumer mSecondaryConsumer : mSecondaryConsumers) {
            mSecondaryConsumer.requestKeyFrame();
        }
    }

    @Override
    public synchronized void setScaleType(int previewScaleType, int streamScaleType) {
        // previewScaleType is ignored here; only the stream scale reaches the consumers.
        for (SecondaryFrameConsumer mSecondaryConsumer : mSecondaryConsumers) {
            mSecondaryConsumer.setStreamScale(streamScaleType);
        }
    }

    @CallSuper
    @Override
    public synchronized void stopForward(boolean releaseSecondaryConsumers, int reason) {
        PSLog.s(TAG, "stopForward");
        // Cleared before the consumers stop, so forwarding() already reads false while they shut
        // down.
        mForwarding = false;
        Iterator iterator = this.mSecondaryConsumers.iterator();

        while (iterator.hasNext()) {
            SecondaryFrameConsumer sc = (SecondaryFrameConsumer) iterator.next();
            sc.stop();
            if (releaseSecondaryConsumers) {
                sc.release(reason);
            }
        }

        // Cleared after the loop rather than through the iterator, so release never runs on a list
        // that is changing.
        if (releaseSecondaryConsumers) {
            mSecondaryConsumers.clear();
        }
    }

    @Override
    public Bitmap saveFrame() {
        return getDisplayView().getBitmap();
    }

    @Override
    public synchronized void notifyAudioFrameEncoded(long encoderHandle, long frameHandle, int size, long timestamp, long voipOffset, long extraTs) {
        // Each consumer receives the same handles, one after another in list order.
        for (SecondaryFrameConsumer mSecondaryConsumer : mSecondaryConsumers) {
            mSecondaryConsumer.deliverAudioFrame(encoderHandle, frameHandle, size, timestamp, voipOffset, extraTs);
        }
    }

}
