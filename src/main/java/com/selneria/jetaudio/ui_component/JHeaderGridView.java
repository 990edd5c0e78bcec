/*
 * Grid view that puts full-row header views above its adapter's items. Headers live in one list
 * that the grid shares by reference with a wrapping HeaderViewListAdapter. That adapter shows each
 * header as one cell followed by numColumns minus one invisible placeholders, so items start after
 * headers times columns positions. Click, long-click, context-menu and selection calls go through
 * the grid, which subtracts that offset so callers only see item positions. onMeasure feeds the
 * measured column count back into the adapter, and the header rows line up only while that count
 * matches the grid's.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.selneria.jetaudio.R;

import java.util.ArrayList;

import android.view.ContextThemeWrapper;

public class JHeaderGridView extends GridView {
    /**
     * Shared with every HeaderViewListAdapter the grid creates, so headers added here show up in
     * the adapter without copying, and the adapter's removeHeader edits this same list.
     */
    public ArrayList<HeaderViewInfo> headerViewInfos = new ArrayList<>();

    /**
     * The caller's listeners; the overridden setters store them here and install the header-aware
     * wrappers below on the superclass instead.
     */
    public OnCreateContextMenuListener contextMenuListener;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    public OnItemClickListener headerItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Example: 2 headers in 3 columns fill positions 0 to 5, so a click at 7 reaches the
            // caller as item 1; header and placeholder cells give a negative result and are
            // dropped.
            final int position_f = position - (getHeaderViewCount() * getNumColumns());
            if (position_f >= 0 && JHeaderGridView.this.itemClickListener != null)
                JHeaderGridView.this.itemClickListener.onItemClick(parent, view, position_f, id);
        }
    };

    public OnItemLongClickListener headerItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Same shift as for clicks; header cells return false, so the long press is reported
            // as not handled.
            final int position_f = position - (getHeaderViewCount() * getNumColumns());
            if (position_f >= 0 && JHeaderGridView.this.itemLongClickListener != null) {
                return JHeaderGridView.this.itemLongClickListener.onItemLongClick(parent, view, position_f, id);
            }
            return false;
        }
    };

    public OnCreateContextMenuListener headerContextMenuListener = new OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
            if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
                final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // Rewrites the position in the menu info object in place, so the caller's listener
                // sees item positions; header cells return early and get no menu entries.
                final int position = adapterMenuInfo.position - (getHeaderViewCount() * getNumColumns());
                if (position < 0)
                    return;
                adapterMenuInfo.position = position;
            }
            if (JHeaderGridView.this.contextMenuListener != null)
                JHeaderGridView.this.contextMenuListener.onCreateContextMenu(menu, view, menuInfo);
        }
    };

    public JHeaderGridView(final Context context, final AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.fastScrollNoTrackDrawableTheme), attrs);
        // Clipping is set through the superclass because this class's own setClipChildren override
        // ignores every call.
        enableClipChildren();
    }

    public JHeaderGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(new ContextThemeWrapper(context, R.style.fastScrollNoTrackDrawableTheme), attrs, defStyle);
        enableClipChildren();
    }

    public void addHeaderView(final View v) {
        // Headers added this way carry null data and are selectable.
        addHeaderViewInternal(v, null, true);
    }

    public final void enableClipChildren() {
        super.setClipChildren(true);
    }

    @SuppressWarnings("unused")
    public int getHeaderViewCount() {
        return headerViewInfos.size();
    }

    /**
     * Compares by identity and removes only the first match, also detaching v from its container;
     * nothing happens if v is not in the list.
     */
    public final void removeFixedView(final View v, final ArrayList<HeaderViewInfo> where) {
        final int len = where.size();
        for (int i = 0; i < len; i++) {
            final HeaderViewInfo info = where.get(i);
            if (info.view == v) {
                info.viewGroup.removeView(v);
                where.remove(i);
                return;
            }
        }
    }

    @SuppressWarnings("unused")
    public boolean removeHeaderView(final View v) {
        boolean result = false;
        if (headerViewInfos.size() > 0) {
            final ListAdapter adapter = getAdapter();
            // setAdapter always installs a HeaderViewListAdapter, which is what the cast relies
            // on. removeHeader deletes from the same shared list, so the removeFixedView call that
            // follows only finds the header when no adapter is set, and the result is true only
            // when the adapter removed it.
            if (adapter != null && ((HeaderViewListAdapter) adapter).removeHeader(v)) {
                result = true;
            }
            removeFixedView(v, headerViewInfos);
        }
        return result;
    }

    /**
     * Passes the list itself rather than a copy, which keeps the shared-list arrangement.
     */
    public final HeaderViewListAdapter wrapAdapter(final ArrayList<HeaderViewInfo> headerViewInfo, final ListAdapter adapter) {
        return new HeaderViewListAdapter(headerViewInfo, adapter);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The column count is read after the superclass has measured, so an auto-fitted count is
        // known; setNumColumns notifies only when the count changes, so repeated measure passes do
        // not keep firing change events.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final ListAdapter adapter = getAdapter();

        if (adapter != null && adapter instanceof HeaderViewListAdapter)
            ((HeaderViewListAdapter) adapter).setNumColumns(getNumColumns());
    }

    /**
     * Ignores all requests, so the clipping that enableClipChildren sets during construction stays
     * as set.
     */
    @Override
    public void setClipChildren(final boolean clipChildren) {
    }

    /**
     * One header: the caller's view, the container it sits in, the value getItem returns for its
     * cell, and whether that cell is enabled.
     */
    public static class HeaderViewInfo {
        public View view;
        public ViewGroup viewGroup;
        public Object data;
        public boolean isSelectable;
    }

    public class HeaderViewContainer extends FrameLayout {
        public HeaderViewContainer(final Context context) {
            super(context);
        }

        @Override
        public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            // Measures the header at the grid's inner width (its measured width minus left and
            // right padding) instead of the single-column width it is offered, keeping the
            // incoming width mode.
            super.onMeasure(MeasureSpec.makeMeasureSpec(
                    JHeaderGridView.this.getMeasuredWidth() - JHeaderGridView.this.getPaddingLeft() - JHeaderGridView.this.getPaddingRight(),
                    MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
        }

    }

    /**
     * Shows the headers followed by the wrapped adapter's items, with each header taking a row of
     * numColumns cells: its container first, then invisible placeholders. Header and column
     * changes go out through its own DataSetObservable, while the wrapped adapter tells the same
     * observers about item changes.
     */
    public static class HeaderViewListAdapter implements WrapperListAdapter, Filterable {
        public final boolean isFilterable;
        public final ListAdapter wrappedAdapter;
        public final DataSetObservable dataSetObservable = new DataSetObservable();
        public ArrayList<HeaderViewInfo> headerViewInfos;
        /**
         * Starts at 1 and only changes through setNumColumns, which rejects values below 1, so the
         * division and modulo by it below never divide by zero.
         */
        public int numColumns = 1;
        /**
         * Computed in the constructor and recomputed in removeHeader.
         */
        public boolean areAllHeadersSelectable;

        public HeaderViewListAdapter(final ArrayList<HeaderViewInfo> headerViewInfos, final ListAdapter adapter) {
            super();
            wrappedAdapter = adapter;
            isFilterable = adapter instanceof Filterable;

            if (headerViewInfos == null)
                throw new IllegalArgumentException("headerViewInfos cannot be null");
            this.headerViewInfos = headerViewInfos;
            areAllHeadersSelectable = computeHeadersSelectable(headerViewInfos);
        }

        @Override
        public boolean areAllItemsEnabled() {
            if (wrappedAdapter != null) {
                // All items count as enabled only when every header is selectable and the wrapped
                // adapter agrees; with no wrapped adapter the result is true.
                return areAllHeadersSelectable && wrappedAdapter.areAllItemsEnabled();
            }
            return true;
        }

        /**
         * A null or empty list counts as all selectable.
         */
        public final boolean computeHeadersSelectable(final ArrayList<HeaderViewInfo> headerViewInfos) {
            if (headerViewInfos != null) {
                final int size = headerViewInfos.size();
                for (int i = 0; i < size; i++) {
                    final HeaderViewInfo header = headerViewInfos.get(i);
                    if (!header.isSelectable)
                        return false;
                }
            }
            return true;
        }

        @Override
        public int getCount() {
            // Example: 2 headers, 3 columns and 10 items give 2 * 3 + 10 = 16 cells.
            if (wrappedAdapter != null)
                return getHeadersCount() * numColumns + wrappedAdapter.getCount();
            else
                return getHeadersCount() * numColumns;
        }

        @Override
        public Filter getFilter() {
            return isFilterable ? ((Filterable) wrappedAdapter).getFilter() : null;
        }

        @Override
        public Object getItem(final int position) {
            final int numHeadersAndPlaceholders = getHeadersCount() * numColumns;
            if (position < numHeadersAndPlaceholders) {
                // Only the first cell of a header row returns the header's data; with 3 columns,
                // position 3 returns header 1's data and positions 4 and 5 return null.
                if (position % numColumns == 0)
                    return headerViewInfos.get(position / numColumns).data;
                return null; // placeholder
            }
            final int adjPosition = position - numHeadersAndPlaceholders;
            if (wrappedAdapter != null && adjPosition < wrappedAdapter.getCount())
                return wrappedAdapter.getItem(adjPosition);
            throw new ArrayIndexOutOfBoundsException(position);
        }

        @Override
        public long getItemId(final int position) {
            final int numHeadersAndPlaceholders = getHeadersCount() * numColumns;
            if (wrappedAdapter != null && position >= numHeadersAndPlaceholders) {
                final int adjPosition = position - numHeadersAndPlaceholders;
                if (adjPosition < wrappedAdapter.getCount())
                    return wrappedAdapter.getItemId(adjPosition);
            }
            // Header cells, placeholders and out-of-range positions all get id -1.
            return -1;
        }

        @Override
        public int getItemViewType(final int position) {
            final int numHeadersAndPlaceholders = getHeadersCount() * numColumns;
            // Placeholders use the extra type just past the wrapped adapter's own types, or 1 when
            // there is none, so they are only recycled among themselves. Header cells fall through
            // to the header-or-footer type, which the list does not recycle.
            if (position < numHeadersAndPlaceholders && position % numColumns != 0) {
                if (wrappedAdapter != null)
                    return wrappedAdapter.getViewTypeCount();
                return 1;
            }
            if (wrappedAdapter != null && position >= numHeadersAndPlaceholders) {
                final int adjPosition = position - numHeadersAndPlaceholders;
                if (adjPosition < wrappedAdapter.getCount())
                    return wrappedAdapter.getItemViewType(adjPosition);
            }
            return android.widget.AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final int numHeadersAndPlaceholders = getHeadersCount() * numColumns;
            if (position < numHeadersAndPlaceholders) {
                // The container is returned, not the caller's view, so the container's full-width
                // measuring applies.
                final View headerView = headerViewInfos.get(position / numColumns).viewGroup;
                if (position % numColumns == 0)
                    return headerView;
                // Invisible placeholder cell beside the header, as tall as the header
                final View placeholder = convertView != null ? convertView : new View(parent.getContext());
                placeholder.setVisibility(View.INVISIBLE);
                // Copying the header's current height keeps the row as tall as the header; before
                // the header has been laid out this height is 0.
                placeholder.setMinimumHeight(headerView.getHeight());
                return placeholder;
            }
            final int adjPosition = position - numHeadersAndPlaceholders;
            if (wrappedAdapter != null && adjPosition < wrappedAdapter.getCount())
                return wrappedAdapter.getView(adjPosition, convertView, parent);

            throw new ArrayIndexOutOfBoundsException(position);
        }

        @Override
        public int getViewTypeCount() {
            if (wrappedAdapter != null)
                return wrappedAdapter.getViewTypeCount() + 1;
            return 2;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrappedAdapter;
        }

        @Override
        public boolean hasStableIds() {
            return wrappedAdapter != null && wrappedAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            // Empty only when there are no headers and no items.
            return ((wrappedAdapter == null) || wrappedAdapter.isEmpty()) && getHeadersCount() == 0;
        }

        @Override
        public boolean isEnabled(final int position) {
            // Header
            final int numHeadersAndPlaceholders = getHeadersCount() * numColumns;
            // Placeholders are never enabled; a header cell is enabled when its header is
            // selectable.
            if (position < numHeadersAndPlaceholders)
                return (position % numColumns == 0) && headerViewInfos.get(position / numColumns).isSelectable;

            // Adapter
            final int adjPosition = position - numHeadersAndPlaceholders;
            if (wrappedAdapter != null && adjPosition < wrappedAdapter.getCount())
                return wrappedAdapter.isEnabled(adjPosition);
            throw new ArrayIndexOutOfBoundsException(position);
        }

        @Override
        public void registerDataSetObserver(final DataSetObserver observer) {
            // Registered on both: the own observable reports header and column changes, and the
            // wrapped adapter reports item changes.
            dataSetObservable.registerObserver(observer);
            if (wrappedAdapter != null)
                wrappedAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(final DataSetObserver observer) {
            dataSetObservable.unregisterObserver(observer);
            if (wrappedAdapter != null) wrappedAdapter.unregisterDataSetObserver(observer);
        }

        public int getHeadersCount() {
            return headerViewInfos.size();
        }

        public void notifyDataChanged() {
            dataSetObservable.notifyChanged();
        }

        public boolean removeHeader(final View v) {
            for (int i = 0; i < headerViewInfos.size(); i++) {
                final HeaderViewInfo info = headerViewInfos.get(i);
                if (info.view == v) {
                    info.viewGroup.removeView(v);
                    headerViewInfos.remove(i);
                    // Unlike removeFixedView, this also recomputes the selectable flag and
                    // notifies observers, so views bound to this adapter refresh.
                    areAllHeadersSelectable = computeHeadersSelectable(headerViewInfos);
                    dataSetObservable.notifyChanged();
                    return true;
                }
            }

            return false;
        }

        public void setNumColumns(final int numColumns) {
            if (numColumns < 1)
                throw new IllegalArgumentException("Number of columns must be 1 or more");

            if (this.numColumns != numColumns) {
                this.numColumns = numColumns;
                notifyDataChanged();
            }
        }
    }

    @Override
    public void setOnCreateContextMenuListener(final OnCreateContextMenuListener l) {
        contextMenuListener = l;
        super.setOnCreateContextMenuListener(headerContextMenuListener);
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener l) {
        itemClickListener = l;
        super.setOnItemClickListener(headerItemClickListener);
    }

    @Override
    public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener l) {
        itemLongClickListener = l;
        super.setOnItemLongClickListener(headerItemLongClickListener);
    }

    @Override
    public void setSelection(final int position) {
        // Callers pass item positions, and each header row adds numColumns cells, so with 2
        // headers and 3 columns setSelection(0) selects position 6.
        super.setSelection(position + getHeaderViewCount() * getNumColumns());
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // The grid's own headerViewInfos list is passed in, so later addHeaderView calls reach
        // this adapter directly.
        HeaderViewListAdapter headerAdapter = new HeaderViewListAdapter(headerViewInfos, adapter);
        int calculatedNumColumns = getNumColumns();
        // Counts of 1 or below are skipped because the adapter already starts at 1 and
        // setNumColumns rejects values below 1; onMeasure updates the count once the columns are
        // measured.
        if (calculatedNumColumns > 1)
            headerAdapter.setNumColumns(calculatedNumColumns);
        super.setAdapter(headerAdapter);
    }

    public void addHeaderViewInternal(final View v, final Object data, final boolean isSelectable) {
        ListAdapter adapter = getAdapter();
        final HeaderViewInfo headerViewInfo = new HeaderViewInfo();
        // Each header goes into a HeaderViewContainer so it measures to the grid's full width;
        // that container is what the adapter returns for the cell.
        final ViewGroup viewGroup = new HeaderViewContainer(getContext());
        viewGroup.addView(v);
        headerViewInfo.view = v;
        headerViewInfo.viewGroup = viewGroup;
        headerViewInfo.data = data;
        headerViewInfo.isSelectable = isSelectable;
        headerViewInfos.add(headerViewInfo);

        // With no adapter yet, the header waits in the shared list until setAdapter wraps it; an
        // adapter that is not yet wrapped is wrapped here and installed on the superclass.
        if (adapter != null) {
            if (!(adapter instanceof HeaderViewListAdapter)) {
                adapter = wrapAdapter(headerViewInfos, adapter);
                super.setAdapter(adapter);
            }
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
            // Needed because the shared list changed without the adapter being told.
            headerAdapter.notifyDataChanged();
        }
    }

    public void scrollToTop() {
        // Calls the superclass directly so position 0, the first header row, is selected; this
        // class's setSelection would add the header offset.
        super.setSelection(0);
    }
}
