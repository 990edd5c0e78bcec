/*
 * File sort dialog for the folder browser: it restores the stored file sort mode into a radio
 * group and leaves changes and the ascending and descending buttons to listener classes. The mode
 * is read under the folder browser's SORT_MODE_KEY, so both screens share one stored value. The
 * checked-change listener is set after the initial check, so restoring does not trigger it.
 */
package com.selneria.jetaudio.dialog;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selneria.jetaudio.R;
import com.selneria.jetaudio.folderBrowser.JFolderBrowserWnd;

import com.selneria.jetaudio.MediaUtils;
import unnamed.FileSortButtonListener;
import unnamed.FileSortCheckedListener;

public class JFileSortDialog extends Activity
{

	private Button descendingButton;
	private Button ascendingButton;
	private RadioGroup sortGroup;
	private RadioButton nameRadio;
	private RadioButton extensionRadio;
	private RadioButton dateRadio;
	private RadioButton sizeRadio;
	private View.OnClickListener clickListener = new FileSortButtonListener(this);

	/**
	 * Lets the listener classes read the current selection from the private group.
	 */
	public static RadioGroup getSortGroup(JFileSortDialog c)
	{
		return c.sortGroup;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sortdialog_file);
		descendingButton = (Button) findViewById(R.id.Decending);
		descendingButton.setOnClickListener(this.clickListener);
		ascendingButton = (Button) findViewById(R.id.Ascending);
		ascendingButton.setOnClickListener(this.clickListener);
		sortGroup = (RadioGroup) findViewById(R.id.radioGroupNameOpt);
		nameRadio = (RadioButton) findViewById(R.id.FileName);
		extensionRadio = (RadioButton) findViewById(R.id.FileExtesion);
		dateRadio = (RadioButton) findViewById(R.id.FileDate);
		sizeRadio = (RadioButton) findViewById(R.id.FileSize);
		int sortMode = MediaUtils.getIntPref(this, JFolderBrowserWnd.SORT_MODE_KEY, 0);
		// Stored mode mapping: 0 is date, 1 size, 2 name, 3 extension. The default 0 means that
		// with nothing stored, date is checked, and any other value leaves no button checked.
		switch (sortMode)
		{
		case 0:
			dateRadio.setChecked(true);
			break;
		case 1:
			sizeRadio.setChecked(true);
			break;
		case 2:
			nameRadio.setChecked(true);
			break;
		case 3:
			extensionRadio.setChecked(true);
			break;
		}
		this.sortGroup.setOnCheckedChangeListener(new FileSortCheckedListener(this));
	}

}
