/*
 * Connects a Play Billing client and, as soon as setup finishes, queries a single subscription SKU
 * and starts its purchase flow. The chain runs entirely through callbacks: initialize starts the
 * connection, onBillingSetupFinished calls buildSku, and the SKU response hands its first entry to
 * launchPurchaseFlow. Calling initialize alone is therefore enough to open the purchase screen.
 * The purchase and consume callbacks have empty bodies, so the result of the flow is not acted on
 * here.
 */
package com.valrivik.IAB3;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class MyBillingImpl implements PurchasesUpdatedListener, ConsumeResponseListener {

    private BillingClient billingClient;
    Activity activity = null;
    public List<SkuDetails> skuDetails = null;

    public void initialize(Activity act){
        Log.d("BillingClient","initialize");
        activity = act;


        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("BillingClient","onBillingSetupFinished");
                Log.d("BillingClient",billingResult.getResponseCode()+" ");
                // Called whatever the setup response code is.
                buildSku();
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("BillingClient","onBillingServiceDisconnected");
            }
        });

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }

    public void consumePurchase(String purchaseToken){
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
    }

    public void buildSku(){
        Log.d("BillingClient","buildSku");
        // Reset so that the field reflects only the latest query response.
        skuDetails = null;

        List<String> skuList = new ArrayList<> ();
        skuList.add("unlock_wages_reports_monthly_1.95");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
            new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    // Process the result.
                    Log.d("BillingClient",skuDetailsList.toString());
                    skuDetails = skuDetailsList;
                    // Takes the first returned entry; with one requested SKU, that entry is the
                    // details of that SKU.
                    launchPurchaseFlow(skuDetails.get(0));
                }
            });
    }

    /**
     * Takes the details object directly instead of looking up an SKU string. initialize must have
     * set billingClient and activity first.
     */
    public void launchPurchaseFlow(SkuDetails skuDetails){
        Log.d("BillingClient","elaunchPurchaseFlow");
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build();

        int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
        // OK is 0; any other code is only logged.
        if(responseCode!=0){
Log.d("BillingClient","error: "+responseCode);
        }
    }
}
