/*
 * Shows a full-screen ad page between launch and MainActivity. onCreate records the install date
 * in the MST preferences, sets a flag once 30 days have passed, and starts billing setup. Paying
 * users go straight to MainActivity; everyone else gets an interstitial ad that is shown as soon
 * as it loads. The page is left through the close, tutorial or remove-ads links, the back key, or
 * a background thread that counts twelve one-second ticks on the UI thread. Storage permissions
 * are requested through an AsyncTask, and checkinapp refreshes the stored subscription from the
 * billing inventory.
 */
package com.valrivik.modules;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.valrivik.MainActivity;
import com.valrivik.R;
import com.valrivik.database.DataHelper;
import com.valrivik.util.IabHelper;
import com.valrivik.util.IabResult;
import com.valrivik.util.Inventory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class InterstitialPage extends Activity {
    TextView btnClose;
    DataHelper dataHelper;
    /**
     * Null until onAdLoaded assigns it, and set back to null when loading fails.
     */
    InterstitialAd mInterstitialAd;
    /**
     * The single request code used for every permission request; onRequestPermissionsResult does
     * not check it.
     */
    private static final int PERMISSION_REQUEST = 100;
    IabHelper mHelper;
    /**
     * thrd2 is the countdown thread started at the end of onCreate and interrupted in onDestroy or
     * on its twelfth tick.
     */
    Thread thrd2; Boolean ad_loaded=false;
    String finalkey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial_page);

        // Starts the Mobile Ads SDK; the completion callback is empty, and the ad load below is
        // not placed inside it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // init confirmation
            }
        });
        dataHelper = new DataHelper(InterstitialPage.this);
        btnClose = (TextView)findViewById(R.id.close);
        // execute returns at once, so onCreate goes on without waiting for the permission
        // requests.
        new asyncAskPermission().execute();


        //------------ save install date in shared
        final Calendar c = Calendar.getInstance();
        // Dates are stored as yyyy/MM/dd strings; getCountOfDays parses the same pattern, so the
        // two must match.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        String formattedDate = df.format(c.getTime());
        SharedPreferences preferences = InterstitialPage.this.getSharedPreferences("MST", MODE_PRIVATE);
        String date_installation  = preferences.getString("date_installation", "");
        boolean isFirstInstall = isFirstInstall();
        // The date is written only when the app has not been updated since install and no date is
        // stored yet, so later launches keep the first value.
        if (isFirstInstall && date_installation.equalsIgnoreCase("")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("date_installation", formattedDate);
            editor.commit();
        }

        //------- check 30 days or not
        int countofdays = -1;
        try {
            // If parsing fails, countofdays keeps -1 and countofdaysabs below becomes 2.
            countofdays = getCountOfDays(formattedDate, formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Negates the day count and adds one, so a count of -29 gives 30 and sets the
        // passed_30_days flag.
        int countofdaysabs = -1 * (countofdays)+1;
        if(countofdaysabs >=30){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("passed_30_days", "true");
            editor.commit();
        }

        // The billing key comes from DataHelper, and finalkey keeps a copy of it in a field.
        String key = dataHelper.pubkey(dataHelper.PROP_SEQUENCE);
         finalkey = key;
        mHelper = new IabHelper(InterstitialPage.this, key);
        // Setup runs asynchronously and its success branch is empty; the paid check below reads
        // DataHelper instead of waiting for billing.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                if (result.isSuccess()){

                }

            }
        });


            // Paying users skip the ad entirely, and the return keeps the ad load, the link
            // listeners and the timer from being set up for a finishing activity.
            if(dataHelper.is_feature_payed()){

                Intent intent = new Intent(InterstitialPage.this, MainActivity.class);
                startActivity(intent);
                finish();
                return;
            }

            // Records the interstitial through DataHelper only for users who are not interstitial
            // subscribers.
            if(!dataHelper.is_interstitial_subscriber()) {
                dataHelper.saveInterstitial();
            }

            AdRequest adRequest = new AdRequest.Builder().build();

            // Loading is asynchronous, so the callbacks run after the rest of onCreate, including
            // the timer start.
            InterstitialAd.load(this,getString(R.string.ad_id_interstitial), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded( InterstitialAd interstitialAd) {
// The mInterstitialAd reference will be null until
// an ad is loaded.




                            mInterstitialAd = interstitialAd;
                            // The ad is shown the moment it loads.
                            mInterstitialAd.show(InterstitialPage.this);
                        }

                        @Override
                        public void onAdFailedToLoad( LoadAdError loadAdError) {
// Handle the error
                            mInterstitialAd = null;
                        }
                    });

                // Repeats the paid check after the load has been started; when it is true, the
                // page finishes.
                if(dataHelper.is_feature_payed()){

                    Intent intent = new Intent(InterstitialPage.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    // Unpaid users stay on this page until an exit path or the ad timer leaves it.
                }
        // The close, tutorial and remove-ads links all start MainActivity and finish this page, so
        // Back does not return to it.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InterstitialPage.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        TextView tutorial = (TextView)findViewById(R.id.tutorial);
        tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets link_to_remove_ads to true in the MST preferences before leaving; the
                // remove-ads link below writes the same flag.
                SharedPreferences preferences = InterstitialPage.this.getSharedPreferences("MST", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("link_to_remove_ads", "true");
                editor.commit();
                Intent intent = new Intent(InterstitialPage.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        TextView link_remove_ads = (TextView)findViewById(R.id.link_remove_ads);
        link_remove_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences = InterstitialPage.this.getSharedPreferences("MST", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("link_to_remove_ads", "true");
                editor.commit();
                Intent intent = new Intent(InterstitialPage.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

          // A one-element array, so the anonymous Runnable can increment the counter, which a
          // captured local int would not allow.
          int[] cnt={0};
         // Each loop sleeps one second and posts a tick to the UI thread; on the twelfth tick,
         // about twelve seconds in, the thread interrupts itself and opens MainActivity.
         thrd2=new Thread(){
            @Override
            public void run(){
                try {
                    while(!isInterrupted()){
                        // An interrupt during sleep throws InterruptedException, which ends the
                        // loop and the thread without further action.
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                // Checked on the UI thread before counting, so a tick does nothing
                                // while the thread's interrupt flag is set.
                                if (!thrd2.isInterrupted())
                                {
                                    cnt[0]++;
                                    if (cnt[0]>=12)
                                    {
                                        thrd2.interrupt();
                                        Intent intent = new Intent(InterstitialPage.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };
         thrd2.start();
    }
    /**
     * True when the package's first install time equals its last update time, that is, the app has
     * not been updated since install; a failed package lookup also returns true.
     */
    public boolean isFirstInstall() {
        try {
            return getApplication().getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplication().getPackageName(), 0).firstInstallTime
                    == getApplication().getApplicationContext().getPackageManager()
                    .getPackageInfo(getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting ends the sleep loop of the countdown thread.
        if (thrd2 != null && !thrd2.isInterrupted())
        {
            thrd2.interrupt();
        }

    }

    /**
     * Returns whole days from the later of createdDateString and today to expireDateString, both
     * in yyyy/MM/dd. For example, with a past created date and an expire date three days after
     * today, the result is 3; an expire date before the start gives a negative count.
     */
    public int getCountOfDays(String createdDateString, String expireDateString) throws ParseException {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date createdConvertedDate = null, expireCovertedDate = null, todayWithZeroTime = null;
        try {
            createdConvertedDate = dateFormat.parse(createdDateString);
            expireCovertedDate = dateFormat.parse(expireDateString);

            Date today = new Date();

            // Formatting and reparsing today drops the time of day, so the comparison uses
            // midnight.
            todayWithZeroTime = dateFormat.parse(dateFormat.format(today));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int cYear = 0, cMonth = 0, cDay = 0;

        // The start date is whichever is later, the created date or today.
        if (createdConvertedDate.after(todayWithZeroTime)) {
            Calendar cCal = Calendar.getInstance();
            cCal.setTime(createdConvertedDate);
            cYear = cCal.get(Calendar.YEAR);
            cMonth = cCal.get(Calendar.MONTH);
            cDay = cCal.get(Calendar.DAY_OF_MONTH);

        } else {
            Calendar cCal = Calendar.getInstance();
            cCal.setTime(todayWithZeroTime);
            cYear = cCal.get(Calendar.YEAR);
            cMonth = cCal.get(Calendar.MONTH);
            cDay = cCal.get(Calendar.DAY_OF_MONTH);


        }

        Calendar eCal = Calendar.getInstance();
        eCal.setTime(expireCovertedDate);

        int eYear = eCal.get(Calendar.YEAR);
        int eMonth = eCal.get(Calendar.MONTH);
        int eDay = eCal.get(Calendar.DAY_OF_MONTH);

        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();

        // clear() leaves hour, minute, second and millisecond at zero, so the difference spans
        // calendar dates only.
        date1.clear();
        date1.set(cYear, cMonth, cDay);
        date2.clear();
        date2.set(eYear, eMonth, eDay);

        long diff = date2.getTimeInMillis() - date1.getTimeInMillis();

        // Divides by the milliseconds in a day; the int cast drops any fraction toward zero.
        float dayCount = (float) diff / (24 * 60 * 60 * 1000);

        return ((int) dayCount);
    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(InterstitialPage.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * On API 23 and later, requests write and then read external storage permission whenever each
     * is not yet granted.
     */
    public void askPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(InterstitialPage.this, WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST);
                    if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {

                        requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE},
                                PERMISSION_REQUEST);
                    }
                      else {

                        requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST);
                    }

                }
            // read perm
            if (ContextCompat.checkSelfPermission(InterstitialPage.this, READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST);
                if (!shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {

                    requestPermissions(new String[]{READ_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST);
                }

            }
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; when it is denied and the system says a rationale
        // should be shown, write and then read permission are requested again.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {

                    requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {

                    requestPermissions(new String[]{READ_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST);
                }
            }

        }
    }
//--------------------------------------
    private class asyncAskPermission extends AsyncTask<String, Void, Boolean> {


        public asyncAskPermission() {
        }

        /**
         * Runs askPermission off the UI thread; the pre- and post-execute hooks are empty.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            askPermission();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {


        }
        @Override
        protected void onPreExecute() {


        }
    }
    /**
     * Enables billing debug logging, runs setup again and, on success, queries the inventory; the
     * answer goes to mGotInventoryListener.
     */
    public void checkinapp() {
    mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
            if (!result.isSuccess()) {
                return;
            }
            if (mHelper ==null) {
                Toast toast = Toast.makeText(InterstitialPage.this, "mHelper is null", Toast.LENGTH_SHORT);
                toast.show();
                    return;
            }
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    });
}
    /**
     * Turns the inventory into the stored subscription state. The monthly product is checked
     * first, then the yearly one. With neither, DataHelper.deleteFeatures is called; otherwise one
     * feature named subscribed-monthly or subscribed-yearly is saved.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A failed query leaves the stored features untouched.
            if (result.isFailure()) {
            } else {
                boolean monththnow = false;
                String sku="";
                if(inventory.hasPurchase("uunlock_remote_server_and_remove_all_ads_monthly_1.00")) {
                    monththnow = true;
                    sku= "monthly";
                }

                // the yearly subscription is only checked when there is no monthly one
                boolean yration = false;
                if(!monththnow && inventory.hasPurchase("uunlock_remote_server_and_remove_all_ads_yearly_4.95")) {
                    yration = true;
                    sku="yearly";
                }

                if((monththnow==false)&&(yration==false)) {
                    dataHelper.deleteFeatures();

                } else {
                        dataHelper.saveFeature("subscribed-"+sku);
                }
            }
        }
    };
}
