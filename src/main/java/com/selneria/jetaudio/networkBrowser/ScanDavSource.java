/*
 * Adapts the WebDAV folder listing to FileListProvider, so FileListTask.listFilesWith can walk
 * WebDAV folders with its shared recursion.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.Context;

import unnamed.FileEntry;

public class ScanDavSource implements JNetworkUtils.FileListProvider {
    public final FileListTask task;

    public ScanDavSource(FileListTask fileListTask) {
        task = fileListTask;
    }

    @Override
    public FileEntry[] listFiles2(Context context, String uri) {
        return JNetworkUtils.openSmbFolderAndGetFileList_dav(context, uri);
    }
}
