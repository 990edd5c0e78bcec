package unnamed;

import android.app.Service;

import androidx.core.app.NotificationManagerCompat;

/**
 * The step a service takes just before it calls startForeground.
 */
public class ForegroundHelper {
    /**
     * The user may have turned the app's notifications off. The service then still runs in the
     * foreground, but its notification is not shown. This is logged, so a service that runs without
     * its notification can be told apart from one that did not start.
     */
    public static void prepare(Service service) {
        if (!NotificationManagerCompat.from(service).areNotificationsEnabled()) {
            Logger.log("FOREGROUND: notifications are off, " + service.getClass().getSimpleName()
                    + " runs without its notification");
        }
    }
}
