package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selneria.jetaudio.R;

/**
 * Chooses a folder. It browses like FileChooserDialog but lists no files, and its set button
 * stores the folder shown under prefKey and reports that folder's absolute path.
 */
public class FolderChooserDialog extends FileChooserDialog {
	public OnFolderSelectedListener folderListener;

	public interface OnFolderSelectedListener {
		void onFolderSelected(String path);
	}

	/**
	 * The copy command passes true for both flags; what they switch is not known from it, so they
	 * have no effect.
	 */
	public FolderChooserDialog(Activity activity, String prefKey, boolean flag1, boolean flag2, OnFolderSelectedListener listener) {
		// No file name contains "/", so FileChooserDialog's name filter leaves the file list empty.
		super(activity, null, "/", prefKey, null);
		this.folderListener = listener;
	}

	public FolderChooserDialog(Activity activity, String prefKey, OnFolderSelectedListener listener) {
		super(activity, null, "/", prefKey, null);
		this.folderListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button buttonSet = (Button) findViewById(R.id.set);
		if (buttonSet != null) {
			buttonSet.setVisibility(View.VISIBLE);
			buttonSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String path = FolderChooserDialog.this.currentDir.getAbsolutePath();
					// commit writes synchronously, as FileChooserDialog does for a picked file.
					FolderChooserDialog.this.prefs.edit().putString(FolderChooserDialog.this.prefKey, path).commit();
					if (FolderChooserDialog.this.folderListener != null) {
						FolderChooserDialog.this.folderListener.onFolderSelected(path);
					}
					FolderChooserDialog.this.dismiss();
				}
			});
		}
	}
}
