/*
 * Opens HomeActivity on a vitals screen, seeds Test, CustomVital or Medicine rows through
 * DataHelper or the screens' own buttons, then checks the stored rows and what VitalsViewPage,
 * Daily Vitals and Vitals Graph show. open() builds a new activity and DataHelper on each call, so
 * a test can reopen a screen to see what it saved. reading() dates rows at noon, so the period
 * filters place them on a known day. idle() moves the main looper on by one second so delayed
 * posts also run. row() lays a list out so its row views exist before they are clicked.
 */
package com.valrivik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.fragments.VitalsViewPage;
import com.valrivik.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** Vitals: entering readings, custom vitals, scheduling a reading, the diary, the review list and the graph. */
@RunWith(RobolectricTestRunner.class)
public class VitalsTest {

    HomeActivity home;
    DataHelper db;

    @Before
    public void setUp() {
        // background work of the screens' tasks runs at once; their results come on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The preference is written before any activity is built, so the screens see it from their
        // first creation.
        RuntimeEnvironment.getApplication().getSharedPreferences("MST", Context.MODE_PRIVATE)
                .edit().putString("dialog_add_vitals_guide", "done").commit();
    }

    /**
     * A null label leaves the start page up, for tests that must seed rows before the vitals
     * screen loads them.
     */
    HomeActivity open(String label) {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        db = new DataHelper(home);
        if (label != null) {
            home.onFragmentSelected(label);
            idle();
        }
        return home;
    }

    static void idle() {
        // Advancing the clock a second also runs posts delayed by up to that long, which a plain
        // idle() would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    View page() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    /** A Test row of today at noon for the active user. */
    long reading(String test, String result, String unit) {
        return reading(test, result, unit, Calendar.getInstance());
    }

    /** A Test row of the given day at noon for the active user. */
    long reading(String test, String result, String unit, Calendar noon) {
        // Only the hour is set, so minutes and seconds keep the current time. The Calendar passed
        // in is changed.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        ContentValues cv = new ContentValues();
        cv.put("uid", ConfigSetting.id);
        cv.put("test", test);
        cv.put("result", result);
        cv.put("unit", unit);
        // Date and timestamp use the app's own formats, so its period queries compare like with
        // like.
        cv.put("date", new SimpleDateFormat(DateUtil.getDateFormat()).format(noon.getTime()));
        cv.put("time", "12:00 PM");
        cv.put("timestamp", new SimpleDateFormat(DateUtil.getTimeStampFormat()).format(noon.getTime()));
        // The returned value is used as the new row's id, to find or delete that reading later.
        return db.saveNewTest(cv);
    }

    /** The row view at a position, after laying the list out. */
    static View row(RecyclerView list, int position) {
        // RecyclerView creates row holders only during layout. Without this, or for a position
        // beyond the 1920-pixel height, the holder is null and itemView fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    int rows(String where) {
        // The condition is pasted into the SQL as it is.
        return db.getTest("SELECT * FROM Test WHERE " + where).size();
    }

    @Test
    public void vitalsViewListsTodaysReadingsAndDeletesOne() {
        open(null);
        reading("Weight", "70", "kg");
        long pulse = reading("Pulse Rate", "64", "bpm");
        home.onFragmentSelected("Vitals View");
        idle();

        RecyclerView list = home.findViewById(R.id.summary_test_recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("Vitals View") instanceof VitalsViewPage);

        // The list order is not fixed, so the pulse row's position is found from the page's static
        // list of readings.
        int at = VitalsViewPage.arrayListTest.get(0).id == pulse ? 0 : 1;
        row(list, at).findViewById(R.id.deleteTest).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Deleting needs the confirmation; the row goes only after its positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows("id=" + pulse));
        assertEquals(1, rows("test='Weight'"));
    }

    @Test
    public void previousMonthListsTheReadingsOfThePreviousCalendarMonthOnly() {
        open(null);
        // The readings fall on day 1 of this month and on the day before it, the last day of the
        // previous month; only the earlier one may be listed.
        Calendar firstOfThisMonth = Calendar.getInstance();
        firstOfThisMonth.set(Calendar.DAY_OF_MONTH, 1);
        Calendar lastOfPreviousMonth = (Calendar) firstOfThisMonth.clone();
        lastOfPreviousMonth.add(Calendar.DATE, -1);
        long previous = reading("Weight", "70", "kg", lastOfPreviousMonth);
        reading("Weight", "71", "kg", firstOfThisMonth);
        home.onFragmentSelected("Vitals View");
        idle();

        ((Spinner) page().findViewById(R.id.days_spinner_vitals)).setSelection(4);
        idle();
        assertEquals("Previous Month", ((android.widget.TextView) page().findViewById(R.id.txt_spinner_days_vitals)).getText().toString());
        assertEquals(1, VitalsViewPage.arrayListTest.size());
        assertEquals(previous, VitalsViewPage.arrayListTest.get(0).id);
    }

    @Test
    public void editingAReadingRefusesAnEmptyValue() {
        open(null);
        long weight = reading("Weight", "70", "kg");
        home.onFragmentSelected("Vitals View");
        idle();
        // Tapping the test name on the row opens the edit dialog.
        click(row(home.findViewById(R.id.summary_test_recyclerView), 0), R.id.test);
        View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();

        // Saving an empty value leaves the stored result at 70; the same dialog then saves 71.
        type(edit, R.id.edt_measurement_value, "");
        click(edit, R.id.btnSave);
        assertEquals(1, rows("id=" + weight + " AND result='70'"));
        type(edit, R.id.edt_measurement_value, "71");
        click(edit, R.id.btnSave);
        assertEquals(1, rows("id=" + weight + " AND result='71'"));
    }

    @Test
    public void dailyVitalsSavesOneRowPerFilledReadingAndOpensVitalsView() {
        open("Daily Vitals");
        type(page(), R.id.weight_value, "70");
        type(page(), R.id.pulse_rate_value, "64");
        click(page(), R.id.saveAllVital);

        // No unit was typed, so the weight gets lbs from the form while pulse gets bpm; unfilled
        // fields add no rows, giving two in all.
        assertEquals(1, rows("test='Weight' AND result='70' AND unit='lbs' AND uid=" + ConfigSetting.id));
        assertEquals(1, rows("test='Pulse Rate' AND result='64' AND unit='bpm'"));
        assertEquals(2, rows("1=1"));
        assertEquals("Vitals View", home.fragname);
    }

    @Test
    public void customVitalNeedsANameIsRecordedAndDeleted() {
        open("Daily Vitals");
        click(page(), R.id.addNewMeasurement);
        Dialog add = ShadowDialog.getLatestDialog();
        // Saving with no name stores no custom vital.
        click(add.getWindow().getDecorView(), R.id.saveMeasurementInfo);
        assertEquals(0, db.getCustomVitals("SELECT * FROM CustomVital").size());

        type(add.getWindow().getDecorView(), R.id.edt_measurement_name, "Peak Flow");
        type(add.getWindow().getDecorView(), R.id.edt_unit, "L/min");
        click(add.getWindow().getDecorView(), R.id.saveMeasurementInfo);
        assertEquals(1, db.getCustomVitals("SELECT * FROM CustomVital WHERE test='Peak Flow'").size());

        // The new vital shows up as the first row of the custom container, where its value is
        // typed.
        View row = ((LinearLayout) page().findViewById(R.id.custom_vital_container)).getChildAt(0);
        type(row, R.id.custom_value, "410");
        click(page(), R.id.saveAllVital);
        assertEquals(1, rows("test='Peak Flow' AND result='410' AND unit='L/min'"));

        home.onFragmentSelected("Daily Vitals");
        idle();
        // After reopening, tapping the row opens its dialog; deleting also needs the confirm
        // dialog's positive button.
        click(((LinearLayout) page().findViewById(R.id.custom_vital_container)).getChildAt(0), R.id.custom_container);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.deleteCustomVital);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.getCustomVitals("SELECT * FROM CustomVital").size());
    }

    @Test
    public void editingACustomVitalKeepsItsOwnPhoto() {
        open(null);
        reading("Weight", "70", "lbs");
        ContentValues cv = new ContentValues();
        cv.put("test", "Peak Flow");
        cv.put("unit", "L/min");
        cv.put("image_filename", "");
        db.saveNewCustomTest(cv);
        home.onFragmentSelected("Daily Vitals");
        idle();

        click(((LinearLayout) page().findViewById(R.id.custom_vital_container)).getChildAt(0), R.id.custom_container);
        // Saving the edit dialog without choosing a photo keeps the image_filename already stored.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.saveMeasurementInfo);
        assertEquals("", db.getCustomVitals("SELECT * FROM CustomVital WHERE test='Peak Flow'").get(0).image_filename);
    }

    @Test
    public void theVitalsPageMakesItsPhotoFolderWhenDocumentsIsMissing() {
        File docs = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents");
        File aside = new File(docs.getPath() + ".aside");
        // Moving Documents aside makes the page create the path itself; the finally block removes
        // what it made and moves the original back.
        docs.renameTo(aside);
        try {
            open("Daily Vitals");
            assertTrue(new File(docs, "VitalsPhoto").isDirectory());
        } finally {
            SharingTest.delete(docs);
            aside.renameTo(docs);
        }
    }

    @Test
    public void schedulingAVitalMakesOneTestMedicineForTheSchedulePage() {
        open("Daily Vitals");
        // Scheduling a weight reading fills edit_med as a Medicine marked "Test" and switches to
        // the schedule page.
        click(page(), R.id.addWeight);
        assertEquals("Weight", home.edit_med.name);
        assertEquals("Test", home.edit_med.does_amount);
        assertEquals("Medicine Reminder Schedule", home.fragname);

        // A second press from a new activity must reuse the same Medicine row, not add another.
        open("Daily Vitals");
        click(page(), R.id.addWeight);
        assertEquals(1, db.getAnyCount("SELECT * FROM Medicine WHERE name='Weight' AND does_amount='Test'"));
    }

    @Test
    public void diaryEntryIsRecordedOnceAndEmptyNotesAreIgnored() {
        open("Daily Vitals");
        type(page(), R.id.vital_notes, "Slept well");
        click(page(), R.id.recordDailyDiary);
        // The first save clears the notes, so the second press finds them empty and records
        // nothing.
        click(page(), R.id.recordDailyDiary);

        assertEquals(1, db.getDiary("SELECT * FROM VitalDiary WHERE notes='Slept well'").size());
        assertEquals(1, rows("test='Daily Diary' AND result='Slept well'"));
        assertEquals("", ((EditText) page().findViewById(R.id.vital_notes)).getText().toString());
    }

    @Test
    public void dailyGraphHoldsOneEntryPerNumericReadingWithItsDecimals() {
        open(null);
        reading("Weight", "70", "kg");
        reading("Weight", "81.5", "kg");
        // "n/a" cannot be plotted and the pulse reading is another test, so only 70 and 81.5
        // should be drawn.
        reading("Weight", "n/a", "kg");
        reading("Pulse Rate", "64", "bpm");
        // The graph takes the test to plot from this field, so it is set before the fragment
        // opens.
        home.selectedVitals = "Weight";
        home.onFragmentSelected("Vitals Graph");
        idle();

        ((Spinner) page().findViewById(R.id.spnFilter)).setSelection(0);
        idle();
        ScatterChart chart = page().findViewById(R.id.scatterChart);
        assertEquals(2, chart.getData().getEntryCount());
        ScatterDataSet am = (ScatterDataSet) chart.getData().getDataSetByIndex(0);
        float[] plotted = {am.getEntryForIndex(0).getY(), am.getEntryForIndex(1).getY()};
        // The plotted order is not fixed, so the values are sorted; a delta of 0 requires 81.5
        // exactly, decimals kept.
        Arrays.sort(plotted);
        assertArrayEquals(new float[]{70f, 81.5f}, plotted, 0f);
    }
}
