/*
 * Creates and runs a hardware H.264 encoder in constant-bitrate mode. Frames come in through an
 * input Surface, and output arrives asynchronously through a MediaCodec.Callback. create() evens
 * out the height, fills the format, picks a codec with findEncoder and builds the encoder. The
 * constructor then sets the callback, configures, creates the input surface and starts, in the
 * order MediaCodec requires for asynchronous Surface input. changeBitRate updates the running
 * codec through a reused parameter Bundle.
 */
package com.ixnefen.libp31.consumer.avc;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Surface;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.consumer.BaseAvcEncoder;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class AvcEncoderV21 extends BaseAvcEncoder {
  private static final String TAG = "libP31-HwAvcEncoderV21";

  private final Surface inputSurface;
  /**
   * Reused for every bitrate change and cleared first, so only the bitrate key is sent.
   */
  private final Bundle params;

  private AvcEncoderV21(OutputCallback outputCallback,
      MediaCodec codec, MediaFormat format, int iFrameInterval) {
    super(outputCallback, codec, format, iFrameInterval);
    this.codec.setCallback(new MediaCodec.Callback() {
      // Input arrives through the input Surface, so input buffer indices need no handling.
      @Override
      public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
        // do nothing
      }

      @Override
      public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index,
          @NonNull MediaCodec.BufferInfo info) {
        // Holds the encoder's monitor and passes buffers to handleOutput only while the inherited
        // started flag is set.
        synchronized (AvcEncoderV21.this) {
          if (started) {
            AvcEncoderV21.this.handleOutput(index, codec.getOutputBuffer(index), info);
          }
        }
      }

      @Override
      public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
        // CodecException.getErrorCode exists only from API 23; older devices log 0.
        int errorCode = Build.VERSION.SDK_INT >= 23 ? e.getErrorCode() : 0;
        PSLog.e(TAG, AvcEncoderV21.this.hashCode() + " CodecException " + e.getDiagnosticInfo()
            + " " + errorCode
            + " " + e.isRecoverable() + " " + e.isTransient()
        );
        // Runtime codec failures are reported as 1005, while failures inside create() use 1004.
        Transcoder.onError(e, 1005);
      }

      @Override
      public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
        PSLog.s(TAG, AvcEncoderV21.this.hashCode() + " onOutputFormatChanged");
      }
    });
    this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    // createInputSurface must come after configure and before start.
    inputSurface = this.codec.createInputSurface();
    params = new Bundle();
    start();
  }

  static AvcEncoderV21 create(OutputCallback outputCallback, int width, int height, int bitRate,
      int fps, int iFrameInterval) {
    // An odd height is rounded up, e.g. 481 becomes 482; the width is passed unchanged.
    if (height % 2 != 0) {
      height ++;
    }
    MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
    configureFormat(format, bitRate, fps, 20);
    format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
    // The Surface color format matches the createInputSurface call in the constructor.
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

    AvcEncoderV21 result = null;

    MediaCodecInfo codecInfo = findEncoder(format);

    // Without a matching encoder the error is reported and null is returned, so callers must
    // handle null.
    if (codecInfo == null) {
      Transcoder.onError(new RuntimeException("No supported codec!"), 1004);
    } else {
      try {
        MediaCodec codec = MediaCodec.createByCodecName(codecInfo.getName());
        result = new AvcEncoderV21(outputCallback, codec, format, iFrameInterval);
        PSLog.s(TAG, result.hashCode() + " createEncoder COLOR_FormatSurface");
      } catch (Exception e) {
        if (e instanceof MediaCodec.CodecException) {
          MediaCodec.CodecException ce = (MediaCodec.CodecException) e;
          int errorCode = Build.VERSION.SDK_INT >= 23 ? ce.getErrorCode() : 0;
          PSLog.e(TAG, "CodecException " + ce.getDiagnosticInfo()
              + " " + errorCode
              + " " + ce.isRecoverable() + " " + ce.isTransient()
          );
        }
        Transcoder.onError(e, 1004);
      }
    }

    // Null whenever no encoder was found or construction threw.
    return result;
  }

  Surface getInputSurface() {
    return inputSurface;
  }

  @Override
  public void changeBitRate(int targetKbps) {
    super.changeBitRate(targetKbps);
    params.clear();
    // Kilobits are converted to bits per second, e.g. 800 becomes 800000.
    params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, targetKbps * 1000);
    try {
      codec.setParameters(params);
      PSLog.s(TAG, hashCode() + " changeBitRate success " + targetKbps);
    } catch (IllegalStateException e) {
      PSLog.e(TAG, hashCode() + " changeBitRate fail: " + e.getMessage());
    }
  }

  @Override
  protected boolean shouldRequestKeyFrame() {
    return true;
  }
}
