/*
 * Lets the user change when and how often one stored Medicine record raises reminders, previews
 * the resulting times, saves the result and can mail a spreadsheet export. setMedicine fills the
 * form from the record. Nearly every later control change ends in setReminderNote, which rebuilds
 * the preview from the widgets and g_medicine.does_per_day. Saves run newUpdateMedAndSchedule on a
 * background thread, which copies the form onto g_medicine and reports failure through alertText.
 * Dialogs, preview and save share state only through fields such as selectedRepeatOption,
 * selectedDurationOption, selectedDayOfeWeek and stop_taking_days, so a dialog must set them
 * before a save reads them.
 */
package com.valrivik.fragments;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.adapter.AddEditAdapter;
import com.valrivik.database.DataHelper;
import com.valrivik.database.SQLitHelper;
import com.valrivik.modules.DefineMealTime;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.Setting;
import com.valrivik.modules.UserList;
import com.valrivik.utils.DateUtil;
import com.valrivik.utils.NumberUtils;
import com.valrivik.utils.TimeUtil;
import com.opencsv.CSVWriter;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Medicine reminder scheduling screen. Holds the view references, database handles
 * and state values used while scheduling reminders.
 * Edits the reminder schedule of one medicine, loaded by HomeActivity.edit_med_id: dose buttons,
 * take-as-needed, meal-time checkboxes, specific times, every-N-hours, weekday plan, repeat and
 * duration dialogs. The update button and onStop save the medicine and its schedule through
 * DataHelper.insertMedicineOnDetach; printInfo mails the schedule and the vitals as an Excel file.
 */
public class MedicineReminderSchedule extends Fragment {

    /**
     * Set to the host activity in onCreateView and read by the dialogs, the AsyncTasks and onStop.
     * Many of those cast it to HomeActivity, so this fragment only works when hosted by that
     * activity. Because it is static, it holds the value from the most recent onCreateView of any
     * instance.
     */
    public static Context ctx;
    TextView txtMedname, reminder_med_name;
    TextView dose_scroll_left, dose_scroll_right, ic_help_repeat;
    TextView printInfo, setMealTimes;
    /**
     * One progress dialog shared by the update button, onStop, the delete button and their
     * AsyncTasks. asyncUpdateMedicineAndSchedule sets it to null after dismissing it, so code that
     * may run afterwards has to check for null first, as the update button handler does.
     */
    ProgressDialog progressDialog;
    /**
     * Rows from DataHelper.getSetting. Only the last row's color2 is read, into color2 below.
     */
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    /**
     * timesDaily and checkEveryHour count onItemSelected calls of the two every-N spinners, so
     * that each spinner's first, automatic callback does not refresh the preview. days is the stop
     * count newUpdateMedAndSchedule computes and writes to medicine.stop; 183 is only its starting
     * value and is replaced on every save.
     */
    int timesDaily = 0, checkEveryHour = 0, days = 183;
    /**
     * Set once a save has been started (update button or onStop) or the record was deleted. onStop
     * saves only while it is false, so each fragment instance saves through onStop at most once.
     */
    public boolean update_once = false;
    /**
     * toggled_schedule_options tracks whether the extra schedule options are shown. The three
     * is_onload flags swallow the first onItemSelected that each Spinner delivers for its initial
     * selection after getting its adapter. Without them, that first callback would navigate away
     * or overwrite the labels.
     */
    boolean toggled_schedule_options = false, is_onload = true, is_onload_duration = true, is_onload_repeat = true;
    DataHelper dataHelper;
    RelativeLayout no_dose_per_day_container, btn_delete_vital_sched, btn_edit_med, rel_sub, title_bar4;
    SQLiteDatabase sqLiteDatabase;

    SQLitHelper sqLitHelper;
 /**
  * specific_time_count is how many specific-time pickers are in use; the add and remove links keep
  * it between 1 and 5. It decides how many picker labels are joined into specific_time. color2 is
  * parsed from the last settings row and stays 0 if that fails.
  */
 int specific_time_count = 1, color2;

    LinearLayout scheduleOptionsContainer, morning_container, sched_option_container, customize_container, afternoon_container, evening_container,
            lunch_container, bedtime_container, dinner_container, breakfast_container, repetition_container, additional_specific_time, until_container, other_sched_container;
    TextView showScheduleOptions, custom_time, evening_time, bed_time, dinner_time, lunch_time,reminder_lunch, reminder_evening, reminder_dinner, reminder_bedtime,mid_morning_time,
            breakfast_time, mid_afternoon_time,reminder_breakfast,reminder_afternoon, reminder_morning, edt_cost_with_insurance, edt_cost_without_insurance, sched_date, sched_words;

    CheckBox chk_custom, chk_evening, chk_lunch, chk_bedtime, chk_Dinner,
            chk_breakfast, chk_mid_morning, chk_mid_afternoon, chk_remindMeDaily;

    RadioButton radio_btn_specific_time, radioButton_daily, radioButton_medicine, radioButton_at, radioButton_hours, radioButton_day_of_week;
    Spinner spinner_time_of_day1, spinner_time_of_day2, spinner_duration, spinner_repeat, spinner_every_hours,
            spinner_every_daily, spinner_no_of_dose_per_day, spinner_oldMeds;

    Button btnDose_1, btnDose_2, btnDose_3, btnDose_4, btnDose_5, btnDose_6, btnDose_7, btnDose_8, btnDose_9, btnDose_10, btnDose_11, btnDose_12, btnDose_0, btnDose_0_5;

    EditText txt_customize, txt_repetition;
    TextView edt_reminder;
    TextView txt_spinner_time_day_of_week, txt_setup_schedule_day_of_week, txt_add_another_time, txt_remove_another_time,
            txt_spinner_every_hour, txt_spinner_no_od_daysper_day, txt_duration_new, txt_repeat_new, txt_spinner_every_daily, txt_spinner_specific_time, txt_spinner_specific_time2, txt_spinner_specific_time3, txt_spinner_specific_time4, txt_spinner_specific_time5, txt_spinner_time_od_day1, txt_spinner_time_od_day2, txt_until_date, txt_selected_repeat;

    HorizontalScrollView dose_button_container;
    CircleImageView imageM_reminder, imageM;
    Bitmap globalBitmap2 = null;
/**
 * Shared static list that the old-medicine spinner displays. The spinner handler maps any position
 * p above 2 to medicines.get(p - 3), so this list must hold three leading entries followed by the
 * medicines, in the same order as the query result.
 */
public  static  ArrayList<String> medicineName = new ArrayList<>();
    Switch sw_take_as_needed;
    /**
     * editMedicineUntilDate and editMedicineRepitation are the until date (E,MM/dd/yyyy text) and
     * the repetition count shown in the duration dialog. selectedDayOfeWeek is the comma list of
     * Day~quantity~dose entries. selectedRepeatOption, selectedDurationOption and
     * selectedMonthlyOption become medicine_repeat on save. stop_taking_days holds the duration
     * dialog's count as text. A non-empty alertText blocks saving.
     */
    String editMedicineUntilDate = "", editMedicineRepitation = "", selectedDayOfeWeek = "", selectedDayOfeWeekForEditMed = "", selectedRepeatOption = "Daily", selectedDurationOption = "Forever", selectedMonthlyOption = "onDay", selectedRepeatFullOption = "", selectedCustomDate = "",
            stop_taking_days = "", alertText = "", dinnerTime = "";

    /**
     * The record being edited. The dose buttons, calculateDoses and newUpdateMedAndSchedule all
     * write form values straight into this object, so its fields can differ from the database
     * until a save succeeds.
     */
    Medicine g_medicine = null;
    ArrayList<Medicine> medicines = new ArrayList<>();
    String email = "";
    /**
     * Set when the print action starts its export tasks and cleared in their onPostExecute. While
     * it is set, repeated taps do not queue a second set of tasks.
     */
    boolean isSendingExcel = false;
    /**
     * Readable summary of the reminder times built by setReminderNote, such as "Breakfast: 8:00 AM
     * ". ExportDatabaseCSVTask writes it into the Reminder Option column.
     */
    String reminderOpt = "";
boolean is_vital_test = false;
    ArrayAdapter<String> medicineAdapter = null;
    /**
     * When false, a successful save reopens this same screen for the saved record instead of
     * following HomeActivity.fragname. The update button and the Change choice in onStop set it to
     * false.
     */
    public boolean redirect = true;

    /**
     * Binds every view, attaches the listeners, fills the spinner lists and meal times from the
     * database, then loads the record to edit. If HomeActivity.edit_med is null or the id matches
     * no record, it shows a toast and switches to the Add Meds screen instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_medicine_reminder_schedule, container, false);
        ctx=getActivity();
       //Progress Dialog
        progressDialog=new ProgressDialog(getActivity());

        // Local helper for the reads done during setup: settings, medicine lists, meal times and
        // the record to edit.
        DataHelper db = new DataHelper(getActivity());
        // An empty email makes the print action ask the user to set one instead of exporting.
        SharedPreferences getshared = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        email = getshared.getString("email", "");

        SharedPreferences sp = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        String me_custom_value = sp.getString("me_custom_value", "");
        if(ConfigSetting.user_name.equalsIgnoreCase("Me")){
            me_custom_value.equalsIgnoreCase("");
        }

        // Any failure here, such as an empty settings list or a color string that Color.parseColor
        // rejects, is only logged and leaves color2 at 0.
        try {
            arrayListSetting = db.getSetting();
            Setting setting = arrayListSetting.get(arrayListSetting.size() - 1);
            color2 = Color.parseColor(setting.color2.toString());
        }catch(Exception x){x.printStackTrace();}


        printInfo=(TextView)rootView.findViewById(R.id.printInfo);
        dose_button_container=(HorizontalScrollView)rootView.findViewById(R.id.dose_button_container);
        dose_scroll_left=(TextView)rootView.findViewById(R.id.dose_scroll_left);
        dose_scroll_right=(TextView)rootView.findViewById(R.id.dose_scroll_right);
        reminder_afternoon=(TextView)rootView.findViewById(R.id.reminder_afternoon);
        reminder_morning=(TextView)rootView.findViewById(R.id.reminder_morning);
        reminder_breakfast=(TextView)rootView.findViewById(R.id.reminder_breakfast);
        reminder_lunch=(TextView)rootView.findViewById(R.id.reminder_lunch);
        reminder_dinner=(TextView)rootView.findViewById(R.id.reminder_dinner);
        reminder_evening=(TextView)rootView.findViewById(R.id.reminder_evening);
        reminder_bedtime=(TextView)rootView.findViewById(R.id.reminder_bedtime);

        afternoon_container = (LinearLayout) rootView.findViewById(R.id.afternoon_container);
        morning_container = (LinearLayout) rootView.findViewById(R.id.morning_container);
        breakfast_container = (LinearLayout) rootView.findViewById(R.id.breakfast_container);
        lunch_container = (LinearLayout) rootView.findViewById(R.id.lunch_container);
        dinner_container = (LinearLayout) rootView.findViewById(R.id.dinner_container);
        evening_container = (LinearLayout) rootView.findViewById(R.id.evening_container);
        bedtime_container = (LinearLayout) rootView.findViewById(R.id.bedtime_container);
        other_sched_container=(LinearLayout)rootView.findViewById(R.id.other_sched_container);
        sched_option_container =(LinearLayout)rootView.findViewById(R.id.sched_option_container);
        rel_sub = (RelativeLayout) rootView.findViewById(R.id.rel_sub);

        additional_specific_time=(LinearLayout)rootView.findViewById(R.id.additional_specific_time);
        txt_add_another_time =(TextView)rootView.findViewById(R.id.txt_add_another_time);
        txt_remove_another_time =(TextView)rootView.findViewById(R.id.txt_remove_another_time);


        // The duration spinner, setMedicine and newUpdateMedAndSchedule all use these two rows;
        // newUpdateMedAndSchedule reads whichever one matches selectedDurationOption.
        until_container=(LinearLayout)rootView.findViewById(R.id.until_container);
        repetition_container=(LinearLayout)rootView.findViewById(R.id.repetition_container);

        txt_until_date=(TextView)rootView.findViewById(R.id.txt_until_date);
        txt_repetition=(EditText)rootView.findViewById(R.id.txt_repetition);

        customize_container=(LinearLayout)rootView.findViewById(R.id.customize_container);
        txt_customize=(EditText)rootView.findViewById(R.id.txt_customize);


        // Shown only for records whose does_amount is 'Test'; setMedicine hides the dose-per-day
        // row for them instead.
        btn_delete_vital_sched=(RelativeLayout)rootView.findViewById(R.id.btn_delete_vital_sched);
        no_dose_per_day_container=(RelativeLayout)rootView.findViewById(R.id.no_dose_per_day_container);

        spinner_duration=(Spinner)rootView.findViewById(R.id.spinner_duration);
        spinner_repeat=(Spinner)rootView.findViewById(R.id.spinner_repeat);
        txt_repeat_new=(TextView)rootView.findViewById(R.id.txt_repeat_new);
        txt_duration_new=(TextView)rootView.findViewById(R.id.txt_duration_new);

        sw_take_as_needed=(Switch)rootView.findViewById(R.id.sw_take_as_needed);

        // Turning the switch on hides the schedule options, forces does_per_day "0" and stop 0,
        // and shows the explanation dialog. Turning it off restores stop to 183 and clears the
        // dose highlight without choosing a dose. setMedicine changes this switch in code, so
        // these branches also run while a record is loaded.
        sw_take_as_needed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    sched_option_container.setVisibility(View.GONE);
                    rel_sub.setVisibility(View.GONE);

                    g_medicine.does_per_day = "0";
                    g_medicine.stop = 0;
                    clearDoseButton();
                    btnDose_0.setBackgroundResource(R.drawable.circle_red);
                    btnDose_0.setTextColor(Color.parseColor("#ffffff"));
                    showTakeAsNeededDialog();
                }else{
                    sched_option_container.setVisibility(View.VISIBLE);
                    rel_sub.setVisibility(View.VISIBLE);
                    g_medicine.stop = 183;
                    clearDoseButton();
                }
            }
        });

        // Writes the picked date as E,MM/dd/yyyy in Locale.US. newUpdateMedAndSchedule parses this
        // label back with the same pattern, so the two patterns have to stay the same.
        txt_until_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        SimpleDateFormat sdf = new SimpleDateFormat("E,MM/dd/yyyy", Locale.US);
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        txt_until_date.setText(sdf.format(calendar.getTime()));
                    }
                }, year, mMonth, day);

                // Dates before today can't be picked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        // The first, empty entry gives the spinner an initial selection that means no choice. The
        // listener ignores it on first load and otherwise shows Daily for it.
        List list4 = new ArrayList();
        list4.add("");
        list4.add("Never");
        list4.add("Daily");
        list4.add("Weekly");
        list4.add("Monthly");
        list4.add("Customize");

        ArrayAdapter caRepeat = new ArrayAdapter(getActivity(), R.layout.spinner_blue_arrowdown, list4);
        caRepeat.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_repeat.setAdapter(caRepeat);

        // Keeps selectedRepeatOption and the txt_repeat_new label in step with the spinner, and
        // shows the interval field only for Customize. For the empty entry only the label switches
        // to Daily; selectedRepeatOption keeps the empty string.
        spinner_repeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(is_onload_repeat){
                    is_onload_repeat=false;
                }else{
                    txt_repeat_new.setText(spinner_repeat.getSelectedItem().toString());
                    selectedRepeatOption = spinner_repeat.getSelectedItem().toString();

                    customize_container.setVisibility(View.GONE);

                    if(txt_repeat_new.getText().toString().equalsIgnoreCase("Customize")){
                        customize_container.setVisibility(View.VISIBLE);
                    }

                    if(txt_repeat_new.getText().toString().equalsIgnoreCase("")){
                        txt_repeat_new.setText("Daily");
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The selectedDurationOption checks in newUpdateMedAndSchedule and setMedicine match
        // against these exact words.
        List list5 = new ArrayList();
        list5.add("Forever");
        list5.add("Repetitions");
        list5.add("Until");

        ArrayAdapter caDuration = new ArrayAdapter(getActivity(), R.layout.spinner_blue_arrowdown, list5);
        caDuration.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_duration.setAdapter(caDuration);
        spinner_duration.setSelected(false);
        // After skipping the first automatic callback, shows the until-date row for Until, the
        // count row for Repetitions, and neither for Forever.
        spinner_duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(is_onload_duration){
                    is_onload_duration=false;
                }else{
                    txt_duration_new.setText(spinner_duration.getSelectedItem().toString());
                    selectedDurationOption= spinner_duration.getSelectedItem().toString();

                    if(selectedDurationOption.equalsIgnoreCase("Until")){
                        until_container.setVisibility(View.VISIBLE);
                        repetition_container.setVisibility(View.GONE);
                    }else if(selectedDurationOption.equalsIgnoreCase("Repetitions")){
                        until_container.setVisibility(View.GONE);
                        repetition_container.setVisibility(View.VISIBLE);
                    }else{
                        until_container.setVisibility(View.GONE);
                        repetition_container.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The underlined labels stand in for the spinners, so tapping a label opens its spinner's
        // list.
        txt_repeat_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_repeat.performClick();
            }
        });

        txt_duration_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_duration.performClick();
            }
        });

        // Both arrows scroll the row of dose buttons to one end, posted 100 ms later rather than
        // run at once.
        dose_scroll_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dose_button_container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dose_button_container.fullScroll(View.FOCUS_LEFT);
                    }
                }, 100L);
            }
        });

        dose_scroll_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dose_button_container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dose_button_container.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100L);
            }
        });

        btnDose_0=(Button)rootView.findViewById(R.id.btnDose_0);
        btnDose_0_5=(Button)rootView.findViewById(R.id.btnDose_0_5);
        btnDose_1=(Button)rootView.findViewById(R.id.btnDose_1);
        btnDose_2=(Button)rootView.findViewById(R.id.btnDose_2);
        btnDose_3=(Button)rootView.findViewById(R.id.btnDose_3);
        btnDose_4=(Button)rootView.findViewById(R.id.btnDose_4);
        btnDose_5=(Button)rootView.findViewById(R.id.btnDose_5);
        btnDose_6=(Button)rootView.findViewById(R.id.btnDose_6);
        btnDose_7=(Button)rootView.findViewById(R.id.btnDose_7);
        btnDose_8=(Button)rootView.findViewById(R.id.btnDose_8);
        btnDose_9=(Button)rootView.findViewById(R.id.btnDose_9);
        btnDose_10=(Button)rootView.findViewById(R.id.btnDose_10);
        btnDose_11=(Button)rootView.findViewById(R.id.btnDose_11);
        btnDose_12=(Button)rootView.findViewById(R.id.btnDose_12);

        imageM_reminder=(CircleImageView)rootView.findViewById(R.id.imageM_reminder);
        reminder_med_name=(TextView)rootView.findViewById(R.id.reminder_med_name);
        sched_words=(TextView)rootView.findViewById(R.id.sched_words);
        sched_date=(TextView)rootView.findViewById(R.id.sched_date);

        // Deletion only runs for a stored record (id above 0). asyncDeleteMedicine dismisses the
        // progress dialog and leaves the screen when it finishes.
        btn_delete_vital_sched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(g_medicine.id>0) {
                    //Loading message
                    progressDialog.setMessage("Deleting schedule....");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    new asyncDeleteMedicine().execute();
                }
            }
        });

        // Every dose button follows the same pattern: store its label as the does_per_day string,
        // reset all buttons, then highlight itself. The value is stored before clearDoseButton
        // because that method ends with setReminderNote, which reads does_per_day to size the
        // preview.
        btnDose_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                g_medicine.does_per_day="0";
                clearDoseButton();
                btnDose_0.setBackgroundResource(R.drawable.circle_red);
                btnDose_0.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        btnDose_0_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                g_medicine.does_per_day="0.5";
                clearDoseButton();
                btnDose_0_5.setBackgroundResource(R.drawable.circle_red);
                btnDose_0_5.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        // Unlike most buttons, this one skips the field write when no record is loaded but still
        // updates the highlight. setNumberOfDoses clicks it in code when one meal slot is checked.
        btnDose_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(g_medicine!=null) {
                   g_medicine.does_per_day = "1";
                }
                clearDoseButton();
                btnDose_1.setBackgroundResource(R.drawable.circle_red);
                btnDose_1.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        // Here the write also needs a non-null does_per_day; otherwise only the highlight changes.
        btnDose_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(g_medicine!=null && g_medicine.does_per_day!=null) {

                        g_medicine.does_per_day = "2";

                }
                clearDoseButton();
                btnDose_2.setBackgroundResource(R.drawable.circle_red);
                btnDose_2.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        btnDose_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                g_medicine.does_per_day="3";
                clearDoseButton();
                btnDose_3.setBackgroundResource(R.drawable.circle_red);
                btnDose_3.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        btnDose_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                g_medicine.does_per_day="4";
                clearDoseButton();
                btnDose_4.setBackgroundResource(R.drawable.circle_red);
                btnDose_4.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        btnDose_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                g_medicine.does_per_day="5";
                clearDoseButton();
                btnDose_5.setBackgroundResource(R.drawable.circle_red);
                btnDose_5.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        btnDose_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                g_medicine.does_per_day="6";
                clearDoseButton();
                btnDose_6.setBackgroundResource(R.drawable.circle_red);
                btnDose_6.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        btnDose_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                g_medicine.does_per_day="7";
                clearDoseButton();
                btnDose_7.setBackgroundResource(R.drawable.circle_red);
                btnDose_7.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        btnDose_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                g_medicine.does_per_day="8";
                clearDoseButton();
                btnDose_8.setBackgroundResource(R.drawable.circle_red);
                btnDose_8.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        btnDose_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                g_medicine.does_per_day="9";
                clearDoseButton();
                btnDose_9.setBackgroundResource(R.drawable.circle_red);
                btnDose_9.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        btnDose_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                g_medicine.does_per_day="10";
                clearDoseButton();
                btnDose_10.setBackgroundResource(R.drawable.circle_red);
                btnDose_10.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        btnDose_11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                g_medicine.does_per_day="11";
                clearDoseButton();
                btnDose_11.setBackgroundResource(R.drawable.circle_red);
                btnDose_11.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        btnDose_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                g_medicine.does_per_day="12";
                clearDoseButton();
                btnDose_12.setBackgroundResource(R.drawable.circle_red);
                btnDose_12.setTextColor(Color.parseColor("#ffffff"));
            }
        });



        // Lists this user's records, leaving out rows whose Extra is 'D' and rows whose
        // does_amount is 'Test', sorted by name. setMedicine reloads the list with only 'Test'
        // rows when it loads such a record.
        spinner_oldMeds =(Spinner)rootView.findViewById(R.id.spinner_oldMeds);
        medicines = db.getAllMedicineFromReminderSchedulePage("Select * from Medicine WHERE uid=" + ConfigSetting.id + " AND Extra !='D' AND does_amount != 'Test' ORDER BY name ASC");
        medicineAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_blue_arrowdown, medicineName);
        medicineAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_oldMeds.setAdapter(medicineAdapter);
        // Positions above 2 load the matching record into the form. Positions 0 to 2 share one
        // flag that swallows the first automatic callback; any later choice of them drops the
        // edited record and opens the Add Meds screen.
        spinner_oldMeds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position > 2) {
                    setMedicine(medicines.get(position - 3));
                } else {
                    if (position == 0) {
                        if (is_onload) {
                            is_onload = false;
                        } else {
                            ((HomeActivity) getActivity()).edit_med = null;
                            ((HomeActivity) getActivity()).onFragmentSelected("Add Meds");
                            ((HomeActivity) getActivity()).highlightMainMenu("AddMeds");

                        }
                    } else {
                        if (is_onload) {
                            is_onload = false;
                        } else {
                            ((HomeActivity) getActivity()).edit_med = null;
                            ((HomeActivity) getActivity()).onFragmentSelected("Add Meds");
                            ((HomeActivity) getActivity()).highlightMainMenu("AddMeds");
                        }
                    }
                }


            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Saves at once through asyncUpdateMedicineAndScheduleOnPage, without the dose check that
        // onStop makes.
        btn_edit_med = (RelativeLayout)rootView.findViewById(R.id.btn_edit_med);
        btn_edit_med.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Loading message
                if(progressDialog!=null) {
                    progressDialog.setMessage("Updating schedule....");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                if(g_medicine!=null){
                    Log.d("Here123", String.valueOf(g_medicine));
                    // redirect false makes the save return to this screen, and update_once true
                    // stops onStop from saving this instance a second time.
                    redirect=false;
                    update_once=true;
                    new asyncUpdateMedicineAndScheduleOnPage().execute();
                }else {
                    if(progressDialog!=null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        });

        scheduleOptionsContainer =(LinearLayout)rootView.findViewById(R.id.scheduleOptionsContainer);
        ic_help_repeat=(TextView)rootView.findViewById(R.id.ic_help_repeat);
        setMealTimes =(TextView)rootView.findViewById(R.id.setMealTimes);
        showScheduleOptions=(TextView)rootView.findViewById(R.id.showScheduleOptions);
        edt_cost_with_insurance=(TextView)rootView.findViewById(R.id.edt_cost_with_insurance);
        edt_cost_without_insurance=(TextView)rootView.findViewById(R.id.edt_cost_without_insurance);

        breakfast_time=(TextView)rootView.findViewById(R.id.breakfast_time);
        lunch_time=(TextView)rootView.findViewById(R.id.lunch_time);
        dinner_time=(TextView)rootView.findViewById(R.id.dinner_time);
        evening_time=(TextView)rootView.findViewById(R.id.evening_time);
        bed_time=(TextView)rootView.findViewById(R.id.bed_time);

        mid_morning_time=(TextView)rootView.findViewById(R.id.mid_morning_time);
        mid_afternoon_time=(TextView)rootView.findViewById(R.id.mid_afternoon_time);
        custom_time=(TextView)rootView.findViewById(R.id.custom_time);

        txtMedname=(TextView)rootView.findViewById(R.id.txtMedname);
        txtMedname.setPaintFlags(txtMedname.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        edt_reminder =(TextView)rootView.findViewById(R.id.edt_reminder);

        chk_remindMeDaily=(CheckBox)rootView.findViewById(R.id.chk_remindMeDaily);
        chk_breakfast=(CheckBox)rootView.findViewById(R.id.chk_breakfast);
        chk_lunch=(CheckBox)rootView.findViewById(R.id.chk_lunch);
        chk_Dinner=(CheckBox)rootView.findViewById(R.id.chk_Dinner);
        chk_evening=(CheckBox)rootView.findViewById(R.id.chk_evening);
        chk_bedtime =(CheckBox)rootView.findViewById(R.id.chk_bedtime);
        chk_custom=(CheckBox)rootView.findViewById(R.id.chk_custom);

        chk_mid_morning=(CheckBox)rootView.findViewById(R.id.chk_mid_morning);
        chk_mid_afternoon=(CheckBox)rootView.findViewById(R.id.chk_mid_afternoon);

        // Choosing any schedule mode clears the meal checkboxes. Each box that was checked fires
        // its own listener, and once none remain setNumberOfDoses clicks the 0 button. If any box
        // was checked, leaving meal mode therefore resets does_per_day to "0". The boxes are
        // cleared on both check and uncheck.
        radio_btn_specific_time=(RadioButton)rootView.findViewById(R.id.radio_btn_specific_time);
        radio_btn_specific_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                chk_breakfast.setChecked(false);
                chk_lunch.setChecked(false);
                chk_Dinner.setChecked(false);
                chk_evening.setChecked(false);
                chk_bedtime.setChecked(false);
                chk_custom.setChecked(false);
                chk_mid_morning.setChecked(false);
                chk_mid_afternoon.setChecked(false);

                // Only the button being turned on unchecks the other modes, which gives the five
                // buttons radio-group behaviour by hand.
                if(b){
                    radioButton_at.setChecked(false);
                    radioButton_daily.setChecked(false);
                    radioButton_day_of_week.setChecked(false);
                    radioButton_hours.setChecked(false);
                }
                setReminderNote();

            }
        });

        // Radio buttons listening
        radioButton_hours=(RadioButton)rootView.findViewById(R.id.radio_btn_hours);
        // Besides the shared clearing, this mode (like daily and day-of-week) resets
        // specific_time_count to 1 and hides the extra specific-time pickers. A later switch back
        // to specific times therefore starts with one picker.
        radioButton_hours.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                chk_breakfast.setChecked(false);
                chk_lunch.setChecked(false);
                chk_Dinner.setChecked(false);
                chk_evening.setChecked(false);
                chk_bedtime.setChecked(false);
                chk_custom.setChecked(false);
                chk_mid_morning.setChecked(false);
                chk_mid_afternoon.setChecked(false);

                if(b){
                    radioButton_at.setChecked(false);
                    radioButton_daily.setChecked(false);
                    radioButton_day_of_week.setChecked(false);
                    radio_btn_specific_time.setChecked(false);
                    specific_time_count=1;
                    //hide all additional times
                    txt_spinner_specific_time2.setVisibility(View.GONE);
                    txt_spinner_specific_time3.setVisibility(View.GONE);
                    txt_spinner_specific_time4.setVisibility(View.GONE);
                    txt_spinner_specific_time5.setVisibility(View.GONE);

                }
                setReminderNote();

            }
        });

       radioButton_daily=(RadioButton)rootView.findViewById(R.id.radio_btn_daily);
        radioButton_daily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                chk_breakfast.setChecked(false);
                chk_lunch.setChecked(false);
                chk_Dinner.setChecked(false);
                chk_evening.setChecked(false);
                chk_bedtime.setChecked(false);
                chk_custom.setChecked(false);
                chk_mid_morning.setChecked(false);
                chk_mid_afternoon.setChecked(false);

                if(b){
                    radioButton_at.setChecked(false);
                    radioButton_hours.setChecked(false);
                    radioButton_day_of_week.setChecked(false);
                    radio_btn_specific_time.setChecked(false);
                    specific_time_count=1;

                    //hide all additional times
                    txt_spinner_specific_time2.setVisibility(View.GONE);
                    txt_spinner_specific_time3.setVisibility(View.GONE);
                    txt_spinner_specific_time4.setVisibility(View.GONE);
                    txt_spinner_specific_time5.setVisibility(View.GONE);


                }
                setReminderNote();

            }
        });

        radioButton_at=(RadioButton)rootView.findViewById(R.id.radio_btn_at);
        radioButton_at.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The meal-time mode is the only one that leaves the meal checkboxes alone, since
                // they are its input.
                if(b){
                    radioButton_daily.setChecked(false);
                    radioButton_hours.setChecked(false);
                    radioButton_day_of_week.setChecked(false);
                    radio_btn_specific_time.setChecked(false);
                    specific_time_count=1;

                    //hide all additional times
                    txt_spinner_specific_time2.setVisibility(View.GONE);
                    txt_spinner_specific_time3.setVisibility(View.GONE);
                    txt_spinner_specific_time4.setVisibility(View.GONE);
                    txt_spinner_specific_time5.setVisibility(View.GONE);


                }
                setReminderNote();

            }
        });

        radioButton_day_of_week=(RadioButton)rootView.findViewById(R.id.radio_btn_day_of_week);
        radioButton_day_of_week.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                chk_breakfast.setChecked(false);
                chk_lunch.setChecked(false);
                chk_Dinner.setChecked(false);
                chk_evening.setChecked(false);
                chk_bedtime.setChecked(false);
                chk_custom.setChecked(false);
                chk_mid_morning.setChecked(false);
                chk_mid_afternoon.setChecked(false);

                if(b){
                    radioButton_at.setChecked(false);
                    radioButton_hours.setChecked(false);
                    radioButton_daily.setChecked(false);
                    radio_btn_specific_time.setChecked(false);
                    specific_time_count=1;

                    //hide all additional times
                    txt_spinner_specific_time2.setVisibility(View.GONE);
                    txt_spinner_specific_time3.setVisibility(View.GONE);
                    txt_spinner_specific_time4.setVisibility(View.GONE);
                    txt_spinner_specific_time5.setVisibility(View.GONE);



                }
                setReminderNote();

            }
        });


        // These labels are bound after the radio listeners that use them. The listeners read the
        // fields only when they fire, which happens after this method has bound them.
        txt_spinner_every_daily=(TextView)rootView.findViewById(R.id.txt_spinner_every_daily);
        txt_spinner_every_hour=(TextView)rootView.findViewById(R.id.txt_spinner_every_hours);
        txt_spinner_time_od_day1=(TextView)rootView.findViewById(R.id.txt_spinner_timeOfDay);
        txt_spinner_time_od_day2=(TextView)rootView.findViewById(R.id.txt_spinner_timeOfDay2);
        txt_spinner_time_day_of_week=(TextView)rootView.findViewById(R.id.txt_spinner_time_day_of_week);

        txt_spinner_specific_time=(TextView)rootView.findViewById(R.id.txt_spinner_specific_time);
        txt_spinner_specific_time2=(TextView)rootView.findViewById(R.id.txt_spinner_specific_time2);
        txt_spinner_specific_time3=(TextView)rootView.findViewById(R.id.txt_spinner_specific_time3);
        txt_spinner_specific_time4=(TextView)rootView.findViewById(R.id.txt_spinner_specific_time4);
        txt_spinner_specific_time5=(TextView)rootView.findViewById(R.id.txt_spinner_specific_time5);

        txt_setup_schedule_day_of_week=(TextView)rootView.findViewById(R.id.txt_setup_schedule_day_of_week);
        txt_selected_repeat=(TextView)rootView.findViewById(R.id.txt_selected_repeat);
        spinner_every_hours=(Spinner)rootView.findViewById(R.id.spinner_every_hours);
        spinner_every_daily=(Spinner)rootView.findViewById(R.id.spinner_every_daily);

        //add another time
        txt_add_another_time.setOnClickListener(new View.OnClickListener() {
            // Adds one picker at a time, up to five; the remove link appears once there are at
            // least two.
            @Override
            public void onClick(View view) {
                if (specific_time_count < 5) {
                    specific_time_count++;

                if (specific_time_count >= 2) {
                    txt_remove_another_time.setVisibility(View.VISIBLE);
                }


                    if (specific_time_count == 2) {
                        txt_spinner_specific_time2.setVisibility(View.VISIBLE);
                    }
                    if (specific_time_count == 3) {
                        txt_spinner_specific_time3.setVisibility(View.VISIBLE);
                    }
                    if (specific_time_count == 4) {
                        txt_spinner_specific_time4.setVisibility(View.VISIBLE);
                    }
                    if (specific_time_count == 5) {
                        txt_spinner_specific_time5.setVisibility(View.VISIBLE);
                    }

                }

            }
        });

        //remove another time
        txt_remove_another_time.setOnClickListener(new View.OnClickListener() {
            // Hides the picker just above the new count and never goes below one picker; going
            // from 3 to 2 hides the third. At one picker the remove link is hidden again.
            @Override
            public void onClick(View view) {
                specific_time_count--;

                if (specific_time_count <= 1) {
                    specific_time_count = 1;
                    txt_remove_another_time.setVisibility(View.GONE);

                }
                if (specific_time_count == 1) {
                    txt_spinner_specific_time2.setVisibility(View.GONE);
                }
                if (specific_time_count == 2) {
                    txt_spinner_specific_time3.setVisibility(View.GONE);
                }
                if (specific_time_count == 3) {
                    txt_spinner_specific_time4.setVisibility(View.GONE);
                }
                if (specific_time_count == 4) {
                    txt_spinner_specific_time5.setVisibility(View.GONE);
                }
            }
        });

        txt_spinner_every_daily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner_every_daily.performClick();
            }
        });



        txt_spinner_every_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner_every_hours.performClick();
            }
        });


        List list = new ArrayList();
        list.add("0");
        list.add(".5");
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        list.add("7");
        list.add("8");
        list.add("9");
        list.add("10");
        list.add("11");
        list.add("12");


        List list2 = new ArrayList();
        list2.add("0");
        list2.add("1");
        list2.add("2");
        list2.add("3");
        list2.add("4");
        list2.add("5");
        list2.add("6");
        list2.add("7");
        list2.add("8");
        list2.add("9");
        list2.add("10");
        list2.add("11");
        list2.add("12");

        ArrayAdapter caEveryDaily = new ArrayAdapter(getActivity(), R.layout.spinner_blue_arrowdown, list);
        caEveryDaily.setDropDownViewResource(R.layout.spinner_dropdown_item);

        ArrayAdapter caeEveryHour = new ArrayAdapter(getActivity(), R.layout.spinner_blue_arrowdown, list2);
        caeEveryHour.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // Both spinners share the 0 to 12 adapter. Picking 0 leaves the label unchanged, so the
        // label keeps its previous count.
        spinner_every_hours.setAdapter(caeEveryHour);
        spinner_every_daily.setAdapter(caeEveryHour);
        // Reset here so that each spinner's first callback after setAdapter counts as number one
        // and is skipped below.
        timesDaily = 0;
        checkEveryHour=0;

        spinner_every_daily.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String everyDailyData = spinner_every_daily.getSelectedItem().toString();

                if (!everyDailyData.equalsIgnoreCase("0")) {
                    txt_spinner_every_daily.setText(everyDailyData);
                }


                // The first callback comes from the initial selection after setAdapter; only later
                // ones refresh the preview.
                timesDaily++;
                if (timesDaily > 1) {
                    setReminderNote();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        spinner_every_hours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String everyHoursData = spinner_every_hours.getSelectedItem().toString();

                if (!everyHoursData.equalsIgnoreCase("0")) {
                    txt_spinner_every_hour.setText(everyHoursData);
                }

                checkEveryHour++;
                if (checkEveryHour > 1) {
                    setReminderNote();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_time_of_day1=(Spinner)rootView.findViewById(R.id.spinner_timeOfDay);


        // Each time-of-day spinner only copies its selection into the label it stands behind;
        // showTimeDialog also writes to those labels.
        spinner_time_of_day1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String spinnerTimeOfDay1I = spinner_time_of_day1.getSelectedItem().toString();
                txt_spinner_time_od_day1.setText(spinnerTimeOfDay1I);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

       spinner_time_of_day2=(Spinner)rootView.findViewById(R.id.spinner_timeOfDay2);
        spinner_time_of_day2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String spinnerTimeOfDay2I = spinner_time_of_day2.getSelectedItem().toString();
                txt_spinner_time_od_day2.setText(spinnerTimeOfDay2I);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Underlined labels mark text that opens a picker or a list.
        txt_spinner_every_daily.setPaintFlags(txt_spinner_every_daily.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_spinner_every_hour.setPaintFlags(txt_spinner_every_hour.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_spinner_time_od_day1.setPaintFlags(txt_spinner_time_od_day1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_spinner_time_od_day2.setPaintFlags(txt_spinner_time_od_day2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_spinner_time_day_of_week.setPaintFlags(txt_spinner_time_day_of_week.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_spinner_specific_time.setPaintFlags(txt_spinner_specific_time.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        txt_spinner_specific_time2.setPaintFlags(txt_spinner_specific_time2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_spinner_specific_time3.setPaintFlags(txt_spinner_specific_time3.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_spinner_specific_time4.setPaintFlags(txt_spinner_specific_time4.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_spinner_specific_time5.setPaintFlags(txt_spinner_specific_time5.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        txt_selected_repeat.setPaintFlags(txt_selected_repeat.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    //show time
        txt_spinner_time_od_day1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string names the label that receives the picked time; showTimeDialog matches
                // it against the same fixed names.
                showTimeDialog("txt_spinner_time_od_day1");
            }
        });

        txt_spinner_time_od_day2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog("txt_spinner_time_od_day2");
            }
        });

        txt_spinner_time_day_of_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog("txt_spinner_time_day_of_week");
            }
        });

        txt_spinner_specific_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog("txt_spinner_specific_time");
            }
        });

        txt_spinner_specific_time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog("txt_spinner_specific_time2");
            }
        });

        txt_spinner_specific_time3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog("txt_spinner_specific_time3");
            }
        });

        txt_spinner_specific_time4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog("txt_spinner_specific_time4");
            }
        });

        txt_spinner_specific_time5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog("txt_spinner_specific_time5");
            }
        });


        // Each meal checkbox refreshes the preview first. setNumberOfDoses then turns the number
        // of checked slots into a dose-button click, which stores that count as does_per_day.
        chk_breakfast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                setReminderNote();
                setNumberOfDoses();
            }
        });

        chk_lunch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setReminderNote();
                setNumberOfDoses();
            }
        });

        chk_Dinner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setReminderNote();
                setNumberOfDoses();
            }
        });

        chk_evening.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setReminderNote();
                setNumberOfDoses();
            }
        });

        chk_bedtime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setReminderNote();
                setNumberOfDoses();
            }
        });

        chk_custom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The placeholder check ignores b, so when no custom time is set, unchecking also
                // shows the toast and skips the preview refresh.
                if(custom_time.getText().toString().contains("--:--")){
                    Toast.makeText(getActivity(), "Please set a time", Toast.LENGTH_SHORT).show();
                    chk_custom.setChecked(false);
                }else {
                    setReminderNote();
                    setNumberOfDoses();
                }

            }
        });

        chk_mid_morning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setReminderNote();
                setNumberOfDoses();
            }
        });

        chk_mid_afternoon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setReminderNote();
                setNumberOfDoses();
            }
        });

        // This box turns scheduling on or off as a whole. calculateDoses, newUpdateMedAndSchedule
        // and setReminderNote read the mode controls only while it is checked.
        chk_remindMeDaily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setReminderNote();

            }
        });


        // End point used to space n-times-daily entries in setReminderNote's Times branch.
        dinnerTime = db.getDinnerMealtime();

        //toggle schedule options
        showScheduleOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same link shows and hides the extra schedule options, and
                // toggled_schedule_options records which state is current.
                if(toggled_schedule_options==false){
                    showMoreScheduleOptions();
                }else{
                    hideScheduleOptions();
                }
            }
        });

        ic_help_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRepeatMedsGuide();

            }
        });

        txt_setup_schedule_day_of_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeekDayScheduleDialog();
            }
        });

        txt_selected_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRepeatDialog(txt_selected_repeat);
            }
        });

        // Meal times are edited in an activity dialog. The labels below and the preview's meal
        // lookups read them back from the database.
        setMealTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).showDefineMealTimeDialog();

            }
        });

        // Only the last stored DefineMealTime row is shown, and with no row the labels keep their
        // layout text. custom_time also keeps its layout text when no custom time is stored; the
        // chk_custom listener compares that text with "--:--".
        final ArrayList<DefineMealTime> timesData = new ArrayList<>();
        timesData.clear();
        timesData.addAll(db.getDefineMealTime());
        if(timesData.size()>0){
            breakfast_time.setText(timesData.get(timesData.size()-1).breakfast);
            lunch_time.setText(timesData.get(timesData.size()-1).lunch);
            dinner_time.setText(timesData.get(timesData.size()-1).dinner);
            evening_time.setText(timesData.get(timesData.size()-1).evening);
            bed_time.setText(timesData.get(timesData.size()-1).bedtime);
            mid_morning_time.setText(timesData.get(timesData.size()-1).mid_morning);
            mid_afternoon_time.setText(timesData.get(timesData.size()-1).mid_afternoon);

            if(timesData.get(timesData.size()-1).custom!=null && !timesData.get(timesData.size()-1).custom.equalsIgnoreCase("")){
                custom_time.setText(timesData.get(timesData.size()-1).custom);
            }


        }


           // The record id comes from HomeActivity.edit_med_id, but the record is loaded only when
           // edit_med is also set. The query has no does_amount filter, so records with
           // does_amount 'Test' open here too.
           if(((HomeActivity)getActivity()).edit_med!=null) {

            String where2 = "Select * from Medicine WHERE id="+((HomeActivity)getActivity()).edit_med_id+ " AND Extra !='D' ORDER BY name ASC";
            ArrayList<Medicine> meds2 = db.getAllMedicineCustom(where2);
            if(meds2.size()>0){
                // g_medicine is assigned before setMedicine, so listeners that fire during loading
                // already see this record.
                g_medicine = meds2.get(0);
                setMedicine(meds2.get(0));
                setReminderNote();
            }
            else {
                // An id that matches no record also sends the user back to Add Meds.
                Toast.makeText(getActivity(), "No medicine to edit(1)", Toast.LENGTH_LONG).show();
                ((HomeActivity)getActivity()).onFragmentSelected("Add Meds");
                ((HomeActivity)getActivity()).highlightMainMenu("AddMeds");
            }
        }else{
               Toast.makeText(getActivity(), "No medicine to edit", Toast.LENGTH_LONG).show();
               ((HomeActivity)getActivity()).onFragmentSelected("Add Meds");
               ((HomeActivity)getActivity()).highlightMainMenu("AddMeds");
        }


        TextView page_title = (TextView) rootView.findViewById(R.id.page_title);
        // Hands the current record back to the Add Meds screen for editing.
        page_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).edit_med = g_medicine;
                ((HomeActivity)getActivity()).edit_med_id = g_medicine.id;
                ((HomeActivity)getActivity()).onFragmentSelected("Add Meds");
                ((HomeActivity)getActivity()).highlightMainMenu("AddMeds");
            }
        });

        TextView arrowBack = (TextView) rootView.findViewById(R.id.arrowBack);
        // Resets the activity's own update_once, a different field from this fragment's. Records
        // whose does_amount is 'Test' go to Daily Vitals and all others go to Add Meds.
        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).update_once=false;
                ((HomeActivity)getActivity()).edit_med = g_medicine;
                ((HomeActivity)getActivity()).edit_med_id = g_medicine.id;
                if(g_medicine.does_amount.equalsIgnoreCase("Test")){
                    ((HomeActivity)getActivity()).onFragmentSelected("Daily Vitals");
                }else {
                    ((HomeActivity) getActivity()).onFragmentSelected("Add Meds");
                    ((HomeActivity) getActivity()).highlightMainMenu("AddMeds");
                }
            }
        });

        // ADJUST_PAN pans the window instead of resizing the layout when the keyboard opens over
        // the text fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The export needs a non-empty email; ExcelConverterFileTwo later also needs an "@" before
        // it sends.
        printInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!email.equalsIgnoreCase("")) {

                    // isSendingExcel blocks a second export while one runs; the tasks'
                    // onPostExecute methods clear it.
                    if(!isSendingExcel){
                        isSendingExcel=true;

                        Log.d("reminderOpt",reminderOpt);

                        // AsyncTask.execute runs tasks one at a time in submission order, and this
                        // order matters. First the schedule CSV is written and turned into a new
                        // workbook with Schedule and Test sheets. Then the Test CSV is written and
                        // loaded into that workbook's Test sheet, and that last task starts the
                        // mail. Each catch here only sees errors thrown while starting a task;
                        // failures inside doInBackground are handled by the tasks themselves.
                        try {
                            new ExportDatabaseCSVTask(ctx).execute("");
                        } catch (Exception e) {
                            Log.e("Error in MainActivity", e.toString());
                        }
                        try {
                            new CSVToExcelConverter().execute("");
                        } catch (Exception e) {
                            Log.e("Error Excel", e.toString());
                        }

                        try {
                            new CSVTaskFileTwo(ctx).execute("");
                        } catch (Exception e) {
                            Log.e("Error in MainActivity", e.toString());
                        }
                        try {
                            new ExcelConverterFileTwo().execute("");
                        } catch (Exception e) {
                            Log.e("Error Excel", e.toString());
                        }
                    }


                } else {
                    // Setup the alert builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Shown only when no email is stored at all.
                    builder.setTitle("Set Valid Mail");
                    builder.setMessage("Please Enter Valid Mail In Email Notification Page");
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        });





        return rootView;
    }

    /**
     * setMedicine calls this for stored schedules that use any mode other than meal times.
     */
    void showMoreScheduleOptions() {
        scheduleOptionsContainer.setVisibility(View.VISIBLE);
        showScheduleOptions.setText("Hide Other Schedule Options");
        toggled_schedule_options = true;
    }

    /**
     * setMedicine calls this for meal-time schedules.
     */
    void hideScheduleOptions() {
        scheduleOptionsContainer.setVisibility(View.GONE);
        showScheduleOptions.setText("More Schedule Options");
        toggled_schedule_options = false;
    }

    /**
     * Informational dialog shown each time the take-as-needed switch turns on, including when
     * setMedicine turns it on for a stored record.
     */
    private void showTakeAsNeededDialog() {
        final Dialog dialog = new Dialog(ctx);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_take_as_needed);

        TextView textView = dialog.findViewById(R.id.txtclose);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Guide with basic and advanced tabs. Once the basic page has been acknowledged, the "done"
     * flag in shared preferences hides that tab every time the guide opens again.
     */
    private void showRepeatMedsGuide() {
        final Dialog dialog = new Dialog(ctx);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_repeat_meds_guide);

        final TextView txtbasic = dialog.findViewById(R.id.txtbasic);
        final TextView txtAdvance = dialog.findViewById(R.id.txtadvance);
        TextView txtClose = dialog.findViewById(R.id.txtclose);
        final LinearLayout basic_container = dialog.findViewById(R.id.basic_container);
        final LinearLayout advance_container = dialog.findViewById(R.id.advance_container);

        txtbasic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basic_container.setVisibility(View.VISIBLE);
                advance_container.setVisibility(View.GONE);
            }
        });

        txtAdvance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basic_container.setVisibility(View.GONE);
                advance_container.setVisibility(View.VISIBLE);
            }
        });

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        SharedPreferences pref = ctx.getSharedPreferences("MST", 0);
        String show_basic_guide = pref.getString("show_repeat_meds_guide_basic", "");
        if (show_basic_guide.equalsIgnoreCase("done")) {
            txtbasic.setVisibility(View.GONE);
            basic_container.setVisibility(View.GONE);
            advance_container.setVisibility(View.VISIBLE);
        }

        CheckBox chkRepeatGuideBasic = dialog.findViewById(R.id.chkRepeatGuideBasic);
        // Any change of the box, checking or unchecking, stores the flag. commit writes it
        // synchronously before the tab is hidden.
        chkRepeatGuideBasic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = ctx.getSharedPreferences("MST", 0);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("show_repeat_meds_guide_basic", "done");
                edit.commit();
                txtbasic.setVisibility(View.GONE);
                basic_container.setVisibility(View.GONE);
                advance_container.setVisibility(View.VISIBLE);
            }
        });

        dialog.show();
    }

    /**
     * Saves the schedule when the fragment stops, at most once per instance. When
     * HomeActivity.is_updating_mealtime is set, this stop saves nothing and only clears that flag.
     * Every branch below starts asyncUpdateMedicineAndSchedule, except a does_per_day of "0",
     * which asks the user first.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (((HomeActivity) ctx).is_updating_mealtime == false) {
            // update_once is set before any save starts, so this instance will not save again from
            // a later onStop, even when the user cancels the dialog below.
            if (update_once == false) {
                update_once = true;
                boolean proceed = true;
                // calculateDoses also copies the current mode into g_medicine.at and start_time.
                // With no record loaded, proceed stays true and the branch below only shows and
                // dismisses the progress dialog.
                if (g_medicine != null) proceed = calculateDoses();
                // proceed is true when each reminder slot gets at least one whole dose. Otherwise
                // take-as-needed and 'Test' records still save directly, does_per_day "0" asks
                // first, and any other value saves directly too, for example 1 dose over two meal
                // slots at 0.5 each.
                if (proceed) {
                    progressDialog.setMessage("Updating schedule....");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    if (g_medicine != null) {
                        asyncUpdateMedicineAndSchedule asynk = new asyncUpdateMedicineAndSchedule();
                        asynk.execute();
                    } else if (progressDialog.isShowing()) progressDialog.dismiss();
                } else {
                    // A missing take_as_needed is treated as "no" and written back to the record.
                    if (g_medicine.take_as_needed == null) g_medicine.take_as_needed = "no";

                    if (g_medicine.take_as_needed.equalsIgnoreCase("yes")) {
                        progressDialog.setMessage("Updating schedule....");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        if (g_medicine != null) {
                            asyncUpdateMedicineAndSchedule asynk = new asyncUpdateMedicineAndSchedule();
                            asynk.execute();
                        } else if (progressDialog.isShowing()) progressDialog.dismiss();
                    } else if (g_medicine.does_amount.equalsIgnoreCase("Test")) {
                        progressDialog.setMessage("Updating schedule....");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        if (g_medicine != null) {
                            asyncUpdateMedicineAndSchedule asynk = new asyncUpdateMedicineAndSchedule();
                            asynk.execute();
                        } else if (progressDialog.isShowing()) progressDialog.dismiss();
                    } else {
                        // Ok saves the zero dose and follows the normal navigation. Change saves
                        // with redirect false, so the screen reopens for editing. Cancel closes
                        // the dialog without saving.
                        if (g_medicine.does_per_day.equalsIgnoreCase("0")) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                            builder.setTitle("Reminder");
                            builder.setMessage("The dose amount is less than 1.");
                            builder.setCancelable(true);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog.setMessage("Updating schedule....");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    if (g_medicine != null) {
                                        asyncUpdateMedicineAndSchedule asynk = new asyncUpdateMedicineAndSchedule();
                                        asynk.execute();
                                    } else if (progressDialog.isShowing()) progressDialog.dismiss();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNeutralButton("Change", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog.setMessage("Updating schedule....");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    if (g_medicine != null) {
                                        // redirect false makes asyncUpdateMedicineAndSchedule
                                        // reopen this screen instead of following
                                        // HomeActivity.fragname.
                                        redirect = false;
                                        asyncUpdateMedicineAndSchedule asynk = new asyncUpdateMedicineAndSchedule();
                                        asynk.execute();
                                    } else if (progressDialog.isShowing()) progressDialog.dismiss();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            // Per-slot doses between 0 and 1 that are not the plain "0" string
                            // reach this branch and are saved without asking.
                            progressDialog.setMessage("Updating schedule....");
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            if (g_medicine != null) {
                                asyncUpdateMedicineAndSchedule asynk = new asyncUpdateMedicineAndSchedule();
                                asynk.execute();
                            } else if (progressDialog.isShowing()) progressDialog.dismiss();
                        }
                    }
                }
            }
        } else {
            ((HomeActivity) ctx).is_updating_mealtime = false;
        }
    }

    /**
     * Highlights the button whose label equals value after every ".0" is removed, so stored text
     * such as "2.0" or "12.0" matches buttons 2 and 12. A value with no button, such as "13",
     * leaves every button unhighlighted. value must not be null.
     */
    void setSelectedDoseButtonValue(String value) {
        // Reset all buttons first, even when the value matches none of them
        clearDoseButton();
        switch (value.replace(".0", "")) {
            case "0":
                btnDose_0.setBackgroundResource(R.drawable.circle_red);
                btnDose_0.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "0.5":
                btnDose_0_5.setBackgroundResource(R.drawable.circle_red);
                btnDose_0_5.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "1":
                btnDose_1.setBackgroundResource(R.drawable.circle_red);
                btnDose_1.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "2":
                btnDose_2.setBackgroundResource(R.drawable.circle_red);
                btnDose_2.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "3":
                btnDose_3.setBackgroundResource(R.drawable.circle_red);
                btnDose_3.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "4":
                btnDose_4.setBackgroundResource(R.drawable.circle_red);
                btnDose_4.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "5":
                btnDose_5.setBackgroundResource(R.drawable.circle_red);
                btnDose_5.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "6":
                btnDose_6.setBackgroundResource(R.drawable.circle_red);
                btnDose_6.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "7":
                btnDose_7.setBackgroundResource(R.drawable.circle_red);
                btnDose_7.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "8":
                btnDose_8.setBackgroundResource(R.drawable.circle_red);
                btnDose_8.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "9":
                btnDose_9.setBackgroundResource(R.drawable.circle_red);
                btnDose_9.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "10":
                btnDose_10.setBackgroundResource(R.drawable.circle_red);
                btnDose_10.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "11":
                btnDose_11.setBackgroundResource(R.drawable.circle_red);
                btnDose_11.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "12":
                btnDose_12.setBackgroundResource(R.drawable.circle_red);
                btnDose_12.setTextColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    /**
     * Puts all fourteen dose buttons back in the unselected style; callers then highlight one
     * button.
     */
    void clearDoseButton() {
        btnDose_0.setBackgroundResource(R.drawable.circle);
        btnDose_0_5.setBackgroundResource(R.drawable.circle);
        btnDose_1.setBackgroundResource(R.drawable.circle);
        btnDose_2.setBackgroundResource(R.drawable.circle);
        btnDose_3.setBackgroundResource(R.drawable.circle);
        btnDose_4.setBackgroundResource(R.drawable.circle);
        btnDose_5.setBackgroundResource(R.drawable.circle);
        btnDose_6.setBackgroundResource(R.drawable.circle);
        btnDose_7.setBackgroundResource(R.drawable.circle);
        btnDose_8.setBackgroundResource(R.drawable.circle);
        btnDose_9.setBackgroundResource(R.drawable.circle);
        btnDose_10.setBackgroundResource(R.drawable.circle);
        btnDose_11.setBackgroundResource(R.drawable.circle);
        btnDose_12.setBackgroundResource(R.drawable.circle);

        btnDose_0.setTextColor(Color.parseColor("#C00000"));
        btnDose_0_5.setTextColor(Color.parseColor("#C00000"));
        btnDose_1.setTextColor(Color.parseColor("#C00000"));
        btnDose_2.setTextColor(Color.parseColor("#C00000"));
        btnDose_3.setTextColor(Color.parseColor("#C00000"));
        btnDose_4.setTextColor(Color.parseColor("#C00000"));
        btnDose_5.setTextColor(Color.parseColor("#C00000"));
        btnDose_6.setTextColor(Color.parseColor("#C00000"));
        btnDose_7.setTextColor(Color.parseColor("#C00000"));
        btnDose_8.setTextColor(Color.parseColor("#C00000"));
        btnDose_9.setTextColor(Color.parseColor("#C00000"));
        btnDose_10.setTextColor(Color.parseColor("#C00000"));
        btnDose_11.setTextColor(Color.parseColor("#C00000"));
        btnDose_12.setTextColor(Color.parseColor("#C00000"));

        // Every dose change ends here, so the preview is rebuilt with whatever does_per_day the
        // caller stored just before.
        setReminderNote();
    }

    // Returns true when every reminder slot gets at least one whole dose.
    boolean calculateDoses(){
        // flag becomes the result: true when the per-slot dose is at least 1. When scheduling is
        // on, the method first rewrites g_medicine.at and start_time from the current mode, so
        // onStop's later save sees the same values. When scheduling is off, the stored at is used
        // as it is and must not be null.
        boolean flag = false;

        // does_per_day must parse as a number. This value stays the result for modes that are not
        // per meal slot.
        double dose = Double.parseDouble(g_medicine.does_per_day);

        // The modes are tried in the same order as in newUpdateMedAndSchedule and setReminderNote:
        // hours, daily, specific times, day of week, and meal slots when none of those radios is
        // checked.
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
                // The day-of-week at value is the Day~quantity~dose list with ",DayOfWeek" added,
                // for example "Mon~2~500,Thu~2~500,DayOfWeek".
                g_medicine.at = selectedDayOfeWeek + "," + "DayOfWeek";
                g_medicine.start_time = txt_spinner_time_day_of_week.getText().toString();
            } else {
                String at_text = "";
                String time_text = "";

                // The loop body runs exactly once and ends at the break; it only groups the slot
                // checks.
                for (; ; ) {

                    // The custom time is taken first, so when it is checked it becomes start_time.
                    // Otherwise start_time is the time of the first checked slot in the fixed
                    // order breakfast, morning, lunch, afternoon, dinner, evening, bedtime. Unlike
                    // newUpdateMedAndSchedule, this method accepts a "--:--" placeholder as the
                    // time.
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
                    // With no slot or no time, at and start_time keep their stored values and
                    // alertText is set. newUpdateMedAndSchedule clears alertText before its own
                    // check.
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

        // Only at values that name a known mode or slot can be divided. Anything else, including
        // "2 Specific Time", keeps the full does_per_day.
        if (g_medicine.at.contains("Hour") || g_medicine.at.contains("Times")
                || g_medicine.at.contains("DayOfWeek") || g_medicine.at.contains("Breakfast")
                || g_medicine.at.contains("Lunch") || g_medicine.at.contains("Dinner")
                || g_medicine.at.contains("Evening") || g_medicine.at.contains("BedTime")
                || g_medicine.at.contains("Morning") || g_medicine.at.contains("Afternoon")
                || g_medicine.at.contains("Set a Time")) {

            // Interval, times-daily and day-of-week schedules keep the full daily amount from the
            // parse above.
            if (g_medicine.at.contains("Hour")) {

            } else if (g_medicine.at.contains("Times")) {

            } else if (g_medicine.at.contains("DayOfWeek")) {

            } else {
                // Dose per meal slot: daily amount spread over the selected slots
                float c = g_medicine.at.split(",").length;
                // The divisor is the number of comma-separated slots. For does_per_day "3" over
                // "Breakfast,Dinner" the quotient is 1.5, and for "1" over the same slots it is
                // 0.5, before NumberUtils.roundNumber and the check against 1 below.
                dose = NumberUtils.roundNumber(Float.parseFloat(g_medicine.does_per_day) / c, 2);
            }
        } else {
            dose = Double.parseDouble(g_medicine.does_per_day);
        }

        if (dose < 1) {

        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Runs on an AsyncTask thread and copies the form onto g_medicine. The duration becomes stop,
     * the repeat settings become medicine_repeat, and the mode becomes at, start_time and
     * specific_time. DataHelper.insertMedicineOnDetach then writes the record under g_medicine.id.
     * The outcome is reported only through alertText: empty means saved.
     */
    void newUpdateMedAndSchedule(int temp_medicine_id) {
        try {
            String perDose = g_medicine.does_amount;
            String perDay =  g_medicine.does_per_day;

            // An empty day list is filled with every weekday at the record's own quantity and
            // dose, so a save in day-of-week mode has a plan even if the weekday dialog was never
            // opened.
            if (selectedDayOfeWeek.length() > 0) {

            } else {
                // Example: does_per_day "2" and does_amount "500" give
                // "Mon~2~500,Tue~2~500,…,Sun~2~500".
                selectedDayOfeWeek = "Mon" + "~" + perDay + "~" + perDose + "," + "Tue" + "~" + perDay + "~" + perDose + "," + "Wed"
                        + "~" + perDay + "~" + perDose + "," + "Thu" + "~" + perDay + "~" + perDose + "," + "Fri" + "~" + perDay + "~"
                        + perDose + "," + "Sat" + "~" + perDay + "~" + perDose + "," + "Sun" + "~" + perDay + "~" + perDose;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Forever keeps the stored stop count; the branches below replace it for Until,
        // Repetitions and Never.
        days = g_medicine.stop;
        if (stop_taking_days.equalsIgnoreCase("")) {
            days = g_medicine.stop;
        }
        // Until counts the days from today to the chosen date, both ends included: if
        // DateUtil.daysBetween reports a gap of 3, days is 4. An unparsable label leaves days at
        // 1.
        if (selectedDurationOption.equalsIgnoreCase("Until")) {
            days = 1;
            try {

                // The until date is read from the fragment's own label, not from the dialog label
                // in showRepeatUntilDialog.
                editMedicineUntilDate = txt_until_date.getText().toString();

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getDateFormat());

                String str = sdf.format(cal.getTime());
                String data_date = txt_until_date.getText().toString();

                // The label is parsed with its display pattern, then reformatted with DateUtil's
                // pattern so both arguments to daysBetween share one format.
                sdf = new SimpleDateFormat("E,MM/dd/yyyy");
                Date defaultdate = sdf.parse(data_date);
                sdf = new SimpleDateFormat(DateUtil.getDateFormat());
                data_date = sdf.format(defaultdate);

                days = DateUtil.daysBetween(str, data_date) + 1;
            } catch (Exception e) {
                days = 1;
                e.printStackTrace();
            }
        } else if (selectedDurationOption.equalsIgnoreCase("Repetitions")) {
            // Repetitions uses the typed count as days; an empty or non-numeric field leaves 1.
            days = 1;

            if (txt_repetition.getText().toString().equalsIgnoreCase("")) {

            } else {
                try {
                    days = Integer.parseInt(txt_repetition.getText().toString());
                } catch (NumberFormatException e) {

                }
            }
        }

        // These checks read the txt_repeat_new label, not selectedRepeatOption. Customize takes
        // the interval from txt_customize, replacing any value the customize dialog stored. Never
        // forces days to 1.
        if (txt_repeat_new.getText().toString().contains("Customize")) {
            selectedMonthlyOption = txt_customize.getText().toString();
        } else if (txt_repeat_new.getText().toString().contains("Never")) {
            days = 1;
        }

        Log.d("DDDDFFF", "days = " + days);

        // A negative count, for example from an until date before today, skips the whole save and
        // leaves alertText as it was.
        if (days >= 0) {
            dataHelper = new DataHelper(ctx);

            try {
                // Cleared here so that only the checks below decide whether the save runs.
                alertText = "";

                new Medicine();
                // The medicine being edited is updated in place
                Medicine medicine = g_medicine;

                medicine.medicine_notes = g_medicine.medicine_notes;
                // stop is set from days. The later stop assignment reads the same object, so it
                // keeps this value.
                medicine.stop = days;
                medicine.w_insurance = edt_cost_with_insurance.getText().toString();
                medicine.wo_insurance = edt_cost_without_insurance.getText().toString();
                // take_as_needed is stored as "yes" or "no", the values that setMedicine and
                // onStop check.
                if (sw_take_as_needed.isChecked()) {
                    medicine.take_as_needed = "yes";
                } else {
                    medicine.take_as_needed = "no";
                }

                medicine.created_date = g_medicine.created_date;
                medicine.stop = g_medicine.stop;
                // schedule is "Y" when the remind-daily box is checked; setMedicine restores the
                // mode controls only for "Y".
                if (chk_remindMeDaily.isChecked()) {
                    medicine.schedule = "Y";
                } else {
                    medicine.schedule = "N";
                }

                // medicine_repeat is "repeat,duration", plus a third part for Monthly and
                // Customize, for example "Monthly,Forever,onDay" or "Customize,Until,3".
                // setMedicine reads it back with substring checks and split(",")[2].
                if (selectedRepeatOption.equalsIgnoreCase("Monthly")) {
                    medicine.medicine_repeat = selectedRepeatOption + "," + selectedDurationOption + "," + selectedMonthlyOption;
                } else if (selectedRepeatOption.equalsIgnoreCase("Customize")) {
                    medicine.medicine_repeat = selectedRepeatOption + "," + selectedDurationOption + "," + selectedMonthlyOption;
                } else {
                    medicine.medicine_repeat = selectedRepeatOption + "," + selectedDurationOption;
                }

                // Extra is cleared; the list queries on this screen leave out rows whose Extra is
                // 'D'.
                medicine.Extra = "";

                if (chk_remindMeDaily.isChecked()) {
                    medicine.schedule = "Y";
                    // at encodes the mode for setMedicine and calculateDoses: "<n> Hour", "<n>
                    // Times", "<count> Specific Time", "<days>,DayOfWeek" or a comma list of slot
                    // names. start_time is the first time of the chosen mode.
                    if (radioButton_hours.isChecked()) {
                        medicine.at = txt_spinner_every_hour.getText().toString() + " Hour";
                        medicine.start_time = txt_spinner_time_od_day1.getText().toString();
                    } else if (radioButton_daily.isChecked()) {
                        medicine.at = txt_spinner_every_daily.getText().toString() + " Times";
                        medicine.start_time = txt_spinner_time_od_day2.getText().toString();
                    } else if (radio_btn_specific_time.isChecked()) {
                        // specific_time joins the first specific_time_count labels, for example
                        // "8:00 AM,1:00 PM,6:00 PM" for three. setMedicine splits it on commas to
                        // restore the pickers.
                        medicine.at = specific_time_count + " Specific Time";
                        medicine.start_time = txt_spinner_specific_time.getText().toString();
                        medicine.specific_time = medicine.start_time;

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

                        for (; ; ) {

                            // Here a "--:--" custom time gives no time, so the next checked slot
                            // supplies start_time. A custom slot alone with the placeholder sets
                            // alertText and blocks the save.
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

                            // A missing slot or time stops the save;
                            // asyncUpdateMedicineAndScheduleOnPage shows this text as a toast.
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

                // A take-as-needed record is saved with an empty at and no error, whatever the
                // mode controls say.
                if (sw_take_as_needed.isChecked()) {
                    alertText = "";
                    medicine.at = "";
                }
                // The database write only happens when no error is pending; its boolean result
                // decides between success and the retry message.
                if (alertText.equalsIgnoreCase("")) {
                    if (dataHelper.insertMedicineOnDetach(medicine, String.valueOf(g_medicine.id))) {

                        // On success the shared AddEditAdapter.scheduledMeds is reset to null.
                        AddEditAdapter.scheduledMeds = null;
                        alertText = "";
                    } else {
                        alertText = "Medicine Not Added, Please Try Again";
                    }
                }

                // Reset after every attempt that gets this far, whether it saved or not.
                CalendarFrag.CalendarDate = "";

            } catch (Exception e) {
                // Exceptions are only logged; alertText keeps whatever value it had when the
                // exception was thrown.
                e.printStackTrace();
            }
        }

    }

    // Fills the reminder form from a medicine record that is being edited.
    void setMedicine(Medicine m)
    {
        // Clears the form, then fills every control from m. Checkbox and radio changes fire their
        // listeners, so loading also runs setReminderNote and setNumberOfDoses many times, and
        // restoring meal slots rewrites does_per_day through the dose buttons. The checkboxes are
        // cleared before g_medicine is replaced, so their listeners still act on the previously
        // loaded record.
        reminderOpt = "";
        chk_breakfast.setChecked(false);
        chk_lunch.setChecked(false);
        chk_Dinner.setChecked(false);
        chk_evening.setChecked(false);
        chk_bedtime.setChecked(false);
        chk_custom.setChecked(false);
        chk_mid_morning.setChecked(false);
        chk_mid_afternoon.setChecked(false);

        // Hidden so that setReminderNote shows only the slot rows of the new record.
        breakfast_container.setVisibility(View.GONE);
        morning_container.setVisibility(View.GONE);
        lunch_container.setVisibility(View.GONE);
        afternoon_container.setVisibility(View.GONE);
        dinner_container.setVisibility(View.GONE);
        evening_container.setVisibility(View.GONE);
        bedtime_container.setVisibility(View.GONE);
        other_sched_container.setVisibility(View.GONE);


        g_medicine = m;


        // Default layout for ordinary records: dose row shown, delete button hidden.
        no_dose_per_day_container.setVisibility(View.VISIBLE);
        btn_delete_vital_sched.setVisibility(View.GONE);

        // Records whose does_amount is 'Test' get does_per_day "1" in memory, lose the dose row
        // and get the delete button. The medicine list is reloaded with only such records.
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


        // Kept as text, like the other counts the duration dialog stores.
        stop_taking_days = String.valueOf(g_medicine.stop);

        //select the dose button matching the medicine's doses per day
        Log.d("XOSX", g_medicine.does_per_day + " xx");
        // clearDoseButton inside this call already refreshes the preview with the new record.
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

        // Only the exact text "true", in any case, locks the dose buttons.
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

        // Reset first so that a switch left on by the previous record is turned off. That change
        // runs the switch's off branch on the new record, setting stop to 183 and clearing the
        // dose highlight chosen above.
        sched_option_container.setVisibility(View.VISIBLE);
        rel_sub.setVisibility(View.VISIBLE);
        sw_take_as_needed.setChecked(false);

        // Turning the switch on here runs its on branch, which sets does_per_day "0" and stop 0
        // and opens the take-as-needed dialog.
        if (g_medicine.take_as_needed != null && g_medicine.take_as_needed.equalsIgnoreCase("yes") ) {
            sw_take_as_needed.setChecked(true);
            sched_option_container.setVisibility(View.GONE);
            rel_sub.setVisibility(View.GONE);
        }


        // Doses above 6 scroll the button row to its right end and all others to its left end, 100
        // ms later. does_per_day must parse as a number here.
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


        // The decoded bitmap is kept until the next setReminderNote, which shows it once and then
        // drops the reference.
        if (g_medicine.image != null)
        {
            globalBitmap2 = BitmapFactory.decodeByteArray(
                    g_medicine.image, 0, g_medicine.image.length);
        }

        try
        {
            // A comma list is rebuilt with ", " before every part, so "8:00 AM,1:00 PM" becomes ",
            // 8:00 AM, 1:00 PM"; a null note throws into the catch. setReminderNote at the end of
            // this method replaces this text with the computed preview.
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

        // The until date shown is created_date plus stop - 1 days, so a stop of 3 gives the date
        // two days after creation. If created_date does not parse with DateUtil's pattern, the
        // label shows the raw created_date text.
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

        // The Repetitions field shows the stored stop count. The customize interval defaults to 1
        // until the repeat text says otherwise.
        editMedicineRepitation = String.valueOf(g_medicine.stop);
        txt_repetition.setText(editMedicineRepitation);
        txt_customize.setText("1");


        customize_container.setVisibility(View.GONE);


        try
        {

            // Substring checks on the stored "repeat,duration[,third]" text. If no duration word
            // is found, selectedDurationOption keeps its previous value.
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

            // For Customize the third part is the interval: "Customize,Forever,3" gives 3. A
            // Customize value without a third part throws into the catch, which skips the rest of
            // this parsing.
            if (g_medicine.medicine_repeat.contains("Never")) {
                selectedRepeatOption = "Never";
            } else if (g_medicine.medicine_repeat.contains("Daily")) {
                selectedRepeatOption = "Daily";
            } else if (g_medicine.medicine_repeat.contains("Weekly")) {
                selectedRepeatOption = "Weekly";
            } else if (g_medicine.medicine_repeat.contains("Monthly")) {
                selectedRepeatOption = "Monthly";
            } else if (g_medicine.medicine_repeat.contains("Customize")) {
                selectedRepeatOption = "Customize";
                selectedMonthlyOption = g_medicine.medicine_repeat.split(",")[2];
                txt_customize.setText(selectedMonthlyOption);
                customize_container.setVisibility(View.VISIBLE);
            }

            // Monthly variants are stored as the third part. None of these words appears in a
            // plain number, so a Customize interval read above survives.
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

        // Only "Y" restores a mode. Any other value leaves the mode radios as they were.
        if (g_medicine.schedule.equalsIgnoreCase("Y")) {
            chk_remindMeDaily.setChecked(true);
            showMoreScheduleOptions();
            // The label text is set before the radio is checked, because checking the radio fires
            // its listener, which refreshes the preview from these labels.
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

                // Without a stored specific_time list, no mode radio is changed. The count comes
                // from the number of stored times, and each extra picker up to the fifth is shown
                // and filled.
                if (g_medicine.specific_time != null && !g_medicine.specific_time.equalsIgnoreCase("")) {
                    String[] specificTImes = g_medicine.specific_time.split(",");

                    specific_time_count = specificTImes.length;

                    if (specific_time_count > 0) {
                        txt_spinner_specific_time.setText(specificTImes[0]);
                    }


                    if ( specific_time_count >= 2) {
                        txt_remove_another_time.setVisibility(View.VISIBLE);
                    }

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
                    // Checked last. The other radios are set to false first, and their listeners
                    // do not reset the count when turned off.
                    radio_btn_specific_time.setChecked(true);
                }
            }

            else if (g_medicine.at.contains("DayOfWeek")) {
                // newVal drops the last comma part: "Mon~2~500,Thu~2~500,DayOfWeek" gives
                // "Mon~2~500,Thu~2~500" for the weekday dialog and the preview, while
                // selectedDayOfeWeek keeps the full at text. An at with no comma leaves newVal
                // empty.
                txt_spinner_time_day_of_week.setText(g_medicine.start_time);
                radioButton_daily.setChecked(false);
                radioButton_hours.setChecked(false);
                radioButton_at.setChecked(false);
                radioButton_day_of_week.setChecked(true);
                radio_btn_specific_time.setChecked(false);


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
                // Any other at is treated as meal slots: the extra options are hidden and the
                // meal-time radio is checked.
                hideScheduleOptions();

                radioButton_hours.setChecked(false);
                radioButton_daily.setChecked(false);
                radioButton_day_of_week.setChecked(false);
                radio_btn_specific_time.setChecked(false);
                radioButton_at.setChecked(true);


                //AT
                if (g_medicine.at.contains("Breakfast")) {
                    // Each box checked here fires setNumberOfDoses, which clicks the dose button
                    // for the running count. A stored does_per_day is therefore replaced by the
                    // number of matched slots: "4" with "Breakfast,Dinner" ends as "2". A stored
                    // "0" stays "0".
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
                if (g_medicine.at.contains("Morning")) {
                    chk_mid_morning.setChecked(true);
                }
                if (g_medicine.at.contains("Afternoon")) {
                    chk_mid_afternoon.setChecked(true);
                }
            }
        }
        else {
            // Without a schedule, only the duration label is refreshed.
            txt_duration_new.setText(selectedDurationOption);
        }

        txt_repeat_new.setText(selectedRepeatOption);


        // Final preview, once every control holds the record's values.
        setReminderNote();
    }

    /**
     * This method for show the repeat options dialog
     */
    private void showRepeatDialog(final TextView repeatLabel) {
        // The radio that matches selectedRepeatOption is checked before the listeners are
        // attached, so that preselection changes no state. Later taps set selectedRepeatOption and
        // stop_taking_days at once, without a confirm step. Monthly and Customize open their own
        // sub-dialogs, and the duration link opens showRepeatUntilDialog, whose OK also closes
        // this dialog.
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_repeat_add_med);
        final RadioButton rbtn_never = dialog.findViewById(R.id.rbtn_never);
        final RadioButton rbtn_daily = dialog.findViewById(R.id.rbtn_daily);

        final RadioButton rbtn_weekly = dialog.findViewById(R.id.rbtn_weekly);
        final RadioButton rbtn_monthly = dialog.findViewById(R.id.rbtn_monthly);
        final RadioButton rbtn_customize = dialog.findViewById(R.id.rbtn_customize);

        final ImageView img_close = dialog.findViewById(R.id.img_close);
        final TextView txt_duration = dialog.findViewById(R.id.txt_duration);
        // Day-of-week schedules only offer Weekly or Monthly. Opening the dialog forces Weekly and
        // a stop_taking_days of "0", even if it is then closed without a choice.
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
            stop_taking_days ="0";
            radioButton_day_of_week.setChecked(true);
            radioButton_at.setChecked(false);
            radioButton_hours.setChecked(false);
            radioButton_daily.setChecked(false);
            setReminderNote();
        }else {
            txt_duration.setVisibility(View.VISIBLE);
            // Any unknown value, including the empty string, falls back to Daily.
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

        // The radio buttons are passed along so the duration dialog can read the repeat choice
        // when its OK is pressed.
        txt_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepeatUntilDialog(dialog, rbtn_never, rbtn_daily, rbtn_customize, rbtn_monthly, rbtn_weekly);
            }
        });

        // Never sets stop_taking_days to "0"; the other choices clear it so the duration dialog
        // can fill it.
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
        // Monthly opens the variant sub-dialog, and the chosen variant is stored in
        // selectedMonthlyOption.
        rbtn_monthly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    selectedRepeatOption ="Monthly";
                    showRepeatMonthlyDialog ();
                    stop_taking_days ="";
                    txt_duration.setVisibility(View.VISIBLE);
                    setReminderNote();
                }
            }
            // On-day is checked first as the default, then the stored variant overrides it. The
            // labels use today's weekday name in the device locale and today's day of month, so on
            // the 15th the last one reads "Monthly(on day 15)".
            private void showRepeatMonthlyDialog () {
                final Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_repeat_monthly_add_med);
                final RadioButton rbtn_every_two_weeks = dialog.findViewById(R.id.rbtn_every_two_weeks);
                final RadioButton rbtn_monthly_every_third = dialog.findViewById(R.id.rbtn_monthly_every_third);
                final RadioButton rbtn_monthly_on_day = dialog.findViewById(R.id.rbtn_monthly_on_day);
                final TextView txt_ok = dialog.findViewById(R.id.txt_ok);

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

                // These listeners are attached after the preselection, so opening the dialog does
                // not change selectedMonthlyOption.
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
                // OK only refreshes the preview, because the variant was already stored when its
                // radio was checked. setCancelable(false) after show makes OK the only way out.
                txt_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setReminderNote();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setCancelable(false);
            }
        });

        // Customize opens a dialog for the repeat interval; Cancel closes it without changing
        // selectedMonthlyOption.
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
                // Prefills the interval from the third part of the stored repeat text when that
                // text is a Customize value.
                if(g_medicine.medicine_repeat.contains("Customize")) {
                    String t[] = g_medicine.medicine_repeat.split(",");
                    edt_repeat_interval.setText(t[2]);
                }
                txt_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedRepeatOption ="Customize";
                        // The typed text is stored as is, empty text included. At save,
                        // newUpdateMedAndSchedule replaces it with txt_customize's text whenever
                        // the txt_repeat_new label shows Customize.
                        selectedMonthlyOption = edt_repeat_interval.getText().toString();
                        dialog.dismiss();
                    }
                });

                txt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setCancelable(false);
            }

        });
        // Closing without OK refreshes the preview for weekly and monthly choices; the other
        // choices are already stored.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbtn_weekly.isChecked()) {
                    setReminderNote();
                }else if (rbtn_monthly.isChecked()) {
                    setReminderNote();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * Turns the number of checked meal slots into a dose-button click, which stores that number as
     * does_per_day and refreshes the preview. The count runs from 0 to 8, one for each box.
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
        // A does_per_day of "0" forces a count of 0. Once zero is chosen, checking slots keeps the
        // record at zero until a dose button is tapped.
        if (g_medicine != null && g_medicine.does_per_day != null && g_medicine.does_per_day.equalsIgnoreCase("0"))
            doses = 0;
        // A count of zero clicks the 0 button, which also sets does_per_day to "0".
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

    // Builds the reminder summary text and fills the reminder views from the selected schedule options.
    void setReminderNote() {
        // Works in three steps. First it clears the preview and hides every slot row. Then it
        // derives the mode text schOpt and the first time from the same controls calculateDoses
        // reads, without touching g_medicine.at. Finally it builds endTime, the list of times
        // shown in edt_reminder. Any exception ends the method with whatever has been set so far.
        try {
            // Meal-slot rows read their times through this helper from the database, not from the
            // meal labels.
            DataHelper mDataHelper = new DataHelper(getActivity());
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
            // With scheduling off, schOpt stays empty and the preview ends up blank apart from the
            // name and image.
            if (chk_remindMeDaily.isChecked()) {

                if (radioButton_hours.isChecked()) {
                    schOpt = txt_spinner_every_hour.getText().toString() + " Hour";
                    time = txt_spinner_time_od_day1.getText().toString();
                } else if (radioButton_daily.isChecked()) {
                    schOpt = txt_spinner_every_daily.getText().toString() + " Times";
                    time = txt_spinner_time_od_day2.getText().toString();
                } else if (radio_btn_specific_time.isChecked()) {
                    schOpt =  specific_time_count+" Specific Time";
                    time = txt_spinner_specific_time.getText().toString();
                } else if (radioButton_day_of_week.isChecked()) {
                    // The leading space only affects display; later checks use
                    // contains("DayOfWeek").
                    schOpt = " DayOfWeek";
                    time = txt_spinner_time_day_of_week.getText().toString();
                } else {
                    // The custom time comes first, so it sets the preview's first time whenever it
                    // is checked.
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

                        // Lunch1 and Lunch2 differ only in text; every later check uses
                        // contains("Lunch").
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
                    // The error text is set but never cleared here; newUpdateMedAndSchedule clears
                    // alertText before its own check.
                    if (schOpt.equalsIgnoreCase("") || time.equalsIgnoreCase("")) {
                        alertText = "Please select fill reminder details !";
                    }
                }
            }

            // Today's date in DateUtil's pattern, passed to TimeUtil.addTime when spacing the
            // times-daily entries.
            SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getDateFormat());
            String endTime;
            int intVal;
            // A half dose still gets one entry. Any other value must parse as a number,
            // otherwise the outer catch ends the method with every container already hidden.
            if (Double.parseDouble(g_medicine.does_per_day) == 0.5) {

                intVal = 1;

            } else {

                // The cast drops any fraction, so "2.5" gives 2 hourly entries and "0" gives none.
                intVal = (int) Double.parseDouble(g_medicine.does_per_day);
            }

            if (schOpt.contains("Specific Time") || schOpt.contains("Hour")
                    || schOpt.contains("Times") || schOpt.contains("Set a Time")
                    || schOpt.contains("Morning") || schOpt.contains("Afternoon")
                    || schOpt.contains("Breakfast") || schOpt.contains("Lunch")
                    || schOpt.contains("Dinner") || schOpt.contains("Evening")
                    || schOpt.contains("BedTime") || schOpt.contains("DayOfWeek")) {
                endTime = "";
                // Hourly, times-daily, specific-time and day-of-week modes show the single summary
                // row; meal modes fill the per-slot rows instead.
                if (schOpt.contains("Specific Time") || schOpt.contains("Hour") || schOpt.contains("Times") || schOpt.contains("DayOfWeek")) {
                    other_sched_container.setVisibility(View.VISIBLE);

                    if (schOpt.contains("Specific Time")) {
                        endTime="";
                        try {
                            sched_words.setText(specific_time_count+" Specific Time");
                            // Specific times are joined with "," and no space, unlike the other
                            // modes, which use ", ".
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
                            // The interval is the label text before " Hour". A non-numeric label
                            // throws into the catch and leaves endTime empty.
                            int timeInterval = Integer.parseInt(schOpt.split(" ")[0].trim());

                            String hour = (schOpt.split(" ")[0].trim());
                            // Singular wording only for exactly one hour.
                            if (hour.equalsIgnoreCase("1")) {
                                sched_words.setText("Every " + hour + " hour");
                            } else {
                                sched_words.setText("Every " + hour + " hours");
                            }


                            // calendarStart becomes today at the chosen time and calendarEnd
                            // becomes the following midnight, both by parsing with the same
                            // date-time pattern. Both parses happen before either calendar is set,
                            // so any parse failure leaves both at the current moment.
                            Calendar calendarStart = Calendar.getInstance();
                            Calendar calendarEnd = Calendar.getInstance();
                            SimpleDateFormat dateFormatTime = new SimpleDateFormat(DateUtil.getDateFormat() + " " + DateUtil.getTimeFormat());
                            SimpleDateFormat justHDisplay = new SimpleDateFormat(DateUtil.getDateFormat());

                            SimpleDateFormat justTime = new SimpleDateFormat(DateUtil.getTimeFormat());

                            try {

                                String dateString = justHDisplay.format(calendarStart.getTime());


                                String dateTimeString = dateString + " " + time;
                                String dateTimeEnd = dateString + " 12:00 AM";
                                Date startTimeValue = dateFormatTime.parse(dateTimeString);
                                Date currdate11 = dateFormatTime.parse(dateTimeEnd);
                                calendarEnd.setTime(currdate11);
                                // One day is added to today's 12:00 AM, which moves the limit to
                                // the midnight that ends today.
                                calendarEnd.add(Calendar.DAY_OF_YEAR, 1);
                                calendarStart.setTime(startTimeValue);



                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                            // Example: start 8:00 PM, every 2 hours, does_per_day 3. The first
                            // entry is 8:00 PM; the second is 10 PM in justTime's pattern,
                            // lower-cased; the third falls exactly on midnight and shows 11:59 PM.
                            // A fourth would fall after midnight and add an empty entry.
                            float diffInMinutes1 = timeInterval * 60;
                            Date end = calendarEnd.getTime();
                            String endTime1 = dateFormatTime.format(end);
                            int m = 0;
                            while (m < intVal) {
                                Date start = calendarStart.getTime();
                                String startTime1 = dateFormatTime.format(start);
                                // The first entry keeps the chosen start time; later ones stop at midnight
                                if (m != 0) {
                                    try {
                                        Date d1 = dateFormatTime.parse(endTime1);
                                        Date d2 = dateFormatTime.parse(startTime1);

                                        // Date.compareTo returns -1, 0 or 1, so the three branches
                                        // cover before, at and after midnight.
                                        int rv = d2.compareTo(d1);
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

                                // The start moves forward after each entry, so entry m lies m
                                // intervals after the chosen time.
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
                            // The hour gap that TimeUtil computes between the start time and
                            // dinnerTime is split into equal steps. n times need n - 1 gaps, so 3
                            // times over a 12-hour gap are 360 minutes apart. A single time uses
                            // the whole gap, but that gap is never applied because only the first
                            // entry is produced.
                            float diffInHour = TimeUtil.getTimeDifferenceByTimesDaily(time, dinnerTime);
                            int noPerDay = Integer.parseInt(schOpt.split(" ")[0].trim());
                            sched_words.setText(schOpt.split(" ")[0].trim() + " times daily");
                            float diffInMinutes1;
                            if (Integer.parseInt(schOpt.split(" ")[0].trim()) > 1) {
                                diffInMinutes1 = (diffInHour * 60) / (Integer.parseInt(schOpt.split(" ")[0].trim()) - 1);
                            } else {

                                diffInMinutes1 = (diffInHour * 60) / Integer.parseInt(schOpt.split(" ")[0].trim());
                            }
                            int m = 0;
                            while (m < noPerDay) {
                                // Each later time is computed from the previous one, so the steps
                                // add up.
                                if (m != 0)
                                    time = TimeUtil.addTime(diffInMinutes1, time, sdf.format(new Date()).toString());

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
                        // Day-of-week mode lists only its one time; the weekday names go into
                        // sched_words below.
                        endTime = time;
                    }


                } else {
                    endTime = "";
                    try {
                        reminderOpt = "";
                        // Each slot name becomes one row. Anything that matches none of the
                        // earlier tests, including BedTime, falls to the last branch and shows as
                        // bedtime.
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
                            // endTime collects the times in stored slot order, joined with ", ".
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

            // The bitmap decoded in setMedicine is shown once and then released, so later previews
            // leave the image as it is.
            if(globalBitmap2!=null) {
                imageM_reminder.setImageBitmap(globalBitmap2);
                globalBitmap2=null;
            }
            reminder_med_name.setText(g_medicine.name);

            // For stored day-of-week records the summary lists full day names in Monday-to-Sunday
            // order, for example "Every Monday, Thursday". It reads selectedDayOfeWeekForEditMed,
            // so days chosen in the weekday dialog appear here only after the record is saved and
            // loaded again.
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
            // This replaces the note text setMedicine put into edt_reminder.
            edt_reminder.setText(endTime.trim());
            // Outside the meal-time radio, reminderOpt becomes the summary with its commas removed
            // plus the times, for example "Every 2 hours: 8:00 AM". With the meal-time radio
            // checked, it keeps the per-slot text built above.
            if (!radioButton_at.isChecked()) {
                reminderOpt = sched_words.getText().toString().replace(",", "") + ": " + endTime.trim();
            }
        } catch (Exception ex) {

            // Typical causes are a missing record or a does_per_day that does not parse; the views
            // keep the cleared state set at the top.
            ex.printStackTrace();
        }

    }

    /**
     * Duration dialog opened from the repeat dialog. The radio that matches selectedDurationOption
     * is checked before the listeners are attached. The radio listeners change
     * selectedDurationOption immediately, so Cancel keeps any duration picked before it. OK
     * computes stop_taking_days, applies the repeat dialog's Never choice and closes both dialogs.
     */
    private void showRepeatUntilDialog(Dialog repeatDialog, RadioButton rbtn_never, RadioButton rbtn_daily, RadioButton rbtn_customize, RadioButton rbtn_monthly,RadioButton rbtn_weekly) {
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
        // Default count, replaced below when the record already uses Repetitions.
        edt_spinner_repetitions.setText("10");
        if(selectedDurationOption.equalsIgnoreCase("Repetitions")){
            rbtn_repetitions.setChecked(true);
            rbtn_forever.setChecked(false);
            rbtn_until.setChecked(false);
            rel_spinner_repetitions.setVisibility(View.VISIBLE);
            txt_until_date.setVisibility(View.GONE);
            selectedDurationOption = "Repetitions";
            // The count shown is the record's stop value, as stored by setMedicine.
            stop_taking_days = editMedicineRepitation;
            edt_spinner_repetitions.setText(stop_taking_days);
        }else if(selectedDurationOption.equalsIgnoreCase("Until")){
            rbtn_until.setChecked(true);
            rbtn_repetitions.setChecked(false);
            rbtn_forever.setChecked(false);
            rel_spinner_repetitions.setVisibility(View.GONE);
            txt_until_date.setVisibility(View.VISIBLE);
            selectedDurationOption = "Until";
            // Until starts at "1" here; OK replaces it with the real day count.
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

        final SimpleDateFormat outputDateFormat = new SimpleDateFormat("E,MM/dd/yyyy", Locale.US);
        // The label starts with the until date that setMedicine derived from created_date and
        // stop.
        txt_until_date.setText(editMedicineUntilDate);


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
                    // Takes the field's text at the moment of checking; OK reads the field again.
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
        // This local label shadows the fragment's txt_until_date, so on OK the date picked here is
        // stored only in editMedicineUntilDate. newUpdateMedAndSchedule reads the fragment's label
        // instead.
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
                        // Uses the same E,MM/dd/yyyy Locale.US pattern that OK parses below.
                        txt_until_date.setText(outputDateFormat.format(calendar.getTime()));


                    }
                }, year, month, day);
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rbtn_repetitions.isChecked()){
                    String str_repeat_count = edt_spinner_repetitions.getText().toString();
                    // An empty count, or an all-zero count of up to three digits, is refused with
                    // a toast. The dialogs still close, and stop_taking_days keeps its previous
                    // value.
                    if(str_repeat_count.equalsIgnoreCase("") || str_repeat_count.equalsIgnoreCase("0") || str_repeat_count.equalsIgnoreCase("00") || str_repeat_count.equalsIgnoreCase("000")){
                        Toast.makeText(getActivity(),"Please enter repeat count",Toast.LENGTH_SHORT).show();
                    }else{
                        stop_taking_days = str_repeat_count;
                    }
                }else if(rbtn_until.isChecked()){
                    // Days from today up to the chosen date, counting both ends
                    int i = 1;
                    // Any parse failure leaves 1. Example: if DateUtil.daysBetween reports 6 days
                    // to the chosen date, stop_taking_days becomes "7".
                    try{
                        editMedicineUntilDate = txt_until_date.getText().toString();
                        Calendar calendar = Calendar.getInstance();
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

                // Never overrides the duration result with "0"; Weekly also refreshes the preview.
                if(rbtn_never.isChecked()){
                    stop_taking_days = "0";
                }else if(rbtn_weekly.isChecked()){
                    setReminderNote();

                }
                // Closing the repeat dialog too returns the user straight to the form.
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
        dialog.setCancelable(false);

    }


	/**
	 * Per-weekday dose plan for day-of-week schedules. It is saved into selectedDayOfeWeek as
	 * Day~quantity~dose entries and copied to the "selectedWeekDay" preference. The plan shown
	 * comes from the edited record when it has one, otherwise from that preference, which is not
	 * tied to any record.
	 */
	private void showWeekDayScheduleDialog() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_setup_weekday_schedule);
		
		// Cleared on opening so that Save builds the list from scratch; Cancel restores it.
		selectedDayOfeWeek = "";
		Button btn_save = (Button) dialog.findViewById(R.id.btn_dialog_save);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_dialog_close);
		// Every day starts with the record's own dose and quantity; stored entries override them
		// below.
		final String med_dose = g_medicine.does_amount;
		final String med_dose_quantity = g_medicine.does_per_day;
		
		final EditText edt_dose_monday = (EditText) dialog.findViewById(R.id.edt_dose_monday);
		final EditText edt_dose_tuesday = (EditText) dialog.findViewById(R.id.edt_dose_tuesday);
		final EditText edt_dose_wednesday = (EditText) dialog.findViewById(R.id.edt_dose_wednesday);
		final EditText edt_dose_thursday = (EditText) dialog.findViewById(R.id.edt_dose_thursday);
		final EditText edt_dose_friday = (EditText) dialog.findViewById(R.id.edt_dose_friday);
		final EditText edt_dose_saturday = (EditText) dialog.findViewById(R.id.edt_dose_saturday);
		final EditText edt_dose_sunday = (EditText) dialog.findViewById(R.id.edt_dose_sunday);
		edt_dose_monday.setText(med_dose);
		edt_dose_tuesday.setText(med_dose);
		edt_dose_wednesday.setText(med_dose);
		edt_dose_thursday.setText(med_dose);
		edt_dose_friday.setText(med_dose);
		edt_dose_saturday.setText(med_dose);
		edt_dose_sunday.setText(med_dose);
		
		final EditText edt_quantity_monday = (EditText) dialog.findViewById(R.id.edt_quantity_monday);
		final EditText edt_quantity_tuesday = (EditText) dialog.findViewById(R.id.edt_quantity_tuesday);
		final EditText edt_quantity_wednesday = (EditText) dialog.findViewById(R.id.edt_quantity_wednesday);
		final EditText edt_quantity_thursday = (EditText) dialog.findViewById(R.id.edt_quantity_thursday);
		final EditText edt_quantity_friday = (EditText) dialog.findViewById(R.id.edt_quantity_friday);
		final EditText edt_quantity_saturday = (EditText) dialog.findViewById(R.id.edt_quantity_saturday);
		final EditText edt_quantity_sunday = (EditText) dialog.findViewById(R.id.edt_quantity_sunday);
		edt_quantity_monday.setText(med_dose_quantity);
		edt_quantity_tuesday.setText(med_dose_quantity);
		edt_quantity_wednesday.setText(med_dose_quantity);
		edt_quantity_thursday.setText(med_dose_quantity);
		edt_quantity_friday.setText(med_dose_quantity);
		edt_quantity_saturday.setText(med_dose_quantity);
		edt_quantity_sunday.setText(med_dose_quantity);
		
		
		final CheckBox chk_day_monday = (CheckBox) dialog.findViewById(R.id.chk_day_monday);
		final CheckBox chk_day_tuesday = (CheckBox) dialog.findViewById(R.id.chk_day_tuesday);
		final CheckBox chk_day_wednesday = (CheckBox) dialog.findViewById(R.id.chk_day_wednesday);
		final CheckBox chk_day_thursday = (CheckBox) dialog.findViewById(R.id.chk_day_thursday);
		final CheckBox chk_day_friday = (CheckBox) dialog.findViewById(R.id.chk_day_friday);
		final CheckBox chk_day_saturday = (CheckBox) dialog.findViewById(R.id.chk_day_saturday);
		final CheckBox chk_day_sunday = (CheckBox) dialog.findViewById(R.id.chk_day_sunday);
		
		SharedPreferences myPrefs = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
		String selectedScheduleDay = myPrefs.getString("selectedWeekDay", "");
		// The record's own plan takes precedence over the shared preference.
		if (!selectedDayOfeWeekForEditMed.equalsIgnoreCase("")) {
			selectedScheduleDay = selectedDayOfeWeekForEditMed;
		}
		// With no stored plan, every day is checked.
		if (selectedScheduleDay.length() <= 0) {
			chk_day_monday.setChecked(true);
			chk_day_tuesday.setChecked(true);
			chk_day_wednesday.setChecked(true);
			chk_day_thursday.setChecked(true);
			chk_day_friday.setChecked(true);
			chk_day_saturday.setChecked(true);
			chk_day_sunday.setChecked(true);
		}
		// Entries are stored as "Day~quantity~dose", separated by commas
		if (selectedScheduleDay.contains("Mon"))
		{
			chk_day_monday.setChecked(true);
			try {
				// The whole list is split again for each day. An entry with fewer than three parts
				// throws and ends that day's parsing early, so the day keeps its defaults.
				String arr[] = selectedScheduleDay.split(",");
				for (String string : arr) {
					
					String PerDose[] = string.split("~");
					String dayOfWeek = PerDose[0];
					String dayQuantity = PerDose[1];
					String dayDose = PerDose[2];
					
					if (dayOfWeek.equalsIgnoreCase("Mon"))
					{
						edt_dose_monday.setText(dayDose);
						edt_quantity_monday.setText(dayQuantity);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (selectedScheduleDay.contains("Tue"))
		{
			chk_day_tuesday.setChecked(true);
			try {
				String arr[] = selectedScheduleDay.split(",");
				for (String string : arr) {
					
					String PerDose[] = string.split("~");
					String dayOfWeek = PerDose[0];
					String dayQuantity = PerDose[1];
					String dayDose = PerDose[2];
					
					if (dayOfWeek.equalsIgnoreCase("Tue"))
					{
						edt_dose_tuesday.setText(dayDose);
						edt_quantity_tuesday.setText(dayQuantity);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (selectedScheduleDay.contains("Wed"))
		{
			chk_day_wednesday.setChecked(true);
			try {
				String arr[] = selectedScheduleDay.split(",");
				for (String string : arr) {
					
					String PerDose[] = string.split("~");
					String dayOfWeek = PerDose[0];
					String dayQuantity = PerDose[1];
					String dayDose = PerDose[2];
					
					if (dayOfWeek.equalsIgnoreCase("Wed"))
					{
						edt_dose_wednesday.setText(dayDose);
						edt_quantity_wednesday.setText(dayQuantity);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (selectedScheduleDay.contains("Thu"))
		{
			chk_day_thursday.setChecked(true);
			try {
				String arr[] = selectedScheduleDay.split(",");
				for (String string : arr) {
					
					String PerDose[] = string.split("~");
					String dayOfWeek = PerDose[0];
					String dayQuantity = PerDose[1];
					String dayDose = PerDose[2];
					
					if (dayOfWeek.equalsIgnoreCase("Thu"))
					{
						edt_dose_thursday.setText(dayDose);
						edt_quantity_thursday.setText(dayQuantity);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (selectedScheduleDay.contains("Fri"))
		{
			chk_day_friday.setChecked(true);
			try {
				String arr[] = selectedScheduleDay.split(",");
				for (String string : arr) {
					
					String PerDose[] = string.split("~");
					String dayOfWeek = PerDose[0];
					String dayQuantity = PerDose[1];
					String dayDose = PerDose[2];
					
					if (dayOfWeek.equalsIgnoreCase("Fri"))
					{
						edt_dose_friday.setText(dayDose);
						edt_quantity_friday.setText(dayQuantity);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (selectedScheduleDay.contains("Sat"))
		{
			chk_day_saturday.setChecked(true);
			try {
				String arr[] = selectedScheduleDay.split(",");
				for (String string : arr) {
					
					String PerDose[] = string.split("~");
					String dayOfWeek = PerDose[0];
					String dayQuantity = PerDose[1];
					String dayDose = PerDose[2];
					
					if (dayOfWeek.equalsIgnoreCase("Sat"))
					{
						edt_dose_saturday.setText(dayDose);
						edt_quantity_saturday.setText(dayQuantity);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (selectedScheduleDay.contains("Sun"))
		{
			chk_day_sunday.setChecked(true);
			try {
				String arr[] = selectedScheduleDay.split(",");
				for (String string : arr) {
					
					String PerDose[] = string.split("~");
					String dayOfWeek = PerDose[0];
					String dayQuantity = PerDose[1];
					String dayDose = PerDose[2];
					
					if (dayOfWeek.equalsIgnoreCase("Sun"))
					{
						edt_dose_sunday.setText(dayDose);
						edt_quantity_sunday.setText(dayQuantity);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		final String finalSelectedScheduleDay = selectedScheduleDay;
		// Save appends the checked days in Monday-to-Sunday order, and an empty field falls back
		// to the record's dose or quantity. With Mon and Thu checked, quantity 2, and doses 500
		// and 250, the result is "Mon~2~500,Thu~2~250".
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (chk_day_monday.isChecked()) {
					String selected_dose;
					String selected_quantity;
					if (edt_dose_monday.getText().toString().length() > 0){
						selected_dose = edt_dose_monday.getText().toString();
					} else {
						selected_dose = med_dose;
					}
					
					if (edt_quantity_monday.getText().toString().length() > 0){
						selected_quantity = edt_quantity_monday.getText().toString();
					} else {
						selected_quantity = med_dose_quantity;
					}
					
					if (selectedDayOfeWeek.length() > 0) {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + ",Mon~"+selected_quantity+"~"+selected_dose;
					}  else {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + "Mon~"+selected_quantity+"~"+selected_dose;
					}
				}
				if (chk_day_tuesday.isChecked()) {
					String selected_dose;
					String selected_quantity;
					if (edt_dose_tuesday.getText().toString().length() > 0){
						selected_dose = edt_dose_tuesday.getText().toString();
					} else {
						selected_dose = med_dose;
					}
					
					if (edt_quantity_tuesday.getText().toString().length() > 0){
						selected_quantity = edt_quantity_tuesday.getText().toString();
					} else {
						selected_quantity = med_dose_quantity;
					}
					
					if (selectedDayOfeWeek.length() > 0) {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + ",Tue~"+selected_quantity+"~"+selected_dose;
					}  else {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + "Tue~"+selected_quantity+"~"+selected_dose;
					}
				}
				if (chk_day_wednesday.isChecked()) {
					String selected_dose;
					String selected_quantity;
					if (edt_dose_wednesday.getText().toString().length() > 0){
						selected_dose = edt_dose_wednesday.getText().toString();
					} else {
						selected_dose = med_dose;
					}
					
					if (edt_quantity_wednesday.getText().toString().length() > 0){
						selected_quantity = edt_quantity_wednesday.getText().toString();
					} else {
						selected_quantity = med_dose_quantity;
					}
					
					if (selectedDayOfeWeek.length() > 0) {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + ",Wed~"+selected_quantity+"~"+selected_dose;
					}  else {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + "Wed~"+selected_quantity+"~"+selected_dose;
					}
				}
				if (chk_day_thursday.isChecked()) {
					String selected_dose;
					String selected_quantity;
					if (edt_dose_thursday.getText().toString().length() > 0){
						selected_dose = edt_dose_thursday.getText().toString();
					} else {
						selected_dose = med_dose;
					}
					
					if (edt_quantity_thursday.getText().toString().length() > 0){
						selected_quantity = edt_quantity_thursday.getText().toString();
					} else {
						selected_quantity = med_dose_quantity;
					}
					
					if (selectedDayOfeWeek.length() > 0) {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + ",Thu~"+selected_quantity+"~"+selected_dose;
					}  else {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + "Thu~"+selected_quantity+"~"+selected_dose;
					}
				}
				if (chk_day_friday.isChecked()) {
					String selected_dose;
					String selected_quantity;
					if (edt_dose_friday.getText().toString().length() > 0){
						selected_dose = edt_dose_friday.getText().toString();
					} else {
						selected_dose = med_dose;
					}
					
					if (edt_quantity_friday.getText().toString().length() > 0){
						selected_quantity = edt_quantity_friday.getText().toString();
					} else {
						selected_quantity = med_dose_quantity;
					}
					
					if (selectedDayOfeWeek.length() > 0) {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + ",Fri~"+selected_quantity+"~"+selected_dose;
					}  else {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + "Fri~"+selected_quantity+"~"+selected_dose;
					}
				}
				if (chk_day_saturday.isChecked()) {
					String selected_dose;
					String selected_quantity;
					if (edt_dose_saturday.getText().toString().length() > 0){
						selected_dose = edt_dose_saturday.getText().toString();
					} else {
						selected_dose = med_dose;
					}
					
					if (edt_quantity_saturday.getText().toString().length() > 0){
						selected_quantity = edt_quantity_saturday.getText().toString();
					} else {
						selected_quantity = med_dose_quantity;
					}
					
					if (selectedDayOfeWeek.length() > 0) {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + ",Sat~"+selected_quantity+"~"+selected_dose;
					}  else {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + "Sat~"+selected_quantity+"~"+selected_dose;
					}
				}
				if (chk_day_sunday.isChecked()) {
					String selected_dose;
					String selected_quantity;
					if (edt_dose_sunday.getText().toString().length() > 0){
						selected_dose = edt_dose_sunday.getText().toString();
					} else {
						selected_dose = med_dose;
					}
					
					if (edt_quantity_sunday.getText().toString().length() > 0){
						selected_quantity = edt_quantity_sunday.getText().toString();
					} else {
						selected_quantity = med_dose_quantity;
					}
					
					if (selectedDayOfeWeek.length() > 0) {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + ",Sun~"+selected_quantity+"~"+selected_dose;
					}  else {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + "Sun~"+selected_quantity+"~"+selected_dose;
					}
				}
				// With no day checked the dialog stays open; otherwise the list is stored in
				// preferences and the dialog closes. The preview is not refreshed here.
				if (selectedDayOfeWeek.length() <= 0) {
					Toast.makeText(ctx, "Please select at least one day of week", Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences myPrefs = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE); 
					
					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					
					prefsEditor.putString("selectedWeekDay", selectedDayOfeWeek);
					
					prefsEditor.apply();
					
					dialog.dismiss();
				}
			}
		});
		// Cancel restores the plan shown on opening, or every day at the record's values when
		// there was none, and also stores it in the preference.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (finalSelectedScheduleDay.length() > 0) {
					selectedDayOfeWeek = finalSelectedScheduleDay;
				} else {
					selectedDayOfeWeek = "Mon~"+med_dose_quantity+"~"+med_dose+",Tue~"+med_dose_quantity+"~"+med_dose+",Wed~"+med_dose_quantity+"~"+med_dose+",Thu~"+med_dose_quantity+"~"+med_dose+",Fri~"+med_dose_quantity+"~"+med_dose+",Sat~"+med_dose_quantity+"~"+med_dose+",Sun~"+med_dose_quantity+"~"+med_dose;
				}
				SharedPreferences myPrefs = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE); 
				
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				
				prefsEditor.putString("selectedWeekDay", selectedDayOfeWeek);
				
				prefsEditor.apply();
				
				dialog.dismiss();
			}
		});

		dialog.show();
		// Hides the keyboard after the dialog opens so it does not cover the dose fields.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) ctx
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

    /**
     * Opens a 12-hour time picker at the current time and writes the picked time to the label
     * named by which, as h:mm AM/PM, then refreshes the preview. An unknown name writes nothing
     * but still refreshes the preview.
     */
    private void showTimeDialog(final String which) {
        /**
         * Calendar untuk mendapatkan waktu saat ini
         */
        Calendar calendar = Calendar.getInstance();

        /**
         * Initialize TimePicker Dialog
         */
        TimePickerDialog timePickerDialog = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {
                String am;
                // Conversion to 12-hour time: hours 13 to 23 lose 12 and become PM, 0 becomes 12
                // AM, 12 stays 12 PM, and 1 to 11 are AM. Example: 18:05 gives "6:05 PM".
                if (hourOfDay > 12) {
                    hourOfDay = hourOfDay - 12;
                    am = "PM";
                } else if (hourOfDay == 0) {
                    hourOfDay = hourOfDay + 12;
                    am = "AM";
                } else if (hourOfDay == 12) {
                    am = "PM";
                } else {
                    am = "AM";
                }
                // Minutes are padded to two digits but hours are not, so 9:05 stays "9:05 AM".
                String minutes = "";
                if (minute < 10) {
                    minutes = "0" + minute;
                } else {
                    minutes = String.valueOf(minute);
                }

                /**
                 * Menampilkan waktu yang dipilih
                 */
                if (which.equalsIgnoreCase("txt_spinner_time_od_day1")) {
                    txt_spinner_time_od_day1.setText(hourOfDay + ":" + minutes + " " + am);

                } else if (which.equalsIgnoreCase("txt_spinner_time_od_day2")) {
                    txt_spinner_time_od_day2.setText(hourOfDay + ":" + minutes + " " + am);

                } else if (which.equalsIgnoreCase("txt_spinner_time_day_of_week")) {
                    txt_spinner_time_day_of_week.setText(hourOfDay + ":" + minutes + " " + am);

                } else if (which.equalsIgnoreCase("txt_spinner_specific_time")) {
                    txt_spinner_specific_time.setText(hourOfDay + ":" + minutes + " " + am);

                } else if (which.equalsIgnoreCase("txt_spinner_specific_time2")) {
                    txt_spinner_specific_time2.setText(hourOfDay + ":" + minutes + " " + am);

                } else if (which.equalsIgnoreCase("txt_spinner_specific_time3")) {
                    txt_spinner_specific_time3.setText(hourOfDay + ":" + minutes + " " + am);

                } else if (which.equalsIgnoreCase("txt_spinner_specific_time4")) {
                    txt_spinner_specific_time4.setText(hourOfDay + ":" + minutes + " " + am);

                } else if (which.equalsIgnoreCase("txt_spinner_specific_time5")) {
                    txt_spinner_specific_time5.setText(hourOfDay + ":" + minutes + " " + am);
                }
                setReminderNote();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                false);
        /**
         * Menampilkan time picker dialog
         */
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    /**
     * Calls HomeActivity.BackupInternalManualDb, then mails the exported workbook through a share
     * chooser. The workbook is attached through FileProvider, so the receiving app gets a read
     * grant on a content URI instead of a file path. Any exception is only logged.
     */
    private void sendMail() {
        try {
            ((HomeActivity)ctx).BackupInternalManualDb();
            SharedPreferences preferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);

            // The folder is created when missing, so listFiles has a folder to read.
            File directory = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/manual");
            if (!directory.exists())
                directory.mkdirs();
            // The folder's files are sorted newest first by modification time.
            File[] files = directory.listFiles();
            int size = files.length;

            // Newest first
            Arrays.sort(files, new Comparator() {
                public int compare(Object o1, Object o2) {

                    if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                        return -1;
                    } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            // Latest manual backup; an empty backup folder stops the mail here
            File filePath = files[0];
            String fileStringPath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstSchedMeds.xls";
            File file = new File(fileStringPath);

            // The authority is the package name plus a fixed suffix. It must match the
            // FileProvider the app declares; otherwise getUriForFile throws and no mail is sent.
            Uri path = FileProvider.getUriForFile(
                    ctx,
                    ctx.getApplicationContext().getPackageName() + ".com.valrivik.provider", file);
            // Read again here, so the address stored most recently is used.
            email = preferences.getString("email", "");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/xml");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_STREAM, path);
            intent.putExtra(Intent.EXTRA_SUBJECT, "MST Print Meds");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent i = Intent.createChooser(intent, "Select apps");

            startActivityForResult(new Intent(i), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last export stage. It loads mstTest.csv into the Test sheet of the workbook that
     * CSVToExcelConverter wrote, saves it, deletes both CSV files and starts the mail. It relies
     * on running after the other three tasks, which the serial AsyncTask executor provides.
     */
    public class ExcelConverterFileTwo extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        String outFilePath;

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Exporting to excel...");
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }

        /**
         * Reads every CSV line and splits it on plain commas with no quote handling, so a comma
         * inside a value splits that value into two cells.
         */
        @Override
        protected Boolean doInBackground(String... csvfile) {

            outFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstSchedMeds.xls";
            ArrayList held = null;
            try {
                String strFile = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstTest.csv";
                FileInputStream fstrm = new FileInputStream(strFile);
                DataInputStream in = new DataInputStream(fstrm);
                String strline;
                held = new ArrayList();

                // If the file cannot be opened, held stays null and the workbook step below fails
                // into its catch, so the task returns false.
                while ((strline = in.readLine()) != null) {
                    ArrayList hentry = new ArrayList();
                    String[] strar = strline.split(",");
                    for (int j = 0; j < strar.length; j++) {// for each token in the line

                        hentry.add(strar[j]);

                    }
                    held.add(hentry);
                }
                in.close();
            } catch (Exception e) {
                // A failed read keeps whatever lines were read so far
            }

            // Generate the output file in xls format
            try {
                outFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstSchedMeds.xls";
                // Open the existing xls file
                File file = new File(outFilePath);
                // Reopens the existing workbook instead of creating a new one, so the Schedule
                // sheet written earlier is kept.
                FileInputStream myInput = new FileInputStream(file);

                // Create a workbook from the file
                HSSFWorkbook myWorkBook;
                try {
                    myWorkBook = new HSSFWorkbook(myInput);
                } finally {
                    myInput.close();
                }


                // Get the "Test" sheet from the workbook
                HSSFSheet mySheet = myWorkBook.getSheet("Test");
                FileOutputStream fileOut = null;

                // Row i of the sheet takes line i of the CSV, header line included.
                for (int i = 0; i < held.size(); i++) {
                    ArrayList data = (ArrayList) held.get(i);
                    HSSFRow rowA = mySheet.createRow(0 + i);

                    for (int p = 0; p < data.size(); p++) {
                        // Create a cell in the row at index p
                        HSSFCell cellA = rowA.createCell((short) p);
                        String nary = data.get(p).toString();

                        // opencsv's CSVWriter quotes every field by default, so values written by
                        // the export tasks arrive quoted and take the quoted branch. A leading =
                        // is stripped along with the quotes, and every branch removes any
                        // remaining quotes.
                        if (nary.startsWith("=")) {
                            nary = nary.replaceAll("\"", "");
                            nary = nary.replaceAll("=", "");
                            cellA.setCellType(HSSFCell.CELL_TYPE_STRING);
                            cellA.setCellValue(nary);
                        } else if (nary.startsWith("\"")) {
                            nary = nary.replaceAll("\"", "");
                            cellA.setCellType(HSSFCell.CELL_TYPE_STRING);
                            cellA.setCellValue(nary);
                        } else {
                            nary = nary.replaceAll("\"", "");
                            cellA.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                            cellA.setCellValue(nary);
                        }
                    }
                }

                // The file is overwritten in place; the finally block closes the stream even when
                // the write fails.
                fileOut = new FileOutputStream(outFilePath);
                try {
                    myWorkBook.write(fileOut);
                } finally {
                    fileOut.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed write ends here, so onPostExecute shows the failure toast.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleanup and mail run only while this task's progress dialog is still showing.
            if (this.dialog.isShowing()) {
                try {
                    // Both intermediate CSV files are deleted, whether or not the workbook was
                    // written.
                    File csv = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstTest.csv");
                    File csvMain = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstSchedule.csv");
                    if (csv.exists()) {
                        csv.delete();
                    }
                    if (csvMain.exists()) {
                        csvMain.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.dialog.dismiss();
                isSendingExcel = false;
                if (!success) {
                    Log.e("Error Excel", "Workbook was not written");
                } else if (email.contains("@")){
                    sendMail();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Set Valid Mail");
                    builder.setMessage("Please Enter Valid Mail In Email Notification Page");
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
            if (success) {
                Toast.makeText(getActivity(), "file is build!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "file fail to build", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes mstTest.csv from the Test table: a header row, then one row per Test record, with the
     * user's name looked up from its user id. The constructor opens the database on the calling
     * thread.
     */
    class CSVTaskFileTwo extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        Context context;

        public CSVTaskFileTwo(Context c) {
            sqLitHelper = new SQLitHelper(c);
            this.context = c;
            // The constructor replaces the fragment-wide sqLitHelper and sqLiteDatabase. A task
            // constructed earlier that reads sqLitHelper in doInBackground therefore uses this
            // task's helper.
            sqLiteDatabase = sqLitHelper.getWritableDatabase();
            sqLiteDatabase = sqLitHelper.getReadableDatabase();
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Exporting database...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        protected Boolean doInBackground(final String... args) {

            getActivity().getDatabasePath("/data/data/com.valrivik/databases/MstDatabase");

            new DataHelper(getActivity());

            File dir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, "mstTest.csv");

            try {
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                SQLiteDatabase db = sqLitHelper.getReadableDatabase();
                Cursor curCSV = null;
                // Columns 1, 2, 3, 4 and 6 of Test supply the user id and the TestName, Result,
                // Date and Time values.
                curCSV = db.rawQuery("SELECT * FROM Test", null);

                csvWrite.writeNext(new String[]{"UserName", "TestName", "Result", "Date", "Time"});

                while (curCSV.moveToNext()) {

                    String user_name = "";
                    String user_id = curCSV.getString(1);
                    if (user_id != null && !user_id.isEmpty()) {
                        try {
                            DataHelper dbhelper1 = new DataHelper(getActivity());
                            // A missing user or a failed lookup leaves the name empty instead of
                            // dropping the row.
                            ArrayList<UserList> userArray = dbhelper1.getAllUser("Select * from User WHERE id=" + user_id);
                            //Get the user using user id...
                            user_name = userArray.get(0).user_name;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    //Which column you want to exported
                    String arrStr1[] = {user_name, curCSV.getString(2), curCSV.getString(3), curCSV.getString(4), curCSV.getString(6)};

                    csvWrite.writeNext(arrStr1);
                }
                csvWrite.close();
                curCSV.close();
            } catch (SQLException sqlEx) {
                Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
                return false;
            } catch (IOException e) {
                Log.e("MainActivity", e.getMessage(), e);
                return false;
            }
            return true;
        }

        protected void onPostExecute(final Boolean success) {

            // The flag is cleared only while this task's dialog is still showing.
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
                isSendingExcel = false;
            }
            if (success) {
                Toast.makeText(ctx, "Export successful!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, "Export failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates a new workbook with a Schedule sheet filled from mstSchedule.csv and an empty Test
     * sheet for ExcelConverterFileTwo, and overwrites the .xls file with it. It returns true even
     * when reading or writing failed.
     */
    public class CSVToExcelConverter extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        String outFilePath;
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Exporting to excel...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            File dbFile= ctx .getDatabasePath("/data/data/com.valrivik/databases/MstDatabase");


            String path = dbFile.getAbsolutePath();
            outFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstSchedMeds.xls";


            // The input is the file that ExportDatabaseCSVTask writes just before this task runs.
            String inFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/"+"mstSchedule.csv";

            ArrayList arList=null;
            ArrayList al=null;

            try {
                FileInputStream inputStream = new FileInputStream(inFilePath);
                DataInputStream ds = new DataInputStream(inputStream);

                String thisLine;
                arList = new ArrayList();
                // Lines are split on plain commas with no quote handling. If the file could not be
                // opened, arList stays null and the write step fails into its catch.
                while ((thisLine = ds.readLine()) != null) {
                    al = new ArrayList();
                    String strar[] = thisLine.split(",");
                    for (int j = 0; j < strar.length; j++) {
                        al.add(strar[j]);
                    }
                    arList.add(al);
                }
                ds.close();
            } catch (Exception e) {
                // a failed read still goes on to write whatever was read
            }

            try {
                HSSFWorkbook hwb = new HSSFWorkbook();
                HSSFSheet sheet = hwb.createSheet("Schedule");
                // Created empty so that ExcelConverterFileTwo can find it by name.
                hwb.createSheet("Test");


                HSSFRow hssfRow = null;
                ArrayList ardata = null;

                String stringData;
                for (int i = 0; i < arList.size(); i++) {
                    ardata = (ArrayList) arList.get(i);
                    hssfRow = sheet.createRow(0 + i);

                    for (int k = 0; k < ardata.size(); k++) {
                        HSSFCell hssfCell = hssfRow.createCell((short) k);
                        stringData = ardata.get(k).toString();
                        // Same cell rules as in ExcelConverterFileTwo: quotes and a leading = are
                        // removed before the value is stored.
                        if (stringData.startsWith("=")) {
                            hssfCell.setCellType(hssfCell.CELL_TYPE_STRING);
                            stringData = stringData.replaceAll("\"", "");
                            stringData = stringData.replaceAll("=", "");
                            hssfCell.setCellValue(stringData);
                        } else if (stringData.startsWith("\"")) {
                            stringData = stringData.replaceAll("\"", "");
                            hssfCell.setCellType(hssfCell.CELL_TYPE_STRING);
                            hssfCell.setCellValue(stringData);
                        } else {
                            stringData = stringData.replaceAll("\"", "");
                            hssfCell.setCellType(hssfCell.CELL_TYPE_NUMERIC);
                            hssfCell.setCellValue(stringData);
                        }
                }

                }


                // Overwrites any workbook left by an earlier export, since this one was built from
                // scratch.
                FileOutputStream fileOut = new FileOutputStream(outFilePath);
                hwb.write(fileOut);
                fileOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (dialog.isShowing()) {
                dialog.dismiss();
                isSendingExcel =false;
            }

            if (success) {
            }
        }

    }

    /**
     * First export stage. It writes mstSchedule.csv with a header and one schedule row for the
     * edited record. The constructor opens the database on the calling thread.
     */
    class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {

        Context context;

        private final ProgressDialog dialog = new ProgressDialog(getActivity());


        public ExportDatabaseCSVTask(Context context) {

            sqLitHelper = new SQLitHelper(context);

            this.context = context;
            sqLiteDatabase = sqLitHelper.getWritableDatabase();
            sqLiteDatabase = sqLitHelper.getReadableDatabase();
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Exporting database...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        protected Boolean doInBackground(final String... args) {

            boolean isSuccess = false;

            String directory_path = "/storage/emulated/0/Android/data/com.valrivik/files/Documents";
            File folder = new File(directory_path);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // Reused on every export; FileWriter truncates any earlier content.
            File backupDB = new File(folder, "mstSchedule.csv");

            try{
                backupDB.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(backupDB));
                SQLiteDatabase db = sqLitHelper.getReadableDatabase();
                final Calendar calendar = Calendar.getInstance();
                String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

                 // g_medicine must still be set when this runs in the background.
                 int medicineID =  g_medicine.id;

                Log.d("medID",medicineID +"");
                // count(*) without GROUP BY makes SQLite return exactly one row, even when the
                // record has no schedules; the other columns are then null and the count is 0. The
                // Schedule columns come from one of the matching rows, followed by M.name and then
                // count(*). The indexes below therefore assume Schedule has 13 columns.
                Cursor curCSV = db.rawQuery("select S.*, M.name,count(*)  from Schedule S " +
                                            "left join Medicine M on S.mid = M.id " +
                                            "where S.mid = "+ medicineID + " ", null);
                // Write the column headers
               csvWrite.writeNext(new String[]{"Medicine_Name", "Dose_Amount","Dose_Quantity","Reminder Option","Scheduled_Times"});


                while(curCSV.moveToNext())
                {
                    // Which column you want to export

                    String dose_amount =curCSV.getString(5);
                    // Decimal amounts are printed with two decimals in the default locale, so
                    // "0.5" becomes "0.50" where the decimal mark is a point.
                    if(dose_amount != null && !dose_amount.isEmpty()) {
                        if(dose_amount.contains(".")) {
                            Double value = Double.valueOf(dose_amount);
                            dose_amount = String.format("%.2f", value);
                        }
                    }

                    String schedDate = curCSV.getString(8);


                    try {
                        Date readableDate = new SimpleDateFormat(DateUtil.getTimeStampFormat()).parse(schedDate);
                      schedDate = new SimpleDateFormat("MMM dd yyyy HH:mm:ss").format(readableDate);

                    }
                     catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                    // Columns written: medicine name, Schedule column 6, the formatted column 5,
                    // the preview's reminderOpt, and the schedule count under Scheduled_Times.
                    String[] arrStr = {curCSV.getString(13),curCSV.getString(6),dose_amount,reminderOpt,curCSV.getString(14)};
                    csvWrite.writeNext(arrStr);


                }
                csvWrite.close();
                curCSV.close();
                isSuccess = true;
            }
            catch(SQLException sqlEx){
                Log.e("MainActivity", sqlEx.getMessage(), sqlEx);}
            catch (IOException e) {
                Log.e("MainActivity", e.getMessage(), e);
            }
            // False after SQL or I/O errors; onPostExecute then shows no toast.
            return isSuccess;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
           if (dialog.isShowing()) {
                dialog.dismiss();
                isSendingExcel =false;
            }

            if (success) {
                Toast.makeText(ctx, "Export successful!", Toast.LENGTH_SHORT).show();
                return;
            }

        }

    }

    /**
     * Save started from onStop. After the background write it navigates according to redirect and
     * HomeActivity.fragname, then starts HomeActivity.asyncUpdateSharing. Nothing runs after the
     * write if the activity is already destroyed.
     */
    private class asyncUpdateMedicineAndSchedule extends AsyncTask<String, Void, Boolean> {

        public asyncUpdateMedicineAndSchedule() {
        }

        @Override
        protected void onPostExecute(final Boolean result) {

//dismiss dialog

            if (! (((HomeActivity) ctx).isDestroyed())) {
                // The shared progress dialog is dismissed and then dropped, so later uses of the
                // field must check for null.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();
                    }
                }
                catch (Exception e)
                {}
                finally {
                    progressDialog = null;
                }



                // With an error pending, no navigation happens and no message is shown.
                if (alertText.equalsIgnoreCase("")) {


                    // redirect false reopens this screen for the saved record.
                    if (!redirect)
                    {

                        ((HomeActivity) ctx).edit_med = g_medicine;
                        ((HomeActivity) ctx).edit_med_id = g_medicine.id;
                        ((HomeActivity) ctx).highlightMainMenu("AddMeds");
                        ((HomeActivity) ctx).onFragmentSelected("Medicine Reminder Schedule");
                    }
                    else
                    {

                    Log.d("fragname", ((HomeActivity) ctx).fragname + " frog");


                    if (g_medicine != null) {
                        ((HomeActivity) ctx).edit_med = g_medicine;
                        ((HomeActivity) ctx).edit_med_id = g_medicine.id;
                    }

                    // fragname picks the destination. Add Meds and this screen clear the edited
                    // record first when its does_amount is 'Test'. Any other name is opened as it
                    // is, and a null or empty name returns to this screen.
                    if (((HomeActivity) ctx).fragname != null) {
                        if (!((HomeActivity) ctx).fragname.equalsIgnoreCase("")) {
                            if (((HomeActivity) ctx).fragname.equalsIgnoreCase("Add Meds") && g_medicine.does_amount.equalsIgnoreCase("Test")) {
                                ((HomeActivity) ctx).edit_med = null;
                                ((HomeActivity) ctx).edit_med_id = 0;
                                ((HomeActivity) ctx).onFragmentSelected(((HomeActivity) ctx).fragname);
                            } else if (((HomeActivity) ctx).fragname.equalsIgnoreCase("Medicine Reminder Schedule")) {
                                if (g_medicine.does_amount.equalsIgnoreCase("Test")) {
                                    ((HomeActivity) ctx).edit_med = null;
                                    ((HomeActivity) ctx).edit_med_id = 0;
                                }
                                ((HomeActivity) ctx).onFragmentSelected(((HomeActivity) ctx).fragname);
                            } else {
                                ((HomeActivity) ctx).onFragmentSelected(((HomeActivity) ctx).fragname);
                            }
                        } else {
                            ((HomeActivity) ctx).highlightMainMenu("AddMeds");
                            ((HomeActivity) ctx).onFragmentSelected("Medicine Reminder Schedule");
                        }
                    } else {
                        ((HomeActivity) ctx).highlightMainMenu("AddMeds");
                        ((HomeActivity) ctx).onFragmentSelected("Medicine Reminder Schedule");
                    }
                    }
                }


                // Started after every save attempt that reaches this point, whether or not
                // alertText is empty.
                HomeActivity.asyncUpdateSharing uploadToServer = new HomeActivity.asyncUpdateSharing(ctx);
                uploadToServer.execute(new String[]{});


            }
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * The write runs on the background thread. The result is always true, and errors travel
         * through alertText.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            newUpdateMedAndSchedule(g_medicine.id);
            return true;
        }
    }

    /**
     * Save started from the update button. On failure it shows alertText as a toast. On success it
     * shows a toast and reloads this screen, but only while HomeActivity.edit_med is still set.
     */
    private class asyncUpdateMedicineAndScheduleOnPage extends AsyncTask<String, Void, Boolean> {

        public asyncUpdateMedicineAndScheduleOnPage() {
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            Log.d("here11", "onPostExecute: ");

            // Unlike the onStop task, this keeps the dialog field, so later saves on this screen
            // can reuse it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            if (alertText.equalsIgnoreCase("")) {


             if(((HomeActivity) ctx).edit_med!=null) {
                 ((HomeActivity) ctx).edit_med = g_medicine;
                 ((HomeActivity) ctx).edit_med_id = g_medicine.id;

                 ((HomeActivity) ctx).toastMessage("Schedule updated successfully");
                 ((HomeActivity) ctx).onFragmentSelected("Medicine Reminder Schedule");
                 ((HomeActivity) ctx).highlightMainMenu("AddMeds");
             }
            } else {
                ((HomeActivity) ctx).toastMessage(alertText);
            }

            // Always started, after success or failure.
            HomeActivity.asyncUpdateSharing uploadToServer = new HomeActivity.asyncUpdateSharing(ctx);
            uploadToServer.execute(new String[]{});

        }


        @Override
        protected void onPreExecute() {
        Log.d("here22", "onPreExecute: " );
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.d("here33", "doInBackground: ");
            newUpdateMedAndSchedule(g_medicine.id);
            return true;
        }
    }

    /**
     * Deletes the edited record when the delete button is tapped; on success it leaves for the
     * Daily Vitals screen.
     */
    private class asyncDeleteMedicine extends AsyncTask<String, Void, Boolean> {

        public asyncDeleteMedicine() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result==true)
            {
                Toast.makeText(getActivity(), "Medicine deleted Successfully !", Toast.LENGTH_SHORT).show();
                // g_medicine is cleared and update_once is set, so a later onStop does not save
                // the deleted record again.
                g_medicine = null;
                update_once = true;
                ((HomeActivity) ctx).edit_med = null;
                ((HomeActivity) ctx).edit_med_id = 0;
                ((HomeActivity) ctx).onFragmentSelected("Daily Vitals");
            }
            else
            {
                Toast.makeText(ctx, "Unable to delete!", Toast.LENGTH_SHORT).show();
            }



        }

        @Override
        protected Boolean doInBackground(String... params) {
            DataHelper dh = new DataHelper(ctx);
            // setupScheduleNotification is called whether or not the delete succeeded.
            boolean result = dh.deleteMedicine(g_medicine.id);

            dh.setupScheduleNotification(ctx);


            return result;
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
