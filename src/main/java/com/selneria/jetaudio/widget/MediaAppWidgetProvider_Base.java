/*
 * Builds and sends the RemoteViews for the playback home-screen widgets, with each widget's
 * settings read from SharedPreferences under keys ending in its widget id. onUpdate draws a
 * not-playing placeholder through initWidgets, then broadcasts this subclass's command name and
 * widget ids. handleBroadcast later takes playback events: metadata, play-state and queue changes
 * rebuild every widget through performUpdate, while progress changes only refresh the progress bar
 * through setProgress. Each full update sets text, album art, progress, button icons and click
 * intents on one RemoteViews, and pushUpdate then adds the background and hands it to
 * AppWidgetManager. Subclasses override the hook methods to change the layout, optional views and
 * command name.
 */
package com.selneria.jetaudio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.selneria.jetaudio.MediaPlaybackActivity;
import com.selneria.jetaudio.MediaPlaybackService;
import com.selneria.jetaudio.MusicBrowserActivity;
import com.selneria.jetaudio.PlayerLaunchActivity;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.media_library.JMediaContentProvider;

import unnamed.LatencyKeyUtil;
import unnamed.TrackInfo;
import unnamed.MediaFile2;
import unnamed.FeatureFlags;
import unnamed.BackgroundRenderer;
import unnamed.Logger;
import unnamed.BitmapUtils;
import unnamed.BuildUtils;
import unnamed.ColorMath;
import unnamed.ThemeColors;
import unnamed.PlayerState;
import unnamed.WidgetThemeUtils;

/**
 * Hook methods below return the plainest answers (no optional views, the 4x1 default layout, empty
 * strings); subclasses override them to supply their own layouts and optional views.
 */
public class MediaAppWidgetProvider_Base extends AppWidgetProvider
{
  /**
   * Draws each widget in its not-playing state before any track data is available: the background
   * opens the music browser, and repeat and shuffle icons are drawn for mode 0. A null id array
   * does nothing.
   */
  public void initWidgets(Context context, int[] appWidgetIds)
  {
    SharedPreferences widgetState = context.getSharedPreferences(MediaUtils.getPrefsName(context), Context.MODE_PRIVATE);
    if (appWidgetIds != null)
    {
      for (int i = 0; i < appWidgetIds.length; ++i)
      {
        // An unset layout falls back to index 0, which getDefaultLayout maps to a layout resource.
        int widgetLayout = widgetState.getInt("widget_layout_" + appWidgetIds[i], 0);
        RemoteViews views = new RemoteViews(context.getPackageName(), getDefaultLayout(widgetLayout));
        int show_favorites;
        {
          show_favorites = widgetState.getInt("widget_show_favorites_" + appWidgetIds[i], 0);
          // With the old button set, favourites are forced off so that the prev, repeat and
          // shuffle buttons keep their normal commands and icons.
          if (widgetState.getBoolean("use_new_button", true) == false)
            show_favorites = 0;
        }
        setClickIntents(context, views, widgetLayout, false, show_favorites);
        setPlaybackButtons(context, views, widgetState, false, show_favorites, false);
        if (hasExtraControls(widgetLayout))
        {
          setRepeatButton(views, widgetState, 0, show_favorites, false);
          setShuffleButton(views, widgetState, 0, show_favorites, false);
        }
        // A null bitmap is passed, so setBackground cannot draw an album-art scene; with album-art
        // backgrounds enabled, a saved scene choice of 6 or more falls back to colour 1 at alpha
        // index 4.
        pushUpdate(context, null, appWidgetIds[i], views);
      }
    }
  }

  public boolean showsCurrentNumber(int layout)
  {
    return false;
  }

  public boolean hasExtraControls(int layout)
  {
    return false;
  }

  /**
   * The background tap depends on playing: it opens the player activity while playing and the
   * launcher entry of the music browser otherwise. Each button sends one service command. show_fav
   * picks which button is turned into the favourite toggle: 1 is prev, 2 is shuffle and 3 is
   * repeat, so at most one button is swapped.
   */
  public void setClickIntents(Context context, RemoteViews views, int layout, boolean playing, int show_fav)
  {
    ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);
    Intent tmp = null;
    if (playing)
    {
      if (FeatureFlags.usePlayerLaunchActivity() == false)
        tmp = new Intent(context, MediaPlaybackActivity.class);
      else
        tmp = new Intent(context, PlayerLaunchActivity.class);
      // CLEAR_TOP brings an existing player activity to the front instead of stacking a new copy
      // on it.
      tmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    else
    {
      tmp = new Intent(context, MusicBrowserActivity.class);
      tmp.setAction(Intent.ACTION_MAIN);
      tmp.addCategory(Intent.CATEGORY_LAUNCHER);
    }

    // Every PendingIntent here uses request code 0. The intents differ in component or action, so
    // PendingIntent keeps them as separate entries and none replaces another.
    views.setOnClickPendingIntent(android.R.id.background, PendingIntent.getActivity(context, 0, tmp, FeatureFlags.getPendingIntentFlags()));

    tmp = new Intent("com.selneria.jetaudio.musicservicecommand.togglepause");
    tmp.setComponent(serviceName);
    views.setOnClickPendingIntent(R.id.control_play, getServicePendingIntent(context, tmp));

    getLayoutFlags(layout);

    if (true)
    {
      tmp = new Intent("com.selneria.jetaudio.musicservicecommand.next");
      tmp.setComponent(serviceName);
      views.setOnClickPendingIntent(R.id.control_next, getServicePendingIntent(context, tmp));
    }
    if (true)
    {
      // With show_fav 1 the prev button sends favorite instead of previous; setPlaybackButtons
      // gives it the matching heart icon.
      if (show_fav == 1)
        tmp = new Intent("com.selneria.jetaudio.musicservicecommand.favorite");
      else
        tmp = new Intent("com.selneria.jetaudio.musicservicecommand.previous");
      
      tmp.setComponent(serviceName);
      views.setOnClickPendingIntent(R.id.control_prev, getServicePendingIntent(context, tmp));
    }

    // Only layouts that report extra controls contain the repeat and shuffle views, so these
    // intents are set only for them.
    if (hasExtraControls(layout))
    {
      if (true)
      {
        if (show_fav == 3)
          tmp = new Intent("com.selneria.jetaudio.musicservicecommand.favorite");
        else
          tmp = new Intent("com.selneria.jetaudio.musicservicecommand.repeat");
        
        tmp.setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.control_repeat, getServicePendingIntent(context, tmp));
      }

      if (true)
      {
        if (show_fav == 2)
          tmp = new Intent("com.selneria.jetaudio.musicservicecommand.favorite");
        else
          tmp = new Intent("com.selneria.jetaudio.musicservicecommand.shuffle");
        
        tmp.setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.control_shuffle, getServicePendingIntent(context, tmp));
      }
    }
  }

  /**
   * Static so that other widget code can share it. On Android 8 and later, getForegroundService is
   * used because apps in the background face limits on starting services.
   */
  public static PendingIntent getServicePendingIntent(Context context, Intent intent)
  {
    if (BuildUtils.isAtLeastO()) // start the service as a foreground service where supported
      return PendingIntent.getForegroundService(context, 0, intent, FeatureFlags.getPendingIntentFlags());
    else
      return PendingIntent.getService(context, 0, intent, FeatureFlags.getPendingIntentFlags());
  }
  
  public int getLayoutFlags(int layout)
  {
    return 0;
  }

  /**
   * Sent as the "command" extra of the broadcast in onUpdate.
   */
  public String getCommandName()
  {
    return "";
  }

  /**
   * Uses the runtime class, so each subclass gets only the ids of its own widgets and never
   * touches another size's widgets.
   */
  public int[] getWidgetIds(Context context)
  {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    ComponentName comp = new ComponentName(context, this.getClass());
    return appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
  }

  /**
   * The base version ignores the layout index and always returns the 4x1 default layout.
   */
  public int getDefaultLayout(int layout)
  {
    return R.layout.appwidget_4x1_def;
  }

  public String getTitlePrefix()
  {
    return "";
  }

  public boolean showsAlbum(int layout)
  {
    return false;
  }


  /**
   * Other event names are ignored. A null or empty id list does nothing. Progress events pass null
   * views to setProgress, so each widget builds its own views and is refreshed through a partial
   * update.
   */
  public void handleBroadcast(MediaPlaybackService service, String what, String comment)
  {
    int[] appWidgetIds = this.getWidgetIds(service);
    if (appWidgetIds != null && appWidgetIds.length > 0 && ("com.selneria.jetaudio.metachanged".equals(what) ||
      "com.selneria.jetaudio.playstatechanged".equals(what) ||
      "com.selneria.jetaudio.queuechanged".equals(what)))
    {
      performUpdate(service, appWidgetIds, comment);
    }

    if (appWidgetIds != null && appWidgetIds.length > 0 && ("com.selneria.jetaudio.progresschanged".equals(what)))
    {
      for (int i = 0; i < appWidgetIds.length; ++i)
      {
        setProgress(service, null, appWidgetIds[i]);
      }
    }
  }

  /**
   * Rebuilds every listed widget from the service's current track. The try block wraps each widget
   * separately, so an exception is logged and the loop moves on to the next id.
   */
  public void performUpdate(MediaPlaybackService service, int[] appWidgetIds, String comment)
  {
    Resources res = service.getResources();
    SharedPreferences widgetState = service.getSharedPreferences(MediaUtils.getPrefsName(service.getBaseContext()), Context.MODE_PRIVATE);
    for (int i = 0; i < appWidgetIds.length; ++i)
    {
      int widgetLayout = widgetState.getInt("widget_layout_" + appWidgetIds[i], 0);
      // Album-art mode 1 hides the art area. Mode 2 selects bitmap type 0 in setAlbumArt and, on
      // the rounded path, a full-circle outline.
      int bigart_mode = widgetState.getInt("widget_albumart_mode_" + appWidgetIds[i], 0);
      
      // -1 means this widget has no own setting, so the global flag decides. For example, an unset
      // value with the global flag true gives 1, and the current-number view is hidden.
      int hideCurPos = widgetState.getInt("widget_hide_curpos_value_" + appWidgetIds[i], -1);
      if (hideCurPos < 0)
        hideCurPos = (widgetState.getBoolean("playbackwindow_hide_curpos_FLAG", false) ? 1 : 0);

      int layoutId = getDefaultLayout(widgetLayout);
      RemoteViews views = new RemoteViews(service.getPackageName(), layoutId);

      try
      {
        String title = service.getTrackName();
        String artist = service.getArtistName();
        String album = service.getAlbumName();
        String trackid = service.getQueuePositionText();
        MediaFile2 mediaFile = service.getCurrentTrack();

        if (artist == null)
          artist = "";
        else
          if (artist.equals(MediaStore.UNKNOWN_STRING))
            artist = res.getString(R.string.unknown_artist_name);

        if (album == null)
          album = "";
        else
          if (album.equals(MediaStore.UNKNOWN_STRING))
            album = res.getString(R.string.unknown_album_name);

        TrackInfo file = null;
        String oops = null;
        // With no track name from the service, the player's TrackInfo is tried. If it has no path,
        // the empty-playlist text is shown in the artist field instead.
        if (title == null)
        {
          file = service.getPlayer();
          if (file != null && file.hasPath())
          {
            title = file.getTitle();
            artist = file.getArtist();
            album = file.getAlbum();
          }
          else
          {
            oops = res.getString(R.string.emptyplaylist);
            // file stays null so later art lookups go to the service.
            file = null;
          }
        }

        // The empty-playlist branch never calls setAlbumArt; it hides the art view instead.
        if (oops != null)
        {
          views.setViewVisibility(R.id.title, View.GONE);
          views.setViewVisibility(R.id.albumart, View.GONE);
          if (showsCurrentNumber(widgetLayout))
            views.setViewVisibility(R.id.currentnumber, View.GONE);
          if (showsAlbum(widgetLayout))
            views.setViewVisibility(R.id.album, View.GONE);
          views.setTextViewText(R.id.artist, oops);
        }
        else
        {
          views.setViewVisibility(R.id.title, View.VISIBLE);
          if (bigart_mode != 1)
          {
            views.setViewVisibility(R.id.albumart, View.VISIBLE);
            views.setViewVisibility(R.id.layout_albumart_area, View.VISIBLE);
          }
          else
          {
            views.setViewVisibility(R.id.albumart, View.GONE);
            views.setViewVisibility(R.id.layout_albumart_area, View.GONE);
          }
          // The prefix comes from the getTitlePrefix hook and is joined with a colon, so an empty
          // prefix still adds ":".
          if(FeatureFlags.showTitlePrefix()) {
            title = getTitlePrefix() + ":" + title;
          }
          // Each displayed string goes through LatencyKeyUtil.convertCharset with the comment
          // argument from the broadcast.
          views.setTextViewText(R.id.title, LatencyKeyUtil.convertCharset(title, comment));
          views.setTextViewText(R.id.artist, LatencyKeyUtil.convertCharset(artist, comment));
          if (showsCurrentNumber(widgetLayout))
          {
            if (hideCurPos == 0)
            {
              views.setViewVisibility(R.id.currentnumber, View.VISIBLE);
              views.setTextViewText(R.id.currentnumber, trackid);
            }
            else
              views.setViewVisibility(R.id.currentnumber, View.GONE);
          }
          if (showsAlbum(widgetLayout))
          {
            views.setViewVisibility(R.id.album, View.VISIBLE);
            views.setTextViewText(R.id.album, LatencyKeyUtil.convertCharset(album, comment));
          }

          setAlbumArt(views, layoutId, bigart_mode, file, service);
        }

        int appWidgetId = appWidgetIds[i];

        // Real views are passed here, so setProgress writes into this full update instead of
        // sending a partial one.
        setProgress(service, views, appWidgetId);

        boolean isplaying = service.isPlaying();
        boolean is_favored = false;
        boolean use_new_button = true;
        int show_favorites = 0;
        {
          // A failure while reading the favourite setting or the favourite state is swallowed.
          // is_favored then stays false and the rest of the update goes ahead.
          try
          {
            show_favorites = widgetState.getInt("widget_show_favorites_" + appWidgetIds[i], 0);
  
            if (widgetState.getBoolean("use_new_button", use_new_button) == false)
              show_favorites = 0;
  
            if (show_favorites > 0)
              is_favored = JMediaContentProvider.isFavorite(service.getBaseContext(), mediaFile);
          }
          catch (Exception ex)
          {
          }
        }

        setPlaybackButtons(service, views, widgetState, isplaying, show_favorites, is_favored);

        if (hasExtraControls(widgetLayout))
        {
          setRepeatButton(views, widgetState, service.getRepeatMode(), show_favorites, is_favored);
          setShuffleButton(views, widgetState, service.getShuffleMode(), show_favorites, is_favored);
        }

        // Click intents are set after isPlaying is read, so the background opens the player only
        // while a track is playing.
        setClickIntents(service, views, widgetLayout, isplaying, show_favorites);

        // With album-art backgrounds, the art comes from the player's TrackInfo when performUpdate
        // found one and from the service otherwise. The bitmap is then used by setBackground for
        // the scene modes.
        if (FeatureFlags.useAlbumArtBackground())
        {
          Bitmap art = (file != null ? file.getThumbnail(0) : service.getAlbumArt(0));
          pushUpdate(service, art, appWidgetIds[i], views);
        }
        else
          pushUpdate(service, null, appWidgetIds[i], views);
      }
      catch (Exception e)
      {
        Logger.error("Widget: Error: " + e.toString());
      }
    }
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    // The placeholder views are drawn first, so the widget shows something even if no registered
    // receiver answers the broadcast.
    initWidgets(context, appWidgetIds);

    Intent intent = new Intent("com.selneria.jetaudio.musicservicecommand");
    intent.putExtra("command", getCommandName());
    intent.putExtra("appWidgetIds", appWidgetIds);
    // FLAG_RECEIVER_REGISTERED_ONLY delivers the broadcast only to receivers registered at
    // runtime, and setPackage keeps it inside this app.
    intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }

  /**
   * The background is written into the same RemoteViews before updateAppWidget, so one call sends
   * content and background together.
   */
  public void pushUpdate(Context context, Bitmap bm, int appWidgetId, RemoteViews views)
  {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    setBackground(context, bm, appWidgetId, views);
    manager.updateAppWidget(appWidgetId, views);
  }

  /**
   * On platforms without partial-update support nothing is sent, so progress-only refreshes are
   * dropped there.
   */
  public void pushPartialUpdate(Context context, int appWidgetId, RemoteViews views)
  {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    if (BuildUtils.supportsPartialUpdate())
      manager.partiallyUpdateAppWidget(appWidgetId, views);
  }

  /**
   * Mode 1 returns at once because the art area is hidden. Exceptions and OutOfMemoryError while
   * loading art are swallowed, leaving the previous image in place.
   */
  public final void setAlbumArt(RemoteViews views, int layoutId, int bigart_mode, TrackInfo file, MediaPlaybackService service)
  {
    if (bigart_mode == 1)
      return;

    try
    {
      // Bitmap type -1 is the default. It is 0 for mode 2, and 1 when the rounded-art flag is on.
      int bitmapType = -1;
      if (bigart_mode == 0x02)
        bitmapType = 0;
      else if (FeatureFlags.useRoundedAlbumArt() == true)
        bitmapType = 1;
      
      boolean use_round = false;
      float outline_size = 0;
      // On Android 12 and later, the five listed small layouts round the image with the view
      // outline instead, so bitmapType is reset to -1 and the bitmap is requested unshaped.
      if (FeatureFlags.useRoundedAlbumArt() && BuildUtils.isAtLeastS() &&
		      (layoutId == R.layout.appwidget_4x1_def || layoutId == R.layout.appwidget_4x1_new || 
		       layoutId == R.layout.appwidget_4x2_def || layoutId == R.layout.appwidget_4x2_new || 
		       layoutId == R.layout.appwidget_4x2_v3)) 
      {
        use_round = true;
        bitmapType = -1;
        // In mode 2 the outline radius becomes half the layout's art size, which gives a circle;
        // for example, an art size of 64 px gives a radius of 32 px. Otherwise it is 0, and the
        // fixed corner-radius dimension is used.
        outline_size = (bigart_mode == 0x02 ? getAlbumArtSize(service, layoutId) : 0);
      }

      Bitmap art = null;
      if (file != null)
      {
        // The 4x4 and 5x5 layouts ask for the large art bitmap; all other layouts ask for a
        // thumbnail.
        if (isLargeLayout(layoutId) == false)
            art = file.getThumbnailForSize(0, bitmapType);
        else
          // use big bitmap
          art = file.getArtForSize(0, false, bitmapType);
      }
      else if (service != null)
      {
        if (isLargeLayout(layoutId) == false)
            art = service.getAlbumArt(0, bitmapType);
        else
          // use big bitmap
          art = service.getAlbumArt(0, false, bitmapType);
      }

      if (art == null)  // no bitmap, use default image
      {
        BitmapDrawable dbmp = (BitmapDrawable) service.getResources().getDrawable(R.drawable.defimage_widget_track);
        art = dbmp.getBitmap();
      }
      
      if (art != null)
      {
        if (BuildUtils.isAtLeastS() && use_round)
        {
          // outline_size is in pixels, so the radius is passed with COMPLEX_UNIT_PX.
          if (outline_size > 0)
            views.setViewOutlinePreferredRadius(R.id.albumart, outline_size / 2f, TypedValue.COMPLEX_UNIT_PX);
          else
            views.setViewOutlinePreferredRadiusDimen(R.id.albumart, R.dimen.albumart_round_corner_radius);
          // Without clip-to-outline, the rounded outline would not cut the corners of the image.
          views.setBoolean(R.id.albumart, "setClipToOutline", true);
        }

        views.setImageViewBitmap(R.id.albumart, art);
      }
    }
    catch (Exception ex)
    {
    }
    catch (OutOfMemoryError ex)
    {
    }
  }

  /**
   * Returns the art size in pixels from the dimension resources, or 0 for any other layout.
   * setAlbumArt treats 0 as "use the corner-radius dimension".
   */
  public static float getAlbumArtSize(Context context, int layout)
  {
    if (layout == R.layout.appwidget_4x1_def)
      return context.getResources().getDimension(R.dimen.widget_4x1_def_albumart_size);
    else if (layout == R.layout.appwidget_4x1_new)
      return context.getResources().getDimension(R.dimen.widget_4x1_new_albumart_size);
    else if (layout == R.layout.appwidget_4x2_def)
      return context.getResources().getDimension(R.dimen.widget_4x2_def_albumart_size);
    else if (layout == R.layout.appwidget_4x2_new)
      return context.getResources().getDimension(R.dimen.widget_4x2_new_albumart_size);
    else if (layout == R.layout.appwidget_4x2_v3)
      return context.getResources().getDimension(R.dimen.widget_4x2_v3_albumart_size);
    
    return 0;
  }
  
  /**
   * True only for the three 4x4 and three 5x5 layouts.
   */
  public static boolean isLargeLayout(int layout)
  {
    if (layout == R.layout.appwidget_4x4_v1 || layout == R.layout.appwidget_4x4_v2 || layout == R.layout.appwidget_4x4_v3)
      return true;
    else if (layout == R.layout.appwidget_5x5_v1 || layout == R.layout.appwidget_5x5_v2 || layout == R.layout.appwidget_5x5_v3)
      return true;
    
    return false;
  }

  /**
   * The "use_new_button" preference (default true) picks the icon set. Only the new set can show a
   * favourite icon on the prev button, on when is_favored is true and off otherwise, and only when
   * show_fav is 1.
   */
  public final void setPlaybackButtons(Context context, RemoteViews views, SharedPreferences widgetState, boolean playbackStatePlaying, int show_fav, boolean is_favored)
  {
    if (widgetState.getBoolean("use_new_button", true))
    {
      if (playbackStatePlaying)
        views.setInt(R.id.control_play, "setImageResource", R.drawable.widget_def_v3_btn_dark_play_selector);
      else
        views.setInt(R.id.control_play, "setImageResource", R.drawable.widget_def_v3_btn_dark_pause_selector);
      views.setInt(R.id.control_next, "setImageResource", R.drawable.widget_def_v3_btn_dark_next_selector);
      if (show_fav == 1)
      {
        if (is_favored)
          views.setInt(R.id.control_prev, "setImageResource", R.drawable.widget_def_v3_btn_dark_fav_on_selector);
        else
          views.setInt(R.id.control_prev, "setImageResource", R.drawable.widget_def_v3_btn_dark_fav_off_selector);
      }
      else
        views.setInt(R.id.control_prev, "setImageResource", R.drawable.widget_def_v3_btn_dark_prev_selector);
    }
    else
    {
      if (playbackStatePlaying)
        views.setInt(R.id.control_play, "setImageResource", R.drawable.widget_def_v2_btn_play_selector);
      else
        views.setInt(R.id.control_play, "setImageResource", R.drawable.widget_def_v2_btn_pause_selector);
      views.setInt(R.id.control_next, "setImageResource", R.drawable.widget_def_v2_btn_next_selector);
      views.setInt(R.id.control_prev, "setImageResource", R.drawable.widget_def_v2_btn_prev_selector);
    }
  }

  /**
   * The new set reads icons from MediaUtils tables, indexed by repeatMode or by the favourite
   * state. An index outside a table throws, and the catch leaves the icon unchanged.
   */
  public final void setRepeatButton(RemoteViews views, SharedPreferences widgetState, int repeatMode, int show_fav, boolean is_favored)
  {
    try
    {
      if (widgetState.getBoolean("use_new_button", true) == true)
      {
        if (show_fav == 3)
          views.setInt(R.id.control_repeat, "setImageResource", MediaUtils.favoriteButtonIcons[0][is_favored ? 1 : 0]);
        else
          views.setInt(R.id.control_repeat, "setImageResource", MediaUtils.repeatButtonIcons[0][repeatMode]);
        return;
      }
      
      // In the old icon set, mode 2 is repeat-all, 1 is repeat-once and 3 is stop; anything else
      // shows repeat-off.
      switch (repeatMode)
      {
        case 2:
          views.setInt(R.id.control_repeat, "setImageResource", R.drawable.widget_def_v2_btn_repeat_all_selector);
          break;
        case 1:
          views.setInt(R.id.control_repeat, "setImageResource", R.drawable.widget_def_v2_btn_repeat_once_selector);
          break;
        case 3:
          views.setInt(R.id.control_repeat, "setImageResource", R.drawable.widget_def_v2_btn_repeat_stop_selector);
          break;
        default:
          views.setInt(R.id.control_repeat, "setImageResource", R.drawable.widget_def_v2_btn_repeat_off_selector);
          break;
      }
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Like setRepeatButton: favourite icon when show_fav is 2, a MediaUtils table entry otherwise,
   * and in the old set only 0 counts as off.
   */
  public final void setShuffleButton(RemoteViews views, SharedPreferences widgetState, int shuffle, int show_fav, boolean is_favored)
  {
    try
    {
      if (widgetState.getBoolean("use_new_button", true) == true)
      {
        if (show_fav == 2)
          views.setInt(R.id.control_shuffle, "setImageResource", MediaUtils.favoriteButtonIcons[0][is_favored ? 1 : 0] );
        else
          views.setInt(R.id.control_shuffle, "setImageResource", MediaUtils.shuffleButtonIcons[0][shuffle]);
        return;
      }
      
      switch (shuffle)
      {
        case 0:
          views.setInt(R.id.control_shuffle, "setImageResource", R.drawable.widget_def_v2_btn_shuffle_off_selector);
          break;
        default:
          views.setInt(R.id.control_shuffle, "setImageResource", R.drawable.widget_def_v2_btn_shuffle_on_selector);
          break;
      }
    }
    catch (Exception ex)
    {
    }
  }

  public void setBackground(Context context, Bitmap bm, int appWidgetId, RemoteViews views)
  {
    // Colour values from this threshold up select an image scene instead of a plain colour.
    int scene_rotate_low = 6;
    
    SharedPreferences widgetState = context.getSharedPreferences(MediaUtils.getPrefsName(context), Context.MODE_PRIVATE);
    int alphaValue = widgetState.getInt("widget_alpha_value_" + appWidgetId, 2);
    int colorValue = widgetState.getInt("widget_background_color_" + appWidgetId, 1);

    // An alpha index outside the settings table falls back to index 2.
    if (alphaValue < 0 || alphaValue >= MediaAppWidgetSettingsActivity_Base.alphaValues.length)
      alphaValue = 2;

    if (FeatureFlags.useAlbumArtBackground())
    {
      // With album-art backgrounds, values 0 to 8 are valid and anything else becomes 5.
      if (colorValue < 0 || colorValue >= 9)
        colorValue = 5;

      // A scene needs a bitmap. For example, value 7 with a null bitmap becomes colour 1 at alpha
      // index 4.
      if (bm == null && colorValue >= scene_rotate_low)
      {
        colorValue = 1;
        alphaValue = 4;
      }
    }
    else
    {
      // album art backgrounds are not available
      if (colorValue < 0 || colorValue >= MediaAppWidgetSettingsActivity_Base.backgroundColors.length)
        colorValue = 1;
    }

    Logger.log("Widget: " + appWidgetId + ", alpha value: " + alphaValue + ", color value: " + colorValue);

    // In scene mode the root background is cleared and the image view carries the whole background
    // at full image alpha, so the alpha setting has no effect.
    if (colorValue >= scene_rotate_low)
    {
      // bitmap scene
      views.setInt(android.R.id.background, "setBackgroundColor", 0);
      {
        views.setViewVisibility(R.id.background_image, View.VISIBLE);
        // Value 6 shows the bitmap as it is under a colour filter. Other scene values pass it
        // through BitmapUtils.applyImageEffects, with amount 20 for value 8 and 10 for value 7,
        // capped at 25.
        if (colorValue == scene_rotate_low)
        {
          views.setInt(R.id.background_image, "setColorFilter", 0x70000000);
          views.setImageViewBitmap(R.id.background_image, bm);
        }
        else
        {
          views.setInt(R.id.background_image, "setColorFilter", 0x60000000);

          int rotate_p = BackgroundRenderer.computeBlurMaxSize(bm);
          int rotate_amount = (colorValue == 8 ? 20 : 10);
          rotate_amount = Math.min(rotate_amount, 25);
          Bitmap tmp = BitmapUtils.applyImageEffects(context, bm, rotate_amount, 0, 0, rotate_p, true);
          views.setImageViewBitmap(R.id.background_image, tmp);
        }

        views.setInt(R.id.background_image, "setImageAlpha", 255);
      }
    }
    else
    {
      // plain color
      int color = MediaAppWidgetSettingsActivity_Base.backgroundColors[colorValue];

      // Value 5 derives its colour from the album art: the first extracted colour is desaturated
      // by 0.5 and darkened by 0.7. A zero first colour falls back to colour 1, and a null result
      // keeps the table colour for 5.
      if (colorValue == 5)
      {
        int[] colors = WidgetThemeUtils.getAlbumArtColors(context, 4, 21);
        if (colors != null)
        {
          if (colors[0] == 0)
            color = MediaAppWidgetSettingsActivity_Base.backgroundColors[1];
          else
          {
            float desat_rate = 0.5f;
            if (desat_rate != 0)
              color = ColorMath.desaturate(colors[0], desat_rate);
  
            float dark_rate = 0.7f;
            if (dark_rate != 0)
              color = ColorMath.darken(color, dark_rate);
          }
        }
        
      }
      else if (colorValue > 5)
      {
        float desat_rate = 0.8f;
        int predef_color_idx = colorValue - 5;

        // desaturate
        if (desat_rate != 0)
          color = ColorMath.desaturate(ThemeColors.colors[predef_color_idx][0][0], desat_rate);

        // darken
        float dark_rate = 0.8f;
        if (dark_rate != 0)
          color = ColorMath.darken(color, dark_rate);
      }

      // The table value carries the alpha in its top byte.
      int alpha_value = MediaAppWidgetSettingsActivity_Base.alphaValues[alphaValue];

      if (BuildUtils.isAtLeastS())
      {
        // On Android 12 and later the colour's RGB is merged with that alpha on the root view. For
        // example, colour 0xFF202020 with alpha 0x80000000 gives 0x80202020.
        views.setInt(android.R.id.background, "setBackgroundColor", (color & 0x00ffffff) | alpha_value);
        views.setViewVisibility(R.id.background_image, View.GONE);
      }
      else
      {
        // On earlier versions the root is cleared and a white shape image is tinted with the
        // colour. Its image alpha comes from the top byte of the alpha value.
        views.setInt(android.R.id.background, "setBackgroundColor", 0);
        views.setViewVisibility(R.id.background_image, View.VISIBLE);
        views.setInt(R.id.background_image, "setImageResource", R.drawable.shape_rect_appwidget_bg_white);
        views.setInt(R.id.background_image, "setColorFilter", color);
        views.setInt(R.id.background_image, "setImageAlpha", alpha_value >>24);
      }
    }
  }

  /**
   * With null views, the method builds a fresh RemoteViews for the widget's layout and sends it as
   * a partial update. With given views, it only writes into them. Any exception is swallowed.
   */
  public void setProgress(MediaPlaybackService service, RemoteViews views, int appWidgetId)
  {
    // The accent index from PlayerState selects one of these progress bars, so the bar colour
    // follows the accent.
    int progress_id_list[] = { R.id.progress, R.id.progress_01, R.id.progress_02, R.id.progress_03, R.id.progress_04, R.id.progress_05, R.id.progress_06, R.id.progress_07, R.id.progress_08, R.id.progress_09, R.id.progress_10, R.id.progress_11, R.id.progress_12, R.id.progress_13, R.id.progress_14, R.id.progress_15, R.id.progress_16, R.id.progress_17, R.id.progress_18, R.id.progress_19, R.id.progress_20, R.id.progress_21 };
    try
    {
      SharedPreferences widgetState = service.getSharedPreferences(MediaUtils.getPrefsName(service.getBaseContext()), Context.MODE_PRIVATE);
      int colorValue = widgetState.getInt("widget_background_color_" + appWidgetId, 1);
      // The default is true, so the progress area stays hidden until the user turns it on.
      boolean widget_hide_progress_flag = widgetState.getBoolean("widget_hide_progress_flag_" + appWidgetId, true);

      {
        // The progress area is shown only when partial updates are supported and the widget has
        // not hidden it. Otherwise it is hidden.
        if (BuildUtils.supportsPartialUpdate() && widget_hide_progress_flag == false)
        {
          boolean need_partial_update = false;
          if (views != null)
            views.setViewVisibility(R.id.statusbar_progress_layout, View.VISIBLE);
          else
          {
            need_partial_update = true;
            int widgetLayout = widgetState.getInt("widget_layout_" + appWidgetId, 0);
            views = new RemoteViews(service.getPackageName(), getDefaultLayout(widgetLayout));
          }
  
          // The bar shown last time is stored per widget so it can be hidden when the accent
          // changes; 0 means none has been shown yet.
          int progress_id_focused = widgetState.getInt("widget_progress_id_" + appWidgetId, 0);
          int progress_id_new = PlayerState.getAccentIndex(service);
          if (progress_id_new >= 0 && progress_id_new < progress_id_list.length)
            progress_id_new = progress_id_list[progress_id_new];
          else
            progress_id_new = R.id.progress_02;
          // Colour value 5 always uses the last bar, the only one the tint code below colours.
          if (colorValue == 5)
            progress_id_new = R.id.progress_21;
  
          if (progress_id_focused != progress_id_new && progress_id_focused>0)
            views.setViewVisibility(progress_id_focused, View.GONE);
          views.setViewVisibility(progress_id_new, View.VISIBLE);
  
          // commit writes synchronously, so the next call reads the id just stored.
          widgetState.edit().putInt("widget_progress_id_" + appWidgetId, progress_id_new).commit();
  
          // Progress is scaled to 0–1000; for example, position 45000 of duration 180000 gives
          // 250. With a duration of 0 or less, or a negative position, the bar shows 0.
          views.setProgressBar(progress_id_new, 1000, (service.getDuration() > 0 && service.getPosition() >= 0) 
              ? (int)((float)service.getPosition() * 1000 / (float)service.getDuration()) 
              : 0, false);          
          if (FeatureFlags.useProgressTint() && BuildUtils.isAtLeastS())
          {
            ColorStateList cl = null;
            if (WidgetThemeUtils.useThemeTint())
              cl = PlayerState.getProgressTint(service);
            else if (colorValue == 5)
              cl = WidgetThemeUtils.getAlbumArtColorStateList(service, 4, 21);
            
            if (cl != null)
              views.setColorStateList(R.id.progress_21, "setProgressTintList", cl);
          }
  
          // Only views built here are sent now; given views go out with their caller's full
          // update.
          if (need_partial_update)
            pushPartialUpdate(service, appWidgetId, views);
        }
        else
        {
          if (views != null)
            views.setViewVisibility(R.id.statusbar_progress_layout, View.GONE);
        }
      }
    }
    catch (Exception ex)
    {
    }
  }
}
