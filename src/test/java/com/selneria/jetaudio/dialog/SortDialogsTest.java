/*
 * Checks that three sort dialogs store their choice and that the matching browser then lists in
 * that order. library() puts three wav files in the public Music folder with durations of 3000,
 * 1000 and 2000 ms. Each test clicks a sort field, then an order button, which finishes the
 * dialog. It then opens the browser and reads its list or cursor. openTab reaches a screen through
 * the launcher as the app does, and idle pumps the main looper while background loads post
 * results.
 */
package com.selneria.jetaudio.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import com.selneria.jetaudio.AlbumBrowserActivity;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.MusicBrowserActivity;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.TrackBrowserActivity;
import com.selneria.jetaudio.folderBrowser.JFolderBrowserWnd;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import com.selneria.jetaudio.testing.WavFiles;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Job: the album, track and file sort dialogs store the chosen order, and the browser sorts by it. Nothing in the
 * program starts these dialogs (the browsers sort in their own dialogs), so they are opened with the plain intent
 * their code expects.
 */
@RunWith(RobolectricTestRunner.class)
public class SortDialogsTest {
    /**
     * Reassigned in library() before each test, so the album test can add tracks to the same store
     * the dialogs and browsers read.
     */
    private FakeMediaStore media;
    private File music;

    @Before
    public void library() throws Exception {
        // The storage root lives under the app's files dir, and both the external and public
        // directories point at it, so Music resolves inside it.
        File storage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage");
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        media = FakeMediaStore.install();
        // Size and duration both rank Alpha, Zulu, Mike from largest down, which differs from the
        // title order Alpha, Mike, Zulu, so the sort is visible.
        media.addFile(WavFiles.write(music, "a.wav", 3000), "Alpha", "Ann", 3000);
        media.addFile(WavFiles.write(music, "m.wav", 1000), "Mike", "Ann", 1000);
        media.addFile(WavFiles.write(music, "z.wav", 2000), "Zulu", "Ann", 2000);
        ServiceHost.host(MediaPlaybackService.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
    }

    @Test
    public void fileSortDialogSortsTheFolderTab() {
        Activity dialog = Robolectric.buildActivity(JFileSortDialog.class).setup().get();
        // The field is clicked before the order button because the order click finishes the dialog
        // with RESULT_OK.
        dialog.findViewById(R.id.FileSize).performClick();
        dialog.findViewById(R.id.Decending).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // ".." stays first, then the files by size descending: Alpha (3000 ms), Zulu (2000), Mike
        // (1000).
        assertEquals(Arrays.asList("..", "Alpha", "Zulu", "Mike"), folderTab());
    }

    @Test
    public void trackSortDialogSortsTheTracks() throws Exception {
        Activity dialog = Robolectric.buildActivity(JTrackSortDialog.class).setup().get();
        dialog.findViewById(R.id.CursorDuration).performClick();
        dialog.findViewById(R.id.Ascending).performClick();
        assertTrue(dialog.isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackBrowserActivity.class)
                .putExtra("artist_id", String.valueOf(artistId("Ann")));
        TrackBrowserActivity tracks = Robolectric.buildActivity(TrackBrowserActivity.class, intent).setup().get();
        idle();
        // Ascending duration gives Mike 1000, Zulu 2000, Alpha 3000.
        assertEquals(Arrays.asList("Mike", "Zulu", "Alpha"), column(tracks.adapter.getCursor(), "title"));
    }

    @Test
    public void albumSortDialogSortsTheAlbumTab() throws Exception {
        // Two albums by different artists, where Cid sorts after Ann, so descending by artist
        // lists Moon before Blue.
        media.addTrack("/x/1.mp3", "One", "Ann", "Blue", null, 1000, 1);
        media.addTrack("/x/2.mp3", "Two", "Cid", "Moon", null, 1000, 1);
        Activity dialog = Robolectric.buildActivity(JAlbumSortDialog.class).setup().get();
        dialog.findViewById(R.id.AlbumBrowserArtistRadio).performClick();
        dialog.findViewById(R.id.Decending).performClick();
        assertTrue(dialog.isFinishing());

        // Tab 1 makes the launcher start the album browser, whose adapter cursor holds the sorted
        // albums.
        AlbumBrowserActivity albums = (AlbumBrowserActivity) openTab(1, AlbumBrowserActivity.class);
        assertEquals("by artist, descending", Arrays.asList("Moon", "Blue"), column(albums.adapter.getCursor(), "album"));
    }

    private List<String> folderTab() {
        // Tab 6 makes the launcher start the folder browser; its items are the entries as listed,
        // parent entry included.
        JFolderBrowserWnd browser = (JFolderBrowserWnd) openTab(6, JFolderBrowserWnd.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < browser.items.size(); i++) {
            names.add(browser.items.get(i).getName());
        }
        return names;
    }

    /** Opens a tab as the launcher does, and waits for its list. */
    private Activity openTab(int tab, Class<? extends Activity> screen) {
        MediaUtils.putIntPref(RuntimeEnvironment.getApplication(), "active_tab_v2", tab);
        // a first-run question that an earlier test in this process left open would hold the folder tab back
        MediaUtils.setLibraryBuildInProgress(RuntimeEnvironment.getApplication(), false);
        // The launcher's next started intent builds the screen, so the screen gets the same intent
        // the launcher would send.
        Activity launcher = Robolectric.buildActivity(MusicBrowserActivity.class).setup().get();
        Activity activity = Robolectric.buildActivity(screen, shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    private long artistId(String artist) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                android.provider.MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[] {"_id"}, "artist = ?",
                new String[] {artist}, null);
        // The first matching row's _id is read; "Ann" is added by library() for every test.
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        // Moving to -1 first rewinds the cursor, so every row is read even if the adapter left it
        // mid-way.
        for (cursor.moveToPosition(-1); cursor.moveToNext();) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        return values;
    }

    /** Background loads post their results to the main looper. */
    private static void idle() {
        // A hundred rounds with 10 ms real sleeps give background threads about a second of wall
        // time, and each idle runs whatever they posted.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
