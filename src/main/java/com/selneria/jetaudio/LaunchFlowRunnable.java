/*
 * Runs on the UI thread, posted by PurchaseFlowListener, to start the billing flow for the first
 * product in the looked-up list and turn the immediate launch result into listener calls.
 */
package com.selneria.jetaudio;

import java.util.ArrayList;
import java.util.List;

import unnamed.FlowParams;
import unnamed.Logger;
import unnamed.ProductInfo;

public class LaunchFlowRunnable implements Runnable {
    public final PurchaseFlowListener owner;
    /**
     * Raw list from PurchaseFlowListener; only element 0 is used, and it must be a ProductInfo,
     * otherwise the cast throws and the catch calls onFailure.
     */
    public final List skuDetails;

    public LaunchFlowRunnable(PurchaseFlowListener owner, List skuDetails) {
        this.owner = owner;
        this.skuDetails = skuDetails;
    }

    @Override
    public void run() {
        try {
            Logger.info("IAB", "GOOGLE: launchBillingFlow START");
            Logger.log("IAB", "Thread: " + Thread.currentThread().getName());
            List<FlowParams.ProductEntry> params = new ArrayList<>();
            params.add(FlowParams.ProductEntry.newBuilder()
                    .setProductInfo((ProductInfo) skuDetails.get(0))
                    .build()
            );
            FlowParams flowParams = FlowParams.newBuilder()
                    .setProducts(params)
                    .build();
            com.android.billingclient.api.a operationResult = owner.manager.billingClient.launchBillingFlow(owner.activity, flowParams);

            String errorMessage = "";

            // Code 7 both sets the already-owned message and tells the purchase listener the sku
            // is restored; code 1 only calls onCancel.
            switch (operationResult.c()) {
                case 1: // user cancelled
                    owner.listener.onCancel();
                    break;
                case 7: // item already owned
                    errorMessage = owner.activity.getString(R.string.iab_error_item_already_owned);
                    owner.listener.onPurchaseRestoredItem(owner.sku);
                    break;
                case 4: // item unavailable
                    errorMessage = owner.activity.getString(R.string.iab_error_item_unavailable);
                    break;
            }

            // Every result except 0 and 1 ends with onError, and the detail is empty for codes
            // other than 4 and 7; for example code 6 gives the generic purchase error with an
            // empty detail.
            if (operationResult.c() != 0
                    && operationResult.c() != 1) {
                String error = owner.activity.getString(R.string.iab_error_purchase);
                owner.failureListener.onError(error, errorMessage);
            }
        } catch (Exception e) {
            Logger.error("IAB", "GOOGLE: launchBillingFlow ERROR: " + e.toString());
            owner.failureListener.onFailure();
        }
    }
}
