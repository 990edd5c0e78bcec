package unnamed;

/**
 * Stand-in for the acknowledge-purchase listener of Google Play Billing (not rebuilt here). The
 * BillingConnection stand-in answers every acknowledgement through it.
 */
public interface AcknowledgeListener {
    void onAcknowledged(com.android.billingclient.api.a result);
}
