/*
 * Gets encoded output from MediaCodec through the buffer-array interface, getOutputBuffers, and
 * hands each ready buffer to handleOutput in the base class. drain is synchronized on the same
 * monitor as release and requestKeyFrame, so draining never overlaps a release.
 */
package com.ixnefen.libp31.consumer;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;

import java.nio.ByteBuffer;

public abstract class LegacyAvcEncoder extends BaseAvcEncoder {
    public static final String MIME_AVC = "video/avc";
    public static final String BITRATE_MODE = "bitrate-mode";
    public static final int BITRATE_MODE_CQ = 0;
    public static final int BITRATE_MODE_VBR = 1;
    public static final int BITRATE_MODE_CBR = 2;
    /**
     * Each dequeue waits at most 10 ms for output.
     */
    public static final int TIMEOUT_US = 10000;
    private static final String LOG_TAG = "libP31-HwAvcEncoderLegacy";

    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public LegacyAvcEncoder(OutputCallback outputCallback, MediaCodec codec, MediaFormat format, int keyFrameIntervalSec) {
        super(outputCallback, codec, format, keyFrameIntervalSec);
    }

    public synchronized void drain() {
        // Before start and after release this does nothing. A codec IllegalStateException is
        // reported to Transcoder with code 1005 and not thrown; other runtime exceptions go to the
        // caller.
        if (!started) {
            return;
        }
        try {
            drainOutputBuffers();
        } catch (IllegalStateException e) {
            Transcoder.onError(e, 1005);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void drainOutputBuffers() {
        ByteBuffer[] codecOutputBuffers;
        try {
            codecOutputBuffers = codec.getOutputBuffers();
        } catch (RuntimeException e) {
            PSLog.e(LOG_TAG, hashCode() + " getOutputBuffers fail");
            throw e;
        }

        while (true) {
            int encoderStatus;
            try {
                encoderStatus = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            } catch (RuntimeException e) {
                PSLog.e(LOG_TAG, hashCode() + " dequeueOutputBuffer fail");
                throw e;
            }
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                break;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                try {
                    // Earlier indices referred to the old array, so the array is fetched again
                    // before any later index is used.
                    codecOutputBuffers = codec.getOutputBuffers();
                } catch (RuntimeException e) {
                    PSLog.e(LOG_TAG, hashCode() + " getOutputBuffers after changed fail");
                    throw e;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                PSLog.s(LOG_TAG, hashCode() + " INFO_OUTPUT_FORMAT_CHANGED");
            } else if (encoderStatus < 0) {
                break;
            } else {
                // A non-negative status is an index into the cached array; a null entry throws an
                // IllegalStateException, which drain reports.
                ByteBuffer encoderOutputBuffer = codecOutputBuffers[encoderStatus];
                if (encoderOutputBuffer == null) {
                    throw new IllegalStateException("encoderOutputBuffer " + encoderStatus + " was null");
                }
                // handleOutput also returns the buffer to the codec.
                handleOutput(encoderStatus, encoderOutputBuffer, bufferInfo);

            }
        }
    }
}
