/*
 * Loads artwork and the two text lines of list and grid rows, and caches both. Callers pass an
 * ItemHolder to request or loadWithCallback, which answer at once from the static memoryCache and
 * queue anything missing. One LoaderThread takes holders from requestQueue and tries local media,
 * the disk cache and web image searches in an order set by the holder's priority. It stores each
 * result in memoryCache and posts it to the registered activity. Search and download replies
 * arrive as Volley callbacks; they save the chosen image to DiskCache and memoryCache, and any
 * failure puts the holder back through requeueWithFallback. The memoryCache monitor guards the
 * static caches and charsetName, requestQueue's monitor guards the queue, loaderThread's monitor
 * guards activity, and this object's monitor guards the Volley queue and token refresh.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.media_library.JNetworkCacheContentProvider;
import com.selneria.jetaudio.networkBrowser.JNetworkUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The static caches are shared by every instance. Each instance owns its own request queue, loader
 * thread, Volley queue and access-token state.
 */
public class ArtworkCache {
    /**
     * Stays null until ensureDiskCache creates it. It is read and written only while memoryCache's
     * monitor is held, which is why every disk access below locks memoryCache first.
     */
    public static DiskCache diskCache;
    /**
     * Serves both as the shared memory cache and as the lock object for all the static state. The
     * constructor recreates it if it has been set to null.
     */
    public static MemoryCache memoryCache = new MemoryCache(false, 0);
    /**
     * The charset handed to tag reading in loadLocalArtwork. "8859_1" is Java's alias for
     * ISO-8859-1. The loader reads it together with its cache lookup, under the same lock, so each
     * row is read with one charset.
     */
    public static String charsetName = "8859_1";
    /**
     * initialize sets this only when it is still null, so the first context given to an instance
     * is kept for its lifetime.
     */
    public Context context = null;
    /**
     * initialize fills this once. register replaces it afterwards, under the loaderThread lock
     * that postImageApply also holds.
     */
    public Activity activity = null;
    /**
     * Set after saveNetworkCache inserts an entry. The loader clears it once the queue is empty
     * and flushNetworkCache has run, so trimming happens at most once per idle period.
     */
    public boolean networkCacheDirty = false;
    /**
     * Used as a FIFO: enqueue adds at the tail and the loader polls the head. enqueue first
     * removes an equal holder, so a re-requested row moves to the tail instead of appearing twice.
     */
    public LinkedList<ItemHolder> requestQueue = new LinkedList<>();
    /**
     * Created with the instance, started by the first enqueue and ended by release. Its monitor
     * also orders register, postImageApply and release against each other.
     */
    public LoaderThread loaderThread = new LoaderThread();
    /**
     * Holds one and a half times the count given to setCacheCount, truncated to an int.
     */
    public int cacheSize = 0;
    /**
     * Created lazily by initVolleyCache under this object's monitor and stopped by release. The
     * search helpers add to it directly, so initVolleyCache must run before any of them.
     */
    public RequestQueue volleyQueue = null;
    /**
     * The bearer token for web searches. initialize reloads it from preferences, and a successful
     * token response replaces it and writes it back.
     */
    public String accessToken = null;
    /**
     * Wall-clock milliseconds at which the current token was received. needsTokenRefresh compares
     * it with System.currentTimeMillis.
     */
    public long tokenRefreshTime = 0L;
    /**
     * The token lifetime in seconds as the server reported it. Zero, the preference default, makes
     * needsTokenRefresh report true.
     */
    public long tokenExpireSeconds = 0L;
    /**
     * A count of zero means no token request is in flight. refreshSpotifyToken swaps in a fresh
     * latch of one before sending, the response or error callback counts it down, and
     * awaitTokenThenSearch waits on it for at most three seconds.
     */
    public CountDownLatch refreshLatch = new CountDownLatch(0);
    /**
     * Registered in the constructor for a once-a-minute broadcast. Each tick asks for a refresh,
     * and refreshSpotifyToken returns quickly unless the token is missing or due, so the token is
     * renewed shortly before it lapses.
     */
    public BroadcastReceiver ticReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FeatureFlags.useSpotify()) {
                refreshSpotifyToken(false);
            }
        }
    };
    /**
     * The edge length in pixels that artwork is decoded and composed at. initialize turns a
     * non-positive value into 250, and setLayoutStyle later sets it to 500 or 250 according to the
     * view style.
     */
    public int imageSize;

    /**
     * initialize must run first: it stores the context that setLayoutStyle reads resources from
     * and that the receiver is registered with. A null memoryCache is recreated here because every
     * static helper locks on it.
     */
    public ArtworkCache(Context context, Activity activity, int imageSize) {
        if (memoryCache == null) {
            memoryCache = new MemoryCache(false, 0);
        }
        // Set before the thread is started; enqueue starts it on first use.
        loaderThread.setPriority(Thread.NORM_PRIORITY);
        this.imageSize = imageSize;
        initialize(context, activity, imageSize);
        // The third argument is the screen's layout style, which sets the metrics and the image size.
        setLayoutStyle(context, activity, imageSize);
        // Registers with this.context, the first context the instance received, not necessarily
        // the argument of this call.
        Logger.registerReceiver(this.context, ticReceiver, new IntentFilter("com.selneria.jetaudio.ticOneMinute"));
        if (FeatureFlags.useSpotify()) {
            refreshSpotifyToken(false);
        }
    }

    /**
     * Layout metrics of the grid and list rows for the current layout style, set by
     * setLayoutStyle. textSize is the grid text size in dp (the title gets 1 or 2 more, the other
     * lines less). gridMargin and wideGridMargin are the gutters of the newer screens in pixels,
     * the wide one when "layout_style_grid_margin" is on, and textMargin is the height of a grid
     * text line; spacing and margin are the gutter and edge of the artist screens. menuPaddingLeft
     * and menuPaddingRight pad a row's menu button.
     */
    public int layoutStyle = 0;
    public int textSize = 14;
    public int gridMargin = 0;
    public int wideGridMargin = 0;
    public int textMargin = 0;
    public int spacing = 0;
    public int margin = 0;
    public int menuPaddingLeft = 0;
    public int menuPaddingRight = 0;

    /**
     * Sets the metrics for a layout style; larger "layout_textsize" settings raise textSize by
     * one dp a step. Grid cells of style 2 are bigger than those of style 1, so their images load
     * at 500 instead of 250.
     */
    public void setLayoutStyle(Context appContext, Activity appActivity, int style) {
        // Calling initialize again leaves an existing context and activity in place but reloads
        // the token fields from preferences.
        initialize(appContext, appActivity, imageSize);
        layoutStyle = style;
        // For example, a density of 2.0 gives gridMargin 16, wideGridMargin 32, spacing 8, margin
        // 16 and menu paddings of 16 and 8 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        int textStep = 0;
        try {
            // The setting is stored as a string. A non-numeric value throws, is ignored and leaves
            // the step at 0. A value of "2" gives textSize 16.
            textStep = Integer.valueOf(MediaUtils.getPrefString(context, "layout_textsize", "0"));
        } catch (Exception e) {
        }
        textSize = 14 + textStep;
        gridMargin = (int) (8 * density);
        wideGridMargin = (int) (16 * density);
        // Uses scaledDensity, so the line height follows the user's font scale. For example,
        // textSize 16 at a scaledDensity of 2.0 gives 32 pixels.
        textMargin = (int) (textSize * context.getResources().getDisplayMetrics().scaledDensity);
        spacing = (int) (4 * density);
        margin = (int) (8 * density);
        menuPaddingLeft = (int) (8 * density);
        menuPaddingRight = (int) (4 * density);
        // Chosen from the style, not from any earlier imageSize, so this call always overrides
        // what initialize stored.
        imageSize = (MediaUtils.getViewStyle(style) == 2) ? 500 : 250;
    }

    /**
     * Width of one grid column when width pixels are shared by columns gutter pixels apart: as
     * many columns of at least 110 dp (160 dp for style 2) as fit, and at least two.
     */
    public int calcColumnWidth(int width, int gutter) {
        // Works in pixels. Example with density 3.0, a style that is not 2, width 1080 and gutter
        // 16: minWidth is 330, columns is 1096 / 346 = 3, and the result is (1080 - 32) / 3 = 349.
        float density = context.getResources().getDisplayMetrics().density;
        int minWidth = (int) (((MediaUtils.getViewStyle(layoutStyle) == 2) ? 160 : 110) * density);
        // Adding one gutter to the width lets the last column go without a trailing gutter. Two
        // columns are forced even when the screen is narrower than two minimum widths.
        int columns = Math.max(2, (width + gutter) / (minWidth + gutter));
        // The outer max keeps the width positive when the gutters alone use up the space.
        return Math.max(1, (width - gutter * (columns - 1)) / columns);
    }

    /**
     * Pads the text area under a grid1 cell (title and one info line).
     */
    public void applyGrid1InfoLayout(View infoArea) {
        if (infoArea == null)
            return;
        // With textMargin 32 this gives 8 pixels on each side, 4 on top and 8 at the bottom.
        int side = textMargin / 4;
        infoArea.setPadding(side, textMargin / 8, side, textMargin / 4);
    }

    /**
     * Pads the text area beside a grid2 cell (title, info, duration and number lines).
     */
    public void applyGrid2InfoLayout(View infoArea) {
        if (infoArea == null)
            return;
        // With textMargin 32 this gives 16 pixels on each side and 8 above and below.
        int side = textMargin / 2;
        infoArea.setPadding(side, textMargin / 4, side, textMargin / 4);
    }

    /**
     * Posts the results to this activity from now on; the screens call it when they start again.
     */
    public void register(Activity appActivity) {
        // Because postImageApply reads the activity and posts under this same lock, a switch waits
        // for any post that is in progress.
        synchronized (loaderThread) {
            this.activity = appActivity;
        }
    }

    /**
     * The list was filled again: wakes the loader so the requests of the new rows are taken at
     * once.
     */
    public void onListUpdated() {
        // The loader waits on requestQueue for up to 100 ms at a time when the queue is empty.
        // notifyAll ends that wait early, so a refilled list starts loading without the delay.
        synchronized (requestQueue) {
            requestQueue.notifyAll();
        }
    }

    /**
     * Loads the image of a row, with its two text lines, through the queue; see request.
     */
    public void loadArtInto(int type, ImageView imageView, String url, long mediaId, long albumId, long artistId,
            TextView titleView, CharSequence titleText, TextView subtitleView, CharSequence subtitleText) {
        request(new ItemHolder(type, url, imageView, mediaId, albumId, artistId, titleView, titleText, subtitleView, subtitleText));
    }

    /**
     * True when there is no token yet or it runs out within the next minute.
     */
    public static boolean needsTokenRefresh(String token, long refreshTime, long expireSeconds) {
        // A missing token always needs a refresh, whatever the stored times say.
        if (TextUtils.isEmpty(token)) {
            return true;
        }
        // Example: a token received at time T with expireSeconds 3600 becomes due at T + 3,540,000
        // ms, one minute early. With expireSeconds 0 the limit is T - 60,000, which has always
        // passed.
        return System.currentTimeMillis() >= refreshTime + (expireSeconds - 60L) * 1000L;
    }

    /**
     * Waits millis milliseconds so the web searches do not run faster than the services allow.
     */
    public static void throttle(long millis) {
        try {
            // Restoring the interrupt flag keeps release's interrupt visible to the caller's later
            // Thread.interrupted checks.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Creation is checked under the memoryCache lock, so concurrent first calls build only one
     * DiskCache.
     */
    public static void ensureDiskCache(Context context) {
        synchronized (memoryCache) {
            if (diskCache == null) {
                // 2 MiB (2,097,152 bytes) in debug builds and 100 MiB (104,857,600 bytes)
                // otherwise, passed to DiskCache as its free-space threshold.
                long MIN_FREE_SPACE = FeatureFlags.isDebugMode() ? (1024L * 1024 * 2) : (1024L * 1024 * 100);
                diskCache = new DiskCache(getAlbumArtCacheDir(context), MIN_FREE_SPACE);
            }
        }
    }

    /**
     * Cancelling both view and property animations first stops an earlier fade-in from playing
     * over the new image. For cachedArtwork the method returns after the circle step, so only
     * other images get the rounded-rectangle background. Any exception is logged, not thrown.
     */
    public static void applyBitmapToView(Context context, ItemHolder holder, Bitmap bitmap, boolean cachedArtwork) {
        try {
            if (holder.imageView.getAnimation() != null) {
                holder.imageView.getAnimation().cancel();
            }
            holder.imageView.clearAnimation();
            holder.imageView.animate().cancel();
            holder.imageView.setImageBitmap(bitmap);
            if (cachedArtwork) {
                int type = holder.type;
                // artist, album artist and composer images are drawn as circles
                if (type == 3 || type == 30 || type == 31) {
                    holder.imageView.setBackgroundResource(R.drawable.shape_circle);
                    if (holder.contentView != null) {
                        holder.contentView.setBackgroundResource(0);
                    }
                } else if ((type == 1 || type == 0) && FeatureFlags.isDebugMode()) {
                    holder.imageView.setBackgroundResource(R.drawable.shape_circle);
                    if (holder.contentView != null) {
                        holder.contentView.setBackgroundResource(0);
                    }
                }
                return;
            }
            holder.imageView.setBackgroundResource(R.drawable.shape_round_rect_albumart_background);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Address of an album-art web search or token request. The setting "albumart_search_server"
     * (for example "http://127.0.0.1:8080") sends every such request to that server instead,
     * with the same path and query; empty, the default, keeps each service's own address.
     */
    public static String searchServerUrl(Context context, String url) {
        // Mode 0 is Context.MODE_PRIVATE. The lookup runs on every call, so a changed setting
        // applies to the next request.
        String server = context.getSharedPreferences(MediaUtils.getPrefsName(context), 0)
                .getString("albumart_search_server", "");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        android.net.Uri target = android.net.Uri.parse(server);
        return android.net.Uri.parse(url).buildUpon().scheme(target.getScheme())
                .encodedAuthority(target.getEncodedAuthority()).build().toString();
    }

    /**
     * The swap happens under the memoryCache lock, the same lock the loader holds while reading
     * the charset for a row.
     */
    public static void setCharsetName(String newCharsetName) {
        synchronized (memoryCache) {
            charsetName.equalsIgnoreCase(newCharsetName);
            charsetName = newCharsetName;
        }
    }

    /**
     * Uses the same animation cancelling as applyBitmapToView but leaves the view's background as
     * it is.
     */
    public static void setDefaultImage(Context context, int type, ImageView imageView) {
        if (imageView.getAnimation() != null) {
            imageView.getAnimation().cancel();
        }
        imageView.clearAnimation();
        imageView.animate().cancel();
        imageView.setImageBitmap(getDefaultBitmap(context, type));
    }

    /**
     * Clears only the in-memory results; files on disk stay, so they can be decoded again later.
     */
    public static void clearCache() {
        synchronized (memoryCache) {
            memoryCache.clear();
        }
    }

    /**
     * A null or empty key is ignored, so callers can pass an unset tag.
     */
    public static void removeFromMemoryCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (memoryCache) {
            memoryCache.remove(key);
        }
    }

    /**
     * These counting and invalidating helpers return what MemoryCache reports and run under the
     * shared lock, so they cannot interleave with the loader's puts.
     */
    public static int invalidate(int type) {
        synchronized (memoryCache) {
            return memoryCache.removeType(type);
        }
    }

    public static int invalidate(int type, String value) {
        synchronized (memoryCache) {
            return memoryCache.removeMatching(type, value);
        }
    }

    public static int getCachedCountFor(int type, String value) {
        synchronized (memoryCache) {
            return memoryCache.getMatchCount(type, value);
        }
    }

    /**
     * ensureDiskCache locks the same monitor again. Java monitors are reentrant, so the nesting is
     * allowed.
     */
    public static void clearDiskCache(Context context) {
        synchronized (memoryCache) {
            ensureDiskCache(context);
            DiskCache cache = diskCache;
            if (cache != null) {
                cache.clear();
            }
        }
    }

    /**
     * Picks the default drawable by type: types 5, 20 and 12 share the folder image, and any
     * unlisted type gets the track image. Dark themes use the "_white" variants. A resource that
     * is not a BitmapDrawable throws; the exception is logged and null returned, so callers must
     * handle null.
     */
    public static Bitmap getDefaultBitmap(Context context, int type) {
        try {
            int nResId;
            switch (type) {
                case 1:
                    nResId = !ThemeUtils.isLightTheme() ? R.drawable.defimage_album_300_white : R.drawable.defimage_album_300;
                    break;
                case 2:
                    nResId = !ThemeUtils.isLightTheme() ? R.drawable.defimage_genre_200_white : R.drawable.defimage_genre_200;
                    break;
                case 3:
                    nResId = !ThemeUtils.isLightTheme() ? R.drawable.defimage_artist_300_white : R.drawable.defimage_artist_300;
                    break;
                case 4:
                    nResId = R.drawable.ic_mp_playlist_list_200;
                    break;
                case 5:
                case 20:
                case 12:
                    nResId = !ThemeUtils.isLightTheme() ? R.drawable.defimage_folder_300_white : R.drawable.defimage_folder_300;
                    break;
                case 15:
                    nResId = !ThemeUtils.isLightTheme() ? R.drawable.defimage_netfolder_300_white : R.drawable.defimage_netfolder_300;
                    break;
                case 10:
                    nResId = !ThemeUtils.isLightTheme() ? R.drawable.defimage_workgroup_300_white : R.drawable.defimage_workgroup_300;
                    break;
                case 11:
                    nResId = !ThemeUtils.isLightTheme() ? R.drawable.defimage_server_300_white : R.drawable.defimage_server_300;
                    break;
                case 30:
                    nResId = !ThemeUtils.isLightTheme() ? R.drawable.defimage_albumartist_300_white : R.drawable.defimage_albumartist_300;
                    break;
                case 31:
                    nResId = !ThemeUtils.isLightTheme() ? R.drawable.defimage_composer_300_white : R.drawable.defimage_composer_300;
                    break;
                case 32:
                    nResId = !ThemeUtils.isLightTheme() ? R.drawable.defimage_compilation_300_white : R.drawable.defimage_compilation_300;
                    break;
                default:
                    nResId = !ThemeUtils.isLightTheme() ? R.drawable.defimage_track_300_white : R.drawable.defimage_track_300;
                    break;
            }
            return ((BitmapDrawable) context.getResources().getDrawable(nResId)).getBitmap();
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * The listed negative ids map to their own built-in icons; every other id, including positive
     * ones, gets the plain list icon. Returns null if decoding the resource fails.
     */
    public static Bitmap getPlaylistDefaultBitmap(Context context, long playlistId) {
        int nResId = playlistId == -1L ? R.drawable.ic_mp_playlist_recently_added_200
                : playlistId == -10L ? R.drawable.ic_mp_playlist_recently_played_200
                : playlistId == -11L ? R.drawable.ic_mp_playlist_most_played_200
                : playlistId == -12L ? R.drawable.ic_mp_playlist_favorite_200
                : playlistId == -4L ? R.drawable.ic_mp_playlist_nowplaying_200
                : playlistId == -3L ? R.drawable.ic_mp_playlist_podcast_200 : R.drawable.ic_mp_playlist_list_200;
        try {
            return ((BitmapDrawable) context.getResources().getDrawable(nResId)).getBitmap();
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * The root of the DiskCache, inside the app's cache directory, so the system may clear it.
     */
    public static File getAlbumArtCacheDir(Context context) {
        return new File(context.getCacheDir(), "albumart_cache");
    }

    /**
     * Static synchronized, so it locks the class object. Lookups through here are serialized with
     * loadBitmap, and the memoryCache lock is taken inside as well.
     */
    public static synchronized File findCachedFile(Context context, String tag, long albumId, long artistId) {
        return getCachedFile(context, tag, albumId, artistId);
    }

    /**
     * Returns null when the disk cache could not be created. The file itself comes from
     * DiskCache's own id-based lookup.
     */
    public static File getCachedFile(Context context, String tag, long albumId, long artistId) {
        ensureDiskCache(context);
        File file;
        synchronized (memoryCache) {
            DiskCache cache = diskCache;
            if (cache == null) {
                return null;
            }
            file = cache.getFile(tag, albumId, artistId);
        }
        return file;
    }

    /**
     * The load type picks the steps. 0 checks the disk by id for artist, album and type-0 rows,
     * then memory under the built key, and optionally a default image. 1 checks memory under the
     * built key, then the disk under that key with both ids. 2 checks only the disk by id. 3
     * checks only memory. Any other value returns null.
     */
    public static synchronized Bitmap loadBitmap(Context context, int nSize, int type, String url, long mediaId,
            long albumId, long artistId, boolean returnDefaultOnMemoryCache, int nLoadType) {
        Bitmap bitmap;
        if (nLoadType != 0 && nLoadType != 2) {
            bitmap = null;
        } else {
            // Artist-style types look up the disk by artistId with albumId -1, and types 1 and 0
            // by albumId with artistId -1, matching how downloadBitmap saves them.
            if (type == 3 || type == 30 || type == 31) {
                bitmap = loadFromDiskCache(context, url, -1L, artistId, nSize, nSize);
            } else if (type == 1 || type == 0) {
                bitmap = loadFromDiskCache(context, url, albumId, -1L, nSize, nSize);
            } else {
                bitmap = null;
            }
            if (bitmap != null) {
                return bitmap;
            }
        }

        String key;
        // Load type 2 and unknown types skip the memory step and keep the raw url as the key.
        if (nLoadType != 0 && nLoadType != 1 && nLoadType != 3) {
            key = url;
        } else {
            key = buildImageUrl(url, type, mediaId, albumId, artistId);
            if (key == null || key.isEmpty()) {
                // A null or empty key means the row cannot be identified, so nothing is returned
                // and no default is used.
                return null;
            }
            LoadResult loadResult;
            synchronized (memoryCache) {
                loadResult = memoryCache.get(key);
            }
            if (loadResult != null) {
                bitmap = loadResult.getBitmap();
            }
            // Returning the default on a memory miss also ends the call, so with load type 1 the
            // disk step is then skipped.
            if (bitmap == null && returnDefaultOnMemoryCache) {
                bitmap = getDefaultBitmap(context, type);
            }
            if (bitmap != null) {
                return bitmap;
            }
        }

        if (nLoadType == 1) {
            bitmap = loadFromDiskCache(context, key, albumId, artistId, nSize, nSize);
        }
        return bitmap;
    }

    /**
     * Returns null when there is no disk cache. Decoding to width by height happens while the
     * shared lock is held.
     */
    public static Bitmap loadFromDiskCache(Context context, String tag, long albumId, long artistId, int width, int height) {
        ensureDiskCache(context);
        Bitmap bitmap;
        synchronized (memoryCache) {
            DiskCache cache = diskCache;
            if (cache == null) {
                return null;
            }
            bitmap = cache.getBitmap(tag, albumId, artistId, width, height);
        }
        return bitmap;
    }

    public static String buildImageUrl(String url, int type, long mediaId, long albumId, long artistId) {
        if (url != null && !url.isEmpty()) {
            return url;
        }
        if (mediaId >= 0L) {
            String idString = Long.toString(mediaId);
            // For type 3 the media id is treated as an artist id and mapped to the artists path.
            if (type != 3) {
                return "content://media/external/audio/media/" + idString;
            }
            return "content://media/external/audio/artists/" + idString;
        }
        if (albumId >= 0L) {
            return "content://media/external/audio/albumart/" + Long.toString(albumId);
        }
        return artistId >= 0L ? "content://media/external/audio/artists/" + Long.toString(artistId) : url;
    }

    public static void evictFromMemoryCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (memoryCache) {
            memoryCache.evict(key);
        }
    }

    public static int getCachedCount(int type) {
        synchronized (memoryCache) {
            return memoryCache.getCount(type);
        }
    }

    // types whose text views show the loaded title and subtitle
    public static boolean isRemoteArtType(int type) {
        return type == 2 || type == 4 || type == 5 || type == 6 || type == 7 || type == 10 || type == 12
                || type == 13 || type == 14;
    }

    /**
     * Type 3 moves mediaId into artistId unless an artist id was given. A non-negative media id of
     * type 4, 2 or 5 goes to the id-based loader. Without a media id, a row with no album or
     * artist id loads from its path, or from downloaded art for types 30 and 31. A row with ids
     * tries the ids, then album or artist fallbacks. Any other media id loads by path. Exceptions
     * are logged and return null.
     */
    public static Bitmap loadAlbumArtFromMedia(Context context, int imageSize, ItemHolder holder, String url, int type,
            long mediaId, long albumId, long artistId) {
        if (type == 3) {
            artistId = artistId < 0L ? mediaId : artistId;
            mediaId = -1L;
        }
        // Example: mediaId -1 gives -1, 0 gives 0, and 57 gives 1. A media id of zero therefore
        // counts as present.
        int checkType = mediaId < 0L ? -1 : mediaId == 0L ? 0 : 1;
        Exception error;
        if (checkType >= 0 && (type == 4 || type == 2 || type == 5)) {
            try {
                return AlbumArtLoader.getArtworkWithFallback(context, mediaId, albumId, artistId, imageSize, imageSize, 0, false, false);
            } catch (Exception e) {
                error = e;
            }
        } else if (checkType < 0) {
            if (albumId < 0L && artistId < 0L) {
                try {
                    if (type != 30 && type != 31) {
                        return AlbumArtLoader.getArtworkForPath(context,
                                url.startsWith("content://media/") ? MediaUtils.getPathFromUri(context, url) : url,
                                imageSize, imageSize, 0, false);
                    }
                    return AlbumArtLoader.getDownloadedArtwork(context, url, imageSize, imageSize, false, false);
                } catch (Exception e) {
                    error = e;
                }
            } else {
                try {
                    Bitmap bitmap = AlbumArtLoader.getArtworkWithFallback(context, mediaId, albumId, artistId, imageSize, imageSize, 0, false, false);
                    // For an artist with no album id, up to four of the artist's albums are tried
                    // in order. The loop stops at the first image or when the holder is cancelled.
                    if (bitmap == null && type == 3 && albumId < 0L) {
                        long[] albumIds = MediaUtils.getArtistAlbumIds(context, artistId);
                        if (!ArrayUtils.isEmptyArray(albumIds)) {
                            for (int i = 0; i < Math.min(4, albumIds.length); i++) {
                                bitmap = AlbumArtLoader.getArtworkWithFallback(context, -1L, albumIds[i], artistId, imageSize, imageSize, 0, false, false);
                                if (bitmap != null || holder != null && holder.isCancelled()) {
                                    break;
                                }
                            }
                        }
                    }
                    // With an album id, only the album's first song is tried by path. With no
                    // album id, this branch is skipped and the artist's songs are tried instead.
                    if (bitmap == null && albumId >= 0L) {
                        PlaylistInfo songs = MediaUtils.getSongsForAlbum(context, albumId, null);
                        if (songs.getAudioId(0) > 0L) {
                            return AlbumArtLoader.resolveArtwork(context, songs.getPath(0), mediaId, albumId, artistId, imageSize, imageSize, 0, false);
                        }
                    } else if (bitmap == null && artistId >= 0L) {
                        // Goes through the artist's first four songs, skipping songs without an
                        // audio or album id and albums already tried. It returns the first image
                        // found.
                        PlaylistInfo songs = MediaUtils.getSongsForArtist(context, artistId);
                        HashSet hashSet = new HashSet<>();
                        for (int i = 0; i < Math.min(4, 100); i++) {
                            if (songs.getAudioId(i) > 0L && songs.getAlbumId(i) > 0L && !hashSet.contains(songs.getAlbumId(i))) {
                                bitmap = AlbumArtLoader.resolveArtwork(context, songs.getPath(i), songs.getAudioId(i), songs.getAlbumId(i), artistId, imageSize, imageSize, 0, false);
                                if (bitmap != null) {
                                    return bitmap;
                                }
                                hashSet.add(songs.getAlbumId(i));
                            }
                            if (hashSet.size() > 4 || holder != null && holder.isCancelled()) {
                                return bitmap;
                            }
                        }
                    }
                    return bitmap;
                } catch (Exception e) {
                    error = e;
                }
            }
        } else {
            try {
                return AlbumArtLoader.resolveArtwork(context,
                        url.startsWith("content://media/") ? MediaUtils.getPathFromUri(context, url) : url,
                        mediaId, albumId, artistId, imageSize, imageSize, 0, false);
            } catch (Exception e) {
                error = e;
            }
        }
        // Reached only from one of the catch blocks above, so error is always set here.
        Logger.error(error.toString());
        return null;
    }

    /**
     * context and activity are filled only when they are still null. A non-positive size becomes
     * 250. The three token fields are reloaded from preferences on every call, which picks up what
     * the last token response saved.
     */
    public void initialize(Context appContext, Activity appActivity, int imgSize) {
        if (this.context == null) {
            this.context = appContext;
        }
        if (this.activity == null) {
            this.activity = appActivity;
        }
        if (imgSize <= 0) {
            imgSize = 250;
        }
        if (this.imageSize != imgSize) {
            this.imageSize = imgSize;
        }
        // A missing preference gives an empty token, and needsTokenRefresh treats that as due.
        accessToken = MediaUtils.getPrefString(context, "access_token_spotify", "");
        tokenRefreshTime = MediaUtils.getPrefLong(context, "access_token_spotify_last_refresh", 0L);
        tokenExpireSeconds = MediaUtils.getPrefLong(context, "access_token_spotify_expire", 0L);
    }

    /**
     * Creates and starts the request queue once, under this object's monitor. Debug builds first
     * delete the plain files in cache/volley. The response cache is capped at 10,485,760 bytes (10
     * MiB).
     */
    public final void initVolleyCache(Context context) {
        synchronized (this) {
            if (volleyQueue == null) {
                if (FeatureFlags.isDebugMode()) {
                    File file = new File(context.getCacheDir(), "volley");
                    if (file.exists()) {
                        Logger.log("CACHE: num disk cache files: " + file.list().length);
                    }

                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            if (!f.isDirectory()) {
                                f.delete();
                            }
                        }
                    }
                }

                DiskBasedCache fileCache = new DiskBasedCache(new File(context.getCacheDir(), "image_request_cache"), 10485760);
                // HurlStack performs requests through HttpURLConnection, and start launches
                // Volley's cache and network dispatcher threads.
                volleyQueue = new RequestQueue(fileCache, new BasicNetwork(new HurlStack()));
                volleyQueue.start();
            }
        }
    }

    /**
     * Invalid holders are dropped. The background thread starts on the first enqueue only. A
     * Thread cannot be restarted, so after release ends it, later enqueues just sit in the
     * queue.
     */
    public final void enqueue(ItemHolder holder) {
        if (!holder.isValid()) {
            return;
        }

        synchronized (requestQueue) {
            // Removing an equal holder first moves a re-requested row to the tail instead of
            // queueing it twice.
            requestQueue.remove(holder);
            requestQueue.add(holder);
        }

        // start the loading thread if not started already
        if (loaderThread.getState() == Thread.State.NEW) {
            loaderThread.start();
        }
    }

    /**
     * Returns null when the feature is off, the URL is not one UrlUtils knows, the provider
     * reports an empty cache, or the lookup throws. Callers then read the file's tags themselves.
     */
    public NetworkCacheEntry getNetworkCache(String url, long fileSize) {
        if (!FeatureFlags.isNetworkCacheEnabled()) {
            return null;
        }
        if (!UrlUtils.isKnownUrl(url)) {
            return null;
        }
        if (JNetworkCacheContentProvider.readCacheCount(context) <= 0) {
            return null;
        }
        try {
            return JNetworkCacheContentProvider.findEntry(context, url, fileSize);
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * Builds a POST (Volley method 1) for a client-credentials token. Success stores the token,
     * the time it was received and its lifetime, and writes all three to preferences. Both the
     * success and the error listener call the callback, so every finished request releases the
     * latch. Parse errors are ignored, and a failure while building returns null.
     */
    public final synchronized JsonObjectRequest requestSpotifyToken(final RefreshCallback callback) {
        try {
            return new JsonObjectRequest(1, searchServerUrl(context, "https://accounts.spotify.com/api/token?grant_type=client_credentials"), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String token = response.getString("access_token");
                                if (!TextUtils.isEmpty(token)) {
                                    accessToken = token;
                                    // Uses the same wall clock as System.currentTimeMillis, which
                                    // needsTokenRefresh compares against.
                                    tokenRefreshTime = new Date().getTime();
                                    // Seconds. A reply of 3600 makes the next refresh due 59
                                    // minutes later.
                                    tokenExpireSeconds = response.getLong("expires_in");
                                    MediaUtils.putStringPref(context, "access_token_spotify", accessToken);
                                    MediaUtils.setPrefLong(context, "access_token_spotify_last_refresh", tokenRefreshTime);
                                    MediaUtils.setPrefLong(context, "access_token_spotify_expire", tokenExpireSeconds);
                                }
                            } catch (Exception e) {
                            }
                            if (callback != null) {
                                callback.onFinished();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
                                    String jsonString = new String(error.networkResponse.data, "UTF-8");
                                    // Logs the status code and body only when the error carries a
                                    // network response; timeouts and connection failures have
                                    // none.
                                    Logger.error("DBG: token: auth error: " + error.networkResponse.statusCode + ", " + jsonString);
                                }
                            } catch (Exception e) {
                            }
                            if (callback != null) {
                                callback.onFinished();
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    try {
                        // HTTP Basic authentication joins the id and secret with a colon and
                        // Base64-encodes them without line wrapping.
                        String creds = String.format("%s:%s", "YOUR_SPOTIFY_CLIENT_ID", "YOUR_SPOTIFY_CLIENT_SECRET");
                        params.put("Authorization", "Basic " + Base64.encodeToString(creds.getBytes("UTF-8"), Base64.NO_WRAP));
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                    } catch (Exception e) {
                    }
                    return params;
                }
            };
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * The whole check-and-send runs under this object's monitor, so two callers cannot both see an
     * idle latch and send two token requests. It returns early when the feature is off, the token
     * is still fresh, or a request is already in flight.
     */
    public final void refreshSpotifyToken(boolean fromSearch) {
        synchronized (this) {
            if (!FeatureFlags.useSpotify()) {
                return;
            }

            boolean needRefresh = needsTokenRefresh(accessToken, tokenRefreshTime, tokenExpireSeconds);
            if (!needRefresh) {
                Logger.log("DBG: token: no need to refresh: fromSearch: " + fromSearch);
                return;
            }

            if (refreshLatch.getCount() > 0L) {
                Logger.log("DBG: token: refresh already running : fromSearch: " + fromSearch);
                return;
            }
            synchronized (this) {
                // The new latch is installed before the request goes out, so searches starting now
                // wait for this refresh.
                refreshLatch = new CountDownLatch(1);
            }

            initVolleyCache(context);

            JsonObjectRequest request = requestSpotifyToken(new RefreshCallback() {
                @Override
                public void onFinished() {
                    // Reads the field when it runs. A newer latch is created only after this one
                    // reaches zero, so the field still holds this request's latch.
                    refreshLatch.countDown();
                }
            });
            if (request != null) {
                volleyQueue.add(request);
            } else {
                // When the request could not be built, the latch is released at once so waiting
                // searches do not sit out the full three seconds.
                refreshLatch.countDown();
            }
        }
    }

    /**
     * Does nothing when the feature is off or the provider holds no entries. The loader calls it
     * only while its queue is empty, so trimming does not delay loads.
     */
    public final void flushNetworkCache() {
        if (!FeatureFlags.isNetworkCacheEnabled() || JNetworkCacheContentProvider.readCacheCount(context) <= 0) {
            return;
        }
        try {
            JNetworkCacheContentProvider.trimCache(context);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Skips unknown URLs, invalid metadata and a provider that reports no cache. On success it
     * marks the cache dirty so the idle loader trims it later, and logs how long the insert took
     * using the uptime clock.
     */
    public void saveNetworkCache(String url, NetworkCacheEntry metadata, long fileSize) {
        if (!FeatureFlags.isNetworkCacheEnabled()) {
            return;
        }
        if (!UrlUtils.isKnownUrl(url)) {
            return;
        }
        if (!metadata.isValid()) {
            return;
        }
        if (JNetworkCacheContentProvider.readCacheCount(context) <= 0) {
            return;
        }

        try {
            long t = SystemClock.uptimeMillis();
            JNetworkCacheContentProvider.insertEntry(context, url, metadata, fileSize);
            networkCacheDirty = true;

            Logger.log("NETCACHE: save time: " + (SystemClock.uptimeMillis() - t) + " msec");
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Returns true only when a request was built and queued, which lets error handlers fall back
     * to requeueWithFallback otherwise. volleyQueue must already exist.
     */
    public final boolean searchKakao(ItemHolder holder, int type) {
        boolean searched = false;

        if (!FeatureFlags.isKakaoEnabled()) {
            return searched;
        }

        JsonObjectRequest request = createKakaoSearch(holder, type);
        if (request != null) {
            // Records the request on the holder before queueing it.
            holder.setCallback(request);
            volleyQueue.add(request);

            Logger.log("CACHE: NET: search request using KAKAO: " + holder.getTitle());
            searched = true;
        }

        return searched;
    }

    /**
     * Same contract as searchKakao: true only when a request was queued.
     */
    public final boolean searchNaver(ItemHolder holder, int type) {
        boolean searched = false;

        if (!FeatureFlags.isNaverEnabled()) {
            return searched;
        }

        JsonObjectRequest request = createNaverSearch(holder, type);
        if (request != null) {
            holder.setCallback(request);
            volleyQueue.add(request);

            Logger.log("CACHE: NET: search request using NAVER: " + holder.getTitle());
            searched = true;
        }

        return searched;
    }

    public void setCacheCount(int size) {
        // Example: 40 gives 60, and 7 gives 10 after the fraction is dropped.
        this.cacheSize = (int) (size * 1.5);
    }

    /**
     * Runs on the main thread, either posted by postImageApply or called from a Volley listener. A
     * cancelled holder changes nothing. A null result shows the default image. A result without a
     * bitmap shows the type's default. Text views are filled only when the holder had text for
     * them.
     */
    public final void applyLoadedImage(Context context, LoadResult loadResult, ItemHolder holder, boolean fromCache) {
        try {
            // used to create fade in animation for bitmap
            Animation fadeIn = AnimationUtils.loadAnimation(this.context, R.anim.fade_in_short);

            if (holder.isCancelled()) {
                Logger.log("CACHE: ImageLoader: request cancelled 3: " + holder.tag);
                return;
            }

            if (loadResult == null) {
                setDefaultImage(context, holder.type, holder.imageView);
                return;
            }

            if (holder.imageView != null) {
                BitmapDrawable drawable = (BitmapDrawable) holder.imageView.getDrawable();
                Bitmap bitmap = loadResult.getBitmap();
                if (bitmap == null) {
                    bitmap = getDefaultBitmap(this.context, holder.type);
                }

                // pending is set when a cached image is already on the view and a newer one should
                // replace it. Otherwise an image already on the view is kept.
                if (!holder.pending && drawable != null) {
                    Logger.log("CACHE: ImageLoader: already has bitmap");
                } else {
                    applyBitmapToView(this.context, holder, bitmap, loadResult.cachedArtwork);

                    // animate image if not taken from the memory cache
                    if (!fromCache) {
                        holder.imageView.startAnimation(fadeIn);
                    }
                }
            }

            // A null titleText means the row had no title line to fill, so the view is left alone.
            if (holder.titleView != null && holder.titleText != null) {
                holder.titleView.setText(loadResult.title);
            }

            if (holder.subtitleView != null && holder.subtitleText != null) {
                holder.subtitleView.setText(loadResult.subtitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the result to the UI thread; without an activity it is dropped. Shares the
     * loaderThread lock with release.
     */
    public final void postImageApply(final Context context, final LoadResult loadResult, final ItemHolder holder, final boolean fromCache) {
        synchronized (loaderThread) {
            Activity currentActivity = this.activity;
            // Reading the activity and posting happen under the lock register and release also
            // use, so a post cannot target an activity that is being swapped.
            if (currentActivity != null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyLoadedImage(context, loadResult, holder, fromCache);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Only drops waiting holders; a holder the loader has already taken still finishes.
     */
    public void clearRequestQueue() {
        try {
            if (requestQueue != null) {
                synchronized (requestQueue) {
                    requestQueue.clear();
                }
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Decodes the reply at imageSize; in debug builds a letter marks the source. The raw bytes go
     * to DiskCache (artist searches by artistId, others by albumId, matching
     * loadFromCacheOrNetwork's lookups), and the decoded result goes to memoryCache before the
     * cancel check, so a later request for the tag finds it. Decode failures and download errors
     * go to requeueWithFallback. Returns null if building the request throws.
     */
    public final ByteArrayRequest downloadBitmap(final ItemHolder holder, String url, final int type, final int source) {
        try {
            return new ByteArrayRequest(url, new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] response) {
                    Bitmap bitmap = BitmapUtils.decodeByteArray(response, imageSize, imageSize, 1);
                    if (FeatureFlags.isDebugMode() && (source > 0)) {
                        if (source == 1) {
                            bitmap = drawTextOnBitmap(bitmap, "   K");
                        } else if (source == 2) {
                            bitmap = drawTextOnBitmap(bitmap, "   N");
                        }
                    }
                    if (bitmap != null) {
                        ensureDiskCache(context);
                        synchronized (memoryCache) {
                            // write to disk cache
                            if (diskCache != null) {
                                // The type here is the search type: 0 for artist searches, 1 for
                                // album and 2 for track, as passed down by loadFromCacheOrNetwork.
                                if (type == 0) {
                                    diskCache.save(holder.tag, -1L, holder.artistId, response);
                                } else {
                                    diskCache.save(holder.tag, holder.albumId, -1L, response);
                                }
                            }
                        }

                        LoadResult loadResult = new LoadResult(bitmap, holder.titleText, holder.subtitleText, holder.type);
                        // resolved and cachedArtwork mark this as final downloaded artwork, so
                        // applyBitmapToView gives artist types the circle background.
                        loadResult.resolved = true;
                        loadResult.cachedArtwork = true;
                        synchronized (memoryCache) {
                            memoryCache.put(holder.tag, loadResult);
                        }

                        if (holder.isCancelled()) {
                            return;
                        }

                        // Album and track downloads pause 5 ms before being applied.
                        if (type == 1 || type == 2) {
                            throttle(5);
                        }
                        applyLoadedImage(context, loadResult, holder, false);
                        return;
                    }
                    Logger.error("CACHE: NET: bitmap decode error: " + holder.getTitle());
                    requeueWithFallback(holder);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error("CACHE: NET: download error: " + error.toString() + ", " + holder.getTitle());
                    requeueWithFallback(holder);
                }
            });
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * Builds a Deezer search URL from the holder's text. Artist searches quote the title. Album
     * searches use title as artist and subtitle as album. Track searches add album when a subtitle
     * exists, or the caption as the track otherwise. Example: type 1, title "X Y", subtitle "Z"
     * gives q=artist:"X+Y" album:"Z"&limit=10, since URLEncoder writes spaces as "+".
     */
    public final JsonObjectRequest createDeezerSearch(final ItemHolder holder, final int type) {
        try {
            String url = "https://api.deezer.com/search?q=";
            String _url;

            if (type == 0) {
                _url = "https://api.deezer.com/search?q=\"" + URLEncoder.encode(holder.getTitle(), "utf-8") + "\"";
            } else if (type == 1) {    // album
                if (!TextUtils.isEmpty(holder.getTitle())) {
                    _url = "https://api.deezer.com/search?q=artist:\"" + URLEncoder.encode(holder.getTitle(), "utf-8") + "\"";
                } else {
                    _url = url;
                }
                if (!TextUtils.isEmpty(holder.getSubtitle())) {
                    String album = URLEncoder.encode(holder.getSubtitle(), "utf-8");
                    // The separating space is added only when something already follows "q=", so
                    // an empty title does not leave a leading space.
                    if (!_url.endsWith("q=")) {
                        _url += " ";
                    }
                    _url += "album:\"" + album + "\"";
                }
            } else {
                if (!TextUtils.isEmpty(holder.getTitle())) {
                    _url = "https://api.deezer.com/search?q=artist:\"" + URLEncoder.encode(holder.getTitle(), "utf-8") + "\"";
                } else {
                    _url = url;
                }
                if (!TextUtils.isEmpty(holder.getSubtitle())) {
                    String album = URLEncoder.encode(holder.getSubtitle(), "utf-8");
                    if (!_url.endsWith("q=")) {
                        _url += " ";
                    }
                    _url += "album:\"" + album + "\"";
                } else {
                    String track = URLEncoder.encode(holder.getCaption(), "utf-8");
                    if (!_url.endsWith("q=")) {
                        _url += " ";
                    }
                    _url += "track:\"" + track + "\"";
                }
            }
            // The query never ends in "&" at this point, so "&" is always added before the limit.
            if (!_url.endsWith("&")) {
                _url += "&";
            }
            _url += "limit=10";
            url = _url;
            Logger.error("CACHE: NET: searching: " + URLDecoder.decode(url, "utf-8"));

            return new JsonObjectRequest(searchServerUrl(context, url), new ArtistFallbackCallback(this, holder, type),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.error("CACHE: NET: search error: " + error.toString());
                            // A failed Deezer search falls back to Kakao; only when Kakao is off
                            // or its request cannot be built does the holder go back to the
                            // loader.
                            if (!searchKakao(holder, type)) {
                                requeueWithFallback(holder);
                            }
                        }
                    });
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * Searches images by the holder's title alone, asking for the first page of ten. The key goes
     * in a KakaoAK Authorization header; success and failure are handled by the two callback
     * objects.
     */
    public final JsonObjectRequest createKakaoSearch(ItemHolder holder, int type) {
        try {
            String url = "https://dapi.kakao.com/v2/search/image?query=" + URLEncoder.encode(holder.getTitle(), "utf-8");
            url += "&page=1";
            url += "&size=10";

            return new JsonObjectRequest(searchServerUrl(context, url), new DefaultArtistCallback(this, holder, type),
                    new QuoteRetryCallback(this, holder, type)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    try {
                        params.put("Authorization", "KakaoAK " + "YOUR_KAKAO_REST_API_KEY");
                    } catch (Exception e) {
                    }
                    return params;
                }
            };
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * Searches images by title, ten results from the first. The client id and secret go in two
     * request headers. On error it logs any response body and returns the holder to the loader,
     * ignoring exceptions from either step.
     */
    public final JsonObjectRequest createNaverSearch(final ItemHolder holder, int type) {
        try {
            String url = "https://openapi.naver.com/v1/search/image?query=" + URLEncoder.encode(holder.getTitle(), "utf-8");
            url += "&start=1";
            url += "&display=10";

            return new JsonObjectRequest(searchServerUrl(context, url), new ArtistInfoCallback(this, holder, type),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
                                    String jsonString = new String(error.networkResponse.data, "UTF-8");
                                    Logger.error("CACHE: NET: search error: " + error.networkResponse.statusCode + ", " + jsonString);
                                }
                            } catch (Exception e) {
                            }

                            try {
                                requeueWithFallback(holder);
                            } catch (Exception e) {
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    try {
                        params.put("X-Naver-Client-Id", "YOUR_NAVER_CLIENT_ID");
                        params.put("X-Naver-Client-Secret", "YOUR_NAVER_CLIENT_SECRET");
                    } catch (Exception e) {
                    }
                    return params;
                }
            };
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * Returns immediately when no refresh is in flight and otherwise waits up to 3000 ms for it.
     * Either way it searches only if a token is now present. Null means no search was started, and
     * loadFromCacheOrNetwork then reports nothing pending.
     */
    public final JsonObjectRequest awaitTokenThenSearch(ItemHolder holder, int type) {
        try {
            Logger.info("DBG: token: refresh waiting: START");
            synchronized (this) {
                refreshLatch.await(3000L, TimeUnit.MILLISECONDS);
            }
            Logger.info("DBG: token: refresh waiting: END");

            if (!TextUtils.isEmpty(accessToken)) {
                return createSpotifySearch(holder, type, accessToken);
            }
            return null;
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * Returns null without a token. Artist searches quote the title and ask for artists and
     * albums. Album searches add artist and album filters. Track searches add artist plus album,
     * or track from the caption, and ask for albums and tracks. Example: type 0, title "X Y" gives
     * q="X+Y"&type=artist,album&limit=10.
     */
    public final JsonObjectRequest createSpotifySearch(ItemHolder holder, int type, final String token) {
        try {
            if (TextUtils.isEmpty(token)) {
                return null;
            }

            String url = "https://api.spotify.com/v1/search?q=";

            if (type == 0) {    // artist
                url += "\"" + URLEncoder.encode(holder.getTitle(), "utf-8") + "\"";
                url += "&type=artist,album";
            } else if (type == 1) {    // album
                if (!TextUtils.isEmpty(holder.getTitle())) {
                    url += "artist:" + "\"" + URLEncoder.encode(holder.getTitle(), "utf-8") + "\"" + " ";
                }
                if (!TextUtils.isEmpty(holder.getSubtitle())) {
                    url += "album:" + "\"" + URLEncoder.encode(holder.getSubtitle(), "utf-8") + "\"";
                }
                url += "&type=artist,album";
            } else {    // track
                if (!TextUtils.isEmpty(holder.getTitle())) {
                    url += "artist:" + "\"" + URLEncoder.encode(holder.getTitle(), "utf-8") + "\"" + " ";
                }
                if (!TextUtils.isEmpty(holder.getSubtitle())) {
                    url += "album:" + "\"" + URLEncoder.encode(holder.getSubtitle(), "utf-8") + "\"";
                } else {
                    url += "track:" + "\"" + URLEncoder.encode(holder.getCaption(), "utf-8") + "\"";
                }
                url += "&type=album,track";
            }
            url += "&limit=10";
            Logger.error("CACHE: NET: searching: " + URLDecoder.decode(url, "utf-8"));

            return new JsonObjectRequest(searchServerUrl(context, url), new ArtistInfoErrorCallback(this, holder, type),
                    new QuoteErrorListener(this, holder, type)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    try {
                        // The token is captured when the request is built, so a later refresh does
                        // not change requests already queued.
                        params.put("Authorization", "Bearer " + token);
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                    } catch (Exception e) {
                    }
                    return params;
                }
            };
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * Only stores the key as the view's tag and shows the type's default image. Nothing is queued,
     * and a row with no usable key is left untouched.
     */
    public void loadInto(int type, ImageView imageView, String url, long mediaId, long albumId, long artistId) {
        if (imageView == null) {
            return;
        }

        String tag = buildImageUrl(url, type, mediaId, albumId, artistId);
        if (tag == null || tag.isEmpty()) {
            return;
        }

        imageView.setTag(tag);
        setDefaultImage(context, type, imageView);
    }

    /**
     * On a fresh cached hit the holder is marked pending, so the loader may still replace the
     * image. On a miss or a stale entry the image and text are cleared first. Either way the
     * holder is queued for the loader.
     */
    public void request(ItemHolder holder) {
        loadWithCallback(holder, new ArtworkCallback() {
            @Override
            public void onResult(ItemHolder item, LoadResult loadResult, boolean stale) {
                item.pending = false;
                if (loadResult != null && !stale) {
                    item.pending = true;
                } else {
                    if (item.imageView != null) {
                        item.imageView.setImageResource(0);
                    }
                    if (item.titleView != null) {
                        item.titleView.setText("");
                    }
                    if (item.subtitleView != null) {
                        item.subtitleView.setText("");
                    }
                }
                enqueue(item);
            }
        });
    }

    /**
     * Runs on the UI thread. It builds the key, handles folder and network types, looks the key up
     * in memoryCache and shows what it finds. The callback fires on a miss, on a stale entry, or
     * on a result with no search pending. Returns false for an invalid holder, an empty key, the
     * "*" tag or an exception.
     */
    public final boolean loadWithCallback(ItemHolder holder, ArtworkCallback callback) {
        try {
            if (!holder.isValid()) {
                return false;
            }

            // build tag
            holder.tag = buildImageUrl(holder.tag, holder.type, holder.mediaId, holder.albumId, holder.artistId);
            if (TextUtils.isEmpty(holder.tag)) {
                return false;
            }

            int type = holder.type;
            // These folder and network types always show their default image at once. Except for
            // type 20, the view is then dropped, so the loader only works out text and never
            // replaces the image.
            if (type == 5 || type == 20 || type == 10 || type == 11 || type == 12 || type == 15) {
                if (holder.imageView != null) {
                    holder.imageView.setTag(holder.tag);
                    setDefaultImage(context, holder.type, holder.imageView);

                    if (holder.type != 20) {
                        holder.imageView = null;
                    }
                }

                if (holder.type == 20) {
                    // Type 20 keeps its view but is loaded as a plain folder from here on.
                    holder.type = 5;
                }

                // A "*" tag shows the given text and takes no further work.
                if (holder.tag.equals("*")) {
                    if (holder.titleView != null) {
                        holder.titleView.setText(holder.titleText);
                        holder.titleView.setTag(holder.tag);
                    }
                    if (holder.subtitleView != null) {
                        holder.subtitleView.setText(holder.subtitleText);
                        holder.subtitleView.setTag(holder.tag);
                    }
                    return false;
                }
            }

            if (!holder.isValid()) {
                return false;
            }

            holder.bindTag(holder.tag);

            LoadResult loadResult;
            synchronized (memoryCache) {
                loadResult = memoryCache.get(holder.tag);
            }
            // A tag-less type 13 or 6 entry whose title and subtitle are both empty counts as a
            // miss, so the file is read again.
            if (isEmptyPlaceholder(holder.type, holder.tag, loadResult)) {
                loadResult = null;
            }

            boolean stale;
            if (loadResult != null) {
                if (holder.imageView != null) {
                    Bitmap bitmap = loadResult.getBitmap();
                    if (bitmap != null) {
                        applyBitmapToView(context, holder, bitmap, loadResult.cachedArtwork);
                        stale = false;
                    } else if (!loadResult.resolved) {
                        stale = true;
                    } else {
                        setDefaultImage(context, holder.type, holder.imageView);
                        stale = false;
                    }
                } else {
                    stale = false;
                }

                // set text
                if (holder.titleView != null && !stale) {
                    // Remote-art types show the text the loader worked out; the others keep the
                    // caller's text.
                    if (isRemoteArtType(holder.type)) {
                        holder.titleView.setText(loadResult.title);
                    } else {
                        holder.titleView.setText(holder.titleText);
                    }
                }

                if (holder.subtitleView != null && !stale) {
                    if (isRemoteArtType(holder.type)) {
                        holder.subtitleView.setText(loadResult.subtitle);
                    } else {
                        holder.subtitleView.setText(holder.subtitleText);
                    }
                }
            } else {
                // On a miss, types whose text the caller already knows show it now. Their text
                // views are dropped so the loader never overwrites them.
                if (holder.titleView != null && !isRemoteArtType(holder.type)) {
                    holder.titleView.setText(holder.titleText);
                    holder.titleView = null;
                }
                if (holder.subtitleView != null && !isRemoteArtType(holder.type)) {
                    holder.subtitleView.setText(holder.subtitleText);
                    holder.subtitleView = null;
                }
                stale = false;
            }

            if (!holder.isValid()) {
                return false;
            }

            // A pending, non-stale entry means a web search for this tag is already running, so
            // nothing is queued again. A pending entry that is stale is removed first, so the new
            // load replaces it.
            if (loadResult == null || stale || !loadResult.isPending()) {
                if (loadResult != null && loadResult.isPending()) {
                    synchronized (memoryCache) {
                        memoryCache.remove(holder.tag);
                    }
                }
                callback.onResult(holder, loadResult, stale);
            }
            return true;
        } catch (Exception e) {
            Logger.error(e.toString());
            return false;
        }
    }

    /**
     * Draws the text in red with a white shadow on a mutable ARGB_8888 copy. The size is a fifth
     * of the width: a 500 by 500 image gets 100-pixel text starting at x 250, y 350. If copying or
     * drawing throws, the input is returned; a null input therefore returns null.
     */
    public Bitmap drawTextOnBitmap(Bitmap bitmap, String text) {
        try {
            // copy to a mutable bitmap to draw on
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            paint.setTextSize(bitmap.getWidth() / 5);
            paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
            canvas.drawText(text, bitmap.getWidth() / 2, (bitmap.getHeight() / 2) + (bitmap.getWidth() / 5), paint);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Walks the "items" array; a track item is replaced by its "album" object. The first non-empty
     * image URL is kept as a fallback. An item whose name matches desiredTitle ignoring case
     * returns its own first image at once. Items that fail to parse are skipped, and null comes
     * back when there are no items.
     */
    public final String findArtworkUrl(JSONObject jsonObject, String desiredTitle) {
        try {
            JSONArray items = jsonObject.optJSONArray("items");
            if (items == null) {
                return null;
            }

            String artworkUrl = null;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    continue;
                }

                try {
                    JSONObject albumObject = item.optJSONObject("album");
                    if (albumObject != null) {
                        item = albumObject;
                    }
                    JSONArray imagesArray = item.optJSONArray("images");
                    String displayName = item.optString("name");
                    if (imagesArray != null && imagesArray.length() > 0) {
                        // first image's URL
                        String url = imagesArray.optJSONObject(0).getString("url");

                        if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(artworkUrl)) {
                            artworkUrl = url;
                        }
                        if (!TextUtils.isEmpty(displayName) && displayName.equalsIgnoreCase(desiredTitle)) {
                            Logger.debugFormatted("DBG: Found exact artist: %s", displayName);
                            return url;
                        }
                    }
                } catch (Exception e) {
                }
            }
            return artworkUrl;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns at once for a cancelled holder. With a "data" array, it downloads the first usable
     * URL, calling onNotFound when none is found. Without one, it calls onFailure, passing true
     * only for error code "4", which the code logs as a quota limit. Any exception goes to
     * requeueWithFallback.
     */
    public final void handleDeezerResponse(ItemHolder holder, int type, JSONObject response, ResponseHandler handler) {
        try {
            if (holder.isCancelled()) {
                return;
            }

            JSONArray data = response.optJSONArray("data");
            boolean retry = false;
            if (data != null) {
                Logger.log("CACHE: NET: Deezer response count: " + data.length());

                String url = "";
                String filter01;
                // Artist searches take each result's picture_big, skipping empty URLs and those
                // containing the filter path. The first usable URL is kept, and an artist whose
                // name matches the title ignoring case wins.
                if (type == 0) {
                    filter01 = "/images/artist//";
                    ArrayList<String> urlList = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject entry = data.optJSONObject(i);
                        if (entry == null) {
                            continue;
                        }
                        JSONObject artistObject = entry.optJSONObject("artist");
                        if (artistObject != null) {
                            String _url = artistObject.optString("picture_big");
                            if (!TextUtils.isEmpty(_url) && !_url.contains("/images/artist//")) {
                                urlList.add(_url);
                                if (TextUtils.isEmpty(url)) {
                                    url = _url;
                                }
                                String searchArtist = artistObject.optString("name");
                                if (!TextUtils.isEmpty(searchArtist) && searchArtist.equalsIgnoreCase(holder.getTitle())) {
                                    Logger.log("CACHE: ImageLoader: Found exact artist: " + searchArtist);
                                    url = _url;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Album and track searches take the first usable cover_big.
                    filter01 = "/images/cover//";
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject entry = data.optJSONObject(i);
                        if (entry == null) {
                            continue;
                        }
                        JSONObject albumObject = entry.optJSONObject("album");
                        if (albumObject != null) {
                            String _url = albumObject.optString("cover_big");
                            if (!TextUtils.isEmpty(_url) && !_url.contains("/images/cover//")) {
                                url = _url;
                                break;
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(url) && !url.contains(filter01)) {
                    ByteArrayRequest request = downloadBitmap(holder, url, type, 0);
                    if (request != null) {
                        holder.setLoader(request);
                        volleyQueue.add(request);
                        return;
                    }
                }
                handler.onNotFound();
                return;
            }

            JSONObject error = response.optJSONObject("error");
            if (error != null) {
                String errCode = error.optString("code");
                if (errCode != null && errCode.equals("4")) {
                    Logger.error("CACHE: ImageLoader: quote limit: retry: " + holder.getTitle());
                    retry = true;
                }
            }
            handler.onFailure(retry);
        } catch (Exception e) {
            Logger.error("CACHE: ImageLoader: error: " + holder.getTitle() + ", " + e.toString() + ", " + response.toString());
            requeueWithFallback(holder);
        }
    }

    /**
     * Returns at once for a cancelled holder. It picks one image from "documents" and downloads it
     * tagged with source 1. onNotFound is called when no document qualifies, and exceptions,
     * including a missing width or height, go to requeueWithFallback.
     */
    public final void handleKakaoResponse(ItemHolder holder, int type, JSONObject response, ResponseHandler handler) {
        try {
            if (holder.isCancelled()) {
                return;
            }

            JSONArray data = response.optJSONArray("documents");
            if (data != null) {
                String url = "";
                double ratio = 100.0;
                int size = 0;
                // pick the largest image whose aspect ratio is closest to square
                for (int i = 0; i < data.length(); i++) {
                    JSONObject document = data.optJSONObject(i);
                    if (document == null) {
                        continue;
                    }
                    String newUrl = document.optString("image_url");
                    if (!TextUtils.isEmpty(newUrl)) {
                        int width = document.getInt("width");
                        int height = document.getInt("height");
                        if (width > 0 && height > 0) {
                            double newRatio = (width > height ? ((double) width / height) : ((double) height / width));
                            int newSize = width * height;
                            // A candidate must be both larger and closer to square than the
                            // current pick. Example: 300×400 (ratio 1.33) is taken, then 500×500
                            // (ratio 1.0) replaces it, but a later 1000×800 (ratio 1.25) is
                            // rejected despite its size.
                            if (newSize > size && Math.abs(newRatio - 1.0) < Math.abs(ratio - 1.0)) {
                                url = newUrl;
                                size = newSize;
                                ratio = newRatio;
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    Logger.log("CACHE: KAKAO Link: " + url + ", " + holder.query);
                    ByteArrayRequest request = downloadBitmap(holder, url, type, 1);
                    if (request != null) {
                        holder.setLoader(request);
                        volleyQueue.add(request);
                        return;
                    }
                }
                handler.onNotFound();
            }
        } catch (Exception e) {
            Logger.error("CACHE: ImageLoader: error: " + holder.getTitle() + ", " + e.toString() + ", " + response.toString());
            requeueWithFallback(holder);
        }
    }

    /**
     * Same choice rule as the Kakao handler, read from "items" with link, sizewidth and
     * sizeheight, and downloaded with source 2.
     */
    public final void handleNaverResponse(ItemHolder holder, int type, JSONObject response, ResponseHandler handler) {
        try {
            if (holder.isCancelled()) {
                return;
            }

            JSONArray data = response.optJSONArray("items");
            if (data != null) {
                String url = "";
                double ratio = 100.0;
                int size = 0;
                // pick the largest image whose aspect ratio is closest to square
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    String newUrl = item.optString("link");
                    if (!TextUtils.isEmpty(newUrl)) {
                        int width = item.getInt("sizewidth");
                        int height = item.getInt("sizeheight");
                        if (width > 0 && height > 0) {
                            double newRatio = (width > height ? ((double) width / height) : ((double) height / width));
                            int newSize = width * height;
                            if (newSize > size && Math.abs(newRatio - 1.0) < Math.abs(ratio - 1.0)) {
                                url = newUrl;
                                size = newSize;
                                ratio = newRatio;
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    Logger.log("CACHE: NAVER Link: " + url + ", " + holder.query);
                    ByteArrayRequest request = downloadBitmap(holder, url, type, 2);
                    if (request != null) {
                        holder.setLoader(request);
                        volleyQueue.add(request);
                        return;
                    }
                }
                handler.onNotFound();
            }
        } catch (Exception e) {
            Logger.error("CACHE: ImageLoader: error: " + holder.getTitle() + ", " + e.toString() + ", " + response.toString());
            requeueWithFallback(holder);
        }
    }

    /**
     * Artist searches look in "artists". Other searches look in "albums", then in "tracks", whose
     * items findArtworkUrl unwraps to their album. A parse failure in one section only skips that
     * section. A URL starts a download with source 0; otherwise onNotFound is called.
     */
    public final void handleSpotifyResponse(ItemHolder holder, int type, JSONObject response, ResponseHandler handler) {
        try {
            if (holder.isCancelled()) {
                return;
            }

            String url = null;
            if (type == 0) {
                try {
                    JSONObject artists = response.getJSONObject("artists");
                    if (artists != null) {
                        url = findArtworkUrl(artists, holder.getTitle());
                    }
                } catch (Exception e) {
                }
            } else {
                try {
                    if (TextUtils.isEmpty(url)) {
                        JSONObject albums = response.getJSONObject("albums");
                        if (albums != null) {
                            url = findArtworkUrl(albums, holder.getTitle());
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    if (TextUtils.isEmpty(url)) {
                        JSONObject tracks = response.getJSONObject("tracks");
                        if (tracks != null) {
                            url = findArtworkUrl(tracks, holder.getTitle());
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (!TextUtils.isEmpty(url)) {
                Logger.debugFormatted("CACHE: NET: artwork found: %d, %s, %s, %s", type, holder.getTitle(), holder.getSubtitle(), holder.getCaption());
                ByteArrayRequest request = downloadBitmap(holder, url, type, 0);
                if (request != null) {
                    holder.setLoader(request);
                    volleyQueue.add(request);
                    return;
                }
            }
            handler.onNotFound();
        } catch (Exception e) {
            Logger.error("CACHE: ImageLoader: error: " + holder.getTitle() + ", " + e.toString() + ", " + response.toString());
            requeueWithFallback(holder);
        }
    }

    /**
     * True only for a cached result of type 13 or 6 whose tag UrlUtils does not know and whose
     * title and subtitle are both empty.
     */
    public final boolean isEmptyPlaceholder(int type, String url, LoadResult result) {
        return result != null && (type == 13 || type == 6) && !UrlUtils.isKnownUrl(url)
                && TextUtils.isEmpty(result.title) && TextUtils.isEmpty(result.subtitle);
    }

    /**
     * Uses this instance's context and imageSize.
     */
    public final Bitmap loadBitmapForRequest(ItemHolder holder, String url, int type, long mediaId, long albumId, long artistId) {
        return loadAlbumArtFromMedia(context, imageSize, holder, url, type, mediaId, albumId, artistId);
    }

    /**
     * Works out a row's bitmap and text from local sources, chosen by type. titleText and
     * subtitleText are overwritten with the computed text. resolved is false for text-only loads
     * and some placeholder cases, which lets loadWithCallback load the entry again later. Returns
     * null when cancelled, out of memory or on an exception, and the caller then does not cache
     * anything.
     */
    public final LoadResult loadLocalArtwork(ItemHolder holder, String charset) {
        try {
            boolean resolved = true;
            // With the default value of 1, a song whose own art fails also tries the album's entry
            // in DiskCache.
            int nAlbumArtSearchMethod = MediaUtils.getIntPref(context, "album_image_search_method", 1);
            Bitmap bitmap = null;

            switch (holder.type) {
                case 2: {
                    // For genres titleText carries the genre id, and the summary text replaces it;
                    // a non-numeric value throws and gives a null result.
                    PlaylistInfo songs = MediaUtils.getSongsForGenre(context, Long.valueOf(holder.titleText.toString()));
                    holder.titleText = LatencyKeyUtil.formatTrackCount(context, songs.songCount);
                    holder.subtitleText = SizeFormatter.format(songs.totalDuration, false);

                    if (holder.imageView != null) {
                        ArrayList<Bitmap> bitmapsList = new ArrayList<>();
                        HashSet hashSet = new HashSet<>();
                        for (int i = 0; i < Math.min(100, 100); i++) {
                            if (songs.getAudioId(i) > 0L && songs.getAlbumId(i) > 0L && !hashSet.contains(songs.getAlbumId(i))) {
                                Bitmap bitmapPart = loadBitmapForRequest(holder, holder.tag, holder.type, songs.getAudioId(i), -1L, -1L);
                                if (bitmapPart == null && nAlbumArtSearchMethod == 1) {
                                    bitmapPart = loadFromDiskCache(context, null, songs.getAlbumId(i), -1L, imageSize, imageSize);
                                }
                                if (bitmapPart != null && !BitmapUtils.containsSameBitmap(bitmapsList, bitmapPart)) {
                                    bitmapsList.add(bitmapPart);
                                }
                                hashSet.add(songs.getAlbumId(i));
                            }

                            // no need to fill more than a few
                            if (hashSet.size() > 10 || bitmapsList.size() >= 4 || holder.isCancelled()) {
                                break;
                            }
                        }
                        if (bitmapsList.size() > 0) {
                            bitmap = BitmapUtils.composeCollageSimple(bitmapsList, imageSize, imageSize, getDefaultBitmap(context, holder.type));
                        }
                    } else {
                        resolved = false;
                    }
                    break;
                }

                case 4: {
                    // As with genres, titleText carries the playlist id on entry.
                    long playlistId = Long.valueOf(holder.titleText.toString());
                    PlaylistInfo playlist = MediaUtils.getSongsForPlaylist(context, playlistId);
                    holder.titleText = LatencyKeyUtil.formatTrackCount(context, playlist.songCount);

                    if (playlist.totalDuration > 0L) {
                        holder.subtitleText = SizeFormatter.format(playlist.totalDuration, false);
                    } else {
                        holder.subtitleText = "";
                    }

                    if (holder.imageView == null) {
                        resolved = false;
                        break;
                    }

                    String pathPrefix = "";
                    // Positive ids look up custom art with the "pls_os_" prefix and ids that
                    // SongEntry.isVeryNegative accepts with "pls_user_". Other ids have no custom
                    // art.
                    if (SongEntry.isPositive(playlistId)) {
                        pathPrefix = "pls_os_";
                    } else if (SongEntry.isVeryNegative(playlistId)) {
                        pathPrefix = "pls_user_";
                    }

                    boolean exists;
                    Bitmap bitmapExists;
                    if (!TextUtils.isEmpty(pathPrefix)) {
                        bitmapExists = MediaUtils.loadCustomArtwork(context, String.valueOf(playlistId), pathPrefix);
                        exists = MediaUtils.hasCustomArtwork(context, String.valueOf(playlistId), pathPrefix);
                    } else {
                        exists = false;
                        bitmapExists = null;
                    }

                    // No custom art builds a collage. Custom art that loaded is used but marked
                    // unresolved. Custom art that exists but did not load falls back to the
                    // playlist's default icon.
                    if (bitmapExists == null && !exists) {
                        ArrayList<Bitmap> bitmapsList = new ArrayList<>();
                        HashSet hashSet = new HashSet<>();
                        for (int i = 0; i < Math.min(100, 100); i++) {
                            if (playlist.getAudioId(i) > 0L && playlist.getAlbumId(i) > 0L) {
                                if (!hashSet.contains(playlist.getAlbumId(i))) {
                                    Bitmap bitmapPart = loadBitmapForRequest(holder, holder.tag, holder.type, playlist.getAudioId(i), playlist.getAlbumId(i), -1L);
                                    if (bitmapPart == null && nAlbumArtSearchMethod == 1) {
                                        bitmapPart = loadFromDiskCache(context, null, playlist.getAlbumId(i), -1L, imageSize, imageSize);
                                    }
                                    if (bitmapPart != null && !BitmapUtils.containsSameBitmap(bitmapsList, bitmapPart)) {
                                        bitmapsList.add(bitmapPart);
                                    }
                                    hashSet.add(playlist.getAlbumId(i));
                                }
                            } else if (playlist.getAudioId(i) > 0L) {
                                Bitmap bitmapPart = loadBitmapForRequest(holder, holder.tag, holder.type, playlist.getAudioId(i), -1L, -1L);
                                if (bitmapPart != null && !BitmapUtils.containsSameBitmap(bitmapsList, bitmapPart)) {
                                    bitmapsList.add(bitmapPart);
                                }
                            } else {
                                // An entry with neither audio id nor album id takes its image from
                                // the network cache by its path.
                                NetworkCacheEntry metadata;
                                if (!TextUtils.isEmpty(playlist.getPath(i))) {
                                    metadata = getNetworkCache(playlist.getPath(i), 0L);
                                } else {
                                    metadata = null;
                                }
                                if (metadata != null && metadata.isValid() && metadata.bitmap != null) {
                                    bitmapsList.add(metadata.bitmap);
                                }
                            }

                            // no need to fill more than a few
                            if (hashSet.size() > 10 || bitmapsList.size() >= 4 || holder.isCancelled()) {
                                break;
                            }
                        }
                        bitmap = BitmapUtils.composeCollageSimple(bitmapsList, imageSize, imageSize, getPlaylistDefaultBitmap(context, playlistId));
                    } else if (bitmapExists != null || !exists) {
                        bitmap = bitmapExists;
                        resolved = false;
                    } else {
                        bitmap = getPlaylistDefaultBitmap(context, playlistId);
                    }
                    break;
                }

                case 5: {
                    if (holder.tag.equals("*")) {
                        holder.titleText = "";
                        holder.subtitleText = "";
                        if (holder.imageView != null) {
                            bitmap = getDefaultBitmap(context, holder.type);
                        }
                        resolved = false;
                        break;
                    }

                    // Scans the folder path to get counts, duration and songs. The summary text
                    // combines song and folder counts.
                    PlaylistInfo songs = MediaUtils.scanFolder(context, new File(holder.tag), false, true, true, true, false);
                    holder.titleText = LatencyKeyUtil.formatFolderSummary(context, songs.songCount, songs.folderCount);

                    if (songs.totalDuration > 0L) {
                        holder.subtitleText = SizeFormatter.format(songs.totalDuration, false);
                    } else {
                        holder.subtitleText = "";
                    }

                    if (holder.imageView == null) {
                        resolved = false;
                        break;
                    }

                    // check folder art first
                    Bitmap folderBitmap = MediaUtils.loadCustomArtwork(context, holder.tag, "folder_");
                    boolean exists = MediaUtils.hasCustomArtwork(context, holder.tag, "folder_");
                    // Custom folder art gets the folder mask and border. Without it, the first 20
                    // songs build a fitted collage. With no pieces at all the bitmap stays null,
                    // and applyLoadedImage later shows the default.
                    if (folderBitmap == null && !exists) {
                        ArrayList<Bitmap> bitmapsList = new ArrayList<>();
                        HashSet hashSet = new HashSet<>();
                        for (int i = 0; i < Math.min(20, 100); i++) {
                            if (songs.getAudioId(i) > 0L && songs.getAlbumId(i) > 0L && !hashSet.contains(songs.getAlbumId(i))) {
                                Bitmap bitmapPart = loadBitmapForRequest(holder, holder.tag, holder.type, songs.getAudioId(i), -1L, -1L);
                                if (bitmapPart == null && nAlbumArtSearchMethod == 1) {
                                    bitmapPart = loadFromDiskCache(context, null, songs.getAlbumId(i), -1L, imageSize, imageSize);
                                }
                                if (bitmapPart != null && !BitmapUtils.containsSameBitmap(bitmapsList, bitmapPart)) {
                                    bitmapsList.add(bitmapPart);
                                }
                                hashSet.add(songs.getAlbumId(i));
                            }

                            // no need to fill more than a few
                            if (hashSet.size() > 10 || bitmapsList.size() >= 4 || holder.isCancelled()) {
                                break;
                            }
                        }
                        if (bitmapsList.size() > 0) {
                            Bitmap maskBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.defimage_folder_mask)).getBitmap();
                            Bitmap borderBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.defimage_folder_mask_border)).getBitmap();
                            folderBitmap = BitmapUtils.composeCollageFitted(bitmapsList, imageSize, imageSize, getDefaultBitmap(context, holder.type), maskBitmap, borderBitmap, 15);
                        }
                    } else {
                        Bitmap maskBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.defimage_folder_mask)).getBitmap();
                        Bitmap borderBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.defimage_folder_mask_border)).getBitmap();
                        folderBitmap = BitmapUtils.composeThumbnailWithMasks(folderBitmap, imageSize, imageSize, getDefaultBitmap(context, holder.type), maskBitmap, borderBitmap, 15);
                    }
                    bitmap = folderBitmap;
                    break;
                }

                case 6:
                case 7: {
                    NetworkCacheEntry metadata;
                    if (holder.imageView != null) {
                        // Cover art is decoded only when a view will show it; -1 sizes ask for the
                        // tags alone.
                        metadata = AlbumArtLoader.readTrackInfoFromFile(context, holder.tag, imageSize, imageSize, 0, false, charset);
                    } else {
                        metadata = AlbumArtLoader.readTrackInfoFromFile(context, holder.tag, -1, -1, 0, false, charset);
                    }

                    if (metadata != null) {
                        Bitmap metadataBitmap;
                        if (holder.imageView != null) {
                            metadataBitmap = metadata.bitmap;
                        } else {
                            resolved = false;
                            metadataBitmap = null;
                        }

                        // Type 6 uses the tag title or the file's base name. Type 7 uses the
                        // artist, or "artist / album" when both exist.
                        if (holder.type == 6) {
                            if (!TextUtils.isEmpty(metadata.title)) {
                                holder.titleText = metadata.title;
                            } else {
                                holder.titleText = UrlUtils.getBaseName(holder.tag, false);
                            }
                        } else {
                            holder.titleText = metadata.artist;
                            if (!TextUtils.isEmpty(metadata.artist) && !TextUtils.isEmpty(metadata.album)) {
                                holder.titleText = metadata.artist + " / " + metadata.album;
                            }
                        }
                        bitmap = metadataBitmap;
                        holder.subtitleText = SizeFormatter.format(metadata.duration, false);
                    } else {
                        resolved = false;
                        bitmap = null;
                    }
                    break;
                }

                case 30:
                case 31: {
                    if (holder.imageView == null) {
                        resolved = false;
                        break;
                    }

                    bitmap = loadBitmapForRequest(holder, holder.tag, holder.type, holder.mediaId, holder.albumId, holder.artistId);
                    if (bitmap == null) {
                        // titleText holds a comma separated list of album ids
                        String[] albumIds = holder.titleText.toString().split(",");
                        if (albumIds != null && albumIds.length > 0) {
                            for (int i = 0; i < Math.min(10, albumIds.length); i++) {
                                // An id that is not a number throws, and the whole load returns
                                // null.
                                bitmap = loadBitmapForRequest(holder, holder.tag, holder.type, -1L, Long.valueOf(albumIds[i]), -1L);
                                if (bitmap != null || holder.isCancelled()) {
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }

                case 12: {
                    // Network folders are always unresolved, so their counts are fetched again the
                    // next time the row is requested.
                    resolved = false;
                    if (holder.tag.equals("*")) {
                        holder.titleText = "";
                        holder.subtitleText = "";
                        if (holder.imageView != null) {
                            bitmap = getDefaultBitmap(context, holder.type);
                        }
                        break;
                    }

                    RemoteAccount account = new RemoteAccount(holder.tag, false);

                    int[] songAndFolderCount;
                    // HTTP and cloud URLs are counted over WebDAV. Other hosts are counted over
                    // SMB using the version stored for the host.
                    if (UrlUtils.isHttpOrCloudNormalized(account.getUrl())) {
                        // WebDAV
                        songAndFolderCount = JNetworkUtils.getSongAndFolderCountForNetworkFolder_dav(context, holder.tag);
                    } else {
                        // SMB
                        int serverVersion = JNetworkUtils.findServerVersionForHost(account.getHost());
                        int[] smb2Count;
                        // Version 1 skips SMB2. Otherwise SMB2 is tried first, and SMB1 runs only
                        // when SMB2 gives no count. A non-negative first count from a host whose
                        // stored version is 0 is saved as 2 or 1, so later lookups go straight to
                        // the protocol that answered.
                        if (serverVersion != 1) {
                            smb2Count = JNetworkUtils.getSongAndFolderCountForNetworkFolder_smb2(context, holder.tag);
                        } else {
                            smb2Count = null;
                        }
                        if (smb2Count != null && smb2Count[0] >= 0 && serverVersion == 0) {
                            JNetworkUtils.saveServerVersionForHost(account.getHost(), 2);
                        }
                        if (smb2Count != null && smb2Count[0] >= 0) {
                            songAndFolderCount = smb2Count;
                        } else {
                            int[] smb1Count = JNetworkUtils.getSongAndFolderCountForNetworkFolder_smb1(context, holder.tag);
                            if (smb1Count != null && smb1Count[0] >= 0 && serverVersion == 0) {
                                JNetworkUtils.saveServerVersionForHost(account.getHost(), 1);
                            }
                            songAndFolderCount = smb1Count;
                        }
                    }

                    if (songAndFolderCount != null) {
                        // Missing array slots count as zero. A null result from every protocol
                        // leaves an empty title.
                        holder.titleText = LatencyKeyUtil.formatFolderSummary(context,
                                (songAndFolderCount.length > 0) ? songAndFolderCount[0] : 0,
                                (songAndFolderCount.length > 1) ? songAndFolderCount[1] : 0);
                    } else {
                        holder.titleText = "";
                    }

                    if (holder.imageView != null) {
                        bitmap = getDefaultBitmap(context, holder.type);
                    }
                    break;
                }

                case 13:
                case 14: {
                    // The network cache is tried first. On a miss the file's tags are read at
                    // AlbumArtLoader.albumArtDim and, if valid, saved for next time.
                    NetworkCacheEntry metadata = getNetworkCache(holder.tag, holder.fileSize);
                    if (metadata == null || !metadata.isValid()) {
                        int size = AlbumArtLoader.albumArtDim;
                        metadata = AlbumArtLoader.readTrackInfoFromFile(context, holder.tag, size, size, 0, false, charset);
                        if (metadata != null && metadata.isValid()) {
                            saveNetworkCache(holder.tag, metadata, holder.fileSize);
                        }
                    }

                    if (metadata == null) {
                        resolved = false;
                        break;
                    }

                    if (holder.imageView != null) {
                        if (metadata.bitmap != null) {
                            bitmap = BitmapUtils.downscaleToFit(metadata.bitmap, imageSize, imageSize);
                        }
                    } else {
                        resolved = false;
                    }

                    // Type 13 keeps the caller's title when the tags have none. Type 14 shows the
                    // artist and album joined.
                    if (holder.type == 13) {
                        if (!TextUtils.isEmpty(metadata.title)) {
                            holder.titleText = metadata.title;
                        }
                    } else {
                        holder.titleText = LatencyKeyUtil.joinArtistAlbum(metadata.artist, metadata.album);
                    }

                    holder.subtitleText = SizeFormatter.format(metadata.duration, false);
                    break;
                }

                default:
                    if (holder.imageView != null) {
                        // Plain media rows load through the id- and path-based loader. Without a
                        // view nothing is loaded and the entry is marked unresolved.
                        bitmap = loadBitmapForRequest(holder, holder.tag, holder.type, holder.mediaId, holder.albumId, holder.artistId);
                    } else {
                        resolved = false;
                    }
                    break;
            }

            if (holder.isCancelled()) {
                // A cancelled holder returns null, so nothing is cached for it.
                return null;
            }

            LoadResult loadResult = new LoadResult(bitmap, holder.titleText, holder.subtitleText, holder.type);
            loadResult.resolved = resolved;
            loadResult.cachedArtwork = false;
            return loadResult;
        } catch (OutOfMemoryError oom) {
            Logger.error(oom.toString());
            return null;
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * Handles only types 0 and 1 and the artist types 3, 30 and 31, and only rows with a view. It
     * tries, in order, the loader's cached art (priorities 0 and 2), then DiskCache, then a web
     * search. A queued search returns a pending placeholder. Null means a disabled feature, a
     * recorded not-found, missing text, or no request built.
     */
    public final LoadResult loadFromCacheOrNetwork(ItemHolder holder) {
        try {
            boolean pending = false;
            int type = holder.type;

            if (type == 0 || type == 1) {
                if (!FeatureFlags.isAlbumArtDownloadEnabled()) {
                    return null;
                }
                if (holder.imageView != null) {
                    if (holder.priority == 0 || holder.priority == 2) {
                        Bitmap bitmap = AlbumArtLoader.getCachedArtwork(context, -1L, holder.albumId, -1L, null, imageSize, imageSize, false, false);
                        if (bitmap != null) {
                            LoadResult loadResult = new LoadResult(bitmap, holder.titleText, holder.subtitleText, holder.type);
                            loadResult.resolved = true;
                            loadResult.cachedArtwork = true;
                            return loadResult;
                        }
                    }

                    ensureDiskCache(context);
                    // loadFromDiskCache locks memoryCache again, which the reentrant monitor
                    // allows.
                    synchronized (memoryCache) {
                        if (diskCache != null) {
                            Bitmap bitmap = loadFromDiskCache(context, holder.tag, holder.albumId, -1L, imageSize, imageSize);
                            if (bitmap != null) {
                                LoadResult loadResult = new LoadResult(bitmap, holder.titleText, holder.subtitleText, holder.type);
                                loadResult.resolved = true;
                                loadResult.cachedArtwork = true;
                                return loadResult;
                            }

                            // A lookup DiskCache records as not found stops here, so a failed
                            // search is not repeated for the same key.
                            if (diskCache.isNotFound(holder.tag, holder.albumId, holder.artistId)) {
                                return null;
                            }
                        }
                    }

                    // Album searches need both a title and a subtitle, and type 0 searches need a
                    // title and a caption; without them the search would be too vague.
                    if (holder.type == 1 && (TextUtils.isEmpty(holder.getTitle()) || TextUtils.isEmpty(holder.getSubtitle()))) {
                        return null;
                    }
                    if (holder.type == 0 && (TextUtils.isEmpty(holder.getTitle()) || TextUtils.isEmpty(holder.getCaption()))) {
                        return null;
                    }

                    // Searches add to volleyQueue, so it must exist before any search is built.
                    initVolleyCache(context);

                    // 1 = album search, 2 = track search
                    int nSearchType = 2;
                    if (holder.type == 1) {
                        nSearchType = 1;
                    }

                    JsonObjectRequest request;
                    if (FeatureFlags.useSpotify()) {
                        // With Spotify on, this may block the loader for up to three seconds while
                        // a token refresh finishes.
                        request = awaitTokenThenSearch(holder, nSearchType);
                    } else {
                        request = createDeezerSearch(holder, nSearchType);
                    }
                    if (request != null) {
                        holder.setCallback(request);
                        volleyQueue.add(request);
                        pending = true;
                    }
                }
            } else if (type == 3 || type == 30 || type == 31) {
                if (!FeatureFlags.isArtistArtDownloadEnabled()) {
                    return null;
                }
                if (holder.imageView != null) {
                    if (holder.priority == 0 || holder.priority == 2) {
                        Bitmap bitmap;
                        if (holder.type == 3) {
                            bitmap = AlbumArtLoader.getCachedArtwork(context, -1L, -1L, holder.artistId, null, imageSize, imageSize, false, false);
                        } else {
                            bitmap = AlbumArtLoader.getDownloadedArtwork(context, holder.tag, imageSize, imageSize, false, false);
                        }
                        if (bitmap != null) {
                            LoadResult loadResult = new LoadResult(bitmap, holder.titleText, holder.subtitleText, holder.type);
                            loadResult.resolved = true;
                            loadResult.cachedArtwork = true;
                            return loadResult;
                        }
                    }

                    ensureDiskCache(context);
                    synchronized (memoryCache) {
                        if (diskCache != null) {
                            Bitmap bitmap = loadFromDiskCache(context, holder.tag, -1L, holder.artistId, imageSize, imageSize);
                            if (bitmap != null) {
                                LoadResult loadResult = new LoadResult(bitmap, holder.titleText, holder.subtitleText, holder.type);
                                loadResult.resolved = true;
                                loadResult.cachedArtwork = true;
                                return loadResult;
                            }

                            if (diskCache.isNotFound(holder.tag, holder.albumId, holder.artistId)) {
                                return null;
                            }
                        }
                    }

                    if (TextUtils.isEmpty(holder.getTitle())) {
                        return null;
                    }

                    initVolleyCache(context);

                    JsonObjectRequest request;
                    if (FeatureFlags.useSpotify()) {
                        request = awaitTokenThenSearch(holder, 0);
                    } else {
                        request = createDeezerSearch(holder, 0);
                    }
                    if (request != null) {
                        holder.setCallback(request);
                        volleyQueue.add(request);
                        pending = true;
                    }
                }
            }

            if (pending) {
                // The loader caches this placeholder, so loadWithCallback and later loader passes
                // see the search as in flight and do not start another.
                LoadResult loadResult = new LoadResult(null, null, null, holder.type);
                loadResult.markPending();
                return loadResult;
            }
            return null;
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * Both branches cancel the holder and queue it again. Priority 0 is kept as it is. Any other
     * priority becomes 10; when the loader loads such a holder, it stores a resolved text-only
     * result with no image.
     */
    public final void requeueWithFallback(ItemHolder holder) {
        if (holder.priority == 0) {
            holder.cancel();
            enqueue(holder);
        } else {
            holder.cancel();
            holder.priority = 10;
            enqueue(holder);
        }
    }

    /**
     * The interrupt is sent under the loaderThread lock, so it cannot land in the middle of a
     * post. Stopping the Volley queue under this object's monitor ends pending searches and
     * downloads.
     */
    public void release() {
        synchronized (loaderThread) {
            loaderThread.interrupt();
        }

        synchronized (this) {
            if (volleyQueue != null) {
                volleyQueue.stop();
            }
        }
    }

    /**
     * Takes holders until interrupted. A holder is skipped when it is cancelled, or when its view
     * already has an image and it is not marked pending. Otherwise the loader looks the tag up,
     * loads by priority when needed, caches the result and posts it to the UI.
     */
    public class LoaderThread extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    while (true) {
                        ItemHolder holder;
                        synchronized (requestQueue) {
                            if (requestQueue.size() == 0) {
                                // The network cache is trimmed only while the queue is empty, so
                                // trimming never delays a waiting row.
                                if (networkCacheDirty) {
                                    flushNetworkCache();
                                    networkCacheDirty = false;
                                }
                                // The wait releases requestQueue's monitor. enqueue does not
                                // notify, so new holders are noticed within 100 ms unless
                                // onListUpdated wakes the thread sooner. An interrupt during the
                                // wait throws and ends the thread.
                                requestQueue.wait(100L);
                                holder = null;
                            } else {
                                holder = requestQueue.poll();
                            }
                        }

                        // Thread.interrupted clears the flag, so each check consumes the interrupt
                        // it sees. The checks sit between the slow steps so release takes
                        // effect soon.
                        if (Thread.interrupted()) {
                            Logger.info("CACHE: ImageLoader: Thread Interrupted (LOOP 0)");
                            break;
                        }

                        if (holder != null) {
                            if (holder.isCancelled()) {
                                continue;
                            }

                            // Pending holders are meant to replace an existing image, so they skip
                            // the view check below.
                            if (!holder.pending) {
                                // skip if the view already shows artwork
                                if (holder.imageView != null && holder.imageView.getDrawable() != null) {
                                    Logger.log("CACHE: imageLoader: loading: SKIP: " + holder.tag);
                                    continue;
                                }
                            }

                            LoadResult result;
                            String charset;
                            synchronized (memoryCache) {
                                result = memoryCache.get(holder.tag);
                                // Read under the same lock as the lookup, so setCharsetName cannot
                                // change it halfway through a row.
                                charset = charsetName;
                            }

                            boolean fromCache;
                            if (result == null) {
                                fromCache = false;
                            } else if (isEmptyPlaceholder(holder.type, holder.tag, result)) {
                                // A placeholder hit counts as from cache, so the result of the
                                // reload does not fade in.
                                fromCache = true;
                                result = null;
                            } else {
                                fromCache = true;
                            }

                            if (holder.isCancelled()) {
                                continue;
                            }

                            if (Thread.interrupted()) {
                                Logger.info("CACHE: ImageLoader: Thread Interrupted (LOOP 1)");
                                break;
                            }

                            // A pending result means a web search is still running, so no load
                            // happens and the placeholder is posted, which shows the default
                            // image.
                            if (result == null || !result.isPending()) {
                                int priority = holder.priority;
                                // Priority 0 tries cache and network first, then local sources. 1
                                // tries local first, then cache and network. 2 tries only cache
                                // and network. 3 tries only local sources. A priority-1 or
                                // priority-2 holder whose network step returns nothing becomes 10.
                                if (priority == 0) {
                                    result = loadFromCacheOrNetwork(holder);
                                    if (!holder.isCancelled()) {
                                        if (result == null) {
                                            result = loadLocalArtwork(holder, charset);
                                        }
                                    }
                                } else if (priority == 1) {
                                    result = loadLocalArtwork(holder, charset);
                                    // A holder of type 0 goes on to the network step even when
                                    // local loading produced a result.
                                    if (!holder.isCancelled() && (result == null || result.getType() == 0)) {
                                        result = loadFromCacheOrNetwork(holder);
                                        if (result == null) {
                                            holder.priority = 10;
                                        }
                                    }
                                } else if (priority == 2) {
                                    result = loadFromCacheOrNetwork(holder);
                                    if (result == null) {
                                        holder.priority = 10;
                                    }
                                } else if (priority == 3) {
                                    result = loadLocalArtwork(holder, charset);
                                }

                                if (holder.priority == 10) {
                                    // A priority-10 holder always gets a resolved text-only
                                    // result, so later requests for the tag stop at the default
                                    // image instead of searching again.
                                    result = new LoadResult(null, holder.titleText, holder.subtitleText, holder.type);
                                    result.resolved = true;
                                    result.cachedArtwork = false;
                                }

                                // Null results are not cached, so the next request for the tag
                                // tries again.
                                if (result != null) {
                                    synchronized (memoryCache) {
                                        memoryCache.put(holder.tag, result);
                                    }
                                }
                            }

                            if (holder.isCancelled()) {
                                continue;
                            }

                            if (Thread.interrupted()) {
                                Logger.info("CACHE: ImageLoader: Thread Interrupted (LOOP 2)");
                                break;
                            }

                            // Posts even a null result; applyLoadedImage then shows the type's
                            // default image.
                            postImageApply(context, result, holder, fromCache);
                        }

                        if (Thread.interrupted()) {
                            Logger.info("CACHE: ImageLoader: Thread Interrupted (LOOP END)");
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    // allow thread to exit
                    Logger.info("CACHE: ImageLoader: Thread Interrupted (EX)");
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // Every break and the InterruptedException path end up here, and the thread ends
                // for good.
                Logger.info("CACHE: ImageLoader: Thread Exiting..");
                return;
            }
        }
    }

    /**
     * stale is true when the cached entry has no bitmap and was never resolved, so it must be
     * loaded again. loadResult is null on a cache miss.
     */
    public interface ArtworkCallback {
        void onResult(ItemHolder holder, LoadResult loadResult, boolean stale);
    }

    /**
     * onNotFound means the response parsed but had no usable image URL. onFailure means the
     * response had no results, with retry true only for the Deezer error code "4".
     */
    public interface ResponseHandler {
        void onNotFound();

        void onFailure(boolean retry);
    }

    /**
     * Called once per token request, from its success or its error listener, to release the
     * refresh latch.
     */
    public interface RefreshCallback {
        void onFinished();
    }
}
