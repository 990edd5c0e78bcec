package com.selneria.jetaudio.testing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import org.robolectric.RuntimeEnvironment;

/** Small real audio files for tests: PCM WAV (8 kHz, 8-bit mono) holding silence. */
public final class WavFiles {

    private WavFiles() {
    }

    /**
     * Writes count WAV files of the given length under the app's files dir (music/t0.wav...) and adds them to the
     * media database as "Title 0", "Title 1"... (artist "Artist", album "Album"); returns their ids in order.
     */
    public static long[] addTracks(FakeMediaStore media, int count, int millis) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "music");
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            File file = write(dir, "t" + i + ".wav", millis);
            ids[i] = media.addTrack(file.getPath(), "Title " + i, "Artist", "Album", "Rock", millis, i + 1);
        }
        return ids;
    }

    /** Writes dir/name as a WAV file of the given length and returns it. */
    public static File write(File dir, String name, int millis) throws IOException {
        int rate = 8000;
        int size = rate * millis / 1000;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + size).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8);
        header.put("data".getBytes()).putInt(size);
        byte[] silence = new byte[size];
        Arrays.fill(silence, (byte) 0x80);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(silence);
        }
        return file;
    }
}
