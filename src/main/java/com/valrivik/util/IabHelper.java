package com.valrivik.util;

import android.content.Context;
import android.util.Log;

/**
 * The legacy (version 3) in-app billing helper, with the members the app calls. It binds no
 * billing service: this app carries no interface to the store's version-3 billing service, so
 * setup reports the billing service unavailable, and an inventory query before a successful
 * setup fails. Purchases go through IAB5.BillingClientHelper.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_NOT_SET_UP = -1010;

    Context mContext;
    String mSignatureBase64;
    boolean mDebugLog = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** base64PublicKey verifies the signatures of purchases the service reports. */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (mDebugLog) Log.d("IabHelper", "Starting in-app billing setup: no billing service bound.");
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Setup never succeeds (no service), so there is no inventory to query. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP,
                "IAB helper is not set up."), null);
    }
}
