package unnamed;

import android.app.Activity;
import android.view.View;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.dialog.JFileSortDialog;
import com.selneria.jetaudio.folderBrowser.JFolderBrowserWnd;

/**
 * Ascending and Descending of the file sort dialog: stores the checked mode and the direction
 * (0 ascending, 1 descending) under the folder browser's keys, then closes with RESULT_OK.
 */
public class FileSortButtonListener implements View.OnClickListener
{
	private final JFileSortDialog dialog;

	public FileSortButtonListener(JFileSortDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		int mode = FileSortCheckedListener.sortModeOf(JFileSortDialog.getSortGroup(dialog).getCheckedRadioButtonId());
		if (mode >= 0)
			MediaUtils.putIntPref(dialog, JFolderBrowserWnd.SORT_MODE_KEY, mode);
		MediaUtils.putIntPref(dialog, JFolderBrowserWnd.SORT_ORDER_KEY, v.getId() == R.id.Decending ? 1 : 0);
		dialog.setResult(Activity.RESULT_OK);
		dialog.finish();
	}
}
