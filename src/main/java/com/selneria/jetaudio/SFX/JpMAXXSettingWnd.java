/*
 * Drives the settings screen for a four-part sound effect: bass, treble, stereo width and volume
 * boost. It has a master on/off switch, a preset spinner, three rotary knobs and four mode
 * spinners. onCreate loads the current value set from MaxxPresetStore and then builds the controls
 * in a fixed order, with the master switch last because enableControls needs the toggles and knobs
 * already found. The int array values is the shared state: readValues fills it from the controls,
 * applyValues pushes it back, saveMode stores it under a preset position and broadcastValues sends
 * it. Single changes go out through MediaUtils.setSfxParam, and whole sets go out as a broadcast
 * only while the master switch is on.
 */
package com.selneria.jetaudio.SFX;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.ui_component.JRotateImageButton;

import com.selneria.jetaudio.common.HelpButtonListener;
import com.selneria.jetaudio.common.MaxxChangeReceiver;
import com.selneria.jetaudio.common.MaxxFeatures;
import com.selneria.jetaudio.common.MaxxPresetStore;
import com.selneria.jetaudio.common.PresetSpinnerAdapter;
import com.selneria.jetaudio.common.ToggleLabelAdapter;
import unnamed.AdsUtils;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.common.BassRotateNotifier;
import com.selneria.jetaudio.common.TrebleRotateNotifier;
import com.selneria.jetaudio.common.WideRotateNotifier;
import unnamed.Logger;
import com.selneria.jetaudio.common.EqualizerPresets;

public class JpMAXXSettingWnd extends JpSfxSettingWnd_Base implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Static accessors give code holding an instance the private views; each returns null until
	 * the matching setup step in onCreate has run.
	 */
	public static TextView getBassValueView(JpMAXXSettingWnd JpMAXXSettingWnd) {
		return JpMAXXSettingWnd.bassValueView;
	}
	public static TextView getTrebleValueView(JpMAXXSettingWnd JpMAXXSettingWnd) {
		return JpMAXXSettingWnd.trebleValueView;
	}
	public static TextView getWideValueView(JpMAXXSettingWnd JpMAXXSettingWnd) {
		return JpMAXXSettingWnd.wideValueView;
	}
	public static ImageButton getOnOffButton(JpMAXXSettingWnd JpMAXXSettingWnd) {
		return JpMAXXSettingWnd.onOffButton;
	}

	@Override
	public boolean isPurchased() {
		return AdsUtils.isMaxxAvailable();
	}

	/**
	 * Calls up to three static no-argument boolean methods by reflection and stops at the first
	 * that returns true. The first and third map to primaryState and the second to secondaryState.
	 * If all three return false, the result is an empty string, not null.
	 */
	String getLicenseState() {
		try {
			boolean primary;
			try {
				primary = (Boolean) Class.forName("o.\u14ad").getMethod("\u02cb", null).invoke(null, null);
			} catch (Throwable e) {
				// Reflection wraps an exception thrown by the invoked method in an
				// InvocationTargetException; getCause unwraps it so the outer catch rethrows the
				// original.
				throw e.getCause();
			}
			if (primary) {
				return MaxxFeatures.primaryState;
			}
			boolean secondary;
			try {
				secondary = (Boolean) Class.forName("o.\u14ad").getMethod("\u02cf", null).invoke(null, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			if (secondary) {
				return MaxxFeatures.secondaryState;
			}
			boolean fallback;
			try {
				fallback = (Boolean) Class.forName("o.\u14ad").getMethod("\u02ce", null).invoke(null, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			if (fallback) {
				return MaxxFeatures.primaryState;
			}
			return "";
		} catch (Throwable thrown) {
			// Through rethrow, any checked throwable leaves as-is without a throws clause on this
			// method.
			throw rethrow(thrown);
		}
	}

	@Override
	public String getProductTitle() {
		return getString(R.string.sfx_maxx_name);
	}

	@Override
	public String getButtonLabel() {
		return getString(R.string.sfx_maxx_name_short);
	}

	@Override
	public String getPurchaseUrl() {
		return "http://www.maxx.com";
	}

	@Override
	public String getProductSku() {
		return AdsUtils.maxxSku;
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, both through Logger.
	 */
	private BroadcastReceiver maxxChangeReceiver = new MaxxChangeReceiver(this);

	/**
	 * Layout used by readValues, applyValues and the setup steps: 0 bass flag, 1 bass depth, 2
	 * treble flag, 3 treble depth, 4 wide flag, 5 wide depth, 6 volume boost flag. onCreate
	 * replaces this array with the one from MaxxPresetStore.
	 */
	private int[] values = new int[10];

	private Spinner bassModeSpinner;
	private Spinner trebleModeSpinner;
	private Spinner wideModeSpinner;
	private Spinner volumeModeSpinner;
	private JRotateImageButton bassRotateButton;
	private TextView bassValueView;
	private JRotateImageButton trebleRotateButton;
	private JRotateImageButton wideRotateButton;
	private TextView trebleValueView;
	private TextView wideValueView;
	private ImageButton bassToggleButton;
	private ImageButton trebleToggleButton;
	private ImageButton wideToggleButton;
	private ImageButton volumeBoostToggleButton;
	private ImageButton onOffButton;
	private Button resetButton;
	private Button plusButton;
	private Button minusButton;
	private Spinner presetSpinner;
	/**
	 * Created once in onCreate and reused for every commit made by this screen.
	 */
	private SharedPreferences.Editor prefsEditor;

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.am3d_setting);
		prefsEditor = prefs.edit();

		ImageView imageView = (ImageView) findViewById(R.id.sfx_logo);
		if (imageView != null) {
			imageView.setImageResource(R.drawable.maxx_logo);
			imageView.setOnClickListener(this);
		}
        setupPurchaseButton();

        // Must run before setupToggleButtons and setupRotateValues, which read values.
        values = MaxxPresetStore.loadValues(this, -1);
		setupHelpButton();
		setupPresetSpinner();

		setupModeSpinners();
		setupToggleButtons();

		// setupRotateButtons finds the knobs and labels that setupRotateValues then fills, so
		// their order matters.
		setupRotateButtons();
		setupRotateValues();

		// Runs after the toggles and knobs exist because it calls enableControls, which uses them.
		setupOnOffButton();
		Logger.registerReceiver(this, maxxChangeReceiver, new IntentFilter(
				"com.selneria.jetaudio.maxxInAppChanged"));
		
		// 1 is Configuration.ORIENTATION_PORTRAIT, so the ad layout is set up only in portrait.
		if (getResources().getConfiguration().orientation == 1) {
			setupAdLayout();							
		}
		applyWindowSettings();
	}

	public void onStart() {
		super.onStart();
	}

	protected void onPause() {
		// Stores the current control state into the selected preset slot before the screen leaves
		// the foreground.
		saveMode(presetSpinner.getSelectedItemPosition());
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		Logger.unregisterReceiver(this, maxxChangeReceiver);
		super.onDestroy();
	}

	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
		saveMode(presetSpinner.getSelectedItemPosition());
	}

	/**
	 * Copies only indexes 0 to 6; mode spinner positions are kept separately under their own keys.
	 */
	private void readValues() {
		values[0] = bassToggleButton.isSelected() ? 1 : 0;
		values[1] = bassRotateButton.getPos();
		values[2] = trebleToggleButton.isSelected() ? 1 : 0;
		values[3] = trebleRotateButton.getPos();
		values[4] = wideToggleButton.isSelected() ? 1 : 0;
		values[5] = wideRotateButton.getPos();
		values[6] = volumeBoostToggleButton.isSelected() ? 1 : 0;
	}

	/**
	 * position picks the preset slot; readValues runs first so the slot gets what the controls
	 * show now.
	 */
	private void saveMode(int position) {
		readValues();
        MaxxPresetStore.saveValues(this, position, values);
	}

	private void setupHelpButton() {
		Button button = (Button) findViewById(R.id.help);
		if (button != null) {
			button.setOnClickListener(new HelpButtonListener(this));
		}
	}

	private void setupPresetSpinner() {
		presetSpinner = (Spinner) findViewById(R.id.user_presets_spinner);
		ArrayAdapter<String> adapter = new PresetSpinnerAdapter(this, this,
				R.layout.eq_preset_sp, getResources().getStringArray(
						R.array.maxx_preset_modes));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		presetSpinner.setAdapter(adapter);
		// The selected preset is kept as a string, so a value that is not a number makes parseInt
		// throw NumberFormatException.
		final String selectedMode = prefs.getString("MAXX_Selected_Mode", "0");
		presetSpinner.setSelection(Integer.parseInt(selectedMode));
		presetSpinner.setOnItemSelectedListener(this);
	}

	private void setupOnOffButton() {
		resetButton = (Button) findViewById(R.id.sfx_reset);
		resetButton.setOnClickListener(this);

		plusButton = (Button) findViewById(R.id.plusoneclick);
		plusButton.setOnClickListener(this);
		minusButton = (Button) findViewById(R.id.minusoneclick);
		minusButton.setOnClickListener(this);

		// Defaults to false, so on first run all effect controls start disabled.
		final boolean onoff = prefs.getBoolean("MAXX_Flag", false);
		onOffButton = (ImageButton) findViewById(R.id.sfx_onoff_toggle_buton);
		onOffButton.setBackgroundResource(R.drawable.maxx_onoff_toggle_selector);
		onOffButton.setOnClickListener(this);
		onOffButton.setSelected(onoff);
		enableControls(onoff);
	}

	public static void setControlsEnabled(JpMAXXSettingWnd maxxSettingWnd, boolean enable) {
		maxxSettingWnd.enableControls(enable);
	}

	/**
	 * A knob shows as selected only when both the master switch and its own toggle are on. For
	 * example, with the master switch on and the bass toggle off, the bass knob stays unselected.
	 * Volume boost has no knob, so only its toggle is affected.
	 */
	private void enableControls(boolean onoff) {
		bassToggleButton.setEnabled(onoff);
		trebleToggleButton.setEnabled(onoff);
		wideToggleButton.setEnabled(onoff);
		volumeBoostToggleButton.setEnabled(onoff);
		setRotateSelected(bassRotateButton, onoff && bassToggleButton.isSelected());
		setRotateSelected(trebleRotateButton, onoff && trebleToggleButton.isSelected());
		setRotateSelected(wideRotateButton, onoff && wideToggleButton.isSelected());
	}

	private void setRotateSelected(JRotateImageButton rotateButton, boolean selected) {
		if (selected) {								
			rotateButton.setSelected(true);
		} else {						
			rotateButton.setSelected(false);
		}
	}

	private void setupModeSpinners() {
		try {
			final int spinnerTextSize2 = getResources().getInteger(R.integer.sfx_spinner_text_size2);

			bassModeSpinner = (Spinner) findViewById(R.id.BassToggleLabel);
			String[] bassModes = { "MaxxBass", "MaxxBass 2" };
			ArrayAdapter<String> adapter = new ToggleLabelAdapter(this, this,
					R.layout.eq_preset_sp, bassModes, spinnerTextSize2);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			bassModeSpinner.setAdapter(adapter);
			bassModeSpinner.setSelection(prefs.getInt("MAXX_Bass_Mode", 0));
			bassModeSpinner.setOnItemSelectedListener(this);
			boolean bassModesSelectable;
			try {
				// The reflective result decides whether the bass mode can be changed; when it is
				// false, the spinner stops responding and gets the non-spinner background. The
				// treble spinner gets the same check; the wide and volume spinners do not.
				bassModesSelectable = (Boolean) Class.forName("o.\u14ad").getMethod("\uff65", null).invoke(null, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			if (!bassModesSelectable) {
				bassModeSpinner.setClickable(false);
				// every touch is taken: a hold opens even a spinner that is not clickable
				bassModeSpinner.setOnTouchListener((v, event) -> true);
				bassModeSpinner.setBackgroundResource(R.drawable.sfx_presets_non_spinner_selector);
			}

			trebleModeSpinner = (Spinner) findViewById(R.id.TrebleToggleLabel);
			String[] trebleModes = { "MaxxTreble", "MaxxTreble 2" };
			adapter = new ToggleLabelAdapter(this, this,
					R.layout.eq_preset_sp, trebleModes, spinnerTextSize2);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			trebleModeSpinner.setAdapter(adapter);
			trebleModeSpinner.setSelection(prefs.getInt("MAXX_Treble_Mode", 0));
			trebleModeSpinner.setOnItemSelectedListener(this);
			boolean trebleModesSelectable;
			try {
				trebleModesSelectable = (Boolean) Class.forName("o.\u14ad").getMethod("\uff65", null).invoke(null, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			if (!trebleModesSelectable) {
				trebleModeSpinner.setClickable(false);
				trebleModeSpinner.setOnTouchListener((v, event) -> true);
				trebleModeSpinner.setBackgroundResource(R.drawable.sfx_presets_non_spinner_selector);
			}

			wideModeSpinner = (Spinner) findViewById(R.id.WideToggleLabel);
			String[] wideModes = { "MaxxStereo", "MaxxStereo 2" };
			adapter = new ToggleLabelAdapter(this, this,
					R.layout.eq_preset_sp, wideModes, spinnerTextSize2);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			wideModeSpinner.setAdapter(adapter);
			wideModeSpinner.setSelection(prefs.getInt("MAXX_Wide_Mode", 0));
			wideModeSpinner.setOnItemSelectedListener(this);

			volumeModeSpinner = (Spinner) findViewById(R.id.VolumeBoostToggleLabel);
			String[] volumeModes = { "MaxxVolume", "MaxxVolume 2" };
			adapter = new ToggleLabelAdapter(this, this,
					R.layout.eq_preset_sp, volumeModes, spinnerTextSize2);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			volumeModeSpinner.setAdapter(adapter);
			volumeModeSpinner.setSelection(prefs.getInt("MAXX_Volume_Mode", 0));
			volumeModeSpinner.setOnItemSelectedListener(this);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private void setupToggleButtons() {
		bassToggleButton = (ImageButton) findViewById(R.id.BassToggleButton);
		bassToggleButton.setOnClickListener(this);

		trebleToggleButton = (ImageButton) findViewById(R.id.TrebleToggleButton);
		trebleToggleButton.setOnClickListener(this);

		wideToggleButton = (ImageButton) findViewById(R.id.WideToggleButton);
		wideToggleButton.setOnClickListener(this);

		volumeBoostToggleButton = (ImageButton) findViewById(R.id.VolumeBoostToggleButton);
		volumeBoostToggleButton.setOnClickListener(this);

		// Any positive stored flag counts as on.
		bassToggleButton.setSelected(values[0] > 0 ? true : false);
		trebleToggleButton.setSelected(values[2] > 0 ? true: false);
		wideToggleButton.setSelected(values[4] > 0 ? true: false);
		volumeBoostToggleButton.setSelected(values[6] > 0 ? true: false);
	}

	/**
	 * Each label's click listener, handled in onClick, resets its knob to 50.
	 */
	private void setupRotateValues() {
		int value = values[1];
		bassRotateButton.setPos(value);
		bassValueView.setText(Integer.toString(value));
		bassValueView.setOnClickListener(this);

		value = values[3];
		trebleRotateButton.setPos(value);
		trebleValueView.setText(Integer.toString(value));
		trebleValueView.setOnClickListener(this);

		value = values[5];
		wideRotateButton.setPos(value);
		wideValueView.setText(Integer.toString(value));
		wideValueView.setOnClickListener(this);
	}

	private void setupRotateButtons() {
		bassRotateButton = (JRotateImageButton) findViewById(R.id.Bass_Rotatebutton);
		bassValueView = (TextView) findViewById(R.id.Bass_RotateValue);
		bassRotateButton.setEventNotifier(new BassRotateNotifier(this));

		trebleRotateButton = (JRotateImageButton) findViewById(R.id.Treble_Rotatebutton);
		trebleValueView = (TextView) findViewById(R.id.Treble_RotateValue);
		trebleRotateButton.setEventNotifier(new TrebleRotateNotifier(this));

		wideRotateButton = (JRotateImageButton) findViewById(R.id.Wide_RotateButton);
		wideValueView = (TextView) findViewById(R.id.Wide_RotateValue);
		wideRotateButton.setEventNotifier(new WideRotateNotifier(this));
	}

	public void onClick(View view) {
		// Holds the clicked view's selection state before the click; the toggle cases below invert
		// it.
		boolean onoff = view.isSelected();

		final int id = view.getId();
		switch (id) {
		case R.id.sfx_onoff_toggle_buton:
			// Flips the master switch, stores it through prefsEditor and sends it. Only
			// switching on broadcasts the current knob values. Switching off sends no values and
			// just disables the controls.
			onoff = onOffButton.isSelected() ? false : true;
			onOffButton.setSelected(onoff);
			// The flag goes both to this screen's prefs, which applyValues and setupOnOffButton
			// read, and through saveFlag to MediaUtils.setSfxParam.
			prefsEditor.putBoolean("MAXX_Flag", onoff);
			prefsEditor.commit();
			saveFlag("MAXX_Flag", onoff);

			if (onoff) {
				readValues();
				broadcastValues(values);					
			}
			enableControls(onoff);
			break;
		case R.id.btnPurchase:
			// Logs an analytics event before the purchase flow starts.
			AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "Click_MAXX_Purchase_Button", "0");
            startPurchase(false);
			break;
		case R.id.VolumeBoostToggleButton:
			onoff = onoff ? false : true;
			view.setSelected(onoff);
			saveFlag("MAXX_Volume_Flag", onoff);
			break;
		case R.id.sfx_reset:
			// Starts from preset 10 and uses the selected preset instead when its position is
			// below 11. clone keeps later edits from changing the shared preset table. Nothing is
			// saved here; saveMode stores the result later, for example in onPause or on the next
			// preset change.
			values = EqualizerPresets.Maxx.presets[10].clone();
			if (presetSpinner.getSelectedItemPosition() < 11) {
				values = EqualizerPresets.Maxx.presets[presetSpinner
						.getSelectedItemPosition()].clone();
			}
			applyValues(values, true);
			break;
		case R.id.minusoneclick:
			// Steps back with wrap-around: position 5 goes to 4, and position 0 goes to 10. The
			// selection change reaches onItemSelected, which saves the old slot and loads the new
			// one.
			if (presetSpinner.getSelectedItemPosition() - 1 >= 0) {
				presetSpinner.setSelection((presetSpinner
						.getSelectedItemPosition() - 1) % 11);
			} else {
				presetSpinner.setSelection(10);
			}
			break;
		case R.id.plusoneclick:
			// Steps forward with wrap-around through 11 positions: 4 goes to 5, and 10 gives 11 %
			// 11 = 0.
			presetSpinner
					.setSelection((presetSpinner.getSelectedItemPosition() + 1) % 11);
			break;
		case R.id.BassToggleButton:
			onoff = onoff ? false : true;
			view.setSelected(onoff);
			saveFlag("MAXX_Bass_Flag", onoff);
			// A depth is sent only when its toggle turns on. Turning it off sends just the
			// flag.
			if(onoff){					
				saveIntValue("MAXX_Bass_Depth", bassRotateButton.getPos());
			}
			// The knob follows only the toggle here; disabled views get no clicks and
			// enableControls disables the toggles while the master switch is off, so this runs
			// only while it is on.
			setRotateSelected(bassRotateButton, onoff);								
			break;
		case R.id.TrebleToggleButton:
			onoff = onoff ? false : true;
			view.setSelected(onoff);
			saveFlag("MAXX_Treble_Flag", onoff);
			if(onoff){					
				saveIntValue("MAXX_Treble_Depth", trebleRotateButton.getPos());
			}
			setRotateSelected(trebleRotateButton, onoff);								
			break;
		case R.id.WideToggleButton:
			onoff = onoff ? false : true;
			view.setSelected(onoff);
			saveFlag("MAXX_Wide_Flag", onoff);
			if(onoff){					
				saveIntValue("MAXX_Wide_Depth", wideRotateButton.getPos());
			}
			setRotateSelected(wideRotateButton, onoff);								
			break;
		case R.id.Bass_RotateValue:
			// Tapping a value label resets that knob to 50 and sends it.
			bassRotateButton.setPos(50);
			bassValueView.setText("50");
			saveIntValue("MAXX_Bass_Depth", 50);
			break;
		case R.id.Treble_RotateValue:
			trebleRotateButton.setPos(50);
			trebleValueView.setText("50");
			saveIntValue("MAXX_Treble_Depth", 50);
			break;
		case R.id.Wide_RotateValue:
			wideRotateButton.setPos(50);
			wideValueView.setText(Integer.toString(50));
			saveIntValue("MAXX_Wide_Depth", 50);
			break;
		case R.id.sfx_logo:
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Only the second entry, 30 ms, is used, as a one-shot vibration length.
			long[] pattern = {0, 30};
			vibrator.vibrate(pattern[1]);
			// Opens the effect's web page in whatever app handles VIEW intents.
			Intent browse = new Intent("android.intent.action.VIEW",
					Uri.parse("http://www.maxx.com"));
			startActivity(browse);
			break;
		default:
			break;
		}
	}

	public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long id) {
		switch (adapterView.getId()) {
			case R.id.user_presets_spinner:
				// Saves the controls into the previously selected slot, read from prefs, before
				// the new position is stored. For example, moving from 2 to 3 writes the controls
				// into slot 2, stores "3", then loads and applies slot 3, broadcasting it if the
				// effect is on.
				saveMode(Integer.parseInt(prefs.getString("MAXX_Selected_Mode", "0")));
				if (position >= 0) {
					prefsEditor.putString("MAXX_Selected_Mode", Integer.toString(position));
					prefsEditor.commit();
					values = MaxxPresetStore.loadValues(this, position);
					applyValues(values, true);
				}
				break;
			case R.id.WideToggleLabel:
                // Each mode spinner stores its position locally as an int and also sends it
                // through saveIntValue.
                prefsEditor.putInt("MAXX_Wide_Mode", position).commit();
                saveIntValue("MAXX_Wide_Mode", position);
				break;
			case R.id.VolumeBoostToggleLabel:
                prefsEditor.putInt("MAXX_Volume_Mode", position).commit();
                saveIntValue("MAXX_Volume_Mode", position);
				break;
			case R.id.BassToggleLabel:
				prefsEditor.putInt("MAXX_Bass_Mode", position).commit();
				saveIntValue("MAXX_Bass_Mode", position);
				break;
			case R.id.TrebleToggleLabel:
                prefsEditor.putInt("MAXX_Treble_Mode", position).commit();
                saveIntValue("MAXX_Treble_Mode", position);
				break;
			default:
				break;
		}
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
	}

	private void applyValues(int[] values, boolean uiUpdate) {
        // The master state comes from prefs, not from the on/off button.
        final boolean enabled = prefs.getBoolean("MAXX_Flag", false);
        bassRotateButton.setPos(values[1]);
        bassValueView.setText(Integer.toString(values[1]));
        bassToggleButton.setSelected(values[0] > 0 ? true : false);
        setRotateSelected(bassRotateButton, enabled && bassToggleButton.isSelected());

        trebleRotateButton.setPos(values[3]);
        trebleValueView.setText(Integer.toString(values[3]));
        trebleToggleButton.setSelected(values[2] > 0 ? true : false);
        setRotateSelected(trebleRotateButton, enabled && trebleToggleButton.isSelected());

        wideRotateButton.setPos(values[5]);
        wideValueView.setText(Integer.toString(values[5]));
        wideToggleButton.setSelected(values[4] > 0 ? true : false);
        setRotateSelected(wideRotateButton, enabled && wideToggleButton.isSelected());

        volumeBoostToggleButton.setSelected(values[6] > 0 ? true : false);

        // With uiUpdate false, or with the effect off, only the screen changes and nothing is
        // sent.
        if (uiUpdate && enabled) {					
            broadcastValues(values);
        }

	}

	private void saveFlag(String key, boolean onoff) {
        // Every single-setting change from this screen goes through MediaUtils.setSfxParam.
        MediaUtils.setSfxParam(this, key, onoff);
	}

	public static void saveIntSetting(JpMAXXSettingWnd maxxSettingWnd, String key, int value) {
		maxxSettingWnd.saveIntValue(key, value);
	}

	private void saveIntValue(String key, int value) {
        MediaUtils.setSfxParam(this, key, value);
	}

	private void broadcastValues(int[] values) {
		// Sends the whole array under "VALUES", including any entries past index 6.
		Intent intent = new Intent("com.selneria.jetaudio.soundSettingsUpdate");
		intent.putExtra("command", "MAXXCHANGE");
		intent.putExtra("VALUES", values);
		Logger.sendBroadcast(this, intent);
	}

	// Rethrows a checked throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
