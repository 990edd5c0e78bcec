package com.selneria.jetaudio;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.ui_component.RepeatingImageButton;
import java.util.ArrayList;
import java.util.List;
import unnamed.TouchGestureHandler;
import unnamed.Logger;
import unnamed.EqualizerPanel;

/**
 * Full-screen playback window. It handles touch, gesture, seek bar, dialog and animation callbacks
 * itself, and keeps the player's visibility, seek and drag state in the public fields below.
 */
public class MediaPlaybackActivity extends Activity_Base implements View.OnClickListener, View.OnLongClickListener,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, DialogInterface.OnDismissListener,
        SeekBar.OnSeekBarChangeListener, Animation.AnimationListener, View.OnCreateContextMenuListener {
    public ImageButton lyricsButton;
    public ImageButton addToButton;
    public ImageButton wifiButton;
    public ImageButton repeatButton;
    public ImageButton shuffleButton;
    public long lastSeekEventTime;
    public ProgressBar progressBar;
    public Slider seekSlider;
    public SharedPreferences.Editor prefsEditor;
    public GestureDetector gestureDetector;
    public TouchGestureHandler touchGestureHandler;
    public Animation animation;
    public ImageButton balanceResetButton;
    public TextView statusText;
    public View controlLayout;
    public View progressLayout;
    public View volumeLayout;
    public RepeatingImageButton prevButton;
    public RepeatingImageButton nextButton;
    public TextView currentTimeText;
    public TextView durationText;
    public ImageButton playPauseButton;
    public ImageButton backToLibraryButton;
    public TextView formatInfoText;
    public ImageButton showPlaylistButton;
    public ImageButton sfxButton;
    public TextView trackInfoText;
    public ImageButton favoriteButton;
    public ImageButton controlBarFlipperButton;
    public ImageButton preferenceButton;
    public ImageButton timerButton;
    public boolean albumArtVisible = false;
    public boolean controlsVisible = true;
    public boolean controlsHold = false;
    public boolean infoVisible = false;
    public boolean hideControls = false;
    public boolean hideProgress = false;
    public boolean hideVolume = true;
    public int favoritesButtonMode = 0;
    public int seekMode = 0;
    public int displayMode = 0;
    public int backgroundMode = 0;
    public int dragMode = 0;
    /**
     * -1 means no background choice is pending.
     */
    public int pendingBackgroundMode = -1;
    /**
     * -1 means no seek target; a release seeks only when this is 0 or more.
     */
    public long seekPos = -1L;
    public long seekStartPos = -1L;
    public boolean seeking = false;
    public boolean adjusting = false;
    /**
     * -1 until a view has received a touch.
     */
    public int touchedViewId = -1;
    public float lastTouchX = 0.0F;
    public float lastTouchY = 0.0F;
    public int volumeMode = 0;
    public EqualizerPanel equalizerPanel = null;

    /**
     * Opens a single-choice list of background pictures. Picks apply at once and Cancel restores
     * the mode that was active on open.
     */
    private void showBackgroundDialog() {
        int selected = backgroundMode;
        // Start the pending value at the active mode so Cancel sees no change until the user picks
        // another item.
        pendingBackgroundMode = selected;
        String[] items = MediaUtils.getBackgroundPictureNames(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playbackwindow_background_picture_preference_title)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        // restore the background that was active before the dialog opened
                        if (getPendingBackgroundMode(MediaPlaybackActivity.this) != selected) {
                            prefsEditor.putString("playbackwindow_background_picture_preferences3", Integer.toString(selected)).commit();

                            MediaUtils.notifySettingChanged(MediaPlaybackActivity.this, "PlayerBackgroundModeChange");
                        }
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // Nothing to do on OK, because every selection was already committed when it
                    // was tapped.
                    public void onClick(DialogInterface dialog, int button) {
                    }
                })
                .setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setPendingBackgroundMode(MediaPlaybackActivity.this, which);
                        // Each tap commits and broadcasts the choice at once, so the background
                        // previews live while the dialog stays open. The value is stored as a
                        // decimal string, e.g. choice 2 is written as "2".
                        prefsEditor.putString("playbackwindow_background_picture_preferences3", Integer.toString(which)).commit();
                        MediaUtils.notifySettingChanged(MediaPlaybackActivity.this, "PlayerBackgroundModeChange");
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Static accessors let code holding only an instance of this activity read fields and call its
     * private methods.
     */
    public static ImageButton getSfxButton(MediaPlaybackActivity activity) {
        return activity.sfxButton;
    }

    public static void invokeShowSeekPosition(MediaPlaybackActivity activity, boolean show, long position) {
        activity.showSeekPosition(show, position);
    }

    /**
     * Builds a checklist of player areas. Checking an item shows that area and unchecking it hides
     * it, and each change is saved and broadcast at once.
     */
    private void showUiSettingsDialog() {
        List<CharSequence> items = new ArrayList<>();
        items.add(getString(R.string.song_info));
        items.add(getString(R.string.format_info));
        items.add(getString(R.string.play_control_buttons));
        items.add(getString(R.string.jacc_progress_seekcontrol));
        items.add(getString(R.string.jacc_volcontrol_seekcontrol));
        boolean[] check = new boolean[items.size()];
        String[] key = new String[items.size()];
        boolean[] defvalue = new boolean[items.size()];
        int index = 0;
        key[index] = "playbackwindow_hide_songinfo";
        defvalue[index] = true;
        index++;
        key[index] = "playbackwindow_hide_formatinfo";
        defvalue[index] = false;
        index++;
        key[index] = "playbackwindow_hide_controls_FLAG";
        defvalue[index] = false;
        index++;
        key[index] = "playbackwindow_hide_progress_FLAG";
        defvalue[index] = false;
        index++;
        key[index] = "playbackwindow_hide_volume_FLAG";
        defvalue[index] = true;
        // the preferences store "hide" flags, the dialog shows "visible" items
        for (int i = 0; i < check.length; i++) {
            // The arrays run parallel to items, so items, key and defvalue must be kept in the
            // same order. With nothing stored, song info and volume default to hidden and start
            // unchecked, while the other three start checked.
            check[i] = !prefs.getBoolean(key[i], defvalue[i]);
        }
        CharSequence[] data = items.toArray(new CharSequence[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ui_settings_title)
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                    }
                })
                .setMultiChoiceItems(data, check, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Guard so an out-of-range index from the dialog never indexes past the
                        // key array.
                        if (which >= 0 && which < key.length) {
                            // Store the inverse, so unchecking "visible" writes true to the
                            // matching hide flag.
                            prefs.edit().putBoolean(key[which], !isChecked).commit();
                            MediaUtils.notifySettingChanged(MediaPlaybackActivity.this, key[which]);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * In mode 1 with the newer button style the previous button shows the favorite state;
     * otherwise it is the normal previous button.
     */
    private void updatePrevButton(int mode, boolean isFavorite)
    {
        if(prefs.getBoolean("use_new_button", true)) {
            // in mode 1 the previous button doubles as the favorites button
            if(mode==1) {
                prevButton.setContentDescription(getString(R.string.favorites));
                if (isFavorite) {
                    // On a light background the dark icon is used, and on a dark background the
                    // light one, so the icon stays readable.
                    if (isLightBackground())
                        prevButton.setImageResource(R.drawable.widget_def_v3_btn_dark_fav_on_selector);
                    else
                        prevButton.setImageResource(R.drawable.widget_def_v3_btn_light_fav_on_selector);
                }
                else {
                    if (isLightBackground())
                        prevButton.setImageResource(R.drawable.widget_def_v3_btn_dark_fav_off_selector);
                    else
                        prevButton.setImageResource(R.drawable.widget_def_v3_btn_light_fav_off_selector);
                }
            }
            else
            {
                prevButton.setContentDescription(getString(R.string.jacc_previous_button));
                if(isLightBackground())
                    prevButton.setImageResource(R.drawable.widget_def_v3_btn_dark_prev_selector);
                else
                    prevButton.setImageResource(R.drawable.widget_def_v3_btn_light_prev_selector);
            }

        }
        else {
            prevButton.setContentDescription(getString(R.string.jacc_previous_button));
            prevButton.setImageResource(R.drawable.widget_def_v2_btn_prev_selector);
        }
    }

    public static TextView getStatusText(MediaPlaybackActivity activity) {
        return activity.statusText;
    }

    public static void invokeRefreshTrackInfo(MediaPlaybackActivity activity) {
        activity.refreshTrackInfo();
    }

    private void updateRepeatButton(int mode, boolean isFavorite)
    {
        try {
            int repeatMode;
            // The live playback service is used when connected; otherwise the last saved mode is
            // read from preferences.
            if(playbackService!=null) {
                repeatMode = playbackService.getRepeatMode();
            }
            else
            {
                repeatMode = prefs.getInt("repeatmode", 0);
                // A stored repeat mode outside 0..3 falls back to 0 (off), since the value is used
                // as an icon index below.
                if (repeatMode < 0 || repeatMode >= 4) {
                    repeatMode = 0;
                }
            }

            if (prefs.getBoolean("use_new_button", true)) {
                // in mode 3 the repeat button doubles as the favorites button
                if(mode==3) {
                    repeatButton.setContentDescription(getString(R.string.favorites));
                    // Index 1 picks the icon set for dark backgrounds and 0 the set for light
                    // ones, so the icon contrasts with what is behind it.
                    int btnSet = !isLightBackground() ? 1 : 0;
                    int btnState = isFavorite ? 1 : 0;
                    repeatButton.setImageResource(MediaUtils.favoriteButtonIcons[btnSet][btnState]);
                    return;
                }
                repeatButton.setContentDescription(getString(R.string.jacc_repeat_button));
                int btnSet = !isLightBackground() ? 1 : 0;
                // The repeat mode is the second index, so the icon table needs one column per mode
                // 0..3.
                repeatButton.setImageResource(MediaUtils.repeatButtonIcons[btnSet][repeatMode]);
                return;
            }
            repeatButton.setContentDescription(getString(R.string.jacc_repeat_button));
            // Older icon set: 1 is repeat once, 2 repeat all, 3 repeat then stop, and any other
            // value shows off.
            switch (repeatMode) {
                case 1:
                    repeatButton
                            .setImageResource(R.drawable.widget_def_v2_btn_repeat_once_selector);
                    break;
                case 2:
                    repeatButton
                            .setImageResource(R.drawable.widget_def_v2_btn_repeat_all_selector);
                    break;
                case 3:
                    repeatButton
                            .setImageResource(R.drawable.widget_def_v2_btn_repeat_stop_selector);
                    break;
                default:
                    repeatButton
                            .setImageResource(R.drawable.widget_def_v2_btn_repeat_off_selector);
                    break;
            }

        } catch (Exception e) {

        }
    }

    public static ImageButton getShuffleButton(MediaPlaybackActivity activity) {
        return activity.shuffleButton;
    }

    public static void invokeRefreshPlayState(MediaPlaybackActivity activity) {
        activity.refreshPlayState();
    }

    private void updateShuffleButton(int mode, boolean isFavorite)
    {
        try {
            int shuffleMode;
            if(playbackService!=null) {
                shuffleMode = playbackService.getShuffleMode();
            }
            else
            {
                shuffleMode = prefs.getInt("shufflemode", 0);
                // Only shuffle modes 1 and 2 are kept from preferences; anything else becomes 0
                // (off).
                if (shuffleMode != 2 && shuffleMode != 1) {
                    shuffleMode = 0;
                }
            }

            if (prefs.getBoolean("use_new_button", true)) {
                // in mode 2 the shuffle button doubles as the favorites button
                if(mode==2) {
                    shuffleButton.setContentDescription(getString(R.string.favorites));
                    int btnSet = !isLightBackground() ? 1 : 0;
                    int btnState = isFavorite ? 1 : 0;
                    shuffleButton.setImageResource(MediaUtils.favoriteButtonIcons[btnSet][btnState]);
                    return;
                }
                shuffleButton.setContentDescription(getString(R.string.jacc_shuffle_button));
                int btnSet = !isLightBackground() ? 1 : 0;
                shuffleButton.setImageResource(MediaUtils.shuffleButtonIcons[btnSet][shuffleMode]);
                return;
            }
            shuffleButton.setContentDescription(getString(R.string.jacc_shuffle_button));
            // The older icon set has no separate icon for mode 1, so modes 1 and 2 both show the
            // "on" icon and only 0 shows "off".
            switch (shuffleMode) {
                case 2:
                    shuffleButton
                            .setImageResource(R.drawable.widget_def_v2_btn_shuffle_on_selector);
                    break;
                case 0:
                    shuffleButton
                            .setImageResource(R.drawable.widget_def_v2_btn_shuffle_off_selector);
                    break;
                default:
                    shuffleButton
                            .setImageResource(R.drawable.widget_def_v2_btn_shuffle_on_selector);
                    break;
            }

        } catch (Exception e) {

        }
    }

    public static Slider getSeekSlider(MediaPlaybackActivity activity) {
        return activity.seekSlider;
    }

    public static void invokeRefreshProgress(MediaPlaybackActivity activity) {
        activity.refreshProgress();
    }

    private boolean handleTouch(View view, MotionEvent event) {
        touchedViewId = view.getId();
        // The custom touch handler gets the event first; the gesture detector sees it only when
        // that handler declines.
        boolean handled = touchGestureHandler.onTouch(event, view.getId());
        if (!handled) {
            handled = gestureDetector.onTouchEvent(event);
        }
        int actionMasked = event.getActionMasked();
        // finish a pending seek or adjustment only on ACTION_UP / ACTION_CANCEL
        if (actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_CANCEL) {
            return handled;
        }
        // A drag seek is applied once, on release, to the last position recorded in seekPos. A
        // value below zero means no target was set, so nothing is sought.
        if (seeking) {
            try {
                long position = seekPos;
                if (position >= 0L) {
                    playbackService.seek(position, true);
                    showSeekPosition(false, 0L);
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {}
            // Reset even when the seek threw, so a failed seek never leaves the activity stuck in
            // seeking mode.
            seekPos = -1L;
            seeking = false;
        }
        if (adjusting) {
            adjusting = false;
            showAdjustInfo(false, -1);
        }
        // Clear the last touch point so the next gesture starts from zero and not from this one.
        lastTouchX = 0.0F;
        lastTouchY = 0.0F;
        return handled;
    }

    public static int getDragMode(MediaPlaybackActivity activity) {
        return activity.dragMode;
    }

    public static void invokeApplyButtonTints(MediaPlaybackActivity activity) {
        activity.applyButtonTints();
    }

    public static boolean isSeeking(MediaPlaybackActivity activity) {
        return activity.seeking;
    }

    public static void invokeUpdateAlbumArt(MediaPlaybackActivity activity, boolean flag) {
        activity.updateAlbumArt(flag);
    }

    public static int getSeekMode(MediaPlaybackActivity activity) {
        return activity.seekMode;
    }

    public static void invokeUpdateTitle(MediaPlaybackActivity activity, boolean flag) {
        activity.updateTitle(flag);
    }

    public static TextView getFormatInfoText(MediaPlaybackActivity activity) {
        return activity.formatInfoText;
    }

    public static void invokeUpdateInfoTexts(MediaPlaybackActivity activity, boolean infoFlag, boolean timerFlag) {
        activity.updateInfoTexts(infoFlag, timerFlag);
    }

    public static TextView getTrackInfoText(MediaPlaybackActivity activity) {
        return activity.trackInfoText;
    }

    public static void invokeUpdateFormatInfo(MediaPlaybackActivity activity, boolean flag) {
        activity.updateFormatInfo(flag);
    }

    public static boolean isControlsVisible(MediaPlaybackActivity activity) {
        return activity.controlsVisible;
    }

    public static void invokeUpdateWindowState(MediaPlaybackActivity activity) {
        activity.updateWindowState();
    }

    public static int getVolumeMode(MediaPlaybackActivity activity) {
        return activity.volumeMode;
    }

    public static EqualizerPanel getEqualizerPanel(MediaPlaybackActivity activity) {
        return activity.equalizerPanel;
    }

    public static SharedPreferences.Editor getPrefsEditor(MediaPlaybackActivity activity) {
        return activity.prefsEditor;
    }

    private void updateControlVisibility()
    {
        // Minimal mode hides the play controls, the progress row and the volume row regardless of
        // the user's hide flags.
        if (!hideControls && !isMinimalMode()) {
            controlLayout.setVisibility(View.VISIBLE);
        } else {
            controlLayout.setVisibility(View.GONE);
        }
        // The bar and slider are null-checked because a layout may carry only one of them; the
        // time texts are set without a check.
        if (!hideProgress && !isMinimalMode()) {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            if (seekSlider != null)
                seekSlider.setVisibility(View.VISIBLE);
            currentTimeText.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
        if (volumeLayout != null) {
            if (!hideVolume && !isMinimalMode()) {
                volumeLayout.setVisibility(View.VISIBLE);
                // keep a gap above the volume controls when the play controls are hidden
                if (hideControls) {
                    // With the play controls gone, top padding keeps the volume row off the edge
                    // above it.
                    volumeLayout.setPadding(
                            volumeLayout.getPaddingLeft(),
                            getResources().getDimensionPixelSize(
                                    R.dimen.volume_controls_vert_padding),
                            volumeLayout.getPaddingRight(),
                            volumeLayout.getPaddingBottom());
                    // Returning is safe here because the volume block is the last step of this
                    // method.
                    return;
                }
                // Top padding is reset to 0 so a gap from an earlier hidden-controls state does
                // not stay behind.
                volumeLayout.setPadding(
                        volumeLayout.getPaddingLeft(),
                        0,
                        volumeLayout.getPaddingRight(),
                        volumeLayout.getPaddingBottom());
                return;
            }
            volumeLayout.setVisibility(View.GONE);
        }
    }

    public static boolean isInfoVisible(MediaPlaybackActivity activity) {
        return activity.infoVisible;
    }

    private boolean isSpecialDisplayMode() {
        int mode = this.displayMode;
        // Display modes 3, 4 and 5 count as special; all other values do not.
        return mode == 3 || mode == 4 || mode == 5;
    }

    public static void setPendingBackgroundMode(MediaPlaybackActivity activity, int pendingBackgroundMode) {
        activity.pendingBackgroundMode = pendingBackgroundMode;
    }

    private void updateButtonImages()
    {
        try {
            applyButtonTints();
            boolean playbackFlag = prefs.getBoolean("use_new_button", true);

            boolean isFavorite = false;
            if (playbackFlag) {
                try {
                    // The preference is a string and is parsed here. If parsing throws,
                    // favoritesButtonMode keeps its previous value and isFavorite stays false.
                    favoritesButtonMode = Integer.valueOf(prefs.getString(
                            "playbackwindow_show_favorites", "0"));
                    // The favorite lookup runs only when some button shows favorites: 1 is the
                    // previous button, 2 shuffle and 3 repeat.
                    if (favoritesButtonMode > 0) {
                        isFavorite = JMediaContentProvider.isFavorite(getBaseContext(), MediaUtils.getCurrentAudioId());
                    }
                } catch (Exception e) {
                }

                if (getBrowserMode() == 2) // tablet
                {
                    if (isLightBackground()) {
                        backToLibraryButton
                                .setImageResource(R.drawable.main_backto_library_selector_new);
                        showPlaylistButton
                                .setImageResource(R.drawable.main_show_playlist_selector_new);
                    } else {
                        backToLibraryButton
                                .setImageResource(R.drawable.main_backto_library_selector_new_light);
                        showPlaylistButton
                                .setImageResource(R.drawable.main_show_playlist_selector_new_light);
                    }
                }
                // Generic icons go on first; the update calls below then replace the previous,
                // repeat or shuffle icon when that button shows favorites.
                if (isLightBackground()) {
                    playPauseButton.setImageResource(R.drawable.widget_def_v3_btn_dark_play_selector);
                    nextButton.setImageResource(R.drawable.widget_def_v3_btn_dark_next_selector);
                    prevButton.setImageResource(R.drawable.widget_def_v3_btn_dark_prev_selector);
                } else {
                    playPauseButton.setImageResource(R.drawable.widget_def_v3_btn_light_play_selector);
                    nextButton.setImageResource(R.drawable.widget_def_v3_btn_light_next_selector);
                    prevButton.setImageResource(R.drawable.widget_def_v3_btn_light_prev_selector);
                }
                updatePrevButton(favoritesButtonMode, isFavorite);
                updateRepeatButton(favoritesButtonMode, isFavorite);
                updateShuffleButton(favoritesButtonMode, isFavorite);
                updateSpeedTexts();
            } else {
                // The older button style has no favorites slot, so the mode is forced to 0 and the
                // three buttons get their normal icons.
                favoritesButtonMode = 0;
                if (getBrowserMode() == 2) {
                    backToLibraryButton
                            .setImageResource(R.drawable.main_backto_library_selector);
                    showPlaylistButton
                            .setImageResource(R.drawable.main_show_playlist_selector);
                }
                playPauseButton
                        .setImageResource(R.drawable.widget_def_v2_btn_play_selector);
                nextButton
                        .setImageResource(R.drawable.widget_def_v2_btn_next_selector);
                prevButton
                        .setImageResource(R.drawable.widget_def_v2_btn_prev_selector);

                updatePrevButton(0, false);
                updateRepeatButton(0, false);
                updateShuffleButton(0, false);
            }
            if (isNightMode()) {
                addToButton
                        .setImageResource(R.drawable.tb_add_control_selector);
                favoriteButton
                        .setImageResource(R.drawable.tb_favorite_control_selector);
                sfxButton
                        .setImageResource(R.drawable.tb_sfx_control_selector);
                lyricsButton
                        .setImageResource(R.drawable.tb_lyrics_control_selector);
                timerButton
                        .setImageResource(R.drawable.tb_timer_control_selector);
                wifiButton
                        .setImageResource(R.drawable.tb_wifi_control_selector);
                preferenceButton
                        .setImageResource(R.drawable.tb_preference_control_selector);
                balanceResetButton
                        .setImageResource(R.drawable.tb_balance_reset_selector);
                controlBarFlipperButton
                        .setImageResource(R.drawable.tb_control_bar_vflipper_selector);
            } else {
                addToButton
                        .setImageResource(R.drawable.tb_add_control_selector_light);
                favoriteButton
                        .setImageResource(R.drawable.tb_favorite_control_selector_light);
                sfxButton
                        .setImageResource(R.drawable.tb_sfx_control_selector_light);
                lyricsButton
                        .setImageResource(R.drawable.tb_lyrics_control_selector_light);
                timerButton
                        .setImageResource(R.drawable.tb_timer_control_selector_light);
                wifiButton
                        .setImageResource(R.drawable.tb_wifi_control_selector_light);
                preferenceButton
                        .setImageResource(R.drawable.tb_preference_control_selector_light);
                balanceResetButton
                        .setImageResource(R.drawable.tb_balance_reset_selector_light);
                controlBarFlipperButton
                        .setImageResource(R.drawable.tb_control_bar_vflipper_selector_light);
            }
            // The label's "..." is stripped so screen readers announce the plain text, e.g. "Add
            // to playlist..." becomes "Add to playlist".
            String str = getResources().getString(R.string.add_to_playlist).replaceAll("\\.\\.\\.", "");
            addToButton.setContentDescription(str);
            favoriteButton
                    .setContentDescription(getResources().getText(
                            R.string.favorites));
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

    public static void setAlbumArtVisible(MediaPlaybackActivity activity, boolean albumArtVisible) {
        activity.albumArtVisible = albumArtVisible;
    }

    public static void setLastSeekEventTime(MediaPlaybackActivity activity, long time) {
        activity.lastSeekEventTime = time;
    }

    public static void setSeekStartPos(MediaPlaybackActivity activity, long position) {
        activity.seekStartPos = position;
    }

    public static void setSeekPos(MediaPlaybackActivity activity, long position) {
        activity.seekPos = position;
    }

    public static void setDragMode(MediaPlaybackActivity activity, int dragMode) {
        activity.dragMode = dragMode;
    }
}
