/*
 * Task that FileListTask starts for action -2: in the background it calls playTracks on the
 * results when startPlayback is set, otherwise playList with 1; its finishing step does nothing.
 */
package com.selneria.jetaudio.networkBrowser;

import unnamed.AsyncRunner;
import com.selneria.jetaudio.MediaUtils;

public class ScanResultCallback implements AsyncRunner.Task {
    public final FileListTask task;

    public ScanResultCallback(FileListTask fileListTask) {
        task = fileListTask;
    }

    @Override
    public boolean doInBackground() {
        return task.startPlayback ? MediaUtils.playTracks(task.activity, task.results, -1, false) : MediaUtils.playList(task.activity, task.results, 1);
    }

    @Override
    public void onPostExecute(boolean z) {
    }
}
