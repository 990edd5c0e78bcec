package com.amazon.inapp.helper;

import com.amazon.device.iap.model.Product;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the listener of Amazon's sample purchasing observer (not in the tree), with the
 * callbacks JInAppBillingActivity implements. The Amazon store stand-in never answers, so they
 * are never called.
 */
public interface AppPurchasingObserverListener {
    void onGetUserIdResponseFailed(String requestId);

    void onGetUserIdResponseSuccessful(String userId, String previousUserId, boolean hasUserChanged);

    void onItemDataResponseFailed(String requestId);

    void onItemDataResponseSuccessful(Map<String, Product> productData);

    void onItemDataResponseSuccessfulWithUnavailableSkus(Set<String> unavailableSkus);

    void onPurchaseResponseAlreadyEntitled(String userId, String sku);

    void onPurchaseResponseFailed(String requestId, String sku);

    void onPurchaseResponseInvalidSKU(String userId, String sku);

    void onPurchaseResponseSuccess(String userId, String sku, String purchaseToken);

    void onPurchaseUpdatesResponseFailed(String requestId);

    void onPurchaseUpdatesResponseSuccess(String userId, String sku, String purchaseToken);

    void onPurchaseUpdatesResponseSuccessRevokedSku(String userId, String sku);
}
