/*
 * Drives the playlist tab and related screens against a FakeMediaStore library of three songs and
 * the library playlist Road, which holds Cherry then Alpha. Results are checked through MediaUtils
 * and through the playback service's queue. Tests open the tab as the app does, with
 * MediaUtils.openTab from a plain activity. They then act on rows through the Screens helpers,
 * passing a row's text, the expander id and a menu title, and answer the name and confirm dialogs
 * with enterName and answer. Lists load asynchronously, so each test waits for its rows with
 * Loopers.idleUntil before it touches them.
 */
package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import com.selneria.jetaudio.dialog.WeekSelectorDialog;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.Loopers;
import com.selneria.jetaudio.testing.Screens;
import com.selneria.jetaudio.testing.ServiceHost;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AddToPlaylistDialog;
import unnamed.PlaylistUtils;

@RunWith(RobolectricTestRunner.class)
// a tall screen, so that every row of the short lists is laid out
@Config(qualifiers = "w320dp-h2400dp")
public class PlaylistBrowserTest {

    /**
     * Stays null until library() runs. openPlaylistsTab checks it so that the library is built
     * only once per test.
     */
    private FakeMediaStore media;
    /**
     * The ids of the three songs, set by library().
     */
    private long alpha;
    private long beta;
    private long cherry;
    private MediaPlaybackService service;

    /** Three songs (with files) and the library playlist "Road" of two of them; the playback service. */
    private void library() throws Exception {
        // Installs a new fake store and creates three empty files, so that each song has a file on
        // disk.
        media = FakeMediaStore.install();
        File music = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Music");
        music.mkdirs();
        for (String name : new String[] {"a1.mp3", "a2.mp3", "a3.mp3"}) {
            new File(music, name).createNewFile();
        }
        alpha = media.addTrack(music + "/a1.mp3", "Alpha", "Ann", "First", "Rock", 180000, 1);
        beta = media.addTrack(music + "/a2.mp3", "Beta", "Ann", "First", "Rock", 200000, 2);
        cherry = media.addTrack(music + "/a3.mp3", "Cherry", "Ann", "First", "Rock", 100000, 3);
        // Road holds Cherry before Alpha, the order that later tests check.
        media.addPlaylist("Road", cherry, alpha);
        Screens.grantMediaPermission();
        // Hosts the real service so that the play actions have a queue to fill.
        service = ServiceHost.host(MediaPlaybackService.class);
    }

    /** One of the app's own playlists, "Mix", holding Beta (the picker lists these; see README for the library ones). */
    private long ownPlaylistMix() throws Exception {
        library();
        // Made through PlaylistUtils as one of the app's own playlists, not in the fake store the
        // way Road is.
        long mix = PlaylistUtils.createPlaylist(RuntimeEnvironment.getApplication(), "Mix", false);
        PlaylistUtils.addIds(RuntimeEnvironment.getApplication(), mix, new long[] {beta}, false, false);
        return mix;
    }

    private PlaylistBrowserActivity openPlaylistsTab() throws Exception {
        // Tests that built the library first, for example through ownPlaylistMix, keep that
        // library; the others get one here.
        if (media == null) {
            library();
        }
        // A plain Activity serves as the caller that openTab starts the tab from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MediaUtils.openTab(home, 4, false);
        // Screens.startNext builds the next started activity as a PlaylistBrowserActivity.
        return Screens.startNext(home, PlaylistBrowserActivity.class);
    }

    /** Types a name into the name dialog shown last and presses its create button. */
    private static void enterName(String name) {
        // Only the most recent dialog is looked at, so call this right after the action that shows
        // the name dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.playlist);
        field.setText(name);
        dialog.findViewById(R.id.create).performClick();
        // Runs the work posted by create before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(int button) {
        // Presses the given button on the last AlertDialog, then runs the work it posted.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Playlists tab: a playlist saved as a new one, renamed, played and deleted. */
    @Test
    public void playlistIsCreatedRenamedPlayedAndDeleted() throws Exception {
        PlaylistBrowserActivity playlists = openPlaylistsTab();
        AbsListView list = playlists.findViewById(R.id.list);
        Loopers.idleUntil("playlist row", () -> Screens.rowTexts(list, R.id.line1).contains("Road"));
        String count = ((TextView) playlists.findViewById(R.id.info2)).getText().toString();
        // Only the form of the count line is checked, not the number.
        assertTrue(count, count.matches("\\[\\d+ playlists\\]"));

        Screens.rowMenu(list, R.id.line1, "Road", R.id.horz_expander, playlists.getString(R.string.save_as_playlist));
        enterName("Trip");
        Screens.settle();
        Loopers.idleUntil("new playlist row", () -> Screens.rowTexts(list, R.id.line1).contains("Trip"));
        long trip = MediaUtils.findPlaylistIdByName(playlists, "Trip");
        // Saving Road as Trip copies its tracks in order, Cherry then Alpha.
        assertEquals(Arrays.asList(cherry, alpha), Screens.ids(MediaUtils.getPlaylistTracks(playlists, trip, false)));

        Screens.rowMenu(list, R.id.line1, "Trip", R.id.horz_expander, playlists.getString(R.string.rename_playlist_menu));
        enterName("Holiday");
        Screens.settle();
        Loopers.idleUntil("renamed row", () -> Screens.rowTexts(list, R.id.line1).contains("Holiday"));
        // Renaming keeps the same playlist id.
        assertEquals(trip, MediaUtils.findPlaylistIdByName(playlists, "Holiday"));

        Screens.rowMenu(list, R.id.line1, "Holiday", R.id.horz_expander, playlists.getString(R.string.play_selection));
        Loopers.idleUntil("played", () -> service.getQueue().size() == 2);
        // Playing the playlist fills the queue in the playlist's order.
        assertEquals(Arrays.asList(cherry, alpha), Screens.ids(service.getQueue()));

        Screens.rowMenu(list, R.id.line1, "Holiday", R.id.horz_expander, playlists.getString(R.string.delete_playlist_menu));
        // The first dialog confirms the deletion.
        answer(DialogInterface.BUTTON_POSITIVE);
        // the songs stay: only the playlist goes
        answer(DialogInterface.BUTTON_NEGATIVE);
        Screens.settle();
        Loopers.idleUntil("row gone", () -> !Screens.rowTexts(list, R.id.line1).contains("Holiday"));
        // findPlaylistIdByName gives -1 once no playlist has the name.
        assertEquals(-1L, MediaUtils.findPlaylistIdByName(playlists, "Holiday"));
    }

    /** Playlist contents: tracks added from another playlist, a row dragged to another place, a row removed. */
    @Test
    public void playlistContentsAreAddedReorderedAndRemoved() throws Exception {
        long mix = ownPlaylistMix();
        PlaylistBrowserActivity playlists = openPlaylistsTab();
        AbsListView list = playlists.findViewById(R.id.list);
        Loopers.idleUntil("playlist rows", () -> Screens.rowTexts(list, R.id.line1).contains("Mix"));
        Screens.rowMenu(list, R.id.line1, "Road", R.id.horz_expander, playlists.getString(R.string.add_to_playlist));
        Screens.choose("Mix");
        // Adding Road to Mix appends its tracks after Beta, giving Beta, Cherry, Alpha.
        assertEquals(Arrays.asList(beta, cherry, alpha), Screens.ids(MediaUtils.getPlaylistTracks(playlists, mix, false)));

        Screens.tapRow(list, R.id.line1, "Mix");
        TrackBrowserActivity contents = Screens.startNext(playlists, TrackBrowserActivity.class);
        AbsListView tracks = contents.findViewById(R.id.list);
        // Waits for all three rows before reading their titles.
        Loopers.idleUntil("playlist tracks", () -> tracks.getCount() == 3);
        assertEquals(Arrays.asList("Beta", "Cherry", "Alpha"), Screens.rowTexts(tracks, R.id.line1));

        // Dragging Beta onto Alpha's row moves Beta to the end, giving Cherry, Alpha, Beta.
        Screens.drag(tracks, Screens.row(tracks, R.id.line1, "Beta"), Screens.row(tracks, R.id.line1, "Alpha"));
        assertEquals(Arrays.asList(cherry, alpha, beta), Screens.ids(MediaUtils.getPlaylistTracks(playlists, mix, false)));

        // Multi-select mode, a tap that marks Alpha, then remove: only Alpha leaves the playlist.
        Screens.click(contents, R.id.multi_select);
        Screens.tapRow(tracks, R.id.line1, "Alpha");
        Screens.click(contents, R.id.idMultiSelect2_remove);
        assertEquals(Arrays.asList(cherry, beta), Screens.ids(MediaUtils.getPlaylistTracks(playlists, mix, false)));
        // The list on screen shows the same order without being reopened.
        assertEquals(Arrays.asList("Cherry", "Beta"), Screens.rowTexts(tracks, R.id.line1));
        assertTrue("the song stays in the library", MediaUtils.getAudioPath(playlists, alpha) != null);
    }

    /** A playlist exported to an .m3u file in the chosen folder, and the file imported as a new playlist. */
    @Test
    public void playlistIsExportedToM3uAndImported() throws Exception {
        PlaylistBrowserActivity playlists = openPlaylistsTab();
        AbsListView list = playlists.findViewById(R.id.list);
        Loopers.idleUntil("playlist rows", () -> Screens.rowTexts(list, R.id.line1).contains("Road"));

        Screens.rowMenu(list, R.id.line1, "Road", R.id.horz_expander, playlists.getString(R.string.playlist_export));
        // the folder chooser opens in the Music folder; "set" exports there
        ShadowDialog.getLatestDialog().findViewById(R.id.set).performClick();
        // The expected file is the playlist's name plus .m3u, in the public Music folder.
        File m3u = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Road.m3u");
        Loopers.idleUntil("exported", () -> m3u.length() > 0);
        // Each line is a song's path in playlist order, and there are no extra lines such as a
        // header.
        assertEquals(Arrays.asList(MediaUtils.getAudioPath(playlists, cherry), MediaUtils.getAudioPath(playlists, alpha)),
                Files.readAllLines(m3u.toPath()));

        Screens.optionsItem(playlists, 88);
        // Options item 88 as given, then the exported file is picked by its name.
        Screens.choose("Road.m3u");
        // no playlist of the app's own to pick: the new-playlist dialog asks for a name
        Loopers.idleUntil("new playlist dialog", () -> ShadowDialog.getLatestDialog() instanceof AddToPlaylistDialog);
        enterName("Imported");
        long imported = MediaUtils.findPlaylistIdByName(playlists, "Imported");
        // The imported playlist holds Road's songs in the same order, Cherry then Alpha.
        assertEquals(Arrays.asList(cherry, alpha), Screens.ids(MediaUtils.getPlaylistTracks(playlists, imported, false)));
    }

    /** Exporting one of the app's own playlists finishes with its result message instead of crashing. */
    @Test
    public void ownPlaylistExportFinishes() throws Exception {
        ownPlaylistMix();
        PlaylistBrowserActivity playlists = openPlaylistsTab();
        AbsListView list = playlists.findViewById(R.id.list);
        Loopers.idleUntil("playlist rows", () -> Screens.rowTexts(list, R.id.line1).contains("Mix"));

        Screens.rowMenu(list, R.id.line1, "Mix", R.id.horz_expander, playlists.getString(R.string.playlist_export));
        ShadowDialog.getLatestDialog().findViewById(R.id.set).performClick();
        // Only a toast that names the playlist is waited for; the file's content is not checked
        // here.
        Loopers.idleUntil("export message", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("Mix"));
    }

    /** The launcher's "add shortcut": the chosen playlist comes back as a shortcut that opens it. */
    @Test
    public void playlistShortcutIsMade() throws Exception {
        library();
        Application app = RuntimeEnvironment.getApplication();
        Intent pick = new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(app.getPackageName());
        // The shortcut picker is found by resolving ACTION_CREATE_SHORTCUT inside this package, so
        // the test follows the manifest and not a class name written here.
        ResolveInfo chooser = app.getPackageManager().resolveActivity(pick, 0);
        pick.setClassName(app, chooser.activityInfo.name);
        PlaylistBrowserActivity playlists = Robolectric.buildActivity(PlaylistBrowserActivity.class, pick).setup().get();
        AbsListView list = playlists.findViewById(R.id.list);
        Loopers.idleUntil("playlist rows", () -> Screens.rowTexts(list, R.id.line1).contains("Road"));

        Screens.tapRow(list, R.id.line1, "Road");
        // When picking a shortcut, a tap ends the screen with RESULT_OK instead of opening the
        // playlist.
        assertTrue(playlists.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(playlists).getResultCode());
        Intent result = shadowOf(playlists).getResultIntent();
        assertEquals("Road", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut carries the playlist id as a String extra, not as a long.
        assertEquals(String.valueOf(MediaUtils.findPlaylistIdByName(app, "Road")), shortcut.getStringExtra("playlist"));
        // The shortcut intent must resolve to PlaylistLaunchActivity.
        assertEquals(PlaylistLaunchActivity.class.getName(),
                app.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
    }

    /** The automatic playlist of recently added songs counts and plays them. */
    @Test
    public void recentlyAddedPlaylistPlaysTheNewSongs() throws Exception {
        PlaylistBrowserActivity playlists = openPlaylistsTab();
        AbsListView list = playlists.findViewById(R.id.list);
        String recent = playlists.getString(R.string.recentlyadded);
        Loopers.idleUntil("playlist rows", () -> Screens.rowTexts(list, R.id.line1).contains(recent));
        // The recently added row counts all three songs, since all were just added.
        assertEquals("3 songs", ((TextView) Screens.row(list, R.id.line1, recent).findViewById(R.id.line2)).getText().toString());

        Screens.rowMenu(list, R.id.line1, recent, R.id.horz_expander, playlists.getString(R.string.play_selection));
        Loopers.idleUntil("played", () -> service.getQueue().size() == 3);
        // Compared as sets, so the order of the queue is not checked.
        assertEquals(new HashSet<>(Arrays.asList(alpha, beta, cherry)), new HashSet<>(Screens.ids(service.getQueue())));
    }

    /** Most Played's weeks set to infinity (stored 0) stay so when the week dialog is saved unchanged. */
    @Test
    public void mostPlayedWeeksStayInfiniteWhenSaved() throws Exception {
        library();
        Application app = RuntimeEnvironment.getApplication();
        // Stores 0 first. The dialog opened with playlist id -11 must write it back unchanged
        // after Set.
        MediaUtils.putIntPref(app, "numweeks_most_played", 0);
        Intent intent = new Intent(app, WeekSelectorDialog.class).putExtra("playlist_id", -11L);
        WeekSelectorDialog dialog = Robolectric.buildActivity(WeekSelectorDialog.class, intent).setup().get();
        dialog.findViewById(R.id.set).performClick();
        // The default of -1 makes a missing key fail the assertion instead of passing as 0.
        assertEquals(0, MediaUtils.getIntPref(app, "numweeks_most_played", -1));
    }
}
