// Stand-in for Play Billing's ProductDetails (see BillingClient): a product with one offer.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Always one offer whose token is built from the id; Play Billing gives the product's actual
     * offers.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return Collections.singletonList(new SubscriptionOfferDetails(productId));
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String productId) {
            offerToken = "offer-" + productId;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
