package com.selneria.jetaudio.common;

/**
 * Built-in effect presets.
 */
public class EqualizerPresets {
	/**
	 * The MAXX presets, one row per entry of R.array.maxx_preset_modes (11); row 10 is also the
	 * fallback of Reset. Each row uses the window's layout: 0/1 bass flag and depth, 2/3 treble
	 * flag and depth, 4/5 wide flag and depth, 6 volume boost flag, 7..9 kept as they are. The
	 * tuned values are not in these sources, so every row is the neutral setting: all effects
	 * off, depths at the middle (50).
	 */
	public static class Maxx {
		public static final int[][] presets = new int[11][];

		static {
			for (int i = 0; i < presets.length; i++) {
				presets[i] = new int[] {0, 50, 0, 50, 0, 50, 0, 0, 0, 0};
			}
		}
	}
}
