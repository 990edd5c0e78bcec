package unnamed;

/**
 * The equalizer presets of the EQ window, one row of 20 band values (-10..10, 0 is flat) per
 * entry of R.array.equalizer_preset_modes: rows 0..32 are the built-in presets (32 is the one
 * chosen when nothing is stored) and rows 33..36 the four user slots. A preset that was never
 * saved, or cannot be read back, starts from its row here, and Reset restores it. The tuned curves
 * of the built-in presets are not in these sources, so every row is flat.
 */
public class PresetTable {
    public static final int[][] presets = new int[37][20];
}
