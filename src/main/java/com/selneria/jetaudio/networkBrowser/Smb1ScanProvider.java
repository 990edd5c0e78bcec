/*
 * Gives ScanFilesTask.collectItems its SMB1 folder listings from JNetworkUtils; the root argument
 * is ignored and only the path is passed.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.Context;

import unnamed.FileEntry;

public class Smb1ScanProvider implements JNetworkUtils.FileListProvider {
	public final ScanFilesTask task;
	
	public Smb1ScanProvider(ScanFilesTask task) {
		this.task = task;
	}
	
	@Override
	public FileEntry[] listFiles(Context context, String path, String root) {
		return JNetworkUtils.openSmbFolderAndGetFileList_smb1(context, path);
	}
}
