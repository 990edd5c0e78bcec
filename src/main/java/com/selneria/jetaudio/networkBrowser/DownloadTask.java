/*
 * Background job that turns a selection in the network browser into a flat list of files to
 * download and hands it to JDownloadService. doInBackground reads each selected index from the
 * activity's file items. It adds plain files directly and walks folders through WebDAV, SMB2, the
 * newer SMB1 client or jcifs, chosen from feature flags and the SMB version remembered for the
 * host. Every collected entry carries curPath and dstPath. onPreExecute creates the progress
 * dialog, whose message follows currentName at most every 300 ms, and DownloadCancelListener's
 * flag stops the walk. onPostExecute closes the dialog, then either shows an error dialog for
 * codes of -10 and below or starts the service with the sorted list, its count and its total size.
 */
package com.selneria.jetaudio.networkBrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.selneria.jetaudio.R;

import java.util.ArrayList;
import java.util.Collections;

import jcifs.smb.SmbFile;

import unnamed.Logger;
import unnamed.FeatureFlags;
import unnamed.FileEntry;
import unnamed.FileUtil;
import unnamed.AsyncRunner;
import unnamed.UrlUtils;
import unnamed.SaveProgressDialog;
import com.selneria.jetaudio.MediaUtils;
import unnamed.SmbFileInfo;
import unnamed.AudioFileTypes;
import unnamed.RemoteAccount;
import unnamed.BuildUtils;

public class DownloadTask extends AsyncRunner<String, Integer, Integer> {
    /**
     * Label written onto every collected entry and sent to the service as cur_path.
     */
    public final String curPath;
    /**
     * Destination folder written onto every collected entry and sent as dst_path.
     */
    public final String dstPath;
    /**
     * Positions in the activity's file item list, as the user selected them; doInBackground reads
     * each one once, in order.
     */
    public final Integer[] indexes;
    public final JNetworkBrowserActivity activity;
    public final Context context;
    public SaveProgressDialog progressDialog;
    /**
     * Gathers the files to download across all selected items; onPostExecute uses it only when the
     * result is not -1.
     */
    public ArrayList<SmbFileInfo> results;
    /**
     * Uptime in milliseconds of the last dialog message change, used by the 300 ms throttle in
     * onProgressUpdate.
     */
    public long lastProgressTime;
    /**
     * Name of the folder being walked; it is set just before publishProgress and is the text
     * onProgressUpdate shows.
     */
    public String currentName;
    /**
     * Set by DownloadCancelListener. The loops poll it between entries, so a cancel takes effect
     * only after the current listing call returns.
     */
    public boolean cancelled;
    public long blockSize;

    public DownloadTask(final JNetworkBrowserActivity activity, final Context context, final Integer[] indices, final String curPath, final String dstPath) {
        this.cancelled = false;
        this.results = new ArrayList();
        this.currentName = "";
        this.lastProgressTime = 0L;
        this.blockSize = 1024L;
        this.activity = activity;
        this.context = context;
        this.indexes = indices;
        this.curPath = curPath;
        this.dstPath = dstPath;
    }

    @Override
    public Integer doInBackground(final String... array) {
        try {
            int n = 0;
            // n counts the processed items and is the value published; the dialog itself only
            // shows currentName.
            for (final Integer n2 : this.indexes) {
                final FileEntry tmpEntry = (FileEntry) JNetworkBrowserActivity.getFileItems(activity).get(n2);
                if (tmpEntry.isDirectory()) {
                    this.currentName = tmpEntry.getFileName();
                    this.publishProgress(n);
                    ArrayList<SmbFileInfo> listFiles = null;
                    final RemoteAccount key = new RemoteAccount(tmpEntry.getPath(), false);
                    // A URL starting with http is treated as WebDAV; with WebDAV disabled,
                    // listFiles stays null and the folder contributes nothing.
                    if (key.getUrl().startsWith("http")) {
                        if (FeatureFlags.isWebDavEnabled()) {
                            listFiles = this.listDavFiles(this.activity, tmpEntry.getPath(), false);
                        }
                    } else {
                        // Remember which SMB version the host answered to (0 = not known yet)
                        final int findServerVersionForHost = JNetworkUtils.findServerVersionForHost(key.getHost());
                        if (FeatureFlags.isSmb2Enabled()) {
                            // A host recorded as version 1 skips SMB2. For an unknown host, an
                            // empty SMB2 listing falls back to SMB1 and records nothing.
                            if (findServerVersionForHost != 1) {
                                listFiles = this.listSmb2Files(this.activity, tmpEntry.getPath(), false);
                                if (listFiles.isEmpty() && findServerVersionForHost == 0) {
                                    listFiles = null;
                                }
                            }
                            if (listFiles != null && findServerVersionForHost == 0) {
                                JNetworkUtils.saveServerVersionForHost(key.getHost(), 2);
                            }
                        }
                        // Reached when SMB2 was not tried or gave nothing for an unknown host.
                        if (listFiles == null) {
                            listFiles = FeatureFlags.useNewSmb1Client() ? this.listSmb1Files(this.activity, tmpEntry.getPath(), false) : this.listSmbFiles(this.activity, tmpEntry.getPath(), false);
                            if (listFiles != null && !listFiles.isEmpty() && findServerVersionForHost == 0) {
                                JNetworkUtils.saveServerVersionForHost(key.getHost(), 1);
                            }
                        }
                    }
                    // Entries from folder walks get their label and folder here, while a directly
                    // selected file gets them through the SmbFileInfo constructor below.
                    if (listFiles != null) {
                        for (final SmbFileInfo smbFileInfo : listFiles) {
                            smbFileInfo.label = this.curPath;
                            smbFileInfo.folder = this.dstPath;
                        }
                        this.results.addAll(listFiles);
                    }
                } else {
                    this.results.add(new SmbFileInfo(tmpEntry, this.curPath, this.dstPath));
                }
                // The check comes after the item is added, so the item being handled when Cancel
                // was pressed is still collected, but the -1 result makes onPostExecute ignore all
                // results.
                if (this.cancelled) {
                    break;
                }
                ++n;
            }
            if (this.cancelled) {
                return -1;
            }
        } catch (Exception ex) {
            Logger.log("DOWNLOAD: error: " + ex.toString());
            return -10;
        }
        return 0;
    }

    /**
     * The activity's progress indicator is hidden outside the try; if dismissing the dialog
     * throws, setBusy(false) is skipped.
     */
    public final void dismissProgress(final boolean b) {
        this.activity.setProgressVisible(false);
        try {
            this.progressDialog.dismissSafely();
            MediaUtils.setBusy(this.activity, false);
        } catch (Exception ex) {
        }
    }

    /**
     * Walks a jcifs folder in two passes. The first pass collects audio files directly inside: not
     * hidden, not a directory, with a non-zero AudioFileTypes type. The second pass, unless
     * topLevelOnly, recurses into each non-hidden subfolder. A folder's own tracks therefore come
     * before those of its subfolders: a folder holding a.mp3 and sub/ with b.mp3 yields [a.mp3,
     * b.mp3]. Errors are logged, and whatever was gathered is returned, never null.
     */
    public ArrayList<SmbFileInfo> listSmbFiles(Context context, String uri, boolean topLevelOnly) {
        ArrayList<SmbFileInfo> list = new ArrayList<>();
        try {
            SmbFile[] files = JNetworkUtils.openSmbFolderAndGetFileList(context, uri);
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    SmbFile file = files[i];
                    if (!file.isHidden()) {
                        if (!file.isDirectory() && AudioFileTypes.getTypeByName(file.getName()) != 0) {
                            list.add(new SmbFileInfo(file));
                        }
                        if (this.cancelled) {
                            break;
                        }
                    }
                }
                if (!topLevelOnly) {
                    for (int i = 0; i < files.length; i++) {
                        // The per-subfolder try means a subfolder that fails to list is skipped
                        // while its siblings are still walked.
                        try {
                            SmbFile file = files[i];
                            if (file.isHidden()) {
                                continue;
                            }
                            if (file.isDirectory()) {
                                this.currentName = file.getName();
                                // Publishes the subfolder's index within this folder, not an item
                                // count; the dialog ignores the value.
                                this.publishProgress(i);
                                list.addAll(this.listSmbFiles(context, file.getPath(), topLevelOnly));
                            }
                        } catch (Exception ex) {
                        }
                        if (this.cancelled) {
                            return list;
                        }
                    }
                }
                return list;
            }
            return list;
        } catch (Exception ex) {
            Logger.log("DOWNLOAD: getFileList error: " + ex.toString());
        }
        return list;
    }

    public ArrayList<SmbFileInfo> listDavFiles(Context context, String uri, boolean topLevelOnly) {
        return this.listFilesWith(context, uri, topLevelOnly, new DownloadDavSource(this));
    }

    /**
     * Performs the same two-pass walk as listSmbFiles on FileEntry listings from any
     * FileListProvider, reusing the same provider for every subfolder and applying no hidden-file
     * filter. A null or empty listing is logged and yields an empty list, which doInBackground
     * reads as an SMB2 failure for a host whose version is not yet known.
     */
    public ArrayList<SmbFileInfo> listFilesWith(Context context, String uri, boolean topLevelOnly, JNetworkUtils.FileListProvider provider) {
        ArrayList<SmbFileInfo> list = new ArrayList<>();
        try {
            FileEntry[] entries = provider.listFiles2(context, uri);
            if (entries != null && entries.length != 0) {
                for (int i = 0; i < entries.length; i++) {
                    FileEntry entry = entries[i];
                    if (!entry.isDirectory() && AudioFileTypes.getTypeByName(entry.getFileName()) != 0) {
                        list.add(new SmbFileInfo(entry));
                    }
                    if (this.cancelled) {
                        break;
                    }
                }
                if (!topLevelOnly) {
                    for (int i = 0; i < entries.length; i++) {
                        try {
                            FileEntry entry = entries[i];
                            if (entry.isDirectory()) {
                                this.currentName = entry.getFileName();
                                this.publishProgress(i);
                                // Recursion has no depth limit; a deep tree is walked fully unless
                                // cancelled.
                                list.addAll(this.listFilesWith(context, entry.getPath(), topLevelOnly, provider));
                            }
                        } catch (Exception ex) {
                        }
                        if (this.cancelled) {
                            return list;
                        }
                    }
                    return list;
                }
                return list;
            }
            Logger.log("SMB: DOWNLOAD: getFileList: error");
            return list;
        } catch (Exception ex) {
            Logger.log("SMB: DOWNLOAD: getFileList error: " + ex.toString());
        }
        return list;
    }

    public ArrayList<SmbFileInfo> listSmb1Files(Context context, String uri, boolean topLevelOnly) {
        return this.listFilesWith(context, uri, topLevelOnly, new DownloadSmb1Source(this));
    }

    public ArrayList<SmbFileInfo> listSmb2Files(Context context, String uri, boolean topLevelOnly) {
        return this.listFilesWith(context, uri, topLevelOnly, new DownloadSmb2Source(this));
    }

    @Override
    public void onPostExecute(final Integer n) {
        super.onPostExecute(n);
        this.dismissProgress(false);
        try {
            if (BuildUtils.isLollipopOrLater() && n == -30) {
                try {
                    FileUtil.showStoragePermissionDialog(this.activity);
                } catch (Exception ex) {
                }
                return;
            }
            if (n <= -10) {
                String s = this.context.getString(R.string.download_err_msg);
                // Codes without a case, including the -10 that doInBackground returns, show only
                // the generic download error line.
                switch (n) {
                    case -23: {
                        s = s + "\n" + this.context.getString(R.string.download_err_msg_read);
                        break;
                    }
                    case -21: {
                        s = s + "\n" + this.context.getString(R.string.download_err_msg_create_file);
                        break;
                    }
                    case -20: {
                        s = s + "\n" + this.context.getString(R.string.download_err_msg_create_dir);
                        break;
                    }
                    case -22: {
                        s = s + "\n" + this.context.getString(R.string.download_err_msg_write);
                        break;
                    }
                    case -11: {
                        s = s + "\n" + this.context.getString(R.string.download_err_msg_insufficient_storage);
                        break;
                    }
                }
                new AlertDialog.Builder(this.context).setTitle(this.activity.getString(R.string.download)).setMessage(s).setNegativeButton(R.string.close, null).show();
                return;
            }
            if (n != -1 && this.results != null && this.results.size() > 0) {
                // The list is sorted before the hand-off, so the service sees it in comparator
                // order, not in selection order.
                Collections.sort(this.results, new JNetworkBrowserActivity.DownloadItemComparator(2, 0));
                final int size = this.results.size();
                // total_size is the sum of getSize over all results; for example, files of
                // 3,000,000 and 1,500,000 bytes give 4,500,000.
                long n2 = 0L;
                for (final SmbFileInfo smbFileInfo : this.results) {
                    n2 += smbFileInfo.getSize();
                }
                // The list and the activity's download handler reach JDownloadService through
                // static calls made before startService; the intent extras carry only the count,
                // total size and the two paths.
                JDownloadService.receivers(this.results);
                JDownloadService.handler(JNetworkBrowserActivity.getDownloadHandler(this.activity));
                final Intent intent = new Intent(this.context, JDownloadService.class);
                intent.putExtra("num_downloads", size);
                intent.putExtra("total_size", n2);
                intent.putExtra("cur_path", this.curPath);
                intent.putExtra("dst_path", this.dstPath);
                this.context.startService(intent);
            }
        } catch (Exception ex2) {
            Logger.log("DOWNLOAD: error: " + ex2.toString());
        }
    }

    @Override
    public void onProgressUpdate(final Integer... array) {
        super.onProgressUpdate(array);
        // With the last update at 1000 ms, a call at 1200 ms is skipped because 200 is not above
        // 300, and a call at 1350 ms updates the message.
        if (SystemClock.uptimeMillis() - this.lastProgressTime > 300L) {
            this.lastProgressTime = SystemClock.uptimeMillis();
            this.progressDialog.setMessage(UrlUtils.removeTrailingSlash(this.currentName));
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // A cancelled run only closes the dialog; no download is started.
        this.dismissProgress(true);
    }

    @Override
    public void onPreExecute() {
        // The dialog cannot be closed by back or an outside touch, so its negative button (-2, the
        // one DownloadCancelListener disables) is the only way to stop the listing.
        super.onPreExecute();
        (this.progressDialog = new SaveProgressDialog(this.context)).setTitle(this.context.getString(R.string.downloading));
        this.progressDialog.setMessage("");
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.setButton(-2, this.context.getString(R.string.cancel), new DownloadCancelListener(this));
        this.progressDialog.showDialog();
    }
}
