/*
 * Adapts the SMB2 folder listing to FileListProvider, so FileListTask.listFilesWith can walk SMB2
 * shares with its shared recursion.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.Context;

import unnamed.FileEntry;

public class ScanSmb2Source implements JNetworkUtils.FileListProvider {
    public final FileListTask task;

    public ScanSmb2Source(FileListTask fileListTask) {
        task = fileListTask;
    }

    @Override
    public FileEntry[] listFiles2(Context context, String uri) {
        return JNetworkUtils.openSmbFolderAndGetFileList_smb2(context, uri);
    }
}
