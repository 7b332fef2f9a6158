/*
 * Encodes NV21 byte frames into AVC through MediaCodec's buffer-array input. create builds a CBR
 * format and prefers the codec findEncoder returns for semi-planar input; if there is none, it
 * falls back to the default AVC encoder with planar input and marks the instance yv12. Each
 * encodeFrame call crops the frame and rotates and flips it when asked. It then converts the
 * result into the codec's layout in preallocated scratch buffers and queues it with a wall-clock
 * timestamp; output leaves through the inherited drain.
 */
package com.ixnefen.libp31.consumer.v16;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.ixnefen.libp31.PSJNILib;
import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.consumer.BaseAvcEncoder;
import com.ixnefen.libp31.consumer.LegacyAvcEncoder;
import com.ixnefen.libp31.utils.ThrottleLogger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(16)
final class HwAvcEncoderV16 extends LegacyAvcEncoder {
    private static final String TAG = "libP31-HwAvcEncoderV16";
    private final ThrottleLogger frameLogger = new ThrottleLogger(125);
    /**
     * Four scratch buffers, each one 4:2:0 frame of the output size, reused on every frame;
     * yBuffer holds the crop and is reused as the flip target.
     */
    private final byte[] yBuffer;
    private final byte[] rotatedBuffer;
    private final byte[] nv12Buffer;
    private final byte[] yv12Buffer;
    /**
     * Any non-zero value rotates to portrait; the angle itself is not used.
     */
    private final int rotation;
    private final boolean flipVertical;
    /**
     * Size of the incoming camera frame before cropping.
     */
    private final int originalWidth;
    private final int originalHeight;
    private final boolean yv12;

    @TargetApi(16)
    static HwAvcEncoderV16 create(BaseAvcEncoder.OutputCallback callback, int width, int height,
                           int bitRateKbits, int frameRate, int iFrameInterval, int rotation, boolean flipVertical, int originalWidth, int originalHeight) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_AVC, width, height);
        configureFormat(mediaFormat, bitRateKbits, frameRate, iFrameInterval);
        // Bitrate mode 2 (CBR) is set through the plain "bitrate-mode" key.
        mediaFormat.setInteger(BITRATE_MODE, BITRATE_MODE_CBR);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

        HwAvcEncoderV16 encoder = null;
        String colorFormatString = null;
        boolean yv12 = false;
        // A null result switches to planar input and lets MediaCodec pick any AVC encoder.
        MediaCodecInfo codecInfo = findEncoder(mediaFormat);
        try {
            MediaCodec mediaCodec;
            if (codecInfo == null) {
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                colorFormatString = "COLOR_FormatYUV420Planar";
                yv12 = true;
                mediaCodec = MediaCodec.createEncoderByType(MIME_AVC);
            } else {
                colorFormatString = "COLOR_FormatYUV420SemiPlanar";
                mediaCodec = MediaCodec.createByCodecName(codecInfo.getName());
            }
            encoder = new HwAvcEncoderV16(callback, mediaCodec, mediaFormat, rotation, flipVertical, originalWidth, originalHeight,
                    yv12, iFrameInterval);
            PSLog.s(TAG, encoder.hashCode() + " createEncoder " + colorFormatString);
        } catch (Exception e) {
            Transcoder.onError(e, 1004);
        }
        return encoder;
    }

    private HwAvcEncoderV16(BaseAvcEncoder.OutputCallback callback, MediaCodec codec, MediaFormat mediaFormat, int rotation, boolean flipVertical, int originalWidth, int originalHeight,
                            boolean yv12, int iFrameInterval) {
        super(callback, codec, mediaFormat, iFrameInterval);
        // Configured before the buffers are sized and before start; width and height come from the
        // base class.
        this.codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.rotation = rotation;
        this.flipVertical = flipVertical;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.yv12 = yv12;
        // One 4:2:0 frame: 1280x720 gives 1280*720*3/2 = 1,382,400 bytes.
        int size = width * height * 3 / 2;
        yBuffer = new byte[size];
        rotatedBuffer = new byte[size];
        nv12Buffer = new byte[size];
        yv12Buffer = new byte[size];
        start();
    }

    /**
     * Synchronized so frames do not interleave with other synchronized calls on this encoder;
     * returns at once while started is false.
     */
    synchronized void encodeFrame(byte[] frameBuffer) {
        if (!started) {
            return;
        }
        if (frameLogger.log()) {
            PSLog.s(TAG, hashCode() + " VideoEncoder draw " + frameLogger.occurs() + " frames");
        }
        System.currentTimeMillis();
        ByteBuffer[] inputBuffers;
        try {
            inputBuffers = codec.getInputBuffers();
        } catch (IllegalStateException e) {
            PSLog.e(TAG, hashCode() + " enqueueFrame getInputBuffers: " + e.getMessage());
            return;
        }
        // If no input buffer frees within TIMEOUT_US, the frame is dropped.
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer inputBuffer = inputBuffers[index];
            // A buffer too small for one frame is logged and the frame is dropped, not truncated.
            if (inputBuffer.capacity() >= nv12Buffer.length) {
                System.currentTimeMillis();
                ((Buffer) inputBuffer).clear();
                // The crop target is landscape whatever the output: for a 720x1280 output, w=1280
                // and h=720.
                int w = Math.max(width, height);
                int h = Math.min(width, height);
                PSJNILib.cropNV21(frameBuffer, yBuffer, originalWidth, originalHeight, w, h);
                if (rotation == 0) {
                    PSJNILib.NV21ToNV12(yBuffer, nv12Buffer, w, h);
                } else {
                    // Rotation swaps the dimensions, so later steps use h by w; yBuffer is free
                    // again and takes the flipped image.
                    PSJNILib.rotateToPortrait(yBuffer, rotatedBuffer, w, h);
                    if (flipVertical) {
                        PSJNILib.flipImageVertical(rotatedBuffer, yBuffer, h, w);
                        PSJNILib.NV21ToNV12(yBuffer, nv12Buffer, h, w);
                    } else {
                        PSJNILib.NV21ToNV12(rotatedBuffer, nv12Buffer, h, w);
                    }
                }
                System.currentTimeMillis();
                // The planar path reads nv12Buffer too, and both buffers are the same size, so the
                // queued length fits either path.
                if (yv12) {
                    PSJNILib.NV21ToYV12(nv12Buffer, yv12Buffer, width, height);
                    System.currentTimeMillis();
                    inputBuffer.put(yv12Buffer, 0, yv12Buffer.length);
                } else {
                    inputBuffer.put(nv12Buffer, 0, nv12Buffer.length);
                }
                System.currentTimeMillis();
                // The presentation time is the wall clock in microseconds, e.g. 2_000 ms becomes
                // 2_000_000.
                long pts = System.currentTimeMillis() * 1_000;
                codec.queueInputBuffer(index, 0, nv12Buffer.length, pts, 0);
                System.currentTimeMillis();
            } else {
                PSLog.s(TAG, hashCode() + " enqueueFrame input buffer too short: "
                        + inputBuffers[index].capacity() + " < " + nv12Buffer.length);
            }
        }
    }

    @Override
    protected boolean shouldRequestKeyFrame() {
        return false;
    }
}
