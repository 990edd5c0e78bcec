package com.selneria.jetaudio.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import com.selneria.jetaudio.testing.WavFiles;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: DeleteItems deletes the tracks it is given once the user confirms (on Android 11 and later the system asks
 * too); cancel keeps them. Nothing in the program starts it, so it gets the extras its code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteItemsTest {

    @Test
    public void deletesTheChosenTracksAfterConfirmation() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        ServiceHost.host(MediaPlaybackService.class);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File one = WavFiles.write(dir, "one.wav", 100);
        File two = WavFiles.write(dir, "two.wav", 100);
        File three = WavFiles.write(dir, "three.wav", 100);
        long[] ids = {media.addFile(one, "One", "Ann", 100), media.addFile(two, "Two", "Ann", 100)};
        media.addFile(three, "Three", "Ann", 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteItems.class)
                .putExtra("description", "Delete 2 songs?").putExtra("items", ids).putExtra("Characterset", "UTF-8");

        DeleteItems dialog = Robolectric.buildActivity(DeleteItems.class, intent).setup().get();
        assertEquals("Delete 2 songs?", ((TextView) dialog.findViewById(R.id.prompt)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(one.exists());
        assertEquals(3, tracks());

        dialog = Robolectric.buildActivity(DeleteItems.class, intent).setup().get();
        dialog.findViewById(R.id.delete).performClick();
        media.answerDeleteRequest(dialog, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
        assertFalse(one.exists());
        assertFalse(two.exists());
        assertTrue(three.exists());
        assertEquals(1, tracks());
    }

    private static int tracks() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
