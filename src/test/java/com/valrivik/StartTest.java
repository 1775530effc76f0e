/*
 * Drives MainActivity under Robolectric and checks which single activity it starts for different
 * states: "MST" preferences, a granted storage permission, a saved feature or an old backup file.
 * Some tests then press a button on the chosen page and launch again, to see the preference it
 * wrote change the next route. launch() builds a new MainActivity on each call and takes its one
 * started intent, and target() reduces that intent to a class name for comparison. The last test
 * skips the router and checks HomeActivity's first fragment and its drawer.
 */
package com.valrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.valrivik.activities.HomeActivity;
import com.valrivik.activities.PermissionPage;
import com.valrivik.activities.Registration;
import com.valrivik.activities.Walkthrough;
import com.valrivik.database.DataHelper;
import com.valrivik.fragments.StartupPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The app's start: MainActivity routes to the permission page, registration, demo, walkthrough or home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Set again in setUp before every test, so each test starts from Robolectric's new application
     * state.
     */
    Application app;
    /**
     * The preferences the router reads: tests seed keys here to pick a route, and read them back
     * to see what a page saved.
     */
    SharedPreferences mst;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mst = app.getSharedPreferences("MST", Context.MODE_PRIVATE);
    }

    /** Launches MainActivity and returns the one activity it starts (it starts no other). */
    Intent launch() {
        // setup() runs the lifecycle through resume, so MainActivity has already picked its route
        // when this returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        // getNextStartedActivity removes what it returns, so a second non-null result would mean
        // MainActivity started two activities.
        assertNull(shadowOf(main).getNextStartedActivity());
        return started;
    }

    static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstLaunchAsksPermissionThenSkipLeadsToRegistrationAndDemo() {
        // No preferences and no granted permission: the permission page comes first.
        assertEquals(PermissionPage.class.getName(), target(launch()));

        PermissionPage page = Robolectric.buildActivity(PermissionPage.class).setup().get();
        // Skipping stores skip_ask_permission and sends the user back to MainActivity, which now
        // gets past the permission check and, with no login id, picks Registration.
        page.findViewById(R.id.btn_skip).performClick();
        assertTrue(mst.getBoolean("skip_ask_permission", false));
        assertEquals(MainActivity.class.getName(), target(shadowOf(page).getNextStartedActivity()));

        assertEquals(Registration.class.getName(), target(launch()));

        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        registration.findViewById(R.id.tv_demo).performClick();
        assertTrue(mst.getBoolean("demo_mode", false));
    }

    @Test
    public void grantedPermissionSkipsThePermissionPage() {
        // With the permission granted, the skip flag is not needed to reach Registration.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(Registration.class.getName(), target(launch()));
    }

    @Test
    public void demoLaunchesAreCountedAndTheTenthGoesToRegistration() {
        mst.edit().putBoolean("skip_ask_permission", true).putBoolean("demo_mode", true).commit();
        assertEquals(HomeActivity.class.getName(), target(launch()));
        // Reading with a default of 1 still needs a stored 2, so the first demo launch must write
        // the counter.
        assertEquals(2, mst.getInt("demo_count_counter", 1));

        // Seeding 10 shows where the count stops: this launch leaves demo and goes to Registration
        // instead of HomeActivity.
        mst.edit().putInt("demo_count_counter", 10).commit();
        assertEquals(Registration.class.getName(), target(launch()));
    }

    @Test
    public void loggedInLaunchGoesToWalkthroughUntilItIsDone() {
        // A login id without the Walkthrough flag sends the user to the walkthrough.
        mst.edit().putBoolean("skip_ask_permission", true).putString("login_response_id", "7").commit();
        assertEquals(Walkthrough.class.getName(), target(launch()));

        Walkthrough walkthrough = Robolectric.buildActivity(Walkthrough.class).setup().get();
        // Skipping sets the Walkthrough flag, so the launch after it goes straight to
        // HomeActivity.
        walkthrough.findViewById(R.id.btn_skip).performClick();
        assertTrue(mst.getBoolean("Walkthrough", false));
        assertEquals(HomeActivity.class.getName(), target(shadowOf(walkthrough).getNextStartedActivity()));

        assertEquals(HomeActivity.class.getName(), target(launch()));
    }

    @Test
    public void aSubscriberWhoFinishedTheWalkthroughGetsHomeOnce() {
        // With a monthly subscription saved and the walkthrough done, launch() also proves no
        // second activity follows HomeActivity.
        new DataHelper(app).saveFeature("subscribed-monthly");
        mst.edit().putBoolean("skip_ask_permission", true).putString("login_response_id", "7").putBoolean("Walkthrough", true).commit();
        assertEquals(HomeActivity.class.getName(), target(launch()));
    }

    @Test
    public void theFirstLoggedInLaunchRestoresTheMedicinesOfAnOldAutoBackup() throws Exception {
        File auto = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "auto");
        auto.mkdirs();
        // a backup made before Medicine had medicine_notes and the columns added after it
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(auto, "auto-2019-05-01.db"), null);
        old.execSQL("CREATE TABLE Medicine(id INTEGER PRIMARY KEY, uid INTEGER, name TEXT, does_amount TEXT, does_per_day TEXT,"
                + " stop INTEGER, note TEXT, w_insurance TEXT, wo_insurance TEXT, start_time DATETIME, at TEXT, schedule TEXT,"
                + " status TEXT, created_date TEXT, Extra TEXT)");
        // Only id, uid, name and Extra are filled; every other old column stays NULL.
        old.execSQL("INSERT INTO Medicine(id, uid, name, Extra) VALUES (1, 2, 'Aspirin', '')");
        old.close();
        mst.edit().putBoolean("skip_ask_permission", true).putString("login_response_id", "7").commit();

        // The route comes only after the backup has been handled off the main looper, so this
        // polls for up to 20 seconds instead of using launch().
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServerListener.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Walkthrough.class.getName(), target(shadowOf(main).getNextStartedActivity()));
        // One Aspirin row shows that the old row was copied into the current schema despite the
        // missing columns.
        assertEquals(1, new DataHelper(app).getAnyCount("SELECT * FROM Medicine WHERE name='Aspirin'"));
    }

    /**
     * Looks for a child row whose adapter item equals the label, in every group of the drawer, and
     * throws an AssertionError if none matches.
     */
    static void clickMenuRow(ExpandableListView menu, String label) {
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < menu.getExpandableListAdapter().getChildrenCount(g); c++) {
                if (label.equals(menu.getExpandableListAdapter().getChild(g, c))) {
                    // The group is expanded first because a collapsed group's children have no
                    // flat list position.
                    menu.expandGroup(g);
                    int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // A click at the flat position, with a null view and id 0, reaches the list's
                    // child-click handling.
                    menu.performItemClick(null, flat, 0);
                    return;
                }
            }
        }
        throw new AssertionError("no menu row " + label);
    }

    @Test
    public void homeOpensTheStartPageAndTheDrawerWelcomeRowShowsIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof StartupPage);
        assertTrue(shown.isVisible());

        ExpandableListView menu = home.findViewById(R.id.nav_menu);
        assertTrue(menu.getExpandableListAdapter().getGroupCount() > 0);
        clickMenuRow(menu, "Welcome");
        // The fragment change that the row click starts runs only when the main looper is drained.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Startup Page", home.fragname);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StartupPage);
    }
}
