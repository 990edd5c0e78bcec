package unnamed;

import android.widget.RadioGroup;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.TrackBrowserActivity;
import com.selneria.jetaudio.dialog.JTrackSortDialog;

/**
 * Stores the track sort mode as soon as a radio button is picked. Modes are TrackBrowserActivity's:
 * 0 title, 1 artist, 2 album, 5 duration, 6 date modified, 7 date added.
 */
public class TrackSortCheckedListener implements RadioGroup.OnCheckedChangeListener
{
	private final JTrackSortDialog dialog;

	public TrackSortCheckedListener(JTrackSortDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * The mode of a radio button id, or -1 when no known button is checked.
	 */
	public static int sortModeOf(int checkedId)
	{
		if (checkedId == R.id.CursorTitle)
			return 0;
		if (checkedId == R.id.CursorArtist)
			return 1;
		if (checkedId == R.id.CursorAlbum)
			return 2;
		if (checkedId == R.id.CursorDuration)
			return 5;
		if (checkedId == R.id.CursorDateModified)
			return 6;
		if (checkedId == R.id.CursorDateAdded)
			return 7;
		return -1;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		int mode = sortModeOf(checkedId);
		if (mode >= 0)
			MediaUtils.putIntPref(dialog, TrackBrowserActivity.getTrackSortModeKey(), mode);
	}
}
