/*
 * Shows a picker of existing playlists. The chosen playlist either receives the held tracks or is
 * passed to a PlaylistSelectionListener when no track list is held. The constructors store the
 * tracks and the key of a playlist to leave out. show() loads the list first and opens
 * AddToPlaylistDialog instead when nothing is found. On first display onCreate wires the buttons,
 * restores the duplicate checkbox from a preference and loads the list again, this time into the
 * ListView through showPlaylists. Rows are MediaStore playlists and the app's own playlists, each
 * group under a header row with id -99 that cannot be clicked.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.ui_component.segmentedcontrol.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class PlaylistPickerDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    /**
     * Playlist id as text, whose playlist is left out of the list; the value "nowplaying" fails
     * Long parsing, so it excludes nothing and instead hides the extra buttons.
     */
    public String excludedKey;
    /**
     * hasMixedTracks true keeps MediaStore playlists out of the list; showExtraButtons asks for
     * the play-next and queue buttons.
     */
    public boolean hasMixedTracks, showExtraButtons;
    /**
     * Null when the dialog is built through the four-argument constructor alone; selections then
     * go to the listener instead of being added here.
     */
    public ArrayList<MediaFile2> trackList;
    /**
     * Rows backing the adapter in display order, with the section headers of id -99 mixed in.
     */
    public ArrayList<SongEntry> playlistItems = new ArrayList<SongEntry>();
    public Activity activity;
    public ListView listView;
    public SegmentedGroup schemeSegment;
    public CheckBox duplicateCheckBox;
    public PlaylistSelectionListener listener;

    public PlaylistPickerDialog(Activity act, ArrayList<MediaFile2> tlist,
                                 String key, PlaylistSelectionListener psl, boolean extraButtons) {
        // The delegated constructor sets hasMixedTracks to false; the scan below sets it to true
        // at the first track without an id and stops there.
        this(act, false, psl, extraButtons);
        trackList = tlist;
        for (MediaFile2 item : trackList) {
            if (!item.hasId()) {
                hasMixedTracks = true;
                break;
            }
        }
        excludedKey = key;
    }

    /**
     * For library songs given by their ids.
     */
    public PlaylistPickerDialog(Activity act, long[] ids,
                                 String key, PlaylistSelectionListener psl, boolean extraButtons) {
        this(act, false, psl, extraButtons);
        // Each id becomes a library track, so hasMixedTracks stays false and MediaStore playlists
        // are offered.
        trackList = new ArrayList<MediaFile2>();
        for (long id : ids) {
            trackList.add(new MediaFile2(id));
        }
        excludedKey = key;
    }

    public PlaylistPickerDialog(Activity act, boolean mixed, PlaylistSelectionListener psl, boolean extraButtons) {
        super(act, ThemeUtils.getDialogTheme(act));

        activity = act;
        hasMixedTracks = mixed;
        listener = psl;
        showExtraButtons = extraButtons;
        prepareWindow();

        setContentView(R.layout.choose_playlist);

        final String plsName = MediaUtils.getAddToPlaylistTitle(act);
        setTitle(MediaUtils.makeIconText(getContext(), plsName, R.drawable.ic_menu_add_playlist));

        final String createPlsName = plsName + "    ";
        setupDialogChrome(act, MediaUtils.makeIconText(act, createPlsName, R.drawable.ic_menu_add_playlist));
    }

    /**
     * Hides scheme_layout only when the layout holds a scheme_segment; a missing view is swallowed
     * by the catch.
     */
    private void hideSchemeLayout() {
        try {
            schemeSegment = (SegmentedGroup) findViewById(R.id.scheme_segment);
            if (schemeSegment != null) {
                findViewById(R.id.scheme_layout).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    public final void setupCreateButton() {
        try {
            Button createBtn = (Button) findViewById(R.id.create);
            createBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Saved before dismissing so the checkbox choice carries over, through the
                        // preference, to the next dialog.
                        persistDuplicateCheck();

                        PlaylistPickerDialog.this.dismiss();

                        // AddToPlaylistDialog gets the tracks when there are some, otherwise only
                        // the mixed flag, matching the two ways this dialog is built.
                        if (trackList != null) {
                            AddToPlaylistDialog dialog = new AddToPlaylistDialog(activity, trackList, listener);
                            dialog.show();
                        } else {
                            AddToPlaylistDialog dialog = new AddToPlaylistDialog(activity, hasMixedTracks, listener);
                            dialog.show();
                        }
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            });
        } catch (Exception ex) {
            // ignore
        }
    }

    public final void loadPlaylists(boolean displayToUI) {
        // Cleared first because the method runs twice, from show() and again from onCreate, and
        // would otherwise list every playlist twice.
        playlistItems.clear();
        ArrayList<SongEntry>  appPlaylists;
        long lastPlaylistId = -1;

        // A key that is empty or not a number, such as "nowplaying", leaves -1, so no playlist is
        // excluded unless one has id -1.
        try {
            if (!TextUtils.isEmpty(excludedKey)) {
                lastPlaylistId = Long.valueOf(excludedKey);
            }
        } catch (Exception ex) {
            // ignore
        }

        // get all system playlists
        final ArrayList<SongEntry> systemPlaylists = new ArrayList<>();
        // Skipped for mixed tracks, so such tracks are offered only the app's own playlists.
        if (!hasMixedTracks) {
            try {
                ContentResolver cr = getContext().getContentResolver();
                if (cr != null) {
                    final String[] cols = new String[]{
                            "", MediaStore.Audio.Playlists.NAME
                    };
                    // Rows with an empty name are left out, and the rest come back ordered by
                    // name.
                    String whereclause = MediaStore.Audio.Playlists.NAME + " != ''";
                    Cursor cursor = cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols,
                            whereclause, null, MediaStore.Audio.Playlists.NAME);
                    if (cursor != null) {
                        // On an empty cursor moveToFirst leaves it after the last row, so the loop
                        // body never runs.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            long id = cursor.getLong(0);
                            // Example: with excludedKey "12", the playlist with id 12 is skipped
                            // and every other row is kept.
                            if (lastPlaylistId != id) {
                                systemPlaylists.add(new SongEntry(id, cursor.getString(1)));
                            }
                            cursor.moveToNext();
                        }
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                // ignore
            }
        }

        if (systemPlaylists.size() > 0) {
            // Header row with id -99, which the adapter's isEnabled treats as not clickable.
            playlistItems.add(new SongEntry(-99, getContext().getString(R.string.playlist_name_system)));
            SongEntry.sortList(systemPlaylists, 0, 0);
            playlistItems.addAll(systemPlaylists);
        }

        // load the app's own playlists
        appPlaylists = new ArrayList<SongEntry>();
        try {
            // On failure the empty list created above stays, so the app section is left out.
            appPlaylists = PlaylistUtils.getAllPlaylists(getContext());
        } catch (Exception ex) {
            // ignore
        }

        if (appPlaylists.size() > 0) {
            playlistItems.add(new SongEntry(-99, getContext().getString(R.string.playlist_name_jetaudio)));
            SongEntry.sortList(appPlaylists, 0, 0);
            for (SongEntry playlist : appPlaylists) {
                if (playlist.getId() != lastPlaylistId)
                    playlistItems.add(playlist);
            }
        }

        // On the first call from show() the checkbox is still null, so this only takes effect on
        // the call from onCreate.
        if (playlistItems.size() == 0 && duplicateCheckBox != null) {
            duplicateCheckBox.setEnabled(false);
        }

        // show() passes false because listView is only looked up in onCreate, which runs later.
        if (displayToUI) {
            showPlaylists(playlistItems);
        }
    }

    public final void setupExtraButtons() {
        try {
            // A null or empty key also shows the buttons; only the exact key "nowplaying" hides
            // them.
            if (showExtraButtons && (TextUtils.isEmpty(excludedKey) || !excludedKey.equals("nowplaying"))) {
                findViewById(R.id.extra_button_layout).setVisibility(View.VISIBLE);

                Button playNext = (Button) findViewById(R.id.play_next);
                playNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            persistDuplicateCheck();

                            PlaylistPickerDialog.this.dismiss();
                            if (trackList != null) {
                                // The tap dismisses the dialog even without a track list; in that
                                // case nothing is played.
                                MediaUtils.playList(PlaylistPickerDialog.this.activity, trackList, 2);
                            }
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                });
                // On Lollipop and later the label is replaced by icon text built with the button's
                // current text color, so icon and text match.
                if (BuildUtils.isLollipopOrLater()) {
                    int color = playNext.getCurrentTextColor();
                    playNext.setText(MediaUtils.makeIconText(activity,
                            R.string.insertToNowPlayingPlaylist_contextmenu, R.drawable.ic_menu_play_next, color));
                }

                Button addToQueue = (Button) findViewById(R.id.add_to_now_playing);
                addToQueue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            persistDuplicateCheck();

                            PlaylistPickerDialog.this.dismiss();
                            if (trackList != null) {
                                // Same flow as play next, but passes 3 instead of 2 to
                                // MediaUtils.playList.
                                MediaUtils.playList(PlaylistPickerDialog.this.activity, trackList, 3);
                            }
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                });
                if (BuildUtils.isLollipopOrLater()) {
                    int color = addToQueue.getCurrentTextColor();
                    addToQueue.setText(MediaUtils.makeIconText(activity,
                            R.string.queue, R.drawable.ic_menu_add_to_list, color));
                }
            } else {
                findViewById(R.id.extra_button_layout).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Writes the checkbox state to the "playlist_do_not_add_duplicate" preference; with no
     * checkbox in the layout nothing is written.
     */
    public final void persistDuplicateCheck() {
        if (duplicateCheckBox != null) {
            MediaUtils.putBooleanPreference(getContext(), "playlist_do_not_add_duplicate", duplicateCheckBox.isChecked());
        }
    }

    public void showPlaylists(List<SongEntry> playlists) {
        // The adapter reads playlistItems directly rather than the passed list, so both must be
        // the same list, as they are when called from loadPlaylists.
        ArrayAdapter<SongEntry> adapter = new ArrayAdapter<SongEntry>(getContext(), R.layout.folderlist_item, R.id.title, playlists) {
            private LayoutInflater inflater = LayoutInflater.from(getContext());

            @Override
            public int getViewTypeCount() {
                // Two types let the ListView recycle header and playlist rows separately, so
                // getView gets back a view of the matching layout.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                try {
                    // Rows whose entry has an id are playlists (type 1); all others, and any
                    // failure, give type 0, the header layout.
                    if (playlistItems != null && playlistItems.get(position).hasId()) {
                        return 1;
                    } else {
                        return 0;
                    }
                } catch (Exception ex) {
                    return 0;
                }
            }

            @Override
            public long getItemId(int position) {
                try {
                    return playlistItems.get(position).getId();
                } catch (Exception ex) {
                    // A failed lookup reports -99, the header id.
                    return -99;
                }
            }

            @Override
            public boolean isEnabled(int position) {
                try {
                    // Only the header id -99 is disabled, so header rows ignore taps and never
                    // reach onItemClick.
                    return (playlistItems.get(position).getId() != -99);
                } catch (Exception ex) {
                    return false;
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                try {
                    // A recycled view is reused as it is; the type count above keeps it in the
                    // same layout as this position.
                    if (convertView == null) {
                        if (getItemViewType(position) == 0) {
                            convertView = inflater.inflate(R.layout.track_list_section_header, parent, false);
                        } else {
                            convertView = inflater.inflate(R.layout.folderlist_item, parent, false);
                        }
                    }

                    if (getItemViewType(position) == 0) {
                        TextView titleView = (TextView) convertView.findViewById(R.id.title);
                        titleView.setText(playlistItems.get(position).getTitle());
                        return convertView;
                    } else {
                        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
                        TextView titleView = (TextView) convertView.findViewById(R.id.title);
                        titleView.setText(playlistItems.get(position).getTitle());

                        // Every playlist row gets the same icon.
                        imageView.setImageResource(R.drawable.ic_mp_playlist_list_200);
                    }
                } catch (Exception ex) {
                    // ignore
                }
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.list);

        // Buttons are wired here because the views can only be found once the dialog is being
        // created.
        setupCreateButton();
        setupExtraButtons();

        hideSchemeLayout();

        // The checkbox is restored from the preference and is unchecked when nothing is stored.
        duplicateCheckBox = (CheckBox) findViewById(R.id.do_not_add_duplicate);
        if (duplicateCheckBox != null) {
            boolean checked = MediaUtils.getBooleanPreference(getContext(), "playlist_do_not_add_duplicate", false);
            duplicateCheckBox.setChecked(checked);
        }

        Button cancelBtn = (Button) findViewById(R.id.cancel);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlaylistPickerDialog.this.dismiss();
                }
            });
        }

        // Second load, now with listView set, so the rows are displayed.
        loadPlaylists(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saved first so the value read back just below is the one currently on screen.
        persistDuplicateCheck();

        try {
            boolean ignoreDup = MediaUtils.getBooleanPreference(getContext(), "playlist_do_not_add_duplicate", false);
            // With tracks, they go straight into the chosen playlist by its id; otherwise the
            // chosen entry goes to the listener. Failures are swallowed and the dialog still
            // closes.
            if (trackList != null)
                MediaUtils.addToPlaylist(activity, playlistItems.get(position).getId(), trackList, ignoreDup);
            else if (listener != null) {
                listener.onPlaylistSelected(playlistItems.get(position), ignoreDup);
            }
        } catch (Exception ex) {
            // ignore
        }
        dismiss();
    }

    @Override
    public void show() {
        // Loaded without display because onCreate has not run yet on the first show and listView
        // is still null.
        loadPlaylists(false);
        // With no playlist to pick from, this dialog is never shown and the user goes straight to
        // creating a playlist.
        if (playlistItems.size() > 0)
            super.show();
        else {
            if (trackList != null) {
                AddToPlaylistDialog dlg = new AddToPlaylistDialog(activity, trackList, listener);
                dlg.show();
            } else {
                AddToPlaylistDialog dlg = new AddToPlaylistDialog(activity, hasMixedTracks, listener);
                dlg.show();
            }
        }
    }

    /**
     * Called with the chosen entry and the saved duplicate setting; it is called only when the
     * dialog holds no track list.
     */
    public interface PlaylistSelectionListener {
        void onPlaylistSelected(SongEntry playlist, boolean ignoreDup);
    }
}
