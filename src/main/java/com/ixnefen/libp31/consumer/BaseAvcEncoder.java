/*
 * Runs a MediaCodec H.264 encoder and passes each encoded output buffer to an OutputCallback. The
 * codec-config buffer is kept and placed in front of every key frame before it is forwarded.
 * Subclasses dequeue output buffers and pass each one to handleOutput. After every non-config
 * frame, handleOutput asks shouldRequestKeyFrame whether to call requestKeyFrame, which limits
 * requests to one per keyFrameIntervalMs. Output statistics are gathered over 5-second windows and
 * written to Transcoder.sMeasuredFrameRate. start must run before any output, and release stops
 * and frees the codec.
 */
package com.ixnefen.libp31.consumer;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public abstract class BaseAvcEncoder {
    public static final int DEFAULT_FPS = 20;
    /**
     * The static block sets this to MediaCodec.BUFFER_FLAG_SYNC_FRAME in both branches, and
     * handleOutput tests output flags against it to detect key frames.
     */
    public static int keyFrameFlag;

    protected final MediaCodec codec;
    protected final int width;
    protected final int height;
    protected final long keyFrameIntervalMs;

    protected boolean started;
    protected byte[] outputBytes;
    protected byte[] frameBuffer;
    protected ByteBuffer outputBuffer;
    protected int bufferSize;
    /**
     * -1 means no key-frame time has been recorded yet, so the first requestKeyFrame call sets the
     * baseline.
     */
    private long lastKeyFrameTimeMs = -1;
    private final Bundle params = new Bundle();
    protected byte[] configBytes;
    private final OutputCallback outputCallback;
    private static final String LOG_TAG = "libP31-HwAvcEncoder";
    /**
     * Starts at 0, so the first output buffer closes a statistics window at once.
     */
    private long lastStatsTimeMs;
    private int framesInWindow;
    private long bytesInWindow;

    public BaseAvcEncoder(OutputCallback outputCallback, MediaCodec codec, MediaFormat format, int keyFrameIntervalSec) {
        this.codec = codec;
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        keyFrameIntervalMs = TimeUnit.SECONDS.toMillis(keyFrameIntervalSec);
        this.outputCallback = outputCallback;
        // Size of one YUV 4:2:0 frame, used as the starting capacity of both byte buffers; for
        // example 1280x720 gives 1382400. handleOutput grows the buffers when a frame needs more.
        bufferSize = (width * height * 3) / 2;
        outputBytes = new byte[bufferSize];
        outputBuffer = ByteBuffer.wrap(outputBytes);
        frameBuffer = new byte[bufferSize];
    }

    static {
        if (Build.VERSION.SDK_INT >= 21) {
            keyFrameFlag = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
        } else {
            keyFrameFlag = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
        }
    }

    public interface OutputCallback {
        void onEncodedFrame(byte[] buf, int size, int frameType, long timestamp, long timeOffset, long extra);
    }

    /**
     * The bitrate is given in kbps and stored in bits per second, so 800 becomes 800000; the
     * I-frame interval is in seconds, as MediaFormat expects.
     */
    protected static void configureFormat(MediaFormat format, int bitrateKbps, int frameRate, int iFrameInterval) {
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrateKbps * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
    }

    @Nullable
    protected static MediaCodecInfo findEncoder(MediaFormat format) {
        final String mime = format.getString(MediaFormat.KEY_MIME);
        final int colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        int n = MediaCodecList.getCodecCount();
        for (int i = 0; i < n; ++i) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                if (supportsColorFormat(codecInfo, mime, colorFormat)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    private static boolean supportsColorFormat(MediaCodecInfo info, String mime, int colorType) {
        String[] types = info.getSupportedTypes();
        for (String m : types) {
            if (m.equalsIgnoreCase(mime)) {
                try {
                    // If the platform rejects this type with IllegalArgumentException, the codec
                    // counts as unsupported and the scan moves on.
                    MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(mime);
                    for (int ct : cap.colorFormats) {
                        if (ct == colorType) {
                            return true;
                        }
                    }
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return false;
    }

    protected abstract boolean shouldRequestKeyFrame();

    protected final void start() {
        codec.start();
        started = true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public synchronized void requestKeyFrame(boolean sync, long pts) {
        // The pts is in microseconds and is rounded to the nearest millisecond, so 1234600 becomes
        // 1235. On the first call the baseline equals fixedPts, so only sync=true triggers a
        // request then. With a 2000 ms interval and a last request at 1000, a request is sent once
        // fixedPts passes 3000.
        long fixedPts = (500 + pts) / 1000;
        if (lastKeyFrameTimeMs < 0) {
            lastKeyFrameTimeMs = fixedPts;
        }
        if (sync || fixedPts > lastKeyFrameTimeMs + keyFrameIntervalMs) {
            PSLog.s(LOG_TAG, hashCode() + " request key frame");
            // The same Bundle is reused for every request, so it is cleared first to drop earlier
            // keys.
            params.clear();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            codec.setParameters(params);
            lastKeyFrameTimeMs = fixedPts;
        }
    }

    /**
     * Copies the valid range, from offset to offset plus size, into outputBytes. The config buffer
     * is stored and not forwarded. Key frames go out as config plus frame with type 42, and other
     * frames go out with type 41. The timestamp passed on is presentationTimeUs times 10, so 33333
     * becomes 333330. The key-frame path reads configBytes, so a config buffer must arrive before
     * the first key frame.
     */
    protected void handleOutput(int outputBufferIndex, ByteBuffer encoderOutputBuffer, MediaCodec.BufferInfo outputInfo) {
        if (outputInfo.size != 0) {
            encoderOutputBuffer.position(outputInfo.offset);
            encoderOutputBuffer.limit(outputInfo.offset + outputInfo.size);
            if (outputBytes.length < outputInfo.size) {
                outputBytes = new byte[outputInfo.size];
                outputBuffer = ByteBuffer.wrap(outputBytes);
            }
            // Rewinding makes each copy start at index 0; put then copies only the bytes between
            // the position and limit set above.
            outputBuffer.rewind();
            outputBuffer.put(encoderOutputBuffer);
            boolean isConfigFrame = false;
            if ((outputInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                isConfigFrame = true;
            }
            if (isConfigFrame) {
                configBytes = new byte[outputInfo.size];
                System.arraycopy(outputBytes, 0, configBytes, 0, outputInfo.size);
                PSLog.s(LOG_TAG, hashCode() + " get sps pps success -- mFrameInfo length=" + configBytes.length);
            } else if ((outputInfo.flags & keyFrameFlag) != 0) {
                PSLog.s(LOG_TAG, hashCode() + " key frame, size = " + outputInfo.size);
                // For example, a 30-byte config and a 5000-byte key frame give 5030 bytes.
                bufferSize = configBytes.length + outputInfo.size;
                if (frameBuffer.length < bufferSize) {
                    frameBuffer = new byte[bufferSize];
                }
                // key frames are sent with the sps/pps prepended
                System.arraycopy(configBytes, 0, frameBuffer, 0, configBytes.length);
                System.arraycopy(outputBytes, 0, frameBuffer, configBytes.length, outputInfo.size);
                outputCallback.onEncodedFrame(frameBuffer, bufferSize, 42, outputInfo.presentationTimeUs * 10, 0, -1);
                bytesInWindow += bufferSize;
                framesInWindow++;
            } else {
                bufferSize = outputInfo.size;
                outputCallback.onEncodedFrame(outputBytes, bufferSize, 41, outputInfo.presentationTimeUs * 10, 0, -1);
                bytesInWindow += bufferSize;
                framesInWindow++;
            }
            long now = System.currentTimeMillis();
            // Bits over 5000 ms give kbps: 500000 bytes in a window gives 800 kbps, and 100 frames
            // gives 20 fps. Config buffers are not counted.
            if (now - lastStatsTimeMs >= 5000) {
                PSLog.s(LOG_TAG, hashCode() + " encoder output statistics in 5s, bitrate " + bytesInWindow * 8 / 5000 + " kbps, frame rate " + (framesInWindow / 5d) + ", this frame size = " + outputInfo.size);
                Transcoder.sMeasuredFrameRate = framesInWindow / 5d;
                bytesInWindow = 0;
                framesInWindow = 0;
                lastStatsTimeMs = now;
            }
            // Config buffers never lead to a key-frame request.
            if (!isConfigFrame && shouldRequestKeyFrame()) {
                requestKeyFrame(false, outputInfo.presentationTimeUs);
            }
        }
        // Every output buffer goes back to the codec, including zero-size ones, so the codec does
        // not run out of output buffers.
        codec.releaseOutputBuffer(outputBufferIndex, false);
    }

    public synchronized void release() {
        PSLog.s(LOG_TAG, "release");
        // started is cleared first, so subclass drain calls return early. The finally block frees
        // the codec even when stop throws, and any error is logged rather than thrown.
        started = false;
        try {
            try {
                codec.stop();
            } finally {
                codec.release();
            }
            PSLog.s(LOG_TAG, "release success");
        } catch (Exception e) {
            PSLog.e(LOG_TAG, hashCode() + " release error: " + e.getMessage());
        }
    }

    public void changeBitRate(int bitRateKbps) {

    }
}
