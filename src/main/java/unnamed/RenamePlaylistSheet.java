/*
 * Renames a playlist in a dialog that reuses the create-playlist layout with the old name
 * prefilled. Each edit runs refreshCreateButton, which enables the confirm button only for a
 * non-empty trimmed name that, for playlists whose id passes SongEntry.isPositive, no playlist
 * already has. Confirming renames such playlists by a MediaStore update and others through
 * PlaylistUtils. If the MediaStore update throws, the playlist is recreated under the new name
 * with its old tracks, and the old one is restored if that fails. Success notifies, shows a toast
 * and dismisses; failure leaves the dialog open.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import java.util.ArrayList;

public class RenamePlaylistSheet extends BaseDialog {
   public long playlistId;
   /**
    * The name before the change; the recovery path recreates the playlist under it.
    */
   public String playlistName;
   public Activity activity;
   public ImageButton clearButton;
   public EditText nameEditText;
   public Button createButton;
   public TextWatcher nameWatcher = new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         RenamePlaylistSheet.this.refreshCreateButton();
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void afterTextChanged(Editable s) {
      }
   };
   public android.view.View.OnClickListener createClickListener = new android.view.View.OnClickListener() {
      public void onClick(View v) {
         Context context = RenamePlaylistSheet.this.getContext();
         // The new name. This local shadows the field, which keeps the old name for the recovery
         // below.
         String playlistName = RenamePlaylistSheet.this.getTrimmedName();
         if (!TextUtils.isEmpty(playlistName)) {
            try {
               if (SongEntry.isPositive(RenamePlaylistSheet.this.playlistId)) {
                  ContentResolver resolver = context.getContentResolver();
                  ContentValues values = new ContentValues(1);
                  // Only the name column of the row with the matching _id changes, and the id is
                  // passed as a selection argument.
                  values.put("name", playlistName);
                  resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, "_id=?", new String[]{Long.valueOf(RenamePlaylistSheet.this.playlistId).toString()});
               } else {
                  PlaylistUtils.renamePlaylist(context, RenamePlaylistSheet.this.playlistId, playlistName, true);
               }
            } catch (Exception e) {
               Logger.log(e.toString());

               // Fall back to recreating the playlist under the new name with its old tracks.
               ArrayList tracks = null;
               boolean deleted = false;
               try {
                  // Only MediaStore playlists have a fallback. For others the error is only
                  // logged, and the dialog stays open without a toast.
                  if (!SongEntry.isPositive(RenamePlaylistSheet.this.playlistId)) {
                     return;
                  }

                  ContentResolver resolver = context.getContentResolver();
                  // Read before the delete so that the new playlist, or the restored old one, can
                  // be refilled.
                  tracks = MediaUtils.getPlaylistTracks(context, RenamePlaylistSheet.this.playlistId, false);
                  String where = "_id = " + RenamePlaylistSheet.this.playlistId;
                  // When no row was deleted nothing changed, so it returns quietly before deleted
                  // is set.
                  if (resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, null) <= 0) {
                     return;
                  }
                  deleted = true;

                  Uri uri = MediaUtils.createPlaylist(context, playlistName, true);
                  if (uri == null) {
                     throw new IllegalStateException(playlistName);
                  }

                  long newId;
                  // The new id is the uri's last segment. A non-numeric segment throws
                  // NumberFormatException, which also leads to the restore.
                  if ((newId = Long.parseLong(uri.getLastPathSegment())) < 0L) {
                     throw new IllegalStateException(playlistName);
                  }

                  MediaUtils.addToPlaylist(RenamePlaylistSheet.this.activity, newId, tracks, false, true, false, false);
               } catch (Exception e1) {
                  // A thrown fallback failure recreates the old playlist if it was deleted, shows a
                  // toast and returns with no dismiss, so the dialog stays open.
                  Logger.log(e1.toString());
                  if (deleted) {
                     try {
                        // Recreates the playlist under the field's old name. A failure here is
                        // only logged, and the toast still shows the first error.
                        Uri oldUri = MediaUtils.createPlaylist(context, RenamePlaylistSheet.this.playlistName, true);
                        if (oldUri != null) {
                           MediaUtils.addToPlaylist(RenamePlaylistSheet.this.activity, Long.parseLong(oldUri.getLastPathSegment()), tracks, false, true, false, false);
                        }
                     } catch (Exception e2) {
                        Logger.log(e2.toString());
                     }
                  }
                  Toast.makeText(context, e1.toString(), Toast.LENGTH_SHORT).show();
                  return;
               }
            }

            // Reached after a direct rename or a successful recreate. The extra MediaStore
            // notification is sent only for MediaStore playlists, and only when FeatureFlags asks
            // for it.
            if (SongEntry.isPositive(RenamePlaylistSheet.this.playlistId) && FeatureFlags.shouldNotifyMediaStore()) {
               context.getContentResolver().notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
            }

            MediaUtils.notifyPlaylistsChanged(context);
            Toast.makeText(context, R.string.playlist_renamed_message, Toast.LENGTH_SHORT).show();
            RenamePlaylistSheet.this.dismiss();
         }
      }
   };

   public RenamePlaylistSheet(Activity activity, long playlistId, String playlistName) {
      super(activity, ThemeUtils.getDialogTheme(activity));
      this.activity = activity;
      this.playlistId = playlistId;
      this.playlistName = playlistName;
      this.prepareWindow();
      this.setContentView(R.layout.create_playlist);
      String title = String.format(this.getContext().getString(R.string.rename_playlist_same_prompt), new Object[]{this.playlistName});
      this.setTitle(title);
      this.setupDialogChrome(activity, title);
      // Touching outside the dialog does not close it, so an accidental tap does not drop the
      // edit.
      this.setCanceledOnTouchOutside(false);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.nameEditText = (EditText)this.findViewById(R.id.playlist);
      this.clearButton = (ImageButton)this.findViewById(R.id.find_dialog_text_clear_button);
      // The clear button is optional in the layout, unlike create and cancel, which are used
      // unchecked.
      if (this.clearButton != null) {
         this.clearButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
               RenamePlaylistSheet.this.nameEditText.setText("");
            }
         });
      }

      this.createButton = (Button)this.findViewById(R.id.create);
      this.createButton.setOnClickListener(this.createClickListener);
      Button cancelButton = (Button)this.findViewById(R.id.cancel);
      cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
         public void onClick(View v) {
            RenamePlaylistSheet.this.dismiss();
         }
      });
      this.nameEditText.setMaxLines(3);
      this.nameEditText.setHorizontallyScrolling(false);
      this.nameEditText.setText(this.playlistName);
      this.nameEditText.setSelection(this.nameEditText.getText().length());
      // Added after the prefill, so setText does not fire it; the explicit refresh below sets the
      // starting state.
      this.nameEditText.addTextChangedListener(this.nameWatcher);
      this.refreshCreateButton();
   }

   private String getTrimmedName() {
      return this.nameEditText.getText().toString().trim();
   }

   private void refreshCreateButton() {
      String name = this.getTrimmedName();
      if (TextUtils.isEmpty(name)) {
         this.createButton.setEnabled(false);
      } else {
         if (SongEntry.isPositive(this.playlistId)) {
            // A name some playlist already has disables the button. If the lookup finds the
            // current playlist by its unchanged name, the button starts disabled until the text
            // changes.
            if (MediaUtils.findPlaylistIdByName(this.getContext(), name) >= 0L) {
               this.createButton.setEnabled(false);
            } else {
               this.createButton.setEnabled(true);
               this.createButton.setText(R.string.create_playlist_create_text);
            }
         } else {
            // Other playlists skip the duplicate check.
            this.createButton.setEnabled(true);
            this.createButton.setText(R.string.create_playlist_create_text);
         }

      }
   }
}
