/*
 * Declares six flag definitions, each a string key with a default: five long-valued ones
 * (min_content_len defaults to 11) and one boolean defaulting to true.
 */
package unnamed;

public final class ConfigFlags {
    public static final FlagDefinition CONTENT_AGE_WEIGHT = FlagDefinition.ofLong("gads:content_age_weight", 1L);
    public static final FlagDefinition ENABLE_CONTENT_FETCHING = FlagDefinition.ofBoolean("gads:enable_content_fetching", true);
    public static final FlagDefinition FINGERPRINT_NUMBER = FlagDefinition.ofLong("gads:fingerprint_number", 10L);
    public static final FlagDefinition CONTENT_LENGTH_WEIGHT = FlagDefinition.ofLong("gads:content_length_weight", 1L);
    public static final FlagDefinition MIN_CONTENT_LEN = FlagDefinition.ofLong("gads:min_content_len", 11L);
    public static final FlagDefinition SLEEP_SEC = FlagDefinition.ofLong("gads:sleep_sec", 10L);
}
