package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingClient (not rebuilt here): a store that sells nothing
 * and in which nothing is owned. Setup and the purchase query answer OK, the purchase query with
 * the (empty) ownedPurchases list; every product query and purchase flow answers "item
 * unavailable" (4), so no purchase can be made and onPurchasesUpdated is never called. Like the
 * real client, answers come later on the main thread.
 */
public class BillingConnection {
    /**
     * The purchases the store reports as owned: empty. Only test code fills it (and empties it
     * again); no app code touches it.
     */
    public static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final ConnectionListener listener) {
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new a(0, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetails(ProductQueryParams params, final ProductInfoListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductInfoResult(new a(4, "Item unavailable"), new ProductInfoResult(new ArrayList<ProductInfo>()));
            }
        });
    }

    public void queryPurchases(PurchaseQueryParams params, final PurchaseQueryListener listener) {
        final List<Purchase> owned = new ArrayList<Purchase>(ownedPurchases);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResult(new a(0, ""), owned);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgeParams params, final AcknowledgeListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledged(new a(0, ""));
            }
        });
    }

    public a launchBillingFlow(Activity activity, FlowParams params) {
        return new a(4, "Item unavailable");
    }

    public static class Builder {
        public Builder setListener(PurchaseUpdateListener listener) {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchaseOptions options) {
            return this;
        }

        public BillingConnection build() {
            return new BillingConnection();
        }
    }
}
