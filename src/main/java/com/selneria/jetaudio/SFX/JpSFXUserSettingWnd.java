/*
 * Activity screen for the user sound-effect settings. It covers five effects (Wide, X-Bass,
 * Reverb, AGC, Pitch), each with an on/off toggle, a rotary knob and a value label, plus mode
 * spinners for three of them and a spinner choosing the active user preset slot. The int array
 * values mirrors the UI: it is loaded from MediaUtils, pushed into the widgets by applyValues,
 * read back by readUiIntoValues and saved into a preset slot. Single knob, toggle and mode changes
 * go straight to MediaUtils.setSfxParam, while preset loads and resets go out as one SFXCHANGE_ALL
 * broadcast. Switching presets, pausing and configuration changes first save the current UI into
 * the active slot, so edits persist without pressing Save.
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
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.ui_component.JRotateImageButton;

import unnamed.KnobEventListener;
import unnamed.StartupHelper;
import unnamed.Logger;

public class JpSFXUserSettingWnd extends JpSfxSettingWnd_Base implements ServiceConnection, AdapterView.OnItemSelectedListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Intent extra key that settingsReceiver reads for the effect name.
     */
    private static final String EXTRA_SOUND_SETTING_NAME = "name";
    /**
     * Each flag name below is both the name matched in settingsReceiver and the setSfxParam key
     * written by saveFlag, so the two must stay identical.
     */
    private static final String PITCH_FLAG = "Pitch_Flag";
    private static final String XBASS_FLAG = "XBass_Flag";
    private static final String WIDE_FLAG = "Wide_Flag";
    public Spinner xwidePresetSpinner;
    public Button resetButton;
    public Button saveButton;
    /**
     * Step the user preset spinner forward and back, wrapping around at the ends.
     */
    public Button plusOneButton;
    public Button minusOneButton;

    // 내부 파라미터 동기화를 위한 값 배열
    public int[] values = new int[19];

    /**
     * Knob positions are the stored depth and gain values, except the pitch knob, whose position
     * is the stored pitch plus 12.
     */
    public JRotateImageButton wideRotate, xbassRotate, reverbRotate, agcRotate, pitchRotate;
    public ImageButton wideToggle, xbassToggle, reverbToggle, agcToggle, pitchToggle;
    public TextView wideValue, xbassValue, reverbValue, agcValue, pitchValue;
    public Spinner xbassPresetSpinner, userPresetSpinner, reverbPresetSpinner;
    /**
     * Editor over the base class's prefs, created in onCreate. It stores the active preset index
     * and the distortion message counter, and each write is followed by commit().
     */
    public SharedPreferences.Editor prefsEditor;

    @Override
    public String getProductTitle() {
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
    public String getPurchaseUrl() {
        return "";
    }

    @Override
    public boolean isPurchased() {
        return false;
    }

    @Override
    public void onSfxProfileChanged(int type, int value) {
        super.onSfxProfileChanged(type, value);
        // Re-reads the stored slot index (default "0") rather than trusting the spinner position.
        // A non-numeric stored string would make parseInt throw.
        int cur = Integer.parseInt(prefs.getString(MediaUtils.getUserPresetPrefKey(this), "0"));
        userPresetSpinner.setSelection(cur);
        // Loads that slot, updates every widget and broadcasts the full array, so the screen
        // matches the changed profile.
        applyValues(values = MediaUtils.loadSfxPreset(this, cur), true);
    }

    /**
     * Saves the current UI into the selected slot; the width and height are not used.
     */
    public void onDisplayChanged(int w, int h) {
        applySelectedPreset();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same save as onPause, so a configuration change keeps unsaved knob and toggle edits in
        // the active slot.
        applySelectedPreset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is its own ServiceConnection; the bound result goes to the base class's
        // mediaLibrary field.
        mediaLibrary = MediaUtils.bindToService(this, this);
        setContentView(R.layout.sfx_setting);
        // The editor must exist before any preset spinner selection or X-Bass enable runs, since
        // both write through it.
        prefsEditor = prefs.edit();

        // 그룹별 초기화 호출
        initBroadcastReceiver();
        // Order matters. values must be loaded before the spinners, toggles and knobs read their
        // starting state from it, and initRotateViews must run before syncRotaryValues, which uses
        // the knob and label fields it assigns.
        loadInitialValues();
        initHelpAndClose();
        initUserPresetSpinner();
        initEffectSpinners();
        initToggleButtons();
        initRotateViews();
        syncRotaryValues();
        initActionButtons();
        applyWindowUI();

        if (StartupHelper.shouldShowFullAd(this, false, false)) showFullAd(false);

        // When both ReplayGain prefs are true, the AGC section title is relabelled; a layout
        // without AGC_Title is skipped.
        if (prefs.getBoolean("replaygain_combined", false) && prefs.getBoolean("replaygain_flag", false)) {
            TextView tv = (TextView) findViewById(R.id.AGC_Title);
            if (tv != null) tv.setText("AGC/ReplayGain");
        }
    }

    private void initBroadcastReceiver() {
        // Unregistered in onDestroy. The receiver touches view fields, so the two calls must stay
        // paired.
        Logger.registerReceiver(this, settingsReceiver,
                new IntentFilter("com.selneria.jetaudio.SFXSettingChanged"));
    }

    private void loadInitialValues() {
        // Fills values before any widget is initialised from it.
        values = MediaUtils.loadSfxPreset(this, -1);
    }

    private void initHelpAndClose() {
        // Both buttons are optional in the layout; each is wired only if found.
        View nb = (Button) findViewById(R.id.help);
        if (nb != null) nb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins four effect name and summary pairs, separated by blank lines, and ends
                // with the distortion note.
                String msg = getString(R.string.pref_xbass_enable) +
                        ": " + getString(R.string.pref_xbass_summary) + "\n\n" +
                        getString(R.string.pref_wide_enable) +
                        ": " + getString(R.string.pref_wide_summary) + "\n\n" +
                        getString(R.string.pref_reverb_enable) +
                        ": " + getString(R.string.pref_reverb_summary) + "\n\n" +
                        getString(R.string.pref_agc_enable_title) +
                        ": " + getString(R.string.pref_agc_summary) + "\n\n" +
                        "* " + getString(R.string.sound_distortion_msg);
                // The Close button has a null listener, so pressing it only dismisses the dialog.
                new AlertDialog.Builder(JpSFXUserSettingWnd.this)
                        .setTitle(getString(R.string.effectspanel))
                        .setMessage(msg)
                        .setNegativeButton(R.string.close, null).show();
            }
        });
        View ab = (ImageButton) findViewById(R.id.close);
        if (ab != null) ab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing still passes through onPause, which saves the UI into the active slot.
                finish();
            }
        });
    }

    private void initUserPresetSpinner() {
        userPresetSpinner = (Spinner) findViewById(R.id.user_presets_spinner);
        ArrayAdapter<String> a = new ArrayAdapter<String>(this, R.layout.eq_preset_sp,
                getResources().getStringArray(R.array.sfx_user_preset_modes)) {
        };
        a.setDropDownViewResource(R.layout.sfx_spinner_dropdown_item);
        userPresetSpinner.setAdapter(a);
        // The spinner starts on the slot index stored under the preset pref key (default 0).
        int cur = Integer.parseInt(prefs.getString(MediaUtils.getUserPresetPrefKey(this), "0"));
        userPresetSpinner.setSelection(cur);
        userPresetSpinner.setOnItemSelectedListener(this);
    }

    private void initEffectSpinners() {
        // 1. XBass Presets
        xbassPresetSpinner = (Spinner) findViewById(R.id.xbass_presets_spinner);
        // Fixed labels. Position 2 is the entry gated by ext_sfx_FLAG in onItemSelected.
        String[] xb = new String[]{"X-Bass", "X-Bass 2", "X-Bass 3"};

        ArrayAdapter<String> aX = new ArrayAdapter<String>(this, R.layout.eq_preset_sp,
                xb) {
        };
        aX.setDropDownViewResource(R.layout.sfx_spinner_dropdown_item);
        xbassPresetSpinner.setAdapter(aX);
        xbassPresetSpinner.setOnItemSelectedListener(this);
        // Starts on the stored X-Bass mode, values[12].
        xbassPresetSpinner.setSelection(values[12], true);

        // 2. XWide Presets
        xwidePresetSpinner = (Spinner) findViewById(R.id.xwide_presets_spinner);
        String[] xw = new String[]{"X-Wide", "X-Wide 2", "X-Wide 3"};

        ArrayAdapter<String> aXW = new ArrayAdapter<String>(this, R.layout.eq_preset_sp,
                xw) {
        };
        aXW.setDropDownViewResource(R.layout.sfx_spinner_dropdown_item);
        xwidePresetSpinner.setAdapter(aXW);
        xwidePresetSpinner.setOnItemSelectedListener(this);
        // Starts on the stored X-Wide mode, values[18]; its position 2 is gated the same way as
        // X-Bass.
        xwidePresetSpinner.setSelection(values[18], true);

        // 3. Reverb Presets
        reverbPresetSpinner = (Spinner) findViewById(R.id.reverb_presets_spinner);
        ArrayAdapter<String> aR = new ArrayAdapter<String>(this, R.layout.eq_preset_sp,
                getResources().getStringArray(R.array.reverb_modes)) {
        };
        aR.setDropDownViewResource(R.layout.sfx_spinner_dropdown_item);
        reverbPresetSpinner.setAdapter(aR);
        reverbPresetSpinner.setOnItemSelectedListener(this);
        // Reverb labels come from a string array, and the mode is values[10]; no entry is gated.
        reverbPresetSpinner.setSelection(values[10], true);
    }

    private void initToggleButtons() {
        wideToggle = (ImageButton) findViewById(R.id.WideToggleButton);
        wideToggle.setOnClickListener(this);
        reverbToggle = (ImageButton) findViewById(R.id.ReverbToggleButton);
        reverbToggle.setOnClickListener(this);
        xbassToggle = (ImageButton) findViewById(R.id.XBassToggleButton);
        xbassToggle.setOnClickListener(this);
        agcToggle = (ImageButton) findViewById(R.id.AGC_ToggleButton);
        agcToggle.setOnClickListener(this);
        pitchToggle = (ImageButton) findViewById(R.id.Pitch_ToggleButton);
        pitchToggle.setOnClickListener(this);

        // A toggle's selected state is its on/off flag, and any positive stored flag shows it on.
        // Indices used are Wide 4, Reverb 8, X-Bass 6, AGC 13 and Pitch 16.
        wideToggle.setSelected(values[4] > 0);
        reverbToggle.setSelected(values[8] > 0);
        xbassToggle.setSelected(values[6] > 0);
        agcToggle.setSelected(values[13] > 0);
        pitchToggle.setSelected(values[16] > 0);
    }

    private void initRotateViews() {
        wideRotate = (JRotateImageButton) findViewById(R.id.WIDE_Rotatebutton);
        wideValue = (TextView) findViewById(R.id.Wide_RotateValue);
        // Each knob listener only updates its label and sends the new value. Angle and tracking
        // events are ignored, and the value is sent even while the effect's toggle is off.
        wideRotate.setEventNotifier(new KnobEventListener() {
            @Override
            public void onAngleChanged(int cAng) {
            }

            @Override
            public void onPositionChanged(int iChange, boolean is_up) {
                wideValue.setText(Integer.toString(iChange));
                sendParamToService("Wide_Depth", iChange);
            }

            @Override
            public void onTrackingChanged(boolean s) {
            }
        });

        reverbRotate = (JRotateImageButton) findViewById(R.id.Reverb_RotateButton);
        reverbValue = (TextView) findViewById(R.id.Reverb_RotateValue);
        reverbRotate.setEventNotifier(new KnobEventListener() {
            @Override
            public void onAngleChanged(int cAng) {
            }

            @Override
            public void onPositionChanged(int iChange, boolean is_up) {
                reverbValue.setText(Integer.toString(iChange));
                sendParamToService("Reverb_Depth", iChange);
            }

            @Override
            public void onTrackingChanged(boolean s) {
            }
        });

        xbassRotate = (JRotateImageButton) findViewById(R.id.XBass_Rotatebutton);
        xbassValue = (TextView) findViewById(R.id.XBass_RotateValue);
        xbassRotate.setEventNotifier(new KnobEventListener() {
            @Override
            public void onAngleChanged(int cAng) {
            }

            @Override
            public void onPositionChanged(int iChange, boolean is_up) {
                xbassValue.setText(Integer.toString(iChange));
                sendParamToService("XBass_Depth", iChange);
            }

            @Override
            public void onTrackingChanged(boolean s) {
            }
        });

        agcRotate = (JRotateImageButton) findViewById(R.id.AGC_RotateButton);
        agcValue = (TextView) findViewById(R.id.AGC_Value);
        agcRotate.setEventNotifier(new KnobEventListener() {
            @Override
            public void onAngleChanged(int cAng) {
            }

            @Override
            public void onPositionChanged(int iChange, boolean is_up) {
                agcValue.setText(Integer.toString(iChange));
                sendParamToService("AGC_Gain", iChange);
            }

            @Override
            public void onTrackingChanged(boolean s) {
            }
        });

        pitchRotate = (JRotateImageButton) findViewById(R.id.Pitch_RotateButton);
        // The pitch knob runs from 0 to 24 and is shown centred on 12. See the mapping in
        // onPositionChanged below.
        pitchRotate.setMaxRange(24);
        pitchValue = (TextView) findViewById(R.id.Pitch_RotateValue);
        pitchRotate.setEventNotifier(new KnobEventListener() {
            @Override
            public void onAngleChanged(int cAng) {
            }

            @Override
            public void onPositionChanged(int pos, boolean isUp) {
                // Maps knob position to signed pitch: pos 0 gives -12, pos 12 gives 0 and pos 24
                // gives +12.
                int val = pos - 12;
                pitchValue.setText(Integer.toString(val));
                // The label follows every move, but Pitch_Mode is sent only when isUp is false.
                if (!isUp) sendParamToService("Pitch_Mode", val);
            }

            @Override
            public void onTrackingChanged(boolean s) {
            }
        });
    }

    private void syncRotaryValues() {
        // Copies the loaded depths into knobs and labels, and makes each label tappable to reset
        // its knob (see onClick).
        int wp = values[5];
        wideRotate.setPos(wp);
        wideValue.setText(Integer.toString(wp));
        wideValue.setOnClickListener(this);

        int rp = values[9];
        reverbRotate.setPos(rp);
        reverbValue.setText(Integer.toString(rp));
        reverbValue.setOnClickListener(this);

        int xp = values[7];
        xbassRotate.setPos(xp);
        xbassValue.setText(Integer.toString(xp));
        xbassValue.setOnClickListener(this);

        int ap = values[14];
        agcRotate.setPos(ap);
        agcValue.setText(Integer.toString(ap));
        agcValue.setOnClickListener(this);

        int pv = values[17];
        pitchValue.setText(Integer.toString(pv));
        pitchValue.setOnClickListener(this);
        // Stored pitch is signed, so the knob gets pv + 12; for example, pv = -3 puts the knob at
        // 9.
        pitchRotate.setPos(pv + 12);
    }

    private void initActionButtons() {
        resetButton = (Button) findViewById(R.id.sfx_reset);
        resetButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.sfx_save);
        saveButton.setOnClickListener(this);
        plusOneButton = (Button) findViewById(R.id.plusoneclick);
        plusOneButton.setOnClickListener(this);
        minusOneButton = (Button) findViewById(R.id.minusoneclick);
        minusOneButton.setOnClickListener(this);
    }

    private void applyWindowUI() {
        // The ad layout is set up only when getBrowserMode() returns 1; window settings and bar
        // colours always apply.
        if (getBrowserMode() == 1) setupAdLayout();
        applyWindowSettings();
        applySystemBarColors();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initBroadcastReceiver.
        Logger.unregisterReceiver(this, settingsReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Saves the current UI into the selected slot before the base class pauses, so leaving the
        // screen keeps unsaved edits.
        applySelectedPreset();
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

    private void sendParamToService(String name, int param) {
        // Single-parameter path: each call updates one named effect parameter, unlike
        // broadcastValues, which sends the whole array.
        MediaUtils.setSfxParam(this, name, param);
    }

    /**
     * Copies widget state back into values[]. Only indices 4–10, 12–14 and 16–18 are written; the
     * rest keep whatever loadSfxPreset returned. Flags become 1 or 0, and pitch is shifted back by
     * 12, the inverse of applyValues.
     */
    private void readUiIntoValues() {
        // values[4]: Wide_Flag
        values[4] = wideToggle.isSelected() ? 1 : 0;
        // values[5]: Wide_Depth
        values[5] = wideRotate.getPos();
        // values[18]: XWide_Mode
        values[18] = xwidePresetSpinner.getSelectedItemPosition();

        // values[6]: XBass_Flag
        values[6] = xbassToggle.isSelected() ? 1 : 0;
        // values[7]: XBass_Depth
        values[7] = xbassRotate.getPos();
        // values[12]: XBass_Mode
        values[12] = xbassPresetSpinner.getSelectedItemPosition();

        // values[8]: Reverb_Flag
        values[8] = reverbToggle.isSelected() ? 1 : 0;
        // values[9]: Reverb_Depth
        values[9] = reverbRotate.getPos();
        // values[10]: Reverb_Mode
        values[10] = reverbPresetSpinner.getSelectedItemPosition();

        // values[13]: AGC_Flag
        values[13] = agcToggle.isSelected() ? 1 : 0;
        // values[14]: AGC_Gain
        values[14] = agcRotate.getPos();

        // values[16]: Pitch_Flag
        values[16] = pitchToggle.isSelected() ? 1 : 0;
        // values[17]: Pitch_Mode (pos - 12)
        values[17] = pitchRotate.getPos() - 12;
    }

    private void applySelectedPreset() {
        // Uses the spinner's current position as the target slot.
        applyPreset(userPresetSpinner.getSelectedItemPosition());
    }

    /**
     * Always reads the UI before saving, so the slot gets what the widgets show rather than what
     * was last loaded.
     */
    private void applyPreset(int dPreset) {
        readUiIntoValues();  // values[] 갱신
        MediaUtils.saveSfxPreset(this, dPreset, values);
    }

    private void setRotateSelected(JRotateImageButton rotate, boolean enabled) {
        // The knob's selected state mirrors its effect's toggle.
        if (enabled) rotate.setSelected(true);
        else rotate.setSelected(false);
    }

    public final void saveFlag(String key, boolean value) {
        // Boolean overload of setSfxParam, distinct from the int values sent by
        // sendParamToService.
        MediaUtils.setSfxParam(this, key, value);
    }

    /**
     * The "name" extra names the effect and "flag" holds its state. Names are matched
     * case-insensitively. Only the Pitch, X-Bass and Wide flags are handled; a missing name or any
     * other name is ignored.
     */
    public BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            final String name = intent.getStringExtra(EXTRA_SOUND_SETTING_NAME);
            if (name == null) return;
            final boolean flag = intent.getBooleanExtra("flag", false);
            if (name.compareToIgnoreCase(PITCH_FLAG) == 0) {
                // Only the toggle and knob highlight change here; values[] and the service are not
                // written. The new state reaches values[] at the next readUiIntoValues.
                pitchToggle.setSelected(flag);
                setRotateSelected(pitchRotate, flag);
            } else if (name.compareToIgnoreCase(XBASS_FLAG) == 0) {
                xbassToggle.setSelected(flag);
                setRotateSelected(xbassRotate, flag);
            } else if (name.compareToIgnoreCase(WIDE_FLAG) == 0) {
                wideToggle.setSelected(flag);
                setRotateSelected(wideRotate, flag);
            }
        }
    };

    public final void showExtSfxDialog() {
        // The OK button has an empty listener, so the dialog only informs and then dismisses.
        new AlertDialog.Builder(this).setTitle(R.string.confirm)
                .setMessage(getString(R.string.ext_sfx_enable_msg))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        switch (parent.getId()) {
            case R.id.xbass_presets_spinner:
                // Position 2 needs ext_sfx_FLAG. Without it the dialog shows, the spinner jumps
                // back to the mode last held in values[12], and nothing is sent.
                if (position == 2 && !prefs.getBoolean("ext_sfx_FLAG", false)) {
                    showExtSfxDialog();
                    xbassPresetSpinner.setSelection(values[12], true);
                    break;
                }
                sendParamToService("XBass_Mode", position);
                break;
            case R.id.xwide_presets_spinner:
                // Same gate as X-Bass, falling back to values[18].
                if (position == 2 && !prefs.getBoolean("ext_sfx_FLAG", false)) {
                    showExtSfxDialog();
                    xwidePresetSpinner.setSelection(values[18], true);
                    break;
                }
                sendParamToService("XWide_Mode", position);
                break;
            case R.id.reverb_presets_spinner:
                // Reverb modes are sent as picked, with no gating.
                sendParamToService("Reverb_Mode", position);
                break;
            case R.id.user_presets_spinner:
                // Order matters: the stored key still names the slot being left, so the current UI
                // is saved into it before the key is overwritten. For example, a stored "1" and a
                // pick of 3 saves the UI into slot 1, stores "3", then loads slot 3 and broadcasts
                // it.
                String presetKey = MediaUtils.getUserPresetPrefKey(this);
                int dPreset = Integer.parseInt(
                        prefs.getString(presetKey, "0"));
                applyPreset(dPreset);

                // A negative position is skipped, leaving only the save of the old slot.
                if (position >= 0) {
                    prefsEditor.putString(presetKey, Integer.toString(position));
                    prefsEditor.commit();
                    // 새로 선택된 프리셋 값을 다시 읽어와서 UI 갱신
                    values = MediaUtils.loadSfxPreset(this, position);
                    applyValues(values, true);
                }
                break;
            default:
                break;
        }
        // For every spinner, recolours the shown item view (child 0) after the switch; a missing
        // child is skipped.
        if ((TextView) parent.getChildAt(0) != null) {
            ((TextView) parent.getChildAt(0)).setTextColor(0xFFE0E0E0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Same per-effect handling as onClick, but the new state comes from isChecked instead of
        // inverting the view's selection, and X-Bass shows no distortion message.
        int id = button.getId();
        switch (id) {
            case R.id.WideToggleButton:
                saveFlag(WIDE_FLAG, isChecked);
                if (isChecked) sendParamToService("Wide_Depth", wideRotate.getPos());
                setRotateSelected(wideRotate, isChecked);
                break;
            case R.id.XBassToggleButton:
                saveFlag(XBASS_FLAG, isChecked);
                if (isChecked) sendParamToService("XBass_Depth", xbassRotate.getPos());
                setRotateSelected(xbassRotate, isChecked);
                break;
            case R.id.ReverbToggleButton:
                saveFlag("Reverb_Flag", isChecked);
                if (isChecked) {
                    sendParamToService("Reverb_Mode", reverbPresetSpinner.getSelectedItemPosition());
                    sendParamToService("Reverb_Depth", reverbRotate.getPos());
                }
                setRotateSelected(reverbRotate, isChecked);
                break;
            case R.id.Pitch_ToggleButton:
                saveFlag(PITCH_FLAG, isChecked);
                if (isChecked) sendParamToService("Pitch_Mode", pitchRotate.getPos() - 12);
                setRotateSelected(pitchRotate, isChecked);
                break;
            case R.id.AGC_ToggleButton:
                saveFlag("AGC_Flag", isChecked);
                setRotateSelected(agcRotate, isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The ImageButton toggles have no checked state, so the selected flag is the state and
        // each click inverts it.
        boolean enabled = v.isSelected();
        enabled = !enabled; // 상태 반전
        switch (v.getId()) {
            case R.id.WideToggleButton:
                // The flag is saved either way; on enable, the current knob depth is resent so the
                // effect starts at the shown value.
                v.setSelected(enabled);
                saveFlag(WIDE_FLAG, enabled);
                if (enabled) sendParamToService("Wide_Depth", wideRotate.getPos());
                setRotateSelected(wideRotate, enabled);
                break;
            case R.id.XBassToggleButton:
                v.setSelected(enabled);
                saveFlag(XBASS_FLAG, enabled);
                if (enabled) {
                    sendParamToService("XBass_Depth", xbassRotate.getPos());
                    // Shown only when X-Bass is enabled, subject to the counter in
                    // showDistortionMessage.
                    showDistortionMessage();
                }
                setRotateSelected(xbassRotate, enabled);
                break;
            case R.id.ReverbToggleButton:
                v.setSelected(enabled);
                saveFlag("Reverb_Flag", enabled);
                if (enabled) {
                    // Reverb sends both its mode and its depth on enable.
                    sendParamToService("Reverb_Mode", reverbPresetSpinner.getSelectedItemPosition());
                    sendParamToService("Reverb_Depth", reverbRotate.getPos());
                }
                setRotateSelected(reverbRotate, enabled);
                break;
            case R.id.AGC_ToggleButton:
                v.setSelected(enabled);
                saveFlag("AGC_Flag", enabled);
                setRotateSelected(agcRotate, enabled);
                break;
            case R.id.Pitch_ToggleButton:
                v.setSelected(enabled);
                saveFlag(PITCH_FLAG, enabled);
                if (enabled) sendParamToService("Pitch_Mode", pitchRotate.getPos() - 12);
                setRotateSelected(pitchRotate, enabled);
                break;
            // Tapping a value label resets its knob to 50 and sends it, whatever the toggle state.
            case R.id.Wide_RotateValue:
                wideRotate.setPos(50);
                wideValue.setText("50");
                sendParamToService("Wide_Depth", 50);
                break;
            case R.id.AGC_Value:
                agcRotate.setPos(50);
                agcValue.setText("50");
                // AGC's reset is sent only if its knob is currently shown.
                if (agcRotate.isShown()) sendParamToService("AGC_Gain", 50);
                break;
            case R.id.Reverb_RotateValue:
                reverbRotate.setPos(50);
                reverbValue.setText("50");
                sendParamToService("Reverb_Depth", 50);
                break;
            case R.id.XBass_RotateValue:
                xbassRotate.setPos(50);
                xbassValue.setText("50");
                sendParamToService("XBass_Depth", 50);
                break;
            case R.id.Pitch_RotateValue:
                // Pitch resets to knob position 12, which is pitch 0.
                pitchRotate.setPos(12);
                pitchValue.setText("0");
                sendParamToService("Pitch_Mode", 0);
                break;
            case R.id.sfx_reset:
                // Resets values in place, shows and broadcasts them, then saves the reset UI into
                // the selected slot.
                MediaUtils.resetSfxValues(values);
                applyValues(values, true);
                applySelectedPreset();
                break;
            case R.id.sfx_save:
                // The dialog lists the same preset names as the user spinner. Picking one saves
                // the current UI into that slot without changing the active selection.
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.user_preset_title)
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .setItems(R.array.sfx_user_preset_modes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                // Reads the UI at pick time, so the saved slot holds exactly what
                                // the widgets show.
                                readUiIntoValues();
                                final String[] presetNames = getResources().getStringArray(R.array.sfx_user_preset_modes);
                                // presetNames comes from the same array as the list items, so
                                // which indexes it directly. Any exception from saving or the
                                // toast is printed, and the dialog still closes.
                                if (which >= 0) {
                                    try {
                                        MediaUtils.saveSfxPreset(JpSFXUserSettingWnd.this, which, values);
                                        Toast.makeText(JpSFXUserSettingWnd.this, String.format(
                                                getString(R.string.msg_sfx_saved),
                                                presetNames[which]
                                                ), Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
                break;
            case R.id.plusoneclick:
                // Steps to the next slot, wrapping 3 to 0. The new selection goes through
                // onItemSelected, which saves the old slot and loads the new one.
                int ncurrentindex = userPresetSpinner.getSelectedItemPosition() + 1;
                if (ncurrentindex > 3) ncurrentindex = 0;
                userPresetSpinner.setSelection(ncurrentindex);
                break;
            case R.id.minusoneclick:
                // Steps back, wrapping 0 to 3, with the same save-and-load through onItemSelected.
                int npreviousindex = userPresetSpinner.getSelectedItemPosition() - 1;
                if (npreviousindex < 0) npreviousindex = 3;
                userPresetSpinner.setSelection(npreviousindex);
                break;
        }
    }

    /**
     * Sends the whole array as the VALUES extra with command SFXCHANGE_ALL. The parameter shadows
     * the field, so whatever array is passed is what goes out.
     */
    public final void broadcastValues(int[] values) {
        Intent intent = new Intent("com.selneria.jetaudio.soundSettingsUpdate");
        intent.putExtra("command", "SFXCHANGE_ALL");
        intent.putExtra("VALUES", values);
        Logger.sendBroadcast(this, intent);
    }

    /**
     * Pushes a full array into every widget. Each knob's highlight follows its toggle, and pitch
     * is shifted by 12 (values[17] = 5 puts the knob at 17). Every call in this class passes
     * send_value true.
     */
    public final void applyValues(int[] values, boolean send_value) {
        wideRotate.setPos(values[5]);
        wideValue.setText(Integer.toString(values[5]));
        wideToggle.setSelected(values[4] > 0);
        setRotateSelected(wideRotate, wideToggle.isSelected());

        xbassRotate.setPos(values[7]);
        xbassValue.setText(Integer.toString(values[7]));
        xbassToggle.setSelected(values[6] > 0);
        setRotateSelected(xbassRotate, xbassToggle.isSelected());

        reverbRotate.setPos(values[9]);
        reverbValue.setText(Integer.toString(values[9]));
        reverbToggle.setSelected(values[8] > 0);
        reverbPresetSpinner.setSelection(values[10], true);
        setRotateSelected(reverbRotate, reverbToggle.isSelected());

        xbassPresetSpinner.setSelection(values[12], true);

        agcRotate.setPos(values[14]);
        agcValue.setText(Integer.toString(values[14]));
        agcToggle.setSelected(values[13] > 0);
        setRotateSelected(agcRotate, agcToggle.isSelected());

        pitchRotate.setPos(values[17] + 12);
        pitchValue.setText(Integer.toString(values[17]));
        pitchToggle.setSelected(values[16] > 0);
        setRotateSelected(pitchRotate, pitchToggle.isSelected());

        xwidePresetSpinner.setSelection(values[18], true);
        // broadcast all values to the service
        if (send_value) broadcastValues(values);
    }

    private void showDistortionMessage() {
        // The counter lives in prefs, so the toast appears at most twice across launches. Count 0
        // shows and stores 1, count 1 shows and stores 2, and later enables show nothing.
        String SOUND_DISTORTION_MSG = "SoundDistortionMsgCounter";
        final int MAX_TOAST_COUNT = 2;
        int count = prefs.getInt(SOUND_DISTORTION_MSG, 0);
        if (count < MAX_TOAST_COUNT) {
            Toast.makeText(JpSFXUserSettingWnd.this, R.string.sound_distortion_msg, Toast.LENGTH_LONG).show();
            prefsEditor.putInt(SOUND_DISTORTION_MSG, count + 1);
            prefsEditor.commit();
        }
    }
}
