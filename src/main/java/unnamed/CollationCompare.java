package unnamed;

import java.text.Collator;

/**
 * The alternate name order of LatencyKeyUtil.compareWithCollator, used when
 * FeatureFlags.useAlternateCollation() is on: runs of digits compare by their number, so "Track 9"
 * sorts before "Track 10"; the text between them compares as compareStrings does.
 */
public class CollationCompare {

    public static int compare(String left, String right, Collator collator) {
        int i = 0;
        int j = 0;
        while (i < left.length() && j < right.length()) {
            int iEnd = runEnd(left, i);
            int jEnd = runEnd(right, j);
            String a = left.substring(i, iEnd);
            String b = right.substring(j, jEnd);
            int result;
            if (Character.isDigit(a.charAt(0)) && Character.isDigit(b.charAt(0))) {
                String na = stripZeros(a);
                String nb = stripZeros(b);
                // The longer number is the bigger one; equal lengths compare digit by digit.
                result = na.length() != nb.length() ? na.length() - nb.length() : na.compareTo(nb);
            } else {
                result = LatencyKeyUtil.compareStrings(a, b, collator);
            }
            if (result != 0) {
                return result;
            }
            i = iEnd;
            j = jEnd;
        }
        return (left.length() - i) - (right.length() - j);
    }

    /**
     * End of the run of digits, or of other characters, that starts at start.
     */
    private static int runEnd(String s, int start) {
        boolean digits = Character.isDigit(s.charAt(start));
        int end = start + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
            end++;
        }
        return end;
    }

    private static String stripZeros(String digits) {
        int k = 0;
        while (k < digits.length() - 1 && digits.charAt(k) == '0') {
            k++;
        }
        return digits.substring(k);
    }
}
