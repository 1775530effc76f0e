/*
 * Shows a summary screen built from the app's SQLite data and exports that data for email. The
 * Time view lists yesterday's, today's and tomorrow's scheduled doses. The Quantity view sums
 * dose_qty per medicine over a chosen period, the Inventory view covers the next 30 days, and the
 * test view lists Test rows for a period and test type. Chosen periods are stored in the "MST"
 * preferences, and the static lists arrayListQty and arrayListTest hold the latest results. The
 * send button runs four AsyncTasks that write Schedule and Test CSV files, merge them into one
 * .xls workbook with a sheet for each, delete the CSVs and open a share chooser.
 */
package com.valrivik.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.adapter.SummaryQtyAdapter;
import com.valrivik.adapter.SummaryTestAdapter;
import com.valrivik.adapter.SummaryTimeTodayAdapter;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.database.SQLitHelper;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.modules.Setting;
import com.valrivik.modules.Test;
import com.valrivik.utils.DateUtil;
import com.valrivik.utils.NumberUtils;
import com.opencsv.CSVWriter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Every view field is assigned in onCreateView or setUpViews, and the list builders, query methods
 * and dialogs assume that has already happened. The dialogs and inflaters use the context field,
 * so they also rely on onCreateView having set it.
 */
public class Summary extends Fragment {

    /**
     * Static, so the lists belong to the class rather than to one fragment instance. onCreateView
     * empties both. timePeriod and timePeriodTest then replace them with fresh query results
     * before asking the adapters to redraw.
     */
    public static ArrayList<ScheduledMeds> arrayListQty = new ArrayList<ScheduledMeds>();
    public static ArrayList<Test> arrayListTest = new ArrayList<Test>();
    ScrollView timeView;
    ScrollView inventory_view;
    TextView txt_Quantity;
    TextView txt_Time;
    TextView txt_dailyVitals;
    TextView txt_qty_days;
    /**
     * Expand-or-collapse toggles for the three Time sections (see todayList). Any value above zero
     * means the next call expands, so the starting values only need to be positive for the
     * sections to open on first display.
     */
    int todayCount = 5;
    int tomorrowCount = 2;
    int yesterdayCount = 8;
    int color2;
    LinearLayout quantityView;
    LinearLayout testView;
    RecyclerView summary_quantity_recyclerView;
    SummaryQtyAdapter summaryQtyAdapter;
    RelativeLayout title_bar4;
    TextView txt_timeSpinner;
    SQLitHelper sqLitHelper;
    SQLiteDatabase sqLiteDatabase;
    RecyclerView summary_time_today_recyclerView;
    RecyclerView summary_time_tomorrow_recyclerView;
    RecyclerView summary_time_yesterday_recyclerView;
    SummaryTestAdapter summaryTestAdapter;
    SummaryTimeTodayAdapter summaryTimeTodayAdapter;
    RecyclerView summary_test_recyclerView;
    LinearLayout list_Today_title;
    LinearLayout  list_Tomorrow_title;
    LinearLayout list_Yesterday_title;
    LinearLayout inventory_list;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    Context context;
    ImageView test;

    Activity activity;
    Spinner time_spinner;
    Spinner filter_spinner;
    TextView txt_filter;
    LinearLayout  Today_layout, Tomorrow_layout, Yesterday_layout;
    TextView today;
    TextView yesterday;
    TextView tomorrow;
    Spinner days_spinner,days_spinner_vitals;
    TextView txt_medication;
    TextView txt_spinner_days;
    TextView txt_spinner_days_vitals;
    TextView txt_days_test;
    TextView txt_filter_test;
    LinearLayout today_linear;
    LinearLayout tomorrow_linear;
    LinearLayout yesterday_linear;
    DataHelper dataHelper;
    RelativeLayout txt_send;
    TextView lbl_custom_days;
    /**
     * The address loaded from the "email" preference. The send button and
     * ExcelConverterFileTwo.onPostExecute both require it to contain "@" before they go on, and
     * sendMail reads it again before building the intent.
     */
    String mail = "";
    String packageName;
    String className;
    boolean is_vital_showing = false;
    /**
     * Set when the send button starts the export tasks, and cleared in their onPostExecute
     * methods. While it is set, further taps on the send button do nothing.
     */
    boolean isSendingExcel = false;
    /**
     * Length in days of the Custom quantity period. dialogCustomFilter changes it, and timePeriod
     * uses it as a negative day offset: 60 gives a range from 60 days back up to today at
     * 01:00:00, and the label reads "Last 60 days".
     */
    int custom_days_filter = 60;
    TextView txt_filter_vitals;
    Spinner filter_spinner_vitals;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_summary, container, false);
        dataHelper = new DataHelper(getActivity());
        // Saved before any query or dialog code runs. timePeriod, the dialogs and the row
        // inflaters all use this field rather than calling getActivity again.
        context=getActivity();

        // Both static lists are emptied so each new view starts without results. The Quantity and
        // test views test for an empty list to decide whether they must load a default period.
        arrayListTest.clear();
        arrayListQty.clear();
        // setUpViews must run before the list builders below. todayList, tomorrowList and
        // yesterdayList write to the title rows and the Today/Tomorrow/Yesterday labels it
        // assigns, and inventoryList fills inventory_list. rootView is passed twice because the
        // filter listener keeps the second reference to reach the list containers.
        setUpViews(rootView,rootView);
        // The three toggle counters start above zero, so each of these calls expands its section
        // and fills it with rows.
        todayList(rootView);
        tomorrowList(rootView);
        inventoryList();
        yesterdayList(rootView);

        // Shows the current user's name in the activity's header label. For the user named "Me", a
        // non-empty custom label stored under me_custom_value replaces the name.
        HomeActivity.user.setText(ConfigSetting.user_name);
        String str=getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE).getString("me_custom_value","");
        if(ConfigSetting.user_name.equalsIgnoreCase("Me") && !str.equalsIgnoreCase("")){
            HomeActivity.user.setText(str);
        }

        SharedPreferences sp = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        // The stored email decides what the send button does. packageName and className are read
        // here and read again in sendMail before it builds the share intent.
        mail = sp.getString("email", "");
        packageName = sp.getString("packageName", "");
        className = sp.getString("className", "");
        activity = getActivity();

        dataHelper = new DataHelper(getActivity());
        arrayListSetting = dataHelper.getSetting();

        txt_send = (RelativeLayout) rootView.findViewById(R.id.send);
        txt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty address and an address without "@" get the same prompt. Only an address
                // containing "@" starts the export.
                if (mail.equalsIgnoreCase("")) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Set Valid Mail");
                    builder.setMessage("Please Enter Valid Mail In Email Notification Page");
                    AlertDialog d = builder.create();
                    d.show();
                } else if (mail.contains("@")) {
                    if (!isSendingExcel) {
                        // The flag is raised before any task starts, so a second tap during the
                        // export is ignored until an onPostExecute clears it.
                        isSendingExcel = true;
                        try {
                            // The tasks are started in the order their files depend on: the
                            // Schedule CSV, a workbook built from it, the Test CSV, and then the
                            // Test sheet added to that workbook. AsyncTask.execute uses a serial
                            // executor by default, so their background steps run one after another
                            // in this order. Each onPreExecute runs as execute is called, so all
                            // four progress dialogs open at once.
                            new ExportDatabaseCSVTask().execute();
                        } catch (Exception e) {
                            Log.e("Error in MainActivity", e.toString());
                        }
                        try {
                            new CSVToExcelConverter().execute();
                        } catch (Exception e) {
                            Log.e("Error Excel", e.toString());
                        }
                        try {
                            // CSVTaskFileTwo's constructor replaces the shared sqLitHelper field.
                            // ExportDatabaseCSVTask was constructed first, so its background query
                            // reads the helper created here.
                            new CSVTaskFileTwo(getActivity()).execute();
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
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Set Valid Mail");
                    builder.setMessage("Please Enter Valid Mail In Email Notification Page");
                    AlertDialog d = builder.create();
                    d.show();
                }
            }
        });

        // showTestSummary is a flag on the hosting activity. It is reset here, so it opens the
        // test view for this creation of the fragment only.
        if (((HomeActivity) getActivity()).showTestSummary) {
            ((HomeActivity) getActivity()).showTestSummary = false;
            if (arrayListTest.size() <= 0) {
                // The test label takes the stored testTimePeriod, while the list is loaded for
                // "Current Week". timePeriodTest also stores "Current Week" as the new test
                // period.
                SharedPreferences sp2 = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                txt_days_test.setText(sp2.getString("testTimePeriod", "Current Week"));
                timePeriodTest("Current Week");
            }
            // Switches to the test view. The Time and Quantity views and the medication spinners
            // are hidden so that only test results and their controls show.
            timeView.setVisibility(View.GONE);
            quantityView.setVisibility(View.GONE);
            testView.setVisibility(View.VISIBLE);
            // The medication controls stay hidden until txt_medication shows them again, so the
            // time spinner's first selection callback does not switch back to the Time view.
            txt_timeSpinner.setVisibility(View.GONE);
            time_spinner.setVisibility(View.GONE);
            txt_filter.setVisibility(View.GONE);
            filter_spinner.setVisibility(View.GONE);
        }

        Log.d("showSummaryVitals", String.valueOf(((HomeActivity) getActivity()).showSummaryVitals));
        // A one-shot flag like showTestSummary. performClick runs the txt_dailyVitals listener,
        // which asks HomeActivity to show "Vitals View".
        if (((HomeActivity) getActivity()).showSummaryVitals) {
            ((HomeActivity) getActivity()).showSummaryVitals = false;
            txt_dailyVitals.performClick();
        }

        ((HomeActivity)getActivity()).edit_med = null;
        ((HomeActivity) getActivity()).edit_med_id = 0;

        return rootView;
    }

    /**
     * Binds every view and wires the spinners, labels and dialogs. When called from onCreateView,
     * rootView2 is the same view as rootView. The filter listener keeps it so it can pass it to
     * the day list builders later.
     */
    void setUpViews(View rootView, View rootView2) {

        title_bar4 = (RelativeLayout) rootView.findViewById(R.id.title_bar);
        timeView = (ScrollView) rootView.findViewById(R.id.time_view);
        inventory_view = (ScrollView) rootView.findViewById(R.id.inventory_view);
        inventory_list = (LinearLayout) rootView.findViewById(R.id.inventory_list);
        quantityView = (LinearLayout)rootView.findViewById(R.id.quantity_view);
        testView = (LinearLayout) rootView.findViewById(R.id.test_view);
        txt_medication = (TextView) rootView.findViewById(R.id.txt_medication);
        txt_dailyVitals = (TextView) rootView.findViewById(R.id.txt_dailyVitals);

        txt_timeSpinner = (TextView) rootView.findViewById(R.id.txt_timeSpinner);
        txt_filter = (TextView) rootView.findViewById(R.id.txt_filter);
        time_spinner = (Spinner) rootView.findViewById(R.id.time_spinner);
        filter_spinner = (Spinner) rootView.findViewById(R.id.filter_spinner);
        days_spinner = (Spinner) rootView.findViewById(R.id.days_spinner);
        lbl_custom_days = (TextView) rootView.findViewById(R.id.lbl_custom_days);
        Today_layout = (LinearLayout) rootView.findViewById(R.id.Today_layout);
        Yesterday_layout = (LinearLayout) rootView.findViewById(R.id.Yesterday_layout);
        Tomorrow_layout = (LinearLayout) rootView.findViewById(R.id.Tomorrow_layout);
        today_linear = (LinearLayout) rootView.findViewById(R.id.today_linear);
        tomorrow_linear = (LinearLayout) rootView.findViewById(R.id.tomorrow_linear);
        yesterday_linear = (LinearLayout) rootView.findViewById(R.id.yesterday_linear);
        list_Today_title = (LinearLayout) rootView.findViewById(R.id.list_Today_title);
        list_Tomorrow_title = (LinearLayout) rootView.findViewById(R.id.list_Tomorrow_title);
        list_Yesterday_title = (LinearLayout) rootView.findViewById(R.id.list_Yesterday_title);

        txt_spinner_days = (TextView) rootView.findViewById(R.id.txt_spinner_days);
        txt_spinner_days_vitals = (TextView) rootView.findViewById(R.id.txt_spinner_days_vitals);
        days_spinner_vitals = (Spinner) rootView.findViewById(R.id.days_spinner_vitals);
        filter_spinner_vitals = (Spinner) rootView.findViewById(R.id.filter_spinner_vitals);
        txt_filter_vitals = (TextView) rootView.findViewById(R.id.txt_filter_vitals);

        List<String> list9;
        // These labels are also query values. timePeriodTest adds test = '<label>' to its query
        // unless the shown filter is "All", so "Glucose" yields the condition test = 'Glucose'.
        List<String> vital_option = new ArrayList<>();
        vital_option.add("All");
        vital_option.add("Blood Pressure");
        vital_option.add("Glucose");
        vital_option.add("Pulse Rate");
        vital_option.add("Weight");
        vital_option.add("%SpO2");
        vital_option.add("Temp");
        vital_option.add("Pain");

        List<String> list8;
        List<String> list10;
        List<String> list11;
        // The time spinner listener compares these labels with ==. That matches because
        // getSelectedItem returns the same string literal objects that were added to this list.
        list9=new ArrayList<>();
        list9.add("Time");
        list9.add("Quantity");
        list9.add("Inventory");
        list8=new ArrayList<>();
        list8.add("All");
        list8.add("Yesterday");
        list8.add("Today");
        list8.add("Tomorrow");
        // Period labels for the Quantity view. Each label is a case key in timePeriod, except
        // "Custom", which the days spinner sends to dialogCustomFilter instead.
        list10=new ArrayList<>();
        list10.add("Next 30 days");
        list10.add("Current Week");
        list10.add("Previous Week");
        list10.add("Last 30 days");
        list10.add("Previous Month");
        list10.add("This Year");
        list10.add("Custom");
        // Period labels for the vitals spinner. Each label is a case key in timePeriodTest.
        list11=new ArrayList<>();
        list11.add("Current Week");
        list11.add("Previous Week");
        list11.add("Last 30 days");
        list11.add("Previous Month");
        list11.add("Last 3 months");
        list11.add("Last 6 months");
        list11.add("This Year");
        list11.add("Last Year");

        // Each spinner shows its selection with the blue arrow layout and its choices with the
        // shared dropdown item layout.
        ArrayAdapter<String> dataAdapterSpinner3 =new ArrayAdapter<String>(getActivity(),R.layout.spinner_blue_arrowdown,list10);
        dataAdapterSpinner3.setDropDownViewResource(R.layout.spinner_dropdown_item);
        days_spinner.setAdapter(dataAdapterSpinner3);

        ArrayAdapter<String> dataAdapterSpinner4 =new ArrayAdapter<String>(getActivity(),R.layout.spinner_blue_arrowdown,list11);
        dataAdapterSpinner4.setDropDownViewResource(R.layout.spinner_dropdown_item);
        days_spinner_vitals.setAdapter(dataAdapterSpinner4);

        ArrayAdapter<String> dataAdapterSpinner2 =new ArrayAdapter<String>(getActivity(),R.layout.spinner_blue_arrowdown,list9);
        dataAdapterSpinner2.setDropDownViewResource(R.layout.spinner_dropdown_item);
        time_spinner.setAdapter(dataAdapterSpinner2);

        ArrayAdapter<String> dataAdapterSpinner =new ArrayAdapter<String>(getActivity(),R.layout.spinner_blue_arrowdown,list8);
        dataAdapterSpinner.setDropDownViewResource(R.layout.spinner_dropdown_item);
        filter_spinner.setAdapter(dataAdapterSpinner);

        ArrayAdapter<String> dataAdapterSpinner1 =new ArrayAdapter<String>(getActivity(),R.layout.spinner_blue_arrowdown,vital_option);
        dataAdapterSpinner1.setDropDownViewResource(R.layout.spinner_dropdown_item);
        filter_spinner_vitals.setAdapter(dataAdapterSpinner1);

        // Android calls onItemSelected once when a spinner lays out its first selection. The
        // one-element array lets the anonymous listener flip a flag that skips that first call, so
        // displaying the screen does not rerun the test query.
        final boolean[] isFirstLoadFilterVitals = {false};
        filter_spinner_vitals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (isFirstLoadFilterVitals[0]) {
                    // A new test type is copied to txt_filter_vitals first, because timePeriodTest
                    // builds its test condition from that label. The list is then reloaded for the
                    // period already shown.
                    String text_spinner = filter_spinner_vitals.getSelectedItem().toString();
                    txt_filter_vitals.setText(text_spinner);
                    timePeriodTest(txt_spinner_days_vitals.getText().toString());
                } else {
                    isFirstLoadFilterVitals[0] = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final boolean[] isFirstLoadDaysVitals = {false};
        days_spinner_vitals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (isFirstLoadDaysVitals[0]) {
                    String text_spinner = days_spinner_vitals.getSelectedItem().toString();
                    // timePeriodTest stores the chosen period under testTimePeriod before this
                    // line reads it back. The label therefore ends up equal to the selected item.
                    timePeriodTest(text_spinner);
                    SharedPreferences sp1= getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                    txt_spinner_days_vitals.setText(sp1.getString("testTimePeriod","Current Week"));
                } else {
                    isFirstLoadDaysVitals[0] = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final boolean[] isFirstLoadDays = {false};
        days_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isFirstLoadDays[0]) {
                    String text_spinner = days_spinner.getSelectedItem().toString();
                    // "Custom" opens the day-count dialog. That dialog's close button runs the
                    // query and updates the label, so nothing is loaded here.
                    if (text_spinner.equalsIgnoreCase("Custom")) {
                        dialogCustomFilter();
                    }else {
                        timePeriod(text_spinner);
                        SharedPreferences sp1 = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                        txt_spinner_days.setText(sp1.getString("qtyTimePeriod", "Current Week"));
                    }
                } else {
                    // The first callback comes from layout, not from the user. If the label
                    // already reads "Custom", the "Last N days" link is shown, as timePeriod would
                    // show it.
                    isFirstLoadDays[0] = true;
                    if(txt_spinner_days.getText().toString().equalsIgnoreCase("Custom")){
                        lbl_custom_days.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        lbl_custom_days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCustomFilter();
            }
        });

        // This listener has no first-load guard. Its startup callback selects the first item,
        // "Time", which shows the Time view and its day filter.
        time_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String text_spinner=time_spinner.getSelectedItem().toString();
                // The Inventory view is hidden first, so it shows only when "Inventory" is the
                // current choice.
                inventory_view.setVisibility(View.GONE);

                if(text_spinner=="Time"){
                    timeView.setVisibility(View.VISIBLE);
                    quantityView.setVisibility(View.GONE);
                    testView.setVisibility(View.GONE);
                    txt_filter.setVisibility(View.VISIBLE);
                    filter_spinner.setVisibility(View.VISIBLE);
                } else if(text_spinner=="Quantity"){
                    // The quantity list is loaded only when it is empty, so returning to Quantity
                    // keeps the last results. On the first load, the label shows the stored
                    // qtyTimePeriod, and timePeriod then stores "Current Week" for the load it
                    // runs.
                    if (arrayListQty.size() <= 0) {
                        SharedPreferences sp1=getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                        txt_spinner_days.setText(sp1.getString("qtyTimePeriod","Current Week"));
                        timePeriod("Current Week");
                    }
                    timeView.setVisibility(View.GONE);
                    quantityView.setVisibility(View.VISIBLE);
                    testView.setVisibility(View.GONE);
                    txt_filter.setVisibility(View.GONE);
                    filter_spinner.setVisibility(View.GONE);

                }else if(text_spinner=="Inventory"){
                    inventory_view.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.GONE);
                    quantityView.setVisibility(View.GONE);
                    testView.setVisibility(View.GONE);
                    txt_filter.setVisibility(View.GONE);
                    filter_spinner.setVisibility(View.GONE);
                }
                txt_timeSpinner.setText(text_spinner);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }



        });

        // Every choice first hides the three day headers and list bodies. "All" shows them again
        // without reloading. A single day shows only its own section and forces it open.
        filter_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String text_spinner = filter_spinner.getSelectedItem().toString();
                today.setVisibility(View.GONE);
                tomorrow.setVisibility(View.GONE);
                yesterday.setVisibility(View.GONE);
                today_linear.setVisibility(View.GONE);
                tomorrow_linear.setVisibility(View.GONE);
                yesterday_linear.setVisibility(View.GONE);
                if(text_spinner=="All"){
                    Today_layout.setVisibility(View.VISIBLE);
                    Tomorrow_layout.setVisibility(View.VISIBLE);
                    Yesterday_layout.setVisibility(View.VISIBLE);
                    today.setVisibility(View.VISIBLE);
                    tomorrow.setVisibility(View.VISIBLE);
                    yesterday.setVisibility(View.VISIBLE);
                    today_linear.setVisibility(View.VISIBLE);
                    tomorrow_linear.setVisibility(View.VISIBLE);
                    yesterday_linear.setVisibility(View.VISIBLE);

                } else if(text_spinner=="Yesterday"){
                    Today_layout.setVisibility(View.GONE);
                    Tomorrow_layout.setVisibility(View.GONE);
                    Yesterday_layout.setVisibility(View.VISIBLE);
                    // Setting the counter to 1 makes yesterdayList expand and reload its rows,
                    // even if the section was collapsed before.
                    yesterdayCount = 1;
                    yesterdayList(rootView2);


                }
                else if(text_spinner=="Today"){
                    Today_layout.setVisibility(View.VISIBLE);
                    Tomorrow_layout.setVisibility(View.GONE);
                    Yesterday_layout.setVisibility(View.GONE);
                    // Same as the Yesterday branch: the counter forces todayList to expand and
                    // refill the section.
                    todayCount = 1;
                    todayList(rootView2);

                }
                else if(text_spinner=="Tomorrow"){
                    Today_layout.setVisibility(View.GONE);
                    Tomorrow_layout.setVisibility(View.VISIBLE);
                    Yesterday_layout.setVisibility(View.GONE);
                    // Same as the Yesterday branch: the counter forces tomorrowList to expand and
                    // refill the section.
                    tomorrowCount = 1;
                    tomorrowList(rootView2);
                }
                txt_filter.setText(text_spinner);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }


        });


        // Each text label acts as the visible face of its spinner. Tapping the label opens the
        // spinner's dropdown.
        txt_timeSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_spinner.performClick();
            }
        });

        txt_spinner_days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                days_spinner.performClick();
            }
        });

        txt_spinner_days_vitals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                days_spinner_vitals.performClick();
            }
        });

        // Returns from the test view to the medication views and restores the controls hidden in
        // onCreateView. It underlines the Medication tab and resets the Daily Vitals label to
        // ANTI_ALIAS_FLAG alone, which drops its underline flag.
        txt_medication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                timeView.setVisibility(View.VISIBLE);
                quantityView.setVisibility(View.GONE);
                testView.setVisibility(View.GONE);
                txt_timeSpinner.setVisibility(View.VISIBLE);
                txt_filter.setVisibility(View.VISIBLE);
                filter_spinner.setVisibility(View.VISIBLE);
                time_spinner.setVisibility(View.VISIBLE);
                txt_filter_vitals.setVisibility(View.GONE);
                filter_spinner_vitals.setVisibility(View.GONE);




                txt_medication.setPaintFlags(txt_medication.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                txt_dailyVitals.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                // Follows the time spinner's current choice. Unlike the spinner listener, the
                // Quantity branch here reloads "Current Week" even when the list already holds
                // results.
                String text1 = time_spinner.getSelectedItem().toString();
                Log.d("text1",text1);
                if (text1 == "Time") {
                    timeView.setVisibility(View.VISIBLE);
                    quantityView.setVisibility(View.GONE);
                    testView.setVisibility(View.GONE);
                    txt_filter.setVisibility(View.VISIBLE);
                    filter_spinner.setVisibility(View.VISIBLE);
                } else if (text1 == "Quantity") {
                    txt_spinner_days.setText("Current Week");
                    timePeriod("Current Week");
                    timeView.setVisibility(View.GONE);
                    quantityView.setVisibility(View.VISIBLE);
                    testView.setVisibility(View.GONE);
                    txt_filter.setVisibility(View.GONE);
                    filter_spinner.setVisibility(View.GONE);
                }
            }
        });

        txt_dailyVitals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onFragmentSelected("Vitals View");
            }
        });

        // Tapping the underlined period label opens the test period dialog. That dialog reloads
        // the test list and rewrites this label from preferences.
        txt_days_test = (TextView) rootView.findViewById(R.id.txt_spinner_days_test);
        txt_days_test.setPaintFlags(txt_days_test.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_days_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectTestPeriodDialog(txt_days_test);
            }
        });

        txt_filter_test = (TextView) rootView.findViewById(R.id.txt_spinner_filter_test);
        txt_filter_test.setPaintFlags(txt_filter_test.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Opens the dialog that picks which test type the test list shows.
        txt_filter_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.getDefineMealTime();
                showSelectTestFilterDialog(txt_filter_test);
            }
        });

        // Both adapters are created once per view and bound to vertical lists. timePeriod and
        // timePeriodTest only notify them after each query.
        summary_quantity_recyclerView=(RecyclerView)rootView.findViewById(R.id.summary_quantity_recyclerView);
        summaryQtyAdapter = new SummaryQtyAdapter(getActivity());
        summary_quantity_recyclerView.setLayoutManager(new LinearLayoutManager(context));
        summary_quantity_recyclerView.setAdapter(summaryQtyAdapter);

        summary_test_recyclerView = (RecyclerView) rootView.findViewById(R.id.summary_test_recyclerView);
        summaryTestAdapter = new SummaryTestAdapter(getActivity());
        summary_test_recyclerView.setLayoutManager(new LinearLayoutManager(context));
        summary_test_recyclerView.setAdapter(summaryTestAdapter);
        today = (TextView) rootView.findViewById(R.id.Today);
        // Tapping a day header toggles its section: an open section is collapsed, and a closed one
        // is refilled from a fresh query.
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                todayList(rootView);
            }
        });

        tomorrow = (TextView) rootView.findViewById(R.id.Tomorrow);
        tomorrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tomorrowList(rootView);

            }
        });


        yesterday = (TextView) rootView.findViewById(R.id.Yesterday);
        yesterday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesterdayList(rootView);
            }
        });

        txt_medication.setPaintFlags(txt_medication.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Builds a dialog with one row per period. Tapping a row dismisses the dialog, runs timePeriod
     * and copies the stored period to the label. A "Custom" row here runs the Custom query with
     * the current custom_days_filter without opening the day-count dialog.
     */
    protected void showSelectPeriodDialog(final TextView txt_spinner_days) {
        final String[] selectPeriodList = {"Next 30 days", "Current Week", "Previous Week", "Last 30 days", "Previous Month", "Last 3 months", "Last 6 months", "This Year", "Last Year", "Custom"};
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_summary_days);

        Button btn_dialog_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
        EnterMedsList((LinearLayout) dialog.findViewById(R.id.select_period_layout), selectPeriodList, txt_spinner_days, dialog);


        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks for the Custom day count, with the field prefilled with the current value. The close
     * button applies the entry: an empty field keeps the old count. Text that Integer.parseInt
     * rejects, such as "7.5", throws NumberFormatException from the click handler. A negative
     * count such as -5 puts the lower bound 5 days ahead of the upper bound, which leaves no rows.
     */
    void dialogCustomFilter(){

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_custom_days_filter);

        Button btn_dialog_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
        final EditText edt_custom_days = (EditText) dialog.findViewById(R.id.edt_custom_days);
        edt_custom_days.setText(""+ custom_days_filter);
        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!edt_custom_days.getText().toString().equalsIgnoreCase("")) {
                    custom_days_filter = Integer.parseInt(edt_custom_days.getText().toString());
                }
                timePeriod("Custom");
                SharedPreferences sp1= context.getSharedPreferences("MST", Context.MODE_PRIVATE);
                txt_spinner_days.setText(sp1.getString("qtyTimePeriod", "Current Week"));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same row dialog as showSelectPeriodDialog, but each row runs timePeriodTest. A "Custom" row
     * only stores the period and keeps the current test list.
     */
    protected void showSelectTestPeriodDialog(final TextView txt_days_test) {
        final String[] selectPeriodList = {"Next 30 days", "Current Week", "Previous Week", "Last 30 days", "Previous Month", "Last 3 months", "Last 6 months", "This Year", "Last Year", "Custom"};
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_summary_test_days);

        Button btn_dialog_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
        EnterMedsTestList((LinearLayout) dialog.findViewById(R.id.select_period_layout), selectPeriodList, txt_days_test, dialog);

        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Adds one tappable row per period, in array order. Every row shares the same dialog and
     * target label.
     */
    void EnterMedsList(LinearLayout linearLayout, String[] itemdata, TextView txt_spinner_days, Dialog dialog) {
        for (int i = 0; i < itemdata.length; i++) {
            linearLayout.addView(getEnterMedsView(itemdata[i], txt_spinner_days, dialog));
        }
    }

    void EnterMedsTestList(LinearLayout linearLayout, String[] itemdata, TextView txt_spinner_days, Dialog dialog) {
        for (int i = 0; i < itemdata.length; i++) {
            linearLayout.addView(getEnterMedsTestView(itemdata[i], txt_spinner_days, dialog));
        }
    }

    /**
     * The inflated row is placed into the dialog's list. Its click handler dismisses the dialog
     * before running the query, then shows the period that timePeriod stored.
     */
    View getEnterMedsView(String str, final TextView txt_spinner_days, final Dialog dialog) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.list_dialog_select_period, null, false);

        TextView txt_timePeriod = (TextView) view.findViewById(R.id.period);
        txt_timePeriod.setText(str);
        txt_timePeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                timePeriod(txt_timePeriod.getText().toString());
                SharedPreferences sp1= context.getSharedPreferences("MST", Context.MODE_PRIVATE);
                txt_spinner_days.setText(sp1.getString("qtyTimePeriod","Current Week"));
            }
        });
        return view;
    }

    /**
     * Same as getEnterMedsView, but the rows run timePeriodTest and read the label back from
     * testTimePeriod.
     */
    View getEnterMedsTestView(String str, final TextView txt_spinner_days, final Dialog dialog) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.list_dialog_select_test_period, null, false);
        TextView txt_timePeriod = (TextView) view.findViewById(R.id.period);
        txt_timePeriod.setText(str);
        txt_timePeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                timePeriodTest(txt_timePeriod.getText().toString());
                SharedPreferences sp1= context.getSharedPreferences("MST", Context.MODE_PRIVATE);
                txt_spinner_days.setText(sp1.getString("testTimePeriod","Current Week"));
            }
        });
        return view;
    }

    /**
     * Returns the configured first day of the week as a Calendar constant, taken from week_start
     * of the last settings row. An unrecognised name falls back to SUNDAY. An empty settings list
     * makes the get call throw IndexOutOfBoundsException.
     */
    int getStartOfWeek() {
        ArrayList<Setting> arrayList = dataHelper.getSetting();
        String startWeek = arrayList.get(arrayList.size() - 1).week_start;
        switch (startWeek) {
            case "Monday":
                return Calendar.MONDAY;
            case "Tuesday":
                return Calendar.TUESDAY;
            case "Wednesday":
                return Calendar.WEDNESDAY;
            case "Thursday":
                return Calendar.THURSDAY;
            case "Friday":
                return Calendar.FRIDAY;
            case "Saturday":
                return Calendar.SATURDAY;
            case "Sunday":
                return Calendar.SUNDAY;
            default:
                return Calendar.SUNDAY;
        }
    }

    /**
     * Reuses the test period dialog layout and its select_period_layout container, filled with
     * test types instead of periods.
     */
    protected void showSelectTestFilterDialog(final TextView txt_filter_test) {
        final String[] testFilterList = {"All","Blood Pressure","Glucose", "Pulse Rate","Weight", "%SpO2","Temp", "Pain"};
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_summary_test_days);

        Button btn_dialog_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
        EnterMedsTestFilterList((LinearLayout) dialog.findViewById(R.id.select_period_layout), testFilterList, txt_filter_test, dialog);

        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Adds one row per test type, in array order, to the dialog's container.
     */
    void EnterMedsTestFilterList(LinearLayout linearLayout, String[] itemdata, TextView txt_filter_test, Dialog dialog) {
        for (int i = 0; i < itemdata.length; i++) {
            linearLayout.addView(getEnterMedsTestFilterView(itemdata[i], txt_filter_test, dialog));
        }
    }

    View getEnterMedsTestFilterView(final String str, final TextView txt_filter_test, final Dialog dialog) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.list_dialog_select_test_period, null, false);
        TextView txt_timePeriod = (TextView) view.findViewById(R.id.period);
        txt_timePeriod.setText(str);
        txt_timePeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Shows the chosen test filter, then reloads with the period currently shown in
                // txt_days_test. timePeriodTest reads the filter from txt_filter_vitals.
                txt_filter_test.setText(str);
                txt_filter_vitals.setText(str);
                timePeriodTest(txt_days_test.getText().toString());
            }
        });
        return view;
    }

    /**
     * Recomputes arrayListQty for one named period. It sets the custom label, stores the period,
     * builds a date range around today at 01:00:00 and sums dose_qty per medicine (mid), smallest
     * total first. When user_name equals "All Users" in any letter case, no uid condition is
     * added; otherwise rows are limited to ConfigSetting.id. A name with no case is still stored
     * but leaves the list unchanged.
     */
    private void timePeriod(String timePeriod) {

        // The label is rewritten on every call, so after a day-count change it already shows the
        // new value, for example "Last 14 days".
        lbl_custom_days.setText("Last " + custom_days_filter + " days");
        if(timePeriod.equalsIgnoreCase("Custom")){
            lbl_custom_days.setVisibility(View.VISIBLE);
        }else{
            lbl_custom_days.setVisibility(View.GONE);
        }

        // Setting DAY_OF_WEEK and reading it back gives the configured start day as a Calendar
        // constant, for example MONDAY, which is 2.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.DAY_OF_WEEK, getStartOfWeek());
        int startOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // hh is the 12-hour field, and with the hour fixed at 1 every bound reads 01:00:00. SQLite
        // compares these strings as text, so they only order like dates when the stored timestamps
        // use the same layout.
        SimpleDateFormat timestampSdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String currentDate = timestampSdf.format(calendar.getTime());
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

        // offset in days from today back to the first day of the current week
        int days;
        // Worked example with Monday (2) as the start day. On a Wednesday (4), days = 2 - 4 = -2,
        // which is this Monday. On a Sunday (1), 1 < 2, so days = 2 - 1 - 7 = -6, which is the
        // Monday six days back.
        if (currentDay < startOfWeek) {
            days = startOfWeek - currentDay - 7;
        } else {
            days = startOfWeek - currentDay;
        }
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);


        Calendar previousMonth = (Calendar) calendar.clone();
        previousMonth.add(Calendar.MONTH, -1);
        // Example: on the 15th of a month that follows a 28-day month, currentDayOfMonth is 15 and
        // previousMonthDays is 28. The Previous Month bounds are then -15 days (the 28th) and -15
        // - 28 + 1 = -42 days (the 1st).
        int previousMonthDays = previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The period is stored before the query, so callers can read it back from qtyTimePeriod
        // and set their labels from it.
        SharedPreferences.Editor ed = context.getSharedPreferences("MST", Context.MODE_PRIVATE).edit();
        ed.putString("qtyTimePeriod", timePeriod);
        ed.commit();

        switch (timePeriod) {
            // From today at 01:00:00 to 30 days ahead, both inclusive. This is the only quantity
            // range that counts rows of every status, not just status 'T'.
            case "Next 30 days":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp >='" + currentDate + "' AND timestamp <='" + DateUtil.addDayTimeStamp(30, currentDate) + "' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                } else {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp >='" + currentDate + "' AND timestamp <='" + DateUtil.addDayTimeStamp(30, currentDate) + "' AND uid= '" + ConfigSetting.id + "' GROUP BY mid  ORDER BY count ASC");
                    Log.d("arrayListQty", String.valueOf(arrayListQty.size()));
                    summaryQtyAdapter.notifyDataSetChanged();
                }
                break;
            // From the first day of this week up to the same day next week, with the end excluded.
            // With days = -2, that is Monday 01:00:00 up to, but not including, the following
            // Monday 01:00:00.
            case "Current Week":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp >='" + DateUtil.addDayTimeStamp(days, currentDate) + "' AND timestamp <'" + DateUtil.addDayTimeStamp(days + 7, currentDate) + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                } else {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp >='" + DateUtil.addDayTimeStamp(days, currentDate) + "' AND timestamp <'" + DateUtil.addDayTimeStamp(days + 7, currentDate) + "' AND uid= '" + ConfigSetting.id + "' AND status='T' GROUP BY mid  ORDER BY count ASC");

                    summaryQtyAdapter.notifyDataSetChanged();
                }
                break;
            case "Previous Week":
                // Logs the two bounds of the previous week: the current week's first day
                // (excluded) and the day seven days before it (included).
                Log.d("timestamp <",DateUtil.addDayTimeStamp(days, currentDate));
                Log.d("timestamp >",DateUtil.addDayTimeStamp(days - 7, currentDate));
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp <'" + DateUtil.addDayTimeStamp(days, currentDate) + "' AND timestamp >='" + DateUtil.addDayTimeStamp(days - 7, currentDate) + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                } else {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp <'" + DateUtil.addDayTimeStamp(days, currentDate) + "' AND timestamp >='" + DateUtil.addDayTimeStamp(days - 7, currentDate) + "' AND uid= '" + ConfigSetting.id + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                }
                break;
            // Thirty days back up to today at 01:00:00, with today's upper bound excluded, so the
            // doses counted in the rolling past ranges are those before today's 01:00:00.
            case "Last 30 days":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp <'" + currentDate + "' AND timestamp >='" + DateUtil.addDayTimeStamp(-30, currentDate) + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                } else {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp <'" + currentDate + "' AND timestamp >='" + DateUtil.addDayTimeStamp(-30, currentDate) + "' AND uid= '" + ConfigSetting.id + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                }
                break;
            // Same shape as Last 30 days, but the length comes from custom_days_filter: with 60,
            // the lower bound is 60 days before today at 01:00:00.
            case "Custom":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp <'" + currentDate + "' AND timestamp >='" + DateUtil.addDayTimeStamp(custom_days_filter * (-1), currentDate) + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                } else {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp <'" + currentDate + "' AND timestamp >='" + DateUtil.addDayTimeStamp(custom_days_filter * (-1), currentDate) + "' AND uid= '" + ConfigSetting.id + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                }
                break;
            case "Previous Month":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    // Counting back the day of the month lands on the last day of the previous
                    // month. Counting back that month's length less one more lands on its first
                    // day. Both bounds are inclusive.
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp <='" + DateUtil.addDayTimeStamp(-currentDayOfMonth, currentDate) + "' AND timestamp >='" + DateUtil.addDayTimeStamp(-currentDayOfMonth - previousMonthDays + 1, currentDate) + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                } else {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp <='" + DateUtil.addDayTimeStamp(-currentDayOfMonth, currentDate) + "' AND timestamp >='" + DateUtil.addDayTimeStamp(-currentDayOfMonth - previousMonthDays + 1, currentDate) + "' AND uid= '" + ConfigSetting.id + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                }
                break;
            // The month-based ranges go back whole calendar months through
            // DateUtil.addMonthTimeStamp rather than a fixed day count, and end before today at
            // 01:00:00.
            case "Last 3 months":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp <'" + currentDate + "' AND timestamp >='" + DateUtil.addMonthTimeStamp(-3, currentDate) + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                } else {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp <'" + currentDate + "' AND timestamp >='" + DateUtil.addMonthTimeStamp(-3, currentDate) + "' AND uid= '" + ConfigSetting.id + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                }
                break;
            case "Last 6 months":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp <'" + currentDate + "' AND timestamp >='" + DateUtil.addMonthTimeStamp(-6, currentDate) + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                } else {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp <'" + currentDate + "' AND timestamp >='" + DateUtil.addMonthTimeStamp(-6, currentDate) + "' AND uid= '" + ConfigSetting.id + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                }
                break;
            // Example for day 40 of a 365-day year: the lower bound is 40 days back, the last day
            // of the previous year at 01:00:00. The upper bound is 325 days ahead, the year's last
            // day, and both bounds are inclusive.
            case "This Year":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp >='" + DateUtil.addDayTimeStamp(-currentDayOfYear, currentDate) + "' AND timestamp <='" + DateUtil.addDayTimeStamp(365 - currentDayOfYear, currentDate) + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                } else {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp >='" + DateUtil.addDayTimeStamp(-currentDayOfYear, currentDate) + "' AND timestamp <='" + DateUtil.addDayTimeStamp(365 - currentDayOfYear, currentDate) + "' AND uid= '" + ConfigSetting.id + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                }
                break;
            // One year back through DateUtil.addYearTimeStamp, up to today at 01:00:00 with today
            // excluded. This is a rolling year, unlike the calendar year used by timePeriodTest.
            case "Last Year":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp <'" + currentDate + "' AND timestamp >='" + DateUtil.addYearTimeStamp(-1, currentDate) + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                } else {
                    arrayListQty = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp <'" + currentDate + "' AND timestamp >='" + DateUtil.addYearTimeStamp(-1, currentDate) + "' AND uid= '" + ConfigSetting.id + "' AND status='T' GROUP BY mid  ORDER BY count ASC");
                    summaryQtyAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Recomputes arrayListTest for one named period, newest first. It applies the user scoping of
     * timePeriod and the test type shown in txt_filter_vitals. The period is stored under
     * testTimePeriod. "Custom" only stores the period, and a name with no case leaves the list
     * unchanged.
     */
    private void timePeriodTest(String timePeriodTest) {

        // The filter is empty for "All" in any letter case; otherwise it is spliced into each
        // query. For example, "Pain" adds AND test = 'Pain'.
        String testFilter="";
        if(!txt_filter_vitals.getText().toString().equalsIgnoreCase("all")) {
            testFilter = " AND test = '" + txt_filter_vitals.getText().toString() + "' ";
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Same start-of-week lookup as timePeriod: the configured day read back as a Calendar
        // constant.
        calendar.set(Calendar.DAY_OF_WEEK, getStartOfWeek());
        int startOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.getTimeInMillis();
        SimpleDateFormat timestampSdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String currentDate = timestampSdf.format(calendar.getTime());

        // Moving forward exactly 7 days keeps the weekday, so currentDay below still equals
        // today's weekday. From here on, though, this calendar holds next week's date, so
        // currentDayOfYear and currentDayOfMonth are read from a fresh calendar for today.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        // Upper bound of the rolling past ranges (Last 30 days, 3 and 6 months). These ranges
        // therefore include tests dated up to one week after today at 01:00:00.
        String selectedNextWeekDate = timestampSdf.format(calendar.getTime());

        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

        // offset in days from today back to the first day of the current week
        int days;
        // Same offset rule as timePeriod. The weekday read from the calendar seven days ahead
        // equals today's weekday, so the example results are the same: -2 on a Wednesday with a
        // Monday start.
        if (currentDay < startOfWeek) {
            days = startOfWeek - currentDay - 7;
        } else {
            days = startOfWeek - currentDay;
        }
        Calendar todayCalendar = Calendar.getInstance();
        int currentDayOfYear = todayCalendar.get(Calendar.DAY_OF_YEAR);
        int currentDayOfMonth = todayCalendar.get(Calendar.DAY_OF_MONTH);
        Calendar previousMonth = (Calendar) todayCalendar.clone();
        previousMonth.add(Calendar.MONTH, -1);
        int previousMonthDays = previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The period is stored before the query so the dialogs and spinners can read it back into
        // their labels.
        SharedPreferences.Editor ed = context.getSharedPreferences("MST", Context.MODE_PRIVATE).edit();
        ed.putString("testTimePeriod", timePeriodTest);
        ed.commit();

        switch (timePeriodTest) {
            // The lower bound is strict here, so a test stamped exactly today at 01:00:00 is left
            // out, while one stamped 30 days ahead at that time is included.
            case "Next 30 days":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp >'" + currentDate + "' AND timestamp <='" + DateUtil.addDayTimeStamp(30, currentDate) + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp >'" + currentDate + "' AND timestamp <='" + DateUtil.addDayTimeStamp(30, currentDate) + "' AND uid='" + ConfigSetting.id + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                }
                break;
            // Same half-open week as the quantity query: from the week's first day at 01:00:00 up
            // to, but not including, the same time seven days later.
            case "Current Week":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp>='" + DateUtil.addDayTimeStamp(days, currentDate) + "' AND timestamp<'" + DateUtil.addDayTimeStamp(days + 7, currentDate) + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp>='" + DateUtil.addDayTimeStamp(days, currentDate) + "' AND timestamp<'" + DateUtil.addDayTimeStamp(days + 7, currentDate) + "' AND uid='" + ConfigSetting.id + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                }
                break;
            // The seven days before the current week's first day, with that first day excluded.
            case "Previous Week":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp <'" + DateUtil.addDayTimeStamp(days, currentDate) + "' AND timestamp>='" + DateUtil.addDayTimeStamp(days - 7, currentDate) + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp <'" + DateUtil.addDayTimeStamp(days, currentDate) + "' AND timestamp>='" + DateUtil.addDayTimeStamp(days - 7, currentDate) + "' AND uid='" + ConfigSetting.id + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                }
                break;
            // From 30 days before today up to, but not including, the same time one week ahead.
            case "Last 30 days":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp <'" + selectedNextWeekDate + "' AND timestamp>='" + DateUtil.addDayTimeStamp(-30, currentDate) + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp <'" + selectedNextWeekDate + "' AND timestamp>='" + DateUtil.addDayTimeStamp(-30, currentDate) + "' AND uid='" + ConfigSetting.id + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                }
                break;
            // Only the stored testTimePeriod changes. arrayListTest and the adapter stay as they
            // were.
            case "Custom":
                break;
            case "Previous Month":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    // currentDayOfMonth here is today's day of the month, so the upper bound
                    // is the last day of the previous month and the lower bound its first day.
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp <='" + DateUtil.addDayTimeStamp(-currentDayOfMonth, currentDate) + "' AND timestamp>='" + DateUtil.addDayTimeStamp(-currentDayOfMonth - previousMonthDays + 1, currentDate) + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();

                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp<='" + DateUtil.addDayTimeStamp(-currentDayOfMonth, currentDate) + "' AND timestamp>='" + DateUtil.addDayTimeStamp(-currentDayOfMonth - previousMonthDays + 1, currentDate) + "' AND uid='" + ConfigSetting.id + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                }
                break;
            // Whole months back through addMonthTimeStamp, with the week-ahead upper bound shared
            // by the other rolling ranges.
            case "Last 3 months":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp<'" + selectedNextWeekDate + "' AND timestamp>='" + DateUtil.addMonthTimeStamp(-3, currentDate) + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp<'" + selectedNextWeekDate + "' AND timestamp>='" + DateUtil.addMonthTimeStamp(-3, currentDate) + "' AND uid='" + ConfigSetting.id + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                }
                break;
            case "Last 6 months":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp<'" + selectedNextWeekDate + "' AND timestamp>='" + DateUtil.addMonthTimeStamp(-6, currentDate) + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp<'" + selectedNextWeekDate + "' AND timestamp>='" + DateUtil.addMonthTimeStamp(-6, currentDate) + "' AND uid='" + ConfigSetting.id + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                }
                break;
            case "This Year":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    // The lower bound is exclusive. The upper bound counts forward from today
                    // to the end of the year.
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp>'" + DateUtil.addDayTimeStamp(-currentDayOfYear, currentDate) + "' AND timestamp<='" + DateUtil.addDayTimeStamp(365 - currentDayOfYear, currentDate) + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp>'" + DateUtil.addDayTimeStamp(-currentDayOfYear, currentDate) + "' AND timestamp<='" + DateUtil.addDayTimeStamp(365 - currentDayOfYear, currentDate) + "' AND uid='" + ConfigSetting.id + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                }
                break;
            case "Last Year":
                // Builds calendar-year bounds instead of a rolling year. The format comes from
                // DateUtil.getTimeStampFormat rather than the fixed pattern used above.
                SimpleDateFormat sdfTimeStamp = new SimpleDateFormat(DateUtil.getTimeStampFormat());
                String lastYearStartDate, lastYearEndDate;
                Calendar cal = new GregorianCalendar();

                cal.set(Calendar.HOUR_OF_DAY, 1);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                // Moves back one year and then to its first day, so the lower bound is January 1
                // of last year at 01:00:00.
                cal.add(Calendar.YEAR, -1);
                cal.set(Calendar.DAY_OF_YEAR, 1);
                lastYearStartDate = sdfTimeStamp.format(cal.getTime());
                // Calendar is lenient by default. If last year had 365 days, day 366 rolls over to
                // January 1 of this year; if it had 366 days, day 366 is its last day. The upper
                // bound is excluded.
                cal.set(Calendar.DAY_OF_YEAR, 366);
                lastYearEndDate = sdfTimeStamp.format(cal.getTime());

                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp<'" + lastYearEndDate + "' AND timestamp>='" + lastYearStartDate + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp<'" + lastYearEndDate + "' AND timestamp>='" + lastYearStartDate + "' AND uid='" + ConfigSetting.id + "' "+testFilter+" ORDER BY timestamp DESC");
                    summaryTestAdapter.notifyDataSetChanged();
                }
                break;

        }
    }

    /**
     * Shows the dialog_custom_qty_period layout with its from-date picker. Its close button only
     * dismisses the dialog.
     */
    protected void showCustomPeriodDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_custom_qty_period);

        DatePicker datepicker_from = (DatePicker) dialog.findViewById(R.id.datepicker_from);

        Button btn_dialog_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lists each medicine scheduled in the next 30 days, using the same grouped query as the "Next
     * 30 days" quantity case. Rows are appended without clearing inventory_list, so each call adds
     * another set. onCreateView calls it once for each new view.
     */
    void inventoryList(){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.getTimeInMillis();
        SimpleDateFormat timestampSdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String currentDate = timestampSdf.format(cal.getTime());
        Log.d("currentDate", currentDate);
        ArrayList<ScheduledMeds> medicineArrayList ;
        if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
            medicineArrayList = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp >='" + currentDate + "' AND timestamp <='" + DateUtil.addDayTimeStamp(30, currentDate) + "' GROUP BY mid  ORDER BY count ASC");
        } else {
            medicineArrayList = dataHelper.getSummaryQnt("Select *,sum(dose_qty) as count from Schedule WHERE timestamp >='" + currentDate + "' AND timestamp <='" + DateUtil.addDayTimeStamp(30, currentDate) + "' AND uid= '" + ConfigSetting.id + "' GROUP BY mid  ORDER BY count ASC");
        }
        Log.d("medicineArrayList", String.valueOf(medicineArrayList.size()));
        Log.d("display data", "hereeee");
        for (int i = 0; i < medicineArrayList.size(); i++) {
            // Medicines whose does_amount is "Test", in any letter case, are left out of the
            // inventory.
            if (!medicineArrayList.get(i).medicine.does_amount.equalsIgnoreCase("Test")) {
                inventory_list.addView(getTodayInvetoryListView(medicineArrayList.get(i)));
            }
        }
    }

    void todayList(View rootView){

        LinearLayout list_Today = (LinearLayout) rootView.findViewById(R.id.list_Today);
        // The query is keyed by ConfigSetting.id and by the date shown in the activity's header.
        // The cast requires context to be a HomeActivity.
        ArrayList<ScheduledMeds> scheduledMedsArrayList = dataHelper.getScheduleSummary(QueryBuilder.getSummaryToday(ConfigSetting.id, ((HomeActivity) context).getHeaderDate()));
        // The counter is a toggle. Above zero, the next call expands: it refills the rows, shows
        // the header and sets the counter to 0. At zero, the next call collapses and sets it to 1.
        // The fields start at 5, 2 and 8, all above zero, so the first call always expands.
        if (todayCount > 0) {
            todayCount = 0;
            // Clearing first keeps repeated expansions from stacking duplicate rows.
            list_Today.removeAllViews();
            for (int i = 0; i < scheduledMedsArrayList.size(); i++) {
                list_Today.addView(getTodayListView(scheduledMedsArrayList.get(i)));
            }
            list_Today_title.setVisibility(View.VISIBLE);
            // The up-arrow icon marks an open section; the collapse branch sets the down-arrow
            // icon.
            today.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dropdown_circle_up, 0, 0, 0);



        } else {
            todayCount = 1;
            list_Today.removeAllViews();
            list_Today_title.setVisibility(View.GONE);
            today.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dropdown_circle, 0, 0, 0);

        }

    }

    /**
     * One inventory row: the medicine name, its pills_on_hand text and the row's dose_qty as the
     * estimate.
     */
    View getTodayInvetoryListView(ScheduledMeds scheduledMeds) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.list_inventory, null, false);

        TextView medicine1 = (TextView) view.findViewById(R.id.medicine);
        TextView inventory = (TextView) view.findViewById(R.id.inventory);
        TextView estimate = (TextView) view.findViewById(R.id.estimate);

        String hand = scheduledMeds.medicine.pills_on_hand;

        medicine1.setText(scheduledMeds.medicine.name);
        inventory.setText(hand);
        estimate.setText(scheduledMeds.dose_qty);
        return view;
    }

    View getTodayListView(ScheduledMeds scheduledMeds) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.list_summary_time, null, false);

        TextView medicine = (TextView) view.findViewById(R.id.medicine);
        TextView dosage = (TextView) view.findViewById(R.id.dosage);
        TextView amount = (TextView) view.findViewById(R.id.amount);
        TextView schedule = (TextView) view.findViewById(R.id.schedule);

        // Rows with status "T", in any letter case, are drawn in green. Other rows keep the
        // layout's colours.
        if (scheduledMeds.status.equalsIgnoreCase("T")) {
            medicine.setTextColor(ContextCompat.getColor(context, R.color.Green));
            dosage.setTextColor(ContextCompat.getColor(context, R.color.Green));
            amount.setTextColor(ContextCompat.getColor(context, R.color.Green));
            schedule.setTextColor(ContextCompat.getColor(context, R.color.Green));
        }
        medicine.setText(scheduledMeds.medicine.name);
        Log.e("ERRRRRRRR", scheduledMeds.dose_qty + "errrr");

        // A null dose is shown as 0. Any other text must parse as a float, or Float.parseFloat
        // throws NumberFormatException.
        String dose = scheduledMeds.dose_qty != null ? scheduledMeds.dose_qty : "0";
        float num = Float.parseFloat(dose);
        dosage.setText(NumberUtils.roundNumber(num, 2) + "");

        amount.setText(scheduledMeds.taken_time);
        schedule.setText(scheduledMeds.time);

        return view;
    }

    /**
     * Same toggle and refill rule as todayList, for tomorrow's schedule relative to the header
     * date.
     */
    void tomorrowList(View rootView){
        LinearLayout list_Tomorrow = (LinearLayout) rootView.findViewById(R.id.list_Tomorrow);
        ArrayList<ScheduledMeds> scheduledMedsArrayList = dataHelper.getScheduleSummary(QueryBuilder.getSummaryTomorrow(ConfigSetting.id, ((HomeActivity) context).getHeaderDate()));
        if (tomorrowCount > 0) {
            tomorrowCount = 0;
            list_Tomorrow.removeAllViews();
            for (int i = 0; i < scheduledMedsArrayList.size(); i++) {
                list_Tomorrow.addView(getTomorrowListView(scheduledMedsArrayList.get(i)));
            }
            list_Tomorrow_title.setVisibility(View.VISIBLE);
            tomorrow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dropdown_circle_up, 0, 0, 0);

        } else {
            tomorrowCount = 1;
            list_Tomorrow.removeAllViews();
            list_Tomorrow_title.setVisibility(View.GONE);
            tomorrow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dropdown_circle, 0, 0, 0);
        }
    }

    /**
     * Fills a tomorrow row with the medicine name, the rounded dose, taken_time and the scheduled
     * time. No status colouring is applied.
     */
    View getTomorrowListView(ScheduledMeds scheduledMeds) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.list_summary_time, null, false);

        TextView medicine = (TextView) view.findViewById(R.id.medicine);
        TextView dosage = (TextView) view.findViewById(R.id.dosage);
        TextView amount = (TextView) view.findViewById(R.id.amount);
        TextView schedule = (TextView) view.findViewById(R.id.schedule);

        medicine.setText(scheduledMeds.medicine.name);
        dosage.setText("" + NumberUtils.roundNumber(Float.parseFloat(scheduledMeds.dose_qty), 2));
        amount.setText(scheduledMeds.taken_time);
        schedule.setText(scheduledMeds.time);

        return view;
    }

    /**
     * Same toggle and refill rule as todayList, for yesterday's schedule relative to the header
     * date.
     */
    void yesterdayList(View rootView) {

        LinearLayout list_Yesterday = (LinearLayout) rootView.findViewById(R.id.list_Yesterday);
        ArrayList<ScheduledMeds> scheduledMedsArrayList = dataHelper.getScheduleSummary(QueryBuilder.getSummaryYesterday(ConfigSetting.id, ((HomeActivity) context).getHeaderDate()));
        if (yesterdayCount > 0) {
            yesterdayCount = 0;
            list_Yesterday.removeAllViews();
            for (int i = 0; i < scheduledMedsArrayList.size(); i++) {
                list_Yesterday.addView(getYesterdayListView(scheduledMedsArrayList.get(i)));
            }
            list_Yesterday_title.setVisibility(View.VISIBLE);
            yesterday.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dropdown_circle_up, 0, 0, 0);

        } else {
            yesterdayCount = 1;
            list_Yesterday.removeAllViews();
            list_Yesterday_title.setVisibility(View.GONE);
            yesterday.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dropdown_circle, 0, 0, 0);

        }
    }

    View getYesterdayListView(ScheduledMeds scheduledMeds) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.list_summary_time, null, false);

        TextView medicine = (TextView) view.findViewById(R.id.medicine);
        TextView dosage = (TextView) view.findViewById(R.id.dosage);
        TextView amount = (TextView) view.findViewById(R.id.amount);
        TextView schedule = (TextView) view.findViewById(R.id.schedule);

        // Rows with status "T" are drawn in black in the yesterday list, where the today list uses
        // green.
        if (scheduledMeds.status.equalsIgnoreCase("T")) {
            medicine.setTextColor(ContextCompat.getColor(context, R.color.Black));
            dosage.setTextColor(ContextCompat.getColor(context, R.color.Black));
            amount.setTextColor(ContextCompat.getColor(context, R.color.Black));
            schedule.setTextColor(ContextCompat.getColor(context, R.color.Black));
        }
        medicine.setText(scheduledMeds.medicine.name);
        dosage.setText("" + NumberUtils.roundNumber(Float.parseFloat(scheduledMeds.dose_qty), 2));
        amount.setText(scheduledMeds.taken_time);
        schedule.setText(scheduledMeds.time);

        return view;
    }

    /**
     * Shares the exported workbook by email. It first asks the activity for a manual database
     * backup, then checks the backup folder, builds a FileProvider uri for mstDBExcel.xls and
     * opens a share chooser. Any exception along the way is printed, and the method ends without
     * sending.
     */
    private void sendMail() {
        try {
            SharedPreferences sp = context.getSharedPreferences("MST", Context.MODE_PRIVATE);
            packageName = sp.getString("packageName", "");
            className = sp.getString("className", "");

            ((HomeActivity) context).BackupInternalManualDb();

            SharedPreferences sp1 = context.getSharedPreferences("MST", Context.MODE_PRIVATE);

            // The folder is created if missing. If it ends up with no files, the index below
            // throws ArrayIndexOutOfBoundsException, and the catch at the end stops sendMail.
            final File sdCard = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/manual");
            if (!sdCard.exists()) {
                sdCard.mkdirs();
            }
            File[] files_list = sdCard.listFiles();
            // The comparator returns -1 when o1 is newer, so index 0 holds the most recently
            // modified backup.
            int noOfFiles = files_list.length;
            // newest backup first
            Arrays.sort(files_list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                        return -1;
                    } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }
            });
            File file = files_list[0];
            // The workbook written by CSVToExcelConverter and completed by ExcelConverterFileTwo.
            File file2 = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents", "mstDBExcel.xls");
            // The authority must equal the provider authority declared for the app: package name
            // plus ".com.valrivik.provider".
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.valrivik.provider", file2);
            // The address is reread from preferences, so an address saved since onCreateView is
            // used.
            mail = sp1.getString("email", "");

            Uri myUri = Uri.fromFile(file2);

            Log.d("packagename", String.valueOf(packageName.equalsIgnoreCase("")));
            Log.d("packageName str", String.valueOf(packageName));
            packageName = "";
            if (!packageName.equalsIgnoreCase("")) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("text/xml");
                intent.setClassName(packageName, className);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
                intent.putExtra(Intent.EXTRA_STREAM, myUri);
                intent.putExtra(Intent.EXTRA_SUBJECT, "MST Excel File");
                startActivity(intent);
            } else {

                // The chooser lets the user pick any app that accepts ACTION_SEND.
                // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content uri of the
                // workbook.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/xml");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, "MST Excel File");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(new Intent(Intent.createChooser(intent, "Select apps")), 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every Schedule row stamped up to now, joined with its medicine name, to
     * mstSchedule.csv. It is the first of the four export tasks, and CSVToExcelConverter reads its
     * file.
     */
    private class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Created with the fragment's context in the field initializer, so the task must be
         * constructed while the fragment is attached.
         */
        private final ProgressDialog dialog = new ProgressDialog(context);

        private final SQLitHelper exportHelper;

        /**
         * Assigns the shared sqLitHelper and sqLiteDatabase fields. exportHelper keeps this task's
         * own helper, so onPostExecute closes the one it created even after a later constructor
         * has replaced the shared field.
         */
        public ExportDatabaseCSVTask(){
            sqLitHelper = new SQLitHelper(context);
            exportHelper = sqLitHelper;
            sqLiteDatabase = sqLitHelper.getWritableDatabase();
            sqLiteDatabase = sqLitHelper.getReadableDatabase();
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Exporting database...");
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }

        protected Boolean doInBackground(final String... args) {
            Log.d("ExportDatabaseCSVTask1","ExportDatabaseCSVTask");

            // The same Documents folder is used by every export task and by sendMail. mkdirs
            // creates it on first use.
            File exportDir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents");
            if (!exportDir.exists())
            {
                exportDir.mkdirs();
            }
            File file = new File(exportDir, "mstSchedule.csv");
            try
            {
                file.createNewFile();
                // FileWriter starts the file empty, so an earlier export's rows do not remain.
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                SQLiteDatabase db = sqLitHelper.getReadableDatabase();
                String timeStamp;
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat timestampSdf = new SimpleDateFormat(DateUtil.getTimeStampFormat());
                // Only rows stamped up to the moment of export are written, so future doses are
                // left out.
                timeStamp = " AND S.timestamp <= '"+timestampSdf.format(calendar.getTimeInMillis())+"' ";

                // Rows are ordered by schedule time, then by taken time, then by medicine name.
                // M.name follows all Schedule columns, at index 13.
                Cursor curCSV = db.rawQuery("select S.* ,M.name from Medicine M  ,Schedule S where  M.id=S.mid "+timeStamp+" ORDER BY S.timestamp ASC,S.taken_timestamp ASC, M.name ASC", null);
                String arrStr[] ={"User_Name","Medicine_Name","Dose_Quantity","Dose_Amount","TimeStamp","Schedule_Date","Taken_Date","Taken_Time","Status"};
                csvWrite.writeNext(arrStr);
                Log.d("ExportDatabaseCSVTask2","ExportDatabaseCSVTask");
                while(curCSV.moveToNext())
                {
                    Log.d("ExportDatabaseCSVTask3","ExportDatabaseCSVTask");
                    String User_name = "";
                    // Column 2 of the Schedule row holds the user id. A failed or empty user
                    // lookup leaves the name blank, and the row is still written.
                    String user_ID = curCSV.getString(2);
                    if (user_ID != null && !user_ID.isEmpty()){
                        try {
                            User_name = new DataHelper(context).getAllUser("Select * from User WHERE id="+user_ID).get(0).user_name;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // A status of "P", in any letter case, becomes "Pending". Any other non-empty
                    // status becomes "Taken", and a null or empty one is written as it is.
                    String status = curCSV.getString(9);
                    if (status != null && !status.isEmpty()){
                        if(status.equalsIgnoreCase("P")){
                            status = "Pending";
                        }else {
                            status = "Taken";
                        }
                    }
                    // A dose with a decimal point is rewritten with two decimals: "1.5" becomes
                    // "1.50". "2" is left as it is.
                    String dose = curCSV.getString(5);
                    if (dose != null && !dose.isEmpty()){
                        if(dose.contains(".")){
                            dose=String.format(Locale.US, "%.2f",Double.valueOf(dose));
                        }
                    }
                    // A timestamp in the app's format is rewritten with a month name and a 24-hour
                    // clock. One that does not parse is kept as raw text.
                    String timestamp = curCSV.getString(8);
                    try {
                        Date date = new SimpleDateFormat(DateUtil.getTimeStampFormat()).parse(timestamp);
                        timestamp=new SimpleDateFormat("MMM dd yyyy HH:mm:ss").format(date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The values follow the header order: user, medicine name (13), dose (5), dose
                    // amount (6), formatted timestamp, schedule date (3), taken date (4), taken
                    // time (10) and status.
                    String arrStr1[] ={User_name,curCSV.getString(13),dose,curCSV.getString(6),timestamp,curCSV.getString(3),curCSV.getString(4),curCSV.getString(10),status};
                    Log.d("ExportDatabaseCSVTask=","ExportDatabaseCSVTask");
                    Log.d("arrStr=", String.valueOf(arrStr1));
                    csvWrite.writeNext(arrStr1);

                }
                // Closing the writer flushes the buffered rows into the file, and the next task
                // reads that file.
                csvWrite.close();
                curCSV.close();
                return true;
            }
            catch(SQLException sqlEx)
            {
                Log.e("MainActivity 22`#@", sqlEx.getMessage(), sqlEx);
                return false;
            }
            catch (IOException e)
            {
                Log.e("MainActivity 33`#@", e.getMessage(), e);
                return false;
            }
        }

        /**
         * The flag is cleared only while this task's dialog is still showing. The helper created
         * in the constructor is closed whatever the result.
         */
        protected void onPostExecute(final Boolean success) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
                isSendingExcel = false;
            }
            exportHelper.close();
            if (success) {
                Toast.makeText(context, "Export successful!", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(context, "Export failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Second export task. It reads mstSchedule.csv, creates a new workbook with a "Schedule" sheet
     * and an empty "Test" sheet, and writes it to mstDBExcel.xls. ExcelConverterFileTwo later
     * fills the "Test" sheet.
     */
    public class CSVToExcelConverter extends AsyncTask<String, Void, Boolean>
    {
        String outFilePath;
        private final ProgressDialog dialog = new ProgressDialog(context);

        @Override
        protected void onPreExecute()
        {
            this.dialog.setMessage("Exporting to excel...");
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... args)
        {
            context.getDatabasePath("/data/data/com.valrivik/databases/MstDatabase").getAbsolutePath();
            outFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstDBExcel.xls";
            ArrayList arList=null;
            ArrayList al=null;
            try {
                FileInputStream fstream = new FileInputStream("/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstSchedule.csv");
                DataInputStream in = new DataInputStream(fstream);
                arList = new ArrayList();
                String strLine1;
                // Each CSV line becomes one list of raw field strings, still wrapped in their
                // quotes.
                while ((strLine1 = in.readLine()) != null){
                    al = new ArrayList();
                    // A comma split that skips commas inside quoted fields. CSVWriter wraps each
                    // field in quotes by default, so fields mostly reach the quote branch below.
                    String strar[] = strLine1.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                    // Example: the line "a,b","c" splits into "a,b" and "c". The comma inside the
                    // first field is followed by an odd number of quotes, so it is not a split
                    // point.
                    for(int j=0;j<strar.length;j++){
                        al.add(strar[j]);
                    }
                    arList.add(al);
                }
                in.close();
            } catch(Exception e) {
                // a failed read leaves the list unset and is reported below
            }

            try {
                // A new workbook is built on each run, so both sheets start empty. Rows are
                // written from index 0, with the CSV header as row 0.
                HSSFWorkbook    hwb = new HSSFWorkbook();
                HSSFSheet sheetData = hwb.createSheet("Schedule");
                HSSFSheet sheetTest = hwb.createSheet("Test");
                int rowCount = 0;
                Log.d("arList=","here12321");
                Log.d("arList=", String.valueOf(arList.size()));
                for(int i1=0; i1<arList.size(); i1++) {
                    ArrayList ardata = (ArrayList)arList.get(i1);
                    HSSFRow rowData = sheetData.createRow(rowCount+i1);
                    for(int j=0;j<ardata.size();j++){
                        HSSFCell cellA = rowData.createCell((short) j);
                        String c = ardata.get(j).toString();
                        // A field starting with "=" has all its quotes and equals signs removed. A
                        // quoted field has all its quote characters removed and is stored as text.
                        // Any other field gets the numeric cell type and is given its unquoted
                        // text.
                        if(c.startsWith("=")){
                            cellA.setCellType(HSSFCell.CELL_TYPE_STRING);
                            c=c.replaceAll("\"","");
                            c=c.replaceAll("=","");
                            cellA.setCellValue(c);
                        }
                        else if(c.startsWith("\"")) {
                            String str = c.replaceAll("\"", "");
                            cellA.setCellType(HSSFCell.CELL_TYPE_STRING);
                            cellA.setCellValue(str);
                        }else {
                            String str = c.replaceAll("\"", "");
                            cellA.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                            cellA.setCellValue(str);
                        }
                    }

                }
                // Overwrites any earlier workbook at the same path.
                FileOutputStream fileOut = new FileOutputStream(outFilePath);

                //write this workbook to an Outputsream
                hwb.write(fileOut);
                fileOut.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
            // The result is true even when reading or writing failed, because both catches only
            // log the error.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            // The dialog is dismissed and the flag cleared only while the activity is not
            // finishing.
            if (!activity.isFinishing()) {
                this.dialog.dismiss();
                isSendingExcel = false;
            }
        }
    }

    /**
     * Last export task. It copies mstTest.csv into the "Test" sheet of the workbook made by
     * CSVToExcelConverter. When done, it deletes both CSV files and starts sendMail.
     */
    public class ExcelConverterFileTwo extends AsyncTask<String, Void, Boolean> {
        String outFilePath;
        private final ProgressDialog dialog = new ProgressDialog(context);

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Exporting to excel...");
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            outFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstDBExcel.xls";
            ArrayList arList = null;
            ArrayList al = null;
            try {
                FileInputStream fstream = new FileInputStream("/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstTest.csv");
                DataInputStream in = new DataInputStream(fstream);
                arList = new ArrayList();
                String strLine1;
                while ((strLine1 = in.readLine()) != null) {
                    al = new ArrayList();
                    String strar[] = strLine1.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                    for (int j = 0; j < strar.length; j++) {
                        al.add(strar[j]);
                    }
                    arList.add(al);
                }
                in.close();
            } catch (Exception e) {
                // a failed read leaves the list unset and is reported below
            }

            try {
                outFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstDBExcel.xls";
                // The workbook must already exist. A missing file makes FileInputStream throw, and
                // the catch below logs it.
                FileInputStream myInput = new FileInputStream(new File(outFilePath));

                // fill the "Test" sheet of the workbook written by CSVToExcelConverter
                HSSFWorkbook myWorkBook = new HSSFWorkbook(myInput);
                myInput.close();
                // If the workbook has no "Test" sheet, getSheet returns null, and the createRow
                // call throws into the same catch.
                HSSFSheet mySheet = myWorkBook.getSheet("Test");

                int rowCount = 0;
                for (int i1 = 0; i1 < arList.size(); i1++) {
                    ArrayList ardata = (ArrayList) arList.get(i1);
                    // Rows start at index 0, the same as the Schedule sheet, so the Test header
                    // lands in row 0.
                    HSSFRow rowTest = mySheet.createRow(rowCount + i1);
                    for (int j = 0; j < ardata.size(); j++) {
                        HSSFCell cellB = rowTest.createCell((short) j);
                        String c = ardata.get(j).toString();
                        if (c.startsWith("=")) {
                            cellB.setCellType(HSSFCell.CELL_TYPE_STRING);
                            c = c.replaceAll("\"", "");
                            c = c.replaceAll("=", "");
                            cellB.setCellValue(c);

                        } else if (c.startsWith("\"")) {
                            String str = c.replaceAll("\"", "");
                            cellB.setCellType(HSSFCell.CELL_TYPE_STRING);
                            cellB.setCellValue(str);
                        } else {
                            String str = c.replaceAll("\"", "");
                            cellB.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                            cellB.setCellValue(str);
                        }
                    }
                }
                // The whole workbook is written back to the same path, keeping the Schedule sheet
                // read in above.
                FileOutputStream fileOut = new FileOutputStream(outFilePath);
                myWorkBook.write(fileOut);
                fileOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleanup and the mail step run only while this task's dialog is showing. The two CSV
            // files are deleted before the workbook is shared.
            if (this.dialog.isShowing()) {
                try {
                    final File sdCard = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstTest.csv");
                    final File sdCard2 = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstSchedule.csv");
                    if (sdCard.exists()) {
                        sdCard.delete();
                    }
                    if (sdCard2.exists()) {
                        sdCard2.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.dialog.dismiss();
                isSendingExcel = false;
                // The address is checked again because it may have changed while the export was
                // running.
                if (mail.contains("@")) {
                    sendMail();
                } else {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(context);
                    builder.setTitle("Set Valid Mail");
                    builder.setMessage("Please Enter Valid Mail In Email Notification Page");
                    AlertDialog d = builder.create();
                    d.show();
                }
            }

            // The result is true whenever doInBackground returns normally, so the success toast
            // follows every run that does not crash.
            if (success) {
                Toast.makeText(context, "file is build!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "file fail to build", Toast.LENGTH_SHORT).show();

            }
        }
    }


    /**
     * Third export task. It writes every row of the Test table to mstTest.csv, with no user or
     * date filter. It takes its context through the constructor instead of using the fragment
     * field.
     */
    class CSVTaskFileTwo extends AsyncTask<String, Void, Boolean> {

        private final ProgressDialog dialog;
        Context mContext;
        private final SQLitHelper exportHelper;


        /**
         * Like ExportDatabaseCSVTask's constructor, this one replaces the shared sqLitHelper and
         * sqLiteDatabase fields. exportHelper keeps its own helper for closing.
         */
        public CSVTaskFileTwo(Context context){
            dialog = new ProgressDialog(context);
            sqLitHelper = new SQLitHelper(context);
            exportHelper = sqLitHelper;
            mContext =context;
            sqLiteDatabase = sqLitHelper.getWritableDatabase();
            sqLiteDatabase = sqLitHelper.getReadableDatabase();
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Exporting database...");
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... args) {

            File exportDir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents");
            if (!exportDir.exists())
            {
                exportDir.mkdirs();
            }

            // The file is rewritten from empty on each run. ExcelConverterFileTwo reads it and
            // onPostExecute there deletes it.
            File file = new File(exportDir, "mstTest.csv");
            try
            {
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                SQLiteDatabase db = sqLitHelper.getReadableDatabase();
                Cursor curCSV = db.rawQuery("SELECT * FROM Test",null);
                String arrStr[] ={"UserName","TestName","Result","Date","Time"};
                csvWrite.writeNext(arrStr);
                while(curCSV.moveToNext())
                {
                    String User_name = "";
                    // Column 1 of a Test row holds the user id. A failed or empty lookup leaves
                    // the user name blank.
                    String user_ID = curCSV.getString(1);
                    if (user_ID != null && !user_ID.isEmpty()){
                        try {
                            User_name = new DataHelper(mContext).getAllUser("Select * from User WHERE id="+user_ID).get(0).user_name;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // The values follow the header: user name, test name (2), result (3), date (4)
                    // and time (6). Column 5 is not exported.
                    String arrStr1[] ={User_name,curCSV.getString(2),curCSV.getString(3),curCSV.getString(4),curCSV.getString(6)};
                    csvWrite.writeNext(arrStr1);
                }
                csvWrite.close();
                curCSV.close();
                return true;
            }
            catch(SQLException sqlEx)
            {
                Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
                return false;
            }
            catch (IOException e)
            {
                Log.e("MainActivity", e.getMessage(), e);
                return false;
            }
        }

        /**
         * Same completion rule as ExportDatabaseCSVTask: the flag is cleared only while the dialog
         * shows, and this task's helper is closed either way.
         */
        protected void onPostExecute(final Boolean success) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
                isSendingExcel = false;
            }
            exportHelper.close();
            if (success) {

                Toast.makeText(mContext, "Export successful!", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(mContext, "Export failed", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
