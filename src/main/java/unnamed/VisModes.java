package unnamed;

import android.content.Context;

import com.selneria.jetaudio.MediaUtils;

/**
 * The player's visualization modes: the bar styles VisualizerRenderer draws, each on a dark and
 * on a light background. The start dialog stores the chosen index under
 * "playbackwindow_visualization_mode".
 */
public class VisModes {
    public static final String[] NAMES = {
            "Spectrum", "Spectrum (light)", "Mirrored spectrum", "Mirrored spectrum (light)"
    };

    public static int getCount() {
        return NAMES.length;
    }

    public static String getName(int mode) {
        return NAMES[mode];
    }

    // The stored mode, or 0 when it is not a mode of this list
    public static int getCurrentMode(Context context) {
        int mode = MediaUtils.getPreferences(context).getInt("playbackwindow_visualization_mode", 0);
        return mode < 0 || mode >= getCount() ? 0 : mode;
    }

    // Odd modes draw on a light background
    public static boolean isLightBackground(int mode) {
        return mode % 2 == 1;
    }
}
