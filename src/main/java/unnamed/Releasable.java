/*
 * Declares a single no-argument method, release, with no result.
 */
package unnamed;

public interface Releasable {
    void release();
}
