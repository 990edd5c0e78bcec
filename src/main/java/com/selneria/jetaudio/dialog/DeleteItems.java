/*
 * Confirmation dialog for deleting a set of media items: it shows a prompt supplied by the caller
 * and hands the actual work to click listeners. The launching intent carries "description",
 * "items" as a long array of ids, and "Characterset", which is used to convert the prompt before
 * display. The confirm listener reaches the ids through the static getItems accessor because the
 * field is private.
 */
package com.selneria.jetaudio.dialog;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import unnamed.DeleteConfirmClickListener;
import unnamed.DeleteCancelClickListener;
import unnamed.LatencyKeyUtil;

public class DeleteItems extends Activity
{
	private long[] items;
	private View.OnClickListener clickListener = new DeleteConfirmClickListener(this);

	/**
	 * Static accessor for the listener classes; it returns null if the intent carried no "items"
	 * array.
	 */
	public static long[] getItems(DeleteItems activity)
	{
		return activity.items;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Hardware volume keys change music volume while the dialog is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_delete);
		promptText = (TextView) findViewById(R.id.prompt);
		deleteButton = (Button) findViewById(R.id.delete);
		deleteButton.setOnClickListener(this.clickListener);
		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new DeleteCancelClickListener(this));
		// getExtras returns null when the intent has no extras, so this dialog has to be started
		// with them.
		Bundle bundle = getIntent().getExtras();
		String s = bundle.getString("description");
		this.items = bundle.getLongArray("items");
		String characterSet = bundle.getString("Characterset");
		s = LatencyKeyUtil.convertCharset(s, characterSet);
		promptText.setText(s);
	}

	/**
	 * From Android 11 on, the delete started by the confirm listener is a system request whose
	 * answer lands here; MediaUtils finishes (or cancels) it and the listener closes the dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		MediaUtils.handleDeleteResult(this, resultCode, true);
	}

	private TextView promptText;
	private Button deleteButton;
}
