/*
 * Shows an unknown-host toast for an SMB location on the UI thread, swallowing any exception.
 */
package com.selneria.jetaudio.networkBrowser;

import android.widget.Toast;

import com.selneria.jetaudio.R;

import unnamed.FeatureFlags;

public class UnknownHostMessage implements Runnable {
    public final String message;
    public final String url;
    public final SmbCallback callback;

    public UnknownHostMessage(SmbCallback callback, String message, String url) {
        this.callback = callback;
        this.message = message;
        this.url = url;
    }

    @Override
    public void run() {
        // In debug mode, the raw message is shown unless it equals the url ignoring case, in which
        // case the formatted host text is used. Outside debug mode, the formatted text is always
        // built from the url. A null message in debug mode throws inside the try, so no toast
        // appears.
        try {
            if (FeatureFlags.isDebugMode()) {
                String msg = this.message;
                if (this.message.equalsIgnoreCase(this.url))
                    msg = String.format(callback.activity.getString(R.string.network_unknown_host_msg), JNetworkUtils.getHostFromPath(this.message, true));
                Toast.makeText(callback.activity, msg, Toast.LENGTH_LONG).show();
            } else {
                String msg2 = String.format(callback.activity.getString(R.string.network_unknown_host_msg), JNetworkUtils.getHostFromPath(this.url, true));
                Toast.makeText(callback.activity, msg2, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ignored) {
        }
    }
}
