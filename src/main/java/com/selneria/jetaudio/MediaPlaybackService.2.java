package com.selneria.jetaudio;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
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
import android.widget.Toast;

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
import java.util.List;
import java.util.Random;
import java.util.Vector;
import unnamed.ArtLoader;
import unnamed.PlaylistItem;
import unnamed.SettingsUtils;
import unnamed.TrackInfo;
import unnamed.TtsAnnouncer;

@TargetApi(21)
public class MediaPlaybackService extends Service implements SensorEventListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * These fields are static, so every instance in the process shares them, and they outlive any
	 * single service instance.
	 */
	public static int counter = 0;
	public static int sessionCount = 0;
	public static TtsAnnouncer cacheHelper = null;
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
	public IBinder mBinder = new LocalBinder();
	public int shuffleMode = 0;
	public int repeatMode = 0;
	public int playCount = 0;
	public long[] playList = null;			// idtracks
	/**
	 * 500 is only the starting capacity. The Vector grows past it and does not cap the order.
	 */
	public Vector<Integer> playOrder = new Vector<Integer>(500);
	public ArrayList<PlaylistItem> queue = new ArrayList<PlaylistItem>();
	public TrackInfo playlist = new TrackInfo();
	/**
	 * Starts at -1, before any queue entry is chosen.
	 */
	public int queuePosition = -1;
	public long bookmarkPosition = 0;
	public long lastPosition = 0;
	/**
	 * Like playOrder, 500 is the starting capacity, not a limit.
	 */
	public Vector<Integer> history = new Vector<Integer>(500);
	public BroadcastReceiver mediaButtonReceiver2 = null;
	public boolean bound = false;
	public boolean crossfadeEnabled = false;
	public int duckCount = 0;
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
	 * Java's alias for ISO-8859-1.
	 */
	public String charsetName = "8859_1";
	public TelephonyManager telephonyManager = null;
	/**
	 * -1 until the first headset broadcast arrives, and the headset receiver relies on that.
	 */
	public int connectionState = -1;
	public boolean bluetoothA2dpConnected = false;
	public boolean audioFocusLost = false;
	public PebbleKit.PebbleAckReceiver pebbleAckReceiver = null;
	public PebbleKit.PebbleNackReceiver pebbleNackReceiver = null;
	public Handler mainHandler2 = null;
	public List<MediaSession.QueueItem> queueItems = null;
	public BroadcastReceiver becomingNoisyReceiver = null;
	public AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;
	public RemoteControlClient remoteClient = null;
	public MediaSession mediaSession = null;
	public int sessionPlaybackState = 1;
	public boolean forceBackgroundUpdate = false;
	public ServiceHandler serviceHandler = new ServiceHandler();
	public FadeTimer fadeTimer = null;
	public final int headsetPlugIn;
	public final int headsetPlugOut;
	public final int maxVolume;
	public AudioFocusRequest audioFocusRequest;
	public boolean callIdle;
	public PhoneStateListener phoneStateListener;
	public BroadcastReceiver headsetReceiver;
	public long timerEndTime;
	public boolean resumePending;
	public Handler delayHandler;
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
	public long lastTickTime;
	public long lastTickPosition;
	public final Handler positionHandler;
	public float lastAcceleration;
	public long lastShakeTime;
	public IdleTimer idleTimer;
	public boolean idleTimerActive;
	public ArtLoader artLoader;
	public final int seekMsgUpdate;
	public final int seekMsgReset;
	public final int seekDelayMillis;
	public final Handler seekHandler;
	public int routeType;
	public String routeName;
	public long routeChangedTime;
	public MediaRouter mediaRouter;
	public MediaRouter.Callback mediaRouterCallback;
	public int routeCount;
	public BroadcastReceiver refreshReceiver;

	public class TrackEntry {
		public long entryId;
		public String trackName;
		public String trackPath;
	}

	// Sleep Mode 타이머
	public class SleepTimer extends CountDownTimer {
		public boolean running = false;
		public long remainingMillis;
		
		public SleepTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Set to the full duration so getRemainingMillis gives a value before the first tick
			// arrives.
			this.remainingMillis = millisInFuture;
			// Marked running at construction, before start() is called on the timer.
			running = true;
		}
		public long getRemainingMillis() { return remainingMillis; }

		public void onFinish() {
			// Cleared first so anything that checks running during the stop already sees the timer
			// as finished.
			running = false;
			boolean shouldNotify = false;
			// Engine states 3 and 1 skip the stop and the toast. Every other state stops with a
			// fade and tells the user. broadcastTimerStatus(false) is sent in every case.
			switch ( getEngineState() ) {
				case 3:
				case 1:
					break;
				default:
					stopWithFade(false);
					shouldNotify = true;
					break;
			}
			if ( shouldNotify ) {
				Toast toast = makeToast(getResources().getString(R.string.timer_finish_message), Toast.LENGTH_LONG);
				toast.show();
			}
			broadcastTimerStatus(false);
		}

		public void onTick(long millisUntilFinished) {	// 남은 시간 갱신
			// Updated only on ticks, so this value can lag behind real time by up to one
			// countDownInterval.
			this.remainingMillis = millisUntilFinished;
		}
	}

	public static class RandomPicker {
		public Random random = new Random();
		public int lastIndex;
		public int nextRandomIndex(int maxIndex) {
			int nextIndex;
			do {
				nextIndex = random.nextInt(maxIndex);
			} while (nextIndex == lastIndex && maxIndex > 1);
			lastIndex = nextIndex;
			return nextIndex;
		}
	}

	public class LocalBinder extends Binder {
		public MediaPlaybackService getService() {
			// Hands out this very instance. Clients can call it directly only when they run in the
			// same process.
			return MediaPlaybackService.this;
		}
	}

	public MediaPlaybackService() {
		headsetPlugIn = 1;
		headsetPlugOut = 2;
		maxVolume = 255;
		audioFocusRequest = null;
		callIdle = true;
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String phoneNumber) {
				// 통화 중(ringing/offhook)이면 false, idle이면 true
				if (state != 0) {
					// Only ringing (1) and off-hook (2) clear callIdle. Any other nonzero state
					// leaves it as it was.
					if (state == 1 || state == 2) {
						MediaPlaybackService.setCallIdle(MediaPlaybackService.this, false);
					}
				} else {
					MediaPlaybackService.setCallIdle(MediaPlaybackService.this, true);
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
		delayHandler = null;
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
						SettingsUtils.sendIntCommand(service, "PowerModeChange", "PowerMode", MediaPlaybackService.getPowerMode(service));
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
				if (command.equalsIgnoreCase("LockscreenModeChange")) {
					MediaPlaybackService.accessNotifyChange(MediaPlaybackService.this, "com.selneria.jetaudio.metachanged");
				} else if (command.equalsIgnoreCase("Shake")) {
					// A missing "flag" extra reads as false and unregisters the shake listener.
					if (intent.getBooleanExtra("flag", false)) {
						MediaPlaybackService.accessRegisterShakeListener(MediaPlaybackService.this);
					} else {
						MediaPlaybackService.accessUnregisterShakeListener(MediaPlaybackService.this);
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
					MediaPlaybackService.accessResetNotificationCache(MediaPlaybackService.this, true);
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
					MediaPlaybackService.accessSendStateBroadcast(MediaPlaybackService.this, "com.selneria.jetaudio.progresschanged");
				}
			}
		};
		positionMsgUpdate = 1;
		positionMsgReset = 2;
		lastTickTime = 0;
		lastTickPosition = 0;
		positionHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				int what = message.what;
				// The code compares the literals 1 and 2, not positionMsgUpdate and
				// positionMsgReset. Those fields must keep these values. Message 1 applies the
				// computed next position, message 2 passes -1, and any other what is ignored.
				if (what != 1) {
					if (what == 2) {
						MediaPlaybackService.accessUpdatePosition(MediaPlaybackService.this, -1L);
					}
				} else {
					MediaPlaybackService service = MediaPlaybackService.this;
					MediaPlaybackService.accessUpdatePosition(service, MediaPlaybackService.accessComputeNextPosition(service));
				}
			}
		};
		lastAcceleration = 0.0F;
		lastShakeTime = 0;
		idleTimer = null;
		idleTimerActive = false;
		artLoader = null;
		seekMsgUpdate = 1;
		seekMsgReset = 2;
		seekDelayMillis = 2000;
		seekHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				int what = message.what;
				// Same scheme as the position handler: 1 applies the pending seek, 2 applies -1,
				// and other values are ignored. The literals must match seekMsgUpdate and
				// seekMsgReset.
				if (what != 1) {
					if (what == 2) {
						MediaPlaybackService.accessApplySeek(MediaPlaybackService.this, -1L);
					}
				} else {
					MediaPlaybackService service = MediaPlaybackService.this;
					MediaPlaybackService.accessApplySeek(service, MediaPlaybackService.accessGetPendingSeek(service));
				}
			}
		};
		routeType = -1;
		routeName = "";
		routeChangedTime = 0;
		mediaRouter = null;
		mediaRouterCallback = null;
		routeCount = 0;
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MediaPlaybackService.accessRefreshState(MediaPlaybackService.this);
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
		service.registerShakeListener();
	}

	public static int setCachedCol(MediaPlaybackService service, int value) {
		service.cachedCol = value;
		return value;
	}

	public static void accessUnregisterShakeListener(MediaPlaybackService service) {
		service.unregisterShakeListener();
	}

	public static void accessNotifyChange(MediaPlaybackService service, String what) {
		service.notifyChange(what);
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

	public static void accessSendStateBroadcast(MediaPlaybackService service, String what) {
		service.sendStateBroadcast(what);
	}

	public static int getPlaybackState(MediaPlaybackService service) {
		return service.playbackState;
	}

	public static void accessPause(MediaPlaybackService service, boolean flag) {
		service.pause(flag);
	}

	public static int setPlaybackState(MediaPlaybackService service, int value) {
		service.playbackState = value;
		return value;
	}

	public static long accessComputeNextPosition(MediaPlaybackService service) {
		return service.computeNextPosition();
	}

	public static int getCrossfadeSkipOption(MediaPlaybackService service) {
		return service.crossfadeSkipOption;
	}

	public static void accessUpdatePosition(MediaPlaybackService service, long position) {
		service.updatePosition(position);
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

	public static void accessLoadSettings(MediaPlaybackService service, Context context, boolean flag) {
		service.loadSettings(context, flag);
	}

	public static int setCrossfadeTime(MediaPlaybackService service, int value) {
		service.crossfadeTime = value;
		return value;
	}

	public static void accessSaveQueue(MediaPlaybackService service) {
		service.saveQueue();
	}

	public static void accessUpdateMetadata(MediaPlaybackService service) {
		service.updateMetadata();
	}

	public static boolean isIdleTimerActive(MediaPlaybackService service) {
		return service.idleTimerActive;
	}

	public static int accessGetQueueSize(MediaPlaybackService service) {
		return service.getQueueSize();
	}

	public static long accessGetPendingSeek(MediaPlaybackService service) {
		return service.getPendingSeek();
	}

	public static int getCachedPosition(MediaPlaybackService service) {
		return service.cachedPosition;
	}

	public static void accessApplySeek(MediaPlaybackService service, long position) {
		service.applySeek(position);
	}

	public static int getCachedWidth(MediaPlaybackService service) {
		return service.cachedWidth;
	}

	public static void accessOnRouteChanged(MediaPlaybackService service, MediaRouter.RouteInfo info) {
		service.onRouteChanged(info);
	}

	public static void accessNotifyChangeDelayed(MediaPlaybackService service, String what, boolean flag) {
		service.notifyChangeDelayed(what, flag);
	}

	public static void accessRefreshState(MediaPlaybackService service) {
		service.refreshState();
	}

	public static TrackInfo getPlaylist(MediaPlaybackService service) {
		return service.playlist;
	}

	public static SharedPreferences getPrefs(MediaPlaybackService service) {
		return service.prefs;
	}

	public static void accessSetBookmark(MediaPlaybackService service, long position) {
		service.setBookmark(position);
	}

	public static boolean accessReleaseAudioFocus(MediaPlaybackService service, boolean flag) {
		return service.releaseAudioFocus(flag);
	}

	public static boolean accessAcquireAudioFocus(MediaPlaybackService service, boolean flag) {
		return service.acquireAudioFocus(flag);
	}

	public static void accessScheduleAction(MediaPlaybackService service, int action, long delay) {
		service.scheduleAction(action, delay);
	}

	public static void accessScheduleDelayedAction(MediaPlaybackService service, int action, long delay) {
		service.scheduleDelayedAction(action, delay);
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

	public static void accessRefreshWidgets(MediaPlaybackService service) {
		service.refreshWidgets();
	}

	public static MediaAppWidgetProvider_3x3 getWidget3x3(MediaPlaybackService service) {
		return service.widget3x3;
	}

	public static void accessHideNotification(MediaPlaybackService service) {
		service.hideNotification();
	}

	public static boolean setAutoPlay(MediaPlaybackService service, boolean value) {
		service.autoPlay = value;
		return value;
	}

	public static void accessSetForeground(MediaPlaybackService service, boolean flag) {
		service.setForeground(flag);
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

	public static void accessOnPrepared(MediaPlaybackService service) {
		service.onPrepared();
	}

	public static AudioManager getAudioManager(MediaPlaybackService service) {
		return service.audioManager;
	}

	public static ServiceHandler getServiceHandler(MediaPlaybackService service) {
		return service.serviceHandler;
	}

	public static Handler getMainHandler(MediaPlaybackService service) {
		return service.mainHandler2;
	}

	public static int getQueuePosition(MediaPlaybackService service) {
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

	public static boolean accessIsSupportedFile(MediaPlaybackService service, String path) {
		return service.isSupportedFile(path);
	}

	public static void accessStopPlayback(MediaPlaybackService service, boolean flag) {
		service.stopPlayback(flag);
	}

	public static void accessSendChangeBroadcast(MediaPlaybackService service, String what, boolean flag) {
		service.sendChangeBroadcast(what, flag);
	}

	public static void accessResetNotificationCache(MediaPlaybackService service, boolean flag) {
		service.resetNotificationCache(flag);
	}

	public static void accessUpdateLockscreen(MediaPlaybackService service) {
		service.updateLockscreen();
	}

	public static boolean setCallIdle(MediaPlaybackService service, boolean value) {
		service.callIdle = value;
		return value;
	}

	public static void accessShowNotification(MediaPlaybackService service) {
		service.showNotification();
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

	public static void accessUpdateSetting(MediaPlaybackService service, int first, int second) {
		service.updateSetting(first, second);
	}

	public static void accessBroadcastTimerStatus(MediaPlaybackService service, boolean flag) {
		service.broadcastTimerStatus(flag);
	}

	public static void accessAdjustVolume(MediaPlaybackService service, int first, int second) {
		service.adjustVolume(first, second);
	}

	public static boolean accessCheckPlayable(MediaPlaybackService service, boolean first, boolean second) {
		return service.checkPlayable(first, second);
	}

	public static PendingIntent getServicePendingIntent(Context context, Intent intent) {
		return PendingIntent.getService(context, 0, intent, 0);
	}

	public static void accessOnCompletion(MediaPlaybackService service) {
		service.onCompletion();
	}

	public static int accessNextIndex(MediaPlaybackService service) {
		return service.nextIndex();
	}

	public static void accessRelease(MediaPlaybackService service) {
		service.release();
	}

	public static int accessPrevIndex(MediaPlaybackService service) {
		return service.prevIndex();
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

	public boolean skip(boolean force, boolean fromUser) {
		// Same as skipWithOptions with the last option off.
		return skipWithOptions(force, fromUser, false);
	}
}
