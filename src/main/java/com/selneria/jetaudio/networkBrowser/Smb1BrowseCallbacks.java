/*
 * Browse callbacks for SMB1. Listings come from JSmb1Utils.listSharesOrFiles using the root path
 * alone, and the result is posted to the UI thread as a Smb1BrowseSuccessTask or a
 * Smb1BrowseErrorTask.
 */
package com.selneria.jetaudio.networkBrowser;

import unnamed.ListResult;
import unnamed.RemoteAccount;

public class Smb1BrowseCallbacks implements JNetworkBrowserActivity.BrowseCallbacks {
	public final JNetworkBrowserActivity activity;
	/**
	 * Read by Smb1BrowseSuccessTask to choose between reloading the current folder and opening the
	 * new path.
	 */
	public final boolean reload;
	public final int mode;
	
	public Smb1BrowseCallbacks(JNetworkBrowserActivity activity, boolean reload, int mode) {
		this.activity = activity;
		this.reload = reload;
		this.mode = mode;
	}
	
	@Override
	public ListResult listEntries(RemoteAccount file, String rootPath) {
        return JSmb1Utils.listSharesOrFiles(rootPath);
	}
	
	@Override
	public void onSuccess(final String path) {
		activity.runOnUiThread(new Smb1BrowseSuccessTask(this, path));
	}
	
	@Override
	public void onError(final String path, final String message) {
		activity.runOnUiThread(new Smb1BrowseErrorTask(this, message, path));
	}
}
