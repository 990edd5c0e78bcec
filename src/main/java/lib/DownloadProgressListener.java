package lib;

import com.selneria.jetaudio.cloudBrowser.JCloudDropBoxBrowserActivity;

/**
 * Hands the bytes received so far to the download task, which turns them into the percent shown.
 */
public class DownloadProgressListener extends ProgressListener {
    private final JCloudDropBoxBrowserActivity.UploadTask task;

    public DownloadProgressListener(JCloudDropBoxBrowserActivity.UploadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long bytes, long total) {
        JCloudDropBoxBrowserActivity.UploadTask.postProgress(task, new Long[] { bytes });
    }
}
