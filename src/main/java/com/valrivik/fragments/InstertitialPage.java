/*
 * Shows an upsell screen offering four subscriptions and a pro-features dialog, with ways to skip
 * to the startup page. onCreateView stores the host activity in the static ctx and creates a
 * billing helper only when Utils.isOnline reports a connection. Each purchase button checks
 * DataHelper's paid flag, then calls inAppPurchase with a product id, which repeats the check and
 * also needs the helper. Offline, a purchase tap shows its toast but starts no flow. Navigation
 * casts ctx to HomeActivity, so the host must be that activity.
 */
package com.valrivik.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.valrivik.IAB5.BillingClientHelper;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.dropbox.Utils;

public class InstertitialPage extends Fragment {

    /**
     * Static, so it is shared by all instances and overwritten by each onCreateView. The dialog
     * and the navigation listeners read it.
     */
    static Context ctx;
    BillingClientHelper bch;
    BillingClient billingClient;
    String MONTHLY_SUB ="unlock_features_monthly_4.95";
    String YEARLY_SUB="unlock_features_monthly_24.95";
    DataHelper dataHelper ;
    LinearLayout removeAdsYearBtn,removeAdsMonthBtn,vitalsYearlyBtn,phcYearlyBtn;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activiity_new_interstitial_page, container, false);

        ctx=getActivity();
        dataHelper = new DataHelper(getActivity());
        if(Utils.isOnline(getActivity()))
        {
            bch = new BillingClientHelper();
            billingClient =bch.initialize(getActivity());
        }


        TextView proFeaturesBtn =(TextView)view.findViewById(R.id.proFeaturesBtn) ;
        proFeaturesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pro_features_dialog();

            }
        });
        CheckBox show_startup_setting = (CheckBox) view.findViewById(R.id.show_startup_setting);
        // Fires on every change, checked or unchecked; isChecked is not read, so either toggle
        // goes to the startup page.
        show_startup_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                ((HomeActivity)ctx).onFragmentSelected("Startup Page");
            }
        });
        LinearLayout btnSkip =(LinearLayout)view.findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)ctx).onFragmentSelected("Startup Page");
            }
        });

         removeAdsYearBtn=(LinearLayout)view.findViewById(R.id.removeAdsYearBtn);
         removeAdsMonthBtn=(LinearLayout)view.findViewById(R.id.removeAdsMonthBtn);
         vitalsYearlyBtn=(LinearLayout)view.findViewById(R.id.vitalsYearlyBtn);
        phcYearlyBtn=(LinearLayout)view.findViewById(R.id.phcYearlyBtn);
        removeAdsYearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A single paid flag gates all four buttons, so any paid feature blocks every
                // purchase and shows the already-subscribed toast.
                if(!dataHelper.is_feature_payed())
                {
                    Toast.makeText(getActivity(),"Processing subscription...",Toast.LENGTH_SHORT).show();
                    inAppPurchase("remove_all_ads_yearly_subscription_9.95","remove-ads-yearly");
                }else
                {
                    Toast.makeText(getActivity(),"You are already subscribed.",Toast.LENGTH_SHORT).show();
                }
            }
        });
        removeAdsMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!dataHelper.is_feature_payed())
                {
                    Toast.makeText(getActivity(),"Processing subscription...",Toast.LENGTH_SHORT).show();
                    inAppPurchase("remove_all_ads_monthly_subscription_1.95","remove-ads-monthly");
                }else
                {
                    Toast.makeText(getActivity(),"You are already subscribed.",Toast.LENGTH_SHORT).show();
                }

            }
        });
        vitalsYearlyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!dataHelper.is_feature_payed())
                {
                    Toast.makeText(getActivity(),"Processing subscription...",Toast.LENGTH_SHORT).show();
                    inAppPurchase("vitals_yearly_subscription_4.95","vitals-yearly");
                }else
                {
                    Toast.makeText(getActivity(),"You are already subscribed.",Toast.LENGTH_SHORT).show();
                }

            }
        });
        phcYearlyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!dataHelper.is_feature_payed())
                {
                    Toast.makeText(getActivity(),"Processing subscription...",Toast.LENGTH_SHORT).show();
                    inAppPurchase("public_health_card_phc_yearly_4.95","phc-yearly");
                }else
                {
                    Toast.makeText(getActivity(),"You are already subscribed.",Toast.LENGTH_SHORT).show();
                }

            }
        });
        return view;
    }
    /**
     * Starts the billing purchase flow for productId only when nothing is paid yet. Otherwise it
     * returns with no message.
     */
    public void inAppPurchase(String productId,String featureKey)
    {
        // the billing helper only exists when the device was online at creation
        if (!dataHelper.is_feature_payed() && bch != null)
        {
            bch.launchPurchaseFlow(productId);
        }
    }
    /**
     * Builds the pro-features dialog from its layout, with a close label that dismisses it. The
     * dialog is shown only while the host activity is not finishing.
     */
    private void pro_features_dialog()
    {
        final Dialog dialog = new Dialog(ctx);
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_pro_features);
        TextView btnFeatureClose = (TextView)dialog.findViewById(R.id.btnFeatureClose);
        btnFeatureClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Showing a dialog on a finishing activity can fail. Any BadTokenException from show() is
        // swallowed below, so the dialog just doesn't appear.
        if(!((Activity) ctx).isFinishing())
        {
            //show dialog
            try
            {
                if(!dialog.isShowing())
                {
                    dialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }
}
