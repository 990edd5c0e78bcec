/*
 * Settings window for the crystalizer effect: an on/off toggle, a depth from 0 to 100 on a seek
 * bar and one of four modes in a spinner. onCreate loads depth, mode and the on flag from
 * preferences. Each user change is put through the shared editor, committed, and broadcast as an
 * XTALCHANGE intent that carries depth and mode. A receiver registered in onCreate and removed in
 * onDestroy keeps the toggle in step with flag broadcasts. onSfxProfileChanged reloads all three
 * values from preferences. The purchase button comes from the base class; this class hides it once
 * purchased.
 */
package com.selneria.jetaudio.SFX;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import unnamed.FeatureFlags;
import unnamed.Logger;
import unnamed.AdsUtils;

/**
 * Crystalizer (XTAL) settings window class.
 *
 */
public class JpXTALSettingWnd extends JpSfxSettingWnd_Base implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * depth is the seek bar progress, 0 to DEPTH_MAX; mode is the spinner position, 0 to 3.
     */
    public int depth;
    public int mode;

    /**
     * Default depth, and the value restored when the depth label is tapped.
     */
    static final int DEPTH_EQUAL = 50;
    static final int DEPTH_MAX = 100;
    /**
     * Default mode index, the first spinner entry.
     */
    static final int MODE_XTAL = 0;

    public ImageButton onOffToggle;
    /**
     * One editor is shared by all handlers. The handlers commit right after each put; saveSettings
     * only puts.
     */
    public SharedPreferences.Editor prefsEditor;
    public TextView depthValueView;
    public ProgressBar depthSeekBar;

    public Spinner modeSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xtal_setting);

        // prefs is inherited; the editor must exist before the setup calls below use it.
        prefsEditor = prefs.edit();

        // Set logo ImageView
        ImageView JpLogo = (ImageView) findViewById(R.id.sfx_logo);
        if (JpLogo != null) {
            JpLogo.setImageResource(R.drawable.xtal_logo);
            JpLogo.setOnClickListener(this);
        }

        // Set Purchase button
        setupPurchaseButton();
        // In the full version the button is hidden, because this class's showPurchased hides it.
        if (FeatureFlags.isFullVersion())
            showPurchased();

        // Load settings from preference
        depth = prefs.getInt(MediaUtils.getXtalDepthKey(this), DEPTH_EQUAL);
        mode = prefs.getInt(MediaUtils.getXtalModeKey(this), MODE_XTAL);

        // Depth and mode must already be loaded, since the spinner and seek bar read them. The
        // depth seek bar must be set up before the toggle, because updateOnOffState uses
        // depthValueView and depthSeekBar.
        setupCloseButton();

        // Create Mode Spinner
        setupModeSpinner();

        // Set extra
        setupExtras();

        // Set DEPTH SeekBar
        setupDepthSeekBar();

        // Create On/Off button
        setupOnOffToggle();

        Logger.registerReceiver(this, flagReceiver,
                new IntentFilter("com.selneria.jetaudio.xtalInAppChanged"));

        // Browser mode 1 adds the ad layout.
        if (getBrowserMode() == 1)
            setupAdLayout();

        applyWindowSettings();
        applySystemBarColors();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void saveSettings() {
        // refreshDepth has an empty body, so the depth put here is the value the handlers last
        // stored in the field.
        refreshDepth();

        prefsEditor.putInt(MediaUtils.getXtalDepthKey(this), depth);
    }

    private void setupModeSpinner() {
        modeSpinner = (Spinner) findViewById(R.id.xtal_mode_spinner);
        // The position is stored as mode directly, so the order of these labels defines the saved
        // mode values.
        String[] months = {"Crystalizer", "Crystalizer+", "Crystalizer HX", "Crystalizer HX+"};
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.xtal_mode_sp, months) {
        };
        spinnerArrayAdapter.setDropDownViewResource(R.layout.sfx_spinner_dropdown_item);
        modeSpinner.setAdapter(spinnerArrayAdapter);
        modeSpinner.setOnItemSelectedListener(this);

        modeSpinner.setSelection(mode);
    }

    private void setupCloseButton() {
        ImageButton btnClose = (ImageButton) findViewById(R.id.close);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void setupExtras() {
    }

    /**
     * create On/Off Button
     */
    private void setupOnOffToggle() {
        // The toggle defaults to off when no preference exists.
        boolean bOn = prefs.getBoolean(MediaUtils.getXtalOnKey(this), false);

        onOffToggle = (ImageButton) findViewById(R.id.sfx_onoff_toggle_buton);
        onOffToggle.setImageResource(R.drawable.xtal_onoff_toggle_selector);
        onOffToggle.setOnClickListener(this);
        onOffToggle.setSelected(bOn);
        updateOnOffState(bOn);
    }

    private void updateOnOffState(boolean bOn) {
        // Needs depthSeekBar and depthValueView to be set already.
        updateSeekBarThumb(bOn);
        if (bOn) {
            // The label is brighter when the effect is on and dimmer when it is off.
            depthValueView.setTextColor(0xFFC0C0C0);
        } else {
            depthValueView.setTextColor(0xFF808080);
        }
    }

    private void refreshDepth() {
    }

    @Override
    public void onDestroy() {
        Logger.unregisterReceiver(this, flagReceiver);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        saveSettings();

        super.onPause();
    }

    /**
     * event handler
     */
    public void onClick(View view) {
        // The toggle's state is read from the view before it is flipped; the other cases don't use
        // it.
        boolean bOn = view.isSelected();
        switch (view.getId()) {
            case R.id.sfx_onoff_toggle_buton:
                bOn = !bOn;
                onOffToggle.setSelected(bOn);
                prefsEditor.putBoolean(MediaUtils.getXtalOnKey(this), bOn);
                prefsEditor.commit();

                // Turning the effect off sends only this flag; an XTALCHANGE broadcast goes out
                // only when it is turned on.
                MediaUtils.setSfxParam(this, "XTAL_Flag", bOn);

                if (bOn) {
                    refreshDepth();
                    sendSettingsUpdate();
                }

                updateOnOffState(bOn);
                break;
            case R.id.xtal_depth_value:
                // Tapping the number resets depth to 50, then commits and broadcasts at once.
                depth = DEPTH_EQUAL;
                depthValueView.setText(Integer.toString(depth));
                depthSeekBar.setProgress(depth);
                prefsEditor.putInt(MediaUtils.getXtalDepthKey(this), depth);
                prefsEditor.commit();
                sendSettingsUpdate();
                break;
            case R.id.btnPurchase:
                startPurchase(true);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Puts the current depth into the editor before the configuration change.
        saveSettings();
    }

    /**
     * Create DEPTH seekbar
     */
    public final void setupDepthSeekBar() {
        // Create Progress text view.
        depthValueView = (TextView) findViewById(R.id.xtal_depth_value);
        depthValueView.setOnClickListener(this);

        // Load Seekbar for depth value
        depthSeekBar = (SeekBar) findViewById(R.id.xtal_depth_seekbar);
        ((SeekBar) depthSeekBar).setOnSeekBarChangeListener(this);
        // Fixes the range at 0 to 100, matching the stored depth.
        depthSeekBar.setMax(DEPTH_MAX);

        boolean bOn = prefs.getBoolean(MediaUtils.getXtalOnKey(this), false);
        // This call also sets the progress to depth, which fires onProgressChanged and updates the
        // label.
        updateSeekBarThumb(bOn);

        // Get Values from Preferences if they are available
        depthValueView.setText(Integer.toString(depth));
        depthSeekBar.setProgress(depth);
    }

    public final void updateSeekBarThumb(boolean bOn) {
        Drawable thumb;
        if (bOn) {
            thumb = getResources().getDrawable(R.drawable.eq_seekbar_horz_thumb2_pressed);
        } else {
            thumb = getResources().getDrawable(R.drawable.eq_seekbar_horz_thumb2_normal);
        }

        ((SeekBar) depthSeekBar).setThumb(thumb);
        // The thumb offset equals the left padding, so the thumb lines up with the padded track.
        int offset = depthSeekBar.getPaddingLeft();
        ((SeekBar) depthSeekBar).setThumbOffset(offset);
        // Change the progress once so the new thumb is redrawn
        depthSeekBar.setProgress(depth > 0 ? 0 : 1);
        // The value before this is always different from depth: 0 then 50 for depth 50, 1 then 0
        // for depth 0. That guarantees a real change that redraws the thumb and refreshes the
        // label.
        depthSeekBar.setProgress(depth);
    }

    public final void sendSettingsUpdate() {
        Intent broadcastIntent = new Intent(
                "com.selneria.jetaudio.soundSettingsUpdate");
        broadcastIntent.putExtra("command", "XTALCHANGE");
        broadcastIntent.putExtra("Depth", depth);
        broadcastIntent.putExtra("Mode", mode);
        Logger.sendBroadcast(this, broadcastIntent);
    }

    /**
     * Item selected in Mode Spinner.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.xtal_mode_spinner:
                // The spinner position is stored as mode without any mapping.
                mode = position;
                prefsEditor.putInt(MediaUtils.getXtalModeKey(this), mode);
                prefsEditor.commit();

                sendSettingsUpdate();
                break;
        }
    }

    /**
     * Nothing is selected in Spinner
     */
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    // SeekBar interfaces

    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        // The label follows the bar during a drag, but depth is stored only when the touch stops.
        depthValueView.setText(Integer.toString(seekBar.getProgress()));

    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Committed and broadcast only on release, so one drag sends a single update.
        int progress = seekBar.getProgress();
        depth = progress;

        // set depth progress
        depthValueView.setText(Integer.toString(progress));

        prefsEditor.putInt(MediaUtils.getXtalDepthKey(this), depth);
        prefsEditor.commit();

        sendSettingsUpdate();
    }

    @Override
    public String getProductTitle() {
        return getString(R.string.sfx_xtal_name);
    }

    @Override
    public boolean isPurchased() {
        return AdsUtils.isXtalPurchased();
    }

    @Override
    public String getProductSku() {
        return AdsUtils.xtalSku;
    }

    @Override
    public String getPurchaseUrl() {
        // Empty, so startPurchase does nothing once the product is owned.
        return "";
    }

    @Override
    public String getButtonLabel() {
        return getString(R.string.sfx_xtal_name);
    }

    @Override
    public void onSfxProfileChanged(int oldTab, int nTab) {
        super.onSfxProfileChanged(oldTab, nTab);

        // Update seekbar and spinner
        int value;

        // Defaults match onCreate when a profile has no saved values.
        value = prefs.getInt(MediaUtils.getXtalDepthKey(this), DEPTH_EQUAL);
        depth = value;
        value = prefs.getInt(MediaUtils.getXtalModeKey(this), MODE_XTAL);
        mode = value;
        modeSpinner.setSelection(mode);

        // The label is updated through onProgressChanged when the progress actually changes.
        depthSeekBar.setProgress(depth);

        boolean bOn = prefs.getBoolean(MediaUtils.getXtalOnKey(this), false);
        onOffToggle.setSelected(bOn);
        updateOnOffState(bOn);
    }

    @Override
    public void showPurchased() {
        super.showPurchased();
        // Runs after the base sets the button's label, so the purchased state hides the button
        // instead of showing it.
        purchaseButton.setVisibility(View.GONE);
    }

    public BroadcastReceiver flagReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as off; the UI is updated but no preference is written.
            boolean bFlag = intent.getBooleanExtra("Flag", false);

            onOffToggle.setSelected(bFlag);
            updateOnOffState(bFlag);
        }
    };
}
