/*
 * Drives HomeActivity under Robolectric to check how purchase buttons, free-trial buttons and the
 * interstitial page change what DataHelper reports as subscribed, which rows land in tblfeatures
 * and which startup-page rows are shown. Each test gets a fresh activity from setUp, moves between
 * pages with open and presses buttons with click. Both helpers drain the main looper, so toasts,
 * fragment changes and database writes are done before the assertions run. A test that wants a
 * paid purchase queues an OK answer on BillingClient just before its click, and tearDown puts back
 * USER_CANCELED for the next test.
 */
package com.valrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.database.SQLitHelper;
import com.valrivik.fragments.StartupPage;
import com.valrivik.fragments.UnlockAllFeatures;
import com.valrivik.modules.InterstitialPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

/**
 * Subscriptions, free trials and the interstitial screen. The billing stand-in
 * answers unpaid (a purchase flow ends cancelled) unless a test sets the next purchase's result.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    /**
     * The app's "MST" preferences; tests write login_response_id here to count as logged in.
     */
    SharedPreferences mst;
    DataHelper dataHelper;
    HomeActivity home;

    @Before
    public void setUp() {
        mst = RuntimeEnvironment.getApplication().getSharedPreferences("MST", Context.MODE_PRIVATE);
        dataHelper = new DataHelper(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so the navigation menu and
        // container exist before any click.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        BillingClient.answerNextPurchaseWith(BillingClient.BillingResponseCode.USER_CANCELED);
    }

    static void idle() {
        // Runs every task waiting on the paused main looper; without it, work posted by a click or
        // a page change would not have happened yet when the next assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment open(String label) {
        home.onFragmentSelected(label);
        idle();
        // Returns whichever fragment now sits in the container, so callers can check which page
        // the label really opened.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    void click(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    int featureRows() {
        // Counts the tblfeatures rows where purchases and trials are recorded; try-with-resources
        // closes the cursor.
        try (Cursor c = new SQLitHelper(home).getReadableDatabase().rawQuery("SELECT subsdate FROM tblfeatures", null)) {
            return c.getCount();
        }
    }

    int startupRow(int id) {
        // Reopening the startup page re-renders its rows, so the visibility returned reflects the
        // current subscription state.
        assertTrue(open("Startup Page") instanceof StartupPage);
        return home.findViewById(id).getVisibility();
    }

    @Test
    public void drawerRowOpensSubscriptionsAndAPurchaseAttemptLeavesTheFeatureLocked() {
        StartTest.clickMenuRow(home.findViewById(R.id.nav_menu), "Public Health Record");
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UnlockAllFeatures);

        click(R.id.phcYearlyBtn);
        // The cancelled purchase still shows the processing toast, but nothing is stored: no
        // subscription, no tblfeatures row, and the extra startup row stays gone.
        assertEquals("Processing subscription...", ShadowToast.getTextOfLatestToast());
        assertFalse(dataHelper.PHCSubscribed());
        assertEquals(0, featureRows());
        assertEquals(View.GONE, startupRow(R.id.additional_row));
    }

    @Test
    public void aPurchaseSetByTheTestUnlocksExactlyThatFeatureAndIsReportedForTheUser() throws Exception {
        // The login id is the key under which the bought package is recorded in
        // store/packages.properties, checked below.
        mst.edit().putString("login_response_id", "41").commit();
        open("Vitals Records");
        BillingClient.answerNextPurchaseWith(BillingClient.BillingResponseCode.OK);
        click(R.id.vitalsYearlyBtn);

        // The toast joins the product id with " Features Unlocked"; only the vitals flag turns on,
        // not PHC or all features.
        assertEquals("vitals-yearly-4.95 Features Unlocked", ShadowToast.getTextOfLatestToast());
        assertTrue(dataHelper.VitalsSubscribed());
        assertFalse(dataHelper.PHCSubscribed());
        assertFalse(dataHelper.is_feature_payed());
        Properties packages = new Properties();
        // Reads the properties file from the data folder that StubServerListener.data resolves.
        try (FileInputStream in = new FileInputStream(StubServerListener.data("store/packages.properties"))) {
            packages.load(in);
        }
        assertEquals("vitals-yearly-4.95", packages.getProperty("41"));

        // Reopened, the legacy inventory query finds no billing service and keeps what was bought.
        open("Remove Ads");
        assertTrue(dataHelper.VitalsSubscribed());
        assertEquals(View.VISIBLE, startupRow(R.id.third_row));
        assertEquals(View.GONE, startupRow(R.id.additional_row));
    }

    @Test
    public void unlockingAllFeaturesBlocksEveryFurtherPurchase() {
        open("In-App Subscriptions");
        BillingClient.answerNextPurchaseWith(BillingClient.BillingResponseCode.OK);
        click(R.id.monthly_sub);
        assertTrue(dataHelper.is_feature_payed());
        assertTrue(dataHelper.PHCSubscribed());

        // A second OK answer is queued, so a remove-ads purchase would succeed if it were started;
        // the false result therefore comes from the all-features purchase blocking it, not from a
        // cancelled flow.
        BillingClient.answerNextPurchaseWith(BillingClient.BillingResponseCode.OK);
        click(R.id.removeAdsYearBtn);
        assertFalse(dataHelper.removeAdsYearlySubscribed());
        click(R.id.yearly_sub);
        assertEquals("You are already subscribed.", ShadowToast.getTextOfLatestToast());
        // Still one row: neither blocked attempt wrote anything.
        assertEquals(1, featureRows());
    }

    @Test
    public void aFreeTrialStartsOnlyWhenLoggedInAndOnlyOnce() {
        open("In-App Subscriptions");
        click(R.id.phcFreeTrialBtn);
        // setUp stores no login id, so the trial is refused and no trial flag is set.
        assertEquals("Please login your account to subscribe to free trial", ShadowToast.getTextOfLatestToast());
        assertFalse(dataHelper.phcTrialSubscribed());

        mst.edit().putString("login_response_id", "42").commit();
        click(R.id.vitalsFreeTrialBtn);
        assertEquals("Successfully subscribed to free trial", ShadowToast.getTextOfLatestToast());
        assertTrue(dataHelper.vitalsTrialSubscribed());
        assertFalse(dataHelper.phcTrialSubscribed());
        assertTrue(dataHelper.VitalsSubscribed());
        assertFalse(dataHelper.PHCSubscribed());

        // A second press of the same trial button is refused and adds no second tblfeatures row.
        click(R.id.vitalsFreeTrialBtn);
        assertEquals("You are already subscribed to free trial.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, featureRows());
        assertEquals(View.VISIBLE, startupRow(R.id.third_row));
    }

    @Test
    public void aTrialBegunThirtyDaysAgoHasEndedAndIsNotOfferedAgain() {
        // Begins the trial exactly 30 days back; a test run on a March 31 therefore dates it on
        // March 1.
        Calendar began = Calendar.getInstance();
        began.add(Calendar.DAY_OF_YEAR, -30);
        ContentValues trial = new ContentValues();
        // Locale.US keeps the digits of the yyyy-MM-dd date ASCII whatever the device locale.
        trial.put("subsdate", "phc-trial-30 " + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(began.getTime()));
        new SQLitHelper(home).getWritableDatabase().insert("tblfeatures", null, trial);
        assertFalse(dataHelper.PHCSubscribed());
        assertEquals(View.GONE, startupRow(R.id.additional_row));

        mst.edit().putString("login_response_id", "42").commit();
        open("In-App Subscriptions");
        click(R.id.phcFreeTrialBtn);
        // The ended trial still counts as used, so the button answers as if subscribed and adds no
        // row.
        assertEquals("You are already subscribed to free trial.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, featureRows());
    }

    /** Whether the page started MainActivity (it may start other activities too, such as a permission request). */
    static boolean startedMain(InterstitialPage page) {
        boolean toMain = false;
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue
        // and a later call sees only activities started after it.
        for (Intent next; (next = shadowOf(page).getNextStartedActivity()) != null; ) {
            // The or-assignment keeps draining after a match instead of stopping early.
            toMain |= next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        }
        return toMain;
    }

    @Test
    public void interstitialScreenWaitsForAnUnpaidUserToLeaveForMainActivity() {
        ActivityController<InterstitialPage> controller = Robolectric.buildActivity(InterstitialPage.class).setup();
        idle();
        InterstitialPage page = controller.get();
        // After setup and a drained looper, an unpaid user's page neither starts MainActivity nor
        // finishes by itself.
        assertFalse(startedMain(page));
        assertFalse(page.isFinishing());
        assertTrue(dataHelper.is_interstitial_subscriber());

        // startedMain already emptied the queue above, so the MainActivity start found next can
        // only come from this click, which also stores the string "true" under link_to_remove_ads.
        page.findViewById(R.id.link_remove_ads).performClick();
        assertEquals("true", mst.getString("link_to_remove_ads", ""));
        assertTrue(startedMain(page));
        controller.destroy();
    }
}
