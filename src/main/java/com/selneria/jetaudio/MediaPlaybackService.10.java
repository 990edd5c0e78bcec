package com.selneria.jetaudio;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.getpebble.android.kit.PebbleKit;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_2x2;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_2x3;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_3x3;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_4x1;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_4x2;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_4x3;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_4x4;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_5x5;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.Vector;
import unnamed.StringUtils;
import unnamed.PebbleMessage;
import unnamed.TtsAnnouncer;
import unnamed.PlaylistItem;
import unnamed.AppUtils;
import unnamed.FeatureFlags;
import unnamed.ContextUtils;
import unnamed.SettingsUtils;
import unnamed.ShortcutHelper;
import unnamed.VersionUtils;

@TargetApi(21)
public class MediaPlaybackService extends Service implements SensorEventListener,
        AudioManager.OnAudioFocusChangeListener {
    public static final UUID pebbleAppUuid = UUID.fromString("00000000-0000-0000-0000-000000000000");
    public static TtsAnnouncer cacheHelper = null;
    public SharedPreferences prefs;
    public SensorManager sensorManager;
    public MediaButtonIntentReceiver mediaButtonReceiver;
    public AudioManager audioManager;
    public ComponentName mediaButtonComponent;
    public PlaybackEngine engine;
    public PowerManager.WakeLock wakeLock;
    public int shuffleMode = 0;
    public int repeatMode = 0;
    public long[] queueIds = null;
    public Vector<Integer> playOrder = new Vector<>(500);
    public ArrayList<PlaylistItem> queue = new ArrayList<>();
    /**
     * -1 means no current track.
     */
    public int queuePosition = -1;
    public Vector<Integer> history = new Vector<>(500);
    public Vector<Integer> randomHistory = new Vector<>(100);
    public Vector<Integer> nextQueue = new Vector<>(100);
    public final RandomPicker randomPicker = new RandomPicker();
    public BroadcastReceiver mediaButtonReceiver2 = null;
    public boolean bound = false;

    public MediaAppWidgetProvider_4x1 widget4x1 = MediaAppWidgetProvider_4x1.getInstance();
    public MediaAppWidgetProvider_4x2 widget4x2 = MediaAppWidgetProvider_4x2.getInstance();
    public MediaAppWidgetProvider_4x3 widget4x3 = MediaAppWidgetProvider_4x3.getInstance();
    public MediaAppWidgetProvider_4x4 widget4x4 = MediaAppWidgetProvider_4x4.getInstance();
    public MediaAppWidgetProvider_5x5 widget5x5 = MediaAppWidgetProvider_5x5.getInstance();
    public MediaAppWidgetProvider_2x2 widget2x2 = MediaAppWidgetProvider_2x2.getInstance();
    public MediaAppWidgetProvider_2x3 widget2x3 = MediaAppWidgetProvider_2x3.getInstance();
    public MediaAppWidgetProvider_3x3 widget3x3 = MediaAppWidgetProvider_3x3.getInstance();

    /**
     * Used until onCreate reads the CharacterSet_Flag preference.
     */
    public String charsetName = "8859_1";

    public TelephonyManager telephonyManager = null;

    public boolean bluetoothA2dpConnected = false;
    public boolean audioFocusLost = false;
    public BroadcastReceiver becomingNoisyReceiver = null;
    public EventHandler delayHandler = new EventHandler();
    public PhoneStateListener phoneStateListener;
    public BroadcastReceiver headsetReceiver;
    public boolean autoPlay;
    public BroadcastReceiver batteryReceiver;
    public BroadcastReceiver commandReceiver;
    public float volumeLevel;
    public long lastShakeTime;
    public FadeTimer countDownTimer;
    public final int delayMs;
    public final int am3dFlag;
    public String lastPlayedPath;
    public long alarmTime;
    public BroadcastReceiver noisyReceiver;

    public class TrackEntry {
        public long entryId;
        public String path;
        public String title;

        public TrackEntry() {}
    }

    public class LocalBinder extends Binder {
        /**
         * Lets clients in the same process call the service directly.
         */
        public MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.logInfo("MPS: onCreate");

        prefs = getSharedPreferences(SettingsUtils.getPreferencesName(getBaseContext()), 0);
        ContextUtils.initialize(this);
        updateNotification(false);
        initComponents();
        initState();

        charsetName = prefs.getString("CharacterSet_Flag", "8859_1");
        engine = new PlaybackEngine(getBaseContext(), delayHandler);

        IntentFilter mediaStateFilter = new IntentFilter();
        mediaStateFilter.addAction("com.selneria.jetaudio.musicservicecommand");
        mediaStateFilter.addAction("com.selneria.jetaudio.musicservicecommand.togglepause");
        mediaStateFilter.addAction("com.selneria.jetaudio.musicservicecommand.pause");
        mediaStateFilter.addAction("com.selneria.jetaudio.musicservicecommand.next");
        mediaStateFilter.addAction("com.selneria.jetaudio.musicservicecommand.previous");
        mediaStateFilter.addAction("com.selneria.jetaudio.musicservicecommand.repeat");
        mediaStateFilter.addAction("com.selneria.jetaudio.musicservicecommand.shuffle");
        mediaStateFilter.addAction("com.selneria.jetaudio.musicservicecommand.favorite");
        mediaStateFilter.addAction("android.intent.action.SCREEN_OFF");
        mediaStateFilter.addAction("android.intent.action.SCREEN_ON");
        mediaStateFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        mediaStateFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        mediaStateFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
        mediaStateFilter.addAction("com.android.music.playstatusrequest");
        registerReceiver(commandReceiver2, mediaStateFilter);

        IntentFilter batteryStatusFilter = new IntentFilter();
        batteryStatusFilter.addAction("android.intent.action.BATTERY_CHANGED");
        registerReceiver(batteryReceiver, batteryStatusFilter);

        AppUtils.registerReceiverSafe(this, soundSettingsReceiver, new IntentFilter("com.selneria.jetaudio.soundSettingsUpdate"));

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Level 1 is PARTIAL_WAKE_LOCK, keeping the CPU on with the screen off. Without reference
        // counting, the single release in onDestroy frees it however often it was acquired.
        wakeLock = powerManager.newWakeLock(1, "jetaudio:service_wakelock");
        wakeLock.setReferenceCounted(false);
        // autoPlay starts from whether the screen was on when the service was created.
        autoPlay = powerManager.isScreenOn();
        mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());

        initPlaybackState();
        Message msg = autoPlayHandler.obtainMessage();
        autoPlayHandler.sendMessageDelayed(msg, 60000L);

        try {
            telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception ignored) {
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        bluetoothA2dpConnected = audioManager.isBluetoothA2dpOn();
        initAudioState();

        registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        AppUtils.registerReceiverSafe(this, commandReceiver, new IntentFilter("com.selneria.jetaudio.settingsChange"));
        initSettings();

        // Without media session support, media button intents arrive through a receiver registered
        // at runtime.
        if (!VersionUtils.hasMediaSession()) {

            mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());

            mediaButtonReceiver = new MediaButtonIntentReceiver();
            if (mediaButtonReceiver != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_BUTTON);
                registerReceiver(mediaButtonReceiver, filter);
            }
        }

        setMediaButtonReceiver(true);
        if (prefs.getBoolean("shake_use_FLAG", false)) {
            registerShakeSensor();
        }
        restoreQueue();
        initPebbleReceivers();

        if (FeatureFlags.isShortcutEnabled())
            ShortcutHelper.publishShortcuts(getBaseContext(), false, false);

        startSilentSound();
    }

    @Override
    public void onDestroy() {
        AppUtils.logInfo("MPS: onDestroy");
        isPlaying();

        if (cacheHelper != null)
            cacheHelper.shutdown();
        cacheHelper = null;

        if (engine != null)
            engine.stopPlayback();
        engine = null;

        stopPlaybackService(true);
        abandonAudioFocus();
        autoPlayHandler.removeCallbacksAndMessages(null);

        AppUtils.unregisterReceiverSafe(this, soundSettingsReceiver);
        AppUtils.unregisterReceiverDirect(this, commandReceiver2);
        AppUtils.unregisterReceiverDirect(this, becomingNoisyReceiver);
        unregisterRouteCallback();

        if (mediaButtonReceiver2 != null) {
            AppUtils.unregisterReceiverDirect(this, mediaButtonReceiver2);
            mediaButtonReceiver2 = null;
        }

        wakeLock.release();
        AppUtils.unregisterReceiverDirect(this, headsetReceiver);

        setMediaButtonReceiver(false);
        if (telephonyManager != null) {
            // LISTEN_NONE stops call-state callbacks before the manager reference is dropped.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }

        AppUtils.unregisterReceiverSafe(this, commandReceiver);
        AppUtils.unregisterReceiverDirect(this, mediaButtonReceiver);
        AppUtils.unregisterReceiverDirect(this, noisyReceiver);

        releaseMediaSession();
        releaseReceivers();
        unregisterSensors();
        clearExternalCache(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true below makes the system call onRebind when a client binds again.
        bound = false;
        saveState(true);
        // A playing service keeps running. An idle one with a queue gets a delayed autoPlayHandler
        // message in 60 s. With an empty queue it stops at once.
        if (isPlaying()) {
            return true;
        }

        if (queue.size() > 0) {
            Message msg = autoPlayHandler.obtainMessage();
            autoPlayHandler.sendMessageDelayed(msg, 60000L);
            return true;
        }

        stopPlaybackService(true);
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        // Cancels the delayed message from onUnbind, since a client is attached again.
        autoPlayHandler.removeCallbacksAndMessages(null);
        bound = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (FeatureFlags.isDebugLogging()) {
            AppUtils.logInfo("MPS: onStartCommand: id: " + startId + ", action: " + (intent != null ? intent.getAction() : ""));
        }

        updateNotification(true);
        autoPlayHandler.removeCallbacksAndMessages(null);

        if (intent != null) {
            String action = intent.getAction();
            // A play status request gets a response broadcast only when handleCommand did not
            // handle the action.
            if (!handleCommand(action, intent.getStringExtra("command"))
                    && "com.android.music.playstatusrequest".equals(action)) {
                broadcastAvrcp("com.android.music.playstatusresponse", true);
            }
        }

        // Cleared again right before rescheduling, so only one 60 s message is ever pending.
        autoPlayHandler.removeCallbacksAndMessages(null);
        Message msg = autoPlayHandler.obtainMessage();
        autoPlayHandler.sendMessageDelayed(msg, 60000L);
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    public final void unregisterSensors() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Cleared so later calls do nothing.
        sensorManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long now = System.currentTimeMillis();
            // After a shake is recognized, readings are ignored for 500 ms.
            if (now - lastShakeTime < 500L) {
                return;
            }

            // low-pass filter on the x axis; the remainder is the shake movement
            volumeLevel = volumeLevel * 0.8F + sensorEvent.values[0] * 0.19999999F;
            float delta = sensorEvent.values[0] - volumeLevel;
            int threshold = prefs.getInt("shake_threshold", 3);
            // Integer division happens before the cast. Threshold 3 gives 10, 0 gives 16 and 6
            // gives 7, so a higher preference value lowers the swing needed.
            float sensitivity = (float) (80 / (threshold + 5));

            if (Math.abs(delta * -1.0F) >= sensitivity) {
                if (countDownTimer != null) {
                    if (countDownTimer.active) {
                        countDownTimer.recordSample(delta * -1.0F);
                        countDownTimer.addOffset(2);

                        // A shake counts only after at least three swings in each direction.
                        // Setting lastShakeTime starts the 500 ms pause.
                        if (countDownTimer.negativeSwings >= 3 && countDownTimer.positiveSwings >= 3) {
                            countDownTimer.stopDetection();
                            lastShakeTime = System.currentTimeMillis();
                        }
                    } else {
                        countDownTimer.startDetection(5, delta * -1.0F);
                    }
                } else {
                    // Created on the first strong enough swing.
                    countDownTimer = new FadeTimer(2000L, 100L);
                    countDownTimer.startDetection(5, delta * -1.0F);
                }
            }
        }
    }

    public final Intent buildStatusIntent(String action, boolean widgets, boolean isPlaying, long updateTime) {
        String path = getCurrentPath();
        String artistName = getArtistName();
        String albumName = getTrackPath();
        long trackId = getAudioId();

        // Text is re-decoded with charsetName only for widget intents. Other receivers get the raw
        // strings.
        if (widgets) {
            path = StringUtils.fixEncodingTrimmed(path, charsetName);
            artistName = StringUtils.getTextOrDefault(artistName, "", charsetName);
            albumName = StringUtils.getTextOrDefault(albumName, "", charsetName);
        }
        Intent intent = new Intent(action);
        intent.putExtra("id", trackId);

        intent.putExtra("artist", artistName);
        intent.putExtra("album", albumName);
        intent.putExtra("track", path);
        intent.putExtra("playing", isPlaying);
        intent.putExtra("songid", getAudioId());
        intent.putExtra("albumid", getTrackPosition());
        intent.putExtra("duration", getDuration());
        intent.putExtra("position", updateTime);
        intent.putExtra("ListSize", Long.valueOf(queue.size()));

        return intent;

    }

    public final void disableSoundEffect(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, false);
        // commit writes synchronously, so the preference is stored before the engine and listeners
        // are told.
        editor.commit();

        engine.setIntInfo(key, 0);
        Intent intent = new Intent("com.selneria.jetaudio.SFXSettingChanged");
        intent.putExtra("name", key);
        intent.putExtra("flag", false);
        AppUtils.sendBroadcastSafe(this, intent);
    }

    public final void updateWidgets(String action) {
        widget4x1.handleBroadcast(this, action, getCharsetName());
        widget4x2.handleBroadcast(this, action, getCharsetName());
        widget4x3.handleBroadcast(this, action, getCharsetName());
        widget4x4.handleBroadcast(this, action, getCharsetName());
        widget5x5.handleBroadcast(this, action, getCharsetName());
        widget2x2.handleBroadcast(this, action, getCharsetName());
        widget2x3.handleBroadcast(this, action, getCharsetName());
        widget3x3.handleBroadcast(this, action, getCharsetName());
    }

    public void resetPlayMode() {
        shuffleMode = 0;
        setRepeatMode(2);
    }

    // Returns the n-th still free slot of the pool (taken slots are negative), n chosen at random
    public final int pickRandomIndex(int[] queue, int count) {
        int idx;
        try {
            // Walks the pool, counting only non-negative entries, and returns the array position
            // of the randomly chosen one. Example: pool {0, -1, 2, 3} with count 3 and a random
            // pick of 1 skips position 1 and returns 2. count must equal the number of
            // non-negative entries. If it is larger, the walk runs past the end and the caught
            // exception yields 0.
            idx = (int) (Math.random() * (double) count);
            int queuePos = -1;
            while (true) {
                queuePos++;
                if (queue[queuePos] >= 0) {
                    count = idx - 1;
                    idx = count;
                    if (count < 0)
                        return queuePos;
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public final int pickShuffledIndex(boolean force, boolean isNext) {
        int queueSize = queue.size();

        int bestIdx = -1;
        if (!isNext) {
            try {
                // A negative position means nothing is current, so nothing is recorded in history
                // (limit 500).
                if (queuePosition >= 0) {
                    appendLimited(history, queuePosition, 500);
                    logQueue(history, "ShuffleHistory checking");
                }
            } catch (Exception ignored) {
                return bestIdx;
            }
        }

        try {
            // nextQueue is consumed before any random pick. Indices outside 0..queueSize-1 are
            // discarded and the loop tries the next one.
            while (nextQueue.size() > 0) {
                bestIdx = popQueueIndex(nextQueue, isNext);
                if (bestIdx >= 0 && bestIdx < queueSize) {
                    break;
                }
            }
            logQueue(nextQueue, "NextQueue");

            if (bestIdx < 0 || bestIdx >= queueSize) {
                int[] counts = new int[queueSize];

                // With no unplayed index left, shuffle ends by returning -1 unless repeatMode is 2
                // or the caller forces a move.
                if (countRemainingIndices(history, queuePosition, -1, counts) <= 0
                        && repeatMode != 2 && !force) {
                    return -1;
                }
            }

            if (bestIdx < 0 || bestIdx >= queueSize) {
                while (randomHistory.size() > 0) {
                    bestIdx = popQueueIndex(randomHistory, isNext);
                    if (bestIdx >= 0 && bestIdx < queueSize) {
                        break;
                    }
                }
            }
            logQueue(randomHistory, "ShuffleQueue");

            if (randomHistory.size() == 0) {
                int[] pool = new int[queueSize];
                int avail = countRemainingIndices(history, queuePosition, bestIdx, pool);

                if (avail <= 0) {
                    if (repeatMode != 2 && !force) {
                        return -1;
                    }
                    // When no unplayed index is left under repeat or force, the oldest history
                    // entries are dropped, trimming history to about half the queue size with at
                    // least 2 removed. Example: queue 10 and history 9 give excess 4, leaving 5
                    // entries. History 6 gives excess 1, which is raised to 2. With fewer than 2
                    // entries and a negative excess, nothing is dropped and every index goes into
                    // the pool.
                    int excess = history.size() - queueSize / 2;
                    int dropCount = (excess >= 2 || history.size() < 2) ? excess : 2;
                    if (dropCount > 0) {
                        history.subList(0, dropCount).clear();
                        avail = countRemainingIndices(history, queuePosition, bestIdx, pool);
                    } else {
                        for (int i2 = 0; i2 < queueSize; i2++) {
                            pool[i2] = i2;
                        }
                        avail = queueSize;
                    }
                }

                // Each refill adds at most 10 distinct picks to randomHistory. Each chosen slot is
                // set to -1 and avail is reduced, so the next pickRandomIndex call skips it and
                // its count keeps matching the free slots.
                int maxLoops = Math.min(avail, 10);
                for (int i2 = 0; i2 < maxLoops; i2++) {
                    int slot = Math.min(pickRandomIndex(pool, avail), queueSize - 1);

                    pool[slot] = -1;
                    avail--;
                    appendLimited(randomHistory, slot, 100);

                    if (avail <= 0) {
                        break;
                    }
                }

                logQueue(randomHistory, "ShuffleQueue");
                logQueue(history, "ShuffleHistory final");

                // An index already taken from nextQueue or randomHistory wins over the freshly
                // refilled random list.
                if (bestIdx >= 0 && bestIdx < queueSize) {
                    return bestIdx;
                }
                return popQueueIndex(randomHistory, isNext);
            }
            return bestIdx;
        } catch (Exception ignored) {
        }
        return bestIdx;
    }

    public void moveQueueItem(int from, int to) {
        int from2;
        int to2;
        synchronized (this) {
            // Both indices are clamped into the queue. On an empty queue both become -1 and
            // nothing moves, but history remapping and the queuechanged broadcast still run.
            from2 = Math.min(Math.max(from, 0), queue.size() - 1);
            to2 = Math.min(Math.max(to, 0), queue.size() - 1);

            if (from2 < to2) {
                PlaylistItem entry = queue.get(from2);
                for (int i = from2; i < to2; i++) {
                    queue.set(i, queue.get(i + 1));
                }
                queue.set(to2, entry);

                // Keeps queuePosition on the same track. Example: moving 2 to 5 shifts items 3..5
                // down one, so a current track at 4 becomes 3.
                if (queuePosition == from2) {
                    queuePosition = to2;
                } else if (queuePosition >= from2 && queuePosition <= to2) {
                    queuePosition--;
                }
            } else if (to2 < from2) {
                PlaylistItem entry = queue.get(from2);
                for (int i = from2; i > to2; i--) {
                    queue.set(i, queue.get(i - 1));
                }
                queue.set(to2, entry);

                // Moving toward the front shifts the items between up by one. Example: moving 5 to
                // 1 turns a current track at 3 into 4.
                if (queuePosition == from2) {
                    queuePosition = to2;
                } else if (queuePosition >= to2 && queuePosition <= from2) {
                    queuePosition++;
                }
            }
            moveIndexInList(history, from2, to2);
            moveIndexInList(randomHistory, from2, to2);
            // Pending next indices are discarded rather than remapped, while both histories are
            // remapped above.
            nextQueue.clear();
            notifyChanged("com.selneria.jetaudio.queuechanged");
        }
    }

    public final void clearSoundEffectFile(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, false);
        editor.commit();

        JFilePlayer.setIntInfo(key, 0);
        updatePlaybackState();
    }

    public void sendPebbleUpdate() {
        if (!VersionUtils.isModernApi()) {
            return;
        }

        if (!audioFocusLost) {
            return;
        }

        if (!PebbleKit.a(getApplicationContext())) {
            return;
        }

        float vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        PebbleMessage msg = new PebbleMessage();

        msg.putUnsignedShort(7, (short) 0xAA);

        byte[] buf;
        String title = StringUtils.fixEncodingTrimmed(getCurrentPath(), charsetName);
        String artist = StringUtils.fixEncodingTrimmed(getArtistName(), charsetName);

        if (TextUtils.isEmpty(title))
            title = "jetAudio Pebble";

        // Title and artist are cut by byte length in the default charset. A 30-byte title is sent
        // as its first 20 bytes plus "..", and an artist over 10 bytes as its first 9 plus "..".
        if (title.getBytes().length > 21) {
            buf = Arrays.copyOfRange(title.getBytes(), 0, 20);
            msg.putString(1, new String(buf) + "..");
        } else {
            msg.putString(1, title);
        }

        if (TextUtils.isEmpty(artist)) {
            artist = "";
        }

        if (artist.getBytes().length > 10) {
            buf = Arrays.copyOfRange(artist.getBytes(), 0, 9);
            msg.putString(13, new String(buf) + "..");
        }
        else {
            msg.putString(13, artist);
        }

        int tot = 0;
        int idx = 0;
        try {
            if (queue.size() > 0) {
                // The track number is 1-based for the watch. Both values stay 0 when the queue is
                // empty.
                idx = queuePosition + 1;
                tot = queue.size();
            }
        } catch (Exception ignore) {
            idx = 0;
            tot = 0;
        }
        msg.putUnsignedShort(2, (short) idx);
        msg.putUnsignedShort(14, (short) tot);

        short playFlag;
        if (isPlaying() || engine.getMode() == 4) {
            playFlag = 1;
        } else {
            playFlag = 0;
        }

        long pos = getCurrentPosition2();
        long duration = getDuration();

        msg.putUnsignedShort(3, playFlag);
        // Volume and progress go as percentages. Volume 7 of 15 sends 46, and 90 s of a 180 s
        // track sends 50. Times are sent as whole seconds.
        msg.putSignedShort(4, (short) ((vol / max) * 100));
        msg.putUnsignedShort(5, (short) ((((float) pos / 1000) / ((float) duration / 1000)) * 100));
        msg.putUnsignedShort(12, (short) (duration / 1000L));
        msg.putUnsignedShort(11, (short) (pos / 1000L));

        try {
            PebbleKit.h(getApplicationContext(), pebbleAppUuid, msg);
        } catch (Exception ignore) {
        }
    }

    // Keeps the queue filled up with random tracks for the auto shuffle mode
    public final void fillQueueRandom() {
        boolean changed = false;

        // Once the position passes 10, the played head of the queue is removed so the auto shuffle
        // queue does not keep growing.
        if (queuePosition > 10) {
            int removeStart = queuePosition - 9;
            removeQueueRange(0, removeStart, true);
            changed = true;
        }

        // Tops the queue up to 7 entries counted from the current one. Example: size 12 at
        // position 8 leaves 4, so 3 are added. With no current track (-1) and an empty queue, 6
        // are added.
        int needed = 7 - (queue.size() - (queuePosition < 0 ? -1 : queuePosition));

        for (int idx = 0; idx < needed; idx++) {

            int searchWindow = playOrder.size();
            // Each rejected pick halves the window of recent play order checked for repeats, so
            // the no-repeat rule relaxes until a pick is accepted. queueIds must be non-null here.
            do {
                int nextIdx = randomPicker.nextRandomIndex(queueIds.length);
                if (!containsRecent(playOrder, nextIdx, searchWindow)) {
                    appendLimited(playOrder, nextIdx, 500);
                    queue.add(new PlaylistItem(queueIds[nextIdx]));
                    changed = true;
                    break;
                }
                searchWindow /= 2;
            } while (true);
        }

        if (changed) {
            notifyChanged("com.selneria.jetaudio.queuechanged");
        }
    }

    public final int chooseNextIndex(boolean force, boolean isNext) {
        // Returns -1 for an empty queue or on any exception during selection.
        try {
            if (queue != null && queue.size() != 0) {
                int next;

                // repeatMode 1 replays the current track, but a forced advance still goes through
                // normal selection.
                if (repeatMode == 1 && !force) {
                    next = queuePosition;
                } else if (shuffleMode == 1) {
                    next = pickShuffledIndex(force, isNext);
                } else if (shuffleMode == 2) {
                    fillQueueRandom();
                    next = queuePosition + 1;
                } else {
                    next = getNextPosition(force, isNext);
                }
                return next;
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    public final int getLockscreenMode() {
        short mode;
        if (!VersionUtils.isModernApi()) {
            mode = 0;
        } else {
            // The preference is stored as a string, and a non-numeric value throws
            // NumberFormatException. Values 3 and 7 map to 3 and everything else to 2. Older APIs
            // always get 0.
            switch (Integer.valueOf(prefs.getString("lockscreen_mode", "0"))) {
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 7:
                    return 3;
                default:
                    return 2;
            }
        }
        return mode;
    }
}
