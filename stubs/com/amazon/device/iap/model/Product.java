package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon Appstore IAP Product (the SDK is not served). The store stand-in
 * returns no product data, so none is ever made.
 */
public class Product {
}
