/*
 * Manages subscription purchases with the ProductDetails form of the Play Billing API and reports
 * successful purchases to a validation URL. initialize connects the client, and only on an OK
 * setup result does buildSku query six subscription products into productDetailsList.
 * getSubscription then checks existing purchases and acknowledges any that are unacknowledged.
 * launchPurchaseFlow maps the chosen product ID to a package string in sub_package and starts the
 * flow with that product's first offer. The listener field then stores sub_package in the local
 * features table and, for a stored login id, calls saveData to send an HTTP GET.
 */
package com.valrivik.IAB5;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.valrivik.database.DataHelper;
import com.valrivik.database.SQLitHelper;
import com.valrivik.utils.Const;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BillingClientHelper {

    private BillingClient billingClient;
    Activity activity = null;
    /**
     * Filled by the buildSku callback; launchPurchaseFlow returns early while it is null or empty.
     */
    List<ProductDetails> productDetailsList;
    /**
     * Read only by launchPurchaseFlowInApp, which returns early while it is null or empty.
     */
    List<ProductDetails> productDetailsListInApp;

    private String DATA_URL = Const.BILLING_VALIDATE;
    String user_id = "";
    /**
     * Set by launchPurchaseFlow before the flow starts and read afterwards by the purchase
     * listener and saveData, so the listener records the package of the most recent launch.
     */
    String sub_package = "";

    public BillingClient initialize(Activity act){
        Log.d("BillingClient v5","initialize");
        activity = act;
        // Instance field initializers run at construction, before initialize can be called, so
        // purchasesUpdatedListener is non-null when passed here.
        billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Product details are queried only after an OK setup result; otherwise
                // productDetailsList stays null and launchPurchaseFlow returns early.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    // This doesn't mean that your app is set up correctly in the console -- it just
                    // means that you have a connection to the Billing service.
                    buildSku();
                }
            }
        });
        return billingClient;
    }

   public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult,
                                       List<Purchase> purchases) {
            // On OK, the row and toast use sub_package from the last launchPurchaseFlow call; the
            // purchases list passed in is not inspected.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                DataHelper mydb = new DataHelper(activity);
                SQLitHelper mDbHelper = new SQLitHelper(activity);
                SQLiteDatabase mDb = mDbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                // For example, after launching vitals_yearly_subscription_4.95 the row holds
                // "vitals-yearly-4.95".
                values.put("subsdate", sub_package);
                mDb.insert("tblfeatures", null, values);
                mDb.close();

                Toast.makeText(activity, sub_package+" Features Unlocked", Toast.LENGTH_LONG).show();

                SharedPreferences shared = activity.getSharedPreferences("MST", Context.MODE_PRIVATE);
                String login_response_id = (shared.getString("login_response_id", ""));
                user_id = login_response_id;

                // When no login id is stored, the default empty string skips the server report.
                if(!user_id.equalsIgnoreCase(""))
                    saveData();

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Purchase flow cancelled by the user; nothing to report.
            } else {
                Toast.makeText(activity, "Feature Purchase Failed", Toast.LENGTH_LONG).show();
            }
        }
    };

    public void buildSku(){
        Log.d("BillingClient v5","buildSku");

        if(billingClient!= null) {
            // Every product is queried as SUBS, and launchPurchaseFlow later reads subscription
            // offer details from these results.
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("uunlock_remote_server_and_remove_all_ads_monthly_1.00")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("uunlock_remote_server_and_remove_all_ads_yearly_4.95")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("remove_all_ads_yearly_subscription_9.95")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("remove_all_ads_monthly_subscription_1.95")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("vitals_yearly_subscription_4.95")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("public_health_card_phc_yearly_4.95")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
             QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            // Process the result.
                            Log.d("BillingClient v5","queryProductDetailsParams");
                            // The callback parameter shadows the field, so the qualified
                            // BillingClientHelper.this is needed to store the list.
                            BillingClientHelper.this.productDetailsList = productDetailsList;

                            // getSubscription is started only when at least one product came back.
                            if(productDetailsList != null && productDetailsList.size() >0) {
                                Log.d("BillingClient v5 123", productDetailsList.toString());
                                getSubscription();
                            }
                        }
                    });
        }
    }

    public void launchPurchaseFlow(String sku){


        if(productDetailsList == null || productDetailsList.size() == 0)return;
        // Maps the product ID to the package string that is stored and reported after purchase.
        // For example, remove_all_ads_monthly_subscription_1.95 becomes "remove-ads-monthly-1.95".
        // An ID without a case keeps the previous sub_package.
        switch (sku) {
            case "uunlock_remote_server_and_remove_all_ads_monthly_1.00":
                sub_package = "1.00";
                break;
            case "uunlock_remote_server_and_remove_all_ads_yearly_4.95":
                sub_package = "4.95";
                break;
            case "unlock_wages_reports_monthly_1.95":
                sub_package = "1.95";
                break;
            case "unlock_wages_and_reports_yearly_9.95":
                sub_package = "9.95";
                break;
            case "unlock_wages_only_monthly_0.95":
                sub_package = "0.95";
                break;
            case "unlock_wages_only_yearly_4.95":
                sub_package = "4.95";
                break;
            case "unlock_features_monthly_4.95":
                sub_package = "4.99";
                break;
            case "unlock_features_monthly_24.95":
                sub_package = "24.99";
                break;
            case "remove_all_ads_yearly_subscription_9.95":
                sub_package = "remove-ads-yearly-9.95";
                break;
            case "remove_all_ads_monthly_subscription_1.95":
                sub_package = "remove-ads-monthly-1.95";
                break;
            case "vitals_yearly_subscription_4.95":
                sub_package = "vitals-yearly-4.95";
                break;
            case "public_health_card_phc_yearly_4.95":
                sub_package = "phc-yearly-4.95";
                break;
        }
        // search_index starts at 0 and the loop keeps the last case-insensitive match. For a
        // two-entry list whose second product matches, it ends at 1; with no match it stays 0, so
        // the first product is launched.
        int search_index = 0;
        for(int i=0;i<productDetailsList.size();i++){
            if(productDetailsList.get(i).getProductId().equalsIgnoreCase(sku)){
                search_index = i;
            }
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetailsList.get(search_index))
                .setOfferToken(productDetailsList.get(search_index).getSubscriptionOfferDetails().get(0).getOfferToken())
                .build()
        );
        Log.d("BillingClient v5", productDetailsParamsList.toString());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        Log.d("BillingClient v5", billingFlowParams.toString());

        // The returned code reports only whether the flow started; the purchase outcome arrives
        // through purchasesUpdatedListener.
        BillingResult responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
        int rc = responseCode.getResponseCode();
        Log.d("BillingClient v5", rc+"");
        // 0 equals BillingResponseCode.OK; any other code is only logged.
        if(rc!=0){
            Log.d("BillingClient","error: "+rc);
        }
    }

    public void launchPurchaseFlowInApp(String sku){


        // Same lookup and fallback to index 0 as launchPurchaseFlow, but no offer token is set and
        // the launch result is discarded.
        if(productDetailsListInApp == null || productDetailsListInApp.size() == 0)return;
        switch (sku) {
            // Both listed IDs map to "1.95"; other IDs leave sub_package unchanged.
            case "1.thirty_days_access_to_all_features":
                sub_package = "1.95";
                break;
            case "android.test.purchased":
                sub_package = "1.95";
                break;
        }
        int search_index = 0;
        for(int i=0;i<productDetailsListInApp.size();i++){
            if(productDetailsListInApp.get(i).getProductId().equalsIgnoreCase(sku)){
                search_index = i;
            }
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsListInApp.get(search_index))
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();

    }

    void saveData(){
        try {
            // Built as a local string on each call, so DATA_URL stays the base. For user "42"
            // buying the yearly 4.95 server plan, the tail is
            // checkpackage=yes&userid=42&package=4.95&devos=android.
            String request_url = DATA_URL+"checkpackage=yes&userid="+user_id+"&package="+sub_package+"&devos=android";
            Log.d("222331","http://www.billing-host.example/scripts/validate.php");
            Log.d("222331",user_id);
            Log.d("222331",sub_package);
            Log.d("222331DATA",request_url);
            Log.d("222331DATA","NEW");

            try {
                URL url = null;
                HttpURLConnection httpCon = null;
                try {
                    url = new URL(request_url);
                    httpCon = (HttpURLConnection) url.openConnection();
                    // The 10 s read timeout and 15 s connect timeout bound how long this call can
                    // block.
                    httpCon.setReadTimeout(10000 /* milliseconds */);
                    httpCon.setConnectTimeout(15000 /* milliseconds */);
                    httpCon.setRequestMethod("GET");
                    httpCon.setDoInput(true);
                            // Starts the query
                    httpCon.connect();
                    // getResponseCode waits for the server's status; the body stream is opened
                    // next but never read.
                    Log.d("222331", "The response is: " + httpCon.getResponseCode());
                    httpCon.getInputStream();

                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }catch (Exception e){}

        }catch (Exception er){}
    }

    public boolean getSubscription(){
        Log.d("BillingClient PS"," getSubscription");
        // A one-element array lets the anonymous callback write the flag, because captured locals
        // must be effectively final.
        boolean[] has_subscription = {false};

        ContentValues values = new ContentValues();
        values.put("subsdate", sub_package);

        // Queries only purchases of subscription products.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();


        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse (BillingResult billingResult, List purchases){
                        Log.d("BillingClient PS",purchases.toString()+" "+purchases.size());
                        for(int i = 0;i<purchases.size();i++){
                            Purchase purchase = (Purchase)purchases.get(i);
                            // Only PURCHASED entries are acknowledged, and only those not
                            // acknowledged already.
                            if (purchase.getPurchaseState() ==
                                    Purchase.PurchaseState.PURCHASED) {
                                if (!purchase.isAcknowledged()) {
                                // Acknowledge purchase.
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                    // The acknowledgement response code is not checked; the
                                    // callback only logs.
                                    billingClient.acknowledgePurchase(
                                            acknowledgePurchaseParams,
                                            new AcknowledgePurchaseResponseListener() {
                                                @Override
                                                public void onAcknowledgePurchaseResponse(
                                                        BillingResult billingResult) {
                                                    Log.d("BillingClientHelper PS","ACKNOWLEDGED");
                                                }
                                            });
                                }
                            }
                            Log.d("BillingClientHelper","loop "+purchase.getPurchaseState());
                        }
                        // Any returned purchase sets the flag, whatever its state.
                        if(purchases.size()>0) {

                            has_subscription[0] = true;
                        }
                    }
                }
        );
        return has_subscription[0];
    }




}
