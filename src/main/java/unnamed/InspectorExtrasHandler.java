/*
 * Takes the extras string and an optional expiry from an event map and hands both to the
 * InspectorManager; the first argument is not used.
 */
package unnamed;

import java.util.Map;

public final class InspectorExtrasHandler implements EventHandler3
{
    public final InspectorManager inspectorManager;
    
    public InspectorExtrasHandler(final InspectorManager inspectorManager) {
        Checks.checkNotNull(inspectorManager, "The Inspector Manager must not be null");
        this.inspectorManager = inspectorManager;
    }
    
    @Override
    public final void handle(final Object o, final Map map) {
        // A null map, or one without an extras key, changes nothing.
        if (map == null) {
            return;
        }
        if (!map.containsKey("extras")) {
            return;
        }
        long expiry;
        // A missing, null or unparseable expires value means no expiry, Long.MAX_VALUE: for
        // example abc gives Long.MAX_VALUE while 1700 gives 1700. A non-String value fails its
        // cast instead.
        if (map.containsKey("expires")) {
            try {
                expiry = Long.parseLong((String)map.get("expires"));
            }
            catch (NumberFormatException ex) {
                expiry = Long.MAX_VALUE;
            }
        }
        else {
            expiry = Long.MAX_VALUE;
        }
        this.inspectorManager.updateExtras((String)map.get("extras"), expiry);
    }
}
