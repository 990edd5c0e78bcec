package com.amazon.inapp;

import com.amazon.device.iap.model.Product;

import java.util.Map;

/**
 * Stand-in for the Amazon in-app glue's result listener (Amazon's sample helper code, not in the
 * tree), with the callbacks the purchase screens implement. The Amazon store stand-in never
 * answers, so nothing calls them from the store side.
 */
public interface AmazonListener {
    void onAmazonPurchaseFinished(String sku, boolean success, int responseCode, boolean restored);

    void onAmazonQueryInventoryFinished(Map<String, Product> products, int responseCode);

    void onAmazonUserChanged(String userId);
}
