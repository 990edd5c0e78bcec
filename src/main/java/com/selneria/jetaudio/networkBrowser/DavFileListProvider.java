/*
 * Gives DownloadFilesTask.collectFiles its HTTP or cloud folder listings, passing both the folder
 * path and its root to JNetworkUtils.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.Context;

import unnamed.FileEntry;

public class DavFileListProvider implements JNetworkUtils.FileListProvider {
	public final DownloadFilesTask task;
	
	public DavFileListProvider(DownloadFilesTask task) {
		this.task = task;
	}
	
	@Override
	public FileEntry[] listFiles(Context context, String path, String root) {
		return JNetworkUtils.openSmbFolderAndGetFileList_dav(context, path, root);
	}
}
