package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;

import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MediaUtils;

import java.util.Arrays;

/**
 * Colours the home-screen widgets take from the player. The progress bar follows the player's
 * accent when that is one of the palette's accents; background colour 5, and the progress tint
 * with an accent outside the palette, follow the album art of the current track.
 */
public class WidgetThemeUtils {

    /**
     * Whether the widgets' progress bar takes the player's accent. The accent index must have been
     * read (PlayerState.getAccentIndex); an index outside the palette leaves the tint to the album
     * art.
     */
    public static boolean useThemeTint() {
        return PlayerState.index >= 0 && PlayerState.index < ThemeColors.colors.length;
    }

    /**
     * Up to count colours of the current track's album art, dominant first, as the playback
     * service holds them. Null when the service is not running, the track has no art colours, or
     * the device's API level is below minSdk.
     */
    public static int[] getAlbumArtColors(Context context, int count, int minSdk) {
        MediaPlaybackService service = (context instanceof MediaPlaybackService)
                ? (MediaPlaybackService) context : MediaUtils.service;
        if (service == null || Build.VERSION.SDK_INT < minSdk) {
            return null;
        }
        int[] colors = service.getArtworkColors();
        if (colors == null || colors.length == 0) {
            return null;
        }
        return Arrays.copyOf(colors, Math.min(count, colors.length));
    }

    /**
     * The dominant album-art colour as a tint, or null when there is none.
     */
    public static ColorStateList getAlbumArtColorStateList(Context context, int count, int minSdk) {
        int[] colors = getAlbumArtColors(context, count, minSdk);
        if (colors == null || colors[0] == 0) {
            return null;
        }
        return ColorStateList.valueOf(colors[0]);
    }
}
