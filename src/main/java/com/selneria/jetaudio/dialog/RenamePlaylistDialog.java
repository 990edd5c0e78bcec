/*
 * Shows a text field prefilled with a playlist's current name and renames that playlist when
 * Create is tapped. onCreate resolves the id and name from the intent or saved state, and finishes
 * at once if either is unusable. The text watcher keeps the button state in step with the typed
 * name through updateCreateButton. Positive ids are MediaStore playlists renamed through the
 * content resolver, with a delete-and-recreate fallback; other ids go through PlaylistUtils.
 */
package com.selneria.jetaudio.dialog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selneria.jetaudio.Activity_Root;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import java.util.ArrayList;

import unnamed.MediaFile2;
import unnamed.FeatureFlags;
import unnamed.Logger;
import unnamed.SongEntry;
import unnamed.PlaylistUtils;
import unnamed.ThemeUtils;

/**
 * Renames a MediaStore playlist or one kept by PlaylistUtils. RESULT_OK, the toast and finish
 * happen only when a rename path completes.
 */
public class RenamePlaylistDialog extends Activity_Root {

    public EditText nameInput;
    public ImageButton clearButton;
    public Button createButton;
    /**
     * Positive for MediaStore playlists; otherwise it must lie in SongEntry's special id range or
     * onCreate finishes.
     */
    public long playlistId;
    /**
     * Name looked up by id at creation; it fills the title and decides between the same-name and
     * different-name prompt.
     */
    public String originalName;

    public TextWatcher nameTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateCreateButton();
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Static accessors let the anonymous listeners reach the activity's members through an
     * explicit instance.
     */
    public static EditText getNameInput(RenamePlaylistDialog dialog) {
        return dialog.nameInput;
    }

    public static long getPlaylistId(RenamePlaylistDialog dialog) {
        return dialog.playlistId;
    }

    public static String getNameText(RenamePlaylistDialog dialog) {
        return dialog.readNameText();
    }

    public static void refreshCreateButton(RenamePlaylistDialog dialog) {
        dialog.updateCreateButton();
    }

    public View.OnClickListener createClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Uses the trimmed text; an empty name does nothing, though the button is disabled in
            // that case anyway.
            final String name = getNameText(RenamePlaylistDialog.this);
            if (TextUtils.isEmpty(name)) {
                return;
            }
            try {
                // MediaStore playlists are renamed in the provider by _id, others through
                // PlaylistUtils.
                if (SongEntry.isPositive(getPlaylistId(RenamePlaylistDialog.this))) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues values = new ContentValues(1);
                    values.put("name", name);
                    // Updates the row whose _id matches, with the id bound as a selection
                    // argument.
                    resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, "_id=?",
                            new String[] {Long.valueOf(getPlaylistId(RenamePlaylistDialog.this)).toString()});
                } else {
                    PlaylistUtils.renamePlaylist(RenamePlaylistDialog.this, getPlaylistId(RenamePlaylistDialog.this), name, true);
                }
            } catch (Exception e) {
                Logger.error(e.toString());
                // Fall back to recreating the playlist under the new name with its old songs
                try {
                    // Only MediaStore playlists have a fallback; a PlaylistUtils failure ends here
                    // with the dialog still open.
                    if (!SongEntry.isPositive(getPlaylistId(RenamePlaylistDialog.this))) {
                        return;
                    }
                    ContentResolver resolver = getContentResolver();
                    // Tracks are read before the delete, while the old playlist still exists.
                    ArrayList<MediaFile2> files = MediaUtils.getPlaylistTracks(RenamePlaylistDialog.this, getPlaylistId(RenamePlaylistDialog.this), false);
                    String idSelect = "_id = " + getPlaylistId(RenamePlaylistDialog.this);
                    int delResult = resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, idSelect, null);
                    // If no row was deleted, nothing is recreated.
                    if (delResult <= 0) {
                        return;
                    }
                    Uri uri = MediaUtils.createPlaylist(RenamePlaylistDialog.this, name, true);
                    if (uri == null) {
                        return;
                    }
                    // The new playlist's id is the last segment of the returned URI, so
                    // ".../playlists/42" gives 42; a non-numeric segment throws and is caught
                    // below.
                    long newId = Long.parseLong(uri.getLastPathSegment());
                    if (newId < 0) {
                        return;
                    }
                    MediaUtils.addToPlaylist(RenamePlaylistDialog.this, newId, files, false, true, false, false);
                } catch (Exception ex) {
                    // Any failure in the fallback leaves the dialog open with no result set.
                    return;
                }
            }
            // The change notice is sent only for MediaStore playlists, and only when the feature
            // flag asks for it.
            if (SongEntry.isPositive(getPlaylistId(RenamePlaylistDialog.this)) && FeatureFlags.shouldNotifyMediaStore()) {
                getContentResolver().notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
            }
            setResult(RESULT_OK);
            Toast.makeText(RenamePlaylistDialog.this, R.string.playlist_renamed_message, Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    private String readNameText() {
        return nameInput.getText().toString().trim();
    }

    /**
     * Disables Create for an empty trimmed name. For MediaStore playlists it also disables it when
     * findPlaylistIdByName returns an id of 0 or more for the typed name; other playlists accept
     * any non-empty name.
     */
    public final void updateCreateButton() {
        String typed = readNameText();
        if (TextUtils.isEmpty(typed)) {
            createButton.setEnabled(false);
            return;
        }
        if (SongEntry.isPositive(playlistId)) {
            if (MediaUtils.findPlaylistIdByName(this, typed) >= 0L) {
                createButton.setEnabled(false);
                return;
            }
            createButton.setEnabled(true);
            createButton.setText(R.string.create_playlist_create_text);
        } else {
            createButton.setEnabled(true);
            createButton.setText(R.string.create_playlist_create_text);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_playlist);

        nameInput = (EditText)findViewById(R.id.playlist);
        clearButton = (ImageButton)findViewById(R.id.find_dialog_text_clear_button);
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getNameInput(RenamePlaylistDialog.this).setText("");
                }
            });
        }
        createButton = (Button)findViewById(R.id.create);
        createButton.setOnClickListener(createClickListener);
        ((Button)findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        String defaultname = null;

        // After recreation, the typed text is restored and the name is read again by id; on first
        // launch the field starts with the current name. A missing playlist_id extra defaults to
        // -1.
        if (savedInstanceState != null) {
            playlistId = savedInstanceState.getLong("playlist_id");
            originalName = MediaUtils.getPlaylistName(this, playlistId);
            defaultname = savedInstanceState.getString("defaultname");
        } else {
            playlistId = getIntent().getLongExtra("playlist_id", -1);
            originalName = MediaUtils.getPlaylistName(this, playlistId);
            defaultname = originalName;
        }
        // Ids that are neither positive nor in the special range, or names that can't be found,
        // close the dialog without a result.
        if (!SongEntry.isPositive(playlistId) && !SongEntry.isSpecialIdRange(playlistId)) {
            finish();
            return;
        }
        if (originalName == null) {
            finish();
            return;
        }
        if (defaultname == null) {
            finish();
            return;
        }
        String title;
        // The same-name prompt is used unless restored text differs from the current name; either
        // prompt is formatted with originalName.
        if (originalName.equals(defaultname)) {
            title = getString(R.string.rename_playlist_same_prompt);
        } else {
            title = getString(R.string.rename_playlist_diff_prompt);
        }
        title = String.format(title, originalName);
        setTitle(title);
        nameInput.setMaxLines(3);
        nameInput.setHorizontallyScrolling(false);
        nameInput.setText(defaultname);
        nameInput.setSelection(nameInput.getText().length());
        // Added after setText, so the initial state comes from the explicit updateCreateButton
        // call below rather than from the watcher.
        nameInput.addTextChangedListener(nameTextWatcher);
        updateCreateButton();
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The trimmed field text is saved so a recreated dialog restores what was typed.
        outState.putString("defaultname", readNameText());
        outState.putLong("playlist_id", playlistId);
    }
}
