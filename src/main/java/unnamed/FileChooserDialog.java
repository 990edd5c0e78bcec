/*
 * Dialog that browses the device file system from a remembered directory and reports a chosen
 * file. The constructor resolves the start directory from preferences. onCreate wires the views
 * and posts the first listing. loadDirectory refills the shared entries list with an optional
 * "..", then visible folders, then files that pass the name filter. onItemClick either navigates,
 * or for a file stores the current directory under prefKey, notifies the listener and dismisses.
 * folderCount splits the entries into folder rows and file rows, for both icons and clicks.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileChooserDialog extends BaseDialog implements AdapterView.OnItemClickListener {
	public Context context;
	/**
	 * Directory being listed. The relative labels in entries resolve against it.
	 */
	public File currentDir;
	/**
	 * Row labels in adapter order. loadDirectory clears and refills the list, and onItemClick
	 * indexes it by position.
	 */
	public List<String> entries;
	public TextView currentPathView;
	public ListView folderList;
	public OnDirectoryChosenListener listener;
	public SharedPreferences prefs;
	public String prefKey;
	public String title;
	public String nameFilter;
	/**
	 * Number of leading entries, counting "..", that are shown with the folder icon.
	 */
	public int folderCount;

	public interface OnDirectoryChosenListener {
		void onChosen(String path);
	}

	public FileChooserDialog(Context context, String title, String nameFilter, String prefKey, OnDirectoryChosenListener listener) {
		super(context, ThemeUtils.getDialogTheme(context));
		this.entries = new ArrayList<>();
		this.context = context;
		this.listener = listener;
		this.prefKey = prefKey;
		this.title = title;
		this.nameFilter = nameFilter;
		this.prefs = MediaUtils.getPreferences(context);
		// The music folder is the fallback when nothing is stored under prefKey or the stored path
		// no longer exists.
		File defaultDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		this.currentDir = defaultDir;
		String defaultDirPath = this.prefs.getString(prefKey, defaultDir.getAbsolutePath());
		if ((new File(defaultDirPath)).exists()) {
			this.currentDir = new File(defaultDirPath);
		}
		// Walks up through parents until an existing directory is reached. For example, a stored
		// /a/b/c where only /a exists ends at /a.
		while (true) {
			if (this.currentDir.exists() && this.currentDir.isDirectory()) {
				return;
			}
			this.currentDir = this.currentDir.getParentFile();
		}
	}

	/**
	 * Runs only after onCreate has assigned currentPathView and folderList.
	 */
	private void loadDirectory(File dir) {
		this.currentDir = dir;
		try {
			// If the display-path helper throws, the raw absolute path is shown instead.
			this.currentPathView.setText(UrlUtils.getDisplayPath(this.context, dir));
		} catch (Exception unused) {
			this.currentPathView.setText(dir.getAbsolutePath());
		}
		this.entries.clear();
		File parentFile = dir.getParentFile();
		// ".." is offered only when the parent lists at least one child. An unreadable parent
		// returns null from listFiles and gets no ".." row.
		if (parentFile != null) {
			File[] parentFiles = parentFile.listFiles();
			if (parentFiles != null && parentFiles.length > 0) {
				this.entries.add("..");
			}
		}
		// ".." counts as a folder row even when the directory itself is empty or unreadable.
		this.folderCount = this.entries.size();
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {

			final Collator collator = MediaUtils.createCollator();
			// Directories sort before files, and each group is ordered by collator-aware name
			// comparison.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File file1, File file2) {
					if (file1.isDirectory() && file2.isDirectory()) {
						return LatencyKeyUtil.compareStrings(file1.getName(), file2.getName(), collator);
					}
					if (file1.isDirectory() && !file2.isDirectory()) {
						return -1;
					}
					if (!file1.isDirectory() && file2.isDirectory()) {
						return 1;
					}
					return LatencyKeyUtil.compareStrings(file1.getName(), file2.getName(), collator);
				}
			});

			for (int i = 0; i < files.length; i++) {
				String name = files[i].getName();
				// Hidden folders, names starting with a dot and the two named folders (matched
				// case-insensitively) are left out.
				if (files[i].isDirectory() && !files[i].isHidden() && !name.startsWith(".") && !name.equalsIgnoreCase("lost.dir") && !name.equalsIgnoreCase("BackupPlus")) {
					this.entries.add(name);
				}
			}
			// Every entry added after this point is a file row.
			this.folderCount = this.entries.size();

			for (int i = 0; i < files.length; i++) {
				String name = files[i].getName();
				if (!files[i].isDirectory()) {
					// An empty or null filter keeps every file. Otherwise a file is kept only if
					// its name contains the filter as a substring.
					if (!TextUtils.isEmpty(this.nameFilter)) {
						if (name.contains(this.nameFilter)) {
							this.entries.add(name);
						}
					} else {
						this.entries.add(name);
					}
				}
			}
		}
		setEntries(this.entries);
	}

	public void setEntries(List<String> list) {
		// A fresh adapter is built for each listing over the shared entries list.
		ArrayAdapter adapter = new ArrayAdapter<String>(this.context, R.layout.folderlist_item, R.id.title, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				try {
					ImageView imageView = (ImageView) row.findViewById(R.id.icon);
					TextView textView = (TextView) row.findViewById(R.id.title);
					// Positions below folderCount get the folder icon and the rest get the file
					// icon, which keeps icons in step with the ordering from loadDirectory.
					if (position < FileChooserDialog.this.folderCount) {
						imageView.setImageResource(R.drawable.defimage_folder_200);
					} else {
						imageView.setImageResource(R.drawable.ic_mp_playlist_list_200);
					}
				} catch (Exception unused) {
				}
				return row;
			}
		};
		this.folderList.setAdapter(adapter);
		this.folderList.setOnItemClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// currentPathView and folderList are assigned only here, so no listing can happen before
		// onCreate.
		setContentView(R.layout.choose_directory);
		setTitle(this.title);
		this.currentPathView = (TextView) findViewById(R.id.current_folder);
		this.folderList = (ListView) findViewById(R.id.folder_list);
		final Context dialogContext = getContext();
		Button buttonSet = (Button) findViewById(R.id.set);
		if (buttonSet != null) {
			// This dialog picks files, so the set button is hidden.
			buttonSet.setVisibility(View.GONE);
		}
		Button buttonCancel = (Button) findViewById(R.id.cancel);
		if (buttonCancel != null) {
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FileChooserDialog.this.dismiss();
				}
			});
		}
		Button buttonGoTo = (Button) findViewById(R.id.go_to);
		if (buttonGoTo != null) {
			buttonGoTo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// The picker appears only when there is more than one root. With a single
						// root or null the button does nothing, and any exception is swallowed.
						final String[] folders = MediaUtils.getMusicRoots(dialogContext, true);
						if (folders != null) {
							if (folders.length > 1) {
								AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
								builder.setTitle(R.string.goto_default_music_folder).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setItems(folders, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										File file = new File(folders[which]);
										// A chosen root that is missing, not a directory or
										// unreadable is ignored.
										if (file.exists() && file.isDirectory() && file.canRead()) {
											FileChooserDialog.this.loadDirectory(file);
										}
									}
								});
								builder.create().show();
							}
						}
					} catch (Exception unused) {
					}
				}
			});
		}
		// Posting to the list view runs the first listing on a later pass of the UI thread instead
		// of inside onCreate.
		this.folderList.post(new Runnable() {
			@Override
			public void run() {
				FileChooserDialog.this.loadDirectory(FileChooserDialog.this.currentDir);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
		// Position 0 means "go to the parent" only when that row is labeled "..".
		if (position == 0 && this.entries.get(0).equals("..") && this.currentDir.getParentFile() != null) {
			loadDirectory(this.currentDir.getParentFile());
			return;
		}
		File file = new File(this.currentDir.getAbsolutePath() + "/" + this.entries.get(position));
		// Rows that no longer exist or cannot be read do nothing when clicked.
		if (file.exists() && file.canRead()) {
			if (file.isDirectory()) {
				loadDirectory(file);
				return;
			}
			// The containing directory is stored, not the file, so the next dialog opens where
			// this one ended.
			String absolutePath = this.currentDir.getAbsolutePath();
			// commit writes synchronously, so the preference is saved before the listener runs.
			this.prefs.edit().putString(this.prefKey, absolutePath).commit();
			OnDirectoryChosenListener onDirectoryChosenListener = this.listener;
			if (onDirectoryChosenListener != null) {
				onDirectoryChosenListener.onChosen(file.getAbsolutePath());
			}
			dismiss();
		}
	}
}
