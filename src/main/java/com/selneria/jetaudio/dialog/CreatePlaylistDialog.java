package com.selneria.jetaudio.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.selneria.jetaudio.Activity_Root;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import unnamed.ThemeUtils;

/**
 * Asks for the name of a new MediaStore playlist and creates it. The result is RESULT_OK with the
 * new playlist's uri as data (its last path segment is the playlist id); the "song_ids" extra of
 * the starting intent is passed back, so the caller can add those songs to the new playlist.
 */
public class CreatePlaylistDialog extends Activity_Root {
    public EditText nameInput;
    public Button createButton;

    public TextWatcher nameTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateCreateButton();
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private String readNameText() {
        return nameInput.getText().toString().trim();
    }

    /** Disabled for an empty name or a name a playlist already has. */
    public final void updateCreateButton() {
        String typed = readNameText();
        createButton.setEnabled(!TextUtils.isEmpty(typed) && MediaUtils.findPlaylistIdByName(this, typed) < 0L);
    }

    /** "New playlist N" with the first N no playlist uses yet. */
    public final String makePlaylistName() {
        String template = getString(R.string.new_playlist_name_template);
        int num = 1;
        String name = String.format(template, num);
        while (MediaUtils.findPlaylistIdByName(this, name) >= 0L) {
            num++;
            name = String.format(template, num);
        }
        return name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_playlist);
        setTitle(R.string.create_playlist_create_text);

        nameInput = (EditText) findViewById(R.id.playlist);
        ImageButton clearButton = (ImageButton) findViewById(R.id.find_dialog_text_clear_button);
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameInput.setText("");
                }
            });
        }
        createButton = (Button) findViewById(R.id.create);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = readNameText();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                Uri uri = MediaUtils.createPlaylist(CreatePlaylistDialog.this, name, true);
                if (uri == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                Intent result = new Intent();
                result.setData(uri);
                long[] songIds = getIntent().getLongArrayExtra("song_ids");
                if (songIds != null) {
                    result.putExtra("song_ids", songIds);
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
        ((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        String defaultName = savedInstanceState != null ? savedInstanceState.getString("defaultname") : null;
        if (defaultName == null) {
            defaultName = makePlaylistName();
        }
        nameInput.setText(defaultName);
        nameInput.setSelection(nameInput.getText().length());
        nameInput.addTextChangedListener(nameTextWatcher);
        updateCreateButton();
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("defaultname", readNameText());
    }
}
