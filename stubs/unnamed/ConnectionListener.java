package unnamed;

/**
 * Stand-in for Google Play Billing's BillingClientStateListener (not rebuilt here).
 */
public interface ConnectionListener {
    void onSetupFinished(com.android.billingclient.api.a result);

    void onDisconnected();
}
