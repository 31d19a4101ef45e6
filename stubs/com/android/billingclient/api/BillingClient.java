// Stand-in for the Play Billing library's client, which no reachable registry serves.
// It answers as a store that sells nothing to this user: setup succeeds, a product query finds
// no product, no purchase flow opens, and it never reports a purchase by itself.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class BillingClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public interface BillingResponseCode {
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         BiConsumer<BillingResult, List<ProductDetails>> listener) {
        mainHandler.post(() -> listener.accept(new BillingResult(BillingResponseCode.OK), Collections.emptyList()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, Consumer<BillingResult> listener) {
        mainHandler.post(() -> listener.accept(new BillingResult(BillingResponseCode.OK)));
    }

    public static class Builder {
        // This store completes no purchase, so it has nothing to tell the listener.
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
