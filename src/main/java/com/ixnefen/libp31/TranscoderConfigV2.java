/*
 * Public configuration model for a transcoder: a mode, one source format describing capture, and a
 * list of sink formats describing outputs. Each part is an abstract value with an abstract
 * builder, and the static builder methods return concrete builders preloaded with defaults.
 * SinkFormat.Builder.build adjusts the output height before the concrete autoBuild validates and
 * creates the value. SinkFormat.group later splits a sink list into one-element groups sharing a
 * single push URL. @Keep stops code shrinking from removing or renaming these types.
 */
package com.ixnefen.libp31;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public abstract class TranscoderConfigV2 {
  /**
   * Values for SinkFormat.type; group allows at most one streaming sink.
   */
  public static final int SINK_TYPE_STREAMING = 1;
  public static final int SINK_TYPE_RECORDING = 2;

  public static final int PREVIEW_WIDTH_V16 = 640;
  public static final int PREVIEW_HEIGHT_V16 = 480;

  public static final int OUTPUT_WIDTH_V16 = 640;
  /**
   * 368 is 360 rounded up to the next multiple of 16 (23 × 16).
   */
  public static final int OUTPUT_HEIGHT_V16 = 368;

  public abstract int mode();

  public abstract SourceFormat sourceFormat();

  public abstract List<SinkFormat> sinkFormats();

  /**
   * Only the mode is preset, to Transcoder.MODE_NORMAL; source and sink formats are left to the
   * caller.
   */
  public static Builder builder() {
    return new TranscoderConfigV2Value.TranscoderConfigV2ValueBuilder().mode(Transcoder.MODE_NORMAL);
  }

  @Keep
  public static abstract class SourceFormat {
    @Keep
    public static abstract class Builder {
      public abstract Builder previewWidth(int value);

      public abstract Builder previewHeight(int value);

      public abstract Builder fps(int value);

      public abstract Builder fpsMinPercent(int value);

      public abstract Builder iFrameInterval(int value);

      public abstract Builder audioSampleRate(int value);

      public abstract Builder audioChannelNum(int value);

      public abstract Builder audioElementSize(int value);

      public abstract Builder defaultCamera(int value);
      public abstract Builder orientation(int value);

      public abstract SourceFormat build();
    }

    public abstract int previewWidth();

    public abstract int previewHeight();

    public abstract int fps();

    public abstract int fpsMinPercent();

    public abstract int iFrameInterval();

    public abstract int audioSampleRate();

    public abstract int audioChannelNum();

    public abstract int audioElementSize();

    public abstract int defaultCamera();

    public abstract int orientation();

    /**
     * Defaults: a 1280×720 preview at 25 fps with a 40 percent minimum, plus Transcoder's default
     * I-frame interval and audio settings; defaultCamera and orientation get no value here.
     */
    public static Builder builder() {
      return new SourceFormatValue.SourceFormatValueBuilder()
          .previewWidth(1280)
          .previewHeight(720)
          .fps(25)
          .fpsMinPercent(40)
          .iFrameInterval(Transcoder.DEFAULT_I_FRAME_INTERVAL)
          .audioSampleRate(Transcoder.DEFAULT_AUDIO_SAMPLE_RATE)
          .audioChannelNum(Transcoder.DEFAULT_AUDIO_CHANNEL_NUM)
          .audioElementSize(Transcoder.DEFAULT_AUDIO_ELEMENT_SIZE);
    }
  }

  @Keep
  public static abstract class SinkFormat {
    /**
     * Counter for sink ids, incremented under the class lock in builder, so concurrent callers get
     * distinct ids, the first being 1.
     */
    private static int sId;
    @Keep
    public static abstract class Builder {
      abstract Builder id(int value);

      public abstract Builder type(int value);

      public abstract Builder outputWidth(int outputWidth);

      abstract int outputWidth();

      public abstract Builder outputHeight(int outputHeight);

      abstract int outputHeight();

      public abstract Builder bitRate(int value);

      public abstract Builder bitRateMaxPercent(int value);

      public abstract Builder bitRateMinPercent(int value);

      public abstract Builder maxDelayThreshold(int value);

      public abstract Builder audioEncodeBitrate(int value);

      public abstract Builder audioEncoderType(int value);

      abstract Builder pushUrl(String value);

      public abstract Builder localRecordPath(String value);

      public abstract Builder localRecordResetSize(int value);

      abstract SinkFormat autoBuild();

      /**
       * The height adjustment has to happen before autoBuild, because autoBuild copies the values
       * into the immutable result.
       */
      public SinkFormat build() {
        refineOutputSize();
        return autoBuild();
      }

      // Rounds common 16:9 heights up to a multiple of 16.
      private void refineOutputSize() {
        // Only three pairs change: 640×360 becomes 368 (23×16), 800×450 becomes 448 (28×16) and
        // 960×540 becomes 544 (34×16); any other size is kept. The width and height getters throw
        // if either was never set.
        if (outputWidth() == 640 && outputHeight() == 360) {
          outputHeight(OUTPUT_HEIGHT_V16);
        } else if (outputWidth() == 800 && outputHeight() == 450) {
          outputHeight(448);
        } else if (outputWidth() == 960 && outputHeight() == 540) {
          outputHeight(544);
        }
      }
    }

    public abstract int id();

    public abstract int type();

    public abstract int outputWidth();

    public abstract int outputHeight();

    public abstract int bitRate();

    public abstract int bitRateMaxPercent();

    public abstract int bitRateMinPercent();

    public abstract int maxDelayThreshold();

    /** note that unit here is bps instead of kbps **/
    public abstract int audioEncodeBitrate();

    public abstract int audioEncoderType();

    public abstract String pushUrl();

    public abstract String localRecordPath();

    public abstract int localRecordResetSize();

    /**
     * Used by group to give every sink the push URL passed to it.
     */
    abstract SinkFormat withPushUrl(String pushUrl);

    /**
     * Each call takes a new id and presets a streaming sink: 800×448, bit rate 800 with 120 and 50
     * percent bounds, a 3000 delay threshold, the default audio bit rate, encoder type 11 and
     * empty strings. With these presets autoBuild finds no missing property.
     */
    public static Builder builder() {
      int id;
      synchronized (SinkFormat.class) {
        id = ++sId;
      }
      return new SinkFormatValue.ValueBuilder().id(id).type(SINK_TYPE_STREAMING).outputWidth(800).outputHeight(448).bitRate(800).bitRateMaxPercent(120).bitRateMinPercent(50).maxDelayThreshold(3000).audioEncodeBitrate(Transcoder.DEFAULT_AUDIO_BIT_RATE).audioEncoderType(11).pushUrl("").localRecordPath("").localRecordResetSize(0);
    }

    /**
     * Wraps each sink in its own one-element list after giving it the shared push URL. Both checks
     * run after the loop: [streaming, recording] yields two groups, while [streaming, streaming]
     * or an empty list throws.
     */
    static List<List<SinkFormat>> group(List<SinkFormat> sinkFormats, String pushUrl) {
      List<List<SinkFormat>> groups = new ArrayList<>();
      int streamingCount = 0;
      for (SinkFormat sinkFormat : sinkFormats) {
        if (sinkFormat.type() == SINK_TYPE_STREAMING) {
          streamingCount++;
        }
        groups.add(Collections.singletonList(sinkFormat.withPushUrl(pushUrl)));
      }
      if (streamingCount > 1) {
        throw new RuntimeException("Multiple streaming not supported yet");
      }
      if (groups.isEmpty()) {
        throw new RuntimeException("No sink format!");
      }
      return groups;
    }
  }

  @Keep
  public static abstract class Builder {
    public abstract Builder mode(int mode);

    public abstract Builder sourceFormat(SourceFormat sourceFormat);

    public abstract Builder sinkFormats(List<SinkFormat> sinkFormats);

    public abstract TranscoderConfigV2 build();
  }
}
