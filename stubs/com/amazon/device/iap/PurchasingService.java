package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.RequestId;

import java.util.Set;

/**
 * Stand-in for the Amazon Appstore IAP PurchasingService (the SDK is not served, so the Amazon
 * store is not rebuilt). The store is unavailable: requests get an id but no answer ever arrives,
 * and purchase() starts nothing and returns null.
 */
public class PurchasingService {
    public static void registerListener(Context context, PurchasingListener listener) {
    }

    public static RequestId getProductData(Set<String> skus) {
        return new RequestId();
    }

    public static RequestId getUserData() {
        return new RequestId();
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        return new RequestId();
    }

    public static RequestId purchase(String sku) {
        return null;
    }
}
