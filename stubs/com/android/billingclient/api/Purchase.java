// Stand-in for Play Billing's Purchase (see BillingClient): the called members only.
package com.android.billingclient.api;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String productId;

    Purchase(String productId) {
        this.productId = productId;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return "token-" + productId;
    }
}
