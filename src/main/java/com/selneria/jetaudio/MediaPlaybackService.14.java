package com.selneria.jetaudio;
import android.annotation.TargetApi;
import android.app.Service;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import java.util.ArrayList;
import java.util.Vector;
import unnamed.AppUtils;
import unnamed.FullScreenAdManager;
import unnamed.PlaylistItem;
import unnamed.TrackInfo;
import unnamed.TtsAnnouncer;

/**
 * This annotation only silences API-level lint checks for Lollipop calls. It adds no runtime
 * version guard.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaPlaybackService extends Service implements SensorEventListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Fields
     */
    public IBinder binder = new LocalBinder();
    public PlaybackEngine engine;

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

    public int shuffleMode = 0;
    public int repeatMode = 0;
    public int countL = 0;
    public long[] queueIds = null;
    /**
     * The capacities of 500 and 100 are only initial sizes. The Vectors grow past them.
     */
    public Vector<Integer> playOrder = new Vector<Integer>(500);
    public ArrayList<PlaylistItem> queue = new ArrayList<PlaylistItem>();
    public TrackInfo trackInfo = new TrackInfo();
    /**
     * This starts at -1 before any queue position has been set.
     */
    public int queuePosition = -1;

    public long bookmarkPosition = 0L;
    public long lastPosition = 0L;
    public Vector<Integer> history = new Vector<Integer>(500);
    public Vector<Integer> randomHistory = new Vector<Integer>(100);

    public static TtsAnnouncer cacheHelper = null;
    public static int broadcastCount = 0;
    public static int baseCount = 0;
    public static int counter = 0;

    /**
     * Fields
     */
    public TelephonyManager telephonyManager = null;
    public boolean autoPlay;
    public boolean audioFocusLost = false;

    /**
     * The service starts with no audio focus and no ducking allowed.
     */
    public AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;
    public enum AudioFocusState {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    }

    public int currentProgress;

    public int crossfadeSkipOption = 0;

    public static int connectionLevel = 1;

    public final int initialOption;
    public long lastActionTime;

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
                            AppUtils.logNotice("MPS: ENGINE: "
                                    + String.format("Track Changed to %d\n", Integer.valueOf(msg.arg2)));
                            int chapter = msg.arg2;
                            // A negative chapter leaves the index and track untouched, but the
                            // bookmark seek and broadcasts below still run.
                            if (chapter >= 0) {
                                AppUtils.logInfo("MPS: Chapter Changed: " + getCurrentIndex(MediaPlaybackService.this)
                                        + " -> " + chapter);
                                // The track is reopened only when the engine reports a chapter
                                // other than the stored index, so the track already loaded is not
                                // opened a second time. The index is stored after the open either
                                // way.
                                if (getCurrentIndex(MediaPlaybackService.this) != chapter) {
                                    openTrackAt(chapter, true);
                                }
                                setCurrentIndex(MediaPlaybackService.this, chapter);
                                matchesCurrentTrack(MediaPlaybackService.this, "com.selneria.jetaudio.metachanged");
                            }
                            seekToBookmark();
                            MediaPlaybackService.updateMediaSession(MediaPlaybackService.this);
                            MediaPlaybackService.sendBroadcastAction(MediaPlaybackService.this, "com.selneria.jetaudio.metachanged");
                            sendActionBroadcast(MediaPlaybackService.this, "com.selneria.jetaudio.playstatechanged", true);
                            resetRepeatAB();
                            sendLastFmMetaChange(0);
                            AppUtils.logInfo("AD: FullScreen Ad: music changed");
                            FullScreenAdManager.onMusicEvent(getApplicationContext(), true);
                            setFocusState(MediaPlaybackService.this, 0);
                            break;
                        case 500:
                        case 501:
                        case 502:
                        case 503:
                        case 505:
                            // The event code is passed along with arg2 so that one method handles
                            // all five volume events.
                            MediaPlaybackService.applyVolumeDucking(
                                    MediaPlaybackService.this, msg.arg1, msg.arg2);
                            break;
                        case 504:
                            MediaPlaybackService.duckVolumes(
                                    MediaPlaybackService.this, msg.arg1, msg.arg2);
                            break;
                        // engine mode changed
                        case 4:
                            // The branch depends on the engine's current mode, not on the message.
                            // Per the log text, mode 2 is Play, 3 Pause, 1 Stop, 6 Buffering, 5
                            // Connecting and 4 Seek.
                            switch (MediaPlaybackService.getPlaybackEngine(MediaPlaybackService.this).getMode()) {
                                case 2:
                                    AppUtils.logNotice("MPS: ENGINE: Mode Changed to -> Play\n");
                                    MediaPlaybackService.sendBroadcastAction(MediaPlaybackService.this, "com.selneria.jetaudio.playstatechanged");
                                    MediaPlaybackService.this.updateNotification(true);
                                    // The wake lock is held from Play until Stop or a Pause with
                                    // arg2 of 0. A Pause with any other arg2 leaves it held.
                                    MediaPlaybackService.getWakeLock(MediaPlaybackService.this).acquire();
                                    updateWidgets(MediaPlaybackService.this, getApplicationContext(), false);
                                    break;
                                case 3:
                                    AppUtils.logNotice("MPS: ENGINE: Mode Changed to -> Pause\n");
                                    if (msg.arg2 == 0) {
                                        MediaPlaybackService.sendBroadcastAction(MediaPlaybackService.this, "com.selneria.jetaudio.playstatechanged");
                                        MediaPlaybackService.getWakeLock(MediaPlaybackService.this).release();
                                    }
                                    // When the fade flag has never been stored it counts as
                                    // enabled.
                                    if (MediaPlaybackService.getPrefs(MediaPlaybackService.this).getBoolean("fadein_fadeout_FLAG", true)) {
                                        if (msg.arg2 == 1) {
                                            MediaPlaybackService.onAudioStateChanged(MediaPlaybackService.this);
                                            MediaPlaybackService.updateVolume(MediaPlaybackService.this);
                                        } else {
                                            MediaPlaybackService.this.updateNotification(false);
                                        }
                                    } else {
                                        MediaPlaybackService.onAudioStateChanged(MediaPlaybackService.this);
                                        MediaPlaybackService.refreshPlaybackUi(MediaPlaybackService.this);
                                    }
                                    break;
                                case 1:
                                    AppUtils.logNotice("MPS: ENGINE: Mode Changed to -> Stop: arg2: " + msg.arg2);
                                    MediaPlaybackService.sendBroadcastAction(MediaPlaybackService.this, "com.selneria.jetaudio.playstatechanged");
                                    MediaPlaybackService.this.resetRepeatAB();
                                    // arg2 of 100 or more: playback ended rather than stopped by the user
                                    if (msg.arg2 >= 100) {
                                        MediaPlaybackService.setAutoResume(MediaPlaybackService.this, true);
                                        MediaPlaybackService.this.sendLastFmMetaChange(3);
                                        MediaPlaybackService.refreshPlaybackUi(MediaPlaybackService.this);
                                        if (msg.arg2 == 101) {
                                            // For arg2 of 101 the current time is saved as a
                                            // pending seek before stopPlayback runs, so the
                                            // position survives the stop. It is saved only when
                                            // the engine exists and is open.
                                            if (MediaPlaybackService.getPlaybackEngine(MediaPlaybackService.this) != null
                                                    && MediaPlaybackService.getPlaybackEngine(MediaPlaybackService.this).isOpen()) {
                                                MediaPlaybackService.setPendingSeekMs(MediaPlaybackService.this,
                                                        MediaPlaybackService.getPlaybackEngine(MediaPlaybackService.this).getCurrentTime());
                                            }
                                            MediaPlaybackService.this.stopPlayback();
                                        } else {
                                            MediaPlaybackService.unmuteAudio(MediaPlaybackService.this);
                                        }
                                    }
                                    MediaPlaybackService.getWakeLock(MediaPlaybackService.this).release();
                                    break;
                                case 6:
                                    AppUtils.logNotice("MPS: ENGINE: Mode Changed to -> Buffering\n");
                                    break;
                                case 5:
                                    AppUtils.logNotice("MPS: ENGINE: Mode Changed to -> Connecting...\n");
                                    break;
                                case 4:
                                    AppUtils.logNotice("MPS: ENGINE: Mode Changed to -> Seek...\n");
                                    break;
                                default:
                                    AppUtils.logNotice("MPS: ENGINE: "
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
                            sendBroadcastAction(MediaPlaybackService.this, "com.selneria.jetaudio.metachanged");
                            sendBroadcastWithFlag(MediaPlaybackService.this, "com.selneria.jetaudio.playstatechanged", true);
                            setFocusState(MediaPlaybackService.this, 0);
                            break;
                        // playback started
                        case 2:
                            AppUtils.logNotice("MPS: ENGINE: Started\n");
                            sendLastFmMetaChange(0);
                            AppUtils.logInfo("AD: FullScreen Ad: music started");
                            FullScreenAdManager.onMusicEvent(getApplicationContext(), true);
                            break;
                        case 8:
                            addNextTrack();
                            break;
                        case 9:
                            // Event 9 does not update audio focus at once. It posts 8751 to the
                            // delay handler one second later.
                            getDelayHandler(MediaPlaybackService.this).sendEmptyMessageDelayed(8751, 1000L);
                            break;
                        // engine error
                        case -1:
                            MediaPlaybackService.stopForegroundService(MediaPlaybackService.this);
                            MediaPlaybackService.updateVolume(MediaPlaybackService.this);
                            // On an engine error the volume levels are reset for the current
                            // playback state with a value of 0, after the foreground service is
                            // stopped.
                            MediaPlaybackService.setVolumeLevels(MediaPlaybackService.this, MediaPlaybackService.getPlaybackState(MediaPlaybackService.this), 0);
                            break;
                    }
                    break;
                // show a toast with the text in obj
                case 8750:
                    try {
                        // A null obj shows nothing. An obj that is not a String fails the cast and
                        // is discarded by the catch.
                        String message = (String) msg.obj;
                        if (message != null) MediaPlaybackService.this.makeToast(message, 0).show();
                    } catch (Exception ex) {
                        // discard
                    }
                    break;
                case 8751:
                    // Exceptions are swallowed because one thrown out of handleMessage would
                    // propagate out of the looper and end its thread.
                    try {
                        updateAudioFocus(MediaPlaybackService.this);
                    } catch (Exception ex) {
                        // discard
                    }
                    break;
            }
        }
    }
}
