package com.valrivik.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.DefineMealTime;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.Setting;

import de.hdodenhof.circleimageview.CircleImageView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Screen for editing the reminder schedule of one medicine, loaded by HomeActivity.edit_med_id. If
 * HomeActivity holds no edit_med, or that row is not found, it shows a toast and switches to Add
 * Meds.
 */
public class MedicineReminderSchedule extends Fragment {
    /**
     * Static; reset to the current activity on every onCreateView and handed to the export tasks.
     */
    public static Context ctx;
    /**
     * Static, so it is shared by every instance of this fragment and outlives the view. The
     * medicine spinner's adapter reads this list directly.
     */
    public static ArrayList<String> medicineName = new ArrayList<>();
    TextView ic_help_repeat, setMealTimes, edt_cost_with_insurance, edt_cost_without_insurance, edt_reminder;
    TextView breakfast_time, lunch_time, dinner_time, evening_time, bed_time, mid_morning_time, mid_afternoon_time, custom_time;
    TextView txt_spinner_every_daily,txt_spinner_every_hour,txt_spinner_time_od_day1,txt_spinner_time_od_day2,txt_spinner_time_day_of_week,txt_setup_schedule_day_of_week;
    TextView txt_spinner_specific_time, txt_spinner_specific_time2, txt_spinner_specific_time3, txt_spinner_specific_time4, txt_spinner_specific_time5;
    TextView showScheduleOptions;
    TextView txtMedname;
    CheckBox chk_remindMeDaily, chk_breakfast, chk_lunch, chk_Dinner, chk_evening, chk_bedtime, chk_custom, chk_mid_morning, chk_mid_afternoon;
    RadioButton radio_btn_specific_time, radioButton_hours, radioButton_daily, radioButton_at, radioButton_day_of_week;
    LinearLayout morning_container, breakfast_container, lunch_container, dinner_container, evening_container, bedtime_container, sched_option_container,
   afternoon_container,other_sched_container;
  LinearLayout scheduleOptionsContainer;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    int color2;
    Spinner spinner_duration, spinner_repeat;
    TextView txt_repeat_new, txt_duration_new,txt_selected_repeat;
    Switch sw_take_as_needed;

    LinearLayout until_container, repetition_container, customize_container;
    TextView txt_until_date;
    EditText txt_repetition, txt_customize;
    RelativeLayout btn_delete_vital_sched, no_dose_per_day_container;
    /**
     * Count selection callbacks on spinner_every_daily and spinner_every_hours. The first one,
     * fired during setup, does not update the reminder note.
     */
    int timesDaily = 0,checkEveryHour=0;
    /**
     * Starts at 1. Selecting any mode except the specific-time one resets it to 1 and hides fields
     * 2 to 5.
     */
    int specific_time_count = 1;
    Spinner spinner_every_daily,spinner_every_hours,spinner_time_of_day1,spinner_time_of_day2;

    Button btnDose_0, btnDose_0_5, btnDose_1, btnDose_2, btnDose_3, btnDose_4, btnDose_5, btnDose_6, btnDose_7, btnDose_8,
            btnDose_9, btnDose_10, btnDose_11, btnDose_12;
    TextView dose_scroll_left,dose_scroll_right;
    HorizontalScrollView dose_button_container;
    RelativeLayout rel_sub, btn_edit_med;

    CircleImageView imageM_reminder;
    TextView reminder_med_name, sched_words, sched_date;
    TextView reminder_breakfast, reminder_lunch, reminder_dinner, reminder_evening, reminder_bedtime,
            reminder_morning, reminder_afternoon;
    LinearLayout additional_specific_time;
    /**
     * Each onload flag swallows the first selection callback of its spinner. is_onload is shared
     * by all of the medicine spinner's first three positions.
     */
    boolean toggled_schedule_options=false;
    boolean is_onload = true;
    boolean is_onload_duration = true;
    boolean is_onload_repeat = true;
    TextView txt_add_another_time,txt_remove_another_time;
    Spinner spinner_oldMeds;
    ProgressDialog progressDialog;
    TextView printInfo;
    Medicine g_medicine = null;
    ArrayAdapter<String> medicineAdapter=null;
    ArrayList<Medicine> medicines = new ArrayList<>();
    /**
     * Defaults until the user picks from spinner_repeat or spinner_duration; the picked text is
     * stored as it appears in the list.
     */
    String selectedRepeatOption="Daily";
    String selectedDurationOption="Forever";
    String dinnerTime = "";
    String email = "";
    boolean isSendingExcel = false;
    String reminderOpt = "";
    public boolean update_once = false;
    public boolean redirect = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_medicine_reminder_schedule, container, false);
        ctx=getActivity();
       //Progress Dialog
        progressDialog=new ProgressDialog(getActivity());

        DataHelper db = new DataHelper(getActivity());
        // email is empty when none is stored; the print handler shows an alert in that case.
        SharedPreferences getshared = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        email = getshared.getString("email", "");

        SharedPreferences sp = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        String me_custom_value = sp.getString("me_custom_value", "");
        if(ConfigSetting.user_name.equalsIgnoreCase("Me")){
            me_custom_value.equalsIgnoreCase("");
        }

        // The last Setting row wins. An empty list, a null colour or an unparsable colour is
        // caught here and leaves color2 at 0.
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


        until_container=(LinearLayout)rootView.findViewById(R.id.until_container);
        repetition_container=(LinearLayout)rootView.findViewById(R.id.repetition_container);

        txt_until_date=(TextView)rootView.findViewById(R.id.txt_until_date);
        txt_repetition=(EditText)rootView.findViewById(R.id.txt_repetition);

        customize_container=(LinearLayout)rootView.findViewById(R.id.customize_container);
        txt_customize=(EditText)rootView.findViewById(R.id.txt_customize);


        btn_delete_vital_sched=(RelativeLayout)rootView.findViewById(R.id.btn_delete_vital_sched);
        no_dose_per_day_container=(RelativeLayout)rootView.findViewById(R.id.no_dose_per_day_container);

        spinner_duration=(Spinner)rootView.findViewById(R.id.spinner_duration);
        spinner_repeat=(Spinner)rootView.findViewById(R.id.spinner_repeat);
        txt_repeat_new=(TextView)rootView.findViewById(R.id.txt_repeat_new);
        txt_duration_new=(TextView)rootView.findViewById(R.id.txt_duration_new);

        sw_take_as_needed=(Switch)rootView.findViewById(R.id.sw_take_as_needed);

        // When checked, the schedule views hide, does_per_day becomes "0", stop becomes 0 and the
        // 0 dose button is highlighted. When unchecked, the views return, stop becomes 183 and no
        // dose button is highlighted. g_medicine must already be loaded before the switch is
        // toggled.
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

        txt_until_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today. The same Calendar is then moved to the picked date
                // before formatting.
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Locale.US keeps the weekday abbreviation in English on any device. The
                        // pattern puts the weekday before the date, separated by a comma with no
                        // space.
                        SimpleDateFormat sdf = new SimpleDateFormat("E,MM/dd/yyyy", Locale.US);
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        txt_until_date.setText(sdf.format(calendar.getTime()));
                    }
                }, year, mMonth, day);

                // Dates before today can't be picked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                // The one-second margin keeps the minimum just before now, so today itself stays
                // selectable.
                datePickerDialog.show();
            }
        });

        // The leading empty entry lets the spinner start with no visible repeat choice.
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

        spinner_repeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The first callback comes from the initial selection when the adapter is set. It
                // is ignored so the loaded labels keep their values.
                if(is_onload_repeat){
                    is_onload_repeat=false;
                }else{
                    txt_repeat_new.setText(spinner_repeat.getSelectedItem().toString());
                    selectedRepeatOption = spinner_repeat.getSelectedItem().toString();

                    customize_container.setVisibility(View.GONE);

                    if(txt_repeat_new.getText().toString().equalsIgnoreCase("Customize")){
                        customize_container.setVisibility(View.VISIBLE);
                    }

                    // An empty choice shows "Daily" in the label, while selectedRepeatOption holds
                    // the empty string stored above.
                    if(txt_repeat_new.getText().toString().equalsIgnoreCase("")){
                        txt_repeat_new.setText("Daily");
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        List list5 = new ArrayList();
        list5.add("Forever");
        list5.add("Repetitions");
        list5.add("Until");

        ArrayAdapter caDuration = new ArrayAdapter(getActivity(), R.layout.spinner_blue_arrowdown, list5);
        caDuration.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_duration.setAdapter(caDuration);
        spinner_duration.setSelected(false);
        spinner_duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same first-call skip as the repeat spinner. Only Until and Repetitions reveal
                // their input rows; Forever hides both.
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

        dose_scroll_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scroll is posted to run on the UI thread 100 ms later, after the current
                // click has been handled.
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

        btn_delete_vital_sched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a saved schedule (id above 0) is deleted. Otherwise the tap does nothing
                // and no progress dialog appears.
                if(g_medicine.id>0) {
                    //Loading message
                    progressDialog.setMessage("Deleting schedule....");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    new asyncDeleteMedicine().execute();
                }
            }
        });

        // Each dose button stores its count as a string in does_per_day. clearDoseButton is called
        // before the button is restyled, so the red circle set here is the last style applied.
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

        btnDose_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here a missing medicine is skipped, but the button styles still change.
                if(g_medicine!=null) {
                   g_medicine.does_per_day = "1";
                }
                clearDoseButton();
                btnDose_1.setBackgroundResource(R.drawable.circle_red);
                btnDose_1.setTextColor(Color.parseColor("#ffffff"));
            }
        });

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



        spinner_oldMeds =(Spinner)rootView.findViewById(R.id.spinner_oldMeds);
        // Lists the current user's medicines by name. It leaves out rows whose Extra is 'D' and
        // rows whose does_amount is 'Test'. The same 'Test' value sends the back arrow to Daily
        // Vitals.
        medicines = db.getAllMedicineFromReminderSchedulePage("Select * from Medicine WHERE uid=" + ConfigSetting.id + " AND Extra !='D' AND does_amount != 'Test' ORDER BY name ASC");
        medicineAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_blue_arrowdown, medicineName);
        medicineAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_oldMeds.setAdapter(medicineAdapter);
        spinner_oldMeds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Positions 0 to 2 are not medicines. Position p above 2 maps to medicines.get(p -
                // 3), so medicineName must hold exactly three leading entries followed by the
                // names in the same order as medicines. For example, position 5 selects
                // medicines.get(2).
                if (position > 2) {
                    setMedicine(medicines.get(position - 3));
                } else {
                    // Both branches behave the same. is_onload swallows the first callback, which
                    // the spinner fires for its initial selection. After that, picking any of the
                    // first three entries drops the current edit and switches to Add Meds.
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
                    // Both flags are set before the update task is started.
                    redirect=false;
                    update_once=true;
                    new asyncUpdateMedicineAndScheduleOnPage().execute();
                }else {
                    // With no medicine loaded, the progress dialog shown above is closed again at
                    // once.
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

        radio_btn_specific_time=(RadioButton)rootView.findViewById(R.id.radio_btn_specific_time);
        // The five radio buttons are kept exclusive by hand: checking one unchecks the others.
        // Each setChecked(false) on a button that was on fires that button's listener with b
        // false. That listener clears the meal checkboxes again and calls setReminderNote once
        // more.
        radio_btn_specific_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Clearing a meal checkbox that was checked fires its own listener, which reruns
                // setReminderNote and setNumberOfDoses.
                chk_breakfast.setChecked(false);
                chk_lunch.setChecked(false);
                chk_Dinner.setChecked(false);
                chk_evening.setChecked(false);
                chk_bedtime.setChecked(false);
                chk_custom.setChecked(false);
                chk_mid_morning.setChecked(false);
                chk_mid_afternoon.setChecked(false);

                // Unlike the other modes, choosing a specific time keeps specific_time_count and
                // the extra time fields as they are.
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
        // These listeners touch views looked up further down in this method, so no radio button
        // may change state before those lookups have run.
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
        // Unlike the other radio buttons, this one leaves the meal checkboxes as they are.
        radioButton_at.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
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
            @Override
            public void onClick(View view) {
                // specific_time_count counts the visible time fields, starting at 1 for
                // txt_spinner_specific_time. Each tap reveals the field whose number equals the
                // new count. Starting from 1, two taps show fields 2 and 3 and leave the count at
                // 3.
                if (specific_time_count <= 5) {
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
            @Override
            public void onClick(View view) {
                // The count drops first, then the field numbered one above the new count is
                // hidden, so going from 3 to 2 hides field 3. At 1 the remove link is hidden and
                // the count cannot go lower.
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


        // Values "0" to "12". "0" can be picked but is never copied into the visible labels.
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

        spinner_every_hours.setAdapter(caeEveryHour);
        spinner_every_daily.setAdapter(caeEveryHour);
        timesDaily = 0;
        checkEveryHour=0;

        spinner_every_daily.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String everyDailyData = spinner_every_daily.getSelectedItem().toString();

                // "0" is never copied to the label, so the label keeps its previous text.
                if (!everyDailyData.equalsIgnoreCase("0")) {
                    txt_spinner_every_daily.setText(everyDailyData);
                }


                // The first selection callback comes from attaching the adapter, not from the
                // user. It still updates the label, but setReminderNote runs only from the second
                // call onward.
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

                // Same first-call skip as timesDaily, counted separately for this spinner.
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
                // A custom reminder needs a set time. While custom_time still shows "--:--", the
                // box is switched back off, and that setChecked(false) re-enters this listener.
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

        chk_remindMeDaily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setReminderNote();

            }
        });


        dinnerTime = db.getDinnerMealtime();

        //toggle schedule options
        showScheduleOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        setMealTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).showDefineMealTimeDialog();

            }
        });

        final ArrayList<DefineMealTime> timesData = new ArrayList<>();
        timesData.clear();
        timesData.addAll(db.getDefineMealTime());
        // Only the last saved meal-time row is used. The custom time is applied only when
        // non-empty. Otherwise custom_time keeps its layout text, which the chk_custom listener
        // tests for "--:--".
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


           // edit_med only gates the load; the record itself is read fresh from the database by
           // edit_med_id.
           if(((HomeActivity)getActivity()).edit_med!=null) {

            // Rows with Extra 'D' are excluded here too, so such a row takes the "No medicine to
            // edit(1)" path.
            String where2 = "Select * from Medicine WHERE id="+((HomeActivity)getActivity()).edit_med_id+ " AND Extra !='D' ORDER BY name ASC";
            ArrayList<Medicine> meds2 = db.getAllMedicineCustom(where2);
            if(meds2.size()>0){
                // g_medicine is assigned first, so anything that reads it during setMedicine finds
                // this record.
                g_medicine = meds2.get(0);
                setMedicine(meds2.get(0));
                setReminderNote();
            }
            else {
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
        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).update_once=false;
                ((HomeActivity)getActivity()).edit_med = g_medicine;
                ((HomeActivity)getActivity()).edit_med_id = g_medicine.id;
                // Medicines whose does_amount is "Test" go back to Daily Vitals instead of Add
                // Meds. The activity's update_once is cleared first either way.
                if(g_medicine.does_amount.equalsIgnoreCase("Test")){
                    ((HomeActivity)getActivity()).onFragmentSelected("Daily Vitals");
                }else {
                    ((HomeActivity) getActivity()).onFragmentSelected("Add Meds");
                    ((HomeActivity) getActivity()).highlightMainMenu("AddMeds");
                }
            }
        });

        // This changes the soft input mode of the whole activity window, and it stays in effect
        // after the fragment is left.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        printInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Export needs the email stored in the "MST" preferences; without it only an alert
                // is shown.
                if (!email.equalsIgnoreCase("")) {

                    // isSendingExcel blocks another export while it is true; this handler sets it
                    // and never clears it.
                    if(!isSendingExcel){
                        isSendingExcel=true;

                        Log.d("reminderOpt",reminderOpt);

                        // Each task is started in its own try, so a failure while starting one
                        // does not stop the later ones.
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
                    builder.setTitle("Set Valid Mail");
                    builder.setMessage("Please Enter Valid Mail In Email Notification Page");
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        });





        return rootView;
    }


}
