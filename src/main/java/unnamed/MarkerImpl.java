/*
 * Empty implementation of the Marker interface, with no members of its own.
 */
package unnamed;

public final class MarkerImpl implements Marker {
}
