package com.selneria.jetaudio;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.ui_component.RepeatingImageButton;

import unnamed.ThemeReloader;
import unnamed.ShareTask;
import unnamed.LatencyKeyUtil;
import unnamed.MediaFile2;
import unnamed.FeatureFlags;
import unnamed.AlbumArtDrawable;
import unnamed.PathUtils;
import unnamed.ArtworkCache;
import unnamed.AccentColors;
import unnamed.ThemeSettings;

public class MediaPlaybackActivity extends Activity_Base implements View.OnClickListener, View.OnLongClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener, Animation.AnimationListener, View.OnCreateContextMenuListener {

    public ImageButton muteButton;
    public ImageButton slowSpeedButton;
    public ImageButton fastSpeedButton;
    public ImageView albumArtView2;
    public ImageView albumArtBackView;
    public TextView durationText;
    public TextView artistNameView;
    public TextView albumNameText;
    public ImageButton playPauseButton;
    public ImageButton balanceResetButton;
    public SeekBar panSeekBar;
    public ImageButton repeatButton2;
    public View audioPlayerView;
    public ScrollView lyricScrollView;
    public ImageButton favoriteButton;
    public boolean controlsVisible2 = true;
    public boolean isRepeatOn = false;
    public boolean control2Enabled = true;
    public boolean controlsHidden = false;
    public boolean extraControlsHidden = false;
    public boolean hideBottomControls = true;
    public boolean isCoverVisible = false;
    public boolean fastSpeedEnabled = false;
    public int defaultLyricFontSize = 3;
    public int displayMode = 0;
    public boolean useActionSheet = false;
    public static int minFlingVelocity;
    public Bitmap backgroundBitmap = null;
    public int backgroundPictureMode = 0;
    public String defaultBalanceText = "100";
    public SharedPreferences.Editor prefsEditor;
    public AudioManager audioManager;

    public RepeatingImageButton.RepeatListener repeatListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(View view, long howlong, int repcnt) {
            MediaPlaybackActivity.setSeekTime(MediaPlaybackActivity.this, repcnt, howlong);
        }
    };

    public int touchTargetId = -1;
    public boolean canTapToToggle = true;
    public boolean hideStatusBarFullscreen = false;
    public boolean hideControlsFullscreen = true;

    public int autoOffMode = 0;


    // Translates the touch position into coordinates relative to the content of the touched view.
    public final int[] getLocalTouchPoint(MotionEvent paramMotionEvent) {
        // Both coordinates are overwritten in every branch below. An unknown touch target ends
        // with -1, -1, so the method returns null for it.
        int i = (int)paramMotionEvent.getX();
        int j = (int)paramMotionEvent.getY();
        // For the player root, the offset is where the album art sits inside the player view.
        // Subtracting it makes the touch relative to the album art. For example, art at screen x
        // 40 and player at screen x 0 turn a touch at x 100 into 60.
        if (this.touchTargetId == R.id.audio_player) {
            int[] arrayOfInt = {0, 0};
            int[] jj = {0, 0};
            this.audioPlayerView.getLocationOnScreen(arrayOfInt);
            this.albumArtView2.getLocationOnScreen(jj);
            i = jj[0] - arrayOfInt[0];
            j = jj[1] - arrayOfInt[1];
        } else if (this.touchTargetId == R.id.albumart) {
            i = 0;
            j = 0;
        } else if (this.touchTargetId == R.id.lyricView) {
            i = 0;
            j = this.lyricScrollView.getScrollY();
        } else {
            i = -1;
            j = -1;
        }
        // A negative offset, such as album art placed left of or above the player's origin, also
        // yields null rather than a point.
        if (i >= 0 && j >= 0)
            return new int[] { (int)paramMotionEvent.getX() - i, (int)paramMotionEvent.getY() - j };
        return null;
    }

    public final void applyAlbumArt(final Bitmap bm) {
        // Both album art views always receive the same four padding values, in left, top, right,
        // bottom order.
        int[] arrayOfInt = getAlbumArtPadding();
        this.albumArtView2.setPadding(arrayOfInt[0], arrayOfInt[1], arrayOfInt[2], arrayOfInt[3]);
        this.albumArtBackView.setPadding(arrayOfInt[0], arrayOfInt[1], arrayOfInt[2], arrayOfInt[3]);
        // Only mode 1 with a bitmap wraps it in an AlbumArtDrawable. A null bitmap in mode 1, mode
        // 2 and every other mode all set the raw bitmap, or clear the view when it is null.
        if (this.displayMode == 1 && bm != null) {
            this.albumArtView2.setImageDrawable(new AlbumArtDrawable(bm));
            return;
        }
        if (this.displayMode == 2) {
            this.albumArtView2.setImageBitmap(bm);
            return;
        }
        this.albumArtView2.setImageBitmap(bm);
    }

    @Override
    public boolean isPurchasing() {
        // When this is the task root, the saved browser tab is opened and true is returned. Any
        // failure there is swallowed and reported as false.
        if (super.isPurchasing())
            return true;
        try {
            if (isTaskRoot()) {
                int i = MediaUtils.getIntPreference(this, "active_tab_v2", 0);
                MediaUtils.openBrowserTab(this, i, true);
                return true;
            }
        } catch (Exception exception) {}
        return false;
    }

    public final int getSpeedIconRes(String paramString, boolean paramBoolean) {
        // Speeds above 100 map to the fast icon and speeds below 100 to the slow icon. Exactly 100
        // returns -1, which is not a drawable id. A non-numeric string throws
        // NumberFormatException to the caller.
        if (Integer.valueOf(paramString).intValue() > 100) {
            if (paramBoolean)
                return R.drawable.fastspeed_none_selected;
            return R.drawable.fastspeed_none_normal;
        }
        if (Integer.valueOf(paramString).intValue() < 100) {
            if (paramBoolean)
                return R.drawable.slowspeed_none_selected;
            return R.drawable.slowspeed_none_normal;
        }
        return -1;
    }

    public final void refreshAlbumArtPadding() {
        super.loadNowPlayingArt(this.albumArtView2);
        super.loadNowPlayingArt(this.albumArtBackView);
    }

    @Override
    public boolean handleCommonMenuItem(int paramInt) {
        // The flag is set before delegating, so it is set even when the id is handled by the base
        // class or not at all.
        this.adShown = true;
        if (super.handleCommonMenuItem(paramInt))
            return true;
        try {
            switch (paramInt) {
                case 55:
                    toggleLyricView();
                    return true;
                case 84:
                    showUiSettingsDialog();
                    return true;
                case 13:
                    showSfxMenu(this.audioPlayerView, null);
                    return true;
                case 69:
                    showAlbumArtModeDialog();
                    return true;
                case 67:
                    showAccentColorDialog();
                    return true;
                case 89:
                    showFavoritesDialog();
                    return true;
                case 68:
                    showBackgroundDialog();
                    return true;
                case 75:
                    showPlaybackWindowDialog();
                    return true;
                case 95:
                    showVisualizationLatencyDialog();
                    return true;
                case 53:
                    startVisualization();
                    return true;
                case 52:
                    try {
                        if (this.playbackService != null)
                            startTagEditorForSong(this.playbackService.getCurrentTrackPath(), this.playbackService.getCurrentTrackId());
                    } catch (Exception ex) {
                    }
                    return true;
                case 51:
                    showAlbumArtDownload(1);
                    return true;
                case 50:
                    if (!FeatureFlags.isEnabled(this)) {
                        MediaUtils.showFeatureDisabledMessage(this, getString(R.string.action_item_download_albumart));
                        return true;
                    }
                    showAlbumArtDownload(0);
                    return true;
                case 54:
                    showPurchaseIfNeeded(false);
                    return true;
                default:
                    return false;
            }
        } catch (Exception exception) {
            return false;
        }
    }

    @Override
    public void handleSettingsBroadcast(String paramString, final Intent data) {
        super.handleSettingsBroadcast(paramString, data);
        if (paramString.equalsIgnoreCase("CharacterSetChange")) {
            updateTrackInfo(false, false);
            return;
        }
        if (paramString.equalsIgnoreCase("LyricFontSizeChange")) {
            // The stored size is offset by 10. The default of 3 gives a text size of 13.
            this.artistNameView.setTextSize((this.prefs.getInt("LyricFontSize", this.defaultLyricFontSize) + 10));
            return;
        }
        if (paramString.equalsIgnoreCase("PlayerThemeChange")) {
            // The stored display mode is read before the theme is applied, and it is assigned only
            // when the new theme stays in the current theme group.
            int k = Integer.valueOf(this.prefs.getString(getThemePreferencesName(), "1")).intValue();
            int i = ThemeSettings.resolveTheme(this, data.getIntExtra("theme", 0));
            if (ThemeSettings.getCurrentThemeGroup() == ThemeSettings.getThemeGroup(i)) {
                ThemeSettings.applyTheme(this, i);
                ThemeReloader.reload(this);
                this.displayMode = k;
                applyThemeColors2();
                updateAlbumArt(true);
                updateTextSizes();
                return;
            }
            // A theme from another group cannot be applied in place, so the activity is recreated
            // instead.
            recreateForMode(data.getIntExtra("from", -1));
            return;
        }
        if (paramString.equalsIgnoreCase("PlayerAlbumartModeChange")) {
            this.displayMode = data.getIntExtra("mode", 0);
            applyThemeColors2();
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaPlaybackActivity.applyPlaybackFlag(MediaPlaybackActivity.this, true);
                }
            }, 100L);
            updateTextSizes();
            applyWindowInsets(false);
            return;
        }
        if (paramString.equalsIgnoreCase("PlayerBackgroundModeChange")) {
            loadBackgroundPictureMode();
            // Modes 2 and 3 use a picture, which is loaded only if none is cached. Every other
            // mode drops the bitmap.
            if (this.backgroundPictureMode == 2 || this.backgroundPictureMode == 3) {
                if (this.backgroundBitmap == null)
                    loadBackgroundPicture();
            } else {
                this.backgroundBitmap = null;
            }
            updateAlbumArt(true);
            return;
        }
        if (paramString.equalsIgnoreCase("PlayerBackgroundPictureChange")) {
            loadBackgroundPicture();
            updateAlbumArt(true);
            return;
        }
        if (paramString.equalsIgnoreCase("playbackwindow_hide_controls_FLAG") || paramString.equalsIgnoreCase("playbackwindow_hide_progress_FLAG") || paramString.equalsIgnoreCase("playbackwindow_hide_volume_FLAG")) {
            // All three flags are reread whichever one changed. Note the volume flag defaults to
            // true, unlike the other two.
            this.controlsHidden = this.prefs.getBoolean("playbackwindow_hide_controls_FLAG", false);
            this.extraControlsHidden = this.prefs.getBoolean("playbackwindow_hide_progress_FLAG", false);
            this.hideBottomControls = this.prefs.getBoolean("playbackwindow_hide_volume_FLAG", true);
            updateControlVisibility2();
            applyThemeColors2();
            updateAlbumArt(true);
            return;
        }
        // The song-info and format-info keys skip this whole block and reach
        // updateSongInfoVisibility at the end. Keys not listed here are ignored.
        if (!paramString.equalsIgnoreCase("playbackwindow_hide_songinfo") && !paramString.equalsIgnoreCase("playbackwindow_hide_formatinfo")) {
            if (paramString.equalsIgnoreCase("playbackwindow_show_favorites")) {
                updateButtonImages2();
                return;
            }
            if (paramString.equalsIgnoreCase("ButtonStyleChange")) {
                updateButtonImages2();
                return;
            }
            if (paramString.equalsIgnoreCase("PlayerAccentColorChange")) {
                AccentColors.setMode(data.getIntExtra("mode", 0));
                applyTints();
                return;
            }
            if (paramString.equalsIgnoreCase("player_albumart_bw")) {
                albumArtBlackWhite = this.prefs.getBoolean("player_albumart_bw", false);
                refreshAlbumArtPadding();
                updateAlbumArt(true);
                return;
            }
            if (paramString.equalsIgnoreCase("TagChanged")) {
                updateTrackInfo(true, false);
                return;
            }
            if (paramString.equalsIgnoreCase("PowerModeChange") || paramString.equalsIgnoreCase("DisplayAutoOffModeChange")) {
                this.autoOffMode = Integer.valueOf(this.prefs.getString("display_autooff_mode", "0")).intValue();
                MediaUtils.applyDisplayAutoOff(getWindow(), this.autoOffMode);
                updateWindowState();
                return;
            }
            if (paramString.equalsIgnoreCase("playbackwindow_hide_curpos_FLAG")) {
                updateTrackInfo(true, false);
                return;
            }
            if (paramString.equalsIgnoreCase("vis_fullscreen_hide_tag")) {
                this.canTapToToggle = this.prefs.getBoolean(paramString, true);
                // The new setting is reapplied at once only while the full-screen visualization is
                // showing. Otherwise it takes effect the next time controls are hidden.
                if (isFullscreenVisualizationShown())
                    setAllControlsVisibility(false, false);
                return;
            }
            if (paramString.equalsIgnoreCase("vis_fullscreen_hide_status_bar")) {
                this.hideStatusBarFullscreen = this.prefs.getBoolean(paramString, false);
                if (isFullscreenVisualizationShown())
                    setAllControlsVisibility(false, false);
                return;
            }
            if (paramString.equalsIgnoreCase("vis_fullscreen_hide_controls")) {
                this.hideControlsFullscreen = this.prefs.getBoolean(paramString, true);
                if (isFullscreenVisualizationShown())
                    setAllControlsVisibility(false, false);
                return;
            }
            if (paramString.equalsIgnoreCase("Speed")) {
                loadSpeedOptions();
                return;
            }
            if (paramString.equalsIgnoreCase("use_action_sheet_player")) {
                // The preference default here is true, while the field starts as false until this
                // key is broadcast.
                this.useActionSheet = this.prefs.getBoolean("use_action_sheet_player", true);
                updateMenuTitles2();
                return;
            }
            return;
        }
        updateSongInfoVisibility();
    }

    public final View getVisualizationView(boolean paramBoolean) {
        if (paramBoolean)
            return findViewById(R.id.visualization_fullscreen);
        return findViewById(R.id.visualization);
    }

    public final void loadBackgroundPictureMode() {
        this.backgroundPictureMode = Integer.valueOf(this.prefs.getString("playbackwindow_background_picture_preferences3", "1")).intValue();
    }

    @Override
    public void refreshOnIntent(Intent paramIntent) {
        try {
            // A failure anywhere, including in the base refresh, leaves the favorite button state
            // unchanged.
            super.refreshOnIntent(paramIntent);
            this.favoriteButton.setSelected(JMediaContentProvider.isFavorite(this, MediaUtils.getCurrentMediaFile()));
            return;
        } catch (Exception exception) {
            return;
        }
    }

    @Override
    public void onSfxProfileChanged(int paramInt1, int paramInt2) {
        super.onSfxProfileChanged(paramInt1, paramInt2);
        // A missing pan preference resets the bar to 100.
        this.panSeekBar.setProgress(this.prefs.getInt(MediaUtils.getPanPreferenceKey(this), 100));
    }

    public final int setVolumePercent(int percent, boolean apply) {
        try {
            // The same stream type is read and written. A failure returns 0.
            float originalVolume = this.audioManager.getStreamVolume(3);
            float maxVolume = this.audioManager.getStreamMaxVolume(3);
            // With a maximum of 15 and 50 percent, the new volume is round(7.5) = 8 and the method
            // returns round(8 / 15 * 100) = 53. The returned percent reflects the requested level
            // even when apply is false and the original volume is written back.
            int newVolume = Math.round(percent / 100.0F * maxVolume);
            this.audioManager.setStreamVolume(3, apply ? newVolume : (int)originalVolume, 0);
            return Math.round(newVolume / maxVolume * 100.0F);
        } catch (Exception exception) {
            return 0;
        }
    }

    public final void resetSpeed() {
        this.isCoverVisible = false;
        this.fastSpeedEnabled = false;
        this.prefsEditor.putString("speed_option", "100");
        // commit() writes synchronously, so "100" is stored before the message and
        // applySpeedOptions run.
        this.prefsEditor.commit();
        showMessage("Speed", 100);
        applySpeedOptions();
    }

    public final void updateSpeedFromService() {
        try {
            if (this.playbackService != null)
                setPlayPauseState(this.playbackService.isPlaying());
            return;
        } catch (Exception exception) {
            return;
        }
    }

    @Override
    public boolean handleMenuAction(int paramInt) {
        // Without a playback service nothing is handled. From here on, every listed id returns
        // true, even if its action throws.
        if (this.playbackService == null)
            return false;
        try {
            long l = MediaUtils.getCurrentAlbumId();
            String str1 = MediaUtils.getCurrentTitle();
            String str2 = MediaUtils.getCurrentArtist();
            // A null current file makes the file-based cases throw. The exception is caught, and
            // the id is still reported as handled.
            final MediaFile2 mediaFile = MediaUtils.getCurrentMediaFile();
            try {
                switch (paramInt) {
                    case 84:
                        showUiSettingsDialog();
                        break;
                    case 89:
                        showFavoritesDialog();
                        break;
                    case 69:
                        showAlbumArtModeDialog();
                        break;
                    case 29:
                        finish();
                        MediaUtils.exitApplication(this);
                        break;
                    case 67:
                        showAccentColorDialog();
                        break;
                    case 68:
                        showBackgroundDialog();
                        break;
                    case 20: {
                        String[] arrayOfString2 = MediaUtils.convertTitleArtist(this, str1, str2, charsetName);
                        MediaUtils.searchSongInfo(this, arrayOfString2[0], arrayOfString2[1]);
                        break;
                    }
                    case 6: {
                        Intent intent = new Intent();
                        intent.setClass(this, MusicBrowserActivity.class);
                        intent.setFlags(335544320);
                        startActivity(intent);
                        finish();
                        break;
                    }
                    case 8:
                        MediaUtils.handleQuickAction();
                        break;
                    case 95:
                        showVisualizationLatencyDialog();
                        break;
                    case 2:
                        // Only files that have a media id can be added to a playlist.
                        if (mediaFile.hasMediaId())
                            MediaUtils.addToPlaylist(this, mediaFile.getId());
                        break;
                    case 1:
                        showTrackMenu(mediaFile);
                        break;
                    case 22:
                        // Non-local files do nothing for this action.
                        if (mediaFile.isLocalFile()) {
                            String[] arrayOfString2 = MediaUtils.convertTitleArtist(this, str1, str2, charsetName);
                            MediaUtils.searchSongFile(this, arrayOfString2[0], arrayOfString2[1], mediaFile.getPath(), true);
                        }
                        break;
                    case 14:
                        MediaUtils.openSettingsScreen(this);
                        break;
                    case 21:
                        if (mediaFile.isLocalFile()) {
                            String[] arrayOfString2 = MediaUtils.convertTitleArtist(this, str1, str2, charsetName);
                            final String title = arrayOfString2[0];
                            final String artist = arrayOfString2[1];
                            long mediaId = mediaFile.getId();
                            String data = mediaFile.getPath();
                            // The share task starts, and the id is reported as handled whether or
                            // not starting it throws. Cases 21 and 23 differ only in the boolean
                            // passed to ShareTask.
                            try {
                                (new ShareTask(this, false, title, artist, mediaId, l, data)).execute(new Void[0]);
                                return true;
                            } catch (Exception exception) {
                                return true;
                            }
                        }
                        break;
                    case 54:
                        showPurchaseIfNeeded(false);
                        break;
                    case 13:
                        showSfxMenu(this.audioPlayerView, null);
                        break;
                    case 75:
                        showPlaybackWindowDialog();
                        break;
                    case 23:
                        if (mediaFile.isLocalFile()) {
                            String[] arrayOfString2 = MediaUtils.convertTitleArtist(this, str1, str2, charsetName);
                            final String title = arrayOfString2[0];
                            final String artist = arrayOfString2[1];
                            long mediaId = mediaFile.getId();
                            String data = mediaFile.getPath();
                            try {
                                (new ShareTask(this, true, title, artist, mediaId, l, data)).execute(new Void[0]);
                                return true;
                            } catch (Exception exception) {
                                return true;
                            }
                        }
                        break;
                    case 10:
                        if (this.playbackService != null && mediaFile.hasMediaId()) {
                            final long[] mediaDeleteIdsToConfirm = new long[1];
                            mediaDeleteIdsToConfirm[0] = mediaFile.getId();
                            String title = LatencyKeyUtil.convertCharset(str1, charsetName);
                            String artist = LatencyKeyUtil.convertCharset(str2, charsetName);
                            // This generic prompt stays in use if the localized formatting below
                            // throws.
                            String message = getString(R.string.delete_item) + " \"" + title + "\"?";
                            try {
                                // Without an artist the single-title template is used. Otherwise
                                // %t and %a in the two-field template are replaced with the title
                                // and artist.
                                if (LatencyKeyUtil.isEmptyText(artist)) {
                                    message = String.format(getString(R.string.delete_confirm_song), new Object[] { title });
                                } else {
                                    message = getString(R.string.delete_confirm_song2);
                                    message = message.replace("%t", title);
                                    message = message.replace("%a", artist);
                                }
                            } catch (Exception exception) {
                            }
                            MediaUtils.confirmDelete(this, mediaDeleteIdsToConfirm, message, false, new MediaUtils.OperationCallback() {
                                @Override
                                public void onComplete(boolean param1Boolean) {
                                    // The artwork cache entry for the file's folder is invalidated
                                    // whatever boolean the callback receives.
                                    ArtworkCache.invalidate(-1, PathUtils.getParentPath(mediaFile.getPath()));
                                }

                                @Override
                                public void onCancel() {}
                            });
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            } catch (Exception exception) {
                return true;
            }
        } catch (Exception exception) {
            return true;
        }
    }
}
