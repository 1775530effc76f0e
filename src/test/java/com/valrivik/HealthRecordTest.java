/*
 * Drives HomeActivity under Robolectric through the personal health record screens and checks each
 * outcome in the widgets and in the app's SQLite tables. Every test builds a fresh activity,
 * switches screens by drawer label with open, fills fields with type and clicks buttons. Where a
 * screen saves in the background, the test waits with until before reading rows back through rows.
 * The Public Health Card tests work through each section's menu and dialogs and the card's MST
 * preferences. The print test expects the server exchange to leave a PDF and a CSV in the app's
 * documents folder.
 */
package com.valrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.fragments.DoctorProfile;
import com.valrivik.fragments.DoctorProfileAdd;
import com.valrivik.fragments.PharmacyProfile;
import com.valrivik.fragments.PharmacyProfileAdd;
import com.valrivik.fragments.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Personal health record: people, doctors, pharmacies and the Public Health Card. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {

    /** The server stand-in's data folder; one server per JVM, shared through system properties. */
    static final File DATA;

    static {
        // Passing an empty string yields the folder the first test class created, so every class
        // in the JVM reads and writes the same server data.
        DATA = StubServerListener.data("");
    }

    /** The app's hard-coded documents folder. */
    static final File DOCS = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents");

    /**
     * Rebuilt before each test, so fragments, dialogs and selection state never carry over from
     * one test to the next.
     */
    HomeActivity home;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the first screen is attached before any test
        // code touches it.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Selects a screen by the same label the drawer uses and returns whatever fragment ends up in
     * the container, which may not be the one asked for when a screen redirects, as Doctors does
     * when empty.
     */
    Fragment open(String label) {
        home.onFragmentSelected(label);
        return shown();
    }

    Fragment shown() {
        // Idling the main looper first lets pending fragment transactions commit; otherwise
        // findFragmentById could still return the previous screen.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the main looper until the background work the screens started has finished. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Polls at most 300 times at 50 ms, about fifteen seconds, idling the looper each round so
        // results posted back from background threads get delivered.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks the condition once more after the loop, so a timeout fails the test here rather
        // than at a later, less clear assertion.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the first column of each result row as a string, in cursor order; numeric columns
     * come back as their text form, so 42 reads as "42".
     */
    List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        // Opens its own DataHelper on the activity, so the query sees whatever the screens have
        // committed so far.
        Cursor c = new DataHelper(home).rawDataQuery(sql);
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        c.close();
        return out;
    }

    /**
     * Casting to TextView also covers EditText fields, since EditText extends TextView.
     */
    void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    @Test
    public void twoPeopleTwoDoctorsAndAPharmacyAreAddedThroughTheirScreens() throws Exception {
        // Each pass opens a fresh add form, because saving switches the container to the profile
        // screen.
        for (String name : new String[]{"Ann", "Bob"}) {
            View form = open("User Profile Add").getView();
            type(form, R.id.username, name);
            form.findViewById(R.id.saveUser).performClick();
            // Saving finishes off the main thread, so the test waits for the profile screen
            // instead of asserting right after the click.
            until(() -> shown() instanceof UserProfile);
        }
        // Both new people must exist and both carry isActive 'F'.
        assertEquals(2, rows("SELECT id FROM User WHERE user_name IN ('Ann','Bob') AND isActive='F'").size());
        // The last person saved, Bob, becomes the selected profile; his id is compared as text
        // because rows returns strings.
        assertEquals(rows("SELECT id FROM User WHERE user_name='Bob'").get(0), String.valueOf(home.selected_profile_id));

        // With no doctor yet, "Doctors" hands over to the add form; each saved one is shown and
        // the last one made primary is the only primary.
        assertTrue(open("Doctors") instanceof DoctorProfileAdd);
        // Both doctors are saved with the primary switch on, which is what the single-primary
        // check below relies on.
        for (String name : new String[]{"Dr Ames", "Dr Berg"}) {
            View form = open("Doctor Add").getView();
            type(form, R.id.doctor_name, name);
            type(form, R.id.specialty, "Cardiology");
            ((Switch) form.findViewById(R.id.switch1)).setChecked(true);
            form.findViewById(R.id.saveDoctor).performClick();
            until(() -> shown() instanceof DoctorProfile);
        }
        // ORDER BY id returns rows in insert order, so the list shows both doctors in the order
        // they were saved.
        assertEquals("[Dr Ames, Dr Berg]", rows("SELECT doctor_name FROM Doctor ORDER BY id").toString());
        assertEquals("[Dr Berg]", rows("SELECT doctor_name FROM Doctor WHERE is_primary=1").toString());

        // With no pharmacy saved, the Pharmacy label leads to the add form, which the next line
        // reads back through shown().
        assertTrue(open("Pharmacy") instanceof PharmacyProfileAdd);
        View form = shown().getView();
        type(form, R.id.pharmacy_name, "Corner Drugs");
        type(form, R.id.store_number, "42");
        form.findViewById(R.id.savePharmacy).performClick();
        until(() -> shown() instanceof PharmacyProfile);
        // The store number is read back as text, hence the bracketed "[42]".
        assertEquals("[42]", rows("SELECT store_number FROM TblPharmacy WHERE pharmacy_name='Corner Drugs'").toString());
    }

    @Test
    public void theShownDoctorIsEditedAndDeletedFromTheDoctorsScreen() throws Exception {
        // The doctor is inserted straight through DataHelper, so the Doctors screen opens on a
        // profile with an edit button instead of the add form.
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("doctor_name", "Dr Ames");
        cv.put("is_primary", 1);
        new DataHelper(home).saveNewDoctor(cv);

        open("Doctors").getView().findViewById(R.id.editDoctor).performClick();
        View form = shown().getView();
        type(form, R.id.doctor_name, "Dr Ames Jr");
        form.findViewById(R.id.saveDoctor).performClick();
        until(() -> shown() instanceof DoctorProfile);
        assertEquals("[Dr Ames Jr]", rows("SELECT doctor_name FROM Doctor").toString());

        // Delete asks for confirmation; the positive button of the latest dialog confirms it.
        shown().getView().findViewById(R.id.deleteDoctor).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the only doctor leaves the Doctors screen with nothing to show, so the
        // container falls back to the add form.
        assertTrue(shown() instanceof DoctorProfileAdd);
        assertTrue(rows("SELECT id FROM Doctor").isEmpty());
    }

    @Test
    public void aCancelledCameraKeepsTheDoctorsPhoto() throws Exception {
        // Pins external storage to the emulated path, so the documents folder the app builds
        // matches DOCS.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get("/storage/emulated/0"));
        StubServerListener.forgetFileProviderPaths();
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("doctor_name", "Dr Ames");
        cv.put("is_primary", 1);
        // The stored filename is the value that must survive the cancelled capture.
        cv.put("image_filename", "ames.jpg");
        new DataHelper(home).saveNewDoctor(cv);

        open("Doctors").getView().findViewById(R.id.editDoctor).performClick();
        Fragment edit = shown();
        edit.getView().findViewById(R.id.profile_image).performClick();
        // Clicking the profile image opens a chooser dialog; item 0 starts the camera path.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Delivers a cancelled result for request code 1 with no data, as returning from the
        // camera without a photo would.
        edit.onActivityResult(1, android.app.Activity.RESULT_CANCELED, null);
        edit.getView().findViewById(R.id.saveDoctor).performClick();
        until(() -> shown() instanceof DoctorProfile);
        // The save after cancelling must leave the earlier filename in place.
        assertEquals("[ames.jpg]", rows("SELECT image_filename FROM Doctor").toString());
    }

    @Test
    public void thePersonShownIsDeletedFromTheProfileScreen() throws Exception {
        View form = open("User Profile Add").getView();
        type(form, R.id.username, "Ann");
        form.findViewById(R.id.saveUser).performClick();
        until(() -> shown() instanceof UserProfile);

        shown().getView().findViewById(R.id.deleteUser).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion confirmed in the dialog finish before the table is queried.
        shown();
        assertTrue(rows("SELECT id FROM User WHERE user_name='Ann'").isEmpty());
    }

    @Test
    public void aPersonWithoutANameIsRefused() {
        View form = open("User Profile Add").getView();
        form.findViewById(R.id.saveUser).performClick();
        // Idling lets the toast post, so getTextOfLatestToast sees the refusal message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Username is required", ShadowToast.getTextOfLatestToast());
        // The count stays at the three User rows a fresh start leaves, proving the refused save
        // inserted nothing.
        assertEquals(3, rows("SELECT id FROM User").size());
    }

    /** The insurance section's add button opens its dialog. */
    Dialog insuranceDialog(View card) {
        // Card sections reuse the same button ids, so the insurance section is found through its
        // own menu view's parent and its button is looked up only inside it.
        View section = (View) card.findViewById(R.id.insuBlackEllip).getParent();
        section.findViewById(R.id.editSaveBtn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aHealthCardSectionWithItsRequiredFieldEmptyIsRefused() {
        // The insurance dialog refuses an empty company name: it shows a toast, stays open and
        // writes no row.
        View card = open("Public Health Card").getView();
        Dialog dialog = insuranceDialog(card);
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter a symptom.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(rows("SELECT id FROM Insurance").isEmpty());

        // The dialog's content root lets the shared type helper fill a field inside the dialog.
        type(dialog.findViewById(android.R.id.content), R.id.company_name, "Acme Health");
        dialog.findViewById(R.id.btnSave).performClick();
        assertFalse(dialog.isShowing());
        // The saved row is tied to the current user through ConfigSetting.id.
        assertEquals("[Acme Health]", rows("SELECT company_name FROM Insurance WHERE user_id=" + ConfigSetting.id).toString());
    }

    @Test
    public void theCardsOptionsCollapseEverySectionAndRestoreTheDefaultOrder() {
        // MST holds each section's position and collapse flags; insurance at 0 and emergency at 5
        // make the default-order check below meaningful.
        SharedPreferences mst = home.getSharedPreferences("MST", Context.MODE_PRIVATE);
        mst.edit().putInt("healthInsurance", 0).putInt("healthEmergency", 5).commit();
        View card = open("Public Health Card").getView();

        card.findViewById(R.id.PHCBlackEllip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.collapseAllLayout).performClick();
        // Collapse-all stores a flag per section; insurance and medications are sampled here.
        assertTrue(mst.getBoolean("InsuranceCollapse", false));
        assertTrue(mst.getBoolean("MedicationsCollapse", false));
        View section = (View) card.findViewById(R.id.insuBlackEllip).getParent();
        // A collapsed section hides its content layout with GONE rather than removing the section.
        assertEquals(View.GONE, section.findViewById(R.id.insuranceLayout).getVisibility());

        card.findViewById(R.id.PHCBlackEllip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.defaultOrderLayout).performClick();
        // Restoring the default order swaps the two seeded positions back: insurance to 5 and
        // emergency to 0.
        assertEquals(5, mst.getInt("healthInsurance", -1));
        assertEquals(0, mst.getInt("healthEmergency", -1));
    }

    @Test
    public void movingASectionOnAFreshCardSwapsItWithItsNeighbourAndKeepsAllEleven() {
        View card = open("Public Health Card").getView();
        LinearLayout sections = card.findViewById(R.id.collector_layout);
        // On a fresh card emergency sits first and allergy second, so moving allergy up swaps
        // those two.
        card.findViewById(R.id.allergyBlackEllip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.move_up).performClick();
        // A move only swaps neighbours, so all eleven sections remain in the layout.
        assertEquals(11, sections.getChildCount());
        assertTrue(sections.getChildAt(0).findViewById(R.id.allergyBlackEllip) != null);
        assertTrue(sections.getChildAt(1).findViewById(R.id.emerBlackEllip) != null);
    }

    @Test
    public void printingSendsTheTickedSectionsToTheServerAndFetchesItsPdf() throws Exception {
        // Deleting the old PDF first means the length check below only passes for a file written
        // by this run.
        File pdf = new File(DOCS, "reports/printPHC.pdf");
        pdf.delete();
        View card = open("Public Health Card").getView();
        insuranceDialog(card);
        type(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.company_name, "Acme Health");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();

        card.findViewById(R.id.PHCBlackEllip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.printLayout).performClick();
        Dialog print = ShadowDialog.getLatestDialog();
        ((CheckBox) print.findViewById(R.id.printInsurance)).setChecked(true);
        print.findViewById(R.id.btnPrint).performClick();

        // The PDF arrives asynchronously, so the test waits until the file has content.
        until(() -> pdf.length() > 0);
        // A PDF file begins with the bytes "%PDF"; ISO-8859-1 maps each byte to one character, so
        // four bytes give four characters.
        String head = new String(Files.readAllBytes(pdf.toPath()), 0, 4, StandardCharsets.ISO_8859_1);
        assertEquals("%PDF", head);
        // The ticked section is also exported as a CSV under the phc folder.
        assertTrue(new File(DOCS, "SharedFile/phc/insurance.csv").exists());
    }
}
