package com.selneria.jetaudio;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.RemoteViews;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import unnamed.TrackInfo;
import unnamed.PlaylistItem;
import unnamed.AppUtils;
import unnamed.PaletteHelper;
import unnamed.SelectionBuilder;
import unnamed.ColorUtils;
import unnamed.SettingsUtils;
import unnamed.VersionUtils;

/**
 * TargetApi only silences lint for API 21 calls such as MediaSession. Runtime version checks go
 * through VersionUtils.
 */
@TargetApi(21)
public class MediaPlaybackService extends Service implements SensorEventListener,
        AudioManager.OnAudioFocusChangeListener {

    public SharedPreferences mPrefs;
    public SensorManager mSensorManager;

    public IBinder mBinder = new LocalBinder();

    // 0: no repeat, 2: wrap around to the start of the queue
    public int mRepeatMode = 0;
    /**
     * Filled by loadSongIds. Stays null until a load finds at least one row.
     */
    public long[] mQueueIds = null;

    public ArrayList<PlaylistItem> mQueue = new ArrayList<>();
    /**
     * Its backgroundColor doubles as the per-track notification colour cache, where 0 means empty.
     */
    public TrackInfo mPlaylist = new TrackInfo();

    /**
     * -1 means no current item. getNextPosition then yields 0 for a non-empty queue.
     */
    public int mQueuePos = -1;
    /**
     * Positions to play before sequential order resumes. Values outside the current queue are
     * skipped when read.
     */
    public Vector<Integer> mNextQueue = new Vector<>(100);

    public boolean mBound = false;

    public List<MediaSession.QueueItem> mQueueItems = null;

    public String mCurrentPath;
    public int mPrev;

    /**
     * Entries in mNextQueue take priority over sequential order. Otherwise the position advances
     * by one, and past the end it gives -1 or wraps to 0. With 5 items at position 4, repeat 0 and
     * force false give -1, while force true or repeat 2 give 0.
     */
    public final int getNextPosition(boolean force, boolean shuffle) {
        int nextPos = -1;

        int qlen = mQueue.size();

        try {
            // This loop ends only if pollNextQueue shrinks mNextQueue. Entries outside 0..qlen-1
            // are passed over, so positions queued for an older, longer queue are ignored.
            while (mNextQueue.size() > 0) {


                nextPos = pollNextQueue(mNextQueue, shuffle);
                if ((nextPos >= 0) && (nextPos < qlen)) {
                    // We have a valid next position that is
                    // valid for the current queue (paranoia)
                    break;
                }
            };
            logQueue(mNextQueue, "NextQueue");

            // Either we have a valid position now, or the next queue is empty

            if ((nextPos < 0) || (nextPos >= qlen)) {

                // We have no a valid position in the "proactive" queue,
                // just increment position.
                if (mQueuePos < qlen - 1) {
                    // From -1 this starts at the first item.
                    nextPos = mQueuePos + 1;

                } else if ((mRepeatMode == 0) && !force) {
                    nextPos = -1;
                } else if ((mRepeatMode == 2) || force) {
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

            SelectionBuilder builder = new SelectionBuilder();
            String where = "is_music=1";
            builder.append(where);
            SettingsUtils.addMediaFilter(this, builder);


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
                    mQueueIds = list;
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
        if (!VersionUtils.useMediaSession())
            return;

        // Create the queue item list, or empty the existing one
        if (mQueueItems == null) {
            mQueueItems = new ArrayList<MediaSession.QueueItem>();
        } else if (mQueueItems != null)
            mQueueItems.clear();
    }

    public final void updateNotificationBackground(RemoteViews views, boolean useLayoutBackground, Bitmap artwork,
            boolean useDefaultColor, int colorMode) {
        if (!VersionUtils.canColorNotification()) {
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
            if (VersionUtils.hasSystemDarkMode()) {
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
            if (VersionUtils.hasSystemDarkMode()) {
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
                if (!VersionUtils.useMediaSession()) {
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
                        if (isColorCacheEnabled() && mPlaylist.backgroundColor != 0) {
                            color = mPlaylist.backgroundColor;
                        } else {
                            int vibrant = -10461087;
                            if (artwork != null) {
                                vibrant = PaletteHelper.getVibrantColor(artwork, 0);
                                color = vibrant;
                                AppUtils.logInfo(String.format("NTF: Back: Vibrant: 0x%x", Integer.valueOf(vibrant)));
                            }
                            // With null artwork, vibrant keeps its non-zero default, so the
                            // dominant-colour lookup is skipped and the default is darkened
                            // instead.
                            if (vibrant == 0) {
                                int[] colors = getArtworkColors();
                                if (colors != null) {
                                    AppUtils.logInfo("NTF: Back: Dominant");
                                    color = colors[0];
                                } else {
                                    color = -10461087;
                                }
                            }
                            color = ColorUtils.adjustBrightness(color, 0.6F);
                            if (isColorCacheEnabled()) {
                                mPlaylist.backgroundColor = color;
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
                        if (isColorCacheEnabled() && mPlaylist.backgroundColor != 0) {
                            color = mPlaylist.backgroundColor;
                        } else {
                            color = PaletteHelper.getVibrantSwatchColor(artwork, PaletteHelper.Tone.DARK, 0);
                            AppUtils.logInfo(String.format("NTF: Back: DarkVibrant: 0x%x", Integer.valueOf(color)));
                            if (color == 0) {
                                int[] colors = getArtworkColors();
                                if (colors != null) {
                                    AppUtils.logInfo("NTF: Back: Dominant");
                                    color = colors[0];
                                } else {
                                    color = -13092807;
                                }
                            }
                            // Darker than mode 8 (0.4 vs 0.6), since this mode is the night-mode
                            // variant reached from 12.
                            color = ColorUtils.adjustBrightness(color, 0.4F);
                            if (isColorCacheEnabled()) {
                                mPlaylist.backgroundColor = color;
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
                        if (isColorCacheEnabled() && mPlaylist.backgroundColor != 0) {
                            color = mPlaylist.backgroundColor;
                        } else {
                            int lightVibrant = PaletteHelper.getVibrantSwatchColor(artwork, PaletteHelper.Tone.LIGHT,
                                    -2039583);
                            color = lightVibrant;
                            AppUtils.logInfo("NTF: Back: LightVibrant");
                            if (lightVibrant == 0) {
                                int[] colors = getArtworkColors();
                                if (colors != null) {
                                    AppUtils.logInfo("NTF: Back: Dominant");
                                    color = colors[0];
                                    // Lighten the dominant colour with translucent white
                                    color = ColorUtils.blendColors(color, -1593835521);
                                } else {
                                    color = -2039583;
                                }
                            }
                            // Unlike modes 8 and 9, no brightness adjustment is made here, so the
                            // light swatch is cached as found.
                            if (isColorCacheEnabled()) {
                                mPlaylist.backgroundColor = color;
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
        mBound = true;
        return mBinder;
    }


    @Override
    public void onConfigurationChanged (Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        try {
            int colorMode;
            if (VersionUtils.hasSystemDarkMode()) {
                // The preference is stored as a string. A non-numeric value throws inside the try
                // and is ignored.
                colorMode = Integer.valueOf(mPrefs
                        .getString("notification_background_color2", "0"));

                // Only modes 11 and 12 depend on night mode. The notification is not redrawn here,
                // only the new night bits are logged.
                if ((colorMode == 11) || (colorMode == 12)) {
                    AppUtils.logInfo("onConfigurationChanged: Service: UIMode: "
                            + (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK));

                }
            }
        } catch (Exception ex) {
        }
    }

}
