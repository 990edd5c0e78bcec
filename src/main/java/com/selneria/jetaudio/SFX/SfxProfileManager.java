/*
 * Shows a wheel for choosing the active sound-effect profile, which is stored as an index under
 * "sfx_profile_current" in shared preferences. Picking a wheel item goes through applyProfile,
 * which saves the index, broadcasts the old and new values and notifies the effect settings. This
 * screen's own receiver hears that broadcast, and an audio-route broadcast, and redraws through
 * refreshDisplay. Two checkboxes save switch preferences, and a confirm dialog removes saved
 * speaker and optional effect settings. onCreate must set prefs and the view fields before
 * refreshDisplay runs, and the receiver it registers is removed in onDestroy.
 */
package com.selneria.jetaudio.SFX;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selneria.jetaudio.Activity_Root;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.ui_component.WheelPicker.WheelPicker;

import java.util.ArrayList;

import unnamed.Logger;
import unnamed.FeatureFlags;
import unnamed.NightModeUtils;
import unnamed.ThemeUtils;
import com.selneria.jetaudio.MediaUtils;
import unnamed.BuildUtils;

/**
 * Every view field and prefs is null until onCreate assigns it, so the instance methods here only
 * work after onCreate has run.
 */
public class SfxProfileManager extends Activity_Root {
    public BroadcastReceiver changeReceiver = null;
    /**
     * Each position here is a stored profile value and a wheel position, so the entries must stay
     * in this order. isBluetoothRouteProfile treats position 2 as the Bluetooth profile.
     */
    public static final int[] profileStringIds = {
            R.string.sfx_profile_headphone,
            R.string.sfx_profile_speaker,
            R.string.sfx_profile_bluetooth,
            R.string.sfx_profile_remote
    };
    public SharedPreferences prefs;
    public WheelPicker wheelPicker;
    public CheckBox autoSwitchBox;
    public CheckBox btDeviceSwitchBox;
    public TextView currentLabel;
    /**
     * Stays null until refreshDisplay first builds the wheel data. refreshDisplay uses it to
     * choose an animated or an instant wheel move, and to look up the label for the current route.
     */
    public String[] profileLabels = null;

    /**
     * These static wrappers let the anonymous wheel listener and broadcast receiver call into this
     * activity.
     */
    public static void refreshProfileView(SfxProfileManager sfxProfileManager, boolean refreshList) {
        sfxProfileManager.refreshDisplay(refreshList);
    }

    public static void applyProfileFromWheel(SfxProfileManager sfxProfileManager, int currentItemPositionByLabel, boolean changed) {
        applyProfile(sfxProfileManager, currentItemPositionByLabel, changed);
    }

    public static String getCurrentProfileLabel(Context context) {
        // A stored index outside 0..3 returns an empty label instead of failing on the array
        // lookup.
        int currentProfileIndex = MediaUtils.getIntPref(context, "sfx_profile_current", 0);
        if ((currentProfileIndex < 0) || (currentProfileIndex >= profileStringIds.length))
            return "";

        String label = context.getString(profileStringIds[currentProfileIndex]);
        // 블루투스 프로필 활성 (스위치 ON + 현재 라우트 BT + 인덱스 == 2) → " (기기명)" 붙임
        if (isBluetoothRouteProfile(context, currentProfileIndex)) {
            // With no stored name, the suffix is just " ()".
            String btName = MediaUtils.getPrefString(context, "sfx_audio_route_current_name", "");
            label += " (" + btName + ")";
        }
        return label;
    }

    /**
     * All three conditions must hold. For example, profile 2 with the switch on but route 1 gives
     * false, so no device name is added.
     */
    public static boolean isBluetoothRouteProfile(Context context, int profileIndex) {
        int route = MediaUtils.getIntPref(context, "sfx_audio_route_current", 0);
        boolean switchOn = MediaUtils.getBooleanPreference(context, "sfx_profile_bt_device_switch", false);
        return (profileIndex == 2) && switchOn && (route == 2);
    }

    public final void setupWheelListener() {
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {

            @Override
            public void onItemSelected(WheelPicker wheel, Object data, int selectedIndex) {
                Logger.log("SFX_PROFILE: wheel changed: " + selectedIndex);
                applyProfileFromWheel(SfxProfileManager.this, selectedIndex, false);
            }
        });
    }

    /**
     * Stores and announces the profile only when it differs from the saved one, or when force is
     * set. For example, saved 0 and profile 1 sends old_profile=0 and cur_profile=1. The wheel
     * passes force=false, so choosing the already active item sends nothing. The profile value is
     * not range-checked here.
     */
    public static void applyProfile(Context context, int profile, boolean force) {
        SharedPreferences prefs = MediaUtils.getPreferences(context);
        boolean changed = false;
        int oldProfile = prefs.getInt("sfx_profile_current", 0);
        if (oldProfile != profile)
            changed = true;

        if (changed || force) {
            Logger.log("SFX_PROFILE: profile changed to " + profile);
            // commit writes synchronously before the broadcast goes out, so receivers that read
            // the preference get the new value.
            prefs.edit().putInt("sfx_profile_current", profile).commit();

            Intent intent = new Intent("com.selneria.jetaudio.sfxProfileChanged");
            intent.putExtra("old_profile", oldProfile);
            intent.putExtra("cur_profile", profile);
            Logger.sendBroadcast(context, intent);

            MediaUtils.notifySfxSettingsChanged(context);
        }
    }

    /**
     * The wheel list is rebuilt on the first call or when refreshList is set; otherwise only the
     * selection and the status text change.
     */
    public final void refreshDisplay(boolean refreshList) {
        int currentProfile = prefs.getInt("sfx_profile_current", 0);
        // An out-of-range stored profile falls back to position 0, so the wheel never gets an
        // invalid position.
        if ((currentProfile < 0) || (currentProfile >= profileStringIds.length))
            currentProfile = 0;

        // The route value is used below as an index into profileLabels, which holds four entries,
        // so it is clamped to 0..3.
        int currentIndex = prefs.getInt("sfx_audio_route_current", 0);
        if ((currentIndex < 0) || (currentIndex >= 4))
            currentIndex = 0;

        // The first call jumps straight to the position; later calls animate, because the wheel
        // already has data.
        boolean smooth = false;
        if (profileLabels != null)
            smooth = true;

        if ((profileLabels == null) || refreshList) {
            ArrayList<String> data = new ArrayList<>();
            for (int i = 0; i < profileStringIds.length; i++) {
                String itemLabel = getString(profileStringIds[i]);
                // 블루투스 프로필 항목엔 " (기기명)" 부착
                if (isBluetoothRouteProfile(this, i)) {
                    String btName = prefs.getString("sfx_audio_route_current_name", "");
                    itemLabel += " (" + btName + ")";
                }
                data.add(itemLabel);
            }

            profileLabels = data.toArray(new String[0]);
            wheelPicker.setData(data);
        }

        wheelPicker.setSelectedItemPosition(currentProfile, smooth);

        if (currentLabel != null) {
            // The route picks the label by index. For example, route 2 shows the third label,
            // including any device name, inside the current-device text.
            String deviceLabel = profileLabels[currentIndex];
            String label = String.format(getString(R.string.sfx_profile_current_device), deviceLabel);
            currentLabel.setText(label);
        }
    }

    /**
     * Writes each checkbox's state to the preference of the same name.
     */
    public void onCheckBoxClicked(View v) {
        CheckBox cb = (CheckBox) v;

        switch (v.getId()) {
            case R.id.sfx_profile_auto_switch:
                // The auto-switch box only saves its state; this screen does nothing else with it.
                prefs.edit().putBoolean("sfx_profile_auto_switch", cb.isChecked()).commit();
                break;

            case R.id.sfx_profile_bt_device_switch:
                prefs.edit().putBoolean("sfx_profile_bt_device_switch", cb.isChecked()).commit();
                // 스위치 토글 시 라벨 뒤 기기명 부착/제거.
                refreshDisplay(true);
                applyProfile(this, prefs.getInt("sfx_profile_current", 0), true);
                break;
        }
    }

    public void onCloseClicked(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate and setContentView so the layout inflates
        // with it.
        if (getIntent().getIntExtra("fromPlayer", 0) > 0)
            NightModeUtils.applyPlayerTheme(this);
        else
            ThemeUtils.applyTheme(this);

        super.onCreate(bundle);
        // Mode 0 is private preferences. refreshDisplay and the checkbox handlers read this field,
        // so it must be set before they run.
        prefs = getSharedPreferences(MediaUtils.getPrefsName(this), 0);
        setContentView(R.layout.sfx_profile_manager);
        setTitle(R.string.sfx_profile_title);

        wheelPicker = findViewById(R.id.sfx_profile_wheel);
        autoSwitchBox = findViewById(R.id.sfx_profile_auto_switch);
        btDeviceSwitchBox = findViewById(R.id.sfx_profile_bt_device_switch);
        currentLabel = findViewById(R.id.sfx_profile_current);

        setupWheelListener();

        // The wheel data and status label are built before the checkboxes are restored from their
        // saved states.
        refreshDisplay(true);

        autoSwitchBox.setChecked(prefs.getBoolean("sfx_profile_auto_switch", false));
        btDeviceSwitchBox.setChecked(prefs.getBoolean("sfx_profile_bt_device_switch", false));

        changeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A profile change only moves the selection. A route change rebuilds the labels,
                // because the device name inside them can change.
                if (action.equals("com.selneria.jetaudio.sfxProfileChanged"))
                    refreshProfileView(SfxProfileManager.this, false);

                // 오디오 라우트 변경 시 BT 기기명 라벨 갱신.
                if (action.equals("com.selneria.jetaudio.audioRouteChanged"))
                    refreshProfileView(SfxProfileManager.this, true);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selneria.jetaudio.sfxProfileChanged");
        filter.addAction("com.selneria.jetaudio.audioRouteChanged");
        Logger.registerReceiver(this, changeReceiver, filter);

        // When this check fails, the auto-switch row is hidden and its preference is forced off,
        // so a previously saved true value does not stay active.
        if (!BuildUtils.supportsLightStatusBar()) {
            findViewById(R.id.sfx_profile_auto_layout).setVisibility(View.GONE);
            // disable auto-switching
            prefs.edit().putBoolean("sfx_profile_auto_switch", false).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so the receiver does not outlive the
        // activity.
        Logger.unregisterReceiver(this, changeReceiver);
    }

    public void onResetClicked(View v) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.eq_reset))
                .setMessage(getString(R.string.sfx_profile_reset_confirm))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // All key removals go into this one editor and are written together by the
                        // single commit below. The reset helpers called in between run on their
                        // own.
                        SharedPreferences.Editor edit = prefs.edit();

                        // remove speaker SFX and tuning settings
                        edit.remove(MediaUtils.getSpeakerLimiterModeKey(SfxProfileManager.this));
                        edit.remove(MediaUtils.getSpeakerLimiterEnabledKey(SfxProfileManager.this));
                        edit.remove(MediaUtils.getSpeakerDefaultTuningKey(SfxProfileManager.this));
                        MediaUtils.resetSpeakerTuning(SfxProfileManager.this);
                        edit.remove(MediaUtils.getSpeakerEqPreampPositionKey(SfxProfileManager.this));
                        edit.remove(MediaUtils.getSpeakerEqPreampNegativeBoostKey(SfxProfileManager.this));
                        MediaUtils.resetSpeakerEq(SfxProfileManager.this);

                        // Each feature block clears its keys only when that feature is supported.
                        // Keys for unsupported features are left untouched.
                        if (FeatureFlags.isAdvancedSfxSupported()) {
                            edit.remove(MediaUtils.getLimiterModeKey(SfxProfileManager.this));
                            edit.remove(MediaUtils.getReverbBypassKey(SfxProfileManager.this));
                            edit.remove(MediaUtils.getReverbListenerHeightKey(SfxProfileManager.this));
                            edit.remove(MediaUtils.getReverbRoomSizeKey(SfxProfileManager.this));
                            edit.remove(MediaUtils.getReverbWetKey(SfxProfileManager.this));
                            edit.remove(MediaUtils.getReverbDryKey(SfxProfileManager.this));
                            edit.remove(MediaUtils.getReverbDampKey(SfxProfileManager.this));
                            // Preset keys are removed for the three indices 0, 1 and 2.
                            edit.remove(MediaUtils.getViperPresetHeadphoneMode(SfxProfileManager.this, 0));
                            edit.remove(MediaUtils.getViperPresetHeadphone(SfxProfileManager.this, 0));
                            edit.remove(MediaUtils.getViperPresetHeadphoneMode(SfxProfileManager.this, 1));
                            edit.remove(MediaUtils.getViperPresetHeadphone(SfxProfileManager.this, 1));
                            edit.remove(MediaUtils.getViperPresetHeadphoneMode(SfxProfileManager.this, 2));
                            edit.remove(MediaUtils.getViperPresetHeadphone(SfxProfileManager.this, 2));
                        }

                        if (FeatureFlags.isCompanderSupported()) {
                            edit.remove(MediaUtils.getCompanderOnOffKey(SfxProfileManager.this));
                            edit.remove(MediaUtils.getCompanderStrengthKey(SfxProfileManager.this));
                            MediaUtils.resetCompander(SfxProfileManager.this);
                        }

                        if (FeatureFlags.isChromecastSupported()) {
                            edit.remove(MediaUtils.getChromecastEqKey(SfxProfileManager.this));
                            edit.remove(MediaUtils.getChromecastDeviceProfileKey(SfxProfileManager.this));
                            edit.remove(MediaUtils.getChromecastDeviceScaleKey(SfxProfileManager.this));
                        }

                        edit.commit();

                        // Listeners are notified only after the commit, so they read the cleared
                        // values.
                        MediaUtils.notifySfxSettingsChanged(SfxProfileManager.this);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // nothing to do
                    }
                })
                .show();
    }
}
