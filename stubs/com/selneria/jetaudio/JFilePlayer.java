package com.selneria.jetaudio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;

import com.selneria.jetaudio.networkBrowser.JMusicDiskCacheManager;
import com.selneria.jetaudio.networkBrowser.JSmbFile;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.UrlUtils;

/**
 * Stand-in for the app's native audio engine (a JNI library that is not in this build). It does no
 * sound processing: the effect values it is given (int, string, int-array and byte-array infos) are
 * only kept, and getIntInfo / getByteArrayInfo give them back. A file plays through
 * android.media.MediaPlayer where the platform player takes it; otherwise (under Robolectric, or a
 * format the platform does not decode) the engine runs on its own clock, without sound. The length
 * of a file is read from the file (jaudiotagger, else the platform). A network file (smb://, http://, https://)
 * is read, as the engine reads it, through JSmbFile into the music disk cache (JMusicDiskCacheManager), and the
 * cached copy is played.
 *
 * Modes (getMode): 0 closed, 1 stopped, 2 playing, 3 paused.
 *
 * Events go to the handler given to setHandler as what=8732, arg1 = event, arg2 = detail:
 * 1 opened (doOpen); 2 started (doStartPlayback); 4 mode changed (arg2 100 when the track played to
 * its end and nothing followed, else 0); 8 the track has ended: while event 8 is handled the next
 * track may be handed over with doXFadeForNext, it then plays straight on and 22 reports it (arg2 =
 * the index given with it); -1 the platform player failed (arg2 = its error code) and the file is
 * closed.
 *
 * Tags: getTag_Init gives a handle (-1 when the path is no file). What writeTag_String writes is kept
 * in memory per path once "FlushTag" is written, and is read back before what jaudiotagger reads from
 * the file. Text comes decoded from jaudiotagger, so the charset arguments are not needed. getTagType
 * tells the kind of tag by the file's extension: 1 ID3 (mp1-mp3), 2 ASF (wma), 3 MP4 (m4a, m4b, m4r,
 * mp4), 4 APE (ape, mpc, wv, tta), 5 RIFF/AIFF (wav, aif, aiff), 6 FLAC, 7 Ogg (ogg, oga), 8 DSD (dsf,
 * dff), 0 none.
 */
public class JFilePlayer {
    private static class Track {
        String path;
        Map<String, Object> tags;
        MediaPlayer output;
        long length;
    }

    private static class TagHandle {
        String path;
        Map<String, Object> tags;
        Map<String, Object> pending = new HashMap<>();
    }

    private static final String[] TAG_LABELS = {
            "Title", "Artist", "AlbumArtist", "Album", "Comment", "Genre", "Year", "Track", "Lyric"
    };
    private static final FieldKey[] TAG_KEYS = {
            FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM_ARTIST, FieldKey.ALBUM, FieldKey.COMMENT,
            FieldKey.GENRE, FieldKey.YEAR, FieldKey.TRACK, FieldKey.LYRICS
    };

    private static Handler eventHandler;
    private static Handler clockHandler;
    private static int mode;
    private static Track current;
    // the track handed over by doXFadeForNext, waiting for the end of the current one
    private static Track next;
    private static int nextIndex;
    private static boolean nextWanted;
    // counts the opened and closed files, so a late end of an earlier track is ignored
    private static int openSerial;
    private static long basePosition;
    private static long startedAt;
    private static int visFlag;

    private static final Map<String, Integer> intInfo = new HashMap<>();
    private static final Map<String, String> strInfo = new HashMap<>();
    private static final Map<String, int[]> intArrayInfo = new HashMap<>();
    private static final Map<String, byte[]> byteArrayInfo = new HashMap<>();

    private static final Map<String, Map<String, Object>> writtenTags = new HashMap<>();
    private static final Map<Integer, TagHandle> tagHandles = new HashMap<>();
    private static int lastTagHandle = -1;

    private static final Runnable clockEnd = () -> onTrackEnd(null);

    public static synchronized void setHandler(Handler handler) {
        eventHandler = handler;
    }

    public static synchronized void init(Context context) {
        if (current != null) {
            close();
        }
        clockHandler = new Handler(context.getMainLooper());
        JMusicDiskCacheManager.initRootDir(context);
        intInfo.clear();
        strInfo.clear();
        intArrayInfo.clear();
        byteArrayInfo.clear();
    }

    public static synchronized boolean doOpen(String path, int index, int route, int skipCount,
                                              int agcGain, int agcFlag, int speed) {
        closeTracks();
        basePosition = 0;
        current = load(path);
        if (current == null) {
            setMode(0, 0);
            return false;
        }
        post(1, 0);
        setMode(1, 0);
        return true;
    }

    /**
     * Takes the next track only while event 8 is handled (the current track has ended); at any
     * other time it returns false and the caller opens the file with doOpen. There is no crossfade.
     */
    public static synchronized boolean doXFadeForNext(int option, String path, int index) {
        if (!nextWanted) {
            return false;
        }
        Track track = load(path);
        if (track == null) {
            return false;
        }
        release(next);
        next = track;
        nextIndex = index;
        return true;
    }

    public static synchronized void doStartPlayback(int startMode, int fadeMs, int fadeIn, int flags) {
        if (mode != 1 && mode != 3) {
            return;
        }
        startOutput();
        post(2, 0);
        setMode(2, 0);
    }

    public static synchronized void pause_or_resume() {
        if (mode == 2) {
            pauseOutput();
            setMode(3, 0);
        } else if (mode == 3) {
            startOutput();
            setMode(2, 0);
        }
    }

    public static synchronized void stop() {
        if (mode != 2 && mode != 3) {
            return;
        }
        pauseOutput();
        if (current.output != null) {
            current.output.seekTo(0);
        }
        basePosition = 0;
        setMode(1, 0);
    }

    public static synchronized void close() {
        closeTracks();
        basePosition = 0;
        setMode(0, 0);
    }

    public static synchronized void seek(int msec) {
        if (current == null) {
            return;
        }
        if (current.output != null) {
            current.output.seekTo(msec);
            return;
        }
        basePosition = Math.min(Math.max(msec, 0), current.length);
        if (mode == 2) {
            clockHandler.removeCallbacks(clockEnd);
            startOutput();
        }
    }

    public static synchronized int getCurrentTime() {
        if (current == null) {
            return 0;
        }
        if (current.output != null) {
            return current.output.getCurrentPosition();
        }
        if (mode != 2) {
            return (int) basePosition;
        }
        return (int) Math.min(basePosition + SystemClock.elapsedRealtime() - startedAt, current.length);
    }

    public static synchronized long getLength() {
        return current == null ? 0 : current.length;
    }

    public static synchronized int getMode() {
        return mode;
    }

    public static synchronized boolean isOpen() {
        return mode != 0;
    }

    /**
     * Keeps the value. "FadeOutStop" (the service's fading pause) pauses at once, as nothing fades
     * here.
     */
    public static synchronized boolean setIntInfo(String name, int value) {
        intInfo.put(name, value);
        if (name.equals("FadeOutStop") && value != 0 && mode == 2) {
            pauseOutput();
            setMode(3, 0);
        }
        return true;
    }

    public static synchronized int getIntInfo(String name) {
        Integer value = intInfo.get(name);
        return value != null ? value : 0;
    }

    public static synchronized void setIntArrayInfo(String name, int[] values, int count) {
        intArrayInfo.put(name, Arrays.copyOf(values, count));
    }

    public static synchronized void setStrInfo(String name, String value) {
        strInfo.put(name, value);
    }

    public static synchronized void setByteArrayInfo(String name, byte[] data, int size) {
        byteArrayInfo.put(name, Arrays.copyOf(data, size));
    }

    /**
     * A value given with setByteArrayInfo, else the tag of that name of the open file (text as
     * UTF-8 bytes, "AlbumArt" as the picture), else null.
     */
    public static synchronized byte[] getByteArrayInfo(String name) {
        byte[] data = byteArrayInfo.get(name);
        if (data != null || current == null) {
            return data;
        }
        return toBytes(tagValue(current.path, current.tags, name));
    }

    public static synchronized void visSetFlag(int flag) {
        visFlag = flag;
    }

    public static int getTagType(String path) {
        String name = path.toLowerCase(Locale.ROOT);
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "mp3":
            case "mp2":
            case "mp1":
                return 1;
            case "wma":
                return 2;
            case "m4a":
            case "m4b":
            case "m4r":
            case "mp4":
                return 3;
            case "ape":
            case "mpc":
            case "mpp":
            case "mp+":
            case "wv":
            case "tta":
                return 4;
            case "wav":
            case "wave":
            case "aif":
            case "aiff":
                return 5;
            case "flac":
                return 6;
            case "ogg":
            case "oga":
                return 7;
            case "dsf":
            case "dff":
                return 8;
            default:
                return 0;
        }
    }

    public static int getTag_Init(String path) {
        if (!new File(path).isFile()) {
            return -1;
        }
        TagHandle handle = new TagHandle();
        handle.path = path;
        handle.tags = readFileTags(path);
        synchronized (tagHandles) {
            tagHandles.put(++lastTagHandle, handle);
            return lastTagHandle;
        }
    }

    public static void getTag_Done(int handle) {
        synchronized (tagHandles) {
            tagHandles.remove(handle);
        }
    }

    public static String getTag_String(int handle, String key, String charset) {
        Object value = getTag(handle, key);
        return value instanceof String ? (String) value : "";
    }

    public static String getTag_String(int handle, String key, String charset, boolean decode) {
        return getTag_String(handle, key, charset);
    }

    /**
     * "Duration" in milliseconds (-1 when the file's length cannot be read), "AlbumArtOffset" 0
     * when getTag_Binary gives a picture and -1 when there is none, other keys the number a text
     * starts with ("3/12" gives 3).
     */
    public static int getTag_Int(int handle, String key) {
        if (key.equals("AlbumArtOffset")) {
            return getTag(handle, "AlbumArt") != null ? 0 : -1;
        }
        Object value = getTag(handle, key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (!(value instanceof String)) {
            return 0;
        }
        String text = ((String) value).trim();
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(text.substring(0, end));
    }

    public static byte[] getTag_Binary(int handle, String key) {
        return toBytes(getTag(handle, key));
    }

    /**
     * Keeps the value until "FlushTag" is written. For "AlbumArt" the value names a picture file,
     * whose bytes are kept.
     */
    public static void writeTag_String(int handle, String key, String value) {
        TagHandle tagHandle;
        synchronized (tagHandles) {
            tagHandle = tagHandles.get(handle);
        }
        if (tagHandle == null) {
            return;
        }
        if (key.equals("FlushTag")) {
            synchronized (writtenTags) {
                Map<String, Object> written = writtenTags.get(tagHandle.path);
                if (written == null) {
                    written = new HashMap<>();
                    writtenTags.put(tagHandle.path, written);
                }
                written.putAll(tagHandle.pending);
            }
            tagHandle.pending.clear();
        } else if (key.equals("AlbumArt")) {
            try {
                tagHandle.pending.put(key, Files.readAllBytes(new File(value).toPath()));
            } catch (IOException e) {
            }
        } else {
            tagHandle.pending.put(key, value);
        }
    }

    private static Object getTag(int handle, String key) {
        TagHandle tagHandle;
        synchronized (tagHandles) {
            tagHandle = tagHandles.get(handle);
        }
        return tagHandle == null ? null : tagValue(tagHandle.path, tagHandle.tags, key);
    }

    private static Object tagValue(String path, Map<String, Object> fileTags, String key) {
        synchronized (writtenTags) {
            Map<String, Object> written = writtenTags.get(path);
            if (written != null && written.containsKey(key)) {
                return written.get(key);
            }
        }
        return fileTags.get(key);
    }

    private static byte[] toBytes(Object value) {
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        return value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : null;
    }

    /**
     * The tags, the picture, "Duration" (milliseconds, -1 when unknown) and "ExAttrString_Format"
     * ("format/sample rate/bit rate") of a file.
     */
    private static Map<String, Object> readFileTags(String path) {
        Map<String, Object> tags = new HashMap<>();
        int duration = -1;
        try {
            AudioFile file = AudioFileIO.read(new File(path));
            AudioHeader header = file.getAudioHeader();
            duration = (int) Math.round(header.getPreciseTrackLength() * 1000);
            tags.put("ExAttrString_Format", String.format(Locale.US, "%s/%.1fkHz/%dkbps",
                    header.getFormat(), header.getSampleRateAsNumber() / 1000.0, header.getBitRateAsNumber()));
            Tag tag = file.getTag();
            if (tag != null) {
                for (int i = 0; i < TAG_KEYS.length; i++) {
                    try {
                        String value = tag.getFirst(TAG_KEYS[i]);
                        if (!value.isEmpty()) {
                            tags.put(TAG_LABELS[i], value);
                        }
                    } catch (Exception e) {
                        // this kind of tag has no such field
                    }
                }
                Artwork artwork = tag.getFirstArtwork();
                if (artwork != null && artwork.getBinaryData() != null) {
                    tags.put("AlbumArt", artwork.getBinaryData());
                }
            }
        } catch (Exception e) {
            // jaudiotagger does not read this format: the platform may still know the length
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (length != null) {
                    duration = Integer.parseInt(length);
                }
            } catch (Exception e2) {
            } finally {
                try {
                    retriever.release();
                } catch (IOException e3) {
                }
            }
        }
        tags.put("Duration", duration);
        return tags;
    }

    /**
     * Opens a file: its tags, and the platform player when it takes the file. Null when neither
     * the player nor the file gives a length.
     */
    private static Track load(String path) {
        Track track = new Track();
        track.path = path;
        File file = localFile(path);
        if (file == null) {
            return null;
        }
        track.tags = file.isFile() ? readFileTags(file.getPath()) : new HashMap<>();
        Object duration = track.tags.get("Duration");
        track.length = duration != null ? (Integer) duration : -1;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getPath());
            player.prepare();
            player.setOnCompletionListener(JFilePlayer::onTrackEnd);
            player.setOnErrorListener(JFilePlayer::onError);
            if (track.length <= 0) {
                // getDuration gives -1 for a stream without a length
                track.length = Math.max(player.getDuration(), 0);
            }
            track.output = player;
        } catch (Exception e) {
            // the platform player does not take the file: the track runs on the clock, without sound
            player.release();
        }
        return track.output != null || track.length > 0 ? track : null;
    }

    /**
     * A network path (smb://, http://, https://) is read the way the engine reads it: through JSmbFile into its
     * file of the music disk cache (JMusicDiskCacheManager), and that copy is played; a file already in the
     * cache is played from there without asking the server (init sets the cache's folder). Where the cache can't
     * be read the copy is a temporary file. Null when the file is neither cached nor readable.
     */
    private static File localFile(String path) {
        if (!UrlUtils.isKnownUrl(path)) {
            return new File(path);
        }
        String key = JMusicDiskCacheManager.getKeyFromPath(path);
        File cached = null;
        try {
            cached = new File(JMusicDiskCacheManager.get(key));
        } catch (Exception e) {
            // no cache
        }
        if (cached != null && cached.isFile()) {
            return cached;
        }
        JSmbFile remote = new JSmbFile();
        if (!remote.open(path)) {
            return null;
        }
        File part = null;
        try {
            File target = cached;
            if (target != null) {
                JMusicDiskCacheManager.put(key, remote.length());
            } else {
                target = File.createTempFile("remote", null);
                target.deleteOnExit();
            }
            // a file of the cache is always complete: it gets its name once it is
            part = new File(target.getPath() + ".part");
            int n;
            try (OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[65536];
                while ((n = remote.read(buffer, buffer.length)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return n == 0 && part.renameTo(target) ? target : null;
        } catch (IOException e) {
            return null;
        } finally {
            remote.close();
            if (part != null) {
                part.delete();
            }
        }
    }

    private static void release(Track track) {
        if (track != null && track.output != null) {
            track.output.release();
        }
    }

    private static void closeTracks() {
        clockHandler.removeCallbacks(clockEnd);
        release(current);
        release(next);
        current = null;
        next = null;
        nextWanted = false;
        openSerial++;
    }

    private static void startOutput() {
        startedAt = SystemClock.elapsedRealtime();
        if (current.output != null) {
            current.output.start();
        } else {
            clockHandler.postDelayed(clockEnd, current.length - basePosition);
        }
    }

    private static void pauseOutput() {
        basePosition = getCurrentTime();
        if (current.output != null) {
            current.output.pause();
        }
        clockHandler.removeCallbacks(clockEnd);
    }

    private static void setMode(int newMode, int reason) {
        if (mode != newMode) {
            mode = newMode;
            post(4, reason);
        }
    }

    private static void post(int event, int detail) {
        eventHandler.obtainMessage(8732, event, detail).sendToTarget();
    }

    /**
     * Asks for the next track (event 8), then, once the handler has handled it, plays the track
     * handed over or stops at the end.
     */
    private static synchronized void onTrackEnd(MediaPlayer player) {
        if (mode != 2 || current.output != player) {
            return;
        }
        nextWanted = true;
        int serial = openSerial;
        post(8, 0);
        eventHandler.post(() -> finishTrack(serial));
    }

    private static synchronized void finishTrack(int serial) {
        if (serial != openSerial || !nextWanted) {
            return;
        }
        nextWanted = false;
        if (next != null) {
            release(current);
            current = next;
            next = null;
            openSerial++;
            basePosition = 0;
            startOutput();
            post(22, nextIndex);
            return;
        }
        if (current.output != null) {
            current.output.seekTo(0);
        }
        basePosition = 0;
        setMode(1, 100);
    }

    private static synchronized boolean onError(MediaPlayer player, int what, int extra) {
        if (current != null && current.output == player) {
            post(-1, what);
            close();
        }
        return true;
    }
}
