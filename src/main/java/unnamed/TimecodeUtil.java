/*
 * Converts timing text into numbers: clock timecodes into microseconds and percentage strings into
 * fractions.
 */
package unnamed;

public final class TimecodeUtil {

    // Parses a colon-separated timecode with an optional three-digit millisecond fraction into microseconds.
    public static long parseTimecodeUs(String timecode) {
        String fractionText;
        long fractionMillis;
        String message;
        String str2 = InflateUtil.NAME;
        // Limit 2 keeps everything after the first dot as the fraction, and the -1 limit below
        // keeps empty fields, so "1:" fails in parseLong.
        String[] parts = timecode.split("\\.", 2);
        String[] clockFields = parts[0].split(":", -1);
        int length = clockFields.length;
        long millis = 0;
        // Each field counts as one base-60 digit with no range check: "01:02:03.456" gives 3723 s,
        // which is 3,723,000 ms, plus 456 ms, returned as 3,723,456,000 µs. A lone "90" counts as
        // 90 s.
        for (int i = 0; i < length; i++) {
            millis = (millis * 60) + Long.parseLong(clockFields[i]);
        }
        millis *= 1000;
        if (parts.length == 2) {
            String fraction = parts[1].trim();
            // Only exactly three characters after trimming are accepted, so "1.5" and "1.5000"
            // both throw IllegalArgumentException.
            if (fraction.length() != 3) {
                fractionText = String.valueOf(fraction);
                if (fractionText.length() != 0) {
                    message = "Expected 3 decimal places, got: ".concat(fraction);
                } else {
                    message = new String("Expected 3 decimal places, got: ");
                }
                throw new IllegalArgumentException(message);
            }
            fractionMillis = Long.parseLong(fraction);
        } else {
            fractionMillis = 0;
        }
        return (millis + fractionMillis) * 1000;
    }

    public static float parsePercentage(String percentage) {
        // "50%" gives 0.5; there is no trimming, so a trailing space throws.
        if (percentage.endsWith("%")) {
            return Float.parseFloat(percentage.substring(0, percentage.length() - 1)) / 100.0f;
        }
        throw new NumberFormatException("Percentages must end with %");
    }

}
