/*
 * Walks one artist's song list in TrackBrowserActivity from start to finish. Three tracks are
 * added to the media store, and the screen is opened with the extras an artist row sends. Each
 * step acts on the list, then waits with Loopers.idleUntil for the list or the hosted service's
 * queue to reach an expected size before asserting. Sorting goes through JTrackSortDialog, whose
 * result is handed back by hand. Deleting passes both the app's confirm dialog and the store's
 * answer to the system delete request.
 */
package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import com.selneria.jetaudio.dialog.JTrackSortDialog;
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

@RunWith(RobolectricTestRunner.class)
// a tall screen, so that every row of the short lists is laid out
@Config(qualifiers = "w320dp-h2400dp")
public class TrackBrowserTest {

    /** Songs list: sort by the sort dialog, play from a row, enqueue checked rows, delete a row once confirmed. */
    @Test
    public void songsListSortsPlaysEnqueuesAndDeletes() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        // The returned ids are what the queue assertions compare against, and the titles start in
        // alphabetical order.
        long alpha = media.addTrack("/sdcard/Music/a1.mp3", "Alpha", "Ann", "First", "Rock", 180000, 1);
        long beta = media.addTrack("/sdcard/Music/a2.mp3", "Beta", "Ann", "First", "Rock", 200000, 2);
        long cherry = media.addTrack("/sdcard/Music/a3.mp3", "Cherry", "Ann", "First", "Rock", 100000, 3);
        Screens.grantMediaPermission();
        MediaPlaybackService service = ServiceHost.host(MediaPlaybackService.class);
        // the intent Browser_Base.openArtistTracks sends for an artist's songs
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(home, TrackBrowserActivity.class)
                .putExtra("artist_id", "1").putExtra("artist_name", "Ann").putExtra("tabname", R.id.artisttab);
        TrackBrowserActivity songs = Robolectric.buildActivity(TrackBrowserActivity.class, intent).setup().get();
        AbsListView list = songs.findViewById(R.id.list);
        // idleUntil keeps idling the loopers until three rows are present, since a single idle is
        // not relied on to finish loading.
        Loopers.idleUntil("songs", () -> list.getCount() == 3);
        assertEquals(Arrays.asList("Alpha", "Beta", "Cherry"), Screens.rowTexts(list, R.id.line1));

        // sort: by title, descending
        Screens.click(songs, R.id.do_sort);
        JTrackSortDialog sort = Screens.startNext(songs, JTrackSortDialog.class);
        Screens.click(sort, R.id.CursorTitle);
        Screens.click(sort, R.id.Decending);
        // The dialog's result code is delivered to the browser through its shadow, because
        // Robolectric does not return an activity result on its own.
        shadowOf(songs).receiveResult(new Intent(songs, JTrackSortDialog.class), shadowOf(sort).getResultCode(), null);
        assertEquals(Arrays.asList("Cherry", "Beta", "Alpha"), Screens.rowTexts(list, R.id.line1));

        // play from a position
        Screens.tapRow(list, R.id.line1, "Beta");
        Loopers.idleUntil("played", () -> service.getQueue().size() == 3);
        assertEquals(Arrays.asList(cherry, beta, alpha), Screens.ids(service.getQueue()));
        assertEquals(1, service.getQueuePosition());

        // multi-select and enqueue
        Screens.click(songs, R.id.multi_select);
        Screens.tapRow(list, R.id.line1, "Alpha");
        Screens.tapRow(list, R.id.line1, "Cherry");
        Screens.click(songs, R.id.idMultiSelect2_addToNowPlaying);
        Loopers.idleUntil("enqueued", () -> service.getQueue().size() == 5);
        // The checked rows are appended in list order, Cherry before Alpha, after the three
        // already queued.
        assertEquals(Arrays.asList(cherry, beta, alpha, cherry, alpha), Screens.ids(service.getQueue()));

        // delete: the app asks, then the system asks
        Screens.click(songs, R.id.multi_select);
        Screens.tapRow(list, R.id.line1, "Beta");
        Screens.click(songs, R.id.idMultiSelect2_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the store answers yes does the row leave the list and Beta leave the queue.
        media.answerDeleteRequest(songs, true);
        Loopers.idleUntil("deleted", () -> list.getCount() == 2);
        assertEquals(Arrays.asList("Cherry", "Alpha"), Screens.rowTexts(list, R.id.line1));
        // Every queued copy of the remaining tracks stays, in its order.
        assertEquals(Arrays.asList(cherry, alpha, cherry, alpha), Screens.ids(service.getQueue()));
    }
}
