package com.selneria.jetaudio.folderBrowser;

import android.content.DialogInterface;

import com.selneria.jetaudio.MediaUtils;

/**
 * 正点击监听器类：当用户选择"是"时的处理逻辑
 * 以 topLevelFiles 列表调用 SettingsUtils.playSongs()
 */
public class PositiveClickListener implements DialogInterface.OnClickListener {
    /** IncludeSubfolderTask 的强引用 */
    private final IncludeSubfolderTask task;
    
    /**
     * 构造函数
     * @param task IncludeSubfolderTask 的强引用
     */
    public PositiveClickListener(IncludeSubfolderTask task) {
        this.task = task;
    }
    
    /**
     * 点击回调：当用户选择"是"时，以 topLevelFiles 列表执行播放动作
     * @param dialog 对话框
     * @param i 按钮索引
     */
    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Plays topLevelFiles, the list loaded with the false flag. It stays null if the first
        // load in doWork threw.
        MediaUtils.playList(task.browser, task.topLevelFiles, task.playAction);
    }
}
