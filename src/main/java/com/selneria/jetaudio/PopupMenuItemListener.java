package com.selneria.jetaudio;

import android.view.View;

import unnamed.ListItem;

/**
 * Listener of the player's action popup. A clicked item goes to the screen's menu handlers, first
 * to handleCommonMenuItem and, when that does not take it, to handleMenuAction. The action runs
 * from the view's message queue, after the popup has closed.
 */
public class PopupMenuItemListener implements ListItem.ItemActionListener {
    public final Activity_Base activity;
    public final View view;

    public PopupMenuItemListener(Activity_Base activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onItemClick(ListItem popup, int position, final int id) {
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.handleCommonMenuItem(id)) {
                    activity.handleMenuAction(id);
                }
            }
        });
    }

    @Override
    public void onItemLongClick(ListItem popup, int position, int id) {
    }
}
