package unnamed;

import org.json.JSONObject;

/**
 * Passes the artist info response on to the loader.
 */
public class DefaultArtistCallback implements RequestSupport.Listener<JSONObject> {
    final ArtworkLoader loader;
    final ItemHolder item;
    final int mode;

    public DefaultArtistCallback(ArtworkLoader loader, ItemHolder item, int mode){
        this.loader = loader;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public void onSuccess(JSONObject response) {
            // Each response gets a new DefaultArtistListener, which falls back to searchNaverFor
            // when no artist info is found.
            ArtworkLoader.handleKakaoResponseFor(loader, item, mode, response, new DefaultArtistListener(this));
    }
}
