/*
 * Adapts a list of browser entries (files and folders) into Android list or grid rows, binds their
 * text and styling, tracks multi-selection and swipe actions, and queues artwork and extra-info
 * loads. createView inflates a layout chosen from the view kind, fills a ViewHolder, wires click
 * listeners and calls initSwipeLayout. bindView then runs setupSwipeButtons, applyLayoutSize,
 * updateVisibility, fills the text, derives a thumbnail key, and calls applyItemStyle and
 * updateCheckBox before building an ItemHolder request for the ArtworkCache listener. The items
 * list, selectMode and the pendingPosition/pendingSwipeIndex pair are shared between binding,
 * click listeners and the swipe close callback. A swipe button click only records its action and
 * row and closes the layout, and onClose posts the action to the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.selneria.jetaudio.folderBrowser.JFolderBrowserWnd;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.ui_component.JRoundCheckBox;
import com.selneria.jetaudio.ui_component.SwipeLayout.SwipeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileAdapter extends BaseListAdapter {
    /**
     * Rows in display order; setItems replaces it by reference, and it may be null, which getCount
     * and the counting methods treat as empty.
     */
    public List<BrowserEntry> items = new ArrayList<BrowserEntry>();
    /**
     * When true, updateCheckBox shows a checkbox on every checkable row; setSelectMode refreshes
     * only when the value really changes.
     */
    public boolean selectMode = false;
    /**
     * Passed to LatencyKeyUtil.convertCharset for artist, album and genre on every bind.
     */
    public String charset = "8859_1";
    public boolean showAlbumArt = true;
    public boolean showExtraInfo = true;
    public boolean compactMode = false;
    /**
     * Raw mode value; MediaUtils.getViewStyle maps it to the view kind used throughout: 0 for the
     * list, 1 and 2 for the two grid layouts.
     */
    public int viewMode = 0;
    /**
     * Chosen by setViewMode; createView still swaps in the folder layout for folder rows in the
     * list kind.
     */
    public int layoutResId = R.layout.folderbrowser_item;
    /**
     * Focused row, -1 for none; applyItemStyle compares it to the position only for folder rows in
     * the list kind.
     */
    public int selectedPosition = -1;
    /**
     * Read by initSwipeLayout when a view is created and by setupSwipeButtons on each bind.
     */
    public boolean swipeEnabled = true;
    /**
     * Path compared ignoring case in bindView; it is cleared after the first match so the row
     * blinks once, and setItems clears it too.
     */
    public String highlightKey = null;
    public LayoutInflater inflater;
    // menu action chosen on a swipe button, run when the swipe layout closes
    public int pendingPosition = -1;
    /**
     * Row position read from the swipe layout's tag by recordSwipePosition, -1 when no action is
     * pending; pendingPosition holds the chosen menu id.
     */
    public int pendingSwipeIndex = -1;
    public Activity activity;
    public Context context;
    /**
     * Receives load requests and queue clears, and supplies the context-menu padding, grid text
     * size and grid info layouts.
     */
    public ArtworkCache listener;
    /**
     * Starts from the "album_image_search_method" preference (default 1) and is copied into the
     * priority of album-entry load requests.
     */
    public int albumSearchMethod;
    public int sortMode = 0;
    /**
     * Grid item width, or list row height; 0 keeps the layout's own size.
     */
    public int albumArtSize = 0;
    public boolean multiLineTitle = false;
    /**
     * Text sizes in pixels for the list kind; 0 keeps the layout's own sizes.
     */
    public int baseTextSize = 0;
    public int infoTextSize = 0;
    public int trackNumberTextSize = 0;
    public int fileExtTextSize = 0;

    /**
     * One per inflated view, stored as the view's tag; views missing from the inflated layout stay
     * null, which is why optional ones such as expanderView, gridItemLayout and copyButton are
     * null-checked before use.
     */
    public static class ViewHolder {
        /**
         * The load request issued by the last bind, kept so the next bind of this recycled view
         * can cancel it before issuing a new one.
         */
        public ItemHolder artLoadTask;
        public View rootView;
        public SwipeLayout swipeLayout;
        public ImageButton playNextButton;
        public ImageButton addToNowPlayingButton;
        public ImageButton swipePlayButton;
        public ImageButton shuffleButton;
        public ImageButton renameButton;
        public ImageButton swipeRightButtonMore;
        public ImageButton addToPlaylistButton;
        public ImageButton addToFavoritesButton;
        public ImageButton deleteButton;
        public ImageButton copyButton;

        public ImageView icon;
        public ImageView expanderView;
        public ImageView contextMenuView;
        public View infoArea, iconArea, backArea, backAreaBottom;
        public JRoundCheckBox checkBox;
        public View gridItemLayout;
        public View infoAreaTag;

        public TextView titleView, infoView, durationView, trackNumberView;
        public TextView fileExtView;
    }

    /**
     * setViewMode must run here, before any view is created, so layoutResId matches the starting
     * view kind.
     */
    public FileAdapter(Activity activity, int viewMode, ArtworkCache listener) {
        super(activity);

        this.activity = activity;
        // context and activity refer to the same object; the click handlers cast activity to
        // JFolderBrowserWnd, so any other activity makes those calls throw into their catch
        // blocks.
        this.context = this.activity;
        this.listener = listener;
        this.inflater = LayoutInflater.from(activity);

        // Read once here; later changes only arrive through setSearchMethod.
        albumSearchMethod = MediaUtils.getIntPref(activity, "album_image_search_method", 1);
        setViewMode(viewMode);
    }

    /**
     * Counts every row, folders included, exactly like getCount; it is the total passed to the
     * multi-select bar.
     */
    public int getTrackCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Returns list positions rather than entry ids, for rows that are both selected and
     * selectable; e.g. rows 0 and 3 selected gives [0, 3]. A null or empty list, or any exception,
     * gives null, while a non-empty list with nothing selected gives an empty array.
     */
    public Integer[] getSelectedIds() {
        try {
            if (items != null && items.size() != 0) {
                List<Integer> indices = new ArrayList<Integer>();
                for (int i = 0; i < items.size(); i++) {
                    BrowserEntry info = items.get(i);
                    if (info.isSelected() && info.isSelectable()) {
                        indices.add(i);
                    }
                }
                return indices.toArray(new Integer[0]);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Uses the same selected-and-selectable test as getSelectedIds, so its count always matches
     * that array's length; null or empty lists give 0.
     */
    public int getSelectedCount() {
        try {
            if (items != null && items.size() != 0) {
                int count = 0;
                Iterator<BrowserEntry> iterator = items.iterator();
                while (iterator.hasNext()) {
                    BrowserEntry info = iterator.next();
                    if (info.isSelected() && info.isSelectable()) {
                        count++;
                    }
                }
                return count;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Counts only selected folders whose source index is non-negative; selected files do not count
     * here.
     */
    public int getCheckedCount() {
        try {
            if (items != null && items.size() != 0) {
                int count = 0;
                Iterator<BrowserEntry> iterator = items.iterator();
                while (iterator.hasNext()) {
                    BrowserEntry info = iterator.next();
                    if (info.isSelected() && info.isFolder() && info.getSourceIndex() >= 0) {
                        count++;
                    }
                }
                return count;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public int getSearchMethod() {
        return albumSearchMethod;
    }

    public boolean isSelectionMode() {
        return selectMode;
    }

    public void notifyListenerUpdated() {
        listener.onListUpdated();
    }

    public void release() {
    }

    /**
     * Only selectable rows are changed. The list is redrawn and the multi-select bar updated only
     * when at least one row flipped and notify is true; with notify false the entries change
     * without any refresh.
     */
    public void setAllChecked(boolean selected, boolean notify) {
        try {
            if (items != null) {
                boolean hasChanged = false;
                for (final BrowserEntry info : items) {
                    if (info.isSelectable()) {
                        if (info.isSelected() != selected) {
                            hasChanged = true;
                        }
                        info.setSelected(selected);
                    }
                }

                if (hasChanged) {
                    if (notify) {
                        // The bar gets the selected count and the total row count, e.g. 4 of 10
                        // after selecting the four selectable rows of a ten-row list.
                        notifyDataSetChanged();
                        ((JFolderBrowserWnd) activity).updateMultiSelectBar(getSelectedCount(), getTrackCount());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A change of compactMode alone triggers no refresh. notifyDataSetChanged only schedules the
     * rebind, so the fields assigned just after it are in place when rows are bound again.
     */
    public void setAlbumArt(boolean showAlbumArt, boolean showExtraInfo, boolean compactMode) {
        if ((this.showAlbumArt != showAlbumArt) || (this.showExtraInfo != showExtraInfo)) {
            notifyDataSetChanged();
        }
        this.showAlbumArt = showAlbumArt;
        this.showExtraInfo = showExtraInfo;
        this.compactMode = compactMode;
    }

    public void setCharacterSet(String charset) {
        this.charset = charset;
    }

    /**
     * Only stores the key; nothing is redrawn here, so the blink happens when the matching row is
     * next bound.
     */
    public void highlight(String key) {
        highlightKey = key;
    }

    public void setSearchMethod(int method) {
        albumSearchMethod = method;
    }

    /**
     * The load queue is cleared first so requests for rows of the old list are dropped, then focus
     * and highlight are reset. The given list is kept by reference, so later changes to it show on
     * the next refresh.
     */
    public void setItems(List<BrowserEntry> items) {
        listener.clearRequestQueue();

        selectedPosition = -1;
        this.items = items;
        this.highlightKey = null;
        notifyDataSetChanged();
    }

    /**
     * Switching mode only redraws; checked states stay on the entries.
     */
    public void setSelectMode(boolean selectMode) {
        if (this.selectMode != selectMode) {
            this.selectMode = selectMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Does not refresh; the new focus shows on the next bind.
     */
    public void setFocusedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Does not refresh; the chosen layout applies to views inflated from now on.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;

        // view kinds 1 and 2 use grid layouts
        if (MediaUtils.getViewStyle(viewMode) == 1) {
            layoutResId = R.layout.grid_item_common;
        } else if (MediaUtils.getViewStyle(this.viewMode) == 2) {
            layoutResId = R.layout.grid_item_common2;
        } else {
            layoutResId = R.layout.folderbrowser_item;
        }
    }

    /**
     * bindView reads this: 11 and 12, and 10 for album entries, swap the track title onto the
     * second line.
     */
    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    /**
     * Text size 1 and 2 take the large list sizes; any other size sets 0, which keeps the
     * layout's sizes.
     */
    public void updateLayout(int layoutStyle, int textSize) {
        // Any textSize other than 1 or 2 leaves all four sizes at 0, so baseTextSize is 0 and
        // applyLayoutSize stops resizing list text.
        setDisplayStyle(layoutStyle);

        int titleSize = 0, infoSize = 0, numberSize = 0, durationSize = 0;
        if (textSize == 1) {
            titleSize = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line1_text_size_large1);
            infoSize = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line2_text_size_large1);
            numberSize = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_curpos_text_size_large1);
            durationSize = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_duration_text_size_large1);
        } else if (textSize == 2) {
            titleSize = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line1_text_size_large2);
            infoSize = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line2_text_size_large2);
            numberSize = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_curpos_text_size_large2);
            durationSize = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_duration_text_size_large2);
        }
        this.baseTextSize = titleSize;
        this.infoTextSize = infoSize;
        this.trackNumberTextSize = numberSize;
        // The duration size is stored as fileExtTextSize, which applyLayoutSize uses for both the
        // file-extension and the duration views.
        this.fileExtTextSize = durationSize;
        notifyDataSetChanged();
    }

    /**
     * width is the grid item width, or the row height in the list kind, where multiLineTitle lets
     * the title take three lines instead of two.
     */
    public void setItemWidth(int width, boolean multiLineTitle) {
        // Returning early avoids a full redraw when neither value changed.
        if (width == albumArtSize && multiLineTitle == this.multiLineTitle) {
            return;
        }
        this.albumArtSize = width;
        this.multiLineTitle = multiLineTitle;
        notifyDataSetChanged();
    }

    /**
     * The sort mode the rows were listed in.
     */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Drops the focused row; checked rows stay as they are.
     */
    public void clearSelection() {
        selectedPosition = -1;
    }

    /**
     * Swiping is forced off when AdsUtils.isUiUnlockerPurchased is false, whatever was passed in.
     * Only views created afterwards pick up the new value in initSwipeLayout.
     */
    public void setSwipeButtons(boolean swipeEnabled) {
        // Stored first, then overridden to false when the purchase check fails.
        this.swipeEnabled = swipeEnabled;
        if (!AdsUtils.isUiUnlockerPurchased(context)) {
            this.swipeEnabled = false;
        }
    }

    /**
     * Files always toggle; folders toggle only with a non-negative source index, so entries with a
     * negative index never get checked here. This test does not call isSelectable. A bad position
     * throws and is swallowed, leaving nothing changed.
     */
    public void toggleItem(int position) {
        try {
            if (items != null) {
                BrowserEntry item = items.get(position);
                if (!item.isFolder() || (item.getSourceIndex() >= 0)) {
                    item.setSelected(!item.isSelected());
                    notifyDataSetChanged();
                    ((JFolderBrowserWnd) activity).updateMultiSelectBar(getSelectedCount(), getTrackCount());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * An out-of-range position throws from the list rather than returning null.
     */
    @Override
    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Ids are positions, so they change whenever the list is replaced or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two recycling pools: files use type 0 and folders type 1, so a folder row is never rebound
     * from a file row; this matters because the list kind inflates a separate folder layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Any failure, such as a null list or a bad position, reports type 0 (file).
     */
    @Override
    public int getItemViewType(int position) {
        try {
            BrowserEntry item = items.get(position);
            if (item.isFolder()) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Before Lollipop nothing is changed; otherwise tinting uses the first theme color, and a null
     * color array clears the filter like shouldTint false.
     */
    public final void applyTint(ImageView imageView, boolean shouldTint) {
        if (BuildUtils.isLollipopOrLater()) {
            if (!shouldTint) {
                imageView.setColorFilter(null);
            } else {
                int[] colors = ThemeColors.getColors(context);
                if (colors != null) {
                    imageView.setColorFilter(colors[0]);
                } else {
                    imageView.setColorFilter(null);
                }
            }
        }
    }

    /**
     * Builds a new row view and its holder; binding data is left to bindView.
     */
    @Override
    public View createView(int position, ViewGroup parent) {
        int layoutId = layoutResId;
        // Only the list kind has a separate folder layout; the grid kinds use the same layout for
        // both row types.
        if (MediaUtils.getViewStyle(viewMode) == 0) {
            if (getItemViewType(position) == 1) {
                layoutId = R.layout.folderbrowser_folder;
            }
        }

        View view = inflater.inflate(layoutId, parent, false);

        ViewHolder holder = new ViewHolder();

        try {
            // All lookups share one try block, so a failed cast skips the remaining lookups and
            // listeners, yet the view is still returned.
            holder.rootView = view.findViewById(R.id.track_list_item);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.durationView = (TextView) view.findViewById(R.id.duration);
            holder.trackNumberView = (TextView) view.findViewById(R.id.currentnumber);
            holder.infoArea = view.findViewById(R.id.info_area);
            holder.iconArea = view.findViewById(R.id.icon_area);
            holder.backArea = view.findViewById(R.id.back_area);
            holder.backAreaBottom = view.findViewById(R.id.back_area_bottom);
            holder.checkBox = (JRoundCheckBox) view.findViewById(R.id.check);
            holder.contextMenuView = (ImageView) view.findViewById(R.id.context_menu);

            // Grid layouts name their text views line1 and line2, the list layouts title and info;
            // fileExtView and expanderView are found only in the list kind.
            if (MediaUtils.getViewStyle(viewMode) != 0) {
                holder.titleView = (TextView) view.findViewById(R.id.line1);
                holder.infoView = (TextView) view.findViewById(R.id.line2);
                holder.gridItemLayout = view.findViewById(R.id.grid_item_layout);
                holder.infoAreaTag = view.findViewById(R.id.info_area_tag);
            } else {
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.infoView = (TextView) view.findViewById(R.id.info);
                holder.fileExtView = (TextView) view.findViewById(R.id.fileExt);
                holder.expanderView = (ImageView) view.findViewById(R.id.horz_expander);
            }

            if (holder.expanderView != null) {
                // Both the expander and the context-menu icon open the activity's context menu
                // anchored on the view that was clicked; failures are ignored.
                holder.expanderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            activity.openContextMenu(view);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            if (holder.contextMenuView != null) {
                holder.contextMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            activity.openContextMenu(view);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            if (holder.checkBox != null) {
                // Clicks toggle the box itself first, then copy its new state to the entry at the
                // position stored in its tag. The bar is updated without redrawing the list.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            JRoundCheckBox checkBox = (JRoundCheckBox) view;
                            if (checkBox != null) {
                                checkBox.toggle();

                                // The tag is set by updateCheckBox on every bind, so a recycled
                                // checkbox always points at its current row; a missing tag fails
                                // unboxing and the click is ignored.
                                int pos = (Integer) checkBox.getTag();
                                if (items != null) {
                                    // Positions outside the list are ignored, but the bar is still
                                    // updated.
                                    if (pos >= 0 && pos < items.size()) {
                                        BrowserEntry info = items.get(pos);
                                        if (info.isSelectable()) {
                                            info.setSelected(checkBox.isChecked());
                                        }
                                    }
                                }

                                ((JFolderBrowserWnd) activity).updateMultiSelectBar(getSelectedCount(), getTrackCount());
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

        } catch (Exception e) {
        }

        // Failures, including a view without an icon, are ignored so the row is still returned.
        try {
            ((JFolderBrowserWnd) activity).loadNowPlayingArt(holder.icon);
        } catch (Exception e) {
        }

        // Must come after the holder is filled; it reads swipeEnabled as it stands now, so later
        // changes to that flag do not reach this view.
        initSwipeLayout(view, holder);

        // bindView reads the holder back from this tag.
        view.setTag(holder);
        return view;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }

    /**
     * Read by bindView to decide whether the title and second line are swapped.
     */
    public int displayStyle = 2;

    /**
     * Binds one row: swipe tags, sizes and visibility first, then text, then styling and checkbox,
     * and last the load request. The entry lookup sits outside any try, so a bad position or null
     * list throws to the caller.
     */
    @Override
    public void bindView(int position, View view) {
        ViewHolder holder = (ViewHolder) view.getTag();

        final BrowserEntry item = items.get(position);
        // title actually holds the second-line text: the file extension for folders, artist and
        // album for files, or the track title in the swapped display styles.
        String title = "", durationStr = "";
        String artist = null, album = null, genre = null;
        // For files these carry the entry's id, album id and artist id into the load request;
        // folders keep -1.
        long startTime = -1, endTime = -1, playTime = -1;
        Spannable spannable = null;
        // Runs first so the swipe layout's tag holds this position before the user can swipe the
        // recycled view.
        setupSwipeButtons(holder, item, position);

        int viewKind = MediaUtils.getViewStyle(viewMode);
        applyLayoutSize(holder, item, viewKind);
        updateVisibility(holder, item, viewKind);

        try {
            if (item.isFolder()) {
                // Folder rows hide the extension view but keep its space, and clear its text left
                // from an earlier bind.
                if (holder.fileExtView != null) {
                    holder.fileExtView.setVisibility(View.INVISIBLE);
                    holder.fileExtView.setText("");
                }
                title = item.getFileExt();
                durationStr = item.getDurationText();
                holder.titleView.setText(item.getTitle());
            } else {
                startTime = item.getId();
                endTime = item.getAlbumId();
                playTime = item.getArtistId();
                // Artist, album and genre are converted using the charset field.
                artist = LatencyKeyUtil.convertCharset(item.getArtist(), charset);
                album = LatencyKeyUtil.convertCharset(item.getAlbum(), charset);
                genre = LatencyKeyUtil.convertCharset(item.getGenre(), charset);
                durationStr = item.getDurationText();

                // second line: "artist / album", or the artist alone
                if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(album)) {
                    title = artist + " / " + album;
                    // Kinds other than 1 show artist and album separated by four spaces, with the
                    // album in the secondary color; e.g. artist "A" and album "B" give "A    B"
                    // with the span over characters 5 to 6.
                    if (viewKind != 1) {
                        spannable = new SpannableString(artist + "    " + album);
                        ForegroundColorSpan span = new ForegroundColorSpan(ThemeUtils.getSecondaryTextColor());
                        spannable.setSpan(span, spannable.length() - album.length(), spannable.length(), 0);
                    }
                } else {
                    // With a missing album, or a missing artist, the second line is the artist
                    // alone, which may be empty or null.
                    title = artist;
                }

                if (holder.fileExtView != null) {
                    holder.fileExtView.setVisibility(View.VISIBLE);
                    holder.fileExtView.setText(item.getFileExt());
                }

                if (holder.trackNumberView != null) {
                    holder.trackNumberView.setVisibility(View.VISIBLE);
                    // The entry's track number is shown plus one; e.g. 0 shows as "1".
                    holder.trackNumberView.setText(String.format("%d", item.trackNumber + 1));
                }

                // In these styles the title view shows the artist/album text and the second line
                // becomes the plain track title, replacing any colored spannable built above.
                if ((item.isAlbumEntry() && displayStyle == 10)
                        || (displayStyle == 11)
                        || (displayStyle == 12)) {
                    holder.titleView.setText(title);
                    title = item.getTitle();
                    spannable = new SpannableString(title);
                } else {
                    holder.titleView.setText(item.getTitle());
                }
            }

            // Only with the highlight feature on; the key is cleared after the first matching row
            // so the row blinks once per highlight call.
            try {
                if (FeatureFlags.isGotoHighlight()) {
                    if (!TextUtils.isEmpty(highlightKey)) {
                        if (item.getPath().equalsIgnoreCase(highlightKey)) {
                            DisplayUtils.blink(holder.titleView);
                            highlightKey = null;
                        }
                    }
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

        // Folders with a negative source index all share the key "*"; other folders go through
        // UrlUtils.appendSlash unless the path is a single character such as "/"; files use their
        // path unchanged.
        String path = item.getPath();
        String thumbnailKey;
        if (item.isFolder()) {
            if (item.getSourceIndex() < 0) {
                thumbnailKey = "*";
            } else {
                thumbnailKey = path;
                if (path.length() > 1) {
                    thumbnailKey = UrlUtils.appendSlash(path);
                }
            }
        } else {
            thumbnailKey = path;
        }

        // The thumbnail key doubles as the path matched against the current track for
        // highlighting.
        applyItemStyle(holder, item, view, position, viewKind, thumbnailKey);
        updateCheckBox(context, holder, item, position, viewKind);

        // set values to view
        try {
            // A null info view throws here and the method returns, so no load request is made for
            // this row.
            if (spannable != null) {
                holder.infoView.setText(spannable);
            } else {
                holder.infoView.setText(title);
            }
        } catch (Exception e) {
            return;
        }

        try {
            holder.durationView.setText(durationStr);
            // Both text views are tagged with the same thumbnail key.
            holder.infoView.setTag(thumbnailKey);
            holder.durationView.setTag(thumbnailKey);

            // Cancelling first stops a request from this view's previous row from completing into
            // the recycled views.
            if (holder.artLoadTask != null) {
                holder.artLoadTask.cancel();
                holder.artLoadTask = null;
            }

            ItemHolder task = null;
            // Grid kinds toggle the icon itself, the list kind the whole icon area.
            if (showAlbumArt) {
                if (viewKind != 0) {
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.iconArea.setVisibility(View.VISIBLE);
                }

                if (!item.isFolder()) {
                    // Album entries with a positive duration get a type 0 request carrying the ids
                    // and artist, album and genre text, with no info or duration view; album and
                    // genre are set only when non-empty, and the priority is the album search
                    // method.
                    if (item.isAlbumEntry() && item.getDuration() > 0) {
                        task = new ItemHolder(
                                0,
                                thumbnailKey,
                                holder.icon,
                                startTime, endTime, playTime, null, "", null, "");
                        task.caption = artist;
                        if (!TextUtils.isEmpty(album)) {
                            task.title = album;
                        }

                        if (!TextUtils.isEmpty(genre)) {
                            task.subtitle = genre;
                        }

                        task.contentView = holder.iconArea;
                        task.priority = albumSearchMethod;
                    } else {
                        // Other files get type 6, or type 7 in grid kind 1, with the info and
                        // duration views passed in.
                        int type = 6;
                        if (viewKind == 1) {
                            type = 7;
                        }

                        task = new ItemHolder(
                                type,
                                thumbnailKey,
                                holder.icon,
                                startTime, endTime, playTime,
                                holder.infoView, "",
                                holder.durationView, "");
                    }
                } else {
                    // Folders use type 20 when the premium-track flag is on for the current art
                    // and extra-info settings, otherwise type 5; the info view is passed only when
                    // the second line is still empty.
                    boolean isFullMode = showAlbumArt & showExtraInfo;
                    boolean premiumEnabled = FeatureFlags.isPremiumTrackEnabled(isFullMode);
                    int type = premiumEnabled ? 20 : 5;

                    if (TextUtils.isEmpty(title)) {
                        task = new ItemHolder(type,
                                thumbnailKey,
                                holder.icon,
                                -1, -1, -1, holder.infoView, "",
                                holder.durationView, "");
                    } else {
                        task = new ItemHolder(type,
                                thumbnailKey,
                                holder.icon,
                                -1, -1, -1, null, "",
                                holder.durationView, "");
                    }
                }
            } else {
                // Without album art the icon is removed from the layout and requests are built
                // without an image view.
                if (viewKind != 0) {
                    holder.icon.setVisibility(View.GONE);
                } else {
                    holder.iconArea.setVisibility(View.GONE);
                }

                if (item.isFolder()) {
                    if (TextUtils.isEmpty(title)) {
                        task = new ItemHolder(5,
                                thumbnailKey,
                                holder.infoView, "",
                                holder.durationView, "");
                    } else {
                        task = new ItemHolder(5,
                                thumbnailKey,
                                null, "",
                                holder.durationView, "");
                    }
                } else {
                    // Album entries with a non-zero duration get no request here. The art branch
                    // tests duration greater than 0, so e.g. a duration of -1 gets a type 6
                    // request with art shown but none without it.
                    boolean load = true;
                    if (item.isAlbumEntry()) {
                        if (item.getDuration() != 0) {
                            load = false;
                        }
                    }

                    if (load) {
                        int type = 6;
                        if (viewKind == 1) {
                            type = 7;
                        }

                        task = new ItemHolder(type,
                                thumbnailKey,
                                holder.infoView, "",
                                holder.durationView, "");
                    } else {
                        task = null;
                    }
                }
            }

            // Stored so the next bind of this view can cancel it before the listener is asked.
            if (task != null) {
                holder.artLoadTask = task;
                listener.request(task);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finds the swipe layout, its edges and buttons, and installs the listeners that turn a button
     * press into a deferred action. When swiping is off the buttons are never looked up and stay
     * null.
     */
    public final void initSwipeLayout(View view, final ViewHolder holder) {
        try {
            holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
            if (holder.swipeLayout != null) {
                if (!swipeEnabled) {
                    holder.swipeLayout.setSwipeEnabled(false);
                    return;
                }
                View swipeRightLayout = holder.swipeLayout.findViewById(R.id.swipe_button_right_layout);
                // Right and left edges each reveal their own button layout.
                holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeRightLayout);
                View swipeLeftLayout = holder.swipeLayout.findViewById(R.id.swipe_button_left_layout);
                holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLeftLayout);

                holder.playNextButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play_next);
                holder.addToNowPlayingButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_now_playing);
                holder.swipePlayButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play);
                holder.shuffleButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_shuffle);
                holder.renameButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_rename);
                holder.swipeRightButtonMore = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_play_all);
                holder.addToPlaylistButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_playlist);
                holder.addToFavoritesButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_add_to_favorites);
                holder.deleteButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_delete);
                holder.copyButton = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_copy);
                // Without the copy flag the button keeps the visibility set in its layout.
                if (holder.copyButton != null) {
                    if (FeatureFlags.isCopyEnabled()) {
                        holder.copyButton.setVisibility(View.VISIBLE);
                    }
                }
                // Download, rename and move-to-top are always hidden in this adapter.
                ImageButton btnDownload = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_download);
                if (btnDownload != null) {
                    btnDownload.setVisibility(View.GONE);
                }
                if (holder.renameButton != null) {
                    holder.renameButton.setVisibility(View.GONE);
                }
                ImageButton btnMoveTop = (ImageButton) holder.swipeLayout.findViewById(R.id.swipe_move_top);
                if (btnMoveTop != null) {
                    btnMoveTop.setVisibility(View.GONE);
                }

                holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                        try {
                            if (holder.addToFavoritesButton.getVisibility() == View.VISIBLE) {
                                int pos = (Integer) holder.swipeLayout.getTag(R.id.swipe_play);
                                BrowserEntry trackItem = items.get(pos);
                                if (!trackItem.isFolder()) {
                                    MediaFile2 mediaItem = new MediaFile2(trackItem);
                                    boolean res = JMediaContentProvider.isFavorite(context, mediaItem);
                                    if (res) {
                                        holder.addToFavoritesButton.setImageResource(R.drawable.swipe_btn_remove_from_favorites);
                                    } else {
                                        holder.addToFavoritesButton.setImageResource(R.drawable.swipe_btn_add_to_favorites);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onHandRelease(SwipeLayout layout, float vx, float vy) {
                    }

                    @Override
                    public void onUpdate(SwipeLayout layout, int dx, int dy) {
                    }

                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                    }

                    @Override
                    public void onClose(final SwipeLayout layout) {
                        try {
                            if (pendingPosition >= 0) {
                                final int pos = pendingSwipeIndex;
                                // Both values are copied here before being reset below. The row
                                // is looked up here, so the posted runnable acts on that row even
                                // if setItems swaps the list in between.
                                final int action = pendingPosition;
                                // A recorded row that no longer exists in the list is dropped
                                // silently, though the pending values are still reset.
                                if (pos >= 0 && items != null && pos < items.size()) {
                                    final BrowserEntry entry = (BrowserEntry) items.get(pos);
                                    ((JFolderBrowserWnd) activity).postToList(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((JFolderBrowserWnd) activity).handleKeyForItem(action, entry);
                                        }
                                    });
                                }
                            }
                            pendingPosition = -1;
                            pendingSwipeIndex = -1;

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {
                    }
                });

                // Each button only records its own menu id and the row; the action runs from
                // onClose, not from the click.
                View.OnClickListener buttonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recordSwipePosition(view, holder, 58);
                    }
                };
                // Buttons other than copy and swipeRightButtonMore are used without null checks; a
                // missing one throws into the outer catch and the listeners after it are not set.
                holder.playNextButton.setOnClickListener(buttonClickListener);

                buttonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recordSwipePosition(view, holder, 28);
                    }
                };
                holder.addToNowPlayingButton.setOnClickListener(buttonClickListener);

                buttonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recordSwipePosition(view, holder, 5);
                    }
                };
                holder.swipePlayButton.setOnClickListener(buttonClickListener);

                buttonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recordSwipePosition(view, holder, 60);
                    }
                };
                holder.shuffleButton.setOnClickListener(buttonClickListener);

                buttonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            recordSwipePosition(view, holder, 1);
                        } catch (Exception e) {
                        }
                    }
                };
                holder.addToPlaylistButton.setOnClickListener(buttonClickListener);

                buttonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recordSwipePosition(view, holder, 82);
                    }
                };
                holder.addToFavoritesButton.setOnClickListener(buttonClickListener);

                buttonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recordSwipePosition(view, holder, 10);
                    }
                };
                holder.deleteButton.setOnClickListener(buttonClickListener);

                if (holder.copyButton != null) {
                    buttonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            recordSwipePosition(view, holder, 106);
                        }
                    };
                    holder.copyButton.setOnClickListener(buttonClickListener);
                }

                if (holder.swipeRightButtonMore != null) {
                    buttonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            recordSwipePosition(view, holder, 61);
                        }
                    };
                    holder.swipeRightButtonMore.setOnClickListener(buttonClickListener);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the position stored by setupSwipeButtons, then closes the layout, which leads to
     * onClose running the pending action.
     */
    public final int readSwipeTag(ViewHolder holder) {
        int pos = (Integer) holder.swipeLayout.getTag(R.id.swipe_play);
        holder.swipeLayout.close();
        return pos;
    }

    /**
     * The view argument is not read; if the tag is missing the exception leaves both pending
     * values unchanged.
     */
    public final void recordSwipePosition(View view, ViewHolder holder, int menuId) {
        try {
            pendingSwipeIndex = readSwipeTag(holder);
            pendingPosition = menuId;
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless swiping is on and the view has a swipe layout. Stores the position on
     * the swipe layout and the add-to-playlist button, and sets per-row button visibility.
     */
    public final void setupSwipeButtons(final ViewHolder holder, final BrowserEntry item, int position) {
        try {
            if (swipeEnabled) {
                if (holder.swipeLayout != null) {
                    holder.swipeLayout.setTag(R.id.swipe_play, position);
                    holder.addToPlaylistButton.setTag(position);

                    // Files hide shuffle; folders show it; favorites and the more button are shown
                    // for both.
                    if (!item.isFolder()) {
                        holder.shuffleButton.setVisibility(View.GONE);
                        holder.addToFavoritesButton.setVisibility(View.VISIBLE);
                        holder.swipeRightButtonMore.setVisibility(View.VISIBLE);
                    } else {
                        holder.shuffleButton.setVisibility(View.VISIBLE);
                        holder.addToFavoritesButton.setVisibility(View.VISIBLE);
                        holder.swipeRightButtonMore.setVisibility(View.VISIBLE);
                    }
                    // The ".." folder row cannot be swiped; every other row re-enables swiping
                    // explicitly because recycled views keep the previous row's setting.
                    if (item.isFolder() && TextUtils.equals(item.getTitle(), "..")) {
                        holder.swipeLayout.setSwipeEnabled(false);
                    } else {
                        holder.swipeLayout.setSwipeEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets which parts of the row are visible for files and folders in each view kind;
     * updateCheckBox runs later and may hide some of them again in select mode.
     */
    public final void updateVisibility(ViewHolder holder, BrowserEntry item, int viewKind) {
        try {
            if (item.isFolder()) {
                holder.infoView.setVisibility(View.VISIBLE);
                // In grid kinds a folder's context menu shows only when its source index is
                // non-negative; in the list kind the expander follows the same rule and is also
                // hidden while selecting, using INVISIBLE so its space stays.
                if (viewKind != 0) {
                    if (holder.contextMenuView != null) {
                        if (item.getSourceIndex() >= 0) {
                            holder.contextMenuView.setVisibility(View.VISIBLE);
                        } else {
                            holder.contextMenuView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.infoArea.setVisibility(View.VISIBLE);
                    holder.expanderView.setImageResource(ThemeUtils.getMoreIcon());
                    if (item.getSourceIndex() >= 0) {
                        if (!selectMode) {
                            holder.expanderView.setVisibility(View.VISIBLE);
                        } else {
                            holder.expanderView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.expanderView.setVisibility(View.INVISIBLE);
                    }
                }

                if (holder.trackNumberView != null) {
                    holder.trackNumberView.setVisibility(View.GONE);
                }

            } else {
                holder.infoArea.setVisibility(View.VISIBLE);
                holder.infoView.setVisibility(View.VISIBLE);
                if (holder.contextMenuView != null) {
                    holder.contextMenuView.setVisibility(View.VISIBLE);
                }

                // List file rows always show the expander with the track icon.
                if (viewKind == 0) {
                    holder.expanderView.setVisibility(View.VISIBLE);
                    holder.expanderView.setImageResource(ThemeUtils.getTrackMoreIcon());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies padding, size and text size for the current view kind. Most sizing runs only when
     * the stored size differs from the view's current size, so a recycled view already at the
     * right size is left alone.
     */
    public final void applyLayoutSize(ViewHolder holder, BrowserEntry item, int viewKind) {
        try {
            if (holder.contextMenuView != null) {
                // Left and right padding come from the listener; the current top padding is reused
                // for the bottom.
                int paddingStart = listener.menuPaddingLeft;
                int paddingEnd = listener.menuPaddingRight;
                int paddingTop = holder.contextMenuView.getPaddingTop();
                holder.contextMenuView.setPadding(paddingStart, paddingTop, paddingEnd, paddingTop);
            }
            // Selected text views are the ones a marquee ellipsize setting in the layout would
            // scroll.
            holder.titleView.setSelected(true);
            holder.infoView.setSelected(true);
            if (viewKind != 0) {
                if (viewKind != 1) {
                    // Grid kind 2 sets the icon area width, and height when art is shown, and text
                    // sizes in dip relative to the listener's size; e.g. 14 gives title 16, info
                    // 14, duration 12 and track number 9.
                    if (albumArtSize > 0 && holder.iconArea.getLayoutParams().width != albumArtSize) {
                        holder.iconArea.getLayoutParams().width = albumArtSize;
                        if (showAlbumArt) {
                            holder.iconArea.getLayoutParams().height = albumArtSize;
                        } else {
                            holder.iconArea.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.browser_grid2_item_no_albumart_height);
                        }
                        listener.applyGrid2InfoLayout(holder.infoAreaTag);
                        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, listener.textSize + 2);
                        holder.infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, listener.textSize);
                        holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, listener.textSize - 2);
                        holder.trackNumberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, listener.textSize - 5);
                    }
                } else if (albumArtSize > 0 && holder.gridItemLayout.getLayoutParams().width != albumArtSize) {
                    holder.gridItemLayout.getLayoutParams().width = albumArtSize;
                    if (showAlbumArt) {
                        holder.gridItemLayout.getLayoutParams().height = albumArtSize;
                    } else {
                        holder.gridItemLayout.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.browser_grid1_item_no_albumart_height);
                    }
                    listener.applyGrid1InfoLayout(holder.infoAreaTag);
                    holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, listener.textSize + 1);
                    holder.infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, listener.textSize);
                }
            } else {
                // In the list kind albumArtSize is the row height and the icon is a square inset
                // by the left art margin on both sides; e.g. height 72 with margin 8 gives a
                // 56-pixel square.
                if (albumArtSize > 0 && holder.rootView.getLayoutParams().height != albumArtSize) {
                    holder.rootView.getLayoutParams().height = albumArtSize;
                    int internalSquare = albumArtSize - context.getResources().getDimensionPixelSize(R.dimen.nowplaying_albumart_margin_left) * 2;
                    holder.iconArea.getLayoutParams().width = internalSquare;
                    holder.iconArea.getLayoutParams().height = internalSquare;
                }
                // A positive row height also caps the title at two lines, or three with
                // multiLineTitle.
                if (albumArtSize > 0) {
                    int maxLines = 2;
                    if (multiLineTitle) {
                        maxLines = 3;
                    }
                    holder.titleView.setMaxLines(maxLines);
                }

                // The title's current pixel size is the change check; on a mismatch all five list
                // views are resized, with duration using the file-extension size.
                if (this.baseTextSize > 0) {
                    if (holder.titleView.getTextSize() != this.baseTextSize) {
                        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize);
                        holder.infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
                        holder.trackNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, trackNumberTextSize);
                        holder.fileExtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fileExtTextSize);
                        holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fileExtTextSize);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows and fills the checkbox in select mode and restores the normal row outside it. The
     * context argument shadows the field.
     */
    public final void updateCheckBox(Context context, ViewHolder holder, BrowserEntry item, int position, int viewKind) {
        try {
            // Folders with a negative source index are never checkable: the box is unchecked and
            // removed whatever the mode.
            if (item.isFolder() && (item.getSourceIndex() < 0)) {
                holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.GONE);
            } else {
                // The click listener in createView reads this tag to find the row.
                holder.checkBox.setTag(position);

                if (selectMode) {
                    // In the list kind the info area, duration and expander are made invisible but
                    // keep their space for the checkbox; grid kinds disable the context menu and
                    // show the back area.
                    if (viewKind == 0) {
                        holder.infoArea.setVisibility(View.INVISIBLE);
                        holder.durationView.setVisibility(View.INVISIBLE);
                        holder.expanderView.setVisibility(View.INVISIBLE);
                        holder.checkBox.setForListView(ThemeUtils.isLightTheme());
                    } else {
                        holder.contextMenuView.setClickable(false);
                        holder.checkBox.restoreStyle();
                        holder.backArea.setVisibility(View.VISIBLE);
                    }
                    holder.checkBox.setVisibility(View.VISIBLE);

                    // On Lollipop and later the checked color follows the first theme color when
                    // one is available.
                    if (BuildUtils.isLollipopOrLater()) {
                        int[] colors = ThemeColors.getColors(activity);
                        if (colors != null) {
                            holder.checkBox.setCheckedColor(colors[0]);
                        }
                    }
                    holder.checkBox.setChecked(item.isSelected());
                } else {
                    // Restoration runs only when the box is still visible, so rows already in
                    // normal mode are not touched.
                    if (holder.checkBox.getVisibility() == View.VISIBLE) {
                        holder.checkBox.setChecked(false);
                        holder.checkBox.setVisibility(View.GONE);

                        if (viewKind == 0) {
                            holder.infoArea.setVisibility(View.VISIBLE);
                            holder.durationView.setVisibility(View.VISIBLE);
                            holder.expanderView.setVisibility(View.VISIBLE);
                        } else {
                            holder.contextMenuView.setClickable(true);
                            holder.backArea.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A row is treated as current when the current track path contains its key and the key is
     * longer than one character, so "*" and "/" never match. This is a substring test: a folder
     * key that is the prefix of the playing file's path marks the folder too.
     */
    public final void applyItemStyle(ViewHolder holder, BrowserEntry item, View view, int position, int viewKind, String path) {
        String curUrl = MediaUtils.currentTrackPath();

        try {
            if (curUrl != null && curUrl.contains(path) && path.length() > 1) {
                // In the list kind the current row's track number takes the current-position
                // background and text color.
                if (viewKind == 0) {
                    holder.trackNumberView.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
                    holder.trackNumberView.setTextColor(ThemeUtils.getCurrentPositionTextColor());

                    // Folders get the plain background only with the premium-track flag on and a
                    // non-negative source index; otherwise the icon area is transparent.
                    if (item.isFolder()) {
                        boolean isFullMode = showAlbumArt & showExtraInfo;
                        if (FeatureFlags.isPremiumTrackEnabled(isFullMode) && (item.getSourceIndex() >= 0)) {
                            holder.iconArea.setBackgroundDrawable(ThemeUtils.getPlainBackground());
                        } else {
                            holder.iconArea.setBackgroundColor(Color.TRANSPARENT);
                        }

                        holder.expanderView.setSelected(true);
                        applyTint(holder.expanderView, true);

                        // With the styled-title flag the folder title is bold and followed by four
                        // spaces and a marker character.
                        if (FeatureFlags.isStyledTitleEnabled()) {
                            Spannable spannable = new SpannableString(item.getTitle() + "    \u25b6");
                            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, item.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.titleView.setText(spannable);
                        }
                    } else {
                        holder.iconArea.setBackgroundDrawable(ThemeUtils.getPlainBackground());
                        holder.expanderView.setSelected(false);
                        applyTint(holder.expanderView, false);
                    }
                } else {
                    // Grid kind 1 uses the transparent border for folders unless premium tracks
                    // are on and the source index is non-negative.
                    if (viewKind == 1) {
                        if (item.isFolder() && (!FeatureFlags.isPremiumTrackEnabled(showAlbumArt & showExtraInfo) || (item.getSourceIndex() < 0))) {
                            holder.iconArea.setBackgroundResource(R.drawable.album_border_grid_transparent);
                        } else {
                            holder.iconArea.setBackgroundDrawable(ThemeUtils.getSelectedBackground());
                        }
                        holder.backAreaBottom.setBackgroundDrawable(ThemeUtils.getSelectedBottomBackground());
                    } else {
                        // The && binds tighter than ||, so this reads: art shown and either a
                        // file, or a folder with premium tracks on and a non-negative source
                        // index.
                        if (showAlbumArt && (!item.isFolder() || FeatureFlags.isPremiumTrackEnabled(showAlbumArt & showExtraInfo) && (item.getSourceIndex() >= 0))) {
                            holder.iconArea.setBackgroundDrawable(ThemeUtils.getSelectedBackground());
                        } else {
                            holder.iconArea.setBackgroundResource(R.drawable.album_border_grid_transparent);
                        }
                        holder.trackNumberView.setBackgroundDrawable(ThemeUtils.getCurrentPositionBackground());
                        holder.trackNumberView.setTextColor(ThemeUtils.getCurrentPositionTextColor());
                    }

                    // Current folders in grid kinds get a bold, italic, underlined title when the
                    // styled-title flag is on.
                    if (item.isFolder() && FeatureFlags.isStyledTitleEnabled()) {
                        Spannable spannable = new SpannableString(item.getTitle());
                        spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, item.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new UnderlineSpan(), 0, item.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.titleView.setText(spannable);
                    }
                }
            } else {
                // Non-current rows reset the styles a current row may have left on this recycled
                // view.
                if (viewKind == 0) {
                    holder.trackNumberView.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
                    holder.trackNumberView.setTextColor(ThemeUtils.getNormalPositionTextColor());

                    if (item.isFolder()) {
                        boolean isFullMode = showAlbumArt & showExtraInfo;
                        if (FeatureFlags.isPremiumTrackEnabled(isFullMode) && (item.getSourceIndex() >= 0)) {
                            holder.iconArea.setBackgroundDrawable(ThemeUtils.getPlainBackground());
                        } else {
                            holder.iconArea.setBackgroundColor(Color.TRANSPARENT);
                        }

                        // The focused position only affects folder rows in the list kind: selected
                        // expander, tint and an optional bold title.
                        if (position == selectedPosition) {
                            holder.expanderView.setSelected(true);
                            applyTint(holder.expanderView, true);

                            if (FeatureFlags.isStyledTitleSelectedEnabled()) {
                                Spannable spannable = new SpannableString(item.getTitle());
                                spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, item.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                holder.titleView.setText(spannable);
                            }
                        } else {
                            holder.expanderView.setSelected(false);
                            applyTint(holder.expanderView, false);

                            // Setting the plain title again undoes spans left from a previous bind
                            // when either styled-title flag is on.
                            if (FeatureFlags.isStyledTitleEnabled() || FeatureFlags.isStyledTitleSelectedEnabled()) {
                                holder.titleView.setText(item.getTitle());
                            }
                        }
                    } else {
                        holder.iconArea.setBackgroundDrawable(ThemeUtils.getPlainBackground());
                        holder.expanderView.setSelected(false);
                        applyTint(holder.expanderView, false);
                    }
                } else {
                    // Grid kind 1 mirrors the current-row rule with the normal backgrounds.
                    if (viewKind == 1) {
                        if (item.isFolder()) {
                            boolean isFullMode = showAlbumArt & showExtraInfo;
                            if (FeatureFlags.isPremiumTrackEnabled(isFullMode) && (item.getSourceIndex() >= 0)) {
                                holder.iconArea.setBackgroundDrawable(ThemeUtils.getBackground());
                            } else {
                                holder.iconArea.setBackgroundResource(R.drawable.album_border_grid_transparent);
                            }
                        } else {
                            holder.iconArea.setBackgroundDrawable(ThemeUtils.getBackground());
                        }
                        holder.backAreaBottom.setBackgroundDrawable(ThemeUtils.getBottomBackground());
                    } else {
                        // Same grouping as the current-row case: a file, or a premium folder with
                        // a non-negative source index, when art is shown.
                        if (showAlbumArt && (!item.isFolder() || FeatureFlags.isPremiumTrackEnabled(showAlbumArt & showExtraInfo) && (item.getSourceIndex() >= 0))) {
                            holder.iconArea.setBackgroundDrawable(ThemeUtils.getBackground());
                        } else {
                            holder.iconArea.setBackgroundResource(R.drawable.album_border_grid_transparent);
                        }
                        holder.trackNumberView.setBackgroundResource(R.drawable.shape_round_rect_track_curpos_normal);
                        holder.trackNumberView.setTextColor(ThemeUtils.getNormalPositionTextColor());
                    }
                    // Folder titles are reset to plain text so a recycled grid view does not keep
                    // the current-row spans.
                    if (item.isFolder() && FeatureFlags.isStyledTitleEnabled()) {
                        holder.titleView.setText(item.getTitle());
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
