package com.selneria.jetaudio.folderBrowser;

import android.content.DialogInterface;

import com.selneria.jetaudio.MediaUtils;

/**
 * 负点击监听器类：当用户选择"否"时的处理逻辑
 * 以 allFiles 列表调用 SettingsUtils.playSongs()
 */
public class NegativeClickListener implements DialogInterface.OnClickListener {
    /** IncludeSubfolderTask 的强引用 */
    private final IncludeSubfolderTask task;
    
    /**
     * 构造函数
     * @param task IncludeSubfolderTask 的强引用
     */
    public NegativeClickListener(IncludeSubfolderTask task) {
        this.task = task;
    }
    
    /**
     * 点击回调：当用户选择"否"时，以 allFiles 列表执行播放动作
     * @param dialog 对话框
     * @param i 按钮索引
     */
    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Plays allFiles, the list loaded with the true flag. It is null if either load in doWork
        // threw.
        MediaUtils.playList(task.browser, task.allFiles, task.playAction);
    }
}
