/*
 * List whose header rows come before the adapter's items, with click, long-click, context-menu and
 * selection positions shifted so callers work with item positions only. The overridden listener
 * setters store the caller's listener and install a wrapper on the superclass that subtracts
 * getHeaderViewsCount(). setSelection and getSelectedItemPosition apply the same shift in each
 * direction. Each header takes exactly one position.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

public class JHeaderListView extends TouchInterceptor {
    public OnCreateContextMenuListener contextMenuListener;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    public OnItemClickListener headerItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Example: with 2 headers, a click at position 5 reaches the caller as item 3; header
            // rows give negative values and are dropped.
            final int position_f = position - getHeaderViewsCount();
            if (position_f >= 0 && JHeaderListView.this.itemClickListener != null)
                JHeaderListView.this.itemClickListener.onItemClick(parent, view, position_f, id);
        }
    };

    public OnItemLongClickListener headerItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            final int position_f = position - getHeaderViewsCount();
            if (position_f >= 0 && JHeaderListView.this.itemLongClickListener != null)
                return JHeaderListView.this.itemLongClickListener.onItemLongClick(parent, view, position_f, id);
            return false;
        }
    };

    public OnCreateContextMenuListener headerContextMenuListener = new OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
            if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
                final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // Adjusts the menu info in place so the caller sees the item position; a header
                // row returns before the caller's listener runs, so it adds no menu items.
                final int position = adapterMenuInfo.position - getHeaderViewsCount();
                if (position >= 0) adapterMenuInfo.position = position;
                else return;
            }
            if (JHeaderListView.this.contextMenuListener != null)
                JHeaderListView.this.contextMenuListener.onCreateContextMenu(menu, view, menuInfo);
        }
    };

    public JHeaderListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public JHeaderListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getSelectedItemPosition() {
        // When the superclass reports a header position, the result is negative.
        return super.getSelectedItemPosition() - getHeaderViewsCount();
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
        // Item position 0 maps to the row just after the last header.
        super.setSelection(position + getHeaderViewsCount());
    }
}
