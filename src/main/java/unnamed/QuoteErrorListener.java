/*
 * Volley error listener for a search request. It logs the status and UTF-8 body when the error
 * carries a response. On HTTP 429 it posts a RetryLaterRunnable 300 ms later; any other error
 * hands the item to requeueWithFallback.
 */
package unnamed;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class QuoteErrorListener implements Response.ErrorListener 
{
	final ArtworkCache loader;
	final ItemHolder item;
	final int mode;

	public QuoteErrorListener(ArtworkCache loader, ItemHolder item, int mode) {
		this.item = item;
		this.loader = loader;
		this.mode = mode;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		try {
            // With no networkResponse nothing is logged, and the second block sends the item
            // straight to requeueWithFallback.
            if(null!=error.networkResponse && null!=error.networkResponse.data) {
                String body = new String(error.networkResponse.data,"UTF-8");
                Logger.error("CACHE: NET: search error: "+error.networkResponse.statusCode+", "+body);
            }
        } catch (Exception e) {
        }
        // Exceptions from logging or scheduling are caught and dropped, so handling just ends
        // there.
        try {
            if(null!=error.networkResponse && 429==error.networkResponse.statusCode) {
    		    Logger.error("CACHE: NET: quote exceeded -> try again: "+item.getTitle());
    		    Handler h = new Handler();
    		    h.postDelayed(new RetryLaterRunnable(this), 300);
            } else {
                loader.requeueWithFallback(item);
            }
        } catch (Exception ex) {
        }
	}
}
