/*
 * Background task that gathers the tracks for a browse screen and then starts playback.
 * doInBackground queries ArtistListLoader with a kind and filter picked from the owner's
 * browseMode, and flattens every returned group into tracks. onPostExecute finds albumId among
 * them. It either plays at once or, when the service already has a queue, hands the choice to a
 * dialog whose callback reads tracks back from this loader.
 */
package com.selneria.jetaudio;

import java.util.ArrayList;
import java.util.List;

import unnamed.ArrayUtils;
import unnamed.ArtistListLoader;
import unnamed.AsyncRunner;
import unnamed.MediaFile2;
import unnamed.SearchParams;

public class AlbumTracksLoader implements AsyncRunner.Task {
    public final long albumId;
    public ArrayList<MediaFile2> tracks;
    public final AlbumTracksBrowserActivity owner;

    public AlbumTracksLoader(AlbumTracksBrowserActivity activity, long id) {
        this.owner = activity;
        this.albumId = id;
        this.tracks = new ArrayList();
    }

    @Override
    public boolean doInBackground() {
        SearchParams params;
        // With album ids, the query is limited to those ids and the owner's id for the mode is
        // passed. Without them, both the filter and the id are null.
        if (owner.allAlbumIds != null) {
            params = new SearchParams();
            params.setSelection(MediaUtils.buildInClause("album_id", owner.allAlbumIds));
        } else {
            params = null;
        }
        List<ArtistListLoader.ArtistGroup> groups = null;
        // Maps browseMode to the load kind: 0 to 0, 1 to 1 (never with an id), 2 to 11, 3 to 2, 4
        // to 3. Any other mode leaves groups null, so tracks stays empty.
        if (owner.browseMode == 0) {
            AlbumTracksBrowserActivity activity = owner;
            String artistId = params != null ? activity.artistIdText : null;
            groups = ArtistListLoader.load(activity, 0, artistId, params);
        } else if (owner.browseMode == 2) {
            AlbumTracksBrowserActivity activity = owner;
            String genreId = params != null ? activity.genreId : null;
            groups = ArtistListLoader.load(activity, 11, genreId, params);
        } else if (owner.browseMode == 3) {
            AlbumTracksBrowserActivity activity = owner;
            String artistId = params != null ? activity.albumArtistId : null;
            groups = ArtistListLoader.load(activity, 2, artistId, params);
        } else if (owner.browseMode == 4) {
            AlbumTracksBrowserActivity activity = owner;
            String composerId = params != null ? activity.composerId : null;
            groups = ArtistListLoader.load(activity, 3, composerId, params);
        } else if (owner.browseMode == 1) {
            groups = ArtistListLoader.load(owner, 1, null, params);
        }
        if (!ArrayUtils.isEmpty(groups)) {
            for (ArtistListLoader.ArtistGroup group : groups) {
                tracks.addAll(group.toSongItems());
            }
            return true;
        }
        return true;
    }

    @Override
    public void onPostExecute(boolean success) {
        // Index of albumId within tracks, used as the start position on both playback paths.
        int position = MediaFile2.indexOfId(tracks, albumId);
        if (!owner.playbackService.hasQueue()) {
            MediaUtils.playTracks(owner, tracks, position, false);
            return;
        }
        owner.showSwipePlayDialog(false, new AlbumTracksMenuCallback(this, position));
    }
}
