package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Passes the artist info response on to the loader.
 */
public class ArtistInfoErrorCallback implements Response.Listener<JSONObject> {
    final ArtworkCache loader;
    final ItemHolder item;
    final int mode;

    public ArtistInfoErrorCallback(ArtworkCache loader, ItemHolder item, int mode){
        this.loader = loader;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Unlike ArtistInfoCallback, this goes to handleSpotifyResponse, and a fresh
        // ArtistDefaultErrorListener logs its failures.
        loader.handleSpotifyResponse(item, mode, response, new ArtistDefaultErrorListener(this));
    }
}
