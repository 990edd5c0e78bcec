/*
 * Starts the app's own media library scan after a system media scan finishes. onReceive does
 * nothing on limited-edition builds, ignores the scan-started broadcast, and acts on the
 * scan-finished broadcast only when it carries a URI and the "RebuildMediaLibrary" preference is
 * set. runMediaScanner then builds a MediaLibraryScanner and runs it with a file path and scheme,
 * or with no arguments.
 */
package com.selneria.jetaudio.utils.ExMediaScan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selneria.jetaudio.MediaUtils;

import unnamed.Logger;
import unnamed.FeatureFlags;
import unnamed.MediaLibraryScanner;
import unnamed.BuildUtils;

public class JExMediaScannerAlertReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		final Uri data = intent.getData();

		if (! BuildUtils.isLimitedEdition())
		{
			if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED))
			{
				// Nothing to do until the system scan has finished
			}
			else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
			{
				if (data != null)
				{
					// The preference defaults to false, so an unset preference cancels the scan.
					final boolean doLibraryScan = MediaUtils.getPreferences(context).getBoolean("RebuildMediaLibrary", false);
					
					if (doLibraryScan)
					{
						Logger.error("MSCAN: Ex Media Scan START ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");

						runMediaScanner(context, data);
					}
					else
					{
						Logger.error("MSCAN: Ex Media Scan Canceled ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
					}
				}
			}
		}
	}
	
	public static void runMediaScanner(final Context context, final Uri data)
	{
		Logger.info("MSCAN: runMediaScanner: " + data);

		// The callback only logs when the scan completes; cancellation is ignored.
		final MediaLibraryScanner scanner = new MediaLibraryScanner(context, false, new MediaUtils.OperationCallback() {
			@Override
			public void onComplete(final boolean result) {
				Logger.log("MSCAN: Scanner Done.");
			}

			@Override
			public void onCancel() {
			}

		});

		// Any exception raised while preparing or starting the scanner is swallowed silently.
		try
		{
			String scheme = null;
			String path = null;
			
			if (data != null)
			{
				scheme = data.getScheme();

				// Only file URIs are passed on to the scanner as a path
				if ("file".equals(scheme))
				{
					path = data.getPath();
				}
				else
				{
					// A URI with any other scheme, such as content, leaves both values null and
					// falls through to the no-argument branch.
					scheme = null;
				}
			}

			if (path != null)
			{
				if (FeatureFlags.isDebugMode()) Toast.makeText(context, "MediaScan start with Param: " + path, Toast.LENGTH_SHORT).show();
				
				scanner.execute(path, scheme);
			}
			else
			{
				if (FeatureFlags.isDebugMode()) Toast.makeText(context, "MediaScan start with No Param", Toast.LENGTH_SHORT).show();
				
				// An empty array starts the scanner with no path argument.
				scanner.execute(new String[0]);
			}
		}
		catch (final Exception e)
		{
		}
	}
}
