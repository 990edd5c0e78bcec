package com.selneria.jetaudio;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaRouter;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_4x2;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import org.xmlpull.v1.XmlSerializer;
import unnamed.AppUtils;
import unnamed.BookmarkStore;
import unnamed.DisplaySettings;
import unnamed.FeatureFlags;
import unnamed.ImageUtils;
import unnamed.Platform;
import unnamed.PlaylistItem;
import unnamed.SessionQueue;
import unnamed.StringUtils;
import unnamed.TaskRunner;
import unnamed.TrackInfo;

@TargetApi(21)
public class MediaPlaybackService extends Service implements SensorEventListener,
        AudioManager.OnAudioFocusChangeListener {
    public SharedPreferences prefs;
    public int stateValue;
    public int playbackSpeed;
    public AudioManager audioManager;
    public Player player;
    public int shuffleMode = 0;
    public int repeatMode = 0;
    public ArrayList<PlaylistItem> queue = new ArrayList<>();
    public TrackInfo currentTrack = new TrackInfo();
    public int queuePosition = -1;
    public long bookmarkPosition = 0L;
    public long lastPosition = 0L;
    public Vector<Integer> history = new Vector<>(500);
    public Vector<Integer> randomHistory = new Vector<>(100);
    public Vector<Integer> nextQueue = new Vector<>(100);
    public int currentProgress = 0;
    public MediaAppWidgetProvider_4x2 widget4x2 = MediaAppWidgetProvider_4x2.getInstance();
    public String charsetName = "8859_1";
    public boolean bluetoothA2dpConnected = false;
    public RemoteControlClient remoteClient = null;
    public MediaSession mediaSession = null;
    public final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public boolean remoteControlRegistered;
    public int audioSessionId;
    public boolean useSessionQueue;
    public SessionQueue sessionQueue;
    public final int fixedValue;
    public final Handler mainHandler;
    public String currentPath;
    public MediaRouter mediaRouter;
    public int routeValue;

    public final void saveBookmark(boolean clear) {
        try {
            if (!isReady()) {
                return;
            }
            if (currentTrack.isBookmarkType() || currentTrack.isResumeType()) {
                long position = getPosition();
                long duration = getDuration();
                AppUtils.logInfo("MPS: LASTTIME: BMK: " + position + " (" + clear + "): " + currentTrack.getPath());
                long saved = 0L;
                // Positions within 10 seconds of either end are not worth resuming from
                if (position < 10000L || 10000L + position > duration) {
                    position = 0L;
                }
                // A clear request stores 0 regardless of the position.
                if (!clear) {
                    saved = position;
                }
                BookmarkStore.saveBookmark(getBaseContext(), currentTrack.getPath(), saved);
                AppUtils.logInfo("MPS: LASTTIME: BMK: saved: " + saved + " for " + currentTrack.getPath());
            }
        } catch (SQLiteException e) {}
    }

    public void setUseSessionQueue(boolean use) {
        AppUtils.logInfo("MPS: use MediaSession Queue: " + use);
        if (use) {
            prepareSessionQueue();
            // prepareSessionQueue runs on every enable. The queue object is created and the change
            // is announced only when switching from off to on.
            if (!useSessionQueue) {
                useSessionQueue = true;
                if (sessionQueue == null) {
                    sessionQueue = new SessionQueue(getBaseContext(), null, 0);
                }
                sendQueueUpdate("com.selneria.jetaudio.queuechanged");
            }
        } else {
            useSessionQueue = false;
        }
    }

    public void toggleMute() {
        // Any nonzero engine value counts as muted before the flip. 0 becomes 1, while 1 or 5
        // becomes 0.
        setEngineInfo("Mute", (getEngineInfo("Mute") == 0 ? 0 : 1) ^ 1);
    }

    public final int getNotificationStyle() {
        // Throws NumberFormatException if the stored style is not a number. Legacy platforms
        // always get style 1, and the feature flag can force style 0 over both.
        int style = Integer.valueOf(prefs.getString("notification_style", "0"));
        int resolved = Platform.isLegacyPlatform() ? 1 : style;
        return !FeatureFlags.allowsNotificationStyle() ? 0 : resolved;
    }

    public final boolean isAvrcpEnabled() {
        return audioManager != null && Platform.supportsPlaybackPosition()
                && prefs.getBoolean("notification_use_bluetooth_avrcp_FLAG", true)
                && audioManager.isBluetoothA2dpOn();
    }

    // A negative position means: take the position from the player
    public final void saveSeekPosition(long position) {
        try {
            if (isQueueFinished()) {
                return;
            }
            // Commits synchronously. Nothing is saved once the queue has finished, or when the
            // player is not initialized.
            if (position < 0L) {
                Player current = player;
                if (current != null && current.isInitialized()) {
                    lastPosition = player.getPosition();
                    AppUtils.logInfo("MPS: LASTTIME: save: by Player: " + lastPosition);
                    prefs.edit().putLong("seekpos", lastPosition).commit();
                }
            } else {
                lastPosition = position;
                AppUtils.logInfo("MPS: LASTTIME: save: by Time: " + lastPosition);
                prefs.edit().putLong("seekpos", lastPosition).commit();
            }
        } catch (Exception e) {}
    }

    // Checks whether value is among the last count entries of the vector
    public final boolean isInRecent(Vector<Integer> vector, int value, int count) {
        if (count == 0) {
            return false;
        }
        // count is clamped to the vector size, and a negative count checks nothing. For example,
        // [3,7,9] with value 7 and count 2 checks 9 and 7, and returns true.
        int size = vector.size();
        if (size < count) {
            count = size;
        }
        int last = size - 1;
        for (int offset = 0; offset < count; offset++) {
            if ((long) vector.get(last - offset).intValue() == value) {
                return true;
            }
        }
        return false;
    }

    public boolean next(boolean async) {
        return moveTrack(async, false);
    }

    public final void saveState(boolean full) {
        System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        if (full) {
            // The count is stored even when writing queue.xml fails.
            editor.putInt("queue_count", queue.size());
            try {
                saveQueue("queue.xml");
            } catch (Exception e) {
                e.printStackTrace();
            }
            putIntVector(editor, history, "history");
            putIntVector(editor, nextQueue, "next_queue");
        }
        editor.putInt("curpos", queuePosition);
        // The seek position is committed through a separate editor, synchronously. The remaining
        // keys are applied asynchronously below.
        if (full) {
            saveSeekPosition(-1L);
        }
        editor.putInt("repeatmode", repeatMode);
        editor.putInt("shufflemode", shuffleMode);
        editor.apply();
    }

    public boolean isPlayPending() {
        try {
            Player current = player;
            if (current == null) {
                return false;
            }
            int state = current.getState();
            // A stopped player with a finished queue counts as pending. States 1 and 5 count only
            // when the player has recorded a play command.
            if (state == 0 && isQueueFinished()) {
                return true;
            }
            if ((state == 1 || state == 5) && player.getIntInfo("PlayCommandReceived") != 0) {
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    public boolean moveTrack(boolean async, boolean backward) {
        // Runs in the background only when the feature flag allows it and the caller asked for
        // async. The result is then unknown, so true is returned.
        if ((!FeatureFlags.useBackgroundCommands() ? false : async) && shouldMoveInBackground()) {
            TaskRunner.execute(new TaskRunner.Task() {
                @Override
                public boolean doInBackground() {
                    // moveTrackNow takes a forward flag, which is why backward is inverted.
                    return MediaPlaybackService.accessMoveTrackNow(MediaPlaybackService.this, !backward);
                }

                @Override
                public void onPostExecute(boolean success) {}
            });
            return true;
        }
        return moveTrackNow(!backward);
    }

    public String getQueuePositionText() {
        String text = "--/--";
        try {
            int size = queue.size();
            if (size > 0) {
                // The position is shown 1-based. Index 4 of 12 shows "5/12", and an empty queue
                // shows "--/--".
                text = Integer.toString(queuePosition + 1) + "/" + Integer.toString(size);
            }
        } catch (Exception e) {}
        return text;
    }

    public final void scheduleDelayedMessage(long delay) {
        // At most one message 1 is pending. A delay of zero or less only cancels it.
        mainHandler.removeMessages(1);
        if (delay > 0L) {
            Message message = mainHandler.obtainMessage(1);
            mainHandler.sendMessageDelayed(message, delay);
        }
    }

    // Stores each value as reversed hex digits, entries separated by ';'
    public final void putIntVector(SharedPreferences.Editor edit, Vector<Integer> list, String key) {
        // Digits go out least significant nibble first. For example, 300 (0x12C) is written as
        // "c21;" and 0 as "0;". The unsigned shift ends negative values after eight digits, so -1
        // becomes "ffffffff;". An empty vector stores an empty string.
        final StringBuilder v = new StringBuilder();
        final int len = list.size();
        int i = 0;
        v.setLength(0);
        for (; i < len; i++) {
            int l = list.get(i).intValue();
            if (l == 0) {
                v.append("0;");
            } else {
                while (l != 0) {
                    final int c = l & 0xf;
                    l >>>= 4;
                    v.append(hexDigits[c]);
                }
                v.append(";");
            }
        }
        edit.putString(key, v.toString());
    }

    public int pause() {
        int state = getPlayState();
        // Only states 2, 4 and 6 are paused, and they are then reported as 3. Any other state is
        // returned unchanged.
        if (state == 2 || state == 6 || state == 4) {
            togglePause(false);
            state = 3;
        }
        return state;
    }

    public ArrayList<PlaylistItem> getQueue() {
        synchronized (this) {
            // Returns the live list. The lock covers only the read of the field.
            return queue;
        }
    }

    public final long refreshProgress() {
        try {
            if (isPlaying() && getDuration() > 0L && getPosition() >= 0L
                    && (int) (getPosition() * 1000.0F / getDuration()) != currentProgress) {
                // The hide-progress preference defaults to true, so by default the notification is
                // not refreshed from here.
                if (getNotificationStyle() == 0 && Platform.supportsExpandedNotification()
                        && prefs.getBoolean("notification_use_expanded_FLAG", true)
                        && !prefs.getBoolean("notification_hide_progress_FLAG", true)) {
                    updateNotification();
                }
                if (Platform.supportsExpandedNotification() && FeatureFlags.broadcastsProgress()) {
                    broadcastChange("com.selneria.jetaudio.progresschanged");
                }
            }
        } catch (Exception e) {}
        // Always returns 2000, whether or not anything was sent or an exception was swallowed.
        return 2000L;
    }

    @SuppressWarnings("resource")
    public final void saveQueue(final String filename) throws IOException {
        final Context context = getBaseContext();

        System.currentTimeMillis();

        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any previous file. Serialization errors are only printed, so
            // the caller sees IOException only from close.
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            final XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "Queue");
            for (int i = 0; i < queue.size(); ++i) {
                serializer.startTag(null, "QueueItem");
                // A failing item still gets an empty or partial QueueItem element. Index always
                // matches its position in the queue.
                try {
                    final PlaylistItem plItem = queue.get(i);
                    serializer.attribute(null, "Index", Integer.toString(i));
                    serializer.attribute(null, "FilePath", plItem.getFilePath());
                    serializer.attribute(null, "TrackId", Long.toString(plItem.getTrackId()));
                } catch (Exception e) {
                }
                serializer.endTag(null, "QueueItem");
            }
            serializer.endTag(null, "Queue");
            serializer.endDocument();
            serializer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    public int togglePlayback(boolean async) {
        if ((!FeatureFlags.useBackgroundCommands() ? false : async) && shouldToggleInBackground()) {
            TaskRunner.execute(new TaskRunner.Task() {
                @Override
                public boolean doInBackground() {
                    MediaPlaybackService.accessTogglePlaybackNow(MediaPlaybackService.this);
                    return true;
                }

                @Override
                public void onPostExecute(boolean success) {}
            });
            // 0 means the command was queued in the background and its outcome is unknown.
            return 0;
        }
        return togglePlaybackNow();
    }

    public long getPosition() {
        long position = 0L;
        try {
            Player current = player;
            // Without an initialized player, the last saved position is used. An exception yields
            // 0.
            position = current != null && current.isInitialized() ? player.getPosition() : lastPosition;
        } catch (Exception e) {}
        return position;
    }

    public final void notifyChange(String what) {
        notifyChangeInternal(what, false);
    }

    public final void rewind(int amount, long position) {
        // Acts only when both arguments are negative. The step is the preference plus 2 seconds,
        // so the default 8 gives 10000 ms, and seekTo keeps the result at or above 0.
        if (amount < 0 && position < 0L) {
            try {
                int step = (prefs.getInt("rew_time_value", 8) + 2) * 1000;
                seekTo(getPosition() - step, false);
            } catch (Exception e) {}
        }
    }

    public final int togglePlaybackNow() {
        int state = getPlayState();
        // State 1 with a finished queue advances to the next track instead of restarting the
        // current one.
        if (state == 1) {
            if (isQueueFinished()) {
                next(false);
            } else {
                startPlayback();
            }
        } else {
            if (state == 2 || state == 6 || state == 4) {
                togglePause(false);
                return 3;
            }
            // A stopped player must prepare the current track first. If preparing fails, the state
            // is returned unchanged.
            if (state == 0) {
                if (!prepareCurrent()) {
                    return state;
                }
                startPlayback();
            } else {
                togglePause(false);
            }
        }
        return 2;
    }

    public String getShareText() {
        String artist = getArtistName();
        // Without an artist, the template with only the %t placeholder is used.
        return StringUtils.isEmpty(artist)
                ? getResources().getString(R.string.default_twit_header)
                .replace("%t", StringUtils.decode(getTrackName(), charsetName))
                : getResources().getString(R.string.default_twit_header2)
                .replace("%t", StringUtils.decode(getTrackName(), charsetName))
                .replace("%a", StringUtils.decode(artist, charsetName));
    }

    public final void sendAvrcpBroadcast(String what, boolean force) {
        if (!prefs.getBoolean("notification_use_bluetooth_avrcp_FLAG", true)) {
            return;
        }
        boolean bluetoothA2dpOn = audioManager.isBluetoothA2dpOn();
        // Only a change from disconnected to A2DP-on forces the full sequence. The flag is not
        // cleared in this method.
        if (!bluetoothA2dpConnected && bluetoothA2dpOn) {
            bluetoothA2dpConnected = bluetoothA2dpOn;
            force = true;
        }
        if (bluetoothA2dpOn) {
            // A play-status request is answered at once with the current state, whatever the force
            // flag.
            if (what.equals("com.android.music.playstatusresponse")) {
                sendBroadcast(buildNotifyIntent(what, true, isPlaying(), getPosition()));
                return;
            }
            if (what.contentEquals("com.selneria.jetaudio.metachanged")) {
                sendBroadcast(buildNotifyIntent("com.android.music.metachanged", true, isPlaying(), getPosition()));
            } else if (what.contentEquals("com.selneria.jetaudio.playstatechanged")) {
                if (!force) {
                    sendBroadcast(buildNotifyIntent("com.android.music.playstatechanged", true, isPlaying(),
                            getPosition()));
                } else {
                    // A fresh connection gets a full stopped/meta/playing sequence
                    sendBroadcast(buildNotifyIntent("com.android.music.playstatechanged", true, false, 0L));
                    sendBroadcast(buildNotifyIntent("com.android.music.metachanged", true, false, 0L));
                    sendBroadcast(buildNotifyIntent("com.android.music.playstatechanged", true, true, 0L));
                }
            }
        }
    }

    public final void fastForward(int amount, long position) {
        // Same rule as rewind. The forward step is capped at the duration by seekTo.
        if (amount < 0 && position < 0L) {
            try {
                int step = (prefs.getInt("ff_time_value", 8) + 2) * 1000;
                seekTo(getPosition() + step, false);
            } catch (Exception e) {}
        }
    }

    public int play(boolean async) {
        if ((!FeatureFlags.useBackgroundCommands() ? false : async) && shouldToggleInBackground()) {
            TaskRunner.execute(new TaskRunner.Task() {
                @Override
                public boolean doInBackground() {
                    MediaPlaybackService.accessPlayNow(MediaPlaybackService.this);
                    return true;
                }

                @Override
                public void onPostExecute(boolean success) {}
            });
            return 0;
        }
        return playNow();
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    @TargetApi(21)
    public final void updateRemoteControl(String what) {
        try {
            if (isReady()) {
                MediaSession session = this.mediaSession;
                int playingState = 3;
                if (session != null) {
                    if (what.contentEquals("com.selneria.jetaudio.metachanged")) {
                        String title = StringUtils.decode(getTrackName(), charsetName);
                        String artist = StringUtils.decodeOrDefault(getArtistName(),
                                getString(R.string.unknown_artist_name), charsetName);
                        String album = StringUtils.decodeOrDefault(getAlbumName(),
                                getString(R.string.unknown_album_name), charsetName);
                        MediaMetadata.Builder builder = new MediaMetadata.Builder();
                        builder.putString("android.media.metadata.TITLE", title);
                        builder.putString("android.media.metadata.ARTIST", artist);
                        builder.putString("android.media.metadata.ALBUM", album);
                        builder.putString("android.media.metadata.ALBUM_ARTIST", artist);
                        builder.putLong("android.media.metadata.TRACK_NUMBER", queuePosition + 1);
                        builder.putLong("android.media.metadata.NUM_TRACKS", queue.size());
                        builder.putLong("android.media.metadata.DURATION", getDuration());
                        // Media-store tracks are identified by their track id, all other tracks by
                        // their path.
                        if (currentTrack.isMediaStoreTrack()) {
                            builder.putString("android.media.metadata.MEDIA_ID", Long.toString(getTrackId()));
                        } else {
                            builder.putString("android.media.metadata.MEDIA_ID", getPath());
                        }
                        if (!Platform.isLegacyPlatform() && !DisplaySettings.useOriginalArtwork(this)) {
                            int lockscreenMode = Integer.valueOf(prefs.getString("lockscreen_mode", "0"));
                            if (lockscreenMode != 7) {
                                int blurLevel = Integer.valueOf(prefs.getString(
                                        "lockscreen_background_picture_preferences2", "2"));
                                // Lockscreen modes 4 to 6 take their blur level from a different
                                // preference, minus one. With the default "3" that gives level 2.
                                // Mode 7 skips artwork entirely.
                                if (lockscreenMode >= 4 && lockscreenMode <= 6) {
                                    blurLevel = Integer.valueOf(prefs.getString(
                                            "lockscreen_background_picture_preferences", "3")).intValue() - 1;
                                }
                                // Level 0 means artwork without blur, levels 1, 2 and 3 blur with
                                // radius 4, 8 and 14, and a negative level means no artwork.
                                // Levels above 3 pass through unblurred.
                                if (blurLevel >= 0) {
                                    Bitmap bitmap = getAlbumArt(0);
                                    if (bitmap != null) {
                                        if (blurLevel > 0) {
                                            if (blurLevel == 1) {
                                                bitmap = ImageUtils.blur(getBaseContext(), bitmap, 4.0F, 200, true);
                                            } else if (blurLevel == 2) {
                                                bitmap = ImageUtils.blur(getBaseContext(), bitmap, 8.0F, 200, true);
                                            } else if (blurLevel == 3) {
                                                bitmap = ImageUtils.blur(getBaseContext(), bitmap, 14.0F, 200, true);
                                            }
                                        }
                                        builder.putBitmap("android.media.metadata.ALBUM_ART", bitmap);
                                    }
                                }
                            }
                        } else {
                            Bitmap bitmap = getAlbumArt(0);
                            if (bitmap != null) {
                                builder.putBitmap("android.media.metadata.ALBUM_ART", bitmap);
                            }
                        }
                        this.mediaSession.setMetadata(builder.build());
                    }
                    if (what.contentEquals("com.selneria.jetaudio.playstatechanged")
                            || what.contentEquals("com.selneria.jetaudio.metachanged")) {
                        updateSessionPlaybackState();
                    }
                }
                int remoteMode = getRemoteControlMode();
                if (remoteMode != 0) {
                    boolean wasRegistered = remoteControlRegistered;
                    if (isPlaying()) {
                        registerRemoteControl();
                    }
                    if (remoteClient != null) {
                        // Metadata is rewritten on a track change, and also the first time the
                        // client gets registered during this call. That way a newly registered
                        // client is never left without data.
                        if (what.contentEquals("com.selneria.jetaudio.metachanged") || !wasRegistered) {
                            String title = StringUtils.decode(getTrackName(), charsetName);
                            String artist = StringUtils.decodeOrDefault(getArtistName(),
                                    getString(R.string.unknown_artist_name), charsetName);
                            String album = StringUtils.decodeOrDefault(getAlbumName(),
                                    getString(R.string.unknown_album_name), charsetName);
                            RemoteControlClient.MetadataEditor editor = remoteClient.editMetadata(true);
                            editor.putString(2, artist).putString(13, artist).putString(1, album).putString(7, title)
                                    .putLong(0, queuePosition + 1).putLong(9, getDuration());
                            if (remoteMode == 2 || remoteMode == 0) {
                                Bitmap bitmap = getAlbumArt(0);
                                if (bitmap != null) {
                                    // The artwork is handed over as an RGB_565 copy, not the
                                    // bitmap itself.
                                    editor.putBitmap(100, bitmap.copy(Bitmap.Config.RGB_565, false));
                                }
                            }
                            editor.apply();
                        }
                        if (what.contentEquals("com.selneria.jetaudio.playstatechanged")
                                || what.contentEquals("com.selneria.jetaudio.metachanged") || !wasRegistered) {
                            if (Platform.supportsPlaybackPosition()) {
                                // The remote control state is 2 when not playing and 3 when
                                // playing. playbackSpeed is in percent, so 100 gives a rate of
                                // 1.0.
                                remoteClient.setPlaybackState(!isPlaying() ? 2 : playingState, getPosition(),
                                        playbackSpeed / 100.0F);
                            } else {
                                remoteClient.setPlaybackState(!isPlaying() ? 2 : playingState);
                            }
                        }
                    }
                }
            }
            // This runs even when the service is not ready, so mode 0 always disables the remote
            // control.
            if (getRemoteControlMode() == 0) {
                setRemoteControlEnabled(false);
            }
        } catch (Exception e) {}
    }

    public long seekTo(long position, boolean save) {
        if (save) {
            saveSeekPosition(position);
        }
        Player current = player;
        if (current != null && current.isInitialized()) {
            // The target is clamped to the range 0 to duration. When save is set, the stored
            // position is the unclamped argument, and a negative value there means the player
            // position is read instead.
            long target = Math.min(Math.max(position, 0L), getDuration());
            long result = player.seek(target);
            // While paused, the notification is refreshed so it shows the new time.
            if (!isPlaying()) {
                updateNotification();
            }
            return result;
        }
        // -1 means no initialized player, and nothing was seeked.
        return -1L;
    }

    public final int playNow() {
        int state = getPlayState();
        if (state == 1) {
            if (isQueueFinished()) {
                next(false);
            } else {
                startPlayback();
            }
        } else if (state == 0) {
            if (!prepareCurrent()) {
                return state;
            }
            startPlayback();
        } else {
            // Only state 3 is resumed. Any other state is returned as it is.
            if (state != 3) {
                return state;
            }
            togglePause(false);
        }
        return 2;
    }

    // With peek set, the history is only looked at and nothing is recorded
    public final int getPreviousPosition(boolean peek) {
        try {
            ArrayList<PlaylistItem> items = queue;
            if (items != null && items.size() != 0) {
                int size = queue.size();
                // In shuffle the previous track comes from the history stack. Entries outside the
                // current queue size are skipped. The current position is recorded in
                // randomHistory, capped at 100, unless peeking.
                if (shuffleMode == 1) {
                    logQueue(randomHistory, "queue_prev_before " + queuePosition);
                    if (!peek) {
                        addToHistory(randomHistory, queuePosition, 100);
                    }
                    logQueue(randomHistory, "queue_prev_after");
                    int position = -1;
                    while (history.size() > 0) {
                        logQueue(history, "history_prev_before");
                        position = popHistory(history, peek);
                        logQueue(history, "history_prev_after " + position);
                        if (position >= 0 && position < size) {
                            break;
                        }
                    }
                    // A peek returns whatever the last pop gave, without falling back to a random
                    // pick.
                    if (peek) {
                        return position;
                    }
                    if (position < 0 || position >= size) {
                        int[] candidates = new int[size];
                        // The fallback prefers tracks not in randomHistory. If none are left, any
                        // track except the current one is chosen, unless the queue has only one
                        // entry.
                        int count = collectCandidates(randomHistory, queuePosition, -1, candidates);
                        if (count > 0) {
                            // The pick is clamped so it never exceeds the last queue index.
                            position = Math.min(pickRandom(candidates, count), size - 1);
                        } else {
                            for (int index = 0; index < size; index++) {
                                candidates[index] = index;
                            }
                            int total;
                            if (size > 1) {
                                candidates[queuePosition] = -1;
                                total = size - 1;
                            } else {
                                total = size;
                            }
                            position = Math.min(pickRandom(candidates, total), size - 1);
                        }
                    }
                    return position;
                }
                int current = queuePosition;
                // Without shuffle, going back from the first track wraps to the last. With 5
                // tracks, position 0 or -1 gives 4.
                if (current > 0) {
                    return current - 1;
                }
                return size - 1;
            }
        } catch (Exception e) {}
        return -1;
    }

    public final void updatePebble(String what) {
        if (what.contentEquals("com.selneria.jetaudio.metachanged")) {
            sendBroadcast(buildNotifyIntent("com.getpebble.action.NOW_PLAYING", true, isPlaying(), getPosition()));
        }
        if (what.contentEquals("com.selneria.jetaudio.metachanged")
                || what.contentEquals("com.selneria.jetaudio.playstatechanged")) {
            updateExternalDisplays();
        }
    }

    public void seekToBookmark() {
        try {
            Player current = player;
            if (current != null && current.isInitialized() && bookmarkPosition > 0L) {
                AppUtils.logInfo("MPS: LASTTIME: seekToBMK: " + bookmarkPosition);
                seekTo(bookmarkPosition, false);
                // The bookmark is cleared after seeking, both in memory and in the store, so it
                // applies only once.
                bookmarkPosition = 0L;
                saveBookmark(true);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public final boolean isAvailable() {
        return true;
    }
}
