/*
 * Base activity of the library browser screens. scheduleScrollRestore hands it the list view as
 * listView2, and most other methods work on that view, so they do little until it has run. Around
 * that list it drives fast-scroll toggling, the multi-select toolbar, the album-info header rows,
 * the download progress toolbar and a debounced content observer. Download results travel from
 * JDownloadService through DownloadReceiver into showDownloadProgress, setDownloadError and
 * setDownloadToolbarVisible. The layout, theme, colour and text-size dialogs write preferences and
 * broadcast them through MediaUtils.notifySettingChanged, and handleSettingsBroadcast applies the
 * ones that change this screen's grid.
 */
package com.selneria.jetaudio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.selneria.jetaudio.common.JAlbumartDownloader;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.networkBrowser.JDownloadService;
import com.selneria.jetaudio.ui_component.JHeaderGridView;
import com.selneria.jetaudio.ui_component.JHeaderListView;
import com.selneria.jetaudio.ui_component.circularprogressindicator.CircularProgressIndicator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AdsUtils;
import unnamed.ArrayUtils;
import unnamed.ArtworkCache;
import unnamed.BuildUtils;
import unnamed.ColorMath;
import unnamed.DownloadItem;
import unnamed.DisplayUtils;
import unnamed.FeatureFlags;
import unnamed.ValueFormatter;
import unnamed.LatencyKeyUtil;
import unnamed.ListItem;
import unnamed.Logger;
import unnamed.MediaFile2;
import unnamed.UrlUtils;
import unnamed.PlaylistPickerDialog;
import unnamed.ShareTask;
import unnamed.FileUtil;
import unnamed.AudioFileTypes;
import unnamed.ThemeColors;
import unnamed.ThemeUtils;

/**
 * Implements View.OnClickListener so one onClick serves the multi-select toolbar buttons, the top
 * bar's multi_select button and the download cancel button.
 */
public class Browser_Base extends Activity_Base implements View.OnClickListener {
    /**
     * The browser's list or grid, assigned in scheduleScrollRestore. Until then it is null, and
     * methods such as postContentChanged, setDownloadToolbarVisible and onAlbumArtFileSaved either
     * throw or do nothing inside their try blocks.
     */
    public AbsListView listView2 = null;
    /**
     * Layout style value for this screen's preference key; -1 means not read yet, and
     * showLayoutStyleDialog then loads it from prefs. MediaUtils.getViewStyle turns it into the
     * view style (0 is the plain list in the checks below), and showLayoutSizeDialog pairs view
     * style 1 with values 5 to 9 and view style 2 with values 10 to 14.
     */
    public int layoutStyle = -1;
    /**
     * Two-column preference for the current orientation, set by updateTwoColumns. It only takes
     * effect while the view style is 0 (see isTwoColumnsActive and updateGridColumns).
     */
    public boolean twoColumns = false;
    /**
     * Row last tapped in the single-choice dialog that is open. The cancel handlers compare it
     * with the value the dialog started with to decide whether to write that value back.
     */
    public int pendingChoice = -1;
    /**
     * Selected-item count last passed to updateMultiSelectBar. While it is above 0, the header
     * Play and Shuffle buttons act on the selection instead of on the whole list.
     */
    public int multiSelectCount;
    public int viewType;
    /**
     * Row index (0 or 1) chosen in showSearchMethodDialog; OK turns it into the stored method 1 or
     * 3.
     */
    public int searchMethod = 0;
    /**
     * Album art file name kept while the image picker (request 99) is open, so that saveAlbumArt
     * knows where to write the picked image.
     */
    public String pendingAlbumArtName;
    /**
     * Artist passed on to onAlbumArtFileSaved after a picked image has been saved.
     */
    public String pendingAlbumArtTitle;

    // Top Status Bar
    public View topStatusbar;
    public ImageButton multiSelectButton;
    public ImageButton tabIconButton;
    public TextView infoText1;
    public TextView infoText2;

    // Multi Select Toolbar
    public View multiSelectToolbar;
    public ImageButton selectAllButton;

    // Download Toolbar
    public View downloadToolbar;
    public ImageButton downloadCancelButton;
    public ImageView downloadIcon;
    public TextView downloadTitle;
    public TextView downloadStatus;
    public ProgressBar downloadProgressBar;
    /**
     * Created once by registerDownloadReceiver and reused; unregisterDownloadReceiver removes it
     * from the service and clears it.
     */
    public DownloadReceiver downloadReceiver2;
    /**
     * Last scroll state reported to onScrollStateChanged. The touch listener treats 0 (idle) as
     * "no fling in progress".
     */
    public int scrollState = 0;
    /**
     * Masked action of the last touch event on the list. onScrollStateChanged schedules hiding the
     * fast scroller only when the list went idle after an ACTION_UP.
     */
    public int touchAction = 0;
    /**
     * Milliseconds between the list going idle and disableFastScrollRunnable hiding the fast
     * scroller.
     */
    public int fastScrollDelay = 300;
    /**
     * In speed mode, the minimum time in milliseconds between two position samples before the
     * scroll distance is judged.
     */
    public int fastScrollThreshold = 300;
    /**
     * Copied from scheduleScrollRestore's argument. When false, onScroll never turns fast scroll
     * on.
     */
    public boolean fastScrollAllowed = true;
    public CircularProgressIndicator downloadCircularProgress;
    /**
     * Receives the new layout style in handleSettingsBroadcast, together with this activity as
     * both context and listener.
     */
    public ArtworkCache layoutManager;
    /**
     * Side insets of the navigation bar while the window draws behind it (in landscape the bar
     * can sit on the left or the right): refreshCount is the left one, rightInset the right one.
     * updateDrawerPadding reads them, and the screens add them to the list padding.
     */
    public int refreshCount = 0;
    public int rightInset = 0;
    /**
     * The "layout_textsize" setting of the list text. The screens read it in onCreate and on a
     * LayoutStyleChange broadcast.
     */
    public int pendingStyle = 0;
    /**
     * Set by a sort change, so the reload that follows scrolls the list back to the top instead of
     * to the current item. The reload clears it.
     */
    public boolean scrollToTopOnReload = false;
    /**
     * The "from_goto" extra: the screen was opened by a "go to" entry, so it offers none itself.
     */
    public boolean isFromGoto = false;
    /**
     * Passes the Wi-Fi transfer server's state to handleWebServer: the server mode while it runs,
     * -1 once it stopped.
     */
    public final BroadcastReceiver webServerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleWebServer(intent, intent.getIntExtra("server_status", -1));
        }
    };
    /**
     * Keeps the now-playing panel on the current track, also on the browsers that have no receiver of their own.
     */
    public final BroadcastReceiver nowPlayingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefreshTrackInfo();
        }
    };
    /**
     * Hides the fast scroller once scrolling has settled. Every path that shows it again first
     * removes this callback, so a disable posted earlier cannot hide a scroller that was just
     * re-enabled.
     */
    public final Runnable disableFastScrollRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log("FastScroll: fastscroll disabled: delayed");
            AbsListView lv = getListView();
            if (lv != null)
                lv.setFastScrollEnabled(false);
        }
    };
    /**
     * Turns the fast scroller on only while the user moves through the list quickly and lets
     * disableFastScrollRunnable turn it off again. FeatureFlags.isFastScrollBySpeed picks between
     * a speed test and "any fling".
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Speed-mode sample: the first visible position and the time at which it was taken. A
        // lastTime of 0 means there is no sample yet; both are reset whenever a touch scroll
        // starts or the list settles.
        public int lastFirstVisible = 0;
        public long lastTime = 0;

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (isFastScrollAllowed()) {
                try {
                    if (FeatureFlags.isFastScrollBySpeed()) {
                        long nowTime = System.currentTimeMillis();
                        // The first callback after a reset only records a sample, because there is
                        // nothing to compare it with yet.
                        if (lastTime == 0) {
                            lastTime = nowTime;
                            lastFirstVisible = firstVisibleItem;
                            return;
                        }
                        long deltaTime = nowTime - lastTime;
                        // Samples closer together than the threshold are skipped without moving
                        // the sample point, so the distance adds up until the threshold has
                        // passed. For example, with 10 rows visible and a threshold of 300 ms,
                        // moving from row 0 to row 25 in 350 ms gives 25 > 10 and shows the
                        // scroller; moving only 8 rows does not, but still starts a new sample.
                        if (deltaTime > getFastScrollThreshold()) {
                            int deltaItem = Math.abs(firstVisibleItem - lastFirstVisible);
                            if (deltaItem > visibleItemCount) {
                                // Cancels any pending disable so the scroller that is about to be
                                // shown is not hidden by an idle event from an earlier scroll.
                                absListView.removeCallbacks(disableFastScrollRunnable);
                                if (!absListView.isFastScrollEnabled())
                                    absListView.setFastScrollEnabled(true);
                            }
                            lastTime = nowTime;
                            lastFirstVisible = firstVisibleItem;
                        }
                    } else {
                        // Without speed mode, every fling brings the fast scroller back, whatever
                        // the distance.
                        if (getScrollState() == SCROLL_STATE_FLING) {
                            absListView.removeCallbacks(disableFastScrollRunnable);
                            if (!absListView.isFastScrollEnabled())
                                absListView.setFastScrollEnabled(true);
                        }
                    }
                } catch (Exception e) {
                    // Failures of the fast-scroll calls are only logged and scrolling goes on.
                    Logger.error(e.toString());
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Schedules the hide only when the user's finger is up. Touch-driven idles are
            // followed by the ACTION_UP branch of the touch listener, which posts the same
            // runnable.
            if ((scrollState == SCROLL_STATE_IDLE) && (getTouchAction() == MotionEvent.ACTION_UP)) {
                absListView.postDelayed(disableFastScrollRunnable, getFastScrollDelay());
                lastFirstVisible = 0;
                lastTime = 0;
            } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                lastFirstVisible = 0;
                lastTime = 0;
                if (absListView.isFastScrollEnabled())
                    absListView.removeCallbacks(disableFastScrollRunnable);
                try {
                    // Takes focus away from the search view when a scroll starts; any failure here
                    // (for example no search view) is ignored.
                    if (hasPlaybackItem()) {
                        searchView.clearFocus();
                    }
                } catch (Exception e) {
                }
            }
            // Stored after the checks above, because the touch listener reads it to know whether
            // the list is still moving.
            setScrollState(scrollState);
        }
    };
    /**
     * Album-info header holders, filled lazily by initHeaderViews. Index 0 belongs to header state
     * 1 (the buttons-only layout) and index 1 to state 2 (the full album info layout).
     */
    public AlbumInfoHolder[] headerHolders = new AlbumInfoHolder[2];
    /**
     * Header state last applied by initHeaderViews or switchHeaderView: 0 no header, 1 or 2 the
     * matching entry of headerHolders. setDividerVisible uses it to find the header on screen.
     */
    public int lastScrollState = 0;
    public final long refreshDelayShort = 500;
    public final long refreshDelayMedium = 1000;
    public final long refreshDelayLong = 2000;
    public final long refreshDelayMax = 5000;
    /**
     * Buttons of the multi-select toolbar. The order matters: updateMultiSelectBar enables or
     * disables every entry except the last two (select all and close), so those two must stay at
     * the end. setupMultiSelectToolbar and setMultiSelectTint cast each id to ImageButton, so an
     * id missing from the layout ends that setup in its catch block.
     */
    public static final int multiSelectButtonIds[] = {
            R.id.idMultiSelect2_showMenu,
            R.id.idMultiSelect2_playNext,
            R.id.idMultiSelect2_addToNowPlaying,
            R.id.idMultiSelect2_play,
            R.id.idMultiSelect2_shuffle,
            R.id.idMultiSelect2_addToPlaylist,
            R.id.idMultiSelect2_delete,
            R.id.idMultiSelect2_remove,
            R.id.idMultiSelect2_editTag,
            R.id.idMultiSelect2_download,
            R.id.idMultiSelect2_share,
            R.id.idMultiSelect2_selectAll,
            R.id.idMultiSelect2_close,
    };
    /**
     * Non-null exactly while an observer is registered with the content resolver.
     */
    public ContentChangeObserver contentObserver = null;
    /**
     * Set to true by registerContentObserver2; isContentChangePending reports it.
     */
    public boolean contentChangePending = false;
    public Uri contentUri = null;
    /**
     * Debounce delay in milliseconds between the last content change and onMediaContentChanged.
     */
    public long contentDelay = 1000;
    /**
     * A delay waiting to replace contentDelay; -1 means none. It is taken over only after the next
     * refresh has been posted, so it applies from the change after that one.
     */
    public long pendingContentDelay = -1;
    /**
     * Runs the delayed refresh only while activityState is non-zero and the playback service is
     * bound; otherwise the refresh is dropped and not retried.
     */
    public final Runnable contentChangedRunnable = new Runnable() {
        public void run() {
            if ((activityState != 0) && (playbackService != null)) {
                onMediaContentChanged();
            }
        }
    };

    /**
     * Returns the text inside the first parenthesis when it does not start the label. "List
     * (Small)" gives "Small", "(Small)" is returned unchanged because its index is 0, and a label
     * without "(" is returned as is.
     */
    public static String stripParenthetical(String label) {
        String newString = label;
        int index = label.indexOf("(");
        if (index > 0) {
            newString = newString.substring(index + 1);
            newString = newString.replace(")", "");
        }
        return newString;
    }

    /**
     * Builds a multi-choice dialog from three parallel arrays sized to the label list.
     * buildSettingsList and fillSettingsChoices add their entries under the same conditions and in
     * the same order, so label i, key i and invert flag i describe the same setting.
     */
    private void showSettingsDialog() {
        final List<CharSequence> list = buildSettingsList();

        boolean[] choiceArray = new boolean[list.size()];
        final boolean[] invertFlagArray = new boolean[list.size()];
        final String[] positionSettingsKey = new String[list.size()];
        fillSettingsChoices(positionSettingsKey, choiceArray, invertFlagArray);

        final CharSequence[] items = list.toArray(new CharSequence[0]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(Browser_Base.this);
        builder.setTitle(R.string.ui_settings_title).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setMultiChoiceItems(items, choiceArray, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean w) {
                // Each tick is saved and broadcast at once through onSettingToggled; the Close
                // button only dismisses the dialog.
                onSettingToggled(positionSettingsKey, invertFlagArray, which, w);
            }
        });
        final AlertDialog settingDlg = builder.create();
        settingDlg.show();
    }

    private int getFastScrollDelay() {
        return fastScrollDelay;
    }

    private int getFastScrollThreshold() {
        return fastScrollThreshold;
    }

    private boolean isFastScrollAllowed() {
        return fastScrollAllowed;
    }

    public AbsListView getListView() {
        return listView2;
    }

    private int getScrollState() {
        return scrollState;
    }

    private int getTouchAction() {
        return touchAction;
    }

    private void setScrollState(int scrollState2) {
        scrollState = scrollState2;
    }

    private void setTouchAction(int touchAction) {
        this.touchAction = touchAction;
    }

    private int getPendingChoice() {
        return pendingChoice;
    }

    private void setPendingChoice(int choice) {
        pendingChoice = choice;
    }

    /**
     * Called after the content view is set, so the now-playing panel exists by now. Registering it
     * routes its long press to onCreateContextMenu.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View panel = findViewById(R.id.nowplaying);
        if (panel != null)
            registerForContextMenu(panel);
    }

    /**
     * Shows or hides the multi-select toolbar. Before it appears, any open item is closed and the
     * bar is reset to 0 selected, which disables every action button.
     */
    public void toggleMultiSelect() {
        try {
            if (isMultiSelectVisible()) {
                hideMultiSelect();
                return;
            }
            closeOpenAdapter();
            updateMultiSelectBar(0, 0);
            animateMultiSelect2(true);
        } catch (Exception e) {
        }
    }

    /**
     * Jumps to a position only when it lies outside the visible range, landing a few items early
     * so the target is not at the very top. A plain list uses 2: position 10 gives
     * setSelection(8). A grid with a view style other than 0 uses its column count (3 columns give
     * 7), or 0 for a one-column grid, which lands on the target itself; position 1 gives 0 through
     * Math.max.
     */
    public void scrollToPosition(ListAdapter adapter, int position) {
        if (position < 0)
            return;

        AbsListView listView = getListView();
        AdapterView adapterView = (AdapterView) listView;
        if (position < adapterView.getFirstVisiblePosition() || position > adapterView.getLastVisiblePosition()) {

            // A non-null adapter is attached first, so the selection applies to that adapter's
            // rows.
            if (adapter != null) {
                listView.setAdapter(adapter);
            }

            int numOfColumns = 2;
            int numVisible = numOfColumns;
            if (listView instanceof GridView) {
                numOfColumns = ((GridView) listView).getNumColumns();
                if (MediaUtils.getViewStyle(layoutStyle) != 0) {
                    if (numOfColumns == 1)
                        numVisible = 0;
                    else
                        numVisible = numOfColumns;
                }
            }

            // A negative column count from the grid cancels the jump, and hasScrolledToTarget is
            // then left unset.
            if (numVisible >= 0) {
                adapterView.setSelection(Math.max(position - numVisible, 0));
                hasScrolledToTarget = true;
            } else {
                Logger.log("GOTO: cancelled: not ready numVisible");
                return;
            }
        }

    }

    /**
     * Cancels any pending refresh before unregistering. Because the field is then cleared, a
     * second call does nothing.
     */
    public void unregisterContentObserver2() {
        if (contentObserver != null) {
            resetContentObserver();
            getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    /**
     * Leaves the list alone when the first item is already visible, that is when the first visible
     * position is 0 and some item is shown. Otherwise it attaches the given adapter, if any, and
     * goes to the top; JHeaderGridView uses its own scrollToTop.
     */
    public void resetListPosition(ListAdapter adapter) {
        AbsListView listView = getListView();
        if ((listView.getFirstVisiblePosition() <= 0) && (listView.getLastVisiblePosition() >= 0))
            return;

        if (adapter != null) {
            listView.setAdapter(adapter);
        }

        if (listView instanceof JHeaderGridView)
            ((JHeaderGridView) listView).scrollToTop();
        else
            ((AdapterView) listView).setSelection(0);
    }

    /**
     * Shows one progress report in the download toolbar. idx is zero-based and shown one higher,
     * capped at count: idx 2 of 10 reads "3/10", idx 10 of 10 reads "10/10", and %,d writes 1234
     * as "1,234". The size part shows "done/total" when the total is known and only the done bytes
     * otherwise.
     */
    public final void showDownloadProgress(String filename, int idx, int count, int subProgress, long progress, long maxProgress) {
        try {
            if (downloadToolbar == null)
                return;

            // The tag holds the toolbar's state: 0 while downloading, -10 after setDownloadError.
            // A missing or non-Integer tag counts as "not 0", as on the first report.
            Integer result = null;
            try {
                result = (Integer) downloadToolbar.getTag();
            } catch (Exception e) {
            }
            downloadToolbar.setTag(Integer.valueOf(0));
            // When leaving the error state, or on the first report, the download icon comes back
            // and the colours are recomputed, since updateDownloadToolbarColors dims the ring
            // while the tag is not 0.
            if (result == null || result.intValue() != 0) {
                downloadIcon.setImageResource(R.drawable.swipe_btn_download);
                updateDownloadToolbarColors();
            }

            downloadTitle.setText(filename);
            String status;
            if (maxProgress > 0)
                status = String.format("%,d/%,d (%s/%s)", Math.min(idx + 1, count), count,
                        ValueFormatter.formatBytes(progress), ValueFormatter.formatBytes(maxProgress));
            else
                status = String.format("%,d/%,d (%s)", Math.min(idx + 1, count), count,
                        ValueFormatter.formatBytes(progress));
            downloadStatus.setText(status);

            if (downloadCircularProgress != null) {
                // byte progress of the current file, else item progress in percent units
                if (progress >= 0 && maxProgress > 0) {
                    downloadCircularProgress.setMaxProgress((int) (maxProgress / 1024));
                    downloadCircularProgress.setCurrentProgress((int) (progress / 1024));
                } else if (idx >= 0 && count > 0) {
                    downloadCircularProgress.setMaxProgress(count * 100);
                    downloadCircularProgress.setCurrentProgress(idx * 100 + subProgress);
                }
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    /**
     * Looks up the optional views of the top status bar and wires them. Each one missing from the
     * layout is skipped, and an exception ends the setup quietly. infoText1 is ellipsized at the
     * start so the end of a long text stays visible.
     */
    public void setupTopStatusbar() {
        try {
            topStatusbar = findViewById(R.id.top_statusbar);
            if (topStatusbar == null)
                return;

            topStatusbar.setVisibility(View.VISIBLE);

            infoText1 = (TextView) topStatusbar.findViewById(R.id.info1);
            infoText1.setEllipsize(TextUtils.TruncateAt.START);

            infoText2 = (TextView) topStatusbar.findViewById(R.id.info2);

            multiSelectButton = (ImageButton) topStatusbar.findViewById(R.id.multi_select);
            if (multiSelectButton != null) {
                multiSelectButton.setVisibility(View.VISIBLE);
                multiSelectButton.setOnClickListener(this);
            }

            tabIconButton = (ImageButton) topStatusbar.findViewById(R.id.current_tab_icon);
            if (tabIconButton != null) {
                tabIconButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                // With either arrow flag set, the tab icon shows a down arrow; tapping it goes
                // back in both cases.
                if (arrowDownTop || arrowDownBottom)
                    tabIconButton.setImageResource(R.drawable.go_down);
            }

            // show menu
            View showMenu = topStatusbar.findViewById(R.id.show_menu);
            if (showMenu != null) {
                showMenu.setVisibility(View.VISIBLE);
                showMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In action-sheet mode the menu opens as the item popup; otherwise the
                        // support action bar's overflow opens.
                        if (swipeMenuEnabled) {
                            showItemContextMenu(view);
                        } else {
                            // The support action bar's own overflow: openOptionsMenu opens nothing under it.
                            ((Toolbar) findViewById(androidx.appcompat.R.id.action_bar)).showOverflowMenu();
                        }
                    }
                });
            }

            // do sort
            View doSort = topStatusbar.findViewById(R.id.do_sort);
            if (doSort != null) {
                doSort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSort();
                    }
                });
            }

            // show sfx
            View showSfx = topStatusbar.findViewById(R.id.show_sfx);
            if (showSfx != null) {
                showSfx.setVisibility(View.VISIBLE);
                showSfx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEqualizer();
                    }
                });
            }

            // show preference
            View showPref = topStatusbar.findViewById(R.id.show_pref);
            if (showPref != null) {
                showPref.setVisibility(View.VISIBLE);
                showPref.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MediaUtils.openSettingsScreen(Browser_Base.this);
                    }
                });
            }

        } catch (Exception e) {
        }
    }

    /**
     * For count 2 or less this is always true. For an even count the last two positions count as
     * near the end, for an odd count only the last one: with count 10, top 8 or 9 is true; with
     * count 9, only top 8.
     */
    public boolean isNearEnd(int top, int count) {
        if (count > 2) {
            if ((count % 2) == 0)
                return top >= (count - 2);
            return top >= (count - 1);
        }
        return true;
    }

    /**
     * Any exception, such as a toolbar that was never set up, counts as not selected.
     */
    public boolean isSelectAllChecked() {
        try {
            return this.selectAllButton.isSelected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false while the multi-select toolbar is missing or not VISIBLE; animateMultiSelect2
     * hides it with INVISIBLE, so that also reads as hidden.
     */
    public boolean isMultiSelectVisible() {
        try {
            return this.multiSelectToolbar.getVisibility() == View.VISIBLE;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Two columns apply only in view style 0; the preference alone is not enough.
     */
    public boolean isTwoColumnsActive() {
        return (MediaUtils.getViewStyle(this.layoutStyle) == 0) && this.twoColumns;
    }

    /**
     * Hook for the sort button of the top status bar; the base version does nothing.
     */
    public void onSort() {
    }

    /**
     * Puts text into the search view; submit runs the query at once.
     */
    public void applyFilter(String text, boolean submit) {
        if (searchView != null)
            searchView.setQuery(text, submit);
    }

    /**
     * Hook that ContentChangeObserver calls as soon as a change arrives, before the delayed
     * refresh is posted.
     */
    public void onContentChangeStart() {
    }

    /**
     * Builds the shared browser menu into a PopupMenu's Menu, only to use it as an item container,
     * then copies the items into the action popup attached to the browser background. Cancel is
     * appended with group 1000000 and id 199, and every tapped item goes to handleCommonMenuItem.
     */
    public final void showItemContextMenu(View view) {
        View mParent = findViewById(R.id.browser_background_layout);

        final ListItem popupMenu = showActionPopup(mParent, R.layout.action_item_context_menu);

        PopupMenu popupMenuCompat = new PopupMenu(this, view);
        Menu menu = popupMenuCompat.getMenu();
        applyMenuOptions(menu, false);
        updateMenuItems(menu);

        menu.add(1000000, 199, 0, "@B" + getString(R.string.cancel)).setIcon(R.drawable.ic_menu_cancel);

        popupMenu.addMenuItems(menu);

        popupMenu.setListener(new ListItem.ItemActionListener() {
            @Override
            public void onItemLongClick(ListItem listItem, int index, int itemId) {
            }

            @Override
            public void onItemClick(ListItem listItem, int index, int itemId) {
                handleCommonMenuItem(itemId);
            }
        });

        showContextMenu(popupMenu, mParent);
    }

    private int getMultiSelectCount() {
        return multiSelectCount;
    }

    /**
     * Reuses the existing receiver and hands it to JDownloadService each time it is called.
     */
    public void registerDownloadReceiver() {
        if (downloadReceiver2 == null) {
            downloadReceiver2 = new DownloadReceiver(new Handler());
        }
        JDownloadService.addReceiver(downloadReceiver2);
    }

    /**
     * Re-posts the refresh, replacing any pending one: a negative delay means contentDelay,
     * anything else is used as given. A pending delay takes over only after this post. Nothing
     * happens until listView2 is set, because the exception is swallowed.
     */
    public void postContentChanged(int delay) {
        try {
            listView2.removeCallbacks(contentChangedRunnable);
            if (delay >= 0)
                listView2.postDelayed(contentChangedRunnable, delay);
            else
                listView2.postDelayed(contentChangedRunnable, contentDelay);
            Logger.log("CONTENT: Activity_Base: postContentChangedRunnable: " + contentDelay);
            if (pendingContentDelay >= 0) {
                contentDelay = pendingContentDelay;
                pendingContentDelay = -1;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Repaints the Play and Shuffle buttons of both header layouts after a theme change; holders
     * not created yet are skipped.
     */
    public void refreshHeaderColors() {
        try {
            for (AlbumInfoHolder holder : headerHolders) {
                if (holder == null)
                    continue;
                if (holder.playButton != null) {
                    holder.playButton.setBackgroundColor(ThemeUtils.getHeaderButtonColor());
                }
                if (holder.shuffleButton != null) {
                    holder.shuffleButton.setBackgroundColor(ThemeUtils.getHeaderButtonColor());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Setting the adapter to null and back makes the list build every row again. With
     * restoreState, the saved state puts back the scroll position, so the list does not jump to
     * the top.
     */
    public void resetAdapter(AbsListView listView, BaseAdapter adapter, boolean restoreState) {
        try {
            Parcelable ps = listView.onSaveInstanceState();
            listView.setAdapter(null);
            listView.setAdapter(adapter);
            if (ps != null && restoreState) {
                listView.onRestoreInstanceState(ps);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registers the progress receiver before the download starts, so the toolbar hears the
     * service's reports.
     */
    @Override
    public void startDownload(ArrayList<DownloadItem> items, String label) {
        registerDownloadReceiver();
        super.startDownload(items, label);
    }

    /**
     * Clears both handlers, then installs one. With the swipe menu enabled, a long press opens the
     * action popup through onBrowserItemClick; otherwise the system context menu is used through
     * onCreateContextMenu.
     */
    public void updateItemLongClickListener() {
        try {
            if (listView2 != null) {
                listView2.setOnCreateContextMenuListener(null);
                listView2.setOnItemLongClickListener(null);
                if (!swipeMenuEnabled) {
                    listView2.setOnCreateContextMenuListener(this);
                } else
                    listView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                            onBrowserItemClick(view, i, l);
                            return true;
                        }
                    });
            }
        } catch (Exception e) {
        }
    }

    public void addExtraMenuItems(Menu menu) {
    }

    /**
     * Returns true only when the superclass handled the item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (super.onContextItemSelected(item))
            return true;
        try {
            item.getItemId();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Finds the multi-select toolbar and wires its buttons to onClick. Its touch listener consumes
     * every touch so that taps on the bar do not reach the list underneath. The first tint is
     * black on light themes and white otherwise, and the count starts at 0.
     */
    public void setupMultiSelectToolbar() {
        try {
            multiSelectToolbar = findViewById(R.id.multiselect_toolbar2);
            if (multiSelectToolbar == null)
                return;

            multiSelectToolbar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });

            selectAllButton = (ImageButton) multiSelectToolbar.findViewById(R.id.idMultiSelect2_selectAll);

            for (int id : multiSelectButtonIds) {
                ImageButton button = (ImageButton) multiSelectToolbar.findViewById(id);
                button.setOnClickListener(this);
            }

            onMultiSelectViewReady(multiSelectToolbar);

            if (ThemeUtils.isLightTheme()) {
                setMultiSelectTint(0xff000000);
            } else {
                setMultiSelectTint(0xffffffff);
            }
            multiSelectCount = 0;

        } catch (Exception e) {
        }
    }

    /**
     * Hook that receives the toolbar once its buttons are wired and before it is tinted; the base
     * version does nothing.
     */
    public void onMultiSelectViewReady(View view) {
    }

    public void setMultiSelectBackground(int mainColor) {
        try {
            multiSelectToolbar.setBackgroundColor(mainColor);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the action popup for a tapped view. The now-playing panel and the tag area describe
     * the current track through buildContextMenu and use albumArtBitmap; any other view describes
     * the row at position through getExtraMenuItems and getAlbumBitmap. A header is drawn only
     * when two labels come back.
     */
    @Override
    public void onBrowserItemClick(View v, int position, long id) {
        try {
            View parentLayout = findViewById(R.id.browser_background_layout);
            final ListItem popupMenu = showActionPopup(parentLayout, R.layout.action_item_context_menu);

            PopupMenu popupMenuCompat = new PopupMenu(this, v);
            Menu menu = popupMenuCompat.getMenu();

            closeOpenAdapter();

            String[] labels;
            int rootId = v.getId();
            // adShown is true for the current track and false for list rows.
            if ((rootId == R.id.nowplaying) || (rootId == R.id.tag_area)) {
                adShown = true;
                labels = buildContextMenu(menu);
                if (labels != null && labels.length == 2) {
                    popupMenu.setHeaderWithIcon(labels[0], labels[1], albumArtBitmap);
                }
            } else {
                adShown = false;
                labels = getExtraMenuItems(menu, v.getId(), position, id);
                if (labels != null && labels.length == 2) {
                    Bitmap albumArt = getAlbumBitmap(position);
                    popupMenu.setHeaderWithIcon(labels[0], labels[1], albumArt);
                }
            }

            // Same cancel entry as in showItemContextMenu, added after the screen's own entries so
            // it stays last.
            menu.add(1000000, 199, 0, "@B" + getString(R.string.cancel)).setIcon(R.drawable.ic_menu_cancel);

            popupMenu.addMenuItems(menu);
            popupMenu.setListener(new ListItem.ItemActionListener() {
                @Override
                public void onItemLongClick(ListItem listItem, int index, int item_id) {
                }

                @Override
                public void onItemClick(ListItem listItem, int index, int item_id) {
                    handleCommonMenuItem(item_id);
                }
            });

            showContextMenu(popupMenu, parentLayout);

        } catch (Exception e) {
        }
    }

    /**
     * Applies layout broadcasts. For LayoutStyleChange the style is read from the extra named by
     * getSubtitle(), the same key the layout dialogs pass to notifySettingChanged; -1 leaves
     * everything as it is. For the two-column keys, 1 (portrait) or 2 (landscape) is passed so the
     * column count only changes when that matches the current browser mode.
     */
    @Override
    public void handleSettingsBroadcast(String key, Intent intent) {
        super.handleSettingsBroadcast(key, intent);
        if (key.equalsIgnoreCase("LayoutStyleChange")) {
            int style = intent.getIntExtra(getSubtitle(), -1);
            if (style >= 0) {
                layoutStyle = style;
                layoutManager.setLayoutStyle(this, this, style);
                updateTwoColumns();
                refreshListView();
                updateGridColumns(listView2, layoutStyle, getBrowserMode());
            }
        } else if (key.equalsIgnoreCase("use_action_sheet_browser")) {
            updateItemLongClickListener();
        } else if (key.equalsIgnoreCase("browser_two_columns_portrait")) {
            updateTwoColumns();
            refreshListView();
            updateGridColumns(listView2, layoutStyle, 1);
        } else if (key.equalsIgnoreCase("browser_two_columns_landscape")) {
            updateTwoColumns();
            refreshListView();
            updateGridColumns(listView2, layoutStyle, 2);
        }
    }

    public int getLastScrollState() {
        return lastScrollState;
    }

    /**
     * Refreshes the download toolbar colours as well, because in themed mode they follow the
     * player's current colours.
     */
    @Override
    public void onRefreshTrackInfo() {
        super.onRefreshTrackInfo();
        try {
            updateDownloadToolbarColors();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a ColorStateList from one colour. From Lollipop on, enabled buttons get alpha 192 and
     * disabled ones alpha 64; before Lollipop, enabled buttons get the colour as given and
     * disabled ones alpha 192. Example with white: 0xC0FFFFFF enabled, 0x40FFFFFF disabled.
     */
    public final void setMultiSelectTint(int mainColor) {
        try {
            int color = mainColor;
            if (BuildUtils.isLollipopOrLater())
                color = ColorMath.withAlpha(mainColor, 192);

            int dimColor = ColorMath.withAlpha(mainColor, 64);
            if (!BuildUtils.isLollipopOrLater())
                dimColor = ColorMath.withAlpha(mainColor, 192);

            // The first matching state wins, and the empty set matches every state, so it serves
            // as the disabled fallback after state_enabled.
            int[][] states = {
                    new int[]{android.R.attr.state_enabled}, // enabled
                    new int[]{}, // disabled
            };
            int[] colors = {
                    color,
                    dimColor
            };
            ColorStateList buttonColors = new ColorStateList(states, colors);

            for (int id : multiSelectButtonIds) {
                ImageButton button = (ImageButton) multiSelectToolbar.findViewById(id);
                if (BuildUtils.isLollipopOrLater()) {
                    button.setImageTintList(buttonColors);
                } else {
                    // Before Lollipop, a color filter is fixed to the button's enabled state at
                    // the moment of this call, which is why updateMultiSelectBar re-tints after
                    // changing that state.
                    button.setColorFilter((button.isEnabled()) ? color : dimColor);
                }
            }

            TextView multiSelectMsg = (TextView) multiSelectToolbar.findViewById(R.id.idMultiSelect2_msg);
            if (multiSelectMsg != null) {
                multiSelectMsg.setTextColor(buttonColors);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Watches the given URI with a 1000 ms debounce.
     */
    public void openUri(Uri uri) {
        registerContentObserver2(uri, 1000);
    }

    /**
     * Records the URI and delay and marks a change as pending. Only the first call registers an
     * observer; later calls update contentUri and contentDelay, but the existing observer keeps
     * watching the URI it was registered with, descendants included.
     */
    public void registerContentObserver2(Uri uri, long delay) {
        contentUri = uri;
        contentDelay = delay;
        contentChangePending = true;
        if (contentObserver == null) {
            contentObserver = new ContentChangeObserver(new Handler());
            getContentResolver().registerContentObserver(uri, true, contentObserver);
            Logger.log("CONTENT: contentObserver registered: " + uri.toString() + ", delay: " + delay);
        }
    }

    /**
     * Swaps the album headers when the state changes: 1 shows the buttons-only header and 2 the
     * full one, each removing the other first. Any other value is recorded without touching the
     * headers.
     */
    public void switchHeaderView(AbsListView gridView, int newstate) {
        if (lastScrollState != newstate) {
            try {
                lastScrollState = newstate;
                if (newstate == 1) {
                    setHeaderVisible(gridView, 2, false);
                    setHeaderVisible(gridView, 1, true);
                } else if (newstate == 2) {
                    setHeaderVisible(gridView, 1, false);
                    setHeaderVisible(gridView, 2, true);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Takes over the list view that the screen has set up. Fast scroll starts off and is turned on
     * only by scrollListener. A zero cache colour hint stops the list from painting a solid colour
     * behind rows while scrolling over the theme background.
     */
    @Override
    public void scheduleScrollRestore(final AbsListView absListView, boolean fastScrollEnabled) {
        super.scheduleScrollRestore(absListView, fastScrollEnabled);
        try {
            listView2 = absListView;
            fastScrollAllowed = fastScrollEnabled;
            if (BuildUtils.hasFastScrollIssue()) {
                listView2.setFastScrollEnabled(false);
            }
            listView2.setBackgroundColor(ThemeUtils.getBackgroundColor());
            listView2.setCacheColorHint(0x00000000);

            updateItemLongClickListener();

            listView2.setFastScrollEnabled(false);
            listView2.setOnScrollListener(scrollListener);
            // Tracks touches for the fast-scroll logic. A move closes any open item. A release
            // while the list is idle with the scroller shown schedules the hide, because no scroll
            // state change will follow to do it. Returning false lets the list handle the touch as
            // usual.
            listView2.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int ac = motionEvent.getActionMasked();
                    switch (ac) {
                        case MotionEvent.ACTION_MOVE: {
                            closeOpenAdapter();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            if ((scrollState == 0) && (absListView.isFastScrollEnabled())) {
                                Logger.log("FastScroll: fastscroll disabled: 2");
                                getListView().postDelayed(disableFastScrollRunnable, fastScrollDelay);
                            }
                            break;
                        }
                    }

                    setTouchAction(ac);

                    return false;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Handles only the download cancel button and returns true when it consumed the id, so onClick
     * can pass every id through here.
     */
    public boolean onDownloadAction(int id) {
        if (id == R.id.download_progress_cancel) {
            stopDownloadService();
            return true;
        }
        return false;
    }

    /**
     * Performs a multi-select action on the given files. Play next and add to now playing call
     * addSongsToPlaylist with modes 2 and 3. Favorites need the bound playback service. The
     * playlist picker does not open for an empty list. Failures of each action are ignored.
     */
    public void onMultiSelectAction(int id, boolean trackOnly, String title, ArrayList<MediaFile2> files) {
        switch (id) {
            case R.id.idMultiSelect2_playNext: {
                try {
                    addSongsToPlaylist(files, 2);
                } catch (Exception e) {
                }
                break;
            }
            case R.id.idMultiSelect2_addToNowPlaying: {
                try {
                    addSongsToPlaylist(files, 3);
                } catch (Exception e) {
                }
                break;
            }
            case R.id.idMultiSelect2_addToFavorites: {
                try {
                    if (playbackService != null) {
                        playbackService.addToFavorites(files, true, true);
                    }
                } catch (Exception e) {
                }
                break;
            }
            case R.id.idMultiSelect2_addToPlaylist: {
                try {
                    if (ArrayUtils.isEmpty(files))
                        break;
                    PlaylistPickerDialog m = new PlaylistPickerDialog(Browser_Base.this, files, title, null, trackOnly);
                    m.show();
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    /**
     * Saves the image at url the way a tapped result of the album art search page is saved: into
     * the listener's file, or else the downloaded-art file of query. Needs the search page in the
     * screen's layout; without it nothing is downloaded.
     */
    public void startAlbumartDownload(String url, String query, JAlbumartDownloader.ArtSaveListener listener) {
        setupAlbumArtSearch(true);
        if (albumArtSearch == null)
            return;
        albumArtSearch.saveListener = listener;
        albumArtSearch.query = query;
        albumArtSearch.downloadImage(url);
    }

    /**
     * Carries out a row of showAlbumArtDialog, whose item order matches cmdId. 0 deletes the file
     * getUserAlbumArtFile returns with false. 1 replaces the file for true with an empty one. 2
     * opens the image picker. 3 downloads thumbUrl into the file for true. Cases 0, 1 and 3 then
     * refresh the views through onAlbumArtFileSaved.
     */
    public void onAlbumArtAction(int cmdId, final String artistName, final String albumName, String thumbUrl) {
        switch (cmdId) {
            case 0: {
                try {
                    File targetFile = MediaUtils.getUserAlbumArtFile(this, artistName, albumName, false);
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    onAlbumArtFileSaved(artistName, albumName);
                } catch (Exception e) {
                }
                break;
            }
            case 1: {
                try {
                    File targetFile = MediaUtils.getUserAlbumArtFile(this, artistName, albumName, true);
                    if (targetFile.exists())
                        targetFile.delete();
                    targetFile.createNewFile();
                } catch (Exception e) {
                }
                try {
                    onAlbumArtFileSaved(artistName, albumName);
                } catch (Exception e) {
                }
                break;
            }
            case 2: {
                try {
                    // Both values are kept in fields because the picker's result arrives later in
                    // onActivityResult, where the artist and album are no longer at hand.
                    pendingAlbumArtName = MediaUtils.getUserAlbumArtName(this, artistName, albumName);
                    pendingAlbumArtTitle = artistName;
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Request code 99 is the one onActivityResult checks before saving the picked
                    // image.
                    startActivityForResult(intent, 99);
                } catch (Exception e) {
                }
                break;
            }
            case 3: {
                try {
                    startAlbumartDownload(thumbUrl, "", new JAlbumartDownloader.ArtSaveListener() {

                        @Override
                        public void onDownloaded(File aafile) {
                            onAlbumArtFileSaved(artistName, albumName);
                        }

                        @Override
                        public File getFile() {
                            return MediaUtils.getUserAlbumArtFile(Browser_Base.this, artistName, albumName, true);
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    /**
     * Saves one ticked row of the settings dialog. Inverted keys store the opposite of the tick:
     * ticking "play control buttons" writes false to nowplaying_hide_controls_FLAG. An index
     * outside the key array is ignored.
     */
    public void onSettingToggled(String[] namesArray, boolean[] invertFlagArray, int which, boolean w) {
        if (which < 0 || which >= namesArray.length)
            return;

        if (invertFlagArray[which])
            prefs.edit().putBoolean(namesArray[which], !w).commit();
        else
            prefs.edit().putBoolean(namesArray[which], w).commit();

        MediaUtils.notifySettingChanged(this, namesArray[which]);
    }

    /**
     * The options menu of a browser is the one its applyMenuOptions builds; updateMenuItems shows or hides items
     * for the current list each time it opens.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        applyMenuOptions(menu, false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateMenuItems(menu);
        return true;
    }

    /**
     * The layout settings that handleMenuAction opens. The accent colour needs the UI unlocker, as in the player.
     */
    @Override
    public void addQuickSettingsItems(Menu menu, boolean showExtra) {
        // Ids 67 and 70 to 74 are handled in handleMenuAction; the accent colour entry stays
        // disabled until the UI unlocker has been purchased.
        menu.add(0, 71, 0, R.string.layout_style_preference_title).setIcon(getTintedDrawable(R.drawable.ic_menu_layout));
        menu.add(0, 70, 0, R.string.layout_textsize_title).setIcon(getTintedDrawable(R.drawable.ic_menu_textsize));
        menu.add(0, 74, 0, R.string.layout_theme_preference_title).setIcon(getTintedDrawable(R.drawable.ic_menu_theme));
        menu.add(0, 67, 0, R.string.browser_accent_color_title).setIcon(getTintedDrawable(R.drawable.ic_menu_palette))
                .setEnabled(AdsUtils.isUiUnlockerPurchased(this));
        menu.add(0, 72, 0, R.string.playbackwindow_changecolor_summary).setIcon(getTintedDrawable(R.drawable.ic_menu_background_mode));
        menu.add(0, 73, 0, R.string.browser_setbackground_enable_summary).setIcon(getTintedDrawable(R.drawable.ic_menu_albumart_mode));
    }

    /**
     * Lets the superclass handle the id first, then opens the dialogs for this class's own ids. Id
     * 84 comes from addCommonMenuItems, and both 32 and R.id.action_select toggle multi-select.
     */
    @Override
    public boolean handleMenuAction(int menuId) {
        if (super.handleMenuAction(menuId))
            return true;

        switch (menuId) {
            case 84: {
                showSettingsDialog();
                return true;
            }
            case 71: {
                showLayoutStyleDialog();
                return true;
            }
            case R.id.action_select:
            case 32: {
                toggleMultiSelect();
                return true;
            }
            case 67:
                showAccentColorDialog();
                return true;
            case 70:
                showTextSizeDialog();
                return true;
            case 74:
                showLayoutThemeDialog();
                return true;
            case 72:
                showBackgroundModeDialog();
                return true;
            case 73:
                showAlbumWindowBackgroundDialog();
                return true;
        }
        return false;
    }

    /**
     * Reads the two-column preference for the current browser mode: mode 1 uses the portrait key,
     * defaulting to false; any other mode uses the landscape key, defaulting to the
     * show_two_columns resource. It is always false while two columns are not available.
     */
    public void updateTwoColumns() {
        if (!isTwoColumnsEnabled())
            twoColumns = false;
        else if (getBrowserMode() == 1)
            twoColumns = prefs.getBoolean("browser_two_columns_portrait", false);
        else
            twoColumns = prefs.getBoolean("browser_two_columns_landscape", getResources().getBoolean(R.bool.show_two_columns));
    }

    /**
     * Two columns need the grid layout feature and view style 0; in browser mode 1 they also need
     * the needVeryBigAD resource.
     */
    public boolean isTwoColumnsEnabled() {
        if (FeatureFlags.isGridLayout() == false)
            return false;
        if (MediaUtils.getViewStyle(layoutStyle) != 0)
            return false;
        if (getBrowserMode() == 1)
            return this.getResources().getBoolean(R.bool.needVeryBigAD);
        return true;
    }

    /**
     * Sets the column count of a GridView and does nothing for other views. The third parameter is
     * a browser mode to match: in view style 0, landscape mode 2 with two columns on gets 2
     * columns when called with 2, and 1 column when called with 1. Other view styles use AUTO_FIT.
     */
    public void updateGridColumns(AbsListView listView, int mode, int style) {
        try {
            if (listView == null || (listView instanceof GridView) == false)
                return;
            if (MediaUtils.getViewStyle(mode) == 0) {
                if (getBrowserMode() == style && isTwoColumnsEnabled())
                    ((GridView) listView).setNumColumns((twoColumns) ? 2 : 1);
                else
                    ((GridView) listView).setNumColumns(1);
            } else {
                ((GridView) listView).setNumColumns(GridView.AUTO_FIT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Detaches the receiver from the service and hides the download toolbar, giving back the list
     * padding it took.
     */
    public void unregisterDownloadReceiver() {
        if (downloadReceiver2 != null)
            JDownloadService.removeReceiver(downloadReceiver2);
        downloadReceiver2 = null;
        setDownloadToolbarVisible(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of the image picker request (99) with data is saved.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri selectedImageUri = data.getData();
                saveAlbumArt(selectedImageUri);
            }
        }
    }

    /**
     * Copies the picked image into the file named by pendingAlbumArtName, then refreshes. The
     * stored name goes in as the album argument, so that name is what onAlbumArtFileSaved checks
     * for the "pls" and "folder" prefixes. Any failure is swallowed without a message, and the
     * streams are closed in the finally block.
     */
    public final void saveAlbumArt(Uri selectedImageUri) {
        InputStream in = null;
        BufferedInputStream bi = null;
        FileOutputStream out = null;
        OutputStream os = null;
        try {
            in = getContentResolver().openInputStream(selectedImageUri);
            bi = new BufferedInputStream(in);

            File targetFile = MediaUtils.getUserAlbumArtFileByName(this, pendingAlbumArtName, true);
            out = new FileOutputStream(targetFile);
            os = new BufferedOutputStream(out);

            FileUtil.copyStream(bi, os);

            Logger.log("USERAA: save: " + pendingAlbumArtName + ", " + pendingAlbumArtTitle);
            onAlbumArtFileSaved(pendingAlbumArtTitle, pendingAlbumArtName);

        } catch (Exception e) {
        } finally {
            try {
                if (bi != null)
                    bi.close();
                if (in != null)
                    in.close();
                if (os != null)
                    os.close();
                if (out != null)
                    out.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * After the switch, every id also passes through onDownloadAction, which acts only on the
     * download cancel button.
     */
    @Override
    public void onClick(View v1) {
        switch (v1.getId()) {
            case R.id.idMultiSelect2_close: {
                hideMultiSelect();
                break;
            }
            case R.id.multi_select: {
                toggleMultiSelect();
                break;
            }
            case R.id.idMultiSelect2_selectAll: {
                // Flips only the button's selected state.
                if (!isSelectAllChecked()) {
                    selectAllButton.setSelected(true);
                } else {
                    selectAllButton.setSelected(false);
                }
                break;
            }
            // Builds the overflow of the multi-select toolbar. Groups 0 to 3 keep playback,
            // collection, edit and share entries apart in that order, and Share is added only when
            // the feature is enabled. Every tapped entry goes to onDownloadAction with its id.
            case R.id.idMultiSelect2_showMenu: {
                PopupMenu popup = new PopupMenu(this, v1);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(android.view.MenuItem menuItem) {
                        return Browser_Base.this.onDownloadAction(menuItem.getItemId());
                    }
                });

                Menu menu = popup.getMenu();

                FeatureFlags.prepareMenu(menu);

                menu.add(0, R.id.idMultiSelect2_playNext, 0, R.string.insertToNowPlayingPlaylist_contextmenu);
                menu.add(0, R.id.idMultiSelect2_addToNowPlaying, 1, R.string.addToNowPlayingPlaylist_contextmenu);
                menu.add(0, R.id.idMultiSelect2_play, 2, R.string.play_selection);
                menu.add(0, R.id.idMultiSelect2_shuffle, 3, R.string.play_shuffle);
                menu.add(1, R.id.idMultiSelect2_addToFavorites, 10, R.string.add_to_favorites);
                menu.add(1, R.id.idMultiSelect2_addToPlaylist, 11, R.string.add_to_playlist);
                menu.add(2, R.id.idMultiSelect2_delete, 20, R.string.delete_item);
                menu.add(2, R.id.idMultiSelect2_editTag, 21, R.string.action_item_edit_tag);
                if (FeatureFlags.isShareEnabled()) {
                    menu.add(3, R.id.idMultiSelect2_share, 30, R.string.share);
                }

                // The screen's extra entries are added before tinting, so their icons are tinted
                // too.
                addExtraMenuItems(menu);

                MediaUtils.tintMenuIcons(this, menu);

                popup.show();
                break;
            }
        }
        onDownloadAction(v1.getId());
    }

    /**
     * Fills the system context menu only for the now-playing panel. The header joins the title and
     * artist returned by buildContextMenu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        adShown = false;
        try {
            int vId = v.getId();
            if (vId == R.id.nowplaying) {
                String[] labels = buildContextMenu(menu);
                if (labels != null)
                    menu.setHeaderTitle(LatencyKeyUtil.joinArtistAlbum(labels[0], labels[1]));
                addNowPlayingMenuItems(menu);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the launch extras, then registers the receivers for the Wi-Fi server status and track
     * changes; onDestroy unregisters the same two.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            parentType = intent.getIntExtra("parent_type", 0);
            isFromGoto = intent.getBooleanExtra("from_goto", false);
        }
        Logger.registerReceiver(this, webServerReceiver, new IntentFilter("com.selneria.jetaudio.webServerStatusChanged"));
        Logger.registerReceiver(this, nowPlayingReceiver, new IntentFilter("com.selneria.jetaudio.metachanged"));
    }

    /**
     * Stops the pending fast-scroll hide and the content observer before the activity goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (listView2 != null)
            listView2.removeCallbacks(disableFastScrollRunnable);

        unregisterContentObserver2();
        Logger.unregisterReceiver(this, webServerReceiver);
        Logger.unregisterReceiver(this, nowPlayingReceiver);
    }

    /**
     * Clears select-all and resets the bar to 0 selected before sliding it away, so it opens empty
     * the next time.
     */
    public void hideMultiSelect() {
        closeOpenAdapter();
        try {
            this.selectAllButton.setSelected(false);
            updateMultiSelectBar(0, 0);
            animateMultiSelect2(false);
        } catch (Exception e) {
        }
    }

    /**
     * Only cancels a pending refresh; the observer stays registered.
     */
    public void resetContentObserver() {
        Logger.log("CONTENT: Activity_Base: resetContentObserver");
        if (contentObserver != null) {
            if (listView2 != null) {
                listView2.removeCallbacks(contentChangedRunnable);
            }
        }
    }

    /**
     * Records the header state and, for states 1 and 2, creates the holders and inflates that
     * state's layout once. Later calls reuse it, and state 0 creates nothing.
     */
    public void initHeaderViews(AbsListView listView, int state) {
        try {

            lastScrollState = state;
            if (state == 0) {
                return;
            }

            for (int i = 0; i < headerHolders.length; i++) {
                if (headerHolders[i] == null)
                    headerHolders[i] = new AlbumInfoHolder();
            }

            if (state == 1) {
                if (headerHolders[state - 1].getHeaderView() == null) {
                    View header = getLayoutInflater().inflate(R.layout.albuminfo_header_layout_button, null);
                    headerHolders[state - 1].setHeaderView(header);
                    bindAlbumInfoButtons(headerHolders[state - 1]);
                }
            } else if (state == 2) {
                if (headerHolders[state - 1].getHeaderView() == null) {
                    View header = getLayoutInflater().inflate(R.layout.albuminfo_header_layout, null);
                    headerHolders[state - 1].setHeaderView(header);
                    bindAlbumInfoButtons(headerHolders[state - 1]);

                    int line1Size = getResources().getDimensionPixelSize(R.dimen.browser_item_list_line1_text_size_normal);
                    getResources().getDimensionPixelSize(R.dimen.browser_item_list_line2_text_size_normal);
                    int line3Size = getResources().getDimensionPixelSize(R.dimen.browser_item_list_duration_text_size_normal);
                    TextView tv = (TextView) header.findViewById(R.id.albuminfo_line1);
                    // The full header's first and third lines are 1.2 times the normal list sizes:
                    // 16 px becomes 19.2 px.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, line1Size * 1.2f);
                    tv = (TextView) header.findViewById(R.id.albuminfo_line3);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, line3Size * 1.2f);
                }
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Wires the Play and Shuffle buttons of a header. Before Lollipop they get a faint background
     * (alpha 0x10), black on light themes and white on dark ones. With items selected, a tap sends
     * the multi-select play or shuffle id to onDownloadAction; otherwise handleMenuAction gets 61
     * or 60.
     */
    public final void bindAlbumInfoButtons(AlbumInfoHolder holder) {
        try {
            if (holder == null || holder.getHeaderView() == null)
                return;

            holder.setPlayButton((Button) holder.getHeaderView().findViewById(R.id.albuminfo_play));
            if (holder.getPlayButton() != null) {
                if (!BuildUtils.isLollipopOrLater()) {
                    if (ThemeUtils.isLightTheme())
                        holder.getPlayButton().setBackgroundColor(0x10000000);
                    else
                        holder.getPlayButton().setBackgroundColor(0x10ffffff);
                }
                holder.getPlayButton().setText(MediaUtils.makeIconTextWithDrawable(this, ThemeUtils.isLightTheme(),
                        getString(R.string.play_selection) + "  ",
                        getResources().getDrawable(R.drawable.ic_btn_play), 0, true));
                holder.getPlayButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getMultiSelectCount() > 0) {
                            onDownloadAction(R.id.idMultiSelect2_play);
                            return;
                        }
                        handleMenuAction(61);
                    }
                });
            }

            holder.setShuffleButton((Button) holder.getHeaderView().findViewById(R.id.albuminfo_shuffle));
            if (holder.getShuffleButton() != null) {
                if (!BuildUtils.isLollipopOrLater()) {
                    if (ThemeUtils.isLightTheme())
                        holder.getShuffleButton().setBackgroundColor(0x10000000);
                    else
                        holder.getShuffleButton().setBackgroundColor(0x10ffffff);
                }
                holder.getShuffleButton().setText(MediaUtils.makeIconTextWithDrawable(this, ThemeUtils.isLightTheme(),
                        getString(R.string.play_shuffle) + "  ",
                        getResources().getDrawable(R.drawable.ic_btn_shuffle), 0, true));
                holder.getShuffleButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getMultiSelectCount() > 0) {
                            onDownloadAction(R.id.idMultiSelect2_shuffle);
                            return;
                        }
                        handleMenuAction(60);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps state 1 to index 0 and state 2 to index 1. State 0 or below returns null, and a state
     * above 2 also returns null through the caught index error.
     */
    public View getHeaderView(int state) {
        if (state-1 < 0)
            return null;
        try {
            AlbumInfoHolder holder = headerHolders[state - 1];
            if (holder != null)
                return holder.getHeaderView();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Adds or removes the header for a state on the two header-capable views; other views and a
     * disabled album-header feature are ignored. Before adding, the other state's header is
     * removed, so states 1 and 2 never both show.
     */
    public void setHeaderVisible(AbsListView listView, int position, boolean visible) {
        try {
            if (!FeatureFlags.isAlbumHeaderEnabled())
                return;
            if (listView instanceof JHeaderGridView) {
                JHeaderGridView lv = (JHeaderGridView) listView;
                if (visible) {
                    initHeaderViews(listView, position);

                    if (lv.getHeaderViewCount() > 0) {
                        if (position == 1 && getHeaderView(2) != null)
                            lv.removeHeaderView(getHeaderView(2));
                        else if (position == 2 && getHeaderView(1) != null)
                            lv.removeHeaderView(getHeaderView(1));
                    }

                    lv.addHeaderView(getHeaderView(position));

                } else if (!visible && lv.getHeaderViewCount() > 0 && getHeaderView(position) != null)
                    lv.removeHeaderView(getHeaderView(position));
            } else if (listView instanceof JHeaderListView) {
                JHeaderListView lv = (JHeaderListView) listView;
                if (visible) {
                    initHeaderViews(listView, position);

                    if (lv.getHeaderViewsCount() > 0) {
                        if (position == 1 && getHeaderView(2) != null)
                            lv.removeHeaderView(getHeaderView(2));
                        else if (position == 2 && getHeaderView(1) != null)
                            lv.removeHeaderView(getHeaderView(1));
                    }
                    lv.addHeaderView(getHeaderView(position));

                } else if (!visible && lv.getHeaderViewsCount() > 0 && getHeaderView(position) != null)
                    lv.removeHeaderView(getHeaderView(position));
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    public boolean isContentChangePending() {
        return contentChangePending;
    }

    /**
     * Shows or hides the download toolbar and moves the list's bottom padding by the toolbar
     * height, but only when the visibility really changes, so repeated calls never add the height
     * twice. With a height of 56 px, a bottom padding of 24 becomes 80 when shown and 24 again
     * when hidden.
     */
    public final void setDownloadToolbarVisible(final boolean visible) {
        try {
            if (downloadToolbar != null) {
                int expandedHeight = getResources().getDimensionPixelSize(R.dimen.download_toolbar_height);
                if (!visible) {
                    if (downloadToolbar.getVisibility() == View.VISIBLE) {
                        downloadToolbar.setVisibility(View.GONE);
                        listView2.setPadding(
                                listView2.getPaddingLeft(),
                                listView2.getPaddingTop(),
                                listView2.getPaddingRight(),
                                listView2.getPaddingBottom() - expandedHeight
                        );
                    }
                } else {
                    if (downloadToolbar.getVisibility() != View.VISIBLE) {
                        updateDownloadToolbarColors();
                        downloadToolbar.setVisibility(View.VISIBLE);
                        listView2.setPadding(
                                listView2.getPaddingLeft(),
                                listView2.getPaddingTop(),
                                listView2.getPaddingRight(),
                                listView2.getPaddingBottom() + expandedHeight
                        );
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows or hides the divider inside the header of the current state; nothing happens while
     * there is no header.
     */
    public void setDividerVisible(boolean visible) {
        try {
            View holderView = getHeaderView(getLastScrollState());
            if (holderView != null) {
                View v = holderView.findViewById(R.id.browser_divider);
                if (v != null)
                    v.setVisibility((visible) ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks JDownloadService to exit; it goes through startService with the exit action.
     */
    public void stopDownloadService() {
        try {
            Intent intent = new Intent(this, JDownloadService.class);
            intent.setAction("com.selneria.jetaudio.downloadservicecommand.exit");
            startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Slides the multi-select toolbar in or out and moves the list's top padding by the toolbar's
     * height. The visibility checks keep repeated calls from adding or removing that height twice.
     * Colours are refreshed before each showing.
     */
    public final void animateMultiSelect2(boolean appeared) {
        try {
            if (appeared && multiSelectToolbar.getVisibility() != View.VISIBLE) {
                updateMultiSelectColors();

                Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_top_down_for_control2);
                multiSelectToolbar.setAnimation(animation);
                multiSelectToolbar.setVisibility(View.VISIBLE);
                if (listView2 != null) {
                    listView2.setPadding(
                            listView2.getPaddingLeft(),
                            listView2.getPaddingTop() + multiSelectToolbar.getHeight(),
                            listView2.getPaddingRight(),
                            listView2.getPaddingBottom()
                    );
                }


            } else if (!appeared && multiSelectToolbar.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_down_top_for_control2);
                multiSelectToolbar.setAnimation(animation);
                multiSelectToolbar.setVisibility(View.INVISIBLE);
                if (listView2 != null) {

                    listView2.setPadding(
                            listView2.getPaddingLeft(),
                            listView2.getPaddingTop() - multiSelectToolbar.getHeight(),
                            listView2.getPaddingRight(),
                            listView2.getPaddingBottom()
                    );
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports the download toolbar height while that toolbar is shown, and 0 otherwise.
     */
    @Override
    public int getExtraTopInset() {
        if ((downloadToolbar != null) && (downloadToolbar.getVisibility() == View.VISIBLE)) {
            return getResources().getDimensionPixelSize(R.dimen.download_toolbar_height);
        }
        return 0;
    }

    /**
     * Returns 0 while the toolbar is hidden or missing.
     */
    public int getMultiSelectHeight() {
        int height = 0;
        try {
            if (isMultiSelectVisible())
                height = multiSelectToolbar.getHeight();
        } catch (Exception e) {
        }
        return height;
    }

    /**
     * Reads the side insets of the navigation bar into refreshCount and rightInset; they stay 0
     * while the window does not draw behind the bar. The screens override this to size their grid
     * or list rows and pad the list, and call it first. Returns false while there is nothing to
     * lay out.
     */
    public boolean updateDrawerPadding() {
        // An empty Rect, so both insets stay 0 unless the window draws edge to edge.
        Rect insets = new Rect();
        if (BuildUtils.supportsEdgeToEdge())
            insets = DisplayUtils.getNavigationBarInsets(this);
        refreshCount = insets.left;
        rightInset = insets.right;
        return true;
    }

    /**
     * Bottom padding of the list: the navigation bar while the window draws behind it, plus the
     * download toolbar while it shows (setDownloadToolbarVisible adds the same height).
     */
    public int getBottomOffset() {
        int offset = 0;
        if (BuildUtils.supportsEdgeToEdge())
            offset = DisplayUtils.getNavigationBarInsets(this).bottom;
        if ((downloadToolbar != null) && (downloadToolbar.getVisibility() == View.VISIBLE))
            offset += getResources().getDimensionPixelSize(R.dimen.download_toolbar_height);
        return offset;
    }

    /**
     * Adds the entries every browser menu shares, once before the screen's own entries (first)
     * and once after them: first multi-select (32) when the action bar does not show it, then the
     * music folder choice (62) for the folder browser and the display settings (84). padLabels
     * adds the spaces the screens put after their own labels in that menu.
     */
    public void addCommonMenuItems(Menu menu, boolean first, boolean padLabels, boolean folderBrowser) {
        // Spaces appended to each label when padLabels is set.
        String padding = padLabels ? "      " : "";
        if (first) {
            if (!isActionBarShown())
                menu.add(0, 32, 0, getString(R.string.multi_select) + padding).setIcon(getTintedDrawable(R.drawable.ic_menu_multi_select));
            return;
        }
        if (folderBrowser)
            menu.add(9, 62, 0, getString(R.string.goto_default_music_folder) + "..." + padding).setIcon(getTintedDrawable(R.drawable.ic_menu_empty));
        menu.add(9, 84, 0, getString(R.string.ui_settings_title) + "..." + padding).setIcon(getTintedDrawable(R.drawable.ic_menu_ui_settings));
    }

    // Hooks the screens override.

    /**
     * The Wi-Fi transfer server started (status 0 or more, its mode) or stopped (-1).
     */
    public void handleWebServer(Intent intent, int status) {
    }

    /**
     * False while the screen offers no menu, e.g. when it only picks an item.
     */
    public boolean isMenuAvailable() {
        return true;
    }

    public boolean isFilterEnabled() {
        return true;
    }

    public void onPlaybackIntent(Intent intent) {
    }

    /**
     * Takes the entry groups out of a menu that this screen does not offer.
     */
    public void removeExtraMenuGroups(Menu menu) {
    }

    /**
     * Icon of the tab button in the top status bar; 0 keeps the layout's icon.
     */
    public int getDefaultActivityMode() {
        return 0;
    }

    /**
     * Styles the action bar; false when the screen has none.
     */
    public boolean setupActionBar() {
        return hasSupportActionBar();
    }

    /**
     * List text sizes in pixels for a "layout_textsize" setting: title, second line, number and
     * duration. Setting 0 gives zeros, which the adapters read as "keep the layout's sizes"; 1
     * and 2 give the large1 and large2 sizes.
     */
    public static int[] listTextSizes(Context context, int textSize) {
        // A textSize below 1 leaves all four values at 0, and any value from 2 up uses the large2
        // sizes.
        int[] sizes = new int[4];
        if (textSize == 1) {
            sizes[0] = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line1_text_size_large1);
            sizes[1] = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line2_text_size_large1);
            sizes[2] = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_curpos_text_size_large1);
            sizes[3] = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_duration_text_size_large1);
        } else if (textSize >= 2) {
            sizes[0] = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line1_text_size_large2);
            sizes[1] = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_line2_text_size_large2);
            sizes[2] = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_curpos_text_size_large2);
            sizes[3] = context.getResources().getDimensionPixelSize(R.dimen.browser_item_list_duration_text_size_large2);
        }
        return sizes;
    }

    /**
     * Accent colour picker with live preview. Each tap saves the index as a string under
     * "browser_accent_color2" and broadcasts AccentColorChange. Cancel writes back the starting
     * index if a different row was tapped, and OK keeps what was tapped.
     */
    public final void showAccentColorDialog() {
        final int[] colors = MediaUtils.getAccentColors(this);
        final int old = ThemeColors.getAccentColorIndex(this);
        pendingChoice = old;
        final CharSequence[] items = MediaUtils.getAccentColorEntries(this, colors);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.browser_accent_color_title).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (getPendingChoice() != old) {
                    prefs.edit().putString("browser_accent_color2", Integer.toString(old)).commit();
                    MediaUtils.notifySettingChanged(Browser_Base.this, "AccentColorChange", "mode", old);
                }
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setSingleChoiceItems(items, old, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setPendingChoice(which);
                prefs.edit().putString("browser_accent_color2", Integer.toString(which)).commit();
                MediaUtils.notifySettingChanged(Browser_Base.this, "AccentColorChange", "mode", which);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Theme picker that only applies on OK. Taps just record the row, and OK saves and broadcasts
     * ThemeChange when it differs from the starting theme, so Cancel needs no undo.
     */
    public final void showLayoutThemeDialog() {
        final int old = Integer.valueOf(prefs.getString("layout_theme_preferences", "0"));
        pendingChoice = old;
        final String[] keys = MediaUtils.getThemeKeys(this);
        final CharSequence[] items = MediaUtils.getThemeEntries(this, keys);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.layout_theme_preference_title).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (getPendingChoice() != old) {
                    prefs.edit().putString("layout_theme_preferences", Integer.toString(getPendingChoice())).commit();
                    MediaUtils.notifySettingChanged(Browser_Base.this, "ThemeChange", "theme", getPendingChoice(), "from", 1);
                }
            }
        }).setSingleChoiceItems(items, old, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setPendingChoice(which);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Yes/No picker for albumwindow_changecolor_FLAG with live preview. Row 0 is Yes and row 1 is
     * No, so the preselected row 1 - old is Yes when the flag is on: true gives old 1 and row 0.
     * Each tap saves which == 0. Cancel restores the starting value if the recorded row moved off
     * the starting one.
     */
    public final void showBackgroundModeDialog() {
        final boolean enabledState = prefs.getBoolean("albumwindow_changecolor_FLAG", true);
        final int old = enabledState ? 1 : 0;
        final int newEnabled = 1 - old;
        pendingChoice = newEnabled;
        final String[] items = new String[]{getString(R.string.yes), getString(R.string.no)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.playbackwindow_changecolor_summary) + "?").setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (getPendingChoice() != newEnabled) {
                    prefs.edit().putBoolean("albumwindow_changecolor_FLAG", enabledState).commit();
                    MediaUtils.notifySettingChanged(Browser_Base.this, "BackgroundModeChange", null, 0);
                }
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setSingleChoiceItems(items, newEnabled, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean newValue = (which == 0);
                setPendingChoice(which);
                prefs.edit().putBoolean("albumwindow_changecolor_FLAG", newValue).commit();
                MediaUtils.notifySettingChanged(Browser_Base.this, "BackgroundModeChange", null, 0);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the layout style picker that suits this screen's preference key; an empty key opens
     * nothing. The playlist, artist-track and now-playing keys get the list-only picker. Other
     * keys get the two-step family-then-size dialogs when the first entries5 label has a
     * parenthesis after some text, and the full list otherwise.
     */
    public final void showLayoutStyleDialog() {
        try {
            String styleKey = getSubtitle();
            int mode = getLayoutMode();
            if (TextUtils.isEmpty(styleKey))
                return;

            // Loaded here on first use, with getLayoutMode as the default when the preference is
            // missing.
            if (this.layoutStyle < 0)
                this.layoutStyle = Integer.valueOf(prefs.getString(styleKey, Integer.toString(mode)));

            if (styleKey.contains("layout_style_preferences_playlist") || styleKey.contains("layout_style_preferences_artist_track") || styleKey.contains("layout_style_preferences_nowplaying"))
                showLayoutStyleDialogSimple(styleKey, layoutStyle);
            else {
                String[] labels = getResources().getStringArray(R.array.layout_style_preference_entries5);
                int index = labels[0].indexOf("(");
                if (index > 0)
                    showLayoutStyleDialogWithLabels(styleKey, layoutStyle);
                else
                    showLayoutStyleDialogFull(styleKey, layoutStyle);
            }

        } catch (Exception e) {
        }
    }

    /**
     * List-only style picker with live preview. The second parameter is the style at opening time,
     * which Cancel restores. Values are read back from the list after getLayoutStyleEntries, so
     * they line up with the entries it returned. A current style not among them gives -1, which
     * preselects no row.
     */
    public final void showLayoutStyleDialogSimple(final String prefKey, final int newStyle) {
        try {
            final Integer[] values = new Integer[]{20, 0, 1, 2, 3, 4};
            List<Integer> list = new ArrayList<Integer>(Arrays.asList(values));

            final CharSequence[] entries = MediaUtils.getLayoutStyleEntries(Browser_Base.this, R.array.layout_style_preference_entries6, list);

            final Integer[] resolved = list.toArray(new Integer[list.size()]);

            int initialIndex = -1;
            for (int i = 0; i < resolved.length; i++) {
                if (resolved[i] == layoutStyle) {
                    initialIndex = i;
                    break;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Browser_Base.this);
            builder.setTitle(R.string.layout_style_preference_title).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (layoutStyle != newStyle) {
                        layoutStyle = newStyle;
                        prefs.edit().putString(prefKey, Integer.toString(newStyle)).commit();
                        MediaUtils.notifySettingChanged(Browser_Base.this, "LayoutStyleChange", prefKey, newStyle);
                    }
                }
            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setSingleChoiceItems(entries, initialIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    layoutStyle = resolved[which];
                    prefs.edit().putString(prefKey, Integer.toString(layoutStyle)).commit();
                    MediaUtils.notifySettingChanged(Browser_Base.this, "LayoutStyleChange", prefKey, layoutStyle);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * First step of the two-step picker: list, grid 1 or grid 2. Family names are the text before
     * the parenthesis of entries5 labels 0, 5 and 10, so "List (Small)" gives "List ", and the
     * English defaults are kept when the array has no such labels.
     */
    public final void showLayoutStyleDialogWithLabels(final String prefKey, final int newStyle) {
        try {

            String listName = "List";
            String gridName1 = "Grid 1";
            String gridName2 = "Grid 2";

            try {
                String[] labels = getResources().getStringArray(R.array.layout_style_preference_entries5);
                int index = labels[0].indexOf("(");
                if (index > 0)
                    listName = labels[0].substring(0, index);
                index = labels[5].indexOf("(");
                if (index > 0)
                    gridName1 = labels[5].substring(0, index);
                index = labels[10].indexOf("(");
                if (index > 0)
                    gridName2 = labels[10].substring(0, index);
            } catch (Exception e) {
            }

            ArrayList<String> labels2 = new ArrayList<String>();
            labels2.add(listName);
            labels2.add(gridName1);
            labels2.add(gridName2);

            String[] entryNames = labels2.toArray(new String[labels2.size()]);
            CharSequence[] entries = new CharSequence[entryNames.length];
            entries[0] = MediaUtils.makeIconText(Browser_Base.this, entryNames[0], R.drawable.ic_menu_layout_list);
            entries[1] = MediaUtils.makeIconText(Browser_Base.this, entryNames[1], R.drawable.ic_menu_layout_grid1);
            entries[2] = MediaUtils.makeIconText(Browser_Base.this, entryNames[2], R.drawable.ic_menu_layout_grid2);

            int defaultChoice;
            // Preselects the family of the style at opening time: view style 1 and 2 map to the
            // two grid rows, anything else to the list row.
            if (MediaUtils.getViewStyle(newStyle) == 1) {
                defaultChoice = 1;
            } else if (MediaUtils.getViewStyle(newStyle) == 2) {
                defaultChoice = 2;
            } else
                defaultChoice = 0;

            AlertDialog.Builder builder = new AlertDialog.Builder(Browser_Base.this);
            final int defaultChoice2 = defaultChoice;
            builder.setTitle(R.string.layout_style_preference_title).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (layoutStyle != newStyle) {
                        layoutStyle = newStyle;
                        prefs.edit().putString(prefKey, Integer.toString(layoutStyle)).commit();
                        MediaUtils.notifySettingChanged(Browser_Base.this, "LayoutStyleChange", prefKey, layoutStyle);
                    }
                }
            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // OK moves on to the size step with the family chosen now as the old layout,
                    // while Cancel there still restores the style from before this dialog.
                    showLayoutSizeDialog(prefKey, layoutStyle, newStyle);
                }
            }).setSingleChoiceItems(entries, defaultChoice, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int selectedIndex;
                    // Tapping the starting family keeps the starting style. Switching family picks
                    // a fixed default size in it: list 1, grid 1 7, grid 2 12. It is saved and
                    // broadcast only when it differs from the current style.
                    if (which == defaultChoice2) {
                        selectedIndex = newStyle;
                    } else {
                        if (which == 0) {
                            selectedIndex = 1;
                        } else if (which == 1) {
                            selectedIndex = 7;
                        } else {
                            selectedIndex = 12;
                        }
                    }
                    if (layoutStyle != selectedIndex) {
                        layoutStyle = selectedIndex;
                        prefs.edit().putString(prefKey, Integer.toString(layoutStyle)).commit();
                        MediaUtils.notifySettingChanged(Browser_Base.this, "LayoutStyleChange", prefKey, layoutStyle);
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Second step: the size within the family of oldLayout. Size names come from the parentheses
     * of entries5 labels in the order very small (5), small (0), normal (7), large (2), very large
     * (3) and very large 2 (4). The list family pairs its six names with 20, 0, 1, 2, 3 and 4; the
     * grid families drop the last name and use 5 to 9 or 10 to 14.
     */
    public final void showLayoutSizeDialog(final String prefKey, int oldLayout, final int newLayout) {
        try {
            String verySmallName = "(Very Small)";
            String verySmallName2 = "(Very Small 2)";
            String smallName = "(Small)";
            String normalName = "(Normal)";
            String largeName = "(Large)";
            String veryLargeName = "(Very Large)";
            String veryLargeName2 = "(Very Large 2)";

            try {
                String[] labels = getResources().getStringArray(R.array.layout_style_preference_entries5);
                verySmallName = stripParenthetical(labels[5]);
                smallName = stripParenthetical(labels[0]);
                normalName = stripParenthetical(labels[7]);
                largeName = stripParenthetical(labels[2]);
                veryLargeName = stripParenthetical(labels[3]);
                veryLargeName2 = stripParenthetical(labels[4]);

                // Builds the second "very small" name from the text inside labels[5]'s
                // parentheses: for "Grid (Very Small)" both that text and verySmallName are "Very
                // Small", and the replace gives "Very Small 2".
                int sIndex = labels[5].indexOf("(");
                int lIndex = labels[5].lastIndexOf(")");
                if (sIndex > 0 && lIndex > 0 && lIndex > sIndex) {
                    verySmallName2 = labels[5].substring(sIndex + 1, lIndex);

                    try {
                        verySmallName2 = verySmallName.replace(verySmallName2, verySmallName2 + " 2");
                    } catch (Exception e) {
                        verySmallName2 = verySmallName;
                    }
                }
            } catch (Exception e) {
            }

            Integer[] values;
            Integer[] values1 = new Integer[]{20, 0, 1, 2, 3, 4};
            Integer[] values2 = new Integer[]{5, 6, 7, 8, 9};
            Integer[] values3 = new Integer[]{10, 11, 12, 13, 14};
            List<Integer> list;
            if (MediaUtils.getViewStyle(oldLayout) == 1) {
                values = values2;
                list = new ArrayList<Integer>(Arrays.asList(values));
            } else if (MediaUtils.getViewStyle(oldLayout) == 2) {
                values = values3;
                list = new ArrayList<Integer>(Arrays.asList(values));
            } else {
                values = values1;
                list = new ArrayList<Integer>(Arrays.asList(values));
            }

            ArrayList<String> names = new ArrayList<String>();
            names.add(verySmallName);
            names.add(smallName);
            names.add(normalName);
            names.add(largeName);
            names.add(veryLargeName);
            if (MediaUtils.getViewStyle(oldLayout) == 0) {
                names.add(veryLargeName2);

                // With the needBigAD resource, the list family also gets a size before all others:
                // name and value 21 are inserted at the front together, so names and values stay
                // the same length.
                if (getResources().getBoolean(R.bool.needBigAD)) {
                    names.add(0, verySmallName2);
                    list.add(0, 21);
                }
            }

            final String[] entryNames = names.toArray(new String[names.size()]);
            final Integer[] entryValues = list.toArray(new Integer[list.size()]);

            // Preselects the size equal to oldLayout, or no row (-1) when it is not in this
            // family.
            int index = -1;
            for (int i = 0; i < entryValues.length; i++) {
                if (entryValues[i] == oldLayout) {
                    index = i;
                    break;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Browser_Base.this);
            builder.setTitle(R.string.layout_style_preference_title).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int buttonId) {
                    if (layoutStyle != newLayout) {
                        layoutStyle = newLayout;
                        prefs.edit().putString(prefKey, Integer.toString(layoutStyle)).commit();
                        MediaUtils.notifySettingChanged(Browser_Base.this, "LayoutStyleChange", prefKey, layoutStyle);
                    }
                }
            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setSingleChoiceItems(entryNames, index, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (layoutStyle != entryValues[which]) {
                        layoutStyle = entryValues[which];
                        prefs.edit().putString(prefKey, Integer.toString(layoutStyle)).commit();
                        MediaUtils.notifySettingChanged(Browser_Base.this, "LayoutStyleChange", prefKey, layoutStyle);
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Single list of every style, values 20 and 0 to 14, with the same live preview and Cancel
     * behaviour as showLayoutStyleDialogSimple.
     */
    public final void showLayoutStyleDialogFull(final String prefKey, final int newStyle) {
        try {
            final Integer[] values = new Integer[]{20, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
            List<Integer> list = new ArrayList<Integer>(Arrays.asList(values));

            final CharSequence[] entries = MediaUtils.getLayoutStyleEntries(Browser_Base.this, R.array.layout_style_preference_entries5, list);

            final Integer[] resolved = list.toArray(new Integer[list.size()]);

            int initialIndex = -1;
            for (int i = 0; i < resolved.length; i++) {
                if (resolved[i] == layoutStyle) {
                    initialIndex = i;
                    break;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Browser_Base.this);
            builder.setTitle(R.string.layout_style_preference_title).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (layoutStyle != newStyle) {
                        layoutStyle = newStyle;
                        prefs.edit().putString(prefKey, Integer.toString(newStyle)).commit();
                        MediaUtils.notifySettingChanged(Browser_Base.this, "LayoutStyleChange", prefKey, newStyle);
                    }
                }
            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setSingleChoiceItems(entries, initialIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    layoutStyle = resolved[which];
                    prefs.edit().putString(prefKey, Integer.toString(layoutStyle)).commit();
                    MediaUtils.notifySettingChanged(Browser_Base.this, "LayoutStyleChange", prefKey, layoutStyle);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same Yes/No pattern as showBackgroundModeDialog, for albumwindow_setbackground_FLAG with the
     * BackgroundFlagChange broadcast. Here the dialog buttons are labelled No (restores) and Yes
     * (keeps).
     */
    public final void showAlbumWindowBackgroundDialog() {
        final boolean enabledState = prefs.getBoolean("albumwindow_setbackground_FLAG", true);
        final int old = enabledState ? 1 : 0;
        final int newEnabled = 1 - old;
        pendingChoice = newEnabled;
        final String[] items = new String[]{getString(R.string.yes), getString(R.string.no)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.browser_setbackground_enable_summary) + "?").setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (getPendingChoice() != newEnabled) {
                    prefs.edit().putBoolean("albumwindow_setbackground_FLAG", enabledState).commit();
                    MediaUtils.notifySettingChanged(Browser_Base.this, "BackgroundFlagChange", null, 0);
                }
            }
        }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setSingleChoiceItems(items, newEnabled, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean newValue = (which == 0);
                setPendingChoice(which);
                prefs.edit().putBoolean("albumwindow_setbackground_FLAG", newValue).commit();
                MediaUtils.notifySettingChanged(Browser_Base.this, "BackgroundFlagChange", null, 0);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Text size picker with live preview. The row index is the stored "layout_textsize" value,
     * each tap saves and broadcasts it as a LayoutStyleChange, and Cancel restores the starting
     * size if it changed.
     */
    public final void showTextSizeDialog() {
        final int old = Integer.valueOf(prefs.getString("layout_textsize", "0"));
        pendingChoice = old;
        final String[] items = getResources().getStringArray(R.array.layout_textsize_preference_entries);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.layout_textsize_summary).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (getPendingChoice() != old) {
                    prefs.edit().putString("layout_textsize", Integer.toString(old)).commit();
                    MediaUtils.notifySettingChanged(Browser_Base.this, "LayoutStyleChange", "layout_textsize", old);
                }
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setSingleChoiceItems(items, old, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setPendingChoice(which);
                prefs.edit().putString("layout_textsize", Integer.toString(which)).commit();
                MediaUtils.notifySettingChanged(Browser_Base.this, "LayoutStyleChange", "layout_textsize", which);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns the superclass's answer. When that is false, the multi-select toolbar is also
     * closed.
     */
    @Override
    public boolean isPurchasing() {
        if (super.isPurchasing()) {
            return true;
        }
        try {
            if (isMultiSelectVisible()) {
                hideMultiSelect();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Offers two search methods, items 1 and 3 of artist_image_search_methods. A method of 1
     * preselects the first row and any other value the second. OK stores 1 or 3 as the int
     * "album_image_search_method" and passes it to the callback; Cancel stores nothing.
     */
    public void showSearchMethodDialog(int method, final SearchMethodCallback callback) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String[] items = new String[2];
            String[] methods = getResources().getStringArray(R.array.artist_image_search_methods);
            items[0] = methods[1];
            items[1] = methods[3];
            String title = getResources().getStringArray(R.array.albumart_downloader_search_mode)[0];
            searchMethod = (method == 1) ? 0 : 1;
            builder.setTitle(title).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int chosen;
                    if (searchMethod == 0)
                        chosen = 1;
                    else
                        chosen = 3;
                    prefs.edit().putInt("album_image_search_method", chosen).commit();
                    if (callback != null)
                        callback.onSearchMethodChosen(chosen);
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setSingleChoiceItems(items, searchMethod, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    searchMethod = which;
                }
            });
            builder.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Album art choices. The row order must match the cmdId cases of onAlbumArtAction: automatic,
     * the second lock-screen entry, choose photo, and download only when
     * FeatureFlags.canDownloadAlbumArt allows it.
     */
    public void showAlbumArtDialog(final String artistName, final String albumName, final String thumbUrl) {
        try {
            ArrayList<CharSequence> items2 = new ArrayList<CharSequence>();
            String[] albumArtModeEntries = getResources().getStringArray(R.array.albumart_mode_for_lockscreen_entries);

            items2.add(MediaUtils.makeIconText(Browser_Base.this, getString(R.string.notification_background_color_auto), R.drawable.ic_menu_layout_grid1));
            items2.add(MediaUtils.makeIconText(Browser_Base.this, albumArtModeEntries[1], R.drawable.ic_menu_empty));
            items2.add(MediaUtils.makeIconText(Browser_Base.this, getString(R.string.choose_photo) + "...", R.drawable.ic_menu_background_mode));

            if (FeatureFlags.canDownloadAlbumArt(this)) {
                items2.add(MediaUtils.makeIconText(Browser_Base.this, getString(R.string.download) + "...", R.drawable.ic_menu_download));

            }

            final CharSequence[] items = items2.toArray(new CharSequence[items2.size()]);
            Logger.log("USERAA: " + artistName + ", " + albumName);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(R.string.albumart).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAlbumArtAction(which, artistName, albumName, thumbUrl);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Fills a menu for the current track and returns its title and artist. labels[1] stays null
     * when the artist is blank, and any exception, such as no current file, returns null. adShown
     * is set to true for every caller, including onCreateContextMenu, which cleared it just
     * before.
     */
    public final String[] buildContextMenu(Menu menu) {
        String[] labels = null;
        try {
            MediaFile2 mediaFile = MediaUtils.getCurrentFile();

            boolean isFavorite;
            adShown = true;

            // The favorites entry appears for every file when the feature covers all files,
            // otherwise only for files with a library id. Its label says remove or add depending
            // on whether the file is already a favorite.
            if (FeatureFlags.isFavoritesForAllEnabled()) {
                isFavorite = true;
            } else {
                isFavorite = mediaFile.hasId();
            }
            if (isFavorite) {
                if (JMediaContentProvider.isFavorite(this, mediaFile))
                    menu.add(0, 82, 0, R.string.remove_from_favorites).setEnabled(isFavorite);
                else
                    menu.add(0, 82, 0, R.string.add_to_favorites).setEnabled(isFavorite);
            }
            menu.add(0, 1, 0, R.string.add_to_playlist).setEnabled(FeatureFlags.supportsNetworkPlaylist() || mediaFile.hasId());
            if (FeatureFlags.isCopyEnabled()) {
                if (UrlUtils.isNotRemote(mediaFile.getPath())) {
                    menu.add(1, 106, 0, getString(R.string.eq_copy) + "...").setIcon(R.drawable.ic_menu_file_copy).setEnabled(UrlUtils.isNotRemote(mediaFile.getPath()));
                }
            }
            if (UrlUtils.isSupportedByFeature(mediaFile.getPath(), true))
                menu.add(1, 10, 0, R.string.delete_item).setEnabled(UrlUtils.isSupportedByFeature(mediaFile.getPath(), true));
            if (AudioFileTypes.isTagEditable(mediaFile.getPath())) {
                menu.add(1, 52, 0, R.string.action_item_edit_tag).setEnabled(AudioFileTypes.isTagEditable(mediaFile.getPath()));
            }

            if (mediaFile.isRemote()) {
                menu.add(2, 59, 0, getString(R.string.download) + "...").setIcon(getTintedDrawable(R.drawable.ic_menu_download));
            }

            if (FeatureFlags.isShareEnabled() && !mediaFile.isRemote())
                menu.add(2, 19, 0, getString(R.string.share) + "...").setIcon(R.drawable.ic_menu_share);

            menu.add(2, 51, 0, R.string.action_item_youtube_search);

            menu.add(3, 15, 0, getString(R.string.search_title) + "...");
            // "Go to current song" appears for library files with actionBarStyle 0 except on tabs
            // 4 and 6, and for local files without an id only on tab 6.
            if (mediaFile.hasId() && actionBarStyle == 0) {
                if ((Activity_Base.selectedTab != 4) && (Activity_Base.selectedTab != 6))
                    menu.add(3, 37, 0, R.string.goto_current_song).setIcon(R.drawable.ic_menu_goto_current);
            }

            if (mediaFile.hasId() == false && UrlUtils.isLocalPath(mediaFile.getPath())) {
                if ((actionBarStyle == 0) && (Activity_Base.selectedTab == 6))
                    menu.add(3, 37, 0, R.string.goto_current_song).setIcon(R.drawable.ic_menu_goto_current);
            }

            if (FeatureFlags.isArtistAlbumLinkEnabled() && mediaFile.hasId()) {
                menu.add(4, 103, 0, getString(R.string.goto_artist));
                menu.add(4, 104, 0, getString(R.string.goto_album));
            }
            menu.add(5, 27, 0, R.string.file_info);
            menu.add(6, 24, 0, R.string.clear_nowplaying).setIcon(R.drawable.ic_menu_clear);
            menu.add(6, 94, 0, R.string.save_nowplaying).setIcon(R.drawable.ic_menu_save);
            {
                labels = new String[2];
                labels[0] = LatencyKeyUtil.convertCharset(MediaUtils.getCurrentTitle(), charsetName);
                String title = MediaUtils.getCurrentArtist();
                if (!LatencyKeyUtil.isBlank(title))
                    labels[1] = LatencyKeyUtil.convertCharset(title, charsetName);
            }

        } catch (Exception e) {
            return null;
        }
        return labels;
    }

    /**
     * Fills keys, defaults and invert flags in the same order as buildSettingsList, then reads
     * each tick from prefs. Inverted keys show the opposite: nowplaying_hide_controls_FLAG
     * defaults to false, so its row starts ticked. Only one of the two two-column rows can be
     * added, since the browser mode is either 2 or 1.
     */
    public void fillSettingsChoices(String[] positionSettingsKey, boolean[] choiceArray, boolean[] invertFlagArray) {
        boolean[] defaultValues = new boolean[positionSettingsKey.length];

        int i = 0;

        // hide play controls
        positionSettingsKey[i] = "nowplaying_hide_controls_FLAG";
        defaultValues[i] = false;
        invertFlagArray[i] = true;
        i++;

        // hide progress
        if (BuildUtils.isLollipopOrLater()) {
            positionSettingsKey[i] = "nowplaying_hide_progress_FLAG";
            defaultValues[i] = false;
            invertFlagArray[i] = true;
            i++;
        }

        // two columns
        if ((getBrowserMode() == 2) && isTwoColumnsEnabled()) {
            positionSettingsKey[i] = "browser_two_columns_landscape";
            defaultValues[i] = getResources().getBoolean(R.bool.show_two_columns);
            invertFlagArray[i] = false;
            i++;
        }

        // two columns
        if ((getBrowserMode() == 1) && isTwoColumnsEnabled()) {
            positionSettingsKey[i] = "browser_two_columns_portrait";
            defaultValues[i] = false;
            invertFlagArray[i] = false;
            i++;
        }

        for (i = 0; i < positionSettingsKey.length; i++) {
            if (invertFlagArray[i])
                choiceArray[i] = !prefs.getBoolean(positionSettingsKey[i], defaultValues[i]);
            else
                choiceArray[i] = prefs.getBoolean(positionSettingsKey[i], defaultValues[i]);
        }
    }

    /**
     * Labels of showSettingsDialog. Their conditions and order must stay the same as the keys in
     * fillSettingsChoices.
     */
    public List<CharSequence> buildSettingsList() {
        final List<CharSequence> list = new ArrayList<CharSequence>();
        list.add(getString(R.string.play_control_buttons));
        if (BuildUtils.isLollipopOrLater()) {
            list.add(getString(R.string.jacc_progress_seekcontrol));
        }
        if ((getBrowserMode() == 2) && isTwoColumnsEnabled()) {
            list.add(getString(R.string.two_columns_list_view_title_landscape));
        }
        if ((getBrowserMode() == 1) && isTwoColumnsEnabled()) {
            list.add(getString(R.string.two_columns_list_view_title_portrait));
        }
        return list;
    }

    /**
     * Stops watching and posts a refresh with contentDelay. Further changes are heard only after
     * registerContentObserver2 is called again.
     */
    public void refreshContent() {
        try {
            Logger.log("CONTENT: Activity_Base: onContentChanged");
            unregisterContentObserver2();
            postContentChanged(-1);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the cache the new art belongs to, then redraws the visible rows. A name starting with
     * "pls" reads artistName as a playlist id; one starting with "folder" invalidates ArtworkCache
     * entry 5 for artistName.
     */
    public final void onAlbumArtFileSaved(String artistName, String albumName) {
        if (albumName.startsWith("pls"))
            MediaUtils.invalidatePlaylist(this, Long.parseLong(artistName));
        else if (albumName.startsWith("folder"))
            ArtworkCache.invalidate(5, artistName);
        listView2.invalidateViews();

    }

    /**
     * Looks up the download toolbar's views the first time a result arrives. Once found they are
     * kept, and if the layout has no toolbar the field stays null and the lookup is tried again
     * next time.
     */
    public final void updateDownloadToolbar() {
        try {
            if (downloadToolbar != null)
                return;

            downloadToolbar = findViewById(R.id.download_progress_toolbar);
            downloadCancelButton = (ImageButton) downloadToolbar.findViewById(R.id.download_progress_cancel);
            downloadCancelButton.setOnClickListener(this);

            downloadIcon = (ImageView) downloadToolbar.findViewById(R.id.download_progress_icon);
            downloadTitle = (TextView) downloadToolbar.findViewById(R.id.download_progress_title);
            downloadStatus = (TextView) downloadToolbar.findViewById(R.id.download_progress_status);
            downloadProgressBar = (ProgressBar) downloadToolbar.findViewById(R.id.download_progress_bar);
            downloadCircularProgress = (CircularProgressIndicator) downloadToolbar.findViewById(R.id.download_progress_circular);

        } catch (Exception e) {
        }
    }

    public void showAudioLibrary() {
        // Watches the external audio media store with the default 1000 ms debounce.
        openUri(Uri.parse("content://media/external/audio"));
    }

    @Override
    public void updateSystemBarColor() {
        super.updateSystemBarColor();
        // The multi-select bar follows the screen's background colour whenever the system bars are
        // recoloured.
        setMultiSelectBackground(ThemeUtils.getBackgroundColor());
    }

    public void onNewIntentData(final Intent intent) {
        updateSystemBars(false);
        startActivityWithTransition(intent);
    }

    /**
     * Updates the toolbar for count selected of total items. With count 0, every action button is
     * disabled and select-all is cleared. It is marked only when count equals a positive total,
     * cleared when the count drops below the total, and the count label is blank at zero.
     */
    public void updateMultiSelectBar(int count, int total) {
        try {
            // the select-all and close buttons stay enabled
            int opcount = 2;
            boolean state = false;
            if (count > 0)
                state = true;
            int previousCount = multiSelectCount;
            multiSelectCount = count;
            // Enables or disables the first 11 of the 13 buttons. Select all: with total 20, a
            // count of 20 selects it; dropping to 19 from 20 clears it; rising from 18 to 19
            // leaves it as it was.
            for (int i = 0; i < multiSelectButtonIds.length - opcount; i++) {
                ImageButton button = (ImageButton) multiSelectToolbar.findViewById(multiSelectButtonIds[i]);
                button.setEnabled(state);
            }
            if (state == false) {
                this.selectAllButton.setSelected(state);
            } else if (total > 0) {
                if (count == 0)
                    this.selectAllButton.setSelected(false);
                else if (total == count)
                    this.selectAllButton.setSelected(true);
                else if (count < previousCount)
                    this.selectAllButton.setSelected(false);
            }

            // Before Lollipop the tint is a colour filter fixed to the enabled state, so it is
            // redone after changing that state.
            if (BuildUtils.isLollipopOrLater() == false) {
                updateMultiSelectColors();
            }
            TextView multiSelectMsg = (TextView) multiSelectToolbar.findViewById(R.id.idMultiSelect2_msg);
            if (multiSelectMsg != null) {
                if (count > 0)
                    multiSelectMsg.setText("" + count);
                else
                    multiSelectMsg.setText("");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void applyThemeColors(int oldStyle, int newStyle) {
        super.applyThemeColors(oldStyle, newStyle);
        if (listView2 != null)
            listView2.setBackgroundColor(ThemeUtils.getBackgroundColor());
        // Two-column use is read again after a theme change.
        updateTwoColumns();
    }

    /**
     * Picks the bar colours. With theme colours, an action bar and a visible player, it uses the
     * first theme colour; with only an action bar, the action bar colour; otherwise the
     * background, with black or white icons by theme brightness.
     */
    public final void updateMultiSelectColors() {
        try {
            int[] currentColors = ThemeColors.getColors(this);
            if ((currentColors != null) && hasSupportActionBar() && isPlayerVisible()) {
                setMultiSelectBackground(currentColors[0]);
                setMultiSelectTint(getTextColor());
            } else if (hasSupportActionBar()) {
                setMultiSelectBackground(ThemeUtils.getActionBarColor());
                setMultiSelectTint(getTextColor());
            } else {
                setMultiSelectBackground(ThemeUtils.getBackgroundColor());
                if (ThemeUtils.isLightTheme()) {
                    setMultiSelectTint(0xff000000);
                } else {
                    setMultiSelectTint(0xffffffff);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Colours the download toolbar in one of two modes. Themed mode follows the same three cases
     * as updateMultiSelectColors. The other mode takes its background from the now-playing views
     * and its tints from ThemeUtils. In both, a non-zero tag (the error state) changes the ring
     * colour.
     */
    public final void updateDownloadToolbarColors() {
        try {
            if (downloadToolbar != null) {
                if (FeatureFlags.useThemedToolbar()) {
                    int tintColor;
                    int[] currentColors = ThemeColors.getColors(this);
                    if ((currentColors != null) && hasSupportActionBar() && isPlayerVisible()) {
                        // The player colour is blended with 0x20FFFFFF for the toolbar background.
                        int color = ColorMath.blend(currentColors[0], 0x20ffffff);
                        downloadToolbar.setBackgroundColor(color);
                        tintColor = getTextColor();
                        downloadTitle.setTextColor(tintColor);
                        tintColor = ColorMath.withAlpha(tintColor, 192);
                        downloadStatus.setTextColor(tintColor);
                    } else if (hasSupportActionBar()) {
                        downloadToolbar.setBackgroundColor(ThemeUtils.getActionBarColor());
                        tintColor = getTextColor();
                        downloadTitle.setTextColor(tintColor);
                        tintColor = ColorMath.withAlpha(tintColor, 192);
                        downloadStatus.setTextColor(tintColor);
                    } else {
                        downloadToolbar.setBackgroundColor(ThemeUtils.getBackgroundColor());
                        if (ThemeUtils.isLightTheme()) {
                            tintColor = 0xff000000;
                        } else {
                            tintColor = 0xffffffff;
                        }
                        downloadTitle.setTextColor(tintColor);
                        tintColor = ColorMath.withAlpha(tintColor, 192);
                        downloadStatus.setTextColor(tintColor);
                    }

                    int progressColor = ColorMath.withAlpha(tintColor, 192);

                    if (BuildUtils.isLollipopOrLater()) {
                        downloadCancelButton.setImageResource(R.drawable.ic_menu_cancel);
                        ColorStateList buttonColors = ColorStateList.valueOf(progressColor);
                        downloadIcon.setImageTintList(buttonColors);
                        downloadCancelButton.setImageTintList(buttonColors);
                    } else {
                        downloadIcon.setColorFilter(progressColor);
                        downloadCancelButton.setColorFilter(progressColor);
                    }

                    if (downloadCircularProgress != null) {
                        int color = ColorMath.withAlpha(progressColor, 192);
                        try {
                            // A missing tag throws, which is caught, so the ring keeps the normal
                            // colour on first show.
                            int result = ((Integer) downloadToolbar.getTag()).intValue();
                            if (result != 0)
                                color = ColorMath.withAlpha(color, 128);
                        } catch (Exception e) {
                        }
                        downloadCircularProgress.setProgressColor(color);

                        // The ring's track uses the progress colour again with alpha 96.
                        color = ColorMath.withAlpha(color, 96);
                        downloadCircularProgress.setProgressBackgroundColor(color);
                    }

                } else {
                    int color = ThemeUtils.getBackgroundColor();
                    // While a dialog is showing, the background comes from nowplaying_background
                    // alone.
                    if (dialogShowing) {
                        try {
                            View whiteParent = findViewById(R.id.nowplaying_background);
                            if (whiteParent != null) {
                                ColorDrawable colorDrawable = (ColorDrawable) whiteParent.getBackground();
                                if (colorDrawable != null)
                                    color = colorDrawable.getColor();
                            }
                        } catch (Exception e) {
                        }
                        downloadToolbar.setBackgroundColor(color);
                    } else {
                        try {
                            int leftColor = 0;
                            View player = findViewById(R.id.nowplaying);
                            if (player != null) {
                                ColorDrawable colorDrawable1 = (ColorDrawable) player.getBackground();
                                if (colorDrawable1 != null)
                                    leftColor = colorDrawable1.getColor();
                            }

                            int rightColor = 0;
                            View player2 = findViewById(R.id.nowplaying_background);
                            if (player2 != null) {
                                ColorDrawable colorDrawable2 = (ColorDrawable) player2.getBackground();
                                if (colorDrawable2 != null)
                                    rightColor = colorDrawable2.getColor();
                            }
                            // Blends the two panel colours only when both were found. A 0 means
                            // that view had no ColorDrawable, and then the theme background stays.
                            if ((leftColor != 0) && (rightColor != 0))
                                color = ColorMath.blend(leftColor, rightColor);
                        } catch (Exception e) {
                        }
                        downloadToolbar.setBackgroundColor(color);
                    }

                    int tintColor = ThemeUtils.getIconColor();
                    if (BuildUtils.isLollipopOrLater()) {
                        ColorStateList buttonColors = ColorStateList.valueOf(tintColor);
                        downloadIcon.setImageTintList(buttonColors);
                        buttonColors = ColorStateList.valueOf(ThemeUtils.getSecondaryIconColor());
                        downloadCancelButton.setImageTintList(buttonColors);
                    } else {
                        downloadIcon.setColorFilter(tintColor);
                        downloadCancelButton.setColorFilter(tintColor);
                    }

                    // In the error state the ring takes the icon colour instead of the progress
                    // colour.
                    int progressColor = ThemeUtils.getProgressColor();
                    try {
                        int result = ((Integer) downloadToolbar.getTag()).intValue();
                        if (result != 0)
                            progressColor = ThemeUtils.getIconColor();
                    } catch (Exception e) {
                    }
                    if (downloadCircularProgress != null) {
                        downloadCircularProgress.setProgressColor(progressColor);
                        downloadCircularProgress.setProgressBackgroundColor(ThemeUtils.getProgressBackgroundColor());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks the toolbar as failed: tag -10 makes updateDownloadToolbarColors use the error
     * colours, and the title is added to the current status text. The message is not shown, and
     * the next progress report sets the tag back to 0.
     */
    public final void setDownloadError(String title, String msg) {
        try {
            if (downloadToolbar == null)
                return;

            downloadToolbar.setTag(Integer.valueOf(-10));

            downloadIcon.setImageResource(R.drawable.swipe_btn_error);
            updateDownloadToolbarColors();

            String titleStr = downloadStatus.getText().toString();
            titleStr += " - " + title;
            downloadStatus.setText(titleStr);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the rows in the new theme. ListView wraps its adapter in a HeaderViewListAdapter
     * when headers are present, so it is unwrapped to reach the adapter to reset. Then the layout
     * is recomputed, the multi-select bar is recoloured if it shows, and the header buttons are
     * repainted.
     */
    @Override
    public void refreshTheme(boolean force) {
        super.refreshTheme(force);
        // As while the screen is built: rows inflated in the new theme, then the screen's background
        if (listView2 != null) {
            ListAdapter rows = listView2.getAdapter();
            if (rows instanceof HeaderViewListAdapter)
                rows = ((HeaderViewListAdapter) rows).getWrappedAdapter();
            if (rows instanceof BaseAdapter)
                resetAdapter(listView2, (BaseAdapter) rows, true);
        }
        onLayoutChanged();
        if (isMultiSelectVisible())
            updateMultiSelectColors();
        refreshHeaderColors();
    }

    /**
     * Views of one album-info header layout, kept so they are inflated and wired only once.
     */
    public static class AlbumInfoHolder {
        public Button playButton;
        public Button shuffleButton;
        public View headerView;

        public Button getPlayButton() {
            return playButton;
        }

        public Button getShuffleButton() {
            return shuffleButton;
        }

        public View getHeaderView() {
            return headerView;
        }

        public void setPlayButton(Button button) {
            playButton = button;
        }

        public void setShuffleButton(Button button) {
            shuffleButton = button;
        }

        public void setHeaderView(View  view) {
            headerView = view;
        }
    }

    /**
     * Debounces content changes. Each change cancels the pending refresh and posts it again, so a
     * burst of changes gives one onMediaContentChanged call contentDelay ms after the last
     * change.
     */
    public class ContentChangeObserver extends ContentObserver {

        public ContentChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger.log("CONTENT: ActivityBase: ContentObserver onChange: " + uri);
            try {
                // The pending refresh is cancelled in every case. A new one is posted only while
                // the activity is active and the service is bound, so changes arriving otherwise
                // are dropped.
                listView2.removeCallbacks(contentChangedRunnable);
                if ((activityState != 0) && (playbackService != null)) {

                    onContentChangeStart();

                    listView2.postDelayed(contentChangedRunnable, contentDelay);
                    Logger.log("CONTENT: Activity_Base: ContentObserver onChange: postDelayed: " + contentDelay);

                    if (pendingContentDelay >= 0) {
                        contentDelay = pendingContentDelay;
                        pendingContentDelay = -1;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Receives the stored method, 1 or 3.
     */
    public interface SearchMethodCallback {
        void onSearchMethodChosen(int mode);
    }

    /**
     * Receives progress (resultCode 1) and completion (resultCode 2) from JDownloadService and
     * reflects them in the download toolbar. It is handed to the service in
     * registerDownloadReceiver.
     */
    public class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            try {
                // Ensures the toolbar views are found before the result is shown.
                updateDownloadToolbar();

                // 1: progress, 2: finished
                if (resultCode == 1) {
                    String filename = resultData.getString("cur_filename");
                    int idx = resultData.getInt("cur_pos");
                    int count = resultData.getInt("max_pos");
                    int sub_idx = resultData.getInt("cur_pos_progress");
                    long progress = resultData.getLong("cur_progress");
                    long max_progress = resultData.getLong("max_progress");
                    showDownloadProgress(filename, idx, count, sub_idx, progress, max_progress);
                    setDownloadToolbarVisible(true);
                } else if (resultCode == 2) {
                    int resultInt = resultData.getInt("result_code");
                    String resultTitle = resultData.getString("result_title");
                    String resultMsg = resultData.getString("result_msg");
                    Logger.log(String.format("DOWNLOAD: result: (%d) %s - %s", resultInt, resultTitle, resultMsg));

                    // A result code of -10 or below shows the error state and leaves the toolbar
                    // visible; any other code hides it.
                    if (resultInt <= -10)
                        setDownloadError(resultTitle, resultMsg);
                    else
                        setDownloadToolbarVisible(false);
                }

            } catch (Exception e) {
            }
        }
    }
}
