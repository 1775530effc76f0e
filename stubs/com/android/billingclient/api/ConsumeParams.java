// Stand-in for Play Billing's ConsumeParams (see BillingClient).
package com.android.billingclient.api;

public class ConsumeParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Drops the token, which Play Billing keeps.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams();
        }
    }
}
