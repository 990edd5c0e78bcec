/*
 * Failure handler for one adapter's signal fetch: it logs the adapter name, reports the throwable
 * under a tag ending with that name, and returns null as the recovered value.
 */
package unnamed;

public final class RtbSignalErrorHandler implements CatchingFunction {
    public final String adapterName;

    public RtbSignalErrorHandler(String adapterName) {
        this.adapterName = adapterName;
    }

    @Override
    public final Object apply(Object th) {
        String str = this.adapterName;
        ClientState clientState = ClientStates.CURRENT;
        int level = LogConfig.LEVEL;
        AdLog.error("Error calling adapter: " + str);
        // The flag selects sampled reporting; otherwise the exception goes through logException.
        if (((Boolean) ConfigCache.getInstance().get(Flags.RTB_SIGNAL_SAMPLED_REPORTING)).booleanValue()) {
            ErrorReporter.getReporter().reportSampled((Throwable) th, "rtbSignal.fetchRtbJsonInfo-" + str);
            return null;
        }
        ErrorReporter.getReporter().logException((Throwable) th, "rtbSignal.fetchRtbJsonInfo-" + str);
        return null;
    }
}
