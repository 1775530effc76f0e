/*
 * Draws one vital's stored readings as a chart inside a host HomeActivity, which supplies the
 * vital name and a "Please Wait" dialog that the chart builders close. onCreateView wires spinners
 * and arrow buttons that set shared fields (selected_filter, week, month, selected_year,
 * selected_day, selected_view), and viewGraph then sends Blood Pressure to CandleChartData and
 * other vitals to the builder named by selected_graph. Each builder walks a date range with
 * Calendar, queries the Test table through DataHelper, averages results per day, week or time
 * window, and fills its chart. axis_labels is rebuilt by each build and read by the x-axis
 * formatters whenever the axis is drawn.
 */
package com.valrivik.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Test;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class VitalsGraphPage extends Fragment {
    /**
     * Line chart filled only by loadChartData; the candle, scatter and bar builders each hide it
     * before showing their own chart.
     */
    LineChart chart;
    BarChart barChart;

    /**
     * These spinners are zero-based: position p of spnWeek is week p + 1, spnMonth's position is
     * the Calendar.MONTH index (0 for January), and spnDay's position p is day p + 1 of the month
     * it currently lists.
     */
    Spinner spnWeek, spnMonth, spnFilter, spnFilterYear, spnDay;
    LinearLayout date_pre_week, date_next_week, date_pre_month, date_next_month, date_pre_day, date_next_day;
    /**
     * At most one of the week, month and day rows is visible at a time; the filter listener hides
     * all of them and then shows the one its filter needs, or none for Yearly.
     */
    RelativeLayout weekSelectionLayout,yearSelectionLayout,dropdownGraphLayout,daySelectionLayout;
    TextView txtlast52,txtVital;
    /**
     * Vital name taken from the host when the view is created. It is compared with "Blood
     * Pressure" to pick the candle chart and is pasted into the test = '...' condition of every
     * query.
     */
    String Vital;
    int total_weekly_average = 0;
    Context ctx;
    SQLiteDatabase database;
    DataHelper dbhelper;
    private ScatterChart scatterChart;
    private CandleStickChart candleChart;


    /**
     * Either "Expand" or "Shrink". In Shrink mode the Monthly and Weekly builders cover five
     * months or weeks ending at the selected one, and the Daily scatter and bar paths set up a
     * seven-day count; in Expand mode each covers only the selected period.
     */
    String selected_view;
    /**
     * Current period choice, shared by the listeners and the builders. selected_filter is one of
     * Daily, Weekly, Monthly or Yearly; selected_year is a year string that every builder parses
     * with Integer.parseInt; selected_day is a 1-based day of the month.
     */
    String selected_filter, selected_year,selected_day;
    String[] graph_labels_monthly = new String[12];
    String[] graph_labels = new String[52];
    String[] left_average = new String[30];
    String[] daysArray = new String[6];
    int yearnow = 0;
    String date_today;
    /**
     * week holds a 1-based week-of-year number and month a 0-based Calendar.MONTH index, both as
     * strings. The builders read month from this field rather than from a parameter, so it must
     * always parse to an integer from 0 to 11.
     */
    String week, month;
    Button shrinkExpand;
    String selected_graph;
    /**
     * Label text for each x position of the most recent build. Every builder clears it first, and
     * the Yearly and bar formatters look it up when the axis is drawn, so a later build changes
     * the labels any chart reads from it.
     */
    ArrayList<String> axis_labels = new ArrayList<>();
    /**
     * Visible x range for the Monthly Shrink line chart, set by generateLineList to the month's
     * length minus two. The local maxDay declared in onCreateView shadows this field and does not
     * change it.
     */
    int maxDay = 0;
    Spinner filter_graph;
    TextView btn_tips;
    Spinner spnGraph;
    /**
     * Time-window names for the Daily line list. loadChartData replaces the eleven empty slots
     * with twelve two-hour names that getResult maps to hour bounds, for example "6AM - 8AM" to
     * 06:00:00 up to 08:00:00.
     */
    String[] arrDailyLabel = new String[11];
    /**
     * Week of year on the day the view was created; in the current year the next-week arrow stops
     * at it.
     */
    int default_week;
    /**
     * Calendar.MONTH index on the day the view was created. The next-month arrow stops at it in
     * the current year, and the next-day arrow uses its short month name to tell whether the
     * current month is shown.
     */
    int default_month;
    /**
     * Number of days in the month the day spinner lists. It starts as the current month's length
     * and is reset whenever an arrow rebuilds spnDay for another month; the next-day arrow rolls
     * into the next month once the next position would reach it.
     */
    int default_Day;
    /**
     * Dialog shown while a Yearly graph is being built; CandleChartData and ScatterChartData
     * dismiss it when they finish, together with the host's progressVitalDialog.
     */
    ProgressDialog progressDialog;

    public VitalsGraphPage() {
        // Required empty public constructor
    }


    /**
     * Builds the view, loads every spinner, installs the listeners, sets the initial Yearly state
     * and draws the first chart. The spinner listeners change a shared field and then call
     * viewGraph; the arrow buttons only move a spinner's selection, or rebuild the day spinner,
     * and leave the redraw to that spinner's listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_vitals_graph, container, false);
        this.ctx = getActivity();
        progressDialog = new ProgressDialog(getActivity());
        // The host must be a HomeActivity, since the cast throws ClassCastException otherwise. The
        // vital name is read only here, so the vital picker below stores a new name in the host
        // instead of changing this field.
        Vital=((HomeActivity)ctx).selectedVitals;

        // Every query made by the chart builders and by getResult goes through this helper's
        // getTest.
        dbhelper = new DataHelper(ctx);

        txtVital=view.findViewById(R.id.txtVital);
        txtVital.setText("("+Vital+")");


        shrinkExpand = view.findViewById(R.id.shrinkExpand);
        chart = view.findViewById(R.id.chart);
        barChart = view.findViewById(R.id.barChart);
        scatterChart = view.findViewById(R.id.scatterChart);
        candleChart = view.findViewById(R.id.candleChart);

        date_pre_week = view.findViewById(R.id.date_pre_week);
        date_next_week = view.findViewById(R.id.date_next_week);
        date_pre_month = view.findViewById(R.id.date_pre_month);
        date_next_month = view.findViewById(R.id.date_next_month);
        date_pre_day = view.findViewById(R.id.date_pre_day);
        date_next_day = view.findViewById(R.id.date_next_day);
        filter_graph = view.findViewById(R.id.filter_graph);

        weekSelectionLayout = view.findViewById(R.id.weekSelectionLayout);
        yearSelectionLayout = view.findViewById(R.id.yearSelectionLayout);
        dropdownGraphLayout = view.findViewById(R.id.dropdownGraphLayout);
        daySelectionLayout = view.findViewById(R.id.daySelectionLayout);

        TextView backBtn = view.findViewById(R.id.backBtn);

        // Back returns the host to the "Vitals View" screen through its onFragmentSelected.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)ctx).onFragmentSelected("Vitals View");
            }
        });

        spnGraph = view.findViewById(R.id.spnGraph);
        // Only one chart type is offered, so selected_graph stays "Scatter Graph" and every vital
        // other than Blood Pressure reaches ScatterChartData.
        String graphtopics[] = {"Scatter Graph"};


        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, graphtopics);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnGraph.setAdapter(adapter3);

        // One-element arrays let the anonymous listener change its flag, because locals captured
        // by an inner class must be effectively final. The first callback, which a Spinner
        // delivers for its initial selection, only clears the flag, so it does not add a draw on
        // top of the one at the end of onCreateView.
        final boolean[] isFirstLoad = {true};

        spnGraph.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                if (isFirstLoad[0]) {
                    isFirstLoad[0] = false;
                } else {
                    // The chart type is re-read as text, since viewGraph compares names rather
                    // than positions.
                    selected_graph = String.valueOf(spnGraph.getSelectedItem());
                    viewGraph(selected_graph);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        spnFilter = (Spinner) view.findViewById(R.id.spnFilter);

        txtlast52 = view.findViewById(R.id.txtlast52);
        // The order here fixes the positions; adapter1.getPosition finds "Yearly" at the end of
        // onCreateView to make it the starting filter.
        String topics[] = {"Daily","Weekly", "Monthly","Yearly"};

        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, topics);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnFilter.setAdapter(adapter1);

        final boolean[] isFirstLoad1 = {true};

        spnFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                if (isFirstLoad1[0]) {
                    isFirstLoad1[0] = false;
                } else {
                    // Every selection first hides all rows and the year spinner, and the branch
                    // below reveals only what that filter needs.
                    selected_filter = String.valueOf(spnFilter.getSelectedItem());
                    Log.d("selected_filter23",selected_filter);
                    weekSelectionLayout.setVisibility(View.GONE);
                    yearSelectionLayout.setVisibility(View.GONE);
                    daySelectionLayout.setVisibility(View.GONE);
                    txtlast52.setVisibility(View.GONE);
                    spnFilterYear.setVisibility(View.GONE);
                    // Weekly needs a week number and a year, so the week row and the year spinner
                    // are shown.
                    if (selected_filter.equalsIgnoreCase("Weekly")) {
                        yearSelectionLayout.setVisibility(View.GONE);
                        daySelectionLayout.setVisibility(View.GONE);

                        weekSelectionLayout.setVisibility(View.VISIBLE);
                        spnFilterYear.setVisibility(View.VISIBLE);

                    } else if (selected_filter.equalsIgnoreCase("Monthly")) {
                        weekSelectionLayout.setVisibility(View.GONE);
                        daySelectionLayout.setVisibility(View.GONE);
                        yearSelectionLayout.setVisibility(View.VISIBLE);
                        spnFilterYear.setVisibility(View.VISIBLE);

                    }
                    else if (selected_filter.equalsIgnoreCase("Daily")) {
                        weekSelectionLayout.setVisibility(View.GONE);
                        yearSelectionLayout.setVisibility(View.GONE);
                        daySelectionLayout.setVisibility(View.VISIBLE);
                        spnFilterYear.setVisibility(View.VISIBLE);
                        // Switching to Daily jumps to today's day of the month when the current
                        // month and year are shown, and otherwise keeps the shown day. The spinner
                        // is zero-based, so day d is position d - 1.
                        Calendar c = Calendar.getInstance();
                        selected_day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                        if (Integer.parseInt(month) != c.get(Calendar.MONTH) || !String.valueOf(c.get(Calendar.YEAR)).equals(selected_year)) {
                            selected_day = String.valueOf(spnDay.getSelectedItemPosition() + 1);
                        }
                        // Worked through: on the 15th of the current month in the current year,
                        // selected_day becomes 15 and the spinner moves to position 14; with an
                        // earlier month shown at position 9, selected_day becomes 10 and the
                        // position is kept.
                        int selected_d = Integer.parseInt(selected_day);
                        spnDay.setSelection(selected_d - 1);
                        Log.d("selected_day",selected_day);
                    }
                    else {


                        // Yearly has no row of its own and shows the "last 52" note instead. The
                        // dialog covers a long build: one query per day of about a year in the
                        // candle path and four per day in the scatter path, all run on the main
                        // thread.
                        txtlast52.setVisibility(View.VISIBLE);

                        weekSelectionLayout.setVisibility(View.GONE);
                        yearSelectionLayout.setVisibility(View.GONE);
                        daySelectionLayout.setVisibility(View.GONE);

                        spnFilterYear.setVisibility(View.GONE);
                        progressDialog.setMessage("Please Wait....");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                    // The Handler is created on the main thread, so the draw runs there 500 ms
                    // later; the delay lets the row changes and the dialog appear before the build
                    // occupies the thread. For Daily it also uses the selected_day just set above.
                    final Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewGraph(selected_graph);
                        }
                    }, 500);


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        spnFilterYear = (Spinner) view.findViewById(R.id.spnFilterYear);

        // The year choices are the current year and the two before it, so for current year Y the
        // items are Y-2, Y-1 and Y at positions 0 to 2; adapter2.getPosition later maps a year
        // string back to its position.
        Calendar cal1 = Calendar.getInstance();
        int now = cal1.get(Calendar.YEAR);
        now = now-2;
        String topics1[] = new String[3];
        for (int i = 0; i <= 2; i++) {
            topics1[i] = String.valueOf(now);
            Log.d("iiiii",String.valueOf(now));
            now++;
        }
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, topics1);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnFilterYear.setAdapter(adapter2);

        final boolean[] isFirstLoad2 = {true};

        spnFilterYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (isFirstLoad2[0]) {
                    isFirstLoad2[0] = false;
                } else {

                    // selected_year is parsed from the item text, so after a change here it always
                    // equals one of the three listed years.
                    yearnow = Integer.parseInt(String.valueOf(spnFilterYear.getSelectedItem()));
                    selected_year = String.valueOf(yearnow);

                    viewGraph(selected_graph);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        // Overwritten with "Expand" before the first draw at the end of onCreateView.
        selected_view = "Shrink";


        // Mode and button text are flipped separately. Starting from mode "Expand" with text
        // "Shrink", one click gives mode "Shrink" and text "Expand", so the button keeps naming
        // the mode the next click switches to.
        shrinkExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected_view.equalsIgnoreCase("Expand")) {
                    selected_view = "Shrink";
                } else {
                    selected_view = "Expand";

                }
                if (shrinkExpand.getText().toString().equalsIgnoreCase("Expand")) {
                    shrinkExpand.setText("Shrink");
                } else {
                    shrinkExpand.setText("Expand");
                }
                viewGraph(selected_graph);


            }
        });


        // Fifty-three entries because a year can have a 53rd week; position p holds "Week p+1".
        String[] spinnerArray_week = new String[53];
        for (int i = 1; i <= 53; i++) {
            spinnerArray_week[i - 1] = "Week " + i;
        }
        spnWeek = (Spinner) view.findViewById(R.id.spnWeek);
        Calendar calendar = Calendar.getInstance();
        default_month = calendar.get(Calendar.MONTH);
        // Days in the current month; this local shadows the maxDay field. The day items are
        // theMonth(default_month) plus the day number, so for February of a leap year they run
        // "Feb 1" to "Feb 29".
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] spinnerArray_date = new String[maxDay];
        for (int i = 1; i <= maxDay; i++) {
            spinnerArray_date[i - 1] = theMonth(default_month)+" " + i;
        }
        spnDay = (Spinner) view.findViewById(R.id.spnDay);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, spinnerArray_date);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDay.setAdapter(adapter);

        final boolean[] isFirstLoad6 = {true};

        spnDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (isFirstLoad6[0]) {
                    isFirstLoad6[0] = false;
                } else {

                    // Position p means day p + 1, so position 0 is the 1st.
                    selected_day = String.valueOf(position+1);

                    viewGraph(selected_graph);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        // month starts as today's Calendar.MONTH index, the same value as default_month.
        month = String.valueOf(calendar.get(Calendar.MONTH));

        // Current week of year under the default locale's week rules; it seeds both the week
        // spinner and default_week.
        int week_no = calendar.get(Calendar.WEEK_OF_YEAR);

        default_Day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        default_week =week_no;
        ArrayAdapter<String> adapter_week = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, spinnerArray_week);
        adapter_week.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnWeek.setAdapter(adapter_week);

        final boolean[] isFirstLoad3 = {true};

        spnWeek.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (isFirstLoad3[0]) {
                    isFirstLoad3[0] = false;
                } else {

                    String abc = spnWeek.getSelectedItem().toString();
                    // week comes from the position, not from the "Week n" text; position 4 gives
                    // "5".
                    week = String.valueOf(position+1);
                    viewGraph(selected_graph);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Month names come from the default locale, and spnMonth's position is used directly as
        // the Calendar.MONTH index.
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();

        spnMonth = (Spinner) view.findViewById(R.id.spnMonth);
        ArrayAdapter<String> adapter_month = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, months);
        adapter_month.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnMonth.setAdapter(adapter_month);

        final boolean[] isFirstLoad5 = {true};

        spnMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (isFirstLoad5[0]) {
                    isFirstLoad5[0] = false;
                } else {
                    String abc = spnMonth.getSelectedItem().toString();
                    month = String.valueOf(position);
                    viewGraph(selected_graph);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        date_pre_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps back one week; at position 0 the result is -1 and nothing happens, so this
                // arrow never crosses into the previous year.
                int i = spnWeek.getSelectedItemPosition();
                i = i - 1;


                if(i != -1)
                {
                    spnWeek.setSelection(i);
                }



            }
        });

        date_next_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In other years the only limit is the end of the list: position 52 is the last,
                // so i = 53 shows the toast.
                int i = spnWeek.getSelectedItemPosition();
                i = i + 1;

                // In the current year the next position must stay below default_week. For example,
                // in week 20 the last reachable position is 19, which is "Week 20".
                if(i < default_week || (i < spnWeek.getCount() && !String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).equals(selected_year)))
                {
                    spnWeek.setSelection(i);
                }

                else
                {
                    Toast.makeText(ctx, "No Data Available", Toast.LENGTH_SHORT).show();

                }




            }
        });

        date_pre_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps back one month and stops at January; unlike the day arrow it never changes
                // the year.
                int i = spnMonth.getSelectedItemPosition();
                i = i - 1;


                if(i != -1)
                {
                    spnMonth.setSelection(i);
                }



            }
        });

        date_next_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops after December. In the current year it also stops after the current month:
                // with default_month 4 and position 3 selected, i = 4 is allowed, but from
                // position 4 the value i = 5 shows the toast.
                int i = spnMonth.getSelectedItemPosition();
                i = i + 1;

                if(i < 12)
                {
                    if(i > default_month && String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).equals(selected_year))
                    {
                        Toast.makeText(ctx, "No Data Available", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        spnMonth.setSelection(i);
                    }
                }

                else
                {
                    Toast.makeText(ctx, "No Data Available", Toast.LENGTH_SHORT).show();

                }




            }
        });



        date_pre_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Within the month the arrow only moves the day spinner back; at the first day it
                // rebuilds the spinner for the previous month and selects that month's last day.
                int i = spnDay.getSelectedItemPosition();
                i = i - 1;



                if(i > -1)
                {
                    spnDay.setSelection(i);
                }
                else
                {

                    Calendar c = Calendar.getInstance();

                    int m = Integer.parseInt(month);
                    Log.d("m",String.valueOf(m));

                    // Example: leaving the 1st of March (m = 2) gives m = 1, February; d is
                    // February's length, 28 or 29, the items run "Feb 1" to "Feb 28" or "Feb 29",
                    // and position d - 1 is selected.
                    if (m > 0) {
                        m=m-1;
                        month = String.valueOf(m);
                        Log.d("month", month);
                        c.set(Calendar.MONTH, m);

                        int d = c.getActualMaximum(Calendar.DATE);
                        // default_Day must follow the rebuilt spinner, because the next-day arrow
                        // compares positions against it.
                        default_Day =c.getActualMaximum(Calendar.DATE);

                        String[] spinnerArray = new String[d];
                        for (int s = 1; s <= d; s++) {
                            spinnerArray[s - 1] = theMonth(m) + " " + s;
                        }


                        ArrayAdapter<String> adapterD = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, spinnerArray);
                        adapterD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // This branch does not call viewGraph itself; selected_day and the drawing
                        // are left to the day spinner's listener.
                        spnDay.setAdapter(adapterD);
                        spnDay.setSelection(d - 1);
                    }
                    else
                    {


                        // Going back from January moves to December of the previous year, counted
                        // from selected_year.
                        m=11;
                        month = String.valueOf(m);
                        Log.d("month222", month);

                        // Example: leaving the 1st of January with selected_year Y sets month to
                        // 11 and selected_year to Y-1, then lists "Dec 1" to "Dec 31" and selects
                        // "Dec 31".
                        int yearnow2 =Integer.parseInt(selected_year);
                        yearnow2=yearnow2-1;
                        selected_year=String.valueOf(yearnow2);
                        Log.d("year", String.valueOf(yearnow2));

                        c.set(Calendar.YEAR, yearnow2);
                        c.set(Calendar.MONTH, m);

                        int d = c.getActualMaximum(Calendar.DATE);
                        default_Day =c.getActualMaximum(Calendar.DATE);

                        String[] spinnerArray = new String[d];
                        for (int s = 1; s <= d; s++) {
                            spinnerArray[s - 1] = theMonth(m) + " " + s;
                        }


                        ArrayAdapter<String> adapterD = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, spinnerArray);
                        adapterD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spnDay.setAdapter(adapterD);

                        // The year spinner is moved to the new year, so its listener sets
                        // selected_year from the item and redraws.
                        spnFilterYear.setSelection(adapter2.getPosition(selected_year));
                        spnDay.setSelection(d - 1);
                    }
                }


            }
        });

        date_next_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // i is the zero-based position of the next day, which is also the 1-based number
                // of the day currently shown.
                int i = spnDay.getSelectedItemPosition();
                i = i + 1;

                Log.d("next",String.valueOf(i));

                // c_day is today's day of month, read by formatting the current time with pattern
                // "dd" and parsing it, so "05" becomes 5.
                SimpleDateFormat sdf = new SimpleDateFormat("dd");
                String currenttime = sdf.format(new GregorianCalendar(Locale.getDefault()).getTime());
                int c_day = Integer.parseInt(currenttime);

                String calCurrentDate = spnDay.getSelectedItem().toString();
                // isFound is true when the shown item contains the short name of today's month,
                // that is, when the current month is listed.
                boolean isFound =calCurrentDate.indexOf(theMonth(default_month)) != -1 ? true : false ;
                Log.d("isFound",String.valueOf(isFound));


                // Blocks moving past today in the current month and year. Example: today is the
                // 15th; from the 14th (position 13) i = 14 is below 15 and the 15th is selected,
                // but from the 15th i = 15 reaches 15 and the toast shows.
                if ((isFound &&  i >= c_day) && String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).equals(selected_year))
                {
                    Toast.makeText(ctx, "No Data Available", Toast.LENGTH_SHORT).show();
                }
                else if(i < default_Day)
                {

                    spnDay.setSelection(i);
                }

                else
                {
                    // Past the month's last day the spinner is rebuilt for the following month and
                    // its first day is selected.
                    Calendar c = Calendar.getInstance();

                    int m = Integer.parseInt(month);
                    Log.d("m",String.valueOf(m));

                    if (m < 11) {
                        m=m+1;
                        month = String.valueOf(m);
                        Log.d("month", month);
                        c.set(Calendar.MONTH, m);

                        int d = c.getActualMaximum(Calendar.DATE);
                        default_Day =c.getActualMaximum(Calendar.DATE);

                        String[] spinnerArray = new String[d];
                        for (int s = 1; s <= d; s++) {
                            spinnerArray[s - 1] = theMonth(m) + " " + s;
                        }


                        ArrayAdapter<String> adapterD = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, spinnerArray);
                        adapterD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spnDay.setAdapter(adapterD);
                        spnDay.setSelection(0);
                    }
                    else
                    {


                        // Leaving the 31st of December starts January of the next year: month
                        // becomes 0, selected_year grows by one, and the year spinner is moved to
                        // match.
                        m=0;
                        month = String.valueOf(m);

                        int yearnow2 = Integer.parseInt(selected_year);
                        yearnow2 = yearnow2+1;
                        selected_year= String.valueOf(yearnow2);

                        c.set(Calendar.YEAR,yearnow2);
                        c.set(Calendar.MONTH, m);

                        int d = c.getActualMaximum(Calendar.DATE);
                        default_Day =c.getActualMaximum(Calendar.DATE);

                        String[] spinnerArray = new String[d];
                        for (int s = 1; s <= d; s++) {
                            spinnerArray[s - 1] = theMonth(m) + " " + s;
                        }


                        ArrayAdapter<String> adapterD = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, spinnerArray);
                        adapterD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spnDay.setAdapter(adapterD);
                        spnDay.setSelection(0);
                        spnFilterYear.setSelection(adapter2.getPosition(selected_year));
                    }
                }


            }
        });

        // Vital picker; position 0, "Select Vital", is a prompt, and choosing it does nothing.
        List<String> categories = new ArrayList<String>();
        categories.add("Select Vital");
        categories.add("Blood Pressure");
        categories.add("Blood Glucose");
        categories.add("Pulse Rate");
        categories.add("Weight");
        categories.add("SpO2");
        categories.add("Temperature");
        categories.add("Pain");
        categories.add("INR");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_blue_arrowdown, categories);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // attaching data adapter to spinner
        filter_graph.setAdapter(dataAdapter);

        // Starts false, unlike the other flags, because the test below is inverted: the first
        // callback sets it true and only later callbacks act.
        final boolean[] isfirstloadGraph = {false};
        // Spinner item selection Listener; the first callback only arms it
        filter_graph.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                if(isfirstloadGraph[0])
                {
                    // A real vital shows the host's dialog, then after 500 ms stores the name in
                    // the host and asks it to show "Vitals Graph". The chart builders dismiss that
                    // dialog when they finish drawing.
                    if (position > 0)
                    {
                        ((HomeActivity)getActivity()).progressVitalDialog.setMessage("Please Wait....");
                        ((HomeActivity)getActivity()).progressVitalDialog.setCancelable(false);
                        ((HomeActivity)getActivity()).progressVitalDialog.show();
                        final Handler handler = new Handler();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String item = filter_graph.getSelectedItem().toString();
                                ((HomeActivity)getActivity()).selectedVitals = item;
                                ((HomeActivity)getActivity()).onFragmentSelected("Vitals Graph");
                            }
                        }, 500);
                    }
                }
                else
                {
                    isfirstloadGraph[0] = true;
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });



        // Initial state before the first draw: Yearly filter, current year, week and month.
        // selected_day stays "0" until the Daily branch or the day spinner sets a real day.
        selected_day = "0";
        selected_filter = "Yearly";
        selected_year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // These selections align the spinners with the fields; the first chart comes from the
        // viewGraph call at the end.
        spnWeek.setSelection(week_no-1);
        spnFilter.setSelection(adapter1.getPosition(selected_filter));
        spnFilterYear.setSelection(adapter2.getPosition(selected_year));
        week = String.valueOf(week_no);
        spnMonth.setSelection(Integer.parseInt(month));
        // Yearly shows no selection row, only the "last 52" note.
        weekSelectionLayout.setVisibility(View.GONE);
        yearSelectionLayout.setVisibility(View.GONE);
        spnFilterYear.setVisibility(View.GONE);
        txtlast52.setVisibility(View.VISIBLE);


        // Starts in Expand mode with the button offering "Shrink" and with the scatter graph. This
        // final viewGraph call needs every field set above, since the builders parse month and
        // selected_year.
        selected_view = "Expand";
        shrinkExpand.setText("Shrink");
        selected_graph = "Scatter Graph";
        viewGraph(selected_graph);





        return view;
    }

    /**
     * Picks the builder from the vital and the chart type and passes the shared period fields.
     * Blood Pressure always gets the candle chart whatever selected_graph says; other vitals get
     * the builder whose name matches, and a name matching none draws nothing.
     */
    void viewGraph(String selected_graph) {

        if(Vital.equalsIgnoreCase("Blood Pressure"))
        {
            CandleChartData(selected_filter, week, selected_year, Vital, selected_view);

        }
        else {

            if (selected_graph.equalsIgnoreCase("Bar Graph")) {
                BarChartData(selected_filter, week, selected_year, Vital, selected_view);
                BarChartData(selected_filter, week, selected_year, Vital, selected_view);

            } else if (selected_graph.equalsIgnoreCase("Scatter Graph")) {
                ScatterChartData(selected_filter, week, selected_year, Vital, selected_view, selected_day);
            } else if (selected_graph.equalsIgnoreCase("Candle Stick Graph")) {
                CandleChartData(selected_filter, week, selected_year, Vital, selected_view);
            }


        }

    }


    /**
     * Draws blood pressure as candles: one per week for Yearly, one per day for Monthly and
     * Weekly, and one per reading for Daily. Each candle spans the diastolic value up to the
     * systolic value, and it goes into one of five data sets by the first threshold pair it meets,
     * which sets its colour.
     */
    void CandleChartData(String selected_filter, final String week, final String selected_year, final String Vital, final String selected_view)
    {
        chart.setVisibility(View.GONE);
        barChart.setVisibility(View.GONE);
        scatterChart.setVisibility(View.GONE);
        candleChart.setVisibility(View.VISIBLE);

        // Every call shown comes from the main thread, so runOnUiThread runs the body at once
        // rather than queueing it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                candleChart.clear();
                candleChart.resetTracking();
                // axis_labels is cleared before the Yearly loop refills it, so the Yearly
                // formatter sees only this build's labels.
                axis_labels.clear();

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat dayFormat = new SimpleDateFormat("d");

                // One list per category; each entry goes into exactly one of them.
                ArrayList<CandleEntry> normal = new ArrayList<>();
                ArrayList<CandleEntry> elevated = new ArrayList<>();
                ArrayList<CandleEntry> hypertension_stage_1 = new ArrayList<>();
                ArrayList<CandleEntry> hypertension_stage_2 = new ArrayList<>();
                ArrayList<CandleEntry> hypertensive_crisis = new ArrayList<>();

                // c starts at the selected year and month with today's day of month and time; each
                // branch below moves it from there.
                Calendar c = new GregorianCalendar(Locale.getDefault());
                c.set(Calendar.YEAR, Integer.parseInt(selected_year));
                c.set(Calendar.MONTH, Integer.parseInt(month));
                int i = 0;

                if (selected_filter.equalsIgnoreCase("Yearly")) {

                    // Yearly: lastWeek is the number of weeks in c's year, 52 or 53, and one
                    // candle is made per pass. count is c's week of year and thisWeek starts 52
                    // weeks earlier at count - 52; a negative week number rolls back into the
                    // previous year because GregorianCalendar is lenient by default.
                    int lastWeek = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
                    Log.d("lastWeek", String.valueOf(lastWeek));
                    Log.d("firstweek", String.valueOf(c.getActualMinimum(Calendar.WEEK_OF_YEAR)));
                    int count = c.get(Calendar.WEEK_OF_YEAR);
                    int count1 = count - 52;
                    Log.d("count", String.valueOf(count));
                    Log.d("aaa", String.valueOf(count1));
                    boolean firstTime = false;


                    // Example with 52 weeks in the year and count 10: thisWeek runs -42 to -1,
                    // covering the end of the previous year, then at 0 jumps to the first week, 1,
                    // and runs to 10, which is 42 + 10 = 52 weeks. When count is 52 or more,
                    // thisWeek starts at 0 or above and no jump happens.
                    if (count1 < 0) {
                        firstTime = true;
                    }

                    // position is the candle's 1-based x value; left_side labels it with how many
                    // weeks back it lies, counting down from 52.
                    int position = 1;
                    int left_side = 52;
                    int thisWeek = count1;





                    for (int ix = 0; ix < lastWeek; ix++) {


                        Log.d("thisWeek", String.valueOf(thisWeek));
                        if (thisWeek == 0 && firstTime) {

                            int first = c.getActualMinimum(Calendar.WEEK_OF_YEAR);
                            Log.d("first", String.valueOf(first));
                            c.set(Calendar.YEAR, Integer.parseInt(selected_year));
                            c.set(Calendar.WEEK_OF_YEAR, first);
                            thisWeek = first;
                            firstTime = false;
                        } else {
                            c.set(Calendar.YEAR, Integer.parseInt(selected_year));
                            c.set(Calendar.WEEK_OF_YEAR, thisWeek);

                        }

                        int x = 0;
                        int sum = 0;
                        int sum2 = 0;

                        // Days go Monday, then DAY_OF_WEEK 3 to 7 (Tuesday to Saturday), then the
                        // Sunday of the next week number. Where the locale's week starts on
                        // Sunday, that Sunday is the day after Saturday, so the seven days run
                        // Monday to Sunday.
                        for (int s1 = 1; s1 <= 7; s1++) {
                            if(s1==1)
                            {

                                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            }
                            else if(s1==7)
                            {

                                c.set(Calendar.YEAR, Integer.parseInt(selected_year));
                                c.set(Calendar.WEEK_OF_YEAR, thisWeek+1);

                                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                            }
                            else
                            {
                                c.set(Calendar.DAY_OF_WEEK, s1+1);
                            }

                            SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd yyyy");
                            String todayDate = sdf2.format(c.getTime());
                            Log.d("todayDate", todayDate);

                            // The date column is matched as text in the "MMM dd yyyy" form with
                            // the default locale's month abbreviation, so only rows whose date
                            // text has exactly that form match. Rows come back in timestamp order.
                            String qry = "Select * From Test where date = '" + todayDate + "' and test = '" + Vital + "' order by timestamp asc";

                            Log.d("qry", qry);
                            final ArrayList<Test> listTests = dbhelper.getTest(qry);

                            // x counts every reading of the week, including ones skipped below,
                            // and is the divisor for both averages.
                            int listSize = listTests.size();
                            x = x + listSize;


                            for (int m1 = 0; m1 < listTests.size(); m1++) {
                                Test B = listTests.get(m1);
                                String result = B.result;

                                // A result is used only when it splits on "/" into at least two
                                // parts and both parts still have digits once non-digits are
                                // removed; "120/80 mmHg" gives 120 and 80.
                                String[] splited = result.split("/");
                                if(splited.length > 1)
                                {
                                    String sys = splited[0];
                                    String sys1 = sys.replaceAll("[\\D]", "");
                                    String dia = splited[1];
                                    String dia1 = dia.replaceAll("[\\D]", "");

                                    if (!sys1.equalsIgnoreCase("")) {
                                        if (!dia1.equalsIgnoreCase("")) {
                                            sum = sum + Integer.parseInt(sys1);
                                            sum2 = sum2 + Integer.parseInt(dia1);

                                        }
                                    }
                                }



                            }


                        }
                        Log.d("listSize", String.valueOf(x));
                        Log.d("sys", String.valueOf(sum));
                        Log.d("sys", String.valueOf(sum2));
                        // Integer averages. Example: readings 120/80 and 130/90 give sums 250 and
                        // 170 with x = 2, so 125 and 85. With a single reading no division is
                        // needed, and a week with no readings keeps 0 and 0.
                        if (x > 1) {
                            sum = sum / x;
                            sum2 = sum2 / x;
                        }
                        Log.d("sys111", String.valueOf(sum));
                        Log.d("sys111", String.valueOf(sum2));

                        // The first matching pair decides: 125/85 fails "under 120 and 80" and
                        // "under 130 and 80", since 85 is not under 80, but meets "under 140 and
                        // 90", so it goes to hypertension_stage_1. A week at 0 and 0 lands in
                        // normal.
                        if (sum < 120 && sum2 < 80) {
                            // CandleEntry takes x, shadow high, shadow low, open and close; with
                            // high and open set to systolic and low and close to diastolic, body
                            // and shadow both span diastolic to systolic.
                            normal.add(new CandleEntry(position, sum, sum2, sum, sum2));
                        }

                        else if(sum < 130 && sum2 < 80)
                        {
                            elevated.add(new CandleEntry(position, sum, sum2, sum, sum2));
                        }
                        else if(sum < 140 && sum2 < 90)
                        {
                            hypertension_stage_1.add(new CandleEntry(position, sum, sum2, sum, sum2));
                        }
                        else if(sum < 180 && sum2 < 120)
                        {
                            hypertension_stage_2.add(new CandleEntry(position, sum, sum2, sum, sum2));
                        }
                        else
                        {
                            hypertensive_crisis.add(new CandleEntry(position, sum, sum2, sum, sum2));
                        }

                        // Labels run "52", "51" and onward, so the candle at x = 1 lies 52 weeks
                        // back.
                        axis_labels.add(String.valueOf(left_side));
                        left_side = left_side - 1;
                        // i counts candles and later becomes the x-axis label count.
                        i++;
                        thisWeek = thisWeek + 1;
                        c.set(Calendar.WEEK_OF_YEAR, thisWeek);
                        position++;

                    }

                } else if (selected_filter.equalsIgnoreCase("Monthly")) {

                    // Monthly: Shrink steps back four months and covers five; Expand covers the
                    // selected month only.
                    int lastDay;
                    Log.d("selected_view", selected_view);
                    if (selected_view.equalsIgnoreCase("Shrink")) {
                        c.add(Calendar.MONTH, -4);
                        lastDay = 5;
                    } else {
                        lastDay = 1;
                    }
                    int some = 0;
                    for (int ix = 0; ix < lastDay; ix++) {

                        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                        Log.d("lastDay", String.valueOf(last));
                        int vr = c.get(Calendar.MONTH);

                        // One candle per day at x = the day of the month, so in Shrink each of the
                        // five months uses x values from 1 up to its length.
                        for (int s1 = 1; s1 <= last; s1++) {

                            c.set(Calendar.DAY_OF_MONTH, s1);
                            SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd yyyy");
                            String todayDate = sdf2.format(c.getTime());
                            Log.d("todayDate", todayDate);

                            String qry = "Select * From Test where date = '" + todayDate + "' and test = '" + Vital + "' order by timestamp asc";
                            Log.d("qry", qry);
                            final ArrayList<Test> listTests = dbhelper.getTest(qry);
                            int x = listTests.size();
                            Log.d("listSize",String.valueOf(x));
                            int wl_sum = 0;
                            int wl_sum2 = 0;


                            for (int m1 = 0; m1 < listTests.size(); m1++) {


                                Test B = listTests.get(m1);
                                String result = B.result;

                                String[] splited = result.split("/");
                                Log.d("bp", String.valueOf(splited.length));
                                Log.d("bp", result);
                                if(splited.length > 1)
                                {
                                    String sys = splited[0];
                                    String sys1 = sys.replaceAll("[\\D]", "");
                                    String dia = splited[1];
                                    String dia1 = dia.replaceAll("[\\D]", "");

                                    if (!sys1.equalsIgnoreCase("")) {
                                        if (!dia1.equalsIgnoreCase("")) {
                                            wl_sum = wl_sum + Integer.parseInt(sys1);
                                            wl_sum2 = wl_sum2 + Integer.parseInt(dia1);

                                        }
                                    }
                                }



                            }
                            // Same integer averaging as the Yearly path, per day: one reading
                            // needs no division, and a day without readings stays at 0 and 0.
                            if(x > 1)
                            {
                                wl_sum = wl_sum / x;
                                wl_sum2 = wl_sum2 / x;
                            }

                            if (wl_sum < 120 && wl_sum2 < 80) {
                                normal.add(new CandleEntry(s1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                            }
                            else if(wl_sum < 130 && wl_sum2 < 80)
                            {
                                elevated.add(new CandleEntry(s1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                            }
                            else if(wl_sum < 140 && wl_sum2 < 90)
                            {
                                hypertension_stage_1.add(new CandleEntry(s1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                            }
                            else if(wl_sum < 180 && wl_sum2 < 120)
                            {
                                hypertension_stage_2.add(new CandleEntry(s1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                            }
                            else
                            {
                                hypertensive_crisis.add(new CandleEntry(s1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                            }
                            some++;
                            i++;




                        }
                        Log.d("xCounter",String.valueOf(some));
                        Log.d("xLabel",String.valueOf(i));
                        // add() clamps a day that the next month lacks, so moving on from the 31st
                        // still gives a valid date, and the inner loop sets the day from 1 anyway.
                        c.add(Calendar.MONTH, 1);

                    }
                }

                else if (selected_filter.equalsIgnoreCase("Weekly")) {

                    // Weekly: c is moved into the selected week; Shrink steps back four weeks and
                    // covers five.
                    c.set(Calendar.WEEK_OF_YEAR, Integer.parseInt(week));

                    int lastWeek;

                    if (selected_view.equalsIgnoreCase("Shrink")) {
                        c.add(Calendar.WEEK_OF_YEAR, -4);
                        lastWeek = 5;
                    } else {
                        lastWeek = 1;
                    }

                    i = 0;


                    for (int ix = 0; ix < lastWeek; ix++) {

                        for (int s1 = 1; s1 <= 7; s1++) {
                            if(s1==1)
                            {

                                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            }
                            else if(s1==7)
                            {

                                // From Saturday one day forward reaches Sunday, and setting
                                // DAY_OF_WEEK to SUNDAY keeps it there where the week starts on
                                // Sunday; each candle's x is s1, 1 for Monday up to 7 for Sunday.
                                c.add(Calendar.DAY_OF_MONTH, 1);

                                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                            }
                            else
                            {
                                c.set(Calendar.DAY_OF_WEEK, s1+1);
                            }



                            SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd yyyy");
                            String todayDate = sdf2.format(c.getTime());
                            Log.d("todayDate", todayDate);

                            String qry = "Select * From Test where date = '" + todayDate + "' and test = '" + Vital + "' order by timestamp asc";
                            Log.d("qry", qry);
                            final ArrayList<Test> listTests = dbhelper.getTest(qry);
                            int x = listTests.size();
                            Log.d("listSize",String.valueOf(x));
                            int wl_sum = 0;
                            int wl_sum2 = 0;


                            for (int m1 = 0; m1 < listTests.size(); m1++) {


                                Test B = listTests.get(m1);
                                String result = B.result;

                                String[] splited = result.split("/");
                                Log.d("bp", String.valueOf(splited.length));
                                Log.d("bp", result);
                                if(splited.length > 1)
                                {
                                    String sys = splited[0];
                                    String sys1 = sys.replaceAll("[\\D]", "");
                                    String dia = splited[1];
                                    String dia1 = dia.replaceAll("[\\D]", "");

                                    if (!sys1.equalsIgnoreCase("")) {
                                        if (!dia1.equalsIgnoreCase("")) {
                                            wl_sum = wl_sum + Integer.parseInt(sys1);
                                            wl_sum2 = wl_sum2 + Integer.parseInt(dia1);

                                        }
                                    }
                                }



                            }
                            if(x > 1)
                            {
                                wl_sum = wl_sum / x;
                                wl_sum2 = wl_sum2 / x;
                            }

                            if (wl_sum < 120 && wl_sum2 < 80) {
                                normal.add(new CandleEntry(s1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                            }
                            else if(wl_sum < 130 && wl_sum2 < 80)
                            {
                                elevated.add(new CandleEntry(s1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                            }
                            else if(wl_sum < 140 && wl_sum2 < 90)
                            {
                                hypertension_stage_1.add(new CandleEntry(s1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                            }
                            else if(wl_sum < 180 && wl_sum2 < 120)
                            {
                                hypertension_stage_2.add(new CandleEntry(s1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                            }
                            else
                            {
                                hypertensive_crisis.add(new CandleEntry(s1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                            }
                            i++;


                        }
                        // One more day moves from Sunday to Monday, so the next pass starts in the
                        // following week.
                        c.add(Calendar.DAY_OF_MONTH, 1);
                    }

                }

                else if(selected_filter.equalsIgnoreCase("Daily"))
                {

                    // Daily: one candle per reading of the selected day at x = 1, 2 and so on in
                    // timestamp order; each reading is classified on its own values with no
                    // averaging.
                    c.set(Calendar.DAY_OF_MONTH,Integer.parseInt(selected_day));
                    i=0;
                    for (int ix = 0; ix < 1; ix++) {

                        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd yyyy");
                        String todayDate = sdf2.format(c.getTime());
                        Log.d("todayDate", todayDate);
                        String qry = "Select * From Test where date = '" + todayDate + "' and test = '" + Vital + "' order by timestamp asc";
                        Log.d("qry", qry);


                        final ArrayList<Test> listTests = dbhelper.getTest(qry);
                        Log.d("listSize",String.valueOf(listTests.size()));

                        for (int m1 = 0; m1 < listTests.size(); m1++) {

                            Test B = listTests.get(m1);
                            String result = B.result;

                            String[] splited = result.split("/");
                            Log.d("bp", String.valueOf(splited.length));
                            Log.d("bp", result);
                            if(splited.length > 1)
                            {
                                String sys = splited[0];
                                String sys1 = sys.replaceAll("[\\D]", "");
                                String dia = splited[1];
                                String dia1 = dia.replaceAll("[\\D]", "");

                                if (!sys1.equalsIgnoreCase("")) {
                                    if (!dia1.equalsIgnoreCase("")) {
                                        int wl_sum = Integer.parseInt(sys1);
                                        int wl_sum2 = Integer.parseInt(dia1);

                                        if (wl_sum < 120 && wl_sum2 < 80) {
                                            normal.add(new CandleEntry(m1 + 1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                                        }
                                        else if(wl_sum < 130 && wl_sum2 < 80)
                                        {
                                            elevated.add(new CandleEntry(m1 + 1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                                        }
                                        else if(wl_sum < 140 && wl_sum2 < 90)
                                        {
                                            hypertension_stage_1.add(new CandleEntry(m1 + 1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                                        }
                                        else if(wl_sum < 180 && wl_sum2 < 120)
                                        {
                                            hypertension_stage_2.add(new CandleEntry(m1 + 1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                                        }
                                        else
                                        {
                                            hypertensive_crisis.add(new CandleEntry(m1 + 1, wl_sum, wl_sum2, wl_sum, wl_sum2));
                                        }
                                        // i counts only readings that parsed, so it equals the
                                        // number of candles.
                                        i++;
                                    }
                                }
                            }

                        }
                    }
                }

                // Legend text for the five categories; the legend itself is turned off below.
                CandleDataSet set1 = new CandleDataSet(normal, "NORMAL");
                CandleDataSet set2 = new CandleDataSet(elevated, "ELEVATED");
                CandleDataSet set3 = new CandleDataSet(hypertension_stage_1, "HYPERTENSION 1");
                CandleDataSet set4 = new CandleDataSet(hypertension_stage_2, "HYPERTENSION 2");
                CandleDataSet set5 = new CandleDataSet(hypertensive_crisis, "HYPERTENSIVE");

                // All five sets share the left axis and a dark grey shadow and differ in colour:
                // green, yellow, orange, coral and red from normal to hypertensive crisis. set3
                // and set4 draw increasing candles as outlines, while the others fill them.
                set1.setDrawIcons(false);
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setShadowColor(Color.DKGRAY);
                set1.setShadowWidth(.7f);
                set1.setDecreasingColor(Color.GREEN);
                set1.setDecreasingPaintStyle(Paint.Style.FILL);
                set1.setIncreasingColor(Color.GREEN);
                set1.setIncreasingPaintStyle(Paint.Style.FILL);
                set1.setNeutralColor(Color.GREEN);

                set2.setDrawIcons(false);
                set2.setAxisDependency(YAxis.AxisDependency.LEFT);
                set2.setShadowColor(Color.DKGRAY);
                set2.setShadowWidth(.7f);
                set2.setDecreasingColor(Color.YELLOW);
                set2.setDecreasingPaintStyle(Paint.Style.FILL);
                set2.setIncreasingColor(Color.YELLOW);
                set2.setIncreasingPaintStyle(Paint.Style.FILL);
                set2.setNeutralColor(Color.YELLOW);

                set3.setDrawIcons(false);
                set3.setAxisDependency(YAxis.AxisDependency.LEFT);
                set3.setShadowColor(Color.DKGRAY);
                set3.setShadowWidth(.7f);
                set3.setDecreasingColor(Color.rgb(255, 165, 0));
                set3.setDecreasingPaintStyle(Paint.Style.FILL);
                set3.setIncreasingColor(Color.rgb(255, 165, 0));
                set3.setIncreasingPaintStyle(Paint.Style.STROKE);
                set3.setNeutralColor(Color.rgb(255, 165, 0));

                set4.setDrawIcons(false);
                set4.setAxisDependency(YAxis.AxisDependency.LEFT);
                set4.setShadowColor(Color.DKGRAY);
                set4.setShadowWidth(.7f);
                set4.setDecreasingColor(Color.rgb(255, 127, 80));
                set4.setDecreasingPaintStyle(Paint.Style.FILL);
                set4.setIncreasingColor(Color.rgb(255, 127, 80));
                set4.setIncreasingPaintStyle(Paint.Style.STROKE);
                set4.setNeutralColor(Color.rgb(255, 127, 80));

                set5.setDrawIcons(false);
                set5.setAxisDependency(YAxis.AxisDependency.LEFT);
                set5.setShadowColor(Color.DKGRAY);
                set5.setShadowWidth(.7f);
                set5.setDecreasingColor(Color.RED);
                set5.setDecreasingPaintStyle(Paint.Style.FILL);
                set5.setIncreasingColor(Color.RED);
                set5.setIncreasingPaintStyle(Paint.Style.FILL);
                set5.setNeutralColor(Color.RED);

                CandleData data = new CandleData();

                // Only non-empty categories are added, so the CandleData holds between zero and
                // five sets.
                if(normal.size() != 0)
                {
                    data.addDataSet(set1);

                }

                if(elevated.size() != 0)
                {
                    data.addDataSet(set2);
                }

                if(hypertension_stage_1.size() != 0)
                {
                    data.addDataSet(set3);
                }

                if(hypertension_stage_2.size() != 0)
                {
                    data.addDataSet(set4);
                }

                if(hypertensive_crisis.size() != 0)
                {
                    data.addDataSet(set5);
                }

                candleChart.getDescription().setEnabled(false);
                candleChart.setDrawGridBackground(false);

                candleChart.getLegend().setEnabled(false);
                candleChart.setData(data);

                // The Weekly, Monthly and Yearly paths add an entry for every period even when it
                // has no readings, so only the Daily path, or an unrecognised filter, can leave
                // all five lists empty and show this toast.
                if(normal.size() == 0 && elevated.size() == 0 && hypertension_stage_1.size() == 0 && hypertension_stage_2.size() == 0 && hypertensive_crisis.size() == 0)
                {
                    Toast.makeText(ctx, "No Data Available", Toast.LENGTH_SHORT).show();
                }

                Log.d("xLabel",String.valueOf(i));
                candleChart.getXAxis().setDrawLabels(true);
                // One x label per candle, as counted by i.
                candleChart.getXAxis().setLabelCount(i,false);
                candleChart.setAutoScaleMinMaxEnabled(true);
                // Both dialogs are closed here: the host's one from the vital picker and this
                // fragment's one from the Yearly filter.
                if(((HomeActivity)ctx).progressVitalDialog.isShowing())
                {
                    ((HomeActivity)ctx).progressVitalDialog.dismiss();
                }

                if(progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                candleChart.notifyDataSetChanged();
                candleChart.invalidate();





                if (selected_filter.equalsIgnoreCase("Yearly")) {

                    IAxisValueFormatter formatter = new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, AxisBase axis) {


                            // x value n shows axis_labels[n - 1]. Positions past the list show no
                            // label. The list is read when the axis is drawn, not when this
                            // formatter is made.
                            int i = (int) value;
                            // Example with the 52 labels "52" down to "1": x = 1 shows "52", x =
                            // 52 shows "1", and x = 53 shows nothing.
                            if(i == axis_labels.size()) return axis_labels.get(axis_labels.size() - 1);
                            if(i> axis_labels.size()) return "";
                            return axis_labels.get(i-1) ;
                        }

                    };

                    XAxis xAxis = candleChart.getXAxis();
                    xAxis.setGranularity(1f); // only intervals of 1
                    xAxis.setValueFormatter(formatter);


                } else {
                    // Other filters drop the custom formatter, so a Yearly formatter left from an
                    // earlier draw does not relabel their x values.
                    candleChart.getXAxis().setValueFormatter(null);
                }
            }
        });
    }

    /**
     * Draws one scatter point per week for Yearly, per day for Monthly and Weekly, and per reading
     * for Daily. It runs directly on the calling thread and dismisses both dialogs when done. Only
     * am_list receives entries in the branches below, so of the four data sets only the first
     * carries points.
     */
    void ScatterChartData(String selected_filter, final String week, final String selected_year, final String Vital, final String selected_view, final String selected_day)
    {
        chart.setVisibility(View.GONE);
        barChart.setVisibility(View.GONE);
        candleChart.setVisibility(View.GONE);
        scatterChart.setVisibility(View.VISIBLE);
        // The chart is cleared, reset to full zoom and emptied before the new data is built, so no
        // points from the previous filter remain.
        scatterChart.clear();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dayFormat = new SimpleDateFormat("d");
        ArrayList<Entry> am_list = new ArrayList<>();
        ArrayList<Entry> am_list2 = new ArrayList<>();
        ArrayList<Entry> am_list3 = new ArrayList<>();
        ArrayList<Entry> am_list4 = new ArrayList<>();

        am_list.clear();
        am_list2.clear();
        am_list3.clear();
        am_list4.clear();

        scatterChart.fitScreen();
        if (scatterChart.getData() != null &&
                scatterChart.getData().getDataSetCount() > 0) {
            scatterChart.getData().clearValues();
        }
        scatterChart.notifyDataSetChanged();
        scatterChart.invalidate();

        scatterChart.clear();

        // c starts at the selected year and month, with today's day and time.
        Calendar c = new GregorianCalendar(Locale.getDefault());
        c.set(Calendar.YEAR, Integer.parseInt(selected_year));
        c.set(Calendar.MONTH, Integer.parseInt(month));
        // j: x-axis label count, k: x-axis entry counter
        int j;
        int k;

        axis_labels.clear();

        if (selected_filter.equalsIgnoreCase("Yearly")) {

            // Yearly: the starting week is worked out as in CandleChartData, but the loop runs
            // from count - 52 to count inclusive, 53 passes; with count 10, thisWeek runs -42 to
            // -1 and then 1 to 11.
            int lastWeek = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
            Log.d("lastWeek", String.valueOf(lastWeek));
            Log.d("firstweek", String.valueOf(c.getActualMinimum(Calendar.WEEK_OF_YEAR)));
            int count = c.get(Calendar.WEEK_OF_YEAR);
            int count1 = count - 52;
            Log.d("count", String.valueOf(count));
            Log.d("aaa", String.valueOf(count1));
            boolean firstTime = false;


            if (count1 < 0) {
                firstTime = true;
            }

            int i = 1;
            j = 0;
            int left_side = 52;
            int thisWeek = count1;


            for (int ix = count1; ix <= count; ix++) {


                Log.d("thisWeek", String.valueOf(thisWeek));
                if (thisWeek == 0 && firstTime) {

                    int first = c.getActualMinimum(Calendar.WEEK_OF_YEAR);
                    Log.d("first", String.valueOf(first));
                    c.set(Calendar.YEAR, Integer.parseInt(selected_year));
                    c.set(Calendar.WEEK_OF_YEAR, first);
                    thisWeek = first;
                    firstTime = false;
                } else {
                    c.set(Calendar.YEAR, Integer.parseInt(selected_year));
                    c.set(Calendar.WEEK_OF_YEAR, thisWeek);

                }


                // Per week, a count and a sum for each of the four six-hour windows; a day adds to
                // a window's count only when its result is positive.
                int x1 = 0;
                float sum1 = 0;
                int x2 = 0;
                float sum2 = 0;
                int x3 = 0;
                float sum3 = 0;
                int x4 = 0;
                float sum4 = 0;

                for (int s1 = 1; s1 <= 7; s1++) {

                    if(s1==1)
                    {

                        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    }
                    else if(s1==7)
                    {

                        c.set(Calendar.YEAR, Integer.parseInt(selected_year));
                        c.set(Calendar.WEEK_OF_YEAR, thisWeek+1);

                        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                    }
                    else
                    {
                        c.set(Calendar.DAY_OF_WEEK, s1+1);
                    }



                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    String todayDate = sdf2.format(c.getTime());
                    Log.d("currentDate", todayDate + " i:" +i);

                    float r1 = getResult(todayDate, "6amto12pm", Vital);
                    if (r1 > 0) {
                        x1++;
                    }
                    sum1 = sum1 + r1;
                    float r2 = getResult(todayDate, "12pmto6pm", Vital);
                    if (r2 > 0) {
                        x2++;
                    }
                    sum2 = sum2 + r2;
                    float r3 = getResult(todayDate, "6pmto12am", Vital);
                    if (r3 > 0) {
                        x3++;
                    }
                    sum3 = sum3 + r3;
                    float r4 = getResult(todayDate, "12amto6am", Vital);
                    if (r4 > 0) {
                        x4++;
                    }
                    sum4 = sum4 + r4;



                }
                // Each window's sum becomes its average over the days that had a reading, and the
                // week's value is the mean of the windows with a positive average. Example:
                // morning 100 on Monday and 110 on Tuesday and nothing else give sum1 = 210 / 2 =
                // 105, count2 = 1, so the point is 105.
                if (x1 > 0) {

                    sum1 = sum1 / x1;
                }
                if (x2 > 0) {

                    sum2 = sum2 / x2;
                }
                if (x3 > 0) {

                    sum3 = sum3 / x3;
                }
                if (x4 > 0) {

                    sum4 = sum4 / x4;
                }
                int count2 = 0;
                if (sum1 > 0) {
                    count2 = count2 + 1;
                }
                if (sum2 > 0) {
                    count2 = count2 + 1;
                }
                if (sum3 > 0) {
                    count2 = count2 + 1;
                }
                if (sum4 > 0) {
                    count2 = count2 + 1;
                }

                // A week with no readings gives 0, which is still plotted.
                float average = sum1 + sum2 + sum3 + sum4;
                if (count2 > 0) {
                    average = average / count2;
                }

                // The point's x is i, 1 to 53; the labels run "52" down to "0", so x = 1 lies 52
                // weeks back and x = 53 is labelled "0".
                am_list.add(new BarEntry(i, average));
                axis_labels.add(String.valueOf(left_side));
                left_side = left_side - 1;
                j++;
                i++;
                thisWeek = thisWeek + 1;
                c.set(Calendar.WEEK_OF_YEAR, thisWeek);

            }

            k = 0;


        } else if (selected_filter.equalsIgnoreCase("Monthly")) {

            int lastDay;
            Log.d("selected_view", selected_view);

            // Monthly: Shrink adds the four months before the selected one; k counts days across
            // all of them.
            if (selected_view.equalsIgnoreCase("Shrink")) {
                c.add(Calendar.MONTH, -4);
                lastDay = 5;
            } else {
                lastDay = 1;
            }
            k = 0;
            j = 0;

            for (int ix = 0; ix < lastDay; ix++) {

                int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                Log.d("lastDay", String.valueOf(last));
                int vr = c.get(Calendar.MONTH);
                for (int s1 = 1; s1 <= last; s1++) {

                    c.set(Calendar.DAY_OF_MONTH, s1);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    String todayDate = sdf2.format(c.getTime());

                    // The day's value is the mean of its positive window results. Example: 98 in
                    // the morning and 102 in the evening, nothing else, give 200 / 2 = 100; a day
                    // with no readings gives 0.
                    float r1 = getResult(todayDate, "6amto12pm", Vital);
                    float r2 = getResult(todayDate, "12pmto6pm", Vital);
                    float r3 = getResult(todayDate, "6pmto12am", Vital);
                    float r4 = getResult(todayDate, "12amto6am", Vital);
                    int wl_sum = 0;
                    if (r1 > 0) {
                        wl_sum++;
                    }
                    if (r2 > 0) {
                        wl_sum++;
                    }
                    if (r3 > 0) {
                        wl_sum++;
                    }
                    if (r4 > 0) {
                        wl_sum++;
                    }

                    // j counts odd-numbered days, 16 for a 31-day month and 15 for a 30-day one;
                    // in this path it is only logged.
                    if(s1 % 2 != 0)
                    {
                        j++;
                    }

                    Log.d("res1", String.valueOf(r1));
                    Log.d("res2", String.valueOf(r2));
                    Log.d("res3", String.valueOf(r3));
                    Log.d("res4", String.valueOf(r4));
                    float res1 = r1 + r2 + r3 + r4;
                    Log.d("avg", String.valueOf(wl_sum));
                    Log.d("res1 total", String.valueOf(res1));
                    if (wl_sum > 0) {
                        res1 = res1 / wl_sum;
                    }
                    Log.d("res1 final", String.valueOf(res1));
                    // The x position counts the days plotted so far, so in Shrink mode the five
                    // months follow one another.
                    am_list.add(new BarEntry(k + 1, res1));
                    k++;
                    // Day-of-month labels go into axis_labels; this method installs a formatter
                    // only for Yearly.
                    axis_labels.add(String.valueOf(s1));

                }
                Log.d("xCounter",String.valueOf(k));
                Log.d("xLabel",String.valueOf(j));

                // Next month; the inner loop sets the day from 1 again.
                c.add(Calendar.MONTH, 1);
            }

        }

        else if (selected_filter.equalsIgnoreCase("Weekly")) {

            // Weekly: c is moved into the selected week and Shrink adds the four weeks before it.
            // Days are visited Monday to Sunday as in CandleChartData, each point at x = s1 from 1
            // to 7 with the same positive-window mean as Monthly.
            c.set(Calendar.WEEK_OF_YEAR, Integer.parseInt(week));

            int lastWeek;

            if (selected_view.equalsIgnoreCase("Shrink")) {
                c.add(Calendar.WEEK_OF_YEAR, -4);
                lastWeek = 5;
            } else {
                lastWeek = 1;
            }


            j = 0;
            k = 1;
            for (int ix = 0; ix < lastWeek; ix++) {

                for (int s1 = 1; s1 <= 7; s1++) {


                    if(s1==1)
                    {

                        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    }
                    else if(s1==7)
                    {

                        c.add(Calendar.DAY_OF_MONTH, 1);

                        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                    }
                    else
                    {
                        c.set(Calendar.DAY_OF_WEEK, s1+1);
                    }


                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    String todayDate = sdf2.format(c.getTime());

                    Log.d("currentDate", todayDate);

                    float r1 = getResult(todayDate, "6amto12pm", Vital);
                    float r2 = getResult(todayDate, "12pmto6pm", Vital);
                    float r3 = getResult(todayDate, "6pmto12am", Vital);
                    float r4 = getResult(todayDate, "12amto6am", Vital);
                    int wl_sum = 0;

                    if (r1 > 0) {
                        wl_sum++;
                    }
                    if (r2 > 0) {
                        wl_sum++;
                    }
                    if (r3 > 0) {
                        wl_sum++;
                    }
                    if (r4 > 0) {
                        wl_sum++;
                    }

                    float res1 = r1 + r2 + r3 + r4;

                    Log.d("avg", String.valueOf(wl_sum));
                    Log.d("res1 total", String.valueOf(res1));
                    if (wl_sum > 0) {
                        res1 = res1 / wl_sum;
                    }
                    Log.d("res1 final", String.valueOf(res1));
                    am_list.add(new BarEntry(s1, res1));
                    // j and k count days; j becomes the label count in Expand mode, which is 7.
                    j++;
                    k++;


                }
                c.add(Calendar.DAY_OF_MONTH, 1);
            }

        }

        else if(selected_filter.equalsIgnoreCase("Daily"))
        {
            j=0;
            k=1;
            // Daily: c is set to selected_day of the selected month; in Shrink it is moved back
            // six days and lastDay becomes 7.
            c.set(Calendar.DAY_OF_MONTH,Integer.parseInt(selected_day));
            int lastDay;

            if (selected_view.equalsIgnoreCase("Shrink")) {
                c.add(Calendar.DAY_OF_YEAR, -6);
                lastDay = 7;
            } else {
                lastDay = 1;
            }


            for (int ix = 0; ix < lastDay; ix++) {

                SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd yyyy");
                String todayDate = sdf2.format(c.getTime());

                sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                todayDate = sdf2.format(c.getTime());
                Log.d("todayDate", todayDate);

                // Readings are found by the timestamp text starting with the "yyyy-MM-dd" date
                // rather than by the date column, and each is plotted on its own at x = 1, 2 and
                // so on in timestamp order.
                String qry = "Select * From Test where timestamp LIKE '" + todayDate + "%'" + " and test = '" + Vital + "' order by timestamp asc";
                Log.d("qry", qry);

                final ArrayList<Test> listTests = dbhelper.getTest(qry);
                Log.d("listSize",String.valueOf(listTests.size()));

                for (int m1 = 0; m1 < listTests.size(); m1++) {
                    Test B = listTests.get(m1);
                    String result = B.result;
                    // Everything but digits and the decimal point is removed before parsing. A
                    // result with no digits is skipped, but it still advances j and k.
                    result = result.replaceAll("[^\\d.]", "");
                    if (!result.replace(".", "").equalsIgnoreCase("")) {
                        float wl_sum = Float.parseFloat(result);
                        am_list.add(new Entry(m1 + 1, wl_sum));
                    }

                    j=j+1;
                    k++;
                }
            }
        }
        else
        {
            // An unrecognised filter builds no entries and draws an empty chart.
            j = 0;
            k = 0;
        }

        ScatterDataSet set1, set2, set3, set4;

        // Each set has its own shape and colour; all shapes are drawn at size 20.
        set1 = new ScatterDataSet(am_list, "6AM - 12PM");
        set1.setScatterShape(ScatterChart.ScatterShape.SQUARE);
        set1.setColor(ColorTemplate.COLORFUL_COLORS[0]);

        set2 = new ScatterDataSet(am_list2, "12PM - 6PM");
        set2.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        set2.setColor(ColorTemplate.COLORFUL_COLORS[1]);

        set3 = new ScatterDataSet(am_list3, "6PM - 12AM");
        set3.setScatterShape(ScatterChart.ScatterShape.TRIANGLE);
        set3.setColor(ColorTemplate.COLORFUL_COLORS[3]);

        set4 = new ScatterDataSet(am_list4, "12AM - 6AM");
        set4.setScatterShape(ScatterChart.ScatterShape.CROSS);
        set4.setColor(ColorTemplate.COLORFUL_COLORS[4]);

        set1.setScatterShapeSize(20f);
        set2.setScatterShapeSize(20f);
        set3.setScatterShapeSize(20f);
        set4.setScatterShapeSize(20f);

        ArrayList<IScatterDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the data sets
        dataSets.add(set2);
        dataSets.add(set3);
        dataSets.add(set4);

        // create a data object with the data sets
        ScatterData data1 = new ScatterData(dataSets);
        // Point values are printed next to each point.
        data1.setDrawValues(true);

        Description desc = new Description();
        desc.setText(Vital);
        scatterChart.setDescription(desc);
        scatterChart.setData(data1);

        Log.d("xLabel",String.valueOf(j));
        Log.d("xCounter",String.valueOf(k));
        scatterChart.getXAxis().setDrawLabels(true);
        scatterChart.getLegend().setEnabled(false);

        if (selected_filter.equalsIgnoreCase("Yearly")) {

            Log.d("progressDialog23",String.valueOf(((HomeActivity)ctx).progressVitalDialog.isShowing()));

            if(((HomeActivity)ctx).progressVitalDialog.isShowing())
            {
                ((HomeActivity)ctx).progressVitalDialog.dismiss();
            }

            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            // Yearly shows all j points, 53, at once with one label each.
            scatterChart.setVisibleXRange(1, j);
            scatterChart.setVisibleXRangeMaximum(j);
            scatterChart.setAutoScaleMinMaxEnabled(true);

            scatterChart.getXAxis().setLabelCount(j, false);

        } else if (selected_filter.equalsIgnoreCase("Weekly")) {

            // Weekly Shrink lets at most 20 x units show at once; Expand shows one label per
            // counted day.
            if (selected_view.equalsIgnoreCase("Shrink")) {
                scatterChart.setVisibleXRange(1, 20);
                scatterChart.setVisibleXRangeMaximum(20);
            } else {

                scatterChart.setAutoScaleMinMaxEnabled(true);
                scatterChart.getXAxis().setLabelCount(j, false);
            }


        } else if (selected_filter.equalsIgnoreCase("Monthly")) {

            // Monthly shows all k days at once, for example 31 for a 31-day month in Expand mode.
            scatterChart.setVisibleXRange(1, k);
            scatterChart.setVisibleXRangeMaximum(k);
            scatterChart.setAutoScaleMinMaxEnabled(true);
            scatterChart.getXAxis().setLabelCount(k, false);

        }

        else if (selected_filter.equalsIgnoreCase("Daily")) {

            // Daily x values are reading indexes, so the labels are hidden.
            scatterChart.getXAxis().setDrawLabels(false);
            scatterChart.getXAxis().setLabelCount(j, false);

            scatterChart.setAutoScaleMinMaxEnabled(true);
        }

        // The Yearly branch already closed the dialogs; for other filters they are closed here,
        // each only if it is still showing.
        if(((HomeActivity)ctx).progressVitalDialog.isShowing())
        {
            ((HomeActivity)ctx).progressVitalDialog.dismiss();
        }

        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        // Both y axes start at 0, so days without readings sit on the baseline.
        scatterChart.getAxisLeft().setStartAtZero(true);
        scatterChart.getAxisRight().setStartAtZero(true);

        scatterChart.notifyDataSetChanged();
        scatterChart.invalidate();


        if(selected_filter.equalsIgnoreCase("Monthly") && selected_view.equalsIgnoreCase("Shrink"))
        {
            // Scrolls to the newest month in Shrink mode: the entry count is the number of days
            // plotted, for example 152 for five months of 30, 31, 30, 31 and 30 days.
            scatterChart.moveViewToX(data1.getEntryCount());
        }

        if (selected_filter.equalsIgnoreCase("Yearly")) {

            IAxisValueFormatter formatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {

                    int i = (int) value;
                    // Same mapping as the candle formatter, over the 53 scatter labels.
                    if(i == axis_labels.size()) return axis_labels.get(axis_labels.size() - 1);
                    if(i> axis_labels.size()) return "";
                    return axis_labels.get(i-1) ;
                }

            };

            XAxis xAxis = scatterChart.getXAxis();
            xAxis.setGranularity(1f); // only intervals of 1
            xAxis.setValueFormatter(formatter);
        }


    }

    /**
     * Draws grouped bars, one group per day with four bars, one per six-hour window, each holding
     * getResult's average for that window. It runs through runOnUiThread like CandleChartData and
     * fills axis_labels with month and day text for every group.
     */
    void BarChartData(String selected_filter, final String week, final String selected_year, final String Vital, final String selected_view)
    {
        chart.setVisibility(View.GONE);
        candleChart.setVisibility(View.GONE);
        barChart.setVisibility(View.VISIBLE);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat dayFormat = new SimpleDateFormat("d");
                ArrayList<BarEntry> am_list = new ArrayList<>();
                ArrayList<BarEntry> am_list2 = new ArrayList<>();
                ArrayList<BarEntry> am_list3 = new ArrayList<>();
                ArrayList<BarEntry> am_list4 = new ArrayList<>();

                // c starts at the selected year and month.
                Calendar c = new GregorianCalendar(Locale.getDefault());
                c.set(Calendar.YEAR,Integer.parseInt(selected_year));
                c.set(Calendar.MONTH,Integer.parseInt(month));

                axis_labels.clear();

                if(selected_filter.equalsIgnoreCase("Monthly"))
                {

                    int lastDay;
                    Log.d("selected_view",selected_view);
                    // Monthly: Shrink covers five months ending at the selected one. Labels use
                    // theMonth of the month being walked, such as "Feb 3".
                    if (selected_view.equalsIgnoreCase("Shrink"))
                    {
                        c.add(Calendar.MONTH,-4);
                        lastDay = 5;
                    }
                    else
                    {
                        lastDay = 1;
                    }
                    for(int ix=0; ix < lastDay; ix++)
                    {

                        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                        Log.d("lastDay",String.valueOf(last));
                        int vr = c.get(Calendar.MONTH);
                        for (int s1 = 1; s1 < last; s1++) {



                            c.set(Calendar.DAY_OF_MONTH,s1);
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                            String todayDate = sdf2.format(c.getTime());

                            float r1 = getResult(todayDate,"6amto12pm", Vital);
                            float r2 = getResult(todayDate,"12pmto6pm", Vital);
                            float r3 = getResult(todayDate,"6pmto12am", Vital);
                            float r4 = getResult(todayDate,"12amto6am", Vital);

                            // Each day adds one entry to each window list at x = s1; groupBars
                            // later replaces these x values with group positions.
                            am_list.add(new BarEntry(s1,r1));
                            am_list2.add(new BarEntry(s1,r2));
                            am_list3.add(new BarEntry(s1,r3));
                            am_list4.add(new BarEntry(s1,r4));

                            axis_labels.add(theMonth(vr)+" "+s1);
                        }
                        c.add(Calendar.MONTH,1);

                    }
                }

                else if(selected_filter.equalsIgnoreCase("Weekly"))
                {
                    // Weekly: c moves into the selected week, and Shrink steps back four weeks;
                    // labels come from the calendar's month and day, such as "March 4".
                    c.set(Calendar.WEEK_OF_YEAR,Integer.parseInt(week));

                    int lastweek;

                    if(selected_view.equalsIgnoreCase("Shrink"))
                    {
                        c.add(Calendar.WEEK_OF_YEAR,-4);
                        lastweek = 5;
                    }
                    else
                    {
                        lastweek = 1;
                    }

                    for (int ix = 0; ix < lastweek;ix++) {

                        for (int s1 = 1; s1 < 7; s1++) {

                            if(s1==1)
                            {

                                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            }
                            else if(s1==7)
                            {

                                c.set(Calendar.WEEK_OF_YEAR, Integer.parseInt(week)+1);

                                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                            }
                            else
                            {
                                c.set(Calendar.DAY_OF_WEEK, s1+1);
                            }


                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                            String todayDate = sdf2.format(c.getTime());
                            String day = dayFormat.format(c.getTime());
                            Log.d("day", day);

                            Log.d("currentDate", todayDate);

                            float r1 = getResult(todayDate,"6amto12pm", Vital);
                            float r2 = getResult(todayDate,"12pmto6pm", Vital);
                            float r3 = getResult(todayDate,"6pmto12am", Vital);
                            float r4 = getResult(todayDate,"12amto6am", Vital);

                            am_list.add(new BarEntry(s1,r1));
                            am_list2.add(new BarEntry(s1,r2));
                            am_list3.add(new BarEntry(s1,r3));
                            am_list4.add(new BarEntry(s1,r4));

                            int month_month = c.get(Calendar.MONTH);

                            axis_labels.add(theMonth(month_month)+" "+day);
                        }
                        // Moves c one week on for the next pass.
                        c.add(Calendar.WEEK_OF_YEAR,1);

                    }

                }
                else if(selected_filter.equalsIgnoreCase("Daily"))
                {
                    int lastDay;

                    // Daily: Shrink walks seven consecutive days starting six days before c's day;
                    // each group is labelled with its month and day.
                    if (selected_view.equalsIgnoreCase("Shrink"))
                    {
                        c.add(Calendar.DAY_OF_YEAR,-6);
                        lastDay = 7;
                    }
                    else
                    {
                        lastDay = 1;
                    }

                    for (int ix = 0; ix < lastDay; ix++) {

                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                        String todayDate = sdf2.format(c.getTime());

                        String day = dayFormat.format(c.getTime());
                        Log.d("day", day);

                        Log.d("currentDate", todayDate);


                        float r1 = getResult(todayDate, "6amto12pm", Vital);
                        float r2 = getResult(todayDate, "12pmto6pm", Vital);
                        float r3 = getResult(todayDate, "6pmto12am", Vital);
                        float r4 = getResult(todayDate, "12amto6am", Vital);

                        am_list.add(new BarEntry(ix, r1));
                        am_list2.add(new BarEntry(ix, r2));
                        am_list3.add(new BarEntry(ix, r3));
                        am_list4.add(new BarEntry(ix, r4));


                        int m = c.get(Calendar.MONTH);

                        axis_labels.add(theMonth(m) + " " + day);
                        c.add(Calendar.DAY_OF_MONTH, 1);
                    }

                }
                BarDataSet set1, set2, set3,set4;


                    // A chart that already has data keeps its four data sets and only has their
                    // values replaced, so the colours and labels set on the first draw stay.
                    if (barChart.getData() != null &&
                            barChart.getData().getDataSetCount() > 0) {
                        set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
                        set2 = (BarDataSet) barChart.getData().getDataSetByIndex(1);
                        set3 = (BarDataSet) barChart.getData().getDataSetByIndex(2);
                        set4 = (BarDataSet) barChart.getData().getDataSetByIndex(3);


                        set1.setValues(am_list);
                        set2.setValues(am_list2);
                        set3.setValues(am_list3);
                        set4.setValues(am_list4);

                        barChart.getData().notifyDataChanged();
                        barChart.notifyDataSetChanged();
                    }
                    else {
                        // create a dataset and give it a type
                        set1 = new BarDataSet(am_list, "6AM to 12PM");
                        set1.setColor(Color.rgb(255,255,0));

                        set2 = new BarDataSet(am_list2, "12PM to 6PM");
                        set2.setColor(Color.rgb(0,128,0));

                        set3 = new BarDataSet(am_list3, "6PM to 12AM");
                        set3.setColor(Color.rgb(0,128,192));

                        set4 = new BarDataSet(am_list4, "12AM to 6AM");
                        set4.setColor(Color.rgb(128,0,128));


                        BarData data = new BarData(set1, set2,set3,set4);
                        data.setValueFormatter(new LargeValueFormatter());

                        Description desc = new Description();
                        desc.setText(Vital);
                        barChart.setDescription(desc);
                        barChart.setData(data);
                    }

                // Group geometry: each group is 4 × (0.2 + 0.03) + 0.08 = 1.0 x units wide, so
                // group n starts at 1 + (n - 1) and the axis maximum is 1 plus the label count;
                // for 7 days that is 8.
                barChart.getBarData().setBarWidth(0.2f);
                float start = 1;
                barChart.getXAxis().setAxisMinimum(start);
                // Monthly shows 10 groups at a time, Weekly 5 and Daily all of them.
                if(selected_filter.equalsIgnoreCase("Monthly"))
                {
                    barChart.setVisibleXRange(1, 10);
                    barChart.setVisibleXRangeMaximum(10);
                }
                else if(selected_filter.equalsIgnoreCase("Weekly"))
                {
                    barChart.setVisibleXRange(1, 5);
                    barChart.setVisibleXRangeMaximum(5);
                }

                else if(selected_filter.equalsIgnoreCase("Daily"))
                {

                    barChart.setVisibleXRange(1,axis_labels.size());
                    barChart.setVisibleXRangeMaximum(axis_labels.size());

                }

                barChart.getAxisLeft().setStartAtZero(true);
                barChart.getAxisRight().setStartAtZero(true);

                float groupSpace = 0.08f;
                float barSpace = 0.03f;

                barChart.getXAxis().setAxisMaximum(start + barChart.getBarData().getGroupWidth(groupSpace, barSpace) * axis_labels.size());
                // groupBars places the first group at x = 1, matching the axis minimum and the
                // formatter's value - 1 index.
                barChart.groupBars(start, groupSpace, barSpace);

                barChart.getXAxis().setDrawLabels(true);
                barChart.invalidate();

                IAxisValueFormatter formatter = new IAxisValueFormatter() {

                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {

                        // Example: value 1 shows axis_labels[0], the first day; a value equal to
                        // the label count shows the last label, and larger values show nothing.
                        int i = (int) value;
                        if(i == axis_labels.size()) return axis_labels.get(axis_labels.size() - 1);
                        if(i> axis_labels.size()) return "";
                        return axis_labels.get(i-1) ;

                    }


                };



                XAxis xAxis = barChart.getXAxis();
                xAxis.setGranularity(1f); // only intervals of 1
                xAxis.setValueFormatter(formatter);

            }
        });

    }

    /**
     * Draws a line chart from generateLineList's points. The "Point" style fills under a straight
     * line with circles, and any other value draws a smooth curve without circles. The visible
     * range comes from the selected_view and selected_filter fields, not from the shrinkExpand and
     * filter parameters.
     */
    private void loadChartData(String filter, final String week, final String year, final String Vital, final String shrinkExpand, String Chart) {


        chart.setVisibility(View.VISIBLE);
        barChart.setVisibility(View.GONE);


        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so with no points the chart stays empty: nothing below sets data
                // for an empty list, and Blood Pressure always has an empty list here.
                chart.clear();

                List<Entry> graph_entries11 = new ArrayList<>();

                if (!Vital.equalsIgnoreCase("Blood Pressure")) {
                    graph_entries11 = generateLineList(filter, week, year, Vital, shrinkExpand);
                }

                Log.d("lineList", String.valueOf(graph_entries11.size()));

                if(graph_entries11.size() != 0)
                {
                    LineDataSet set1 = new LineDataSet(graph_entries11, Vital);

                    set1.setColor(Color.RED);
                    if (Chart.equalsIgnoreCase("Point")) {
                        set1.setDrawFilled(true);
                        set1.setFillDrawable(ContextCompat.getDrawable(ctx, R.color.caldroid_middle_gray));
                        set1.setLineWidth(1.8f);
                        set1.setCircleColor(Color.RED);
                        set1.setHighLightColor(Color.rgb(244, 117, 117));
                        set1.setFillColor(Color.RED);
                        set1.setFillAlpha(155);
                        set1.setCircleRadius(4f);
                    } else {
                        set1.setDrawCircles(false);
                        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                        set1.setCubicIntensity(0.2f);
                    }

                    set1.notifyDataSetChanged();

                    List<ILineDataSet> dataSets = new ArrayList<>();
                    dataSets.add(set1); // add the datasets

                    // create a data object with the datasets
                    LineData data = new LineData(dataSets);
                    data.notifyDataChanged();


                    Description desc = new Description();
                    desc.setText(Vital);
                    chart.setDescription(desc);
                    chart.setData(data);
                    // Shrink ranges: 11 points for Daily, 6 for Weekly and maxDay for Monthly.
                    // maxDay was set by generateLineList earlier in this same Runnable, for
                    // example to 29 for a 31-day month.
                    if (selected_view.equalsIgnoreCase("Shrink"))
                    {
                        if (selected_filter.equalsIgnoreCase("Daily")) {
                            chart.setVisibleXRangeMaximum(11);
                            chart.setVisibleXRange(1,11);

                        } else if (selected_filter.equalsIgnoreCase("Weekly"))
                        {
                            chart.setVisibleXRangeMaximum(6);
                            chart.setVisibleXRange(1,6);

                        }
                        else if (selected_filter.equalsIgnoreCase("Monthly"))
                        {
                            chart.setVisibleXRangeMaximum(maxDay);
                            chart.setVisibleXRange(1,maxDay);

                        }

                    } else {

                        // Expand ranges: 9 points for Daily and 4 for the other filters.
                        if (selected_filter.equalsIgnoreCase("Daily")) {
                            chart.setVisibleXRangeMaximum(9);
                            chart.setVisibleXRange(1,9);

                        } else {
                            chart.setVisibleXRange(1,4);
                            chart.setVisibleXRangeMaximum(4);

                        }

                    }
                    chart.getAxisLeft().setStartAtZero(true);
                    chart.getAxisRight().setStartAtZero(true);

                    // move to a specific position
                    chart.moveViewToX(0);
                    chart.notifyDataSetChanged();
                    chart.invalidate();

                    // These arrays are replaced after drawing, so within one call
                    // generateLineList's Daily path reads whatever arrDailyLabel held before the
                    // call.
                    daysArray = null;
                    daysArray = new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

                    arrDailyLabel = null;
                    arrDailyLabel = new String[]{"12AM - 2AM", "2AM - 4AM", "4AM - 6AM", "6AM - 8AM", "8AM - 10AM", "10AM - 12PM", "12PM - 2PM", "2PM - 4PM", "4PM - 6PM", "6PM - 8PM", "8PM - 10PM", "10PM - 12AM"};

                }

            }
        });


    }

    /**
     * Builds line points of daily or per-slot averages for one vital. Daily, Weekly and
     * Monthly are handled. Any other filter returns an empty list.
     */
    public List<Entry> generateLineList(String selected_filter, String week, String year, final String vital, String loadViews) {


        List<Entry> graph_entries = new ArrayList<>();

        // Only the year is set, so month and day start at today's.
        Calendar c = new GregorianCalendar(Locale.getDefault());
        c.set(Calendar.YEAR, Integer.parseInt(year));
        if(selected_filter.equalsIgnoreCase("Daily"))
        {
            // Daily: the date is today's month and day in the given year; each window in
            // arrDailyLabel gives one point at x = index - 1, so "12AM - 2AM" sits at -1.
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String todayDate = sdf2.format(c.getTime());
            for (int i = 0; i < arrDailyLabel.length; i++) {

                float r1 = getResult(todayDate, arrDailyLabel[i], vital);
                graph_entries.add(new Entry(i - 1, r1));
            }
        }
        if (selected_filter.equalsIgnoreCase("Weekly")) {

            // Weekly: c moves to the week's first day. i runs seven steps from getFirstDayOfWeek;
            // where that is 1 (Sunday), i = 1 becomes Monday, 2 to 6 become DAY_OF_WEEK 3 to 7,
            // Tuesday to Saturday, and 7 becomes the Sunday of the next week number, giving points
            // at x = 0 to 6.
            c.set(Calendar.WEEK_OF_YEAR, Integer.parseInt(week));
            int firstDayOfWeek = c.getFirstDayOfWeek();
            c.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
            for (int i = firstDayOfWeek; i < firstDayOfWeek + 7; i++) {
                if(i==1)
                {

                    c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                }
                else if(i==7)
                {

                    c.set(Calendar.WEEK_OF_YEAR, Integer.parseInt(week)+1);

                    c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                }
                else
                {
                    c.set(Calendar.DAY_OF_WEEK, i+1);
                }
                SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd yyyy");
                String todayDate = sdf2.format(c.getTime());
                // Matched on the "MMM dd yyyy" date column, as in CandleChartData.
                String qry = "Select * From Test where date = '" + todayDate + "' and test = '" + vital + "' order by timestamp asc";
                final ArrayList<Test> listTests = dbhelper.getTest(qry);
                int x = listTests.size();
                float wl_sum = 0;
                for (int m1 = 0; m1 < listTests.size(); m1++) {


                    Test B = listTests.get(m1);
                    // Everything but digits and "." is stripped before parsing; a result with no
                    // digits at all cannot be parsed and throws NumberFormatException.
                    String result = B.result.replaceAll("[^\\d.]", "");
                    wl_sum = wl_sum + Float.parseFloat(result);


                }
                // Mean over all rows of the day; 70.2 and 70.6 give 140.8 / 2 = 70.4, and a day
                // with no rows gives 0.
                if (x > 1) {
                    wl_sum = wl_sum / x;
                }
                graph_entries.add(new Entry(i -1, wl_sum));

            }
        }

        else if (selected_filter.equalsIgnoreCase("Monthly"))
        {
            // Monthly: the month comes from the month field, not a parameter; maxDay is set to the
            // month's length minus 2 for loadChartData, and day d becomes x = d - 1.
            c.set(Calendar.MONTH, Integer.parseInt(month));
            int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            maxDay = last-2;
            for (int i = 1; i <= last; i++) {
                c.set(Calendar.DAY_OF_MONTH, i);
                SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd yyyy");
                String todayDate = sdf2.format(c.getTime());

                String qry = "Select * From Test where date = '" + todayDate + "' and test = '" + vital + "' order by timestamp asc";
                final ArrayList<Test> listTests = dbhelper.getTest(qry);
                int x = listTests.size();
                float wl_sum = 0;
                for (int m1 = 0; m1 < listTests.size(); m1++) {


                    Test B = listTests.get(m1);
                    String result = B.result.replaceAll("[^\\d.]", "");
                    wl_sum = wl_sum + Float.parseFloat(result);


                }
                if (x > 1) {
                    wl_sum = wl_sum / x;
                }
                graph_entries.add(new Entry(i - 1, wl_sum));


            }
        }

        return graph_entries;

    }

    /**
     * Returns the average of the numeric results of one vital inside one named time window
     * of a "yyyy-MM-dd" date. It returns 0 when nothing is found.
     */
    float getResult(String date,String time,String vital)
    {

        String fTime = "";
        String eTime = "";

        Calendar calander = Calendar.getInstance();



        // Twelve two-hour names and four six-hour keys are recognised; the two groups are spelled
        // differently, so at most one branch sets the bounds.
        if (time.equalsIgnoreCase("12AM - 2AM"))
        {
            fTime = date+" 00:00:00";
            eTime = date+" 02:00:00";
        }
        else if (time.equalsIgnoreCase("2AM - 4AM"))
        {
            fTime = date+" 02:00:00";
            eTime = date+" 04:00:00";
        }
        else if (time.equalsIgnoreCase("4AM - 6AM"))
        {
            fTime = date+" 04:00:00";
            eTime = date+" 06:00:00";
        }
        else if (time.equalsIgnoreCase("6AM - 8AM"))
        {
            fTime = date+" 06:00:00";
            eTime = date+" 08:00:00";
        }

        else if (time.equalsIgnoreCase("8AM - 10AM"))
        {
            fTime = date+" 08:00:00";
            eTime = date+" 10:00:00";
        }

        else if (time.equalsIgnoreCase("10AM - 12PM"))
        {
            fTime = date+" 10:00:00";
            eTime = date+" 12:00:00";
        }

        else if (time.equalsIgnoreCase("12PM - 2PM"))
        {
            fTime = date+" 12:00:00";
            eTime = date+" 14:00:00";
        }

        else if (time.equalsIgnoreCase("2PM - 4PM"))
        {
            fTime = date+" 14:00:00";
            eTime = date+" 16:00:00";
        }

        else if (time.equalsIgnoreCase("4PM - 6PM"))
        {
            fTime = date+" 16:00:00";
            eTime = date+" 18:00:00";
        }

        else if (time.equalsIgnoreCase("6PM - 8PM"))
        {
            fTime = date+" 18:00:00";
            eTime = date+" 20:00:00";
        }
        else if (time.equalsIgnoreCase("8PM - 10PM"))
        {
            fTime = date+" 20:00:00";
            eTime = date+" 22:00:00";
        }

        else if (time.equalsIgnoreCase("10PM - 12AM"))
        {
            fTime = date+" 22:00:00";
            eTime = date+" 24:00:00";
        }

        // The six-hour keys are what the scatter and bar builders pass; "12pmto6pm", for example,
        // covers 12:00:00 up to 18:00:00.
        if (time.equalsIgnoreCase("6amto12pm"))
        {
            fTime = date+" 06:00:00";
            eTime = date+" 12:00:00";
        }

        else if (time.equalsIgnoreCase("12pmto6pm"))
        {
            fTime = date+" 12:00:00";
            eTime = date+" 18:00:00";
        }

        else if (time.equalsIgnoreCase("6pmto12am"))
        {
            fTime = date+" 18:00:00";
            eTime = date+" 24:00:00";
        }

        else if (time.equalsIgnoreCase("12amto6am"))
        {
            fTime = date+" 00:00:00";
            eTime = date+" 06:00:00";
        }

        // Timestamps are compared as strings, so they must be in "yyyy-MM-dd HH:mm:ss" form to
        // sort correctly. The start bound is inclusive and the end bound exclusive, so a reading
        // exactly at a window start is counted in that window. "24:00:00" as the end sorts after
        // every hour of that day.
        String qry = "Select * From Test where timestamp >= '" + fTime + "' and timestamp < '" + eTime + "' and test = '"+vital+"'" +" order by timestamp asc";
        final ArrayList<Test> listTests = dbhelper.getTest(qry);
        // x counts every row, including ones skipped below for having no digits, and divides the
        // sum. Example: 98.6 and 99.0 give 197.6 / 2 = 98.8; one row needs no division, and no
        // rows give 0.
        int x = listTests.size();
        float wl_sum = 0;
        for (int m1 = 0; m1 < listTests.size(); m1++) {

            Test B = listTests.get(m1);
            // Only digits and "." are kept, so a reading with a unit such as "98.6 F" still
            // parses.
            String result = B.result.replaceAll("[^\\d.]", "");

            if (!result.replace(".", "").equalsIgnoreCase("")) {

                wl_sum = wl_sum + Float.parseFloat(result);
            }


        }
        if (x > 1) {
            wl_sum = wl_sum / x;
        }

        return wl_sum;

    }

    /**
     * Uses the same windows as getResult but returns the average blood pressure as
     * "systolic/diastolic" text with integer averages. Its start bound is exclusive, so a reading
     * exactly at a window's start is not counted here.
     */
    public String getResult2(String date,String time,String vital)
    {

        String fTime = "";
        String eTime = "";

        Calendar calander = Calendar.getInstance();



        if (time.equalsIgnoreCase("12AM - 2AM"))
        {
            fTime = date+" 00:00:00";
            eTime = date+" 02:00:00";
        }
        else if (time.equalsIgnoreCase("2AM - 4AM"))
        {
            fTime = date+" 02:00:00";
            eTime = date+" 04:00:00";
        }
        else if (time.equalsIgnoreCase("4AM - 6AM"))
        {
            fTime = date+" 04:00:00";
            eTime = date+" 06:00:00";
        }
        else if (time.equalsIgnoreCase("6AM - 8AM"))
        {
            fTime = date+" 06:00:00";
            eTime = date+" 08:00:00";
        }

        else if (time.equalsIgnoreCase("8AM - 10AM"))
        {
            fTime = date+" 08:00:00";
            eTime = date+" 10:00:00";
        }

        else if (time.equalsIgnoreCase("10AM - 12PM"))
        {
            fTime = date+" 10:00:00";
            eTime = date+" 12:00:00";
        }

        else if (time.equalsIgnoreCase("12PM - 2PM"))
        {
            fTime = date+" 12:00:00";
            eTime = date+" 14:00:00";
        }

        else if (time.equalsIgnoreCase("2PM - 4PM"))
        {
            fTime = date+" 14:00:00";
            eTime = date+" 16:00:00";
        }

        else if (time.equalsIgnoreCase("4PM - 6PM"))
        {
            fTime = date+" 16:00:00";
            eTime = date+" 18:00:00";
        }

        else if (time.equalsIgnoreCase("6PM - 8PM"))
        {
            fTime = date+" 18:00:00";
            eTime = date+" 20:00:00";
        }
        else if (time.equalsIgnoreCase("8PM - 10PM"))
        {
            fTime = date+" 20:00:00";
            eTime = date+" 22:00:00";
        }

        else if (time.equalsIgnoreCase("10PM - 12AM"))
        {
            fTime = date+" 22:00:00";
            eTime = date+" 24:00:00";
        }

        if (time.equalsIgnoreCase("6amto12pm"))
        {
            fTime = date+" 06:00:00";
            eTime = date+" 12:00:00";
        }

        else if (time.equalsIgnoreCase("12pmto6pm"))
        {
            fTime = date+" 12:00:00";
            eTime = date+" 18:00:00";
        }

        else if (time.equalsIgnoreCase("6pmto12am"))
        {
            fTime = date+" 18:00:00";
            eTime = date+" 24:00:00";
        }

        else if (time.equalsIgnoreCase("12amto6am"))
        {
            fTime = date+" 00:00:00";
            eTime = date+" 06:00:00";
        }

        String qry = "Select * From Test where timestamp > '" + fTime + "' and timestamp < '" + eTime + "' and test = '"+vital+"'" +" order by timestamp asc";
        final ArrayList<Test> listTests = dbhelper.getTest(qry);
        int x = listTests.size();
        int sum_sys = 0;
        int sum_dia = 0;
        for (int m1 = 0; m1 < listTests.size(); m1++) {

            Test B = listTests.get(m1);
            String bp = B.result;
            String[] splited = bp.split("/");

            // readings without a "/" separator are skipped
            if (splited.length > 1)
            {
                String sys = splited[0].replaceAll("[\\D]", "");
                String dia = splited[1].replaceAll("[\\D]", "");

                if(!sys.equalsIgnoreCase(""))
                {
                    if(!dia.equalsIgnoreCase(""))
                    {
                        sum_sys = sum_sys + Integer.parseInt(sys);
                        sum_dia =sum_dia + Integer.parseInt(dia);

                    }
                }
            }




        }
        // Example: "120/80" and "131/85" give 251 and 165 with x = 2, so "125/82". Rows without a
        // usable pair still count in x, and no rows give "0/0".
        if (x > 1) {
            sum_sys = sum_sys / x;
            sum_dia = sum_dia / x;
        }

        return sum_sys+"/"+sum_dia;

    }
    /**
     * Maps a 0-based Calendar.MONTH index to the name used in the day spinner items, such as 1 to
     * "Feb" and 2 to "March"; an index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public static String theMonth(int month){
        String[] monthNames = {"Jan", "Feb", "March", "April", "May", "June", "July","Aug","Sept","Oct","Nov","Dec"};
        return monthNames[month];
    }

}
