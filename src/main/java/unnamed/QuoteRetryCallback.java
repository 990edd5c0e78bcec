package unnamed;

import android.os.Handler;

public class QuoteRetryCallback implements RequestSupport.ErrorListener 
{
	final ArtworkCache loader;
	final ItemHolder item;
	final int mode;

	public QuoteRetryCallback(ArtworkCache loader, ItemHolder item, int mode) {
		this.item = item;
		this.loader = loader;
		this.mode = mode;
	}

	@Override
	public void onError(VolleyError error) {
		try {
            // Logging the body is best effort. A decoding failure is ignored and does not stop the
            // retry handling below.
            if(null!=error.networkResponse && null!=error.networkResponse.data) {
                String body = new String(error.networkResponse.data,"UTF-8");
                Logger.error("CACHE: NET: search error: "+error.networkResponse.statusCode+", "+body);
            }
        } catch (Exception e) {
        }
        try {
            if(null!=error.networkResponse && 429==error.networkResponse.statusCode) {
                // quota exceeded - try again later
                if(item.retries<2) {
                    item.retries++;
                    Logger.error("CACHE: NET: quote exceeded -> try again: "+item.getTitle());
                    // The no-argument Handler posts to the current thread's Looper, so this needs
                    // a thread that has one.
                    Handler h = new Handler();
                    h.postDelayed(new AddRetryRunnable(this), 300);
                    return;
                }
            }
            // Any other error, or exhausted retries, falls back to searchNaverFor. A load error is
            // reported only when it returns false.
            if(!ArtworkCache.searchNaverFor(loader, item, mode)) {
                ArtworkCache.handleLoadError(loader, item);
            }
        } catch (Exception ex) {
        }
	}
}
