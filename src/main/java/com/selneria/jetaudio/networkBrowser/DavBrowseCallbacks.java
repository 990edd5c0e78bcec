/*
 * Browse callbacks for HTTP and cloud folders. Entries come from JDavUtils.listFiles, and the
 * result is posted to the UI thread as a DavBrowseSuccessTask or a DavBrowseErrorTask.
 */
package com.selneria.jetaudio.networkBrowser;

import unnamed.ListResult;
import unnamed.RemoteAccount;

public class DavBrowseCallbacks implements JNetworkBrowserActivity.BrowseCallbacks {
	public final JNetworkBrowserActivity activity;
	public final int mode;
	
	public DavBrowseCallbacks(JNetworkBrowserActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}
	
	@Override
	public ListResult listEntries(RemoteAccount file, String rootPath) {
		return JDavUtils.listFiles(activity, file, rootPath);
	}
	
	@Override
	public void onSuccess(final String path) {
		// Posting with runOnUiThread makes the task's activity calls run on the UI thread,
		// whichever thread reports success.
		activity.runOnUiThread(new DavBrowseSuccessTask(this, path));
	}
	
	@Override
	public void onError(final String path, String message) {
		activity.runOnUiThread(new DavBrowseErrorTask(this, path));
	}
}
