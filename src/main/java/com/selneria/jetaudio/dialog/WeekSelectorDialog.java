/*
 * Lets the user pick a number of weeks on a cyclic wheel for playlist ids -1, -10 or -11, each
 * with its own preference key, and returns the id with RESULT_OK. onCreate reads the stored count,
 * or after recreation the saved wheel position, turns it into a zero-based position and fills the
 * wheel from the weeklist array. Only for -11 an infinity entry is appended. The save listener
 * maps the position back to a count, stores 0 for the thirteenth slot and writes the preference
 * only for the three known ids.
 */
package com.selneria.jetaudio.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selneria.jetaudio.Activity_Root;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.ui_component.WheelPicker.WheelPicker;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ThemeUtils;

public class WeekSelectorDialog extends Activity_Root
    {
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
            // Positions are zero-based, so position 4 means 5 weeks and position 12 gives 13,
            // which is then stored as 0.
            int numweeks = wheelPicker.getCurrentItemPosition() + 1;
		    if (numweeks == 13) // At the end position we will use infinity.
		        numweeks = 0; 
		    // Any other id, including the default -99, writes nothing but still returns RESULT_OK
		    // with the id.
		    if (playlistId == -1L) {
		        MediaUtils.putIntPref(WeekSelectorDialog.this, "numweeks", numweeks);
		    } else if (playlistId == -10L) {
		    	MediaUtils.putIntPref(WeekSelectorDialog.this, "numweeks_recently_played", numweeks);
		    } else if (playlistId == -11L) {
		    	MediaUtils.putIntPref(WeekSelectorDialog.this, "numweeks_most_played", numweeks);
		    } 
		    Intent intent = new Intent();
		    intent.putExtra("playlist_id", playlistId);
            setResult(RESULT_OK, intent);
		    finish();
	    }
    };

    public long playlistId;
    public WheelPicker wheelPicker;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
        {
        ThemeUtils.applyTheme(this);		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weekpicker);

        wheelPicker = (WheelPicker) findViewById(R.id.weeks_wheel);
        int numWeeks = 0;
        // The saved value is already a wheel position, so it skips the minus-one conversion below.
        if (savedInstanceState != null) {
            numWeeks = savedInstanceState.getInt("numweeks", 0);
            playlistId = savedInstanceState.getLong("playlist_id", -99);
        } else {
            playlistId = getIntent().getLongExtra("playlist_id", -99);
            if (playlistId == -1L) {
                numWeeks = MediaUtils.getIntPref(this, "numweeks", 2);
            } else if (playlistId == -10L) {
            	numWeeks = MediaUtils.getIntPref(this, "numweeks_recently_played", 2);
            } else if (playlistId == -11L) {
            	numWeeks = MediaUtils.getIntPref(this, "numweeks_most_played", 0);
            	if (numWeeks == 0) // Stored 0 is infinity, which sits at position 12.
            	    numWeeks = 13;
            } else {
            	// Unknown ids start at 1 week, which is position 0.
            	numWeeks = 1;
            }
            // Turns a week count into a wheel position, for example 2 weeks gives position 1 and
            // the infinity value 13 gives 12.
            numWeeks = numWeeks - 1;
        }
        
        String[] items = this.getResources().getStringArray(R.array.weeklist);
        // Add infinity option at end of list for Most Played.
        if (playlistId == -11L) {
          ArrayList<String> list = new ArrayList<String>(Arrays.asList(items));
          list.add("\u221E");
          items = list.toArray(new String[list.size()]);
        }
        
        wheelPicker.setData(Arrays.asList(items));
        wheelPicker.setCyclic(true);
        wheelPicker.setSelectedItemPosition(numWeeks, false);
        Button saveButton = (Button) findViewById(R.id.set);
        saveButton.setOnClickListener(saveClickListener);
    
        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            setResult(RESULT_CANCELED);
	            finish();
	        }
        });
        setTitle(R.string.weekpicker_title);
    }
    
    @Override
    public void onResume()
        {
        super.onResume();
        }
    
    /*
     * Called before the activity goes out of view
     */
    @Override
    public void onSaveInstanceState(Bundle b)
        {
        super.onSaveInstanceState(b);
        // Stores the wheel position, not the week count, matching how onCreate reads it back
        // without conversion.
        b.putInt("numweeks", wheelPicker.getCurrentItemPosition());
        b.putLong("playlist_id", playlistId);
        }
    }
