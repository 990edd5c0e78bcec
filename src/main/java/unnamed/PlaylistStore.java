/*
 * Keeps user playlists as XML files in a playlist folder under the app's files directory. Each
 * file belongs to one negative id and is named with the jetAudioUserPlaylist prefix and an .xml
 * suffix. createPlaylist only picks a free id and returns an entry; nothing is written until
 * savePlaylist serializes the title, item count, duration and each item as attributes.
 * readPlaylist reads just the root attributes, while readPlaylistItems reopens the file by id and
 * collects the item elements. Read failures are printed and give null or a partial list; save
 * failures are thrown as IOException.
 */
package unnamed;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PlaylistStore {
    /**
     * Returns the number after the prefix in the base name, e.g. a base name of
     * jetAudioUserPlaylist-100005 gives -100005. It returns -1 when the prefix is absent, the rest
     * is not a valid long, or any step throws.
     */
    public static long parseIdFromName(Context context, String fileName) {
        try {
            String base = UrlUtils.getBaseName(fileName, false);
            if (base.startsWith("jetAudioUserPlaylist")) {
                return Long.parseLong(base.substring("jetAudioUserPlaylist".length()));
            }
        } catch (Exception unused) {
        }
        return -1;
    }

    public static SongEntry createPlaylist(Context context, String title) {
        SongEntry songEntry = null;
        File playlistDir = getPlaylistDir(context);
        long id;
        // Tries ids downward from -100000 and takes the first one without a file, so if -100000
        // and -100001 exist the result is -100002; only existence is checked, and no file is
        // created here.
        for (id = -100000; id >= -999999; id--) {
            if (!new File(playlistDir, getPlaylistFileName(context, id)).exists()) {
                songEntry = new SongEntry(id, title);
                return songEntry;
            }
        }
        // Reached only when all 900000 ids already have files, giving null.
        return songEntry;
    }

    public static File getPlaylistDir(Context context) {
        File file = new File(context.getFilesDir(), "playlist");
        // Creates the folder when absent so files can be opened in it; the result is ignored, so a
        // failed mkdirs surfaces later as an open error.
        file.mkdirs();
        return file;
    }

    public static File getPlaylistFile(Context context, long id) {
        return new File(getPlaylistDir(context), getPlaylistFileName(context, id));
    }

    public static String getPlaylistFileName(Context context, long id) {
        return "jetAudioUserPlaylist" + id + ".xml";
    }

    public static SongEntry readPlaylist(Context context, File file) {
        SongEntry songEntry;
        System.currentTimeMillis();
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            long playlistId = parseIdFromName(context, file.getName());
            // A name whose id fails SongEntry.isVeryNegative returns null before the file is
            // opened.
            if (!SongEntry.isVeryNegative(playlistId)) {
                return null;
            }
            songEntry = new SongEntry(playlistId);
            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            parser.setInput(bufferedInputStream, "UTF-8");
            // Moves past the declaration and whitespace to the first start tag.
            parser.nextTag();
            // The root must be playlist.
            parser.require(XmlPullParser.START_TAG, null, "playlist");
            songEntry.title = parser.getAttributeValue(null, "title");
            // A missing or non-numeric count or duration throws here and the whole entry comes
            // back null; the item elements under the root are never read.
            songEntry.count = Integer.parseInt(parser.getAttributeValue(null, "count"));
            songEntry.duration = Long.parseLong(parser.getAttributeValue(null, "duration"));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception unused2) {
            }
            return null;
        } catch (Throwable th) {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception unused3) {
            }
            throw th;
        }
        // Success path: both streams are closed here because the catch blocks close them only on
        // failure.
        try {
            bufferedInputStream.close();
            fileInputStream.close();
        } catch (Exception unused) {
        }
        return songEntry;
    }

    /**
     * Returns the playlist's items in document order. A missing or unreadable file prints its
     * error and gives an empty list, and a parse error partway through keeps the items read before
     * it.
     */
    public static ArrayList<MediaFile2> readPlaylistItems(Context context, long playlistId) {
        ArrayList<MediaFile2> items = new ArrayList<>();
        System.currentTimeMillis();
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;

        try {
            File playlistFile = getPlaylistFile(context, playlistId);
            fileInputStream = new FileInputStream(playlistFile);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            parser.setInput(bufferedInputStream, "UTF-8");
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "playlist");

            readLoop:
            while (true) {
                int eventType;
                // Skips text and other events until the next child start tag; an end tag met here
                // stops reading, since each child's end tag is consumed at the bottom of the loop.
                do {
                    eventType = parser.next();
                    // END_TAG or END_DOCUMENT means the playlist
                    // element has closed.
                    if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
                        break readLoop;
                    }
                } while (eventType != XmlPullParser.START_TAG);

                // Elements other than item are not added but are still skipped by the loop below.
                if (parser.getName().equals("item")) {
                    // a broken item is skipped
                    try {
                        parser.require(XmlPullParser.START_TAG, null, "item");
                        // A missing or bad song_id throws and drops only this item; file_path and
                        // file_name may be null.
                        long songId = Long.parseLong(parser.getAttributeValue(null, "song_id"));
                        String filePath = parser.getAttributeValue(null, "file_path");
                        String fileName = parser.getAttributeValue(null, "file_name");
                        // file_time falls back to 0 when it is absent or not a number, and the
                        // item is kept.
                        long fileTime = 0;
                        try {
                            fileTime = Long.parseLong(parser.getAttributeValue(null, "file_time"));
                        } catch (Exception e2) {
                        }
                        items.add(new MediaFile2(songId, filePath, fileName, fileTime));
                    } catch (Exception e) {
                    }
                }
                // Advances to the next end tag, which for an item with no children is its own
                // close, so the outer loop resumes at the following sibling.
                while (parser.next() != XmlPullParser.END_TAG) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            // errors are not passed on; the list read so far is returned
        }

        // Runs on every path; a null means the open failed before that stream was created.
        try {
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        } catch (Exception e3) {
        }
        return items;
    }

    /**
     * Overwrites the file for the entry's id. count comes from songs, not from the entry, and null
     * songs writes count 0 with no items.
     */
    public static void savePlaylist(Context context, SongEntry songEntry, ArrayList<MediaFile2> songs) throws IOException {
        OutputStream outputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            File playlistFile = getPlaylistFile(context, songEntry.getId());
            fileOutputStream = new FileOutputStream(playlistFile);
            outputStream = new BufferedOutputStream(fileOutputStream);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(outputStream, "UTF-8");
            // The declaration is marked standalone; indentation is enabled after it so the rest of
            // the output is indented.
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "playlist");
            int size = songs != null ? songs.size() : 0;
            serializer.attribute(null, "title", songEntry.getTitle());
            serializer.attribute(null, "count", Integer.toString(size));
            serializer.attribute(null, "duration", Long.toString(songEntry.duration));
            if (songs != null) {
                for (MediaFile2 mediaItem : songs) {
                    serializer.startTag(null, "item");
                    serializer.attribute(null, "song_id", Long.toString(mediaItem.getId()));
                    serializer.attribute(null, "file_path", mediaItem.getPath());
                    serializer.attribute(null, "file_name", mediaItem.getTitle());
                    // file_time holds getDuration(), which readSongs passes back as the fourth
                    // MediaFile2 argument.
                    serializer.attribute(null, "file_time", Long.toString(mediaItem.getDuration()));
                    serializer.endTag(null, "item");
                }
            }
            serializer.endTag(null, "playlist");
            serializer.endDocument();
            serializer.flush();
        } catch (Exception e) {
            Logger.log("PL: save: error: " + e);
            // Logs the error, then rethrows an IOException unchanged and wraps any other
            // Exception, so callers handle one checked type.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }
}
