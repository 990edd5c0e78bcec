package com.selneria.jetaudio;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.selneria.jetaudio.media_library.JMediaContentProvider;

import java.io.File;
import java.util.ArrayList;
import unnamed.FeatureFlags;
import unnamed.FileScanner;
import unnamed.FileUtils;
import unnamed.LatencyKeyUtil;
import unnamed.Logger;
import unnamed.BuildUtils;
import unnamed.MediaFile2;
import unnamed.PathUtils;

public class MediaPlaybackActivity extends Activity_Base
        implements View.OnClickListener, View.OnLongClickListener,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener,
        Animation.AnimationListener, View.OnCreateContextMenuListener {

    public ImageButton addToButton;
    public SharedPreferences.Editor prefsEditor;
    public View albumArtBackground;
    public View extraPanelView;
    public View podcastControlLayout;
    public ImageButton controlBarFlipperButton;
    public TextView extraInfoTextView;

    public boolean receiversRegistered = false;
    public boolean isRepeatOn = false;
    public Bundle savedState = null;

    public final void playFromUri(final Uri uri) {
        try {
            if (uri != null && uri.toString().length() > 0) {
                String scheme = uri.getScheme();
                String path = "";

                Logger.debug("FILE: Scheme: " + scheme + ", uri: " + uri);

                if ("file".equals(scheme)) {
                    path = uri.getPath();
                    Logger.debug("FILE: File Scheme: " + path);
                } else if ("content".equals(scheme)) {
                    Logger.debug("FILE: Content Scheme: uri: " + uri);
                    // A content URI is first resolved to a real path. The provider fallback below
                    // runs only when that lookup comes back empty.
                    path = MediaUtils.getPathFromUri(this, uri);
                    Logger.debug("FILE: Content Scheme: filename: " + path);
                    if (TextUtils.isEmpty(path)) {
                        // For this provider, the URI path is taken as relative to external
                        // storage. It is logged with exists() because the guess may point nowhere.
                        if (uri.getAuthority().equalsIgnoreCase("com.google.android.gms.fileprovider")) {
                            final File file = new File(Environment.getExternalStorageDirectory(), uri.getPath());
                            path = file.getAbsolutePath();

                            Logger.debug("FILE: Content Scheme: filename from provider: " + file.getAbsolutePath() + ", exists: " + file.exists());
                        }
                    }
                } else {
                    // Other schemes use the whole URI string as a path. That File normally does
                    // not exist, so the check below drops it.
                    path = uri.toString();
                    Logger.debug("FILE: Uri Scheme: " + path + " -> " + uri.getPath());
                }
                final File file = new File(path);
                if (file.exists()) {
                    // Not a playable file type: scan it for media files instead
                    if (FileUtils.getFileType(file) == 0) {
                        FileScanner.scanFile(this, file, new FileScanner.ScanCallback()
                        {
                            @Override
                            public void onFilesFound(ArrayList<MediaFile2> ids) {

                                MediaUtils.playFiles(MediaPlaybackActivity.this, ids, 0, false);
                            }
                        });
                    }
                    else {
                        ArrayList<MediaFile2> ids = new ArrayList<MediaFile2>();

                        // A non-negative id queues the library entry. Otherwise the raw path is
                        // queued, so files outside the library still play.
                        long id = MediaUtils.getIdByPath(this, path);
                        if (id >= 0)
                            ids.add(new MediaFile2(id));
                        else
                            ids.add(new MediaFile2(path, null));
                        Logger.debug("FILE: Play: "+path);
                        MediaUtils.playFiles(this, ids, 0, false);
                    }
                }
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * isRepeatOn here records whether the podcast control is shown. It is saved under
     * "PodCastControlOnOff2" so the next launch can restore it.
     */
    public final void togglePodcastControl() {
        if (isRepeatOn == false) {
            podcastControlLayout.setVisibility(View.VISIBLE);
            podcastControlLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_top));
            isRepeatOn = !isRepeatOn;

        } else {

            podcastControlLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_down));
            podcastControlLayout.setVisibility(View.GONE);
            isRepeatOn = !isRepeatOn;

        }
        prefsEditor.putBoolean("PodCastControlOnOff2", isRepeatOn);
        // commit() writes synchronously, so the flag is on disk before the text sizes are
        // recomputed.
        prefsEditor.commit();
        updateTextSizes();
    }

    @Override
    public void updateStatusBar(final boolean refresh) {
        // Only tablet layouts have this panel; phones return without touching it.
        if (BuildUtils.isTabletLayout() == false)
            return;
        // With refresh false and no ad loaded, the panel is left as it is.
        if ((refresh || isAdLoaded()) && extraPanelView !=null  ) {
            if (isAdLoaded() == false) {
                extraPanelView.setVisibility(View.GONE);
            } else {
                {
                    ViewGroup.LayoutParams mParam = extraPanelView.getLayoutParams();
                    mParam.height = currentTabId;
                    extraPanelView.setLayoutParams(mParam);
                    extraPanelView.setVisibility(View.VISIBLE);
                }
                if (extraInfoTextView != null) {
                    ViewGroup.LayoutParams mParam = extraInfoTextView.getLayoutParams();
                    mParam.height = currentTabId;
                    extraInfoTextView.setLayoutParams(mParam);
                }
            }
        }
    }

    public final String[] addSongMenuItems(final Menu menu, final MediaFile2 songFile) {
        // lyric menu
        if (FeatureFlags.isLyricsDisabled() == false && FeatureFlags.isLyricsSupported(this) == true)
            menu.add(0, 55, 0, R.string.action_item_lyric_toggle)
                    .setIcon(R.drawable.ic_menu_lyric);

        // In the full version every song counts as local here. Otherwise remote songs get disabled
        // favorite items.
        final boolean isLocalFile = FeatureFlags.isFullVersion() || songFile.isLocal();

        // isFavorite is only queried when the song counts as local, because of short-circuiting. A
        // non-local song always gets the "add" label, disabled.
        if (isLocalFile && JMediaContentProvider.isFavorite(this, songFile))
            menu.add(1, 82, 0, R.string.remove_from_favorites).setEnabled(isLocalFile);
        else
            menu.add(1, 82, 0, R.string.add_to_favorites).setEnabled(isLocalFile);

        menu.add(1, 1, 0, R.string.add_to_playlist).setEnabled(FeatureFlags.isPlaylistEditable() || songFile.isLocal());
        if (FileUtils.isTagEditable(songFile.getPath()))
            menu.add(2, 52, 0, R.string.action_item_edit_tag).setEnabled(FileUtils.isTagEditable(songFile.getPath()));
        if (PathUtils.hasAlbumArt(songFile.getPath()) == false)
            menu.add(3, 50, 0, R.string.action_item_download_albumart);
        if (songFile.needsAlbumArtDownload())
            menu.add(3, 59, 0, getString(R.string.download) + "...")
                .setIcon(getTintedDrawable(R.drawable.ic_menu_download));
        if (FeatureFlags.isShareEnabled())
            menu.add(3, 19, 0, getString(R.string.share) + "...")
                    .setIcon(R.drawable.ic_menu_share);
        menu.add(3, 51, 0,
                R.string.action_item_youtube_search);

        menu.add(5, 15, 0, getString(R.string.search_title) + "...");
        if (FeatureFlags.isArtistAlbumLinkEnabled()) {
            menu.add(6, 103, 0, getString(R.string.goto_artist));
            menu.add(6, 104, 0, getString(R.string.goto_album));
        }

        {
            menu.add(7, 27, 0, R.string.file_info);
        }

        menu.add(8, 94, 0, R.string.save_nowplaying)
                .setIcon(R.drawable.ic_menu_save);
        if (FeatureFlags.isEffectsPanelV2())
            menu.add(9, 13, 0, getString(R.string.effectspanel2) + "...")
                    .setIcon(R.drawable.ic_menu_eq);
        else
            menu.add(9, 13, 0, getString(R.string.effectspanel) + "...")
                    .setIcon(R.drawable.ic_menu_eq);

        SubMenu subMenu = addSubMenu(menu, 9, true);
        menu.add(9, 14, 0, R.string.settings).setIcon(R.drawable.ic_menu_preferences);
        applyMenuOptions(subMenu);

        // The result holds the current title and artist, normalized with charsetName. result[1]
        // stays null when the artist is blank, so callers must check it.
        String[] result = new String[2];
        result[0] = LatencyKeyUtil.normalizeWithCharset(MediaUtils.getCurrentTitle(), charsetName);
        String artist = MediaUtils.getCurrentArtist();
        if (!LatencyKeyUtil.isBlank(artist)) {
            result[1] = LatencyKeyUtil.normalizeWithCharset(artist, charsetName);
        }
        return result;
    }

    public final void handleVoiceSearchQuery() {
        // savedState is cleared only after the service accepts the query. If the service is not
        // bound yet, or the call throws, the query is kept for a later attempt.
        if (savedState != null) {

            final String query = savedState.getString(SearchManager.QUERY);
            Logger.debug("AUTO: voice search query = " + query);

            try {
                if (playbackService != null) {
                    playbackService.handleVoiceQuery(query, savedState);
                    savedState = null;
                }
            } catch (final Exception ex) {
            }
        }
    }

    public final String[] addPlaylistMenuItems(final Menu menu, final MediaFile2 songFile) {
        final boolean isLocalFile = FeatureFlags.isFullVersion() || songFile.isLocal();

        // Unlike the song menu, favorites are looked up even for non-local songs, and the item is
        // only disabled.
        if (JMediaContentProvider.isFavorite(this, songFile))
            menu.add(0, 82, 0, R.string.remove_from_favorites).setEnabled(isLocalFile);
        else
            menu.add(0, 82, 0, R.string.add_to_favorites).setEnabled(isLocalFile);

        menu.add(0, 1, 0, R.string.add_to_playlist).setEnabled(FeatureFlags.isPlaylistEditable() || songFile.isLocal());

        if (FeatureFlags.isEqCopyEnabled() && PathUtils.isEqSupported(songFile.getPath()))
            menu.add(1, 106, 0, getString(R.string.eq_copy) + "...")
                    .setIcon(R.drawable.ic_menu_file_copy).setEnabled(PathUtils.isEqSupported(songFile.getPath()));
        if (PathUtils.canDelete(songFile.getPath(), true))
            menu.add(1, 10, 0, R.string.delete_item).setEnabled(PathUtils.canDelete(songFile.getPath(), true));

        if (FileUtils.isTagEditable(songFile.getPath()))
            menu.add(1, 52, 0, R.string.action_item_edit_tag).setEnabled(FileUtils.isTagEditable(songFile.getPath()));
        if (PathUtils.hasAlbumArt(songFile.getPath()) == false)
            menu.add(2, 50, 0, R.string.action_item_download_albumart);
        if (songFile.needsAlbumArtDownload())
            menu.add(2, 59, 0, getString(R.string.download) + "...")
                    .setIcon(getTintedDrawable(R.drawable.ic_menu_download));
        if (FeatureFlags.isShareEnabled())
            menu.add(2, 19, 0, getString(R.string.share) + "...")
                    .setIcon(R.drawable.ic_menu_share);
        menu.add(2, 51, 0,
                R.string.action_item_youtube_search);

        menu.add(4, 15, 0, getString(R.string.search_title) + "...");
        if (FeatureFlags.isArtistAlbumLinkEnabled() && songFile.isLocal()) {
            menu.add(5, 103, 0, getString(R.string.goto_artist));
            menu.add(5, 104, 0, getString(R.string.goto_album));
        }
        // The ringtone item appears only for local songs that are not themselves ringtones. Its
        // label depends on whether this song is already set as one.
        if (songFile.isLocal() && MediaUtils.isRingtone(this, songFile.getUniqueKey()) == false) {
            if (MediaUtils.isRingtoneSet(this, songFile.getUniqueKey()))
                menu.add(6, 2, 0, R.string.ringtone_unset_menu);
            else
                menu.add(6, 2, 0, R.string.ringtone_menu_short);
        }

        {
            menu.add(7, 27, 0, R.string.file_info);
        }

        menu.add(8, 94, 0, R.string.save_nowplaying)
                .setIcon(R.drawable.ic_menu_save);

        SubMenu subMenu = addSubMenu(menu, 9, true);
        menu.add(9, 14, 0, R.string.settings).setIcon(R.drawable.ic_menu_preferences);
        applyMenuOptions(subMenu);
        menu.add(9, 29, 0, R.string.exit);

        String[] result = new String[2];
        result[0] = LatencyKeyUtil.normalizeWithCharset(MediaUtils.getCurrentTitle(), charsetName);
        String artist = MediaUtils.getCurrentArtist();
        if (!LatencyKeyUtil.isBlank(artist)) {
            result[1] = LatencyKeyUtil.normalizeWithCharset(artist, charsetName);
        }
        return result;
    }

    public final void scheduleHandlerUpdate() {
        // The message is obtained before removeMessages, which clears only queued copies of 10.
        // Each call therefore leaves exactly one pending update, pushed back to one second after
        // the latest call.
        Message msg = messageHandler.obtainMessage(10);
        messageHandler.removeMessages(10);
        messageHandler.sendMessageDelayed(msg, 1000L);
    }

    public final void unregisterReceivers() {
        // The flag makes repeated calls harmless, and the receivers are unregistered only once per
        // registration.
        if (receiversRegistered) {
            // Pending message 1 is dropped here, so it cannot run after its receivers are gone.
            messageHandler.removeMessages(1);
            Logger.safeUnregister(this, metaChangedReceiver);
            Logger.safeUnregisterQuietly(this, volumeChangedReceiver);
            receiversRegistered = false;
        }
    }

}
