package unnamed;

import android.widget.RadioGroup;

import com.selneria.jetaudio.AlbumBrowserActivity;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.dialog.JAlbumSortDialog;

/**
 * Stores the album sort mode as soon as a radio button is picked. Modes are AlbumBrowserActivity's:
 * 0 title, 1 artist, 3 year, 4 song count.
 */
public class AlbumSortCheckedListener implements RadioGroup.OnCheckedChangeListener
{
	private final JAlbumSortDialog dialog;

	public AlbumSortCheckedListener(JAlbumSortDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * The mode of a radio button id, or -1 when no known button is checked.
	 */
	public static int sortModeOf(int checkedId)
	{
		if (checkedId == R.id.AlbumBrowserTitleRadio)
			return 0;
		if (checkedId == R.id.AlbumBrowserArtistRadio)
			return 1;
		if (checkedId == R.id.AlbumBrowserYearRadio)
			return 3;
		if (checkedId == R.id.AlbumBrowserNumberOfSongs)
			return 4;
		return -1;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		int mode = sortModeOf(checkedId);
		if (mode >= 0)
			MediaUtils.putIntPref(dialog, AlbumBrowserActivity.getAlbumSortKey(0), mode);
	}
}
