/*
 * Gives ScanFilesTask.collectItems its HTTP or cloud folder listings, passing both the folder path
 * and its root to JNetworkUtils.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.Context;

import unnamed.FileEntry;

public class DavScanProvider implements JNetworkUtils.FileListProvider {
	public final ScanFilesTask task;
	
	public DavScanProvider(ScanFilesTask task) {
		this.task = task;
	}
	
	@Override
	public FileEntry[] listFiles(Context context, String path, String root) {
		return JNetworkUtils.openSmbFolderAndGetFileList_dav(context, path, root);
	}
}
