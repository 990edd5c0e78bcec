package unnamed;

/**
 * Part of the legacy Play billing stand-in (see BillingHelper): a store answer, 0 meaning OK.
 */
public class BillingResult {
    public final int response;
    public final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != 0;
    }
}
