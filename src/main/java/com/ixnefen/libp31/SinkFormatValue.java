/*
 * Immutable value implementation of TranscoderConfigV2.SinkFormat, with its builder. ValueBuilder
 * holds each property as a boxed Integer or a String, so null means the property was never set.
 * autoBuild checks every property, reports all missing ones in one exception, and otherwise
 * constructs a PushSinkFormat from the values. The outer class keeps the values in final fields
 * and derives toString, equals and hashCode from all thirteen. Null strings are rejected both by
 * the builder setters and by the constructor.
 */
package com.ixnefen.libp31;

abstract class SinkFormatValue extends TranscoderConfigV2.SinkFormat {

  /**
   * Each setter returns the same builder for chaining; a later call overwrites an earlier one,
   * which is how refineOutputSize replaces outputHeight.
   */
  static final class ValueBuilder extends TranscoderConfigV2.SinkFormat.Builder {

    /**
     * A null field marks a property that was never set, and autoBuild reports it as missing.
     */
    private Integer id;
    private Integer sinkType;
    private Integer outputWidth;
    private Integer outputHeight;
    private Integer bitRate;
    private Integer bitRateMaxPercent;
    private Integer bitRateMinPercent;
    private Integer maxDelayThreshold;
    private Integer audioEncodeBitrate;
    private Integer audioEncoderType;
    private String pushUrl;
    private String localRecordPath;
    private Integer localRecordResetSize;

    /**
     * Package-private, so callers outside the package cannot choose the id; SinkFormat.builder
     * sets it from its counter.
     */
    @Override
    Builder id(int id) {
      this.id = id;
      return this;
    }

    @Override
    public Builder type(int type) {
      this.sinkType = type;
      return this;
    }

    @Override
    public Builder outputWidth(int outputWidth) {
      this.outputWidth = outputWidth;
      return this;
    }

    /**
     * Read during build by refineOutputSize; throws if the width was never set instead of
     * returning a default.
     */
    @Override
    int outputWidth() {
      if (outputWidth == null) {
        throw new IllegalStateException("Property \"outputWidth\" has not been set");
      }
      return outputWidth;
    }

    @Override
    public Builder outputHeight(int outputHeight) {
      this.outputHeight = outputHeight;
      return this;
    }

    @Override
    int outputHeight() {
      if (outputHeight == null) {
        throw new IllegalStateException("Property \"outputHeight\" has not been set");
      }
      return outputHeight;
    }

    @Override
    public Builder bitRate(int bitRate) {
      this.bitRate = bitRate;
      return this;
    }

    @Override
    public Builder bitRateMaxPercent(int bitRateMaxPercent) {
      this.bitRateMaxPercent = bitRateMaxPercent;
      return this;
    }

    @Override
    public Builder bitRateMinPercent(int bitRateMinPercent) {
      this.bitRateMinPercent = bitRateMinPercent;
      return this;
    }

    @Override
    public Builder maxDelayThreshold(int maxDelayThreshold) {
      this.maxDelayThreshold = maxDelayThreshold;
      return this;
    }

    @Override
    public Builder audioEncodeBitrate(int audioEncodeBitrate) {
      this.audioEncodeBitrate = audioEncodeBitrate;
      return this;
    }

    @Override
    public Builder audioEncoderType(int audioEncoderType) {
      this.audioEncoderType = audioEncoderType;
      return this;
    }

    /**
     * Package-private like id; a null URL fails here at once rather than later in autoBuild.
     */
    @Override
    Builder pushUrl(String pushUrl) {
      if (pushUrl == null) {
        throw new NullPointerException("Null pushUrl");
      }
      this.pushUrl = pushUrl;
      return this;
    }

    @Override
    public Builder localRecordPath(String localRecordPath) {
      if (localRecordPath == null) {
        throw new NullPointerException("Null localRecordPath");
      }
      this.localRecordPath = localRecordPath;
      return this;
    }

    @Override
    public Builder localRecordResetSize(int localRecordResetSize) {
      this.localRecordResetSize = localRecordResetSize;
      return this;
    }

    /**
     * Collects every unset property into one message, e.g. unset bitRate and pushUrl give "Missing
     * required properties: bitRate pushUrl". A builder from SinkFormat.builder has every property
     * preset and no setter can clear one, so for it this check cannot fail.
     */
    @Override TranscoderConfigV2.SinkFormat autoBuild() {
      String missing = "";
      if (id == null) {
        missing += " id";
      }
      if (sinkType == null) {
        missing += " type";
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
      if (maxDelayThreshold == null) {
        missing += " maxDelayThreshold";
      }
      if (audioEncodeBitrate == null) {
        missing += " audioEncodeBitrate";
      }
      if (audioEncoderType == null) {
        missing += " audioEncoderType";
      }
      if (pushUrl == null) {
        missing += " pushUrl";
      }
      if (localRecordPath == null) {
        missing += " localRecordPath";
      }
      if (localRecordResetSize == null) {
        missing += " localRecordResetSize";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing the Integer fields cannot throw here because the checks above ruled out null.
      return new PushSinkFormat(
          id,
          sinkType,
          outputWidth,
          outputHeight,
          bitRate,
          bitRateMaxPercent,
          bitRateMinPercent,
          maxDelayThreshold,
          audioEncodeBitrate,
          audioEncoderType,
          pushUrl,
          localRecordPath,
          localRecordResetSize);
    }
  }

  /**
   * Accessors return the values stored at construction; the class has no setters.
   */
  @Override
  public int id() {
    return id;
  }

  @Override
  public int type() {
    return sinkType;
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
  public int maxDelayThreshold() {
    return maxDelayThreshold;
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
  public String pushUrl() {
    return pushUrl;
  }

  @Override
  public String localRecordPath() {
    return localRecordPath;
  }

  @Override
  public int localRecordResetSize() {
    return localRecordResetSize;
  }

  /**
   * Used by subclasses; the two strings are checked for null again, so an instance made without
   * the builder still cannot hold null.
   */
  SinkFormatValue(
      int id,
      int type,
      int outputWidth,
      int outputHeight,
      int bitRate,
      int bitRateMaxPercent,
      int bitRateMinPercent,
      int maxDelayThreshold,
      int audioEncodeBitrate,
      int audioEncoderType,
      String pushUrl,
      String localRecordPath,
      int localRecordResetSize) {
    this.id = id;
    this.sinkType = type;
    this.outputWidth = outputWidth;
    this.outputHeight = outputHeight;
    this.bitRate = bitRate;
    this.bitRateMaxPercent = bitRateMaxPercent;
    this.bitRateMinPercent = bitRateMinPercent;
    this.maxDelayThreshold = maxDelayThreshold;
    this.audioEncodeBitrate = audioEncodeBitrate;
    this.audioEncoderType = audioEncoderType;
    if (pushUrl == null) {
      throw new NullPointerException("Null pushUrl");
    }
    this.pushUrl = pushUrl;
    if (localRecordPath == null) {
      throw new NullPointerException("Null localRecordPath");
    }
    this.localRecordPath = localRecordPath;
    this.localRecordResetSize = localRecordResetSize;
  }

  /**
   * These final fields are listed in the same order that toString, equals and hashCode use.
   */
  private final int id;
  private final int sinkType;
  private final int outputWidth;
  private final int outputHeight;
  private final int bitRate;
  private final int bitRateMaxPercent;
  private final int bitRateMinPercent;
  private final int maxDelayThreshold;
  private final int audioEncodeBitrate;
  private final int audioEncoderType;
  private final String pushUrl;
  private final String localRecordPath;
  private final int localRecordResetSize;

  @Override
  public String toString() {
    return "SinkFormat{"
        + "id=" + id + ", "
        + "type=" + sinkType + ", "
        + "outputWidth=" + outputWidth + ", "
        + "outputHeight=" + outputHeight + ", "
        + "bitRate=" + bitRate + ", "
        + "bitRateMaxPercent=" + bitRateMaxPercent + ", "
        + "bitRateMinPercent=" + bitRateMinPercent + ", "
        + "maxDelayThreshold=" + maxDelayThreshold + ", "
        + "audioEncodeBitrate=" + audioEncodeBitrate + ", "
        + "audioEncoderType=" + audioEncoderType + ", "
        + "pushUrl=" + pushUrl + ", "
        + "localRecordPath=" + localRecordPath + ", "
        + "localRecordResetSize=" + localRecordResetSize
        + "}";
  }

  /**
   * Accepts any SinkFormat, not only this class, and compares through the other object's
   * accessors; strings use equals, all other fields use ==.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TranscoderConfigV2.SinkFormat) {
      TranscoderConfigV2.SinkFormat that = (TranscoderConfigV2.SinkFormat) o;
      return this.id == that.id()
          && this.sinkType == that.type()
          && this.outputWidth == that.outputWidth()
          && this.outputHeight == that.outputHeight()
          && this.bitRate == that.bitRate()
          && this.bitRateMaxPercent == that.bitRateMaxPercent()
          && this.bitRateMinPercent == that.bitRateMinPercent()
          && this.maxDelayThreshold == that.maxDelayThreshold()
          && this.audioEncodeBitrate == that.audioEncodeBitrate()
          && this.audioEncoderType == that.audioEncoderType()
          && this.pushUrl.equals(that.pushUrl())
          && this.localRecordPath.equals(that.localRecordPath())
          && this.localRecordResetSize == that.localRecordResetSize();
    }
    return false;
  }

  /**
   * Starts at 1 and, for each of the thirteen fields in equals order, multiplies by 1000003 and
   * then XORs the field, using hashCode for strings; overflow simply wraps. Two SinkFormatValue
   * instances that are equal therefore give the same result.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id;
    h$ *= 1000003;
    h$ ^= sinkType;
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
    h$ ^= maxDelayThreshold;
    h$ *= 1000003;
    h$ ^= audioEncodeBitrate;
    h$ *= 1000003;
    h$ ^= audioEncoderType;
    h$ *= 1000003;
    h$ ^= pushUrl.hashCode();
    h$ *= 1000003;
    h$ ^= localRecordPath.hashCode();
    h$ *= 1000003;
    h$ ^= localRecordResetSize;
    return h$;
  }
}
