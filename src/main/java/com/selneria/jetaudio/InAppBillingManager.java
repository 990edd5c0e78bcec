/*
 * Wraps a Play Billing connection for one-time in-app products: connect builds the client once and
 * starts its connection, launchPurchase looks up one product and hands the result to
 * PurchaseFlowListener, and queryInventory lists owned purchases and reports them as restored.
 * Completed purchases arrive in purchasesUpdatedListener, registered on the client at build time,
 * which acknowledges them when needed and forwards their skus to purchaseListener. launchPurchase
 * and queryInventory return false until connect has created the client, and dispose clears both
 * fields so a later connect builds a fresh client.
 */
package com.selneria.jetaudio;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import unnamed.AcknowledgeListener;
import unnamed.AcknowledgeParams;
import unnamed.BillingConnection;
import unnamed.ConnectionListener;
import unnamed.Logger;
import unnamed.PendingPurchaseOptions;
import unnamed.ProductQueryParams;
import unnamed.PurchaseQueryListener;
import unnamed.PurchaseQueryParams;
import unnamed.PurchaseUpdateListener;

public class InAppBillingManager {
    /**
     * Created by connect; null before connect and after dispose, which the other methods treat as
     * billing being unavailable.
     */
    public BillingConnection billingClient;
    /**
     * Set by launchPurchase and read by purchasesUpdatedListener, so each launch replaces the
     * receiver of all later updates; when null, updates still acknowledge purchases but notify no
     * one.
     */
    public JInAppBillingActivity.PurchaseListener purchaseListener;

    /**
     * Dispose billing.
     */
    public void dispose() {
        purchaseListener = null;
        // endConnection runs only on a built client; the field is then nulled so the next connect
        // builds a new one.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
    }

    /**
     * Init google play.
     *
     * @param activity      Activity context
     * @param setupCallback Will be called onSuccess or onError
     * @return false, if setting up failed
     */
    public boolean connect(Activity activity, JInAppBillingActivity.SetupListener setupCallback) {
        try {
            // An existing client is reused, so repeated connect calls keep the listener and
            // pending-purchase options of the first build.
            if (billingClient == null) {
                billingClient = BillingConnection.newBuilder(activity)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases(PendingPurchaseOptions.newBuilder().enableOneTimeProducts().build())
                        .build();
            }

            // When the client is already ready, no connection is started and setupCallback is not
            // called at all, yet the method still returns true.
            if (!billingClient.isReady()) {
                billingClient.startConnection(new ConnectionListener() {
                    @Override
                    public void onSetupFinished(com.android.billingclient.api.a billingResult) {
                        setupCallback.onSetupOk();
                    }

                    @Override
                    public void onDisconnected() {
                        setupCallback.onSetupFailed();
                        // The store name is put into the localized setup-error string, and the
                        // extra error callback fires only if the formatted text is non-empty.
                        String s = String.format(activity.getString(R.string.iab_error_setup2), "Google Play Store");
                        if (!TextUtils.isEmpty(s)) {
                            setupCallback.onPurchaseError(s, "");
                        }
                    }
                });
            }

            return true;
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Start purchase flow
     *
     * @param sku              Product id
     * @param activity         Activity context
     * @param failureListener  Error callback
     * @param purchaseListener Success callback
     * @return false if billing is not available
     */
    public boolean launchPurchase(String sku, Activity activity,
                                  JInAppBillingActivity.BillingListener failureListener,
                                  JInAppBillingActivity.PurchaseListener purchaseListener) {
        try {
            if (billingClient == null) {
                return false;
            }

            // Stored before the query so purchasesUpdatedListener can report the eventual purchase
            // to this caller.
            this.purchaseListener = purchaseListener;

            List<ProductQueryParams.Product> params = new ArrayList<ProductQueryParams.Product>();
            // One product of type inapp is queried; PurchaseFlowListener later launches the flow
            // with the first returned details.
            params.add(ProductQueryParams.Product.newBuilder().setProductId(sku).setProductType("inapp").build());

            ProductQueryParams p = ProductQueryParams.newBuilder().setProducts(params).build();

            Logger.info("IAB", "GOOGLE: purchase: STARTED");
            billingClient.queryProductDetails(p, new PurchaseFlowListener(this, activity, purchaseListener,
                    sku, failureListener));
            // onSuccess fires as soon as the query is handed off, before details arrive; later
            // failures reach failureListener through PurchaseFlowListener.
            failureListener.onSuccess();
        } catch (Exception e) {
            Logger.error("IAB", "GOOGLE: startPurchase ERROR: " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Start query products and purchases flow.
     *
     * @param activity          Activity context
     * @param inventoryCallback Will be fired after inventory query is finished
     * @return false if billing is not available
     */
    public boolean queryInventory(Activity activity, JInAppBillingActivity.InventoryListener inventoryCallback) {
        try {

            if (billingClient == null) {
                return false;
            }

            Logger.info("IAB", "GOOGLE: query inventory: STARTED");
            // Only inapp purchases are listed, and the listener receives the whole list in one
            // call.
            billingClient.queryPurchases(PurchaseQueryParams.newBuilder().setProductType("inapp").build(), new PurchaseQueryListener() {
                @Override
                public void onPurchasesResult(com.android.billingclient.api.a result, List<Purchase> purchases) {
                    try {
                        Logger.info("IAB", "GOOGLE: query inventory: FINISHED: " + result.c());
                        // A nonzero result ends the query with onSetupFailed and no
                        // onInventoryReady.
                        if (result.c() != 0) {
                            inventoryCallback.onSetupFailed();
                            return;
                        }

                        inventoryCallback.onSetupOk();

                        for (Purchase purchase : purchases) {
                            // 1 = purchased, 2 = pending
                            if (purchase.c() == 1) {
                                // Unacknowledged purchases get an acknowledgement request whose
                                // outcome is only logged; restoration is reported without waiting
                                // for it.
                                if (!purchase.f()) {
                                    Logger.info("IAB", String.format("GOOGLE: query inventory: acknowledge started: %s", purchase.d()));
                                    AcknowledgeParams params = AcknowledgeParams.newBuilder()
                                            .setPurchaseToken(purchase.d())
                                            .build();
                                    billingClient.acknowledgePurchase(params, new AcknowledgeListener() {
                                        @Override
                                        public void onAcknowledged(com.android.billingclient.api.a billingResult) {
                                            Logger.info("IAB", String.format("GOOGLE: acknowledge: %d", billingResult.c()));
                                        }
                                    });
                                }
                                // Each string in purchase.b() is reported as a separate restored
                                // sku, always with true.
                                for (String sku : purchase.b()) {
                                    Logger.info("IAB", String.format("GOOGLE: query inventory: OK: %s", sku));
                                    inventoryCallback.onPurchaseRestored(sku, true);
                                }
                            } else if (purchase.c() == 2) {
                                for (String sku : purchase.b()) {
                                    Logger.info("IAB", String.format("GOOGLE: purchased: PEDNING: %s", sku));
                                }
                            }
                        }
                        // Called after the whole list is processed, even when it held no
                        // purchases.
                        inventoryCallback.onInventoryReady();
                    } catch (Exception e) {
                        Logger.error("IAB", "GOOGLE: onQueryPurchasesResponse ERROR: " + e.toString());
                        // An exception can come after onSetupOk and some onPurchaseRestored calls,
                        // so the listener may see both success and failure for one query.
                        inventoryCallback.onSetupFailed();
                    }
                }
            });
            return true;
        } catch (Exception e) {
            Logger.error("IAB", "GOOGLE: startQueryInventory ERROR: " + e.toString());
            return false;
        }
    }

    /**
     * Registered on the client in connect; results reach whatever purchaseListener holds when they
     * arrive.
     */
    public PurchaseUpdateListener purchasesUpdatedListener = new PurchaseUpdateListener() {
        @Override
        public void onPurchasesUpdated(com.android.billingclient.api.a billingResult, List<Purchase> purchases) {
            try {
                Logger.info("IAB", "GOOGLE: onPurchasesUpdated: RESULT: " + billingResult.c() + ", " + billingResult.a());
                switch (billingResult.c()) {
                    case 0: // OK
                        // Same split as queryInventory: state 1 purchases are acknowledged if
                        // needed and each sku goes to onPurchased, while state 2 ones are only
                        // logged.
                        for (Purchase purchase : purchases) {
                            // 1 = purchased, 2 = pending
                            if (purchase.c() == 1) {
                                if (!purchase.f()) {
                                    Logger.info("IAB", String.format("GOOGLE: purchased: acknowledge started: %s", purchase.d()));
                                    AcknowledgeParams params = AcknowledgeParams.newBuilder()
                                            .setPurchaseToken(purchase.d())
                                            .build();
                                    billingClient.acknowledgePurchase(params, new AcknowledgeListener() {
                                        @Override
                                        public void onAcknowledged(com.android.billingclient.api.a billingResult) {
                                            Logger.info("IAB", String.format("GOOGLE: acknowledge: %d", billingResult.c()));
                                        }

                                    });
                                }

                                // update product state
                                if (purchaseListener != null) {
                                    for (String sku : purchase.b()) {
                                        purchaseListener.onPurchased(sku);
                                    }
                                }

                            } else if (purchase.c() == 2) {
                                for (String sku : purchase.b()) {
                                    Logger.info("IAB", String.format("GOOGLE: purchased: OK: %s", sku));
                                    Logger.info("IAB", String.format("GOOGLE: purchased: PEDNING: %s", sku));
                                }
                            }
                        }
                        break;
                    case 1: // user cancelled
                        if (purchaseListener != null) {
                            purchaseListener.onCancel();
                        }
                        break;
                    // Codes 4 and 7 are dropped here; LaunchFlowRunnable reports them from the
                    // launch result instead.
                    case 4: // item unavailable
                    case 7: // item already owned
                        break;
                    // Any other code reaches the listener as an error with empty title and
                    // message.
                    default:
                        //Handle any other error codes.
                        if (purchaseListener != null) {
                            purchaseListener.onPurchaseError("", "");
                        }
                }
            } catch (Exception e) {
                // Failures while handling the update are reported the same way as unrecognised
                // codes.
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseError("", "");
                }
                Logger.error("IAB", "GOOGLE: onPurchasesUpdated: ERROR: " + e.toString());
            }
        }
    };
}
