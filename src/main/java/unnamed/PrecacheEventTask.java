/*
 * Runnable that reports a finished precache. run puts the event name, source, cached source and
 * total byte count (as a decimal string) into a map and sends it to the EventSink as
 * "onPrecacheEvent".
 */
package unnamed;

import java.util.HashMap;
import java.util.Objects;

public final class PrecacheEventTask implements Runnable {
   public final String src;
   public final String cachedSrc;
   public final int totalBytes;
   public final EventSink bridge;

   public PrecacheEventTask(EventSink bridge, String src, String cachedSrc, int totalBytes) {
      this.src = src;
      this.cachedSrc = cachedSrc;
      this.totalBytes = totalBytes;
      // Rejecting a null sink here makes the failure surface at construction rather than inside
      // run.
      Objects.requireNonNull(bridge);
      this.bridge = bridge;
   }

   @Override
   public final void run() {
      HashMap params = new HashMap();
      params.put("event", "precacheComplete");
      params.put("src", this.src);
      params.put("cachedSrc", this.cachedSrc);
      params.put("totalBytes", Integer.toString(this.totalBytes));
      EventSink bridge = this.bridge;
      bridge.sendEvent("onPrecacheEvent", params);
   }
}
