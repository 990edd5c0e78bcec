package com.selneria.jetaudio.networkBrowser;

import static com.selneria.jetaudio.networkBrowser.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.android.billingclient.api.Purchase;
import com.selneria.jetaudio.JFilePlayer;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.PurchaseActivity;
import com.selneria.jetaudio.R;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.AdsUtils;
import unnamed.BillingConnection;
import unnamed.ServerStore;

/**
 * The network tab on a WebDAV server: rclone serves a folder on a loopback port with a login.
 * WebDAV needs the cloud plugin: the free edition refuses it, and the plugin's purchase is restored from the
 * store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTabDavTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Process server;

    @After
    public void tearDown() {
        if (server != null) {
            server.destroy();
        }
        BillingConnection.ownedPurchases.clear();
        AdsUtils.cloudPurchased = false;
    }

    /** Job 2: with the cloud plugin, a WebDAV server is added with the server dialog, browsed, and a file plays. */
    @Test
    public void davServerIsAddedBrowsedAndPlayed() throws Exception {
        File music = folder.newFolder("music");
        writeWav(music, "my album/one.wav", 1000);
        writeWav(music, "my album/tw\u00f6.wav", 1500);
        int[] port = new int[1];
        server = startWebDav(folder.getRoot(), "dav", "secret", port);
        JNetworkBrowserActivity tab = openNetworkTab();
        BillingConnection.ownedPurchases.add(new Purchase(Collections.singletonList(AdsUtils.cloudSku), 1, "token", true));
        Robolectric.buildActivity(PurchaseActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdsUtils.isCloudPurchased());

        addServer(tab, "http://127.0.0.1:" + port[0] + "/music", "Dav", "dav", "secret");
        open(tab, "Dav");
        assertEquals("my album", names(tab));
        open(tab, "my album");
        assertEquals("one.wav, tw\u00f6.wav", names(tab));
        clickRow(tab, "tw\u00f6.wav");
        MediaPlaybackService service = MediaUtils.service;
        waitFor("playback", service::isPlaying);
        String album = "http://dav:secret@127.0.0.1:" + port[0] + "/music/my album/";
        assertEquals(album + "tw\u00f6.wav", service.getPath());
        assertEquals(Arrays.asList(album + "one.wav", album + "tw\u00f6.wav"), queue());
        assertEquals(1500, JFilePlayer.getLength());
    }

    /** The free edition offers the cloud plugin instead of saving a WebDAV server. */
    @Test
    public void freeEditionDoesNotAddWebDavServer() throws Exception {
        JNetworkBrowserActivity tab = openNetworkTab();
        addServer(tab, "http://127.0.0.1:1/music", "Dav", "", "");
        assertEquals(tab.getString(R.string.cloud_plugin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(0, ServerStore.load(tab).size());
        assertEquals("", names(tab));
    }
}
