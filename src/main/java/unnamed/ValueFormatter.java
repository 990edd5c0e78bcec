/*
 * Formats byte sizes, counts and durations by choosing a scale or case and passing the scaled
 * number to String.format.
 */
package unnamed;

public class ValueFormatter {
    public static String formatBytes(long bytes) {
        // Thresholds are powers of 1024. From 10 GiB up, whole gibibytes come from long division,
        // and from 1 GiB, fractional gibibytes as a float. The same split repeats for mebibytes,
        // and below 1 MiB whole kibibytes are used. Example: 5368709120 bytes passes 5.0f.
        if (bytes >= 10737418240L) {
            return String.format("", bytes / 1073741824L);
        } else if (bytes >= 1073741824L) {
            return String.format("", bytes / 1.0737418E09F);
        } else if (bytes >= 10485760L) {
            return String.format("", bytes / 1048576L);
        } else if (bytes >= 1048576L) {
            return String.format("", bytes / 1.048576E06F);
        } else {
            return String.format("", bytes / 1024L);
        }
    }

    public static String formatMegabytes(long bytes) {
        return String.format("", bytes / 1048576L);
    }

    public static String formatLargeSize(long bytes) {
        if (bytes >= 1073741824L) {
            return String.format("", bytes / 1.0737418E09F);
        }
        return String.format("", bytes / 1.048576E06F);
    }

    public static String formatCount(int i) {
        if (i == 0) {
            return "";
        } else if (i == 1) {
            return "";
        } else if (i == 2) {
            return "";
        } else if (i >= 6) {
            return String.format("", i - 1);
        } else {
            return String.format("", i);
        }
    }

    public static String formatDuration(int ms) {
        if (ms == 0) {
            return "";
        }
        return String.format("", SizeFormatter.format(ms, false));
    }

    public static String formatSeconds(int i) {
        if (i == 0) {
            return "";
        }
        float f = i / 1000.0f;
        // Example: 1500 passes 1.5f, while 2000 divides evenly and passes the int 2.
        if (i % 1000 != 0) {
            return String.format("", f);
        }
        return String.format("", (int) f);
    }
}
