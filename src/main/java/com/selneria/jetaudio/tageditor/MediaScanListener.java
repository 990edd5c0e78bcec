/*
 * Counts media-scanner completions for a save; when the last expected file reports (the one file
 * in single mode, every song in multi mode), it flags the tag change, closes the progress dialog,
 * clears the saving state and finishes the editor.
 */
package com.selneria.jetaudio.tageditor;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.selneria.jetaudio.MediaUtils;

public class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
	public final SaveTagTask task;

	public MediaScanListener(SaveTagTask parent) {
		task = parent;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		task.scanCount++;

		if (!task.editor.multiMode || task.scanCount >= task.editor.songList.size()) {
			if (task.editor.multiMode || task.editor.songId == task.songIdAtStart)
				MediaUtils.setCurrentSongTagChanged(true);				

			MediaUtils.notifyTagChanged(task.editor);
			task.progressDialog.dismissSafely();

			MediaUtils.setTagSaving(task.editor, false);
			task.editor.finish();
			task.editor.saving = false;
		}
	}
}
