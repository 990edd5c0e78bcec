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
import android.support.v4.media.session.MediaSessionCompat;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import com.getpebble.android.kit.PebbleKit;
import com.selneria.jetaudio.SFX.SfxProfileManager;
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
import unnamed.ArtworkCache;
import unnamed.MediaFile2;
import unnamed.TrackInfo;
import unnamed.TtsAnnouncer;
import unnamed.BuildUtils;
import android.app.PendingIntent;
import android.widget.Toast;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.RemoteViews;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.utils.LockScreen.LockScreenForNonICS;
import java.util.Date;
import java.util.GregorianCalendar;
import unnamed.Logger;
import unnamed.AdsUtils;
import unnamed.FeatureFlags;
import unnamed.AsyncRunner;
import unnamed.ShortcutHelper;
import unnamed.LatencyKeyUtil;
import android.app.Notification;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import unnamed.UrlUtils;
import com.getpebble.android.kit.util.PebbleDictionary;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaDescription;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.MediaStore;
import java.util.HashMap;
import java.util.Map;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import com.selneria.jetaudio.utils.TimerAlarm.JAlarmReceiver;
import java.io.File;
import java.util.Arrays;
import android.hardware.Sensor;
import unnamed.TwitterLoginHelper;
import android.media.session.PlaybackState;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import org.xmlpull.v1.XmlPullParser;
import unnamed.PlayerState;
import android.content.ContentResolver;
import unnamed.PaletteHelper;
import unnamed.SearchParams;
import unnamed.ColorMath;
import android.hardware.SensorEvent;
import android.database.sqlite.SQLiteException;
import android.media.MediaMetadata;
import java.io.FileOutputStream;
import org.xmlpull.v1.XmlSerializer;
import unnamed.BookmarkStore;
import unnamed.DisplaySettings;
import unnamed.BitmapUtils;
import android.media.Rating;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import java.util.Collections;
import unnamed.MediaIdHelper;
import unnamed.ArtistListLoader;
import unnamed.ArrayUtils;
import java.io.InputStream;
import unnamed.EffectParamNames;
import unnamed.EqParamNames;
import unnamed.FullScreenAdManager;

/**
 * The annotation only quiets lint for API 21 calls such as MediaSession; it adds no runtime
 * version check, so older-API paths still need their own guards.
 */
@TargetApi(21)
public class MediaPlaybackService extends Service implements SensorEventListener,
        AudioManager.OnAudioFocusChangeListener {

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
                MediaPlaybackService.this.togglePause(false);
                stopped = true;
            } else {
                stopped = false;
            }
            if (stopped) {
                MediaPlaybackService service = MediaPlaybackService.this;
                service.makeToast(service.getResources().getString(R.string.timer_finish_message), Toast.LENGTH_LONG).show();
            }
            // The service-level sleep-timer flag is cleared whether or not playback was stopped.
            MediaPlaybackService.accessBroadcastTimerStatus(MediaPlaybackService.this, false);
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
    public SensorManager sensorManager;
    public int lockScreenMode;
    public PowerManager.WakeLock wakeLock;
    public Vector<Integer> randomHistory = new Vector<>(100);
    public final RandomPicker randomPicker = new RandomPicker();
    public boolean pausedByFocusLoss = false;
    public int mediaMountedCount = 0;
    public int cardId = 0;
    public PebbleKit.PebbleDataReceiver pebbleDataReceiver = null;
    public boolean sessionActive = false;

    // Applies sound effect changes sent by the settings screens.
    public BroadcastReceiver soundSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast must carry a "command" extra. The value branches also need
            // "variable", because it is dereferenced without a null check.
            String command = intent.getStringExtra("command");
            String variable = intent.getStringExtra("variable");
            if (command.equalsIgnoreCase("SOUNDSETTINGUPDATE")) {
                MediaPlaybackService.getEngine(MediaPlaybackService.this).initEffects();
            } else if (command.equalsIgnoreCase("SFXCHANGE_ALL")) {
                int[] values = intent.getIntArrayExtra("VALUES");
                MediaPlaybackService.getEngine(MediaPlaybackService.this).applyEqualizerSettings(values);
            } else if (!command.equalsIgnoreCase("NONEQUPDATE") && !command.equalsIgnoreCase("SFXCHANGE")) {
                if (command.equalsIgnoreCase("SFXCHANGE_STRING")) {
                    String value = intent.getStringExtra("value");
                    // A null or empty string value is ignored, so the engine keeps its current
                    // string.
                    if (value != null && !value.isEmpty()) {
                        // A BGV_Profile value goes through applyBgvProfile instead of a plain
                        // setString.
                        if (variable.equalsIgnoreCase("BGV_Profile")) {
                            PlaybackEngine.accessLoadBgvProfile(MediaPlaybackService.getEngine(MediaPlaybackService.this), value);
                        } else {
                            MediaPlaybackService.getEngine(MediaPlaybackService.this).setStrInfo(variable, value);
                        }
                    }
                } else if (command.equalsIgnoreCase("EQCHANGE")) {
                    int[] gains = intent.getIntArrayExtra("EQVALUES");
                    MediaPlaybackService.getEngine(MediaPlaybackService.this).setIntArrayInfo("EQ_Gains", gains);
                } else if (command.equalsIgnoreCase("AM3DCHANGE")) {
                    int[] values = intent.getIntArrayExtra("VALUES");
                    PlaybackEngine.accessApplyAm3dSettings(MediaPlaybackService.getEngine(MediaPlaybackService.this), values);
                } else if (command.equalsIgnoreCase("XTALCHANGE")) {
                    // When the extras are absent, depth defaults to 50 and mode to 0.
                    int depth = intent.getIntExtra("Depth", 50);
                    MediaPlaybackService.getEngine(MediaPlaybackService.this).setIntInfo("XTAL_Depth", depth);
                    int mode = intent.getIntExtra("Mode", 0);
                    MediaPlaybackService.getEngine(MediaPlaybackService.this).setIntInfo("XTAL_Mode", mode);
                }
            } else {
                int value = intent.getIntExtra("value", 0);
                if (variable.equalsIgnoreCase("Gapless_Flag")) {
                    // A pending gap is cancelled before the new mode is applied. The mode then
                    // works like this: value 1 sets XFade_Time to the crossfade time, 3 turns on
                    // Gapless, and 2 turns on the track gap. Any other value, such as 0, turns all
                    // three off. For example, value 1 gives XFade_Time equal to the crossfade
                    // time, Gapless 0, and no gap.
                    MediaPlaybackService.accessCancelPlaybackTimer(MediaPlaybackService.this);
                    MediaPlaybackService.getEngine(MediaPlaybackService.this)
                            .setIntInfo("XFade_Time", value == 1 ? MediaPlaybackService.getCrossfadeTime(MediaPlaybackService.this) : 0);
                    MediaPlaybackService.getEngine(MediaPlaybackService.this).setIntInfo("Gapless", value == 3 ? 1 : 0);
                    if (value == 2) {
                        MediaPlaybackService.setGapPending(MediaPlaybackService.this, true);
                    } else {
                        MediaPlaybackService.setGapPending(MediaPlaybackService.this, false);
                    }
                } else {
                    // The engine is updated for every variable. Only the names below are also
                    // mirrored into service fields.
                    MediaPlaybackService.getEngine(MediaPlaybackService.this).setIntInfo(variable, value);
                    if (variable.equalsIgnoreCase("AGC_Flag")) {
                        MediaPlaybackService.setCachedPosition(MediaPlaybackService.this, value);
                    } else if (variable.equalsIgnoreCase("AGC_Gain")) {
                        MediaPlaybackService.setCachedDuration(MediaPlaybackService.this, value);
                    } else if (variable.equalsIgnoreCase("ReplayGain_Combined")) {
                        MediaPlaybackService.setCachedWidth(MediaPlaybackService.this, value);
                    } else if (variable.equalsIgnoreCase("ReplayGain_Flag")) {
                        MediaPlaybackService.setCachedHeight(MediaPlaybackService.this, value);
                    } else if (variable.equalsIgnoreCase("ReplayGain_Gain")) {
                        MediaPlaybackService.setCachedCol(MediaPlaybackService.this, value);
                    } else if (variable.equalsIgnoreCase("Speed")) {
                        // A speed change must also reach the media session and the lock-screen
                        // client, or their progress estimates drift.
                        MediaPlaybackService.setCachedRow(MediaPlaybackService.this, value);
                        MediaPlaybackService service = MediaPlaybackService.this;
                        if (service.mediaSession != null) {
                            MediaPlaybackService.updateMediaSession(service);
                        }
                        // The three-argument setPlaybackState (state, position, speed) exists only
                        // from API 18, hence the version check. State 3 and 2 are
                        // RemoteControlClient's playing and paused values. Speed is stored in
                        // hundredths, so 150 becomes a rate of 1.5.
                        if (MediaPlaybackService.accessGetRemoteControlMode(MediaPlaybackService.this) != 0
                                && MediaPlaybackService.this.remoteClient != null
                                && BuildUtils.isJellyBeanMr2OrLater()) {
                            MediaPlaybackService service1 = MediaPlaybackService.this;
                            service1.remoteClient.setPlaybackState(service1.isPlaying() ? 3 : 2,
                                    MediaPlaybackService.this.getPosition(),
                                    MediaPlaybackService.getCachedRow(MediaPlaybackService.this) / 100.0F);
                        }
                    }
                }
            }
        }
    };

    // Handles playback commands from notifications, widgets and system broadcasts.
    public BroadcastReceiver commandReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Most commands match either the "command" extra or the intent action. The command is
            // tested first in each condition.
            String action = intent.getAction();
            String command = intent.getStringExtra("command");
            if ("10SECREW".equals(command)) {
                // Both seek commands pass -1 and -1000L instead of a literal step.
                MediaPlaybackService.accessRewind(MediaPlaybackService.this, -1, -1000L);
            } else if ("10SECFF".equals(command)) {
                MediaPlaybackService.accessFastForward(MediaPlaybackService.this, -1, -1000L);
            } else if (!"next".equals(command)
                    && !"com.selneria.jetaudio.musicservicecommand.next".equals(action)) {
                if ("next_force_play".equals(command)) {
                    MediaPlaybackService.this.nextForcePlay(true, true);
                } else if (!"previous".equals(command)
                        && !"com.selneria.jetaudio.musicservicecommand.previous".equals(action)) {
                    if ("previous_force_play".equals(command)) {
                        MediaPlaybackService.this.previous(true, true, true);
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
                                        MediaPlaybackService.this.toggleCurrentFavorite();
                                    } else if ("com.selneria.jetaudio.musicservicecommand.exit".equals(action)) {
                                        // The service is shut down first, then the rest of the app
                                        // is told to exit.
                                        MediaPlaybackService.this.stopPlayback();
                                        MediaUtils.notifySettingChanged(MediaPlaybackService.this.getBaseContext(), "ExitApplication");
                                    } else if ("cmd_appwidgetupdate_4x1".equals(command)) {
                                        // Each widget size is redrawn through its own provider,
                                        // for the IDs in the intent and with the current widget
                                        // status.
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget4x1(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getCharsetName());
                                    } else if ("cmd_appwidgetupdate_4x2".equals(command)) {
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget4x2(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getCharsetName());
                                    } else if ("cmd_appwidgetupdate_4x3".equals(command)) {
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget4x3(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getCharsetName());
                                    } else if ("cmd_appwidgetupdate_4x4".equals(command)) {
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget4x4(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getCharsetName());
                                    } else if ("cmd_appwidgetupdate_5x5".equals(command)) {
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget5x5(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getCharsetName());
                                    } else if ("cmd_appwidgetupdate_2x2".equals(command)) {
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget2x2(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getCharsetName());
                                    } else if ("cmd_appwidgetupdate_2x3".equals(command)) {
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget2x3(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getCharsetName());
                                    } else if ("cmd_appwidgetupdate_3x3".equals(command)) {
                                        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                                        MediaAppWidgetProvider_Base base = MediaPlaybackService.getWidget3x3(MediaPlaybackService.this);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        base.performUpdate(service, appWidgetIds, service.getCharsetName());
                                    } else if ("android.intent.action.SCREEN_OFF".equalsIgnoreCase(action)) {
                                        // The screen flag is updated before onScreenOff runs, so
                                        // that handler already sees the screen as off.
                                        MediaPlaybackService.setAutoPlay(MediaPlaybackService.this, false);
                                        MediaPlaybackService.accessLaunchLockScreen(MediaPlaybackService.this, context, true);
                                    } else if ("android.intent.action.SCREEN_ON".equalsIgnoreCase(action)) {
                                        MediaPlaybackService.setAutoPlay(MediaPlaybackService.this, true);
                                    } else if ("android.intent.action.ACTION_POWER_CONNECTED".equalsIgnoreCase(action)) {
                                        // Power mode is 1 while charging and 0 when unplugged.
                                        // Each change is broadcast, so other components can follow
                                        // it.
                                        MediaPlaybackService.setPowerMode(MediaPlaybackService.this, 1);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        MediaUtils.notifySettingChanged(service, "PowerModeChange", "PowerMode",
                                                MediaPlaybackService.getPowerMode(service));
                                    } else if ("android.intent.action.ACTION_POWER_DISCONNECTED"
                                            .equalsIgnoreCase(action)) {
                                        MediaPlaybackService.setPowerMode(MediaPlaybackService.this, 0);
                                        MediaPlaybackService service = MediaPlaybackService.this;
                                        MediaUtils.notifySettingChanged(service, "PowerModeChange", "PowerMode",
                                                MediaPlaybackService.getPowerMode(service));
                                    }
                                } else {
                                    MediaPlaybackService.this.play(true);
                                }
                            } else {
                                MediaPlaybackService.this.pause();
                                MediaPlaybackService.setPausedByFocusLoss(MediaPlaybackService.this, false);
                            }
                        } else {
                            MediaPlaybackService.this.pause();
                        }
                    } else {
                        MediaPlaybackService.this.togglePlayback(true);
                    }
                } else {
                    MediaPlaybackService.this.previous(true, false, false);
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
    public Handler autoPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Both conditions are checked when the message is delivered, not when it is posted. If
            // playback resumed or a client bound in the meantime, nothing is done.
            if (!MediaPlaybackService.this.isPlaying() && !MediaPlaybackService.isBound(MediaPlaybackService.this)) {
                // Both the pending flag and the requested flag are set together; nothing here
                // clears either one.
                MediaPlaybackService.accessSaveState(MediaPlaybackService.this, true);
                MediaPlaybackService.accessStopPlayback(MediaPlaybackService.this, true);
                MediaPlaybackService.this.stopSelf();
            }
        }
    };

	/**
	 * These fields are static, so every instance in the process shares them, and they outlive any
	 * single service instance.
	 */
	public static int counter = 0;
	public static int sessionCount = 0;
	public static int notificationCount = 0;
	public static int playerMode = 1;

	public SharedPreferences prefs;
	public SleepTimer sleepTimer;
	// 위젯 업데이트 최적화
	public int cachedPosition;
	public int cachedDuration;
	public int cachedWidth;
	public int cachedHeight;
	public int cachedCol;
	public int cachedRow;
	public int playbackState;
	public int crossfadeSkipOption;
	public int crossfadeTime;
	public MediaButtonIntentReceiver mediaButtonReceiver;
	public AudioManager audioManager;
	public ComponentName mediaButtonComponent;
	public PlaybackEngine engine;
	public int shuffleMode = 0;
	public int playCount = 0;
	/**
	 * 500 is only the starting capacity. The Vector grows past it and does not cap the order.
	 */
	public Vector<Integer> playOrder = new Vector<Integer>(500);
	public ArrayList<MediaFile2> queue = new ArrayList<MediaFile2>();
	public long bookmarkPosition = 0;
	public long lastPosition = 0;
	/**
	 * Like playOrder, 500 is the starting capacity, not a limit.
	 */
	public Vector<Integer> history = new Vector<Integer>(500);
	public boolean bound = false;
	public int currentProgress = 0;
	public int cachedCount = 0;

	public MediaAppWidgetProvider_4x1 widget4x1 = MediaAppWidgetProvider_4x1.getInstance();
	public MediaAppWidgetProvider_4x2 widget4x2 = MediaAppWidgetProvider_4x2.getInstance();
	public MediaAppWidgetProvider_4x3 widget4x3 = MediaAppWidgetProvider_4x3.getInstance();
	public MediaAppWidgetProvider_4x4 widget4x4 = MediaAppWidgetProvider_4x4.getInstance();
	public MediaAppWidgetProvider_5x5 widget5x5 = MediaAppWidgetProvider_5x5.getInstance();
	public MediaAppWidgetProvider_2x2 widget2x2 = MediaAppWidgetProvider_2x2.getInstance();
	public MediaAppWidgetProvider_2x3 widget2x3 = MediaAppWidgetProvider_2x3.getInstance();
	public MediaAppWidgetProvider_3x3 widget3x3 = MediaAppWidgetProvider_3x3.getInstance();

	public boolean gapPending = false;
	public int errorCount = 0;
	/**
	 * -1 until the first headset broadcast arrives, and the headset receiver relies on that.
	 */
	public int connectionState = -1;
	public boolean bluetoothA2dpConnected = false;
	public boolean audioFocusLost = false;
	public PebbleKit.PebbleAckReceiver pebbleAckReceiver = null;
	public PebbleKit.PebbleNackReceiver pebbleNackReceiver = null;
	public List<MediaSession.QueueItem> queueItems = null;
	public RemoteControlClient remoteClient = null;
	public MediaSession mediaSession = null;
	public int sessionPlaybackState = 1;
	public boolean forceBackgroundUpdate = false;
	public final int headsetPlugIn;
	public final int headsetPlugOut;
	public final int maxVolume;
	public AudioFocusRequest audioFocusRequest;
	public PhoneStateListener phoneStateListener;
	public BroadcastReceiver headsetReceiver;
	public long timerEndTime;
	public boolean resumePending;
	public boolean started;
	public boolean autoPlay;
	public int powerMode;
	/**
	 * -1 so that no real plugged value matches it at first.
	 */
	public int batteryPlugged;
	public BroadcastReceiver batteryReceiver;
	public BroadcastReceiver commandReceiver;
	public final int positionMsgUpdate;
	public final int positionMsgReset;
	public long lastShakeTime;
	public final int seekMsgUpdate;
	public final int seekMsgReset;
	public final int seekDelayMillis;
	public int routeType;
	public String routeName;
	public MediaRouter.Callback mediaRouterCallback;

	public class TrackEntry {
		public long entryId;
		public String trackName;
		public String trackPath;
	}

	public MediaPlaybackService() {
		headsetPlugIn = 1;
		headsetPlugOut = 2;
		maxVolume = 255;
		audioFocusRequest = null;
		headsetButtonsEnabled = true;
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String phoneNumber) {
				// 통화 중(ringing/offhook)이면 false, idle이면 true
				if (state != 0) {
					// Only ringing (1) and off-hook (2) clear callIdle. Any other nonzero state
					// leaves it as it was.
					if (state == 1 || state == 2) {
						MediaPlaybackService.setHeadsetButtonsEnabled(MediaPlaybackService.this, false);
					}
				} else {
					MediaPlaybackService.setHeadsetButtonsEnabled(MediaPlaybackService.this, true);
				}
			}
		};
		headsetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int state = intent.getIntExtra("state", 0);
				// 헤드셋이 새로 연결되었고 설정이 켜져 있으면 재생
				if (MediaPlaybackService.getConnectionState(MediaPlaybackService.this) >= 0
						&& MediaPlaybackService.getConnectionState(MediaPlaybackService.this) != state && state == 1
						&& MediaPlaybackService.getPrefs(MediaPlaybackService.this)
						.getBoolean("headset_insert_detect_use", false)) {
					// connectionState starts at -1, so the first broadcast after registering only
					// records the state and never starts playback. Playback starts only when a
					// known state changes to 1 and the preference is on.
					MediaPlaybackService.this.play(true);
				}
				// Stored on every broadcast, including ones that start playback, so the next
				// broadcast compares against the latest state.
				MediaPlaybackService.setConnectionState(MediaPlaybackService.this, state);
			}
		};
		timerEndTime = -1;
		resumePending = false;
		fadeHandler = null;
		started = false;
		autoPlay = true;
		powerMode = 0;
		batteryPlugged = -1;
		batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				intent.getStringExtra("command");
				// A null action gives false here, so the intent is ignored without an exception.
				if ("android.intent.action.BATTERY_CHANGED".equalsIgnoreCase(action)) {
					// A missing "plugged" extra reads as 1, which counts as charging and gives
					// power mode 1.
					int plugged = intent.getIntExtra("plugged", 1);
					// batteryPlugged starts at -1, so the first BATTERY_CHANGED always counts as a
					// change.
					if (MediaPlaybackService.getBatteryPlugged(MediaPlaybackService.this) != plugged) {
						MediaPlaybackService.setBatteryPlugged(MediaPlaybackService.this, plugged);
						// 충전 중(AC/USB)이면 power mode 1
						if (plugged != 1 && plugged != 2) {
							MediaPlaybackService.setPowerMode(MediaPlaybackService.this, 0);
						} else {
							MediaPlaybackService.setPowerMode(MediaPlaybackService.this, 1);
						}
						MediaPlaybackService service = MediaPlaybackService.this;
						MediaUtils.notifySettingChanged(service, "PowerModeChange", "PowerMode", MediaPlaybackService.getPowerMode(service));
						MediaPlaybackService service1 = MediaPlaybackService.this;
						// The receiver unregisters itself after the first change in plugged value.
						// Power mode is therefore worked out once, and later plug changes are not
						// seen until it is registered again.
						service1.unregisterReceiver(MediaPlaybackService.getBatteryReceiver(service1));
					}
				}
			}
		};
		commandReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String command = intent.getStringExtra("command");
				if (command == null) {
					return;
				}
				if (command.equalsIgnoreCase("LockscreenModeChange")) {
					MediaPlaybackService.accessNotifyChanged(MediaPlaybackService.this, "com.selneria.jetaudio.metachanged");
				} else if (command.equalsIgnoreCase("Shake")) {
					// A missing "flag" extra reads as false and unregisters the shake listener.
					if (intent.getBooleanExtra("flag", false)) {
						MediaPlaybackService.accessRegisterShakeListener(MediaPlaybackService.this);
					} else {
						MediaPlaybackService.accessUnregisterSensors(MediaPlaybackService.this);
					}
				} else if (!command.equalsIgnoreCase("NotificationStyleChange")
						&& !command.equalsIgnoreCase("NotificationShowModeChange")
						&& !command.equalsIgnoreCase("ButtonStyleChange")
						&& !command.equalsIgnoreCase("PlayerAccentColorChange")
						&& !command.equalsIgnoreCase("playbackwindow_hide_curpos_FLAG")) {
					// Any command not listed above is ignored, except interrupt_by_notification,
					// which pauses only while playing.
					if (command.equalsIgnoreCase("interrupt_by_notification") && MediaPlaybackService.this.isPlaying()) {
						MediaPlaybackService.accessPause(MediaPlaybackService.this, false);
					}
				} else {
					// 상태바 스타일 변경: 캐시 초기화 후 상태바 갱신
					MediaPlaybackService.accessUpdateForeground(MediaPlaybackService.this, true);
					// These are reset before updateNotification(true) so the redraw below runs
					// from the reset values, not from the last cached ones.
					MediaPlaybackService.setCachedCount(MediaPlaybackService.this, -1);
					MediaPlaybackService.setCurrentProgress(MediaPlaybackService.this, 0);
					// refreshCount is reset only when a playlist exists. Otherwise the playlist's
					// counter is left untouched.
					if (MediaPlaybackService.this.hasPlaylist()) {
						MediaPlaybackService.getPlaylist(MediaPlaybackService.this).refreshCount = 0;
					}
					MediaPlaybackService.this.updateNotification(true);
					MediaPlaybackService.accessUpdateWidgets(MediaPlaybackService.this, "com.selneria.jetaudio.progresschanged");
				}
			}
		};
		positionMsgUpdate = 1;
		positionMsgReset = 2;
		lastUpdateTime = 0;
		abLoopEnd = 0;
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				int what = message.what;
				// The code compares the literals 1 and 2, not positionMsgUpdate and
				// positionMsgReset. Those fields must keep these values. Message 1 applies the
				// computed next position, message 2 passes -1, and any other what is ignored.
				if (what != 1) {
					if (what == 2) {
						MediaPlaybackService.accessScheduleDelayedUpdate(MediaPlaybackService.this, -1L);
					}
				} else {
					MediaPlaybackService service = MediaPlaybackService.this;
					MediaPlaybackService.accessScheduleDelayedUpdate(service, MediaPlaybackService.accessComputeUpdateDelay(service));
				}
			}
		};
		volumeLevel = 0.0F;
		lastShakeTime = 0;
		countDownTimer = null;
		useSessionQueue = false;
		sessionQueue = null;
		seekMsgUpdate = 1;
		seekMsgReset = 2;
		seekDelayMillis = 2000;
		mainHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				int what = message.what;
				// Same scheme as the position handler: 1 applies the pending seek, 2 applies -1,
				// and other values are ignored. The literals must match seekMsgUpdate and
				// seekMsgReset.
				if (what != 1) {
					if (what == 2) {
						MediaPlaybackService.accessScheduleDelayedMessage(MediaPlaybackService.this, -1L);
					}
				} else {
					MediaPlaybackService service = MediaPlaybackService.this;
					MediaPlaybackService.accessScheduleDelayedMessage(service, MediaPlaybackService.accessRefreshProgress(service));
				}
			}
		};
		routeType = -1;
		routeName = "";
		bluetoothConnectTime = 0;
		mediaRouter = null;
		mediaRouterCallback = null;
		networkState = 0;
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MediaPlaybackService.accessCheckNetworkState(MediaPlaybackService.this);
			}
		};
	}

	/**
	 * Static bridges for the inner classes and other callers. Each setter returns the value it
	 * stored so the call can be used inside an expression.
	 */
	public static int getCachedCol(MediaPlaybackService service) {
		return service.cachedCol;
	}

	public static void accessRegisterShakeListener(MediaPlaybackService service) {
		service.registerShakeSensor();
	}

	public static int setCachedCol(MediaPlaybackService service, int value) {
		service.cachedCol = value;
		return value;
	}

	public static void accessUnregisterSensors(MediaPlaybackService service) {
		service.unregisterSensors();
	}

	public static void accessNotifyChanged(MediaPlaybackService service, String what) {
		service.notifyChanged(what);
	}

	public static int setCachedCount(MediaPlaybackService service, int value) {
		service.cachedCount = value;
		return value;
	}

	public static int getCachedRow(MediaPlaybackService service) {
		return service.cachedRow;
	}

	public static int setCurrentProgress(MediaPlaybackService service, int value) {
		service.currentProgress = value;
		return value;
	}

	public static int setCachedRow(MediaPlaybackService service, int value) {
		service.cachedRow = value;
		return value;
	}

	public static void accessUpdateWidgets(MediaPlaybackService service, String what) {
		service.updateWidgets(what);
	}

	public static int getPlaybackState(MediaPlaybackService service) {
		return service.playbackState;
	}

	public static void accessPause(MediaPlaybackService service, boolean forceStop) {
		service.togglePause(forceStop);
	}

	public static int setPlaybackState(MediaPlaybackService service, int value) {
		service.playbackState = value;
		return value;
	}

	public static long accessComputeUpdateDelay(MediaPlaybackService service) {
		return service.computeUpdateDelay();
	}

	public static int getCrossfadeSkipOption(MediaPlaybackService service) {
		return service.crossfadeSkipOption;
	}

	public static void accessScheduleDelayedUpdate(MediaPlaybackService service, long position) {
		service.scheduleDelayedUpdate(position);
	}

	public static int setCrossfadeSkipOption(MediaPlaybackService service, int value) {
		service.crossfadeSkipOption = value;
		return value;
	}

	public static long setLastShakeTime(MediaPlaybackService service, long value) {
		service.lastShakeTime = value;
		return value;
	}

	public static int getCrossfadeTime(MediaPlaybackService service) {
		return service.crossfadeTime;
	}

	public static void accessLaunchLockScreen(MediaPlaybackService service, Context context, boolean clearTask) {
		service.launchLockScreen(context, clearTask);
	}

	public static int setCrossfadeTime(MediaPlaybackService service, int value) {
		service.crossfadeTime = value;
		return value;
	}

	public static void accessAbandonAudioFocus(MediaPlaybackService service) {
		service.abandonAudioFocus();
	}

	public static void updateMediaSession(MediaPlaybackService service) {
		service.updatePlaybackState();
	}

	public static boolean isUseSessionQueue(MediaPlaybackService service) {
		return service.useSessionQueue;
	}

	public static int accessGetRemoteControlMode(MediaPlaybackService service) {
		return service.getRemoteControlMode();
	}

	public static long accessRefreshProgress(MediaPlaybackService service) {
		return service.refreshProgress();
	}

	public static int getCachedPosition(MediaPlaybackService service) {
		return service.cachedPosition;
	}

	public static void accessScheduleDelayedMessage(MediaPlaybackService service, long position) {
		service.scheduleDelayedMessage(position);
	}

	public static int getCachedWidth(MediaPlaybackService service) {
		return service.cachedWidth;
	}

	public static void handleRouteChanged(MediaPlaybackService service, MediaRouter.RouteInfo info) {
		service.onRouteChanged(info);
	}

	public static void accessNotifyStateChanged(MediaPlaybackService service, String what, boolean forceAvrcp) {
		service.notifyStateChanged(what, forceAvrcp);
	}

	public static void accessCheckNetworkState(MediaPlaybackService service) {
		service.checkNetworkState();
	}

	public static TrackInfo getPlaylist(MediaPlaybackService service) {
		return service.playlist;
	}

	public static SharedPreferences getPrefs(MediaPlaybackService service) {
		return service.prefs;
	}

	public static void accessSendGapCountdown(MediaPlaybackService service, long position) {
		service.sendGapCountdown(position);
	}

	public static boolean accessPlayNext(MediaPlaybackService service, boolean respectResumeFlag) {
		return service.playNext(respectResumeFlag);
	}

	public static boolean accessPlayPrevious(MediaPlaybackService service, boolean forceSkip) {
		return service.playPrevious(forceSkip);
	}

	public static void accessFastForward(MediaPlaybackService service, int action, long delay) {
		service.fastForward(action, delay);
	}

	public static void accessRewind(MediaPlaybackService service, int action, long delay) {
		service.rewind(action, delay);
	}

	public static boolean setResumePending(MediaPlaybackService service, boolean value) {
		service.resumePending = value;
		return value;
	}

	public static MediaAppWidgetProvider_4x1 getWidget4x1(MediaPlaybackService service) {
		return service.widget4x1;
	}

	public static MediaAppWidgetProvider_4x2 getWidget4x2(MediaPlaybackService service) {
		return service.widget4x2;
	}

	public static MediaAppWidgetProvider_4x3 getWidget4x3(MediaPlaybackService service) {
		return service.widget4x3;
	}

	public static MediaAppWidgetProvider_4x4 getWidget4x4(MediaPlaybackService service) {
		return service.widget4x4;
	}

	public static int setErrorCount(MediaPlaybackService service, int value) {
		service.errorCount = value;
		return value;
	}

	public static int getSessionPlaybackState(MediaPlaybackService service) {
		return service.sessionPlaybackState;
	}

	public static MediaAppWidgetProvider_5x5 getWidget5x5(MediaPlaybackService service) {
		return service.widget5x5;
	}

	public static void accessInitMediaSession(MediaPlaybackService service) {
		service.initMediaSession();
	}

	public static MediaAppWidgetProvider_2x2 getWidget2x2(MediaPlaybackService service) {
		return service.widget2x2;
	}

	public static int setSessionPlaybackState(MediaPlaybackService service, int value) {
		service.sessionPlaybackState = value;
		return value;
	}

	public static MediaAppWidgetProvider_2x3 getWidget2x3(MediaPlaybackService service) {
		return service.widget2x3;
	}

	public static void accessUpdateTrackDuration(MediaPlaybackService service) {
		service.updateTrackDuration();
	}

	public static MediaAppWidgetProvider_3x3 getWidget3x3(MediaPlaybackService service) {
		return service.widget3x3;
	}

	public static void accessScheduleIdleUpdate(MediaPlaybackService service) {
		service.scheduleIdleUpdate();
	}

	public static boolean setAutoPlay(MediaPlaybackService service, boolean value) {
		service.autoPlay = value;
		return value;
	}

	public static void accessSaveState(MediaPlaybackService service, boolean full) {
		service.saveState(full);
	}

	public static int getPowerMode(MediaPlaybackService service) {
		return service.powerMode;
	}

	public static long setLastPosition(MediaPlaybackService service, long value) {
		service.lastPosition = value;
		return value;
	}

	public static int setPowerMode(MediaPlaybackService service, int value) {
		service.powerMode = value;
		return value;
	}

	public static void accessCancelPendingSeek(MediaPlaybackService service) {
		service.cancelPendingSeek();
	}

	public static AudioManager getAudioManager(MediaPlaybackService service) {
		return service.audioManager;
	}

	public static EventHandler getDelayHandler(MediaPlaybackService service) {
		return service.delayHandler;
	}

	public static Handler getPebbleHandler(MediaPlaybackService service) {
		return service.pebbleHandler;
	}

	public static int getCurrentIndex(MediaPlaybackService service) {
		return service.queuePosition;
	}

	public static boolean isBound(MediaPlaybackService service) {
		return service.bound;
	}

	public static int setQueuePosition(MediaPlaybackService service, int value) {
		service.queuePosition = value;
		return value;
	}

	public static PlaybackEngine getEngine(MediaPlaybackService service) {
		return service.engine;
	}

	public static boolean accessBuildMediaSessionQueue(MediaPlaybackService service, String path) {
		return service.buildMediaSessionQueue(path);
	}

	public static void accessStopPlayback(MediaPlaybackService service, boolean cancelResume) {
		service.stopPlayback(cancelResume);
	}

	public static void accessSendAvrcpBroadcast(MediaPlaybackService service, String what, boolean force) {
		service.sendAvrcpBroadcast(what, force);
	}

	public static void accessUpdateForeground(MediaPlaybackService service, boolean removeNotification) {
		service.updateForeground(removeNotification);
	}

	public static void accessRegisterRemoteControl(MediaPlaybackService service) {
		service.registerRemoteControl();
	}

	public static boolean setHeadsetButtonsEnabled(MediaPlaybackService service, boolean value) {
		service.headsetButtonsEnabled = value;
		return value;
	}

	public static void accessStartIdleTimer(MediaPlaybackService service) {
		service.startIdleTimer();
	}

	public static int getConnectionState(MediaPlaybackService service) {
		return service.connectionState;
	}

	public static void accessUpdateEffect(MediaPlaybackService service, int first, int second) {
		service.updateEffect(first, second);
	}

	public static int setConnectionState(MediaPlaybackService service, int value) {
		service.connectionState = value;
		return value;
	}

	public static void accessHandleError(MediaPlaybackService service, int first, int second) {
		service.handleError(first, second);
	}

	public static void accessBroadcastTimerStatus(MediaPlaybackService service, boolean active) {
		service.sendTimerChanged(active);
	}

	public static void accessAdjustVolume(MediaPlaybackService service, int first, int second) {
		service.checkFeaturePurchases(first, second);
	}

	public static boolean accessPreviousInternal(MediaPlaybackService service, boolean first, boolean second) {
		return service.previousInternal(first, second);
	}

	public static PendingIntent createServicePendingIntent(Context context, Intent intent) {
		return PendingIntent.getService(context, 0, intent, FeatureFlags.getPendingIntentFlags());
	}

	public static void accessClearPlayback(MediaPlaybackService service) {
		service.clearPlayback();
	}

	public static int accessPlayNow(MediaPlaybackService service) {
		return service.playNow();
	}

	public static void accessCancelPlaybackTimer(MediaPlaybackService service) {
		service.cancelPlaybackTimer();
	}

	public static int accessTogglePlaybackNow(MediaPlaybackService service) {
		return service.togglePlaybackNow();
	}

	public static int getCachedDuration(MediaPlaybackService service) {
		return service.cachedDuration;
	}

	public static int getBatteryPlugged(MediaPlaybackService service) {
		return service.batteryPlugged;
	}

	public static boolean setGapPending(MediaPlaybackService service, boolean value) {
		service.gapPending = value;
		return value;
	}

	public static int setBatteryPlugged(MediaPlaybackService service, int value) {
		service.batteryPlugged = value;
		return value;
	}

	public static int getCachedHeight(MediaPlaybackService service) {
		return service.cachedHeight;
	}

	public static BroadcastReceiver getBatteryReceiver(MediaPlaybackService service) {
		return service.batteryReceiver;
	}

	public static int setCachedHeight(MediaPlaybackService service, int value) {
		service.cachedHeight = value;
		return value;
	}

	public static PowerManager.WakeLock getWakeLock(MediaPlaybackService service) {
		return service.wakeLock;
	}

	public boolean nextForcePlay(boolean force, boolean fromUser) {
		// Same as skipWithOptions with the last option off.
		return skipWithOptions(force, fromUser, false);
	}
    public static TtsAnnouncer ttsAnnouncer = null;
    /**
     * "8859_1" is Java's alias for ISO-8859-1. It is used to re-decode title and artist strings
     * before speaking them.
     */
    public String charsetName = "8859_1";
    public Handler fadeHandler;
    public long abLoopEnd;

    /**
     * Returns null when the computed index is outside the queue or any exception occurs.
     */
    public MediaFile2 getNextTrack() {
        try {
            int nextPosition = chooseNextIndex(true, true);
            if (nextPosition >= 0 && nextPosition < queue.size()) {
                return queue.get(nextPosition);
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    public final void notifyStateChanged(String what, boolean forceAvrcp) {
        Intent intent = buildNotifyIntent(what, false, isPlaying(), getPosition());
        // The force-background flag is consumed by one metachanged broadcast and then reset.
        if (what.equals("com.selneria.jetaudio.metachanged")) {
            intent.putExtra("forceUpdateBackground", forceBackgroundUpdate);
            forceBackgroundUpdate = false;
        }
        Logger.sendBroadcast(this, intent);
        // While playing, every state notification requests audio focus again and re-registers the
        // media button receiver.
        if (isPlaying()) {
            Logger.log("MPS: NotifyChangeReset: Requesting audio focus");
            requestAudioFocus(true);
            setMediaButtonReceiver(true);
        }
        updateWidgets(what);
        sendAvrcpBroadcast(what, forceAvrcp);
        updateRemoteControl(what);
        // A queue change saves the full state (true); a metadata change saves with false and
        // refreshes the notification.
        if (what.equals("com.selneria.jetaudio.queuechanged")) {
            saveState(true);
            buildMediaSessionQueue("com.selneria.jetaudio.queuechanged");
        } else if (what.equals("com.selneria.jetaudio.metachanged")) {
            saveState(false);
            updateNotification(true);
        }
        updatePebble(what);
        if (FeatureFlags.supportsShortcuts()) {
            if (what.equals("com.selneria.jetaudio.metachanged")) {
                Logger.log("SHORTCUT: meta: play: " + isPlaying() + ", open: " + isPlayerOpen() + ", fav: "
                        + JMediaContentProvider.isFavorite(getBaseContext(), getCurrentTrack()));
                ShortcutHelper.updateOnMetaChanged(getBaseContext(), isPlayerOpen(),
                        JMediaContentProvider.isFavorite(getBaseContext(), getCurrentTrack()));
            }
            if (what.equals("com.selneria.jetaudio.playstatechanged")) {
                Logger.log("SHORTCUT: playstate: play: " + isPlaying() + ", open: " + isPlayerOpen() + ", fav: "
                        + JMediaContentProvider.isFavorite(getBaseContext(), getCurrentTrack()));
                ShortcutHelper.updateOnPlayStateChanged(getBaseContext(), isPlaying(), isPlayerOpen(),
                        JMediaContentProvider.isFavorite(getBaseContext(), getCurrentTrack()));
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
                Logger.log("MPS: LASTTIME: seekToLAST: " + lastPosition);
                seekTo(lastPosition, false);
                lastPosition = 0L;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public boolean previous(boolean async, final boolean force, final boolean dontPlay) {
        cancelPlaybackTimer();
        // run in the background while the service is busy
        if (FeatureFlags.useAsyncPrevious() && async && isColorCacheEnabled()) {
            AsyncRunner.execute(false, new AsyncRunner.Task() {
                @Override
                public boolean doInBackground() {
                    return MediaPlaybackService.accessPreviousInternal(MediaPlaybackService.this, force, dontPlay);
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
        Logger.sendBroadcast(this, intent);
    }

    public void setRepeatStartPosition(long position) {
        lastUpdateTime = position;
        PlaybackEngine player = engine;
        if (player != null) {
            // The millisecond position is narrowed to int; values above Integer.MAX_VALUE (about
            // 24.8 days) wrap.
            player.setIntInfo("RepeatAB_A_Pos", (int) position);
        }
        Logger.sendBroadcast(this, new Intent("com.selneria.jetaudio.repeatabchanged"));
    }

    /**
     * The force flag skips both the restart rule and the first-track rule. Any exception returns
     * false.
     */
    public final boolean previousInternal(boolean force, boolean dontPlay) {
        try {
            // restart the current track when it has played for more than 5 seconds
            if (!force && getPosition() > 5000L) {
                seekTo(0L, true);
                sendLastFmMetaChange(0);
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
            return playPrevious(!dontPlay);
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
        Logger.sendBroadcast(this, intent);
    }

    public void setRepeatEndPosition(long position) {
        abLoopEnd = position;
        PlaybackEngine player = engine;
        if (player != null) {
            player.setIntInfo("RepeatAB_A_Pos", 0);
        }
        // computeUpdateDelay plays back from A once B is passed, and keeps checking while both are set
        scheduleDelayedUpdate(500);
        Logger.sendBroadcast(this, new Intent("com.selneria.jetaudio.repeatabchanged"));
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
        Logger.log("BT: MPS: onGainedAudioFocus");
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
                                Logger.log("BT: MPS: Resume by onGainedAudioFocus");
                                MediaPlaybackService.this.togglePause(false);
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
        String title = getTrackName();
        String artist = getArtistName();
        // Nothing is spoken without a title. An empty or unknown artist selects the title-only
        // template with just %t.
        if (title != null && !title.isEmpty()) {
            String message = LatencyKeyUtil.isBlank(artist)
                    ? getString(R.string.tts_current_song_2).replace("%t", LatencyKeyUtil.convertCharset(title, charsetName))
                    : getString(R.string.tts_current_song_1).replace("%a", LatencyKeyUtil.convertCharset(artist, charsetName))
                    .replace("%t", LatencyKeyUtil.convertCharset(title, charsetName));
            if (ttsAnnouncer == null) {
                ttsAnnouncer = new TtsAnnouncer(getBaseContext(), engine);
            }
            ttsAnnouncer.speak(message);
        }
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public final void onAudioFocusLost(boolean isTransient, boolean canDuck) {
        Logger.log("BT: MPS: onLostAudioFocus: Transient: " + isTransient + ", canDuck: " + canDuck);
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
                togglePause(isTransient);
                pausedByFocusLoss = true;
            }
        } else {
            boolean ringFocus = prefs.getBoolean("interrupt_by_ring", false);
            // On older platforms with "interrupt_by_ring" set, a transient loss without ducking is
            // ignored entirely.
            if (!BuildUtils.isAtLeastO() && ringFocus && isTransient) {
                return;
            }
            if (isPlaying()) {
                togglePause(isTransient);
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

    public void setAudioOption(String key, int value) {
        PlaybackEngine player = engine;
        if (player != null) {
            player.setIntInfo(key, value);
        }
    }

    public final void logQueue(Vector<Integer> vector, String label) {
        if (FeatureFlags.isDebugMode()) {
            Logger.log("SF: ======== " + label + " ========");
            int end;
            // Entries are logged 40 per line. The label end is start + 40 even for the last chunk:
            // 95 entries give 0-40, 40-80 and 80-120, the last holding 15 values.
            for (int start = 0; start < vector.size(); start = end) {
                String line = "";
                end = start + 40;
                for (int index = start; index < end && index < vector.size(); index++) {
                    line = line + String.format("%d ", vector.get(index));
                }
                Logger.log(String.format("SF: Queue (%d - %d): %s", Integer.valueOf(start), Integer.valueOf(end), line));
            }
            Logger.log("SF: ======================================");
        }
    }

    /**
     * Returns null, not an empty array, for an empty queue. Invalid entries are skipped, so the
     * ids may be fewer than the queue items and need not line up with queue positions.
     */
    public long[] getQueueTrackIds() {
        long[] ids;
        synchronized (this) {
            ArrayList<MediaFile2> items = queue;
            if (items == null || items.size() <= 0) {
                return null;
            }
            List<Long> list = new ArrayList<Long>();
            for (MediaFile2 entry : queue) {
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

    public void openQueue(ArrayList<MediaFile2> items, int position) {
        synchronized (this) {
            // Opening a new queue turns shuffle mode 2 into mode 1.
            if (shuffleMode == 2) {
                shuffleMode = 1;
                Logger.log("MPS: open: shuffle auto -> shuffle normal");
            }

            TrackInfo oldPlaylist = playlist;

            final int numItems = items.size();
            // If the incoming list matches the current queue item by item, the queue is kept as it
            // is and no queuechanged broadcast is sent.
            boolean sameQueue = queue.size() == numItems;
            if (sameQueue) {
                for (int i = 0; i < numItems; i++) {
                    if (!items.get(i).isSameAs(queue.get(i))) {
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

    /**
     * fromUser is true from the browsers' menus and false when a playlist backup is restored;
     * nothing here depends on it.
     */
    public void addToFavorites(ArrayList<MediaFile2> list, boolean fromUser, boolean isBulkEdit) {
        try {
            // Only entries not already five-star are toggled, so this never removes a favorite. An
            // exception ends the loop, and the change broadcasts are then not sent.
            for (MediaFile2 entry : list) {
                if (!JMediaContentProvider.isFavorite(this, entry)) {
                    JMediaContentProvider.setRating(this, entry);
                }
            }
            notifyChanged("com.selneria.jetaudio.favoritechanged");
            notifyChanged("com.selneria.jetaudio.playstatechanged");
            updateNotification(false);
            if (isBulkEdit) {
                MediaUtils.refreshFavoritesWidgets(this);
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

        if (!AdsUtils.isUiUnlockerPurchased(context)) {
            return;
        }

        // A non-numeric "lockscreen_mode" value makes Integer.valueOf throw out of this method.
        int mode = Integer.valueOf(prefs.getString("lockscreen_mode", "0"));
        // The lock screen is launched only for modes 4 to 6, and only while the engine state is 2.
        if (mode >= 4 && mode <= 6 && getPlayState() == 2) {
            Intent activityIntent = new Intent(context, LockScreenForNonICS.class);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (clearTask) {
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(activityIntent);
        }
    }

    public String getExtraAttribute(String key, String def, boolean useCharset) {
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
                Logger.log("MPS: open: shuffle auto -> shuffle normal");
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

    public final void updateWidgetButtons(RemoteViews views, boolean showModes, int theme) {
        if (!BuildUtils.isIcsOrNewer()) {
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
                isFavorite = JMediaContentProvider.isFavorite(getBaseContext(), getCurrentTrack()) ? 1 : 0;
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
                    views.setInt(R.id.control_repeat, "setImageResource", MediaUtils.favoriteButtonIcons[light][isFavorite]);
                } else {
                    views.setInt(R.id.control_repeat, "setImageResource", MediaUtils.repeatButtonIcons[light][getRepeatMode()]);
                }
                if (favoriteSlot == 2) {
                    views.setInt(R.id.control_shuffle, "setImageResource", MediaUtils.favoriteButtonIcons[light][isFavorite]);
                } else {
                    views.setInt(R.id.control_shuffle, "setImageResource", MediaUtils.shuffleButtonIcons[light][getShuffleMode()]);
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
	public boolean foregroundStarted = false;
	public int foregroundState = 0;
	public boolean pebbleRegistered = false;
	public Handler pebbleHandler = null;
	public long lastUpdateTime;
	
	/**
	 * "this.queue" is the service queue and "queue" is the list being added. Action 2 inserts the
	 * tracks to play next, action 1 appends them and jumps to the first one, and any other value
	 * only appends them.
	 */
	public void addToQueue(ArrayList<MediaFile2> queue, int action)
	{
		synchronized (this)
		{
			int position;
			if (action == 2)
			{
				position = queuePosition + 1;
				if (this.nextQueue.size() > 0)
				{
					// New tracks go after the last queued play-next entry, or straight after the
					// current track. With queuePosition 4 and an empty nextQueue they go in at 5;
					// if nextQueue ends with 6, they go in at 7.
					position = this.nextQueue.lastElement() + 1;
				}
				this.addTracks(queue, position);
				// History, random history and nextQueue are adjusted with the same position and
				// count as the insert, so they stay in step with the shifted queue.
				this.shiftIndices(this.history, position, queue.size());
				this.shiftIndices(this.randomHistory, position, queue.size());
				this.shiftIndices(this.nextQueue, position, queue.size());
				for (int i = 0; i < queue.size(); ++i)
				{
					this.appendLimited(this.nextQueue, position + i, 0);
				}
				this.notifyChanged("com.selneria.jetaudio.queuechanged");
			} else
			{
				this.addTracks(queue, Integer.MAX_VALUE);
				this.notifyChanged("com.selneria.jetaudio.queuechanged");
				if (action == 1)
				{
					// The new size minus the added count is the index of the first appended track.
					// With 10 queued and 3 added, the size is 13 and the position becomes 10.
					this.queuePosition = this.queue.size() - queue.size();
					if (this.openCurrent(true))
					{
						this.applyFadeAndPlay();
					} else
					{
						this.notifyChanged("com.selneria.jetaudio.metachanged");
					}
					// Returns here so the empty-queue start below cannot open the track a second
					// time.
					return;
				}
			}
			// Nothing was selected before, so playback starts from the first entry with
			// openCurrent(false).
			if (this.queuePosition < 0)
			{
				this.queuePosition = 0;
				if (this.openCurrent(false))
				{
					startPlayback();
				} else
				{
					this.notifyChanged("com.selneria.jetaudio.metachanged");
				}
			}
		}
	}
	
	public long getSleepRemaining()
	{
		// A running timer reports its last tick. Otherwise the time left comes from the wall-clock
		// end time, clamped to 0 once it has passed.
		if (sleepTimer != null)
		{
			return sleepTimer.getMillisLeft();
		}
		if (timerEndTime > 0)
		{
			return Math.max(timerEndTime - System.currentTimeMillis(), 0);
		}
		return 0;
	}
	
	public boolean openCurrent(boolean respectResumeFlag)
	{
		return openCurrentWithFlags(respectResumeFlag, false);
	}
	
	public void setQueuePosition(int position)
	{
		synchronized (this)
		{
			if (position < 0 || position >= this.queue.size())
			{
				return;
			}
			// The old track's position is saved before queuePosition changes.
			saveLastPosition(false);
			pausePlayback(false);
			queuePosition = position;
			// Jumping to a chosen track discards the pending play-next order.
			nextQueue.clear();
			if (openCurrent(true))
			{
				applyFadeAndPlay();
			} else
			{
				notifyChanged("com.selneria.jetaudio.metachanged");
			}
			// Shuffle mode 2 refills the random queue from the newly selected track.
			if (shuffleMode == 2)
			{
				fillQueueRandom();
			}
		}
	}
	
	public void addToQueue(long[] idArray, int action)
	{
		synchronized (this)
		{
			int position;
			if (action == 2)
			{
				position = queuePosition + 1;
				if (nextQueue.size() > 0)
				{
					// Same rule as the list overload: insert after the last play-next entry, or
					// after the current track.
					position = (nextQueue.lastElement() + 1);
				}
				addTrackIds(idArray, position);
				shiftIndices(history, position, idArray.length);
				shiftIndices(randomHistory, position, idArray.length);
				shiftIndices(nextQueue, position, idArray.length);
				for (int i = 0; i < idArray.length; ++i)
				{
					appendLimited(nextQueue, position + i, 0);
				}
				notifyChanged("com.selneria.jetaudio.queuechanged");
			} else
			{
				addTrackIds(idArray, Integer.MAX_VALUE);
				notifyChanged("com.selneria.jetaudio.queuechanged");
				if (action == 1)
				{
					// The new size minus the added count is the index of the first appended id.
					// With 10 queued and 3 added, the position becomes 10.
					queuePosition = queue.size() - idArray.length;
					if (openCurrent(true))
					{
						applyFadeAndPlay();
					} else
					{
						notifyChanged("com.selneria.jetaudio.metachanged");
					}
					return;
				}
			}
			if (queuePosition < 0)
			{
				queuePosition = 0;
				if (openCurrent(false))
				{
					startPlayback();
				} else
				{
					notifyChanged("com.selneria.jetaudio.metachanged");
				}
			}
		}
	}
	
	public String getTrackName()
	{
		synchronized (this)
		{
			if (!hasPlaylist())
			{
				return null;
			}
			return playlist.getTitle();
		}
	}
	
	public boolean openCurrentWithFlags(boolean respectResumeFlag, boolean forceRefresh)
	{
		prepareOpen();
		synchronized (this)
		{
			try
			{
				playbackState = 1;
				if (engine == null)
					return false;
				buildMediaSessionQueue("com.selneria.jetaudio.metachanged");
				pausePlayback(false);
				if (!openTrackAt(queuePosition, false))
					return false;
				boolean loaded = false;
				if (hasPlaylist())
				{
					String path = playlist.getPath();
					// With forceRefresh, a network track counts as loaded without being reopened.
					if (forceRefresh && UrlUtils.isKnownUrl(path))
					{
						loaded = true;
					} else
					{
						loaded = engine.openWithCrossfade(path, queuePosition);
						if (loaded)
						{
							int isWorkingX = 1;
							if (UrlUtils.isKnownUrl(path))
							{
								// Wait until the crossfade has finished before reopening the track
								while (true)
								{
									isWorkingX = engine.getIntInfo("XFadeNowWorking");
									Logger.log("MPS: playTrack: XFadeIsWorking: " +
											isWorkingX);
									if (isWorkingX == 0)
										break;
									Thread.sleep(10);
								}
								openTrackAt(queuePosition, true);
							}
							if (playlist.isLongPodcast())
							{
								bookmarkPosition = playlist.getSeekPosition();
							}
						}
					}
				}
				if (!loaded)
				{
					// The error toast is shown only when respectResumeFlag is set; handleError(1,
					// 1) always runs on failure.
					if (respectResumeFlag)
					{
						showPlaybackError();
					}
					handleError(1, 1);
					return false;
				}
				return loaded;
			} catch (Exception e)
			{
				Logger.error("openCurrent ERROR");
				return false;
			}
		}
	}
	
	public void setRepeatMode(int mode)
	{
		synchronized (this)
		{
			if (repeatMode == mode)
				return;
			repeatMode = mode;
			saveState(false);
			updateNotification(false);
			notifyChanged("com.selneria.jetaudio.playstatechanged");
		}
	}
	
	public void stopPlayback()
	{
		// The timer is stopped and state saved before the engine is closed, so the saved state
		// reflects the track that was playing.
		stopSleepTimer();
		saveState(true);
		prepareOpen();
		stop();
		if (engine != null)
		{
			engine.close();
		}
		updateWidgets("com.selneria.jetaudio.playstatechanged");
		if (FeatureFlags.supportsShortcuts())
		{
			ShortcutHelper.updateShortcuts(getBaseContext(), false, false, false);
		}
		updateForeground(true);
		stopSelf();
	}
	
	public String getAlbumName()
	{
		synchronized (this)
		{
			if (!hasPlaylist())
			{
				return null;
			}
			return playlist.getAlbum();
		}
	}
	
	public boolean prepareCurrent()
	{
		prepareOpen();
		synchronized (this)
		{
			try
			{
				playbackState = 1;
				if (engine == null)
					return false;
				if (!hasPlaylist())
					return false;
				String path = playlist.getPath();
				boolean opened = engine.openWithCrossfade(path, queuePosition);
				// A network track without a duration tag gets its metadata reloaded, and a
				// background update is forced.
				if (opened && UrlUtils.isKnownUrl(path) && !playlist.hasTagWithDuration())
				{
					Logger.log("MPS: openCurrentForResume: updateMetaData");
					playlist.loadInfo(engine, true);
					notifyChanged("com.selneria.jetaudio.metachanged");
					forceBackgroundUpdate = true;
				}
				return opened;
			} catch (Exception e)
			{
				Logger.error("openCurrent ERROR");
				return false;
			}
		}
	}
	
	public void setShuffleMode(int mode)
	{
		synchronized (this)
		{
			// The same mode on an empty queue is not skipped, so mode 2 can rebuild the queue.
			if (shuffleMode == mode && queue.size() > 0)
			{
				return;
			}
			shuffleMode = mode;
			queueIds = null;
			if (shuffleMode == 2)
			{
				if (loadSongIds())
				{
					queuePosition = 0;
					queue.clear();
					fillQueueRandom();
					if (openCurrent(true))
					{
						applyFadeAndPlay();
					} else
					{
						notifyChanged("com.selneria.jetaudio.metachanged");
					}
					return;
				} else
				{
					// Mode 2 needs song ids; if none load, shuffle falls back to 0.
					shuffleMode = 0;
				}
			}
			saveState(false);
			updateNotification(false);
			notifyChanged("com.selneria.jetaudio.playstatechanged");
		}
	}
	
	public long getABStartPosition()
	{
		return lastUpdateTime;
	}
	
	public final void startIdleTimer()
	{
		// Clears earlier messages so only one idle message is pending; it fires after 60 seconds.
		autoPlayHandler.removeCallbacksAndMessages(null);
		Message msg = autoPlayHandler.obtainMessage();
		autoPlayHandler.sendMessageDelayed(msg, 60_000L);
		scheduleIdleUpdate();
	}
	
	public final int playTrack(boolean respectResumeFlag)
	{
		prepareOpen();
		synchronized (this)
		{
			loadPlaybackSettings();
			int sentBroadcast = 0;
			try
			{
				if (engine == null)
					return 0;
				if (!openTrackAt(queuePosition, false))
					return 0;
				buildMediaSessionQueue("com.selneria.jetaudio.metachanged");
				if (hasPlaylist())
				{
					String path = playlist.getPath();
					sentBroadcast = engine.openForPlayback(crossfadeSkipOption,
							path, queuePosition);
					// openForPlayback returns 0 on failure. Only a result of 2 with
					// respectResumeFlag set starts playback here; other positive results leave
					// starting to the caller.
					if (sentBroadcast > 0)
					{
						int isWorkingX = 1;
						if (UrlUtils.isKnownUrl(path))
						{
							// Wait until the crossfade has finished before reopening the track
							while (true)
							{
								isWorkingX = engine.getIntInfo("XFadeNowWorking");
								Logger.log("MPS: playTrack: XFadeIsWorking: " +
										isWorkingX);
								if (isWorkingX == 0)
									break;
								Thread.sleep(10);
							}
							openTrackAt(queuePosition, true);
						}
						if (playlist.isLongPodcast())
						{
							bookmarkPosition = playlist.getSeekPosition();
						}
						if (respectResumeFlag && sentBroadcast == 2)
						{
							applyFadeAndPlay();
						}
					}
				}
				return sentBroadcast;
			} catch (Exception e)
			{
				e.printStackTrace();
				return sentBroadcast;
			}
		}
	}
	
	public Toast makeToast(String text, int duration)
	{
		Context ctx = getBaseContext();
		return Toast.makeText(ctx, text, duration);
	}
	
	public Bitmap getAlbumArt(int defaultBitmap)
	{
		synchronized (this)
		{
			if (!hasPlaylist())
			{
				return null;
			}
			return playlist.getThumbnail(defaultBitmap);
		}
	}
	
	public final boolean playNext(boolean respectResumeFlag)
	{
		synchronized (this)
		{
			try
			{
				boolean shouldSkip;
				if (queue != null && queue.size() > 0)
				{
					// With repeat mode 3, advancing with respectResumeFlag false stops instead of
					// moving on.
					if (repeatMode == 3 && !respectResumeFlag)
					{
						return false;
					}
					playbackState = 1;
					int previousPosition = queuePosition;
					TrackInfo oldTrack = playlist;
					boolean keepResume = isPlaying() ||
							wasPlayCommandReceived();
					shouldSkip = keepResume;
					if (!respectResumeFlag)
					{
						shouldSkip = true;
					}
					int nextPos = chooseNextIndex(respectResumeFlag, false);
					// Past either end of the queue, playback wraps to the first track and history
					// is cleared. shouldSkip becomes false so startPlaybackAfterLoad runs.
					if (nextPos < 0 || nextPos >= queue.size())
					{
						history.clear();
						nextPos = 0;
						shouldSkip = false;
					}
					queuePosition = nextPos;
					// Reopening the same track passes true to saveLastPosition; moving to a
					// different track passes false.
					if (nextPos == previousPosition)
					{
						saveLastPosition(true);
					} else
					{
						saveLastPosition(false);
					}
					if (playTrack(shouldSkip) > 0)
					{
						if (!shouldSkip)
						{
							startPlayback();
						}
						return true;
					}
					// If the failed open left no playlist, the previous track is restored so the
					// service still has a current item.
					if (!hasPlaylist())
					{
						queuePosition = previousPosition;
						playlist = oldTrack;
					}
					showPlaybackError();
					notifyChanged("com.selneria.jetaudio.playstatechanged");
					notifyChanged("com.selneria.jetaudio.metachanged");
					scheduleIdleUpdate();
					// At the last track a failure ends here; otherwise handleError(1, 3) is called
					// and the method returns true.
					if (queuePosition >= queue.size() - 1)
					{
						return false;
					}
					handleError(1, 3);
					return true;
				}
				return false;
			} catch (Exception e)
			{
				return false;
			}
		}
	}
	
	public void togglePause(boolean forceStop)
	{
		synchronized (this)
		{
			try
			{
				if (engine != null)
				{
					// The mode is read before stopping, so the Last.fm update reflects the state
					// before the stop.
					int mode = engine.getMode();
					if (isPlaying())
					{
						// The seek position is saved only while playing, before any stop or pause
						// changes it.
						saveSeekPosition(-1L);
					}
					boolean noFade = false;
					// Fade-out applies only while playing with a playable queue and no forceStop.
					// Otherwise the engine is paused through togglePause with the fade preference.
					if (isPlaying() && hasPlayableQueue() && !forceStop)
					{
						// Stop at once when fading is off or the fade-out could not be started
						boolean fadeSetting = prefs.getBoolean("fadein_fadeout_FLAG", true);
						// With fading off, or when FadeOutStop cannot be set, noFade is true and
						// playback halts at once.
						noFade = fadeSetting ? !engine.setIntInfo("FadeOutStop", 1) : true;
					} else
					{
						boolean fadeSetting = prefs.getBoolean("fadein_fadeout_FLAG", true);
						engine.togglePause(fadeSetting);
					}
					if (noFade)
					{
						stop();
						notifyChanged("com.selneria.jetaudio.playstatechanged");
						updateNotification(false);
					}
					if (mode == 3)
					{
						sendLastFmMetaChange(1);
					} else
					{
						sendLastFmMetaChange(2);
					}
				}
			} catch (Exception ignored)
			{
			}
		}
	}
	
	public final void showPlaybackError()
	{
		try
		{
			if (hasPlaylist())
			{
				String trackName = playlist.getDisplayName();
				if (trackName != null)
				{
					String message = String.format(getString(com.selneria.jetaudio.R.string.msg_error_play_file), trackName);
					// Toasts must be shown from the main looper. From any other thread the text is
					// posted to delayHandler as message 8750.
					if (Looper.getMainLooper() != Looper.myLooper())
					{
						Message msg = delayHandler.obtainMessage(8750, message);
						delayHandler.sendMessage(msg);
					} else
					{
						makeToast(message, Toast.LENGTH_SHORT).show();
					}
					Logger.error(message);
				}
			}
		} catch (Exception ex)
		{
		}
	}
	
	public Bitmap getAlbumArt(int i, int j)
	{
		synchronized (this)
		{
			if (!hasPlaylist())
			{
				return null;
			}
			return playlist.getThumbnailForSize(i, j);
		}
	}
	
	public final boolean playPrevious(boolean forceSkip)
	{
		synchronized (this)
		{
			try
			{
				boolean shouldSkip;
				if (queue != null && queue.size() != 0)
				{
					int oldPosition = queuePosition;
					TrackInfo oldTrack = playlist;
					int previousTrack = getPreviousIndex(false);
					// Moving back never wraps; with no valid previous index nothing changes.
					if (previousTrack < 0 || previousTrack >= queue.size())
					{
						return false;
					} else
					{
						queuePosition = previousTrack;
						saveLastPosition(false);
						boolean keepResume = isPlaying() || wasPlayCommandReceived();
						shouldSkip = keepResume;
						if (!forceSkip)
						{
							shouldSkip = true;
						}
						playbackState = -1;
						int playResult = playTrack(shouldSkip);
						if (playResult > 0)
						{
							if (!shouldSkip)
							{
								startPlayback();
							}
							return true;
						}
						if (!hasPlaylist())
						{
							queuePosition = oldPosition;
							playlist = oldTrack;
						}
						notifyChanged("com.selneria.jetaudio.playstatechanged");
						notifyChanged("com.selneria.jetaudio.metachanged");
						showPlaybackError();
						// handleError(-1, 2) runs only when an earlier track exists to step back
						// to.
						if (queuePosition > 0)
						{
							handleError(-1, 2);
						}
						return false;
					}
				} else
				{
					return false;
				}
			} catch (Exception e)
			{
				return false;
			}
		}
	}
	
	public final void initPebbleReceivers()
	{
		if (!BuildUtils.isIcsOrNewer())
		{
			return;
		}
		// Guards against registering the Pebble receivers twice.
		if (pebbleRegistered)
		{
			return;
		}
		pebbleHandler = new Handler();
		pebbleAckReceiver = new PebbleKit.PebbleAckReceiver(pebbleAppUuid)
		{
			@Override
			public void receiveAck(Context context, int transactionId)
			{
			}
		};
		pebbleNackReceiver = new PebbleKit.PebbleNackReceiver(pebbleAppUuid)
		{
			@Override
			public void receiveNack(Context context, int transactionId)
			{
			}
		};
		pebbleDataReceiver = new PebbleKit.PebbleDataReceiver(pebbleAppUuid)
		{
			@Override
			public void receiveData(Context context, int transactionId, PebbleDictionary data)
			{
				String command = data.getString(0);
				// Commands run on the main handler, not on the receiver's thread.
				Handler h = getPebbleHandler(MediaPlaybackService.this);
				h.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						PebbleKit.sendAckToPebble(context, transactionId);
						if (command.contentEquals("refresh"))
						{
							sendPebbleUpdate();
							return;
						}
						// "refresh" is handled even while the device is locked. Other commands are
						// sent on in a broadcast when the device is locked.
						boolean unlocked = AdsUtils.isPebbleAvailable(context);
						if (!unlocked)
						{
							Intent unlockIntent = new Intent("com.selneria.jetaudio.pebbleUnlocker");
							unlockIntent.putExtra("cmd", command);
							Logger.sendBroadcast(context, unlockIntent);
						} else
						{
							try
							{
								if (command.contentEquals("volume_up"))
								{
									// Stream 3 is AudioManager.STREAM_MUSIC. Volume up and down
									// show the system UI; volume_min sets 0 with no flags.
									getAudioManager(MediaPlaybackService.this).adjustStreamVolume(3, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
									sendPebbleUpdate();
								} else if (command.contentEquals("volume_down"))
								{
									getAudioManager(MediaPlaybackService.this).adjustStreamVolume(3, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
									sendPebbleUpdate();
								} else if (command.contentEquals("volume_min"))
								{
									getAudioManager(MediaPlaybackService.this).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
									sendPebbleUpdate();
								} else if (command.contentEquals("seek_forward_short"))
								{
									sendPebbleUpdate();
								} else if (command.contentEquals("seek_rewind_short"))
								{
									// ignored
								} else if (command.contentEquals("seek_forward_long"))
								{
									next(true);
								} else if (command.contentEquals("seek_rewind_long"))
								{
									previous(true, false, false);
								} else if (command.contentEquals("play_pause"))
								{
									togglePlayback(true);
								} else if (command.contentEquals("start_playback_from_id"))
								{
									data.getInteger(8).longValue();
									togglePlayback(true);
									sendPebbleUpdate();
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				});
			}
		};
		PebbleKit.registerReceivedDataHandler(this, pebbleDataReceiver);
		PebbleKit.registerReceivedAckHandler(this, pebbleAckReceiver);
		PebbleKit.registerReceivedNackHandler(this, pebbleNackReceiver);
		pebbleRegistered = true;
		sendPebbleUpdate();
	}
	
	public void updateNotification(boolean startPlayback)
	{
		Context context = getApplicationContext();
		int style = getNotificationStyle();
		boolean playable = hasPlaylist();
		String trackPos = "";
		String title = "";
		String artist = "";
		String album = "";
		Bitmap albumArt = null;
		boolean playState = false;
		if (playable)
		{
			try
			{
				trackPos = getQueuePositionText();
				title = LatencyKeyUtil.convertCharset(getTrackName(), charsetName);
				artist = LatencyKeyUtil.decodeTextOrDefault(getArtistName(),
						getString(com.selneria.jetaudio.R.string.unknown_artist_name), charsetName);
				album = LatencyKeyUtil.decodeTextOrDefault(getAlbumName(),
						getString(com.selneria.jetaudio.R.string.unknown_album_name), charsetName);
				if (style == 1)
				{
					int artMode;
					// Outside night mode, art mode 2 is used; in night mode, 1.
					if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
							== Configuration.UI_MODE_NIGHT_NO)
					{
						artMode = 2;
					} else
					{
						artMode = 1;
					}
					albumArt = getAlbumArt(artMode);
					playState = isTrackReady();
				} else
				{
					// Integer.valueOf throws on a non-numeric preference; the catch below then
					// leaves the fields empty.
					int albumArtMode = Integer.valueOf(prefs.getString("notification_albumart_mode", "0"));
					// Album art mode 1 leaves albumArt null and playState false.
					if (albumArtMode != 1)
					{
						int backgroundColor = Integer.valueOf(prefs.getString("notification_background_color2", "0"));
						int artMode = -1;
						if (albumArtMode == 2)
						{
							artMode = 0;
						} else if (BuildUtils.isTablet())
						{
							artMode = 1;
						}
						if (useDarkTheme(backgroundColor))
						{
							albumArt = getAlbumArt(2, artMode);
						} else
						{
							albumArt = getAlbumArt(1, artMode);
						}
						playState = isTrackReady();
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// The channel must exist before a notification is posted on versions that need one.
		if (BuildUtils.isAtLeastO())
		{
			createNotificationChannel2();
		}
		Notification notification;
		if (style > 0)
		{
			notification = createMediaNotification(context, albumArt, title,
					artist, album);
		} else
		{
			notification = createStatusBarNotification(context);
			setExpandedNotificationView(context, notification);
		}
		if (notification != null)
		{
			// Style 0 uses custom views, which are filled after the notification is built.
			if (style == 0)
			{
				updateNotificationViews(context, notification, 255,
						hasPlaylist(), albumArt, playState, title, artist,
						album, trackPos);
			}
			startForeground(100, notification);
			foregroundState = 1;
			foregroundStarted = true;
			scheduleDelayedMessage(1L);
		}
		if (startPlayback &&
				!isPlaying() &&
				foregroundState != 0)
		{
			scheduleIdleUpdate();
		}
	}
    public BroadcastReceiver unmountReceiver = null;
    public BroadcastReceiver playStatusRequestReceiver = null;
    public FadeInTimer playbackTimer = null;
    public boolean headsetButtonsEnabled;
    public long bluetoothConnectTime;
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
                    previous(true, true, true);
                } else if (!"togglepause".equals(cmd)
                        && !"com.selneria.jetaudio.musicservicecommand.togglepause".equals(action)
                        && (!"headset".equals(cmd) || !headsetButtonsEnabled)) {
                    if ("com.selneria.jetaudio.musicservicecommand.playbytimer".equals(action)) {
                        cancelSleepTimer();
                        startPlayback();
                    } else if (!"pause".equals(cmd) && !"com.selneria.jetaudio.musicservicecommand.pause".equals(action)) {
                        if ("noisy".equals(cmd)) {
                            if (2 == getPlayState()) {
                                togglePause(false);
                            }
                            // Cleared even when nothing was paused, so a "noisy" event always
                            // resets this flag.
                            pausedByFocusLoss = false;
                        } else if (!"play".equals(cmd)
                                && !"com.selneria.jetaudio.musicservicecommand.play".equals(action)) {
                            if ("stop".equals(cmd)) {
                                if (2 == getPlayState()) {
                                    togglePause(false);
                                }
                            } else if ("com.selneria.jetaudio.musicservicecommand.repeat".equals(action)) {
                                toggleRepeat();
                            } else if ("com.selneria.jetaudio.musicservicecommand.shuffle".equals(action)) {
                                toggleShuffle();
                            } else if ("com.selneria.jetaudio.musicservicecommand.favorite".equals(action)) {
                                toggleCurrentFavorite();
                            } else if ("com.selneria.jetaudio.musicservicecommand.exit".equals(action)) {
                                stopPlayback();
                                MediaUtils.notifySettingChanged(getBaseContext(), "ExitApplication");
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
                        togglePause(false);
                    }
                } else if (!isBluetoothAutoStart()) {
                    togglePlayback(true);
                }
            } else {
                previous(true, false, false);
            }
        } else {
            next(true);
        }
        return true;
    }

    /**
     * Returns -1 on an empty queue or on any error. With peekOnly the queue is left unchanged.
     */
    public final int popQueueIndex(Vector<Integer> trackQueue, boolean peekOnly) {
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
            Logger.error("SF: Queue Error: popTrackFromQueueFront");
            return -1;
        }
    }

    /**
     * The history stack's newest entry, the last one; -1 when it is empty. With peekOnly it stays.
     */
    public final int popHistory(Vector<Integer> trackQueue, boolean peekOnly) {
        if (trackQueue.size() == 0) {
            return -1;
        }
        int track = trackQueue.lastElement().intValue();
        if (!peekOnly) {
            trackQueue.remove(trackQueue.size() - 1);
        }
        return track;
    }

    public final void stopPlaybackService(boolean closeEngine) {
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
    public final void shiftIndices(Vector<Integer> trackQueue, int insertPosition, int count) {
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
            Logger.error("SF: Queue Error: adjustQueueByInsert");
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
        if (BuildUtils.isJellyBeanOrLater() && mediaRouter == null) {
            try {
                mediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
                // The current live-audio route is applied before the callback is registered, so
                // the starting route is handled without waiting for an event.
                onRouteChanged(mediaRouter.getSelectedRoute(1));
                mediaRouterCallback = new MediaRouter.Callback() {
                    @Override
                    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
                        if (FeatureFlags.isDebugMode()) {
                            Toast.makeText(MediaPlaybackService.this.getApplicationContext(),
                                    "onRouteAdded: name=" + info.getName() + ", desc=" + info.getDescription()
                                    + ", ptype=" + info.getPlaybackType() + ", dtype=" + info.getDeviceType(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
                        if (FeatureFlags.isDebugMode()) {
                            Toast.makeText(MediaPlaybackService.this.getApplicationContext(),
                                    "onRouteChanged: name=" + info.getName() + ", desc=" + info.getDescription()
                                    + ", ptype=" + info.getPlaybackType() + ", dtype=" + info.getDeviceType(), Toast.LENGTH_LONG).show();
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
                                    + ", ptype=" + info.getPlaybackType() + ", dtype=" + info.getDeviceType(), Toast.LENGTH_LONG).show();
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
    public final void appendLimited(Vector<Integer> trackQueue, int track, int max) {
        try {
            if (track >= 0 && (trackQueue.size() == 0 || trackQueue.lastElement().intValue() != track)) {
                trackQueue.add(track);
            }
            if (max > 0 && trackQueue.size() > max) {
                trackQueue.remove(0);
            }
        } catch (Exception e) {
            Logger.error("SF: Queue Error: pushTrackToQueueBack");
        }
    }

    public final void updateForeground(boolean removeNotification) {
        // When the platform keeps the notification, stopForeground(false) leaves it visible.
        // Otherwise stopForeground(true) removes it. In both cases the three notification states
        // are reset to 0.
        if (BuildUtils.isNougatOrLater()) {
            if (removeNotification) {
                stopForeground(false);
                Logger.log("MPS: stopForeground: false");
            }
        } else if (removeNotification) {
            stopForeground(removeNotification);
            Logger.log("MPS: stopForeground: " + removeNotification);
        }
        if (removeNotification) {
            foregroundState = 0;
            currentProgress = 0;
            cachedCount = 0;
        }
    }

    /**
     * Remaps stored indices after one entry moves. Only indices between from and to inclusive
     * change. Moving 5 to 2 turns 5 into 2 and 2, 3, 4 into 3, 4, 5. Moving 2 to 5 turns 2 into 5
     * and 3, 4, 5 into 2, 3, 4. When from equals to, nothing changes.
     */
    public final void moveIndexInList(Vector<Integer> trackQueue, int from, int to) {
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
            Logger.error("SF: Queue Error: adjustQueueByInsert");
        }
    }

    public String getArtistName() {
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
        Logger.registerReceiverWithFlags(this, connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), Context.RECEIVER_NOT_EXPORTED);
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
            Logger.error("SF: Queue Error: pushTrackToQueueFront");
        }
    }

    public final void scheduleIdleUpdate() {
        boolean hideIcon = !prefs.getBoolean("notification_icon_show_always_FLAG", true);
        // The notification is removed when there is no playlist, or when the always-show
        // preference is off. It is never removed when the platform requires foreground.
        boolean removeNotification = hasPlaylist() ? hideIcon : true;
        updateForeground(BuildUtils.isAtLeastO() ? false : removeNotification);
        scheduleDelayedMessage(-1L);
    }

    /**
     * Walks backwards so removals do not shift entries that are still unvisited. Every copy of
     * removed is dropped and higher indices move down by one. Example: removing 3 turns [1, 3, 5,
     * 3] into [1, 4].
     */
    public final void removeIndex(Vector<Integer> trackQueue, int removed) {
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
            Logger.error("SF: Queue Error: adjustQueueByRemove");
        }
    }

    public long getAudioId() {
        synchronized (this) {
            if (!this.hasPlaylist()) {
                return -1L;
            }
            return this.playlist.getId();
        }
    }

    @TargetApi(21)
    public final void initMediaSession() {
        if (!BuildUtils.isLollipopOrLater()) {
            return;
        }
        // The session is created once and reused; the callback and settings are reapplied on every
        // call.
        if (this.mediaSession == null) {
            this.mediaSession = new MediaSession(this, "jetaudio_media_session");
        }
        Logger.log("MPS: initMediaSession");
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
            this.mediaSession.setMediaButtonReceiver(PendingIntent.getBroadcast(this, 0, intent, FeatureFlags.getPendingIntentFlags()));
            this.mediaSession.setActive(true);
        }
    }

    public void registerPlayStatusReceiver() {
        playStatusRequestReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.android.music.playstatusrequest")) {
                    MediaPlaybackService.accessSendAvrcpBroadcast(MediaPlaybackService.this, "com.android.music.playstatusresponse", true);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.music.playstatusrequest");
        Logger.registerReceiverWithFlags(this, playStatusRequestReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public final void cancelPlaybackTimer() {
        // The field is cleared and the remaining time set to -1 even when no timer was running.
        CountDownTimer timer = this.playbackTimer;
        if (timer != null) {
            timer.cancel();
        }
        this.playbackTimer = null;
        sendGapCountdown(-1L);
    }

    @TargetApi(21)
    public final boolean buildMediaSessionQueue(String reason) {
        if (!BuildUtils.isLollipopOrLater()) {
            return false;
        }
        if (!useSessionQueue) {
            return false;
        }
        long startTime = SystemClock.uptimeMillis();
        Logger.log("MPS: MediaSession BuildQueue START: " + reason + " -> " + queuePosition);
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
        ensureQueueItems();
        try {
            StringBuilder selection = new StringBuilder();
            selection.append("_id IN (");
            for (int index = start; index < end; index++) {
                MediaFile2 item = queue.get(index);
                if (item.hasId()) {
                    selection.append(item.getId());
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
                        .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaUtils.TRACK_PROJECTION, selection.toString(), null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    trackInfoMap = new HashMap<>(cursor.getCount());
                    cursor.moveToFirst();
                    for (int index = 0; index < cursor.getCount(); index++) {
                        try {
                            QueueTrackInfo info = new QueueTrackInfo();
                            // Columns are read by position: 0 as the id, 3 as the title and 1 as
                            // the artist. A row that fails to read is skipped.
                            info.id = cursor.getLong(0);
                            info.title = LatencyKeyUtil.convertCharset(cursor.getString(3), charsetName);
                            info.artist = LatencyKeyUtil.decodeTextOrDefault(cursor.getString(1), "", charsetName);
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
                MediaFile2 item = queue.get(position);
                long mediaId = item.getId();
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
                    description.setTitle(String.format("%d. %s", Integer.valueOf(position + 1), UrlUtils.getBaseName(item.getPath(), false)));
                    description.setMediaId(item.getPath());
                }
                MediaSession.QueueItem queueItem = new MediaSession.QueueItem(description.build(), position);
                queueItems.add(queueItem);
            }
        } catch (Exception e) {}
        Logger.log("MPS: MediaSession BuildQueue END: " + queueItems.size() + " queue, "
                + (SystemClock.uptimeMillis() - startTime) + " msec");
        mediaSession.setQueue(queueItems);
        mediaSession.setQueueTitle(getString(com.selneria.jetaudio.R.string.nowplaying_title));
        updatePlaybackState();
        return true;
    }

    public long getABEndPosition() {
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
                makeToast("Bluetooth auto start time: " + elapsed + " msec", Toast.LENGTH_LONG).show();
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
                        MediaPlaybackService.this.refreshIfPlaylistChanged(intent.getData().getPath());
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
            Logger.registerReceiverWithFlags(this, unmountReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    public final void clearPlayback() {
        if (isPlaying()) {
            stop();
        }
    }

    // Network state: 1 = disconnected, 2 = Wi-Fi, 3 = other connection
    public final void checkNetworkState() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            int state;
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    int type = activeNetworkInfo.getType();
                    Logger.log("NETWORK: type: " + type);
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
                Logger.log("MPS: NETWORK: init: " + this.networkState);
            } else if (previousState != state) {
                Logger.log("MPS: NETWORK: changed: " + this.networkState + " -> " + state);
                this.networkState = state;
                if (engine != null && hasPlaylist()) {
                    Logger.log("MPS: NETWORK: changed: Close Prepare");
                    // Any change of connection marks the engine with Close_Prepare. Only a track
                    // on a network path is then stopped.
                    engine.setIntInfo("Close_Prepare", 1);
                    if (UrlUtils.isKnownUrl(playlist.getPath())) {
                        Logger.log("MPS: NETWORK: changed: STOP");
                        stop();
                        notifyChanged("com.selneria.jetaudio.playstatechanged");
                        updateNotification(false);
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
        return JMediaContentProvider.isFavorite(getBaseContext(), getCurrentTrack());
    }
    /**
     * Number of trial uses counted in checkFeaturePurchases before the BGV effect is withdrawn.
     */
    public static final int BGV_TRIAL_LIMIT = 60;
    public int bufferSize;
    public boolean remoteControlRegistered;
    public final Handler uiHandler;
    // Media Routers
    public MediaRouter mediaRouter;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void registerRemoteControl() {
        // Registration runs once. The flag is only set after both registrations succeed, so an
        // exception leaves it false and allows another try.
        if (remoteControlRegistered)
            return;
        if (getRemoteControlMode() == 0)
            return;

        try {
            if (BuildUtils.isRemoteControlUnsupported())
                return;
            if (remoteClient == null) {
                // The client is created once and reused on later registrations.
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setComponent(mediaButtonComponent);
                remoteClient = new RemoteControlClient(PendingIntent.getBroadcast(
                        this, 0, intent, FeatureFlags.getPendingIntentFlags()));
            }
            if (remoteClient != null) {
                audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
                audioManager.registerRemoteControlClient(remoteClient);
                remoteControlRegistered = true;
                if (BuildUtils.isJellyBeanMr2OrLater()) {
                    // Devices on JELLY_BEAN_MR2 or later also get the position query and seek
                    // listeners. Older devices get only the flags set below.
                    remoteClient.setTransportControlFlags(511);
                    remoteClient.setOnGetPlaybackPositionListener(new RemoteControlClient.OnGetPlaybackPositionListener() {
                        @Override
                        public long onGetPlaybackPosition() {
                            return getPosition();
                        }
                    });
                    remoteClient.setPlaybackPositionUpdateListener(new RemoteControlClient.OnPlaybackPositionUpdateListener() {
                        @Override
                        public void onPlaybackPositionUpdate(long newPositionMs) {
                            seekTo(newPositionMs, true);
                            // The rate comes from getCachedRow divided by 100. Example: 150 gives
                            // 1.5f.
                            remoteClient.setPlaybackState(isPlaying() ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED,
                                    getPosition(),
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

    public void prepareOpen() {
        scheduleDelayedUpdate(-1);
    }

    public final void checkFeaturePurchases(int restoredMediaMode, int playerFlag) {
        // The engine trial is reset on every call, before any flag is checked.
        engine.resetTrial();
        // Each call with flag 0x100, while the effect is not purchased, uses one trial, up to
        // BGV_TRIAL_LIMIT. commit() writes the count synchronously before the effect is enabled.
        // Once the limit is reached, the effect file is cleared and a broadcast and toast are
        // sent, but not in the full version.
        if ((playerFlag & 0x100) != 0 && !AdsUtils.isBgvPurchased()) {
            int value = prefs.getInt("BGV_Trial_Count", 0);
            if (value < BGV_TRIAL_LIMIT) {
                int count = value + 1;
                prefs.edit().putInt("BGV_Trial_Count", count).commit();
                Logger.log("BGV: trial count: " + count);
                JFilePlayer.setIntInfo("BGV_Flag",
                        prefs.getBoolean(MediaUtils.getBgvOnKey(this), false) ? 1 : 0);
            } else {
                Logger.log("BGV: trial count expired: " + value);
                if (!FeatureFlags.isFullVersion()) {
                    clearSoundEffectFile(MediaUtils.getBgvOnKey(this));
                    Intent intent = new Intent("com.selneria.jetaudio.bgvInAppChanged");
                    intent.putExtra("Flag", false);
                    Logger.sendBroadcast(this, intent);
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
        if ((playerFlag & 0x200) != 0 && !AdsUtils.isAm3dPurchased() && !FeatureFlags.isFullVersion()) {
            clearSoundEffectFile(MediaUtils.getAm3dOnKey(this));
            Intent intent = new Intent(
                    "com.selneria.jetaudio.am3dInAppChanged");
            intent.putExtra("Flag", false);
            Logger.sendBroadcast(this, intent);
            makeToast(
                    String.format(
                            getResources().getString(
                                    R.string.inapp_msg_not_purchased),
                            getResources().getString(R.string.sfx_am3d_name)),
                    Toast.LENGTH_LONG
            ).show();
        }
        // XTal
        if ((playerFlag & 0x800) != 0 && !AdsUtils.isXtalPurchased() && !FeatureFlags.isFullVersion()) {
            clearSoundEffectFile(MediaUtils.getXtalOnKey(this));
            Intent intent = new Intent(
                    "com.selneria.jetaudio.xtalInAppChanged");
            intent.putExtra("Flag", false);
            Logger.sendBroadcast(this, intent);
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
        FadeInTimer timer = this.playbackTimer;
        return timer != null && timer.running;
    }

    public final void setMediaButtonReceiver(boolean register) {
        if (BuildUtils.isRemoteControlUnsupported()) {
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
        sendTimerChanged(false);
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
    public final boolean useLightButtons(int mode) {
        if (mode == 3 || mode == 5 || mode == 10) {
            return true;
        }
        if (mode == 0 || mode == 11 || mode == 12) {
            // When the platform supports a dark theme, the system night-mode setting decides.
            // Otherwise the app's own darkTheme setting decides.
            if (BuildUtils.isScopedStorage()) {
                return ((getBaseContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES);
            }
            if (!MediaUtils.darkTheme) {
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
        String savedQueue = prefs.getString("queue", "");
        int sz = prefs.getInt("queue_count", 0);
        if (sz > 0) {
            queue.ensureCapacity(sz);
        }
        try {
            // The file format is tried first. The "queue" string in prefs is only parsed when
            // loading the file throws.
            loadQueueFromFile(getBaseContext(), "queue.xml", queue);
        } catch (Exception e) {
            // Fall back to the old format: hex ids, low nibble first, separated by ';'
            int len = savedQueue != null ? savedQueue.length() : 0;
            if (len > 1) {
                System.currentTimeMillis();
                long id = 0;
                int shift = 0;
                for (int idx = 0; idx < len; idx++) {
                    char c = savedQueue.charAt(idx);
                    if (c == ';') {
                        queue.add(new MediaFile2(id));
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
        Logger.log("MPS: LASTTIME: load: " + seekpos);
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
        if (BuildUtils.isAtLeastO() && audioFocusRequest != null) {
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

    public int getOutputTypeCode() {
        return routeType;
    }

    public boolean hasPlaylist() {
        synchronized (this) {
            return playlist != null && playlist.hasPath();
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
        stopPlaybackService(false);
        if (engine != null && engine.isOpen()) {
            if (cancelResume) {
                saveSeekPosition(-1);
            }
            engine.close();
        }
    }

    public String getBluetoothName() {
        return routeName;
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
            return UrlUtils.isKnownUrl(playlist.getPath());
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
            long pos = getPosition();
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
                stopPlaybackService(true);
                notifyChanged("com.selneria.jetaudio.queuechanged");
                notifyChanged("com.selneria.jetaudio.metachanged");
            }
        }
    }

    public int[] getArtworkColors() {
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
                MediaFile2 item = queue.get(position);
                // Items with a media id are not network streams, so they return false here.
                if (item.hasId()) {
                    return false;
                }
                return UrlUtils.isKnownUrl(item.getPath());
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    public int removeQueueItem(MediaFile2 item, boolean isDelete,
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
                playable = UrlUtils.isKnownUrl(queue.get(offset).getPath());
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
            result = removeQueueRange(lo, hi, isDelete);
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

    public int setFavorite(MediaFile2 info) {
        return toggleFavorite(info, true);
    }

    /**
     * Uses the same receiver and request code 0 each time. This lets AlarmManager.cancel match the
     * PendingIntent used when the alarm was set.
     */
    public final PendingIntent createTimerIntent() {
        final Intent intent = new Intent(getApplicationContext(), JAlarmReceiver.class);
        return PendingIntent.getBroadcast(getApplicationContext(), 0, intent, FeatureFlags.getPendingIntentFlags());
    }

    public String getPath() {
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

    public int toggleFavorite(MediaFile2 info,
                              boolean sendUpdate) {
        try {
            // A negative result returns -1 without sending any broadcast. Exceptions also return
            // -1.
            int result = JMediaContentProvider.setRating(this, info);
            if (result < 0) {
                return -1;
            }
            notifyChanged("com.selneria.jetaudio.favoritechanged");
            // The play state broadcast and the notification refresh only happen when the changed
            // item is the current track.
            if (info.isSameAs(getCurrentTrack())) {
                notifyChanged("com.selneria.jetaudio.playstatechanged");
                updateNotification(false);
            }
            if (sendUpdate) {
                MediaUtils.refreshFavoritesWidgets(this);
            }
            if (FeatureFlags.supportsShortcuts()) {
                Logger.log("SHORTCUT: fav: play: " + isPlaying() +
                        ", open: " + isPlayerOpen() +
                        ", fav: " + JMediaContentProvider.isFavorite(getBaseContext(), getCurrentTrack()));
                ShortcutHelper.updateShortcuts(
                        getBaseContext(),
                        isPlaying(),
                        isPlayerOpen(),
                        JMediaContentProvider.isFavorite(getBaseContext(), getCurrentTrack())
                );
            }
            return result;
        } catch (Exception ignored) {
            return -1;
        }
    }

    public final void createNotificationChannel2() {
        if (BuildUtils.isAtLeastO()) {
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

    public int removeTracksById(long itemID) {
        return removeItemsById(itemID, false, false);
    }

    /**
     * Indices are clamped to the queue, so start=-2, end=1 on a 10-item queue removes items 0 to
     * 1. Any exception inside makes the method return 0.
     */
    public final int removeQueueRange(int start, int end, boolean play) {
    	try {
    		synchronized (this) {
    			if (end < start)
    				return 0;

    			start  = Math.min( Math.max( start, 0 ), queue.size() - 1 );
    			end    = Math.min( Math.max( end,   0 ), queue.size() - 1 );

    			boolean gotonext = false;
    			// When the playing track is inside the removed range, the position stays at start.
    			// After removal that index holds the first item after the range: with 10 items,
    			// removing 3..5 while at 4 leaves the old item 6 at index 3.
    			if (start <= queuePosition && queuePosition <= end) {	// Current track is removed
    				queuePosition = start;
    				gotonext = true;
    				resetPlaylist();
                }
    			else if (queuePosition > end)	{// Update currently playing track position
    				// A playing track after the range shifts down by the number removed: at 8,
    				// removing 3..5 gives 8 - 3 = 5.
    				queuePosition = queuePosition - (end - start + 1);

                }

    			// Removal runs from the highest index down, so earlier removals do not shift the
    			// indices still to be removed.
    			for (int i = end; i >= start; i--) {
    				queue.remove(i);
    			}
                if (gotonext && play) {
                    if (queue.size() == 0) {
                        updateShuffleOrder(true);
                        queuePosition = -1;
                        resetPlaylist();
                    } else {
                        // If the removed range reached the end of the queue, playback wraps to the
                        // first item.
                        if (queuePosition >= queue.size()) {
                            queuePosition = 0;
                        }
                        // This is read before the shuffle order is rebuilt and the new track is
                        // opened. The choice between fade-in and plain play then reflects the
                        // state before the removal.
                        boolean wasPlaying = isPlaying();
                        updateShuffleOrder(false);
                        if (openCurrent(true))
                            if (wasPlaying) applyFadeAndPlay();
                            else playCurrent();
                    }
                    notifyChanged("com.selneria.jetaudio.metachanged");
                }
    	        // This is the count after clamping, not the count requested.
    	        return end - start + 1;
    		}
    	} catch (Exception e) {
    	}
    	return 0;
    }

	/**
	 * 0 becomes 1, 1 or 2 becomes 0, and any other value is left as it is. The returned value is
	 * read back after the change.
	 */
	public int toggleShuffle() {
		final  int shuffle = getShuffleMode();
		if (shuffle == 0)
			setShuffleMode(1);
		else if (shuffle == 1 || shuffle == 2)
			setShuffleMode(0);
		return getShuffleMode();
	}

	/**
	 * Cycles 0 → 2 → 1 → 3 → 0. Any unknown value resets to 0.
	 */
	public int toggleRepeat() {
		final int repeat = getRepeatMode();
		if (repeat == 0)
			setRepeatMode(2);
		else if (repeat == 2)
			setRepeatMode(1);
		else if (repeat == 1)
			setRepeatMode(3);
		else
			setRepeatMode(0);
		return getRepeatMode();
	}

    /**
     * Returns null when media style is unsupported or when any step throws, so callers must handle
     * a missing notification.
     */
    public final Notification createMediaNotification(Context context, Bitmap largeIcon, String title, String artist, String album)
    {
        if (BuildUtils.isLollipopOrLater()) {
            try {
                int mediaButtonStyle = 0;
                boolean favorite = false;

                try {
                    // The preference is stored as a string. 1, 2 or 3 puts the favorite button in
                    // the previous, shuffle or repeat slot. A value that fails to parse leaves 0,
                    // meaning no favorite button.
                    mediaButtonStyle = Integer.valueOf(prefs.getString("notification_show_favorites", "0"));

                    if (!prefs.getBoolean("use_new_button", true))
                        mediaButtonStyle = 0;

                    // The rating is looked up only when some slot shows the favorite button.
                    if (mediaButtonStyle > 0)
                        favorite = JMediaContentProvider.isFavorite(getBaseContext(), getCurrentTrack());
                } catch (Exception e) {
                }

                Intent contentIntent = null;
                if (isPlayerOpen()) {
                    contentIntent = new Intent(context, MediaPlaybackActivity.class);
                    contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                else {
                    contentIntent = new Intent(context, MusicBrowserActivity.class);
                    contentIntent.setAction(Intent.ACTION_MAIN);
                    contentIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                }

                Notification.Builder builder;
                if (BuildUtils.isAtLeastO())
                    builder = new Notification.Builder(context, "notification");
                else
                    builder = new Notification.Builder(context);

                builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setContentIntent(PendingIntent.getActivity(context, 0, contentIntent, FeatureFlags.getPendingIntentFlags()))
                        .setLargeIcon(largeIcon)
                        .setSmallIcon(R.drawable.stat_notify_musicplayer)
                        .setContentTitle(title)
                        .setContentText(artist)
                        .setSubText(album);

                ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);

                //exit when the notification is dismissed
                Intent intent;
                PendingIntent pendingIntent;
                intent = new Intent("com.selneria.jetaudio.musicservicecommand.exit");
                intent.setComponent(serviceName);

                pendingIntent = createServicePendingIntent(context, intent);
                // Dismissing the notification sends the exit command to this service.
                builder.setDeleteIntent(pendingIntent);

                String actionString;
                int iconId;

                //shuffle/favorite button
                if (mediaButtonStyle == 2) {
                    iconId = favorite ? R.drawable.noti_btn_fav_on : R.drawable.noti_btn_fav_off;
                    actionString = "com.selneria.jetaudio.musicservicecommand.favorite";
                }
                else {
                    iconId = getShuffleMode() != 0 ? R.drawable.noti_btn_shuffle_on : R.drawable.noti_btn_shuffle_off;
                    actionString = "com.selneria.jetaudio.musicservicecommand.shuffle";
                }
                intent = new Intent(actionString);
                intent.setComponent(serviceName);

                pendingIntent = createServicePendingIntent(context, intent);
                builder.addAction(iconId, getString(R.string.jacc_shuffle_button), pendingIntent);

                //previous/favorite button
                if (mediaButtonStyle == 1) {
                    iconId = favorite ? R.drawable.noti_btn_fav_on : R.drawable.noti_btn_fav_off;
                    actionString = "com.selneria.jetaudio.musicservicecommand.favorite";
                }
                else {
                    iconId = R.drawable.noti_btn_prev;
                    actionString = "com.selneria.jetaudio.musicservicecommand.previous";
                }
                intent = new Intent(actionString);
                intent.setComponent(serviceName);

                pendingIntent = createServicePendingIntent(context, intent);
                builder.addAction(iconId, getString(R.string.jacc_previous_button), pendingIntent);

                //play button
                intent = new Intent("com.selneria.jetaudio.musicservicecommand.togglepause");
                intent.setComponent(serviceName);

                pendingIntent = createServicePendingIntent(context, intent);
                iconId = isPlaying() ? R.drawable.noti_btn_pause : R.drawable.noti_btn_play;
                builder.addAction(iconId, getString(R.string.jacc_playpause_button), pendingIntent);

                //next button
                intent = new Intent("com.selneria.jetaudio.musicservicecommand.next");
                intent.setComponent(serviceName);

                pendingIntent = createServicePendingIntent(context, intent);
                iconId = R.drawable.noti_btn_next;
                builder.addAction(iconId, getString(R.string.jacc_next_button), pendingIntent);

                //repeat/favorite button
                if (mediaButtonStyle == 3) {
                    iconId = favorite ? R.drawable.noti_btn_fav_on : R.drawable.noti_btn_fav_off;
                    actionString = "com.selneria.jetaudio.musicservicecommand.favorite";
                }
                else {
                    actionString = "com.selneria.jetaudio.musicservicecommand.repeat";

                    switch (getRepeatMode()) {
                        case 2:
                            iconId = R.drawable.noti_btn_repeat_all;
                            break;
                        case 1:
                            iconId = R.drawable.noti_btn_repeat_once;
                            break;
                        case 3:
                            iconId = R.drawable.noti_btn_repeat_stop;
                            break;
                        default:
                            iconId = R.drawable.noti_btn_repeat_off;
                            break;

                    }
                }
                intent = new Intent(actionString);
                intent.setComponent(serviceName);

                pendingIntent = createServicePendingIntent(context, intent);
                builder.addAction(iconId, getString(R.string.jacc_repeat_button), pendingIntent);

                // The compact view indices refer to the order of the addAction calls: 0
                // shuffle/favorite, 1 previous/favorite, 2 play/pause, 3 next, 4 repeat/favorite.
                // Reordering the actions changes which buttons show when collapsed.
                builder.setStyle(new Notification.MediaStyle()
                                .setShowActionsInCompactView(1, 2, 3)
                                .setMediaSession(getMediaSessionToken()));

                return builder.build();
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Unless forced, the registration is kept while Bluetooth AVRCP or the session queue is in
     * use.
     */
    @TargetApi(14)
	public final void releaseRemoteControl(boolean force)
	{
		if (!BuildUtils.isIcsOrNewer())
			return;

		if (!remoteControlRegistered)
			return;

		if (!force)
		{
			if (isAvrcpEnabled())
				return;

			if (supportsSessionQueue())
				return;
		}

		try {
            // The client is unregistered only on versions without the transport category. The
            // registered flag is cleared on every version, though.
            if (!BuildUtils.isLollipopOrLater()) {
                RemoteControlClient client = this.remoteClient;
                if (client != null) {
                    client.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
                    audioManager.unregisterRemoteControlClient(this.remoteClient);
                }
			}
            remoteControlRegistered = false;
		} catch (Exception e) {
		}

	}

    public byte[] getPlayerStateBytes()
    {
        synchronized (this) {
            if (!hasPlaylist())
                return null;
            else
                return playlist.getPicture();
        }
    }

    /**
     * Returns false when there is no queue item or the lookup throws.
     */
    public boolean isNetworkItem() {
        try {
            MediaFile2 item = getNextTrack();
            if (item != null)
                return UrlUtils.isKnownUrl(item.getPath());
        } catch (Exception e) {
        }
        return false;
    }

	/**
	 * In the free version, state 0 also counts a play for the current track before the scrobbler
	 * broadcast.
	 */
	public void sendLastFmMetaChange(int state)
	{
		Logger.log("LASTFM: MetaChange: " + state + " -> " + getTrackName());

		if ( FeatureFlags.isFreeVersion() && state == 0 ) {
			try {
				MediaFile2 nextItem = getCurrentTrack();
				if (nextItem != null) {
					JMediaContentProvider.recordPlay(getBaseContext(), nextItem);
					MediaUtils.invalidatePlaylist( null, -10L );
					MediaUtils.invalidatePlaylist( null, -11L );
				}
			} catch (Exception e) {
			}
		}

		try {
			// A setting of "0" or a value that fails to parse sends no broadcast.
			int scrobbleSelection = Integer.valueOf(prefs.getString("select_lastfm_scrobber2", "0"));
			if (scrobbleSelection == 0)
				return;

			Intent bCast = new Intent("com.adam.aslfms.notify.playstatechanged");
			bCast.putExtra("state", state);
			bCast.putExtra("app-name", "jetAudio Music Player");
			bCast.putExtra("app-package", getApplicationContext().getPackageName());
			// Rounded to the nearest second: 184,600 ms gives 185.
			bCast.putExtra("duration", (int)((getDuration()+500L) / 1000L));
			bCast.putExtra("artist", getArtistName());
			bCast.putExtra("album", getAlbumName());
			bCast.putExtra("track", getTrackName());
			sendBroadcast(bCast);
		} catch (Exception e) {
		}
	}

	public void shareTwitterStatus() {
		if (!prefs.getBoolean("twitter_use", false))
			return;

		if (TwitterLoginHelper.postTweet(getApplicationContext(), getShareText()))
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.twitter_twitt), Toast.LENGTH_LONG).show();
		else
			Toast.makeText(getApplicationContext(), R.string.need_twitter_login, Toast.LENGTH_LONG).show();
	}

    /**
     * The layout depends on the platform level. Below ICS, bindRemoteControls returns at once, so
     * the plain layout has no working buttons.
     */
    public final Notification createStatusBarNotification(Context context)
    {
        int contentViewId = R.layout.statusbar;

        if (BuildUtils.isJellyBeanOrLater())
            contentViewId = R.layout.statusbar_with_control_jb;
        else if (BuildUtils.isIcsOrNewer())
            contentViewId = R.layout.statusbar_with_control_ics;

        final RemoteViews contentView = new RemoteViews(getPackageName(), contentViewId);
        bindRemoteControls(context, contentView, false, false);

        Intent contentIntent = null;

        Notification status;
        if (BuildUtils.isJellyBeanOrLater()) {
            Notification.Builder builder;
            if (BuildUtils.isAtLeastO())
                builder = new Notification.Builder(context, "notification");
            else
                builder = new Notification.Builder(context);

            // While the player screen is open, tapping brings it to the front. Otherwise the
            // browser is started like a launcher entry.
            if (isPlayerOpen()) {
                contentIntent = new Intent(context, MediaPlaybackActivity.class);
                contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            else {
                contentIntent = new Intent(context, MusicBrowserActivity.class);
                contentIntent.setAction(Intent.ACTION_MAIN);
                contentIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            }

            builder.setOngoing(true);
            builder.setSmallIcon(R.drawable.stat_notify_musicplayer);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, contentIntent, FeatureFlags.getPendingIntentFlags()));

            if (BuildUtils.isLollipopOrLater()) {
                builder.setCategory(Notification.CATEGORY_TRANSPORT);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            builder.setContent(contentView);
            status = builder.build();

        } else {
            // Before Jelly Bean the tap always opens the playback screen.
            status = new Notification();
            status.flags |= Notification.FLAG_ONGOING_EVENT;
            status.icon = R.drawable.stat_notify_musicplayer;

            contentIntent = new Intent(context, MediaPlaybackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            status.contentIntent = PendingIntent.getActivity(this, 0, contentIntent, FeatureFlags.getPendingIntentFlags());
            status.contentView = contentView;
        }
        return status;
    }

    /**
     * Returns an empty TrackInfo, never null, when the index is outside the queue or loading
     * throws.
     */
    public TrackInfo createPlayerForIndex(int index, boolean allowLibEntry)
    {
    	TrackInfo player = new TrackInfo();
        if (queue != null && index >= 0 && index < queue.size())
        	try {
	        	MediaFile2 nextItem = queue.get(index);
	        	player = new TrackInfo(getBaseContext(), engine, nextItem, allowLibEntry);
	        } catch (Exception e) {
	        }
        return player;
    }

    public boolean openTrackAt(int index, boolean cache)
    {
        // The saved seek position is reset before loading, so a new track starts from 0.
        saveSeekPosition(0L);
        playlist = createPlayerForIndex(index, cache);
        return hasPlaylist();
    }

    /**
     * Style 3 is always dark. Styles 0 and 11 are dark when the system is not in night mode. Where
     * night mode is unsupported, they are dark when darkThemeDefault is false. All other styles
     * are light.
     */
    public final boolean useDarkTheme(int controlStyle) {
        if (controlStyle == 3)
            return true;
        if (controlStyle == 0 || controlStyle == 11) {
            if (BuildUtils.isScopedStorage()) {
                int nightMode = getBaseContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (nightMode != Configuration.UI_MODE_NIGHT_YES)
                    return true;
            }
            else if (!MediaUtils.darkTheme)
                return true;
        }
        return false;
    }

    @TargetApi(16)
    public final void setExpandedNotificationView(Context context, Notification status) {
        // expanded layout only on Jelly Bean and newer
        if (!BuildUtils.isJellyBeanOrLater() || !prefs.getBoolean("notification_use_expanded_FLAG", true))
            return;

        if (!AdsUtils.isUiUnlockerPurchased(context))
            return;

        int contentViewLargeId = 0;
        boolean useImage = false;

        final int expandedNotificationStyle = Integer.valueOf(prefs.getString("notification_expanded_style", "0"));

        // Style 1 is the only expanded layout without artwork. Unknown values fall back to the v1
        // layout with artwork.
        switch (expandedNotificationStyle) {
            case 1:
                contentViewLargeId = R.layout.statusbar_with_control_jb_large_v2;
                break;
            case 2:
                contentViewLargeId = R.layout.statusbar_with_control_jb_large_v3;
                useImage = true;
                break;
            case 3:
                contentViewLargeId = R.layout.statusbar_with_control_jb_large_v4;
                useImage = true;
                break;
            case 4:
                contentViewLargeId = R.layout.statusbar_with_control_jb_large_v5;
                useImage = true;
                break;
            default:
                contentViewLargeId = R.layout.statusbar_with_control_jb_large_v1;
                useImage = true;
                break;
        }

        final RemoteViews expandedContentView = new RemoteViews(getPackageName(), contentViewLargeId);

        bindRemoteControls(context, expandedContentView, useImage, true);

        status.bigContentView = expandedContentView;
    }

    /**
     * Shuffle and repeat buttons are bound only for layouts with artwork, and the close button
     * only in the expanded view. Slot-to-favorite mapping matches createMediaNotification: 1
     * previous, 2 shuffle, 3 repeat.
     */
    public final void bindRemoteControls(Context context, RemoteViews contentView, boolean useImage, boolean isExpandedView)
    {
        if (!BuildUtils.isIcsOrNewer())
            return;

        Intent intent;
        PendingIntent pendingIntent;

        int useContextual = 0;
        try {
            useContextual = Integer.valueOf(prefs.getString("notification_show_favorites", "0"));
            if (!prefs.getBoolean("use_new_button", true))
                useContextual = 0;
        } catch (Exception e) {
        }

        ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);

        //play button
        intent = new Intent("com.selneria.jetaudio.musicservicecommand.togglepause");
        intent.setComponent(serviceName);

        pendingIntent = createServicePendingIntent(context, intent);
        contentView.setOnClickPendingIntent(R.id.control_play, pendingIntent);

        //next button
        intent = new Intent("com.selneria.jetaudio.musicservicecommand.next");
        intent.setComponent(serviceName);

        pendingIntent = createServicePendingIntent(context, intent);
        contentView.setOnClickPendingIntent(R.id.control_next, pendingIntent);

        //previous/favorite button
        String actionString;
        if (useContextual == 1) {
            actionString = "com.selneria.jetaudio.musicservicecommand.favorite";
        }
        else {
            actionString = "com.selneria.jetaudio.musicservicecommand.previous";
        }
        intent = new Intent(actionString);
        intent.setComponent(serviceName);

        pendingIntent = createServicePendingIntent(context, intent);
        contentView.setOnClickPendingIntent(R.id.control_prev, pendingIntent);

        if (useImage) {
            //repeat/favorite button

            if (useContextual == 3) {
                actionString = "com.selneria.jetaudio.musicservicecommand.favorite";
            } else {
                actionString = "com.selneria.jetaudio.musicservicecommand.repeat";
            }
            intent = new Intent(actionString);
            intent.setComponent(serviceName);

            pendingIntent = createServicePendingIntent(context, intent);
            contentView.setOnClickPendingIntent(R.id.control_repeat, pendingIntent);

            //shuffle/favorite button
            if (useContextual == 2) {
                actionString = "com.selneria.jetaudio.musicservicecommand.favorite";
            }
            else {
                actionString = "com.selneria.jetaudio.musicservicecommand.shuffle";
            }
            intent = new Intent(actionString);
            intent.setComponent(serviceName);

            pendingIntent = createServicePendingIntent(context, intent);
            contentView.setOnClickPendingIntent(R.id.control_shuffle, pendingIntent);
        }

        if (isExpandedView) {
            //close button
            intent = new Intent("com.selneria.jetaudio.musicservicecommand.exit");
            intent.setComponent(serviceName);

            pendingIntent = createServicePendingIntent(context, intent);
            contentView.setOnClickPendingIntent(R.id.close, pendingIntent);
        }
    }

    public TrackInfo getPlayer() {
        synchronized (this) {
            return playlist;
        }
    }

    /**
     * Never returns null. An empty item means no valid position or nothing loaded. Id and path
     * come from the loaded track, not from the queue entry.
     */
    public MediaFile2 getCurrentTrack() {
        synchronized (this) {
            if (queue == null || queuePosition < 0 || queuePosition >= queue.size())
                return new MediaFile2();
            if (hasPlaylist())
                return new MediaFile2(playlist.getId(), playlist.getPath(), null);
            else
                return new MediaFile2();
        }
    }

    public int removeTrack(MediaFile2 track) {
        return removeQueueItem(track, false, false);
    }

    public int removeItems(int[] positions) {
        return removeQueueIndices(positions, false, false);
    }

    /**
     * Does nothing for a count of 0 or less. An emptied queue resets the position to -1 and clears
     * the loaded track.
     */
    public void handleItemsRemoved(int count, boolean play) {
        if (count > 0) {
            try {
                synchronized (this) {
                    if (queue.size() == 0) {
                        updateShuffleOrder(true);
                        queuePosition = -1;
                        resetPlaylist();
                    } else {
                        // When the old position is past the new end, playback wraps to the first
                        // item and the shuffle order is rebuilt.
                        if (queuePosition >= queue.size()) {
                            queuePosition = 0;
                            updateShuffleOrder(false);
                        }
                        // A track is opened again only when the player is not open or nothing is
                        // loaded, so an intact current track keeps playing.
                        if ((!isPlayerOpen() || !hasPlaylist()) && openCurrent(true)) {
                            if (play) applyFadeAndPlay();
                            else playCurrent();
                        }
                    }
                }
                notifyChanged("com.selneria.jetaudio.metachanged");
                notifyChanged("com.selneria.jetaudio.queuechanged");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills in the duration only when none is stored and the engine is initialized. The long value
     * is cast to int.
     */
    public final void updateTrackDuration() {
        if (playlist.getDuration() == 0) {
            PlaybackEngine player = engine;
            if (player != null && player.isOpen()) {
                playlist.setDuration((int) engine.getLength(), true);
            }
        }
    }

    @TargetApi(21)
    public MediaSession.Token getMediaSessionToken() {
        MediaSession session = this.mediaSession;
        if (session != null)
            return session.getSessionToken();
        return null;
    }

    /**
     * A live timer takes precedence. Otherwise the persisted end time is loaded only while the
     * field is negative, and the timer counts as active only if that time is still in the future.
     */
    public boolean isSleepTimerActive() {
        if (sleepTimer != null)
            return sleepTimer.running;
        if (timerEndTime < 0)
            timerEndTime = prefs.getLong("com.selneria.jetaudio.timertime", -1);
        return timerEndTime > 0 && timerEndTime > System.currentTimeMillis();
    }

    /**
     * Registers only once. Without an accelerometer the manager is set back to null, so a later
     * call tries again.
     */
    public final void registerShakeSensor()
    {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

            boolean supportsAccelerometer = false;
            final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                supportsAccelerometer = true;
            }

            if (!supportsAccelerometer)
                sensorManager = null;
        }
    }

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
            builder.setState(playbackState, getPosition(), cachedRow / 100f);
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
                int favorite_icon = isCurrentFiveStar() ? R.drawable.btn_widget_v3_ic_fav_on_normal_light : R.drawable.btn_widget_v3_ic_fav_off_normal_light;
                // These action strings come back through the session's custom action callback, so
                // they must match whatever handles them there.
                builder.addCustomAction("com.selneria.jetaudio.musicservicecommand.shuffle", getString(R.string.jacc_shuffle_button), shuffle_icon);
                builder.addCustomAction("com.selneria.jetaudio.musicservicecommand.repeat", getString(R.string.jacc_repeat_button), repeat_icon);
                builder.addCustomAction("com.selneria.jetaudio.musicservicecommand.favorite", getString(R.string.favorites), favorite_icon);

                // The Crystalizer toggle is offered only when the feature flag is set. Its icon
                // mirrors the saved enabled preference, which defaults to off.
                if (FeatureFlags.isXtalEnabled()) {
                    int xtalIcon = prefs.getBoolean(MediaUtils.getXtalOnKey(MediaPlaybackService.this), false) ? R.drawable.xtal_toggle_button_on_normal : R.drawable.xtal_toggle_button_off_normal;
                    builder.addCustomAction("Crystalizer", getString(R.string.sfx_xtal_name), xtalIcon);
                }
            } catch (Exception e) {}
            mediaSession.setPlaybackState(builder.build());
        }
    }

    public final void unregisterRouteCallback() {
        // Nothing is removed unless both the router and the callback exist. Neither field is
        // cleared afterwards.
        if (BuildUtils.isJellyBeanOrLater() && mediaRouter != null && mediaRouterCallback != null) {
            mediaRouter.removeCallback(mediaRouterCallback);
        }
    }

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
                        Logger.error("SHUFFLE: invalid history data 1");
                        return;
                    }
                } else {
                    int x = 0;
                    if (ch >= '0' && ch <= '9') x = ch - '0';
                    else if (ch >= 'a' && ch <= 'f') x = 10 + ch - 'a';
                    else {
                        vec.clear();
                        Logger.error("SHUFFLE: invalid history data 2");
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
        if (BuildUtils.isAtLeastO()) {
            AudioAttributes attrs = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            boolean interruptByNotification = prefs.getBoolean("interrupt_by_notification", false);
            // With setWillPauseWhenDucked(true) the system does not duck on its own and instead
            // reports the focus change to this listener. The built request is kept in
            // audioFocusRequest because abandoning focus needs the same request object.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attrs).setOnAudioFocusChangeListener(this).setWillPauseWhenDucked(interruptByNotification).build();
            int requested = audioManager.requestAudioFocus(audioFocusRequest);
            Logger.log("MPS: BT: audio request: " + requested);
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
                playlist.loadInfo(engine, true);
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

    public int getPlayState() {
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
    public static void loadQueueFromFile(Context context, String filename, ArrayList<MediaFile2> queue) throws IOException {
        FileInputStream input = null;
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
                                queue.add(new MediaFile2(id));
                            } else {
                                String path = parser.getAttributeValue(null, "FilePath");
                                if (!TextUtils.isEmpty(path)) {
                                    queue.add(new MediaFile2(path, null));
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
        Logger.sendBroadcast(this, new Intent("com.selneria.jetaudio.repeatabchanged"));
    }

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
                    Arrays.fill(left_top_right_bottom_padding, MediaUtils.dpToPx(context, 5));
                if (BuildUtils.isNougatOrLater()) {
                    Arrays.fill(left_top_right_bottom_padding, MediaUtils.dpToPx(context, 8));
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

                            if (BuildUtils.isJellyBeanOrLater())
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

            if (BuildUtils.isJellyBeanOrLater() && notification.bigContentView != null) {
                int expandedStyle = Integer.valueOf(prefs.getString("notification_expanded_style", "0"));

                boolean isAlbumVisible = false, isButtonsVisible = true;
                // Expanded styles 0 and 2 show buttons only, 1 shows the album line without
                // buttons, and 3 and 4 show both. Any other value keeps the defaults of no album
                // line with buttons.
                switch (expandedStyle) {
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
                    Arrays.fill(left_top_right_bottom_padding, MediaUtils.dpToPx(context, 10));
                // With insets the background is padded instead (16dp when wide, 12dp otherwise)
                // and album art padding goes back to zero.
                if (BuildUtils.isNougatOrLater()) {
                    if (BuildUtils.isAtLeastS())
                        Arrays.fill(left_top_right_bottom_background_padding, MediaUtils.dpToPx(context, 16));
                    else
                        Arrays.fill(left_top_right_bottom_background_padding, MediaUtils.dpToPx(context, 12));
                    Arrays.fill(left_top_right_bottom_padding, 0);
                }

                if (BuildUtils.isJellyBeanOrLater()) {
                    notification.bigContentView.setViewPadding(R.id.statusbar_background, left_top_right_bottom_background_padding[0], left_top_right_bottom_background_padding[1], left_top_right_bottom_background_padding[2], left_top_right_bottom_background_padding[3]);
                    int paddings[] = {0, 0, 0, 0};
                    // The order is left, top, right, bottom. Left and bottom take the margin_left
                    // dimension, while top and right end up at 12dp.
                    paddings[0] = paddings[3] = getResources().getDimensionPixelSize(R.dimen.statusbar_close_button_margin_left);
                    paddings[1] = paddings[2] = getResources().getDimensionPixelSize(R.dimen.statusbar_close_button_margin_right);
                    paddings[1] = paddings[2] = MediaUtils.dpToPx(context, 12);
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

                            if (BuildUtils.isJellyBeanOrLater())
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
                        if (BuildUtils.isLollipopOrLater() && prefShowNotifProgBar) {
                            notification.bigContentView.getLayoutId();
                            int cached = PlayerState.getAccentIndex(context);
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
                            if (getDuration() > 0 && getPosition() >= 0) {
                                // Progress is in thousandths of the duration. For example position
                                // 30000 of duration 120000 gives 250. A zero duration or negative
                                // position leaves it at 0.
                                progress = (int) (getPosition() * 1000f / getDuration());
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
        if (BuildUtils.isLollipopOrLater()) {
            if (mediaSession != null) {
                Logger.log("MPS: destroyMediaSession");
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

    // 0: no repeat, 2: wrap around to the start of the queue
    public int repeatMode = 0;
    /**
     * Filled by loadSongIds. Stays null until a load finds at least one row.
     */
    public long[] queueIds = null;
    /**
     * Its backgroundColor doubles as the per-track notification colour cache, where 0 means empty.
     */
    public TrackInfo playlist = new TrackInfo();

    /**
     * -1 means no current item. getNextPosition then yields 0 for a non-empty queue.
     */
    public int queuePosition = -1;
    /**
     * Positions to play before sequential order resumes. Values outside the current queue are
     * skipped when read.
     */
    public Vector<Integer> nextQueue = new Vector<>(100);

    /**
     * Entries in mNextQueue take priority over sequential order. Otherwise the position advances
     * by one, and past the end it gives -1 or wraps to 0. With 5 items at position 4, repeat 0 and
     * force false give -1, while force true or repeat 2 give 0.
     */
    public final int getNextPosition(boolean force, boolean shuffle) {
        int nextPos = -1;

        int qlen = queue.size();

        try {
            // This loop ends only if pollNextQueue shrinks mNextQueue. Entries outside 0..qlen-1
            // are passed over, so positions queued for an older, longer queue are ignored.
            while (nextQueue.size() > 0) {


                nextPos = popQueueIndex(nextQueue, shuffle);
                if ((nextPos >= 0) && (nextPos < qlen)) {
                    // We have a valid next position that is
                    // valid for the current queue (paranoia)
                    break;
                }
                if (shuffle) {
                    nextQueue.remove(0);
                }
            };
            logQueue(nextQueue, "NextQueue");

            // Either we have a valid position now, or the next queue is empty

            if ((nextPos < 0) || (nextPos >= qlen)) {

                // We have no a valid position in the "proactive" queue,
                // just increment position.
                if (queuePosition < qlen - 1) {
                    // From -1 this starts at the first item.
                    nextPos = queuePosition + 1;

                } else if ((repeatMode == 0) && !force) {
                    nextPos = -1;
                } else if ((repeatMode == 2) || force) {
                    // Wrap if we're forced something...
                    nextPos = 0;
                }


            }
        } catch (Exception ex) {
        }

        return nextPos;
    }

    /**
     * Loads the ids of all music rows that pass the app's media filter into mQueueIds. Returns
     * false on a null cursor, no rows, or a RuntimeException, and mQueueIds is then left as it
     * was.
     */
    public final boolean loadSongIds() {

        Cursor  cursor = null;
        long [] list = null;

        ContentResolver resolver = this.getContentResolver();
        try {

            SearchParams builder = new SearchParams();
            String where = "is_music=1";
            builder.append(where);
            MediaUtils.addMediaFilter(this, builder);


            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String [] {MediaStore.Audio.Media._ID},
                            builder.getSelection(),
                            builder.getSelectionArgs(),
                            null);

            if (cursor != null) {
                if (cursor.getCount() != 0) {

                    // The array is sized from getCount, and the loop expects moveToNext to succeed
                    // once per row.
                    list = new long[cursor.getCount()];
                    for (int i=0;i<list.length;i++) {
                        cursor.moveToNext();
                        list[i] = cursor.getLong(0);
                    }
                    queueIds = list;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (RuntimeException ex) {
            return false;
        } finally {
            // Runs on every path, including the early false returns inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Does nothing unless media sessions are in use, so mQueueItems can stay null. An existing
     * list is cleared rather than replaced, keeping the same instance for anyone holding it.
     */
    public final void ensureQueueItems() {
        if (!BuildUtils.isLollipopOrLater())
            return;

        // Create the queue item list, or empty the existing one
        if (queueItems == null) {
            queueItems = new ArrayList<MediaSession.QueueItem>();
        } else if (queueItems != null)
            queueItems.clear();
    }

    public final void updateNotificationColors(RemoteViews views, boolean useLayoutBackground, Bitmap artwork,
            boolean useDefaultColor, int colorMode) {
        if (!BuildUtils.isLollipopOrLater()) {
            return;
        }
        int backgroundId = R.id.statusbar_background;
        // Picks which view receives the background colour, since layouts differ in where their
        // background sits.
        if (useLayoutBackground) {
            backgroundId = R.id.statusbar_background_layout;
        }
        // Modes 11 and 12 follow the system night mode
        if (colorMode == 11) {
            if (BuildUtils.isScopedStorage()) {
                if ((getBaseContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES) {
                    colorMode = 4;
                } else {
                    colorMode = 3;
                }
            } else {
                colorMode = 0;
            }
        }
        if (colorMode == 12) {
            if (BuildUtils.isScopedStorage()) {
                if ((getBaseContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES) {
                    colorMode = 9;
                } else {
                    colorMode = 10;
                }
            } else {
                colorMode = 0;
            }
        }
        // Unknown modes hit default and leave the views untouched.
        switch (colorMode) {
            case 0:
                views.setInt(backgroundId, "setBackgroundColor", 0);
                // When media sessions are used, mode 0 leaves the text colours as the layout has
                // them.
                if (!BuildUtils.isLollipopOrLater()) {
                    views.setTextColor(R.id.title, -2);
                    views.setTextColor(R.id.artist, -1862270978);
                    views.setTextColor(R.id.album, -1862270978);
                    views.setTextColor(R.id.currentnumber, -1862270978);
                }
                views.setInt(R.id.close, "setImageResource", R.drawable.statusbar_button_selector_dark);
                break;
            case 1:
                views.setInt(backgroundId, "setBackgroundColor", -13092807);
                views.setTextColor(R.id.title, -2);
                views.setTextColor(R.id.artist, -1862270978);
                views.setTextColor(R.id.album, -1862270978);
                views.setTextColor(R.id.currentnumber, -1862270978);
                views.setInt(R.id.close, "setImageResource", R.drawable.statusbar_button_selector_dark);
                break;
            case 2:
                views.setInt(backgroundId, "setBackgroundColor", -9408399);
                views.setTextColor(R.id.title, -2);
                views.setTextColor(R.id.artist, -1862270978);
                views.setTextColor(R.id.album, -1862270978);
                views.setTextColor(R.id.currentnumber, -1862270978);
                views.setInt(R.id.close, "setImageResource", R.drawable.statusbar_button_selector_dark);
                break;
            case 3:
                views.setInt(backgroundId, "setBackgroundColor", -2);
                views.setTextColor(R.id.title, -16777215);
                views.setTextColor(R.id.artist, -1879048191);
                views.setTextColor(R.id.album, -1879048191);
                views.setTextColor(R.id.currentnumber, -1879048191);
                views.setInt(R.id.close, "setImageResource", R.drawable.statusbar_button_selector_light);
                break;
            case 4:
                views.setInt(backgroundId, "setBackgroundColor", -16777215);
                views.setTextColor(R.id.title, -2);
                views.setTextColor(R.id.artist, -1862270978);
                views.setTextColor(R.id.album, -1862270978);
                views.setTextColor(R.id.currentnumber, -1862270978);
                views.setInt(R.id.close, "setImageResource", R.drawable.statusbar_button_selector_dark);
                break;
            case 5:
                views.setInt(backgroundId, "setBackgroundColor", 0);
                views.setTextColor(R.id.title, -16777215);
                views.setTextColor(R.id.artist, -1879048191);
                views.setTextColor(R.id.album, -1879048191);
                views.setTextColor(R.id.currentnumber, -1879048191);
                views.setInt(R.id.close, "setImageResource", R.drawable.statusbar_button_selector_light);
                break;
            case 6:
                views.setInt(backgroundId, "setBackgroundColor", -13090232);
                views.setTextColor(R.id.title, -2);
                views.setTextColor(R.id.artist, -1862270978);
                views.setTextColor(R.id.album, -1862270978);
                views.setTextColor(R.id.currentnumber, -1862270978);
                views.setInt(R.id.close, "setImageResource", R.drawable.statusbar_button_selector_dark);
                break;
            case 7:
                views.setInt(backgroundId, "setBackgroundColor", -14273992);
                views.setTextColor(R.id.title, -2);
                views.setTextColor(R.id.artist, -1862270978);
                views.setTextColor(R.id.album, -1862270978);
                views.setTextColor(R.id.currentnumber, -1862270978);
                views.setInt(R.id.close, "setImageResource", R.drawable.statusbar_button_selector_dark);
                break;
            case 8: {
                views.setTextColor(R.id.title, -2);
                views.setTextColor(R.id.artist, -1862270978);
                views.setTextColor(R.id.album, -1862270978);
                views.setTextColor(R.id.currentnumber, -1862270978);
                views.setInt(R.id.close, "setImageResource", R.drawable.statusbar_button_selector_dark);
                int color = -10461087;
                try {
                    // With useDefaultColor, the default colour skips adjustBrightness and the
                    // cache but still goes through adjustBackgroundColor.
                    if (!useDefaultColor) {
                        // Reuse the colour already computed for this track
                        if (isColorCacheEnabled() && playlist.backgroundColor != 0) {
                            color = playlist.backgroundColor;
                        } else {
                            int vibrant = -10461087;
                            if (artwork != null) {
                                vibrant = PaletteHelper.getVibrantColor(artwork, 0);
                                color = vibrant;
                                Logger.log(String.format("NTF: Back: Vibrant: 0x%x", Integer.valueOf(vibrant)));
                            }
                            // With null artwork, vibrant keeps its non-zero default, so the
                            // dominant-colour lookup is skipped and the default is darkened
                            // instead.
                            if (vibrant == 0) {
                                int[] colors = getArtworkColors();
                                if (colors != null) {
                                    Logger.log("NTF: Back: Dominant");
                                    color = colors[0];
                                } else {
                                    color = -10461087;
                                }
                            }
                            color = ColorMath.shiftLightness(color, 0.6F);
                            if (isColorCacheEnabled()) {
                                playlist.backgroundColor = color;
                            }
                        }
                    }
                    color = adjustBackgroundColor(color);
                    views.setInt(backgroundId, "setBackgroundColor", color);
                } catch (Exception ex) {
                    views.setInt(backgroundId, "setBackgroundColor", color);
                }
                break;
            }
            case 9: {
                views.setTextColor(R.id.title, -2);
                views.setTextColor(R.id.artist, -1862270978);
                views.setTextColor(R.id.album, -1862270978);
                views.setTextColor(R.id.currentnumber, -1862270978);
                views.setInt(R.id.close, "setImageResource", R.drawable.statusbar_button_selector_dark);
                int color = -13092807;
                try {
                    if (!useDefaultColor) {
                        // Reuse the colour already computed for this track
                        if (isColorCacheEnabled() && playlist.backgroundColor != 0) {
                            color = playlist.backgroundColor;
                        } else {
                            color = PaletteHelper.getVibrantSwatchColor(artwork, PaletteHelper.Tone.DARK, 0);
                            Logger.log(String.format("NTF: Back: DarkVibrant: 0x%x", Integer.valueOf(color)));
                            if (color == 0) {
                                int[] colors = getArtworkColors();
                                if (colors != null) {
                                    Logger.log("NTF: Back: Dominant");
                                    color = colors[0];
                                } else {
                                    color = -13092807;
                                }
                            }
                            // Darker than mode 8 (0.4 vs 0.6), since this mode is the night-mode
                            // variant reached from 12.
                            color = ColorMath.shiftLightness(color, 0.4F);
                            if (isColorCacheEnabled()) {
                                playlist.backgroundColor = color;
                            }
                        }
                    }
                    color = adjustBackgroundColor(color);
                    views.setInt(backgroundId, "setBackgroundColor", color);
                } catch (Exception ex) {
                    views.setInt(backgroundId, "setBackgroundColor", color);
                }
                break;
            }
            case 10: {
                views.setTextColor(R.id.title, -16777215);
                views.setTextColor(R.id.artist, -1879048191);
                views.setTextColor(R.id.album, -1879048191);
                views.setTextColor(R.id.currentnumber, -1879048191);
                views.setInt(R.id.close, "setImageResource", R.drawable.statusbar_button_selector_light);
                int color = -2039583;
                try {
                    if (!useDefaultColor) {
                        // Reuse the colour already computed for this track
                        if (isColorCacheEnabled() && playlist.backgroundColor != 0) {
                            color = playlist.backgroundColor;
                        } else {
                            int lightVibrant = PaletteHelper.getVibrantSwatchColor(artwork, PaletteHelper.Tone.LIGHT,
                                    -2039583);
                            color = lightVibrant;
                            Logger.log("NTF: Back: LightVibrant");
                            if (lightVibrant == 0) {
                                int[] colors = getArtworkColors();
                                if (colors != null) {
                                    Logger.log("NTF: Back: Dominant");
                                    color = colors[0];
                                    // Lighten the dominant colour with translucent white
                                    color = ColorMath.blend(color, -1593835521);
                                } else {
                                    color = -2039583;
                                }
                            }
                            // Unlike modes 8 and 9, no brightness adjustment is made here, so the
                            // light swatch is cached as found.
                            if (isColorCacheEnabled()) {
                                playlist.backgroundColor = color;
                            }
                        }
                    }
                    color = adjustBackgroundColor(color);
                    views.setInt(backgroundId, "setBackgroundColor", color);
                } catch (Exception ex) {
                    views.setInt(backgroundId, "setBackgroundColor", color);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus codes other than these four are ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                onAudioFocusGained();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                onAudioFocusLost (true, true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                onAudioFocusLost (true, false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                onAudioFocusLost (false, false);
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Passing null removes every pending callback and message, so no queued auto-play runs
        // once a client binds.
        autoPlayHandler.removeCallbacksAndMessages(null);
        bound = true;
        return binder;
    }


    @Override
    public void onConfigurationChanged (Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        try {
            int colorMode;
            if (BuildUtils.isScopedStorage()) {
                // The preference is stored as a string. A non-numeric value throws inside the try
                // and is ignored.
                colorMode = Integer.valueOf(prefs
                        .getString("notification_background_color2", "0"));

                // Only modes 11 and 12 depend on night mode. The notification is not redrawn here,
                // only the new night bits are logged.
                if ((colorMode == 11) || (colorMode == 12)) {
                    Logger.log("onConfigurationChanged: Service: UIMode: "
                            + (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK));

                }
            }
        } catch (Exception ex) {
        }
    }
    public EventHandler delayHandler = new EventHandler();
    public float volumeLevel;
    public FadeTimer countDownTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("MPS: onCreate");

        prefs = getSharedPreferences(MediaUtils.getPrefsName(getBaseContext()), 0);
        AdsUtils.loadPurchases(this);
        updateNotification(false);
        registerExternalStorageListener();
        registerPlayStatusReceiver();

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
        Logger.registerReceiverWithFlags(this, commandReceiver2, mediaStateFilter, Context.RECEIVER_EXPORTED);

        IntentFilter batteryStatusFilter = new IntentFilter();
        batteryStatusFilter.addAction("android.intent.action.BATTERY_CHANGED");
        Logger.registerReceiverWithFlags(this, batteryReceiver, batteryStatusFilter, Context.RECEIVER_NOT_EXPORTED);

        Logger.registerReceiver(this, soundSettingsReceiver, new IntentFilter("com.selneria.jetaudio.soundSettingsUpdate"));

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Level 1 is PARTIAL_WAKE_LOCK, keeping the CPU on with the screen off. Without reference
        // counting, the single release in onDestroy frees it however often it was acquired.
        wakeLock = powerManager.newWakeLock(1, "jetaudio:service_wakelock");
        wakeLock.setReferenceCounted(false);
        // autoPlay starts from whether the screen was on when the service was created.
        autoPlay = powerManager.isScreenOn();
        mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());

        initMediaSession();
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
        initMediaRouter();

        Logger.registerReceiverWithFlags(this, headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG), Context.RECEIVER_NOT_EXPORTED);
        Logger.registerReceiver(this, commandReceiver, new IntentFilter("com.selneria.jetaudio.settingsChange"));
        registerConnectivityReceiver();

        // Without media session support, media button intents arrive through a receiver registered
        // at runtime.
        if (!BuildUtils.isLollipopOrLater()) {

            mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());

            mediaButtonReceiver = new MediaButtonIntentReceiver();
            if (mediaButtonReceiver != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_BUTTON);
                Logger.registerReceiverWithFlags(this, mediaButtonReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
        }

        setMediaButtonReceiver(true);
        if (prefs.getBoolean("shake_use_FLAG", false)) {
            registerShakeSensor();
        }
        restoreQueue();
        initPebbleReceivers();

        if (FeatureFlags.supportsShortcuts())
            ShortcutHelper.publishShortcuts(getBaseContext(), false, false);

        startSilentSound();
    }

    @Override
    public void onDestroy() {
        Logger.log("MPS: onDestroy");
        isPlaying();

        if (ttsAnnouncer != null)
            ttsAnnouncer.shutdown();
        ttsAnnouncer = null;

        if (engine != null)
            engine.stopPlayback();
        engine = null;

        stopPlaybackService(true);
        abandonAudioFocus();
        autoPlayHandler.removeCallbacksAndMessages(null);
        // the engine's events for this service are not handled once it is gone
        delayHandler.removeCallbacksAndMessages(null);

        Logger.unregisterReceiver(this, soundSettingsReceiver);
        Logger.unregisterReceiverSafely(this, commandReceiver2);
        Logger.unregisterReceiverSafely(this, playStatusRequestReceiver);
        unregisterRouteCallback();

        if (unmountReceiver != null) {
            Logger.unregisterReceiverSafely(this, unmountReceiver);
            unmountReceiver = null;
        }

        wakeLock.release();
        Logger.unregisterReceiverSafely(this, headsetReceiver);

        setMediaButtonReceiver(false);
        if (telephonyManager != null) {
            // LISTEN_NONE stops call-state callbacks before the manager reference is dropped.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }

        Logger.unregisterReceiver(this, commandReceiver);
        Logger.unregisterReceiverSafely(this, mediaButtonReceiver);
        Logger.unregisterReceiverSafely(this, connectivityReceiver);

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
        if (FeatureFlags.isDebugMode()) {
            Logger.log("MPS: onStartCommand: id: " + startId + ", action: " + (intent != null ? intent.getAction() : ""));
        }

        updateNotification(true);
        autoPlayHandler.removeCallbacksAndMessages(null);

        if (intent != null) {
            String action = intent.getAction();
            // A play status request gets a response broadcast only when handleCommand did not
            // handle the action.
            if (!handleCommand(action, intent.getStringExtra("command"))
                    && "com.android.music.playstatusrequest".equals(action)) {
                sendAvrcpBroadcast("com.android.music.playstatusresponse", true);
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

    public final Intent buildNotifyIntent(String action, boolean widgets, boolean isPlaying, long updateTime) {
        String path = getTrackName();
        String artistName = getArtistName();
        String albumName = getAlbumName();
        long trackId = getAudioId();

        // Text is re-decoded with charsetName only for widget intents. Other receivers get the raw
        // strings.
        if (widgets) {
            path = LatencyKeyUtil.convertCharset(path, charsetName);
            artistName = LatencyKeyUtil.decodeTextOrDefault(artistName, "", charsetName);
            albumName = LatencyKeyUtil.decodeTextOrDefault(albumName, "", charsetName);
        }
        Intent intent = new Intent(action);
        intent.putExtra("id", trackId);

        intent.putExtra("artist", artistName);
        intent.putExtra("album", albumName);
        intent.putExtra("track", path);
        intent.putExtra("playing", isPlaying);
        intent.putExtra("songid", getAudioId());
        intent.putExtra("albumid", getCurrentAlbumId());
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
        Logger.sendBroadcast(this, intent);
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
                if (isNext) {
                    nextQueue.remove(0);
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
                    if (isNext) {
                        randomHistory.remove(0);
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
                        for (int i = 0; i < queueSize; i++) {
                            pool[i] = i;
                        }
                        avail = queueSize;
                    }
                }

                // Each refill adds at most 10 distinct picks to randomHistory. Each chosen slot is
                // set to -1 and avail is reduced, so the next pickRandomIndex call skips it and
                // its count keeps matching the free slots.
                int maxLoops = Math.min(avail, 10);
                for (int i = 0; i < maxLoops; i++) {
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
        int clampedFrom;
        int clampedTo;
        synchronized (this) {
            // Both indices are clamped into the queue. On an empty queue both become -1 and
            // nothing moves, but history remapping and the queuechanged broadcast still run.
            clampedFrom = Math.min(Math.max(from, 0), queue.size() - 1);
            clampedTo = Math.min(Math.max(to, 0), queue.size() - 1);

            if (clampedFrom < clampedTo) {
                MediaFile2 entry = queue.get(clampedFrom);
                for (int i = clampedFrom; i < clampedTo; i++) {
                    queue.set(i, queue.get(i + 1));
                }
                queue.set(clampedTo, entry);

                // Keeps queuePosition on the same track. Example: moving 2 to 5 shifts items 3..5
                // down one, so a current track at 4 becomes 3.
                if (queuePosition == clampedFrom) {
                    queuePosition = clampedTo;
                } else if (queuePosition >= clampedFrom && queuePosition <= clampedTo) {
                    queuePosition--;
                }
            } else if (clampedTo < clampedFrom) {
                MediaFile2 entry = queue.get(clampedFrom);
                for (int i = clampedFrom; i > clampedTo; i--) {
                    queue.set(i, queue.get(i - 1));
                }
                queue.set(clampedTo, entry);

                // Moving toward the front shifts the items between up by one. Example: moving 5 to
                // 1 turns a current track at 3 into 4.
                if (queuePosition == clampedFrom) {
                    queuePosition = clampedTo;
                } else if (queuePosition >= clampedTo && queuePosition <= clampedFrom) {
                    queuePosition++;
                }
            }
            moveIndexInList(history, clampedFrom, clampedTo);
            moveIndexInList(randomHistory, clampedFrom, clampedTo);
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
        if (!BuildUtils.isIcsOrNewer()) {
            return;
        }

        if (!pebbleRegistered) {
            return;
        }

        if (!PebbleKit.isWatchConnected(getApplicationContext())) {
            return;
        }

        float vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        PebbleDictionary msg = new PebbleDictionary();

        msg.addUint16(7, (short) 0xAA);

        byte[] buf;
        String title = LatencyKeyUtil.convertCharset(getTrackName(), charsetName);
        String artist = LatencyKeyUtil.convertCharset(getArtistName(), charsetName);

        if (TextUtils.isEmpty(title))
            title = "jetAudio Pebble";

        // Title and artist are cut by byte length in the default charset. A 30-byte title is sent
        // as its first 20 bytes plus "..", and an artist over 10 bytes as its first 9 plus "..".
        if (title.getBytes().length > 21) {
            buf = Arrays.copyOfRange(title.getBytes(), 0, 20);
            msg.addString(1, new String(buf) + "..");
        } else {
            msg.addString(1, title);
        }

        if (TextUtils.isEmpty(artist)) {
            artist = "";
        }

        if (artist.getBytes().length > 10) {
            buf = Arrays.copyOfRange(artist.getBytes(), 0, 9);
            msg.addString(13, new String(buf) + "..");
        }
        else {
            msg.addString(13, artist);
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
        msg.addUint16(2, (short) idx);
        msg.addUint16(14, (short) tot);

        short playFlag;
        if (isPlaying() || engine.getMode() == 4) {
            playFlag = 1;
        } else {
            playFlag = 0;
        }

        long pos = getPosition();
        long duration = getDuration();

        msg.addUint16(3, playFlag);
        // Volume and progress go as percentages. Volume 7 of 15 sends 46, and 90 s of a 180 s
        // track sends 50. Times are sent as whole seconds.
        msg.addInt16(4, (short) ((vol / max) * 100));
        msg.addUint16(5, (short) ((((float) pos / 1000) / ((float) duration / 1000)) * 100));
        msg.addUint16(12, (short) (duration / 1000L));
        msg.addUint16(11, (short) (pos / 1000L));

        try {
            PebbleKit.sendDataToPebble(getApplicationContext(), pebbleAppUuid, msg);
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
                if (!isInRecent(playOrder, nextIdx, searchWindow)) {
                    appendLimited(playOrder, nextIdx, 500);
                    queue.add(new MediaFile2(queueIds[nextIdx]));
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

    public final int getRemoteControlMode() {
        short mode;
        if (!BuildUtils.isIcsOrNewer()) {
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
    public int audioSessionId;
    public boolean useSessionQueue;
    public ArtworkCache sessionQueue;
    public final Handler mainHandler;

    public final void saveLastPosition(boolean clear) {
        try {
            if (!hasPlaylist()) {
                return;
            }
            if (playlist.isPodcast() || playlist.isTimeLimited()) {
                long position = getPosition();
                long duration = getDuration();
                Logger.log("MPS: LASTTIME: BMK: " + position + " (" + clear + "): " + playlist.getPath());
                long saved = 0L;
                // Positions within 10 seconds of either end are not worth resuming from
                if (position < 10000L || 10000L + position > duration) {
                    position = 0L;
                }
                // A clear request stores 0 regardless of the position.
                if (!clear) {
                    saved = position;
                }
                BookmarkStore.saveBookmark(getBaseContext(), playlist.getPath(), saved);
                Logger.log("MPS: LASTTIME: BMK: saved: " + saved + " for " + playlist.getPath());
            }
        } catch (SQLiteException e) {}
    }

    public void setBrowserConnected(boolean use) {
        Logger.log("MPS: use MediaSession Queue: " + use);
        if (use) {
            ensureQueueItems();
            // prepareSessionQueue runs on every enable. The queue object is created and the change
            // is announced only when switching from off to on.
            if (!useSessionQueue) {
                useSessionQueue = true;
                if (sessionQueue == null) {
                    sessionQueue = new ArtworkCache(getBaseContext(), null, 0);
                }
                buildMediaSessionQueue("com.selneria.jetaudio.queuechanged");
            }
        } else {
            useSessionQueue = false;
        }
    }

    public void toggleMute() {
        // Any nonzero engine value counts as muted before the flip. 0 becomes 1, while 1 or 5
        // becomes 0.
        setAudioOption("Mute", (getPlayerFeature("Mute") == 0 ? 0 : 1) ^ 1);
    }

    public final int getNotificationStyle() {
        // Throws NumberFormatException if the stored style is not a number. Legacy platforms
        // always get style 1, and the feature flag can force style 0 over both.
        int style = Integer.valueOf(prefs.getString("notification_style", "0"));
        int resolved = BuildUtils.supportsCutoutModeAlways() ? 1 : style;
        return !FeatureFlags.allowsNotificationStyle() ? 0 : resolved;
    }

    public final boolean isAvrcpEnabled() {
        return audioManager != null && BuildUtils.isJellyBeanMr2OrLater()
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
                PlaybackEngine current = engine;
                if (current != null && current.isOpen()) {
                    lastPosition = engine.getCurrentTime();
                    Logger.log("MPS: LASTTIME: save: by Player: " + lastPosition);
                    prefs.edit().putLong("seekpos", lastPosition).commit();
                }
            } else {
                lastPosition = position;
                Logger.log("MPS: LASTTIME: save: by Time: " + lastPosition);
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
        cancelPlaybackTimer();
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

    public boolean wasPlayCommandReceived() {
        try {
            PlaybackEngine current = engine;
            if (current == null) {
                return false;
            }
            int state = current.getMode();
            // A stopped player with a finished queue counts as pending. States 1 and 5 count only
            // when the player has recorded a play command.
            if (state == 0 && isQueueFinished()) {
                return true;
            }
            if ((state == 1 || state == 5) && engine.getIntInfo("PlayCommandReceived") != 0) {
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    public boolean moveTrack(boolean async, boolean backward) {
        // Runs in the background only when the feature flag allows it and the caller asked for
        // async. The result is then unknown, so true is returned.
        if ((!FeatureFlags.useBackgroundCommands() ? false : async) && isColorCacheEnabled()) {
            AsyncRunner.execute(false, new AsyncRunner.Task() {
                @Override
                public boolean doInBackground() {
                    // moveTrackNow takes a forward flag, which is why backward is inverted.
                    return MediaPlaybackService.accessPlayNext(MediaPlaybackService.this, !backward);
                }

                @Override
                public void onPostExecute(boolean success) {}
            });
            return true;
        }
        return playNext(!backward);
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

    public ArrayList<MediaFile2> getQueue() {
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
                if (getNotificationStyle() == 0 && BuildUtils.isJellyBeanOrLater()
                        && prefs.getBoolean("notification_use_expanded_FLAG", true)
                        && !prefs.getBoolean("notification_hide_progress_FLAG", true)) {
                    updateNotification(false);
                }
                if (BuildUtils.isJellyBeanOrLater() && FeatureFlags.broadcastsProgress()) {
                    updateWidgets("com.selneria.jetaudio.progresschanged");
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
                    final MediaFile2 plItem = queue.get(i);
                    serializer.attribute(null, "Index", Integer.toString(i));
                    serializer.attribute(null, "FilePath", plItem.getPath());
                    serializer.attribute(null, "TrackId", Long.toString(plItem.getId()));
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
        if ((!FeatureFlags.useBackgroundCommands() ? false : async) && isColorCacheEnabled()) {
            AsyncRunner.execute(false, new AsyncRunner.Task() {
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
            PlaybackEngine current = engine;
            // Without an initialized player, the last saved position is used. An exception yields
            // 0.
            position = current != null && current.isOpen() ? engine.getCurrentTime() : lastPosition;
        } catch (Exception e) {}
        return position;
    }

    public final void notifyChanged(String what) {
        notifyStateChanged(what, false);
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
        return LatencyKeyUtil.isBlank(artist)
                ? getResources().getString(R.string.default_twit_header)
                .replace("%t", LatencyKeyUtil.convertCharset(getTrackName(), charsetName))
                : getResources().getString(R.string.default_twit_header2)
                .replace("%t", LatencyKeyUtil.convertCharset(getTrackName(), charsetName))
                .replace("%a", LatencyKeyUtil.convertCharset(artist, charsetName));
    }

    public final void sendAvrcpBroadcast(String what, boolean force) {
        if (!prefs.getBoolean("notification_use_bluetooth_avrcp_FLAG", true)) {
            return;
        }
        boolean bluetoothA2dpOn = audioManager.isBluetoothA2dpOn();
        // Only a change from disconnected to A2DP-on forces the full sequence. The flag is
        // cleared while A2DP is off.
        if (!bluetoothA2dpConnected && bluetoothA2dpOn) {
            bluetoothA2dpConnected = bluetoothA2dpOn;
            force = true;
        } else if (!bluetoothA2dpOn) {
            bluetoothA2dpConnected = false;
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
        if ((!FeatureFlags.useBackgroundCommands() ? false : async) && isColorCacheEnabled()) {
            AsyncRunner.execute(false, new AsyncRunner.Task() {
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
            if (hasPlaylist()) {
                MediaSession session = this.mediaSession;
                int playingState = 3;
                if (session != null) {
                    if (what.contentEquals("com.selneria.jetaudio.metachanged")) {
                        String title = LatencyKeyUtil.convertCharset(getTrackName(), charsetName);
                        String artist = LatencyKeyUtil.decodeTextOrDefault(getArtistName(),
                                getString(R.string.unknown_artist_name), charsetName);
                        String album = LatencyKeyUtil.decodeTextOrDefault(getAlbumName(),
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
                        if (playlist.hasMediaId()) {
                            builder.putString("android.media.metadata.MEDIA_ID", Long.toString(getAudioId()));
                        } else {
                            builder.putString("android.media.metadata.MEDIA_ID", getPath());
                        }
                        if (!BuildUtils.supportsCutoutModeAlways() && !DisplaySettings.useOriginalArtwork(this)) {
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
                                                bitmap = BitmapUtils.blurBitmap(getBaseContext(), bitmap, 4.0F, 200, true);
                                            } else if (blurLevel == 2) {
                                                bitmap = BitmapUtils.blurBitmap(getBaseContext(), bitmap, 8.0F, 200, true);
                                            } else if (blurLevel == 3) {
                                                bitmap = BitmapUtils.blurBitmap(getBaseContext(), bitmap, 14.0F, 200, true);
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
                        updatePlaybackState();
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
                            String title = LatencyKeyUtil.convertCharset(getTrackName(), charsetName);
                            String artist = LatencyKeyUtil.decodeTextOrDefault(getArtistName(),
                                    getString(R.string.unknown_artist_name), charsetName);
                            String album = LatencyKeyUtil.decodeTextOrDefault(getAlbumName(),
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
                            if (BuildUtils.isJellyBeanMr2OrLater()) {
                                // The remote control state is 2 when not playing and 3 when
                                // playing. playbackSpeed is in percent, so 100 gives a rate of
                                // 1.0.
                                remoteClient.setPlaybackState(!isPlaying() ? 2 : playingState, getPosition(),
                                        cachedRow / 100.0F);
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
                releaseRemoteControl(false);
            }
        } catch (Exception e) {}
    }

    public long seekTo(long position, boolean save) {
        if (save) {
            saveSeekPosition(position);
        }
        PlaybackEngine current = engine;
        if (current != null && current.isOpen()) {
            // The target is clamped to the range 0 to duration. When save is set, the stored
            // position is the unclamped argument, and a negative value there means the player
            // position is read instead.
            long target = Math.min(Math.max(position, 0L), getDuration());
            long result = engine.seekTo(target);
            // While paused, the notification is refreshed so it shows the new time.
            if (!isPlaying()) {
                updateNotification(false);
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
    public final int getPreviousIndex(boolean peek) {
        try {
            ArrayList<MediaFile2> items = queue;
            if (items != null && items.size() != 0) {
                int size = queue.size();
                // In shuffle the previous track comes from the history stack. Entries outside the
                // current queue size are skipped. The current position is recorded in
                // randomHistory, capped at 100, unless peeking.
                if (shuffleMode == 1) {
                    logQueue(randomHistory, "queue_prev_before " + queuePosition);
                    if (!peek) {
                        pushTrackToQueueFront(randomHistory, queuePosition, 100);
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
                        int count = countRemainingIndices(randomHistory, queuePosition, -1, candidates);
                        if (count > 0) {
                            // The pick is clamped so it never exceeds the last queue index.
                            position = Math.min(pickRandomIndex(candidates, count), size - 1);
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
                            position = Math.min(pickRandomIndex(candidates, total), size - 1);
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
            sendPebbleUpdate();
        }
    }

    public void seekToBookmark() {
        try {
            PlaybackEngine current = engine;
            if (current != null && current.isOpen() && bookmarkPosition > 0L) {
                Logger.log("MPS: LASTTIME: seekToBMK: " + bookmarkPosition);
                seekTo(bookmarkPosition, false);
                // The bookmark is cleared after seeking, both in memory and in the store, so it
                // applies only once.
                bookmarkPosition = 0L;
                saveLastPosition(true);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public final boolean isColorCacheEnabled() {
        return true;
    }

	/**
	 * Sneaky rethrow: the cast to T is erased at runtime, so a checked Throwable leaves callers
	 * that never declared it. The declared return type only lets a caller write "throw
	 * rethrow(e)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
		throw (T) th;
	}

	@TargetApi(21)
	public class MediaSessionCallback extends MediaSession.Callback {

		// state used to interpret media button presses
		public boolean pressHandled = true;
		public HeadsetClickTimer headsetTimer = null;
		public long lastPressTime = 0L;
		public long pressWindow = 1000L;
		public int pressTapCount = 0;
		public long pressStartTime = 0L;
		public boolean longPressFired = false;
		// The service the network folder tasks play on.
		public final MediaPlaybackService service = MediaPlaybackService.this;

		public static void dispatchCommand(MediaSessionCallback callback, Context context, String command) {
			callback.sendCommand(context, command);
		}

		public final void playMediaItems(java.util.ArrayList<MediaFile2> queue, int index, boolean isShuffle) {
			// A null or empty queue does nothing, so the current playback is not stopped.
			if (!(queue == null) && queue.size() > 0) {
				accessCancelPendingSeek(MediaPlaybackService.this);
				stopPlayback(false);
				if (isShuffle) {
					// Collections.shuffle reorders the caller's list in place. It runs before
					// openQueue, so index refers to the shuffled order.
					Collections.shuffle(queue);
				}
				openQueue(queue, index);
				applyFadeAndPlay();
			}
		}

		public final void playFromMediaItems(java.util.ArrayList<MediaFile2> queue, String mediaId, boolean isShuffle) {
			int pos = -1;

			if (mediaId != null) {
				if (mediaId.equals("__PLAY_ALL__")) {
					pos = 0;
				} else if (mediaId.equals("__SHUFFLE_ALL__")) {

				} else if (!(queue == null)) {
					try {
						// "$<n>" selects a queue position, anything else is a song id
						if (!mediaId.startsWith("$")) {
							long si = Long.valueOf(mediaId);
							for (int i = 0; i < queue.size(); i++) {
								if (queue.get(i).getId() == si) {
									pos = i;
									break;
								}
							}
							Logger.log("MPS: AUTO: playFromMediaItems: " + si + " -> pos: " + pos);
						} else {
							// "$3" selects queue position 3. The number is not range-checked here.
							pos = Integer.parseInt(mediaId.substring(1));
							Logger.log("MPS: AUTO: playFromMediaItems: pos: " + pos);
						}
					} catch (Exception ex) {
						Logger.log("MPS: AUTO: playFromMediaItems: error: " + ex.toString());
					}

					// With isShuffle false, a song id missing from the queue or a bad number falls
					// back to the first item instead of shuffling.
					if (pos < 0 && !isShuffle) {
						pos = 0;
					}
				}
			}

			// A negative pos means shuffle. It stays negative for "__SHUFFLE_ALL__", for a null
			// mediaId, and for an unmatched or unparsable id when isShuffle is true. Otherwise an
			// unmatched id has already been moved to 0.
			if (pos >= 0) {
				// PLAY
				playMediaItems(queue, pos, false);
			} else {
				// SHUFFLE
				playMediaItems(queue, 0, true);
			}
		}

		public final void playSongIds(long[] songIds, int index, boolean isShuffle) {
			if (!(songIds == null) && songIds.length > 0) {
				accessCancelPendingSeek(MediaPlaybackService.this);
				stopPlayback(false);
				if (isShuffle) {
					ArrayUtils.shuffle(songIds);
				}
				openQueueByIds(songIds, index);
				applyFadeAndPlay();
			}
		}

		public final void playFromSongIds(long[] songIds, String mediaId, boolean isShuffle) {
			int pos = -1;

			if (mediaId != null) {
				if (mediaId.equals("__PLAY_ALL__")) {
					pos = 0;
				} else if (mediaId.equals("__SHUFFLE_ALL__")) {

				} else if (!(songIds == null)) {
					try {
						// "$<n>" selects a queue position, anything else is a song id
						if (!mediaId.startsWith("$")) {
							long si = Long.valueOf(mediaId);
							for (int i = 0; i < songIds.length; i++) {
								if (songIds[i] == si) {
									pos = i;
									break;
								}
							}
							Logger.log("MPS: AUTO: playFromSongIds: " + si + " -> pos: " + pos);
						} else {
							pos = Integer.parseInt(mediaId.substring(1));
							Logger.log("MPS: AUTO: playFromSongIds: pos: " + pos);
						}
					} catch (Exception ex) {
						Logger.log("MPS: AUTO: playFromSongIds: error: " + ex.toString());
					}

					if (pos < 0 && !isShuffle) {
						pos = 0;
					}
				}
			}

			if (pos >= 0) {
				// PLAY
				playSongIds(songIds, pos, false);

			} else {
				// SHUFFLE
				playSongIds(songIds, 0, true);
			}
		}

		public final void sendCommand(Context context, String value) {
			// The context argument is not used. Every command goes through handleCommand with an
			// empty first argument.
			MediaPlaybackService.this.handleCommand("", value);
		}

		@Override
		public void onCommand(String command, Bundle args, ResultReceiver cb) {
			super.onCommand(command, args, cb);
		}

		@Override
		public void onCustomAction(String action, Bundle extras) {
			super.onCustomAction(action, extras);

			// Any exception, such as a null action, is ignored. finishLoadingState runs after
			// every action, recognised or not.
			try {
				if (action.equalsIgnoreCase("com.selneria.jetaudio.musicservicecommand.shuffle")) {
					toggleShuffle();
				} else if (action.equalsIgnoreCase("com.selneria.jetaudio.musicservicecommand.repeat")) {
					toggleRepeat();
				} else if (action.equalsIgnoreCase("com.selneria.jetaudio.musicservicecommand.favorite")) {
					toggleCurrentFavorite();
				} else if (action.equalsIgnoreCase("Crystalizer")) {
					String title_flag = MediaUtils.getXtalOnKey(MediaPlaybackService.this.getBaseContext());
					SharedPreferences prefs = getPrefs(MediaPlaybackService.this);
					int enableCrystalFlag;
					// toggle the stored state
					if (prefs.getBoolean(title_flag, false)) {
						enableCrystalFlag = 0;
					} else {
						enableCrystalFlag = 1;
					}

					// The player gets the new flag before it is persisted. commit writes
					// synchronously, so the stored state matches before this returns.
					JFilePlayer.setIntInfo("XTAL_Flag", enableCrystalFlag);

					getPrefs(MediaPlaybackService.this).edit().putBoolean(title_flag, enableCrystalFlag == 1).commit();
				}
				updateMediaSession(MediaPlaybackService.this);
			} catch (Exception ex) {
			}
		}

		@Override
		public void onFastForward() {
			sendCommand(MediaPlaybackService.this.getApplicationContext(), "fast_forward");
		}

		@Override
		public boolean onMediaButtonEvent(Intent mediaButtonIntent) {

			KeyEvent mediaButtonKey = (KeyEvent) mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

			Context context = MediaPlaybackService.this.getApplicationContext();

			// Without a KeyEvent extra the press is not handled here.
			if (mediaButtonKey == null) {
				return false;
			}

			int keyCode = mediaButtonKey.getKeyCode();
			int action = mediaButtonKey.getAction();
			int repeatCount = mediaButtonKey.getRepeatCount();
			long eventtime = mediaButtonKey.getEventTime();

			String cmd = null;

			switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				cmd = "next";
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				cmd = "previous";
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				cmd = "stop";
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				cmd = "pause";
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				cmd = "play";
				break;
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				cmd = "rewind";
				break;
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				cmd = "fast_forward";
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				cmd = "togglepause";
				break;
			case KeyEvent.KEYCODE_HEADSETHOOK:
				// The hook is used only when the preference allows it and the phone is idle, not
				// ringing or in a call.
				if (getPrefs(MediaPlaybackService.this).getBoolean("headset_control_use", true)
						&& ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE) {
					cmd = "headset";
				}
				break;
			default:
				break;
			}

			if (cmd != null) {
				if (action == KeyEvent.ACTION_DOWN) {
					if (repeatCount == 0) {
						pressHandled = false;
						longPressFired = false;
						lastPressTime = eventtime;
						pressWindow = 1000;
						pressTapCount = 0;
						pressStartTime = eventtime;
					} else if (lastPressTime > 0 && eventtime - lastPressTime < pressWindow) {
						// ignore key repeats that arrive within the window
						return true;
					}

					// Each accepted event restarts the 1000 ms window, so a held key acts about
					// once per second. With repeats at 50, 100 ... 950 ms all dropped, the repeat
					// at 1000 ms goes through.
					lastPressTime = eventtime;
					pressWindow = 1000;

					switch (keyCode) {
						case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
						case KeyEvent.KEYCODE_MEDIA_REWIND:
							sendCommand(context, cmd);
							pressHandled = true;
							pressTapCount++;
							break;
						case KeyEvent.KEYCODE_MEDIA_NEXT:
						case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
							// holding next/previous seeks
							if (repeatCount > 0) {
								if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
									sendCommand(context, "fast_forward");
								} else {
									sendCommand(context, "rewind");
								}
								pressHandled = true;
								pressTapCount++;
							}
							break;
						case KeyEvent.KEYCODE_HEADSETHOOK:
							// Fires once per hold, on the first accepted repeat at least 1000 ms
							// after the first down. longPressFired blocks a second firing, and
							// pressHandled stops the release from also sending "headset".
							if (!longPressFired && eventtime - pressStartTime >= 1000) {
								sendCommand(context, "headset_long");
								pressHandled = true;
								longPressFired = true;
							}
							break;
						default:
							break;
					}

				} else if (action == KeyEvent.ACTION_UP) {
					// a quick release after repeated seek steps sends one step the other way
					if (pressTapCount > 1 && eventtime - lastPressTime < 300) {
						switch (keyCode) {
							case KeyEvent.KEYCODE_MEDIA_NEXT:
							case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
								sendCommand(context, "rewind");
								break;
							case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
							case KeyEvent.KEYCODE_MEDIA_REWIND:
								sendCommand(context, "fast_forward");
								break;
							default:
								break;
						}
					}
					lastPressTime = 0;
					pressWindow = 1000;
					pressTapCount = 0;
					// pressHandled is still false only when nothing fired while the key was down.
					// Short taps of next, previous, play, pause, stop and togglepause are sent
					// here on release. Fast-forward, rewind, held next/previous and the long press
					// already acted on the down event.
					if (!pressHandled) {
						pressHandled = true;
						longPressFired = false;

						if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
							// A hook release at 1000 ms or later, with no long press fired, sends
							// nothing.
							if (eventtime - pressStartTime < 1000) {
								// The timer ticks every 100 ms. A single press fires after 5
								// ticks, about 500 ms. tickCount is not reset by setRequiredTicks,
								// so after a second press the double fires about 800 ms after the
								// first. onFinish at 1000 ms fires whatever is still armed.
								if (!getPrefs(MediaPlaybackService.this).getBoolean("double_triple_press_use", false)) {
									sendCommand(context, "headset");
								} else if (headsetTimer != null) {
									if (headsetTimer.armed) {
										// another press while the timer runs: wait longer after the second, fire at the third
										if (++headsetTimer.pressNumber == 2) {
											headsetTimer.setRequiredTicks(8);
										} else {
											headsetTimer.disarm();
											headsetTimer.fireAction();
										}
									} else {
										headsetTimer.arm(5);
									}
								} else {
									(headsetTimer = new HeadsetClickTimer(context, 1000L, 100L)).arm(5);
								}
							}
						} else {
							sendCommand(context, cmd);
						}
					}
				}

				// Every mapped key is claimed, including swallowed repeats. Unmapped keys, and a
				// hook that is disabled or pressed during a call, return false.
				return true;
			}

			return false;
		}

		@Override
		public void onPause() {
			accessCancelPendingSeek(MediaPlaybackService.this);
			sendCommand(MediaPlaybackService.this.getApplicationContext(), "pause");
		}

		@Override
		public void onPlay() {
			accessCancelPendingSeek(MediaPlaybackService.this);
			sendCommand(MediaPlaybackService.this.getApplicationContext(), "play");
		}

		@Override
		public void onPlayFromMediaId(String mediaId, Bundle extras) {
			Context context = MediaPlaybackService.this.getBaseContext();

			try
			{
				if (mediaId.equals("__PLAY_ALL__")) {
					long[] si = MediaUtils.getAllTrackIds(context);
					playSongIds(si, 0, false);
				}
				else if (mediaId.equals("__SHUFFLE_ALL__")) {

					long[] si = MediaUtils.getAllTrackIds(context);
					playSongIds(si, 0, true);
				}
				else if (mediaId.startsWith("__BY_PLAYLIST__")) {
					String si = MediaIdHelper.getCategoryValue(mediaId);
					String action = MediaIdHelper.getItemId(mediaId);
					if (si != null) {
						long playlistId = Long.parseLong(si);
						java.util.ArrayList<MediaFile2> queue = MediaUtils.getPlaylistTracks(context, playlistId, true);
						playFromMediaItems(queue, action, false);
					}
				}
				else if (mediaId.startsWith("__BY_SONG__")) {
					playFromSongIds(MediaUtils.getAllTrackIds(context), MediaIdHelper.getItemId(mediaId), true);
				}
				else if (mediaId.startsWith("__BY_ALBUMARTIST__") || mediaId.startsWith("__BY_COMPOSER__")) {
					// The album artist's or composer's tracks, read as the car's list of its albums reads them.
					ArrayList<ArtistListLoader.ArtistGroup> groups = ArtistListLoader.load(context,
							mediaId.startsWith("__BY_COMPOSER__") ? 3 : 2, MediaIdHelper.getCategoryValue(mediaId), null);
					if (groups.size() > 0) {
						playFromSongIds(groups.get(0).getTrackIds(), MediaIdHelper.getItemId(mediaId), true);
					}
				}
				else if (mediaId.startsWith("__BY_ARTIST__") || mediaId.startsWith("__BY_ARTIST_BY_ALBUM__")) {
					String si = MediaIdHelper.getCategoryValue(mediaId);
					String action = MediaIdHelper.getItemId(mediaId);
					if (si != null) {
						long artistId = Long.parseLong(si);
						long[] songIds = MediaUtils.getArtistTrackIds(context, artistId);
						// Artist, album and genre pass isShuffle true, so an unmatched item id
						// shuffles the whole list. Playlist and folder pass false, so it starts at
						// position 0.
						playFromSongIds(songIds, action, true);
					}
				}
				else if (mediaId.startsWith("__BY_ALBUM__")) {
					String si = MediaIdHelper.getCategoryValue(mediaId);
					String action = MediaIdHelper.getItemId(mediaId);
					if (si != null) {
						long albumId = Long.parseLong(si);
						long[] songIds = MediaUtils.getAlbumSongIds(context, albumId, null);
						playFromSongIds(songIds, action, true);
					}
				}
				else if (mediaId.startsWith("__BY_GENRE__")) {
					String si = MediaIdHelper.getCategoryValue(mediaId);
					String action = MediaIdHelper.getItemId(mediaId);
					if (si != null) {
						long genreId = Long.parseLong(si);
						long[] songIds = MediaUtils.getGenreTrackIds(context, genreId, false);
						playFromSongIds(songIds, action, true);
					}

				}
				else if (mediaId.startsWith("__BY_FOLDER__")) {
					String si = MediaIdHelper.getCategoryValue(mediaId);
					String action = MediaIdHelper.getItemId(mediaId);
					if (!TextUtils.isEmpty(si)) {
						File tableName = new File(si);

						java.util.ArrayList<MediaFile2> queue = MediaUtils.listFolderSongs(context, tableName, true, 0x2, 0);
						playFromMediaItems(queue, action, false);
					}
				}
				else if (mediaId.startsWith("__BY_NETWORK__")) {
					// The remote folder is listed in the background; PlayTrackCallback then plays it.
					String si = MediaIdHelper.getCategoryValue(mediaId);
					String action = MediaIdHelper.getItemId(mediaId);
					if (!TextUtils.isEmpty(si)) {
						new NetworkFolderLoadTask(this, si, action, false).execute();
					}
				}
			}
			catch (Exception e) {

			}
		}

		@Override
		public void onPlayFromSearch(final String searchQuery, final Bundle extras) {
			super.onPlayFromSearch(searchQuery, extras);
			accessCancelPendingSeek(MediaPlaybackService.this);
			Logger.log("MPS: MediaSession Callback: onPlayFromSearch: " + searchQuery);
			onPlayFromSearch2(searchQuery, extras);
		}

		@Override
		public void onRewind() {
			sendCommand(MediaPlaybackService.this.getApplicationContext(), "rewind");
		}

		@Override
		public void onSeekTo(long seekPos) {
			MediaPlaybackService.this.seekTo(seekPos, true);
		}

		@Override
		public void onSkipToNext() {
			accessCancelPendingSeek(MediaPlaybackService.this);
			// Order matters here. Player state is reset and the track change prepared, then
			// playback is stopped if audio focus was released, and only then is the skip command
			// sent.
			cancelPlaybackTimer();
			if (isUseSessionQueue(MediaPlaybackService.this)) {
				stopPlayback(false);
			}

			sendCommand(MediaPlaybackService.this.getApplicationContext(), "next_force_play");
		}

		@Override
		public void onSkipToPrevious() {
			accessCancelPendingSeek(MediaPlaybackService.this);
			cancelPlaybackTimer();
			if (isUseSessionQueue(MediaPlaybackService.this)) {
				stopPlayback(false);
			}

			sendCommand(MediaPlaybackService.this.getApplicationContext(), "previous_force_play");
		}

		@Override
		public void onSkipToQueueItem(long id) {
			accessCancelPendingSeek(MediaPlaybackService.this);
			if (isUseSessionQueue(MediaPlaybackService.this)) {
				stopPlayback(false);
			}
			// The queue item id is taken as the queue position. The long is truncated to int.
			setQueuePosition((int) id);
		}

		@Override
		public void onStop() {
			accessCancelPendingSeek(MediaPlaybackService.this);
			sendCommand(MediaPlaybackService.this.getApplicationContext(), "stop");
		}

		@Override
		public void onSetRating(Rating rating) {

		}

		// counts headset presses to tell single, double and triple presses apart
		public class HeadsetClickTimer extends CountDownTimer {

			public int tickCount = 0;
			public int targetTicks = 0;

			public int pressNumber = 0;

			public boolean armed = false;

			public Context context;

			public HeadsetClickTimer(Context context, long duration, long intervalMillis) {
				super(duration, intervalMillis);
				this.context = context;
				armed = false;
			}

			public void disarm() {
				armed = false;
				super.cancel();
			}

			/**
			 * Re-arming restarts the count at press one with a fresh tick budget.
			 */
			public void arm(int ticks) {
				armed = true;
				tickCount = 0;
				targetTicks = ticks;

				pressNumber = 1;

				super.start();
			}

			/**
			 * pressNumber 1 maps to single, 2 to double, and any higher number to triple.
			 */
			public void fireAction() {
				if (pressNumber == 0x1) {
					dispatchCommand(MediaSessionCallback.this, context, "headset");
				} else if (pressNumber == 0x2) {
					dispatchCommand(MediaSessionCallback.this, context, "headset_double");
				} else {
					dispatchCommand(MediaSessionCallback.this, context, "headset_triple");
				}
			}

			public void setRequiredTicks(int num) {
				targetTicks = num;
			}

			@Override
			public void onFinish() {
				// Fallback for when the countdown ends before targetTicks is reached. disarm in
				// onTick clears armed, so the action never fires twice.
				if (armed) {
					armed = false;
					fireAction();
				}
			}

			@Override
			public void onTick(long dt) {
				tickCount++;

				if (armed && tickCount >= targetTicks) {
					disarm();

					fireAction();
				}
			}
		}
	}

	// collects shake samples and runs the configured action when the window ends
	public class FadeTimer extends CountDownTimer {
		public int tickCounter = 0;
		public int sampleWindowTicks = 0;
		public int lastSign = 0; // 0 -> undefined, < 0 -> negative, > 0 -> positive
		public int negativeRun = 0;
		public int positiveRun = 0;

		public float maxNegative = 0.0f;
		public float maxPositive = 0.0f;

		public float negativeSum = 0.0f;
		public float positiveSum = 0.0f;

		public int negativeSwings = 0;
		public int positiveSwings = 0;

		public float currentNegative = 0.0f;
		public float currentPositive = 0.0f;

		public int negativeSamples = 0;
		public int positiveSamples = 0;

		public float negativeTotal = 0.0f;
		public float positiveTotal = 0.0f;

		public boolean active = false;

		public FadeTimer(long millisInFuture, long intervalMillis) {
			super(millisInFuture, intervalMillis);
			active = false;
		}

		/**
		 * A sign change starts a new swing and resets that side's run, peak and sum. Totals and
		 * sample counts keep growing for the whole window. A zero sample is ignored and leaves
		 * lastSign unchanged. The initial lastSign of 0 counts as a change for either sign.
		 */
		public void recordSample(float sample) {
			if (sample > 0) {
				if (lastSign <= 0) {
					positiveSwings++;
					positiveRun = 0;
					maxPositive = 0;
					positiveSum = 0;
				}
				positiveRun++;
				lastSign = 1;
				currentPositive = Math.abs(sample);

				maxPositive = Math.max(maxPositive, currentPositive);
				positiveSum += currentPositive;
				positiveTotal += currentPositive;
				positiveSamples++;
			} else if (sample < 0) {
				if (lastSign >= 0) {
					negativeSwings++;
					negativeRun = 0;
					maxNegative = 0;
					negativeSum = 0;
				}
				negativeRun++;
				lastSign = -1;

				currentNegative = Math.abs(sample);
				maxNegative = Math.max(maxNegative, currentNegative);
				negativeSum += currentNegative;
				negativeTotal += currentNegative;
				negativeSamples++;
			}
		}

		public void addOffset(int add) {
			// The window is measured in ticks, so a positive offset lengthens the current
			// detection.
			sampleWindowTicks += add;
		}

		public void stopDetection() {
			active = false;
			super.cancel();
		}

		public final void performShakeAction(int action, int sign) {
			// Action 0, the default for "twice", and unknown values do nothing. Action 1 depends
			// on direction: positive skips forward, negative calls playWithoutFade.
			switch (action) {
				case 0x1:
					if (sign > 0) {
						next(true);
					} else if (sign < 0) {
						previous(true, false, false);
					}
					break;
				case 0x2:
					next(true);
					break;
				case 0x3:
					previous(true, false, false);
					break;
				case 0x4:
					togglePlayback(true);
					break;
				case 0x5:
					toggleMute();
					break;
				default:
					break;
			}
		}

		public void startDetection(int setTicks, float firstSample) {
			active = true;
			tickCounter = 0;
			sampleWindowTicks = setTicks;
			lastSign = 0;
			negativeRun = 0;
			positiveRun = 0;
			maxNegative = 0;
			maxPositive = 0;
			negativeSum = 0;
			positiveSum = 0;
			currentNegative = 0;
			currentPositive = 0;
			negativeTotal = 0;
			positiveTotal = 0;
			negativeSamples = 0;
			positiveSamples = 0;
			negativeSwings = 0;
			positiveSwings = 0;
			// Every counter is cleared before the first sample is recorded, so that sample counts
			// toward the window.
			recordSample(firstSample);
			super.start();
		}

		public void evaluateShake() {
			setLastShakeTime(MediaPlaybackService.this, System.currentTimeMillis());

			final int onceAction;
			final int twiceAction;

			// Preference values are stored as strings. A non-numeric value throws
			// NumberFormatException out of this method.
			onceAction = Integer.valueOf(getPrefs(MediaPlaybackService.this).getString("shake_action_mode_once", "1"));
			twiceAction = Integer.valueOf(getPrefs(MediaPlaybackService.this).getString("shake_action_mode_twice", "0"));

			{
				// A side with no samples averages to NaN (float 0/0). NaN fails both ratio tests,
				// so the sample counts decide.
				float absNegativeAvgTotal = negativeTotal / negativeSamples;
				float absPositiveAvgTotal = positiveTotal / positiveSamples;

				// with similar average strength the side with more samples decides
				double x = Math.abs(absNegativeAvgTotal / absPositiveAvgTotal);
				// Averages of 2.0 and 1.0 give x = 2.0, and the stronger side wins. Averages of
				// 1.0 and 1.05 give x ≈ 0.95, so the counts decide. With equal counts, lastSign
				// keeps the sign of the last sample.
				if (x <= 0.9 || x >= 1.1) {
					if (absNegativeAvgTotal > absPositiveAvgTotal) {
						lastSign = -1;
					} else {
						lastSign = 1;
					}
				} else if (negativeSamples > positiveSamples) {
					lastSign = -1;
				} else if (negativeSamples < positiveSamples) {
					lastSign = 1;
				}

				boolean reverseFlag = getPrefs(MediaPlaybackService.this).getBoolean("shake_reverse_FLAG", false);
				if (reverseFlag) {
					lastSign = -1 * lastSign;
				}

			}

			// More than one swing on the winning side runs the "twice" action. Exactly one swing
			// runs the "once" action. Any other case does nothing.
			if (positiveSwings > 1 && lastSign > 0) {
				performShakeAction(twiceAction, lastSign);
				if (FeatureFlags.isDebugMode()) {
					makeToast("shake twice to right", Toast.LENGTH_SHORT).show();
				}
			} else if (negativeSwings > 1 && lastSign < 0) {
				performShakeAction(twiceAction, lastSign);
				if (FeatureFlags.isDebugMode()) {
					makeToast("shake twice to left", Toast.LENGTH_SHORT).show();
				}
			} else {

				if (positiveSwings == 1 && lastSign > 0) {
					performShakeAction(onceAction, lastSign);

					if (FeatureFlags.isDebugMode()) {
						makeToast("shake once to right", Toast.LENGTH_SHORT).show();
					}
					return;
				} else if (negativeSwings == 1 && lastSign < 0) {
					performShakeAction(onceAction, lastSign);
					if (FeatureFlags.isDebugMode()) {
						makeToast("shake once to left", Toast.LENGTH_SHORT).show();
					}
					return;
				}
			}

		}

		@Override
		public void onFinish() {
			// Covers a countdown that ends before sampleWindowTicks ticks, for example after
			// addOffset extends the window.
			if (active) {
				active = false;
				evaluateShake();
			}
		}

		@Override
		public void onTick(long dt) {
			tickCounter++;

			if (active && tickCounter >= sampleWindowTicks) {
				// stopDetection clears active before evaluating, so a later onFinish cannot
				// evaluate the same window again.
				stopDetection();
				evaluateShake();
			}
		}
	}

    public class FadeInTimer extends CountDownTimer {
        public int state = 1;
        public boolean running = false;

        public FadeInTimer(long millis, long interval, int state) {
            super(millis, interval);
            this.state = state;
            this.running = true;
        }

        @Override
        public void onFinish() {
            MediaPlaybackService.accessSendGapCountdown(MediaPlaybackService.this, -1L);
            this.running = false;
            // A negative state goes to the previous track when the timer ends, and a positive state
            // to the next one. -2 and 2 pass true, other values pass false. State 0 only clears the
            // countdown.
            if (this.state < 0) {
                if (this.state == -2) {
                    MediaPlaybackService.accessPlayPrevious(MediaPlaybackService.this, true);
                } else {
                    MediaPlaybackService.accessPlayPrevious(MediaPlaybackService.this, false);
                }
            } else if (this.state > 0) {
                if (this.state == 2) {
                    MediaPlaybackService.accessPlayNext(MediaPlaybackService.this, true);
                } else {
                    // If the move with false fails, it is retried once with true.
                    if (!MediaPlaybackService.accessPlayNext(MediaPlaybackService.this, false)) {
                        MediaPlaybackService.accessPlayNext(MediaPlaybackService.this, true);
                    }
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The 300 ms margin keeps the pending value ahead of the remaining fade time. For
            // example, 700 ms left stores 1000. onFinish resets it to -1.
            MediaPlaybackService.accessSendGapCountdown(MediaPlaybackService.this, millisUntilFinished + 300L);
        }
    }

    /**
     * Every call goes through JFilePlayer's static methods, so all engine instances drive the same
     * player state.
     */
    public class PlaybackEngine {
        public static void accessLoadBgvProfile(PlaybackEngine engine, String profileName) {
            engine.loadBgvProfile(profileName);
        }

        public static void accessApplyAm3dSettings(PlaybackEngine engine, int[] paramArray) {
            engine.applyAm3dSettings(paramArray);
        }

        public void setIntInfos(String[] paramNames, int[] paramValues) {
            if (paramValues == null) return;
            // A null value array or a length mismatch sends nothing. An exception stops the loop,
            // leaving earlier parameters already applied.
            if (paramNames.length != paramValues.length) return;
            try {
                for (int i = 0; i < paramValues.length; ++i)
                    JFilePlayer.setIntInfo(paramNames[i], paramValues[i]);
            } catch (Exception ex) {
            }
        }

        public final void loadBgvProfile(String profileName) {
            String bgvProfile = "";
            InputStream is = null;

            if (profileName != null && !profileName.isEmpty()) {
                // A null or empty name falls back to the default headphones profile.
                bgvProfile = "BGV_Profiles/" + profileName + ".bgvx";
            } else {
                bgvProfile = "BGV_Profiles/Headphones/[Phoenix Headphones].bgvx";
            }
            try {
                is = getAssets().open(bgvProfile);
            } catch (Exception e) {
                // replace() rewrites every "bgvx" in the path, including any inside the profile
                // name. If neither asset opens, no profile data is sent.
                String bgvProfileFallback = bgvProfile.replace("bgvx", "bgva");
                try {
                    is = getAssets().open(bgvProfileFallback);
                } catch (Exception e2) {

                }
            }
            if (is != null) {
                try {
                    byte[] bProfile = new byte[4096];
                    // At most 4096 bytes from a single read are passed, and size is whatever that
                    // read returned.
                    int size = is.read(bProfile, 0, bProfile.length);
                    JFilePlayer.setByteArrayInfo("BGV_Profile", bProfile, size);
                } catch (Exception e) {

                } finally {
                    try {
                        is.close();
                    } catch (Exception e) {

                    }
                }
            }
        }

        public final void applyAm3dSettings(int[] paramArray)
        {
            PlaybackEngine.this.setIntInfos(EffectParamNames.names, paramArray);
        }

        public byte[] getByteInfo(String name) {
            try {
                return JFilePlayer.getByteArrayInfo(name);
            } catch (Exception ex) {
                return null;
            }
        }

        public void close() {
            JFilePlayer.close();
        }

        public long getLength() {
            return JFilePlayer.getLength();
        }

        public int getIntInfo(String name) {
            return JFilePlayer.getIntInfo(name);
        }

        public int getMode() {
            return JFilePlayer.getMode();
        }

        public long getCurrentTime() {
            return JFilePlayer.getCurrentTime();
        }

        public String getStringInfo(String name, String encoding) {
            return getDecodedStringInfo(name, encoding, true);
        }

        public PlaybackEngine(Context context, Handler h) {
            // The handler is set before init, and the output flags are sent only after init,
            // before initEffects pushes the stored effect settings.
            JFilePlayer.setHandler(h);
            JFilePlayer.init(context);
            JFilePlayer.setIntInfo("ExtSfx", MediaPlaybackService.getPrefs(MediaPlaybackService.this).getBoolean(
                    "ext_sfx_FLAG", false) ? 1 : 0);
            JFilePlayer.setIntInfo("OutputResolution", MediaPlaybackService.getPrefs(MediaPlaybackService.this).getBoolean(
                    "hra_engine_FLAG2", false) ? 1 : 0);
            initEffects();
        }

        public void initEffects() {
            Logger.log("SFX_PROFILE: InitEngineEffect");
            SharedPreferences settings = MediaPlaybackService.getPrefs(MediaPlaybackService.this);
            Context context = MediaPlaybackService.this.getApplicationContext();
            JFilePlayer.setIntInfo("Pan",
                    settings.getInt(MediaUtils.getPanPrefKey(context), 100) - 100);
            JFilePlayer.setIntInfo("Preamp",
                    settings.getInt(MediaUtils.getPreampKey(context), 10) - 10);

            JFilePlayer.setIntInfo("Pitch_Correction",
                    settings.getBoolean("pitch_correction_FLAG", true) ? 1 : 0);

            JFilePlayer.setIntInfo("Mono_Output", settings.getBoolean("mono_output_FLAG", false) ? 1 : 0);
            // The replay-gain values are cached on the service because both open paths resend them
            // after doOpen. They must be cached before they are read back below.
            MediaPlaybackService.setCachedWidth(MediaPlaybackService.this,
                    settings.getBoolean("replaygain_combined", false)
                    ? 1
                    : 0);
            MediaPlaybackService.setCachedHeight(MediaPlaybackService.this,
                    settings.getBoolean("replaygain_flag", false)
                    ? 1
                    : 0);
            // The stored gain is offset by 12. The default 12 sends 0, and 18 sends 6.
            MediaPlaybackService.setCachedCol(MediaPlaybackService.this,
                    settings.getInt("replaygain_gain", 12) - 12);
            JFilePlayer.setIntInfo("ReplayGain_Combined", MediaPlaybackService.getCachedWidth(MediaPlaybackService.this));
            JFilePlayer.setIntInfo("ReplayGain_Flag", MediaPlaybackService.getCachedHeight(MediaPlaybackService.this));
            JFilePlayer.setIntInfo("ReplayGain_Gain", MediaPlaybackService.getCachedCol(MediaPlaybackService.this));
            applyEqualizerSettings(MediaUtils.loadSfxPreset(context, -1));

            JFilePlayer.setIntInfo("EQ_Flag", settings.getBoolean(MediaUtils.getEqEnabledKey(context), true) ? 1 : 0);
            // The gain count is stored as a string with a default of "32". A non-numeric stored
            // value makes parseInt throw out of initEffects.
            this.setIntArrayInfo("EQ_Gains", MediaUtils.loadEqPreset(context, Integer.parseInt(settings.getString(MediaUtils.getEqPresetKey(context), Integer.toString(32)))));
            if (FeatureFlags.isBgvEnabled()) {
                JFilePlayer.setIntInfo("BGV_Flag",
                        settings.getBoolean(MediaUtils.getBgvOnKey(context), false) ? 1 : 0);
                JFilePlayer.setIntInfo("BGV_HEAR_Flag",
                        settings.getBoolean(MediaUtils.getBgvHearKey(context), false) ? 1 : 0);
                int bgvMode = settings.getInt(MediaUtils.getBgvOutputKey(context), 0);
                String profileName = "";
                switch (bgvMode)
                {
                    case 0:
                        profileName = "Headphones/" + settings.getString(
                                MediaUtils.getBgvHeadphoneProfileKey(context), "[Phoenix Headphones]");
                        break;
                    case 1:
                        profileName = "Speakers/" + settings.getString(
                                MediaUtils.getBgvSpeakerProfileKey(context), "[Toledo Speakers]");
                        break;
                    case 2:
                        profileName = "Bluetooth/" + settings.getString(
                                MediaUtils.getBgvBluetoothProfileKey(context), "[Las Vegas General]");
                        break;
                    // Any other mode gives an empty name, which loadBgvProfile maps to the default
                    // headphones profile.
                    default:
                        profileName = "";
                        break;
                }
                this.loadBgvProfile(profileName);
                JFilePlayer.setIntInfo("BGV_HP_Flag",
                        settings.getBoolean(MediaUtils.getBgvHpFlagKey(context, bgvMode), false) ? 1 : 0);
                JFilePlayer.setIntInfo("BGV_HP_Mode", settings.getInt(MediaUtils.getBgvHpModeKey(context, bgvMode), 0));
            }
            if (FeatureFlags.isAm3dEnabled()) {
                JFilePlayer.setIntInfo("AM3D_Flag",
                        settings.getBoolean(MediaUtils.getAm3dOnKey(context), false) ? 1 : 0);
                applyAm3dSettings(MediaUtils.loadAm3dSettings(context, -1));
            }
            if (FeatureFlags.isXtalEnabled()) {
                JFilePlayer.setIntInfo("XTAL_Flag",
                        settings.getBoolean(MediaUtils.getXtalOnKey(context), false) ? 1 : 0);
                JFilePlayer.setIntInfo("XTAL_Depth",
                        settings.getInt(MediaUtils.getXtalDepthKey(context), 50));
                JFilePlayer.setIntInfo("XTAL_Mode", settings.getInt(MediaUtils.getXtalModeKey(context), 0));
            }
        }

        public void applyEqualizerSettings(int[] params)
        {
            PlaybackEngine.this.setIntInfos(
                    EqParamNames.names, params);
            // params needs at least 15 entries. Entries 13 and 14 are cached even when setIntInfos
            // sends nothing, and doOpen reads them on every open.
            MediaPlaybackService.setCachedDuration(MediaPlaybackService.this, params[13]);
            MediaPlaybackService.setCachedPosition(MediaPlaybackService.this, params[14]);
        }

        public boolean isOpen() {
            return JFilePlayer.isOpen();
        }

        public boolean openWithCrossfade(String path, int duration) {
            try {
                boolean ok = false;
                if (path.startsWith("content://")) {
                    path = MediaUtils.getPathFromUri(MediaPlaybackService.this, path);
                }
                MediaPlaybackService.accessCancelPlaybackTimer(MediaPlaybackService.this);
                // A crossfade into the next track is tried first. Only a fresh doOpen resends the
                // replay-gain values. Here they are sent whether or not doOpen succeeded.
                if (JFilePlayer.doXFadeForNext(MediaPlaybackService.getCrossfadeSkipOption(MediaPlaybackService.this), path, duration)) {
                    ok = true;
                } else {
                    ok = JFilePlayer.doOpen(path, duration,
                            MediaPlaybackService.getRouteType(MediaPlaybackService.this),
                            MediaPlaybackService.getSessionPlaybackState(MediaPlaybackService.this),
                            MediaPlaybackService.getCachedDuration(MediaPlaybackService.this),
                            MediaPlaybackService.getCachedPosition(MediaPlaybackService.this),
                            MediaPlaybackService.getCachedRow(MediaPlaybackService.this));
                    setIntInfo("ReplayGain_Combined", MediaPlaybackService.getCachedWidth(MediaPlaybackService.this));
                    setIntInfo("ReplayGain_Flag", MediaPlaybackService.getCachedHeight(MediaPlaybackService.this));
                    setIntInfo("ReplayGain_Gain", MediaPlaybackService.getCachedCol(MediaPlaybackService.this));
                }
                return ok;
            } catch (Exception ex) {
                return false;
            }
        }

        /**
         * Returns 1 when the crossfade took the track, 2 after a successful fresh open, and 0 when
         * both fail. The engine monitor serialises concurrent opens.
         */
        public int openForPlayback(int mode, String path, int fadeDuration) {
            synchronized (this) {
                if (JFilePlayer.doXFadeForNext(mode, path, fadeDuration)) {
                    return 1;
                }

                if (JFilePlayer.doOpen(path, fadeDuration,
                        MediaPlaybackService.getRouteType(MediaPlaybackService.this),
                        MediaPlaybackService.getSessionPlaybackState(MediaPlaybackService.this),
                        MediaPlaybackService.getCachedDuration(MediaPlaybackService.this),
                        MediaPlaybackService.getCachedPosition(MediaPlaybackService.this),
                        MediaPlaybackService.getCachedRow(MediaPlaybackService.this))) {
                    // Replay-gain values are sent only after a successful open.
                    setIntInfo("ReplayGain_Combined", MediaPlaybackService.getCachedWidth(MediaPlaybackService.this));
                    setIntInfo("ReplayGain_Flag", MediaPlaybackService.getCachedHeight(MediaPlaybackService.this));
                    setIntInfo("ReplayGain_Gain", MediaPlaybackService.getCachedCol(MediaPlaybackService.this));
                    return 2;
                }
                return 0;
            }
        }

        public void stopPlayback() {
            JFilePlayer.stop();
        }

        public void startPlayback(boolean useFade) {
            if (!useFade) {
                // The two calls differ only in the third argument, which is 1 when fading.
                JFilePlayer.doStartPlayback(0, 2000, 0, 0);
            } else {
                JFilePlayer.doStartPlayback(0, 2000, 1, 0);
            }
        }

        public boolean setIntInfo(String name, int value) {
            return JFilePlayer.setIntInfo(name, value);
        }

        public void setIntArrayInfo(String name, int[] values) {
            JFilePlayer.setIntArrayInfo(name, values, values.length);
        }

        public void setStrInfo(String name, String value) {
            JFilePlayer.setStrInfo(name, value);
        }

        public void togglePause(boolean useFade) {
            if (useFade) {
                // In mode 2 the pause fades out. Otherwise, local files resume faded in.
                if (getMode() == 2) {
                    JFilePlayer.setIntInfo("FadeOutPause", 1);
                } else if (!UrlUtils.isKnownUrl(MediaPlaybackService.getPlaylist(MediaPlaybackService.this).getPath())) {
                    int currPos = JFilePlayer.getCurrentTime();
                    // Local files resume 1000 ms earlier, so the fade-in does not swallow audio.
                    // For example, a pause at 5000 ms resumes from 4000. Positions at or below
                    // 1000 ms are not moved. Network URLs skip both the rewind and the fade-in.
                    if (currPos > 1000) {
                        JFilePlayer.seek(
                                currPos - 1000);
                    }
                    JFilePlayer.setIntInfo("FadeInResume", 1);
                }
            }
            JFilePlayer.pause_or_resume();
        }

        public long seekTo(long msec) {
            // The position is cast to int. The requested msec is returned, not the position the
            // player settled on.
            JFilePlayer.seek((int) msec);
            MediaPlaybackService.accessNotifyChanged(MediaPlaybackService.this, "com.selneria.jetaudio.playstatechanged");
            return msec;
        }

        public String getDecodedStringInfo(String name, String encoding,
                                           boolean replaceUnicodeInputPlus) {
            try {
                byte[] valueBytes = JFilePlayer.getByteArrayInfo(name);
                if (null != valueBytes) {
                    if (TextUtils.isEmpty(encoding)) {
                        // A null or empty encoding defaults to ISO-8859-1, which maps every byte
                        // to a character.
                        encoding = "8859_1";
                    }
                    return LatencyKeyUtil.decodeBytes(valueBytes, encoding,
                            replaceUnicodeInputPlus);
                }
                // Missing data gives an empty string, while an exception gives null, so callers
                // must handle both.
                return "";
            } catch (Exception ex) {
                return null;
            }
        }

        public void resetTrial() {
            JFilePlayer.setIntInfo("Trial_Reset", 0);
        }
    }

    /**
     * Fields
     */
    public IBinder binder = new LocalBinder();

    /**
     * 内部クラス：ローカルなバインダーを定義
     *
     */
    public class LocalBinder extends Binder {
        /**
         * The caller gets this service instance itself, so the binder is only usable within the
         * same process.
         */
        public MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    /**
     * Listener of the bound player screen (Activity_Base.serviceListener), set when the
     * screen connects. It declares no callbacks: the screen learns of changes from the
     * service's broadcasts.
     */
    public interface Listener {
    }

    public Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Fields
     */
    public TelephonyManager telephonyManager = null;

    /**
     * The service starts with no audio focus and no ducking allowed.
     */
    public AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;

    /**
     * Every message is dispatched on msg.what: 8732 carries engine events, 8750 a toast and 8751 a
     * deferred audio focus update. Any other value is ignored.
     */
    public class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // playback engine event; arg1 holds the event type
                case 8732:
                    switch (msg.arg1) {
                        // track (chapter) changed; arg2 holds the new chapter
                        case 22:
                            Logger.log("MPS: ENGINE: "
                                    + String.format("Track Changed to %d\n", Integer.valueOf(msg.arg2)));
                            int chapter = msg.arg2;
                            // A negative chapter leaves the index and track untouched, but the
                            // bookmark seek and broadcasts below still run.
                            if (chapter >= 0) {
                                Logger.log("MPS: Chapter Changed: " + getCurrentIndex(MediaPlaybackService.this)
                                        + " -> " + chapter);
                                // The track is reopened only when the engine reports a chapter
                                // other than the stored index, so the track already loaded is not
                                // opened a second time. The index is stored after the open either
                                // way.
                                if (getCurrentIndex(MediaPlaybackService.this) != chapter) {
                                    openTrackAt(chapter, true);
                                }
                                setQueuePosition(MediaPlaybackService.this, chapter);
                                accessBuildMediaSessionQueue(MediaPlaybackService.this, "com.selneria.jetaudio.metachanged");
                            }
                            seekToBookmark();
                            MediaPlaybackService.updateMediaSession(MediaPlaybackService.this);
                            MediaPlaybackService.accessNotifyChanged(MediaPlaybackService.this, "com.selneria.jetaudio.metachanged");
                            accessNotifyStateChanged(MediaPlaybackService.this, "com.selneria.jetaudio.playstatechanged", true);
                            resetRepeatAB();
                            sendLastFmMetaChange(0);
                            Logger.log("AD: FullScreen Ad: music changed");
                            FullScreenAdManager.onMusicEvent(getApplicationContext(), true);
                            setErrorCount(MediaPlaybackService.this, 0);
                            break;
                        case 500:
                        case 501:
                        case 502:
                        case 503:
                        case 505:
                            // The event code is passed along with arg2 so that one method handles
                            // all five volume events.
                            MediaPlaybackService.accessAdjustVolume(
                                    MediaPlaybackService.this, msg.arg1, msg.arg2);
                            break;
                        case 504:
                            MediaPlaybackService.accessUpdateEffect(
                                    MediaPlaybackService.this, msg.arg1, msg.arg2);
                            break;
                        // engine mode changed
                        case 4:
                            // The branch depends on the engine's current mode, not on the message.
                            // Per the log text, mode 2 is Play, 3 Pause, 1 Stop, 6 Buffering, 5
                            // Connecting and 4 Seek.
                            switch (MediaPlaybackService.getEngine(MediaPlaybackService.this).getMode()) {
                                case 2:
                                    Logger.log("MPS: ENGINE: Mode Changed to -> Play\n");
                                    MediaPlaybackService.accessNotifyChanged(MediaPlaybackService.this, "com.selneria.jetaudio.playstatechanged");
                                    MediaPlaybackService.this.updateNotification(true);
                                    // The wake lock is held from Play until Stop or a Pause with
                                    // arg2 of 0. A Pause with any other arg2 leaves it held.
                                    MediaPlaybackService.getWakeLock(MediaPlaybackService.this).acquire();
                                    accessLaunchLockScreen(MediaPlaybackService.this, getApplicationContext(), false);
                                    break;
                                case 3:
                                    Logger.log("MPS: ENGINE: Mode Changed to -> Pause\n");
                                    if (msg.arg2 == 0) {
                                        MediaPlaybackService.accessNotifyChanged(MediaPlaybackService.this, "com.selneria.jetaudio.playstatechanged");
                                        MediaPlaybackService.getWakeLock(MediaPlaybackService.this).release();
                                    }
                                    // When the fade flag has never been stored it counts as
                                    // enabled.
                                    if (MediaPlaybackService.getPrefs(MediaPlaybackService.this).getBoolean("fadein_fadeout_FLAG", true)) {
                                        if (msg.arg2 == 1) {
                                            MediaPlaybackService.accessUpdateTrackDuration(MediaPlaybackService.this);
                                            MediaPlaybackService.accessStartIdleTimer(MediaPlaybackService.this);
                                        } else {
                                            MediaPlaybackService.this.updateNotification(false);
                                        }
                                    } else {
                                        MediaPlaybackService.accessUpdateTrackDuration(MediaPlaybackService.this);
                                        MediaPlaybackService.accessScheduleIdleUpdate(MediaPlaybackService.this);
                                    }
                                    break;
                                case 1:
                                    Logger.log("MPS: ENGINE: Mode Changed to -> Stop: arg2: " + msg.arg2);
                                    MediaPlaybackService.accessNotifyChanged(MediaPlaybackService.this, "com.selneria.jetaudio.playstatechanged");
                                    MediaPlaybackService.this.resetRepeatAB();
                                    // arg2 of 100 or more: playback ended rather than stopped by the user
                                    if (msg.arg2 >= 100) {
                                        MediaPlaybackService.setResumePending(MediaPlaybackService.this, true);
                                        MediaPlaybackService.this.sendLastFmMetaChange(3);
                                        MediaPlaybackService.accessScheduleIdleUpdate(MediaPlaybackService.this);
                                        if (msg.arg2 == 101) {
                                            // For arg2 of 101 the current time is saved as a
                                            // pending seek before stopPlayback runs, so the
                                            // position survives the stop. It is saved only when
                                            // the engine exists and is open.
                                            if (MediaPlaybackService.getEngine(MediaPlaybackService.this) != null
                                                    && MediaPlaybackService.getEngine(MediaPlaybackService.this).isOpen()) {
                                                MediaPlaybackService.setLastPosition(MediaPlaybackService.this,
                                                        MediaPlaybackService.getEngine(MediaPlaybackService.this).getCurrentTime());
                                            }
                                            MediaPlaybackService.this.stopPlayback();
                                        } else {
                                            MediaPlaybackService.accessAbandonAudioFocus(MediaPlaybackService.this);
                                        }
                                    }
                                    MediaPlaybackService.getWakeLock(MediaPlaybackService.this).release();
                                    break;
                                case 6:
                                    Logger.log("MPS: ENGINE: Mode Changed to -> Buffering\n");
                                    break;
                                case 5:
                                    Logger.log("MPS: ENGINE: Mode Changed to -> Connecting...\n");
                                    break;
                                case 4:
                                    Logger.log("MPS: ENGINE: Mode Changed to -> Seek...\n");
                                    break;
                                default:
                                    Logger.log("MPS: ENGINE: "
                                            + String.format("Mode Changed to %d", Integer.valueOf(msg.arg2)));
                                    break;
                            }
                            break;
                        // file opened
                        case 1:
                            // Opening a file sets playback state 1 and seeks to any bookmark. It
                            // then resets the A-B repeat before the session and broadcasts are
                            // refreshed.
                            setPlaybackState(MediaPlaybackService.this, 1);
                            seekToBookmark();
                            resetRepeatAB();
                            updateMediaSession(MediaPlaybackService.this);
                            accessNotifyChanged(MediaPlaybackService.this, "com.selneria.jetaudio.metachanged");
                            accessNotifyStateChanged(MediaPlaybackService.this, "com.selneria.jetaudio.playstatechanged", true);
                            setErrorCount(MediaPlaybackService.this, 0);
                            break;
                        // playback started
                        case 2:
                            Logger.log("MPS: ENGINE: Started\n");
                            sendLastFmMetaChange(0);
                            Logger.log("AD: FullScreen Ad: music started");
                            FullScreenAdManager.onMusicEvent(getApplicationContext(), true);
                            break;
                        case 8:
                            // In gap mode (Gapless_Flag 2) the next track follows after
                            // Gap_Time_Value seconds, counted down by the gap timer.
                            if (gapPending) {
                                playbackTimer = new FadeInTimer(prefs.getInt("Gap_Time_Value", 2) * 1000L, 1000L, 1);
                                playbackTimer.start();
                            } else {
                                playNext(false);
                            }
                            break;
                        case 9:
                            // Event 9 does not update audio focus at once. It posts 8751 to the
                            // delay handler one second later.
                            getDelayHandler(MediaPlaybackService.this).sendEmptyMessageDelayed(8751, 1000L);
                            break;
                        // engine error
                        case -1:
                            MediaPlaybackService.accessClearPlayback(MediaPlaybackService.this);
                            MediaPlaybackService.accessStartIdleTimer(MediaPlaybackService.this);
                            // On an engine error the volume levels are reset for the current
                            // playback state with a value of 0, after the foreground service is
                            // stopped.
                            MediaPlaybackService.accessHandleError(MediaPlaybackService.this, MediaPlaybackService.getPlaybackState(MediaPlaybackService.this), 0);
                            break;
                    }
                    break;
                // show a toast with the text in obj
                case 8750:
                    try {
                        // A null obj shows nothing. An obj that is not a String fails the cast and
                        // is discarded by the catch.
                        String message = (String) msg.obj;
                        if (message != null) MediaPlaybackService.this.makeToast(message, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        // discard
                    }
                    break;
                case 8751:
                    // Exceptions are swallowed because one thrown out of handleMessage would
                    // propagate out of the looper and end its thread.
                    try {
                        accessRegisterRemoteControl(MediaPlaybackService.this);
                    } catch (Exception ex) {
                        // discard
                    }
                    break;
            }
        }
    }

    /**
     * Setters for the effect values cached for doOpen, the focus-loss flag and the route type,
     * in the same form as the other static accessors.
     */
    public static int setCachedPosition(MediaPlaybackService service, int value) {
        service.cachedPosition = value;
        return value;
    }

    public static int setCachedDuration(MediaPlaybackService service, int value) {
        service.cachedDuration = value;
        return value;
    }

    public static int setCachedWidth(MediaPlaybackService service, int value) {
        service.cachedWidth = value;
        return value;
    }

    public static boolean setPausedByFocusLoss(MediaPlaybackService service, boolean value) {
        service.pausedByFocusLoss = value;
        return value;
    }

    public static int getRouteType(MediaPlaybackService service) {
        return service.routeType;
    }

    /**
     * Inserts items into the queue at position. A negative position replaces the whole queue, and
     * a position past the end (Integer.MAX_VALUE) appends.
     */
    public final void addTracks(ArrayList<MediaFile2> items, int position) {
        synchronized (this) {
            if (position < 0) {
                queue.clear();
                position = 0;
            }
            if (position > queue.size()) {
                position = queue.size();
            }
            queue.addAll(position, items);
        }
    }

    public final void addTrackIds(long[] ids, int position) {
        ArrayList<MediaFile2> items = new ArrayList<>(ids.length);
        for (long id : ids) {
            items.add(new MediaFile2(id));
        }
        addTracks(items, position);
    }

    /**
     * Starts the opened track. A new start clears the queue-finished flag that the engine's stop
     * event sets.
     */
    public final void startPlayback() {
        if (engine != null && engine.isOpen()) {
            resumePending = false;
            requestAudioFocus(false);
            engine.startPlayback(false);
        }
    }

    // Same as startPlayback, but fades in when the fade preference is on.
    public final void applyFadeAndPlay() {
        if (engine != null && engine.isOpen()) {
            resumePending = false;
            requestAudioFocus(false);
            engine.startPlayback(prefs.getBoolean("fadein_fadeout_FLAG", true));
        }
    }

    // Shows the newly opened current track without starting it.
    public final void playCurrent() {
        updatePlaybackState();
        updateNotification(false);
    }

    public void stop() {
        if (engine != null && engine.isOpen()) {
            engine.stopPlayback();
        }
    }

    /**
     * Set by the engine's stop event when a track played to its end (arg2 of 100 or more), and
     * cleared when playback starts again.
     */
    public final boolean isQueueFinished() {
        return resumePending;
    }

    /**
     * Steps past a track the engine could not play, in the direction of the last move (1 next,
     * -1 previous). Reason 0 is an engine error, 2 and 3 a failed step back or forward; a failed
     * open (reason 1) stays where it is. At most 10 failures in a row are skipped.
     */
    public final void handleError(int direction, int reason) {
        if (reason == 1 || direction == 0) {
            return;
        }
        errorCount++;
        if (errorCount >= 10 || errorCount >= queue.size()) {
            errorCount = 0;
            return;
        }
        if (direction < 0) {
            playPrevious(true);
        } else {
            playNext(true);
        }
    }

    // True at the head of the queue when nothing wraps around: no shuffle and no repeat-all.
    public final boolean isFirstTrack() {
        return queuePosition <= 0 && shuffleMode == 0 && repeatMode != 2;
    }

    public final boolean shouldRestartTrack() {
        return isPlayerOpen() && getPosition() > 0L;
    }

    public final void restartTrack() {
        seekTo(0L, true);
        sendLastFmMetaChange(0);
    }

    // The folder of the queue entry at index, or null.
    public final String getFolderAt(int index) {
        String path = queue.get(index).getPath();
        return path != null ? new File(path).getParent() : null;
    }

    // Jumps to the first queue entry after the current one that lies in another folder.
    public final void nextFolder() {
        synchronized (this) {
            if (queuePosition < 0 || queuePosition >= queue.size()) {
                return;
            }
            String folder = getFolderAt(queuePosition);
            for (int i = queuePosition + 1; i < queue.size(); i++) {
                if (!TextUtils.equals(folder, getFolderAt(i))) {
                    setQueuePosition(i);
                    return;
                }
            }
        }
    }

    // Jumps to the first entry of the folder that comes before the current track's folder.
    public final void previousFolder() {
        synchronized (this) {
            if (queuePosition <= 0 || queuePosition >= queue.size()) {
                return;
            }
            String folder = getFolderAt(queuePosition);
            int i = queuePosition - 1;
            while (i >= 0 && TextUtils.equals(folder, getFolderAt(i))) {
                i--;
            }
            if (i < 0) {
                return;
            }
            String previous = getFolderAt(i);
            while (i > 0 && TextUtils.equals(previous, getFolderAt(i - 1))) {
                i--;
            }
            setQueuePosition(i);
        }
    }

    // True when the current track has no artwork of its own, so the notification keeps the default colour.
    public final boolean isTrackReady() {
        return !hasPlaylist() || playlist.isArtMissing();
    }

    // Notification backgrounds are drawn opaque.
    public final int adjustBackgroundColor(int color) {
        return color | 0xFF000000;
    }

    /**
     * Voice search from the media session: plays the songs whose title, artist or album contains
     * the query. An empty query plays every song, shuffled.
     */
    public final void onPlayFromSearch2(String query, Bundle extras) {
        long[] ids = null;
        if (TextUtils.isEmpty(query)) {
            ids = MediaUtils.getAllTrackIds(getBaseContext());
            if (ids != null) {
                ArrayUtils.shuffle(ids);
            }
        } else {
            String like = "%" + query + "%";
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Audio.Media._ID},
                        "is_music=1 AND (title LIKE ? OR artist LIKE ? OR album LIKE ?)",
                        new String[] {like, like, like}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    ids = new long[cursor.getCount()];
                    for (int i = 0; cursor.moveToNext(); i++) {
                        ids[i] = cursor.getLong(0);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (ids != null && ids.length > 0) {
            stopPlayback(false);
            openQueueByIds(ids, 0);
            applyFadeAndPlay();
        }
    }

    /**
     * Records the new audio route (type, name, and the time a Bluetooth route appeared, which
     * isBluetoothAutoStart reads), also where SfxProfileManager reads it, tells the app with
     * com.selneria.jetaudio.audioRouteChanged and, with "sfx_profile_auto_switch" on, selects the
     * route's profile.
     */
    @TargetApi(16)
    public final void onRouteChanged(MediaRouter.RouteInfo info) {
        if (info == null) {
            return;
        }
        // The player reads getOutputTypeCode as 2 for Bluetooth and 0 for any other output.
        int type = info.getDeviceType() == MediaRouter.RouteInfo.DEVICE_TYPE_BLUETOOTH ? 2 : 0;
        String name = String.valueOf(info.getName());
        if (type == routeType && name.equals(routeName)) {
            return;
        }
        routeType = type;
        routeName = name;
        SharedPreferences.Editor editor = prefs.edit().putInt("sfx_audio_route_current", type);
        if (type == 2) {
            bluetoothConnectTime = SystemClock.uptimeMillis();
            editor.putString("sfx_audio_route_current_name", name);
        }
        editor.commit();
        Logger.sendBroadcast(this, new Intent("com.selneria.jetaudio.audioRouteChanged"));
        if (prefs.getBoolean("sfx_profile_auto_switch", false)) {
            SfxProfileManager.applyProfile(this, type, false);
        }
    }

    // Keeps the media session active only while playback is.
    public final void setPlaybackActive(boolean active) {
        if (mediaSession != null) {
            mediaSession.setActive(active);
        }
    }

    // The receivers onDestroy does not release itself: battery and Pebble.
    public final void releaseReceivers() {
        Logger.unregisterReceiverSafely(this, batteryReceiver);
        if (pebbleRegistered) {
            Logger.unregisterReceiverSafely(this, pebbleDataReceiver);
            Logger.unregisterReceiverSafely(this, pebbleAckReceiver);
            Logger.unregisterReceiverSafely(this, pebbleNackReceiver);
            pebbleRegistered = false;
        }
    }

    // The native engine opens the audio output itself, so there is no silent track to start here.
    public final void startSilentSound() {
    }

    public final boolean supportsSessionQueue() {
        return useSessionQueue;
    }

    /**
     * Resets the shuffle bookkeeping after entries were removed. clearAll (empty queue) also drops
     * the history, the play-next list and the play order.
     */
    public final void updateShuffleOrder(boolean clearAll) {
        randomHistory.clear();
        if (clearAll) {
            history.clear();
            nextQueue.clear();
            playOrder.clear();
        }
    }

    // Engine event 504; its meaning is not known here, so it is only logged.
    public final void updateEffect(int event, int value) {
        Logger.log("MPS: ENGINE: event " + event + ": " + value);
    }

    /**
     * Next track for the next_force_play command. Unless dontPlay is set, playback is started if
     * the move left it stopped.
     */
    public final boolean skipWithOptions(boolean async, boolean forcePlay, boolean dontPlay) {
        boolean moved = next(async);
        if (moved && forcePlay && !dontPlay && !async && !isPlaying()) {
            startPlayback();
        }
        return moved;
    }

    // True while the queue holds tracks; the browsers then ask whether to add to it or replace it.
    public boolean hasQueue() {
        synchronized (this) {
            return queue.size() > 0;
        }
    }

    // The engine is connecting to a network track (mode 5).
    public boolean isPreparing() {
        return getPlayState() == 5;
    }

    /**
     * Returns -1 when there is no playlist.
     */
    public long getArtistId() {
        synchronized (this) {
            if (!hasPlaylist()) {
                return -1L;
            }
            return playlist.getArtistId();
        }
    }

    /**
     * Returns -1 when there is no playlist.
     */
    public long getPlayingGenreId() {
        synchronized (this) {
            if (!hasPlaylist()) {
                return -1L;
            }
            return playlist.getGenreId();
        }
    }

    /**
     * The large art of the current track, for the 4x4 and 5x5 widgets.
     */
    public Bitmap getAlbumArt(int searchMethod, boolean cropToFill, int squareShape) {
        synchronized (this) {
            if (!hasPlaylist()) {
                return null;
            }
            return playlist.getArtForSize(searchMethod, cropToFill, squareShape);
        }
    }

    // The session token in the form the Android Auto browser service takes; null without a session.
    public MediaSessionCompat.Token getSessionToken() {
        return MediaSessionCompat.Token.fromToken(getMediaSessionToken());
    }

    /**
     * Reads the queue the service saved in queue.xml, for screens that start before the service.
     */
    public static ArrayList<MediaFile2> loadQueue(Context context) throws IOException {
        ArrayList<MediaFile2> tracks = new ArrayList<>();
        // Before the service first saves a queue there is none: the queue is empty.
        if (context.getFileStreamPath("queue.xml").isFile()) {
            loadQueueFromFile(context, "queue.xml", tracks);
        }
        return tracks;
    }

    /**
     * Creates the engine again, so that options it reads when it starts (ExtSfx) take effect, and
     * opens the current track again at the position it had.
     */
    public void restartEngine(boolean respectResumeFlag) {
        synchronized (this) {
            long position = getPosition();
            if (engine != null) {
                engine.close();
            }
            engine = new PlaybackEngine(getBaseContext(), delayHandler);
            if (openCurrent(respectResumeFlag) && position > 0L) {
                seekTo(position, false);
            }
        }
    }

    /**
     * A remote folder held no playable track: media controllers are told that there is no music.
     */
    public static void handleEmptyPlayback(MediaPlaybackService service) {
        MediaSession session = service.mediaSession;
        if (session != null) {
            session.setPlaybackState(new PlaybackState.Builder()
                    .setState(PlaybackState.STATE_ERROR, 0L, 0f)
                    .setErrorMessage(service.getString(R.string.auto_playback_state_no_music))
                    .build());
        }
    }
}
