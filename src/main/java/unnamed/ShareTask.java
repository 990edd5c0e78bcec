/*
 * Runs in two steps. doInBackground renders the album art to a JPEG in a new media store image row
 * and returns its uri, or null. onPostExecute then runs on the UI thread and builds the share
 * intent around that uri, or on null falls back to MediaUtils sharing.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Shares a song's album art, and with withAudio also the audio file, with the song's name as
 * text. The art is read off the UI thread and handed over through the media store (a content uri
 * other apps can read). Without art, the audio file (or the text) is shared alone.
 */
public class ShareTask extends AsyncRunner<Void, Void, Uri> {
    /**
     * Used off the UI thread for the content resolver, and on it to start the chooser.
     */
    public Activity activity;
    public boolean withAudio;
    public String title;
    public String artist;
    public long mediaId;
    public long albumId;
    public String path;

    public ShareTask(Activity activity, boolean withAudio, String title, String artist, long mediaId, long albumId, String path) {
        this.activity = activity;
        this.withAudio = withAudio;
        this.title = title;
        this.artist = artist;
        this.mediaId = mediaId;
        this.albumId = albumId;
        this.path = path;
    }

    @Override
    public Uri doInBackground(Void... params) {
        try {
            // The art is requested at 600 by 600; a song with no art ends here with null, which
            // makes onPostExecute fall back.
            Bitmap art = AlbumArtLoader.getArtworkWithFallback(activity, mediaId, albumId, -1L, 600, 600, 0, false, false);
            if (art == null) {
                return null;
            }
            ContentValues values = new ContentValues();
            // The time in the name gives each share its own display name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "albumart_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            OutputStream out = activity.getContentResolver().openOutputStream(uri);
            try {
                // JPEG at quality 90 of 100.
                art.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return uri;
        } catch (Exception ex) {
            Logger.error(ex.toString());
            return null;
        }
    }

    @Override
    public void onPostExecute(Uri artUri) {
        // For example title "Song" and artist "Band" give "Song - Band"; an empty artist gives
        // just "Song", and an empty title just "Band".
        String text = TextUtils.isEmpty(artist) ? title : (TextUtils.isEmpty(title) ? artist : title + " - " + artist);
        if (artUri == null) {
            if (withAudio) {
                MediaUtils.shareAudioFile(activity, title, artist, path, true);
            } else {
                MediaUtils.shareText(activity, title, artist);
            }
            return;
        }
        Intent intent;
        // With withAudio but no path, only the art is sent.
        if (withAudio && !TextUtils.isEmpty(path)) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(artUri);
            // A positive mediaId points at the media store row; otherwise a share uri is made from
            // the file path.
            uris.add(mediaId > 0 ? MediaUtils.getAudioUri(mediaId) : MediaUtils.getShareUri(activity, path));
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // The stream holds both an image and audio, so the type is left open.
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, artUri);
        }
        // Lets the chosen app read the content uris it receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        } catch (ActivityNotFoundException ex) {
            Logger.error(ex.toString());
        }
    }
}
