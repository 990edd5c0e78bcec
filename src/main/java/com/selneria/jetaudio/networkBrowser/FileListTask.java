/*
 * Background job that expands a selection in the network browser into playable MediaFile2 items,
 * then plays them or hands them to a listener. doInBackground reads each selected index from the
 * activity's file items, adds plain files directly and walks folders through WebDAV, SMB2, the
 * newer SMB1 client or jcifs. It goes one level deep or through the whole tree, as topLevelOnly
 * says. The dialog shows the folder being walked at most every 300 ms. ScanCancelListener sets the
 * task's flag and calls the runner's cancel; onCancelled then calls finish(true), which only
 * closes the dialog, while onPostExecute calls finish(false), which sorts and dispatches the
 * results first.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.Context;
import android.os.SystemClock;

import com.selneria.jetaudio.R;

import java.util.ArrayList;
import java.util.Collections;

import jcifs.smb.SmbFile;

import unnamed.FeatureFlags;
import unnamed.FileEntry;
import unnamed.AsyncRunner;
import unnamed.MediaFile2;
import unnamed.SaveProgressDialog;
import com.selneria.jetaudio.MediaUtils;
import unnamed.AudioFileTypes;
import unnamed.RemoteAccount;

public class FileListTask extends AsyncRunner<String, Integer, Void> {
    /**
     * Picks what dispatchResults does with the sorted list: 2 and 3 are passed to playList as
     * given; 1 calls playList with 1, shuffled first if asked; -2 runs ScanResultCallback on
     * another runner; any other value goes to the listener.
     */
    public final int action;
    public final Integer[] indexes;
    public final JNetworkBrowserActivity activity;
    /**
     * Read only for actions 1 and -2; the shuffle happens after the sort and replaces the sorted
     * order.
     */
    public final boolean shuffle;
    /**
     * Read only by ScanResultCallback: true calls playTracks, false calls playList with 1.
     */
    public final boolean startPlayback;
    /**
     * May be null; the default action then does nothing with the results.
     */
    public final JNetworkBrowserActivity.FileListListener listener;
    /**
     * When true, only audio files directly inside each selected folder are collected, and
     * subfolders are not walked.
     */
    public final boolean topLevelOnly;
    public final Context context;
    public SaveProgressDialog progressDialog;
    public ArrayList<MediaFile2> results;
    public long lastProgressTime;
    public String currentName;
    /**
     * Set by ScanCancelListener; every loop checks it alongside isCancelled().
     */
    public boolean cancelled;

    public FileListTask(final JNetworkBrowserActivity activity, final Context context, final Integer[] indices, final boolean topLevelOnly, final int action, final boolean shuffle, final boolean startPlayback, final JNetworkBrowserActivity.FileListListener listener) {
        this.cancelled = false;
        this.results = new ArrayList();
        this.currentName = "";
        this.lastProgressTime = 0L;
        this.activity = activity;
        this.context = context;
        this.indexes = indices;
        this.topLevelOnly = topLevelOnly;
        this.action = action;
        this.shuffle = shuffle;
        this.startPlayback = startPlayback;
        this.listener = listener;
    }

    /**
     * Does nothing when results is empty, so neither playback nor the listener is reached if no
     * audio file was found. Sort mode 3 selects comparator key 1 and any other mode selects key 0,
     * both with the activity's sort order. Exceptions are swallowed, so finish still closes the
     * dialog afterwards.
     */
    public final void dispatchResults() {
        try {
            if (this.results != null && this.results.size() > 0) {
                if (JNetworkBrowserActivity.getSortMode(activity) == 3) {
                    Collections.sort(this.results, new MediaFile2.SortComparator(1, JNetworkBrowserActivity.getSortOrder(activity)));
                } else {
                    Collections.sort(this.results, new MediaFile2.SortComparator(0, JNetworkBrowserActivity.getSortOrder(activity)));
                }
                switch (this.action) {
                    case 2:
                    case 3:
                        MediaUtils.playList(this.activity, this.results, this.action);
                        break;
                    case 1:
                        if (this.shuffle) {
                            Collections.shuffle(this.results);
                        }
                        MediaUtils.playList(this.activity, this.results, 1);
                        break;
                    case -2:
                        if (this.shuffle) {
                            Collections.shuffle(this.results);
                        }
                        AsyncRunner.execute(this.activity, false, new ScanResultCallback(this));
                        break;
                    default:
                        if (this.listener != null) {
                            this.listener.onFileListReady(this.results);
                            break;
                        }
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Void doInBackground(final String... array) {
        try {
            int n = 0;
            for (final Integer n2 : this.indexes) {
                final FileEntry entry = (FileEntry) JNetworkBrowserActivity.getFileItems(activity).get(n2);
                if (entry.isDirectory()) {
                    this.currentName = entry.getFileName();
                    this.publishProgress(n);
                    final RemoteAccount key = new RemoteAccount(entry.getPath(), false);
                    ArrayList<MediaFile2> listFiles;
                    // A URL starting with http is treated as WebDAV; with WebDAV disabled, the
                    // folder contributes nothing.
                    if (key.getUrl().startsWith("http")) {
                        if (FeatureFlags.isWebDavEnabled()) {
                            listFiles = this.listDavFiles(this.activity, entry.getPath(), this.topLevelOnly);
                        } else {
                            listFiles = null;
                        }
                    } else {
                        // Remember which SMB version the host answered to (0 = not known yet)
                        final int findServerVersionForHost = JNetworkUtils.findServerVersionForHost(key.getHost());
                        if (FeatureFlags.isSmb2Enabled()) {
                            if (findServerVersionForHost != 1) {
                                listFiles = this.listSmb2Files(this.activity, entry.getPath(), this.topLevelOnly);
                            } else {
                                listFiles = null;
                            }
                            // listFilesWith never returns null, so listSmb2Files never does
                            // either. For a host not yet known, an empty listing falls through
                            // to SMB1, and version 2 is recorded only when SMB2 listed something.
                            if (listFiles != null && findServerVersionForHost == 0) {
                                if (listFiles.isEmpty()) {
                                    listFiles = null;
                                } else {
                                    JNetworkUtils.saveServerVersionForHost(key.getHost(), 2);
                                }
                            }
                        } else {
                            listFiles = null;
                        }
                        // Reached when SMB2 is disabled, the host is recorded as version 1, or
                        // SMB2 listed nothing for a host not yet known.
                        if (listFiles == null) {
                            if (FeatureFlags.useNewSmb1Client()) {
                                listFiles = this.listSmb1Files(this.activity, entry.getPath(), this.topLevelOnly);
                            } else {
                                listFiles = this.listSmbFiles(this.activity, entry.getPath(), this.topLevelOnly);
                            }
                            if (listFiles != null && !listFiles.isEmpty() && findServerVersionForHost == 0) {
                                JNetworkUtils.saveServerVersionForHost(key.getHost(), 1);
                            }
                        }
                    }
                    if (listFiles != null) {
                        this.results.addAll(listFiles);
                    }
                } else {
                    // A file selected directly is added with no audio type check, unlike files
                    // found inside folders.
                    this.results.add(new MediaFile2(entry.getPath(), null));
                }
                // The check comes after the item is added, so the item in hand when Cancel was
                // pressed is kept in results.
                if (this.cancelled || this.isCancelled()) {
                    return null;
                }
                ++n;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * true means cancelled: dispatch is skipped, but the indicator, dialog and busy state are
     * still cleared. On the normal path, results are dispatched before the dialog closes.
     */
    public final void finish(final boolean b) {
        if (!b) {
            this.dispatchResults();
        }
        this.activity.setProgressVisible(false);
        this.progressDialog.dismissSafely();
        MediaUtils.setBusy(this.activity, false);
    }

    /**
     * Collects the audio files of a jcifs folder first, then recurses into non-hidden subfolders
     * unless topLevelOnly. For music/ holding a.mp3 and live/ with b.mp3, the list is [a.mp3,
     * b.mp3]. Failures are not logged; the gathered part is returned, never null.
     */
    public final ArrayList<MediaFile2> listSmbFiles(Context context, String uri, boolean topLevelOnly) {
        ArrayList<MediaFile2> list = new ArrayList<>();
        try {
            SmbFile[] files = JNetworkUtils.openSmbFolderAndGetFileList(context, uri);
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    SmbFile file = files[i];
                    if (!file.isHidden()) {
                        if (!file.isDirectory() && AudioFileTypes.getTypeByName(file.getName()) != 0) {
                            list.add(new MediaFile2(file.getPath(), null));
                        }
                        if (this.cancelled || this.isCancelled()) {
                            break;
                        }
                    }
                }
                if (!topLevelOnly) {
                    for (int i = 0; i < files.length; i++) {
                        // The per-subfolder try skips a subfolder that fails to list and keeps
                        // walking its siblings.
                        try {
                            SmbFile file = files[i];
                            if (file.isHidden()) {
                                continue;
                            }
                            if (file.isDirectory()) {
                                this.currentName = file.getName();
                                this.publishProgress(i);
                                list.addAll(this.listSmbFiles(context, file.getPath(), topLevelOnly));
                            }
                        } catch (Exception ex) {
                        }
                        if (this.cancelled || this.isCancelled()) {
                            return list;
                        }
                    }
                }
                return list;
            }
        } catch (Exception ex) {
        }
        return list;
    }

    public final ArrayList<MediaFile2> listDavFiles(Context context, String uri, boolean topLevelOnly) {
        return this.listFilesWith(context, uri, topLevelOnly, new ScanDavSource(this));
    }

    /**
     * Performs the same two-pass walk for any FileListProvider, reusing the provider for every
     * subfolder and applying no hidden-file filter. A null or empty listing gives an empty list,
     * which doInBackground treats as an SMB2 failure for a host whose version is not yet known.
     */
    public final ArrayList<MediaFile2> listFilesWith(Context context, String uri, boolean topLevelOnly, JNetworkUtils.FileListProvider provider) {
        ArrayList<MediaFile2> list = new ArrayList<>();
        try {
            FileEntry[] entries = provider.listFiles2(context, uri);
            if (entries != null && entries.length != 0) {
                for (int i = 0; i < entries.length; i++) {
                    FileEntry entry = entries[i];
                    if (!entry.isDirectory() && AudioFileTypes.getTypeByName(entry.getFileName()) != 0) {
                        list.add(new MediaFile2(entry.getPath(), null));
                    }
                    if (this.cancelled || this.isCancelled()) {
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
                                list.addAll(this.listFilesWith(context, entry.getPath(), topLevelOnly, provider));
                            }
                        } catch (Exception ex) {
                        }
                        if (this.cancelled || this.isCancelled()) {
                            return list;
                        }
                    }
                }
                return list;
            }
        } catch (Exception ex) {
        }
        return list;
    }

    public final ArrayList<MediaFile2> listSmb1Files(Context context, String uri, boolean topLevelOnly) {
        return this.listFilesWith(context, uri, topLevelOnly, new ScanSmb1Source(this));
    }

    public final ArrayList<MediaFile2> listSmb2Files(Context context, String uri, boolean topLevelOnly) {
        return this.listFilesWith(context, uri, topLevelOnly, new ScanSmb2Source(this));
    }

    @Override
    public void onPostExecute(final Void void1) {
        super.onPostExecute(void1);
        this.finish(false);
    }

    @Override
    public void onProgressUpdate(final Integer... array) {
        super.onProgressUpdate(array);
        // Same 300 ms throttle as downloads: updates at 1000 ms and 1200 ms show only the first
        // name. Here the name is shown as is, with no trailing-slash removal.
        if (SystemClock.uptimeMillis() - this.lastProgressTime > 300L) {
            this.lastProgressTime = SystemClock.uptimeMillis();
            this.progressDialog.setMessage(this.currentName);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        this.finish(true);
    }

    @Override
    public void onPreExecute() {
        // The dialog has no title and cannot be closed by back or an outside touch, so the
        // negative button (-2), which ScanCancelListener disables, is the only way out.
        super.onPreExecute();
        (this.progressDialog = new SaveProgressDialog(this.context)).setMessage("");
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.setButton(-2, this.context.getString(R.string.cancel), new ScanCancelListener(this));
        this.progressDialog.showDialog();
    }
}
