/*
 * Delayed retry posted by ArtistFallbackListener after an HTTP 429. Under the loaderThread lock it
 * skips cancelled items. Otherwise it asks createDeezerSearch for a fresh request, records it on
 * the item with setCallback and adds it to the Volley queue.
 */
package unnamed;

import com.android.volley.toolbox.JsonObjectRequest;

public class RetryAddRunnable implements Runnable {

	final ArtistFallbackListener listener;

	public RetryAddRunnable(ArtistFallbackListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// Holding this lock keeps the rebuild and enqueue from interleaving with other code that
		// synchronizes on the same loaderThread object.
		synchronized (listener.callback.loader.loaderThread) {
			try {
				if (!listener.callback.item.isCancelled()) {
					JsonObjectRequest request = listener.callback.loader.createDeezerSearch(listener.callback.item, listener.callback.mode);
					// If createDeezerSearch returns null, nothing is queued and no load error
					// is reported.
					if (null != request) {
						listener.callback.item.setCallback(request);
						listener.callback.loader.volleyQueue.add(request);
						Logger.log("CACHE: NET: quote exceeded -> try again: added: "+listener.callback.item.getTitle());
					}
				} else {
					Logger.log("CACHE: NET: quote exceeded -> try again: cancelled: "+listener.callback.item.getTitle());
				}
			} catch (Exception e) {
				Logger.error(e.toString());
			}
		}
	}
}
