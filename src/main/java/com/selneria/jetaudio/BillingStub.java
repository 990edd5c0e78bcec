/*
 * Offers static billing entry points that do nothing: each boolean method returns false without
 * using its arguments or calling any listener, and handleActivityResult ignores its input.
 */
package com.selneria.jetaudio;

import android.app.Activity;
import android.content.Intent;

public class BillingStub {
    /**
     * Callers get false, the value InAppBillingManager.connect gives when setup throws.
     */
    public static boolean initBilling(Activity activity, JInAppBillingActivity.SetupListener setupCallback) {
        return false;
    }

    public static boolean startPurchase(String sku, Activity activity, JInAppBillingActivity.BillingListener callback) {
        return false;
    }

    public static boolean queryInventory(Activity activity, JInAppBillingActivity.InventoryListener callback) {
        return false;
    }

    public static void handleActivityResult(Activity context, Intent data, JInAppBillingActivity.PurchaseListener purchasedCallback) {
    }
}
