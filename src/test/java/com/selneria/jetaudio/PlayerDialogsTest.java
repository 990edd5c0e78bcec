/*
 * Drives the player screen's dialogs and menus under Robolectric and checks their effects on the
 * service's speed, on preferences, on playlists and favorites, and on the system ringtone. Each
 * test builds a fresh PlayerFixture, whose service is already playing the two-track queue, and
 * opens the player through it. It then clicks views or menu items and runs the main looper with
 * idle() before asserting, because those effects arrive as posted messages. Dialogs are read with
 * ShadowDialog.getLatestDialog(), so each lookup has to follow right after the click that shows
 * the dialog. The visualization test hands JVisStartDialog's result back to the player itself with
 * receiveResult, because Robolectric does not return activity results on its own.
 */
package com.selneria.jetaudio;

import static com.selneria.jetaudio.PlayerFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.view.menu.MenuBuilder;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.testing.Screens;
import java.util.Arrays;
import com.selneria.jetaudio.visualization.JVisStartDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import unnamed.MediaFile2;
import unnamed.SeekBarDialog;
import unnamed.SpeedSelectDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerDialogsTest {

    /**
     * Reads a TextView's text as a String. It throws ClassCastException if the id names a view
     * that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void speedDialogsAndButtonsSetTheServiceSpeed() throws Exception {
        PlayerFixture f = new PlayerFixture();
        MediaPlaybackActivity player = f.openPlayer();

        // A long press opens the speed picker for this button; a plain click is used further down
        // to toggle the speed instead.
        player.findViewById(R.id.fastSpeed).performLongClick();
        // The cast fails right here if the long press showed some other dialog, so a wrong dialog
        // surfaces at this line and not at a later assertion.
        SpeedSelectDialog fast = (SpeedSelectDialog) ShadowDialog.getLatestDialog();
        fast.findViewById(R.id.button4).performClick(); // 150%
        // Picking a speed applies it to playback through posted work even before Set is pressed,
        // so the looper is idled before the speed is read.
        idle();
        assertEquals(150, JFilePlayer.getIntInfo("Speed"));
        // Set stores 150 as this button's speed and updates the button's label, which is checked
        // next.
        fast.findViewById(R.id.set).performClick();
        idle();
        assertEquals("150%", text(player, R.id.fastSpeedText));

        // The same steps on the slow button, which stores its own speed apart from the fast one.
        player.findViewById(R.id.slowSpeed).performLongClick();
        SpeedSelectDialog slow = (SpeedSelectDialog) ShadowDialog.getLatestDialog();
        slow.findViewById(R.id.button2).performClick(); // 60%
        idle();
        assertEquals(60, JFilePlayer.getIntInfo("Speed"));
        slow.findViewById(R.id.set).performClick();
        idle();
        assertEquals("60%", text(player, R.id.slowSpeedText));

        // the buttons switch to the chosen speeds and back to normal
        player.findViewById(R.id.fastSpeed).performClick();
        idle();
        // The first click switches to the stored fast speed of 150.
        assertEquals(150, JFilePlayer.getIntInfo("Speed"));
        // A second click on the same button toggles back, so the speed reads 100 and not 150
        // again.
        player.findViewById(R.id.fastSpeed).performClick();
        idle();
        assertEquals(100, JFilePlayer.getIntInfo("Speed"));
    }

    /** Sound-effect button, then Visualization in its menu: the start dialog is asked for. */
    private static ShadowActivity.IntentForResult openVisualizationDialog(MediaPlaybackActivity player) {
        player.findViewById(R.id.tb_sfx).performClick();
        // Picks the menu row by the tag object set on the view in the popup shown last; the value
        // is the tag as given, not a position in the list.
        shadowOf(player.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(20).performClick();
        // The menu click is handled after a delay, so the main looper's clock is moved on by 100
        // ms instead of only being idled.
        PlayerFixture.idleFor(100);
        // openPlayer already took the player's own launch off the list, so the next for-result
        // start is the one made by the menu.
        ShadowActivity.IntentForResult request = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(JVisStartDialog.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(9100, request.requestCode);
        // The whole request is returned because receiveResult later needs its intent to route the
        // result to the player.
        return request;
    }

    @Test
    public void visualizerStartAndLatencyDialogs() throws Exception {
        PlayerFixture f = new PlayerFixture();
        MediaPlaybackActivity player = f.openPlayer();
        ShadowActivity shadow = shadowOf(player);

        ShadowActivity.IntentForResult request = openVisualizationDialog(player);
        // Builds the dialog activity from the exact intent the player sent, so the dialog sees the
        // same extras.
        JVisStartDialog start = Robolectric.buildActivity(JVisStartDialog.class, request.intent).setup().get();
        // On the first opening, before any visualization has run, Stop starts out disabled.
        assertFalse(start.stopButton.isEnabled());
        // Selects the third entry of the modes wheel without animation; the player is then
        // expected to hold 2 in lastVolumePercent.
        start.modesWheel.setSelectedItemPosition(2, false);
        start.startButton.performClick();
        assertTrue(start.isFinishing());
        // Passes Start's result code back to the player as the platform would when the dialog
        // returns; without this step the player never sees the choice.
        shadow.receiveResult(request.intent, shadowOf(start).getResultCode(), null);
        idle();
        assertEquals(2, player.lastVolumePercent);
        assertNotNull(player.visualizationRenderer);
        assertTrue(player.prefs.getBoolean("playbackwindow_visualization_flag", false));

        // options menu -> quick settings -> latency
        assertTrue(shadow.clickMenuItem(95));
        SeekBarDialog latency = (SeekBarDialog) ShadowDialog.getLatestDialog();
        // One step up shows 41 ms, and the renderer takes the new value at once, before Set is
        // pressed.
        latency.incrementButton.performClick();
        assertEquals("41 " + player.getString(R.string.msec_unit), latency.valueText.getText().toString());
        assertEquals(41, player.visualizationRenderer.latency);
        latency.setButton.performClick();
        // After Set the preference holds 51, which is ten more than the 41 that was shown and
        // given to the renderer.
        assertEquals(51, player.prefs.getInt(player.getLatencyKey(), 0));

        // Stop in the start dialog turns the visualization off
        request = openVisualizationDialog(player);
        start = Robolectric.buildActivity(JVisStartDialog.class, request.intent).setup().get();
        // Stop's result code is sent back in the same way as Start's was above.
        start.stopButton.performClick();
        shadow.receiveResult(request.intent, shadowOf(start).getResultCode(), null);
        idle();
        assertFalse(player.visualizationEnabled);
        assertFalse(player.prefs.getBoolean("playbackwindow_visualization_flag", true));
    }

    /** The queue menu of the player saves the play queue as a new playlist. */
    @Test
    public void queueMenuSavesTheQueueAsAPlaylist() throws Exception {
        PlayerFixture f = new PlayerFixture();
        // Written with commit, which writes synchronously, so the value is already stored when the
        // player is created.
        MediaUtils.getPreferences(f.app).edit().putBoolean("use_action_sheet_player", false).commit();
        MediaPlaybackActivity player = f.openPlayer();
        player.findViewById(R.id.tb_preference).performClick();
        Screens.choose(player.getString(R.string.save_nowplaying));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlist)).setText("Queue");
        // Create saves the current queue under the typed name.
        dialog.findViewById(R.id.create).performClick();
        Screens.settle();
        long queue = MediaUtils.findPlaylistIdByName(player, "Queue");
        // The playlist must hold the queue in its order, Song A then Song B.
        assertEquals(Arrays.asList(f.ids[0], f.ids[1]), Screens.ids(MediaUtils.getPlaylistTracks(player, queue, false)));
    }

    /** The song menu (a long press on the album art) adds the playing song to the favorites. */
    @Test
    public void songMenuAddsThePlayingSongToTheFavorites() throws Exception {
        PlayerFixture f = new PlayerFixture();
        MediaUtils.getPreferences(f.app).edit().putBoolean("use_action_sheet_player", false).commit();
        MediaPlaybackActivity player = f.openPlayer();
        // The long press is called directly at (10,10) and not sent through touch dispatch.
        player.onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Screens.choose(player.getString(R.string.add_to_favorites));
        // ids[0] is Song A, the track that is playing.
        assertTrue(JMediaContentProvider.isFavorite(player, new MediaFile2(f.ids[0], null, null)));
    }

    /** "Use as ringtone" in the player's options menu sets the playing song as the ringtone. */
    @Test
    public void optionsMenuSetsThePlayingSongAsRingtone() throws Exception {
        PlayerFixture f = new PlayerFixture();
        // Granted before the player opens, because writing the default ringtone needs
        // WRITE_SETTINGS.
        shadowOf(f.app).grantPermissions("android.permission.WRITE_SETTINGS");
        MediaPlaybackActivity player = f.openPlayer();
        // the menu key opens the options menu: the screen has no action bar
        Menu menu = new MenuBuilder(player);
        // Fills a fresh MenuBuilder with the player's items, so the item can be found by id and
        // handed to the handler as a real menu would.
        player.onCreateOptionsMenu(menu);
        // Item 2 is checked by its title first, so the test fails clearly if that id comes to mean
        // another item.
        assertEquals(player.getString(R.string.ringtone_menu_short), menu.findItem(2).getTitle().toString());
        player.onOptionsItemSelected(menu.findItem(2));
        idle();
        // The ringtone must be the media-store uri of the playing song, Song A.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, f.ids[0]),
                RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE));
    }
}
