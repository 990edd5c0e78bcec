package com.selneria.jetaudio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.slider.Slider;
import com.selneria.jetaudio.common.JAlbumartDownloader;
import com.selneria.jetaudio.ui_component.blurview.BlurView;

import java.io.File;
import unnamed.LatencyKeyUtil;
import unnamed.TimeFormatter;
import unnamed.FeatureFlags;
import unnamed.DisplayUtils;
import unnamed.BackgroundRenderer;
import unnamed.Logger;
import unnamed.OptionsDialog;
import unnamed.BitmapLoader;
import unnamed.BuildUtils;
import unnamed.ColorMath;
import unnamed.EqualizerPanel;
import unnamed.ThemeColors;
import unnamed.ThemeSettings;
import unnamed.ImageConfig;

public class MediaPlaybackActivity extends Activity_Base
        implements View.OnClickListener, View.OnLongClickListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener,
        Animation.AnimationListener, View.OnCreateContextMenuListener {
    public boolean controlsVisible2 = true;

    public boolean receiversRegistered = false;
    public ProgressBar progressBar2;
    public Slider seekSlider;
    public ImageButton playPauseButton;
    public ImageButton backToLibraryButton;
    public ImageButton listMenuButton;
    public ImageButton slowSpeedButton;
    public ImageButton fastSpeedButton;

    public SeekBar volumeSeekBar;
    public SeekBar volumeSeekBar2;
    public SeekBar panSeekBar;
    public TextView bitrateView;
    public TextView artistText2;
    public TextView currentNumberText;
    public TextView albumNameText;
    public TextView extraText;

    public boolean isRepeatOn = false;
    public boolean control2Enabled = true;
    public boolean isAbRepeatActive = false;

    public float titleTextSize = 0;
    public float artistTextSize = 0;
    public float albumTextSize = 0;
    public float lyricTextSize = 0;
    public float extraTextSize = 0;

    public Animation animation;
    public Animation albumArtInAnimation;
    public Animation albumArtOutAnimation;
    public Animation backgroundOutAnimation;
    public int albumArtAnimDirection = 0;

    public Dialog dialog = null;

    public View podcastControlLayout;
    public View albumArtContainer2;
    public ImageView albumArtView2;
    public View albumArtAnimView;
    public View albumArtBackground;
    public ImageView albumArtBackView;
    public Bitmap albumArtBitmap2 = null;
    public Bitmap backgroundBitmap = null;

    public int displayMode = 0;
    public String cachedArtPath = null;
    public int backgroundPictureMode = 0;
    public boolean gesturesLocked = false;

    public boolean visualizationEnabled = false;
    public TextureView visualizationView = null;
    public EqualizerPanel visualizationRenderer = null;
    public boolean isSeekingByGesture = false;
    public View albumArtContainer3;

    private void showTime(boolean show, long pos) {
        showOverlayText(show, TimeFormatter.formatTime((int) pos, false), false);
    }

    public static void setHandlerBlocked(final MediaPlaybackActivity playBackAty, final boolean blocked) {
        playBackAty.gesturesLocked = blocked;
    }

    public static void setAnimDirection(final MediaPlaybackActivity playBackAty, final int dir) {
        playBackAty.albumArtAnimDirection = dir;
    }

    public static void setControlsVisible(final MediaPlaybackActivity playBackAty, final boolean visible) {
        playBackAty.controlsVisible2 = visible;
    }

    /**
     * Blur needs platform support and a non-default first background bitmap. It is also off for a
     * simple background and for background picture mode 2.
     */
    private boolean shouldUseBlur() {
        return BuildUtils.supportsBackgroundBlur() &&
                BackgroundRenderer.bitmaps[0] != null &&
                !BackgroundRenderer.isDefault[0] &&
                !MediaUtils.isSimpleBackground() &&
                backgroundPictureMode != 2;
    }

    private void showAlbumArtDownload(final int mode) {
        try {
            final String listTrack = LatencyKeyUtil.convertCharset(playbackService.getTrackName(), charsetName);
            final String listArtist = LatencyKeyUtil.convertCharset(playbackService.getArtistName(), charsetName);
            final String listAlbum = LatencyKeyUtil.convertCharset(playbackService.getAlbumName(), charsetName);
            final String curPath = playbackService.getPath();
            final long curId = playbackService.getAudioId();
            // This local shadows the control2Enabled field. It records whether this call toggled
            // the layout, so the dismiss callback can restore it.
            boolean control2Enabled = false;

            // The layout is toggled only in browser mode 1 and only while the field
            // control2Enabled is true.
            if (getBrowserMode() == 1 && this.control2Enabled) {
                toggleControl2Layout();
                control2Enabled = true;
            }

            // The anonymous callback below can capture only an effectively final local, and
            // control2Enabled is reassigned above, so it gets a final copy.
            final boolean temp = control2Enabled;
            // Download albumart!
            if (!downloadAlbumart(listTrack, listArtist, listAlbum, -1L, -1L, curId, curPath, mode, new JAlbumartDownloader.AlbumartRequest() {
                @Override
                public void onResult(final File file) {
                }

                @Override
                public File getFile() {
                    return null;
                }

                @Override
                public void onDismiss() {
                    // The track state is refreshed only when the layout was toggled before the
                    // downloader opened.
                    if (temp)
                        refreshTrackState(MediaPlaybackActivity.this);
                    // This turns off the blur that is turned on further down for display modes 3
                    // to 5.
                    if (FeatureFlags.isBlurEnabled()) {
                        final BlurView blurView = (BlurView) findViewById(R.id.blurview_albumart_downloader);
                        if (blurView != null)
                            blurView.setBlurEnabled(false);
                    }

                }
            })) {
                Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
                return;
            }

            if (displayMode == 3
                    || displayMode == 4
                    || displayMode == 5) {
                // The theme background color gets alpha 160, so the player stays partly visible
                // behind the downloader.
                final int c = ColorMath.applyAlpha(ThemeSettings.getBackgroundColor(), 160);

                if (FeatureFlags.isBlurEnabled()) {
                    final BlurView blurView = (BlurView) findViewById(R.id.blurview_albumart_downloader);
                    if (blurView != null) {
                        blurView.setupWith((ViewGroup) findViewById(R.id.audio_player)).setBlurRadius(10f);
                        blurView.setOverlayColor(c);
                        blurView.setBlurEnabled(true);
                    }
                } else {
                    findViewById(R.id.albumart_downloader_background).setBackgroundColor(c);
                }
            }
        } catch (final Exception ignored) {
        }
    }

    private void showVolumeText(final boolean show, int pct) {
        // A negative percentage means the current system volume is shown instead.
        if (pct < 0) {
            pct = getSystemVolumePercent();
        }
        // For example, with 40 this shows the label followed by ": 40%".
        final String text = getString(R.string.jacc_volcontrol_seekcontrol) + ": " + pct + "%";
        showOverlayText(show, text, true);
    }

    public static void applyPlaybackSetting(final MediaPlaybackActivity playBackAty, final int repeat, final boolean shuffle){
        playBackAty.cycleVisualizationMode(repeat, shuffle);
    }

    public static  void applyControlSetting(final MediaPlaybackActivity playBackAty, final boolean control2OnOff){
        playBackAty.cycleAutoChangeMode(control2OnOff);
    }

    public static void runCycleRepeatMode(final MediaPlaybackActivity playBackAty){
        playBackAty.cycleRepeatMode();
    }

    public static void runBooleanSetting(final MediaPlaybackActivity playBackAty, final boolean enabled){
        playBackAty.setVisualizationEnabled(enabled);
    }

    public static String getStringState(final MediaPlaybackActivity playBackAty) {
        return playBackAty.getLatencyKey();
    }

    public static int getIntState(final MediaPlaybackActivity playBackAty) {
        return playBackAty.getOutputType();
    }

    private void showShuffleNotification() {
        if (playbackService != null) {
            try {
                playbackService.toggleShuffle();
                final int shuf = playbackService.getShuffleMode();
                // Shuffle modes other than 0 and 1 toggle silently.
                if (shuf == 1) {
                    showToastResource(R.string.shuffle_on_notif);
                } else if (shuf == 0) {
                    showToastResource(R.string.shuffle_off_notif);
                }
            } catch (final Exception ignored) {
            }
        }
    }

    public static String formatString(final MediaPlaybackActivity playbackActivity, final String string) {
        return playbackActivity.readTagValue(string);
    }

    public static void refreshState(final MediaPlaybackActivity playBackAty) {
        playBackAty.updateTimerAndWifiIcons();
    }

    private void cycleRepeatMode() {
        if (playbackService != null) {
            try {
                playbackService.cycleRepeat();
                final int mode = playbackService.getRepeatMode();
                // Repeat mode 2 means all, 1 current, 3 stop. Any other value shows the off
                // message.
                if (mode == 2) {
                    showToastResource(R.string.repeat_all_notif);
                } else if (mode == 1) {
                    showToastResource(R.string.repeat_current_notif);
                } else if (mode == 3) {
                    showToastResource(R.string.repeat_stop_notif);
                } else {
                    showToastResource(R.string.repeat_off_notif);
                }
            } catch (final Exception ignored) {
            }
        }
    }

    /**
     * Message 1 is queued at most once. Pending copies are removed before the new one is sent. The
     * obtained message is not in the queue yet, so the removal does not touch it. Nothing is
     * scheduled while gesturesLocked is set.
     */
    private void postDelayedUpdate(final long step) {
        if (!gesturesLocked) {
            final Message m = messageHandler.obtainMessage(1);
            messageHandler.removeMessages(1);
            messageHandler.sendMessageDelayed(m, step);
        }
    }

    private void applyTints() {
        try {
            // Tint lists are used where supported. Otherwise the code falls back to color filters,
            // and with neither it does nothing.
            if (BuildUtils.supportsTintList()) {
                final ColorStateList c = ThemeColors.getButtonTint(this);
                // ProgressBar
                final ColorStateList d = ThemeColors.getProgressTint(this);


                // The back and list buttons are tinted only while the use_new_button preference is
                // on, which it is by default.
                if (prefs.getBoolean("use_new_button", true)) {
                    backToLibraryButton.setImageTintList(c);
                    listMenuButton.setImageTintList(c);
                }

                try {
                    final ColorStateList e = ThemeColors.getThumbTint(this);

                    if (progressBar2 != null) {
                        progressBar2.setProgressTintList(d);
                        if (progressBar2 instanceof SeekBar)
                            ((SeekBar) progressBar2).setThumbTintList(e);
                    }
                    if (seekSlider != null) {
                        // If either theme tint is null, the slider gets both default tints so the
                        // thumb and track stay consistent.
                        if (e != null && d != null) {
                            seekSlider.setThumbTintList(e);
                            seekSlider.setHaloTintList(e);
                            seekSlider.setTrackActiveTintList(d);
                        } else {
                            final ColorStateList fallThumb = ThemeColors.getDefaultThumbTint(this, 8);
                            final ColorStateList fallActive = ThemeColors.getDefaultTrackTint(this, 8);
                            seekSlider.setThumbTintList(fallThumb);
                            seekSlider.setHaloTintList(fallThumb);
                            seekSlider.setTrackActiveTintList(fallActive);
                        }
                    }
                } catch (final Exception ignored) {
                }


                volumeSeekBar.setProgressTintList(d);

                if (volumeSeekBar2 != null) {

                    // The second volume bar takes one fixed color chosen by background lightness
                    // instead of the theme tint.
                    final int color = isLightBackground() ? -1596927792 : -2144325584;
                    // A single empty state set matches every state, so that one color is used in
                    // all states.
                    final int[][] states = new int[][]{
                            new int[]{},
                    };
                    final int[] colors = new int[]{
                            color,
                    };
                    final ColorStateList colorList2 = new ColorStateList(states, colors);
                    volumeSeekBar2.setProgressTintList(colorList2);
                }

                panSeekBar.setProgressTintList(d);

                slowSpeedButton.setImageTintList(c);
                fastSpeedButton.setImageTintList(c);


            } else if (BuildUtils.supportsColorFilter()) {
                final int[] colors = ThemeColors.getThemeColors(this);
                // With null theme colors every filter is cleared. colors[0] tints buttons and
                // colors[2] tints the thumb.
                if (colors != null) {
                    if (prefs.getBoolean("use_new_button", true)) {
                        backToLibraryButton.setColorFilter(colors[0]);
                        listMenuButton.setColorFilter(colors[0]);
                    }

                    slowSpeedButton.setColorFilter(colors[0]);
                    fastSpeedButton.setColorFilter(colors[0]);
                } else {
                    if (prefs.getBoolean("use_new_button", true)) {
                        backToLibraryButton.setColorFilter(null);
                        listMenuButton.setColorFilter(null);
                    }

                    slowSpeedButton.setColorFilter(null);
                    fastSpeedButton.setColorFilter(null);
                }

                if (progressBar2 != null) {
                    tintProgressBar(progressBar2, colors);
                    if (progressBar2 instanceof SeekBar) {
                        final SeekBar s = (SeekBar) progressBar2;
                        final Drawable thumb = s.getThumb();
                        if (colors != null)
                            thumb.setColorFilter(colors[2], PorterDuff.Mode.SRC_ATOP);
                        else
                            thumb.setColorFilter(null);
                        // The filtered thumb is set again and offset by the bar's left padding so
                        // it lines up with the track.
                        s.setThumb(thumb);
                        s.setThumbOffset(progressBar2.getPaddingLeft());
                    }
                }

                tintProgressBar(volumeSeekBar, colors);
                if (volumeSeekBar2 != null)
                    tintProgressBar(volumeSeekBar2, colors);
                tintProgressBar(panSeekBar, colors);
            }
        } catch (final Exception e) {
            Logger.logError(e.toString());
        }
    }

    /**
     * visualizationView must not be null, because its parent is read without a check. The parent
     * loses all its children, not only the texture view. Both references are then cleared, so a
     * second call without a new view would fail.
     */
    public final void removeTextureView() {
        final LinearLayout linearLayout = (LinearLayout) visualizationView.getParent();
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            linearLayout.setVisibility(View.INVISIBLE);
        }

        if (visualizationRenderer != null) {
            visualizationRenderer.release();
        }

        visualizationView = null;
        visualizationRenderer = null;
        isSeekingByGesture = false;
    }

    /**
     * Only background picture modes 2 and 3 load a picture. An existing backgroundBitmap is kept.
     * Otherwise the file path is tried first, then the saved URI, then the stored copy. All three
     * run only when the saved path is an existing file.
     */
    public final void loadBackgroundPicture() {
        if (backgroundPictureMode == 2 || backgroundPictureMode == 3) {
            try {
                final String backgroundImage = prefs.getString("playbackwindow_background_picture_path", "");
                final Uri backgroundUri = Uri.parse(prefs.getString("playbackwindow_background_picture_uri", ""));
                if (new File(backgroundImage).isFile()) {
                    if (backgroundBitmap == null)
                        backgroundBitmap = BitmapLoader.decodeFile(backgroundImage, ImageConfig.maxSize,
                                ImageConfig.maxSize, 1);
                    if (backgroundBitmap == null)
                        backgroundBitmap = BitmapLoader.decodeUri(this, backgroundUri,
                                ImageConfig.maxSize, ImageConfig.maxSize, 1);
                    if (backgroundBitmap == null)
                        backgroundBitmap = BitmapLoader.loadSaved(this, "playbackwindow_background_picture");
                }
            } catch (final Exception ignored) {
            }
        }
    }

    /**
     * When matchCache is true, cachedArtPath is cleared before the art is applied.
     */
    public final void updateAlbumArt(final boolean matchCache) {
        if (matchCache) {
            cachedArtPath = null;
        }
        // A fullscreen visualization covers the art, so any pending slide direction is dropped and
        // no animation plays.
        if (isVisualizationFullscreen()) {
            albumArtContainer3.setBackgroundColor(Color.TRANSPARENT);
            albumArtAnimDirection = 0;

        } else if (prefs.getBoolean("playbackwindow_albumart_animation_FLAG", true) && albumArtAnimDirection != 0) {
            View activeBackground = null;
            View activeAlbumArt = null;
            if (displayMode == 3
                    || displayMode == 4
                    || displayMode == 5) {
                activeBackground = albumArtBackground;
                if (activeBackground != null)
                    if (BackgroundRenderer.bitmaps[0] != null) {
                        // The drawable wraps the result of createBitmap rather than the shared
                        // BackgroundRenderer.bitmaps[0] entry itself.
                        final Bitmap deepcopy = Bitmap.createBitmap(BackgroundRenderer.bitmaps[0]);
                        if (deepcopy != null) {
                            final BitmapDrawable drawable = new BitmapDrawable(deepcopy);
                            drawable.setAntiAlias(true);
                            drawable.setGravity(285212689);
                            drawable.setTargetDensity(BackgroundRenderer.densities[0]);
                            activeBackground.setBackgroundDrawable(drawable);
                        }
                    } else {
                        activeBackground.setBackgroundDrawable(null);
                    }
                activeAlbumArt = albumArtAnimView;
                applyBackground(albumArtBitmap2, MediaUtils.isSimpleBackground());
            } else if (displayMode == -1
                    || displayMode == 0
                    || displayMode == 2
                    || displayMode == 1) {
                final Drawable previousDrawable = albumArtView2.getDrawable();
                activeBackground = albumArtBackView;
                activeAlbumArt = albumArtView2;
                // We need to store the drawable as backView, then run animation on the foreground albumArt.
                albumArtBackView.setImageDrawable(previousDrawable);
                applyAlbumArt(albumArtBitmap2);
                // Blur is refreshed only when shouldUseBlur allows it.
                if (shouldUseBlur())
                    if (albumArtAnimDirection != 0)
                        updateAlbumArtDisplay();
            } else if (displayMode == 6) {
                albumArtView2.setImageBitmap(null);
                updateAlbumArtDisplay();
            }
            // A positive direction plays the in-animations, a negative one plays the
            // out-animations. activeAlbumArt is non-null whenever activeBackground is set.
            if (activeBackground != null)
                if (albumArtAnimDirection > 0) {
                    activeAlbumArt.startAnimation(albumArtInAnimation);
                    activeBackground.setVisibility(View.VISIBLE);
                    activeBackground.startAnimation(animation);
                } else if (albumArtAnimDirection < 0) {
                    activeAlbumArt.startAnimation(albumArtOutAnimation);
                    activeBackground.setVisibility(View.VISIBLE);
                    activeBackground.startAnimation(backgroundOutAnimation);
                }
            albumArtAnimDirection = 0;

        } else {
            if (displayMode == -1
                    || displayMode == 0
                    || displayMode == 2
                    || displayMode == 1) {
                applyAlbumArt(albumArtBitmap2);
                updateAlbumArtDisplay();
            } else if (displayMode == 6) {
                albumArtView2.setImageBitmap(null);
                updateAlbumArtDisplay();
            } else {
                applyBackground(albumArtBitmap2, MediaUtils.isSimpleBackground());
            }
        }
    }

    public final void registerReceivers() {
        // The flag keeps the receivers from being registered twice. It is set only after both
        // registrations run.
        if (!receiversRegistered) {
            IntentFilter f = new IntentFilter();
            f.addAction("com.selneria.jetaudio.playstatechanged");
            f.addAction("com.selneria.jetaudio.metachanged");
            f.addAction("com.selneria.jetaudio.queuechanged");
            f.addAction("com.selneria.jetaudio.repeatabchanged");
            f.addAction("com.selneria.jetaudio.timerChanged");
            Logger.registerReceiver(this, metaChangedReceiver, f);

            f = new IntentFilter();
            f.addAction("android.media.VOLUME_CHANGED_ACTION");
            registerReceiver(volumeChangedReceiver, f);

            receiversRegistered = true;
        }
    }

    public final void loadLyricSetting() {
        isAbRepeatActive = prefs.getBoolean("LyricViewOnOff", false);

        updateTextSizes();
    }

    public final void updateTextSizes() {
        // Base sizes are captured once, while titleTextSize is still 0. Scaling always starts from
        // these bases, so repeated calls never compound. For example, a 40px title becomes 52px,
        // not 67.6px on a second pass.
        if (titleTextSize == 0) {
            titleTextSize = bitrateView.getTextSize();
            artistTextSize = artistText2.getTextSize();
            albumTextSize = albumNameText.getTextSize();
            lyricTextSize = currentNumberText.getTextSize();
            if (extraText != null) {
                extraTextSize = extraText.getTextSize();
            }
        }

        try {
            // The resizing applies only in browser mode 2. Other modes keep their current sizes.
            if (getBrowserMode() == 2) {
                final View v = findViewById(R.id.layout_albumart_area);
                if (v != null) {
                    final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                    // Enlarge the texts when the album art area is collapsed
                    if (((displayMode == 6) || (displayMode == 4) || (displayMode == 5))
                            && !(isAbRepeatActive || visualizationEnabled)) {
                        lp.weight = 0;
                        v.setLayoutParams(lp);
                        bitrateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize * 1.3f);
                        artistText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, artistTextSize * 1.3f);
                        albumNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, albumTextSize * 1.3f);
                        // The lyric line grows less, by 1.2 instead of 1.3.
                        currentNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lyricTextSize * 1.2f);
                        if (extraText != null) {
                            extraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraTextSize * 1.3f);
                        }
                        final View view = findViewById(R.id.audio_player_common_controls_podcast_layout);
                        if (view != null) {
                            // Each side gets a fifth of the screen width. On a 1080px screen that
                            // is 216px left and right.
                            final int padding = DisplayUtils.getScreenSize(this).x / 5;
                            view.setPadding(padding, 0, padding, 0);
                        }
                    } else {
                        // Weight 0.8 and the captured base sizes restore the normal layout.
                        lp.weight = 0.8f;
                        v.setLayoutParams(lp);
                        bitrateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                        artistText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, artistTextSize);
                        albumNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, albumTextSize);
                        currentNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lyricTextSize);
                        if (extraText != null) {
                            extraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraTextSize);
                        }
                        final View view = findViewById(R.id.audio_player_common_controls_podcast_layout);
                        if (view != null) {
                            view.setPadding(0, 0, 0, 0);
                        }
                    }
                }
            }
        } catch (final Exception ignored) {
        }
    }

    public final void showDialog() {
        // The activity listens for the dismissal, and the dialog stays referenced in the field.
        dialog = new OptionsDialog(this, 1);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    public final void updateControlVisibility() {
        // The podcast controls follow PodCastControlOnOff2, which defaults to on.
        isRepeatOn = prefs.getBoolean("PodCastControlOnOff2", true);
        control2Enabled = prefs.getBoolean("Control2LayoutOnOff", true);

        if (isRepeatOn) {
            podcastControlLayout.setVisibility(View.VISIBLE);
        } else {
            podcastControlLayout.setVisibility(View.GONE);
        }

        // Browser mode 1 also re-applies album art padding to both art views before the visibility
        // change.
        if (getBrowserMode() != 1) {
            if (control2Enabled) {
                albumArtContainer2.setVisibility(View.VISIBLE);
            } else {
                albumArtContainer2.setVisibility(View.GONE);
            }
        } else {
            final int[] padding = getAlbumArtPadding();
            albumArtView2.setPadding(padding[0], padding[1], padding[2], padding[3]);
            albumArtBackView.setPadding(padding[0], padding[1], padding[2], padding[3]);

            if (control2Enabled) {
                albumArtContainer2.setVisibility(View.VISIBLE);
            } else {
                albumArtContainer2.setVisibility(View.GONE);
            }
            // This runs after the visibility change, so it sees the container's final state.
            updateAlbumArtPadding();
        }
    }
}
