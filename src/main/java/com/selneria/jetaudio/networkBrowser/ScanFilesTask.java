/*
 * Collects media files from the entries selected in the network browser, then acts on them by
 * playing them, queueing them, or passing them to a result callback. onPreExecute shows a spinner
 * dialog with a cancel button. doInBackground gathers files into foundItems, expanding folders
 * with a DAV, SMB2 or SMB1 provider. onPostExecute or onCancelled then calls onScanFinished, which
 * runs playFoundItems only when not cancelled and clears the busy state and the dialog in both
 * cases.
 */
package com.selneria.jetaudio.networkBrowser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import unnamed.SaveProgressDialog;
import unnamed.AsyncRunner;
import unnamed.FileEntry;
import unnamed.AudioFileTypes;
import unnamed.Logger;
import unnamed.RemoteAccount;
import unnamed.MediaFile2;
import unnamed.UrlUtils;

public class ScanFilesTask extends AsyncRunner<String, Integer, Boolean> {
	public final JNetworkBrowserActivity activity;
	public final Context context;
	/**
	 * This list object itself is handed to the player calls, PlayScanResultsAsync and the
	 * callback, and it may have been shuffled in place.
	 */
	public ArrayList<MediaFile2> foundItems = new ArrayList<MediaFile2>();
	public final Integer[] indexes;
	public SaveProgressDialog progressDialog;
	public final boolean recursive;
	public final int action;
	public final boolean shuffle;
	public final boolean fromStart;
	/**
	 * Used only for actions other than 5, -2, 1, 2 and 3. It may be null, in which case those
	 * other actions do nothing.
	 */
	public final JNetworkBrowserActivity.ListResultCallback callback;
	
	public ScanFilesTask(JNetworkBrowserActivity activity, 
			Context context, Integer[] indexes, 
			boolean recursive, int action, 
			boolean shuffle, boolean fromStart, 
			JNetworkBrowserActivity.ListResultCallback callback) {
		this.activity = activity;
		this.context = context;
		this.indexes = indexes;
		this.recursive = recursive;
		this.action = action;
		this.shuffle = shuffle;
		this.fromStart = fromStart;
		this.callback = callback;
	}
	
	
	/**
	 * Example: action 1 with shuffle set shuffles foundItems in place and calls playList with 1;
	 * action 3 calls playList with 3; action 7 with a callback passes the list to onResults. An
	 * empty list does nothing.
	 */
	public final void playFoundItems() {
		// hand the found files to the requested action
		try {
			if ((foundItems != null) && (foundItems.size() > 0)) {
				try {
					if (action == 5) {
						// Action 5 needs getMediaService to return non-null; otherwise the found
						// files are dropped without notice.
						if (JNetworkBrowserActivity.getMediaService(activity) != null) {
							MediaUtils.playTracks(activity, foundItems, -1, true);
						}
					} else if (action != -2) {
						if (action == 1) {
							if (shuffle) {
								Collections.shuffle(foundItems);
							}
							MediaUtils.playList(activity, foundItems, 1);
						} else if ((action == 2) ||
								(action == 3)) {
							MediaUtils.playList(activity, foundItems, action);
						} else if (callback != null) {
							callback.onResults(foundItems);
						}
					} else {
						// -2 shuffles in the same way as action 1, but plays through
						// PlayScanResultsAsync, whose fromStart flag picks playTracks or playList.
						if (shuffle) {
							Collections.shuffle(foundItems);
						}
						AsyncRunner.execute(activity, false, new PlayScanResultsAsync(this));
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public Boolean doInBackground(final String... args) {
		try {
			int index = 0;
			for (Integer i : indexes) {
				FileEntry entry = (FileEntry) JNetworkBrowserActivity.getFileEntries(activity).get(i);
				if (entry.isDirectory()) {
					currentName = entry.getFileName();
					publishProgress(index);
					RemoteAccount file = new RemoteAccount(entry.getPath(), false);
	                ArrayList<MediaFile2> items = null;
	                if (UrlUtils.isHttpOrCloudNormalized(file.getUrl())) {
	                	// recursive is passed as collectDir, so collectItems descends into
	                	// subfolders only when recursive is false.
	                	items = listDavItems(activity, entry.getPath(), entry.getRoot(), recursive);
                    } else {
                    	// try SMB2 unless the host is known to use SMB1, then fall back to SMB1
		                int serverVersion = JNetworkUtils.findServerVersionForHost(file.getHost());
		                // Same version rules as downloads: 1 skips SMB2, and an unknown host (0)
		                // records whichever version returned a non-empty list.
		                if (serverVersion != 1) {
			                items = listSmb2Items(activity, entry.getPath(), null, recursive);
		                }
		                if (items != null && !items.isEmpty() && serverVersion == 0) {
		                	JNetworkUtils.saveServerVersionForHost(file.getHost(), 2);
		                }
		                // Example: a version 2 host with an empty SMB2 list keeps the empty list
		                // and skips SMB1. An unknown host (0) with an empty SMB2 list retries with
		                // SMB1. A null list, including every version 1 host, always goes to SMB1.
		                if (items == null || (items.isEmpty() && serverVersion == 0)) {
			                items = listSmb1Items(activity, entry.getPath(), null, recursive);
			                if (items != null && !items.isEmpty()) {
		                		if (serverVersion == 0) {
		                			JNetworkUtils.saveServerVersionForHost(file.getHost(), 1);
		                		}
		                	}
			            }
	                }
					if (items != null) {
						foundItems.addAll(items);
					}
				} else {
					// Selected files are added with no media type check.
					foundItems.add(new MediaFile2(entry));
				}
				// Both the dialog's cancelled flag and the runner's isCancelled() stop the loop
				// after the current entry.
				if (cancelled || isCancelled()) {
					break;
				}
				index++;
			}
			// Skipped when an earlier step throws, because the catch only swallows the exception;
			// true is returned either way.
			finishBackground();
		} catch (Exception e) {
		}
		return true;
	}
	
	public String currentName = "";
	public long lastProgressTime = 0;
	/**
	 * Set by ScanCancelClickListener and checked alongside isCancelled() in every loop.
	 */
	public boolean cancelled = false;
	
	@Override
	public void onProgressUpdate(Integer... params) {
		super.onProgressUpdate(params);
		final long now = SystemClock.uptimeMillis();
		// The message changes at most once every 300 ms. Unlike the download dialog, the name is
		// shown with any trailing slash.
		if ((now - lastProgressTime) > 300) {
			lastProgressTime = now;
			progressDialog.setMessage(currentName);
		}
	}
	
	public ArrayList<MediaFile2> listDavItems(Context context, String path, String basePath, boolean collectDir) {
		return collectItems(context, path, basePath, collectDir, new DavScanProvider(this));
	}
	
	/**
	 * Walks folders the same way as DownloadFilesTask.collectFiles but builds MediaFile2 entries.
	 * When collectDir is false, subfolder contents come first, followed by this folder's files
	 * that have a non-zero type. An empty or failed listing gives an empty list that is never
	 * null, and only sort failures are logged.
	 */
	public ArrayList<MediaFile2> collectItems(Context context, 
			String path, String root, boolean collectDir, JNetworkUtils.FileListProvider provider) {
		ArrayList<MediaFile2> items = new ArrayList<MediaFile2>();
		try {
			FileEntry[] files = provider.listFiles(context, path, root);
			if (files == null || files.length == 0) {
				return items;
			}
			try {
				Arrays.sort(files, new JNetworkBrowserActivity.SortComparator(2, 0));
			} catch (Exception e) {
				Logger.error("SORT: " + e.toString());
			}
			// list subdirectories if not collecting directory
			if (collectDir == false) {
				for (int n = 0; n < files.length; n++) {
					try {
						FileEntry entry = files[n];
						if (entry.isDirectory()) {
							currentName = entry.getFileName();
							publishProgress(n);
							items.addAll(collectItems(context, 
									entry.getPath(), entry.getRoot(), collectDir, provider));
						}
					} catch(Exception e) {
					}
					if (cancelled || isCancelled()) {
						break;
					}
				}
			}
			// list media files
			for (int n = 0; n < files.length; n++) {
				FileEntry entry = files[n];
				if (!entry.isDirectory()) {
					int type = AudioFileTypes.getTypeByName(entry.getFileName());
					if (type != 0) {
						items.add(new MediaFile2(entry));
					}
				}
				if (cancelled || isCancelled()) {
					break;
				}
			}
		} catch (Exception e) {
		}
		return items;
	}
	
	public ArrayList<MediaFile2> listSmb1Items(Context context, String path, String basePath, boolean collectDir) {
		// SMB providers ignore basePath; callers pass null.
		return collectItems(context, path, basePath, collectDir, new Smb1ScanProvider(this));
	}
	
	public ArrayList<MediaFile2> listSmb2Items(Context context, String path, String basePath, boolean collectDir) {
		return collectItems(context, path, basePath, collectDir, new Smb2ScanProvider(this));
	}
	
	/**
	 * playFoundItems runs before the dialog is closed, so the dialog stays up while the direct
	 * player calls run. Busy is cleared and the player is opened whether or not anything was
	 * found.
	 */
	public final void onScanFinished(boolean fromCancel) {
		if (fromCancel == false) {
			playFoundItems();
		}
		activity.setBusy(false);
		progressDialog.dismissSafely();
		MediaUtils.openPlayer(activity, false);
	}
	
	@Override
	public void onCancelled() {
		super.onCancelled();
		// A cancelled scan skips playFoundItems, so the files gathered so far are dropped.
		onScanFinished(true);
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		progressDialog = new SaveProgressDialog(context);
		// No title is set, unlike the download dialog; the negative button is the only way to
		// close it early.
		progressDialog.setMessage("");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
				context.getString(R.string.cancel), new ScanCancelClickListener(this));
		progressDialog.showDialog();
	}
	
	@Override
	public void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		onScanFinished(false);
	}
}
