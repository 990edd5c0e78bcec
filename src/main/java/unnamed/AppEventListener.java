/*
 * Forwards named app events: onEvent reads the name and info entries from the parameter map and
 * hands them to the stored receiver.
 */
package unnamed;

import java.util.Map;

public final class AppEventListener
        implements EventHandler3 {

    public final AppEventReceiver appEventHandler;

    public AppEventListener(AppEventReceiver appEventHandler) {
        this.appEventHandler = appEventHandler;
    }

    @Override
    public final void onEvent(Object object, Map params) {
        String name = (String) params.get("name");
        // Events without a name are dropped after a warning.
        if (name == null) {
            int level = AdsLog.level;
            ClientLog.warn("App event with no name parameter.");
            return;
        }
        appEventHandler.onAppEvent(name, (String) params.get("info"));
    }
}
