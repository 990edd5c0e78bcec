/*
 * Builds the settings screen for the BGV effect: one profile spinner and one toggle for each of
 * three outputs (headphones at index 0, speakers at 1, Bluetooth at 2), plus on/off, hear, wide
 * and HP controls. ProfileCatalog reads profile names and descriptions from .bgva/.bgvx assets and
 * a description.txt in each BGV_Profiles folder, and ProfileAdapter shows them. Each control saves
 * its state to prefs through the shared prefsEditor and passes values to MediaUtils.setSfxParam.
 * The stored output index decides which toggle, spinner and HP settings are live. onCreate must
 * create the toggles and spinners before setControlsEnabled runs, because that method uses them
 * and reapplies the stored output.
 */
package com.selneria.jetaudio.SFX;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import unnamed.AdsUtils;
import unnamed.BuildUtils;
import unnamed.FeatureFlags;
import unnamed.Logger;

public class JpBGVSettingWnd extends JpSfxSettingWnd_Base implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	/**
	 * Syncs the on/off toggle and every dependent control with the boolean "Flag" extra, which is
	 * false when absent. It calls setControlsEnabled, so it relies on onCreate having built the
	 * controls before the receiver is registered.
	 */
	public BroadcastReceiver flagReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final boolean bFlag = intent.getBooleanExtra("Flag", false);
			onOffToggle.setSelected(bFlag);
			setControlsEnabled(bFlag);
		}
	};

	public ProfileAdapter bluetoothProfiles, headphoneProfiles, speakerProfiles;
	public Spinner bluetoothSpinner, headphoneSpinner, speakerSpinner;

	public ImageButton bluetoothToggle, headphoneToggle, speakerToggle;
	public Button minusOneButton, plusOneButton;
	public ImageButton onOffToggle;
	public ImageButton hearToggle;
	public ImageButton wideToggle;
	public Spinner wideSpinner;
	public ImageButton hpToggle;
	public Spinner hpSpinner;
	/**
	 * Created once in onCreate and shared by every handler. Each write path calls commit itself,
	 * so later prefs reads in the same handler see the new value.
	 */
	public SharedPreferences.Editor prefsEditor;

	/**
	 * Spinner adapter for one output's profiles. It keeps its own copy of the names for lookups,
	 * plus the description map and the highlighted row.
	 */
	public class ProfileAdapter extends ArrayAdapter<String> {
		public ArrayList<String> items = new ArrayList<String>();
		public Map<String, String> itemDescriptions = null;
		/**
		 * Stays -1 until a profile is selected, so no dropdown row is highlighted at first.
		 */
		public int selectedIndex = -1;
		public ProfileAdapter(Context context, int resource, String[] objects, Map<String, String> descriptions) {
			super(context, resource, objects);
			items.addAll(Arrays.asList(objects.clone()));
			itemDescriptions = descriptions;
		}

		/**
		 * Inflates a fresh view on every call and ignores convertView. The layout id tells the
		 * closed spinner view apart from a dropdown row.
		 */
		public final View buildView(int resourceId, int position, View convertView, ViewGroup parent) {
			View inflated = (View)JpBGVSettingWnd.this.getLayoutInflater().inflate(resourceId, parent, false);
			String name = (String)items.get(position);

			TextView tv = (TextView)inflated.findViewById(R.id.name);
			// highlight the current profile in the dropdown list
			if (resourceId == R.layout.bgv_profile_sp_dropdown && selectedIndex == position) {
				inflated.setBackgroundResource(R.drawable.drawer_list_current_bg_selector);
			}
			tv.setText(name);

			// Only layouts that contain a descriptions TextView show the text from the description
			// map.
			tv = (TextView)inflated.findViewById(R.id.descriptions);
			if (tv != null) {
				try {
					tv.setText(itemDescriptions.get(name));
				}
				catch (ArrayIndexOutOfBoundsException e) {
					tv.setText("");
				}
			}

			return inflated;
		}

		/**
		 * Returns "" instead of throwing when the position is outside the list. For example,
		 * itemAt(7) on a five-item list gives "".
		 */
		public String itemAt(int position) {
			try {
				return items.get(position);
			}
			catch (Exception e) {
			}
			return "";
		}

		/**
		 * A missing name maps to 0, so a stored profile that no longer exists falls back to the
		 * first entry.
		 */
		public int indexOfName(String name) {
			int rv = items.indexOf(name);
			if (rv >= 0) {
				return rv;
			}

			return 0;
		}

		public void setSelectedIndex(int idx) {
			selectedIndex = idx;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return buildView(R.layout.bgv_profile_sp_dropdown, position, convertView, parent);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return buildView(R.layout.bgv_profile_sp, position, convertView, parent);
		}
	}

	/**
	 * Collects profile names and descriptions for one asset folder when it is built. It scans the
	 * folder first, then reads descriptions, and each step swallows its own errors, so a missing
	 * folder or file gives empty data.
	 */
	public class ProfileCatalog {
		public Map<String, String> tags = new HashMap<String, String>();
		public ArrayList<String> names = new ArrayList<String>();
		public Map<String, String> descriptions = new HashMap<String, String>();
		public String folder;
		public ProfileCatalog(String folderName) {
			folder = folderName;
			scanAssets(folder);
			loadDescriptions(folder);
		}

		public Map<String, String> getDescriptions() {
			return descriptions;
		}
		public String[] getNames() {
			return names.toArray(new String[names.size()]);
		}
		/**
		 * Parses description.txt line by line after removing tabs. For "Foo.bgva:Warm", the last
		 * colon splits the line into name "Foo.bgva" and text "Warm", and then the extension is
		 * removed to give the key "Foo". A line with no colon, or with a colon only at index 0,
		 * becomes a name with an empty description.
		 */
		public final void loadDescriptions(String folderPath) {
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open(folderPath + "/" + "description.txt"), "UTF-8"));
				String line;
				while ((line = br.readLine()) != null) {
					line = line.replaceAll("\\t", "");
					String descr = "";
					String name = "";
					int pos = line.lastIndexOf(":");
					if (pos > 0) {
						name = line.substring(0, pos);
						descr = line.substring(pos + 1);
					}
					else {
						name = line;
					}

					if (name.endsWith("bgva") || name.endsWith("bgvx")) {
						pos = name.lastIndexOf(".");
						if (pos != -1) {
							name = name.substring(0, pos);
						}
					}
					// A repeated name overwrites the earlier description.
					descriptions.put(name, descr);
				}
				br.close();
			}
			catch (IOException e) {
			}
		}

		/**
		 * Lists the folder, sorts it without regard to case, and keeps only names ending in bgva
		 * or bgvx, with everything from the last dot removed. "alpha.bgva" and "Beta.bgvx"
		 * therefore become "alpha" and "Beta", in that order.
		 */
		public void scanAssets(String folderPath) {
			String[] list;
			try {
				list = getAssets().list(folderPath);
				if (list != null) {
					Arrays.sort(list, new NameComparator());
					for (String fname : list) {
						if (fname.endsWith("bgva") || fname.endsWith("bgvx")) {
							int pos = fname.lastIndexOf(".");
							if (pos != -1) {
								fname = fname.substring(0, pos);
							}
							names.add(fname);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class NameComparator implements Comparator<String> {

			@Override
			public int compare(String object1, String object2) {
				return object1.compareToIgnoreCase(object2);
			}
		}
	}

	/**
	 * Builds the three profile spinners from their asset folders with this activity as their
	 * listener. It then restores the saved selection for each, which needs the adapters fields to
	 * be assigned first.
	 */
	private void initSpinners() {
		bluetoothSpinner = (Spinner)findViewById(R.id.bluetooth_option_spinner);
		headphoneSpinner = (Spinner)findViewById(R.id.headphone_option_spinner);
		speakerSpinner = (Spinner)findViewById(R.id.speaker_option_spinner);
		ProfileCatalog catalog;
		ProfileAdapter arrayAdapterA, arrayAdapterB;

		// one profile spinner per output: Bluetooth, headphones, speakers
		catalog = new ProfileCatalog("BGV_Profiles/Bluetooth");
		arrayAdapterA = new ProfileAdapter(JpBGVSettingWnd.this, R.layout.bgv_profile_sp, catalog.getNames(), catalog.getDescriptions());
		bluetoothSpinner.setAdapter(bluetoothProfiles = arrayAdapterA);
		bluetoothSpinner.setOnItemSelectedListener(this);

		catalog = new ProfileCatalog("BGV_Profiles/Headphones");
		arrayAdapterB = new ProfileAdapter(this, R.layout.bgv_profile_sp, catalog.getNames(), catalog.getDescriptions());
		headphoneSpinner.setAdapter(headphoneProfiles = arrayAdapterB);
		headphoneSpinner.setOnItemSelectedListener(this);

		catalog = new ProfileCatalog("BGV_Profiles/Speakers");
		arrayAdapterB = new ProfileAdapter(this, R.layout.bgv_profile_sp, catalog.getNames(), catalog.getDescriptions());
		speakerSpinner.setAdapter(speakerProfiles = arrayAdapterB);
		speakerSpinner.setOnItemSelectedListener(this);

		restoreProfileSelections();
	}

	/**
	 * These toggles must exist before setControlsEnabled runs, because it calls them without null
	 * checks.
	 */
	private void initToggleButtons() {
		bluetoothToggle = (ImageButton)findViewById(R.id.bluetooth_option_toggle_buton);
		bluetoothToggle.setOnClickListener(this);

		headphoneToggle = (ImageButton)findViewById(R.id.headphone_option_toggle_button);
		headphoneToggle.setOnClickListener(this);

		speakerToggle = (ImageButton)findViewById(R.id.speaker_option_toggle_button);
		speakerToggle.setOnClickListener(this);
	}

	/**
	 * The help and close buttons are optional in the layout, so both lookups are null-checked.
	 */
	private void initButtons() {
		Button button = (Button)findViewById(R.id.help);
		if (null != button) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String msg = getString(R.string.sfx_bgv_description);
					new AlertDialog.Builder(JpBGVSettingWnd.this)
						.setTitle(getString(R.string.sfx_bgv_name_short))
						.setMessage(msg)
						.setNegativeButton(R.string.close, null)
						.show();
				}
			});
		}

		ImageButton imgBtn = (ImageButton)findViewById(R.id.close);
		if (null != imgBtn) {
			imgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Enables or disables the interactive buttons. It then reloads the stored output index and
	 * reapplies that output's toggle, spinner dimming and HP state without saving.
	 */
	private void setControlsEnabled(boolean bOn) {
		bluetoothToggle.setEnabled(bOn);
		headphoneToggle.setEnabled(bOn);
		speakerToggle.setEnabled(bOn);

		if (null != plusOneButton) {
			plusOneButton.setEnabled(bOn);
		}

		if (null != minusOneButton) {
			minusOneButton.setEnabled(bOn);
		}

		if (null != hpToggle) {
			hpToggle.setEnabled(bOn);
		}

		if (null != wideToggle) {
			wideToggle.setEnabled(bOn);
		}

		// Output index 0 is the default, which means headphones.
		int ndx = prefs.getInt(MediaUtils.getBgvOutputKey(this), 0);
		updateDependentControls(ndx);
		applyPreset(ndx, false);
	}

	@Override
	public String getProductTitle() {
		return getString(R.string.sfx_bgv_name);
	}

	@Override
	public String getButtonLabel() {
		return getString(R.string.sfx_bgv_name_short);
	}

	@Override
	public String getProductSku() {
		return AdsUtils.bgvSku;
	}

	@Override
	public String getPurchaseUrl() {
		return "http://www.bongioviacoustics.com";
	}

	/**
	 * Reloads the on, hear and wide flags from prefs after the base class handles the profile
	 * change. It then refreshes control states and the three profile selections to match.
	 */
	@Override
	public void onSfxProfileChanged(int sfx, int group) {
		super.onSfxProfileChanged(sfx, group);
		final boolean bFlag = prefs.getBoolean(MediaUtils.getBgvOnKey(this), false);
		final boolean bWideFlag = prefs.getBoolean(MediaUtils.getBgvWideKey(this), false);

		onOffToggle.setSelected(bFlag);

		boolean hearFlag = prefs.getBoolean(MediaUtils.getBgvHearKey(this), false);
		if (null != hearToggle) {
			hearToggle.setSelected(hearFlag);
		}

		if (null != wideToggle) {
			wideToggle.setSelected(bWideFlag);
		}

		setControlsEnabled(bFlag);
		restoreProfileSelections();
	}

	@Override
	public boolean isPurchased() {
		return AdsUtils.isBgvPurchased();
	}

	/**
	 * Moves the active output's spinner by direction and wraps at both ends. With five profiles,
	 * +1 from position 4 gives 5, which is not below the count, so the result is 0; -1 from
	 * position 0 gives -1, so the result is 4. Nothing is saved here: setSelection leads to
	 * onItemSelected, which stores and applies the profile.
	 */
	public final void stepPreset(int direction) {
		int value = prefs.getInt(MediaUtils.getBgvOutputKey(this), 0);
		switch (value) {
		case 0: { //headphone mode
				value = 0;
				int pos = headphoneSpinner.getSelectedItemPosition() + direction;
				if (pos < headphoneSpinner.getCount()) {
					value = pos < 0 ? headphoneSpinner.getCount() - 1 : pos;
				}
				headphoneSpinner.setSelection(value);
				headphoneProfiles.setSelectedIndex(value);
			}
			break;
		
		case 1: { //speaker mode
				int pos = speakerSpinner.getSelectedItemPosition() + direction;
				value = 0;
				if (pos < speakerSpinner.getCount()) {
					value = pos < 0 ? speakerSpinner.getCount() - 1 : pos;
				}
				speakerSpinner.setSelection(value);
				speakerProfiles.setSelectedIndex(value);
			}
			break;
		
		case 2: { //bluetooth mode
				int pos = bluetoothSpinner.getSelectedItemPosition() + direction;
				value = 0;
				if (pos < bluetoothSpinner.getCount()) {
					value = pos < 0 ? bluetoothSpinner.getCount() - 1 : pos;
				}
				bluetoothSpinner.setSelection(value);
				bluetoothProfiles.setSelectedIndex(value);
			}
			break;
		
		default:
			break;
		}
	}

	/**
	 * Marks one output (0 headphones, 1 speakers, 2 Bluetooth) as current. Its toggle is lit only
	 * while the effect is on, and the spinners of the other outputs are dimmed. It loads that
	 * output's own HP flag and mode into the HP controls. With save set, it sends the output's
	 * stored profile, HP flag and HP mode on and commits the output index.
	 */
	public final void applyPreset(int preset, boolean save) {
		// The three arrays are ordered by output index, so position i in each array refers to the
		// same output.
		int[] toggleBtnIds = {
			R.id.headphone_option_toggle_button,
			R.id.speaker_option_toggle_button,
			R.id.bluetooth_option_toggle_buton };
		int[] spinnerBtnIds = {
			R.id.headphone_option_spinner,
			R.id.speaker_option_spinner,
			R.id.bluetooth_option_spinner };
		boolean[] flags = {false, false, false};
		boolean[] selectedPreset = {false, false, false};
		String[] presetSaveKeys = {
			"BGV_headphone_preset",
			"BGV_speaker_preset",
			"BGV_bluetooth_preset" };
		String[] presetNames = {"Headphones", "Speakers", "Bluetooth" };
		boolean bFlag = prefs.getBoolean(MediaUtils.getBgvOnKey(this), false);
		// With the effect off, every toggle is cleared and every spinner is dimmed. The preset is
		// still recorded for saving.
		if (bFlag && preset >= 0 && preset < 3) {
			flags[preset] = true;
		}

		if (preset >= 0 && preset < 3) {
			selectedPreset[preset] = true;
		}
		for (int i = 0; i < 3; i++) {
			ImageButton toggle = (ImageButton)findViewById(toggleBtnIds[i]);
			toggle.setSelected(flags[i]);
			View spinner = findViewById(spinnerBtnIds[i]);
			setViewActive(spinner, flags[i]);
		}

		bFlag = prefs.getBoolean(MediaUtils.getBgvHpFlagKey(this, preset), false);
		if (null != hpToggle) {
			hpToggle.setSelected(bFlag);
		}

		int ival = prefs.getInt(MediaUtils.getBgvHpModeKey(this, preset), 0);
		if (null != hpSpinner) {
			// Setting the selection can raise onItemSelected for the HP spinner, which writes this
			// mode back under the same output.
			hpSpinner.setSelection(ival, true);
		}

		if (save) {
			int i;
			for (i = 0; i < 3; i ++) {
				if (selectedPreset[i]) {
					// Builds a path such as "Headphones/<name>" from the output's folder and the
					// profile name stored under the prefixed key.
					final String prefsKey = MediaUtils.getPrefsKeyPrefix(this) + presetSaveKeys[i];
					saveProfile(presetNames[i] + "/" + prefs.getString(prefsKey, ""));
				}
			}

			saveFlag("BGV_HP_Flag", bFlag);
			saveIntFlag("BGV_HP_Mode", ival);
			prefsEditor.putInt(MediaUtils.getBgvOutputKey(this), preset);
			prefsEditor.commit();
		}
	}

	/**
	 * Selects each spinner's saved profile, or its built-in default name when none is stored. Any
	 * name not in the list falls back to position 0 through indexOfName.
	 */
	public final void restoreProfileSelections() {
		final String bluetoothPreset = prefs.getString(MediaUtils.getBgvBluetoothProfileKey(this), "[Las Vegas General]");
		final String headphonePreset = prefs.getString(MediaUtils.getBgvHeadphoneProfileKey(this), "[Phoenix Headphones]");
		final String speakerPreset = prefs.getString(MediaUtils.getBgvSpeakerProfileKey(this), "[Toledo Speakers]");
		int pos = bluetoothProfiles.indexOfName(bluetoothPreset);
		bluetoothSpinner.setSelection(pos);
		bluetoothProfiles.setSelectedIndex(pos);

		pos = headphoneProfiles.indexOfName(headphonePreset);
		headphoneSpinner.setSelection(pos);
		headphoneProfiles.setSelectedIndex(pos);

		pos = speakerProfiles.indexOfName(speakerPreset);
		speakerSpinner.setSelection(pos);
		speakerProfiles.setSelectedIndex(pos);
	}

	/**
	 * Finds the on/off, step, hear, wide and HP controls, sets their listeners, and sets their
	 * initial selected state from prefs. Everything except on/off and the HP layout is optional.
	 */
	public final void initBgvControls(boolean bFlag) {
		onOffToggle = (ImageButton)findViewById(R.id.bgv_onoff_toggle_buton);
		onOffToggle.setOnClickListener(this);
		onOffToggle.setSelected(bFlag);

		plusOneButton = (Button)findViewById(R.id.plusoneclick);
		if (null != plusOneButton) {
			plusOneButton.setOnClickListener(this);
		}

		minusOneButton = (Button)findViewById(R.id.minusoneclick);
		if (null != minusOneButton) {
			minusOneButton.setOnClickListener(this);
		}

		bFlag = prefs.getBoolean(MediaUtils.getBgvHearKey(this), false);
		hearToggle = (ImageButton)findViewById(R.id.bgv_hear_toggle_button);
		if (null != hearToggle) {
			hearToggle.setOnClickListener(this);
			hearToggle.setSelected(bFlag);
		}

		bFlag = prefs.getBoolean(MediaUtils.getBgvWideKey(this), false);
		wideToggle = (ImageButton)findViewById(R.id.bgv_wide_toggle_button);
		if (null != wideToggle) {
			wideToggle.setOnClickListener(this);
			wideToggle.setSelected(bFlag);
		}

		hpToggle = (ImageButton)findViewById(R.id.bgv_hp_toggle_button);
		if (null != hpToggle) {
			hpToggle.setOnClickListener(this);
		}

		// Read once and captured by the adapter below, so every closed HP spinner view uses this
		// text size.
		final int nTextSize = getResources().getInteger(R.integer.bgv_spinner_text_size2);

		hpSpinner = (Spinner)findViewById(R.id.bgv_hp_spinner);
		if (null != hpSpinner) {
			ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
					R.layout.eq_preset_sp, getResources().getStringArray(R.array.bgv_hp_modes)) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView tv = (TextView)view;
					tv.setTextSize(nTextSize); // text size taken from resources
					return view;
				}
			};

			adap.setDropDownViewResource(R.layout.sfx_spinner_dropdown_item);
			hpSpinner.setAdapter(adap);
			hpSpinner.setOnItemSelectedListener(this);
		}

		wideSpinner = (Spinner)findViewById(R.id.bgv_wide_spinner);

		View v = findViewById(R.id.bgv_hp_layout);
		// Makes the HP section visible; this lookup has no null check.
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * The order of setup matters. prefsEditor must exist before any handler writes. Toggles and
	 * spinners must exist before setControlsEnabled. The receiver is registered only after every
	 * control it touches has been created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceStated) {
		super.onCreate(savedInstanceStated);
		setContentView(R.layout.bgv_setting);
		prefsEditor = prefs.edit();

		ImageView v = (ImageView)findViewById(R.id.sfx_logo);
		if (null != v) {
			v.setOnClickListener(this);
		}

		setupPurchaseButton();
		final boolean bFlag = prefs.getBoolean(MediaUtils.getBgvOnKey(this), false);
		initToggleButtons();
		initSpinners();
		initBgvControls(bFlag);
		setControlsEnabled(bFlag);
		initButtons();
		Logger.registerReceiver(this, flagReceiver, new IntentFilter("com.selneria.jetaudio.bgvInAppChanged"));
		if (this.getBrowserMode() == 1){
			setupAdLayout();
		}
		this.applyWindowSettings();
		this.applySystemBarColors();
	}

	/**
	 * Sends a boolean as 1 or 0, because setSfxParam is given numbers here.
	 */
	public final void saveFlag(String id, boolean bFlag) {
		int value = bFlag ? 1: 0;
		MediaUtils.setSfxParam(this, id, value);
	}

	public final void saveIntFlag(String id, int value) {
		MediaUtils.setSfxParam(this, id, value);
	}

	public final void saveProfile(String profileName) {
		MediaUtils.setSfxParam(this, "BGV_Profile", profileName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		Logger.unregisterReceiver(this, flagReceiver);
	}

	@Override
	public void onClick(View view) {
		boolean bFlag;
		// The current output index chooses which per-output HP flag key the HP toggle writes.
		final int ndx = prefs.getInt(MediaUtils.getBgvOutputKey(this), 0);
		switch (view.getId() ){
		case R.id.bgv_hear_toggle_button:
			bFlag = !hearToggle.isSelected();
			hearToggle.setSelected(bFlag);
			// Committed before updateDependentControls in the HP and wide cases, because that
			// method reads the new flag back from prefs.
			prefsEditor.putBoolean(MediaUtils.getBgvHearKey(this), bFlag);
			prefsEditor.commit();
			saveFlag("BGV_HEAR_Flag", bFlag);
			break;

		case R.id.bgv_hp_toggle_button:
			bFlag = !hpToggle.isSelected();
			hpToggle.setSelected(bFlag);
			prefsEditor.putBoolean(MediaUtils.getBgvHpFlagKey(this, ndx), bFlag);
			prefsEditor.commit();
			updateDependentControls(ndx);
			saveFlag("BGV_HP_Flag", bFlag);
			break;

		case R.id.bgv_onoff_toggle_buton:
			bFlag = onOffToggle.isSelected();
			bFlag = !bFlag; //toggle it
			onOffToggle.setSelected(bFlag);
			// This is committed before applyPreset, which reads the on flag from prefs to decide
			// whether to light the output toggle.
			prefsEditor.putBoolean(MediaUtils.getBgvOnKey(this), bFlag);
			prefsEditor.commit();
			if (bFlag) {
				applyPreset(ndx, true);
			}
			saveFlag("BGV_Flag", bFlag);
			setControlsEnabled(bFlag);
			break;

		case R.id.bgv_wide_toggle_button:
			bFlag = !wideToggle.isSelected();
			wideToggle.setSelected(bFlag);
			prefsEditor.putBoolean(MediaUtils.getBgvWideKey(this), bFlag);
			prefsEditor.commit();
			updateDependentControls(ndx);
			saveFlag("BGV_WIDE_Flag", bFlag);
			break;

		case R.id.plusoneclick:
			stepPreset(1);
			break;

		case R.id.minusoneclick:
			stepPreset(-1);
			break;

		// The Bluetooth, headphone and speaker toggles select outputs 2, 0 and 1, matching the
		// array order in applyPreset.
		case R.id.bluetooth_option_toggle_buton:
			applyPreset(2, true);
			break;

		case R.id.headphone_option_toggle_button:
			applyPreset(0, true);
			break;

		case R.id.speaker_option_toggle_button:
			applyPreset(1, true);
			break;

		case R.id.sfx_logo:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bongioviacoustics.com")));
			break;

		case R.id.btnPurchase:
			startPurchase(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on every resume but shows its dialog only while the stored counter is below 1. The
	 * counter goes up even when there is no message to show, so the check passes only once.
	 */
	public final void showWarningIfNeeded() {
		int repeat = prefs.getInt("Bgv_WarningMsgCounter", 0);
		if (repeat < 1) {
			String a, b, msg = "";
			a = String.format(this.getString(R.string.cpu_usage_warning), this.getString(R.string.sfx_bgv_name));
			// The trial text appears only for users who have not purchased.
			if (!AdsUtils.isBgvPurchased()){
				b = String.format(getString(R.string.inapp_msg_try_free), Integer.valueOf(30), getString(R.string.sfx_bgv_name));
				msg = b;
			}
			// When the formatted warning contains "CPU usage", the fixed instruction line is
			// placed before any trial text, separated by a blank line.
			if (a.contains("CPU usage")) {
				if (!TextUtils.isEmpty(msg)) {
					b = "Push the B button to enhance your audio.";
					msg = b + "\n\n" + msg;
				}
				else {
					msg = "Push the B button to enhance your audio.";
				}
			}
			if (!TextUtils.isEmpty(msg)) {
				new AlertDialog.Builder(this)
					.setTitle(getString(R.string.sfx_bgv_name_short))
					.setMessage(msg)
					.setNegativeButton(getString(R.string.close), null)
					.show();
			}

			prefsEditor.putInt("Bgv_WarningMsgCounter", repeat + 1);
			prefsEditor.commit();
		}
	}

	/**
	 * Shows a control as active at full opacity or inactive at half. When
	 * BuildUtils.supportsPartialUpdate() is false, a zero-length AlphaAnimation with fillAfter
	 * holds the alpha in place of setAlpha.
	 */
	public final void setViewActive(final View spinner, boolean activeFlag) {
		if (activeFlag) {
			if (BuildUtils.supportsPartialUpdate()) {
				spinner.setAlpha(1.0f);
			}
			else {
				AlphaAnimation anim = new AlphaAnimation(1.0f, 1.0f);
				anim.setDuration(0);
				anim.setFillAfter(true);
				spinner.startAnimation(anim);
			}
		}
		else {
			if (BuildUtils.supportsPartialUpdate()) {
				spinner.setAlpha(0.5f);
			}
			else {
				AlphaAnimation anim = new AlphaAnimation(0.5f, 0.5f);
				anim.setDuration(0);
				anim.setFillAfter(true);
				spinner.startAnimation(anim);
			}
		}
	}

	/**
	 * The HP spinner is active only when the effect is on and output ndx has its HP flag set. The
	 * wide spinner needs the effect on and the wide flag set.
	 */
	public final void updateDependentControls(int ndx) {
		final boolean bBGVOn = prefs.getBoolean(MediaUtils.getBgvOnKey(this), false);
		final boolean bWideOn = prefs.getBoolean(MediaUtils.getBgvWideKey(this), false);
		final boolean bHpFlag = prefs.getBoolean(MediaUtils.getBgvHpFlagKey(this, ndx), false);

		if (null != hpSpinner) {
			setViewActive((View)hpSpinner, bBGVOn && bHpFlag);
		}

		if (null != wideSpinner) {
			setViewActive((View)wideSpinner, bBGVOn && bWideOn);
		}
	}

	/**
	 * Receives both user picks and selections set in code, such as those from stepPreset,
	 * restoreProfileSelections and applyPreset. One commit at the end covers every case.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.bgv_hp_spinner:
			final int ndx = prefs.getInt(MediaUtils.getBgvOutputKey(this), 0);
			// The HP mode is stored per output, so switching outputs in applyPreset brings back
			// each output's own mode.
			prefsEditor.putInt(MediaUtils.getBgvHpModeKey(this, ndx), position);
			saveIntFlag("BGV_HP_Mode", position);
			break;

		case R.id.bluetooth_option_spinner:
			prefsEditor.putString(MediaUtils.getBgvBluetoothProfileKey(this), bluetoothProfiles.itemAt(position));
			bluetoothProfiles.setSelectedIndex(position);
			// The profile is always remembered, but it is sent on only when this output's toggle
			// is lit, meaning the effect is on and this output is current.
			if (bluetoothToggle.isSelected()) {
				if (FeatureFlags.isDebugMode()) {
					Toast.makeText(this, bluetoothProfiles.itemAt(position) + " is set", Toast.LENGTH_SHORT).show();
				}
				saveProfile("Bluetooth/" + bluetoothProfiles.itemAt( position));
			}
			break;
		
		case R.id.bgv_wide_spinner:
			prefsEditor.putInt("BGV_WIDE_Mode", position);
			// Sends an even value from the position: 0 gives 2, 1 gives 4 and 2 gives 6.
			saveIntFlag("BGV_WIDE_Value", 2 + position * 2);
			break;

		case R.id.headphone_option_spinner:
			prefsEditor.putString(MediaUtils.getBgvHeadphoneProfileKey(this), headphoneProfiles.itemAt(position));
			headphoneProfiles.setSelectedIndex(position);
			if (headphoneToggle.isSelected()) {
				if (FeatureFlags.isDebugMode()) {
					Toast.makeText(this, headphoneProfiles.itemAt( position) + " is set", Toast.LENGTH_SHORT).show();
				}
				saveProfile("Headphones/" + headphoneProfiles.itemAt(position));
			}
			break;
		
		case R.id.speaker_option_spinner:
			prefsEditor.putString(MediaUtils.getBgvSpeakerProfileKey(this), speakerProfiles.itemAt(position));
			speakerProfiles.setSelectedIndex(position);
			if (speakerToggle.isSelected()) {
				if (FeatureFlags.isDebugMode()) {
					Toast.makeText(this, speakerProfiles.itemAt( position) + " is set", Toast.LENGTH_SHORT).show();
				}
				saveProfile("Speakers/" + speakerProfiles.itemAt(position));
			}
			break;
		
		default:
			break;
		}
		prefsEditor.commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume; the counter inside keeps the dialog to a single showing.
		showWarningIfNeeded();
	}
}
