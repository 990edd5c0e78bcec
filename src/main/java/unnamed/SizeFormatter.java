package unnamed;

import java.util.Locale;

/**
 * Play times as text: "m:ss", or "h:mm:ss" from one hour on.
 */
public class SizeFormatter {
    /**
     * ms in milliseconds; with alwaysHours the hours are shown below one hour too ("0:04:05").
     * For example 245000 gives "4:05" and 3725000 gives "1:02:05".
     */
    public static String format(long ms, boolean alwaysHours) {
        long seconds = ms / 1000L;
        long hours = seconds / 3600L;
        long minutes = (seconds / 60L) % 60L;
        seconds = seconds % 60L;
        if (hours > 0 || alwaysHours) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
