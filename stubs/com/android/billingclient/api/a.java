package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's BillingResult (not rebuilt here), under the short name the
 * app calls: c() is the response code (0 OK, 1 user cancelled, 3 billing unavailable, 4 item
 * unavailable, 7 item already owned) and a() the debug message.
 */
public class a {
    private final int responseCode;
    private final String debugMessage;

    public a(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int c() {
        return responseCode;
    }

    public String a() {
        return debugMessage;
    }
}
