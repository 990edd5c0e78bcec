/*
 * Volley error listener for a search request. It logs any response body. On HTTP 429 while
 * item.retries is below 2, it increments the counter and posts an AddRetryRunnable 300 ms later.
 * Every other outcome goes to searchNaver, and requeueWithFallback runs only when that returns
 * false.
 */
package unnamed;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class QuoteRetryCallback implements Response.ErrorListener 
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
	public void onErrorResponse(VolleyError error) {
		try {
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
                    Handler h = new Handler();
                    h.postDelayed(new AddRetryRunnable(this), 300);
                    return;
                }
            }
            // Any other error, or exhausted retries, falls back to searchNaver. A load error is
            // reported only when it returns false.
            if(!loader.searchNaver(item, mode)) {
                loader.requeueWithFallback(item);
            }
        } catch (Exception ex) {
        }
	}
}
