/*
 * Runs on the UI thread after an HTTP or cloud listing succeeds. A local path is opened directly
 * in the callbacks' mode; a remote path is shown and its folder is then reloaded.
 */
package com.selneria.jetaudio.networkBrowser;

import unnamed.UrlUtils;

public class DavBrowseSuccessTask implements Runnable {
	public final DavBrowseCallbacks callbacks;
	public final String path;
	
	public DavBrowseSuccessTask(DavBrowseCallbacks callbacks, String path) {
		this.callbacks = callbacks;
		this.path = path;
	}
	
	@Override
	public void run() {
		if (UrlUtils.isLocalPath(path)) {
			JNetworkBrowserActivity.openPath(callbacks.activity, path, callbacks.mode);
		} else {
			JNetworkBrowserActivity.showPath(callbacks.activity, path, true);
            JNetworkBrowserActivity.loadFolder(callbacks.activity, callbacks.mode, true);
		}
	}
}
