/*
 * Track sort dialog: it restores the stored track sort mode into a radio group of six options and
 * leaves changes and the ascending and descending buttons to listener classes. One click listener
 * instance is shared by both direction buttons. The checked-change listener is attached only after
 * the initial check, so restoring the saved mode does not report a change.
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

import com.selneria.jetaudio.MediaUtils;
import unnamed.TrackSortButtonListener;
import unnamed.TrackSortCheckedListener;

public class JTrackSortDialog extends Activity
{

	private Button descendingButton;
	private Button ascendingButton;
	private RadioGroup sortGroup;
	private RadioButton titleRadio;
	private RadioButton dateAddedRadio;
	private RadioButton dateModifiedRadio;
	private RadioButton durationRadio;
	private RadioButton albumRadio;
	private RadioButton artistRadio;
	/**
	 * A single instance serves both direction buttons.
	 */
	private View.OnClickListener clickListener = new TrackSortButtonListener(this);

	/**
	 * Lets the listener classes read the current selection from the private group.
	 */
	public static RadioGroup getSortGroup(JTrackSortDialog c)
	{
		return c.sortGroup;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sortdialog_track);
		descendingButton = (Button) findViewById(R.id.Decending);
		descendingButton.setOnClickListener(this.clickListener);
		ascendingButton = (Button) findViewById(R.id.Ascending);
		ascendingButton.setOnClickListener(this.clickListener);
		sortGroup = (RadioGroup) findViewById(R.id.radioGroupNameOpt);
		titleRadio = (RadioButton) findViewById(R.id.CursorTitle);
		dateAddedRadio = (RadioButton) findViewById(R.id.CursorDateAdded);
		dateModifiedRadio = (RadioButton) findViewById(R.id.CursorDateModified);
		durationRadio = (RadioButton) findViewById(R.id.CursorDuration);
		albumRadio = (RadioButton) findViewById(R.id.CursorAlbum);
		artistRadio = (RadioButton) findViewById(R.id.CursorArtist);
		// Stored mode mapping: 0 is title, 1 artist, 2 album, 5 duration, 6 date modified, 7 date
		// added. Any other value checks nothing.
		int sortMode = MediaUtils.getIntPref(this, "track_sort_mode", 0);
		// With no stored preference the default 0 checks title. Modes 3 and 4 have no button here,
		// so they leave the group unchecked.
		switch (sortMode)
		{
		case 0:
			titleRadio.setChecked(true);
			break;
		case 1:
			artistRadio.setChecked(true);
			break;
		case 2:
			albumRadio.setChecked(true);
			break;
		case 5:
			durationRadio.setChecked(true);
			break;
		case 6:
			dateModifiedRadio.setChecked(true);
			break;
		case 7:
			dateAddedRadio.setChecked(true);
			break;
		}
		this.sortGroup.setOnCheckedChangeListener(new TrackSortCheckedListener(this));
	}

}
