/*
 * Lets ad-shown and ad-failed events dispatch to an AdCallback only while a static counter, shared
 * by every instance, stays below the RATE_LIMIT_MAX flag.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zze;

public final class RateLimitedCallback implements AdShownListener, AdFailedListener {
    /**
     * Counts successful dispatches for the whole class and never goes down after one succeeds.
     */
    public static int count;
    public static final Object lock = new Object();
    public final AdCallback source;
    public final AdSettings settings;

    public RateLimitedCallback(AdCallback source, AdSettings settings) {
        this.source = source;
        this.settings = settings;
    }

    @Override
    public final void onAdShown() {
        maybeRun(true);
    }

    @Override
    public final void onAdFailed(zze error) {
        maybeRun(false);
    }

    public final void maybeRun(boolean adShown) {
      // With the flag off or the settings disabled, nothing is dispatched or counted.
      if (!((Boolean) ConfigCache.getInstance().get(Flags.RATE_LIMIT_ENABLED)) || settings.isDisabled()) {
          return;
      }
      boolean shouldRun = false;
      synchronized (lock) {
          // The check and the increment share the lock, so two threads cannot both take the last
          // slot. For example, with a max of 3 and a count of 2, one more dispatch runs and then
          // none.
          if (count < (Integer) ConfigCache.getInstance().get(Flags.RATE_LIMIT_MAX)) {
              shouldRun = true;
              count++;
          }
      }
      if (shouldRun) {
          boolean dispatched = false;
          try {
              source.dispatch(adShown);
              dispatched = true;
          } finally {
              if (!dispatched) {
                  synchronized (lock) {
                      // Counted before dispatch and released here, so a throwing dispatch is not counted.
                      count--;
                  }
              }
          }
      }
  }
}
