package com.selneria.jetaudio;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.getpebble.android.kit.PebbleKit;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_2x2;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_2x3;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_3x3;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_4x1;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_4x2;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_4x3;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_4x4;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_5x5;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_Base;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;
import unnamed.ArtLoader;
import unnamed.PlaylistItem;
import unnamed.SettingsUtils;
import unnamed.TrackInfo;
import unnamed.TtsAnnouncer;
import unnamed.VersionUtils;

/**
 * The annotation only quiets lint for API 21 calls such as MediaSession; it adds no runtime
 * version check, so older-API paths still need their own guards.
 */
@TargetApi(21)
public class MediaPlaybackService extends Service implements SensorEventListener,
        AudioManager.OnAudioFocusChangeListener {

    public class TrackEntry {
        public long id;
        public String path;
        public String title;

        public TrackEntry() {}
    }

    /**
     * Sleep timer that ends playback when the countdown runs out, keeping the remaining time
     * readable between ticks.
     */
    public class SleepTimer extends CountDownTimer {
        public boolean running = false;
        public long millisLeft;

        /**
         * The remaining time starts at the full duration, so getMillisLeft is valid before the
         * first tick. The timer is marked running here, at construction, not when start() is
         * called.
         */
        public SleepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            millisLeft = millisInFuture;
            running = true;
        }

        public long getMillisLeft() {
            return millisLeft;
        }

        @Override
        public void onFinish() {
            running = false;
            int state = MediaPlaybackService.this.getPlayState();
            boolean stopped;
            // Playback is stopped only when the play state is neither 3 nor 1. The finish toast is
            // shown only in that case.
            if (state != 3 && state != 1) {
                MediaPlaybackService.this.stopPlayback(false);
                stopped = true;
            } else {
                stopped = false;
            }
            if (stopped) {
                MediaPlaybackService service = MediaPlaybackService.this;
                service.makeToast(service.getResources().getString(R.string.timer_finish_message), 1).show();
            }
            // The service-level sleep-timer flag is cleared whether or not playback was stopped.
            MediaPlaybackService.setSleepTimerActive(MediaPlaybackService.this, false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            millisLeft = millisUntilFinished;
        }
    }

    // Picks a random index below the bound, avoiding the previous pick when more than one is possible.
    public static class RandomPicker {
        /**
         * This starts at 0, so the first call with a bound above 1 also skips index 0.
         */
        public int lastIndex;
        public Random random = new Random();

        public RandomPicker() {}

        /**
         * The bound must be positive, because Random.nextInt rejects zero or negative values. With
         * a bound of 1 the loop exits at once and returns 0 even if 0 was the last pick. Above 1,
         * the same index is never returned twice in a row.
         */
        public int nextRandomIndex(int maxIndex) {
            int res;
            do {
                res = random.nextInt(maxIndex);
            } while (res == lastIndex && maxIndex > 1);
            lastIndex = res;
            return res;
        }
    }

    /**
     * The binder hands out the service object itself, so it only works for clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    /**
     * NoFocusCanDuck stands apart from NoFocusNoDuck, so a temporary loss that allows lower volume
     * can be handled separately from a full loss.
     */
    public enum AudioFocusState {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    }

    /**
     * This must equal the UUID of the watch app, or PebbleKit will not route its messages here.
     */
    public static final UUID pebbleAppUuid = UUID.fromString("523faaa3-a37d-4347-96ac-5fba363d9905");
    public static int counter = 0;
    public static int baseCount = 0;
    public static TtsAnnouncer cacheHelper = null;
    public static int broadcastCount = 0;
    public static int connectionState = 1;
    public SharedPreferences prefs;
    public SleepTimer sleepTimer;
    public int agcFlag;
    public int agcGain;
    public int replayGainCombined;
    public int replayGainFlag;
    public int replayGainGain;
    public int playbackSpeed;
    public int powerMode;
    public SensorManager sensorManager;
    public int volumeLevel;
    public int lockScreenMode;
    public MediaButtonIntentReceiver mediaButtonReceiver;
    public AudioManager am;
    public ComponentName mediaButtonComponent;
    public PlaybackEngine engine;
    public PowerManager.WakeLock wakeLock;
    public IBinder binder = new LocalBinder();
    public int shuffleMode = 0;
    public int repeatMode = 0;
    public int queueLength = 0;
    public long[] queueIds = null;
    /**
     * 500 is only the initial capacity; the vector grows past it.
     */
    public Vector<Integer> playOrder = new Vector<>(500);
    public ArrayList<PlaylistItem> queue = new ArrayList<>();
    public TrackInfo playlist = new TrackInfo();
    public int queuePosition = -1;
    public long bookmarkPosition = 0L;
    public long lastPosition = 0L;
    public Vector<Integer> history = new Vector<>(500);
    public Vector<Integer> randomHistory = new Vector<>(100);
    public Vector<Integer> nextQueue = new Vector<>(100);
    public final RandomPicker randomPicker = new RandomPicker();
    public BroadcastReceiver storageReceiver = null;
    public boolean serviceInUse = false;
    public boolean pausedByFocusLoss = false;
    public int mediaMountedCount = 0;
    public int cardId = 0;
    public int errorCount = 0;
    public MediaAppWidgetProvider_4x1 widget4x1 = MediaAppWidgetProvider_4x1.getInstance();
    public MediaAppWidgetProvider_4x2 widget4x2 = MediaAppWidgetProvider_4x2.getInstance();
    public MediaAppWidgetProvider_4x3 widget4x3 = MediaAppWidgetProvider_4x3.getInstance();
    public MediaAppWidgetProvider_4x4 widget4x4 = MediaAppWidgetProvider_4x4.getInstance();
    public MediaAppWidgetProvider_5x5 widget5x5 = MediaAppWidgetProvider_5x5.getInstance();
    public MediaAppWidgetProvider_2x2 widget2x2 = MediaAppWidgetProvider_2x2.getInstance();
    public MediaAppWidgetProvider_2x3 widget2x3 = MediaAppWidgetProvider_2x3.getInstance();
    public MediaAppWidgetProvider_3x3 widget3x3 = MediaAppWidgetProvider_3x3.getInstance();
    public boolean fadeOutMode = false;
    public int crossfadeTime = 0;
    /**
     * "8859_1" is Java's alias for the ISO-8859-1 charset.
     */
    public String tagCharset = "8859_1";
    public TelephonyManager telephonyManager = null;
    public int lastHeadsetState = -1;
    public boolean headsetConnected = false;
    public boolean bluetoothConnected = false;
    public PebbleKit.PebbleDataReceiver pebbleDataReceiver = null;
    public PebbleKit.PebbleAckReceiver pebbleAckReceiver = null;
    public PebbleKit.PebbleNackReceiver pebbleNackReceiver = null;
    public Handler pebbleHandler = null;
    public List<MediaSession.QueueItem> sessionQueue = null;
    public BroadcastReceiver noisyReceiver = null;
    /**
     * No audio focus is assumed until a request is granted.
     */
    public AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;
    public RemoteControlClient remoteControlClient = null;
    public MediaSession mediaSession = null;
    public int sessionPlaybackState = 1;
    public boolean sessionActive = false;
    public PlayerHandler handler = new PlayerHandler();

    // Applies sound effect changes sent by the settings screens.
    public BroadcastReceiver effectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast must carry a "command" extra. The value branches also need
            // "variable", because it is dereferenced without a null check.
            String command = intent.getStringExtra("command");
            String variable = intent.getStringExtra("variable");
            if (command.equalsIgnoreCase("SOUNDSETTINGUPDATE")) {
                MediaPlaybackService.getEngine(MediaPlaybackService.this).reloadSettings();
            } else if (command.equalsIgnoreCase("SFXCHANGE_ALL")) {
                int[] values = intent.getIntArrayExtra("VALUES");
                MediaPlaybackService.getEngine(MediaPlaybackService.this).setAllEffects(values);
            } else if (!command.equalsIgnoreCase("NONEQUPDATE") && !command.equalsIgnoreCase("SFXCHANGE")) {
                if (command.equalsIgnoreCase("SFXCHANGE_STRING")) {
                    String value = intent.getStringExtra("value");
                    // A null or empty string value is ignored, so the engine keeps its current
                    // string.
                    if (value != null && !value.isEmpty()) {
                        // A BGV_Profile value goes through applyBgvProfile instead of a plain
                        // setString.
                        if (variable.equalsIgnoreCase("BGV_Profile")) {
                            PlaybackEngine.applyBgvProfile(MediaPlaybackService.getEngine(MediaPlaybackService.this), value);
                        } else {
                            MediaPlaybackService.getEngine(MediaPlaybackService.this).setString(variable, value);
                        }
                    }
                } else if (command.equalsIgnoreCase("EQCHANGE")) {
                    int[] gains = intent.getIntArrayExtra("EQVALUES");
                    MediaPlaybackService.getEngine(MediaPlaybackService.this).setIntArray("EQ_Gains", gains);
                } else if (command.equalsIgnoreCase("AM3DCHANGE")) {
                    int[] values = intent.getIntArrayExtra("VALUES");
                    PlaybackEngine.applyAm3dValues(MediaPlaybackService.getEngine(MediaPlaybackService.this), values);
                } else if (command.equalsIgnoreCase("XTALCHANGE")) {
                    // When the extras are absent, depth defaults to 50 and mode to 0.
                    int depth = intent.getIntExtra("Depth", 50);
                    MediaPlaybackService.getEngine(MediaPlaybackService.this).setInt("XTAL_Depth", depth);
                    int mode = intent.getIntExtra("Mode", 0);
                    MediaPlaybackService.getEngine(MediaPlaybackService.this).setInt("XTAL_Mode", mode);
                }
            } else {
                int value = intent.getIntExtra("value", 0);
                if (variable.equalsIgnoreCase("Gapless_Flag")) {
                    // The crossfade state is reset before the new mode is applied. The mode then
                    // works like this: value 1 sets XFade_Time to the crossfade time, 3 turns on
                    // Gapless, and 2 turns on fade-out mode. Any other value, such as 0, turns all
                    // three off. For example, value 1 gives XFade_Time equal to the crossfade
                    // time, Gapless 0, and fade-out off.
                    MediaPlaybackService.resetCrossfade(MediaPlaybackService.this);
                    MediaPlaybackService.getEngine(MediaPlaybackService.this)
                            .setInt("XFade_Time", value == 1 ? MediaPlaybackService.getCrossfadeTime(MediaPlaybackService.this) : 0);
                    MediaPlaybackService.getEngine(MediaPlaybackService.this).setInt("Gapless", value == 3 ? 1 : 0);
                    if (value == 2) {
                        MediaPlaybackService.setFadeOutMode(MediaPlaybackService.this, true);
                    } else {
                        MediaPlaybackService.setFadeOutMode(MediaPlaybackService.this, false);
                    }
                } else {
                    // The engine is updated for every variable. Only the names below are also
                    // mirrored into service fields.
                    MediaPlaybackService.getEngine(MediaPlaybackService.this).setInt(variable, value);
                    if (variable.equalsIgnoreCase("AGC_Flag")) {
                        MediaPlaybackService.setAgcFlag(MediaPlaybackService.this, value);
                    } else if (variable.equalsIgnoreCase("AGC_Gain")) {
                        MediaPlaybackService.setAgcGain(MediaPlaybackService.this, value);
                    } else if (variable.equalsIgnoreCase("ReplayGain_Combined")) {
                        MediaPlaybackService.setReplayGainCombined(MediaPlaybackService.this, value);
                    } else if (variable.equalsIgnoreCase("ReplayGain_Flag")) {
                        MediaPlaybackService.setReplayGainFlag(MediaPlaybackService.this, value);
                    } else if (variable.equalsIgnoreCase("ReplayGain_Gain")) {
                        MediaPlaybackService.setReplayGainGain(MediaPlaybackService.this, value);
                    } else if (variable.equalsIgnoreCase("Speed")) {
                        // A speed change must also reach the media session and the lock-screen
                        // client, or their progress estimates drift.
                        MediaPlaybackService.setSpeed(MediaPlaybackService.this, value);
                        MediaPlaybackService service = MediaPlaybackService.this;
                        if (service.mediaSession != null) {
                            MediaPlaybackService.updateSessionPlaybackState(service);
                        }
                        // The three-argument setPlaybackState (state, position, speed) exists only
                        // from API 18, hence the version check. State 3 and 2 are
                        // RemoteControlClient's playing and paused values. Speed is stored in
                        // hundredths, so 150 becomes a rate of 1.5.
                        if (MediaPlaybackService.getLockScreenMode(MediaPlaybackService.this) != 0
                                && MediaPlaybackService.this.remoteControlClient != null
                                && VersionUtils.isJellyBeanMr2OrLater()) {
                            MediaPlaybackService service1 = MediaPlaybackService.this;
                            service1.remoteControlClient.setPlaybackState(service1.isPlaying() ? 3 : 2,
                                    MediaPlaybackService.this.position(),
                                    MediaPlaybackService.getSpeed(MediaPlaybackService.this) / 100.0F);
                        }
                    }
                }
            }
        }
    };
    public DelayTimer delayTimer = null;

    // Handles playback commands from notifications, widgets and system broadcasts.
    public BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Most commands match either the "command" extra or the intent action. The command is
            // tested first in each condition.
            String action = intent.getAction();
            String command = intent.getStringExtra("command");
            if ("10SECREW".equals(command)) {
                // Both seek commands pass -1 and -1000L instead of a literal step.
                MediaPlaybackService.rewindBy(MediaPlaybackService.this, -1, -1000L);
            } else if ("10SECFF".equals(command)) {
                MediaPlaybackService.forwardBy(MediaPlaybackService.this, -1, -1000L);
            } else if (!"next".equals(command)
                    && !"com.selneria.jetaudio.musicservicecommand.next".equals(action)) {
                if ("next_force_play".equals(command)) {
                    MediaPlaybackService.this.nextForcePlay(true, true);
                } else if (!"previous".equals(command)
                        && !"com.selneria.jetaudio.musicservicecommand.previous".equals(action)) {
                    if ("previous_force_play".equals(command)) {
                        MediaPlaybackService.this.previousForcePlay(true, true, true);
                    } else if (!"togglepause".equals(command)
                            && !"com.selneria.jetaudio.musicservicecommand.togglepause".equals(action)) {
                        if (!"pause".equals(command)
                                && !"com.selneria.jetaudio.musicservicecommand.pause".equals(action)) {
                            // "noisy" pauses and clears the was-playing flag, so playback does not
                            // resume by itself. A plain pause leaves that flag alone.
                            if (!"noisy".equals(command) && !"android.media.AUDIO_BECOMING_NOISY".equals(action)) {
                                if (!"play".equals(command)
                                        && !"com.selneria.jetaudio.musicservicecommand.play".equals(action)) {
                                    // "stop" only pauses; it does not call stopPlayback.
                                    if ("stop".equals(command)) {
                                        MediaPlaybackService.this.pause();
                                    } else if ("com.selneria.jetaudio.musicservicecommand.repeat".equals(action)) {
                                        MediaPlaybackService.this.toggleRepeat();
                                    } else if ("com.selneria.jetaudio.musicservicecommand.shuffle".equals(action)) {
                                        MediaPlaybackService.this.toggleShuffle();
                                    } else if ("com.selneria.jetaudio.musicservicecommand.favorite".equals(action)) {
                                        MediaPlaybackService.this.toggleFavorite();
                                    } else if ("com.selneria.jetaudio.musicservicecommand.exit".equals(action)) {
                                        // The service is shut down first, then the rest of the app
                                        // is told to exit.
                                        MediaPlaybackService.this.exitService();
                                        SettingsUtils.sendCommand(MediaPlaybackService.this.getBaseContext(), "ExitApplication");
                                    } else if ("cmd_appwidgetupdate_4x1".equals(command)) {
                                        // Each widget size is redrawn through its own provider,
                                        // for the IDs in the intent and with the current widget
                                        // status.
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget4x1(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getWidgetStatus());
                                    } else if ("cmd_appwidgetupdate_4x2".equals(command)) {
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget4x2(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getWidgetStatus());
                                    } else if ("cmd_appwidgetupdate_4x3".equals(command)) {
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget4x3(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getWidgetStatus());
                                    } else if ("cmd_appwidgetupdate_4x4".equals(command)) {
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget4x4(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getWidgetStatus());
                                    } else if ("cmd_appwidgetupdate_5x5".equals(command)) {
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget5x5(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getWidgetStatus());
                                    } else if ("cmd_appwidgetupdate_2x2".equals(command)) {
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget2x2(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getWidgetStatus());
                                    } else if ("cmd_appwidgetupdate_2x3".equals(command)) {
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget2x3(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getWidgetStatus());
                                    } else if ("cmd_appwidgetupdate_3x3".equals(command)) {
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget3x3(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getWidgetStatus());
                                    } else if ("android.intent.action.SCREEN_OFF".equalsIgnoreCase(action)) {
                                        // The screen flag is updated before onScreenOff runs, so
                                        // that handler already sees the screen as off.
                                        MediaPlaybackService.setScreenOn(MediaPlaybackService.this, false);
                                        MediaPlaybackService.onScreenOff(MediaPlaybackService.this, context, true);
                                    } else if ("android.intent.action.SCREEN_ON".equalsIgnoreCase(action)) {
                                        MediaPlaybackService.setScreenOn(MediaPlaybackService.this, true);
                                    } else if ("android.intent.action.ACTION_POWER_CONNECTED".equalsIgnoreCase(action)) {
                                        // Power mode is 1 while charging and 0 when unplugged.
                                        // Each change is broadcast, so other components can follow
                                        // it.
                                        MediaPlaybackService.setPowerMode(MediaPlaybackService.this, 1);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        SettingsUtils.sendCommandValue(service, "PowerModeChange", "PowerMode",
                                                MediaPlaybackService.getPowerMode(service));
                                    } else if ("android.intent.action.ACTION_POWER_DISCONNECTED"
                                            .equalsIgnoreCase(action)) {
                                        MediaPlaybackService.setPowerMode(MediaPlaybackService.this, 0);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        SettingsUtils.sendCommandValue(service, "PowerModeChange", "PowerMode",
                                                MediaPlaybackService.getPowerMode(service));
                                    }
                                } else {
                                    MediaPlaybackService.this.play(true);
                                }
                            } else {
                                MediaPlaybackService.this.pause();
                                MediaPlaybackService.setWasPlaying(MediaPlaybackService.this, false);
                            }
                        } else {
                            MediaPlaybackService.this.pause();
                        }
                    } else {
                        MediaPlaybackService.this.togglePause(true);
                    }
                } else {
                    MediaPlaybackService.this.previous(true, false);
                }
            } else {
                MediaPlaybackService.this.next(true);
            }
        }
    };
    /**
     * Lowercase hex digits indexed by nibble value. For example, byte 0x3c gives '3' then 'c'.
     */
    public final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    // Stops the service once it is idle and nothing is bound to it.
    public Handler delayedStopHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Both conditions are checked when the message is delivered, not when it is posted. If
            // playback resumed or a client bound in the meantime, nothing is done.
            if (!MediaPlaybackService.this.isPlaying() && !MediaPlaybackService.isServiceInUse(MediaPlaybackService.this)) {
                // Both the pending flag and the requested flag are set together; nothing here
                // clears either one.
                MediaPlaybackService.setStopPending(MediaPlaybackService.this, true);
                MediaPlaybackService.setStopRequested(MediaPlaybackService.this, true);
            }
        }
    };
    public final int idleDelay;
    public final int wakelockDelay;
    public final int fadeDelay;
    public AudioFocusRequest audioFocusRequest;
    public boolean hasAudioFocus;
    public PhoneStateListener phoneStateListener;
    public BroadcastReceiver headsetReceiver;
    public long timerEndTime;
    public boolean pausedByCall;
    public Handler uiHandler;
    public boolean screenOn;
    public boolean resumeAfterCall;
    public int batteryLevel;
    public int batteryPlugged;
    public BroadcastReceiver batteryReceiver;
    public BroadcastReceiver bluetoothReceiver;
    public final int seekStepMs;
    public final int seekRepeatDelay;
    public long lastSeekTime;
    public long seekStartTime;
    public final Handler seekHandler;
    public float lastAcceleration;
    public long lastShakeTime;
    public FadeTimer fadeTimer;
    public boolean fadingOut;
    public ArtLoader artLoader;
    public final int shakeSensitivity;
    public final int shakeIntervalMs;
    public final int shakeMinCount;
    public final Handler shakeHandler;
    public int shakeCounter;
    public String lastRouteName;
    public long lastRouteChangeTime;
    public MediaRouter mediaRouter;
    public MediaRouter.Callback routeCallback;
    public int audioRoute;
    public BroadcastReceiver routeReceiver;
}
