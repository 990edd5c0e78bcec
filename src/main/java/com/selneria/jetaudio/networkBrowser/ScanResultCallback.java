package com.selneria.jetaudio.networkBrowser;

import unnamed.LoadingTask;
import unnamed.SettingsUtils;

public class ScanResultCallback implements LoadingTask.Work {
    public final FileListTask task;

    public ScanResultCallback(FileListTask fileListTask) {
        task = fileListTask;
    }

    /**
     * Runs under a spinner. Plays the results when startPlayback is set; otherwise enqueues them
     * exactly as action 1 does.
     */
    @Override
    public boolean doWork() {
        return task.startPlayback ? SettingsUtils.playFiles(task.activity, task.results, -1, false) : SettingsUtils.enqueueFiles(task.activity, task.results, 1);
    }

    @Override
    public void onResult(boolean z) {
    }
}
