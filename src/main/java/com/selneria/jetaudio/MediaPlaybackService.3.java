package com.selneria.jetaudio;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.RemoteViews;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.utils.LockScreen.LockScreenForNonICS;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_4x2;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import unnamed.AppUtils;
import unnamed.ContextUtils;
import unnamed.FeatureFlags;
import unnamed.LoadingTask;
import unnamed.PlaylistItem;
import unnamed.SettingsUtils;
import unnamed.ShortcutHelper;
import unnamed.StringUtils;
import unnamed.TrackInfo;
import unnamed.TtsAnnouncer;
import unnamed.VersionUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaPlaybackService extends Service implements SensorEventListener, AudioManager.OnAudioFocusChangeListener {
    public static TtsAnnouncer ttsAnnouncer = null;
    public static int connectionState = 1;
    public SharedPreferences prefs;
    public PlaybackEngine engine;
    public int shuffleMode = 0;
    public int repeatMode = 0;
    public long[] queueIds = null;
    public Vector<Integer> playOrder = new Vector<Integer>(500);
    public ArrayList<PlaylistItem> queue = new ArrayList<PlaylistItem>();
    public TrackInfo playlist = new TrackInfo();
    /**
     * -1 means no current queue position.
     */
    public int queuePosition = -1;
    public long lastPosition = 0L;
    public Vector<Integer> history = new Vector<Integer>(500);
    public Vector<Integer> randomHistory = new Vector<Integer>(100);
    public Vector<Integer> nextQueue = new Vector<Integer>(100);
    public MediaAppWidgetProvider_4x2 widget4x2 = MediaAppWidgetProvider_4x2.getInstance();
    /**
     * "8859_1" is Java's alias for ISO-8859-1. It is used to re-decode title and artist strings
     * before speaking them.
     */
    public String charsetName = "8859_1";
    public AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;
    public boolean forceBackgroundUpdate = false;
    public FadeInTimer sleepTimer2 = null;
    public boolean pausedByFocusLoss;
    public Handler fadeHandler;
    public boolean autoPlay;
    public long abLoopStart;
    public long abLoopEnd;
    public final Handler uiHandler;
    public boolean workaroundFlag;
    public int audioRoute;
    public int stateCode;

    public enum AudioFocusState {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    }

    /**
     * Returns null when the computed index is outside the queue or any exception occurs.
     */
    public PlaylistItem getNextTrack() {
        try {
            int nextPosition = getPreviousIndex(true);
            if (nextPosition >= 0 && nextPosition < queue.size()) {
                return queue.get(nextPosition);
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    public final void notifyStateChanged(String what, boolean flag) {
        Intent intent = createStatusIntent(what, false, isPlaying(), getCurrentPosition());
        // The force-background flag is consumed by one metachanged broadcast and then reset.
        if (what.equals("com.selneria.jetaudio.metachanged")) {
            intent.putExtra("forceUpdateBackground", forceBackgroundUpdate);
            forceBackgroundUpdate = false;
        }
        AppUtils.sendBroadcast(this, intent);
        // While playing, every state notification requests audio focus again and re-registers the
        // media button receiver.
        if (isPlaying()) {
            AppUtils.logInfo("MPS: NotifyChangeReset: Requesting audio focus");
            requestAudioFocus(true);
            setMediaButtonReceiver(true);
        }
        notifyWidgets(what);
        notifyMediaSession(what, flag);
        notifyLockScreen(what);
        // A queue change saves the full state (true); a metadata change saves with false and
        // refreshes the notification.
        if (what.equals("com.selneria.jetaudio.queuechanged")) {
            saveState(true);
            notifyQueueChanged("com.selneria.jetaudio.queuechanged");
        } else if (what.equals("com.selneria.jetaudio.metachanged")) {
            saveState(false);
            updateNotification(true);
        }
        broadcastExternalChange(what);
        if (FeatureFlags.supportsShortcuts()) {
            if (what.equals("com.selneria.jetaudio.metachanged")) {
                AppUtils.logInfo("SHORTCUT: meta: play: " + isPlaying() + ", open: " + isPlayerOpen() + ", fav: "
                        + JMediaContentProvider.isFiveStar(getBaseContext(), getCurrentTrack()));
                ShortcutHelper.updateOnMetaChanged(getBaseContext(), isPlayerOpen(),
                        JMediaContentProvider.isFiveStar(getBaseContext(), getCurrentTrack()));
            }
            if (what.equals("com.selneria.jetaudio.playstatechanged")) {
                AppUtils.logInfo("SHORTCUT: playstate: play: " + isPlaying() + ", open: " + isPlayerOpen() + ", fav: "
                        + JMediaContentProvider.isFiveStar(getBaseContext(), getCurrentTrack()));
                ShortcutHelper.updateOnPlayStateChanged(getBaseContext(), isPlaying(), isPlayerOpen(),
                        JMediaContentProvider.isFiveStar(getBaseContext(), getCurrentTrack()));
            }
        }
    }

    /**
     * lastPosition is a one-shot resume point: 0 means none, and it is cleared after the seek so
     * it is applied only once.
     */
    public void seekToLastPosition() {
        try {
            PlaybackEngine player = engine;
            if (player != null && player.isOpen() && lastPosition > 0L) {
                AppUtils.logInfo("MPS: LASTTIME: seekToLAST: " + lastPosition);
                seekTo(lastPosition, false);
                lastPosition = 0L;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public boolean previous(boolean async, final boolean force, final boolean dontPlay) {
        // run in the background while the service is busy
        if (FeatureFlags.useAsyncPrevious() && async && isBusy()) {
            LoadingTask.execute(new LoadingTask.Callback() {
                @Override
                public boolean doInBackground() {
                    return MediaPlaybackService.runPrevious(MediaPlaybackService.this, force, dontPlay);
                }

                @Override
                public void onPostExecute(boolean result) {
                }
            });
            return true;
        }
        return previousInternal(force, dontPlay);
    }

    public int getQueuePosition() {
        // Uses the same lock on this as openQueue and openQueueByIds.
        synchronized (this) {
            return queuePosition;
        }
    }

    public final void sendGapCountdown(long remaining) {
        Intent intent = new Intent("com.selneria.jetaudio.gapCount");
        intent.putExtra("remaining_time", remaining);
        AppUtils.sendBroadcast(this, intent);
    }

    public void setRepeatABStart(long position) {
        abLoopStart = position;
        PlaybackEngine player = engine;
        if (player != null) {
            // The millisecond position is narrowed to int; values above Integer.MAX_VALUE (about
            // 24.8 days) wrap.
            player.setIntInfo("RepeatAB_A_Pos", (int) position);
        }
    }

    /**
     * The force flag skips both the restart rule and the first-track rule. Any exception returns
     * false.
     */
    public final boolean previousInternal(boolean force, boolean dontPlay) {
        try {
            // restart the current track when it has played for more than 5 seconds
            if (!force && getCurrentPosition() > 5000L) {
                seekTo(0L, true);
                notifyPositionChanged(0);
                return false;
            }
            // On the first track nothing moves back; the track restarts only when
            // shouldRestartTrack allows it.
            if (!force && isFirstTrack()) {
                if (shouldRestartTrack()) {
                    restartTrack();
                }
                return false;
            }
            return moveToPrevious(!dontPlay);
        } catch (Exception e) {
            return false;
        }
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public final void sendTimerChanged(boolean active) {
        Intent intent = new Intent("com.selneria.jetaudio.timerChanged");
        // The extra is 1 when the timer is active and 0 otherwise.
        intent.putExtra("timer_status", active ? 1 : 0);
        AppUtils.sendBroadcast(this, intent);
    }

    public void setRepeatABEnd(long position) {
        abLoopEnd = position;
        PlaybackEngine player = engine;
        if (player != null) {
            player.setIntInfo("RepeatAB_A_Pos", 0);
        }
    }

    public void speakCurrentTime() {
        Date time = new GregorianCalendar().getTime();
        String timeText = DateFormat.format("h:mm aa", time).toString();
        String.format(getString(R.string.tts_current_time), timeText);
        String amPm = DateFormat.format("AA", time).toString();
        String hour = DateFormat.format("h", time).toString();
        String minute = DateFormat.format("mm", time).toString();
        // Hour ("h", 12-hour, no leading zero), minute and AM/PM are passed in that order to the
        // second template.
        String message = String.format(getString(R.string.tts_current_time_2), hour, minute, amPm);
        // The announcer is static and created lazily, bound to the engine held at the moment of
        // creation, and shared by later calls.
        if (ttsAnnouncer == null) {
            ttsAnnouncer = new TtsAnnouncer(getBaseContext(), engine);
        }
        ttsAnnouncer.speak(message);
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public final void onAudioFocusGained() {
        AppUtils.logInfo("BT: MPS: onGainedAudioFocus");
        AudioFocusState previous = this.audioFocus;
        AudioFocusState focused = AudioFocusState.Focused;
        // Auto-resume only happens when focus was not already held and the pause came from a focus
        // loss. A pause the user made, or one from a permanent loss, stays paused.
        if (previous != focused && pausedByFocusLoss) {
            PlaybackEngine player = engine;
            if (player != null && player.getMode() == 3) {
                if (fadeHandler == null) {
                    // The handler is created once and reused. The resume is posted as message 1
                    // after 100 ms rather than called directly.
                    fadeHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1) {
                                AppUtils.logInfo("BT: MPS: Resume by onGainedAudioFocus");
                                MediaPlaybackService.this.playOrPause(false);
                            }
                        }
                    };
                }
                Handler handler = fadeHandler;
                if (handler != null) {
                    Message msg = handler.obtainMessage(1);
                    fadeHandler.sendMessageDelayed(msg, 100L);
                }
            }
        }
        // The state is stored only after the check above, so the comparison sees the state held
        // before this gain.
        this.audioFocus = focused;
        pausedByFocusLoss = false;
        setMediaButtonReceiver(true);
        registerRemoteControl();
    }

    public void setTextEncoding(String encoding) {
        charsetName = encoding;
    }

    public void speakCurrentSong() {
        String title = getCurrentTitle();
        String artist = getCurrentArtist();
        // Nothing is spoken without a title. An empty or unknown artist selects the title-only
        // template with just %t.
        if (title != null && !title.isEmpty()) {
            String message = StringUtils.isEmptyOrUnknown(artist)
                    ? getString(R.string.tts_current_song_2).replace("%t", StringUtils.fixEncodingTrimmed(title, charsetName))
                    : getString(R.string.tts_current_song_1).replace("%a", StringUtils.fixEncodingTrimmed(artist, charsetName))
                    .replace("%t", StringUtils.fixEncodingTrimmed(title, charsetName));
            if (ttsAnnouncer == null) {
                ttsAnnouncer = new TtsAnnouncer(getBaseContext(), engine);
            }
            ttsAnnouncer.speak(message);
        }
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public final void onLostAudioFocus(boolean isTransient, boolean canDuck) {
        AppUtils.logInfo("BT: MPS: onLostAudioFocus: Transient: " + isTransient + ", canDuck: " + canDuck);
        // Clear the flag first, so that a loss which does not pause leaves no pending auto-resume
        // for the next focus gain.
        pausedByFocusLoss = false;
        audioFocus = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        if (canDuck) {
            // When ducking is allowed and "interrupt_by_notification" is set, playback continues.
            // This return also skips the remote-control release below.
            if (prefs.getBoolean("interrupt_by_notification", false)) {
                return;
            }
            if (isPlaying()) {
                playOrPause(isTransient);
                pausedByFocusLoss = true;
            }
        } else {
            boolean ringFocus = prefs.getBoolean("interrupt_by_ring", false);
            // On older platforms with "interrupt_by_ring" set, a transient loss without ducking is
            // ignored entirely.
            if (!VersionUtils.isNewerPlatform() && ringFocus && isTransient) {
                return;
            }
            if (isPlaying()) {
                playOrPause(isTransient);
                // A permanent loss pauses without setting the flag, so regaining focus later will
                // not resume playback.
                if (isTransient) {
                    pausedByFocusLoss = true;
                }
            }
        }
        // Only a permanent loss gives up the remote control; transient losses keep it.
        if (!isTransient) {
            releaseRemoteControl(true);
        }
    }

    public void putPlayerInt(String key, int value) {
        PlaybackEngine player = engine;
        if (player != null) {
            player.setIntInfo(key, value);
        }
    }

    public final void dumpQueue(Vector<Integer> vector, String label) {
        if (FeatureFlags.isDebugLog()) {
            AppUtils.logInfo("SF: ======== " + label + " ========");
            int end;
            // Entries are logged 40 per line. The label end is start + 40 even for the last chunk:
            // 95 entries give 0-40, 40-80 and 80-120, the last holding 15 values.
            for (int start = 0; start < vector.size(); start = end) {
                String line = "";
                end = start + 40;
                for (int index = start; index < end && index < vector.size(); index++) {
                    line = line + String.format("%d ", vector.get(index));
                }
                AppUtils.logInfo(String.format("SF: Queue (%d - %d): %s", Integer.valueOf(start), Integer.valueOf(end), line));
            }
            AppUtils.logInfo("SF: ======================================");
        }
    }

    /**
     * Returns null, not an empty array, for an empty queue. Invalid entries are skipped, so the
     * ids may be fewer than the queue items and need not line up with queue positions.
     */
    public long[] getQueueTrackIds() {
        long[] ids;
        synchronized (this) {
            ArrayList<PlaylistItem> items = queue;
            if (items == null || items.size() <= 0) {
                return null;
            }
            List<Long> list = new ArrayList<Long>();
            for (PlaylistItem entry : queue) {
                if (entry.isValid()) {
                    list.add(Long.valueOf(entry.getId()));
                }
            }
            ids = new long[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ids[i] = list.get(i);
            }
        }
        return ids;
    }

    public void openQueue(ArrayList<PlaylistItem> items, int position) {
        synchronized (this) {
            // Opening a new queue turns shuffle mode 2 into mode 1.
            if (shuffleMode == 2) {
                shuffleMode = 1;
                AppUtils.logInfo("MPS: open: shuffle auto -> shuffle normal");
            }

            TrackInfo oldPlaylist = playlist;

            final int numItems = items.size();
            // If the incoming list matches the current queue item by item, the queue is kept as it
            // is and no queuechanged broadcast is sent.
            boolean sameQueue = queue.size() == numItems;
            if (sameQueue) {
                for (int i = 0; i < numItems; i++) {
                    if (!items.get(i).isSameItem(queue.get(i))) {
                        sameQueue = false;
                        break;
                    }
                }
            }
            if (!sameQueue) {
                addTracks(items, -1);
                notifyChanged("com.selneria.jetaudio.queuechanged");
            }

            // An out-of-range position picks a random index: with 10 items, Math.random() * 10
            // truncates to 0..9. With an empty queue it yields 0.
            if (position >= 0 && position < queue.size()) {
                queuePosition = position;
            } else {
                // random select position
                queuePosition = (int) (Math.random() * queue.size());
            }

            // History, shuffle state and play order hold indices into the previous queue, so they
            // are reset before the new current track opens.
            history.clear();
            randomHistory.clear();
            nextQueue.clear();
            queueIds = null;
            playOrder.clear();
            saveLastPosition(false);
            if (!openCurrent(true)) {
                clearPlayback();
            }

            // metachanged is sent only when the playlist held after opening is not the same track
            // as the one captured before.
            if ((oldPlaylist == null) || (!oldPlaylist.isSameTrack(playlist))) {
                notifyChanged("com.selneria.jetaudio.metachanged");
            }
        }
    }

    public void toggleFavorites(PlaylistItem[] list, boolean isBulkEdit) {
        try {
            // Only entries not already five-star are toggled, so this never removes a favorite. An
            // exception ends the loop, and the change broadcasts are then not sent.
            for (PlaylistItem entry : list) {
                if (!JMediaContentProvider.isFiveStar(this, entry)) {
                    JMediaContentProvider.toggleRating(this, entry);
                }
            }
            notifyChanged("com.selneria.jetaudio.favoritechanged");
            notifyChanged("com.selneria.jetaudio.playstatechanged");
            refreshNotificationIcon();
            if (isBulkEdit) {
                SettingsUtils.refreshFavoritesWidgets(this);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public final void launchLockScreen(Context context, boolean clearTask) {
        // No lock screen is shown while autoPlay is set.
        if (autoPlay) {
            return;
        }

        if (!ContextUtils.canUseLockScreen(context)) {
            return;
        }

        // A non-numeric "lockscreen_mode" value makes Integer.valueOf throw out of this method.
        int mode = Integer.valueOf(prefs.getString("lockscreen_mode", "0"));
        // The lock screen is launched only for modes 4 to 6, and only while the engine state is 2.
        if (mode >= 4 && mode <= 6 && getEngineState() == 2) {
            Intent activityIntent = new Intent(context, LockScreenForNonICS.class);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (clearTask) {
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(activityIntent);
        }
    }

    public String getPlayerString(String key, String def, boolean useCharset) {
        PlaybackEngine player = engine;
        if (player != null) {
            return player.getDecodedStringInfo(key, def, useCharset);
        }
        // With no engine this returns "", not the given default.
        return "";
    }

    public void openQueueByIds(long[] array, int position) {
        synchronized (this) {
            if (shuffleMode == 2) {
                shuffleMode = 1;
                AppUtils.logInfo("MPS: open: shuffle auto -> shuffle normal");
            }

            TrackInfo oldPlaylist = playlist;

            final int numItems = array.length;
            // Same as openQueue, but the queues are compared by track id only.
            boolean sameQueue = queue.size() == numItems;
            if (sameQueue) {
                for (int i = 0; i < numItems; i++) {
                    if (array[i] != queue.get(i).getId()) {
                        sameQueue = false;
                        break;
                    }
                }
            }

            if (!sameQueue) {
                addTrackIds(array, -1);
                notifyChanged("com.selneria.jetaudio.queuechanged");
            }

            if (position >= 0 && position < queue.size()) {
                queuePosition = position;
            } else {
                // random select position
                queuePosition = (int) (Math.random() * queue.size());
            }

            history.clear();
            randomHistory.clear();
            nextQueue.clear();
            queueIds = null;
            playOrder.clear();
            saveLastPosition(false);
            if (!openCurrent(true)) {
                clearPlayback();
            }

            if ((oldPlaylist == null) || (!oldPlaylist.isSameTrack(playlist))) {
                notifyChanged("com.selneria.jetaudio.metachanged");
            }
        }
    }

    public final void updateNotificationButtons(RemoteViews views, boolean showModes, int theme) {
        if (!VersionUtils.supportsCustomNotification()) {
            return;
        }
        // isFavorite is 0 or 1 because it indexes the second dimension of favoriteIcons.
        int isFavorite = 0;
        // 1: favorite replaces prev, 2: replaces shuffle, 3: replaces repeat
        int favoriteSlot = 0;
        try {
            favoriteSlot = Integer.valueOf(prefs.getString("notification_show_favorites", "0"));
            // The favorite slot only applies to the new button set; with the old set it is forced
            // to 0.
            if (!prefs.getBoolean("use_new_button", true)) {
                favoriteSlot = 0;
            }
            if (favoriteSlot > 0) {
                isFavorite = JMediaContentProvider.isFiveStar(getBaseContext(), getCurrentTrack()) ? 1 : 0;
            }
        } catch (Exception e) {
            // ignore
        }
        if (prefs.getBoolean("use_new_button", true)) {
            if (useLightButtons(theme)) {
                if (isPlaying()) {
                    views.setInt(R.id.control_play, "setImageResource",
                            R.drawable.widget_def_v3_btn_light_play_selector);
                } else {
                    views.setInt(R.id.control_play, "setImageResource",
                            R.drawable.widget_def_v3_btn_light_pause_selector);
                }
                views.setInt(R.id.control_next, "setImageResource",
                        R.drawable.widget_def_v3_btn_light_next_selector);
                if (favoriteSlot == 1) {
                    if (isFavorite != 0) {
                        views.setInt(R.id.control_prev, "setImageResource",
                                R.drawable.widget_def_v3_btn_light_fav_on_selector);
                    } else {
                        views.setInt(R.id.control_prev, "setImageResource",
                                R.drawable.widget_def_v3_btn_light_fav_off_selector);
                    }
                } else {
                    views.setInt(R.id.control_prev, "setImageResource",
                            R.drawable.widget_def_v3_btn_light_prev_selector);
                }
            } else {
                if (isPlaying()) {
                    views.setInt(R.id.control_play, "setImageResource",
                            R.drawable.widget_def_v3_btn_dark_play_selector);
                } else {
                    views.setInt(R.id.control_play, "setImageResource",
                            R.drawable.widget_def_v3_btn_dark_pause_selector);
                }
                views.setInt(R.id.control_next, "setImageResource",
                        R.drawable.widget_def_v3_btn_dark_next_selector);
                if (favoriteSlot == 1) {
                    if (isFavorite != 0) {
                        views.setInt(R.id.control_prev, "setImageResource",
                                R.drawable.widget_def_v3_btn_dark_fav_on_selector);
                    } else {
                        views.setInt(R.id.control_prev, "setImageResource",
                                R.drawable.widget_def_v3_btn_dark_fav_off_selector);
                    }
                } else {
                    views.setInt(R.id.control_prev, "setImageResource",
                            R.drawable.widget_def_v3_btn_dark_prev_selector);
                }
            }
        } else {
            if (isPlaying()) {
                views.setInt(R.id.control_play, "setImageResource",
                        R.drawable.widget_def_v2_btn_play_selector);
            } else {
                views.setInt(R.id.control_play, "setImageResource",
                        R.drawable.widget_def_v2_btn_pause_selector);
            }
            views.setInt(R.id.control_next, "setImageResource",
                    R.drawable.widget_def_v2_btn_next_selector);
            views.setInt(R.id.control_prev, "setImageResource",
                    R.drawable.widget_def_v2_btn_prev_selector);
        }
        if (showModes) {
            if (prefs.getBoolean("use_new_button", true)) {
                // The icon tables are indexed [light][mode], so repeat and shuffle modes must stay
                // within the table sizes.
                int light = useLightButtons(theme) ? 1 : 0;
                if (favoriteSlot == 3) {
                    views.setInt(R.id.control_repeat, "setImageResource", SettingsUtils.favoriteIcons[light][isFavorite]);
                } else {
                    views.setInt(R.id.control_repeat, "setImageResource", SettingsUtils.repeatIcons[light][getRepeatMode()]);
                }
                if (favoriteSlot == 2) {
                    views.setInt(R.id.control_shuffle, "setImageResource", SettingsUtils.favoriteIcons[light][isFavorite]);
                } else {
                    views.setInt(R.id.control_shuffle, "setImageResource", SettingsUtils.shuffleIcons[light][getShuffleMode()]);
                }
            } else {
                int repeat = getRepeatMode();
                if (repeat != 1) {
                    if (repeat != 2) {
                        if (repeat != 3) {
                            views.setInt(R.id.control_repeat, "setImageResource",
                                    R.drawable.widget_def_v2_btn_repeat_off_selector);
                        } else {
                            views.setInt(R.id.control_repeat, "setImageResource",
                                    R.drawable.widget_def_v2_btn_repeat_stop_selector);
                        }
                    } else {
                        views.setInt(R.id.control_repeat, "setImageResource",
                                R.drawable.widget_def_v2_btn_repeat_all_selector);
                    }
                } else {
                    views.setInt(R.id.control_repeat, "setImageResource",
                            R.drawable.widget_def_v2_btn_repeat_once_selector);
                }
                int shuffle = getShuffleMode();
                if (shuffle != 0) {
                    if (shuffle != 2) {
                        views.setInt(R.id.control_shuffle, "setImageResource",
                                R.drawable.widget_def_v2_btn_shuffle_on_selector);
                    } else {
                        views.setInt(R.id.control_shuffle, "setImageResource",
                                R.drawable.widget_def_v2_btn_shuffle_on_selector);
                    }
                } else {
                    views.setInt(R.id.control_shuffle, "setImageResource",
                            R.drawable.widget_def_v2_btn_shuffle_off_selector);
                }
            }
        }
    }
}
