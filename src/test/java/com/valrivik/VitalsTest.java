package com.valrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.fragments.VitalsViewPage;
import com.valrivik.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Vitals: entering readings, custom vitals, scheduling a reading, the diary, the review list and the graph. */
@RunWith(RobolectricTestRunner.class)
public class VitalsTest {

    HomeActivity home;
    DataHelper db;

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A Test row of today at noon for the active user. */
    long reading(String test, String result, String unit) {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        ContentValues cv = new ContentValues();
        cv.put("uid", ConfigSetting.id);
        cv.put("test", test);
        cv.put("result", result);
        cv.put("unit", unit);
        cv.put("date", new SimpleDateFormat(DateUtil.getDateFormat()).format(noon.getTime()));
        cv.put("time", "12:00 PM");
        cv.put("timestamp", new SimpleDateFormat(DateUtil.getTimeStampFormat()).format(noon.getTime()));
        return db.saveNewTest(cv);
    }

    /** The row view at a position, after laying the list out. */
    static android.view.View row(RecyclerView list, int position) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    int rows(String where) {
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

        int at = VitalsViewPage.arrayListTest.get(0).id == pulse ? 0 : 1;
        row(list, at).findViewById(R.id.deleteTest).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows("id=" + pulse));
        assertEquals(1, rows("test='Weight'"));
    }
}
