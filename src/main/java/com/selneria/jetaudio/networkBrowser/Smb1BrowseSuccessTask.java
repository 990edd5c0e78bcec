/*
 * Runs on the UI thread after an SMB1 listing succeeds. It shows the path, then reloads the
 * current folder in the callbacks' mode when reload is set, or opens the path with -1 otherwise.
 */
package com.selneria.jetaudio.networkBrowser;

public class Smb1BrowseSuccessTask implements Runnable {
	public final Smb1BrowseCallbacks callbacks;
	public final String path;
	
	public Smb1BrowseSuccessTask(Smb1BrowseCallbacks callbacks, String path) {
		this.callbacks = callbacks;
		this.path = path;
	}
	
	@Override
	public void run() {
        JNetworkBrowserActivity.showPath(callbacks.activity, path, true);
        if (callbacks.reload) {
            JNetworkBrowserActivity.loadFolder(callbacks.activity, callbacks.mode, true);
        } else {
            JNetworkBrowserActivity.openFolder(callbacks.activity, path, -1);
        }
	}
}
