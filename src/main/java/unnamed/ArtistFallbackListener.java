package unnamed;

import android.os.Handler;

import unnamed.ArtworkCache.ResponseHandler;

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
        // Other failures, or exhausted retries, try searchKakao. A load error is reported only
        // when it returns false.
        if(!callback.loader.searchKakao(callback.item, callback.mode)) {
            callback.loader.requeueWithFallback(callback.item);
        }
    }

    @Override
    public void onNotFound() {
        Logger.error("CACHE: NET: no artist info -> try default: " + callback.item.getTitle());
        // With no artist info, searchKakao is tried first. Only when it returns false are the
        // times stored and a load error reported.
        if(!callback.loader.searchKakao(callback.item, callback.mode)) {
            ArtworkCache.ensureDiskCache(callback.loader.context);
            synchronized (ArtworkCache.memoryCache) {
                if (null != ArtworkCache.diskCache) {
                    // Mode 0 stores artistId with -1 as album id. Other modes store albumId with
                    // -1 as artist id.
                    if (callback.mode == 0) {
                        ArtworkCache.diskCache.save(callback.item.tag, -1L, callback.item.artistId, null);
                    } else {
                        ArtworkCache.diskCache.save(callback.item.tag, callback.item.albumId, -1L, null);
                    }
                }
            }
            callback.loader.requeueWithFallback(callback.item);
        }
    }
}
