package unnamed;

/**
 * Stand-in for the ad error of the mobile ads SDK (under the name its callers use), which is not
 * in this build. No ad is ever shown, so none is ever created; c() is the error code.
 */
public class c2 {
    public int c() {
        return 0;
    }
}
