/*
 * Receives the product lookup started by InAppBillingManager.launchPurchase; when details come
 * back with a zero result it posts LaunchFlowRunnable to the UI thread to open the purchase flow,
 * and otherwise it reports failure through failureListener.
 */
package com.selneria.jetaudio;

import android.app.Activity;

import java.util.List;

import unnamed.Logger;
import unnamed.ProductInfo;
import unnamed.ProductInfoListener;
import unnamed.ProductInfoResult;

public class PurchaseFlowListener implements ProductInfoListener {
    public final InAppBillingManager manager;
    public final Activity activity;
    public final JInAppBillingActivity.PurchaseListener listener;
    public final JInAppBillingActivity.BillingListener failureListener;
    public final String sku;

    public PurchaseFlowListener(InAppBillingManager manager, Activity activity,
                                JInAppBillingActivity.PurchaseListener listener,
                                String sku, JInAppBillingActivity.BillingListener failureListener) {
        this.manager = manager;
        this.activity = activity;
        this.listener = listener;
        this.failureListener = failureListener;
        this.sku = sku;
    }

    @Override
    public void onProductInfoResult(com.android.billingclient.api.a operationResult, ProductInfoResult skuDetailsList) {
        try {
            Logger.info("IAB", "GOOGLE: purchase: RESULT: " + operationResult.c() + ", " + operationResult.a());
            int code = operationResult.c();
            String errorMessage = "";
            List<ProductInfo> skuDetails = skuDetailsList.getProducts();
            // A missing or empty list overrides the result with code 4, so an unknown sku ends as
            // an item-unavailable error even when the lookup itself returned 0.
            if (skuDetails == null || skuDetails.size() == 0) {
                // item unavailable
                code = 4;
                errorMessage = activity.getString(R.string.iab_error_item_unavailable);
            }
            if (code == 0) {
                activity.runOnUiThread(new LaunchFlowRunnable(this, skuDetails));
            } else {
                failureListener.onFailure();
            }

            if (code != 0
                    && code != 1) {
                String error = activity.getString(R.string.iab_error_purchase);
                failureListener.onError(error, errorMessage);
            }
        } catch (Exception e) {
            // Exceptions, such as a null skuDetailsList, give onFailure without onError.
            Logger.error("IAB", "GOOGLE: onSkuDetailsResponse ERROR: " + e.toString());
            failureListener.onFailure();
        }
    }
}
