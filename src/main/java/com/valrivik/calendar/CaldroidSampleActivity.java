/*
 * Hosts a Caldroid month calendar. onCreate builds the custom fragment and either restores its
 * state from the saved bundle or gives it start arguments for the current month. It then colors
 * five dates around today, swaps the fragment into the layout container, and attaches a listener
 * that shows toasts for taps, long presses, month changes and view creation. The fragment is kept
 * in a field so onSaveInstanceState can store its state under the same key that onCreate reads
 * back.
 */
package com.valrivik.calendar;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.valrivik.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This is a basic sample of Caldroid, using a custom subclass of
 * CaldroidFragment and of CaldroidGridAdapter.
 *
 */
public class CaldroidSampleActivity extends AppCompatActivity {

    /**
     * Null until onCreate assigns it; setCustomResourceForDates, the listener and
     * onSaveInstanceState all reach the fragment through this field.
     */
    private CaldroidSampleCustomFragment caldroidFragment;

    /**
     * Show a way to
     * customize dates' background and text color.
     *
     */
    private void setCustomResourceForDates() {
        // Each date comes from a fresh Calendar at the current moment shifted by a day offset, so
        // the dates fall 14 and 5 days before today and 5, 10 and 15 days after it; reassigning
        // cal keeps the offsets from adding up.
        Calendar cal = Calendar.getInstance();

        cal.add(Calendar.DATE, -14);
        Date blueDate = cal.getTime();

        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -5);
        Date greenDate = cal.getTime();

        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 15);
        Date blueDate1 = cal.getTime();

        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 5);
                Date greenDate2 = cal.getTime();
        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 10);
                Date greenDate3 = cal.getTime();

        if (caldroidFragment != null) {
            // Despite the variable names, the first drawable comes from the light red color
            // resource and the second is solid black; each drawable instance is passed for several
            // dates.
            ColorDrawable blue = new ColorDrawable(getResources().getColor(R.color.caldroid_light_red));
            ColorDrawable green = new ColorDrawable(Color.BLACK);
            caldroidFragment.setBackgroundDrawableForDate(blue, blueDate);
            caldroidFragment.setBackgroundDrawableForDate(blue, greenDate);
            caldroidFragment.setBackgroundDrawableForDate(blue, blueDate1);
            caldroidFragment.setBackgroundDrawableForDate(green, greenDate2);
            caldroidFragment.setBackgroundDrawableForDate(green, greenDate3);
            // setTextColorForDate is given the color resource id, not a resolved color value, and
            // all five dates get the same white text.
            caldroidFragment.setTextColorForDate(R.color.white, blueDate);
            caldroidFragment.setTextColorForDate(R.color.white, blueDate1);
            caldroidFragment.setTextColorForDate(R.color.white, greenDate);
            caldroidFragment.setTextColorForDate(R.color.white, greenDate2);
            caldroidFragment.setTextColorForDate(R.color.white, greenDate3);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // Setup caldroid fragment
        caldroidFragment = new CaldroidSampleCustomFragment();

        // Setup arguments
        if (savedInstanceState != null) {
            // On recreation the fragment takes its month, year and options from the state that
            // onSaveInstanceState stored under this key, so the argument bundle below is only
            // built on a first launch.
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");

        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based while Caldroid's MONTH argument runs from 1 to 12,
            // hence the +1; for example, January gives 0 + 1 = 1.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, false);

            args.putInt(CaldroidFragment.START_DAY_OF_WEEK,
            CaldroidFragment.TUESDAY); // Tuesday

            caldroidFragment.setArguments(args);
        }

        // Runs after caldroidFragment is assigned, so the null check inside passes and the colored
        // dates are set on this fragment before the transaction attaches it.
        setCustomResourceForDates();

        // Attach to the activity
        FragmentTransaction t = getSupportFragmentManager()
                .beginTransaction();
        // replace removes any fragment already in the calendar1 container, so a recreated activity
        // shows only this new instance.
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();

        // Setup listener
        final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

        // The anonymous listener captures the final formatter, so selected and long-pressed dates
        // appear as day, short month name and four-digit year.
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                Toast.makeText(getApplicationContext(),
                        formatter.format(date), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                String text = "month: " + month + " year: " + year;
                Toast.makeText(getApplicationContext(), text,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLongClickDate(Date date, View view) {
                Toast.makeText(getApplicationContext(),
                        "Long click " + formatter.format(date),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCaldroidViewCreated() {
                // The toast appears only once the fragment's left arrow button exists.
                if (caldroidFragment.getLeftArrowButton() != null) {
                    Toast.makeText(getApplicationContext(),
                            "Caldroid view is created",
                            Toast.LENGTH_SHORT).show();
                }
            }

        };

        // Setup Caldroid
        caldroidFragment.setCaldroidListener(listener);

        final TextView textView = (TextView) findViewById(R.id.textview);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save current states of the Caldroid here
        if (caldroidFragment != null) {
            // This is the same key that onCreate passes to restoreStatesFromKey.
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }
}
