package com.selneria.jetaudio.networkBrowser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.MusicBrowserActivity;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import unnamed.MediaFile2;

/**
 * Loopback servers, small audio files and the network tab for the network tests. The SMB servers are the two
 * smbd that .ci/servers starts (SMB2/3 on 127.0.0.1, SMB1 only on 127.0.0.2, both on port 445, the only port
 * the app gives SMB); their shares live under JETAUDIO_SMB_ROOT. WebDAV servers are started by the tests.
 */
public final class NetworkTestSupport {
    static final String SMB2_HOST = "127.0.0.1";
    static final String SMB1_HOST = "127.0.0.2";
    /** The password of the user jetaudio, who may open the [private] share. */
    static final String SMB_PASSWORD = "j@t:au/dio;1";

    private NetworkTestSupport() {
    }

    /** jcifs must never look a name up by NetBIOS broadcast: names go to DNS, and the tests use IP literals. */
    static void noBroadcasts() {
        System.setProperty("jcifs.resolveOrder", "DNS");
    }

    /** The folder of the [music] share (guest); its sibling "private" is the [private] share (user jetaudio). */
    static File smbRoot() {
        String root = System.getenv("JETAUDIO_SMB_ROOT");
        File music = new File(root != null ? root : "/tmp/jetaudio-smb", "music");
        assertTrue("start the SMB servers first: .ci/servers", music.isDirectory());
        return music;
    }

    /** A fresh folder for one test inside the [music] share. */
    static File smbFolder(String name) throws IOException {
        File dir = new File(smbRoot(), name);
        deleteTree(dir);
        assertTrue(dir.mkdirs());
        return dir;
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** A mono 8-bit 8 kHz PCM WAV of the given length. */
    static byte[] wav(int ms) {
        int samples = 8 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) (128 + (i % 16)));
        }
        return b.array();
    }

    public static File writeWav(File dir, String name, int ms) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), wav(ms));
        return f;
    }

    /** Runs the main looper until the condition holds (background jobs post their results to it). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Starts the program as the launcher does, with the network tab as the saved tab, and starts the screen the
     * launcher opens.
     */
    static JNetworkBrowserActivity openNetworkTab() {
        FakeMediaStore.install();
        ServiceHost.host(MediaPlaybackService.class);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(MediaUtils.getPrefsName(app), 0).edit().putInt("active_tab_v2", 7).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(MusicBrowserActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertNotNull(tab);
        assertTrue(tab.getComponent().getClassName().equals(JNetworkBrowserActivity.class.getName()));
        return Robolectric.buildActivity(JNetworkBrowserActivity.class, tab).setup().get();
    }

    /** The row of the list that shows the entry named name. */
    static View row(JNetworkBrowserActivity activity, String name) {
        GridView grid = activity.gridView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        for (int i = 0; i < activity.fileEntries.size(); i++) {
            if (activity.fileEntries.get(i).getFileName().equals(name)) {
                return grid.getChildAt(i - grid.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + name + " in " + names(activity));
    }

    /** A tap on the row of the entry named name, as the list reports it. */
    static void clickRow(JNetworkBrowserActivity activity, String name) {
        View row = row(activity, name);
        GridView grid = activity.gridView;
        int position = grid.getPositionForView(row);
        assertTrue(grid.performItemClick(row, position, grid.getItemIdAtPosition(position)));
    }

    /** Opens the folder row named name and waits for its listing. */
    static void open(JNetworkBrowserActivity activity, String name) throws InterruptedException {
        String before = activity.currentPath;
        clickRow(activity, name);
        waitFor("listing of " + name, () -> !activity.busy && activity.currentPath != null
                && !activity.currentPath.equals(before));
    }

    /** Adds a server with the server dialog of the options menu, as the user does. */
    static void addServer(JNetworkBrowserActivity activity, String host, String name, String user, String pass) {
        shadowOf(activity).clickMenuItem(66);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.server_host)).setText(host);
        ((EditText) dialog.findViewById(R.id.server_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.server_user)).setText(user);
        ((EditText) dialog.findViewById(R.id.server_pass)).setText(pass);
        dialog.findViewById(R.id.create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item titled item from the context menu of the row named name (its menu button). */
    static void contextMenu(JNetworkBrowserActivity activity, String name, String item) {
        row(activity, name).findViewById(R.id.context_menu).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(item)) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** The paths of the play queue. */
    static List<String> queue() {
        List<String> paths = new ArrayList<String>();
        for (MediaFile2 item : MediaUtils.service.getQueue()) {
            paths.add(item.getPath());
        }
        return paths;
    }

    static String names(JNetworkBrowserActivity activity) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < activity.fileEntries.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(activity.fileEntries.get(i).getFileName());
        }
        return sb.toString();
    }

    /**
     * Starts `rclone serve webdav` (Debian's rclone) on a free loopback port over dir, with Basic login user/pass;
     * the caller destroys the process. Returns the port through port[0].
     */
    public static Process startWebDav(File dir, String user, String pass, int[] port) throws Exception {
        port[0] = freePort();
        Process p = new ProcessBuilder("rclone", "serve", "webdav", "--config", "/dev/null", "--dir-cache-time", "0s",
                "--addr", "127.0.0.1:" + port[0], "--user", user, "--pass", pass, dir.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (java.net.Socket s = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), port[0])) {
                return p;
            } catch (IOException e) {
                assertTrue("rclone serve webdav did not start", p.isAlive() && System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        }
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }
}
