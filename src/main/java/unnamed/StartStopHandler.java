/*
 * Turns play-when-ready on or off based on which keys the map contains and ignores their values;
 * when both keys are present, stop wins because it runs last.
 */
package unnamed;

import java.util.Map;

public final class StartStopHandler implements EventHandler3 {
    @Override
    public final void handle(Object obj, Map map) {
        Player player = (Player) obj;
        if (map.containsKey("start")) {
            player.setPlayWhenReady(true);
        }
        if (map.containsKey("stop")) {
            player.setPlayWhenReady(false);
        }
    }
}
