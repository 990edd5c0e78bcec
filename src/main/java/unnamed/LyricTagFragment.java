/*
 * Tag-editor page that shows a file's lyrics in an EditText and writes edits back to a
 * jaudiotagger Tag. onViewsBound must run before readTag or writeTag, because both skip their work
 * while lyricsView is null. readTag keeps the first LYRICS value and shows a charset-converted
 * copy. writeTag sets or deletes the LYRICS field when the text differs and signals the change
 * through its return code.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;

public class LyricTagFragment extends TagEditorFragment implements View.OnClickListener {
    public EditText lyricsView;
    public String lyricsText;
    public boolean lyricsValid;
    public boolean lyricsChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.selneria.jetaudio.R.layout.tagedit_lyric_fragment, container, false);
    }

    @Override
    public void clearFields(Tag tag) {
        this.lyricsView.setText("");
    }

    @Override
    public void onViewsBound(boolean isReadOnly) {
        this.lyricsView = (EditText) requireActivity().findViewById(com.selneria.jetaudio.R.id.lyric_info);
    }

    @Override
    public void readTag(Tag tag) {
        // The charset flag comes from preferences, defaults to 8859_1, and is passed to
        // convertCharset for the shown text.
        String lyricsEditCharsetFlag = preferences.getString("CharacterSet_Flag", "8859_1");
        EditText editText = this.lyricsView;
        if (editText != null) {
            try {
                this.lyricsText = tag.getFirst(FieldKey.LYRICS);
            } catch (Exception unused) {
                this.lyricsText = "";
            }
            this.lyricsValid = LatencyKeyUtil.hasNonLatin1Chars(this.lyricsText);
            this.lyricsView.setText(LatencyKeyUtil.convertCharset(this.lyricsText, lyricsEditCharsetFlag, false));
        }
    }

    @Override
    public void loadTagArtwork(Tag tag) {
    }

    @Override
    public int writeTag(Tag tag, boolean isReadOnly) {
        preferences.getString("CharacterSet_Flag", "8859_1");
        EditText editText = this.lyricsView;
        if (editText != null) {
            try {
                String text = editText.getText().toString();
                // Compares against the raw loaded text. If readTag never set lyricsText, this
                // throws NullPointerException.
                if (!this.lyricsText.equals(text)) {
                    // Emptied text deletes the LYRICS field instead of storing an empty value.
                    if (!text.isEmpty()) {
                        tag.setField(FieldKey.LYRICS, text);
                    } else {
                        tag.deleteField(FieldKey.LYRICS);
                    }
                    // lyricsChanged is never reset, so after one written edit every later writeTag
                    // call also returns 4096.
                    this.lyricsChanged = true;
                }
            } catch (KeyNotFoundException e) {
                e.printStackTrace();
            } catch (FieldDataInvalidException e2) {
                e2.printStackTrace();
            }
        }
        // Change flag reported when the lyrics were edited
        if (this.lyricsChanged) {
            return 4096;
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
