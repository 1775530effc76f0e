/*
 * Runs a subscription screen where the user can start in-app purchases, claim free trials and see
 * which subscriptions the store reports as active. onCreateView reads the theme color from the
 * last stored setting row, creates a BillingClientHelper when the device is online, builds an
 * IabHelper from a key read through DataHelper, and starts an inventory query through checkinapp.
 * Each purchase and trial button first checks a DataHelper flag and either shows an "already
 * subscribed" toast or passes a product id on to the purchase path, which ends in
 * bch.launchPurchaseFlow. When the inventory query returns, mGotInventoryListener relabels buttons
 * and saves or deletes local subscription records, so DataHelper follows what the store reports.
 */
package com.valrivik.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.valrivik.IAB5.BillingClientHelper;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.dropbox.Utils;
import com.valrivik.modules.Setting;
import com.valrivik.util.IabHelper;
import com.valrivik.util.IabResult;
import com.valrivik.util.Inventory;
import com.valrivik.util.Purchase;

import java.util.ArrayList;

public class UnlockAllFeatures extends Fragment {

    DataHelper dataHelper;
    int color2;
    RelativeLayout title_bar4;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();

    BillingClient billingClient;
    BillingClientHelper bch;
    /**
     * Product ids for the store. MONTHLY_SUB and YEARLY_SUB are both sent to launchPurchaseFlow
     * and compared with the returned purchase SKU in the finish listeners, so each must match its
     * store entry exactly.
     */
    String ALL_FEATURES = "11_tipfree_subscription";
    String MONTHLY_SUB = "uunlock_remote_server_and_remove_all_ads_monthly_1.00";
    String YEARLY_SUB = "uunlock_remote_server_and_remove_all_ads_yearly_4.95";
    IabHelper mHelper;

    String checkpackage = "yes", user_id = "", sub_package = "Old Subscription";

    
    TextView monthly_sub, yearly_sub, interstitial_btn;
    TextView removeAdsYearBtn, removeAdsMonthBtn, vitalsYearlyBtn, phcYearlyBtn, vitalsFreeTrialBtn, phcFreeTrialBtn;
    String finalkey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_unlock_all_feature, container, false);
        title_bar4 = (RelativeLayout) v.findViewById(R.id.title_bar);
        dataHelper = new DataHelper(getActivity());
        arrayListSetting = dataHelper.getSetting();
        // Uses the last row of the settings list. This assumes at least one row exists, because
        // with an empty list ss is -1 and get(-1) throws.
        int ss = arrayListSetting.size() - 1;
        // Color.parseColor throws IllegalArgumentException if the stored color2 text is not a
        // color string it accepts.
        color2 = Color.parseColor(arrayListSetting.get(ss).color2.toString());


        // bch is assigned only here, so the purchase methods that call bch.launchPurchaseFlow
        // depend on the device having been online when this view was created.
        if (Utils.isOnline(getActivity())) {
            bch = new BillingClientHelper();
            billingClient = bch.initialize(getActivity());
        }
        // The key that DataHelper returns for PROP_SEQUENCE is given to IabHelper, which takes it
        // as its second constructor argument.
        finalkey = dataHelper.pubkey(dataHelper.PROP_SEQUENCE);

        mHelper = new IabHelper(getActivity(), finalkey);

        // This setup listener only checks the result. The inventory query is started from the
        // setup run inside checkinapp.
        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result) {
                                           if (!result.isSuccess()) {
                                               return;
                                           }

                                           if (mHelper == null) return;
                                       }
                                   });

        // Starts the inventory query. Its listener writes to the button fields that are assigned
        // further down in this method.
        checkinapp();

        // Opens the privacy page in an external viewer through an ACTION_VIEW intent.
        TextView privacy = (TextView) v.findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/privacy-policy/"));
                startActivity(browserIntent);

            }
        });

        removeAdsYearBtn = (TextView) v.findViewById(R.id.removeAdsYearBtn);
        removeAdsMonthBtn = (TextView) v.findViewById(R.id.removeAdsMonthBtn);
        vitalsYearlyBtn = (TextView) v.findViewById(R.id.vitalsYearlyBtn);
        phcYearlyBtn = (TextView) v.findViewById(R.id.phcYearlyBtn);
        phcFreeTrialBtn = (TextView) v.findViewById(R.id.phcFreeTrialBtn);
        vitalsFreeTrialBtn = (TextView) v.findViewById(R.id.vitalsFreeTrialBtn);

        // The free trial buttons use the local trial flags from DataHelper. No store purchase is
        // made, and free30DaysTrial records the trial itself.
        phcFreeTrialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dataHelper.phcTrialSubscribed()) {
                    Toast.makeText(getActivity(), "Processing subscription...", Toast.LENGTH_SHORT).show();
                    free30DaysTrial("phc");
                } else {
                    Toast.makeText(getActivity(), "You are already subscribed to free trial.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        vitalsFreeTrialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dataHelper.vitalsTrialSubscribed()) {
                    Toast.makeText(getActivity(), "Processing subscription...", Toast.LENGTH_SHORT).show();
                    free30DaysTrial("vitals");
                } else {
                    Toast.makeText(getActivity(), "You are already subscribed to free trial.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The SKU passed here is one of the four that mGotInventoryListener checks, so after a
        // successful purchase the next inventory query marks this button "Subscribed".
        removeAdsYearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dataHelper.removeAdsYearlySubscribed()) {
                    Toast.makeText(getActivity(), "Processing subscription...", Toast.LENGTH_SHORT).show();
                    inAppPurchase("remove_all_ads_yearly_subscription_9.95", "remove-ads-yearly");
                } else {
                    Toast.makeText(getActivity(), "You are already subscribed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        removeAdsMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dataHelper.removeAdsMonthlySubscribed()) {
                    Toast.makeText(getActivity(), "Processing subscription...", Toast.LENGTH_SHORT).show();
                    inAppPurchase("remove_all_ads_monthly_subscription_1.95", "remove-ads-monthly");
                } else {
                    Toast.makeText(getActivity(), "You are already subscribed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        vitalsYearlyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dataHelper.VitalsSubscribed()) {
                    Toast.makeText(getActivity(), "Processing subscription...", Toast.LENGTH_SHORT).show();
                    inAppPurchase("vitals_yearly_subscription_4.95", "vitals-yearly");
                } else {
                    Toast.makeText(getActivity(), "You are already subscribed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        phcYearlyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dataHelper.PHCSubscribed()) {
                    Toast.makeText(getActivity(), "Processing subscription...", Toast.LENGTH_SHORT).show();
                    inAppPurchase("public_health_card_phc_yearly_4.95", "phc-yearly");
                } else {
                    Toast.makeText(getActivity(), "You are already subscribed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The full-unlock buttons check is_feature_payed here, and monthlySub and yearlySub check
        // the same flag again before launching.
        monthly_sub = (TextView) v.findViewById(R.id.monthly_sub);
        monthly_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dataHelper.is_feature_payed()) {
                    Toast.makeText(getActivity(), "Processing subscription...", Toast.LENGTH_SHORT).show();
                    monthlySub();
                } else {
                    Toast.makeText(getActivity(), "You are already subscribed.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Sends the user to an external help page about cancelling a subscription, since this
        // screen has no way to cancel one itself.
        TextView cancel_sub = (TextView) v.findViewById(R.id.cancel_sub);
        cancel_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en"));
                startActivity(browserIntent);
            }
        });

        yearly_sub = (TextView) v.findViewById(R.id.yearly_sub);
        yearly_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dataHelper.is_feature_payed()) {
                    Toast.makeText(getActivity(), "Processing subscription...", Toast.LENGTH_SHORT).show();
                    yearlySub();
                } else {
                    Toast.makeText(getActivity(), "You are already subscribed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return v;
    }


    /**
     * Asks the user to confirm. Yes stores the setting through dataHelper.saveInterstitial and
     * then closes the dialog, while cancel only closes it.
     */
    private void interstitialdialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_interstitial);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.saveInterstitial();
                Toast.makeText(getActivity(), "You have successfully activated Interstitial.", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Mirror of interstitialdialog: yes calls dataHelper.cancelInterstitial before closing.
     */
    private void cancelinterstitialdialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_cancel_interstitial);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.cancelInterstitial();
                Toast.makeText(getActivity(), "You have successfully cancelled Interstitial.", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Grants a local 30-day trial only to a logged-in user. The login id comes from the "MST"
     * preferences, and a missing key falls back to "", which counts as not logged in.
     */
    public void free30DaysTrial(final String planType) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        String user_id = sharedPreferences.getString("login_response_id", "");
        // equalsIgnoreCase("") means any non-empty id passes. The plan type also matches without
        // regard to case, so "PHC" saves "phc-trial-30" just as "phc" does.
        if (!user_id.equalsIgnoreCase("")) {
            if (planType.equalsIgnoreCase("phc")) {
                dataHelper.saveFeature("phc-trial-30");
            } else if (planType.equalsIgnoreCase("vitals")) {
                dataHelper.saveFeature("vitals-trial-30");
            }
                Toast.makeText(getActivity(), "Successfully subscribed to free trial", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "Please login your account to subscribe to free trial", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when is_feature_payed already reports a paid unlock. Otherwise it hands the SKU
     * to the billing helper, which presents the purchase flow.
     */
    public void inAppPurchase(String sku, String featureName) {
        if (!dataHelper.is_feature_payed()) {
            bch.launchPurchaseFlow(sku);
        }
    }

    /**
     * Builds a finish handler for the monthly plan and then launches MONTHLY_SUB through the
     * billing helper, but only while no paid unlock is recorded.
     */
    public void monthlySub() {
        if (!dataHelper.is_feature_payed()) {
            IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
                    = new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result,
                                                  Purchase purchase) {
                    // Returns early when mHelper has been cleared, so no result is handled after
                    // the helper is gone.
                    if (mHelper == null) return;


                    if (result.isFailure()) {
                        Toast.makeText(getActivity(), "Unable to subscribe.", Toast.LENGTH_SHORT).show();
                        return;
                    }


                    // Only a purchase whose SKU is MONTHLY_SUB is recorded. Any other successful
                    // SKU is ignored without a message.
                    if (purchase.getSku().equals(MONTHLY_SUB)) {
                        dataHelper.saveFeature("subscribed-monthly");
                        // The next two casts require the host activity to be HomeActivity. They
                        // move the user to the "Add Meds" screen and highlight the matching menu
                        // item.
                        Toast.makeText(getActivity(), "All Features Unlocked.", Toast.LENGTH_SHORT).show();
                        ((HomeActivity) getActivity()).onFragmentSelected("Add Meds");
                        ((HomeActivity) getActivity()).highlightMainMenu("AddMeds");
                    }
                }
            };

            bch.launchPurchaseFlow(MONTHLY_SUB);
        }
    }

    /**
     * Same flow as monthlySub, but for YEARLY_SUB, and it records "subscribed-yearly" on success.
     */
    public void yearlySub() {
        if (!dataHelper.is_feature_payed()) {
            IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
                    = new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result,
                                                  Purchase purchase) {
                    if (mHelper == null) return;


                    if (result.isFailure()) {
                        Toast.makeText(getActivity(), "Unable to subscribe.", Toast.LENGTH_SHORT).show();
                        return;
                    }


                    // The stored feature key "subscribed-yearly" is separate from the monthly key,
                    // so the two plans leave different records in DataHelper.
                    if (purchase.getSku().equals(YEARLY_SUB)) {
                        dataHelper.saveFeature("subscribed-yearly");
                        Toast.makeText(getActivity(), "All Features Unlocked.", Toast.LENGTH_SHORT).show();
                        ((HomeActivity) getActivity()).onFragmentSelected("Add Meds");
                        ((HomeActivity) getActivity()).highlightMainMenu("AddMeds");
                    }
                }
            };

            bch.launchPurchaseFlow(YEARLY_SUB);
        }
    }

    /**
     * Turns on IabHelper debug logging and starts setup. Only after setup succeeds, and only while
     * mHelper is still set, does it query the inventory into mGotInventoryListener.
     */
    public void checkinapp() {
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result) {
                                           if (!result.isSuccess()) {
                                               return;
                                           }

                                           // Have we been disposed of in the meantime? If so, quit.
                                           if (mHelper == null) return;

                                           // IAB is set up; query what is already subscribed.
                                           mHelper.queryInventoryAsync(mGotInventoryListener);
                                       }
                                   });
    }

    /**
     * Brings local subscription records in line with the store inventory. On a failed query it
     * changes nothing, so buttons keep their layout text and stored records remain as they were.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (!result.isFailure()) {
                // The store SKUs here match the ones the buttons pass to inAppPurchase. The local
                // record keys use a different format, so "remove_all_ads_yearly_subscription_9.95"
                // is saved as "remove-ads-yearly-9.95".
                boolean remove_ads_yearly = inventory.hasPurchase("remove_all_ads_yearly_subscription_9.95");
                boolean remove_ads_monthly = inventory.hasPurchase("remove_all_ads_monthly_subscription_1.95");
                boolean phc_yearly = inventory.hasPurchase("public_health_card_phc_yearly_4.95");
                boolean vitals_yearly = inventory.hasPurchase("vitals_yearly_subscription_4.95");

                // update the UI
                if (remove_ads_yearly) {
                    removeAdsYearBtn.setText("Subscribed");
                    dataHelper.saveFeatureSubs("remove-ads-yearly-9.95");
                } else {
                    dataHelper.deleteFeaturesSubs("remove-ads-yearly-9.95");
                }

                if (remove_ads_monthly) {
                    removeAdsMonthBtn.setText("Subscribed");
                    dataHelper.saveFeatureSubs("remove-ads-monthly-1.95");
                } else {
                    dataHelper.deleteFeaturesSubs("remove-ads-monthly-1.95");
                }

                if (phc_yearly) {
                    phcYearlyBtn.setText("Subscribed");
                    dataHelper.saveFeatureSubs("phc-yearly-4.95");
                } else {
                    dataHelper.deleteFeaturesSubs("phc-yearly-4.95");
                }

                if (vitals_yearly) {
                    vitalsYearlyBtn.setText("Subscribed");
                    dataHelper.saveFeatureSubs("vitals-yearly-4.95");
                } else {
                    dataHelper.deleteFeaturesSubs("vitals-yearly-4.95");
                }

                // The trial buttons are labeled from local DataHelper state, not from the store
                // inventory, because trials are recorded only by free30DaysTrial.
                if (dataHelper.phcTrialSubscribed()) {
                    phcFreeTrialBtn.setText("Subscribed");
                }

                if (dataHelper.vitalsTrialSubscribed()) {
                    vitalsFreeTrialBtn.setText("Subscribed");
                }
            }
        }
    };


}
