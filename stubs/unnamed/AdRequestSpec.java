package unnamed;

/**
 * Stand-in for the ad request of the mobile ads SDK, which is not in this build. It carries
 * nothing: OpenAd.load never loads an ad.
 */
public class AdRequestSpec {
    public static class Builder {
        public AdRequestSpec build() {
            return new AdRequestSpec();
        }
    }
}
