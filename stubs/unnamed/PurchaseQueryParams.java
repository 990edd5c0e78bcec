package unnamed;

/**
 * Stand-in for Google Play Billing's QueryPurchasesParams (not rebuilt here). It carries nothing:
 * the BillingConnection stand-in answers every purchase query with its ownedPurchases list.
 */
public class PurchaseQueryParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public PurchaseQueryParams build() {
            return new PurchaseQueryParams();
        }
    }
}
