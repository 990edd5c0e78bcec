/*
 * Holds a fixed list of timed cues and answers which cues are visible at a given time. The
 * constructor flattens each cue's start and end into a pair array and a sorted copy of it. The
 * count and boundary accessors read the sorted copy, while getCuesAt scans the pairs in list
 * order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CueTimeline implements CueProvider {
    public final List cues;
    /**
     * The start and end of cue i sit at 2i and 2i+1, in the same order as cues.
     */
    public final long[] intervals;
    /**
     * Every start and end time sorted ascending with duplicates kept, so two cues give four
     * entries.
     */
    public final long[] sortedBoundaries;

    public CueTimeline(List list) {
        // The copy keeps later changes to the caller's list out of cues.
        this.cues = Collections.unmodifiableList(new ArrayList(list));
        int size = list.size();
        this.intervals = new long[size + size];
        int i = 0;
        while (i < list.size()) {
            TimedCue timedCue = (TimedCue) list.get(i);
            int offset = i + i;
            this.intervals[offset] = timedCue.startTime;
            this.intervals[offset + 1] = timedCue.endTime;
            i++;
        }
        long[] boundaries = this.intervals;
        this.sortedBoundaries = Arrays.copyOf(boundaries, boundaries.length);
        Arrays.sort(this.sortedBoundaries);
    }

    @Override
    public final long getBoundaryAt(int i) {
        Preconditions.checkArgument(i >= 0);
        Preconditions.checkArgument(i < this.sortedBoundaries.length);
        return this.sortedBoundaries[i];
    }

    @Override
    public final int getCount() {
        return this.sortedBoundaries.length;
    }

    @Override
    public final List getCuesAt(long time) {
        ArrayList result = new ArrayList();
        ArrayList unpositioned = new ArrayList();
        for (int i = 0; i < this.cues.size(); i++) {
            long[] bounds = this.intervals;
            int offset = i + i;
            // Intervals are half-open: a cue from 1000 to 2000 is shown at 1000 but not at 2000.
            if (bounds[offset] <= time && time < bounds[offset + 1]) {
                TimedCue timedCue = (TimedCue) this.cues.get(i);
                Cue cue = timedCue.cue;
                // cues without a set line value are sorted and placed separately below
                if (cue.line == -3.4028235E38f) {
                    unpositioned.add(timedCue);
                } else {
                    result.add(cue);
                }
            }
        }
        Collections.sort(unpositioned, ItemTimeComparator.INSTANCE);
        for (int i3 = 0; i3 < unpositioned.size(); i3++) {
            CueLayout builder = ((TimedCue) unpositioned.get(i3)).cue.toBuilder();
            // After sorting, the first unpositioned cue gets z-index -1, the next -2, and so on.
            builder.setZIndex(-1 - i3, 1);
            result.add(builder.build());
        }
        return result;
    }
}
