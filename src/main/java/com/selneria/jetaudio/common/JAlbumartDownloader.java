/*
 * Drives an in-app album art search page: it flips a ViewFlipper to the search page, queries
 * several public music and image APIs in a fixed chain, fills a grid with the images found and
 * saves the one the user taps to a file. performSearch resets the grid and the shared seenUrls
 * set, then starts at either authenticateSpotify or searchDeezer. Each stage's response or error
 * handler parses its results into the shared ResultAdapter and starts the next stage, ending with
 * searchNaver. All network work goes through one Volley RequestQueue built lazily by
 * initRequestQueue, which grid cells also use for thumbnails. hide() cancels the latest request,
 * stops the queue, clears the memory cache and flips back; the next search or download restarts
 * the queue.
 */
package com.selneria.jetaudio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.ui_component.JViewFlipper;
import com.selneria.jetaudio.ui_component.kprogresshud.ProgressHud;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Logger;
import com.android.volley.toolbox.BasicNetwork;
import unnamed.ByteArrayRequest;
import unnamed.FeatureFlags;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.LoadResult;
import unnamed.AlbumArtLoader;
import unnamed.LatencyKeyUtil;
import unnamed.MemoryCache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import unnamed.ArtworkCache;
import com.android.volley.toolbox.ImageRequest;
import java.util.HashSet;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;

public class JAlbumartDownloader {
    /**
     * One grid entry built by a parse method. Width and height are read from the response for
     * Spotify, Kakao and Naver, and fixed per service for the others (500 for Deezer, 600 for
     * iTunes). Title is filled only for Kakao and Naver results.
     */
    public static class SearchResult {
        public String title;
        public String imageUrl;
        public String source;
        public int width;
        public int height;
    }

    /**
     * Caller hook for where a chosen image goes. getFile picks the target, and a null return falls
     * back to the file derived from query. onDownloaded runs after a successful write. onDismiss
     * runs from hide() whenever a listener is set, even if the page was not showing.
     */
    public static interface ArtSaveListener {
        File getFile();
        void onDownloaded(File saveFile);
        void onDismiss();
    }

    /**
     * Notified by hide() only when the search page was actually showing and was flipped back.
     */
    public static interface DismissListener {
        void onDismiss();
    }

    /**
     * Replaced with a new instance on every performSearch, so parse methods always append to the
     * current search's list.
     */
    public ResultAdapter adapter = null;
    /**
     * Child 0 is the page underneath and child 1 is the search page; showSearchPage, hide and
     * isShowing rely on these indexes.
     */
    public ViewFlipper flipper;

    public ImageButton searchButton;
    public ImageButton backButton;
    public ImageButton clearButton;
    public ImageButton deleteButton;
    public GridView gridView;
    public EditText artistEditText;

    public Context context;
    public Activity activity;
    /**
     * Extra pixels added below the grid's own padding in updateGridLayout, set once from the
     * constructor argument.
     */
    public int bottomPadding = 0;

    /**
     * Mirrors the search button's enabled state; only the Enter key handler checks it before
     * searching.
     */
    public boolean searchEnabled = true;

    /**
     * Created once by initRequestQueue and shared by searches, downloads and grid thumbnails.
     * hide() stops it, and later calls to initRequestQueue start it again.
     */
    public RequestQueue requestQueue;
    /**
     * Holds thumbnails keyed by image URL, so recycled grid cells can show them without fetching
     * again; cleared by hide().
     */
    public MemoryCache imageCache;

    /**
     * Key for the default target file used by downloadImage and by the single-file delete; it may
     * be empty when a save listener supplies the file.
     */
    public String query = null;
    public ArtSaveListener saveListener = null;
    public DismissListener dismissListener = null;

    /**
     * Built by performSearch when an activity is present. It is shown by the first search stage
     * and by downloads, and dismissed when search is re-enabled or a download ends.
     */
    public ProgressHud progressHud;
    public SharedPreferences prefs;
    /**
     * Latest search stage request. Each stage overwrites it, so hide() cancels only the stage in
     * flight and not the token request.
     */
    public JsonObjectRequest currentRequest;
    /**
     * URLs already listed during the current search, shared by every parse method, so the same
     * image from two services or two response sections appears once; performSearch resets it.
     */
    public HashSet<String> seenUrls;

    /**
     * findViews runs first and binds listeners with the activity it is given, because context and
     * activity are only assigned afterwards. prefs must be set before computeColumnWidth or a
     * Spotify token lookup can run.
     */
    public JAlbumartDownloader(Activity currentActivity, int bottomPadding) {
        findViews(currentActivity, bottomPadding);

        context = currentActivity;
        activity = currentActivity;

        prefs = activity.getSharedPreferences(MediaUtils.getPrefsName(activity), Activity.MODE_PRIVATE);
    }

    /**
     * Takes one section of a Spotify search response (artists, albums or tracks), whose items
     * array holds the entries. Artists and albums carry images directly, while a track carries
     * them under album. Only the first image of each entry is used, with its own width and height.
     * An item with missing fields throws inside its own try and is skipped without stopping the
     * loop.
     */
    public final void parseSpotifyResults(JSONObject jsonObj) {
        try {
            // json data
            JSONArray dataArr = jsonObj.optJSONArray("items");

            if (dataArr != null) {
                // populate the results to grid view
                List<SearchResult> dataList = new ArrayList<SearchResult>();
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject item = dataArr.optJSONObject(i);
                    try {
                        if (item != null) {
                            // use the album of a track when there is one
                            JSONObject iObj = item.optJSONObject("album");
                            if (iObj == null) {
                                iObj = item;
                            }

                            JSONArray miArr = iObj.optJSONArray("images");
                            // Entries with no images array, or an empty one, add nothing.
                            if (miArr != null && miArr.length() > 0) {
                                iObj = miArr.optJSONObject(0);
                                String imgUrl = iObj.getString("url");

                                // Checked before recording, so a URL already listed by an earlier
                                // section or stage is not added again.
                                if (!TextUtils.isEmpty(imgUrl) && !seenUrls.contains(imgUrl)) {
                                    seenUrls.add(imgUrl);

                                    SearchResult result = new SearchResult();
                                    result.imageUrl = imgUrl;
                                    result.source = "Spotify";
                                    result.width = iObj.getInt("width");
                                    result.height = iObj.getInt("height");

                                    dataList.add(result);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // Appending rather than replacing lets each stage of the chain add to the results
                // left by earlier stages.
                adapter.addItems(dataList);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each Deezer item can give up to two results, the artist picture and the album cover. Each
     * goes through its own try and its own duplicate check, so a missing artist does not stop the
     * album. Sizes are fixed at 500 x 500 rather than read from the response.
     */
    public final void parseDeezerResults(JSONArray dataArr) {
        try {
            // populate the results to grid view
            List<SearchResult> dataList = new ArrayList<SearchResult>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject item = dataArr.optJSONObject(i);
                if (item != null) {
                    // artist
                    try {
                        JSONObject artist = item.optJSONObject("artist");
                        if (artist != null) {
                            String imgUrl = artist.getString("picture_big");

                            // Pictures whose URL contains "/images/artist//" are not listed.
                            if (!TextUtils.isEmpty(imgUrl) && !imgUrl.contains("/images/artist//") &&
                                    !seenUrls.contains(imgUrl)) {
                                seenUrls.add(imgUrl);

                                SearchResult result = new SearchResult();
                                result.imageUrl = imgUrl;
                                result.source = "Deezer";
                                result.width = 500;
                                result.height = 500;

                                dataList.add(result);
                            }
                        }
                    } catch (Exception e) {
                    }

                    // album
                    try {
                        JSONObject album = item.optJSONObject("album");
                        if (album != null) {
                            String imgUrl = album.getString("cover_big");

                            // Covers whose URL contains "/images/cover//" are not listed.
                            if (!TextUtils.isEmpty(imgUrl) && !imgUrl.contains("/images/cover//") &&
                                    !seenUrls.contains(imgUrl)) {
                                seenUrls.add(imgUrl);

                                SearchResult result = new SearchResult();
                                result.imageUrl = imgUrl;
                                result.source = "Deezer";
                                result.width = 500;
                                result.height = 500;

                                dataList.add(result);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            adapter.addItems(dataList);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * iTunes supplies a 100-pixel artwork URL. The text "100x100" in it is rewritten to "600x600",
     * and the result is recorded as 600 x 600; for example, a URL ending in 100x100bb.jpg ends in
     * 600x600bb.jpg after the rewrite.
     */
    public final void parseItunesResults(JSONArray dataArr) {
        try {
            // populate the results to grid view
            List<SearchResult> dataList = new ArrayList<SearchResult>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject item = dataArr.optJSONObject(i);
                if (item != null) {
                    try {
                        String imgUrl = item.getString("artworkUrl100");

                        if (!TextUtils.isEmpty(imgUrl)) {
                            imgUrl = imgUrl.replace("100x100", "600x600");

                            // Duplicates are checked on the rewritten URL, so two items whose URLs
                            // differ only in the size text collapse to one.
                            if (!seenUrls.contains(imgUrl)) {
                                seenUrls.add(imgUrl);

                                SearchResult result = new SearchResult();
                                result.imageUrl = imgUrl;
                                result.source = "iTunes";
                                result.width = 600;
                                result.height = 600;

                                dataList.add(result);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            adapter.addItems(dataList);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Reads image_url, collection, width and height from each Kakao document. A missing field
     * makes getString or getInt throw, and the per-item catch skips that document.
     */
    public final void parseKakaoResults(JSONArray dataArr) {
        try {
            // populate the results to grid view
            List<SearchResult> dataList = new ArrayList<SearchResult>();
            for (int i = 0; i < dataArr.length(); i++) {
                SearchResult result = new SearchResult();
                try {
                    JSONObject item = dataArr.optJSONObject(i);
                    if (item != null) {
                        String imgUrl = item.optString("image_url");

                        if (imgUrl != null && !seenUrls.contains(imgUrl)) {
                            seenUrls.add(imgUrl);

                            result.title = item.getString("collection");
                            result.imageUrl = item.getString("image_url");
                            result.source = "Kakao";
                            result.width = item.getInt("width");
                            result.height = item.getInt("height");

                            dataList.add(result);
                        }
                    }
                } catch (Exception e) {
                }
            }

            adapter.addItems(dataList);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Reads link, title, sizewidth and sizeheight from each Naver item. A missing field makes
     * getString or getInt throw, and the per-item catch skips that item.
     */
    public final void parseNaverResults(JSONArray dataArr) {
        try {
            // populate the results to grid view
            List<SearchResult> dataList = new ArrayList<SearchResult>();
            for (int i = 0; i < dataArr.length(); i++) {
                SearchResult result = new SearchResult();
                try {
                    JSONObject item = dataArr.optJSONObject(i);
                    if (item != null) {
                        String imgUrl = item.optString("link");

                        if (imgUrl != null && !seenUrls.contains(imgUrl)) {
                            seenUrls.add(imgUrl);

                            result.title = item.getString("title");
                            result.imageUrl = item.getString("link");
                            result.source = "Naver";
                            result.width = item.getInt("sizewidth");
                            result.height = item.getInt("sizeheight");

                            dataList.add(result);
                        }
                    }
                } catch (Exception e) {
                }
            }

            adapter.addItems(dataList);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Sizes the grid from its measured width, so it only gives a useful result after layout;
     * performSearch calls it from a one-shot global layout listener. Padding is subtracted on both
     * sides before the column width is computed.
     */
    public final void updateGridLayout() {
        try {
            Resources resources = context.getResources();
            // The same dimension serves as the grid padding and the column gap, and multiplied by
            // 4 as the row gap.
            int padding = resources.getDimensionPixelSize(R.dimen.albumart_downloader_grid_spacing_size);
            int imgSize = computeColumnWidth(gridView.getWidth() - padding*2, padding);
            adapter.setItemSize(imgSize);

            gridView.setColumnWidth(imgSize);
            gridView.setPadding(padding, padding, padding, padding + bottomPadding);
            gridView.setHorizontalSpacing(padding);
            gridView.setVerticalSpacing(padding*4);
        } catch (Exception e) {
        }
    }

    /**
     * Offers two deletions. Item 0 removes the file derived from query. Item 1 removes every plain
     * file whose name starts with "downloaded_" in the app's external Pictures directory. The
     * string array must hold at least two entries, since both indexes are read.
     */
    public final void showDeleteDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);

        String[] deleteMode = context.getResources().getStringArray(R.array.albumart_downloader_delete_mode);
        CharSequence[] menuItems = new CharSequence[deleteMode.length];
        menuItems[0] = MediaUtils.makeIconText(context, deleteMode[0], R.drawable.ic_menu_delete);
        menuItems[1] = MediaUtils.makeIconText(context, deleteMode[1], R.drawable.ic_menu_delete_all);

        adb.setTitle(R.string.delete_item)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setItems(menuItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int numDeleted = 0;

                        if (which == 0) {
                            File downloadFile = AlbumArtLoader.getDownloadedFile(context, query);
                            if (downloadFile != null) {
                                downloadFile.delete();
                                numDeleted++;
                            }
                        }
                        else if (which == 1) {
                            File covDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                            File[] files = covDir.listFiles();

                            if (files != null) {
                                for (File file : files) {
                                    if (!file.isDirectory() && file.getName().startsWith("downloaded_")) {
                                        file.delete();
                                        numDeleted++;
                                    }
                                }
                            }
                        }

                        // The toast and MediaUtils.refreshMedia follow only when at least one file
                        // was passed to delete.
                        if (numDeleted > 0) {
                            String msg = LatencyKeyUtil.formatFilesDeleted(context, numDeleted);
                            showToast(msg);
                            MediaUtils.refreshMedia(context);
                        }

                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = adb.create();
        dialog.show();
    }

    /**
     * Opens the search page and starts a search. It refuses when there is neither a query nor a
     * save listener, since downloadImage finds its target from one of these two. It also returns
     * false when the page is already showing, and in that case saveListener and query have still
     * been replaced. artist, aaType and album are passed to performSearch by position.
     */
    public boolean showWithQuery(String artist, String aaType, String album, String curQuery,
                                 ArtSaveListener listener, DismissListener dListener) {
        // do not show if no query and no listener
        if (TextUtils.isEmpty(curQuery) && listener == null) {
            return false;
        }

        saveListener = listener;
        query = curQuery;

        if (!showSearchPage(dListener)) {
            return false;
        } else {
            // The delete button works on the file named from query, so it is hidden when there is
            // no query.
            if (TextUtils.isEmpty(curQuery)) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }

            performSearch(artist, aaType, album);
            return true;
        }
    }

    /**
     * Resets the grid for a new search and starts the service chain. A null artKeyword throws at
     * once, and the call ends in the outer catch before the grid is touched. The text field shows
     * the trimmed, unencoded keyword, while the URL-encoded form reaches the request URLs. When
     * the Spotify flag is set the chain starts at authenticateSpotify; otherwise it starts at
     * searchDeezer.
     */
    public final void performSearch(String artKeyword, String albumKeyword, String titleKeyword) {
        try {
            artKeyword = artKeyword.trim();

            if (!TextUtils.isEmpty(albumKeyword)) {
                albumKeyword = albumKeyword.trim();
            }

            if (!TextUtils.isEmpty(titleKeyword)) {
                titleKeyword = titleKeyword.trim();
            }

            // Detaching the old adapter drops the previous results before a fresh ResultAdapter is
            // attached.
            if (gridView.getAdapter() != null) {
                gridView.setAdapter(null);
            }

            // Column width depends on the grid's measured width, which is only known after layout,
            // so this listener runs once and then removes itself.
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            updateGridLayout();
                            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });


            gridView.setSelector(R.drawable.browser_selector_background_normal);
            adapter = new ResultAdapter(context, R.layout.albumart_downloader_grid_item);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // A tap downloads the full image at the cell's URL, not the 250-pixel
                        // thumbnail shown in the cell.
                        SearchResult result = adapter.getItem(position);
                        String url = result.imageUrl;

                        if (url != null) {
                            downloadImage(url);
                        }
                        else {
                            showMessage(R.string.albumartdownloader_cannot_download_msg);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Recreated on every search, replacing the previous HUD.
            if (activity != null) {
                progressHud = ProgressHud.create(activity)
                        .setStyle(ProgressHud.HudStyle.SPIN_INDETERMINATE)
                        .setAnimationSpeed(2)
                        .setCornerRadius(500)
                        .setSize(300)
                        .setDimAmount(0.2f);
            }

            // A new set for each search, so URLs seen in a previous search can appear again.
            seenUrls = new HashSet<String>();

            // Clearing and then appending leaves the cursor at the end of the text.
            artistEditText.setText("");
            artistEditText.append(artKeyword);

            try {
                // UTF-8 form encoding turns spaces and reserved characters into escapes; for
                // example, "rock band" becomes "rock+band". If encoding throws, each keyword keeps
                // the form it had reached.
                artKeyword = URLEncoder.encode(artKeyword, "utf-8");

                if (!TextUtils.isEmpty(albumKeyword)) {
                    albumKeyword = URLEncoder.encode(albumKeyword, "utf-8");
                }

                if (!TextUtils.isEmpty(titleKeyword)) {
                    titleKeyword = URLEncoder.encode(titleKeyword, "utf-8");
                }
            } catch (Exception e) {
            }

            // search
            if (FeatureFlags.useSpotify()) {
                authenticateSpotify(artKeyword, albumKeyword, titleKeyword);
            }
            else {
                searchDeezer(artKeyword);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Saves the image at downloadUrl to the listener's file, or else to the file derived from
     * query. When neither gives a file, it returns without any message. On success the listener is
     * told, or MediaUtils.refreshMedia runs when there is no listener. The page is then hidden, so
     * the listener's onDismiss follows its onDownloaded.
     */
    public final void downloadImage(String downloadUrl) {
        File targetFile = null;

        if (saveListener != null) {
            targetFile = saveListener.getFile();
        }

        if (targetFile == null) {
            targetFile = AlbumArtLoader.getDownloadedFile(context, query);
            // error
            if (targetFile == null) {
                return;
            }
        }

        // hide() may have stopped the queue, and initRequestQueue starts it again before the
        // request is added.
        initRequestQueue(context);

        if (progressHud != null) {
            progressHud.show();
        }

        final File target = targetFile;

        // The listener receives the response body as bytes, which are written to the target file
        // unchanged.
        ByteArrayRequest request = new ByteArrayRequest(downloadUrl,
                new Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] data) {
                        try {
                            if (progressHud != null) {
                                progressHud.dismiss();
                            }

                            boolean succ = false;
                            if (data != null) {
                                BufferedOutputStream bos = null;
                                FileOutputStream fos = null;

                                try {
                                    fos = new FileOutputStream(target);
                                    bos = new BufferedOutputStream(fos);
                                    bos.write(data);
                                    bos.flush();

                                    succ = true;
                                } catch (Exception e) {
                                } finally {
                                    // Both streams are closed in finally, so the file handle is
                                    // released even when the write fails.
                                    try {
                                        if (bos != null) bos.close();
                                        if (fos != null) fos.close();
                                    } catch (Exception e) {
                                    }
                                }

                                // hide() runs only after a successful write, so a failed save
                                // leaves the page open and shows the error toast.
                                if (succ) {
                                    if (saveListener != null) {
                                        saveListener.onDownloaded(target);
                                    } else {
                                        MediaUtils.refreshMedia(context);
                                    }

                                    hide();
                                }
                            }

                            if (!succ) {
                                showMessage(R.string.albumartdownloader_cannot_download_msg);
                            }
                        } catch (Exception e) {
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error("AADown: download error: " + error.toString());
                        if (progressHud != null) {
                            progressHud.dismiss();
                        }

                        showMessage(R.string.albumartdownloader_cannot_download_msg);
                    }
                }
        );

        requestQueue.start();
        requestQueue.add(request);
    }

    /**
     * Disabling only greys out the search button. Enabling also dismisses the progress HUD, which
     * is how each stage's handler ends the spinner shown by the first stage.
     */
    public final void setSearchEnabled(boolean enable) {
        searchButton.setEnabled(enable);

        if (progressHud != null && enable) {
            progressHud.dismiss();
        }

        searchEnabled = enable;
    }

    /**
     * Fits as many columns of the preferred image size as the width allows, never fewer than two,
     * then shares the width left after the gaps among them. With width 1000, padding 10 and a
     * 200-pixel dimension, the large-view preference (on by default) gives 260. 1000 / 260 gives 3
     * columns, and (1000 - 2 * 10) / 3 = 326 pixels each. A 300-pixel width gives 1 by division,
     * raised to 2, so (300 - 10) / 2 = 145.
     */
    public final int computeColumnWidth(int width, int padding) {
        Resources resources = context.getResources();
        int imgSize = resources.getDimensionPixelSize(R.dimen.albumart_downloader_grid_image_size);

        boolean showLarge = prefs.getBoolean("show_large_albumart_downloader", true);

        if (showLarge) {
            // The compound assignment multiplies as a double and truncates back to int, so 200
            // becomes 260 and 199 becomes 258.
            imgSize *= 1.3;
        }

        int colNum = Math.max((int)(width / imgSize), 2);
        return ((width - (colNum-1)*padding)/colNum);
    }

    /**
     * Closes the search page and releases its work. With a null flipper it returns false and does
     * nothing else. Otherwise the save listener is told and dropped even when the page is not
     * showing, the latest search request is cancelled, the queue is stopped and the thumbnails are
     * cleared. It flips back, notifies dismissListener and returns true only when child 1 was
     * displayed.
     */
    public boolean hide() {
        if (flipper == null) {
            return false;
        }

        if (saveListener != null) {
            saveListener.onDismiss();
        }
        saveListener = null;

        if (currentRequest != null) {
            currentRequest.cancel();
        }

        if (requestQueue != null) {
            requestQueue.stop();
        }

        if (imageCache != null) {
            imageCache.clear();
        }

        if (flipper.getDisplayedChild() == 1) {
            flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_medium));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_top_down_out));

            flipper.showPrevious();

            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            return true;
        }
        return false;
    }

    /**
     * Wires up the page's controls. The context parameter is used for the input and animation
     * services because the instance fields are not yet set when the constructor reaches this
     * through findViews. Listeners are attached only when searchButton was found.
     */
    public final void bindListeners(final Context context) {
        try {
            if (searchButton != null) {
                searchButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A button search passes only the typed text, so the album and title
                        // keywords from showWithQuery are not used again.
                        performSearch(artistEditText.getText().toString(), null, null);

                        // hide keyboard
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(artistEditText.getApplicationWindowToken(), 0);
                    }
                });

                clearButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        artistEditText.setText("");
                    }
                });

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showDeleteDialog();
                    }
                });

                backButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        hide();
                    }
                });

                // Enter with non-empty trimmed text searches on key down and is consumed. Enter
                // with only spaces or nothing shakes the field and is consumed on both key down
                // and key up. Any other key falls through to default handling.
                artistEditText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        try {
                            EditText editText = (EditText)v;
                            String inString = editText.getText().toString().trim();

                            if ((keyCode == KeyEvent.KEYCODE_ENTER) && inString.length() >= 1 &&
                                    event.getAction() == KeyEvent.ACTION_DOWN) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                                if (searchEnabled) {
                                    performSearch(inString, null, null);
                                }

                                // Keeps the cursor at the end of the text after the search
                                // rewrites the field.
                                editText.setSelection(artistEditText.getText().length());
                                return true;
                            }
                            else if ((keyCode == KeyEvent.KEYCODE_ENTER) && inString.length() == 0) {
                                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                                return true;
                            }
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * The flipper is looked up on the activity, while the other controls are looked up under the
     * downloader's background view. bottomPadding is stored before the listeners are bound.
     */
    public final void findViews(Activity rootActivity, int bottomPadding) {
        View v = (View) rootActivity.findViewById(R.id.albumart_downloader_background);
        this.bottomPadding = bottomPadding;

        flipper = (JViewFlipper)rootActivity.findViewById(R.id.albumart_downloader_flipper);
        searchButton = (ImageButton)v.findViewById(R.id.albumart_downloader_search_button);
        clearButton = (ImageButton)v.findViewById(R.id.albumart_downloader_search_clear_button);
        deleteButton = (ImageButton)v.findViewById(R.id.albumart_downloader_delete_button);
        backButton = (ImageButton)v.findViewById(R.id.albumart_downloader_back_button);
        artistEditText = (EditText)v.findViewById(R.id.albumart_downloader_artist_edittext);

        gridView = (GridView)v.findViewById(R.id.list_for_albumart_downloader);

        bindListeners(rootActivity);
    }

    /**
     * True while the flipper shows the search page at index 1.
     */
    public boolean isShowing() {
        if (flipper == null) {
            return false;
        }

        return (flipper.getDisplayedChild() == 1);
    }

    // volley image loader
    public final void initRequestQueue(Context context) {
        synchronized (this) {
            if (requestQueue == null) {
                // In debug mode, files directly under the app cache's "volley" folder are deleted
                // before the queue is built; subfolders are kept. The queue itself caches in a
                // different folder.
                if (FeatureFlags.isDebugMode()) {
                    File cacheDir = new File(context.getCacheDir(), "volley");

                    if (cacheDir.exists()) {
                        Logger.log("AADown: num disk cache files: " + cacheDir.list().length);
                    }

                    File[] cacheFiles = cacheDir.listFiles();
                    if (cacheFiles != null) {
                        for (File file : cacheFiles) {
                            if (!file.isDirectory()) {
                                file.delete();
                            }
                        }
                    }
                }

                // The disk cache holds at most 10 * 1024 * 1024 = 10485760 bytes under the app
                // cache directory.
                DiskBasedCache cache = new DiskBasedCache(new File(context.getCacheDir(), "image_request_cache"), (10 * 1024 * 1024));
                BasicNetwork network = new BasicNetwork(new HurlStack());

                requestQueue = new RequestQueue(cache, network);
                requestQueue.start();
            } else {
                requestQueue.start();
            }

            if (imageCache == null) {
                imageCache = new MemoryCache(false, 2 * 1024 * 1024);
            }
        }
    }

    /**
     * The second stage of the chain, or the first when Spotify is off; it asks for up to 6 results
     * for the quoted keyword. Both the response handler and the error handler re-enable search and
     * move on, so a failing service does not stop the chain. An empty query returns before any
     * state changes and ends the chain here.
     */
    public final void searchDeezer(final String query) {
        try {
            // query arrives already URL-encoded; the double quotes around it are added literally.
            String urlString = "https://api.deezer.com/search?q=\"" + query + "\"";
            urlString += "&limit=" + "6";

            if (query.isEmpty()) {
                return;
            }

            setSearchEnabled(false);
            if (progressHud != null) {
                progressHud.show();
            }

            currentRequest = new JsonObjectRequest(urlString,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObj) {
                            try {
                                // json data
                                JSONArray dataArr = jsonObj.optJSONArray("data");

                                if (dataArr != null && dataArr.length() > 0) {
                                    parseDeezerResults(dataArr);
                                }
                            } catch (Exception e) {
                            }

                            setSearchEnabled(true);

                            // The flag picks iTunes or Kakao as the next stage; iTunes in turn
                            // also leads on to Kakao.
                            if (FeatureFlags.useItunesFallback()) {
                                searchItunes(query);
                            } else {
                                searchKakao(query);
                            }
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                Logger.error("AADown: search error: " + error.toString());
                            } catch (Exception e) {

                            }

                            setSearchEnabled(true);

                            if (FeatureFlags.useItunesFallback()) {
                                searchItunes(query);
                            } else {
                                searchKakao(query);
                            }
                        }
                    }
            );

            initRequestQueue(context);
            requestQueue.add(currentRequest);
        } catch (Exception e) {
            setSearchEnabled(true);
        }
    }

    /**
     * Optional stage that asks for up to 10 music results and continues to Kakao whether it
     * succeeds or fails. It does not show the HUD, which only the first stage and downloads show.
     */
    public final void searchItunes(final String query) {
        try {
            String urlString = "https://itunes.apple.com/search?term=" + String.format("\"%s\"", query);
            urlString += "&media=music";
            urlString += "&limit=" + "10";

            if (query.isEmpty()) {
                return;
            }

            setSearchEnabled(false);

            currentRequest = new JsonObjectRequest(urlString,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObj) {
                            try {
                                // json data
                                JSONArray dataArr = jsonObj.optJSONArray("results");

                                if (dataArr != null) {
                                    parseItunesResults(dataArr);
                                }
                            } catch (Exception e) {
                            }

                            setSearchEnabled(true);
                            searchKakao(query);
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                Logger.error("AADown: search error: " + error.toString());
                            } catch (Exception e) {

                            }
                            setSearchEnabled(true);
                            searchKakao(query);
                        }
                    }
            );

            initRequestQueue(context);
            requestQueue.add(currentRequest);
        } catch (Exception e) {
            setSearchEnabled(true);
        }
    }

    /**
     * Asks for page 1 with 20 images, sends the Authorization header built in getHeaders, and
     * hands over to Naver after either outcome.
     */
    public final void searchKakao(final String query) {
        try {
            String urlString = "https://dapi.kakao.com/v2/search/image?query=" + query;
            urlString += "&page=1";
            urlString += "&size=20";

            if (query.isEmpty()) {
                return;
            }

            setSearchEnabled(false);

            currentRequest = new JsonObjectRequest(urlString,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObj) {
                            try {
                                // json data
                                JSONArray dataArr = jsonObj.optJSONArray("documents");

                                if (dataArr != null && dataArr.length() > 0) {
                                    parseKakaoResults(dataArr);
                                }
                            } catch (Exception e) {
                            }

                            setSearchEnabled(true);
                            searchNaver(query);
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                Logger.error("AADown: search error: " + error.toString());
                            } catch (Exception e) {

                            }

                            setSearchEnabled(true);
                            searchNaver(query);
                        }
                    }) {
                // Volley asks for headers when it sends the request, so this map is built again
                // for each request.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();

                    try {
                        params.put("Authorization", "KakaoAK " + "YOUR_KAKAO_REST_API_KEY");
                    } catch (Exception e) {

                    }

                    return params;
                }

            };

            initRequestQueue(context);
            requestQueue.add(currentRequest);
        } catch (Exception e) {
            setSearchEnabled(true);
        }
    }

    /**
     * The last stage. It asks for 20 images starting at position 1 with the client id and secret
     * headers, re-enables search on either outcome and starts no further request.
     */
    public final void searchNaver(final String query) {
        try {
            String urlString = "https://openapi.naver.com/v1/search/image?query=" + query;
            urlString += "&start=1";
            urlString += "&display=20";

            if (query.isEmpty()) {
                return;
            }

            setSearchEnabled(false);

            currentRequest = new JsonObjectRequest(urlString,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObj) {
                            try {
                                // json data
                                JSONArray dataArr = jsonObj.optJSONArray("items");

                                if (dataArr != null && dataArr.length() > 0) {
                                    parseNaverResults(dataArr);
                                }
                            } catch (Exception e) {
                            }

                            setSearchEnabled(true);
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                Logger.error("AADown: search error: " + error.toString());
                            } catch (Exception e) {

                            }

                            setSearchEnabled(true);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();

                    try {
                        params.put("X-Naver-Client-Id", "YOUR_NAVER_CLIENT_ID");
                        params.put("X-Naver-Client-Secret", "YOUR_NAVER_CLIENT_SECRET");
                    } catch (Exception e) {

                    }

                    return params;
                }

            };

            initRequestQueue(context);
            requestQueue.add(currentRequest);
        } catch (Exception e) {
            setSearchEnabled(true);
        }
    }

    /**
     * Starts the Spotify path by getting an access token. The stored token, its refresh time and
     * its expiry go to ArtworkCache.needsTokenRefresh; if that asks for a refresh, a
     * client-credentials token request is sent. A new token is stored in prefs and used at once
     * for searchSpotify. A failed token request logs the response body and falls back to
     * searchDeezer. When no refresh is needed, the stored token is used directly.
     */
    public final void authenticateSpotify(final String artKeyword, final String albumKeyword, final String titleKeyword) {
        try {
            String aToken = prefs.getString("access_token_spotify", "");
            long lastRefresh = prefs.getLong("access_token_spotify_last_refresh", 0);
            long expires = prefs.getLong("access_token_spotify_expire", 0);

            if (ArtworkCache.needsTokenRefresh(aToken, lastRefresh, expires)) {
                String urlString = "https://accounts.spotify.com/api/token?grant_type=client_credentials";

                // Method 1 is Volley's POST, sent with no JSON body; grant_type travels in the
                // URL.
                JsonObjectRequest request = new JsonObjectRequest(1, urlString, null,
                        new Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObj) {
                                try {
                                    String accessToken = jsonObj.getString("access_token");

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("access_token_spotify", accessToken);
                                    // last_refresh is stored in epoch milliseconds, while expire
                                    // keeps the response's expires_in value unchanged;
                                    // needsTokenRefresh receives both in those units.
                                    editor.putLong("access_token_spotify_last_refresh", (new Date()).getTime());
                                    editor.putLong("access_token_spotify_expire", jsonObj.getLong("expires_in"));
                                    editor.commit();

                                    // searchSpotify is reached only after the token and its expiry
                                    // have been read and stored.
                                    searchSpotify(artKeyword, albumKeyword, titleKeyword, accessToken);
                                } catch (Exception e) {
                                }

                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    NetworkResponse response = error.networkResponse;
                                    // The error body is logged only when the service returned one.
                                    if (response != null && response.data != null) {
                                        String errStr = new String(response.data, "UTF-8");
                                        Logger.error("AADown: auth error: " + error.networkResponse.statusCode + ", " + errStr);
                                    }
                                } catch (Exception e) {

                                }

                                // search deezer
                                searchDeezer(artKeyword);
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<String, String>();

                        try {
                            // Basic credentials are the client id and secret joined by a colon and
                            // Base64-encoded; NO_WRAP keeps a line break out of the header value.
                            params.put("Authorization", "Basic " +
                                    Base64.encodeToString(String.format("%s:%s", "YOUR_SPOTIFY_CLIENT_ID",
                                            "YOUR_SPOTIFY_CLIENT_SECRET").getBytes("UTF-8"), Base64.NO_WRAP));
                            params.put("Content-Type", "application/x-www-form-urlencoded");
                        } catch (Exception e) {

                        }

                        return params;
                    }

                };

                initRequestQueue(context);
                requestQueue.add(request);
            } else {
                Logger.log("DBG: Token: no need to refresh");
                searchSpotify(artKeyword, albumKeyword, titleKeyword, aToken);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Searches artists, albums and tracks, up to 6 of each, for the quoted artist keyword using
     * the bearer token, and shows the HUD. It always continues with searchDeezer on the same
     * keyword afterwards. The sections are parsed in the order artists, albums, tracks, each in
     * its own try, so a missing section skips only itself.
     */
    public final void searchSpotify(final String artKeyword, final String albumKeyword, final String titleKeyword, final String accessToken) {
        try {
            String urlString = "https://api.spotify.com/v1/search?q=" + String.format("\"%s\"", artKeyword);

            urlString += "&type=artist,album,track";
            urlString += "&limit=" + "6";

            // An empty keyword ends the chain here, before search is disabled.
            if (artKeyword.isEmpty()) {
                return;
            }

            setSearchEnabled(false);
            if (progressHud != null) {
                progressHud.show();
            }

            currentRequest = new JsonObjectRequest(urlString,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObj) {
                            try {
                                // json data
                                JSONObject iObj = jsonObj.getJSONObject("artists");

                                if (iObj != null) {
                                    parseSpotifyResults(iObj);
                                }
                            } catch (Exception e) {
                            }

                            try {
                                // json data
                                JSONObject iObj = jsonObj.getJSONObject("albums");

                                if (iObj != null) {
                                    parseSpotifyResults(iObj);
                                }
                            } catch (Exception e) {
                            }

                            try {
                                // json data
                                JSONObject iObj = jsonObj.getJSONObject("tracks");

                                if (iObj != null) {
                                    parseSpotifyResults(iObj);
                                }
                            } catch (Exception e) {
                            }

                            setSearchEnabled(true);
                            // Spotify results come first in the grid, and Deezer's are appended
                            // after them.
                            searchDeezer(artKeyword);
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                NetworkResponse response = error.networkResponse;
                                if (response != null && response.data != null) {
                                    String errStr = new String(response.data, "UTF-8");
                                    Logger.error("AADown: auth error: " + error.networkResponse.statusCode + ", " + errStr);
                                }
                            } catch (Exception e) {

                            }

                            setSearchEnabled(true);
                            searchDeezer(artKeyword);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();

                    try {
                        params.put("Authorization", "Bearer " + accessToken);
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                    } catch (Exception e) {

                    }

                    return params;
                }

            };

            initRequestQueue(context);
            requestQueue.add(currentRequest);
        } catch (Exception e) {
            setSearchEnabled(true);
        }
    }


    /**
     * Flips to the search page and returns true only when child 0 is showing; when the search page
     * is already up it returns false. dismissListener is replaced in both cases.
     */
    public boolean showSearchPage(DismissListener dListener) {
        if (flipper == null) {
            return false;
        }

        dismissListener = dListener;

        if (flipper.getDisplayedChild() == 0) {
            flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down_top_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
            flipper.showNext();

            return true;
        }
        return false;
    }

    public void showMessage(int stringId) {
        showToast(context.getString(stringId));
    }

    /**
     * Exceptions from building or showing the toast are caught here, so a failed message does not
     * escape into a request callback.
     */
    public void showToast(String message) {
        try {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {

        }
    }

    /**
     * Keeps results in its own items list rather than in ArrayAdapter's storage, so getItem and
     * getCount are overridden to read that list. addItems appends without notifying; the parse
     * methods call notifyDataSetChanged themselves.
     */
    public class ResultAdapter extends ArrayAdapter<SearchResult> {
        public List<SearchResult> items = new ArrayList<SearchResult>();
        public int itemSize = 0;
        public Context context;

        public ResultAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.context = context;
        }

        public final void addItems(List<SearchResult> itemList) {
            items.addAll(itemList);
        }

        @Override
        public SearchResult getItem(int position) {
            if (items != null) {
                return items.get(position);
            }
            else {
                return null;
            }
        }

        /**
         * Skips the refresh when the size is unchanged, so repeated layout passes do not redraw
         * the grid.
         */
        public void setItemSize(int size) {
            if (size == itemSize) {
                return;
            }

            itemSize = size;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (items != null) ? items.size() : 0;
        }

        /**
         * Binds one grid cell, reusing the holder stored in the view's tag. The icon area is
         * squared to itemSize and the size text is set. Any thumbnail request left from the cell's
         * previous position is cancelled before the icon is cleared, so a late response cannot
         * paint a recycled cell. The image comes from imageCache when present, and otherwise from
         * a new ImageRequest on the shared queue, which searches create before any result reaches
         * the adapter.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder = null;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.albumart_downloader_grid_item, parent, false);

                holder = new GridItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                holder.sizeInfo = (TextView) convertView.findViewById(R.id.info_size);
                holder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
                holder.iconArea = convertView.findViewById(R.id.icon_area);

                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            // Layout params are written only when the size differs, so an unchanged cell's params
            // are left alone.
            if (holder.iconArea.getLayoutParams().width != itemSize) {
                holder.iconArea.getLayoutParams().width = itemSize;
                holder.iconArea.getLayoutParams().height = itemSize;
            }

            try {
                final SearchResult result = getItem(position);

                // Debug builds also show which service the result came from.
                if (FeatureFlags.isDebugMode()) {
                    holder.sizeInfo.setText(result.width + " x " + result.height + " (" + result.source + ")");
                } else {
                    holder.sizeInfo.setText(result.width + " x " + result.height);
                }

                if (holder.loadTask != null) {
                    holder.loadTask.cancel();
                }
                holder.icon.setImageDrawable(null);

                if (imageCache != null) {
                    LoadResult cachedResult = imageCache.get(result.imageUrl);
                    if (cachedResult != null) {
                        holder.icon.setImageBitmap(cachedResult.getBitmap());
                        holder.progress.setVisibility(View.GONE);
                    }
                }

                // An empty drawable here means the cache had no entry, so a fetch starts and the
                // spinner stays visible until it ends.
                if (holder.icon.getDrawable() == null) {
                    holder.progress.setVisibility(View.VISIBLE);

                    final GridItemHolder viewHolder = holder;
                    // Volley scales the thumbnail to fit within 250 x 250 pixels, and the decoded
                    // bitmap is cached under its URL once it arrives.
                    ImageRequest downloadRequest = new ImageRequest(result.imageUrl, new Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bm) {
                            try {
                                viewHolder.progress.setVisibility(View.GONE);

                                viewHolder.icon.setImageBitmap(bm);

                                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_short);
                                viewHolder.icon.startAnimation(animation);

                                if (imageCache != null) {
                                    imageCache.put(result.imageUrl, new LoadResult(bm, null, null, 0));
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 250, 250, Bitmap.Config.ARGB_8888,
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.error("AADown: grid download error: " + error.toString());

                            viewHolder.progress.setVisibility(View.GONE);
                        }
                    });

                    // Stored on the holder so the next bind of this cell can cancel it.
                    holder.loadTask = downloadRequest;
                    requestQueue.add(downloadRequest);
                }

            } catch (Exception e) {
            }

            return convertView;
        }


        /**
         * Per-cell view references plus the thumbnail request in flight, so a recycled cell can
         * cancel that request.
         */
        public class GridItemHolder {
            public ImageView icon;
            public ProgressBar progress;
            public TextView sizeInfo;
            public View itemLayout;
            public View iconArea;
            public ImageRequest loadTask;
        }
    }
}
