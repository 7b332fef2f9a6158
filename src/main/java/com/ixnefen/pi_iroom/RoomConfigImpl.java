/*
 * Immutable room configuration of push and receive settings, timeouts, playback and audio switches
 * and three URL parameter override strings, built only through the nested builder because the
 * constructor is private. The builder keeps primitives in boxed fields so that an unset value can
 * be told apart from false or zero. It also rejects null override strings in their setters.
 * build() then fails with a list of every property never set, so a built instance has all fields
 * set and all strings non-null, which equals and hashCode rely on when they call the strings'
 * methods directly.
 */
package com.ixnefen.pi_iroom;

final class RoomConfigImpl extends PIiRoom.Config {
  private final boolean pushVideo;
  /**
   * The three int values are stored as given, with no range or sign check in this class, so zero
   * or negative values reach callers unchanged.
   */
  private final int pushDelayThreshold;
  private final int pushFailTimeout;
  private final int receiveFailTimeout;
  private final boolean stopPlayOnPause;
  private final boolean allowFallbackAsViewer;
  private final boolean disableAudioManager;
  /**
   * Only null is refused, by the builder setters; the content of these strings is not checked
   * here.
   */
  private final String pushUrlParamsOverride;
  private final String linkUrlParamsOverride;
  private final String encUrlParamsOverride;

  private RoomConfigImpl(
      boolean pushVideo,
      int pushDelayThreshold,
      int pushFailTimeout,
      int receiveFailTimeout,
      boolean stopPlayOnPause,
      boolean allowFallbackAsViewer,
      boolean disableAudioManager,
      String pushUrlParamsOverride,
      String linkUrlParamsOverride,
      String encUrlParamsOverride) {
    this.pushVideo = pushVideo;
    this.pushDelayThreshold = pushDelayThreshold;
    this.pushFailTimeout = pushFailTimeout;
    this.receiveFailTimeout = receiveFailTimeout;
    this.stopPlayOnPause = stopPlayOnPause;
    this.allowFallbackAsViewer = allowFallbackAsViewer;
    this.disableAudioManager = disableAudioManager;
    this.pushUrlParamsOverride = pushUrlParamsOverride;
    this.linkUrlParamsOverride = linkUrlParamsOverride;
    this.encUrlParamsOverride = encUrlParamsOverride;
  }

  @Override
  public boolean pushVideo() {
    return pushVideo;
  }

  @Override
  public int pushDelayThreshold() {
    return pushDelayThreshold;
  }

  @Override
  public int pushFailTimeout() {
    return pushFailTimeout;
  }

  @Override
  public int receiveFailTimeout() {
    return receiveFailTimeout;
  }

  @Override
  public boolean stopPlayOnPause() {
    return stopPlayOnPause;
  }

  @Override
  public boolean allowFallbackAsViewer() {
    return allowFallbackAsViewer;
  }

  @Override
  public boolean disableAudioManager() {
    return disableAudioManager;
  }

  @Override
  public String pushUrlParamsOverride() {
    return pushUrlParamsOverride;
  }

  @Override
  public String linkUrlParamsOverride() {
    return linkUrlParamsOverride;
  }

  @Override
  public String encUrlParamsOverride() {
    return encUrlParamsOverride;
  }

  @Override
  public String toString() {
    return "Config{"
        + "pushVideo="
        + pushVideo
        + ", "
        + "pushDelayThreshold="
        + pushDelayThreshold
        + ", "
        + "pushFailTimeout="
        + pushFailTimeout
        + ", "
        + "receiveFailTimeout="
        + receiveFailTimeout
        + ", "
        + "stopPlayOnPause="
        + stopPlayOnPause
        + ", "
        + "allowFallbackAsViewer="
        + allowFallbackAsViewer
        + ", "
        + "disableAudioManager="
        + disableAudioManager
        + ", "
        + "pushUrlParamsOverride="
        + pushUrlParamsOverride
        + ", "
        + "linkUrlParamsOverride="
        + linkUrlParamsOverride
        + ", "
        + "encUrlParamsOverride="
        + encUrlParamsOverride
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any Config through its accessors, so another implementation with the same
    // values is equal; ints and booleans are compared with == and strings by content.
    if (o instanceof PIiRoom.Config) {
      PIiRoom.Config that = (PIiRoom.Config) o;
      return (this.pushVideo == that.pushVideo())
          && (this.pushDelayThreshold == that.pushDelayThreshold())
          && (this.pushFailTimeout == that.pushFailTimeout())
          && (this.receiveFailTimeout == that.receiveFailTimeout())
          && (this.stopPlayOnPause == that.stopPlayOnPause())
          && (this.allowFallbackAsViewer == that.allowFallbackAsViewer())
          && (this.disableAudioManager == that.disableAudioManager())
          && (this.pushUrlParamsOverride.equals(that.pushUrlParamsOverride()))
          && (this.linkUrlParamsOverride.equals(that.linkUrlParamsOverride()))
          && (this.encUrlParamsOverride.equals(that.encUrlParamsOverride()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same fold as the layout config: multiply by 1000003, then XOR in each field in declaration
    // order. Booleans contribute 1231 for true and 1237 for false, the values Boolean.hashCode
    // uses, and ints are XORed in directly; with pushVideo true, the first step gives 1000003 ^
    // 1231.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= pushVideo ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= pushDelayThreshold;
    h$ *= 1000003;
    h$ ^= pushFailTimeout;
    h$ *= 1000003;
    h$ ^= receiveFailTimeout;
    h$ *= 1000003;
    h$ ^= stopPlayOnPause ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= allowFallbackAsViewer ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= disableAudioManager ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= pushUrlParamsOverride.hashCode();
    h$ *= 1000003;
    h$ ^= linkUrlParamsOverride.hashCode();
    h$ *= 1000003;
    h$ ^= encUrlParamsOverride.hashCode();
    return h$;
  }

  static final class RoomConfigBuilder extends PIiRoom.Config.Builder {
    /**
     * Boxed types let build() tell a setter that was never called (null) from an explicit false or
     * 0. The setters take primitives, so once set these fields can never go back to null.
     */
    private Boolean pushVideo;
    private Integer pushDelayThreshold;
    private Integer pushFailTimeout;
    private Integer receiveFailTimeout;
    private Boolean stopPlayOnPause;
    private Boolean allowFallbackAsViewer;
    private Boolean disableAudioManager;
    private String pushUrlParamsOverride;
    private String linkUrlParamsOverride;
    private String encUrlParamsOverride;
    @Override
    public PIiRoom.Config.Builder pushVideo(boolean pushVideo) {
      this.pushVideo = pushVideo;
      return this;
    }
    @Override
    public PIiRoom.Config.Builder pushDelayThreshold(int pushDelayThreshold) {
      // Any int is accepted here, including zero and negatives; only build() checks that the value
      // was set at all.
      this.pushDelayThreshold = pushDelayThreshold;
      return this;
    }
    @Override
    public PIiRoom.Config.Builder pushFailTimeout(int pushFailTimeout) {
      this.pushFailTimeout = pushFailTimeout;
      return this;
    }
    @Override
    public PIiRoom.Config.Builder receiveFailTimeout(int receiveFailTimeout) {
      this.receiveFailTimeout = receiveFailTimeout;
      return this;
    }
    @Override
    public PIiRoom.Config.Builder stopPlayOnPause(boolean stopPlayOnPause) {
      this.stopPlayOnPause = stopPlayOnPause;
      return this;
    }
    @Override
    public PIiRoom.Config.Builder allowFallbackAsViewer(boolean allowFallbackAsViewer) {
      this.allowFallbackAsViewer = allowFallbackAsViewer;
      return this;
    }
    @Override
    public PIiRoom.Config.Builder disableAudioManager(boolean disableAudioManager) {
      this.disableAudioManager = disableAudioManager;
      return this;
    }
    @Override
    public PIiRoom.Config.Builder pushUrlParamsOverride(String pushUrlParamsOverride) {
      // Null is rejected immediately so the exception points at the caller. Each override must
      // still be set explicitly, because build() otherwise lists it as missing.
      if (pushUrlParamsOverride == null) {
        throw new NullPointerException("Null pushUrlParamsOverride");
      }
      this.pushUrlParamsOverride = pushUrlParamsOverride;
      return this;
    }
    @Override
    public PIiRoom.Config.Builder linkUrlParamsOverride(String linkUrlParamsOverride) {
      if (linkUrlParamsOverride == null) {
        throw new NullPointerException("Null linkUrlParamsOverride");
      }
      this.linkUrlParamsOverride = linkUrlParamsOverride;
      return this;
    }
    @Override
    public PIiRoom.Config.Builder encUrlParamsOverride(String encUrlParamsOverride) {
      if (encUrlParamsOverride == null) {
        throw new NullPointerException("Null encUrlParamsOverride");
      }
      this.encUrlParamsOverride = encUrlParamsOverride;
      return this;
    }
    @Override
    public PIiRoom.Config build() {
      // Each unset property name is appended with a leading space; if only pushFailTimeout and
      // encUrlParamsOverride were never set, the message is "Missing required properties:
      // pushFailTimeout encUrlParamsOverride".
      String missing = "";
      if (this.pushVideo == null) {
        missing += " pushVideo";
      }
      if (this.pushDelayThreshold == null) {
        missing += " pushDelayThreshold";
      }
      if (this.pushFailTimeout == null) {
        missing += " pushFailTimeout";
      }
      if (this.receiveFailTimeout == null) {
        missing += " receiveFailTimeout";
      }
      if (this.stopPlayOnPause == null) {
        missing += " stopPlayOnPause";
      }
      if (this.allowFallbackAsViewer == null) {
        missing += " allowFallbackAsViewer";
      }
      if (this.disableAudioManager == null) {
        missing += " disableAudioManager";
      }
      if (this.pushUrlParamsOverride == null) {
        missing += " pushUrlParamsOverride";
      }
      if (this.linkUrlParamsOverride == null) {
        missing += " linkUrlParamsOverride";
      }
      if (this.encUrlParamsOverride == null) {
        missing += " encUrlParamsOverride";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The boxed values unbox here, which cannot throw, because the checks above ensured none is
      // null.
      return new RoomConfigImpl(
          this.pushVideo,
          this.pushDelayThreshold,
          this.pushFailTimeout,
          this.receiveFailTimeout,
          this.stopPlayOnPause,
          this.allowFallbackAsViewer,
          this.disableAudioManager,
          this.pushUrlParamsOverride,
          this.linkUrlParamsOverride,
          this.encUrlParamsOverride);
    }
  }

}
