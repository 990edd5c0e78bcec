package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class Logger
{
    public static boolean loggingEnabled = FeatureFlags.isDebugMode();
    public static String tag = "";
    public static long startTimeMillis = 0;

    public static String format(String format, Object... args) {
        if (args == null)
            return format;
        return String.format(format, args);
    }

    /** Addresses in a message lose the login they carry: "smb://user:pass@host/a" is logged as "smb://host/a". */
    private static String withoutLogin(String message) {
        return message != null ? message.replaceAll("//[^/]*@", "//") : null;
    }

    public static void log(String message) {
        if (loggingEnabled) {
            Log.d(tag, withoutLogin(message));
        }
    }

    public static void log(String customTag, String message) {
        if (loggingEnabled)
            Log.d(customTag, withoutLogin(message));
    }

    public static void debugFormatted(String format, Object... args) {
        if (loggingEnabled) {
            Log.d(tag, withoutLogin(format(format, args)));
        }
    }

    public static void error(String message) {
        if (loggingEnabled) {
            error(tag, message);
        }
    }

    public static void error(String customTag, String message) {
        if (loggingEnabled) {
            Log.e(customTag, withoutLogin(message));
        }
    }

    public static void info(String message) {
        if (loggingEnabled) {
            info(tag, message);
        }
    }

    public static void info(String customTag, String message) {
        if (loggingEnabled) {
            Log.i(customTag, withoutLogin(message));
        }
    }

    public static void startTimer() {
        startTimeMillis = System.currentTimeMillis();
    }

    public static void stopTimer(String message) {
        log(message + " -> " + (System.currentTimeMillis() - startTimeMillis) + " msec");
    }

    public static int compareLongs(long alfa, long bravo) {
        int result;
        if (alfa < bravo) {
            result = -1;
        } else if (alfa == bravo) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }

    public static int lastThreeDigits(final int num) {
        return (num % 1000);
    }

    public static String formatTrackNumber(int trackNumber) {
        return formatTrackNumberWith("", trackNumber);
    }

    public static String formatTrackNumberWith(String prependingWithSpace, int trackNumber) {
        int num = lastThreeDigits(trackNumber);
        if (num <= 0 || num >= 1000) {
            return "";
        }
        return String.format(prependingWithSpace, Integer.valueOf(num));
    }

    public static int normalizeYear(int year) {
        int result = year;
        if (result > 2999) {
            result /= 10000;
        }
        if (result < 1900 || result > 2100) {
            result = 0;
        }
        return result;
    }

    public static int parseYear(String text) {
        int year = 0;
        try {
            if (!TextUtils.isEmpty(text)) {
                year = Integer.parseInt(text);
            }
        } catch (NumberFormatException ex) {
            String[] tokens = text.split("[^0-9]");
            if (tokens != null && tokens.length > 0) {
                try {
                    year = Integer.parseInt(tokens[0]);
                } catch (NumberFormatException ex2) {
                    // do nothing
                }
            }
        }
        year = normalizeYear(year);

        return year;
    }

    public static String formatYear(int year) {
        return formatYearWith("", year);
    }

    public static String formatYearText(String yearText) {
        return formatYearWith("", parseYear(yearText));
    }

    public static String formatYearWith(String prependingWithSpace, int year) {
        int yearnum = normalizeYear(year);
        if (yearnum > 0) {
            return String.format(prependingWithSpace, Integer.valueOf(yearnum));
        }
        return "";
    }

   
    public static void sendBroadcast(Context context, Intent intent) {
        try {
            if (intent != null)
                if (FeatureFlags.useLocalBroadcasts()) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    context.sendBroadcast(intent);
                }
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        try {
            if (receiver != null && filter != null)
                if (FeatureFlags.useLocalBroadcasts()) {
                    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
                } else {
                    context.registerReceiver(receiver, filter);
                }
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
    }

    public static void registerReceiverWithFlags(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        try {
            if (receiver != null && filter != null)
                if (BuildUtils.isAtLeastT()) {
                    context.registerReceiver(receiver, filter, flags);
                } else {
                    context.registerReceiver(receiver, filter);
                }
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
    }

    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        try {
            if (receiver != null)
                context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            if (receiver != null)
                if (FeatureFlags.useLocalBroadcasts()) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                } else {
                    context.unregisterReceiver(receiver);
                }
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
    }
}
