package com.selneria.jetaudio;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.os.CountDownTimer;
import android.widget.RemoteViews;
import android.widget.Toast;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import java.util.ArrayList;
import java.util.Vector;
import unnamed.AppUtils;
import unnamed.ContextUtils;
import unnamed.FeatureFlags;
import unnamed.PathUtils;
import unnamed.PlaylistItem;
import unnamed.SettingsUtils;
import unnamed.TrackInfo;
import unnamed.TwitterHelper;
import unnamed.VersionUtils;

@TargetApi(21)
public class MediaPlaybackService
extends Service
implements SensorEventListener, AudioManager.OnAudioFocusChangeListener
{
	public PlaybackEngine 		engine;
	public int					repeatMode = 0;
	public ArrayList<PlaylistItem> queue = new ArrayList<PlaylistItem>();
	public TrackInfo			playlist = new TrackInfo();
	/**
	 * -1 means no current queue entry.
	 */
	public int					queuePosition = -1;
	public Vector<Integer> 	nextQueue = new Vector<Integer>(100);
	public final RandomPicker  randomPicker = new RandomPicker();
	public int 				cacheIndex = -1;

	public      long                    timerEndTime;
    public      SleepTimer              sleepTimer;
    public SharedPreferences prefs;
	public String 						currentPath;
	/**
	 * Static, so the value is shared by every instance of the service.
	 */
	public  static int                  connectionState = 1;
	public BroadcastReceiver noisyReceiver;
	public int 						pendingCount;
	public int                         audioFocusState;
	public RemoteControlClient remoteClient = null;
	public MediaSession mediaSession = null;
	public SensorManager sensorManager;
	public AudioManager audioManager;
	public MediaRouter mediaRouter;
	public MediaRouter.Callback routeCallback;
	public boolean remoteControlRegistered;

    public int moveToPosition(long itemID) {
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
	 * Counts down for the sleep timer. remainingMillis follows each tick, so it is only as fresh
	 * as the tick interval.
	 */
	public class SleepTimer extends CountDownTimer {

		public boolean running = false;
		public long remainingMillis;
		public SleepTimer(long millis, long interval) {
			super(millis, interval);
			remainingMillis = millis;
			running = true;
		}

		public long getRemainingMillis() {
			return remainingMillis;
		}

		@Override
		public void onFinish()
		{
			running = false;
			int state = getEngineState();
			// Playback is stopped with a fade, and the toast is shown, only when the engine state
			// is neither 3 nor 1. The playing state is cleared in every case.
			boolean toast = state != 3 && state != 1;

			if (state != 3 && state != 1) {
				stopWithFade(false);
			}

			if (toast) {
				makeToast(getResources().getString(R.string.timer_finish_message), Toast.LENGTH_LONG).show();
			}

			setPlayingState(MediaPlaybackService.this, false);
		}

		@Override
		public void onTick(long millis) {
			this.remainingMillis = millis;
		}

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
    public final Notification createMediaNotification(Context context, Bitmap largeIcon, String title, String l1, String l2)
    {
        if (VersionUtils.supportsMediaStyle()) {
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
                        favorite = JMediaContentProvider.isFiveStar(getBaseContext(), getCurrentTrack());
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
                if (VersionUtils.supportsChannels())
                    builder = new Notification.Builder(context, "notification");
                else
                    builder = new Notification.Builder(context);

                builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setContentIntent(PendingIntent.getActivity(context, 0, contentIntent, 0))
                        .setLargeIcon(largeIcon)
                        .setSmallIcon(R.drawable.stat_notify_musicplayer)
                        .setContentTitle(title)
                        .setContentText(l1)
                        .setSubText(l2);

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
		if (!VersionUtils.supportsRemoteControl())
			return;

		if (!remoteControlRegistered)
			return;

		if (!force)
		{
			if (usesBluetoothAvrcp())
				return;

			if (supportsSessionQueue())
				return;
		}

		try {
            // The client is unregistered only on versions without the transport category. The
            // registered flag is cleared on every version, though.
            if (!VersionUtils.supportsTransportCategory()) {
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
            PlaylistItem item = getQueueItem();
            if (item != null)
                return PathUtils.isNetworkPath(item.getPath());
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
		AppUtils.logInfo("LASTFM: MetaChange: " + state + " -> " + getCurrentPath());

		if ( FeatureFlags.isFreeVersion() && state == 0 ) {
			try {
				PlaylistItem nextItem = getCurrentTrack();
				if (nextItem != null) {
					JMediaContentProvider.incrementPlayCount(getBaseContext(), nextItem);
					SettingsUtils.recordPlayStat( null, -10L );
					SettingsUtils.recordPlayStat( null, -11L );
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
			bCast.putExtra("artist", getArtist());
			bCast.putExtra("album", getTrackPath());
			bCast.putExtra("track", getCurrentPath());
			sendBroadcast(bCast);
		} catch (Exception e) {
		}
	}

	public void shareTwitterStatus() {
		if (!prefs.getBoolean("twitter_use", false))
			return;

		if (TwitterHelper.postTweet(getApplicationContext(), getTweetText()))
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

        if (VersionUtils.isJellyBeanOrNewer())
            contentViewId = R.layout.statusbar_with_control_jb;
        else if (VersionUtils.isIcsOrNewer())
            contentViewId = R.layout.statusbar_with_control_ics;

        final RemoteViews contentView = new RemoteViews(getPackageName(), contentViewId);
        bindRemoteControls(context, contentView, false, false);

        Intent contentIntent = null;

        Notification status;
        if (VersionUtils.isJellyBeanOrNewer()) {
            Notification.Builder builder;
            if (VersionUtils.supportsChannels())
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
            builder.setContentIntent(PendingIntent.getActivity(this, 0, contentIntent, 0));

            if (VersionUtils.supportsTransportCategory()) {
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
            status.contentIntent = PendingIntent.getActivity(this, 0, contentIntent, 0);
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
	        	PlaylistItem nextItem = queue.get(index);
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
            if (VersionUtils.supportsNightMode()) {
                int nightMode = getBaseContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (nightMode != Configuration.UI_MODE_NIGHT_YES)
                    return true;
            }
            else if (!SettingsUtils.darkThemeDefault)
                return true;
        }
        return false;
    }

    @TargetApi(16)
    public final void setExpandedNotificationView(Context context, Notification status) {
        // expanded layout only on Jelly Bean and newer
        if (!VersionUtils.isJellyBeanOrNewer() || !prefs.getBoolean("notification_use_expanded_FLAG", true))
            return;

        if (!ContextUtils.isExpandedLayoutAllowed(context))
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
        if (!VersionUtils.isIcsOrNewer())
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
    public PlaylistItem getCurrentTrack() {
        synchronized (this) {
            if (queue == null || queuePosition < 0 || queuePosition >= queue.size())
                return new PlaylistItem();
            if (hasPlaylist())
                return new PlaylistItem(playlist.getMediaId(), playlist.getPath());
            else
                return new PlaylistItem();
        }
    }

    public int playTrack(PlaylistItem track) {
        return removeQueueItem(track, false, false);
    }

    public int removeItems(int[] positions) {
        return removeItemsAt(positions, false, false);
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
            if (player != null && player.isInitialized()) {
                playlist.setDuration((int) engine.getDuration(), true);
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

}
