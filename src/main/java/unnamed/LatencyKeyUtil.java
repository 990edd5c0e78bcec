/*
 * Static string helpers for display and matching. Most count formatters pick a localized plural or
 * format string and then replace the plain digits with a grouped form through
 * String.format("%,d"). Other helpers strip accents, clean file names, split on delimiters, join
 * labels and compare strings with an optional Collator. Further helpers re-decode text whose bytes
 * were read in the wrong charset. None of the helpers hold state.
 */
package unnamed;

import android.content.Context;
import android.icu.text.Normalizer2;
import android.text.TextUtils;

import com.selneria.jetaudio.R;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.Collator;
import java.text.Normalizer;

public class LatencyKeyUtil {
    /**
     * Same as decodeBytes with trimming on.
     */
    public static String decodeUtf8(byte[] bytes, String fallback) {
        return decodeBytes(bytes, fallback, true);
    }

    /**
     * Decoding falls back in three steps. A strict UTF-8 decoder is tried first, because a
     * CharsetDecoder from newDecoder reports malformed input by throwing. On that error the bytes
     * are read in the named fallback charset. If the fallback name is unsupported, the outer catch
     * decodes with the platform default charset. Null bytes return null, and trim applies on every
     * path.
     */
    public static String decodeBytes(byte[] bytes, String fallback, boolean trim) {
        if (bytes == null) return null;
        try {
            CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
            try {
                String decoded = decoder.decode(ByteBuffer.wrap(bytes)).toString();
                return trim ? decoded.trim() : decoded;
            } catch (CharacterCodingException e) {
                String decoded = new String(bytes, fallback);
                return trim ? decoded.trim() : decoded;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String decoded = new String(bytes);
            return trim ? decoded.trim() : decoded;
        }
    }

    /**
     * NFD splits each accented letter into a base letter plus combining marks, and the regex then
     * drops the marks, so "é" becomes "e".
     */
    public static String stripAccents(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static String sanitizeFileName(String name) {
        return replaceFileNameChars(name, "_");
    }

    /**
     * Each of the characters backslash, slash, colon, asterisk, question mark, double quote,
     * less-than, greater-than and pipe is replaced on its own, so "a:b?c" with "_" gives "a_b_c".
     */
    public static String replaceFileNameChars(String name, String replacement) {
        return name.replaceAll("[\\\\/:*?\"<>|]", replacement);
    }

    /**
     * Tries an exact match first and then a case-insensitive one. The prefix is replaced only when
     * the match starts at index 0. For example, "The Band" with prefix "the " and replacement ""
     * gives "Band", because the exact search fails and the lowercase search finds index 0. The cut
     * uses the prefix length, which holds for both matches since only case differs.
     */
    public static String replacePrefix(String name, String prefix, String replacement) {
        int index = name.indexOf(prefix);
        if (index == -1) {
            index = name.toLowerCase().indexOf(prefix.toLowerCase());
        }
        if (index != 0) {
            return name;
        }
        String suffix = name.substring(prefix.length());
        return replacement + suffix;
    }

    /**
     * getQuantityString picks the plural form for count. Every occurrence of its plain digits is
     * then replaced by the grouped form, so 1234 shows as "1,234" in a locale that groups with
     * commas. The other single-count formatters below follow the same pattern.
     */
    public static String formatPlaylistTrackCount(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.NNNtrackstoplaylist, count, Integer.valueOf(count)).replace(Integer.toString(count), String.format("%,d", Integer.valueOf(count)));
    }

    public static String formatAlbumCount(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.Nalbums, count, Integer.valueOf(count)).replace(Integer.toString(count), String.format("%,d", Integer.valueOf(count)));
    }

    /**
     * Joins the album and song phrases with the localized separator string, with no extra spaces
     * added.
     */
    public static String formatAlbumTrackCount(Context context, int albumCount, int songCount) {
        String albums = formatAlbumCount(context, albumCount);
        String songs = formatTrackCount(context, songCount);
        return albums + context.getString(R.string.albumsongseparator) + songs;
    }

    public static String formatArtistCount(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.Nartists, count, Integer.valueOf(count)).replace(Integer.toString(count), String.format("%,d", Integer.valueOf(count)));
    }

    public static String formatComposerCount(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.Ncomposers, count, Integer.valueOf(count)).replace(Integer.toString(count), String.format("%,d", Integer.valueOf(count)));
    }

    public static String formatFilesCopied(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.NNNfilescopied, count, Integer.valueOf(count)).replace(Integer.toString(count), String.format("%,d", Integer.valueOf(count)));
    }

    public static String formatFilesDeleted(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.NNNfilesdeleted, count, Integer.valueOf(count)).replace(Integer.toString(count), String.format("%,d", Integer.valueOf(count)));
    }

    public static String formatFilesFoldersDeleted(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.NNNfilesfoldersdeleted, count, Integer.valueOf(count)).replace(Integer.toString(count), String.format("%,d", Integer.valueOf(count)));
    }

    /**
     * Uses a plain format string rather than a plural resource, so the wording does not change
     * with the count.
     */
    public static String formatFileCount(Context context, int count) {
        return String.format(context.getString(R.string.status_file_count), Integer.valueOf(count)).replace(Integer.toString(count), String.format("%,d", Integer.valueOf(count)));
    }

    /**
     * The template depends on the counts. With folders and files, both counts go in a bracketed
     * string. With folders only, the folder count goes in a bracketed string. Without folders, the
     * unbracketed file-count string is used, and a negative file count is shown as 0.
     */
    public static String formatFolderSummary(Context context, int fileCount, int folderCount) {
        String text = folderCount > 0 ? fileCount > 0 ? '[' + String.format(context.getString(R.string.status_file_folder_count), Integer.valueOf(fileCount), Integer.valueOf(folderCount)) + ']' : '[' + String.format(context.getString(R.string.status_folder_count), Integer.valueOf(folderCount)) + ']' : String.format(context.getString(R.string.status_file_count), Integer.valueOf(Math.max(fileCount, 0)));
        // The longer number is grouped first so the shorter one cannot match inside its digits.
        if (Integer.toString(fileCount).length() < Integer.toString(folderCount).length()) {
            return text.replace(Integer.toString(folderCount), String.format("%,d", Integer.valueOf(folderCount))).replace(Integer.toString(fileCount), String.format("%,d", Integer.valueOf(fileCount)));
        }
        return text.replace(Integer.toString(fileCount), String.format("%,d", Integer.valueOf(fileCount))).replace(Integer.toString(folderCount), String.format("%,d", Integer.valueOf(folderCount)));
    }

    public static String formatGenreCount(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.Ngenres, count, Integer.valueOf(count)).replace(Integer.toString(count), String.format("%,d", Integer.valueOf(count)));
    }

    public static String formatPlaylistCount(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.Nplaylists, count, Integer.valueOf(count)).replace(Integer.toString(count), String.format("%,d", Integer.valueOf(count)));
    }

    public static String formatTracksDeleted(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.NNNtracksdeleted, count, Integer.valueOf(count)).replace(Integer.toString(count), String.format("%,d", Integer.valueOf(count)));
    }

    public static String formatTrackCount(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.Nsongs, count, Integer.valueOf(count)).replace(Integer.toString(count), String.format("%,d", Integer.valueOf(count)));
    }

    /**
     * When the delimiter is missing, returns "" if returnEmptyWhenMissing is set, or else the
     * whole value. For "a=b" with "=", inclusive gives "=b" and exclusive gives "b".
     */
    public static String substringAfter(String value, String delimiter, boolean inclusive, boolean returnEmptyWhenMissing) {
        String fallback = returnEmptyWhenMissing ? "" : value;
        int index = value.indexOf(delimiter);
        if (index < 0) {
            return fallback;
        }
        return inclusive ? value.substring(index) : value.substring(index + delimiter.length());
    }

    /**
     * Mirror of substringAfter. For "a=b" with "=", inclusive gives "a=" and exclusive gives "a",
     * and a missing delimiter yields the same fallback.
     */
    public static String substringBefore(String value, String delimiter, boolean inclusive, boolean returnEmptyWhenMissing) {
        String fallback = returnEmptyWhenMissing ? "" : value;
        int index = value.indexOf(delimiter);
        if (index < 0) {
            return fallback;
        }
        return inclusive ? value.substring(0, index + delimiter.length()) : value.substring(0, index);
    }

    /**
     * A null value passes through as null instead of throwing.
     */
    public static String trimOrNull(String value) {
        return value != null ? value.trim() : value;
    }

    public static String makeKey(String input) {
        return replaceNonWordChars(input, "_");
    }

    /**
     * Every character outside ASCII letters, digits, underscore and hyphen is replaced on its own,
     * so "Rock & Roll" becomes "Rock___Roll".
     */
    public static String replaceNonWordChars(String input, String replacement) {
        return input.replaceAll("[^a-zA-Z0-9_-]", replacement);
    }

    /**
     * Without a collator the comparison falls back to a case-insensitive comparison by character
     * code.
     */
    public static int compareStrings(String left, String right, Collator collator) {
        return collator != null ? collator.compare(left, right) : left.compareToIgnoreCase(right);
    }

    public static int compareWithCollator(String left, String right, Collator collator) {
        // A feature flag decides, on each call, whether CollationCompare takes over from
        // compareStrings.
        if (FeatureFlags.useAlternateCollation()) return CollationCompare.compare(left, right, collator);
        return compareStrings(left, right, collator);
    }

    public static String joinNonEmpty(String first, String second, String delimiter, boolean spacing) {
        return joinWithSeparator(first, second, delimiter, spacing, 0);
    }

    /**
     * Only the second string is shortened, and only when truncateLength is positive. For example,
     * "abcdef" with 3 becomes "abc...". The delimiter appears only when both parts are non-empty,
     * otherwise the non-empty part is returned alone, and two empty parts give "". With spacing, a
     * single space goes on each side of the delimiter.
     */
    public static String joinWithSeparator(String first, String second, String delimiter, boolean spacing, int truncateLength) {
        boolean firstEmpty = TextUtils.isEmpty(first);
        boolean secondEmpty = TextUtils.isEmpty(second);
        if (!secondEmpty && truncateLength > 0 && second.length() > truncateLength) {
            String prefix = second.substring(0, truncateLength);
            second = prefix + "...";
        }
        if (!firstEmpty && !secondEmpty) {
            return spacing ? first + ' ' + delimiter + ' ' + second : first + delimiter + second;
        }
        if (!firstEmpty && secondEmpty) {
            return first;
        }
        if (firstEmpty && !secondEmpty) {
            return second;
        }
        return "";
    }

    public static String getTotalDurationText(Context context, String base, long durationMs) {
        // Zero or negative durations leave the base text unchanged, with no separator added.
        if (durationMs <= 0) {
            return base;
        }
        String separator = context.getString(R.string.albumsongseparator);
        return base + separator + SizeFormatter.format(durationMs, false);
    }

    /**
     * The appendix comes from Logger.formatYearWith. When that returns empty, the base is returned
     * with no trailing space.
     */
    public static String appendYear(String base, int count) {
        String appendix = Logger.formatYearWith("(%d)", count);
        if (TextUtils.isEmpty(appendix)) {
            return base;
        }
        return base + ' ' + appendix;
    }

    public static String appendParenthetical(String base, String detail) {
        if (TextUtils.isEmpty(detail)) {
            return base;
        }
        return base + " (" + detail + ")";
    }

    /**
     * Neither helper adds spacing, because the spaces are already part of the delimiter strings.
     */
    public static String joinTitleArtist(String left, String right) {
        return joinNonEmpty(left, right, " • ", false);
    }

    public static String joinArtistAlbum(String left, String right) {
        return joinNonEmpty(left, right, " / ", false);
    }

    /**
     * An empty or null target always matches. The scan runs from the last possible start position
     * back to 0. Each position is first checked for a cheap first-character match in either case
     * before the full case-insensitive regionMatches. A target longer than the source makes
     * endIndex negative, so the loop never runs and the result is false.
     */
    public static boolean containsIgnoreCase(String source, String target) {
        if (TextUtils.isEmpty(target)) {
            return true;
        }
        int targetLength = target.length();
        char lower = Character.toLowerCase(target.charAt(0));
        char upper = Character.toUpperCase(target.charAt(0));
        int endIndex = source.length() - targetLength;
        for (int i = endIndex; i >= 0; i--) {
            char current = source.charAt(i);
            if ((current == lower || current == upper) && source.regionMatches(true, i, target, 0, targetLength)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only accents are ignored here, and the containment test stays case-sensitive.
     */
    public static boolean containsAccentInsensitive(String source, String target) {
        return stripAccents(source).contains(stripAccents(target));
    }

    /**
     * Ignores both accents and case by stripping accents before the case-insensitive search.
     */
    public static boolean containsNormalized(String source, String target) {
        return containsIgnoreCase(stripAccents(source), stripAccents(target));
    }

    /**
     * Reverses scrambleString. The value is decoded with ByteCodec, each byte is XORed with the
     * same fixed mask, and the result is read as UTF-8. Because XOR with one mask undoes itself,
     * applying it twice restores each byte. Any decoding failure yields "" rather than an
     * exception.
     */
    public static String unscrambleString(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            byte[] decoded = ByteCodec.decode(value);
            for (int i = 0; i < decoded.length; i++) {
                decoded[i] = (byte) (decoded[i] ^ 0x83);
            }
            return new String(decoded, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Takes the bytes in the platform default charset, XORs each with the fixed mask, and encodes
     * them with ByteCodec. Empty input or any failure yields "".
     */
    public static String scrambleString(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            byte[] encoded = value.getBytes();
            for (int i = 0; i < encoded.length; i++) {
                encoded[i] = (byte) (encoded[i] ^ 0x83);
            }
            return ByteCodec.encode(encoded);
        } catch (Exception e) {
            return "";
        }
    }

    public static String toUtf8(String value) {
        // Applies NFC normalization through android.icu on Nougat or later, and returns the value
        // unchanged on older releases.
        return BuildUtils.isNougatOrLater() ? Normalizer2.getNFCInstance().normalize(value) : value;
    }

    /**
     * Encodes the text in the given charset and reads those bytes back as ISO-8859-1, one char per
     * byte. An unsupported charset prints the stack trace and returns the input unchanged.
     */
    public static String convertEncoding(String value, String encoding) {
        try {
            return new String(value.getBytes(encoding), "8859_1");
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }

    public static String decodeTextOrDefault(String original, String fallback, String encoding) {
        return fixEncodingWithFallback(original, fallback, encoding, true);
    }

    public static String fixEncodingWithFallback(String original, String fallback, String encoding, boolean trim) {
        // Trimming before isBlank makes whitespace-only input fall back.
        String value = original;
        if (value != null && trim) {
            value = value.trim();
        }
        // Besides null and empty, isBlank also treats the literal "<unknown>" as blank, so such
        // values fall back too. The trim flag is forwarded to convertCharset, which trims again on
        // its own paths.
        return isBlank(value) ? fallback : convertCharset(value, encoding, trim);
    }

    /**
     * Null and empty strings count as equal to each other; any other pair needs TextUtils.equals.
     */
    public static boolean isSame(String first, String second) {
        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(second)) {
            return true;
        }
        return TextUtils.equals(first, second);
    }

    /**
     * Empty or null input reports true. Otherwise the result is true as soon as any char is above
     * 255, the top of the Latin-1 range.
     */
    public static boolean hasNonLatin1Chars(String value) {
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        try {
            char[] chars = value.toCharArray();
            for (char c : chars) {
                if (c > 255) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isBlank(String value) {
        return value == null || value.isEmpty() || value.equals("<unknown>");
    }

    public static boolean isIpAddress(String value) {
        try {
            if (value == null || value.isEmpty()) {
                return false;
            }
            // split drops trailing empty strings, so "1.2.3.4." still splits into four parts; the
            // endsWith check below rejects that case.
            String[] parts = value.split("\\.");
            if (parts.length != 4) {
                return false;
            }
            for (String part : parts) {
                // Non-numeric parts throw NumberFormatException, which the catch turns into false.
                // Negative parts such as "-1" parse and are then rejected by the range check.
                int number = Integer.parseInt(part);
                if (number < 0 || number > 255) {
                    return false;
                }
            }
            return !value.endsWith(".");
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    public static String convertCharset(String s, String encoding) {
        return convertCharset(s, encoding, true);
    }

    /**
     * With 8859_1 as the target, the text is only trimmed. For other targets, text with any char
     * above 255 is treated as already decoded and returned, trimmed when asked. Otherwise each
     * char is taken as one Latin-1 byte and the bytes are re-read in the target charset. If Cp1252
     * leaves the text unchanged but marker characters were seen, the bytes are re-read as UTF-8.
     * Any exception is printed, and the result reached so far is returned.
     */
    public static String convertCharset(String s, String encoding, boolean trimFirst) {
        String result = s;
        // Null and empty input return at once, before the encoding name is used.
        if (s == null || s.isEmpty()) {
            return s;
        }
        try {
            if (encoding.compareTo("8859_1") == 0) {
                if (trimFirst) {
                    result = s.trim();
                }
            } else {
                boolean sawModifierMarker = false;
                for (int i = 0; i < s.length(); i++) {
                    char ch = s.charAt(i);
                    // Characters beyond Latin-1 mean the text is already decoded
                    if (ch > 255) {
                        if (trimFirst) {
                            result = s.trim();
                        }
                        return result;
                    }
                    // These characters are how common UTF-8 lead bytes look when read as Latin-1,
                    // so seeing one hints that the bytes were UTF-8.
                    if (ch == 'â' || ch == 'Å' || ch == 'Â' || ch == 'Ã') {
                        sawModifierMarker = true;
                    }
                }
                String converted = new String(s.getBytes("8859_1"), encoding);
                result = converted;
                if (converted.equals(s) && sawModifierMarker && encoding.equals("Cp1252")) {
                    result = new String(s.getBytes("8859_1"), "utf-8");
                }
                if (trimFirst) {
                    result = result.trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
