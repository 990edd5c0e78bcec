/*
 * Runs on the UI thread after an HTTP or cloud listing fails: it shows the failed path with false
 * as the flag and ignores any exception this throws.
 */
package com.selneria.jetaudio.networkBrowser;

public class DavBrowseErrorTask implements Runnable {
	public final DavBrowseCallbacks callbacks;
	public final String path;
	
	public DavBrowseErrorTask(DavBrowseCallbacks callbacks, String path) {
		this.callbacks = callbacks;
		this.path = path;
	}
	
	@Override
	public void run() {
        try {
            JNetworkBrowserActivity.showPath(callbacks.activity, path, false);
        } catch (Exception e) {
        }
	}
}
