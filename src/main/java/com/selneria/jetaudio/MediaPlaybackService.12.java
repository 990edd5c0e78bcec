package com.selneria.jetaudio;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.media.Rating;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_2x3;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.MediaIdParser;
import unnamed.TrackInfo;
import unnamed.TtsAnnouncer;
import unnamed.PlaylistItem;
import unnamed.AppUtils;
import unnamed.FeatureFlags;
import unnamed.ArrayUtils;
import unnamed.ContentUtils;

@TargetApi(21)
public class MediaPlaybackService extends Service
		implements SensorEventListener, AudioManager.OnAudioFocusChangeListener {

	public static int counter = 0;
	public static int broadcastCount = 0;
	public static TtsAnnouncer cacheHelper = null;
	public static int instanceCount = 0;

	public int audioFocusState;
	public ComponentName mediaButtonComponent;
	public int shuffleMode = 0;
	public TrackInfo playlist = new TrackInfo();
	public MediaAppWidgetProvider_2x3 widget2x3 = MediaAppWidgetProvider_2x3.getInstance();
	public boolean notifyDirty = false;
	public FadeInTimer fadeInTimer = null;
	public boolean bluetoothA2dpConnected;
	public int audioRoute;
	public int cachedHeight;
	public long alarmTime;
	public final int am3dFlag;
	public final int am3dMode;
	public final Handler playerHandler;
	public int pendingCount;
	public String currentPath;
	public long lastEventTime;
	public MediaRouter mediaRouter;
	public MediaRouter.Callback routeCallback;
	public int routeType;
	public BroadcastReceiver noisyReceiver;

	/**
	 * Sneaky rethrow: the cast to T is erased at runtime, so a checked Throwable leaves callers
	 * that never declared it. The declared return type only lets a caller write "throw
	 * rethrow(e)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
		throw (T) th;
	}

	public class TrackEntry {
		public long entryId;
		public String path;
		public String title;

		public TrackEntry() {}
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

		public static void dispatchCommand(MediaSessionCallback callback, Context context, String command) {
			callback.sendCommand(context, command);
		}

		public final void playMediaItems(java.util.ArrayList<PlaylistItem> queue, int index, boolean isShuffle) {
			// A null or empty queue does nothing, so the current playback is not stopped.
			if (!(queue == null) && queue.size() > 0) {
				resetPlayerState(MediaPlaybackService.this);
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

		public final void playFromMediaItems(java.util.ArrayList<PlaylistItem> queue, String mediaId, boolean isShuffle) {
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
								long si2 = queue.get(i).getId();
								if (si2 == si) {
									pos = i;
									break;
								}
							}
							AppUtils.logInfo("MPS: AUTO: playFromMediaItems: " + si + " -> pos: " + pos);
						} else {
							String s1 = mediaId.substring(1);
							// "$3" selects queue position 3. The number is not range-checked here.
							pos = Integer.parseInt(s1);
							AppUtils.logInfo("MPS: AUTO: playFromMediaItems: pos: " + pos);
						}
					} catch (Exception ex) {
						AppUtils.logInfo("MPS: AUTO: playFromMediaItems: error: " + ex.toString());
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
				resetPlayerState(MediaPlaybackService.this);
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
							AppUtils.logInfo("MPS: AUTO: playFromSongIds: " + si + " -> pos: " + pos);
						} else {
							String s1 = mediaId.substring(1);
							pos = Integer.parseInt(s1);
							AppUtils.logInfo("MPS: AUTO: playFromSongIds: pos: " + pos);
						}
					} catch (Exception ex) {
						AppUtils.logInfo("MPS: AUTO: playFromSongIds: error: " + ex.toString());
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
					cycleRepeatMode();
				} else if (action.equalsIgnoreCase("com.selneria.jetaudio.musicservicecommand.favorite")) {
					toggleCurrentFavorite();
				} else if (action.equalsIgnoreCase("Crystalizer")) {
					String title_flag = ContentUtils.getCrystalizerPrefKey(MediaPlaybackService.this.getBaseContext());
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
				finishLoadingState(MediaPlaybackService.this);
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
			resetPlayerState(MediaPlaybackService.this);
			sendCommand(MediaPlaybackService.this.getApplicationContext(), "pause");
		}

		@Override
		public void onPlay() {
			resetPlayerState(MediaPlaybackService.this);
			sendCommand(MediaPlaybackService.this.getApplicationContext(), "play");
		}

		@Override
		public void onPlayFromMediaId(String mediaId, Bundle extras) {
			Context context = MediaPlaybackService.this.getBaseContext();

			try
			{
				if (mediaId.equals("__PLAY_ALL__")) {
					long[] si = ContentUtils.getAllSongIds(context);
					playSongIds(si, -1, false);
				}
				else if (mediaId.equals("__SHUFFLE_ALL__")) {

					long[] si = ContentUtils.getAllSongIds(context);
					playSongIds(si, 0, true);
				}
				else if (mediaId.startsWith("__BY_PLAYLIST__")) {
					String si = MediaIdParser.getCategoryValue(mediaId);
					String action = MediaIdParser.getItemId(mediaId);
					if (si != null) {
						long a1 = Long.parseLong(si);
						java.util.ArrayList<PlaylistItem> queue = ContentUtils.getPlaylistItems(context, a1, true);
						playFromMediaItems(queue, action, false);
					}
				}
				else if (mediaId.startsWith("__BY_ARTIST__")) {
					String si = MediaIdParser.getCategoryValue(mediaId);
					String action = MediaIdParser.getItemId(mediaId);
					if (si != null) {
						long a1 = Long.parseLong(si);
						long[] songIds = ContentUtils.getArtistSongIds(context, a1);
						// Artist, album and genre pass isShuffle true, so an unmatched item id
						// shuffles the whole list. Playlist and folder pass false, so it starts at
						// position 0.
						playFromSongIds(songIds, action, true);
					}
				}
				else if (mediaId.startsWith("__BY_ALBUM__")) {
					String si = MediaIdParser.getCategoryValue(mediaId);
					String action = MediaIdParser.getItemId(mediaId);
					if (si != null) {
						long a1 = Long.parseLong(si);
						long[] songIds = ContentUtils.getAlbumSongIds(context, a1, null);
						playFromSongIds(songIds, action, true);
					}
				}
				else if (mediaId.startsWith("__BY_GENRE__")) {
					String si = MediaIdParser.getCategoryValue(mediaId);
					String action = MediaIdParser.getItemId(mediaId);
					if (si != null) {
						long a1 = Long.parseLong(si);
						long[] songIds = ContentUtils.getGenreSongIds(context, a1, false);
						playFromSongIds(songIds, action, true);
					}

				}
				else if (mediaId.startsWith("__BY_FOLDER__")) {
					String si = MediaIdParser.getCategoryValue(mediaId);
					String action = MediaIdParser.getItemId(mediaId);
					if (!TextUtils.isEmpty(si)) {
						File tableName = new File(si);

						java.util.ArrayList<PlaylistItem> queue = ContentUtils.getFolderItems(context, tableName, true, 0x2, 0);
						playFromMediaItems(queue, action, false);
					}
				}
			}
			catch (Exception e) {

			}
		}

		@Override
		public void onPlayFromSearch(final String searchQuery, final Bundle extras) {
			super.onPlayFromSearch(searchQuery, extras);
			resetPlayerState(MediaPlaybackService.this);
			AppUtils.logInfo("MPS: MediaSession Callback: onPlayFromSearch: " + searchQuery);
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
			resetPlayerState(MediaPlaybackService.this);
			// Order matters here. Player state is reset and the track change prepared, then
			// playback is stopped if audio focus was released, and only then is the skip command
			// sent.
			prepareTrackChange();
			if (isFocusReleased(MediaPlaybackService.this)) {
				stopPlayback(false);
			}

			Context context2 = MediaPlaybackService.this.getApplicationContext();
			sendCommand(context2, "next_force_play");
		}

		@Override
		public void onSkipToPrevious() {
			resetPlayerState(MediaPlaybackService.this);
			prepareTrackChange();
			if (isFocusReleased(MediaPlaybackService.this)) {
				stopPlayback(false);
			}

			Context context2 = MediaPlaybackService.this.getApplicationContext();
			sendCommand(context2, "previous_force_play");
		}

		@Override
		public void onSkipToQueueItem(long id) {
			resetPlayerState(MediaPlaybackService.this);
			if (isFocusReleased(MediaPlaybackService.this)) {
				stopPlayback(false);
			}
			// The queue item id is taken as the queue position. The long is truncated to int.
			setQueuePosition((int) id);
		}

		@Override
		public void onStop() {
			resetPlayerState(MediaPlaybackService.this);
			Context context2 = MediaPlaybackService.this.getApplicationContext();
			sendCommand(context2, "stop");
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
						skipToNext(true);
					} else if (sign < 0) {
						playWithoutFade(true, false);
					}
					break;
				case 0x2:
					skipToNext(true);
					break;
				case 0x3:
					playWithoutFade(true, false);
					break;
				case 0x4:
					previousTrack(true);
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
			setPrepareTime(MediaPlaybackService.this, System.currentTimeMillis());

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
					makeToast("shake twice to right", 0).show();
				}
			} else if (negativeSwings > 1 && lastSign < 0) {
				performShakeAction(twiceAction, lastSign);
				if (FeatureFlags.isDebugMode()) {
					makeToast("shake twice to left", 0).show();
				}
			} else {

				if (positiveSwings == 1 && lastSign > 0) {
					performShakeAction(onceAction, lastSign);

					if (FeatureFlags.isDebugMode()) {
						makeToast("shake once to right", 0).show();
					}
					return;
				} else if (negativeSwings == 1 && lastSign < 0) {
					performShakeAction(onceAction, lastSign);
					if (FeatureFlags.isDebugMode()) {
						makeToast("shake once to left", 0).show();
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
}
