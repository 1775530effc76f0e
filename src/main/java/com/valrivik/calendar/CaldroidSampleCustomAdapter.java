/*
 * Renders each day cell of the Caldroid month grid. getView inflates or reuses a cell and sizes it
 * from heights kept in HomeActivity and the grid's row count. It colors the day number and
 * background for other-month, disabled, selected and today dates, then lists the medicines that
 * CalendarFrag.listHashMap holds for that date. Runs of adjacent entries with the same medicine id
 * are collapsed into one HTML line per taken or not-taken status with a count, built by
 * setCellText. setCellText also repaints the cell background by comparing each entry's timestamp
 * with the time the adapter was created.
 */
package com.valrivik.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.fragments.CalendarFrag;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.utils.DateUtil;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Custom adapter that extends CaldroidGridAdapter: changes background
 * color based on date and shows the scheduled medicines in each date cell.
 */
public class CaldroidSampleCustomAdapter extends CaldroidGridAdapter {
    /**
     * Holds the current time in DateUtil's timestamp pattern, taken once in the constructor; every
     * setCellText call compares against this fixed value, so it does not advance while the adapter
     * lives.
     */
    String currentTimeStamp = "";
    int medsTextHeight = 0;
    int heightLin = 0;
    int rows = 0;
    /**
     * These fields only hold the values from the most recent getView call.
     */
    int cellHeight = 0;

    public CaldroidSampleCustomAdapter(Context context, int month, int year,
                                       Map<String, Object> caldroidData,
                                       Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
        // getTimeStamp returns an empty string on failure; parsing that in setCellText throws, and
        // its catch then leaves empty text for every entry.
        currentTimeStamp = getTimeStamp();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cellView = convertView;

        // For reuse

        if (convertView == null) {
            // Only new cells are inflated; a reused cell keeps the background and text an earlier
            // position gave it, which is why the branches below set or reset them.
            cellView = inflater.inflate(R.layout.custom_cell, null);
        }
        // Padding is read before the background changes and reapplied afterwards, because setting
        // a background resource applies the drawable's own padding to the view.
        int topPadding = cellView.getPaddingTop();
        int leftPadding = cellView.getPaddingLeft();
        int bottomPadding = cellView.getPaddingBottom();
        int rightPadding = cellView.getPaddingRight();

        TextView tv1 = (TextView) cellView.findViewById(R.id.date);
        TextView tv2 = (TextView) cellView.findViewById(R.id.meds);
        LinearLayout medsCell = (LinearLayout) cellView.findViewById(R.id.custom_cell);

        medsTextHeight = tv2.getMeasuredHeight();


        // The grid holds whole weeks, so the date count divided by 7 gives the row count; for
        // example, 35 dates give 5 rows and 42 give 6.
        rows = datetimeList.size() / 7;
        heightLin = medsCell.getMeasuredHeight();
        // Splits the space between HomeActivity.heightRel and HomeActivity.heightLin evenly over
        // the rows; for example, 1200 and 200 with 5 rows give 200, and the height set below
        // becomes 100.
        cellHeight = (HomeActivity.heightRel - HomeActivity.heightLin) / rows;
        Log.d("celhe", String.valueOf(cellHeight - 150));
        try {
            // The height passed is cellHeight minus 100, and a result of -1 or -2 would be read as
            // MATCH_PARENT or WRAP_CONTENT.
            medsCell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight - 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DateTime dateTime = this.datetimeList.get(position);
        Resources resources = context.getResources();

        // Set color of the dates in previous / next month
        if (dateTime.getMonth() != month) {
            tv1.setTextColor(resources
                    .getColor(R.color.caldroid_darker_gray));
        }

        // Today is recolored at several points because later steps can overwrite the background;
        // the check at the end of getView sets the final color.
        if (dateTime.equals(getToday())) {
            cellView.setBackgroundColor(context.getResources().getColor(R.color.green));
        }

        // Both flags become true only for a date that is neither disabled nor selected; only that
        // case reaches the reset below, which clears colors left on a reused view.
        boolean shouldResetDiabledView = false;
        boolean shouldResetSelectedView = false;

        // Customize for disabled dates and date outside min/max dates
        if ((minDateTime != null && dateTime.lt(minDateTime))
                || (maxDateTime != null && dateTime.gt(maxDateTime))
                || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {

            tv1.setTextColor(CaldroidFragment.disabledTextColor);
            // A value of -1 means no custom disabled drawable was set on the fragment, so the
            // local disable_cell drawable is used.
            if (CaldroidFragment.disabledBackgroundDrawable == -1) {
                cellView.setBackgroundResource(R.drawable.disable_cell);
            } else {
                cellView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
            }

            if (dateTime.equals(getToday())) {
                cellView.setBackgroundColor(context.getResources().getColor(R.color.green));
            }

        } else {
            shouldResetDiabledView = true;
        }

        // Customize for selected dates
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            cellView.setBackgroundColor(resources
                    .getColor(R.color.caldroid_sky_blue));

        } else {
            shouldResetSelectedView = true;
        }

        if (shouldResetDiabledView && shouldResetSelectedView) {
            // Customize for today
            if (dateTime.equals(getToday())) {
                cellView.setBackgroundColor(context.getResources().getColor(R.color.green));
            } else {
                cellView.setBackgroundResource(R.drawable.cell_bg);

            }
        }

        // Set text
        String text = "";
        tv1.setText("" + dateTime.getDay());
        Log.d("leftPadding", String.valueOf(leftPadding));
        Log.d("topPadding", String.valueOf(topPadding));
        Log.d("rightPadding", String.valueOf(rightPadding));
        Log.d("bottomPadding", String.valueOf(bottomPadding));
        cellView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        // Lookup relies on DateTime equality with the map's keys; dates missing from the map get
        // empty meds text.
        if (CalendarFrag.listHashMap.containsKey(dateTime)) {
            ArrayList<ScheduledMeds> list = CalendarFrag.listHashMap.get(dateTime);
            // Trace for [A:T, A:F, A:T, B:F]: while the next entry has the same mid, entries only
            // collect. At the third entry the mid changes, so A is flushed as "A (2)" taken and "A
            // (1)" not taken, and B is flushed at the end as "B (1)". The same medicine in two
            // separate runs produces two lines.
            ArrayList<ScheduledMeds> listTaken = new ArrayList<>();
            ArrayList<ScheduledMeds> listNotTaken = new ArrayList<>();

            // Group consecutive entries of the same medicine, split by taken / not taken
            for (int i = 0; i < list.size(); i++) {
                ScheduledMeds meds = list.get(i);

                if (i < list.size() - 1) {
                    if (list.get(i).mid == list.get(i + 1).mid) {
                        // A status of "T" in either case counts as taken, and any other status
                        // counts as not taken.
                        if (list.get(i).status.equalsIgnoreCase("T")) {
                            listTaken.add(meds);
                        } else {
                            listNotTaken.add(meds);
                        }
                    } else {

                        if (list.get(i).status.equalsIgnoreCase("T")) {
                            listTaken.add(meds);

                        } else {
                            listNotTaken.add(meds);
                        }

                        if (listTaken.size() > 0) {
                            // Only the first entry of each group is passed, so its name and
                            // timestamp stand for the whole group and the group size becomes the
                            // count shown.
                            text = text + setCellText(cellView, listTaken.get(0), listTaken.size());
                            listTaken = new ArrayList<>();
                        }
                        if (listNotTaken.size() > 0) {
                            text = text + setCellText(cellView, listNotTaken.get(0), listNotTaken.size());
                            listNotTaken = new ArrayList<>();
                        }

                    }
                } else {
                    // The last entry always ends the current run, so both groups are flushed here.
                    if (list.get(i).status.equalsIgnoreCase("T")) {
                        listTaken.add(meds);
                    } else {
                        listNotTaken.add(meds);
                    }

                    if (listTaken.size() > 0) {
                        text = text + setCellText(cellView, listTaken.get(0), listTaken.size());
                        listTaken = new ArrayList<>();
                    }
                    if (listNotTaken.size() > 0) {
                        text = text + setCellText(cellView, listNotTaken.get(0), listNotTaken.size());
                        listNotTaken = new ArrayList<>();
                    }

                }

            }

            Log.d("mesName", text);
            // Html.fromHtml renders the font tags and line breaks that setCellText emits.
            tv2.setText(Html.fromHtml(text));
        } else {
            text = "";
            tv2.setText(text);
        }
        // Set custom color if required
        setCustomResources(dateTime, cellView, tv1);
        // This is the final override: whatever setCustomResources or setCellText applied, today's
        // cell ends green.
        if (dateTime.equals(getToday())) {
            cellView.setBackgroundColor(context.getResources().getColor(R.color.green));
        }
        return cellView;
    }

    String setCellText(View cellView, ScheduledMeds meds, int size) {
        String text = "";
        try {
            // Both the creation time and meds.timestamp are parsed with the same DateUtil pattern;
            // any parse failure lands in the catch, and that entry contributes an empty string.
            SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getTimeStampFormat());
            Date d1 = sdf.parse(currentTimeStamp);
            Date d2 = sdf.parse(meds.timestamp);
            boolean after = false;
            // An entry earlier than the creation time counts as past and turns the cell light
            // gray; an equal or later one counts as upcoming and turns it light blue, and an exact
            // match then turns it green. Each call repaints the cell, so the background follows
            // the last group processed.
            if (d1.after(d2)) {
                System.out.println(d1 + " is after " + d2);
                after = false;
                cellView.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
            } else {
                after = true;
                System.out.println(d2 + " is after " + d1);
                cellView.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
            }

            if (d1.equals(d2)) {

                cellView.setBackgroundColor(context.getResources().getColor(R.color.green));
            }

            // Taken entries use one font color whatever their time; not-taken entries use one
            // color when upcoming and another when past.
            if (meds.status.equalsIgnoreCase("T")) {
                String name = "";
                // Names longer than 7 characters are cut to their first 7; for example, a
                // 10-letter name in a group of three shows 7 letters followed by " (3) ".
                if (meds.medicine.name.length() > 7) {
                    name = "<font color=#000000>" + meds.medicine.name.substring(0, 7) + " (" + size + ") </font><br>";
                } else {
                    name = "<font color=#000000>" + meds.medicine.name + " (" + size + ") </font><br>";

                }
                text = text + name;

            } else {
                String name = "";
                if (after) {
                    if (meds.medicine.name.length() > 7) {
                        name = "<font color=#0D004C>" + meds.medicine.name.substring(0, 7) + " (" + size + ") </font><br>";
                    } else {
                        name = "<font color=#0D004C>" + meds.medicine.name + " (" + size + ") </font><br>";

                    }
                } else {
                    if (meds.medicine.name.length() > 7) {
                        name = "<font color=#C00000>" + meds.medicine.name.substring(0, 7) + " (" + size + ") </font><br>";
                    } else {
                        name = "<font color=#C00000>" + meds.medicine.name + " (" + size + ") </font><br>";
                    }
                }


                text = text + name;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    private static int countLines(String str) {
        String[] lines = str.split("\r\n|\r|\n");
        return lines.length;
    }

    /**
     * Returns the current time in DateUtil's timestamp format, or an empty string if formatting
     * throws.
     */
    String getTimeStamp() {
        String timestamp = "";
        try {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(DateUtil.getTimeStampFormat());
            timestamp = sdf.format(new Date()).toString();
            return timestamp;
        } catch (Exception e) {
            return timestamp;
        }
    }
}
