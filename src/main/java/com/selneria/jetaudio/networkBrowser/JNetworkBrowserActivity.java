package com.selneria.jetaudio.networkBrowser;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.selneria.jetaudio.Browser_Base;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ArtworkCache;
import unnamed.AsyncRunner;
import unnamed.AudioFileTypes;
import unnamed.BrowserListAdapter;
import unnamed.DiscoveryListener;
import unnamed.FileEntry;
import unnamed.LatencyKeyUtil;
import unnamed.ListResult;
import unnamed.Logger;
import unnamed.MediaFile2;
import unnamed.RemoteAccount;
import unnamed.ScanTask;
import unnamed.ServerDialog;
import unnamed.ServerStore;
import unnamed.TcpDiscoveryScanner;
import unnamed.ThemeUtils;
import unnamed.UrlUtils;

/**
 * The network tab. Its top level lists the saved SMB and WebDAV servers (ServerStore), followed by
 * the SMB hosts found by a LAN scan; below that it lists the shares, folders and files of the
 * server being browsed. A listing runs in the background: SMB tries SMB2 first unless the host is
 * known to speak SMB1, and falls back to SMB1 through Smb1BrowseCallbacks; WebDAV and cloud paths
 * go through DavBrowseCallbacks. Playing, queueing and downloading expand the chosen rows with
 * ScanFilesTask and DownloadFilesTask. Paths keep their credentials ("smb://user:pass@host/..."),
 * so every row can be opened on its own; only the displayed path drops them.
 */
public class JNetworkBrowserActivity extends Browser_Base implements ServiceConnection {

	/**
	 * Lists a folder for the browse task, on its thread, and reports the outcome, which the
	 * implementations hand to the UI thread.
	 */
	public interface BrowseCallbacks {
		ListResult listEntries(RemoteAccount file, String rootPath);

		void onSuccess(String path);

		void onError(String path, String message);
	}

	/**
	 * Receives the files a ScanFilesTask collected, on the UI thread.
	 */
	public interface ListResultCallback {
		void onResults(ArrayList<MediaFile2> files);
	}

	/**
	 * Folders come before files in either order. Modes as in JFileSortDialog: 0 date, 1 size, 2
	 * name, 3 extension; entries that tie are ordered by name. An order of 0 is ascending.
	 */
	public static class SortComparator implements Comparator<FileEntry> {
		public final int sortMode;
		public final int direction;
		public final Collator collator;

		public SortComparator(int mode, int order) {
			sortMode = mode;
			direction = order == 0 ? 1 : -1;
			collator = MediaUtils.createCollator();
		}

		@Override
		public int compare(FileEntry lhs, FileEntry rhs) {
			if (lhs.isDirectory() != rhs.isDirectory()) {
				return lhs.isDirectory() ? -1 : 1;
			}
			int result = 0;
			switch (sortMode) {
			case 0:
				result = Long.compare(lhs.getModifiedTime(), rhs.getModifiedTime());
				break;
			case 1:
				result = Long.compare(lhs.getSize(), rhs.getSize());
				break;
			case 3:
				result = LatencyKeyUtil.compareWithCollator(lhs.getExtension(), rhs.getExtension(), collator);
				break;
			}
			if (result == 0) {
				result = LatencyKeyUtil.compareWithCollator(lhs.getFileName(), rhs.getFileName(), collator);
			}
			return result * direction;
		}
	}

	public static final String DOWNLOAD_PATH_KEY = "network_download_path";

	public GridView gridView;
	public BrowserListAdapter adapter;
	/** The rows of the list: the server list, or the entries of currentPath. */
	public ArrayList<FileEntry> fileEntries = new ArrayList<FileEntry>();
	/** The entries of the last successful listing, until they are put into the list. */
	public FileEntry[] listedEntries = null;
	/** The saved servers; they are the first rows of the server list. */
	public ArrayList<RemoteAccount> servers = new ArrayList<RemoteAccount>();
	/** The hosts found by the LAN scan; they follow the saved servers. */
	public ArrayList<FileEntry> foundHosts = new ArrayList<FileEntry>();
	/** The folder shown, or null while the server list is shown. */
	public String currentPath = null;
	/** The path of the server row the current folder was reached from. */
	public String rootPath = null;
	/** The folder left by going up, so that the parent's list can point at it. */
	public String previousPath = null;
	public boolean busy = false;
	public FileEntry contextItem = null;
	public int contextPosition = -1;
	public ScanTask hostScanner = null;

	public static List<FileEntry> getFileEntries(JNetworkBrowserActivity activity) {
		return activity.fileEntries;
	}

	public static MediaPlaybackService getMediaService(JNetworkBrowserActivity activity) {
		return activity.playbackService;
	}

	/**
	 * The download service reports to this screen from now on, and its toolbar is shown.
	 */
	public static void notifyDownloadStarted(JNetworkBrowserActivity activity) {
		activity.registerDownloadReceiver();
		activity.updateDownloadToolbar();
		activity.setDownloadToolbarVisible(true);
	}

	/**
	 * After a listing of path: when it succeeded, path becomes the folder shown. When it failed,
	 * the user is told that the host cannot be reached, and for SMB is offered to log in to it.
	 */
	public static void showPath(JNetworkBrowserActivity activity, String path, boolean success) {
		if (success) {
			activity.currentPath = path;
			activity.showPathText(activity.displayPath(path));
			return;
		}
		activity.listedEntries = null;
		String msg = String.format(activity.getString(R.string.network_access_error_msg),
				JNetworkUtils.getHostFromPath(path, true));
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		if (UrlUtils.isSmbUrl(path)) {
			activity.showServerDialog(new RemoteAccount(path, false), -1, true);
		}
	}

	/**
	 * Shows the entries of the last listing and scrolls to position (-1: the top). With refresh
	 * false the rows shown stay and only the position changes.
	 */
	public static void loadFolder(JNetworkBrowserActivity activity, int position, boolean refresh) {
		if (refresh) {
			activity.setEntries(activity.listedEntries);
		}
		activity.scrollToRow(position);
	}

	/**
	 * Shows the entries of path, a folder just entered or gone up to. Selection mode ends. With a
	 * position of -1 the list points at the folder that was left, if it is among them.
	 */
	public static void openFolder(JNetworkBrowserActivity activity, String path, int position) {
		activity.hideMultiSelect();
		activity.setEntries(activity.listedEntries);
		if (position < 0 && activity.previousPath != null) {
			String previous = UrlUtils.removeTrailingSlash(activity.previousPath);
			for (int i = 0; i < activity.fileEntries.size(); i++) {
				if (UrlUtils.removeTrailingSlash(activity.fileEntries.get(i).getPath()).equalsIgnoreCase(previous)) {
					position = i;
					break;
				}
			}
		}
		activity.previousPath = null;
		activity.scrollToRow(position);
	}

	/**
	 * Shows the entries listed for path, a path that is not a network URL, as they are.
	 */
	public static void openPath(JNetworkBrowserActivity activity, String path, int position) {
		activity.currentPath = path;
		activity.showPathText(path);
		activity.setEntries(activity.listedEntries);
		activity.scrollToRow(position);
	}

	@Override
	public String getSubtitle() {
		if (getBrowserMode() == 2)
			return "layout_style_preferences_network2";
		else
			return "layout_style_preferences_network";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.layoutStyle = Integer.valueOf(this.prefs.getString(getSubtitle(), "1"));
		this.layoutManager = new ArtworkCache(this, this, this.layoutStyle);
		this.adapter = new BrowserListAdapter(this, this.layoutStyle, this.layoutManager);
		this.adapter.setEncoding(this.charsetName);
		this.adapter.setSwipeEnabled(this.prefs.getBoolean("browser_use_swipe_buttons", true));
		applyThemeColors(Integer.valueOf(this.prefs.getString("layout_theme_preferences", "0")), this.layoutStyle);

		setContentView(R.layout.media_picker_activity_grid);
		ThemeUtils.applyWindowTheme(this);
		setupTabs(R.id.cloudtab);
		initViews(false, 0);
		setTitleRes(R.string.network_menu);
		setupTopStatusbar();
		setupMultiSelectToolbar();

		this.gridView = (GridView) findViewById(R.id.list);
		this.listView2 = this.gridView;
		updateGridColumns(this.gridView, this.layoutStyle, getBrowserMode());
		this.gridView.setAdapter(this.adapter);
		this.gridView.setOnItemClickListener(this.itemClickListener);
		scheduleScrollRestore(this.gridView, true);
		updateItemLongClickListener();

		showServerList();

		mediaLibrary = MediaUtils.bindToService(this, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A download started from an earlier visit keeps reporting to the toolbar.
		if (JDownloadService.isRunning()) {
			registerDownloadReceiver();
			updateDownloadToolbar();
		}
	}

	@Override
	public void onDestroy() {
		if (hostScanner != null) {
			hostScanner.cancel();
			hostScanner = null;
		}
		unregisterDownloadReceiver();
		if (gridView != null)
			gridView.setAdapter(null);
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		super.onServiceConnected(name, service);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		if (adapter != null && adapter.isSelectionMode()) {
			hideMultiSelect();
			return;
		}
		if (currentPath != null) {
			if (!busy) {
				goUp();
			}
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Opens folders and plays files. In selection mode a tap selects or unselects the row.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			try {
				if (busy || closeOpenAdapter() || position >= fileEntries.size()) {
					return;
				}
				if (adapter.isSelectionMode()) {
					adapter.toggleItem(position);
					return;
				}
				FileEntry entry = fileEntries.get(position);
				if (entry.isDirectory()) {
					openEntry(position);
				} else if (!isDoubleTap(position)) {
					playFrom(entry, new PlayPathListener(JNetworkBrowserActivity.this, entry, true));
				}
			} catch (Exception e) {
				Logger.error("NETWORK: itemClick: " + e.toString());
			}
		}
	};

	/**
	 * A server row opens the server, with the credentials remembered for a found host that has
	 * none; any other folder row opens that folder.
	 */
	public final void openEntry(int position) {
		FileEntry entry = fileEntries.get(position);
		String path = entry.getPath();
		if (currentPath == null) {
			RemoteAccount account = new RemoteAccount(path, false);
			if (position >= servers.size() && TextUtils.isEmpty(account.getUser())) {
				RemoteAccount saved = ServerStore.findCredentials(this, account);
				if (saved != null) {
					account.setDomain(saved.getDomain());
					account.setUser(saved.getUser());
					account.setPassword(saved.getPassword());
					path = JNetworkUtils.buildPath(account, true, false);
				}
			}
			rootPath = path;
		}
		previousPath = null;
		browse(path, -1, false);
	}

	/**
	 * From a server's top folder back to the server list, otherwise to the parent folder.
	 */
	public final void goUp() {
		RemoteAccount account = new RemoteAccount(currentPath, true);
		String remote = account.getRemotePath();
		if (TextUtils.isEmpty(remote) || remote.equals("/")
				|| UrlUtils.removeTrailingSlash(currentPath).equalsIgnoreCase(UrlUtils.removeTrailingSlash(rootPath))) {
			showServerList();
			return;
		}
		account.setFullPath(account.getHost() + remote.substring(0, remote.lastIndexOf('/')));
		previousPath = currentPath;
		browse(JNetworkUtils.buildPath(account, true, true), -1, false);
	}

	/**
	 * Lists path in the background. position is the row to show once the listing is in. reload
	 * refreshes the folder shown instead of entering a new one.
	 */
	public final void browse(final String path, final int position, final boolean reload) {
		final RemoteAccount account = new RemoteAccount(path, false);
		final boolean dav = UrlUtils.isHttpOrCloudNormalized(account.getUrl());
		final BrowseCallbacks callbacks = dav ? new DavBrowseCallbacks(this, position)
				: new Smb1BrowseCallbacks(this, reload, position);
		setBusy(true);
		AsyncRunner.execute(false, new AsyncRunner.Task() {
			@Override
			public boolean doInBackground() {
				int version = 0;
				if (!dav) {
					version = JNetworkUtils.findServerVersionForHost(account.getHost());
					if (version != 1) {
						ListResult result = JSmb2Utils.listSharesOrFiles(path);
						if (result != null && result.error == 0 && result.items != null) {
							if (version == 0) {
								JNetworkUtils.saveServerVersionForHost(account.getHost(), 2);
							}
							listedEntries = result.items;
							return true;
						}
					}
				}
				ListResult result = callbacks.listEntries(account, path);
				if (result != null && result.error == 0 && result.items != null) {
					if (!dav && version == 0) {
						JNetworkUtils.saveServerVersionForHost(account.getHost(), 1);
					}
					listedEntries = result.items;
					callbacks.onSuccess(path);
				} else {
					// With no connection at all, the message is the path, which the SMB error
					// step turns into the unknown-host message.
					String message = (result == null || result.error == -1) ? path : "error: " + result.error;
					callbacks.onError(path, message);
				}
				return false;
			}

			@Override
			public void onPostExecute(boolean smb2) {
				setBusy(false);
				// SMB2 has no callbacks of its own; it takes the SMB1 steps.
				if (smb2) {
					showPath(JNetworkBrowserActivity.this, path, true);
					if (reload) {
						loadFolder(JNetworkBrowserActivity.this, position, true);
					} else {
						openFolder(JNetworkBrowserActivity.this, path, -1);
					}
				}
			}
		});
	}

	/**
	 * The saved servers, then the hosts found on the LAN.
	 */
	public final void showServerList() {
		currentPath = null;
		rootPath = null;
		previousPath = null;
		listedEntries = null;
		hideMultiSelect();
		servers = ServerStore.load(this);
		ArrayList<FileEntry> list = new ArrayList<FileEntry>();
		for (RemoteAccount server : servers) {
			list.add(new FileEntry(server));
		}
		list.addAll(foundHosts);
		fileEntries = list;
		adapter.setItems(fileEntries);
		showPathText("");
	}

	/**
	 * The rows become entries, sorted by name with folders first. Null leaves the rows as they
	 * are.
	 */
	public final void setEntries(FileEntry[] entries) {
		if (entries == null) {
			return;
		}
		ArrayList<FileEntry> list = new ArrayList<FileEntry>(Arrays.asList(entries));
		try {
			Collections.sort(list, new SortComparator(2, 0));
		} catch (Exception e) {
			Logger.error("SORT: " + e.toString());
		}
		fileEntries = list;
		adapter.setItems(fileEntries);
	}

	public final void scrollToRow(int position) {
		if (position >= 0 && position < fileEntries.size()) {
			gridView.setSelection(position);
		} else {
			gridView.setSelection(0);
		}
	}

	public final void showPathText(String text) {
		if (infoText1 != null) {
			infoText1.setText(text);
		} else {
			setActionBarSubtitle(text);
		}
	}

	/**
	 * The path as shown: the scheme and the host path, without credentials.
	 */
	public final String displayPath(String path) {
		return UrlUtils.getSchemePrefix(path) + JNetworkUtils.getHostFromPath(path, true);
	}

	/**
	 * While busy, taps on the list are ignored and the loading indicator shows.
	 */
	public void setBusy(boolean busy) {
		this.busy = busy;
		View progress = findViewById(R.id.progress_circular);
		if (progress != null) {
			progress.setVisibility(busy ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Tags are read only for files of a known audio type.
	 */
	public boolean canReadTags(String path) {
		return AudioFileTypes.getTypeByName(path) != 0;
	}

	/**
	 * Applies the black-and-white album art setting to a row's icon.
	 */
	public void setupIconView(ImageView view) {
		if (view == null) {
			return;
		}
		if (albumArtBlackWhite) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			view.setColorFilter(new ColorMatrixColorFilter(matrix));
		} else {
			view.clearColorFilter();
		}
	}

	/**
	 * A swipe button of the row at position was used; cmd is the command it stands for.
	 */
	public void onSwipeCommand(int cmd, int position, FileEntry entry) {
		contextItem = entry;
		contextPosition = position;
		handleCommonMenuItem(cmd);
	}

	/**
	 * Plays the files of the list, starting at entry, once listener has them.
	 */
	public final void playFrom(FileEntry entry, ListResultCallback listener) {
		ArrayList<Integer> files = new ArrayList<Integer>();
		for (int i = 0; i < fileEntries.size(); i++) {
			if (!fileEntries.get(i).isDirectory()) {
				files.add(i);
			}
		}
		startScan(files.toArray(new Integer[0]), 0, false, listener);
	}

	/**
	 * Collects the files of the rows at indexes, folders with their subfolders, and runs action on
	 * them as ScanFilesTask describes.
	 */
	public final void startScan(Integer[] indexes, int action, boolean shuffle, ListResultCallback callback) {
		if (indexes == null || indexes.length == 0) {
			return;
		}
		setBusy(true);
		new ScanFilesTask(this, this, indexes, false, action, shuffle, true, callback).execute();
	}

	/**
	 * Downloads the rows at indexes, folders with their subfolders, to the download folder, where
	 * they keep their place under the folder shown.
	 */
	public final void startDownloadTask(Integer[] indexes) {
		if (indexes == null || indexes.length == 0 || currentPath == null) {
			return;
		}
		String destPath = prefs.getString(DOWNLOAD_PATH_KEY,
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
		setBusy(true);
		new DownloadFilesTask(this, this, destPath, indexes, currentPath).execute();
	}

	public final void confirmDelete(final Integer[] indexes) {
		if (indexes == null || indexes.length == 0 || currentPath == null) {
			return;
		}
		String name = indexes.length == 1 ? fileEntries.get(indexes[0]).getFileName()
				: LatencyKeyUtil.formatFileCount(this, indexes.length);
		new AlertDialog.Builder(this)
				.setTitle(R.string.delete_item)
				.setMessage(String.format(getString(R.string.delete_network_items_msg), name))
				.setPositiveButton(R.string.delete_item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteEntries(indexes);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Deletes the rows at indexes on the server, folders with their contents, then lists the
	 * folder again. SMB tries SMB2 unless the host is known to speak SMB1, then SMB1 if nothing
	 * was deleted.
	 */
	public final void deleteEntries(Integer[] indexes) {
		final String path = currentPath;
		final ArrayList<MediaFile2> items = new ArrayList<MediaFile2>();
		for (Integer i : indexes) {
			// The entry's directory flag becomes the item's selected flag, which the delete
			// helpers read as "delete as a folder".
			items.add(new MediaFile2(fileEntries.get(i)));
		}
		final int position = gridView.getFirstVisiblePosition();
		AsyncRunner.execute(this, false, new AsyncRunner.Task() {
			@Override
			public boolean doInBackground() {
				RemoteAccount account = new RemoteAccount(path, false);
				ArrayList<MediaFile2> deleted = new ArrayList<MediaFile2>();
				if (UrlUtils.isHttpOrCloudNormalized(account.getUrl())) {
					JDavUtils.deleteFiles(items, deleted);
				} else {
					int version = JNetworkUtils.findServerVersionForHost(account.getHost());
					if (version != 1) {
						JSmb2Utils.deleteFiles(items, deleted);
					}
					if (deleted.isEmpty() && version != 2) {
						JSmb1Utils.deleteFiles(items, deleted);
					}
				}
				Logger.log("NETWORK: deleted " + deleted.size() + " of " + items.size());
				return deleted.size() == items.size();
			}

			@Override
			public void onPostExecute(boolean success) {
				if (!success) {
					Toast.makeText(JNetworkBrowserActivity.this, R.string.delete_network_items_error_msg,
							Toast.LENGTH_LONG).show();
				}
				if (path.equals(currentPath)) {
					browse(path, position, true);
				}
			}
		});
	}

	/**
	 * Adds a server (editIndex -1) or edits the saved server at editIndex. With directAccess the
	 * dialog only asks for user and password of account's host, which is then opened.
	 */
	public final void showServerDialog(RemoteAccount account, int editIndex, boolean directAccess) {
		Bundle args = new Bundle();
		args.putInt("edit", editIndex);
		args.putBoolean("direct_access", directAccess);
		new ServerDialog(this, account, null, args, serverSavedListener).show();
	}

	public final ServerDialog.ServerSavedListener serverSavedListener = new ServerDialog.ServerSavedListener() {
		@Override
		public void onServerSaved(RemoteAccount item, int editIndex, boolean directAccess) {
			if (directAccess) {
				String path = JNetworkUtils.buildPath(item, true, true);
				rootPath = path;
				browse(path, -1, false);
			} else if (currentPath == null) {
				showServerList();
			}
		}
	};

	/**
	 * Looks for SMB hosts in the device's subnet; each one found is added to the server list.
	 */
	public final void scanHosts() {
		if (hostScanner != null) {
			hostScanner.cancel();
		}
		String address = JNetworkUtils.getDeviceIpAddress(this);
		if (address == null) {
			Toast.makeText(this, R.string.network_no_connection_msg, Toast.LENGTH_LONG).show();
			return;
		}
		foundHosts.clear();
		if (currentPath == null) {
			showServerList();
		}
		setBusy(true);
		hostScanner = new TcpDiscoveryScanner(discoveryListener, address, 3000, 0);
		hostScanner.start();
	}

	public final DiscoveryListener discoveryListener = new DiscoveryListener() {
		@Override
		public void onProgress(ScanTask task, int elapsedMs) {
		}

		@Override
		public void onHostFound(ScanTask task, String name, String group, final String ip) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					foundHosts.add(new FileEntry(new RemoteAccount("smb://" + ip + "/", false)));
					if (currentPath == null) {
						showServerList();
					}
				}
			});
		}

		@Override
		public void onFinished(final ScanTask task, boolean stopped) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (hostScanner == task) {
						hostScanner = null;
						setBusy(false);
					}
				}
			});
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 66, 0, R.string.add_server)
				.setIcon(getTintedDrawable(R.drawable.ic_menu_add));
		menu.add(0, 65, 0, R.string.network_search_hosts)
				.setIcon(getTintedDrawable(R.drawable.ic_menu_find));
		return true;
	}

	@Override
	public boolean handleMenuAction(int menuId) {
		if (super.handleMenuAction(menuId))
			return true;
		switch (menuId) {
		case 66:
			showServerDialog(new RemoteAccount(), -1, false);
			return true;
		case 65:
			scanHosts();
			return true;
		}
		return false;
	}

	/**
	 * Saved servers can be edited and removed; other rows are played, queued, downloaded or
	 * deleted.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		try {
			int position;
			if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
				position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			} else {
				// the menu button of a row
				position = gridView.getPositionForView(view);
			}
			if (position < 0 || position >= fileEntries.size()) {
				return;
			}
			contextPosition = position;
			contextItem = fileEntries.get(position);
			menu.setHeaderTitle(contextItem.getFileName());
			if (currentPath == null) {
				if (position < servers.size()) {
					menu.add(0, 80, 0, R.string.edit_server);
					menu.add(0, 81, 0, R.string.delete_item);
				}
				return;
			}
			menu.add(0, 5, 0, R.string.play_selection);
			menu.add(0, 60, 0, R.string.play_shuffle);
			menu.add(0, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu);
			menu.add(0, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu);
			if (contextItem.isDirectory()) {
				menu.add(0, 61, 0, R.string.play_all);
			}
			menu.add(1, 59, 0, getString(R.string.download) + "...");
			menu.add(1, 81, 0, R.string.delete_item);
		} catch (Exception e) {
		}
	}

	/**
	 * The commands of the context menu and the swipe buttons, on contextItem at contextPosition.
	 */
	@Override
	public boolean handleCommonMenuItem(int id) {
		if (super.handleCommonMenuItem(id))
			return true;
		final FileEntry entry = contextItem;
		if (entry == null) {
			return false;
		}
		Integer[] one = new Integer[] { contextPosition };
		if (currentPath == null) {
			// the server list
			if (contextPosition >= servers.size()) {
				return false;
			}
			switch (id) {
			case 80:
				showServerDialog(servers.get(contextPosition), contextPosition, false);
				return true;
			case 81:
				ServerStore.remove(this, contextPosition);
				showServerList();
				return true;
			}
			return false;
		}
		switch (id) {
		case 5:
			if (entry.isDirectory()) {
				startScan(one, 5, false, null);
			} else {
				playFrom(entry, new PlayPathWithProgressListener(this, entry, true));
			}
			return true;
		case 60:
			startScan(one, -2, true, null);
			return true;
		case 61: {
			// every row, played from the first file inside entry
			Integer[] all = new Integer[fileEntries.size()];
			for (int i = 0; i < all.length; i++) {
				all[i] = i;
			}
			startScan(all, 0, false, new PlayAllListener(this, entry, true));
			return true;
		}
		case 58:
			startScan(one, 2, false, null);
			return true;
		case 28:
			startScan(one, 3, false, null);
			return true;
		case 59:
			startDownloadTask(one);
			return true;
		case 81:
			confirmDelete(one);
			return true;
		}
		return false;
	}

	@Override
	public void toggleMultiSelect() {
		super.toggleMultiSelect();
		if (adapter != null && isMultiSelectVisible()) {
			adapter.setSelectionMode(true);
		}
	}

	@Override
	public void hideMultiSelect() {
		super.hideMultiSelect();
		if (adapter != null) {
			adapter.setAllSelected(false, true);
			adapter.setSelectionMode(false);
		}
	}

	/**
	 * The buttons of the multi-select toolbar act on the selected rows.
	 */
	@Override
	public boolean onDownloadAction(int id) {
		if (adapter == null) {
			return super.onDownloadAction(id);
		}
		if (id == R.id.idMultiSelect2_selectAll) {
			adapter.setAllSelected(isSelectAllChecked(), true);
			return true;
		}
		Integer[] selected = adapter.getCheckedPositions();
		if (selected == null || selected.length == 0) {
			return super.onDownloadAction(id);
		}
		if (id == R.id.idMultiSelect2_playNext) {
			startScan(selected, 2, false, null);
		} else if (id == R.id.idMultiSelect2_addToNowPlaying) {
			startScan(selected, 3, false, null);
		} else if (id == R.id.idMultiSelect2_play) {
			startScan(selected, -2, false, null);
		} else if (id == R.id.idMultiSelect2_shuffle) {
			startScan(selected, -2, true, null);
		} else if (id == R.id.idMultiSelect2_download) {
			startDownloadTask(selected);
		} else if (id == R.id.idMultiSelect2_delete) {
			confirmDelete(selected);
		} else {
			return super.onDownloadAction(id);
		}
		hideMultiSelect();
		return true;
	}
}
