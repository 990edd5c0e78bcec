package unnamed;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Stand-in for Google Play Billing's PurchasesResponseListener (not rebuilt here).
 */
public interface PurchaseQueryListener {
    void onPurchasesResult(com.android.billingclient.api.a result, List<Purchase> purchases);
}
