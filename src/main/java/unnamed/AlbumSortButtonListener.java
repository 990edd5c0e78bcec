package unnamed;

import android.app.Activity;
import android.view.View;

import com.selneria.jetaudio.AlbumBrowserActivity;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.dialog.JAlbumSortDialog;

/**
 * Ascending and Descending of the album sort dialog: stores the checked mode and the direction
 * (0 ascending, 1 descending) under the keys the album browser reads, then closes with RESULT_OK.
 */
public class AlbumSortButtonListener implements View.OnClickListener
{
	private final JAlbumSortDialog dialog;

	public AlbumSortButtonListener(JAlbumSortDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		int mode = AlbumSortCheckedListener.sortModeOf(JAlbumSortDialog.getSortGroup(dialog).getCheckedRadioButtonId());
		if (mode >= 0)
			MediaUtils.putIntPref(dialog, AlbumBrowserActivity.getAlbumSortKey(0), mode);
		MediaUtils.putIntPref(dialog, AlbumBrowserActivity.getAlbumSortDirKey(0), v.getId() == R.id.Decending ? 1 : 0);
		dialog.setResult(Activity.RESULT_OK);
		dialog.finish();
	}
}
