package com.selneria.jetaudio.common;

import android.content.SharedPreferences;

/**
 * Writes a preference edit without blocking the caller.
 */
public class PrefsEditorCommitter {
	public static void commit(SharedPreferences.Editor editor) {
		editor.apply();
	}
}
