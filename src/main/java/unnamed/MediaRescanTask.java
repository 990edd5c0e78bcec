package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * "Restore the system media library": hands every audio file of the media store back to the system
 * media scanner, so the entries MediaLibraryScanner wrote are read again by the system. The scan
 * itself runs asynchronously in the system after the paths are handed over.
 */
public class MediaRescanTask extends AsyncRunner<Void, Void, Void> {
    public Context context;

    public MediaRescanTask(Context context) {
        this.context = context;
    }

    @Override
    public Void doInBackground(Void... params) {
        ArrayList<String> paths = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{ MediaStore.Audio.Media.DATA }, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && path.length() > 0) {
                        paths.add(path);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("MSCAN: rescan: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.log("MSCAN: rescan by the system: " + paths.size() + " files");
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context, paths.toArray(new String[paths.size()]), null, null);
        }
        return null;
    }
}
