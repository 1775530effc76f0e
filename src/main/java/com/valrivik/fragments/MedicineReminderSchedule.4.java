package com.valrivik.fragments;

import android.content.Context;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.valrivik.adapter.AddEditAdapter;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Medicine;
import com.valrivik.utils.DateUtil;
import com.valrivik.utils.NumberUtils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MedicineReminderSchedule extends Fragment {

    TextView txt_repeat_new, txt_until_date;

    DataHelper dataHelper;

    int days = 183,
            specific_time_count = 1;

    String editMedicineUntilDate = "",
            selectedDayOfeWeek = "",
            selectedRepeatOption = "Daily",
            selectedDurationOption = "Forever",
            selectedMonthlyOption = "onDay",
            stop_taking_days = "",
            alertText = "";

    Medicine g_medicine = null;
    public static Context ctx = null;

    TextView txt_spinner_every_hour, txt_spinner_time_od_day1, txt_spinner_every_daily,
            txt_spinner_time_od_day2, txt_spinner_specific_time, txt_spinner_specific_time2,
            txt_spinner_specific_time3, txt_spinner_specific_time4, txt_spinner_specific_time5,
            txt_spinner_time_day_of_week;

    RadioButton radioButton_hours, radioButton_daily, radio_btn_specific_time, radioButton_day_of_week;

    Switch sw_take_as_needed;
    EditText txt_repetition, txt_customize;
    TextView edt_cost_with_insurance, edt_cost_without_insurance;
    CheckBox chk_remindMeDaily, chk_breakfast, chk_mid_morning, chk_lunch, chk_mid_afternoon, chk_Dinner,
            chk_evening, chk_bedtime, chk_custom;
    TextView breakfast_time, lunch_time, dinner_time, evening_time,
            bed_time, mid_morning_time, mid_afternoon_time, custom_time;

    // Returns true when every reminder slot gets at least one whole dose.
    boolean calculateDoses(){
        boolean flag = false;

        // does_per_day must be numeric. A parse failure is not caught here. g_medicine.at must
        // also be non-null for the checks below.
        double dose = Double.parseDouble(g_medicine.does_per_day);

        if(chk_remindMeDaily.isChecked()){
            if (radioButton_hours.isChecked()) {
                g_medicine.at = txt_spinner_every_hour.getText().toString() + " Hour";
                g_medicine.start_time = txt_spinner_time_od_day1.getText().toString();
            } else if (radioButton_daily.isChecked()) {
                g_medicine.at = txt_spinner_every_daily.getText().toString() + " Times";
                g_medicine.start_time = txt_spinner_time_od_day2.getText().toString();
            } else if (radio_btn_specific_time.isChecked()) {
                g_medicine.at = specific_time_count + " Specific Time";
                g_medicine.start_time = txt_spinner_specific_time.getText().toString();
            } else if (radioButton_day_of_week.isChecked()) {
                g_medicine.at = selectedDayOfeWeek + "," + "DayOfWeek";
                g_medicine.start_time = txt_spinner_time_day_of_week.getText().toString();
            } else {
                String at_text = "";
                String time_text = "";

                for (; ; ) {

                    // Unlike the save path, the custom time is taken as-is here, even when it is
                    // "--:--".
                    if (chk_custom.isChecked()) {
                        time_text = custom_time.getText().toString();
                        at_text = "Set a Time";
                    }

                    if (chk_breakfast.isChecked()) {
                        if (at_text.equalsIgnoreCase("")) {
                            at_text = "Breakfast";
                        } else {
                            at_text = at_text + "," + "Breakfast";
                        }
                        if (time_text.equalsIgnoreCase("")) {
                            time_text = breakfast_time.getText().toString();
                        }
                    }

                    if (chk_mid_morning.isChecked()) {
                        if (at_text.equalsIgnoreCase("")) {
                            at_text = "Morning";
                        } else {
                            at_text = at_text + "," + "Morning";
                        }
                        if (time_text.equalsIgnoreCase("")) {
                            time_text = mid_morning_time.getText().toString();
                        }
                    }

                    if (chk_lunch.isChecked()) {
                        if (at_text.equalsIgnoreCase("")) {
                            at_text = "Lunch";
                        } else {
                            at_text = at_text + "," + "Lunch";
                        }
                        if (time_text.equalsIgnoreCase("")) {
                            time_text = lunch_time.getText().toString();
                        }
                    }

                    if (chk_mid_afternoon.isChecked()) {
                        if (at_text.equalsIgnoreCase("")) {
                            at_text = "Afternoon";
                        } else {
                            at_text = at_text + "," + "Afternoon";
                        }
                        if (time_text.equalsIgnoreCase("")) {
                            time_text = mid_afternoon_time.getText().toString();
                        }
                    }

                    if (chk_Dinner.isChecked()) {
                        if (at_text.equalsIgnoreCase("")) {
                            at_text = "Dinner";
                        } else {
                            at_text = at_text + "," + "Dinner";
                        }
                        if (time_text.equalsIgnoreCase("")) {
                            time_text = dinner_time.getText().toString();
                        }
                    }

                    if (chk_evening.isChecked()) {
                        if (at_text.equalsIgnoreCase("")) {
                            at_text = "Evening";
                        } else {
                            at_text = at_text + "," + "Evening";
                        }
                        if (time_text.equalsIgnoreCase("")) {
                            time_text = evening_time.getText().toString();
                        }
                    }

                    if (chk_bedtime.isChecked()) {
                        if (at_text.equalsIgnoreCase("")) {
                            at_text = "BedTime";
                        } else {
                            at_text = at_text + "," + "BedTime";
                        }
                        if (time_text.equalsIgnoreCase("")) {
                            time_text = bed_time.getText().toString();
                        }
                    }
                    // When details are missing, only alertText is set. at keeps its earlier value,
                    // and the dose check below runs on it.
                    if (at_text.equalsIgnoreCase("") || time_text.equalsIgnoreCase("")) {
                        alertText = "Please fill reminder details !";
                    } else {
                        g_medicine.at = at_text;
                        g_medicine.start_time = time_text;
                    }

                    break;
                }
            }
        }

        if (g_medicine.at.contains("Hour") || g_medicine.at.contains("Times")
                || g_medicine.at.contains("DayOfWeek") || g_medicine.at.contains("Breakfast")
                || g_medicine.at.contains("Lunch") || g_medicine.at.contains("Dinner")
                || g_medicine.at.contains("Evening") || g_medicine.at.contains("BedTime")
                || g_medicine.at.contains("Morning") || g_medicine.at.contains("Afternoon")
                || g_medicine.at.contains("Set a Time")) {

            // The checks are substring matches and are tried in order. The day-of-week string is
            // "Mon~2~1,...,DayOfWeek", and its commas must not reach the slot split below. Hour,
            // Times and DayOfWeek keep the full daily amount as the dose.
            if (g_medicine.at.contains("Hour")) {

            } else if (g_medicine.at.contains("Times")) {

            } else if (g_medicine.at.contains("DayOfWeek")) {

            } else {
                // Dose per meal slot: daily amount spread over the selected slots
                float c = g_medicine.at.split(",").length;
                // Each meal slot gets an equal share of the daily amount. For example,
                // does_per_day "2" over "Breakfast,Lunch,Dinner" gives 2 / 3 = 0.67, so the method
                // returns false. A "Set a Time" entry counts as a slot too.
                dose = NumberUtils.roundNumber(Float.parseFloat(g_medicine.does_per_day) / c, 2);
            }
        } else {
            // Any other at value, such as "N Specific Time", keeps the full daily amount.
            dose = Double.parseDouble(g_medicine.does_per_day);
        }

        if (dose < 1) {

        } else {
            flag = true;
        }

        return flag;
    }

    void newUpdateMedAndSchedule(int temp_medicine_id) {
        try {
            String perDose = g_medicine.does_amount;
            String perDay =  g_medicine.does_per_day;

            if (selectedDayOfeWeek.length() > 0) {

            } else {
                // With no days chosen, all seven days get the same entry, as Day~perDay~perDose.
                // For example, perDay "2" and perDose "1" give "Mon~2~1,Tue~2~1,...,Sun~2~1".
                selectedDayOfeWeek = "Mon" + "~" + perDay + "~" + perDose + "," + "Tue" + "~" + perDay + "~" + perDose + "," + "Wed"
                        + "~" + perDay + "~" + perDose + "," + "Thu" + "~" + perDay + "~" + perDose + "," + "Fri" + "~" + perDay + "~"
                        + perDose + "," + "Sat" + "~" + perDay + "~" + perDose + "," + "Sun" + "~" + perDay + "~" + perDose;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        days = g_medicine.stop;
        if (stop_taking_days.equalsIgnoreCase("")) {
            days = g_medicine.stop;
        }
        // Until and Repetitions both start from 1, so a failed parse still yields one day.
        if (selectedDurationOption.equalsIgnoreCase("Until")) {
            days = 1;
            try {

                editMedicineUntilDate = txt_until_date.getText().toString();

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getDateFormat());

                String str = sdf.format(cal.getTime());
                String data_date = txt_until_date.getText().toString();

                // The field holds display text such as a day name, a comma, then MM/dd/yyyy. The
                // day name is parsed in the default locale. A parse failure falls to the catch and
                // gives one day.
                sdf = new SimpleDateFormat("E,MM/dd/yyyy");
                Date defaultdate = sdf.parse(data_date);
                sdf = new SimpleDateFormat(DateUtil.getDateFormat());
                data_date = sdf.format(defaultdate);

                // The +1 counts both today and the end date. Both strings are in DateUtil's format
                // so daysBetween sees matching input.
                int difference = DateUtil.daysBetween(str, data_date) + 1;
                days = difference;
            } catch (Exception e) {
                days = 1;
                e.printStackTrace();
            }
        } else if (selectedDurationOption.equalsIgnoreCase("Repetitions")) {
            days = 1;

            if (txt_repetition.getText().toString().equalsIgnoreCase("")) {

            } else {
                try {
                    // An empty or non-numeric entry leaves days at 1.
                    days = Integer.parseInt(txt_repetition.getText().toString());
                } catch (NumberFormatException e) {

                }
            }
        }

        // This runs before medicine_repeat is built, so the customized text ends up as its third
        // field.
        if (txt_repeat_new.getText().toString().contains("Customize")) {
            selectedMonthlyOption = txt_customize.getText().toString();
        } else if (txt_repeat_new.getText().toString().contains("Never")) {
            // Never wins over any Until or Repetitions count worked out above.
            days = 1;
        }

        Log.d("DDDDFFF", "days = " + days);

        // A negative count happens when the Until date is more than a day in the past. It skips
        // saving entirely and leaves alertText unchanged.
        if (days >= 0) {
            // ctx is static and must be set before this method is called.
            dataHelper = new DataHelper(ctx);

            try {
                alertText = "";

                new Medicine();
                // The medicine being edited is updated in place
                Medicine medicine = g_medicine;

                medicine.medicine_notes = g_medicine.medicine_notes;
                medicine.stop = days;
                medicine.w_insurance = edt_cost_with_insurance.getText().toString();
                medicine.wo_insurance = edt_cost_without_insurance.getText().toString();
                if (sw_take_as_needed.isChecked()) {
                    medicine.take_as_needed = "yes";
                } else {
                    medicine.take_as_needed = "no";
                }

                medicine.created_date = g_medicine.created_date;
                medicine.stop = g_medicine.stop;
                if (chk_remindMeDaily.isChecked()) {
                    medicine.schedule = "Y";
                } else {
                    medicine.schedule = "N";
                }

                // The stored form is Repeat,Duration, such as "Daily,Forever". Monthly and
                // Customize add the monthly option as a third field, such as
                // "Monthly,Forever,onDay".
                if (selectedRepeatOption.equalsIgnoreCase("Monthly")) {
                    medicine.medicine_repeat = selectedRepeatOption + "," + selectedDurationOption + "," + selectedMonthlyOption;
                } else if (selectedRepeatOption.equalsIgnoreCase("Customize")) {
                    medicine.medicine_repeat = selectedRepeatOption + "," + selectedDurationOption + "," + selectedMonthlyOption;
                } else {
                    medicine.medicine_repeat = selectedRepeatOption + "," + selectedDurationOption;
                }

                medicine.Extra = "";

                if (chk_remindMeDaily.isChecked()) {
                    medicine.schedule = "Y";
                    if (radioButton_hours.isChecked()) {
                        medicine.at = txt_spinner_every_hour.getText().toString() + " Hour";
                        medicine.start_time = txt_spinner_time_od_day1.getText().toString();
                    } else if (radioButton_daily.isChecked()) {
                        medicine.at = txt_spinner_every_daily.getText().toString() + " Times";
                        medicine.start_time = txt_spinner_time_od_day2.getText().toString();
                    } else if (radio_btn_specific_time.isChecked()) {
                        medicine.at = specific_time_count + " Specific Time";
                        medicine.start_time = txt_spinner_specific_time.getText().toString();
                        medicine.specific_time = medicine.start_time;

                        // specific_time joins the first specific_time_count pickers with commas. A
                        // count of 3 gives "t1,t2,t3". No count reads more than five pickers.
                        if (specific_time_count >= 2) {
                            medicine.specific_time = medicine.specific_time + "," + txt_spinner_specific_time2.getText().toString();
                        }
                        if (specific_time_count >= 3) {
                            medicine.specific_time = medicine.specific_time + "," + txt_spinner_specific_time3.getText().toString();
                        }
                        if (specific_time_count >= 4) {
                            medicine.specific_time = medicine.specific_time + "," + txt_spinner_specific_time4.getText().toString();
                        }
                        if (specific_time_count >= 5) {
                            medicine.specific_time = medicine.specific_time + "," + txt_spinner_specific_time5.getText().toString();
                        }

                    } else if (radioButton_day_of_week.isChecked()) {
                        medicine.at = selectedDayOfeWeek + "," + "DayOfWeek";
                        medicine.start_time = txt_spinner_time_day_of_week.getText().toString();
                    } else {
                        String at_text = "";
                        String time_text = "";

                        // The loop always runs once and then breaks. It only groups the slot
                        // checks.
                        for (; ; ) {

                            // A custom time still showing "--:--" counts as unset. The time of the
                            // next checked slot is used instead.
                            if(chk_custom.isChecked()){

                                at_text = "Set a Time";
                                if (custom_time.getText().toString().contains("--:--")) {
                                    time_text = "";
                                } else {
                                    time_text = custom_time.getText().toString();
                                }
                            }

                            if (chk_breakfast.isChecked()) {
                                if (at_text.equalsIgnoreCase("")) {
                                    at_text = "Breakfast";
                                } else {
                                    at_text = at_text + "," + "Breakfast";
                                }
                                // start_time comes from the first checked slot in this order.
                                // Later slots only extend the at list.
                                if (time_text.equalsIgnoreCase("")) {
                                    time_text = breakfast_time.getText().toString();
                                }
                            }

                            if (chk_mid_morning.isChecked()) {
                                if (at_text.equalsIgnoreCase("")) {
                                    at_text = "Morning";
                                } else {
                                    at_text = at_text + "," + "Morning";
                                }
                                if (time_text.equalsIgnoreCase("")) {
                                    time_text = mid_morning_time.getText().toString();
                                }
                            }

                            if (chk_lunch.isChecked()) {
                                if (at_text.equalsIgnoreCase("")) {
                                    at_text = "Lunch";
                                } else {
                                    at_text = at_text + "," + "Lunch";
                                }
                                if (time_text.equalsIgnoreCase("")) {
                                    time_text = lunch_time.getText().toString();
                                }
                            }

                            if (chk_mid_afternoon.isChecked()) {
                                if (at_text.equalsIgnoreCase("")) {
                                    at_text = "Afternoon";
                                } else {
                                    at_text = at_text + "," + "Afternoon";
                                }
                                if (time_text.equalsIgnoreCase("")) {
                                    time_text = mid_afternoon_time.getText().toString();
                                }
                            }

                            if (chk_Dinner.isChecked()) {
                                if (at_text.equalsIgnoreCase("")) {
                                    at_text = "Dinner";
                                } else {
                                    at_text = at_text + "," + "Dinner";
                                }
                                if (time_text.equalsIgnoreCase("")) {
                                    time_text = dinner_time.getText().toString();
                                }
                            }

                            if (chk_evening.isChecked()) {
                                if (at_text.equalsIgnoreCase("")) {
                                    at_text = "Evening";
                                } else {
                                    at_text = at_text + "," + "Evening";
                                }
                                if (time_text.equalsIgnoreCase("")) {
                                    time_text = evening_time.getText().toString();
                                }
                            }

                            if (chk_bedtime.isChecked()) {
                                if (at_text.equalsIgnoreCase("")) {
                                    at_text = "BedTime";
                                } else {
                                    at_text = at_text + "," + "BedTime";
                                }
                                if (time_text.equalsIgnoreCase("")) {
                                    time_text = bed_time.getText().toString();
                                }
                            }

                            if (at_text.equalsIgnoreCase("") || time_text.equalsIgnoreCase("")) {
                                alertText = "Please fill reminder details !";
                            } else {
                                medicine.at = at_text;
                                medicine.start_time = time_text;
                            }

                            break;
                        }

                    }
                }

                // As-needed medicines store no reminder slots. Clearing alertText lets them save
                // even with no slot chosen.
                if (sw_take_as_needed.isChecked()) {
                    alertText = "";
                    medicine.at = "";
                }
                // A save is attempted only when no alert was raised above.
                if (alertText.equalsIgnoreCase("")) {
                    if (dataHelper.insertMedicineOnDetach(medicine, String.valueOf(g_medicine.id))) {

                        // After a successful save, scheduledMeds no longer holds its old value.
                        AddEditAdapter.scheduledMeds = null;
                        alertText = "";
                    } else {
                        alertText = "Medicine Not Added, Please Try Again";
                    }
                }

                // This runs whether or not the save succeeded, unless an exception was thrown
                // earlier in the block.
                CalendarFrag.CalendarDate = "";

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
