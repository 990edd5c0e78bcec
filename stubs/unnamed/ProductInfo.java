package unnamed;

/**
 * Stand-in for Google Play Billing's ProductDetails (not rebuilt here). The BillingConnection
 * stand-in offers no product, so none is ever made.
 */
public class ProductInfo {
}
