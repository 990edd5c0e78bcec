package unnamed;

import android.widget.RadioGroup;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.dialog.JFileSortDialog;
import com.selneria.jetaudio.folderBrowser.JFolderBrowserWnd;

/**
 * Stores the file sort mode as soon as a radio button is picked. Modes are the folder browser's:
 * 0 date, 1 size, 2 name, 3 extension.
 */
public class FileSortCheckedListener implements RadioGroup.OnCheckedChangeListener
{
	private final JFileSortDialog dialog;

	public FileSortCheckedListener(JFileSortDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * The mode of a radio button id, or -1 when no known button is checked.
	 */
	public static int sortModeOf(int checkedId)
	{
		if (checkedId == R.id.FileDate)
			return 0;
		if (checkedId == R.id.FileSize)
			return 1;
		if (checkedId == R.id.FileName)
			return 2;
		if (checkedId == R.id.FileExtesion)
			return 3;
		return -1;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		int mode = sortModeOf(checkedId);
		if (mode >= 0)
			MediaUtils.putIntPref(dialog, JFolderBrowserWnd.SORT_MODE_KEY, mode);
	}
}
