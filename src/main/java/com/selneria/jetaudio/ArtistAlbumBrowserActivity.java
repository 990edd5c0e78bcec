/*
 * Shows the albums of one artist, or a single album, as a list or grid in which each album header
 * row is followed by that album's track rows, and lets the user play, queue, favorite, tag-edit,
 * share, delete or add those rows to playlists. loadEntries queries the albums, then each album's
 * tracks, into one flat list of BrowserEntry objects. setEntries publishes that list to the
 * entries field, which the inner BrowserAdapter reads directly to build and bind rows. Context
 * menus and swipe buttons first record the touched row through selectPosition, then send shared
 * action ids through handleContextAction. Layout style, text size, album-art visibility and sort
 * order come from preferences and are re-applied when settings broadcasts arrive.
 */
package com.selneria.jetaudio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.jetaudio.dialog.CreatePlaylistDialog;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.ui_component.JRoundCheckBox;
import com.selneria.jetaudio.ui_component.SwipeLayout.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.selneria.jetaudio.ui_component.kprogresshud.ProgressHud;
import unnamed.AlbumArtLoader;
import unnamed.LatencyKeyUtil;
import unnamed.MediaFile2;
import unnamed.SizeFormatter;
import unnamed.Logger;
import unnamed.PlaylistPickerDialog;
import unnamed.BaseListAdapter;
import unnamed.AsyncRunner;
import unnamed.FeatureFlags;
import unnamed.ArtworkCache;
import unnamed.ThemeColors;
import unnamed.ShareTask;
import unnamed.AdsUtils;
import unnamed.ArrayUtils;
import unnamed.BackgroundRenderer;
import unnamed.ColorMath;
import unnamed.ThemeUtils;
import unnamed.AudioFileTypes;
import unnamed.FileUtil;
import unnamed.BuildUtils;

public class ArtistAlbumBrowserActivity extends Activity_Base implements View.OnCreateContextMenuListener, ServiceConnection, View.OnClickListener {

	/**
	 * Preference keys for the album sort mode and direction; updateSortClause reads them and
	 * showAlbumSortDialog writes them.
	 */
	public static String sortModeKey = "artistalbum_sort_mode";
	public static String sortOrderKey = "artistalbum_sort_order";
	
	/**
	 * Flat display list in which each album header entry is followed directly by its track
	 * entries. It is null until the first load finishes; the adapter, click handlers and play
	 * helpers all index into it by grid position.
	 */
	public ArrayList<BrowserEntry> entries = null;
	/**
	 * Counts of header and track entries in entries, recomputed by setEntries; trackCount sizes
	 * the id array built in playAllTracks.
	 */
	public int albumCount = 0;
	public int trackCount = 0;
	public BrowserAdapter adapter;
	public int tabId = R.id.artisttab;
	public boolean showQueue = false;
	/**
	 * The ids arrive as strings from the intent or saved state and are parsed with Long.valueOf
	 * where needed. A non-null albumIdStr makes this a single-album page; otherwise a non-null
	 * artistIdStr makes it an artist page.
	 */
	public String artistIdStr;
	public String albumIdStr;
	public String artistName;
	public String albumName;
	public String selectedTitle;
	public String selectedAlbum;
	public String selectedArtist;
	/**
	 * Set in onCreate from whether the looked-up names were blank, before the names are replaced
	 * by placeholder text; they choose the title, menu header and delete prompt formats.
	 */
	public boolean unknownArtist;
	public boolean unknownAlbum;
	public GridView gridView;
	/**
	 * Raw layout preference value. MediaUtils.getViewStyle maps it to 0 for list or 1 and 2 for
	 * the grid variants, while applyLayoutStyle also uses the raw value to pick a list row height.
	 */
	public int layoutStyle;
	public int parentTheme;
	public int theme;
	/**
	 * Text size preference 0, 1 or 2; setTextSizes maps 1 and 2 to the large1 and large2 dimension
	 * sets and leaves 0 at the layout defaults.
	 */
	public int textSize;
	public ArtworkCache artLoader;
	public boolean showAlbumArt;
	public String showAlbumArtKey;
	/**
	 * Bitmap most recently accepted by applyAlbumTint, kept so the tint can be re-applied after a
	 * track change or on resume.
	 */
	public Bitmap backgroundBitmap = null;
	/**
	 * Row chosen by the last context menu or swipe action, plus the ids, path and names that
	 * selectPosition copies from it; an id of -1 means none.
	 */
	public int selectedPosition;
	public long selectedSongId;
	public long selectedAlbumId;
	public String selectedPath;
	public TextView statusInfo1;
	public TextView statusInfo2;
	public ImageButton multiSelectButton;
	public View multiSelectToolbar;
	public ImageButton closeMultiSelectButton;
	public ImageButton selectAllButton;
	/**
	 * Cached id list for play-all-from-this, spanning every album or every artist; built on first
	 * use and dropped by resetPlayAll when content or sort order changes.
	 */
	public long[] playAllIds;
	
	/**
	 * ORDER BY fragments built from preferences: albumSortOrder orders the album query and
	 * trackSortOrder the per-album track queries in loadEntries.
	 */
	public String albumSortOrder;
	public String trackSortOrder;
	public String trackSortModeKey;
	public String trackSortOrderKey;
	/**
	 * initSortKeys sets these to mode 4 and ascending order 0, the values used when the track sort
	 * preferences have never been saved.
	 */
	public int defaultSortMode;
	public int defaultSortOrder;
	
	/**
	 * Background load started by reloadEntries(true), kept so stopLoadTask can cancel it before
	 * another reload or on destroy.
	 */
	public AsyncRunner<String, Integer, Void> loadTask = null;
	
	// for restore previous screen state
	public Parcelable savedListState;
	
	/**
	 * Working values for the sort dialogs: sortMode holds the mode picked in the list until a
	 * direction button saves it, and sortIndex is the row preselected when the dialog opens.
	 */
	public int sortMode = 0;
	public int sortIndex = 0;
	
    /**
     * Receives the three playback broadcasts registered in onCreate. Every broadcast redraws the
     * visible rows so the now-playing highlight chosen in bindView follows the player.
     */
    public BroadcastReceiver trackListListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	gridView.invalidateViews();
            
        	String action = intent.getAction();
        	Logger.log("ArtistAlbumBrowser: TrackListListener: " + action);
        	
            // On a track change the album tint is applied at once only when activityState is 3;
            // otherwise mIsPaused is set so onResume re-applies it with the stored
            // backgroundBitmap.
            if (action.equals("com.selneria.jetaudio.metachanged")) {
				refreshPlaybackWindow(true, true);
				if (activityState == 3) {
					applyAlbumTint(gridView, layoutStyle, backgroundBitmap);
				} else {
					mIsPaused = true;
				}
            } else {
            	refreshPlaybackWindow(false, true);
            }
        }
    };
	
	/**
	 * Runs when the media library changes: the cached play-all ids would be stale, so they are
	 * dropped before the rows are reloaded synchronously.
	 */
	@Override
	public void onMediaContentChanged() {
		super.onMediaContentChanged();

		try {
			Logger.log("CONTENT: ArtistAlbumBrowser: onContentChanged");
			resetPlayAll();
			reloadAlbumTracks();
		} catch (final Exception ex) {
		}
	}
	
	/**
	 * Pair of callbacks handed to ArtistAlbumLoadTask by collectFromCursor. The implementations
	 * here read one row's id in collectIds and append that row's song ids, then in onCollected
	 * close the cursor, cache the ids in playAllIds and start playback.
	 */
	public interface IdCollector {
	    void collectIds(Cursor cursor, ArrayList<Long> ids);

	    void onCollected(Cursor cursor, long[] ids);
	}
	
	/**
	 * Album header data. index is the album's row in the album query cursor, so it keeps counting
	 * even when an album with no tracks is skipped; bindView gives headers whose index is above 0
	 * a top spacer.
	 */
	public class AlbumItem {
		public int index = 0;
		public long albumId = -1;
		public String albumName = "";
		public int year = 0;
		public int songCount = 0;
		public long totalDuration = 0;
		
		public AlbumItem(int index, long albumId, String name) {
			this.index = index;
			this.albumId = albumId;
			this.albumName = name;
		}
	}
	
	/**
	 * Track row data. albumIndex is the album cursor row, trackIndex the position inside that
	 * album, and rowIndex a running count over the whole page that bindView shows as rowIndex plus
	 * one. selected drives multi-select.
	 */
	public class TrackItem {
		public int albumIndex;
		public int trackIndex;
		public int rowIndex;
		public long albumId = -1;
		public long songId = -1;
		public boolean selected = false;
		
		public String title = "";
		public String artist = ""; 
		public String album = "";
		public String dataPath = "";
		public String mimeType = "";
		public int durationMs = -1;
		public int trackNumber = 0;
		
		public TrackItem(int albumIndex, int trackIndex, int rowIndex, long albumId, long songId, String title) {
			this.albumIndex = albumIndex;
			this.trackIndex = trackIndex;
			this.rowIndex = rowIndex;
			this.albumId = albumId;
			this.songId = songId;
			this.title = title;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * One grid position: loadEntries sets exactly one of album or track, and that choice decides
	 * the row's view type.
	 */
	public class BrowserEntry {
		public AlbumItem album = null;
		public TrackItem track = null;
		
		public BrowserEntry(AlbumItem album, TrackItem track) {
			this.album = album;
			this.track = track;
		}
	}
	
	/**
	 * Adapter over the outer entries list with two row types. createView inflates and wires a row
	 * once; bindView fills it for a position, resizing and restyling only when the stored sizes
	 * differ from what the view already has.
	 */
	public class BrowserAdapter extends BaseListAdapter {
	    
	    /**
	     * Caches the child views of one row. viewType 0 rows use the album header fields and
	     * viewType 1 rows the track fields; the swipe fields stay null when the row has no swipe
	     * layout.
	     */
	    public class ViewHolder {
	    	public View infoLayout;
	    	public View checkArea;
	    	public View iconArea;
	    	public View spacerTop;
	    	public View infoArea;
	    	public TextView line1;
	    	public TextView line2;
	    	public TextView line3;
	    	public TextView durationView;
	    	public TextView trackNumber;
	    	public TextView curNumber;
	    	public ImageView icon;
	    	public ImageView contextMenuButton;
	    	public JRoundCheckBox checkBox;
	    	public ImageView expander;
	    	
	    	public SwipeLayout swipeLayout;
	    	public ImageButton playNextButton;
	    	public ImageButton addToNowPlayingButton;
	    	public ImageButton playButton;
	    	public ImageButton shuffleButton;
	    	public ImageButton addToPlaylistButton;
	    	public ImageButton addToFavoritesButton;
	    	public ImageButton deleteButton;
	    	public ImageButton playAllButton;
	    	
	    	public int viewType;
	    	
			public ViewHolder(View layout, int type) {
				this.infoLayout = layout;
				this.viewType = type;
			}
	    }
	    
		/**
		 * Stored on the swipe layout and on the add-to-playlist button at bind time, so a swipe
		 * action knows its row and the album or song id behind it.
		 */
		public class PlayTag {
			public int position = -1;
			public long itemId = -1;
			
			public PlayTag(int position, long itemId) {
				this.position = position;
				this.itemId = itemId;
			}
		}

	    public Context context;
	    public LayoutInflater inflater;
	    /**
	     * In list style this holds the row height chosen by applyLayoutStyle; in grid styles it
	     * holds the column width. 0 means not measured yet.
	     */
	    public int itemWidth = 0;
	    public boolean multiLineTitle = false;
	    /**
	     * Pixel text sizes set by setTextSizes; 0 means the layout's own sizes are kept.
	     */
	    public int line1Size = 0;
	    public int line2Size = 0;
	    public int curPosSize = 0;
	    public int durationSize = 0;
	    public int trackNumWidth = 0;
	    public boolean selectionMode = false;
	    public final String unknownArtistName;
	    public final String unknownAlbumName;
	    
	    public boolean swipeEnabled = true;
		// swipe action waiting for the swipe layout to close
		public int pendingPosition = -1;
		/**
		 * pendingPosition holds an action id, not a grid position, with -1 meaning nothing
		 * pending. Together with pendingTag it is consumed by the swipe listener's onClose.
		 */
		public PlayTag pendingTag = null;
	    
		/**
		 * Caches the placeholder names for unknown artist and album and reads the swipe setting
		 * once; later changes arrive through handleSettingsBroadcast, which calls readSwipeSetting
		 * again.
		 */
		public BrowserAdapter(Context context) {
	        this.context = context;
	        inflater = LayoutInflater.from(context);
	        unknownArtistName = this.context.getString(R.string.unknown_artist_name);
	        unknownAlbumName = this.context.getString(R.string.unknown_album_name);
	        
	        readSwipeSetting();
	    }
		
		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe_layout;
		}
		
		/**
		 * The position doubles as the id, so an id names a slot in the current list and points at
		 * a different item after a reload.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
	    
	    /**
	     * Returns 0 while entries is still null, before the first load completes.
	     */
	    @Override
	    public int getCount() {
	    	int count = 0;
	    	try {
	    		if (entries != null) count = entries.size();
	    	} catch (Exception e) {
	    	}
	        return count;
	    }
	
	    @Override
	    public Object getItem(int position) {
	    	try {
	    		if (entries != null) return entries.get(position);
	    	} catch (Exception e) {
	    	}
	        return null;
	    }
	    
	    @Override
		public int getViewTypeCount() {
			return 2;
		}
	
		/**
		 * Album header entries are type 0 and track entries type 1; a null list or bad position
		 * falls back to 0. For entries [album, track, track] the types are 0, 1, 1.
		 */
		@Override
		public int getItemViewType(int position) {
	    	int viewtype = 0;
	    	BrowserEntry entry;
	    	try {
	    		if (entries != null) {
	        		entry = entries.get(position);
	        		if (entry.album != null) {
	        			viewtype = 0;
	        		} else {
	        			viewtype = 1;
	        		}
	    		}
	    	} catch (Exception e) {
	    	}
	    	return viewtype;
	    }
		
	    public final PlayTag getSwipeTag(ViewHolder holder) {
	    	// Gets current tag from sliding button.
	    	PlayTag tag = (PlayTag) holder.swipeLayout.getTag(R.id.swipe_play);
			return tag;
		}
	    
	    /**
	     * Defers a swipe button action: the row tag and action id are stored, then the swipe
	     * layout is closed, and the listener's onClose runs the action once the buttons are
	     * hidden.
	     */
	    public final void setPendingAction(View v, ViewHolder holder, int actionId) {
	    	try {
				pendingTag = getSwipeTag(holder);
				pendingPosition = actionId;
				holder.swipeLayout.close();
	    	} catch (final Exception ex) {
	    	}
	    }
	    
	    /**
	     * Counts only track entries whose selected flag is set; header rows are never selectable.
	     */
	    public int getSelectedCount() {
	    	int count = 0;
	    	try {
	    		if (entries == null || entries.size() == 0) return count;
	    		for (BrowserEntry entry : entries) {
	    			if (entry.track != null && entry.track.isSelected()) {
	    				count++;
	    	    	}
	    		}
	    	} catch (Exception e) {
	    	}
	    	
	    	return count;
	    }
	    
	    /**
	     * Returns the song ids of selected tracks in display order, an empty array when none is
	     * selected, and null when there are no entries or an exception occurs.
	     */
	    public long[] getSelectedTrackIds() {
	    	try {
	    		if (entries == null || entries.size() == 0) return null;
	    		List<Long> ids = new ArrayList<Long>();
	    		for (BrowserEntry entry : entries) {
	    			if (entry.track != null && entry.track.isSelected()) {
	    				ids.add(entry.track.songId);
	    	    	}
	    		}
	    		long[] array = new long[ids.size()];
	    		for (int i = 0; i < ids.size(); i++) {
	    			array[i] = ids.get(i);
	    		}
	    		return array;
	    	} catch (Exception e) {
	    	}
	    	return null;
	    }
	    
	    public boolean isSelectionMode() {
	    	return selectionMode;
	    }
	    
	    /**
	     * Sets the flag on every track, not just the visible rows, then reports 1 or 0 to
	     * updateSelectionUi, which enables the toolbar buttons for select-all and disables them
	     * for clear-all.
	     */
	    public void selectAll(boolean selectOrUnselect) {
	    	try {
	    		if (entries != null) {
	    			for (BrowserEntry entry : entries) {
	        			if (entry.track != null) {
	        				entry.track.setSelected(selectOrUnselect);
	        			}
	        		}
	    			
	    			// refresh listview
	    			notifyDataSetChanged();
	    			
	    			updateSelectionUi(selectOrUnselect ? 1 : 0);
	    		}
	    	} catch (Exception e) {
	    	}
	    }
	    
	    /**
	     * Skips the redraw when the width is unchanged, and in that case also keeps the previous
	     * wrap flag.
	     */
	    public void setColumnWidth(int width, boolean isWrapText) {
	    	if (width == itemWidth) return;
	    	
	    	itemWidth = width;
	    	multiLineTitle = isWrapText;
	    	notifyDataSetChanged();
	    }
	    
	    /**
	     * Resolves the five pixel sizes for text size 1 or 2; any other value leaves them 0, which
	     * bindView reads as keep the layout sizes. The early return compares only line1Size.
	     */
	    public void setTextSizes(int textSize) {
	        int line1Size = 0, line2Size = 0, curPosSize = 0, durationSize = 0, trackNumWidth = 0;
	        
	        if (textSize == 1) {
	        	line1Size = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line1_text_size_large1);
	        	line2Size = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line2_text_size_large1);
	        	curPosSize = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_curpos_text_size_large1);
	        	durationSize = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_duration_text_size_large1);
	        	trackNumWidth = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_tracknum_width_large1);
	        } else if (textSize == 2) {
	        	line1Size = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line1_text_size_large2);
	        	line2Size = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line2_text_size_large2);
	        	curPosSize = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_curpos_text_size_large2);
	        	durationSize = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_duration_text_size_large2);
	        	trackNumWidth = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_tracknum_width_large2);
	        }
	        
	        if (line1Size == this.line1Size) return;
	        
	        this.line1Size = line1Size;
	        this.line2Size = line2Size;
	        this.curPosSize = curPosSize;
	        this.durationSize = durationSize;
	        this.trackNumWidth = trackNumWidth;
	        
	        // refresh listview
	        notifyDataSetChanged();
	    }

		public void setSelectionMode(boolean flag) {
			selectionMode = flag;
		}
		
		/**
		 * Flips one track's selection and reports +1 or -1 to the toolbar; positions holding an
		 * album header are ignored.
		 */
		public void toggleItem(int position) {
			try {
				if (entries == null) return;
				BrowserEntry entry = entries.get(position);
				if (entry.track != null) {
					entry.track.setSelected(!entry.track.isSelected());
					
					// refresh listview
					notifyDataSetChanged();
					
					updateSelectionUi(entry.track.isSelected() ? 1 : -1);
				}
			} catch (Exception e) {
			}
		}
		
		/**
		 * Binds one row in three steps: swipe buttons and tag, size adjustments per layout style,
		 * then content and highlight. The first and last steps catch their own exceptions, so a
		 * failure leaves the rest of the row as it was recycled.
		 */
		@Override
		public void bindView(int position, View convertView) {
	    	ViewHolder holder = (ViewHolder) convertView.getTag();
	    	
	    	try {
				// Album headers offer shuffle but not favorite, delete or play-all, and track rows
				// the reverse. The tag records the album id or song id so onOpen and pending
				// actions can use it.
				if (swipeEnabled && holder.swipeLayout != null) {
					long itemId;
					if (holder.viewType == 0) {
						itemId = entries.get(position).album.albumId;
						holder.shuffleButton.setVisibility(View.VISIBLE);
						holder.addToFavoritesButton.setVisibility(View.GONE);
						holder.deleteButton.setVisibility(View.GONE);
						holder.playAllButton.setVisibility(View.GONE);
					} else if (holder.viewType == 1) {
						itemId = entries.get(position).track.songId;
						holder.shuffleButton.setVisibility(View.GONE);
						holder.addToFavoritesButton.setVisibility(View.VISIBLE);
						holder.deleteButton.setVisibility(View.VISIBLE);
						holder.playAllButton.setVisibility(View.VISIBLE);
					} else {
						itemId = -1;
					}
					PlayTag tag = new PlayTag(position, itemId);
					holder.swipeLayout.setTag(R.id.swipe_play, tag);
					holder.addToPlaylistButton.setTag(tag);
				}
			} catch (final Exception ex) {
			}
			
			// Local copy, because list-style track rows turn album art off further down without
			// touching the field.
			boolean isShowArt = showAlbumArt;
			int style = MediaUtils.getViewStyle(layoutStyle);
			// charsetName is passed to LatencyKeyUtil for every displayed name in this row.
			String safeString = charsetName;

			// Header text is scaled from the current line sizes, with the title at 1.2 times
			// line1Size; a 40 px line1Size gives a 48 px title.
			if (holder.viewType == 0) { // Album Entry
				if (line1Size > 0 && line2Size > 0 && durationSize > 0) {
					holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) line1Size*1.2f);
					holder.line2.setTextSize(TypedValue.COMPLEX_UNIT_PX, line2Size);
					holder.line3.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationSize);
					holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationSize);
				}
			} else { // Track Entry
				if (style == 0) { // list style
					// Resized only when the stored height differs, so recycled views already at
					// this size skip layout work. The icon area is 90 percent of the row height:
					// 100 px rows get 90 px icons.
					if (itemWidth > 0 && holder.infoLayout.getLayoutParams().height != itemWidth) {
						holder.infoLayout.getLayoutParams().height = itemWidth;
						holder.iconArea.getLayoutParams().width = (int) ((float)itemWidth * 0.9f);
						holder.iconArea.getLayoutParams().height = (int) ((float)itemWidth * 0.9f);
						holder.line1.setMaxLines(multiLineTitle ? 3 : 2);
					}
					
					// getTextSize returns pixels, so comparing it with line1Size avoids resetting
					// all sizes on every bind.
					if (line1Size > 0 && holder.line1.getTextSize() != line1Size) {
						holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, line1Size);
						holder.line2.setTextSize(TypedValue.COMPLEX_UNIT_PX, line2Size);
						holder.curNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, curPosSize);
						holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationSize);
						if (holder.trackNumber != null) {
							holder.trackNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, line1Size);
							ViewGroup.LayoutParams lp = holder.trackNumber.getLayoutParams();
							lp.width = trackNumWidth;
							holder.trackNumber.setLayoutParams(lp);
						}
					}
				} else if (style == 1) { // grid1
					// Grid rows compare the icon width with the column width; only a changed
					// column width triggers the resize and the grid-specific info layout from
					// artLoader.
					if (holder.iconArea.getLayoutParams().width != itemWidth) {
						holder.iconArea.getLayoutParams().width = itemWidth;
						holder.iconArea.getLayoutParams().height = itemWidth;

						artLoader.applyGrid1InfoLayout(holder.infoArea);
						holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, artLoader.textSize + 1);
						holder.line2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, artLoader.textSize);
					}
				} else { // grid2
					if (holder.iconArea.getLayoutParams().width != itemWidth) {
						holder.iconArea.getLayoutParams().width = itemWidth;
						
						if (isShowArt) {
							holder.iconArea.getLayoutParams().height = itemWidth;
						} else {
							// Without album art, grid2 icons keep the column width but take a
							// fixed height from resources instead of being square.
							holder.iconArea.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.browser_grid2_item_no_albumart_height);
						}

						artLoader.applyGrid2InfoLayout(holder.infoArea);
						holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, artLoader.textSize + 1);
						holder.line2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, artLoader.textSize);
						holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, artLoader.textSize - 2);
						holder.curNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, artLoader.textSize - 5);
					}
				}
			}
			
			try {
		   		if (holder.viewType == 0) {
					final AlbumItem album = entries.get(position).album;

					if (isShowArt) {
						holder.iconArea.setVisibility(View.VISIBLE);
						holder.infoLayout.setPadding(0, 0, 0, 0);
					} else {
						holder.iconArea.setVisibility(View.GONE);
						holder.infoLayout.setPadding(
								context.getResources().getDimensionPixelSize(R.dimen.browser_albuminfo_spacer_left),
								0, 0, 0);
					}

					// A top spacer separates each later album header from the previous album's
					// last track, while the first album (index 0) sits flush with the top.
					if (album.index > 0) {
						convertView.setPadding(convertView.getPaddingLeft(), 
								context.getResources().getDimensionPixelSize(R.dimen.browser_albuminfo_spacer_height), 
								convertView.getPaddingRight(), 
								convertView.getPaddingBottom());
					} else {
						convertView.setPadding(convertView.getPaddingLeft(), 
								0, 
								convertView.getPaddingRight(), 
								convertView.getPaddingBottom());
					}
		    		
		    		holder.line1.setText(LatencyKeyUtil.decodeTextOrDefault(album.albumName, unknownAlbumName, safeString));
		    		String yearStr = Logger.formatYearWith("%d", album.year);
		    		holder.line2.setText(yearStr);

		    		int numsongs = album.songCount;
		    		// The plural string embeds the raw count, which is then swapped for a grouped
		    		// form; 1234 becomes 1,234 in locales that group with commas.
		    		String songCountStr = context.getResources().getQuantityString(R.plurals.Nsongs, numsongs, numsongs);
		    		songCountStr = songCountStr.replace(Integer.toString(numsongs), String.format("%,d", numsongs));
		    		
		    		holder.line3.setText(songCountStr);
		    		// Albums whose track durations add up to 0 show an empty duration.
		    		if (album.totalDuration > 0) {
		    			String albumDuration = SizeFormatter.format(album.totalDuration, false);
		    			holder.durationView.setText(albumDuration);
					} else {
						holder.durationView.setText("");
					}
		    		
		            artLoader.loadInto(1, holder.icon, null, -1, album.albumId, -1);
	    		} else if (holder.viewType == 1) {
					final TrackItem track = entries.get(position).track;
					
			        String title = LatencyKeyUtil.convertCharset(track.title, safeString);
		            holder.line1.setText(title);
		            // With no large text size applied, titles are kept to a single line.
		            if (line1Size == 0) {
		            	holder.line1.setMaxLines(1);
		            }

		            // artist
		            String artist = LatencyKeyUtil.decodeTextOrDefault(track.artist, unknownArtistName, safeString);
		            holder.line2.setText(artist);
		            
		            if (holder.trackNumber != null) {
		            	holder.trackNumber.setVisibility(View.VISIBLE);
		            	holder.trackNumber.setText(Logger.formatTrackNumber(track.trackNumber));
		            }
		            String duration = "";
		            // A duration of 0 leaves the field blank instead of formatting a zero time.
		            if (track.durationMs == 0) {
		            } else {
		            	duration = SizeFormatter.format(track.durationMs, false);
		            }
		            holder.durationView.setText(duration);
		            if (holder.curNumber != null) {
		            	holder.curNumber.setText(String.format("%d", track.rowIndex + 1));
		            	holder.curNumber.setVisibility(View.VISIBLE);
		            }
		            
		            // The checkbox tag carries the current position for the click handler set in
		            // createView, because recycled views move between positions.
		            if (holder.checkBox != null) {
		            	holder.checkBox.setTag(position);
		            	
		            	// In list style the duration, row number and expander are hidden with
		            	// INVISIBLE, keeping their space, to make room for the checkbox; grid
		            	// styles disable the menu button and show the check area instead.
		            	if (selectionMode) {
		            		if (style == 0) {
		            			holder.durationView.setVisibility(View.INVISIBLE);
		            			holder.curNumber.setVisibility(View.INVISIBLE);
		            			holder.expander.setVisibility(View.INVISIBLE);
		            		} else {
			            		holder.contextMenuButton.setEnabled(false);
			            		holder.checkArea.setVisibility(View.VISIBLE);
		            		}
		            		holder.checkBox.setVisibility(View.VISIBLE);
		            		
		            		holder.checkBox.setFocusable(false);
		            		holder.checkBox.setClickable(true);
		            		
		            		if (BuildUtils.isLollipopOrLater()) {
		            			ColorStateList csl = ThemeColors.getCheckBoxTint(context);
		            			if (csl != null) {
		            				holder.checkBox.setCheckedColor(csl.getColorForState(new int[] {android.R.attr.state_checked}, 0));
		            				if (holder.checkArea != null) holder.checkArea.setBackgroundColor(ThemeUtils.getCheckAreaColor());
		            			}
		            		}
		            		
		            		holder.checkBox.setChecked(track.isSelected());
		            	} else {
		            		// Leaving selection mode restores the hidden views only when a
		            		// checkbox is still shown, so ordinary binds skip this work.
		            		if (holder.checkBox.getVisibility() != View.GONE) {
			            		holder.checkBox.setChecked(false);
			            		holder.checkBox.setVisibility(View.GONE);
			            		
			            		if (style == 0) {
			            			holder.durationView.setVisibility(View.VISIBLE);
			            			holder.curNumber.setVisibility(View.VISIBLE);
			            			holder.expander.setVisibility(View.VISIBLE);
			            		} else {
				            		holder.contextMenuButton.setEnabled(true);
				            		holder.checkArea.setVisibility(View.GONE);
			            		}
		            		}
		            	}
		            }
		            
                    // List-style track rows never show art here, whatever showAlbumArt says.
                    if (style == 0) isShowArt = false;
                    long songId = track.songId;
                    long albumId = track.albumId;
                    // Artist id for the art lookup, -1 on album pages opened without an artist.
                    long artId = artistIdStr != null ? Long.valueOf(artistIdStr) : -1;
                    if (isShowArt) {
                    	if (style == 2) {
                    		holder.icon.setVisibility(View.VISIBLE);
                    	} else {
                    		holder.iconArea.setVisibility(View.VISIBLE);
                    	}
                    	artLoader.loadArtInto(0, holder.icon, track.dataPath, songId, albumId, artId, null, "", null, "");
                    } else {
                    	if (style == 2) {
                    		holder.icon.setVisibility(View.INVISIBLE);
                    	} else {
                    		holder.iconArea.setVisibility(View.GONE);
                    	}
                    }
                    
                    // The playing song id comes from the shared playback service; with no service,
                    // or when the call throws, it falls back to -1.
                    long currentId = -1;
            		MediaPlaybackService s = MediaUtils.service;
            		try {
            			if (s != null) {
            				currentId = s.getAudioId();
            			}
            		} catch (Exception e) {
            			currentId = -1;
        			}
            		
                    // The now-playing track gets the highlight drawables; every other row has its
                    // normal look reset, which recycled views need because they may last have
                    // shown the highlighted track.
                    if (track.songId == currentId) {
    					if (holder.curNumber != null) {
    						holder.curNumber.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
    						holder.curNumber.setTextColor(ThemeUtils.getCurrentPositionTextColor());
    					}
    					if (style == 1) {
    						holder.infoLayout.setBackgroundDrawable(ThemeUtils.getSelectedBackground());
    						holder.infoArea.setBackgroundColor(ThemeUtils.getSelectedLabelColor());
    					} else if (style != 0) {
    						if (isShowArt) {
    							holder.iconArea.setBackgroundDrawable(ThemeUtils.getSelectedBackground());
    						}
    						holder.infoArea.setBackgroundDrawable(ThemeUtils.getSelectedInfoDrawable());
    					}
                    } else {
    					if (holder.curNumber != null) {
    						holder.curNumber.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
							holder.curNumber.setTextColor(ThemeUtils.getNormalPositionTextColor());
    					}
    					if (style == 0) {
    						convertView.setBackgroundColor(ThemeUtils.getItemBackgroundColor());
    					} else if (style == 1) {
    						holder.infoLayout.setBackgroundResource(R.drawable.album_border_grid_normal);
    						holder.infoArea.setBackgroundResource(R.color.grid1_item_label_default);
    					} else {
    						if (isShowArt) {
    							holder.iconArea.setBackgroundResource(R.drawable.album_border_grid_normal);
    						}
    						holder.infoArea.setBackgroundResource(android.R.color.transparent);
    					}
                    }
		    	}
	    	} catch (Exception ex) {
	    	}
	    }
	
	    /**
	     * Inflates the header layout for album entries or the style-specific track layout for
	     * track entries, caches the children in a ViewHolder stored as the view tag, and wires
	     * listeners that read the position at click time. Returns null if inflation fails.
	     */
	    @Override
	    public View createView(int position, ViewGroup parent) {
	    	View view = null;
	    	try {
		        ViewHolder holder;
		        BrowserEntry entry = entries.get(position);
		        if (entry.album != null) {
				    view = inflater.inflate(R.layout.albuminfo_swipe_layout, parent, false);
				    view.setVisibility(View.VISIBLE);
				    holder = new ViewHolder(view.findViewById(R.id.albuminfo_info_layout), 0);
				    
				    holder.line1 = (TextView)view.findViewById(R.id.albuminfo_line1);
				    holder.line2 = (TextView)view.findViewById(R.id.albuminfo_line2);
				    holder.line3 = (TextView)view.findViewById(R.id.albuminfo_line3);
				    holder.durationView = (TextView)view.findViewById(R.id.albuminfo_duration);
				    
				    // Initial header title size is 1.2 times the normal list size; bindView
				    // overrides it once large sizes are set.
				    int line1Size = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line1_text_size_normal);
				    holder.line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) line1Size * 1.2f);
				    
				    holder.icon = (ImageView)view.findViewById(R.id.albuminfo_icon);
				    holder.spacerTop = view.findViewById(R.id.albuminfo_spacer_top);
				    holder.contextMenuButton = (ImageView) view.findViewById(R.id.albuminfo_context_menu);
				    if (holder.contextMenuButton != null) {
				    	holder.contextMenuButton.setOnClickListener(new View.OnClickListener() {
						      @Override
						      public void onClick(View view) {
						    	  openContextMenu(view);
						      }
				    	});
				    }
					holder.infoArea = view.findViewById(R.id.albuminfo_tag_area);
					holder.iconArea = view.findViewById(R.id.albuminfo_icon_area);
					
					applyGrayscale(holder.icon);
		        } else {
		        	view = inflater.inflate(MediaUtils.getTrackItemLayout(layoutStyle), parent, false);
		        	holder = new ViewHolder(view.findViewById(R.id.track_list_item), 1);
		        	
			        holder.icon = (ImageView)view.findViewById(R.id.icon);
			        holder.line1 = (TextView)view.findViewById(R.id.line1);
			        holder.line2 = (TextView)view.findViewById(R.id.line2);
			        holder.durationView = (TextView)view.findViewById(R.id.duration);
			        
			        holder.curNumber = (TextView)view.findViewById(R.id.currentnumber);
	
			        holder.trackNumber = (TextView)view.findViewById(R.id.tracknum);
			        
					holder.iconArea = view.findViewById(R.id.icon_area);
					holder.infoArea = view.findViewById(R.id.info_area);
					
					holder.checkBox = (JRoundCheckBox) view.findViewById(R.id.check);
					if (holder.checkBox != null) {
						// Starts at -1 until bindView stores the real position, so a click before
						// binding changes no entry.
						holder.checkBox.setTag(-1);
						holder.checkBox.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									JRoundCheckBox box = (JRoundCheckBox) v;
									// The box is toggled here and its new state copied into the
									// matching track entry, then the toolbar is updated with +1 or
									// -1.
									box.toggle();
									if (box != null) {
										int pos = (Integer) box.getTag();
										if (entries != null && pos >= 0 && pos < entries.size()) {
											BrowserEntry entry = entries.get(pos);
											if (entry.track != null) {
												entry.track.setSelected(box.isChecked());
											}
										}
										if (box.isChecked()) {
											updateSelectionUi(1);
										} else {
											updateSelectionUi(-1);
										}
									}
								} catch (Exception e) {
								}
							}
						});
					}
					
					holder.expander = (ImageView) view.findViewById(R.id.horz_expander);
					if (holder.expander != null) {
						holder.expander.setVisibility(View.VISIBLE);
						holder.expander.setOnClickListener(new View.OnClickListener() {
							  @Override
							  public void onClick(View view) {
								  openContextMenu(view);
							  }
						});
					}
					holder.contextMenuButton = (ImageView) view.findViewById(R.id.context_menu);
					if (holder.contextMenuButton != null) {
						// The menu button's horizontal padding comes from artLoader, and its top
						// padding is reused for the bottom.
						int paddingLeft = artLoader.menuPaddingLeft;
						int paddingRight = artLoader.menuPaddingRight;
						int paddingTop = holder.contextMenuButton.getPaddingTop();
						
						holder.contextMenuButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingTop);
						holder.contextMenuButton.setOnClickListener(new View.OnClickListener() {
							  @Override
							  public void onClick(View view) {
								  openContextMenu(view);
							  }
						});
					}
					
					holder.line1.setSelected(true);
					holder.line2.setSelected(true);
					
					// Only grid layouts have a check area; list style leaves it null, and bindView
					// touches it only in the non-list branches.
					if (MediaUtils.getViewStyle(layoutStyle) != 0) {
						holder.checkArea = view.findViewById(R.id.check_area);
					}
					
					applyGrayscale(holder.icon);
		        }
	    	
			    setupSwipe(view, holder);
		        view.setTag(holder);
	    	} catch (Exception ex) {
			}
			return view;
	    }

		/**
		 * Finds the swipe layout and its buttons, attaches the left and right button panels, and
		 * routes each button to setPendingAction with the action id the context menus use. Rows
		 * without a swipe layout are left alone, and with swiping off the layout is only disabled.
		 */
		public final void setupSwipe(View convertView, final ViewHolder holder) {
			try {
		        holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe_layout);
		        if (holder.swipeLayout == null) return;
		        if (!swipeEnabled) {
		        	holder.swipeLayout.setSwipeEnabled(false);
		        	return;
		        }
		        
		        View layout = holder.swipeLayout.findViewById(R.id.swipe_button_right_layout);
		        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, layout);
		        
		        layout = holder.swipeLayout.findViewById(R.id.swipe_button_left_layout);
		        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, layout);
	
		        holder.playNextButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play_next);
		        holder.addToNowPlayingButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_now_playing);
		        holder.playButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play);
		        holder.shuffleButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_shuffle);
		        holder.playAllButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play_all);
		        holder.addToPlaylistButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_playlist);
		        holder.addToFavoritesButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_favorites);
		        holder.deleteButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_delete);
		        
		        // Registered so openContextMenu on this button reaches onCreateContextMenu, which
		        // recognizes its id and builds a playlist-only menu.
		        registerForContextMenu(holder.addToPlaylistButton);
		        
		        holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
					@Override
					public void onOpen(SwipeLayout paramSwipeLayout) {
						// SwipeLayout opened.
						try {
							// Only track rows show the favorite button; its icon is refreshed on
							// every open from the stored song id so it matches the current
							// favorite state.
							if (holder.addToFavoritesButton.getVisibility() == View.VISIBLE) {
								PlayTag tag = (PlayTag) holder.swipeLayout.getTag(R.id.swipe_play);
								if (FeatureFlags.isFavoritesEnabled()) {
									boolean isFiveStar = JMediaContentProvider.isFavorite(context, new MediaFile2(tag.itemId));
									if (isFiveStar) {
										holder.addToFavoritesButton.setImageResource(R.drawable.swipe_btn_remove_from_favorites);
									} else {
										holder.addToFavoritesButton.setImageResource(R.drawable.swipe_btn_add_to_favorites);
									}
								}
							}
						} catch (final Exception ex) {
						}
					}
		
					@Override
					public void onClose(SwipeLayout paramSwipeLayout) {
						// SwipeLayout closed: run the pending swipe action.
						try {
							// The stored action is handed to postToList rather than run inside the
							// close callback, and the pending fields are cleared in every case so
							// a plain close without a button press does nothing.
							if (pendingPosition >= 0) {
								final PlayTag tag = pendingTag;
								final int action = pendingPosition;
								if (tag != null && tag.position >= 0) {
									postToList(new Runnable() {
										@Override
										public void run() {
											handleMenuAction(action, tag.position);
										}
									});
								}
							}
							
							pendingPosition = -1;
							pendingTag = null;
						} catch (final Exception ex) {
						}
					}
					@Override public void onStartOpen(SwipeLayout paramSwipeLayout) {}
					@Override public void onHandRelease(SwipeLayout paramSwipeLayout, float value1, float value2) {}
					@Override public void onStartClose(SwipeLayout paramSwipeLayout) {}
					@Override public void onUpdate(SwipeLayout paramSwipeLayout, int velocity, int edge) {}
		        });
		        
				// Action ids match the context menus: 58 insert into now playing, 28 add to now
				// playing, 5 play, 60 shuffle, 10 delete, 1 add to playlist, 82 favorite and 61
				// play all from this.
				holder.playNextButton.setOnClickListener(new View.OnClickListener() {
			    	@Override
			    	public void onClick(View v) {
			    		setPendingAction(v, holder, 58);
			    	}
			    });
	
				holder.addToNowPlayingButton.setOnClickListener(new View.OnClickListener() {
			    	@Override
			    	public void onClick(View v) {
			    		setPendingAction(v, holder, 28);
			    	}
			    });
	
				holder.playButton.setOnClickListener(new View.OnClickListener() {
			    	@Override
			    	public void onClick(View v) {
			    		setPendingAction(v, holder, 5);
			    	}
			    });
	
				holder.shuffleButton.setOnClickListener(new View.OnClickListener() {
			    	@Override
			    	public void onClick(View v) {
			    		setPendingAction(v, holder, 60);
			    	}
			    });
	
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			    	@Override
			    	public void onClick(View v) {
			    		setPendingAction(v, holder, 10);
			    	}
			    });
				
				holder.addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
			    	@Override
			    	public void onClick(View v) {
			    		try {
			    			// With the playlist chooser flag the action goes through the pending
			    			// path to a picker dialog; otherwise the swipe closes and the playlist
			    			// context menu opens at once.
			    			if (FeatureFlags.usePlaylistChooser()) {
			    				setPendingAction(v, holder, 1);
			    			} else {
				    			holder.swipeLayout.close();
				    			setContextMenuEnabled(false);
				    			openContextMenu(v);
				    			setContextMenuEnabled(true);
			    			}
			    		} catch (final Exception ex) {
			    		}
			    	}
			    });

				// A long press opens the same playlist menu, but only when the chooser flag is
				// off.
				if (!FeatureFlags.usePlaylistChooser()) {
					holder.addToPlaylistButton.setOnLongClickListener(new View.OnLongClickListener() {
				    	@Override
				    	public boolean onLongClick(View v) {
				    		try {
				    			setContextMenuEnabled(false);
				    			openContextMenu(v);
				    			setContextMenuEnabled(true);
				    		} catch (final Exception ex) {
				    		}
				    		return true;
				    	}
				    });
				}
				
				holder.addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
			    	@Override
			    	public void onClick(View v) {
			    		setPendingAction(v, holder, 82);
			    	}
			    });

	            if (holder.playAllButton != null) {
	                holder.playAllButton.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        setPendingAction(v, holder, 61);
	                    }
	                });
	            }
	    	} catch (Exception ex) {
			}
	    }
		
		public void readSwipeSetting() {
			// Defaults to on, but a device that AdsUtils reports as not supporting swipe
			// always gets it off.
			swipeEnabled = prefs.getBoolean("browser_use_swipe_buttons", true);
			// The stored preference takes effect only when AdsUtils.isUiUnlockerPurchased returns
			// true; otherwise swiping stays off.
			if (!AdsUtils.isUiUnlockerPurchased(context)) {
				swipeEnabled = false;
			}
		}
	}

	/**
	 * Cancels with interruption; loadTask keeps its reference afterwards.
	 */
	public final void stopLoadTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}
	
	/**
	 * Leaves multi-select: closes any open swipe row, optionally clears every selection and the
	 * select-all button, turns selection mode off and hides the toolbar. With refreshUI false the
	 * per-track flags stay set.
	 */
	public final void exitMultiSelect(boolean refreshUI) {
		closeOpenAdapter();
		
		try {
			if (adapter != null) {
				if (refreshUI) {
					adapter.selectAll(false);
					selectAllButton.setSelected(false);
				}
				adapter.setSelectionMode(false);
			}
			showMultiSelectBar(false);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Scrolls so the playing track is visible. A negative currentIndex is looked up by matching
	 * the service's current song id against track entries, and the last match wins. It scrolls
	 * only when the target is outside the visible range, landing two rows above it: index 10 with
	 * rows 0 to 7 visible selects row 8.
	 */
	@Override
	public void scrollToCurrentItem(boolean isPlaying, int currentIndex) {
		try {
			if ((mIsExpanded || isPlaying || currentIndex >= 0) &&
					playbackService != null && adapter != null && entries != null && entries.size() > 0) {
				int pos = -1;
				if (currentIndex < 0) {
					try {
						MediaFile2 info = playbackService.getCurrentTrack();
						if (info != null && info.isValid()) {
							for (int i = 0; i < entries.size(); i++) {
								BrowserEntry entry = entries.get(i);
								if (entry.track != null) {
									if (entry.track.songId == info.getId()) {
										pos = i;
									}
								}
							}
						}
					} catch (Exception ex) {
					}
					
					currentIndex = pos;
				}
				
				if (currentIndex >= 0 &&
						(currentIndex < gridView.getFirstVisiblePosition() ||
						currentIndex > gridView.getLastVisiblePosition()) ) {
					gridView.setSelection(Math.max(currentIndex - 2, 0));
					
					hasScrolledToTarget = true;
				}
			}
		} catch (final Exception ex) {
		}
			
		// mIsExpanded is cleared on every call, so a scroll triggered by it happens at most once.
		mIsExpanded = false;
    }

	/**
	 * Handles settings broadcasts by name. Most branches rebuild the grid by detaching and
	 * reattaching the adapter so rows are recreated with the new layout; those that should keep
	 * the position save and restore the grid state around that step.
	 */
	@Override
	public void handleSettingsBroadcast(String action, Intent intent) {
		super.handleSettingsBroadcast(action, intent);
		
		try {
			if (action.equalsIgnoreCase("CharacterSetChange")) {
				ArtworkCache.clearCache();
				adapter.notifyDataSetChanged();
			} else if (action.equalsIgnoreCase("LayoutStyleChange")) {
				
				// The layout extra is keyed by getSubtitle, so it follows the current
				// orientation's preference key.
				int item = intent.getIntExtra(getSubtitle(), -1);
				if (item >= 0) {
					layoutStyle = item;

					artLoader.setLayoutStyle(this, this, item);
					applyLayoutStyle(false);
					// List style uses one column; grid styles auto-fit columns to the width set by
					// applyLayoutStyle.
					if (MediaUtils.getViewStyle(layoutStyle) == 0) {
						gridView.setNumColumns(1);
					} else {
						gridView.setNumColumns(GridView.AUTO_FIT);
					}
					
					gridView.setAdapter(null);
					gridView.setAdapter(adapter);
				}
				
				item = intent.getIntExtra("layout_textsize", -1);
				if (item >= 0) {
					textSize = item;
					applyLayoutStyle(false);
					adapter.notifyDataSetChanged();
					
					gridView.setAdapter(null);
					gridView.setAdapter(adapter);
				}
			} else if (action.equalsIgnoreCase("ShowAlbumart")) {
				if (intent.hasExtra(showAlbumArtKey)) {
					showAlbumArt = intent.getBooleanExtra(showAlbumArtKey, true);
					
					ArtworkCache.clearCache();
					applyLayoutStyle(false);
	
					Parcelable state = gridView.onSaveInstanceState();
					gridView.setAdapter(null);
					gridView.setAdapter(adapter);
					if (state != null) gridView.onRestoreInstanceState(state);
				}
			} else if (action.equalsIgnoreCase("browser_albumart_bw")) {
				ArtworkCache.clearCache();
				
				Parcelable state = gridView.onSaveInstanceState();
				gridView.setAdapter(null);
				gridView.setAdapter(adapter);
				if (state != null) gridView.onRestoreInstanceState(state);
			} else if (action.equalsIgnoreCase("BackgroundFlagChange")) {
				loadBackground();
			} else if (action.equalsIgnoreCase("TagChanged")) {
				adapter.notifyDataSetChanged();
			} else if (action.equalsIgnoreCase("browser_use_swipe_buttons")) {
				adapter.readSwipeSetting();

				Parcelable state = gridView.onSaveInstanceState();
				gridView.setAdapter(null);
				gridView.setAdapter(adapter);
				if (state != null) gridView.onRestoreInstanceState(state);
			}
		} catch (final Exception ex) {
		}
	}
	
	/**
	 * Album menu: queue, play, shuffle and playlist entries, search and tag items, and a header of
	 * the album name, followed by the artist unless the artist is unknown.
	 */
	public final void buildAlbumContextMenu(ContextMenu menu, AlbumItem album) {
		try {
			menu.add(0, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu);
			menu.add(0, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu);
			menu.add(0, 5, 0, R.string.play_selection);
			menu.add(0, 60, 0, R.string.play_shuffle);
			if (FeatureFlags.usePlaylistChooser()) {
				menu.add(0, 1, 0, R.string.add_to_playlist);
			} else {
				SubMenu sub = menu.addSubMenu(0, 1, 0, R.string.add_to_playlist);
				MediaUtils.addPlaylistsToMenu(this, sub);
			}
			
			menu.add(0, 51, 0, R.string.action_item_youtube_search);
			if (!FeatureFlags.isAlbumArtDownloadDisabled(this)) {
				menu.add(0, 50, 0, R.string.action_item_download_albumart);
			}
			menu.add(0, 52, 0, R.string.action_item_edit_tag);
			
			SubMenu sub = menu.addSubMenu(0, 15, 0, R.string.search_menu);
			sub.setHeaderTitle(getResources().getString(R.string.search_title));
			MediaUtils.addSearchItems(this, sub, false);

			String safeString = charsetName;
			// A blank album name shows the unknown-album string as the header.
			if (LatencyKeyUtil.isBlank(selectedAlbum)) {
				menu.setHeaderTitle(getString(R.string.unknown_album_name));
			} else {
				if (unknownArtist) {
					menu.setHeaderTitle(LatencyKeyUtil.convertCharset(selectedAlbum, safeString));
				} else {
					menu.setHeaderTitle(LatencyKeyUtil.convertCharset(selectedAlbum, safeString) + " / " + LatencyKeyUtil.convertCharset(selectedArtist, safeString));
				}
			}
		} catch (final Exception ex) {
		}
	}
	
	/**
	 * Track menu built from the selected fields; the track argument is used only for its mime
	 * type. Favorite, playlist, art download, share and ringtone entries need a selected song id
	 * of 0 or more, delete needs a path, and tag editing a path AudioFileTypes accepts.
	 */
	public final void buildTrackContextMenu(ContextMenu menu, final TrackItem track) {
		try {
			boolean hasSong = selectedSongId >= 0;
			menu.add(0, 61, 0, R.string.play_all_from_this);
			menu.add(0, 58, 0, R.string.insertToNowPlayingPlaylist_contextmenu);
			menu.add(0, 28, 0, R.string.addToNowPlayingPlaylist_contextmenu);
			menu.add(0, 5, 0, R.string.play_selection);
			
			if (hasSong) {
				if (FeatureFlags.isFavoritesEnabled()) {
					if (JMediaContentProvider.isFavorite(this, new MediaFile2(selectedSongId))) {
						menu.add(0, 82, 0, R.string.remove_from_favorites);
					} else {
						menu.add(0, 82, 0, R.string.add_to_favorites);
					}
				}
				if (FeatureFlags.usePlaylistChooser()) {
					menu.add(0, 1, 0, R.string.add_to_playlist);
				} else {
					SubMenu sub = menu.addSubMenu(0, 1, 0, R.string.add_to_playlist);
					MediaUtils.addPlaylistsToMenu(this, sub);
				}
			}
			MenuItem deleteItem = menu.add(0, 10, 0, R.string.delete_item);
			deleteItem.setEnabled(!TextUtils.isEmpty(selectedPath));
			
			menu.add(0, 51, 0, R.string.action_item_youtube_search);
			if (hasSong && !FeatureFlags.isAlbumArtDownloadDisabled(this)) {
				menu.add(0, 50, 0, R.string.action_item_download_albumart);
			}
			MenuItem editItem = menu.add(0, 52, 0, R.string.action_item_edit_tag);
			editItem.setEnabled(AudioFileTypes.isTagEditable(selectedPath));
			
			if (!FeatureFlags.isSharingBlocked() && !FeatureFlags.isAttachmentBlocked()) {
				if (hasSong) {
					SubMenu sub = menu.addSubMenu(0, 19, 0, R.string.share);
					sub.setHeaderTitle(getResources().getString(R.string.attachement_title));
					
					MediaUtils.addShareMenuItems(this, sub, selectedSongId >= 0);
				}
			}
			
			SubMenu sub = menu.addSubMenu(0, 15, 0, R.string.search_menu);
			sub.setHeaderTitle(getResources().getString(R.string.search_title));
			MediaUtils.addSearchItems(this, sub, true);

			// Files whose mime type contains this marker get no ringtone entry; otherwise the
			// entry switches between set and unset according to MediaUtils.isRingtone.
			if (hasSong && !track.mimeType.contains("jExMediaAudioFiles")) {
            	if (MediaUtils.isRingtone(this, selectedSongId)) {
            		menu.add(0, 2, 0, R.string.ringtone_unset_menu);
            	} else {
            		menu.add(0, 2, 0, R.string.ringtone_menu_short);
            	}
            }
			menu.add(0, 27, 0, R.string.file_info);
			
			String safeString = charsetName;

			String trackName = LatencyKeyUtil.convertCharset(selectedTitle, safeString);
			String titleStr;
			if (unknownArtist) {
				titleStr = trackName;
			} else {
				titleStr = trackName + " / " + LatencyKeyUtil.convertCharset(selectedArtist, safeString);
			}
			
			menu.setHeaderTitle(titleStr);
		} catch (final Exception ex) {
		}
	}
	
	/**
	 * Deletes the given songs through MediaUtils; on completion multi-select is closed and the
	 * page reloaded. Null or empty input does nothing.
	 */
	public final void deleteSongsNow(long songIds[]) {
		if (songIds == null || songIds.length <= 0) return;
		
		MediaUtils.deleteTracks(this, songIds, null, new MediaUtils.OperationCallback() {
			@Override
			public void onComplete(boolean res) {
				exitMultiSelect(true);
		        reloadAlbumTracks();
			}
			
			@Override
			public void onCancel() {
			}
		});
    }
	
	/**
	 * Entry point for deferred swipe actions: the row is recorded first because
	 * handleContextAction reads only the selected fields.
	 */
	public boolean handleMenuAction(int action, int pos) {
		selectPosition(pos);
        return handleContextAction(action);
	}
	
	/**
	 * Runs the actions shared by the context menus and swipe buttons, returning false for ids it
	 * does not handle so onContextItemSelected can try its own cases. Song-level handling applies
	 * when selectedSongId is 0 or more; otherwise the album id is used.
	 */
	public final boolean handleContextAction(int action) {
		try {
			switch (action) {
			case 1: {
				ArrayList<MediaFile2> items = new ArrayList<MediaFile2>();
				if (selectedSongId >= 0) {
					items.add(new MediaFile2(selectedSongId));
				} else if (selectedAlbumId >= 0) {
					// Album songs come from the loaded entries, so only the tracks shown on this
					// page are added.
					items = getAlbumSongIds(selectedAlbumId);
				}
				if (items != null && items.size() > 0) {
					PlaylistPickerDialog dlg = new PlaylistPickerDialog(this, items, null, null, false);
					dlg.show();
				}
				return true;
			}
				
			case 5:
				playOrQueueSelection(selectedSongId, selectedAlbumId, false);
				return true;
				
			case 10: {
				// The confirmation text starts generic and is replaced by a formatted string; with
				// a known artist the %t and %a placeholders are filled with title and artist.
				long[] list = { selectedSongId };
				String string = getString(R.string.delete_item) + " \"" + LatencyKeyUtil.convertCharset(selectedTitle, charsetName) + "\"?";
				try {
					if (unknownArtist) {
						string = String.format(getString(R.string.delete_confirm_song), LatencyKeyUtil.convertCharset(selectedTitle, charsetName));
					} else {
						string = getString(R.string.delete_confirm_song2);
						string = string.replace("%t", LatencyKeyUtil.convertCharset(selectedTitle, charsetName));
						string = string.replace("%a", LatencyKeyUtil.convertCharset(selectedArtist, charsetName));
					}
				} catch (final Exception ex) {
				}
				MediaUtils.deleteTracks(this, list, string, new MediaUtils.OperationCallback() {
					@Override
					public void onComplete(boolean res) {
				        reloadAlbumTracks();
					}
					
					@Override
					public void onCancel() {
					}
				});
				return true;
			}
				
			case 28:
				queueSelection(3);
				return true;
				
			case 52:
				if (selectedSongId >= 0) {
					openTagEditor(selectedSongId, null);
				} else if (selectedAlbumId >= 0) {
    				// Tag editing for a whole album queries the album's songs, limited to the
    				// page's artist when there is one.
    				long[] values = MediaUtils.getAlbumSongIds(this, selectedAlbumId, artistIdStr);
    				openTagEditorForSongs(values);
				}
				return true;
				
			case 58:
				queueSelection(2);
				return true;
				
			case 82:
				if (selectedSongId >= 0) toggleFavorite(new MediaFile2(selectedSongId), selectedTitle);
				return true;
				
			case 60:
				// Shuffle passes -1 as the song id, so it always shuffles the whole selected
				// album.
				playOrQueueSelection(-1, selectedAlbumId, true);
				return true;
				
			case 61:
				playAlbumSongsFrom(selectedSongId, selectedAlbumId);
				return true;
				
			default:
				return false;
			}
		} catch (final Exception e) {
			return false;
		}
	}
	
	/**
	 * Starts ArtistAlbumLoadTask over the cursor with its row count; a null or empty cursor starts
	 * nothing, so the callback never fires.
	 */
	public final void collectFromCursor(Cursor cursor, int columnIndex, final IdCollector callback) {
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					int totalCount = cursor.getCount();
					new ArtistAlbumLoadTask(this, this, totalCount, columnIndex, cursor, callback).execute(new String[0]);
				}
			}
		} catch (final Exception ex) {
		}
	}
	
	/**
	 * Rebuilds the entries. Open swipes, multi-select and any running load are cleared first
	 * because positions are about to change. activeMode runs loadEntries on an AsyncRunner behind
	 * a progress HUD and then scrolls to the playing track; otherwise it loads on the calling
	 * thread.
	 */
	public final void reloadEntries(boolean activeMode) {
		try {
			closeOpenAdapter();
			exitMultiSelect(true);
			stopLoadTask();
			
			if (activeMode) {
				final ProgressHud hud = ProgressHud.create(this).setStyle(ProgressHud.HudStyle.SPIN_INDETERMINATE).setAnimationSpeed(2)
						.setDimAmount(0.5f).setGracePeriod(500).setMinShowTime(300).setDimAmount(0.2f);
				
				// Captured so the background task can pass this activity as the Context to
				// loadEntries.
				final ArtistAlbumBrowserActivity self = this;
				(loadTask = new AsyncRunner<String, Integer, Void>() {
					public ArrayList<BrowserEntry> loaded = null;
					
					@Override
					public Void doInBackground(String... params) {
						loaded = loadEntries(self);
						return null;
					}
	
					@Override
					public void onPreExecute() {
						super.onPreExecute();
						hud.show();
					}
					
				  	@Override
					public void onPostExecute(Void result) {
						super.onPostExecute(result);
						// Results are published only in onPostExecute; a cancelled task just
						// dismisses the HUD and leaves the previous entries shown.
						setEntries(loaded);
						hud.dismiss();
						scrollToCurrentItem(true, -1);
					}
	
					@Override
					public void onCancelled() {
						super.onCancelled();
						hud.dismiss();
					}
				}).execute(new String[0]);
			} else {
				setEntries(loadEntries(this));
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the flat list from one album query plus one track query per album. Albums whose track
	 * query returns nothing are left out, and each kept album's song count and total duration come
	 * from its tracks. Album A with 3 tracks and B with 2 give [A, a0, a1, a2, B, b3, b4], with
	 * rowIndex running 0 to 4. On an exception the entries built so far are returned.
	 */
	public final ArrayList<BrowserEntry> loadEntries(Context context) {
		Cursor cursor = null;
		ArrayList<BrowserEntry> entries = new ArrayList<BrowserEntry>();
		
		try {
			long albumIdL = albumIdStr != null ? Long.valueOf(albumIdStr) : -1;
			long artistIdL = artistIdStr != null ? Long.valueOf(artistIdStr) : -1;
			if (albumIdStr != null) {
				cursor = AlbumBrowserActivity.queryAlbum(context, albumIdL, albumSortOrder);
			} else if (artistIdStr != null) {
				cursor = AlbumBrowserActivity.queryArtistAlbums(context, artistIdL, albumSortOrder);
			}
			
			if (cursor != null && cursor.getCount() > 0) {
				// Album cursors may expose the album id as album_id or as _id; whichever is found
				// first is used.
				int albumIdIndex = cursor.getColumnIndex("album_id");
				if (albumIdIndex < 0) albumIdIndex = cursor.getColumnIndexOrThrow("_id");
				int albumNameIndex = cursor.getColumnIndexOrThrow("album");
				int yearIndex = cursor.getColumnIndexOrThrow("minyear");
				// Only checks that one song-count column exists; the count shown is taken from the
				// loaded tracks.
				if (cursor.getColumnIndex("numsongs_by_artist") < 0) {
					cursor.getColumnIndexOrThrow("numsongs");
				}
				
				int rowIndex = 0;
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					long currentAlbumId = cursor.getLong(albumIdIndex);
					// Tracks are limited to the page's artist, or -1 on a page without one, and
					// ordered by trackSortOrder.
					Cursor trackCursor = TrackBrowserActivity.queryTracks(context, artistIdL, currentAlbumId, trackSortOrder);
					
					if (trackCursor != null && trackCursor.getCount() > 0) {
						ArrayList<TrackItem> temps = new ArrayList<TrackItem>();
						long totalDuration = 0;
						
						int idIndex = trackCursor.getColumnIndexOrThrow("_id");
						int titleIndex = trackCursor.getColumnIndexOrThrow("title");
						int artistIndex = trackCursor.getColumnIndexOrThrow("artist");
						int albumIndex = trackCursor.getColumnIndexOrThrow("album");
						int durationIndex = trackCursor.getColumnIndexOrThrow("duration");
						int trackIndex = trackCursor.getColumnIndexOrThrow("track");
						int dataPathIndex = trackCursor.getColumnIndexOrThrow("_data");
						int mimeTypeIndex = trackCursor.getColumnIndexOrThrow("mime_type");
						
						trackCursor.moveToFirst();
						for (int j = 0; j < trackCursor.getCount(); j++) {
							long songId = trackCursor.getLong(idIndex);
							String title = trackCursor.getString(titleIndex);
							TrackItem track = new TrackItem(i, j, rowIndex, currentAlbumId, songId, title);

							track.artist = trackCursor.getString(artistIndex);
							track.album = trackCursor.getString(albumIndex);
							track.durationMs = trackCursor.getInt(durationIndex);
							track.trackNumber = trackCursor.getInt(trackIndex);
							track.dataPath = trackCursor.getString(dataPathIndex);
							track.mimeType = trackCursor.getString(mimeTypeIndex);
				        
							// Summed in milliseconds from the duration column.
							totalDuration += track.durationMs;
							
							temps.add(track);
							
							trackCursor.moveToNext();
							rowIndex++;
						}
						
						if (temps.size() > 0) {
							String name = cursor.getString(albumNameIndex);
							AlbumItem album = new AlbumItem(i, currentAlbumId, name);
							album.year = cursor.getInt(yearIndex);
							album.songCount = temps.size();
							album.totalDuration = totalDuration;

							entries.add(new BrowserEntry(album, null));
							
							for (TrackItem track : temps) {
								entries.add(new BrowserEntry(null, track));
							}
						}
					}
			        
			        if (trackCursor != null) {
			            trackCursor.close();
			        }        
					
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			return entries;
		}
		
		try {
	        if (cursor != null) cursor.close();
		} catch (Exception ex) {
		}
        
        return entries;
	}
	
	/**
	 * Publishes a loaded list, recounts headers and tracks, refreshes the adapter and status text,
	 * then restores savedListState if reloadAlbumTracks saved one.
	 */
	public final void setEntries(ArrayList<BrowserEntry> entries) {
		try {
			this.entries = entries;
			
	        albumCount = 0;
	        trackCount = 0;
	        
	        // Track albums and tracks for status info
	        for (BrowserEntry entry : entries) {
				if (entry.album != null) {
					albumCount++;
				} else if (entry.track != null){
					trackCount++;
				}
			}
	        
	        adapter.notifyDataSetChanged();
	        updateCounts();
	        
	        restoreScrollState();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shows the top status bar with its two info lines and multi-select button, and wires the
	 * multi-select toolbar buttons to this activity's onClick.
	 */
	public final void setupStatusBar() {
		View topStatusBar = findViewById(R.id.top_statusbar);
		if (topStatusBar != null) {
			topStatusBar.setVisibility(View.VISIBLE);
			
			statusInfo1 = (TextView) topStatusBar.findViewById(R.id.info1);
			statusInfo2 = (TextView) topStatusBar.findViewById(R.id.info2);
			
			multiSelectButton = (ImageButton) topStatusBar.findViewById(R.id.multi_select);
			if (multiSelectButton != null) {
				multiSelectButton.setVisibility(View.VISIBLE);
				multiSelectButton.setOnClickListener(this);
			}
		}
		
		multiSelectToolbar = findViewById(R.id.multiselect_toolbar);
		
		closeMultiSelectButton = (ImageButton) multiSelectToolbar.findViewById(R.id.idCloseMultiSelect);
		closeMultiSelectButton.setOnClickListener(this);
		
		selectAllButton = (ImageButton) multiSelectToolbar.findViewById(R.id.idSelectAllItems);
		selectAllButton.setOnClickListener(this);
		
		Button btn = (Button) multiSelectToolbar.findViewById(R.id.idDeleteSelectedItems);
		btn.setOnClickListener(this);
		
		btn = (Button) multiSelectToolbar.findViewById(R.id.idAddSelectedItemsToPlaylist);
		btn.setOnClickListener(this);

		btn = (Button) multiSelectToolbar.findViewById(R.id.idPlaySelectedItems);
		btn.setOnClickListener(this);
		
		ImageView view = (ImageView) findViewById(R.id.current_tab_icon);
		if (view != null) {
			// Theme type 1 tints the tab icon with a fixed color and other themes clear it; the
			// icon is the default artwork for an album page or an artist page.
			if (ThemeUtils.themeType == 1) {
				view.setColorFilter(-10461088);
			} else {
				view.clearColorFilter();
			}
	
			if (albumIdStr != null) {
				view.setImageBitmap(ArtworkCache.getDefaultBitmap(this, 1));
				view.setVisibility(View.VISIBLE);
			} else if (artistIdStr != null) {
				view.setImageBitmap(ArtworkCache.getDefaultBitmap(this, 3));
				view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Configures the grid: column count by layout style, item clicks, and a layout listener that
	 * sizes the rows.
	 */
	public final void setupGridView() {
		gridView = (GridView) findViewById(R.id.list);
	        
        if (MediaUtils.getViewStyle(layoutStyle) == 0) {
            gridView.setNumColumns(1);
        } else {
            gridView.setNumColumns(GridView.AUTO_FIT);
        }
        gridView.setTextFilterEnabled(true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> contentAdapter, View v, int position, long duration) {
				try {
	            	// A tap that only closes an open swipe row is consumed, taps in selection mode
	            	// toggle tracks, and isDoubleTap filters repeats. An album header plays that
	            	// album's tracks; a track row plays every track on the page starting from it.
	            	if (closeOpenAdapter()) return;
	            	
	        		if (entries.size() == 0) return; 
	        		if (adapter != null && adapter.isSelectionMode()) {
	        			adapter.toggleItem(position);
	        			return;
	        		}
	        		
	            	if (isDoubleTap(position)) return;
	            	
	            	final AlbumItem album = entries.get(position).album;
	            	if (album != null) {
	                	playAlbumSongs(album.albumId, false, true, true);
	            	} else {
	            		playAllTracks(position, true, false, true);
	            	}
				} catch (Exception ex) {
				}
            }
        });
        // Grid column widths depend on the grid's measured width, so the listener keeps firing
        // until applyLayoutStyle succeeds; it returns false while the adapter is null, as it is
        // during onCreate until BrowserAdapter is created. List style needs no width and removes
        // the listener after the first layout.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (MediaUtils.getViewStyle(layoutStyle) == 0) {
					onLayoutChanged();
					gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					if (applyLayoutStyle(true)) {
						onLayoutChanged();
						gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			}
		});
        
        super.scheduleScrollRestore(gridView, false);
	}
	
	@Override
	public void applyThemeColors() {
		super.applyThemeColors();
	}
	
	/**
	 * The multi-select toolbar takes the color passed in lastEffect.
	 */
	@Override
	public void onDisplayModeChanged(int lastEffect) {
	    try {
			multiSelectToolbar.setBackgroundColor(lastEffect);
		} catch (final Exception ex) {
		}
	}
	
	/**
	 * Both search helpers pass the selected names and ids to downloadAlbumart with the given mode,
	 * 3 from the art download entry and 2 from the search entry, and show a toast when it reports
	 * no result.
	 */
	public final void playAlbumSearch(int mode) {
		if (!super.downloadAlbumart(selectedArtist, selectedAlbum, null, -1, selectedAlbumId, -1, null, mode, null)) {
			Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
		}
	}
	
	public final void playTrackSearch(int mode) {
		if (!super.downloadAlbumart(selectedArtist, selectedAlbum, selectedTitle, -1, -1, selectedSongId, null, mode, null)) {
			Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Plays or queues the album's tracks as loaded on this page. addToList uses playTracks with no
	 * start position and the next flag; otherwise the list goes to playList in mode 1.
	 */
	public final void playAlbumSongs(final long albumId, boolean shuffle, boolean next, boolean addToList) {
		ArrayList<MediaFile2> list = getAlbumSongIds(albumId);
		if (shuffle) {
			Collections.shuffle(list);
		}
		if (addToList) {
			MediaUtils.playTracks(this, list, -1, next);
		} else {
			MediaUtils.playList(this, list, 1);
		}
	}
	
	/**
	 * Plays from songId inside a list spanning every album (album page) or every artist (artist
	 * page). The first call builds that list through collectFromCursor and caches it in
	 * playAllIds; later calls reuse the cache and close the new cursor. The start index is
	 * songId's position from ArrayUtils.indexOf.
	 */
	public final void playAlbumSongsFrom(final long songId, final long albumId) {
		Cursor cursor;
		if (albumIdStr != null) {
			// Albums are queried with artist -1; collectIds turns each row's _id into that album's
			// song ids.
			cursor = AlbumBrowserActivity.queryArtistAlbumsSorted(this, -1, true);
			try {
				if (playAllIds == null) {
					final int albumDisplayIndex = cursor.getColumnIndex("album");
					final int idIndex = cursor.getColumnIndex("_id");
					
					collectFromCursor(cursor, albumDisplayIndex, new IdCollector() {
						@Override
						public void collectIds(Cursor cursor, ArrayList<Long> ids) {
							try {
								long albumId = cursor.getLong(idIndex);
								long[] list = MediaUtils.getAlbumSongIds(ArtistAlbumBrowserActivity.this, albumId, null);
								for (long id : list) {
									ids.add(id);
								}
							} catch (final Exception ex) {
							}
						}
						@Override
						public void onCollected(Cursor cursor, long[] values) {
							try {
								if (cursor != null) cursor.close();
								playAllIds = values;
								int position = -1;
								if (values != null && values.length > 0) {
									position = ArrayUtils.indexOf(values, songId);
								}
								MediaUtils.playTracks(ArtistAlbumBrowserActivity.this, values, position, false);
							} catch (final Exception ex) {
							}
						}
					});
				} else {
					if (cursor != null) cursor.close();
					int position = -1;
					if (playAllIds != null && playAllIds.length > 0) {
						position = ArrayUtils.indexOf(playAllIds, songId);
					}
					MediaUtils.playTracks(ArtistAlbumBrowserActivity.this, playAllIds, position, false);
				}
			} catch (final Exception ex) {
			}
		} else if (artistIdStr != null) {
			cursor = ArtistBrowserActivity.getArtistCursor(this, true);
			try {
				if (playAllIds == null) {
					final int artistDisplayIndex = cursor.getColumnIndex("artist");
					final int idIndex = cursor.getColumnIndex("_id");
					
					collectFromCursor(cursor, artistDisplayIndex, new IdCollector() {
						@Override
						public void collectIds(Cursor cursor, ArrayList<Long> ids) {
							try {
								long artistId = cursor.getLong(idIndex);
								long[] list = MediaUtils.getArtistTrackIds(ArtistAlbumBrowserActivity.this, artistId);
								for (long id : list) {
									ids.add(id);
								}
							} catch (final Exception ex) {
							}
						}
						@Override
						public void onCollected(Cursor cursor, long[] values) {
							try {
								if (cursor != null) cursor.close();
								playAllIds = values;
								int position = -1;
								if (values != null && values.length > 0) {
									position = ArrayUtils.indexOf(values, songId);
								}
								MediaUtils.playTracks(ArtistAlbumBrowserActivity.this, values, position, false);
							} catch (final Exception ex) {
							}
						}
					});
				} else {
					if (cursor != null) cursor.close();
					int position = -1;
					if (playAllIds != null && playAllIds.length > 0) {
						position = ArrayUtils.indexOf(playAllIds, songId);
					}
					MediaUtils.playTracks(ArtistAlbumBrowserActivity.this, playAllIds, position, false);
				}
			} catch (final Exception ex) {
			}
		}
	}
	
	/**
	 * Collects every track id in display order and notes where the tapped track falls. For entries
	 * [A, 5, 9, B, 12] and selectedPos 2, list is [5, 9, 12] and selectedIndex is 1. The array is
	 * sized by trackCount, which setEntries computes from the same entries.
	 */
	public final void playAllTracks(int selectedPos, boolean next, boolean shuffle, boolean addToList) {
		try {
			long[] list = new long[trackCount];
			long selectedId = -1;
			if (selectedPos >= 0 && selectedPos < entries.size()) {
				try {
					TrackItem selected = entries.get(selectedPos).track;
					if (selected != null) {
						selectedId = selected.songId;
					}
				} catch (final Exception ex) {
				}
			}
			
			int currentIndex = 0;
			int selectedIndex = -1;
			for (BrowserEntry entry : entries) {
				if (entry.track != null) {
					list[currentIndex] = entry.track.songId;
					if (list[currentIndex] == selectedId) {
						selectedIndex = currentIndex;
					}
					
					currentIndex++;
				}
			}
			
			if (shuffle) {
				ArrayUtils.shuffle(list);
			}
			
			if (addToList) {
				MediaUtils.playTracks(this, list, selectedIndex, next);
			} else {
				MediaUtils.playList(this, list, 1);
			}
		} catch (final Exception ex) {
		}
	}
	
	/**
	 * Plays one song when songId is 0 or more, otherwise the album's loaded tracks; returns false
	 * when neither id is set.
	 */
	public final boolean playAlbumOrTracks(final long songId, final long albumId, boolean shuffle, boolean addToList) {
		boolean result = false;
		if (songId >= 0) {
    		long[] list = new long[1];
    		list[0] = songId;
    		if (shuffle) {
    			ArrayUtils.shuffle(list);
    		}
    		if (addToList) {
    			MediaUtils.playTracks(this, list, 0, false);
    		} else {
    			MediaUtils.playList(this, list, 1);
    		}
    		result = true;
		} else if (albumId >= 0) {
			playAlbumSongs(albumId, shuffle, false, addToList);
			result = true;
		}
		return result;
	}
	
	/**
	 * Scans the loaded entries, so the result follows the page's track order and artist filter.
	 */
	public final ArrayList<MediaFile2> getAlbumSongIds(final long albumId) {
		ArrayList<MediaFile2> ids = new ArrayList<MediaFile2>();
		
		for (BrowserEntry entry : entries) {
			if (entry.track != null && entry.track.albumId == albumId) {
				ids.add(new MediaFile2(entry.track.songId));
			}
		}
		return ids;
	}
	
	/**
	 * Sends the selected song, or the selected album's loaded tracks, to playList with the given
	 * mode: 2 from the insert entry and 3 from the add-to-now-playing entry.
	 */
	public final void queueSelection(int mode) {
		try {
			if (selectedSongId >= 0) {
				long[] list = { selectedSongId };
				MediaUtils.playList(this, list, mode);
			} else if (selectedAlbumId >= 0) {
				MediaUtils.playList(this, getAlbumSongIds(selectedAlbumId), mode);
			}
		} catch (final Exception ex) {
		}
	}
	
	/**
	 * Re-applies the stored background bitmap on every resume.
	 */
	@Override
	public void onResumeHook() {
		super.onResumeHook();
		applyBackground(backgroundBitmap);
	}

	/**
	 * Copies one row's ids and names into the selected fields that menus and actions read. Album
	 * rows take the page's artist name, track rows their own fields. On any failure, such as a bad
	 * position, both ids become -1 so actions that check them do nothing.
	 */
	public final void selectPosition(int position) {
		try {
			selectedPosition = position;
			BrowserEntry entry = entries.get(position);
			selectedSongId = -1;
			selectedAlbumId = -1;
			if (entry.album != null) {
				selectedAlbumId = entry.album.albumId;
				selectedArtist = artistName;
				selectedAlbum = entry.album.albumName;
			} else if (entry.track != null) {
				selectedSongId = entry.track.songId;
				selectedAlbumId = entry.track.albumId;
				selectedPath = entry.track.dataPath;
				selectedArtist = entry.track.artist;
				selectedAlbum = entry.track.album;
				selectedTitle = entry.track.title;
			}
		} catch (final Exception ex) {
			selectedSongId = -1;
			selectedAlbumId = -1;
		}
	}
	
	/**
	 * Plays the checked tracks. With no current playlist they start at once; otherwise the user
	 * chooses, where 1 calls playList and 2 calls playTracks.
	 */
	public final void playSelectedItems() {
		try {
			final long[] ids = adapter.getSelectedTrackIds();
			if (ids != null && ids.length > 0) {
				if (!playbackService.hasPlaylist()) {
					MediaUtils.playTracks(this, ids, -1, false);
				} else {
					MediaUtils.askReplaceOrAdd(this, new MediaUtils.LongChoiceCallback() {
						@Override
						public void onChoice(long value) {
							if (value == 1) {
								MediaUtils.playList(ArtistAlbumBrowserActivity.this, ids, 1);
							} else if (value == 2) {
								MediaUtils.playTracks(ArtistAlbumBrowserActivity.this, ids, -1, false);
							}
						}
					});
				}
			}
		} catch (final Exception ex) {
		}
	}
	
	/**
	 * The same choice for the whole page: 1 calls playAllTracks with addToList false and 2 with
	 * true.
	 */
	public final void playAllEntries(final int selectedPos, final boolean next, final boolean shuffle) {
		try {
			if (!playbackService.hasPlaylist()) {
				playAllTracks(selectedPos, next, shuffle, true);
			} else {
				// Replace Current Playlist?
				MediaUtils.askReplaceOrAdd(this, new MediaUtils.LongChoiceCallback() {
					@Override
					public void onChoice(long value) {
						if (value == 1) {
							playAllTracks(selectedPos, next, shuffle, false);
						} else if (value == 2) {
							playAllTracks(selectedPos, next, shuffle, true);
						}
					}
				});
			}
		} catch (final Exception ex) {
		}
	}
	
	public final void playOrQueueSelection(final long songId, final long albumId, final boolean shuffle) {
		try {
			if (!playbackService.hasPlaylist()) {
				playAlbumOrTracks(songId, albumId, shuffle, true);
			} else {
				MediaUtils.askReplaceOrAdd(this, new MediaUtils.LongChoiceCallback() {
					@Override
					public void onChoice(long value) {
						if (value == 1) {
							playAlbumOrTracks(songId, albumId, shuffle, false);
						} else if (value == 2) {
							playAlbumOrTracks(songId, albumId, shuffle, true);
						}
					}
				});
			}
		} catch (Exception ex) {
		}
	}
	
    /**
     * trackSortOrder is built by TrackBrowserActivity from the keys and defaults set in
     * initSortKeys.
     */
    public final void updateTrackSortClause() {
    	trackSortOrder = TrackBrowserActivity.getSortOrder(this, trackSortModeKey, defaultSortMode, trackSortOrderKey, defaultSortOrder);
    }
    
    /**
     * Mode 0 sorts albums by name and mode 1, the default, by earliest year; order 0 is ascending.
     * Mode 1 with order 1 gives "minyear COLLATE UNICODE DESC". Any other mode leaves
     * albumSortOrder as it was.
     */
    public final void updateSortClause() {
        int sortMode = prefs.getInt(sortModeKey, 1);
        String sortOrder;
        if (prefs.getInt(sortOrderKey, 0) == 0) {
        	sortOrder = " COLLATE UNICODE ASC";
        } else {
        	sortOrder = " COLLATE UNICODE DESC";
        }

        switch (sortMode) {
        	case 0:
            	albumSortOrder = "album" + sortOrder;
        		break;
        	case 1:
            	albumSortOrder = "minyear" + sortOrder;
        		break;
        	default:
        		break;
        }
    }
	
	/**
	 * Clears the list cached by playAlbumSongsFrom so its next call rebuilds it.
	 */
	public final void resetPlayAll() {
		Logger.log("PL: reset play all info");
		playAllIds = null;
	}
	
	/**
	 * Restores the last saved grid state; before the first save it does nothing.
	 */
	public final void restoreScrollState() {
		if (savedListState == null) return;
		if (gridView != null) {
			gridView.onRestoreInstanceState(savedListState);
		}
	}
	
	/**
	 * Called before a reload so setEntries can put the grid back where it was.
	 */
	public final void saveScrollState() {
		savedListState = gridView.onSaveInstanceState();
	}
	
	/**
	 * When the background preference is on, which is the default, and the page has an artist or
	 * album, artwork for those ids is looked up; otherwise, or on failure, applyBackground gets
	 * null and falls back to plain coloring.
	 */
	public final void loadBackground() {
		Bitmap bitmap = null;
		backgroundBitmap = null;
		if (prefs.getBoolean("albumwindow_setbackground_FLAG", true)) {
			if (artistIdStr != null || albumIdStr != null) {
				try {
					long artId = artistIdStr != null ? Long.valueOf(artistIdStr) : -1;
					long albumId = albumIdStr != null ? Long.valueOf(albumIdStr) : -1;
					bitmap = AlbumArtLoader.getArtworkForIds(this, -1, albumId, artId, 0);
				} catch (Exception e) {
				}
			}
		}
		
		applyBackground(bitmap);
	}
	
	/**
	 * Queued on the grid so the artwork lookup runs later from its message queue instead of inside
	 * onCreate.
	 */
	public final void postBackgroundUpdate() {
		gridView.post(new Runnable() {
			@Override
			public void run() {
				loadBackground();
			}
		});
	}

	/**
	 * Album page: artist/album when both are known, the album alone when only the artist is
	 * unknown, and the generic albums title when the album is unknown. Artist page: the artist
	 * name.
	 */
	public final void updateTitle() {
		String title = null;
		if (albumIdStr != null) {
			if (unknownArtist || unknownAlbum) {
				if (!unknownAlbum) {
					title = albumName;
				}
			} else {
				title = artistName + "/" + albumName;
			}
		} else if (artistIdStr != null) {
			title = artistName;
		}
		
		if (title != null) {
			setActionBarTitle(title);
			
			// The status line repeats whatever title setActionBarTitle left on the activity.
			statusInfo1.setText(getTitle());
		} else {
			setTitleRes(R.string.albums_title);
		}
	}
	
	/**
	 * Single-album pages and artist pages keep separate track sort preferences.
	 */
	public final void initSortKeys() {
		defaultSortMode = 4;
		defaultSortOrder = 0;
		
		if (albumIdStr != null) {
        	trackSortModeKey = "track_sort_mode_for_album";
        	trackSortOrderKey = "track_sort_order_for_album";
		} else {
        	trackSortModeKey = "track_sort_mode_for_albums";
        	trackSortOrderKey = "track_sort_order_for_albums";
		}
	}
	
	/**
	 * Album pages show the song count and, when it is positive, the summed album durations after a
	 * slash; artist pages use MediaUtils.getArtistSummary. The text is wrapped in brackets and
	 * sent to both the status bar and the styled title.
	 */
	public final void updateCounts() {
		try {
			String info = "";
			if (albumIdStr != null) {
				if (entries != null) {
					String songCount = getResources().getQuantityString(R.plurals.Nsongs, trackCount, trackCount);
					songCount = songCount.replace(Integer.toString(trackCount), String.format("%,d", trackCount));
					info = songCount;

					long totalDuration = 0;
					for (BrowserEntry entry : entries) {
						AlbumItem album = entry.album;
						if (album != null) {
							totalDuration += album.totalDuration;
						}
					}
					
					if (totalDuration > 0) {
						String albumDuration = SizeFormatter.format(totalDuration, false);
						info += " / " + albumDuration;
					}
				}
			} else {
				String albumArtistTrackCount = MediaUtils.getArtistSummary(this, albumCount, trackCount, unknownArtist);
				info = albumArtistTrackCount;
			}
			
			info = "[" + info + "]";
			
			statusInfo2.setText(info);
			setStyledTitle(info);
		} catch (final Exception e) {
		}
	}
	
	/**
	 * Showing is instant, while hiding plays the push_top_down animation; calls that match the
	 * current visibility do nothing.
	 */
	public final void showMultiSelectBar(boolean show) {
		try {
			if (show && multiSelectToolbar.getVisibility() != View.VISIBLE) {
				multiSelectToolbar.setVisibility(View.VISIBLE);
			} else if (!show && multiSelectToolbar.getVisibility() == View.VISIBLE) {
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_top_down);
				multiSelectToolbar.setAnimation(anim);
				multiSelectToolbar.setVisibility(View.GONE);
			}
		} catch (final Exception ex) {
		}
	}
	
	/**
	 * Toggles by the toolbar's visibility; entering resets the buttons with 0, so they stay
	 * disabled until something is checked.
	 */
	public final void toggleMultiSelect() {
		try {
			if (multiSelectToolbar.getVisibility() == View.VISIBLE) {
				exitMultiSelect(true);
			} else {
				closeOpenAdapter();
				
				updateSelectionUi(0);
				adapter.setSelectionMode(true);
				showMultiSelectBar(true);
			}
		} catch (final Exception ex) {
		}
	}
	
	/**
	 * If applyAlbumTint accepts the bitmap, it is remembered for later re-tints; otherwise the
	 * grid gets a blurred rendering of it over a blend of the background and overlay colors. With
	 * no bitmap the tint is tried without art, then a plain background color is set.
	 */
	public final void applyBackground(final Bitmap bitmap) {
		if (bitmap != null) {
			if (applyAlbumTint(gridView, layoutStyle, bitmap)) {
				backgroundBitmap = bitmap;
			} else {
				int bgColor = ColorMath.blend(ThemeUtils.getBackgroundColor(), ThemeUtils.getOverlayColor());
				BackgroundRenderer.applyBackground(this, gridView, bitmap, false, 0, 0.4f, ThemeUtils.getBlurAmount(), 1, null, bgColor, 0);
			}
		} else {
			if (!applyAlbumTint(gridView, layoutStyle, null))
				gridView.setBackgroundColor(ThemeUtils.getBackgroundColor());
		}
	}
	
	// 1: an item was checked, -1: an item was unchecked, 0: reset
	public final void updateSelectionUi(int change) {
		// Buttons are enabled after a check or after an uncheck that leaves at least one
		// selection, and disabled on reset with 0.
		try {
			setButtonsEnabled(change != 0 && (change == 1 || adapter.getSelectedCount() > 0), multiSelectToolbar);
		} catch (final Exception ex) {
		}
	}
	
	/**
	 * Handles the status bar's multi-select button and the multi-select toolbar buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.multi_select:
			toggleMultiSelect();
			break;
			
		case R.id.idCloseMultiSelect:
			exitMultiSelect(true);
			break;
			
		case R.id.idSelectAllItems:
			// The select-all button's own selected state records whether the last press selected
			// or cleared everything.
			if (!selectAllButton.isSelected()) {
				adapter.selectAll(true);
				selectAllButton.setSelected(true);
			} else {
				adapter.selectAll(false);
				selectAllButton.setSelected(false);
			}
			break;
			
		case R.id.idDeleteSelectedItems:
			final long[] a = adapter.getSelectedTrackIds();
			boolean enabled = (a != null && a.length > 0) ? true : false;
			// The dialog's choice 0 deletes the selected songs and any other choice opens the tag
			// editor for them; enabled tells the dialog whether anything is selected.
			showEditPlaylistDialog(false, enabled, new DialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                    	deleteSongsNow(a);
                    } else {
                        if (a == null || a.length <= 0) return;
                        openTagEditorForSongs(a);
                    }
                }
            });
			break;
			
		case R.id.idAddSelectedItemsToPlaylist:
			final long[] ids = adapter.getSelectedTrackIds();
			if (ids != null && ids.length > 0) {
				if (FeatureFlags.usePlaylistChooser()) {
					PlaylistPickerDialog dlg = new PlaylistPickerDialog(this, ids, null, null, true);
					dlg.show();
				} else {
					MediaUtils.showAddToPlaylistDialog(this, ids, null);
				}
			}
			break;
			
		case R.id.idPlaySelectedItems:
			playSelectedItems();
			break;
		}
	}
	
	/**
	 * Orientation picks one of two preference keys, so portrait and landscape keep separate layout
	 * styles; onCreate and the LayoutStyleChange broadcast both read through it.
	 */
	@Override
	public String getSubtitle() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return "layout_style_preferences_artist_album2";
		} else {
			return "layout_style_preferences_artist_album";
		}
	}

	/**
	 * Grid styles: padding is margin plus spacing on each side, or 0 when the grid-margin
	 * preference is off, and the column width is computed from what remains. Width 1080, margin 8
	 * and spacing 4 give padding 12 and calcColumnWidth(1056, 4). List style picks a row height
	 * from the raw layout value. Returns false only before the adapter exists.
	 */
	public final boolean applyLayoutStyle(boolean remeasured) {
		if (adapter == null) return false;
		
		if (MediaUtils.getViewStyle(layoutStyle) != 0) {
			int spacing = artLoader.spacing;
			int margin = artLoader.margin;
			
			if (!prefs.getBoolean("layout_style_grid_margin", false)) {
				margin = 0;
				spacing = 0;
			}
			
			int padding = margin + spacing;
			int columnWidth = artLoader.calcColumnWidth(gridView.getWidth() - padding * 2, spacing);
			adapter.setColumnWidth(columnWidth, false);
			gridView.setColumnWidth(columnWidth);
			gridView.setPadding(padding, padding, padding, padding);
			gridView.setHorizontalSpacing(spacing);
			if (MediaUtils.getViewStyle(layoutStyle) == 2) {
				// Grid2 adds 1.5 times artLoader.spacing of vertical space on top of spacing, so
				// spacing 4 gives 4 + 6 = 10, and grid1 gives 4 + 4 = 8. The artLoader part
				// remains even when the margin preference zeroed spacing.
				gridView.setVerticalSpacing(spacing + ((artLoader.spacing * 3)/2));
			} else {
				gridView.setVerticalSpacing(spacing + artLoader.spacing);
			}
		} else {
			int iconHeight = 0;
			boolean isWrapText = false;
			
			int style = layoutStyle;
			// Text size 2 raises the plain list style to the large1 row height.
			if (textSize >= 2 && style < 1) style = 1;
			switch (style) {
			case 1:
				iconHeight = getResources().getDimensionPixelSize(R.dimen.browser_item_list_height_large1);
				isWrapText = false;
				break;
			case 2:
				iconHeight = getResources().getDimensionPixelSize(R.dimen.browser_item_list_height_large2);
				isWrapText = false;
				break;
			case 3:
				iconHeight = getResources().getDimensionPixelSize(R.dimen.browser_item_list_height_large3);
				isWrapText = true;
				break;
			case 4:
				iconHeight = getResources().getDimensionPixelSize(R.dimen.browser_item_list_height_large4);
				isWrapText = true;
				break;
			default:
				iconHeight = getResources().getDimensionPixelSize(R.dimen.browser_item_list_height_normal);
				isWrapText = false;
				break;
			}
			
			// At the default text size, rows with album art shrink to four fifths: 100 px becomes
			// 80.
			if (showAlbumArt && textSize == 0) {
				iconHeight = iconHeight * 4 / 5;
			}
			
			adapter.setColumnWidth(iconHeight, isWrapText);
			adapter.setTextSizes(textSize);
			
			// During the remeasure pass from the layout listener the grid's padding and spacing
			// are left as they are.
			if (!remeasured) {
				gridView.setPadding(0, 0, 0, 0);
				gridView.setHorizontalSpacing(0);
				gridView.setVerticalSpacing(0);
			}
		}

		return true;
	}

	/**
	 * Saves the scroll position, reloads synchronously, then broadcasts so other screens learn
	 * that the album tracks changed.
	 */
	public final void reloadAlbumTracks() {
		saveScrollState();
		
		reloadEntries(false);
		
		// notify to other activity
		Intent intent = new Intent("com.selneria.jetaudio.albumtracksortchanged");
		Logger.sendBroadcast(this, intent);
	}
	
	/**
	 * The dialog lists title and year only on artist pages. Picking a row only updates sortMode;
	 * pressing ascending or descending saves both preferences, rebuilds the clause, reloads and
	 * drops the play-all cache. The current direction's button is drawn bold italic.
	 */
	public final void showAlbumSortDialog() {
		exitMultiSelect(true);
		
        sortMode = prefs.getInt(sortModeKey, 1);
        String selectedSortTitle = getString(R.string.AlbumBrowserSortOrderTitleContextMenu);
        String selectedSortYear  = getString(R.string.AlbumBrowserSortOrderYearContextMenu);
        List<String> contents = new ArrayList<String>();
        final List<Integer> mapping = new ArrayList<Integer>();
        
    	if (artistIdStr != null) {
        	contents.add(selectedSortTitle);
        	contents.add(selectedSortYear);
        	mapping.add(0);
        	mapping.add(1);
    	}
    	
        sortIndex = 0;
        
        // Maps the stored mode back to a dialog row; a mode not in the mapping keeps row 0.
        for (int i = 0; i < mapping.size(); i++) {
        	if (mapping.get(i) == sortMode) {
        		sortIndex = i;
        	}
        }
        
        CharSequence[] items = contents.toArray(new CharSequence[0]);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.SortSubMenuTitle)
	        .setNegativeButton(R.string.descending, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	MediaUtils.putIntPref(ArtistAlbumBrowserActivity.this, sortOrderKey, 1);
	            	
	            	MediaUtils.putIntPref(ArtistAlbumBrowserActivity.this, sortModeKey, sortMode);
	
	            	// refresh sort clause
	            	updateSortClause();
	            	
	            	reloadAlbumTracks();
	            	
	            	resetPlayAll();
	            }
	        })
	        .setPositiveButton(R.string.ascending, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	MediaUtils.putIntPref(ArtistAlbumBrowserActivity.this, sortOrderKey, 0);
	            	
	            	MediaUtils.putIntPref(ArtistAlbumBrowserActivity.this, sortModeKey, sortMode);
	
	            	// refresh sort clause
	            	updateSortClause();
	
	            	reloadAlbumTracks();
	            	
	            	resetPlayAll();
	            }
	        })
	        .setSingleChoiceItems(items, sortIndex, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
                    sortMode = mapping.get(which);
	            }
	        });
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
    	int curKey = prefs.getInt(sortOrderKey, 0);
        if (curKey == 0) {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else {
            Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            button.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        }
	}
	
	/**
	 * Six rows mapped to modes 0, 1, 4, 5, 6 and 7, so the default mode 4 preselects the third
	 * row. Saving works as in the album dialog but with the track keys and updateTrackSortClause.
	 */
	public final void showTrackSortDialog() {
		exitMultiSelect(true);
		
        sortMode = prefs.getInt(trackSortModeKey, defaultSortMode);
        String selectedSortTitle = getString(R.string.CursorTitleSortOrderContextMenu);
        String selectedSortArtist = getString(R.string.CursorArtistSortOrderContextMenu);
        List<String> contents = new ArrayList<String>();
        final List<Integer> mapping = new ArrayList<Integer>();
        
        contents.add(selectedSortTitle);
        contents.add(selectedSortArtist + " / " + selectedSortTitle);
        contents.add(getResources().getString(R.string.TrackSortOrderContextMenu));
        contents.add(getResources().getString(R.string.CursorDurationSortOrderContextMenu));
        contents.add(getResources().getString(R.string.CursorDateModifiedSortOrderContextMenu));
        contents.add(getResources().getString(R.string.CursorDateAddedSortOrderContextMenu));
        
    	mapping.add(0);
    	mapping.add(1);
    	mapping.add(4);
    	mapping.add(5);
    	mapping.add(6);
    	mapping.add(7);
    	
        sortIndex = 0;
        
        for (int i = 0; i < mapping.size(); i++) {
        	if (mapping.get(i) == sortMode) {
        		sortIndex = i;
        	}
        }
        
        CharSequence[] items = contents.toArray(new CharSequence[0]);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.SortSubMenuTitle)
	        .setNegativeButton(R.string.descending, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	MediaUtils.putIntPref(ArtistAlbumBrowserActivity.this, trackSortOrderKey, 1);
	            	
	            	MediaUtils.putIntPref(ArtistAlbumBrowserActivity.this, trackSortModeKey, sortMode);
	
	            	// refresh sort clause
	            	updateTrackSortClause();
	            	
	            	reloadAlbumTracks();
	            	
	            	resetPlayAll();
	            }
	        })
	        .setPositiveButton(R.string.ascending, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	MediaUtils.putIntPref(ArtistAlbumBrowserActivity.this, trackSortOrderKey, 0);
	            	
	            	MediaUtils.putIntPref(ArtistAlbumBrowserActivity.this, trackSortModeKey, sortMode);
	
	            	// refresh sort clause
	            	updateTrackSortClause();

	            	reloadAlbumTracks();
	            	
	            	resetPlayAll();
	            }
	        })
	        .setSingleChoiceItems(items, sortIndex, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
                    sortMode = mapping.get(which);
	            }
	        });
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
    	int curKey = prefs.getInt(trackSortOrderKey, defaultSortOrder);
        if (curKey == 0) {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else {
            Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            button.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        }
	}

	/**
	 * Two sources: the swipe add-to-playlist button builds a playlist-only menu for the row in its
	 * tag, and a long press on the grid selects the pressed row and builds the album or track
	 * menu. contextMenuDisabled stops both.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (contextMenuDisabled) return;
		
		try {
			if (v.getId() == R.id.swipe_add_to_playlist) {
				BrowserAdapter.PlayTag tag = (BrowserAdapter.PlayTag) v.getTag();
				selectPosition(tag.position);
	
				MediaUtils.addPlaylistsToMenu(this, menu);
				
				menu.setHeaderTitle(MediaUtils.makeIconText(this, MediaUtils.getAddToPlaylistTitle(this), R.drawable.ic_menu_add_playlist));
			} else {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				selectPosition(info.position);
				
				final BrowserEntry entry = entries.get(selectedPosition);
				final AlbumItem album = entry.album;
				if (album != null) {
					buildAlbumContextMenu(menu, album);
				} else {
					final TrackItem track = entry.track;
					if (track != null) {
						buildTrackContextMenu(menu, track);
					}
				}
				
				applyContextMenuStyle(menu);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Lookup order is the base class, then the shared actions in handleContextAction, then the ids
	 * below, which need a selectedPosition inside the list.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = super.onContextItemSelected(item);
		if (result) return true;
		if (handleContextAction(item.getItemId())) return true;
		
		try {
			if (selectedPosition < 0 || selectedPosition >= entries.size()) return false;
			
			// Handle context menu
			switch (item.getItemId()) {
				case 2:
					MediaUtils.setAsRingtone(this, selectedSongId);
					break;
				case 3:
					if (selectedSongId >= 0) {
						long[] list = { selectedSongId };
						// The target playlist id travels in the menu item's intent extra,
						// defaulting to 0.
						long playlist = item.getIntent().getLongExtra("playlist", 0);
						MediaUtils.addToPlaylist(this, playlist, list, false);
					} else if (selectedAlbumId >= 0) {
						long[] list = MediaUtils.getAlbumSongIds(this, selectedAlbumId, artistIdStr);
						long playlist = item.getIntent().getLongExtra("playlist", 0);
						MediaUtils.addToPlaylist(this, playlist, list, false);
					}
					break;
				case 4:
					Intent intent = new Intent();
					intent.setClass(this, CreatePlaylistDialog.class);
					// Request code 4 returns to onActivityResult, which adds the selected song or
					// album to the newly created playlist.
					startActivityForResult(intent, 4);
					break;
				case 17:
					if (!MediaUtils.setPodcastFlag(this, selectedSongId, 1)) {
						Toast.makeText(this, R.string.podcastisertfail, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, R.string.podcastisertsuccess, Toast.LENGTH_LONG).show();
					}
					break;
				case 18:
					if (!MediaUtils.setPodcastFlag(this, selectedSongId, 0)) {
						Toast.makeText(this, R.string.podcastrevertfail, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, R.string.podcastrevertsuccess, Toast.LENGTH_LONG).show();
					}
					break;
				case 27:
                    showFileInfo(selectedPath, null);
					break;
				case 50:
					if (selectedSongId >= 0) {
						playTrackSearch(3);
					} else if (selectedAlbumId >= 0) {
						playAlbumSearch(3);
					}
					break;
				case 51:
					if (selectedSongId >= 0) {
						playTrackSearch(2);
					} else if (selectedAlbumId >= 0) {
						playAlbumSearch(2);
					}
					break;
				case 20: {
					// getAttachmentPaths supplies the two name strings used by the lookup and
					// share actions.
					String[] names = MediaUtils.getAttachmentPaths(this, selectedTitle, selectedArtist, charsetName);
					MediaUtils.searchSongInfo(this, names[0], names[1]);
					break;
				}
				case 21: {
					String[] names = MediaUtils.getAttachmentPaths(this, selectedTitle, selectedArtist, charsetName);
					new ShareTask(this, false, names[0], names[1], selectedSongId, selectedAlbumId, selectedPath).execute(new Void[0]);
					break;
				}
				case 22: {
					String[] names = MediaUtils.getAttachmentPaths(this, selectedTitle, selectedArtist, charsetName);
					MediaUtils.shareAudioFile(this, names[0], names[1], selectedPath, true);
					break;
				}
				case 23: {
					String[] names = MediaUtils.getAttachmentPaths(this, selectedTitle, selectedArtist, charsetName);
					new ShareTask(this, true, names[0], names[1], selectedSongId, selectedAlbumId, selectedPath).execute(new Void[0]);
					break;
				}
				case 34:
					if (!searchArtist(selectedArtist)) {
						Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
					}
					break;
				case 35:
					if (!searchAlbum(selectedArtist, selectedAlbum)) {
						Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
					}
					break;
				case 36:
					if (!searchTitle(selectedArtist, selectedTitle)) {
						Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
					}
					break;
				case 37:
					scrollToCurrentItem(true, -1);
					break;
					
				default:
					return false;
			}
			
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Options menu order: the first base items, multi-select when no action bar is shown, play
	 * all, shuffle all, sort, then the remaining base items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		buildOptionsMenu(menu, true);
		
		if (!isActionBarShown()) {
			menu.add(0, 32, 0, R.string.multi_select).setIcon(getTintedDrawable(R.drawable.ic_menu_multi_select));
		}
		
		menu.add(0, 61, 0, R.string.play_all).setIcon(getTintedDrawable(R.drawable.ic_menu_play));
		menu.add(0, 60, 0, R.string.shuffle_all).setIcon(getTintedDrawable(R.drawable.ic_menu_shuffle));
		menu.add(0, 33, 0, R.string.SortMenuTitle).setIcon(getTintedDrawable(R.drawable.ic_menu_sort));

		buildOptionsMenu(menu, false);
		return true;
	}

	/**
	 * Play and shuffle cover the whole page with no start row; sort opens the track dialog on
	 * album pages and the album dialog on artist pages.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		
			case 60:
				playAllEntries(-1, false, true);
				break;

			case 61:
				playAllEntries(-1, false, false);
				break;
				
			case 33:
                if (albumIdStr != null) {
                	showTrackSortDialog();
                } else {
                    showAlbumSortDialog();
                }
				break;
				
			case 32:
			case R.id.action_select:
				toggleMultiSelect();
				break;
				
			default:
				result = false;
		}
		
		if (!result) result = super.onOptionsItemSelected(item);
		
		return result;
	}
	
	/**
	 * Setup order matters: ids and names first, then preferences, theme and art loader, then
	 * views. The grid exists before the status bar and adapter, and entries load last in the
	 * background.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        Logger.log("ArtistAlbumBrowser : onCreate()\n");
        
		Intent intent = getIntent();

		mediaLibrary = MediaUtils.bindToService(this, this);

        // Saved state wins over the intent, so a recreated activity keeps its page.
        if (savedInstanceState != null) {
            artistIdStr = savedInstanceState.getString("artist");
            albumIdStr = savedInstanceState.getString("album");
            parentTheme = savedInstanceState.getInt("theme_parent", -1);
        } else {
        	artistIdStr = intent.getStringExtra("artist");
        	albumIdStr = intent.getStringExtra("album");
        	parentTheme = intent.getIntExtra("theme_parent", -1);
        }
		
		try {
			if (albumIdStr != null) {
				long albumIdL = Long.valueOf(albumIdStr);
				if (artistIdStr != null) {
					Long artistIdL = Long.valueOf(artistIdStr);
					artistName = MediaUtils.getArtistNameById(this, artistIdL);
				}
				String[] args = MediaUtils.getAlbumInfoById(this, albumIdL);
				if (args != null) {
					// When the artist lookup gives nothing, the album's own artist field is used.
					if (LatencyKeyUtil.isBlank(artistName) && !LatencyKeyUtil.isBlank(args[0])) {
						artistName = args[0];
					}
					albumName = args[1];
					
					// The unknown flags are taken before decodeTextOrDefault swaps blank names for
					// placeholder text.
					unknownArtist = LatencyKeyUtil.isBlank(artistName);
					unknownAlbum = LatencyKeyUtil.isBlank(albumName);
					
					artistName = LatencyKeyUtil.decodeTextOrDefault(artistName, getString(R.string.unknown_artist_name), charsetName);
					albumName = LatencyKeyUtil.decodeTextOrDefault(albumName, getString(R.string.unknown_album_name), charsetName);
				} else {
					artistName = "";
					albumName = "";
				}
			} else if (artistIdStr != null) {
				Long artistIdL = Long.valueOf(artistIdStr);
				artistName = MediaUtils.getArtistNameById(this, artistIdL);
				
				unknownArtist = LatencyKeyUtil.isBlank(artistName);
				artistName = LatencyKeyUtil.decodeTextOrDefault(artistName, getString(R.string.unknown_artist_name), charsetName);
			}
		} catch (Exception ex) {
		}

		selectedPosition = -1;
		selectedSongId = -1;
		selectedAlbumId = -1;
		
		initSortKeys();
        
        // Layout style and text size are stored as strings in preferences and parsed to ints.
        layoutStyle = Integer.valueOf(prefs.getString(getSubtitle(), "0"));

        showAlbumArtKey = "ShowAlbumartOnArtistTab_Song";
        
    	// The artist and album tabs each keep their own album-art visibility key; any other caller
    	// uses the song key.
    	if (intent.getIntExtra("tabname", -1) == R.id.artisttab) {
    		showAlbumArtKey = "ShowAlbumartOnArtistTab";
    	} else if (intent.getIntExtra("tabname", -1) == R.id.albumtab) {
    		showAlbumArtKey = "ShowAlbumartOnAlbumTab";
    	}

        showAlbumArt = prefs.getBoolean(showAlbumArtKey, true);
        
        textSize = Integer.valueOf(prefs.getString("layout_textsize", "0"));
        
        theme = parentTheme;
        // A parent theme passed in the intent overrides the theme preference.
        if (theme < 0) theme = Integer.valueOf(prefs.getString("layout_theme_preferences", "0"));

		applyThemeColors(theme, layoutStyle);
		
		artLoader = new ArtworkCache(this, this, layoutStyle);
        
        IntentFilter f = new IntentFilter();
        f.addAction("com.selneria.jetaudio.metachanged");
        f.addAction("com.selneria.jetaudio.queuechanged");
        f.addAction("com.selneria.jetaudio.playstatechanged");
        Logger.registerReceiver(this, trackListListener, f);
        
		setContentView(R.layout.media_picker_activity_grid);
        
		ThemeUtils.applyWindowTheme(this);

		setupTabs(tabId = intent.getIntExtra("tabname", -1));
    	showQueue = true;

		setupGridView();
		setupStatusBar();

		adapter = new BrowserAdapter(this);
        // List style can size rows at once; grid styles wait for the layout listener, which needs
        // the measured grid width.
        if (MediaUtils.getViewStyle(layoutStyle) == 0) {
        	applyLayoutStyle(true);
        }
        gridView.setAdapter(adapter);
        
        // setup order by clause
        updateSortClause();
        updateTrackSortClause();
        postBackgroundUpdate();

    	initViews(showQueue, 0);
    	setupAlbumArtSearch(false);
		updateTitle();
        updateCounts();
        
        reloadEntries(true);

        observe(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI); 
	}

	/**
	 * The adapter is detached and nulled before exitMultiSelect runs, so that call only hides the
	 * toolbar.
	 */
	@Override
	public void onDestroy() {
		Logger.log("AlbumArtistBrowser : onDestroy");
		
		stopLoadTask();
		
		if (gridView != null) gridView.setAdapter(null);
		adapter = null;
		
		Logger.unregisterReceiver(this, trackListListener);
        playbackService = null;
        
        exitMultiSelect(true);
        
		super.onDestroy();
		
		artLoader.release();
	}

	/**
	 * The keys match those read in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outcicle) {
		super.onSaveInstanceState(outcicle);
		outcicle.putString("artist", artistIdStr);
		outcicle.putString("album", albumIdStr);
		outcicle.putInt("theme_parent", parentTheme);
	}
	
	/**
	 * Both sort clauses are re-read from preferences on every start, and the art loader is
	 * registered here.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		updateSortClause();
        updateTrackSortClause();
		
		artLoader.register(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Catches up on a tint that trackListListener deferred while the activity was not in state
		// 3.
		if (mIsPaused) {
			applyAlbumTint(gridView, layoutStyle, backgroundBitmap);
		}
		
        mIsPaused = false;
	}

	@Override
	public void onPause() {
		Logger.log("AlbumBrowser : onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Logger.log("AlbumArtistBrowser : onStop");

		super.onStop();
		
		// clear multi-select mode
		exitMultiSelect(true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/**
	 * Request 4 is the create-playlist dialog and request 1030 carries its own song ids. Both take
	 * the playlist id from the last path segment of the result Uri, so a segment of 42 adds the
	 * songs to playlist 42.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
			
		try {
			switch (requestCode) {
				case 4:
					if (resultCode == RESULT_OK) {
						Uri uri = intent.getData();
						if (uri != null) {
							if (selectedSongId >= 0) {
								long[] list = { selectedSongId };
								MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), list, false);
							} else if (selectedAlbumId >= 0) {
								long[] list = MediaUtils.getAlbumSongIds(this, selectedAlbumId, artistIdStr);
								MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), list, false);
							}
						}
					}
					break;
					
				case 1030:
					if (resultCode == RESULT_OK) {
						Uri uri = intent.getData();
						if (uri != null) {
							long[] ids = intent.getLongArrayExtra("song_ids");
							if (ids != null && ids.length > 0) {
								MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), ids, false);
							}
						}
					}
					break;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Back first gives flipPage a chance, then closes multi-select, and only then leaves the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		if (flipPage(false)) return;
		
		if (multiSelectToolbar.getVisibility() == View.VISIBLE) {
			exitMultiSelect(true);
		} else {
			super.onBackPressed();
		}
	}
}
