/*
 * Drives the browser settings page end to end with the folder chooser. It builds a small music
 * tree in the app's files dir and points the emulated external storage at it. It then opens
 * jetAudioSettingsActivity_v2 straight on BrowserSettingsFragment through EXTRA_SHOW_FRAGMENT,
 * taps the root folder preference, and browses one level down in the chooser dialog before
 * confirming. The checks read the preference summary before and after, the chooser's listing, and
 * the stored root_music_folder value.
 */
package com.selneria.jetaudio.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import unnamed.FolderChooserDialog;

/** Job: the music folder setting is chosen with the folder chooser, which browses folders only. */
@RunWith(RobolectricTestRunner.class)
public class FolderChooserTest {

    @Test
    public void choosesTheMusicFolderInTheSettings() throws Exception {
        // Music gets two folders, one of them nested, plus one audio file, so the listing can show
        // that files are left out and that a folder can be entered.
        File storage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage");
        File music = new File(storage, Environment.DIRECTORY_MUSIC);
        new File(music, "Rock/Live").mkdirs();
        new File(music, "Jazz").mkdirs();
        new File(music, "a.wav").createNewFile();
        // Both the storage root and the public directory point at the tree, so the default folder
        // the summary shows lies inside it.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        FakeMediaStore.install();
        ServiceHost.host(MediaPlaybackService.class);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), jetAudioSettingsActivity_v2.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, jetAudioSettingsActivity_v2.BrowserSettingsFragment.class.getName());
        jetAudioSettingsActivity_v2 settings = Robolectric.buildActivity(jetAudioSettingsActivity_v2.class, intent).setup().get();
        PreferenceFragment fragment = null;
        for (Fragment f : settings.getFragmentManager().getFragments()) {
            // Keeps the last PreferenceFragment found; if none is found it stays null and
            // findPreference below throws.
            fragment = f instanceof PreferenceFragment ? (PreferenceFragment) f : fragment;
        }
        Preference browse = fragment.findPreference("root_music_folder_browse");
        // With nothing stored yet, the summary is the public Music folder.
        assertEquals(music.getAbsolutePath(), String.valueOf(browse.getSummary()));
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Preferences are rows of the page's ListView, so the click goes to the adapter position
        // that holds this preference.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == browse) {
                list.performItemClick(null, i, i);
            }
        }
        // The dialog is opened through posted work, so the main looper is drained before the
        // dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        FolderChooserDialog chooser = (FolderChooserDialog) ShadowDialog.getLatestDialog();
        // a.wav is absent, the parent entry comes first and the folders follow in name order.
        assertEquals("folders only", Arrays.asList("..", "Jazz", "Rock"), chooser.entries);
        // Position 2 is Rock (0 is "..", 1 is Jazz), so the chooser now lists Rock's content.
        chooser.folderList.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("..", "Live"), chooser.entries);
        // Set takes the folder being browsed, Rock, not its child Live.
        chooser.findViewById(R.id.set).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String rock = new File(music, "Rock").getAbsolutePath();
        assertFalse(chooser.isShowing());
        assertEquals(rock, MediaUtils.getPreferences(settings).getString("root_music_folder", null));
        assertEquals(rock, String.valueOf(browse.getSummary()));
    }
}
