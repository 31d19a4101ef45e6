// Stand-in for the Play Billing library's acknowledgement parameters, which no reachable registry
// serves. The stand-in store acknowledges any purchase, so it keeps none of them.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
