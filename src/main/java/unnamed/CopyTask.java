/*
 * Copies a list of media items into a target folder on a background task and drives the progress
 * UI for it. A cancelable progress dialog shows each file name while copying, then a determinate
 * HUD counts media-scanner completions. doInBackground feeds each item's path to
 * FileUtil.copyFilesRecursive, which reports names back through publishProgress. onProgressUpdate
 * tells file names from scan counts by whether the value parses as an integer. One CopyResult
 * holds the status, the copied paths, the scan count and the cancel flag. Both end paths,
 * onPostExecute and onCancelled, go through onCopyFinished, which closes the UI, reports the
 * outcome and calls the callback.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.ui_component.kprogresshud.ProgressHud;

import java.io.File;
import java.util.ArrayList;

/**
 * Progress values are strings that are either a file name or a scan count, and the task's result
 * is the shared CopyResult.
 */
public class CopyTask extends AsyncRunner<String, String, FileUtil.CopyResult> {
    private final Activity activity;
    /**
     * A raw list whose elements doInBackground casts to MediaFile2; any other element type throws
     * inside the outer try, which skips the remaining items and the scan wait.
     */
    private final ArrayList items;
    private final String targetPath;
    private final FileUtil.CopyCallback callback;
    /**
     * Shared across threads: the cancel button writes cancelled on the UI thread, the copy loop
     * reads it in the background, and scanner callbacks increment scannedCount.
     */
    public FileUtil.CopyResult result = new FileUtil.CopyResult();

    public SaveProgressDialog progressDialog;
    public ProgressHud progressHud;

    public CopyTask(Activity activity, ArrayList items, String targetPath, FileUtil.CopyCallback callback) {
        this.activity = activity;
        this.items = items;
        this.targetPath = targetPath;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        progressDialog = new SaveProgressDialog(activity);
        progressDialog.setMessage("");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(0);
        // A null listener at first; the real handler is attached to the Button after the dialog is
        // shown.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), (DialogInterface.OnClickListener) null);


        progressDialog.showDialog();
        // The button is fetched only after showDialog. Setting the listener on the Button itself
        // means a tap only flags the cancel and disables the button, instead of going through the
        // dialog's own button handling.
        Button negativeButton = progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setText(R.string.cancel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancellation is cooperative: copyFilesRecursive checks this flag before each
                // file and directory, so the file in progress finishes first, and the scan phase
                // still runs for files already copied.
                result.cancelled = true;
                progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
            }
        });
    }

    // A numeric progress value is the scan count; anything else is the name of the file being copied
    @Override
    public void onProgressUpdate(final String... progress) {
        super.onProgressUpdate(progress);
        if (progress != null) {
            try {
                if (progress.length > 0) {
                    try {
                        // Scan counts arrive as "0", "1", ...; a file name throws
                        // NumberFormatException here and is shown as the dialog message in the
                        // catch below.
                        int count = Integer.parseInt(progress[0]);
                        progressDialog.dismissSafely();
                        // "0" is published once, before the scan starts, so the HUD is built here
                        // with the number of copied paths as its maximum. For example, with 5
                        // copied files the label goes "0 / 5", "1 / 5" and so on up to "5 / 5".
                        if (count == 0) {
                            progressHud = ProgressHud.create(activity)
                                      .setStyle(ProgressHud.HudStyle.ANNULAR_DETERMINATE)
                                      .setDimAmount(0.2f)
                                      .setMaxProgress(result.copiedPaths.size());
                            progressHud.show();
                        }
                        if (progressHud != null) {
                            progressHud.setProgress(count);
                            progressHud.setLabel(String.format("%d / %d", count, result.copiedPaths.size()));
                        }
                    }
                    catch (Exception ex) {
                        progressDialog.setMessage(progress[0]);
                    }
                }
            }
            catch (Exception ex) {
            }
        }
    }

    @Override
    public FileUtil.CopyResult doInBackground(String... inputs) {
        try {
            for (Object object : items) {
                MediaFile2 item = (MediaFile2) object;
                String sourcePath = "";
                // An item with an ID but no path is resolved through MediaUtils.getAudioPath. An
                // item with a path uses it directly. Otherwise the path stays empty and the item
                // is skipped.
                if (item.hasId() && !item.hasPath())
                    sourcePath = MediaUtils.getAudioPath(activity, item.getId());
                else if (item.hasPath())
                    sourcePath = item.getPath();
                if (TextUtils.isEmpty(sourcePath))
                    continue;
                // The callback's onFileCopied fires before each file is copied, so the dialog
                // shows the file currently being copied. A directory source lands under
                // targetPath/<directory name>.
                FileUtil.copyFilesRecursive(activity, result, new File(sourcePath), new File(targetPath), new FileUtil.CopyCallback() {
                    @Override
                    public void onFileCopied(String fileName) {
                        publishProgress(fileName);
                    }
                    @Override
                    public void onFinished(boolean cancelled) {}
                });
                // Status 0 (copied) and 1 (same-size file already present) keep the loop going.
                // Any negative code stops the remaining items and is left for onCopyFinished to
                // report.
                if (result.status != 0 && result.status != 1)
                    break;
            }

            if (result.copiedPaths.size() > 0) {
                // scannedCount is reset and "0" published before scanning, so the UI thread
                // creates the HUD before scanner callbacks start sending counts.
                result.scannedCount = 0;
                publishProgress("0");
                String[] paths = result.copiedPaths.toArray(new String[result.copiedPaths.size()]);
                // The scanner reports each path on its own callback. Each report bumps the shared
                // count and publishes it, which drives the HUD.
                MediaScannerConnection.scanFile(activity, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        ++result.scannedCount;
                        Logger.log("DBG: scanning: " + result.scannedCount + " / " + result.copiedPaths.size());
                        publishProgress(String.valueOf(result.scannedCount));
                    }
                });
            }
            Logger.log("DBG: waiting scan..");
            // Polls every 100 ms until every copied path has reported a scan completion, so the
            // task returns only after the HUD reaches its total. An interrupt lands in the outer
            // catch and returns early.
            while (result.scannedCount < result.copiedPaths.size()) {
                Thread.sleep(100L);
            }
            Logger.log("DBG: waiting scan END");
        } catch(Exception ex) {
        }
        return result;
    }

    /**
     * The single finishing path for normal completion and cancellation. It runs on the UI thread
     * and always dismisses both progress views before reporting.
     */
    public final void onCopyFinished(FileUtil.CopyResult result, boolean isCancelled) {
        try {
            Logger.log("DBG: copy finished: " + result.cancelled);
            progressDialog.dismissSafely();
            if (progressHud != null) {
                progressHud.dismiss();
            }

            // Clears the flag that FileUtil.startCopyTask set before starting this task.
            MediaUtils.setFileOperationActive(activity, false);

            if(result.copiedPaths.size() > 0) {
                // Cached artwork for the target folder is invalidated only when at least one new
                // file landed there.
                ArtworkCache.invalidate(-1, targetPath);
            }

            // Maps status codes to detail lines: -20 directory creation, -23 read (source missing
            // or not a file), -22 write, -21 file creation, -11 insufficient storage. Other codes,
            // such as -10 from an exception or -30 for a missing storage grant, get only the
            // generic message.
            if (result.status != 0 && result.status != 1) {
                String message = activity.getString(R.string.file_copy_err_msg);
                switch (result.status) {
                    case -20:
                        message += "\n" + activity.getString(R.string.download_err_msg_create_dir);
                        break;
                    case -23:
                        message += "\n" + activity.getString(R.string.download_err_msg_read);
                        break;
                    case -22:
                        message += "\n" + activity.getString(R.string.download_err_msg_write);
                        break;
                    case -21:
                        message += "\n" + activity.getString(R.string.download_err_msg_create_file);
                        break;
                    case -11:
                        message += "\n" + activity.getString(R.string.download_err_msg_insufficient_storage);
                        break;
                    default:
                        break;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.eq_copy)).setMessage(message)
                      .setNegativeButton(R.string.close, null)
                      .show();
            }
            else {
                // Reached for status 0 or 1, including after a user cancel. The count covers only
                // files actually written, so pre-existing same-size files are not included.
                String messageFilesCopied = LatencyKeyUtil.formatFilesCopied(activity, result.copiedPaths.size());
                Toast.makeText(activity, messageFilesCopied, Toast.LENGTH_SHORT).show();
            }

            if (callback != null) {
                // isCancelled is true only on the onCancelled path; a cancel through the dialog
                // button arrives here as false.
                callback.onFinished(isCancelled);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCancelled(FileUtil.CopyResult result) {
        super.onCancelled(result);
        onCopyFinished(result, true);
    }

    @Override
    public void onPostExecute(FileUtil.CopyResult result) {
        super.onPostExecute(result);
        onCopyFinished(result, false);
    }
}
