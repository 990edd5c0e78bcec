package com.selneria.jetaudio;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import unnamed.TrackInfo;
import unnamed.PlaylistItem;
import unnamed.AppUtils;
import unnamed.FeatureFlags;
import unnamed.SettingsUtils;
import unnamed.AccentUtils;
import unnamed.VersionUtils;

@TargetApi(21)
public class MediaPlaybackService extends Service implements SensorEventListener, AudioManager.OnAudioFocusChangeListener {
    public SharedPreferences prefs;
    public ArrayList<PlaylistItem> queue = new ArrayList<>();
    public TrackInfo playlist = new TrackInfo();
    /**
     * -1 means no current queue entry.
     */
    public int queuePosition = -1;
    public int currentProgress = 0;
    public long lastUpdateTime;
    public final int am3dFlag;
    public String currentPath;

    public AudioFocusRequest audioFocusRequest;
    public AudioManager audioManager;

    public boolean pausePlayback(boolean removeFromMediaControls) {
        synchronized (this) {
            // The playing state is read before any change, under the service lock, so callers
            // learn whether playback was running.
            boolean wasPlaying = isPlaying();
            if (removeFromMediaControls) {
                setPlaybackActive(false);
            }
            return wasPlaying;
        }
    }

    @TargetApi(21)
    public final void updatePlaybackState() {
        if (mediaSession != null) {
            PlaybackState.Builder builder = new PlaybackState.Builder();
            int playbackState = PlaybackState.STATE_NONE;
            if (isPlaying())
                playbackState = PlaybackState.STATE_PLAYING;
            else
                playbackState = PlaybackState.STATE_PAUSED;

            // An empty queue overrides the playing or paused state with STATE_NONE plus an error
            // message shown by media controllers.
            if (queue.size() <= 0) {
                playbackState = PlaybackState.STATE_NONE;
                builder.setErrorMessage(getString(R.string.auto_playback_state_no_music));
            }

            // The third argument is the playback speed, so cachedRow is read as a percentage (100
            // gives 1.0x). releaseMediaSession uses the same scaling.
            builder.setState(playbackState, getCurrentPosition2(), cachedRow / 100f);
            long actions = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE;
            actions |= PlaybackState.ACTION_STOP | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SEEK_TO;
            actions |= PlaybackState.ACTION_REWIND | PlaybackState.ACTION_FAST_FORWARD | PlaybackState.ACTION_SKIP_TO_QUEUE_ITEM;

            builder.setActions(actions);
            // Controllers match this against the ids of queueItems, so those ids have to equal
            // queue indices.
            if (queueItems != null) {
                builder.setActiveQueueItemId(queuePosition);
            }
            // If building a custom action throws, the remaining custom actions are skipped, but
            // the state and standard actions are still published below.
            try {

                int shuffleMode = getShuffleMode();
                int shuffle_icon = R.drawable.btn_widget_v3_ic_shuffle_off_normal_light;
                // Shuffle modes 1 and 2 both show the "on" icon, and any other value shows "off".
                if (shuffleMode == 1 || shuffleMode == 2) {
                    shuffle_icon = R.drawable.btn_widget_v3_ic_shuffle_on_normal_light;
                }
                int repeatMode = getRepeatMode();
                int repeat_icon = R.drawable.btn_widget_v3_ic_repeat_off_normal_light;
                // Repeat values outside 1..3 keep the "off" icon.
                switch (repeatMode) {
                    case 1:
                        repeat_icon = R.drawable.btn_widget_v3_ic_repeat_once_normal_light;
                        break;
                    case 2:
                        repeat_icon = R.drawable.btn_widget_v3_ic_repeat_all_normal_light;
                        break;
                    case 3:
                        repeat_icon = R.drawable.btn_widget_v3_ic_repeat_stop_normal_light;
                        break;
                }
                int favorite_icon = isFavorite() ? R.drawable.btn_widget_v3_ic_fav_on_normal_light : R.drawable.btn_widget_v3_ic_fav_off_normal_light;
                // These action strings come back through the session's custom action callback, so
                // they must match whatever handles them there.
                builder.addCustomAction("com.selneria.jetaudio.musicservicecommand.shuffle", getString(R.string.jacc_shuffle_button), shuffle_icon);
                builder.addCustomAction("com.selneria.jetaudio.musicservicecommand.repeat", getString(R.string.jacc_repeat_button), repeat_icon);
                builder.addCustomAction("com.selneria.jetaudio.musicservicecommand.favorite", getString(R.string.favorites), favorite_icon);

                // The Crystalizer toggle is offered only when the feature flag is set. Its icon
                // mirrors the saved enabled preference, which defaults to off.
                if (FeatureFlags.hasCrystalizer()) {
                    int xtalIcon = prefs.getBoolean(SettingsUtils.getXtalEnabledKey(MediaPlaybackService.this), false) ? R.drawable.xtal_toggle_button_on_normal : R.drawable.xtal_toggle_button_off_normal;
                    builder.addCustomAction("Crystalizer", getString(R.string.sfx_xtal_name), xtalIcon);
                }
            } catch (Exception e) {}
            mediaSession.setPlaybackState(builder.build());
        }
    }

    public final void unregisterRouteCallback() {
        // Nothing is removed unless both the router and the callback exist. Neither field is
        // cleared afterwards.
        if (VersionUtils.isJellyBeanOrLater() && mediaRouter != null && routeCallback != null) {
            mediaRouter.removeCallback(routeCallback);
        }
    }

    public AudioEffects engine;

    public long abLoopEnd;

    public MediaRouter mediaRouter;
    public MediaRouter.Callback routeCallback;

    public String getCurrentTrackPath() {
        synchronized (this) {
            // Returns null when there is no playlist.
            if (!hasPlaylist()) {
                return null;
            }
            return playlist.getArtworkPath();
        }
    }

    public int audioFocusState;

    // Parses a ';'-separated list of hex numbers written least significant digit first
    public final void loadShuffleHistory(Vector<Integer> vec, String storage, int maxlen) {
        String tmp = prefs.getString(storage, "");
        int len = 0;
        if (tmp != null) len = tmp.length();
        if (len > 1) {
            vec.clear();
            int pos = 0;
            int val = 0;
            for (int i=0; i<len; i++) {
                char ch = tmp.charAt(i);
                if (ch == ';') {
                    // Every value must be below maxlen. One value out of range, or one character
                    // that is not 0-9 or a-f (uppercase included), empties vec completely, so no
                    // partial history is kept.
                    if (val<maxlen) {
                        vec.add(val);
                        val = pos = 0;
                    } else {
                        vec.clear();
                        AppUtils.logError("SHUFFLE: invalid history data 1");
                        return;
                    }
                } else {
                    int x = 0;
                    if (ch >= '0' && ch <= '9') x = ch - '0';
                    else if (ch >= 'a' && ch <= 'f') x = 10 + ch - 'a';
                    else {
                        vec.clear();
                        AppUtils.logError("SHUFFLE: invalid history data 2");
                        return;
                    }
                    // Each digit lands four bits higher than the one before it, so the second
                    // digit is multiplied by 16, the third by 256, and so on.
                    val += x << pos;
                    pos += 4;
                }
            }   // for
        }   // if len
    }

    public final void requestAudioFocus(boolean requestというより) {
        if (VersionUtils.isOreoOrLater()) {
            AudioAttributes attrs = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            boolean interruptByNotification = prefs.getBoolean("interrupt_by_notification", false);
            // With setWillPauseWhenDucked(true) the system does not duck on its own and instead
            // reports the focus change to this listener. The built request is kept in
            // audioFocusRequest because abandoning focus needs the same request object.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attrs).setOnAudioFocusChangeListener(this).setWillPauseWhenDucked(interruptByNotification).build();
            int requested = audioManager.requestAudioFocus(audioFocusRequest);
            AppUtils.logInfo("MPS: BT: audio request: " + requested);
        } else {
            // Before Oreo focus is requested for the music stream through the listener-based call.
            // No request object is kept on this path.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        if (requestというより) startSilentSound();

    }

    public void restartPlaylist() {
        // The reload happens under the service lock and does nothing when there is no playlist.
        synchronized (this) {
            if (!hasPlaylist())
                return;
            else {
                playlist.load(engine, true);
            }
        }
    }

    public void resetPlaylist() {
        // The old object is cleared before being replaced, so anything still holding it sees an
        // empty playlist. A null playlist stays null.
        if (playlist != null) {
            playlist.clear();
            playlist = new TrackInfo();
        }
    }

    public int getEngineState() {
        // Returns 0 when there is no engine or when reading its mode throws.
        int mode = 0;
        try {
            if (engine != null) {
                mode = engine.getMode();
            }
        } catch (Exception e) {}
        return mode;
    }

    /**
     * Items are appended to the current queue without clearing it first. Any parse failure is
     * rethrown as FileNotFoundException, so a missing file and a malformed one look the same to
     * callers. Items read before the failure stay in the queue.
     */
    public final void loadQueueFromFile(String filename, int playlistLength) throws IOException {
        FileInputStream input = null;
        Context context = getBaseContext();
        System.currentTimeMillis();
        try {
            try {
                input = context.openFileInput(filename);
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(input, "UTF-8");
                parser.nextTag();
                // The root element must be <Queue>, otherwise the whole load fails.
                parser.require(XmlPullParser.START_TAG, null, "Queue");

                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String name = parser.getName();
                    if (name.equals("QueueItem")) {
                        // A broken item is skipped, the rest of the queue is still read
                        try {
                            parser.require(XmlPullParser.START_TAG, null, "QueueItem");
                            String trackIdString = parser.getAttributeValue(null, "TrackId");
                            // TrackId takes precedence. A missing, empty or negative TrackId falls
                            // back to FilePath, and an item with neither is dropped. A non-numeric
                            // TrackId throws here and only that item is skipped.
                            long id = -1;
                            if (!TextUtils.isEmpty(trackIdString))
                                id = Long.parseLong(trackIdString);

                            if (id >= 0) {
                                queue.add(new PlaylistItem(id));
                            } else {
                                String path = parser.getAttributeValue(null, "FilePath");
                                if (!TextUtils.isEmpty(path)) {
                                    queue.add(new PlaylistItem(path));
                                }
                            }
                        } catch (Exception e) {}
                    }
                    // Skip to the end of the current element
                    while (parser.next() != XmlPullParser.END_TAG) { }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new FileNotFoundException();
            }
        } finally {
            // The stream is closed on both the success and the failure path.
            if (input != null)
                input.close();
        }
    }

    public void resetRepeatAB() {
        lastUpdateTime = 0;
        // Both loop points are cleared together: the end kept here and the A position held by the
        // engine.
        abLoopEnd = 0;
        if (engine != null)
            engine.setIntInfo("RepeatAB_A_Pos", 0);
    }

    public int cachedRow, cachedCount = 0;
    public List<MediaSession.QueueItem> queueItems = null;

    public MediaSession mediaSession = null;

    public final void updateNotificationViews(Context context, Notification notification, int sections, boolean playing,
                                   Bitmap artwork, boolean artworkAvailable, String title, String artist, String album, String position) {
        try {
            // Integer.valueOf throws on a non-numeric preference. The outer catch then skips the
            // entire notification update.
            int notificationMode = Integer.valueOf(prefs.getString("notification_albumart_mode", "0"));
            int bgcolor = Integer.valueOf(prefs.getString("notification_background_color2", "0"));

            if (notification.contentView != null) {

                // Album art gets 5dp padding in album-art mode 2. Notification insets override
                // this with 8dp and also hide the right spacer.
                int left_top_right_bottom_padding[] = {0, 0, 0, 0};
                if (notificationMode == 2)
                    Arrays.fill(left_top_right_bottom_padding, SettingsUtils.dpToPx(context, 5));
                if (VersionUtils.hasNotificationInsets()) {
                    Arrays.fill(left_top_right_bottom_padding, SettingsUtils.dpToPx(context, 8));
                    notification.contentView.setViewVisibility(R.id.statusbar_right_padding, View.GONE);
                }

                // Bit 1 of sections refreshes text and artwork, and bit 2 refreshes the buttons.
                // Both views handle the bits the same way.
                if ((sections & 1) != 0) {
                    if (!playing) {
                        notification.contentView.setViewVisibility(R.id.title, View.GONE);
                        notification.contentView.setViewVisibility(R.id.currentnumber, View.GONE);
                        notification.contentView.setViewVisibility(R.id.albumart, View.GONE);
                        notification.contentView.setTextViewText(R.id.artist, getString(R.string.emptyplaylist));
                        notification.contentView.setViewVisibility(R.id.statusbar_left_padding, View.VISIBLE);
                        updateNotificationColors(notification.contentView, false, artwork, artworkAvailable, bgcolor);
                    } else {
                        notification.contentView.setViewVisibility(R.id.title, View.VISIBLE);
                        notification.contentView.setViewVisibility(R.id.currentnumber, View.VISIBLE);
                        if (artwork != null) {
                            notification.contentView.setViewVisibility(R.id.albumart, View.VISIBLE);

                            if (VersionUtils.isJellyBeanOrLater())
                                notification.contentView.setViewPadding(R.id.albumart, left_top_right_bottom_padding[0], left_top_right_bottom_padding[1], left_top_right_bottom_padding[2], left_top_right_bottom_padding[3]);
                            notification.contentView.setViewVisibility(R.id.statusbar_left_padding, View.GONE);
                            notification.contentView.setImageViewBitmap(R.id.albumart, artwork);

                        } else {
                            notification.contentView.setViewVisibility(R.id.albumart, View.GONE);
                            notification.contentView.setViewVisibility(R.id.statusbar_left_padding, View.VISIBLE);
                        }
                        notification.contentView.setTextViewText(R.id.title, title);
                        notification.contentView.setTextViewText(R.id.artist, artist);

                        boolean enabled = !prefs.getBoolean("playbackwindow_hide_curpos_FLAG", false);
                        if (enabled) {
                            notification.contentView.setViewVisibility(R.id.currentnumber, View.VISIBLE);
                            notification.contentView.setTextViewText(R.id.currentnumber, position);
                        } else
                            notification.contentView.setViewVisibility(R.id.currentnumber, View.GONE);
                        updateNotificationColors(notification.contentView, false, artwork, artworkAvailable, bgcolor);
                    }
                }
                if ((sections & 2) != 0) {
                    updateWidgetButtons(notification.contentView, false, bgcolor);
                }
            }

            if (VersionUtils.isJellyBeanOrLater() && notification.bigContentView != null) {
                int notificationMode2 = Integer.valueOf(prefs.getString("notification_expanded_style", "0"));

                boolean isAlbumVisible = false, isButtonsVisible = true;
                // Expanded styles 0 and 2 show buttons only, 1 shows the album line without
                // buttons, and 3 and 4 show both. Any other value keeps the defaults of no album
                // line with buttons.
                switch (notificationMode2) {
                    case 0:
                        isAlbumVisible = false;
                        isButtonsVisible = true;
                        break;
                    case 1:
                        isAlbumVisible = true;
                        isButtonsVisible = false;
                        break;
                    case 2:
                        isAlbumVisible = false;
                        isButtonsVisible = true;
                        break;
                    case 3:
                    case 4:
                        isAlbumVisible = true;
                        isButtonsVisible = true;
                        break;
                }

                int left_top_right_bottom_padding[] = {0, 0, 0, 0};
                int left_top_right_bottom_background_padding[] = {0, 0, 0, 0};
                if (notificationMode == 2)
                    Arrays.fill(left_top_right_bottom_padding, SettingsUtils.dpToPx(context, 10));
                // With insets the background is padded instead (16dp when wide, 12dp otherwise)
                // and album art padding goes back to zero.
                if (VersionUtils.hasNotificationInsets()) {
                    if (VersionUtils.hasWideNotificationInsets())
                        Arrays.fill(left_top_right_bottom_background_padding, SettingsUtils.dpToPx(context, 16));
                    else
                        Arrays.fill(left_top_right_bottom_background_padding, SettingsUtils.dpToPx(context, 12));
                    Arrays.fill(left_top_right_bottom_padding, 0);
                }

                if (VersionUtils.isJellyBeanOrLater()) {
                    notification.bigContentView.setViewPadding(R.id.statusbar_background, left_top_right_bottom_background_padding[0], left_top_right_bottom_background_padding[1], left_top_right_bottom_background_padding[2], left_top_right_bottom_background_padding[3]);
                    int paddings[] = {0, 0, 0, 0};
                    // The order is left, top, right, bottom. Left and bottom take the margin_left
                    // dimension, while top and right end up at 12dp.
                    paddings[0] = paddings[3] = getResources().getDimensionPixelSize(R.dimen.statusbar_close_button_margin_left);
                    paddings[1] = paddings[2] = getResources().getDimensionPixelSize(R.dimen.statusbar_close_button_margin_right);
                    paddings[1] = paddings[2] = SettingsUtils.dpToPx(context, 12);
                    notification.bigContentView.setViewPadding(R.id.close, paddings[0], paddings[1], paddings[2], paddings[3]);
                }

                if ((sections & 1) != 0) {
                    if (!playing) {
                        notification.bigContentView.setViewVisibility(R.id.title, View.GONE);
                        notification.bigContentView.setViewVisibility(R.id.currentnumber, View.GONE);
                        notification.bigContentView.setViewVisibility(R.id.albumart, View.GONE);
                        notification.bigContentView.setTextViewText(R.id.artist, getString(R.string.emptyplaylist));
                        if (isAlbumVisible)
                            notification.bigContentView.setTextViewText(R.id.album, null);
                        notification.bigContentView.setViewVisibility(R.id.statusbar_left_padding, View.VISIBLE);
                        updateNotificationColors(notification.bigContentView, true, artwork, artworkAvailable, bgcolor);
                    } else {
                        notification.bigContentView.setViewVisibility(R.id.title, View.VISIBLE);
                        notification.bigContentView.setViewVisibility(R.id.currentnumber, View.VISIBLE);
                        if (artwork != null) {
                            notification.bigContentView.setViewVisibility(R.id.albumart, View.VISIBLE);

                            if (VersionUtils.isJellyBeanOrLater())
                                notification.bigContentView.setViewPadding(R.id.albumart, left_top_right_bottom_padding[0], left_top_right_bottom_padding[1], left_top_right_bottom_padding[2], left_top_right_bottom_padding[3]);
                            notification.bigContentView.setViewVisibility(R.id.statusbar_left_padding, View.GONE);
                            notification.bigContentView.setImageViewBitmap(R.id.albumart, artwork);

                        } else {
                            notification.bigContentView.setViewVisibility(R.id.albumart, View.GONE);
                            notification.bigContentView.setViewVisibility(R.id.statusbar_left_padding, View.VISIBLE);
                        }
                        notification.bigContentView.setTextViewText(R.id.title, title);
                        notification.bigContentView.setTextViewText(R.id.artist, artist);

                        boolean enabled = !prefs.getBoolean("playbackwindow_hide_curpos_FLAG", false);
                        if (enabled) {
                            notification.bigContentView.setViewVisibility(R.id.currentnumber, View.VISIBLE);
                            notification.bigContentView.setTextViewText(R.id.currentnumber, position);
                        } else
                            notification.bigContentView.setViewVisibility(R.id.currentnumber, View.GONE);
                        if (isAlbumVisible)
                            notification.bigContentView.setTextViewText(R.id.album, album);
                        updateNotificationColors(notification.bigContentView, true, artwork, artworkAvailable, bgcolor);

                        int pbr = R.id.progress_02;
                        int[] progressBars = new int[]{
                                R.id.progress,
                                R.id.progress_01,
                                R.id.progress_02,
                                R.id.progress_03,
                                R.id.progress_04,
                                R.id.progress_05,
                                R.id.progress_06,
                                R.id.progress_07,
                                R.id.progress_08,
                                R.id.progress_09,
                                R.id.progress_10,
                                R.id.progress_11,
                                R.id.progress_12,
                                R.id.progress_13,
                                R.id.progress_14,
                                R.id.progress_15,
                                R.id.progress_16,
                                R.id.progress_17,
                                R.id.progress_18,
                                R.id.progress_19,
                                R.id.progress_20,
                                R.id.progress_21
                        };
                        // cachedCount holds the view id of the progress bar currently shown, with
                        // 0 meaning none. A negative value forces every bar to be hidden once
                        // before choosing again.
                        if (cachedCount < 0) {
                            for (int p : progressBars) {
                                notification.bigContentView.setViewVisibility(p, View.GONE);
                            }
                            cachedCount = 0;
                        }
                        // The preference defaults to true, so the progress bar stays hidden unless
                        // it is explicitly turned off.
                        boolean prefShowNotifProgBar = !prefs.getBoolean("notification_hide_progress_FLAG", true);
                        if (VersionUtils.isLollipopOrLater() && prefShowNotifProgBar) {
                            notification.bigContentView.getLayoutId();
                            int cached = AccentUtils.getAccentIndex(context);
                            // The accent index picks one bar per accent colour. An out-of-range
                            // index falls back to progress_02.
                            if (cached >=0 && cached < progressBars.length)
                                pbr = progressBars[cached];
                            // When the accent changes, the previously shown bar is hidden so only
                            // one bar is ever visible.
                            if (cachedCount != pbr && cachedCount > 0) {
                                notification.bigContentView.setViewVisibility(cachedCount, View.GONE);
                            }
                            notification.bigContentView.setViewVisibility(pbr, View.VISIBLE);
                            cachedCount = pbr;
                            int progress = 0;
                            if (getDuration() > 0 && getCurrentPosition2() >= 0) {
                                // Progress is in thousandths of the duration. For example position
                                // 30000 of duration 120000 gives 250. A zero duration or negative
                                // position leaves it at 0.
                                progress = (int) (getCurrentPosition2() * 1000f / getDuration());
                            }
                            notification.bigContentView.setProgressBar(pbr, 1000, progress, false);
                            currentProgress = progress;

                        } else {
                            if (cachedCount > 0)
                                notification.bigContentView.setViewVisibility(cachedCount, View.GONE);
                            cachedCount = 0;
                        }
                    }
                }
                if ((sections & 2) != 0) {
                    updateWidgetButtons(notification.bigContentView, isButtonsVisible, bgcolor);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @TargetApi(21)
    public final void releaseMediaSession() {
        if (VersionUtils.isLollipopOrLater()) {
            if (mediaSession != null) {
                AppUtils.logInfo("MPS: destroyMediaSession");
                // STOPPED at position 0 is published before deactivating, so controllers see the
                // stop before the session goes away.
                PlaybackState.Builder builder = new PlaybackState.Builder();
                int state = PlaybackState.STATE_STOPPED;
                builder.setState(state, 0L, cachedRow / 100f);
                mediaSession.setPlaybackState(builder.build());
                mediaSession.setActive(false);
                mediaSession.setFlags(0);
                mediaSession.setCallback(null);
                mediaSession.release();
            }
            // The field is cleared only on Lollipop or later. Earlier versions leave it untouched.
            mediaSession = null;
        }
    }
}
