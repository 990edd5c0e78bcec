/*
 * Immutable holder for one ArtifactFormat, readable by field or getter.
 */
package unnamed;

public final class ArtifactHolder {
    public final ArtifactFormat format;

    public ArtifactHolder(ArtifactFormat format) {
        this.format = format;
    }

    public final ArtifactFormat getFormat() {
        return format;
    }
}
