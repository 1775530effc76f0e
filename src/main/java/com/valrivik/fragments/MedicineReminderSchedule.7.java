package com.valrivik.fragments;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Medicine;
import com.valrivik.utils.DateUtil;
import com.valrivik.utils.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Reminder scheduling screen: holds the schedule widgets and turns their state into reminder text.
 */
public class MedicineReminderSchedule extends Fragment {
    CheckBox chk_breakfast;
    CheckBox chk_lunch;
    CheckBox chk_Dinner;
    CheckBox chk_mid_morning;
    CheckBox chk_mid_afternoon;
    CheckBox chk_evening;
    CheckBox chk_bedtime;

    CheckBox chk_custom;

    TextView breakfast_time;
    TextView mid_morning_time;
    TextView lunch_time;
    TextView mid_afternoon_time;
    TextView dinner_time;
    TextView evening_time;
    TextView bed_time;

    TextView custom_time;

    LinearLayout breakfast_container;
    LinearLayout morning_container;
    LinearLayout lunch_container;
    LinearLayout afternoon_container;
    LinearLayout dinner_container;
    LinearLayout evening_container;
    LinearLayout bedtime_container;
    LinearLayout other_sched_container;

    TextView reminder_breakfast;
    TextView reminder_morning;
    TextView reminder_lunch;
    TextView reminder_afternoon;
    TextView reminder_dinner;
    TextView reminder_evening;
    TextView reminder_bedtime;
    TextView reminder_med_name;

    RadioButton radioButton_hours;
    RadioButton radioButton_daily;
    RadioButton radioButton_day_of_week;
    RadioButton radio_btn_specific_time;
    RadioButton radioButton_at;

    CheckBox chk_remindMeDaily;
    CircleImageView imageM_reminder;


    TextView txt_spinner_every_hour;
    TextView txt_spinner_time_od_day1;
    TextView txt_spinner_every_daily;
    TextView txt_spinner_time_od_day2;
    TextView txt_spinner_time_day_of_week;
    TextView txt_spinner_specific_time;
    TextView txt_spinner_specific_time2;
    TextView txt_spinner_specific_time3;
    TextView txt_spinner_specific_time4;
    TextView txt_spinner_specific_time5;

    TextView sched_date;
    TextView sched_words;
    TextView edt_reminder;
    /**
     * Number of specific-time fields read, counting from the first; only five exist.
     */
    int specific_time_count=1;
    Bitmap globalBitmap2 = null;
    String selectedDayOfeWeekForEditMed = "";
    String alertText = "";
    String dinnerTime = "";
    /**
     * Must be set before setReminderNote runs, which reads its name and does_per_day.
     */
    Medicine g_medicine = null;
    String reminderOpt = "";

    // Builds the reminder summary text and fills the reminder views from the selected schedule options.
    void setReminderNote() {
        // Any exception here ends the method after the views have been cleared.
        try {
            DataHelper mDataHelper = new DataHelper(getActivity());
            // Clearing the text and hiding every container first means only the slots of the
            // current choice are shown.
            edt_reminder.setText("");
            sched_words.setText("");
            breakfast_container.setVisibility(View.GONE);
            morning_container.setVisibility(View.GONE);
            lunch_container.setVisibility(View.GONE);
            afternoon_container.setVisibility(View.GONE);
            dinner_container.setVisibility(View.GONE);
            evening_container.setVisibility(View.GONE);
            bedtime_container.setVisibility(View.GONE);
            other_sched_container.setVisibility(View.GONE);

            String schOpt = "";
            String time = "";
            // Left unchecked, schOpt stays empty, which ends in an empty reminder text.
            if (chk_remindMeDaily.isChecked()) {

                // The first checked radio button wins, in this order. The meal checkboxes count
                // only when none of them is checked.
                if (radioButton_hours.isChecked()) {
                    schOpt = txt_spinner_every_hour.getText().toString() + " Hour";
                    time = txt_spinner_time_od_day1.getText().toString();
                } else if (radioButton_daily.isChecked()) {
                    schOpt = txt_spinner_every_daily.getText().toString() + " Times";
                    time = txt_spinner_time_od_day2.getText().toString();
                } else if (radio_btn_specific_time.isChecked()) {
                    // The count leads the text, e.g. "3 Specific Time"; later branches match on
                    // the "Specific Time" part.
                    schOpt =  specific_time_count+" Specific Time";
                    time = txt_spinner_specific_time.getText().toString();
                } else if (radioButton_day_of_week.isChecked()) {
                    schOpt = " DayOfWeek";
                    time = txt_spinner_time_day_of_week.getText().toString();
                } else {
                    // A custom time is added before the meals, so "Set a Time" leads the list and
                    // its time wins. Otherwise time comes from the first checked meal in this
                    // order.
                    if (chk_custom.isChecked()) {

                        time = custom_time.getText().toString();
                        schOpt = "Set a Time";
                    }
                    Log.d("chk_breakfast", String.valueOf(chk_breakfast.isChecked()));

                    if (chk_breakfast.isChecked()) {
                        if (schOpt.equalsIgnoreCase(""))
                            schOpt = "Breakfast";
                        else
                            schOpt = schOpt + ",Breakfast";

                        // Only the first checked slot sets time; later ones add only their name.
                        if (time.equalsIgnoreCase(""))
                            time = breakfast_time.getText().toString();
                    }
                    if (chk_mid_morning.isChecked()) {
                        if (schOpt.equalsIgnoreCase(""))
                            schOpt = "Morning";
                        else
                            schOpt = schOpt + ",Morning";

                        if (time.equalsIgnoreCase(""))
                            time = mid_morning_time.getText().toString();
                    }
                    if (chk_lunch.isChecked()) {

                        // Both labels still match the later contains("Lunch") tests, so either one
                        // selects lunch.
                        if (schOpt.equalsIgnoreCase(""))
                            schOpt = "Lunch1";
                        else
                            schOpt = schOpt + ",Lunch2";

                        if (time.equalsIgnoreCase(""))
                            time = lunch_time.getText().toString();
                    }
                    if (chk_mid_afternoon.isChecked()) {
                        if (schOpt.equalsIgnoreCase(""))
                            schOpt = "Afternoon";
                        else
                            schOpt = schOpt + ",Afternoon";

                        if (time.equalsIgnoreCase(""))
                            time = mid_afternoon_time.getText().toString();
                    }
                    if (chk_Dinner.isChecked()) {
                        if (schOpt.equalsIgnoreCase(""))
                            schOpt = "Dinner";
                        else
                            schOpt = schOpt + ",Dinner";

                        if (time.equalsIgnoreCase(""))
                            time = dinner_time.getText().toString();
                    }
                    if (chk_evening.isChecked()) {
                        if (schOpt.equalsIgnoreCase(""))
                            schOpt = "Evening";
                        else
                            schOpt = schOpt + ",Evening";

                        if (time.equalsIgnoreCase(""))
                            time = evening_time.getText().toString();
                    }
                    if (chk_bedtime.isChecked()) {
                        if (schOpt.equalsIgnoreCase(""))
                            schOpt = "BedTime";
                        else
                            schOpt = schOpt + ",BedTime";

                        if (time.equalsIgnoreCase(""))
                            time = bed_time.getText().toString();
                    }
                    // Sets the message but does not stop; an empty schOpt ends in an empty
                    // reminder.
                    if (schOpt.equalsIgnoreCase("") || time.equalsIgnoreCase("")) {
                        alertText = "Please select fill reminder details !";
                    }
                }
            }

            SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getDateFormat());
            String endTime;
            int intVal;
            // A half dose still gets one entry. Any other value must parse as an integer,
            // otherwise the outer catch ends the method with every container already hidden.
            if (g_medicine.does_per_day.equalsIgnoreCase(".5")) {

                intVal = 1;

            } else {

                intVal = Integer.parseInt(g_medicine.does_per_day);
            }

            if (schOpt.contains("Specific Time") || schOpt.contains("Hour")
                    || schOpt.contains("Times") || schOpt.contains("Set a Time")
                    || schOpt.contains("Morning") || schOpt.contains("Afternoon")
                    || schOpt.contains("Breakfast") || schOpt.contains("Lunch")
                    || schOpt.contains("Dinner") || schOpt.contains("Evening")
                    || schOpt.contains("BedTime") || schOpt.contains("DayOfWeek")) {
                endTime = "";
                if (schOpt.contains("Specific Time") || schOpt.contains("Hour") || schOpt.contains("Times") || schOpt.contains("DayOfWeek")) {
                    other_sched_container.setVisibility(View.VISIBLE);

                    if (schOpt.contains("Specific Time")) {
                        endTime="";
                        try {
                            sched_words.setText(specific_time_count+" Specific Time");
                            // Joins the first specific_time_count fields with bare commas, up to
                            // five; a higher count still stops at the fifth.
                            endTime =  txt_spinner_specific_time.getText().toString();

                            if(specific_time_count>=2)
                                endTime = endTime +","+ txt_spinner_specific_time2.getText().toString();

                            if(specific_time_count>=3)
                                endTime = endTime +","+ txt_spinner_specific_time3.getText().toString();

                            if(specific_time_count>=4)
                                endTime =endTime +","+ txt_spinner_specific_time4.getText().toString();

                            if(specific_time_count>=5)
                                endTime = endTime +","+ txt_spinner_specific_time5.getText().toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (schOpt.contains("Hour")) {
                        endTime = "";
                        try {
                            TimeUtil.getTimeDifference(time);
                            // schOpt looks like "2 Hour", so the leading number is the interval in
                            // hours, here 120 minutes.
                            int timeInterval = Integer.parseInt(schOpt.split(" ")[0].trim());

                            String hour = (schOpt.split(" ")[0].trim());
                            // Singular wording only for exactly "1".
                            if (hour.equalsIgnoreCase("1")) {
                                sched_words.setText("Every " + hour + " hour");
                            } else {
                                sched_words.setText("Every " + hour + " hours");
                            }


                            Calendar calendarStart = Calendar.getInstance();
                            Calendar calendarEnd = Calendar.getInstance();
                            SimpleDateFormat dateFormatTime = new SimpleDateFormat(DateUtil.getDateFormat() + " " + DateUtil.getTimeFormat());
                            SimpleDateFormat justHDisplay = new SimpleDateFormat(DateUtil.getDateFormat());

                            SimpleDateFormat justTime = new SimpleDateFormat(DateUtil.getTimeFormat());

                            try {

                                String dateString = justHDisplay.format(calendarStart.getTime());


                                String dateTimeString = dateString + " " + time;
                                // The cutoff is the start of the next day: today at 12:00 AM plus
                                // one day. It is parsed with the same pattern as the start, so
                                // that pattern must accept this text. On a ParseException both
                                // calendars keep the current moment.
                                String dateTimeEnd = dateString + " 12:00 AM";
                                Date startTimeValue = dateFormatTime.parse(dateTimeString);
                                Date currdate11 = dateFormatTime.parse(dateTimeEnd);
                                calendarEnd.setTime(currdate11);
                                calendarEnd.add(Calendar.DAY_OF_YEAR, 1);
                                calendarStart.setTime(startTimeValue);



                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                            float diffInMinutes1 = timeInterval * 60;
                            Date end = calendarEnd.getTime();
                            String endTime1 = dateFormatTime.format(end);
                            int m = 0;
                            // Emits exactly intVal entries, one per dose, stepping by the chosen
                            // interval. Example: start 8:00 AM, every 4 hours, 3 doses gives 8:00
                            // AM, 12:00 pm, 4:00 pm. The first entry keeps the text as entered and
                            // later ones are lower-cased.
                            while (m < intVal) {
                                Date start = calendarStart.getTime();
                                String startTime1 = dateFormatTime.format(start);
                                // The first entry keeps the chosen start time; later ones stop at midnight
                                if (m != 0) {
                                    try {
                                        // Both sides go through format and parse, so only the
                                        // fields the pattern keeps take part in the comparison.
                                        Date d1 = dateFormatTime.parse(endTime1);
                                        Date d2 = dateFormatTime.parse(startTime1);

                                        int rv = d2.compareTo(d1);
                                        // A slot before the next midnight shows its clock time, a
                                        // slot exactly at midnight shows 11:59 PM, and any later
                                        // slot becomes an empty entry, so the list still has
                                        // intVal items. Example: 8 PM every 2 hours for 4 doses
                                        // gives 8 PM, 10 pm, 11:59 PM and an empty last item.
                                        if (rv == -1) {
                                            time = justTime.format(calendarStart.getTime()).toLowerCase();
                                        } else if (d2.compareTo(d1) == 0) {
                                            time = "11:59 PM";
                                        } else {
                                            time = "";
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Advance after the check so the next pass tests the following
                                // slot. The first slot is never compared.
                                calendarStart.add(Calendar.MINUTE, (int) diffInMinutes1);

                                if (m == 0) {
                                    endTime = time;
                                } else {
                                    endTime = endTime + ", " + time;
                                }
                                m++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (schOpt.contains("Times")) {
                        try {
                            float diffInHour = TimeUtil.getTimeDifferenceByTimesDaily(time, dinnerTime);
                            int noPerDay = Integer.parseInt(schOpt.split(" ")[0].trim());
                            sched_words.setText(schOpt.split(" ")[0].trim() + " times daily");
                            float diffInMinutes1;
                            if (Integer.parseInt(schOpt.split(" ")[0].trim()) > 1) {
                                // n entries span the gap in n-1 steps, so the first and last sit
                                // at its ends. Example: 3 times over a 12-hour gap gives 720 / 2 =
                                // 360 minutes.
                                diffInMinutes1 = (diffInHour * 60) / (Integer.parseInt(schOpt.split(" ")[0].trim()) - 1);
                            } else {

                                // With one dose the interval is never used, since the loop runs
                                // only once.
                                diffInMinutes1 = (diffInHour * 60) / Integer.parseInt(schOpt.split(" ")[0].trim());
                            }
                            int m = 0;
                            while (m < noPerDay) {
                                if (m != 0)
                                    time = TimeUtil.addTime((float) diffInMinutes1, time, sdf.format(new Date()).toString());

                                if (m == 0) {
                                    endTime = time;
                                } else {
                                    endTime = endTime + ", " + time;
                                }
                                m++;

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (schOpt.contains("DayOfWeek")) {
                        // Only the time is listed here; the day names are written into sched_words
                        // further down.
                        endTime = time;
                    }


                } else {
                    endTime = "";
                    try {
                        reminderOpt = "";
                        // Each piece is matched by substring in this order; anything unmatched is
                        // treated as bedtime.
                        String[] stringSeparated = schOpt.split(",");
                        for (int x = 0; x < stringSeparated.length; x++) {
                            String currentTime = "";
                            if (stringSeparated[x].contains("Breakfast")) {
                                currentTime = mDataHelper.getMealTime("breakfast");
                                breakfast_container.setVisibility(View.VISIBLE);
                                reminder_breakfast.setText(currentTime);
                                reminderOpt += "Breakfast: " + currentTime + " ";
                            } else if (stringSeparated[x].contains("Lunch")) {
                                currentTime = mDataHelper.getMealTime("lunch");
                                lunch_container.setVisibility(View.VISIBLE);
                                reminder_lunch.setText(currentTime);
                                reminderOpt += "Lunch: " + currentTime + " ";
                            } else if (stringSeparated[x].contains("Dinner")) {
                                currentTime = mDataHelper.getMealTime("dinner");
                                dinner_container.setVisibility(View.VISIBLE);
                                reminder_dinner.setText(currentTime);
                                reminderOpt += "Dinner: " + currentTime + " ";
                            } else if (stringSeparated[x].contains("Set a Time")) {
                                // Custom reads its time from DataHelper, not from custom_time, and
                                // has no container to show.
                                currentTime = mDataHelper.getMealTime("custom");
                                reminderOpt += "Custom: " + currentTime + " ";
                            } else if (stringSeparated[x].contains("Morning")) {
                                currentTime = mDataHelper.getMealTime("mid_morning");
                                morning_container.setVisibility(View.VISIBLE);
                                reminder_morning.setText(currentTime);
                                reminderOpt += "Morning: " + currentTime + " ";
                            } else if (stringSeparated[x].contains("Afternoon")) {
                                currentTime = mDataHelper.getMealTime("mid_afternoon");
                                afternoon_container.setVisibility(View.VISIBLE);
                                reminder_afternoon.setText(currentTime);
                                reminderOpt += "Afternoon: " + currentTime + " ";
                            } else if (stringSeparated[x].contains("Evening")) {
                                currentTime = mDataHelper.getMealTime("evening");
                                evening_container.setVisibility(View.VISIBLE);
                                reminder_evening.setText(currentTime);
                                reminderOpt += "Evening: " + currentTime + " ";
                            } else {
                                currentTime = mDataHelper.getMealTime("bedtime");
                                bedtime_container.setVisibility(View.VISIBLE);
                                reminder_bedtime.setText(currentTime);
                                reminderOpt += "Bedtime: " + currentTime + " ";
                            }
                            if (!endTime.equalsIgnoreCase("")) {
                                endTime = endTime + ", " + currentTime;
                            } else {
                                endTime = currentTime;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {

                endTime = "";

            }

            // The bitmap is applied once and then cleared, so later calls keep the image already
            // shown.
            if(globalBitmap2!=null) {
                imageM_reminder.setImageBitmap(globalBitmap2);
                globalBitmap2=null;
            }
            reminder_med_name.setText(g_medicine.name);

            // Day names come out Monday to Sunday whatever order the stored text uses, and each is
            // found by its three-letter prefix.
            if (schOpt.contains("DayOfWeek") && !selectedDayOfeWeekForEditMed.equalsIgnoreCase("")) {
                String listDays = "";
                if (selectedDayOfeWeekForEditMed.contains("Mon")) {
                    if (listDays.equalsIgnoreCase(""))
                        listDays = "Monday";
                    else
                        listDays = listDays + ", Monday";
                }
                if (selectedDayOfeWeekForEditMed.contains("Tue")) {
                    if (listDays.equalsIgnoreCase(""))
                        listDays = "Tuesday";
                    else
                        listDays = listDays + ", Tuesday";
                }
                if (selectedDayOfeWeekForEditMed.contains("Wed")) {
                    if (listDays.equalsIgnoreCase(""))
                        listDays = "Wednesday";
                    else
                        listDays = listDays + ", Wednesday";
                }
                if (selectedDayOfeWeekForEditMed.contains("Thu")) {
                    if (listDays.equalsIgnoreCase(""))
                        listDays = "Thursday";
                    else
                        listDays = listDays + ", Thursday";
                }
                if (selectedDayOfeWeekForEditMed.contains("Fri")) {
                    if (listDays.equalsIgnoreCase(""))
                        listDays = "Friday";
                    else
                        listDays = listDays + ", Friday";
                }
                if (selectedDayOfeWeekForEditMed.contains("Sat")) {
                    if (listDays.equalsIgnoreCase(""))
                        listDays = "Saturday";
                    else
                        listDays = listDays + ", Saturday";
                }
                if (selectedDayOfeWeekForEditMed.contains("Sun")) {
                    if (listDays.equalsIgnoreCase(""))
                        listDays = "Sunday";
                    else
                        listDays = listDays + ", Sunday";
                }

                sched_words.setText("Every " + listDays);
            }
            sched_date.setText("");
            edt_reminder.setText(endTime.trim());
            // Unless radioButton_at is checked, reminderOpt is replaced by the summary and times,
            // with commas removed from the summary part. Otherwise it keeps the meal list built
            // above, or its earlier value.
            if (!radioButton_at.isChecked()) {
                reminderOpt = sched_words.getText().toString().replace(",", "") + ": " + endTime.trim();
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }
}
