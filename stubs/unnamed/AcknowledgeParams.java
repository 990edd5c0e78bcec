package unnamed;

/**
 * Stand-in for Google Play Billing's AcknowledgePurchaseParams (not rebuilt here). It carries
 * nothing.
 */
public class AcknowledgeParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgeParams build() {
            return new AcknowledgeParams();
        }
    }
}
