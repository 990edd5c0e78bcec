/*
 * Gives ScanFilesTask.collectItems its SMB2 folder listings from JNetworkUtils; the root argument
 * is ignored and only the path is passed.
 */
package com.selneria.jetaudio.networkBrowser;

import android.content.Context;

import unnamed.FileEntry;

public class Smb2ScanProvider implements JNetworkUtils.FileListProvider {
	public final ScanFilesTask task;
	
	public Smb2ScanProvider(ScanFilesTask task) {
		this.task = task;
	}
	
	@Override
	public FileEntry[] listFiles(Context context, String path, String root) {
		return JNetworkUtils.openSmbFolderAndGetFileList_smb2(context, path);
	}
}
