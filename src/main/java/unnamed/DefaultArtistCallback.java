package unnamed;

import org.json.JSONObject;

/**
 * Passes the artist info response on to the loader.
 */
public class DefaultArtistCallback implements RequestSupport.Listener<JSONObject> {
    final ArtworkCache loader;
    final ItemHolder item;
    final int mode;

    public DefaultArtistCallback(ArtworkCache loader, ItemHolder item, int mode){
        this.loader = loader;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public void onSuccess(JSONObject response) {
            // Each response gets a new DefaultArtistListener, which falls back to searchNaverFor
            // when no artist info is found.
            ArtworkCache.handleKakaoResponseFor(loader, item, mode, response, new DefaultArtistListener(this));
    }
}
