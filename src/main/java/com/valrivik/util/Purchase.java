package com.valrivik.util;

/**
 * A purchase reported by the legacy in-app billing service.
 */
public class Purchase {
    String mSku;

    public String getSku() {
        return mSku;
    }
}
