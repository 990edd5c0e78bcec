package com.selneria.jetaudio.folderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import com.selneria.jetaudio.Activity_Base;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.MusicBrowserActivity;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import com.selneria.jetaudio.testing.WavFiles;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import unnamed.AddToPlaylistDialog;
import unnamed.BrowserEntry;
import unnamed.MediaFile2;

/**
 * The folder tab on a real folder tree: Music holds a.wav, m.wav and notes.txt (not audio), Jazz/d.wav, Rock/b.wav
 * and Rock/Live/c.wav. The storage root is a folder of the test, and the browser starts where the program looks
 * first for music: the public Music folder (FileUtil.getMusicDirs).
 */
@RunWith(RobolectricTestRunner.class)
public class FolderBrowserTest {
    private FakeMediaStore media;
    private MediaPlaybackService service;
    private File music;
    private File rock;
    private JFolderBrowserWnd browser;

    @Before
    public void openFolderTab() throws Exception {
        File storage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage");
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        rock = new File(music, "Rock");
        media = FakeMediaStore.install();
        track(music, "a.wav", "Alpha", "Ann", 2000);
        track(music, "m.wav", "Mike", "Bob", 3000);
        track(music, "Jazz/d.wav", "Delta", "Ann", 1000);
        track(rock, "b.wav", "Bravo", "Ann", 1000);
        track(rock, "Live/c.wav", "Charlie", "Ann", 1000);
        new File(music, "notes.txt").createNewFile();
        service = ServiceHost.host(MediaPlaybackService.class);
        MediaUtils.putIntPref(RuntimeEnvironment.getApplication(), "active_tab_v2", 6);
        // a first-run question that an earlier test in this process left open would hold the start folder back
        MediaUtils.setLibraryBuildInProgress(RuntimeEnvironment.getApplication(), false);
        Activity launcher = Robolectric.buildActivity(MusicBrowserActivity.class).setup().get();
        browser = Robolectric.buildActivity(JFolderBrowserWnd.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitForTasks();
        assertEquals(music, browser.currentDir);
    }

    /** Job 1: folders first, then the folder's audio files only; into subfolders and back by "..", and by the back key. */
    @Test
    public void browsesIntoSubfoldersAndBackListingOnlyAudioFiles() {
        assertEquals("the folders tab's number", 6, Activity_Base.selectedTab);
        assertEquals(Arrays.asList("..", "Jazz", "Rock", "Alpha", "Mike"), names());
        tap(2);
        assertEquals(rock, browser.currentDir);
        assertEquals(Arrays.asList("..", "Live", "Bravo"), names());
        tap(1);
        assertEquals(Arrays.asList("..", "Charlie"), names());

        tap(0);
        assertEquals(rock, browser.currentDir);
        browser.onBackPressed();
        waitForTasks();
        assertEquals(music, browser.currentDir);
        assertFalse(browser.isFinishing());
        assertEquals("the folder we came from has the focus", 2, browser.focusIndex);
    }

    /** Job 2: a folder plays with its subfolders; a tapped file plays its folder's files from that file. */
    @Test
    public void playsAFolderAndAFile() {
        contextMenu(2, R.string.play_selection);
        assertEquals(Arrays.asList("b.wav", "c.wav"), queue());
        waitFor(service::isPlaying);

        tap(4);
        choose(R.string.play_selection);
        assertEquals(Arrays.asList("a.wav", "m.wav"), queue());
        assertEquals("starts at the tapped file", 1, service.getQueuePosition());
    }

    /** Job 2: adding a folder with songs in its subfolders asks whether to include them. */
    @Test
    public void addsAFolderToTheQueueWithOrWithoutItsSubfolders() {
        contextMenu(2, R.string.addToNowPlayingPlaylist_contextmenu);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("b.wav", "c.wav"), queue());

        contextMenu(2, R.string.addToNowPlayingPlaylist_contextmenu);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("b.wav", "c.wav", "b.wav"), queue());
    }

    /** Job 2: a file goes to a new playlist of the library, as its library track. */
    @Test
    public void addsAFileToANewPlaylist() {
        contextMenu(3, R.string.add_to_playlist);
        AddToPlaylistDialog newPlaylist = (AddToPlaylistDialog) ShadowDialog.getLatestDialog();
        newPlaylist.nameInput.setText("Mix");
        newPlaylist.createButton.performClick();
        waitForTasks();
        List<String> members = new ArrayList<>();
        for (MediaFile2 file : MediaUtils.getPlaylistTracks(browser, MediaUtils.findPlaylistIdByName(browser, "Mix"), true)) {
            members.add(new File(file.getPath()).getName());
        }
        assertEquals(Arrays.asList("a.wav"), members);
    }

    /** Job 3: deleting a folder asks for its songs (the system's request), then for the folder; no keeps it. */
    @Test
    public void deletesAFolderAfterConfirmation() throws Exception {
        new File(rock, "cover.jpg").createNewFile();
        contextMenu(2, R.string.delete_item);
        media.answerDeleteRequest(browser, false);
        waitForTasks();
        assertTrue(new File(rock, "b.wav").exists());

        contextMenu(2, R.string.delete_item);
        media.answerDeleteRequest(browser, true);
        waitForTasks();
        assertFalse(new File(rock, "b.wav").exists());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue("no keeps the folder", new File(rock, "cover.jpg").exists());
        assertEquals(Arrays.asList("..", "Jazz", "Rock", "Alpha", "Mike"), names());

        contextMenu(2, R.string.delete_item);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(rock.exists());
        assertEquals(Arrays.asList("..", "Jazz", "Alpha", "Mike"), names());
    }

    /** Job 3: "edit tags" on a selected folder without songs opens nothing and deletes nothing. */
    @Test
    public void editTagsOnAnEmptyFolderKeepsIt() {
        File empty = new File(music, "Empty");
        empty.mkdirs();
        browser.reloadFileList(null);
        waitForTasks();
        assertEquals(Arrays.asList("..", "Empty", "Jazz", "Rock", "Alpha", "Mike"), names());
        browser.fileAdapter.toggleItem(1);
        browser.onDownloadAction(R.id.idMultiSelect2_editTag);
        waitForTasks();
        assertTrue(empty.exists());
    }

    /** Job 5: the sort dialog's order buttons store the chosen mode and order, and the list is sorted again. */
    @Test
    public void sortsTheFilesBySize() {
        browser.findViewById(R.id.do_sort).performClick();
        choose(R.string.fileSizeSortOrderContextMenu);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("..", "Jazz", "Rock", "Mike", "Alpha"), names());
        assertEquals(1, MediaUtils.getIntPref(browser, JFolderBrowserWnd.SORT_MODE_KEY, -1));
        assertEquals(1, MediaUtils.getIntPref(browser, JFolderBrowserWnd.SORT_ORDER_KEY, -1));
    }

    /** The folder sort modes the sort dialogs offer, as the browser lists a folder's files. */
    @Test
    public void sortModesOrderTheFiles() throws Exception {
        track(music, "k.mp3", "Kilo", "Cid", 500);
        assertEquals(Arrays.asList("Alpha", "Kilo", "Mike"), files(2, 0));
        assertEquals(Arrays.asList("Mike", "Kilo", "Alpha"), files(2, 1));
        assertEquals(Arrays.asList("Kilo", "Alpha", "Mike"), files(3, 0));
        assertEquals(Arrays.asList("Kilo", "Alpha", "Mike"), files(1, 0));
        assertEquals(Arrays.asList("Mike", "Alpha", "Kilo"), files(14, 1));
        assertEquals(Arrays.asList("Alpha", "Mike", "Kilo"), files(11, 0));
    }

    private void track(File dir, String name, String title, String artist, int millis) throws Exception {
        File file = new File(dir, name);
        media.addFile(WavFiles.write(file.getParentFile(), file.getName(), millis), title, artist, millis);
    }

    private List<String> files(int sortMode, int sortOrder) {
        List<String> names = new ArrayList<>();
        for (BrowserEntry entry : MediaUtils.listFilesSearch(browser, music, true, sortMode, sortOrder, "", false)) {
            names.add(entry.getName());
        }
        return names;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (BrowserEntry entry : browser.items) {
            names.add(entry.getName());
        }
        return names;
    }

    private List<String> queue() {
        List<String> names = new ArrayList<>();
        for (MediaFile2 file : service.getQueue()) {
            names.add(new File(file.getPath()).getName());
        }
        return names;
    }

    private void tap(int position) {
        browser.gridView.performItemClick(null, position, browser.fileAdapter.getItemId(position));
        waitForTasks();
    }

    /** Opens the row's menu with its menu button and picks the item with that label. */
    private void contextMenu(int position, int label) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        browser.gridView.getChildAt(position - browser.gridView.getFirstVisiblePosition())
                .findViewById(R.id.context_menu).performClick();
        choose(label);
    }

    /** Picks the item with that label in the list dialog on top. */
    private static void choose(int label) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = dialog();
        String text = RuntimeEnvironment.getApplication().getString(label);
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (text.equals(String.valueOf(items.getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                waitForTasks();
                return;
            }
        }
        fail(text + " is not offered");
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        waitForTasks();
    }

    /** The question on top: the last shown dialog that is not a task's progress dialog. */
    private static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no dialog is shown");
    }

    /** Background tasks show a progress dialog until their result is posted to the main looper. */
    @After
    public void finishTasks() {
        waitForTasks();
    }

    private static void waitForTasks() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Runs the main looper until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Checked after the looper ran: a task's result may start the next task with its own progress dialog.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
