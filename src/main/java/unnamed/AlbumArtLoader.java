/*
 * Loads album artwork bitmaps and track tag details for audio content, trying several sources in
 * turn: a JPEG cache under the app's external pictures directory, art embedded in tags read
 * through the native JFilePlayer tag reader, the media content provider, image files in the
 * track's folder, and finally a bundled default drawable. resolveArtwork is the main chain: it
 * calls getCachedArtwork, getTagArtwork, getArtworkWithFallback (via getArtworkFromIds),
 * getArtworkByAlbum and getFolderArtwork in that order and stops at the first non-null bitmap.
 * Shared static state is albumArtDim, set once by the static initializer, and artCache, which
 * remembers per-folder search results. The two readTrackInfo methods and resolveArtwork all lock
 * on the class, so those calls run one at a time.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;
import android.util.LruCache;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.JFilePlayer;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;

public class AlbumArtLoader {

    /**
     * Maps a folder's absolute path to the cover file found there, or to an empty string once a
     * search of that folder found nothing; null until the first put, then created with room for
     * 100 entries by whichever of getFolderArtwork or findArtworkFile stores first.
     */
    public static LruCache<String, String> artCache;

    /**
     * Default square edge used whenever a caller passes no size; the static block below overwrites
     * it before any method can run.
     */
    public static int albumArtDim = 500;
    public static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    static {
        // Tablet builds get 800 px artwork, all others 500 px.
        if (BuildUtils.isTablet()) {
            albumArtDim = 800;
        } else {
            albumArtDim = 500;
        }
        Logger.log("BMP: albumart dim: "+albumArtDim);
    }

    /**
     * Maps an id to downloaded_<id>.jpg inside the app's external pictures directory and returns
     * null for a null or empty id; the file need not exist, so callers check exists() themselves,
     * and getCacheFile reuses this so cached and downloaded art share one naming scheme.
     */
    public static File getDownloadedFile(Context context, String imageid) {

        if (TextUtils.isEmpty(imageid)) {
            return null;
        }

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        String fileName = "downloaded_"+imageid+".jpg";
        if (TextUtils.isEmpty(fileName)) return null;

        return new File(dir, fileName);
    }

    /**
     * Opens a native tag handle for path and fills a NetworkCacheEntry with duration, title,
     * artist, album, year and lyrics; when both sizes are positive it also picks a bitmap from the
     * cache, then embedded art, then the default image when defImageMode > 0 (mode 1 passes true
     * to getDefaultArtwork). Exceptions are swallowed, so a failing read still returns a
     * normalized entry holding whatever was set before the failure.
     */
    public static NetworkCacheEntry readTrackInfoFromFile(Context context, String path,
                                                          int dim_w, int dim_h,
                                                          int defImageMode, boolean upscale, String lang)
    {
        // Serializes this method with readTrackInfoFromService and resolveArtwork, which lock on
        // the same class object.
        synchronized (AlbumArtLoader.class) {
            NetworkCacheEntry info = new NetworkCacheEntry();
            Bitmap bmp = null;
            int handle = -1;
            try {
                // get handle to media information
                handle = JFilePlayer.getTag_Init(path);
                if ((handle >= 0)) {
                    if ((dim_w > 0) && (dim_h > 0)) {
                        // Passing -1 for all ids makes buildCacheKey fall back to the path's base
                        // name as the cache key.
                        bmp = getCachedArtwork(context, -1, -1, -1, path, dim_w, dim_h, upscale, false);
                        if (AudioFileTypes.isDecodable(path) && (bmp == null)) {
                            // Known URLs force offset 0, so their art comes from the tag's raw
                            // bytes instead of seeking into a local file; a negative offset skips
                            // embedded art entirely.
                            int offset = UrlUtils.isKnownUrl(path) ? 0 : JFilePlayer.getTag_Int(handle, "AlbumArtOffset");
                            if (offset > 0) {
                                bmp = decodeArtworkFile(context, path, offset, dim_w, dim_h, upscale, false);
                            } else if (offset == 0) {
                                byte[] data = JFilePlayer.getTag_Binary(handle, "AlbumArt");
                                if (data != null) {
                                    bmp = decodeArtworkBytes(context, data, dim_w, dim_h, upscale, false);
                                }
                            }
                        }
                        if ((bmp == null) && (defImageMode > 0)) { // get default image art
                            bmp = getDefaultArtwork(context, dim_w, dim_h, (defImageMode == 1));
                            if (upscale) {
                                bmp = BitmapUtils.downscaleToFit(bmp, dim_w, dim_h);
                            }
                        }
                    }
                    // Tag fields are only read with a valid handle; when getTag_Init fails the
                    // entry keeps its defaults apart from the bitmap.
                    info.duration = JFilePlayer.getTag_Int(handle, "Duration");
                    info.title = JFilePlayer.getTag_String(handle, "Title", lang);
                    info.artist = JFilePlayer.getTag_String(handle, "Artist", lang);
                    info.album = JFilePlayer.getTag_String(handle, "Album", lang);
                    info.year = JFilePlayer.getTag_String(handle, "Year", lang);
                    info.lyrics = JFilePlayer.getTag_Binary(handle, "Lyric");
                }
                // no thumbnail + can have default?
                if ((dim_w > 0) && (dim_h > 0) && (bmp == null) && (defImageMode > 0)) { // get default image art
                    bmp = getDefaultArtwork(context, dim_w, dim_h, (defImageMode == 1));
                    if (upscale) {
                        bmp = BitmapUtils.downscaleToFit(bmp, dim_w, dim_h);
                    }
                }
            } catch (Exception e) {
                // do nothing
            } finally {
                // close handle (very important !)
                if (handle >= 0) {
                    JFilePlayer.getTag_Done(handle);
                }
            }
            // Bitmap is assigned after the finally block, so even a read that threw part way
            // returns the art obtained so far.
            info.bitmap = bmp;
            info.normalize();
            return info;
        }
    }

    /**
     * Uses the square albumArtDim size, no upscaling, and passes "8859_1" as the language argument
     * for tag strings.
     */
    public static NetworkCacheEntry readTrackInfoDefault(Context context, String path, int defImageMode)
    {
        return readTrackInfoFromFile(context, path, albumArtDim, albumArtDim, defImageMode, false, "8859_1");
    }

    /**
     * Same result as readTrackInfoFromFile but reads from an already-open PlaybackEngine, so there
     * is no handle to open or close; art comes only from the cache or the engine's "AlbumArt"
     * bytes, without the file-offset path, and any exception is logged instead of ignored.
     */
    public static NetworkCacheEntry readTrackInfoFromService(Context context, MediaPlaybackService.PlaybackEngine tagReader, String path,
                                                             int dim_w, int dim_h,
                                                             int defImageMode, boolean upscale, String lang)
    {
        synchronized (AlbumArtLoader.class) {
            NetworkCacheEntry info = new NetworkCacheEntry();
            Bitmap bmp = null;
            try {
                if ((dim_w > 0) && (dim_h > 0)) {
                    bmp = getCachedArtwork(context, -1, -1, -1, path, dim_w, dim_h, upscale, false);
                    if (AudioFileTypes.isDecodable(path) && (bmp == null)) {
                        byte[] data = tagReader.getByteInfo("AlbumArt");
                        if (data != null) {
                            bmp = decodeArtworkBytes(context, data, dim_w, dim_h, upscale, false);
                        }
                    }
                    if ((bmp == null) && (defImageMode > 0)) { // get default image art
                        bmp = getDefaultArtwork(context, dim_w, dim_h, (defImageMode == 1));
                        if (upscale) {
                            bmp = BitmapUtils.downscaleToFit(bmp, dim_w, dim_h);
                        }
                    }
                }
                {
                    // Duration comes from getLength and is narrowed to int.
                    info.duration = (int)tagReader.getLength();
                    info.title = tagReader.getStringInfo("Title", lang);
                    info.artist = tagReader.getStringInfo("Artist", lang);
                    info.album = tagReader.getStringInfo("Album", lang);
                    info.year = tagReader.getStringInfo("Year", lang);
                    info.lyrics = tagReader.getByteInfo("Lyric");
                }
                // no thumbnail + can have default?
                if ((dim_w > 0) && (dim_h > 0) && (bmp == null) && (defImageMode > 0)) { // get default image art
                    bmp = getDefaultArtwork(context, dim_w, dim_h, (defImageMode == 1));
                    if (upscale) {
                        bmp = BitmapUtils.downscaleToFit(bmp, dim_w, dim_h);
                    }
                }
            } catch (Exception e) {
                Logger.error("SMB: taginfo: crash: "+e.toString());
            }
            info.bitmap = bmp;
            info.normalize();
            return info;
        }
    }

    /**
     * Negative album ids return null. With scoped storage it asks ContentResolver.loadThumbnail
     * for the MediaStore album row; otherwise it decodes the legacy albumart URI stream, passing
     * the last parameter as decodeArtworkUri's upscale flag.
     */
    public static Bitmap getArtworkFromAlbumId(Context context, long album_id, int dim_w, int dim_h, boolean upscale)
    {
        Bitmap bmp = null;
        if (album_id >= 0) {
            if (BuildUtils.isScopedStorage()) {
                try {
                    Uri uri;
                    uri = getMediaStoreAlbumUri(album_id);
                    Logger.log("ARTWORK: getArtworkFromAlbumId from: "+uri);
                    // loadThumbnail needs a positive Size; for example 0 x 0 becomes 500 x 500 on
                    // a phone or 800 x 800 on a tablet.
                    if ((dim_w <= 0) || (dim_h <= 0)) { dim_w = dim_h = albumArtDim; }
                    ContentResolver cr = context.getContentResolver();
                    try {
                        bmp = cr.loadThumbnail(
                                uri,
                                new Size(dim_w, dim_h),
                                null);
                    } catch (Exception e) {
                        Logger.error("ARTWORK: "+e.toString());
                    }
                    if (bmp != null) {
                        Logger.log("ARTWORK: loadThumbnail OK: "+dim_w+" x "+dim_h);
                    }
                    else {
                        Logger.log("ARTWORK: loadThumbnail Fail");
                    }
                } catch (Exception e) {
                    Logger.error("ARTWORK: "+e.toString());
                }
            }
            // do old school way
            else {
                bmp = decodeArtworkUri(context,
                        getAlbumArtUri(album_id),
                        dim_w,
                        dim_h,
                        upscale);
            }
        }
        return bmp;
    }

    /**
     * Returns null at once when all three ids are negative, otherwise tries the local cache, the
     * per-track media URI, the album art, then the album-keyed cache, stopping at the first hit.
     * halfsample picks sample factor 2 for the cache reads and is passed in the upscale position
     * for the two media lookups.
     */
    public static Bitmap getArtworkFromIds(Context ctx,
        long track_id,
        long album_id,
        long artist_id,
        int  dim_w, // if not available use default
        int  dim_h, // if not available use default
        boolean halfsample

    )
    {
        Bitmap bmp = null;
        // 0. clean up
        if ((track_id < 0) && (album_id < 0) && (artist_id < 0)) {
            // track not specified
            return null;
        }
        // 1. try local cached image
        bmp = getCachedArtwork(ctx, track_id, album_id, artist_id, null, dim_w, dim_h, false, halfsample);
        // 2. try media db - by track_id
        if (bmp == null) {
            if (track_id >= 0) {
                bmp = getArtworkFromMediaUri(ctx,
                        track_id,
                        dim_w,
                        dim_h,
                        halfsample);
            }
        }
        // 3. try media db - by album_id
        if (bmp == null) {
            if (album_id >= 0) {
                bmp = getArtworkFromAlbumId(ctx,
                    album_id,
                    dim_w,
                    dim_h,
                    halfsample);
            }
        }
        // 4. use cached image by album
        if (bmp == null) {
            // getArtworkByAlbum only reads the album_<id> cache file when both track and album ids
            // are non-negative; step 1 already looked up the music_<id> key in that case, so this
            // tries a second key.
            bmp = getArtworkByAlbum(ctx, track_id, album_id, artist_id,
                dim_w, dim_h,
                false,
                halfsample);
        }
        return bmp;
    }

    /**
     * Returns an image for the particular track/album/artist id at the default size.<br/>
     * This method is identical to calling<br/>
     * getArtworkWithFallback(ctx, track_id, album_id, artist_id, albumArtDim, albumArtDim, defartwork, false, false)<br/><br/>
     * @param ctx An application context
     * @param track_id The id of the track to load the art for
     * @param album_id The id of the album to load the art for
     * @param artist_id The id of the artist to load the art for
     * @param defartwork Default artwork mode, 0 for none
     */
    public static Bitmap getArtworkForIds(Context ctx,
          long track_id,
          long album_id,
          long artist_id,
          int  defartwork)
    {
      return getArtworkWithFallback(ctx, track_id, album_id, artist_id, albumArtDim, albumArtDim, defartwork, false, false);
    }

    /**
     * Dimensions serve both for decoding and, when upscale is set, for downscaleToFit; default art
     * is added only when defartwork > 0, with mode 1 passing true to getDefaultArtwork, and that
     * default is not resized here. resolveArtwork calls this with defartwork 0 so it can add the
     * default itself at the end.
     */
    public static Bitmap getArtworkWithFallback(Context ctx,
        long track_id,
        long album_id,
        long artist_id,
        int  dim_w, // if not available use default
        int  dim_h, // if not available use default
        int  defartwork,
        boolean upscale,
        boolean halfsample
    )
    {
        Bitmap bm = null;
        bm = getArtworkFromIds(ctx, track_id, album_id, artist_id, dim_w, dim_h, halfsample);
        if (bm != null && upscale) {
            bm = BitmapUtils.downscaleToFit(bm, dim_w, dim_h);
        }
        if (bm == null && defartwork > 0) {
            bm = getDefaultArtwork(ctx, dim_w, dim_h, (defartwork == 1));
        }
        return bm;
    }

    /**
     * Derives the file from buildCacheKey and decodes it with sample factor 2 when halfsample is
     * set, else 1. Any exception yields null, so an unreadable cache file behaves like a cache
     * miss and lets callers move on to the next source.
     */
    public static Bitmap getCachedArtwork(Context ctx,
        long track_id,
        long album_id,
        long artist_id,
        String uriPath,
        int  dim_w, // if not available use default
        int  dim_h, // if not available use default
        boolean upscale,
        boolean halfsample
    )
    {
        Bitmap bm = null;
        // Null when every id is negative and uriPath is empty, in which case nothing is decoded.
        File cacheFile = getCacheFile(ctx, track_id, album_id, artist_id, uriPath);
        try {
            if (cacheFile != null) {
                if (cacheFile.exists()) {
                    bm = BitmapUtils.decodeFile(cacheFile.getAbsolutePath(), dim_w, dim_h, (halfsample ? 2 : 1));
                    if (bm != null && upscale) {
                        bm = BitmapUtils.downscaleToFit(bm, dim_w, dim_h);
                    }
                }
            }
        } catch (Exception e) {
        }
        return bm;
    }

    /** Return the downloaded artwork stored under the given key,
     *  file name = downloaded_<key>.jpg
     */
    public static Bitmap getDownloadedArtwork(Context ctx,
                                            String ident,
                                            int  dim_w, // if not available use default
                                            int  dim_h, // if not available use default
                                            boolean upscale,
                                            boolean halfsample
    )
    {
        Bitmap bm = null;
        // Unlike getCachedArtwork, the raw ident is used as the key rather than one built by
        // buildCacheKey.
        File cacheFile = getDownloadedFile(ctx, ident);
        try {
            if (cacheFile != null) {
                if (cacheFile.exists()) {
                    bm = BitmapUtils.decodeFile(cacheFile.getAbsolutePath(), dim_w, dim_h, (halfsample ? 2 : 1));
                    if (bm != null && upscale) {
                        bm = BitmapUtils.downscaleToFit(bm, dim_w, dim_h);
                    }
                }
            }
        } catch (Exception e) {
        }
        return bm;
    }

    // cache filename
    public static File getCacheFile(Context ctx,
            long track_id,
            long album_id,
            long artist_id,
            String uriPath) {
        // Example: track id 42 gives key music_42, which becomes downloaded_music_42.jpg in the
        // pictures directory.
        String fileName = buildCacheKey(track_id, album_id, artist_id, uriPath);
        if (TextUtils.isEmpty(fileName)) return null;
        return getDownloadedFile(ctx, fileName);
    }

    /**
     * The first non-negative id wins in the order track, album, artist; only when all are negative
     * is the path's base name used. Example: track -1, album 7, artist 3 gives "album_7". All ids
     * negative and an empty path give null, which makes getCacheFile return null.
     */
    public static String buildCacheKey(long track_id, long album_id, long artist_id, String uriPath) {
        String filename = null;
        if (track_id >= 0) {
            filename = "music_" + Long.toString(track_id);
        } else if (album_id >= 0) {
            filename = "album_" + Long.toString(album_id);
        } else if (artist_id >= 0) {
            filename = "artist_" + Long.toString(artist_id);
        }
        // not found? use uri path
        else if (!TextUtils.isEmpty(uriPath)) {
            filename = UrlUtils.getBaseName(uriPath, false/*stripdotext*/);
        }
        return filename;
    }

    /**
     * Requires both a track and an album id, then passes -1 for track and artist so the lookup key
     * becomes album_<album_id>.
     */
    public static Bitmap getArtworkByAlbum(Context ctx,
        long track_id,
        long album_id,
        long artist_id,
        int  dim_w, // if not available use default
        int  dim_h, // if not available use default
        boolean upscale,
        boolean halfsample
    )
    {
        Bitmap bm = null;
        if ((album_id >= 0) && (track_id >= 0)) {
            bm = getCachedArtwork(ctx, -1, album_id, -1, null, dim_w, dim_h, upscale, halfsample);
        }
        return bm;
    }

    /**
     * Accepts either a file or a directory path; for a file its parent folder is searched. A
     * cached folder result is reused, and an empty cached entry means an earlier search failed, so
     * null comes back without listing. Otherwise png/jpg/jpeg files are matched against name
     * patterns in a fixed priority order, and the result is always scaled to fit albumArtDim.
     */
    public static Bitmap   getFolderArtwork(String uriPath)
    {
        Bitmap bm = null;
        File   dir;
        boolean isFile = false;

        if (TextUtils.isEmpty(uriPath)) return null;
        // Nothing is looked up while shared storage is reported unavailable.
        if (!FeatureFlags.isStorageAvailable()) return null;

        try {
            File fileobj = new File(uriPath);
            if (!fileobj.exists() || !fileobj.canRead()) {
                return null;
            }
            if (fileobj.isFile()) {
                dir = fileobj.getParentFile();
                isFile = true;
            }
            else {
                dir = fileobj;
            }
        } catch (Exception e) {
            return null;
        }

        if ((dir == null) || !dir.exists() || !dir.canRead() || !dir.isDirectory()) {
            return null;
        }

        int dim_w = albumArtDim;
        int dim_h = albumArtDim;

        try {
            if (artCache != null) {
                // Three cases: a file path means decode it, an empty string means this folder was
                // already searched without result, and null means no entry yet.
                String cachedFile = artCache.get(dir.getAbsolutePath());
                if (!TextUtils.isEmpty(cachedFile)) {
                    // If the cached file no longer decodes, bm stays null and the folder is
                    // scanned again below.
                    bm = BitmapUtils.decodeFile(cachedFile, dim_w, dim_h, 1);
                } else if (cachedFile != null) {
                    // already searched this folder without result
                    return null;
                }
            }
        } catch (Exception e){
            bm = null;
        }

        if (bm == null) {
            try {
                final String al = "albumart";
                final String fr = "front";
                final String co = "cover";
                final String fo = "folder";
                final String la = "large";
                // Extensions are matched case-insensitively, so COVER.JPG is listed too; the name
                // constants are lowercase because findArtworkFile compares against lowercased
                // names.
                String[] fileNames = dir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        String lc = name.toLowerCase();
                        if (lc.endsWith(".png") ||
                            lc.endsWith(".jpg") ||
                            lc.endsWith(".jpeg")
                        ) {
                            return true;
                        }
                        return false;
                    }
                });
                // dir.list returns null on an I/O error, which is treated like an empty folder.
                if ((fileNames != null) && (fileNames.length>0)) {
                    // When a directory was passed, folder-named images come first; for a file path
                    // the album-specific names are preferred and folder is tried later.
                    if (!isFile && (bm == null)) {
                        // directory given: folder/[any] first
                        bm = findArtworkFile(dir, fileNames, dim_w, dim_h, fo, null);
                    }
                    if (bm == null) {
                        // albumart/large/[any]
                        bm = findArtworkFile(dir, fileNames, dim_w, dim_h, al, la);
                    }
                    if (bm == null) {
                        // cover/front/[any]
                        bm = findArtworkFile(dir, fileNames, dim_w, dim_h, co, fr);
                    }
                    if (bm == null) {
                        // cover/[any]
                        bm = findArtworkFile(dir, fileNames, dim_w, dim_h, co, null);
                    }
                    if (bm == null) {
                        // front/[any]
                        bm = findArtworkFile(dir, fileNames, dim_w, dim_h, fr, null);
                    }
                    if (bm == null) {
                        // folder/[any]
                        bm = findArtworkFile(dir, fileNames, dim_w, dim_h, fo, null);
                    }
                    if (bm == null) {
                        // albumart/[any]
                        bm = findArtworkFile(dir, fileNames, dim_w, dim_h, al, null);
                    }
                    if (bm == null) {
                        // any image
                        bm = findArtworkFile(dir, fileNames, dim_w, dim_h, null, null);
                    }
                }

                // just to make future queries faster
                if (bm == null) {
                    // Also reached when matching files exist but every decode failed, so such a
                    // folder is skipped on later calls until its entry is evicted.
                    if (artCache == null) {
                        artCache = new LruCache<String, String>(100);
                    }
                    artCache.put(dir.getAbsolutePath(), "");
                }

            } catch (Exception e) {
                bm = null;
            }
        }
        if (bm != null) {
            // Unlike the other loaders, this result is always passed through downscaleToFit, with
            // no upscale flag involved.
            bm = BitmapUtils.downscaleToFit(bm, dim_w, dim_h);
        }
        return bm;
    }

    /**
     * Picks the first name, in list order, whose lowercase form contains both sub1 and sub2, where
     * a null or empty pattern matches anything. Example: sub1 "cover", sub2 "front" matches
     * Front_Cover.JPG but not cover.jpg; both null match the first file. Only that one file is
     * decoded, and on success the folder-to-file mapping goes into artCache.
     */
    public static Bitmap findArtworkFile(File dir, String[] fileNames, int dim_w, int dim_h, String sub1, String sub2)
    {
        Bitmap bm = null;
        try {
            String foundFile = "";
            for (int i = 0; i < fileNames.length; i++) {
                String f = fileNames[i].toLowerCase();

                boolean matchOk = true;
                if (!TextUtils.isEmpty(sub1)) {
                    matchOk = f.contains(sub1);
                }
                if (matchOk && !TextUtils.isEmpty(sub2)) {
                    matchOk = f.contains(sub2);
                }
                if (matchOk) {
                    foundFile = fileNames[i];
                    break;
                }

            }

            // foundFile stays empty when no name matched, so nothing is decoded.
            if (!TextUtils.isEmpty(foundFile)) {
                String coverFile = UrlUtils.joinPath(dir.getAbsolutePath(), foundFile);
                int inSampleSize = 1;
                bm = BitmapUtils.decodeFile(coverFile, dim_w, dim_h, inSampleSize);
                if (bm != null) {
                    if (artCache == null) {
                        artCache = new LruCache<String, String>(100);
                    }
                    artCache.put(dir.getAbsolutePath(), coverFile);
                }
            }
        } catch (Exception e) {
        }
        return bm;
    }

    /**
     * Calls resolveArtwork with all ids at -1, so the id cache and media lookups find nothing; for
     * a decodable path the art then comes from the tag, or else from the folder or the default
     * image.
     */
    public static Bitmap   getArtworkForPath(Context ctx,
        String  uriPath,
        int     dim_w, // if not available use default
        int     dim_h, // if not available use default
        int     defImageMode, // 0=no default image
        boolean upscale
        )
    {
        // A null path returns null before any lookup; other failures are printed and also give
        // null.
        if (uriPath == null) {
            return null;
        }
        try {
            return resolveArtwork(ctx, uriPath, -1, -1, -1, dim_w, dim_h, defImageMode, upscale);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null under scoped storage or for a negative id; otherwise decodes the per-track
     * albumart URI built by getTrackArtUri.
     */
    public static Bitmap   getArtworkFromMediaUri(Context ctx, long track_id,
        int  dim_w, // if not available use default
        int  dim_h, // if not available use default
        boolean upscale)
    {
        if (BuildUtils.isScopedStorage()) {
            // no thumbnails
            return null;
        }
        else if (track_id >= 0) {
            return decodeArtworkUri(ctx,
                    getTrackArtUri(track_id),
                    dim_w,
                    dim_h,
                    upscale);
        }
        return null;
    }

    /**
     * Reads only the embedded tag art, either by seeking to the recorded offset in the local file
     * or by decoding the raw "AlbumArt" bytes; no cache or default image is involved, and null
     * bytes give null through decodeArtworkBytes.
     */
    public static Bitmap getTagArtwork(Context ctx,
          String  path,
          int     dim_w, // if not available use default
          int     dim_h, // if not available use default
          boolean upscale,
          boolean halfsample)
    {
        Bitmap bm = null;
        int handle = -1;
        try {
            // get handle to media information
            handle = JFilePlayer.getTag_Init(path);
            if ((handle >= 0)) {
                int offset = UrlUtils.isKnownUrl(path) ? 0 : JFilePlayer.getTag_Int(handle, "AlbumArtOffset");
                if (offset > 0) {
                    bm = decodeArtworkFile(ctx, path, offset, dim_w, dim_h, upscale, halfsample);
                }
                else if (offset == 0) {
                    byte[] data = JFilePlayer.getTag_Binary(handle, "AlbumArt");
                    bm = decodeArtworkBytes(ctx, data, dim_w, dim_h, upscale, halfsample);
                }
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            // close handle (very important !)
            if (handle >= 0) {
                JFilePlayer.getTag_Done(handle);
            }
        }
        return bm;
    }


    /**
     * Try various method of resolving the image:
     * 1. Query cached image
     * 2. Query tag image and getArtworkWithFallback()
     * 3. Check image files in the folder (folder, cover, front, ...)
     *
     * @param uriPath - full path for cachefile or load the art from
     */
    public static synchronized Bitmap resolveArtwork(Context context, String uriPath,
            long track_id, long album_id, long artist_id, int dim_w, int dim_h, int defImageMode, boolean upscale) {
        Bitmap bitmap = null;
        try {
            // When this preference is off, tracks with an id go to the media lookups before their
            // tag art is read.
            boolean loadTagFirst = getPrefBoolean(context, "albumart_load_tag_FLAG_2", false/*default value should be false*/);
            bitmap = getCachedArtwork(context, track_id, album_id, artist_id, null, dim_w, dim_h, upscale, false);
            // special handling
            if (AudioFileTypes.isDecodable(uriPath)) {
                boolean bTagImageDone = false;
                // Example: track_id 12 with the preference off skips the tag read and goes to
                // getArtworkWithFallback; track_id -1 reads the tag first whatever the preference
                // says.
                boolean bTagIdUse = track_id >= 0;
                if (bitmap == null && (loadTagFirst || !bTagIdUse) && !TextUtils.isEmpty(uriPath)) {
                    bitmap = getTagArtwork(context, uriPath, dim_w, dim_h, upscale, false);
                    bTagImageDone = true;
                }
                // skip the fallback when the tag was already read and the tag type is 3
                if (bitmap == null && (!bTagImageDone || (JFilePlayer.getTagType(uriPath) != 3))) {
                    // Passes defartwork 0 so the default image is only chosen once, at the end of
                    // this method.
                    bitmap = getArtworkWithFallback(context, track_id, album_id, artist_id, dim_w, dim_h, 0, upscale, false);
                }
                if (bitmap == null) {
                    bitmap = getArtworkByAlbum(context,
                            track_id, album_id, artist_id,
                            dim_w, dim_h, upscale, false);
                }
            }
            // default
            else {
                // Non-decodable files never have their tags read; only cache, media and folder
                // sources apply.
                if (bitmap == null) {
                    bitmap = getArtworkWithFallback(context, track_id, album_id, artist_id, dim_w, dim_h, 0, upscale, false);
                }
                if (bitmap == null) {
                    bitmap = getArtworkByAlbum(context,
                            track_id, album_id, artist_id,
                            dim_w, dim_h, upscale, false);
                }

            }
            if (bitmap == null) {
                // Folder search runs for every file type as the last real source; a null or empty
                // path simply returns null here.
                bitmap = getFolderArtwork(uriPath);
            }
            // Mode 1 passes true to getDefaultArtwork; upscale additionally fits the default into
            // the requested size.
            if ((bitmap == null) && (defImageMode > 0)) {
                bitmap = getDefaultArtwork(context, dim_w, dim_h, (defImageMode == 1));
                if (upscale) {
                    bitmap = BitmapUtils.downscaleToFit(bitmap, dim_w, dim_h);
                }
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Resolves at the square albumArtDim size without upscaling.
     */
    public static Bitmap resolveArtworkSized(Context context, String uriPath,
                             long track_id, long album_id, long artist_id, int defImageMode) {
        return resolveArtwork(context,  uriPath,
                track_id, album_id, artist_id, albumArtDim, albumArtDim, defImageMode, false);
    }

    /**
     * Decodes an image embedded at a byte offset inside a local file in two passes: a bounds-only
     * pass to compute inSampleSize, then the real decode. RGB_565 is used unless halfsample
     * selects ARGB_8888. Offsets of zero or below return null, and non-positive sizes decode at
     * full resolution.
     */
    public static Bitmap   decodeArtworkFile(Context ctx,
           String uriPath,
           int    offset,  // only works for local file
           int  dim_w, // if not available use default
           int  dim_h, // if not available use default
           boolean upscale,
           boolean halfsample)
    {
        Bitmap bmp = null;
        if (offset <= 0) {
            return null;
        }
        try {
            File fileobj = new File(uriPath);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (halfsample) {
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            }
            options.inDither = false;                     //Disable Dithering mode
            FileInputStream fstream = null;
            BufferedInputStream istream = null;
            try {
                if ((dim_w > 0) && (dim_h > 0)) {
                    fstream = new FileInputStream(fileobj);
                    istream = new BufferedInputStream(fstream);
                    // get original size without decoding
                    options.inJustDecodeBounds = true;
                    // The stream must be positioned at the start of the embedded image before each
                    // decode, since BitmapFactory reads from the current position.
                    istream.skip(offset);
                    BitmapFactory.decodeStream(istream, null, options);
                    // get the destination size ------------------------------------------
                    options.inSampleSize = BitmapUtils.calculateInSampleSize(options, dim_w, dim_h);
                }
                else {
                    options.inSampleSize = 1;
                }
            } catch (Exception e) {
            } finally {
                if (istream != null) {
                    istream.close();
                }
                if (fstream != null) {
                    fstream.close();
                }
            }
            // decode image ---------------------------------------------------------------------------
            // reset stream
            options.inJustDecodeBounds = false;
            fstream = null;
            istream = null;
            try {
                // A fresh stream is opened because the bounds pass consumed the first one.
                fstream = new FileInputStream(fileobj);
                istream = new BufferedInputStream(fstream);
                istream.skip(offset);
                // OutOfMemoryError is an Error rather than an Exception, so it needs its own
                // catch; either failure leaves bmp null.
                bmp = BitmapFactory.decodeStream(istream, null, options);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
            } finally {
                if (istream != null) {
                    istream.close();
                }
                if (fstream != null) {
                    fstream.close();
                }
            }
            if (bmp != null && upscale) {
                bmp = BitmapUtils.downscaleToFit(bmp, dim_w, dim_h);
            }
        } catch (Exception e) {
        }
        return bmp;
    }

    /**
     * Null data returns null; decoding is delegated to BitmapUtils.decodeByteArray with sample
     * factor 2 when halfsample is set, else 1.
     */
    public static Bitmap   decodeArtworkBytes(Context ctx,
           byte[] data,
           int dim_w,
           int dim_h,
           boolean upscale,
           boolean halfsample)
    {
        Bitmap bitmap = null;
        if (data == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapUtils.decodeByteArray(data, dim_w, dim_h, (halfsample ? 2 : 1));
            if (bitmap != null && upscale) {
                bitmap = BitmapUtils.downscaleToFit(bitmap, dim_w, dim_h);
            }
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Opens the content URI twice: first for a bounds-only decode to choose inSampleSize, then for
     * the real decode. A stream reporting zero available bytes is treated as having no art and
     * returns null; non-positive sizes fall back to albumArtDim.
     */
    public static Bitmap   decodeArtworkUri(Context ctx,
        Uri     uri,
        int     dim_w, // if not available use default
        int     dim_h, // if not available use default
        boolean upscale)
    {
        Bitmap bitmap = null;
        InputStream   fstream = null;
        BufferedInputStream istream = null;
        try {
                Logger.log("ARTWORK: getArtworkFromUri from: "+uri);
                ContentResolver cr = ctx.getContentResolver();
                final BitmapFactory.Options options = new BitmapFactory.Options();
                fstream = cr.openInputStream(uri);
                istream = new BufferedInputStream(fstream);
                Logger.log("ARTWORK: stream available: "+istream.available()+" bytes");
                if (istream.available() > 0) {
                    if ((dim_w <= 0) || (dim_h <= 0)) {
                        dim_w = dim_h = albumArtDim;
                    }
                    // get original size without decoding
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(istream, null, options);
                    // get the destination size ------------------------------------------
                    options.inSampleSize = BitmapUtils.calculateInSampleSize(options, dim_w, dim_h);
                    // The first streams are closed before reopening; the finally block closes the
                    // second pair.
                    istream.close();
                    fstream.close();
                    // reset stream
                    fstream = cr.openInputStream(uri);
                    istream = new BufferedInputStream(fstream);
                    try {
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeStream(istream, null, options);
                    } catch (OutOfMemoryError e) {
                        Logger.error("ARTWORK: " + e.toString());
                    } catch (Exception e) {
                        Logger.error("ARTWORK: " + e.toString());
                    }
                }
            } catch (Exception e) {
                Logger.error("ARTWORK: " + e.toString());
            } finally {
                try {
                    if (istream != null) {
                        istream.close();
                    }
                    if (fstream != null) {
                        fstream.close();
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

        return bitmap;
    }


    /** get uri to track local art album */
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
    }

    /** get uri to track system mediastore art album */
    public static Uri getMediaStoreAlbumUri(long albumId) {
        // Yields the MediaStore album row URI that loadThumbnail accepts under scoped storage.
        return ContentUris.withAppendedId(
            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
            albumId
        );
    }

    public static Uri getTrackArtUri(long trackId) {
        return Uri.parse("content://media/external/audio/media/"+ trackId +"/albumart");
    }

    public static boolean getPrefBoolean(Context context, String name, boolean defValue)
    {
        // Reads the app's preference file named by MediaUtils.getPrefsName; mode 0 is
        // Context.MODE_PRIVATE.
        SharedPreferences settings = context.getSharedPreferences(MediaUtils.getPrefsName(context), 0);
        return settings.getBoolean(name, defValue);
    }

    /**
     * Chooses a drawable bucket by both sizes: both at most 100 give the 096 pair, at most 250 the
     * 200 pair, at most 300 the 300 pair, anything larger the 500 pair. Example: 200 x 400 takes
     * the 500 pair because the height exceeds 300. The white flag picks one drawable of each pair,
     * and the bitmap is returned unscaled.
     */
    public static Bitmap getDefaultArtwork(Context ctx, int dim_w, int dim_h, boolean white) {
        int id;

        if ((dim_w<=100) && (dim_h<=100))
            id = white? R.drawable.defimage_track_096 : R.drawable.defimage_track_096_white;
        else if ((dim_w<=250) && (dim_h<=250))
            id = white? R.drawable.defimage_track_200 : R.drawable.defimage_track_200_white;
        else if ((dim_w<=300) && (dim_h<=300))
            id = white? R.drawable.defimage_track_300 : R.drawable.defimage_track_300_white;
        else
            id = white? R.drawable.defimage_track_500 : R.drawable.defimage_track_500_white;

        return ((BitmapDrawable)ctx.getResources().getDrawable(id)).getBitmap();

    }
}
