/*
 * On each event, casts the source to Player and flushes the shared ErrorReporter instance.
 */
package unnamed;

import java.util.Map;

public final class MediaEventHandler implements EventHandler3 {
    @Override public final void handle(Object mp, Map ctx) {
        Player player = (Player) mp;
        ErrorReporter.getInstance().flush();
    }
}
