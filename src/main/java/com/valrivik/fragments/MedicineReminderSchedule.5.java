package com.valrivik.fragments;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Medicine;
import com.valrivik.utils.DateUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reminder schedule form for one medicine. setMedicine loads an existing record into the form so
 * it can be edited.
 */
public class MedicineReminderSchedule extends Fragment {
    /**
     * Number of stored specific times read by setMedicine. Only the first five are shown, but this
     * keeps the full count.
     */
    int     specific_time_count     = 1;

    Bitmap globalBitmap2       = null;
    String editMedicineUntilDate = "";
    String editMedicineRepitation = "";
    String selectedDayOfeWeek = "";
    String selectedDayOfeWeekForEditMed = "";

    String selectedRepeatOption     = "Daily";
    String selectedDurationOption   = "Forever";
    String selectedMonthlyOption    = "onDay";

    String stop_taking_days = "";




    /**
     * Static, so every instance of this fragment shares one list. It backs the spinner adapter
     * built in setMedicine.
     */
    public static ArrayList<String> medicineName        = new ArrayList<>();

    ArrayList<Medicine> medicines = new ArrayList<>();





    //FOR NEW VIEW
    TextView txt_duration_new, txt_repeat_new;

    LinearLayout         afternoon_container;
    LinearLayout       bedtime_container;
    LinearLayout         breakfast_container;
    CheckBox chk_mid_morning, chk_mid_afternoon;


    // Fills the reminder form from a medicine record that is being edited.
    void setMedicine(Medicine m)
    {
        // Clear every checkbox and meal container first, because the form can be reused and a
        // previous record's choices would otherwise stay set.
        reminderOpt = "";
        chk_breakfast.setChecked(false);
        chk_lunch.setChecked(false);
        chk_Dinner.setChecked(false);
        chk_evening.setChecked(false);
        chk_bedtime.setChecked(false);
        chk_custom.setChecked(false);
        chk_mid_morning.setChecked(false);
        chk_mid_afternoon.setChecked(false);

        breakfast_container.setVisibility(View.GONE);
        morning_container.setVisibility(View.GONE);
        lunch_container.setVisibility(View.GONE);
        afternoon_container.setVisibility(View.GONE);
        dinner_container.setVisibility(View.GONE);
        evening_container.setVisibility(View.GONE);
        bedtime_container.setVisibility(View.GONE);
        other_sched_container.setVisibility(View.GONE);


        g_medicine = m;


        no_dose_per_day_container.setVisibility(View.VISIBLE);
        btn_delete_vital_sched.setVisibility(View.GONE);

        // Records whose does_amount is "Test" always get one dose per day. The dose picker is
        // hidden and the delete button is shown for them.
        if (g_medicine.does_amount.equalsIgnoreCase("Test"))
        {
            medicines         = new DataHelper(getActivity()).getAllMedicineFromReminderSchedulePage("Select * from Medicine WHERE uid=" + ConfigSetting.id + " AND "  + "Extra !='D' AND does_amount = 'Test' ORDER BY name ASC");
            medicineAdapter   = new ArrayAdapter<String>(getActivity(), R.layout.spinner_blue_arrowdown, medicineName);
            medicineAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            medicineAdapter.notifyDataSetChanged();


            g_medicine.does_per_day = "1";
            g_medicine.does_per_day = "1";
            no_dose_per_day_container.setVisibility(View.GONE);
            btn_delete_vital_sched.setVisibility(View.VISIBLE);

        }



        txtMedname.setText(g_medicine.name);


        // Kept as text; the same stop value also drives the until date and the repetition count
        // below.
        stop_taking_days = String.valueOf(g_medicine.stop);

        //select the dose button matching the medicine's doses per day
        Log.d("XOSX", g_medicine.does_per_day + " xx");
        setSelectedDoseButtonValue(g_medicine.does_per_day);

        //Check if dose is disabled? Don't allow change dose in edit
        btnDose_0.setEnabled(true);
        btnDose_0_5.setEnabled(true);
        btnDose_1.setEnabled(true);
        btnDose_2.setEnabled(true);
        btnDose_3.setEnabled(true);
        btnDose_4.setEnabled(true);
        btnDose_5.setEnabled(true);
        btnDose_6.setEnabled(true);
        btnDose_7.setEnabled(true);
        btnDose_8.setEnabled(true);
        btnDose_9.setEnabled(true);
        btnDose_10.setEnabled(true);
        btnDose_11.setEnabled(true);
        btnDose_12.setEnabled(true);

        // A null disable_edit counts as editable; only "true", in any case, locks the dose
        // buttons.
        if(g_medicine.disable_edit != null && g_medicine.disable_edit.equalsIgnoreCase("true"))
        {
            btnDose_0.setEnabled(false);
            btnDose_0_5.setEnabled(false);
            btnDose_1.setEnabled(false);
            btnDose_2.setEnabled(false);
            btnDose_3.setEnabled(false);
            btnDose_4.setEnabled(false);
            btnDose_5.setEnabled(false);
            btnDose_6.setEnabled(false);
            btnDose_7.setEnabled(false);
            btnDose_8.setEnabled(false);
            btnDose_9.setEnabled(false);
            btnDose_10.setEnabled(false);
            btnDose_11.setEnabled(false);
            btnDose_12.setEnabled(false);
        }

        sched_option_container.setVisibility(View.VISIBLE);
        rel_sub.setVisibility(View.VISIBLE);
        sw_take_as_needed.setChecked(false);

        // Only "yes", in any case, hides the schedule options; null or any other value leaves them
        // shown.
        if (g_medicine.take_as_needed != null && g_medicine.take_as_needed.equalsIgnoreCase("yes") ) {
            sw_take_as_needed.setChecked(true);
            sched_option_container.setVisibility(View.GONE);
            rel_sub.setVisibility(View.GONE);
        }


        // does_per_day must parse as a number here, because this call sits outside any try. Values
        // above 6 scroll the strip right so the higher buttons are visible. The 100 ms delay lets
        // layout finish before scrolling.
        if(Double.parseDouble(g_medicine.does_per_day) > 6)
        {
            dose_button_container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dose_button_container.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }, 100L);

        }
        else
        {
            dose_button_container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dose_button_container.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                }
            }, 100L);
        }


        if (g_medicine.image != null)
        {
            globalBitmap2 = BitmapFactory.decodeByteArray(
                    g_medicine.image, 0, g_medicine.image.length);
        }

        try
        {
            // A null note makes this constructor throw; the catch below then leaves the reminder
            // text unchanged. A comma-separated note is rebuilt with ", " before every part, so
            // "a,b" becomes ", a, b".
            StringBuilder currentReminders = new StringBuilder(g_medicine.note);

            if(currentReminders.toString().contains(","))
            {
                String[] newReminders = currentReminders.toString().split(",");

                currentReminders = new StringBuilder();

                for (String val: newReminders) {
                    currentReminders.append(", " + val);
                }

                edt_reminder.setText(currentReminders.toString());
            }
            else
            {
                edt_reminder.setText(g_medicine.note);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Until date is created_date plus stop minus one days, so the creation day counts as day
        // one. With stop 5, four days are added. If parsing fails, the raw created_date text is
        // shown.
        editMedicineUntilDate = g_medicine.created_date;
        try {
            SimpleDateFormat pvtFormat = new SimpleDateFormat(DateUtil.getDateFormat(), Locale.US);
            SimpleDateFormat convertToDisplayFormat = new SimpleDateFormat("E,MM/dd/yyyy", Locale.US);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(pvtFormat.parse(editMedicineUntilDate));
            cal2.add(Calendar.DATE, g_medicine.stop - 1);
            editMedicineUntilDate = convertToDisplayFormat.format(cal2.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        txt_until_date.setText(editMedicineUntilDate);

        edt_cost_with_insurance.setText(g_medicine.w_insurance);
        edt_cost_without_insurance.setText(g_medicine.wo_insurance);

        editMedicineRepitation = String.valueOf(g_medicine.stop);
        txt_repetition.setText(editMedicineRepitation);
        // Default value; it is replaced below only for "Customize" repeats.
        txt_customize.setText("1");


        customize_container.setVisibility(View.GONE);


        try
        {

            // Checks use substring matching and the first match wins. If no keyword matches, the
            // duration keeps its previous value.
            if (g_medicine.medicine_repeat.contains("Forever")) {
                selectedDurationOption = "Forever";
                repetition_container.setVisibility(View.GONE);
                until_container.setVisibility(View.GONE);
            } else if (g_medicine.medicine_repeat.contains("Repetitions")) {
                selectedDurationOption = "Repetitions";
                repetition_container.setVisibility(View.VISIBLE);
                until_container.setVisibility(View.GONE);
            } else if (g_medicine.medicine_repeat.contains("Until")) {
                selectedDurationOption = "Until";
                repetition_container.setVisibility(View.GONE);
                until_container.setVisibility(View.VISIBLE);
            }

            txt_duration_new.setText(selectedDurationOption);

            if (g_medicine.medicine_repeat.contains("Never")) {
                selectedRepeatOption = "Never";
            } else if (g_medicine.medicine_repeat.contains("Daily")) {
                selectedRepeatOption = "Daily";
            } else if (g_medicine.medicine_repeat.contains("Weekly")) {
                selectedRepeatOption = "Weekly";
            } else if (g_medicine.medicine_repeat.contains("Monthly")) {
                selectedRepeatOption = "Monthly";
            } else if (g_medicine.medicine_repeat.contains("Customize")) {
                // The customize value is the third comma-separated field. With fewer fields the
                // index throws, the catch skips the monthly checks below, and the earlier options
                // stay as set.
                selectedRepeatOption = "Customize";
                selectedMonthlyOption = g_medicine.medicine_repeat.split(",")[2];
                txt_customize.setText(selectedMonthlyOption);
                customize_container.setVisibility(View.VISIBLE);
            }

            // Runs after the repeat checks, so one of these keywords overrides the value just read
            // for "Customize".
            if (g_medicine.medicine_repeat.contains("Every4weeks")) {
                selectedMonthlyOption = "Every4weeks";
            } else if (g_medicine.medicine_repeat.contains("Everythird")) {
                selectedMonthlyOption = "Everythird";
            } else if (g_medicine.medicine_repeat.contains("onDay")) {
                selectedMonthlyOption = "onDay";
            }
        } catch (Exception exe){
            exe.printStackTrace();
        }

        // Only "Y", in any case, restores the schedule. Otherwise the mode radios and meal
        // checkboxes keep the values they had before this call.
        if (g_medicine.schedule.equalsIgnoreCase("Y")) {
            chk_remindMeDaily.setChecked(true);
            showMoreScheduleOptions();
            // The order of these checks matters, since the at text is matched by substring. The
            // count for "Hour" and "Times" is the text before the first space.
            if (g_medicine.at.contains("Hour")) {
                //Hour
                txt_spinner_every_hour.setText(g_medicine.at.split(" ")[0]);
                txt_spinner_time_od_day1.setText(g_medicine.start_time);
                radioButton_hours.setChecked(true);
                radioButton_daily.setChecked(false);
                radioButton_at.setChecked(false);
                radioButton_day_of_week.setChecked(false);
                radio_btn_specific_time.setChecked(false);
            } else if (g_medicine.at.contains("Times")) {
                //Day
                txt_spinner_every_daily.setText(g_medicine.at.split(" ")[0]);
                txt_spinner_time_od_day2.setText(g_medicine.start_time);
                radioButton_daily.setChecked(true);
                radioButton_hours.setChecked(false);
                radioButton_at.setChecked(false);
                radioButton_day_of_week.setChecked(false);
                radio_btn_specific_time.setChecked(false);
            }
            else if (g_medicine.at.contains("Specific Time")) {

                // A null or empty list leaves every mode radio unchanged, including the
                // specific-time one.
                if (g_medicine.specific_time != null && !g_medicine.specific_time.equalsIgnoreCase("")) {
                    String[] specificTImes = g_medicine.specific_time.split(",");

                    specific_time_count = specificTImes.length;

                    if (specific_time_count > 0) {
                        txt_spinner_specific_time.setText(specificTImes[0]);
                    }


                    // The remove link appears only once there is a second time to remove.
                    if ( specific_time_count >= 2) {
                        txt_remove_another_time.setVisibility(View.VISIBLE);
                    }

                    // Extra rows are filled one by one up to five times; any further entries are
                    // not displayed.
                    if ( specific_time_count >= 2) {
                        txt_spinner_specific_time2.setVisibility(View.VISIBLE);
                        txt_spinner_specific_time2.setText(specificTImes[1]);
                    }

                    if ( specific_time_count >= 3) {
                        txt_spinner_specific_time3.setVisibility(View.VISIBLE);
                        txt_spinner_specific_time3.setText(specificTImes[2]);
                    }

                    if ( specific_time_count >= 4) {
                        txt_spinner_specific_time4.setVisibility(View.VISIBLE);
                        txt_spinner_specific_time4.setText(specificTImes[3]);
                    }

                    if ( specific_time_count >= 5) {
                        txt_spinner_specific_time5.setVisibility(View.VISIBLE);
                        txt_spinner_specific_time5.setText(specificTImes[4]);
                    }

                    radioButton_daily.setChecked(false);
                    radioButton_hours.setChecked(false);
                    radioButton_at.setChecked(false);
                    radioButton_day_of_week.setChecked(false);
                    radio_btn_specific_time.setChecked(true);
                }
            }

            else if (g_medicine.at.contains("DayOfWeek")) {
                txt_spinner_time_day_of_week.setText(g_medicine.start_time);
                radioButton_daily.setChecked(false);
                radioButton_hours.setChecked(false);
                radioButton_at.setChecked(false);
                radioButton_day_of_week.setChecked(true);
                radio_btn_specific_time.setChecked(false);


                // Keeps everything before the last comma, so "A,B,C" gives "A,B". Text without a
                // comma gives an empty string.
                String newVal = "";
                try
                {
                    if ((g_medicine.at != null)) {

                        if (g_medicine.at.length() > 0) {
                            int lastPos = g_medicine.at.lastIndexOf(",");

                            if (lastPos != -1) {
                                newVal = g_medicine.at.substring(0, lastPos);
                            }
                        }
                    }


                } catch (Exception exe) {
                    exe.printStackTrace();
                    newVal = "";
                }

                selectedDayOfeWeekForEditMed = newVal;


                //AT
                selectedDayOfeWeek      = g_medicine.at;
            }
            else {
                // Any at text not matching the modes above is read as meal-time checkboxes.
                // Several can be checked at once, since each keyword is tested on its own.
                hideScheduleOptions();

                radioButton_hours.setChecked(false);
                radioButton_daily.setChecked(false);
                radioButton_day_of_week.setChecked(false);
                radio_btn_specific_time.setChecked(false);
                radioButton_at.setChecked(true);


                //AT
                if (g_medicine.at.contains("Breakfast")) {
                    chk_breakfast.setChecked(true);
                }
                if (g_medicine.at.contains("Lunch")) {
                    chk_lunch.setChecked(true);
                }
                if (g_medicine.at.contains("Dinner")) {
                    chk_Dinner.setChecked(true);
                }
                if (g_medicine.at.contains("Evening")) {
                    chk_evening.setChecked(true);
                }
                if (g_medicine.at.contains("BedTime")) {
                    chk_bedtime.setChecked(true);
                }
                if (g_medicine.at.contains("Set a Time")) {
                    chk_custom.setChecked(true);
                }
                // Matches any at text containing "Morning", not only an exact label.
                if (g_medicine.at.contains("Morning")) {
                    chk_mid_morning.setChecked(true);
                }
                if (g_medicine.at.contains("Afternoon")) {
                    chk_mid_afternoon.setChecked(true);
                }
            }
        }
        else {
            txt_duration_new.setText(selectedDurationOption);
        }

        txt_repeat_new.setText(selectedRepeatOption);


        // Runs last so the note reflects every option restored above.
        setReminderNote();
    }



    Medicine g_medicine = null;
    RelativeLayout rel_sub;
    LinearLayout until_container;
    LinearLayout repetition_container;



    ArrayAdapter<String> medicineAdapter    = null;


    LinearLayout           dinner_container;
    LinearLayout           evening_container;

    LinearLayout           sched_option_container;

    CheckBox chk_Dinner;

    CheckBox chk_remindMeDaily;
    CheckBox chk_bedtime;
    CheckBox           chk_breakfast;
    CheckBox           chk_custom;


    CheckBox           chk_evening;

    CheckBox           chk_lunch;




    LinearLayout        customize_container;
    RadioButton radioButton_at;
    RadioButton radioButton_daily;

    RadioButton radioButton_hours;
    RadioButton radio_btn_specific_time;
    RadioButton radioButton_day_of_week;
    Switch sw_take_as_needed;
    LinearLayout other_sched_container;

    TextView            txt_until_date;
    TextView           txt_spinner_every_hour;
    TextView           txt_spinner_every_daily;
    TextView           txt_spinner_time_od_day1;
    TextView           txt_spinner_time_od_day2;
    TextView           txt_spinner_time_day_of_week;
    TextView            txt_spinner_specific_time;
    TextView           txt_spinner_specific_time2;
    TextView           txt_spinner_specific_time3;
    TextView           txt_spinner_specific_time4;
    TextView           txt_spinner_specific_time5;
    TextView            txtMedname;

    TextView           txt_remove_another_time;

    EditText txt_customize;
    EditText txt_repetition;

    TextView edt_cost_with_insurance;
    TextView edt_cost_without_insurance;
    TextView edt_reminder;

    LinearLayout            morning_container;

    RelativeLayout no_dose_per_day_container;


    RelativeLayout btn_delete_vital_sched;

    Button btnDose_0;
    Button btnDose_0_5;
    Button btnDose_1;
    Button btnDose_2;
    Button btnDose_3;
    Button btnDose_4;
    Button btnDose_5;
    Button btnDose_6;
    Button btnDose_7;
    Button btnDose_8;
    Button btnDose_9;
    Button btnDose_10;
    Button btnDose_11;
    Button btnDose_12;

    HorizontalScrollView dose_button_container;


    LinearLayout           lunch_container;

    String reminderOpt               = "";


}
