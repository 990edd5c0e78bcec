/*
 * Gives DownloadFilesTask.collectFiles its SMB2 folder listings from JNetworkUtils; the root
 * argument is ignored and only the path is passed.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.Context;

import unnamed.FileEntry;

public class Smb2FileListProvider implements JNetworkUtils.FileListProvider {
	public final DownloadFilesTask task;
	
	public Smb2FileListProvider(DownloadFilesTask task) {
		this.task = task;
	}
	
	@Override
	public FileEntry[] listFiles(Context context, String path, String root) {
		return JNetworkUtils.openSmbFolderAndGetFileList_smb2(context, path);
	}
}
