package com.selneria.jetaudio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.utils.TimerAlarm.JAlarmReceiver;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_5x5;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import unnamed.TrackInfo;
import unnamed.PlaylistItem;
import unnamed.AppUtils;
import unnamed.FeatureFlags;
import unnamed.ContextUtils;
import unnamed.SettingsUtils;
import unnamed.ShortcutHelper;
import unnamed.VersionUtils;
import unnamed.PathUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaPlaybackService extends Service implements SensorEventListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * Number of trial uses counted in checkFeaturePurchases before the BGV effect is withdrawn.
     */
    public static final int BGV_TRIAL_LIMIT = 60;

    public SharedPreferences prefs;
    public SleepTimer sleepTimer;
    public int bufferSize;
    public int crossfadeTime;
    public int crossfadeSkipOption;
    public int cachedRow;
    public AudioManager audioManager;
    public ComponentName mediaButtonComponent;
    public PlaybackEngine engine;
    public int shuffleMode = 0;
    public int repeatMode = 0;
    /** The current set of track IDs (in MediaStore db) */
    public long[] queueIds = null;
    public Vector<Integer> playOrder = new Vector<>(500);
    public ArrayList<PlaylistItem> queue = new ArrayList<>();
    public TrackInfo playlist = new TrackInfo();
    public int queuePosition = -1;
    public Vector<Integer> history = new Vector<>(500);
    public Vector<Integer> randomHistory = new Vector<>(100);
    public Vector<Integer> nextQueue = new Vector<>(100);
    public boolean stopped = false;
    public MediaAppWidgetProvider_5x5 appWidget5x5 = MediaAppWidgetProvider_5x5.getInstance();
    public boolean gapPending = false;
    /**
     * This is Java's alias for ISO-8859-1.
     */
    public String charsetName = "8859_1";
    public RemoteControlClient remoteClient = null;
    public FadeInTimer sleepTimer2 = null;
    public AudioFocusRequest audioFocusRequest;
    public long timerEndTime;
    public Handler fadeHandler;
    public boolean remoteControlRegistered;
    public long lastUpdateTime;
    public long abLoopEnd;
    public final Handler uiHandler;
    public FadeTimer fadeTimer;
    public final int timerInterval;
    public final int fadeInterval;
    public final int fadeSteps;
    public final Handler playerHandler;
    public int audioFocusState;
    public String currentPath;
    public long alarmTime;
    // Media Routers
    public MediaRouter mediaRouter;
    public int audioRoute;

    public class TrackEntry {
        public long id;
        public String path;
        public String title;

        public TrackEntry() {}
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void registerRemoteControl() {
        // Registration runs once. The flag is only set after both registrations succeed, so an
        // exception leaves it false and allows another try.
        if (remoteControlRegistered)
            return;
        if (hasBackgroundServiceSupport() == 0)
            return;

        try {
            if (VersionUtils.isRemoteControlUnsupported())
                return;
            if (remoteClient == null) {
                // The client is created once and reused on later registrations.
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setComponent(mediaButtonComponent);
                remoteClient = new RemoteControlClient(PendingIntent.getBroadcast(
                        this, 0, intent, 0));
            }
            if (remoteClient != null) {
                audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
                audioManager.registerRemoteControlClient(remoteClient);
                remoteControlRegistered = true;
                if (VersionUtils.isJellyBeanMr2OrLater()) {
                    // Devices on JELLY_BEAN_MR2 or later also get the position query and seek
                    // listeners. Older devices get only the flags set below.
                    remoteClient.setTransportControlFlags(511);
                    remoteClient.setOnGetPlaybackPositionListener(new RemoteControlClient.OnGetPlaybackPositionListener() {
                        @Override
                        public long onGetPlaybackPosition() {
                            return getCurrentPosition2();
                        }
                    });
                    remoteClient.setPlaybackPositionUpdateListener(new RemoteControlClient.OnPlaybackPositionUpdateListener() {
                        @Override
                        public void onPlaybackPositionUpdate(long newPositionMs) {
                            seekTo(newPositionMs, true);
                            // The rate comes from getCachedRow divided by 100. Example: 150 gives
                            // 1.5f.
                            remoteClient.setPlaybackState(isPlaying() ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED,
                                    getCurrentPosition2(),
                                    MediaPlaybackService.getCachedRow(MediaPlaybackService.this) / 100.0f);
                        }
                    });
                } else {
                    remoteClient.setTransportControlFlags(255);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes existing updates and schedules a new one (if delayMillis is
     * positive).
     */
    public final void scheduleDelayedUpdate(long delayMillis) {
        // Removing the pending message first keeps at most one update queued. A delay of zero or
        // less only cancels.
        uiHandler.removeMessages(1);
        if (delayMillis > 0) {
            Message message = uiHandler.obtainMessage(1);
            uiHandler.sendMessageDelayed(message, delayMillis);
        }
    }

    public void cancelDelayedUpdate() {
        scheduleDelayedUpdate(-1);
    }

    public final void checkFeaturePurchases(int restoredMediaMode, int playerFlag) {
        // The engine trial is reset on every call, before any flag is checked.
        engine.resetTrial();
        // Each call with flag 0x100, while the effect is not purchased, uses one trial, up to
        // BGV_TRIAL_LIMIT. commit() writes the count synchronously before the effect is enabled.
        // Once the limit is reached, the effect file is cleared and a broadcast and toast are
        // sent, but not in the full version.
        if ((playerFlag & 0x100) != 0 && !ContextUtils.isBgvPurchased()) {
            int value = prefs.getInt("BGV_Trial_Count", 0);
            if (value < BGV_TRIAL_LIMIT) {
                int count = value + 1;
                prefs.edit().putInt("BGV_Trial_Count", count).commit();
                AppUtils.logInfo("BGV: trial count: " + count);
                JFilePlayer.setIntInfo("BGV_Flag",
                        prefs.getBoolean(SettingsUtils.getBgvKey(this), false) ? 1 : 0);
            } else {
                AppUtils.logInfo("BGV: trial count expired: " + value);
                if (!FeatureFlags.isFullVersion()) {
                    clearSoundEffectFile(SettingsUtils.getBgvKey(this));
                    Intent intent = new Intent("com.selneria.jetaudio.bgvInAppChanged");
                    intent.putExtra("Flag", false);
                    AppUtils.sendBroadcastSafe(this, intent);
                    makeToast(
                            String.format(
                                    getResources().getString(
                                            R.string.inapp_msg_not_purchased),
                                    getResources().getString(R.string.sfx_bgv_name_short)),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        // AM3D
        if ((playerFlag & 0x200) != 0 && !ContextUtils.isAm3dPurchased() && !FeatureFlags.isFullVersion()) {
            clearSoundEffectFile(SettingsUtils.getAm3dKey(this));
            Intent intent = new Intent(
                    "com.selneria.jetaudio.am3dInAppChanged");
            intent.putExtra("Flag", false);
            AppUtils.sendBroadcastSafe(this, intent);
            makeToast(
                    String.format(
                            getResources().getString(
                                    R.string.inapp_msg_not_purchased),
                            getResources().getString(R.string.sfx_am3d_name)),
                    Toast.LENGTH_LONG
            ).show();
        }
        // XTal
        if ((playerFlag & 0x800) != 0 && !ContextUtils.isXtalPurchased() && !FeatureFlags.isFullVersion()) {
            clearSoundEffectFile(SettingsUtils.getXtalKey(this));
            Intent intent = new Intent(
                    "com.selneria.jetaudio.xtalInAppChanged");
            intent.putExtra("Flag", false);
            AppUtils.sendBroadcastSafe(this, intent);
            makeToast(
                    String.format(
                            getResources().getString(
                                    R.string.inapp_msg_not_purchased),
                            getResources().getString(R.string.sfx_xtal_name)),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    public String getCharsetName() {
        return charsetName;
    }

    public final boolean isFading() {
        FadeInTimer timer = this.sleepTimer2;
        return timer != null && timer.running;
    }

    public final void setMediaButtonReceiver(boolean register) {
        if (VersionUtils.isRemoteControlUnsupported()) {
            return;
        }
        try {
            if (register) {
                audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
            } else {
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancels a pending timer.
     */
    public void cancelSleepTimer() {
        CountDownTimer timer = sleepTimer;
        if (timer != null) {
            timer.cancel();
        }

        // Unlike stopSleepTimer, this also cancels the alarm. It stores -1 as the end time so a
        // restart sees no timer, and it broadcasts the stopped state.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createTimerIntent());
        sleepTimer = null;
        timerEndTime = -1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("com.selneria.jetaudio.timertime", timerEndTime);
        editor.commit();
        broadcastTimerStatus(false);
    }

    public final void loadPlaybackSettings() {
        // Integer.valueOf throws NumberFormatException if any of these string prefs is not
        // numeric.
        crossfadeSkipOption = Integer.valueOf(prefs.getString("xfade_skip_options", "1"));
        bufferSize = Integer.valueOf(prefs.getString("Gapless_Flag", "1"));
        // A value of 2 for Gapless_Flag is the only one that sets gapPending.
        if (bufferSize == 2) {
            gapPending = true;
        } else {
            gapPending = false;
        }
        crossfadeTime = prefs.getInt("xFade_Time_Value", 5);
        cachedRow = Integer.valueOf(prefs.getString("speed_option", "100"));
    }

    /**
     * Counts the queue indices in 0..available.length-1 that are not yet used. An index is used if
     * it is in vec, or equals first or last. On return, available[i] holds i for a free index and
     * -1 for a used one. Values in vec at or above len are ignored, and a value seen twice is
     * counted once. Example: len 5, vec {1,3}, first 0, last 3 leaves indices 2 and 4 free and
     * returns 2.
     */
    public final int countRemainingIndices(Vector<Integer> vec, int first, int last,
                                           int[] available) {
        int len = available.length;
        for (int i = 0; i < len; i++)
            available[i] = i;
        int remaining = len;
        for (int i = 0, sz = vec.size(); i < sz; i++) {
            int idx = vec.get(i);
            // The -1 check stops a duplicate entry in vec from lowering remaining a second time.
            if (idx < len && available[idx] >= 0) {
                remaining--;
                available[idx] = -1;
            }
        }
        if (first >= 0 && first < len && available[first] >= 0) {
            available[first] = -1;
            remaining--;
        }
        if (last >= 0 && last < len && available[last] >= 0) {
            available[last] = -1;
            remaining--;
        }
        return remaining;
    }

    public String getCurrentTrackTitle() {
        synchronized (this) {
            if (!hasPlaylist()) {
                return null;
            }
            return playlist.getUri();
        }
    }

    @SuppressLint("NewApi")
    public final boolean isNightModeAllowed(int mode) {
        if (mode == 3 || mode == 5 || mode == 10) {
            return true;
        }
        if (mode == 0 || mode == 11 || mode == 12) {
            // When the platform supports a dark theme, the system night-mode setting decides.
            // Otherwise the app's own darkTheme setting decides.
            if (VersionUtils.supportsDarkTheme()) {
                return ((getBaseContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES);
            }
            if (!SettingsUtils.darkTheme) {
                return true;
            }
        }
        return false;
    }

    public final void restoreQueue() {
        if (queue == null) {
            queue = new ArrayList<>();
        } else {
            queue.clear();
        }
        String str = prefs.getString("queue", "");
        int sz = prefs.getInt("queue_count", 0);
        if (sz > 0) {
            queue.ensureCapacity(sz);
        }
        try {
            // The file format is tried first. The "queue" string in prefs is only parsed when
            // loading the file throws.
            loadQueueFromFile("queue.xml", sz);
        } catch (Exception e) {
            // Fall back to the old format: hex ids, low nibble first, separated by ';'
            int len = str != null ? str.length() : 0;
            if (len > 1) {
                System.currentTimeMillis();
                long id = 0;
                int shift = 0;
                for (int idx = 0; idx < len; idx++) {
                    char c = str.charAt(idx);
                    if (c == ';') {
                        queue.add(new PlaylistItem(id));
                        id = 0;
                        shift = 0;
                    } else {
                        if (c >= '0' && c <= '9') {
                            c -= '0';
                        } else if (c >= 'a' && c <= 'f') {
                            c += 10;
                            c -= 'a';
                        } else {
                            break;
                        }
                        id += c << shift;
                        shift += 4;
                    }
                }
            }
        }

        try {
            // Only repeat modes 0..3 are accepted. Any other stored value falls back to 0.
            int repeat = prefs.getInt("repeatmode", 0);
            if (repeat < 0 || repeat >= 4) {
                repeat = 0;
            }
            repeatMode = repeat;
            int shuffleMode = prefs.getInt("shufflemode", 0);
            // Only shuffle modes 1 and 2 are kept. Mode 2 also needs loadSongIds to succeed, or it
            // drops to 0 below.
            if (shuffleMode != 2 && shuffleMode != 1) {
                shuffleMode = 0;
            }

            // These are cleared before loading so that a failed load cannot leave entries from the
            // previous queue. queue.size() is passed as the bound for the stored indices.
            history.clear();
            randomHistory.clear();
            nextQueue.clear();

            queueIds = null;
            playOrder.clear();

            loadShuffleHistory(history, "history", queue.size());
            logQueue(history, "history_reloaded");

            loadShuffleHistory(nextQueue, "next_queue", queue.size());

            if (shuffleMode == 2 && !loadSongIds()) {
                shuffleMode = 0;
            }
            this.shuffleMode = shuffleMode;
        } catch (Exception e) {
        }
        // This check runs after the history reload, so an out-of-range position still empties the
        // queue. The method then returns without opening anything.
        int pos = prefs.getInt("curpos", 0);
        if (pos < 0 || pos >= queue.size()) {
            // The saved playlist is bogus, discard it
            queue.clear();
            notifyChanged("com.selneria.jetaudio.metachanged");
            return;
        }
        queuePosition = pos;
        long seekpos = prefs.getLong("seekpos", 0);
        AppUtils.logInfo("MPS: LASTTIME: load: " + seekpos);
        // If the engine could not open the track, the seek position is stored to be applied later.
        // Otherwise it is applied now.
        openCurrentWithFlags(false, true);
        if (!engine.isOpen()) {
            saveSeekPosition(seekpos);
            notifyChanged("com.selneria.jetaudio.metachanged");
        } else {
            seekTo(seekpos, false);
        }
    }

    /**
     * True when streaming is enabled and the current source is a network stream.
     */
    public final boolean hasPlayableQueue() {
        return FeatureFlags.isStreamingEnabled() && hasValidPlayableTrack();
    }

    public final void abandonAudioFocus() {
        // The request form is only used on Oreo or later and only when a request was built.
        // Otherwise the listener-based call is used.
        if (VersionUtils.isOreoOrLater() && audioFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        } else {
            audioManager.abandonAudioFocus(this);
        }
    }

    public void clearExternalCache(Context context) {
        try {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        // The lastIndexOf result is never used. Every entry in the cache directory
                        // is deleted, whatever its name.
                        files[i].getName().toLowerCase().lastIndexOf("*.png");
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public int getLastError() {
        return audioFocusState;
    }

    public boolean hasPlaylist() {
        synchronized (this) {
            return playlist != null && playlist.hasSource();
        }
    }

    public final void cancelPendingSeek() {
        if (fadeHandler != null) {
            fadeHandler.removeMessages(1);
        }
    }

    /**
     * cancelResume stores -1 as the seek position so the next restore starts from the beginning.
     * Nothing happens if the engine is not open.
     */
    public void stopPlayback(boolean cancelResume) {
        tryAbandonFocus(false);
        if (engine != null && engine.isOpen()) {
            if (cancelResume) {
                saveSeekPosition(-1);
            }
            engine.close();
        }
    }

    public String getCurrentPath2() {
        return currentPath;
    }

    /**
     * True when the current source is a network stream.
     */
    public boolean hasValidPlayableTrack() {
        synchronized (this) {
            if (!hasPlaylist())
                return false;

            // A track with a media id is never treated as a network stream.
            if (playlist.hasMediaId())
                return false;
            return PathUtils.isNetworkUrl(playlist.getPath());
        }
    }

    public int removeItemsById(long trackId, boolean fromSource, boolean sendUpdate) {
        int result = 0;
        try {
            synchronized (this) {
                // Walks backwards so that removing item i does not shift the items still to be
                // checked. Each removal passes sendUpdate=false, so a single queuechanged
                // broadcast is sent at the end.
                for (int i = queue.size() - 1; i >= 0; i--) {
                    if (queue.get(i).getId() == trackId)
                        result += removeQueueRange(i, i, fromSource, false);
                }
            }
            if (result > 0
                    && sendUpdate) {
                notifyChanged("com.selneria.jetaudio.queuechanged");
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * @return the delay after which to update the UI
     */
    public final long computeUpdateDelay() {
        long delay = 500;
        try {
            long pos = getCurrentPosition2();
            if (pos >= 0 && getDuration() > 0) {
                // Both lastUpdateTime and abLoopEnd must be non-zero for the loop branch. Playback
                // seeks back to lastUpdateTime once the position passes abLoopEnd. The jump only
                // happens while playing.
                if (lastUpdateTime != 0 && abLoopEnd != 0) {
                    // Jump back to the loop start once playback passes the loop end
                    if (isPlaying() && lastUpdateTime > 0 && abLoopEnd > 0
                            && pos > abLoopEnd) {
                        seekTo(lastUpdateTime, false);
                    }
                    return 500;
                }
                // no AB loop
                delay = -1;
            }
        } catch (Exception ignored) {
        }
        return delay;
    }

    public void refreshIfPlaylistChanged(String path) {
        if (hasPlaylist()) {
            String currentPath = playlist.getPath();
            // This is a substring match, so a folder path also matches every track under it.
            if (currentPath != null && path != null
                    && currentPath.contains(path)) {
                tryAbandonFocus(true);
                notifyChanged("com.selneria.jetaudio.queuechanged");
                notifyChanged("com.selneria.jetaudio.metachanged");
            }
        }
    }

    public int[] getQueueIndices() {
        synchronized (this) {
            if (!hasPlaylist()) {
                return null;
            }
            final int[] indices = playlist.getArtPalette();
            // A copy is returned so callers cannot change the playlist's array.
            return indices != null ? indices.clone() : null;
        }
    }

    public boolean isQueueItemPlayable(int position) {
        synchronized (this) {
            if (queue == null || position < 0 || position >= queue.size()) {
                return false;
            }
            try {
                PlaylistItem item = queue.get(position);
                // Items with a media id are not network streams, so they return false here.
                if (item.hasMediaId()) {
                    return false;
                }
                return PathUtils.isNetworkUrl(item.getPath());
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    public int removeQueueItem(PlaylistItem item, boolean isDelete,
                               boolean sendUpdate) {
        int result = 0;
        try {
            synchronized (this) {
                // Walks backwards so removals do not shift unvisited items. Only one queuechanged
                // broadcast is sent, after the loop.
                for (int i = queue.size() - 1; i >= 0; i--) {
                    if (queue.get(i).isSameAs(item))
                        result += removeQueueRange(i, i, isDelete, false);
                }
            }
            if (result > 0
                    && sendUpdate) {
                notifyChanged("com.selneria.jetaudio.queuechanged");
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public int toggleCurrentFavorite() {
        return setFavorite(getCurrentTrack());
    }

    /**
     * Cancels an existing timer.
     */
    public void stopSleepTimer() {
        CountDownTimer timer = sleepTimer;
        if (timer != null) {
            timer.cancel();
        }
        sleepTimer = null;
    }

    public long getDuration() {
        long result = 0;
        if (engine != null && engine.isOpen()) {
            result = engine.getLength();
        }
        // Falls back to the playlist duration when the engine is closed or reports 0.
        if (result == 0 && playlist != null) {
            result = playlist.getDuration();
        }
        return result;
    }

    /**
     * Whether the next queue item to play is a network stream.
     */
    public boolean isCurrentItemPlayable() {
        boolean playable = false;
        try {
            // chooseNextIndex may return an index outside the queue, so the bounds are checked
            // before the lookup.
            int offset = chooseNextIndex(true, true);
            if (offset >= 0 && offset < queue.size()) {
                playable = PathUtils.isNetworkUrl(queue.get(offset).getPath());
            }
        } catch (Exception iae) {
        }
        return playable;
    }

    public int removeQueueRange(int lo, int hi, boolean isDelete,
                                boolean sendUpdate) {
        // Both bounds are clamped to the queue. Example: with 10 items, (-3, 20) becomes (0, 9).
        // An inverted range removes nothing.
        if (hi < lo) {
            return 0;
        }
        lo = Math.min(Math.max(lo, 0), queue.size() - 1);
        hi = Math.min(Math.max(hi, 0), queue.size() - 1);
        int result = 0;
        try {
            result = removeQueueItems(lo, hi, isDelete);
            if (result > 0) {
                if (sendUpdate) {
                    notifyChanged("com.selneria.jetaudio.queuechanged");
                }
                // Walks from hi down to lo, so each index is removed from the history,
                // randomHistory and nextQueue vectors before any lower index.
                for (int i = hi; i >= lo; i--) {
                    removeIndex(history, i);
                    removeIndex(randomHistory, i);
                    removeIndex(nextQueue, i);
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public int setFavorite(PlaylistItem info) {
        return toggleFavorite(info, true);
    }

    /**
     * Uses the same receiver and request code 0 each time. This lets AlarmManager.cancel match the
     * PendingIntent used when the alarm was set.
     */
    public final PendingIntent createTimerIntent() {
        final Intent intent = new Intent(getApplicationContext(), JAlarmReceiver.class);
        return PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
    }

    public String getCurrentFilePath() {
        synchronized (this) {
            if (!hasPlaylist()) {
                return null;
            }
            return playlist.getPath();
        }
    }

    /**
     * @return true if the MediaPlayer has an engine open and ready to play
     * audio.
     */
    public boolean isPlayerOpen() {
        try {
            if (engine == null) {
                return false;
            }
            return engine.isOpen();
        } catch (Exception ignored) {
        }
        return false;
    }

    public int removeQueueIndices(int[] positions, boolean sourceItemsToo, boolean sendUpdate) {
        int result = 0;
        try {
            synchronized (this) {
                // The caller's array is sorted in place. Removing from the highest position down
                // keeps the lower positions valid.
                Arrays.sort(positions);
                for (int i = positions.length - 1; i >= 0; i--) {
                    result += removeQueueRange(positions[i], positions[i],
                            sourceItemsToo, false);
                }
            }
            if (result > 0
                    && sendUpdate) {
                notifyChanged("com.selneria.jetaudio.queuechanged");
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public int toggleFavorite(PlaylistItem info,
                              boolean sendUpdate) {
        try {
            // A negative result returns -1 without sending any broadcast. Exceptions also return
            // -1.
            int result = JMediaContentProvider.toggleRating(this, info);
            if (result < 0) {
                return -1;
            }
            notifyChanged("com.selneria.jetaudio.favoritechanged");
            // The play state broadcast and the notification refresh only happen when the changed
            // item is the current track.
            if (info.isSameAs(getCurrentTrack())) {
                notifyChanged("com.selneria.jetaudio.playstatechanged");
                refreshNotificationIcon();
            }
            if (sendUpdate) {
                SettingsUtils.updateFavorites(this);
            }
            if (FeatureFlags.hasShortcuts()) {
                AppUtils.logInfo("SHORTCUT: fav: play: " + isPlaying() +
                        ", open: " + isPlayerOpen() +
                        ", fav: " + JMediaContentProvider.isFiveStar(getBaseContext(), getCurrentTrack()));
                ShortcutHelper.updateShortcuts(
                        getBaseContext(),
                        isPlaying(),
                        isPlayerOpen(),
                        JMediaContentProvider.isFiveStar(getBaseContext(), getCurrentTrack())
                );
            }
            return result;
        } catch (Exception ignored) {
            return -1;
        }
    }

    public final void createNotificationChannel2() {
        if (VersionUtils.isOreoOrLater()) {
            CharSequence name = "Default Notification";
            String description = "Display Playing Music";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The sound is turned off so notification updates stay silent. Creating a channel
            // whose id already exists does not create a second one.
            NotificationChannel channel = new NotificationChannel("notification", name,
                    importance);
            channel.setDescription(description);
            channel.setShowBadge(false);
            channel.setSound(null, null);

            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public int getPlayerFeature(String key) {
        if (engine != null) {
            return engine.getIntInfo(key);
        }
        return 0;
    }

    public boolean isPlaying() {
        try {
            if (engine == null) {
                return false;
            }
            // A non-zero FadeOutStopWorking value counts as not playing, whatever the engine mode
            // is.
            if (getPlayerFeature("FadeOutStopWorking") != 0) {
                return false;
            }
            int mode = engine.getMode();
            return mode == 2
                    || mode == 6
                    || mode == 4;
        } catch (Exception err) {
            return false;
        }
    }
}
