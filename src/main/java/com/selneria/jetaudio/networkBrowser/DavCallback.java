/*
 * Browse handler for WebDAV locations: listing goes through JDavUtils using the account alone, not
 * the url, and both failure callbacks post a toast runnable to the activity's UI thread, carrying
 * mode so the access-error path can return to the server list.
 */
package com.selneria.jetaudio.networkBrowser;

import unnamed.ListResult;
import unnamed.RemoteAccount;

public class DavCallback implements JNetworkBrowserActivity.BrowseHandler {
    public final int mode;
    public final JNetworkBrowserActivity activity;

    public DavCallback(JNetworkBrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public ListResult listFiles(RemoteAccount key, String url) {
        return JDavUtils.listFiles(key);
    }

    @Override
    public void onUnknownHost(String url, String message) {
        activity.runOnUiThread(new DavUnknownHostMessage(this, url));
    }

    @Override
    public void onAccessError(String url) {
        activity.runOnUiThread(new DavErrorMessage(this, url));
    }
}
