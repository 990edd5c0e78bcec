package unnamed;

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
    public void onSuccess() {
        Logger.error("CACHE: NET: no artist info -> try default: " + callback.item.getTitle());
        // searchNaverFor is tried first. Only when it returns false are the item's times stored
        // and a load error reported.
        if(!ArtworkCache.searchNaverFor(callback.loader, callback.item, callback.mode)) {
            ArtworkCache.initDiskCache(ArtworkCache.getContext(callback.loader));
            // Disk cache writes lock on the memory cache object.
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
