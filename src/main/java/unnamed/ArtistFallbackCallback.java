/*
 * Volley success listener that passes each JSON body to handleDeezerResponse. It pairs the body
 * with a new ArtistFallbackListener, which reuses this callback's item and mode for retries and
 * fallbacks.
 */
package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

public class ArtistFallbackCallback implements Response.Listener<JSONObject> {
    final ArtworkCache loader;
    final ItemHolder item;
    final int mode;

    public ArtistFallbackCallback(ArtworkCache loader, ItemHolder item, int mode){
        this.loader = loader;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public void onResponse(JSONObject response) {
        loader.handleDeezerResponse(item, mode, response, new ArtistFallbackListener(this));

    }
}
