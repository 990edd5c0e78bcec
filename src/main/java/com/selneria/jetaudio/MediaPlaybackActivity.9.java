package com.selneria.jetaudio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.selneria.jetaudio.ui_component.JOutlineTextView;
import com.selneria.jetaudio.ui_component.JViewFlipper;
import com.selneria.jetaudio.utils.TimerAlarm.JTimerTaskDialog;
import unnamed.ListItem;
import unnamed.PopupMenuItem;
import unnamed.ThemeUtils;
import unnamed.SleepTimerDialog;
import unnamed.FeatureFlags;
import unnamed.BuildUtils;
import unnamed.VisModes;
import unnamed.PathUtils;
import unnamed.EqualizerPanel;
import unnamed.ArtworkCache;
import unnamed.AdsUtils;

/**
 * Now-playing screen. It routes button clicks, gestures, seek bar changes, animation ends and
 * activity results for the player, and the visualization overlay.
 */
public class MediaPlaybackActivity extends Activity_Base implements View.OnClickListener, View.OnLongClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener, Animation.AnimationListener, View.OnCreateContextMenuListener
{
    public SharedPreferences.Editor prefsEditor;
    public View albumArtBackground;
    public Animation albumArtInAnimation;
    public Animation albumArtOutAnimation;
    public JViewFlipper viewFlipper;
    public SeekBar panSeekBar;
    public View audioPlayerView;
    public ImageView albumArtBackView;
    public TextView currentTimeText;
    public TextView durationText;
    public TextView artistText2;
    public TextView albumNameText;
    public TextView titleText;
    public TextView albumArtistTextView;
    public TextView artistTextView;
    public TextView extraText;
    public TextView extraInfoTextView;
    public TextView currentNumberText;
    public boolean receiversRegistered = false;
    public boolean muted = false;
    public int currentPageIndex = 0;
    public boolean isCoverVisible = false;
    public boolean fastSpeedEnabled = false;
    public int displayMode = 0;
    public boolean useActionSheet = false;
    public int backgroundPictureMode = 0;
    public String fastSpeedOption = "120";
    public String slowSpeedOption = "80";
    public float gestureDelta = 0.0F;
    public boolean visualizationEnabled = false;
    public int lastVolumePercent = 0;
    public boolean visualizationFullscreen = false;
    public int autoChangeInterval = 0;
    public TextureView visualizationView = null;
    public EqualizerPanel visualizationRenderer = null;

    /**
     * Colors the tag texts for the dark or the light theme. titleText, artistText2, albumNameText
     * and currentNumberText must exist; the other four views are optional. The casts require
     * JOutlineTextView instances.
     */
    public final void applyTextTheme(boolean useDarkTheme) {
        if (useDarkTheme) {
            titleText.setTextColor(getResources().getColor(R.color.player_tag_primary));
            ((JOutlineTextView) titleText).setStroke(getResources().getColor(R.color.player_time_shadow));
            if (artistTextView != null) {
                artistTextView.setTextColor(getResources().getColor(R.color.player_tag_primary));
                ((JOutlineTextView) artistTextView).setStroke(getResources().getColor(R.color.player_time_shadow));
            }
            artistText2.setTextColor(getResources().getColor(R.color.player_tag_secondary));
            ((JOutlineTextView) currentNumberText).setStroke(getResources().getColor(R.color.player_time_shadow));
            albumNameText.setTextColor(getResources().getColor(R.color.player_tag_secondary));
            ((JOutlineTextView) albumNameText).setStroke(getResources().getColor(R.color.player_time_shadow));
            if (albumArtistTextView != null) {
                albumArtistTextView.setTextColor(getResources().getColor(R.color.player_tag_secondary));
                ((JOutlineTextView) albumArtistTextView).setStroke(getResources().getColor(R.color.player_time_shadow));
            }
            if (extraText != null) {
                extraText.setTextColor(getResources().getColor(R.color.player_tag_info));
                ((JOutlineTextView) extraText).setStroke(getResources().getColor(R.color.player_tag_info_shadow));
            }
            if (extraInfoTextView != null) {
                extraInfoTextView.setTextColor(getResources().getColor(R.color.player_tag_secondary));
            }
        } else {
            titleText.setTextColor(getResources().getColor(R.color.player_tag_primary_light));
            ((JOutlineTextView) titleText).setStroke(getResources().getColor(R.color.player_time_shadow_light));
            if (artistTextView != null) {
                // On a light background the light theme uses the dark-theme colors, so the text
                // stays readable.
                if (isLightBackground()) {
                    artistTextView.setTextColor(getResources().getColor(R.color.player_tag_primary));
                } else {
                    artistTextView.setTextColor(getResources().getColor(R.color.player_tag_primary_light));
                }
                ((JOutlineTextView) artistTextView).setStroke(getResources().getColor(R.color.player_time_shadow_light));
            }
            artistText2.setTextColor(getResources().getColor(R.color.player_tag_secondary_light));
            ((JOutlineTextView) currentNumberText).setStroke(getResources().getColor(R.color.player_time_shadow_light));
            albumNameText.setTextColor(getResources().getColor(R.color.player_tag_secondary_light));
            ((JOutlineTextView) albumNameText).setStroke(getResources().getColor(R.color.player_time_shadow_light));
            if (albumArtistTextView != null) {
                if (isLightBackground()) {
                    albumArtistTextView.setTextColor(getResources().getColor(R.color.player_tag_secondary));
                } else {
                    albumArtistTextView.setTextColor(getResources().getColor(R.color.player_tag_secondary_light));
                }
                ((JOutlineTextView) albumArtistTextView).setStroke(getResources().getColor(R.color.player_time_shadow_light));
            }
            if (extraText != null) {
                if (isLightBackground()) {
                    extraText.setTextColor(getResources().getColor(R.color.player_tag_info));
                    ((JOutlineTextView) extraText).setStroke(getResources().getColor(R.color.player_tag_info_shadow));
                } else {
                    extraText.setTextColor(getResources().getColor(R.color.player_tag_info_light));
                    ((JOutlineTextView) extraText).setStroke(getResources().getColor(R.color.player_tag_info_shadow_light));
                }
            }
            if (extraInfoTextView != null) {
                extraInfoTextView.setTextColor(getResources().getColor(R.color.player_tag_secondary_light));
            }
        }
    }

    /**
     * Colors the track number and the time texts. These three views must exist and be
     * JOutlineTextView instances.
     */
    public final void applyTimeTheme(boolean useDarkTheme) {
        if (useDarkTheme) {
            currentNumberText.setTextColor(getResources().getColor(R.color.player_curpos));
            ((JOutlineTextView) currentNumberText).setStroke(getResources().getColor(R.color.player_curpos_shadow));
            currentTimeText.setTextColor(getResources().getColor(R.color.player_time));
            ((JOutlineTextView) currentTimeText).setStroke(getResources().getColor(R.color.player_time_shadow));
            durationText.setTextColor(getResources().getColor(R.color.player_time));
            ((JOutlineTextView) durationText).setStroke(getResources().getColor(R.color.player_time_shadow));
            return;
        }
        currentNumberText.setTextColor(getResources().getColor(R.color.player_curpos_light));
        ((JOutlineTextView) currentNumberText).setStroke(getResources().getColor(R.color.player_curpos_shadow_light));
        currentTimeText.setTextColor(getResources().getColor(R.color.player_time_light));
        ((JOutlineTextView) currentTimeText).setStroke(getResources().getColor(R.color.player_time_shadow_light));
        durationText.setTextColor(getResources().getColor(R.color.player_time_light));
        ((JOutlineTextView) durationText).setStroke(getResources().getColor(R.color.player_time_shadow_light));
    }

    public final void setupVisualizationControls() {
        int[] autoChangeIcons;
        try {
            // autoChangeInterval indexes this array and must be 0 to 4. An index outside that
            // range throws inside the try, which leaves this and the remaining buttons without
            // listeners.
            autoChangeIcons = new int[]{
                R.drawable.vis_auto_change_none,
                R.drawable.vis_auto_change_track,
                R.drawable.vis_auto_change_15,
                R.drawable.vis_auto_change_30,
                R.drawable.vis_auto_change_60};
            View controlLayout = findViewById(R.id.visualization_control_layout);
            // setImageTintList needs Lollipop or later. On older releases these buttons keep their
            // default look and no click listeners.
            if (controlLayout != null && BuildUtils.isLollipopOrLater()) {
                // The tint comes from the title color, so applyTextTheme has to run before this to
                // match the theme.
                ColorStateList textColor = titleText.getTextColors();

                ImageButton stopButton = (ImageButton) controlLayout.findViewById(R.id.vis_stop);
                stopButton.setOnClickListener(this);
                stopButton.setImageTintList(textColor);

                ImageButton fullscreenToggle = (ImageButton) controlLayout.findViewById(R.id.vis_fullscreen_toggle);
                fullscreenToggle.setOnClickListener(this);
                fullscreenToggle.setImageTintList(textColor);

                ImageButton autoChangeButton = (ImageButton) controlLayout.findViewById(R.id.vis_auto_change);
                autoChangeButton.setOnClickListener(this);
                autoChangeButton.setImageDrawable(getResources().getDrawable(autoChangeIcons[autoChangeInterval]));
                autoChangeButton.setImageTintList(textColor);

                ImageButton prevButton = (ImageButton) controlLayout.findViewById(R.id.vis_change_prev);
                prevButton.setOnClickListener(this);
                prevButton.setImageTintList(textColor);

                ImageButton nextButton = (ImageButton) controlLayout.findViewById(R.id.vis_change_next);
                nextButton.setOnClickListener(this);
                nextButton.setImageTintList(textColor);
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * For example, a value of 30 shows the balance label followed by ": 30%".
     */
    public final void showSoundBalance(boolean withToast, int value) {
        showOverlayText(withToast, getString(R.string.jacc_soundbalance_seekcontrol) + ": " + value + "%", true);
    }

    /**
     * A fullscreen visualization always anchors the menu to the player view. Otherwise a non-null
     * popupRect opens a popup and null opens a context menu on anchor.
     */
    public final void showSfxMenu(View anchor, Rect popupRect) {
        ListItem profileMenuItem2 = createPopupMenu((ViewGroup) audioPlayerView, true, true, true);
        if (FeatureFlags.isVisualizationMenuEnabled()) {
            // Item id 20 is the visualization entry.
            profileMenuItem2.addItem(new PopupMenuItem(20, getString(R.string.visualization), getResources().getDrawable(R.drawable.plugin_menu_visualization), PopupMenuItem.SeparatorType.SEPARATOR_NONE));
        }
        if (isFullscreenVisualizationShown()) {
            showContextMenu(profileMenuItem2, audioPlayerView);
            return;
        }
        if (popupRect != null) {
            showContextPopup(profileMenuItem2, anchor, popupRect);
            return;
        }
        showContextMenu(profileMenuItem2, anchor);
    }

    /**
     * Fades a view in or out over 300 ms; a null control is ignored. Any running fade is cancelled
     * first so that only the latest request takes effect, and exceptions are swallowed.
     */
    public final void animateViewVisibility(final View control, boolean visible, boolean animate) {
        if (control != null) {
            try {
                control.animate().cancel();
                if (visible) {
                    if (control.getVisibility() != View.VISIBLE) {
                        control.setVisibility(View.VISIBLE);
                        if (animate) {
                            // Starts from fully transparent so the fade-in is visible even when
                            // the view was left opaque.
                            control.setAlpha(0.0f);
                            // The animator keeps its listener between animations, so this empty
                            // listener replaces any earlier hide listener. Without it, the end of
                            // a fade-in would set the view back to GONE.
                            control.animate().alpha(1.0f).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                }
                            });
                        }
                    }
                } else if (control.getVisibility() == View.VISIBLE) {
                    if (animate) {
                        control.animate().alpha(0.0f).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                control.setVisibility(View.GONE);
                                // Restores full opacity after hiding, so a later show without
                                // animation is not invisible.
                                control.setAlpha(1.0f);
                            }
                        });
                    } else {
                        control.setVisibility(View.GONE);
                    }
                }
            }
            catch (Exception ignored) {
            }
        }
    }

    /**
     * This checks only the flags. isFullscreenVisualizationShown also requires that the view and
     * the renderer exist.
     */
    public final boolean isVisualizationFullscreen() {
        return visualizationEnabled && visualizationFullscreen;
    }

    /**
     * True only when both the view and the renderer have been created.
     */
    public final boolean isVisualizationReady() {
        try {
            if (visualizationView != null && visualizationRenderer != null) {
                return true;
            }
        }
        catch (Exception ignored) {
        }
        return false;
    }

    public final boolean isFullscreenVisualizationShown() {
        return isVisualizationReady() && visualizationFullscreen;
    }

    @Override
    public void onClick(View v) {
        // Any tap restarts the auto-hide timer, so the controls stay up while in use.
        restartAutoHideTimer();
        if (v.getId() == R.id.shuffle) {
            // The shuffle, prev and repeat buttons open the equalizer on pages 2, 1 and 3
            // respectively.
            if (currentPageIndex != 2) {
                showShuffleNotification();
                return;
            }
            showEqualizer();
        } else if (v.getId() == R.id.prev) {
            if (currentPageIndex == 1) {
                showEqualizer();
                return;
            }
            skipToPrevious(false);
        } else if (v.getId() == R.id.next) {
            pausePlayback();
        } else if (v.getId() == R.id.pause) {
            pausePlaybackWithAd();
        } else if (v.getId() == R.id.repeat) {
            if (currentPageIndex == 3) {
                showEqualizer();
                return;
            }
            cycleRepeatMode();
        } else if (v.getId() == R.id.ABSelect) {
            toggleABRepeat();
        } else if (v.getId() == R.id.idbtngotolibrary) {
            onBackPressed();
        } else if (v.getId() == R.id.prev2) {
            scanBackward(-1, -10000L);
        } else if (v.getId() == R.id.next2) {
            scanForward(-1, -10000L);
        } else if (v.getId() == R.id.tb_vflipper) {
            viewFlipper.showNext();
        } else if (v.getId() == R.id.tb_addto) {
            openContextMenu(v);
        } else if (v.getId() == R.id.tb_mute || v.getId() == R.id.tb_mute2) {
            // The xor toggles the field and passes its new value in the same step.
            setMuted(muted ^= true);
            refreshVolumeControls(true, true);
        } else if (v.getId() == R.id.tb_preference) {
            if (!useActionSheet) {
                openContextMenu(v);
            } else {
                showActionSheet(v);
            }
        } else if (v.getId() == R.id.tb_timer) {
            if (FeatureFlags.useSleepTimerDialog()) {
                new SleepTimerDialog(this).show();
            } else {
                // The separate timer screen is told the current theme and whether visualization is
                // running.
                Intent i = new Intent();
                i.setClass(this, JTimerTaskDialog.class);
                i.putExtra("isLightTheme", ThemeUtils.isLightTheme(this));
                i.putExtra("vis_on", isVisualizationReady());
                startActivity(i);
            }
        } else if (v.getId() == R.id.tb_sfx) {
            try {
                // In browser mode 1 the popup is anchored to the button's window rectangle,
                // stretched downward by action_popup_offset_y. Otherwise the menu is anchored to
                // the player view.
                if (getBrowserMode() == 1) {
                    // Anchor the popup just below the button
                    int[] bar = new int[2];
                    v.getLocationInWindow(bar);
                    Rect popupRect = new Rect(bar[0], bar[1], bar[0] + v.getWidth(), bar[1] + v.getHeight());
                    popupRect.bottom += getResources().getDimensionPixelSize(R.dimen.action_popup_offset_y);
                    showSfxMenu(v, popupRect);
                    return;
                }
                showSfxMenu(audioPlayerView, null);
            }
            catch (Exception ignored) {
            }
        } else if (v.getId() == R.id.tb_lyrics) {
            toggleControlsView();
        } else if (v.getId() == R.id.tb_eq) {
            showEqualizer();
        } else if (v.getId() == R.id.tb_wifi) {
            if (FeatureFlags.isWifiTransferEnabled()) {
                updateWebServerState();
            }
        } else if (v.getId() == R.id.slowSpeed) {
            // isCoverVisible serves as the slow-speed flag here. Slow and fast speed exclude each
            // other, so turning one on clears the other, and turning one off restores normal
            // speed.
            isCoverVisible = !isCoverVisible;
            fastSpeedEnabled = false;
            if (isCoverVisible) {
                // Integer.valueOf throws on a non-numeric option, and nothing here catches it. The
                // defaults are "80" and "120".
                showMessage("Speed", Integer.valueOf(slowSpeedOption));
                // The chosen speed is saved as the speed_option preference before it is applied.
                prefsEditor.putString("speed_option", slowSpeedOption);
                prefsEditor.commit();
            } else {
                resetSpeed();
            }
            applySpeedOptions();
            showSpeedAdjustHint();
        } else if (v.getId() == R.id.fastSpeed) {
            fastSpeedEnabled = !fastSpeedEnabled;
            isCoverVisible = false;
            if (fastSpeedEnabled) {
                showMessage("Speed", Integer.valueOf(fastSpeedOption));
                prefsEditor.putString("speed_option", fastSpeedOption);
                prefsEditor.commit();
            } else {
                resetSpeed();
            }
            applySpeedOptions();
            showSpeedAdjustHint();
        } else if (v.getId() == R.id.lyric_search) {
            searchLyrics();
        } else if (v.getId() == R.id.listmenu) {
            openNowPlayingBrowser(1);
        } else if (v.getId() == R.id.tb_pan_reset) {
            // The stored pan value is offset by 100. Stored and seek progress 100 show as pan 0.
            prefsEditor.putInt(MediaUtils.getPanPrefKey(this), 100);
            prefsEditor.commit();
            showMessage("pan", 0);
            panSeekBar.setProgress(100);
            try {
                showToast2(String.format(getResources().getString(R.string.showCurrentPan), 0));
            }
            catch (Exception ignored) {
            }
        } else if (v.getId() == R.id.vis_stop) {
            if (isVisualizationReady()) {
                scheduleAutoHideControls(0);
                setVisualizationEnabled(false);
            }
        } else if (v.getId() == R.id.vis_fullscreen_toggle) {
            if (isVisualizationReady()) {
                scheduleAutoHideControls(0);
                // This button only leaves fullscreen. It saves the choice, then re-enables
                // visualization so the view uses the non-fullscreen layout.
                visualizationFullscreen = false;
                prefsEditor.putBoolean("player_visualization_fullscreen", false);
                prefsEditor.commit();
                setVisualizationEnabled(true);
            }
        } else if (v.getId() == R.id.vis_auto_change) {
            if (isVisualizationReady()) {
                cycleAutoChangeMode(true);
            }
        } else if (v.getId() == R.id.vis_change_prev) {
            // -1 steps to the previous visualization mode, and 1 to the next.
            cycleVisualizationMode(-1, false);
        } else if (v.getId() == R.id.vis_change_next) {
            cycleVisualizationMode(1, true);
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation a) {
        // Only the album art in/out animations matter here. The back layer's bitmap and background
        // are released and hidden once the new art has taken over.
        if (a == albumArtInAnimation || a == albumArtOutAnimation) {
            if (albumArtBackView != null) {
                albumArtBackView.setImageBitmap(null);
                albumArtBackView.setVisibility(View.INVISIBLE);
            }
            if (albumArtBackground != null) {
                albumArtBackground.setBackgroundDrawable(null);
                albumArtBackground.setVisibility(View.INVISIBLE);
            }
            // Art is reloaded only without blur and for display modes -1 through 2.
            if (!shouldUseBlur()
                    && (displayMode == -1 || displayMode == 0 || displayMode == 2 || displayMode == 1)) {
                // Posting on a Handler defers the reload until the animation callback has
                // returned. The 50 ms delay lets the hidden layers settle first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateAlbumArtBitmap(MediaPlaybackActivity.this);
                        }
                        catch (Exception ignored) {
                        }
                    }
                }, 50);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 4:
                // A playlist was picked: add the current track to it
                try {
                    // -1 is Activity.RESULT_OK throughout this method.
                    if (resultCode == -1) {
                        Uri uri = intent.getData();
                        if (uri != null && MediaUtils.getCurrentAudioId() >= 0) {
                            // The playlist id is the last path segment of the returned URI. A
                            // non-numeric segment throws and is ignored. Nothing is added when
                            // there is no current track id.
                            MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), new long[]{MediaUtils.getCurrentAudioId()}, false);
                            return;
                        }
                        return;
                    }
                    return;
                }
                catch (Exception ignored) {
                    return;
                }
            case 10:
                // The result is always forwarded; the artwork cache for the current track's folder
                // is refreshed only on OK.
                MediaUtils.handleActivityResult(this, resultCode, false);
                if (resultCode == -1) {
                    try {
                        ArtworkCache.update(-1, PathUtils.getFolderPath(MediaUtils.getCurrentTrack().getPath()));
                        return;
                    } catch (Exception ignored2) {
                        return;
                    }
                }
                return;
            case 9100:
                if (resultCode == -1) {
                    // lastVolumePercent receives the current visualization mode here.
                    lastVolumePercent = VisModes.getCurrentMode(this);
                    // The fullscreen preference defaults to true when it has never been saved.
                    visualizationFullscreen = prefs.getBoolean("player_visualization_fullscreen", true);
                    // Purchased and free installs count separately, so after a purchase the hint
                    // is shown again with the gesture text added.
                    String visualizationRunFirstKey = AdsUtils.isPurchased() ? "playbackwindow_visualization_run_first_purchased" : "playbackwindow_visualization_run_first";
                    int visualizationRunFirst = prefs.getInt(visualizationRunFirstKey, 0);
                    // Show the hint only on the first two runs
                    if (visualizationRunFirst < 2) {
                        String message = getString(R.string.visualization_adjust_latency_summary);
                        if (AdsUtils.isPurchased()) {
                            message = message + "\n\n" + getString(R.string.visualization_use_gesture_summary);
                        }
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.visualization))
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.ok), null).show();
                        // commit() writes synchronously before the dialog is used.
                        prefsEditor.putInt(visualizationRunFirstKey, visualizationRunFirst + 1).commit();
                    }
                    setVisualizationEnabled(true);
                    return;
                } else if (resultCode == 2) {
                    setVisualizationEnabled(false);
                    return;
                } else {
                    JFilePlayer.visSetFlag(visualizationEnabled ? 1 : 0);
                    cycleVisualizationMode(0, false);
                    return;
                }
            default:
                break;
        }
    }
}
