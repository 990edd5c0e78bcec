/*
 * Adapts the SMB2 folder listing to FileListProvider, so DownloadTask.listFilesWith can walk SMB2
 * shares with the same recursion as the other protocols.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.Context;

import unnamed.FileEntry;

public class DownloadSmb2Source implements JNetworkUtils.FileListProvider {
    public final DownloadTask task;

    public DownloadSmb2Source(DownloadTask downloadTask) {
        task = downloadTask;
    }

    @Override
    public FileEntry[] listFiles2(Context context, String uri) {
        return JNetworkUtils.openSmbFolderAndGetFileList_smb2(context, uri);
    }
}
