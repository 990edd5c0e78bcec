/*
 * Holds a message and caches its serialized bytes, which are built on first use. Replacing the
 * source drops the cache. getValue fills the cache once, using a double-checked lock on the
 * volatile fields.
 */
package unnamed;

public class LazyValueHolder {
    public volatile SerializableMessage source;
    public volatile ByteSequence cachedValue;

    public final SerializableMessage replaceSource(SerializableMessage newSource) {
        SerializableMessage previous = this.source;
        this.cachedValue = null;
        this.source = newSource;
        return previous;
    }

    /**
     * Uses the cached bytes' size when a cache exists. Otherwise it asks the source for its size,
     * and returns 0 when there is neither cache nor source.
     */
    public final int getSerializedSize() {
        if (this.cachedValue != null) {
            return this.cachedValue.size();
        }
        SerializableMessage current = this.source;
        if (current != null) {
            return current.getSerializedSize();
        }
        return 0;
    }

    public final ByteSequence getValue() {
        if (this.cachedValue != null) {
            return this.cachedValue;
        }
        synchronized (this) {
            // The second check inside the lock stops two threads that both missed the cache from
            // serializing twice.
            if (this.cachedValue != null) {
                return this.cachedValue;
            }
            ByteSequence value;
            if (this.source == null) {
                // A null source caches the empty sequence, so later calls return it without taking
                // the lock.
                value = ByteSequence.EMPTY;
            } else {
                value = this.source.toBytes();
            }
            this.cachedValue = value;
            return this.cachedValue;
        }
    }
}
