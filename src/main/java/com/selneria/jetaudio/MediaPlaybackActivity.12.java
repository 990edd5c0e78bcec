package com.selneria.jetaudio;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.selneria.jetaudio.ui_component.JViewFlipper;
import com.selneria.jetaudio.ui_component.RepeatingImageButton;
import com.selneria.jetaudio.visualization.JVisStartDialog;
import unnamed.BuildUtils;
import unnamed.DisplayUtils;
import unnamed.FeatureFlags;
import unnamed.LicenseChecker;
import unnamed.Logger;
import unnamed.SliderLabelFormatter;
import unnamed.ThemeUtils;
import unnamed.TimeUtils;
import unnamed.VisModes;
import unnamed.WindowFlags;

public class MediaPlaybackActivity extends Activity_Base implements
        View.OnClickListener, View.OnLongClickListener,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener,
        Animation.AnimationListener,
        View.OnCreateContextMenuListener
{

  public boolean isPaused = false;

  // seek slider
  public Slider seekSlider;

  // View flipper for #2 control
  public JViewFlipper      viewFlipper;

  public View               controlLayout;
  public View               podcastControlLayout;
  public View               albumArtContainer2;

  public ImageButton controlBarFlipperButton;

  public ImageButton lyricsButton;

  // disable /enable Control #2
  public boolean    control2Enabled = true;
  public View audioPlayerView;
  public View albumArtContainer3;

  // Main View
  public View balancePanelView;
  public View bottomPanelView;

  public View centerBackgroundView;

  public ScrollView lyricScrollView;

  // image animation view
  public View      albumArtAnimView;
  public View      albumArtBackground;

  // Panel view
  public View extraPanelView;
  public View extraPanel;
  public View navBarBackground;

  // seekbar
  public ProgressBar progressBar2;

  public TextView currentTimeText;             // Play time
  public TextView durationText;                  // Total time

  public ImageView fileTypeIcon2;

  // image button
  public ImageButton repeatButton;
  public ImageButton shuffleButton;
  public ImageButton addToButton;
  public ImageButton favoriteButton;
  public ImageButton preferenceButton;
  public ImageButton timerButton;
  public ImageButton wifiButton;
  public ImageButton lyricSearchButton;

  public ImageButton muteButton;
  public ImageButton repeatButton2;
  public ImageButton slowSpeedButton;
  public ImageButton fastSpeedButton;
  public ImageButton balanceResetButton;

  public SeekBar volumeSeekBar;
  public SeekBar volumeSeekBar2;
  public SeekBar panSeekBar;

  public AudioManager audioManager;

  public ImageView albumArtView2;
  public ImageView albumArtBackView;

  public ImageButton backToLibraryButton;  // show current music library
  public ImageButton listMenuButton;  // show context menu
  public ImageButton sfxButton;  // sound sfx button

  public TextView      albumArtistTextView;
  public TextView    artistTextView;
  public TextView    bitrateView;
  public TextView    artistText2;
  public TextView    albumNameText;
  public TextView    albumNameView;
  public TextView    artistNameView;
  public TextView currentNumberText; // current playback position/total number of tracks

  // repeat button on controllayout#2
  public RepeatingImageButton prev2Button;
  public RepeatingImageButton prevButton3;
  public ImageButton playPauseButton;
  public RepeatingImageButton nextButton2;
  public RepeatingImageButton fastForwardButton;

  // set listener for repeat of control#2
  public RepeatingImageButton.OnRepeatListener prev2RepeatListener = new RepeatingImageButton.OnRepeatListener() {
    @Override
    public void onRepeat(View v, long howlong, int repcnt) {
      // Passes fixed values, -1 and -10000L, however long the button is held. repeatListener
      // instead forwards repcnt and howlong.
      setSeekTime(MediaPlaybackActivity.this, -1, -10000L);
    }
  };

  public RepeatingImageButton.OnRepeatListener forwardRepeatListener = new RepeatingImageButton.OnRepeatListener() {
    @Override
    public void onRepeat(View v, long howlong, int repcnt) {
      // Uses the same fixed -1 and -10000L as prev2RepeatListener, but calls setSeekProgressValue
      // rather than setSeekTime.
      setSeekProgressValue(MediaPlaybackActivity.this, -1, -10000L);
    }
  };

  public RepeatingImageButton.OnRepeatListener repeatListener = new RepeatingImageButton.OnRepeatListener() {
    @Override
    public void onRepeat(View v, long howlong, int repcnt) {
      setSeekTime(MediaPlaybackActivity.this, repcnt, howlong);
    }
  };
  public RepeatingImageButton.OnRepeatListener nextRepeatListener = new RepeatingImageButton.OnRepeatListener() {
    @Override
    public void onRepeat(View v, long howlong, int repcnt) {
      setSeekProgressValue(MediaPlaybackActivity.this, repcnt, howlong);
    }
  };

  public int displayMode = 0;

  public boolean isAbRepeatActive = false;

  public boolean lyricViewEnabled = false;

  public TextView      extraText;
  public TextView      extraInfoTextView;

  /**
   * Shared editor for this screen. Values put without a later commit or apply are not stored, as
   * with the string written in cycleAutoChangeMode.
   */
  public SharedPreferences.Editor prefsEditor;
  /**
   * Flips the second control layout, persists the new state, then shows or hides its container.
   * The flag changes first, so getAlbumArtPadding and updateAlbumArtPadding see the new state.
   */
  public final void toggleControl2Layout() {
    int padding[];

    control2Enabled = !control2Enabled;

    // store preference
    prefsEditor.putBoolean("Control2LayoutOnOff", control2Enabled);
    // commit() writes synchronously on the calling thread. Its result is ignored.
    prefsEditor.commit();

    if (getBrowserMode() == 1) {
      padding = getAlbumArtPadding();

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
      cycleVisualizationMode(0, false);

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
        showToast2(itemStr);
      }

    } catch (Exception ex) {
    }
  }

  public boolean visualizationEnabled = false;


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
    if (FeatureFlags.isPremiumBuild()) {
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
      showFavoriteToast(MediaUtils.service.getCurrentAudioId(), null);
    } catch (Exception e) {}


  }

  /**
   * Only the Plus version tears down ads. Display and requests are turned off before the views are
   * removed.
   */
  public final void releaseIfIdle() {
    if (FeatureFlags.isPlusVersion()) {
      setAdViewEnabled(false);
      setAdRequestEnabled(false);
      removeAdViews();
    }
  }

  /**
   * Clears isPaused before the intent is examined. A null intent leaves only that change. Any
   * exception ends the method silently.
   */
  public final void startPlaybackFromIntent(Intent intent) {
    Uri uri = null;

    try {

      isPaused = false;
      Logger.debug("FILE: startPlayback 1");
          if (intent != null) {

            String action = intent.getAction();
            intent.getScheme();
            uri = intent.getData();

            Logger.debug("FILE: intent: " + intent);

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
   * flips after showLyrics or hideLyrics runs, so those calls still see the old value.
   * refreshLyricLayout sees the new one.
   */
  public final void toggleLyricView() {
    if (!lyricViewEnabled && !LicenseChecker.hasPlusLicense(this)) {
      MediaUtils.showPlusOnlyMessage(this, getString(R.string.only_for_plus_version_lyric));
      return;
    }

    if (!lyricViewEnabled) {
      showLyrics();
    } else {
      hideLyrics(false, true);
    }

    lyricViewEnabled = !lyricViewEnabled;

    // store preference
    prefsEditor.putBoolean("LyricViewOnOff", lyricViewEnabled);
    prefsEditor.commit();

    refreshLyricLayout();
  }

  /**
   * Runs only where window insets are supported, and only when forced or when the navigation bar
   * is shown.
   */
  @Override
  public void updateNavigationBarBackground(boolean force) {
    if (BuildUtils.supportsWindowInsets() && (force || isNavigationBarShown())) {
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
          // Returning true claims the whole gesture, so click handling is left to dispatchTouch.
          dispatchTouch(MediaPlaybackActivity.this, v, event);
          return true;
        }
      });

      artistText2 = (TextView) findViewById(R.id.artistname);
      albumNameText = (TextView) findViewById(R.id.albumname);
      bitrateView = (TextView) findViewById(R.id.trackname);
      albumArtistTextView = (TextView)  findViewById(R.id.albumname2);
      artistTextView = (TextView)  findViewById(R.id.trackname2);
      extraText = (TextView)  findViewById(R.id.file_format);
      extraInfoTextView = (TextView) findViewById(R.id.trackname_vis);
      currentNumberText = (TextView)  findViewById(R.id.currentnumber);

      fileTypeIcon2 = (ImageView) findViewById(R.id.filetype_icon);

      bitrateView.setSelected(true);  // selected state starts the marquee
      if (artistTextView != null) artistTextView.setSelected(true);

      prevButton3 = (RepeatingImageButton) findViewById(R.id.prev);
      prevButton3.setOnClickListener(this);
      prevButton3.setRepeatListener(repeatListener, 500L);

      nextButton2 = (RepeatingImageButton) findViewById(R.id.next);
      nextButton2.setOnClickListener(this);
      nextButton2.setRepeatListener(nextRepeatListener, 500L);

      playPauseButton = (ImageButton) findViewById(R.id.pause);
      playPauseButton.requestFocus();
      playPauseButton.setOnClickListener(this);
      playPauseButton.setOnLongClickListener(this);

      prev2Button = (RepeatingImageButton) findViewById(R.id.prev2);
      prev2Button.setRepeatListener(prev2RepeatListener, 500L);
      prev2Button.setOnClickListener(this);

      fastForwardButton = (RepeatingImageButton) findViewById(R.id.next2);
      fastForwardButton.setRepeatListener(forwardRepeatListener, 500L);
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
          dispatchTouch(MediaPlaybackActivity.this, v, event);
          return true;
        }
      });


      lyricScrollView = (ScrollView) findViewById(R.id.lyric_scroller);

      lyricSearchButton = (ImageButton) findViewById(R.id.lyric_search);
      lyricSearchButton.setOnClickListener(this);

      albumNameView = (TextView) findViewById(R.id.seek_time);

      if (FeatureFlags.isLyricsDisabled() || !FeatureFlags.isLyricsSupported(this)) {
        findViewById(R.id.tb_lyrics_layout).setVisibility(View.GONE);
      }


      if (FeatureFlags.isWifiEnabled()) {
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
          // The label ignores the slider value and shows the time from getSeekPosition.
          seekSlider.setLabelFormatter(new SliderLabelFormatter() {
            @Override
            public String formatLabel(float value) {
              return TimeUtils.formatTime(getSeekPosition(MediaPlaybackActivity.this), false);
            }
          });
        }

        seekSlider.i(seekSliderTouchListener);
        seekSlider.h(seekSliderChangeListener);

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
          dispatchTouch(MediaPlaybackActivity.this, v, event);
          return true;
        }
      });

      audioPlayerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
          // System bars and the flag are applied after layout, when view sizes are known.
          // applyFaFlag runs only while the screen is visible.
          updateSystemBars(false);

          getControlsView(MediaPlaybackActivity.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);

          if (isVisible(MediaPlaybackActivity.this)) {
            applyFaFlag(MediaPlaybackActivity.this, false);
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

      int pan = prefs.getInt(MediaUtils.getPanPreferenceKey(this), 100);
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
      repeatButton2 = (ImageButton) findViewById(R.id.tb_mute2);
      viewFlipper = (JViewFlipper) findViewById(R.id.volume_other_controls_flipper);

      viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_top));
      viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_down));

      muteButton.setOnClickListener(this);
      if (repeatButton2 != null) repeatButton2.setOnClickListener(this);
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
      setupToolbar(false, -1);

      applyWindowSettings();
      if (getBrowserMode() == 1) {
        if (BuildUtils.hasNavigationBar()) {
          WindowFlags.apply(getWindow().getAttributes(), 1);
        }
      }

    } catch (Exception ex) {
    }
  }
}
