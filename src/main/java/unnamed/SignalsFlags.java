/*
 * Holds a single remote flag for signal collection on a service, created with the value true.
 */
package unnamed;

public final class SignalsFlags {
    public static final RemoteFlag COLLECTION_ON_SERVICE_ENABLED = RemoteFlag.create("gads:signals_collection_on_service:enabled", true);
}
