package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.selneria.jetaudio.MusicBrowserActivity;
import com.selneria.jetaudio.R;

import java.util.Collections;

/**
 * The launcher shortcut of the player (API 25+), kept in step with the service: while a track is
 * open there is one dynamic "Now Playing" shortcut that opens the player, its icon showing whether
 * the track plays or is paused; with nothing open there is none. The service calls this on its
 * start, on meta, play-state and favourite changes and when it stops (the favourite state is not
 * shown by the shortcut).
 */
public class ShortcutHelper {
    private static final String ID_NOW_PLAYING = "now_playing";

    // The state last shown, so an unchanged state does not rebuild the shortcut
    private static boolean published = false;
    private static boolean lastPlaying = false;
    private static boolean lastOpen = false;

    /** Shows the shortcut for the given state, whatever was shown before. */
    public static void publishShortcuts(Context context, boolean playing, boolean open) {
        published = false;
        updateShortcuts(context, playing, open, false);
    }

    /** A new track: the play state stays the one last shown. */
    public static void updateOnMetaChanged(Context context, boolean open, boolean favorite) {
        updateShortcuts(context, lastPlaying, open, favorite);
    }

    public static void updateOnPlayStateChanged(Context context, boolean playing, boolean open, boolean favorite) {
        updateShortcuts(context, playing, open, favorite);
    }

    public static void updateShortcuts(Context context, boolean playing, boolean open, boolean favorite) {
        if (published && playing == lastPlaying && open == lastOpen) {
            return;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return;
        }
        boolean done;
        if (open) {
            // MusicBrowserActivity opens the player for the "showPlayer" extra
            Intent intent = new Intent(context, MusicBrowserActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("showPlayer", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ShortcutInfo shortcut = new ShortcutInfo.Builder(context, ID_NOW_PLAYING)
                    .setShortLabel(context.getString(R.string.nowplaying_title))
                    .setIcon(Icon.createWithResource(context, playing ? R.drawable.noti_btn_pause : R.drawable.noti_btn_play))
                    .setIntent(intent)
                    .build();
            // false while the launcher rate-limits the app: tried again on the next change
            done = manager.setDynamicShortcuts(Collections.singletonList(shortcut));
        } else {
            manager.removeAllDynamicShortcuts();
            done = true;
        }
        if (!done) {
            return;
        }
        published = true;
        lastPlaying = playing;
        lastOpen = open;
    }
}
