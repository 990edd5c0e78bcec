package com.amazon.inapp.helper;

import android.app.Activity;

import com.amazon.device.iap.PurchasingListener;

/**
 * Stand-in for Amazon's sample purchasing observer (not in the tree). The PurchasingService
 * stand-in never answers, so it has nothing to pass on to its listener.
 */
public class AppPurchasingObserver implements PurchasingListener {
    public AppPurchasingObserver(PurchaseDataStorage purchaseDataStorage) {
    }

    public void setListener(AppPurchasingObserverListener listener) {
    }

    /**
     * Stand-in for the sample's store of pending purchase requests. The store stand-in starts no
     * purchase, so nothing is ever kept.
     */
    public static class PurchaseDataStorage {
        public PurchaseDataStorage(Activity activity) {
        }

        public void newPurchaseData(String requestId) {
        }
    }
}
