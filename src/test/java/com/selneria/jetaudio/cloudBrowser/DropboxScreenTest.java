package com.selneria.jetaudio.cloudBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Dropbox screen, started directly (no screen of the program opens it), against the Dropbox stand-in, whose
 * sign-in is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxScreenTest {

    @Before
    public void setUp() {
        FakeMediaStore.install();
        ServiceHost.host(MediaPlaybackService.class);
    }

    /** Job: the screen opens, asks for sign-in instead of listing, and stays open with nothing listed or stored. */
    @Test
    public void signInIsRefused() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        JCloudDropBoxBrowserActivity screen = Robolectric.buildActivity(JCloudDropBoxBrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.isFinishing());
        assertFalse(screen.dropboxApi.getSession().isLinked());
        assertEquals("Dropbox/", ((TextView) screen.findViewById(R.id.info1)).getText().toString());
        assertNull("no folder was listed", JCloudDropBoxBrowserActivity.getFolderGrid(screen).getAdapter());
        assertNull("no token was stored", prefs.getString("ACCESS_KEY", null));
    }

    /** Tokens kept from an earlier sign-in don't link the session either: the screen still lists nothing. */
    @Test
    public void storedTokensStayUnlinked() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ACCESS_KEY", "key").putString("ACCESS_SECRET", "secret")
                .putString("dropbox_last_path", "/Music").commit();
        JCloudDropBoxBrowserActivity screen = Robolectric.buildActivity(JCloudDropBoxBrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.dropboxApi.getSession().isLinked());
        assertEquals("Dropbox/Music", ((TextView) screen.findViewById(R.id.info1)).getText().toString());
        assertNull(JCloudDropBoxBrowserActivity.getFolderGrid(screen).getAdapter());
    }
}
