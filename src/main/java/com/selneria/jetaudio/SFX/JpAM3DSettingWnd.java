/*
 * A settings screen for the AM3D sound effect: it reads a ten-value settings array from
 * MediaUtils, shows it on toggles, knobs and mode spinners, and sends the user's edits to
 * playback. Single edits go out one parameter at a time through saveIntSetting and
 * saveBooleanSetting, while preset loads, resets and switching the effect on send the whole array
 * through broadcastValues. A master on/off flag, kept in the shared preferences, gates knob
 * highlighting and whether full-array broadcasts are sent; a broadcast receiver can change that
 * flag from outside. The current views are written back into the preset that was last stored as
 * selected when the preset changes, on pause and on configuration change.
 */
package com.selneria.jetaudio.SFX;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.ui_component.JRotateImageButton;

import unnamed.Logger;
import unnamed.KnobEventListener;
import unnamed.AdsUtils;
import unnamed.SfxPresets;

/**
 * Purchase details come from AdsUtils and resource strings; one click handler and one
 * item-selected handler serve every control, dispatching on the view id.
 */
public class JpAM3DSettingWnd extends JpSfxSettingWnd_Base implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    public ImageButton bassToggle;
    public ImageButton trebleToggle;
    public ImageButton wideToggle;
    public ImageButton volumeBoostToggle;
    public JRotateImageButton bassKnob;
    public JRotateImageButton trebleKnob;
    public JRotateImageButton wideKnob;
    public TextView bassValueView;
    public TextView trebleValueView;
    public TextView wideValueView;
    public Spinner bassSpinner;
    public Spinner trebleSpinner;
    public Spinner wideSpinner;
    /**
     * Index layout used by every method here: 0 bass on, 1 bass depth, 2 treble on, 3 treble
     * depth, 4 wide on, 5 wide depth, 6 volume boost on, 7 bass mode, 8 treble mode, 9 wide mode;
     * flags are stored as 1 or 0.
     */
    public int settings[] = new int[10];
    /**
     * Created in onCreate from the inherited prefs; it writes the on/off key and the stored preset
     * number, committing after each write.
     */
    public SharedPreferences.Editor prefsEditor;
    public Spinner presetSpinner;
    public Button resetButton;
    public Button plusOneButton;
    public Button minusOneButton;
    public ImageButton onOffButton;

    /**
     * Registered in onCreate and unregistered in onDestroy; a missing "Flag" extra is read as
     * false, which switches the controls to the off look.
     */
    public BroadcastReceiver flagReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean flag = intent.getBooleanExtra("Flag", false);
            getOnOffButton(JpAM3DSettingWnd.this).setSelected(flag);
            updateEnabledState(JpAM3DSettingWnd.this, flag);
        }
    };

    /**
     * These static accessors give the anonymous listeners and the receiver a way to reach this
     * window's fields and methods.
     */
    public static TextView getBassValueView(JpAM3DSettingWnd context) {
        return context.bassValueView;
    }

    public static TextView getTrebleValueView(JpAM3DSettingWnd context) {
        return context.trebleValueView;
    }

    public static TextView getWideValueView(JpAM3DSettingWnd context) {
        return context.wideValueView;
    }

    public static ImageButton getOnOffButton(JpAM3DSettingWnd context) {
        return context.onOffButton;
    }

    /**
     * Only updates the controls; it neither writes the preference nor sends the flag.
     */
    public static void updateEnabledState(JpAM3DSettingWnd context, boolean flag) {
        context.updateControls(flag);
    }

    /**
     * Sends one knob depth under the given setting name each time a knob moves.
     */
    public static void saveDepth(JpAM3DSettingWnd context, String name, int value) {
        context.saveIntSetting(name, value);
    }

    @Override
    public String getProductTitle() {
        return getString(R.string.sfx_am3d_name);
    }

    @Override
    public String getButtonLabel() {
        return getString(R.string.sfx_am3d_name_short);
    }

    @Override
    public String getProductSku() {
        return AdsUtils.am3dSku;
    }

    @Override
    public String getPurchaseUrl() {
        return "http://www.am3d.com";
    }

    @Override
    public void onSfxProfileChanged(int reqCode, int resCode) {
        super.onSfxProfileChanged(reqCode, resCode);
        // Reloads everything after a profile switch: the on state first, so applySettings below
        // can decide whether to broadcast, then the settings, then the preset position.
        boolean isOn = this.prefs.getBoolean(MediaUtils.getAm3dOnKey(this), false);
        this.onOffButton.setSelected(isOn);
        updateControls(isOn);
        this.settings = MediaUtils.loadAm3dSettings(this, -1);
        applySettings(this.settings, true);
        // The preset number is kept as a string preference, so it is parsed here; a missing key
        // falls back to preset 0.
        this.presetSpinner.setSelection(Integer.parseInt(this.prefs.getString(
                MediaUtils.getAm3dPresetKey(this), "0")));
    }

    @Override
    public boolean isPurchased() {
        return AdsUtils.isAm3dPurchased();
    }

    public void saveSettings(int reqCode, int resCode) {
        savePresetFromSpinner();
    }

    public void updateSfxState() {
    }

    public final void savePresetFromSpinner() {
        // Saves under the spinner's current position, unlike onItemSelected, which saves under the
        // number stored in preferences.
        this.savePreset(this.presetSpinner.getSelectedItemPosition());
    }

    public final void savePreset(int presetNum) {
        // The views are copied into settings first, so the saved array holds what the user
        // currently sees rather than what was last loaded.
        readSettingsFromViews();
        MediaUtils.saveAm3dSettings(this, presetNum, this.settings);
    }

    public final void saveIntSetting(String tag, int v) {
        // Sends one named parameter; full-array updates go through broadcastValues instead.
        MediaUtils.setSfxParam(this, tag, v);
    }

    public final void saveBooleanSetting(String tag, boolean v) {
        MediaUtils.setSfxParam(this, tag, v);
    }

    public final void broadcastValues(int[] settings_values) {
        // Sends all ten values at once with the command "AM3DCHANGE"; the array is passed as is,
        // so its index layout is what the receiver must expect.
        Intent intent = new Intent("com.selneria.jetaudio.soundSettingsUpdate");
        intent.putExtra("command", "AM3DCHANGE");
        intent.putExtra("VALUES", settings_values);

        Logger.sendBroadcast(this, intent);
    }

    /**
     * Each knob sends its depth on every position change, not only when scrolling finishes.
     */
    public final void initKnobs() {
        this.bassKnob = ((JRotateImageButton)findViewById(R.id.Bass_Rotatebutton));
        this.bassValueView = ((TextView)findViewById(R.id.Bass_RotateValue));

        this.bassKnob.setEventNotifier(new KnobEventListener() {
            @Override
            public void onPositionChanged(int pos, boolean scrollIsFinished) {
                JpAM3DSettingWnd.getBassValueView(JpAM3DSettingWnd.this).setText(Integer.toString(pos));
                JpAM3DSettingWnd.saveDepth(JpAM3DSettingWnd.this, "AM3D_Bass_Depth", pos);
            }

            @Override
            public void onAngleChanged(int pos) {

            }

            @Override
            public void onTrackingChanged(boolean isSelected) {

            }
        });

        this.trebleKnob = ((JRotateImageButton)findViewById(R.id.Treble_Rotatebutton));
        this.trebleValueView = ((TextView)findViewById(R.id.Treble_RotateValue));

        this.trebleKnob.setEventNotifier(new KnobEventListener() {
            @Override
            public void onPositionChanged(int pos, boolean scrollIsFinished) {
                JpAM3DSettingWnd.getTrebleValueView(JpAM3DSettingWnd.this).setText(Integer.toString(pos));
                JpAM3DSettingWnd.saveDepth(JpAM3DSettingWnd.this, "AM3D_Treble_Depth", pos);
            }

            @Override
            public void onAngleChanged(int pos) {

            }

            @Override
            public void onTrackingChanged(boolean isSelected) {

            }
        });

        // Dummy
        this.wideKnob = ((JRotateImageButton)findViewById(R.id.Wide_RotateButton));
        this.wideValueView = ((TextView)findViewById(R.id.Wide_RotateValue));

        this.wideKnob.setEventNotifier(new KnobEventListener() {
            @Override
            public void onPositionChanged(int pos, boolean scrollIsFinished) {
                JpAM3DSettingWnd.getWideValueView(JpAM3DSettingWnd.this).setText(Integer.toString(pos));
                JpAM3DSettingWnd.saveDepth(JpAM3DSettingWnd.this, "AM3D_Wide_Depth", pos);
            }

            @Override
            public void onAngleChanged(int pos) {

            }

            @Override
            public void onTrackingChanged(boolean isSelected) {

            }
        });

        // Dummy: the wide knob stays hidden
        this.wideKnob.setVisibility(View.INVISIBLE);
        this.wideValueView.setVisibility(View.INVISIBLE);
        this.wideKnob.setBackgroundResource(R.drawable.eq_knob_bg_dummy);
        this.wideKnob.setImageResource(R.drawable.eq_knob_bg_dummy);
    }

    public final void initKnobValues() {
        // Uses the depth slots 1, 3 and 5; initKnobs must have run first, because the knob and
        // label fields are only assigned there.
        int val = this.settings[1];
        this.bassKnob.setPos(val);
        this.bassValueView.setText(Integer.toString(val));
        // Making the value labels clickable routes their taps to onClick, where each one resets
        // its knob to 50.
        this.bassValueView.setOnClickListener(this);

        val = this.settings[3];
        this.trebleKnob.setPos(val);
        this.trebleValueView.setText(Integer.toString(val));
        this.trebleValueView.setOnClickListener(this);

        val = this.settings[5];
        this.wideKnob.setPos(val);
        this.wideValueView.setText(Integer.toString(val));
        this.wideValueView.setOnClickListener(this);
    }

    public final void initToggleLabels() {
        this.bassSpinner = ((Spinner)findViewById(R.id.BassToggleLabel));
        String[] list = {
                "Z-Bass", "Z-Bass 2"
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.eq_preset_sp, list) {
        };
        adapter.setDropDownViewResource(R.layout.sfx_spinner_dropdown_item);
        this.bassSpinner.setAdapter(adapter);
        this.bassSpinner.setOnItemSelectedListener(this);

        // Slots 7 to 9 hold the mode index, which is also the position in each two-item list, so a
        // stored value of 1 selects the second entry.
        this.bassSpinner.setSelection(this.settings[7]);

        this.trebleSpinner = ((Spinner)findViewById(R.id.TrebleToggleLabel));
        String[] treList = {
                "Z-Treble", "Z-Treble 2"
        };
        adapter = new ArrayAdapter<String>(this, R.layout.eq_preset_sp, treList) {
        };
        adapter.setDropDownViewResource(R.layout.sfx_spinner_dropdown_item);
        this.trebleSpinner.setAdapter(adapter);
        this.trebleSpinner.setOnItemSelectedListener(this);

        this.trebleSpinner.setSelection(this.settings[8]);

        this.wideSpinner = ((Spinner)findViewById(R.id.WideToggleLabel));
        String[] wideList = {
                "Z-Surround", "Z-Surround 2"
        };
        adapter = new ArrayAdapter<String>(this, R.layout.eq_preset_sp, wideList) {
        };
        adapter.setDropDownViewResource(R.layout.sfx_spinner_dropdown_item);
        this.wideSpinner.setAdapter(adapter);
        this.wideSpinner.setOnItemSelectedListener(this);

        this.wideSpinner.setSelection(this.settings[9]);
    }

    public final void initToggleButtons() {
        this.bassToggle = ((ImageButton)findViewById(R.id.BassToggleButton));
        this.bassToggle.setOnClickListener(this);

        this.trebleToggle = ((ImageButton)findViewById(R.id.TrebleToggleButton));
        this.trebleToggle.setOnClickListener(this);

        this.wideToggle = ((ImageButton)findViewById(R.id.WideToggleButton));
        this.wideToggle.setOnClickListener(this);

        this.volumeBoostToggle = ((ImageButton)findViewById(R.id.VolumeBoostToggleButton));
        this.volumeBoostToggle.setOnClickListener(this);

        // Any positive stored flag counts as on; applySettings and readSettingsFromViews use the
        // same rule and write back 1 or 0.
        this.bassToggle.setSelected(this.settings[0] > 0);
        this.trebleToggle.setSelected(this.settings[2] > 0);
        this.wideToggle.setSelected(this.settings[4] > 0);
        this.volumeBoostToggle.setSelected(this.settings[6] > 0);
    }

    public final void initButtons() {
        this.resetButton = ((Button)findViewById(R.id.sfx_reset));
        this.resetButton.setOnClickListener(this);

        this.plusOneButton = ((Button)findViewById(R.id.plusoneclick));
        this.plusOneButton.setOnClickListener(this);

        this.minusOneButton = ((Button)findViewById(R.id.minusoneclick));
        this.minusOneButton.setOnClickListener(this);

        // The on state comes from preferences, not from the settings array, so it survives preset
        // changes.
        boolean isOn = this.prefs.getBoolean(MediaUtils.getAm3dOnKey(this), false);

        this.onOffButton = ((ImageButton)findViewById(R.id.sfx_onoff_toggle_buton));

        this.onOffButton.setImageResource(R.drawable.am3d_onoff_toggle_selector);
        this.onOffButton.setOnClickListener(this);
        this.onOffButton.setSelected(isOn);

        // This call reads the toggles and sets the knobs, so onCreate must have run
        // initToggleButtons and initKnobs before initButtons.
        updateControls(isOn);
    }

    public final void initHelpAndCloseButtons() {
        Button btn = ((Button)findViewById(R.id.help));
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog text is the effect description followed directly by the
                    // distortion notice, which is marked with a leading asterisk.
                    String msg = "";

                    msg += JpAM3DSettingWnd.this.getString(R.string.sfx_am3d_description);
                    msg += ("* " + JpAM3DSettingWnd.this.getString(R.string.sound_distortion_msg));

                    new AlertDialog.Builder(JpAM3DSettingWnd.this).setTitle(
                            JpAM3DSettingWnd.this.getString(R.string.sfx_am3d_name)).setMessage(msg)
                            .setNegativeButton(R.string.close, null).show();
                }
            });
        }

        ImageButton imgBtn = ((ImageButton)findViewById(R.id.close));
        // Both help and close are looked up with null checks, so a layout without either button
        // still works.
        if (imgBtn != null)
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JpAM3DSettingWnd.this.finish();
                }
            });
    }

    public final void initPresetSpinner() {
        this.presetSpinner = ((Spinner)findViewById(R.id.user_presets_spinner));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.eq_preset_sp,
                getResources().getStringArray(R.array.am3d_preset_modes)) {
        };
        adapter.setDropDownViewResource(R.layout.sfx_spinner_dropdown_item);
        this.presetSpinner.setAdapter(adapter);
        // The listener is attached only after the stored selection is set.
        this.presetSpinner.setSelection(Integer.parseInt(this.prefs.getString(
                MediaUtils.getAm3dPresetKey(this), "0")));
        this.presetSpinner.setOnItemSelectedListener(this);
    }

    public final void applySettings(int[] mSettings, boolean sendBroadcast) {
        // The master flag decides two things below: whether a knob may be highlighted and whether
        // the array is broadcast.
        boolean isOn = this.prefs.getBoolean(MediaUtils.getAm3dOnKey(this), false);

        this.bassKnob.setPos(mSettings[1]);
        this.bassValueView.setText(Integer.toString(mSettings[1]));
        this.bassToggle.setSelected(mSettings[0] > 0);
        // A knob is highlighted only when the effect is on and its band toggle is set; with the
        // effect off, every knob stays unhighlighted.
        setKnobSelected(this.bassKnob, (isOn) && (this.bassToggle.isSelected()));

        this.trebleKnob.setPos(mSettings[3]);
        this.trebleValueView.setText(Integer.toString(mSettings[3]));
        this.trebleToggle.setSelected(mSettings[2] > 0);
        setKnobSelected(this.trebleKnob, (isOn) && (this.trebleToggle.isSelected()));

        this.wideKnob.setPos(mSettings[5]);
        this.wideValueView.setText(Integer.toString(mSettings[5]));
        this.wideToggle.setSelected(mSettings[4] > 0);
        setKnobSelected(this.wideKnob, (isOn) && (this.wideToggle.isSelected()));

        this.volumeBoostToggle.setSelected(mSettings[6] > 0);

        this.bassSpinner.setSelection(mSettings[7]);
        this.trebleSpinner.setSelection(mSettings[8]);
        this.wideSpinner.setSelection(mSettings[9]);

        // Views are always refreshed, but the array is sent only when the caller asks for it and
        // the effect is on.
        if ((!sendBroadcast) || (!isOn)) {
            return;
        }

        broadcastValues(mSettings);
    }

    public final void setKnobSelected(JRotateImageButton knob, boolean b) {
        if (b)
            knob.setSelected(true);
        else
            knob.setSelected(false);
    }

    // Enables the toggles and highlights only the knobs whose toggle is on
    public final void updateControls(boolean isOn) {
        // Disabling the toggles stops their clicks from reaching onClick while the effect is off,
        // but it does not clear their selected state.
        this.bassToggle.setEnabled(isOn);
        this.trebleToggle.setEnabled(isOn);
        this.wideToggle.setEnabled(isOn);
        this.volumeBoostToggle.setEnabled(isOn);

        setKnobSelected(this.bassKnob, (isOn) && (this.bassToggle.isSelected()));
        setKnobSelected(this.trebleKnob, (isOn) && (this.trebleToggle.isSelected()));
        setKnobSelected(this.wideKnob, (isOn) && (this.wideToggle.isSelected()));

    }

    @Override
    public void onClick(View tab) {
        boolean isOn;
        boolean selected;

        // This is the clicked view's selection before any change; only the on/off case uses it.
        isOn = tab.isSelected();
        switch (tab.getId()) {
            case R.id.sfx_reset:
                // 기본 값으로 변경 하는 버튼.
                this.settings = (int[])SfxPresets.presets[10].clone();
                // Positions 0 to 10 reset to their own preset, for example position 3 gives
                // presets[3]; any position from 11 up keeps presets[10].
                if (this.presetSpinner.getSelectedItemPosition() < 11) {
                    this.settings = (int[])SfxPresets.presets[this.presetSpinner
                            .getSelectedItemPosition()].clone();
                }
                applySettings(this.settings, true);
                break;
            case R.id.sfx_onoff_toggle_buton:
                // SET ON / OFF
                tab.setSelected(isOn = !(isOn));
                // The on state is stored in the preference read by applySettings and
                // updateControls, and sent as "AM3D_Flag".
                prefsEditor.putBoolean(MediaUtils.getAm3dOnKey(this), isOn);
                prefsEditor.commit();

                saveBooleanSetting("AM3D_Flag", isOn);

                // When switching on, the current views are captured and the full array is sent, so
                // playback starts from what the screen shows; switching off sends only the flag.
                if (isOn) {
                    readSettingsFromViews();
                    broadcastValues(this.settings);
                }

                updateControls(isOn);
                break;
            case R.id.minusoneclick:
                // Steps back through positions 0 to 10 and wraps around: position 5 goes to 4, and
                // position 0 goes to 10.
                if (this.presetSpinner.getSelectedItemPosition() - 1 < 0) {
                    this.presetSpinner.setSelection(10);
                } else
                    this.presetSpinner.setSelection((this.presetSpinner.getSelectedItemPosition() - 1) % 11);
                break;
            case R.id.plusoneclick:
                // Steps forward with wrap-around: position 4 goes to 5, and position 10 goes to
                // (10 + 1) % 11 = 0.
                this.presetSpinner.setSelection((this.presetSpinner.getSelectedItemPosition() + 1) % 11);
                break;
            case R.id.BassToggleButton:
                // Flips the toggle and keeps the new state in selected; for example, a selected
                // toggle becomes unselected and selected is false.
                tab.setSelected(selected = !(selected = tab.isSelected()));
                saveBooleanSetting("AM3D_Bass_Flag", selected);
                // The depth is sent only when the band is switched on; switching off keeps
                // the last sent depth.
                if (selected) saveIntSetting("AM3D_Bass_Depth", this.bassKnob.getPos());

                // The highlight follows the toggle alone; since toggles are disabled while the
                // effect is off, this click only happens when the effect is on.
                setKnobSelected(this.bassKnob, selected);
                break;
            case R.id.TrebleToggleButton:
                tab.setSelected(selected = !(selected = tab.isSelected()));
                saveBooleanSetting("AM3D_Treble_Flag", selected);
                if (selected) saveIntSetting("AM3D_Treble_Depth",
                        this.trebleKnob.getPos());

                setKnobSelected(this.trebleKnob, selected);
                break;
            case R.id.WideToggleButton:
                tab.setSelected(selected = !(selected = tab.isSelected()));
                saveBooleanSetting("AM3D_Wide_Flag", selected);
                if (selected) saveIntSetting("AM3D_Wide_Depth", this.wideKnob.getPos());

                setKnobSelected(this.wideKnob, selected);
                break;
            case R.id.VolumeBoostToggleButton:
                // Volume Boost
                tab.setSelected(selected = !(selected = tab.isSelected()));
                // Volume boost has no knob, so only its flag is sent.
                saveBooleanSetting("AM3D_Volume_Flag", selected);
                break;
            // A click on a value view resets its knob to the midpoint value 50 and sends it.
            case R.id.Bass_RotateValue:
                this.bassKnob.setPos(50);
                this.bassValueView.setText("50");
                saveIntSetting("AM3D_Bass_Depth", 50);
                break;
            case R.id.Treble_RotateValue:
                this.trebleKnob.setPos(50);
                this.trebleValueView.setText("50");
                saveIntSetting("AM3D_Treble_Depth", 50);
                break;
            case R.id.Wide_RotateValue:
                this.wideKnob.setPos(50);
                this.wideValueView.setText(Integer.toString(50));
                saveIntSetting("AM3D_Wide_Depth", 50);
                break;
            case R.id.sfx_logo:
                // Opens the same web address that getPurchaseUrl returns in an external viewer;
                // this case returns instead of breaking, which makes no difference because it is
                // the end of the switch.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.am3d.com"));
                startActivity(intent);
                return;
            case R.id.btnPurchase:
                // Starts the purchase flow inherited from the base class with the argument true.
                startPurchase(true);
                break;
        }
    }

@Override
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Writes the current views into the selected preset.
    savePresetFromSpinner();
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.am3d_setting);

    // The editor depends on prefs, which the base class is expected to have set up by the time
    // super.onCreate returns.
    this.prefsEditor = this.prefs.edit();

    ImageView logo = (ImageView)findViewById(R.id.sfx_logo);
    if (logo != null) {
        logo.setImageResource(R.drawable.am3d_logo);
        logo.setOnClickListener(this);
    }

    setupPurchaseButton();

    // Settings are loaded before any init method, because those methods read their starting values
    // from this array.
    this.settings = MediaUtils.loadAm3dSettings(this, -1);

    initHelpAndCloseButtons();

    initPresetSpinner();

    initToggleLabels();

    initToggleButtons();

    // Knobs are created before initKnobValues sets their positions, and before initButtons, whose
    // updateControls call highlights them.
    initKnobs();

    initKnobValues();

    initButtons();

    // Listens for on/off changes made outside this screen; flagReceiver then updates the button
    // and the controls.
    Logger.registerReceiver(this, this.flagReceiver, new IntentFilter("com.selneria.jetaudio.am3dInAppChanged"));

    // The ad layout is set up only when getBrowserMode returns 1.
    if (getBrowserMode() == 1) {
        setupAdLayout();
    }

    applyWindowSettings();

}

@Override
public void onDestroy() {
    // Unregisters the receiver before the base teardown, which matches the registration in
    // onCreate.
    Logger.unregisterReceiver(this, this.flagReceiver);

    super.onDestroy();
}

@Override
public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
    int presetNo;

    switch (adapter.getId()) {
        case R.id.BassToggleLabel:
            // Mode spinners send their position directly as the mode value, for example 0 for the
            // first entry of each list.
            saveIntSetting("AM3D_Bass_Mode", position);
            break;
        case R.id.TrebleToggleLabel:
            saveIntSetting("AM3D_Treble_Mode", position);
            break;
        case R.id.WideToggleLabel:
            saveIntSetting("AM3D_Wide_Mode", position);
            break;
        case R.id.user_presets_spinner:

            // The outgoing preset is saved under the number still stored in preferences before
            // that number is replaced; reversing the order would write the current edits into the
            // newly chosen preset.
            savePreset(Integer.parseInt(this.prefs.getString(
                    MediaUtils.getAm3dPresetKey(this), "0")));
            presetNo = position;
            if (presetNo >= 0) {
                // The new position is stored first, so that savePresetFromSpinner and later
                // selections target this preset.
                prefsEditor.putString(MediaUtils.getAm3dPresetKey(this),
                        Integer.toString(presetNo));
                prefsEditor.commit();
                // The chosen preset's array replaces settings, and applySettings pushes it to the
                // views and, if the effect is on, to playback.
                this.settings = MediaUtils.loadAm3dSettings(this, presetNo);
                applySettings(this.settings, true);
            }
            break;
    }
}

@Override
public void onNothingSelected(AdapterView<?> parent) {
}

@Override
public void onPause() {

    // Saving happens before super.onPause, so edits are stored whenever the screen leaves the
    // foreground.
    this.savePresetFromSpinner();

    super.onPause();
}

@Override
public void onResume() {
    super.onResume();
}

@Override
public void onStart() {
    super.onStart();
}

public final void readSettingsFromViews() {
    // Overwrites settings in place using the index layout described at the field; each toggle
    // becomes 1 or 0, and each knob and spinner gives its raw position.
    this.settings[0] = (this.bassToggle.isSelected()) ? 1 : 0;
    this.settings[1] = this.bassKnob.getPos();
    this.settings[7] = this.bassSpinner.getSelectedItemPosition();

    this.settings[2] = (this.trebleToggle.isSelected()) ? 1 : 0;
    this.settings[3] = this.trebleKnob.getPos();
    this.settings[8] = this.trebleSpinner.getSelectedItemPosition();

    this.settings[4] = (this.wideToggle.isSelected()) ? 1 : 0;
    this.settings[5] = this.wideKnob.getPos();
    this.settings[9] = this.wideSpinner.getSelectedItemPosition();

    this.settings[6] = (this.volumeBoostToggle.isSelected()) ? 1 : 0;
}
}
