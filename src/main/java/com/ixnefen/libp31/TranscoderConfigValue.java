/*
 * Immutable flat TranscoderConfig of twenty-one settings: mode, camera and preview, output size,
 * bit rate and frame rate limits, a delay threshold, audio capture and encoding, and a local
 * record path with its reset size. The nested builder stores each setting boxed so that null means
 * unset. It can return orientation and output size before the object exists, and its autoBuild()
 * checks all twenty-one settings in one pass before calling the private constructor. equals and
 * hashCode cover every field, comparing the path by string content.
 */
package com.ixnefen.libp31;

final class TranscoderConfigValue extends TranscoderConfig {
  private final int mode;
  private final int orientation;
  private final int defaultCamera;
  private final int previewWidth;
  private final int previewHeight;
  private final int outputWidth;
  private final int outputHeight;
  private final int bitRate;
  private final int bitRateMaxPercent;
  private final int bitRateMinPercent;
  private final int fps;
  private final int fpsMinPercent;
  private final int iFrameInterval;
  private final int maxDelayThreshold;
  private final int audioSampleRate;
  private final int audioChannelNum;
  private final int audioElementSize;
  private final int audioEncodeBitrate;
  private final int audioEncoderType;
  /**
   * Never null in a built instance, because the builder's setter refuses null and autoBuild()
   * refuses an unset path. equals and hashCode call methods on it directly and depend on that.
   */
  private final String localRecordPath;
  private final int localRecordResetSize;

  /**
   * Private, so the only way in is through autoBuild(), which has already confirmed that every
   * argument was set. No field is range-checked or compared against another here.
   */
  private TranscoderConfigValue(int mode, int orientation, int defaultCamera, int previewWidth, int previewHeight, int outputWidth, int outputHeight, int bitRate, int bitRateMaxPercent, int bitRateMinPercent, int fps, int fpsMinPercent, int iFrameInterval, int maxDelayThreshold, int audioSampleRate, int audioChannelNum, int audioElementSize, int audioEncodeBitrate, int audioEncoderType, String localRecordPath, int localRecordResetSize) {
    this.mode = mode;
    this.orientation = orientation;
    this.defaultCamera = defaultCamera;
    this.previewWidth = previewWidth;
    this.previewHeight = previewHeight;
    this.outputWidth = outputWidth;
    this.outputHeight = outputHeight;
    this.bitRate = bitRate;
    this.bitRateMaxPercent = bitRateMaxPercent;
    this.bitRateMinPercent = bitRateMinPercent;
    this.fps = fps;
    this.fpsMinPercent = fpsMinPercent;
    this.iFrameInterval = iFrameInterval;
    this.maxDelayThreshold = maxDelayThreshold;
    this.audioSampleRate = audioSampleRate;
    this.audioChannelNum = audioChannelNum;
    this.audioElementSize = audioElementSize;
    this.audioEncodeBitrate = audioEncodeBitrate;
    this.audioEncoderType = audioEncoderType;
    this.localRecordPath = localRecordPath;
    this.localRecordResetSize = localRecordResetSize;
  }

  @Override
  public int mode() {
    return mode;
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
  public int outputWidth() {
    return outputWidth;
  }

  @Override
  public int outputHeight() {
    return outputHeight;
  }

  @Override
  public int bitRate() {
    return bitRate;
  }

  @Override
  public int bitRateMaxPercent() {
    return bitRateMaxPercent;
  }

  @Override
  public int bitRateMinPercent() {
    return bitRateMinPercent;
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
  public int maxDelayThreshold() {
    return maxDelayThreshold;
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
  public int audioEncodeBitrate() {
    return audioEncodeBitrate;
  }

  @Override
  public int audioEncoderType() {
    return audioEncoderType;
  }

  @Override
  public String localRecordPath() {
    return localRecordPath;
  }

  @Override
  public int localRecordResetSize() {
    return localRecordResetSize;
  }

  @Override
  public String toString() {
    // Lists all twenty-one fields by name in declaration order, with the path inserted as plain
    // text and no quoting.
    return "TranscoderConfig{" + "mode=" + mode + ", " + "orientation=" + orientation + ", " + "defaultCamera=" + defaultCamera + ", " + "previewWidth=" + previewWidth + ", " + "previewHeight=" + previewHeight + ", " + "outputWidth=" + outputWidth + ", " + "outputHeight=" + outputHeight + ", " + "bitRate=" + bitRate + ", " + "bitRateMaxPercent=" + bitRateMaxPercent + ", " + "bitRateMinPercent=" + bitRateMinPercent + ", " + "fps=" + fps + ", " + "fpsMinPercent=" + fpsMinPercent + ", " + "iFrameInterval=" + iFrameInterval + ", " + "maxDelayThreshold=" + maxDelayThreshold + ", " + "audioSampleRate=" + audioSampleRate + ", " + "audioChannelNum=" + audioChannelNum + ", " + "audioElementSize=" + audioElementSize + ", " + "audioEncodeBitrate=" + audioEncodeBitrate + ", " + "audioEncoderType=" + audioEncoderType + ", " + "localRecordPath=" + localRecordPath + ", " + "localRecordResetSize=" + localRecordResetSize + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any TranscoderConfig implementation and compares it field by field through its
    // accessors. The ints are compared with ==, and the path with String.equals, so two distinct
    // path strings with the same characters count as equal.
    if (o instanceof TranscoderConfig) {
      TranscoderConfig that = (TranscoderConfig) o;
      return (this.mode == that.mode())
          && (this.orientation == that.orientation())
          && (this.defaultCamera == that.defaultCamera())
          && (this.previewWidth == that.previewWidth())
          && (this.previewHeight == that.previewHeight())
          && (this.outputWidth == that.outputWidth())
          && (this.outputHeight == that.outputHeight())
          && (this.bitRate == that.bitRate())
          && (this.bitRateMaxPercent == that.bitRateMaxPercent())
          && (this.bitRateMinPercent == that.bitRateMinPercent())
          && (this.fps == that.fps())
          && (this.fpsMinPercent == that.fpsMinPercent())
          && (this.iFrameInterval == that.iFrameInterval())
          && (this.maxDelayThreshold == that.maxDelayThreshold())
          && (this.audioSampleRate == that.audioSampleRate())
          && (this.audioChannelNum == that.audioChannelNum())
          && (this.audioElementSize == that.audioElementSize())
          && (this.audioEncodeBitrate == that.audioEncodeBitrate())
          && (this.audioEncoderType == that.audioEncoderType())
          && (this.localRecordPath.equals(that.localRecordPath()))
          && (this.localRecordResetSize == that.localRecordResetSize());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the fields in declaration order by multiplying by 1000003 and then XOR-ing in the next
    // field, letting overflow wrap. With mode 2, the first step gives 1000003 ^ 2 = 1000001. Each
    // field equals compares is mixed in exactly once, so equal configs always get equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= mode;
    h$ *= 1000003;
    h$ ^= orientation;
    h$ *= 1000003;
    h$ ^= defaultCamera;
    h$ *= 1000003;
    h$ ^= previewWidth;
    h$ *= 1000003;
    h$ ^= previewHeight;
    h$ *= 1000003;
    h$ ^= outputWidth;
    h$ *= 1000003;
    h$ ^= outputHeight;
    h$ *= 1000003;
    h$ ^= bitRate;
    h$ *= 1000003;
    h$ ^= bitRateMaxPercent;
    h$ *= 1000003;
    h$ ^= bitRateMinPercent;
    h$ *= 1000003;
    h$ ^= fps;
    h$ *= 1000003;
    h$ ^= fpsMinPercent;
    h$ *= 1000003;
    h$ ^= iFrameInterval;
    h$ *= 1000003;
    h$ ^= maxDelayThreshold;
    h$ *= 1000003;
    h$ ^= audioSampleRate;
    h$ *= 1000003;
    h$ ^= audioChannelNum;
    h$ *= 1000003;
    h$ ^= audioElementSize;
    h$ *= 1000003;
    h$ ^= audioEncodeBitrate;
    h$ *= 1000003;
    h$ ^= audioEncoderType;
    h$ *= 1000003;
    // String.hashCode hashes the path by its content, matching the content-based comparison in
    // equals.
    h$ ^= this.localRecordPath.hashCode();
    h$ *= 1000003;
    h$ ^= localRecordResetSize;
    return h$;
  }

  /**
   * Mutable builder whose boxed fields start as null. Every public setter stores one value and
   * returns this, so calls chain in any order and a repeated call overwrites the earlier value.
   */
  static final class ValueBuilder extends TranscoderConfig.Builder {
    /**
     * Boxed so that null records "never set", which autoBuild() must tell apart from a legitimate
     * 0.
     */
    private Integer mode;
    private Integer orientation;
    private Integer defaultCamera;
    private Integer previewWidth;
    private Integer previewHeight;
    private Integer outputWidth;
    private Integer outputHeight;
    private Integer bitRate;
    private Integer bitRateMaxPercent;
    private Integer bitRateMinPercent;
    private Integer fps;
    private Integer fpsMinPercent;
    private Integer iFrameInterval;
    private Integer maxDelayThreshold;
    private Integer audioSampleRate;
    private Integer audioChannelNum;
    private Integer audioElementSize;
    private Integer audioEncodeBitrate;
    private Integer audioEncoderType;
    private String localRecordPath;
    private Integer localRecordResetSize;

    @Override
    public TranscoderConfig.Builder mode(int mode) {
      this.mode = mode;
      return this;
    }

    @Override
    public TranscoderConfig.Builder orientation(int orientation) {
      this.orientation = orientation;
      return this;
    }

    /**
     * Package-private read of a value still being built. If orientation(int) has not been called,
     * it throws IllegalStateException with the property name instead of failing while unboxing
     * null.
     */
    @Override
    int orientation() {
      if (orientation == null) {
        throw new IllegalStateException("Property \"orientation\" has not been set");
      }
      return orientation;
    }

    @Override
    public TranscoderConfig.Builder defaultCamera(int defaultCamera) {
      this.defaultCamera = defaultCamera;
      return this;
    }

    @Override
    public TranscoderConfig.Builder previewWidth(int previewWidth) {
      this.previewWidth = previewWidth;
      return this;
    }

    @Override
    public TranscoderConfig.Builder previewHeight(int previewHeight) {
      this.previewHeight = previewHeight;
      return this;
    }

    @Override
    public TranscoderConfig.Builder outputWidth(int outputWidth) {
      this.outputWidth = outputWidth;
      return this;
    }

    /**
     * Same guarded read as orientation(), for the output width.
     */
    @Override
    int outputWidth() {
      if (outputWidth == null) {
        throw new IllegalStateException("Property \"outputWidth\" has not been set");
      }
      return outputWidth;
    }

    @Override
    public TranscoderConfig.Builder outputHeight(int outputHeight) {
      this.outputHeight = outputHeight;
      return this;
    }

    /**
     * Same guarded read as orientation(), for the output height.
     */
    @Override
    int outputHeight() {
      if (outputHeight == null) {
        throw new IllegalStateException("Property \"outputHeight\" has not been set");
      }
      return outputHeight;
    }

    @Override
    public TranscoderConfig.Builder bitRate(int bitRate) {
      this.bitRate = bitRate;
      return this;
    }

    /**
     * Any int is stored. Nothing here ties bitRateMaxPercent or bitRateMinPercent to bitRate or to
     * each other.
     */
    @Override
    public TranscoderConfig.Builder bitRateMaxPercent(int bitRateMaxPercent) {
      this.bitRateMaxPercent = bitRateMaxPercent;
      return this;
    }

    @Override
    public TranscoderConfig.Builder bitRateMinPercent(int bitRateMinPercent) {
      this.bitRateMinPercent = bitRateMinPercent;
      return this;
    }

    @Override
    public TranscoderConfig.Builder fps(int fps) {
      this.fps = fps;
      return this;
    }

    /**
     * Stored without checks against fps; any int, zero or negative included, is accepted.
     */
    @Override
    public TranscoderConfig.Builder fpsMinPercent(int fpsMinPercent) {
      this.fpsMinPercent = fpsMinPercent;
      return this;
    }

    @Override
    public TranscoderConfig.Builder iFrameInterval(int iFrameInterval) {
      this.iFrameInterval = iFrameInterval;
      return this;
    }

    @Override
    public TranscoderConfig.Builder maxDelayThreshold(int maxDelayThreshold) {
      this.maxDelayThreshold = maxDelayThreshold;
      return this;
    }

    @Override
    public TranscoderConfig.Builder audioSampleRate(int audioSampleRate) {
      this.audioSampleRate = audioSampleRate;
      return this;
    }

    @Override
    public TranscoderConfig.Builder audioChannelNum(int audioChannelNum) {
      this.audioChannelNum = audioChannelNum;
      return this;
    }

    @Override
    public TranscoderConfig.Builder audioElementSize(int audioElementSize) {
      this.audioElementSize = audioElementSize;
      return this;
    }

    @Override
    public TranscoderConfig.Builder audioEncodeBitrate(int audioEncodeBitrate) {
      this.audioEncodeBitrate = audioEncodeBitrate;
      return this;
    }

    @Override
    public TranscoderConfig.Builder audioEncoderType(int audioEncoderType) {
      this.audioEncoderType = audioEncoderType;
      return this;
    }

    @Override
    public TranscoderConfig.Builder localRecordPath(String localRecordPath) {
      // Null is refused at the setter so that the failure points at the offending call, and so
      // that a built config always holds a real path.
      if (localRecordPath == null) {
        throw new NullPointerException("Null localRecordPath");
      }
      this.localRecordPath = localRecordPath;
      return this;
    }

    @Override
    public TranscoderConfig.Builder localRecordResetSize(int localRecordResetSize) {
      // Any int is stored, zero or negative included; nothing in this class interprets it.
      this.localRecordResetSize = localRecordResetSize;
      return this;
    }

    /**
     * Package-private final step that reports every unset property at once, in field order, each
     * name preceded by a space. For example, with only localRecordPath set, the message begins
     * "Missing required properties: mode orientation defaultCamera" and continues with the other
     * seventeen names.
     */
    @Override
    TranscoderConfig autoBuild() {
      String missing = "";
      if (mode == null) {
        missing += " mode";
      }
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
      if (outputWidth == null) {
        missing += " outputWidth";
      }
      if (outputHeight == null) {
        missing += " outputHeight";
      }
      if (bitRate == null) {
        missing += " bitRate";
      }
      if (bitRateMaxPercent == null) {
        missing += " bitRateMaxPercent";
      }
      if (bitRateMinPercent == null) {
        missing += " bitRateMinPercent";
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
      if (maxDelayThreshold == null) {
        missing += " maxDelayThreshold";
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
      if (audioEncodeBitrate == null) {
        missing += " audioEncodeBitrate";
      }
      if (audioEncoderType == null) {
        missing += " audioEncoderType";
      }
      if (localRecordPath == null) {
        missing += " localRecordPath";
      }
      if (localRecordResetSize == null) {
        missing += " localRecordResetSize";
      }
      // Any unset property aborts with IllegalStateException, so a partly filled builder never
      // yields a config.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing every Integer here cannot meet null, because each one was checked just above.
      return new TranscoderConfigValue(
          mode,
          orientation,
          defaultCamera,
          previewWidth,
          previewHeight,
          outputWidth,
          outputHeight,
          bitRate,
          bitRateMaxPercent,
          bitRateMinPercent,
          fps,
          fpsMinPercent,
          iFrameInterval,
          maxDelayThreshold,
          audioSampleRate,
          audioChannelNum,
          audioElementSize,
          audioEncodeBitrate,
          audioEncoderType,
          localRecordPath,
          localRecordResetSize);
    }
  }

}
