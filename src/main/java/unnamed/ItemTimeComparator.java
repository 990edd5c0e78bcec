/*
 * Orders TimedCue objects by ascending time through Long.compare; both arguments must be TimedCue,
 * or the casts throw ClassCastException.
 */
package unnamed;

import java.util.Comparator;

public final class ItemTimeComparator implements Comparator {
    public static final ItemTimeComparator INSTANCE = new ItemTimeComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        return Long.compare(((TimedCue) obj).time, ((TimedCue) obj2).time);
    }
}
