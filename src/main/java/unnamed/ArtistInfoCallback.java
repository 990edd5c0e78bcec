/*
 * Holds the loader, item and mode for the success path. When no artist is found, the per-response
 * ArtistDefaultListener saves a disk cache entry and calls requeueWithFallback.
 */
package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Passes the artist info response on to the loader.
 */
public class ArtistInfoCallback implements Response.Listener<JSONObject> {
    final ArtworkCache loader;
    final ItemHolder item;
    final int mode;

    public ArtistInfoCallback(ArtworkCache loader, ItemHolder item, int mode){
        this.loader = loader;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public void onResponse(JSONObject response) {
        loader.handleNaverResponse(item, mode, response, new ArtistDefaultListener(this));
    }
}
