package unnamed;

public final class TimecodeUtil {

    // Parses a colon-separated timecode with an optional three-digit millisecond fraction into microseconds.
    public static long parseTimecodeUs(String charSequence) {
        String str;
        long j;
        Object obj;
        String str2 = InflateUtil.NAME;
        String[] strArr = charSequence.split("\\.", 2);
        String[] rms = strArr[0].split(":", -1);
        int length = rms.length;
        long j2 = 0;
        for (int i = 0; i < length; i++) {
            j2 = (j2 * 60) + Long.parseLong(rms[i]);
        }
        j2 *= 1000;
        if (strArr.length == 2) {
            String trim = strArr[1].trim();
            if (trim.length() != 3) {
                str = String.valueOf(trim);
                if (str.length() != 0) {
                    obj = "Expected 3 decimal places, got: ".concat(trim);
                } else {
                    obj = new String("Expected 3 decimal places, got: ");
                }
                throw new IllegalArgumentException((String) obj);
            }
            j = Long.parseLong(trim);
        } else {
            j = 0;
        }
        return (j2 + j) * 1000;
    }

    public static float parsePercentage(String str) {
        if (str.endsWith("%")) {
            return Float.parseFloat(str.substring(0, str.length() - 1)) / 100.0f;
        }
        throw new NumberFormatException("Percentages must end with %");
    }

}
