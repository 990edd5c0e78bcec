/*
 * Runnable that opens the player context menu on the listener's browser, anchored to the
 * listener's view, with false as the flag.
 */
package com.selneria.jetaudio;

public class BrowserDeferredRunnable implements Runnable {
    public final BrowserActionListener listener;
    public BrowserDeferredRunnable(BrowserActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.browser.showPlayerContextMenu(listener.view, false);
    }
}
