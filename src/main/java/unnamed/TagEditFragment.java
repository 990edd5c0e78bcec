/*
 * Basic tag-editor page for an audio file: it binds a fixed table of edit boxes to tag fields,
 * fills them from a tag, and writes back only the fields the user changed. onViewsBound must run
 * first, because it builds the editor table that clearFields, readTag and writeTag walk. readTag
 * records each loaded value so writeTag can compare against it, and writeTag ORs one bit per
 * changed field into changeFlags, which it returns. A layout listener hides the button bar and
 * tabs while the content area is markedly shorter than its first measured height.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class TagEditFragment extends TagEditorFragment implements View.OnClickListener {
    /**
     * Content height captured on the first measured layout pass; -1 until then.
     */
    public int layoutHeight = -1;
    /**
     * Combined height of the button bar and tabs, captured together with layoutHeight.
     */
    public int buttonsHeight = 0;

    /**
     * Bitmask of changed fields; writeTag only ORs bits in, so bits from earlier calls stay set.
     */
    public int changeFlags = 0;

    /**
     * One edit box tied to a tag key. value holds the text loaded by readTag for change detection,
     * and changeFlag is the bit reported when the text differs. groupId is a container to hide
     * when filtering (0 for none), and numeric selects number parsing on write.
     */
    public static class FieldEditor {
        public int viewId;
        public EditText editText;
        public FieldKey key;
        public boolean valid;
        public String value;
        public int changeFlag;
        public int groupId;
        public int labelId;
        public boolean keepVisible;
        public boolean numeric;

        public FieldEditor(FragmentActivity parent, int id, FieldKey fieldKey, boolean validValue, String initialValue, int flag,
                    boolean keepDuringFilter, int groupId, int labelId, boolean numeric) {
            viewId = id;
            // Looks the view up in the activity, so the layout must already be attached.
            editText = parent.findViewById(id);
            key = fieldKey;
            valid = validValue;
            value = initialValue;
            changeFlag = flag;
            keepVisible = keepDuringFilter;
            this.groupId = groupId;
            this.labelId = labelId;
            this.numeric = numeric;
        }
    }

    public FieldEditor[] fieldEditors;
    public boolean compilation;
    public CheckBox compilationCheckBox;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tagedit_basic_fragment, container, false);
    }

    /**
     * Empties every edit box; any failure is printed and ends the loop.
     */
    @Override
    public void clearFields(Tag tag) {
        try {
            for (int i = 0; i < fieldEditors.length; ++i) {
                ((EditText) requireActivity().findViewById(fieldEditors[i].viewId)).setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewsBound(boolean filtered) {
        FragmentActivity parent = requireActivity();

        try {
            // Change bits are 1, 2, 4, 8, 16, 32, 64, 128, 512 and 1024; 0x100 is left for the
            // compilation flag in writeTag. Only title and track number have a group and
            // keepVisible false, so only they are hidden when filtering.
            fieldEditors = new FieldEditor[] {
                    new FieldEditor(parent, R.id.title_edit, FieldKey.TITLE, false, "", 1, false, R.id.tagedit_group_title, R.id.title_label, false),
                    new FieldEditor(parent, R.id.artist_edit, FieldKey.ARTIST, false, "", 2, true, 0, R.id.artist_label, false),
                    new FieldEditor(parent, R.id.album_edit, FieldKey.ALBUM, false, "", 4, true, 0, R.id.album_label, false),
                    new FieldEditor(parent, R.id.albumartist_edit, FieldKey.ALBUM_ARTIST, false, "", 512, true, 0, R.id.albumartist_label, false),
                    new FieldEditor(parent, R.id.composer_edit, FieldKey.COMPOSER, false, "", 1024, true, 0, R.id.composer_label, false),
                    new FieldEditor(parent, R.id.genre_edit, FieldKey.GENRE, false, "", 16, true, 0, R.id.genre_label, false),
                    new FieldEditor(parent, R.id.comment_edit, FieldKey.COMMENT, false, "", 32, true, 0, R.id.comment_label, false),
                    new FieldEditor(parent, R.id.year_edit, FieldKey.YEAR, false, "", 8, true, 0, R.id.year_label, true),
                    new FieldEditor(parent, R.id.tracknum_edit, FieldKey.TRACK, false, "", 64, false, R.id.tagedit_group_tracknum, R.id.tracknum_label, true),
                    new FieldEditor(parent, R.id.discnum_edit, FieldKey.DISC_NO, false, "", 128, true, 0, R.id.discnum_label, true)
            };

            compilationCheckBox = parent.findViewById(R.id.compilation_checkbox);
        } catch (Exception e) {
        }

        try {
            View contentView = parent.findViewById(R.id.tag_edit_layout);
            View buttonLayout = parent.findViewById(R.id.tag_edit_button_layout);
            View tabs = parent.findViewById(android.R.id.tabs);
            // Hides the buttons and tabs when the content is more than 100 pixels shorter than its
            // first height, and restores them once it is no shorter than that height minus
            // buttonsHeight. With layoutHeight 1600 and buttonsHeight 200, a height below 1500
            // hides them, and a height of 1400 or more shows them again.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int newHeight = contentView.getHeight();
                            if (layoutHeight > 0) {
                                if (buttonLayout.getVisibility() == View.VISIBLE && layoutHeight > newHeight + 100) {
                                    buttonLayout.setVisibility(View.GONE);
                                    tabs.setVisibility(View.GONE);
                                } else if (buttonLayout.getVisibility() == View.GONE && layoutHeight - buttonsHeight <= newHeight) {
                                    buttonLayout.setVisibility(View.VISIBLE);
                                    tabs.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // A zero height here leaves layoutHeight at zero, so the baseline
                                // is measured again on the next pass.
                                buttonsHeight = buttonLayout.getHeight() + tabs.getHeight();
                                layoutHeight = newHeight;
                            }
                        }
                    });
        } catch (Exception e) {
        }

        // add genre names
        try {
            Context context = requireActivity();
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, MediaUtils.genres);
            // The genre box offers completion from the shared genre list.
            AutoCompleteTextView genreText = parent.findViewById(R.id.genre_edit);
            genreText.setAdapter(adapter);

            // When filtered, hides the group container of each editor not marked keepVisible.
            if (filtered) {
                for (int i = 0; i < fieldEditors.length; ++i) {
                    if (!fieldEditors[i].keepVisible && fieldEditors[i].groupId > 0) {
                        parent.findViewById(fieldEditors[i].groupId).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            int color = ColorMath.getColorAccent(requireActivity());
            for (int i = 0; i < fieldEditors.length; ++i) {
                TextView labelView = requireActivity().findViewById(fieldEditors[i].labelId);
                // Selected labels take the accent color; other states keep the label's current
                // color.
                int[] colorStates = new int[]{color, labelView.getCurrentTextColor()};
                int[][] stateSets = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
                labelView.setTextColor(new ColorStateList(stateSets, colorStates));
                // The label is stored as the edit box's tag so the focus listener can find it and
                // mark it selected while the box has focus.
                fieldEditors[i].editText.setTag(labelView);
                fieldEditors[i].editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        try {
                            View labelView = (View) view.getTag();
                            labelView.setSelected(b);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void loadTagArtwork(Tag tag) {

    }

    @Override
    public void readTag(Tag tag) {
        // Charset name from preferences, defaulting to 8859_1, used to convert text fields for
        // display.
        String flag = preferences.getString("CharacterSet_Flag", "8859_1");

        try {
            for (int i = 0; i < fieldEditors.length; ++i) {
                try {
                    // A field the tag can't return reads as empty.
                    fieldEditors[i].value = tag.getFirst(fieldEditors[i].key);
                } catch (Exception ignored) {
                    fieldEditors[i].value = "";
                }

                if (!fieldEditors[i].numeric) {
                    // valid records whether the raw value has characters outside Latin-1. The box
                    // shows the converted text, while value keeps the raw text that writeTag
                    // compares against.
                    fieldEditors[i].valid = LatencyKeyUtil.hasNonLatin1Chars(fieldEditors[i].value);
                    String corrected = LatencyKeyUtil.convertCharset(fieldEditors[i].value, flag);
                    fieldEditors[i].editText.setText(corrected);
                } else {
                    fieldEditors[i].editText.setText(fieldEditors[i].value);
                    // Numeric fields keep what the box holds after setText, so writeTag compares
                    // like with like.
                    fieldEditors[i].value = fieldEditors[i].editText.getText().toString();
                }
            }
        } catch (Exception ignored) {
        }

        compilation = false;
        Logger.log("EXTMETA: compilation: " + tag.getFirst(FieldKey.IS_COMPILATION));
        // Any non-empty compilation value counts as set.
        if (!TextUtils.isEmpty(tag.getFirst(FieldKey.IS_COMPILATION)))
            compilation = true;
        compilationCheckBox.setChecked(compilation);
    }

    /**
     * Handles each editor whose text differs from the value loaded by readTag. Empty text deletes
     * the field and other text fields are set as typed. Numeric fields are parsed, years are
     * expanded, and the field is set if the number is above zero and deleted otherwise. Year
     * examples: 5 becomes 2005, 87 becomes 1987 and 1999 stays; 0 or unparsable text deletes the
     * year. Other numeric fields keep the typed string, so 03 is written as 03.
     */
    @Override
    public int writeTag(Tag tag, boolean modified) {
        preferences.getString("CharacterSet_Flag", "8859_1");

        try {
            for (int i = 0; i < fieldEditors.length; ++i) {
              // Each field has its own catch, so a failure in one still lets later fields and the
              // compilation flag be written.
              try {
                String s = fieldEditors[i].editText.getText().toString();
                if (!fieldEditors[i].value.equals(s)) {
                    if (!s.isEmpty()) {
                        if (!fieldEditors[i].numeric) {
                            tag.setField(fieldEditors[i].key, s);
                        } else {
                            int num = -1;
                            try {
                                num = Integer.parseInt(s);
                            } catch (Exception ignored) {
                            }

                            if (fieldEditors[i].key.equals(FieldKey.YEAR)) {
                                if (num >= 100) {
                                    s = String.format("%d", num);
                                } else if(num >= 0) {
                                    if (num >= 20)
                                        s = String.format("%d", 1900 + num);
                                    else
                                        s = String.format("%d", 2000 + num);
                                }
                            }

                            if (num > 0)
                                tag.setField(fieldEditors[i].key, s);
                            else
                                tag.deleteField(fieldEditors[i].key);
                        }
                    } else {
                        tag.deleteField(fieldEditors[i].key);
                    }

                    // The bit is set even when the write ended in a deletion.
                    changeFlags |= fieldEditors[i].changeFlag;
                }
              } catch (Exception e) {
                  e.printStackTrace();
              }
            }

            boolean curCompilation = compilationCheckBox.isChecked();
            // Compilation is written as 1 when checked and deleted when cleared, reported under
            // bit 0x100.
            if (curCompilation != compilation) {
                if (curCompilation)
                    tag.setField(FieldKey.IS_COMPILATION, "1");
                else
                    tag.deleteField(FieldKey.IS_COMPILATION);
                changeFlags |= 0x100;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns every bit set so far, including those from earlier calls.
        return changeFlags;
    }

    @Override
    public void onClick(View view) {

    }
}
