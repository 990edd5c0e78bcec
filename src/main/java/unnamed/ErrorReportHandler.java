/*
 * Casts the event source to Player, then triggers the shared error report; params are ignored.
 */
package unnamed;

import java.util.Map;

public final class ErrorReportHandler implements MessageHandler {
    @Override
    public final void handleEvent(Object obj, Map params) {
        Player player = (Player) obj;
        ErrorReporter.getInstance().report();
    }
}
