/*
 * Callback interface for the stages of a media load: start, completion, cancellation and error.
 * Each callback receives the load's info, the elapsed realtime and the load duration. onLoadError
 * also returns the action the loader should take next.
 */
package unnamed;

import java.io.IOException;

/**
 * Listener of events relating to the loading of media.
 */
public interface LoadEventListener {

  void onLoadStarted(LoadEventInfo loadEventInfo, long elapsedRealtimeMs, long loadDurationMs);

  void onLoadCompleted(
      LoadEventInfo loadEventInfo, long elapsedRealtimeMs, long loadDurationMs, boolean flag);

  void onLoadCanceled(
      LoadEventInfo loadEventInfo, long elapsedRealtimeMs, long loadDurationMs, int count);

  LoadErrorAction onLoadError(
      LoadEventInfo loadEventInfo,
      long elapsedRealtimeMs,
      long loadDurationMs,
      IOException error,
      int errorCount);
}
