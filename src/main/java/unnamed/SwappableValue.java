/*
 * Holds a Source and a lazily built Cached snapshot of it.
 */
package unnamed;

public class SwappableValue {
    public volatile Source source;
    public volatile Cached cachedValue;

    public final int getSerializedSize() {
        // The cached snapshot wins when present; otherwise the size comes from the source, and it
        // is 0 when neither is set.
        if (this.cachedValue != null) {
            return this.cachedValue.size();
        }
        if (this.source != null) {
            return this.source.getSerializedSize();
        }
        return 0;
    }

    public final Cached getCachedValue() {
        if (this.cachedValue != null) {
            return this.cachedValue;
        }
        // The second check under the lock keeps concurrent callers from each taking a snapshot; a
        // null source caches Cached.EMPTY.
        synchronized (this) {
            if (this.cachedValue != null) {
                return this.cachedValue;
            }
            if (this.source == null) {
                this.cachedValue = Cached.EMPTY;
            } else {
                this.cachedValue = this.source.snapshot();
            }
            return this.cachedValue;
        }
    }

    public final Source swapSource(Source value) {
        Source old = this.source;
        // Clearing the cache makes the next getCachedValue snapshot the new source instead of
        // returning the old one.
        this.cachedValue = null;
        this.source = value;
        return old;
    }
}
