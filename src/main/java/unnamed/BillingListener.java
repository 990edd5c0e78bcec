package unnamed;

public interface BillingListener {
    void onBillingResult(com.android.billingclient.api.a result);
}
