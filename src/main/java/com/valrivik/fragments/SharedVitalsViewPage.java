/*
 * Lists shared vital-sign records from the TestsShared table for a chosen time period and test
 * type. Both spinners call timePeriodTest. It turns the period label into timestamp bounds
 * anchored at 01:00 today, adds an optional test-name condition, and saves the label under
 * "testTimePeriod" in the "MST" preferences. It then reassigns the public static result lists and
 * notifies the adapters. The filter choice travels through the text of txt_filter_vitals, and the
 * last period is read back from txt_spinner_days_vitals, so both TextViews hold state. onResume
 * and onStop swap the host HomeActivity's two toolbars.
 */
package com.valrivik.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.adapter.DiaryAdapter;
import com.valrivik.adapter.SharedVitalViewAdapter;
import com.valrivik.adapter.SharedYesterdayVitalViewAdapter;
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

public class SharedVitalsViewPage extends Fragment {
    TextView today_label, yesterday_label, txt_spinner_days_vitals,txt_filter_vitals;
    Spinner days_spinner_vitals,filter_spinner_vitals;
    RecyclerView summary_test_recyclerView, yesterday_summary_test_recyclerView;
    /**
     * Public static, so every instance and any outside reader share them; timePeriodTest reassigns
     * these fields to whatever getTest returns instead of filling them in place.
     */
    public static ArrayList<Test> arrayListTest = new ArrayList<>();
    public static ArrayList<Test> yesterdayArrayListTest = new ArrayList<>();
    public static ArrayList<Diary> diaryArrayList = new ArrayList<>();
    DataHelper dataHelper;
    /**
     * Static copy of the host activity, set in onCreateView. onResume and onStop cast it to
     * HomeActivity, so they depend on onCreateView having run in a HomeActivity.
     */
    static Context ctx;
    SharedVitalViewAdapter vitalTestAdapter;
    SharedYesterdayVitalViewAdapter yesterdayVitalTestAdapter;
    DiaryAdapter diaryAdapter;
    ProgressDialog progressDialog ;
    int color2;
    RelativeLayout title_bar4;
    RecyclerView diary_recyclerView;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();

    public SharedVitalsViewPage() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shared_vital_view, container, false);
        ctx = getActivity();

        dataHelper = new DataHelper(getActivity());
        progressDialog =new ProgressDialog(getActivity());
        // Empties whichever lists the static fields reference now, before the first query
        // reassigns them.
        arrayListTest.clear();
        yesterdayArrayListTest.clear();

        today_label = (TextView) view.findViewById(R.id.today_label);
        yesterday_label = (TextView) view.findViewById(R.id.yesterday_label);
        filter_spinner_vitals = (Spinner) view.findViewById(R.id.filter_spinner_vitals);
        txt_filter_vitals =(TextView) view.findViewById(R.id.txt_filter_vitals);
        txt_spinner_days_vitals = (TextView) view.findViewById(R.id.txt_spinner_days_vitals);
        days_spinner_vitals = (Spinner) view.findViewById(R.id.days_spinner_vitals);
        summary_test_recyclerView = (RecyclerView) view.findViewById(R.id.summary_test_recyclerView);
        yesterday_summary_test_recyclerView = (RecyclerView) view.findViewById(R.id.yesterday_summary_test_recyclerView);
        diary_recyclerView = (RecyclerView) view.findViewById(R.id.diary_recyclerView);

        TextView backBtn=(TextView) view .findViewById(R.id.backBtn);

        // The cast requires the host to be HomeActivity; the click hands "Share" to its
        // onFragmentSelected.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).onFragmentSelected("Share");
            }
        });

        // These labels are also the case labels of the string switch in timePeriodTest, which is
        // case-sensitive, so any change here must be matched there.
        List<String> days_spinner_vitals_list = new ArrayList<String>();
        days_spinner_vitals_list.add("Today");
        days_spinner_vitals_list.add("Current Week");
        days_spinner_vitals_list.add("Previous Week");
        days_spinner_vitals_list.add("Last 30 days");
        days_spinner_vitals_list.add("Previous Month");
        days_spinner_vitals_list.add("Last 3 months");
        days_spinner_vitals_list.add("Last 6 months");
        days_spinner_vitals_list.add("This Year");
        days_spinner_vitals_list.add("Last Year");

        ArrayAdapter<String> days_spinner_vitals_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_blue_arrowdown, days_spinner_vitals_list);
        // Drop down layout style
        days_spinner_vitals_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // attaching data adapter to spinner
        days_spinner_vitals.setAdapter(days_spinner_vitals_adapter);
        // Index 1 is "Current Week", the same period that the call at the end of this method
        // loads.
        days_spinner_vitals.setSelection(1);

        // Any choice other than "All" is put verbatim into the SQL as test = '<label>', so these
        // labels must equal the test names stored in TestsShared.
        List<String> filter_spinner_vitals_list = new ArrayList<String>();
        filter_spinner_vitals_list.add("All");
        filter_spinner_vitals_list.add("Blood Pressure");
        filter_spinner_vitals_list.add("Blood Glucose");
        filter_spinner_vitals_list.add("Pulse Rate");
        filter_spinner_vitals_list.add("Weight");
        filter_spinner_vitals_list.add("SpO2");
        filter_spinner_vitals_list.add("Temperature");
        filter_spinner_vitals_list.add("Pain");
        filter_spinner_vitals_list.add("INR");

        ArrayAdapter<String> filter_spinner_vitals_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_blue_arrowdown, filter_spinner_vitals_list);
        // Drop down layout style
        filter_spinner_vitals_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // attaching data adapter to spinner
        filter_spinner_vitals.setAdapter(filter_spinner_vitals_adapter);

        vitalTestAdapter = new SharedVitalViewAdapter(getActivity());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        summary_test_recyclerView.setLayoutManager(mLayoutManager);
        summary_test_recyclerView.setAdapter(vitalTestAdapter);

        yesterdayVitalTestAdapter = new SharedYesterdayVitalViewAdapter(getActivity());
        RecyclerView.LayoutManager yesterday_mLayoutManager = new LinearLayoutManager(getActivity());
        yesterday_summary_test_recyclerView.setLayoutManager(yesterday_mLayoutManager);
        yesterday_summary_test_recyclerView.setAdapter(yesterdayVitalTestAdapter);

        diaryAdapter = new DiaryAdapter(getActivity());
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity());
        diary_recyclerView.setLayoutManager(mLayoutManager1);
        diary_recyclerView.setAdapter(diaryAdapter);


        // skips the selection callback fired when the spinner is first laid out
        final boolean isfirstloadVitals[]={false};


        filter_spinner_vitals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(isfirstloadVitals[0]) {
                    // The label is written to txt_filter_vitals first because timePeriodTest reads
                    // the filter from that view. The period comes back from
                    // txt_spinner_days_vitals, which shows the last period loaded.
                    String text = filter_spinner_vitals.getSelectedItem().toString();
                    txt_filter_vitals.setText(text);
                    String time_period = txt_spinner_days_vitals.getText().toString();
                    timePeriodTest(time_period);
                }
                else{
                    isfirstloadVitals[0] =true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // A one-element array lets the anonymous listener change the flag while the local stays
        // final. It guards the days spinner in the same way as the filter flag.
        final boolean isfirstload2[]={false};

        days_spinner_vitals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(isfirstload2[0]) {

                    String text1 = days_spinner_vitals.getSelectedItem().toString();
                    Log.d("text1", text1);
                    // timePeriodTest saves the label under testTimePeriod before it queries, so
                    // the preference read just below returns the label just chosen.
                    timePeriodTest(text1);

                    SharedPreferences prefs = getActivity().getSharedPreferences("MST",
                            Context.MODE_PRIVATE);
                    txt_spinner_days_vitals.setText(prefs.getString("testTimePeriod", "Current Week"));
                }
                else{
                    isfirstload2[0]=true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Initial load. It also saves "Current Week", which the preference read below then shows.
        timePeriodTest("Current Week");
        SharedPreferences prefs = getActivity().getSharedPreferences("MST",
                Context.MODE_PRIVATE);
        txt_spinner_days_vitals.setText(prefs.getString("testTimePeriod", "Current Week"));
        return view;
    }

    /**
     * Builds SQL time bounds for the label in text, relative to 01:00 today, queries TestsShared
     * through DataHelper.getTest and refreshes the adapters. Timestamps are compared as strings,
     * so the order holds only when stored values use the same zero-padded, year-first layout as
     * the bounds.
     */
    private void timePeriodTest(String text) {
        String filterCondition="";
        // The comparison ignores case: "All", "all" and "ALL" each skip the test-name condition.
        if(!(txt_filter_vitals.getText().toString().equalsIgnoreCase("all")))
            filterCondition = " AND test = '"+txt_filter_vitals.getText().toString()+"' ";
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);


        // Moves the date to the configured week-start day inside the Calendar's own week. Reading
        // DAY_OF_WEEK back just returns getStartOfWeek()'s value, so first_date is the only thing
        // used from this calendar.
        calendar.set(Calendar.DAY_OF_WEEK, getStartOfWeek());
        int first_date = calendar.get(Calendar.DAY_OF_WEEK);


        Calendar newCalendar = Calendar.getInstance();
        newCalendar.set(Calendar.HOUR_OF_DAY, 1);
        newCalendar.set(Calendar.MINUTE, 0);
        newCalendar.set(Calendar.SECOND, 0);
        long mToday = newCalendar.getTimeInMillis();

        // With the hour fixed at 1, today formats as a yyyy-MM-dd 01:00:00 string; the pattern
        // drops milliseconds.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String today = df.format(newCalendar.getTime());
        // second_date keeps today's weekday. day_of_year and day_of_month below are read from
        // today.
        newCalendar.add(Calendar.DATE, 7);
        // nextWeek is the upper bound for Last 30 days and both month ranges, so those include
        // records up to seven days ahead.
        String nextWeek = df.format(newCalendar.getTime());
        int second_date = newCalendar.get(Calendar.DAY_OF_WEEK);

        int mDaysToSubtract_thisWeek_start;
        // Days back from today to the latest week-start day, always from -6 to 0. Example: week
        // start Monday (2), today Wednesday (4): 4 < 2 is false, so 2 - 4 = -2. Today Sunday (1):
        // 1 < 2, so (2 - 1) - 7 = -6, the Monday before.
        if (second_date < first_date){
            mDaysToSubtract_thisWeek_start =   (first_date - second_date) -7 ;
        }else {
            mDaysToSubtract_thisWeek_start =  (first_date - second_date);
        }

        // With a start of -2, this week spans [-2, +5) and the previous week spans [-9, -2); last
        // week ends where this week starts.
        int mDaysToSubtract_thisWeek_end =  mDaysToSubtract_thisWeek_start + 7;
        int mDaysToSubtract_last_week_end =  mDaysToSubtract_thisWeek_end - 7;
        int mDaysToSubtract_last_week_start =  mDaysToSubtract_thisWeek_start - 7;

        Calendar todayCalendar = Calendar.getInstance();
        int day_of_year = todayCalendar.get(Calendar.DAY_OF_YEAR);
        int day_of_month = todayCalendar.get(Calendar.DAY_OF_MONTH);
        // Previous Month covers from the 1st of the previous month to its last day, both ends
        // inclusive and at 01:00.
        Calendar previousMonth = (Calendar) todayCalendar.clone();
        previousMonth.add(Calendar.MONTH, -1);
        // Example: on March 15 with a 28-day February, -(15 + 28 - 1) = -42 reaches February 1,
        // and the upper bound of -15 days is February 28.
        int mDaysToSubtract_previous_month = -(day_of_month + previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);

        // With day_of_year 40, This Year runs from -40 days relative to today to +325 days
        // relative to today.
        int mDaysToSubtract_last_year =  365 - day_of_year;
        int mDaysToSubtract_this_year =  -day_of_year;


        SharedPreferences prefs = getActivity().getSharedPreferences("MST",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The label is saved before the switch, so even a label with no matching case becomes the
        // stored period.
        editor.putString("testTimePeriod", text);
        editor.commit();

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");


        // Only the Today case shows the two day labels and the yesterday list; every other period
        // leaves them hidden.
        today_label.setVisibility(View.GONE);
        yesterday_label.setVisibility(View.GONE);
        yesterday_summary_test_recyclerView.setVisibility(View.GONE);

        switch (text) {
            case "Today":
                today_label.setVisibility(View.VISIBLE);
                yesterday_label.setVisibility(View.VISIBLE);
                yesterday_summary_test_recyclerView.setVisibility(View.VISIBLE);
                // Today runs from just after today 01:00 up to and including the timestamp
                // addDayTimeStamp gives for one day on.
                arrayListTest = dataHelper.getTest("Select * from TestsShared WHERE timestamp >'" + today + "' AND timestamp <='" + DateUtil.addDayTimeStamp(1, today) + "' " + filterCondition + " ORDER BY timestamp DESC");
                vitalTestAdapter.notifyDataSetChanged();

                // Yesterday ends at the same today string where the Today range opens, so a record
                // at exactly today 01:00 counts as yesterday.
                yesterdayArrayListTest = dataHelper.getTest("Select * from TestsShared WHERE timestamp >'" + DateUtil.addDayTimeStamp(-1, today) + "' AND timestamp <='" + today + "' " + filterCondition + " ORDER BY timestamp DESC");
                yesterdayVitalTestAdapter.notifyDataSetChanged();
                break;
            case "Current Week":
                // Closed at the week start and open at the week end, using the offsets computed
                // above.
                arrayListTest = dataHelper.getTest("Select * from TestsShared WHERE timestamp>='" + DateUtil.addDayTimeStamp(mDaysToSubtract_thisWeek_start, today) + "' AND timestamp<'" + DateUtil.addDayTimeStamp(mDaysToSubtract_thisWeek_end, today) + "' " + filterCondition + " ORDER BY timestamp DESC");
                vitalTestAdapter.notifyDataSetChanged();
                break;
            case "Previous Week":
                arrayListTest = dataHelper.getTest("Select * from TestsShared WHERE timestamp <'" + DateUtil.addDayTimeStamp(mDaysToSubtract_last_week_end, today) + "' AND timestamp>='" + DateUtil.addDayTimeStamp(mDaysToSubtract_last_week_start, today) + "' " + filterCondition + " ORDER BY timestamp DESC");
                vitalTestAdapter.notifyDataSetChanged();
                break;
            case "Last 30 days":
                // Starts 30 days back at 01:00, inclusive, and stops before nextWeek.
                arrayListTest = dataHelper.getTest("Select * from TestsShared WHERE timestamp <'" + nextWeek + "' AND timestamp>='" + DateUtil.addDayTimeStamp(-30, today) + "' " + filterCondition + " ORDER BY timestamp DESC");
                vitalTestAdapter.notifyDataSetChanged();
                break;
            case "Next 30 days":
                arrayListTest = dataHelper.getTest("Select * from TestsShared WHERE timestamp >'" + today + "' AND timestamp <='" + DateUtil.addDayTimeStamp(30, today) + "' " + filterCondition + " ORDER BY timestamp DESC");
                vitalTestAdapter.notifyDataSetChanged();
                break;
            case "Previous Month":
                arrayListTest = dataHelper.getTest("Select * from TestsShared WHERE timestamp <='" + DateUtil.addDayTimeStamp(-day_of_month, today) + "' AND timestamp>='" + DateUtil.addDayTimeStamp(mDaysToSubtract_previous_month, today) + "' " + filterCondition + " ORDER BY timestamp DESC");
                vitalTestAdapter.notifyDataSetChanged();
                break;
            case "Last 3 months":
                // The lower bound comes from DateUtil.addMonthTimeStamp rather than a day count;
                // the upper bound is the same nextWeek used for Last 30 days.
                arrayListTest = dataHelper.getTest("Select * from TestsShared WHERE timestamp<'" + nextWeek + "' AND timestamp>='" + DateUtil.addMonthTimeStamp(-3, today) + "' " + filterCondition + " ORDER BY timestamp DESC");
                vitalTestAdapter.notifyDataSetChanged();
                break;
            case "Last 6 months":
                arrayListTest = dataHelper.getTest("Select * from TestsShared WHERE timestamp<'" + nextWeek + "' AND timestamp>='" + DateUtil.addMonthTimeStamp(-6, today) + "' " + filterCondition + " ORDER BY timestamp DESC");
                vitalTestAdapter.notifyDataSetChanged();
                break;

            case "This Year":
                // Here the lower bound is exclusive and the upper bound inclusive; the day offsets
                // come from day_of_year as in the example above.
                arrayListTest = dataHelper.getTest("Select * from TestsShared WHERE timestamp>'" + DateUtil.addDayTimeStamp(mDaysToSubtract_this_year, today) + "' AND timestamp<='" + DateUtil.addDayTimeStamp(mDaysToSubtract_last_year, today) + "' " + filterCondition + " ORDER BY timestamp DESC");
                vitalTestAdapter.notifyDataSetChanged();
                break;
            case "Last Year":
                // These bounds use DateUtil's timestamp pattern instead of df.
                SimpleDateFormat mylast_sdf = new SimpleDateFormat(DateUtil.getTimeStampFormat());
                Calendar c = new GregorianCalendar();
                c.set(Calendar.HOUR_OF_DAY, 1);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                // Going back a year and then setting day 1 gives January 1 of last year at 01:00.
                c.add(Calendar.YEAR, -1);
                c.set(Calendar.DAY_OF_YEAR, 1); //from 1st of the year
                String firstDay = mylast_sdf.format(c.getTime());

                // One year after 1 January is 1 January of the following year. The query treats
                // it as an exclusive bound.
                c.add(Calendar.YEAR, 1); //to end of the year
                String lastDay = mylast_sdf.format(c.getTime());
                arrayListTest = dataHelper.getTest("Select * from TestsShared WHERE timestamp<'" + lastDay + "' AND timestamp>='" + firstDay + "' " + filterCondition + " ORDER BY timestamp DESC");
                vitalTestAdapter.notifyDataSetChanged();
                break;
        }

        // Logs the size of the current result list. When no case matched, this is the previous
        // result.
        Log.d("size321", String.valueOf(arrayListTest.size()));
    }


    /**
     * Maps the last settings row's week_start name to a Calendar day constant. Any other name
     * keeps Calendar.SUNDAY. A null week_start makes the string switch throw, and an
     * empty settings list throws on get(-1).
     */
    int getStartOfWeek() {
        int start_of_week = Calendar.SUNDAY;
        // Settings are read again on every call, so a changed week_start takes effect on the next
        // query.
        ArrayList<Setting> arrayListSetting = dataHelper.getSetting();
        String value = arrayListSetting.get(arrayListSetting.size() - 1).week_start;
        switch (value) {
            case "Sunday":
                start_of_week = Calendar.SUNDAY;
                break;
            case "Monday":
                start_of_week = Calendar.MONDAY;
                break;
            case "Tuesday":
                start_of_week = Calendar.TUESDAY;
                break;
            case "Wednesday":
                start_of_week = Calendar.WEDNESDAY;
                break;
            case "Thursday":
                start_of_week = Calendar.THURSDAY;
                break;
            case "Friday":
                start_of_week = Calendar.FRIDAY;
                break;
            case "Saturday":
                start_of_week = Calendar.SATURDAY;
                break;
        }

        return start_of_week;
    }



    /**
     * Shows the main toolbar again and hides the shared one when this page stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((HomeActivity) ctx).shared_toolbar.setVisibility(View.GONE);
        ((HomeActivity) ctx).toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after onCreateView has set ctx, and shows the shared toolbar in place of the main one
     * while the page is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) ctx).toolbar.setVisibility(View.GONE);
        ((HomeActivity) ctx).shared_toolbar.setVisibility(View.VISIBLE);
    }
}
