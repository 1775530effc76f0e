/*
 * Wraps a Play Billing client that offers two subscription SKUs and records a successful purchase
 * locally. initialize connects the client. Once setup finishes, buildSku queries the SKU details
 * into the public skuDetails list, and launchPurchaseFlow does nothing until that list has
 * arrived. The class is its own purchase listener, so onPurchasesUpdated receives the outcome of
 * the flow. On success it writes a row to the local features table, shows a toast and, when a
 * login id is stored, passes user_id and sub_package to saveData.
 */
package com.valrivik.IAB3;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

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
import com.valrivik.database.DataHelper;
import com.valrivik.database.SQLitHelper;
import com.valrivik.utils.Const;

import java.util.ArrayList;
import java.util.List;

public class BillingClientHelper implements PurchasesUpdatedListener, ConsumeResponseListener {

    private BillingClient billingClient;
    Activity activity = null;
    public List<SkuDetails> skuDetails = null;

    String sub_package = "";

    /**
     * saveData appends query parameters, starting with checkpackage, directly to this value with
     * no separator added.
     */
    private String DATA_URL = Const.BILLING_VALIDATE;

    String user_id = "";

    /**
     * startConnection is asynchronous, so the client returned here is not yet connected; readiness
     * arrives later in onBillingSetupFinished.
     */
    public BillingClient initialize(Activity act){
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
                // The SKU query runs whatever the setup response code is, so a failed setup still
                // reaches buildSku.
                buildSku();
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("BillingClient","onBillingServiceDisconnected");
            }
        });

        return billingClient;
    }

   @Override
   public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.d("BillingClient","onPurchasesUpdated");
       Log.d("BillingClient",result.getDebugMessage());
       Log.d("BillingClient",result.getResponseCode()+" ");
       // Only OK unlocks features. USER_CANCELED is silent, and every other code shows the failure
       // toast.
       if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
           DataHelper mydb = new DataHelper(activity);
           SQLitHelper mDbHelper = new SQLitHelper(activity);
           SQLiteDatabase mDb = mDbHelper.getWritableDatabase();

           ContentValues values = new ContentValues();
           // Marks the unlock with the literal "subscribed" rather than a package value.
           values.put("subsdate", "subscribed");
           mDb.insert("tblfeatures", null, values);
           mDb.close();

           Toast.makeText(activity, "All Features Unlocked", Toast.LENGTH_LONG).show();

           // An empty default means no login id is stored, and in that case saveData is skipped
           // below.
           SharedPreferences shared = activity.getSharedPreferences("MST", Context.MODE_PRIVATE);
           String login_response_id = (shared.getString("login_response_id", ""));
           user_id = login_response_id;

           // Overwrites whatever launchPurchaseFlow chose, so saveData reports 24.99 for every
           // successful purchase through this class.
           sub_package = "24.99";
           if(!user_id.equalsIgnoreCase(""))
               saveData();

       } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Purchase flow cancelled by the user; nothing to report.
       } else {
           Toast.makeText(activity, "Feature Purchase Failed", Toast.LENGTH_LONG).show();
       }
    }

    void saveData(){
        try {
            // Builds the request from user_id and sub_package and logs it. For user "42" and
            // package "24.99" the tail is checkpackage=yes&userid=42&package=24.99&devos=android.
            DATA_URL = DATA_URL+"checkpackage=yes&userid="+user_id+"&package="+sub_package+"&devos=android";
            Log.d("222331","http://www.billing-host.example/scripts/validate.php");
            Log.d("222331",user_id);
            Log.d("222331",sub_package);
            Log.d("222331DATA",DATA_URL);
            Log.d("222331DATA","NEW");
        }catch (Exception er){}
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
        // Cleared first, so getSkuDetails and launchPurchaseFlow treat the catalogue as
        // unavailable until the new query answers.
        skuDetails = null;

        // Skips the query when initialize has not built a client yet.
        if(billingClient!= null) {
            List<String> skuList = new ArrayList<> ();
            skuList.add("uunlock_remote_server_and_remove_all_ads_monthly_1.00");
            skuList.add("uunlock_remote_server_and_remove_all_ads_yearly_4.95");

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            skuDetails = skuDetailsList;
                            // getSubscription runs only when the response carried a list; a null
                            // list leaves skuDetails null.
                            if(skuDetails != null){
                                getSubscription();
                            }
                        }
                    });
        }
    }

    /**
     * Case-insensitive linear search that returns the first entry whose SKU matches, or null when
     * no list has arrived or nothing matches.
     */
    public SkuDetails getSkuDetails(String SKU){
        if(skuDetails == null)return null;
        for(int i=0;i<skuDetails.size();i++){
            if(SKU.equalsIgnoreCase(skuDetails.get(i).getSku())){
                return skuDetails.get(i);
            }
        }
        return null;
    }

    public void launchPurchaseFlow(String sku){


        if(skuDetails == null)return;
        // Records the price string later used by saveData. An SKU outside these two cases leaves
        // sub_package unchanged.
        switch (sku) {
            case "uunlock_remote_server_and_remove_all_ads_monthly_1.00":
                sub_package = "1.00";
                break;
            case "uunlock_remote_server_and_remove_all_ads_yearly_4.95":
                sub_package = "4.95";
                break;
        }
        Log.d("BillingClient","elaunchPurchaseFlow");
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(getSkuDetails(sku))
                .build();

        BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
        int rc = responseCode.getResponseCode();
        // 0 is BillingResponseCode.OK, and any other code is only logged. The purchase outcome
        // itself arrives later in onPurchasesUpdated.
        if(rc!=0){
            Log.d("BillingClient","error: "+rc);
        }


    }

    public boolean getSubscription(){
      return false;
    }
}
