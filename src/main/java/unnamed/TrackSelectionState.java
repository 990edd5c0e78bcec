/*
 * Snapshot of one track group's selection: the track entries, which tracks are selected, and
 * whether adaptive switching applies. Both arrays are copied on construction, and equality and
 * hashing cover the group, the adaptive flag and both arrays.
 */
package unnamed;

import java.util.Arrays;

public final class TrackSelectionState {
    public final MediaTrackGroup trackGroup;
    public final boolean adaptive;
    public final int trackCount;
    public final int[] tracks;
    public final boolean[] trackSelected;

    static {
        String info = MediaUtil.info;
        String num = Integer.toString(0, 36);
        String num1 = Integer.toString(1, 36);
        String num2 = Integer.toString(3, 36);
        String num3 = Integer.toString(4, 36);
    }

    public TrackSelectionState(MediaTrackGroup trackGroup, boolean adaptive, int[] tracks, boolean[] trackSelected) {
        this.trackGroup = trackGroup;
        this.trackCount = trackGroup.length;
        // Adaptive holds only with more than one track: passing adaptive true for a one-track
        // group stores false.
        this.adaptive = adaptive && this.trackCount > 1;
        // The copies keep later changes to the caller's arrays from leaking in.
        this.tracks = tracks.clone();
        this.trackSelected = trackSelected.clone();

        // Both arrays must match the group length, checked after copying.
        Checks.checkArgument(trackCount == tracks.length && trackCount == trackSelected.length);
    }

    public TrackFormat getTrackFormat(int index) {
        return trackGroup.getFormat(index);
    }

    /**
     * True as soon as one entry is selected; an empty array gives false.
     */
    public boolean isAnySelected() {
        boolean[] trackSelects = trackSelected;
        int length = trackSelects.length;
        for (int i = 0; i < length; ++i) {
            if (trackSelects[i]) {
                return true;
            }
        }
        return false;
    }

    public boolean isTrackSelected(int index) {
        return trackSelected[index];
    }

    public int getTrackType() { return trackGroup.type; }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null || getClass() != other.getClass()) {
            return false;
        }
        TrackSelectionState that = (TrackSelectionState) other;
        // trackCount is left out because it follows from trackGroup.length.
        return adaptive == that.adaptive && trackGroup.equals(that.trackGroup) && Arrays.equals(tracks, that.tracks) && Arrays.equals(trackSelected, that.trackSelected);
    }

    @Override
    public int hashCode() {
        int result = trackGroup.hashCode();
        result = 31 * result + (adaptive ? 1 : 0);
        result = 31 * result + Arrays.hashCode(tracks);
        result = 31 * result + Arrays.hashCode(trackSelected);
        return result;
    }
}
