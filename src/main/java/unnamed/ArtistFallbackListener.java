package unnamed;

import android.os.Handler;

/**
 * Called after an artist info response was processed; retries on exceeded quota and falls back to another search before reporting a load error.
 */
public class ArtistFallbackListener implements ResponseHandler {
    final ArtistFallbackCallback callback;

    public ArtistFallbackListener(ArtistFallbackCallback callback){
        this.callback = callback;
    }

    @Override
    public void onFailure(boolean quotaExceeded) {
        // Quota failures are retried up to twice per item, 300 ms apart, counted in statusCode. At
        // 0 or 1 a retry is scheduled; at 2 it falls through.
        if(quotaExceeded && callback.item.statusCode<2) {
            callback.item.statusCode++;
            Logger.error("CACHE: NET: quote exceeded -> try again: "+callback.item.getTitle());
            // The no-argument Handler posts to the current thread's Looper.
            Handler h = new Handler();
            h.postDelayed(new RetryAddRunnable(this), 300);
            return;
        }
        // Other failures, or exhausted retries, try searchKakaoFor. A load error is reported only
        // when it returns false.
        if(!ArtworkCache.searchKakaoFor(callback.loader, callback.item, callback.mode)) {
            ArtworkCache.handleLoadError(callback.loader, callback.item);
        }
    }

    @Override
    public void onSuccess() {
        Logger.error("CACHE: NET: no artist info -> try default: " + callback.item.getTitle());
        // With no artist info, searchKakaoFor is tried first. Only when it returns false are the
        // times stored and a load error reported.
        if(!ArtworkCache.searchKakaoFor(callback.loader, callback.item, callback.mode)) {
            ArtworkCache.initDiskCache(ArtworkCache.getContext(callback.loader));
            synchronized (ArtworkCache.getMemoryCache()) {
                if (null != ArtworkCache.getDiskCache()) {
                    // Mode 0 stores readTime with -1 as end time. Other modes store endTime with
                    // -1 as read time.
                    if (callback.mode == 0) {
                        ArtworkCache.getDiskCache().updateEntry(callback.item.tag, -1L, callback.item.readTime, null);
                    } else {
                        ArtworkCache.getDiskCache().updateEntry(callback.item.tag, callback.item.endTime, -1L, null);
                    }
                }
            }
            ArtworkCache.handleLoadError(callback.loader, callback.item);
        }
    }
}
