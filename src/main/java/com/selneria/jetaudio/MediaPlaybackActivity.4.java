package com.selneria.jetaudio;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.ui_component.RepeatingImageButton;
import unnamed.AppConfig;
import unnamed.AsyncRunner;
import unnamed.BuildUtils;
import unnamed.FeatureFlags;
import unnamed.LatencyKeyUtil;
import unnamed.Logger;
import unnamed.PathUtils;
import unnamed.PlaybackDialog;
import unnamed.ThemeSettings;
import unnamed.VisModes;
import unnamed.VisualizerRenderer;

public class MediaPlaybackActivity extends Activity_Base implements
        View.OnClickListener,
        View.OnLongClickListener,
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener,
        DialogInterface.OnDismissListener,
        SeekBar.OnSeekBarChangeListener,
        Animation.AnimationListener,
        View.OnCreateContextMenuListener{

    public long mDuration;
    public SharedPreferences.Editor mPrefsEditor;
    public View mContentRoot;

    //region TextView
    public TextView artistText2;
    public TextView albumNameText;
    public TextView bitrateView;
    public TextView albumArtistTextView;
    public TextView artistTextView;
    public TextView extraText;
    public TextView extraInfoTextView;
    public TextView mTextViewTrackNumber;
    //endregion

    public ImageButton mShuffleButton;
    public ImageButton mPlayPauseButton;
    public ImageButton timerButton;

    public ImageView mFileTypeIcon2;

    public boolean mOneShot = false;
    public boolean mPaused = false;
    public boolean mAppDestroying = false;

    public Dialog dialog = null;
    public int mDisplayMode = 0;

    public Bitmap mAlbumArtShot2 = null;

    /**
     * Hold events from the seek buttons pass the repeat count and hold time on to scan().
     */
    public RepeatingImageButton.RepeatListener mScanListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(View v, long howlong, int repcnt) {
            scan(MediaPlaybackActivity.this, repcnt, howlong);
        }
    };

    // keep track of previous color to revert to
    public int mRepeatColorPrev = 0;

    /**
     * -1 means no position override is active.
     */
    public long mPosOverride = -1L;
    public boolean mVisualizerOn = false;
    public int mVisMode = 0;
    public boolean mIsFullscreen = false;
    public int mAutoChange = 0;
    public int mAutoOff = 0;

    public TextureView mVisTextureView = null;
    public VisualizerRenderer mVisRenderer = null;
    public boolean mVisFullscreen = false;

    /**
     * Refreshes every track field from the service. forceUpdate also reloads album art, and
     * animateImmediately is passed to the art update as arg1 (1 or 0). Any exception closes the
     * activity.
     */
    public final void updateTrackInfo(boolean forceUpdate, boolean animateImmediately) {
        MediaPlaybackService service = playbackService;
        if (service == null) {
            return;
        }

        String path = null;

        try {
            path = service.getPath();
            // A null path means nothing is playing. The activity finishes unless it is paused;
            // while paused, it only returns and leaves the views as they are.
            if (path == null) {
                // we were unable to retrieve the current playing file, so we're probably not
                // playing anything
                if (!mPaused) {
                    finish();
                    Logger.log("FILE: Finish (updateTrackInfo) - no music playing");
                    return;
                }
                return;
            }

            refreshActionBar();

            String artistText = LatencyKeyUtil.toDisplayString(playbackService.getArtistName(),
                    getString(com.selneria.jetaudio.R.string.unknown_artist_name),
                    mCharsetName);

            // setSelected(false) stops the marquee so the new text starts from the beginning. The
            // delayed task below selects the views again after 2000 ms.
            artistText2.setSelected(false);
            artistText2.setText(artistText);

            String albumName = LatencyKeyUtil.toDisplayString(
                    playbackService.getAlbumName(),
                    getString(com.selneria.jetaudio.R.string.unknown_album_name),
                    mCharsetName);

            String albumPartString = playbackService.getAlbumPart();
            if (!TextUtils.isEmpty(albumPartString))
                albumName = albumName + " (" + albumPartString + ")";

            this.albumNameText.setSelected(false);
            this.albumNameText.setText(LatencyKeyUtil.joinArtistAlbum(artistText, albumName));

            if (albumArtistTextView != null) {
                albumArtistTextView.setSelected(false);
                albumArtistTextView.setText(LatencyKeyUtil.joinArtistAlbum(artistText, albumName));
            }

            String dataTextS = LatencyKeyUtil.decodeTitle(playbackService.getTitle(), mCharsetName);

            bitrateView.setSelected(false);
            bitrateView.setText(dataTextS);

            if (artistTextView != null) {
                artistTextView.setSelected(false);
                artistTextView.setText(dataTextS);
            }

            if (extraInfoTextView != null) {
                extraInfoTextView.setText(LatencyKeyUtil.joinTitleArtist(dataTextS, artistText));
            }

            // restart the marquee of the text views after a short delay
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    getArtistText2(MediaPlaybackActivity.this).setSelected(true);
                    getAlbumNameText(MediaPlaybackActivity.this).setSelected(true);
                    getBitrateView(MediaPlaybackActivity.this).setSelected(true);
                    if (getAlbumArtistTextView(MediaPlaybackActivity.this) != null) {
                        getAlbumArtistTextView(MediaPlaybackActivity.this).setSelected(true);
                    }
                    if (getArtistTextView(MediaPlaybackActivity.this) != null) {
                        getArtistTextView(MediaPlaybackActivity.this).setSelected(true);
                    }
                }
            }, 2000L);

            if (!mPreferences.getBoolean("playbackwindow_hide_curpos_FLAG", false)) {
                String tracknumber = playbackService.getTrackNumberString();
                mTextViewTrackNumber.setVisibility(View.VISIBLE);
                mTextViewTrackNumber.setText(tracknumber);
                mTextViewTrackNumber.setContentDescription(MediaUtils.getTrackNumberDescription(
                        this,
                        tracknumber));
            } else {
                mTextViewTrackNumber.setVisibility(View.GONE);
                mTextViewTrackNumber.setContentDescription(null);
            }

            Drawable drawable;

            if (mFileTypeIcon2 != null) {
                if (PathUtils.isUrl(path)) {
                    PathUtils.UrlType urlType = PathUtils.getUrlType(path);
                    // setTint is available from Lollipop on. Older versions use mutate() plus a
                    // color filter, so the tint does not change the drawable shared through the
                    // resource cache.
                    if (BuildUtils.isLollipopOrLater()) {
                        drawable = null;
                        if (urlType == PathUtils.UrlType.URLTYPE_DBX)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_dbx);
                        else if (urlType == PathUtils.UrlType.URLTYPE_MS)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_ms);
                        else if (urlType == PathUtils.UrlType.URLTYPE_BOX)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_box);
                        else if (urlType == PathUtils.UrlType.URLTYPE_GD)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_gd);
                        else if (urlType == PathUtils.UrlType.URLTYPE_PC)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_pc);
                        else {
                            // Any remote path not matched above gets the WebDAV icon if it is
                            // WebDAV, and the generic network icon otherwise.
                            if (PathUtils.isWebDav(path))
                                drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_dav);
                            else
                                drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_net);
                        }
                        if (drawable != null) {
                            drawable.setTint(ThemeSettings.iconColor);
                            mFileTypeIcon2.setImageDrawable(drawable);
                        }
                    } else {
                        drawable = null;
                        if (urlType == PathUtils.UrlType.URLTYPE_DBX)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_dbx).mutate();
                        else if (urlType == PathUtils.UrlType.URLTYPE_MS)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_ms).mutate();
                        else if (urlType == PathUtils.UrlType.URLTYPE_BOX)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_box).mutate();
                        else if (urlType == PathUtils.UrlType.URLTYPE_GD)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_gd).mutate();
                        else if (urlType == PathUtils.UrlType.URLTYPE_PC)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_pc).mutate();
                        else {
                            if (PathUtils.isWebDav(path))
                                drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_dav).mutate();
                            else
                                drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_net).mutate();
                        }
                        if (drawable != null) {
                            drawable.setColorFilter(ThemeSettings.iconColor, PorterDuff.Mode.SRC_IN);
                            mFileTypeIcon2.setImageDrawable(drawable);
                        }
                    }
                    mFileTypeIcon2.setVisibility(View.VISIBLE);
                } else
                    mFileTypeIcon2.setVisibility(View.GONE);
            }

            if (FeatureFlags.isFormatInfoSupported()) {
                try {
                    if (extraText != null) {
                        String format = playbackService.getExtraAttribute("ExAttrString_Format", mCharsetName, false);
                        if (TextUtils.isEmpty(format)) {
                            if (PathUtils.isUrl(path)) {
                                // For a remote file with no cached format, the text is first set
                                // to the empty format and then filled in by the background task
                                // below.
                                setFormattedTitle(extraText, format);
                                // the format of a remote file is read in the background
                                AsyncRunner<String, Void, String> r = new AsyncRunner<String, Void, String>() {
                                    public String fileName;

                                    @Override
                                    public void onPostExecute(String result) {
                                        super.onPostExecute(result);
                                        try {
                                            if (!TextUtils.isEmpty(result)) {
                                                MediaPlaybackService service = MediaPlaybackActivity.this.playbackService;
                                                // The background lookup may finish after the track
                                                // has changed. The result is applied only while the
                                                // service still plays the same file path that was
                                                // passed to doInBackground, so a late result for an
                                                // earlier track is discarded.
                                                if (service != null && TextUtils.equals(fileName, service.getFilePath())) {
                                                    MediaPlaybackActivity activity = MediaPlaybackActivity.this;
                                                    applyFormattedTitle(activity, getExtraTextView(activity), result);
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }

                                    @Override
                                    public String doInBackground(String... params) {
                                        try {
                                            Logger.log("DBG: getFileFormatString");
                                            fileName = params[0];
                                            return getFileFormatString(MediaPlaybackActivity.this, fileName);
                                        } catch (Exception e) {
                                        }
                                        return "";
                                    }
                                };

                                r.execute(new String[]{playbackService.getFilePath()});
                            } else {
                                String data = getLocalFileFormatString(playbackService.getFilePath());
                                setFormattedTitle(extraText, data);
                            }
                        } else {
                            setFormattedTitle(extraText, format);
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (forceUpdate) {
                int currentDisplayType;

                // Album art type 1 is requested for a light theme and 2 otherwise.
                if (ThemeSettings.isLightTheme())
                    currentDisplayType = 1;
                else
                    currentDisplayType = 2;

                Bitmap value = MediaUtils.getAlbumArtBitmap(currentDisplayType);

                if (value != null) {
                    mAlbumArtShot2 = value;

                    // The message is obtained before removeMessages(2) runs, but it is not queued
                    // yet, so only older pending art updates are dropped and this one is still
                    // sent. At most one art update stays queued.
                    Message msg = messageHandler.obtainMessage(2);
                    msg.arg1 = animateImmediately ? 1 : 0;

                    // remove existing messages so we don't queue up too many updates
                    messageHandler.removeMessages(2);
                    messageHandler.sendMessage(msg);
                }
            }

            // The play/pause button's selected state reflects whether the current path is a
            // favorite, not whether it is playing.
            mPlayPauseButton.setSelected(JMediaContentProvider.isFavorite(
                    this, MediaUtils.getCurrentPath()));

            mDuration = playbackService.duration();

        } catch (Exception ex) {
            finish();
            Logger.log("FILE: Finish (updateTrackInfo) - exception");
        }
    }

    public final void showPlaybackDialog() {
        // This activity is the dismiss listener, and the dialog stays referenced in the dialog
        // field after it closes.
        dialog = new PlaybackDialog(this, 0);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    public final void scanBackward(int repcnt, long delta) {
        if (playbackService != null) {
            Logger.log("scan: back: " + repcnt + ", " + delta);
            try {
                int step = (mPreferences.getInt("rew_time_value", 8) + 2) * 1000;
                // A negative delta marks a single press rather than a hold. It seeks one step and
                // leaves mPosOverride untouched.
                if (delta < 0L) {
                    MediaPlaybackService service = playbackService;
                    service.seek(service.position() - step, true);
                    refreshNow();
                    return;
                }
                if (repcnt >= 0) {
                    // Seeking speeds up the longer the button is held. With the default
                    // rew_time_value of 8, step is (8 + 2) * 1000 = 10000 ms, so the offset is -10
                    // s for repcnt 0 to 5, -20 s for 6 to 17 and -30 s from 18 on.
                    long offset = repcnt < 6 ? -step : repcnt < 18 ? -step * 2 : -step * 3;
                    long newpos = playbackService.position() + offset;
                    if (newpos < 0L) {
                        // move to previous track
                        playbackService.prev(true, true);
                        // duration() is read after prev(), so it belongs to the track now loaded.
                        // For example, a 180000 ms track with an offset of -10000 gives 170000,
                        // which continues the rewind from that track's end.
                        newpos = playbackService.duration() + offset;
                    }
                    playbackService.seek(newpos, true);
                    mPosOverride = newpos;
                    updateSeekDisplay(true, newpos);
                    refreshNow();
                    return;
                }
                // A negative repcnt ends the hold. The seek display is released and mPosOverride
                // returns to -1, meaning no override.
                mPosOverride = -1L;
                updateSeekDisplay(false, 0L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills the views from MediaUtils.sCurrentFileInfo instead of the service. It does nothing
     * when that is null, and any exception is swallowed.
     */
    public final void updateTrackInfoFromCache(boolean showAlbumArt) {
        try {
            if (MediaUtils.sCurrentFileInfo != null) {
                String artistText = LatencyKeyUtil.toDisplayString(MediaUtils.getArtistName(),
                        getString(com.selneria.jetaudio.R.string.unknown_artist_name), mCharsetName);
                artistText2.setText(artistText);
                String albumName = LatencyKeyUtil.toDisplayString(MediaUtils.getAlbumName(),
                        getString(com.selneria.jetaudio.R.string.unknown_album_name), mCharsetName);
                String albumPartString = MediaUtils.getAlbumPart();
                if (!TextUtils.isEmpty(albumPartString)) {
                    albumName = albumName + " (" + albumPartString + ")";
                }
                View albumArtistView = this.albumArtistTextView;
                // When the album-artist view is visible, albumNameText shows only the artist and
                // the joined artist/album text goes to that view. Otherwise albumNameText shows
                // the joined text.
                if (albumArtistView != null && albumArtistView.getVisibility() == View.VISIBLE) {
                    this.albumNameText.setText(artistText);
                    this.albumArtistTextView.setText(LatencyKeyUtil.joinArtistAlbum(artistText, albumName));
                } else {
                    this.albumNameText.setText(LatencyKeyUtil.joinArtistAlbum(artistText, albumName));
                }
                String dataTextS = LatencyKeyUtil.decodeTitle(MediaUtils.getTitle(), mCharsetName);
                bitrateView.setText(dataTextS);
                if (artistTextView != null) {
                    artistTextView.setText(dataTextS);
                }
                if (extraInfoTextView != null) {
                    extraInfoTextView.setText(LatencyKeyUtil.joinTitleArtist(dataTextS, artistText));
                }
                String tracknumber = MediaUtils.getTrackNumber();
                mTextViewTrackNumber.setText(tracknumber);
                // Album art is not touched while the visualizer is visible.
                if (!isVisualizerVisible()) {
                    Bitmap value = MediaUtils.getAlbumArtBitmap(ThemeSettings.isLightTheme() ? 1 : 2);
                    if (value != null) {
                        mAlbumArtShot2 = value;
                        // With showAlbumArt true, the bitmap is set directly, but only for display
                        // modes -1 to 2. With false, it goes through updateAlbumArt(true).
                        if (showAlbumArt) {
                            int displayMode = this.mDisplayMode;
                            if (displayMode == -1 || displayMode == 0 || displayMode == 2 || displayMode == 1) {
                                setAlbumArt(value);
                                return;
                            }
                        } else {
                            updateAlbumArt(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public final void doVisualization(boolean enable, int mode, boolean fullscreen) {
        Logger.log("VIS: doVis: " + mode);
        if (FeatureFlags.isVisualizationSupported()) {
            try {
                LinearLayout container = (LinearLayout) getVisualizerContainer(fullscreen);
                if (container != null) {
                    if (enable) {
                        SharedPreferences.Editor editor = mPrefsEditor;
                        int attach = 1;
                        // The running flag is written with commit(), synchronously, before the
                        // view is set up.
                        editor.putBoolean("playbackwindow_visualization_running", true).commit();
                        JFilePlayer.visSetFlag(1);
                        // Any mode outside 0 to VisModes.getCount() - 1 falls back to 0.
                        if (mode < 0 || mode >= VisModes.getCount()) {
                            mode = 0;
                        }
                        boolean oldFullscreen;
                        LinearLayout oldContainer;
                        int moved;
                        // detach the view from the container of the other layout first
                        if (mVisTextureView != null && (oldFullscreen = mVisFullscreen) != fullscreen
                                && (oldContainer = (LinearLayout) getVisualizerContainer(oldFullscreen)) != null) {
                            oldContainer.removeAllViews();
                            oldContainer.setVisibility(View.INVISIBLE);
                            moved = 1;
                        } else {
                            moved = 0;
                        }
                        if (mVisTextureView == null) {
                            mVisTextureView = new TextureView(this);
                            mVisRenderer = new VisualizerRenderer(this, 384, mode);
                            mVisRenderer.setup(getVisualizerStyle(),
                                    MediaUtils.getVisOptions(mPreferences, getVisPreferenceKey()));
                            mVisTextureView.setSurfaceTextureListener(mVisRenderer);
                            // The renderer is told about size changes from layout as well, with a
                            // null surface texture, so it follows the view when it moves between
                            // containers.
                            mVisTextureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    if (getVisRenderer(MediaPlaybackActivity.this) != null) {
                                        getVisRenderer(MediaPlaybackActivity.this)
                                                .onSurfaceTextureSizeChanged(null, view.getWidth(), view.getHeight());
                                    }
                                }
                            });
                        } else {
                            // An existing view is re-added only when it was just detached above.
                            // Otherwise it is already in the requested container.
                            attach = moved;
                        }
                        if (attach != 0) {
                            container.addView(mVisTextureView);
                            // -1, -1 is MATCH_PARENT for both width and height.
                            mVisTextureView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                            container.setVisibility(View.VISIBLE);
                            mVisFullscreen = fullscreen;
                        } else {
                            // Nothing was attached, so the controls are not hidden below, and
                            // mVisFullscreen keeps its old value.
                            fullscreen = false;
                        }
                        setVisMode(mode);
                        mAutoChange = Integer.valueOf(mPreferences.getString("player_visualization_auto_change", "0"));
                        scheduleAutoChange();
                        scheduleAutoOff(0, false);
                        Logger.log("VIS: doVis: AutoChange: " + mAutoChange + ", AutoOff: " + mAutoOff);
                        // On low-end devices the frame rate is passed as 0 instead of 30.
                        if (!AppConfig.isLowEndDevice()) {
                            setVisFrameRate(30);
                        } else {
                            setVisFrameRate(0);
                        }
                        if (fullscreen) {
                            setControlsVisible(false, false);
                        }
                    } else {
                        // Disabling clears the persisted running flag and zeroes the frame rate
                        // and both timers. The view itself is kept.
                        mPrefsEditor.putBoolean("playbackwindow_visualization_running", false).commit();
                        JFilePlayer.visSetFlag(0);
                        stopVisualizer();
                        setVisFrameRate(0);
                        setVisAutoChangeTimer(0);
                        setVisAutoOffTimer(0);
                    }
                    // This runs after both enabling and disabling, because keep-screen-on depends
                    // on mAutoOff and on playback state.
                    updateKeepScreenOn();
                }
            } catch (Exception e) {
            }
        }
    }

    public final void scanForward(int repcnt, long delta) {
        if (playbackService != null) {
            Logger.log("scan: back: " + repcnt + ", " + delta);
            try {
                int seconds = mPreferences.getInt("ff_time_value", 8) + 2;
                int step = seconds * 1000;
                if (delta < 0L) {
                    MediaPlaybackService service = playbackService;
                    service.seek(service.position() + step, true);
                    refreshNow();
                    return;
                }
                if (repcnt >= 0) {
                    // Same acceleration as the rewind: with the default of 8, this gives 10 s, 20
                    // s, then 30 s per repeat. seconds * 2000 equals step * 2.
                    long offset = repcnt < 6 ? (long) step : repcnt < 18 ? seconds * 2000 : seconds * 3000;
                    long newpos = playbackService.position() + offset;
                    // Reaching or passing the duration skips to the next track and returns without
                    // setting mPosOverride.
                    if (newpos >= playbackService.duration()) {
                        // move to next track
                        playbackService.next(true, true);
                        return;
                    }
                    playbackService.seek(newpos, true);
                    mPosOverride = newpos;
                    updateSeekDisplay(true, newpos);
                    refreshNow();
                    return;
                }
                mPosOverride = -1L;
                updateSeekDisplay(false, 0L);
            } catch (Exception e) {
            }
        }
    }

    public final void updateKeepScreenOn() {
        int autoOff = mAutoOff;
        // Only auto-off modes 3 and 4 change the screen-on mode; other values leave the window as
        // it is. In mode 4 while not playing, the value 4 itself is passed.
        if (autoOff == 3) {
            MediaUtils.setScreenOnMode(getWindow(), isPlaying() ? 1 : 0);
            return;
        }
        if (autoOff == 4) {
            MediaUtils.setScreenOnMode(getWindow(), isPlaying() ? 1 : mAutoOff);
        }
    }

    /**
     * The flag is persisted before the visualizer starts. The stored mVisMode and mIsFullscreen
     * pick the mode and the container.
     */
    public final void setVisualizerEnabled(boolean enable) {
        try {
            mVisualizerOn = enable;
            mPrefsEditor.putBoolean("playbackwindow_visualization_flag", enable).commit();
            updateVisualizerPrefs();
            updateVisualizerButton();
            doVisualization(enable, mVisMode, mIsFullscreen);
        } catch (Exception e) {
        }
    }

    public final void showMessage(String message, int duration) {
        MediaUtils.showToast(this, message, duration);
    }

    public final boolean isSimpleMode() {
        return false;
    }

    /**
     * The result always has the form {first, second, first, second}. In circular mode (1),
     * portrait uses the _w padding for first and other orientations use _h, with second always _h.
     * In the portrait non-circular branch, a mode other than 2 gives {extra, 0}.
     */
    public final int[] getAlbumArtPaddings() {
        int dimensionPixelSize = getResources()
                .getDimensionPixelSize(com.selneria.jetaudio.R.dimen.albumart_default_padding);
        int dimensionPixelSize1 = getResources()
                .getDimensionPixelSize(com.selneria.jetaudio.R.dimen.albumart_default_padding_extra);
        int dimensionPixelSize2;
        if (mDisplayMode == 1) {
            dimensionPixelSize = getResources()
                    .getDimensionPixelSize(com.selneria.jetaudio.R.dimen.albumart_circular_padding_w);
            dimensionPixelSize2 = getResources()
                    .getDimensionPixelSize(com.selneria.jetaudio.R.dimen.albumart_circular_padding_h);
            if (getScreenOrientation() != 1) {
                dimensionPixelSize = dimensionPixelSize2;
            }
        } else if (getScreenOrientation() == 1) {
            if (mDisplayMode != 2) {
                dimensionPixelSize = dimensionPixelSize1;
                dimensionPixelSize2 = 0;
            } else {
                dimensionPixelSize = 0;
                dimensionPixelSize2 = dimensionPixelSize;
            }
        } else {
            dimensionPixelSize2 = dimensionPixelSize;
        }
        return new int[]{dimensionPixelSize, dimensionPixelSize2, dimensionPixelSize, dimensionPixelSize2};
    }

    public final void updateABRepeatIndicator() {
        MediaPlaybackService service = playbackService;
        if (service != null) {
            try {
                long posA = service.getRepeatAPos();
                long posB = playbackService.getRepeatBPos();
                int color = getResources().getColor(com.selneria.jetaudio.R.color.player_repeat_ab_color_selected);
                TextView viewA = (TextView) findViewById(com.selneria.jetaudio.R.id.ABSelectA);
                TextView viewB = (TextView) findViewById(com.selneria.jetaudio.R.id.ABSelectB);
                // The normal text color is captured once, on the first call, so it can be restored
                // when no A-B range is set. A value of 0 means it has not been captured yet.
                if (mRepeatColorPrev == 0) {
                    mRepeatColorPrev = viewA.getCurrentTextColor();
                }
                // Only A set lights A; both set lights A and B; any other combination restores
                // both to the captured color.
                if (posA > 0L && posB <= 0L) {
                    if (viewA != null) {
                        viewA.setTextColor(color);
                        return;
                    }
                } else if (posA > 0L && posB > 0L) {
                    if (viewA != null) {
                        viewA.setTextColor(color);
                    }
                    if (viewB != null) {
                        viewB.setTextColor(color);
                        return;
                    }
                } else {
                    if (viewA != null) {
                        viewA.setTextColor(mRepeatColorPrev);
                    }
                    if (viewB != null) {
                        viewB.setTextColor(mRepeatColorPrev);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Orientation value 1 reads the player_theme_preferences3 set, and every other value reads the
     * _land set.
     */
    public final String getThemePreferencesName() {
        if (getScreenOrientation() == 1) {
            return "player_theme_preferences3";
        }
        return "player_theme_preferences3_land";
    }
}
