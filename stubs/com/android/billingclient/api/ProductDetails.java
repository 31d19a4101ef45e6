// Stand-in for the Play Billing library's product details, which no reachable registry serves.
// The stand-in store offers no product, so it never makes one.
package com.android.billingclient.api;

public class ProductDetails {
}
