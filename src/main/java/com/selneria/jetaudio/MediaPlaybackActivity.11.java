package com.selneria.jetaudio;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import unnamed.AdsUtils;
import unnamed.BuildUtils;
import unnamed.DisplayUtils;
import unnamed.EqualizerPanel;
import unnamed.FeatureFlags;
import unnamed.Logger;
import unnamed.ThemeSettings;
import unnamed.VisModes;

public class MediaPlaybackActivity 
	extends Activity_Base
	implements
		View.OnClickListener,
		View.OnLongClickListener,
		GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener,
		DialogInterface.OnDismissListener,
		SeekBar.OnSeekBarChangeListener,
		Animation.AnimationListener,
		View.OnCreateContextMenuListener
{
	public ImageButton optionButton;
	public SharedPreferences.Editor prefsEditor;
	public View albumArtAnimView;
	public ImageButton muteButton2;
	public ScrollView lyricScrollView;
	public SeekBar volumeSeekBar;
	public SeekBar panSeekBar;
	public TextView messageTextView;
	public SeekBar volumeSeekBar2;
	public View audioPlayerView;
	public View albumArtContainer3;
	public View balancePanelView;
	public View bottomPanelView;
	public View controlPanelView;
	public ImageView albumArtView2;
	public TextView extraInfoTextView;
	public boolean extendedModeEnabled = false;
	public boolean isEqualizerVisible = false;
	public boolean isVolume2Touching = false;
	public int displayMode = 0;
	public boolean isLaunchingBrowser = false;
	public long lastTouchTime = 0L;
	public boolean visualizationEnabled = false;
	public int lastVolumePercent = 0;
	public boolean visualizationFullscreen = false;
	public boolean canTapToToggle = true;
	public boolean hideStatusBarFullscreen = false;
	public int visualizationFpsMode = 0;
	public boolean wasVisualizationFullscreen = false;

	public boolean gesturesLocked = false;

	public int touchTargetId = -1;
	
	public AudioManager audioManager;
	
	@Override
	public void onSaveInstanceState(Bundle outcicle) { super.onSaveInstanceState(outcicle); }

	public float lastSliderValue = 0f;
	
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
			// Drag distances add up across events, so a slow drag still reaches the 5 dp
			// threshold.
			lastSliderValue += distanceX;
			panValue += distanceY;
			
			if(!gesturesLocked && !isUiUpdatePaused)
			{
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
					updateProgressDisplay();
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

    public boolean isUiUpdatePaused = false;
    
	@Override
	public void onStart() {

        super.onStart();

        Logger.log("MAIN : onStart\n");
        
		// The flag is set in onStop and cleared here and in onResume.
		isSeekingByUser = false;
		
		try
		{
		if(FeatureFlags.isVisualizationSupported())
		{
		if(visualizationEnabled) { setVisualizationEnabled(visualizationEnabled); }
		}
		} catch(Exception e) 	 {}
		
    }

	@Override
	public void onStop()  { 
        super.onStop();    
		Logger.log("MAIN : onStop\n");

		isSeekingByUser = true;
	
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

		isSeekingByUser = false;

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
					if(MediaPlaybackActivity.getSfxButton(MediaPlaybackActivity.this)!=null)
					{
						MediaPlaybackActivity.getSfxButton(MediaPlaybackActivity.this).performClick();
					}
					} catch(Exception e) {}
				}
			}, 50);
			
			prefsEditor.putInt("is_first_run_main_ver", 1).commit();
		}
		
	} catch(Exception e) {}
		
	}
    
    public boolean muted = false;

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
    
    public long seekPosition = -1;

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
    			try { setSystemUiFlag(true, View.SYSTEM_UI_FLAG_FULLSCREEN); } catch(Exception e) { }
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
			boolean light = ThemeSettings.isLightTheme();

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
			updateAlbumArtDisplay();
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
	
	public TextureView visualizationView = null;
	public EqualizerPanel visualizationRenderer = null;
	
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
			if(isDarkTheme())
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

	@Override
	public SubMenu addQuickSettingsSubMenu(Menu menu, int groupId, boolean showExtra)
	{
		SubMenu subMenu = menu.addSubMenu(groupId, 64, 0, getString(R.string.quick_settings));
		subMenu.setHeaderTitle(getResources().getString(R.string.quick_settings));
		subMenu.setIcon(getTintedDrawable(R.drawable.ic_menu_quick_settings));
		addQuickSettingsItems(subMenu, showExtra);
		return subMenu;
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
		handleIntent(getIntent());
		processIntentExtras(getIntent());
		updateTrackInfo(true, false);
		// The value returned by updateProgressDisplay() schedules the next refresh.
		queueNextRefresh(updateProgressDisplay());
		extendedModeEnabled = MediaUtils.isExtendedMode();
		updateButtons(true, false);
		updateFavoriteButton();
	}

	@Override
	public void addQuickSettingsItems(Menu menu, boolean showExtra)
	{
		if(BuildUtils.supportsThemes())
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
		boolean fullVersion = AdsUtils.isFullVersion(this);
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
				int fpsMode = visualizationFpsMode;
				// fps stays 0 unless the visualization is running and the mode is 2, 3 or 4.
				if(fpsMode == 2) fps = 15; else
				if(fpsMode == 3) fps = 30; else
				if(fpsMode == 4) fps = 60;
			}
			setVisualizationFps(fps);
		} catch(Exception e) { }
	}

    public long duration;

	public boolean isSeekingByUser = false;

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

	public ImageButton muteButton;
}
