/*
 * Immutable list backed by an object array, exposing positions 0 up to length. The base class can
 * read the backing array directly through the internal array accessors.
 */
package unnamed;

import java.util.Objects;

public final class ImmutableObjectList extends BaseImmutableList {
    /**
     * Shared empty instance, with a zero-length array and length 0.
     */
    public static final BaseImmutableList EMPTY = new ImmutableObjectList(new Object[0], 0);
    public final transient Object[] elements;
    public final transient int length;

    public ImmutableObjectList(Object[] elements, int length) {
        this.elements = elements;
        this.length = length;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final Object get(int i) {
        // Rejects indexes outside 0 to length - 1 before the array is read.
        IndexChecks.checkElementIndex(i, this.length, "index");
        Object element = this.elements[i];
        // A null slot throws instead of being returned, so callers never get null from get.
        Objects.requireNonNull(element);
        return element;
    }

    @Override
    public final int internalArrayEnd() {
        return this.length;
    }

    @Override
    public final int copyIntoArray(Object[] dst, int offset) {
        Object[] source = this.elements;
        int count = this.length;
        // Copies length elements into dst starting at offset and returns the next free slot. For
        // example, offset 2 with length 3 fills slots 2 to 4 and returns 5.
        System.arraycopy(source, 0, dst, offset, count);
        return offset + count;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
