/*
 * Shows the unknown-host text for a WebDAV path as a long toast, with the host taken from the
 * path, and leaves the current screen as it is.
 */
package com.selneria.jetaudio.networkBrowser;

import android.widget.Toast;

import com.selneria.jetaudio.R;

public class DavUnknownHostMessage implements Runnable {
    public final String path;
    public final DavCallback callback;

    public DavUnknownHostMessage(DavCallback davCallback, String str) {
        callback = davCallback;
        path = str;
    }

    @Override
    public void run() {
        // Any exception from formatting or the toast is swallowed, so a bad path shows nothing
        // instead of escaping from the UI-thread runnable.
        try {
            final String msg = String.format(callback.activity.getString(R.string.network_unknown_host_msg), JNetworkUtils.getHostFromPath(path, true));
            Toast.makeText(callback.activity, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }
}
