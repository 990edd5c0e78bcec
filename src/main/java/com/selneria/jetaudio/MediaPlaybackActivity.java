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
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.view.WindowInsets;
import unnamed.PlaylistPickerDialog;
import unnamed.ThemeColors;
import com.google.android.material.slider.Slider;
import com.selneria.jetaudio.ui_component.JViewFlipper;
import com.selneria.jetaudio.ui_component.RepeatingImageButton;
import com.selneria.jetaudio.ui_component.blurview.BlurView;
import unnamed.FeatureFlags;
import unnamed.Logger;
import unnamed.AdsUtils;
import unnamed.TouchGestureHandler;
import unnamed.WindowUtils;
import android.app.AlertDialog;
import android.view.MotionEvent;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import java.util.ArrayList;
import java.util.List;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.selneria.jetaudio.common.JAlbumartDownloader;
import java.io.File;
import unnamed.LatencyKeyUtil;
import unnamed.SizeFormatter;
import unnamed.DisplayUtils;
import unnamed.BackgroundRenderer;
import unnamed.SpeedSelectDialog;
import unnamed.BitmapUtils;
import unnamed.BuildUtils;
import unnamed.ColorMath;
import unnamed.PlayerState;
import unnamed.ThemeSettings;
import unnamed.AlbumArtLoader;
import android.text.TextUtils;
import unnamed.AsyncRunner;
import unnamed.UrlUtils;
import unnamed.VisModes;
import unnamed.VisualizerRenderer;
import unnamed.ListItem;
import unnamed.BitmapColorUtil;
import unnamed.ShareTask;
import unnamed.MediaFile2;
import unnamed.RoundedBitmapDrawable;
import unnamed.ArtworkCache;
import android.os.Bundle;
import android.view.Menu;
import android.widget.PopupMenu;
import com.selneria.jetaudio.ui_component.JOutlineTextView;
import com.selneria.jetaudio.webserver.JWebServerService;
import unnamed.SeekBarDialog;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import com.selneria.jetaudio.ui_component.roundedimageview.JRoundedImageView;
import unnamed.WindowFlags;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import com.selneria.jetaudio.utils.TimerAlarm.JTimerTaskDialog;
import unnamed.MenuItemModel;
import unnamed.ThemeUtils;
import android.content.res.Configuration;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.ViewConfiguration;
import com.selneria.jetaudio.dialog.CreatePlaylistDialog;
import android.view.ViewTreeObserver;
import com.selneria.jetaudio.visualization.JVisStartDialog;
import com.google.android.material.slider.LabelFormatter;
import android.app.SearchManager;
import android.os.Environment;
import unnamed.PlaylistUtils;
import unnamed.AudioFileTypes;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Full-screen playback window. It handles touch, gesture, seek bar, dialog and animation callbacks
 * itself, and keeps the player's visibility, seek and drag state in the public fields below.
 * Now-playing screen. It routes button clicks, gestures, seek bar changes, animation ends and
 * activity results for the player, and the visualization overlay.
 */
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
    public MediaUtils.ServiceToken audioSettings;
    public Slider seekSlider;
    public View albumArtLayout;
    public GestureDetector gestureDetector;
    public View albumArtLayout2;
    public View albumArtFrameLayout;
    public AudioManager audioManager;
    public ImageButton shuffleButton2;
    public ImageButton backToLibraryButton;
    public ImageButton repeatButton2;
    public ImageButton controlBarFlipperButton;
    public ImageButton playPauseButton3;
    public SeekBar volumeSeekBar;
    public SeekBar volumeSeekBar2;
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
    public boolean paused = false;
    public boolean muted = false;
    public boolean controlVisible = true;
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
    public boolean touching3 = false;
    public boolean touching2 = false;
    public int moveMode = 0;
    public Dialog dialog = null;
    public int lastTrackChanged = 0;
    public boolean caTouching = false;
    public Bitmap bitmap2Press = null;
    public String bitmapPicturePath = null;
    /**
     * 0 means no slider drag start has been recorded.
     */
    public int sliderStartValue = 0;
    public Slider.OnSliderTouchListener sliderTouchListener = new Slider.OnSliderTouchListener() {
        @Override
        public void onStartTrackingTouch(Slider slider) {
            gesturesLocked = true;
            // Periodic refresh stops while the finger is down so it cannot move the slider back to
            // the playing position.
            messageHandler.removeMessages(1);
            seekSlider.setLabelBehavior(0);
        }

        @Override
        public void onStopTrackingTouch(Slider slider) {
            try {
                // slider values run from 0 to 1000
                long position = (long) (duration * slider.getValue() / 1000.0F);
                Logger.log("SEEK: stop: " + seekPosition + ", pos: " + position);
                MediaPlaybackService service = MediaPlaybackActivity.this.playbackService;
                if (service != null && position >= 0L) {
                    service.seekTo(position, true);
                }
            } catch (Exception e) {}
            seekPosition = -1L;
            gesturesLocked = false;
            sliderStartValue = 0;
            showTime(false, 0L);
            // The refresh loop restarts only after tracking is cleared and the pending seek
            // position is back to -1.
            messageHandler.sendEmptyMessage(1);
        }
    };
    public Slider.OnChangeListener sliderChangeListener = new Slider.OnChangeListener() {
        @Override
        public void onValueChange(Slider slider, float value, boolean fromUser) {
            if (fromUser) {
                MediaPlaybackActivity activity = MediaPlaybackActivity.this;
                if (activity.playbackService != null && !(value < 0.0F)) {
                    seekPosition = (long) (duration * value / 1000.0F);
                    refreshNow();
                    // A start value of 0 means "not set yet", so the first change of a drag
                    // records where it began. A drag that truly starts at 0 is recorded again on
                    // its next move.
                    if (sliderStartValue == 0) {
                        sliderStartValue = (int) value;
                    } else if (fromUser && Math.abs(sliderStartValue - value) > 10.0F) {
                        showTime(true, seekPosition);
                    }
                    // changes made without dragging (e.g. keys) seek right away
                    if (!gesturesLocked) {
                        playbackService.seekTo(seekPosition, true);
                        seekSlider.setLabelBehavior(2);
                        messageHandler.removeMessages(3);
                        // The pending hide is removed before it is queued again, so the seek time
                        // stays visible until 2000 ms after the last change.
                        messageHandler.sendEmptyMessageDelayed(3, 2000L);
                        // A seek position of -1 means no seek is pending.
                        seekPosition = -1L;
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
                    seekPosition = duration * progress / 1000L;
                    refreshNow();
                    int start = startProgress;
                    if (start == 0) {
                        startProgress = progress;
                    } else if (fromUser && Math.abs(start - progress) > 10) {
                        showTime(true, seekPosition);
                    }
                    // Changes made without dragging seek at once and hide the seek time 2000 ms
                    // after the last change.
                    if (!gesturesLocked) {
                        playbackService.seekTo(seekPosition, true);
                        messageHandler.removeMessages(3);
                        messageHandler.sendEmptyMessageDelayed(3, 2000L);
                        seekPosition = -1L;
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            gesturesLocked = true;
            messageHandler.removeMessages(1);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            try {
                // The final seek uses the bar's progress at release rather than the last tracked
                // seek position.
                long position = duration * bar.getProgress() / 1000L;
                MediaPlaybackService service = MediaPlaybackActivity.this.playbackService;
                if (service != null && position >= 0L) {
                    service.seekTo(position, true);
                }
            } catch (Exception e) {}
            seekPosition = -1L;
            gesturesLocked = false;
            startProgress = 0;
            showTime(false, 0L);
            messageHandler.sendEmptyMessage(1);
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
            scanBackward(-1, -10000L);
        }
    };
    public RepeatingImageButton.RepeatListener forwardStepListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(View view, long duration, int repeatCount) {
            scanForward(-1, -10000L);
        }
    };
    public RepeatingImageButton.RepeatListener backwardRepeatListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(View view, long duration, int repeatCount) {
            // Held buttons pass their hold duration and repeat count so scanning can depend on how
            // long the button is held.
            scanBackward(repeatCount, duration);
        }
    };
    public RepeatingImageButton.RepeatListener forwardRepeatListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(View view, long duration, int repeatCount) {
            scanForward(repeatCount, duration);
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
            if (visualizationRenderer != null) {
                MediaPlaybackActivity activity = MediaPlaybackActivity.this;
                int type = MediaUtils.getVisualizerType(activity.prefs, getLatencyKey());
                visualizationRenderer
                        .setLatency(getOutputType(), type);
                updateKeepScreenOn();
            }
            refreshFromService();
            updateButtons(true, true);
            try {
                // The player stays open if something is playing, preparing, loaded by path or
                // being opened. An exception here falls through to the exit path below.
                if (MediaPlaybackActivity.this.playbackService.isPlaying() || MediaPlaybackActivity.this.playbackService.isPreparing()
                        || MediaPlaybackActivity.this.playbackService.getPath() != null
                        || openingFile) {
                    shuffleButton.setVisibility(View.VISIBLE);
                    repeatButton.setVisibility(View.VISIBLE);
                    updateButtons(true, true);
                    updateABRepeatIndicator();
                    return;
                }
            } catch (Exception e) {}
            // nothing to play: leave for the browser unless a file is being opened
            if (!openingFile) {
                // The library browser is started only when this activity was not opened with data;
                // the activity finishes either way.
                if (MediaPlaybackActivity.this.getIntent().getData() == null) {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(MediaPlaybackActivity.this, MusicBrowserActivity.class);
                    MediaPlaybackActivity.this.startActivity(intent);
                }
                MediaPlaybackActivity.this.finish();
                Logger.log("FILE: Finish (onServiceConnected) - no music playing");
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
                long remainingTime = intent.getLongExtra("remaining_time", -1L);
                gapRemainingTime = remainingTime;
                Logger.log("GAPLESS: " + remainingTime + " msec remaining");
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
    public final Handler messageHandler = new Handler() {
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
                            updateTrackInfo(false, false);
                            updateButtons(true, true);
                            return;
                        }
                        switch (what) {
                            case 20:
                                try {
                                    Logger.log("VIS: auto-change timer triggered");
                                    MediaPlaybackActivity activity = MediaPlaybackActivity.this;
                                    // When the visualizer is hidden, direction 0 is passed instead
                                    // of 2.
                                    changeVisualizationMode(!isVisualizationReady() ? 0 : direction,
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
                                    if (!FeatureFlags.isFullVersion() && !AdsUtils.isVisualizationPurchased()) {
                                        if (isVisualizationReady()) {
                                            String text = String.format(MediaPlaybackActivity.this.getResources()
                                                    .getString(com.selneria.jetaudio.R.string.inapp_msg_not_purchased),
                                                    MediaPlaybackActivity.this.getResources()
                                                    .getString(com.selneria.jetaudio.R.string.visualization));
                                            Toast.makeText(MediaPlaybackActivity.this, text, Toast.LENGTH_LONG).show();
                                            setVisualizerEnabled(false);
                                            return;
                                        }
                                        if (isVisualizationRunning()) {
                                            scheduleAutoHide(30);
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
                                    if (isFullscreenVisualizationShown()) {
                                        setAllControlsVisibility(false, true);
                                        return;
                                    }
                                    break;
                                } catch (Exception e) {
                                    error = e;
                                    break;
                                }
                            case 23:
                                try {
                                    if (isFullscreenVisualizationShown()) {
                                        setControlsVisibility(false, true);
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
                    } else if (messageTextView != null) {
                        messageTextView.setVisibility(View.INVISIBLE);
                        return;
                    }
                } else {
                    // A nonzero arg1 forces the track change to be applied; zero leaves that
                    // choice to updateAlbumArt.
                    boolean force = message.arg1 == 0 ? false : enabled;
                    updateAlbumArt(force);
                    // The changing flag is cleared only after the change is applied, so lyrics and
                    // the floating window below see the new track.
                    trackChanging = false;
                    if (lyricViewEnabled) {
                        showLyrics();
                    }
                    try {
                        WindowUtils.update(MediaPlaybackActivity.this, null);
                        if (WindowUtils.isFloating()) {
                            updateTrackInfoFromCache(false);
                        }
                    } catch (Exception e) {
                        error = e;
                    }
                }
                return;
            }
            // Each refresh pass returns the delay until the next one, so the loop keeps
            // rescheduling itself until something removes message 1.
            long delay = refreshNow();
            postDelayedUpdate(delay);
        }
    };
    public BroadcastReceiver metaChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.selneria.jetaudio.metachanged")) {
                // A track change switches the visualizer only when it is shown, idle in direction
                // 0, set to change mode 1, and updates are not suspended.
                if (FeatureFlags.isVisualizationSupported() && !paused
                        && albumArtAnimDirection == 0
                        && isVisualizationReady()
                        && autoChangeInterval == 1) {
                    Logger.log("VIS: change_by_track: no_update: " + paused
                            + ", dir: " + albumArtAnimDirection);
                    changeVisualizationMode(2, false);
                }
                if (!paused) {
                    Logger.log("FILE: call updateTrackInfo in META_CHANGED");
                    boolean forceUpdateBackground = intent.getBooleanExtra("forceUpdateBackground", false);
                    // The extra asks updateTrackInfo to redraw the background as well; it defaults
                    // to false.
                    updateTrackInfo(true, forceUpdateBackground);
                }
                // The refresh, pending flag and buttons are updated even while track info updates
                // are suspended.
                postDelayedUpdate(10L);
                trackChangePending = false;
                updateButtons(true, true);
                updateABRepeatIndicator();
                return;
            }
            if (action.equals("com.selneria.jetaudio.playstatechanged")) {
                MediaPlaybackActivity activity = MediaPlaybackActivity.this;
                MediaPlaybackService service = activity.playbackService;
                // The play position is read only while the service is bound; the buttons update
                // either way.
                if (service != null) {
                    playPosition = service.getPosition();
                }
                updateButtons(true, true);
                if (FeatureFlags.isVisualizationSupported()) {
                    updateKeepScreenOn();
                    changeVisualizationMode(0, false);
                }
                return;
            }
            if (action.equals("com.selneria.jetaudio.queuechanged")) {
                // A queue change refreshes track info without the flags that a metadata change
                // passes.
                updateTrackInfo(false, false);
                return;
            }
            if (action.equals("com.selneria.jetaudio.repeatabchanged")) {
                updateABRepeatIndicator();
                return;
            }
            if (action.equals("com.selneria.jetaudio.timerChanged")) {
                updateTimerAndWifiIcons();
            }
        }
    };
    public BroadcastReceiver volumeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // only react to changes of the music stream
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")
                    && intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == 3) {
                updateSeekProgress(true);
            }
        }
    };
    public int lastOrientation = -1;
    public float lastSliderValue = 0.0F;

    public ImageButton wifiButton;
    public long lastSeekEventTime;
    public TouchGestureHandler touchGestureHandler;
    public Animation animation;
    public ImageButton balanceResetButton;
    public TextView trackInfoText;
    public boolean albumArtVisible = false;
    public boolean controlsHold = false;
    public boolean infoVisible = false;
    public int favoritesButtonMode = 0;
    public int seekMode = 0;
    public int dragMode = 0;
    /**
     * -1 means no background choice is pending.
     */
    public int pendingBackgroundMode = -1;
    public long seekStartPos = -1L;
    public int volumeMode = 0;

    /**
     * Opens a single-choice list of background pictures. Picks apply at once and Cancel restores
     * the mode that was active on open.
     */
    private void showBackgroundDialog() {
        int selected = backgroundPictureMode;
        // Start the pending value at the active mode so Cancel sees no change until the user picks
        // another item.
        pendingBackgroundMode = selected;
        String[] items = MediaUtils.getBackgroundPictureNames(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playbackwindow_background_picture_preference_title)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        // restore the background that was active before the dialog opened
                        if (pendingBackgroundMode != selected) {
                            prefsEditor.putString("playbackwindow_background_picture_preferences3", Integer.toString(selected)).commit();

                            MediaUtils.notifySettingChanged(MediaPlaybackActivity.this, "PlayerBackgroundModeChange");
                        }
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // Nothing to do on OK, because every selection was already committed when it
                    // was tapped.
                    public void onClick(DialogInterface dialog, int button) {
                    }
                })
                .setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pendingBackgroundMode = which;
                        // Each tap commits and broadcasts the choice at once, so the background
                        // previews live while the dialog stays open. The value is stored as a
                        // decimal string, e.g. choice 2 is written as "2".
                        prefsEditor.putString("playbackwindow_background_picture_preferences3", Integer.toString(which)).commit();
                        MediaUtils.notifySettingChanged(MediaPlaybackActivity.this, "PlayerBackgroundModeChange");
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Builds a checklist of player areas. Checking an item shows that area and unchecking it hides
     * it, and each change is saved and broadcast at once.
     */
    private void showUiSettingsDialog() {
        List<CharSequence> items = new ArrayList<>();
        items.add(getString(R.string.song_info));
        items.add(getString(R.string.format_info));
        items.add(getString(R.string.play_control_buttons));
        items.add(getString(R.string.jacc_progress_seekcontrol));
        items.add(getString(R.string.jacc_volcontrol_seekcontrol));
        boolean[] check = new boolean[items.size()];
        String[] key = new String[items.size()];
        boolean[] defvalue = new boolean[items.size()];
        int index = 0;
        key[index] = "playbackwindow_hide_songinfo";
        defvalue[index] = true;
        index++;
        key[index] = "playbackwindow_hide_formatinfo";
        defvalue[index] = false;
        index++;
        key[index] = "playbackwindow_hide_controls_FLAG";
        defvalue[index] = false;
        index++;
        key[index] = "playbackwindow_hide_progress_FLAG";
        defvalue[index] = false;
        index++;
        key[index] = "playbackwindow_hide_volume_FLAG";
        defvalue[index] = true;
        // the preferences store "hide" flags, the dialog shows "visible" items
        for (int i = 0; i < check.length; i++) {
            // The arrays run parallel to items, so items, key and defvalue must be kept in the
            // same order. With nothing stored, song info and volume default to hidden and start
            // unchecked, while the other three start checked.
            check[i] = !prefs.getBoolean(key[i], defvalue[i]);
        }
        CharSequence[] data = items.toArray(new CharSequence[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ui_settings_title)
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                    }
                })
                .setMultiChoiceItems(data, check, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Guard so an out-of-range index from the dialog never indexes past the
                        // key array.
                        if (which >= 0 && which < key.length) {
                            // Store the inverse, so unchecking "visible" writes true to the
                            // matching hide flag.
                            prefs.edit().putBoolean(key[which], !isChecked).commit();
                            MediaUtils.notifySettingChanged(MediaPlaybackActivity.this, key[which]);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * In mode 1 with the newer button style the previous button shows the favorite state;
     * otherwise it is the normal previous button.
     */
    private void updatePrevButton(int mode, boolean isFavorite)
    {
        if(prefs.getBoolean("use_new_button", true)) {
            // in mode 1 the previous button doubles as the favorites button
            if(mode==1) {
                prevButton.setContentDescription(getString(R.string.favorites));
                if (isFavorite) {
                    // On a light background the dark icon is used, and on a dark background the
                    // light one, so the icon stays readable.
                    if (isLightBackground())
                        prevButton.setImageResource(R.drawable.widget_def_v3_btn_dark_fav_on_selector);
                    else
                        prevButton.setImageResource(R.drawable.widget_def_v3_btn_light_fav_on_selector);
                }
                else {
                    if (isLightBackground())
                        prevButton.setImageResource(R.drawable.widget_def_v3_btn_dark_fav_off_selector);
                    else
                        prevButton.setImageResource(R.drawable.widget_def_v3_btn_light_fav_off_selector);
                }
            }
            else
            {
                prevButton.setContentDescription(getString(R.string.jacc_previous_button));
                if(isLightBackground())
                    prevButton.setImageResource(R.drawable.widget_def_v3_btn_dark_prev_selector);
                else
                    prevButton.setImageResource(R.drawable.widget_def_v3_btn_light_prev_selector);
            }

        }
        else {
            prevButton.setContentDescription(getString(R.string.jacc_previous_button));
            prevButton.setImageResource(R.drawable.widget_def_v2_btn_prev_selector);
        }
    }

    private void updateRepeatButton(int mode, boolean isFavorite)
    {
        try {
            int repeatMode;
            // The live playback service is used when connected; otherwise the last saved mode is
            // read from preferences.
            if(playbackService!=null) {
                repeatMode = playbackService.getRepeatMode();
            }
            else
            {
                repeatMode = prefs.getInt("repeatmode", 0);
                // A stored repeat mode outside 0..3 falls back to 0 (off), since the value is used
                // as an icon index below.
                if (repeatMode < 0 || repeatMode >= 4) {
                    repeatMode = 0;
                }
            }

            if (prefs.getBoolean("use_new_button", true)) {
                // in mode 3 the repeat button doubles as the favorites button
                if(mode==3) {
                    repeatButton.setContentDescription(getString(R.string.favorites));
                    // Index 1 picks the icon set for dark backgrounds and 0 the set for light
                    // ones, so the icon contrasts with what is behind it.
                    int btnSet = !isLightBackground() ? 1 : 0;
                    int btnState = isFavorite ? 1 : 0;
                    repeatButton.setImageResource(MediaUtils.favoriteButtonIcons[btnSet][btnState]);
                    return;
                }
                repeatButton.setContentDescription(getString(R.string.jacc_repeat_button));
                int btnSet = !isLightBackground() ? 1 : 0;
                // The repeat mode is the second index, so the icon table needs one column per mode
                // 0..3.
                repeatButton.setImageResource(MediaUtils.repeatButtonIcons[btnSet][repeatMode]);
                return;
            }
            repeatButton.setContentDescription(getString(R.string.jacc_repeat_button));
            // Older icon set: 1 is repeat once, 2 repeat all, 3 repeat then stop, and any other
            // value shows off.
            switch (repeatMode) {
                case 1:
                    repeatButton
                            .setImageResource(R.drawable.widget_def_v2_btn_repeat_once_selector);
                    break;
                case 2:
                    repeatButton
                            .setImageResource(R.drawable.widget_def_v2_btn_repeat_all_selector);
                    break;
                case 3:
                    repeatButton
                            .setImageResource(R.drawable.widget_def_v2_btn_repeat_stop_selector);
                    break;
                default:
                    repeatButton
                            .setImageResource(R.drawable.widget_def_v2_btn_repeat_off_selector);
                    break;
            }

        } catch (Exception e) {

        }
    }

    private void updateShuffleButton(int mode, boolean isFavorite)
    {
        try {
            int shuffleMode;
            if(playbackService!=null) {
                shuffleMode = playbackService.getShuffleMode();
            }
            else
            {
                shuffleMode = prefs.getInt("shufflemode", 0);
                // Only shuffle modes 1 and 2 are kept from preferences; anything else becomes 0
                // (off).
                if (shuffleMode != 2 && shuffleMode != 1) {
                    shuffleMode = 0;
                }
            }

            if (prefs.getBoolean("use_new_button", true)) {
                // in mode 2 the shuffle button doubles as the favorites button
                if(mode==2) {
                    shuffleButton.setContentDescription(getString(R.string.favorites));
                    int btnSet = !isLightBackground() ? 1 : 0;
                    int btnState = isFavorite ? 1 : 0;
                    shuffleButton.setImageResource(MediaUtils.favoriteButtonIcons[btnSet][btnState]);
                    return;
                }
                shuffleButton.setContentDescription(getString(R.string.jacc_shuffle_button));
                int btnSet = !isLightBackground() ? 1 : 0;
                shuffleButton.setImageResource(MediaUtils.shuffleButtonIcons[btnSet][shuffleMode]);
                return;
            }
            shuffleButton.setContentDescription(getString(R.string.jacc_shuffle_button));
            // The older icon set has no separate icon for mode 1, so modes 1 and 2 both show the
            // "on" icon and only 0 shows "off".
            switch (shuffleMode) {
                case 2:
                    shuffleButton
                            .setImageResource(R.drawable.widget_def_v2_btn_shuffle_on_selector);
                    break;
                case 0:
                    shuffleButton
                            .setImageResource(R.drawable.widget_def_v2_btn_shuffle_off_selector);
                    break;
                default:
                    shuffleButton
                            .setImageResource(R.drawable.widget_def_v2_btn_shuffle_on_selector);
                    break;
            }

        } catch (Exception e) {

        }
    }

    private boolean handleTouch(View view, MotionEvent event) {
        touchTargetId = view.getId();
        // The custom touch handler gets the event first; the gesture detector sees it only when
        // that handler declines.
        boolean handled = touchGestureHandler.onTouch(event, view.getId());
        if (!handled) {
            handled = gestureDetector.onTouchEvent(event);
        }
        int actionMasked = event.getActionMasked();
        // finish a pending seek or adjustment only on ACTION_UP / ACTION_CANCEL
        if (actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_CANCEL) {
            return handled;
        }
        // A drag seek is applied once, on release, to the last position recorded in seekPosition. A
        // value below zero means no target was set, so nothing is sought.
        if (gesturesLocked) {
            try {
                long position = seekPosition;
                if (position >= 0L) {
                    playbackService.seekTo(position, true);
                    showTime(false, 0L);
                    messageHandler.sendEmptyMessage(1);
                }
            } catch (Exception e) {}
            // Reset even when the seek threw, so a failed seek never leaves the activity stuck in
            // seeking mode.
            seekPosition = -1L;
            gesturesLocked = false;
        }
        if (isUiUpdatePaused) {
            isUiUpdatePaused = false;
            showVolumeText(false, -1);
        }
        // Clear the last touch point so the next gesture starts from zero and not from this one.
        lastSliderValue = 0.0F;
        panValue = 0.0F;
        return handled;
    }

    private void updateControlVisibility2()
    {
        // Minimal mode hides the play controls, the progress row and the volume row regardless of
        // the user's hide flags.
        if (!controlsHidden && !isSimpleMode()) {
            controlLayout.setVisibility(View.VISIBLE);
        } else {
            controlLayout.setVisibility(View.GONE);
        }
        // The bar and slider are null-checked because a layout may carry only one of them; the
        // time texts are set without a check.
        if (!extraControlsHidden && !isSimpleMode()) {
            if (progressBar2 != null)
                progressBar2.setVisibility(View.VISIBLE);
            if (seekSlider != null)
                seekSlider.setVisibility(View.VISIBLE);
            currentTimeText.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            centerBackgroundView.setVisibility(View.VISIBLE);
        } else {
            centerBackgroundView.setVisibility(View.GONE);
        }
        if (extraPanel != null) {
            if (!hideBottomControls && !isSimpleMode()) {
                extraPanel.setVisibility(View.VISIBLE);
                // keep a gap above the volume controls when the play controls are hidden
                if (controlsHidden) {
                    // With the play controls gone, top padding keeps the volume row off the edge
                    // above it.
                    extraPanel.setPadding(
                            extraPanel.getPaddingLeft(),
                            getResources().getDimensionPixelSize(
                                    R.dimen.volume_controls_vert_padding),
                            extraPanel.getPaddingRight(),
                            extraPanel.getPaddingBottom());
                    // Returning is safe here because the volume block is the last step of this
                    // method.
                    return;
                }
                // Top padding is reset to 0 so a gap from an earlier hidden-controls state does
                // not stay behind.
                extraPanel.setPadding(
                        extraPanel.getPaddingLeft(),
                        0,
                        extraPanel.getPaddingRight(),
                        extraPanel.getPaddingBottom());
                return;
            }
            extraPanel.setVisibility(View.GONE);
        }
    }

    private boolean isSpecialDisplayMode() {
        int mode = this.displayMode;
        // Display modes 3, 4 and 5 count as special; all other values do not.
        return mode == 3 || mode == 4 || mode == 5;
    }

    private void updateButtonImages2()
    {
        try {
            applyTints();
            boolean playbackFlag = prefs.getBoolean("use_new_button", true);

            boolean isFavorite = false;
            if (playbackFlag) {
                try {
                    // The preference is a string and is parsed here. If parsing throws,
                    // favoritesButtonMode keeps its previous value and isFavorite stays false.
                    favoritesButtonMode = Integer.valueOf(prefs.getString(
                            "playbackwindow_show_favorites", "0"));
                    // The favorite lookup runs only when some button shows favorites: 1 is the
                    // previous button, 2 shuffle and 3 repeat.
                    if (favoritesButtonMode > 0) {
                        isFavorite = JMediaContentProvider.isFavorite(getBaseContext(), new MediaFile2(MediaUtils.getCurrentAudioId()));
                    }
                } catch (Exception e) {
                }

                if (getBrowserMode() == 2) // tablet
                {
                    if (isLightBackground()) {
                        backToLibraryButton
                                .setImageResource(R.drawable.main_backto_library_selector_new);
                        listMenuButton
                                .setImageResource(R.drawable.main_show_playlist_selector_new);
                    } else {
                        backToLibraryButton
                                .setImageResource(R.drawable.main_backto_library_selector_new_light);
                        listMenuButton
                                .setImageResource(R.drawable.main_show_playlist_selector_new_light);
                    }
                }
                // Generic icons go on first; the update calls below then replace the previous,
                // repeat or shuffle icon when that button shows favorites.
                if (isLightBackground()) {
                    playPauseButton.setImageResource(R.drawable.widget_def_v3_btn_dark_play_selector);
                    nextButton.setImageResource(R.drawable.widget_def_v3_btn_dark_next_selector);
                    prevButton.setImageResource(R.drawable.widget_def_v3_btn_dark_prev_selector);
                } else {
                    playPauseButton.setImageResource(R.drawable.widget_def_v3_btn_light_play_selector);
                    nextButton.setImageResource(R.drawable.widget_def_v3_btn_light_next_selector);
                    prevButton.setImageResource(R.drawable.widget_def_v3_btn_light_prev_selector);
                }
                updatePrevButton(favoritesButtonMode, isFavorite);
                updateRepeatButton(favoritesButtonMode, isFavorite);
                updateShuffleButton(favoritesButtonMode, isFavorite);
                applySpeedOptions();
            } else {
                // The older button style has no favorites slot, so the mode is forced to 0 and the
                // three buttons get their normal icons.
                favoritesButtonMode = 0;
                if (getBrowserMode() == 2) {
                    backToLibraryButton
                            .setImageResource(R.drawable.main_backto_library_selector);
                    listMenuButton
                            .setImageResource(R.drawable.main_show_playlist_selector);
                }
                playPauseButton
                        .setImageResource(R.drawable.widget_def_v2_btn_play_selector);
                nextButton
                        .setImageResource(R.drawable.widget_def_v2_btn_next_selector);
                prevButton
                        .setImageResource(R.drawable.widget_def_v2_btn_prev_selector);

                updatePrevButton(0, false);
                updateRepeatButton(0, false);
                updateShuffleButton(0, false);
            }
            if (isNightMode()) {
                addToButton
                        .setImageResource(R.drawable.tb_add_control_selector);
                favoriteButton
                        .setImageResource(R.drawable.tb_favorite_control_selector);
                sfxButton
                        .setImageResource(R.drawable.tb_sfx_control_selector);
                lyricsButton
                        .setImageResource(R.drawable.tb_lyrics_control_selector);
                timerButton
                        .setImageResource(R.drawable.tb_timer_control_selector);
                wifiButton
                        .setImageResource(R.drawable.tb_wifi_control_selector);
                preferenceButton
                        .setImageResource(R.drawable.tb_preference_control_selector);
                balanceResetButton
                        .setImageResource(R.drawable.tb_balance_reset_selector);
                controlBarFlipperButton
                        .setImageResource(R.drawable.tb_control_bar_vflipper_selector);
            } else {
                addToButton
                        .setImageResource(R.drawable.tb_add_control_selector_light);
                favoriteButton
                        .setImageResource(R.drawable.tb_favorite_control_selector_light);
                sfxButton
                        .setImageResource(R.drawable.tb_sfx_control_selector_light);
                lyricsButton
                        .setImageResource(R.drawable.tb_lyrics_control_selector_light);
                timerButton
                        .setImageResource(R.drawable.tb_timer_control_selector_light);
                wifiButton
                        .setImageResource(R.drawable.tb_wifi_control_selector_light);
                preferenceButton
                        .setImageResource(R.drawable.tb_preference_control_selector_light);
                balanceResetButton
                        .setImageResource(R.drawable.tb_balance_reset_selector_light);
                controlBarFlipperButton
                        .setImageResource(R.drawable.tb_control_bar_vflipper_selector_light);
            }
            // The label's "..." is stripped so screen readers announce the plain text, e.g. "Add
            // to playlist..." becomes "Add to playlist".
            addToButton.setContentDescription(getResources().getString(R.string.add_to_playlist).replaceAll("\\.\\.\\.", ""));
            favoriteButton
                    .setContentDescription(getResources().getText(
                            R.string.favorites));
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    public boolean receiversRegistered = false;
    public ProgressBar progressBar2;

    public TextView artistText2;

    public boolean isRepeatOn = false;

    public Animation albumArtInAnimation;
    public Animation albumArtOutAnimation;
    public Animation backgroundOutAnimation;
    public int albumArtAnimDirection = 0;

    public View albumArtContainer2;
    public View albumArtAnimView;
    public View albumArtBackground;
    public ImageView albumArtBackView;
    public Bitmap albumArtBitmap2 = null;
    public Bitmap backgroundBitmap = null;

    public int backgroundPictureMode = 0;
    public boolean gesturesLocked = false;

    public boolean visualizationEnabled = false;
    public TextureView visualizationView = null;
    public VisualizerRenderer visualizationRenderer = null;
    public boolean isSeekingByGesture = false;
    public View albumArtContainer3;

    private void showTime(boolean show, long pos) {
        showOverlayMessage(show, SizeFormatter.format((int) pos, false), false);
    }

    /**
     * Blur needs platform support and a non-default first background bitmap. It is also off for a
     * simple background and for background picture mode 2.
     */
    private boolean shouldUseBlur() {
        return BuildUtils.supportsBackgroundBlur() &&
                BackgroundRenderer.bitmaps[0] != null &&
                !BackgroundRenderer.slotErased[0] &&
                !MediaUtils.isSimpleBackground() &&
                backgroundPictureMode != 2;
    }

    private void showAlbumArtDownload(final int mode) {
        try {
            final String listTrack = LatencyKeyUtil.convertCharset(playbackService.getTrackName(), charsetName);
            final String listArtist = LatencyKeyUtil.convertCharset(playbackService.getArtistName(), charsetName);
            final String listAlbum = LatencyKeyUtil.convertCharset(playbackService.getAlbumName(), charsetName);
            final String curPath = playbackService.getPath();
            final long curId = playbackService.getAudioId();
            // This local shadows the control2Enabled field. It records whether this call toggled
            // the layout, so the dismiss callback can restore it.
            boolean control2Enabled = false;

            // The layout is toggled only in browser mode 1 and only while the field
            // control2Enabled is true.
            if (getBrowserMode() == 1 && this.control2Enabled) {
                toggleControl2Layout();
                control2Enabled = true;
            }

            // The anonymous callback below can capture only an effectively final local, and
            // control2Enabled is reassigned above, so it gets a final copy.
            final boolean temp = control2Enabled;
            // Download albumart!
            if (!downloadAlbumart(listTrack, listArtist, listAlbum, -1L, -1L, curId, curPath, mode, new JAlbumartDownloader.ArtSaveListener() {
                @Override
                public void onDownloaded(final File file) {
                }

                @Override
                public File getFile() {
                    return null;
                }

                @Override
                public void onDismiss() {
                    // The track state is refreshed only when the layout was toggled before the
                    // downloader opened.
                    if (temp)
                        toggleControl2Layout();
                    // This turns off the blur that is turned on further down for display modes 3
                    // to 5.
                    if (FeatureFlags.isBlurEnabled()) {
                        final BlurView blurView = (BlurView) findViewById(R.id.blurview_albumart_downloader);
                        if (blurView != null)
                            blurView.setBlurEnabled(false);
                    }

                }
            })) {
                Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
                return;
            }

            if (displayMode == 3
                    || displayMode == 4
                    || displayMode == 5) {
                // The theme background color gets alpha 160, so the player stays partly visible
                // behind the downloader.
                final int c = ColorMath.withAlpha(ThemeSettings.getBackgroundColor(), 160);

                if (FeatureFlags.isBlurEnabled()) {
                    final BlurView blurView = (BlurView) findViewById(R.id.blurview_albumart_downloader);
                    if (blurView != null) {
                        blurView.setupWith((ViewGroup) findViewById(R.id.audio_player)).setBlurRadius(10f);
                        blurView.setOverlayColor(c);
                        blurView.setBlurEnabled(true);
                    }
                } else {
                    findViewById(R.id.albumart_downloader_background).setBackgroundColor(c);
                }
            }
        } catch (final Exception ignored) {
        }
    }

    private void showVolumeText(final boolean show, int pct) {
        // A negative percentage means the current system volume is shown instead.
        if (pct < 0) {
            pct = getSystemVolumePercent();
        }
        // For example, with 40 this shows the label followed by ": 40%".
        final String text = getString(R.string.jacc_volcontrol_seekcontrol) + ": " + pct + "%";
        showOverlayMessage(show, text, true);
    }

    private void showShuffleNotification() {
        if (playbackService != null) {
            try {
                playbackService.toggleShuffle();
                final int shuf = playbackService.getShuffleMode();
                // Shuffle modes other than 0 and 1 toggle silently.
                if (shuf == 1) {
                    showToastResource(R.string.shuffle_on_notif);
                } else if (shuf == 0) {
                    showToastResource(R.string.shuffle_off_notif);
                }
            } catch (final Exception ignored) {
            }
        }
    }

    private void cycleRepeatMode() {
        if (playbackService != null) {
            try {
                playbackService.toggleRepeat();
                final int mode = playbackService.getRepeatMode();
                // Repeat mode 2 means all, 1 current, 3 stop. Any other value shows the off
                // message.
                if (mode == 2) {
                    showToastResource(R.string.repeat_all_notif);
                } else if (mode == 1) {
                    showToastResource(R.string.repeat_current_notif);
                } else if (mode == 3) {
                    showToastResource(R.string.repeat_stop_notif);
                } else {
                    showToastResource(R.string.repeat_off_notif);
                }
            } catch (final Exception ignored) {
            }
        }
    }

    /**
     * Message 1 is queued at most once. Pending copies are removed before the new one is sent. The
     * obtained message is not in the queue yet, so the removal does not touch it. Nothing is
     * scheduled while gesturesLocked is set.
     */
    private void postDelayedUpdate(final long step) {
        if (!gesturesLocked) {
            final Message m = messageHandler.obtainMessage(1);
            messageHandler.removeMessages(1);
            messageHandler.sendMessageDelayed(m, step);
        }
    }

    private void applyTints() {
        try {
            // Tint lists are used where supported. Otherwise the code falls back to color filters,
            // and with neither it does nothing.
            if (BuildUtils.isLollipopOrLater()) {
                final ColorStateList c = PlayerState.getButtonTint(this);
                // ProgressBar
                final ColorStateList d = PlayerState.getProgressTint(this);


                // The back and list buttons are tinted only while the use_new_button preference is
                // on, which it is by default.
                if (prefs.getBoolean("use_new_button", true)) {
                    backToLibraryButton.setImageTintList(c);
                    listMenuButton.setImageTintList(c);
                }

                try {
                    final ColorStateList e = PlayerState.getThumbTint(this);

                    if (progressBar2 != null) {
                        progressBar2.setProgressTintList(d);
                        if (progressBar2 instanceof SeekBar)
                            ((SeekBar) progressBar2).setThumbTintList(e);
                    }
                    if (seekSlider != null) {
                        // If either theme tint is null, the slider gets both default tints so the
                        // thumb and track stay consistent.
                        if (e != null && d != null) {
                            seekSlider.setThumbTintList(e);
                            seekSlider.setHaloTintList(e);
                            seekSlider.setTrackActiveTintList(d);
                        } else {
                            final ColorStateList fallThumb = PlayerState.getDefaultThumbTint(this, 8);
                            final ColorStateList fallActive = PlayerState.getDefaultTrackTint(this, 8);
                            seekSlider.setThumbTintList(fallThumb);
                            seekSlider.setHaloTintList(fallThumb);
                            seekSlider.setTrackActiveTintList(fallActive);
                        }
                    }
                } catch (final Exception ignored) {
                }


                volumeSeekBar.setProgressTintList(d);

                if (volumeSeekBar2 != null) {

                    // The second volume bar takes one fixed color chosen by background lightness
                    // instead of the theme tint.
                    final int color = isLightBackground() ? -1596927792 : -2144325584;
                    // A single empty state set matches every state, so that one color is used in
                    // all states.
                    final int[][] states = new int[][]{
                            new int[]{},
                    };
                    final int[] colors = new int[]{
                            color,
                    };
                    final ColorStateList colorList2 = new ColorStateList(states, colors);
                    volumeSeekBar2.setProgressTintList(colorList2);
                }

                panSeekBar.setProgressTintList(d);

                slowSpeedButton.setImageTintList(c);
                fastSpeedButton.setImageTintList(c);


            } else if (BuildUtils.supportsPartialUpdate()) {
                final int[] colors = PlayerState.getColors(this);
                // With null theme colors every filter is cleared. colors[0] tints buttons and
                // colors[2] tints the thumb.
                if (colors != null) {
                    if (prefs.getBoolean("use_new_button", true)) {
                        backToLibraryButton.setColorFilter(colors[0]);
                        listMenuButton.setColorFilter(colors[0]);
                    }

                    slowSpeedButton.setColorFilter(colors[0]);
                    fastSpeedButton.setColorFilter(colors[0]);
                } else {
                    if (prefs.getBoolean("use_new_button", true)) {
                        backToLibraryButton.setColorFilter(null);
                        listMenuButton.setColorFilter(null);
                    }

                    slowSpeedButton.setColorFilter(null);
                    fastSpeedButton.setColorFilter(null);
                }

                if (progressBar2 != null) {
                    tintProgressBar(progressBar2, colors);
                    if (progressBar2 instanceof SeekBar) {
                        final SeekBar s = (SeekBar) progressBar2;
                        final Drawable thumb = s.getThumb();
                        if (colors != null)
                            thumb.setColorFilter(colors[2], PorterDuff.Mode.SRC_ATOP);
                        else
                            thumb.setColorFilter(null);
                        // The filtered thumb is set again and offset by the bar's left padding so
                        // it lines up with the track.
                        s.setThumb(thumb);
                        s.setThumbOffset(progressBar2.getPaddingLeft());
                    }
                }

                tintProgressBar(volumeSeekBar, colors);
                if (volumeSeekBar2 != null)
                    tintProgressBar(volumeSeekBar2, colors);
                tintProgressBar(panSeekBar, colors);
            }
        } catch (final Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * visualizationView must not be null, because its parent is read without a check. The parent
     * loses all its children, not only the texture view. Both references are then cleared, so a
     * second call without a new view would fail.
     */
    public final void removeTextureView() {
        final LinearLayout linearLayout = (LinearLayout) visualizationView.getParent();
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            linearLayout.setVisibility(View.INVISIBLE);
        }

        if (visualizationRenderer != null) {
            visualizationRenderer.release();
        }

        visualizationView = null;
        visualizationRenderer = null;
        isSeekingByGesture = false;
    }

    /**
     * Only background picture modes 2 and 3 load a picture. An existing backgroundBitmap is kept.
     * Otherwise the file path is tried first, then the saved URI, then the stored copy. All three
     * run only when the saved path is an existing file.
     */
    public final void loadBackgroundPicture() {
        if (backgroundPictureMode == 2 || backgroundPictureMode == 3) {
            try {
                final String backgroundImage = prefs.getString("playbackwindow_background_picture_path", "");
                final Uri backgroundUri = Uri.parse(prefs.getString("playbackwindow_background_picture_uri", ""));
                if (new File(backgroundImage).isFile()) {
                    if (backgroundBitmap == null)
                        backgroundBitmap = BitmapUtils.decodeFile(backgroundImage, AlbumArtLoader.albumArtDim,
                                AlbumArtLoader.albumArtDim, 1);
                    if (backgroundBitmap == null)
                        backgroundBitmap = BitmapUtils.decodeUri(this, backgroundUri,
                                AlbumArtLoader.albumArtDim, AlbumArtLoader.albumArtDim, 1);
                    if (backgroundBitmap == null)
                        backgroundBitmap = BitmapUtils.loadFromInternalStorage(this, "playbackwindow_background_picture");
                }
            } catch (final Exception ignored) {
            }
        }
    }

    /**
     * When matchCache is true, cachedArtPath is cleared before the art is applied.
     */
    public final void updateAlbumArt(final boolean matchCache) {
        if (matchCache) {
            cachedArtPath = null;
        }
        // A fullscreen visualization covers the art, so any pending slide direction is dropped and
        // no animation plays.
        if (isVisualizationFullscreen()) {
            albumArtContainer3.setBackgroundColor(Color.TRANSPARENT);
            albumArtAnimDirection = 0;

        } else if (prefs.getBoolean("playbackwindow_albumart_animation_FLAG", true) && albumArtAnimDirection != 0) {
            View activeBackground = null;
            View activeAlbumArt = null;
            if (displayMode == 3
                    || displayMode == 4
                    || displayMode == 5) {
                activeBackground = albumArtBackground;
                if (activeBackground != null)
                    if (BackgroundRenderer.bitmaps[0] != null) {
                        // The drawable wraps the result of createBitmap rather than the shared
                        // BackgroundRenderer.bitmaps[0] entry itself.
                        final Bitmap deepcopy = Bitmap.createBitmap(BackgroundRenderer.bitmaps[0]);
                        if (deepcopy != null) {
                            final BitmapDrawable drawable = new BitmapDrawable(deepcopy);
                            drawable.setAntiAlias(true);
                            drawable.setGravity(Gravity.CENTER | Gravity.DISPLAY_CLIP_VERTICAL | Gravity.DISPLAY_CLIP_HORIZONTAL);
                            drawable.setTargetDensity(BackgroundRenderer.slotDensities[0]);
                            activeBackground.setBackgroundDrawable(drawable);
                        }
                    } else {
                        activeBackground.setBackgroundDrawable(null);
                    }
                activeAlbumArt = albumArtAnimView;
                applyBackground(albumArtBitmap2, MediaUtils.isSimpleBackground());
            } else if (displayMode == -1
                    || displayMode == 0
                    || displayMode == 2
                    || displayMode == 1) {
                final Drawable previousDrawable = albumArtView2.getDrawable();
                activeBackground = albumArtBackView;
                activeAlbumArt = albumArtView2;
                // We need to store the drawable as backView, then run animation on the foreground albumArt.
                albumArtBackView.setImageDrawable(previousDrawable);
                applyAlbumArt(albumArtBitmap2);
                // Blur is refreshed only when shouldUseBlur allows it.
                if (shouldUseBlur())
                    if (albumArtAnimDirection != 0)
                        applyBackground(albumArtBitmap2, MediaUtils.isSimpleBackground());
            } else if (displayMode == 6) {
                albumArtView2.setImageBitmap(null);
                applyBackground(albumArtBitmap2, MediaUtils.isSimpleBackground());
            }
            // A positive direction plays the in-animations, a negative one plays the
            // out-animations. activeAlbumArt is non-null whenever activeBackground is set.
            if (activeBackground != null)
                if (albumArtAnimDirection > 0) {
                    activeAlbumArt.startAnimation(albumArtInAnimation);
                    activeBackground.setVisibility(View.VISIBLE);
                    activeBackground.startAnimation(animation);
                } else if (albumArtAnimDirection < 0) {
                    activeAlbumArt.startAnimation(albumArtOutAnimation);
                    activeBackground.setVisibility(View.VISIBLE);
                    activeBackground.startAnimation(backgroundOutAnimation);
                }
            albumArtAnimDirection = 0;

        } else {
            if (displayMode == -1
                    || displayMode == 0
                    || displayMode == 2
                    || displayMode == 1) {
                applyAlbumArt(albumArtBitmap2);
                applyBackground(albumArtBitmap2, MediaUtils.isSimpleBackground());
            } else if (displayMode == 6) {
                albumArtView2.setImageBitmap(null);
                applyBackground(albumArtBitmap2, MediaUtils.isSimpleBackground());
            } else {
                applyBackground(albumArtBitmap2, MediaUtils.isSimpleBackground());
            }
        }
    }

    public final void registerReceivers() {
        // The flag keeps the receivers from being registered twice. It is set only after both
        // registrations run.
        if (!receiversRegistered) {
            IntentFilter f = new IntentFilter();
            f.addAction("com.selneria.jetaudio.playstatechanged");
            f.addAction("com.selneria.jetaudio.metachanged");
            f.addAction("com.selneria.jetaudio.queuechanged");
            f.addAction("com.selneria.jetaudio.repeatabchanged");
            f.addAction("com.selneria.jetaudio.timerChanged");
            Logger.registerReceiver(this, metaChangedReceiver, f);

            f = new IntentFilter();
            f.addAction("android.media.VOLUME_CHANGED_ACTION");
            Logger.registerReceiverWithFlags(this, volumeChangedReceiver, f, Context.RECEIVER_NOT_EXPORTED);

            receiversRegistered = true;
        }
    }

    public final void loadLyricSetting() {
        lyricViewEnabled = prefs.getBoolean("LyricViewOnOff", false);

        updateTextSizes();
    }

    public final void updateTextSizes() {
        // Base sizes are captured once, while titleTextSize is still 0. Scaling always starts from
        // these bases, so repeated calls never compound. For example, a 40px title becomes 52px,
        // not 67.6px on a second pass.
        if (titleTextSize == 0) {
            titleTextSize = titleText.getTextSize();
            artistTextSize = artistText2.getTextSize();
            albumTextSize = albumNameText.getTextSize();
            lyricTextSize = currentNumberText.getTextSize();
            if (extraText != null) {
                extraTextSize = extraText.getTextSize();
            }
        }

        try {
            // The resizing applies only in browser mode 2. Other modes keep their current sizes.
            if (getBrowserMode() == 2) {
                final View v = findViewById(R.id.layout_albumart_area);
                if (v != null) {
                    final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                    // Enlarge the texts when the album art area is collapsed
                    if (((displayMode == 6) || (displayMode == 4) || (displayMode == 5))
                            && !(lyricViewEnabled || visualizationEnabled)) {
                        lp.weight = 0;
                        v.setLayoutParams(lp);
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize * 1.3f);
                        artistText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, artistTextSize * 1.3f);
                        albumNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, albumTextSize * 1.3f);
                        // The lyric line grows less, by 1.2 instead of 1.3.
                        currentNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lyricTextSize * 1.2f);
                        if (extraText != null) {
                            extraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraTextSize * 1.3f);
                        }
                        final View view = findViewById(R.id.audio_player_common_controls_podcast_layout);
                        if (view != null) {
                            // Each side gets a fifth of the screen width. On a 1080px screen that
                            // is 216px left and right.
                            final int padding = DisplayUtils.getScreenSize(this).x / 5;
                            view.setPadding(padding, 0, padding, 0);
                        }
                    } else {
                        // Weight 0.8 and the captured base sizes restore the normal layout.
                        lp.weight = 0.8f;
                        v.setLayoutParams(lp);
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                        artistText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, artistTextSize);
                        albumNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, albumTextSize);
                        currentNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lyricTextSize);
                        if (extraText != null) {
                            extraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraTextSize);
                        }
                        final View view = findViewById(R.id.audio_player_common_controls_podcast_layout);
                        if (view != null) {
                            view.setPadding(0, 0, 0, 0);
                        }
                    }
                }
            }
        } catch (final Exception ignored) {
        }
    }

    public final void showDialog() {
        // The activity listens for the dismissal, and the dialog stays referenced in the field.
        dialog = new SpeedSelectDialog(this, 1);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    public final void updateControlVisibility() {
        // The podcast controls follow PodCastControlOnOff2, which defaults to on.
        isRepeatOn = prefs.getBoolean("PodCastControlOnOff2", true);
        control2Enabled = prefs.getBoolean("Control2LayoutOnOff", true);

        if (isRepeatOn) {
            podcastControlLayout.setVisibility(View.VISIBLE);
        } else {
            podcastControlLayout.setVisibility(View.GONE);
        }

        // Browser mode 1 also re-applies album art padding to both art views before the visibility
        // change.
        if (getBrowserMode() != 1) {
            if (control2Enabled) {
                albumArtContainer2.setVisibility(View.VISIBLE);
            } else {
                albumArtContainer2.setVisibility(View.GONE);
            }
        } else {
            final int[] padding = getAlbumArtPaddings();
            albumArtView2.setPadding(padding[0], padding[1], padding[2], padding[3]);
            albumArtBackView.setPadding(padding[0], padding[1], padding[2], padding[3]);

            if (control2Enabled) {
                albumArtContainer2.setVisibility(View.VISIBLE);
            } else {
                albumArtContainer2.setVisibility(View.GONE);
            }
            // This runs after the visibility change, so it sees the container's final state.
            updateAlbumArtPadding();
        }
    }


    public View mContentRoot;

    //region TextView
    public TextView albumArtistTextView;
    public TextView artistTextView;
    public TextView extraInfoTextView;
    //endregion

    public ImageButton mShuffleButton;

    public ImageView mFileTypeIcon2;

    public boolean mOneShot = false;
    public boolean mAppDestroying = false;

    // keep track of previous color to revert to
    public int mRepeatColorPrev = 0;

    /**
     * Refreshes every track field from the service. forceUpdate also reloads album art, and
     * animateImmediately is passed to the art update as arg1 (1 or 0). Any exception closes the
     * activity.
     */
    public final void updateTrackInfo(boolean forceUpdate, boolean animateImmediately) {
        MediaPlaybackService service = playbackService;
        if (service == null) {
            return;
        }

        String path = null;

        try {
            path = service.getPath();
            // A null path means nothing is playing. The activity finishes unless it is paused;
            // while paused, it only returns and leaves the views as they are.
            if (path == null) {
                // we were unable to retrieve the current playing file, so we're probably not
                // playing anything
                if (!paused) {
                    finish();
                    Logger.log("FILE: Finish (updateTrackInfo) - no music playing");
                    return;
                }
                return;
            }

            invalidateOptionsMenu();

            String artistText = LatencyKeyUtil.decodeTextOrDefault(playbackService.getArtistName(),
                    getString(com.selneria.jetaudio.R.string.unknown_artist_name),
                    charsetName);

            // setSelected(false) stops the marquee so the new text starts from the beginning. The
            // delayed task below selects the views again after 2000 ms.
            artistText2.setSelected(false);
            artistText2.setText(artistText);

            String albumName = LatencyKeyUtil.decodeTextOrDefault(
                    playbackService.getAlbumName(),
                    getString(com.selneria.jetaudio.R.string.unknown_album_name),
                    charsetName);

            String albumPartString = MediaUtils.getAlbumPart();
            if (!TextUtils.isEmpty(albumPartString))
                albumName = albumName + " (" + albumPartString + ")";

            this.albumNameText.setSelected(false);
            this.albumNameText.setText(LatencyKeyUtil.joinArtistAlbum(artistText, albumName));

            if (albumArtistTextView != null) {
                albumArtistTextView.setSelected(false);
                albumArtistTextView.setText(LatencyKeyUtil.joinArtistAlbum(artistText, albumName));
            }

            String dataTextS = LatencyKeyUtil.convertCharset(playbackService.getTrackName(), charsetName);

            titleText.setSelected(false);
            titleText.setText(dataTextS);

            if (artistTextView != null) {
                artistTextView.setSelected(false);
                artistTextView.setText(dataTextS);
            }

            if (extraInfoTextView != null) {
                extraInfoTextView.setText(LatencyKeyUtil.joinTitleArtist(dataTextS, artistText));
            }

            // restart the marquee of the text views after a short delay
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    artistText2.setSelected(true);
                    albumNameText.setSelected(true);
                    titleText.setSelected(true);
                    if (albumArtistTextView != null) {
                        albumArtistTextView.setSelected(true);
                    }
                    if (artistTextView != null) {
                        artistTextView.setSelected(true);
                    }
                }
            }, 2000L);

            if (!prefs.getBoolean("playbackwindow_hide_curpos_FLAG", false)) {
                String tracknumber = playbackService.getQueuePositionText();
                currentNumberText.setVisibility(View.VISIBLE);
                currentNumberText.setText(tracknumber);
                currentNumberText.setContentDescription(MediaUtils.getTrackNumberDescription(
                        this,
                        tracknumber));
            } else {
                currentNumberText.setVisibility(View.GONE);
                currentNumberText.setContentDescription(null);
            }

            Drawable drawable;

            if (mFileTypeIcon2 != null) {
                if (UrlUtils.isKnownUrl(path)) {
                    UrlUtils.UrlType urlType = UrlUtils.getUrlType(path);
                    // setTint is available from Lollipop on. Older versions use mutate() plus a
                    // color filter, so the tint does not change the drawable shared through the
                    // resource cache.
                    if (BuildUtils.isLollipopOrLater()) {
                        drawable = null;
                        if (urlType == UrlUtils.UrlType.URLTYPE_DBX)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_dbx);
                        else if (urlType == UrlUtils.UrlType.URLTYPE_MS)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_ms);
                        else if (urlType == UrlUtils.UrlType.URLTYPE_BOX)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_box);
                        else if (urlType == UrlUtils.UrlType.URLTYPE_GD)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_gd);
                        else if (urlType == UrlUtils.UrlType.URLTYPE_PC)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_pc);
                        else {
                            // Any remote path not matched above gets the WebDAV icon if it is
                            // WebDAV, and the generic network icon otherwise.
                            if (UrlUtils.isHttpOrCloudNormalized(path))
                                drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_dav);
                            else
                                drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_net);
                        }
                        if (drawable != null) {
                            drawable.setTint(ThemeSettings.iconColor);
                            mFileTypeIcon2.setImageDrawable(drawable);
                        }
                    } else {
                        drawable = null;
                        if (urlType == UrlUtils.UrlType.URLTYPE_DBX)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_dbx).mutate();
                        else if (urlType == UrlUtils.UrlType.URLTYPE_MS)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_ms).mutate();
                        else if (urlType == UrlUtils.UrlType.URLTYPE_BOX)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_box).mutate();
                        else if (urlType == UrlUtils.UrlType.URLTYPE_GD)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_gd).mutate();
                        else if (urlType == UrlUtils.UrlType.URLTYPE_PC)
                            drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_pc).mutate();
                        else {
                            if (UrlUtils.isHttpOrCloudNormalized(path))
                                drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_dav).mutate();
                            else
                                drawable = getResources().getDrawable(com.selneria.jetaudio.R.drawable.filetype_net).mutate();
                        }
                        if (drawable != null) {
                            drawable.setColorFilter(ThemeSettings.iconColor, PorterDuff.Mode.SRC_IN);
                            mFileTypeIcon2.setImageDrawable(drawable);
                        }
                    }
                    mFileTypeIcon2.setVisibility(View.VISIBLE);
                } else
                    mFileTypeIcon2.setVisibility(View.GONE);
            }

            if (FeatureFlags.isFormatInfoSupported()) {
                try {
                    if (extraText != null) {
                        String format = playbackService.getExtraAttribute("ExAttrString_Format", charsetName, false);
                        if (TextUtils.isEmpty(format)) {
                            if (UrlUtils.isKnownUrl(path)) {
                                // For a remote file with no cached format, the text is first set
                                // to the empty format and then filled in by the background task
                                // below.
                                setFormattedTitle(extraText, format);
                                // the format of a remote file is read in the background
                                AsyncRunner<String, Void, String> r = new AsyncRunner<String, Void, String>() {
                                    public String fileName;

                                    @Override
                                    public void onPostExecute(String result) {
                                        super.onPostExecute(result);
                                        try {
                                            if (!TextUtils.isEmpty(result)) {
                                                MediaPlaybackService service = MediaPlaybackActivity.this.playbackService;
                                                // The background lookup may finish after the track
                                                // has changed. The result is applied only while the
                                                // service still plays the same file path that was
                                                // passed to doInBackground, so a late result for an
                                                // earlier track is discarded.
                                                if (service != null && TextUtils.equals(fileName, service.getPath())) {
                                                    MediaPlaybackActivity activity = MediaPlaybackActivity.this;
                                                    setFormattedTitle(extraText, result);
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }

                                    @Override
                                    public String doInBackground(String... params) {
                                        try {
                                            Logger.log("DBG: getFileFormatString");
                                            fileName = params[0];
                                            return readTagValue(fileName);
                                        } catch (Exception e) {
                                        }
                                        return "";
                                    }
                                };

                                r.execute(new String[]{playbackService.getPath()});
                            } else {
                                String data = readTagValue(playbackService.getPath());
                                setFormattedTitle(extraText, data);
                            }
                        } else {
                            setFormattedTitle(extraText, format);
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (forceUpdate) {
                int currentDisplayType;

                // Album art type 1 is requested for a light theme and 2 otherwise.
                if (!ThemeSettings.isDarkTheme())
                    currentDisplayType = 1;
                else
                    currentDisplayType = 2;

                Bitmap value = MediaUtils.getAlbumArtBitmap(currentDisplayType);

                if (value != null) {
                    albumArtBitmap2 = value;

                    // The message is obtained before removeMessages(2) runs, but it is not queued
                    // yet, so only older pending art updates are dropped and this one is still
                    // sent. At most one art update stays queued.
                    Message msg = messageHandler.obtainMessage(2);
                    msg.arg1 = animateImmediately ? 1 : 0;

                    // remove existing messages so we don't queue up too many updates
                    messageHandler.removeMessages(2);
                    messageHandler.sendMessage(msg);
                }
            }

            // The favorite button (tb_eq) is selected when the current path is a favorite.
            favoriteButton.setSelected(JMediaContentProvider.isFavorite(
                    this, new MediaFile2(MediaUtils.currentTrackPath(), null)));

            duration = playbackService.getDuration();

        } catch (Exception ex) {
            finish();
            Logger.log("FILE: Finish (updateTrackInfo) - exception");
        }
    }

    public final void showPlaybackDialog() {
        // This activity is the dismiss listener, and the dialog stays referenced in the dialog
        // field after it closes.
        dialog = new SpeedSelectDialog(this, 0);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    public final void scanBackward(int repcnt, long delta) {
        if (playbackService != null) {
            Logger.log("scan: back: " + repcnt + ", " + delta);
            try {
                int step = (prefs.getInt("rew_time_value", 8) + 2) * 1000;
                // A negative delta marks a single press rather than a hold. It seeks one step and
                // leaves seekPosition untouched.
                if (delta < 0L) {
                    MediaPlaybackService service = playbackService;
                    service.seekTo(service.getPosition() - step, true);
                    refreshNow();
                    return;
                }
                if (repcnt >= 0) {
                    // Seeking speeds up the longer the button is held. With the default
                    // rew_time_value of 8, step is (8 + 2) * 1000 = 10000 ms, so the offset is -10
                    // s for repcnt 0 to 5, -20 s for 6 to 17 and -30 s from 18 on.
                    long offset = repcnt < 6 ? -step : repcnt < 18 ? -step * 2 : -step * 3;
                    long newpos = playbackService.getPosition() + offset;
                    if (newpos < 0L) {
                        // move to previous track
                        playbackService.previous(true, true, false);
                        // duration() is read after prev(), so it belongs to the track now loaded.
                        // For example, a 180000 ms track with an offset of -10000 gives 170000,
                        // which continues the rewind from that track's end.
                        newpos = playbackService.getDuration() + offset;
                    }
                    playbackService.seekTo(newpos, true);
                    seekPosition = newpos;
                    showTime(true, newpos);
                    refreshNow();
                    return;
                }
                // A negative repcnt ends the hold. The seek display is released and seekPosition
                // returns to -1, meaning no override.
                seekPosition = -1L;
                showTime(false, 0L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills the views from MediaUtils.sCurrentFileInfo instead of the service. It does nothing
     * when that is null, and any exception is swallowed.
     */
    public final void updateTrackInfoFromCache(boolean showAlbumArt) {
        try {
            if (MediaUtils.sCurrentFileInfo != null) {
                String artistText = LatencyKeyUtil.decodeTextOrDefault(MediaUtils.getCurrentArtist(),
                        getString(com.selneria.jetaudio.R.string.unknown_artist_name), charsetName);
                artistText2.setText(artistText);
                String albumName = LatencyKeyUtil.decodeTextOrDefault(MediaUtils.getAlbumName(),
                        getString(com.selneria.jetaudio.R.string.unknown_album_name), charsetName);
                String albumPartString = MediaUtils.getAlbumPart();
                if (!TextUtils.isEmpty(albumPartString)) {
                    albumName = albumName + " (" + albumPartString + ")";
                }
                View albumArtistView = this.albumArtistTextView;
                // When the album-artist view is visible, albumNameText shows only the artist and
                // the joined artist/album text goes to that view. Otherwise albumNameText shows
                // the joined text.
                if (albumArtistView != null && albumArtistView.getVisibility() == View.VISIBLE) {
                    this.albumNameText.setText(artistText);
                    this.albumArtistTextView.setText(LatencyKeyUtil.joinArtistAlbum(artistText, albumName));
                } else {
                    this.albumNameText.setText(LatencyKeyUtil.joinArtistAlbum(artistText, albumName));
                }
                String dataTextS = LatencyKeyUtil.convertCharset(MediaUtils.getCurrentTitle(), charsetName);
                titleText.setText(dataTextS);
                if (artistTextView != null) {
                    artistTextView.setText(dataTextS);
                }
                if (extraInfoTextView != null) {
                    extraInfoTextView.setText(LatencyKeyUtil.joinTitleArtist(dataTextS, artistText));
                }
                String tracknumber = MediaUtils.getTrackNumber();
                currentNumberText.setText(tracknumber);
                // Album art is not touched while the visualizer is visible.
                if (!isVisualizationReady()) {
                    Bitmap value = MediaUtils.getAlbumArtBitmap(!ThemeSettings.isDarkTheme() ? 1 : 2);
                    if (value != null) {
                        albumArtBitmap2 = value;
                        // With showAlbumArt true, the bitmap is set directly, but only for display
                        // modes -1 to 2. With false, it goes through updateAlbumArt(true).
                        if (showAlbumArt) {
                            int displayMode = this.displayMode;
                            if (displayMode == -1 || displayMode == 0 || displayMode == 2 || displayMode == 1) {
                                applyAlbumArt(value);
                                return;
                            }
                        } else {
                            updateAlbumArt(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public final void doVisualization(boolean enable, int mode, boolean fullscreen) {
        Logger.log("VIS: doVis: " + mode);
        if (FeatureFlags.isVisualizationSupported()) {
            try {
                LinearLayout container = (LinearLayout) getVisualizationView(fullscreen);
                if (container != null) {
                    if (enable) {
                        SharedPreferences.Editor editor = prefsEditor;
                        int attach = 1;
                        // The running flag is written with commit(), synchronously, before the
                        // view is set up.
                        editor.putBoolean("playbackwindow_visualization_running", true).commit();
                        JFilePlayer.visSetFlag(1);
                        // Any mode outside 0 to VisModes.getCount() - 1 falls back to 0.
                        if (mode < 0 || mode >= VisModes.getCount()) {
                            mode = 0;
                        }
                        boolean oldFullscreen;
                        LinearLayout oldContainer;
                        int moved;
                        // detach the view from the container of the other layout first
                        if (visualizationView != null && (oldFullscreen = wasVisualizationFullscreen) != fullscreen
                                && (oldContainer = (LinearLayout) getVisualizationView(oldFullscreen)) != null) {
                            oldContainer.removeAllViews();
                            oldContainer.setVisibility(View.INVISIBLE);
                            moved = 1;
                        } else {
                            moved = 0;
                        }
                        if (visualizationView == null) {
                            visualizationView = new TextureView(this);
                            visualizationRenderer = new VisualizerRenderer(this, 384, mode);
                            visualizationRenderer.setup(getOutputType(),
                                    MediaUtils.getVisualizerType(prefs, getLatencyKey()));
                            visualizationView.setSurfaceTextureListener(visualizationRenderer);
                            // The renderer is told about size changes from layout as well, with a
                            // null surface texture, so it follows the view when it moves between
                            // containers.
                            visualizationView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    if (visualizationRenderer != null) {
                                        visualizationRenderer
                                                .onSurfaceTextureSizeChanged(null, view.getWidth(), view.getHeight());
                                    }
                                }
                            });
                        } else {
                            // An existing view is re-added only when it was just detached above.
                            // Otherwise it is already in the requested container.
                            attach = moved;
                        }
                        if (attach != 0) {
                            container.addView(visualizationView);
                            // -1, -1 is MATCH_PARENT for both width and height.
                            visualizationView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                            container.setVisibility(View.VISIBLE);
                            wasVisualizationFullscreen = fullscreen;
                        } else {
                            // Nothing was attached, so the controls are not hidden below, and
                            // wasVisualizationFullscreen keeps its old value.
                            fullscreen = false;
                        }
                        applyVisualizationMode(mode);
                        autoChangeInterval = Integer.valueOf(prefs.getString("player_visualization_auto_change", "0"));
                        changeVisualizationMode(0, false);
                        scheduleAutoHide(0);
                        Logger.log("VIS: doVis: AutoChange: " + autoChangeInterval + ", AutoOff: " + autoOffMode);
                        // On low-end devices the frame rate is passed as 0 instead of 30.
                        if (!((android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE)).isLowRamDevice()) {
                            setVisFrameRate(30);
                        } else {
                            setVisFrameRate(0);
                        }
                        if (fullscreen) {
                            setAllControlsVisibility(false, false);
                        }
                    } else {
                        // Disabling clears the persisted running flag and zeroes the frame rate
                        // and both timers. The view itself is kept.
                        prefsEditor.putBoolean("playbackwindow_visualization_running", false).commit();
                        JFilePlayer.visSetFlag(0);
                        removeTextureView();
                        setVisFrameRate(0);
                        setVisualizationTimer(0);
                        scheduleAutoHide(0);
                    }
                    // This runs after both enabling and disabling, because keep-screen-on depends
                    // on autoOffMode and on playback state.
                    updateKeepScreenOn();
                }
            } catch (Exception e) {
            }
        }
    }

    public final void scanForward(int repcnt, long delta) {
        if (playbackService != null) {
            Logger.log("scan: back: " + repcnt + ", " + delta);
            try {
                int seconds = prefs.getInt("ff_time_value", 8) + 2;
                int step = seconds * 1000;
                if (delta < 0L) {
                    MediaPlaybackService service = playbackService;
                    service.seekTo(service.getPosition() + step, true);
                    refreshNow();
                    return;
                }
                if (repcnt >= 0) {
                    // Same acceleration as the rewind: with the default of 8, this gives 10 s, 20
                    // s, then 30 s per repeat. seconds * 2000 equals step * 2.
                    long offset = repcnt < 6 ? (long) step : repcnt < 18 ? seconds * 2000 : seconds * 3000;
                    long newpos = playbackService.getPosition() + offset;
                    // Reaching or passing the duration skips to the next track and returns without
                    // setting seekPosition.
                    if (newpos >= playbackService.getDuration()) {
                        // move to next track
                        playbackService.nextForcePlay(true, true);
                        return;
                    }
                    playbackService.seekTo(newpos, true);
                    seekPosition = newpos;
                    showTime(true, newpos);
                    refreshNow();
                    return;
                }
                seekPosition = -1L;
                showTime(false, 0L);
            } catch (Exception e) {
            }
        }
    }

    public final void updateKeepScreenOn() {
        int autoOff = autoOffMode;
        // Only auto-off modes 3 and 4 change the screen-on mode; other values leave the window as
        // it is. In mode 4 while not playing, the value 4 itself is passed.
        if (autoOff == 3) {
            MediaUtils.setScreenOnMode(getWindow(), isPlaying() ? 1 : 0);
            return;
        }
        if (autoOff == 4) {
            MediaUtils.setScreenOnMode(getWindow(), isPlaying() ? 1 : autoOffMode);
        }
    }

    /**
     * The flag is persisted before the visualizer starts. The stored lastVolumePercent and visualizationFullscreen
     * pick the mode and the container.
     */
    public final void setVisualizerEnabled(boolean enable) {
        try {
            visualizationEnabled = enable;
            prefsEditor.putBoolean("playbackwindow_visualization_flag", enable).commit();
            applyVisibilityState();
            setupVisualizationControls();
            doVisualization(enable, lastVolumePercent, visualizationFullscreen);
        } catch (Exception e) {
        }
    }

    public final void showMessage(String message, int duration) {
        MediaUtils.setSfxParam(this, message, duration);
    }

    public final void showToastResource(int resId) {
        showToast(getString(resId));
    }

    public final boolean isSimpleMode() {
        return false;
    }

    /**
     * The result always has the form {first, second, first, second}. In circular mode (1),
     * portrait uses the _w padding for first and other orientations use _h, with second always _h.
     * In the portrait non-circular branch, a mode other than 2 gives {extra, 0}.
     */
    public final int[] getAlbumArtPaddings() {
        int first = getResources()
                .getDimensionPixelSize(com.selneria.jetaudio.R.dimen.albumart_default_padding);
        int extra = getResources()
                .getDimensionPixelSize(com.selneria.jetaudio.R.dimen.albumart_default_padding_extra);
        int second;
        if (displayMode == 1) {
            first = getResources()
                    .getDimensionPixelSize(com.selneria.jetaudio.R.dimen.albumart_circular_padding_w);
            second = getResources()
                    .getDimensionPixelSize(com.selneria.jetaudio.R.dimen.albumart_circular_padding_h);
            if (getScreenOrientation() != 1) {
                first = second;
            }
        } else if (getScreenOrientation() == 1) {
            if (displayMode != 2) {
                first = extra;
                second = 0;
            } else {
                first = 0;
                second = first;
            }
        } else {
            second = first;
        }
        return new int[]{first, second, first, second};
    }

    public final void updateABRepeatIndicator() {
        MediaPlaybackService service = playbackService;
        if (service != null) {
            try {
                long posA = service.getABStartPosition();
                long posB = playbackService.getABEndPosition();
                int color = getResources().getColor(com.selneria.jetaudio.R.color.player_repeat_ab_color_selected);
                TextView viewA = (TextView) findViewById(com.selneria.jetaudio.R.id.ABSelectA);
                TextView viewB = (TextView) findViewById(com.selneria.jetaudio.R.id.ABSelectB);
                // The normal text color is captured once, on the first call, so it can be restored
                // when no A-B range is set. A value of 0 means it has not been captured yet.
                if (mRepeatColorPrev == 0) {
                    mRepeatColorPrev = viewA.getCurrentTextColor();
                }
                // Only A set lights A; both set lights A and B; any other combination restores
                // both to the captured color.
                if (posA > 0L && posB <= 0L) {
                    if (viewA != null) {
                        viewA.setTextColor(color);
                        return;
                    }
                } else if (posA > 0L && posB > 0L) {
                    if (viewA != null) {
                        viewA.setTextColor(color);
                    }
                    if (viewB != null) {
                        viewB.setTextColor(color);
                        return;
                    }
                } else {
                    if (viewA != null) {
                        viewA.setTextColor(mRepeatColorPrev);
                    }
                    if (viewB != null) {
                        viewB.setTextColor(mRepeatColorPrev);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Orientation value 1 reads the player_theme_preferences3 set, and every other value reads the
     * _land set.
     */
    public final String getThemePreferencesName() {
        if (getScreenOrientation() == 1) {
            return "player_theme_preferences3";
        }
        return "player_theme_preferences3_land";
    }


    public boolean controlsHidden = false;
    public boolean layoutUpdated = false;

    /**
     * Selects the background layout in applyBackground; see the mode groups described there.
     */
    public int displayMode = 0;
    /**
     * This is the path of the track whose background was last drawn; null makes the next draw call
     * run. Both draw methods read and write it.
     */
    public String cachedArtPath = null;

    /**
     * Colors and draws the playback background from albumArt, based on displayMode and
     * ThemeSettings.themeStyle. A null albumArt is always treated as grayscale. Any exception
     * stops the rest of the update, including the blur toggles at the end, and is only printed.
     */
    public final void applyBackground(Bitmap albumArt, boolean grayScale) {
        try {
            int defColor = ThemeSettings.defaultColor();
            int portrait = getBrowserMode();
            if (albumArt == null) {
                grayScale = true;
            }
            View albumArtBackground = this.albumArtBackground;
            View animView = albumArtAnimView;
            if (albumArtBackground != null && animView != null) {
                int displayMode = this.displayMode;
                float startAlpha = 0.0f;
                boolean blurVisible;
                // Modes -1, 0, 1, 2 and 6 share the picture branch at the bottom. Mode 3 draws
                // with offsets, and modes 4 and 5 draw layered backgrounds. Any other value only
                // hides the blur views.
                if (displayMode != -1 && displayMode != 0 && displayMode != 2 && displayMode != 1 && displayMode != 6) {
                    if (displayMode == 3) {
                        albumArtBackground.setBackgroundColor(0x00000000);
                        // This is 0 or 1 with equal odds. 0 derives the colors from one extracted
                        // color; 1 uses the first two entries of the extracted palette.
                        int index = (int) (Math.random() * 2.0);
                        int colorType;
                        // Browser mode 2 selects color type 1, and every other mode selects type
                        // 2. Only mode 1 below adds a vertical offset.
                        if (portrait == 2) {
                            colorType = 1;
                        } else {
                            colorType = 2;
                        }
                        int srcType;
                        int baseColor;
                        int backgroundColor;
                        switch (ThemeSettings.themeStyle) {
                            case 1:
                                backgroundColor = 0xFF707070;
                                srcType = 0;
                                baseColor = backgroundColor;
                                break;
                            case 2:
                            case 3: {
                                if (this.albumArtBitmap2 != null && !grayScale) {
                                    if (index == 0) {
                                        int lightColor = ColorMath.lighten(BitmapColorUtil.extractColor(this.albumArtBitmap2, 0.0f, colorType), 0.2f);
                                        if (ThemeSettings.themeStyle != 2) {
                                            backgroundColor = ColorMath.darken(lightColor, 0.5f);
                                            baseColor = ColorMath.shiftLightness(backgroundColor, -0.2f);
                                        } else {
                                            baseColor = ColorMath.darken(lightColor, 0.5f);
                                            backgroundColor = baseColor;
                                        }
                                    } else {
                                        int[] colors = BitmapColorUtil.extractColors(this.albumArtBitmap2);
                                        if (ThemeSettings.themeStyle != 2) {
                                            backgroundColor = ColorMath.darken(colors[0], 0.5f);
                                            baseColor = ColorMath.darken(colors[1], 0.3f);
                                        } else {
                                            baseColor = ColorMath.darken(colors[0], 0.5f);
                                            backgroundColor = baseColor;
                                        }
                                    }
                                } else {
                                    baseColor = 0xFF404040;
                                    backgroundColor = baseColor;
                                }
                                if (ThemeSettings.themeStyle == 3) {
                                    srcType = 3;
                                    break;
                                }
                                srcType = 0;
                                break;
                            }
                            case 4:
                                srcType = 0;
                                baseColor = 0xFF000000;
                                backgroundColor = 0xFF000000;
                                break;
                            case 5:
                                backgroundColor = ThemeSettings.accentColor();
                                srcType = 0;
                                baseColor = backgroundColor;
                                break;
                            case 6:
                                srcType = 0;
                                baseColor = 0xFFf0f0f0;
                                backgroundColor = 0xFFf0f0f0;
                                break;
                            case 7:
                            case 8: {
                                if (this.albumArtBitmap2 != null && !grayScale) {
                                    int mainColor;
                                    int secondColor;
                                    if (index == 0) {
                                        int saturated = ColorMath.saturate(BitmapColorUtil.extractColor(this.albumArtBitmap2, 0.0f, colorType), 0.9f);
                                        if (ThemeSettings.themeStyle != 7) {
                                            mainColor = ColorMath.saturate(saturated, 0.9f);
                                            secondColor = ColorMath.shiftLightness(mainColor, -0.2f);
                                        } else {
                                            mainColor = ColorMath.lighten(saturated, 0.9f);
                                            secondColor = mainColor;
                                        }
                                    } else {
                                        int[] colors = BitmapColorUtil.extractColors(this.albumArtBitmap2);
                                        if (ThemeSettings.themeStyle != 7) {
                                            mainColor = ColorMath.saturate(colors[0], 0.9f);
                                            secondColor = ColorMath.saturate(colors[1], 0.9f);
                                        } else {
                                            mainColor = ColorMath.saturate(colors[0], 0.9f);
                                            secondColor = mainColor;
                                        }
                                    }
                                    backgroundColor = ColorMath.desaturate(mainColor, 0.2f);
                                    baseColor = ColorMath.desaturate(secondColor, 0.2f);
                                } else {
                                    baseColor = 0xFFf0f0f0;
                                    backgroundColor = 0xFFf0f0f0;
                                }
                                if (ThemeSettings.themeStyle == 8) {
                                    srcType = 3;
                                    break;
                                }
                                srcType = 0;
                                break;
                            }
                            default:
                                srcType = 0;
                                baseColor = 0xFF404040;
                                backgroundColor = 0xFF404040;
                                break;
                        }
                        if (portrait == 1) {
                            int topHeight;
                            if (this.balancePanelView != null) {
                                topHeight = this.balancePanelView.getHeight();
                            } else {
                                topHeight = 0;
                            }
                            // The drawing starts below the balance panel, and also below the ad
                            // when one is loaded. For example, a 120 px panel plus a 50 px ad
                            // gives an offset of 170.
                            int topOffset = isAdLoaded() ? topHeight + adHeight : topHeight;
                            // Alpha 0xA0 leaves the container about 63% opaque over the drawn
                            // background.
                            this.albumArtContainer2.setBackgroundColor(ColorMath.withAlpha(backgroundColor, 0xA0));
                            Bitmap albumArtBitmap = this.albumArtBitmap2;
                            int accent = ThemeSettings.accentColor();
                            blurVisible = false;
                            drawBackgroundWithOffsets(animView, albumArtBitmap, grayScale, topOffset, backgroundColor, baseColor, 0, srcType, accent);
                        } else {
                            blurVisible = false;
                            // In the other layout the drawing is shifted right by the album art
                            // view's width. It starts at 0 when there is no bitmap.
                            int leftOffset = this.albumArtBitmap2 != null ? this.albumArtView2.getWidth() : 0;
                            drawBackgroundWithOffsets(animView, this.albumArtBitmap2, grayScale, 0, backgroundColor, baseColor, leftOffset, srcType, ThemeSettings.accentColor());
                        }
                    } else {
                        blurVisible = false;
                        if (displayMode == 4) {
                            albumArtBackground.setBackgroundColor(0x00000000);
                            if (!albumArtBlackWhite) {
                                startAlpha = 1.0f;
                            }
                            int[] cachedColors;
                            if (this.albumArtBitmap2 != null && !grayScale) {
                                int themeStyle = ThemeSettings.themeStyle;
                                // cachedColors stays null for themes other than 2, 3, 7 and 8, and
                                // only those theme cases below read it. A new case that indexes it
                                // must also be added to this condition.
                                if (themeStyle != 2 && themeStyle != 3 && themeStyle != 7 && themeStyle != 8) {
                                    cachedColors = null;
                                } else {
                                    cachedColors = BitmapColorUtil.extractColors(this.albumArtBitmap2);
                                }
                            } else {
                                // Without usable art all three slots hold the default color, so
                                // the random index 0..2 used by themes 3 and 8 is always in range.
                                cachedColors = new int[3];
                                for (int i = 0; i < 3; i++) {
                                    cachedColors[i] = defColor;
                                }
                            }
                            albumArtBackground.setBackgroundColor(0x00000000);
                            float endAlpha;
                            // Browser mode 2 starts at 0.6 and ends at 0.5, overriding the
                            // black-and-white choice above. Other modes end at 1.0.
                            if (portrait == 2) {
                                startAlpha = 0.6f;
                                endAlpha = 0.5f;
                            } else {
                                endAlpha = 1.0f;
                            }
                            int bgColor;
                            switch (ThemeSettings.themeStyle) {
                                case 0:
                                    bgColor = ColorMath.withAlpha(0xFF404040, 0x80);
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, 0xFF404040);
                                    break;
                                case 1:
                                    bgColor = ColorMath.withAlpha(0xFF808080, 0x80);
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, 0xFF707070);
                                    break;
                                case 2:
                                    bgColor = ColorMath.withAlpha(ColorMath.darken(ColorMath.desaturate(cachedColors[0], 0.3f), 0.5f), 0x80);
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, 0xFF404040);
                                    break;
                                case 3:
                                    // Math.random() is below 1.0, so the index is 0, 1 or 2.
                                    bgColor = ColorMath.withAlpha(ColorMath.darken(ColorMath.desaturate(cachedColors[(int) (Math.random() * 3.0)], 0.3f), 0.5f), 0x80);
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, 0xFF404040);
                                    break;
                                case 4:
                                    bgColor = ColorMath.withAlpha(0xFF000000, 0x80);
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, 0xFF202020);
                                    break;
                                case 5:
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, ThemeSettings.accentColor());
                                    // falls through: no panel tint for this theme
                                default:
                                    bgColor = 0;
                                    break;
                                case 6:
                                    bgColor = ColorMath.withAlpha(0xFFf0f0f0, 0x80);
                                    // Grayscale uses the opaque light color; otherwise alpha 0xD0
                                    // lets some of the art show through.
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, grayScale ? 0xFFf0f0f0 : 0xD0F0F0F0);
                                    break;
                                case 7:
                                    bgColor = ColorMath.withAlpha(ColorMath.desaturate(ColorMath.saturate(cachedColors[0], 0.8f), 0.3f), 0x80);
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, grayScale ? 0xFFf0f0f0 : 0xD0F0F0F0);
                                    break;
                                case 8:
                                    bgColor = ColorMath.withAlpha(ColorMath.desaturate(ColorMath.saturate(cachedColors[(int) (Math.random() * 3.0)], 0.8f), 0.3f), 0x80);
                                    drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, 0, null, grayScale ? 0xFFf0f0f0 : 0xD0F0F0F0);
                                    break;
                            }
                            if (bottomControlsView != null) {
                                bottomControlsView.setBackgroundColor(bgColor);
                            }
                            // Only this layout tints the panels and turns the blur views on. The
                            // other layout clears most of them to transparent.
                            // centerBackgroundView and extraPanelView are not touched there and
                            // keep their previous color.
                            if (portrait == 1) {
                                controlLayout.setBackgroundColor(bgColor);
                                centerBackgroundView.setBackgroundColor(bgColor);
                                this.albumArtContainer2.setBackgroundColor(bgColor);
                                this.balancePanelView.setBackgroundColor(bgColor);
                                if (bottomPanelView != null) {
                                    bottomPanelView.setBackgroundColor(bgColor);
                                }
                                if (extraPanelView != null) {
                                    extraPanelView.setBackgroundColor(bgColor);
                                }
                                if (extraPanel != null) {
                                    extraPanel.setBackgroundColor(bgColor);
                                }
                                blurVisible = true;
                            } else {
                                controlLayout.setBackgroundColor(0x00000000);
                                this.albumArtContainer2.setBackgroundColor(0x00000000);
                                this.balancePanelView.setBackgroundColor(0x00000000);
                                if (bottomPanelView != null) {
                                    bottomPanelView.setBackgroundColor(0x00000000);
                                }
                                if (extraPanel != null) {
                                    extraPanel.setBackgroundColor(0x00000000);
                                }
                            }
                        } else if (displayMode == 5) {
                            float layerAlpha;
                            // With black-and-white art the layer's first alpha is 0 instead of 1.
                            if (albumArtBlackWhite) {
                                layerAlpha = 0.0f;
                            } else {
                                layerAlpha = 1.0f;
                            }
                            int[] cachedColors;
                            if (this.albumArtBitmap2 != null && !grayScale) {
                                int themeStyle = ThemeSettings.themeStyle;
                                if (themeStyle != 2 && themeStyle != 3 && themeStyle != 7 && themeStyle != 8) {
                                    cachedColors = null;
                                } else {
                                    cachedColors = BitmapColorUtil.extractColors(this.albumArtBitmap2);
                                }
                            } else {
                                cachedColors = new int[3];
                                for (int i = 0; i < 3; i++) {
                                    cachedColors[i] = defColor;
                                }
                            }
                            switch (ThemeSettings.themeStyle) {
                                case 0:
                                    albumArtBackground.setBackgroundColor(0xA0303030);
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, null, grayScale ? ColorMath.withAlpha(0xA0303030, 0xFF) : 0xA0303030);
                                    break;
                                case 1:
                                    albumArtBackground.setBackgroundColor(0xA0707070);
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, null, grayScale ? ColorMath.withAlpha(0xA0707070, 0xFF) : 0xA0707070);
                                    break;
                                case 2: {
                                    // & binds tighter than |, so this keeps the RGB of the derived
                                    // color and forces alpha to 0xA0. For example, 0xFF336699
                                    // becomes 0xA0336699.
                                    int backgroundColor = ColorMath.desaturate(ColorMath.lighten(ColorMath.darken(cachedColors[0], 0.4f), 0.2f), 0.6f) & 0x00FFFFFF | 0xa0000000;
                                    albumArtBackground.setBackgroundColor(backgroundColor);
                                    // In grayscale the same color is drawn fully opaque.
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, null, grayScale ? ColorMath.withAlpha(backgroundColor, 0xFF) : backgroundColor);
                                    break;
                                }
                                case 3:
                                    albumArtBackground.setBackgroundColor(0x00000000);
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, cachedColors, 0x80010101);
                                    break;
                                case 4:
                                    albumArtBackground.setBackgroundColor(0xA0000000);
                                    // Without art this theme fills the view with opaque black
                                    // instead of drawing.
                                    if (albumArt == null) {
                                        animView.setBackgroundColor(0xFF000000);
                                        break;
                                    }
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, null, 0x010101);
                                    break;
                                case 5: {
                                    // With black-and-white art the layer starts from 0; otherwise
                                    // it uses 0.5 with an end alpha of 0.4.
                                    float accentAlpha = albumArtBlackWhite ? 0.0f : 0.5f;
                                    albumArtBackground.setBackgroundColor(0x00000000);
                                    if (albumArt == null) {
                                        animView.setBackgroundColor(defColor);
                                        break;
                                    }
                                    drawBackgroundLayer(animView, albumArt, grayScale, accentAlpha, 0.4f, 0, null, 0x010101);
                                    break;
                                }
                                case 6:
                                    albumArtBackground.setBackgroundColor(0xA0F0F0F0);
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, null, grayScale ? ColorMath.withAlpha(0xA0F0F0F0, 0xFF) : 0xA0F0F0F0);
                                    break;
                                case 7: {
                                    int backgroundColor = ColorMath.desaturate(ColorMath.lighten(ColorMath.darken(cachedColors[0], 0.9f), 0.9f), 0.05f) & 0x00FFFFFF | 0xa0000000;
                                    albumArtBackground.setBackgroundColor(backgroundColor);
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, null, grayScale ? ColorMath.withAlpha(backgroundColor, 0xFF) : backgroundColor);
                                    break;
                                }
                                case 8: {
                                    albumArtBackground.setBackgroundColor(0x00000000);
                                    int backgroundColor = 0x80F0F0F0;
                                    if (grayScale) {
                                        backgroundColor = ColorMath.withAlpha(0x80F0F0F0, 0xFF);
                                    }
                                    drawBackgroundLayer(animView, albumArt, grayScale, layerAlpha, 1.0f, 0, cachedColors, backgroundColor);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    blurVisible = false;
                    float rearDarken = 0.5f;
                    // A non-numeric preference value throws NumberFormatException, which ends the
                    // whole update through the outer catch. Settings 1, 2 and 3 map to picture
                    // modes 3, 5 and 7, and anything else maps to 0. The default "2" gives 5.
                    int pictureSetting = Integer.valueOf(prefs.getString("playbackwindow_background_picture_display_mode", "2"));
                    int pictureMode;
                    if (pictureSetting == 1) {
                        pictureMode = 3;
                    } else if (pictureSetting == 2) {
                        pictureMode = 5;
                    } else if (pictureSetting == 3) {
                        pictureMode = 7;
                    } else {
                        pictureMode = 0;
                    }
                    // Grayscale ignores the picture setting and always uses mode 0.
                    if (grayScale) {
                        pictureMode = 0;
                    }
                    int[] cachedColors;
                    if (this.albumArtBitmap2 != null && !grayScale) {
                        int themeStyle = ThemeSettings.themeStyle;
                        if (themeStyle != 2 && themeStyle != 3 && themeStyle != 7 && themeStyle != 8) {
                            cachedColors = null;
                        } else {
                            cachedColors = BitmapColorUtil.extractColors(this.albumArtBitmap2);
                        }
                    } else {
                        cachedColors = new int[3];
                        for (int i = 0; i < 3; i++) {
                            cachedColors[i] = defColor;
                        }
                    }
                    // With a background bitmap the end alpha is 0.8 for mode -1 and 0.6 otherwise.
                    // Without one it is 0.5 and 0.3.
                    float endAlpha;
                    if (backgroundBitmap != null) {
                        if (this.displayMode == -1) {
                            endAlpha = 0.8f;
                        } else {
                            endAlpha = 0.6f;
                        }
                    } else if (this.displayMode == -1) {
                        endAlpha = 0.5f;
                    } else {
                        endAlpha = 0.3f;
                    }
                    float pictureAlpha;
                    if (ThemeSettings.isDarkTheme()) {
                        pictureAlpha = 0.6f;
                    } else {
                        pictureAlpha = 0.5f;
                    }
                    // An active picture mode raises the start alpha by 0.3. That gives 0.6 to 0.9
                    // on a dark background and 0.5 to 0.8 on a light one. Black-and-white art
                    // keeps the start at 0.
                    if (pictureMode > 0) {
                        pictureAlpha += 0.3f;
                    }
                    if (!albumArtBlackWhite) {
                        startAlpha = pictureAlpha;
                    }
                    switch (ThemeSettings.themeStyle) {
                        case 0: {
                            int backgroundColor;
                            if (grayScale) {
                                backgroundColor = 0xFF303030;
                            } else {
                                backgroundColor = 0x80303030;
                            }
                            if (this.displayMode == -1) {
                                backgroundColor = 0x80303030;
                            }
                            // When a picture mode is active, the color goes through addChannels
                            // with -64 before use.
                            albumArtBackground.setBackgroundColor(pictureMode > 0 ? ColorMath.addChannels(backgroundColor, -64) : backgroundColor);
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, pictureMode, null, 0);
                            break;
                        }
                        case 1: {
                            int backgroundColor;
                            if (grayScale) {
                                backgroundColor = 0xFF909090;
                            } else {
                                backgroundColor = 0xA0909090;
                            }
                            if (this.displayMode == -1) {
                                backgroundColor = 0xA0FFFFFF;
                            }
                            albumArtBackground.setBackgroundColor(pictureMode > 0 ? ColorMath.addChannels(backgroundColor, -64) : backgroundColor);
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, pictureMode, null, 0);
                            break;
                        }
                        case 2: {
                            // Mode -1 darkens by rearDarken (0.5), and other modes darken by 0.4.
                            float darkenAmount = this.displayMode != -1 ? 0.4f : rearDarken;
                            int backgroundColor = ColorMath.desaturate(ColorMath.lighten(ColorMath.darken(cachedColors[0], darkenAmount), 0.2f), 0.6f) & 0x00FFFFFF | 0xa0000000;
                            if (grayScale) {
                                backgroundColor = ColorMath.withAlpha(backgroundColor, 0xFF);
                            }
                            albumArtBackground.setBackgroundColor(pictureMode > 0 ? ColorMath.addChannels(backgroundColor, -64) : backgroundColor);
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, pictureMode, null, 0);
                            break;
                        }
                        case 3:
                            albumArtBackground.setBackgroundColor(0x00000000);
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, pictureMode, cachedColors, 0);
                            break;
                        case 4:
                            // Integer.MIN_VALUE is 0x80000000, which is black at alpha 0x80.
                            albumArtBackground.setBackgroundColor(pictureMode > 0 ? ColorMath.addChannels(Integer.MIN_VALUE, -64) : Integer.MIN_VALUE);
                            if (albumArt == null) {
                                animView.setBackgroundColor(0xFF000000);
                                break;
                            }
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, endAlpha, pictureMode, null, 0);
                            break;
                        case 5: {
                            albumArtBackground.setBackgroundColor(0x00000000);
                            // The end alpha is raised by 0.1 for this theme; for example, 0.3
                            // becomes 0.4 and 0.8 becomes 0.9.
                            float accentEndAlpha = endAlpha + 0.1f;
                            if (albumArt == null) {
                                animView.setBackgroundColor(0xFF000000);
                                break;
                            }
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, accentEndAlpha, pictureMode, null, 0);
                            break;
                        }
                        case 6: {
                            int backgroundColor;
                            if (this.displayMode == -1) {
                                backgroundColor = 0xD0F0F0F0;
                            } else {
                                backgroundColor = 0xE0F0F0F0;
                            }
                            if (grayScale) {
                                backgroundColor = ColorMath.withAlpha(backgroundColor, 0xFF);
                            }
                            albumArtBackground.setBackgroundColor(pictureMode > 0 ? ColorMath.addChannels(backgroundColor, -64) : backgroundColor);
                            // Themes 6, 7 and 8 always end at 1.0, ignoring the computed endAlpha.
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, 1.0f, pictureMode, null, 0);
                            break;
                        }
                        case 7: {
                            int backgroundColor = ColorMath.desaturate(ColorMath.lighten(ColorMath.darken(cachedColors[0], 0.9f), 0.9f), 0.05f) & 0x00FFFFFF | 0xe0000000;
                            if (grayScale) {
                                backgroundColor = ColorMath.withAlpha(backgroundColor, 0xFF);
                            }
                            albumArtBackground.setBackgroundColor(pictureMode > 0 ? ColorMath.addChannels(backgroundColor, -64) : backgroundColor);
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, 1.0f, pictureMode, null, 0);
                            break;
                        }
                        case 8: {
                            int backgroundColor;
                            if (grayScale) {
                                backgroundColor = 0xFFf0f0f0;
                            } else {
                                backgroundColor = 0xA0F0F0F0;
                            }
                            albumArtBackground.setBackgroundColor(pictureMode > 0 ? ColorMath.addChannels(backgroundColor, -64) : backgroundColor);
                            drawBackgroundLayer(animView, albumArt, grayScale, startAlpha, 1.0f, pictureMode, cachedColors, 0);
                            break;
                        }
                        default:
                            break;
                    }
                }
                // blurVisible is true only for display mode 4 in browser mode 1.
                if (topBlurView != null) {
                    topBlurView.setBlurEnabled(blurVisible);
                }
                if (bottomBlurView != null) {
                    bottomBlurView.setBlurEnabled(blurVisible);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String DEFAULT_LATENCY_KEY = "player_visualization_latency_default";
    private static final String BLUETOOTH_LATENCY_KEY = "player_visualization_latency_bluetooth";

    /**
     * Returns the preference key for visualization latency. Output type 2 uses the Bluetooth key,
     * suffixed with a value derived from the device name when that name is non-empty. If the name
     * lookup throws, the plain Bluetooth key assigned just before is kept. Every other output type
     * shares the default key.
     */
    public final String getLatencyKey() {
        final int outputType = getOutputType();
        String latencyKey;
        if (outputType == 2) {
            latencyKey = BLUETOOTH_LATENCY_KEY;
            try {
                final String bluetoothName = playbackService.getBluetoothName();
                if (!TextUtils.isEmpty(bluetoothName)) {
                    latencyKey = BLUETOOTH_LATENCY_KEY + "_" + LatencyKeyUtil.makeKey(bluetoothName);
                }
                Logger.log("VIS: latency: bluetooth key: " + latencyKey);
            } catch (Exception e) {
                // ignore
            }
        } else {
            latencyKey = DEFAULT_LATENCY_KEY;
            Logger.log("VIS: latency: default key: " + latencyKey);
        }
        return latencyKey;
    }

    /**
     * Draws the album-art background into v at most once per track, with a zero offset. All other
     * arguments go to the renderer unchanged.
     */
    public final void drawBackgroundLayer(View v, Bitmap albumArt, boolean monoTheme, float horizontalAlpha,
                                          float verticalAlpha, int pictureMode, int cachedGradientColors[], int backgroundColor) {
        String filePath = MediaUtils.currentTrackPath();
        // Despite the name, this is true only when a path was cached earlier and the current track
        // path differs from it. A null current path against a cached one also counts as changed.
        boolean themeChanged = (cachedArtPath != null && !cachedArtPath.equals(filePath));

        // Redraw only on the first call or when the current track changed
        if (cachedArtPath != null && !themeChanged) {
            return;
        }
        // The path is stored before drawing, so if the renderer throws, the same track is not
        // redrawn on later calls. drawBackgroundWithOffsets shares this field, so whichever method
        // runs first for a track claims it. The other then returns early until the track changes.
        cachedArtPath = filePath;
        // The animated transition needs all of these: a newer platform, activityState 3, a
        // different track replacing one already drawn, and no playback in progress. The first draw
        // for a fresh cache is always static.
        if (BuildUtils.isAtLeastO() && activityState == 3 && themeChanged && !isPlaying()) {
            BackgroundRenderer.applyWithTransition(this, v, albumArt, monoTheme, pictureMode, horizontalAlpha,
                    verticalAlpha, 0, cachedGradientColors, backgroundColor, ThemeSettings.accentColor());
            return;
        }
        BackgroundRenderer.applyBackground(this, v, albumArt, monoTheme, pictureMode, horizontalAlpha,
                verticalAlpha, 0, cachedGradientColors, backgroundColor, ThemeSettings.accentColor());
    }

    @Override
    public void updateMenuTitles(ListItem parent) {
        super.updateMenuTitles(parent);
        if (parent != null) {
            // Failures here are swallowed, so the base menu update done above still stands.
            try {
                if (FeatureFlags.isVisualizationSupported()) {
                    // Child 20 gets a check mark appended when visualization is ready, and
                    // trailing spaces otherwise.
                    View child = parent.findItemView(20);
                    if (child != null) {
                        TextView tv2 = child.findViewById(R.id.tv_title);
                        String text = getString(R.string.visualization);
                        if (isVisualizationReady()) {
                            text = text + "    ✓";
                        } else {
                            text = text + "      ";
                        }
                        tv2.setText(text);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Returns the service's output type code. When the service call throws or reports -1, it falls
     * back to AudioManager: 2 when Bluetooth A2DP is on, otherwise 0. The fallback never yields
     * -1.
     */
    public final int getOutputType() {
        int retType = -1;
        try {
            retType = playbackService.getOutputTypeCode();
        } catch (Exception e) {
            // ignore
        }
        if (retType == -1) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.isBluetoothA2dpOn()) {
                retType = 2;
            } else {
                retType = 0;
            }
        }
        return retType;
    }

    /**
     * Reads the format attribute string for filePath through a JFilePlayer tag handle. Returns ""
     * when the handle is negative or any step throws.
     */
    public final String readTagValue(final String filePath) {
        String result = "";
        int tag = -1;
        try {
            tag = JFilePlayer.getTag_Init(filePath);
            if (tag >= 0) {
                result = JFilePlayer.getTag_String(tag, "ExAttrString_Format", charsetName, false);
            }
        } catch (Exception e) {
            return "";
        } finally {
            // The handle is released on every path, including the early return from the catch.
            // This happens only when getTag_Init returned a non-negative handle.
            if (tag >= 0) {
                JFilePlayer.getTag_Done(tag);
            }
        }
        return result;
    }

    /**
     * Draws the background shifted by offsetX and offsetY, at most once per track. It shares the
     * per-track cache with drawBackgroundLayer.
     */
    public final void drawBackgroundWithOffsets(View v, Bitmap albumArt, boolean monoTheme, int offsetY, int backgroundColor, int baseColor, int offsetX, int pictureMode, int gridColor) {
        String filePath = MediaUtils.currentTrackPath();
        boolean themeChanged = (cachedArtPath != null && !cachedArtPath.equals(filePath));
        // This is the same per-track guard as in drawBackgroundLayer, on the same shared
        // cachedArtPath. This path has no animated variant.
        if (cachedArtPath != null && !themeChanged) {
            return;
        }
        cachedArtPath = filePath;
        BackgroundRenderer.drawReflection(this, v, albumArt, monoTheme, offsetY, backgroundColor, baseColor, offsetX,
                pictureMode, gridColor);
    }


    public TextView artistNameView;
    public View audioPlayerView;
    public ScrollView lyricScrollView;
    public boolean extraControlsHidden = false;
    public boolean hideBottomControls = true;
    public boolean fastSpeedEnabled = false;
    public int defaultLyricFontSize = 3;

    public int touchTargetId = -1;
    public boolean canTapToToggle = true;
    public boolean hideStatusBarFullscreen = false;
    public boolean hideControlsFullscreen = true;

    public int autoOffMode = 0;


    // Translates the touch position into coordinates relative to the content of the touched view.
    public final int[] getLocalTouchPoint(MotionEvent event) {
        // Both coordinates are overwritten in every branch below. An unknown touch target ends
        // with -1, -1, so the method returns null for it.
        int offsetX = (int)event.getX();
        int offsetY = (int)event.getY();
        // For the player root, the offset is where the album art sits inside the player view.
        // Subtracting it makes the touch relative to the album art. For example, art at screen x
        // 40 and player at screen x 0 turn a touch at x 100 into 60.
        if (this.touchTargetId == R.id.audio_player) {
            int[] playerLocation = {0, 0};
            int[] artLocation = {0, 0};
            this.audioPlayerView.getLocationOnScreen(playerLocation);
            this.albumArtView2.getLocationOnScreen(artLocation);
            offsetX = artLocation[0] - playerLocation[0];
            offsetY = artLocation[1] - playerLocation[1];
        } else if (this.touchTargetId == R.id.albumart) {
            offsetX = 0;
            offsetY = 0;
        } else if (this.touchTargetId == R.id.lyricView) {
            offsetX = 0;
            offsetY = this.lyricScrollView.getScrollY();
        } else {
            offsetX = -1;
            offsetY = -1;
        }
        // A negative offset, such as album art placed left of or above the player's origin, also
        // yields null rather than a point.
        if (offsetX >= 0 && offsetY >= 0)
            return new int[] { (int)event.getX() - offsetX, (int)event.getY() - offsetY };
        return null;
    }

    public final void applyAlbumArt(final Bitmap bm) {
        // Both album art views always receive the same four padding values, in left, top, right,
        // bottom order.
        int[] paddings = getAlbumArtPaddings();
        this.albumArtView2.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        this.albumArtBackView.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        // Only mode 1 with a bitmap wraps it in an AlbumArtDrawable. A null bitmap in mode 1, mode
        // 2 and every other mode all set the raw bitmap, or clear the view when it is null.
        if (this.displayMode == 1 && bm != null) {
            this.albumArtView2.setImageDrawable(new RoundedBitmapDrawable(bm));
            return;
        }
        if (this.displayMode == 2) {
            this.albumArtView2.setImageBitmap(bm);
            return;
        }
        this.albumArtView2.setImageBitmap(bm);
    }

    @Override
    public boolean isPurchasing() {
        // When this is the task root, the saved browser tab is opened and true is returned. Any
        // failure there is swallowed and reported as false.
        if (super.isPurchasing())
            return true;
        try {
            if (isTaskRoot()) {
                int i = MediaUtils.getIntPref(this, "active_tab_v2", 0);
                MediaUtils.openTab(this, i, true);
                return true;
            }
        } catch (Exception exception) {}
        return false;
    }

    public final int getSpeedIconRes(String speed, boolean selected) {
        // Speeds above 100 map to the fast icon and speeds below 100 to the slow icon. Exactly 100
        // returns -1, which is not a drawable id. A non-numeric string throws
        // NumberFormatException to the caller.
        if (Integer.valueOf(speed).intValue() > 100) {
            if (selected)
                return R.drawable.fastspeed_none_selected;
            return R.drawable.fastspeed_none_normal;
        }
        if (Integer.valueOf(speed).intValue() < 100) {
            if (selected)
                return R.drawable.slowspeed_none_selected;
            return R.drawable.slowspeed_none_normal;
        }
        return -1;
    }

    public final void refreshAlbumArtPadding() {
        super.loadNowPlayingArt(this.albumArtView2);
        super.loadNowPlayingArt(this.albumArtBackView);
    }

    @Override
    public boolean handleCommonMenuItem(int itemId) {
        // The flag is set before delegating, so it is set even when the id is handled by the base
        // class or not at all. The player's own ids come first; the others go to the base class.
        this.adShown = true;
        try {
            switch (itemId) {
                case 55:
                    toggleLyricView();
                    return true;
                case 84:
                    showUiSettingsDialog();
                    return true;
                case 13:
                    showSfxMenu(this.audioPlayerView, null);
                    return true;
                case 69:
                    showAlbumArtModeDialog();
                    return true;
                case 67:
                    showAccentColorDialog();
                    return true;
                case 89:
                    showFavoritesDialog();
                    return true;
                case 68:
                    showBackgroundDialog();
                    return true;
                case 75:
                    showPlaybackWindowDialog();
                    return true;
                case 95:
                    showVisualizationLatencyDialog();
                    return true;
                case 53:
                    startVisualization();
                    return true;
                case 52:
                    try {
                        if (this.playbackService != null)
                            openTagEditor(this.playbackService.getAudioId(), this.playbackService.getPath());
                    } catch (Exception ex) {
                    }
                    return true;
                case 51:
                    showAlbumArtDownload(1);
                    return true;
                case 50:
                    if (!FeatureFlags.canDownloadAlbumArt(this)) {
                        MediaUtils.showPlusOnlyMessage(this, getString(R.string.action_item_download_albumart));
                        return true;
                    }
                    showAlbumArtDownload(0);
                    return true;
                case 54:
                    showPurchaseIfNeeded(false);
                    return true;
                case 1:
                case 10:
                    // The player's own add-to menu and delete, which handleMenuAction holds.
                    return handleMenuAction(itemId);
                default:
                    return super.handleCommonMenuItem(itemId);
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void handleSettingsBroadcast(String key, final Intent data) {
        super.handleSettingsBroadcast(key, data);
        if (key.equalsIgnoreCase("CharacterSetChange")) {
            updateTrackInfo(false, false);
            return;
        }
        if (key.equalsIgnoreCase("LyricFontSizeChange")) {
            // The stored size is offset by 10. The default of 3 gives a text size of 13.
            this.artistNameView.setTextSize((this.prefs.getInt("LyricFontSize", this.defaultLyricFontSize) + 10));
            return;
        }
        if (key.equalsIgnoreCase("PlayerThemeChange")) {
            // The stored display mode is read before the theme is applied, and it is assigned only
            // when the new theme stays in the current theme group.
            int k = Integer.valueOf(this.prefs.getString(getThemePreferencesName(), "1")).intValue();
            int i = ThemeSettings.resolveUiMode(this, data.getIntExtra("theme", 0));
            if (ThemeSettings.isDarkTheme() == ThemeSettings.isDarkThemeMode(i)) {
                ThemeSettings.applyTheme(this, i);
                ThemeSettings.applyColors(this);
                this.displayMode = k;
                applyThemeColors2();
                updateAlbumArt(true);
                updateTextSizes();
                return;
            }
            // A theme from another group cannot be applied in place, so the activity is recreated
            // instead.
            recreate();
            return;
        }
        if (key.equalsIgnoreCase("PlayerAlbumartModeChange")) {
            this.displayMode = data.getIntExtra("mode", 0);
            applyThemeColors2();
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAlbumArt(true);
                }
            }, 100L);
            updateTextSizes();
            applyWindowInsets(false);
            return;
        }
        if (key.equalsIgnoreCase("PlayerBackgroundModeChange")) {
            loadBackgroundPictureMode();
            // Modes 2 and 3 use a picture, which is loaded only if none is cached. Every other
            // mode drops the bitmap.
            if (this.backgroundPictureMode == 2 || this.backgroundPictureMode == 3) {
                if (this.backgroundBitmap == null)
                    loadBackgroundPicture();
            } else {
                this.backgroundBitmap = null;
            }
            updateAlbumArt(true);
            return;
        }
        if (key.equalsIgnoreCase("PlayerBackgroundPictureChange")) {
            loadBackgroundPicture();
            updateAlbumArt(true);
            return;
        }
        if (key.equalsIgnoreCase("playbackwindow_hide_controls_FLAG") || key.equalsIgnoreCase("playbackwindow_hide_progress_FLAG") || key.equalsIgnoreCase("playbackwindow_hide_volume_FLAG")) {
            // All three flags are reread whichever one changed. Note the volume flag defaults to
            // true, unlike the other two.
            this.controlsHidden = this.prefs.getBoolean("playbackwindow_hide_controls_FLAG", false);
            this.extraControlsHidden = this.prefs.getBoolean("playbackwindow_hide_progress_FLAG", false);
            this.hideBottomControls = this.prefs.getBoolean("playbackwindow_hide_volume_FLAG", true);
            updateControlVisibility2();
            applyThemeColors2();
            updateAlbumArt(true);
            return;
        }
        // The song-info and format-info keys skip this whole block and reach
        // updateSongInfoVisibility at the end. Keys not listed here are ignored.
        if (!key.equalsIgnoreCase("playbackwindow_hide_songinfo") && !key.equalsIgnoreCase("playbackwindow_hide_formatinfo")) {
            if (key.equalsIgnoreCase("playbackwindow_show_favorites")) {
                updateButtonImages2();
                return;
            }
            if (key.equalsIgnoreCase("ButtonStyleChange")) {
                updateButtonImages2();
                return;
            }
            if (key.equalsIgnoreCase("PlayerAccentColorChange")) {
                PlayerState.resetIndex(data.getIntExtra("mode", 0));
                applyTints();
                return;
            }
            if (key.equalsIgnoreCase("player_albumart_bw")) {
                albumArtBlackWhite = this.prefs.getBoolean("player_albumart_bw", false);
                refreshAlbumArtPadding();
                updateAlbumArt(true);
                return;
            }
            if (key.equalsIgnoreCase("TagChanged")) {
                updateTrackInfo(true, false);
                return;
            }
            if (key.equalsIgnoreCase("PowerModeChange") || key.equalsIgnoreCase("DisplayAutoOffModeChange")) {
                this.autoOffMode = Integer.valueOf(this.prefs.getString("display_autooff_mode", "0")).intValue();
                MediaUtils.setScreenOnMode(getWindow(), this.autoOffMode);
                updateKeepScreenOn();
                return;
            }
            if (key.equalsIgnoreCase("playbackwindow_hide_curpos_FLAG")) {
                updateTrackInfo(true, false);
                return;
            }
            if (key.equalsIgnoreCase("vis_fullscreen_hide_tag")) {
                this.canTapToToggle = this.prefs.getBoolean(key, true);
                // The new setting is reapplied at once only while the full-screen visualization is
                // showing. Otherwise it takes effect the next time controls are hidden.
                if (isFullscreenVisualizationShown())
                    setAllControlsVisibility(false, false);
                return;
            }
            if (key.equalsIgnoreCase("vis_fullscreen_hide_status_bar")) {
                this.hideStatusBarFullscreen = this.prefs.getBoolean(key, false);
                if (isFullscreenVisualizationShown())
                    setAllControlsVisibility(false, false);
                return;
            }
            if (key.equalsIgnoreCase("vis_fullscreen_hide_controls")) {
                this.hideControlsFullscreen = this.prefs.getBoolean(key, true);
                if (isFullscreenVisualizationShown())
                    setAllControlsVisibility(false, false);
                return;
            }
            if (key.equalsIgnoreCase("Speed")) {
                loadSpeedOptions();
                return;
            }
            if (key.equalsIgnoreCase("use_action_sheet_player")) {
                // The preference default here is true, while the field starts as false until this
                // key is broadcast.
                this.useActionSheet = this.prefs.getBoolean("use_action_sheet_player", true);
                invalidateOptionsMenu();
                return;
            }
            return;
        }
        updateSongInfoVisibility();
    }

    public final View getVisualizationView(boolean fullscreen) {
        if (fullscreen)
            return findViewById(R.id.visualization_fullscreen);
        return findViewById(R.id.visualization);
    }

    public final void loadBackgroundPictureMode() {
        this.backgroundPictureMode = Integer.valueOf(this.prefs.getString("playbackwindow_background_picture_preferences3", "1")).intValue();
    }

    @Override
    public void refreshOnIntent(Intent intent) {
        try {
            // A failure anywhere, including in the base refresh, leaves the favorite button state
            // unchanged.
            super.refreshOnIntent(intent);
            this.favoriteButton.setSelected(JMediaContentProvider.isFavorite(this, MediaUtils.getCurrentFile()));
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    @Override
    public void onSfxProfileChanged(int oldProfile, int newProfile) {
        super.onSfxProfileChanged(oldProfile, newProfile);
        // A missing pan preference resets the bar to 100.
        this.panSeekBar.setProgress(this.prefs.getInt(MediaUtils.getPanPrefKey(this), 100));
    }

    public final int setVolumePercent(int percent, boolean apply) {
        try {
            // The same stream type is read and written. A failure returns 0.
            float originalVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // With a maximum of 15 and 50 percent, the new volume is round(7.5) = 8 and the method
            // returns round(8 / 15 * 100) = 53. The returned percent reflects the requested level
            // even when apply is false and the original volume is written back.
            int newVolume = Math.round(percent / 100.0F * maxVolume);
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, apply ? newVolume : (int)originalVolume, 0);
            return Math.round(newVolume / maxVolume * 100.0F);
        } catch (Exception ignored) {
            return 0;
        }
    }

    public final void resetSpeed() {
        this.isCoverVisible = false;
        this.fastSpeedEnabled = false;
        this.prefsEditor.putString("speed_option", "100");
        // commit() writes synchronously, so "100" is stored before the message and
        // applySpeedOptions run.
        this.prefsEditor.commit();
        showMessage("Speed", 100);
        applySpeedOptions();
    }

    public final void updateSpeedFromService() {
        try {
            if (this.playbackService != null)
                setPlayPauseButtons(this.playbackService.isPlaying());
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    @Override
    public boolean handleMenuAction(int itemId) {
        // Without a playback service nothing is handled. From here on, every listed id returns
        // true, even if its action throws.
        if (this.playbackService == null)
            return false;
        try {
            long albumId = MediaUtils.getCurrentAlbumId();
            String currentTitle = MediaUtils.getCurrentTitle();
            String currentArtist = MediaUtils.getCurrentArtist();
            // A null current file makes the file-based cases throw. The exception is caught, and
            // the id is still reported as handled.
            final MediaFile2 mediaFile = MediaUtils.getCurrentFile();
            try {
                switch (itemId) {
                    case 84:
                        showUiSettingsDialog();
                        break;
                    case 89:
                        showFavoritesDialog();
                        break;
                    case 69:
                        showAlbumArtModeDialog();
                        break;
                    case 29:
                        finish();
                        MediaUtils.exitApplication(this);
                        break;
                    case 67:
                        showAccentColorDialog();
                        break;
                    case 68:
                        showBackgroundDialog();
                        break;
                    case 20: {
                        String[] titleArtist = MediaUtils.getAttachmentPaths(this, currentTitle, currentArtist, charsetName);
                        MediaUtils.searchSongInfo(this, titleArtist[0], titleArtist[1]);
                        break;
                    }
                    case 6: {
                        Intent intent = new Intent();
                        intent.setClass(this, MusicBrowserActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        break;
                    }
                    case 8:
                        MediaUtils.handleQuickAction();
                        break;
                    case 95:
                        showVisualizationLatencyDialog();
                        break;
                    case 2:
                        // Only files that have a media id can be set as the ringtone.
                        if (mediaFile.hasId())
                            MediaUtils.setAsRingtone(this, mediaFile.getId());
                        break;
                    case 1:
                        showTrackMenu(mediaFile);
                        break;
                    case 22:
                        // Non-local files do nothing for this action.
                        if (!mediaFile.isRemote()) {
                            String[] titleArtist = MediaUtils.getAttachmentPaths(this, currentTitle, currentArtist, charsetName);
                            MediaUtils.searchSongFile(this, titleArtist[0], titleArtist[1], mediaFile.getPath(), true);
                        }
                        break;
                    case 14:
                        MediaUtils.openSettingsScreen(this);
                        break;
                    case 21:
                        if (!mediaFile.isRemote()) {
                            String[] titleArtist = MediaUtils.getAttachmentPaths(this, currentTitle, currentArtist, charsetName);
                            final String title = titleArtist[0];
                            final String artist = titleArtist[1];
                            long mediaId = mediaFile.getId();
                            String data = mediaFile.getPath();
                            // The share task starts, and the id is reported as handled whether or
                            // not starting it throws. Cases 21 and 23 differ only in the boolean
                            // passed to ShareTask.
                            try {
                                (new ShareTask(this, false, title, artist, mediaId, albumId, data)).execute(new Void[0]);
                                return true;
                            } catch (Exception ignored) {
                                return true;
                            }
                        }
                        break;
                    case 54:
                        showPurchaseIfNeeded(false);
                        break;
                    case 13:
                        showSfxMenu(this.audioPlayerView, null);
                        break;
                    case 75:
                        showPlaybackWindowDialog();
                        break;
                    case 23:
                        if (!mediaFile.isRemote()) {
                            String[] titleArtist = MediaUtils.getAttachmentPaths(this, currentTitle, currentArtist, charsetName);
                            final String title = titleArtist[0];
                            final String artist = titleArtist[1];
                            long mediaId = mediaFile.getId();
                            String data = mediaFile.getPath();
                            try {
                                (new ShareTask(this, true, title, artist, mediaId, albumId, data)).execute(new Void[0]);
                                return true;
                            } catch (Exception ignored) {
                                return true;
                            }
                        }
                        break;
                    case 10:
                        if (this.playbackService != null && mediaFile.hasId()) {
                            final long[] mediaDeleteIdsToConfirm = new long[1];
                            mediaDeleteIdsToConfirm[0] = mediaFile.getId();
                            String title = LatencyKeyUtil.convertCharset(currentTitle, charsetName);
                            String artist = LatencyKeyUtil.convertCharset(currentArtist, charsetName);
                            // This generic prompt stays in use if the localized formatting below
                            // throws.
                            String message = getString(R.string.delete_item) + " \"" + title + "\"?";
                            try {
                                // Without an artist the single-title template is used. Otherwise
                                // %t and %a in the two-field template are replaced with the title
                                // and artist.
                                if (LatencyKeyUtil.isBlank(artist)) {
                                    message = String.format(getString(R.string.delete_confirm_song), new Object[] { title });
                                } else {
                                    message = getString(R.string.delete_confirm_song2);
                                    message = message.replace("%t", title);
                                    message = message.replace("%a", artist);
                                }
                            } catch (Exception ignored) {
                            }
                            MediaUtils.confirmDelete(this, mediaDeleteIdsToConfirm, message, false, new MediaUtils.OperationCallback() {
                                @Override
                                public void onComplete(boolean param1Boolean) {
                                    // The artwork cache entry for the file's folder is invalidated
                                    // whatever boolean the callback receives.
                                    ArtworkCache.invalidate(-1, UrlUtils.getParentPath(mediaFile.getPath()));
                                }

                                @Override
                                public void onCancel() {}
                            });
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            } catch (Exception ignored) {
                return true;
            }
        } catch (Exception ignored) {
            return true;
        }
    }

    public RepeatingImageButton prev2Button;    // << 버튼

    public boolean isEqualizerVisible = false;                // true 이면 volumeSeekBar 진행값을 갱신하지 않음

    public boolean isVolume2Touching = false;                // volumeSeekBar2 터치 상태 플래그

    /**
     * This is true when the stored speed is below 100, that is, when the slow option is active.
     */
    public boolean isCoverVisible = false;                // 느린 속도 선택 상태

    public boolean newAlbumArt2 = false;

    public String fastSpeedOption = "120";        // SharedPrefs 에서 읽어오는 빠른 속도 설정값
    public String slowSpeedOption = "80";        // SharedPrefs 에서 읽어오는 느린 속도 설정값
    public String defaultBalanceText = "100";        // 기본 속도값

    /**
     * A value of 0 means the default label color has not been captured yet. See
     * updateSpeedButtonsAndText.
     */
    public int lastVolumeLevel = 0;            // 속도 텍스트 색상
    public int lastBalanceLevel = 0;            // 속도 텍스트 외곽선 색상

    public int pendingSelection = -1;            // Theme 설정 저장용 임시변수
    public int repeatMode = 0;                // A-B 텍스트 색상

    public int exitOnFinish = 0;            // 타이머 아이콘 애니메이션 프레임
    public int visualizerPendingMode = 0;            // Wi-Fi 아이콘 깜빡임 상태

    public Bundle savedState = null;                                        // 음성 검색 인텐트의 extras

    public final void showPlaybackWindowDialog() {    // Theme 설정 다이얼로그를 띄움
        final String prevSelection = prefs.getString("playbackwindow_background_preferences",
                "3");    // 현재 선택된 Theme
        // Integer.valueOf throws here if the stored value is not a decimal integer. Nothing in
        // this method catches it.
        pendingSelection = Integer.valueOf(prevSelection);                    // Theme 설정 저장용 임시변수에 현재 Theme를 설정

        int selectedIndex = MediaUtils.getLayoutThemeType(this);
        CharSequence[] items = MediaUtils.getThemeNames(this, selectedIndex);            // Theme 목록 텍스트

        // Theme 설정 다이얼로그
        AlertDialog.Builder builder = new AlertDialog.Builder(this)                    // 설정 다이얼로그를 생성
                .setTitle(R.string.layout_theme_preference_title)                        // 설정 다이얼로그 타이틀 지정
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() // 취소 버튼
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing a row only records it in the pending selection. The preference
                        // is written only on OK and only when the choice differs, so Cancel leaves
                        // the stored theme untouched. It is stored as a decimal string because it
                        // is read back with getString.
                        if (pendingSelection != Integer.valueOf(prevSelection))    // 임시변수와 변경 전 선택항목을 비교
                        {
                            prefsEditor.putString("playbackwindow_background_preferences",
                                    Integer.toString(pendingSelection)).commit();    // 다른 경우, prefs에 저장
                            MediaUtils.notifySettingChanged(MediaPlaybackActivity.this, "PlayerThemeChange", "theme",
                                    pendingSelection, "from", 1);
                        }
                    }
                })
                .setSingleChoiceItems(items, Integer.valueOf(prevSelection), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingSelection = which;
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public final void setPlayPauseButtons(boolean disable) {
        try {
            if (playbackService != null) {
                // In play state 4 the button is left unchanged. Otherwise it is selected when
                // disable is false.
                if (playbackService.getPlayState() != 4) {
                    playPauseButton.setSelected(!disable);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void updateABREPTexts() {
        try {
            JOutlineTextView fastSpeedText = findViewById(R.id.fastSpeedText);
            JOutlineTextView slowSpeedText = findViewById(R.id.slowSpeedText);
            JOutlineTextView ABSelectA = findViewById(R.id.ABSelectA);
            JOutlineTextView ABSelectB = findViewById(R.id.ABSelectB);
            ImageButton ABSelect = findViewById(R.id.ABSelect);
            long a = playbackService.getABStartPosition();
            long b = playbackService.getABEndPosition();

            // These colors are cached in fields that updateSpeedButtonsAndText later uses to
            // restore deselected labels. A light background gets the dark variants and the other
            // case gets the light ones.
            if (isLightBackground()) {
                prev2Button.setImageResource(R.drawable.rewind_normal);
                fastForwardButton.setImageResource(R.drawable.fast_forward_normal);
                lastVolumeLevel = getResources().getColor(R.color.player_podcast_text);
                lastBalanceLevel = getResources().getColor(R.color.player_podcast_text_shadow);
                repeatMode = getResources().getColor(R.color.player_podcast_text);
                ABSelect.setImageResource(R.drawable.speed_ab_arrow);
            } else {
                prev2Button.setImageResource(R.drawable.rewind_normal_light);
                fastForwardButton.setImageResource(R.drawable.fast_forward_normal_light);
                lastVolumeLevel = getResources().getColor(R.color.player_podcast_text_light);
                lastBalanceLevel = getResources().getColor(R.color.player_podcast_text_shadow_light);
                repeatMode = getResources().getColor(R.color.player_podcast_text_light);
                ABSelect.setImageResource(R.drawable.speed_ab_arrow_light);            }
            // A selected speed label keeps the contrast color chosen in updateSpeedButtonsAndText,
            // so only unselected labels take the theme colors.
            if (!fastSpeedButton.isSelected()) {
                fastSpeedText.setTextColor(lastVolumeLevel);
                fastSpeedText.setStroke(lastBalanceLevel);
            }
            if (!slowSpeedButton.isSelected()) {
                slowSpeedText.setTextColor(lastVolumeLevel);
                slowSpeedText.setStroke(lastBalanceLevel);
            }

            // A set A or B point (above 0) keeps its current text color, while the stroke always
            // follows the theme.
            if (a <= 0)
                ABSelectA.setTextColor(repeatMode);

            ABSelectA.setStroke(lastBalanceLevel);
            if (b <= 0)
                ABSelectB.setTextColor(repeatMode);

            ABSelectB.setStroke(lastBalanceLevel);
        } catch (Exception e) {
        }
    }

    /*
     * 시각화 지연 시간 설정 다이얼로그를 띄운다.
     */
    public final void showVisualizationLatencyDialog() {

        String key = getLatencyKey();
        String title = getString(R.string.visualization_latency_title);
        // Bluetooth latency keys get the device name in the title, or a generic Bluetooth label
        // when no name is available.
        if (key.startsWith("player_visualization_latency_bluetooth")) {
            String devname = (playbackService != null) ? playbackService.getBluetoothName() : "";
            if (!TextUtils.isEmpty(devname)) {
                title += " (BT/" + devname + ")";
            } else {
                title += " (" + getString(R.string.sfx_profile_bluetooth) + ")";
            }

        }

        // All three tracking callbacks push the same value, so the latency is applied live while
        // dragging, not only on release.
        SeekBarDialog dialog = new SeekBarDialog(this, title, key, new SeekBarDialog.Listener() {
            @Override
            public void onSet(int id, int percent) {
                if (visualizationRenderer != null) {
                    visualizationRenderer
                            .setLatency(getOutputType(), percent);
                }
            }
            @Override
            public void onChanged(int id, int percent) {
                Logger.log("VIS: seekbar changed: " + id + ", " + percent);
                if (visualizationRenderer != null) {
                    visualizationRenderer
                            .setLatency(getOutputType(), percent);
                }
            }
            @Override
            public void onCancel(int id, int percent) {
                if (visualizationRenderer != null) {
                    visualizationRenderer
                            .setLatency(getOutputType(), percent);
                }
            }
        });

        dialog.setMaxValue(100)
                .setValue(50)
                .setMinValue(10)
                .setDefaultValue(50 )
                .setNeutralValue(50)
                .setShowButtons(true)
                .setUnits(getString(R.string.msec_unit), " ")
                .setLabelText(getString(R.string.visualization_latency_summary))
                .setCancelButtonText(getString(R.string.setdefault));
        dialog.show();
    }

    /**
     * 현재 곡의 메뉴를 액션 팝업으로 띄운다.
     *
     * @param v 메뉴를 요청한 뷰
     */
    public void showContextMenu(View v) {
        try {
            ListItem dialog = showActionPopup(audioPlayerView, R.layout.action_item_context_menu);
            PopupMenu popup = new PopupMenu(this, v);
            Menu popupMenu = popup.getMenu();
            MediaFile2 song = MediaUtils.getCurrentFile();
            String[] artistalbum;
            // The preference toolbar button gets the playlist items and every other view gets the
            // song items.
            if (v.getId() == R.id.tb_preference) {
                artistalbum = addPlaylistMenuItems(popupMenu,song);
            } else {
                artistalbum = addSongMenuItems(popupMenu,song);
            }

            // The header is set only when exactly two strings come back, used as artist and album.
            if (artistalbum != null && artistalbum.length == 2) {
                dialog.setHeaderWithIcon(artistalbum[0], artistalbum[1], albumArtBitmap2);
            }
            popupMenu.add(1000000, 199, 0, "@B" + getString(R.string.cancel)).setIcon(R.drawable.ic_menu_cancel);

            dialog.addMenuItems(popupMenu);
            // Handle a menu item click
            dialog.setListener(new PopupMenuItemListener(this, v));
            // Any exception here means no popup is shown at all.
            showContextMenu(dialog, audioPlayerView);
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemSelected2(ListItem list, int key_id, int keyCode, int group) {
        switch (group) {
            case 20:
                // Key 0 starts visualization. Key 1 flips the enabled state from the current
                // readiness, and the titles are then refreshed so the menu shows the new state.
                if (keyCode == 0) {
                    startVisualization();
                } else if (keyCode == 1) {
                    // 시각화
                    if (!isVisualizationReady()) {
                        setVisualizerEnabled(true);
                    } else {
                        setVisualizerEnabled(false);
                    }
                    updateMenuTitles(list);
                }
                break;
        }
    }

    public final void updateTimerAndWifiIcons() {        // Timer 와 WiFi 아이콘 업데이트
        if (MediaUtils.isTimerRunning(this)) {
            // The frame runs 0..7 and frame 0 shows the off icon, so the timer icon blinks off
            // once every 8 calls. For example, 7 + 1 wraps to 0. While the sleep timer is off, the
            // icon is left as it is.
            exitOnFinish = (exitOnFinish + 1) % 8;    // 다음 애니메이션 프레임
            int img_res = R.drawable.tb_timer_off_normal;
            if (isNightMode()) {
                switch (exitOnFinish) {
                    case 1:
                        img_res = R.drawable.tb_timer_on_normal_1;
                        break;
                    case 2:
                        img_res = R.drawable.tb_timer_on_normal_2;
                        break;
                    case 3:
                        img_res = R.drawable.tb_timer_on_normal_3;
                        break;
                    case 4:
                        img_res = R.drawable.tb_timer_on_normal_4;
                        break;
                    case 5:
                        img_res = R.drawable.tb_timer_on_normal_5;
                        break;
                    case 6:
                        img_res = R.drawable.tb_timer_on_normal_6;
                        break;
                    case 7:
                        img_res = R.drawable.tb_timer_on_normal_7;
                        break;
                    default:    // 꺼짐 아이콘
                        img_res = R.drawable.tb_timer_off_normal;
                        break;
                }
            } else {
                switch (exitOnFinish) {
                    case 1:
                        img_res = R.drawable.tb_timer_on_light_normal_1;
                        break;
                    case 2:
                        img_res = R.drawable.tb_timer_on_light_normal_2;
                        break;
                    case 3:
                        img_res = R.drawable.tb_timer_on_light_normal_3;
                        break;
                    case 4:
                        img_res = R.drawable.tb_timer_on_light_normal_4;
                        break;
                    case 5:
                        img_res = R.drawable.tb_timer_on_light_normal_5;
                        break;
                    case 6:
                        img_res = R.drawable.tb_timer_on_light_normal_6;
                        break;
                    case 7:
                        img_res = R.drawable.tb_timer_on_light_normal_7;
                        break;
                    default:    // 꺼짐 아이콘
                        img_res = R.drawable.tb_timer_off_light_normal;
                        break;
                }
            }

            timerButton.setImageResource(img_res);
        }
        // refresh Wifi status
        int port = JWebServerService.getServerStatus();
        // A non-negative port toggles the phase on each call, so the Wi-Fi icon blinks.
        if (port >= 0) {
            visualizerPendingMode = (visualizerPendingMode + 1) % 2;    // 켜짐/꺼짐 아이콘 번갈아 표시
            int img_res = R.drawable.tb_wifi_off_light_normal;
            if (isNightMode()) {
                switch (visualizerPendingMode) {
                    case 1:    // wi-fi 켜짐
                        img_res = R.drawable.tb_wifi_on_normal;
                        break;
                    default:
                        img_res = R.drawable.tb_wifi_off_normal;
                        break;
                }
            } else {
                switch (visualizerPendingMode) {
                    case 1:    // wi-fi 켜짐
                        img_res = R.drawable.tb_wifi_on_light_normal;
                        break;
                    // Phase 0 keeps the light off icon set above.
                    default:
                        break;
                }
            }
            wifiButton.setImageResource(img_res);
        } else if (visualizerPendingMode != 0) {
            // force off
            visualizerPendingMode = 0;
            if (isNightMode()) {
                wifiButton.setImageResource(R.drawable.tb_wifi_off_normal);
            } else {
                wifiButton.setImageResource( R.drawable.tb_wifi_off_light_normal);
            }
        }
    }

    public final void applySpeedOptions() {
        updateSpeedButtonsAndText(getSpeedIconRes(slowSpeedOption, isCoverVisible), getSpeedIconRes(defaultBalanceText, false), getSpeedIconRes(fastSpeedOption, fastSpeedEnabled));
    }
    public final void handleSearchIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        if (intent.getAction().equals("android.media.action.MEDIA_PLAY_FROM_SEARCH")) {
            // 음성검색을 통해 노래를 플레이.. 아이템을 지정한다.
            savedState = intent.getExtras();
            handleVoiceSearchQuery();
        }
    }

    /**
     * The first argument drives the slow button and its label and the third drives the fast ones,
     * despite the parameter names. applySpeedOptions passes the slow icon first and the fast icon
     * third.
     */
    public final void updateSpeedButtonsAndText(int fastSpeedResId, int slowSpeedResId, int defaultSpeedResId) {

        try {
            TextView fastLabel = (TextView) findViewById(R.id.fastSpeedText);
            TextView slowLabel = (TextView) findViewById(R.id.slowSpeedText);

            // A value of 0 means the default label colors have not been captured yet, so they are
            // read once from the slow label as laid out. A color that really is 0 cannot be told
            // apart from "not captured".
            if (lastVolumeLevel == 0) {
                lastVolumeLevel = slowLabel.getCurrentTextColor();
                lastBalanceLevel = ((JOutlineTextView) slowLabel).getStrokeColor();
            }
            if (fastSpeedResId == R.drawable.slowspeed_none_selected) {
                slowSpeedButton.setSelected(true);
                // set text color depending on background for selected state
                try {
                    // The selected label's color is picked for contrast against the button's
                    // pressed-state tint. When no tint list is set, this lookup throws into the
                    // inner catch. The button still ends up selected, only the label keeps its old
                    // color.
                    if (!ColorMath.isDark(slowSpeedButton.getImageTintList().getColorForState(new int[]{
                            android.R.attr.state_pressed,}, 0/* not set*/))) {
                        slowLabel.setTextColor(getResources()
                                .getColor(R.color.player_podcast_text));
                    } else {
                        slowLabel.setTextColor(getResources()
                                .getColor(R.color.player_podcast_text_light));
                    }
                    ((JOutlineTextView) slowLabel).setStroke(0);

                } catch (Exception e) {
                }
            } else {
                slowSpeedButton.setSelected(false);
                if (lastVolumeLevel != 0) {
                    slowLabel.setTextColor(lastVolumeLevel);
                    ((JOutlineTextView) slowLabel).setStroke(lastBalanceLevel);
                }
            }

            if (defaultSpeedResId != R.drawable.fastspeed_none_selected) {
                fastSpeedButton.setSelected(false);
                if (lastVolumeLevel != 0) {
                    fastLabel.setTextColor(lastVolumeLevel);
                    ((JOutlineTextView) fastLabel).setStroke(lastBalanceLevel);
                }
            } else {
                fastSpeedButton.setSelected(true);
                // set text color depending on background for selected state
                try {
                    if (!ColorMath.isDark(fastSpeedButton.getImageTintList().getColorForState(new int[]{
                            android.R.attr.state_pressed,}, 0/* not set*/))) {
                        fastLabel.setTextColor(getResources()
                                .getColor(R.color.player_podcast_text));
                    } else {
                        fastLabel.setTextColor(getResources()
                                .getColor(R.color.player_podcast_text_light));
                    }
                    ((JOutlineTextView) fastLabel).setStroke(0);
                } catch (Exception e) {
                }
            }

            // show text adjusted depending on selected state
            if (defaultSpeedResId == R.drawable.fastspeed_none_normal || defaultSpeedResId == R.drawable.fastspeed_none_selected) {
                if (fastLabel != null) {
                    fastLabel.setVisibility(View.VISIBLE);
                    fastLabel.setText(Integer.valueOf(fastSpeedOption) + "%");
                }
            } else {
                if (fastLabel != null) fastLabel.setVisibility(View.INVISIBLE);
            }
            if (fastSpeedResId == R.drawable.slowspeed_none_normal || fastSpeedResId == R.drawable.slowspeed_none_selected) {
                if (slowLabel != null) {
                    slowLabel.setVisibility(View.VISIBLE);
                    slowLabel.setText(Integer.valueOf(slowSpeedOption) + "%");
                }
            } else {
                if (slowLabel != null) slowLabel.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    public final void initGestureListeners() {
        // 탭과 두번탭 이벤트 감지기 (제스처 감지기)
        gestureDetector = new GestureDetector(this, this);
        // 멀티터치 더블탭 이벤트
        touchGestureHandler = new TouchGestureHandler() {

            @Override
            public void onTwoFingerDoubleTap(MotionEvent e, int pointerCount) {
                Logger.log("MT: onTwoFinger Double Tap");
                // A two-finger double tap on the album art while the controls are visible cycles
                // the visualization auto-change mode and stops there. Otherwise it cycles the
                // repeat mode.
                if (getTouchRegion(e) > 0
                        && controlVisible) {
                    cycleAutoChangeMode(true);
                    return;
                }
                cycleRepeatMode();
            }

            @Override
            public void onThreeFingerDoubleTap(MotionEvent e, int pointerCount) {
                Logger.log("MT: onThreeFinger Double Tap");
                showShuffleNotification();
            }
        };

    }

    /*
     *  현재 값으로 두 SeekBar를 갱신하고, 필요하면 값 텍스트를 표시한다.
     */
    public final void updateSeekProgress(boolean showText) {
        try {
            int vol = getSystemVolumePercent();
            // The main bar is not updated while isEqualizerVisible is true, and the second bar is
            // not updated while it is being dragged, so its thumb does not jump under the finger.
            // The value text shows only when neither case applies.
            if (!isEqualizerVisible) {
                volumeSeekBar.setProgress(vol);
            }

            if (!isVolume2Touching && volumeSeekBar2 != null) {
                volumeSeekBar2.setProgress(vol);
            }
            if (!isEqualizerVisible && !isVolume2Touching && showText) {
                showVolumeText(true, vol);
            }
        } catch (Exception e) {
        }
    }

    /*
     * 음소거 상태를 버튼에 반영하고, 선택적으로 toast도 띄워준다.
     */
    public final void updateMuteState(boolean mute, boolean unmute) {
        // Both buttons follow the muted field, not the arguments. The two flags only decide
        // whether a toast is shown for each direction. For example, updateMuteState(false, true)
        // while unmuted shows the mute_off toast.
        muteButton.setSelected(muted);
        if (muteButton2 != null) muteButton2.setSelected(muted);
        if (muted) {
            if (mute) {
                showToastResource(R.string.mute_on);
            }
        } else {
            if (unmute) {
                showToastResource(R.string.mute_off);
            }
        }
    }

    public final void loadSpeedOptions() {
        String speed = prefs.getString("speed_option", "100");
        fastSpeedOption = prefs.getString("speed_fast_option", "120");
        slowSpeedOption = prefs.getString("speed_slow_option", "80");

        // 정상적인 값이 아니면 초기화한다. (10진수 이외의 값일 경우 예외처리)
        try {
            Integer.valueOf(speed);
            Integer.valueOf(fastSpeedOption);
            Integer.valueOf(slowSpeedOption);
        } catch (Exception e) {
            speed = "100";
            fastSpeedOption = "120";
            slowSpeedOption = "80";
            prefsEditor.putString("speed_option", "100");
            prefsEditor.commit();
        }

        // A stored speed above 100 becomes the fast option and selects it. For example, "150"
        // makes fastSpeedOption "150" with fastSpeedEnabled true. Below 100 it becomes the slow
        // option. Exactly 100 selects neither.
        if (Integer.valueOf(speed) > 100) {
            fastSpeedOption = speed;
            isCoverVisible = false;
            fastSpeedEnabled = true;
        } else if (Integer.valueOf(speed) < 100) {
            slowSpeedOption = speed;
            isCoverVisible = true;
            fastSpeedEnabled = false;
        } else {
            isCoverVisible = false;
            fastSpeedEnabled = false;
        }
        applySpeedOptions();
    }

    public final void setFormattedTitle(TextView view, String text) {
        try {
            // Without text, the upper-cased file name of the current path is used. If that throws,
            // for example with no service, the view keeps its old text.
            if (TextUtils.isEmpty(text)) {        // 파일정보로부터 파일명 얻는 처리
                text = UrlUtils.getBaseName(playbackService.getPath(), false).toUpperCase();
            }

            if (!TextUtils.isEmpty(text)) {        // 구분 가능한 문자를 넣어 준다.
                String trackName = text;
                // Slashes become bullets, so "AC/DC" shows as "AC•DC".
                text = trackName.replace("/", "\u2022");
            }
            view.setText(text);

        } catch (Exception e) {
        }
    }

    // 시각화 메시지(20)를 지정한 초 후에 다시 보내도록 예약한다. 0 이하이면 취소만 한다.
    public final void setVisualizationTimer(int seconds) {
        // Any pending message 20 is removed first, so at most one stays queued. The delay is in
        // milliseconds, so 5 seconds becomes 5000.
        messageHandler.removeMessages(20);
        if (seconds > 0) {
            messageHandler.sendEmptyMessageDelayed(20, seconds * 1000);
            Logger.log("VIS: change timer to: " + seconds + " sec");
        }
    }

    public View bottomControlsView;
    public ImageButton lyricSearchButton;

    public boolean isLaunchingBrowser = false;

    /**
     * Displays the lyrics
     */
    public final void showLyrics() {
        // The service field is read once so the null check and all later calls use the same
        // instance.
        final MediaPlaybackService s = playbackService;
        if (s == null) {
            return;
        }
        setLyricsVisible(true, true);
        try {
            byte[] lyrics = s.getEngineByteInfo("Lyric");
            // Remote tracks without embedded lyrics show the no-lyrics text and search button at
            // once, without looking for a lyrics file beside the track.
            if (lyrics == null && UrlUtils.isKnownUrl(s.getPath())) {
                artistNameView.setText(getString(R.string.no_lyrics));
                if (lyricSearchButton != null)
                    lyricSearchButton.setVisibility(View.VISIBLE);
                return;
            } else if (lyrics == null) {
                lyrics = MediaUtils.readLyricsFile(s.getPath());
            }
            // Starts empty so that missing or undecodable lyrics fall into the no-lyrics branch
            // below.
            String sLIrics = "";
            if (lyrics != null) {
                sLIrics = LatencyKeyUtil.decodeBytes(lyrics, charsetName, false);
            }
            if (TextUtils.isEmpty(sLIrics)) {
                artistNameView.setText(getString(R.string.no_lyrics));
                if (lyricSearchButton != null)
                    lyricSearchButton.setVisibility(View.VISIBLE);
            } else {
                // Carriage returns are normalised to line feeds. CRLF must be replaced before a
                // lone CR; in the other order "\r\n" would become "\n\n" and double every line
                // break.
                sLIrics = sLIrics.replace("\r\n", "\n").replace("\r", "\n");
                int DefaultLyricFontSize = prefs.getInt("LyricFontSize", defaultLyricFontSize);
                // The stored preference is an offset from 10 sp; the default of 3 gives 13 sp.
                artistNameView.setTextSize(10 + DefaultLyricFontSize);
                artistNameView.setText(sLIrics);
                if (lyricSearchButton != null)
                    lyricSearchButton.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // The lyric panel was already made visible above, so on failure it stays visible with
            // its previous text.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Only unmodified key-down events are intercepted; key-up and modified keys always go
            // to the default dispatch.
            if (event.getAction() == KeyEvent.ACTION_DOWN && !event.isAltPressed()
                    && !event.isCtrlPressed() && !event.isShiftPressed()
                    && !event.isFunctionPressed() && !event.isMetaPressed()) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // In fullscreen visualization, a plain D-pad or Enter press first reveals
                        // the controls and is consumed. If the controls cannot be shown, the press
                        // still restarts the timer and falls through to normal handling.
                        if (isFullscreenVisualizationShown()) {
                            boolean visible = canShowControls();
                            restartAutoHideTimer();
                            if (visible) {
                                playPauseButton.requestFocus();
                                setAllControlsVisibility(true, true);
                                return true;
                            }
                        }
                }
            }
        } catch (Exception e) {
        }
        // Exceptions in the shortcut handling are swallowed so the event still reaches the default
        // dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Auto hide control view after n seconds
     */
    public final void scheduleAutoHide(int duration) {
        // Any pending message 21 is removed first so at most one is queued. A duration of 0 or
        // less just cancels it.
        messageHandler.removeMessages(21);
        if (duration > 0) {
            messageHandler.sendEmptyMessageDelayed(21, duration * 1000);
        }
    }

    /**
     * Set lyrics visible/invisible with animation
     */
    public final void setLyricsVisible(boolean bVisible, boolean bAnim) {
        try {
            // Nothing happens when the view is already in the requested state, so repeated calls
            // do not restart the fade.
            if (bVisible && artistNameView.getVisibility() != View.VISIBLE) {
                artistNameView.setVisibility(View.VISIBLE);
                lyricScrollView.setVisibility(View.VISIBLE);
                if (bAnim)
                    artistNameView
                            .startAnimation(AnimationUtils.loadAnimation(this,
                                    R.anim.fade_in_medium));
            } else if (!bVisible && artistNameView.getVisibility() == View.VISIBLE) {
                if (bAnim)
                    artistNameView.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.fade_out));
                // INVISIBLE rather than GONE keeps the lyric area's layout space.
                artistNameView.setVisibility(View.INVISIBLE);
                lyricScrollView.setVisibility(View.INVISIBLE);
                if (lyricSearchButton != null)
                    lyricSearchButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Steps through the A-B repeat states: sets point A, then point B, then clears both
     */
    public final void toggleABRepeat() {
        final MediaPlaybackService s = playbackService;
        if (s != null) {
            try {
                // Despite the names, duration holds the A point (repeat start) and ABRepeatStart
                // holds the B point (repeat end). A value of 0 or less means the point is unset.
                long duration = s.getABStartPosition();
                long ABRepeatStart = s.getABEndPosition();
                if (duration <= 0 && ABRepeatStart <= 0) {
                    long pos = s.getPosition();
                    // The mark is placed 300 before the current position and clamped at 0. For
                    // example, 5000 gives 4800 and 200 gives 0.
                    pos = Math.max(0, pos - 300);
                    s.setRepeatStartPosition(pos);
                    updateABRepeatIndicator();
                } else if (duration > 0 && ABRepeatStart <= 0) {
                    long pos = s.getPosition();
                    pos = Math.max(0, pos - 300);
                    // A new point that is not after A moves A instead, so B is never set at or
                    // before A. Otherwise the point becomes B and playback jumps back to A to
                    // start the loop.
                    if (pos <= duration) {
                        s.setRepeatStartPosition(pos);
                        updateABRepeatIndicator();
                    } else {
                        s.setRepeatEndPosition(pos);
                        s.seekTo(duration, false);
                        updateABRepeatIndicator();
                    }
                } else {
                    // This branch is reached when B is set, whether or not A is, so a third press
                    // always clears both points.
                    s.resetRepeatAB();
                    s.setRepeatStartPosition(0);
                    s.setRepeatEndPosition(0);
                    updateABRepeatIndicator();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Restart the auto-hide timer
     */
    public final void restartAutoHideTimer() {
        scheduleAutoHideControls(4);
    }

    /**
     * Show controls temporarily. The controls will be hidden again after two seconds
     *
     * @param animate animates the show/hide process
     */
    public final void showControlsTemporarily(boolean animate) {
        if (canShowControls() && canTapToToggle) {
            setControlsVisibility(true, animate);
            scheduleShowTimeout(2);
        }
    }

    public final void setMuted(boolean muted) {
        int mode = muted ? 1 : 0;
        showMessage("mute", mode);
    }

    /**
     * Scheduled auto-hidden
     *
     * @param duration in seconds
     */
    public final void scheduleAutoHideControls(int duration) {
        // Both the auto-hide (22) and show-timeout (23) messages are dropped, so restarting the
        // timer also cancels a pending show timeout. A new message is queued only in fullscreen
        // visualization and for a positive duration; for example, 4 becomes 4000 ms.
        messageHandler.removeMessages(22);
        messageHandler.removeMessages(23);
        if (duration > 0 && isFullscreenVisualizationShown()) {
            messageHandler.sendEmptyMessageDelayed(22, duration * 1000);
        }
    }

    /**
     * Open now-playing Activity
     */
    public final void openNowPlayingBrowser(int direction) {
        // Set before launching so the rest of the activity can tell the browser was opened on
        // purpose.
        isLaunchingBrowser = true;
        startActivity(new Intent(Intent.ACTION_EDIT).setClass(this,
                TrackBrowserActivity.class).putExtra(
                "playlist", "nowplaying").putExtra(
                "slide_up_animation", true).putExtra(
                "show_dir", direction).putExtra(
                "parent_type", 2));

        // The slide direction follows the sign of direction, which is also passed on as show_dir.
        if (direction >= 0) {
            overridePendingTransition(R.anim.slide_top_down, R.anim.still);
        } else {
            overridePendingTransition(R.anim.slide_down_top_in, R.anim.still);
        }
    }

    /**
     * Update album art container padding
     */
    public final void updateAlbumArtPadding() {
        if (albumArtContainer2 == null) return;
        // Display modes 3 and 4 drop the bottom padding; all others use the default dimension. The
        // left, top and right padding are kept as they are.
        if (displayMode == 3 || displayMode == 4) {
            albumArtContainer2.setPadding(albumArtContainer2.getPaddingLeft(),
                    albumArtContainer2.getPaddingTop(),
                    albumArtContainer2.getPaddingRight(),
                    0);
        } else {
            albumArtContainer2.setPadding(albumArtContainer2.getPaddingLeft(),
                    albumArtContainer2.getPaddingTop(),
                    albumArtContainer2.getPaddingRight(),
                    (int) getResources().getDimensionPixelSize(
                            R.dimen.albumart_default_padding));
        }
    }

    /**
     * Schedule show-timeout
     *
     * @param duration in seconds
     */
    public final void scheduleShowTimeout(int duration) {
        // Only message 23 is replaced here; a pending auto-hide (22) is left in place.
        messageHandler.removeMessages(23);
        if (duration > 0 && isFullscreenVisualizationShown()) {
            messageHandler.sendEmptyMessageDelayed(23, duration * 1000);
        }
    }

    /**
     * Apply background/theme colors depending on the display mode
     */
    public final void applyThemeColors2() {
        final int highlightColor = ThemeSettings.getCenterBackgroundColor();
        final int browserMode = getBrowserMode();

        // Setup background
        try {
            if (isVisualizationFullscreen()) {
                ThemeSettings.applyTheme(this, VisModes.isLightBackground(lastVolumePercent) ? 6 : 4);
            } else {
                ThemeSettings.applyTheme(this, ThemeSettings.resolveUiMode(this, Integer.valueOf(prefs.getString("playbackwindow_background_preferences", "3"))));
            }
            applyBackground(controlLayout, 0x60000000, ThemeSettings.getPanelBackgroundResource());
            albumArtContainer2.setBackgroundColor(0);
            applyBackground(albumArtContainer2, 0x60000000, ThemeSettings.getPanelBackgroundResource());
            applyBackground(bottomControlsView, 0x60000000, ThemeSettings.getPanelBackgroundResource());
            if (balancePanelView != null) {
                if (isVisualizationFullscreen()) {
                    balancePanelView.setBackgroundColor(0);
                } else {
                    if (displayMode == -1 && browserMode == 1) {
                        balancePanelView.setBackgroundResource(ThemeSettings.getBalancePanelBackgroundResource());
                    } else if (displayMode == 4) {
                        balancePanelView.setBackgroundColor(0x60000000);
                    } else {
                        balancePanelView.setBackgroundColor(0);
                    }
                }
            }
            applyBackground(bottomPanelView, 0x60000000, ThemeSettings.getPanelBackgroundResource());
        } catch (Exception ex) {
        }

        // Podcast/Controls
        if (podcastControlLayout != null) {
            try {
                ViewGroup.MarginLayoutParams lp = null;
                // Margins are adjusted only in browser mode 1 with margin layout params. Otherwise
                // lp stays null and the layout is not requested again.
                if (podcastControlLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                        && getBrowserMode() == 1) {
                    lp = (ViewGroup.MarginLayoutParams) podcastControlLayout.getLayoutParams();
                }
                if (displayMode == 3 || displayMode == 4 || displayMode == 5) {
                    if (getBrowserMode() == 1) {
                        if (lp != null) {
                            lp.setMargins(0, lp.topMargin, 0, lp.bottomMargin);
                        }
                        if (isLightBackground()) {
                            podcastControlLayout.setBackgroundColor(getResources().getColor(
                                    R.color.player_podcast_background));
                        } else {
                            podcastControlLayout.setBackgroundColor(getResources().getColor(
                                    R.color.player_podcast_background_light));
                        }
                    } else {
                        if (isLightBackground()) {
                            podcastControlLayout.setBackgroundResource(
                                    R.drawable.shape_round_rect_podcast_background);
                        } else {
                            podcastControlLayout.setBackgroundResource(
                                    R.drawable.shape_round_rect_podcast_background_light);
                        }
                    }
                } else if (displayMode == 2 && browserMode == 1) {
                    if (lp != null) {
                        lp.setMargins(0, lp.topMargin, 0, lp.bottomMargin);
                    }
                    podcastControlLayout.setBackgroundColor(ThemeSettings.getPodcastControlBackgroundColor());
                } else {
                    if (lp != null) {
                        int margins_sides = (int) getResources().getDimensionPixelSize(
                                R.dimen.common_controls_podcast_horz_margin);
                        lp.setMargins(margins_sides, lp.topMargin, margins_sides, lp.bottomMargin);
                    }
                    podcastControlLayout.setBackgroundResource(ThemeSettings.getPodcastControlBackgroundResource());
                }
                if (lp != null) {
                    podcastControlLayout.requestLayout();
                }
            } catch (Exception ex) {
            }
        }

        // Each section has its own try so a failure in one still lets the later sections apply.
        try {
            // 1. Background view (behind audio_list_view)
            View backgroundView = findViewById(R.id.audio_player_center_background);
            if (backgroundView != null) {
                if (isVisualizationFullscreen()) {
                    backgroundView.setBackgroundColor(0);
                } else {
                    if (displayMode == -1) {
                        backgroundView.setBackgroundColor(highlightColor);
                    } else {
                        backgroundView.setBackgroundColor(0);
                    }
                }
            }

            // 2. Optional
            if (centerBackgroundView != null) {
                if (isVisualizationFullscreen()) {
                    centerBackgroundView.setBackgroundColor(0);
                } else {
                    if (displayMode == -1 && browserMode == 1) {
                        centerBackgroundView.setBackgroundColor(highlightColor);
                    } else if (displayMode == 3) {
                        centerBackgroundView.setBackgroundColor(0);
                    } else {
                        centerBackgroundView.setBackgroundColor(0);
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Extra panel
        if (extraPanelView != null) {
            try {
                if (BuildUtils.isLollipopOrLater()) {
                    if (this.displayMode == -1 && !isVisualizationFullscreen()) {
                        extraPanelView.setBackgroundColor(ThemeSettings.getExtraPanelBackgroundColor());
                    } else {
                        extraPanelView.setBackgroundColor(0);
                    }
                    final boolean useLightStatusBar = isAdLoaded()
                            && browserMode == 2
                            && displayMode == 3;
                    if (useLightStatusBar) {
                        getWindow().setStatusBarColor(ThemeSettings.getDefaultStatusBarColor());
                    } else if (BuildUtils.supportsLightStatusBar() && !useLightStatusBar) {
                        // The light status bar flag is set only when an ad is loaded under a
                        // non-dark theme, and never for browser mode 2 in display mode 4 outside
                        // fullscreen visualization.
                        MediaUtils.setSystemUiFlag(this, isAdLoaded() && !ThemeSettings.isDarkTheme()
                                && !(browserMode == 2
                                && displayMode == 4
                                && !isVisualizationFullscreen()), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        getWindow()
                                .setStatusBarColor(ThemeSettings.getOverlayStatusBarColor());
                    } else {
                        getWindow().setStatusBarColor(ThemeSettings.getDefaultStatusBarColor());
                    }
                } else if (this.displayMode == -1) {
                    extraPanelView.setBackgroundColor(ThemeSettings.getExtraPanelBackgroundColor());
                } else if (this.displayMode == 0
                        || this.displayMode == 2 || this.displayMode == 1
                        || this.displayMode == 3 || this.displayMode == 5) {
                    if (ThemeSettings.isDarkTheme()) {
                        extraPanelView.setBackgroundColor(0);
                    }
                }
            } catch (Exception e) {
            }
        }
        if (extraPanel != null) {
            try {
                if (isVisualizationFullscreen()) {
                    extraPanel.setBackgroundColor(0);
                } else {
                    if (this.displayMode == -1) {
                        extraPanel.setBackgroundColor(ThemeSettings.getExtraPanelBackgroundColor());
                    } else if (this.displayMode == 0
                            || this.displayMode == 2
                            || this.displayMode == 1
                            || this.displayMode == 5
                            || this.displayMode == 3) {
                        if (!AdsUtils.isAdUnlockerPurchased(this)
                                && FeatureFlags.useWhiteBottomPanel()
                                && getBrowserMode() == 1) {
                            extraPanel.setBackgroundColor(Color.WHITE);
                        } else {
                            extraPanel.setBackgroundColor(0);
                        }
                    }
                }
            } catch (Exception e) {
            }
            // The navigation bar color is refreshed only when extraPanel exists.
            updateNavigationBarColor();
        }
        try {
            if (albumArtAnimView != null) {
                if (isVisualizationFullscreen()) {
                    albumArtAnimView.setBackgroundColor(0);
                } else if (displayMode != 3) {
                    albumArtAnimView.setBackgroundColor(0);
                }
            }
            if (isVisualizationFullscreen()) {
                albumArtView2.setVisibility(View.INVISIBLE);
            } else {
                if (displayMode == -1
                        || displayMode == 0
                        || displayMode == 2
                        || displayMode == 1) {
                    albumArtView2.setVisibility(View.VISIBLE);
                } else {
                    albumArtView2.setVisibility(View.VISIBLE);
                    albumArtView2.setImageBitmap(null);
                }
            }

            // Rounded album art corners
            if (FeatureFlags.useRoundedAlbumArt()) {
                if (albumArtView2 instanceof JRoundedImageView) {
                    if (this.displayMode == 2) {
                        ((JRoundedImageView) albumArtView2).setCornerRadius(0f);
                        ((JRoundedImageView) albumArtBackView).setCornerRadius(0f);
                    } else {
                        ((JRoundedImageView) albumArtView2)
                                .setCornerRadius(getResources().getDimensionPixelSize(
                                        R.dimen.albumart_round_corner_radius_main));
                        ((JRoundedImageView) albumArtBackView)
                                .setCornerRadius(getResources().getDimensionPixelSize(
                                        R.dimen.albumart_round_corner_radius_main));
                    }
                }
            }

        } catch (Exception ex) {
        }

        try {
            // Light themes in browser mode 1 use light text, with the time styled dark only in
            // display mode 3 outside fullscreen. Other browser modes use dark text and time only
            // in display mode 4 outside fullscreen. Dark themes always use the dark styling.
            if (browserMode == 1) {
                if (!ThemeSettings.isDarkTheme()) {
                    applyTextTheme(false);
                    if (!isVisualizationFullscreen()
                            && displayMode == 3) {
                        applyTimeTheme(true);
                    } else {
                        applyTimeTheme(false);
                    }
                } else {
                    applyTextTheme(true);
                    applyTimeTheme(true);
                }
            } else {
                if (!ThemeSettings.isDarkTheme()) {
                    if (!isVisualizationFullscreen()
                            && displayMode == 4) {
                        applyTextTheme(true);
                        applyTimeTheme(true);
                    } else {
                        applyTextTheme(false);
                        applyTimeTheme(false);
                    }
                } else {
                    applyTextTheme(true);
                    applyTimeTheme(true);
                }
            }

            // Blur
            topBlurView = (BlurView) findViewById(R.id.blurview_top);
            bottomBlurView = (BlurView) findViewById(R.id.blurview_bottom);
            if (topBlurView != null) {
                topBlurView.setupWith(
                        (ViewGroup) findViewById(R.id.audio_player))
                        .setBlurRadius(10.0F);
                topBlurView.setBlurEnabled(false);
            }
            if (bottomBlurView != null) {
                bottomBlurView.setupWith(
                        (ViewGroup) findViewById(R.id.audio_player))
                        .setBlurRadius(10.0F);
                bottomBlurView.setBlurEnabled(false);
            }
        } catch (Exception ex) {
        }

        // These run even when any of the guarded sections above failed.
        updateButtonImages2();
        applyVolumeControlTheme();
        updateABREPTexts();
        setupVisualizationControls();

        // The always-cutout layout is requested only in browser mode 2.
        if (BuildUtils.supportsCutoutModeAlways() && getBrowserMode() == 2) {
            WindowFlags.apply(getWindow().getAttributes(),
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS);
        }
    }

    /**
     * Show/hide only common_controls and action menu bar controls
     *
     * @param visible show/hide
     * @param animate animates the show/hide proccess
     */
    public final void setControlsVisibility(boolean visible, boolean animate) {
        // Song info stays visible while hiding unless hideStatusBarFullscreen is set. The
        // fullscreen system UI flag is the exact inverse, so the status bar hides only together
        // with the song info.
        boolean visible_songinfo = visible || !hideStatusBarFullscreen;
        // Browser mode 1 animates the extra and balance panels with visible itself. Other modes
        // animate only the song info text, which follows visible_songinfo.
        if (getBrowserMode() == 1) {
            animateViewVisibility(extraPanelView, visible, animate);
            animateViewVisibility(balancePanelView, visible, animate);
        } else {
            if (extraInfoTextView != null)
                animateViewVisibility(extraInfoTextView, visible_songinfo, animate);
        }
        MediaUtils.setSystemUiFlag(this, !visible_songinfo, View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Returns true under the dark theme, and for display modes 3 and 4 except the two light-theme
     * combinations below. In fullscreen visualization it follows the dark theme flag only. Light
     * navigation bar icons are requested only when this returns false.
     */
    public boolean isLightBackground() {
        if (isVisualizationFullscreen()) {
            return ThemeSettings.isDarkTheme();
        }
        if (displayMode == 3 && getBrowserMode() == 2
                && !ThemeSettings.isDarkTheme()) {
            return false;
        }
        if (displayMode == 4 && getBrowserMode() == 1
                && !ThemeSettings.isDarkTheme()) {
            return false;
        }
        if (ThemeSettings.isDarkTheme() || displayMode == 3
                || displayMode == 4) {
            return true;
        }
        return false;
    }

    /**
     * Updates the song info visibility
     */
    public final void updateSongInfoVisibility() {
        try {
            if (bottomPanelView != null)
                if (!prefs.getBoolean("playbackwindow_hide_songinfo", true)) {
                    artistTextView.setVisibility(View.VISIBLE);
                    albumArtistTextView.setVisibility(View.VISIBLE);
                } else {
                    artistTextView.setVisibility(View.GONE);
                    albumArtistTextView.setVisibility(View.GONE);
                }
            if (extraText != null)
                if (!prefs.getBoolean("playbackwindow_hide_formatinfo", false)) {
                    extraText.setVisibility(View.VISIBLE);
                } else {
                    extraText.setVisibility(View.GONE);
                }
        } catch (Exception e) {
        }
    }

    /**
     * Applies either specific background drawable id or solid color depending on Display mode
     */
    public final void applyBackground(View view, int solidColor, int drawableId) {
        // A null view is ignored. The drawable is used only in display mode -1 and the solid color
        // only in mode 4; every other case, including fullscreen visualization, is transparent.
        if (view != null) {
            if (isVisualizationFullscreen()) {
                view.setBackgroundColor(0);
            } else {
                if (displayMode == -1) {
                    view.setBackgroundResource(drawableId);
                } else if (displayMode == 3) {
                    view.setBackgroundColor(0);
                } else if (displayMode == 4) {
                    view.setBackgroundColor(solidColor);
                } else {
                    view.setBackgroundColor(0);
                }
            }
        }
    }

    public boolean isNightMode() {
        if (isVisualizationFullscreen()) {
            return ThemeSettings.isDarkTheme();
        }
        return ThemeSettings.isDarkTheme()
                || displayMode == 4;
    }

    /**
     * Show/hide all controls
     *
     * @param visible show/hide
     * @param animate animates the show/hide proccess
     */
    public final void setAllControlsVisibility(boolean visible, boolean animate) {
        try {
            // When hideControlsFullscreen is false, the panels stay shown even on a hide request.
            // Each panel is further gated by its own flag.
            boolean visible_cover = visible || !hideControlsFullscreen;
            animateViewVisibility(centerBackgroundView, visible_cover && !extraControlsHidden,
                    animate);

            animateViewVisibility(controlLayout, visible_cover && !controlsHidden, animate);
            animateViewVisibility(podcastControlLayout, visible_cover && isRepeatOn, animate);
            animateViewVisibility(albumArtContainer2, visible_cover && control2Enabled, animate);
            animateViewVisibility(bottomControlsView, visible_cover && !hideBottomControls, animate);
            animateViewVisibility(extraPanelView, visible_cover, animate);
            animateViewVisibility(extraPanel, visible_cover, animate);
            animateViewVisibility(bottomPanelView, visible_cover, animate);
            // Operator precedence makes this (visible || canTapToToggle) ? visible : true, so when
            // tapping cannot toggle, a hide request still passes true and the top controls stay
            // up. For example, visible false and canTapToToggle false gives true; visible false
            // and canTapToToggle true gives false.
            setControlsVisibility(visible || canTapToToggle ? visible
                    : true, animate);
            // Visualization controls follow visible directly, ignoring hideControlsFullscreen and
            // canTapToToggle.
            View vis_container = (View) findViewById(R.id.visualization_control_layout);
            if (vis_container != null) {
                animateViewVisibility(vis_container, visible, animate);
            }
            if (getBrowserMode() == 2)
                animateViewVisibility(balancePanelView, visible, animate);
        } catch (Exception e) {
        }
    }

    /**
     * Refresh the navigation bar color
     */
    public final void updateNavigationBarColor() {
        if (BuildUtils.isLollipopOrLater()) {
            // Colors change only while the layout extends behind the navigation bar.
            if (hasSystemUiFlag(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)) {
                final int browserMode = getBrowserMode();
                if (browserMode == 2) {
                    // When the player has no bottom padding its content reaches under the bar, so
                    // a translucent color is used there.
                    if (audioPlayerView.getPaddingBottom() == 0) {
                        getWindow().setNavigationBarColor(
                                ThemeSettings.getTranslucentNavigationBarColor(browserMode));
                    } else {
                        getWindow().setNavigationBarColor(
                                ThemeSettings.getNavigationBarColor(browserMode));
                    }
                } else {
                    getWindow().setNavigationBarColor(ThemeSettings.getNavigationBarColor(
                            browserMode));
                }
                if (BuildUtils.isScopedStorage()) {
                    // Turning off contrast enforcement stops the system adding its own scrim over
                    // the chosen color.
                    getWindow().setNavigationBarContrastEnforced(false);
                }

                MediaUtils.setSystemUiFlag(this, !isLightBackground(), View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
    }

    /**
     * Returns which album art region was touched: 0 none, 1 main region, 2 secondary region
     */
    public final int getTouchRegion(MotionEvent event) {
        try {
            // With no local point, or on any exception, the result is 0.
            int localTouchPoint[] = getLocalTouchPoint(event);
            if (localTouchPoint != null) {
                if (getBrowserMode() == 2) {
                    final int height = albumArtView2.getHeight();
                    int width = albumArtView2.getWidth();
                    // Fall back to a third of the screen width when the view has no width yet
                    if (width == 0) {
                        if (displayMode == 6
                                || displayMode == 4
                                || displayMode == 5) {
                            width = DisplayUtils.getScreenSize(this).x / 3;
                        }
                    }
                    if (localTouchPoint[0] >= 0 && localTouchPoint[0] < width
                            && localTouchPoint[1] >= 0 && localTouchPoint[1] < height) {
                        // In browser mode 2 the whole view is the hit box: the top third returns 2
                        // and the remaining two thirds return 1.
                        final int height_boundary = (albumArtView2.getHeight() / 3);
                        if (localTouchPoint[1] < height_boundary) {
                            // Top region
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                } else {
                    final int height_boundary = (albumArtView2.getHeight() / 3);
                    if (localTouchPoint[0] >= 0 && localTouchPoint[0] < albumArtView2.getWidth()
                            && localTouchPoint[1] >= 0 && localTouchPoint[1] < height_boundary) {
                        // Outside browser mode 2, only the top third of the art counts. Within it,
                        // x beyond two thirds of the width is region 2 and the rest is region 1.
                        // For example, on a 900x900 view, y under 300 and x over 600 gives 2, and
                        // x of exactly 600 gives 1.
                        final int right_boundary = albumArtView2.getWidth() * 2 / 3;
                        if (localTouchPoint[0] > right_boundary) {
                            // Touch region 2
                            return 2;
                        } else {
                            // Touch region 1
                            return 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }


    public float gestureDelta = 0.0F;
    public boolean visualizationFullscreen = false;

    /**
     * Colors the tag texts for the dark or the light theme. titleText, artistText2, albumNameText
     * and currentNumberText must exist; the other four views are optional. The casts require
     * JOutlineTextView instances.
     */
    public final void applyTextTheme(boolean useDarkTheme) {
        if (useDarkTheme) {
            titleText.setTextColor(getResources().getColor(R.color.player_tag_primary));
            ((JOutlineTextView) titleText).setStroke(getResources().getColor(R.color.player_time_shadow));
            if (artistTextView != null) {
                artistTextView.setTextColor(getResources().getColor(R.color.player_tag_primary));
                ((JOutlineTextView) artistTextView).setStroke(getResources().getColor(R.color.player_time_shadow));
            }
            artistText2.setTextColor(getResources().getColor(R.color.player_tag_secondary));
            ((JOutlineTextView) currentNumberText).setStroke(getResources().getColor(R.color.player_time_shadow));
            albumNameText.setTextColor(getResources().getColor(R.color.player_tag_secondary));
            ((JOutlineTextView) albumNameText).setStroke(getResources().getColor(R.color.player_time_shadow));
            if (albumArtistTextView != null) {
                albumArtistTextView.setTextColor(getResources().getColor(R.color.player_tag_secondary));
                ((JOutlineTextView) albumArtistTextView).setStroke(getResources().getColor(R.color.player_time_shadow));
            }
            if (extraText != null) {
                extraText.setTextColor(getResources().getColor(R.color.player_tag_info));
                ((JOutlineTextView) extraText).setStroke(getResources().getColor(R.color.player_tag_info_shadow));
            }
            if (extraInfoTextView != null) {
                extraInfoTextView.setTextColor(getResources().getColor(R.color.player_tag_secondary));
            }
        } else {
            titleText.setTextColor(getResources().getColor(R.color.player_tag_primary_light));
            ((JOutlineTextView) titleText).setStroke(getResources().getColor(R.color.player_time_shadow_light));
            if (artistTextView != null) {
                // On a light background the light theme uses the dark-theme colors, so the text
                // stays readable.
                if (isLightBackground()) {
                    artistTextView.setTextColor(getResources().getColor(R.color.player_tag_primary));
                } else {
                    artistTextView.setTextColor(getResources().getColor(R.color.player_tag_primary_light));
                }
                ((JOutlineTextView) artistTextView).setStroke(getResources().getColor(R.color.player_time_shadow_light));
            }
            artistText2.setTextColor(getResources().getColor(R.color.player_tag_secondary_light));
            ((JOutlineTextView) currentNumberText).setStroke(getResources().getColor(R.color.player_time_shadow_light));
            albumNameText.setTextColor(getResources().getColor(R.color.player_tag_secondary_light));
            ((JOutlineTextView) albumNameText).setStroke(getResources().getColor(R.color.player_time_shadow_light));
            if (albumArtistTextView != null) {
                if (isLightBackground()) {
                    albumArtistTextView.setTextColor(getResources().getColor(R.color.player_tag_secondary));
                } else {
                    albumArtistTextView.setTextColor(getResources().getColor(R.color.player_tag_secondary_light));
                }
                ((JOutlineTextView) albumArtistTextView).setStroke(getResources().getColor(R.color.player_time_shadow_light));
            }
            if (extraText != null) {
                if (isLightBackground()) {
                    extraText.setTextColor(getResources().getColor(R.color.player_tag_info));
                    ((JOutlineTextView) extraText).setStroke(getResources().getColor(R.color.player_tag_info_shadow));
                } else {
                    extraText.setTextColor(getResources().getColor(R.color.player_tag_info_light));
                    ((JOutlineTextView) extraText).setStroke(getResources().getColor(R.color.player_tag_info_shadow_light));
                }
            }
            if (extraInfoTextView != null) {
                extraInfoTextView.setTextColor(getResources().getColor(R.color.player_tag_secondary_light));
            }
        }
    }

    /**
     * Colors the track number and the time texts. These three views must exist and be
     * JOutlineTextView instances.
     */
    public final void applyTimeTheme(boolean useDarkTheme) {
        if (useDarkTheme) {
            currentNumberText.setTextColor(getResources().getColor(R.color.player_curpos));
            ((JOutlineTextView) currentNumberText).setStroke(getResources().getColor(R.color.player_curpos_shadow));
            currentTimeText.setTextColor(getResources().getColor(R.color.player_time));
            ((JOutlineTextView) currentTimeText).setStroke(getResources().getColor(R.color.player_time_shadow));
            durationText.setTextColor(getResources().getColor(R.color.player_time));
            ((JOutlineTextView) durationText).setStroke(getResources().getColor(R.color.player_time_shadow));
            return;
        }
        currentNumberText.setTextColor(getResources().getColor(R.color.player_curpos_light));
        ((JOutlineTextView) currentNumberText).setStroke(getResources().getColor(R.color.player_curpos_shadow_light));
        currentTimeText.setTextColor(getResources().getColor(R.color.player_time_light));
        ((JOutlineTextView) currentTimeText).setStroke(getResources().getColor(R.color.player_time_shadow_light));
        durationText.setTextColor(getResources().getColor(R.color.player_time_light));
        ((JOutlineTextView) durationText).setStroke(getResources().getColor(R.color.player_time_shadow_light));
    }

    public final void setupVisualizationControls() {
        int[] autoChangeIcons;
        try {
            // autoChangeInterval indexes this array and must be 0 to 4. An index outside that
            // range throws inside the try, which leaves this and the remaining buttons without
            // listeners.
            autoChangeIcons = new int[]{
                R.drawable.vis_auto_change_none,
                R.drawable.vis_auto_change_track,
                R.drawable.vis_auto_change_15,
                R.drawable.vis_auto_change_30,
                R.drawable.vis_auto_change_60};
            View controlLayout = findViewById(R.id.visualization_control_layout);
            // setImageTintList needs Lollipop or later. On older releases these buttons keep their
            // default look and no click listeners.
            if (controlLayout != null && BuildUtils.isLollipopOrLater()) {
                // The tint comes from the title color, so applyTextTheme has to run before this to
                // match the theme.
                ColorStateList textColor = titleText.getTextColors();

                ImageButton stopButton = (ImageButton) controlLayout.findViewById(R.id.vis_stop);
                stopButton.setOnClickListener(this);
                stopButton.setImageTintList(textColor);

                ImageButton fullscreenToggle = (ImageButton) controlLayout.findViewById(R.id.vis_fullscreen_toggle);
                fullscreenToggle.setOnClickListener(this);
                fullscreenToggle.setImageTintList(textColor);

                ImageButton autoChangeButton = (ImageButton) controlLayout.findViewById(R.id.vis_auto_change);
                autoChangeButton.setOnClickListener(this);
                autoChangeButton.setImageDrawable(getResources().getDrawable(autoChangeIcons[autoChangeInterval]));
                autoChangeButton.setImageTintList(textColor);

                ImageButton prevButton = (ImageButton) controlLayout.findViewById(R.id.vis_change_prev);
                prevButton.setOnClickListener(this);
                prevButton.setImageTintList(textColor);

                ImageButton nextButton = (ImageButton) controlLayout.findViewById(R.id.vis_change_next);
                nextButton.setOnClickListener(this);
                nextButton.setImageTintList(textColor);
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * For example, a value of 30 shows the balance label followed by ": 30%".
     */
    public final void showSoundBalance(boolean withToast, int value) {
        showOverlayMessage(withToast, getString(R.string.jacc_soundbalance_seekcontrol) + ": " + value + "%", true);
    }

    /**
     * A fullscreen visualization always anchors the menu to the player view. Otherwise a non-null
     * popupRect opens a popup and null opens a context menu on anchor.
     */
    public final void showSfxMenu(View anchor, Rect popupRect) {
        ListItem profileMenuItem2 = createPopupMenu((ViewGroup) audioPlayerView, true, true, true);
        if (FeatureFlags.isVisualizationSupported()) {
            // Item id 20 is the visualization entry.
            profileMenuItem2.addItem(new MenuItemModel(20, getString(R.string.visualization), getResources().getDrawable(R.drawable.plugin_menu_visualization), MenuItemModel.SeparatorStyle.SEPARATOR_NONE));
        }
        if (isFullscreenVisualizationShown()) {
            showContextMenu(profileMenuItem2, audioPlayerView);
            return;
        }
        if (popupRect != null) {
            showContextPopup(profileMenuItem2, anchor, popupRect);
            return;
        }
        showContextMenu(profileMenuItem2, anchor);
    }

    /**
     * Fades a view in or out over 300 ms; a null control is ignored. Any running fade is cancelled
     * first so that only the latest request takes effect, and exceptions are swallowed.
     */
    public final void animateViewVisibility(final View control, boolean visible, boolean animate) {
        if (control != null) {
            try {
                control.animate().cancel();
                if (visible) {
                    if (control.getVisibility() != View.VISIBLE) {
                        control.setVisibility(View.VISIBLE);
                        if (animate) {
                            // Starts from fully transparent so the fade-in is visible even when
                            // the view was left opaque.
                            control.setAlpha(0.0f);
                            // The animator keeps its listener between animations, so this empty
                            // listener replaces any earlier hide listener. Without it, the end of
                            // a fade-in would set the view back to GONE.
                            control.animate().alpha(1.0f).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                }
                            });
                        }
                    }
                } else if (control.getVisibility() == View.VISIBLE) {
                    if (animate) {
                        control.animate().alpha(0.0f).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                control.setVisibility(View.GONE);
                                // Restores full opacity after hiding, so a later show without
                                // animation is not invisible.
                                control.setAlpha(1.0f);
                            }
                        });
                    } else {
                        control.setVisibility(View.GONE);
                    }
                }
            }
            catch (Exception ignored) {
            }
        }
    }

    /**
     * This checks only the flags. isFullscreenVisualizationShown also requires that the view and
     * the renderer exist.
     */
    public final boolean isVisualizationFullscreen() {
        return visualizationEnabled && visualizationFullscreen;
    }

    /**
     * True only when both the view and the renderer have been created.
     */
    public final boolean isVisualizationReady() {
        try {
            if (visualizationView != null && visualizationRenderer != null) {
                return true;
            }
        }
        catch (Exception ignored) {
        }
        return false;
    }

    public final boolean isFullscreenVisualizationShown() {
        return isVisualizationReady() && visualizationFullscreen;
    }

    @Override
    public void onClick(View v) {
        // Any tap restarts the auto-hide timer, so the controls stay up while in use.
        restartAutoHideTimer();
        if (v.getId() == R.id.shuffle) {
            // The shuffle, prev and repeat buttons toggle the favorite when favoritesButtonMode
            // is 2, 1 and 3 respectively.
            if (favoritesButtonMode != 2) {
                showShuffleNotification();
                return;
            }
            toggleFavorite();
        } else if (v.getId() == R.id.prev) {
            if (favoritesButtonMode == 1) {
                toggleFavorite();
                return;
            }
            skipToPrevious(false);
        } else if (v.getId() == R.id.next) {
            skipToNext();
        } else if (v.getId() == R.id.pause) {
            togglePause();
        } else if (v.getId() == R.id.repeat) {
            if (favoritesButtonMode == 3) {
                toggleFavorite();
                return;
            }
            cycleRepeatMode();
        } else if (v.getId() == R.id.ABSelect) {
            toggleABRepeat();
        } else if (v.getId() == R.id.idbtngotolibrary) {
            onBackPressed();
        } else if (v.getId() == R.id.prev2) {
            scanBackward(-1, -10000L);
        } else if (v.getId() == R.id.next2) {
            scanForward(-1, -10000L);
        } else if (v.getId() == R.id.tb_vflipper) {
            viewFlipper.showNext();
        } else if (v.getId() == R.id.tb_addto) {
            openContextMenu(v);
        } else if (v.getId() == R.id.tb_mute || v.getId() == R.id.tb_mute2) {
            // The xor toggles the field and passes its new value in the same step.
            setMuted(muted ^= true);
            updateMuteState(true, true);
        } else if (v.getId() == R.id.tb_preference) {
            if (!useActionSheet) {
                openContextMenu(v);
            } else {
                showContextMenu(v);
            }
        } else if (v.getId() == R.id.tb_timer) {
            // The separate timer screen is told the current theme and whether visualization is
            // running.
            Intent i = new Intent();
            i.setClass(this, JTimerTaskDialog.class);
            i.putExtra("isLightTheme", ThemeUtils.isLightTheme(this));
            i.putExtra("vis_on", isVisualizationReady());
            startActivity(i);
        } else if (v.getId() == R.id.tb_sfx) {
            try {
                // In browser mode 1 the popup is anchored to the button's window rectangle,
                // stretched downward by action_popup_offset_y. Otherwise the menu is anchored to
                // the player view.
                if (getBrowserMode() == 1) {
                    // Anchor the popup just below the button
                    int[] bar = new int[2];
                    v.getLocationInWindow(bar);
                    Rect popupRect = new Rect(bar[0], bar[1], bar[0] + v.getWidth(), bar[1] + v.getHeight());
                    popupRect.bottom += getResources().getDimensionPixelSize(R.dimen.action_popup_offset_y);
                    showSfxMenu(v, popupRect);
                    return;
                }
                showSfxMenu(audioPlayerView, null);
            }
            catch (Exception ignored) {
            }
        } else if (v.getId() == R.id.tb_lyrics) {
            toggleLyricView();
        } else if (v.getId() == R.id.tb_eq) {
            toggleFavorite();
        } else if (v.getId() == R.id.tb_wifi) {
            if (FeatureFlags.isWifiTransferEnabled()) {
                updateWebServerState();
            }
        } else if (v.getId() == R.id.slowSpeed) {
            // isCoverVisible serves as the slow-speed flag here. Slow and fast speed exclude each
            // other, so turning one on clears the other, and turning one off restores normal
            // speed.
            isCoverVisible = !isCoverVisible;
            fastSpeedEnabled = false;
            if (isCoverVisible) {
                // Integer.valueOf throws on a non-numeric option, and nothing here catches it. The
                // defaults are "80" and "120".
                showMessage("Speed", Integer.valueOf(slowSpeedOption));
                // The chosen speed is saved as the speed_option preference before it is applied.
                prefsEditor.putString("speed_option", slowSpeedOption);
                prefsEditor.commit();
            } else {
                resetSpeed();
            }
            applySpeedOptions();
            showSpeedAdjustMessage();
        } else if (v.getId() == R.id.fastSpeed) {
            fastSpeedEnabled = !fastSpeedEnabled;
            isCoverVisible = false;
            if (fastSpeedEnabled) {
                showMessage("Speed", Integer.valueOf(fastSpeedOption));
                prefsEditor.putString("speed_option", fastSpeedOption);
                prefsEditor.commit();
            } else {
                resetSpeed();
            }
            applySpeedOptions();
            showSpeedAdjustMessage();
        } else if (v.getId() == R.id.lyric_search) {
            searchLyrics();
        } else if (v.getId() == R.id.listmenu) {
            openNowPlayingBrowser(1);
        } else if (v.getId() == R.id.tb_pan_reset) {
            // The stored pan value is offset by 100. Stored and seek progress 100 show as pan 0.
            prefsEditor.putInt(MediaUtils.getPanPrefKey(this), 100);
            prefsEditor.commit();
            showMessage("pan", 0);
            panSeekBar.setProgress(100);
            try {
                Toast.makeText(this, String.format(getResources().getString(R.string.showCurrentPan), 0), Toast.LENGTH_SHORT).show();
            }
            catch (Exception ignored) {
            }
        } else if (v.getId() == R.id.vis_stop) {
            if (isVisualizationReady()) {
                scheduleAutoHideControls(0);
                setVisualizerEnabled(false);
            }
        } else if (v.getId() == R.id.vis_fullscreen_toggle) {
            if (isVisualizationReady()) {
                scheduleAutoHideControls(0);
                // This button only leaves fullscreen. It saves the choice, then re-enables
                // visualization so the view uses the non-fullscreen layout.
                visualizationFullscreen = false;
                prefsEditor.putBoolean("player_visualization_fullscreen", false);
                prefsEditor.commit();
                setVisualizerEnabled(true);
            }
        } else if (v.getId() == R.id.vis_auto_change) {
            if (isVisualizationReady()) {
                cycleAutoChangeMode(true);
            }
        } else if (v.getId() == R.id.vis_change_prev) {
            // -1 steps to the previous visualization mode, and 1 to the next.
            changeVisualizationMode(-1, false);
        } else if (v.getId() == R.id.vis_change_next) {
            changeVisualizationMode(1, true);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation a) {
        // Only the album art in/out animations matter here. The back layer's bitmap and background
        // are released and hidden once the new art has taken over.
        if (a == albumArtInAnimation || a == albumArtOutAnimation) {
            if (albumArtBackView != null) {
                albumArtBackView.setImageBitmap(null);
                albumArtBackView.setVisibility(View.INVISIBLE);
            }
            if (albumArtBackground != null) {
                albumArtBackground.setBackgroundDrawable(null);
                albumArtBackground.setVisibility(View.INVISIBLE);
            }
            // Art is reloaded only without blur and for display modes -1 through 2.
            if (!shouldUseBlur()
                    && (displayMode == -1 || displayMode == 0 || displayMode == 2 || displayMode == 1)) {
                // Posting on a Handler defers the reload until the animation callback has
                // returned. The 50 ms delay lets the hidden layers settle first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyBackground(albumArtBitmap2, MediaUtils.isSimpleBackground());
                        }
                        catch (Exception ignored) {
                        }
                    }
                }, 50);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 4:
                // A playlist was picked: add the current track to it
                try {
                    // -1 is Activity.RESULT_OK throughout this method.
                    if (resultCode == -1) {
                        Uri uri = intent.getData();
                        if (uri != null && MediaUtils.getCurrentAudioId() >= 0) {
                            // The playlist id is the last path segment of the returned URI. A
                            // non-numeric segment throws and is ignored. Nothing is added when
                            // there is no current track id.
                            MediaUtils.addToPlaylist(this, Long.valueOf(uri.getLastPathSegment()), new long[]{MediaUtils.getCurrentAudioId()}, false);
                            return;
                        }
                        return;
                    }
                    return;
                }
                catch (Exception ignored) {
                    return;
                }
            case 10:
                // The result is always forwarded; the artwork cache for the current track's folder
                // is refreshed only on OK.
                MediaUtils.handleDeleteResult(this, resultCode, false);
                if (resultCode == -1) {
                    try {
                        ArtworkCache.invalidate(-1, UrlUtils.getParentPath(MediaUtils.getCurrentFile().getPath()));
                        return;
                    } catch (Exception ignored2) {
                        return;
                    }
                }
                return;
            case 9100:
                if (resultCode == -1) {
                    // lastVolumePercent receives the current visualization mode here.
                    lastVolumePercent = VisModes.getCurrentMode(this);
                    // The fullscreen preference defaults to true when it has never been saved.
                    visualizationFullscreen = prefs.getBoolean("player_visualization_fullscreen", true);
                    // Purchased and free installs count separately, so after a purchase the hint
                    // is shown again with the gesture text added.
                    String visualizationRunFirstKey = AdsUtils.isVisualizationPurchased() ? "playbackwindow_visualization_run_first_purchased" : "playbackwindow_visualization_run_first";
                    int visualizationRunFirst = prefs.getInt(visualizationRunFirstKey, 0);
                    // Show the hint only on the first two runs
                    if (visualizationRunFirst < 2) {
                        String message = getString(R.string.visualization_adjust_latency_summary);
                        if (AdsUtils.isVisualizationPurchased()) {
                            message = message + "\n\n" + getString(R.string.visualization_use_gesture_summary);
                        }
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.visualization))
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.ok), null).show();
                        // commit() writes synchronously before the dialog is used.
                        prefsEditor.putInt(visualizationRunFirstKey, visualizationRunFirst + 1).commit();
                    }
                    setVisualizerEnabled(true);
                    return;
                } else if (resultCode == 2) {
                    setVisualizerEnabled(false);
                    return;
                } else {
                    JFilePlayer.visSetFlag(visualizationEnabled ? 1 : 0);
                    changeVisualizationMode(0, false);
                    return;
                }
            default:
                break;
        }
    }

    public MediaUtils.ServiceToken equalizerController;

    public long abRepeatEndTime = -1L;
    public boolean isUiUpdatePaused = false;

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        adShown = true;
        if (super.onContextItemSelected(item)) {
            item.getItemId();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("MAIN : onCreate");

        equalizerController = MediaUtils
                .bindToService(this, this.serviceConnection);
        // Integer.valueOf throws on a non-numeric stored value. This call is outside any try, so
        // such a value ends onCreate here.
        displayMode = Integer.valueOf(this.prefs.getString(getThemePreferencesName(), "1"));
        albumArtBlackWhite = prefs.getBoolean("player_albumart_bw", false);
        useActionSheet = prefs.getBoolean("use_action_sheet_player", true);

        int themeId = ThemeSettings
                .resolveUiMode(
                        this,
                        Integer.valueOf(this.prefs.getString(
                                "playbackwindow_background_preferences", "3")));
        ThemeSettings.applyTheme(
                MediaPlaybackActivity.this, themeId);
        MediaUtils.setLockScreenMode(getWindow(), Integer.valueOf(prefs.getString("lockscreen_mode", "0")));

        // setTheme only affects views inflated after it runs, so this block must stay ahead of
        // initViews. ThemeSettings.applyTheme runs first because isDarkTheme and variant are read right
        // after it.
        if (ThemeSettings.isDarkTheme()) {
            if (ThemeSettings.variant == 1) {
                setTheme(R.style.jetAudioTheme_Player_Dark_Light);
            } else {
                setTheme(R.style.jetAudioTheme_Player_Dark);
            }
        } else {
            setTheme(R.style.jetAudioTheme_Player_Light);
        }

        loadBackgroundPictureMode();

        this.prefsEditor = this.prefs.edit();

        this.defaultLyricFontSize = getResources().getInteger(R.integer.lyric_font_size_def);
        this.controlsHidden = this.prefs.getBoolean("playbackwindow_hide_controls_FLAG", false);
        this.extraControlsHidden = this.prefs.getBoolean("playbackwindow_hide_progress_FLAG", false);
        this.hideBottomControls = this.prefs.getBoolean("playbackwindow_hide_volume_FLAG", true);

        initViews();

        ThemeSettings.applyColors(this);
        applyBackground(null, true);
        applyThemeColors2();

        updateControlVisibility2();

        updateSongInfoVisibility();

        initGestureListeners();

        this.albumArtInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        this.albumArtInAnimation.setAnimationListener(this);

        this.albumArtOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        this.albumArtOutAnimation.setAnimationListener(this);

        this.animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        this.animation.setAnimationListener(this);

        this.backgroundOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        this.backgroundOutAnimation.setAnimationListener(this);

        this.muted = MediaUtils.isMuted();

        updateMuteState(true, false);

        // Each receiver registered here has a matching unregister in onDestroy. Adding a receiver
        // means adding both calls.
        Logger.registerReceiver(
                this, this.gapCountReceiver, new IntentFilter(
                        "com.selneria.jetaudio.gapCount"));
        Logger.registerReceiver(
                this, this.audioRouteReceiver, new IntentFilter(
                        "com.selneria.jetaudio.audioRouteChanged"));
        registerReceivers();
        loadSpeedOptions();
        updateControlVisibility();
        loadLyricSetting();
        setupAdLayout();
        updateSystemBars(false);
        registerForContextMenu(this.preferenceButton);
        registerForContextMenu(this.addToButton);
        showPurchaseIfNeeded(true);
        releaseIfIdle();
        loadBackgroundPicture();

        try {
            if (FeatureFlags.isVisualizationSupported()) {
                this.lastVolumePercent = VisModes.getCurrentMode(this);
                this.visualizationEnabled = this.prefs.getBoolean("playbackwindow_visualization_flag", false);
                this.visualizationFullscreen = this.prefs.getBoolean("player_visualization_fullscreen", true);
                this.isSeekingByGesture = false;
                this.canTapToToggle = this.prefs.getBoolean("vis_fullscreen_hide_tag", true);
                this.hideStatusBarFullscreen = this.prefs.getBoolean("vis_fullscreen_hide_status_bar", false);
                this.hideControlsFullscreen = this.prefs.getBoolean("vis_fullscreen_hide_controls", true);
                // A non-numeric value in either of these two preferences throws into the empty
                // catch. The fields below it keep their defaults and visSetFlag is not called.
                this.autoOffMode = Integer.valueOf(this.prefs.getString("display_autooff_mode", "0"));
                this.autoChangeInterval = Integer.valueOf(this.prefs.getString("player_visualization_auto_change", "0"));
                if (this.visualizationEnabled) {
                    JFilePlayer.visSetFlag(1);
                } else {
                    JFilePlayer.visSetFlag(0);
                }
            }
        } catch (Exception e) {
        }

        updateTrackInfoFromCache(true);
        // The back callback is registered only when this activity is the root of its task.
        if (isTaskRoot()) {
            registerPlayerBackCallback(true);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        try {

            MediaFile2 mediaFile = MediaUtils.getCurrentFile();

            int viewId = view.getId();
            switch (viewId) {
                case R.id.tb_preference:
                    String[] itemText = addPlaylistMenuItems(menu, mediaFile);
                    if (itemText != null) {
                        menu.setHeaderTitle(LatencyKeyUtil.joinArtistAlbum(itemText[0], itemText[1]));
                    }
                    MediaUtils.tintMenuIcons(this, menu);
                    break;
                case R.id.albumart:
                case R.id.lyricView:
                    itemText = addSongMenuItems(menu, mediaFile);
                    if (itemText != null) {
                        menu.setHeaderTitle(LatencyKeyUtil.joinArtistAlbum(itemText[0], itemText[1]));
                    }
                    MediaUtils.tintMenuIcons(this, menu);
                    break;
                case R.id.tb_addto:
                    // The add-to button shows the track menu instead of filling this context menu.
                    // Network files get only a toast unless network playlists are supported.
                    if (mediaFile.hasId() || FeatureFlags.supportsNetworkPlaylist()) {
                        showTrackMenu(mediaFile);
                    } else {
                        // Duration 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(this, R.string.network_file_playlist_not_supported, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem item;
        try {
            MediaFile2 mediaFile = MediaUtils.getCurrentFile();

            if (FeatureFlags.shouldOfferPurchase(this)) {
                item = menu.add(0, 54, 0, R.string.purchase_and_unlock_title);
                item.setIcon(this.getTintedDrawable(R.drawable.ic_menu_purchase));
            }

            item = menu.add(0, 1, 0, R.string.add_to_playlist);
            item.setIcon(this.getTintedDrawable(R.drawable.ic_menu_add_playlist));
            // Delete and ringtone items exist only for local files. Delete is added disabled when
            // the path is not deletable, and the ringtone item is left out while the ringtone is
            // locked.
            if (mediaFile.hasId()) {
                item = menu.add(0, 10, 0, R.string.delete_item);
                item.setIcon(this.getTintedDrawable(R.drawable.ic_menu_delete));
                item.setEnabled(UrlUtils.isSupportedByFeature(mediaFile.getPath(), false));
                if (!MediaUtils.isRingtoneLocked(this, mediaFile.getId())) {
                    if (MediaUtils.isRingtone(this, mediaFile.getId())) {
                        item = menu.add(0, 2, 0, R.string.ringtone_menu_short);
                        item.setIcon(R.drawable.ic_menu_empty);
                    } else {
                        item = menu.add(0, 2, 0, R.string.ringtone_menu_short);
                        item.setIcon(R.drawable.ic_menu_empty);
                    }
                }
            }

            if (FeatureFlags.isShareEnabled()) {
                SubMenu sub = menu.addSubMenu(0, 19, 0, R.string.share);
                sub.setIcon(this.getTintedDrawable(R.drawable.ic_menu_share));
            }

            item = menu.add(0, 14, 0, R.string.settings);
            item.setIcon(this.getTintedDrawable(R.drawable.ic_menu_preferences));
            addQuickSettingsSubMenu(menu, 0, true);

            item = menu.add(0, 13, 0, getString(R.string.effectspanel) + "...");
            item.setIcon(this.getTintedDrawable(R.drawable.ic_menu_eq));

            item = menu.add(0, 29, 0, R.string.exit);
            item.setIcon(R.drawable.ic_menu_empty);
        } catch (Exception e) {
        }

        // The menu is shown even if building it threw partway, so it can appear with only some
        // items.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("MAIN : onDestroy");
        Logger.unregisterReceiver(this, this.gapCountReceiver);
        Logger.unregisterReceiver(this, this.audioRouteReceiver);

        try {
            unregisterReceivers();

            // Unbinding and clearing both references sit in one try, so a failure in
            // unregisterReceivers skips them. The two Logger receivers above are released
            // regardless.
            MediaUtils.unbindFromService(this.equalizerController);
            this.equalizerController = null;
            this.playbackService = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the dialog held in this.dialog reloads speed options on dismissal. Other dialogs
        // dismissed through this listener are ignored.
        if (dialog == this.dialog) {
            loadSpeedOptions();
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        Logger.log("MT: onDoubleTap: ");

        if (FeatureFlags.hasFullVisualization() || ((FeatureFlags.isVisualizationSupported()) && (AdsUtils.isVisualizationPurchased()))) {
            try {
                // A double tap in a positive touch region toggles the visualization and skips the
                // scan and pause handling. An exception here falls through to that handling
                // instead.
                if (getTouchRegion(event) > 0) {
                    boolean vis = !isVisualizationReady();
                    setVisualizerEnabled(vis);
                    return true;
                }
            } catch (Exception e) {
            }

        }

        if (getBrowserMode() == 1) {
            int screenWidth = DisplayUtils.getScreenSize(this).x;
            // On a 1080 px wide screen, scanZone is 216 and pauseZone is 864. A double tap in the
            // left fifth scans backward, one in the right fifth scans forward, and anything
            // between pauses.
            int scanZone = screenWidth / 5;
            int pauseZone = scanZone * 4;

            Logger.log("SCAN: " + scanZone + ", " + pauseZone + ", " + event.getX());
            if (event.getX() < scanZone) {
                scanBackward(-1, -10000L);
            } else if (event.getX() > pauseZone) {
                scanForward(-1, -10000L);
            } else {
                togglePause();
            }

        } else {
            togglePause();
        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // Without a service connection, flings are not consumed and do nothing. The same holds
        // while gestures are locked or UI updates are paused.
        if (this.playbackService == null) {
            return false;
        }
        if ((this.gesturesLocked) || (this.isUiUpdatePaused)) {
            return false;
        }
        // Both thresholds are computed on first use and then kept in static fields shared by every
        // instance, with 0 meaning not yet computed. 30 dp at a density of 2.0 gives 60 px. A
        // later density change does not recompute them.
        if (minFlingDistance == 0) {
            minFlingDistance = (int) (30.0F * getResources().getDisplayMetrics().density);
        }
        if (minFlingVelocity == 0) {
            minFlingVelocity = ViewConfiguration.get(this).getScaledMinimumFlingVelocity();
        }
        float startX = event2.getX() - event1.getX();
        float startY = event2.getY() - event1.getY();
        float startXABS = Math.abs(startX);
        float startYABS = Math.abs(startY);
        boolean isSwipeInVis = false;
        boolean isSwipeRight = this.prefs.getBoolean("playbackwindow_reverse_direction_FLAG", false);

        // Only the signed horizontal delta is flipped. The absolute values used for the thresholds
        // were taken before the flip, so reversing the direction never changes which flings
        // qualify.
        if (isSwipeRight) {
            startX = -startX;
        }

        boolean isSwipeRight2 = false;
        boolean swipeUpDown = false;
        try {
            // A fling is classed as horizontal or vertical by its larger axis. A tie goes to
            // horizontal. The winning axis must pass both the distance and the velocity threshold,
            // or the fling does nothing.
            if ((startXABS >= startYABS) && (startXABS > minFlingDistance) && (Math.abs(velocityX) > minFlingVelocity)) {
                isSwipeRight2 = true;
            } else if ((startXABS < startYABS) && (startYABS > minFlingDistance) && (Math.abs(velocityY) > minFlingVelocity)) {
                swipeUpDown = true;
            }

            if (isSwipeRight2) {
                int[] tmpXY = getLocalTouchPoint(event1);
                if (tmpXY != null) {
                    // only the upper third of the album art (all of it in layout mode 2) counts as the visualization area
                    int vHeight = this.albumArtView2.getHeight() / 3;
                    if (getBrowserMode() == 2) {
                        vHeight = this.albumArtView2.getHeight();
                    }
                    if ((tmpXY[0] >= 0) && (tmpXY[0] < this.albumArtView2.getWidth()) && (tmpXY[1] >= 0) && (tmpXY[1] < vHeight)) {
                        isSwipeInVis = true;
                    }
                    if (!isSwipeInVis) {
                        tmpXY = getLocalTouchPoint(event2);
                        if ((tmpXY != null) && (tmpXY[0] >= 0) && (tmpXY[0] < this.albumArtView2.getWidth())) {
                            if ((tmpXY[1] >= 0) && (tmpXY[1] < vHeight))
                                isSwipeInVis = true;
                        }
                    }
                }
            }


            boolean visReady = isVisualizationReady();
            if ((visReady) && (isSwipeInVis) && (this.prefs.getBoolean("player_visualization_use_gesture", true))) {
                if (isSwipeRight2) {
                    // After any reversal, a leftward swipe (negative delta) steps the
                    // visualization mode by +1 and a rightward swipe steps it by -1.
                    int step = -1;
                    if (startX < 0.0F)
                        step = 1;
                    changeVisualizationMode(step, true);
                }

            } else if (isSwipeRight2) {
                if (startX < 0.0F) {
                    if (this.prefs.getBoolean("Fling_Flag", true)) {
                        skipToNext();
                    }
                } else if (this.prefs.getBoolean("Fling_Flag", true)) {
                    skipToPrevious(true);
                }
            } else if (swipeUpDown) {
                if ((this.prefs.getBoolean("Swip_up_down_Flag", true)) && (!this.isLaunchingBrowser)) {
                    // Screen Y grows downward, so an upward swipe passes -1 and a downward swipe
                    // passes 1. The browser is not opened again while isLaunchingBrowser is set.
                    openNowPlayingBrowser(startY < 0.0F ? -1 : 1);
                }

            }

            // The fling is reported as consumed even when it matched no action. The catch path
            // also returns true.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int repatCount = event.getRepeatCount();

        // Until the service connection sets playbackService, every key, including ones the base
        // class would handle, is reported unhandled without reaching super.
        if (this.playbackService == null) {
            return false;
        }
        switch (keyCode) {

            case KeyEvent.KEYCODE_SPACE:
                togglePause();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                togglePause();
                return true;
            case KeyEvent.KEYCODE_S:
                showShuffleNotification();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isFullscreenPlayer()) {
                    // While the key is held, scanning receives the repeat count and the time held
                    // so far. On release, onKeyUp sends -1 with the total held time.
                    scanBackward(repatCount, event.getEventTime() - event.getDownTime());
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isFullscreenPlayer()) {
                    scanForward(repatCount, event.getEventTime() - event.getDownTime());
                    return true;
                }
                return super.onKeyDown(keyCode, event);

        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.playbackService == null) {
            return false;
        }
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (isFullscreenPlayer()) {
                        scanBackward(-1, event.getEventTime() - event.getDownTime());
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isFullscreenPlayer()) {
                        scanForward(-1, event.getEventTime() - event.getDownTime());
                        return true;
                    }
                    break;
            }
        } catch (Exception e) {
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onLongClick(View view) {
        if (this.playbackService == null) {
            return false;
        }
        boolean happy = false;
        switch (view.getId()) {

            case R.id.pause:
                showGaplessDialog();
                return true;
            case R.id.trackname:
                happy = dispatchSearchAction(36);
                // A false result from the search dispatch means nothing matched, and the user gets
                // the no-result toast. The long-click is still reported as handled.
                if (!happy) {
                    Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.artistname:
                happy = dispatchSearchAction(34);
                if (!happy) {
                    Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.albumname:
                happy = dispatchSearchAction(35);
                if (!happy) {
                    Toast.makeText(this, R.string.auto_playback_state_no_search_result, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.fastSpeed:
                showDialog();
                return true;
            case R.id.slowSpeed:
                showPlaybackDialog();
                return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        Logger.log("MT: onLongPress: " + event.getPointerCount());

        if (this.playbackService == null) {
            return;
        }
        // Multi-finger long presses are ignored, so only a single-finger press opens the menu.
        if (event.getPointerCount() > 1) {
            return;
        }
        this.albumArtView2.performHapticFeedback(0);
        if (!this.useActionSheet) {
            // The album art is registered for a context menu only around this one opening. This
            // keeps an ordinary long-click on the view from opening it on its own.
            registerForContextMenu(this.albumArtView2);
            openContextMenu(this.albumArtView2);
            unregisterForContextMenu(this.albumArtView2);
        } else {
            showContextMenu(this.albumArtView2);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so the getIntent calls below return the new intent rather than
        // the one the activity was created with.
        setIntent(intent);
        handleSearchIntent(getIntent());
        startPlaybackFromIntent(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the base class handles never reach the playlist cases below.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        if (this.playbackService == null) {
            return false;
        }
        try {

            MediaUtils.getCurrentAlbumId();

            MediaUtils.getCurrentArtistId();

            MediaUtils.getCurrentAudioId();

            MediaFile2 mediaFile = MediaUtils.getCurrentFile();
            switch (item.getItemId()) {

                case 4:
                    if (mediaFile.hasId()) {
                        Intent intent = new Intent();
                        intent.putExtra("fromPlayer", 1);
                        intent.setClass(this, CreatePlaylistDialog.class);
                        startActivityForResult(intent, 4);
                    }
                    return true;
                case 3:
                    // The target playlist comes from the "playlist" extra on the item's intent,
                    // defaulting to 0. Non-local files are silently ignored.
                    long playlistId = 0;
                    long[] dstFiles;
                    if (mediaFile.hasId()) {
                        dstFiles = new long[1];
                        dstFiles[0] = mediaFile.getId();
                        Intent intent = item.getIntent();
                        playlistId = intent.getLongExtra("playlist", 0L);
                        MediaUtils.addToPlaylist(this, playlistId, dstFiles, false);
                    }
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
        }
        // True is returned even when the handling above threw and was swallowed.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("MAIN : onPause\n");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Returning false here keeps the options menu from showing until the service is connected.
        if (this.playbackService == null) {
            return false;
        }

        // Visibility and enabled state are recomputed on every opening because the current file
        // can change after onCreateOptionsMenu has built the items.
        updatePartyShuffleMenuItem(menu);
        try {
            MediaFile2 mediaFile = MediaUtils.getCurrentFile();

            MenuItem item = menu.findItem(1);
            if (item != null) {
                // Adding to a playlist stays enabled for network files only when the feature flag
                // allows network playlists.
                item.setEnabled(FeatureFlags.supportsNetworkPlaylist() || mediaFile.hasId());
            }

            item = menu.findItem(10);
            if (item != null) {
                if (mediaFile.hasId()) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }

            item = menu.findItem(19);
            if (item != null) {
                SubMenu s = item.getSubMenu();
                s.setHeaderTitle(getResources().getString(R.string.attachement_title));
                boolean isLocal = UrlUtils.isLocalPath(mediaFile.getPath());
                MediaUtils.addShareMenuItems(this,
                        s, !isLocal);
            }

            boolean enableNetwork = AdsUtils.isUiUnlockerPurchased(this);
            item = menu.findItem(67);
            if (item != null) {
                item.setEnabled(enableNetwork);
            }

            item = menu.findItem(89);
            if (item != null) {
                item.setEnabled(prefs.getBoolean("use_new_button", true));
            }

            MediaUtils.updateMenuItems(this, menu);

            item = menu.findItem(2);
            if (item != null) {
                if (mediaFile.hasId()) {
                    item.setVisible(true);
                    try {
                        if (MediaUtils.isRingtoneLocked(this, mediaFile.getId())) {
                            item.setEnabled(false);
                        } else {
                            item.setEnabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    item.setVisible(false);
                }
            }
        } catch (Exception e) {
        }

        return true;
    }

	public ImageButton optionButton;
	public ImageButton muteButton2;
	public TextView messageTextView;
	public View controlPanelView;
	public boolean extendedModeEnabled = false;
	public boolean wasVisualizationFullscreen = false;

	@Override
	public void onSaveInstanceState(Bundle outcicle) { super.onSaveInstanceState(outcicle); }

	public float panValue = 0f;

	// Two-finger drag: a horizontal move seeks, a vertical move changes the music volume
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Two-finger drags pick a mode once: seek when gesturesLocked is set, volume when
		// isUiUpdatePaused is set. No shown line clears either flag here.
		if(playbackService==null) return false;
		
		int cnt = e2.getPointerCount();
		
		if(cnt==2)
		{
			try
			{
			if(!gesturesLocked && !isUiUpdatePaused)
			{
			// Drag distances add up across events, so a slow drag still reaches the 5 dp
			// threshold.
			lastSliderValue += distanceX;
			panValue += distanceY;
			
			// Seeks are measured from the playback position at the moment the drag starts, not the
			// position at each event.
			lastTouchTime = playbackService.getPosition();
			duration = playbackService.getDuration();
            float rotatedX = DisplayUtils.pxToDp(this, lastSliderValue);
            float rotatedY = DisplayUtils.pxToDp(this, panValue);
            
			// Horizontal is checked first, so a diagonal drag past 5 dp on both axes becomes a
			// seek.
			if(Math.abs(rotatedX)>5)
			{ 
				gesturesLocked=true;
				// Storing the negated distance cancels the += below, so the event that picks the
				// mode does not move anything.
				lastSliderValue = -distanceX;
				panValue = 0;
			} else
			if(Math.abs(rotatedY)>5)
			{
				isUiUpdatePaused=true;
				lastSliderValue = 0;
				// Same cancelling as for the seek: the += below brings panValue back to 0 for this
				// event.
				panValue = -distanceY;
			}
			}
			} catch(Exception e) { return false; }
		}
		
		if(gesturesLocked)
		{
            lastSliderValue += distanceX;
            float rotatedX = DisplayUtils.pxToDp(this, lastSliderValue);
            // Milliseconds per dp: one finger 300, two 600, three 1200. Distances are positive
            // when the finger moves left or up, so a 10 dp two-finger drag to the left gives -6000
            // ms.
            long seekPosDelta = (long)(rotatedX * -1000f * 120f / ((cnt==1)?(400f):((cnt==3)?(100f):(200f))));
			
			// Under half a second the amount keeps building. Once it reaches that, it is used and
			// then reset, even if clamping leaves the position unchanged.
			if(Math.abs(seekPosDelta)>=500) 
			{
				// seekPosition is -1 while no seek is pending. After that, each step builds on the
				// last shown target.
				long startPos = seekPosition<0?lastTouchTime:seekPosition;
				long newPos = Math.min(Math.max(startPos + seekPosDelta, 0), duration);
				
	        	if(Math.abs(startPos - newPos)>500) 
	        	{
	        		showTime(true, newPos);
					seekPosition = newPos;
					refreshNow();
	        	}
	        	
	        	lastSliderValue=0;
			}
			
			return true;
		}
		
		if(isUiUpdatePaused)
		{
            panValue += distanceY;
            float rotatedY = DisplayUtils.pxToDp(this, panValue);
			// One volume step for every 30 dp. Moving up raises the volume, and the result is
			// clamped to 0..max.
			long vd = (long)(rotatedY / 30f);
			
			if(Math.abs(vd) > 0)
			{
				int amm = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				float am = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				
				float v = Math.max(Math.min(am + vd, amm),0);
				
				// Flag 0 sets the volume without the system volume panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)v, 0);
				
				panValue=0;
			}
			
			return true;
		}
		
		return false;
	}

	@Override
	public void onRestart() { super.onRestart(); 
		Logger.log("MAIN : onRestart\n");
	}

	@Override
	public void onStart() {

        super.onStart();

        Logger.log("MAIN : onStart\n");
        
		// The flag is set in onStop and cleared here and in onResume.
		paused = false;
		
		try
		{
		if(FeatureFlags.isVisualizationSupported())
		{
		if(visualizationEnabled) { setVisualizerEnabled(visualizationEnabled); }
		}
		} catch(Exception e) 	 {}
		
    }

	@Override
	public void onStop()  { 
        super.onStop();    
		Logger.log("MAIN : onStop\n");

		paused = true;
	
		if(FeatureFlags.isVisualizationSupported()) {
		// The visualization is stopped while the activity is not visible. onStart restarts it when
		// visualizationEnabled is still set.
		doVisualization(false, 0, visualizationFullscreen);
		}
	}

	@Override
	public void onResume()
	{
        super.onResume();
        
		Logger.log("MAIN : onResume\n");

		isLaunchingBrowser = false;

		paused = false;

		updateSpeedFromService();
		
		// Pan progress runs around a centre of 100, which is also the default.
		panSeekBar.setProgress(prefs.getInt(MediaUtils.getPanPrefKey(this), 100));
		
	try {
		
		if(prefs.getInt("is_first_run_main_ver",0)<1)
		{
			// The delayed click waits 50 ms for the layout. The flag below is written straight
			// away, so this runs at most once even if the click fails.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
					if(sfxButton!=null)
					{
						sfxButton.performClick();
					}
					} catch(Exception e) {}
				}
			}, 50);
			
			prefsEditor.putInt("is_first_run_main_ver", 1).commit();
		}
		
	} catch(Exception e) {}
		
	}
    
	@Override
	public void onProgressChanged(SeekBar sb, int p, boolean fromUser)
	{
	try
	{
		switch(sb.getId())
		{
		case R.id.volume_seekbar:
		case R.id.volume_seekbar2: 
		{
			if(fromUser) showVolumeText(true, setVolumePercent(p, fromUser));
		} break;
		case R.id.pan_seekbar: 
		{
			// Progress minus 100 gives a signed balance: 130 shows +30 and 70 shows -30.
			showMessage("pan", sb.getProgress() - 100);
			
			if(fromUser)
	        {
				showSoundBalance(true, sb.getProgress() - 100);
	        }

		} break;
		default:
		{
		}
		}
	} catch(Exception e) { } 
	}
    
    @Override
    public void onStartTrackingTouch(SeekBar sb)
    {
    	scheduleAutoHideControls(1000);
    	switch(sb.getId())
    	{
    		case R.id.volume_seekbar2:
    		{
    			isVolume2Touching = true;
    		} break;
    		case R.id.volume_seekbar:
    		{
    			isEqualizerVisible = true;
    		} break;
    	}
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar sb)
    {
    	restartAutoHideTimer();
    	try
    	{
    		switch(sb.getId())
    		{
    		case R.id.pan_seekbar:
    		{
    			// Pan is saved only when the thumb is released, not on every progress change.
    			prefsEditor.putInt(MediaUtils.getPanPrefKey(this), sb.getProgress());
        		prefsEditor.commit();

    			showMessage("pan", sb.getProgress()-100);
    			
    			showSoundBalance(true, sb.getProgress()-100);

    		} break;
    		case R.id.volume_seekbar2:
    		{
    			isVolume2Touching = false;
    			
    			updateSeekProgress(false);
    			showVolumeText(true, -1);
    		} break;
    		case R.id.volume_seekbar:
    		{
    			isEqualizerVisible = false; 

				updateSeekProgress(false);
    			showVolumeText(true, -1);
    		} break;
    		}
    	} catch(Exception e) { } 
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	
    	if(!hasFocus) return;
    	if(!canShowControls()) return;
    	if(!canTapToToggle) return;
    	if(!hideStatusBarFullscreen) return;

    	// The status bar is hidden again 50 ms after focus returns, for example after a dialog
    	// closes.
    	new Handler().postDelayed(new Runnable() {
    		
    		@Override
    		public void run() { 
    			try { MediaUtils.setSystemUiFlag(MediaPlaybackActivity.this, true, View.SYSTEM_UI_FLAG_FULLSCREEN); } catch(Exception e) { }
    		}
    		
    	}, 50);
    }
    
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		// Tap coordinates are moved into the album art's frame before the zone checks below.
		int touched_inside_view = touchTargetId;

		int absTouchX = (int)e.getX();
		int absTouchY = (int)e.getY();
		int abView_W = albumArtView2.getWidth();
		int abView_H = albumArtView2.getHeight();
	
		// With no measured width, these display modes in browser mode 2 take a third of the screen
		// width.
		if(abView_W==0) { if(getBrowserMode()==2) {
		if(displayMode==6 || displayMode==4 || displayMode==5)
		{ abView_W = DisplayUtils.getScreenSize(this).x / 3;
		}
		} }
		
	// Content scrolled inside the lyric view is subtracted so the Y value matches what is on
	// screen.
	if(touched_inside_view == R.id.lyricView) 	  { absTouchY -= lyricScrollView.getScrollY(); } else
	if(touched_inside_view == R.id.audio_player)
	{
		int absTouchX1 = 0;
		int absTouchY1 = 0;
	try {
		int pos1[] = {0, 0};
		int pos2[] = {0, 0};
		
		audioPlayerView.getLocationOnScreen(pos1);
		albumArtView2.getLocationOnScreen(pos2);
		
		// Offset of the album art inside audio_player. If the location lookup throws, it stays 0.
		absTouchX1 = pos2[0] - pos1[0];
		absTouchY1 = pos2[1] - pos1[1];
	} catch(Exception e1)
	{}
		absTouchX -= absTouchX1;
		absTouchY -= absTouchY1;
	}

		// Height of the lyric tap band: the smaller of 150 dp and a quarter of the art height.
		int lhw = Math.min(DisplayUtils.dpToPx(this, 150), abView_H/4);
		
		// Zone taps are handled only when canShowControls() is false.
		if(!canShowControls())
		{
		
		if(getBrowserMode() != 1)
		{
		if(balancePanelView!=null)
		{
		// Left or right of the art, the upper half of the balance panel toggles one layout and the
		// lower half toggles the other.
		if(absTouchX < 0 || absTouchX > abView_W)
		{
		int h = balancePanelView.getBottom();
		if(absTouchY >=0 && absTouchY <= h / 2) { toggleControl2Layout(); } else
		if(absTouchY >= h / 2) { togglePodcastControl(); }
		} else
		if(absTouchY > 0 && absTouchY < abView_H + lhw)
		{
			toggleLyricView(); 
		}
		}
		} else
		{
		// In browser mode 1 a band lhw high, centred on the art, toggles lyrics. It is tested
		// first, so the halves above and below take only what is left.
		if(absTouchY > (abView_H-lhw)/2 && absTouchY < (abView_H+lhw)/2) { toggleLyricView(); } else
		if(absTouchY >= 0 && absTouchY < abView_H / 2) { toggleControl2Layout(); } else
		if(absTouchY >= abView_H / 2 && absTouchY <= abView_H) { togglePodcastControl(); }
		}
		
		}
		
		if(isFullscreenVisualizationShown())
		{
		boolean allowToggle = canShowControls();
		int absTouchYY = (int)e.getY(); 
		// In fullscreen visualization, a tap near the top shows the controls for a while: the top
		// fifth in mode 1, three top-bar heights in mode 2.
		if(getBrowserMode() == 1 && absTouchYY >= 0 && absTouchYY < audioPlayerView.getHeight() / 5 && canTapToToggle && allowToggle)
		{
			showControlsTemporarily(true);
		} else
		if(getBrowserMode() == 2 && absTouchYY >= 0 && absTouchYY < topBarHeight * 3 && canTapToToggle && allowToggle)
		{
			showControlsTemporarily(true);
		} else
		{
		restartAutoHideTimer();
		if(allowToggle) setAllControlsVisibility(true, true);
		}
		}
		
		// Always consumes the tap.
		return true;
    }

	@Override
	public boolean onSingleTapUp(MotionEvent e)
    {
		Logger.log("MT: onSingleTapUp: " + e.getPointerCount());
    	return false;
    }

	@Override
	public void onShowPress(MotionEvent e) { }
	
	public final void applyVisibilityState()
	{
		try
		{
		if(visualizationEnabled && visualizationFullscreen)
		{
			boolean light = !ThemeSettings.isDarkTheme();

			// The theme colours are reapplied only when the theme's lightness matches the
			// background of the current visualization mode.
			if((!light && !VisModes.isLightBackground(lastVolumePercent)) ||
			   (light && VisModes.isLightBackground(lastVolumePercent)))
			{
				applyThemeColors2();
			}
			
			// Colour 0 is fully transparent, so the visualization shows through.
			albumArtContainer3.setBackgroundColor(0);
			albumArtAnimView.setBackgroundColor(0);
			albumArtView2.setVisibility(View.INVISIBLE);
			
			if(getBrowserMode()==2)
			{
				if(balancePanelView!=null) balancePanelView.setVisibility(View.INVISIBLE);
				if(bottomPanelView!=null) bottomPanelView.setVisibility(View.INVISIBLE);
			}
		} else
		if(visualizationFullscreen!=wasVisualizationFullscreen || (visualizationFullscreen && !visualizationEnabled))
		{
			applyThemeColors2();
			updateAlbumArt(true);
			applyBackground(albumArtBitmap2, MediaUtils.isSimpleBackground());
			scheduleAutoHideControls(0);
			setAllControlsVisibility(true, false);

			View vv = findViewById(R.id.visualization_control_layout);
			if(vv!=null) vv.setVisibility(View.GONE);
			
			View albInfo = extraInfoTextView;
			if(albInfo!=null) albInfo.setVisibility(View.GONE);
			
			if(balancePanelView!=null) balancePanelView.setVisibility(View.VISIBLE);
			if(bottomPanelView!=null) bottomPanelView.setVisibility(View.VISIBLE);
		}  
		} catch(Exception e) { }
	}
	
	public final boolean canShowControls() 
	{
		// A pending message 22 blocks the controls.
		return isFullscreenVisualizationShown() && !messageHandler.hasMessages(22); 
	}

	public final void showOverlayMessage(boolean show, String text, boolean autoHide)
	{
		if(show)
		{
			if(messageTextView.getVisibility() != View.VISIBLE) messageTextView.setVisibility(View.VISIBLE);
			messageTextView.setText(text);
			// Cancels an earlier auto-hide so it cannot hide this newer text before its full 2
			// seconds.
			messageHandler.removeMessages(3);
			if(autoHide) messageHandler.sendEmptyMessageDelayed(3, 2000);
		} else
		if(messageTextView.getVisibility() == View.VISIBLE)
		{
			messageTextView.setVisibility(View.INVISIBLE);
		}
	}

	public final void applyVolumeControlTheme()
	{
		try
		{
			if(isNightMode())
			{
				muteButton.setImageDrawable(getResources().getDrawable(R.drawable.tb_mute_control_selector));
				volumeSeekBar.setBackgroundResource(R.drawable.vol_seekbar_bg);
				volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.vol_seekbar_thumb_selector));
				volumeSeekBar.setThumbOffset(volumeSeekBar.getPaddingLeft());
				panSeekBar.setBackgroundResource(R.drawable.vol_seekbar_bg);
				panSeekBar.setThumb(getResources().getDrawable(R.drawable.vol_seekbar_thumb_selector));
				panSeekBar.setThumbOffset(panSeekBar.getPaddingLeft());
				muteButton2.setImageDrawable(getResources().getDrawable(R.drawable.vb_mute_control_selector));
				volumeSeekBar2.setBackgroundResource(R.drawable.vol_seekbar_bg);
				volumeSeekBar2.setThumb(getResources().getDrawable(R.drawable.vol_seekbar_thumb_selector));
				volumeSeekBar2.setThumbOffset(volumeSeekBar2.getPaddingLeft());
				return;
			}
			muteButton.setImageDrawable(getResources().getDrawable(R.drawable.tb_mute_control_selector_light));
			volumeSeekBar.setBackgroundResource(R.drawable.vol_seekbar_light_bg);
			volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.vol_seekbar_thumb_selector_light));
			volumeSeekBar.setThumbOffset(volumeSeekBar.getPaddingLeft());
			panSeekBar.setBackgroundResource(R.drawable.vol_seekbar_light_bg);
			panSeekBar.setThumb(getResources().getDrawable(R.drawable.vol_seekbar_thumb_selector_light));
			panSeekBar.setThumbOffset(panSeekBar.getPaddingLeft());
			muteButton2.setImageDrawable(getResources().getDrawable(R.drawable.vb_mute_control_selector_light));
			volumeSeekBar2.setBackgroundResource(R.drawable.vol_seekbar_light_bg);
			volumeSeekBar2.setThumb(getResources().getDrawable(R.drawable.vol_seekbar_thumb_selector_light));
			volumeSeekBar2.setThumbOffset(volumeSeekBar2.getPaddingLeft());
		} catch(Exception e) { }
	}

	public final boolean isVisualizationRunning()
	{
		try
		{
			if(visualizationView != null && visualizationRenderer != null)
			{
				MediaPlaybackService service = playbackService;
				if(service != null && service.isPlaying()) return true;
			}
		} catch(Exception e) { }
		return false;
	}

	// Shows the speed adjust hint at most four times
	public final void showSpeedAdjustMessage()
	{
		// The count is saved after each showing, so the limit holds across restarts.
		int count = prefs.getInt("SpeedAdjustMsgCounter", 0);
		if(count < 4)
		{
			showToast(getResources().getString(R.string.speed_adjust_msg));
			count++;
			prefsEditor.putInt("SpeedAdjustMsgCounter", count);
			prefsEditor.commit();
		}
	}

   
    public final void applyVisualizationMode(int m)
    {
    	try {
	if(visualizationRenderer==null) return; 
	// An out-of-range mode falls back to 0.
	if(m < 0 || m >= VisModes.getCount()) m = 0;
	visualizationRenderer.setMode(getVisualizationView(visualizationFullscreen), m); } catch(Exception e) { }
    }

	public final void onLyricViewRequested()
	{
		toggleLyricView();
	}

	public final void refreshFromService()
	{
		if(playbackService == null) return;
		handleSearchIntent(getIntent());
		startPlaybackFromIntent(getIntent());
		updateTrackInfo(true, false);
		// The value returned by refreshNow() schedules the next refresh.
		postDelayedUpdate(refreshNow());
		extendedModeEnabled = MediaUtils.isExtendedMode();
		updateButtons(true, false);
		updateFavoriteButton();
	}

	@Override
	public void addQuickSettingsItems(Menu menu, boolean showExtra)
	{
		if(BuildUtils.isLollipopOrLater())
		{
			menu.add(0, 75, 0, R.string.layout_theme_preference_title).setIcon(getTintedDrawable(R.drawable.ic_menu_theme));
			menu.add(0, 67, 0, R.string.browser_accent_color_title).setIcon(getTintedDrawable(R.drawable.ic_menu_palette));
		}
		menu.add(0, 69, 0, R.string.albumart_display_options_title).setIcon(getTintedDrawable(R.drawable.ic_menu_albumart_mode));
		int mode = displayMode;
		// The background picture item appears only for these display modes.
		if(mode == -1 || mode == 0 || mode == 2 || mode == 1 || mode == 6)
		{
			menu.add(0, 68, 0, R.string.playbackwindow_background_picture_preference_title)
				.setIcon(getTintedDrawable(R.drawable.ic_menu_background_mode));
		}
		MenuItem favoritesItem = menu.add(1, 89, 0, getString(R.string.show_favorites_title))
			.setIcon(getTintedDrawable(R.drawable.ic_menu_favorite_off));
		if(favoritesItem != null) favoritesItem.setEnabled(prefs.getBoolean("use_new_button", true));
		menu.add(1, 84, 0, getString(R.string.ui_settings_title) + "...")
			.setIcon(getTintedDrawable(R.drawable.ic_menu_ui_settings));
		if(FeatureFlags.isVisualizationSupported())
		{
			menu.add(2, 95, 0, R.string.visualization_latency_menu_title)
				.setIcon(getTintedDrawable(R.drawable.ic_menu_visualization));
		}
		boolean fullVersion = AdsUtils.isUiUnlockerPurchased(this);
		// Item 67 exists only when themes are supported, hence the null check.
		MenuItem accentItem = menu.findItem(67);
		if(accentItem != null) accentItem.setEnabled(fullVersion);
	}

	// direction: 2 = random, > 0 = next, < 0 = previous, 0 = keep
	public final void changeVisualizationMode(int direction, boolean announce)
	{
		try
		{
			// lastVolumePercent holds the visualization mode index.
			int mode = lastVolumePercent;
			int count = VisModes.getCount();
			int fps = 0;
			if(count > 0)
			{
				int total = VisModes.getCount();
				// A stored index out of range is reset to 0. That is then saved even when
				// direction is 0.
				if(mode < 0 || mode >= total) mode = 0;
				if(direction == 2)
				{
					mode = (int)(Math.random() * total);
					// A random pick equal to the current mode moves on by one with wraparound:
					// with 5 modes, 4 becomes 0. So with more than one mode, a random pick always
					// differs from the current one.
					if(mode == lastVolumePercent && ++mode >= total) mode = 0;
				} else
				if(direction <= 0)
				{
					if(direction < 0 && --mode < 0) mode = total - 1;
				} else
				if(++mode >= total)
				{
					mode = 0;
				}
			}
			if(lastVolumePercent != mode)
			{
				lastVolumePercent = mode;
				prefs.edit().putInt("playbackwindow_visualization_mode", mode).commit();
				Logger.log("VIS: change vis to " + lastVolumePercent);
				applyVisualizationMode(lastVolumePercent);
				if(announce)
				{
					showToast(String.format(getResources().getString(R.string.visualization_changed_msg), VisModes.getName(mode)));
				}
				applyVisibilityState();
			}
			if(isVisualizationRunning())
			{
				int fpsMode = autoChangeInterval;
				// fps is the auto-change delay in seconds: it stays 0 unless the visualization is
				// running and the auto-change mode is 2, 3 or 4.
				if(fpsMode == 2) fps = 15; else
				if(fpsMode == 3) fps = 30; else
				if(fpsMode == 4) fps = 60;
			}
			setVisualizationTimer(fps);
		} catch(Exception e) { }
	}

	public final void searchLyrics() 
    {
    	try
    	{
    		// If nothing handles the web search intent, startActivity throws and the catch ignores
    		// it.
    		Intent i = new Intent("android.intent.action.WEB_SEARCH");
    		i.putExtra("query", getString(R.string.lyric_category_title) + " " + MediaUtils.getLyricSearchKeyword(charsetName));
     		startActivity(i);
    	} catch(Exception e) { }
    }

  // View flipper for #2 control
  public JViewFlipper      viewFlipper;

  // disable /enable Control #2
  public boolean    control2Enabled = true;

  // Main View
  public View balancePanelView;
  public View bottomPanelView;

  public View centerBackgroundView;

  // Panel view
  public View extraPanelView;
  public View extraPanel;
  public View navBarBackground;

  public boolean isAbRepeatActive = false;

  public boolean lyricViewEnabled = false;

  /**
   * Shared editor for this screen. Values put without a later commit or apply are not stored, as
   * with the string written in cycleAutoChangeMode.
   */
  public SharedPreferences.Editor prefsEditor;
  /**
   * Flips the second control layout, persists the new state, then shows or hides its container.
   * The flag changes first, so getAlbumArtPaddings and updateAlbumArtPadding see the new state.
   */
  public final void toggleControl2Layout() {
    int padding[];

    control2Enabled = !control2Enabled;

    // store preference
    prefsEditor.putBoolean("Control2LayoutOnOff", control2Enabled);
    // commit() writes synchronously on the calling thread. Its result is ignored.
    prefsEditor.commit();

    if (getBrowserMode() == 1) {
      padding = getAlbumArtPaddings();

      // setPadding takes left, top, right, bottom, so the array must hold at least four entries in
      // that order.
      albumArtView2.setPadding(padding[0], padding[1], padding[2], padding[3]);
      albumArtBackView.setPadding(padding[0], padding[1], padding[2], padding[3]);

      if (control2Enabled) {
        albumArtContainer2.setVisibility(View.VISIBLE);
        if (displayMode==4 || displayMode==3) {
          int animId = R.anim.fade_in_short;
          albumArtContainer2.startAnimation(AnimationUtils.loadAnimation(this, animId));
        } else {
          int animId = R.anim.fade_in_short;
          albumArtContainer2.startAnimation(AnimationUtils.loadAnimation(this, animId));
        }
      } else {
        albumArtContainer2.setVisibility(View.GONE);
      }

      updateAlbumArtPadding();
    } else {
      if (control2Enabled) {
        albumArtContainer2.setVisibility(View.VISIBLE);
        int animId = R.anim.push_top_down_for_control2;
        albumArtContainer2.startAnimation(AnimationUtils.loadAnimation(this, animId));
      } else {
        albumArtContainer2.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The wrap is done by modulo in cycleAutoChangeMode, so values stay in 0..4. For example, 4
   * becomes 5 % 5 = 0.
   */
  public int autoChangeInterval = 0; // auto-change mode index, 0..4

  /**
   * Advances the auto-change mode, stores it as a string preference, rebuilds the visualization
   * controls and optionally shows the new setting. An exception ends the method silently, after
   * autoChangeInterval has already advanced.
   */
  public final void cycleAutoChangeMode(boolean showToast) {
    try {
      autoChangeInterval++;
      autoChangeInterval %= 5;
      prefsEditor.putString("player_visualization_auto_change", Integer.toString(autoChangeInterval));

      setupVisualizationControls();
      changeVisualizationMode(0, false);

      if (showToast) {
        String itemStr = getString(R.string.visualization_auto_change_title) + ": ";
        switch (autoChangeInterval) {
          case 0:
            // Mode 0 takes its label from the first entry of the long-press options array.
            itemStr += getResources().getStringArray(R.array.longpress_action_mode_options_entries)[0];
            break;

          case 1:
            itemStr += getString(R.string.visualization_auto_change_mode_entry_1);
            break;

          case 2:
            // Modes 2, 3 and 4 share one format string and differ only in the number filled in:
            // 15, 30 or 60.
            itemStr += String.format(getString(R.string.visualization_auto_change_mode_entry_2), 15);
            break;

          case 3:
            itemStr += String.format(getString(R.string.visualization_auto_change_mode_entry_2), 30);
            break;

          case 4:
            itemStr += String.format(getString(R.string.visualization_auto_change_mode_entry_2), 60);
            break;
        }
        Toast.makeText(this, itemStr, Toast.LENGTH_SHORT).show();
      }

    } catch (Exception ex) {
    }
  }

  /**
   * Opens the visualization start dialog with the current mode and state. The result returns to
   * onActivityResult under request code 9100.
   */
  public final void startVisualization() {
    // lastVolumePercent holds the visualization mode here, not a volume.
    lastVolumePercent = VisModes.getCurrentMode(this);
    JFilePlayer.visSetFlag(1);
    // Pending message 20 is dropped before the dialog opens.
    messageHandler.removeMessages(20);
    Intent intent = new Intent();
    intent.setClass(this, JVisStartDialog.class);
    intent.putExtra("isLightTheme", ThemeUtils.isLightTheme(this));
    intent.putExtra("vis_mode", lastVolumePercent);
    intent.putExtra("vis_flag", visualizationEnabled);


    intent.putExtra("vis_on", isVisualizationReady());

    // pendingActivity is set only on premium builds.
    if (FeatureFlags.isFullVersion()) {
      JVisStartDialog.pendingActivity = MediaPlaybackActivity.this;
    }

    startActivityForResult(intent, 9100);
  }

  /**
   * Written by startVisualization with the value from VisModes.getCurrentMode.
   */
  public int lastVolumePercent = 0;

  /**
   * Only shows the favorite toast for the current track. Any exception, including one from a null
   * service, is ignored.
   */
  public void playFromLastSession() {
    try {
      showFavoriteToast(MediaUtils.service.getAudioId(), null);
    } catch (Exception e) {}


  }

  /**
   * Only the Plus version tears down ads. Display and requests are turned off before the views are
   * removed.
   */
  public final void releaseIfIdle() {
    if (FeatureFlags.isFullVersion()) {
      setAdViewEnabled(false);
      setAdRequestEnabled(false);
      removeAdViews();
    }
  }

  /**
   * Clears paused before the intent is examined. A null intent leaves only that change. Any
   * exception ends the method silently.
   */
  public final void startPlaybackFromIntent(Intent intent) {
    Uri uri = null;

    try {

      paused = false;
      Logger.log("FILE: startPlayback 1");
          if (intent != null) {

            String action = intent.getAction();
            intent.getScheme();
            uri = intent.getData();

            Logger.log("FILE: intent: " + intent);

            // Shared content is ignored. Only ACTION_VIEW with non-null data starts playback.
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
              // shared content is not played from here
            } else if (Intent.ACTION_VIEW.equals(action)) {
              if (uri != null ) {
                playFromUri(uri);
                // Replaces the activity's intent with an empty one, so later reads of getIntent()
                // see no action or data and the same URI is not played again.
                setIntent(new Intent());
              }
            }


          }
    } catch (Exception err) {

    }
  }

  /**
   * The Plus check applies only to turning lyrics on; turning them off is always allowed. The flag
   * flips after showLyrics or setLyricsVisible runs, so those calls still see the old value.
   * updateTextSizes sees the new one.
   */
  public final void toggleLyricView() {
    if (!lyricViewEnabled && !AdsUtils.isUiUnlockerPurchased(this)) {
      MediaUtils.showPlusOnlyMessage(this, getString(R.string.only_for_plus_version_lyric));
      return;
    }

    if (!lyricViewEnabled) {
      showLyrics();
    } else {
      setLyricsVisible(false, true);
    }

    lyricViewEnabled = !lyricViewEnabled;

    // store preference
    prefsEditor.putBoolean("LyricViewOnOff", lyricViewEnabled);
    prefsEditor.commit();

    updateTextSizes();
  }

  /**
   * Runs only where window insets are supported, and only when forced or when the navigation bar
   * is shown.
   */
  @Override
  public void updateNavigationBarBackground(boolean force) {
    if (BuildUtils.isLollipopOrLater() && (force || isNavigationBarShown())) {
      View navigationCheck = findViewById(R.id.navbar_check);
      // A missing navbar_check view gives -1. That counts as a non-zero inset, so the check below
      // still passes.
      int bottomInset = navigationCheck != null ? navigationCheck.getPaddingBottom() : -1;
      // skip when no bottom inset is applied to the player
      if ((getBrowserMode() != 2 || albumArtContainer3.getPaddingBottom() != 0)
              && (bottomInset != 0 || albumArtContainer3.getPaddingBottom() != 0)) {
        if (navBarBackground != null) {
          // This branch is reachable only when force is true, because otherwise the outer check
          // already required the bar to be shown.
          if (!isNavigationBarShown()) {
            navBarBackground.setVisibility(View.GONE);
          } else {
            ViewGroup.LayoutParams layoutParams = navBarBackground.getLayoutParams();
            // The background is sized to the navigation bar height before it is made visible.
            layoutParams.height = navigationBarHeight;
            navBarBackground.setLayoutParams(layoutParams);
            navBarBackground.setVisibility(View.VISIBLE);
          }
        }
        relayoutForNavigationBar();
      }
    }
  }

  /**
   * Inflates the player layout, binds every view and listener, and applies window settings.
   * setContentView must run first, because every findViewById below depends on it. Any exception
   * stops binding at that point and is swallowed.
   */
  public final void initViews() {
    try {
      setContentView(R.layout.audio_player);

      currentTimeText = (TextView) findViewById(R.id.currenttime);
      durationText = (TextView) findViewById(R.id.totaltime);

      progressBar2 = (ProgressBar) findViewById(R.id.progress);
      seekSlider = (Slider) findViewById(R.id.slider);


      albumArtView2 = (ImageView) findViewById(R.id.albumart);
      albumArtBackView = (ImageView) findViewById(R.id.albumart_temp);
      albumArtAnimView = (View) findViewById(R.id.albumart_background);
      albumArtBackground = (View) findViewById(R.id.albumart_background_temp);
      // Runs after both album-art views are bound.
      refreshAlbumArtPadding();
      albumArtView2.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // Returning true claims the whole gesture, so click handling is left to handleTouch.
          handleTouch(v, event);
          return true;
        }
      });

      artistText2 = (TextView) findViewById(R.id.artistname);
      albumNameText = (TextView) findViewById(R.id.albumname);
      titleText = (TextView) findViewById(R.id.trackname);
      albumArtistTextView = (TextView)  findViewById(R.id.albumname2);
      artistTextView = (TextView)  findViewById(R.id.trackname2);
      extraText = (TextView)  findViewById(R.id.file_format);
      extraInfoTextView = (TextView) findViewById(R.id.trackname_vis);
      currentNumberText = (TextView)  findViewById(R.id.currentnumber);

      mFileTypeIcon2 = (ImageView) findViewById(R.id.filetype_icon);

      titleText.setSelected(true);  // selected state starts the marquee
      if (artistTextView != null) artistTextView.setSelected(true);

      prevButton = (RepeatingImageButton) findViewById(R.id.prev);
      prevButton.setOnClickListener(this);
      prevButton.setRepeatListener(backwardRepeatListener, 500L);

      nextButton = (RepeatingImageButton) findViewById(R.id.next);
      nextButton.setOnClickListener(this);
      nextButton.setRepeatListener(forwardRepeatListener, 500L);

      playPauseButton = (ImageButton) findViewById(R.id.pause);
      playPauseButton.requestFocus();
      playPauseButton.setOnClickListener(this);
      playPauseButton.setOnLongClickListener(this);

      prev2Button = (RepeatingImageButton) findViewById(R.id.prev2);
      prev2Button.setRepeatListener(backwardStepListener, 500L);
      prev2Button.setOnClickListener(this);

      fastForwardButton = (RepeatingImageButton) findViewById(R.id.next2);
      fastForwardButton.setRepeatListener(forwardStepListener, 500L);
      fastForwardButton.setOnClickListener(this);

      backToLibraryButton = (ImageButton) findViewById(R.id.idbtngotolibrary);
      backToLibraryButton.setOnClickListener(this);

      listMenuButton = (ImageButton) findViewById(R.id.listmenu);
      listMenuButton.setOnClickListener(this);

      sfxButton = (ImageButton) findViewById(R.id.tb_sfx);
      sfxButton.setOnClickListener(this);

      addToButton = (ImageButton) findViewById(R.id.tb_addto);
      addToButton.setOnClickListener(this);

      favoriteButton =  (ImageButton) findViewById(R.id.tb_eq);
      favoriteButton.setOnClickListener(this);

      controlBarFlipperButton = (ImageButton) findViewById(R.id.tb_vflipper);
      controlBarFlipperButton.setOnClickListener(this);

      preferenceButton = (ImageButton) findViewById(R.id.tb_preference);
      preferenceButton.setOnClickListener(this);

      timerButton = (ImageButton) findViewById(R.id.tb_timer);
      timerButton.setOnClickListener(this);

      wifiButton = (ImageButton) findViewById(R.id.tb_wifi);
      wifiButton.setOnClickListener(this);

      lyricsButton = (ImageButton) findViewById(R.id.tb_lyrics);
      lyricsButton.setOnClickListener(this);

      artistNameView = (TextView) findViewById(R.id.lyricView);
      artistNameView.setOnClickListener(this);
      artistNameView.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          handleTouch(v, event);
          return true;
        }
      });


      lyricScrollView = (ScrollView) findViewById(R.id.lyric_scroller);

      lyricSearchButton = (ImageButton) findViewById(R.id.lyric_search);
      lyricSearchButton.setOnClickListener(this);

      messageTextView = (TextView) findViewById(R.id.seek_time);

      if (FeatureFlags.isLyricsDisabled() || !FeatureFlags.isLyricsSupported(this)) {
        findViewById(R.id.tb_lyrics_layout).setVisibility(View.GONE);
      }


      if (FeatureFlags.isWifiTransferEnabled()) {
        findViewById(R.id.tb_wifi_layout).setVisibility(View.VISIBLE);
      }

      shuffleButton = (ImageButton) findViewById(R.id.shuffle);
      shuffleButton.setOnClickListener(this);
      repeatButton = (ImageButton) findViewById(R.id.repeat);
      repeatButton.setOnClickListener(this);

      // set progress layout
      if (progressBar2 != null) {
        if (progressBar2 instanceof SeekBar) {
          SeekBar seeker = (SeekBar) progressBar2;
          seeker.setOnSeekBarChangeListener(seekBarChangeListener);
        }
        // Progress is in thousandths of the range, so 500 is the midpoint.
        progressBar2.setMax(1000);
      }

      if (seekSlider != null) {
        if (seekSlider != null) {
          // The label ignores the slider value and shows the time from seekPosition.
          seekSlider.setLabelFormatter(new LabelFormatter() {
            @Override
            public String getFormattedValue(float value) {
              return SizeFormatter.format(seekPosition, false);
            }
          });
        }

        seekSlider.addOnSliderTouchListener(sliderTouchListener);
        seekSlider.addOnChangeListener(sliderChangeListener);

        seekSlider.setValueFrom(0);
        // Uses the same 0..1000 scale as progressBar2.
        seekSlider.setValueTo(1000);
        seekSlider.setTrackHeight(DisplayUtils.dpToPx(this, 2));
        // Both tints are the same 50%-alpha gray (0x80 alpha), so played and unplayed parts of the
        // track look alike.
        seekSlider.setTrackInactiveTintList(ColorStateList.valueOf(0x80808080));
        seekSlider.setTrackTintList(ColorStateList.valueOf(0x80808080));
      }

      audioPlayerView = findViewById(R.id.audio_player);
      albumArtContainer3 = this.findViewById(R.id.audio_player_background);

      audioPlayerView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          handleTouch(v, event);
          return true;
        }
      });

      audioPlayerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
          // System bars and the flag are applied after layout, when view sizes are known.
          // applyWindowInsets runs only while the screen is visible.
          updateSystemBars(false);

          audioPlayerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

          if (activityState == 3) {
            applyWindowInsets(false);
          }
        }
      });

      balancePanelView = findViewById(R.id.layout_nowplaying);
      bottomPanelView = findViewById(R.id.layout_nowplaying2);
      controlLayout = findViewById(R.id.control_layout);
      podcastControlLayout = findViewById(R.id.podcast_control_layout);
      albumArtContainer2 = findViewById(R.id.audio_player_common_control2);
      centerBackgroundView = findViewById(R.id.audio_player_progress_background);
      // Returning true claims every touch on this area, so it is not passed on to views beneath
      // it.
      centerBackgroundView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          return true; // consume touch events
        }
      });

      extraPanel = findViewById(R.id.volume_control_layout);
      if (extraPanel != null) {
        // Same as above: touches on the volume panel stop here.
        extraPanel.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            return true; // consume touch events
          }
        });
      }

      volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
      // Volume bars use 0..100.
      volumeSeekBar.setMax(100);
      volumeSeekBar2 =  (SeekBar) findViewById(R.id.volume_seekbar2);
      if (volumeSeekBar2 != null) volumeSeekBar2.setMax(100);
      panSeekBar = (SeekBar) findViewById(R.id.pan_seekbar);
      // Pan spans 0..200, and 100 is the midpoint and the default.
      panSeekBar.setMax(200);

      int pan = prefs.getInt(MediaUtils.getPanPrefKey(this), 100);
      panSeekBar.setProgress(pan); // default pan value

      if (progressBar2!= null && progressBar2 instanceof SeekBar) {
        ((SeekBar)progressBar2).setThumbOffset(progressBar2.getPaddingLeft());
      }
      // Setting the thumb offset to the left padding lets the thumb sit within the padding at the
      // ends of the track.
      volumeSeekBar.setThumbOffset(volumeSeekBar.getPaddingLeft());
      if (volumeSeekBar2 != null) volumeSeekBar2.setThumbOffset(volumeSeekBar2.getPaddingLeft());

      panSeekBar.setThumbOffset(panSeekBar.getPaddingLeft());
      audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

      muteButton = (ImageButton) findViewById(R.id.tb_mute);
      muteButton2 = (ImageButton) findViewById(R.id.tb_mute2);
      viewFlipper = (JViewFlipper) findViewById(R.id.volume_other_controls_flipper);

      viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_top));
      viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_down));

      muteButton.setOnClickListener(this);
      if (muteButton2 != null) muteButton2.setOnClickListener(this);
      volumeSeekBar.setOnSeekBarChangeListener(this);
      if (volumeSeekBar2 != null) volumeSeekBar2.setOnSeekBarChangeListener(this);

      updateSeekProgress(false);


      // Saved pan is restored before this listener is attached, so the setProgress call above does
      // not trigger onProgressChanged.
      panSeekBar.setOnSeekBarChangeListener(this);

      findViewById(R.id.ABSelect).setOnClickListener(this);

      slowSpeedButton = (ImageButton) findViewById(R.id.slowSpeed);
      slowSpeedButton.setOnClickListener(this);
      slowSpeedButton.setOnLongClickListener(this);
      fastSpeedButton = (ImageButton) findViewById(R.id.fastSpeed);
      fastSpeedButton.setOnClickListener(this);
      fastSpeedButton.setOnLongClickListener(this);
      balanceResetButton = (ImageButton) findViewById(R.id.tb_pan_reset);
      balanceResetButton.setOnClickListener(this);

      extraPanelView = findViewById(R.id.statusbar_background);
      navBarBackground = findViewById(R.id.navbar_background);

      // -1 is passed as given to setupToolbar.
      initViews(false, -1);

      applyWindowSettings();
      if (getBrowserMode() == 1) {
        if (BuildUtils.hasNavigationBar()) {
          WindowFlags.apply(getWindow().getAttributes(), 1);
        }
      }

    } catch (Exception ex) {
    }
  }


    public final void playFromUri(final Uri uri) {
        try {
            if (uri != null && uri.toString().length() > 0) {
                String scheme = uri.getScheme();
                String path = "";

                Logger.log("FILE: Scheme: " + scheme + ", uri: " + uri);

                if ("file".equals(scheme)) {
                    path = uri.getPath();
                    Logger.log("FILE: File Scheme: " + path);
                } else if ("content".equals(scheme)) {
                    Logger.log("FILE: Content Scheme: uri: " + uri);
                    // A content URI is first resolved to a real path. The provider fallback below
                    // runs only when that lookup comes back empty.
                    path = MediaUtils.getPathFromUri(this, uri);
                    Logger.log("FILE: Content Scheme: filename: " + path);
                    if (TextUtils.isEmpty(path)) {
                        // For this provider, the URI path is taken as relative to external
                        // storage. It is logged with exists() because the guess may point nowhere.
                        if (uri.getAuthority().equalsIgnoreCase("com.google.android.gms.fileprovider")) {
                            final File file = new File(Environment.getExternalStorageDirectory(), uri.getPath());
                            path = file.getAbsolutePath();

                            Logger.log("FILE: Content Scheme: filename from provider: " + file.getAbsolutePath() + ", exists: " + file.exists());
                        }
                    }
                } else {
                    // Other schemes use the whole URI string as a path. That File normally does
                    // not exist, so the check below drops it.
                    path = uri.toString();
                    Logger.log("FILE: Uri Scheme: " + path + " -> " + uri.getPath());
                }
                final File file = new File(path);
                if (file.exists()) {
                    openingFile = true;
                    // Not a playable file type: scan it for media files instead
                    if (AudioFileTypes.getFileType(file) == 0) {
                        PlaylistUtils.importPlaylist(this, file, new PlaylistUtils.PlaylistCallback()
                        {
                            @Override
                            public void onLoaded(ArrayList<MediaFile2> ids) {

                                MediaUtils.playTracks(MediaPlaybackActivity.this, ids, 0, false);
                            }
                        });
                    }
                    else {
                        ArrayList<MediaFile2> ids = new ArrayList<MediaFile2>();

                        // A non-negative id queues the library entry. Otherwise the raw path is
                        // queued, so files outside the library still play.
                        long id = MediaUtils.getIdByPath(this, path);
                        if (id >= 0)
                            ids.add(new MediaFile2(id));
                        else
                            ids.add(new MediaFile2(path, null));
                        Logger.log("FILE: Play: "+path);
                        MediaUtils.playTracks(this, ids, 0, false);
                    }
                }
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * isRepeatOn here records whether the podcast control is shown. It is saved under
     * "PodCastControlOnOff2" so the next launch can restore it.
     */
    public final void togglePodcastControl() {
        if (isRepeatOn == false) {
            podcastControlLayout.setVisibility(View.VISIBLE);
            podcastControlLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_top));
            isRepeatOn = !isRepeatOn;

        } else {

            podcastControlLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_down));
            podcastControlLayout.setVisibility(View.GONE);
            isRepeatOn = !isRepeatOn;

        }
        prefsEditor.putBoolean("PodCastControlOnOff2", isRepeatOn);
        // commit() writes synchronously, so the flag is on disk before the text sizes are
        // recomputed.
        prefsEditor.commit();
        updateTextSizes();
    }

    @Override
    public void updateStatusBar(final boolean refresh) {
        // Only tablet layouts have this panel; phones return without touching it.
        if (BuildUtils.isTablet() == false)
            return;
        // With refresh false and no ad loaded, the panel is left as it is.
        if ((refresh || isAdLoaded()) && extraPanelView !=null  ) {
            if (isAdLoaded() == false) {
                extraPanelView.setVisibility(View.GONE);
            } else {
                {
                    ViewGroup.LayoutParams mParam = extraPanelView.getLayoutParams();
                    mParam.height = adHeight;
                    extraPanelView.setLayoutParams(mParam);
                    extraPanelView.setVisibility(View.VISIBLE);
                }
                if (extraInfoTextView != null) {
                    ViewGroup.LayoutParams mParam = extraInfoTextView.getLayoutParams();
                    mParam.height = adHeight;
                    extraInfoTextView.setLayoutParams(mParam);
                }
            }
        }
    }

    public final String[] addSongMenuItems(final Menu menu, final MediaFile2 songFile) {
        // lyric menu
        if (FeatureFlags.isLyricsDisabled() == false && FeatureFlags.isLyricsSupported(this) == true)
            menu.add(0, 55, 0, R.string.action_item_lyric_toggle)
                    .setIcon(R.drawable.ic_menu_lyric);

        // In the full version every song counts as local here. Otherwise remote songs get disabled
        // favorite items.
        final boolean isLocalFile = FeatureFlags.isFullVersion() || songFile.hasId();

        // isFavorite is only queried when the song counts as local, because of short-circuiting. A
        // non-local song always gets the "add" label, disabled.
        if (isLocalFile && JMediaContentProvider.isFavorite(this, songFile))
            menu.add(1, 82, 0, R.string.remove_from_favorites).setEnabled(isLocalFile);
        else
            menu.add(1, 82, 0, R.string.add_to_favorites).setEnabled(isLocalFile);

        menu.add(1, 1, 0, R.string.add_to_playlist).setEnabled(FeatureFlags.supportsNetworkPlaylist() || songFile.hasId());
        if (AudioFileTypes.isTagEditable(songFile.getPath()))
            menu.add(2, 52, 0, R.string.action_item_edit_tag).setEnabled(AudioFileTypes.isTagEditable(songFile.getPath()));
        if (UrlUtils.isKnownUrl(songFile.getPath()) == false)
            menu.add(3, 50, 0, R.string.action_item_download_albumart);
        if (songFile.isRemote())
            menu.add(3, 59, 0, getString(R.string.download) + "...")
                .setIcon(getTintedDrawable(R.drawable.ic_menu_download));
        if (FeatureFlags.isShareEnabled())
            menu.add(3, 19, 0, getString(R.string.share) + "...")
                    .setIcon(R.drawable.ic_menu_share);
        menu.add(3, 51, 0,
                R.string.action_item_youtube_search);

        menu.add(5, 15, 0, getString(R.string.search_title) + "...");
        if (FeatureFlags.isArtistAlbumLinkEnabled()) {
            menu.add(6, 103, 0, getString(R.string.goto_artist));
            menu.add(6, 104, 0, getString(R.string.goto_album));
        }

        {
            menu.add(7, 27, 0, R.string.file_info);
        }

        menu.add(8, 94, 0, R.string.save_nowplaying)
                .setIcon(R.drawable.ic_menu_save);
        if (FeatureFlags.isEffectsPanelV2())
            menu.add(9, 13, 0, getString(R.string.effectspanel2) + "...")
                    .setIcon(R.drawable.ic_menu_eq);
        else
            menu.add(9, 13, 0, getString(R.string.effectspanel) + "...")
                    .setIcon(R.drawable.ic_menu_eq);

        SubMenu subMenu = addQuickSettingsSubMenu(menu, 9, true);
        menu.add(9, 14, 0, R.string.settings).setIcon(R.drawable.ic_menu_preferences);
        MediaUtils.tintMenuIcons(this, subMenu);

        // The result holds the current title and artist, normalized with charsetName. result[1]
        // stays null when the artist is blank, so callers must check it.
        String[] result = new String[2];
        result[0] = LatencyKeyUtil.convertCharset(MediaUtils.getCurrentTitle(), charsetName);
        String artist = MediaUtils.getCurrentArtist();
        if (!LatencyKeyUtil.isBlank(artist)) {
            result[1] = LatencyKeyUtil.convertCharset(artist, charsetName);
        }
        return result;
    }

    public final void handleVoiceSearchQuery() {
        // savedState is cleared only after the service accepts the query. If the service is not
        // bound yet, or the call throws, the query is kept for a later attempt.
        if (savedState != null) {

            final String query = savedState.getString(SearchManager.QUERY);
            Logger.log("AUTO: voice search query = " + query);

            try {
                if (playbackService != null) {
                    playbackService.onPlayFromSearch2(query, savedState);
                    savedState = null;
                }
            } catch (final Exception ex) {
            }
        }
    }

    public final String[] addPlaylistMenuItems(final Menu menu, final MediaFile2 songFile) {
        final boolean isLocalFile = FeatureFlags.isFullVersion() || songFile.hasId();

        // Unlike the song menu, favorites are looked up even for non-local songs, and the item is
        // only disabled.
        if (JMediaContentProvider.isFavorite(this, songFile))
            menu.add(0, 82, 0, R.string.remove_from_favorites).setEnabled(isLocalFile);
        else
            menu.add(0, 82, 0, R.string.add_to_favorites).setEnabled(isLocalFile);

        menu.add(0, 1, 0, R.string.add_to_playlist).setEnabled(FeatureFlags.supportsNetworkPlaylist() || songFile.hasId());

        if (FeatureFlags.isCopyEnabled() && UrlUtils.isNotRemote(songFile.getPath()))
            menu.add(1, 106, 0, getString(R.string.eq_copy) + "...")
                    .setIcon(R.drawable.ic_menu_file_copy).setEnabled(UrlUtils.isNotRemote(songFile.getPath()));
        if (UrlUtils.isSupportedByFeature(songFile.getPath(), true))
            menu.add(1, 10, 0, R.string.delete_item).setEnabled(UrlUtils.isSupportedByFeature(songFile.getPath(), true));

        if (AudioFileTypes.isTagEditable(songFile.getPath()))
            menu.add(1, 52, 0, R.string.action_item_edit_tag).setEnabled(AudioFileTypes.isTagEditable(songFile.getPath()));
        if (UrlUtils.isKnownUrl(songFile.getPath()) == false)
            menu.add(2, 50, 0, R.string.action_item_download_albumart);
        if (songFile.isRemote())
            menu.add(2, 59, 0, getString(R.string.download) + "...")
                    .setIcon(getTintedDrawable(R.drawable.ic_menu_download));
        if (FeatureFlags.isShareEnabled())
            menu.add(2, 19, 0, getString(R.string.share) + "...")
                    .setIcon(R.drawable.ic_menu_share);
        menu.add(2, 51, 0,
                R.string.action_item_youtube_search);

        menu.add(4, 15, 0, getString(R.string.search_title) + "...");
        if (FeatureFlags.isArtistAlbumLinkEnabled() && songFile.hasId()) {
            menu.add(5, 103, 0, getString(R.string.goto_artist));
            menu.add(5, 104, 0, getString(R.string.goto_album));
        }
        // The ringtone item appears only for local songs. Its label depends on whether this song
        // is already set as one.
        if (songFile.hasId()) {
            if (MediaUtils.isRingtone(this, songFile.getId()))
                menu.add(6, 2, 0, R.string.ringtone_unset_menu);
            else
                menu.add(6, 2, 0, R.string.ringtone_menu_short);
        }

        {
            menu.add(7, 27, 0, R.string.file_info);
        }

        menu.add(8, 94, 0, R.string.save_nowplaying)
                .setIcon(R.drawable.ic_menu_save);

        SubMenu subMenu = addQuickSettingsSubMenu(menu, 9, true);
        menu.add(9, 14, 0, R.string.settings).setIcon(R.drawable.ic_menu_preferences);
        MediaUtils.tintMenuIcons(this, subMenu);
        menu.add(9, 29, 0, R.string.exit);

        String[] result = new String[2];
        result[0] = LatencyKeyUtil.convertCharset(MediaUtils.getCurrentTitle(), charsetName);
        String artist = MediaUtils.getCurrentArtist();
        if (!LatencyKeyUtil.isBlank(artist)) {
            result[1] = LatencyKeyUtil.convertCharset(artist, charsetName);
        }
        return result;
    }

    public final void scheduleHandlerUpdate() {
        // The message is obtained before removeMessages, which clears only queued copies of 10.
        // Each call therefore leaves exactly one pending update, pushed back to one second after
        // the latest call.
        Message msg = messageHandler.obtainMessage(10);
        messageHandler.removeMessages(10);
        messageHandler.sendMessageDelayed(msg, 1000L);
    }

    public final void unregisterReceivers() {
        // The flag makes repeated calls harmless, and the receivers are unregistered only once per
        // registration.
        if (receiversRegistered) {
            // Pending message 1 is dropped here, so it cannot run after its receivers are gone.
            messageHandler.removeMessages(1);
            Logger.unregisterReceiver(this, metaChangedReceiver);
            Logger.unregisterReceiverSafely(this, volumeChangedReceiver);
            receiversRegistered = false;
        }
    }

    /**
     * Set when a file passed in an intent is handed to playback, so the player stays open until the
     * service has loaded it.
     */
    public boolean openingFile = false;
    /**
     * Cleared once a track change has been applied to the views (message 2).
     */
    public boolean trackChanging = false;
    /**
     * Cleared when the service reports the new track (metachanged).
     */
    public boolean trackChangePending = false;
    /**
     * Playback position read at the last play state change.
     */
    public long playPosition = 0L;

    /**
     * Re-applies the visualization latency of the new audio output (e.g. a Bluetooth device).
     */
    public BroadcastReceiver audioRouteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.selneria.jetaudio.audioRouteChanged".equals(intent.getAction()) && visualizationRenderer != null) {
                visualizationRenderer.setLatency(getOutputType(), MediaUtils.getVisualizerType(prefs, getLatencyKey()));
            }
        }
    };

    /**
     * Shows the playback position, or the pending seek position, in the time texts, the progress
     * bar and the slider (both 0..1000). Returns the delay until the next refresh: the rest of the
     * current second while playing; while paused the time text blinks every 500 ms.
     */
    public long refreshNow() {
        MediaPlaybackService service = playbackService;
        if (service == null) {
            return 500L;
        }
        try {
            long pos = seekPosition < 0L ? service.getPosition() : seekPosition;
            duration = service.getDuration();
            currentTimeText.setText(SizeFormatter.format((int) pos, false));
            durationText.setText(SizeFormatter.format((int) duration, false));
            if (duration > 0L) {
                int progress = (int) Math.max(0L, Math.min(1000L, pos * 1000L / duration));
                if (progressBar2 != null) {
                    progressBar2.setProgress(progress);
                }
                if (seekSlider != null && !gesturesLocked) {
                    seekSlider.setValue(progress);
                }
            }
            if (service.isPlaying() || seekPosition >= 0L) {
                currentTimeText.setVisibility(View.VISIBLE);
                return 1000L - pos % 1000L;
            }
            currentTimeText.setVisibility(currentTimeText.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {
        }
        return 500L;
    }

    /**
     * Refreshes the play/pause button and, with modeButtons, the previous, repeat and shuffle
     * buttons, which show the repeat and shuffle modes or the favorite state (favoritesButtonMode).
     */
    public final void updateButtons(boolean playPause, boolean modeButtons) {
        if (playPause) {
            setPlayPauseButtons(isPlaying());
        }
        if (modeButtons) {
            boolean isFavorite = false;
            try {
                isFavorite = favoritesButtonMode > 0
                        && JMediaContentProvider.isFavorite(this, MediaUtils.getCurrentFile());
            } catch (Exception e) {
            }
            updatePrevButton(favoritesButtonMode, isFavorite);
            updateRepeatButton(favoritesButtonMode, isFavorite);
            updateShuffleButton(favoritesButtonMode, isFavorite);
        }
    }

    /**
     * The favorite button (tb_eq) is selected while the current track is a favorite.
     */
    public final void updateFavoriteButton() {
        try {
            favoriteButton.setSelected(JMediaContentProvider.isFavorite(this, MediaUtils.getCurrentFile()));
        } catch (Exception e) {
        }
    }

    /**
     * Adds the current track to the favorites or removes it (the tb_eq button, and the previous,
     * shuffle or repeat button when favoritesButtonMode is 1, 2 or 3).
     */
    public final void toggleFavorite() {
        try {
            if (playbackService != null && playbackService.toggleCurrentFavorite() >= 0) {
                updateFavoriteButton();
                updateButtons(false, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Next track; the new album art slides in from the right.
     */
    public final void skipToNext() {
        if (playbackService == null) {
            return;
        }
        albumArtAnimDirection = 1;
        playbackService.next(true);
    }

    /**
     * Previous track; the new album art slides in from the left. Without force the service may
     * restart the current track instead (the button); a fling always goes back a track.
     */
    public final void skipToPrevious(boolean force) {
        if (playbackService == null) {
            return;
        }
        albumArtAnimDirection = -1;
        playbackService.previous(true, force, false);
    }

    /**
     * Play/pause (the pause button, a double tap, SPACE and DPAD_CENTER).
     */
    public final void togglePause() {
        if (playbackService != null) {
            playbackService.togglePlayback(true);
        }
    }

    public final boolean isPlaying() {
        try {
            return playbackService != null && playbackService.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Music stream volume as a percentage of its maximum.
     */
    public final int getSystemVolumePercent() {
        try {
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            return Math.round(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100.0F);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Colors the progress layer of the bar with colors[0]; null colors clear the filter.
     */
    public final void tintProgressBar(ProgressBar progressBar, int[] colors) {
        try {
            LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
            ClipDrawable clipDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress);
            if (colors != null) {
                clipDrawable.setColorFilter(colors[0], PorterDuff.Mode.SRC_IN);
            } else {
                clipDrawable.setColorFilter(null);
            }
            progressBar.setProgressDrawable(layerDrawable);
        } catch (Exception e) {
        }
    }

    /**
     * 1 in portrait, 2 in landscape (Configuration.orientation).
     */
    public final int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * True when the player has the whole screen (browser mode 1); only then do the left and right
     * D-pad keys scan instead of moving the focus.
     */
    public final boolean isFullscreenPlayer() {
        return getBrowserMode() == 1;
    }

    /**
     * Long click on the pause button: picks the gapless mode (Gapless_Flag), which is saved and sent
     * to the service at once.
     */
    public final void showGaplessDialog() {
        int selected = 1;
        try {
            selected = Integer.valueOf(prefs.getString("Gapless_Flag", "1"));
        } catch (Exception e) {
        }
        new AlertDialog.Builder(this)
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(MediaUtils.getGaplessModeNames(this), selected, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefsEditor.putString("Gapless_Flag", Integer.toString(which)).commit();
                        showMessage("Gapless_Flag", which);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Long click on the artist (34), album (35) or title (36) text: searches the library for the
     * current track's artist, album or title. Returns false when there is nothing to search for.
     */
    public final boolean dispatchSearchAction(int action) {
        try {
            String[] titleArtist = MediaUtils.getAttachmentPaths(this, MediaUtils.getCurrentTitle(),
                    MediaUtils.getCurrentArtist(), charsetName);
            switch (action) {
                case 34:
                    return searchArtist(titleArtist[1]);
                case 35:
                    return searchAlbum(titleArtist[1], MediaUtils.getAlbumName());
                case 36:
                    return searchTitle(titleArtist[1], titleArtist[0]);
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Picks the album art display mode of the current orientation (menu 69). The choice is saved
     * and broadcast as PlayerAlbumartModeChange, which applies it.
     */
    public final void showAlbumArtModeDialog() {
        final String key = getThemePreferencesName();
        int selected = 1;
        try {
            selected = Integer.valueOf(prefs.getString(key, "1"));
        } catch (Exception e) {
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.albumart_display_options_title)
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(MediaUtils.getAlbumartModeNames(this), selected, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefsEditor.putString(key, Integer.toString(which)).commit();
                        MediaUtils.notifySettingChanged(MediaPlaybackActivity.this, "PlayerAlbumartModeChange", "mode", which);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Picks which button shows the favorite state (menu 89): none, previous, shuffle or repeat. The
     * choice is saved and broadcast, which redraws the buttons.
     */
    public final void showFavoritesDialog() {
        int selected = 0;
        try {
            selected = Integer.valueOf(prefs.getString("playbackwindow_show_favorites", "0"));
        } catch (Exception e) {
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.show_favorites_title)
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(MediaUtils.getFavoritesNames(this, true, false), selected, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefsEditor.putString("playbackwindow_show_favorites", Integer.toString(which)).commit();
                        MediaUtils.notifySettingChanged(MediaPlaybackActivity.this, "playbackwindow_show_favorites");
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The Wi-Fi button starts the file transfer server (HTTP, on the port of the settings, serving
     * the external storage) or stops it when it runs.
     */
    public final void updateWebServerState() {
        try {
            Intent intent = new Intent(this, JWebServerService.class);
            if (JWebServerService.getServerStatus() >= 0) {
                intent.setAction("com.selneria.jetaudio.webserverservicecommand.exit");
            } else {
                intent.setAction("com.selneria.jetaudio.webserverservicecommand.start");
                intent.putExtra("root_path", Environment.getExternalStorageDirectory().getAbsolutePath());
                intent.putExtra("port", Integer.valueOf(prefs.getString("wifi_transfer_port", "8800")));
                intent.putExtra("mode", 0);
            }
            startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Frame rate of the visualization renderer; 0 on low-end devices and while it is off.
     */
    public final void setVisFrameRate(int fps) {
        if (visualizationRenderer != null) {
            visualizationRenderer.setFps(fps);
        }
    }

    /**
     * Height of the loaded ad. Ads are never loaded, so it stays 0.
     */
    public int adHeight = 0;
    /**
     * Heights of the status bar and of the navigation bar, as applyWindowInsets last read them from
     * the window insets.
     */
    public int topBarHeight = 0;
    public int navigationBarHeight = 0;

    /**
     * Lets the player reach under the status and navigation bars (or, with fitSystemWindows, keeps
     * it between them), reads the bar heights from the window insets and lays the player out for
     * them.
     */
    public final void applyWindowInsets(boolean fitSystemWindows) {
        MediaUtils.setSystemUiFlag(this, !fitSystemWindows, View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
        if (insets != null) {
            topBarHeight = insets.getSystemWindowInsetTop();
            navigationBarHeight = insets.getSystemWindowInsetBottom();
        }
        updateSystemBars(true);
    }

    public final boolean isNavigationBarShown() {
        return navigationBarHeight > 0;
    }

    /**
     * Lays the player out again after the navigation bar background changed, and colours the
     * navigation bar for the new layout.
     */
    public final void relayoutForNavigationBar() {
        audioPlayerView.requestLayout();
        updateNavigationBarColor();
    }

    public final boolean hasSystemUiFlag(int flag) {
        return (getWindow().getDecorView().getSystemUiVisibility() & flag) != 0;
    }

    /**
     * Opens the purchase screen while the app can still be bought: from the menu every time, at
     * start (atStart) only to finish a purchase left pending.
     */
    public final void showPurchaseIfNeeded(boolean atStart) {
        if (!FeatureFlags.shouldOfferPurchase(this) || (atStart && !MediaUtils.isPurchasePending())) {
            return;
        }
        startActivity(new Intent(this, PurchaseActivity.class));
    }

    /**
     * The party shuffle item (8) is checked while the queue is in party shuffle (shuffle mode 2).
     */
    public final void updatePartyShuffleMenuItem(Menu menu) {
        MenuItem item = menu.findItem(8);
        if (item != null) {
            item.setCheckable(true);
            item.setChecked(playbackService != null && playbackService.getShuffleMode() == 2);
        }
    }

    /**
     * The playlist picker for one track.
     */
    public final void showTrackMenu(MediaFile2 mediaFile) {
        ArrayList<MediaFile2> tracks = new ArrayList<MediaFile2>();
        tracks.add(mediaFile);
        new PlaylistPickerDialog(this, tracks, null, null, false).show();
    }

    /**
     * The player's accent colour. A pick is saved and announced at once; Cancel restores the accent
     * of the opening.
     */
    public final void showAccentColorDialog() {
        final int old = PlayerState.getAccentIndex(this);
        final int[] pending = {old};
        int[] colors = new int[ThemeColors.colors.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ThemeColors.colors[i][ThemeSettings.isDarkTheme() ? 0 : 1][0];
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.browser_accent_color_title)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (pending[0] != old) {
                            prefsEditor.putString("player_accent_color2", Integer.toString(old)).commit();
                            MediaUtils.notifySettingChanged(MediaPlaybackActivity.this, "PlayerAccentColorChange", "mode", old);
                        }
                    }
                })
                .setPositiveButton(R.string.ok, null)
                .setSingleChoiceItems(MediaUtils.getAccentColorEntries(this, colors), old, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pending[0] = which;
                        prefsEditor.putString("player_accent_color2", Integer.toString(which)).commit();
                        MediaUtils.notifySettingChanged(MediaPlaybackActivity.this, "PlayerAccentColorChange", "mode", which);
                    }
                })
                .show();
    }

    /**
     * A toast telling whether the track is among the favorites, or the given message.
     */
    public final void showFavoriteToast(long audioId, String message) {
        if (message == null) {
            boolean favorite = JMediaContentProvider.isFavorite(this, new MediaFile2(audioId));
            message = getString(favorite ? R.string.favorites : R.string.add_to_favorites);
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The sound effect menu: the effect window, the effect plug-ins and the effect profiles, each
     * group when its flag is set. A click opens the row's window. Clicks and long clicks then go to
     * onItemSelected2 with key 0 or 1 and the row id as group, so the rows the screen adds itself
     * (visualization, 20) are handled there.
     */
    public final ListItem createPopupMenu(ViewGroup parent, boolean effects, boolean plugins, boolean profiles) {
        ListItem popup = showActionPopup(parent, R.layout.action_item_context_menu);
        if (effects) {
            addSfxMenuItem(popup, 16, getString(R.string.equalizer), R.drawable.ic_menu_eq);
            addSfxMenuItem(popup, 10, getString(R.string.effectspanel), R.drawable.ic_menu_eq);
        }
        if (plugins) {
            addSfxMenuItem(popup, 11, getString(R.string.sfx_am3d_name), 0);
            addSfxMenuItem(popup, 12, getString(R.string.sfx_xtal_name), 0);
            addSfxMenuItem(popup, 13, getString(R.string.sfx_bgv_name), 0);
            addSfxMenuItem(popup, 14, getString(R.string.sfx_maxx_name), 0);
        }
        if (profiles) {
            addSfxMenuItem(popup, 15, getString(R.string.sfx_profile_title), 0);
        }
        popup.setListener(new ListItem.ItemActionListener() {
            @Override
            public void onItemClick(ListItem list, int position, int id) {
                Class<?> window = null;
                switch (id) {
                    case 16: window = com.selneria.jetaudio.SFX.JpEQUserBandSettingWnd.class; break;
                    case 10: window = com.selneria.jetaudio.SFX.JpSFXUserSettingWnd.class; break;
                    case 11: window = com.selneria.jetaudio.SFX.JpAM3DSettingWnd.class; break;
                    case 12: window = com.selneria.jetaudio.SFX.JpXTALSettingWnd.class; break;
                    case 13: window = com.selneria.jetaudio.SFX.JpBGVSettingWnd.class; break;
                    case 14: window = com.selneria.jetaudio.SFX.JpMAXXSettingWnd.class; break;
                    case 15: window = com.selneria.jetaudio.SFX.SfxProfileManager.class; break;
                }
                if (window != null) {
                    startActivity(new Intent(MediaPlaybackActivity.this, window));
                }
                onItemSelected2(list, position, 0, id);
            }

            @Override
            public void onItemLongClick(ListItem list, int position, int id) {
                onItemSelected2(list, position, 1, id);
            }
        });
        return popup;
    }

    public final void addSfxMenuItem(ListItem popup, int id, String title, int iconRes) {
        popup.addItem(new MenuItemModel(id, title, iconRes != 0 ? getResources().getDrawable(iconRes) : null,
                MenuItemModel.SeparatorStyle.SEPARATOR_NONE));
    }

    /**
     * Shows the popup beside popupRect (the rectangle of the button that opened it), with its titles
     * brought up to date.
     */
    public final void showContextPopup(ListItem popup, View anchor, Rect popupRect) {
        updateMenuTitles(popup);
        popup.show(anchor, popupRect, null);
    }
}
