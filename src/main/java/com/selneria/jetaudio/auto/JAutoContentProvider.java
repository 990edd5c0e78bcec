/*
 * Serves artwork images as read-only file descriptors for paths of the form /kind/value, such as
 * /album/5 or /file_path/..., and rejects every other provider operation. openFile splits the path
 * into ids, names or a path remainder, then picks one branch by a fixed precedence: album, artist,
 * song, playlist, genre, folder, file, net shortcut, album artist, composer, notification. Each
 * branch tries cached, downloaded or MediaStore art through getFileIcon and getAlbumIcon, which
 * return null for missing or empty images so the caller can try the next source. When nothing
 * usable is found, getResourceIcon copies a drawable chosen per branch into the cache directory
 * and opens that copy instead.
 */
package com.selneria.jetaudio.auto;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

import unnamed.AlbumArtLoader;
import unnamed.Logger;
import unnamed.ArtworkCache;
import unnamed.ArrayUtils;
import unnamed.BuildUtils;
import unnamed.FileUtil;
import unnamed.LatencyKeyUtil;
import unnamed.UrlUtils;

/**
 * Holds no state of its own; each call reads from the context's content resolver, cache directory
 * and resources, so requests do not depend on one another.
 */
public class JAutoContentProvider extends ContentProvider
{
    /**
     * Base URI built on the provider authority; callers append a path such as "/album/5" or
     * "/notification/bitmap/name.png" for openFile to parse.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.selneria.jetaudio.auto.JAutoContentProvider");

    @Override
    public boolean onCreate()
    {
        Logger.log("AUTO: content provider: create");
        return(false);
    }

    /**
     * Any exception inside, including a NumberFormatException from a non-numeric id, is swallowed
     * and reported as a FileNotFoundException carrying the URI path. The mode argument is not
     * consulted, and every descriptor returned here is opened for reading.
     */
    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException
    {
        Context context = null;
        try
        {
            context = getContext();
            ContentResolver contentResolver = context.getContentResolver();

            Logger.log("AUTO: icon: openFile: " + uri.getPath());

            String path = uri.getPath();
            // The path starts with "/", so ss[0] is an empty string that matches no keyword; for
            // example "/artist/7" splits into "", "artist", "7".
            String[] ss = path.split("/");
            long aid = -1;
            long arid = -1;
            long sid = -1;
            // plid starts at -99 rather than -1 because -1 and other negative values are playlist
            // ids handled below; -99 means no playlist was given.
            long plid = -99;
            long gid = -1;
            String folder = "";
            String netshortcut = "";
            String file = "";
            String[] aartids = null;
            String[] composerids = null;
            String aart = "";
            String composer = "";
            boolean usenotification = false;
            // Default cache file name for the notification branch, replaced by the segment after
            // "notification/bitmap/" when one is present.
            String nfile = "auto_content_provider_image_notification.png";

            // file_path, folder_path, net_shortcut and notification end the parsing
            for(int i = 0; i < ss.length; i++)
            {
                // Each id keyword consumes the following segment by advancing i; if the keyword is
                // the last segment, its id keeps its -1 default.
                if(ss[i].equals("album"))
                {
                    if(ss.length > i + 1)
                        aid = Long.valueOf(ss[i + 1]);
                    i += 1;
                }
                else if(ss[i].equals("artist"))
                {
                    if(ss.length > i + 1)
                        arid = Long.valueOf(ss[i + 1]);
                    i += 1;
                }
                else if(ss[i].equals("song"))
                {
                    if(ss.length > i + 1)
                        sid = Long.valueOf(ss[i + 1]);
                    i += 1;
                }
                else if(ss[i].equals("playlist"))
                {
                    if(ss.length > i + 1)
                        plid = Long.valueOf(ss[i + 1]);
                    i += 1;
                }
                else if(ss[i].equals("genre"))
                {
                    if(ss.length > i + 1)
                        gid = Long.valueOf(ss[i + 1]);
                    i += 1;
                }
                else if(ss[i].equals("file_path"))
                {
                    if(ss.length > i + 1)
                        file = LatencyKeyUtil.substringAfter(path, "file_path/", false, true).replace(":/", "://");
                    break;
                }
                else if(ss[i].equals("folder_path"))
                {
                    if(ss.length > i + 1)
                        folder = LatencyKeyUtil.substringAfter(path, "folder_path/", false, true).replace(":/", "://");
                    break;
                }
                else if(ss[i].equals("net_shortcut"))
                {
                    if(ss.length > i + 1)
                        netshortcut = LatencyKeyUtil.substringAfter(path, "net_shortcut/", false, true).replace(":/", "://");
                    break;
                }
                else if(ss[i].equals("albumartist"))
                {
                    // With two or more segments left, the first is the URL-decoded name and the
                    // second a comma list of album ids: "/albumartist/Foo%20Bar/12,34" gives "Foo
                    // Bar" and ["12","34"]. With exactly one segment left, it is read as the id
                    // list only. The loop does not break here, so later keywords still parse.
                    if(ss.length > i + 2)
                    {
                        i += 1;
                        aart = URLDecoder.decode(ss[i], "utf-8");
                    }
                    if(ss.length > i + 1)
                    {
                        i += 1;
                        aartids = ss[i].split(",");
                    }
                }
                else if(ss[i].equals("composer"))
                {
                    if(ss.length > i + 2)
                    {
                        i += 1;
                        composer = URLDecoder.decode(ss[i], "utf-8");
                    }
                    if(ss.length > i + 1)
                    {
                        i += 1;
                        composerids = ss[i].split(",");
                    }
                }
                else if(ss[i].equals("notification"))
                {
                    // usenotification is set only when the next segment is "bitmap"; the segment
                    // after that, if any, names the cache file to serve.
                    if((ss.length > i + 1) && !ss[i + 1].equals("current") && ss[i + 1].equals("bitmap"))
                        usenotification = true;
                    if(ss.length > i + 2)
                        nfile = ss[i + 2];
                    break;
                }
            }

            // pfd stays null until a source yields a descriptor; defaultres is the drawable used
            // if pfd is still null or empty at the end.
            ParcelFileDescriptor pfd = null;
            int defaultres = R.drawable.defimage_track_200;
            if(aid >= 0)
            {
                try
                {
                    // Art from the loader's cache file is tried first; any exception just leaves
                    // pfd null so the MediaStore lookup below runs.
                    File file_albumartjpg = AlbumArtLoader.getCacheFile(context, -1, aid, -1, null);
                    pfd = getFileIcon(context, contentResolver, file_albumartjpg);
                }
                catch(Exception ex){}

                // The album placeholder applies whether the miss came from the cache file or from
                // the MediaStore lookup.
                defaultres = R.drawable.defimage_album_200;

                // failed to load album art, get from the system
                if(pfd == null)
                    pfd = getAlbumIcon(context, contentResolver, aid);
            }
            else if(arid >= 0)
            {
                try
                {
                    File file_artistjpg = AlbumArtLoader.getCacheFile(context, -1, -1, arid, null);
                    pfd = getFileIcon(context, contentResolver, file_artistjpg);
                }
                catch(Exception ex){}
                if(pfd == null)
                {
                    // A second cache lookup keyed only by artist id, used when the loader's cache
                    // file is missing or empty.
                    try { pfd = getFileIcon(context, contentResolver, ArtworkCache.findCachedFile(context, "", -1, arid)); } catch(Exception ex){}
                }
                defaultres = R.drawable.defimage_artist_200;
                if(pfd == null)
                {
                    if(aid < 0)
                    {
                        // The artist's albums are tried in order, at most the first 20, and the
                        // first album with non-empty art wins; for example, with ids [3, 8, 11]
                        // and no art for 3, the art of 8 is returned.
                        long[] artalbums = MediaUtils.getArtistAlbumIds(context, arid);
                        if(!ArrayUtils.isEmptyArray(artalbums))
                        {
                            for(int i = 0; i < Math.min(artalbums.length, 20); i++)
                            {
                                pfd = getAlbumIcon(context, contentResolver, artalbums[i]);
                                if(pfd != null)
                                    break;
                            }
                        }
                    }
                    else
                        pfd = getAlbumIcon(context, contentResolver, aid);
                }
            }
            else if(sid >= 0)
            {
                // Songs have a single source; a failed open only logs, and the final check swaps
                // in the track drawable.
                Uri uri_album = AlbumArtLoader.getTrackArtUri(sid);
                try
                {
                    Logger.log("AUTO: icon: song: " + sid);
                    pfd = contentResolver.openFileDescriptor(uri_album, "r");
                }
                catch(Exception ex)
                {
                    Logger.log("AUTO: icon: song: " + sid + "-> EXCEPTION, load default: " + sid);
                }
                defaultres = R.drawable.defimage_track_200;
            }
            else
            {
                // Playlists get only a drawable, never art. Specific negative ids pick their own
                // icons (-1 recently added, -10 recently played, -11 most played, -12 favorite, -3
                // podcast), and all other ids get the generic list icon.
                if(plid != -99)
                {
                    defaultres = R.drawable.ic_mp_playlist_list_200;
                    if(plid == -1)
                        defaultres = R.drawable.ic_mp_playlist_recently_added_200;
                    else if(plid == -10)
                        defaultres = R.drawable.ic_mp_playlist_recently_played_200;
                    else if(plid == -11)
                        defaultres = R.drawable.ic_mp_playlist_most_played_200;
                    else if(plid == -12)
                        defaultres = R.drawable.ic_mp_playlist_favorite_200;
                    else if(plid == -3)
                        defaultres = R.drawable.ic_mp_playlist_podcast_200;
                }
                else if(gid >= 0)
                    defaultres = R.drawable.defimage_genre_200;
                else if(!TextUtils.isEmpty(folder))
                    defaultres = R.drawable.defimage_folder_200;
                else if(!TextUtils.isEmpty(file))
                {
                    try
                    {
                        defaultres = R.drawable.defimage_track_200;
                        // Remote file paths get a distinct placeholder; if the check throws, the
                        // plain track drawable is kept.
                        if(UrlUtils.isHttpOrCloudNormalized(file))
                            defaultres = R.drawable.defimage_track_200_dav;
                    }
                    catch(Exception ex)
                    {
                        defaultres = R.drawable.defimage_track_200;
                    }
                }
                else if(!TextUtils.isEmpty(netshortcut))
                {
                    // The shortcut's scheme prefix selects a per-service placeholder, so for
                    // example "gd:..." picks the gd icon; unknown prefixes keep the generic
                    // network-folder one.
                    defaultres = R.drawable.defimage_netfolder_300_dav;
                    if(netshortcut.startsWith("dbx:"))
                        defaultres = R.drawable.defimage_netfolder_300_gray_dbx;
                    else if(netshortcut.startsWith("ms:"))
                        defaultres = R.drawable.defimage_netfolder_300_gray_ms;
                    else if(netshortcut.startsWith("box:"))
                        defaultres = R.drawable.defimage_netfolder_300_gray_box;
                    else if(netshortcut.startsWith("gd:"))
                        defaultres = R.drawable.defimage_netfolder_300_gray_gd;
                    else if(netshortcut.startsWith("pc:"))
                        defaultres = R.drawable.defimage_netfolder_300_gray_pc;
                }
                else if(!TextUtils.isEmpty(aart) || !ArrayUtils.isNullOrEmpty(aartids))
                {
                    // Downloaded art keyed by "albumartist_" plus the name comes first, then the
                    // artwork cache under the same key, then the listed album ids in order, up to
                    // 20. A non-numeric id throws and ends in FileNotFoundException.
                    Logger.log("AUTO: icon: albumartist: " + aart);
                    if(!TextUtils.isEmpty(aart))
                    {
                        try { pfd = getFileIcon(context, contentResolver, AlbumArtLoader.getDownloadedFile(context, "albumartist_" + aart)); } catch(Exception ex){}
                        if(pfd == null)
                        {
                            try { pfd = getFileIcon(context, contentResolver, ArtworkCache.findCachedFile(context, "albumartist_" + aart, -1, -1)); } catch(Exception ex){}
                        }
                    }
                    defaultres = R.drawable.defimage_albumartist_200;
                    if((pfd == null) && !ArrayUtils.isNullOrEmpty(aartids))
                    {
                        for(int i = 0; i < Math.min(aartids.length, 20); i++)
                        {
                            pfd = getAlbumIcon(context, contentResolver, Long.valueOf(aartids[i]));
                            if(pfd != null)
                                break;
                        }
                    }
                }
                else if(!TextUtils.isEmpty(composer) || !ArrayUtils.isNullOrEmpty(composerids))
                {
                    // Same order as for album artists but with the "composer_" key, falling back
                    // to the artist placeholder.
                    Logger.log("AUTO: icon: composer: " + composer);
                    if(!TextUtils.isEmpty(composer))
                    {
                        try { pfd = getFileIcon(context, contentResolver, AlbumArtLoader.getDownloadedFile(context, "composer_" + composer)); } catch(Exception ex){}
                        if(pfd == null)
                        {
                            try { pfd = getFileIcon(context, contentResolver, ArtworkCache.findCachedFile(context, "composer_" + composer, -1, -1)); } catch(Exception ex){}
                        }
                    }
                    defaultres = R.drawable.defimage_artist_200;
                    if((pfd == null) && !ArrayUtils.isNullOrEmpty(composerids))
                    {
                        for(int i = 0; i < Math.min(composerids.length, 20); i++)
                        {
                            pfd = getAlbumIcon(context, contentResolver, Long.valueOf(composerids[i]));
                            if(pfd != null)
                                break;
                        }
                    }
                }
                else if(usenotification)
                {
                    File notification_albumartjpg = new File(context.getCacheDir(), nfile);
                    // The file name comes from the URI, so it is resolved against the cache
                    // directory and served only if its canonical path stays inside it; otherwise
                    // pfd stays null and the default drawable is returned.
                    if(isInsideFolder(context.getCacheDir(), notification_albumartjpg))
                        pfd = context.getContentResolver().openFileDescriptor(Uri.fromFile(notification_albumartjpg), "r");
                }
                else
                    defaultres = R.drawable.defimage_track_200;
            }
            // A zero-length descriptor is treated like a miss. It is closed before the drawable
            // replaces it, so it is not left open.
            if((pfd == null) || (pfd.getStatSize() <= 0))
            {
                if(pfd != null)
                    try { pfd.close(); } catch(Exception ex){}
                pfd = getResourceIcon(context, defaultres);
            }
            return(pfd);
        }
        catch(Exception ex){}

        // Reached only when the try block threw, because each path through it returns above.
        throw(new FileNotFoundException(uri.getPath()));
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator appended to
     * the base keeps a sibling such as "/data/cache2/x" from counting as inside "/data/cache"; the
     * base itself is not treated as inside itself.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException
    {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return(filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator));
    }

    /**
     * Returns an open read-only descriptor for an existing non-empty file. It returns null when
     * the file is null, missing, empty, cannot be opened or reports a non-positive size, and
     * callers chain on that null.
     */
    public final ParcelFileDescriptor getFileIcon(Context context, ContentResolver contentResolver, File file)
    {
        ParcelFileDescriptor pfd = null;
        try
        {
            if((file != null) && file.exists() && (file.length() > 0))
                pfd = contentResolver.openFileDescriptor(Uri.fromFile(file), "r");
        }
        catch(Exception ex){}
        if((pfd == null) || (pfd.getStatSize() <= 0))
            return(null);
        return(pfd);
    }

    /**
     * Returns null for missing or zero-length art, so callers can move on to the next album. Which
     * source is used depends on BuildUtils.isScopedStorage().
     */
    public final ParcelFileDescriptor getAlbumIcon(Context context, ContentResolver contentResolver, long aid)
    {
        ParcelFileDescriptor pfd = null;
        // Before scoped storage, the album art URI is opened directly. With scoped storage,
        // MediaStore is asked for an image-typed asset with a 250 by 250 size hint in EXTRA_SIZE,
        // which lets it return a thumbnail.
        if(!BuildUtils.isScopedStorage())
        {
            Uri uri_albumart2 = AlbumArtLoader.getAlbumArtUri(aid);

            Logger.log("AUTO: icon: album from uri 2: " + uri_albumart2.toString());
            try
            {
                pfd = contentResolver.openFileDescriptor(uri_albumart2, "r");
                Logger.log("AUTO: icon: file descriptor size 2: " + pfd.getStatSize());
            }
            catch(Exception ex){}
        }
        else
        {
            Uri uri_albumart = AlbumArtLoader.getMediaStoreAlbumUri(aid);
            Logger.log("AUTO: icon: album from uri 1: " + uri_albumart.toString());
            try
            {
                Bundle bundle = new Bundle();
                bundle.putParcelable(ContentResolver.EXTRA_SIZE, new Point(250, 250));
                AssetFileDescriptor assetfiledescr = contentResolver.openTypedAssetFile(uri_albumart, "image/*", bundle, null);
                // openTypedAssetFile may yield null, in which case pfd stays null and the method
                // returns null below.
                if(assetfiledescr != null)
                {
                    pfd = assetfiledescr.getParcelFileDescriptor();
                    Logger.log("AUTO: icon: file descriptor size 1: " + pfd.getStatSize());
                }
            }
            catch(Exception ex)
            {
                Logger.error("AUTO: icon: album from uri: " + ex.toString());
            }
        }
        // Empty descriptors are closed here, so callers only ever receive one that has content.
        if((pfd == null) || (pfd.getStatSize() <= 0))
        {
            if(pfd != null)
                try { pfd.close(); } catch(Exception ex){}
            return(null);
        }
        return(pfd);
    }

    /**
     * Gives a descriptor for a drawable resource by copying its raw bytes to a cache file named
     * after the resource entry name, for example "defimage_album_200", and opening that file
     * read-only. A failure deletes the partial file and throws FileNotFoundException.
     */
    public final ParcelFileDescriptor getResourceIcon(Context context, int resid) throws FileNotFoundException
    {
        String entryname = context.getResources().getResourceEntryName(resid);
        // The copy is keyed by entry name, so once it exists later calls skip the copy and just
        // open it; a file left from an earlier run is reused as it is.
        File resfile = new File(context.getCacheDir(), entryname);

        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        OutputStream os = null;
        try
        {
            // the resource is copied to the cache only once
            if(!resfile.exists())
            {
                is = context.getContentResolver().openInputStream(Uri.parse("android.resource://com.selneria.jetaudio/" + resid));
                bis = new BufferedInputStream(is);
                fos = new FileOutputStream(resfile);
                os = new BufferedOutputStream(fos);
                FileUtil.copyStream(bis, os);
            }
        }
        catch(Exception ex)
        {
            // Removing the partial copy matters because the exists check above would otherwise
            // keep reusing a truncated file.
            resfile.delete();
            throw(new FileNotFoundException(resfile.getAbsolutePath()));
        }
        finally
        {
            try
            {
                if(bis != null) bis.close();
                if(os != null) os.close();
                if(is != null) is.close();
                if(fos != null) fos.close();
                // The open sits in finally, so it runs both for a fresh copy and for an already
                // cached file, and only after the streams are closed and the copied bytes are
                // flushed to disk.
                return(ParcelFileDescriptor.open(resfile, ParcelFileDescriptor.MODE_READ_ONLY));
            }
            catch(Exception ex)
            {
                resfile.delete();
                throw(new FileNotFoundException(resfile.getAbsolutePath()));
            }
        }
    }

    /**
     * Writes the bitmap as a PNG to the given path under the cache directory. This is the same
     * directory the notification branch serves from, so a bitmap saved there under nfile's name
     * can be returned by openFile. Any write or close failure surfaces as FileNotFoundException.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String path) throws FileNotFoundException
    {
        File file = new File(context.getCacheDir(), path);
        FileOutputStream fos = null;
        OutputStream os = null;
        try
        {
            fos = new FileOutputStream(file);
            os = new BufferedOutputStream(fos);

            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
        }
        catch(Exception ex)
        {
            throw(new FileNotFoundException(file.getAbsolutePath()));
        }
        finally
        {
            try
            {
                // Closing the buffered stream first flushes its data into fos; closing fos
                // afterwards only releases the file.
                if (os != null) os.close();
                if (fos != null) fos.close();
            }
            catch(Exception ex)
            {
                throw(new FileNotFoundException(file.getAbsolutePath()));
            }
        }
    }

    /**
     * No MIME type is reported for any URI; the provider is used only through openFile.
     */
    @Override
    public String getType(Uri uri)
    {
        return(null);
    }

    /**
     * The insert, query, delete and update operations reject every URI, since the provider serves
     * only files.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw(new IllegalArgumentException("Unknown URI " + uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        throw(new IllegalArgumentException("Unknown URI " + uri));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw(new IllegalArgumentException("Unknown URI " + uri));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {
        throw(new IllegalArgumentException("Unknown URI " + uri));
    }
}
