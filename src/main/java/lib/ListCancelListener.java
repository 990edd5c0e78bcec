package lib;

import android.content.DialogInterface;

import com.selneria.jetaudio.cloudBrowser.JCloudDropBoxBrowserActivity;

/**
 * Cancel button of the folder listing's progress dialog: the listing task stops at its next check
 * and reports "Canceled".
 */
public class ListCancelListener implements DialogInterface.OnClickListener {
    private final JCloudDropBoxBrowserActivity.FolderListTask task;

    public ListCancelListener(JCloudDropBoxBrowserActivity.FolderListTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JCloudDropBoxBrowserActivity.FolderListTask.setCancelled(task, true);
        JCloudDropBoxBrowserActivity.FolderListTask.setErrorMessage(task, "Canceled");
    }
}
