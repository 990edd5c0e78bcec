/*
 * Declares one boolean flag defaulting to false; class load also creates a long flag defaulting to
 * -1.
 */
package unnamed;

public final class ScarFlags {
    public static final FlagDefinition LIMIT_SCAR_SERVICE_THREAD = FlagDefinition.ofBoolean("gads:limit_scar_service_thread_ph:enabled", false);

    static {
        FlagDefinition.ofLong("gads:minimum_service:version", -1L);
    }
}
