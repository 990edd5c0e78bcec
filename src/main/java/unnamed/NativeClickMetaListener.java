/*
 * Answers an event by dispatching nativeClickMetaReady on the Player target with its click meta as
 * JSON, or with an empty JSONObject when there is no holder or no JSON.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public final class NativeClickMetaListener implements EventHandler {
    @Override
    public void handleEvent(Object target, Map payload) {
        Player player = (Player) target;
        ClickMetaHolder holder = player.getClickMetaHolder();
        JSONObject data = null;
        if (null != holder) {
            data = holder.toJsonObject();
        }
        if (null != data) {
            player.dispatchEvent("nativeClickMetaReady", data);
        } else {
            player.dispatchEvent("nativeClickMetaReady", new JSONObject());
        }
    }
}
