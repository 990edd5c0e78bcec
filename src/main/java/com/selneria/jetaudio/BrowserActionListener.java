/*
 * Routes a list item's click to its browser. Param 64 opens the player context menu, and every
 * other param goes to handleMenuAction. Presses are ignored.
 */
package com.selneria.jetaudio;

import android.view.View;

import unnamed.ListItem;

public class BrowserActionListener implements ListItem.ActionListener {
    public final Browser_Base browser;
    public final View view;
    public BrowserActionListener(Browser_Base browser, View view) {
        this.browser = browser;
        this.view = view;
    }

    @Override
    public void onItemPressed(ListItem item, int effect, int param) {
    }

    @Override
    public void onItemClicked(ListItem item, int effect, int param) {
        if (param == 64) {
            // Posted to the view's message queue, so the menu opens after the current click
            // handling has returned.
            view.post(new BrowserDeferredRunnable(this));
        } else {
            browser.handleMenuAction(param);
        }
    }
}
