/*
 * Lists a remote folder in the background, keeps its audio files in sorted order, and picks the
 * track to start from using the name argument. onPostExecute hands the result to
 * PlayTrackCallback, which plays it through the service's media session callback. A startIndex of
 * -1 means the folder is played shuffled.
 */
package com.selneria.jetaudio;

import com.selneria.jetaudio.networkBrowser.JDavUtils;
import com.selneria.jetaudio.networkBrowser.JNetworkBrowserActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import unnamed.AsyncRunner;
import unnamed.ListResult;
import unnamed.Logger;
import unnamed.RemoteAccount;
import unnamed.MediaFile2;
import unnamed.AudioFileTypes;
import unnamed.UrlUtils;
import unnamed.FileEntry;

public class NetworkFolderLoadTask extends AsyncRunner<Void, Void, Void> {
	public final MediaPlaybackService.MediaSessionCallback player;
	public final String path;
	public final String name;
	public final boolean fallback;

	public ArrayList<MediaFile2> tracks = new ArrayList<MediaFile2>();
	/**
	 * Stays -1 when no start is found; PlayTrackCallback then plays shuffled from index 0.
	 */
	public int startIndex = -1;

	public NetworkFolderLoadTask(MediaPlaybackService.MediaSessionCallback player, String path, String name, boolean fallback) {
		super();
		this.player = player;
		this.path = path;
		this.name = name;
		this.fallback = fallback;
	}

	@Override
	public Void doInBackground(Void... params) {
		FileEntry remoteFile;
		RemoteAccount folder = new RemoteAccount(path, false);

		ListResult result = null;
		// Only http or cloud paths are listed; any other path leaves tracks empty, which
		// PlayTrackCallback handles as empty playback.
		if (UrlUtils.isHttpOrCloudNormalized(path)) {
			result = JDavUtils.listFiles(player.service.getBaseContext(), folder, path);
		}

		if (result != null && result.items != null) {
			ArrayList<FileEntry> files = new ArrayList<FileEntry> (Arrays.asList(result.items));

			try {
				// A sort failure is logged and the listing is used in its received order. Sorting
				// must come first because both the "$n" index and the path search work on the
				// sorted track list.
				Collections.sort(files,
						new JNetworkBrowserActivity.SortComparator(2, 0));
			} catch (Exception e) {
				Logger.error("SORT: " + e.toString());
			}

			for (int i = 0, count = files.size(); i < count; i++) {
				remoteFile = files.get(i);
				// Directories and files that AudioFileTypes rates as type 0 are dropped.
				if (!remoteFile.isDirectory() && AudioFileTypes.getTypeByName(remoteFile.getPath()) != 0) {
					tracks.add(new MediaFile2(remoteFile));
				}
			}
		}

		// Play-all names start at 0 and shuffle-all names at -1, whether or not any tracks were
		// found.
		if (name.equals("__PLAY_ALL__") || name.equals("__FOLDER_PLAY_ALL__")) {
			startIndex = 0;
		}
		else if (name.equals("__SHUFFLE_ALL__") || name.equals("__FOLDER_SHUFFLE_ALL__")) {
			startIndex = -1;
		}
		else {
			if (tracks.size() > 0) {
				try {
					// A name starting with "$" carries an index, e.g. "$3" gives 3. Otherwise it is
					// the path of the track to start at (the car's item id). A parse error is
					// logged and leaves -1.
					if (!name.startsWith("$")) {
						for (int i = 0; i < tracks.size(); i++) {
							if (tracks.get(i).getPath().equals(name)) {
								startIndex = i;
								break;
							}
						}
					} else {
						startIndex = Integer.parseInt(name.substring(1));
					}
				} catch (Exception e) {
					Logger.error("MPS: AUTO: playFromNetworkWithPath: error: "
							+ e.toString());
				}
				// Without fallback, an unmatched path or a parse error such as "$x" starts at the
				// first track; with fallback, -1 remains and the folder is shuffled.
				if (startIndex < 0 && !fallback) {
					startIndex = 0;
				}
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		AsyncRunner.execute(false, new PlayTrackCallback(this));
	}
}
