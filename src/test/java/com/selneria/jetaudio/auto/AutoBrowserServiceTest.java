package com.selneria.jetaudio.auto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.media_library.JMediaContentProvider;
import com.selneria.jetaudio.networkBrowser.NetworkTestSupport;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.ServiceHost;
import com.selneria.jetaudio.testing.TaggedAudio;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.MediaFile2;

/**
 * The Android Auto browser service, reached as a car host reaches it: a MediaBrowserCompat connects to it, browses
 * the library (the media database stand-in) and plays through the session token it hands out, which is the
 * playback service's.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoBrowserServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private FakeMediaStore media;
    private File music;
    private Process server;
    private MediaPlaybackService playback;
    private JMusicBrowserService auto;
    private long songA, songB;
    private long playlist;

    @Before
    public void library() throws Exception {
        media = FakeMediaStore.install();
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File a = TaggedAudio.write(new File(music, "Album A/a.mp3"));
        File b = TaggedAudio.write(new File(music, "Album B/b.mp3"));
        songA = media.addTrack(a.getPath(), "Song A", "Artist A", "Album A", "Rock", 1000, 1);
        songB = media.addTrack(b.getPath(), "Song B", "Artist B", "Album B", "Jazz", 1000, 1);
        playlist = media.addPlaylist("Mix", songA, songB);
        playback = ServiceHost.host(MediaPlaybackService.class);
        Intent intent = new Intent("android.media.browse.MediaBrowserService").setComponent(component());
        auto = Robolectric.buildService(JMusicBrowserService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                component(), auto.onBind(intent));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    /** Job: the root and its categories list the library. */
    @Test
    public void rootAndCategoriesListTheLibrary() {
        MediaBrowserCompat browser = connect();
        assertEquals("__ROOT__", browser.getRoot());
        List<String> root = ids(children(browser, browser.getRoot()));
        for (String category : new String[] {"__BY_ARTIST__", "__BY_ALBUM__", "__BY_GENRE__", "__BY_PLAYLIST__", "__BY_FOLDER__"}) {
            assertTrue(category, root.contains(category));
        }
        assertEquals(List.of("Artist A", "Artist B"), titles(children(browser, "__BY_ARTIST__")));
        List<MediaBrowserCompat.MediaItem> albums = children(browser, "__BY_ALBUM__");
        assertEquals(List.of("Album A", "Album B"), titles(albums));
        assertTrue("a shuffle item, then the album's tracks", String.valueOf(
                children(browser, albums.get(1).getMediaId()).get(1).getDescription().getTitle()).endsWith("Song B"));
        assertEquals(List.of("Jazz", "Rock"), sorted(titles(children(browser, "__BY_GENRE__"))));
        List<MediaBrowserCompat.MediaItem> playlists = children(browser, "__BY_PLAYLIST__");
        assertTrue(titles(playlists).contains("Mix"));
        assertEquals(3, children(browser, "__BY_PLAYLIST__/" + playlist).size());
        assertTrue("the music folder's subfolders", titles(children(browser, "__BY_FOLDER__")).containsAll(List.of("Album A", "Album B")));
        assertEquals("nothing played yet: recent offers shuffle all", List.of("__SHUFFLE_ALL__"),
                ids(children(browser, "__ROOT_RECENT__")));
    }

    /** Job: a category switched on in the car settings (composers) is listed with the shown ones, before hidden Songs. */
    @Test
    public void categorySwitchedOnIsListedAtTheRoot() {
        MediaUtils.getPreferences(context).edit().putBoolean("auto_display_composer", true).commit();
        MediaBrowserCompat browser = connect();
        List<String> root = ids(children(browser, browser.getRoot()));
        assertTrue(root.toString(), root.contains("__BY_COMPOSER__"));
        assertTrue(root.toString(), root.indexOf("__BY_COMPOSER__") < root.indexOf("__BY_SONG__"));
    }

    /** Job: Favourites, an automatic playlist, browses with its tracks, as its first entry plays. */
    @Test
    public void favouritesBrowseWithTheirTracks() {
        JMediaContentProvider.setRating(context, new MediaFile2(songB, "", "Song B"));
        MediaBrowserCompat browser = connect();
        String favourites = null;
        for (MediaBrowserCompat.MediaItem item : children(browser, "__BY_PLAYLIST__")) {
            favourites = context.getString(R.string.favorites).contentEquals(item.getDescription().getTitle())
                    ? item.getMediaId() : favourites;
        }
        assertEquals("__BY_PLAYLIST__/-12", favourites);
        List<MediaBrowserCompat.MediaItem> tracks = children(browser, favourites);
        assertEquals(List.of(context.getString(R.string.play_shuffle), "1. Song B"), titles(tracks));
        assertEquals(favourites + "|$0", tracks.get(1).getMediaId());
    }

    /**
     * Job: playing an item by media id and a voice search play through the playback service. The host plays through
     * the session token the browser hands out (the playback service's); Robolectric's sessions don't carry a
     * controller's commands, so the session's callback is called as the session would call it.
     */
    @Test
    public void playFromMediaIdAndFromSearch() {
        MediaBrowserCompat browser = connect();
        assertEquals(playback.getSessionToken(), browser.getSessionToken());
        MediaPlaybackService.MediaSessionCallback session = playback.new MediaSessionCallback();

        session.onPlayFromMediaId("__BY_ALBUM__/" + albumOf(browser, "Album B") + "|" + songB, null);
        waitFor("song B playing", () -> playback.isPlaying() && playback.getAudioId() == songB);

        session.onPlayFromMediaId("__BY_PLAYLIST__/" + playlist + "|$0", null);
        waitFor("the playlist's first entry playing", () -> playback.isPlaying() && playback.getAudioId() == songA);

        session.onPlayFromSearch("Song B", null);
        waitFor("the found song playing", () -> playback.isPlaying() && playback.getAudioId() == songB);
    }

    /** Job: a song of Tracks plays all songs (as "play all" reads them) from the chosen one. */
    @Test
    public void trackPlaysAllSongsFromIt() {
        MediaBrowserCompat browser = connect();
        playback.new MediaSessionCallback().onPlayFromMediaId(item(children(browser, "__BY_SONG__"), "Song B").getMediaId(), null);
        waitFor("song B playing", () -> playback.isPlaying() && playback.getAudioId() == songB);
        assertArrayEquals(new long[] {songA, songB}, playback.getQueueTrackIds());
    }

    /** Job: the Shuffle item of a composer, an album artist and an artist plays that one's tracks, shuffled. */
    @Test
    public void shuffleItemsPlayTheirTracks() throws Exception {
        long c = media.addTrack(TaggedAudio.write(new File(music, "Album C/c.mp3")).getPath(), "Song C", "Artist C",
                "Album C", "Rock", 1000, 1, 0, "Composer C", "Band C", 0);
        long d = media.addTrack(TaggedAudio.write(new File(music, "Album D/d.mp3")).getPath(), "Song D", "Artist C",
                "Album D", "Rock", 1000, 1, 0, "Composer C", null, 0);
        MediaBrowserCompat browser = connect();
        shuffle(browser, "__BY_COMPOSER__", "Composer C", c, d);
        shuffle(browser, "__BY_ALBUMARTIST__", "Band C", c);
        shuffle(browser, "__BY_ARTIST__", "Artist C", c, d);
    }

    /** Job: a network file tapped in the car plays that file, not the folder's first. */
    @Test
    public void tappedNetworkFilePlaysThatFile() throws Exception {
        String dav = davFolder();
        MediaBrowserCompat browser = connect();
        playback.new MediaSessionCallback().onPlayFromMediaId(
                item(children(browser, "__BY_NETWORK__/" + dav), "lighthouse.wav").getMediaId(), null);
        waitFor("lighthouse.wav playing", () -> playback.isPlaying() && (dav + "lighthouse.wav").equals(playback.getPath()));
    }

    /** Job: "Play all" and "Shuffle all" of a network folder that holds subfolders play its files. */
    @Test
    public void networkFolderPlaysAllAndShufflesAll() throws Exception {
        String dav = davFolder();
        MediaBrowserCompat browser = connect();
        List<MediaBrowserCompat.MediaItem> items = children(browser, "__BY_NETWORK__/" + dav);
        MediaPlaybackService.MediaSessionCallback session = playback.new MediaSessionCallback();
        session.onPlayFromMediaId(item(items, context.getString(R.string.play_all)).getMediaId(), null);
        waitFor("the first file playing", () -> playback.isPlaying() && (dav + "fog horn.wav").equals(playback.getPath()));
        assertEquals(2, playback.getQueue().size());
        playback.stop();
        session.onPlayFromMediaId(item(items, context.getString(R.string.shuffle_all)).getMediaId(), null);
        waitFor("the files shuffled", playback::isPlaying);
    }

    /** Hosts that may not browse get the empty root: a Bluetooth device, and System UI asking for recent media. */
    @Test
    public void restrictedHostsGetTheEmptyRoot() {
        assertEquals("__ROOT_EMPTY__", auto.onGetRoot("com.android.bluetooth", 1002, null).getRootId());
        Bundle recent = new Bundle();
        recent.putBoolean("android.service.media.extra.RECENT", true);
        assertEquals("__ROOT_EMPTY__", auto.onGetRoot("com.android.systemui", 1000, recent).getRootId());
        assertEquals("__ROOT__", auto.onGetRoot("com.google.android.projection.gearhead", 1000, recent).getRootId());
    }

    private ComponentName component() {
        return new ComponentName(context, JMusicBrowserService.class);
    }

    private MediaBrowserCompat connect() {
        final boolean[] connected = {false};
        MediaBrowserCompat browser = new MediaBrowserCompat(context, component(),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        connected[0] = true;
                    }
                }, null);
        browser.connect();
        waitFor("the connection", () -> connected[0]);
        return browser;
    }

    private List<MediaBrowserCompat.MediaItem> children(MediaBrowserCompat browser, String parentId) {
        final List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        final boolean[] loaded = {false};
        MediaBrowserCompat.SubscriptionCallback callback = new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaBrowserCompat.MediaItem> children) {
                items.addAll(children);
                loaded[0] = true;
            }
        };
        browser.subscribe(parentId, callback);
        waitFor("the children of " + parentId, () -> loaded[0]);
        browser.unsubscribe(parentId, callback);
        return items;
    }

    /** A WebDAV folder (rclone on loopback) with a subfolder and two files; returns its URL. */
    private String davFolder() throws Exception {
        File dav = folder.newFolder("music");
        NetworkTestSupport.writeWav(dav, "sub/inner.wav", 500);
        NetworkTestSupport.writeWav(dav, "fog horn.wav", 800);
        NetworkTestSupport.writeWav(dav, "lighthouse.wav", 1200);
        int[] port = new int[1];
        server = NetworkTestSupport.startWebDav(folder.getRoot(), "dav", "secret", port);
        return "http://dav:secret@127.0.0.1:" + port[0] + "/music/";
    }

    /** Plays the Shuffle item of the entry titled name in category and waits for exactly its tracks. */
    private void shuffle(MediaBrowserCompat browser, String category, String name, long... tracks) {
        String parent = item(children(browser, category), name).getMediaId();
        playback.new MediaSessionCallback().onPlayFromMediaId(
                item(children(browser, parent), context.getString(R.string.play_shuffle)).getMediaId(), null);
        waitFor(name + "'s tracks playing", () -> {
            long[] queue = playback.getQueueTrackIds();
            if (queue != null) {
                Arrays.sort(queue);
            }
            return playback.isPlaying() && Arrays.equals(tracks, queue);
        });
    }

    private static MediaBrowserCompat.MediaItem item(List<MediaBrowserCompat.MediaItem> items, String title) {
        for (MediaBrowserCompat.MediaItem item : items) {
            if (title.contentEquals(item.getDescription().getTitle())) {
                return item;
            }
        }
        throw new AssertionError("no item " + title + " in " + titles(items));
    }

    private String albumOf(MediaBrowserCompat browser, String title) {
        for (MediaBrowserCompat.MediaItem item : children(browser, "__BY_ALBUM__")) {
            if (title.contentEquals(item.getDescription().getTitle())) {
                return item.getMediaId().substring("__BY_ALBUM__/".length());
            }
        }
        throw new AssertionError("no album " + title);
    }

    private static List<String> ids(List<MediaBrowserCompat.MediaItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            ids.add(item.getMediaId());
        }
        return ids;
    }

    private static List<String> titles(List<MediaBrowserCompat.MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            titles.add(String.valueOf(item.getDescription().getTitle()));
        }
        return titles;
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
