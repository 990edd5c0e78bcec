package unnamed;

import java.util.List;

/**
 * Stand-in for Google Play Billing's QueryProductDetailsParams and its Product (not rebuilt
 * here). They carry nothing: the BillingConnection stand-in offers no product.
 */
public class ProductQueryParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProducts(List<Product> products) {
            return this;
        }

        public ProductQueryParams build() {
            return new ProductQueryParams();
        }
    }

    public static class Product {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            public Builder setProductId(String productId) {
                return this;
            }

            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return new Product();
            }
        }
    }
}
