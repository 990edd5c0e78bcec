/*
 * Robolectric tests that drive the album browser end to end: they list albums and compilations,
 * open an album's tracks, and act on rows through the context menu, the top-bar buttons, the
 * now-playing panel and the options menu. The tests that build their own data install the
 * FakeMediaStore and host MediaPlaybackService first, then open a tab. To open a tab, a plain
 * Activity calls MediaUtils.openTab, and Screens.startNext takes the AlbumBrowserActivity that
 * this started. The assertions then read the list's rows, the hosted service's queue, the playlist
 * and favourite tables, and the dialogs and activities that Robolectric records.
 */
package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.selneria.jetaudio.SFX.JpSFXUserSettingWnd;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.preferences.jetAudioSettingsActivity_v2;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.Loopers;
import com.selneria.jetaudio.testing.Screens;
import com.selneria.jetaudio.testing.ServiceHost;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import unnamed.MediaFile2;
import unnamed.PlaylistUtils;

@RunWith(RobolectricTestRunner.class)
// a tall screen, so that every row of the short lists is laid out
@Config(qualifiers = "w320dp-h2400dp")
public class AlbumBrowserTest {

    /** Albums tab: the albums, an album's tracks; play an album, queue another, add it to a playlist. */
    @Test
    public void albumsTabPlaysQueuesAndAddsToPlaylist() throws Exception {
        // The ids returned for each track are what the queue and playlist assertions compare
        // against, in the order the tracks were added.
        FakeMediaStore media = FakeMediaStore.install();
        long alpha = media.addTrack("/sdcard/Music/a1.mp3", "Alpha", "Ann", "First", "Rock", 180000, 1);
        long beta = media.addTrack("/sdcard/Music/a2.mp3", "Beta", "Ann", "First", "Rock", 200000, 2);
        long gamma = media.addTrack("/sdcard/Music/b1.mp3", "Gamma", "Bob", "Second", "Jazz", 150000, 1);
        // Permission is granted before any browser opens, so that its query runs against the fake
        // store.
        Screens.grantMediaPermission();
        // This service's getQueue is the state that the play and enqueue steps below are checked
        // against.
        MediaPlaybackService service = ServiceHost.host(MediaPlaybackService.class);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        // Tab 1 opens the album list. Its two rows are one per album, since Alpha and Beta share
        // album First.
        MediaUtils.openTab(home, 1, false);
        AlbumBrowserActivity albums = Screens.startNext(home, AlbumBrowserActivity.class);
        AbsListView list = albums.findViewById(R.id.list);
        // The list fills asynchronously, so the test idles until both album rows are present
        // before reading their texts.
        Loopers.idleUntil("albums", () -> list.getCount() == 2);
        assertEquals(Arrays.asList("First", "Second"), Screens.rowTexts(list, R.id.line1));

        Screens.tapRow(list, R.id.line1, "First");
        // Tapping album First starts the track browser, which lists only that album's tracks,
        // Alpha then Beta.
        AlbumTracksBrowserActivity tracks = Screens.startNext(albums, AlbumTracksBrowserActivity.class);
        AbsListView trackList = tracks.findViewById(R.id.list);
        Loopers.idleUntil("album tracks", () -> trackList.getCount() > 0);
        assertEquals(Arrays.asList("Alpha", "Beta"), Screens.rowTexts(trackList, R.id.line1));

        // The row menu is used on the album list, not the track list, so "play selection" replaces
        // the queue with album First, giving [alpha, beta].
        Screens.rowMenu(list, R.id.line1, "First", R.id.context_menu, albums.getString(R.string.play_selection));
        Loopers.idleUntil("album played", () -> service.getQueue().size() == 2);
        assertEquals(Arrays.asList(alpha, beta), Screens.ids(service.getQueue()));

        // Adding album Second to now playing appends rather than replaces, so the queue grows to
        // [alpha, beta, gamma].
        Screens.rowMenu(list, R.id.line1, "Second", R.id.context_menu, albums.getString(R.string.addToNowPlayingPlaylist_contextmenu));
        Loopers.idleUntil("album queued", () -> service.getQueue().size() == 3);
        assertEquals(Arrays.asList(alpha, beta, gamma), Screens.ids(service.getQueue()));

        // The playlist is created beforehand so that the add-to-playlist chooser offers "Mix".
        // Only Second's single track, gamma, ends up in it.
        long mix = PlaylistUtils.createPlaylist(albums, "Mix", false);
        Screens.rowMenu(list, R.id.line1, "Second", R.id.context_menu, albums.getString(R.string.add_to_playlist));
        Screens.choose("Mix");
        assertEquals(Arrays.asList(gamma), Screens.ids(PlaylistUtils.getPlaylistItems(albums, mix)));
    }

    /** Compilations tab: only the albums flagged as compilations, under the Compilations tab. */
    @Test
    public void compilationsTabListsOnlyCompilations() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        media.addTrack("/sdcard/Music/a1.mp3", "Alpha", "Ann", "First", "Rock", 180000, 1);
        // Raw columns set the compilation flag on this track alone. Album First stays unflagged,
        // so the compilations tab should list one row.
        ContentValues hit = new ContentValues();
        hit.put("_data", "/sdcard/Music/h1.mp3");
        hit.put("title", "Hit");
        hit.put("artist", "Various");
        hit.put("album", "Hits");
        hit.put("is_music", 1);
        hit.put("compilation", 1);
        media.addTrack(hit);
        ServiceHost.host(MediaPlaybackService.class);
        AlbumBrowserActivity albums = openTab(8);
        AbsListView list = albums.findViewById(R.id.list);
        Loopers.idleUntil("compilations", () -> list.getCount() > 0);
        // Settling before the exact count makes sure that no later load changes the row count
        // after it is checked.
        Screens.settle();
        assertEquals(1, list.getCount());
        assertTrue(albums.findViewById(R.id.compilationtab).isSelected());
        assertFalse(albums.findViewById(R.id.albumtab).isSelected());
        // Nothing is queued in this test, so the now-playing panel must stay hidden.
        assertFalse("no track, no now-playing panel", albums.findViewById(R.id.nowplaying).isShown());

        // a second re-query cancels the running one; neither load leaves its spinner up
        albums.requeryCursor();
        albums.requeryCursor();
        Screens.settle();
        // Both re-queries may have opened spinner dialogs, so the test waits until none of the
        // shown dialogs is still showing.
        Loopers.idleUntil("spinners dismissed", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** The album list's top bar: sort, sound effects, settings and menu each open their dialog, screen or menu. */
    @Test
    public void topBarButtonsOpenSortSoundEffectsSettingsAndMenu() throws Exception {
        AlbumBrowserActivity albums = openAlbumsTabOfOneAlbum();

        // Sort opens a dialog in place. Sound effects and settings start other activities, checked
        // through the next started intent. The menu button opens the toolbar's overflow.
        Screens.click(albums, R.id.do_sort);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Screens.click(albums, R.id.show_sfx);
        assertEquals(JpSFXUserSettingWnd.class.getName(), shadowOf(albums).getNextStartedActivity().getComponent().getClassName());
        Screens.click(albums, R.id.show_pref);
        assertEquals(jetAudioSettingsActivity_v2.class.getName(), shadowOf(albums).getNextStartedActivity().getComponent().getClassName());
        Screens.click(albums, R.id.show_menu);
        assertTrue("options menu", ((Toolbar) albums.findViewById(androidx.appcompat.R.id.action_bar)).isOverflowMenuShowing());
    }

    /** The now-playing panel shows the playing track, opens the player, and its menu clears the queue. */
    @Test
    public void nowPlayingPanelOpensThePlayerAndItsMenuClearsTheQueue() throws Exception {
        // The fixture's queue supplies the panel's "Song A" / "Artist A" track. Its f.ids[0] is
        // that playing track.
        PlayerFixture f = new PlayerFixture();
        AlbumBrowserActivity albums = openTab(1);
        View panel = albums.findViewById(R.id.nowplaying);
        assertTrue(panel.isShown());
        assertEquals("Song A", ((TextView) panel.findViewById(R.id.line1)).getText().toString());
        assertEquals("Artist A", ((TextView) panel.findViewById(R.id.line2)).getText().toString());

        panel.performClick();
        assertEquals(MediaPlaybackActivity.class.getName(), shadowOf(albums).getNextStartedActivity().getComponent().getClassName());

        // A long click opens the panel's own menu. Clearing the queue stops playback, and with no
        // track left the panel hides itself.
        panel.performLongClick();
        Screens.choose(albums.getString(R.string.clear_nowplaying));
        PlayerFixture.waitFor("queue cleared", () -> f.service.getQueue().isEmpty());
        assertFalse("playback stopped", f.service.isPlaying());
        assertFalse("no track, no panel", panel.isShown());
    }

    /** The now-playing menu's entries act on the playing track, not on a row of the list. */
    @Test
    public void nowPlayingMenuActsOnThePlayingTrack() throws Exception {
        PlayerFixture f = new PlayerFixture();
        AlbumBrowserActivity albums = openTab(1);
        View panel = albums.findViewById(R.id.nowplaying);
        panel.performLongClick();
        Screens.choose(albums.getString(R.string.add_to_favorites));
        // The favourite must land on the playing track f.ids[0] and not on f.ids[1], showing that
        // the menu targets the panel's track rather than another queued one.
        assertTrue(JMediaContentProvider.isFavorite(albums, new MediaFile2(f.ids[0], null, null)));
        assertFalse(JMediaContentProvider.isFavorite(albums, new MediaFile2(f.ids[1], null, null)));

        panel.performLongClick();
        Screens.choose(albums.getString(R.string.file_info));
        // File info for the playing track opens an alert dialog titled with its name.
        assertEquals("Song A", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** The quick settings of a browser's options menu open the layout dialogs. */
    @Test
    public void optionsMenuQuickSettingsOpenTheLayoutStyleDialog() throws Exception {
        AlbumBrowserActivity albums = openAlbumsTabOfOneAlbum();

        Menu menu = shadowOf(albums).getOptionsMenu();
        // The checks below assert only this: item 64's submenu has entry 71 titled with the
        // layout-style string, and entry 67 is disabled.
        SubMenu quick = menu.findItem(64).getSubMenu();
        assertEquals(albums.getString(R.string.layout_style_preference_title), quick.findItem(71).getTitle().toString());
        assertFalse("the accent colour needs the UI unlocker", quick.findItem(67).isEnabled());
        // Triggering entry 71 then idling the looper lets its dialog show before the assertion.
        quick.performIdentifierAction(71, 0);
        PlayerFixture.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A one-album library with the service hosted, for tests that only need a non-empty album
     * list.
     */
    private static AlbumBrowserActivity openAlbumsTabOfOneAlbum() {
        FakeMediaStore.install().addTrack("/sdcard/Music/a1.mp3", "Alpha", "Ann", "First", "Rock", 180000, 1);
        ServiceHost.host(MediaPlaybackService.class);
        return openTab(1);
    }

    /** Opens the tab's album list as the tab bar does. */
    private static AlbumBrowserActivity openTab(int tab) {
        // Each call grants permission and builds a fresh launching Activity, so tests do not share
        // one.
        Screens.grantMediaPermission();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MediaUtils.openTab(home, tab, false);
        return Screens.startNext(home, AlbumBrowserActivity.class);
    }
}
