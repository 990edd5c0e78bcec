/*
 * Holds a serializer, a policy and an enabled flag. Builder supplies a default for each, and build
 * creates the config from the Builder's current fields. DEFAULT is the config built from an
 * unchanged Builder.
 */
package unnamed;

/**
 * Immutable configuration holding a serializer, a policy and an enabled flag, built by {@link Builder}.
 */
public class RequestConfig {

    public static final RequestConfig DEFAULT = new RequestConfig.Builder().build();

    public final Serializer serializer;
    public final Policy policy;
    public final boolean enabled;

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     * Builder.build always passes a non-null boxed value.
     */
    public RequestConfig(Serializer serializer, Policy policy, Boolean enabled) {
        this.serializer = serializer;
        this.policy = policy;
        this.enabled = enabled;
    }

    public Serializer getSerializer() {
        return serializer;
    }

    public Policy getPolicy() {
        return policy;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class Builder {
        public Serializer serializer = DefaultSerializer.INSTANCE;
        public Policy policy = DefaultPolicy.INSTANCE;
        /**
         * With no changes, build yields DefaultSerializer.INSTANCE, DefaultPolicy.INSTANCE and
         * enabled false.
         */
        public boolean enabled = false;

        public RequestConfig build() {
            return new RequestConfig(serializer, policy, Boolean.valueOf(enabled));
        }
    }
}
