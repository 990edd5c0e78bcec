package com.selneria.jetaudio;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.slider.Slider;
import com.selneria.jetaudio.ui_component.JViewFlipper;
import com.selneria.jetaudio.ui_component.RepeatingImageButton;
import com.selneria.jetaudio.ui_component.blurview.BlurView;
import unnamed.FeatureFlags;
import unnamed.Logger;
import unnamed.PurchaseHelper;
import unnamed.TouchGestureHandler;
import unnamed.WindowUtils;

public class MediaPlaybackActivity extends Activity_Base implements View.OnClickListener, View.OnLongClickListener,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, DialogInterface.OnDismissListener,
        SeekBar.OnSeekBarChangeListener, Animation.AnimationListener, View.OnCreateContextMenuListener {
    /**
     * Static, so the values are shared by every instance of this activity.
     */
    public static int minFlingVelocity;
    public static int minFlingDistance;
    public ImageButton muteButton;
    public ImageButton lyricsButton;
    public ImageButton sfxButton;
    public ImageButton slowSpeedButton;
    public ImageButton fastSpeedButton;
    public long duration;
    public MediaUtils.AudioSettings audioSettings;
    public ProgressBar progressBar;
    public boolean showPodcastControl;
    public Slider seekSlider;
    public SharedPreferences.Editor prefsEditor;
    public View albumArtLayout;
    public GestureDetector gestureDetector;
    public View albumArtLayout2;
    public TouchGestureHandler gestureHelper;
    public View albumArtFrameLayout;
    public Animation anim;
    public View bgAnimView;
    public Animation albumArtAnimIn;
    public Animation albumArtAnimOut;
    public Animation bgAnimOut;
    public AudioManager audioManager;
    public ImageButton shuffleButton2;
    public ImageButton backToLibraryButton;
    public ImageButton repeatButton2;
    public ImageButton controlBarFlipperButton;
    public ImageButton playPauseButton3;
    public TextView lyricsText;
    public JViewFlipper flipper;
    public ScrollView scrollView;
    public SeekBar volumeSeekBar;
    public ImageButton lyricSearchBtn;
    public SeekBar volumeSeekBar2;
    public TextView seekTimeText;
    public SeekBar panSeekBar;
    public View buttonsLayout;
    public View podcastControlLayout;
    public View controlLayout;
    public View graphicsLayout;
    public View graphicsLayout2;
    public View backLayout2;
    public View bottomLayout2;
    public View extraView;
    public View buttonsLayout2;
    public BlurView topBlurView;
    public BlurView bottomBlurView;
    public ImageView albumArtView;
    public RepeatingImageButton prevButton;
    public ImageView albumArtView2;
    public RepeatingImageButton nextButton;
    public TextView titleText;
    public RepeatingImageButton rewindButton;
    public TextView artistText;
    public RepeatingImageButton fastForwardButton;
    public TextView albumNameText;
    public ImageButton playPauseButton;
    public TextView extraText;
    public ImageButton shuffleButton;
    public TextView currentTimeText;
    public ImageButton repeatButton;
    public TextView durationText;
    public ImageButton addToButton;
    public TextView currentNumberText;
    public ImageButton listMenuButton;
    public TextView bitrateText;
    public ImageButton preferenceButton;
    public TextView fileTypeText;
    public ImageButton timerButton;
    public TextView titleText2;
    public ImageButton favoriteButton;
    public ImageView fileTypeIcon;
    public boolean paused = false;
    public boolean muted = false;
    public boolean controlVisible = true;
    public boolean control2Enabled = false;
    public boolean recentTrackChanged = false;
    public boolean inPip = false;
    public boolean controlVisible2 = true;
    public boolean caExists = false;
    public boolean isExtraControlVisible = false;
    public boolean isMpMode = false;
    public float titleTextSize = 0.0F;
    public float artistTextSize = 0.0F;
    public float albumTextSize = 0.0F;
    public float extraTextSize = 0.0F;
    public float lyricTextSize = 0.0F;
    public boolean keepTouch3 = false;
    public boolean trackChanged = false;
    public boolean useActionSheet = true;
    public int aniDir = 0;
    public boolean touching3 = false;
    public boolean touching2 = false;
    public int minFontScale = 3;
    public int moveMode = 0;
    public Dialog dialog = null;
    public int lastTrackChanged = 0;
    public boolean caTouching = false;
    public Bitmap bitmap2Press = null;
    public Bitmap bitmapPicture = null;
    public String bitmapPicturePath = null;
    public int backgroundMode = 0;
    public String tmpSpeedStr = "120";
    public String pitchStr = "80";
    public String balanceStr = "100";
    /**
     * 0 means no slider drag start has been recorded.
     */
    public int sliderStartValue = 0;
    public Slider.OnSliderTouchListener sliderTouchListener = new Slider.OnSliderTouchListener() {
        @Override
        public void onStartTrackingTouch(Slider slider) {
            MediaPlaybackActivity.setTracking(MediaPlaybackActivity.this, true);
            // Periodic refresh stops while the finger is down so it cannot move the slider back to
            // the playing position.
            MediaPlaybackActivity.getRefreshHandler(MediaPlaybackActivity.this).removeMessages(1);
            MediaPlaybackActivity.getSeekSlider(MediaPlaybackActivity.this).setLabelBehavior(0);
        }

        @Override
        public void onStopTrackingTouch(Slider slider) {
            try {
                // slider values run from 0 to 1000
                long position = (long) (MediaPlaybackActivity.getDuration(MediaPlaybackActivity.this) * slider.getValue() / 1000.0F);
                Logger.debug("SEEK: stop: " + MediaPlaybackActivity.getSeekPosition(MediaPlaybackActivity.this) + ", pos: " + position);
                MediaPlaybackService service = MediaPlaybackActivity.this.playbackService;
                if (service != null && position >= 0L) {
                    service.seek(position, true);
                }
            } catch (Exception e) {}
            MediaPlaybackActivity.setSeekPosition(MediaPlaybackActivity.this, -1L);
            MediaPlaybackActivity.setTracking(MediaPlaybackActivity.this, false);
            MediaPlaybackActivity.setSliderStartValue(MediaPlaybackActivity.this, 0);
            MediaPlaybackActivity.showSeekTime(MediaPlaybackActivity.this, false, 0L);
            // The refresh loop restarts only after tracking is cleared and the pending seek
            // position is back to -1.
            MediaPlaybackActivity.getRefreshHandler(MediaPlaybackActivity.this).sendEmptyMessage(1);
        }
    };
    public Slider.OnChangeListener sliderChangeListener = new Slider.OnChangeListener() {
        @Override
        public void onValueChange(Slider slider, float value, boolean fromUser) {
            if (fromUser) {
                MediaPlaybackActivity activity = MediaPlaybackActivity.this;
                if (activity.playbackService != null && !(value < 0.0F)) {
                    MediaPlaybackActivity.setSeekPosition(activity, (long) (MediaPlaybackActivity.getDuration(activity) * value / 1000.0F));
                    MediaPlaybackActivity.refreshNow(MediaPlaybackActivity.this);
                    // A start value of 0 means "not set yet", so the first change of a drag
                    // records where it began. A drag that truly starts at 0 is recorded again on
                    // its next move.
                    if (MediaPlaybackActivity.getSliderStartValue(MediaPlaybackActivity.this) == 0) {
                        MediaPlaybackActivity.setSliderStartValue(MediaPlaybackActivity.this, (int) value);
                    } else if (fromUser && Math.abs(MediaPlaybackActivity.getSliderStartValue(MediaPlaybackActivity.this) - value) > 10.0F) {
                        MediaPlaybackActivity activity1 = MediaPlaybackActivity.this;
                        MediaPlaybackActivity.showSeekTime(activity1, true, MediaPlaybackActivity.getSeekPosition(activity1));
                    }
                    // changes made without dragging (e.g. keys) seek right away
                    if (!MediaPlaybackActivity.isTracking(MediaPlaybackActivity.this)) {
                        MediaPlaybackActivity activity1 = MediaPlaybackActivity.this;
                        activity1.playbackService.seek(MediaPlaybackActivity.getSeekPosition(activity1), true);
                        MediaPlaybackActivity.getSeekSlider(MediaPlaybackActivity.this).setLabelBehavior(2);
                        MediaPlaybackActivity.getRefreshHandler(MediaPlaybackActivity.this).removeMessages(3);
                        // The pending hide is removed before it is queued again, so the seek time
                        // stays visible until 2000 ms after the last change.
                        MediaPlaybackActivity.getRefreshHandler(MediaPlaybackActivity.this).sendEmptyMessageDelayed(3, 2000L);
                        // A seek position of -1 means no seek is pending.
                        MediaPlaybackActivity.setSeekPosition(MediaPlaybackActivity.this, -1L);
                    }
                }
            }
        }
    };
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Start progress of 0 means unset; it is cleared again when the touch ends.
        public int startProgress = 0;

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                MediaPlaybackActivity activity = MediaPlaybackActivity.this;
                if (activity.playbackService != null && progress >= 0) {
                    // Integer math multiplies before dividing so precision is kept. For example,
                    // 240000 ms at progress 250 gives 240000 * 250 / 1000 = 60000 ms.
                    MediaPlaybackActivity.setSeekPosition(activity, MediaPlaybackActivity.getDuration(activity) * progress / 1000L);
                    MediaPlaybackActivity.refreshNow(MediaPlaybackActivity.this);
                    int start = startProgress;
                    if (start == 0) {
                        startProgress = progress;
                    } else if (fromUser && Math.abs(start - progress) > 10) {
                        MediaPlaybackActivity activity1 = MediaPlaybackActivity.this;
                        MediaPlaybackActivity.showSeekTime(activity1, true, MediaPlaybackActivity.getSeekPosition(activity1));
                    }
                    // Changes made without dragging seek at once and hide the seek time 2000 ms
                    // after the last change.
                    if (!MediaPlaybackActivity.isTracking(MediaPlaybackActivity.this)) {
                        MediaPlaybackActivity activity1 = MediaPlaybackActivity.this;
                        activity1.playbackService.seek(MediaPlaybackActivity.getSeekPosition(activity1), true);
                        MediaPlaybackActivity.getRefreshHandler(MediaPlaybackActivity.this).removeMessages(3);
                        MediaPlaybackActivity.getRefreshHandler(MediaPlaybackActivity.this).sendEmptyMessageDelayed(3, 2000L);
                        MediaPlaybackActivity.setSeekPosition(MediaPlaybackActivity.this, -1L);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            MediaPlaybackActivity.setTracking(MediaPlaybackActivity.this, true);
            MediaPlaybackActivity.getRefreshHandler(MediaPlaybackActivity.this).removeMessages(1);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            try {
                // The final seek uses the bar's progress at release rather than the last tracked
                // seek position.
                long position = MediaPlaybackActivity.getDuration(MediaPlaybackActivity.this) * bar.getProgress() / 1000L;
                MediaPlaybackService service = MediaPlaybackActivity.this.playbackService;
                if (service != null && position >= 0L) {
                    service.seek(position, true);
                }
            } catch (Exception e) {}
            MediaPlaybackActivity.setSeekPosition(MediaPlaybackActivity.this, -1L);
            MediaPlaybackActivity.setTracking(MediaPlaybackActivity.this, false);
            startProgress = 0;
            MediaPlaybackActivity.showSeekTime(MediaPlaybackActivity.this, false, 0L);
            MediaPlaybackActivity.getRefreshHandler(MediaPlaybackActivity.this).sendEmptyMessage(1);
        }
    };
    public boolean eqMode = false;
    public int balanceMode = 0;
    public int lastBalance = 0;
    public RepeatingImageButton.RepeatListener backwardStepListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(View view, long duration, int repeatCount) {
            // Step presses pass fixed arguments instead of the button's hold time and repeat
            // count.
            MediaPlaybackActivity.scanBackward(MediaPlaybackActivity.this, -1, -10000L);
        }
    };
    public RepeatingImageButton.RepeatListener forwardStepListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(View view, long duration, int repeatCount) {
            MediaPlaybackActivity.scanForward(MediaPlaybackActivity.this, -1, -10000L);
        }
    };
    public RepeatingImageButton.RepeatListener backwardRepeatListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(View view, long duration, int repeatCount) {
            // Held buttons pass their hold duration and repeat count so scanning can depend on how
            // long the button is held.
            MediaPlaybackActivity.scanBackward(MediaPlaybackActivity.this, repeatCount, duration);
        }
    };
    public RepeatingImageButton.RepeatListener forwardRepeatListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(View view, long duration, int repeatCount) {
            MediaPlaybackActivity.scanForward(MediaPlaybackActivity.this, repeatCount, duration);
        }
    };
    public int lastPlayStatus = -1;
    public int scrollOffset = 0;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // This cast only holds when the service is bound in the same process and returns its
            // local binder.
            MediaPlaybackService.LocalBinder localBinder = (MediaPlaybackService.LocalBinder) binder;
            MediaPlaybackActivity.this.playbackService = localBinder.getService();
            Activity_Base base = MediaPlaybackActivity.this;
            MediaPlaybackService service = base.playbackService;
            if (service != null) {
                try {
                    service.setListener(base.serviceListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The visualizer type is read from preferences and applied before the service is
            // reported ready.
            if (MediaPlaybackActivity.getVisualizerView(MediaPlaybackActivity.this) != null) {
                MediaPlaybackActivity activity = MediaPlaybackActivity.this;
                int type = MediaUtils.getVisualizerType(activity.prefs, MediaPlaybackActivity.getVisualizerPrefKey(activity));
                MediaPlaybackActivity.getVisualizerView(MediaPlaybackActivity.this)
                        .setType(MediaPlaybackActivity.getVisualizerStyle(MediaPlaybackActivity.this), type);
                MediaPlaybackActivity.updateVisualizerState(MediaPlaybackActivity.this);
            }
            MediaPlaybackActivity.onServiceReady(MediaPlaybackActivity.this);
            MediaPlaybackActivity.refreshPlaybackState(MediaPlaybackActivity.this);
            try {
                // The player stays open if something is playing, preparing, loaded by path or
                // being opened. An exception here falls through to the exit path below.
                if (MediaPlaybackActivity.this.playbackService.isPlaying() || MediaPlaybackActivity.this.playbackService.isPreparing()
                        || MediaPlaybackActivity.this.playbackService.getPath() != null
                        || MediaPlaybackActivity.isOpeningFile(MediaPlaybackActivity.this)) {
                    MediaPlaybackActivity.getOptionButton(MediaPlaybackActivity.this).setVisibility(0);
                    MediaPlaybackActivity.getMenuButton(MediaPlaybackActivity.this).setVisibility(0);
                    MediaPlaybackActivity.updatePlayButtons(MediaPlaybackActivity.this, true);
                    MediaPlaybackActivity.updateAbRepeatButton(MediaPlaybackActivity.this);
                    return;
                }
            } catch (Exception e) {}
            // nothing to play: leave for the browser unless a file is being opened
            if (!MediaPlaybackActivity.isOpeningFile(MediaPlaybackActivity.this)) {
                // The library browser is started only when this activity was not opened with data;
                // the activity finishes either way.
                if (MediaPlaybackActivity.this.getIntent().getData() == null) {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setFlags(268435456);
                    intent.setClass(MediaPlaybackActivity.this, MusicBrowserActivity.class);
                    MediaPlaybackActivity.this.startActivity(intent);
                }
                MediaPlaybackActivity.this.finish();
                Logger.debug("FILE: Finish (onServiceConnected) - no music playing");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Activity_Base base = MediaPlaybackActivity.this;
            // The service reference is cleared before finishing so nothing after this point calls
            // a dead service.
            base.playbackService = null;
            base.finish();
        }
    };
    public BroadcastReceiver gapCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.selneria.jetaudio.gapCount")) {
                // -1 is stored when the broadcast carries no remaining time.
                long longExtra = intent.getLongExtra("remaining_time", -1L);
                MediaPlaybackActivity.setGapRemaining(MediaPlaybackActivity.this, longExtra);
                Logger.debug("GAPLESS: " + longExtra + " msec remaining");
            }
        }
    };
    public int touchDownX = 0;
    public int touchDownY = 0;
    /**
     * -1 means no user seek is in progress; the seek listeners set it while a change is being
     * applied.
     */
    public long seekPosition = -1L;
    /**
     * -1 means no gapless countdown has been received.
     */
    public long gapRemainingTime = -1L;
    public boolean controlTouching = false;
    public long lastTouchTime = 0L;
    public boolean pendingUpdate = false;
    public final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Message codes: 1 is the periodic refresh loop, 2 applies a pending track change, 3
            // hides the seek time text, 10 redraws everything, and 20 to 23 are visualizer and
            // panel timers. Exceptions caught in any branch are stored in error and go no further.
            int what = message.what;
            boolean enabled = true;
            if (what != 1) {
                int direction = 2;
                Exception error;
                if (what != 2) {
                    if (what != 3) {
                        if (what == 10) {
                            MediaPlaybackActivity.refreshDisplay(MediaPlaybackActivity.this);
                            MediaPlaybackActivity.refreshPlaybackState(MediaPlaybackActivity.this);
                            return;
                        }
                        switch (what) {
                            case 20:
                                try {
                                    Logger.debug("VIS: auto-change timer triggered");
                                    MediaPlaybackActivity activity = MediaPlaybackActivity.this;
                                    // When the visualizer is hidden, direction 0 is passed instead
                                    // of 2.
                                    MediaPlaybackActivity.changeVisualization(activity, !MediaPlaybackActivity.isVisualizerShown(activity) ? 0 : direction,
                                            false);
                                    return;
                                } catch (Exception e) {
                                    error = e;
                                    break;
                                }
                            case 21:
                                try {
                                    // The trial check runs only for builds that are neither full
                                    // nor purchased. A visible visualizer is closed with a toast.
                                    // Otherwise a running timer is restarted with 30.
                                    if (!FeatureFlags.isFullVersion() && !PurchaseHelper.isPurchased()) {
                                        if (MediaPlaybackActivity.isVisualizerShown(MediaPlaybackActivity.this)) {
                                            String text = String.format(MediaPlaybackActivity.this.getResources()
                                                    .getString(com.selneria.jetaudio.R.string.inapp_msg_not_purchased),
                                                    MediaPlaybackActivity.this.getResources()
                                                    .getString(com.selneria.jetaudio.R.string.visualization));
                                            Toast.makeText(MediaPlaybackActivity.this, text, 1).show();
                                            MediaPlaybackActivity.showVisualizer(MediaPlaybackActivity.this, false);
                                            return;
                                        }
                                        if (MediaPlaybackActivity.hasVisualizerTimer(MediaPlaybackActivity.this)) {
                                            MediaPlaybackActivity.startVisualizerTimer(MediaPlaybackActivity.this, 30);
                                            return;
                                        }
                                    }
                                    break;
                                } catch (Exception e) {
                                    error = e;
                                    break;
                                }
                            case 22:
                                try {
                                    if (MediaPlaybackActivity.isControlPanelShown(MediaPlaybackActivity.this)) {
                                        MediaPlaybackActivity.setControlPanelShown(MediaPlaybackActivity.this, false, true);
                                        return;
                                    }
                                    break;
                                } catch (Exception e) {
                                    error = e;
                                    break;
                                }
                            case 23:
                                try {
                                    if (MediaPlaybackActivity.isOptionPanelShown(MediaPlaybackActivity.this)) {
                                        MediaPlaybackActivity.setOptionPanelShown(MediaPlaybackActivity.this, false, true);
                                        return;
                                    }
                                    break;
                                } catch (Exception e) {
                                    error = e;
                                    break;
                                }
                            default:
                                break;
                        }
                    } else if (MediaPlaybackActivity.getSeekTimeText(MediaPlaybackActivity.this) != null) {
                        MediaPlaybackActivity.getSeekTimeText(MediaPlaybackActivity.this).setVisibility(4);
                        return;
                    }
                } else {
                    // A nonzero arg1 forces the track change to be applied; zero leaves that
                    // choice to applyTrackChange.
                    boolean force = message.arg1 == 0 ? false : enabled;
                    MediaPlaybackActivity.applyTrackChange(MediaPlaybackActivity.this, force);
                    // The changing flag is cleared only after the change is applied, so lyrics and
                    // the floating window below see the new track.
                    MediaPlaybackActivity.setTrackChanging(MediaPlaybackActivity.this, false);
                    if (MediaPlaybackActivity.isLyricsPending(MediaPlaybackActivity.this)) {
                        MediaPlaybackActivity.updateLyrics(MediaPlaybackActivity.this);
                    }
                    try {
                        WindowUtils.update(MediaPlaybackActivity.this, null);
                        if (WindowUtils.isFloating()) {
                            MediaPlaybackActivity.updateFloatingWindow(MediaPlaybackActivity.this);
                        }
                    } catch (Exception e) {
                        error = e;
                    }
                }
                return;
            }
            // Each refresh pass returns the delay until the next one, so the loop keeps
            // rescheduling itself until something removes message 1.
            long delay = MediaPlaybackActivity.refreshNow(MediaPlaybackActivity.this);
            MediaPlaybackActivity.queueNextRefresh(MediaPlaybackActivity.this, delay);
        }
    };
    public BroadcastReceiver statusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.selneria.jetaudio.metachanged")) {
                // A track change switches the visualizer only when it is shown, idle in direction
                // 0, set to change mode 1, and updates are not suspended.
                if (FeatureFlags.isVisualizerSupported() && !MediaPlaybackActivity.isUpdateSuspended(MediaPlaybackActivity.this)
                        && MediaPlaybackActivity.getVisualizerDirection(MediaPlaybackActivity.this) == 0
                        && MediaPlaybackActivity.isVisualizerShown(MediaPlaybackActivity.this)
                        && MediaPlaybackActivity.getVisualizerChangeMode(MediaPlaybackActivity.this) == 1) {
                    Logger.debug("VIS: change_by_track: no_update: " + MediaPlaybackActivity.isUpdateSuspended(MediaPlaybackActivity.this)
                            + ", dir: " + MediaPlaybackActivity.getVisualizerDirection(MediaPlaybackActivity.this));
                    MediaPlaybackActivity.changeVisualization(MediaPlaybackActivity.this, 2, false);
                }
                if (!MediaPlaybackActivity.isUpdateSuspended(MediaPlaybackActivity.this)) {
                    Logger.debug("FILE: call updateTrackInfo in META_CHANGED");
                    boolean booleanExtra = intent.getBooleanExtra("forceUpdateBackground", false);
                    // The extra asks updateTrackInfo to redraw the background as well; it defaults
                    // to false.
                    MediaPlaybackActivity.updateTrackInfo(MediaPlaybackActivity.this, true, booleanExtra);
                }
                // The refresh, pending flag and buttons are updated even while track info updates
                // are suspended.
                MediaPlaybackActivity.queueNextRefresh(MediaPlaybackActivity.this, 10L);
                MediaPlaybackActivity.setTrackChangePending(MediaPlaybackActivity.this, false);
                MediaPlaybackActivity.updatePlayButtons(MediaPlaybackActivity.this, true);
                MediaPlaybackActivity.updateAbRepeatButton(MediaPlaybackActivity.this);
                return;
            }
            if (action.equals("com.selneria.jetaudio.playstatechanged")) {
                MediaPlaybackActivity activity = MediaPlaybackActivity.this;
                MediaPlaybackService service = activity.playbackService;
                // The play position is read only while the service is bound; the buttons update
                // either way.
                if (service != null) {
                    MediaPlaybackActivity.setPlayPosition(activity, service.getPosition());
                }
                MediaPlaybackActivity.updatePlayButtons(MediaPlaybackActivity.this, true);
                if (FeatureFlags.isVisualizerSupported()) {
                    MediaPlaybackActivity.updateVisualizerState(MediaPlaybackActivity.this);
                    MediaPlaybackActivity.changeVisualization(MediaPlaybackActivity.this, 0, false);
                }
                return;
            }
            if (action.equals("com.selneria.jetaudio.queuechanged")) {
                // A queue change refreshes track info without the flags that a metadata change
                // passes.
                MediaPlaybackActivity.updateTrackInfo(MediaPlaybackActivity.this, false, false);
                return;
            }
            if (action.equals("com.selneria.jetaudio.repeatabchanged")) {
                MediaPlaybackActivity.updateAbRepeatButton(MediaPlaybackActivity.this);
                return;
            }
            action.equals("com.selneria.jetaudio.timerChanged");
        }
    };
    public BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // only react to changes of the music stream
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")
                    && intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == 3) {
                MediaPlaybackActivity.updateVolume(MediaPlaybackActivity.this, true);
            }
        }
    };
    public int lastOrientation = -1;
    public float lastSliderValue = 0.0F;
}
