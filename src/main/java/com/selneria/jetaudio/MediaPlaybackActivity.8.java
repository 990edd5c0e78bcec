package com.selneria.jetaudio;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.selneria.jetaudio.ui_component.blurview.BlurView;
import com.selneria.jetaudio.ui_component.roundedimageview.JRoundedImageView;

import unnamed.AdsUtils;
import unnamed.BuildUtils;
import unnamed.DisplayUtils;
import unnamed.FeatureFlags;
import unnamed.LatencyKeyUtil;
import unnamed.PathUtils;
import unnamed.ThemeSettings;
import unnamed.ThemeStyles;
import unnamed.VisModes;
import unnamed.WindowFlags;

public class MediaPlaybackActivity extends Activity_Base implements
        View.OnClickListener, View.OnLongClickListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, DialogInterface.OnDismissListener,
        SeekBar.OnSeekBarChangeListener, Animation.AnimationListener, View.OnCreateContextMenuListener {
    public boolean receiversRegistered = false;

    public TextView extraText;
    public TextView extraInfoTextView;
    public TextView artistTextView;
    public TextView albumArtistTextView;
    public View extraPanel, extraPanelView;
    public View controlLayout;
    public View podcastControlLayout;
    public View bottomControlsView;
    public View bottomPanelView;
    public View balancePanelView;
    public View centerBackgroundView;
    public ImageButton playPauseButton;
    public boolean isRepeatOn = false;
    public View albumArtContainer2;
    public View albumArtContainer3;
    public View albumArtAnimView;
    public View albumArtBackground;
    public ImageView albumArtView2;
    public ImageView albumArtBackView;
    public ImageView fileTypeIcon2;
    public View audioPlayerView;
    public boolean control2Enabled = true;
    public boolean controlsHidden = false;
    public boolean extraControlsHidden = false;
    public boolean hideBottomControls = true;
    public BlurView topBlurView;
    public BlurView bottomBlurView;
    public ScrollView lyricScrollView;
    public TextView artistNameView;
    public ImageButton lyricSearchButton;
    public int defaultLyricFontSize = 3;

    /** Display mode */
    public int displayMode = 0;

    public boolean isLaunchingBrowser = false;
    public long lastTouchTime = 0L;
    public int lastVolumePercent = 0;
    public boolean canTapToToggle = true;

    public boolean hideStatusBarFullscreen = false;
    public boolean hideControlsFullscreen = true;

    /**
     * Displays the lyrics
     */
    public final void showLyrics() {
        // The service field is read once so the null check and all later calls use the same
        // instance.
        final MediaPlaybackService s = playbackService;
        if (s == null) {
            return;
        }
        setLyricsVisible(true, true);
        try {
            byte[] lyrics = s.getEmbeddedLyrics();
            // Remote tracks without embedded lyrics show the no-lyrics text and search button at
            // once, without looking for a lyrics file beside the track.
            if (lyrics == null && PathUtils.isRemote(s.getPath())) {
                artistNameView.setText(getString(R.string.no_lyrics));
                if (lyricSearchButton != null)
                    lyricSearchButton.setVisibility(View.VISIBLE);
                return;
            } else if (lyrics == null) {
                lyrics = MediaUtils.readLyricsFile(s.getPath());
            }
            // Starts empty so that missing or undecodable lyrics fall into the no-lyrics branch
            // below.
            String sLIrics = "";
            if (lyrics != null) {
                sLIrics = LatencyKeyUtil.decodeText(lyrics, charsetName, false);
            }
            if (TextUtils.isEmpty(sLIrics)) {
                artistNameView.setText(getString(R.string.no_lyrics));
                if (lyricSearchButton != null)
                    lyricSearchButton.setVisibility(View.VISIBLE);
            } else {
                // Carriage returns are normalised to line feeds. CRLF must be replaced before a
                // lone CR; in the other order "\r\n" would become "\n\n" and double every line
                // break.
                sLIrics = sLIrics.replace("\r\n", "\n").replace("\r", "\n");
                int DefaultLyricFontSize = prefs.getInt("LyricFontSize", defaultLyricFontSize);
                // The stored preference is an offset from 10 sp; the default of 3 gives 13 sp.
                artistNameView.setTextSize(10 + DefaultLyricFontSize);
                artistNameView.setText(sLIrics);
                if (lyricSearchButton != null)
                    lyricSearchButton.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // The lyric panel was already made visible above, so on failure it stays visible with
            // its previous text.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Only unmodified key-down events are intercepted; key-up and modified keys always go
            // to the default dispatch.
            if (event.getAction() == KeyEvent.ACTION_DOWN && !event.isAltPressed()
                    && !event.isCtrlPressed() && !event.isShiftPressed()
                    && !event.isFunctionPressed() && !event.isMetaPressed()) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // In fullscreen visualization, a plain D-pad or Enter press first reveals
                        // the controls and is consumed. If the controls cannot be shown, the press
                        // still restarts the timer and falls through to normal handling.
                        if (isFullscreenVisualizationShown()) {
                            boolean visible = canShowControls();
                            restartAutoHideTimer();
                            if (visible) {
                                playPauseButton.requestFocus();
                                setAllControlsVisibility(true, true);
                                return true;
                            }
                        }
                }
            }
        } catch (Exception e) {
        }
        // Exceptions in the shortcut handling are swallowed so the event still reaches the default
        // dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Auto hide control view after n seconds
     */
    public final void scheduleAutoHide(int duration) {
        // Any pending message 21 is removed first so at most one is queued. A duration of 0 or
        // less just cancels it.
        messageHandler.removeMessages(21);
        if (duration > 0) {
            messageHandler.sendEmptyMessageDelayed(21, duration * 1000);
        }
    }

    /**
     * Set lyrics visible/invisible with animation
     */
    public final void setLyricsVisible(boolean bVisible, boolean bAnim) {
        try {
            // Nothing happens when the view is already in the requested state, so repeated calls
            // do not restart the fade.
            if (bVisible && artistNameView.getVisibility() != View.VISIBLE) {
                artistNameView.setVisibility(View.VISIBLE);
                lyricScrollView.setVisibility(View.VISIBLE);
                if (bAnim)
                    artistNameView
                            .startAnimation(AnimationUtils.loadAnimation(this,
                                    R.anim.fade_in_medium));
            } else if (!bVisible && artistNameView.getVisibility() == View.VISIBLE) {
                if (bAnim)
                    artistNameView.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.fade_out));
                // INVISIBLE rather than GONE keeps the lyric area's layout space.
                artistNameView.setVisibility(View.INVISIBLE);
                lyricScrollView.setVisibility(View.INVISIBLE);
                if (lyricSearchButton != null)
                    lyricSearchButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Steps through the A-B repeat states: sets point A, then point B, then clears both
     */
    public final void seekBackward() {
        final MediaPlaybackService s = playbackService;
        if (s != null) {
            try {
                // Despite the names, duration holds the A point (repeat start) and ABRepeatStart
                // holds the B point (repeat end). A value of 0 or less means the point is unset.
                long duration = s.getRepeatStartPosition();
                long ABRepeatStart = s.getRepeatEndPosition();
                if (duration <= 0 && ABRepeatStart <= 0) {
                    long pos = s.position();
                    // The mark is placed 300 before the current position and clamped at 0. For
                    // example, 5000 gives 4800 and 200 gives 0.
                    pos = Math.max(0, pos - 300);
                    s.setRepeatStartPosition(pos);
                    updateABRepeatColors();
                } else if (duration > 0 && ABRepeatStart <= 0) {
                    long pos = s.position();
                    pos = Math.max(0, pos - 300);
                    // A new point that is not after A moves A instead, so B is never set at or
                    // before A. Otherwise the point becomes B and playback jumps back to A to
                    // start the loop.
                    if (pos <= duration) {
                        s.setRepeatStartPosition(pos);
                        updateABRepeatColors();
                    } else {
                        s.setRepeatEndPosition(pos);
                        s.seek(duration, false);
                        updateABRepeatColors();
                    }
                } else {
                    // This branch is reached when B is set, whether or not A is, so a third press
                    // always clears both points.
                    s.clearRepeat();
                    s.setRepeatStartPosition(0);
                    s.setRepeatEndPosition(0);
                    updateABRepeatColors();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Restart the auto-hide timer
     */
    public final void restartAutoHideTimer() {
        scheduleAutoHideControls(4);
    }

    /**
     * Show controls temporarily. The controls will be hidden again after two seconds
     *
     * @param animate animates the show/hide process
     */
    public final void showControlsTemporarily(boolean animate) {
        if (canShowControls() && canTapToToggle) {
            setControlsVisibility(true, animate);
            scheduleShowTimeout(2);
        }
    }

    public final void setMuted(boolean muted) {
        int mode = muted ? 1 : 0;
        showMessage("mute", mode);
    }

    /**
     * Scheduled auto-hidden
     *
     * @param duration in seconds
     */
    public final void scheduleAutoHideControls(int duration) {
        // Both the auto-hide (22) and show-timeout (23) messages are dropped, so restarting the
        // timer also cancels a pending show timeout. A new message is queued only in fullscreen
        // visualization and for a positive duration; for example, 4 becomes 4000 ms.
        messageHandler.removeMessages(22);
        messageHandler.removeMessages(23);
        if (duration > 0 && isFullscreenVisualizationShown()) {
            messageHandler.sendEmptyMessageDelayed(22, duration * 1000);
        }
    }

    /**
     * Open now-playing Activity
     */
    public final void openNowPlayingBrowser(int direction) {
        // Set before launching so the rest of the activity can tell the browser was opened on
        // purpose.
        isLaunchingBrowser = true;
        startActivity(new Intent(Intent.ACTION_EDIT).setClass(this,
                TrackBrowserActivity.class).putExtra(
                "playlist", "nowplaying").putExtra(
                "slide_up_animation", true).putExtra(
                "show_dir", direction).putExtra(
                "parent_type", 2));

        // The slide direction follows the sign of direction, which is also passed on as show_dir.
        if (direction >= 0) {
            overridePendingTransition(R.anim.slide_top_down, R.anim.still);
        } else {
            overridePendingTransition(R.anim.slide_down_top_in, R.anim.still);
        }
    }

    /**
     * Update album art container padding
     */
    public final void updateAlbumArtPadding() {
        if (albumArtContainer2 == null) return;
        // Display modes 3 and 4 drop the bottom padding; all others use the default dimension. The
        // left, top and right padding are kept as they are.
        if (displayMode == 3 || displayMode == 4) {
            albumArtContainer2.setPadding(albumArtContainer2.getPaddingLeft(),
                    albumArtContainer2.getPaddingTop(),
                    albumArtContainer2.getPaddingRight(),
                    0);
        } else {
            albumArtContainer2.setPadding(albumArtContainer2.getPaddingLeft(),
                    albumArtContainer2.getPaddingTop(),
                    albumArtContainer2.getPaddingRight(),
                    (int) getResources().getDimensionPixelSize(
                            R.dimen.albumart_default_padding));
        }
    }

    /**
     * Schedule show-timeout
     *
     * @param duration in seconds
     */
    public final void scheduleShowTimeout(int duration) {
        // Only message 23 is replaced here; a pending auto-hide (22) is left in place.
        messageHandler.removeMessages(23);
        if (duration > 0 && isFullscreenVisualizationShown()) {
            messageHandler.sendEmptyMessageDelayed(23, duration * 1000);
        }
    }

    /**
     * Apply background/theme colors depending on the display mode
     */
    public final void applyThemeColors2() {
        final int highlightColor = ThemeSettings.getCenterBackgroundColor();
        final int browserMode = getBrowserMode();

        // Setup background
        try {
            if (isVisualizationFullscreen()) {
                ThemeSettings.applyTheme(this, VisModes.isLightMode(lastVolumePercent) ? 6 : 4);
            } else {
                ThemeSettings.applyTheme(this, ThemeStyles.DEFAULT);
            }
            applyBackground(controlLayout, 0x60000000, ThemeSettings.getPanelBackgroundResource());
            albumArtContainer2.setBackgroundColor(0);
            applyBackground(albumArtContainer2, 0x60000000, ThemeSettings.getPanelBackgroundResource());
            applyBackground(bottomControlsView, 0x60000000, ThemeSettings.getPanelBackgroundResource());
            if (balancePanelView != null) {
                if (isVisualizationFullscreen()) {
                    balancePanelView.setBackgroundColor(0);
                } else {
                    if (displayMode == -1 && browserMode == 1) {
                        balancePanelView.setBackgroundResource(ThemeSettings.getBalancePanelBackgroundResource());
                    } else if (displayMode == 4) {
                        balancePanelView.setBackgroundColor(0x60000000);
                    } else {
                        balancePanelView.setBackgroundColor(0);
                    }
                }
            }
            applyBackground(bottomPanelView, 0x60000000, ThemeSettings.getPanelBackgroundResource());
        } catch (Exception ex) {
        }

        // Podcast/Controls
        if (podcastControlLayout != null) {
            try {
                ViewGroup.MarginLayoutParams lp = null;
                // Margins are adjusted only in browser mode 1 with margin layout params. Otherwise
                // lp stays null and the layout is not requested again.
                if (podcastControlLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                        && getBrowserMode() == 1) {
                    lp = (ViewGroup.MarginLayoutParams) podcastControlLayout.getLayoutParams();
                }
                if (displayMode == 3 || displayMode == 4 || displayMode == 5) {
                    if (getBrowserMode() == 1) {
                        if (lp != null) {
                            lp.setMargins(0, lp.topMargin, 0, lp.bottomMargin);
                        }
                        if (isLightBackground()) {
                            podcastControlLayout.setBackgroundColor(getResources().getColor(
                                    R.color.player_podcast_background));
                        } else {
                            podcastControlLayout.setBackgroundColor(getResources().getColor(
                                    R.color.player_podcast_background_light));
                        }
                    } else {
                        if (isLightBackground()) {
                            podcastControlLayout.setBackgroundResource(
                                    R.drawable.shape_round_rect_podcast_background);
                        } else {
                            podcastControlLayout.setBackgroundResource(
                                    R.drawable.shape_round_rect_podcast_background_light);
                        }
                    }
                } else if (displayMode == 2 && browserMode == 1) {
                    if (lp != null) {
                        lp.setMargins(0, lp.topMargin, 0, lp.bottomMargin);
                    }
                    podcastControlLayout.setBackgroundColor(ThemeSettings.getPodcastControlBackgroundColor());
                } else {
                    if (lp != null) {
                        int margins_sides = (int) getResources().getDimensionPixelSize(
                                R.dimen.common_controls_podcast_horz_margin);
                        lp.setMargins(margins_sides, lp.topMargin, margins_sides, lp.bottomMargin);
                    }
                    podcastControlLayout.setBackgroundResource(ThemeSettings.getPodcastControlBackgroundResource());
                }
                if (lp != null) {
                    podcastControlLayout.requestLayout();
                }
            } catch (Exception ex) {
            }
        }

        // Each section has its own try so a failure in one still lets the later sections apply.
        try {
            // 1. Background view (behind audio_list_view)
            View backgroundView = findViewById(R.id.audio_player_center_background);
            if (backgroundView != null) {
                if (isVisualizationFullscreen()) {
                    backgroundView.setBackgroundColor(0);
                } else {
                    if (displayMode == -1) {
                        backgroundView.setBackgroundColor(highlightColor);
                    } else {
                        backgroundView.setBackgroundColor(0);
                    }
                }
            }

            // 2. Optional
            if (centerBackgroundView != null) {
                if (isVisualizationFullscreen()) {
                    centerBackgroundView.setBackgroundColor(0);
                } else {
                    if (displayMode == -1 && browserMode == 1) {
                        centerBackgroundView.setBackgroundColor(highlightColor);
                    } else if (displayMode == 3) {
                        centerBackgroundView.setBackgroundColor(0);
                    } else {
                        centerBackgroundView.setBackgroundColor(0);
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Extra panel
        if (extraPanelView != null) {
            try {
                if (BuildUtils.supportsStatusBarColor()) {
                    if (this.displayMode == -1 && !isVisualizationFullscreen()) {
                        extraPanelView.setBackgroundColor(ThemeSettings.getExtraPanelBackgroundColor());
                    } else {
                        extraPanelView.setBackgroundColor(0);
                    }
                    final boolean useLightStatusBar = isAdLoaded()
                            && browserMode == 2
                            && displayMode == 3;
                    if (useLightStatusBar) {
                        getWindow().setStatusBarColor(ThemeSettings.getStatusBarColor(false));
                    } else if (BuildUtils.supportsLightStatusBar() && !useLightStatusBar) {
                        // The light status bar flag is set only when an ad is loaded under a
                        // non-dark theme, and never for browser mode 2 in display mode 4 outside
                        // fullscreen visualization.
                        setSystemUiFlag(isAdLoaded() && !ThemeSettings.isDarkTheme()
                                && !(browserMode == 2
                                && displayMode == 4
                                && !isVisualizationFullscreen()), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        getWindow()
                                .setStatusBarColor(ThemeSettings.getOverlayStatusBarColor());
                    } else {
                        getWindow().setStatusBarColor(ThemeSettings.getDefaultStatusBarColor());
                    }
                } else if (this.displayMode == -1) {
                    extraPanelView.setBackgroundColor(ThemeSettings.getExtraPanelBackgroundColor());
                } else if (this.displayMode == 0
                        || this.displayMode == 2 || this.displayMode == 1
                        || this.displayMode == 3 || this.displayMode == 5) {
                    if (ThemeSettings.isDarkTheme()) {
                        extraPanelView.setBackgroundColor(0);
                    }
                }
            } catch (Exception e) {
            }
        }
        if (extraPanel != null) {
            try {
                if (isVisualizationFullscreen()) {
                    extraPanel.setBackgroundColor(0);
                } else {
                    if (this.displayMode == -1) {
                        extraPanel.setBackgroundColor(ThemeSettings.getExtraPanelBackgroundColor());
                    } else if (this.displayMode == 0
                            || this.displayMode == 2
                            || this.displayMode == 1
                            || this.displayMode == 5
                            || this.displayMode == 3) {
                        if (!AdsUtils.isAdFree(this)
                                && FeatureFlags.useWhiteBottomPanel()
                                && getBrowserMode() == 1) {
                            extraPanel.setBackgroundColor(Color.WHITE);
                        } else {
                            extraPanel.setBackgroundColor(0);
                        }
                    }
                }
            } catch (Exception e) {
            }
            // The navigation bar color is refreshed only when extraPanel exists.
            updateNavigationBarColor();
        }
        try {
            if (albumArtAnimView != null) {
                if (isVisualizationFullscreen()) {
                    albumArtAnimView.setBackgroundColor(0);
                } else if (displayMode != 3) {
                    albumArtAnimView.setBackgroundColor(0);
                }
            }
            if (isVisualizationFullscreen()) {
                albumArtView2.setVisibility(View.INVISIBLE);
            } else {
                if (displayMode == -1
                        || displayMode == 0
                        || displayMode == 2
                        || displayMode == 1) {
                    albumArtView2.setVisibility(View.VISIBLE);
                } else {
                    albumArtView2.setVisibility(View.VISIBLE);
                    albumArtView2.setImageBitmap(null);
                }
            }

            // Rounded album art corners
            if (FeatureFlags.useRoundedAlbumArt()) {
                if (albumArtView2 instanceof JRoundedImageView) {
                    if (this.displayMode == 2) {
                        ((JRoundedImageView) albumArtView2).setCornerRadius(0f);
                        ((JRoundedImageView) albumArtBackView).setCornerRadius(0f);
                    } else {
                        ((JRoundedImageView) albumArtView2)
                                .setCornerRadius(getResources().getDimensionPixelSize(
                                        R.dimen.albumart_round_corner_radius_main));
                        ((JRoundedImageView) albumArtBackView)
                                .setCornerRadius(getResources().getDimensionPixelSize(
                                        R.dimen.albumart_round_corner_radius_main));
                    }
                }
            }

        } catch (Exception ex) {
        }

        try {
            // Light themes in browser mode 1 use light text, with the time styled dark only in
            // display mode 3 outside fullscreen. Other browser modes use dark text and time only
            // in display mode 4 outside fullscreen. Dark themes always use the dark styling.
            if (browserMode == 1) {
                if (!ThemeSettings.isDarkTheme()) {
                    applyTextTheme(false);
                    if (!isVisualizationFullscreen()
                            && displayMode == 3) {
                        applyTimeTheme(true);
                    } else {
                        applyTimeTheme(false);
                    }
                } else {
                    applyTextTheme(true);
                    applyTimeTheme(true);
                }
            } else {
                if (!ThemeSettings.isDarkTheme()) {
                    if (!isVisualizationFullscreen()
                            && displayMode == 4) {
                        applyTextTheme(true);
                        applyTimeTheme(true);
                    } else {
                        applyTextTheme(false);
                        applyTimeTheme(false);
                    }
                } else {
                    applyTextTheme(true);
                    applyTimeTheme(true);
                }
            }

            // Blur
            topBlurView = (BlurView) findViewById(R.id.blurview_top);
            bottomBlurView = (BlurView) findViewById(R.id.blurview_bottom);
            if (topBlurView != null) {
                topBlurView.f(
                        (ViewGroup) findViewById(R.id.audio_player))
                        .f(10.0F);
                topBlurView.d(false);
            }
            if (bottomBlurView != null) {
                bottomBlurView.f(
                        (ViewGroup) findViewById(R.id.audio_player))
                        .f(10.0F);
                bottomBlurView.d(false);
            }
        } catch (Exception ex) {
        }

        // These run even when any of the guarded sections above failed.
        updateButtonImages2();
        applyThemeDrawables();
        setupVisualizationControls();

        // The always-cutout layout is requested only in browser mode 2.
        if (BuildUtils.supportsCutoutModeAlways() && getBrowserMode() == 2) {
            WindowFlags.setCutoutMode(getWindow().getAttributes(),
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS);
        }
    }

    /**
     * Show/hide only common_controls and action menu bar controls
     *
     * @param visible show/hide
     * @param animate animates the show/hide proccess
     */
    public final void setControlsVisibility(boolean visible, boolean animate) {
        // Song info stays visible while hiding unless hideStatusBarFullscreen is set. The
        // fullscreen system UI flag is the exact inverse, so the status bar hides only together
        // with the song info.
        boolean visible_songinfo = visible || !hideStatusBarFullscreen;
        // Browser mode 1 animates the extra and balance panels with visible itself. Other modes
        // animate only the song info text, which follows visible_songinfo.
        if (getBrowserMode() == 1) {
            animateViewVisibility(extraPanelView, visible, animate);
            animateViewVisibility(balancePanelView, visible, animate);
        } else {
            if (extraInfoTextView != null)
                animateViewVisibility(extraInfoTextView, visible_songinfo, animate);
        }
        setSystemUiFlag(!visible_songinfo, View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Returns true under the dark theme, and for display modes 3 and 4 except the two light-theme
     * combinations below. In fullscreen visualization it follows the dark theme flag only. Light
     * navigation bar icons are requested only when this returns false.
     */
    public boolean isLightBackground() {
        if (isVisualizationFullscreen()) {
            return ThemeSettings.isDarkTheme();
        }
        if (displayMode == 3 && getBrowserMode() == 2
                && !ThemeSettings.isDarkTheme()) {
            return false;
        }
        if (displayMode == 4 && getBrowserMode() == 1
                && !ThemeSettings.isDarkTheme()) {
            return false;
        }
        if (ThemeSettings.isDarkTheme() || displayMode == 3
                || displayMode == 4) {
            return true;
        }
        return false;
    }

    /**
     * Updates the song info visibility
     */
    public final void updateSongInfoVisibility() {
        try {
            if (bottomPanelView != null)
                if (!prefs.getBoolean("playbackwindow_hide_songinfo", true)) {
                    artistTextView.setVisibility(View.VISIBLE);
                    albumArtistTextView.setVisibility(View.VISIBLE);
                } else {
                    artistTextView.setVisibility(View.GONE);
                    albumArtistTextView.setVisibility(View.GONE);
                }
            if (extraText != null)
                if (!prefs.getBoolean("playbackwindow_hide_formatinfo", false)) {
                    extraText.setVisibility(View.VISIBLE);
                } else {
                    extraText.setVisibility(View.GONE);
                }
        } catch (Exception e) {
        }
    }

    /**
     * Applies either specific background drawable id or solid color depending on Display mode
     */
    public final void applyBackground(View view, int solidColor, int drawableId) {
        // A null view is ignored. The drawable is used only in display mode -1 and the solid color
        // only in mode 4; every other case, including fullscreen visualization, is transparent.
        if (view != null) {
            if (isVisualizationFullscreen()) {
                view.setBackgroundColor(0);
            } else {
                if (displayMode == -1) {
                    view.setBackgroundResource(drawableId);
                } else if (displayMode == 3) {
                    view.setBackgroundColor(0);
                } else if (displayMode == 4) {
                    view.setBackgroundColor(solidColor);
                } else {
                    view.setBackgroundColor(0);
                }
            }
        }
    }

    public boolean isNightMode() {
        if (isVisualizationFullscreen()) {
            return ThemeSettings.isDarkTheme();
        }
        return ThemeSettings.isDarkTheme()
                || displayMode == 4;
    }

    /**
     * Show/hide all controls
     *
     * @param visible show/hide
     * @param animate animates the show/hide proccess
     */
    public final void setAllControlsVisibility(boolean visible, boolean animate) {
        try {
            // When hideControlsFullscreen is false, the panels stay shown even on a hide request.
            // Each panel is further gated by its own flag.
            boolean visible_cover = visible || !hideControlsFullscreen;
            animateViewVisibility(centerBackgroundView, visible_cover && !extraControlsHidden,
                    animate);

            animateViewVisibility(controlLayout, visible_cover && !controlsHidden, animate);
            animateViewVisibility(podcastControlLayout, visible_cover && isRepeatOn, animate);
            animateViewVisibility(albumArtContainer2, visible_cover && control2Enabled, animate);
            animateViewVisibility(bottomControlsView, visible_cover && !hideBottomControls, animate);
            animateViewVisibility(extraPanelView, visible_cover, animate);
            animateViewVisibility(extraPanel, visible_cover, animate);
            animateViewVisibility(bottomPanelView, visible_cover, animate);
            // Operator precedence makes this (visible || canTapToToggle) ? visible : true, so when
            // tapping cannot toggle, a hide request still passes true and the top controls stay
            // up. For example, visible false and canTapToToggle false gives true; visible false
            // and canTapToToggle true gives false.
            setControlsVisibility(visible || canTapToToggle ? visible
                    : true, animate);
            // Visualization controls follow visible directly, ignoring hideControlsFullscreen and
            // canTapToToggle.
            View vis_container = (View) findViewById(R.id.visualization_control_layout);
            if (vis_container != null) {
                animateViewVisibility(vis_container, visible, animate);
            }
            if (getBrowserMode() == 2)
                animateViewVisibility(balancePanelView, visible, animate);
        } catch (Exception e) {
        }
    }

    /**
     * Refresh the navigation bar color
     */
    public final void updateNavigationBarColor() {
        if (BuildUtils.supportsNavigationBarColor()) {
            // Colors change only while the layout extends behind the navigation bar.
            if (hasSystemUiFlag(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)) {
                final int browserMode = getBrowserMode();
                if (browserMode == 2) {
                    // When the player has no bottom padding its content reaches under the bar, so
                    // a translucent color is used there.
                    if (audioPlayerView.getPaddingBottom() == 0) {
                        getWindow().setNavigationBarColor(
                                ThemeSettings.getTranslucentNavigationBarColor(browserMode));
                    } else {
                        getWindow().setNavigationBarColor(
                                ThemeSettings.getNavigationBarColor(browserMode));
                    }
                } else {
                    getWindow().setNavigationBarColor(ThemeSettings.getNavigationBarColor(
                            browserMode));
                }
                if (BuildUtils.supportsNavigationBarContrast()) {
                    // Turning off contrast enforcement stops the system adding its own scrim over
                    // the chosen color.
                    getWindow().setNavigationBarContrastEnforced(false);
                }

                setSystemUiFlag(!isLightBackground(), View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
    }

    /**
     * Returns which album art region was touched: 0 none, 1 main region, 2 secondary region
     */
    public final int getTouchRegion(MotionEvent event) {
        try {
            // With no local point, or on any exception, the result is 0.
            int localTouchPoint[] = getLocalTouchPoint(event);
            if (localTouchPoint != null) {
                if (getBrowserMode() == 2) {
                    final int height = albumArtView2.getHeight();
                    int width = albumArtView2.getWidth();
                    // Fall back to a third of the screen width when the view has no width yet
                    if (width == 0) {
                        if (displayMode == 6
                                || displayMode == 4
                                || displayMode == 5) {
                            width = DisplayUtils.getScreenSize(this).x / 3;
                        }
                    }
                    if (localTouchPoint[0] >= 0 && localTouchPoint[0] < width
                            && localTouchPoint[1] >= 0 && localTouchPoint[1] < height) {
                        // In browser mode 2 the whole view is the hit box: the top third returns 2
                        // and the remaining two thirds return 1.
                        final int height_boundary = (albumArtView2.getHeight() / 3);
                        if (localTouchPoint[1] < height_boundary) {
                            // Top region
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                } else {
                    final int height_boundary = (albumArtView2.getHeight() / 3);
                    if (localTouchPoint[0] >= 0 && localTouchPoint[0] < albumArtView2.getWidth()
                            && localTouchPoint[1] >= 0 && localTouchPoint[1] < height_boundary) {
                        // Outside browser mode 2, only the top third of the art counts. Within it,
                        // x beyond two thirds of the width is region 2 and the rest is region 1.
                        // For example, on a 900x900 view, y under 300 and x over 600 gives 2, and
                        // x of exactly 600 gives 1.
                        final int right_boundary = albumArtView2.getWidth() * 2 / 3;
                        if (localTouchPoint[0] > right_boundary) {
                            // Touch region 2
                            return 2;
                        } else {
                            // Touch region 1
                            return 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

}
