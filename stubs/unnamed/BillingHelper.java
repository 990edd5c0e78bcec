package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the legacy Google Play billing helper (in-app billing v3 over the store's bound
 * service), which the older Bongiovi DSP screen (SFX/JpBongioviDSPSettingWnd) was written against.
 * No store is rebuilt here: setup always answers "billing unavailable" (3) later on the main
 * thread, the service stays null, and so no inventory is queried and no purchase flow starts.
 */
public class BillingHelper {
    /** Answers of setup, the inventory query and a purchase flow. */
    public interface Listener {
        void onSetupFinished(BillingResult result);

        void onInventoryQueried(BillingResult result, Inventory inventory);

        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public final Context context;
    public IRemoteService service;
    public int requestCode;
    public Listener purchaseListener;
    private String asyncOperation;

    public BillingHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startSetup(final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
            }
        });
    }

    /** Setup never succeeds, so every operation is refused. */
    public void checkSetupDone(String operation) {
        throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
    }

    public void flagStartAsync(String operation) {
        if (asyncOperation != null)
            throw new IllegalStateException("Can't start " + operation + " while " + asyncOperation + " is in progress.");
        asyncOperation = operation;
    }

    /** The "RESPONSE_CODE" of a store answer; a missing one means OK (0). */
    public int getResponseCode(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : 0;
    }

    public static String describeResponse(int code) {
        return code + ":" + (code == 0 ? "OK" : code == 3 ? "Billing Unavailable" : "Error");
    }

    public void logDebug(String message) {
        Log.d("IabHelper", message);
    }

    public void logError(String message) {
        Log.e("IabHelper", message);
    }
}
