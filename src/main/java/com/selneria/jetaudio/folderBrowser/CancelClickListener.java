package com.selneria.jetaudio.folderBrowser;

import android.content.DialogInterface;

/**
 * 取消点击监听器类：当用户点击取消按钮时的处理逻辑
 * 设置任务为取消状态并禁用取消按钮
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    /** FolderLoadTask 的强引用 */
    private final FolderLoadTask task;
    
    /**
     * 构造函数
     * @param task FolderLoadTask 的强引用
     */
    public CancelClickListener(FolderLoadTask task) {
        // The listener only sets the task's cancelled flag. doInBackground checks it after each
        // item, so the folder currently loading still finishes first.
        this.task = task;
    }
    
    /**
     * 点击回调：当用户点击取消按钮时，设置任务为取消状态并禁用取消按钮
     * @param dialog 对话框
     * @param i 按钮索引
     */
    @Override
    public void onClick(DialogInterface dialog, int i) {
        // 设置任务为取消状态
        task.cancelled = true;
        // 禁用取消按钮，防止重复点击
        task.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
    }
}
