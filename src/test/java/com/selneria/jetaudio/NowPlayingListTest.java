/*
 * Tests the now-playing list, a TrackBrowserActivity started with the playlist extra set to
 * nowplaying that shows the playback service's queue. Each test fills the fake media store, hosts
 * the service, binds a plain activity to it and plays a queue through MediaUtils before it opens
 * the list, so the list has a queue to read. The first test checks that dragging a row and
 * removing checked rows change the service's queue and the shown rows together. The second test
 * checks each row's duration.
 */
package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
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

@RunWith(RobolectricTestRunner.class)
// a tall screen, so that every row of the short lists is laid out
@Config(qualifiers = "w320dp-h2400dp")
public class NowPlayingListTest {

    /** The player's now-playing list: the service's queue; a row dragged to another place, checked rows removed. */
    @Test
    public void nowPlayingListReordersAndRemoves() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        // The durations are 180000, 200000 and 100000 ms, so a row shown with the wrong song's
        // duration would be caught.
        long alpha = media.addTrack("/sdcard/Music/a1.mp3", "Alpha", "Ann", "First", "Rock", 180000, 1);
        long beta = media.addTrack("/sdcard/Music/a2.mp3", "Beta", "Ann", "First", "Rock", 200000, 2);
        long cherry = media.addTrack("/sdcard/Music/a3.mp3", "Cherry", "Ann", "First", "Rock", 100000, 3);
        Screens.grantMediaPermission();
        MediaPlaybackService service = ServiceHost.host(MediaPlaybackService.class);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Binding first gives MediaUtils the service that playTracks goes through, and the idle
        // lets the connection arrive.
        MediaUtils.bindToService(home, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The queue starts at index 0, Alpha, in the order of the array.
        MediaUtils.playTracks(home, new long[] {alpha, beta, cherry}, 0, false);

        // the intent MediaPlaybackActivity.openNowPlayingBrowser sends
        Intent intent = new Intent(Intent.ACTION_EDIT).setClass(home, TrackBrowserActivity.class)
                .putExtra("playlist", "nowplaying").putExtra("slide_up_animation", true).putExtra("show_dir", 1)
                .putExtra("parent_type", 2);
        // The second test starts the list with only the playlist extra and still gets the queue,
        // so the other extras here only copy what the player sends.
        TrackBrowserActivity queue = Robolectric.buildActivity(TrackBrowserActivity.class, intent).setup().get();
        AbsListView list = queue.findViewById(R.id.list);
        Loopers.idleUntil("queue shown", () -> list.getCount() == 3);
        // The list is laid out so the rows have positions before the drag starts.
        Screens.layout(list);
        assertEquals(Arrays.asList("Alpha", "Beta", "Cherry"), Screens.rowTexts(list, R.id.line1));

        // Dropping Alpha on Cherry's row moves it to the end, so [Alpha, Beta, Cherry] becomes
        // [Beta, Cherry, Alpha] in the service and in the list.
        Screens.drag(list, Screens.row(list, R.id.line1, "Alpha"), Screens.row(list, R.id.line1, "Cherry"));
        assertEquals(Arrays.asList(beta, cherry, alpha), Screens.ids(service.getQueue()));
        assertEquals(Arrays.asList("Beta", "Cherry", "Alpha"), Screens.rowTexts(list, R.id.line1));

        // With multi-select on, tapping Cherry checks it instead of playing it, and remove takes
        // it out, leaving Beta and Alpha.
        Screens.click(queue, R.id.multi_select);
        Screens.tapRow(list, R.id.line1, "Cherry");
        Screens.click(queue, R.id.idMultiSelect2_remove);
        assertEquals(Arrays.asList(beta, alpha), Screens.ids(service.getQueue()));
        assertEquals(Arrays.asList("Beta", "Alpha"), Screens.rowTexts(list, R.id.line1));
    }

    /** Each row of the now-playing list shows its own song's duration. */
    @Test
    public void nowPlayingListShowsEachSongsDuration() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        long alpha = media.addTrack("/sdcard/Music/a1.mp3", "Alpha", "Ann", "First", "Rock", 180000, 1);
        long beta = media.addTrack("/sdcard/Music/a2.mp3", "Beta", "Ann", "First", "Rock", 200000, 2);
        long cherry = media.addTrack("/sdcard/Music/a3.mp3", "Cherry", "Ann", "First", "Rock", 100000, 3);
        Screens.grantMediaPermission();
        ServiceHost.host(MediaPlaybackService.class);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MediaUtils.bindToService(home, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The queue order Cherry, Alpha, Beta differs from the order the tracks were added, so
        // matching durations show that each row reads its own song.
        MediaUtils.playTracks(home, new long[] {cherry, alpha, beta}, 0, false);

        Intent intent = new Intent(Intent.ACTION_EDIT).setClass(home, TrackBrowserActivity.class)
                .putExtra("playlist", "nowplaying");
        TrackBrowserActivity queue = Robolectric.buildActivity(TrackBrowserActivity.class, intent).setup().get();
        AbsListView list = queue.findViewById(R.id.list);
        Loopers.idleUntil("queue shown", () -> list.getCount() == 3);
        assertEquals(Arrays.asList("Cherry", "Alpha", "Beta"), Screens.rowTexts(list, R.id.line1));
        // 100000 ms shows as 1:40, 180000 as 3:00 and 200000 as 3:20, in minutes and two-digit
        // seconds.
        assertEquals(Arrays.asList("1:40", "3:00", "3:20"), Screens.rowTexts(list, R.id.duration));
    }
}
