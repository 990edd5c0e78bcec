/*
 * Shows a compact playback screen on the cover: it binds to the playback service, listens for
 * track and play-state broadcasts, and mirrors the title, artist, play state and a darkened copy
 * of the album art. Buttons, horizontal swipes and double taps call nextTrack, previousTrack or
 * togglePlayback, which move the service and refresh the text at once. With the album-art
 * animation preference on, they leave pendingDirection set so the refresh after the following
 * metachanged broadcast slides the old art out. With it off, they refresh art immediately and set
 * refreshPending so that broadcast skips a duplicate refresh. Opening the cover hands off to a
 * full-screen activity and finishes this one.
 */
package com.selneria.jetaudio.QCircle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selneria.jetaudio.MediaPlaybackActivity;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MusicBrowserActivity;
import com.selneria.jetaudio.R;

import unnamed.Logger;
import unnamed.CoverHelper;
import com.selneria.jetaudio.MediaUtils;
import unnamed.LatencyKeyUtil;

/**
 * Compact playback screen shown on the QuickCircle cover.
 */
public class QCircleActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener,
														 GestureDetector.OnDoubleTapListener, Animation.AnimationListener, ServiceConnection {
	public ImageButton backButton = null;
    public ImageView albumArt = null;
    public ImageView albumArtTemp = null;
    public ImageButton prevButton = null;
    public ImageButton pauseButton = null;
    public ImageButton nextButton = null;
    public ImageButton volumeButton = null;

    public TextView artistView = null;
    public TextView titleView = null;

    public BroadcastReceiver coverReceiver = null;
    public MediaUtils.ServiceToken serviceToken;
    public SharedPreferences preferences;

	public GestureDetector gestureDetector;
    public boolean receiverRegistered = false;
	
	/**
	 * Darkened copy built by updateAlbumArt and shown in albumArt; null while the default image is
	 * shown.
	 */
	public Bitmap currentArt = null;
    /**
     * previousArt is recycled at animation end only when this is true; updateAlbumArt and
     * onAnimationEnd both reset it to false.
     */
    public boolean recycleOldArt = false;
    /**
     * Bitmap shown before the latest art update, kept only so albumArtTemp can slide it out;
     * onAnimationEnd drops it.
     */
    public Bitmap previousArt = null;

    public Animation slideLeftIn, slideRightIn, slideLeftOut, slideRightOut;

    /**
     * Static and lazily filled on the first fling, so all instances share them; 0 means not yet
     * computed.
     */
    public static int flingDistanceThreshold = 0;
    public static int minFlingVelocity = 0;
    /**
     * +1 after nextTrack, -1 after previousTrack, 0 for none; updateAlbumArt reads it to pick a
     * slide direction and then clears it.
     */
    public int pendingDirection = 0;
    /**
     * True when a skip already refreshed text and art, so the next metachanged broadcast skips its
     * refresh once.
     */
    public boolean refreshPending = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        // Binding starts here, but the update methods return early until MediaUtils.service is
        // set, so the first real fill happens in onServiceConnected.
        serviceToken = MediaUtils.bindToService(this, this);
        preferences = MediaUtils.getPreferences(this);
		setContentView(R.layout.qcircle_main);
		View root = findViewById(R.id.quickcircle_layout);

        registerCoverReceiver();
        CoverHelper.setupWindow(this);

        albumArt = (ImageView) findViewById(R.id.albumart);
        albumArtTemp = (ImageView) findViewById(R.id.albumart_temp);
        nextButton = (ImageButton) findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        
        pauseButton = (ImageButton) findViewById(R.id.pause);
        pauseButton.setOnClickListener(this);
        
        prevButton = (ImageButton) findViewById(R.id.prev);
        prevButton.setOnClickListener(this);
        
        artistView = (TextView) findViewById(R.id.artist);
        titleView = (TextView) findViewById(R.id.title);
        // A TextView scrolls as a marquee only while selected; updateTrackInfo toggles this flag
        // to restart the scroll.
        titleView.setSelected(true);

        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        volumeButton = (ImageButton) findViewById(R.id.volume);
        volumeButton.setOnClickListener(this);

        CoverHelper.setupCircleLayout(this, root);

        // The flag keeps the meta receiver from being registered twice; if registration throws,
        // the exception is swallowed and the flag stays false.
        try {
	        if (!receiverRegistered)
	        {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.selneria.jetaudio.metachanged");
                filter.addAction("com.selneria.jetaudio.playstatechanged");
                Logger.registerReceiver(this, metaReceiver, filter);
                receiverRegistered = true;
	        }
		} catch (Exception e) {};

		// Because this activity also implements OnDoubleTapListener, the detector reports double
		// taps to it as well as flings.
		gestureDetector = new GestureDetector(this);		
		// Returning true consumes every touch on the root layout, so the detector sees the full
		// down-move-up sequence it needs to recognise flings and double taps.
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
        // All four animations report to this activity, whose onAnimationEnd hides albumArtTemp and
        // releases previousArt.
        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftIn.setAnimationListener(this);
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightIn.setAnimationListener(this);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideLeftOut.setAnimationListener(this);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        slideRightOut.setAnimationListener(this);

        // With this preference set, the control row is removed and only gestures remain for
        // control.
        if (preferences.getBoolean("playbackwindow_hide_controls_FLAG", false) == true) {
            View v = findViewById(R.id.control_layout);
            if (v != null)
                v.setVisibility(View.GONE);
        }
	}

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.unregisterReceiverSafely(this, coverReceiver);

        // Unregistering the meta receiver and unbinding both sit under receiverRegistered, and an
        // exception in either skips the rest.
        try {
            if (receiverRegistered)
            {
                Logger.unregisterReceiver(this, metaReceiver);
                
                receiverRegistered = false;
                if (serviceToken != null)
                    MediaUtils.unbindFromService(serviceToken);
                serviceToken = null;
            }
        } catch (Exception e) {}
    }

	@Override
	public void onResume() {
		super.onResume();
	}

    @Override
    public void onServiceConnected(ComponentName classname, IBinder obj) {
        // First fill of text, art and play button once the service is reachable.
        updateTrackInfo(true);
        updatePlayButton(-1);
    }

    @Override
    public void onServiceDisconnected(ComponentName classname) {
    }

	/**
	 * Static accessors let the anonymous receiver and runnable reach instance state through an
	 * explicit instance.
	 */
	public static GestureDetector getGestureDetector(QCircleActivity instance) {
		return instance.gestureDetector;
	}

	  public static boolean isRefreshPending(QCircleActivity instance) {
		  return instance.refreshPending;
	  }

	  public static boolean setRefreshPending(QCircleActivity instance, boolean value) {
		  instance.refreshPending = value;
		  return value;
	  }
	  
	  public static void refreshTrackInfo(QCircleActivity instance, boolean updateArt) {
		  instance.updateTrackInfo(updateArt);
	  }
	  
	  public static void updatePlayState(QCircleActivity instance, int delay) {
		  instance.updatePlayButton(delay);
	  }

	  public static TextView getTitleView(QCircleActivity instance) {
		  return instance.titleView;
	  }

	  public BroadcastReceiver metaReceiver = new BroadcastReceiver()
	  {
	      @Override
	      public void onReceive(Context context, Intent intent)
	      {
	    	try {
	          String action = intent.getAction();
	          if (action.equals("com.selneria.jetaudio.metachanged"))
	          {
	            // After a skip with animation off the text and art were already refreshed, so this
	            // broadcast is skipped; the flag is then cleared so only one broadcast is ever
	            // skipped per skip.
	            if (!isRefreshPending(QCircleActivity.this))
	            	refreshTrackInfo(QCircleActivity.this, true);
	            setRefreshPending(QCircleActivity.this, false);
	            updatePlayState(QCircleActivity.this, -1);
	          }
	          else if (action.equals("com.selneria.jetaudio.playstatechanged"))
	          {
	        	  // A play-state change alters only the play button, so the text and art are left
	        	  // as they are.
	        	  updatePlayState(QCircleActivity.this, -1);
	          }
	    	}catch (Exception e)
	    	{e.printStackTrace();}
	      }
	  };

	/**
	 * The cover-open callback opens MediaPlaybackActivity with CLEAR_TOP while music plays,
	 * otherwise MusicBrowserActivity, then finishes this screen; if the service call throws,
	 * nothing is started and the screen stays.
	 */
	public final void registerCoverReceiver() {	
        coverReceiver = CoverHelper.createCoverReceiver(new CoverHelper.CoverListener() {
            
            @Override
            public void onCoverOpened() {
            	try {
                    boolean playeropened = MediaUtils.service.isPlaying();
                    Intent intent = new Intent();
                    if (playeropened)
                    {
                        intent.setClass(QCircleActivity.this, MediaPlaybackActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else {
                        intent.setClass(QCircleActivity.this, MusicBrowserActivity.class);
                        startActivity(intent);
                    }
                    QCircleActivity.this.finish();
            	} catch (Exception e)
                {
                }
            }
            
            @Override
            public void onCoverClosed() {}
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
        // The cover event arrives from outside this app, so the receiver is registered as
        // exported.
        Logger.registerReceiverWithFlags(this, coverReceiver, filter, Context.RECEIVER_EXPORTED);
		
	}
	
	/**
	 * The pause button is selected when the service is not playing and unselected while it plays.
	 */
	public final void updatePlayButton(int delay) {
		if (MediaUtils.service == null)
			return;
		try {
			if (MediaUtils.service.isPlaying())
				pauseButton.setSelected(false);
			else
				pauseButton.setSelected(true);
		} catch (Exception e)
		{ }
	}

    public void updateAlbumArt()
    {
   		if (MediaUtils.service == null)
   			return;
        if (albumArt == null)
            return;
   		try {   		   
        	// The outgoing bitmap is captured before currentArt is replaced so it can still be
        	// animated out.
        	previousArt = currentArt;
        	recycleOldArt = false;

        	Bitmap cover = null;

        	if (MediaUtils.hasCurrentTrack())
        	{
        		cover = MediaUtils.getAlbumArtBitmap(1);
        	}
        	else
        	{
        		cover = null;
        		currentArt = null;
        	}
        	// No art or no track: show the default image, drop the old bitmap and cancel any
        	// pending slide so nothing animates.
        	if (cover == null)
        	{
        		currentArt = null;
        		albumArt.setImageResource(R.drawable.defimage_album_300);
        		previousArt = null;
        		pendingDirection = 0;
        		return;
        	}
            // A fresh bitmap of the same size and config receives the filtered copy, leaving the
            // service's bitmap untouched.
            currentArt = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), cover.getConfig());
        	
        	// Saturation 0.6 is applied first, then red, green and blue are scaled by 0.6 with
        	// alpha kept; a grey pixel of 200 stays grey under saturation and ends at 120.
        	Paint mPaint = new Paint();
        	ColorMatrix cm = new ColorMatrix();
        	cm.setSaturation(0.6f);
        	ColorMatrix matrixRGB = new ColorMatrix();
        	matrixRGB.setScale(0.6f, 0.6f, 0.6f, 1.0f);
        	cm.postConcat(matrixRGB);
        	ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        	mPaint.setColorFilter(f);

        	Canvas c = new Canvas(currentArt);
        	c.drawBitmap(cover, 0, 0, mPaint);
        	albumArt.setImageBitmap(currentArt);

        	if (cover != cover)
        		cover.recycle();
            // The slide runs only after a skip and when there was art to slide out; a positive
            // direction (next) moves the new art in from the right and the old out to the left.
            if (pendingDirection != 0 && previousArt != null)
            {
            	albumArtTemp.setImageBitmap(previousArt);
            	albumArtTemp.setVisibility(View.VISIBLE);
            	if (pendingDirection > 0)
            	{
            		albumArt.startAnimation(slideLeftIn);
            		albumArtTemp.startAnimation(slideLeftOut);
            	}
            	else if (pendingDirection < 0)
            	{
            		albumArt.startAnimation(slideRightIn);
            		albumArtTemp.startAnimation(slideRightOut);
            	}
            }
            else
            	previousArt = null;
            // Cleared so a later broadcast-driven refresh does not replay the slide.
            pendingDirection = 0;
   		} catch (Exception e)
        {
        } 	    	
    }
    
    public final void updateTrackInfo(boolean updateArt) {
    	if (MediaUtils.service == null)
    		return;
    	// Title and artist are passed through convertCharset with this preference value,
    	// defaulting to "8859_1".
    	String codeset = preferences.getString("CharacterSet_Flag", "8859_1");
    	try {
        	if (MediaUtils.hasCurrentTrack()) {
                String title = MediaUtils.service.getTrackName();
                if (title == null) title = "";

                String artist = MediaUtils.service.getArtistName();
                // The media store's unknown marker is replaced with the localized unknown-artist
                // text.
                if (artist != null && artist.equals(MediaStore.UNKNOWN_STRING))
                    artist = getString(R.string.unknown_artist_name);
                if (artist == null) artist = "";

                String album = MediaUtils.service.getAlbumName();
                if (album != null && album.equals(MediaStore.UNKNOWN_STRING))
                    album = getString(R.string.unknown_album_name);

                title = LatencyKeyUtil.convertCharset(title, codeset);
                artist = LatencyKeyUtil.convertCharset(artist, codeset);

                // Only a changed title resets the marquee: it is deselected, set, and reselected
                // after 2000 ms so scrolling restarts from the beginning.
                if (!title.equals(titleView.getText())) {
                	titleView.setSelected(false);
                	titleView.setText(title);
                    // Reset text ellipsise
                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable(){
                    	public void run() {
                    		getTitleView(QCircleActivity.this).setSelected(true);
                    	} 	
                    }, 2000);
                }
        		if (!artist.equals(artistView.getText())) {
        			artistView.setText(artist);
        		}
        	} else {
                // With no current track the title shows the app name and the artist line is
                // cleared.
                titleView.setText(getString(R.string.strAppName));
                artistView.setText("");        		
        	}
		} catch (Exception e)
        {
		}    	
		// Art is refreshed after the text even when the text update threw, because the exception
		// is caught above.
		if (updateArt)
			this.updateAlbumArt();
	}
    
	public final void previousTrack(boolean force) {
    	if (MediaUtils.service == null)
    		return;		
		try {
			// Nothing changes on screen unless the service reports that it moved; force is true
			// for swipes and false for the button.
			if(MediaUtils.service.previous(false, force, false)) {
				if (preferences.getBoolean("playbackwindow_albumart_animation_FLAG", true) == true)
				{
					updateTrackInfo(false);
					pendingDirection = -1;
				}
				else
				{
					updateTrackInfo(true);
					refreshPending = true;
				}
			}
		} catch (Exception e)
        {
        }
	}

	public final void togglePlayback() {
		if (MediaUtils.service == null)
			return;
		try {
	        // Starting playback from no track keeps the value 3; otherwise the service's
	        // togglePlayback result is passed on.
	        int duration = 3;
			if (!MediaUtils.hasCurrentTrack())
				MediaUtils.service.play(false);
			else
				duration = MediaUtils.service.togglePlayback(false);
	        updatePlayButton(duration);
		} catch (Exception e)
        {
        }
	}

	public final void nextTrack() {
		if (MediaUtils.service == null)
			return;
		try {
			MediaUtils.service.next(false);
			// Unlike previousTrack, the screen is refreshed after next without checking a result
			// from the service.
			if (preferences.getBoolean("playbackwindow_albumart_animation_FLAG", true) == true)
			{
				updateTrackInfo(false);
				pendingDirection = 1;
			}
			else
			{
				updateTrackInfo(true);
				refreshPending = true;
			}
		} catch (Exception e)
        {
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.next:
				nextTrack();
				break;
			case R.id.pause:
				togglePlayback();
				break;
			case R.id.prev:
				previousTrack(false);
				break;
			case R.id.volume:
			{
				AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
				// ADJUST_SAME with FLAG_SHOW_UI leaves the level unchanged and only shows the
				// system volume panel for the music stream.
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			}
				break;
			}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The distance threshold is 30 dp; at a density of 2.0 that is 60 pixels.
		if (flingDistanceThreshold == 0)
			flingDistanceThreshold = (int) (this.getResources().getDisplayMetrics().density * 30);
		if (minFlingVelocity == 0)
		{
		    final ViewConfiguration vc = ViewConfiguration.get(this.getApplicationContext());
		    minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		}
		
	    float xDistance = Math.abs(e2.getX() - e1.getX());
	    float yDistance = Math.abs(e2.getY() - e1.getY());
	    try {
	
		    // A fling counts only when horizontal travel is at least the vertical travel, exceeds
		    // the threshold and is faster than the system minimum; right-to-left goes to the next
		    // track.
		    if (xDistance >= yDistance
		        	&& (e1.getX() - e2.getX()) > flingDistanceThreshold
		            && Math.abs(velocityX) > minFlingVelocity) {
		    	// Next
		    	try {
		    		nextTrack();
		    	} catch (Exception ex) { ex.printStackTrace(); };
		    } else if (xDistance >= yDistance
		        	&& (e2.getX() - e1.getX()) > flingDistanceThreshold
		            && Math.abs(velocityX) > minFlingVelocity) {
        	// Prev on swipe LEFT_TO_RIGHT Gesture
		    	try {
		    		previousTrack(true);
		    	} catch (Exception ex) { ex.printStackTrace(); };
		    }
	    } catch (Exception ex) { ex.printStackTrace(); };

		// Always returns true, whether or not the fling was used.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Double tap toggles playback the same way as the pause button.
		togglePlayback();
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Both the incoming and outgoing animations end here, so this runs twice per slide; the
		// second pass finds previousArt already null.
		if (albumArtTemp != null)
		{
			albumArtTemp.setImageBitmap(null);
			albumArtTemp.setVisibility(View.INVISIBLE);
		}
		if (previousArt != null)
		{
			if (recycleOldArt)
				previousArt.recycle();
			previousArt = null;
			recycleOldArt = false;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
