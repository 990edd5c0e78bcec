/*
 * Message handler that updates the stored test-mode setting from the test_mode_enabled entry of
 * each incoming map.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;

public final class TestModeListener implements MessageHandler {

    public final SettingsStore settings;
    public TestModeListener(SettingsStore settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void onEvent(Map map) {
        String testModeParam = (String) map.get("test_mode_enabled");
        // A missing or empty entry leaves the setting unchanged. Any text other than exactly true,
        // compared case-sensitively, turns test mode off.
        if (!TextUtils.isEmpty(testModeParam)) {
            boolean isEnabled = testModeParam.equals("true");
            SettingsStore settings = this.settings;
            settings.setTestModeEnabled(isEnabled);
        }
    }
}
