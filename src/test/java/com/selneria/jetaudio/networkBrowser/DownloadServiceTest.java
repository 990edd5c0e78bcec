/*
 * Tests downloads started from the network tab and run by JDownloadService, copying from the SMB2
 * test server into the public Music folder. startDownload opens the Music share, picks Download on
 * a folder and waits for the tab's task to finish. Each test then builds the service from the
 * intent the tab started, delivers it with startCommand, and drains the IntentService worker
 * looper and then the main looper. The cancel tests pause the worker so that the exit command from
 * the toolbar is delivered before the copy runs. The last test reuses the same service for a
 * second download.
 */
package com.selneria.jetaudio.networkBrowser;

import static com.selneria.jetaudio.networkBrowser.NetworkTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import com.selneria.jetaudio.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Downloads from the network tab through JDownloadService, from the SMB2 server of .ci/servers
 * into the download folder (the public Music folder).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Runs once for the class, before any test opens the network tab.
     */
    @BeforeClass
    public static void noNetbios() {
        noBroadcasts();
    }

    /** Download on a folder copies its audio files, with their subfolders and times, into the download folder. */
    @Test
    public void folderIsDownloaded() throws Exception {
        File dir = smbFolder("tab-download");
        File one = writeWav(dir, "one.wav", 1000);
        File two = writeWav(dir, "sub/two.wav", 2000);
        // A non-audio file in the folder, which must not be copied.
        Files.write(new File(dir, "notes.txt").toPath(), "not audio".getBytes());
        // A fixed modification time, checked on the copy below to show that times are kept.
        one.setLastModified(1600000000000L);
        JNetworkBrowserActivity tab = startDownload("tab-download");
        // The service is built from the intent the tab started, so it carries the files the
        // download task handed over.
        ServiceController<JDownloadService> service = Robolectric.buildService(JDownloadService.class, nextService()).create();
        service.startCommand(0, 1);
        // The copy runs on the IntentService worker thread, so that looper has to be drained
        // before the main one.
        workerOf(service).idle();
        shadowOf(Looper.getMainLooper()).idle();

        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "tab-download");
        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(new File(target, "one.wav").toPath()));
        assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(new File(target, "sub/two.wav").toPath()));
        assertFalse(new File(target, "notes.txt").exists());
        assertEquals(1600000000000L, new File(target, "one.wav").lastModified());
        NotificationManager notifications = (NotificationManager) tab.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted with id 3, whose title must be the finished message.
        Notification result = shadowOf(notifications).getNotification(3);
        assertNotNull(result);
        assertEquals(tab.getString(R.string.download_finished_title), shadowOf(result).getContentTitle());
    }

    /** Cancel on the download toolbar stops the download: nothing is left in the download folder. */
    @Test
    public void downloadIsCancelled() throws Exception {
        File dir = smbFolder("tab-cancel");
        writeWav(dir, "long.wav", 60000);
        JNetworkBrowserActivity tab = startDownload("tab-cancel");
        ServiceController<JDownloadService> service = Robolectric.buildService(JDownloadService.class, nextService()).create();
        ShadowLooper worker = workerOf(service);
        // Holding the worker keeps the download queued until the exit command has been delivered.
        worker.pause();
        service.startCommand(0, 1);
        tab.findViewById(R.id.download_progress_cancel).performClick();
        Intent exit = nextService();
        assertEquals("com.selneria.jetaudio.downloadservicecommand.exit", exit.getAction());
        // The exit command is delivered as start id 2, while the first download is still waiting
        // on the paused worker.
        service.withIntent(exit).startCommand(0, 2);
        worker.unPause();
        worker.idle();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1, service.get().resultCode);
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "tab-cancel");
        // After the cancel, no partial copy of the file may remain.
        assertFalse(new File(target, "long.wav").exists());
    }

    /** After a cancelled download, the next download in the same service runs to the end. */
    @Test
    public void downloadAfterCancelRuns() throws Exception {
        // A long file to cancel and a short one to download afterwards, in two separate folders of
        // the same share.
        writeWav(smbFolder("tab-cancel2"), "long.wav", 60000);
        File again = writeWav(smbFolder("tab-again"), "again.wav", 1000);
        JNetworkBrowserActivity tab = startDownload("tab-cancel2");
        ServiceController<JDownloadService> service = Robolectric.buildService(JDownloadService.class, nextService()).create();
        ShadowLooper worker = workerOf(service);
        worker.pause();
        service.startCommand(0, 1);
        tab.findViewById(R.id.download_progress_cancel).performClick();
        service.withIntent(nextService()).startCommand(0, 2);
        worker.unPause();
        worker.idle();
        shadowOf(Looper.getMainLooper()).idle();

        // The second download is picked on the same tab, which is still showing the Music share.
        contextMenu(tab, "tab-again", tab.getString(R.string.download) + "...");
        waitFor("download task", () -> !tab.busy);
        // The same service object that received the exit command runs this download, so the cancel
        // must not carry over to it.
        service.withIntent(nextService()).startCommand(0, 3);
        worker.idle();
        shadowOf(Looper.getMainLooper()).idle();

        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "tab-again");
        assertArrayEquals(Files.readAllBytes(again.toPath()), Files.readAllBytes(new File(target, "again.wav").toPath()));
    }

    /** Opens the Music share and picks Download on the folder; the download task hands the files to the service. */
    private static JNetworkBrowserActivity startDownload(String folder) throws Exception {
        JNetworkBrowserActivity tab = openNetworkTab();
        addServer(tab, SMB2_HOST + "/music", "Music", "", "");
        open(tab, "Music");
        contextMenu(tab, folder, tab.getString(R.string.download) + "...");
        // The tab is no longer busy once the download task has started the service.
        waitFor("download task", () -> !tab.busy);
        return tab;
    }

    /** The next start of JDownloadService (the screens start the playback service too). */
    private static Intent nextService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        do {
            // Each call takes one started intent off the queue. Intents for other services, such
            // as playback, are skipped, and the test fails if the queue runs out first.
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(intent);
        } while (!intent.getComponent().getClassName().equals(JDownloadService.class.getName()));
        return intent;
    }

    /** The looper of the IntentService's worker thread. */
    private static ShadowLooper workerOf(ServiceController<JDownloadService> service) {
        // mServiceLooper is IntentService's own field, reached by reflection so the test can pause
        // and drain the worker thread.
        return shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper"));
    }
}
