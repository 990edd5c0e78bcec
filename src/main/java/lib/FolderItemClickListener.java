package lib;

import android.view.View;
import android.widget.AdapterView;

import com.selneria.jetaudio.cloudBrowser.JCloudDropBoxBrowserActivity;

/**
 * A tap on the Dropbox folder grid: a folder (or "..", which points at the parent) is listed; a
 * file is downloaded into the cache.
 */
public class FolderItemClickListener implements AdapterView.OnItemClickListener {
    private final JCloudDropBoxBrowserActivity activity;

    public FolderItemClickListener(JCloudDropBoxBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DropboxClient.FileEntry entry = (DropboxClient.FileEntry) JCloudDropBoxBrowserActivity.getEntries(activity).get(position);
        if (entry.isDir) {
            String path = entry.path.equals("..") ? entry.parentPath : entry.path;
            // Same status line as onResume: the root shows as "Dropbox/".
            JCloudDropBoxBrowserActivity.getInfoLine1(activity).setText(path.equals("/") ? "Dropbox/" : "Dropbox" + path);
            activity.loadFolder(path);
        } else {
            JCloudDropBoxBrowserActivity.setSelectedPath(activity, entry.path);
            // The download's onPostExecute releases the lock.
            JCloudDropBoxBrowserActivity.setOrientationLock(activity, true);
            activity.new UploadTask(activity, activity.dropboxApi, entry.path, entry.bytes).execute();
        }
    }
}
