/*
 * Immutable value with the eleven int settings of a secondary consumer, filled in only through the
 * nested builder. Each accessor returns its field. equals compares field by field against any
 * Config implementation through its accessors, and hashCode mixes the same eleven fields, so the
 * two methods agree. The builder keeps each setting as a nullable Integer, so it can tell which
 * settings were never set, and build refuses to create the value until all of them have been set.
 */
package com.ixnefen.libp31.consumer;

final class AutoValueSecondaryFrameConsumerConfig extends SecondaryFrameConsumer.Config {
  private final int orientation;
  private final int cameraFace;
  private final int cameraSensorDegree;
  private final int dataType;
  private final int inputWidth;
  private final int inputHeight;
  private final int outputWidth;
  private final int outputHeight;
  private final int bitRate;
  private final int fps;
  private final int iFrameInterval;

  /**
   * The constructor is private, so values can only be created through the builder's build.
   */
  private AutoValueSecondaryFrameConsumerConfig(final int orientation, final int cameraFace, final int cameraSensorDegree, final int dataType, final int inputWidth, final int inputHeight, final int outputWidth, final int outputHeight, final int bitRate, final int fps, final int iFrameInterval) {
    this.orientation = orientation;
    this.cameraFace = cameraFace;
    this.cameraSensorDegree = cameraSensorDegree;
    this.dataType = dataType;
    this.inputWidth = inputWidth;
    this.inputHeight = inputHeight;
    this.outputWidth = outputWidth;
    this.outputHeight = outputHeight;
    this.bitRate = bitRate;
    this.fps = fps;
    this.iFrameInterval = iFrameInterval;
  }
  @Override
  public int orientation() {
    return orientation;
  }
  @Override
  public int cameraFace() {
    return cameraFace;
  }
  @Override
  public int cameraSensorDegree() {
    return cameraSensorDegree;
  }
  @Override
  public int dataType() {
    return dataType;
  }
  @Override
  public int inputWidth() {
    return inputWidth;
  }
  @Override
  public int inputHeight() {
    return inputHeight;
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
  public int fps() {
    return fps;
  }
  @Override
  public int iFrameInterval() {
    return iFrameInterval;
  }
  @Override
  public String toString() {
    return "Config{"
        + "orientation=" + orientation
        + ", cameraFace=" + cameraFace
        + ", cameraSensorDegree=" + cameraSensorDegree
        + ", dataType=" + dataType
        + ", inputWidth=" + inputWidth
        + ", inputHeight=" + inputHeight
        + ", outputWidth=" + outputWidth
        + ", outputHeight=" + outputHeight
        + ", bitRate=" + bitRate
        + ", fps=" + fps
        + ", iFrameInterval=" + iFrameInterval
        + "}";
  }
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // The check accepts any Config subclass, not only this class, and reads the other object's
    // values through its accessors. Two configs with equal settings therefore compare equal
    // whatever their concrete types.
    if (obj instanceof SecondaryFrameConsumer.Config) {
      SecondaryFrameConsumer.Config that = (SecondaryFrameConsumer.Config) obj;
      return (this.orientation == that.orientation())
          && (this.cameraFace == that.cameraFace())
          && (this.cameraSensorDegree == that.cameraSensorDegree())
          && (this.dataType == that.dataType())
          && (this.inputWidth == that.inputWidth())
          && (this.inputHeight == that.inputHeight())
          && (this.outputWidth == that.outputWidth())
          && (this.outputHeight == that.outputHeight())
          && (this.bitRate == that.bitRate())
          && (this.fps == that.fps())
          && (this.iFrameInterval == that.iFrameInterval());
    }
    return false;
  }
  @Override
  public int hashCode() {
    // Before each field is folded in with XOR, h is multiplied by 1000003, and int overflow simply
    // wraps. Worked example: starting from 1, the first multiply gives 1000003, and XOR with an
    // orientation of 1 gives 1000002; the next field starts from 1000002 × 1000003, wrapped to 32
    // bits.
    int h = 1;
    h *= 1000003;
    h ^= orientation;
    h *= 1000003;
    h ^= cameraFace;
    h *= 1000003;
    h ^= cameraSensorDegree;
    h *= 1000003;
    h ^= dataType;
    h *= 1000003;
    h ^= inputWidth;
    h *= 1000003;
    h ^= inputHeight;
    h *= 1000003;
    h ^= outputWidth;
    h *= 1000003;
    h ^= outputHeight;
    h *= 1000003;
    h ^= bitRate;
    h *= 1000003;
    h ^= fps;
    h *= 1000003;
    h ^= iFrameInterval;
    return h;
  }

  static final class AutoValueSecondaryFrameConsumerConfigBuilder extends SecondaryFrameConsumer.Config.Builder {
    /**
     * null means not set. SecondaryFrameConsumer.Config.builder presets cameraSensorDegree,
     * cameraFace, dataType and iFrameInterval. That leaves orientation, both input sizes, both
     * output sizes, bitRate and fps for the caller to set.
     */
    private Integer orientation;
    private Integer cameraFace;
    private Integer cameraSensorDegree;
    private Integer dataType;
    private Integer inputWidth;
    private Integer inputHeight;
    private Integer outputWidth;
    private Integer outputHeight;
    private Integer bitRate;
    private Integer fps;
    private Integer iFrameInterval;
    @Override
    public SecondaryFrameConsumer.Config.Builder orientation(int orientation) {
      // Each setter boxes its value and returns this for chaining. Calling a setter again
      // overwrites the earlier value, including a preset default.
      this.orientation = orientation;
      return this;
    }
    @Override
    public SecondaryFrameConsumer.Config.Builder cameraFace(int cameraFace) {
      this.cameraFace = cameraFace;
      return this;
    }
    @Override
    public SecondaryFrameConsumer.Config.Builder cameraSensorDegree(int cameraSensorDegree) {
      this.cameraSensorDegree = cameraSensorDegree;
      return this;
    }
    @Override
    public SecondaryFrameConsumer.Config.Builder dataType(int dataType) {
      this.dataType = dataType;
      return this;
    }
    @Override
    public SecondaryFrameConsumer.Config.Builder inputWidth(int inputWidth) {
      this.inputWidth = inputWidth;
      return this;
    }
    @Override
    public SecondaryFrameConsumer.Config.Builder inputHeight(int inputHeight) {
      this.inputHeight = inputHeight;
      return this;
    }
    @Override
    public SecondaryFrameConsumer.Config.Builder outputWidth(int outputWidth) {
      this.outputWidth = outputWidth;
      return this;
    }
    @Override
    public SecondaryFrameConsumer.Config.Builder outputHeight(int outputHeight) {
      this.outputHeight = outputHeight;
      return this;
    }
    @Override
    public SecondaryFrameConsumer.Config.Builder bitRate(int bitRate) {
      this.bitRate = bitRate;
      return this;
    }
    @Override
    public SecondaryFrameConsumer.Config.Builder fps(int fps) {
      this.fps = fps;
      return this;
    }
    @Override
    public SecondaryFrameConsumer.Config.Builder iFrameInterval(int iFrameInterval) {
      this.iFrameInterval = iFrameInterval;
      return this;
    }
    @Override
    public SecondaryFrameConsumer.Config build() {
      // The names of all unset properties are collected before any exception is thrown. If only
      // bitRate and fps were never set, the message reads "Missing required properties: bitRate
      // fps".
      String missing = "";
      if (orientation == null) {
        missing += " orientation";
      }
      if (cameraFace == null) {
        missing += " cameraFace";
      }
      if (cameraSensorDegree == null) {
        missing += " cameraSensorDegree";
      }
      if (dataType == null) {
        missing += " dataType";
      }
      if (inputWidth == null) {
        missing += " inputWidth";
      }
      if (inputHeight == null) {
        missing += " inputHeight";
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
      if (fps == null) {
        missing += " fps";
      }
      if (iFrameInterval == null) {
        missing += " iFrameInterval";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Every field was checked for null above, so unboxing into the int constructor parameters
      // cannot throw here.
      return new AutoValueSecondaryFrameConsumerConfig(
          orientation,
          cameraFace,
          cameraSensorDegree,
          dataType,
          inputWidth,
          inputHeight,
          outputWidth,
          outputHeight,
          bitRate,
          fps,
          iFrameInterval);
    }
  }

}
