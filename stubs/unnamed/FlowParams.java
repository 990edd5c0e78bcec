package unnamed;

import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingFlowParams and its ProductDetailsParams (not rebuilt
 * here). They carry nothing: the BillingConnection stand-in starts no purchase flow.
 */
public class FlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProducts(List<ProductEntry> products) {
            return this;
        }

        public FlowParams build() {
            return new FlowParams();
        }
    }

    public static class ProductEntry {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            public Builder setProductInfo(ProductInfo productInfo) {
                return this;
            }

            public ProductEntry build() {
                return new ProductEntry();
            }
        }
    }
}
