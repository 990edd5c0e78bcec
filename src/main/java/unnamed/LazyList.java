/*
 * Presents an iterator as a list by pulling elements into a cache list only when get asks for an
 * index not yet cached; size drains the whole iterator.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class LazyList extends AbstractList {
  public static final DebugLogger LOGGER = DebugLogger.forClass(LazyList.class);

  public final List cache;
  public final Iterator source;

  public LazyList(final List cache, final Iterator source) {
    this.cache = cache;
    this.source = source;
  }

  @Override
  public final Object get(final int index) {
    if (this.cache.size() > index) {
      return this.cache.get(index);
    }
    if (!this.source.hasNext()) {
      throw new NoSuchElementException();
    }
    // Pulls one element, then retries, so get(5) on an empty cache adds six elements, one per
    // recursive call, filling indices 0 to 5.
    this.cache.add(this.source.next());
    return this.get(index);
  }

  @Override
  public final Iterator iterator() {
    return new LazyListIterator(this);
  }

  @Override
  public final int size() {
    LOGGER.log("potentially expensive size() call");
    LOGGER.log("blowup running");
    while (source.hasNext()) {
      cache.add(source.next());
    }
    return cache.size();
  }
}
