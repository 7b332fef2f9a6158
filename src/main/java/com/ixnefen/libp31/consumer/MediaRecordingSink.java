/*
 * Records frames to a local file through native PSJNILib record calls. start creates a native
 * recorder from the source and sink formats and then starts it at the local record path. The
 * handle is stored only if both steps succeed. encodeFrame passes frames through that handle while
 * the sink is started, and saves each native result in Transcoder.sPushStatus. stop clears the
 * flag and the handle before the native stop and release.
 */
package com.ixnefen.libp31.consumer;

import com.ixnefen.libp31.PSJNILib;
import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.PslStreamingCallback;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderConfigV2;
import com.ixnefen.libp31.utils.CodeNames;

public class MediaRecordingSink extends AbstractSink {
    private static final String LOG_TAG = "libP31-MediaRecordingSink";
    /**
     * 0 means there is no recorder; a non-zero value is set only after recordInit and recordStart
     * both succeed.
     */
    private volatile long recordHandle;

    public MediaRecordingSink(int mode, TranscoderConfigV2.SourceFormat sourceFormat,
                              TranscoderConfigV2.SinkFormat sinkFormat, int width, int height, PslStreamingCallback.Callback callback) {
        super(mode, sourceFormat, sinkFormat, width, height, callback);
    }

    @Override
    public boolean start() {
        boolean success = true;
        PSLog.s(LOG_TAG, hashCode() + " start " + width + "*" + height);
        // Calling start again returns true and leaves the running recorder alone.
        if (started) {
            PSLog.s(LOG_TAG, "already started");
            return success;
        }
        // Uses the width and height current at this moment, so setSize has to come before start.
        final long handle = PSJNILib.recordInit(registrationId, 1,
                width, height, sinkFormat.bitRate(), sourceFormat.fps(), sourceFormat.iFrameInterval(),
                sinkFormat.audioEncodeBitrate(), sourceFormat.audioSampleRate(), sourceFormat.audioChannelNum(),
                sinkFormat.audioEncoderType());
        PSLog.s(LOG_TAG, hashCode() + " PSJNILib.recordInit handle=" + handle);
        // A handle of 0 means init failed. It is reported with code 1003, start returns false, and
        // started stays false.
        if (handle == 0) {
            Transcoder.onError(new RuntimeException("PSJNILib.recordInit fail"), 1003);
            success = false;
        } else {
            final int ret = PSJNILib.recordStart(handle, sinkFormat.localRecordPath(), sinkFormat.localRecordResetSize());
            if (ret != 0) {
                // When recordStart fails, the handle is released at once and never stored, so stop
                // has nothing to free.
                PSJNILib.recordRelease(handle);
                Transcoder.onError(new RuntimeException("PSJNILib.recordStart fail: " + ret), 1003);
                success = false;
            } else {
                recordHandle = handle;
                started = true;
            }
        }
        return success;
    }

    @Override
    public void encodeFrame(long tag, long frameBuffer, int size, long dts, long pts, long h) {
        if (!started) {
            return;
        }
        // This overload takes a native buffer address and always passes frame type 1; the
        // byte-array overload passes the caller's frameType. tag is not used.
        Transcoder.sPushStatus = PSJNILib.recordSampleN(recordHandle, frameBuffer, size, 1,
                dts, pts, h);
    }

    @Override
    public void encodeFrame(long tag, byte[] frameBuffer, int size, int frameType, long dts, long pts, long h) {
        if (!started) {
            return;
        }
        Transcoder.sPushStatus = PSJNILib.recordSample(recordHandle, frameBuffer, size, frameType, dts, pts, h);
    }

    @Override
    public void stop(int code) {
        PSLog.s(LOG_TAG, hashCode() + " stop " + CodeNames.eosName(code));
        started = false;
        // The handle is copied and the field zeroed before the native calls, so a second stop, or
        // a stop with no start, finds 0 and only logs.
        final long handle = recordHandle;
        if (handle != 0) {
            recordHandle = 0;
            PSJNILib.recordStop(handle);
            PSJNILib.recordRelease(handle);
        }
    }
}
