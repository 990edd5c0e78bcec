package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's Purchase (not rebuilt here), under the short member names the
 * app calls. The app never makes one: only test code does, to fill
 * unnamed.BillingConnection.ownedPurchases.
 */
public class Purchase {
    private final List<String> products;
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;

    /**
     * purchaseState: 1 = purchased, 2 = pending.
     */
    public Purchase(List<String> products, int purchaseState, String purchaseToken, boolean acknowledged) {
        this.products = new ArrayList<String>(products);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    // Product ids
    public List<String> b() {
        return products;
    }

    // Purchase state
    public int c() {
        return purchaseState;
    }

    // Purchase token
    public String d() {
        return purchaseToken;
    }

    // Acknowledged
    public boolean f() {
        return acknowledged;
    }
}
