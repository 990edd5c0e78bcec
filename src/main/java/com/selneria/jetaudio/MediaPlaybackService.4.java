package com.selneria.jetaudio;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.media.session.MediaSession;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.getpebble.android.kit.PebbleKit;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;
import unnamed.AppUtils;
import unnamed.ContextUtils;
import unnamed.FeatureFlags;
import unnamed.PathUtils;
import unnamed.PebbleMessage;
import unnamed.PlaylistItem;
import unnamed.ShortcutHelper;
import unnamed.StringUtils;
import unnamed.TrackInfo;
import unnamed.TtsAnnouncer;
import unnamed.VersionUtils;

@TargetApi(21)
public class MediaPlaybackService
		extends Service
		implements AudioManager.OnAudioFocusChangeListener,
		SensorEventListener
{
	public static final UUID pebbleAppUuid = UUID.fromString("523faaa3-a37d-4347-96ac-5fba363d9905");
	public int crossfadeSkipOption;
	public static int counter = 0;
	public static int broadcastCount = 0;
	public static int baseCount = 0;
	public static TtsAnnouncer cacheHelper = null;
	public int shuffleMode = 0;
	public int repeatMode = 0;
	public int countL = 0;
	public long originTime;
	public static int connectionState = 1;
	public long[] queueIds = null;
	public ArrayList<PlaylistItem> queue = new ArrayList<>();
	public TrackInfo playlist = new TrackInfo();
	public int queuePosition = -1;
	public long bookmarkPosition = 0L;
	public Vector<Integer> history = new Vector<>(500);
	public Vector<Integer> randomHistory = new Vector<>(100);
	public Vector<Integer> nextQueue = new Vector<>(100);
	public boolean foregroundStarted = false;
	public int foregroundState = 0;
	public String charsetName = "8859_1";
	public AudioEffects engine;
	public int cacheIndex = -1;
	public float volumeLevel;
	public int audioFocusState;
	public boolean pebbleRegistered = false;
	public PebbleKit.PebbleDataReceiver pebbleDataReceiver = null;
	public PebbleKit.PebbleAckReceiver pebbleAckReceiver = null;
	public PebbleKit.PebbleNackReceiver pebbleNackReceiver = null;
	public Handler pebbleHandler = null;
	public List<MediaSession.QueueItem> queueItems = null;
	public int playbackState = 1;
	public long alarmTime;
	public boolean forceBackgroundUpdate = false;
	public BroadcastReceiver noisyReceiver;
	public MediaRouter mediaRouter;
	public MediaRouter.Callback routeCallback;
	public SharedPreferences prefs;
	public ServiceHandler delayHandler = new ServiceHandler();
	public SleepTimer sleepTimer;
	public long timerEndTime;
	public long lastUpdateTime;
	public final Handler uiHandler;
	public String currentPath;
	public boolean pendingFlag;
	
	public class SleepTimer
			extends CountDownTimer
	{
		
		public long remainingMillis;
		public boolean running = false;
		
		public SleepTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
			remainingMillis = millisInFuture;
			running = true;
		}
		
		public long getRemainingMillis()
		{
			return remainingMillis;
		}
		
		@Override
		public void onFinish()
		{
			running = false;
			int playState = getEngineState();
			boolean stopFlag = false;
			// Playback is stopped only when the engine state is neither 3 nor 1, and the toast
			// appears only in that case. The playing flag is cleared either way.
			if (playState != 3 && playState != 1)
			{
				stopWithFade(false);
				stopFlag = true;
			}
			if (stopFlag)
			{
				Resources res = getResources();
				makeToast(res.getString(com.selneria.jetaudio.R.string.timer_finish_message), Toast.LENGTH_LONG).show();
			}
			MediaPlaybackService.setPlayingState(MediaPlaybackService.this, false);
		}
		
		@Override
		public void onTick(long millisUntilFinished)
		{
			remainingMillis = millisUntilFinished;
		}
	}
	
	public static class RandomPicker
	{
		
		public Random random = new Random();
		public int lastIndex;
		
		public RandomPicker()
		{
		}
		
		// Returns a random index, avoiding the previous one when more than one is available
		public int nextRandomIndex(int size)
		{
			int nextVal;
			while (true)
			{
				nextVal = random.nextInt(size);
				if (nextVal == lastIndex && size > 1)
					continue;
				break;
			}
			lastIndex = nextVal;
			return nextVal;
		}
	}
	
	public class LocalBinder
			extends Binder
	{
		
		public MediaPlaybackService getService()
		{
			return MediaPlaybackService.this;
		}
	}
	
	/**
	 * "this.queue" is the service queue and "queue" is the list being added. Action 2 inserts the
	 * tracks to play next, action 1 appends them and jumps to the first one, and any other value
	 * only appends them.
	 */
	public void addToQueue(ArrayList<PlaylistItem> queue, int action)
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
					this.setIndex(this.nextQueue, position + i, 0);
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
					startPlaybackAfterLoad();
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
			return sleepTimer.getRemainingMillis();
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
			updateSeekState(false);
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
					setIndex(nextQueue, position + i, 0);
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
					startPlaybackAfterLoad();
				} else
				{
					notifyChanged("com.selneria.jetaudio.metachanged");
				}
			}
		}
	}
	
	public String getCurrentPath()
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
				shouldSkipBroadcast("com.selneria.jetaudio.metachanged");
				updateSeekState(false);
				if (!openTrackAt(queuePosition, false))
					return false;
				boolean loaded = false;
				if (hasPlaylist())
				{
					String path = playlist.getPath();
					// With forceRefresh, a network track counts as loaded without being reopened.
					if (forceRefresh && PathUtils.isNetworkUrl(path))
					{
						loaded = true;
					} else
					{
						loaded = engine.openWithCrossfade(path, queuePosition);
						if (loaded)
						{
							int isWorkingX = 1;
							if (PathUtils.isNetworkUrl(path))
							{
								// Wait until the crossfade has finished before reopening the track
								while (true)
								{
									isWorkingX = engine.getIntInfo("XFadeNowWorking");
									AppUtils.logInfo("MPS: playTrack: XFadeIsWorking: " +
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
				AppUtils.logError("openCurrent ERROR");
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
			refreshExpandedNotification();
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
		haltPlayback();
		if (engine != null)
		{
			engine.close();
		}
		updateWidgets("com.selneria.jetaudio.playstatechanged");
		if (FeatureFlags.isShortcutsEnabled())
		{
			ShortcutHelper.updateShortcuts(getBaseContext(), false, false, false);
		}
		setServiceActive(true);
		stopSelf();
	}
	
	public String getCurrentAlbumKey()
	{
		synchronized (this)
		{
			if (!hasPlaylist())
			{
				return null;
			}
			return playlist.getGenre();
		}
	}
	
	public boolean openCurrentForResume()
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
				if (opened && PathUtils.isNetworkUrl(path) && !playlist.hasTagWithDuration())
				{
					AppUtils.logInfo("MPS: openCurrentForResume: updateMetaData");
					playlist.load(engine, true);
					notifyChanged("com.selneria.jetaudio.metachanged");
					forceBackgroundUpdate = true;
				}
				return opened;
			} catch (Exception e)
			{
				AppUtils.logError("openCurrent ERROR");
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
			refreshExpandedNotification();
			notifyChanged("com.selneria.jetaudio.playstatechanged");
		}
	}
	
	public long getCurrentPosition()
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
				shouldSkipBroadcast("com.selneria.jetaudio.metachanged");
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
						if (PathUtils.isNetworkUrl(path))
						{
							// Wait until the crossfade has finished before reopening the track
							while (true)
							{
								isWorkingX = engine.getIntInfo("XFadeNowWorking");
								AppUtils.logInfo("MPS: playTrack: XFadeIsWorking: " +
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
							startPlaybackAfterLoad();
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
	
	public void stopWithFade(boolean forceStop)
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
						haltPlayback();
						notifyChanged("com.selneria.jetaudio.playstatechanged");
						refreshNotificationIcon();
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
				String trackName = playlist.getFileName();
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
					AppUtils.logError(message);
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
			return playlist.getThumbnailCached(i, j);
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
								startPlaybackAfterLoad();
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
		if (!VersionUtils.supportsPebble())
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
			public void receiveData(Context context, int transactionId, PebbleMessage data)
			{
				String command = data.getString(0);
				// Commands run on the main handler, not on the receiver's thread.
				Handler h = getMainHandler(MediaPlaybackService.this);
				h.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						PebbleKit.g(context, transactionId);
						if (command.contentEquals("refresh"))
						{
							sendPebbleUpdate();
							return;
						}
						// "refresh" is handled even while the device is locked. Other commands are
						// sent on in a broadcast when the device is locked.
						boolean unlocked = ContextUtils.isDeviceUnlocked(context);
						if (!unlocked)
						{
							Intent unlockIntent = new Intent("com.selneria.jetaudio.pebbleUnlocker");
							unlockIntent.putExtra("cmd", command);
							AppUtils.sendBroadcastSafe(context, unlockIntent);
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
									getAudioManager(MediaPlaybackService.this).setStreamVolume(3, 0, 0);
									sendPebbleUpdate();
								} else if (command.contentEquals("seek_forward_short"))
								{
									sendPebbleUpdate();
								} else if (command.contentEquals("seek_rewind_short"))
								{
									// ignored
								} else if (command.contentEquals("seek_forward_long"))
								{
									skipToNext(true);
								} else if (command.contentEquals("seek_rewind_long"))
								{
									skipToPrevious(true, false);
								} else if (command.contentEquals("play_pause"))
								{
									togglePlayPause(true);
								} else if (command.contentEquals("start_playback_from_id"))
								{
									data.getLong(8).longValue();
									togglePlayPause(true);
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
				trackPos = getTrackPositionText();
				title = StringUtils.fixEncodingTrimmed(getCurrentPath(), charsetName);
				artist = StringUtils.getTextOrDefault(getArtistName(),
						getString(com.selneria.jetaudio.R.string.unknown_artist_name), charsetName);
				album = StringUtils.getTextOrDefault(getAlbumName(),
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
						} else if (FeatureFlags.isTabletLayout())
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
		if (VersionUtils.needsNotificationChannel())
		{
			createNotificationChannel();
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
			scheduleProgressUpdate(1L);
		}
		if (startPlayback &&
				!isPlaying() &&
				foregroundState != 0)
		{
			scheduleIdleUpdate();
		}
	}
}
