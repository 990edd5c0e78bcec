/*
 * Album sort dialog: it checks the radio button that matches the stored album sort mode, then
 * leaves selection changes and the ascending and descending buttons to listener classes. Both
 * direction buttons share one click listener instance, so that listener has to tell them apart by
 * view. The checked-change listener is attached only after the initial check, so restoring the
 * saved mode does not fire it.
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
import unnamed.AlbumSortButtonListener;
import unnamed.AlbumSortCheckedListener;

public class JAlbumSortDialog extends Activity
{

	private Button descendingButton;
	private Button ascendingButton;
	private RadioGroup sortGroup;
	private RadioButton titleRadio;
	private RadioButton yearRadio;
	private RadioButton artistRadio;
	private RadioButton songCountRadio;
	/**
	 * A single instance serves both direction buttons.
	 */
	private View.OnClickListener clickListener = new AlbumSortButtonListener(this);

	/**
	 * Lets the listener classes read the current selection from the private group.
	 */
	public static RadioGroup getSortGroup(JAlbumSortDialog c)
	{
		return c.sortGroup;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Hardware volume keys change music volume while the dialog is open.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sortdialog_album);
		descendingButton = (Button) findViewById(R.id.Decending);
		descendingButton.setOnClickListener(this.clickListener);
		ascendingButton = (Button) findViewById(R.id.Ascending);
		ascendingButton.setOnClickListener(this.clickListener);
		sortGroup = (RadioGroup) findViewById(R.id.radioGroupNameOpt);
		titleRadio = (RadioButton) findViewById(R.id.AlbumBrowserTitleRadio);
		artistRadio = (RadioButton) findViewById(R.id.AlbumBrowserArtistRadio);
		yearRadio = (RadioButton) findViewById(R.id.AlbumBrowserYearRadio);
		songCountRadio = (RadioButton) findViewById(R.id.AlbumBrowserNumberOfSongs);
		// Stored mode mapping: 0 is title, 1 artist, 3 year, 4 song count. Any other value leaves
		// no radio button checked.
		int sortMode = MediaUtils.getIntPref(this, "album_sort_mode", 0);
		switch (sortMode)
		{
		case 0:
			titleRadio.setChecked(true);
			break;
		case 1:
			artistRadio.setChecked(true);
			break;
		case 3:
			yearRadio.setChecked(true);
			break;
		case 4:
			songCountRadio.setChecked(true);
			break;
		}
		this.sortGroup.setOnCheckedChangeListener(new AlbumSortCheckedListener(this));
	}

}
