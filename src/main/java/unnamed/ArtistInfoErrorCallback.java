package unnamed;

import org.json.JSONObject;

/**
 * Passes the artist info response on to the loader.
 */
public class ArtistInfoErrorCallback implements RequestSupport.Listener<JSONObject> {
    final ArtworkCache loader;
    final ItemHolder item;
    final int mode;

    public ArtistInfoErrorCallback(ArtworkCache loader, ItemHolder item, int mode){
        this.loader = loader;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Unlike ArtistInfoCallback, this goes to handleSpotifyResponseFor, and a fresh
        // ArtistDefaultErrorListener logs its failures.
        ArtworkCache.handleSpotifyResponseFor(loader, item, mode, response, new ArtistDefaultErrorListener(this));
    }
}
