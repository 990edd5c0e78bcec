package com.selneria.jetaudio.folderBrowser;

import unnamed.ArtworkCache;
import com.selneria.jetaudio.MediaUtils;

/**
 * 删除确认回调类：处理删除确认对话框的回调
 */
public class DeleteConfirmCallback implements MediaUtils.OperationCallback {
    /** FolderDeleteTask 的强引用 */
    private final FolderDeleteTask task;
    
    /**
     * 构造函数
     * @param task FolderDeleteTask 的强引用
     */
    public DeleteConfirmCallback(FolderDeleteTask task) {
        this.task = task;
    }

    // ########################################################
    // 实现 SettingsUtils.DeleteCallback 接口方法
    // ########################################################
    
    /**
     * 完成回调：通知 ArtworkCache 当前文件夹已变化，
     * 结果为 true 时刷新文件夹，否则调用 confirmDeleteItemFor
     * @param result 操作结果
     */
    @Override
    public void onComplete(boolean result) {
        // The art cache for the current folder is invalidated on both finish and cancel, before
        // the result is examined.
        ArtworkCache.invalidate(-1, JFolderBrowserWnd.getCurrentFolder(task.browser).getAbsolutePath());
        
        // On failure confirmDeleteItemFor runs again for the same item; on success the folder view
        // is refreshed.
        if (!result) {
            JFolderBrowserWnd.confirmDeleteItemFor(task.browser, task.item);
        } else {
            task.browser.refreshFolder();
        }
    }
    
    /**
     * 取消回调：通知 ArtworkCache 当前文件夹已变化
     */
    @Override
    public void onCancel() {
        ArtworkCache.invalidate(-1, JFolderBrowserWnd.getCurrentFolder(task.browser).getAbsolutePath());
    }
}
