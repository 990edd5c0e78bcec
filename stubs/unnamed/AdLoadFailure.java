package unnamed;

/**
 * Stand-in for the ad load error of the mobile ads SDK, which is not in this build. OpenAd.load
 * reports every request with one of these.
 */
public class AdLoadFailure {
    public final int code;
    public final String message;

    public AdLoadFailure(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
