/*
 * Drives an equalizer screen with ten or twenty band sliders, a preamp slider, a preset spinner
 * stepped by a rotary knob and +1/-1 buttons, and a volume knob kept in step with the music
 * stream. Band edits land in the shared 20-entry bandValues array, with values from -10 to 10. In
 * ten-band mode, bar i writes even slot 2i and the odd slots are derived from their neighbours.
 * Band changes are stored through MediaUtils and preferences and pushed out as an EQCHANGE
 * broadcast by sendBandValues. Preamp and on/off changes go through savePreamp.
 */
package com.selneria.jetaudio.SFX;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.ui_component.JRotateImageButton;
import com.selneria.jetaudio.ui_component.VerticalSeekBar;

import unnamed.AdsUtils;
import unnamed.FeatureFlags;
import unnamed.KnobEventListener;
import unnamed.Logger;
import unnamed.PresetTable;
import unnamed.StartupHelper;

/**
 * Implements both the platform SeekBar listener and the VerticalSeekBar listener, so each slider
 * callback exists as two overloads with matching logic; which slider kind is in use is chosen by
 * the browser mode in onCreate.
 */
public class JpEQUserBandSettingWnd extends
JpSfxSettingWnd_Base implements
ServiceConnection,
View.OnClickListener,
AdapterView.OnItemSelectedListener,
VerticalSeekBar.OnSeekBarChangeListener,
SeekBar.OnSeekBarChangeListener
{
    // For volume change.
	public BroadcastReceiver    volumeReceiver;
	/**
	 * Used both to read the music stream's current and maximum volume and to set it when the
	 * volume knob moves.
	 */
	public AudioManager         audioManager;
	/**
	 * Its position is a percentage from 0 to 100 of the music stream's maximum volume, set from
	 * the system at startup and on each volume broadcast.
	 */
	public JRotateImageButton   volumeBoostKnob;
	/**
	 * Each step reported by this knob moves the preset spinner one entry forward or back, wrapping
	 * between positions 0 and 36.
	 */
	public JRotateImageButton   presetKnob;
	/**
	 * True while the user holds the volume knob; the volume receiver skips updates then, so system
	 * broadcasts don't move the knob under the finger.
	 */
	public boolean              volumeUpdating = false;

    // Band frequency and band value controls.
	public final String []      shortFreqLabels = new String[] {"60", "100", "240", "500", "1K", "1.8K", "3.4K", "5.7K", "9K", "13K"};
	/**
	 * Labels for the twenty-band layout. From the second entry on, shortFreqLabels[i] equals
	 * fullFreqLabels[2*i], the slot that ten-band bar i writes; the first short label equals
	 * fullFreqLabels[1].
	 */
	public final String []      fullFreqLabels  = new String[] {"30", "60", "100", "160", "240", "350", "500", "700", "1K","1.4K", "1.8K", "2.4K", "3.4K", "4.4K", "5.7K", "7.2K", "9k", "11K", "13K", "16K"};
	/**
	 * Frequency label views in band order; setBandLabels fills their text, and tapping one resets
	 * that band to zero through onClick.
	 */
	public final int [] bandFreqIds = new int[] {R.id.eq_band1_freq, R.id.eq_band2_freq, R.id.eq_band3_freq, R.id.eq_band4_freq, R.id.eq_band5_freq,
        R.id.eq_band6_freq, R.id.eq_band7_freq, R.id.eq_band8_freq, R.id.eq_band9_freq, R.id.eq_band10_freq,
        R.id.eq_band11_freq, R.id.eq_band12_freq, R.id.eq_band13_freq, R.id.eq_band14_freq, R.id.eq_band15_freq,
        R.id.eq_band16_freq, R.id.eq_band17_freq, R.id.eq_band18_freq, R.id.eq_band19_freq, R.id.eq_band20_freq
	};
	/**
	 * Value text views in band order, loaded into bandValueTexts; they also act as per-band reset
	 * targets in onClick.
	 */
	public final int [] bandValueIds = new int[]{R.id.eq_band1_value, R.id.eq_band2_value, R.id.eq_band3_value, R.id.eq_band4_value, R.id.eq_band5_value,
        R.id.eq_band6_value, R.id.eq_band7_value, R.id.eq_band8_value, R.id.eq_band9_value, R.id.eq_band10_value,
        R.id.eq_band11_value, R.id.eq_band12_value, R.id.eq_band13_value, R.id.eq_band14_value, R.id.eq_band15_value,
        R.id.eq_band16_value, R.id.eq_band17_value, R.id.eq_band18_value, R.id.eq_band19_value, R.id.eq_band20_value
	};
	/**
	 * Slider ids in band order. isBandSeekBarId matches against this table, and each slider's tag
	 * must hold its 1-based band number as a String, which the callbacks parse to index bandValues
	 * and bandValueTexts.
	 */
	public final int [] bandSeekBarIds = new int[]{R.id.eq_band1_seekbar, R.id.eq_band2_seekbar, R.id.eq_band3_seekbar, R.id.eq_band4_seekbar, R.id.eq_band5_seekbar,
        R.id.eq_band6_seekbar, R.id.eq_band7_seekbar, R.id.eq_band8_seekbar, R.id.eq_band9_seekbar, R.id.eq_band10_seekbar,
        R.id.eq_band11_seekbar, R.id.eq_band12_seekbar, R.id.eq_band13_seekbar, R.id.eq_band14_seekbar, R.id.eq_band15_seekbar,
        R.id.eq_band16_seekbar, R.id.eq_band17_seekbar, R.id.eq_band18_seekbar, R.id.eq_band19_seekbar, R.id.eq_band20_seekbar
	};

	// EQ value
	public int []               bandValues = new int[20];
	/**
	 * Declared as ProgressBar so it can hold either slider kind; its raw progress 0..20 is what
	 * gets stored under the preamp key, and the value sent out is progress minus 10.
	 */
	public ProgressBar          preampSeekBar;
	public TextView             preampValueText;
	public TextView             preampResetView;
	/**
	 * Twenty sliders in band order with range 0..20, meaning value plus 10. In ten-band mode only
	 * the first ten are shown, and bar i stands for bandValues[2*i].
	 */
	public ProgressBar [] bandSeekBars;
	/**
	 * Shows each bar's value as a signed number from -10 to 10, updated live while dragging and on
	 * every redraw.
	 */
	public TextView [] bandValueTexts;
	public TextView             resetButton;
	public Button               saveButton;
	/**
	 * Taken once in onCreate and reused; every write path in this class calls commit right after
	 * its puts.
	 */
	public SharedPreferences.Editor   prefsEditor;
	/**
	 * Its selected state mirrors the stored EQ-enabled flag and picks the knob and thumb images in
	 * updatePresetKnob.
	 */
	public ImageButton          eqEnabledButton;
	/**
	 * Its position doubles as the preset index: 0..32 are the built-in presets, 33 and up are user
	 * slots, and the current position is the slot that slider edits are saved into.
	 */
	public Spinner              presetSpinner;
	
	/**
	 * These two step the preset spinner by one, wrapping like the preset knob, and turn the knob
	 * one step to match.
	 */
	public Button               plusOneButton;
	public Button               minusOneButton;
	
	/**
	 * Switches between the ten- and twenty-band layouts; it stays on only when AdsUtils reports
	 * the unlocker as purchased.
	 */
	public ToggleButton		proBandToggle;
	/**
	 * Read from the pEQ_ProBand_Mode preference in onCreate; decides whether bars map one to one
	 * onto bandValues or onto its even slots.
	 */
	public boolean				proBandMode = false;
	
    /**
     * Wires the controls in a fixed order: the band text and slider arrays are built before
     * setExtraBandsVisible, setBandLabels and updatePresetKnob touch them. It then starts
     * listening for music volume changes, which onDestroy undoes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bind to the service.
        mediaLibrary =
            MediaUtils.bindToService(this, this);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.eq_setting);

        prefsEditor =
            prefs.edit();
        
        // check if pro features are available
        if (FeatureFlags.isProAvailable(this) == false) {
        	// Hides the twenty-band toggle when pro features are unavailable; the toggle is still
        	// read and wired below, so a stored twenty-band mode still applies.
        	findViewById(R.id.eq_20band_onoff).setVisibility(View.GONE);
        }
        
        // set up 20 band toggle button
        proBandMode = prefs.getBoolean("pEQ_ProBand_Mode", false);
        proBandToggle = (ToggleButton) findViewById(R.id.eq_20band_onoff);
        // setChecked runs before the listener is attached, so restoring the stored mode here
        // triggers no purchase check or toast.
        proBandToggle.setChecked(proBandMode);
        proBandToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (AdsUtils.isUiUnlockerPurchased(JpEQUserBandSettingWnd.this)) {
						proBandMode = true;
					} else {
						proBandMode = false;
						MediaUtils.showPlusOnlyMessage(
							JpEQUserBandSettingWnd.this,
							getString(R.string.only_for_plus_version_eq));
						// Unchecking fires this listener again with isChecked false, which stores
						// false, hides the extra bands and shows the off message; the return keeps
						// this call from repeating that work.
						proBandToggle.setChecked(false);
						return;
					}
				} else {
					proBandMode = false;
				}
				
				// The mode is persisted first so it survives restarts, then the screen is laid out
				// again: bands 11-20 are shown or hidden, the labels are redone, and the bars are
				// redrawn in the new mapping.
				prefsEditor.putBoolean("pEQ_ProBand_Mode", proBandMode).commit();
				setExtraBandsVisible(proBandMode);
				setBandLabels(true, proBandMode);
				updateBandSeekBars(bandValues, proBandMode);
				// The same bandValues are reused, so switching to ten bands shows only the even
				// slots, and sendBandValues sends odd slots recomputed from them.
				sendBandValues(bandValues, proBandMode);
				if (proBandMode) {
					Toast.makeText(JpEQUserBandSettingWnd.this,
							getString(R.string.eq_20band_on_msg), Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(JpEQUserBandSettingWnd.this,
							getString(R.string.eq_20band_off_msg), Toast.LENGTH_LONG)
							.show();
				}
			}
        	
        });

        // Get audio manager object.
        audioManager =
            (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // Get volume boost knob and set event notifier.
        volumeBoostKnob =
            (JRotateImageButton)findViewById(R.id.eq_volumeboost);
        volumeBoostKnob.setEventNotifier(
            new KnobEventListener() {
                @Override
                public void onAngleChanged(int direction) {
                    // Do nothing.
                }

                // Knob level 0..100 is turned into a fraction of the maximum music volume by
                // setVolumeLevel.
                @Override
                public void onPositionChanged(int level, boolean fromUser) {
                    // Set volume change.
                    setVolumeLevel(level);
                }

                @Override
                public void onTrackingChanged(boolean pressed) {
                    volumeUpdating = pressed;
                }
            }
        );

        // get preset knob and set event notifier.
        presetKnob = (JRotateImageButton)findViewById(R.id.eq_presetRotateButton);
        presetKnob.setNumClicks(8);
        presetKnob.setEventNotifier(
        	new KnobEventListener() {

				@Override
				public void onAngleChanged(int direction) {
					// Forward wraps 36 to 0 through the modulo, and backward from 0 jumps to 36; a
					// changed selection reaches onItemSelected, which loads and sends that preset.
					if (direction == 1) {
						presetSpinner.setSelection(((presetSpinner.getSelectedItemPosition() + 1)) % 37);
					} else if (direction == -1) {
						if ((presetSpinner.getSelectedItemPosition() - 1) < 0) {
							presetSpinner.setSelection(36);
						} else {
							presetSpinner.setSelection(((presetSpinner.getSelectedItemPosition() - 1)) % 37);
						}
					}
				}

				@Override
				public void onPositionChanged(int level, boolean fromUser) {
					
				}

				@Override
				public void onTrackingChanged(boolean pressed) {
					
				}
        });

        // Get audio info.
        float audioVolume =
            (float)audioManager.getStreamVolume(
                AudioManager.STREAM_MUSIC
            );
        // Example: volume 7 of a maximum of 15 gives 7*100/15 = 46.6, truncated to knob position
        // 46.
        float maxAudioVolume =
            (float)audioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC
            );

        // Set initial volume boost level.
        volumeBoostKnob.setPos(
            (int)(audioVolume * 100.0f / maxAudioVolume)
        );

        preampValueText =
            (TextView)findViewById(R.id.eq_preamp_value);
        // Tapping the preamp number resets the preamp to zero, the same as the reset label.
        preampValueText.setOnClickListener(this);
                
        // Initialize band value texts
        bandValueTexts = new TextView[20];
        // This must run before anything redraws the bars, since updateBandSeekBars writes into
        // these texts.
        initBandValueViews();
        
        // Mode 2 selects the vertical slider layout; mode 1 also enables the ad layout further
        // down.
        int browserMode = getBrowserMode();

        // initialize EqualizerSeekBar depends on browserMode
        if (browserMode == 2) {
            // The array's runtime element type must match the init method, since each found view
            // is stored into it; the casts in updateBandThumbs and setupSeekBarListeners rely on
            // the same browser mode.
            bandSeekBars = new VerticalSeekBar[20];
            initVerticalSeekBars(browserMode);
        } else {
            bandSeekBars = new SeekBar[20];
            initSeekBars(browserMode);
        }
        
        // Show or hide the extra bands.
        setExtraBandsVisible(proBandMode);
        
        // Set view listener.
        preampResetView =
            (TextView)findViewById(R.id.eq_preamp_reset);
        preampResetView.setOnClickListener(this);

        // Passing true also attaches the reset click listener to each shown frequency label.
        setBandLabels(true, proBandMode);

        // All twenty value texts get the click listener, but onClick only acts on the bands
        // currently shown.
        for (int cnt = 0; cnt < bandValueIds.length; cnt++) {
            findViewById(bandValueIds[cnt]).setOnClickListener(this);
        }
        
        // set up preset spinner
        presetSpinner =
            (Spinner)findViewById(R.id.presets_spinner);
        // Entries come from the preset name array; the position chosen here is the index used for
        // loading, saving and PresetTable fallbacks.
        ArrayAdapter<String> presetSpinnerAdapter = 
        	new ArrayAdapter<String>(
        			this,
        			R.layout.eq_preset_sp,
        			getResources().getStringArray(R.array.equalizer_preset_modes)) {
			
        	};
        presetSpinnerAdapter.setDropDownViewResource(R.layout.sfx_spinner_dropdown_item);
        
        presetSpinner.setAdapter(presetSpinnerAdapter);
        // With nothing stored, the default string 32 selects preset 32; the stored value is a
        // decimal string written by this class.
        presetSpinner.setSelection(
        	Integer.parseInt(
        		prefs.getString(
        			MediaUtils.getEqPresetKey(this),
        			Integer.toString(32)
        		))
        );
        presetSpinner.setOnItemSelectedListener(this);

        resetButton =
            (Button)findViewById(R.id.eq_reset);
        resetButton.setOnClickListener(this);

        saveButton =
            (Button)findViewById(R.id.eq_save);
        saveButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(JpEQUserBandSettingWnd.this)
                        .setTitle(R.string.user_preset_title)
                        .setNegativeButton(
                            R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                    // Do nothing.
                                }
                            }
                        )
                        .setItems(
                            R.array.equalizer_user_preset_modes,
                            new
                                DialogInterface.OnClickListener() {
                                    // Picking the first entry saves to slot 33, the second to 34,
                                    // and so on; the toast takes its name from the same index of
                                    // the preset name array.
                                    @Override
                                    public void onClick(
                                        DialogInterface dialog,
                                        int item) {
                                        // Store equalizer setting in the user preset slots, which follow the 33 built-in presets.
                                        MediaUtils.saveEqPreset(
                                            JpEQUserBandSettingWnd.this,
                                            item+33,
                                            bandValues
                                        );
                                        
                                        String[] preset_names = getResources().getStringArray(R.array.equalizer_preset_modes);
                                        
                                        Toast.makeText(
                                        	JpEQUserBandSettingWnd.this,
                                        	String.format(getString(R.string.msg_eq_saved), preset_names[item+33]),
                                        	Toast.LENGTH_LONG
                                        ).show();
                                        
                                        // Dismiss dialog.
                                        dialog.dismiss();
                                    }
                                }
                        )
                    .create()
                    .show();
                }
            }
        );

        eqEnabledButton =
            (ImageButton)findViewById(R.id.eq_enabled);
        // Defaults to enabled when the flag was never stored.
        eqEnabledButton.setSelected(
        	prefs.getBoolean(
        			MediaUtils.getEqEnabledKey(this),
        			true
        			)
        );
        
        // Toggle order: flip the selection, store the flag together with the current preset id,
        // commit, send EQ_Flag as 1 or 0, then swap the knob and thumb images.
        eqEnabledButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set selected.
                    v.setSelected(
                        !v.isSelected()
                    );

                    // Save enabled flag.
                    final boolean eqFlag =
                        v.isSelected();

                    prefsEditor.putBoolean(
                        MediaUtils.getEqEnabledKey(JpEQUserBandSettingWnd.this),
                        eqFlag
                    );
                    // getSelectedItemId of an ArrayAdapter equals the position, so this string
                    // matches what onItemSelected stores.
                    prefsEditor.putString(
                    	MediaUtils.getEqPresetKey(JpEQUserBandSettingWnd.this),
                    	Integer.toString((int) presetSpinner.getSelectedItemId())
                    );
                    prefsEditor.commit();

                    // Apply the enabled flag.
                    savePreamp(
                        "EQ_Flag",
                        eqFlag ?
                            1 :
                            0
                    );
                    
                    // Redraws all twenty thumbs in the on or off style and restores the bar
                    // positions from bandValues.
                    updatePresetKnob();
                }
            }
        );

        // Set up plus ONE and minus ONE click handling.
        plusOneButton =
            (Button)findViewById(R.id.plusoneclick);
        plusOneButton.setOnClickListener(this);
        minusOneButton =
                (Button)findViewById(R.id.minusoneclick);
        minusOneButton.setOnClickListener(this);
        
        // Set up advertisement layout.
        if (
            getBrowserMode() == 1
        ) {
            // Only the mode 1 layout gets the ad area.
            setupAdLayout();
        }

        // set preset knob image according to button set state
        updatePresetKnob();
        
        // Request volume change broadcast.
        IntentFilter intentFilter =
            new IntentFilter();
        // Listens for the system volume broadcast by its raw action string; the receiver reads the
        // stream type and the new value from the matching extras.
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        
        volumeReceiver =
            new BroadcastReceiver() {
                // Only music-stream changes move the knob, and only while the user isn't turning
                // it; the level is scaled as at startup, e.g. 10 of 15 gives position 66.
                @Override
				public void onReceive(Context context, Intent intent) {
                    // Check intent.
                    if(
                        intent.getAction().equals(
                            "android.media.VOLUME_CHANGED_ACTION"
                        ) &&
                        intent.getIntExtra(
                            "android.media.EXTRA_VOLUME_STREAM_TYPE",
                            -1
                        ) == AudioManager.STREAM_MUSIC &&
                        !volumeUpdating
                    ) {
                        // Update volume boost level.
                        int streamVolume =
                            intent.getIntExtra(
                                "android.media.EXTRA_VOLUME_STREAM_VALUE",
                                0
                            );
                        int streamMaxVolume =
                            audioManager.getStreamMaxVolume(
                                AudioManager.STREAM_MUSIC
                            );
                        volumeBoostKnob.setPos(
                            (int)(streamVolume * 100.0f / streamMaxVolume)
                        );
                    }
                }
            };
        // Registered with RECEIVER_NOT_EXPORTED; onDestroy unregisters this same receiver.
        Logger.registerReceiverWithFlags(this,
            volumeReceiver,
            intentFilter, Context.RECEIVER_NOT_EXPORTED
        );

        // Apply UI settings from SharedPreference.
        applySystemBarColors();
        setupPurchaseButton();

        // show a full screen ad.
        if( StartupHelper.shouldShowFullAd(this, false, false) ) {
        	showFullAd(false);
        }
        
        // setup close button
		ImageButton closeBtn = (ImageButton) findViewById(R.id.close);
		// The null check lets layouts without a close button work.
		if (closeBtn != null) {
			closeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
    }

    // Shows the sound distortion warning at most twice.
      private void showDistortionWarning() {
          // The counter persists in preferences: at 0 and 1 the toast shows and the count goes up,
          // and from 2 on nothing is shown.
          int eq_Warning_counter = prefs.getInt("EqDistortionMsgCounter", 0);
          if (eq_Warning_counter < 2) {
              Toast.makeText(this, R.string.sound_distortion_msg, Toast.LENGTH_LONG).show();
              prefsEditor.putInt("EqDistortionMsgCounter", eq_Warning_counter + 1);
              prefsEditor.commit();
          }
      }
    
    /**
     * Unregisters the volume receiver so no broadcasts reach the destroyed screen.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unregister volume receiver.
        Logger.unregisterReceiverSafely(
            this,
            volumeReceiver
        );
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Returns whether the id belongs to one of the 20 band seek bars.
    private boolean isBandSeekBarId(int id) {
        // Linear scan of the twenty ids; both slider callback pairs use it to tell band bars from
        // the preamp bar.
        for (int cnt = 0; cnt < bandSeekBarIds.length; cnt++) {
            if (id == bandSeekBarIds[cnt]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles spinner changes from taps, the knob and the +1/-1 buttons: it stores the id as the
     * preset key, loads that preset's twenty values, and pushes them to the bars and the player.
     */
    @Override
    public void onItemSelected(
        AdapterView<?> parent,
        View view,
        int position,
        long id
    ) {
        if (parent.getId() == R.id.presets_spinner) {
            // Save preset flag.
            prefsEditor.putString(
                MediaUtils.getEqPresetKey(JpEQUserBandSettingWnd.this),
                Integer.toString((int)id)
            );
            prefsEditor.commit();

        	// If loading throws, or the returned array has fewer than 20 entries, the catch swaps
        	// in a fresh copy of PresetTable.presets[id]; that replaces the bandValues reference
        	// instead of filling the old array.
        	try {
	            // Set equalizer.
	            int[] bands = MediaUtils.loadEqPreset(this, (int)id);

	            // Copy values to band value array
	            for (int i = 0; i < 20; i++) {
	            	bandValues[i] = bands[i];
	            }
	        } catch (Exception e) {
	        	// Use default preset
	        	bandValues = PresetTable.presets[(int)id].clone();
	        }
        	
        	resetButton.setEnabled(true);
        	
        	updateBandSeekBars(bandValues, proBandMode);
        	// Sending right away makes the new preset take effect without touching a slider.
        	sendBandValues(bandValues, proBandMode);
			
			// Child 0 is the spinner's shown item view, which is set to white on each selection.
			if ((TextView) parent.getChildAt(0) != null) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
	
			}
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    /**
     * Gives live feedback only, updating the text while the thumb moves, so progress 13 shows 3.
     * Values are applied and saved in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(
        SeekBar s,
        int progress,
        boolean fromUser) {
		if (isBandSeekBarId(s.getId())) {
			int band = Integer.parseInt((String) s.getTag()) - 1;
			// Set band value text.
			bandValueTexts[band].setText(
					Integer.toString(
						-10 +
						s.getProgress()
					)
			);
		} else if (s.getId() == R.id.eq_preamp_seekbar) {
            // Set preamp text.
            preampValueText.setText(
                Integer.toString(
                    -10 +
                    s.getProgress()
                )
            );
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar s) {
        // Do nothing.
    }

    /**
     * Applies a slider after release. A band bar updates bandValues, sends all twenty values,
     * warns above 4 and saves into the spinner's current slot. The preamp bar stores its raw
     * progress and sends the shifted value. onClick also calls this directly to reset a band.
     */
    @Override
    public void onStopTrackingTouch(SeekBar s) {
        // Set value.
        int value =
            s.getProgress(); //[0,20]

		if (isBandSeekBarId(s.getId())) {
			    	
            // Get band index from the tag.
            int band = Integer.parseInt((String) s.getTag()) - 1;

            // Progress 0..20 becomes a band value from -10 to 10.
            value += -10;

            // Twenty-band mode writes just the bar's own slot.
            if (proBandMode) {
    			bandValues[band] = value;
    		} else {
    			// In ten-band mode, bar f writes slot 2f and refreshes the odd slots on both
    			// sides. Example: f=3, value 6, slot 8 at 2 and slot 4 at -2 give slot 6=6, slot
    			// 7=(2+6)/2=4 and slot 5=(6-2)/2=2. Integer division truncates toward zero, so
    			// -3/2 gives -1.
    			final int floor = Integer.parseInt((String) s.getTag()) - 1;
    			bandValues[floor * 2] = value; 
    			// The last bar has no right neighbour: slot 19 gets half the value, so 7 gives 3,
    			// and slot 17 averages slots 18 and 16.
    			if (floor == 9) {
    				bandValues[floor * 2 + 1] = value / 2;
    				bandValues[(floor * 2) - 1] = (bandValues[floor * 2] + 
    						bandValues[(floor*2) - 2]) / 2;
    			} else {
    				bandValues[floor * 2 + 1] = (bandValues[floor * 2 + 2] + 
    						value) / 2;
    				// Bar 0 has no odd slot on its left to update.
    				if (floor > 0) {
    					bandValues[(floor * 2) - 1] = (bandValues[floor * 2] + 
        						bandValues[(floor*2) - 2]) / 2;
    				}
    			}
    		}
    			
            // Set band value text.
            bandValueTexts[band].setText(
                Integer.toString(
                    value
                )
            );

            // Sends the whole array; in ten-band mode sendBandValues recomputes the odd slots it
            // sends rather than using the ones stored above.
            sendBandValues(bandValues, proBandMode);
            
            // Show a warning about sound distortion.
            if (value > 4) {
            	// Only values 5 through 10 trigger the warning, which is itself limited to two
            	// showings.
            	showDistortionWarning();
            }
            
            // Edits go into the slot of the selected preset, built-in ones included, and the reset
            // button restores those from PresetTable; save failures are only logged.
            try {
            	MediaUtils.saveEqPreset(
            			this,
            			presetSpinner.getSelectedItemPosition(),
            			bandValues
            	);
            } catch (Exception e1) {
            	e1.printStackTrace();
            }
        } else if (s.getId() == R.id.eq_preamp_seekbar) {
            // Save preamp value.
            prefsEditor.putInt(
            		MediaUtils.getPreampKey(this),
                    value
            );
            // The raw progress is stored, so the default 10 means a preamp of 0;
            // updateBandSeekBars and setupSeekBarListeners read it back the same way.
            prefsEditor.commit();

            // Set equalizer preamp.
            value += -10;

            savePreamp(
                "Preamp",
                value
            );

            // Set preamp value text.
            preampValueText.setText(
                Integer.toString(
                    value
                )
            );
        }
    }

    /**
     * Dispatches on the view id: reset the preset, reset the preamp, step the preset, or reset a
     * single band when its label or value is tapped.
     */
    @Override
    public void onClick(View v) {
        // Set reset values.
        if (v.getId() == R.id.eq_reset) {
            // Restores the chosen preset's factory values and saves them into that slot; if the
            // table lookup or the save throws, the values of entry 32 are used instead and are not
            // saved.
            try {
            	int preset = presetSpinner.getSelectedItemPosition();
				bandValues = PresetTable.presets[preset].clone();
				// Store the default values of the selected preset.
				MediaUtils.saveEqPreset(this, preset, bandValues);
            } catch (Exception e) {
            	e.printStackTrace();
            	bandValues = PresetTable.presets[32].clone();
            }

            // Redraw and send so the bars and the player match the restored values.
            updateBandSeekBars(bandValues, proBandMode);
            sendBandValues(bandValues, proBandMode);
        	
        } 
        
        // handles click on preamp reset and value views
        else if (v.getId() == R.id.eq_preamp_reset || v.getId() == R.id.eq_preamp_value) {
            // Save preamp value.
            prefsEditor.putInt(
            		MediaUtils.getPreampKey(this),
                    preampSeekBar.getMax() / 2
            );
            // Stores the midpoint max/2, which is 10 with the range of 20 set in
            // setupSeekBarListeners, then reads it back to move the bar; the text and the sent
            // value are both 0.
            prefsEditor.commit();

            // Reset the preamp.
            preampSeekBar.setProgress(
                prefs.getInt(
                		MediaUtils.getPreampKey(this),
                    10
                )
            );
            preampValueText.setText(
                Integer.toString(
                    0
                )
            );
            savePreamp(
                "Preamp",
                0
            );
        } else if (v.getId() == R.id.plusoneclick) {
            // The forward step wraps 36 to 0, and rotateStep turns the knob image to match; the
            // changed selection loads the new preset through onItemSelected.
            presetSpinner.setSelection(((presetSpinner.getSelectedItemPosition() + 1)) % 37);
            presetKnob.rotateStep(1);
        } else if (v.getId() == R.id.minusoneclick) {
            // Stepping back from 0 wraps to 36.
            if ((presetSpinner.getSelectedItemPosition() - 1) < 0) {
                presetSpinner.setSelection(36);
            } else {
                presetSpinner.setSelection(((presetSpinner.getSelectedItemPosition() - 1)) % 37);
            }
            presetKnob.rotateStep(-1);
        } else {
            // Reset band values.
            final int browserMode = getBrowserMode();
            // Only shown bands are checked, so taps on labels 11-20 do nothing in ten-band mode.
            int numBands = proBandMode ? 20 : 10;
            for (int cnt = 0; cnt < numBands; cnt++) {
                // Detect frequency and value resets.
                if (v.getId() == bandFreqIds[cnt] ||
                    v.getId() == bandValueIds[cnt]
                ) {
                    // Set seek bar progress.
                    bandSeekBars[cnt].setProgress(10);

                    // Start value update.
                    if (browserMode == 2) {
                        // Progress 10 is value 0; calling onStopTrackingTouch directly applies,
                        // sends and saves it as if the user had released the bar. The cast selects
                        // which overload runs, so it must follow the browser mode.
                        onStopTrackingTouch(
                            (VerticalSeekBar)bandSeekBars[cnt]
                        );
                    } else {
                        onStopTrackingTouch(
                            (SeekBar)bandSeekBars[cnt]
                        );
                    }
                }
            }
        }
    }

    /**
     * Maps knob level 0..100 onto the stream range by truncation: level 46 at a maximum of 15
     * gives 6.9, which is set as 6. The flags argument is 0, so no volume panel is requested.
     */
    public final void setVolumeLevel(
        int level
    ) {
        // Set volume.
        audioManager.getStreamVolume(
            AudioManager.STREAM_MUSIC
        );
        float maxVolume =
            audioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC
            );
        audioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            (int)(
                (
                    (float)level /
                    100.0f
                ) * maxVolume
            ),
            0
        );
    }
    
    /**
     * Labels the first ten or all twenty frequency views; with setClicks true it also makes this
     * class their click listener for band resets. In ten-band mode the hidden labels 11-20 keep
     * whatever text they had.
     */
    public final void setBandLabels(boolean setClicks, boolean proBandMode) {
    	int limit = proBandMode ? bandFreqIds.length : bandFreqIds.length / 2;
    	
		for (int i = 0; i < limit; i++) {
            if (setClicks) {
                // set listener on first
                findViewById(bandFreqIds[i]).setOnClickListener(this);
            }
            
            TextView bFreqView = (TextView) findViewById(bandFreqIds[i]);
            if (proBandMode) {
            	bFreqView.setText(fullFreqLabels[i]);
            } else {
            	bFreqView.setText(shortFreqLabels[i]);
            }
        }
    }
    
    /**
     * Fades the containers of bands 11-20 in or out and sets their visibility; both branches touch
     * exactly these ten views.
     */
    public final void setExtraBandsVisible(boolean visible) {
    	final int[] extraIds = new int[] {
    			R.id.eq_band11,
    			R.id.eq_band12,
    			R.id.eq_band13,
    			R.id.eq_band14,
    			R.id.eq_band15,
    			R.id.eq_band16,
    			R.id.eq_band17,
    			R.id.eq_band18,
    			R.id.eq_band19,
    			R.id.eq_band20
    	};
    	
    	if (visible) {
    		for (int i = 0; i < 10; i++) {
    			RelativeLayout v = (RelativeLayout) findViewById(extraIds[i]);
    			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_medium));
    			v.setVisibility(View.VISIBLE);
    		}
    	} else {
    		for (int i = 0; i < 10; i++) {
    			RelativeLayout v = (RelativeLayout) findViewById(extraIds[i]);
    			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
    			v.setVisibility(View.GONE);
    		}
    	}
    }
    
    /**
     * Horizontal variant: bandSeekBars must already be a twenty-entry SeekBar array.
     */
    public final void initSeekBars(
        int browserMode
    ) {
        // Get preamp seek bar control.
        preampSeekBar =
            (SeekBar)findViewById(R.id.eq_preamp_seekbar);

        // Get band seek bar controls.
        for (int cnt = 0; cnt < bandSeekBarIds.length; cnt++) {
            bandSeekBars[cnt] =
                (SeekBar)findViewById(bandSeekBarIds[cnt]);
        }
        
        setupSeekBarListeners(browserMode);
    }

    /**
     * Vertical variant of the same lookup, used when the browser mode is 2.
     */
    public final void initVerticalSeekBars(
        int browserMode
    ) {
        // Get preamp seek bar control.
        preampSeekBar =
            (VerticalSeekBar)findViewById(R.id.eq_preamp_seekbar);
        
        // Get band seek bar controls.
        for (int cnt = 0; cnt < bandSeekBarIds.length; cnt++) {
            bandSeekBars[cnt] =
                (VerticalSeekBar)findViewById(bandSeekBarIds[cnt]);
        }
        
        setupSeekBarListeners(browserMode);
    }

    /**
     * Expects bandValueTexts to be allocated with twenty entries first.
     */
    public final void initBandValueViews() {
        for (int cnt = 0; cnt < bandValueIds.length; cnt++) {
            bandValueTexts[cnt] =
                (TextView)findViewById(
                    bandValueIds[cnt]
                );
        }
    }
    
    /**
     * Picks the knob's on or off image set from the EQ-enabled button, then redraws the band
     * thumbs in the same style; eqEnabledButton and presetKnob must already exist.
     */
    public final void updatePresetKnob() {	
    	int browserMode = getBrowserMode();
    	
        if (eqEnabledButton.isSelected()) {
    		presetKnob.setImageResource(R.drawable.eq_preset_knob_selector_on);
    		presetKnob.set_drwNormalImage(R.drawable.eq_preset_knob2_normal);
    		presetKnob.set_drwPressedImage(R.drawable.eq_preset_knob2_pressed);
    		updateBandThumbs(browserMode, true, proBandMode);
    	} else {
    		presetKnob.setImageResource(R.drawable.eq_preset_knob_selector);
    		presetKnob.set_drwNormalImage(R.drawable.eq_preset_knob_normal);
    		presetKnob.set_drwPressedImage(R.drawable.eq_preset_knob_pressed);
    		updateBandThumbs(browserMode, false, proBandMode);
    	}
    }
    
    /**
     * Gives all twenty bars a new thumb. When on, it is an animated drawable taken from a
     * throwaway ImageView background and sized to the pressed thumb; when off, the static normal
     * thumb. The cast follows the browser mode, which must match how bandSeekBars was built.
     */
    public final void updateBandThumbs(int browserMode, boolean powerOn, boolean proBandMode) {
    	AnimationDrawable thumbAnimator = null;
    	
        for (int cnt = 0; cnt < 20; cnt++) {          // set thumbs depending on browserMode
            // The max-then-10 progress moves below make each bar change progress after its thumb
            // is swapped; the real values are restored by updateBandSeekBars once the loop ends.
            if (browserMode == 2) {
            	Drawable thumb = null;
            	View anim = null;
            	if (powerOn) {
            		thumb = getResources().getDrawable(R.drawable.eq_seekbar_vert_thumb2_pressed);
            		anim = new ImageView(this);
            		// The ImageView only serves to inflate the animation drawable; a new one per
            		// bar gives each bar its own animator.
            		anim.setBackgroundResource(R.drawable.thumb_animation_v);
            		thumbAnimator = (AnimationDrawable) anim.getBackground();
            		thumbAnimator.setBounds(new Rect(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()));
            	} else {
            		thumb = getResources().getDrawable(R.drawable.eq_seekbar_vert_thumb2_normal);
	                
	                thumb.setBounds(new Rect(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()));
            	}
            	
                ((VerticalSeekBar) bandSeekBars[cnt]).setThumb(powerOn ? thumbAnimator : thumb);
                
                ((VerticalSeekBar) bandSeekBars[cnt]).setThumbOffset(((VerticalSeekBar) bandSeekBars[cnt]).getPaddingTop());
                ((VerticalSeekBar) bandSeekBars[cnt]).setProgress(((VerticalSeekBar) bandSeekBars[cnt]).getMax());
                ((VerticalSeekBar) bandSeekBars[cnt]).setProgress(10);
                if(powerOn && anim != null){
                	thumbAnimator.start();
                }
            } else {        // browserMode = Horizontal
            	// Mirrors the vertical branch with the horizontal thumbs, using the left padding
            	// as the thumb offset.
            	Drawable thumb = null;
            	View anim = null;
            	if (powerOn) {
            		thumb = getResources().getDrawable(R.drawable.eq_seekbar_horz_thumb2_pressed);
            		anim = new ImageView(this);
            		anim.setBackgroundResource(R.drawable.thumb_animation_h);
            		thumbAnimator = (AnimationDrawable) anim.getBackground();
            		thumbAnimator.setBounds(new Rect(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()));
            	} else {
            		thumb = getResources().getDrawable(R.drawable.eq_seekbar_horz_thumb2_normal);
	                
	                thumb.setBounds(new Rect(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()));
            	}
            	((SeekBar) bandSeekBars[cnt]).setThumb(powerOn ? thumbAnimator : thumb);
                    
                ((SeekBar) bandSeekBars[cnt]).setThumbOffset(((SeekBar) bandSeekBars[cnt]).getPaddingLeft());
                ((SeekBar) bandSeekBars[cnt]).setProgress(((SeekBar) bandSeekBars[cnt]).getMax());
                ((SeekBar) bandSeekBars[cnt]).setProgress(10);
                if(powerOn && anim != null){
                	thumbAnimator.start();
                }
           }
        }	
        
        // Restores the real band positions after the thumbs were parked at 10.
        updateBandSeekBars(bandValues, proBandMode);
    }
    
    /**
     * Sets each bar to value+10 and each text to the value; in ten-band mode bar i shows slot 2i,
     * so bar 4 shows bandValues[8]. It also reloads the preamp from preferences, where the default
     * 10 is shown as 0.
     */
    public final void updateBandSeekBars(int[] bandValues, boolean proBandMode) {
    	if (proBandMode) {
    		for (int i = 0; i < 20; i++) {
        		bandSeekBars[i].setProgress(bandValues[i] + 10);
        		bandValueTexts[i].setText(Integer.toString(bandValues[i]));
        	}
    	} else {
    		for (int i = 0; i < 10; i++) {
    			int index = i * 2;
        		bandSeekBars[i].setProgress(bandValues[index] + 10);
        		bandValueTexts[i].setText(Integer.toString(bandValues[index]));
        	}
    	}
    	
        // Get preamp value.
        final int preamp =
            prefs.getInt(MediaUtils.getPreampKey(this), 10);

        // Set equalizer preamp.
        preampValueText.setText(Integer.toString(preamp - 10));
        preampSeekBar.setProgress(preamp);
    }
    
    /**
     * Gives all twenty bars and the preamp a 0..20 range and this class as listener, with the
     * thumb offset set to the padding on the slide axis; the preamp starts at its stored raw
     * progress. The casts must match the browser mode used to build the arrays.
     */
    public final void setupSeekBarListeners(int browserMode) {
        for (int cnt = 0; cnt < 20; cnt++) {
            // Set listener depending on browserMode.
            bandSeekBars[cnt].setMax(20);
            if (browserMode == 2) {
                ((VerticalSeekBar)bandSeekBars[cnt]).setOnSeekBarChangeListener(
                        this
                    );
                        
                int paddingTop =
                        ((VerticalSeekBar)bandSeekBars[cnt]).
                            getPaddingTop();
                        ((VerticalSeekBar)bandSeekBars[cnt]).setThumbOffset(
                    paddingTop
                );
            } else {
                ((SeekBar)bandSeekBars[cnt]).setOnSeekBarChangeListener(
                        this
                    );
                        
                int paddingLeft =
                        ((SeekBar)bandSeekBars[cnt]).getPaddingLeft();
                        
                ((SeekBar)bandSeekBars[cnt]).setThumbOffset(
                    paddingLeft
                );
            }
        }
        
        if (browserMode == 2) {
            ((VerticalSeekBar)preampSeekBar).setOnSeekBarChangeListener(
                this
            );
            ((VerticalSeekBar)preampSeekBar).setMax(20);
            ((VerticalSeekBar)preampSeekBar).setProgress(
                prefs.getInt(MediaUtils.getPreampKey(this), 10)
            );
            int paddingTop =
                ((VerticalSeekBar)preampSeekBar).getPaddingTop();
            
            ((VerticalSeekBar)preampSeekBar).setThumbOffset(
                paddingTop
            );
        } else {
            ((SeekBar)preampSeekBar).setOnSeekBarChangeListener(
                this
            );
            ((SeekBar)preampSeekBar).setMax(20);
            ((SeekBar)preampSeekBar).setProgress(
                prefs.getInt(MediaUtils.getPreampKey(this), 10)
            );
            int paddingLeft =
                ((SeekBar)preampSeekBar).getPaddingLeft();
            
            ((SeekBar)preampSeekBar).setThumbOffset(
                paddingLeft
            );
        }
    }

    // Expands 10-band values to 20 bands before sending them.
    public final void sendBandValues(int[] bv, boolean proBand) {
    	// Twenty-band mode sends the array as it is.
    	if (proBand) {
    		sendEqUpdate(bv);		
    	} else {
    		// Ten-band mode builds a new array from the even slots only, leaving bv untouched; the
    		// first loop copies each even slot into itself and its right neighbour.
    		int[] full = new int[20];
    		for (int i = 0; i < 10; i++) {
	    		full[i * 2] = bv[i * 2];
	    		full[i * 2 + 1] = bv[i * 2];
	    	}
	    	for (int i = 0; i < 10; i++) {
	    		int index = i * 2;
	    		// Odd slots: slot 1 copies slot 0, slot 19 is half of slot 18, and the rest
	    		// average their even neighbours. Example: slots 0 and 18 at 4 and 7 give slot 1 =
	    		// 4 and slot 19 = 3, while slots 2 and 4 at -2 and 6 give slot 3 = 2.
	    		if (i == 0) {
	    			full[index + 1] = full[index];
				} else if (i == 9) {
					full[index + 1] = full[index] / 2;
				} else {
					full[index + 1] = (full[index] + full[index + 2])/2;
				}
	    	}
	    	sendEqUpdate(full);
    	}
    }
    
    /**
     * Puts the twenty values under EQVALUES with the command EQCHANGE on the sound settings update
     * action, then hands the intent to Logger.sendBroadcast.
     */
    public final void sendEqUpdate(int[] bv) {
        Intent intent = new Intent("com.selneria.jetaudio.soundSettingsUpdate");
        intent.putExtra("command", "EQCHANGE");
        intent.putExtra("EQVALUES", bv);
        Logger.sendBroadcast(this, intent);
    }

    /**
     * Forwards one named effect parameter to MediaUtils.setSfxParam; this class calls it with
     * Preamp (-10..10) and EQ_Flag (1 or 0).
     */
    public final void savePreamp(
        String  p,
        int                value
    ) {
        MediaUtils.setSfxParam(
            this,
            p, value
        );
    }

    /**
     * Vertical-bar counterpart of onStopTrackingTouch(SeekBar), with the same slot mapping,
     * warning, send and save steps; a change to either version needs the same change in the other.
     */
    @Override
    public void onStopTrackingTouch(VerticalSeekBar s) {
    		int value = s.getProgress(); // range 0..20
    		if (isBandSeekBarId(s.getId())) {
			// Cache band and value.
            int band =
            Integer.parseInt((String)s.getTag()) - 1;

            int v1 = value - 10;
            if (proBandMode) {
    			bandValues[band] = v1;
    		} else {
    			bandValues[band * 2] = v1;
    			// Last bar: slot 19 gets half the value and slot 17 averages slots 18 and 16.
    			if (band == 9) {        		  
    				bandValues[(band * 2) + 1] = v1 / 2; // middle
    				bandValues[(band * 2) - 1] = (bandValues[band * 2] + 
    						bandValues[(band*2) - 2]) / 2; // left-middle
        		} else {
        			// Other bars: slot 2b+1 averages with its right even neighbour, and for b
        			// above 0, slot 2b-1 averages with its left one.
        			bandValues[(band * 2) + 1] = (bandValues[band * 2] + 
        					bandValues[(band*2) + 2]) / 2;
            					
        			if (band > 0){
        				bandValues[(band * 2) - 1] = (bandValues[band * 2] + 
        						bandValues[(band*2) - 2]) / 2;
        			}
        		}
    		}

            // Set band value text.
            bandValueTexts[band].setText(
                Integer.toString(
                    value - 10
                )
            );
            
            // Send service update message.
            sendBandValues(bandValues, proBandMode);

            // Show a warning about sound distortion.
            if ((value - 10)> 4){
            	showDistortionWarning();
            }

            // Saved into the spinner's current slot; failures are only logged.
            try {
            	// Save equalizer setting.
                MediaUtils.saveEqPreset(
                		this,
                		presetSpinner.getSelectedItemPosition(),
                    bandValues
                );
            } catch (Exception e1) {
            	e1.printStackTrace();
            }            
    	}
        else if (s.getId() == R.id.eq_preamp_seekbar) {
            // Save preamp value.
            prefsEditor.putInt(
                MediaUtils.getPreampKey(this),
                value
            );
            // The raw progress is stored and the shifted value is sent, as in the SeekBar version.
            prefsEditor.commit();

            // Set equalizer preamp.
            value += -10;
    		
            savePreamp("Preamp", value);
            
            // Set preamp value text.
            preampValueText.setText(
                Integer.toString(value)
            );
        }
    }

	// pro product
	@Override
	public boolean isPurchased() {
		// Purchase hooks for the base class: this screen reports nothing purchased and returns
		// empty strings for the URL, SKU, label and title.
		return false;
	}

	@Override
	public String getPurchaseUrl() {
		return "";
	}

	@Override
	public String getProductSku() {
    	return "";
	}

	@Override
	public String getButtonLabel() {
		return "";
	}

	@Override
	public String getProductTitle() {
		return "";
	}

	/**
	 * Vertical-bar twin of onProgressChanged(SeekBar), giving live text only as progress minus 10.
	 */
	@Override
	public void onProgressChanged(VerticalSeekBar s, int progress, boolean fromUser) {

        if (isBandSeekBarId(s.getId())) { 
        	int band =
                Integer.parseInt((String)s.getTag()) - 1;
			// Set band value text.
            bandValueTexts[band].setText(
                Integer.toString(
                    -10 +
                    s.getProgress()
                )
            );
        } else if (s.getId() == R.id.eq_preamp_seekbar) {
            // Set preamp text.
            preampValueText.setText(
                Integer.toString(
                    -10 +
                    s.getProgress()
                )
            );
        }
	}

	/**
	 * Nothing happens at touch start; values are applied on release.
	 */
	@Override
	public void onStartTrackingTouch(VerticalSeekBar s) {
		
	}

	/**
	 * After the base class switches sound profiles, this reloads the screen's preamp, enabled
	 * flag, preset index and band values from preferences for the new profile, then redraws the
	 * bars.
	 */
	@Override
	public void onSfxProfileChanged(int oldProfile, int newProfile) {
		super.onSfxProfileChanged(oldProfile, newProfile);
		
		final int preamp =
	        prefs.getInt(MediaUtils.getPreampKey(this), 10);

	    // Set equalizer preamp.
	    preampValueText.setText(Integer.toString(preamp - 10));
	    preampSeekBar.setProgress(preamp);
	    
	    eqEnabledButton.setSelected(
	    	prefs.getBoolean(
	    			MediaUtils.getEqEnabledKey(this),
	    			true
	    			)
	    );
	    
	    // Falls back to preset 32 when the profile has no stored preset.
	    int preset = Integer.parseInt(
	    		prefs.getString(
	    			MediaUtils.getEqPresetKey(this),
	    			Integer.toString(32)
	    		));
        
        presetSpinner.setSelection(preset);
	    
        // Same load-or-fallback rule as onItemSelected, with PresetTable used when loading throws.
        try {
	        int[] bands = MediaUtils.loadEqPreset(this, preset);

	        // Copy values to band value array
	        for (int i = 0; i < 20; i++) {
	        	bandValues[i] = bands[i];
	        }
        } catch (Exception e) {
        	// Use default preset
        	bandValues = PresetTable.presets[preset].clone();
        }
        
        updateBandSeekBars(bandValues, proBandMode);
	}
	
	/**
	 * Attaches the reset click listener again to all twenty frequency labels after a configuration
	 * change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		for (int i = 0; i < bandFreqIds.length; i++) {
			findViewById(bandFreqIds[i]).setOnClickListener(this);
		} 
	}
}
