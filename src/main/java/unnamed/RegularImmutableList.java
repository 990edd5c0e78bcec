/*
 * Immutable list backed by an array whose first length slots hold the elements; it never views a
 * larger array, so internal offsets start at zero.
 */
package unnamed;

import java.util.Objects;

public final class RegularImmutableList extends ImmutableList
{
    public static final ImmutableList EMPTY = new RegularImmutableList(new Object[0], 0);

    public final transient Object[] elements;
    /**
     * Count of valid slots; it may be less than elements.length, so size and copies use it rather
     * than the array length.
     */
    public final transient int length;

    public RegularImmutableList(Object[] elements, int length)
    {
        this.elements = elements;
        this.length = length;
    }

    @Override
    public final int copyIntoArray(Object[] dst, int offset)
    {
        Object[] source = this.elements;
        int count = this.length;
        // Copies only the first length elements and returns the next free index in dst, e.g.
        // offset 3 with 4 elements returns 7.
        System.arraycopy(source, 0, dst, offset, count);
        return offset + count;
    }

    @Override
    public final int internalLength()
    {
        return this.length;
    }

    @Override
    public final Object get(int i)
    {
        Checks.checkIndex(i, this.length, "index");
        Object element = this.elements[i];
        Objects.requireNonNull(element);
        return element;
    }

    @Override
    public final int internalArrayStart()
    {
        return 0;
    }

    @Override
    public final boolean isPartialView()
    {
        return false;
    }

    @Override
    public final Object[] internalArray()
    {
        return this.elements;
    }

    @Override
    public final int size()
    {
        return this.length;
    }
}
