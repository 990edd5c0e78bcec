package unnamed;

import android.os.Build;

/**
 * Settings the library loader reads while it groups the media store rows. Only one is kept: whether
 * the audio table has the genre columns (GENRE, GENRE_ID), which Android 11 added. refresh reads it
 * again.
 */
public class AppSettings {
    public static boolean genreEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

    public static void refresh() {
        genreEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isGenreEnabled() {
        return genreEnabled;
    }
}
