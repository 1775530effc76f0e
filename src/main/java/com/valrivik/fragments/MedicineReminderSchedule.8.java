package com.valrivik.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.valrivik.R;
import com.valrivik.utils.DateUtil;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the reminder's duration choice. selectedDurationOption is always "Forever", "Repetitions"
 * or "Until", and stop_taking_days is the string count handed on from it.
 */
public class MedicineReminderSchedule extends Fragment {
    TextView txt_until_date;
    String editMedicineUntilDate = "";
    String editMedicineRepitation = "";
    String selectedDurationOption = "Forever";
    String stop_taking_days = "";

    /**
     * Opens the "repeat until" dialog on top of repeatDialog. OK writes stop_taking_days and
     * closes both dialogs. The parent's never and weekly buttons are read only at that moment.
     */
    private void showRepeatUntilDialog(Dialog repeatDialog, RadioButton rbtn_never, RadioButton rbtn_option1, RadioButton rbtn_option2, RadioButton rbtn_option3,RadioButton rbtn_weekly) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_repeat_untill_add_med);
        final RadioButton rbtn_forever = (RadioButton) dialog.findViewById(R.id.rbtn_forever);
        final RadioButton rbtn_repetitions = (RadioButton) dialog.findViewById(R.id.rbtn_repetitions);
        final RadioButton rbtn_until = (RadioButton) dialog.findViewById(R.id.rbtn_until);
        TextView okButton = (TextView) dialog.findViewById(R.id.txt_ok);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.txt_cancel);
        final EditText edt_spinner_repetitions = (EditText) dialog.findViewById(R.id.edt_spinner_repetitions);
        final TextView txt_until_date = (TextView) dialog.findViewById(R.id.txt_until_date);
        final RelativeLayout rel_spinner_repetitions = (RelativeLayout) dialog.findViewById(R.id.rel_spinner_repetitions);
        // This is the default count. The Repetitions branch below replaces it with the stored
        // count.
        edt_spinner_repetitions.setText("10");
        // Preselects the option from the last choice, ignoring case. Any unrecognised value falls
        // back to Forever.
        if(selectedDurationOption.equalsIgnoreCase("Repetitions")){
            rbtn_repetitions.setChecked(true);
            rbtn_forever.setChecked(false);
            rbtn_until.setChecked(false);
            rel_spinner_repetitions.setVisibility(View.VISIBLE);
            txt_until_date.setVisibility(View.GONE);
            selectedDurationOption = "Repetitions";
            stop_taking_days = editMedicineRepitation;
            edt_spinner_repetitions.setText(stop_taking_days);
        }else if(selectedDurationOption.equalsIgnoreCase("Until")){
            rbtn_until.setChecked(true);
            rbtn_repetitions.setChecked(false);
            rbtn_forever.setChecked(false);
            rel_spinner_repetitions.setVisibility(View.GONE);
            txt_until_date.setVisibility(View.VISIBLE);
            selectedDurationOption = "Until";
            // This is a placeholder for Until. OK recomputes it from the chosen date.
            stop_taking_days = "1";
        }else{
            rbtn_forever.setChecked(true);
            rbtn_repetitions.setChecked(false);
            rbtn_until.setChecked(false);
            rel_spinner_repetitions.setVisibility(View.GONE);
            txt_until_date.setVisibility(View.GONE);
            stop_taking_days = "";
            selectedDurationOption = "Forever";
        }

        // This display pattern must match the pattern OK parses, or the day count stays at 1.
        final SimpleDateFormat outputDateFormat = new SimpleDateFormat("E,MM/dd/yyyy", Locale.US);
        txt_until_date.setText(editMedicineUntilDate);


        // Each listener acts only on becoming checked. The sibling setChecked(false) calls reach
        // the other listeners with isChecked false, so they change no state.
        rbtn_forever.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rbtn_forever.setChecked(true);
                    rbtn_repetitions.setChecked(false);
                    rbtn_until.setChecked(false);
                    rel_spinner_repetitions.setVisibility(View.GONE);
                    txt_until_date.setVisibility(View.GONE);
                    stop_taking_days = "";
                    selectedDurationOption = "Forever";
                }
            }
        });
        rbtn_repetitions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rbtn_repetitions.setChecked(true);
                    rbtn_forever.setChecked(false);
                    rbtn_until.setChecked(false);
                    rel_spinner_repetitions.setVisibility(View.VISIBLE);
                    txt_until_date.setVisibility(View.GONE);
                    selectedDurationOption = "Repetitions";
                    // This takes the count shown at selection time. OK reads the field again, so
                    // later edits still count.
                    stop_taking_days = edt_spinner_repetitions.getText().toString();
                }
            }
        });
        rbtn_until.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rbtn_until.setChecked(true);
                    rbtn_repetitions.setChecked(false);
                    rbtn_forever.setChecked(false);
                    rel_spinner_repetitions.setVisibility(View.GONE);
                    txt_until_date.setVisibility(View.VISIBLE);
                    selectedDurationOption = "Until";
                }
            }
        });
        txt_until_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        txt_until_date.setText(outputDateFormat.format(calendar.getTime()));


                    }
                }, year, month, day);
                // The minimum is one second before now, so today stays pickable and earlier days
                // are blocked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rbtn_repetitions.isChecked()){
                    String str_repeat_count = edt_spinner_repetitions.getText().toString();
                    // Only empty input and "0", "00" or "000" are refused. After the toast the
                    // dialogs still close, and stop_taking_days keeps its earlier value.
                    if(str_repeat_count.equalsIgnoreCase("") || str_repeat_count.equalsIgnoreCase("0") || str_repeat_count.equalsIgnoreCase("00") || str_repeat_count.equalsIgnoreCase("000")){
                        Toast.makeText(getActivity(),"Please enter repeat count",Toast.LENGTH_SHORT).show();
                    }else{
                        stop_taking_days = str_repeat_count;
                    }
                }else if(rbtn_until.isChecked()){
                    // Days from today up to the chosen date, counting both ends
                    int i = 1;
                    // i stays 1 if the date text is empty or fails to parse.
                    try{
                        editMedicineUntilDate = txt_until_date.getText().toString();
                        Calendar calendar = Calendar.getInstance();
                        // Both dates go through DateUtil's format so that daysBetween gets
                        // matching strings. For example, if daysBetween gives 3 for a date three
                        // days ahead, the count is 4, and today gives 1.
                        SimpleDateFormat df = new SimpleDateFormat(DateUtil.getDateFormat());
                        String formattedDate = df.format(calendar.getTime());
                        String selectedDate = txt_until_date.getText().toString();
                        SimpleDateFormat sdf = new SimpleDateFormat("E,MM/dd/yyyy");
                        Date strDate = sdf.parse(selectedDate);
                        SimpleDateFormat sdf1 = new SimpleDateFormat(DateUtil.getDateFormat());
                        String selectedDate_final = sdf1.format(strDate);
                        i = DateUtil.daysBetween(formattedDate, selectedDate_final) + 1;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    stop_taking_days = String.valueOf(i);
                }else{
                    stop_taking_days = "";
                }

                // Never repeating overrides any duration with "0".
                if(rbtn_never.isChecked()){
                    stop_taking_days = "0";
                }else if(rbtn_weekly.isChecked()){
                    setReminderNote();

                }
                // Dismisses the parent repeat dialog as well, so OK ends the whole flow.
                repeatDialog.dismiss();
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Back press and outside taps are ignored, so only OK or Cancel closes it.
        dialog.setCancelable(false);

    }



}
