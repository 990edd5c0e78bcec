package unnamed;

/**
 * The AM3D presets, one row per entry of R.array.am3d_preset_modes (11). Each row uses the
 * window's layout: 0/1 bass flag and depth, 2/3 treble flag and depth, 4/5 wide flag and depth,
 * 6 volume boost flag, 7/8/9 bass/treble/wide mode. A preset that was never saved starts from its
 * row, and Reset restores it. The tuned values of the presets are not in these sources, so every
 * row is the neutral setting: all effects off, depths at the middle (50), first modes.
 */
public class SfxPresets {
    public static final int[][] presets = new int[11][];

    static {
        for (int i = 0; i < presets.length; i++) {
            presets[i] = new int[] {0, 50, 0, 50, 0, 50, 0, 0, 0, 0};
        }
    }
}
