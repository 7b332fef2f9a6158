/*
 * Immutable holder for the five producer settings. It can only be created through ConfigBuilder,
 * which refuses to build while any setting is unset. equals and hashCode cover the same five
 * fields, so equal configs hash alike and can serve as map keys.
 */
package com.ixnefen.libp31.producer;

final class ConfigImpl extends FrameProducer.Config {
  private final int activityRotation;
  private final int desiredWidth;
  private final int desiredHeight;
  private final int type;
  private final int cameraFace;

  private ConfigImpl(int activityRotation, int desiredWidth, int desiredHeight, int type, int cameraFace) {
    this.activityRotation = activityRotation;
    this.desiredWidth = desiredWidth;
    this.desiredHeight = desiredHeight;
    this.type = type;
    this.cameraFace = cameraFace;
  }

  @Override
  public int activityRotation() {
    return activityRotation;
  }

  @Override
  public int desiredWidth() {
    return desiredWidth;
  }

  @Override
  public int desiredHeight() {
    return desiredHeight;
  }

  @Override
  public int type() {
    return type;
  }

  @Override
  public int cameraFace() {
    return cameraFace;
  }

  @Override
  public String toString() {
    return "Config{"
        + "activityRotation=" + activityRotation
        + ", "
        + "desiredWidth=" + desiredWidth
        + ", "
        + "desiredHeight=" + desiredHeight
        + ", "
        + "type=" + type
        + ", "
        + "cameraFace=" + cameraFace
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    boolean result;
    if (o == this) {
      result = true;
    } else {
      // Equality goes through the Config accessors, so a ConfigImpl can equal any other Config
      // implementation that carries the same five values.
      if (o instanceof FrameProducer.Config) {
        FrameProducer.Config that = (FrameProducer.Config) o;
        result = (this.activityRotation == that.activityRotation())
            && (this.desiredWidth == that.desiredWidth())
            && (this.desiredHeight == that.desiredHeight())
            && (this.type == that.type())
            && (this.cameraFace == that.cameraFace());
      } else {
        result = false;
      }
    }
    return result;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying the running value by 1000003 and XOR-ing the field.
    // Int overflow simply wraps, and the fixed order makes the result depend on which field holds
    // which value.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.activityRotation;
    h$ *= 1000003;
    h$ ^= this.desiredWidth;
    h$ *= 1000003;
    h$ ^= this.desiredHeight;
    h$ *= 1000003;
    h$ ^= this.type;
    h$ *= 1000003;
    h$ ^= this.cameraFace;
    return h$;
  }

  static final class ConfigBuilder extends FrameProducer.Config.Builder {
    /**
     * Boxed Integers let null mean not yet set, which build checks before unboxing.
     */
    private Integer activityRotation;
    private Integer desiredWidth;
    private Integer desiredHeight;
    private Integer type;
    private Integer cameraFace;

    ConfigBuilder() {
    }

    @Override
    public FrameProducer.Config.Builder activityRotation(int activityRotation) {
      this.activityRotation = activityRotation;
      return this;
    }

    @Override
    public FrameProducer.Config.Builder desiredWidth(int desiredWidth) {
      this.desiredWidth = desiredWidth;
      return this;
    }

    @Override
    public FrameProducer.Config.Builder desiredHeight(int desiredHeight) {
      this.desiredHeight = desiredHeight;
      return this;
    }

    @Override
    public FrameProducer.Config.Builder type(int type) {
      this.type = type;
      return this;
    }

    @Override
    public FrameProducer.Config.Builder cameraFace(int cameraFace) {
      this.cameraFace = cameraFace;
      return this;
    }

    @Override
    public FrameProducer.Config build() {
      // Every unset property name is appended, so one exception lists them all. With only type and
      // cameraFace set, the message ends in "activityRotation desiredWidth desiredHeight".
      String missing = "";
      if (this.activityRotation == null) {
        missing += " activityRotation";
      }
      if (this.desiredWidth == null) {
        missing += " desiredWidth";
      }
      if (this.desiredHeight == null) {
        missing += " desiredHeight";
      }
      if (this.type == null) {
        missing += " type";
      }
      if (this.cameraFace == null) {
        missing += " cameraFace";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing cannot hit null here, because any unset field already caused the throw above.
      return new ConfigImpl(
          this.activityRotation,
          this.desiredWidth,
          this.desiredHeight,
          this.type,
          this.cameraFace);
    }
  }

}
