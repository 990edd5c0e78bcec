/*
 * Dialog callback that starts playback of a loader's tracks at a saved position once the user
 * picks an option.
 */
package com.selneria.jetaudio;

public class AlbumTracksMenuCallback implements Activity_Base.ActionCallback {
    public final AlbumTracksLoader loader;
    public final int position;
    public AlbumTracksMenuCallback(AlbumTracksLoader loader, int position) {
        this.loader = loader;
        this.position = position;
    }

    @Override
    public void onItemSelected(int position) {
        // The parameter shadows the field. Choice 1 calls playTracksFrom, choice 2 calls
        // playTracks, and any other choice does nothing.
        if (position == 1) {
            MediaUtils.playTracksFrom(loader.owner, loader.tracks, 1, this.position, false);
        } else {
            if (position == 2) {
                MediaUtils.playTracks(loader.owner, loader.tracks, this.position, false);
            }
        }
    }
}
