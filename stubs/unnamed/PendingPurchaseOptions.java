package unnamed;

/**
 * Stand-in for Google Play Billing's PendingPurchasesParams (not rebuilt here). It carries
 * nothing.
 */
public class PendingPurchaseOptions {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchaseOptions build() {
            return new PendingPurchaseOptions();
        }
    }
}
