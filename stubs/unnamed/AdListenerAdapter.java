package unnamed;

/**
 * Stand-in for the full-screen content callback of the mobile ads SDK, which is not in this
 * build. Since no ad is ever shown, nothing calls it.
 */
public class AdListenerAdapter {
    public void onAdDismissed() {
    }

    public void onAdShowFailed(c2 adError) {
    }

    public void onAdShown() {
    }
}
