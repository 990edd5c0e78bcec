package com.amazon.device.iap;

/**
 * Stand-in for the Amazon Appstore IAP PurchasingListener (the SDK is not served). The
 * PurchasingService stand-in never answers, so it has no callback.
 */
public interface PurchasingListener {
}
