package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.TrackBrowserActivity;
import com.selneria.jetaudio.dialog.JTrackSortDialog;

/**
 * Ascending and Descending of the track sort dialog: stores the checked mode and the direction
 * (0 ascending, 1 descending) under the keys the track browser reads, tells the browsers that the
 * track order changed (they drop their cached play-all lists), then closes with RESULT_OK.
 */
public class TrackSortButtonListener implements View.OnClickListener
{
	private final JTrackSortDialog dialog;

	public TrackSortButtonListener(JTrackSortDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		int mode = TrackSortCheckedListener.sortModeOf(JTrackSortDialog.getSortGroup(dialog).getCheckedRadioButtonId());
		if (mode >= 0)
			MediaUtils.putIntPref(dialog, TrackBrowserActivity.getTrackSortModeKey(), mode);
		MediaUtils.putIntPref(dialog, TrackBrowserActivity.getTrackSortOrderKey(), v.getId() == R.id.Decending ? 1 : 0);
		Logger.sendBroadcast(dialog, new Intent("com.selneria.jetaudio.tracksortchanged"));
		dialog.setResult(Activity.RESULT_OK);
		dialog.finish();
	}
}
