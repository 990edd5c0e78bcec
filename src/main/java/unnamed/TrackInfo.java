/*
 * Holds one track's tags, album art and resume state, filled from the MediaStore row for a media
 * id or, for a path or stream, from a stored tag entry, the network cache, a remote service or the
 * file. The media constructor and the setFrom methods set identity fields and call loadInfo, which
 * clears the art caches, runs queryMediaStore and/or loadTagInfo, then makes a 250x250 copy of the
 * art and a colour palette. getAlbumArt and its wrappers serve sized or shaped art from two
 * two-slot caches, filled lazily and emptied by loadInfo or reset. Podcasts and tracks over a
 * preference time limit carry a resume bookmark.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.media_library.JNetworkCacheContentProvider;

import java.util.ArrayList;
import java.util.Arrays;

public class TrackInfo {

    public Context context;

    /**
     * -1 means no MediaStore entry; hasMediaId accepts only values above 0.
     */
    public long id = -1;
    
    public String path;
    /**
     * For MediaStore tracks this is the content URI plus "/" and the id, and for streams it is the
     * stream path; bookmark lookups are keyed by it.
     */
    public String uri;

    /**
     * When no tag supplies a title, loadTagInfo makes one by stripping the extension from this
     * value.
     */
    public String sortKey;
    public long startPosition = 0; 

    /**
     * Set once a MediaStore row or a tag entry is found; hasTagWithDuration also needs a positive
     * duration.
     */
    public boolean hasMetadata = false;

    public long artistId = -1;
    public long albumId = -1;
    public long genreId = -1;

    public String title = "";
    public String displayName = "";
    public String artist = ""; 
    public String albumArtist = "";
    public String composer = "";
    public String album = ""; 
    public String genre = "";
    public String year = "";
    /**
     * Milliseconds as MediaStore reports them; the time-limit checks divide by 1000 before
     * comparing, so the limit preference is in seconds.
     */
    public int duration = 0;
    /**
     * loadTagInfo fills this from the tag entry's lyrics field.
     */
    public byte[] picture = null;

    public Bitmap albumArt;
    /**
     * A copy downscaled to fit 250x250, made by loadInfo; the small-art cache shapes this copy.
     */
    public Bitmap albumArtSmall;
    /**
     * Set by getAlbumArt whenever it returns null or the default artwork.
     */
    public boolean artMissing;
    /**
     * Slots are indexed by squareShape: 0 holds a circle crop and 1 rounded corners. -1 bypasses
     * the cache, and any other value indexes out of range, which the method's catch turns into the
     * unshaped bitmap.
     */
    public Bitmap[] albumArtCache = new Bitmap[2];
    /**
     * The same two shape slots, used for the small art.
     */
    public Bitmap[] scaledArtCache = new Bitmap[2];
    /**
     * Palette taken from the small art, or from 64x64 default artwork when there is none; null
     * until loadInfo reaches that step.
     */
    public int[] artColors;

    public boolean isPodcast = false;
    public boolean timeLimited = false;
    /**
     * Resume position, filled only when the time-limit check passes; getSeekPosition and
     * isLongPodcast compare it with 10000.
     */
    public long bookmark = 0;

    public int version = 0;

    /**
     * Notification colour taken from the art, kept so the notification is not recoloured on every
     * update. 0 means not set yet.
     */
    public int backgroundColor = 0;
    /**
     * Set back to 0 when the notification style changes.
     */
    public int refreshCount = 0;

    /**
     * Blank track; context stays null until a setFrom method supplies one.
     */
    public TrackInfo()
    {
        reset();
    }

    public TrackInfo( Context context, 
                      MediaPlaybackService.PlaybackEngine mediaPlayer,
                      MediaFile2 mediaItem,
                      boolean remoteSearch ) {
        // A null item returns before reset, which leaves the field initializers' defaults in
        // place.
        if ( mediaItem == null ) {
            return;
        }
        reset();
        // Items with a media id load through MediaStore; the others load through the stream path,
        // with remoteSearch deciding whether service lookups are allowed.
        if (mediaItem.hasId()) {
            setFromMediaId( context, mediaItem.getId());
        } else {
            setFromStream( context, mediaPlayer, 
                           mediaItem.getPath(), 
                           mediaItem.getTitle(), 
                           mediaItem.getDuration(), 
                           remoteSearch ); 
        }
    }

    /**
     * Returns null unless the cache feature is on, the URI is a known URL and the cache holds
     * entries; a lookup that throws also yields null.
     */
    public static NetworkCacheEntry loadCachedInfo( Context context, String uri ) {
        if ( ! FeatureFlags.isNetworkCacheEnabled()) {
            return null;
        }
        if ( ! UrlUtils.isKnownUrl(uri)) {
            return null;
        }
        if ( JNetworkCacheContentProvider.readCacheCount(context) <= 0 ) {
            return null;
        }
        try {
            return JNetworkCacheContentProvider.findEntry(context, uri, 0L);
        }
        catch( Exception e ) {
            return null;
        }
    }

    /**
     * Uses the same gates as loadCachedInfo plus entry.isValid(); a failed insert is dropped
     * without notice.
     */
    public static void storeCachedInfo(Context context, String uri, NetworkCacheEntry entry ) {
        if ( ! FeatureFlags.isNetworkCacheEnabled()) {
            return;
        }
        if ( ! UrlUtils.isKnownUrl(uri)) {
            return;
        }
        if ( ! entry.isValid()) {
            return;
        }
        if ( JNetworkCacheContentProvider.readCacheCount(context) <= 0 ) {
            return;
        }
        try {
            JNetworkCacheContentProvider.insertEntry(context, uri, entry, 0L);
        }
        catch( Exception e ) {
        }
    }

    /**
     * Empties both art cache arrays in place, so the two-slot arrays are kept. The context is
     * cleared too, so loading needs a setFrom method first to supply one.
     */
    public final void reset() {
        this.context = null;
        this.id = -1;
        this.path = null;
        this.uri = null;
        this.sortKey = null;
        this.startPosition = 0;
        this.hasMetadata = false; 
        this.artistId = -1;
        this.albumId = -1;
        this.genreId = -1;
        this.title = "";
        this.displayName = "";
        this.artist = ""; 
        this.albumArtist = "";
        this.composer = "";
        this.album = ""; 
        this.genre = ""; 
        this.year = "";
        this.duration = 0;
        this.picture = null;
        this.albumArt = null;
        this.albumArtSmall = null;
        this.artMissing = false;
        for (int i=0;i<this.albumArtCache.length;++i) {
            this.albumArtCache[i] = null;
        }
        for (int i=0;i<this.scaledArtCache.length;++i) {
            this.scaledArtCache[i] = null;
        }
        this.isPodcast = false;
        this.timeLimited = false;
        this.bookmark = 0;
        this.version = 0;
        this.backgroundColor = 0;
    }

    public final void setFromMediaId( Context context, long mediaId) {
        this.context = context;
        this.id = mediaId;
        // path is cleared so that queryMediaStore can fill it from the DATA column; this load
        // allows remote searches.
        this.uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + this.id;
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
        this.path = null;
        this.loadInfo( null, true );
    }

    public final void setFromStream( Context context, MediaPlaybackService.PlaybackEngine mediaPlayer, 
                              String streamPath, String sortKey, long startPos, boolean searchRemoteServices) {
        this.context = context;
        // An id of -1 makes loadInfo take the tag path instead of MediaStore.
        this.id = -1;
        this.path = streamPath;
        this.sortKey = sortKey;
        this.startPosition = startPos;
        this.uri = streamPath;
        this.loadInfo( mediaPlayer, searchRemoteServices );
    }

    public boolean hasMediaId() {
        return ( id > 0 );         
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    /**
     * True only for podcast or time-limited tracks whose bookmark is above 10000; for example,
     * 15000 gives true and 9000 gives false.
     */
    public boolean isLongPodcast() {
        if ( isPodcast() || isTimeLimited() ) {
            long resumePosition = getBookmark();
            // Strictly more than 10000. getSeekPosition accepts exactly 10000, but this returns
            // false for it.
            if (resumePosition > 10000) {
                return true;
            }
        }
        return false;
    }

    public boolean isPodcast() {
        return isPodcast;
    }
    
    /**
     * This track needs a path. Tracks with media ids then compare ids, so two tracks with id 42
     * match even with different paths; other tracks compare paths exactly.
     */
    public boolean isSameTrack( TrackInfo other ) {
        if ( other == null ) {
            return false;
        }
        if ( ! this.hasPath() ) {
            return false;
        }
        try {
            if ( this.hasMediaId() ) {
                return id == other.id;
            }
            else {
                return this.path.equals(other.path);
            }
        }
        catch( Exception e ) {
            return false;
        }
    }

    public boolean hasTagWithDuration() {
        return this.hasMetadata && this.duration > 0; 
    }

    public boolean hasPath() {
        if ( this.id > 0 ) {
            return ! TextUtils.isEmpty(this.path);
        }
        else {
            return ! TextUtils.isEmpty(this.path);
        }
    }

    /**
     * Shape -1 returns the input as is. Shapes 0 and 1 are made once and cached, so later calls
     * return the cached bitmap whatever art is passed, until loadInfo or reset clears it.
     */
    public final Bitmap getCachedLargeArt(Bitmap art, boolean cropToFill, final int squareShape) 
    {
        if ( art == null ) {
            return null;
        }
        if ( squareShape == -1 ) {
            return art;
        }
        Bitmap art2 = art;
        try {
            if ( albumArtCache[squareShape] != null ) {
                return albumArtCache[squareShape];
            }
            // With cropToFill the source is first downscaled to fit 500x500 and then shaped.
            if (cropToFill) {
                int w1 = art2.getWidth();
                int h1 = art2.getHeight();
                art2 = BitmapUtils.downscaleToFit(art2, 500, 500);
                Logger.log(String.format("BMP: makeAlbumArt500_ex: resized: %dx%d -> %dx%d",
                                             w1,h1, art2.getWidth(), art2.getHeight()));
            }
            if (squareShape == 0) {
                albumArtCache[squareShape] =  BitmapUtils.cropToCircle(art2);
            } else if (squareShape == 1) {
                albumArtCache[squareShape] =  BitmapUtils.roundCorners(art2, -20);
            }
            // If shaping yields null, the source, possibly downscaled, is returned without
            // caching; an exception returns the source as it stood at that point.
            if ( albumArtCache[squareShape] != null ) {
                return albumArtCache[squareShape];
            }
            return art2;
        }
        catch( Exception e ){
        }
        return art2;
    }

    /**
     * Works like getCachedLargeArt but without downscaling; on an exception the original art is
     * returned.
     */
    public final Bitmap getCachedSmallArt(Bitmap art, final int squareShape) 
    {
        if ( art == null ) {
            return null;
        }
        if ( squareShape == -1 ) {
            return art;
        }
        try {
            if ( scaledArtCache[squareShape] != null ) {
                return scaledArtCache[squareShape];
            }
            Bitmap art2 = art;
            if (squareShape == 0) {
                scaledArtCache[squareShape] =  BitmapUtils.cropToCircle(art2);
            } else if (squareShape == 1) {
                scaledArtCache[squareShape] =  BitmapUtils.roundCorners(art2, -20);
            }
            if ( scaledArtCache[squareShape] != null ) {
                return scaledArtCache[squareShape];
            }
            return art2;
        }
        catch( Exception e ){
        }
        return art;
    }

    public void clear() {
        reset();
    }

    /**
     * Only fills a zero duration, so the first known value sticks. With save and a path, an
     * existing stored entry gets the same duration, but no entry is created.
     */
    public void setDuration( int duration, boolean save ) 
    {
        if ( this.duration == 0 ) {
            this.duration = duration;
            if (save && ! TextUtils.isEmpty(this.path)) {
                NetworkCacheEntry entry = NetworkCacheEntry.load(context, path);
                if ( entry != null ) {
                    entry.duration = this.duration;
                    entry.store(context, path);
                    Logger.log("SMB: taginfo: store: " + path + 
                                  ", title: " + entry.title + ", artist: " + entry.artist);
                }
            }
        }
    }

    /**
     * Clears the art and both caches first so bitmaps from an earlier load are not reused;
     * out-of-memory and other failures are swallowed, leaving whatever was set so far.
     */
    public void loadInfo( MediaPlaybackService.PlaybackEngine mediaPlayer, boolean searchRemoteServices ) {
        try {
            this.albumArt = null;
            this.albumArtSmall = null;
            this.artMissing = false;
            for (int i=0;i<this.scaledArtCache.length;++i) {
                this.scaledArtCache[i] = null;
            }
            for (int i=0;i<this.albumArtCache.length;++i) {
                this.albumArtCache[i] = null;
            }
            // MediaStore tracks fall back to tag reading when duration is 0 or artist, title or
            // album is blank, provided the row gave a path; a missing row leaves path null, so
            // nothing more loads.
            if ( this.hasMediaId() ) {
                this.queryMediaStore();
                try {
                    if (( this.duration == 0 || LatencyKeyUtil.isBlank(this.artist) 
                          || LatencyKeyUtil.isBlank(this.title) || LatencyKeyUtil.isBlank(this.album) ) && 
                        ! TextUtils.isEmpty(this.path)) {
                        this.loadTagInfo(mediaPlayer, searchRemoteServices);
                    }
                }
                catch( Exception e ) {
                }
            }
            else if ( ! TextUtils.isEmpty(this.path) ) {
                this.loadTagInfo(mediaPlayer, searchRemoteServices);
            }   
            // The small copy feeds both the palette and the small-art cache.
            if ( albumArt != null ) {
                this.albumArtSmall = BitmapUtils.downscaleToFit(albumArt, 250,250); // save small resampled art            
                artColors = BitmapColorUtil.extractColors(albumArtSmall);
            } else {
                artColors = BitmapColorUtil.extractColors(AlbumArtLoader.getDefaultArtwork(context, 64, 64, true));
            }
            hasPath();
        }
        catch( OutOfMemoryError e ) {
        }
        catch( Exception e ) {
        }
    }

    /**
     * Looks up tags in this order: the per-path stored entry, the network cache, then a remote
     * service or the file. A found entry is saved back, both per path and to the network cache,
     * only when the stored-entry lookup missed.
     */
    public void loadTagInfo(MediaPlaybackService.PlaybackEngine mediaPlayer, boolean searchRemoteServices) {
        try {
            boolean initialLoad = true;

            SharedPreferences prefs = context.getSharedPreferences(MediaUtils.getPrefsName(context), 0);

            // load stored tag info
            NetworkCacheEntry entry = NetworkCacheEntry.load(context, path);
            if ( entry != null ) {
                Logger.log("SMB: stored taginfo: " + path + 
                              ", title: " + entry.title + ", artist: " + entry.artist);
                initialLoad = false;
            }
            // read from cache
            if ( entry == null ) {
                entry = loadCachedInfo(context, path);
            }
            // read file info and store 
            if ( entry == null ) {
                // Non-known URLs are always read. Known URLs are read only when remote searching
                // is allowed, through the service if the player is open and from the file
                // otherwise.
                if ( ! UrlUtils.isKnownUrl(path) || searchRemoteServices ) {
                    if ( UrlUtils.isKnownUrl(path) && mediaPlayer != null && mediaPlayer.isOpen() ) {
                        entry = AlbumArtLoader.readTrackInfoFromService(
                                        context, mediaPlayer, path, 
                                        AlbumArtLoader.albumArtDim, AlbumArtLoader.albumArtDim, 0, 
                                        false, "8859_1" );
                    } else if ( entry == null ) {
                        entry = AlbumArtLoader.readTrackInfoFromFile(
                                        context, path, 
                                        AlbumArtLoader.albumArtDim, AlbumArtLoader.albumArtDim, 0, 
                                        false, "8859_1" );
                    }
                }
            }
            if ( entry != null ) {
                this.hasMetadata = true;
                // When the artist is blank, it takes the entry's artist, and the entry's non-empty
                // album and title then replace the current ones even if they are set; otherwise
                // album and title only fill blanks.
                if (    ! LatencyKeyUtil.isBlank(entry.artist) &&
                        LatencyKeyUtil.isBlank(this.artist) ) 
                {
                    this.artist = entry.artist;
                    if (! TextUtils.isEmpty(entry.album)) {
                        this.album = entry.album;
                    }
                    if (! TextUtils.isEmpty(entry.title)) {
                        this.title = entry.title;
                    }
                }
                if (    ! LatencyKeyUtil.isBlank(entry.album) && 
                        LatencyKeyUtil.isBlank(this.album) ) 
                {
                    this.album = entry.album;
                }
                if (    ! LatencyKeyUtil.isBlank(entry.title) )
                {
                    if (LatencyKeyUtil.isBlank(this.title)) {
                        this.title = entry.title;
                    }
                }
                // The entry's year, a positive duration and a bitmap from the entry overwrite the
                // current values.
                if ( ! TextUtils.isEmpty(Logger.formatYearText(entry.year)) ) {
                    this.year = Logger.formatYearText(entry.year);
                }
                if ( entry.duration > 0 ) {
                    this.duration = entry.duration;
                }
                if ( entry.bitmap != null ) {
                    this.albumArt = entry.bitmap;
                }
                {
                    // A preference value of 1 allows a further artwork search by album id, which
                    // stays -1 unless queryMediaStore set it.
                    int imageSearchMethod = prefs.getInt("album_image_search_method", 1);
                    if (this.albumArt == null && imageSearchMethod == 1) {
                        this.albumArt = ArtworkCache.loadBitmap(context,
                                                          AlbumArtLoader.albumArtDim, 1, "", -1, albumId, -1, 
                                                          false, 
                                                          MediaUtils.getIntPref(context, 
                                                                        "album_image_search_method", 1));
                    }
                }
                this.picture = entry.lyrics;
                // store tags to cache
                if ( initialLoad ) {
                    entry.store(context, path);
                    Logger.log("SMB: taginfo: store: " + path + 
                                  ", title: " + entry.title + ", artist: " + entry.artist);
                }
                // store tags to cache
                if ( initialLoad ) {
                    storeCachedInfo(context, path, entry);
                }
            }
            // A missing title comes from sortKey with its extension stripped, and sortKey itself
            // falls back to the path's base name.
            if ( TextUtils.isEmpty(this.title) ) {
                if ( TextUtils.isEmpty(this.sortKey) ) {
                    this.sortKey = UrlUtils.getBaseName(this.path, true);
                }
                this.title = UrlUtils.stripExtension(this.sortKey);
            }
            this.displayName = UrlUtils.getBaseName(this.path, false);
            // check track time limit
            if ( this.duration > 0 ) {
                timeLimited = false;
                bookmark = 0;
                int limit = Integer.valueOf(prefs.getString("podcast_Time_Value", "0"));
                if ( limit > 0 &&
                     ( duration / 1000 ) > limit ) {  
                    {
                        timeLimited = true;
                        bookmark = BookmarkStore.getSavedPosition(context, this.getUri());
                    }
                }
            }
        }
        catch( Exception e ) {
            Logger.error("SMB: taginfo: crash: " + e.toString());
        }
    }

    /**
     * Reads the single MediaStore row whose _id matches and resolves its album art. When
     * BuildUtils.supportsCutoutModeAlways() is true, genre columns are requested and are read only
     * if the cursor has them.
     */
    public void queryMediaStore() {
        // load tags from Android MediaStore (local files)
        String[] cols = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ARTIST,
                MediaStore.Audio.Media.COMPOSER,
                MediaStore.Audio.Media.IS_PODCAST,
                MediaStore.Audio.Media.BOOKMARK,
                MediaStore.Audio.Media.DISPLAY_NAME, 
        };
        if (BuildUtils.supportsCutoutModeAlways()) {
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(cols));
            list.add(MediaStore.Audio.Media.GENRE);
            list.add(MediaStore.Audio.Genres.Members.GENRE_ID);
            cols = list.toArray(new String[list.size()]); 
        }
        try {
            Cursor mCursor = null;
            try {
                mCursor = this.context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        cols, "_id=" + id,
                        null, null);
                // With no matching row the fields are left unchanged.
                if (mCursor != null && mCursor.getCount() > 0) {
                    this.hasMetadata = true;
                    SharedPreferences prefs = context.getSharedPreferences(MediaUtils.getPrefsName(context), 0);
                    mCursor.moveToFirst();
                    // path comes from the DATA column, and sortKey from its base name.
                    this.path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    this.sortKey = UrlUtils.getBaseName(this.path, true);
                    this.artistId = mCursor.getLong(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
                    this.albumId = mCursor.getLong(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    if (BuildUtils.supportsCutoutModeAlways()) {
                        int genreIdx = mCursor.getColumnIndex(MediaStore.Audio.Genres.Members.GENRE_ID);
                        if ( genreIdx >= 0 ) {
                            this.genreId = mCursor.getLong(genreIdx);
                        }
                        genreIdx = mCursor.getColumnIndex(MediaStore.Audio.Media.GENRE);
                        if ( genreIdx >= 0 ) {
                            this.genre = mCursor.getString(genreIdx); 
                        }
                    }
                    this.title = mCursor.getString(
                            mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    this.displayName = mCursor.getString(
                            mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    this.displayName = UrlUtils.stripExtension(this.displayName);
                    this.artist = mCursor.getString(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    this.album = mCursor.getString(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    this.year = Logger.formatYear(
                            mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR)));
                    this.duration = mCursor.getInt(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    this.albumArtist = mCursor.getString(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ARTIST));
                    this.composer = mCursor.getString(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.COMPOSER));
                    // Any positive IS_PODCAST value marks the track as a podcast.
                    this.isPodcast = mCursor.getInt(
                            mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_PODCAST)) > 0;
                    // check track time limit
                    timeLimited = false;
                    bookmark = 0;
                    {
                        // Same time-limit check as in loadTagInfo, except that a saved position of
                        // 0 or less falls back to the row's BOOKMARK column.
                        int limit = Integer.valueOf(prefs.getString("podcast_Time_Value", "0"));
                        if ( limit > 0 &&
                             ( duration / 1000 ) > limit ) {  
                            {
                                timeLimited = true;
                                bookmark = BookmarkStore.getSavedPosition(context, this.getUri());
                                if ( bookmark <= 0 ) {
                                    bookmark = mCursor.getLong(
                                            mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.BOOKMARK));
                                }
                            }
                        }
                    }
                    // Artwork comes from resolveArtwork, then from the album-id search when the
                    // preference is 1.
                    albumArt = AlbumArtLoader.resolveArtwork(context, path, 
                            id, albumId, artistId, 
                            AlbumArtLoader.albumArtDim, AlbumArtLoader.albumArtDim, 0, false);
                    int imageSearchMethod = prefs.getInt("album_image_search_method", 1);
                    if (albumArt == null && imageSearchMethod == 1) {
                        albumArt = ArtworkCache.loadBitmap(context,
                                AlbumArtLoader.albumArtDim, 1, "", -1, albumId, -1, false, 
                                imageSearchMethod);
                    }
                }
            } finally {
                // Closing in finally releases the cursor even when a getColumnIndexOrThrow fails;
                // the outer catch then swallows the error, keeping the fields read before it.
                if (mCursor != null) {
                    mCursor.close();
                    mCursor = null;
                }
            }   
        } catch (Exception e) {
        }
    }

    public String getAlbum() {
        return album;
    }

    /**
     * With no art and searchMethod above 0, this returns default artwork, passing whether
     * searchMethod is 1, and marks the art missing. Otherwise the size picks the source. With
     * cropToFill, 250x250 uses the small cache, albumArtDim squares use the large cache and other
     * sizes get a fresh downscale. Without cropToFill, sizes up to 375 use the small cache and
     * larger ones the large cache. A non-positive size returns albumArt unchanged.
     */
    public Bitmap getAlbumArt(int requestedWidth, int requestedHeight, int searchMethod, final boolean cropToFill, final int squareShape) {
        Bitmap art = albumArt;
        if ( art == null && searchMethod > 0 ) {
            this.artMissing = true;
            return AlbumArtLoader.getDefaultArtwork(context, requestedWidth, requestedHeight, (searchMethod == 1));
        }
        if ( requestedWidth > 0 && requestedHeight > 0 ) {
            if ( cropToFill ) 
            {
                if ( requestedWidth == 250 && requestedHeight == 250 )
                {
                    art = getCachedSmallArt(albumArtSmall, squareShape);
                }
                else {
                    if ( requestedWidth == AlbumArtLoader.albumArtDim && 
                         requestedHeight == AlbumArtLoader.albumArtDim ) 
                    {
                        art = getCachedLargeArt(art, cropToFill, squareShape);
                    } else {
                        // re-sample
                        art = BitmapUtils.downscaleToFit(art, requestedWidth, requestedHeight);
                    }
                }
            }
            else
            {
                // For example, 300x300 gets the 250x250 small copy, while 400x300 gets the full
                // art.
                if ( requestedWidth <= 375 && requestedHeight <= 375 ) {
                    art = getCachedSmallArt(albumArtSmall, squareShape);
                } else {
                    art = getCachedLargeArt(art, cropToFill, squareShape);
                }
            }
        }
        this.artMissing = art == null;
        return art;
    }

    /**
     * Shape -1 returns the 250x250 small copy unshaped.
     */
    public Bitmap getThumbnail(int searchMethod) {
        return getAlbumArt(250, 250, searchMethod, false, -1);
    }

    public Bitmap getThumbnailForSize(int searchMethod, final int squareShape) {
        return getAlbumArt(250, 250, searchMethod, false, squareShape);
    }

    /**
     * Whether this uses the small or the large cache follows getAlbumArt's 375 threshold applied
     * to albumArtDim.
     */
    public Bitmap getDefaultSizeArt(int searchMethod) {
        return getAlbumArt(AlbumArtLoader.albumArtDim, AlbumArtLoader.albumArtDim, searchMethod, false, -1);
    }

    public Bitmap getArtForSize(int searchMethod, final boolean cropToFill, final int squareShape) {
        return getAlbumArt(AlbumArtLoader.albumArtDim, AlbumArtLoader.albumArtDim, searchMethod, cropToFill, squareShape);
    }

    public boolean isArtMissing() {
        return artMissing;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getArtist() {
        return artist;
    }

    public long getArtistId() {
        return artistId;
    }

    public long getBookmark() {
        return this.bookmark;
    }

    /**
     * Returns -1 unless the track is a podcast or time-limited. A bookmark of 10000 or more is
     * rewound by 5000: 30000 gives 25000 and 10000 gives 5000, while 9000 is returned as is.
     */
    public long getSeekPosition() {
        // get resumable position
        if ( isPodcast() || isTimeLimited() ) {
            long position = getBookmark();
            if (position >= 10000) {
                position -= 5000;
            }
            return position;
        }
        return -1;
    }

    public String getComposer() {
        return composer;
    }

    public String getUri() {
        return uri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int[] getArtPalette() {
        return artColors;
    }

    public int getDuration() {
        return duration;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getPath() {
        return path;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getGenreId() {
        return genreId;
    }

    public byte[] getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public long getId() {
        return id;
    }

    public String getYear() {
        return year;
    }

} // class TrackInfo
