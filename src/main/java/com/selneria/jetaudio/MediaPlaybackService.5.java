package com.selneria.jetaudio;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaDescription;
import android.media.MediaRouter;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.Toast;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import unnamed.AppUtils;
import unnamed.ArtLoader;
import unnamed.FeatureFlags;
import unnamed.MusicUtils;
import unnamed.PathUtils;
import unnamed.PlaylistItem;
import unnamed.StringUtils;
import unnamed.TrackInfo;
import unnamed.VersionUtils;

@TargetApi(21)
public class MediaPlaybackService extends Service
        implements SensorEventListener, AudioManager.OnAudioFocusChangeListener {
    public SharedPreferences prefs;
    public AudioManager audioManager;
    public ComponentName mediaButtonComponent;
    public PlaybackEngine engine;
    public long[] queueIds = null;
    public ArrayList<PlaylistItem> queue = new ArrayList<>();
    public TrackInfo playlist = new TrackInfo();
    public int queuePosition = -1;
    public BroadcastReceiver unmountReceiver = null;
    public int notificationState = 0;
    public int notificationIconState = 0;
    public int notificationTextState = 0;
    public String charsetName = "8859_1";
    public List<MediaSession.QueueItem> queueItems = null;
    public BroadcastReceiver playStatusRequestReceiver = null;
    public MediaSession mediaSession = null;
    public PlaybackTimer playbackTimer = null;
    public boolean headsetButtonsEnabled;
    public boolean pausedByFocusLoss;
    public final int saveSeekPositionDelay;
    public long abLoopEnd;
    public float volumeLevel;
    public long lastShakeTime;
    public FadeTimer fadeTimer;
    public boolean mediaSessionQueueEnabled;
    public ArtLoader artLoader;
    public final Handler mainHandler;
    public int audioFocusState;
    public String currentPath;
    public long bluetoothConnectTime;
    public MediaRouter mediaRouter;
    public MediaRouter.Callback mediaRouterCallback;
    public int networkState;
    public BroadcastReceiver connectivityReceiver;

    // Track data read from the media store for one media session queue entry
    public class QueueTrackInfo {
        public long id;
        public String title;
        public String artist;

        public QueueTrackInfo() {}
    }

    /**
     * Returns false only when neither cmd nor action matches any branch. The headset double and
     * triple presses map to next and previous only when both headsetButtonsEnabled and the
     * "double_triple_press_use" preference are on; otherwise they fall through unhandled.
     */
    public boolean handleCommand(String action, String cmd) {
        boolean multiPressEnabled = prefs.getBoolean("double_triple_press_use", false);
        if ("fast_forward".equals(cmd)) {
            // The 10-second commands below pass the same arguments as plain fast forward and
            // rewind.
            fastForward(-1, -1000L);
        } else if ("rewind".equals(cmd)) {
            rewind(-1, -1000L);
        } else if ("10SECREW".equals(cmd)) {
            rewind(-1, -1000L);
        } else if ("10SECFF".equals(cmd)) {
            fastForward(-1, -1000L);
        } else if (!"next".equals(cmd) && !"com.selneria.jetaudio.musicservicecommand.next".equals(action)
                && (!"headset_double".equals(cmd) || !headsetButtonsEnabled || !multiPressEnabled)) {
            if ("next_force_play".equals(cmd)) {
                nextForcePlay(true, true);
            } else if (!"previous".equals(cmd) && !"com.selneria.jetaudio.musicservicecommand.previous".equals(action)
                    && (!"headset_triple".equals(cmd) || !headsetButtonsEnabled || !multiPressEnabled)) {
                if ("previous_force_play".equals(cmd)) {
                    previousForcePlay(true, true, true);
                } else if (!"togglepause".equals(cmd)
                        && !"com.selneria.jetaudio.musicservicecommand.togglepause".equals(action)
                        && (!"headset".equals(cmd) || !headsetButtonsEnabled)) {
                    if ("com.selneria.jetaudio.musicservicecommand.playbytimer".equals(action)) {
                        cancelSleepTimer();
                        startPlayback();
                    } else if (!"pause".equals(cmd) && !"com.selneria.jetaudio.musicservicecommand.pause".equals(action)) {
                        if ("noisy".equals(cmd)) {
                            if (2 == getPlayState()) {
                                pause(false);
                            }
                            // Cleared even when nothing was paused, so a "noisy" event always
                            // resets this flag.
                            pausedByFocusLoss = false;
                        } else if (!"play".equals(cmd)
                                && !"com.selneria.jetaudio.musicservicecommand.play".equals(action)) {
                            if ("stop".equals(cmd)) {
                                if (2 == getPlayState()) {
                                    pause(false);
                                }
                            } else if ("com.selneria.jetaudio.musicservicecommand.repeat".equals(action)) {
                                cycleRepeat();
                            } else if ("com.selneria.jetaudio.musicservicecommand.shuffle".equals(action)) {
                                toggleShuffle();
                            } else if ("com.selneria.jetaudio.musicservicecommand.favorite".equals(action)) {
                                toggleFavorite();
                            } else if ("com.selneria.jetaudio.musicservicecommand.exit".equals(action)) {
                                shutdown();
                                MusicUtils.broadcastAction(getBaseContext(), "ExitApplication");
                            } else {
                                if (!"headset_long".equals(cmd) || !headsetButtonsEnabled) {
                                    return false;
                                }
                                // Integer.valueOf throws on a non-numeric preference value. Modes
                                // map as 1 next, 2 restart, 3 next folder and 4 previous folder;
                                // any other value does nothing but still returns true.
                                int longPressMode = Integer.valueOf(prefs.getString("longpress_action_mode", "0"));
                                if (longPressMode != 1) {
                                    if (longPressMode != 2) {
                                        if (longPressMode != 3) {
                                            if (longPressMode == 4) {
                                                previousFolder();
                                            }
                                        } else {
                                            nextFolder();
                                        }
                                    } else {
                                        restartTrack();
                                    }
                                } else {
                                    next(true);
                                }
                            }
                        } else if (!isBluetoothAutoStart()) {
                            play(true);
                        }
                    } else if (2 == getPlayState()) {
                        pause(false);
                    }
                } else if (!isBluetoothAutoStart()) {
                    togglePause(true);
                }
            } else {
                previous(true, false);
            }
        } else {
            next(true);
        }
        return true;
    }

    /**
     * Returns -1 on an empty queue or on any error. With peekOnly the queue is left unchanged.
     */
    public final int popTrackFromQueueFront(Vector<Integer> trackQueue, boolean peekOnly) {
        try {
            if (trackQueue.size() == 0) {
                return -1;
            }
            int track = trackQueue.firstElement().intValue();
            if (!peekOnly) {
                trackQueue.remove(0);
            }
            return track;
        } catch (Exception e) {
            AppUtils.logError("SF: Queue Error: popTrackFromQueueFront");
            return -1;
        }
    }

    public final void shutdownPlayback(boolean closeEngine) {
        try {
            if (closeEngine && this.engine != null && this.engine.isOpen()) {
                // The seek position is saved before close, while the engine is still open.
                this.saveSeekPosition(-1L);
                this.engine.close();
            }
            if (closeEngine) {
                this.startIdleTimer();
            } else {
                // updateForeground(false) neither stops the foreground state nor resets the
                // notification states, so this branch has no effect there.
                this.updateForeground(false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shifts every stored index at or after insertPosition by count. Example: inserting 2 tracks
     * at position 3 turns [1, 3, 5] into [1, 5, 7].
     */
    public final void adjustQueueByInsert(Vector<Integer> trackQueue, int insertPosition, int count) {
        try {
            logQueue(trackQueue, "AdjustQueueInsert before");
            for (int index = 0; index < trackQueue.size(); index++) {
                int track = trackQueue.get(index).intValue();
                if (track >= insertPosition) {
                    trackQueue.set(index, track + count);
                }
            }
            logQueue(trackQueue, "AdjustQueueInsert after");
        } catch (Exception e) {
            AppUtils.logError("SF: Queue Error: adjustQueueByInsert");
        }
    }

    /**
     * Returns -1 when there is no playlist; reads under the service lock.
     */
    public long getCurrentAlbumId() {
        synchronized (this) {
            if (!this.hasPlaylist()) {
                return -1L;
            }
            return this.playlist.getAlbumId();
        }
    }

    @TargetApi(16)
    public final void initMediaRouter() {
        // Does nothing until audioManager is set. The router is created only once, while
        // mediaRouter is null.
        if (audioManager == null) {
            return;
        }
        if (VersionUtils.isJellyBeanOrNewer() && mediaRouter == null) {
            try {
                mediaRouter = (MediaRouter) getSystemService("media_router");
                // The current live-audio route is applied before the callback is registered, so
                // the starting route is handled without waiting for an event.
                selectRoute(mediaRouter.getSelectedRoute(1));
                mediaRouterCallback = new MediaRouter.Callback() {
                    @Override
                    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
                        if (FeatureFlags.isDebugMode()) {
                            Toast.makeText(MediaPlaybackService.this.getApplicationContext(),
                                    "onRouteAdded: name=" + info.getName() + ", desc=" + info.getDescription()
                                    + ", ptype=" + info.getPlaybackType() + ", dtype=" + info.getDeviceType(), 1).show();
                        }
                    }

                    @Override
                    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
                        if (FeatureFlags.isDebugMode()) {
                            Toast.makeText(MediaPlaybackService.this.getApplicationContext(),
                                    "onRouteChanged: name=" + info.getName() + ", desc=" + info.getDescription()
                                    + ", ptype=" + info.getPlaybackType() + ", dtype=" + info.getDeviceType(), 1).show();
                        }
                        // Changed and selected routes both go through handleRouteChanged; added
                        // routes are only shown in debug mode.
                        MediaPlaybackService.handleRouteChanged(MediaPlaybackService.this, info);
                    }

                    @Override
                    public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
                        if (FeatureFlags.isDebugMode()) {
                            Toast.makeText(MediaPlaybackService.this.getApplicationContext(),
                                    "onRouteSelected: name=" + info.getName() + ", desc=" + info.getDescription()
                                    + ", ptype=" + info.getPlaybackType() + ", dtype=" + info.getDeviceType(), 1).show();
                        }
                        MediaPlaybackService.handleRouteChanged(MediaPlaybackService.this, info);
                    }

                    @Override
                    public void onRouteGrouped(MediaRouter router, MediaRouter.RouteInfo info,
                            MediaRouter.RouteGroup group, int index) {}

                    @Override
                    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {}

                    @Override
                    public void onRouteUngrouped(MediaRouter router, MediaRouter.RouteInfo info,
                            MediaRouter.RouteGroup group) {}

                    @Override
                    public void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {}

                    @Override
                    public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo info) {}
                };
                mediaRouter.addCallback(1, mediaRouterCallback);
            } catch (Exception e) {}
        }
    }

    /**
     * Negative tracks are ignored, and a track equal to the last entry is not added again. When
     * max is positive and the size exceeds it, one entry is dropped from the front. A max of zero
     * or less means no limit.
     */
    public final void pushTrackToQueueBack(Vector<Integer> trackQueue, int track, int max) {
        try {
            if (track >= 0 && (trackQueue.size() == 0 || trackQueue.lastElement().intValue() != track)) {
                trackQueue.add(track);
            }
            if (max > 0 && trackQueue.size() > max) {
                trackQueue.remove(0);
            }
        } catch (Exception e) {
            AppUtils.logError("SF: Queue Error: pushTrackToQueueBack");
        }
    }

    public final void updateForeground(boolean removeNotification) {
        // When the platform keeps the notification, stopForeground(false) leaves it visible.
        // Otherwise stopForeground(true) removes it. In both cases the three notification states
        // are reset to 0.
        if (VersionUtils.keepNotificationOnStopForeground()) {
            if (removeNotification) {
                stopForeground(false);
                AppUtils.logInfo("MPS: stopForeground: false");
            }
        } else if (removeNotification) {
            stopForeground(removeNotification);
            AppUtils.logInfo("MPS: stopForeground: " + removeNotification);
        }
        if (removeNotification) {
            notificationState = 0;
            notificationIconState = 0;
            notificationTextState = 0;
        }
    }

    /**
     * Remaps stored indices after one entry moves. Only indices between from and to inclusive
     * change. Moving 5 to 2 turns 5 into 2 and 2, 3, 4 into 3, 4, 5. Moving 2 to 5 turns 2 into 5
     * and 3, 4, 5 into 2, 3, 4. When from equals to, nothing changes.
     */
    public final void adjustQueueByMove(Vector<Integer> trackQueue, int from, int to) {
        try {
            logQueue(trackQueue, "AdjustQueueMove before");
            int index = 0;
            if (from > to) {
                for (; index < trackQueue.size(); index++) {
                    int track = trackQueue.get(index).intValue();
                    if ((track >= from || track >= to) && (track <= from || track <= to)) {
                        if (track == from) {
                            trackQueue.set(index, to);
                        } else {
                            track++;
                            trackQueue.set(index, track);
                        }
                    }
                }
            } else if (from < to) {
                for (; index < trackQueue.size(); index++) {
                    int track = trackQueue.get(index).intValue();
                    if ((track >= from || track >= to) && (track <= from || track <= to)) {
                        if (track == from) {
                            trackQueue.set(index, to);
                        } else {
                            track--;
                            trackQueue.set(index, track);
                        }
                    }
                }
            }
            logQueue(trackQueue, "AdjustQueueMove after");
        } catch (Exception e) {
            AppUtils.logError("SF: Queue Error: adjustQueueByInsert");
        }
    }

    public String getCurrentArtist() {
        synchronized (this) {
            if (!this.hasPlaylist()) {
                return null;
            }
            return this.playlist.getArtist();
        }
    }

    public final void registerConnectivityReceiver() {
        // The state is recorded before registering, so the first broadcast compares against a real
        // state instead of initialising it.
        checkNetworkState();
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Mirror of pushTrackToQueueBack. The track is skipped if it equals the first entry, and
     * overflow drops the last entry.
     */
    public final void pushTrackToQueueFront(Vector<Integer> trackQueue, int track, int max) {
        try {
            if (track >= 0 && (trackQueue.size() == 0 || trackQueue.firstElement().intValue() != track)) {
                trackQueue.add(0, track);
            }
            if (max > 0 && trackQueue.size() > max) {
                trackQueue.remove(trackQueue.size() - 1);
            }
        } catch (Exception e) {
            AppUtils.logError("SF: Queue Error: pushTrackToQueueFront");
        }
    }

    public final void updateForegroundState() {
        boolean hideIcon = !prefs.getBoolean("notification_icon_show_always_FLAG", true);
        // The notification is removed when there is no playlist, or when the always-show
        // preference is off. It is never removed when the platform requires foreground.
        boolean removeNotification = hasPlaylist() ? hideIcon : true;
        updateForeground(VersionUtils.isForegroundRequired() ? false : removeNotification);
        refreshNotification(-1L);
    }

    /**
     * Walks backwards so removals do not shift entries that are still unvisited. Every copy of
     * removed is dropped and higher indices move down by one. Example: removing 3 turns [1, 3, 5,
     * 3] into [1, 4].
     */
    public final void adjustQueueByRemove(Vector<Integer> trackQueue, int removed) {
        try {
            logQueue(trackQueue, "AdjustQueueRemove before");
            for (int index = trackQueue.size() - 1; index >= 0; index--) {
                if (trackQueue.get(index).intValue() == removed) {
                    trackQueue.remove(index);
                } else {
                    int track = trackQueue.get(index).intValue();
                    if (track > removed) {
                        track--;
                        trackQueue.set(index, track);
                    }
                }
            }
            logQueue(trackQueue, "AdjustQueueRemove after");
        } catch (Exception e) {
            AppUtils.logError("SF: Queue Error: adjustQueueByRemove");
        }
    }

    public long getCurrentDateAdded() {
        synchronized (this) {
            if (!this.hasPlaylist()) {
                return -1L;
            }
            return this.playlist.getDateAdded();
        }
    }

    @TargetApi(21)
    public final void initMediaSession() {
        if (!VersionUtils.hasMediaSessionApi()) {
            return;
        }
        // The session is created once and reused; the callback and settings are reapplied on every
        // call.
        if (this.mediaSession == null) {
            this.mediaSession = new MediaSession(this, "jetaudio_media_session");
        }
        AppUtils.logInfo("MPS: initMediaSession");
        MediaSession mediaSession = this.mediaSession;
        if (mediaSession != null) {
            mediaSession.setCallback(new MediaSessionCallback());
            // 3 is FLAG_HANDLES_MEDIA_BUTTONS | FLAG_HANDLES_TRANSPORT_CONTROLS.
            this.mediaSession.setFlags(3);
            // Usage 1 is media and content type 2 is music.
            this.mediaSession.setPlaybackToLocal(new AudioAttributes.Builder().setUsage(1).setContentType(2).build());
            Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
            intent.setComponent(mediaButtonComponent);
            // Media buttons are delivered as a broadcast to mediaButtonComponent.
            this.mediaSession.setMediaButtonReceiver(PendingIntent.getBroadcast(this, 0, intent, 0));
            this.mediaSession.setActive(true);
        }
    }

    public void registerPlayStatusReceiver() {
        playStatusRequestReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.android.music.playstatusrequest")) {
                    MediaPlaybackService.broadcastStatus(MediaPlaybackService.this, "com.android.music.playstatusresponse", true);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.music.playstatusrequest");
        registerReceiver(playStatusRequestReceiver, filter);
    }

    public final void cancelPlaybackTimer() {
        // The field is cleared and the remaining time set to -1 even when no timer was running.
        CountDownTimer timer = this.playbackTimer;
        if (timer != null) {
            timer.cancel();
        }
        this.playbackTimer = null;
        setTimerRemaining(-1L);
    }

    @TargetApi(21)
    public final boolean buildMediaSessionQueue(String reason) {
        if (!VersionUtils.hasMediaSessionApi()) {
            return false;
        }
        if (!mediaSessionQueueEnabled) {
            return false;
        }
        long startTime = SystemClock.uptimeMillis();
        AppUtils.logInfo("MPS: MediaSession BuildQueue START: " + reason + " -> " + queuePosition);
        getBaseContext();
        // At most 1000 entries are published, starting 100 before the current track
        int start = Math.max(queuePosition - 100, 0);
        // Example: for a 5000-item queue at position 2500, the window is 2400 to 3400. A queue of
        // 1000 or fewer items is always published whole from 0.
        if (queue.size() <= 1000) {
            start = 0;
        }
        int end = Math.min(start + 1000, queue.size());
        // A small queue is published whole, so a track change alone does not alter it; the rebuild
        // is skipped.
        if (reason.equals("com.selneria.jetaudio.metachanged") && queue.size() <= 1000) {
            return true;
        }
        int count = end - start;
        clearMediaSessionQueue();
        try {
            StringBuilder selection = new StringBuilder();
            selection.append("_id IN (");
            for (int index = start; index < end; index++) {
                PlaylistItem item = queue.get(index);
                if (item.hasMediaId()) {
                    selection.append(item.getMediaId());
                    selection.append(",");
                }
            }
            // The trailing NULL closes the list after the last comma and keeps the SQL valid when
            // no item has a media id.
            selection.append("NULL)");
            Cursor cursor = null;
            Map<Long, QueueTrackInfo> trackInfoMap = null;
            try {
                cursor = getContentResolver()
                        .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MusicUtils.TRACK_PROJECTION, selection.toString(), null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    trackInfoMap = new HashMap<>(cursor.getCount());
                    cursor.moveToFirst();
                    for (int index = 0; index < cursor.getCount(); index++) {
                        try {
                            QueueTrackInfo info = new QueueTrackInfo();
                            // Columns are read by position: 0 as the id, 3 as the title and 1 as
                            // the artist. A row that fails to read is skipped.
                            info.id = cursor.getLong(0);
                            info.title = StringUtils.decode(cursor.getString(3), charsetName);
                            info.artist = StringUtils.decodeOrDefault(cursor.getString(1), "", charsetName);
                            trackInfoMap.put(info.id, info);
                        } catch (Exception e) {}
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            for (int index = 0; index < count; index++) {
                MediaDescription.Builder description = new MediaDescription.Builder();
                int position = index + start;
                PlaylistItem item = queue.get(position);
                long mediaId = item.getMediaId();
                QueueTrackInfo info;
                if (trackInfoMap != null) {
                    info = trackInfoMap.get(mediaId);
                } else {
                    info = null;
                }
                // Items not found in the media store show their file name and use their path as
                // the media id. Titles are numbered from 1, and the queue item id is the queue
                // position.
                if (info != null) {
                    description.setTitle(String.format("%d. %s", Integer.valueOf(position + 1), info.title));
                    description.setSubtitle(info.artist);
                    description.setMediaId(Long.toString(info.id));
                } else {
                    description.setTitle(String.format("%d. %s", Integer.valueOf(position + 1), PathUtils.getFileName(item.getPath(), false)));
                    description.setMediaId(item.getPath());
                }
                MediaSession.QueueItem queueItem = new MediaSession.QueueItem(description.build(), position);
                queueItems.add(queueItem);
            }
        } catch (Exception e) {}
        AppUtils.logInfo("MPS: MediaSession BuildQueue END: " + queueItems.size() + " queue, "
                + (SystemClock.uptimeMillis() - startTime) + " msec");
        mediaSession.setQueue(queueItems);
        mediaSession.setQueueTitle(getString(com.selneria.jetaudio.R.string.nowplaying_title));
        updateMediaSessionState();
        return true;
    }

    public long getAbLoopEnd() {
        return this.abLoopEnd;
    }

    // True when playback was requested within 3 seconds of a Bluetooth connection; consumes the timestamp
    public final boolean isBluetoothAutoStart() {
        // bluetoothConnectTime must come from SystemClock.uptimeMillis, the clock used here. A
        // value of 0 or less means no pending connection.
        long connectTime = this.bluetoothConnectTime;
        boolean autoStart = true;
        if (connectTime > 0L) {
            long elapsed = SystemClock.uptimeMillis() - this.bluetoothConnectTime;
            if (FeatureFlags.isDebugMode()) {
                makeToast("Bluetooth auto start time: " + elapsed + " msec", 1).show();
            }
            if (elapsed >= 3000L) {
                autoStart = false;
            }
        } else {
            autoStart = false;
        }
        // Reset on every call, so at most one command per connection is treated as an auto-start.
        this.bluetoothConnectTime = 0L;
        return autoStart;
    }

    public void registerExternalStorageListener() {
        // Registered only once.
        if (unmountReceiver == null) {
            unmountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("android.intent.action.MEDIA_EJECT")) {
                        MediaPlaybackService.this.handleStorageEjected(intent.getData().getPath());
                    } else {
                        action.equals("android.intent.action.MEDIA_MOUNTED");
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.MEDIA_EJECT");
            filter.addAction("android.intent.action.MEDIA_MOUNTED");
            // Without the file scheme the filter would not match these storage intents, which
            // carry a file URI.
            filter.addDataScheme("file");
            registerReceiver(unmountReceiver, filter);
        }
    }

    public final void stopIfActive() {
        if (isPlaybackActive()) {
            stop();
        }
    }

    // Network state: 1 = disconnected, 2 = Wi-Fi, 3 = other connection
    public final void checkNetworkState() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext().getSystemService("connectivity");
            int state;
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    int type = activeNetworkInfo.getType();
                    AppUtils.logInfo("NETWORK: type: " + type);
                    // Type 1 is ConnectivityManager.TYPE_WIFI.
                    if (type == 1) {
                        state = 2;
                    } else {
                        state = 3;
                    }
                } else {
                    state = 1;
                }
            } else {
                state = 1;
            }
            int previousState = this.networkState;
            // A state of 0 means never checked. The first result is only recorded and triggers
            // nothing.
            if (previousState == 0) {
                this.networkState = state;
                AppUtils.logInfo("MPS: NETWORK: init: " + this.networkState);
            } else if (previousState != state) {
                AppUtils.logInfo("MPS: NETWORK: changed: " + this.networkState + " -> " + state);
                this.networkState = state;
                if (engine != null && hasPlaylist()) {
                    AppUtils.logInfo("MPS: NETWORK: changed: Close Prepare");
                    // Any change of connection marks the engine with Close_Prepare. Only a track
                    // on a network path is then stopped.
                    engine.setIntInfo("Close_Prepare", 1);
                    if (PathUtils.isNetworkPath(playlist.getPath())) {
                        AppUtils.logInfo("MPS: NETWORK: changed: STOP");
                        stop();
                        notifyChanged("com.selneria.jetaudio.playstatechanged");
                        refreshNotificationIcon();
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Returns null when there is no engine or when the call throws.
     */
    public byte[] getEngineByteInfo(String key) {
        try {
            PlaybackEngine engine = this.engine;
            if (engine != null) {
                return engine.getByteInfo(key);
            }
        } catch (Exception e) {}
        return null;
    }

    public boolean isCurrentFiveStar() {
        return JMediaContentProvider.isFiveStar(getBaseContext(), getCurrentTrack());
    }
}
