package unnamed;

import unnamed.ArtworkCache.ResponseHandler;

/**
 * Called after an artist info response was processed; when no artist info was found the item's times are stored and a load error is reported.
 */
public class ArtistDefaultListener implements ResponseHandler {
    final ArtistInfoCallback callback;

    public ArtistDefaultListener(ArtistInfoCallback callback){
        this.callback = callback;
    }

    @Override
    public void onFailure(boolean quotaExceeded) {
        // do nothing
    }

    @Override
    public void onNotFound() {
        Logger.error("CACHE: NET: no artist info -> try default: " + callback.item.getTitle());
        // The disk cache may still be unavailable after init, which the null check below covers.
        ArtworkCache.ensureDiskCache(callback.loader.context);
        synchronized (ArtworkCache.memoryCache) {
            if (null != ArtworkCache.diskCache) {
                // Mode 0 stores artistId with -1 as album id. Any other mode stores albumId with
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
