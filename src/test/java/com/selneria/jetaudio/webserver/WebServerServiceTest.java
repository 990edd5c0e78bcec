/*
 * Runs JWebServerService in-process on a free loopback port and drives it with OkHttp. setUp hosts
 * the playback service, clears MediaUtils.service, writes a 1000-byte song of known bytes under
 * files/music and picks the port. start(mode) delivers the start command and expects
 * getServerStatus to report that mode; call sends one request whose response each test closes.
 * WebDAV behaviour (ranges, PUT, MKCOL, MOVE, DELETE, Stop) is tested in mode 1, the HTML file
 * page and bulk delete in mode 0, and tearDown destroys whatever service a test built.
 */
package com.selneria.jetaudio.webserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import com.selneria.jetaudio.MediaPlaybackActivity;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.LoopbackWifi;
import com.selneria.jetaudio.testing.ServiceHost;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Wi-Fi transfer: JWebServerService started with the start command, serving a folder on a port the
 * test picks, driven by an HTTP client on 127.0.0.1. The device's Wi-Fi address is 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServerServiceTest {
    /**
     * One client is reused for every request of a test.
     */
    private final OkHttpClient http = new OkHttpClient();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Held as a field so tearDown can destroy the service however the test built it; it stays null
     * when a test starts none.
     */
    private ServiceController<JWebServerService> service;
    private File root;
    private int port;
    private byte[] song;

    @Before
    public void setUp() throws IOException {
        FakeMediaStore.install();
        ServiceHost.host(MediaPlaybackService.class);
        // a cold start: no screen has bound the service yet (an earlier test's service may still be named there)
        MediaUtils.service = null;
        LoopbackWifi.connect();
        root = new File(app.getFilesDir(), "music");
        new File(root, "sub").mkdirs();
        song = new byte[1000];
        // The (byte) cast wraps, so offset 256 holds 0 again; each offset still has a known value,
        // letting range replies be compared byte for byte.
        for (int i = 0; i < song.length; i++) {
            song[i] = (byte) i;
        }
        Files.write(new File(root, "song.mp3").toPath(), song);
        // Binding port 0 lets the system choose a free loopback port; closing the socket frees it
        // for the server to bind.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Job 1: the WebDAV server lists, sends (with a range), stores, makes, moves and deletes under its root only. */
    @Test
    public void webDavServesTheSharedFolder() throws Exception {
        start(1);
        // Depth 1 asks for the root and its direct children; 207 is the Multi-Status reply,
        // listing both the file and the folder.
        try (Response r = call("PROPFIND", "/", null, "Depth", "1")) {
            assertEquals(207, r.code());
            String body = r.body().string();
            assertTrue(body, body.contains("<D:href>/song.mp3</D:href>") && body.contains("<D:href>/sub</D:href>"));
        }
        // Range ends are inclusive: bytes 4-11 are 8 bytes, hence copyOfRange(song, 4, 12) with
        // its exclusive end, and the total length 1000 after the slash.
        try (Response r = call("GET", "/song.mp3", null, "Range", "bytes=4-11")) {
            assertEquals(206, r.code());
            assertEquals("bytes 4-11/1000", r.header("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(song, 4, 12), r.body().bytes());
        }
        // OkHttp percent-encodes the space and the "ü" in the URL; the file must appear on disk
        // under the decoded name.
        try (Response r = call("PUT", "/sub/new song \u00fc.mp3", RequestBody.create(song), "Content-Type", "audio/mpeg")) {
            assertEquals(201, r.code());
        }
        assertArrayEquals(song, Files.readAllBytes(new File(root, "sub/new song \u00fc.mp3").toPath()));
        try (Response r = call("MKCOL", "/album", null)) {
            assertEquals(201, r.code());
        }
        assertTrue(new File(root, "album").isDirectory());
        // MOVE takes its target from the Destination header, given as an absolute URL on the same
        // server.
        try (Response r = call("MOVE", "/sub/new song \u00fc.mp3", null, "Destination", url("/album/moved.mp3"))) {
            assertEquals(201, r.code());
        }
        assertTrue(new File(root, "album/moved.mp3").isFile());
        assertFalse(new File(root, "sub/new song \u00fc.mp3").exists());
        // The folder still holds moved.mp3 here, so DELETE must remove a non-empty folder; 204
        // means no body.
        try (Response r = call("DELETE", "/album", null)) {
            assertEquals(204, r.code());
        }
        assertFalse(new File(root, "album").exists());
        // a destination outside the shared folder is refused
        try (Response r = call("MOVE", "/song.mp3", null, "Destination", url("/../song.mp3"))) {
            assertEquals(403, r.code());
        }
        assertTrue(new File(root, "song.mp3").isFile());
    }

    /** Job 2: the player's Wi-Fi button starts the file server: its page lists the files, takes an upload, deletes. */
    @Test
    public void fileServerPageListsUploadsAndDeletes() throws Exception {
        // This test writes its song to external storage, which the page served after the button
        // press is expected to list.
        root = Environment.getExternalStorageDirectory();
        Files.write(new File(root, "song.mp3").toPath(), song);
        // The port goes into the preferences as a string, so the server the button starts listens
        // on the test's free port.
        app.getSharedPreferences(MediaUtils.getPrefsName(app), 0).edit().putString("wifi_transfer_port", "" + port).commit();
        MediaPlaybackActivity player = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
        player.findViewById(R.id.tb_wifi).performClick();
        // The button may start more than one service; the loop skips recorded starts until the one
        // for JWebServerService.
        Intent start = shadowOf(app).getNextStartedService();
        while (!start.getComponent().getClassName().equals(JWebServerService.class.getName())) {
            start = shadowOf(app).getNextStartedService();
        }
        // Building the service with the recorded intent delivers it; status 0 shows the button
        // started the file-page mode.
        service = Robolectric.buildService(JWebServerService.class, start).create().startCommand(0, 1);
        assertEquals(0, JWebServerService.getServerStatus());

        try (Response r = call("GET", "/", null)) {
            assertEquals(200, r.code());
            assertTrue(r.body().string().contains(">song.mp3</a>"));
        }
        // A multipart form with one part named "file" carrying the song as upload.mp3.
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "upload.mp3", RequestBody.create(song, MediaType.get("audio/mpeg"))).build();
        try (Response r = call("POST", "/", form)) {
            assertEquals(200, r.code());
            assertTrue(r.body().string().contains(">upload.mp3</a>"));
        }
        assertArrayEquals(song, Files.readAllBytes(new File(root, "upload.mp3").toPath()));
        try (Response r = call("DELETE", "/upload.mp3", null)) {
            assertEquals(200, r.code());
        }
        assertFalse(new File(root, "upload.mp3").exists());
    }

    /** Job 2: deleting a folder of more than 100 songs takes every one of them out of the media library. */
    @Test
    public void deletedFolderOfManySongsLeavesTheLibrary() throws Exception {
        // A fresh fake media store replaces the one from setUp, so after the delete the query
        // below counts only these files.
        FakeMediaStore media = FakeMediaStore.install();
        File album = new File(root, "album");
        album.mkdirs();
        for (int i = 0; i < 101; i++) {
            File file = new File(album, i + ".mp3");
            Files.write(file.toPath(), song);
            media.addFile(file, "Song " + i, "Artist", 1000);
        }
        start(0);
        // The trailing slash addresses the folder; afterwards the folder is gone and a query over
        // all external audio rows must return none.
        try (Response r = call("DELETE", "/album/", null)) {
            assertEquals(200, r.code());
        }
        assertFalse(album.exists());
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** Job 3: Stop in the service's notification stops the server and closes its port. */
    @Test
    public void stopClosesThePort() throws Exception {
        start(1);
        // A successful connect shows the port is open before Stop is pressed.
        new Socket(InetAddress.getLoopbackAddress(), port).close();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 carries Stop as its first action; getSavedIntent reads the
        // intent inside the PendingIntent without sending it.
        Notification shown = shadowOf(notifications).getNotification(1);
        Intent stop = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        // The Stop intent reaches the same service as a second start command (startId 2); status
        // -1 means no server runs.
        service.withIntent(stop).startCommand(0, 2);
        assertEquals(-1, JWebServerService.getServerStatus());
        // Only a refused connection, thrown as IOException, passes; a connect that succeeds fails
        // the test.
        try {
            new Socket(InetAddress.getLoopbackAddress(), port).close();
            throw new AssertionError("the port is still open");
        } catch (IOException expected) {
        }
    }

    /** Ranges: an open end runs to the end of the file, a suffix gives the last bytes; decomposed names are stored composed. */
    @Test
    public void rangesAndNames() throws Exception {
        start(1);
        // An open end runs to the last byte: 990 through 999, 10 bytes.
        try (Response r = call("GET", "/song.mp3", null, "Range", "bytes=990-")) {
            assertEquals(206, r.code());
            assertArrayEquals(Arrays.copyOfRange(song, 990, 1000), r.body().bytes());
        }
        // A suffix range counts from the end: the last 3 of 1000 bytes are 997 through 999.
        try (Response r = call("GET", "/song.mp3", null, "Range", "bytes=-3")) {
            assertEquals(206, r.code());
            assertEquals("bytes 997-999/1000", r.header("Content-Range"));
        }
        // "u" followed by U+0308 is the decomposed form; the file must exist under the single
        // precomposed "ü" (U+00FC).
        try (Response r = call("PUT", "/u\u0308ber.mp3", RequestBody.create(song), "Content-Type", "audio/mpeg")) {
            assertEquals(201, r.code());
        }
        assertTrue(new File(root, "\u00fcber.mp3").isFile());
    }

    /** A port that is already taken: the start fails, the user is told, and the service stops itself. */
    @Test
    public void busyPortStopsTheService() throws Exception {
        // The socket holds the port for the whole block, so the server's bind on it fails while
        // the test checks the outcome.
        try (ServerSocket busy = new ServerSocket(port)) {
            Intent intent = new Intent(app, JWebServerService.class).setAction("com.selneria.jetaudio.webserverservicecommand.start")
                    .putExtra("root_path", root.getPath()).putExtra("port", port).putExtra("mode", 0);
            service = Robolectric.buildService(JWebServerService.class, intent).create().startCommand(0, 1);
            // Lets the main-looper work after the failed start run, such as the toast and the
            // service stopping itself.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertEquals(app.getString(R.string.wifi_transfer_start_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    /** A file moved onto its own name keeps its contents. */
    @Test
    public void fileMovedOntoItselfIsKept() throws Exception {
        start(1);
        // A MOVE onto the same URL answers 204, and the file must still hold all 1000 bytes.
        try (Response r = call("MOVE", "/song.mp3", null, "Destination", url("/song.mp3"))) {
            assertEquals(204, r.code());
        }
        assertArrayEquals(song, Files.readAllBytes(new File(root, "song.mp3").toPath()));
    }

    private void start(int mode) {
        Intent intent = new Intent(app, JWebServerService.class).setAction("com.selneria.jetaudio.webserverservicecommand.start")
                .putExtra("root_path", root.getPath()).putExtra("port", port).putExtra("mode", mode);
        service = Robolectric.buildService(JWebServerService.class, intent).create().startCommand(0, 1);
        // Idling first lets the start finish before its status is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mode, JWebServerService.getServerStatus());
    }

    /**
     * Used both for request URLs and for Destination header values.
     */
    private String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    private Response call(String method, String path, RequestBody body, String... headers) throws IOException {
        // OkHttp refuses a body on GET, so GET and DELETE keep the null passed in while any other
        // method without a body sends an empty one.
        Request.Builder request = new Request.Builder().url(url(path)).method(method,
                body == null && !method.equals("GET") && !method.equals("DELETE") ? RequestBody.create(new byte[0]) : body);
        // Extra headers come as name, value pairs; header replaces any earlier value of the same
        // name.
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        // The call runs synchronously; the caller owns the Response and must close it, which each
        // test does with try-with-resources.
        return http.newCall(request.build()).execute();
    }
}
