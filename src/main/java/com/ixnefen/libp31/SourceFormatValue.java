/*
 * Holds an immutable set of ten integer source settings behind TranscoderConfigV2.SourceFormat,
 * plus a builder that assembles one. The builder keeps each setting in a boxed Integer, so null
 * means "not set yet", and its setters can be chained in any order. Only build() checks that all
 * ten are present before it calls the private constructor. The finished value compares and hashes
 * over exactly those ten fields, so equal values produce equal hashes.
 */
package com.ixnefen.libp31;

/**
 * Implements each abstract SourceFormat accessor by returning a final field, so a built instance
 * never changes afterwards.
 */
final class SourceFormatValue extends TranscoderConfigV2.SourceFormat {
  private final int orientation;
  private final int defaultCamera;
  private final int previewWidth;
  private final int previewHeight;
  private final int fps;
  private final int fpsMinPercent;
  private final int iFrameInterval;
  private final int audioSampleRate;
  private final int audioChannelNum;
  private final int audioElementSize;

  /**
   * Private, so instances come only from the builder, which has already rejected any unset field.
   * No value is range-checked anywhere here.
   */
  private SourceFormatValue(int orientation, int defaultCamera, int previewWidth, int previewHeight, int fps, int fpsMinPercent, int iFrameInterval, int audioSampleRate, int audioChannelNum, int audioElementSize) {
    this.orientation = orientation;
    this.defaultCamera = defaultCamera;
    this.previewWidth = previewWidth;
    this.previewHeight = previewHeight;
    this.fps = fps;
    this.fpsMinPercent = fpsMinPercent;
    this.iFrameInterval = iFrameInterval;
    this.audioSampleRate = audioSampleRate;
    this.audioChannelNum = audioChannelNum;
    this.audioElementSize = audioElementSize;
  }

  @Override
  public int orientation() {
    return orientation;
  }

  @Override
  public int defaultCamera() {
    return defaultCamera;
  }

  @Override
  public int previewWidth() {
    return previewWidth;
  }

  @Override
  public int previewHeight() {
    return previewHeight;
  }

  @Override
  public int fps() {
    return fps;
  }

  @Override
  public int fpsMinPercent() {
    return fpsMinPercent;
  }

  @Override
  public int iFrameInterval() {
    return iFrameInterval;
  }

  @Override
  public int audioSampleRate() {
    return audioSampleRate;
  }

  @Override
  public int audioChannelNum() {
    return audioChannelNum;
  }

  @Override
  public int audioElementSize() {
    return audioElementSize;
  }

  @Override
  public String toString() {
    // Lists every field by name in declaration order, so two equal values print identically.
    return "SourceFormat{" + "orientation=" + orientation + ", " + "defaultCamera=" + defaultCamera + ", " + "previewWidth=" + previewWidth + ", " + "previewHeight=" + previewHeight + ", " + "fps=" + fps + ", " + "fpsMinPercent=" + fpsMinPercent + ", " + "iFrameInterval=" + iFrameInterval + ", " + "audioSampleRate=" + audioSampleRate + ", " + "audioChannelNum=" + audioChannelNum + ", " + "audioElementSize=" + audioElementSize + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any SourceFormat implementation, not only this class, and reads the other side
    // through its accessors. A different implementation holding the same ten values therefore
    // compares equal.
    if (o instanceof TranscoderConfigV2.SourceFormat) {
      TranscoderConfigV2.SourceFormat that = (TranscoderConfigV2.SourceFormat) o;
      return (this.orientation == that.orientation())
          && (this.defaultCamera == that.defaultCamera())
          && (this.previewWidth == that.previewWidth())
          && (this.previewHeight == that.previewHeight())
          && (this.fps == that.fps())
          && (this.fpsMinPercent == that.fpsMinPercent())
          && (this.iFrameInterval == that.iFrameInterval())
          && (this.audioSampleRate == that.audioSampleRate())
          && (this.audioChannelNum == that.audioChannelNum())
          && (this.audioElementSize == that.audioElementSize());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the fields in declaration order by multiplying by 1000003 and then XOR-ing in the next
    // field. With orientation 1, the first step gives 1000003 ^ 1 = 1000002. Overflow just wraps.
    // The field set matches equals, so equal values always hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= orientation;
    h$ *= 1000003;
    h$ ^= defaultCamera;
    h$ *= 1000003;
    h$ ^= previewWidth;
    h$ *= 1000003;
    h$ ^= previewHeight;
    h$ *= 1000003;
    h$ ^= fps;
    h$ *= 1000003;
    h$ ^= fpsMinPercent;
    h$ *= 1000003;
    h$ ^= iFrameInterval;
    h$ *= 1000003;
    h$ ^= audioSampleRate;
    h$ *= 1000003;
    h$ ^= audioChannelNum;
    h$ *= 1000003;
    h$ ^= audioElementSize;
    return h$;
  }

  /**
   * Mutable builder in which each setter overwrites any earlier value, so the last call wins, and
   * returns this so calls can be chained.
   */
  static final class SourceFormatValueBuilder extends TranscoderConfigV2.SourceFormat.Builder {
    /**
     * Boxed so that null marks a property that was never set, which build() must tell apart from a
     * real 0.
     */
    private Integer orientation;
    private Integer defaultCamera;
    private Integer previewWidth;
    private Integer previewHeight;
    private Integer fps;
    private Integer fpsMinPercent;
    private Integer iFrameInterval;
    private Integer audioSampleRate;
    private Integer audioChannelNum;
    private Integer audioElementSize;

    @Override
    public TranscoderConfigV2.SourceFormat.Builder orientation(int orientation) {
      this.orientation = orientation;
      return this;
    }

    @Override
    public TranscoderConfigV2.SourceFormat.Builder defaultCamera(int defaultCamera) {
      this.defaultCamera = defaultCamera;
      return this;
    }

    @Override
    public TranscoderConfigV2.SourceFormat.Builder previewWidth(int previewWidth) {
      this.previewWidth = previewWidth;
      return this;
    }

    @Override
    public TranscoderConfigV2.SourceFormat.Builder previewHeight(int previewHeight) {
      this.previewHeight = previewHeight;
      return this;
    }

    @Override
    public TranscoderConfigV2.SourceFormat.Builder fps(int fps) {
      this.fps = fps;
      return this;
    }

    @Override
    public TranscoderConfigV2.SourceFormat.Builder fpsMinPercent(int fpsMinPercent) {
      this.fpsMinPercent = fpsMinPercent;
      return this;
    }

    @Override
    public TranscoderConfigV2.SourceFormat.Builder iFrameInterval(int iFrameInterval) {
      this.iFrameInterval = iFrameInterval;
      return this;
    }

    @Override
    public TranscoderConfigV2.SourceFormat.Builder audioSampleRate(int audioSampleRate) {
      this.audioSampleRate = audioSampleRate;
      return this;
    }

    @Override
    public TranscoderConfigV2.SourceFormat.Builder audioChannelNum(int audioChannelNum) {
      this.audioChannelNum = audioChannelNum;
      return this;
    }

    @Override
    public TranscoderConfigV2.SourceFormat.Builder audioElementSize(int audioElementSize) {
      this.audioElementSize = audioElementSize;
      return this;
    }

    @Override
    public TranscoderConfigV2.SourceFormat build() {
      // Collects the name of every unset property in field order, each with a leading space. For
      // example, with fps and audioChannelNum unset the message reads "Missing required
      // properties: fps audioChannelNum".
      String missing = "";
      if (orientation == null) {
        missing += " orientation";
      }
      if (defaultCamera == null) {
        missing += " defaultCamera";
      }
      if (previewWidth == null) {
        missing += " previewWidth";
      }
      if (previewHeight == null) {
        missing += " previewHeight";
      }
      if (fps == null) {
        missing += " fps";
      }
      if (fpsMinPercent == null) {
        missing += " fpsMinPercent";
      }
      if (iFrameInterval == null) {
        missing += " iFrameInterval";
      }
      if (audioSampleRate == null) {
        missing += " audioSampleRate";
      }
      if (audioChannelNum == null) {
        missing += " audioChannelNum";
      }
      if (audioElementSize == null) {
        missing += " audioElementSize";
      }
      // Any missing property aborts with IllegalStateException, so a half-filled builder never
      // yields a value.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Auto-unboxing here cannot meet null, because every field was checked just above.
      return new SourceFormatValue(
          orientation,
          defaultCamera,
          previewWidth,
          previewHeight,
          fps,
          fpsMinPercent,
          iFrameInterval,
          audioSampleRate,
          audioChannelNum,
          audioElementSize);
    }
  }

}
