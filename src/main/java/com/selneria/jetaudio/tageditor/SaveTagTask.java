/*
 * Saves the editor's tag in three stages. onPreExecute shows a progress dialog and marks the
 * editor as saving; doInBackground ORs the masks returned by the page fragments and writes the
 * shared tag; onPostExecute reports a failure or starts a media scan of the written paths. A
 * single file goes through its open AudioFile or the native writer, while multi mode copies the
 * masked fields into each song. When a direct write fails, writeTagViaCopy edits a copy in app
 * storage and copies it back.
 */
package com.selneria.jetaudio.tageditor;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selneria.jetaudio.R;

import java.io.File;
import java.util.ListIterator;

import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.Tag;

import unnamed.TagEditorFragment;
import unnamed.SaveProgressDialog;
import unnamed.Logger;
import unnamed.AsyncRunner;
import unnamed.FeatureFlags;
import unnamed.FileUtil;
import com.selneria.jetaudio.MediaUtils;
import unnamed.BuildUtils;

public class SaveTagTask extends AsyncRunner<Void, Integer, Void> {
	public final JTagEditor editor;
	public final Context context;
	public SaveProgressDialog progressDialog;
	/**
	 * MediaScanListener compares this with the editor's song to decide whether the current song's
	 * tag changed.
	 */
	public long songIdAtStart = -1;
	public int scanCount = 0;
	public boolean failed = false;
	/**
	 * Set when the copy path lacks document access or cannot copy the edited file back; after a
	 * failed save on Lollipop or later it brings up the storage permission dialog.
	 */
	public boolean copyFailed = false;

	public SaveTagTask(JTagEditor editor, Context context) {
		super();
		this.editor = editor;
		this.context = context;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();

		progressDialog = new SaveProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.tag_edit_saving));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// Single mode shows an indeterminate spinner; multi mode shows a bar that counts saved
		// songs up to the size of songList.
		if (!editor.multiMode) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
		} else {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(editor.songList.size());
		}
		progressDialog.showDialog();

		songIdAtStart = MediaUtils.getCurrentAudioId();
		if (editor.multiMode || editor.songId == songIdAtStart)
			MediaUtils.setEditingCurrentSong(true);

		scanCount = 0;
		editor.saving = true;
	}

	@Override
	public Void doInBackground(Void... arg0) {
		try {
			// True only for a single file that has no AudioFile, i.e. a native tag type; each page
			// receives it together with the tag.
			boolean writeTitle = (!editor.multiMode && (editor.audioFile==null));

			int flag = 0;
			ListIterator<Fragment> iterator = editor.getSupportFragmentManager().getFragments().listIterator();
			while (iterator.hasNext()) {
				// Fragments other than the TagEditorFragment pages are skipped. The masks they return
				// are OR'd into one field mask.
				Fragment next = iterator.next();
				if (!(next instanceof TagEditorFragment))
					continue;
				TagEditorFragment f = (TagEditorFragment) next;
				flag |= f.writeTag(editor.tag, writeTitle);
			}

	        if (!editor.multiMode) {
	        	// audioFile owns editor.tag, so committing it writes the pages' edits; if the file
	        	// cannot be written in place, the copy path is tried with the same mask.
	        	if (editor.audioFile != null) {
	        		try {
	    	        	editor.audioFile.commit();	    		
	        		} catch (CannotWriteException e) {
	        			Logger.error("TAGEDIT: can not write!");

	    				failed = !writeTagViaCopy(context, editor.tag, flag, editor.songPath, editor.songId);
	        		}
	        	} else
	        		JTagEditor.writeTagToNativeFor(editor, editor.tag,
	        			editor.songPath, flag);
	        } else {
	    		// Each song tries a direct write and then the copy path; a failed song marks the
	    		// save failed, but the loop goes on.
	    		for (int i=0; i < editor.songList.size(); i++) {
	    			try {
	    				JTagEditor.SongItem songItem = editor.songList.get(i);
	    				if (JTagEditor.writeTagToFileFor(editor, songItem.path,
	    						editor.tag, flag, false)) {
	    					// write OK
	    				} else if (writeTagViaCopy(context, editor.tag, flag, songItem.path, songItem.songId)) {
	    					// write OK
	    				} else
                            failed = true;

		            	publishProgress(i + 1);
	    			} catch (Exception e) {
	                    failed = true;
	    			}
				}
	        }
		} catch (Exception e) {
			Logger.error("TAGEDIT: exception!");
            failed = true;
		}
				
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);

		// On failure no scan runs, so the dialog and the saving state are cleared here rather than
		// in MediaScanListener.
		if (failed) {
			progressDialog.dismissSafely();
			
			Toast.makeText(editor, editor.getString(R.string.tag_msg_save_error), Toast.LENGTH_LONG).show();

			if (BuildUtils.isLollipopOrLater() && copyFailed) {
				FileUtil.showStoragePermissionDialog(editor);
			}
			
			editor.saving = false;
			MediaUtils.setTagSaving(editor, false);
		}
		else {
			String[] scanList;

			if (!editor.multiMode)
				scanList = new String[]{editor.songPath};
			else {
				scanList = new String[editor.songList.size()];
	    		for (int i=0; i < editor.songList.size(); i++)
	    	    	scanList[i] = editor.songList.get(i).path;
			}

			MediaScannerConnection.scanFile(context, scanList, null, new MediaScanListener(this));
		}
	}

	@Override
	public void onProgressUpdate(Integer... args) {
		super.onProgressUpdate(args);
		progressDialog.setProgress(args[0]);
	}

	/**
	 * Write tag via internal path (temporary copy)
	 */
	public final boolean writeTagViaCopy(Context context, Tag tag, int fieldFlag, String path, long songId) {
		// Returns false without trying when copy writes are disabled or before Lollipop; copyDone
		// turns true only after the tagged internal copy has been copied back.
		boolean copyDone = false;

		if (FeatureFlags.isCopyWriteDisabled())
			return false;

		File target = null;
		File internal = null;

    	if (!BuildUtils.isLollipopOrLater())
    		return false;

		try {
			if (FileUtil.isDocumentFileAvailable(context, path)) {
				// 외부 경로를 내부 경로로 복사 후 거기서 태그 수정한다음
				// 태그 수정 완료된 파일을 다시 외부 경로로 복사한다
				target = new File(path);
				internal = FileUtil.getExternalFile(context, target.getName());

                if (FileUtil.copyFileContent(context, target, internal)) {
                	Logger.log("TAGEDIT: copy from ext to int OK");

			        if (JTagEditor.writeTagToFileFor(editor, internal.getAbsolutePath(), tag, fieldFlag, true)) {
						if (FileUtil.copyFileContent(context, internal, target)) {
							Logger.log("TAGEDIT: copy from int to ext OK");
							copyDone = true;

						} else {
							Logger.log("TAGEDIT: copy from int to ext FAIL");
							copyFailed = true;
						}
			        }
            	}

				internal.delete();
            }
			else {
				copyFailed = true;
			}
        } catch (Exception e) {
        }

		// Removes the temporary copy also when an exception skipped the delete above.
		if (internal != null)
			internal.delete();
		return copyDone;
	}
}
