/*
 * Runs JTagEditor on audio files written by TaggedAudio and registered in a FakeMediaStore
 * installed for each test. The editor is opened either with one songId and songPath or with a
 * songIds array. Tests fill its text fields and tabs, press Save, and read the result from the
 * file with TaggedAudio or AudioFileIO, or by reopening the editor for APE files. save resets the
 * media scanner shadow and polls, idling the main looper, until each saved path has been handed to
 * the scanner, so no file is read before its save has ended. The nested Gallery provider answers
 * the queries and file opens that follow the editor's pick request.
 */
package com.selneria.jetaudio.tageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.TaggedAudio;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * The tag editor, opened with the intents the browsers send (Activity_Base.openTagEditor / openTagEditorForSongs),
 * on real small MP3 and FLAC files registered in the media database.
 */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FakeMediaStore media;
    private File dir;

    @Before
    public void library() {
        // track adds its rows to the media store installed here.
        media = FakeMediaStore.install();
        // The folder is not created here; tests that write with FileOutputStream call mkdirs
        // first.
        dir = new File(context.getFilesDir(), "music");
    }

    /** Job: the basic page shows the file's tags. */
    @Test
    public void openShowsTheFileTags() throws Exception {
        File file = TaggedAudio.write(new File(dir, "a.mp3"), FieldKey.TITLE, "Title A", FieldKey.ARTIST, "Artist A",
                FieldKey.ALBUM, "Album A", FieldKey.YEAR, "1999", FieldKey.GENRE, "Jazz", FieldKey.TRACK, "3",
                FieldKey.COMMENT, "Nice");
        JTagEditor editor = open(file, "Title A");
        assertEquals("Title A", text(editor, R.id.title_edit));
        assertEquals("Artist A", text(editor, R.id.artist_edit));
        assertEquals("Album A", text(editor, R.id.album_edit));
        assertEquals("1999", text(editor, R.id.year_edit));
        assertEquals("Jazz", text(editor, R.id.genre_edit));
        assertEquals("3", text(editor, R.id.tracknum_edit));
        assertEquals("Nice", text(editor, R.id.comment_edit));
    }

    /** Job: saving writes the edits into the file and asks the media scanner to rescan it. */
    @Test
    public void saveWritesTheFileAndRescansIt() throws Exception {
        File file = TaggedAudio.write(new File(dir, "b.mp3"), FieldKey.TITLE, "Old", FieldKey.ARTIST, "Artist",
                FieldKey.TRACK, "4");
        JTagEditor editor = open(file, "Old");
        setText(editor, R.id.title_edit, "New title");
        setText(editor, R.id.year_edit, "85");
        setText(editor, R.id.tracknum_edit, "0");
        save(editor, file);

        assertEquals("New title", TaggedAudio.read(file, FieldKey.TITLE));
        assertEquals("Artist", TaggedAudio.read(file, FieldKey.ARTIST));
        // A year typed as "85" is written as "1985", and track "0" leaves no track number at all.
        assertEquals("a two-digit year is expanded", "1985", TaggedAudio.read(file, FieldKey.YEAR));
        assertEquals("track 0 removes the track number", "", TaggedAudio.read(file, FieldKey.TRACK));
    }

    /** Job: several files at once (an MP3 and a FLAC): the fields set are written to each, the others stay. */
    @Test
    public void editSeveralFilesAtOnce() throws Exception {
        File mp3 = TaggedAudio.write(new File(dir, "c.mp3"), FieldKey.TITLE, "C", FieldKey.ARTIST, "Old");
        File flac = TaggedAudio.write(new File(dir, "d.flac"), FieldKey.TITLE, "D", FieldKey.ARTIST, "Old");
        long[] ids = {track(mp3, "C"), track(flac, "D")};
        Intent intent = new Intent(context, JTagEditor.class);
        // An array under songIds, with no songPath, puts the editor in multi mode.
        intent.putExtra("songIds", ids);
        JTagEditor editor = start(intent);
        assertTrue(editor.isMultiMode());
        // In multi mode the artist field starts empty.
        assertEquals("no common value is shown", "", text(editor, R.id.artist_edit));
        setText(editor, R.id.artist_edit, "Band");
        setText(editor, R.id.genre_edit, "Pop");
        save(editor, mp3, flac);

        for (File file : new File[] {mp3, flac}) {
            assertEquals(file.getName(), "Band", TaggedAudio.read(file, FieldKey.ARTIST));
            assertEquals(file.getName(), "Pop", TaggedAudio.read(file, FieldKey.GENRE));
        }
        // Titles were not set in the editor, so each file keeps its own.
        assertEquals("C", TaggedAudio.read(mp3, FieldKey.TITLE));
        assertEquals("D", TaggedAudio.read(flac, FieldKey.TITLE));
    }

    /** Job: the picture page adds a picture chosen in the gallery, and erasing it removes the cover. */
    @Test
    public void pictureIsAddedAndRemoved() throws Exception {
        File file = TaggedAudio.write(new File(dir, "e.mp3"), FieldKey.TITLE, "E");
        // With a path set, the provider's query returns it in the _data column.
        Gallery.path = picture("cover.png").getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");

        JTagEditor editor = open(file, "E");
        pickFromGallery(editor, "content://gallery/1");
        save(editor, file);
        assertNotNull(AudioFileIO.read(file).getTag().getFirstArtwork());

        editor = open(file, "E");
        showPage(editor, 2);
        // Tab 2 is the picture page, where erase clears the cover before the second save.
        editor.findViewById(R.id.tag_edit_erase).performClick();
        save(editor, file);
        assertNull(AudioFileIO.read(file).getTag().getFirstArtwork());
    }

    /** A gallery that gives no file path is read through the picture's uri; a picture that does not decode keeps the cover. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureWithoutAPathIsReadAndOneThatDoesNotDecodeChangesNothing() throws Exception {
        // NATIVE graphics mode makes bitmaps really decode, so the bytes served decide whether a
        // picture comes out.
        File file = TaggedAudio.write(new File(dir, "h.mp3"), FieldKey.TITLE, "H");
        // With no path, the query gives only _display_name and the editor must read the picture
        // through the uri's stream.
        Gallery.path = null;
        Gallery.served = picture("shared.png");
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        for (int round = 0; round < 2; round++) {
            JTagEditor editor = open(file, "H");
            pickFromGallery(editor, "content://gallery/2");
            save(editor, file);
            assertNotNull("round " + round, AudioFileIO.read(file).getTag().getFirstArtwork());
            // Round 0 adds the PNG; round 1 serves the MP3 itself, which is not a picture, and the
            // cover from round 0 must survive that save.
            Gallery.served = new File(dir, "h.mp3");
        }
    }

    /** Job: the lyrics page shows the file's lyrics and saves the edited text. */
    @Test
    public void lyricsAreShownAndSaved() throws Exception {
        File file = TaggedAudio.write(new File(dir, "f.mp3"), FieldKey.TITLE, "F", FieldKey.LYRICS, "la la");
        JTagEditor editor = open(file, "F");
        // Tab 1 is the lyrics page.
        showPage(editor, 1);
        assertEquals("la la", text(editor, R.id.lyric_info));
        setText(editor, R.id.lyric_info, "la la la\nlo");
        save(editor, file);
        assertEquals("la la la\nlo", TaggedAudio.read(file, FieldKey.LYRICS));
    }

    /** APE-tagged files are read and written through the engine's tag functions: what is saved reads back. */
    @Test
    public void apeTagsGoThroughTheEngine() throws Exception {
        // A 64-byte file; its .ape name is what sends its tags through the engine.
        File ape = new File(dir, "g.ape");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(ape)) {
            out.write(new byte[64]);
        }
        JTagEditor editor = open(ape, "G");
        setText(editor, R.id.title_edit, "Engine title");
        showPage(editor, 1);
        setText(editor, R.id.lyric_info, "la\nlo");
        save(editor, ape);

        // Reopening reads the tags back through the engine, so the checks see only what the save
        // wrote.
        editor = open(ape, "G");
        assertEquals("Engine title", text(editor, R.id.title_edit));
        showPage(editor, 1);
        assertEquals("la\nlo", text(editor, R.id.lyric_info));
    }

    /** Job: a file that can't be read (or is gone) shows the error and closes the editor, leaving the file as it was. */
    @Test
    public void unreadableFileShowsTheError() throws Exception {
        File broken = new File(dir, "broken.mp3");
        dir.mkdirs();
        // Nine bytes of text that is not audio.
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not audio".getBytes());
        }
        JTagEditor editor = open(broken, "Broken");
        assertTrue(editor.isFinishing());
        assertEquals(context.getString(R.string.tag_msg_read_error), ShadowToast.getTextOfLatestToast());
        // Still the 9 bytes written above, so the failed read did not rewrite the file.
        assertEquals(9, broken.length());

        // A path with no file behind it gives the not-supported message instead of the read error.
        editor = open(new File(dir, "gone.mp3"), "Gone");
        assertTrue(editor.isFinishing());
        assertEquals(context.getString(R.string.tag_msg_not_supported), ShadowToast.getTextOfLatestToast());
    }

    private long track(File file, String title) {
        // Adds a row with the file's path and title and fixed other columns, and returns the new
        // track id.
        return media.addTrack(file.getPath(), title, "Artist", "Album", "Rock", 1000, 1);
    }

    /** Opens the editor for one file as Activity_Base.openTagEditor does. */
    private JTagEditor open(File file, String title) {
        Intent intent = new Intent(context, JTagEditor.class);
        intent.putExtra("songId", track(file, title));
        intent.putExtra("songPath", file.getPath());
        return start(intent);
    }

    private JTagEditor start(Intent intent) {
        // setup runs create through resume; the idle then runs the loading work posted to the main
        // looper.
        JTagEditor editor = Robolectric.buildActivity(JTagEditor.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** A 40 x 40 PNG in the app's files dir. */
    private File picture(String name) throws Exception {
        File picture = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument has no effect.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** On the picture page, Browse asks the gallery for a picture, and the gallery answers with uri. */
    private void pickFromGallery(JTagEditor editor, String uri) {
        showPage(editor, 2);
        editor.findViewById(R.id.picture_tag_edit_browse).performClick();
        // Browse must start a pick for a result; its intent is answered with RESULT_OK and the uri
        // as data.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    private void showPage(JTagEditor editor, int page) {
        // The tests use tab 0 as the basic page, 1 for lyrics and 2 for pictures; the idle lets
        // the tab's content build.
        editor.tabHost.setCurrentTab(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Save and waits until the scanner has been asked for the files. */
    private void save(JTagEditor editor, File... files) {
        // Reset so that paths from an earlier save can't satisfy this wait.
        ShadowMediaScannerConnection.reset();
        editor.findViewById(R.id.tag_edit_save).performClick();
        waitFor("the scan request", () -> ShadowMediaScannerConnection.getSavedPaths().containsAll(
                Arrays.stream(files).map(File::getPath).collect(java.util.stream.Collectors.toList())));
        // If the scan request never comes, the wait fails first; here the latest toast must not be
        // the save error.
        assertFalse("no save error", context.getString(R.string.tag_msg_save_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        // Five-second wall-clock limit; each pass idles the main looper so posted steps of the
        // save can run, then sleeps 10 ms so other threads can move.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** A gallery app's provider: its picture URIs give the file path in the _data column, as MediaStore's do. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so a test can set it before Robolectric creates the provider; the value lasts
         * across tests, so each test that uses Gallery sets it first.
         */
        static String path;
        /** The file its uris open; with no path the cursor has no _data column, as some apps' providers. */
        static File served;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One column, _data holding the path when path is set and otherwise _display_name,
            // with one row, whatever the uri.
            MatrixCursor cursor = new MatrixCursor(new String[] {path != null ? "_data" : "_display_name"});
            cursor.addRow(new Object[] {path != null ? path : "picture"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every uri opens the same served file, read-only.
            return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as PNG, whatever served actually holds.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert gives null, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
