package unnamed;

import android.content.Context;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.selneria.jetaudio.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's own playlists as rows of (_id, name), sorted by name, for the playlist browser. A
 * filter keeps the playlists whose name contains it. With headers a "-99" section header row comes
 * first; with evenRows a "-98" padding row makes the row count even, so the next section starts in
 * the left column of a two-column grid.
 */
public class JetPlaylistCursor extends MatrixCursor {

    public JetPlaylistCursor(Context context, String[] projection, String filter, boolean headers, boolean evenRows) {
        super(projection);
        ArrayList<SongEntry> playlists = PlaylistUtils.getAllPlaylists(context);
        SongEntry.sortList(playlists, 0, 0);
        ArrayList<SongEntry> shown = new ArrayList<SongEntry>();
        String needle = TextUtils.isEmpty(filter) ? null : filter.toLowerCase(Locale.getDefault());
        for (SongEntry playlist : playlists) {
            String name = playlist.getTitle();
            if (needle == null || (name != null && name.toLowerCase(Locale.getDefault()).contains(needle))) {
                shown.add(playlist);
            }
        }
        if (shown.isEmpty()) {
            return;
        }
        if (headers) {
            newRow().add(Long.valueOf(-99L)).add(context.getString(R.string.playlist_name_jetaudio));
        }
        for (SongEntry playlist : shown) {
            newRow().add(Long.valueOf(playlist.getId())).add(playlist.getTitle());
        }
        if (evenRows && getCount() % 2 == 1) {
            newRow().add(Long.valueOf(-98L)).add("");
        }
    }
}
