/*
 * Two constructors set the song list, the mixed flag and the listener. onCreate then wires up the
 * name field, and every edit to it rechecks whether Create may be pressed. The Create button calls
 * createAndAdd with the trimmed name and then dismisses the dialog. createAndAdd makes the
 * playlist, gets its numeric id, and then either adds the songs or passes the id and name to the
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import java.util.ArrayList;

/**
 * Names a new playlist from the playlist picker and creates it. Songs without a library id can only
 * go into the app's own playlists, so a list with such songs ("mixed") gets an app playlist;
 * otherwise a MediaStore playlist is made. The given songs are then added to it, or, with no songs,
 * the listener gets the new playlist.
 */
public class AddToPlaylistDialog extends BaseDialog {
    public Activity activity;
    public ArrayList<MediaFile2> trackList;
    public boolean hasMixedTracks;
    public PlaylistPickerDialog.PlaylistSelectionListener listener;
    public EditText nameInput;
    public Button createButton;

    /**
     * Starts from mixed=false and switches it on at the first song whose hasId() is false; a null
     * list leaves it false.
     */
    public AddToPlaylistDialog(Activity act, ArrayList<MediaFile2> tlist, PlaylistPickerDialog.PlaylistSelectionListener psl) {
        this(act, false, psl);
        trackList = tlist;
        if (trackList != null) {
            for (MediaFile2 item : trackList) {
                if (!item.hasId()) {
                    hasMixedTracks = true;
                    break;
                }
            }
        }
    }

    /**
     * Leaves trackList null, so createAndAdd reports the new playlist to the listener instead of
     * adding songs.
     */
    public AddToPlaylistDialog(Activity act, boolean mixed, PlaylistPickerDialog.PlaylistSelectionListener psl) {
        super(act, ThemeUtils.getDialogTheme(act));
        activity = act;
        hasMixedTracks = mixed;
        listener = psl;
    }

    private String readNameText() {
        return nameInput.getText().toString().trim();
    }

    /**
     * Create is enabled only for a non-blank trimmed name that findPlaylistIdByName does not match
     * (a negative id counts as no match). For example, "  " trims to empty and keeps the button
     * disabled.
     */
    public final void updateCreateButton() {
        String typed = readNameText();
        createButton.setEnabled(!TextUtils.isEmpty(typed) && MediaUtils.findPlaylistIdByName(getContext(), typed) < 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_playlist);
        setTitle(MediaUtils.getAddToPlaylistTitle(activity));

        nameInput = (EditText) findViewById(R.id.playlist);
        ImageButton clearButton = (ImageButton) findViewById(R.id.find_dialog_text_clear_button);
        // The layout may lack the clear button, so its listener is set only when the button is
        // found.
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
                // createAndAdd runs to completion on this thread before the dialog is dismissed.
                createAndAdd(readNameText());
                dismiss();
            }
        });
        ((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCreateButton();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the first state before any typing, so an empty field starts with Create disabled.
        updateCreateButton();
    }

    public final void createAndAdd(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        long playlistId = -1L;
        try {
            if (hasMixedTracks) {
                playlistId = PlaylistUtils.createPlaylist(activity, name, true);
            } else {
                // The id is the URI's last path segment, so a URI ending in /42 gives 42. A
                // non-numeric segment throws, is logged below and leaves the id at -1.
                Uri uri = MediaUtils.createPlaylist(activity, name, true);
                if (uri != null) {
                    playlistId = Long.parseLong(uri.getLastPathSegment());
                }
            }
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }
        // Either value stops here without adding songs or calling the listener.
        if (playlistId == -1L || playlistId == -99L) {
            return;
        }
        boolean ignoreDup = MediaUtils.getBooleanPreference(getContext(), "playlist_do_not_add_duplicate", false);
        // A song list takes precedence over the listener; with neither, the playlist is created
        // and nothing else happens.
        if (trackList != null) {
            MediaUtils.addToPlaylist(activity, playlistId, trackList, ignoreDup);
        } else if (listener != null) {
            listener.onPlaylistSelected(new SongEntry(playlistId, name), ignoreDup);
        }
    }
}
