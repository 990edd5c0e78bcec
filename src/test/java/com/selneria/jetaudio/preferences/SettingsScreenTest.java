/*
 * Opens jetAudioSettingsActivity_v2 the way the app does, through MediaUtils.openSettingsScreen on
 * a plain launcher activity. It then walks the headers and pages by tapping list rows and dialog
 * entries. Each check reads the outcome where it lands: the shared preferences, JFilePlayer's info
 * values, an open ArtistBrowserActivity, started intents, or the latest dialog and toast. Every
 * activity goes through open, which records its controller so tearDown can destroy them newest
 * first before the hosted playback service is destroyed. The main looper is idled after each tap,
 * because dialogs, page changes and result handling run as posted work.
 */
package com.selneria.jetaudio.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import com.selneria.jetaudio.ArtistBrowserActivity;
import com.selneria.jetaudio.JFilePlayer;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.testing.FakeMediaStore;
import com.selneria.jetaudio.testing.Loopers;
import com.selneria.jetaudio.testing.ServiceHost;
import com.selneria.jetaudio.ui_component.SeekBarPreference;
import com.selneria.jetaudio.utils.Twitter.JTwitterLogin;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import unnamed.FolderChooserDialog;

/** The settings screen, opened as the program opens it (MediaUtils.openSettingsScreen), its pages and what they start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private Application app;
    private SharedPreferences prefs;
    private Activity launcher;
    /**
     * Hosted in setUp and destroyed in tearDown only after the activities are gone.
     */
    private MediaPlaybackService service;
    // closed after each test: their receivers sit on the process-wide LocalBroadcastManager
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // The fake media store goes in before the service is hosted; the launcher is the activity
        // every openSettings call starts from.
        FakeMediaStore.install();
        service = ServiceHost.host(MediaPlaybackService.class);
        app = RuntimeEnvironment.getApplication();
        prefs = MediaUtils.getPreferences(app);
        launcher = open(Activity.class, new Intent(app, Activity.class));
    }

    @After
    public void tearDown() {
        // Goes from the newest controller back to the oldest and skips activities already
        // destroyed.
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        // The service is destroyed after the activities, and the last idle runs any work their
        // teardown posted.
        service.onDestroy();
        idle();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, resume and visible before it is
        // recorded.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private jetAudioSettingsActivity_v2 openSettings() {
        // openSettingsScreen only starts an intent from the launcher; the activity is built here
        // from that intent, so each call gives a new settings activity.
        MediaUtils.openSettingsScreen(launcher);
        return open(jetAudioSettingsActivity_v2.class, Shadows.shadowOf(launcher).getNextStartedActivity());
    }

    /** Taps the header with this title and gives the page it shows. */
    private static PreferenceFragment openHeader(jetAudioSettingsActivity_v2 settings, String title) {
        ListView headers = settings.getListView();
        for (int i = 0; i < headers.getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getItemAtPosition(i);
            // contentEquals lets the plain String title match the header's CharSequence.
            if (title.contentEquals(header.getTitle(settings.getResources()))) {
                headers.performItemClick(headers.getChildAt(i), i, headers.getItemIdAtPosition(i));
                idle();
                return page(settings);
            }
        }
        throw new AssertionError("no header " + title);
    }

    private static PreferenceFragment page(Activity settings) {
        List<Fragment> fragments = settings.getFragmentManager().getFragments();
        // The newest fragment is the page shown last; with no fragments this gives null and the
        // caller's next call on it throws.
        return fragments.isEmpty() ? null : (PreferenceFragment) fragments.get(fragments.size() - 1);
    }

    /** Taps the preference in the page's list, as a finger would. */
    private static void tap(PreferenceFragment page, String key) {
        ListView list = page.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        Preference preference = page.findPreference(key);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                // getChildAt counts from the first visible row, so the adapter index is shifted by
                // getFirstVisiblePosition to reach the row's view.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("not shown: " + key);
    }

    private static void chooseInDialog(int position) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    @Test
    public void eachHeaderOpensItsPage() {
        jetAudioSettingsActivity_v2 settings = openSettings();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < settings.getListView().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) settings.getListView().getItemAtPosition(i);
            // Only headers that show a fragment page are kept, as "title=class name" pairs, and
            // seven are expected.
            if (header.fragment != null) {
                titles.add(header.getTitle(settings.getResources()).toString() + "=" + header.fragment);
            }
        }
        assertEquals(7, titles.size());
        for (String entry : titles) {
            String title = entry.substring(0, entry.indexOf('='));
            // Each page opens in a settings activity of its own, so one page's state can't carry
            // into the next.
            PreferenceFragment page = openHeader(openSettings(), title);
            assertEquals(entry.substring(entry.indexOf('=') + 1), page.getClass().getName());
            assertTrue(title, ((ListView) page.getView().findViewById(android.R.id.list)).getCount() > 0);
        }
        // the pages behind pages
        String[][] inner = {
                {"Library browser", "browser_layout_options", "BrowserLayoutSettingsFragment"},
                {"Library browser", "nowplaying_options", "NowPlayingSettingsFragment"},
                {"Library browser", "browser_etc_options", "BrowserEtcSettingsFragment"},
                {"Player", "player_ui_options", "PlayerUISettingsFragment"},
                {"Player", "player_etc_options", "PlayerEtcSettingsFragment"},
                {"Other settings", "misc_etc_options", "MiscEtcSettingsFragment"}};
        // Each row names a header, the preference on its page that opens a deeper page, and that
        // deeper page's simple class name.
        for (String[] row : inner) {
            jetAudioSettingsActivity_v2 s = openSettings();
            tap(openHeader(s, row[0]), row[1]);
            assertEquals(row[2], page(s).getClass().getSimpleName());
        }
    }

    @Test
    public void layoutStyleChoiceReachesAnOpenBrowser() {
        // Opening tab 0 starts the artist browser from the launcher, so a browser is live while
        // the style is changed.
        MediaUtils.openTab(launcher, 0, false);
        ArtistBrowserActivity browser = open(ArtistBrowserActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity());
        jetAudioSettingsActivity_v2 settings = openSettings();
        tap(openHeader(settings, "Library browser"), "browser_layout_options");
        tap(page(settings), "layout_style_preferences_artist");
        assertTrue("each entry is named by its style", ShadowAlertDialog.getLatestAlertDialog().getListView()
                .getItemAtPosition(1).toString().endsWith("List (Small)"));
        // Entry 1 is stored as "0", so the stored value is the style code rather than the list
        // position, and the open browser takes it without being reopened.
        chooseInDialog(1);
        assertEquals("0", prefs.getString("layout_style_preferences_artist", null));
        assertEquals(0, browser.layoutStyle);
    }

    @Test
    public void preferencesOpenTheirScreens() {
        jetAudioSettingsActivity_v2 settings = openSettings();
        tap(openHeader(settings, "Library browser"), "root_music_folder_browse");
        assertTrue(ShadowDialog.getLatestDialog() instanceof FolderChooserDialog);

        // the player's own background picture is for the plus edition: in this free one the picker stays shut
        settings = openSettings();
        tap(openHeader(settings, "Player"), "playbackwindow_background_picture_browse");
        // Drains every activity started for a result, so a pick intent can't hide behind another
        // start.
        for (ShadowActivity.IntentForResult started; (started = Shadows.shadowOf(settings).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(Intent.ACTION_PICK, started.intent.getAction());
        }

        settings = openSettings();
        // The purchase header is matched through its string resource and starts an activity by
        // class name instead of showing a page.
        openHeader(settings, app.getString(R.string.purchase_and_unlock_title));
        assertEquals("com.selneria.jetaudio.PurchaseActivity",
                Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** Twitter can't be reached here (its address is sent to a closed local port): the login ends in its error path and the switch goes off. */
    @Test
    public void twitterLoginEndsInItsErrorPath() throws Exception {
        int closedPort;
        // Port 0 gets a free port from the system; once the socket is closed nothing in this test
        // listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String[] proxy = {"http.proxyHost", "https.proxyHost", "http.proxyPort", "https.proxyPort"};
        String[] saved = new String[proxy.length];
        for (int i = 0; i < proxy.length; i++) {
            saved[i] = System.getProperty(proxy[i]);
            // The first two names are hosts, set to loopback; the last two are ports, set to the
            // closed port.
            System.setProperty(proxy[i], i < 2 ? "127.0.0.1" : Integer.toString(closedPort));
        }
        try {
            jetAudioSettingsActivity_v2 settings = openSettings();
            tap(openHeader(settings, "Other settings"), "misc_etc_options");
            tap(page(settings), "twitter_use");
            // The settings screen starts the login screen only after its connection attempt, so
            // the looper is idled until that start appears.
            Loopers.idleUntil("the login screen", () -> Shadows.shadowOf(settings).peekNextStartedActivity() != null);
            Intent login = Shadows.shadowOf(settings).getNextStartedActivity();
            // The error toast already shows before the login screen is created, so it comes from
            // the settings side.
            assertEquals(app.getString(R.string.msg_error_connecting_twitter), ShadowToast.getTextOfLatestToast());
            JTwitterLogin screen = open(JTwitterLogin.class, login);
            // Built from the same intent, the login screen finishes at once with RESULT_CANCELED.
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(screen).getResultCode());
            // The cancel is fed back to the settings screen by hand; the default true passed to
            // getBoolean means only a stored false passes.
            Shadows.shadowOf(settings).receiveResult(login, Activity.RESULT_CANCELED, null);
            idle();
            assertFalse(prefs.getBoolean("twitter_use", true));
        } finally {
            // Each property goes back as it was, or is cleared where it had no value, so later
            // tests in the same JVM are not routed to the closed port.
            for (int i = 0; i < proxy.length; i++) {
                if (saved[i] == null) {
                    System.clearProperty(proxy[i]);
                } else {
                    System.setProperty(proxy[i], saved[i]);
                }
            }
        }
    }

    @Test
    public void seekBarPreferenceStoresItsValueAndTheEngineGetsIt() {
        jetAudioSettingsActivity_v2 settings = openSettings();
        PreferenceFragment playback = openHeader(settings, "Playback");
        // Tapping opens the preference's dialog; the bar is reached through its seekBar field.
        tap(playback, "replaygain_gain");
        SeekBarPreference gain = (SeekBarPreference) playback.findPreference("replaygain_gain");
        SeekBar bar = gain.seekBar;
        // Three right-key presses store 15 while the engine's ReplayGain_Gain reads 3, so the
        // preference and the engine use different scales.
        for (int i = 0; i < 3; i++) {
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        idle();
        assertEquals(15, prefs.getInt("replaygain_gain", 0));
        assertEquals(3, JFilePlayer.getIntInfo("ReplayGain_Gain"));
        // OK keeps the value stored while the bar moved, and the title then shows 3.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(15, prefs.getInt("replaygain_gain", 0));
        assertTrue(gain.getTitle().toString().contains("3"));
    }

    /** The gapless choice is kept as the service's mode code, and the engine gets the mode its label names; the gap's label tells its time. */
    @Test
    public void gaplessChoiceReachesTheEngineAsItsLabel() {
        PreferenceFragment playback = openHeader(openSettings(), "Playback");
        tap(playback, "Gapless_Flag");
        // Entry 2's label names a gap time and entry 3 names the gapless mode.
        assertEquals("Gap: 2 sec", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(2).toString());
        assertEquals("Gapless", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(3).toString());
        // Entry 3 is stored as "3", the engine gets Gapless 1 with XFade_Time 0, and the
        // preference title becomes the chosen label.
        chooseInDialog(3);
        assertEquals("3", prefs.getString("Gapless_Flag", null));
        assertEquals(1, JFilePlayer.getIntInfo("Gapless"));
        assertEquals(0, JFilePlayer.getIntInfo("XFade_Time"));
        assertEquals("Gapless", playback.findPreference("Gapless_Flag").getTitle().toString());
    }

    /** Below Android 8 the Android Auto page is left out; this free edition keeps the purchase header. */
    @Test
    public void headersDependOnPlatformAndEdition() {
        jetAudioSettingsActivity_v2 settings = openSettings();
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is 25, below Android 8, only while the headers are built, and finally puts the
        // real level back for the rest of the run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            settings.onBuildHeaders(headers);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        List<String> titles = new ArrayList<>();
        for (PreferenceActivity.Header header : headers) {
            titles.add(header.getTitle(settings.getResources()).toString());
        }
        assertFalse(titles.contains("Android Auto"));
        // At that level the purchase header is second from last of seven.
        assertEquals(app.getString(R.string.purchase_and_unlock_title), titles.get(titles.size() - 2));
        assertEquals(7, titles.size());
    }

    /** The album image search list offers Last.fm and album-art search: its choice is kept as search method 1 or 3. */
    @Test
    public void albumImageSearchChoiceIsKeptAsItsMethod() {
        // Method 3 is in the int preference before the screen opens.
        prefs.edit().putInt("album_image_search_method", 3).commit();
        jetAudioSettingsActivity_v2 settings = openSettings();
        // Opening the screen sets the list value to "1" for method 3; entry 0 then stores method 1
        // and entry 1 stores method 3, so the list keeps the entry position while the int keeps
        // the method.
        assertEquals("1", prefs.getString("album_image_search_method_pref", null));
        tap(openHeader(settings, "Library browser"), "album_image_search_method_pref");
        chooseInDialog(0);
        assertEquals(1, prefs.getInt("album_image_search_method", 0));
        // page gives the same Library browser page again, since it is still the newest fragment.
        tap(page(settings), "album_image_search_method_pref");
        chooseInDialog(1);
        assertEquals(3, prefs.getInt("album_image_search_method", 0));
    }
}
