package com.selneria.jetaudio;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.text.TextUtils;
import android.widget.Toast;

import com.getpebble.android.kit.PebbleKit;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_4x1;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_4x2;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_4x3;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_4x4;
import com.selneria.jetaudio.widget.MediaAppWidgetProvider_5x5;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;
import unnamed.EffectParamNames;
import unnamed.EqParamNames;
import unnamed.FeatureFlags;
import unnamed.LogUtils;
import unnamed.PathUtils;
import unnamed.PlaylistItem;
import unnamed.SettingsUtils;
import unnamed.StringUtils;
import unnamed.TrackInfo;
import unnamed.TtsAnnouncer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaPlaybackService extends Service implements SensorEventListener, AudioManager.OnAudioFocusChangeListener {
    public final int actionPlay;
    public final int actionPause;
    public final int actionFlag;
    public static int counter = 0;
    public static int broadcastCount = 0;
    public static int baseCount = 0;
    public static int connectionState = 1;
    public static TtsAnnouncer cacheHelper = null;
    public PlaybackEngine engine;
    public IBinder binder = new LocalBinder();
    public int shuffleMode = 0;
    public int repeatMode = 0;
    public int itemCount = 0;
    public long[] queueIds = null;
    public Vector<Integer> playOrder = new Vector<Integer>(500);
    public ArrayList<PlaylistItem> queue = new ArrayList<>();
    public TrackInfo playlist = new TrackInfo();
    public int queuePosition = -1;
    public long bookmarkPosition = 0;
    public long lastPosition = 0;
    public Vector<Integer> history = new Vector<Integer>(500);
    public Vector<Integer> randomHistory = new Vector<Integer>(100);
    public Vector<Integer> nextQueue = new Vector<Integer>(100);
    public final RandomPicker randomPicker = new RandomPicker();
    public BroadcastReceiver mediaButtonReceiver2 = null;
    public boolean bound = false;
    public boolean crossfadeEnabled = false;
    public int crossfadeTime = 0;
    public int duckCount = 0;
    public String currentPath;
    public int currentProgress = 0;
    public int cachedWidth;
    public int cachedHeight;
    public int cachedPosition;
    public int cachedDuration;
    public MediaAppWidgetProvider_4x1 widget4x1 = MediaAppWidgetProvider_4x1.getInstance();
    public MediaAppWidgetProvider_4x2 widget4x2 = MediaAppWidgetProvider_4x2.getInstance();
    public MediaAppWidgetProvider_4x3 widget4x3 = MediaAppWidgetProvider_4x3.getInstance();
    public MediaAppWidgetProvider_4x4 widget4x4 = MediaAppWidgetProvider_4x4.getInstance();
    public MediaAppWidgetProvider_5x5 widget5x5 = MediaAppWidgetProvider_5x5.getInstance();
    public int cacheIndex = -1;
    public int cacheCol;
    public int cacheRow;
    public PebbleKit.PebbleAckReceiver pebbleAckReceiver = null;
    public RemoteControlClient remoteClient = null;

    public enum AudioFocusState {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused;

        AudioFocusState() {
        }
    }

    public boolean hasAudioFocus;
    public AudioFocusRequest audioFocusRequest;

    public int audioFocusState;
    public PhoneStateListener phoneStateListener;
    public SharedPreferences prefs;
    public BroadcastReceiver headsetReceiver;
    public long lastUpdateTime;
    public final int am3dFlag;
    public final int delayMs;

    public class SleepTimer extends CountDownTimer {
        public boolean running = false;
        public long remainingMillis;

        public SleepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Seeded with the full duration so getRemainingMillis is valid before the first tick.
            // running is set here, not when start() is called.
            this.remainingMillis = millisInFuture;
            this.running = true;
        }

        public long getRemainingMillis() {
            return this.remainingMillis;
        }

        @Override
        public void onFinish() {
            this.running = false;
            boolean showToast = false;
            int state = MediaPlaybackService.this.getEngineState();
            // Only engine states other than 1 and 3 are stopped with a fade and get the toast. The
            // playing flag is cleared in every case.
            if (state != 3 && state != 1) {
                MediaPlaybackService.this.stopWithFade(false);
                showToast = true;
            }
            if (showToast) {
                MediaPlaybackService.this.makeToast(getResources().getString(R.string.timer_finish_message),
                        Toast.LENGTH_LONG).show();
            }
            MediaPlaybackService.setPlayingState(MediaPlaybackService.this, false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            this.remainingMillis = millisUntilFinished;
        }
    }

    /**
     * Picks indices for random play so that the same index is not returned twice in a row.
     */
    public static class RandomPicker {
        public Random random = new Random();
        public int lastIndex;

        public RandomPicker() {}

        // Picks a random index below max, avoiding the previous pick when more than one choice exists
        public int nextRandomIndex(int max) {
            int next;
            // nextInt runs before the max > 1 test, so max must be at least 1 or nextInt throws.
            // With max == 1 the loop exits after one draw and may repeat the last index. lastIndex
            // starts at 0, so with max > 1 the first pick is never 0.
            while ((next = this.random.nextInt(max)) == this.lastIndex && max > 1) {
                continue;
            }
            this.lastIndex = next;
            return lastIndex;
        }
    }

    public class FadeInTimer extends CountDownTimer {
        public int state = 1;
        public boolean running = false;

        public FadeInTimer(long millis, long interval, int state) {
            super(millis, interval);
            this.state = state;
            this.running = true;
        }

        @Override
        public void onFinish() {
            MediaPlaybackService.setPendingSeekMs(MediaPlaybackService.this, -1L);
            this.running = false;
            // A negative state requests focus when the timer ends, and a positive state abandons
            // it. -2 and 2 pass true, other values pass false. State 0 only clears the pending
            // seek.
            if (this.state < 0) {
                if (this.state == -2) {
                    MediaPlaybackService.tryRequestFocus(MediaPlaybackService.this, true);
                } else {
                    MediaPlaybackService.tryRequestFocus(MediaPlaybackService.this, false);
                }
            } else if (this.state > 0) {
                if (this.state == 2) {
                    MediaPlaybackService.tryAbandonFocus(MediaPlaybackService.this, true);
                } else {
                    // If abandoning with false reports failure, it is retried once with true.
                    if (!MediaPlaybackService.tryAbandonFocus(MediaPlaybackService.this, false)) {
                        MediaPlaybackService.tryAbandonFocus(MediaPlaybackService.this, true);
                    }
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The 300 ms margin keeps the pending value ahead of the remaining fade time. For
            // example, 700 ms left stores 1000. onFinish resets it to -1.
            MediaPlaybackService.setPendingSeekMs(MediaPlaybackService.this, millisUntilFinished + 300L);
        }
    }

    /**
     * Every call goes through JFilePlayer's static methods, so all engine instances drive the same
     * player state.
     */
    public class PlaybackEngine {
        public static void accessLoadBgvProfile(PlaybackEngine engine, String profileName) {
            engine.loadBgvProfile(profileName);
        }

        public static void accessApplyAm3dSettings(PlaybackEngine engine, int[] paramArray) {
            engine.applyAm3dSettings(paramArray);
        }

        public void setIntInfos(String[] paramNames, int[] paramValues) {
            if (paramValues == null) return;
            // A null value array or a length mismatch sends nothing. An exception stops the loop,
            // leaving earlier parameters already applied.
            if (paramNames.length != paramValues.length) return;
            try {
                for (int i = 0; i < paramValues.length; ++i)
                    JFilePlayer.setIntInfo(paramNames[i], paramValues[i]);
            } catch (Exception ex) {
            }
        }

        public final void loadBgvProfile(String profileName) {
            String bgvProfile = "";
            InputStream is = null;

            if (profileName != null && !profileName.isEmpty()) {
                // A null or empty name falls back to the default headphones profile.
                bgvProfile = "BGV_Profiles/" + profileName + ".bgvx";
            } else {
                bgvProfile = "BGV_Profiles/Headphones/[Phoenix Headphones].bgvx";
            }
            try {
                is = getAssets().open(bgvProfile);
            } catch (Exception e) {
                // replace() rewrites every "bgvx" in the path, including any inside the profile
                // name. If neither asset opens, no profile data is sent.
                String bgvProfileFallback = bgvProfile.replace("bgvx", "bgva");
                try {
                    is = getAssets().open(bgvProfileFallback);
                } catch (Exception e2) {

                }
            }
            if (is != null) {
                try {
                    byte[] bProfile = new byte[4096];
                    // At most 4096 bytes from a single read are passed, and size is whatever that
                    // read returned.
                    int size = is.read(bProfile, 0, bProfile.length);
                    JFilePlayer.setByteArrayInfo("BGV_Profile", bProfile, size);
                } catch (Exception e) {

                } finally {
                    try {
                        is.close();
                    } catch (Exception e) {

                    }
                }
            }
        }

        public final void applyAm3dSettings(int[] paramArray)
        {
            PlaybackEngine.this.setIntInfos(EffectParamNames.names, paramArray);
        }

        public byte[] getByteInfo(String name) {
            try {
                return JFilePlayer.getByteArrayInfo(name);
            } catch (Exception ex) {
                return null;
            }
        }

        public void close() {
            JFilePlayer.close();
        }

        public long getLength() {
            return JFilePlayer.getLength();
        }

        public int getIntInfo(String name) {
            return JFilePlayer.getIntInfo(name);
        }

        public int getMode() {
            return JFilePlayer.getMode();
        }

        public long getCurrentTime() {
            return JFilePlayer.getCurrentTime();
        }

        public String getStringInfo(String name, String encoding) {
            return getDecodedStringInfo(name, encoding, true);
        }

        public PlaybackEngine(Context context, Handler h) {
            // The handler is set before init, and the output flags are sent only after init,
            // before initEffects pushes the stored effect settings.
            JFilePlayer.setHandler(h);
            JFilePlayer.init(context);
            JFilePlayer.setIntInfo("ExtSfx", MediaPlaybackService.getPrefs(MediaPlaybackService.this).getBoolean(
                    "ext_sfx_FLAG", false) ? 1 : 0);
            JFilePlayer.setIntInfo("OutputResolution", MediaPlaybackService.getPrefs(MediaPlaybackService.this).getBoolean(
                    "hra_engine_FLAG2", false) ? 1 : 0);
            initEffects();
        }

        public void initEffects() {
            LogUtils.log("SFX_PROFILE: InitEngineEffect");
            SharedPreferences settings = MediaPlaybackService.getPrefs(MediaPlaybackService.this);
            Context context = MediaPlaybackService.this.getApplicationContext();
            JFilePlayer.setIntInfo("Pan",
                    settings.getInt(SettingsUtils.getPanKey(context), 100) - 100);
            JFilePlayer.setIntInfo("Preamp",
                    settings.getInt(SettingsUtils.getPreampKey(context), 10) - 10);

            JFilePlayer.setIntInfo("Pitch_Correction",
                    settings.getBoolean("pitch_correction_FLAG", true) ? 1 : 0);

            JFilePlayer.setIntInfo("Mono_Output", settings.getBoolean("mono_output_FLAG", false) ? 1 : 0);
            // The replay-gain values are cached on the service because both open paths resend them
            // after doOpen. They must be cached before they are read back below.
            MediaPlaybackService.setCachedWidth(MediaPlaybackService.this,
                    settings.getBoolean("replaygain_combined", false)
                    ? 1
                    : 0);
            MediaPlaybackService.setCachedHeight(MediaPlaybackService.this,
                    settings.getBoolean("replaygain_flag", false)
                    ? 1
                    : 0);
            // The stored gain is offset by 12. The default 12 sends 0, and 18 sends 6.
            MediaPlaybackService.setCachedCol(MediaPlaybackService.this,
                    settings.getInt("replaygain_gain", 12) - 12);
            JFilePlayer.setIntInfo("ReplayGain_Combined", MediaPlaybackService.getCachedWidth(MediaPlaybackService.this));
            JFilePlayer.setIntInfo("ReplayGain_Flag", MediaPlaybackService.getCachedHeight(MediaPlaybackService.this));
            JFilePlayer.setIntInfo("ReplayGain_Gain", MediaPlaybackService.getCachedCol(MediaPlaybackService.this));
            applyEqualizerSettings(SettingsUtils.getEqSettings(context, -1));

            JFilePlayer.setIntInfo("EQ_Flag", settings.getBoolean(SettingsUtils.getEqFlagKey(context), true) ? 1 : 0);
            // The gain count is stored as a string with a default of "32". A non-numeric stored
            // value makes parseInt throw out of initEffects.
            this.setIntArrayInfo("EQ_Gains", SettingsUtils.getEqGains(context, Integer.parseInt(settings.getString(SettingsUtils.getEqGainsKey(context), Integer.toString(32)))));
            if (FeatureFlags.isBgvEnabled()) {
                JFilePlayer.setIntInfo("BGV_Flag",
                        settings.getBoolean(SettingsUtils.getBgvFlagKey(context), false) ? 1 : 0);
                JFilePlayer.setIntInfo("BGV_HEAR_Flag",
                        settings.getBoolean(SettingsUtils.getBgvHearKey(context), false) ? 1 : 0);
                int bgvMode = settings.getInt(SettingsUtils.getBgvModeKey(context), 0);
                String profileName = "";
                switch (bgvMode)
                {
                    case 0:
                        profileName = "Headphones/" + settings.getString(
                                SettingsUtils.getHeadphonesProfileKey(context), "[Phoenix Headphones]");
                        break;
                    case 1:
                        profileName = "Speakers/" + settings.getString(
                                SettingsUtils.getSpeakersProfileKey(context), "[Toledo Speakers]");
                        break;
                    case 2:
                        profileName = "Bluetooth/" + settings.getString(
                                SettingsUtils.getBluetoothProfileKey(context), "[Las Vegas General]");
                        break;
                    // Any other mode gives an empty name, which loadBgvProfile maps to the default
                    // headphones profile.
                    default:
                        profileName = "";
                        break;
                }
                this.loadBgvProfile(profileName);
                JFilePlayer.setIntInfo("BGV_HP_Flag",
                        settings.getBoolean(SettingsUtils.getBgvHpFlagKey(context, bgvMode), false) ? 1 : 0);
                JFilePlayer.setIntInfo("BGV_HP_Mode", settings.getInt(SettingsUtils.getBgvHpModeKey(context, bgvMode), 0));
            }
            if (FeatureFlags.isAm3dEnabled()) {
                JFilePlayer.setIntInfo("AM3D_Flag",
                        settings.getBoolean(SettingsUtils.getAm3dFlagKey(context), false) ? 1 : 0);
                applyAm3dSettings(SettingsUtils.getAm3dSettings(context, -1));
            }
            if (FeatureFlags.isXtalEnabled()) {
                JFilePlayer.setIntInfo("XTAL_Flag",
                        settings.getBoolean(SettingsUtils.getXtalFlagKey(context), false) ? 1 : 0);
                JFilePlayer.setIntInfo("XTAL_Depth",
                        settings.getInt(SettingsUtils.getXtalDepthKey(context), 50));
                JFilePlayer.setIntInfo("XTAL_Mode", settings.getInt(SettingsUtils.getXtalModeKey(context), 0));
            }
        }

        public void applyEqualizerSettings(int[] params)
        {
            PlaybackEngine.this.setIntInfos(
                    EqParamNames.names, params);
            // params needs at least 15 entries. Entries 13 and 14 are cached even when setIntInfos
            // sends nothing, and doOpen reads them on every open.
            MediaPlaybackService.setCachedDuration(MediaPlaybackService.this, params[13]);
            MediaPlaybackService.setCachedPosition(MediaPlaybackService.this, params[14]);
        }

        public boolean isOpen() {
            return JFilePlayer.isOpen();
        }

        public boolean openWithCrossfade(String path, int duration) {
            try {
                boolean ok = false;
                if (path.startsWith("content://")) {
                    path = SettingsUtils.resolveContentUri(MediaPlaybackService.this, path);
                }
                MediaPlaybackService.releaseAudioResources(MediaPlaybackService.this);
                // A crossfade into the next track is tried first. Only a fresh doOpen resends the
                // replay-gain values. Here they are sent whether or not doOpen succeeded.
                if (JFilePlayer.doXFadeForNext(MediaPlaybackService.getLastPlayCount(MediaPlaybackService.this), path, duration)) {
                    ok = true;
                } else {
                    ok = JFilePlayer.doOpen(path, duration,
                            MediaPlaybackService.getLastRouteType(MediaPlaybackService.this),
                            MediaPlaybackService.getLastSkipCount(MediaPlaybackService.this),
                            MediaPlaybackService.getCachedDuration(MediaPlaybackService.this),
                            MediaPlaybackService.getCachedPosition(MediaPlaybackService.this),
                            MediaPlaybackService.getCachedRow(MediaPlaybackService.this));
                    setIntInfo("ReplayGain_Combined", MediaPlaybackService.getCachedWidth(MediaPlaybackService.this));
                    setIntInfo("ReplayGain_Flag", MediaPlaybackService.getCachedHeight(MediaPlaybackService.this));
                    setIntInfo("ReplayGain_Gain", MediaPlaybackService.getCachedCol(MediaPlaybackService.this));
                }
                return ok;
            } catch (Exception ex) {
                return false;
            }
        }

        /**
         * Returns 1 when the crossfade took the track, 2 after a successful fresh open, and 0 when
         * both fail. The engine monitor serialises concurrent opens.
         */
        public int openForPlayback(int mode, String path, int fadeDuration) {
            synchronized (this) {
                if (JFilePlayer.doXFadeForNext(mode, path, fadeDuration)) {
                    return 1;
                }

                if (JFilePlayer.doOpen(path, fadeDuration,
                        MediaPlaybackService.getLastRouteType(MediaPlaybackService.this),
                        MediaPlaybackService.getLastSkipCount(MediaPlaybackService.this),
                        MediaPlaybackService.getCachedDuration(MediaPlaybackService.this),
                        MediaPlaybackService.getCachedPosition(MediaPlaybackService.this),
                        MediaPlaybackService.getCachedRow(MediaPlaybackService.this))) {
                    // Replay-gain values are sent only after a successful open.
                    setIntInfo("ReplayGain_Combined", MediaPlaybackService.getCachedWidth(MediaPlaybackService.this));
                    setIntInfo("ReplayGain_Flag", MediaPlaybackService.getCachedHeight(MediaPlaybackService.this));
                    setIntInfo("ReplayGain_Gain", MediaPlaybackService.getCachedCol(MediaPlaybackService.this));
                    return 2;
                }
                return 0;
            }
        }

        public void stopPlayback() {
            JFilePlayer.stop();
        }

        public void startPlayback(boolean useFade) {
            if (!useFade) {
                // The two calls differ only in the third argument, which is 1 when fading.
                JFilePlayer.doStartPlayback(0, 2000, 0, 0);
            } else {
                JFilePlayer.doStartPlayback(0, 2000, 1, 0);
            }
        }

        public boolean setIntInfo(String name, int value) {
            return JFilePlayer.setIntInfo(name, value);
        }

        public void setIntArrayInfo(String name, int[] values) {
            JFilePlayer.setIntArrayInfo(name, values, values.length);
        }

        public void setStrInfo(String name, String value) {
            JFilePlayer.setStrInfo(name, value);
        }

        public void togglePause(boolean useFade) {
            if (useFade) {
                // In mode 2 the pause fades out. Otherwise, local files resume faded in.
                if (getMode() == 2) {
                    JFilePlayer.setIntInfo("FadeOutPause", 1);
                } else if (!PathUtils.isNetworkUrl(MediaPlaybackService.getPlaybackQueue(MediaPlaybackService.this).getPath())) {
                    int currPos = JFilePlayer.getCurrentTime();
                    // Local files resume 1000 ms earlier, so the fade-in does not swallow audio.
                    // For example, a pause at 5000 ms resumes from 4000. Positions at or below
                    // 1000 ms are not moved. Network URLs skip both the rewind and the fade-in.
                    if (currPos > 1000) {
                        JFilePlayer.seek(
                                currPos - 1000);
                    }
                    JFilePlayer.setIntInfo("FadeInResume", 1);
                }
            }
            JFilePlayer.pause_or_resume();
        }

        public long seekTo(long msec) {
            // The position is cast to int. The requested msec is returned, not the position the
            // player settled on.
            JFilePlayer.seek((int) msec);
            MediaPlaybackService.sendBroadcastAction(MediaPlaybackService.this, "com.selneria.jetaudio.playstatechanged");
            return msec;
        }

        public String getDecodedStringInfo(String name, String encoding,
                                           boolean replaceUnicodeInputPlus) {
            try {
                byte[] valueBytes = JFilePlayer.getByteArrayInfo(name);
                if (null != valueBytes) {
                    if (TextUtils.isEmpty(encoding)) {
                        // A null or empty encoding defaults to ISO-8859-1, which maps every byte
                        // to a character.
                        encoding = "8859_1";
                    }
                    return StringUtils.decodeBytes(valueBytes, encoding,
                            replaceUnicodeInputPlus);
                }
                // Missing data gives an empty string, while an exception gives null, so callers
                // must handle both.
                return "";
            } catch (Exception ex) {
                return null;
            }
        }

        public void resetTrial() {
            JFilePlayer.setIntInfo("Trial_Reset", 0);
        }
    }
}
