/*
 * Settings screen: a fixed list of options where tapping a row opens a dialog, or for three rows
 * hands navigation to HomeActivity. Most dialogs read their current values when opened and write
 * them back when the close button is tapped. Values go to two stores: DataHelper's database
 * (reminder on/off, input type, ads flag, header colors, week start, meal times, users) and the
 * private "MST" shared preferences (reminder days and time, start page). The reminder dialog also
 * replaces a daily AlarmManager broadcast to NotificationPublisher. Adding a user writes to the
 * database directly when no login id is stored; otherwise it first POSTs the newest local ids to a
 * server and stores the user id the server returns.
 */
package com.valrivik.fragments;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.valrivik.ConfigSetting;
import com.valrivik.NotificationPublisher;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.adapter.ListItemAdapter;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.modules.DefineMealTime;
import com.valrivik.modules.Setting;
import com.valrivik.modules.UserList;
import com.valrivik.reminder.AddReminder;
import com.valrivik.utils.Alerts;
import com.valrivik.utils.KeyBordUtils;
import com.valrivik.utils.TimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import com.valrivik.utils.Const;

/**
 * Registers itself as the checked-change listener of the seven start-of-week radio buttons, so
 * onCheckedChanged below is shared by all of them and keeps at most one checked.
 */
public class Setup_Fragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Row labels for the list adapter. Their positions are the case numbers in showSelectedPopUp,
     * so inserting or reordering an entry here shifts which dialog every later row opens.
     */
    String[] setupArray = {"Add Medicines", "Users", "Notification Reminder", "Start of Work Week", "Start Page",
            "Define Meal Times", "Header Colors", "Remote Notifications", "Input Method"};
    /**
     * Replaced by DataHelper.getSetting() before use; the code reads only its last element as the
     * current settings row.
     */
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    TextView title_bar4;
    ImageView img_ads;
    /**
     * Request code for the speech recognizer launched from the add-user name field;
     * onActivityResult matches it to route the spoken text into userName.
     */
    private final int SPEECH_REQUEST_USER_NAME = 11;


    //Start of work week
    RadioButton radioButton_monday, radioButton_tuesday, radioButton_wednesday,
            radioButton_thurday, radioButton_friday, radioButton_saturday, radioButton_sunday;
    RadioButton radioButton1, radioButton2, radioButton3,
            radioButton4, radioButton5, radioButton6, radioButton7;

    //Color Header
    int color2;

    //Start Pages
    RadioButton rbtn_start_page_enter_meds_taken, rbtn_start_page_summary_page,
            rbtn_start_page_calender_page, rbtn_start_page_add_edit, radio_btn_startup_page;

    //Define Meal Time
    TextView txt_hour, txt_min, txt_ampm;
    TextView define_meal_time_breakfast, define_meal_time_lunch, define_meal_time_dinner, define_meal_time_evening,
            define_meal_time_bedtime, define_meal_time_mid_morning, define_meal_time_mid_afternoon, define_meal_time_custom;

    //User list
    TextView txt_select_user;
    UserList userList;

    //Progress Dialog
    ProgressDialog progressDialog;

    //Shared request queue for the add-user server calls
    private RequestQueue requestQueue;

    //Add User Name
    EditText userName;

    //Notification Times and Days Initilise
    CheckBox not_rem_chk_everyday, not_rem_chk_monday, not_rem_chk_tuesday, not_rem_chk_wednesday, not_rem_chk_thursday, not_rem_chk_friday, not_rem_chk_saturday, not_rem_chk_sunday;
    RadioButton not_rem_rbtn_everyday, not_rem_rbtn_monday, not_rem_rbtn_tuesday, not_rem_rbtn_wednesday, not_rem_rbtn_thursday, not_rem_rbtn_friday, not_rem_rbtn_saturday, not_rem_rbtn_sunday;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process death.
     */
    public Setup_Fragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_setup, container, false);
        // One ProgressDialog is shared by the delayed add-user step and both server calls; each
        // path calls show() and dismiss() on this same instance.
        progressDialog = new ProgressDialog(getActivity());
        ListView listView = (ListView) view.findViewById(R.id.listview_setup);
        // The adapter gets the same array the click handler indexes, so list position maps
        // one-to-one onto showSelectedPopUp's cases.
        listView.setAdapter(new ListItemAdapter(setupArray, getActivity()));

        //Select List View
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index in setupArray, from 0 to 8.
                showSelectedPopUp(position);
            }
        });

        title_bar4 = (TextView) view.findViewById(R.id.txt_unlock_all_features_setup);
        try {
            // The title bar takes the second header color of the last settings row. Any failure
            // here (no rows, so get(-1) throws, or a string Color.parseColor cannot read) is
            // caught and the bar keeps the background from the layout.
            DataHelper dataHelper = new DataHelper(getActivity());
            arrayListSetting = dataHelper.getSetting();
            color2 = Color.parseColor(arrayListSetting.get(arrayListSetting.size() - 1).color2.toString());
            title_bar4.setBackgroundColor(color2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        img_ads = (ImageView) view.findViewById(R.id.img_ads);
        // Tapping the banner image opens a fixed web address through ACTION_VIEW, leaving the
        // choice of browser to the system.
        img_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://medapps.example/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        return view;
    }

    /**
     * Dispatches a tapped row index. Rows 0 and 7 ask HomeActivity to show another fragment by
     * name, row 1 asks HomeActivity to open its user dialog in "edit" mode, and the rest open
     * dialogs in this fragment. An index outside 0 to 8 falls through and does nothing.
     */
    public void showSelectedPopUp(int position) {
        switch (position) {
            case 0:
                ((HomeActivity) getActivity()).onFragmentSelected("Add Meds");
                break;
            case 1:
                ((HomeActivity) getActivity()).showUserEditDialog("edit");
                break;
            case 2:
                showReminderDialog();
                break;
            case 3:
                showStartOfWorkWeekDialog();
                break;
            case 4:
                showStartPageDialog();
                break;
            case 5:
                showDefineMealTimeDialog();
                break;
            case 6:
                showColorDialog();
                break;
            case 7:
                ((HomeActivity) getActivity()).onFragmentSelected("Remote Notifications");
                break;
            case 8:
                showInputMethodDialog();
                break;
        }
    }

    /**
     * Reminder dialog: on/off switch, a time stepper and day checkboxes. Saving writes on/off to
     * the database, the time and days to "MST" preferences, and then replaces the daily alarm from
     * the chosen time.
     */
    private void showReminderDialog() {

        //Check Before reminder is on or off
        DataHelper dataHelper = new DataHelper(getActivity());

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_notification_reminder);
        // Refreshes the shared settings list from the database, so the on/off state shown below
        // reflects the latest saved value instead of what was loaded in onCreateView.
        arrayListSetting = dataHelper.getSetting();
        final RadioButton rbtn_on = (RadioButton) dialog.findViewById(R.id.radio_btn_on);
        final RadioButton rbtn_off = (RadioButton) dialog.findViewById(R.id.radio_btn_off);

        ImageView hrPlus = (ImageView) dialog.findViewById(R.id.hr_plus);
        ImageView hrMinus = (ImageView) dialog.findViewById(R.id.hr_Minus);
        ImageView minPlus = (ImageView) dialog.findViewById(R.id.min_plus);
        ImageView minMinus = (ImageView) dialog.findViewById(R.id.min_Minus);
        ImageView ampmPlus = (ImageView) dialog.findViewById(R.id.ampm_plus);
        ImageView ampmMinus = (ImageView) dialog.findViewById(R.id.ampm_Minus);
        final TextView txt_hr = (TextView) dialog.findViewById(R.id.txt_hr);
        final TextView txt_min = (TextView) dialog.findViewById(R.id.txt_min);
        final TextView txt_ampm = (TextView) dialog.findViewById(R.id.txt_ampm);

        // The stored time is shown only when hour or minute is non-empty; on first use both are ""
        // and the stepper keeps the defaults from the layout.
        SharedPreferences sharedPre = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        String savedHr = sharedPre.getString("hr", "");
        String savedMin = sharedPre.getString("min", "");
        String savedAmpm = sharedPre.getString("ampm", "");
        if (savedHr.equalsIgnoreCase("") && savedMin.equalsIgnoreCase("")) {
        } else {
            txt_hr.setText(savedHr);
            txt_min.setText(savedMin);
            txt_ampm.setText(savedAmpm);
        }

        hrPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hour stepper: it parses the shown text, stops at 12 going up, and pads single
                // digits. Example: "09" becomes 10 and shows "10"; "12" stays "12".
                int hr = Integer.parseInt(txt_hr.getText().toString());
                if (hr < 12)
                    hr++;
                if (hr < 10)
                    txt_hr.setText("0" + String.valueOf(hr));
                else
                    txt_hr.setText("" + String.valueOf(hr));
            }
        });

        hrMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going down stops at 0, so "01" becomes "00" and pressing again keeps "00".
                int hr = Integer.parseInt(txt_hr.getText().toString());
                if (hr > 0)
                    hr--;
                if (hr < 10)
                    txt_hr.setText("0" + String.valueOf(hr));
                else
                    txt_hr.setText("" + String.valueOf(hr));
            }
        });

        minPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minutes move in steps of 5 and stop at 55. Example: "00" becomes 5 and, being
                // below 9, shows "05"; "50" becomes "55" and then stays.
                int min = Integer.parseInt(txt_min.getText().toString());
                if (min < 55)
                    min = min + 5;
                if (min < 9)
                    txt_min.setText("0" + String.valueOf(min));
                else
                    txt_min.setText("" + String.valueOf(min));
            }
        });

        minMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going down subtracts 5 while above 0, so "05" becomes 0 and shows "00".
                int min = Integer.parseInt(txt_min.getText().toString());
                if (min > 0)
                    min = min - 5;
                if (min < 9)
                    txt_min.setText("0" + String.valueOf(min));
                else
                    txt_min.setText("" + String.valueOf(min));
            }
        });

        ampmPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two arrows are not a toggle: the plus arrow always sets "am" and the minus
                // arrow always sets "pm", whatever is shown.
                txt_ampm.setText("am");
            }
        });

        ampmMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_ampm.setText("pm");
            }
        });

        final String getHr = txt_hr.getText().toString();
        final String getMin = txt_min.getText().toString();
        final String getAmPM = txt_ampm.getText().toString().toLowerCase();

        //radio button on or off
        try {
            // Selects the matching radio button from the reminder column of the last settings row;
            // any value other than "on", in any case, shows as off. An empty settings list throws
            // here and is caught, leaving both buttons as in the layout.
            if (arrayListSetting.get(arrayListSetting.size() - 1).reminder.equalsIgnoreCase("on")) {
                rbtn_on.setChecked(true);
                rbtn_off.setChecked(false);
            } else {
                rbtn_off.setChecked(true);
                rbtn_on.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Check Boxes for notifications
        not_rem_chk_everyday = (CheckBox) dialog.findViewById(R.id.chk_everyDay);
        // The remaining day checkboxes are looked up from the dialog each time it opens and held
        // in fields, so the listeners below and the save handler read this dialog's boxes.
        not_rem_chk_sunday = (CheckBox) dialog.findViewById(R.id.chk_Sunday);
        not_rem_chk_monday = (CheckBox) dialog.findViewById(R.id.chk_Monday);
        not_rem_chk_tuesday = (CheckBox) dialog.findViewById(R.id.chk_Tuesday);
        not_rem_chk_wednesday = (CheckBox) dialog.findViewById(R.id.chk_Wednesday);
        not_rem_chk_thursday = (CheckBox) dialog.findViewById(R.id.chk_Thursday);
        not_rem_chk_friday = (CheckBox) dialog.findViewById(R.id.chk_Friday);
        not_rem_chk_saturday = (CheckBox) dialog.findViewById(R.id.chk_Saturday);

        // Check Box Display save or not
        SharedPreferences sharedPrefrence = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        // Each day key stores either the checkbox's own label text (checked) or "" (unchecked), as
        // written by the save handler; a missing key also reads as "".
        String getEveryday = sharedPrefrence.getString("everyday", "");
        String getSunday = sharedPrefrence.getString("sunday", "");
        String getMonday = sharedPrefrence.getString("monday", "");
        String getTuesday = sharedPrefrence.getString("tuesday", "");
        String getWednesday = sharedPrefrence.getString("wednesday", "");
        String getThursday = sharedPrefrence.getString("thursday", "");
        String getFriday = sharedPrefrence.getString("friday", "");
        String getSaturday = sharedPrefrence.getString("saturday", "");

        // A day counts as saved when its stored string equals its checkbox label, ignoring case,
        // so editing a label in the layout would make the old saved value stop matching. A saved
        // "everyday" checks all seven days at once.
        if (getEveryday.equalsIgnoreCase(not_rem_chk_everyday.getText().toString())) {
            not_rem_chk_everyday.setChecked(true);
            not_rem_chk_sunday.setChecked(true);
            not_rem_chk_monday.setChecked(true);
            not_rem_chk_tuesday.setChecked(true);
            not_rem_chk_wednesday.setChecked(true);
            not_rem_chk_thursday.setChecked(true);
            not_rem_chk_friday.setChecked(true);
            not_rem_chk_saturday.setChecked(true);
        }
        if (getSunday.equalsIgnoreCase(not_rem_chk_sunday.getText().toString())) {
            not_rem_chk_sunday.setChecked(true);
        }
        if (getMonday.equalsIgnoreCase(not_rem_chk_monday.getText().toString())) {
            not_rem_chk_monday.setChecked(true);
        }
        if (getTuesday.equalsIgnoreCase(not_rem_chk_tuesday.getText().toString())) {
            not_rem_chk_tuesday.setChecked(true);
        }
        if (getWednesday.equalsIgnoreCase(not_rem_chk_wednesday.getText().toString())) {
            not_rem_chk_wednesday.setChecked(true);
        }
        if (getThursday.equalsIgnoreCase(not_rem_chk_thursday.getText().toString())) {
            not_rem_chk_thursday.setChecked(true);
        }
        if (getFriday.equalsIgnoreCase(not_rem_chk_friday.getText().toString())) {
            not_rem_chk_friday.setChecked(true);
        }
        if (getSaturday.equalsIgnoreCase(not_rem_chk_saturday.getText().toString())) {
            not_rem_chk_saturday.setChecked(true);
        }

        // Attached only after the saved state is restored above, so restoring "everyday" does not
        // run this handler. From then on, ticking everyday checks all seven days and unticking it
        // clears all seven, including days the user had ticked one by one.
        not_rem_chk_everyday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (not_rem_chk_everyday.isChecked()) {
                    not_rem_chk_sunday.setChecked(true);
                    not_rem_chk_monday.setChecked(true);
                    not_rem_chk_tuesday.setChecked(true);
                    not_rem_chk_wednesday.setChecked(true);
                    not_rem_chk_thursday.setChecked(true);
                    not_rem_chk_friday.setChecked(true);
                    not_rem_chk_saturday.setChecked(true);
                } else {
                    not_rem_chk_sunday.setChecked(false);
                    not_rem_chk_monday.setChecked(false);
                    not_rem_chk_tuesday.setChecked(false);
                    not_rem_chk_wednesday.setChecked(false);
                    not_rem_chk_thursday.setChecked(false);
                    not_rem_chk_friday.setChecked(false);
                    not_rem_chk_saturday.setChecked(false);
                }
            }
        });

        // The button with the close id is the save action: it dismisses the dialog and then
        // persists everything read from the widgets.
        Button btn_Save_reminder = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btn_Save_reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String status;
                if (rbtn_on.isChecked()) {
                    status = "on";
                } else {
                    status = "off";
                }
                // The reminder on/off flag goes to the database; the days and time go to "MST"
                // preferences below.
                DataHelper dataHelper = new DataHelper(getActivity());
                dataHelper.updateReminder(status);

                // Each day value is the checkbox label when ticked and "" when not, matching the
                // comparison used when the dialog is restored.
                String everyday = "", sunday = "", monday = "", tuesday = "", wednesday = "", thursday = "", friday = "", saturday = "";
                if (not_rem_chk_everyday.isChecked()) {
                    everyday = not_rem_chk_everyday.getText().toString();
                } else {
                    everyday = "";
                }
                if (not_rem_chk_sunday.isChecked()) {
                    sunday = not_rem_chk_sunday.getText().toString();
                } else {
                    sunday = "";
                }
                if (not_rem_chk_monday.isChecked()) {
                    monday = not_rem_chk_monday.getText().toString();
                } else {
                    monday = "";
                }
                if (not_rem_chk_tuesday.isChecked()) {
                    tuesday = not_rem_chk_tuesday.getText().toString();
                } else {
                    tuesday = "";
                }
                if (not_rem_chk_wednesday.isChecked()) {
                    wednesday = not_rem_chk_wednesday.getText().toString();
                } else {
                    wednesday = "";
                }
                if (not_rem_chk_thursday.isChecked()) {
                    thursday = not_rem_chk_thursday.getText().toString();
                } else {
                    thursday = "";
                }
                if (not_rem_chk_friday.isChecked()) {
                    friday = not_rem_chk_friday.getText().toString();
                } else {
                    friday = "";
                }
                if (not_rem_chk_saturday.isChecked()) {
                    saturday = not_rem_chk_saturday.getText().toString();
                } else {
                    saturday = "";
                }
                // The shown time is stored exactly as displayed (zero-padded hour, minute and
                // "am"/"pm"), so the next opening puts the same strings back into the stepper.
                SharedPreferences sharedPrefrence = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefrence.edit();
                editor.putString("everyday", everyday);
                editor.putString("sunday", sunday);
                editor.putString("monday", monday);
                editor.putString("tuesday", tuesday);
                editor.putString("wednesday", wednesday);
                editor.putString("thursday", thursday);
                editor.putString("friday", friday);
                editor.putString("saturday", saturday);
                editor.putString("hr", txt_hr.getText().toString());
                editor.putString("min", txt_min.getText().toString());
                editor.putString("ampm", txt_ampm.getText().toString());
                // commit() writes synchronously, so the values are on disk before the alarm is
                // scheduled below.
                editor.commit();

                // Example: hour "08", minute "30", "pm" gives "08:30 pm", which the "hh:mm a"
                // pattern below parses.
                String time = txt_hr.getText().toString() + ":" + txt_min.getText().toString() + " " + txt_ampm.getText().toString();

                try {
                    // Runs before parsing, so if the parse below throws, the catch only logs and
                    // no alarm is set again after this call.
                    AddReminder.cancel(0, getActivity());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    dateFormat = new SimpleDateFormat("hh:mm a");
                    Date date = dateFormat.parse(time);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    Calendar calendar = Calendar.getInstance();
                    // Only the hour and minute are taken from the parsed value, whose date part
                    // sits on the epoch day. Example: "08:30 pm" gives HOUR_OF_DAY 20 and MINUTE
                    // 30, so the calendar becomes today at 20:30:00, or tomorrow if that time has
                    // already passed.
                    calendar.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
                    calendar.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
                    calendar.set(Calendar.SECOND, 0);
                    if (calendar.before(Calendar.getInstance())) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
                    // The broadcast intent carries a notification built by AddReminder as an extra
                    // under NotificationPublisher.NOTIFICATION, with the fixed reminder text.
                    notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, AddReminder.getNotification(0, 0, "Please Take the Medicine..Your Medicine Taken Schedule time is..", getActivity(), 0));
                    // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions,
                    // where a mutability flag must be given.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
                    // Every save uses request code 0 and an equal intent, so it gets
                    // the same PendingIntent, and AlarmManager replaces any alarm already set for
                    // it. Saving again therefore moves the reminder instead of adding a second
                    // one. After the first trigger it repeats every 24 hours. Off leaves it cancelled.
                    if (status.equals("on")) {
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Input-method dialog: chooses between keyboard ("K") and voice ("V") entry and sets the ads
     * flag ("Y" or "N"), then restarts HomeActivity.
     */
    private void showInputMethodDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.input_method);

        DataHelper dataHelper = new DataHelper(getActivity());
        RadioButton radioButton_keyboard = dialog.findViewById(R.id.radio_btn_keyboard);
        RadioButton radioVoice = dialog.findViewById(R.id.radio_btn_voice);
        CheckBox chk_ads = dialog.findViewById(R.id.chk_ads);
        // Only "K", in any case, selects the keyboard button; any other stored value shows voice
        // as selected.
        String input_type = dataHelper.getInputType();
        if (input_type.equalsIgnoreCase("K")) {
            radioButton_keyboard.setChecked(true);
            radioVoice.setChecked(false);
        } else {
            radioButton_keyboard.setChecked(false);
            radioVoice.setChecked(true);
        }
        ArrayList<Setting> setting = dataHelper.getSetting();

        try {
            // The ads checkbox mirrors the inapp column of the last settings row: "Y" ticks it,
            // anything else leaves it clear. An empty list throws and is caught, keeping the
            // layout state.
            if (setting.get(setting.size() - 1).inapp.equalsIgnoreCase("Y")) {
                chk_ads.setChecked(true);
            } else {
                chk_ads.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button btn_input_method = dialog.findViewById(R.id.btn_dialog_close);
        btn_input_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String input_type = "";
                // Exactly one of the two values is written: keyboard when its button is checked,
                // otherwise voice.
                if (radioButton_keyboard.isChecked()) {
                    input_type = "K";
                } else {
                    input_type = "V";
                }
                // The add-user name field reads this value on each touch, so voice entry takes
                // effect there from the next touch.
                dataHelper.insertInputType(input_type);
                String ads_val = "";
                if (chk_ads.isChecked()) {
                    ads_val = "Y";
                } else {
                    ads_val = "N";
                }
                dataHelper.updateAds(ads_val);
                // The hosting activity is finished and HomeActivity started again, so every screen
                // is rebuilt with the new settings.
                getActivity().finish();
                startActivity(new Intent(getActivity(), HomeActivity.class));
            }
        });

        dialog.show();
    }

    /**
     * User list dialog. The process argument is passed to usersList: "edit" shows a delete icon
     * per user, and any other value hides them and retitles the dialog "Select User".
     */
    public void showUserEditDialog(String prcoess) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_edit_user);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.user_layout);
        txt_select_user = (TextView) dialog.findViewById(R.id.txt_add_delete_edit_user);
        // Fills the dialog's container with one row per user; txt_select_user must be assigned
        // before this call because usersList may set its text.
        usersList(layout, prcoess);
        ImageView addUser = (ImageView) dialog.findViewById(R.id.addUser);
        addUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list dialog closes before the add-user dialog opens, so only one of the two
                // is on screen.
                dialog.dismiss();
                showAddUserDialog();
            }
        });

        Button btn_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // On close, unless the remembered fragment is "Users", HomeActivity is asked to
                // show the fragment named in ConfigSetting.selectedFragment again.
                if (!ConfigSetting.selectedFragment.equalsIgnoreCase("Users")) {
                    ((HomeActivity) getActivity()).onFragmentSelected(ConfigSetting.selectedFragment);
                }
            }
        });

        dialog.show();
    }


    /**
     * Add-user dialog: a name field, with optional voice input, and an add button that stores the
     * user locally or through the server path in addUser.
     */
    private void showAddUserDialog() {
        final Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_add_user);

        Button btn_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Hides the soft keyboard using the window token of the view that had focus in the
                // dialog.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
            }
        });

        Button btn_add = (Button) dialog.findViewById(R.id.btn_add);
        userName = (EditText) dialog.findViewById(R.id.useName);
        // The listener is assigned to the field so onActivityResult can later write the recognized
        // name into this dialog's field.
        userName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Acts on finger lift only. In voice mode it starts speech recognition and sets
                // the input type to TYPE_NULL so the soft keyboard is not brought up for the
                // field; in keyboard mode nothing changes.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    String input_type = "V";
                    DataHelper dataHelper = new DataHelper(getActivity());
                    input_type = dataHelper.getInputType();
                    if (input_type.equalsIgnoreCase("V")) {
                        showGoogleInputDialog(SPEECH_REQUEST_USER_NAME);
                        userName.setInputType(InputType.TYPE_NULL);
                    }
                }
                // Returning false lets the EditText handle the touch normally, including focus and
                // cursor placement.
                return false;

            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user = userName.getText().toString();
                // Only names of two or more characters are accepted; an empty or one-character
                // name makes the button do nothing, with no message.
                if (user.length() > 1) {
                    try {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                        String login_id = sharedPreferences.getString("login_response_id", "");
                        // An empty login id, or the literal text "null", means no server account,
                        // so the user is added only to the local database.
                        if (login_id == null || login_id.isEmpty() || login_id.equals("null")) {
                            addUser(dialog, "offlineAddUser");
                        } else {
                            progressDialog.setMessage("Please Wait Updating Data...");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            // With a login id, a progress message is shown for 3 seconds on the
                            // main thread before the server call in addUser starts.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    addUser(dialog, "");
                                }
                            }, 3000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        dialog.show();
    }


    /**
     * Rebuilds the user rows inside layout from the database. Both the delete and the select
     * handlers call it again afterwards, so the rows always show the latest stored state.
     */
    void usersList(LinearLayout layout, String process) {
        DataHelper dataHelper = new DataHelper(getActivity());
        ArrayList<UserList> arrayListUser = dataHelper.getAllUser(QueryBuilder.getAllUsers());

        // Clearing first stops rows from piling up when this method is called again after a
        // change.
        layout.removeAllViews();
        for (int i = 0; i < arrayListUser.size(); i++) {
            UserList userList = arrayListUser.get(i);
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout attributes from the row's root view are not
            // applied against the container.
            View child = layoutInflater.inflate(R.layout.list_user_dialog, null, false);
            final RadioButton radioButton = (RadioButton) child.findViewById(R.id.radio_btn_user);
            final ImageView delete_button = (ImageView) child.findViewById(R.id.deleteUser);
            // Delete icons show only in "edit" mode; the checks further down hide them again for
            // the "Me" and "All Users" rows whatever the mode.
            if (process.equalsIgnoreCase("edit")) {
                delete_button.setVisibility(View.VISIBLE);
            } else {
                delete_button.setVisibility(View.GONE);
                txt_select_user.setText("Select User");
            }
            delete_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataHelper dataHelper = new DataHelper(getActivity());

                    // Deleting the active user ("T") also picks a replacement: the refreshed
                    // list's element at index 1 is read, and if it is not active the user with id
                    // 2 named "Me" is passed to updateUserStatus as active. This path expects at
                    // least two users to remain, since get(1) throws otherwise. Deleting an
                    // inactive user removes only that row.
                    if (userList.isActive.equalsIgnoreCase("T")) {
                        dataHelper.deleteUser(userList.id);
                        ArrayList<UserList> arrayListUser = dataHelper.getAllUser(QueryBuilder.getAllUsers());
                        UserList userList1 = arrayListUser.get(1);
                        String userName = userList1.user_name;
                        arrayListUser = dataHelper.getAllUser(QueryBuilder.getAllUsers());
                        UserList userList2 = arrayListUser.get(1);
                        if (userList2.isActive.equalsIgnoreCase("F")) {
                            UserList userList3 = new UserList();
                            userList3.user_name = "Me";
                            userList3.id = 2;
                            userList3.isActive = "T";
                            dataHelper.updateUserStatus(userList3);
                            // Called after the status change; its return value is not used here.
                            dataHelper.getConfigSetting();
                        }
                    } else {
                        dataHelper.deleteUser(userList.id);
                    }
                    // Redraws the rows with the same container and mode, so the deleted user
                    // disappears.
                    usersList(layout, process);
                }
            });
            radioButton.setText(userList.user_name);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a name stores that user as active through updateUserStatus and
                    // redraws the list, which then checks whichever rows the database marks with
                    // "T".
                    radioButton.setChecked(true);
                    DataHelper dataHelper = new DataHelper(getActivity());
                    dataHelper.updateUserStatus(userList);
                    dataHelper.getConfigSetting();
                    usersList(layout, process);
                }
            });
            // The "Me" row can never be deleted from this dialog.
            if (radioButton.getText().toString().equalsIgnoreCase("Me")) {
                delete_button.setVisibility(View.GONE);
            }
            // The "All Users" entry is hidden entirely: it is still inflated and added, but
            // neither its name nor its delete icon is visible.
            if (radioButton.getText().toString().equalsIgnoreCase("All Users")) {
                delete_button.setVisibility(View.GONE);
                radioButton.setVisibility(View.GONE);
            }
            // Checked state comes from the stored isActive flag, not from the last tap.
            if (userList.isActive.equalsIgnoreCase("T")) {
                radioButton.setChecked(true);
            }
            layout.addView(child);
        }
    }

    /**
     * Header color dialog. It shows the two stored colors as swatches and offers a reset and two
     * pickers; every path other than the close button ends by reopening this dialog, so the
     * swatches are read from the database again.
     */
    private void showColorDialog() {
        final Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_headar_color);
        // Not cancelable, so back or an outside touch cannot close it; leaving goes through the
        // close button, which restarts HomeActivity, or through a picker.
        dialog.setCancelable(false);
        ImageView img_color_picker1 = (ImageView) dialog.findViewById(R.id.img_color_picker1);
        ImageView img_color_picker2 = (ImageView) dialog.findViewById(R.id.img_color_picker2);

        TextView txt_set_to_app_default = (TextView) dialog.findViewById(R.id.txt_set_to_app_default);
        TextView txt_color1 = (TextView) dialog.findViewById(R.id.txt_color1);
        TextView txt_color2 = (TextView) dialog.findViewById(R.id.txt_color2);

        DataHelper dataHelper = new DataHelper(getActivity());
        ArrayList<Setting> setting = dataHelper.getSetting();
        try {
            // Both swatches come from the last settings row; an unreadable color string or an
            // empty list is caught and leaves the layout colors.
            int color1 = Color.parseColor(setting.get(setting.size() - 1).color1.toString());
            int color2 = Color.parseColor(setting.get(setting.size() - 1).color2.toString());
            txt_color1.setBackgroundColor(color1);
            txt_color2.setBackgroundColor(color2);
        } catch (Exception e) {
            e.printStackTrace();
        }


        txt_set_to_app_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the built-in default pair for color1 and color2 and reopens the dialog to
                // show it.
                dataHelper.updateColorHeader("#0C0048", "#C00000");
                dialog.dismiss();
                showColorDialog();
            }
        });

        img_color_picker1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker dialog is created before this one is dismissed; each picker reopens
                // this dialog from its own close button.
                showColorPickerOne();
                dialog.dismiss();
            }
        });

        img_color_picker2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorPickerTwo();
                dialog.dismiss();
            }
        });
        Button btn_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The activity is finished and HomeActivity started again so the new header colors
                // are drawn everywhere.
                getActivity().finish();
                startActivity(new Intent(getActivity(), HomeActivity.class));
            }
        });
        dialog.show();
    }

    /**
     * Color picker for the first header color. The wheel is linked to its saturation/value,
     * opacity, saturation and value bars, and the chosen color is saved on close.
     */
    private void showColorPickerOne() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_color_picker_one);
        final ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        SVBar svBar = (SVBar) dialog.findViewById(R.id.svbar);
        OpacityBar opacityBar = (OpacityBar) dialog.findViewById(R.id.opacitybar);
        SaturationBar saturationBar = (SaturationBar) dialog.findViewById(R.id.saturationbar);
        ValueBar valueBar = (ValueBar) dialog.findViewById(R.id.valuebar);

        // Linking the bars makes each one follow and adjust the wheel's current color.
        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);

        //To get the color
        picker.getColor();

        //To set the old selected color u can do it like this
        picker.setOldCenterColor(picker.getColor());
        // The change listener is empty; the chosen color is read only once, from getColor(), when
        // the close button is tapped.
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int selectedColor) {
            }
        });
        picker.setShowOldCenterColor(false);
        final DataHelper dataHelper = new DataHelper(getActivity());

        Button btn_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Reads the settings again at close time so the comparison and the kept color2 use
                // the latest stored values.
                arrayListSetting = dataHelper.getSetting();
                try {
                    // ARGB hex without the alpha byte
                    String hexColor = String.format(Locale.US, "#%06x", picker.getColor() & 0xFFFFFF);
                    // Example: getColor() 0xFF3366CC gives "#3366cc". If the
                    // chosen color equals the current color2, the stored pair is written back
                    // unchanged, so this picker never makes color1 equal to color2.
                    if (hexColor.equalsIgnoreCase(arrayListSetting.get(arrayListSetting.size() - 1).color2)) {
                        // When the pick equals the current color2, the unchanged pair is written
                        // back rather than the pick.
                        dataHelper.updateColorHeader(arrayListSetting.get(arrayListSetting.size() - 1).color1, arrayListSetting.get(arrayListSetting.size() - 1).color2);
                    } else {
                        dataHelper.updateColorHeader(hexColor, arrayListSetting.get(arrayListSetting.size() - 1).color2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showColorDialog();
            }
        });
        dialog.show();
    }

    /**
     * Same picker for the second header color; it uses the same layout as the first picker and
     * keeps the stored color1 while replacing color2.
     */
    private void showColorPickerTwo() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_color_picker_one);
        final ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        SVBar svBar = (SVBar) dialog.findViewById(R.id.svbar);
        OpacityBar opacityBar = (OpacityBar) dialog.findViewById(R.id.opacitybar);
        SaturationBar saturationBar = (SaturationBar) dialog.findViewById(R.id.saturationbar);
        ValueBar valueBar = (ValueBar) dialog.findViewById(R.id.valuebar);

        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);

        //To get the color
        picker.getColor();

        //To set the old selected color u can do it like this
        picker.setOldCenterColor(picker.getColor());
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int selectedColor) {
            }
        });
        picker.setShowOldCenterColor(false);
        final DataHelper dataHelper = new DataHelper(getActivity());

        Button btn_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                arrayListSetting = dataHelper.getSetting();
                // ARGB hex without the alpha byte
                String hexColor = String.format(Locale.US, "#%06x", picker.getColor() & 0xFFFFFF);

                try {
                    // Mirror of the first picker: a pick equal to the stored color1 writes the
                    // unchanged pair back, otherwise color2 becomes the pick. Example: stored
                    // color1 "#3366cc" and a pick of 0xFF3366CC gives "#3366cc", which matches, so
                    // nothing changes. The color is formatted before the try, so only the database
                    // calls are guarded.
                    if (hexColor.equalsIgnoreCase(arrayListSetting.get(arrayListSetting.size() - 1).color1)) {
                        dataHelper.updateColorHeader(arrayListSetting.get(arrayListSetting.size() - 1).color1, arrayListSetting.get(arrayListSetting.size() - 1).color2);
                    } else {
                        dataHelper.updateColorHeader(arrayListSetting.get(arrayListSetting.size() - 1).color1, hexColor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showColorDialog();
            }
        });
        dialog.show();
    }

    /**
     * Start-page dialog: one of five radio buttons, saved as a plain string under "StartPages" in
     * "MST" preferences.
     */
    private void showStartPageDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.activity_start_page);

        Button btn_start_page = (Button) dialog.findViewById(R.id.btn_dialog_close);
        rbtn_start_page_enter_meds_taken = (RadioButton) dialog.findViewById(R.id.radio_btn_enter_meds_taken);
        rbtn_start_page_summary_page = (RadioButton) dialog.findViewById(R.id.radio_btn_summary_page);
        rbtn_start_page_calender_page = (RadioButton) dialog.findViewById(R.id.radio_btn_calender_page);
        rbtn_start_page_add_edit = (RadioButton) dialog.findViewById(R.id.radio_btn_add_edit);
        radio_btn_startup_page = (RadioButton) dialog.findViewById(R.id.radio_btn_startup_page);

        // Mode 0 is Context.MODE_PRIVATE, so this reads the same preferences file the save handler
        // writes.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MST", 0);
        String start_pages = sharedPreferences.getString("StartPages", "");
        // Matching ignores case. An empty or unknown value, including the "Startup Page" written
        // by the save handler, selects the startup-page button.
        if (start_pages.equalsIgnoreCase("Record Meds Taken")) {
            rbtn_start_page_enter_meds_taken.setChecked(true);
        } else if (start_pages.equalsIgnoreCase("Summary")) {
            rbtn_start_page_summary_page.setChecked(true);
        } else if (start_pages.equalsIgnoreCase("Calendar")) {
            rbtn_start_page_calender_page.setChecked(true);
        } else if (start_pages.equalsIgnoreCase("Add Meds")) {
            rbtn_start_page_add_edit.setChecked(true);
        } else {
            radio_btn_startup_page.setChecked(true);
        }

        btn_start_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String start_page = "";
                if (rbtn_start_page_enter_meds_taken.isChecked()) {
                    start_page = "Record Meds Taken";
                } else if (rbtn_start_page_summary_page.isChecked()) {
                    start_page = "Summary";
                } else if (rbtn_start_page_calender_page.isChecked()) {
                    start_page = "Calendar";
                } else if (rbtn_start_page_add_edit.isChecked()) {
                    start_page = "Add Meds";
                } else {
                    // When none of the first four buttons is checked, "Startup Page" is stored,
                    // which the branch above maps back to the same button.
                    start_page = "Startup Page";
                }

                SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                SharedPreferences.Editor edt = pref.edit();
                edt.putString("StartPages", start_page);
                // commit() writes synchronously; only the value is stored here, and nothing is
                // navigated.
                edt.commit();
            }
        });

        dialog.show();
    }


    /**
     * Meal-time dialog: eight tappable underlined time labels, filled from the last stored
     * meal-time row and saved together on close.
     */
    public void showDefineMealTimeDialog() {

        DataHelper dataHelper = new DataHelper(getActivity());
        ArrayList<DefineMealTime> arrayList_define_meal_time = new ArrayList<>();
        // The last row is taken as current; an empty result would throw at the first get below,
        // since these reads are not guarded.
        arrayList_define_meal_time = dataHelper.getDefineMealTime();

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_define_meal_time);

        Button btn_set_definemealTime = (Button) dialog.findViewById(R.id.btn_dialog_close);
        define_meal_time_breakfast = (TextView) dialog.findViewById(R.id.txt_breakfast_time);
        define_meal_time_lunch = (TextView) dialog.findViewById(R.id.txt_lunch_time);
        define_meal_time_dinner = (TextView) dialog.findViewById(R.id.txt_dinner_time);
        define_meal_time_evening = (TextView) dialog.findViewById(R.id.txt_evening_time);
        define_meal_time_bedtime = (TextView) dialog.findViewById(R.id.txt_bedtime_time);
        define_meal_time_mid_morning = (TextView) dialog.findViewById(R.id.txt_mid_morning_time);
        define_meal_time_mid_afternoon = (TextView) dialog.findViewById(R.id.txt_mid_afternoon_time);
        define_meal_time_custom = (TextView) dialog.findViewById(R.id.txt_custom_time);

        define_meal_time_breakfast.setPaintFlags(define_meal_time_breakfast.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        define_meal_time_lunch.setPaintFlags(define_meal_time_lunch.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        define_meal_time_dinner.setPaintFlags(define_meal_time_dinner.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        define_meal_time_evening.setPaintFlags(define_meal_time_evening.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        define_meal_time_bedtime.setPaintFlags(define_meal_time_bedtime.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        define_meal_time_mid_morning.setPaintFlags(define_meal_time_mid_morning.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        define_meal_time_mid_afternoon.setPaintFlags(define_meal_time_mid_afternoon.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        define_meal_time_custom.setPaintFlags(define_meal_time_custom.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Breakfast, lunch, dinner, bedtime, mid-morning and mid-afternoon are copied
        // unconditionally, so a null or empty stored value shows as blank text.
        define_meal_time_breakfast.setText(arrayList_define_meal_time.get(arrayList_define_meal_time.size() - 1).breakfast);
        define_meal_time_lunch.setText(arrayList_define_meal_time.get(arrayList_define_meal_time.size() - 1).lunch);
        define_meal_time_dinner.setText(arrayList_define_meal_time.get(arrayList_define_meal_time.size() - 1).dinner);
        define_meal_time_bedtime.setText(arrayList_define_meal_time.get(arrayList_define_meal_time.size() - 1).bedtime);
        // Evening is copied only when stored as non-null and non-empty; otherwise the label keeps
        // its text from the layout.
        if (arrayList_define_meal_time.get(arrayList_define_meal_time.size() - 1).evening != null && !arrayList_define_meal_time.get(arrayList_define_meal_time.size() - 1).evening.equalsIgnoreCase("")) {
            define_meal_time_evening.setText(arrayList_define_meal_time.get(arrayList_define_meal_time.size() - 1).evening);
        }
        define_meal_time_mid_morning.setText(arrayList_define_meal_time.get(arrayList_define_meal_time.size() - 1).mid_morning);
        define_meal_time_mid_afternoon.setText(arrayList_define_meal_time.get(arrayList_define_meal_time.size() - 1).mid_afternoon);
        // Custom is copied only when non-empty, leaving the layout text in place otherwise.
        if (!arrayList_define_meal_time.get(arrayList_define_meal_time.size() - 1).custom.equalsIgnoreCase("")) {
            define_meal_time_custom.setText(arrayList_define_meal_time.get(arrayList_define_meal_time.size() - 1).custom);
        }
        // Each label opens TimeDialog with itself as target, so the time chosen there is what the
        // save handler reads back from the label.
        define_meal_time_breakfast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TimePicker
                TimeDialog.showTimeDialog(define_meal_time_breakfast, getActivity());
            }
        });

        define_meal_time_lunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TimePicker
                TimeDialog.showTimeDialog(define_meal_time_lunch, getActivity());
            }
        });

        define_meal_time_dinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TimePicker
                TimeDialog.showTimeDialog(define_meal_time_dinner, getActivity());
            }
        });

        define_meal_time_evening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TimePicker
                TimeDialog.showTimeDialog(define_meal_time_evening, getActivity());
            }
        });

        define_meal_time_bedtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TimePicker
                TimeDialog.showTimeDialog(define_meal_time_bedtime, getActivity());
            }
        });

        define_meal_time_mid_morning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TimePicker
                TimeDialog.showTimeDialog(define_meal_time_mid_morning, getActivity());
            }
        });

        define_meal_time_mid_afternoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TimePicker
                TimeDialog.showTimeDialog(define_meal_time_mid_afternoon, getActivity());
            }
        });

        define_meal_time_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TimePicker
                TimeDialog.showTimeDialog(define_meal_time_custom, getActivity());
            }
        });

        btn_set_definemealTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DataHelper dataHelper = new DataHelper(getActivity());
                // Argument order is breakfast, lunch, dinner, bedtime, mid-morning, mid-afternoon,
                // custom, then evening last, unlike the order the labels are filled above.
                // Whatever text a label holds is saved, including layout text for evening or
                // custom.
                dataHelper.insertDefineMealTime(define_meal_time_breakfast.getText().toString(),
                        define_meal_time_lunch.getText().toString(),
                        define_meal_time_dinner.getText().toString(),
                        define_meal_time_bedtime.getText().toString(),
                        define_meal_time_mid_morning.getText().toString(),
                        define_meal_time_mid_afternoon.getText().toString(),
                        define_meal_time_custom.getText().toString(),
                        define_meal_time_evening.getText().toString());
            }
        });
        dialog.show();
    }


    /**
     * Shows the dialog_user layout with a close button that only dismisses it.
     */
    private void showUserDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_user);

        Button btnClose = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Start-of-week dialog with seven radio buttons for Monday to Sunday; the label text of the
     * selected one is saved through updateStartWeek.
     */
    private void showStartOfWorkWeekDialog() {

        final Dialog dialog = new Dialog(getActivity());
        DataHelper dataHelper = new DataHelper(getActivity());
        ArrayList<Setting> setting = dataHelper.getSetting();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_start_of_week);

        radioButton_monday = (RadioButton) dialog.findViewById(R.id.radio_btn1);
        // Listeners are attached before the stored value is restored, so the setChecked calls
        // below also run onCheckedChanged.
        radioButton_monday.setOnCheckedChangeListener(this);
        radioButton_tuesday = (RadioButton) dialog.findViewById(R.id.radio_btn2);
        radioButton_tuesday.setOnCheckedChangeListener(this);
        radioButton_wednesday = (RadioButton) dialog.findViewById(R.id.radio_btn3);
        radioButton_wednesday.setOnCheckedChangeListener(this);
        radioButton_thurday = (RadioButton) dialog.findViewById(R.id.radio_btn4);
        radioButton_thurday.setOnCheckedChangeListener(this);
        radioButton_friday = (RadioButton) dialog.findViewById(R.id.radio_btn5);
        radioButton_friday.setOnCheckedChangeListener(this);
        radioButton_saturday = (RadioButton) dialog.findViewById(R.id.radio_btn6);
        radioButton_saturday.setOnCheckedChangeListener(this);
        radioButton_sunday = (RadioButton) dialog.findViewById(R.id.radio_btn7);
        radioButton_sunday.setOnCheckedChangeListener(this);
        try {
            // Compared against English day names ignoring case; any other value, including
            // "Sunday", an empty string or a null-safe mismatch, checks Sunday. An empty settings
            // list throws and is caught, leaving the layout state.
            if (setting.get(setting.size() - 1).week_start.equalsIgnoreCase("Monday")) {
                radioButton_monday.setChecked(true);
                radioButton_tuesday.setChecked(false);
                radioButton_wednesday.setChecked(false);
                radioButton_thurday.setChecked(false);
                radioButton_friday.setChecked(false);
                radioButton_saturday.setChecked(false);
                radioButton_sunday.setChecked(false);
            } else if (setting.get(setting.size() - 1).week_start.equalsIgnoreCase("Tuesday")) {
                radioButton_monday.setChecked(false);
                radioButton_tuesday.setChecked(true);
                radioButton_wednesday.setChecked(false);
                radioButton_thurday.setChecked(false);
                radioButton_friday.setChecked(false);
                radioButton_saturday.setChecked(false);
                radioButton_sunday.setChecked(false);
            } else if (setting.get(setting.size() - 1).week_start.equalsIgnoreCase("Wednesday")) {
                radioButton_monday.setChecked(false);
                radioButton_tuesday.setChecked(false);
                radioButton_wednesday.setChecked(true);
                radioButton_thurday.setChecked(false);
                radioButton_friday.setChecked(false);
                radioButton_saturday.setChecked(false);
                radioButton_sunday.setChecked(false);
            } else if (setting.get(setting.size() - 1).week_start.equalsIgnoreCase("Thursday")) {
                radioButton_monday.setChecked(false);
                radioButton_tuesday.setChecked(false);
                radioButton_wednesday.setChecked(false);
                radioButton_thurday.setChecked(true);
                radioButton_friday.setChecked(false);
                radioButton_saturday.setChecked(false);
                radioButton_sunday.setChecked(false);
            } else if (setting.get(setting.size() - 1).week_start.equalsIgnoreCase("Friday")) {
                radioButton_monday.setChecked(false);
                radioButton_tuesday.setChecked(false);
                radioButton_wednesday.setChecked(false);
                radioButton_thurday.setChecked(false);
                radioButton_friday.setChecked(true);
                radioButton_saturday.setChecked(false);
                radioButton_sunday.setChecked(false);
            } else if (setting.get(setting.size() - 1).week_start.equalsIgnoreCase("Saturday")) {
                radioButton_monday.setChecked(false);
                radioButton_tuesday.setChecked(false);
                radioButton_wednesday.setChecked(false);
                radioButton_thurday.setChecked(false);
                radioButton_friday.setChecked(false);
                radioButton_saturday.setChecked(true);
                radioButton_sunday.setChecked(false);
            } else {
                radioButton_monday.setChecked(false);
                radioButton_tuesday.setChecked(false);
                radioButton_wednesday.setChecked(false);
                radioButton_thurday.setChecked(false);
                radioButton_friday.setChecked(false);
                radioButton_saturday.setChecked(false);
                radioButton_sunday.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button btn_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DataHelper dataHelper = new DataHelper(getActivity());

                // The chain takes the first checked button from Monday to Saturday and otherwise
                // falls back to Sunday's label. The stored value is the button's label text, which
                // the restore step above compares with English day names.
                dataHelper.updateStartWeek(radioButton_monday.isChecked() ? radioButton_monday.getText().toString() :
                        radioButton_tuesday.isChecked() ? radioButton_tuesday.getText().toString() :
                                radioButton_wednesday.isChecked() ? radioButton_wednesday.getText().toString() :
                                        radioButton_thurday.isChecked() ? radioButton_thurday.getText().toString() :
                                                radioButton_friday.isChecked() ? radioButton_friday.getText().toString() :
                                                        radioButton_saturday.isChecked() ? radioButton_saturday.getText().toString() :
                                                                radioButton_sunday.getText().toString());
            }
        });
        dialog.show();

    }


    /**
     * Only calls through to the framework; the fragment does no work on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stopping halts the queue's dispatchers; setting it to null makes getRequestQueue build a
        // fresh queue if the fragment makes another request later.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Lazily creates a single Volley queue shared by both add-user requests, so repeated adds
     * reuse it instead of starting new dispatcher threads.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        return requestQueue;
    }


    /**
     * Mutual exclusion for the week buttons: when one becomes checked, the other six are cleared.
     * Those setChecked(false) calls run this method again with b false, which returns without
     * doing anything, so there is no further recursion.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Unchecking needs no action, since a newly checked button already clears the others.
        if (b) {
            if (compoundButton.getId() == R.id.radio_btn1) {
                radioButton_tuesday.setChecked(false);
                radioButton_wednesday.setChecked(false);
                radioButton_thurday.setChecked(false);
                radioButton_friday.setChecked(false);
                radioButton_saturday.setChecked(false);
                radioButton_sunday.setChecked(false);
            }
            if (compoundButton.getId() == R.id.radio_btn2) {
                radioButton_monday.setChecked(false);
                radioButton_wednesday.setChecked(false);
                radioButton_thurday.setChecked(false);
                radioButton_friday.setChecked(false);
                radioButton_saturday.setChecked(false);
                radioButton_sunday.setChecked(false);
            }
            if (compoundButton.getId() == R.id.radio_btn3) {
                radioButton_monday.setChecked(false);
                radioButton_tuesday.setChecked(false);
                radioButton_thurday.setChecked(false);
                radioButton_friday.setChecked(false);
                radioButton_saturday.setChecked(false);
                radioButton_sunday.setChecked(false);
            }
            if (compoundButton.getId() == R.id.radio_btn4) {
                radioButton_monday.setChecked(false);
                radioButton_tuesday.setChecked(false);
                radioButton_wednesday.setChecked(false);
                radioButton_friday.setChecked(false);
                radioButton_saturday.setChecked(false);
                radioButton_sunday.setChecked(false);
            }
            if (compoundButton.getId() == R.id.radio_btn5) {
                radioButton_monday.setChecked(false);
                radioButton_tuesday.setChecked(false);
                radioButton_wednesday.setChecked(false);
                radioButton_thurday.setChecked(false);
                radioButton_saturday.setChecked(false);
                radioButton_sunday.setChecked(false);

            }
            if (compoundButton.getId() == R.id.radio_btn6) {
                radioButton_monday.setChecked(false);
                radioButton_tuesday.setChecked(false);
                radioButton_wednesday.setChecked(false);
                radioButton_thurday.setChecked(false);
                radioButton_friday.setChecked(false);
                radioButton_sunday.setChecked(false);
            }
            if (compoundButton.getId() == R.id.radio_btn7) {
                radioButton_monday.setChecked(false);
                radioButton_tuesday.setChecked(false);
                radioButton_wednesday.setChecked(false);
                radioButton_thurday.setChecked(false);
                radioButton_friday.setChecked(false);
                radioButton_saturday.setChecked(false);
            }
        }
    }

    /**
     * Launches the system speech recognizer with the given request code; the result comes back to
     * this fragment's onActivityResult.
     */
    public void showGoogleInputDialog(int SPEECH_REQUEST_CODE) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Free-form model and the device's default locale, so the recognizer expects natural
        // speech in the user's language.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        try {
            // Without an installed recognizer, startActivityForResult throws
            // ActivityNotFoundException and only a short toast is shown.
            startActivityForResult(intent, SPEECH_REQUEST_CODE);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getContext(),
                    "Your device is not supported!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles only the add-user speech request; other request codes reach just the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SPEECH_REQUEST_USER_NAME) {
            if (resultCode == getActivity().RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);
                // The recognizer returns its matches as a list, with index 0 holding the top
                // match, which replaces the name field's text. userName is the field from the most
                // recently opened add-user dialog.
                userName.setText(result.get(0));
            }
        }
    }


    /**
     * Adds a user either locally or through the server. The flag "offlineAddUser", in any case,
     * stores the name with an empty server id; any other value POSTs the newest local ids and,
     * when the server answers with status 1, stores the name with the returned user_id.
     */
    private void addUser(Dialog dialog, String offlineAddUser) {
        if (offlineAddUser.equalsIgnoreCase("offlineAddUser")) {
            addUserConcept(dialog, "");
        } else {

            try {
                // The work is posted to the UI thread; the progress dialog and toasts below need
                // it, and the Volley callbacks are also delivered on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a network only an alert is shown; the dialog stays open and
                        // nothing is stored.
                        if (Alerts.isNetworkAvailable(getActivity())) {
                            progressDialog.setMessage("Saving Data....");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            String Url = Const.GET_MED_ID;
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String status = jsonObject.getString("status");
                                        // Both status and mid must be present. If either is
                                        // missing, or status is not an integer, the exception goes
                                        // to the catch below, which only logs it.
                                        String mid = jsonObject.getString("mid");
                                        Log.e("GetMedID RESPONSE", "GetMedID RESPONSE : " + response);
                                        // Status 1 is the only success path. Status 0 and any
                                        // other number dismiss the progress dialog without adding
                                        // the user, leaving the add-user dialog open.
                                        switch (Integer.parseInt(status)) {
                                            case 0:
                                                progressDialog.dismiss();
                                                break;
                                            case 1:
                                                mid = jsonObject.getString("mid");
                                                String user_id = jsonObject.getString("user_id");
                                                try {
                                                    // The user id sent back by the server becomes the
                                                    // new local user's id column. Failures here are
                                                    // caught so the progress dialog is still dismissed.
                                                    addUserConcept(dialog, user_id);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                progressDialog.dismiss();
                                                break;
                                            default:
                                                progressDialog.dismiss();
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Each Volley error type maps to its own toast; other error
                                    // types show none. The progress dialog is dismissed in every
                                    // case.
                                    if (error instanceof NetworkError) {
                                        Toast.makeText(getActivity(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                                    } else if (error instanceof ServerError) {
                                        Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                                    } else if (error instanceof AuthFailureError) {
                                        Toast.makeText(getActivity(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                                    } else if (error instanceof ParseError) {
                                        Toast.makeText(getActivity(), "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
                                    } else if (error instanceof NoConnectionError) {
                                        Toast.makeText(getActivity(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                                    } else if (error instanceof TimeoutError) {
                                        Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                                    }
                                    progressDialog.dismiss();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    // Volley calls getParams when it builds the POST body. It
                                    // sends the stored login id as uid and the current highest
                                    // local ids of the Medicine, User and Test tables.
                                    Map<String, String> params = new HashMap<>();
                                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                                    String uid = sharedPreferences.getString("login_response_id", "");
                                    String mid_id = "";
                                    String user_id = "";
                                    String test_id = "";
                                    DataHelper dataHelper = new DataHelper(getActivity());
                                    try {
                                        // The database is opened for the three MAX(id) queries and
                                        // closed in finally, whether or not a query throws.
                                        dataHelper.open();
                                        mid_id = String.valueOf(dataHelper.getMaxId("SELECT MAX(id) FROM Medicine"));
                                        user_id = String.valueOf(dataHelper.getMaxId("SELECT MAX(id) FROM User"));
                                        test_id = String.valueOf(dataHelper.getMaxId("SELECT MAX(id) FROM Test"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        dataHelper.close();
                                    }

                                    // An id that came back empty or as the text "null" is sent as
                                    // an empty string.
                                    if (mid_id.equalsIgnoreCase("") || mid_id == null || mid_id.isEmpty() || mid_id.equals("null")) {
                                        mid_id = "";
                                    }

                                    if (user_id.equalsIgnoreCase("") || user_id == null || user_id.isEmpty() || user_id.equals("null")) {
                                        user_id = "";
                                    }

                                    if (test_id.equalsIgnoreCase("") || test_id == null || test_id.isEmpty() || test_id.equals("null")) {
                                        test_id = "";
                                    }
                                    params.put("uid", uid);
                                    params.put("mid", mid_id);
                                    params.put("user_id", user_id);
                                    params.put("test_id", test_id);
                                    return params;
                                }
                            };
                            // Requests go through the fragment's shared queue, which onDestroy
                            // stops.
                            getRequestQueue().add(stringRequest);
                        } else {
                            // Same offline handling as above: an alert, with no change to the
                            // data.
                            Alerts.showAlert("Please Check Your Network", getActivity());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores the typed name with the given server id (empty when offline) through addNewUser. On
     * success it closes the add-user dialog and, for a logged-in account, sends the same id POST
     * again.
     */
    private void addUserConcept(Dialog dialog, String id) {
        //Add to database
        DataHelper dataHelper = new DataHelper(getActivity());
        // The name is read from the field when this runs, so on the online path it is whatever the
        // field holds when the server answers.
        boolean isSuccess = dataHelper.addNewUser(userName.getText().toString(), id);
        if (isSuccess) {
            dialog.dismiss();
            Toast.makeText(getActivity(), "User added successfully", Toast.LENGTH_SHORT).show();
            try {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                String login_id = sharedPreferences.getString("login_response_id", "");
                //Sync with Online Database

                if (login_id == null || login_id.isEmpty() || login_id.equals("null")) {

                } else {
                    // Runs only when a login id is stored. On the online path addUser has already
                    // POSTed once, so a second request follows here; its reply is parsed only to
                    // dismiss the progress dialog.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Alerts.isNetworkAvailable(getActivity())) {
                                progressDialog.setMessage("Saving Data....");
                                progressDialog.setCancelable(true);
                                progressDialog.show();
                                String Url = Const.GET_MED_ID;
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            String status = jsonObject.getString("status");
                                            String mid = jsonObject.getString("mid");
                                            Log.e("GetMedID RESPONSE", "GetMedID RESPONSE : " + response);
                                            // Every status value, including 1, only dismisses the
                                            // progress dialog; nothing from this reply is stored.
                                            switch (Integer.parseInt(status)) {
                                                case 0:
                                                    progressDialog.dismiss();
                                                    break;
                                                case 1:
                                                    mid = jsonObject.getString("mid");
                                                    String user_id = jsonObject.getString("user_id");

                                                    progressDialog.dismiss();
                                                    break;
                                                default:
                                                    progressDialog.dismiss();
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Any error only dismisses the progress dialog, with no
                                        // toast, since the user was already added locally.
                                        progressDialog.dismiss();
                                    }
                                }) {
                                    // Builds the same body as addUser: login id as uid and the
                                    // highest local Medicine, User and Test ids, now including the
                                    // user just added.
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<>();
                                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                                        String uid = sharedPreferences.getString("login_response_id", "");
                                        String mid = "";
                                        String user_id = "";
                                        String test_id = "";
                                        DataHelper dataHelper = new DataHelper(getActivity());
                                        try {
                                            dataHelper.open();
                                            mid = String.valueOf(dataHelper.getMaxId("SELECT MAX(id) FROM Medicine"));
                                            user_id = String.valueOf(dataHelper.getMaxId("SELECT MAX(id) FROM User"));
                                            test_id = String.valueOf(dataHelper.getMaxId("SELECT MAX(id) FROM Test"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            dataHelper.close();
                                        }

                                        if (mid.equalsIgnoreCase("") || mid == null || mid.isEmpty() || mid.equals("null")) {
                                            mid = "";
                                        }

                                        if (user_id.equalsIgnoreCase("") || user_id == null || user_id.isEmpty() || user_id.equals("null")) {
                                            user_id = "";
                                        }

                                        if (test_id.equalsIgnoreCase("") || test_id == null || test_id.isEmpty() || test_id.equals("null")) {
                                            test_id = "";
                                        }
                                        params.put("uid", uid);
                                        params.put("mid", mid);
                                        params.put("user_id", user_id);
                                        params.put("test_id", test_id);
                                        return params;
                                    }
                                };
                                // Queued on the shared queue after the local insert has succeeded.
                                getRequestQueue().add(stringRequest);
                            } else {
                                Alerts.showAlert("Please Check Your Network", getActivity());
                            }
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // If addNewUser returns false, the dialog stays open with the typed name, the keyboard
            // is hidden and a generic toast is shown.
            KeyBordUtils.hideSoftKeyboard(getActivity());
            Toast.makeText(getActivity(), "Something went wrong !", Toast.LENGTH_SHORT).show();
        }
    }


}
