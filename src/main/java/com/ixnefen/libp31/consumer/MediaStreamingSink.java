/*
 * Sends frames to a push URL through the native encoder and packer. start sets the packer
 * parameters, chooses the encoder type from the mode and registers this sink with
 * PslStreamingCallback. It then initializes the packer with the registration id. encodeFrame
 * passes frames to the packer while the sink is started and saves each result in
 * Transcoder.sPushStatus. stop unregisters the sink and releases the packer. The packer calls here
 * take no handle argument.
 */
package com.ixnefen.libp31.consumer;

import com.ixnefen.libp31.PSJNILib;
import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.PslStreamingCallback;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderConfigV2;
import com.ixnefen.libp31.utils.CodeNames;

public class MediaStreamingSink extends AbstractSink {
    private static final String LOG_TAG = "libP31-MediaStreamingSink";

    public MediaStreamingSink(int mode, TranscoderConfigV2.SourceFormat sourceFormat,
                              TranscoderConfigV2.SinkFormat sinkFormat, int width, int height, PslStreamingCallback.Callback callback) {
        super(mode, sourceFormat, sinkFormat, width, height, callback);
    }

    @Override
    public boolean start() {
        boolean success = true;
        PSLog.s(LOG_TAG, hashCode() + " start " + width + "*" + height);
        // Calling start again returns true without registering again or setting up the packer
        // again.
        if (started) {
            PSLog.s(LOG_TAG, "already started");
            return success;
        }
        PSJNILib.setPackerParam(sinkFormat.maxDelayThreshold(), 0, sinkFormat.pushUrl(),
                sinkFormat.bitRateMaxPercent(), sinkFormat.bitRateMinPercent(), sourceFormat.fpsMinPercent());
        // encoder type passed to the packer, chosen by the transcoding mode
        final int encoderType;
        // The listed video-capable modes use encoder type 1 and the two audio-only modes use type
        // 0. Any other mode makes start throw a RuntimeException instead of returning false; this
        // happens after setPackerParam but before registration.
        switch (mode) {
            case Transcoder.MODE_NORMAL:
            case Transcoder.MODE_VIDEO_ONLY:
            case Transcoder.MODE_A_ENCODE_V_SEND:
            case Transcoder.MODE_AV_ENCODE_ONLY_TEX:
            case Transcoder.MODE_AV_ENCODE_ONLY_YUV: {
                encoderType = 1;
            }
            break;
            case Transcoder.MODE_A_ENCODE_ONLY:
            case Transcoder.MODE_A_ONLY: {
                encoderType = 0;
            }
            break;
            default:
                throw new RuntimeException("bad mode for MediaStreamingSink: " + mode);
        }
        // The expected bitrate is stored in a Transcoder static before the packer is initialized.
        Transcoder.sExpectBr = sinkFormat.bitRate();
        // Registering first gives the id that initEncoderPacker receives.
        registrationId = PslStreamingCallback.register(this);
        // The aspect ratio comes from the Transcoder defaults, not from width and height.
        final int ret = PSJNILib.initEncoderPacker(registrationId, encoderType,
                width, height, Transcoder.DEFAULT_VIDEO_RATIO_WIDTH, Transcoder.DEFAULT_VIDEO_RATIO_HEIGHT, sinkFormat.bitRate(), sourceFormat.fps(), sourceFormat.iFrameInterval());
        // A non-zero result is reported with code 1003, start returns false, and started stays
        // false.
        if (ret != 0) {
            Transcoder.onError(new RuntimeException("PSJNILib.initEncoderPacker fail: " + ret), 1003);
            success = false;
        } else {
            started = true;
        }
        return success;
    }

    @Override
    public void encodeFrame(long tag, long frameBuffer, int size, long dts, long pts, long h) {
        if (!started) {
            return;
        }
        // The native-address overload always passes frame type 1; tag is not used.
        Transcoder.sPushStatus = PSJNILib.encodeFrameN(frameBuffer, size, 1,
                dts, pts, h);
    }

    @Override
    public void encodeFrame(long tag, byte[] frameBuffer, int size, int frameType, long dts, long pts, long h) {
        if (!started) {
            return;
        }
        Transcoder.sPushStatus = PSJNILib.encodeFrame(frameBuffer, size, frameType, dts, pts, h);
    }

    @Override
    public void stop(int code) {
        PSLog.s(LOG_TAG, hashCode() + " stop " + CodeNames.eosName(code));
        started = false;
        PslStreamingCallback.unregister(registrationId);
        PSJNILib.releaseEncoderPacker(code);
    }
}
