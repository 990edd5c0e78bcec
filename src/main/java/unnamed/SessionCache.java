/*
 * Keeps the current session key and two maps, entries and lookups, that belong to it. The maps are
 * emptied whenever a different session is set.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class SessionCache {
    public SessionKey session;
    public final Map entries;
    public final Map lookups;
    
    public SessionCache(AppContext service, AppConfig handler) {
        entries = new HashMap();
        lookups = new HashMap();
    }
    
    public final void setSession(SessionKey session) {
         // Compares references, so setting the same object again keeps both maps, while an equal
         // but distinct key clears them.
         if (session != this.session) {
            this.session = session;
            // clear old session
            entries.clear();
            lookups.clear();
        }
    }
    
    
}
