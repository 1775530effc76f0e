package com.valrivik.fragments;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.valrivik.database.DataHelper;
import com.valrivik.database.SQLitHelper;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.Setting;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;

/**
 * Medicine reminder scheduling screen. Holds the view references, database handles
 * and state values used while scheduling reminders.
 */
public class MedicineReminderSchedule extends Fragment {

    /**
     * Static, so one Context is shared by every instance of this fragment and stays set after the
     * fragment is recreated; the last assignment wins.
     */
    public static Context ctx;
    TextView txtMedname, reminder_med_name;
    TextView dose_scroll_left, dose_scroll_right, ic_help_repeat;
    TextView printInfo, setMealTimes;
    ProgressDialog progressDialog;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    /**
     * Counters start at 0, while days starts at 183 until a schedule changes it.
     */
    int timesDaily = 0, checkEveryHour = 0, days = 183;
    public boolean update_once = false;
    /**
     * The three onload flags start true and are kept separate, so clearing one leaves the duration
     * and repeat flags set.
     */
    boolean toggled_schedule_options = false, is_onload = true, is_onload_duration = true, is_onload_repeat = true;
    DataHelper dataHelper;
    RelativeLayout no_dose_per_day_container, btn_delete_vital_sched, btn_edit_med, rel_sub, title_bar4;
    SQLiteDatabase sqLiteDatabase;

    SQLitHelper sqLitHelper;
 /**
  * The count starts at 1, and color2 is 0 until assigned.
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
    /**
     * Null until a bitmap is assigned, so readers must handle null.
     */
    Bitmap globalBitmap2 = null;
/**
 * Static, so the names persist across fragment instances for as long as the class is loaded;
 * entries added by one instance are visible to the next.
 */
public  static  ArrayList<String> medicineName = new ArrayList<>();
    Switch sw_take_as_needed;
    /**
     * All start non-null; the repeat, duration and monthly options default to "Daily", "Forever"
     * and "onDay".
     */
    String editMedicineUntilDate = "", editMedicineRepitation = "", selectedDayOfeWeek = "", selectedDayOfeWeekForEditMed = "", selectedRepeatOption = "Daily", selectedDurationOption = "Forever", selectedMonthlyOption = "onDay", selectedRepeatFullOption = "", selectedCustomDate = "",
            stop_taking_days = "", alertText = "", dinnerTime = "";

    /**
     * Null until a medicine is assigned.
     */
    Medicine g_medicine = null;
    ArrayList<Medicine> medicines = new ArrayList<>();
    String email = "";
    boolean isSendingExcel = false;
    String reminderOpt = "";
boolean is_vital_test = false;
    /**
     * Null until an adapter is created.
     */
    ArrayAdapter<String> medicineAdapter = null;
    public boolean redirect = true;

}
