package com.selneria.jetaudio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The player screen's tests start from here: the real playback service, hosted for bindService, plays a queue of
 * two silent WAV files from the stand-in media database, and the screen is opened with the intent the program
 * sends (MediaUtils.openPlayer).
 */
final class PlayerFixture {
    final Application app = RuntimeEnvironment.getApplication();
    final FakeMediaStore media = FakeMediaStore.install();
    final MediaPlaybackService service = ServiceHost.host(MediaPlaybackService.class);
    final long[] ids;

    /** Queues "Song A" (3 s) and "Song B" (4 s) and plays A. */
    PlayerFixture() throws Exception {
        ids = new long[]{
                media.addTrack(wav("a.wav", 3000), "Song A", "Artist A", "Album A", "Rock", 3000, 1),
                media.addTrack(wav("b.wav", 4000), "Song B", "Artist B", "Album B", "Pop", 4000, 2)};
        service.openQueueByIds(ids, 0);
        service.play(false);
        idle();
    }

    /** A mono 8 kHz 16-bit PCM WAV of silence in the app's files dir; returns its path. */
    String wav(String name, int ms) throws Exception {
        int bytes = 8000 * ms / 1000 * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(bytes);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file.getPath();
    }

    /** Opens the player as the browsers do and lets it bind and draw. */
    MediaPlaybackActivity openPlayer() {
        MediaUtils.openPlayer(app, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        MediaPlaybackActivity player = Robolectric.buildActivity(MediaPlaybackActivity.class, intent).setup().get();
        idle();
        shadowOf(player).getNextStartedActivityForResult(); // the launch itself
        return player;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms of the main looper's clock pass (delayed clicks and messages). */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (work handed to AsyncRunner's executor ends there). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
