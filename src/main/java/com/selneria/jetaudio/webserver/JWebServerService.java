/*
 * Runs a foreground service that hosts a NanoHTTPD file server over Wi-Fi. A start command stops
 * any previous server and needs a device IP address. It then builds an HTTP file server for mode 0
 * or a WebDAV server otherwise, and starts it. On success it shows the URL in the notification and
 * broadcasts the mode; otherwise it shows a toast, stops the service and broadcasts -1. An exit
 * command, sent by the notification's delete intent and its Stop action, stops the server and the
 * service. Static server, rootPath and running are guarded by lock, so other code can call
 * getServerStatus without binding.
 */
package com.selneria.jetaudio.webserver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.selneria.jetaudio.R;
import com.selneria.jetaudio.networkBrowser.JNetworkUtils;

import org.nanohttpd.protocols.http.NanoHTTPD;

import unnamed.BuildUtils;
import unnamed.FeatureFlags;
import unnamed.ForegroundHelper;
import unnamed.HttpFileServer;
import unnamed.Logger;
import androidx.core.app.NotificationCompat;
import unnamed.WebDavFileServer;

public class JWebServerService extends Service {

    /**
     * Static, so one server is shared by the whole process; reads and writes happen under lock.
     */
    public static NanoHTTPD server;
    public static String rootPath = "";
    public static boolean running = false;
    public static Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("WEB: onCreate");

        // Because the fields are static, values left from an earlier instance are cleared before
        // running is set.
        resetState();

        synchronized(lock) {
            running = true;
        }

        startForegroundNotification(getString(R.string.wifi_transfer), "");
    }

    @Override
    public void onDestroy() {
        Logger.log("WEB: onDestroy");

        // The notification is removed before the server is stopped.
        stopForegroundCompat(true);

        try
        {
            synchronized (lock) {
                if (server != null) server.stop();
            }
        } catch (Exception ex) { }

        // After this, isRunning is false and getServerStatus returns -1.
        resetState();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with no action would match neither command, so a null intent is ignored.
        if (intent == null) return START_NOT_STICKY;

        try {
            Logger.log("WEB: onStartCommand: ============================================================");

            Logger.log("WEB: onStartCommand: " + intent.getAction());
            final String action = intent.getAction();
            if ("com.selneria.jetaudio.webserverservicecommand.exit".equals(action)) {
                stopForegroundCompat(true);
                synchronized (lock) {
                    if (server != null) server.stop();
                };
                stopSelf();
                broadcastServerStatus(-1);
            }
            else if ("com.selneria.jetaudio.webserverservicecommand.start".equals(action)) {
                synchronized (lock)
                {
                    // The old server is stopped first so its port is released before a server on
                    // the same port binds.
                    if (server != null) server.stop();

                    rootPath = intent.getStringExtra("root_path");

                    // With no address, server stays null or the stopped old instance, so the
                    // failure branch below runs.
                    final String ip = JNetworkUtils.getDeviceIpAddress(this);
                    if (!TextUtils.isEmpty(ip)) {
                        // Port 8800 unless the intent gives one; mode 0 picks the HTTP file
                        // server, and any other value picks WebDAV.
                        int port = intent.getIntExtra("port", 8800);
                        int mode = intent.getIntExtra("mode", 0);
                        if (mode == 0) {
                            server = new HttpFileServer(this, port, rootPath);
                        } else {
                            server = new WebDavFileServer(this, port, rootPath);
                        }
                        try {
                            // 10 * 1000 is the socket read timeout in milliseconds, 10 seconds.
                            server.start(10 * 1000);
                        } catch (Exception startEx) {
                            Logger.log("WEB: server start error: " + startEx.toString());
                            // The listener thread of a failed bind may not have ended yet, so
                            // isAlive could still say true; stopping closes its socket first.
                            server.stop();
                        }

                        if (server.isAlive()) {
                            String url = "http://" + ip + ":" + port;
                            String msg = String.format(
                                    getString(R.string.wifi_transfer_webdav_started_msg),
                                    url
                                    );
                            // A two-line message is split into the notification title and text;
                            // anything else becomes the title alone.
                            String[] lines = msg.split("\n");
                            if (lines != null && lines.length == 2) {
                                startForegroundNotification(lines[0], lines[1]);
                            } else {
                                startForegroundNotification(msg, "");
                            }

                            broadcastServerStatus(mode);
                        }
                    }

                    // Single failure path covering no IP address, a start exception, or a server
                    // that is not alive.
                    if (server == null || !server.isAlive()) {
                        String failMsg = getString(R.string.wifi_transfer_start_failed);
                        Toast.makeText(getBaseContext(), failMsg, Toast.LENGTH_LONG).show();
                        if (server != null) server.stop();
                        stopSelf();
                        broadcastServerStatus(-1);
                    }
                }
            }
        }
        catch (Exception ex) {
            Logger.log("DOWNLOAD: onHandleIntent error: " + ex.toString());
        }

        return START_NOT_STICKY;
    }

    /**
     * Each call uses request code 0, so equal intents such as the two exit intents resolve to the
     * same PendingIntent. The flags from FeatureFlags decide how an existing one is reused.
     */
    public static PendingIntent createServicePendingIntent(Context context, Intent intent)
    {
        return PendingIntent.getService(
                context,
                0,
                intent,
                FeatureFlags.getPendingIntentFlags()
        );
    }

    public final Notification buildNotification(String content, String subtext)
    {
        try
        {
            String channelId = "jetaudio_webserver_notification_channel";
            Context context = this.getBaseContext();

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, channelId);
            builder
                    .setSmallIcon(R.drawable.stat_notify_webserver)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setOngoing(true)
            ;

            // The subtext is always the Wi-Fi transfer label; content and subtext go to the title
            // and text, and empty ones are left unset.
            builder.setSubText(getString(R.string.wifi_transfer));

            if (!TextUtils.isEmpty(content)) builder.setContentTitle(content);
            if (!TextUtils.isEmpty(subtext)) builder.setContentText(subtext);

            ComponentName componentName =
                    new ComponentName(context, JWebServerService.class);

            // Dismissing the notification sends the exit command to this service.
            Intent intent = new Intent("com.selneria.jetaudio.webserverservicecommand.exit");
            intent.setComponent(componentName);
            builder.setDeleteIntent(createServicePendingIntent(context, intent));

            intent = new Intent("com.selneria.jetaudio.webserverservicecommand.exit");
            intent.setComponent(componentName);
            PendingIntent pending_intent = createServicePendingIntent(context, intent);

            builder.addAction(
                    R.drawable.ic_menu_cancel,
                    context.getString(R.string.timer_stop),
                    pending_intent
            );

            return builder.build();
        }
        catch (Exception ex) {
        }

        // A null return makes startForegroundNotification skip startForeground.
        return null;
    }

    public final void createNotificationChannel2()
    {
        // Notification channels exist only from Android 8.0. Creating the same channel id again on
        // each notification update reuses it.
        if (BuildUtils.isAtLeastO())
        {
            NotificationChannel notification_channel =
                    new NotificationChannel(
                            "jetaudio_webserver_notification_channel",
                            "WebServer Notification",
                            NotificationManager.IMPORTANCE_DEFAULT
                    );

            notification_channel.setDescription("jetAudio WebServer Notification");
            notification_channel.setShowBadge(false);
            // No sound, so updating the notification is silent.
            notification_channel.setSound(null, null);

            NotificationManager notification_manager =
                    this.getSystemService(NotificationManager.class);

            notification_manager.createNotificationChannel(notification_channel);
        }
    }

    public void resetState() {
        synchronized (lock)
        {
            running = false;
            server = null;
            rootPath = "";
        }
    }

    /**
     * Called at creation with a placeholder and again with the server URL. Because the id is
     * always 1, the second call replaces the first notification.
     */
    public final void startForegroundNotification(String content, String subtext)
    {
        try
        {
            createNotificationChannel2();

            ForegroundHelper.prepare(this);

            final Notification notification = this.buildNotification(content, subtext);
            if (notification != null)
            {
                this.startForeground(1, notification);
            }
        }
        catch (Exception ex) { }
    }

    /** Tells listeners the server's status: the mode of a started server, or -1 with none. */
    private void broadcastServerStatus(int status) {
        Logger.sendBroadcast(this,
                new Intent("com.selneria.jetaudio.webServerStatusChanged")
                        .putExtra("server_status", status)
        );
    }

    public final void stopForegroundCompat(boolean removeNotification)
    {
        Logger.log("WEB: stopForeground: " + removeNotification);
        super.stopForeground(removeNotification);
    }

    public static boolean isRunning() {
        synchronized(lock) {
            return running;
        }
    }

    /**
     * Returns 0 for a live non-WebDAV server and 1 for a live WebDAV server, the same values as
     * the start intent's mode. Returns -1 when the service is not running or no live server
     * exists.
     */
    public static int getServerStatus() {
        if (isRunning()) {
            synchronized (lock) {
                if (server != null) {
                    if (server.isAlive()) {
                        if (!(server instanceof WebDavFileServer)) return 0;
                        else return 1;
                    }
                }
            }
        }

        return -1;
    }
}
