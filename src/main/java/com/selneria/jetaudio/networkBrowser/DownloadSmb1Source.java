/*
 * Adapts the newer SMB1 client's folder listing to FileListProvider, so DownloadTask.listFilesWith
 * can walk SMB1 shares with its shared recursion.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.Context;

import unnamed.FileEntry;

public class DownloadSmb1Source implements JNetworkUtils.FileListProvider {
    public final DownloadTask task;

    public DownloadSmb1Source(DownloadTask downloadTask) {
        task = downloadTask;
    }

    @Override
    public FileEntry[] listFiles2(Context context, String uri) {
        return JNetworkUtils.openSmbFolderAndGetFileList_smb1(context, uri);
    }
}
