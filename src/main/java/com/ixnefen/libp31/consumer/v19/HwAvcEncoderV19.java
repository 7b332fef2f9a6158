/*
 * Builds a hardware H.264 encoder that takes its input from a Surface rather than from byte
 * buffers. create() rounds an odd height up, asks for constant bitrate and surface color format,
 * and picks a codec through findEncoder. The constructor then configures the codec, creates its
 * input surface and starts it, in that order. Any failure is reported to Transcoder.onError with
 * code 1004, and create() returns null. The bitrate can be changed while the encoder runs, through
 * codec parameters.
 */
package com.ixnefen.libp31.consumer.v19;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.consumer.BaseAvcEncoder;
import com.ixnefen.libp31.consumer.LegacyAvcEncoder;

@TargetApi(Build.VERSION_CODES.KITKAT)
final class HwAvcEncoderV19 extends LegacyAvcEncoder {

    private static final String TAG = "libP31-HwAvcEncoderV19";

    private final Surface inputSurface;
    private final Bundle encoderParams;

    private HwAvcEncoderV19(BaseAvcEncoder.OutputCallback callback, MediaCodec codec, MediaFormat format, int iFrameIntervalSeconds) {
        super(callback, codec, format, iFrameIntervalSeconds);
        // MediaCodec allows createInputSurface only after configure and before start, which is why
        // these three steps come in this order.
        this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = this.codec.createInputSurface();
        encoderParams = new Bundle();
        start();
    }

    static HwAvcEncoderV19 create(BaseAvcEncoder.OutputCallback callback, int width, int height,
                                  int bitRate, int fps, int iFrameIntervalSeconds) {

        // For example, a height of 721 becomes 722. The width is passed through unchanged.
        if (height % 2 != 0) { // encoder入参height取2的整数倍.
            ++height;
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

        configureFormat(format, bitRate, fps, 20);
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        HwAvcEncoderV19 encoder = null;
        MediaCodecInfo codecInfo = findEncoder(format);
        if (codecInfo == null) {
            // No matching codec means the error is reported and null is returned, so callers must
            // handle a null encoder.
            Transcoder.onError(new RuntimeException("No supported codec!"), 1004);
        } else {
            MediaCodec codec = null;
            try {
                codec = MediaCodec.createByCodecName(codecInfo.getName());
                encoder = new HwAvcEncoderV19(callback, codec, format, iFrameIntervalSeconds);
                PSLog.s(TAG, encoder.hashCode() + " createEncoder COLOR_FormatSurface");
            } catch (Exception ex) {
                // A codec that was created but whose encoder construction threw is released here.
                // Once the encoder exists, the codec belongs to it and is left alone.
                if (codec != null && encoder == null) {
                    codec.release();
                }
                Transcoder.onError(ex, 1004);
            }
        }
        return encoder;
    }

    /** Returns the Surface on which encoder input should be supplied with MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface */
    Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    public void changeBitRate(int bitRate) {
        super.changeBitRate(bitRate);
        encoderParams.clear();
        // The value is multiplied by 1000 for the bits-per-second key, so 800 becomes 800000. The
        // superclass has already recorded the new rate before this call.
        encoderParams.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitRate * 1000);
        try {
            codec.setParameters(encoderParams);
            PSLog.s(TAG, hashCode() + " changeBitRate success " + bitRate);
        } catch (IllegalStateException e) {
            PSLog.e(TAG, hashCode() + " changeBitRate fail: " + e.getMessage());
        }
    }

    @Override
    protected boolean shouldRequestKeyFrame() {
        return true;
    }
}
