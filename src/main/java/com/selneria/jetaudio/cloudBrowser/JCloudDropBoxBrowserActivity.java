/*
 * Shows a Dropbox folder as a grid of subfolders and MP3 files, and fetches a chosen file into the
 * device's external cache. onCreate builds an AuthSession from stored key and secret preferences
 * and wires up the grid and the multi-select toolbar. onResume completes any pending
 * authentication and stores its tokens, then either lists the last saved folder or starts
 * authentication. loadFolder locks the screen orientation before starting FolderListTask, which
 * fills the shared entries list on a worker thread and hands it to the adapter in onPostExecute.
 * UploadTask writes one remote file to local storage with percentage progress, and each task's
 * onPostExecute releases the orientation lock.
 */
package com.selneria.jetaudio.cloudBrowser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.jetaudio.Activity_Base;
import com.selneria.jetaudio.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import lib.AccessToken;
import lib.AppKeys;
import com.selneria.jetaudio.MediaUtils;
import lib.AuthSession;
import lib.CloudException;
import lib.CloudFolderAdapter;
import lib.CloudSession;
import unnamed.Logger;
import lib.DownloadCancelListener;
import lib.DownloadProgressListener;
import lib.DropboxClient;
import lib.FileTooLargeException;
import lib.FolderItemClickListener;
import lib.GridLayoutListener;
import lib.GridMetrics;
import lib.GridScrollListener;
import lib.KeySecretPair;
import lib.ListCancelListener;
import lib.NetworkIoException;
import unnamed.BuildUtils;
import lib.ResponseParseException;
import lib.ServerErrorException;
import unnamed.ThemeUtils;
import lib.TransferCanceledException;
import lib.UnlinkedException;

/**
 * Activity that owns the Dropbox client, the folder grid and the list of entries that the
 * background tasks fill. It serves as the ServiceConnection for the media-service binding and as
 * the click listener for the toolbar buttons.
 */
public class JCloudDropBoxBrowserActivity extends Activity_Base
        implements ServiceConnection,
        View.OnClickListener,
        View.OnCreateContextMenuListener {

    private GridView folderGrid;

    public JCloudDropBoxBrowserActivity() {
    }

    /**
     * This and the other static accessors let code that holds only an activity reference read or
     * set its private views and state; each one reads or writes a single field.
     */
    public static TextView getInfoLine1(JCloudDropBoxBrowserActivity activity) {
        return activity.infoLine1;
    }

    public static GridView getFolderGrid(JCloudDropBoxBrowserActivity folderbrowser) {
        return folderbrowser.folderGrid;
    }

    public static ArrayList getEntries(JCloudDropBoxBrowserActivity folderbrowser) {
        return folderbrowser.entries;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Binds to the media service with this activity as the ServiceConnection and keeps the
        // returned handle in mediaLibrary.
        mediaLibrary = MediaUtils.bindToService(this, this);
        // The theme preference is stored as a string and parsed to an int, so "0" selects theme 0
        // and a non-numeric value would throw NumberFormatException here.
        ThemeUtils.applyTheme(this, this, Integer.valueOf(prefs.getString("layout_theme_preferences",
                "0")).intValue(), 0);

        // The client has to exist before onResume runs, because onResume reads its session every
        // time the activity resumes.
        AuthSession session = createApi();
        dropboxApi = new DropboxClient<>(session);

        setContentView(R.layout.folderbrowser_grid);
        ThemeUtils.applyWindowTheme(this);

        folderGrid = (GridView) findViewById(R.id.folderbrowser);
        // View style 0 shows one entry per row. Any other style uses -1, which is
        // GridView.AUTO_FIT, so the grid's width decides how many columns fit.
        if( MediaUtils.getViewStyle(layoutStyle) == 0 ) {
            folderGrid.setNumColumns(1);
        } else {
            folderGrid.setNumColumns(-1);
        }

        // Must come after setContentView because initViews looks up views in the inflated layout.
        initViews();

        if (BuildUtils.hasFastScrollIssue()) {
            folderGrid.setFastScrollEnabled(false);
        }

        folderGrid.setOnItemClickListener(itemClickListener);
        folderGrid.setCacheColorHint(0);
        folderGrid.setBackgroundColor(ThemeUtils.getBackgroundColor());
        folderGrid.setSelector(R.drawable.browser_selector_background_normal);

        folderGrid.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));

        folderGrid.setOnScrollListener(new GridScrollListener(this));

        // Created here but attached to folderGrid only in FolderListTask.onPostExecute, after a
        // listing succeeds.
        folderAdapter = new CloudFolderAdapter(this, this, layoutStyle);
        folderAdapter.setRootPath(browseRoot);

        folderAdapter.setShowAlbumArt(prefs.getBoolean("ShowAlbumartOnFolderTab", true));

        setupTabs(R.id.cloudtab);
        setTabsEnabled(true);
        applyWindowSettings();

        onCreateFinished();
    }


    // layouts & view objects

    private int layoutStyle;
    private static final CloudSession.AccessType accessType = CloudSession.AccessType.DROPBOX;

    /**
     * Shared with both tasks, which receive it through their constructors, and with onResume,
     * which reads its session.
     */
    public DropboxClient<AuthSession> dropboxApi;

    private final String photosFolder = "/Photos/";

    private TextView infoLine1, infoLine2;

    private CloudFolderAdapter folderAdapter;

    /* multi-selections */
    private ImageButton multiSelectButton;
    private View multiSelectToolbar;
    private ImageButton closeMultiSelectButton, selectAllButton;

    /* progress dialog */
    private ProgressDialog progressDialog;

    /* entries of the folder being shown */
    private ArrayList <DropboxClient.FileEntry> entries = new ArrayList <DropboxClient.FileEntry> ();

    /**
     * currentPath is set before a listing starts, so it names the requested folder even if that
     * listing fails. onPause saves it as the folder to reopen.
     */
    private String currentPath = null, selectedPath = null;

    AdapterView.OnItemClickListener itemClickListener = new FolderItemClickListener(this);


    /**
     * Locks the orientation, records the path and starts a listing. The task's constructor creates
     * and shows the progress dialog at once, so this must be called on the UI thread.
     */
    public void loadFolder(String path) {
        applyOrientationLock(true);

        currentPath = path;
        FolderListTask task = new FolderListTask(this, dropboxApi, path, null);
        task.execute();
    }

    private void initViews() {
    	findViewById(R.id.top_statusbar).setVisibility(View.VISIBLE);
        
        infoLine1 = (TextView) findViewById(R.id.info1);
        infoLine2 = (TextView) findViewById(R.id.info2);

        multiSelectButton = (ImageButton) findViewById(R.id.multi_select);
        if (multiSelectButton != null) {
            multiSelectButton.setVisibility(View.VISIBLE);
            multiSelectButton.setOnClickListener(this);
        }

        multiSelectToolbar = findViewById(R.id.multiselect_toolbar);

        // The toolbar buttons are found inside multiSelectToolbar, so the layout must contain that
        // toolbar with these ids.
        closeMultiSelectButton = (ImageButton) multiSelectToolbar.findViewById(R.id.idCloseMultiSelect);
        closeMultiSelectButton.setOnClickListener(this);

        selectAllButton = (ImageButton) multiSelectToolbar.findViewById(R.id.idSelectAllItems);
        selectAllButton.setOnClickListener(this);

        Button deleteSelectionButton = (Button) multiSelectToolbar.findViewById(R.id.idDeleteSelectedItems);
        deleteSelectionButton.setOnClickListener(this);
        Button addToPlaylistButton = (Button) multiSelectToolbar.findViewById(R.id.idAddSelectedItemsToPlaylist);
        addToPlaylistButton.setOnClickListener(this);
        Button playSelectionButton = (Button) multiSelectToolbar.findViewById(R.id.idPlaySelectedItems);
        playSelectionButton.setOnClickListener(this);

        ImageView tabIcon = (ImageView) findViewById(R.id.current_tab_icon);
        if (tabIcon != null) {
        	tabIcon.setBackgroundResource(R.drawable.ic_tab_folder);
        	tabIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause() {
        Logger.log("FolderBrowser : onPause()\n");
        super.onPause();

        // Saves the last folder so onResume can reopen it. If no folder was ever loaded,
        // currentPath is null; SharedPreferences treats a null value as removing the key, so the
        // next resume falls back to "/".
        prefs.edit().putString("dropbox_last_path", currentPath).commit();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the tabs are rebuilt on a configuration change; the grid keeps its adapter and
        // entries.
        setupTabs(R.id.cloudtab);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This check comes first so that a session returning from the authentication flow is
        // completed and its tokens stored before isLinked decides whether to load a folder.
        AuthSession session = dropboxApi.getSession();
        if (session.isAuthenticationSuccessful()) {
            try {
                // Finish the authentication and keep the granted tokens
                session.finishAuthentication();
                KeySecretPair tokens = session.getTokens();
                // Stored under ACCESS_KEY and ACCESS_SECRET. getSavedTokens reads them back when
                // createApi runs in the next onCreate.
                saveTokens(tokens.key, tokens.secret);
            } catch (IllegalStateException e) {
                showMessage("Couldn't authenticate with Dropbox:" + e.getLocalizedMessage());
                Log.i("Cloud Browser", "Error authenticating", e);
            }
        }

        String lastPath = prefs.getString("dropbox_last_path", "/");
        // A linked session lists the saved folder. Otherwise authentication starts, and the branch
        // above completes it on the next resume.
        if (dropboxApi.getSession().isLinked()) {
            loadFolder(lastPath);
        } else {
            dropboxApi.getSession().startAuthentication(this);
        }

        // A saved path of "/Music" gives the header "Dropbox/Music", and the root gives
        // "Dropbox/".
        if (lastPath.contentEquals("/")) {
            infoLine1.setText("Dropbox/");
        } else {
            infoLine1.setText("Dropbox" + lastPath);
        }
    }


    public static void updateGridSpacing(JCloudDropBoxBrowserActivity activity, boolean reset) {
        activity.applyGridSpacing(reset);
    }

    /**
     * Recomputes the column width and spacing from the grid's current width. In list style (view
     * style 0) it sets the column width to 0 and, unless resetFlag is set, also clears padding and
     * spacing.
     */
    private void applyGridSpacing(boolean resetFlag) {

        if( MediaUtils.getViewStyle(layoutStyle) != 0 ) {

            GridMetrics spacing = folderAdapter.getGridMetrics();
            int gs = spacing.spacing;
            int hs = spacing.margin;
            // With the grid-margin preference off, both the spacing and the margin drop to 0, so
            // the whole width goes to columns.
            if (!prefs.getBoolean("layout_style_grid_margin", false)) {
                gs = hs = 0;
            }

            /* calculate grid column size and padding based on View size */
            int ss = spacing.computeColumnWidth(folderGrid.getWidth() - 2 * (gs + hs), gs);
            // Returning when the width has not changed keeps repeated layout passes from setting
            // the padding and spacing again.
            if (ss == folderAdapter.getColumnWidth()) {
                return;
            }

            folderAdapter.setColumnWidth(ss);
            folderGrid.setColumnWidth(ss);
            folderGrid.setPadding(gs + hs, gs + hs, gs + hs, gs + hs);
            folderGrid.setHorizontalSpacing(gs);
            // View style 2 adds half of the adapter's raw spacing to the vertical gap. With
            // spacing 8 and the margin preference on, the gap is 4 + 8 = 12; with the preference
            // off, it is 4 + 0 = 4.
            if( MediaUtils.getViewStyle(layoutStyle) == 2 ) {
                folderGrid.setVerticalSpacing(spacing.spacing / 2 + gs);
            } else {
                folderGrid.setVerticalSpacing(gs);
            }

        } else {

            folderAdapter.setColumnWidth(0);
            if (!resetFlag) {
                folderGrid.setPadding(0, 0, 0, 0);
                folderGrid.setHorizontalSpacing(0);
                folderGrid.setVerticalSpacing(0);

            }

        }

    }

    public static String getCurrentPath(JCloudDropBoxBrowserActivity activity) {
        return activity.currentPath;
    }

    public static void setSelectedPath(JCloudDropBoxBrowserActivity activity, String path) {
        activity.selectedPath = path;
    }

    public static void setOrientationLock(JCloudDropBoxBrowserActivity db, boolean val) {
        db.applyOrientationLock(val);

    }

    /**
     * Locking uses the sensor variants, so the screen can still turn 180 degrees within the same
     * orientation. An orientation that is neither portrait nor landscape leaves the request
     * unchanged, and unlocking hands the choice back to the system.
     */
    private void applyOrientationLock(boolean lock) {
        if (lock) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }


    /**
     * Returns the pair only when both preferences are present, so a pair that is only half stored
     * counts as having no tokens.
     */
    private String[] getSavedTokens() {
        String token_key = prefs.getString("ACCESS_KEY", null);
        String token_secret = prefs.getString("ACCESS_SECRET", null);

        if (token_key == null || token_secret == null) {
            return null;
        } else {
            return new String[]{
                    token_key, token_secret
            };

        }


    }

    private void saveTokens(String key, String secret) {
        // Save the access key for later
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ACCESS_KEY", key);
        edit.putString("ACCESS_SECRET", secret);
        edit.commit();
    }


    /**
     * With saved tokens, the session starts out linked through an AccessToken. Without them it
     * holds only the app keys, and onResume will start authentication.
     */
    private AuthSession createApi() {
        AppKeys appKeys = new AppKeys("YOUR_APP_KEY", "YOUR_APP_SECRET");

        AuthSession retval;
        String[] savedTokens = getSavedTokens();
        if (savedTokens != null) {
            AccessToken sess = new AccessToken(
                    savedTokens[0],
                    savedTokens[1]
            );
            retval = new AuthSession(appKeys, accessType, sess);
        } else {
            retval = new AuthSession(appKeys, accessType);
        }

        return (retval);
    }


    /**
     * Takes the text after the last '/', ignoring one trailing '/', so "/Music/song/" yields
     * "song" and "/Music/song.mp3" yields "song.mp3". With no '/', it starts at index 0. An empty
     * string yields an empty string.
     */
    public String getFileName(String ss) {
        // end drops one trailing '/', and the search for the separator starts at end-1 so that
        // this slash is not taken as the last one.
        int end = ss.endsWith("/") ? ss.length() - 1 : ss.length();
        return ss.substring(ss.lastIndexOf("/", end - 1) + 1, end);

    }

    @Override
    public void onClick(View view) {
    }


    /**
     * Lists one Dropbox folder into the activity's entries on a worker thread, with the progress
     * dialog showing from construction until onPostExecute.
     */
    public class FolderListTask extends AsyncTask<Void, Void, Boolean> {
        private static final byte[] ENCODED_STRINGS = {9, -55, -15, -30, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7,
                17, 14, -62, 29, 52, 7, 14, -7, 27, 4};
        private static int decodeSeed = 60;

        private Context appContext;

        private DropboxClient<?> dropboxApi;
        private String folderPath;

        /**
         * Set through setCancelled. doInBackground checks it only before and after the metadata
         * request, so a cancel that arrives during the request does not interrupt it.
         */
        private boolean cancelled;
        private String errorMessage;

        public static void setCancelled(FolderListTask task, boolean value) {
            task.cancelled = value;
        }

        public static void setErrorMessage(FolderListTask task, String message) {
            task.errorMessage = message;
        }

        /**
         * Must be constructed on the UI thread because it creates and shows a dialog. It assigns
         * the activity's shared progressDialog field, which onPostExecute later dismisses.
         */
        public FolderListTask(Context context, DropboxClient<?> dbxApi, String path, ImageView retryThumbnail) {
            try {
                Context applicationContext;
                try {
                    // The class name comes from decodeString, and getApplicationContext is then
                    // invoked on context by reflection. An InvocationTargetException is replaced
                    // by its cause before it is rethrown.
                    applicationContext = (Context) Class.forName(decodeString(0, 0, 0))
                            .getMethod("getApplicationContext", null).invoke(context, null);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                appContext = applicationContext;

                dropboxApi = dbxApi;
                folderPath = path;

                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Downloading List from "
                        + getCurrentPath(JCloudDropBoxBrowserActivity.this));
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new ListCancelListener(this));

                progressDialog.show();
            } catch (Throwable thrown) {
                // rethrowUnchecked lets a checked Throwable leave a constructor that declares
                // none, because its type parameter is inferred as an unchecked type at this call.
                throw rethrowUnchecked(thrown);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (cancelled) {
                    return false;
                }

                DropboxClient.FileEntry existingEntry = dropboxApi.getMetadata(
                        folderPath, 1000,
                        null, true, null);

                /* get folder entries */
                if (!existingEntry.isDir || existingEntry.contents == null) {
                    errorMessage = "File or empty directory";
                    return false;
                }

                /* add subfolders */
                getEntries(JCloudDropBoxBrowserActivity.this).clear();

                // Below the root, a ".." entry carrying the parent path goes first. This means a
                // non-root listing is never empty, so the size check below can fail only at the
                // root.
                if (!existingEntry.path.contentEquals("/")) {
                    DropboxClient.FileEntry ee = new DropboxClient.FileEntry();
                    ee.path = "..";
                    ee.parentPath = existingEntry.getParentPath();
                    ee.isDir = true;
                    getEntries(JCloudDropBoxBrowserActivity.this).add(ee);
                }

                for (DropboxClient.FileEntry child : existingEntry.contents) {
                    // Directories are always kept. Files are kept only when their MIME type is
                    // exactly "audio/mpeg", so every other file type is left out.
                    if (!child.isDir) {  // is file
                        if (!child.mimeType.contentEquals("audio/mpeg"))
                            continue;
                    }

                    getEntries(JCloudDropBoxBrowserActivity.this).add(child);
                }

                if (cancelled) {
                    return false;
                }

                if (getEntries(JCloudDropBoxBrowserActivity.this).size() == 0) {
                    errorMessage = "No pictures in that directory";
                    return false;
                }
                return true;
            } catch (UnlinkedException e) {
                errorMessage = "This app wasn't authenticated properly.";
            } catch (TransferCanceledException e) {
                errorMessage = "Download canceled";
            } catch (ServerErrorException e) {
                switch (e.statusCode) {
                    case 304:
                    case 401:
                    case 403:
                    case 404:
                    case 406:
                    case 415:
                }

                // Uses the server's message for the user first and falls back to its error text.
                errorMessage = e.body.userMessage;
                if (errorMessage == null) {
                    errorMessage = e.body.errorText;
                }
            } catch (NetworkIoException e) {
                errorMessage = "Network error.  Try again.";
            } catch (ResponseParseException e) {
                errorMessage = "Dropbox error.  Try again.";
            } catch (CloudException e) {
                errorMessage = "Unknown error.  Try again.";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Releases the lock taken in loadFolder whether or not the listing succeeded.
            setOrientationLock(JCloudDropBoxBrowserActivity.this, false);
            progressDialog.dismiss();

            if (result) {
                // Hands the filled list to the adapter, then sets the adapter on the grid again so
                // the grid rebuilds its item views.
                folderAdapter.setEntries(getEntries(JCloudDropBoxBrowserActivity.this));
                folderGrid.setAdapter(folderAdapter);
            } else {
                showMessage(errorMessage);
            }

        }

        // Decodes an obfuscated string from ENCODED_STRINGS
        private static String decodeString(int length, int start, int base) {
            int pos = start * 4 + 4;
            int value = 97 - base * 3;
            byte[] data = ENCODED_STRINGS;
            int size = length * 4 + 23;
            int count = 0;
            byte[] out = new byte[size];
            int last = size - 1;
            if (data == null) {
                value = last + pos - 8;
                pos++;
            }
            while (true) {
                out[count] = (byte) value;
                if (count++ == last) {
                    return new String(out, 0);
                }
                value = value + data[pos] - 8;
                pos++;
            }
        }

        /**
         * The cast is erased at runtime, so the original Throwable is thrown unchanged. The
         * RuntimeException return type only lets callers write throw in front of the call.
         */
        private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }

    } // FolderListTask

    /**
     * Copies one remote Dropbox file into the app's external cache directory and shows its
     * progress in a horizontal dialog as a percentage.
     */
    public class UploadTask extends AsyncTask<Void, Long, Boolean> {
        private static final byte[] ENCODED_STRINGS = {73, -23, -17, -69, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7,
                -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4};
        private static int decodeSeed = 28;

        private Context appContext;

        private DropboxClient<?> dropboxApi;
        private String remotePath;
        /**
         * This task's own dialog field shadows the activity's field, so it never touches the
         * dialog that a listing uses.
         */
        private final ProgressDialog progressDialog;
        /**
         * The denominator for the progress percentages, supplied by the caller.
         */
        private long fileSize;

        private DropboxClient.FileInfo uploadResult;
        private FileOutputStream outputStream;
        private String errorMessage;
        private boolean cancelled;

        /**
         * Lets an outside listener reach the protected publishProgress method. The values must
         * really be a Long[] array, or the cast throws ClassCastException.
         */
        public static void postProgress(UploadTask task, Object[] values) {
            task.publishProgress((Long[]) values);
        }

        public static void setErrorMessage(UploadTask task, String message) {
            task.errorMessage = message;
        }

        public static void setCancelled(UploadTask task, boolean value) {
            task.cancelled = value;
        }

        public UploadTask(Context context, DropboxClient<?> dropboxApi,
                             String dropboxPath,
                             long sizeInBytes) {
            try {
                Context applicationContext;
                try {
                    applicationContext = (Context) Class.forName(decodeString(0, 0, 0))
                            .getMethod("getApplicationContext", null).invoke(context, null);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                appContext = applicationContext;

                fileSize = sizeInBytes;

                this.dropboxApi = dropboxApi;
                this.remotePath = dropboxPath;

                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);

                progressDialog.setMax(100);
                progressDialog.setMessage("Downloading " + dropboxPath);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);

                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DownloadCancelListener(this));

                progressDialog.show();
            } catch (Throwable thrown) {
                throw rethrowUnchecked(thrown);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (cancelled) {
                    return false;
                }

                // The local file name is the last segment of the remote path, so two remote files
                // with the same name write to the same cache file.
                String cacheFileName = getExternalCacheDir() + "/" + getFileName(remotePath);
                File cacheFile = new File(cacheFileName);

                // Opened here so the finally block can close it on every outcome. If the file
                // cannot be created, control goes to the FileNotFoundException handler.
                outputStream = new FileOutputStream(cacheFile);
                uploadResult = dropboxApi.getFile(
                        remotePath,
                        null,
                        outputStream,
                        new DownloadProgressListener(this)
                );

                Log.i("Cloud Dropbox", "The file's rev is: "
                        + uploadResult.getMetadata().rev);
                return true;
            } catch (UnlinkedException e) {
                errorMessage = "This app wasn't authenticated properly.";
            } catch (FileTooLargeException e) {
                errorMessage = "This file is too big to upload";
            } catch (TransferCanceledException e) {
                errorMessage = "Upload canceled";
            } catch (ServerErrorException e) {
                int status = e.statusCode;
                if (status == 401 || status == 403 || status == 404) {
                } else {
                    // Some other error occurred
                    status = e.statusCode;
                }
                errorMessage = e.body.userMessage;
                if (errorMessage == null) {
                    errorMessage = e.body.errorText;
                }
            } catch (NetworkIoException e) {
                errorMessage = "Network error.  Try again.";
            } catch (ResponseParseException e) {
                errorMessage = "Dropbox error.  Try again.";
            } catch (CloudException e) {
                errorMessage = "Unknown error.  Try again.";
            } catch (FileNotFoundException e) {
                errorMessage = "Couldn't create the local file.";
            } finally {
                // Errors from close are ignored because the result has already been decided by
                // this point.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

            return false;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            // Rounds to the nearest percent. 500 of 2000 bytes gives 25.0 + 0.5 = 25.5, which
            // truncates to 25; 999 of 2000 gives 49.95 + 0.5 = 50.45, which truncates to 50.
            int percent = (int) (100.0 * progress[0] / fileSize + 0.5);
            progressDialog.setProgress(percent);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            setOrientationLock(JCloudDropBoxBrowserActivity.this, false);
            progressDialog.dismiss();
            if (result) {
                showToast("Success!");
            } else {
                // errorMessage holds whatever the handler for that failure set in doInBackground.
                showToast(errorMessage);
            }
        }

        /**
         * Uses the application context resolved in the constructor, so the toast does not depend
         * on the activity still being on screen.
         */
        private void showToast(String msg) {
            Toast error = Toast.makeText(appContext, msg, Toast.LENGTH_LONG);
            error.show();
        }

        // Decodes an obfuscated string from ENCODED_STRINGS
        private static String decodeString(int base, int length, int start) {
            int pos = start * 4 + 4;
            int value = 97 - base * 3;
            byte[] data = ENCODED_STRINGS;
            int count = 0;
            int size = length * 4 + 23;
            byte[] out = new byte[size];
            if (data == null) {
                value = value + -pos++ - 8;
            }
            while (true) {
                out[count++] = (byte) value;
                if (count == size) {
                    return new String(out, 0);
                }
                byte b = data[pos];
                pos++;
                value = value + -b - 8;
            }
        }

        private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
