package com.selneria.jetaudio.common;

import android.content.Context;

import com.selneria.jetaudio.MediaUtils;

import unnamed.EffectPresetStorage;

/**
 * The MAXX presets of JpMAXXSettingWnd, kept in preset files like the AM3D ones, under their own
 * file name prefix. The selected preset is the "MAXX_Selected_Mode" setting (a number as text).
 */
public class MaxxPresetStore {
	private static final String FILE_PREFIX = "MAXX_";
	private static final String[] LABELS = {
			"MAXX_Bass_Flag", "MAXX_Bass_Depth", "MAXX_Treble_Flag", "MAXX_Treble_Depth", "MAXX_Wide_Flag",
			"MAXX_Wide_Depth", "MAXX_Volume_Flag", "MAXX_Bass_Mode", "MAXX_Treble_Mode", "MAXX_Wide_Mode" };

	/**
	 * The 10 values of a preset; -1 is the selected one. A preset that was never saved, or cannot
	 * be read, gives its built-in row (row 10 past the built-in ones).
	 */
	public static int[] loadValues(Context context, int preset) {
		if (preset < 0)
			preset = Integer.parseInt(MediaUtils.getPrefString(context, "MAXX_Selected_Mode", "0"));
		try {
			return EffectPresetStorage.readAm3dPreset(context, FILE_PREFIX, preset, LABELS.length);
		} catch (Exception e) {
			return EqualizerPresets.Maxx.presets[preset < EqualizerPresets.Maxx.presets.length ? preset : 10].clone();
		}
	}

	public static void saveValues(Context context, int preset, int[] values) {
		EffectPresetStorage.writeAm3dPreset(context, FILE_PREFIX, preset, "Preset" + (preset + 1), values, LABELS);
	}
}
