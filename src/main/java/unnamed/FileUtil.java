/*
 * Static helpers for copying and deleting files on device storage, with a fallback to the Storage
 * Access Framework when direct java.io access fails on removable volumes. The user grants a folder
 * through ACTION_OPEN_DOCUMENT_TREE, and handleTreeUriResult stores that tree URI in preferences
 * under path-shaped keys. getDocumentFileByPath rebuilds those keys from a file path to walk, or
 * create, DocumentFiles under the grant. For copying, copyFilesRecursive calls copyFile, which
 * uses copyFileWithTime, copyFileContent and copyChannel, and records the status and copied paths
 * in a CopyResult shared with the caller. Storage roots are found by cutting the app's external
 * files directories at "/android/data".
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    /**
     * status is 0 when a file was copied, 1 when a same-size file already existed, and negative on
     * failure. copiedPaths lists only newly written files. cancelled is volatile because the UI
     * thread sets it while the copy thread reads it.
     */
    public static class CopyResult {
        public int status = 0;
        public ArrayList<String> copiedPaths = new ArrayList<>();
        public int scannedCount;
        public volatile boolean cancelled = false;
        public String fileName;
    }


    /**
     * Both branches send ACTION_OPEN_DOCUMENT_TREE with request code 1050 to the activity. When
     * neither build check holds, no dialog is shown.
     */
    public static void showStoragePermissionDialog(final Activity activity) {
        if (BuildUtils.supportsCutoutModeAlways()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.storage_permission_guide));
            builder.setTitle(R.string.confirm).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
                  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            activity.startActivityForResult(i, 1050);
                        }
                    }
            );
            builder.create().show();
        } else if (BuildUtils.isLollipopOrLater()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // This branch runs only after the first check failed, so the SD-card guide text is the
            // one shown here.
            builder.setMessage(BuildUtils.supportsCutoutModeAlways()?activity.getString(R.string.storage_permission_guide):activity.getString(R.string.ext_sdcard_permission_guide));
            builder.setTitle(R.string.confirm).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
                  .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                          activity.startActivityForResult(i, 1050);
                      }
                  }
            );
            builder.create().show();
        }
    }

    /**
     * Stores the granted tree URI under a key that getDocumentFileByPath rebuilds from a file
     * path. A whole-volume grant (tree path "/") uses the bare key "ExtSdCard_TreeUri", or
     * "ExtSdCard_TreeUri/<volume>" with volume lookup. A folder
     * grant such as "<volume>:Music" uses "ExtSdCard_TreeUri/<volume>/Music", or
     * "ExtSdCard_TreeUri/Music" without volume lookup. Any failure, including a null intent, is
     * swallowed.
     */
    static public void handleTreeUriResult(Activity activity, Intent intent, SharedPreferences prefs) {
        try {
            // A null intent or missing data throws in the lines below and is swallowed, so nothing
            // is stored.
            Uri treeUri = intent.getData();
            String treePath = getTreePath(treeUri);
            String prefKey = "ExtSdCard_TreeUri";
            if (BuildUtils.isNougatOrLater()) {
                prefKey += "/" + getTreeVolumeId(treeUri);
            }
            if (treePath.length() == 1 && treePath.compareTo(File.separator) == 0) {
                if (BuildUtils.isLollipopOrLater()) {
                    // A persistable grant keeps access across restarts. Only the read and write
                    // bits of the returned intent's flags are requested.
                    activity.getContentResolver().takePersistableUriPermission(treeUri, intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                }
                prefs.edit().putString(prefKey, treeUri.toString()).commit();
            } else {
                Logger.log("LLPSD: granted: prefKey: " + prefKey);
                prefs.edit().putString(prefKey + "/" + treePath, treeUri.toString()).commit();
                if (BuildUtils.isLollipopOrLater()) {
                    activity.getContentResolver().takePersistableUriPermission(treeUri, intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                }
            }
            if (FeatureFlags.isDebugMode()) {
                Logger.log("LLPSD: " + treeUri.toString());
                Logger.log("LLPSD: " + getTreeVolumeId(treeUri));
                Logger.log("LLPSD: " + getTreePath(treeUri));
                String[] extSdPaths = getExtSdCardPaths(activity);
                for (String p : extSdPaths) {
                    Logger.log("LLPSD 0: " + p);
                }
            }
        } catch (Exception ex) {

        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    static public boolean isOnExtSdCard(final Context c, final File file) {
        return getExtSdCardPath(c, file) != null;
    }

    @TargetApi(21)
    static public boolean isDocumentFileAvailable(Context c, String path) {
        // Looks up the document without creating anything. The result is non-null only when a
        // stored grant covers the path and every segment already exists.
        return getDocumentFileByPath(c, path, false, false) != null;
    }

    /**
     * Opening in append mode creates the file if it was absent without truncating an existing one.
     * canWrite is then read, and a file that did not exist beforehand is deleted again. If the
     * open itself fails, false is returned at once.
     */
    static public boolean isWritable(File file) {
        boolean existing = file.exists();
        try {
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(file, true);
            }catch(FileNotFoundException ex) {
                return false;
            }
            try {
                output.close();
            }
            catch (IOException e) {
                // do nothing.
            }
        }
        catch (Exception ex) {
        }
        boolean result = file.canWrite();
        if(!existing)
            file.delete();
        return result;
    }

    /**
     * Finds the first unused probe name (_1, _2, ...) and tests it. A direct java.io write is
     * tried first, then creation through the stored document grant. The grant path counts only if
     * the document is writable and the file is also visible through java.io. The probe is deleted
     * in both cases.
     */
    static public boolean canCreateFileInDir(Context c, File dir) {
        try {
            if (dir.exists() && dir.isDirectory()) {
                for (int i = 1; ; ++i) {
                    String name = "$$JetAudioDummyFile$$" + "_" + i;
                    File file = new File(dir, name);
                    if (!file.exists()) {
                        if (isWritable(file))
                            return true;
                        DocumentFile f = getDocumentFileOrCreate(c, file, false, true);
                        if (f == null)
                            return false;
                        boolean result = f.canWrite() && file.exists();
                        f.delete();
                        return result;
                    }
                }
            }
            else {
                return false;
            }
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * Deletes children first and stops at the first child that fails. It still tries to delete the
     * directory itself, which then fails because the directory is not empty. The returned value is
     * the result of that final delete.
     */
    static public boolean deleteRecursive(Context c, File file) {
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File entry : files) {
                        if (!deleteRecursive(c, entry)) {
                            break;
                        }
                    }
                }
            }

            return deleteFile(c, file);
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * The source timestamp is applied only after the content copy succeeds.
     */
    static public boolean copyFileWithTime(Context c, File source, File dest) {
        if (copyFileContent(c, source, dest)) {
            dest.setLastModified(source.lastModified());
            return true;
        }
        return false;
    }

    // Returns 0 when copied, 1 when a file of the same size already exists, a negative code on failure.
    static public int copyFile(Context c, File source, File targetDir) {

        // The destination is targetDir/<source name>. Codes: -23 for an unreadable source, -20 for
        // a failed mkdirs before Lollipop, -30 when no storage grant covers the directory, -11 for
        // low space, 1 for an existing file of equal length (content not compared), -22 for a
        // write failure, and -10 for an exception.
        try {
            if (!source.exists())
                return -23;
            if (!source.isFile())
                return -23;
            if (!targetDir.exists() && !targetDir.mkdirs()) {
                Logger.log("COPY: cannot create directory");
                if (!BuildUtils.isLollipopOrLater())
                    return -20;
                // When java.io cannot create the directory, it is created through the document
                // grant. The copy then continues with the plain File path.
                DocumentFile docTarget = getDocumentFileOrCreate(c, targetDir, true, true);
                if (docTarget!=null && docTarget.exists()) {
                } else {
                    Logger.log("COPY: need saf grant for directory");
                    return -30;
                }
            }
            long availableBytes = getFreeSpace(targetDir.getAbsolutePath());
            // A zero or negative free-space reading skips the check. For example, 4 MB free
            // against a 10 MB source returns -11.
            if(availableBytes > 0 && availableBytes < source.length())
                return -11;
            File dfile = new File(targetDir, source.getName());
            if (dfile.exists()) {
                if (source.length() == dfile.length()) {
                    return 1;
                }
                else if (dfile.isDirectory()) {
                    return -22;
                }
                else if (!dfile.delete())
                    return -22;
            }
            if(!copyFileWithTime(c, source, dfile))
                return -22;
            return 0;
        }
        catch (Exception ex) {
            Logger.log(ex.toString());
            return -10;
        }
    }

    /**
     * The target is probed first. If the probe fails, the grant dialog is shown and the method
     * returns without starting the task or calling the callback. An exception during the probe is
     * ignored and the copy proceeds.
     */
    static public void startCopyTask(Activity activity, ArrayList<MediaFile2> items, String targetPath, CopyCallback callback) {
        try {
            if (!canCreateFileInDir(activity, new File(targetPath))) {
                showStoragePermissionDialog(activity);
                return;
            }
        } catch (Exception ex) {
        }
        MediaUtils.setFileOperationActive(activity, true);
        new CopyTask(activity, items, targetPath, callback).execute(new String[0]);

    }

    /**
     * Writes through java.io first. Only an exception while opening the output stream falls
     * through to the document route; a false result from copyChannel on the direct route is
     * returned as is. Both streams are closed in finally, and a null stream's close error is
     * swallowed.
     */
    static public boolean copyFileContent(Context c, File source, File dest) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            if(dest.exists() && dest.isDirectory())
                return false;
            inputStream = new FileInputStream(source);
            try {
                outputStream = new FileOutputStream(dest);
                return copyChannel(inputStream, outputStream);
            }
            catch (Exception ex) {
                // direct write failed; fall back to the storage access framework
            }

            if (!BuildUtils.isLollipopOrLater())
                return false;
            DocumentFile targetDocument = getDocumentFileOrCreate(c, dest, false, true);
            if (targetDocument != null) {
                // The cast holds when the resolver returns a file-descriptor-backed stream.
                // Otherwise the ClassCastException reaches the outer catch, which logs it and
                // returns false.
                outputStream = (FileOutputStream) c.getContentResolver().openOutputStream(targetDocument.getUri());
            }
            if (outputStream == null)
                return false;

            return copyChannel(inputStream, outputStream);
        }
        catch (Exception ex) {
            Logger.error("FileUtil: copyFile: Error when copying from " + source.getAbsolutePath() + " to "
                    + dest.getAbsolutePath() + ": " + ex);
            return false;
        }
        finally {
            try {
                inputStream.close();
            } catch (Exception ex) {
            }
            try {
                outputStream.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Here dest is the exact destination path for source, mirroring names one level at a time. A
     * failed file copy records -21. A null listing throws and records -10.
     */
    static public void copyFileRecursive(Context c, CopyResult result, File source, File dest) {
        try {
            if (result.cancelled)
                return;
            if (source.isDirectory()) {
                for (File file : source.listFiles()) {
                    copyFileRecursive(c, result, file, new File(dest, file.getName()));
                    if(result.status!=0 && result.status!=1)
                        return;
                }
            } else {
                if (copyFileWithTime(c, source, dest)) {
                    result.status = 0;
                    result.fileName = source.getName();
                }
                else {
                    result.status = -21;
                }
                if (result.status == 0) {
                    result.copiedPaths.add(dest.getAbsolutePath());
                }
            }
        }
        catch (Exception ex) {
            result.status = -10;
        }
    }

    /**
     * Here dest is a target directory. A source directory's children go into dest/<directory
     * name>. For example, source /a/Album holding CD1/x.mp3, copied to /t, ends with
     * copyFile(x.mp3, /t/Album/CD1), which writes /t/Album/CD1/x.mp3.
     */
    static public void copyFilesRecursive(Context c, CopyResult result, File source, File dest, CopyCallback callback) {
        if (result.cancelled)
            return;
        try {
            if (source.isDirectory()) {
                for (File file : source.listFiles()) {
                    copyFilesRecursive(c, result, file, new File(dest, source.getName()), callback);
                    if(result.status!=0 && result.status!=1)
                        return;
                }
            } else {
                if (callback != null)
                    callback.onFileCopied(source.getName());
                result.status = copyFile(c, source, dest);
                result.fileName = source.getName();
                if (result.status == 0) {
                    // Only status 0 adds a path; skipped same-size files are not scanned or
                    // counted.
                    result.copiedPaths.add(new File(dest, source.getName()).getAbsolutePath());
                }
            }
        }
        catch (Exception ex) {
            result.status = -10;
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Both streams are left open for the caller to
     * close.
     */
    static public void copyStream(final InputStream input, final OutputStream output) {
        try {
            final byte[] inputBuffer = new byte[8192];
            int count;
            while ((count = input.read(inputBuffer)) != -1) {
                output.write(inputBuffer, 0, count);
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Truncates the output to zero first, so a longer existing target keeps no trailing bytes. It
     * then transfers in 1 MiB slices from the current offset. For example, a 2.5 MiB file takes
     * three transferTo calls. The result is true only when the transferred total equals the source
     * size.
     */
    static public boolean copyChannel(FileInputStream input, FileOutputStream output) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = input.getChannel();
            outChannel = output.getChannel();
            outChannel.truncate(0);
            long size = inChannel.size();
            long transfered = 0;
            while (transfered < size) {
                transfered += inChannel.transferTo(transfered, 1048576L, outChannel);
            }
            if (size == transfered)
                return true;
            return false;
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            try {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            } catch(Exception ex) {
            }
        }
    }


    /**
     * Tries java.io delete first, then the document grant without creating anything. When no
     * document is found, the result is whether the file is already gone, so a nonexistent file
     * counts as deleted.
     */
    static public boolean deleteFile(Context c, File file) {

        if (file.delete())
            return true;

        if (BuildUtils.isLollipopOrLater()) {
            DocumentFile f = getDocumentFileOrCreate(c, file, false, false);
            if (f != null) {
                boolean result = f.delete();
                return result;
            }
        }

        return !file.exists();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static public DocumentFile getDocumentFile(Context c, File file) {
        return getDocumentFileOrCreate(c, file, false, false);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static public DocumentFile getDocumentFileOrCreate(final Context c, final File file, boolean dir, final boolean doCreate) {
        try {
            // The canonical path resolves symlinks, so it can prefix-match the canonical volume
            // roots that matchSdCardRoot compares against.
            String filePath = file.getCanonicalPath();
            return getDocumentFileByPath(c, filePath, dir, doCreate);
        }catch(Exception ex) {}

        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static public DocumentFile getDocumentFileByPath(Context c, String path, boolean dir, boolean create) {
        if (!BuildUtils.isLollipopOrLater())
            return null;
        try {
            SharedPreferences prefs = MediaUtils.getPreferences(c);
            String prefKey = "ExtSdCard_TreeUri";
            String baseFolder = matchSdCardRoot(c, path);
            if (baseFolder == null)
                return null;

            if (BuildUtils.isNougatOrLater()) {
                StorageManager sm = (StorageManager) c.getSystemService(Context.STORAGE_SERVICE);
                StorageVolume sv = sm.getStorageVolume(new File(path));
                if (sv.isPrimary()) {
                    prefKey += "/primary";
                }
                else if(!TextUtils.isEmpty(sv.getUuid())) {
                    prefKey += "/" + sv.getUuid();
                }
            }
            Logger.log("LLPSD: getDocumentFile: base prefKey: " + prefKey);

            String[] subtreePaths = "".split("\\/");
            String relativePath = "";
            if (path.length() > baseFolder.length()) {
                relativePath = LatencyKeyUtil.replacePrefix(path, UrlUtils.appendSlash(baseFolder), "");
                subtreePaths = relativePath.split("\\/");
            }

            // Without a grant for the volume root, look for a grant on one of the parent folders
            String treeRoot = prefs.getString(prefKey, null);
            Uri treeUri = null;
            String rootPath = "";
            if (TextUtils.isEmpty(treeRoot)) {
                for (int i = 0; i < subtreePaths.length; ++i) {
                    rootPath = UrlUtils.joinPath(rootPath, subtreePaths[i]);
                    prefKey = UrlUtils.joinPath(prefKey, subtreePaths[i]);
                    treeRoot = prefs.getString(prefKey, null);
                    if (!TextUtils.isEmpty(treeRoot)) {
                        treeUri = Uri.parse(treeRoot);
                        break;
                    }
                }
            }
            else
                treeUri = Uri.parse(treeRoot);

            if (treeUri == null)
                return null;

            Logger.log("LLPSD: getDocumentFile: prefKey: " + prefKey + ", treeUri: " + treeUri);
            DocumentFile currentDocument = DocumentFile.fromTreeUri(c, treeUri);
            // With a grant on a sub-folder, only the part of the path below that folder is walked.
            // When the path is exactly the granted folder, no segments are left and the tree root
            // itself is returned.
            if (!TextUtils.isEmpty(rootPath) && relativePath.length() > rootPath.length()) {
                String s = LatencyKeyUtil.replacePrefix(relativePath, UrlUtils.appendSlash(rootPath), "");
                subtreePaths = s.split("\\/");
                Logger.log("LLPSD: getDocumentFile: search sub: relativePath: " + s);
            } else if (!TextUtils.isEmpty(rootPath)) {
                subtreePaths = new String[0];
            }

            for (int i = 0; i < subtreePaths.length; ++i) {
                DocumentFile nextDocument = currentDocument.findFile(subtreePaths[i]);
                if (nextDocument == null) {
                    // Missing intermediate segments become directories. The last segment becomes a
                    // directory when dir is set, and otherwise a file with a null MIME type. The
                    // MIME lookup is only logged.
                    if (i < subtreePaths.length - 1) {
                        if (!create)
                            return null;
                        currentDocument = currentDocument.createDirectory(subtreePaths[i]);
                    }
                    else if (dir) {
                        if (!create)
                            return null;
                        currentDocument = currentDocument.createDirectory(subtreePaths[i]);
                    }
                    else {
                        if (!create)
                            return null;
                        String ext = UrlUtils.getExtension(path);
                        Logger.log("LLPSD: mime3: " + MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
                        currentDocument = currentDocument.createFile(null, subtreePaths[i]);
                    }
                }
                else
                    currentDocument = nextDocument;
            }
            return currentDocument;
        } catch(Exception ex) {
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static public String getTreePath(Uri treeUri) {
        String docId = DocumentsContract.getTreeDocumentId(treeUri);
        String[] split = docId.split(":");
        if (split.length >= 2) {
            String path = split[1];
            if (path != null)
                return path;
        }
        return File.separator;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    static public String getExtSdCardPath(Context c, File file) {
        try {
            String filePath = file.getCanonicalPath();
            String extSdCardRoot = findExtSdCardRoot(c, filePath);
            return extSdCardRoot;
        }catch(Exception ex) {}

        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    static public String findExtSdCardRoot(Context c, String filePath) {
        String[] paths = getExtSdCardPaths(c);
        if (paths != null) {
            try {
                for (int i = 0; i < paths.length; i++) {
                    if (filePath.startsWith(paths[i])) {
                        return paths[i];
                    }
                }
            }
            catch(Exception ex) {}
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    static public String[] getExtSdCardPaths(Context c) {
        if (!BuildUtils.hasExternalFilesDirs())
            return null;
        try {
            List<String> paths = new ArrayList<String>();
            for (File file : c.getExternalFilesDirs(null)) {
                if (file != null && !file.equals(c.getExternalFilesDir(null))) {
                    int index = file.getAbsolutePath().toLowerCase().lastIndexOf("/android/data");
                    if (index >= 0) {
                        String path = file.getAbsolutePath().substring(0, index);
                        try {
                            path = new File(path).getCanonicalPath();
                        }
                        catch (IOException e) {
                            // Keep non-canonical path.
                        }
                        paths.add(path);
                    }
                    else {
                        Logger.log("FileUtil: getExtSdCardPaths: Unexpected external file dir: " + file.getAbsolutePath());
                    }
                }
            }
            return paths.toArray(new String[0]);
        }
        catch(Exception ex) {}

        return null;
    }


    static public String getMimeType(File file) {
        // Returns whatever UrlUtils.getExtension gives for the file name.
        return UrlUtils.getExtension(file.getName());
    }


    /**
     * The primary storage root comes first. Each other volume root is derived without
     * canonicalization, and any root equal to the primary one, ignoring case, is skipped.
     */
    static public String[] getExternalDirs(Context c) {
        ArrayList<String> paths = new ArrayList<String>();

        File extFile = Environment.getExternalStorageDirectory();
        if (extFile == null)
            return null;
        String rootPath = extFile.getAbsolutePath();
        paths.add(rootPath);

        if (BuildUtils.hasExternalFilesDirs()) {
            for (File file : c.getExternalFilesDirs(null)) {
                if (file != null) {
                    String path = getSdCardRoot(file);
                    if (path == null || rootPath.equalsIgnoreCase(path))
                        continue;
                    paths.add(path);
                }
            }
        }

        for (String path : paths) {
            Logger.log("FileUtil: getExternalDirs: Paths: " + path);
        }

        if(paths.size() > 0)
            return paths.toArray(new String[0]);
        return null;
    }

    static public String[] getMusicDirs(Context c) {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
        return paths.toArray(new String[0]);
    }

    /**
     * Computes block size times available blocks. On the older int API, blockSize is widened to
     * long before multiplying so the product cannot wrap. For example, 4096 × 1,000,000 =
     * 4,096,000,000 exceeds the int range.
     */
    static public long getFreeSpace(String path) {
        long availableBytes = -1;
        StatFs stat = new StatFs(path);
        if (BuildUtils.isJellyBeanMr2OrLater()) {
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            availableBytes = blockSize * availableBlocks;
        }
        else {
            int blockSize = stat.getBlockSize();
            int availableBlocks = stat.getAvailableBlocks();
            availableBytes = (long) blockSize * availableBlocks;
        }
        return availableBytes;
    }

    /**
     * Same cut at "/android/data" as the volume listings, but not canonicalized; returns null when
     * the marker is absent.
     */
    static public String getSdCardRoot(File file) {
        int index = file.getAbsolutePath().toLowerCase().lastIndexOf("/android/data");
        if (index < 0)
            return null;
        return file.getAbsolutePath().substring(0, index);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    static public String matchSdCardRoot(Context c, String path) {
        String[] paths = getSdCardPaths(c);
        if (paths != null) {
            try {
                for (int i = 0; i < paths.length; i++) {
                    if (path.startsWith(paths[i])) {
                        return paths[i];
                    }
                }
            }
            catch(Exception ex) {}
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    static public String[] getSdCardPaths(Context c) {
        if (!BuildUtils.hasExternalFilesDirs())
            return null;
        try {
            List<String> paths = new ArrayList<String>();
            for (File file : c.getExternalFilesDirs(null)) {
                if (file != null) {
                    int index = file.getAbsolutePath().toLowerCase().lastIndexOf("/android/data");
                    if (index >= 0) {
                        String path = file.getAbsolutePath().substring(0, index);
                        try {
                            path = new File(path).getCanonicalPath();
                        }
                        catch (IOException e) {
                            // Keep non-canonical path.
                        }
                        paths.add(path);
                    }
                    else {
                        Logger.log("FileUtil: getExtSdCardPaths: Unexpected external file dir: " + file.getAbsolutePath());
                    }
                }
            }
            return paths.toArray(new String[0]);
        } catch (Exception ex) {
        }

        return null;
    }



    static public File getExternalFile(Context c, String rootPathName) {
        File dir = c.getExternalFilesDir(null);
        return new File(dir, rootPathName);
    }

    /**
     * Walks up until the parent has no parent. For example, /storage/emulated/0/a.mp3 yields
     * /storage. A path without a parent throws NullPointerException.
     */
    static public File getChildOfRoot(File path) {
        File currentFile = path;
        File parent = path.getParentFile();
        while(parent.getParentFile() != null) {
            currentFile = parent;
            parent = currentFile.getParentFile();
        }
        return currentFile;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static public String getTreeVolumeId(Uri treeUri) {
        String docId = DocumentsContract.getTreeDocumentId(treeUri);
        String[] split = docId.split(":");
        if (split.length > 0) {
            return split[0];
        }
        return null;
    }

    /**
     * onFileCopied is called just before each file is copied. onFinished receives CopyTask's
     * cancel flag once the task has ended.
     */
    public interface CopyCallback {
        void onFileCopied(String fileName);
        void onFinished(boolean cancelled);
    }

}
