/*
 * Builds a flat download list from the entries selected in the network browser and hands it to the
 * activity's download service. onPreExecute shows a spinner dialog with a cancel button.
 * doInBackground first checks the destination folder, then queues each selected file directly and
 * expands each selected folder through collectFiles, using a DAV, SMB2 or SMB1 provider.
 * onPostExecute closes the dialog and then either reports the result code or starts the download.
 * The fields cancelled, currentName and downloadItems are shared by the background loop, the
 * progress callback and the cancel listener.
 */
package com.selneria.jetaudio.networkBrowser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AsyncRunner;
import unnamed.SaveProgressDialog;
import unnamed.BuildUtils;
import unnamed.DownloadItem;
import unnamed.FileEntry;
import unnamed.AudioFileTypes;
import unnamed.Logger;
import unnamed.RemoteAccount;
import unnamed.UrlUtils;
import unnamed.FileUtil;

public class DownloadFilesTask extends AsyncRunner<String, Integer, Integer> {
	public final JNetworkBrowserActivity activity;
	public final Context context;
	public final String destPath;
	/**
	 * Filled only by doInBackground and read in onPostExecute. Every item ends up carrying curPath
	 * and destPath.
	 */
	public ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
	/**
	 * Positions in the activity's file entry list, one for each selected entry.
	 */
	public final Integer[] indexes;
	public SaveProgressDialog progressDialog;
	public final String curPath;
	
	/**
	 * Called from both onPostExecute and onCancelled. Busy is cleared outside the try block, so it
	 * is reset even if dismissing the dialog throws; in that case openPlayer is skipped.
	 */
	private void dismissProgress(boolean dismiss) {
		activity.setBusy(false);
		try {
			progressDialog.dismissSafely();
			MediaUtils.openPlayer(activity, false);
		} catch (Exception e) {
		}
	}
	
	public DownloadFilesTask(JNetworkBrowserActivity activity, 
			Context context, String destPath, 
			Integer[] indexes, String curPath) {
		this.activity = activity;
		this.context = context;
		this.destPath = destPath;
		this.indexes = indexes;
		this.curPath = curPath;
	}
	
	@Override
	public Integer doInBackground(String... args) {
		// iterate over files and directories to download
		// for directories, list files within and add recursively
		try {
			// When the check returns false, the task ends at once with -30. If the check throws,
			// the exception is swallowed and the download goes ahead.
			if (FileUtil.canCreateFileInDir(context, new File(destPath)) == false) {
				return -30;
			}
		} catch (Exception e) {
		}
		
		try {
			int index = 0;
			// index counts the handled selections and goes to publishProgress, but the dialog
			// shows only currentName.
			for (Integer i : indexes) {
				FileEntry entry = (FileEntry) JNetworkBrowserActivity.getFileEntries(activity).get(i);
				if (entry.isDirectory()) {
					currentName = entry.getFileName();
					publishProgress(index);
					RemoteAccount file = new RemoteAccount(entry.getPath(), false);
	                ArrayList<DownloadItem> items = null;
	                // HTTP and cloud URLs use the DAV provider together with the entry's root;
	                // every other URL is treated as SMB.
	                if (UrlUtils.isHttpOrCloudNormalized(file.getUrl())) {
	                	items = listDavFiles(activity, entry.getPath(), entry.getRoot(), false);
	                } else {
	                	// try SMB2 unless the host is known to use SMB1, then fall back to SMB1
		                int serverVersion = JNetworkUtils.findServerVersionForHost(file.getHost());
		                // Version 1 goes straight to SMB1. For an unknown host (0), the version
		                // whose listing returned a non-empty list is saved for later calls.
		                if (serverVersion != 1) {
		                	items = listSmb2Files(activity, entry.getPath(), false);
		                }
		                // Example: for an unknown host (0) whose SMB2 listing returns 3 items, 2
		                // is saved and SMB1 is skipped. A version 2 host whose SMB2 list is empty
		                // still retries with SMB1, but nothing is saved.
		                if (items != null && !items.isEmpty() && serverVersion == 0) {
		                	JNetworkUtils.saveServerVersionForHost(file.getHost(), 2);
		                }
		                if (items == null || items.isEmpty()) {
		                	items = listSmb1Files(activity, entry.getPath(), false);
		                	if (items != null && !items.isEmpty()) {
		                		if (serverVersion == 0) {
		                			JNetworkUtils.saveServerVersionForHost(file.getHost(), 1);
		                		}
		                	}
		                }
	                }
					// Items from collectFiles are built from the entry alone, so they get the
					// selection's browser path and destination here.
					if (items != null) {
						// set target folder path for this item
						for (final DownloadItem d : items) {
							d.curPath = curPath;
							d.destPath = destPath;
						}
						downloadItems.addAll(items);
					}
				} else {
					// A selected file is queued as it is, with no media type check; only files
					// found inside folders are filtered by type.
					downloadItems.add(new DownloadItem(entry, curPath, destPath));
				}
				// The loop stops after the current entry. The -1 returned below makes
				// onPostExecute return without a dialog or a download.
				if (cancelled) {
					break;
				}
				index++;
			}
			if (cancelled) {
				return -1;
			}
		} catch (Exception e) {
			Logger.error("DOWNLOAD: error: " + e.toString());
			return -10;
		}
		return 0;
	}
	
	public long blockSize = 1024;
	/**
	 * Written by DownloadCancelClickListener and read by the loops in doInBackground and
	 * collectFiles.
	 */
	public boolean cancelled = false;
	/**
	 * Set by the background thread just before publishProgress, and read by onProgressUpdate.
	 */
	public String currentName = "";
	public long lastProgressTime = 0;
	
	@Override
	public void onProgressUpdate(Integer... params) {
		super.onProgressUpdate(params);
		long now = SystemClock.uptimeMillis();
		// Example: updates at T, T+100 and T+350 ms change the message at T and at T+350; the one
		// at T+100 is dropped.
		if ((now - lastProgressTime) > 300) {
			lastProgressTime = now;
			progressDialog.setMessage(UrlUtils.removeTrailingSlash(currentName));
		}
	}
	
	public ArrayList<DownloadItem> listDavFiles(Context context, String path, String basePath, boolean collectDir) {
		return collectFiles(context, path, basePath, collectDir, new DavFileListProvider(this));
	}
	
	/**
	 * Lists one folder through the provider and returns its media files. When collectDir is false
	 * it first descends into every subfolder, so deeper files come first. Example: folder A,
	 * holding subfolder B with b.mp3 and the file a.mp3, gives [b.mp3, a.mp3]. An empty, null or
	 * failed listing yields a list that may be empty but is never null.
	 */
	public ArrayList<DownloadItem> collectFiles(Context context, 
			String path, String root, boolean collectDir, JNetworkUtils.FileListProvider provider) {
		ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
		try {
			FileEntry[] files = provider.listFiles(context, path, root);
			if (files == null || files.length == 0) {
				Logger.error("SMB: DOWNLOAD: getFileList: error");
				return items;
			}
			try {
				// Sorting is best effort; if the comparator throws, the listing keeps its original
				// order.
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
							// Here n is the position inside this folder, not the selection index.
							publishProgress(n);
							items.addAll(collectFiles(context, 
									entry.getPath(), entry.getRoot(), collectDir, provider));
						}
					} catch(Exception e) {
					}
					if (cancelled) {
						break;
					}
				}
			}
			// list media files
			for (int n = 0; n < files.length; n++) {
				FileEntry entry = files[n];
				if (!entry.isDirectory()) {
					int type = AudioFileTypes.getTypeByName(entry.getFileName());
					// Only names for which getTypeByName returns a non-zero type are queued.
					if (type != 0) {
						items.add(new DownloadItem(entry));
					}
				}
				if (cancelled) {
					break;
				}
			}
		} catch (Exception e) {
			Logger.error("SMB: DOWNLOAD: getFileList error: " + e.toString());
		}
		return items;
	}
	
	public ArrayList<DownloadItem> listSmb1Files(Context context, String path, boolean collectDir) {
		// SMB providers ignore the root, so null is passed.
		return collectFiles(context, path, null, collectDir, new Smb1FileListProvider(this));
	}
	
	public ArrayList<DownloadItem> listSmb2Files(Context context, String path, boolean collectDir) {
		return collectFiles(context, path, null, collectDir, new Smb2FileListProvider(this));
	}
	
	@Override
	public void onCancelled() {
		super.onCancelled();
		dismissProgress(true);
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		progressDialog = new SaveProgressDialog(context);
		progressDialog.setTitle(context.getString(R.string.downloading));
		progressDialog.setMessage("");
		progressDialog.setIndeterminate(true);
		// The dialog cannot be closed with back or an outside touch; its negative button is the
		// only way to cancel.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
				context.getString(R.string.cancel), new DownloadCancelClickListener(this));
		progressDialog.showDialog();
	}
	
	@Override
	public void onPostExecute(Integer err) {
		super.onPostExecute(err);
		// The dialog is closed before the result is handled, so an error dialog or the storage
		// prompt is not covered by it.
		dismissProgress(false);
		try {
			// From Lollipop on, -30 skips the dialog and asks for access to the folder instead. Elsewhere, -30
			// shows the error dialog with only the base message.
			if ((BuildUtils.isLollipopOrLater() == false) || (err != -30)) {
				// Codes at or below -10 end here with an error dialog. -10 itself is not in the
				// switch, so it shows only the base message.
				if (err <= -10) {
					String msg = context.getString(R.string.download_err_msg);
					switch (err) {
					case -20:
						msg += "\n" + context.getString(R.string.download_err_msg_create_dir);
						break;
					case -21:
						msg += "\n" + context.getString(R.string.download_err_msg_create_file);
						break;
					case -22:
						msg += "\n" + context.getString(R.string.download_err_msg_write);
						break;
					case -23:
						msg += "\n" + context.getString(R.string.download_err_msg_read);
						break;
					case -11:
						msg += "\n" + context.getString(R.string.download_err_msg_insufficient_storage);
						break;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(context)
					.setTitle(activity.getString(R.string.download))
					.setMessage(msg)
					.setNegativeButton(R.string.close, null);
					// show error dialog
					builder.show();
					return;
				} else if (err == -1) {
					// cancelled
					return;
				}
				// Reached for 0. An empty list, for example from folders without media files,
				// starts nothing and shows nothing.
				if (downloadItems != null && downloadItems.size() > 0) {
					// send download list to download service
					activity.startDownload(downloadItems, curPath);
					JNetworkBrowserActivity.notifyDownloadStarted(activity);
				}
			} else {
				try {
					FileUtil.showStoragePermissionDialog(activity);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			Logger.error("DOWNLOAD: error: " + e.toString());
		}
	}
}
