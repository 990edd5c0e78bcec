package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Passes the artist info response on to the loader.
 */
public class DefaultArtistCallback implements Response.Listener<JSONObject> {
    final ArtworkCache loader;
    final ItemHolder item;
    final int mode;

    public DefaultArtistCallback(ArtworkCache loader, ItemHolder item, int mode){
        this.loader = loader;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public void onResponse(JSONObject response) {
            // Each response gets a new DefaultArtistListener, which falls back to searchNaver
            // when no artist info is found.
            loader.handleKakaoResponse(item, mode, response, new DefaultArtistListener(this));
    }
}
