/*
 * Robolectric tests for recording doses: taking, skipping, undoing, editing and removing them,
 * quick entry, notes, the calendar, reports and server sync. setUp saves two daily medicines
 * straight through DataHelper, Aspirin at 12:00 AM and Zinc at 11:59 PM, so each has a pending
 * dose today. Tests then open pages by label and press views in rows found by medicine name. They
 * check results through schedule(), which reads a column of that medicine's newest Schedule row
 * for a date. Background work is awaited with waitFor, which polls and idles the main looper; some
 * tests call a server whose base URL comes from the system property valrivik.server.
 */
package com.valrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.activities.HomeActivity;
import com.valrivik.calendar.CaldroidSampleCustomFragment;
import com.valrivik.database.DataHelper;
import com.valrivik.fragments.AddEdit;
import com.valrivik.fragments.CalendarFrag;
import com.valrivik.fragments.TimeTaken;
import com.valrivik.fragments.ViewDailySchedule;
import com.valrivik.modules.Medicine;
import com.valrivik.utils.DateUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** Record Meds Taken, Calendar, Add/Edit and View Daily Schedule on two medicines saved as the reminder page saves them. */
@RunWith(RobolectricTestRunner.class)
public class MedsTakenTest {

    HomeActivity home;
    DataHelper dataHelper;
    /**
     * Today in the app's date pattern, matching Schedule.date and the medicines' created_date.
     */
    String today;

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        dataHelper = new DataHelper(home);
        today = new SimpleDateFormat(DateUtil.getDateFormat()).format(new Date());
        // Aspirin's 12:00 AM dose is already past, while Zinc's 11:59 PM dose is still ahead for
        // nearly the whole day. The missed-dose test relies on this to expect one row.
        addMedicine("Aspirin", "12:00 AM", "Tablet");
        addMedicine("Zinc", "11:59 PM", "Tablet");
    }

    void addMedicine(String name, String time, String doseAmount) {
        Medicine m = new Medicine();
        m.name = name;
        m.uid = ConfigSetting.id;
        m.does_amount = doseAmount;
        m.does_per_day = "1";
        m.stop = 7;
        m.at = "1 Specific Time";
        m.start_time = time;
        m.medicine_repeat = "Daily";
        m.created_date = today;
        // insertMedicineOnDetach returns whether the save worked, so a failed insert stops the
        // test here instead of in an unrelated check.
        assertTrue(dataHelper.insertMedicineOnDetach(m, "0"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment open(String label) {
        home.onFragmentSelected(label);
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Column of medicine name's Schedule row on the date ("" when there is none). */
    String schedule(String column, String name, String date) {
        // The column name is joined into the SQL because identifiers cannot be bound; only literal
        // names are passed. ORDER BY S.id DESC picks the newest row for that day, and "" means
        // none is left, which is how removals are checked.
        Cursor c = home.openOrCreateDatabase("MstDatabase", Context.MODE_PRIVATE, null).rawQuery(
                "SELECT S." + column + " FROM Schedule S JOIN Medicine M ON S.mid=M.id WHERE M.name=? AND S.date=? ORDER BY S.id DESC",
                new String[]{name, date});
        String value = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return value;
    }

    static View row(Fragment f, int listId, String medicine) {
        // A RecyclerView builds no children until it is measured and laid out. Forcing a 1080 ×
        // 5000 exact size makes it bind rows for both medicines.
        RecyclerView list = f.getView().findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows from the different lists keep the name under medsName or under medicine, so
            // both ids are tried.
            TextView name = row.findViewById(R.id.medsName) != null ? row.findViewById(R.id.medsName) : row.findViewById(R.id.medicine);
            if (name.getText().toString().equals(medicine)) return row;
        }
        throw new AssertionError("no row " + medicine);
    }

    static Dialog dialog() {
        // Idles first, because clicks often post the dialog instead of showing it at once.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static void confirm(int button) {
        Dialog d = dialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(button) : ((android.app.AlertDialog) d).getButton(button)).performClick();
        idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with a 50 ms sleep, about 10 s, idling between polls so results
        // posted from background threads reach the UI. Running out of time does not fail here; the
        // asserts that follow do.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    TimeTaken openScheduled() {
        TimeTaken f = (TimeTaken) open("Record Meds Taken");
        // Switches to the scheduled-today tab, whose list the tests read.
        f.getView().findViewById(R.id.scheduledToday_txt).performClick();
        idle();
        return f;
    }

    @Test
    public void todaysDosesAreTakenFromTheRowAndSkippedFromItsOptions() throws Exception {
        TimeTaken f = openScheduled();
        // Both medicines are scheduled for today.
        assertEquals("2", ((TextView) f.getView().findViewById(R.id.txtScheduledCount)).getText().toString());

        row(f, R.id.timeTaken_Shedule_today_recyclerView, "Aspirin").findViewById(R.id.quickTake).performClick();
        idle();
        assertEquals("T", schedule("status", "Aspirin", today));
        // The quick take records the time it was taken (parse throws on an empty one).
        new SimpleDateFormat(DateUtil.getTimeFormat()).parse(schedule("taken_time", "Aspirin", today));

        row(f, R.id.timeTaken_Shedule_today_recyclerView, "Zinc").findViewById(R.id.img_options).performClick();
        // Skip writes status T with "Skipped" in place of a taken time.
        dialog().findViewById(R.id.txt_skip).performClick();
        assertEquals("T", schedule("status", "Zinc", today));
        assertEquals("Skipped", schedule("taken_time", "Zinc", today));
    }

    @Test
    public void aTakenDoseIsUndoneInQuickView() {
        TimeTaken f = openScheduled();
        row(f, R.id.timeTaken_Shedule_today_recyclerView, "Aspirin").findViewById(R.id.quickTake).performClick();
        idle();
        // The view-mode switch shows the taken list, where a checked box stands for a taken dose;
        // unticking it must set the status back to P.
        f.getView().findViewById(R.id.viewMode).performClick();
        idle();
        CheckBox taken = row(f, R.id.timeTaken_Taken_today_recyclerView, "Aspirin").findViewById(R.id.chkboxTake);
        assertTrue(taken.isChecked());
        taken.performClick();
        idle();
        assertEquals("P", schedule("status", "Aspirin", today));
    }

    @Test
    public void aDoseIsEditedAndItsReminderCancelledOrRemoved() {
        TimeTaken f = openScheduled();
        row(f, R.id.timeTaken_Shedule_today_recyclerView, "Aspirin").findViewById(R.id.img_options).performClick();
        dialog().findViewById(R.id.txt_change_quantity).performClick();
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.new_edit_quantity)).setText("2");
        edit.findViewById(R.id.btn_save_amount).performClick();
        idle();
        assertEquals("2", schedule("dose_qty", "Aspirin", today));

        row(f, R.id.timeTaken_Shedule_today_recyclerView, "Aspirin").findViewById(R.id.img_options).performClick();
        dialog().findViewById(R.id.txt_cancelMed).performClick();
        // A cancelled dose keeps its row but its time becomes "No Schedule"; a removed dose leaves
        // no row, so schedule() returns "".
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("No Schedule", schedule("time", "Aspirin", today));

        row(f, R.id.timeTaken_Shedule_today_recyclerView, "Zinc").findViewById(R.id.img_options).performClick();
        dialog().findViewById(R.id.txt_remove).performClick();
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", schedule("status", "Zinc", today));
    }

    @Test
    public void aTakenDosesQuantityThatIsNotANumberIsRefused() {
        TimeTaken f = openScheduled();
        row(f, R.id.timeTaken_Shedule_today_recyclerView, "Aspirin").findViewById(R.id.quickTake).performClick();
        idle();
        String qty = schedule("dose_qty", "Aspirin", today);
        row(f, R.id.timeTaken_Taken_today_recyclerView, "Aspirin").findViewById(R.id.img_options).performClick();
        dialog().findViewById(R.id.txt_change_quantity).performClick();
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.new_edit_quantity)).setText("half");
        edit.findViewById(R.id.btn_save_amount).performClick();
        idle();
        // "half" is not a number, so the saved quantity is unchanged and a toast explains why.
        assertEquals(qty, schedule("dose_qty", "Aspirin", today));
        assertEquals("Please add dose amount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnscheduledMedicineIsRecordedAsTaken() {
        TimeTaken f = openScheduled();
        f.getView().findViewById(R.id.txt_go_quick_entry).performClick();
        // Child 0 of the quick-entry list is Aspirin and child 1 is Zinc, the order the rows here
        // and below rely on.
        LinearLayout meds = dialog().findViewById(R.id.enter_meds_layout);
        ((CheckBox) meds.getChildAt(1).findViewById(R.id.medsName)).setChecked(true);
        // Each step may open a new dialog, so the latest one is fetched again before every click.
        dialog().findViewById(R.id.txt_taken).performClick();
        idle();
        dialog().findViewById(R.id.record_medicine_taken).performClick();
        idle();
        assertEquals(1, dataHelper.getAnyCount("SELECT * FROM Schedule S JOIN Medicine M ON S.mid=M.id WHERE M.name='Zinc' AND S.date='" + today + "' AND S.status='T'"));
    }

    @Test
    public void theQuickEntryRefusesAnAmountThatIsNotANumberAndForgetsACancelledTick() {
        TimeTaken f = openScheduled();
        f.getView().findViewById(R.id.txt_go_quick_entry).performClick();
        dialog().findViewById(R.id.amount).performClick();
        ((EditText) dialog().findViewById(R.id.new_dose_amount)).setText(".");
        dialog().findViewById(R.id.btn_save_amount).performClick();
        assertEquals("Please enter amount...", ShadowToast.getTextOfLatestToast());
        dialog().findViewById(R.id.btn_dialog_close).performClick();

        LinearLayout meds = dialog().findViewById(R.id.enter_meds_layout);
        ((CheckBox) meds.getChildAt(1).findViewById(R.id.medsName)).setChecked(true);
        // Cancel forgets the tick made just before it, so recording afterwards stores no taken
        // Zinc dose.
        dialog().findViewById(R.id.txt_cancel).performClick();
        dialog().findViewById(R.id.record_medicine_taken).performClick();
        idle();
        assertEquals(0, dataHelper.getAnyCount("SELECT * FROM Schedule S JOIN Medicine M ON S.mid=M.id WHERE M.name='Zinc' AND S.status='T'"));
    }

    @Test
    public void aMedicineTickedThenUntickedInTheDailyScheduleIsNotRecorded() {
        // Same quick entry reached from View Daily Schedule: a tick taken back before recording
        // must not be stored.
        open("View Daily Schedule").getView().findViewById(R.id.quick_entry).performClick();
        LinearLayout meds = dialog().findViewById(R.id.enter_meds_layout);
        CheckBox zinc = meds.getChildAt(1).findViewById(R.id.medsName);
        zinc.setChecked(true);
        zinc.setChecked(false);
        dialog().findViewById(R.id.record_medicine_taken).performClick();
        idle();
        assertEquals(0, dataHelper.getAnyCount("SELECT * FROM Schedule S JOIN Medicine M ON S.mid=M.id WHERE M.name='Zinc' AND S.status='T'"));
    }

    @Test
    public void addEditQuickEntryKeepsTicksAndAmountsAcrossItsRebuilds() {
        // CalendarDate is static and read by Add/Edit; it is emptied here, while the correction
        // test sets it to today.
        CalendarFrag.CalendarDate = "";
        open("Add/Edit").getView().findViewById(R.id.quick_entry).performClick();
        dialog().findViewById(R.id.amount).performClick();
        ((EditText) dialog().findViewById(R.id.new_dose_amount)).setText(".");
        dialog().findViewById(R.id.btn_save_amount).performClick();
        // On this page a lone "." gets a different message from the one on Record Meds Taken.
        assertEquals("Please add dose amount", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.new_dose_amount)).setText("2");
        dialog().findViewById(R.id.btn_save_amount).performClick();
        LinearLayout meds = dialog().findViewById(R.id.enter_meds_layout);
        ((CheckBox) meds.getChildAt(0).findViewById(R.id.medsName)).setChecked(true);
        CheckBox zinc = meds.getChildAt(1).findViewById(R.id.medsName);
        zinc.setChecked(true);
        zinc.setChecked(false);
        // Opening and closing Zinc's amount dialog rebuilds the list; Aspirin's tick must survive
        // that rebuild, and the "2" entered above becomes Aspirin's recorded quantity.
        meds.getChildAt(1).findViewById(R.id.amount).performClick();
        dialog().findViewById(R.id.btn_dialog_close).performClick();
        meds = dialog().findViewById(R.id.enter_meds_layout);
        assertTrue(((CheckBox) meds.getChildAt(0).findViewById(R.id.medsName)).isChecked());
        dialog().findViewById(R.id.record_medicine_taken).performClick();
        idle();
        assertEquals("2", schedule("dose_qty", "Aspirin", today));
        assertEquals(0, dataHelper.getAnyCount("SELECT * FROM Schedule S JOIN Medicine M ON S.mid=M.id WHERE M.name='Zinc' AND S.status='T'"));
    }

    @Test
    public void aFutureHeaderDateRefusesTakingADose() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // selected_date sets the header date the page works on; getHeaderDate gives it in the form
        // stored in Schedule.date.
        home.selected_date = tomorrow.getTime();
        String date = home.getHeaderDate();
        TimeTaken f = openScheduled();
        row(f, R.id.timeTaken_Shedule_today_recyclerView, "Aspirin").findViewById(R.id.quickTake).performClick();
        idle();
        assertEquals("P", schedule("status", "Aspirin", date));
        assertEquals("You can't take medicines in future date scheduled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missedDosesPopUpAndAreTakenThere() {
        open("Record Meds Taken");
        Dialog missed = dialog();
        LinearLayout rows = missed.findViewById(R.id.collector_layout);
        // Only Aspirin's 12:00 AM dose has passed, so exactly one missed row is shown.
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.quickTake).performClick();
        idle();
        assertEquals("T", schedule("status", "Aspirin", today));
    }

    @Test
    public void aDailyNoteIsSavedForTheShownDay() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The note must be stored under the shown day, here yesterday, not under today.
        home.selected_date = yesterday.getTime();
        TimeTaken f = openScheduled();
        f.getView().findViewById(R.id.txt_notes).performClick();
        Dialog notes = dialog();
        ((EditText) notes.findViewById(R.id.notes)).setText("slept well");
        // Closing the notes dialog is what saves the note.
        notes.findViewById(R.id.btn_dialog_close).performClick();
        assertEquals(1, dataHelper.getAnyCount("SELECT * FROM Notes WHERE notes='slept well' AND date='" + home.getHeaderDate() + "'"));
    }

    @Test
    public void theCalendarOpensAddEditForTodayAndTheDailyScheduleForTomorrow() throws Exception {
        Calendar day = Calendar.getInstance();
        // Zeroes hour and minute, so the picked time sits at the start of the day, the way a
        // calendar cell's date does.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        pickInCalendar(day);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AddEdit);

        day.add(Calendar.DATE, 1);
        pickInCalendar(day);
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof ViewDailySchedule);
        RecyclerView list = shown.getView().findViewById(R.id.addEdit_recyclerView);
        // Tomorrow opens the daily schedule with both medicines listed.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void theCalendarOpensAddEditForADayWithOneTakenDose() throws Exception {
        TimeTaken f = openScheduled();
        // The page switch inside pickInCalendar idles, so the take is applied before the calendar
        // loads.
        row(f, R.id.timeTaken_Shedule_today_recyclerView, "Aspirin").findViewById(R.id.quickTake).performClick();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        pickInCalendar(day);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AddEdit);
    }

    /** Opens the calendar and picks day, as a tap on its cell does. */
    void pickInCalendar(Calendar day) throws Exception {
        open("Calendar");
        // The calendar fills listHashMap off the main thread; picking before that would act on
        // empty data.
        waitFor(() -> !CalendarFrag.listHashMap.isEmpty());
        CaldroidSampleCustomFragment caldroid = (CaldroidSampleCustomFragment)
                home.getSupportFragmentManager().findFragmentById(R.id.calendar1);
        // Calls the calendar's listener directly with a null view instead of tapping a cell.
        caldroid.getCaldroidListener().onSelectDate(day.getTime(), null);
        idle();
    }

    @Test
    public void theTakenTabOpensWhenAsked() {
        // The flag makes Record Meds Taken open on its taken tab.
        home.view_taken_med = true;
        TimeTaken f = (TimeTaken) open("Record Meds Taken");
        assertEquals("taken", f.selected_tab);
    }

    @Test
    public void addEditCorrectsATakenDoseOfThePickedDay() {
        TimeTaken f = openScheduled();
        row(f, R.id.timeTaken_Shedule_today_recyclerView, "Aspirin").findViewById(R.id.quickTake).performClick();
        // Points both the header and Add/Edit at today, so the list shows the dose just taken.
        home.selected_date = new Date();
        CalendarFrag.CalendarDate = today;
        Fragment edit = open("Add/Edit");
        row(edit, R.id.addEdit_recyclerView, "Aspirin").findViewById(R.id.amount).performClick();
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.new_edit_quantity)).setText("3");
        dialog.findViewById(R.id.btn_save_amount).performClick();
        assertEquals("3", schedule("dose_qty", "Aspirin", today));

        row(edit, R.id.addEdit_recyclerView, "Aspirin").findViewById(R.id.delete).performClick();
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", schedule("status", "Aspirin", today));
    }

    static byte[] head(File file) throws Exception {
        // Returns the first two bytes: "%P" begins a PDF and "PK" begins a ZIP archive, which is
        // what an xlsx file is.
        return Arrays.copyOf(Files.readAllBytes(file.toPath()), 2);
    }

    @Test
    public void todaysReportIsPrintedAndEmailedFromTheServersFiles() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        File reports = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/reports");
        File pdf = new File(reports, "scheduled_medicine.pdf");
        File xlsx = new File(reports, "scheduled_medicine.xlsx");
        // Old files are deleted first, so exists() can only become true through the new report.
        pdf.delete();
        xlsx.delete();
        TimeTaken f = openScheduled();
        f.getView().findViewById(R.id.txtPrint).performClick();
        // The report is done once the file exists and the progress dialog has closed.
        waitFor(() -> pdf.exists() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("%P", new String(head(pdf)));

        // With an email stored, sending is not stopped by the missing-mail prompt.
        home.getSharedPreferences("MST", Context.MODE_PRIVATE).edit().putString("email", "me@example.com").commit();
        f.getView().findViewById(R.id.sendExcel).performClick();
        waitFor(() -> xlsx.exists() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("PK", new String(head(xlsx)));
        // The app starts a chooser that wraps the actual send intent, so subject and recipient are
        // read from EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("MST Print Meds", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("me@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        pdf.delete();
        xlsx.delete();
    }

    @Test
    public void aReportTheServerHasNotMadeIsNotEmailed() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        File serverReports = StubServerListener.data("MST1/admin/reports");
        File kept = StubServerListener.data("MST1/admin/reports.kept");
        serverReports.getParentFile().mkdirs();
        // Moves the server's reports entry aside and puts an empty file in its place; finally
        // restores it, so later tests still get reports.
        serverReports.renameTo(kept);
        Files.write(serverReports.toPath(), new byte[0]); // the server cannot make the report
        try {
            home.getSharedPreferences("MST", Context.MODE_PRIVATE).edit().putString("email", "me@example.com").commit();
            TimeTaken f = openScheduled();
            f.getView().findViewById(R.id.sendExcel).performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Drains every activity the test started; none may be a chooser.
            for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
                assertFalse(Intent.ACTION_CHOOSER.equals(started.getAction()));
            }
        } finally {
            serverReports.delete();
            kept.renameTo(serverReports);
        }
    }

    static String call(String path) throws Exception {
        // Plain HTTP GET against the base URL in valrivik.server, returning the reply body as
        // UTF-8.
        try (InputStream in = new URL(System.getProperty("valrivik.server") + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void serverChangesArePulledWhenSyncIsOn() throws Exception {
        // A nanoTime suffix makes the email new on each run, so registration creates an account
        // and returns its id under info.id.
        String uid = new JSONObject(call("/MST1/admin/wsregistration.php?email=sync" + System.nanoTime()
                + "@example.com&password=pw")).getJSONObject("info").getString("id");
        // Queues an update under the device id "other", marking all of today's rows taken.
        call("/MST1/admin/wsupdatequery.php?uid=" + uid + "&did=other&query="
                + URLEncoder.encode("UPDATE Schedule SET status='T' WHERE date='" + today + "'", "UTF-8"));
        home.getSharedPreferences("MST", Context.MODE_PRIVATE).edit()
                .putString("sync_setting", "on").putString("login_response_id", uid).commit();
        // Gives this device an id that differs from the one the query was sent under.
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        Fragment page = open("Record Meds Taken");
        // Sync asks before applying changes; the test waits for that prompt and accepts it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // The update ends by reopening the page, which asks the server again; waiting for both keeps
        // their replies out of the next test.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) != page
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Both medicines' rows for today now carry the pulled status.
        assertEquals("T", schedule("status", "Aspirin", today));
        assertEquals("T", schedule("status", "Zinc", today));
    }
}
