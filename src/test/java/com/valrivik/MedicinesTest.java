/*
 * Robolectric tests that drive HomeActivity page by page to add a medicine, set its reminder
 * schedule, delete it and print it. Each test checks the SQLite rows that result, using count.
 * addMedicine is the common start: it saves a medicine and leaves its schedule page open, with
 * home.edit_med_id holding the new Medicine id that the Schedule queries match against mid. A page
 * switch or click only takes effect after idle(), so every lookup by view id comes after one, and
 * those lookups reach only the page in the container at that moment.
 */
package com.valrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.database.SQLitHelper;
import com.valrivik.fragments.AddMeds;
import com.valrivik.fragments.MedicineReminderSchedule;
import com.valrivik.modules.Medicine;
import com.valrivik.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Medicines: new medicine, its details, its reminder schedule, deleting it, mailing the schedule. */
@RunWith(RobolectricTestRunner.class)
public class MedicinesTest {

    /**
     * A fresh activity is built for each test, so each test starts on the activity's first page,
     * and view ids resolve against whichever fragment is showing.
     */
    HomeActivity home;

    @Before
    public void setUp() {
        // Makes AsyncTask work run on the calling thread, so saves the pages hand to AsyncTask are
        // finished by the time the click or idle() that started them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Runs everything posted to the paused main looper, including fragment transactions committed
     * by page switches; without it the old page's views would still be found.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Binds every argument as a string, as rawQuery takes only strings, and returns the first
     * column of the first row. The queries passed are count(...) aggregates, which always yield
     * exactly one row, so moveToFirst has a row to land on.
     */
    int count(String sql, Object... args) {
        SQLiteDatabase db = new SQLitHelper(home).getReadableDatabase();
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (Cursor c = db.rawQuery(sql, a)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** New Med Slide Page (name picked from TopMedi) -> Add Meds -> Next saves it and opens its schedule. */
    MedicineReminderSchedule addMedicine() {
        // Opens the slide page and fills its name from the TopMedi picker, not by typing; the
        // first entry is the name the tests expect.
        home.onFragmentSelected("New Med Slide Page");
        idle();
        home.findViewById(R.id.topMedicine).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.list_view);
        shadowOf(list).performItemClick(0);
        home.findViewById(R.id.next).performClick();
        idle();
        // Each page change is asserted on the spot, so a failure names the page that did not open
        // instead of a missing view further on.
        assertTrue(shown() instanceof AddMeds);
        home.findViewById(R.id.btn_next).performClick();
        idle();
        assertTrue(shown() instanceof MedicineReminderSchedule);
        return (MedicineReminderSchedule) shown();
    }

    /** Three times daily from 8:00 AM, for a number of days. */
    void setThreeTimesDaily(int days) {
        // The spinner indexes are positions in their adapters. The repetition count becomes the
        // number of days: 5 gives 5 dates and 3 × 5 = 15 doses.
        home.findViewById(R.id.btnDose_3).performClick();
        ((CheckBox) home.findViewById(R.id.chk_remindMeDaily)).setChecked(true);
        ((RadioButton) home.findViewById(R.id.radio_btn_daily)).setChecked(true);
        ((Spinner) home.findViewById(R.id.spinner_every_daily)).setSelection(3);
        // Spinner selection listeners are delivered through the looper, so idling lets the page
        // react before the next field is set.
        idle();
        ((Spinner) home.findViewById(R.id.spinner_duration)).setSelection(1);
        idle();
        ((EditText) home.findViewById(R.id.txt_repetition)).setText(String.valueOf(days));
    }

    @Test
    public void newMedicineWithThreeTimesDailyScheduleGetsThreeRowsADay() {
        // Three doses a day over 5 days: 15 pending 'P' rows spread over 5 distinct dates, and the
        // medicine's "at" field reads "3 Times".
        addMedicine();
        String name = ((TextView) home.findViewById(R.id.txtMedname)).getText().toString();
        assertEquals("Allopurinol (generic for Zyloprim)", name);
        int mid = home.edit_med_id;
        assertEquals(1, count("SELECT count(*) FROM Medicine WHERE id=? AND name=?", mid, name));

        setThreeTimesDaily(5);
        home.findViewById(R.id.btn_edit_med).performClick();
        idle();
        assertEquals(15, count("SELECT count(*) FROM Schedule WHERE mid=? AND status='P'", mid));
        assertEquals(5, count("SELECT count(DISTINCT date) FROM Schedule WHERE mid=?", mid));
        assertEquals("3 Times", new DataHelper(home).getAllMedicineCustom("Select * from Medicine WHERE id=" + mid).get(0).at);

        // Saving again (the page reopened on the same medicine) rebuilds the doses, no duplicates.
        assertTrue(shown() instanceof MedicineReminderSchedule);
        // Counts without the status filter, so a duplicated dose in any state would push the total
        // past 15.
        home.findViewById(R.id.btn_edit_med).performClick();
        idle();
        assertEquals(15, count("SELECT count(*) FROM Schedule WHERE mid=?", mid));
    }

    @Test
    public void leavingTheSchedulePageSavesASecondMedicine() {
        addMedicine();
        int first = home.edit_med_id;
        setThreeTimesDaily(2);
        // No save button is pressed; switching to another page is what stores the 3 × 2 = 6 doses.
        home.onFragmentSelected("Startup Page");
        idle();
        assertEquals(6, count("SELECT count(*) FROM Schedule WHERE mid=?", first));

        home.onFragmentSelected("New Med Slide Page");
        idle();
        ((EditText) home.findViewById(R.id.edt_medicine)).setText("Vitamin D");
        home.findViewById(R.id.next).performClick();
        idle();
        home.findViewById(R.id.btn_next).performClick();
        idle();
        int second = home.edit_med_id;
        // A different id shows the second pass inserted a new Medicine row and did not overwrite
        // the first; the first's 6 rows must survive the second save of 3 × 3 = 9.
        assertTrue(second != first);
        setThreeTimesDaily(3);
        home.onFragmentSelected("Startup Page");
        idle();
        assertEquals(9, count("SELECT count(*) FROM Schedule WHERE mid=?", second));
        assertEquals(6, count("SELECT count(*) FROM Schedule WHERE mid=?", first));
    }

    @Test
    public void theDrawersAddMedsAfterAScheduleSaveStartsANewMedicine() {
        addMedicine();
        int first = home.edit_med_id;
        setThreeTimesDaily(2);
        home.findViewById(R.id.btn_edit_med).performClick();
        idle();
        // After a save the schedule page still holds the first medicine. The drawer entry must
        // open a blank name rather than that medicine, or Next would rename it.
        home.onMenuSelected("Add Meds");
        idle();
        EditText name = home.findViewById(R.id.edt_medicine_name);
        assertEquals("", name.getText().toString());
        name.setText("Methotrexate");
        home.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals(1, count("SELECT count(*) FROM Medicine WHERE id=? AND name=?", first, "Allopurinol (generic for Zyloprim)"));
        assertEquals(6, count("SELECT count(*) FROM Schedule WHERE mid=?", first));

        // The schedule page's back arrow is an edit entry: it opens the medicine of the page.
        home.findViewById(R.id.arrowBack).performClick();
        idle();
        assertEquals("Methotrexate", ((EditText) home.findViewById(R.id.edt_medicine_name)).getText().toString());

        // Settings' "Add Medicines" row starts a new medicine too.
        home.onFragmentSelected("Settings");
        idle();
        // The first row of the Settings list is the "Add Medicines" entry; the blank field and a
        // total of 3 medicines show that Methotrexate stayed one row and Amlodipine was added.
        shadowOf((ListView) home.findViewById(R.id.listview_setup)).performItemClick(0);
        idle();
        name = home.findViewById(R.id.edt_medicine_name);
        assertEquals("", name.getText().toString());
        name.setText("Amlodipine");
        home.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals(1, count("SELECT count(*) FROM Medicine WHERE name=?", "Methotrexate"));
        assertEquals(3, count("SELECT count(*) FROM Medicine"));
    }

    @Test
    public void dayOfWeekDosesCarryThatDaysQuantity() {
        addMedicine();
        int mid = home.edit_med_id;
        ((CheckBox) home.findViewById(R.id.chk_remindMeDaily)).setChecked(true);
        ((RadioButton) home.findViewById(R.id.radio_btn_day_of_week)).setChecked(true);
        home.findViewById(R.id.txt_setup_schedule_day_of_week).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        // Unticking four days leaves Monday, Wednesday and Friday. Only Monday gets quantity 2, so
        // over seven days the test expects one Monday row at '2' and two rows at '1'.
        for (int id : new int[]{R.id.chk_day_tuesday, R.id.chk_day_thursday, R.id.chk_day_saturday, R.id.chk_day_sunday}) {
            ((CheckBox) days.findViewById(id)).setChecked(false);
        }
        for (int id : new int[]{R.id.edt_dose_monday, R.id.edt_dose_wednesday, R.id.edt_dose_friday}) {
            ((EditText) days.findViewById(id)).setText("10 mg");
        }
        ((EditText) days.findViewById(R.id.edt_quantity_monday)).setText("2");
        days.findViewById(R.id.btn_dialog_save).performClick();
        ((Spinner) home.findViewById(R.id.spinner_duration)).setSelection(1);
        idle();
        ((EditText) home.findViewById(R.id.txt_repetition)).setText("7");
        home.findViewById(R.id.btn_edit_med).performClick();
        idle();
        Calendar monday = Calendar.getInstance();
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DATE, 1);
        // Formats with the app's own date pattern so the string matches the Schedule.date column
        // exactly.
        String date = new SimpleDateFormat(DateUtil.getDateFormat()).format(monday.getTime());
        assertEquals(1, count("SELECT count(*) FROM Schedule WHERE mid=? AND date=? AND dose_qty='2'", mid, date));
        assertEquals(2, count("SELECT count(*) FROM Schedule WHERE mid=? AND dose_qty='1'", mid));
    }

    @Test
    public void aCustomizedRepeatStepsByItsInterval() {
        addMedicine();
        int mid = home.edit_med_id;
        // Repeat index 5 with interval 2 over 3 repetitions gives days 0, 2 and 4: three distinct
        // dates, the last being today + 4 with all three doses.
        setThreeTimesDaily(3);
        ((Spinner) home.findViewById(R.id.spinner_repeat)).setSelection(5);
        idle();
        ((EditText) home.findViewById(R.id.txt_customize)).setText("2");
        home.findViewById(R.id.btn_edit_med).performClick();
        idle();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DATE, 4);
        String date = new SimpleDateFormat(DateUtil.getDateFormat()).format(last.getTime());
        assertEquals(3, count("SELECT count(DISTINCT date) FROM Schedule WHERE mid=?", mid));
        assertEquals(3, count("SELECT count(*) FROM Schedule WHERE mid=? AND date=?", mid, date));
    }

    @Test
    public void aWeeklyRepeatUntilADateEndsAtThatDate() {
        addMedicine();
        int mid = home.edit_med_id;
        setThreeTimesDaily(1);
        ((Spinner) home.findViewById(R.id.spinner_repeat)).setSelection(3);
        idle();
        ((Spinner) home.findViewById(R.id.spinner_duration)).setSelection(2);
        idle();
        Calendar until = Calendar.getInstance();
        until.add(Calendar.DATE, 14);
        ((TextView) home.findViewById(R.id.txt_until_date)).setText(new SimpleDateFormat("E,MM/dd/yyyy").format(until.getTime()));
        home.findViewById(R.id.btn_edit_med).performClick();
        idle();
        assertEquals(3, count("SELECT count(DISTINCT date) FROM Schedule WHERE mid=?", mid));
    }

    /** Picks the daily schedule's start time in its time picker and returns the reminder text shown. */
    String remindersFromStart(int hour, int minute) {
        home.findViewById(R.id.txt_spinner_timeOfDay2).performClick();
        // The cast holds because clicking the start-time field opens a TimePickerDialog as the
        // newest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        return ((TextView) home.findViewById(R.id.edt_reminder)).getText().toString();
    }

    @Test
    public void timesDailyRemindersAreSpreadFromTheStartToDinner() {
        addMedicine();
        setThreeTimesDaily(1);
        // The three doses are spread evenly from the start to 6:00 pm. From 8:30, the 9 h 30 m
        // span splits into two 4 h 45 m steps, giving 1:15 pm.
        assertEquals("8:30 AM, 01:15 pm, 06:00 pm", remindersFromStart(8, 30));

        // A start after dinner spreads the doses up to the next day's dinner.
        assertEquals("9:30 PM, 07:45 am, 06:00 pm", remindersFromStart(21, 30));
        // From 9:30 PM, the next 6:00 pm is 20 h 30 m away; half of that is 10 h 15 m, which gives
        // 07:45 am. It is stored in the Schedule table as "07:45 AM".
        int mid = home.edit_med_id;
        home.findViewById(R.id.btn_edit_med).performClick();
        idle();
        assertEquals(1, count("SELECT count(*) FROM Schedule WHERE mid=? AND time=?", mid, "07:45 AM"));
    }

    @Test
    public void emptyMedicineNameIsRefused() {
        home.onFragmentSelected("New Med Slide Page");
        idle();
        home.findViewById(R.id.next).performClick();
        idle();
        // With no name entered, Next must stay off AddMeds.
        assertFalse(shown() instanceof AddMeds);

        home.onFragmentSelected("Add Meds");
        idle();
        ((EditText) home.findViewById(R.id.edt_medicine_name)).setText(" ");
        home.findViewById(R.id.btn_next).performClick();
        idle();
        assertTrue(shown() instanceof AddMeds);
        assertEquals(0, count("SELECT count(*) FROM Medicine"));
    }

    @Test
    public void deletingAVitalScheduleRemovesItsMedicineAndPendingDoses() {
        DataHelper dh = new DataHelper(home);
        Medicine vital = new Medicine();
        vital.uid = ConfigSetting.id;
        vital.name = "Blood Pressure";
        vital.does_amount = "Test";
        vital.does_per_day = "1";
        vital.stop = 3;
        vital.schedule = "Y";
        vital.at = "1 Specific Time";
        vital.start_time = "9:00 AM";
        vital.medicine_repeat = "Daily,Repetitions";
        // insert fills in vital.id, which the queries and the activity fields below use. Three
        // repetitions of one specific time give 3 Schedule rows.
        assertTrue(dh.insertMedicineOnDetach(vital, "0"));
        assertEquals(3, count("SELECT count(*) FROM Schedule WHERE mid=?", vital.id));

        // Setting both fields makes the schedule page open on this medicine, as an edit.
        home.edit_med = vital;
        home.edit_med_id = vital.id;
        home.onFragmentSelected("Medicine Reminder Schedule");
        idle();
        home.findViewById(R.id.btn_delete_vital_sched).performClick();
        idle();
        // The Medicine row is kept and marked Extra='D'. All of its Schedule rows are gone, and
        // the activity no longer holds it as the medicine being edited.
        assertEquals(1, count("SELECT count(*) FROM Medicine WHERE id=? AND Extra='D'", vital.id));
        assertEquals(0, count("SELECT count(*) FROM Schedule WHERE mid=?", vital.id));
        assertEquals(null, home.edit_med);
    }

    @Test
    public void printingWithoutAnEmailAsksForAValidMail() {
        addMedicine();
        home.findViewById(R.id.printInfo).performClick();
        idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        // The title is read through the appcompat alertTitle id, so the alert is expected to be an
        // appcompat AlertDialog.
        TextView title = alert.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Set Valid Mail", title.getText().toString());
    }
}
