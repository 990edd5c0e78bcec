package com.selneria.jetaudio.networkBrowser;

import static com.selneria.jetaudio.networkBrowser.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.selneria.jetaudio.JFilePlayer;
import com.selneria.jetaudio.MediaPlaybackActivity;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.Screens;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import unnamed.Logger;

/**
 * The network tab on SMB servers, against the loopback smbd of .ci/servers: 127.0.0.2
 * speaks only SMB1, 127.0.0.1 speaks SMB2/3.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTabSmbTest {
    @BeforeClass
    public static void noNetbios() {
        noBroadcasts();
    }

    /** Job 1: a server added with the server dialog that refuses SMB2 is browsed over SMB1 and a file plays. */
    @Test
    public void smb1ServerIsAddedBrowsedAndPlayed() throws Exception {
        addBrowseAndPlay(SMB1_HOST, "tab-smb1");
        assertEquals(1, JNetworkUtils.findServerVersionForHost(SMB1_HOST));
    }

    /** Job 2: the same over SMB2. */
    @Test
    public void smb2ServerIsAddedBrowsedAndPlayed() throws Exception {
        addBrowseAndPlay(SMB2_HOST, "tab-smb2");
        assertEquals(2, JNetworkUtils.findServerVersionForHost(SMB2_HOST));
    }

    private static JNetworkBrowserActivity addBrowseAndPlay(String host, String folder) throws Exception {
        File dir = smbFolder(folder);
        writeWav(dir, "my album/one.wav", 1000);
        writeWav(dir, "my album/tw\u00f6.wav", 1500);
        JNetworkBrowserActivity tab = openNetworkTab();
        addServer(tab, host, "", "", "");
        assertEquals(host, names(tab));
        open(tab, host);
        assertEquals("music, private", names(tab));
        open(tab, "music");
        open(tab, folder);
        open(tab, "my album");
        assertEquals("one.wav, tw\u00f6.wav", names(tab));

        clickRow(tab, "tw\u00f6.wav");
        MediaPlaybackService service = MediaUtils.service;
        waitFor("playback", service::isPlaying);
        String album = "smb://" + host + "/music/" + folder + "/my album/";
        assertEquals(album + "tw\u00f6.wav", service.getPath());
        assertEquals(Arrays.asList(album + "one.wav", album + "tw\u00f6.wav"), queue());
        // the engine read the file through JSmbFile
        assertEquals(1500, JFilePlayer.getLength());
        waitFor("now-playing panel", tab.findViewById(R.id.nowplaying)::isShown);
        return tab;
    }

    /** The player's queue menu downloads the network track that plays. */
    @Test
    public void playingNetworkTrackIsDownloadedFromThePlayerMenu() throws Exception {
        JNetworkBrowserActivity tab = addBrowseAndPlay(SMB2_HOST, "tab-download");
        MediaUtils.getPreferences(tab).edit().putBoolean("use_action_sheet_player", false).commit();
        MediaPlaybackActivity player = Robolectric.buildActivity(MediaPlaybackActivity.class,
                new Intent(tab, MediaPlaybackActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.tb_preference).performClick();
        Screens.choose(player.getString(R.string.download) + "...");
        assertTrue("download service started", shadowOf(player).getAllStartedServices().stream().anyMatch(start ->
                start.getComponent().getClassName().equals(JDownloadService.class.getName())
                        && "com.selneria.jetaudio.downloadservicecommand.start".equals(start.getAction())));
        assertEquals(MediaUtils.service.getPath(), JDownloadService.pendingDownloads.get(0).getSourcePath());
        JDownloadService.pendingDownloads.clear();
    }

    /** Job 3: Play on a folder collects the audio files of the folder and its subfolders and plays them. */
    @Test
    public void folderIsScannedForAudioAndPlayed() throws Exception {
        File dir = smbFolder("tab-scan");
        writeWav(dir, "a.wav", 1000);
        writeWav(dir, "sub/b.wav", 1000);
        Files.write(new File(dir, "notes.txt").toPath(), "not audio".getBytes());
        JNetworkBrowserActivity tab = openNetworkTab();
        addServer(tab, SMB2_HOST + "/music", "Music", "", "");
        open(tab, "Music");

        contextMenu(tab, "tab-scan", tab.getString(R.string.play_selection));
        waitFor("playback", () -> MediaUtils.service.isPlaying());
        String scan = "smb://" + SMB2_HOST + "/music/tab-scan/";
        assertEquals(Arrays.asList(scan + "sub/b.wav", scan + "a.wav"), queue());
    }

    /**
     * Job 3: a host that does not answer and a wrong password show the error message; the server list stays, and
     * the login dialog that follows opens the server with the right password (which holds the URL's separators), and a
     * file of it plays.
     */
    @Test
    public void unknownHostAndWrongPasswordShowTheError() throws Exception {
        writeWav(new File(smbRoot().getParentFile(), "private"), "mine.wav", 500);
        JNetworkBrowserActivity tab = openNetworkTab();
        addServer(tab, "127.0.0.9/music", "Nowhere", "", "");
        addServer(tab, SMB2_HOST + "/private", "Private", "jetaudio", "wrong");

        clickRow(tab, "Nowhere");
        waitFor("error", () -> !tab.busy && ShadowToast.shownToastCount() > 0);
        assertEquals(tab.getString(R.string.network_access_error_msg, "127.0.0.9/music"), ShadowToast.getTextOfLatestToast());
        assertNull(tab.currentPath);
        ShadowDialog.getLatestDialog().dismiss();

        clickRow(tab, "Private");
        waitFor("error", () -> !tab.busy && ShadowToast.shownToastCount() > 1);
        assertEquals(tab.getString(R.string.network_access_error_msg, SMB2_HOST + "/private"),
                ShadowToast.getTextOfLatestToast());
        assertNull(tab.currentPath);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        ((EditText) login.findViewById(R.id.server_pass)).setText(SMB_PASSWORD);
        login.findViewById(R.id.create).performClick();
        waitFor("listing", () -> !tab.busy && tab.currentPath != null);
        assertTrue(names(tab), tab.fileEntries.stream().anyMatch(e -> e.getFileName().equals("mine.wav")));

        // a debug build logs the opened file, without its login
        Logger.loggingEnabled = true;
        try {
            clickRow(tab, "mine.wav");
            waitFor("playback", () -> MediaUtils.service.isPlaying());
        } finally {
            Logger.loggingEnabled = false;
        }
        assertTrue(MediaUtils.service.getPath().startsWith("smb://jetaudio:"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(SMB2_HOST + "/private/mine.wav")));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("jetaudio:")));
    }
}
