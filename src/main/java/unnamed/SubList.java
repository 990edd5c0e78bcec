/*
 * View of a range of an ArrayBackedList that copies nothing and shares the backing array. Indices
 * are shifted by offset before they reach the backing list, and offsets add up through nested
 * views. Taking a range of a range builds it on the backing list, not on this view.
 */
package unnamed;

public final class SubList extends ArrayBackedList
{
    public final transient int length;
    public final ArrayBackedList backingList;
    public final transient int offset;
    
    public SubList(final ArrayBackedList backingList, final int offset, final int length) {
        this.backingList = backingList;
        this.offset = offset;
        this.length = length;
    }
    
    @Override
    public final int getEndIndex() {
        // Gives the absolute end in the backing array: with a parent offset of 2, this offset 3
        // and length 4, elements occupy 5 to 8 and the end is 9.
        return this.offset + this.backingList.getOffset() + this.length;
    }
    
    @Override
    public final int getOffset() {
        return this.offset + this.backingList.getOffset();
    }
    
    @Override
    public final boolean isPartialView() {
        // Always true, since this object only ever covers a range of another list.
        return true;
    }
    
    @Override
    public final Object[] getBackingArray() {
        return this.backingList.getBackingArray();
    }
    
    @Override
    public final ArrayBackedList subList(final int fromIndex, final int toIndex) {
        // Bounds are checked against this view's length before shifting, so a range past the view
        // fails even when the backing list is longer.
        IndexChecks.checkPositionIndexes(fromIndex, toIndex, this.length);
        final ArrayBackedList backingList = this.backingList;
        final int offset = this.offset;
        // For offset 3, subList(1, 4) returns backingList.subList(4, 7), one level of view instead
        // of a chain.
        return backingList.subList(offset + fromIndex, offset + toIndex);
    }
    
    @Override
    public final int size() {
        return this.length;
    }
    
    @Override
    public final Object get(final int index) {
        // With length 4, get(4) is rejected here even though backingList may hold index 4 plus
        // offset.
        IndexChecks.checkElementIndex(index, this.length, "index");
        return this.backingList.get(index + this.offset);
    }
}
