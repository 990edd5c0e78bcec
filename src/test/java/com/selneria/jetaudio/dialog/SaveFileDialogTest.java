/*
 * Starts SaveFileDialog directly with dir, name and playlist_id extras while Queue.m3u already
 * exists in dir. It then checks the proposed file name, the clear button with a refused empty
 * name, and the result intent sent back on create.
 */
package com.selneria.jetaudio.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: the save dialog names the playlist file (.m3u) the queue goes to, proposing a name not taken yet; an empty
 * name is refused. Nothing in the program starts it or reads its answer, so it gets the extras its code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveFileDialogTest {

    @Test
    public void namesTheFileAndRefusesAnEmptyName() throws Exception {
        FakeMediaStore.install();
        ServiceHost.host(MediaPlaybackService.class);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Because Queue.m3u is taken, the dialog must propose "Queue 1" for the name "Queue", as
        // asserted below.
        new File(dir, "Queue.m3u").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveFileDialog.class)
                .putExtra("dir", dir.getAbsolutePath()).putExtra("name", "Queue").putExtra("playlist_id", 7L);
        SaveFileDialog dialog = Robolectric.buildActivity(SaveFileDialog.class, intent).setup().get();
        EditText name = dialog.findViewById(R.id.playlist);
        assertEquals("Queue 1", name.getText().toString());

        // Clearing leaves create disabled, and a click on it must not finish the activity.
        dialog.findViewById(R.id.find_dialog_text_clear_button).performClick();
        assertFalse(dialog.findViewById(R.id.create).isEnabled());
        dialog.findViewById(R.id.create).performClick();
        assertFalse("an empty name is refused", dialog.isFinishing());

        // The padded text "  Road trip " must come back trimmed, both as the name and in the path
        // "Road trip.m3u" under dir.
        name.setText("  Road trip ");
        dialog.findViewById(R.id.create).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals("Road trip", result.getStringExtra("name"));
        assertEquals(new File(dir, "Road trip.m3u").getAbsolutePath(), result.getStringExtra("filename"));
        // The playlist_id of 7 given in the intent returns unchanged, so the caller can tell which
        // playlist the file belongs to.
        assertEquals(7L, result.getLongExtra("playlist_id", 0));
    }
}
