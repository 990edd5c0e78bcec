package unnamed;

/** Empty implementation of {@link Marker}. */
public final class NoOpMarker implements Marker {}
