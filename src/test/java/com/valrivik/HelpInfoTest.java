/*
 * Exercises the help and information screens of HomeActivity under Robolectric: feedback mail, the
 * rating prompt, About Us, What's New, Have You Tried, the drawer's update badge and store links,
 * the update notification and the remote-config update dialog. Screens are reached by drawer label
 * or by clicking through them. Outgoing mail is read back from the chooser intent the activity
 * starts. Update checks are driven either by writing a version file into the shared server data
 * folder before a new HomeActivity is built, or by setting Firebase Remote Config defaults before
 * it starts.
 */
package com.valrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.fragments.AboutUs;
import com.valrivik.fragments.HaveYouTried;
import com.valrivik.fragments.Help;
import com.valrivik.fragments.PublicHealthCard;
import com.valrivik.fragments.StartupPage;
import com.valrivik.fragments.WhatsNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;


/** Help & Feedback, About Us, What's New, Have You Tried and the update checks. */
@RunWith(RobolectricTestRunner.class)
public class HelpInfoTest {

    /** The server stand-in's data folder; one server per JVM, shared through system properties. */
    static final File DATA;

    static {
        DATA = StubServerListener.data("");
    }

    /**
     * The Robolectric application, fetched fresh before each test; it is used for preferences, the
     * database and system services without building an activity.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Each call builds and resumes a new activity, so its startup checks run again; the
     * update-badge test relies on this after republishing the version.
     */
    HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The static form takes the activity as an argument, since this class builds several
     * activities instead of keeping one in a field.
     */
    static Fragment open(HomeActivity home, String label) {
        home.onFragmentSelected(label);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Fragment shown(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The intent a chooser was started with. */
    static Intent chosen(HomeActivity home) {
        // getNextStartedActivity takes the oldest started intent off Robolectric's queue, so each
        // call consumes one; the mail itself sits inside the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void goodFeedbackAsksForARatingAndMailsTheVersionHistory() {
        // Seeds one earlier version, which the feedback body must list before the current
        // 11.7.164.
        new DataHelper(app).insertVersionHistory(versionRow("11.6.100"));
        app.getSharedPreferences("MST", Context.MODE_PRIVATE).edit()
                .putBoolean("skip_ask_permission", true).putBoolean("demo_mode", true).commit();
        // MainActivity runs once with these MST preferences set before the home screen is built.
        Robolectric.buildActivity(MainActivity.class).setup();

        HomeActivity home = home();
        View help = open(home, "Help & Feedback").getView();
        help.findViewById(R.id.goodBtn).performClick();
        ((RadioButton) help.findViewById(R.id.bugRdBtn)).setChecked(true);
        ((EditText) help.findViewById(R.id.ExperienceEdtTxt)).setText("Works well");
        help.findViewById(R.id.sendFeedBack).performClick();

        // A good reaction and the bug category give a subject naming the category and a body with
        // the reaction, experience text and version history.
        Intent mail = chosen(home);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("MST Feedback (Bug)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Reaction: Good\nExperience: Works well"));
        assertTrue(body, body.contains("App Version History: 11.6.100, 11.7.164\n"));
        assertTrue(body, body.contains("Registered to Remote Server: NO"));

        // A good reaction also shows a rating dialog, whose positive button opens the app's store
        // page.
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.valrivik",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    static ContentValues versionRow(String version) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        return values;
    }

    @Test
    public void feedbackIsNotSentUntilReactionTextAndCategoryAreGiven() {
        HomeActivity home = home();
        View help = open(home, "Help & Feedback").getView();
        // Only the last reaction pressed counts: ok then bad yields "Reaction: Bad".
        help.findViewById(R.id.okBtn).performClick();
        help.findViewById(R.id.badBtn).performClick();
        ((EditText) help.findViewById(R.id.ExperienceEdtTxt)).setText("Slow");
        help.findViewById(R.id.sendFeedBack).performClick();
        assertEquals("Please select one in Radio Button Group.", ShadowToast.getTextOfLatestToast());
        // With no category chosen, the refusal is a toast and no chooser is started.
        assertNull(shadowOf(home).getNextStartedActivity());

        ((RadioButton) help.findViewById(R.id.othersRdBtn)).setChecked(true);
        help.findViewById(R.id.sendFeedBack).performClick();
        String body = chosen(home).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Reaction: Bad\n"));
        // A bad reaction shows no rating dialog, unlike the good one.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutUsFromTheDrawerShowsTheVersionAndItsRateDialogLeadsToHelp() {
        HomeActivity home = home();
        // The drawer row is reached through the nav_menu list, the same path a user takes.
        StartTest.clickMenuRow((ExpandableListView) home.findViewById(R.id.nav_menu), "About Us");
        Fragment about = shown(home);
        assertTrue(about instanceof AboutUs);
        assertEquals("Version 11.7.164", ((TextView) about.getView().findViewById(R.id.version)).getText().toString());

        about.getView().findViewById(R.id.rate).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.goToFeedback).performClick();
        assertTrue(shown(home) instanceof Help);
        // Moving to Help also updates the activity's fragname label.
        assertEquals("Help & Feedback", home.fragname);
        assertFalse(rate.isShowing());
    }

    @Test
    public void whatsNewFromTheStartPageMailsFeedbackAndLeadsToHaveYouTried() {
        HomeActivity home = home();
        assertTrue(shown(home) instanceof StartupPage);
        // The start page's What's New button replaces itself in the container, so the next shown()
        // returns WhatsNew.
        shown(home).getView().findViewById(R.id.whatsNew).performClick();
        View whatsNew = shown(home).getView();
        assertTrue(shown(home) instanceof WhatsNew);

        ((EditText) whatsNew.findViewById(R.id.iLikeEdtxt)).setText("graphs");
        whatsNew.findViewById(R.id.submitBtn).performClick();
        Intent mail = chosen(home);
        assertEquals("MST What's New", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("What I like: \ngraphs\n"));

        whatsNew.findViewById(R.id.triedBtn).performClick();
        Fragment tried = shown(home);
        assertTrue(tried instanceof HaveYouTried);
        assertTrue(((TextView) tried.getView().findViewById(R.id.txtPHC)).getText().toString()
                .startsWith("\u2022 Public Health Card"));
        // The Have You Tried screen links straight to the Public Health Card.
        tried.getView().findViewById(R.id.goToPHC).performClick();
        assertTrue(shown(home) instanceof PublicHealthCard);
    }

    /** The badge of the drawer's "Check for Updates" row, scrolled into view. */
    static TextView updateBadge(HomeActivity home) {
        ExpandableListView menu = home.findViewById(R.id.nav_menu);
        int flat = 0;
        // Walks flat positions from 0 until the row text matches; calling equals on the constant
        // also copes with a null item.
        while (!"Check for Updates".equals(menu.getItemAtPosition(flat))) {
            flat++;
        }
        // Scrolling the row into view first matters, because the list only creates views for
        // visible rows.
        menu.setSelection(flat);
        shadowOf(Looper.getMainLooper()).idle();
        // Child views are indexed from the first visible position, so the flat position is shifted
        // by it before the lookup.
        return menu.getChildAt(flat - menu.getFirstVisiblePosition()).findViewById(R.id.new_update);
    }

    static void publishVersion(String versionCode) throws Exception {
        // The version is written into the shared server data folder, where the app's version
        // request reads it.
        File file = new File(DATA, "apk/mst_version.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"android_version\":\"" + versionCode + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Lets Volley's replies arrive for up to two seconds, or until the badge shows. */
    static void awaitReplies(HomeActivity home) throws Exception {
        // updateBadge idles the main looper on every call, so Volley replies get delivered while
        // this loop waits.
        for (int i = 0; i < 40 && updateBadge(home).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void updateBadgeShowsOnlyForANewerVersionAndTheRowOpensTheStore() throws Exception {
        // 164, matching the last part of the version the app shows, leaves the badge hidden, so
        // the wait runs its full two seconds before the GONE check.
        publishVersion("164");
        HomeActivity home = home();
        awaitReplies(home);
        assertEquals(View.GONE, updateBadge(home).getVisibility());

        // 165 is one newer, so the second activity's check shows the badge.
        publishVersion("165");
        home = home();
        awaitReplies(home);
        assertEquals(View.VISIBLE, updateBadge(home).getVisibility());

        StartTest.clickMenuRow((ExpandableListView) home.findViewById(R.id.nav_menu), "Check for Updates");
        assertEquals("https://play.google.com/store/apps/details?id=com.valrivik",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateNotificationComparesTheStoreVersionPartByPart() {
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UpdateNotificationPublisher publisher = new UpdateNotificationPublisher();
        publisher.context = app;
        // The inner task is created on the publisher and handed version strings directly, with no
        // network involved.
        publisher.new checkVersion().onPostExecute("11.7.164-beta");
        // A "-beta" suffix on the current version posts no notification with id 5.
        assertNull(shadowOf(nm).getNotification(5));
        // Comparing part by part, 11.10.0 is newer than 11.7.164 because 10 > 7; as plain strings
        // "10" would sort before "7".
        publisher.new checkVersion().onPostExecute("11.10.0");
        assertNotNull(shadowOf(nm).getNotification(5));
    }

    @Test
    public void anOtherAppsRowOpensTheStoresSearchForThatApp() {
        HomeActivity home = home();
        StartTest.clickMenuRow((ExpandableListView) home.findViewById(R.id.nav_menu), "Expense Tracker");
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store search carries the row's name URL-encoded, so its space becomes %20.
        assertEquals("https://play.google.com/store/search?q=Expense%20Tracker&c=apps", store.getDataString());
    }

    @Test
    public void homeAsksForAnUpdateOnlyWhenTheRemoteConfigRequiresANewerVersion() {
        // With no remote config set, startup shows no update dialog.
        home();
        assertNull(ShadowDialog.getLatestDialog());

        Map<String, Object> remote = new HashMap<>();
        remote.put("force_update_required", true);
        remote.put("force_update_current_version", "11.7.165");
        remote.put("force_update_store_url", "https://store.example/update");
        // The activity reads these values as remote config defaults; 11.7.165 is one step past the
        // running 11.7.164.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        HomeActivity home = home();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(update);
        // Accepting the dialog opens the store URL taken from the config, not the app's own store
        // link.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://store.example/update", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeAsksForAnUpdateWhenTheRequiredVersionHasATwoDigitPart() {
        Map<String, Object> remote = new HashMap<>();
        remote.put("force_update_required", true);
        // A part-by-part comparison treats the two-digit 10 as greater than 7, so 11.10.0 counts
        // as newer than 11.7.164 and the dialog must appear.
        remote.put("force_update_current_version", "11.10.0");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        home();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
