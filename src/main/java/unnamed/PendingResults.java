/*
 * Collects one ConnectionResult and one message per key. When remaining counts down to zero, it
 * reports to the callback once.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

import java.util.Set;

public final class PendingResults {
  public int remaining;
  public boolean hasError;
  public ResultCallback callback;
  public ResultMap results;
  public ResultMap messages;

  public final Set getKeys() {
    return results.keySet();
  }

  public final void recordResult(ResultKey key, ConnectionResult result, String message) {
    results.put(key, result);
    messages.put(key, message);
    // Counts calls, not distinct keys, so recording the same key twice uses up two.
    remaining--;
    // One result with S() false marks the whole batch as failed. onError gets the results map;
    // onSuccess gets the messages map.
    if (!result.S()) {
      this.hasError = true;
    }
    if (this.remaining == 0) {
      if (hasError) {
        callback.onError(new ErrorResult(this.results));
      } else {
        callback.onSuccess(messages);
      }
    }
  }
}
