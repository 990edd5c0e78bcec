/*
 * Posted by QuoteRetryCallback after an HTTP 429. It takes the loaderThread lock and drops the
 * retry if the item was cancelled meanwhile. Otherwise it registers the rebuilt request on the
 * item and adds it to the Volley queue.
 */
package unnamed;

import com.android.volley.toolbox.JsonObjectRequest;

/**
 * Rebuilds the request through createKakaoSearch after a quota delay.
 */
public class AddRetryRunnable implements Runnable {

	final QuoteRetryCallback callback;

	public AddRetryRunnable(QuoteRetryCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		synchronized (callback.loader.loaderThread) {
			try {
				if (!callback.item.isCancelled()) {
					JsonObjectRequest request = callback.loader.createKakaoSearch(callback.item, callback.mode);
					// A null request leaves nothing queued, and no log line is written.
					if (null != request) {
						callback.item.setCallback(request);
						callback.loader.volleyQueue.add(request);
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
