/*
 * Runs on the UI thread after a WebDAV access failure: it shows the access-error text with the
 * host taken from the path, then always sends the activity back to its server list with the
 * callback's mode.
 */
package com.selneria.jetaudio.networkBrowser;

import android.widget.Toast;

import com.selneria.jetaudio.R;

public class DavErrorMessage implements Runnable {
    public final String path;
    public final DavCallback callback;

    public DavErrorMessage(DavCallback davCallback, String str) {
        callback = davCallback;
        path = str;
    }

    @Override
    public void run() {
        String msg = String.format(callback.activity.getString(R.string.network_access_error_msg), JNetworkUtils.getHostFromPath(path, true));
        Toast.makeText(callback.activity, msg, Toast.LENGTH_LONG).show();
        JNetworkBrowserActivity.returnToServerList(callback.activity, callback.mode, true);
    }
}
