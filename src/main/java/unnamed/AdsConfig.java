/*
 * Holds an ads configuration message built on BaseProtoMessage: twenty settings with defaults, a
 * getter for each, setters for some, and bitField0 recording which fields a setter has touched.
 * The static block creates and registers one shared default instance. newBuilder,
 * getDefaultInstance and dynamicMethod all start from that instance. dynamicMethod, chosen by
 * MessageMethod ordinal, hands out message info, new instances, builders, the default instance, or
 * a lazily created parser.
 */
package unnamed;

public final class AdsConfig extends BaseProtoMessage implements ProtoMessageView {
  private static final AdsConfig DEFAULT_INSTANCE;
  private static volatile MessageParser PARSER;
  /**
   * One presence bit per field, in declaration order from bit 0 for mode_. host_ is the third
   * field, so setHost sets 4; readTimeoutMs_ is the sixteenth, so its setter sets 0x8000.
   */
  private int bitField0;
  private int mode_;
  private boolean enabled_ = true;
  private String host_ = "unknown_host";
  private boolean allowFallback_ = true;
  private ConfigOptions config_;
  private boolean ready_;
  private long timeoutMs_ = 100;
  private long retryDelayMs_ = 2000;
  private ConfigPolicy policy_;
  private long minBackoffMs_ = 10;
  private long maxBackoffMs_ = 100;
  private long cacheTtlMs_ = 20000;
  private String userAgent_ = "";
  private String appVersion_ = "";
  private long connectTimeoutMs_ = 500;
  private long readTimeoutMs_ = 3000;
  private boolean retryOnError_ = true;
  private boolean useCache_ = true;
  private boolean allowRedirects_ = true;
  private boolean verbose_;

  static {
    AdsConfig defaultInstance = new AdsConfig();
    DEFAULT_INSTANCE = defaultInstance;
    BaseProtoMessage.registerDefaultInstance(AdsConfig.class, defaultInstance);
  }

  public AdsConfig() {}

  public static AdsConfigBuilder newBuilder() {
    return (AdsConfigBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  public static AdsConfig getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Passes the raw mode_ to ConfigMode.fromValue and turns a 0 result into 1.
   */
  public final int getMode() {
    int result = ConfigMode.fromValue(mode_);
    return result == 0 ? 1 : result;
  }

  /**
   * Stores value minus one: setMode(3) leaves mode_ at 2, which getMode then hands to
   * ConfigMode.fromValue.
   */
  public final void setMode(int value) {
    mode_ = value - 1;
    bitField0 |= 1;
  }

  public final boolean isEnabled() {
    return enabled_;
  }

  public final void setEnabled(boolean value) {
    bitField0 |= 2;
    enabled_ = value;
  }

  public final String getHost() {
    return host_;
  }

  public final void setHost(String value) {
    // getClass() dereferences value, so a null host throws NullPointerException before the bit or
    // field changes; setConfig and setPolicy guard the same way.
    value.getClass();
    bitField0 |= 4;
    host_ = value;
  }

  public final boolean isAllowFallback() {
    return allowFallback_;
  }

  public final ConfigOptions getConfig() {
    // Never returns null: an unset config_ reads as ConfigOptions' default instance, and getPolicy
    // follows the same rule.
    ConfigOptions value = config_;
    return value == null ? ConfigOptions.getDefaultInstance() : value;
  }

  public final void setConfig(ConfigOptions value) {
    value.getClass();
    config_ = value;
    bitField0 |= 0x10;
  }

  public final boolean isReady() {
    return ready_;
  }

  public final long getTimeoutMs() {
    return timeoutMs_;
  }

  public final void setTimeoutMs(long value) {
    bitField0 |= 0x40;
    timeoutMs_ = value;
  }

  public final long getRetryDelayMs() {
    return retryDelayMs_;
  }

  public final void setRetryDelayMs(long value) {
    bitField0 |= 0x80;
    retryDelayMs_ = value;
  }

  public final ConfigPolicy getPolicy() {
    ConfigPolicy value = policy_;
    return value == null ? ConfigPolicy.getDefaultInstance() : value;
  }

  public final void setPolicy(ConfigPolicy value) {
    value.getClass();
    policy_ = value;
    bitField0 |= 0x100;
  }

  public final long getMinBackoffMs() {
    return minBackoffMs_;
  }

  public final long getMaxBackoffMs() {
    return maxBackoffMs_;
  }

  public final long getCacheTtlMs() {
    return cacheTtlMs_;
  }

  public final String getUserAgent() {
    return userAgent_;
  }

  public final String getAppVersion() {
    return appVersion_;
  }

  public final long getConnectTimeoutMs() {
    return connectTimeoutMs_;
  }

  public final long getReadTimeoutMs() {
    return readTimeoutMs_;
  }

  public final void setReadTimeoutMs(long value) {
    bitField0 |= 0x8000;
    readTimeoutMs_ = value;
  }

  public final boolean isRetryOnError() {
    return retryOnError_;
  }

  public final void setRetryOnError(boolean value) {
    bitField0 |= 0x10000;
    retryOnError_ = value;
  }

  public final boolean isUseCache() {
    return useCache_;
  }

  public final boolean isAllowRedirects() {
    return allowRedirects_;
  }

  public final boolean isVerbose() {
    return verbose_;
  }

  @Override
  public final Object dynamicMethod(MessageMethod method, Object obj, Object obj2) {
    // Ordinals with no case, including 1, reach the default branch, where throw null raises
    // NullPointerException.
    switch (method.ordinal()) {
      case 0:
        return (byte) 1;
      case 2:
        // Descriptor table for newMessageInfo; the third slot holds ModeVerifier.INSTANCE, its
        // only non-string entry.
        Object[] objects = {"", "", ModeVerifier.INSTANCE, "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""};
        return BaseProtoMessage.newMessageInfo(
            DEFAULT_INSTANCE,
            "",
            objects);
      case 3:
        return new AdsConfig();
      case 4:
        return new AdsConfigBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        // Double-checked locking: the volatile read lets most calls skip the lock. The second read
        // inside synchronized ensures only one DefaultMessageParser is created even when threads
        // race.
        MessageParser parser = PARSER;
        if (parser == null) {
          synchronized (AdsConfig.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new DefaultMessageParser(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      default:
        throw null;
    }
  }
}
