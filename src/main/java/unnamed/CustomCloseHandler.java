/*
 * Sets the Player's custom close to true only when the map's "custom_close" value equals "1",
 * otherwise false.
 */
package unnamed;

import java.util.Map;

public final class CustomCloseHandler implements EventHandler3 {
    @Override
    public final void onEvent(Object obj, Map map) {
        Player player = (Player) obj;
        player.setCustomClose("1".equals(map.get("custom_close")));
    }
}
