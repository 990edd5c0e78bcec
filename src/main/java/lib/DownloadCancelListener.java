package lib;

import android.content.DialogInterface;

import com.selneria.jetaudio.cloudBrowser.JCloudDropBoxBrowserActivity;

/**
 * Cancel button of the download's progress dialog: the download task stops at its next check and
 * reports "Canceled".
 */
public class DownloadCancelListener implements DialogInterface.OnClickListener {
    private final JCloudDropBoxBrowserActivity.UploadTask task;

    public DownloadCancelListener(JCloudDropBoxBrowserActivity.UploadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JCloudDropBoxBrowserActivity.UploadTask.setCancelled(task, true);
        JCloudDropBoxBrowserActivity.UploadTask.setErrorMessage(task, "Canceled");
    }
}
