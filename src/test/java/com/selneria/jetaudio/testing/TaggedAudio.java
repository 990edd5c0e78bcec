package com.selneria.jetaudio.testing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Small real tagged audio files for tests: one second of silent MPEG-1 Layer III frames (.mp3) or a FLAC stream
 * header with one second of samples declared (.flac), tagged through jaudiotagger.
 */
public final class TaggedAudio {

    private TaggedAudio() {
    }

    /**
     * Writes the file (its kind by its extension, .mp3 or .flac), sets the tags given as key, value pairs and returns
     * it.
     */
    public static File write(File file, Object... tags) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(file.getName().endsWith(".flac") ? flac() : mp3());
        }
        if (tags.length > 0) {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTagOrCreateAndSetDefault();
            for (int i = 0; i < tags.length; i += 2) {
                tag.setField((FieldKey) tags[i], (String) tags[i + 1]);
            }
            audio.commit();
        }
        return file;
    }

    /** The first value of the field in the file as jaudiotagger reads it now. */
    public static String read(File file, FieldKey key) throws Exception {
        return AudioFileIO.read(file).getTagOrCreateDefault().getFirst(key);
    }

    // 38 frames of 128 kbit/s at 44.1 kHz, 417 bytes each: about one second
    private static byte[] mp3() {
        ByteBuffer buffer = ByteBuffer.allocate(38 * 417);
        for (int i = 0; i < 38; i++) {
            buffer.position(i * 417);
            buffer.put(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0x44});
        }
        return buffer.array();
    }

    // "fLaC", a last STREAMINFO block (44.1 kHz, stereo, 16 bit, 44100 samples) and a few bytes of frames
    private static byte[] flac() throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4 + 4 + 34 + 64);
        buffer.put("fLaC".getBytes("US-ASCII"));
        buffer.put((byte) 0x80).put((byte) 0).put((byte) 0).put((byte) 34);
        buffer.putShort((short) 4096).putShort((short) 4096);
        buffer.put(new byte[] {0, 0, 16, 0, 32, 0});
        // sample rate (20 bits) 44100, channels - 1 (3 bits) 1, bits - 1 (5 bits) 15, samples (36 bits) 44100
        long packed = (44100L << 44) | (1L << 41) | (15L << 36) | 44100L;
        buffer.putLong(packed);
        buffer.put(new byte[16]);
        buffer.put(new byte[] {(byte) 0xFF, (byte) 0xF8});
        return buffer.array();
    }
}
