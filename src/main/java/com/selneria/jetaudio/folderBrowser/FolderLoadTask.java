/*
 * Loads songs for a chosen set of browser entries on a background thread while a horizontal
 * progress dialog shows how far it has got. onPreExecute builds the dialog and wires its cancel
 * button to CancelClickListener, which sets the shared volatile cancelled flag. doInBackground
 * checks that flag after each entry. doInBackground gathers songs into loadedSongs and records in
 * folderPositions where each folder's songs begin. onPostExecute passes both to the callback
 * unless cancelled, then dismisses the dialog.
 */
package com.selneria.jetaudio.folderBrowser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.selneria.jetaudio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.BrowserItem;
import unnamed.AsyncRunner;
import unnamed.MediaFile2;
import unnamed.SaveProgressDialog;
import com.selneria.jetaudio.MediaUtils;

/**
 * 文件夹加载任务类：用于在后台加载文件夹中的歌曲
 * 在加载过程中显示进度对话框，支持取消操作
 */
public class FolderLoadTask extends AsyncRunner<String, Integer, Void> {
    /** JFolderBrowserWnd 的强引用 */
    final JFolderBrowserWnd browser;
    /** 上下文 */
    final Context context;
    /** 要加载的项总数 */
    final int total;
    /** 要加载的项索引数组 */
    final Integer[] indices;
    /** 加载完成后的回调 */
    final JFolderBrowserWnd.SongsCallback callback;
    /** 取消标志 */
    volatile boolean cancelled;
    /** 进度对话框 */
    SaveProgressDialog progressDialog;
    /** 已加载的歌曲列表 */
    ArrayList<MediaFile2> loadedSongs;
    /** 文件夹路径到歌曲索引的映射 */
    HashMap<String, Integer> folderPositions;
    /** 上次更新进度的时间 */
    long lastProgressUpdate;

    /**
     * 构造函数
     * @param browser JFolderBrowserWnd 的强引用
     * @param context 上下文
     * @param total 要加载的项总数
     * @param indices 要加载的项索引数组
     * @param callback 加载完成后的回调
     */
    public FolderLoadTask(JFolderBrowserWnd browser, Context context, int total, Integer[] indices, JFolderBrowserWnd.SongsCallback callback) {
        this.cancelled = false;
        this.loadedSongs = new ArrayList<MediaFile2>();
        this.folderPositions = new HashMap<String, Integer>();
        this.lastProgressUpdate = 0L;
        this.browser = browser;
        this.context = context;
        this.total = total;
        this.indices = indices;
        this.callback = callback;
    }

    // ########################################################
    // 实现父类 (AsyncRunner) 方法
    // ########################################################

    /**
     * 在后台执行加载任务
     * 遍历要加载的项，如果是文件夹则加载其中的歌曲，如果是文件则直接添加
     * @param params 参数（未使用）
     * @return null
     */
    @Override
    public Void doInBackground(String... params) {
        try {
            // Counts entries already handled, so it is the current entry's position in indices,
            // which onProgressUpdate uses to look up the name to show.
            int progress = 0;
            // 遍历所有要加载的项索引
            for (Integer pos : indices) {
                // 获取对应位置的浏览项
                BrowserItem item = JFolderBrowserWnd.getItems(browser).get(pos);
                // Progress is published only for folders, so a run of plain files moves neither
                // the bar nor the message.
                if (item.isFolder()) {
                    // 如果是文件夹，传递进度给对话框
                    publishProgress(progress);
                    // 记录文件夹路径到歌曲索引的映射
                    folderPositions.put(item.getPath(), loadedSongs.size());
                    // 加载文件夹中的歌曲
                    ArrayList<MediaFile2> tempSongs = MediaUtils.listFolderSongs(browser, new File(item.getPath()), false, JFolderBrowserWnd.getSortMode(browser), JFolderBrowserWnd.getSortOrder(browser));
                    // A null listing adds nothing, but the folder keeps the start index recorded
                    // above: with 5 songs loaded, that folder and the next one both map to 5.
                    if (tempSongs != null) {
                        // 将加载的歌曲添加到总列表
                        loadedSongs.addAll(tempSongs);
                    }
                } else {
                    // 如果是文件，直接添加到列表
                    loadedSongs.add(new MediaFile2(item));
                }

                // 检查是否被取消
                if (cancelled) {
                    // Checked only after the current entry finishes loading, so a cancel during a
                    // long folder listing waits for it; onPostExecute then skips the callback.
                    return null;
                }

                // 更新进度计数
                progress++;
            }
        } catch (Exception e) {
        }
        // An exception also ends the loop quietly, and the songs gathered so far still reach the
        // callback unless cancelled.
        return null;
    }

    /**
     * 任务完成后的回调
     * 将加载的歌曲传递给回调函数，关闭进度对话框
     * @param result 任务结果（未使用）
     */
    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // 如果回调不为空且任务未被取消，传递加载的歌曲
        if (callback != null && !cancelled) {
            callback.onSongsReady(loadedSongs, folderPositions);
        }
        // 关闭进度对话框
        progressDialog.dismissSafely();
    }

    /**
     * 进度更新回调
     * 更新进度对话框的进度，并根据时间间隔更新显示文本
     * @param values 进度值数组
     */
    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (values != null && values.length > 0) {
            // The bar counts the entry being loaded: the second entry, a folder, has progress 1
            // and sets the bar to 2 of total.
            int progress = values[0];
            // 更新进度条
            progressDialog.setProgress(progress + 1);
            // 如果距离上次更新超过300毫秒，更新显示文本
            if (SystemClock.uptimeMillis() - lastProgressUpdate > 300) {
                // The name text is refreshed at most once per 300 ms of uptime; updates inside
                // that window only move the bar.
                lastProgressUpdate = SystemClock.uptimeMillis();
                // Guards the lookup into indices, which would throw for a value outside 0 to
                // indices.length - 1.
                if (progress < 0 || progress >= indices.length) {
                    return;
                }
                // 获取对应位置的名称并在进度对话框中显示
                BrowserItem item = JFolderBrowserWnd.getItems(browser).get(indices[progress]);
                progressDialog.setMessage(item.getName());
            }
        }
    }

    /**
     * 任务开始前的准备
     * 创建进度对话框，总数不少于1时设置属性并显示
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Created before the total check so dismissSafely in onPostExecute has an object even when
        // no dialog is shown.
        progressDialog = new SaveProgressDialog(context);
        if ((total < 1)) {
            return;
        }
        progressDialog.setMessage("");
        // With the back key and outside touches disabled, the negative button is the only way to
        // cancel.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(total);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new CancelClickListener(this));
        progressDialog.showDialog();
    }
}
