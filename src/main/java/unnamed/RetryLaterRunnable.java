package unnamed;

/**
 * Rebuilds the request through createSpotifyRequestFor after a quota delay.
 */
public class RetryLaterRunnable implements Runnable {

	final QuoteErrorListener callback;

	public RetryLaterRunnable(QuoteErrorListener callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// Runs under the lock of the loader's thread object, so building and queuing the request
		// is serialized with other code holding that lock.
		synchronized (ArtworkCache.getLoaderThread(callback.loader)) {
			try {
				// An item cancelled during the delay is only logged, and no request is made.
				if (!callback.item.isCancelled()) {
					NetworkRequest request = ArtworkCache.createSpotifyRequestFor(callback.loader, callback.item, callback.mode);
					if (null != request) {
						callback.item.setCallback(request);
						ArtworkCache.getVolleyQueue(callback.loader).add(request);
						Logger.log("CACHE: NET: quote exceeded -> try again: added: "+callback.item.getTitle());
					}
				} else {
					Logger.log("CACHE: NET: quote exceeded -> try again: cancelled: "+callback.item.getTitle());
				}
			} catch (Exception e) {
				Logger.error(e.toString());
			}
		}
	}
}
