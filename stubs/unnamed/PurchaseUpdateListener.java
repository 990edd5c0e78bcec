package unnamed;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Stand-in for Google Play Billing's PurchasesUpdatedListener (not rebuilt here). The
 * BillingConnection stand-in never calls it: no purchase can be made.
 */
public interface PurchaseUpdateListener {
    void onPurchasesUpdated(com.android.billingclient.api.a result, List<Purchase> purchases);
}
