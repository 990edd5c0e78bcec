package unnamed;

import com.selneria.jetaudio.JFilePlayer;

import java.io.File;

/**
 * One row of the folder browser: a folder (the ".." entry included) or a file. Files listed from
 * the media library carry its ids and tags; other files read their tags in prepare().
 */
public class BrowserEntry {
    public String name;
    /**
     * Second text given to the constructor: the track-count text of a folder, the artist of a file.
     */
    public String info;
    public String path;
    public boolean folder;
    public String title;
    public String artist;
    public String album;
    public String genre;
    /**
     * Media library ids; -1 when the file is not in the library.
     */
    public long id = -1L;
    public long albumId = -1L;
    public long artistId = -1L;
    /**
     * Milliseconds; for a folder the total of its tracks.
     */
    public long duration = 0L;
    /**
     * Tracks of a folder; -1 for the ".." entry.
     */
    public int trackCount = 0;
    /**
     * Zero-based number of the row, shown as trackNumber + 1.
     */
    public int trackNumber = 0;
    public boolean selected = false;
    public boolean prepared = false;

    public BrowserEntry(String name, String info, String path, boolean folder) {
        this.name = name;
        this.info = info;
        this.path = path;
        this.folder = folder;
        this.title = name;
        this.artist = folder ? "" : info;
        this.album = "";
        this.genre = "";
    }

    public boolean isFolder() {
        return folder;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public File getFile() {
        return path == null ? null : new File(path);
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public long getId() {
        return id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    /**
     * A file known to the media library.
     */
    public boolean isAudioFile() {
        return !folder && id > 0;
    }

    /**
     * A library file with an album, whose artwork is looked up by album.
     */
    public boolean isAlbumEntry() {
        return !folder && albumId > 0;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDurationText() {
        return duration > 0 ? SizeFormatter.format(duration, false) : "";
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    /**
     * The track count set on a folder: 0 or more for a real folder, negative for "..".
     */
    public int getSourceIndex() {
        return trackCount;
    }

    /**
     * For a folder its info text, for a file the upper-case extension.
     */
    public String getFileExt() {
        if (folder) {
            return info;
        }
        return UrlUtils.getFileExtension(path, false).toUpperCase();
    }

    /**
     * Every row but "..".
     */
    public boolean isSelectable() {
        return !(folder && trackCount < 0);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Reads title, artist, album, genre and duration from the file's tags, once. Empty tags
     * keep the values the entry has.
     */
    public void prepare() {
        if (prepared || folder) {
            return;
        }
        prepared = true;
        int handle = JFilePlayer.getTag_Init(path);
        if (handle < 0) {
            return;
        }
        try {
            String value = JFilePlayer.getTag_String(handle, "Title", "8859_1");
            if (!value.isEmpty()) {
                title = value;
            }
            value = JFilePlayer.getTag_String(handle, "Artist", "8859_1");
            if (!value.isEmpty()) {
                artist = value;
            }
            value = JFilePlayer.getTag_String(handle, "Album", "8859_1");
            if (!value.isEmpty()) {
                album = value;
            }
            value = JFilePlayer.getTag_String(handle, "Genre", "8859_1");
            if (!value.isEmpty()) {
                genre = value;
            }
            int tagDuration = JFilePlayer.getTag_Int(handle, "Duration");
            if (tagDuration > 0) {
                duration = tagDuration;
            }
        } finally {
            JFilePlayer.getTag_Done(handle);
        }
    }
}
