package com.ixnefen.libp31;

import android.support.annotation.Keep;

import java.util.Collections;

/**
 * Old flat (V1) transcoder settings: one capture format and one streaming output. Kept for
 * callers of the deprecated Transcoder.getTranscoder; toV2() gives the equivalent V2 config.
 */
@Keep
@Deprecated
public abstract class TranscoderConfig {

  public abstract int mode();

  public abstract int orientation();

  public abstract int defaultCamera();

  public abstract int previewWidth();

  public abstract int previewHeight();

  public abstract int outputWidth();

  public abstract int outputHeight();

  public abstract int bitRate();

  public abstract int bitRateMaxPercent();

  public abstract int bitRateMinPercent();

  public abstract int fps();

  public abstract int fpsMinPercent();

  public abstract int iFrameInterval();

  public abstract int maxDelayThreshold();

  public abstract int audioSampleRate();

  public abstract int audioChannelNum();

  public abstract int audioElementSize();

  public abstract int audioEncodeBitrate();

  public abstract int audioEncoderType();

  public abstract String localRecordPath();

  public abstract int localRecordResetSize();

  public static Builder builder() {
    return new TranscoderConfigValue.ValueBuilder();
  }

  /**
   * The source settings become the SourceFormat and the output settings one streaming
   * SinkFormat.
   */
  public TranscoderConfigV2 toV2() {
    return TranscoderConfigV2.builder()
        .mode(mode())
        .sourceFormat(TranscoderConfigV2.SourceFormat.builder()
            .orientation(orientation())
            .defaultCamera(defaultCamera())
            .previewWidth(previewWidth())
            .previewHeight(previewHeight())
            .fps(fps())
            .fpsMinPercent(fpsMinPercent())
            .iFrameInterval(iFrameInterval())
            .audioSampleRate(audioSampleRate())
            .audioChannelNum(audioChannelNum())
            .audioElementSize(audioElementSize())
            .build())
        .sinkFormats(Collections.singletonList(TranscoderConfigV2.SinkFormat.builder()
            .type(TranscoderConfigV2.SINK_TYPE_STREAMING)
            .outputWidth(outputWidth())
            .outputHeight(outputHeight())
            .bitRate(bitRate())
            .bitRateMaxPercent(bitRateMaxPercent())
            .bitRateMinPercent(bitRateMinPercent())
            .maxDelayThreshold(maxDelayThreshold())
            .audioEncodeBitrate(audioEncodeBitrate())
            .audioEncoderType(audioEncoderType())
            .localRecordPath(localRecordPath())
            .localRecordResetSize(localRecordResetSize())
            .build()))
        .build();
  }

  @Keep
  public static abstract class Builder {
    public abstract Builder mode(int value);

    public abstract Builder orientation(int value);

    abstract int orientation();

    public abstract Builder defaultCamera(int value);

    public abstract Builder previewWidth(int value);

    public abstract Builder previewHeight(int value);

    public abstract Builder outputWidth(int value);

    abstract int outputWidth();

    public abstract Builder outputHeight(int value);

    abstract int outputHeight();

    public abstract Builder bitRate(int value);

    public abstract Builder bitRateMaxPercent(int value);

    public abstract Builder bitRateMinPercent(int value);

    public abstract Builder fps(int value);

    public abstract Builder fpsMinPercent(int value);

    public abstract Builder iFrameInterval(int value);

    public abstract Builder maxDelayThreshold(int value);

    public abstract Builder audioSampleRate(int value);

    public abstract Builder audioChannelNum(int value);

    public abstract Builder audioElementSize(int value);

    public abstract Builder audioEncodeBitrate(int value);

    public abstract Builder audioEncoderType(int value);

    public abstract Builder localRecordPath(String value);

    public abstract Builder localRecordResetSize(int value);

    abstract TranscoderConfig autoBuild();

    /**
     * Output sizes are kept landscape, as in V2 (the encoder swaps them for a nonzero
     * orientation), so a portrait size given with a nonzero orientation is swapped here.
     */
    public TranscoderConfig build() {
      int width = outputWidth();
      int height = outputHeight();
      if (orientation() != 0 && width < height) {
        outputWidth(height);
        outputHeight(width);
      }
      return autoBuild();
    }
  }
}
