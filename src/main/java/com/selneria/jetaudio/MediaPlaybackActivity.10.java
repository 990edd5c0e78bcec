package com.selneria.jetaudio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import com.selneria.jetaudio.dialog.CreatePlaylistDialog;

import unnamed.AdsUtils;
import unnamed.DisplayUtils;
import unnamed.FeatureFlags;
import unnamed.LatencyKeyUtil;
import unnamed.Logger;
import unnamed.MediaFile2;
import unnamed.PathUtils;
import unnamed.ScreenSetup;
import unnamed.ThemeSettings;
import unnamed.VisModes;

public class MediaPlaybackActivity extends Activity_Base implements View.OnClickListener,
        View.OnLongClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener, Animation.AnimationListener,
        View.OnCreateContextMenuListener {
    public static int minFlingDistance = 0;
    public static int minFlingVelocity = 0;

    public ImageButton addToButton;
    public MediaUtils.Equalizer equalizerController;
    public SharedPreferences.Editor prefsEditor;

    public Animation albumArtInAnimation;
    public Animation albumArtOutAnimation;
    public Animation animation;
    public Animation backgroundOutAnimation;

    public View albumArtContainer2;
    public View bottomPanelView;
    public View podcastControlLayout;
    public ImageView albumArtView2;
    public ImageButton preferenceButton;

    public boolean receiversRegistered = false;
    public boolean muted = false;
    public boolean controlsHidden = false;
    public boolean extraControlsHidden = false;
    public boolean hideBottomControls = true;
    public int defaultLyricFontSize = 3;
    public Dialog dialog = null;
    public int displayMode = 0;
    public boolean useActionSheet = false;
    public String defaultBalanceText = "100";
    public boolean isLaunchingBrowser = false;
    public int exitOnFinish = 0;
    public long abRepeatEndTime = -1L;
    public boolean gesturesLocked = false;
    public boolean isUiUpdatePaused = false;

    public boolean visualizationEnabled = false;
    public int lastVolumePercent = 0;
    public boolean visualizationFullscreen = false;
    public boolean canTapToToggle = true;
    public boolean hideStatusBarFullscreen = false;
    public boolean hideControlsFullscreen = true;
    public int autoChangeInterval = 0;
    public int autoOffMode = 0;
    public boolean isSeekingByGesture = false;

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        adShown = true;
        if (super.onContextItemSelected(item)) {
            item.getItemId();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("MAIN : onCreate");

        equalizerController = MediaUtils
                .bindToService(this, this.serviceConnection);
        // Integer.valueOf throws on a non-numeric stored value. This call is outside any try, so
        // such a value ends onCreate here.
        displayMode = Integer.valueOf(this.prefs.getString(getThemePreferencesName(), "1"));
        albumArtBlackWhite = prefs.getBoolean("player_albumart_bw", false);
        useActionSheet = prefs.getBoolean("use_action_sheet_player", true);

        int themeId = ThemeSettings
                .getThemeId(
                        this,
                        Integer.valueOf(this.prefs.getString(
                                "playbackwindow_background_preferences", "3")));
        ThemeSettings.setThemeId(
                MediaPlaybackActivity.this, themeId);
        ScreenSetup.apply(this);

        // setTheme only affects views inflated after it runs, so this block must stay ahead of
        // initViews. ThemeSettings.setThemeId runs first because isDark and variant are read right
        // after it.
        if (ThemeSettings.isDark()) {
            if (ThemeSettings.variant == 1) {
                setTheme(R.style.jetAudioTheme_Player_Dark_Light);
            } else {
                setTheme(R.style.jetAudioTheme_Player_Dark);
            }
        } else {
            setTheme(R.style.jetAudioTheme_Player_Light);
        }

        loadBackgroundPictureMode();

        this.prefsEditor = this.prefs.edit();

        this.defaultLyricFontSize = getResources().getInteger(R.integer.lyric_font_size_def);
        this.controlsHidden = this.prefs.getBoolean("playbackwindow_hide_controls_FLAG", false);
        this.extraControlsHidden = this.prefs.getBoolean("playbackwindow_hide_progress_FLAG", false);
        this.hideBottomControls = this.prefs.getBoolean("playbackwindow_hide_volume_FLAG", true);

        initViews();

        initAnimations();
        ThemeSettings.applyColors(this);
        applyBackground(null, true);

        updateControlVisibility2();

        updateSongInfoVisibility();

        initGestureListeners();

        this.albumArtInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        this.albumArtInAnimation.setAnimationListener(this);

        this.albumArtOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        this.albumArtOutAnimation.setAnimationListener(this);

        this.animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        this.animation.setAnimationListener(this);

        this.backgroundOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        this.backgroundOutAnimation.setAnimationListener(this);

        this.muted = MediaUtils.isMuted();

        updateMuteState(true, false);

        // Each receiver registered here has a matching unregister in onDestroy. Adding a receiver
        // means adding both calls.
        Logger.registerReceiver(
                this, this.gapCountReceiver, new IntentFilter(
                        "com.selneria.jetaudio.gapCount"));
        Logger.registerReceiver(
                this, this.audioRouteReceiver, new IntentFilter(
                        "com.selneria.jetaudio.audioRouteChanged"));
        registerReceivers();
        loadSpeedOptions();
        updateControlVisibility();
        loadLyricSetting();
        setupAdLayout();
        updateSystemBars(false);
        registerForContextMenu(this.preferenceButton);
        registerForContextMenu(this.addToButton);
        showPurchaseIfNeeded(true);
        releaseIfIdle();
        loadBackgroundPicture();

        try {
            if (FeatureFlags.hasVisualization()) {
                this.lastVolumePercent = VisModes.getSavedMode(this);
                this.visualizationEnabled = this.prefs.getBoolean("playbackwindow_visualization_flag", false);
                this.visualizationFullscreen = this.prefs.getBoolean("player_visualization_fullscreen", true);
                this.isSeekingByGesture = false;
                this.canTapToToggle = this.prefs.getBoolean("vis_fullscreen_hide_tag", true);
                this.hideStatusBarFullscreen = this.prefs.getBoolean("vis_fullscreen_hide_status_bar", false);
                this.hideControlsFullscreen = this.prefs.getBoolean("vis_fullscreen_hide_controls", true);
                // A non-numeric value in either of these two preferences throws into the empty
                // catch. The fields below it keep their defaults and visSetFlag is not called.
                this.autoOffMode = Integer.valueOf(this.prefs.getString("display_autooff_mode", "0"));
                this.autoChangeInterval = Integer.valueOf(this.prefs.getString("player_visualization_auto_change", "0"));
                if (this.visualizationEnabled) {
                    JFilePlayer.visSetFlag(1);
                } else {
                    JFilePlayer.visSetFlag(0);
                }
            }
        } catch (Exception e) {
        }

        refreshTrackInfo(true);
        // The back callback is registered only when this activity is the root of its task.
        if (isTaskRoot()) {
            registerPlayerBackCallback(true);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        try {

            MediaFile2 mediaFile = MediaUtils.getCurrentFile();

            int viewId = view.getId();
            switch (viewId) {
                case R.id.tb_preference:
                    String[] itemText = addPlaylistMenuItems(menu, mediaFile);
                    if (itemText != null) {
                        menu.setHeaderTitle(LatencyKeyUtil.formatTitle(itemText[0], itemText[1]));
                    }
                    applyMenuOptions(menu);
                    break;
                case R.id.albumart:
                case R.id.lyricView:
                    itemText = addSongMenuItems(menu, mediaFile);
                    if (itemText != null) {
                        menu.setHeaderTitle(LatencyKeyUtil.formatTitle(itemText[0], itemText[1]));
                    }
                    applyMenuOptions(menu);
                    break;
                case R.id.tb_addto:
                    // The add-to button shows the track menu instead of filling this context menu.
                    // Network files get only a toast unless network playlists are supported.
                    if (mediaFile.isLocal() || FeatureFlags.supportsNetworkPlaylist()) {
                        showTrackMenu(mediaFile);
                    } else {
                        // Duration 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(this, R.string.network_file_playlist_not_supported, 0).show();
                    }
                    break;

            }
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem item;
        try {
            MediaFile2 mediaFile = MediaUtils.getCurrentFile();

            if (FeatureFlags.shouldOfferPurchase(this)) {
                item = menu.add(0, 54, 0, R.string.purchase_and_unlock_title);
                item.setIcon(this.getTintedDrawable(R.drawable.ic_menu_purchase));
            }

            item = menu.add(0, 1, 0, R.string.add_to_playlist);
            item.setIcon(this.getTintedDrawable(R.drawable.ic_menu_add_playlist));
            // Delete and ringtone items exist only for local files. Delete is added disabled when
            // the path is not deletable, and the ringtone item is left out while the ringtone is
            // locked.
            if (mediaFile.isLocal()) {
                item = menu.add(0, 10, 0, R.string.delete_item);
                item.setIcon(this.getTintedDrawable(R.drawable.ic_menu_delete));
                item.setEnabled(PathUtils.isDeletable(mediaFile.getPath(), false));
                if (!MediaUtils.isRingtoneLocked(this, mediaFile.getId())) {
                    if (MediaUtils.isRingtone(this, mediaFile.getId())) {
                        item = menu.add(0, 2, 0, R.string.ringtone_menu_short);
                        item.setIcon(R.drawable.ic_menu_empty);
                    } else {
                        item = menu.add(0, 2, 0, R.string.ringtone_menu_short);
                        item.setIcon(R.drawable.ic_menu_empty);
                    }
                }
            }

            if (FeatureFlags.isShareEnabled()) {
                SubMenu sub = menu.addSubMenu(0, 19, 0, R.string.share);
                sub.setIcon(this.getTintedDrawable(R.drawable.ic_menu_share));
            }

            item = menu.add(0, 14, 0, R.string.settings);
            item.setIcon(this.getTintedDrawable(R.drawable.ic_menu_preferences));
            addPlayerSubMenu(menu, 0, true);

            item = menu.add(0, 13, 0, getString(R.string.effectspanel) + "...");
            item.setIcon(this.getTintedDrawable(R.drawable.ic_menu_eq));

            item = menu.add(0, 29, 0, R.string.exit);
            item.setIcon(R.drawable.ic_menu_empty);
        } catch (Exception e) {
        }

        // The menu is shown even if building it threw partway, so it can appear with only some
        // items.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("MAIN : onDestroy");
        Logger.unregisterReceiver(this, this.gapCountReceiver);
        Logger.unregisterReceiver(this, this.audioRouteReceiver);

        try {
            unregisterReceivers();

            // Unbinding and clearing both references sit in one try, so a failure in
            // unregisterReceivers skips them. The two Logger receivers above are released
            // regardless.
            MediaUtils.unbindFromService(this.equalizerController);
            this.equalizerController = null;
            this.playbackService = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the dialog held in this.dialog reloads speed options on dismissal. Other dialogs
        // dismissed through this listener are ignored.
        if (dialog == this.dialog) {
            loadSpeedOptions();
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        Logger.log("MT: onDoubleTap: ");

        if (FeatureFlags.hasFullVisualization() || ((FeatureFlags.hasVisualization()) && (AdsUtils.isVisualizationAllowed()))) {
            try {
                // A double tap in a positive touch region toggles the visualization and skips the
                // scan and pause handling. An exception here falls through to that handling
                // instead.
                if (getTouchRegion(event) > 0) {
                    boolean vis = !isVisualizationReady();
                    setVisualizationEnabled(vis);
                    return true;
                }
            } catch (Exception e) {
            }

        }

        if (getLayoutMode() == 1) {
            int screenWidth = DisplayUtils.getScreenSize(this).x;
            // On a 1080 px wide screen, scanZone is 216 and pauseZone is 864. A double tap in the
            // left fifth scans backward, one in the right fifth scans forward, and anything
            // between pauses.
            int scanZone = screenWidth / 5;
            int pauseZone = scanZone * 4;

            Logger.log("SCAN: " + scanZone + ", " + pauseZone + ", " + event.getX());
            if (event.getX() < scanZone) {
                scanBackward(-1, -10000L);
            } else if (event.getX() > pauseZone) {
                scanForward(-1, -10000L);
            } else {
                pausePlaybackWithAd();
            }

        } else {
            pausePlaybackWithAd();
        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // Without a service connection, flings are not consumed and do nothing. The same holds
        // while gestures are locked or UI updates are paused.
        if (this.playbackService == null) {
            return false;
        }
        if ((this.gesturesLocked) || (this.isUiUpdatePaused)) {
            return false;
        }
        // Both thresholds are computed on first use and then kept in static fields shared by every
        // instance, with 0 meaning not yet computed. 30 dp at a density of 2.0 gives 60 px. A
        // later density change does not recompute them.
        if (minFlingDistance == 0) {
            minFlingDistance = (int) (30.0F * getResources().getDisplayMetrics().density);
        }
        if (minFlingVelocity == 0) {
            minFlingVelocity = ViewConfiguration.get(this).getScaledMinimumFlingVelocity();
        }
        float startX = event2.getX() - event1.getX();
        float startY = event2.getY() - event1.getY();
        float startXABS = Math.abs(startX);
        float startYABS = Math.abs(startY);
        boolean isSwipeInVis = false;
        boolean isSwipeRight = this.prefs.getBoolean("playbackwindow_reverse_direction_FLAG", false);

        // Only the signed horizontal delta is flipped. The absolute values used for the thresholds
        // were taken before the flip, so reversing the direction never changes which flings
        // qualify.
        if (isSwipeRight) {
            startX = -startX;
        }

        boolean isSwipeRight2 = false;
        boolean swipeUpDown = false;
        try {
            // A fling is classed as horizontal or vertical by its larger axis. A tie goes to
            // horizontal. The winning axis must pass both the distance and the velocity threshold,
            // or the fling does nothing.
            if ((startXABS >= startYABS) && (startXABS > minFlingDistance) && (Math.abs(velocityX) > minFlingVelocity)) {
                isSwipeRight2 = true;
            } else if ((startXABS < startYABS) && (startYABS > minFlingDistance) && (Math.abs(velocityY) > minFlingVelocity)) {
                swipeUpDown = true;
            }

            if (isSwipeRight2) {
                int[] tmpXY = getLocalTouchPoint(event1);
                if (tmpXY != null) {
                    // only the upper third of the album art (all of it in layout mode 2) counts as the visualization area
                    int vHeight = this.albumArtView2.getHeight() / 3;
                    if (getLayoutMode() == 2) {
                        vHeight = this.albumArtView2.getHeight();
                    }
                    if ((tmpXY[0] >= 0) && (tmpXY[0] < this.albumArtView2.getWidth()) && (tmpXY[1] >= 0) && (tmpXY[1] < vHeight)) {
                        isSwipeInVis = true;
                    }
                    if (!isSwipeInVis) {
                        tmpXY = getLocalTouchPoint(event2);
                        if ((tmpXY != null) && (tmpXY[0] >= 0) && (tmpXY[0] < this.albumArtView2.getWidth())) {
                            if ((tmpXY[1] >= 0) && (tmpXY[1] < vHeight))
                                isSwipeInVis = true;
                        }
                    }
                }
            }


            boolean visReady = isVisualizationReady();
            if ((visReady) && (isSwipeInVis) && (this.prefs.getBoolean("player_visualization_use_gesture", true))) {
                if (isSwipeRight2) {
                    // After any reversal, a leftward swipe (negative delta) steps the
                    // visualization mode by +1 and a rightward swipe steps it by -1.
                    int step = -1;
                    if (startX < 0.0F)
                        step = 1;
                    cycleVisualizationMode(step, true);
                }

            } else if (isSwipeRight2) {
                if (startX < 0.0F) {
                    if (this.prefs.getBoolean("Fling_Flag", true)) {
                        pausePlayback();
                    }
                } else if (this.prefs.getBoolean("Fling_Flag", true)) {
                    skipToPrevious(true);
                }
            } else if (swipeUpDown) {
                if ((this.prefs.getBoolean("Swip_up_down_Flag", true)) && (!this.isLaunchingBrowser)) {
                    // Screen Y grows downward, so an upward swipe passes -1 and a downward swipe
                    // passes 1. The browser is not opened again while isLaunchingBrowser is set.
                    openNowPlayingBrowser(startY < 0.0F ? -1 : 1);
                }

            }

            // The fling is reported as consumed even when it matched no action. The catch path
            // also returns true.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int repatCount = event.getRepeatCount();

        // Until the service connection sets playbackService, every key, including ones the base
        // class would handle, is reported unhandled without reaching super.
        if (this.playbackService == null) {
            return false;
        }
        switch (keyCode) {

            case KeyEvent.KEYCODE_SPACE:
                pausePlaybackWithAd();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                pausePlaybackWithAd();
                return true;
            case KeyEvent.KEYCODE_S:
                showShuffleNotification();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isFullscreenPlayer()) {
                    // While the key is held, scanning receives the repeat count and the time held
                    // so far. On release, onKeyUp sends -1 with the total held time.
                    scanBackward(repatCount, event.getEventTime() - event.getDownTime());
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isFullscreenPlayer()) {
                    scanForward(repatCount, event.getEventTime() - event.getDownTime());
                    return true;
                }
                return super.onKeyDown(keyCode, event);

        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.playbackService == null) {
            return false;
        }
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (isFullscreenPlayer()) {
                        scanBackward(-1, event.getEventTime() - event.getDownTime());
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isFullscreenPlayer()) {
                        scanForward(-1, event.getEventTime() - event.getDownTime());
                        return true;
                    }
                    break;
            }
        } catch (Exception e) {
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onLongClick(View view) {
        if (this.playbackService == null) {
            return false;
        }
        boolean happy = false;
        switch (view.getId()) {

            case R.id.pause:
                showGaplessDialog();
                return true;
            case R.id.trackname:
                happy = dispatchSearchAction(36);
                // A false result from the search dispatch means nothing matched, and the user gets
                // the no-result toast. The long-click is still reported as handled.
                if (!happy) {
                    Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.artistname:
                happy = dispatchSearchAction(34);
                if (!happy) {
                    Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.albumname:
                happy = dispatchSearchAction(35);
                if (!happy) {
                    Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.fastSpeed:
                showDialog();
                return true;
            case R.id.slowSpeed:
                showDialog2();
                return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        Logger.log("MT: onLongPress: " + event.getPointerCount());

        if (this.playbackService == null) {
            return;
        }
        // Multi-finger long presses are ignored, so only a single-finger press opens the menu.
        if (event.getPointerCount() > 1) {
            return;
        }
        this.albumArtView2.performHapticFeedback(0);
        if (!this.useActionSheet) {
            // The album art is registered for a context menu only around this one opening. This
            // keeps an ordinary long-click on the view from opening it on its own.
            registerForContextMenu(this.albumArtView2);
            openContextMenu(this.albumArtView2);
            unregisterForContextMenu(this.albumArtView2);
        } else {
            showContextMenu(this.albumArtView2);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so the getIntent calls below return the new intent rather than
        // the one the activity was created with.
        setIntent(intent);
        handleSearchIntent(getIntent());
        startPlaybackFromIntent(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the base class handles never reach the playlist cases below.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        if (this.playbackService == null) {
            return false;
        }
        try {

            MediaUtils.getCurrentAlbumId();

            MediaUtils.getCurrentArtistId();

            MediaUtils.getCurrentAudioId();

            MediaFile2 mediaFile = MediaUtils.getCurrentFile();
            switch (item.getItemId()) {

                case 4:
                    if (mediaFile.isLocal()) {
                        Intent intent = new Intent();
                        intent.putExtra("fromPlayer", 1);
                        intent.setClass(this, CreatePlaylistDialog.class);
                        startActivityForResult(intent, 4);
                    }
                    return true;
                case 3:
                    // The target playlist comes from the "playlist" extra on the item's intent,
                    // defaulting to 0. Non-local files are silently ignored.
                    long playlistId = 0;
                    long[] dstFiles;
                    if (mediaFile.isLocal()) {
                        dstFiles = new long[1];
                        dstFiles[0] = mediaFile.getId();
                        Intent intent = item.getIntent();
                        playlistId = intent.getLongExtra("playlist", 0L);
                        MediaUtils.addToPlaylist(this, playlistId, dstFiles, false);
                    }
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
        }
        // True is returned even when the handling above threw and was swallowed.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("MAIN : onPause\n");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Returning false here keeps the options menu from showing until the service is connected.
        if (this.playbackService == null) {
            return false;
        }

        // Visibility and enabled state are recomputed on every opening because the current file
        // can change after onCreateOptionsMenu has built the items.
        updatePartyShuffleMenuItem(menu);
        try {
            MediaFile2 mediaFile = MediaUtils.getCurrentFile();

            MenuItem item = menu.findItem(1);
            if (item != null) {
                // Adding to a playlist stays enabled for network files only when the feature flag
                // allows network playlists.
                item.setEnabled(FeatureFlags.supportsNetworkPlaylist() || mediaFile.isLocal());
            }

            item = menu.findItem(10);
            if (item != null) {
                if (mediaFile.isLocal()) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }

            item = menu.findItem(19);
            if (item != null) {
                SubMenu s = item.getSubMenu();
                s.setHeaderTitle(getResources().getString(R.string.attachement_title));
                boolean isLocal = PathUtils.isLocal(mediaFile.getPath());
                MediaUtils.addShareMenuItems(this,
                        s, !isLocal);
            }

            boolean enableNetwork = AdsUtils.isNetworkEnabled(this);
            item = menu.findItem(67);
            if (item != null) {
                item.setEnabled(enableNetwork);
            }

            item = menu.findItem(89);
            if (item != null) {
                item.setEnabled(prefs.getBoolean("use_new_button", true));
            }

            MediaUtils.updateMenuItems(this, menu);

            item = menu.findItem(2);
            if (item != null) {
                if (mediaFile.isLocal()) {
                    item.setVisible(true);
                    try {
                        if (MediaUtils.isRingtoneLocked(this, mediaFile.getId())) {
                            item.setEnabled(false);
                        } else {
                            item.setEnabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    item.setVisible(false);
                }
            }
        } catch (Exception e) {
        }

        return true;
    }
}
