/*
 * Browse handler for SMB locations: listing goes through JSmb1Utils by URL alone, without the
 * account, and failures post toast runnables to the activity's UI thread. refresh and mode are
 * kept for ErrorMessage, which uses them to choose between the server list and reopening the
 * folder.
 */
package com.selneria.jetaudio.networkBrowser;

import unnamed.ListResult;
import unnamed.RemoteAccount;

public class SmbCallback implements JNetworkBrowserActivity.BrowseHandler {
    public final boolean refresh;
    public final int mode;
    public final JNetworkBrowserActivity activity;

    public SmbCallback(JNetworkBrowserActivity activity, boolean refresh, int mode) {
        this.activity = activity;
        this.refresh = refresh;
        this.mode = mode;
    }

    @Override
    public ListResult listFiles(RemoteAccount key, String url) {
        return JSmb1Utils.listSharesOrFiles(url);
    }

    @Override
    public void onUnknownHost(String url, String message) {
        // Both the error message and the url are passed, so UnknownHostMessage can show the raw
        // message in debug mode.
        activity.runOnUiThread(new UnknownHostMessage(this, message, url));
    }

    @Override
    public void onAccessError(String url) {
        activity.runOnUiThread(new ErrorMessage(this, url));
    }
}
