/*
 * Backs the network browser's file list and grid with an Android adapter that builds, binds and
 * recycles row views for a list of FileEntry items. createView inflates the layout picked by
 * setViewType, caches its child views in a ViewHolder stored as the view's tag, and wires the
 * click and swipe listeners; bindView then fills one row through the apply* helpers and queues
 * artwork and tag loading through the ArtworkCache. Selection state lives on each FileEntry, and
 * the checked count is pushed to the activity's multi-select bar after each change. A swipe-button
 * press records a command number and a row position in two shared fields, and the swipe layout's
 * onClose handler turns that pair into one posted onSwipeCommand call, then clears it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.networkBrowser.JNetworkBrowserActivity;
import com.selneria.jetaudio.networkBrowser.JNetworkUtils;
import com.selneria.jetaudio.ui_component.JRoundCheckBox;
import com.selneria.jetaudio.ui_component.SwipeLayout.SwipeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrowserListAdapter extends BaseListAdapter {
	public Context context;
	/**
	 * Shared helper for this adapter: it queues and cancels the artwork tasks, loads default
	 * icons, and supplies the context-menu paddings, the base text size and the grid info layouts
	 * used in applyTextLayout.
	 */
	public ArtworkCache browserCallbacks;

	/**
	 * Layout inflated by createView; setViewType replaces it, so the view type must be set before
	 * rows are created for the matching child ids to be found.
	 */
	public int itemLayoutRes = R.layout.folderbrowser_item;
	public int viewType;

	/**
	 * Starts empty, but setItems may store null; the count, selection and lookup methods check for
	 * null, while bindView and the swipe callbacks index it directly.
	 */
	public List<FileEntry> items = new ArrayList<FileEntry>();
	/**
	 * While true, rows show check boxes in place of the info area or context menu, and tapping a
	 * check box writes straight into the item's selected flag.
	 */
	public boolean selectionMode = false;
	public String encoding = "8859_1";

	public boolean albumArtEnabled = true;
	public boolean compactMode = false;
	/**
	 * Position whose directory row gets the selected expander and bold title in the list style; -1
	 * means none, and setItems resets it to -1.
	 */
	public int highlightPosition = -1;
	public boolean swipeEnabled = true;
	/**
	 * Lazily decoded default art for track rows, one for SMB paths and one for every other scheme;
	 * once set they are reused for the life of this adapter.
	 */
	public Bitmap defaultTrackArt = null;
	public Bitmap defaultDavArt = null;
	// For swipe menu
	public int swipePosition = -1;
	/**
	 * Row position read from the swipe layout's tag when a swipe button is pressed; -1 means no
	 * command is pending. It pairs with swipePosition, which holds the command number.
	 */
	public int swipePlayIndex = -1;
	public JNetworkBrowserActivity activity;
	public LayoutInflater inflater;
	/**
	 * Row metrics in pixels, for the screen to set. gridItemSize is the width of a grid cell (and
	 * its height with album art), or the height of a list row, where 0 keeps the layout's height
	 * and multiLineTitles gives the title three lines instead of two. The text sizes apply to list
	 * rows while baseTextSize is above 0.
	 */
	public int gridItemSize = 0;
	public boolean multiLineTitles = false;
	public int baseTextSize = 0;
	public int infoTextSize = 0;
	public int numberTextSize = 0;
	public int extTextSize = 0;

	/**
	 * Child views of one inflated row, looked up once in createView and read back from the view's
	 * tag on every bind. Which fields stay null depends on the layout style: grid layouts fill
	 * gridLayout and infoAreaTag, the list layout fills extView and expanderView, and the swipe
	 * buttons are filled only when swipe is enabled.
	 */
	public static class ViewHolder {
		public View rowView;
		public TextView titleView;
		public ImageView iconView;
		public TextView infoView;
		public TextView extView;
		public TextView durationView;
		public TextView numberView;

		public View infoArea;
		public View infoAreaTag;
		public View iconArea;
		public View backArea;
		public View backAreaBottom;
		public View gridLayout;
		public ImageView contextMenuView;
		public ImageView expanderView;

		public JRoundCheckBox checkBox;
		/**
		 * Art task currently queued for this row; bindView cancels it before queuing a new one, so
		 * a recycled row does not receive art meant for its previous item.
		 */
		public ItemHolder artTask;

		public SwipeLayout swipeLayout;
		public ImageButton playNextButton;
		public ImageButton addToNowPlayingButton;
		public ImageButton playButton;
		public ImageButton shuffleButton;
		public ImageButton renameButton;
		public ImageButton moveTopButton;
		public ImageButton shortcutButton;
		public ImageButton deleteButton;
		public ImageButton downloadButton;
		public ImageButton addToFavoritesButton;
		public ImageButton addToPlaylistButton;
		public ImageButton playAllButton;
	};

	/**
	 * Same count as getCount; the activity's multi-select bar is given this as the total.
	 */
	public int getItemCount() {
		if(items != null)
			return items.size();
		else
			return 0;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	public BrowserListAdapter(JNetworkBrowserActivity a, int viewType, ArtworkCache cb) {
		super(a);
		context = a;
		activity = a;
		browserCallbacks = cb;
		inflater = LayoutInflater.from(a);
		setViewType(viewType);
	}

	/**
	 * Forwards to the callbacks without notifying the adapter itself.
	 */
	public void refresh() {
		browserCallbacks.onListUpdated();
	}

	/**
	 * Sets every available item to the given state; unavailable items keep theirs. The views are
	 * rebound and the multi-select bar updated only when at least one item actually changed and
	 * notify is true, so calling it twice in a row costs one rebind.
	 */
	public void setAllSelected(boolean selected, boolean notify) {
		try {
			boolean needRefresh = false;
			if (items != null) {
				for(FileEntry item : items) {
					if (item.isAvailable()) {
						if (item.isSelected() != selected) {
							needRefresh = true;
						}
						item.setSelected(selected);
					}
				}
			}
			if (needRefresh && notify) {
				notifyDataSetChanged();
				activity.updateMultiSelectBar(getCheckedCount(), getItemCount());
			}
		} catch (Exception e) {}
	}

	public void setEncoding(String enc) {
		encoding = enc;
	}

	public void onIndexChanged(int position) {
	}

	/**
	 * A change of the album-art flag triggers a rebind because it decides icon visibility, the art
	 * task type and the grid cell heights; a change of compactMode alone does not rebind.
	 */
	public void setDisplayOptions(boolean albumArt, boolean compactLayout) {
		// Refresh when album art enabled changed
		if (albumArtEnabled != albumArt) {
			notifyDataSetChanged();
		}
		albumArtEnabled = albumArt;
		compactMode = compactLayout;
	}

	public String pendingScrollPath = null;
	// Path of the item whose title is highlighted once it is bound
	public void setPendingScrollPath(String path) {
		pendingScrollPath = path;
	}

	/**
	 * Clears the callbacks' request queue before the list is swapped, and also drops the pending
	 * highlight and the highlighted position, since both refer to rows of the previous list.
	 */
	public void setItems(List<FileEntry> items) {
		browserCallbacks.clearRequestQueue();
		highlightPosition = -1;

		this.items = items;
		pendingScrollPath = null;
		notifyDataSetChanged();
	}

	/**
	 * The parameter is the new selection-mode flag; the rebind happens only when the flag changes.
	 */
	public void setSelectionMode(boolean disableSlideButton) {
		if (selectionMode != disableSlideButton) {
			selectionMode = disableSlideButton;
			notifyDataSetChanged();
		}
	}

	public void setHighlightPosition(int position) {
		highlightPosition = position;
	}

	/**
	 * getViewStyle maps the view type to a style: 1 selects the first grid layout, 2 the second,
	 * and any other value the list row. The same style value drives the branches in createView and
	 * bindView.
	 */
	public void setViewType(int viewType) {
		this.viewType = viewType;
		if (MediaUtils.getViewStyle(viewType) == 1)
			itemLayoutRes = R.layout.grid_item_common;
		else if (MediaUtils.getViewStyle(this.viewType) == 2)
			itemLayoutRes = R.layout.grid_item_common2;
		else
			itemLayoutRes = R.layout.folderbrowser_item;
	}

	/**
	 * The requested value is kept only when isUiUnlockerPurchased returns true; otherwise swipe
	 * stays off, and bindSwipeButtons then leaves the swipe buttons unbound.
	 */
	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
		if (!AdsUtils.isUiUnlockerPurchased(context))
			this.swipeEnabled = false;
	}

	/**
	 * Directories with a negative track number cannot be selected and are skipped; any other item
	 * flips its flag, after which the rows are rebound and the bar is updated. An out-of-range
	 * position ends in the swallowed exception.
	 */
	public void toggleItem(int position) {
		try {
			if (items != null) {
				FileEntry item = items.get(position);
				if (item.isDirectory() && item.getTrackNumber() < 0) {
					return;
				}
				item.setSelected(!item.isSelected());
				notifyDataSetChanged();
				activity.updateMultiSelectBar(getCheckedCount(), getItemCount());
			}
		} catch (Exception e) {}
	}

	/**
	 * Fills one recycled row: swipe buttons, text sizes and visibilities first, then titles and
	 * secondary text, then the background and check box, and last the art or tag task. info2 and
	 * info3 are built here and handed both to the text views and to the task, so the task can
	 * restore or replace them.
	 */
	@Override
	public void bindView(int i, View v) {
		ViewHolder holder = (ViewHolder)v.getTag();
		FileEntry info = items.get(i);
		applySwipeButtonVisibility(holder, info, i);

		int viewType = MediaUtils.getViewStyle(this.viewType);
		applyTextLayout(holder, info, viewType);
		applyInfoVisibility(holder, info, viewType);

		// info2 goes to the info view and info3 to the duration view; both start empty and are
		// filled by the branches below.
		String info2 = "";
		String info3 = "";
		try {
			if(info.isDirectory()) {
				if(holder.extView != null) {
					holder.extView.setVisibility(View.INVISIBLE);
					holder.extView.setText("");
				}
				// Cloud directories show the entry's title as secondary text, other directories
				// their extension.
				if (UrlUtils.isCloudUrl(info.getPath()))
					info2 = info.title;
				else
					info2 = info.getExtension();
				holder.titleView.setText(info.getFileName());
				info3 = "";
			}
			else {
				info3 = "";
				// Files whose tags can't be read show their size here, since no tag task will fill
				// the duration view for them.
				if (!activity.canReadTags(info.getPath())) {
					info3 = ValueFormatter.formatBytes(info.getSize());
				}
				if(holder.extView != null) {
					holder.extView.setVisibility(View.VISIBLE);
					holder.extView.setText(info.getExtension());
				}
				if(holder.numberView != null) {
					holder.numberView.setVisibility(View.VISIBLE);
					// This shows the position plus one, so the first row is displayed as "1".
					holder.numberView.setText(String.format("%d", i + 1));
				}
				holder.titleView.setText(info.getFileName());
			}

			// The pending path is cleared after its row blinks once, so a later rebind of the same
			// row does not blink again; the match ignores case.
			if (FeatureFlags.isGotoHighlight() 
					&& !TextUtils.isEmpty(pendingScrollPath)
					&& info.getPath().equalsIgnoreCase(pendingScrollPath)) {
				DisplayUtils.blink(holder.titleView);
				pendingScrollPath = null;
			}
		} catch (Exception e) {}

		// curUrl becomes the key for the now-playing match, the text view tags and the art task.
		String curUrl = info.getPath();

		// Directories with a negative track number get "*", which has length 1 and so never counts
		// as playing. Other directories get a trailing slash so "/music/a" does not match a
		// playing "/music/ab/x.mp3": "/music/a/" is not contained in it.
		if(info.isDirectory()) {
			if (info.getTrackNumber() < 0)
				curUrl = "*";
			else
				if (curUrl.length() > 1)
					curUrl = UrlUtils.appendSlash(curUrl); // To avoid maching partial string
		}
		// Runs after the titles are set because it may replace the title with styled text.
		applyItemBackground(holder, info, v, i, viewType, curUrl);

		// Comes after the background so the check box state can override the info area and
		// expander visibility set earlier in this bind.
		updateCheckBox(context, holder, info, i, viewType);

		// The path tag on both text views lets the art task check that the view still belongs to
		// the same item before writing.
		try {
			holder.infoView.setText(info2);
			holder.durationView.setText(info3);
			holder.infoView.setTag(curUrl);
			holder.durationView.setTag(curUrl);

			// A recycled row may still hold the previous item's task; it is cancelled and replaced
			// below.
			if (holder.artTask != null) {
				holder.artTask.cancel();
				holder.artTask = null;
			}

			ItemHolder taskHolder = null;
			// Grid styles toggle the icon itself, while the list style toggles the whole icon
			// area.
			if(albumArtEnabled) {
				if(viewType != 0)
					holder.iconView.setVisibility(View.VISIBLE);
				else
					holder.iconArea.setVisibility(View.VISIBLE);

				if(info.isDirectory()) {
					// A directory with a non-negative track number gets 10 when virtual, 11 when
					// an archive, 15 when a network root, and 12 otherwise; a negative track
					// number also gives 12.
					int iconType = 10;

					if (info.getTrackNumber() >= 0) {
						if(info.isVirtual())
							;
						else if(info.isArchive())
							iconType = 11;
						else if(info.isNetworkRoot())
							iconType = 15;
						else
							iconType = 12;
					}
					else
						iconType = 12;

					// Network roots only get a per-scheme default icon and no queued task.
					if (iconType == 15) {
						loadDefaultArt(context, iconType, holder.iconView, curUrl);
					}
					else {
						// With remote tag reading off, remote folders only get the default icon
						// loaded directly and no task is queued.
						if (FeatureFlags.isRemoteTagReadingEnabled() == false 
								&& JNetworkUtils.isRemotePath(info.getPath())) {
							//Just load default
							browserCallbacks.loadInto(
									iconType, holder.iconView, curUrl,
									-1, -1, -1);
						}
						else {
							taskHolder = new ItemHolder(
									iconType, curUrl,
									holder.iconView,
									-1,
									-1,
									-1,
									holder.infoView,
									info2,
									holder.durationView,
									"");
						}
					}
				}
				else {
					// Files use 13 in the list and second grid style and 14 in the first grid
					// style; files whose tags can't be read get a default icon instead of a queued
					// task.
					int iconType = 13;
					if(viewType == 1)
						iconType = 14;
					if (activity.canReadTags(info.getPath()) == true) {
						taskHolder = new ItemHolder(
								iconType, curUrl,
								holder.iconView,
								-1, -1, -1,
								holder.infoView, info2,
								holder.durationView,
								"",
								info.getModifiedTime());
					}
					else {
						loadDefaultArt(context, iconType, holder.iconView, curUrl);
					}
				}
			} else { // no album art
				// Without album art the icon is hidden, but tasks may still be queued below to
				// fill the info and duration text.
				if(viewType != 0)
					holder.iconView.setVisibility(View.GONE);
				else
					holder.iconArea.setVisibility(View.GONE);

				if(info.isDirectory()) {
					int iconType = 10;
					if (info.getTrackNumber() >= 0) {
						if(info.isVirtual())
							;
						else if(info.isArchive())
							iconType = 11;
						else if(info.isNetworkRoot())
							iconType = 15;
						else
							iconType = 12;
					}
					else
						iconType = 12;

					// Same remote rule as the art branch: remote folders queue nothing while
					// remote tag reading is off.
					if (FeatureFlags.isRemoteTagReadingEnabled() 
							|| !JNetworkUtils.isRemotePath(info.getPath())) {
						taskHolder = new ItemHolder(
								iconType, curUrl,
								holder.infoView,
								info2,
								holder.durationView,
								"");
					}
				}
				else {
					int iconType = 13;
					if(viewType == 1)
						iconType = 14;

					// The task receives the file name without its extension as the starting info
					// text.
					String title = UrlUtils.stripExtension(info.getFileName());
					if (activity.canReadTags(info.getPath()) == true) {
						taskHolder = new ItemHolder(
								iconType, curUrl,
								holder.infoView,
								title,
								holder.durationView,
								"");
					}
				}
			}
			// The task is remembered on the holder first, so the next bind of this view can cancel
			// it.
			if (taskHolder != null) {
				holder.artTask = taskHolder;
				browserCallbacks.enqueue(taskHolder);
			}
		} catch (Exception e) {}
	}

	/**
	 * Inflates one row and binds its child views and listeners once; per-item values are set later
	 * in bindView.
	 */
	@Override
	public View createView(int i, ViewGroup p) {
		View view = inflater.inflate(itemLayoutRes, p, false);
		ViewHolder holder = new ViewHolder();

		try {
			holder.rowView = view.findViewById(R.id.track_list_item);
			holder.iconView = (ImageView)view.findViewById(R.id.icon);
			holder.durationView = (TextView)view.findViewById(R.id.duration);
			holder.numberView = (TextView)view.findViewById(R.id.currentnumber);
			holder.infoArea = view.findViewById(R.id.info_area);
			holder.iconArea = view.findViewById(R.id.icon_area);
			holder.backArea = view.findViewById(R.id.back_area);
			holder.backAreaBottom = view.findViewById(R.id.back_area_bottom);
			holder.checkBox = (JRoundCheckBox)view.findViewById(R.id.check);
			holder.contextMenuView = (ImageView)view.findViewById(R.id.context_menu);
			// Grid styles use line1/line2 for title and info, the list style uses title/info plus
			// the extension view and the expander.
			if (MediaUtils.getViewStyle(viewType) != 0) {
				holder.titleView = (TextView)view.findViewById(R.id.line1);
				holder.infoView = (TextView)view.findViewById(R.id.line2);
				holder.gridLayout = view.findViewById(R.id.grid_item_layout);
				holder.infoAreaTag = view.findViewById(R.id.info_area_tag);
			}
			else {
				holder.titleView = (TextView)view.findViewById(R.id.title);
				holder.infoView = (TextView)view.findViewById(R.id.info);
				holder.extView = (TextView)view.findViewById(R.id.fileExt);
				holder.expanderView = (ImageView)view.findViewById(R.id.horz_expander);
			}

			// The expander and the context menu button both open the activity's context menu on
			// the tapped view.
			if (holder.expanderView != null) {
				holder.expanderView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						try {
							activity.openContextMenu(arg0);
						} catch (Exception e) {}
					}
				});
			}
			if (holder.contextMenuView != null) {
				holder.contextMenuView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						try {
							activity.openContextMenu(arg0);
						} catch (Exception e) {}
					}
				});
			}

			// The check box listener works off the position tag set by updateCheckBox, so it stays
			// correct when the row is recycled for another item.
			if(holder.checkBox != null) {
				holder.checkBox.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							try {
								JRoundCheckBox checkBox = (JRoundCheckBox) v;
								if (checkBox != null) {
									checkBox.toggle();
									// The tag is an Integer set in updateCheckBox; a missing tag
									// ends in the swallowed exception before any item changes.
									int position = ((Integer) checkBox.getTag()).intValue();

									// Force update selected to Item info
									if (items != null
											&& position >= 0
											&& position < items.size()) {
										FileEntry info = items.get(position);
										if(info.isAvailable())
											info.setSelected(checkBox.isChecked());
									}
									// The bar is updated even when the position was out of range
									// or the item unavailable, in which case only the check box
									// itself toggled.
									activity.updateMultiSelectBar(getCheckedCount(), getItemCount());
								}
							} catch (Exception e) {}
						}
					});
			}
		}catch (Exception e) {}
		try {
			activity.setupIconView(holder.iconView);
		} catch (Exception e) {}

		// Runs before the holder is stored as the tag; it fills the swipe fields of the same
		// holder.
		bindSwipeButtons(view, holder);

		view.setTag(holder);
		return view;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe_layout;
	}

	@Override
	public int getCount() {
		if(items != null)
			return items.size();
		else
			return 0;
	}

	/**
	 * Returns null only when the list is null; an out-of-range index still throws.
	 */
	@Override
	public Object getItem(int i) {
		if(items != null)
			return items.get(i);
		else
			return null;
	}

	/**
	 * The position doubles as the id, so ids are not stable when setItems replaces the list.
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Picks a built-in bitmap for item types 13 and 14 (tracks) and 15 (network roots) from the
	 * URL scheme and the light or dark theme. Types 13 and 14 use the two cached fields: SMB paths
	 * get the SMB bitmap and every other scheme the other one. Type 15 decodes a fresh bitmap on
	 * each call, except SMB, which asks ArtworkCache.
	 */
	public final void loadDefaultArt(
		final Context ctx,
		final int itemViewType,
		final ImageView view,
		final String curUrl) {
		try {
			Bitmap bitmap = null;

			UrlUtils.UrlType urlType = UrlUtils.parseUrlType(curUrl);

			if (itemViewType == 13
				|| itemViewType == 14) {
				switch (urlType) {
					case URLTYPE_SMB:
						if (defaultTrackArt == null) {
							int resId =
								(ThemeUtils.isLightTheme() == true) ?
								R.drawable.defimage_track_300_smb :
								R.drawable.defimage_track_300_white_smb;

							BitmapDrawable bd = (BitmapDrawable)ctx.getResources().getDrawable(resId);
							defaultTrackArt = bd.getBitmap();
						}
						bitmap = defaultTrackArt;
						break;
					default:
						if (defaultDavArt == null) {
							int resId =
								(ThemeUtils.isLightTheme() == true) ?
								R.drawable.defimage_track_300_dav :
								R.drawable.defimage_track_300_white_dav;

							BitmapDrawable bd = (BitmapDrawable)ctx.getResources().getDrawable(resId);
							defaultDavArt = bd.getBitmap();
						}
						bitmap = defaultDavArt;
						break;
				}
			}
			else if (itemViewType == 15) {
				switch (urlType) {
					case URLTYPE_SMB:
						bitmap = ArtworkCache.getDefaultBitmap(ctx, itemViewType);
						break;
					case URLTYPE_MS: {
						int resId =
							(ThemeUtils.isLightTheme() == true) ?
							R.drawable.defimage_netfolder_300_gray_ms :
							R.drawable.defimage_netfolder_300_white_ms;

						BitmapDrawable bd = (BitmapDrawable)ctx.getResources().getDrawable(resId);
						bitmap = bd.getBitmap();
					}
					break;
					case URLTYPE_BOX: {
						int resId =
							(ThemeUtils.isLightTheme() == true) ?
							R.drawable.defimage_netfolder_300_gray_box :
							R.drawable.defimage_netfolder_300_white_box;

						BitmapDrawable bd = (BitmapDrawable)ctx.getResources().getDrawable(resId);
						bitmap = bd.getBitmap();
					}
					break;
					case URLTYPE_DBX: {
						int resId =
							(ThemeUtils.isLightTheme() == true) ?
							R.drawable.defimage_netfolder_300_gray_dbx :
							R.drawable.defimage_netfolder_300_white_dbx;

						BitmapDrawable bd = (BitmapDrawable)ctx.getResources().getDrawable(resId);
						bitmap = bd.getBitmap();
					}
					break;
					case URLTYPE_GD: {
						int resId =
							(ThemeUtils.isLightTheme() == true) ?
							R.drawable.defimage_netfolder_300_gray_gd :
							R.drawable.defimage_netfolder_300_white_gd;

						BitmapDrawable bd = (BitmapDrawable)ctx.getResources().getDrawable(resId);
						bitmap = bd.getBitmap();
					}
					break;
					case URLTYPE_PC: {
						int resId =
							(ThemeUtils.isLightTheme() == true) ?
							R.drawable.defimage_netfolder_300_gray_pc :
							R.drawable.defimage_netfolder_300_white_pc;

						BitmapDrawable bd = (BitmapDrawable)ctx.getResources().getDrawable(resId);
						bitmap = bd.getBitmap();
					}
					break;
					case URLTYPE_HTTP:
					case URLTYPE_HTTPS:
						//DAV
						int resId =
							(ThemeUtils.isLightTheme() == true) ?
							R.drawable.defimage_netfolder_300_dav :
							R.drawable.defimage_netfolder_300_white_dav;

						BitmapDrawable bd = (BitmapDrawable)ctx.getResources().getDrawable(resId);
						bitmap = bd.getBitmap();
						break;
					// Unlisted schemes keep bitmap null, so the image view keeps whatever it
					// showed before.
					default: {
					}
					break;
				}
			}
			if (bitmap != null)
				view.setImageBitmap(bitmap);
		} catch (Exception e) {}
	}

	/**
	 * Called by each swipe button with its command number, which is stored in swipePosition while
	 * the row position goes to swipePlayIndex; the onClose handler consumes the pair. A failure
	 * here leaves both fields as they were.
	 */
	public final void rememberSwipeState(
			View view,
			ViewHolder holder,
			int resId) {
		try {
			swipePlayIndex = readSwipeTagAndClose(holder);
			swipePosition = resId;
		} catch (Exception e) {}
	}

	/**
	 * Reads the row position that applySwipeButtonVisibility stored under the swipe_play key, then
	 * closes the layout. A missing tag throws on unboxing, which the caller catches.
	 */
	public final int readSwipeTagAndClose(ViewHolder holder) {
		int res = -1;
		res = (Integer)holder.swipeLayout.getTag(R.id.swipe_play);
		holder.swipeLayout.close();
		return res;
	}

	/**
	 * Hides the check box for directories with a negative track number; otherwise it shows or
	 * hides it by selectionMode and swaps it with the info area and expander in the list style, or
	 * with the context menu and back area in grid styles.
	 */
	public final void updateCheckBox(
			Context ctx,
			ViewHolder holder,
			FileEntry info,
			int pos,
			int viewType) {
		try {
			// The early return skips the position tag, so a tap on a hidden box can't occur for
			// these rows.
			if (info.isDirectory() && info.getTrackNumber() < 0) {
				holder.checkBox.setChecked(false);
				holder.checkBox.setVisibility(View.GONE);
				return;
			}
		} catch (Exception e) {}

		try {
			holder.checkBox.setTag(pos);
			// In selection mode the box mirrors the item's selected flag on every bind, so toggles
			// made elsewhere show up after notifyDataSetChanged.
			if (selectionMode) {
				if(viewType == 0) {
					holder.infoArea.setVisibility(View.INVISIBLE);
					holder.expanderView.setVisibility(View.INVISIBLE);
					holder.checkBox.setForListView(ThemeUtils.isLightTheme());
				}
				else {
					holder.contextMenuView.setClickable(false);
					holder.checkBox.restoreStyle();
					holder.backArea.setVisibility(View.VISIBLE);
				}

				holder.checkBox.setVisibility(View.VISIBLE);

				// From Lollipop on, the checked color follows the first theme palette color when a
				// palette exists.
				if (BuildUtils.isLollipopOrLater()) {
					int[] palette = ThemeColors.getColors(activity);
					if (palette != null)
						holder.checkBox.setCheckedColor(palette[0]);
				}
				holder.checkBox.setChecked(info.isSelected());
			}
			else {
				// The list layout is only restored when the box is still visible, so rows already
				// in normal mode are not touched on each bind.
				if (holder.checkBox.getVisibility() == View.VISIBLE) {
					holder.checkBox.setChecked(false);
					holder.checkBox.setVisibility(View.GONE);

					if(viewType == 0) {
						holder.infoArea.setVisibility(View.VISIBLE);
						holder.expanderView.setVisibility(View.VISIBLE);
					}
					else {
						holder.contextMenuView.setClickable(true);
						holder.backArea.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Marks the row that matches the current track and styles its number, icon area, expander and
	 * title for the list or grid style. A row counts as playing when the now-playing path contains
	 * trackUrl and trackUrl is longer than one character.
	 */
	public final void applyItemBackground(
		ViewHolder holder,
		FileEntry info,
		View convertView,
		int i,
		int viewType,
		String trackUrl) {
		String nowPlayingPath = MediaUtils.currentTrackPath();
		try {
			boolean isPlaying = false;
			// Example: with "/music/a/" as trackUrl and "/music/a/b.mp3" playing, the folder row
			// is marked; with "*" or "/" the length check rejects it.
			if (nowPlayingPath != null && nowPlayingPath.contains(trackUrl)
					&& trackUrl.length() > 1) // Don't highlight '..' folder
				isPlaying = true;

			if (isPlaying) {
				// In the list style a playing folder shows a selected, tinted expander and, with
				// styled titles on, a bold name followed by a triangle marker.
				if (viewType == 0) {
					holder.numberView.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
					holder.numberView.setTextColor(ThemeUtils.getCurrentPositionTextColor());

					if (!info.isDirectory()) {
						holder.iconArea.setBackgroundDrawable(ThemeUtils.getPlainBackground());
						holder.expanderView.setSelected(false);
						applyTintFilter(holder.expanderView, false);
					} else {
						holder.iconArea.setBackgroundColor(Color.TRANSPARENT);
						holder.expanderView.setSelected(true);
						applyTintFilter(holder.expanderView, true);
						if(FeatureFlags.isStyledTitleEnabled()) {
							SpannableString spanString = new SpannableString(info.getFileName()+"    \u25B6");
							spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, info.getFileName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.titleView.setText(spanString);
						}
					}
				} else {
					if (!info.isDirectory()) {
						if (albumArtEnabled)
							holder.iconArea.setBackgroundDrawable(ThemeUtils.getSelectedBackground());
						else
							holder.iconArea.setBackgroundResource(R.drawable.album_border_grid_transparent);
					}
					else {
						holder.iconArea.setBackgroundResource(R.drawable.album_border_grid_transparent);
					}
					if(viewType != 1) {
						holder.numberView.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
						holder.numberView.setTextColor(ThemeUtils.getCurrentPositionTextColor());
					}
					else {
						if (!info.isDirectory())
							holder.iconArea.setBackgroundDrawable(ThemeUtils.getSelectedBackground());
						else
							holder.iconArea.setBackgroundResource(R.drawable.album_border_grid_transparent);
						holder.backAreaBottom.setBackgroundDrawable(ThemeUtils.getSelectedBottomBackground());
					}

					if(info.isDirectory()) {
						if(FeatureFlags.isStyledTitleEnabled()) {
							SpannableString spanString = new SpannableString(info.getFileName());
							spanString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, info.getFileName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spanString.setSpan(new UnderlineSpan(), 0, info.getFileName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.titleView.setText(spanString);
						}
					}
				}

			} else {
				// Rows not playing are reset to the normal look, because a recycled view may still
				// carry the playing style from its previous item.
				if (viewType == 0) {
					holder.numberView.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
					holder.numberView.setTextColor(ThemeUtils.getNormalPositionTextColor());

					if (!info.isDirectory()) {
						holder.iconArea.setBackgroundDrawable(ThemeUtils.getPlainBackground());
						holder.expanderView.setSelected(false);
						applyTintFilter(holder.expanderView, false);
					} else {
						holder.iconArea.setBackgroundColor(Color.TRANSPARENT);
						// Only directories can take the highlightPosition look; file rows always
						// get the plain expander.
						if(i == highlightPosition) {
							// Highlight the item set by setHighlightPosition()
							holder.expanderView.setSelected(true);
							applyTintFilter(holder.expanderView, true);
							if(FeatureFlags.isStyledTitleSelectedEnabled()) {
								SpannableString spanString = new SpannableString(info.getFileName());
								spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, info.getFileName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								holder.titleView.setText(spanString);
							}
						}
						else {
							holder.expanderView.setSelected(false);
							applyTintFilter(holder.expanderView, false);
							// With either styled-title flag on, the plain name is set again to
							// drop spans left from a previous bind.
							if(FeatureFlags.isStyledTitleEnabled() || FeatureFlags.isStyledTitleSelectedEnabled()) {
								holder.titleView.setText(info.getFileName());
							}
						}
					}
				} else {
					if (!info.isDirectory()) {
						if (albumArtEnabled)
							holder.iconArea.setBackgroundDrawable(ThemeUtils.getBackground());
						else
							holder.iconArea.setBackgroundResource(R.drawable.album_border_grid_transparent);
					}
					else {
						holder.iconArea.setBackgroundResource(R.drawable.album_border_grid_transparent);
					}
					if(viewType != 1) {
						holder.numberView.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
						holder.numberView.setTextColor(ThemeUtils.getNormalPositionTextColor());
					}
					else {
						if (!info.isDirectory())
							holder.iconArea.setBackgroundDrawable(ThemeUtils.getBackground());
						else
							holder.iconArea.setBackgroundResource(R.drawable.album_border_grid_transparent);
						holder.backAreaBottom.setBackgroundDrawable(ThemeUtils.getBottomBackground());
					}

					if(info.isDirectory()) {
						if(FeatureFlags.isStyledTitleEnabled()) {
							holder.titleView.setText(info.getFileName());
						}
					}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * The expander is tinted with the first theme color when selected and cleared otherwise;
	 * before Lollipop nothing is changed.
	 */
	private void applyTintFilter(ImageView view, boolean selected) {
		//Add respect to theme color
		if (BuildUtils.isLollipopOrLater()) {
			if (selected == false) {
				view.setColorFilter(null);
			} else {
				int[] palette = ThemeColors.getColors(context);
				if (palette != null)
					view.setColorFilter(palette[0]);
				else
					view.setColorFilter(null);
			}
		}
	}

	/**
	 * Sets text sizes, row and cell sizes and info visibility for the current style. The size work
	 * runs only when the current width or height differs from gridItemSize, or the title size from
	 * baseTextSize, so a recycled view already at that size keeps its text sizes even if the
	 * callbacks' text size has changed.
	 */
	public final void applyTextLayout(ViewHolder holder, FileEntry info, int viewType) {
		try {
			if(holder.contextMenuView != null) {
				// Left and right padding come from the callbacks; top and bottom both reuse the
				// view's current top padding.
				int l = browserCallbacks.menuPaddingLeft;
				int r = browserCallbacks.menuPaddingRight;
				int pt = holder.contextMenuView.getPaddingTop();
				holder.contextMenuView.setPadding(l, pt, r, pt);
			}

			holder.titleView.setSelected(true);
			holder.infoView.setSelected(true);
			if(viewType != 0) {
				holder.infoView.setVisibility(View.VISIBLE);
				if (viewType == 1) {
					// First grid style: cells are square with album art, otherwise they use a
					// fixed dimen height. With a base text size of 14, the title gets 15 dp and
					// the info 14 dp.
					if (holder.gridLayout.getLayoutParams().width != gridItemSize) {
						holder.gridLayout.getLayoutParams().width = gridItemSize;
						if (albumArtEnabled)
							holder.gridLayout.getLayoutParams().height = gridItemSize;
						else {
							holder.gridLayout.getLayoutParams().height =
								context.getResources().getDimensionPixelSize(R.dimen
										.browser_grid1_item_no_albumart_height);
						}
						browserCallbacks.applyGrid1InfoLayout(holder.infoAreaTag);

						holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, browserCallbacks.textSize + 1);
						holder.infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, browserCallbacks.textSize);
					}
				} else {
					// Second grid style sizes the icon area instead. With a base text size of 14:
					// title 16 dp, info 14, duration 12, number 9.
					if (holder.iconArea.getLayoutParams().width != gridItemSize) {
						holder.iconArea.getLayoutParams().width =
							gridItemSize;
						if (albumArtEnabled)
							holder.iconArea.getLayoutParams().height =
								gridItemSize;
						else {
							holder.iconArea.getLayoutParams().height =
								context.getResources().getDimensionPixelSize(R.dimen
										.browser_grid2_item_no_albumart_height);
						}

						browserCallbacks.applyGrid2InfoLayout(holder.infoAreaTag);

						holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, browserCallbacks.textSize + 2);

						holder.infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, browserCallbacks.textSize);
						holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, browserCallbacks.textSize - 2);
						holder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, browserCallbacks.textSize - 5);
					}
				}
			}
			else {
				// List style: the info line is shown for virtual, archive and network-root
				// folders, for other folders unless they are remote with tag reading off, and for
				// files only when their tags can be read.
				if(info.isDirectory()) {
					if(info.isVirtual()
							|| info.isArchive()
							|| info.isNetworkRoot()) {
						holder.infoView.setVisibility(View.VISIBLE);
					}
					else {
						if (FeatureFlags.isRemoteTagReadingEnabled() == false 
								&& JNetworkUtils.isRemotePath(info.getPath())) {
							holder.infoView.setVisibility(View.GONE);
						}
						else {
							holder.infoView.setVisibility(View.VISIBLE);
						}
					}
				}
				else {
					if (activity.canReadTags(info.getPath()) == true) {
						holder.infoView.setVisibility(View.VISIBLE);
					}
					else {
						holder.infoView.setVisibility(View.GONE);
					}
				}

				// A gridItemSize of 0 keeps the layout's row height. Otherwise the icon is square
				// and inset by two margins: with gridItemSize 120 and a margin of 8 px, the icon
				// is 104 px.
				if (gridItemSize > 0) {
					if (holder.rowView.getLayoutParams().height != gridItemSize) {
						holder.rowView.getLayoutParams().height = gridItemSize;

						int marginLR =
							context.getResources().getDimensionPixelSize(R.dimen
									.nowplaying_albumart_margin_left) * 2;

						int libSize = gridItemSize - marginLR;
						holder.iconArea.getLayoutParams().width = libSize;
						holder.iconArea.getLayoutParams().height = libSize;
						holder.titleView.setMaxLines(multiLineTitles ? 3 : 2);
					}
				}

				// These sizes are in pixels, unlike the dp sizes of the grid styles, and the
				// extension and duration views share extTextSize.
				if (baseTextSize > 0) {
					if (holder.titleView.getTextSize() != baseTextSize) {
						holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
						holder.infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
						holder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize);
						holder.extView.setTextSize(TypedValue.COMPLEX_UNIT_PX, extTextSize);
						holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, extTextSize);
					}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Stores the row position on the swipe layout and picks which buttons each kind of entry
	 * shows: files, folders, network roots, archives, and a fallback with every button gone and
	 * swipe off. Nothing happens when swipe is disabled, which matches bindSwipeButtons leaving
	 * the buttons unbound in that case.
	 */
	public final void applySwipeButtonVisibility(final ViewHolder holder, final FileEntry info, final int i) {
		try {
			if (!swipeEnabled)
				return;

			if (holder.swipeLayout != null) {
				// This tag is what onStartOpen and readSwipeTagAndClose read back, so it must be
				// refreshed on every bind of a recycled row.
				holder.swipeLayout.setTag(R.id.swipe_play, i);

				// Files: delete is offered only for supported audio, favorites and playlist only
				// when their feature flags are on, and shuffle, rename, move-top and shortcut are
				// hidden.
				if (!info.isDirectory()) {
					// File
					holder.playNextButton.setVisibility(View.VISIBLE);
					holder.addToNowPlayingButton.setVisibility(View.VISIBLE);
					holder.playButton.setVisibility(View.VISIBLE);
					holder.shuffleButton.setVisibility(View.GONE);
					holder.renameButton.setVisibility(View.GONE);
					holder.moveTopButton.setVisibility(View.GONE);
					holder.shortcutButton.setVisibility(View.GONE);
					if (info.isSupportedAudio())
						holder.deleteButton.setVisibility(View.VISIBLE);
					else
						holder.deleteButton.setVisibility(View.GONE);
					holder.downloadButton.setVisibility(View.VISIBLE);

					//Sync with favorites[s]
					if (FeatureFlags.isFavoritesEnabled())
						holder.addToFavoritesButton.setVisibility(View.VISIBLE);
					else
						holder.addToFavoritesButton.setVisibility(View.GONE);
					//Sync with favorites[e]

					if (FeatureFlags.supportsNetworkPlaylist())
						holder.addToPlaylistButton.setVisibility(View.VISIBLE);
					else
						holder.addToPlaylistButton.setVisibility(View.GONE);
					holder.playAllButton.setVisibility(View.VISIBLE);

					holder.swipeLayout.setSwipeEnabled(true);
				}
				else {
					// Folders add shuffle and shortcut but never favorites.
					if (info.isFolder()) {
						holder.playNextButton.setVisibility(View.VISIBLE);
						holder.addToNowPlayingButton.setVisibility(View.VISIBLE);
						holder.playButton.setVisibility(View.VISIBLE);
						holder.shuffleButton.setVisibility(View.VISIBLE);
						holder.renameButton.setVisibility(View.GONE);
						holder.moveTopButton.setVisibility(View.GONE);
						holder.shortcutButton.setVisibility(View.VISIBLE);
						if (info.isSupportedAudio())
							holder.deleteButton.setVisibility(View.VISIBLE);
						else
							holder.deleteButton.setVisibility(View.GONE);
						holder.downloadButton.setVisibility(View.VISIBLE);

						holder.addToFavoritesButton.setVisibility(View.GONE);

						if (FeatureFlags.supportsNetworkPlaylist())
							holder.addToPlaylistButton.setVisibility(View.VISIBLE);
						else
							holder.addToPlaylistButton.setVisibility(View.GONE);
						holder.playAllButton.setVisibility(View.VISIBLE);

						// Disable swipe for parent folder('..')
						if (TextUtils.equals(info.getFileName(), "..")) {
							holder.swipeLayout.setSwipeEnabled(false);
						}
						else {
							holder.swipeLayout.setSwipeEnabled(true);
						}
					}
					else if (info.isNetworkRoot()) {
						holder.playNextButton.setVisibility(View.GONE);
						holder.addToNowPlayingButton.setVisibility(View.GONE);
						holder.playButton.setVisibility(View.GONE);
						holder.shuffleButton.setVisibility(View.GONE);
						holder.renameButton.setVisibility(View.VISIBLE);
						holder.moveTopButton.setVisibility(View.VISIBLE);
						holder.shortcutButton.setVisibility(View.GONE);
						holder.deleteButton.setVisibility(View.VISIBLE);
						holder.downloadButton.setVisibility(View.GONE);

						holder.addToFavoritesButton.setVisibility(View.GONE);
						holder.addToPlaylistButton.setVisibility(View.GONE);
						holder.playAllButton.setVisibility(View.GONE);
						holder.swipeLayout.setSwipeEnabled(true);
					}
					else if (info.isArchive()){
						holder.playNextButton.setVisibility(View.GONE);
						holder.addToNowPlayingButton.setVisibility(View.GONE);
						holder.playButton.setVisibility(View.GONE);
						holder.shuffleButton.setVisibility(View.GONE);
						holder.renameButton.setVisibility(View.VISIBLE);
						holder.moveTopButton.setVisibility(View.GONE);
						holder.shortcutButton.setVisibility(View.VISIBLE);
						holder.deleteButton.setVisibility(View.GONE);
						holder.downloadButton.setVisibility(View.GONE);

						holder.addToFavoritesButton.setVisibility(View.GONE);
						holder.addToPlaylistButton.setVisibility(View.GONE);
						holder.playAllButton.setVisibility(View.GONE);
						holder.swipeLayout.setSwipeEnabled(true);
					}
					else {
						// Disable swipe button
						holder.playNextButton.setVisibility(View.GONE);
						holder.addToNowPlayingButton.setVisibility(View.GONE);
						holder.playButton.setVisibility(View.GONE);
						holder.shuffleButton.setVisibility(View.GONE);
						holder.renameButton.setVisibility(View.GONE);
						holder.moveTopButton.setVisibility(View.GONE);
						holder.shortcutButton.setVisibility(View.GONE);
						holder.deleteButton.setVisibility(View.GONE);
						holder.downloadButton.setVisibility(View.GONE);

						holder.addToFavoritesButton.setVisibility(View.GONE);
						holder.addToPlaylistButton.setVisibility(View.GONE);
						holder.playAllButton.setVisibility(View.GONE);
						holder.swipeLayout.setSwipeEnabled(false);
					}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Decides which secondary controls a row shows. Directories hide the number view, and they
	 * hide the context menu or expander when their track number is negative; the list expander is
	 * also hidden in selection mode. Files always show the info area and context menu, and they
	 * show the duration except in the first grid style.
	 */
	public final void applyInfoVisibility(ViewHolder holder, FileEntry info, int viewType) {
		try {
			if(info.isDirectory()) {
				if(viewType != 0) {
					if(holder.contextMenuView != null) {
						if (info.getTrackNumber() < 0)
							holder.contextMenuView.setVisibility(View.GONE);
						else
							holder.contextMenuView.setVisibility(View.VISIBLE);
					}
				}
				else {
					holder.infoArea.setVisibility(View.VISIBLE);
					holder.expanderView.setImageResource(ThemeUtils.getMoreIcon());
					if (info.getTrackNumber() < 0 
							|| selectionMode == true)
						holder.expanderView.setVisibility(View.INVISIBLE);
					else
						holder.expanderView.setVisibility(View.VISIBLE);
				}
				if(holder.numberView != null)
					holder.numberView.setVisibility(View.GONE);
			}
			else {
				holder.infoArea.setVisibility(View.VISIBLE);
				if(holder.contextMenuView != null)
					holder.contextMenuView.setVisibility(View.VISIBLE);
				if(viewType == 0) {
					holder.expanderView.setVisibility(View.VISIBLE);
					holder.expanderView.setImageResource(ThemeUtils.getTrackMoreIcon());
				}
				if(viewType != 1)
					holder.durationView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {}
	}

    /**
     * Binds the swipe layout and its buttons once per created view. When swipe is off, the layout
     * is disabled and the button fields stay null. Each button only records its command through
     * rememberSwipeState, and the actual command is sent from onClose.
     */
    public final void bindSwipeButtons(View convertView, final ViewHolder holder) {
        try {
            holder.swipeLayout = (SwipeLayout)convertView.findViewById(R.id.swipe_layout);
            if (holder.swipeLayout == null)
                return;

            if (swipeEnabled == false) {
                holder.swipeLayout.setSwipeEnabled(false);
                return;
            }

            // Set swipe drag-direction
            View bottomRightView = holder.swipeLayout.findViewById(R.id.swipe_button_right_layout);
            // The right edge reveals the play-type buttons, the left edge the playlist, favorites,
            // delete, shortcut and download buttons.
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, bottomRightView);
            View bottomLeftView = holder.swipeLayout.findViewById(R.id.swipe_button_left_layout);
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, bottomLeftView);

            // Bottom buttons : right-drag
            holder.playNextButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play_next);
            holder.addToNowPlayingButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_now_playing);
            holder.playButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play);
            holder.shuffleButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_shuffle);
            holder.renameButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_rename);
            if (holder.renameButton != null)
                holder.renameButton.setVisibility(View.GONE);

            holder.playAllButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play_all);
            holder.moveTopButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_move_top);
            if (holder.moveTopButton != null)
                holder.moveTopButton.setVisibility(View.GONE);

            // Bottom buttons : left-drag
            holder.addToPlaylistButton = (ImageButton)holder.swipeLayout.findViewById(R.id.swipe_add_to_playlist);
            holder.addToFavoritesButton = (ImageButton)holder.swipeLayout.findViewById(R.id.swipe_add_to_favorites);
            holder.deleteButton = (ImageButton)holder.swipeLayout.findViewById(R.id.swipe_delete);
            // Unlike the other buttons, delete is used without a null check, so a layout without
            // it ends the binding in the catch block.
            holder.deleteButton.setVisibility(View.GONE);
            holder.shortcutButton = (ImageButton)holder.swipeLayout.findViewById(R.id.swipe_create_shortcut);
            holder.downloadButton = (ImageButton)holder.swipeLayout.findViewById(R.id.swipe_download);
            if (holder.downloadButton != null)
                holder.downloadButton.setVisibility(View.GONE);

            if(holder.addToPlaylistButton != null)
                holder.addToPlaylistButton.setVisibility(View.GONE);
            if(holder.addToFavoritesButton != null)
                holder.addToFavoritesButton.setVisibility(View.GONE);

            // onStartOpen refreshes the favorites icon for file rows just before the menu appears,
            // so it shows remove or add according to whether the file is already a favorite.
            holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

                @Override
                public void onStartOpen(SwipeLayout layout) {
                    //Sync with favorites[s]
                    if(holder.addToFavoritesButton.getVisibility() == View.VISIBLE) {
                        int pos = (Integer)holder.swipeLayout.getTag(R.id.swipe_play);
                        final FileEntry info = items.get(pos);
                        if (info.isDirectory() == false) {
                            if (JMediaContentProvider.isFavorite(context, new MediaFile2(info)) == true)
                                holder.addToFavoritesButton.setImageResource(R.drawable.swipe_btn_remove_from_favorites);
                            else
                                holder.addToFavoritesButton.setImageResource(R.drawable.swipe_btn_add_to_favorites);
                        }
                    }
                    //Sync with favorites[e]
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float vector, float width) {
                }

                @Override
                public void onUpdate(SwipeLayout layout, int idx, int left) {
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    // Runs for every close; without a pending command, swipePosition is -1 and
                    // nothing is posted.
                    try {
                        if (swipePosition >= 0) {
                            // Local copies are taken because both fields are reset right below,
                            // before the posted Runnable runs. The item is looked up when the
                            // Runnable runs, by the row position.
                            final int localPlayIndex = swipePlayIndex;
                            final int localPosition = swipePosition;

                            if (localPlayIndex >= 0) {
                                activity.postToList(
                                    new Runnable() {
                                        public void run() {
                                            try {
                                                activity.onSwipeCommand(localPosition,
                                                    localPlayIndex,
                                                    items.get(localPlayIndex));
                                            } catch (Exception e) {}
                                        }
                                    });
                            }
                        }

                        // Resetting here makes a later close without a button press a no-op.
                        swipePosition = -1;
                        swipePlayIndex = -1;
                    } catch (Exception e) {}
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                }
            });

            // Bottom buttons : right-drag
            holder.playNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button passes its own fixed command number; onClose hands it to
                    // onSwipeCommand along with the row position.
                    rememberSwipeState(v, holder, 58);

                }
            });
            holder.addToNowPlayingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rememberSwipeState(v, holder, 28);
                }
            });
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rememberSwipeState(v, holder, 5);
                }
            });
            holder.shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rememberSwipeState(v, holder, 60);
                }
            });
            holder.renameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rememberSwipeState(v, holder, 80);
                }
            });
            holder.moveTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rememberSwipeState(v, holder, 98);
                }
            });
            holder.shortcutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rememberSwipeState(v, holder, 79);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rememberSwipeState(v, holder, 81);
                }
            });
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rememberSwipeState(v, holder, 59);
                }
            });
            // Bottom buttons : left-drag
            holder.addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        rememberSwipeState(v, holder, 1);
                    } catch (Exception e) {}
                }
            });
            holder.addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rememberSwipeState(v, holder, 82);
                }
            });

            if (holder.playAllButton != null) {
                holder.playAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rememberSwipeState(v, holder, 61);
                    }
                });
            }
        } catch (Exception e) {}
    }

	public ArtworkCache getBrowserCallbacks() {
		return browserCallbacks;
	}

	/**
	 * Returns null for a null or empty list or on failure, and an empty array when nothing is
	 * selected; only items both selected and available are counted, in list order.
	 */
	public Integer[] getCheckedPositions() {
		try {
			if (items == null || items.size() == 0)
				return null;

			List<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < items.size(); ++i) {
				FileEntry info = items.get(i);
				if (info.isSelected() && info.isAvailable())
					list.add(Integer.valueOf(i));
			}
			return (Integer[])list.toArray(new Integer[0]);

		} catch (Exception e) {}
		return null;
	}

	/**
	 * Counts the same items that getCheckedPositions returns, giving 0 for a null or empty list or
	 * on failure.
	 */
	public int getCheckedCount() {
		try {
			if (items == null || items.size() == 0)
				return 0;

			int cnt = 0;
			for (FileEntry info : items) {
				if (info.isSelected() && info.isAvailable())
					++cnt;
			}
			return cnt;
		} catch (Exception e) {}
		return 0;
	}
}
