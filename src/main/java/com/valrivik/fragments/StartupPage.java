/*
 * Builds the home dashboard fragment that HomeActivity hosts. It shows today's scheduled medicine
 * count from the local database and sends taps on its tiles to other screens through
 * HomeActivity.onFragmentSelected. Its layout changes for new users, for the stored menu mode and
 * for active subscriptions. A nine-panel quick guide covers the main scroll view; Next links step
 * through it and tvCancel closes it. A vitals dialog collects readings and writes one Test row per
 * filled field. When a login id is stored, it first posts to the server for a test id; otherwise
 * it writes the rows at once. Both posts share one lazily created Volley queue, which onDestroy
 * stops, and one ProgressDialog covers every wait.
 */
package com.valrivik.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.modules.Setting;
import com.valrivik.modules.Test;
import com.valrivik.utils.Alerts;
import com.valrivik.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.valrivik.utils.Const;

/**
 * Nearly every listener casts getActivity() to HomeActivity, so this fragment must be attached to
 * that activity. Under any other host, the first such tap throws ClassCastException.
 */
public class StartupPage extends Fragment {
    /**
     * Static, so all instances share it, and it holds the activity from the most recent
     * onCreateView. The health card listener and the save request toasts read it instead of
     * calling getActivity().
     */
    static Context ctx;
    LinearLayout ll_calendar_view, ll_summary_view, ll_medicine_taken_view, ll_medicine_scheduled_view, ll_enter_vitals_view;
    RelativeLayout additional_row, siteLinkLayout, third_row, title_bar4, whatsNew;
    TextView reminder_text, message, message1, message2, add_new_reminder, enterVitals, enterAddMeds, txt_time_test, quick_guide, tvCancel;
    EditText ed_pb_low, ed_pb_high, ed_glucose, new_amount, ed_weight, ed_plus_rate, ed_spo2, ed_temp, ed_pain;
    Button healthCardBtn;

    LinearLayout scheduleOptionsContainer, guide_view;
    ScrollView main_view;
    DataHelper dataHelper;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    /**
     * Today's schedule as loaded in onCreateView; only its size is used, to fill the scheduled
     * count.
     */
    ArrayList<ScheduledMeds> sched_count_array = new ArrayList<>();
    int timesDaily = 0;
    int checkEveryHour = 0;
    int days = 365;
    int color2;
    boolean toggled_schedule_options = false;
    boolean is_onload = true;
    boolean isRefreshingSched = false;

    /**
     * One dialog instance is reused by the cancel button, the save button, addTest and
     * addTestUseID. Each caller sets its own message before showing it, so the text always matches
     * the latest wait.
     */
    ProgressDialog progressDialog;

    /**
     * Shared by both save requests; created on first use and stopped in onDestroy.
     */
    RequestQueue sharedRequestQueue;

    /**
     * Inflates the layout, then in one pass finds views, attaches listeners and sets visibility.
     * Order matters in places: the subscription checks at the end can show rows that the new-user
     * branch hid earlier.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_startup_page, container, false);

        // Created before any listener that shows it is attached, so every save or cancel path
        // finds it ready.
        progressDialog = new ProgressDialog(getActivity());

        // Turns the notification setting on for the current user id each time this page's view is
        // created, not only on first launch.
        dataHelper = new DataHelper(getActivity());
        dataHelper.updateUserNotification(ConfigSetting.id, "on");


        // The return values of these two lookups are not kept by this fragment.
        dataHelper.getPrimaryDoctor();
        dataHelper.getPrimaryPharmacy();


        // Must be assigned before the health card listener or any request callback that reads ctx
        // can fire.
        ctx = getActivity();

        whatsNew = (RelativeLayout) rootView.findViewById(R.id.whatsNew);
        healthCardBtn = (Button) rootView.findViewById(R.id.healthCardBtn);
        main_view = rootView.findViewById(R.id.main_view);
        guide_view = rootView.findViewById(R.id.guide_view);
        ll_calendar_view = (LinearLayout) rootView.findViewById(R.id.ll_calendar_view);
        additional_row = (RelativeLayout) rootView.findViewById(R.id.additional_row);

        // Uses ctx rather than getActivity(); both refer to the same activity while this view is
        // alive.
        healthCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) ctx).onFragmentSelected("Public Health Card");
            }
        });

        // Highlights the matching main menu entry before switching screens, so the menu state
        // follows the tile tap.
        ll_calendar_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).highlightMainMenu("Calendar");
                ((HomeActivity) getActivity()).onFragmentSelected("Calendar");
            }
        });

        ll_summary_view = rootView.findViewById(R.id.ll_summary_view);
        ll_summary_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).highlightMainMenu("Summary");
                ((HomeActivity) getActivity()).onFragmentSelected("Summary");
            }
        });


        // Starts at 0 and is replaced below only when today's schedule has entries.
        TextView scheduleCount = rootView.findViewById(R.id.scheduled_count);
        scheduleCount.setText("0");

        // The query uses the current user id and the date shown in HomeActivity's header, so the
        // count follows the header date rather than the device clock.
        sched_count_array = dataHelper.getScheduleForToday(QueryBuilder.getScheduleTodayQuery(ConfigSetting.id, ((HomeActivity) getActivity()).getHeaderDate()));

        message1 = (TextView) rootView.findViewById(R.id.message1);

        message = (TextView) rootView.findViewById(R.id.message);

        // There are three outcomes. Entries found shows the count, for example 3 entries shows
        // "3". An empty schedule for a new user hides the count and shows the add-medication
        // prompt. An empty schedule for anyone else leaves "0" with the layout's own messages.
        if (sched_count_array.size() > 0) {
            scheduleCount.setText(String.valueOf(sched_count_array.size()));
        } else {
            if (isNewUser()) {
                message.setText("Your schedule is empty");
                scheduleCount.setVisibility(View.INVISIBLE);
                message1.setText("Let's add your medication");
            }
        }

        // The message, message1 and scheduleCount views all set isQuickViewOn and open Record Meds
        // Taken, so together they act as one tap target.
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).isQuickViewOn = true;
                ((HomeActivity) getActivity()).onFragmentSelected("Record Meds Taken");
            }
        });

        message1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).isQuickViewOn = true;
                ((HomeActivity) getActivity()).onFragmentSelected("Record Meds Taken");
            }
        });

        scheduleCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).isQuickViewOn = true;
                ((HomeActivity) getActivity()).onFragmentSelected("Record Meds Taken");
            }
        });

        // Runs the same query a second time. The two tile listeners below capture this list, so it
        // reflects the schedule when the view was created, not when the tile is tapped.
        final ArrayList taken_count_array = dataHelper.getScheduleForToday(QueryBuilder.getScheduleTodayQuery(ConfigSetting.id, ((HomeActivity) getActivity()).getHeaderDate()));


        ll_medicine_taken_view = rootView.findViewById(R.id.ll_medicine_taken_view);
        ll_medicine_taken_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((HomeActivity) getActivity()).isQuickViewOn = true;
                // New users always reach Record Meds Taken, even with an empty list. Other users
                // get a toast instead when the captured list is empty.
                if (isNewUser()) {
                    ((HomeActivity) getActivity()).highlightMainMenu("TimeTaken");
                    ((HomeActivity) getActivity()).onFragmentSelected("Record Meds Taken");
                } else if (taken_count_array.size() > 0) {
                    ((HomeActivity) getActivity()).highlightMainMenu("TimeTaken");
                    ((HomeActivity) getActivity()).onFragmentSelected("Record Meds Taken");
                } else {
                    Toast.makeText(getActivity(), "There's no medicine to display.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Unlike the taken tile, this one has no new-user bypass: an empty captured list always
        // gives the toast. Only this path sets view_scheduled_med on the activity before
        // navigating.
        ll_medicine_scheduled_view = rootView.findViewById(R.id.ll_medicine_scheduled_view);
        ll_medicine_scheduled_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taken_count_array.size() > 0) {
                    ((HomeActivity) getActivity()).view_scheduled_med = true;
                    ((HomeActivity) getActivity()).highlightMainMenu("TimeTaken");
                    ((HomeActivity) getActivity()).onFragmentSelected("Record Meds Taken");
                } else {
                    Toast.makeText(getActivity(), "There's no medicine to display.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only one of enterVitals and enterAddMeds ends up visible; menu_mode picks which one near
        // the end of this method.
        enterVitals = (TextView) rootView.findViewById(R.id.enterVitals);
        enterVitals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).onFragmentSelected("Daily Vitals");
            }
        });

        enterAddMeds = (TextView) rootView.findViewById(R.id.enterAddMeds);
        enterAddMeds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).onFragmentSelected("Add Meds");
            }
        });

        // Hidden for new users further down, so only established users see this shortcut to the
        // new medication pages.
        add_new_reminder = (TextView) rootView.findViewById(R.id.add_new_reminder);
        add_new_reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).highlightMainMenu("AddMeds");
                ((HomeActivity) getActivity()).onFragmentSelected("New Med Slide Page");


            }
        });

        // Swaps the main scroll view for the guide overlay and asks the activity to hide its
        // toolbar; tvCancel reverses both.
        quick_guide = (TextView) rootView.findViewById(R.id.quick_guide);
        quick_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_view.setVisibility(View.GONE);
                guide_view.setVisibility(View.VISIBLE);
                ((HomeActivity) getActivity()).hideShowToolbar(false);
            }
        });

        // Final locals so the step listeners below can capture them. tvCancel leaves qg01 visible
        // and the rest gone, and that is the state the next opening of the guide starts from.
        final RelativeLayout qg01 = rootView.findViewById(R.id.qg01);
        final RelativeLayout qg02 = rootView.findViewById(R.id.qg02);
        final RelativeLayout qg03 = rootView.findViewById(R.id.qg03);
        final RelativeLayout qg04 = rootView.findViewById(R.id.qg04);
        final RelativeLayout qg05 = rootView.findViewById(R.id.qg05);
        final RelativeLayout qg06 = rootView.findViewById(R.id.qg06);
        final RelativeLayout qg07 = rootView.findViewById(R.id.qg07);
        final RelativeLayout qg08 = rootView.findViewById(R.id.qg08);
        final RelativeLayout qg09 = rootView.findViewById(R.id.qg09);


        tvCancel = rootView.findViewById(R.id.tvCancel);
        // Central close routine for the guide. Every Skip link and the last Next link call
        // performClick on it, so restoring the main view, the toolbar and the panels happens in
        // one place.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_view.setVisibility(View.VISIBLE);
                guide_view.setVisibility(View.GONE);
                ((HomeActivity) getActivity()).hideShowToolbar(true);

                // Resets the guide to its first panel so that a later open starts from the
                // beginning instead of the last panel seen.
                qg01.setVisibility(View.VISIBLE);
                qg02.setVisibility(View.GONE);
                qg03.setVisibility(View.GONE);
                qg04.setVisibility(View.GONE);
                qg05.setVisibility(View.GONE);
                qg06.setVisibility(View.GONE);
                qg07.setVisibility(View.GONE);
                qg08.setVisibility(View.GONE);
                qg09.setVisibility(View.GONE);

            }
        });

        // Get started moves from qg01 to qg02. After that, each tvNextQgN hides panel N and shows
        // panel N+1; for example, tvNextQg4 hides qg04 and shows qg05.
        TextView tv_getstarted = rootView.findViewById(R.id.tv_getstarted);
        tv_getstarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qg01.setVisibility(View.GONE);
                qg02.setVisibility(View.VISIBLE);
            }
        });

        // Skip on panels 2 to 8 closes the whole guide through tvCancel rather than moving one
        // step.
        TextView tvSkipQg2 = rootView.findViewById(R.id.tvSkipQg2);
        tvSkipQg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCancel.performClick();
            }
        });

        TextView tvNextQg2 = rootView.findViewById(R.id.tvNextQg2);
        tvNextQg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qg02.setVisibility(View.GONE);
                qg03.setVisibility(View.VISIBLE);
            }
        });


        TextView tvSkipQg3 = rootView.findViewById(R.id.tvSkipQg3);
        tvSkipQg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCancel.performClick();
            }
        });

        TextView tvNextQg3 = rootView.findViewById(R.id.tvNextQg3);
        tvNextQg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qg03.setVisibility(View.GONE);
                qg04.setVisibility(View.VISIBLE);
            }
        });

        TextView tvSkipQg4 = rootView.findViewById(R.id.tvSkipQg4);
        tvSkipQg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCancel.performClick();
            }
        });

        TextView tvNextQg4 = rootView.findViewById(R.id.tvNextQg4);
        tvNextQg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qg04.setVisibility(View.GONE);
                qg05.setVisibility(View.VISIBLE);
            }
        });

        TextView tvSkipQg5 = rootView.findViewById(R.id.tvSkipQg5);
        tvSkipQg5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCancel.performClick();
            }
        });

        TextView tvNextQg5 = rootView.findViewById(R.id.tvNextQg5);
        tvNextQg5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qg05.setVisibility(View.GONE);
                qg06.setVisibility(View.VISIBLE);
            }
        });

        TextView tvSkipQg6 = rootView.findViewById(R.id.tvSkipQg6);
        tvSkipQg6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCancel.performClick();
            }
        });

        TextView tvNextQg6 = rootView.findViewById(R.id.tvNextQg6);
        tvNextQg6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qg06.setVisibility(View.GONE);
                qg07.setVisibility(View.VISIBLE);
            }
        });

        TextView tvSkipQg7 = rootView.findViewById(R.id.tvSkipQg7);
        tvSkipQg7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCancel.performClick();
            }
        });

        TextView tvNextQg7 = rootView.findViewById(R.id.tvNextQg7);
        tvNextQg7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qg07.setVisibility(View.GONE);
                qg08.setVisibility(View.VISIBLE);
            }
        });

        TextView tvSkipQg8 = rootView.findViewById(R.id.tvSkipQg8);
        tvSkipQg8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCancel.performClick();
            }
        });

        TextView tvNextQg8 = rootView.findViewById(R.id.tvNextQg8);
        tvNextQg8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qg08.setVisibility(View.GONE);
                qg09.setVisibility(View.VISIBLE);
            }
        });

        TextView tvSkipQg9 = rootView.findViewById(R.id.tvSkipQg9);
        tvSkipQg9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Next on the last panel has no further panel to show, so it closes the guide the same way
        // Skip does.
        TextView tvNextQg9 = rootView.findViewById(R.id.tvNextQg9);
        tvNextQg9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCancel.performClick();
            }
        });



        /**
         * Set user name here
         * */
        HomeActivity.user.setText(ConfigSetting.user_name);

        /**
         * Set me customize user name on initialization here
         * */
        SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);

        // A custom display name replaces the profile name only when that name equals "Me" ignoring
        // case, such as "me" or "ME". A non-empty me_custom_value must also be stored in the MST
        // preferences.
        String me_custom_value = pref.getString("me_custom_value", "");
        if (ConfigSetting.user_name.equalsIgnoreCase("Me") && !me_custom_value.equalsIgnoreCase("")) {
            HomeActivity.user.setText(me_custom_value);
        }

        // Pans the window instead of resizing it when a keyboard appears over this page.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        TextView webCoastLink = rootView.findViewById(R.id.webCoastLink);
        webCoastLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUrl("http://app-maker.example/mst/");
            }
        });

        TextView privacyLink = rootView.findViewById(R.id.privacyLink);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUrl("http://app-maker.example/privacy-policy/");
            }
        });

        // Shown only in the new-user branch below; for other users it keeps its layout visibility.
        Button new_add_med = rootView.findViewById(R.id.new_add_med);

        new_add_med.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onFragmentSelected("Add Meds");
            }
        });
        siteLinkLayout = rootView.findViewById(R.id.siteLinkLayout);
        ll_enter_vitals_view = rootView.findViewById(R.id.ll_enter_vitals_view);
        third_row = rootView.findViewById(R.id.third_row);

        reminder_text = (TextView) rootView.findViewById(R.id.reminder_text);
        message2 = rootView.findViewById(R.id.message2);

        View line_view = rootView.findViewById(R.id.line_view);

        // isNewUser means within 30 days of install. New users get the site link and the
        // add-medication button, and lose the reminder text, the add-reminder link and the third
        // row. Other users only get the divider line.
        if (isNewUser()) {
            siteLinkLayout.setVisibility(View.VISIBLE);
            new_add_med.setVisibility(View.VISIBLE);


            add_new_reminder.setVisibility(View.GONE);
            reminder_text.setVisibility(View.GONE);
            // This row can be shown again near the end if vitals are subscribed, because that
            // check runs after this branch.
            third_row.setVisibility(View.GONE);
            message2.setText("You can also enter your \nvitals to track your health");
        } else {
            line_view.setVisibility(View.VISIBLE);
        }

        ll_enter_vitals_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).onFragmentSelected("Daily Vitals");
            }
        });

        whatsNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onFragmentSelected("Whats New");
            }
        });


        // getCurrentFocus() returns null when no view has focus. The resulting exception is caught
        // and ignored, so in that case the keyboard is simply left as it is.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            // Do nothing
        }
        // Asks that the keyboard stay hidden when this page's window takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((HomeActivity) getActivity()).edit_med = null;
        ((HomeActivity) getActivity()).edit_med_id = 0;

        // menu_mode defaults to Standard when nothing is stored. Standard shows the Add Meds
        // shortcut and hides the health card button and the vitals shortcut. Any other value,
        // compared ignoring case, does the reverse.
        if (ctx.getSharedPreferences("MST", Context.MODE_PRIVATE).getString("menu_mode", "Standard").equalsIgnoreCase("Standard")) {
            healthCardBtn.setVisibility(View.GONE);
            enterAddMeds.setVisibility(View.VISIBLE);
            enterVitals.setVisibility(View.GONE);
        } else {
            healthCardBtn.setVisibility(View.VISIBLE);
            enterAddMeds.setVisibility(View.GONE);
            enterVitals.setVisibility(View.VISIBLE);
        }

        // Runs on every view creation, before the subscription checks below.
        dataHelper.deleteQueryAllData();

        // These checks only ever make rows visible. A row hidden earlier stays hidden unless its
        // own subscription check passes.
        if (dataHelper.PHCSubscribed()) {
            additional_row.setVisibility(View.VISIBLE);
        }

        if (dataHelper.VitalsSubscribed()) {
            third_row.setVisibility(View.VISIBLE);
        }


        return rootView;
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW. If no app can handle it, startActivity
     * throws ActivityNotFoundException, and this method does not catch it.
     */
    private void goToUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    /**
     * Creates the queue lazily on the first call, with the activity as context, so the fragment
     * must be attached when it is called. After onDestroy clears the field, the next call builds a
     * new queue.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getActivity());
        }
        return sharedRequestQueue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop() halts the queue's dispatcher threads. Clearing the field lets getRequestQueue
        // build a fresh queue if it is called again.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
            sharedRequestQueue = null;
        }
    }

    /**
     * Shows a dialog with two tabs. The basic and advance labels switch which container is
     * visible, and the close label dismisses the dialog.
     */
    private void showTimeTakenGuide() {
        final Dialog dialog = new Dialog(getActivity());
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_time_taken_guide);

        final TextView txtbasic = dialog.findViewById(R.id.txtbasic);
        final TextView txtadvance = dialog.findViewById(R.id.txtadvance);
        final TextView txtclose = dialog.findViewById(R.id.txtclose);

        final LinearLayout basic_container = dialog.findViewById(R.id.basic_container);
        final LinearLayout advance_container = dialog.findViewById(R.id.advance_container);

        txtbasic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basic_container.setVisibility(View.VISIBLE);
                advance_container.setVisibility(View.GONE);
            }
        });

        txtadvance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basic_container.setVisibility(View.GONE);
                advance_container.setVisibility(View.VISIBLE);
            }
        });

        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Both checkboxes are hidden with GONE right after lookup. Their listeners store "done"
        // under a key for each tab, whatever the new checked state is, commit synchronously and
        // close the dialog.
        CheckBox chkHideTimeTakeGuideBasic = dialog.findViewById(R.id.chkHideTimeTakeGuideBasic);
        chkHideTimeTakeGuideBasic.setVisibility(View.GONE);
        chkHideTimeTakeGuideBasic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("show_time_taken_guide_basic", "done");
                editor.commit();
                dialog.dismiss();
            }
        });

        CheckBox chkHideTimeTakeGuideAdvance = dialog.findViewById(R.id.chkHideTimeTakeGuideAdvance);
        chkHideTimeTakeGuideAdvance.setVisibility(View.GONE);
        chkHideTimeTakeGuideAdvance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("show_time_taken_guide_advance", "done");
                editor.commit();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens a 12-hour time picker set to the current time and writes the chosen time into the
     * given TextView as h:mm followed by AM or PM.
     */
    private void showTimeDialog(final TextView textView) {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // Converts the picker's 0 to 23 hour. 0 becomes 12 AM, 1 to 11 stay AM, 12 stays
                // 12 PM, and 13 to 23 drop by 12 and become PM. For example, 13:05 gives "1:05 PM"
                // and 0:30 gives "12:30 AM".
                String strTime = "AM";

                if (selectedHour > 12) {
                    strTime = "PM";
                    selectedHour -= 12;
                } else if (selectedHour == 0) {
                    selectedHour += 12;
                } else if (selectedHour == 12) {
                    strTime = "PM";
                }

                // Minutes below 10 get a leading zero, so 7 becomes "07"; hours are never padded,
                // so 9 AM shows as "9:07 AM".
                String strMinute = selectedMinute < 10 ? "0" + selectedMinute : String.valueOf(selectedMinute);
                textView.setText(selectedHour + ":" + strMinute + " " + strTime);
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();

    }

    /**
     * Builds the vitals dialog and binds its views to the fragment's ed_* and txt_time_test
     * fields, which addTestUseID reads later. Calling this again rebinds those fields to the new
     * dialog.
     */
    protected void showTestDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_enter_test);
        Button btn_dialog_cancel = (Button) dialog.findViewById(R.id.btn_dialog_close);
        final Button btn_dialog_save = (Button) dialog.findViewById(R.id.btn_dialog_save);
        final TextView txt_enter_test = (TextView) dialog.findViewById(R.id.txt_enter_test);
        txt_enter_test.setPaintFlags(txt_enter_test.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Link to past readings: it closes the dialog and opens Summary with both the test and
        // vitals flags set on the activity.
        txt_enter_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((HomeActivity) getActivity()).showTestSummary = true;
                ((HomeActivity) getActivity()).showSummaryVitals = true;
                ((HomeActivity) getActivity()).onFragmentSelected("Summary");
            }
        });

        txt_time_test = (TextView) dialog.findViewById(R.id.txt_time_test);
        // The time label starts at the current time in DateUtil's format. Tapping it opens the
        // picker, which overwrites it with an h:mm AM/PM string that is stored as each row's time.
        SimpleDateFormat df = new SimpleDateFormat(DateUtil.getTimeFormat());
        Date date = new Date();
        String formattedDate = df.format(date).toString();
        txt_time_test.setText(formattedDate);
        txt_time_test.setPaintFlags(txt_time_test.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ed_pb_low = (EditText) dialog.findViewById(R.id.ed_pb_low);
        ed_pb_high = (EditText) dialog.findViewById(R.id.ed_pb_high);
        ed_glucose = (EditText) dialog.findViewById(R.id.ed_glucose);
        ed_weight = (EditText) dialog.findViewById(R.id.ed_weight);
        ed_plus_rate = (EditText) dialog.findViewById(R.id.ed_plus_rate);
        ed_spo2 = (EditText) dialog.findViewById(R.id.ed_spo2);
        ed_temp = (EditText) dialog.findViewById(R.id.ed_temp);
        ed_pain = (EditText) dialog.findViewById(R.id.ed_pain);
        txt_time_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog(txt_time_test);
            }
        });

        // With a stored login id, the progress dialog shows for 3 seconds. Either way, the entry
        // dialog closes at once and no reading is saved.
        btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                    String login_response_id = pref.getString("login_response_id", "");
                    // Logged in means login_response_id is neither empty nor the literal text
                    // "null"; the default "" counts as not logged in.
                    if (!login_response_id.isEmpty() && !login_response_id.equals("null")) {

                        progressDialog.setMessage("Please Wait Updating Data...");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        // Handler() with no argument binds to the current thread's looper. Click
                        // listeners run on the main thread, so the delayed runnable runs there
                        // too.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 3000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });

        btn_dialog_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                    String login_response_id = pref.getString("login_response_id", "");
                    // When logged in, this shows progress, waits 3000 ms, then calls addTest with
                    // an empty mode, which gets a test id from the server before writing.
                    // Otherwise addTest runs at once in offline mode and the rows get an empty id.
                    if (!login_response_id.isEmpty() && !login_response_id.equals("null")) {
                        progressDialog.setMessage("Please Wait Updating Data...");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // The progress dialog is closed first. addTest shows it again with
                                // "Saving Data...." when the network is available.
                                addTest(dialog, "");
                            }
                        }, 3000);
                    } else {
                        addTest(dialog, "offlineAddTest");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();

    }

    /**
     * Mode "offlineAddTest", compared ignoring case, writes the readings locally with no server id
     * and opens Summary. Any other mode posts to Const.GET_MED_ID and writes only after a status 1
     * response.
     */
    private void addTest(final Dialog dialog, String mode) {

        if (mode.equalsIgnoreCase("offlineAddTest")) {
            addTestUseID(dialog, "");

            ((HomeActivity) getActivity()).showTestSummary = true;
            ((HomeActivity) getActivity()).showSummaryVitals = true;
            ((HomeActivity) getActivity()).onFragmentSelected("Summary");


        } else {
            try {
                // The request is built and queued inside runOnUiThread. When called from the
                // Handler above, the code is already on the main thread, so the runnable runs
                // immediately.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a network, the user sees an alert, the entry dialog stays open
                        // and nothing is written.
                        if (Alerts.isNetworkAvailable(getActivity())) {
                            progressDialog.setMessage("Saving Data....");
                            progressDialog.setCancelable(true);
                            progressDialog.show();

                            StringRequest postrequest = new StringRequest(Request.Method.POST, Const.GET_MED_ID,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                // status arrives as a string and is parsed to an
                                                // int. A missing key or a non-numeric value throws,
                                                // which the catch below reports, and nothing is
                                                // saved.
                                                int status = Integer.parseInt(jsonObject.getString("status"));
                                                // Read before the switch, so a response without
                                                // "mid" throws here and is reported as a parsing
                                                // error, even when status is 1.
                                                String mid = jsonObject.getString("mid");

                                                Log.e("GetMedID RESPONSE", "GetMedID RESPONSE : " + response);

                                                // Status 0 and any value other than 1 only close the
                                                // progress dialog; the entry dialog stays open and
                                                // nothing is saved. Status 1 also needs "user_id"
                                                // and "test_id"; if either is missing, the outer
                                                // catch shows the parsing toast.
                                                switch (status) {
                                                    case 0:
                                                        progressDialog.dismiss();
                                                        break;

                                                    case 1:

                                                        mid = jsonObject.getString("mid");
                                                        String user_id = jsonObject.getString("user_id");
                                                        String test_id = jsonObject.getString("test_id");


                                                        progressDialog.dismiss();

                                                        try {
                                                            // Passes the server's test_id so the first reading
                                                            // written carries it. Navigation to Summary runs
                                                            // only if addTestUseID returns without throwing.
                                                            addTestUseID(dialog, test_id);

                                                            ((HomeActivity) getActivity()).showTestSummary = true;
                                                            ((HomeActivity) getActivity()).showSummaryVitals = true;
                                                            ((HomeActivity) getActivity()).onFragmentSelected("Summary");

                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                        break;

                                                    default:
                                                        progressDialog.dismiss();
                                                        break;
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                progressDialog.dismiss();
                                                Toast.makeText(ctx, "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    // Picks a message from the Volley error subclass. NetworkError
                                    // and AuthFailureError share the connection text, and an error
                                    // of any other type leaves message null.
                                    String message = null;
                                    if (error instanceof NetworkError) {
                                        message = "Cannot connect to Internet...Please check your connection!";
                                    } else if (error instanceof ServerError) {
                                        message = "The server could not be found. Please try again after some time!!";
                                    } else if (error instanceof AuthFailureError) {
                                        message = "Cannot connect to Internet...Please check your connection!";
                                    } else if (error instanceof ParseError) {
                                        message = "Parsing error! Please try again after some time!!";
                                    } else if (error instanceof TimeoutError) {
                                        message = "Connection TimeOut! Please check your internet connection.";
                                    }
                                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();

                                    progressDialog.dismiss();
                                }
                            }) {
                                // Volley calls this when it encodes the POST body. It sends the
                                // stored login id as uid, plus the highest local ids of the
                                // Medicine, User and Test tables.
                                @Override
                                protected Map<String, String> getParams() {

                                    Map<String, String> params = new HashMap<String, String>();

                                    SharedPreferences medProfile = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                                    String uid = medProfile.getString("login_response_id", "");
                                    String mid = "";
                                    String user_id = "";
                                    String test_id = "";
                                    // Replaces the fragment's dataHelper field with a new
                                    // instance, opened around the three MAX(id) queries and closed
                                    // in finally. Later uses of the field go to this instance.
                                    dataHelper = new DataHelper(getActivity());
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

                                    // A value that is empty or the text "null" is sent as an empty
                                    // string. If a query throws, the values not yet read keep
                                    // their initial "". A Test table maximum of 42, for example,
                                    // is sent as "42".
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
                            // 30000 ms timeout, Volley's default retry count and a backoff
                            // multiplier of 1.0, so each retry waits the same 30 seconds.
                            postrequest.setRetryPolicy(new DefaultRetryPolicy(
                                    30000, //30 Sec
                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    1.0f));
                            // One request queue is shared by every save on this fragment.
                            RequestQueue requestQueue = getRequestQueue();
                            requestQueue.add(postrequest);

                        } else {
                            Alerts.showAlert("Please Check Your Network", getActivity());
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes one Test row for each filled field, in this order: blood pressure, glucose, weight,
     * pulse rate, SpO2, temperature, pain. All rows share the same date and time label, but each
     * gets its own timestamp from a fresh Date.
     */
    private void addTestUseID(Dialog dialog, String test_id) {
        SimpleDateFormat df_date = new SimpleDateFormat("MMM dd yyyy");
        SimpleDateFormat df_time = new SimpleDateFormat(DateUtil.getTimeFormat());
        SimpleDateFormat df_timestamp = new SimpleDateFormat(DateUtil.getTimeStampFormat());

        Test test;
        // isTestIdUnused stays true until the first row is inserted. Only that first row receives
        // test_id; every later row in the same save gets "". For example, with weight and pulse
        // filled in, weight gets the id and pulse gets "".
        boolean result = false,
                isTestIdUnused = true;

        // Blood pressure needs both fields; one alone writes nothing for it. The value is stored
        // high/low, so high 120 and low 80 become "120/80". Because it is checked first, a filled
        // blood pressure always takes test_id.
        if ((ed_pb_low.getText().toString().length() > 0) && (ed_pb_high.getText().toString().length() > 0)) {
            test = new Test();
            test.date = df_date.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.timestamp = df_timestamp.format(new Date()).toString();
            test.uid = ConfigSetting.id;
            test.test = "Blood Pressure";
            test.result = ed_pb_high.getText().toString() + "/" + ed_pb_low.getText().toString();

            result = dataHelper.insertTest(test, test_id);
            isTestIdUnused = false;
        }
        // Only the raw text length is checked, so a field holding just spaces still counts as
        // filled and is stored exactly as typed.
        if (ed_glucose.getText().length() > 0) {

            test = new Test();
            test.date = df_date.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.timestamp = df_timestamp.format(new Date()).toString();
            test.uid = ConfigSetting.id;
            test.test = "Glucose";
            test.result = ed_glucose.getText().toString();
            if (isTestIdUnused) {
                result = dataHelper.insertTest(test, test_id);
                isTestIdUnused = false;
            } else {
                result = dataHelper.insertTest(test, "");

            }
        }
        if (ed_weight.getText().length() > 0) {

            test = new Test();
            test.date = df_date.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = df_timestamp.format(new Date()).toString();
            test.test = "Weight";
            test.result = ed_weight.getText().toString();
            if (isTestIdUnused) {
                result = dataHelper.insertTest(test, test_id);
                isTestIdUnused = false;
            } else {
                result = dataHelper.insertTest(test, "");

            }
        }
        if (ed_plus_rate.getText().length() > 0) {

            test = new Test();
            test.date = df_date.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = df_timestamp.format(new Date()).toString();
            test.test = "Pulse Rate";
            test.result = ed_plus_rate.getText().toString();
            if (isTestIdUnused) {
                result = dataHelper.insertTest(test, test_id);
                isTestIdUnused = false;
            } else {
                result = dataHelper.insertTest(test, "");
            }
        }
        if (ed_spo2.getText().length() > 0) {

            test = new Test();
            test.date = df_date.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = df_timestamp.format(new Date()).toString();
            test.test = "%SpO2";
            test.result = ed_spo2.getText().toString();
            if (isTestIdUnused) {
                result = dataHelper.insertTest(test, test_id);
                isTestIdUnused = false;
            } else {
                result = dataHelper.insertTest(test, "");
            }
        }
        if (ed_temp.getText().length() > 0) {

            test = new Test();
            test.date = df_date.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = df_timestamp.format(new Date()).toString();
            test.test = "Temp";
            test.result = ed_temp.getText().toString();
            if (isTestIdUnused) {
                result = dataHelper.insertTest(test, test_id);
                isTestIdUnused = false;
            } else {
                result = dataHelper.insertTest(test, "");
            }
        }
        if (ed_pain.getText().length() > 0) {

            test = new Test();
            test.date = df_date.format(new Date()).toString();
            test.time = txt_time_test.getText().toString();
            test.uid = ConfigSetting.id;
            test.timestamp = df_timestamp.format(new Date()).toString();
            test.test = "Pain";
            test.result = ed_pain.getText().toString();
            if (isTestIdUnused) {
                result = dataHelper.insertTest(test, test_id);
                isTestIdUnused = false;
            } else {
                result = dataHelper.insertTest(test, "");
            }
        }

        // result holds the return value of the last insert only. If glucose and pain are filled,
        // pain's insert decides. With no field filled it stays false, and only the final dismiss
        // runs.
        if (result) {
            dialog.dismiss();

            try {
                SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                String login_response_id = pref.getString("login_response_id", "");
                // When logged in, a second POST to the same endpoint is queued after the local
                // write, with parameters read fresh from the database.
                if (login_response_id != null && !login_response_id.isEmpty() && !login_response_id.equals("null")) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without a network, only an alert is shown; the rows written above
                            // stay in the local database.
                            if (Alerts.isNetworkAvailable(getActivity())) {
                                progressDialog.setMessage("Saving Data....");
                                progressDialog.setCancelable(true);
                                progressDialog.show();

                                StringRequest postrequest = new StringRequest(Request.Method.POST, Const.GET_MED_ID,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    int status = Integer.parseInt(jsonObject.getString("status"));
                                                    String mid = jsonObject.getString("mid");

                                                    Log.e("GetMedID RESPONSE", "GetMedID RESPONSE : " + response);

                                                    // No local data changes for any status. Status 1
                                                    // reads mid and user_id, then, like every other
                                                    // status, closes the progress dialog.
                                                    switch (status) {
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
                                        // Errors here show no message to the user and only close
                                        // the progress dialog.
                                        progressDialog.dismiss();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {

                                        // Builds the same four parameters as the request in
                                        // addTest: uid from preferences plus the three table
                                        // maximums read after this save's inserts.
                                        Map<String, String> params = new HashMap<String, String>();

                                        SharedPreferences medProfile = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                                        String uid = medProfile.getString("login_response_id", "");
                                        String mid = "";
                                        String user_id = "";
                                        String test_id = "";
                                        // Replaces the dataHelper field again, as in addTest, and
                                        // closes the new instance in finally.
                                        dataHelper = new DataHelper(getActivity());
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
                                postrequest.setRetryPolicy(new DefaultRetryPolicy(
                                        30000, //30 Sec
                                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                        1.0f));
                                RequestQueue requestQueue = getRequestQueue();
                                requestQueue.add(postrequest);

                            } else {
                                Alerts.showAlert("Please Check Your Network", getActivity());
                            }
                        }
                    });
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Closes the progress dialog as soon as the block above returns; any exception from
            // dismiss is printed and otherwise ignored.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The entry dialog is dismissed whether or not any row was written.
        dialog.dismiss();
    }

    /**
     * New means fewer than 30 whole days since the app was first installed on this device, taken
     * from PackageInfo.firstInstallTime. If the package lookup fails, the install time is taken as
     * now, so the user counts as new.
     */
    public boolean isNewUser() {

        long currentMills = Calendar.getInstance().getTimeInMillis();
        long installTime;
        try {
            installTime = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            installTime = Calendar.getInstance().getTimeInMillis();
        }

        Date currentDate = new Date(currentMills);
        Date installDate = new Date(installTime);

        long diff = currentDate.getTime() - installDate.getTime();

        // Integer division truncates at each step. 29 days and 23 hours gives 29 days and returns
        // true, while exactly 30 days returns false.
        long seconds = diff / 1000;
        long hours = seconds / 3600;
        long days = hours / 24;

        // Users count as new during their first 30 days after install
        if (days < 30) {
            return true;
        }

        return false;
    }
}
