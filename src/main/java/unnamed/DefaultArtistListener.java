package unnamed;

import unnamed.ArtworkCache.ResponseHandler;

/**
 * Called after an artist info response was processed; when no artist info was found another search is tried before reporting a load error.
 */
public class DefaultArtistListener implements ResponseHandler {
    final DefaultArtistCallback callback;

    public DefaultArtistListener(DefaultArtistCallback callback){
        this.callback = callback;
    }

    @Override
    public void onFailure(boolean quotaExceeded) {
        // do nothing
    }

    @Override
    public void onNotFound() {
        Logger.error("CACHE: NET: no artist info -> try default: " + callback.item.getTitle());
        // searchNaver is tried first. Only when it returns false are the item's times stored
        // and a load error reported.
        if(!callback.loader.searchNaver(callback.item, callback.mode)) {
            ArtworkCache.ensureDiskCache(callback.loader.context);
            // Disk cache writes lock on the memory cache object.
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
