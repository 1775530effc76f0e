package com.valrivik.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.valrivik.R;
import com.valrivik.modules.Medicine;
import com.valrivik.utils.DateUtil;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MedicineReminderSchedule extends Fragment {
    String selectedRepeatOption ="Daily";
    String selectedMonthlyOption ="onDay";
    String selectedCustomDate ="";
    String stop_taking_days ="";
    Medicine g_medicine  =null;
    RadioButton radioButton_day_of_week, radioButton_at, radioButton_hours, radioButton_daily;
    CheckBox chk_breakfast, chk_mid_morning, chk_lunch, chk_mid_afternoon, chk_Dinner, chk_evening, chk_bedtime, chk_custom;

    /**
     * This method for show the repeat options dialog
     */
    private void showRepeatDialog(final TextView txt_mon_add_medicine_earlyreflen) {
        final Dialog dialog = new Dialog(getActivity());
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_repeat_add_med);
        final RadioButton rbtn_never = dialog.findViewById(R.id.rbtn_never);
        final RadioButton rbtn_daily = dialog.findViewById(R.id.rbtn_daily);

        final RadioButton rbtn_weekly = dialog.findViewById(R.id.rbtn_weekly);
        final RadioButton rbtn_monthly = dialog.findViewById(R.id.rbtn_monthly);
        final RadioButton rbtn_customize = dialog.findViewById(R.id.rbtn_customize);

        final ImageView img_close = dialog.findViewById(R.id.img_close);
        final TextView txt_duration = dialog.findViewById(R.id.txt_duration);
        // In day-of-week mode only Weekly and Monthly are offered. Weekly is forced on and the
        // four schedule radio buttons are set again, so this dialog always opens on a consistent
        // weekly state.
        if(radioButton_day_of_week.isChecked()){
            rbtn_never.setVisibility(View.GONE);
            rbtn_daily.setVisibility(View.GONE);
            rbtn_customize.setVisibility(View.GONE);
            rbtn_monthly.setVisibility(View.VISIBLE);
            rbtn_weekly.setVisibility(View.VISIBLE);
            txt_duration.setVisibility(View.VISIBLE);


            LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageLp.setMargins(0, 0, 0, 0);
            rbtn_weekly.setLayoutParams(imageLp);
            rbtn_weekly.setChecked(true);
            selectedRepeatOption ="Weekly";
            // "0" marks a schedule with no stop-taking duration (Weekly here, Never below). Every
            // other option clears it to "".
            stop_taking_days ="0";
            radioButton_day_of_week.setChecked(true);
            radioButton_at.setChecked(false);
            radioButton_hours.setChecked(false);
            radioButton_daily.setChecked(false);
            setReminderNote();
        }else {
            txt_duration.setVisibility(View.VISIBLE);
            // Stored options are matched ignoring case and then rewritten in canonical casing, so
            // later exact comparisons see "Never", "Monthly" and so on.
            if(selectedRepeatOption.equalsIgnoreCase("Never")){
                rbtn_never.setChecked(true);
                selectedRepeatOption ="Never";
                stop_taking_days ="0";
            }else if(selectedRepeatOption.equalsIgnoreCase("Monthly")){
                rbtn_monthly.setChecked(true);
                selectedRepeatOption ="Monthly";
                stop_taking_days ="";
                setReminderNote();
            }else if(selectedRepeatOption.equalsIgnoreCase("Customize")){
                rbtn_customize.setChecked(true);
                selectedRepeatOption ="Customize";
                stop_taking_days ="";
                txt_duration.setVisibility(View.VISIBLE);
                try {
                    // An empty custom date stays empty. Any other value is replaced with today's
                    // date in the DateUtil pattern. If formatting throws, the old value is kept
                    // and the trace is printed.
                    if (!selectedCustomDate.equalsIgnoreCase("")) {
                        Calendar c = Calendar.getInstance();

                        SimpleDateFormat df = new SimpleDateFormat(DateUtil.getDateFormat(), Locale.US);
                        selectedCustomDate = df.format(c.getTime());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(selectedRepeatOption.equalsIgnoreCase("Weekly")){
                rbtn_weekly.setChecked(true);
                selectedRepeatOption ="Weekly";
                stop_taking_days ="";
            }else{
                rbtn_daily.setChecked(true);
                selectedRepeatOption ="Daily";
                stop_taking_days ="";
            }
            setReminderNote();
        }

        txt_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepeatUntilDialog(dialog, rbtn_never, rbtn_daily, rbtn_customize, rbtn_monthly, rbtn_weekly);
            }
        });

        // These listeners act only on the newly checked button. The one being unchecked is
        // ignored, so each change is handled once.
        rbtn_never.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    selectedRepeatOption ="Never";
                    stop_taking_days ="0";
                    txt_duration.setVisibility(View.VISIBLE);
                }
            }
        });
        rbtn_daily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    selectedRepeatOption ="Daily";
                    stop_taking_days ="";
                    txt_duration.setVisibility(View.VISIBLE);
                }
            }
        });
        rbtn_weekly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    selectedRepeatOption ="Weekly";
                    stop_taking_days ="";
                    txt_duration.setVisibility(View.VISIBLE);
                    setReminderNote();
                }
            }
        });
        rbtn_monthly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    selectedRepeatOption ="Monthly";
                    // The sub-dialog does not block, so the note below is built from the previous
                    // monthly sub-option. OK in the sub-dialog rebuilds it with the new choice.
                    showRepeatMonthlyDialog ();
                    stop_taking_days ="";
                    txt_duration.setVisibility(View.VISIBLE);
                    setReminderNote();
                }
            }
            private void showRepeatMonthlyDialog () {
                final Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_repeat_monthly_add_med);
                final RadioButton rbtn_every_two_weeks = dialog.findViewById(R.id.rbtn_every_two_weeks);
                final RadioButton rbtn_monthly_every_third = dialog.findViewById(R.id.rbtn_monthly_every_third);
                final RadioButton rbtn_monthly_on_day = dialog.findViewById(R.id.rbtn_monthly_on_day);
                final TextView txt_ok = dialog.findViewById(R.id.txt_ok);

                // On-day is checked first as the default, then replaced by the stored sub-option
                // if one matches.
                rbtn_monthly_on_day.setChecked(true);
                if(selectedMonthlyOption.equalsIgnoreCase("Every4weeks")){
                    selectedMonthlyOption ="Every4weeks";
                    rbtn_every_two_weeks.setChecked(true);
                }else if(selectedMonthlyOption.equalsIgnoreCase("Everythird")){
                    selectedMonthlyOption ="Everythird";
                    rbtn_monthly_every_third.setChecked(true);
                }else{
                    selectedMonthlyOption ="onDay";
                    rbtn_monthly_on_day.setChecked(true);
                }
                try {
                    // No locale is passed, so the weekday name follows the device's default
                    // locale. On the 15th of a month the third label reads "Monthly(on day 15)".
                    DateFormat dateFormat = new SimpleDateFormat("EEEE");
                    Date date = new Date();
                    String day_week_name =dateFormat.format(date);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int day_of_month = cal.get(Calendar.DAY_OF_MONTH);

                    rbtn_every_two_weeks.setText("Monthly(every four weeks("+day_week_name+"))");
                    rbtn_monthly_every_third.setText("Monthly(every third "+day_week_name+")");
                    rbtn_monthly_on_day.setText("Monthly(on day "+day_of_month+")");
                }catch (Exception e){
                    e.printStackTrace();
                }

                rbtn_every_two_weeks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            selectedMonthlyOption ="Every4weeks";
                            rbtn_every_two_weeks.setChecked(true);
                        }
                    }
                });
                rbtn_monthly_every_third.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            selectedMonthlyOption ="Everythird";
                            rbtn_monthly_every_third.setChecked(true);
                        }
                    }
                });

                rbtn_monthly_on_day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            selectedMonthlyOption ="onDay";
                            rbtn_monthly_on_day.setChecked(true);
                        }
                    }
                });
                txt_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setReminderNote();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Back and outside taps cannot close this dialog, so the user leaves only through
                // OK, which also refreshes the reminder note.
                dialog.setCancelable(false);
            }
        });

        rbtn_customize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    selectedRepeatOption ="Customize";
                    customizeDialog();
                }
            }
            private void customizeDialog(){
                final Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_customize);
                final TextView txt_ok =  dialog.findViewById(R.id.txt_ok);
                final TextView txt_cancel =  dialog.findViewById(R.id.txt_cancel);
                final EditText edt_repeat_interval =  dialog.findViewById(R.id.edt_number);
                // g_medicine must be set before Customize is chosen. A stored repeat containing
                // "Customize" must have at least three comma-separated fields, because the third
                // one (index 2) is read as the interval; fewer fields throw.
                if(g_medicine.medicine_repeat.contains("Customize")) {
                    String t[] = g_medicine.medicine_repeat.split(",");
                    edt_repeat_interval.setText(t[2]);
                }
                txt_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedRepeatOption ="Customize";
                        String query_date_format = edt_repeat_interval.getText().toString();
                        // The custom interval shares selectedMonthlyOption with the monthly
                        // sub-options. It is stored exactly as typed, empty text included.
                        selectedMonthlyOption = query_date_format;
                        dialog.dismiss();
                    }
                });

                txt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Like the monthly sub-dialog, this closes only through OK or Cancel. Cancel keeps
                // the option as "Customize" but leaves the interval unchanged.
                dialog.show();
                dialog.setCancelable(false);
            }

        });
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Weekly and Monthly get a note refresh on close. The other options either
                // refreshed it when the dialog opened or need none.
                if (rbtn_weekly.isChecked()) {
                    setReminderNote();
                }else if (rbtn_monthly.isChecked()) {
                    setReminderNote();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        // Unlike the nested dialogs, the main repeat dialog can be closed by back or an outside
        // tap. That path skips the note refresh done by img_close.
        dialog.setCancelable(true);
    }



    Button btnDose_0;
    Button btnDose_1;
    Button btnDose_2;
    Button btnDose_3;
    Button btnDose_4;
    Button btnDose_5;
    Button btnDose_6;
    Button btnDose_7;
    Button btnDose_8;
    /**
     * Counts the checked time-of-day boxes, from 0 to 8, and clicks the matching dose button so
     * that button's own handler runs. Because there are exactly eight boxes, every count has a
     * button.
     */
    void setNumberOfDoses() {
        int doses = 0;

        //custom timing
        if (chk_custom.isChecked())
            doses++;

        //morning
        if (chk_breakfast.isChecked())
            doses++;
        if (chk_mid_morning.isChecked())
            doses++;

        //afternoon
        if (chk_lunch.isChecked())
            doses++;
        if (chk_mid_afternoon.isChecked())
            doses++;

        //after sun down
        if (chk_Dinner.isChecked())
            doses++;
        if (chk_evening.isChecked())
            doses++;
        if (chk_bedtime.isChecked())
            doses++;
        // A stored doses-per-day of "0" overrides the checkboxes and selects zero doses, whatever
        // is ticked.
        if (g_medicine != null && g_medicine.does_per_day != null && g_medicine.does_per_day.equalsIgnoreCase("0"))
            doses = 0;
        if (doses == 0)
            btnDose_0.performClick();
        else if (doses == 1)
            btnDose_1.performClick();
        else if (doses == 2)
            btnDose_2.performClick();
        else if (doses == 3)
            btnDose_3.performClick();
        else if (doses == 4)
            btnDose_4.performClick();
        else if (doses == 5)
            btnDose_5.performClick();
        else if (doses == 6)
            btnDose_6.performClick();
        else if (doses == 7)
            btnDose_7.performClick();
        else if (doses == 8)
            btnDose_8.performClick();
    }
}
