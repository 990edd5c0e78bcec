package unnamed;

import java.util.ArrayList;

/**
 * Summary of a list of songs (an album, artist, genre, playlist or folder) for the artwork rows:
 * the tracks, how many songs and sub-folders, and the total duration in milliseconds.
 */
public class PlaylistInfo {
    public ArrayList<MediaFile2> tracks = new ArrayList<MediaFile2>();
    public int songCount;
    public int folderCount;
    public long totalDuration;
    /** Album id of each track, -1 where unknown. */
    public long[] albumIds;

    public long getAudioId(int i) {
        return tracks.get(i).getId();
    }

    public long getAlbumId(int i) {
        return albumIds != null && i < albumIds.length ? albumIds[i] : -1L;
    }

    public String getPath(int i) {
        return tracks.get(i).getPath();
    }
}
