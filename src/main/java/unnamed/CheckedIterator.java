/*
 * Iterates a TrackedCollection's delegate and detects when the owner has swapped that delegate for
 * another collection. Before each hasNext and next it refreshes the owner and compares delegates
 * by identity, throwing ConcurrentModificationException on a mismatch. remove lowers the
 * container's total size and then notifies the owner.
 */
package unnamed;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class CheckedIterator implements Iterator {
    public final TrackedCollection owner;
    public final Collection collection;
    public final Iterator iterator;

    public CheckedIterator(TrackedCollection trackedCollection) {
        this.owner = Objects.requireNonNull(trackedCollection);
        Collection collection = trackedCollection.delegate;
        this.collection = collection;
        this.iterator = collection instanceof List ? ((List) collection).listIterator() : collection.iterator();
    }

    /**
     * refresh may replace owner.delegate. Only identity with the collection captured at
     * construction matters here, not equals.
     */
    public final void checkForComodification() {
        this.owner.refresh();
        if (this.owner.delegate != this.collection) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean hasNext() {
        checkForComodification();
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        checkForComodification();
        return this.iterator.next();
    }

    @Override
    public final void remove() {
        // The delegate's own iterator enforces next-before-remove. The total size drops by exactly
        // one for each successful removal.
        this.iterator.remove();
        TrackedCollection trackedCollection = this.owner;
        CollectionContainer container = trackedCollection.container;
        container.setTotalSize(container.getTotalSize() - 1);
        trackedCollection.afterRemove();
    }

    /**
     * Uses the given iterator as is, while the check still compares against the delegate captured
     * here.
     */
    public CheckedIterator(TrackedCollection trackedCollection, Iterator it) {
        this.owner = Objects.requireNonNull(trackedCollection);
        this.collection = trackedCollection.delegate;
        this.iterator = it;
    }
}
