package com.selneria.jetaudio.auto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;
import com.selneria.jetaudio.testing.FakeMediaStore;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.AlbumArtLoader;

/**
 * The icons of the Auto browser's items: the host opens the item's icon URI (content://...JAutoContentProvider/...)
 * through its ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoArtProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void library() {
        FakeMediaStore.install();
    }

    /** Job: an album's icon is the album art the app has downloaded for it. */
    @Test
    public void albumIconIsItsDownloadedArt() throws Exception {
        File art = AlbumArtLoader.getCacheFile(context, -1, 12, -1, null);
        art.getParentFile().mkdirs();
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(art)) {
            out.write(picture);
        }
        assertArrayEquals(picture, read("album/12"));
    }

    /** Items without art get the default picture of their kind; a malformed id is "not found". */
    @Test
    public void missingArtGivesTheDefaultPicture() throws Exception {
        byte[] album = read("album/13");
        assertTrue(album.length > 0);
        assertArrayEquals(album, Files.readAllBytes(new File(context.getCacheDir(), "defimage_album_200").toPath()));
        byte[] song = read("song/99");
        assertArrayEquals(song, Files.readAllBytes(new File(context.getCacheDir(), "defimage_track_200").toPath()));
        try {
            read("album/x");
            fail("a malformed id must not be served");
        } catch (FileNotFoundException expected) {
        }
    }

    private byte[] read(String path) throws Exception {
        Uri uri = Uri.withAppendedPath(JAutoContentProvider.CONTENT_URI, path);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
