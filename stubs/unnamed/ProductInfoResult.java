package unnamed;

import java.util.List;

/**
 * Stand-in for Google Play Billing's QueryProductDetailsResult (not rebuilt here).
 */
public class ProductInfoResult {
    private final List<ProductInfo> products;

    public ProductInfoResult(List<ProductInfo> products) {
        this.products = products;
    }

    public List<ProductInfo> getProducts() {
        return products;
    }
}
