package com.valrivik.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the legacy in-app billing service reported as owned, by product id (sku).
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }
}
