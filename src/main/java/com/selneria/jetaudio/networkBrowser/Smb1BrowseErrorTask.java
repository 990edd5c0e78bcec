/*
 * Reports a failed SMB1 listing on the UI thread. In debug mode it shows the error text as a long
 * toast; otherwise it shows the failed path with false as the flag.
 */
package com.selneria.jetaudio.networkBrowser;

import android.widget.Toast;

import com.selneria.jetaudio.R;

import unnamed.FeatureFlags;

public class Smb1BrowseErrorTask implements Runnable {
	public final Smb1BrowseCallbacks callbacks;
	public final String message;
	public final String path;
	
	public Smb1BrowseErrorTask(Smb1BrowseCallbacks callbacks, 
			String message, String path) {
		this.callbacks = callbacks;
		this.message = message;
		this.path = path;
	}
	
	@Override
	public void run() {
        try {
            if (FeatureFlags.isDebugMode()) {
                String msg = message;
                if (message.equalsIgnoreCase(path)) {
                    String host = JNetworkUtils.getHostFromPath(message, true);
                    msg = String.format(callbacks.activity.getString(
                            R.string.network_unknown_host_msg), 
                            host);
                }
                Toast t = Toast.makeText(callbacks.activity, msg, Toast.LENGTH_LONG);
                t.show();
            } else {
                JNetworkBrowserActivity.showPath(callbacks.activity, path, false);
            }
        } catch (Exception e) {
        }
	}
}
