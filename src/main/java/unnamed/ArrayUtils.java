package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

/**
 * Null-safe helpers for lists and id arrays. A null list or array counts as empty, and a search in
 * it finds nothing.
 */
public class ArrayUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmptyArray(long[] values) {
        return values == null || values.length == 0;
    }

    public static boolean isNullOrEmpty(Object[] values) {
        return values == null || values.length == 0;
    }

    /**
     * First index holding an equal string, or -1.
     */
    public static int indexOf(String[] values, String value) {
        if (values == null) {
            return -1;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(long[] values, long value) {
        if (values == null) {
            return -1;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * First index whose string starts with the given path, that is, an entry lying at or below
     * that path, or -1.
     */
    public static int indexOfMatch(String[] values, String path) {
        if (values == null || path == null) {
            return -1;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && values[i].startsWith(path)
                    && (values[i].length() == path.length() || path.isEmpty() || path.endsWith("/")
                    || values[i].charAt(path.length()) == '/')) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shuffles the ids in place (Fisher-Yates).
     */
    public static void shuffle(long[] values) {
        if (values == null) {
            return;
        }
        Random random = new Random();
        for (int i = values.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            long tmp = values[i];
            values[i] = values[j];
            values[j] = tmp;
        }
    }

    /**
     * Sorts the ids in place, ascending.
     */
    public static void sort(long[] values) {
        if (values != null) {
            Arrays.sort(values);
        }
    }

    public static long[] toLongArray(List<Long> list) {
        if (list == null) {
            return new long[0];
        }
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }
}
