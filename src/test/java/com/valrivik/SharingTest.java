package com.valrivik;

import static com.valrivik.StubServerListener.post;
import static com.valrivik.StubServerListener.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.database.SQLitHelper;
import com.valrivik.fragments.SharePage;
import com.valrivik.fragments.SharedPublicHealthCard;
import com.valrivik.fragments.SharedSummary;
import com.valrivik.fragments.SharedVitalsViewPage;
import com.valrivik.fragments.StartupPage;
import com.valrivik.utils.DateUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Sharing records between two accounts on the stand-in: invite, fetch and view, remove access, push updates. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    HomeActivity home;
    SQLiteDatabase sql;
    SharedPreferences mst;
    String aEmail, aId, bEmail, bId;

    static String account(String email) throws Exception {
        return new JSONObject(post("/MST1/admin/wsregistration.php", "email", email, "password", "secret1", "user_name", "Ann"))
                .getJSONObject("info").getString("id");
    }

    /**
     * Retrofit's platform as it was before setUp, put back after each test.
     */
    Object jvmPlatform;

    /**
     * On a device Retrofit answers on the main thread (its Android platform); on this JVM it would
     * answer on OkHttp's own thread, where the app's toasts can't be made. Sets the platform
     * Retrofit uses and returns the one it had.
     */
    static Object retrofitPlatform(Object platform) throws Exception {
        // Writes Retrofit's static PLATFORM field through Unsafe's static base and offset instead
        // of Field.set. The old value is read first and returned, so the caller can put it back
        // later.
        Field field = Class.forName("retrofit2.Platform").getDeclaredField("PLATFORM");
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        Object base = unsafe.staticFieldBase(field);
        long offset = unsafe.staticFieldOffset(field);
        Object old = unsafe.getObject(base, offset);
        unsafe.putObject(base, offset, platform);
        return old;
    }

    @After
    public void tearDown() throws Exception {
        // Restores the platform saved in setUp, so later tests get Retrofit's JVM behaviour again.
        retrofitPlatform(jvmPlatform);
    }

    @Before
    public void setUp() throws Exception {
        // Builds Retrofit's non-public Android platform through its no-argument constructor.
        Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
        android.setAccessible(true);
        jvmPlatform = retrofitPlatform(android.newInstance());
        // the app's CSV folder is hard-coded under the device's external storage, which the provider's paths cover
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        StubServerListener.forgetFileProviderPaths();
        aEmail = "a" + System.nanoTime() + "@mail.example";
        bEmail = "b" + System.nanoTime() + "@mail.example";
        // Both accounts are registered fresh for each test.
        aId = account(aEmail);
        bId = account(bEmail);
        mst = RuntimeEnvironment.getApplication().getSharedPreferences("MST", Context.MODE_PRIVATE);
        // A is signed in before HomeActivity is built, so the home starts as A.
        logInAs(aId, aEmail);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A writable handle on the app's own database, used to seed and clear tables directly.
        sql = new SQLitHelper(home).getWritableDatabase();
    }

    /**
     * Only the preferences change and the running home is kept, so screens opened afterwards read
     * the new id and email.
     */
    void logInAs(String id, String email) {
        mst.edit().putString("login_response_id", id).putString("login_response_email", email).commit();
    }

    /** A's records: a medicine due today, an allergy and a pulse reading. */
    void myRecords(String medicine) {
        // All rows belong to the primary user's local id. The schedule row uses the home's header
        // date so it counts as due today; the pulse reading goes through saveNewTest with the
        // app's date and timestamp formats.
        int me = new DataHelper(home).getPrimaryUser().get(0).id;
        Date now = new Date();
        String timestamp = new SimpleDateFormat(DateUtil.getTimeStampFormat()).format(now);
        ContentValues cv = new ContentValues();
        cv.put("uid", me);
        cv.put("name", medicine);
        cv.put("does_amount", "250 mg");
        // The new Medicine row id links the schedule row to that medicine.
        long mid = sql.insert("Medicine", null, cv);
        cv = new ContentValues();
        cv.put("mid", mid);
        cv.put("uid", me);
        cv.put("date", home.getHeaderDate());
        cv.put("dose_qty", "1");
        cv.put("time", "08:00 AM");
        cv.put("timestamp", timestamp);
        cv.put("status", "P");
        sql.insert("Schedule", null, cv);
        cv = new ContentValues();
        cv.put("user_id", me);
        cv.put("allergy", "Peanuts");
        sql.insert("Allergies", null, cv);
        cv = new ContentValues();
        cv.put("uid", me);
        cv.put("test", "Pulse Rate");
        cv.put("result", "72");
        cv.put("unit", "bpm");
        cv.put("date", new SimpleDateFormat(DateUtil.getDateFormat()).format(now));
        cv.put("time", "08:00 AM");
        cv.put("timestamp", timestamp);
        new DataHelper(home).saveNewTest(cv);
    }

    /**
     * Switches fragments by label as the app's menu does, drains the main looper so the change
     * takes effect, and returns what the container then holds.
     */
    Fragment open(String label) {
        home.onFragmentSelected(label);
        shadowOf(Looper.getMainLooper()).idle();
        return shown();
    }

    Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Fills recipient 1 on the Share screen with all three categories and sends it. */
    View invite(String email, String code) {
        View page = open("Share").getView();
        type(page, R.id.edtEmailAddress, email);
        type(page, R.id.edtCode, code);
        ((CheckBox) page.findViewById(R.id.cbHealthCards)).setChecked(true);
        ((CheckBox) page.findViewById(R.id.cbSummaryMeds)).setChecked(true);
        ((CheckBox) page.findViewById(R.id.cbVitals)).setChecked(true);
        // Sending is asynchronous, so callers wait for the resulting toast.
        page.findViewById(R.id.send_invite).performClick();
        return page;
    }

    void inviteB() throws Exception {
        invite(bEmail, "4321");
        waitFor(() -> "You have successfully sent an invitation".equals(ShadowToast.getTextOfLatestToast()));
        // A successful invite leaves exactly one ShareSetting row on A's side.
        assertEquals(1, shareSettings());
    }

    int shareSettings() {
        return new DataHelper(home).getShareSettings("SELECT * FROM ShareSetting").size();
    }

    /** As the signed-in user, asks for what the sharer shared in a category on the Share screen. */
    void fetch(String sharerEmail, String code, int button) {
        // Switches the page to the shared-with-me form before filling in the sharer's email and
        // code; button chooses the category (summary, public health card or vitals).
        View page = open("Share").getView();
        page.findViewById(R.id.sharedWithMeBtn).performClick();
        type(page, R.id.edtSharerEmail, sharerEmail);
        type(page, R.id.edtSharerCode, code);
        page.findViewById(button).performClick();
    }

    /**
     * Concatenates the text of every TextView under the view, depth first, each followed by "|",
     * so a check like contains("Amoxil|") finds a label ending in that text.
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * Deletes the children first because a directory must be empty before it can be removed; for a
     * missing path listFiles gives null and nothing is removed.
     */
    static void delete(File f) {
        File[] in = f.listFiles();
        if (in != null) for (File g : in) delete(g);
        f.delete();
    }

    File sharedCsv(String category, String name) {
        return StubServerListener.data("store/shares/" + aId + "/" + bEmail.replace("@", "%40") + "/" + category + "/" + name);
    }

    @Test
    public void theRecipientSeesTheSharersMedicinesCardAndVitals() throws Exception {
        myRecords("Amoxil");
        // Every Test row gets a three-byte image, so the check can confirm that binary data
        // survives the fetch.
        sql.execSQL("UPDATE Test SET image=?", new Object[]{new byte[]{1, 2, 3}});
        inviteB();
        assertTrue(sharedCsv("summary", "medicine.csv").getPath(), sharedCsv("summary", "medicine.csv").isFile());

        // B on a device with nothing shared yet
        logInAs(bId, bEmail);
        // Acts as B's device: A's rows and any earlier downloaded shares are cleared, so anything
        // shown afterwards must come from the server.
        sql.delete("Medicine", null, null);
        sql.delete("Allergies", null, null);
        sql.delete("Test", null, null);
        delete(new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile"));
        fetch(aEmail, "1234", R.id.getSummaryBtn);
        // A wrong code is refused with a toast before the right one is tried.
        waitFor(() -> "Invalid code".equals(ShadowToast.getTextOfLatestToast()));
        fetch(aEmail, "4321", R.id.getSummaryBtn);
        waitFor(() -> shown() instanceof SharedSummary);
        assertTrue(texts(shown().getView().findViewById(R.id.list_Today)).contains("Amoxil|"));
        assertEquals(View.VISIBLE, home.shared_toolbar.getVisibility());
        assertEquals("Me", home.shared_user.getText().toString()); // the sharer's own user name

        fetch(aEmail, "4321", R.id.getPHCBtn);
        waitFor(() -> shown() instanceof SharedPublicHealthCard);
        assertTrue(texts(shown().getView()).contains("Peanuts|"));

        fetch(aEmail, "4321", R.id.getVitalsBtn);
        waitFor(() -> shown() instanceof SharedVitalsViewPage);
        // Vitals arrive in SharedVitalsViewPage's static list and are also copied into TestsShared
        // with the image bytes intact.
        assertEquals("72", SharedVitalsViewPage.arrayListTest.get(0).result);
        try (android.database.Cursor c = sql.rawQuery("SELECT image FROM TestsShared", null)) {
            assertTrue(c.moveToFirst());
            assertArrayEquals(new byte[]{1, 2, 3}, c.getBlob(0));
        }
    }

    @Test
    public void removingAccessDropsTheRecipientAndWhatTheServerKept() throws Exception {
        inviteB();
        View page = open("Share").getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.remove_access).getVisibility());
        page.findViewById(R.id.remove_access).performClick();
        // Pressing the confirm dialog's negative button removes access in this app.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shareSettings() == 0 && shown().getView() != page);
        assertFalse(sharedCsv("summary", "medicine.csv").exists());

        logInAs(bId, bEmail);
        fetch(aEmail, "4321", R.id.getVitalsBtn);
        // B then finds nothing shared and stays on the Share page.
        waitFor(() -> ("Nothing is shared with you by " + aEmail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown() instanceof SharePage);
    }

    @Test
    public void anEditPushesMyRecordsToTheRecipientWithoutLeavingTheScreen() throws Exception {
        myRecords("Amoxil");
        inviteB();
        // Clears the invitation toast so the wait below sees only the push's toast.
        ShadowToast.reset();
        myRecords("Zocor");
        open("Public Health Card");
        open("Startup Page"); // the card's onStop starts the push
        // The push reports back with the same toast text as an invitation.
        waitFor(() -> "You have successfully sent an invitation".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new String(Files.readAllBytes(sharedCsv("summary", "medicine.csv").toPath()), "UTF-8").contains("Zocor"));
        shadowOf(Looper.getMainLooper()).idle();
        // The push leaves the user on the start page and keeps the single ShareSetting row.
        assertTrue(shown() instanceof StartupPage);
        assertEquals(1, shareSettings());
    }

    @Test
    public void myOwnEmailIsRefusedForInvitingAndFetching() {
        // The toast is already there without waiting, and no ShareSetting row exists, so the
        // refusal comes before any server call.
        invite(aEmail, "4321");
        assertEquals("You cannot invite your own account.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shareSettings());

        fetch(aEmail, "4321", R.id.getPHCBtn);
        assertEquals("You cannot use your own email.", ShadowToast.getTextOfLatestToast());
    }
}
