/*
 * Renames a playlist through the playlist tab in Robolectric and checks that empty and taken names
 * are refused. It seeds a fake media store with one track and two playlists and hosts the playback
 * service. It stores tab 4, so the launcher starts the playlist browser. It then finds the "Road"
 * row, opens its menu and picks the rename item. rowOf and holds find a row by text anywhere
 * inside it, and choose clicks a labelled item in the latest AlertDialog.
 */
package com.selneria.jetaudio.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.MusicBrowserActivity;
import com.selneria.jetaudio.PlaylistBrowserActivity;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.RenamePlaylistSheet;

/** Job: a playlist is renamed from its menu in the playlist tab; an empty or taken name is refused. */
@RunWith(RobolectricTestRunner.class)
public class RenamePlaylistTest {

    @Test
    public void renamesAPlaylistRefusingEmptyAndTakenNames() {
        FakeMediaStore media = FakeMediaStore.install();
        // The track's id is handed to both playlists, so each is created with that track in it.
        long id = media.addTrack("/x/1.mp3", "One", "Ann", "Blue", null, 1000, 1);
        // The id is kept so the end of the test can show the rename keeps this playlist row: "Road
        // trip" must resolve to this same id.
        long road = media.addPlaylist("Road", id);
        media.addPlaylist("Work", id);
        ServiceHost.host(MediaPlaybackService.class);
        // The grant comes before any activity is built, so the launcher and browser see the
        // permission as already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        // The launcher reads the stored tab when it starts, so this must be written before it is
        // built.
        MediaUtils.putIntPref(RuntimeEnvironment.getApplication(), "active_tab_v2", 4);
        Activity launcher = Robolectric.buildActivity(MusicBrowserActivity.class).setup().get();
        PlaylistBrowserActivity browser = Robolectric.buildActivity(PlaylistBrowserActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Twenty rounds of 100 ms give the main looper two simulated seconds to run posted loads
        // before the grid is read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        GridView list = browser.findViewById(R.id.list);
        // Scrolling to the last item and idling makes rows near the end attached children, since
        // rowOf only looks at the grid's current children.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = rowOf(list, "Road");
        // The expander opens the row's menu as a list AlertDialog, which choose reads once the
        // looper has idled.
        row.findViewById(R.id.horz_expander).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose(RuntimeEnvironment.getApplication().getString(R.string.rename_playlist_menu));

        // The cast assumes the rename sheet is the latest dialog; any dialog opened after it would
        // fail here.
        RenamePlaylistSheet sheet = (RenamePlaylistSheet) ShadowDialog.getLatestDialog();
        EditText name = sheet.findViewById(R.id.playlist);
        View create = sheet.findViewById(R.id.create);
        // Each text change is checked at once, so the button's enabled state must follow the text
        // synchronously; "Work" is the other playlist's name.
        name.setText("");
        assertFalse("an empty name is refused", create.isEnabled());
        name.setText("Work");
        assertFalse("a taken name is refused", create.isEnabled());
        name.setText("Road trip");
        // "Road trip" is neither empty nor taken, so the click goes through and the sheet should
        // close.
        create.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(sheet.isShowing());
        assertEquals("Playlist renamed.", ShadowToast.getTextOfLatestToast());
        assertEquals(road, MediaUtils.findPlaylistIdByName(browser, "Road trip"));
        assertEquals(-1L, MediaUtils.findPlaylistIdByName(browser, "Road"));
    }

    /**
     * Only the grid's direct children are tried, each through holds. The first row holding the
     * text is returned, and AssertionError is thrown when none does.
     */
    private static View rowOf(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    /**
     * Depth-first search that matches the exact text only, so "Road" does not match a view showing
     * "Road trip".
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Items are compared by String.valueOf with the label. The first match is clicked and the
     * looper idled so its handler runs; the test fails when no item matches.
     */
    private static void choose(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(String.valueOf(items.getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(label + " is not offered");
    }
}
