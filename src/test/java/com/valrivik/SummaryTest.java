/*
 * Builds HomeActivity with two medicines scheduled through the Add Meds screens, then drives the
 * Summary fragment's spinners, dialogs and send button. Each test checks the lists, adapter counts
 * or the mailed workbook. The helpers use the real UI: addMedicine fills the schedule form,
 * takeDoses records doses on Record Meds Taken and saveVitals stores two readings. Each returns
 * after draining the main looper, so the next helper sees saved rows. AsyncTask work is made to
 * run inline, so idle() only has to drain the main looper. count() reads the database directly to
 * work out the rows the Excel sheets must hold.
 */
package com.valrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.activities.HomeActivity;
import com.valrivik.database.SQLitHelper;
import com.valrivik.fragments.TimeTaken;
import com.valrivik.utils.DateUtil;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Summary: day lists, quantities and vitals by period, and the summary mailed as Excel. */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    /**
     * All helpers look views up through this activity, because every fragment they open is shown
     * in its container.
     */
    HomeActivity home;

    @Before
    public void setUp() {
        // Runnable::run runs each task's background work on the calling thread, so only the posted
        // results wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Two medicines at three doses a day: six dose rows each for today and tomorrow, and nine
        // doses each over three days.
        addMedicine("Vitamin D", 3);
        addMedicine("Zinc", 3);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment is read only after idle(), because the transaction started by
     * onFragmentSelected has not run before it.
     */
    Fragment open(String label) {
        home.onFragmentSelected(label);
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Add Meds -> Medicine Reminder Schedule: three doses a day from 8:00 AM for some days. */
    void addMedicine(String name, int days) {
        // The steps are the name, two Next pages, three doses, a daily reminder, the two spinners,
        // the repetition count and saving.
        open("New Med Slide Page");
        ((EditText) home.findViewById(R.id.edt_medicine)).setText(name);
        home.findViewById(R.id.next).performClick();
        idle();
        home.findViewById(R.id.btn_next).performClick();
        idle();
        home.findViewById(R.id.btnDose_3).performClick();
        ((CheckBox) home.findViewById(R.id.chk_remindMeDaily)).setChecked(true);
        ((RadioButton) home.findViewById(R.id.radio_btn_daily)).setChecked(true);
        ((Spinner) home.findViewById(R.id.spinner_every_daily)).setSelection(3);
        // Spinner selection callbacks arrive through the main looper, so the form must react
        // before the next field is set.
        idle();
        ((Spinner) home.findViewById(R.id.spinner_duration)).setSelection(1);
        idle();
        ((EditText) home.findViewById(R.id.txt_repetition)).setText(String.valueOf(days));
        home.findViewById(R.id.btn_edit_med).performClick();
        idle();
    }

    /** Record Meds Taken: one Vitamin D dose taken as scheduled, one Zinc dose changed to 2 and taken. */
    void takeDoses() {
        TimeTaken t = (TimeTaken) open("Record Meds Taken");
        // Switches Record Meds Taken to today's scheduled list, the one whose rows are looked up
        // next.
        t.getView().findViewById(R.id.scheduledToday_txt).performClick();
        idle();
        MedsTakenTest.row(t, R.id.timeTaken_Shedule_today_recyclerView, "Vitamin D").findViewById(R.id.quickTake).performClick();
        idle();
        // Zinc's options lead, through a change-quantity entry, to a second dialog where its
        // amount is set to 2 before it is taken.
        MedsTakenTest.row(t, R.id.timeTaken_Shedule_today_recyclerView, "Zinc").findViewById(R.id.img_options).performClick();
        MedsTakenTest.dialog().findViewById(R.id.txt_change_quantity).performClick();
        Dialog edit = MedsTakenTest.dialog();
        ((EditText) edit.findViewById(R.id.new_edit_quantity)).setText("2");
        edit.findViewById(R.id.btn_save_amount).performClick();
        idle();
        MedsTakenTest.row(t, R.id.timeTaken_Shedule_today_recyclerView, "Zinc").findViewById(R.id.quickTake).performClick();
        idle();
    }

    /** Daily Vitals: a weight and a pulse reading saved now. */
    void saveVitals() {
        // Only weight and pulse are filled, so the save stores two Test rows; the vitals summary
        // tests depend on that.
        Fragment f = open("Daily Vitals");
        ((EditText) f.getView().findViewById(R.id.weight_value)).setText("70");
        ((EditText) f.getView().findViewById(R.id.pulse_rate_value)).setText("64");
        f.getView().findViewById(R.id.saveAllVital).performClick();
        idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    int count(String sql) {
        // The query must be an aggregate such as count(*), which always yields one row; the first
        // column of that row is returned.
        try (Cursor c = new SQLitHelper(home).getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void summaryShowsTheDaysTakenQuantitiesAndStockOfTwoMedicines() {
        takeDoses();
        Fragment f = open("Summary");
        View v = f.getView();
        LinearLayout today = v.findViewById(R.id.list_Today);
        // Two medicines times three doses give six rows today; tomorrow also has six, and
        // yesterday has none because the schedules begin today.
        assertEquals(6, today.getChildCount());
        assertEquals(6, ((LinearLayout) v.findViewById(R.id.list_Tomorrow)).getChildCount());
        assertEquals(0, ((LinearLayout) v.findViewById(R.id.list_Yesterday)).getChildCount());
        int green = 0;
        for (int i = 0; i < today.getChildCount(); i++) {
            TextView name = today.getChildAt(i).findViewById(R.id.medicine);
            // Taken doses are coloured Green. Their dosage shows the amount taken: 2.0 for Zinc
            // after the change, 1.0 for Vitamin D.
            if (name.getCurrentTextColor() == home.getColor(R.color.Green)) {
                green++;
                assertEquals(name.getText().toString().equals("Zinc") ? "2.0" : "1.0", text(today.getChildAt(i), R.id.dosage));
            }
        }
        assertEquals(2, green);

        // Quantity: the doses taken this week, summed per medicine, smallest first
        ((Spinner) v.findViewById(R.id.time_spinner)).setSelection(1);
        idle();
        assertEquals(View.VISIBLE, v.findViewById(R.id.quantity_view).getVisibility());
        RecyclerView qty = v.findViewById(R.id.summary_quantity_recyclerView);
        // The medicine name is shown with a trailing space. Vitamin D's total of 1 sorts before
        // Zinc's 2.
        assertEquals("Vitamin D ", text(VitalsTest.row(qty, 0), R.id.medicine));
        assertEquals("1", text(VitalsTest.row(qty, 0), R.id.txt_quantity));
        assertEquals("2", text(VitalsTest.row(qty, 1), R.id.txt_quantity));
        assertEquals(2, qty.getAdapter().getItemCount());

        // Inventory: every dose of the next 30 days, taken or not
        ((Spinner) v.findViewById(R.id.time_spinner)).setSelection(2);
        idle();
        LinearLayout stock = v.findViewById(R.id.inventory_list);
        assertEquals(View.VISIBLE, v.findViewById(R.id.inventory_view).getVisibility());
        // Child 0 is not checked; medicine rows start at index 1. Vitamin D needs nine doses of 1
        // (9), and Zinc needs eight of 1 plus one of 2 (10).
        assertEquals("9", text(stock.getChildAt(1), R.id.estimate));
        assertEquals("Zinc", text(stock.getChildAt(2), R.id.medicine));
        assertEquals("10", text(stock.getChildAt(2), R.id.estimate));
    }

    @Test
    public void aCustomQuantityPeriodCountsBackTheDaysEntered() {
        takeDoses();
        View v = open("Summary").getView();
        ((Spinner) v.findViewById(R.id.time_spinner)).setSelection(1);
        idle();
        ((Spinner) v.findViewById(R.id.days_spinner)).setSelection(6);
        idle();
        Dialog custom = MedsTakenTest.dialog();
        ((EditText) custom.findViewById(R.id.edt_custom_days)).setText("1");
        custom.findViewById(R.id.btn_dialog_close).performClick();
        idle();
        // yesterday 01:00 up to today 01:00: today's doses fall outside
        assertEquals(0, ((RecyclerView) v.findViewById(R.id.summary_quantity_recyclerView)).getAdapter().getItemCount());
        // The custom period is shown as a label and the spinner text reads Custom.
        assertEquals("Last 1 days", text(v, R.id.lbl_custom_days));
        assertEquals("Custom", text(v, R.id.txt_spinner_days));
    }

    @Test
    public void vitalsSummaryListsThisWeeksReadingsByTestAndPeriod() {
        saveVitals();
        // This flag makes Summary open on its vitals part and is cleared when it is used, so later
        // openings show the medicine summary again.
        home.showTestSummary = true;
        View v = open("Summary").getView();
        assertFalse(home.showTestSummary);
        assertEquals(View.VISIBLE, v.findViewById(R.id.test_view).getVisibility());
        RecyclerView list = v.findViewById(R.id.summary_test_recyclerView);
        // The two readings from saveVitals: weight and pulse.
        assertEquals(2, list.getAdapter().getItemCount());

        // the period and filter dialogs: this week's pulse readings
        v.findViewById(R.id.txt_spinner_days_test).performClick();
        ((LinearLayout) MedsTakenTest.dialog().findViewById(R.id.select_period_layout)).getChildAt(1).performClick();
        v.findViewById(R.id.txt_spinner_filter_test).performClick();
        ((LinearLayout) MedsTakenTest.dialog().findViewById(R.id.select_period_layout)).getChildAt(3).performClick();
        idle();
        assertEquals("Pulse Rate", text(v, R.id.txt_spinner_filter_test));
        // Only the pulse reading is left after the filter.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("64", text(VitalsTest.row(list, 0), R.id.result));

        ((Spinner) v.findViewById(R.id.days_spinner_vitals)).setSelection(1);
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("Previous Week", text(v, R.id.txt_spinner_days_vitals));
    }

    @Test
    public void summaryVitalsRequestOpensVitalsView() {
        // This flag makes opening Summary hand over to Vitals View, and the flag is cleared on the
        // way.
        home.showSummaryVitals = true;
        open("Summary");
        assertEquals("Vitals View", home.fragname);
        assertFalse(home.showSummaryVitals);
    }

    /**
     * The app's Documents folder once external storage is rooted at /storage/emulated/0, as the
     * mail test sets it; the export file and the manual backups live here.
     */
    static final File DOCS = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents");

    @Test
    public void summaryIsMailedAsAnExcelFileWithScheduleAndTestSheets() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        // Drops FileProvider's cached folders so the shared file's URI is resolved against the
        // storage root set just above.
        StubServerListener.forgetFileProviderPaths();
        // the mail goes out with the newest manual backup present; the backup copy itself reads
        // the database from the device's data folder, which the test machine lacks
        File backup = new File(DOCS, "manual/manual-earlier.db");
        backup.getParentFile().mkdirs();
        backup.createNewFile();
        // Deleting any earlier export makes the workbook read below come from this run.
        File xls = new File(DOCS, "mstDBExcel.xls");
        xls.delete();
        takeDoses();
        saveVitals();
        // An address with an at sign passes the send check.
        home.getSharedPreferences("MST", Context.MODE_PRIVATE).edit().putString("email", "me@example.com").commit();
        open("Summary").getView().findViewById(R.id.send).performClick();
        idle();

        // The started activity is a chooser, and the mail intent itself travels in its
        // EXTRA_INTENT extra.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("MST Excel File", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("me@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("mstDBExcel.xls"));
        // The two CSV files made on the way to the workbook must not be left behind.
        assertFalse(new File(DOCS, "mstSchedule.csv").exists());
        assertFalse(new File(DOCS, "mstTest.csv").exists());

        String now = new SimpleDateFormat(DateUtil.getTimeStampFormat()).format(new Date());
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            HSSFSheet schedule = book.getSheet("Schedule");
            assertEquals("Medicine_Name", schedule.getRow(0).getCell(1).getStringCellValue());
            // The sheet holds only doses timed up to now. Its zero-based last row number equals
            // the count of data rows below the header.
            assertEquals(count("SELECT count(*) FROM Schedule WHERE timestamp<='" + now + "'"), schedule.getLastRowNum());
            int taken = 0;
            for (int i = 1; i <= schedule.getLastRowNum(); i++) {
                // Column 8 holds the status as text, and Taken there stands for status 'T' in the
                // database.
                if (schedule.getRow(i).getCell(8).getStringCellValue().equals("Taken")) taken++;
            }
            assertEquals(count("SELECT count(*) FROM Schedule WHERE status='T' AND timestamp<='" + now + "'"), taken);
            HSSFSheet test = book.getSheet("Test");
            // Two reading rows under the header, from saveVitals; their first column holds the
            // active user's name.
            assertEquals(2, test.getLastRowNum());
            assertEquals("TestName", test.getRow(0).getCell(1).getStringCellValue());
            assertEquals(ConfigSetting.user_name, test.getRow(1).getCell(0).getStringCellValue());
        }
        // DOCS is a fixed path shared by tests, so the files are removed after use.
        xls.delete();
        backup.delete();
    }

    @Test
    public void anAddressWithoutAtIsRefused() {
        File xls = new File(DOCS, "mstDBExcel.xls");
        xls.delete();
        // Without an at sign the address is refused before any file is written or any activity
        // started.
        home.getSharedPreferences("MST", Context.MODE_PRIVATE).edit().putString("email", "me.example.com").commit();
        open("Summary").getView().findViewById(R.id.send).performClick();
        idle();
        TextView title = MedsTakenTest.dialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Set Valid Mail", title.getText().toString());
        assertFalse(xls.exists());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
