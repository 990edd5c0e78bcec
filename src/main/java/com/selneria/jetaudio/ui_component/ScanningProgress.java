/*
 * Shows a small untitled window while waiting for the external media store to answer queries, then
 * closes itself. A delayed Handler message (what = 0) polls once after 1 s. If storage is mounted
 * and a playlists query returns a cursor, the result becomes RESULT_OK; a null cursor reschedules
 * the poll every 3 s. If storage is not mounted, it finishes with the default cancelled result.
 */
package com.selneria.jetaudio.ui_component;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.Window;

import com.selneria.jetaudio.R;

import com.selneria.jetaudio.MediaUtils;

public class ScanningProgress extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout shown depends on whether external storage is removable.
		setContentView(Environment.isExternalStorageRemovable() ? R.layout.scanning : R.layout.scanning_nosdcard);
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
		// The result starts as cancelled, so every exit except a successful query reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		
		Message message = messageHandler.obtainMessage(0);
		messageHandler.sendMessageDelayed(message, 1000);
	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String status = Environment.getExternalStorageState();
				// When storage is not mounted, the query is skipped and the activity finishes
				// still cancelled.
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					Cursor cursor = MediaUtils.query(ScanningProgress.this,
							MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
					if (cursor == null) {
						// media store not ready yet, check again later
						Message message = messageHandler.obtainMessage(0);
						messageHandler.sendMessageDelayed(message, 3000);
						// The break skips finish(), so the window stays open until the next poll.
						break;
					}
					cursor.close();
					ScanningProgress.this.setResult(RESULT_OK);
				}
				ScanningProgress.this.finish();
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// Dropping queued polls keeps a pending message from querying or finishing after the
		// activity is destroyed.
		messageHandler.removeMessages(0);
		super.onDestroy();
	}
}
