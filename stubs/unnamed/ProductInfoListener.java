package unnamed;

/**
 * Stand-in for Google Play Billing's ProductDetailsResponseListener (not rebuilt here).
 */
public interface ProductInfoListener {
    void onProductInfoResult(com.android.billingclient.api.a result, ProductInfoResult products);
}
