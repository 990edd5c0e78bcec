/*
 * Adapts the WebDAV folder listing to FileListProvider, so DownloadTask.listFilesWith can walk
 * WebDAV folders with the same recursion it uses for SMB.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.Context;

import unnamed.FileEntry;

public class DownloadDavSource implements JNetworkUtils.FileListProvider {
    public final DownloadTask task;

    public DownloadDavSource(DownloadTask downloadTask) {
        task = downloadTask;
    }

    @Override
    public FileEntry[] listFiles2(Context context, String uri) {
        return JNetworkUtils.openSmbFolderAndGetFileList_dav(context, uri);
    }
}
