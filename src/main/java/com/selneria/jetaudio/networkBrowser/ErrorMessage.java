/*
 * Runs on the UI thread after an SMB access failure: it shows the access-error text with the host
 * from the path. If the callback was made for a refresh, it then returns to the server list;
 * otherwise it reopens the failed path as a folder, passing -1.
 */
package com.selneria.jetaudio.networkBrowser;

import android.widget.Toast;

import com.selneria.jetaudio.R;

public class ErrorMessage implements Runnable {
    public final String path;
    public final SmbCallback callback;

    public ErrorMessage(SmbCallback callback, String url) {
        this.callback = callback;
        this.path = url;
    }

    @Override
    public void run() {
        String msg = String.format(callback.activity.getString(R.string.network_access_error_msg), JNetworkUtils.getHostFromPath(path, true));
        Toast.makeText(callback.activity, msg, Toast.LENGTH_LONG).show();
        if (callback.refresh)
            JNetworkBrowserActivity.returnToServerList(callback.activity, callback.mode, true);
        else
            JNetworkBrowserActivity.openFolder(callback.activity, path, -1);
    }
}
