package unnamed;

import android.app.Activity;

/**
 * Stand-in for the ads SDK's user-consent manager, which is not in this build (ads are not rebuilt). No consent
 * form exists, so a reset dismisses at once without an error.
 */
public class AdConsent {

    public interface OnDismissListener {
        void onDismissed(ConsentFormError error);
    }

    public void resetConsent(Activity activity, OnDismissListener listener) {
        listener.onDismissed(null);
    }
}
