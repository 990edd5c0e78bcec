package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.tageditor.JTagEditor;

import org.jaudiotagger.tag.Tag;

/**
 * A page of the tag editor (JTagEditor). The pages find their views through the activity, so the
 * views are bound once the activity is created, and then the page is filled from the editor's tag.
 * writeTag returns the bits of the fields the page changed: 1 title, 2 artist, 4 album, 8 year,
 * 0x10 genre, 0x20 comment, 0x40 track, 0x80 disc, 0x100 compilation, 0x200 album artist,
 * 0x400 composer, 0x1000 lyric, 0x2000 artwork.
 */
public abstract class TagEditorFragment extends Fragment {
    /**
     * The app's preferences, the same file JTagEditor reads; set in onCreate.
     */
    public SharedPreferences preferences;

    /**
     * Erase: empties what the page shows.
     */
    public abstract void clearFields(Tag tag);

    /**
     * Finds the page's views; multiMode is true when several files are edited at once.
     */
    public abstract void onViewsBound(boolean multiMode);

    /**
     * Shows the values of the tag.
     */
    public abstract void readTag(Tag tag);

    /**
     * Shows what the tag itself holds, leaving out a pending change (the picture page: the tag's
     * artwork; the other pages leave it empty).
     */
    public abstract void loadTagArtwork(Tag tag);

    /**
     * Puts the edits into the tag and returns the bits of the changed fields. saveAlbumArtPath is
     * true when the tag goes to the engine's writer, which takes the artwork as a file path.
     */
    public abstract int writeTag(Tag tag, boolean saveAlbumArtPath);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = MediaUtils.getPreferences(requireContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        JTagEditor editor = (JTagEditor) requireActivity();
        onViewsBound(editor.isMultiMode());
        readTag(editor.getTag());
    }
}
