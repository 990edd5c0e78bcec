package com.appsflyer;

import android.content.Context;

/**
 * Stand-in for the AppsFlyer analytics SDK (not rebuilt here): events are dropped, nothing is
 * sent.
 */
public class AppsFlyerLib {
    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
    }
}
