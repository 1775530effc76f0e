/*
 * Shows recorded vital tests and vital diary entries for a chosen time period, as lists in a
 * fragment hosted by HomeActivity. onCreateView finds the views, fills three spinners and attaches
 * the list adapters. The period spinner and the vital-type spinner both lead to timePeriodTest,
 * while the graph spinner passes the chosen vital to HomeActivity and switches to the graph
 * screen. timePeriodTest turns the period name and the vital filter text into timestamp bounds and
 * saves the period under "testTimePeriod" in the "MST" preferences. It then runs SQL through
 * DataHelper, stores the results in the static lists and notifies the adapters. getStartOfWeek
 * supplies the configured first day of the week, which the week ranges are built from.
 */
package com.valrivik.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.adapter.DiaryAdapter;
import com.valrivik.adapter.VitalViewAdapter;
import com.valrivik.adapter.YesterdayVitalViewAdapter;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Diary;
import com.valrivik.modules.Setting;
import com.valrivik.modules.Test;
import com.valrivik.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class VitalsViewPage extends Fragment {

    /**
     * filter_graph and filter_spinner_vitals show the same vital names, and days_spinner_vitals
     * holds the period names that timePeriodTest switches on.
     */
    Spinner filter_spinner_vitals,days_spinner_vitals,filter_graph;
    RelativeLayout title_bar4;
    /**
     * txt_filter_vitals holds the active vital filter that timePeriodTest reads;
     * txt_spinner_days_vitals shows the period, and the vital-type spinner passes its text back
     * into timePeriodTest.
     */
    TextView txt_filter_vitals,txt_spinner_days_vitals;
    int color2;
    RecyclerView summary_test_recyclerView,diary_recyclerView,yesterday_summary_test_recyclerView;
    TextView today_label,yesterday_label;
    DataHelper dataHelper;
    ProgressDialog progressDialog;
    /**
     * Static, so shared by every instance of this fragment; timePeriodTest replaces these
     * references with new query results instead of filling the existing lists.
     */
    public static ArrayList<Test> arrayListTest=new ArrayList<>();
    public static ArrayList<Test> yesterdayArrayListTest=new ArrayList<>();
    public static ArrayList<Diary> diaryArrayList=new ArrayList<>();

    ArrayList<Setting> arrayListSetting=new ArrayList<>();
    VitalViewAdapter vitalTestAdapter;
    YesterdayVitalViewAdapter yesterdayVitalTestAdapter;
    DiaryAdapter diaryAdapter;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in onCreateView instead.
     */
    public VitalsViewPage() {
    }

    /**
     * Order matters here: the text views and adapters must exist before the final timePeriodTest
     * call, because that call reads txt_filter_vitals and notifies all three adapters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_vitals_view, container, false);
        progressDialog=new ProgressDialog(getActivity());
        dataHelper=new DataHelper(getActivity());
        // Empties both test lists at each view creation; the timePeriodTest call at the end of
        // this method loads them again.
        arrayListTest.clear();
        yesterdayArrayListTest.clear();
        today_label=(TextView)view.findViewById(R.id.today_label);
        yesterday_label=(TextView)view.findViewById(R.id.yesterday_label);
        filter_spinner_vitals=(Spinner)view.findViewById(R.id.filter_spinner_vitals);
        filter_graph=(Spinner)view.findViewById(R.id.filter_graph);
        txt_filter_vitals=(TextView)view.findViewById(R.id.txt_filter_vitals);
        txt_spinner_days_vitals=(TextView)view.findViewById(R.id.txt_spinner_days_vitals);
        days_spinner_vitals=(Spinner)view.findViewById(R.id.days_spinner_vitals);
        summary_test_recyclerView=(RecyclerView)view.findViewById(R.id.summary_test_recyclerView);
        yesterday_summary_test_recyclerView=(RecyclerView)view.findViewById(R.id.yesterday_summary_test_recyclerView);
        diary_recyclerView=(RecyclerView)view.findViewById(R.id.diary_recyclerView);

        TextView backBtn=(TextView)view.findViewById(R.id.backBtn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).onFragmentSelected("Daily Vitals");
            }
        });
        // These strings must match the case labels in timePeriodTest exactly, because that switch
        // compares case-sensitively; the list has neither "Next 30 days" nor "Custom".
        List<String> categories = new ArrayList<String>();
        categories.add("Today");
        categories.add("Current Week");
        categories.add("Previous Week");
        categories.add("Last 30 days");
        categories.add("Previous Month");
        categories.add("Last 3 months");
        categories.add("Last 6 months");
        categories.add("This Year");
        categories.add("Last Year");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_blue_arrowdown,categories);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        days_spinner_vitals.setAdapter(dataAdapter);

        // Apart from "All", each entry becomes a LIKE match on the test column in timePeriodTest,
        // with "Blood Glucose" shortened to "Glucose".
        List<String> categories7 = new ArrayList<String>();
        categories7.add("All");
        categories7.add("Blood Pressure");
        categories7.add("Blood Glucose");
        categories7.add("Pulse Rate");
        categories7.add("Weight");
        categories7.add("SpO2");
        categories7.add("Temperature");
        categories7.add("Pain");
        categories7.add("INR");

        ArrayAdapter<String> dataAdapter7 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_blue_arrowdown,categories7);
        dataAdapter7.setDropDownViewResource(R.layout.spinner_dropdown_item);
        filter_spinner_vitals.setAdapter(dataAdapter7);
        // One adapter serves both spinners, so both always offer the same entries in the same
        // order.
        filter_graph.setAdapter(dataAdapter7);

        vitalTestAdapter = new VitalViewAdapter(getActivity());
        summary_test_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        summary_test_recyclerView.setAdapter(vitalTestAdapter);

        yesterdayVitalTestAdapter = new YesterdayVitalViewAdapter(getActivity());
        yesterday_summary_test_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        yesterday_summary_test_recyclerView.setAdapter(yesterdayVitalTestAdapter);

        diaryAdapter = new DiaryAdapter(getActivity());
        diary_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        diary_recyclerView.setAdapter(diaryAdapter);

        // Skips the selection event fired when the adapter is first attached
        final boolean isfirstloadGraph[]={false};

        filter_graph.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // After the first event has been skipped, each pick shows the host's progress
                // dialog, with cancelling turned off, before the screen changes.
                if(isfirstloadGraph[0]==true) {
                    ((HomeActivity) getActivity()).progressVitalDialog.setMessage("Please Wait....");
                    ((HomeActivity) getActivity()).progressVitalDialog.setCancelable(false);
                    ((HomeActivity) getActivity()).progressVitalDialog.show();
                    // A Handler created here posts to the main thread, so run executes on the UI
                    // thread about 500 ms later, giving the dialog time to appear; the selection
                    // is read when run executes, not when the event fired.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // selectedVitals is set before onFragmentSelected runs, so the chosen
                            // name is already stored when the switch to "Vitals Graph" happens.
                            String selectedValuesGraph = filter_graph.getSelectedItem().toString();
                            ((HomeActivity) getActivity()).selectedVitals=selectedValuesGraph;
                            ((HomeActivity) getActivity()).onFragmentSelected("Vitals Graph");
                        }
                    }, 500);
                }else {
                    // The first event is the one the Spinner fires for position 0 after
                    // setAdapter; consuming it keeps the screen from jumping to the graph as soon
                    // as it opens.
                    isfirstloadGraph[0]=true;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same one-shot pattern: a one-element array lets the anonymous listener change a flag
        // captured from this method.
        final boolean isfirstloadVitals[]={false};

        filter_spinner_vitals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(isfirstloadVitals[0] ==true) {
                    // The filter text must be updated before timePeriodTest runs, since
                    // timePeriodTest reads txt_filter_vitals to build its LIKE clause.
                    String selectedValues = filter_spinner_vitals.getSelectedItem().toString();
                    txt_filter_vitals.setText(selectedValues);
                    // The period label is set only by the days spinner and by the last-30-days
                    // path below; otherwise it still holds the text from the layout.
                    timePeriodTest(txt_spinner_days_vitals.getText().toString());
                }else {
                    isfirstloadVitals[0]=true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Same one-shot flag pattern for the period spinner.
        final boolean isfirstload2[]={false};

        days_spinner_vitals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(isfirstload2[0] ==true) {
                    // The selected String entry, such as "Previous Week", is passed unchanged as
                    // the switch label.
                    String text1 = days_spinner_vitals.getSelectedItem().toString();
                    Log.d("text1", text1);
                    timePeriodTest(text1);
                    // Read after timePeriodTest has committed the value, so the label shows the
                    // period just chosen; the "Current Week" default applies only when nothing is
                    // stored.
                    SharedPreferences prefs = getActivity().getSharedPreferences("MST",
                            Context.MODE_PRIVATE);
                    txt_spinner_days_vitals.setText(prefs.getString("testTimePeriod",
                            "Current Week"));

                }else {
                    isfirstload2[0]=true;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // HomeActivity's flag asks this screen to open on the last 30 days; it is reset to false
        // after use, so later creations start on Today.
        boolean isLast30Days= ((HomeActivity)getActivity()).vitalsLast30Days;
        Log.d("isLast30Days",String.valueOf(isLast30Days));
        if (isLast30Days==true){
            timePeriodTest("Last 30 days");
            SharedPreferences prefs = getActivity().getSharedPreferences("MST",
                    Context.MODE_PRIVATE);
            txt_spinner_days_vitals.setText(prefs.getString("testTimePeriod",
                    "Current Week"));
            ((HomeActivity)getActivity()).vitalsLast30Days=false;

        }else {
            // Default start; "Today" is the only period that also shows the yesterday label and
            // list. txt_spinner_days_vitals is not set on this path.
            timePeriodTest("Today");
        }

        return view;
    }

    /**
     * Loads vital tests and diary entries for the named period. It builds an optional filter
     * clause, computes day offsets from today at 01:00 and saves the name. It then hides the
     * today/yesterday views and runs one switch case that reassigns the static lists through
     * DataHelper and notifies each adapter. Every case has two query forms: no uid clause when
     * ConfigSetting.user_name equals "ALl Users" ignoring case, otherwise rows limited to uid =
     * ConfigSetting.id. A value that matches no case only saves the name and hides the views.
     */
    private void timePeriodTest(String value) {
        // Stays empty when the filter is "All", so the Test queries carry no vital restriction;
        // the diary queries never use this clause.
        String test = "";
        if (!txt_filter_vitals.getText().toString().equalsIgnoreCase("all")) {
            String filter=txt_filter_vitals.getText().toString();
            String groupBy="";
            if (filter.equalsIgnoreCase("Blood Glucose")){
                filter="Glucose";
                groupBy="group by timestamp";
            }
            Log.d("filter",filter);
            // Example: "Pulse Rate" gives " AND test LIKE '%Pulse Rate%' ", and "Blood Glucose"
            // gives " AND test LIKE '%Glucose%' group by timestamp", which lands just before ORDER
            // BY in each Test query.
            test = " AND test LIKE  '%"+ filter + "%' "+groupBy;
        }
        Calendar calendar = Calendar.getInstance();
        // Today at 01:00:00, moved within the current week to the configured start day.
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        int firstdayofweek = getStartOfWeek();
        calendar.set(Calendar.DAY_OF_WEEK, firstdayofweek);
        // Read right after the set, so this equals firstdayofweek; only the number is used in the
        // offsets below.
        int weekdaynumber = calendar.get(Calendar.DAY_OF_WEEK);

        // fourweek is today at 01:00:00, and its formatted string currentdate is the anchor that
        // every day offset is applied to.
        Calendar fourweek = Calendar.getInstance();
        fourweek.set(Calendar.HOUR_OF_DAY, 1);
        fourweek.set(Calendar.MINUTE, 0);
        fourweek.set(Calendar.SECOND, 0);
        fourweek.getTimeInMillis();
        // "hh" is the 12-hour field; at 01:00 it prints 01, which matches the hour set above.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String currentdate = formatter.format(fourweek.getTime());
        fourweek.add(Calendar.DATE, +7);
        // currentdate1 is seven days after today at 01:00 and is the exclusive upper bound for
        // Last 30 days and for the 3-month and 6-month ranges.
        String currentdate1 = formatter.format(fourweek.getTime());

        // Seven days later falls on the same weekday, so this is today's weekday number.
        int weekdaynumber2 = fourweek.get(Calendar.DAY_OF_WEEK);
        int nextWeekStartOffset = 0;
        int weekStartOffset = 0;
        // weekStartOffset is the day offset from today back to the latest week start, and
        // nextWeekStartOffset is the offset to the next one. With Monday (2) as start and today
        // Wednesday (4): -2 and +5. With today Sunday (1): 1 < 2, so -6 and +1.
        if (weekdaynumber2 < weekdaynumber) {
            weekStartOffset = weekdaynumber - weekdaynumber2;
            weekStartOffset = weekStartOffset - 7;
            nextWeekStartOffset = weekStartOffset + 7;
        } else {
            // When today is itself the start day, this branch gives 0 and 7, so the current week
            // begins at today 01:00.
            weekStartOffset = weekdaynumber - weekdaynumber2;
            nextWeekStartOffset = weekStartOffset + 7;
        }

        // The previous week runs from previousWeekStartOffset to previousWeekEndOffset, one week
        // before the current one. In the Monday/Wednesday example that is -9 to -2.
        int previousWeekEndOffset = nextWeekStartOffset - 7;
        // Example with Saturday (7) as start and today Tuesday (3): 3 < 7, so weekStartOffset = 4
        // - 7 = -3, nextWeekStartOffset = 4, and the previous week runs from -10 to -3.
        int previousWeekStartOffset = weekStartOffset - 7;

        // These come from today. totalDays is the days ahead to 1 January of next year, and
        // day_of_month and day_of_month1 are the days back to the 1st of this and the previous month.
        Calendar today = Calendar.getInstance();
        // Example for day 69 of a 365-day year: totalDays = 365 - 69 + 1 = 297, and day 69 plus
        // 297 days is day 366, which is 1 January of the next year.
        int day_of_year = today.get(Calendar.DAY_OF_YEAR);
        int totalDays = today.getActualMaximum(Calendar.DAY_OF_YEAR) - day_of_year + 1;
        int day_of_month = today.get(Calendar.DAY_OF_MONTH) - 1;
        today.add(Calendar.MONTH, -1);
        // Stepping back one month first makes getActualMaximum return the previous month's length.
        // Example on the 10th, after a 28-day month: day_of_month = 9 and day_of_month1 = 9 + 28 =
        // 37, and 37 days back is the 1st of the previous month.
        int day_of_month1 = day_of_month + today.getActualMaximum(Calendar.DAY_OF_MONTH);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MST",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit writes synchronously, so the listeners in onCreateView that read "testTimePeriod"
        // right after this call get this value; it is stored even when no case below matches.
        editor.putString("testTimePeriod", value);
        editor.commit();

        SimpleDateFormat newtimestamp=new SimpleDateFormat("MMM dd yyyy");

        // Hidden for every period; only the "Today" case makes them visible again.
        today_label.setVisibility(View.GONE);
        yesterday_label.setVisibility(View.GONE);
        yesterday_summary_test_recyclerView.setVisibility(View.GONE);

        // A switch on a String compares case-sensitively and throws NullPointerException for a
        // null value.
        switch (value) {
            case "Today":
                today_label.setVisibility(View.VISIBLE);
                yesterday_label.setVisibility(View.VISIBLE);
                yesterday_summary_test_recyclerView.setVisibility(View.VISIBLE);
                // The comparison ignores case, and a match drops the uid clause, so rows from all
                // users are loaded.
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    // Today covers rows after today 01:00 up to and including the same time
                    // tomorrow, and the yesterday list covers the day before up to today 01:00.
                    // Here the lower bound is exclusive and the upper bound inclusive, the
                    // opposite of the week and month ranges.
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp >'" + currentdate + "' AND timestamp <='" + DateUtil.addDayTimeStamp(+1, currentdate) + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    yesterdayArrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp >'" + DateUtil.addDayTimeStamp(-1, currentdate) + "' AND timestamp <='" + currentdate + "' " + test + " ORDER BY timestamp DESC");
                    yesterdayVitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp >'" + currentdate + "' AND timestamp <='" + DateUtil.addDayTimeStamp(+1, currentdate) + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp >'" + currentdate + "' AND timestamp <='" + DateUtil.addDayTimeStamp(+1, currentdate) + "' AND uid='" + ConfigSetting.id + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    yesterdayArrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp >'" + DateUtil.addDayTimeStamp(-1, currentdate) + "' AND timestamp <='" + currentdate + "' AND uid='" + ConfigSetting.id + "' " + test + " ORDER BY timestamp DESC");
                    yesterdayVitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp >'" + currentdate + "' AND timestamp <='" + DateUtil.addDayTimeStamp(+1, currentdate) + "' AND uid='" + ConfigSetting.id + "' ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                }
                break;

            // No days spinner entry has this name. The range runs from today 01:00, exclusive, to
            // thirty days later, inclusive, and no yesterday list is loaded.
            case "Next 30 days":

                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp >'" + currentdate + "' AND timestamp <='" + DateUtil.addDayTimeStamp(+30, currentdate) + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp >'" + currentdate + "' AND timestamp <='" + DateUtil.addDayTimeStamp(+30, currentdate) + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp >'" + currentdate + "' AND timestamp <='" + DateUtil.addDayTimeStamp(+30, currentdate) + "' AND uid='" + ConfigSetting.id + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp >'" + currentdate + "' AND timestamp <='" + DateUtil.addDayTimeStamp(+30, currentdate) + "' AND uid='" + ConfigSetting.id + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                }
                break;

            case "Current Week":

                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    // From the latest week start at 01:00, inclusive, to the next week start,
                    // exclusive; with Monday as start and today Wednesday that is offsets -2 to
                    // +5.
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp>='" + DateUtil.addDayTimeStamp(+weekStartOffset, currentdate) + "' AND timestamp<'" + DateUtil.addDayTimeStamp(+nextWeekStartOffset, currentdate) + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp>='" + DateUtil.addDayTimeStamp(+weekStartOffset, currentdate) + "' AND timestamp<'" + DateUtil.addDayTimeStamp(+nextWeekStartOffset, currentdate) + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp>='" + DateUtil.addDayTimeStamp(+weekStartOffset, currentdate) + "' AND timestamp<'" + DateUtil.addDayTimeStamp(+nextWeekStartOffset, currentdate) + "' AND uid='" + ConfigSetting.id + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp>='" + DateUtil.addDayTimeStamp(+weekStartOffset, currentdate) + "' AND timestamp<'" + DateUtil.addDayTimeStamp(+nextWeekStartOffset, currentdate) + "' AND uid='" + ConfigSetting.id + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                }
                break;

            case "Previous Week":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    // Uses previousWeekStartOffset as the inclusive lower bound and
                    // previousWeekEndOffset, which equals weekStartOffset, as the exclusive upper
                    // bound.
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp <'" + DateUtil.addDayTimeStamp(+previousWeekEndOffset, currentdate) + "' AND timestamp>='" + DateUtil.addDayTimeStamp(+previousWeekStartOffset, currentdate) + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp <'" + DateUtil.addDayTimeStamp(+previousWeekEndOffset, currentdate) + "' AND timestamp>='" + DateUtil.addDayTimeStamp(+previousWeekStartOffset, currentdate) + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp <'" + DateUtil.addDayTimeStamp(+previousWeekEndOffset, currentdate) + "' AND timestamp>='" + DateUtil.addDayTimeStamp(+previousWeekStartOffset, currentdate) + "' AND uid='" + ConfigSetting.id + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp <'" + DateUtil.addDayTimeStamp(+previousWeekEndOffset, currentdate) + "' AND timestamp>='" + DateUtil.addDayTimeStamp(+previousWeekStartOffset, currentdate) + "' AND uid='" + ConfigSetting.id + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                }

                break;

            case "Last 30 days":

                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    // From thirty days before today 01:00, inclusive, to currentdate1, exclusive,
                    // so the upper bound lies seven days ahead of today.
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp <'" + currentdate1 + "' AND timestamp>='" + DateUtil.addDayTimeStamp(-30, currentdate) + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp <'" + currentdate1 + "' AND timestamp>='" + DateUtil.addDayTimeStamp(-30, currentdate) + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp <'" + currentdate1 + "' AND timestamp>='" + DateUtil.addDayTimeStamp(-30, currentdate) + "' AND uid='" + ConfigSetting.id + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp <'" + currentdate1 + "' AND timestamp>='" + DateUtil.addDayTimeStamp(-30, currentdate) + "' AND uid='" + ConfigSetting.id + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                }
                break;

            case "Previous Month":

                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    // Lower bound is the 1st of the previous month, inclusive, and upper bound is
                    // the 1st of this month, exclusive, both at 01:00.
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp <'" + DateUtil.addDayTimeStamp(-day_of_month, currentdate) + "' AND timestamp>='" + DateUtil.addDayTimeStamp((-day_of_month1), currentdate) + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp <'" + DateUtil.addDayTimeStamp(-day_of_month, currentdate) + "' AND timestamp>='" + DateUtil.addDayTimeStamp((-day_of_month1), currentdate) + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp<'" + DateUtil.addDayTimeStamp(-day_of_month, currentdate) + "' AND timestamp>='" + DateUtil.addDayTimeStamp((-day_of_month1), currentdate) + "' AND uid='" + ConfigSetting.id + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp<'" + DateUtil.addDayTimeStamp(-day_of_month, currentdate) + "' AND timestamp>='" + DateUtil.addDayTimeStamp((-day_of_month1), currentdate) + "' AND uid='" + ConfigSetting.id + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                }
                break;

            case "Last 3 months":

                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    // The lower bound is currentdate passed through DateUtil.addMonthTimeStamp
                    // with -3, inclusive, and the upper bound is currentdate1, exclusive.
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp<'" + currentdate1 + "' AND timestamp>='" + DateUtil.addMonthTimeStamp(-3, currentdate) + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp<'" + currentdate1 + "' AND timestamp>='" + DateUtil.addMonthTimeStamp(-3, currentdate) + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp<'" + currentdate1 + "' AND timestamp>='" + DateUtil.addMonthTimeStamp(-3, currentdate) + "' AND uid='" + ConfigSetting.id + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp<'" + currentdate1 + "' AND timestamp>='" + DateUtil.addMonthTimeStamp(-3, currentdate) + "' AND uid='" + ConfigSetting.id + "' ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                }
                break;

            case "Last 6 months":
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    // Same shape as Last 3 months, with -6 given to DateUtil.addMonthTimeStamp for
                    // the lower bound.
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp<'" + currentdate1 + "' AND timestamp>='" + DateUtil.addMonthTimeStamp(-6, currentdate) + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp<'" + currentdate1 + "' AND timestamp>='" + DateUtil.addMonthTimeStamp(-6, currentdate) + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp<'" + currentdate1 + "' AND timestamp>='" + DateUtil.addMonthTimeStamp(-6, currentdate) + "' AND uid='" + ConfigSetting.id + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp<'" + currentdate1 + "' AND timestamp>='" + DateUtil.addMonthTimeStamp(-6, currentdate) + "' AND uid='" + ConfigSetting.id + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                }
                break;

            case "This Year":

                // yearStartOffset is the day offset back to 1 January. The range runs from 1
                // January, inclusive, to 1 January of next year, exclusive, both at 01:00.
                int yearStartOffset = (1 - day_of_year);
                // For day 69, yearStartOffset is -68 and the upper offset is 297. This string
                // always carries the uid clause and is only written to the log; the lists below
                // are loaded with their own strings.
                String query="Select * from Test WHERE timestamp>='" + DateUtil.addDayTimeStamp(+yearStartOffset, currentdate) +
                        "' AND timestamp<'" + DateUtil.addDayTimeStamp(+totalDays, currentdate) +
                        "' AND uid='" + ConfigSetting.id + "' "+test+" ORDER BY timestamp DESC";
                Log.d("query",query);
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {

                    // The diary list is reloaded for the same range.
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp>='" + DateUtil.addDayTimeStamp(+yearStartOffset, currentdate) + "' AND timestamp<'" + DateUtil.addDayTimeStamp(+totalDays, currentdate) + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp>='" + DateUtil.addDayTimeStamp(+yearStartOffset, currentdate) + "' AND timestamp<'" + DateUtil.addDayTimeStamp(+totalDays, currentdate) + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp>='" + DateUtil.addDayTimeStamp(+yearStartOffset, currentdate) + "' AND timestamp<'" + DateUtil.addDayTimeStamp(+totalDays, currentdate) + "' AND uid='" + ConfigSetting.id + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp>='" + DateUtil.addDayTimeStamp(+yearStartOffset, currentdate) + "' AND timestamp<'" + DateUtil.addDayTimeStamp(+totalDays, currentdate) + "' AND uid='" + ConfigSetting.id + "'  ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();
                }
                break;

            case "Last Year":
                // Unlike the other cases, both bounds here are formatted with
                // DateUtil.getTimeStampFormat() instead of the formatter built above.
                SimpleDateFormat df = new SimpleDateFormat(DateUtil.getTimeStampFormat());
                Calendar cal = new GregorianCalendar();
                cal.set(Calendar.HOUR_OF_DAY, 1);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                // The year is moved back before the day of the year is set, so the start is 1
                // January of last year at 01:00 whatever today's date is.
                cal.add(Calendar.YEAR, -1);
                cal.set(Calendar.DAY_OF_YEAR, 1);

                String startDate = df.format(cal.getTime());
                // One year on from the start is 1 January of the next year, and that bound is
                // exclusive.
                cal.add(Calendar.YEAR, 1);
                String endDate = df.format(cal.getTime());
                if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
                    // Last year's rows: startDate inclusive, endDate exclusive, so 1 January of
                    // this year at 01:00 and later is left out.
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp<'" + endDate + "' AND timestamp>='" + startDate + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp<'" + endDate + "' AND timestamp>='" + startDate + "' ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();

                } else {
                    arrayListTest = dataHelper.getTest("Select * from Test WHERE timestamp<'" + endDate + "' AND timestamp>='" + startDate + "' AND uid='" + ConfigSetting.id + "' " + test + " ORDER BY timestamp DESC");
                    vitalTestAdapter.notifyDataSetChanged();

                    diaryArrayList = dataHelper.getDiary("Select * from VitalDiary WHERE timestamp<'" + endDate + "' AND timestamp>='" + startDate + "' AND uid='" + ConfigSetting.id + "' ORDER BY timestamp DESC");
                    diaryAdapter.notifyDataSetChanged();

                }
                break;

            // Custom changes no list; the adapters keep their data and the today/yesterday views
            // stay hidden.
            case "Custom":
                break;
        }

    }

    /**
     * Maps the week_start text of the last Setting row to a Calendar day number. Unrecognised text
     * falls back to Sunday. An empty settings list makes get(-1) throw.
     */
    int getStartOfWeek(){
        int day=Calendar.SUNDAY;
        ArrayList<Setting> arrayList=dataHelper.getSetting();
        Setting setting=arrayList.get(arrayList.size()-1);
        // The String switch is case-sensitive, so text such as "monday" falls to the default
        // Sunday, and a null week_start throws NullPointerException.
        switch (setting.week_start){
            case "Sunday":
                day=Calendar.SUNDAY;
                break;
            case "Monday":
                day=Calendar.MONDAY;
                break;
            case "Tuesday":
                day=Calendar.TUESDAY;
                break;
            case "Wednesday":
                day=Calendar.WEDNESDAY;
                break;
            case "Thursday":
                day=Calendar.THURSDAY;
                break;
            case "Friday":
                day=Calendar.FRIDAY;
                break;
            case "Saturday":
                day=Calendar.SATURDAY;
                break;
            default:
                day=Calendar.SUNDAY;
                break;
        }
        return day;
    }

}
