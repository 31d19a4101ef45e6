// Stand-in for the Play Billing library's purchase, which no reachable registry serves.
// The stand-in store never makes one; only tests do.
package com.android.billingclient.api;

public class Purchase {
    private final String purchaseToken;
    private final boolean acknowledged;

    public Purchase(String purchaseToken, boolean acknowledged) {
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
