/*
 * Names digest algorithms as shared constants whose string form is the bare name, so SHA256 prints
 * as "SHA256".
 */
package unnamed;

/**
 * Supported digest algorithms.
 */
public final class DigestAlgorithm {
    public static final DigestAlgorithm SHA1 = new DigestAlgorithm("SHA1");
    public static final DigestAlgorithm SHA224 = new DigestAlgorithm("SHA224");
    public static final DigestAlgorithm SHA256 = new DigestAlgorithm("SHA256");
    public static final DigestAlgorithm SHA384 = new DigestAlgorithm("SHA384");
    public static final DigestAlgorithm SHA512 = new DigestAlgorithm("SHA512");

    // The name of the algorithm.
    public final String name;

    /**
     * Public, so further instances can be made; with no equals override, two instances with the
     * same name still compare unequal.
     */
    public DigestAlgorithm(final String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return name;
    }
}
