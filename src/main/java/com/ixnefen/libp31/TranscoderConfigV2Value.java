/*
 * Immutable TranscoderConfigV2 made of a mode, one SourceFormat and a list of SinkFormats, plus
 * the builder that produces it. The builder's object setters reject null immediately, and build()
 * reports every property still unset in one message before calling the private constructor.
 * Equality and hashing delegate to the nested SourceFormat and to the list's own equals and
 * hashCode. Two configs therefore match only when their sinks are equal and in the same order.
 */
package com.ixnefen.libp31;

import java.util.List;

final class TranscoderConfigV2Value extends TranscoderConfigV2 {
  private final int mode;
  private final TranscoderConfigV2.SourceFormat sourceFormat;
  private final List<TranscoderConfigV2.SinkFormat> sinkFormats;

  /**
   * The sink list is stored by reference exactly as handed to the builder; nothing in this class
   * copies it.
   */
  private TranscoderConfigV2Value(int mode, TranscoderConfigV2.SourceFormat sourceFormat, List<TranscoderConfigV2.SinkFormat> sinkFormats) {
    this.mode = mode;
    this.sourceFormat = sourceFormat;
    this.sinkFormats = sinkFormats;
  }

  @Override
  public int mode() {
    return mode;
  }

  @Override
  public TranscoderConfigV2.SourceFormat sourceFormat() {
    return sourceFormat;
  }

  @Override
  public List<TranscoderConfigV2.SinkFormat> sinkFormats() {
    return sinkFormats;
  }

  @Override
  public String toString() {
    return "TranscoderConfigV2{" + "mode=" + mode + ", " + "sourceFormat=" + sourceFormat + ", " + "sinkFormats=" + sinkFormats + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any TranscoderConfigV2 implementation and compares through its accessors. The direct
    // equals calls rely on sourceFormat and sinkFormats being non-null, which the builder
    // guarantees.
    if (o instanceof TranscoderConfigV2) {
      TranscoderConfigV2 that = (TranscoderConfigV2) o;
      return (this.mode == that.mode())
          && (this.sourceFormat.equals(that.sourceFormat()))
          && (this.sinkFormats.equals(that.sinkFormats()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR scheme as the source format, over the same three
    // fields that equals compares.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= mode;
    h$ *= 1000003;
    h$ ^= this.sourceFormat.hashCode();
    h$ *= 1000003;
    h$ ^= this.sinkFormats.hashCode();
    return h$;
  }

  static final class TranscoderConfigV2ValueBuilder extends TranscoderConfigV2.Builder {
    private Integer mode;
    private TranscoderConfigV2.SourceFormat sourceFormat;
    private List<TranscoderConfigV2.SinkFormat> sinkFormats;

    @Override
    public TranscoderConfigV2.Builder mode(int mode) {
      this.mode = mode;
      return this;
    }

    @Override
    public TranscoderConfigV2.Builder sourceFormat(TranscoderConfigV2.SourceFormat sourceFormat) {
      // Null is refused at the setter rather than at build(), so the stack trace points at the
      // offending call.
      if (sourceFormat == null) {
        throw new NullPointerException("Null sourceFormat");
      }
      this.sourceFormat = sourceFormat;
      return this;
    }

    @Override
    public TranscoderConfigV2.Builder sinkFormats(List<TranscoderConfigV2.SinkFormat> sinkFormats) {
      if (sinkFormats == null) {
        throw new NullPointerException("Null sinkFormats");
      }
      this.sinkFormats = sinkFormats;
      return this;
    }

    @Override
    public TranscoderConfigV2 build() {
      // Gathers all unset names into a single message. For example, if only sourceFormat was
      // given, it reads "Missing required properties: mode sinkFormats".
      String missing = "";
      if (mode == null) {
        missing += " mode";
      }
      if (sourceFormat == null) {
        missing += " sourceFormat";
      }
      if (sinkFormats == null) {
        missing += " sinkFormats";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new TranscoderConfigV2Value(
          mode,
          sourceFormat,
          sinkFormats);
    }
  }

}
