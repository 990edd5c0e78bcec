package com.selneria.jetaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AbsListView;
import com.selneria.jetaudio.tageditor.JTagEditor;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.Loopers;
import com.selneria.jetaudio.testing.Screens;
import com.selneria.jetaudio.testing.ServiceHost;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
// a tall screen, so that every row of the short lists is laid out
@Config(qualifiers = "w320dp-h2400dp")
public class TrackContextMenuTest {

    /** A song's menu in an album: share the file, set it as ringtone, open the tag editor, delete it. */
    @Test
    public void songMenuSharesSetsRingtoneEditsTagsAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeMediaStore media = FakeMediaStore.install();
        long alpha = media.addTrack("/sdcard/Music/a1.mp3", "Alpha", "Ann", "First", "Rock", 180000, 1);
        long beta = media.addTrack("/sdcard/Music/a2.mp3", "Beta", "Ann", "First", "Rock", 200000, 2);
        Screens.grantMediaPermission();
        // the user let the app change system settings (needed for the ringtone)
        shadowOf(app).grantPermissions("android.permission.WRITE_SETTINGS");
        ServiceHost.host(MediaPlaybackService.class);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MediaUtils.openTab(home, 1, false);
        AlbumBrowserActivity albums = Screens.startNext(home, AlbumBrowserActivity.class);
        AbsListView albumList = albums.findViewById(R.id.list);
        Loopers.idleUntil("albums", () -> albumList.getCount() == 1);
        Screens.tapRow(albumList, R.id.line1, "First");
        AlbumTracksBrowserActivity tracks = Screens.startNext(albums, AlbumTracksBrowserActivity.class);
        AbsListView list = tracks.findViewById(R.id.list);
        Loopers.idleUntil("tracks", () -> Screens.rowTexts(list, R.id.line1).contains("Beta"));

        Screens.rowMenu(list, R.id.line1, "Alpha", R.id.context_menu, tracks.getString(R.string.share) + "...");
        Screens.choose(tracks.getString(R.string.audiofile_attachment));
        Intent chooser = shadowOf(tracks).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri alphaUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, alpha);
        assertEquals(alphaUri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        Screens.rowMenu(list, R.id.line1, "Alpha", R.id.context_menu, tracks.getString(R.string.ringtone_menu_short));
        assertEquals(alphaUri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        Screens.rowMenu(list, R.id.line1, "Beta", R.id.context_menu, tracks.getString(R.string.action_item_edit_tag));
        Intent editor = shadowOf(tracks).getNextStartedActivity();
        assertEquals(JTagEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals(beta, editor.getLongExtra("songId", -1));

        Screens.rowMenu(list, R.id.line1, "Beta", R.id.context_menu, tracks.getString(R.string.delete_item));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        media.answerDeleteRequest(tracks, true);
        Loopers.idleUntil("deleted", () -> !Screens.rowTexts(list, R.id.line1).contains("Beta"));
        assertEquals(Arrays.asList("Alpha"), Screens.rowTexts(list, R.id.line1));
        assertTrue("gone from the library", MediaUtils.getAudioPath(app, beta) == null);
    }
}
