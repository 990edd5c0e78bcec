package com.selneria.jetaudio.folderBrowser;

import com.selneria.jetaudio.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.BrowserItem;
import unnamed.AsyncRunner;
import unnamed.MediaFile2;
import com.selneria.jetaudio.MediaUtils;

/**
 * 文件夹删除任务类：用于在后台加载要删除的歌曲列表
 * 加载完成后显示删除确认对话框
 */
public class FolderDeleteTask implements AsyncRunner.Task {
    /** JFolderBrowserWnd 的强引用 */
    final JFolderBrowserWnd browser;
    /** 要删除的项（文件夹或文件） */
    final BrowserItem item;
    /** 要删除的歌曲列表 */
    ArrayList<MediaFile2> songs;

    /**
     * 构造函数
     * @param browser JFolderBrowserWnd 的强引用
     * @param item 要删除的项
     */
    public FolderDeleteTask(JFolderBrowserWnd browser, BrowserItem item) {
        this.songs = null;
        this.browser = browser;
        this.item = item;
    }

    /**
     * 执行工作：加载要删除的歌曲列表
     * 如果要删除的是文件夹，加载文件夹中的歌曲；
     * 如果要删除的是文件，直接添加到列表
     * @return 加载成功返回 true，出错返回 false
     */
    @Override
    public boolean doInBackground() {
        try {
            // If loading throws, this returns false and onPostExecute does nothing.
            if (item.isFolder()) {
                // 如果要删除的是文件夹，加载其中的歌曲
                songs = MediaUtils.listFolderSongs(browser, new File(item.getPath()), false, JFolderBrowserWnd.getSortMode(browser), JFolderBrowserWnd.getSortOrder(browser));
            } else {
                // 如果要删除的是文件，直接添加到列表
                songs = new ArrayList<MediaFile2>();
                songs.add(new MediaFile2(item));
            }
        } catch (Exception e) {
            return false;
        }
        // A load failure returns false above; otherwise this returns true.
        return true;
    }

    /**
     * 工作完成回调：有要删除的歌曲时显示删除确认对话框；
     * 否则若为文件夹则调用 confirmDeleteItemFor
     * @param result 工作结果
     */
    @Override
    public void onPostExecute(boolean result) {
        if (!result) {
            return;
        }
        // With no songs, a folder falls back to confirmDeleteItemFor, while a file does nothing.
        // The file branch always yields one song unless doInBackground threw.
        if (songs != null && songs.size() > 0) {
            String deleteMsg = "";
            // item.getName() is formatted into whichever confirmation string matches the item
            // type.
            if (item.isFolder()) {
                // 如果是文件夹，显示文件夹删除确认消息
                deleteMsg = String.format(browser.getString(R.string.delete_confirm_music_folder), item.getName());
            } else {
                // 如果是文件，显示文件删除确认消息
                deleteMsg = String.format(browser.getString(R.string.delete_confirm_song), item.getName());
            }
            // 显示删除确认对话框
            MediaUtils.confirmDelete(browser, songs, deleteMsg, false, new DeleteConfirmCallback(this));
        } else if (item.isFolder()) {
            JFolderBrowserWnd.confirmDeleteItemFor(browser, item);
        }
    }
}
