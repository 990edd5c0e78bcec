package com.selneria.jetaudio.folderBrowser;

import android.app.AlertDialog;

import com.selneria.jetaudio.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.BrowserItem;
import unnamed.AsyncRunner;
import unnamed.MediaFile2;
import com.selneria.jetaudio.MediaUtils;

/**
 * 包含子文件夹任务类：在后台加载文件夹中的歌曲，
 * 两种加载方式结果数量不同时询问用户是否包含子文件夹
 */
public class IncludeSubfolderTask implements AsyncRunner.Task {
    /** JFolderBrowserWnd 的强引用 */
    final JFolderBrowserWnd browser;
    /** 浏览项的引用 */
    final BrowserItem item;
    /** 播放动作 */
    final int playAction;
    /** 以 false 参数加载的歌曲列表 */
    ArrayList<MediaFile2> topLevelFiles;
    /** 以 true 参数加载的歌曲列表 */
    ArrayList<MediaFile2> allFiles;
    
    /**
     * 构造函数
     * @param browser JFolderBrowserWnd 的强引用
     * @param item 浏览项（文件夹）
     * @param playAction 播放动作
     */
    public IncludeSubfolderTask(JFolderBrowserWnd browser, BrowserItem item, int playAction) {
        this.browser = browser;
        this.item = item;
        this.playAction = playAction;
        this.topLevelFiles = null;
        this.allFiles = null;
    }
    
    /**
     * 执行工作：分别以 false 和 true 参数加载文件夹中的歌曲
     * @return true
     */
    @Override
    public boolean doInBackground() {
        try {
            // Both loads share one try block. If the first throws, both lists stay null; if only
            // the second throws, allFiles stays null. doInBackground reports true either way.
            topLevelFiles = MediaUtils.listFolderSongs(browser, new File(item.getPath()), false, JFolderBrowserWnd.getSortMode(browser),JFolderBrowserWnd.getSortOrder(browser));
            allFiles = MediaUtils.listFolderSongs(browser, new File(item.getPath()), true, JFolderBrowserWnd.getSortMode(browser), JFolderBrowserWnd.getSortOrder(browser));
        } catch (Exception e) {
        }
        
        return true;
    }
    
    /**
     * 工作完成回调：比较文件数量，如果相同则直接播放 allFiles，否则询问用户
     * @param result 工作结果
     */
    @Override
    public void onPostExecute(boolean result) {
        // 比较文件数量：如果相同，直接播放
        if ((topLevelFiles == null ? 0 : topLevelFiles.size()) == (allFiles == null ? 0 : allFiles.size())) {
            // Null lists count as size zero. So when both loads failed, the sizes match and
            // nothing is played. With equal sizes, no dialog is shown.
            if (allFiles != null) {
                MediaUtils.playList(browser, allFiles, playAction);
            }
            return;
        }
        
        // 创建对话框构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(browser);
        // 设置对话框标题和消息
        builder.setTitle(browser.getString(R.string.inc_subfolder_title))
               .setMessage(browser.getString(R.string.inc_subfolder_msg))
               .setPositiveButton(browser.getString(R.string.yes), new PositiveClickListener(this))
               .setNegativeButton(browser.getString(R.string.no), new NegativeClickListener(this))
               .show();
    }
}
