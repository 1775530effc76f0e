/*
 * Shows a summary of shared medication schedules in two modes and exports local records by mail.
 * The Time mode lists yesterday's, today's and tomorrow's doses relative to the date HomeActivity
 * shows in its header, each in a collapsible section driven by a counter field. The Quantity mode
 * sums dose_qty per medicine over a period picked in a spinner and stored under qtyTimePeriod in
 * the MST preferences. The send button queues four AsyncTasks that write two CSV files, turn them
 * into one workbook with Schedule and Test sheets, then delete the CSVs and hand the workbook to a
 * mail app.
 */
package com.valrivik.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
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
import com.valrivik.adapter.SharedSummaryQtyAdapter;
import com.valrivik.database.DataHelper;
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
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The view must be created before any listener or task runs: setUpViews fills the view fields they
 * all use, and onCreateView sets the static ctx that onResume and onStop cast to HomeActivity.
 */
public class SharedSummary extends Fragment {

	TextView today, tomorrow, yesterday, txt_timeSpinner, txt_filter,
			txt_spinner_days, txt_medication;
	LinearLayout quantityView, testView, list_Today_title, list_Tomorrow_title,
			list_Yesterday_title, Today_layout, Tomorrow_layout,
			Yesterday_layout, today_linear, tomorrow_linear, yesterday_linear;

	ScrollView timeView;
	RelativeLayout title_bar4, txt_send;
	Spinner time_spinner, filter_spinner, days_spinner;
	ImageView test;
	Context context;
	/**
	 * Static, so shared between instances; onCreateView clears both, and timePeriod replaces
	 * arrayListQty with a fresh query result rather than filling it in place.
	 */
	public static ArrayList<ScheduledMeds> arrayListQty = new ArrayList<ScheduledMeds>();
	public static ArrayList<Test> arrayListTest = new ArrayList<Test>();
	RecyclerView summary_quantity_recyclerView;
	SharedSummaryQtyAdapter summaryQtyAdapter;
	/**
	 * Toggle counters for the three day sections. A positive value makes the next xxxList call
	 * expand the section and set the counter to 0, while 0 makes it collapse and set it to 1. All
	 * start positive, so the calls in onCreateView open every section.
	 */
	int todayCount = 5, tomorrowCount = 2, yesterdayCount = 8;
	DataHelper dataHelper;
	ArrayList<Setting> arrayListSetting = new ArrayList<Setting>();
	String mail = "", packageName, className;
	/**
	 * Set when the send pipeline starts and cleared in the tasks' onPostExecute; while it is true,
	 * further taps on send do nothing.
	 */
	boolean isSendingExcel = false;
	SQLitHelper sqLitHelper;
	SQLiteDatabase sqLiteDatabase;
	/**
	 * Static so onResume and onStop can reach HomeActivity's toolbars; onCreateView sets it, and
	 * it runs before either of them in the fragment lifecycle.
	 */
	static Context ctx;
	int color2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shared_summary,
				container, false);

		dataHelper = new DataHelper(getActivity());
		ctx = getActivity();
		// Emptying the static lists here makes the Quantity mode load its data the first time it
		// is chosen in this view.
		arrayListTest.clear();
		arrayListQty.clear();

		setUpViews(view, view);
		// Each call takes the expand branch because the counters start positive, so the view opens
		// with all three sections filled.
		todayList(view);
		tomorrowList(view);
		yesterdayList(view);
		// The header shows ConfigSetting.user_name, except that the name Me is replaced by the
		// me_custom_value preference when that value is not empty.
		HomeActivity.user.setText(ConfigSetting.user_name);
		String shreadusername = getActivity()
				.getSharedPreferences("MST", 0)
				.getString("me_custom_value", "");
		if (ConfigSetting.user_name.equalsIgnoreCase("Me")
				&& !shreadusername.equalsIgnoreCase("")) {
			HomeActivity.user.setText(shreadusername);
		}

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"MST", Context.MODE_PRIVATE);
		// Read once per view creation; an address saved on another page reaches the send check
		// below only after this view is created again.
		mail = prefs.getString("email", "");
		packageName = prefs.getString("packageName", "");
		className = prefs.getString("className", "");
		dataHelper = new DataHelper(getActivity());
		arrayListSetting = dataHelper.getSetting();

		txt_send = (RelativeLayout) view.findViewById(R.id.send);
		txt_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty address and one without @ both show the same alert; only an address
				// containing @ starts the export.
				if (mail.equalsIgnoreCase("")) {
					AlertDialog.Builder adb = new AlertDialog.Builder(
							getActivity());
					adb.setTitle("Set Valid Mail");
					adb.setMessage("Please Enter Valid Mail In Email Notification Page");
					adb.create().show();
				} else if (mail.contains("@")) {

					if (!isSendingExcel) {
						isSendingExcel = true;

						try {
							// AsyncTask.execute queues tasks on one serial executor, so these four
							// run in the order written: the schedule CSV exists before it is
							// converted, the converter creates the workbook before
							// ExcelConverterFileTwo reopens it, and the last task's onPostExecute
							// starts the mail. Reordering these calls breaks that chain.
							new ExportDatabaseCSVTask(getActivity())
									.execute("");
						} catch (Exception e) {
							Log.e("Error in MainActivity",
									e.toString());
						}

						try {
							new CSVToExcelConverter().execute("");
						} catch (Exception e) {
							Log.e("Error Excel", e.toString());
						}

						try {
							new CSVTaskFileTwo(getActivity()).execute("");
						} catch (Exception e) {
							Log.e("Error in MainActivity",
									e.toString());
						}

						try {
							new ExcelConverterFileTwo().execute("");
						} catch (Exception e) {
							Log.e("Error Excel", e.toString());
						}
					}
				} else {
					AlertDialog.Builder adb = new AlertDialog.Builder(
							getActivity());
					adb.setTitle("Set Valid Mail");
					adb.setMessage("Please Enter Valid Mail In Email Notification Page");
					adb.create().show();
				}

			}
		});

		TextView backBtn = (TextView) view.findViewById(R.id.backBtn);
		// Asks HomeActivity to switch to the Startup Page fragment.
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((HomeActivity) getActivity())
						.onFragmentSelected("Startup Page");
			}
		});

		return view;
	}

	/**
	 * Binds every view field, fills the three spinners and wires their listeners. Both parameters
	 * receive the same root view from onCreateView; v is used for lookups and the final view is
	 * captured by the filter listener to rebuild day sections.
	 */
	void setUpViews(View v, final View view) {

		title_bar4 = (RelativeLayout) v.findViewById(R.id.title_bar);

		timeView = (ScrollView) v.findViewById(R.id.time_view);
		quantityView = (LinearLayout) v.findViewById(R.id.quantity_view);
		testView = (LinearLayout) v.findViewById(R.id.test_view);
		txt_medication = (TextView) v.findViewById(R.id.txt_medication);
		txt_timeSpinner = (TextView) v.findViewById(R.id.txt_timeSpinner);
		txt_filter = (TextView) v.findViewById(R.id.txt_filter);

		time_spinner = (Spinner) v.findViewById(R.id.time_spinner);
		filter_spinner = (Spinner) v.findViewById(R.id.filter_spinner);
		days_spinner = (Spinner) v.findViewById(R.id.days_spinner);

		Today_layout = (LinearLayout) v.findViewById(R.id.Today_layout);
		Yesterday_layout = (LinearLayout) v.findViewById(R.id.Yesterday_layout);
		Tomorrow_layout = (LinearLayout) v.findViewById(R.id.Tomorrow_layout);

		today_linear = (LinearLayout) v.findViewById(R.id.today_linear);
		tomorrow_linear = (LinearLayout) v.findViewById(R.id.tomorrow_linear);
		yesterday_linear = (LinearLayout) v.findViewById(R.id.yesterday_linear);

		list_Today_title = (LinearLayout) v
				.findViewById(R.id.list_Today_title);
		list_Tomorrow_title = (LinearLayout) v
				.findViewById(R.id.list_Tomorrow_title);
		list_Yesterday_title = (LinearLayout) v
				.findViewById(R.id.list_Yesterday_title);

		txt_spinner_days = (TextView) v.findViewById(R.id.txt_spinner_days);

		// Spinner entries are also the strings the listeners compare against, so renaming an entry
		// here needs the matching branch in the listener, or in timePeriod's switch, renamed too.
		List<String> time = new ArrayList<String>();
		time.add("Time");
		time.add("Quantity");

		List<String> filter = new ArrayList<String>();
		filter.add("All");
		filter.add("Yesterday");
		filter.add("Today");
		filter.add("Tomorrow");

		// These labels are the case labels of timePeriod; an entry without a case there only
		// stores the preference and leaves the quantity list unchanged.
		List<String> days = new ArrayList<String>();
		days.add("Next 30 days");
		days.add("Current Week");
		days.add("Previous Week");
		days.add("Last 30 days");
		days.add("Previous Month");
		days.add("Last 3 months");
		days.add("Last 6 months");
		days.add("This Year");
		days.add("Last Year");

		List<String> shortDays = new ArrayList<String>();

		shortDays.add("Current Week");
		shortDays.add("Previous Week");
		shortDays.add("Last 30 days");
		shortDays.add("Previous Month");
		shortDays.add("Last 3 months");
		shortDays.add("Last 6 months");
		shortDays.add("This Year");
		shortDays.add("Last Year");

		ArrayAdapter<String> daysAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_blue_arrowdown, days);
		daysAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		days_spinner.setAdapter(daysAdapter);

		ArrayAdapter<String> titleAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_blue_arrowdown, time);
		titleAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		time_spinner.setAdapter(titleAdapter);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_blue_arrowdown, filter);
		dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		filter_spinner.setAdapter(dataAdapter);

		// the first selection callback fires on setup and is skipped
		final boolean[] FirstLoaddays = { false };
		days_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (FirstLoaddays[0] == true) {
					String qtyTimePeriod = days_spinner.getSelectedItem()
							.toString();

					// timePeriod stores the choice under qtyTimePeriod with a synchronous commit
					// before returning, so the label read back just below shows the period just
					// selected.
					timePeriod(qtyTimePeriod);
					SharedPreferences sharedPreferences = getActivity()
							.getSharedPreferences("MST",
									Context.MODE_PRIVATE);
					txt_spinner_days.setText(sharedPreferences.getString(
							"qtyTimePeriod", "Current Week"));
				} else {
					FirstLoaddays[0] = true;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Switches between the scrolling time view and the quantity list; the filter spinner and
		// its label are only shown in Time mode.
		time_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {

				String print = time_spinner.getSelectedItem().toString();

				if (print == "Time") {

					timeView.setVisibility(View.VISIBLE);
					quantityView.setVisibility(View.GONE);
					testView.setVisibility(View.GONE);

					txt_filter.setVisibility(View.VISIBLE);
					filter_spinner.setVisibility(View.VISIBLE);

				} else if (print == "Quantity") {

					// The quantity list is loaded only when it is empty, using the last stored
					// period (Current Week if none), so later switches back to Quantity keep the
					// list already shown.
					if (arrayListQty.size() <= 0) {

						SharedPreferences sharedPreferences = getActivity()
								.getSharedPreferences(
										"MST",
										Context.MODE_PRIVATE);
						String qtyTimePeriod = sharedPreferences.getString(
								"qtyTimePeriod", "Current Week");

						txt_spinner_days.setText(qtyTimePeriod);
						timePeriod(qtyTimePeriod);
					}

					timeView.setVisibility(View.GONE);
					quantityView.setVisibility(View.VISIBLE);
					testView.setVisibility(View.GONE);

					txt_filter.setVisibility(View.GONE);
					filter_spinner.setVisibility(View.GONE);

				}

				txt_timeSpinner.setText(print);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// Picking a single day hides the other two sections, forces the picked one open by setting
		// its counter to 1, then rebuilds it from a fresh query. All only makes the three sections
		// and their headers visible again without querying.
		filter_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view1,
					int position, long id) {

				String print = filter_spinner.getSelectedItem().toString();

				// Headers and section bodies are hidden first so each branch below only has to
				// show what it needs.
				today.setVisibility(View.GONE);
				tomorrow.setVisibility(View.GONE);
				yesterday.setVisibility(View.GONE);

				today_linear.setVisibility(View.GONE);
				tomorrow_linear.setVisibility(View.GONE);
				yesterday_linear.setVisibility(View.GONE);

				if (print == "All") {

					Today_layout.setVisibility(View.VISIBLE);
					Tomorrow_layout.setVisibility(View.VISIBLE);
					Yesterday_layout.setVisibility(View.VISIBLE);

					today.setVisibility(View.VISIBLE);
					tomorrow.setVisibility(View.VISIBLE);
					yesterday.setVisibility(View.VISIBLE);

					today_linear.setVisibility(View.VISIBLE);
					tomorrow_linear.setVisibility(View.VISIBLE);
					yesterday_linear.setVisibility(View.VISIBLE);

				} else if (print == "Yesterday") {

					Today_layout.setVisibility(View.GONE);
					Tomorrow_layout.setVisibility(View.GONE);
					Yesterday_layout.setVisibility(View.VISIBLE);

					yesterdayCount = 1;
					yesterdayList(view);

				} else if (print == "Today") {

					Today_layout.setVisibility(View.VISIBLE);
					Tomorrow_layout.setVisibility(View.GONE);
					Yesterday_layout.setVisibility(View.GONE);

					todayCount = 1;
					todayList(view);
				} else if (print == "Tomorrow") {

					Today_layout.setVisibility(View.GONE);
					Tomorrow_layout.setVisibility(View.VISIBLE);
					Yesterday_layout.setVisibility(View.GONE);

					tomorrowCount = 1;
					tomorrowList(view);
				}

				txt_filter.setText(print);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// Tapping a label opens the dropdown of the spinner it names.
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

		// The adapter exists before any quantity query runs, because timePeriod calls
		// notifyDataSetChanged on it.
		summary_quantity_recyclerView = (RecyclerView) v
				.findViewById(R.id.summary_quantity_recyclerView);
		summaryQtyAdapter = new SharedSummaryQtyAdapter(getActivity());
		summary_quantity_recyclerView.setLayoutManager(new LinearLayoutManager(
				getActivity()));
		summary_quantity_recyclerView.setAdapter(summaryQtyAdapter);

		// Tapping a day header toggles its section: an open one collapses, a closed one is
		// requeried and expanded, and the arrow icon flips to match.
		today = (TextView) v.findViewById(R.id.Today);
		today.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view1) {

				todayList(v);

			}
		});

		tomorrow = (TextView) v.findViewById(R.id.Tomorrow);
		tomorrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view1) {

				tomorrowList(v);

			}
		});

		yesterday = (TextView) v.findViewById(R.id.Yesterday);
		yesterday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view1) {

				yesterdayList(v);

			}
		});

		// The underline flag is OR'ed in so the paint flags already set are kept.
		txt_medication.setPaintFlags(txt_medication.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * Maps the week_start of the last settings row to its Calendar.DAY_OF_WEEK value. An
	 * unrecognised name falls back to Calendar.SUNDAY. An empty settings list throws
	 * IndexOutOfBoundsException.
	 */
	int getStartOfWeek() {

		ArrayList<Setting> arrayListSetting = dataHelper.getSetting();
		String weekName = arrayListSetting.get(arrayListSetting.size() - 1).week_start;
		int startOfTheWeek = Calendar.SUNDAY;

		switch (weekName) {

		case "Monday":
			startOfTheWeek = Calendar.MONDAY;
			break;
		case "Tuesday":
			startOfTheWeek = Calendar.TUESDAY;
			break;
		case "Wednesday":
			startOfTheWeek = Calendar.WEDNESDAY;
			break;
		case "Thursday":
			startOfTheWeek = Calendar.THURSDAY;
			break;
		case "Friday":
			startOfTheWeek = Calendar.FRIDAY;
			break;
		case "Saturday":
			startOfTheWeek = Calendar.SATURDAY;
			break;
		case "Sunday":
			startOfTheWeek = Calendar.SUNDAY;
			break;

		}

		return startOfTheWeek;
	}

	/**
	 * Builds a date window for the chosen period, runs one query summing dose_qty per medicine id
	 * on ScheduleShared, replaces arrayListQty with the result and notifies the adapter. Every
	 * window is an offset in days, months or years from now at 01:00:00, formatted with the
	 * pattern below and computed by DateUtil.
	 */
	private void timePeriod(String qtyPeriod) {

		Calendar calCurrentWeek_firstDay = Calendar.getInstance();
		calCurrentWeek_firstDay.set(Calendar.HOUR_OF_DAY, 1);
		calCurrentWeek_firstDay.set(Calendar.MINUTE, 0);
		calCurrentWeek_firstDay.set(Calendar.SECOND, 0);
		// Setting DAY_OF_WEEK and reading it back leaves firstDay equal to the configured start of
		// the week.
		calCurrentWeek_firstDay.set(Calendar.DAY_OF_WEEK, getStartOfWeek());

		int firstDay = calCurrentWeek_firstDay.get(Calendar.DAY_OF_WEEK);

		Calendar calcurrent = Calendar.getInstance();
		calcurrent.set(Calendar.HOUR_OF_DAY, 1);
		calcurrent.set(Calendar.MINUTE, 0);
		calcurrent.set(Calendar.SECOND, 0);

		calcurrent.getTimeInMillis();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		String currentTimeStamp = formatter.format(calcurrent.getTime());

		// Today's DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday.
		int currentDay = calcurrent.get(Calendar.DAY_OF_WEEK);

		int startCurrent = 0, endCurrent = 0;
		int startPrevious = 0, endPrevious = 0;

		// Offset in days from today back to the latest start of week. With week start Monday (2):
		// on Wednesday (4) it is 2 - 4 = -2; on Sunday (1), 1 < 2, so it is 2 - 1 - 7 = -6, which
		// also lands on Monday.
		if (currentDay < firstDay) {
			startCurrent = firstDay - currentDay - 7;
		} else {
			startCurrent = firstDay - currentDay;
		}

		// Both weeks are half-open seven-day windows: continuing the Wednesday example, the
		// current week is [-2, +5) days and the previous week is [-9, -2).
		endCurrent = startCurrent + 7;
		endPrevious = endCurrent - 7;
		startPrevious = startCurrent - 7;

		// day is the day of the year and start the day of the month; end = start + 30 gives the
		// far edge of the Previous Month window.
		int day = calcurrent.get(Calendar.DAY_OF_YEAR);
		int start = calcurrent.get(Calendar.DAY_OF_MONTH);
		int end = start + 30;
		// Days left in the year counted on a 365-day year, used as the end offset for This Year;
		// on day 40 it is 325.
		int lastYearCount = 365 - day;

		int currentYear = calcurrent.get(Calendar.YEAR);

		// The choice is saved before the query so the Quantity mode and the days label can restore
		// it later.
		SharedPreferences pref = getActivity().getSharedPreferences(
				"MST", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("qtyTimePeriod", qtyPeriod);
		editor.commit();

		switch (qtyPeriod) {

		// Only this window looks forward, from now to 30 days ahead with both ends included, and
		// it is the only one that counts rows of every status instead of only status T.
		case "Next 30 days":

			arrayListQty = dataHelper
					.getSharedSummaryQnt("Select *,sum(dose_qty) as count from ScheduleShared WHERE timestamp >='"
							+ currentTimeStamp
							+ "' AND timestamp <='"
							+ DateUtil.addDayTimeStamp(30, currentTimeStamp)
							+ "' GROUP BY mid  ORDER BY count ASC");

			summaryQtyAdapter.notifyDataSetChanged();

			break;

		case "Current Week":
			arrayListQty = dataHelper
					.getSharedSummaryQnt("Select *,sum(dose_qty) as count from ScheduleShared WHERE timestamp >='"
							+ DateUtil.addDayTimeStamp(startCurrent,
									currentTimeStamp)
							+ "' AND timestamp <'"
							+ DateUtil.addDayTimeStamp(endCurrent,
									currentTimeStamp)
							+ "' AND status='T' GROUP BY mid  ORDER BY count ASC");
			summaryQtyAdapter.notifyDataSetChanged();
			break;

		case "Previous Week":

			arrayListQty = dataHelper
					.getSharedSummaryQnt("Select *,sum(dose_qty) as count from ScheduleShared WHERE timestamp <'"
							+ DateUtil.addDayTimeStamp(endPrevious,
									currentTimeStamp)
							+ "' AND timestamp >='"
							+ DateUtil.addDayTimeStamp(startPrevious,
									currentTimeStamp)
							+ "' AND status='T' GROUP BY mid  ORDER BY count ASC");
			summaryQtyAdapter.notifyDataSetChanged();

			break;

		// Covers the 30 days before now, with now itself excluded; the same query text is built
		// once for the log and once for the call.
		case "Last 30 days":

			startCurrent = -30;
			String startDate = DateUtil.addDayTimeStamp(startCurrent,
					currentTimeStamp);

			String last30days = "Select *,sum(dose_qty) as count from ScheduleShared WHERE timestamp <'"
					+ currentTimeStamp
					+ "' AND timestamp >='"
					+ startDate
					+ "' AND status='T' GROUP BY mid  ORDER BY count ASC";
			Log.d("last30days", last30days);

			arrayListQty = dataHelper
					.getSharedSummaryQnt("Select *,sum(dose_qty) as count from ScheduleShared WHERE timestamp <'"
							+ currentTimeStamp
							+ "' AND timestamp >='"
							+ startDate
							+ "' AND status='T' GROUP BY mid  ORDER BY count ASC");

			summaryQtyAdapter.notifyDataSetChanged();

			break;

		// Example: on the 15th, start is 15 and end 45, so the window runs from 45 days back to 15
		// days back, both ends included; 15 days back is the last day of the previous month at
		// 01:00.
		case "Previous Month":

			arrayListQty = dataHelper
					.getSharedSummaryQnt("Select *,sum(dose_qty) as count from ScheduleShared WHERE timestamp <='"
							+ DateUtil.addDayTimeStamp(-start, currentTimeStamp)
							+ "' AND timestamp >='"
							+ DateUtil.addDayTimeStamp(-end, currentTimeStamp)
							+ "' AND status='T' GROUP BY mid  ORDER BY count ASC");
			summaryQtyAdapter.notifyDataSetChanged();

			break;

		// Runs from three months before now, as computed by DateUtil.addMonthTimeStamp, up to now
		// excluded.
		case "Last 3 months":

			startCurrent = -3;
			startDate = DateUtil.addMonthTimeStamp(startCurrent,
					currentTimeStamp);

			arrayListQty = dataHelper
					.getSharedSummaryQnt("Select *,sum(dose_qty) as count from ScheduleShared WHERE timestamp <'"
							+ currentTimeStamp
							+ "' AND timestamp >='"
							+ startDate
							+ "' AND status='T' GROUP BY mid  ORDER BY count ASC");

			summaryQtyAdapter.notifyDataSetChanged();

			break;

		case "Last 6 months":

			startCurrent = -6;
			startDate = DateUtil.addMonthTimeStamp(startCurrent,
					currentTimeStamp);

			arrayListQty = dataHelper
					.getSharedSummaryQnt("Select *,sum(dose_qty) as count from ScheduleShared WHERE timestamp <'"
							+ currentTimeStamp
							+ "' AND timestamp >='"
							+ startDate
							+ "' AND status='T' GROUP BY mid  ORDER BY count ASC");
			summaryQtyAdapter.notifyDataSetChanged();

			break;

		// Example on day 40: the start is 40 days back, the last day of the previous year at
		// 01:00, and the end is 325 days ahead.
		case "This Year":

			int prevYearCount = -day;

			startDate = DateUtil.addDayTimeStamp(prevYearCount, currentTimeStamp);
			String endDate = DateUtil.addDayTimeStamp(lastYearCount, currentTimeStamp);

			arrayListQty = dataHelper
					.getSharedSummaryQnt("Select *,sum(dose_qty) as count from ScheduleShared WHERE timestamp >='"
							+ startDate
							+ "' AND timestamp <='"
							+ endDate
							+ "' AND status='T' GROUP BY mid  ORDER BY count ASC");
			summaryQtyAdapter.notifyDataSetChanged();

			break;

		// The window is the year before now, from DateUtil.addYearTimeStamp(-1) up to now
		// excluded.
		case "Last Year":

			startCurrent = -1;
			startDate = DateUtil.addYearTimeStamp(startCurrent,
					currentTimeStamp);

			arrayListQty = dataHelper
					.getSharedSummaryQnt("Select *,sum(dose_qty) as count from ScheduleShared WHERE timestamp <'"
							+ currentTimeStamp
							+ "' AND timestamp >='"
							+ startDate
							+ "' AND status='T' GROUP BY mid  ORDER BY count ASC");
			summaryQtyAdapter.notifyDataSetChanged();

			break;
		case "Custom":

			break;
		}

		Log.d("sizeasd", String.valueOf(arrayListQty.size()));

	}

	/**
	 * Queries ScheduleShared joined to MedicineShared for the header date, skipping rows whose uid
	 * is 0, ordered by scheduled time, taken time and name. The query runs on every call, but its
	 * result is used only on the expand branch.
	 */
	void todayList(View view) {

		LinearLayout list_Today = (LinearLayout) view
				.findViewById(R.id.list_Today);
		ArrayList<ScheduledMeds> todayMedicineList = new ArrayList<ScheduledMeds>();

		String todayQuery = "select S.* ,M.name from MedicineShared M  ,ScheduleShared S "
				+ "where S.date='"
				+ ((HomeActivity) getActivity()).getHeaderDate()
				+ "' AND "
				+ " M.id=S.mid AND S.uid!=0 ORDER BY S.timestamp ASC,S.taken_timestamp ASC, M.name ASC";
		todayMedicineList = dataHelper.getSharedScheduleSummary(todayQuery);

		Log.d("sharedMedicine",
				String.valueOf(todayMedicineList.size()));
		Log.d("query", todayQuery);

		// Expanding appends one row view per result to list_Today; collapsing removes all of them,
		// so after a collapse the container is empty again.
		if (todayCount > 0) {

			todayCount = 0;

			for (int i = 0; i < todayMedicineList.size(); i++) {

				list_Today.addView(getTodayListView(todayMedicineList.get(i)));
			}

			list_Today_title.setVisibility(View.VISIBLE);

			today.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_dropdown_circle_up, 0, 0, 0);

		} else {
			todayCount = 1;

			list_Today.removeAllViews();

			list_Today_title.setVisibility(View.GONE);

			today.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_dropdown_circle, 0, 0, 0);

		}

	}

	/**
	 * Inflates one list_summary_time row: medicine name, dose rounded to two places, taken time
	 * and scheduled time. Rows with status T are drawn in green; other rows keep the layout's
	 * colors.
	 */
	View getTodayListView(ScheduledMeds meds) {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_summary_time, null, false);

		TextView medicine = (TextView) view.findViewById(R.id.medicine);
		TextView dosage = (TextView) view.findViewById(R.id.dosage);
		TextView amount = (TextView) view.findViewById(R.id.amount);
		TextView schedule = (TextView) view.findViewById(R.id.schedule);

		if (meds.status.equalsIgnoreCase("T")) {

			medicine.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.Green));
			dosage.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.Green));
			amount.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.Green));
			schedule.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.Green));
		}

		medicine.setText(meds.medicine.name);
		Log.e("ERRRRRRRR", meds.dose_qty + "errrr");
		// A null dose_qty shows as 0; a non-numeric one makes parseFloat throw
		// NumberFormatException.
		dosage.setText(NumberUtils.roundNumber(
				Float.parseFloat(meds.dose_qty != null ? meds.dose_qty : "0"),
				2)
				+ "");
		amount.setText(meds.taken_time);
		schedule.setText(meds.time);

		return view;
	}

	/**
	 * Same as todayList, but for the day after the header date through DateUtil.addDay(1, ...),
	 * toggled by tomorrowCount.
	 */
	void tomorrowList(View view) {

		LinearLayout list_Tomorrow = (LinearLayout) view
				.findViewById(R.id.list_Tomorrow);
		ArrayList<ScheduledMeds> tomorrowMedicineList = new ArrayList<ScheduledMeds>();

		String tomorrowQuery = "select S.* ,M.name from MedicineShared M  ,ScheduleShared S "
				+ "where S.date='"
				+ DateUtil.addDay(1, ((HomeActivity) getActivity())
						.getHeaderDate())
				+ "' AND "
				+ " M.id=S.mid AND S.uid!=0 ORDER BY S.timestamp ASC,S.taken_timestamp ASC, M.name ASC";
		tomorrowMedicineList = dataHelper.getSharedScheduleSummary(tomorrowQuery);

		if (tomorrowCount > 0) {

			tomorrowCount = 0;

			for (int i = 0; i < tomorrowMedicineList.size(); i++) {
				list_Tomorrow.addView(getTomorrowListView(tomorrowMedicineList
						.get(i)));
			}

			list_Tomorrow_title.setVisibility(View.VISIBLE);
			tomorrow.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_dropdown_circle_up, 0, 0, 0);

		} else {
			tomorrowCount = 1;
			list_Tomorrow.removeAllViews();
			list_Tomorrow_title.setVisibility(View.GONE);
			tomorrow.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_dropdown_circle, 0, 0, 0);
		}

	}

	/**
	 * Builds the same row as for today, but parses dose_qty with no null default and applies no
	 * status color, so dose_qty must hold a number.
	 */
	View getTomorrowListView(ScheduledMeds meds) {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_summary_time, null, false);

		TextView medicine = (TextView) view.findViewById(R.id.medicine);
		TextView dosage = (TextView) view.findViewById(R.id.dosage);
		TextView amount = (TextView) view.findViewById(R.id.amount);
		TextView schedule = (TextView) view.findViewById(R.id.schedule);

		medicine.setText(meds.medicine.name);
		dosage.setText(
				NumberUtils.roundNumber(Float.parseFloat(meds.dose_qty), 2)
						+ "");
		amount.setText(meds.taken_time);
		schedule.setText(meds.time);

		return view;
	}

	/**
	 * Same pattern for the day before the header date, toggled by yesterdayCount.
	 */
	void yesterdayList(View view) {

		LinearLayout list_Yesterday = (LinearLayout) view
				.findViewById(R.id.list_Yesterday);
		ArrayList<ScheduledMeds> yesterdayMedicineList = new ArrayList<ScheduledMeds>();

		String yesterdayQuery = "select S.* ,M.name from MedicineShared M  ,ScheduleShared S "
				+ "where S.date='"
				+ DateUtil.addDay(-1, ((HomeActivity) getActivity())
						.getHeaderDate())
				+ "' AND "
				+ " M.id=S.mid AND S.uid!=0 ORDER BY S.timestamp ASC,S.taken_timestamp ASC, M.name ASC";
		yesterdayMedicineList = dataHelper.getSharedScheduleSummary(yesterdayQuery);

		if (yesterdayCount > 0) {

			yesterdayCount = 0;

			for (int i = 0; i < yesterdayMedicineList.size(); i++) {

				list_Yesterday.addView(getYesterdayListView(yesterdayMedicineList
						.get(i)));
			}

			list_Yesterday_title.setVisibility(View.VISIBLE);

			yesterday.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_dropdown_circle_up, 0, 0, 0);

		} else {
			yesterdayCount = 1;

			list_Yesterday.removeAllViews();

			list_Yesterday_title.setVisibility(View.GONE);

			yesterday.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_dropdown_circle, 0, 0, 0);
		}

	}

	View getYesterdayListView(ScheduledMeds meds) {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_summary_time, null, false);

		TextView medicine = (TextView) view.findViewById(R.id.medicine);
		TextView dosage = (TextView) view.findViewById(R.id.dosage);
		TextView amount = (TextView) view.findViewById(R.id.amount);
		TextView schedule = (TextView) view.findViewById(R.id.schedule);

		// Status T rows are drawn black here, where today's rows use green.
		if (meds.status.equalsIgnoreCase("T")) {

			medicine.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.Black));
			dosage.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.Black));
			amount.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.Black));
			schedule.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.Black));
		}

		medicine.setText(meds.medicine.name);
		dosage.setText(
				NumberUtils.roundNumber(Float.parseFloat(meds.dose_qty), 2)
						+ "");
		amount.setText(meds.taken_time);
		schedule.setText(meds.time);

		return view;
	}

	/**
	 * Writes every row of the local Schedule table joined with Medicine to mstSchedule.csv in the
	 * app's Documents folder, with a header row and the user id replaced by the user's name. It
	 * shows a progress dialog while running and returns true unless a SQL or IO error ends the
	 * export.
	 */
	class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
		Context context;
		private final ProgressDialog dialog = new ProgressDialog(
				getActivity());

		/**
		 * The constructor replaces the fragment's sqLitHelper and sqLiteDatabase fields;
		 * doInBackground reads through whichever helper the field holds when it runs.
		 */
		public ExportDatabaseCSVTask(Context context) {
			sqLitHelper = new SQLitHelper(context);
			this.context = context;
			sqLiteDatabase = sqLitHelper.getWritableDatabase();
			sqLiteDatabase = sqLitHelper.getReadableDatabase();
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Exporting database...");
			this.dialog.setCanceledOnTouchOutside(false);
			this.dialog.show();
		}

		@SuppressLint("SimpleDateFormat")
		protected Boolean doInBackground(final String... args) {

			getActivity().getDatabasePath(
					"/data/data/com.valrivik/databases/MstDatabase");

			DataHelper dataHelper = new DataHelper(getActivity());
			File exportDir = new File(
					"/storage/emulated/0/Android/data/com.valrivik/files/Documents");

			if (!exportDir.exists()) {
				exportDir.mkdirs();
			}

			// createNewFile leaves an existing file alone, and FileWriter then truncates it, so
			// each export writes the CSV from the start.
			File file = new File(exportDir, "mstSchedule.csv");
			try {
				file.createNewFile();
				CSVWriter csvWrite = new CSVWriter(new FileWriter(file));

				Cursor curCSV = sqLitHelper.getReadableDatabase().rawQuery(
						"select S.* ,M.name from Medicine M  ,Schedule S "
								+ "where " + " M.id=S.mid ORDER BY "
								+ "S.timestamp ASC,S.taken_timestamp ASC, M.name ASC",
						null);

				String arrStr1[] = { "User_Name", "Medicine_Name",
						"Dose_Quantity", "Dose_Amount", "TimeStamp",
						"Schedule_Date", "Taken_Date", "Taken_Time", "Status" };
				csvWrite.writeNext(arrStr1);

				while (curCSV.moveToNext()) {

					// Column 2 holds the user id; the name is looked up per row, and an empty id
					// or a failed lookup leaves the cell blank.
					String user_name = "";
					if (curCSV.getString(2) != null
							&& !curCSV.getString(2).isEmpty()) {
						String query = "Select * from User WHERE id="
								+ curCSV.getString(2);
						try {
							user_name = dataHelper.getAllUser(query).get(0).user_name;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Column 9 is the status: P becomes Pending, any other non-empty value becomes
					// Taken, and null or empty is written unchanged.
					String scheduleStatus = curCSV.getString(9);
					if (scheduleStatus != null
							&& !scheduleStatus.isEmpty()) {
						if (scheduleStatus.equalsIgnoreCase("P")) {
							scheduleStatus = "Pending";
						} else {
							scheduleStatus = "Taken";
						}
					}

					// Column order differs from the table: 13 is the medicine name added by the
					// join, 5 the dose quantity, 6 the dose amount, 8 the timestamp, 3 and 4 the
					// schedule and taken dates, 10 the taken time. A dose containing a dot is
					// formatted to two places, so 1.5 becomes 1.50 while 2 stays 2.
					String arrStr[] = {
							user_name,
							curCSV.getString(13),
							curCSV.getString(5) != null
									&& !curCSV.getString(5).isEmpty()
									&& curCSV.getString(5).contains(".") ? String
									.format("%.2f",
											Double.valueOf(curCSV.getString(5)))
									: curCSV.getString(5),
							curCSV.getString(6),
							timestampForMail(curCSV.getString(8)),
							curCSV.getString(3),
							curCSV.getString(4),
							curCSV.getString(10),
							scheduleStatus };
					csvWrite.writeNext(arrStr);
				}
				// Closing the writer flushes the buffered rows to the file.
				csvWrite.close();
				curCSV.close();
				return true;
			} catch (SQLException | IOException sqlEx) {
				Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
				return false;
			}
		}

		// Reformats a stored timestamp for the export; unparsable values are kept as they are.
		String timestampForMail(String date) {

			String timestamp = date;

			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						DateUtil.getTimeStampFormat());
				Date convertedValue = simpleDateFormat.parse(date);
				SimpleDateFormat formatter = new SimpleDateFormat(
						"MMM dd yyyy HH:mm:ss");
				timestamp = formatter.format(convertedValue);

			} catch (Exception e) {

				e.printStackTrace();
			}
			return timestamp;
		}

		/**
		 * Runs on the UI thread; isSendingExcel is cleared only when this task's dialog was still
		 * showing, and a failed export shows no toast.
		 */
		protected void onPostExecute(final Boolean success) {

			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
				isSendingExcel = false;
			}
			if (success) {
				Toast.makeText(getActivity(),
						"Export successful!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads mstSchedule.csv line by line, splits each line on commas and writes the pieces into a
	 * new workbook: a Schedule sheet filled row by row and an empty Test sheet that
	 * ExcelConverterFileTwo fills later. The result overwrites mstDBExcel.xls.
	 */
	public class CSVToExcelConverter extends AsyncTask<String, Void, Boolean> {
		String outFilePath;
		private final ProgressDialog dialog = new ProgressDialog(
				getActivity());

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Exporting to excel...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		protected Boolean doInBackground(final String... args) {

			getActivity().getDatabasePath(
					"/data/data/com.valrivik/databases/MstDatabase")
					.getAbsolutePath();
			outFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstDBExcel.xls";

			ArrayList<ArrayList<String>> arList = null;

			// A read failure is swallowed and leaves arList null or partly filled; when it is
			// null, the size call below throws and the workbook step ends in the logged catch.
			try {
				FileInputStream kl = new FileInputStream("/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstSchedule.csv");
				DataInputStream ds = new DataInputStream(kl);
				arList = new ArrayList<>();
				String line = "";
				while ((line = ds.readLine()) != null) {
					ArrayList<String> tmpAr = new ArrayList<>();
					// Splitting on every comma keeps the quotes CSVWriter put around each field;
					// they are removed cell by cell below.
					String[] Sets = line.split(",");
					for (int k = 0; k < Sets.length; k++) {
						tmpAr.add(Sets[k]);
					}
					arList.add(tmpAr);
				}
			} catch (Exception e) {
			}

			try {
				HSSFWorkbook hwb = new HSSFWorkbook();
				HSSFSheet sheet = hwb.createSheet("Schedule");
				hwb.createSheet("Test");

				for (int k = 0; k < arList.size(); k++) {

					ArrayList<String> ardata = arList
							.get(k);
					// Line k of the CSV becomes row k, so the header line lands in row 0.
					HSSFRow row = sheet.createRow(0 + k);

					for (int p = 0; p < ardata.size(); p++) {
						HSSFCell cellA1 = row.createCell((short) p);
						String val = ardata.get(p).toString();

						// A field starting with = loses every quote and every equals sign and is
						// stored as text; for example ="12" becomes 12.
						if (val.startsWith("=")) {
							val = val.replaceAll("\"", "");
							val = val.replaceAll("=", "");

							cellA1.setCellType(HSSFCell.CELL_TYPE_STRING);
							cellA1.setCellValue(val);

						} else if (val.startsWith("\"")) {
							// Quoted fields, the form CSVWriter writes by default, become text
							// with all quotes removed.
							val = val.replaceAll("\"", "");
							cellA1.setCellType(HSSFCell.CELL_TYPE_STRING);
							cellA1.setCellValue(val);

						} else {
							// Other fields are also stripped of quotes; the cell type is set
							// numeric before the string value is stored.
							val = val.replaceAll("\"", "");
							cellA1.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
							cellA1.setCellValue(val);
						}

					}
				}

				FileOutputStream fileOut = new FileOutputStream(outFilePath);
				hwb.write(fileOut);
				fileOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Returns true whether or not the workbook was written.
			return true;
		}

		/**
		 * Does nothing if the activity is finishing; otherwise dismisses the dialog and releases
		 * the send guard.
		 */
		@SuppressLint("NewApi")
		protected void onPostExecute(final Boolean success) {

			if (getActivity().isFinishing())
				return;

			if (dialog != null) {
				dialog.dismiss();
				isSendingExcel = false;
			}
		}
	}

	/**
	 * Refreshes the package and class preferences, asks HomeActivity to back up the database into
	 * the manual folder, lists that folder newest first, then shares mstDBExcel.xls with the
	 * stored address as recipient. Any exception is only printed, and no mail app opens.
	 */
	private void sendMail() {

		try {

			SharedPreferences sprefs = getActivity().getSharedPreferences(
					"MST", Context.MODE_PRIVATE);

			packageName = sprefs.getString("packageName", "");
			className = sprefs.getString("className", "");

			((HomeActivity) getActivity()).BackupInternalManualDb();

			SharedPreferences prefs = getActivity().getSharedPreferences(
					"MST", Context.MODE_PRIVATE);

			// The manual folder is created if missing; if it holds no files, files[0] below throws
			// and the catch ends the method before any intent starts.
			File pathname = new File(
					ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
					"/manual");
			if (!pathname.exists()) {
				pathname.mkdirs();
			}
			File files[] = pathname.listFiles();
			int nooffiles = files.length;

			// newest backup first
			Arrays.sort(files, new Comparator() {
				public int compare(Object o1, Object o2) {

					if (((File) o1).lastModified() > ((File) o2)
							.lastModified()) {
						return -1;
					} else if (((File) o1).lastModified() < ((File) o2)
							.lastModified()) {
						return +1;
					} else {
						return 0;
					}
				}

			});

			File file;

			file = files[0];
			file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents", "mstDBExcel.xls");

			// FileProvider turns the workbook path into a content URI under the authority made of
			// the app's package name plus .com.valrivik.provider; that authority has to match a
			// provider the app declares.
			Uri getUri = FileProvider.getUriForFile(
					getActivity(), getActivity().getApplicationContext()
							.getPackageName() + ".com.valrivik.provider",
					file);

			mail = prefs.getString("email", "");
			Uri folderUri = Uri.fromFile(file);

			Log.d("packagename",
					String.valueOf(packageName.equalsIgnoreCase("")));
			Log.d("packageName str", packageName);

			packageName = "";

			if (!packageName.equalsIgnoreCase("")) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setType("text/xml");
				intent.setClassName(packageName, className);

				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
				intent.putExtra(Intent.EXTRA_STREAM, folderUri);

				intent.putExtra(Intent.EXTRA_SUBJECT,
						"MST Excel File");
				startActivity(intent);
			} else {

				// Sends through the system chooser with the content URI as attachment; the
				// read-permission flag lets the chosen mail app open the file.
				Intent sharingIntentREceipt = new Intent(Intent.ACTION_SEND);
				sharingIntentREceipt.setType("text/xml");
				sharingIntentREceipt.putExtra(Intent.EXTRA_EMAIL,
						new String[] { mail });

				sharingIntentREceipt.putExtra(Intent.EXTRA_STREAM, getUri);
				sharingIntentREceipt.putExtra(Intent.EXTRA_SUBJECT,
						"MST Excel File");
				sharingIntentREceipt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				startActivityForResult(
						Intent.createChooser(sharingIntentREceipt,
								"Select apps"), 1);
			}
		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * Exports the whole local Test table to mstTest.csv with a header row, replacing column 1, the
	 * user id, with the user's name and writing columns 2, 3, 4 and 6 as test name, result, date
	 * and time.
	 */
	class CSVTaskFileTwo extends AsyncTask<String, Void, Boolean> {
		Context context;
		private final ProgressDialog dialog = new ProgressDialog(
				getActivity());

		/**
		 * Replaces the fragment's helper and database fields, as ExportDatabaseCSVTask's
		 * constructor does.
		 */
		public CSVTaskFileTwo(Context context) {
			sqLitHelper = new SQLitHelper(context);
			this.context = context;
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

			File exportDir = new File(
					"/storage/emulated/0/Android/data/com.valrivik/files/Documents");

			if (!exportDir.exists()) {
				exportDir.mkdirs();
			}

			File file = new File(exportDir, "mstTest.csv");
			try {
				file.createNewFile();
				CSVWriter csvWrite = new CSVWriter(new FileWriter(file));

				Cursor curCSV = sqLitHelper.getReadableDatabase().rawQuery(
						"SELECT * FROM Test", null);

				String arrStr1[] = { "UserName", "TestName", "Result", "Date",
						"Time" };
				csvWrite.writeNext(arrStr1);

				while (curCSV.moveToNext()) {

					String user_name = "";
					// A new DataHelper is created for each row's user lookup; an empty id or a
					// failed lookup leaves the name blank.
					if (curCSV.getString(1) != null
							&& !curCSV.getString(1).isEmpty()) {
						String query = "Select * from User WHERE id="
								+ curCSV.getString(1);
						try {
							user_name = new DataHelper(getActivity())
									.getAllUser(query).get(0).user_name;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					String arrStr[] = { user_name, curCSV.getString(2),
							curCSV.getString(3), curCSV.getString(4),
							curCSV.getString(6) };

					csvWrite.writeNext(arrStr);
				}
				csvWrite.close();
				curCSV.close();

				return true;

			} catch (SQLException sqlEx) {
				Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
				return false;
			} catch (IOException e) {
				Log.e("MainActivity", e.getMessage(), e);
				return false;
			}

		}

		/**
		 * Unlike the schedule export, this task also shows a toast when the export fails.
		 */
		protected void onPostExecute(final Boolean success) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
				isSendingExcel = false;
			}
			if (success) {
				Toast.makeText(getActivity(),
						"Export successful!",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "Export failed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads mstTest.csv the same way CSVToExcelConverter reads its CSV, then opens the existing
	 * mstDBExcel.xls, fills its Test sheet and writes the workbook back. It needs
	 * CSVToExcelConverter to have written the file with that sheet; otherwise opening fails or
	 * getSheet returns null, and the step ends in the logged catch.
	 */
	public class ExcelConverterFileTwo extends AsyncTask<String, Void, Boolean> {
		String outFilePath;
		private final ProgressDialog dialog = new ProgressDialog(
				getActivity());

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Exporting to excel...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		protected Boolean doInBackground(final String... args) {

			outFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstDBExcel.xls";

			ArrayList<ArrayList<String>> arList = null;

			try {
				FileInputStream kl = new FileInputStream("/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstTest.csv");
				DataInputStream ds = new DataInputStream(kl);
				arList = new ArrayList<>();

				String line = "";
				while ((line = ds.readLine()) != null) {
					ArrayList<String> tmpAr = new ArrayList<>();
					String[] Sets = line.split(",");
					for (int k = 0; k < Sets.length; k++) {
						tmpAr.add(Sets[k]);
					}
					arList.add(tmpAr);
				}

			} catch (Exception e) {
			}

			try {

				outFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstDBExcel.xls";

				// adds the test rows to the workbook written by CSVToExcelConverter
				FileInputStream fin = new FileInputStream(new File(outFilePath));
				HSSFWorkbook hWorkbook = new HSSFWorkbook(fin);
				HSSFSheet sheet = hWorkbook.getSheet("Test");

				for (int k = 0; k < arList.size(); k++) {

					ArrayList<String> ardata = arList
							.get(k);
					HSSFRow row = sheet.createRow(0 + k);

					for (int p = 0; p < ardata.size(); p++) {
						HSSFCell cellA1 = row.createCell((short) p);
						String val = ardata.get(p).toString();

						if (val.startsWith("=")) {
							val = val.replaceAll("\"", "");
							val = val.replaceAll("=", "");

							cellA1.setCellType(HSSFCell.CELL_TYPE_STRING);
							cellA1.setCellValue(val);

						} else if (val.startsWith("\"")) {
							val = val.replaceAll("\"", "");
							cellA1.setCellType(HSSFCell.CELL_TYPE_STRING);
							cellA1.setCellValue(val);

						} else {
							val = val.replaceAll("\"", "");
							cellA1.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
							cellA1.setCellValue(val);
						}

					}
				}

				FileOutputStream fileOut = new FileOutputStream(outFilePath);
				hWorkbook.write(fileOut);
				fileOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		/**
		 * Only while its dialog is still showing does it delete both CSV files, clear the send
		 * guard and, if the saved address still contains @, call sendMail.
		 */
		protected void onPostExecute(final Boolean success) {

			if (this.dialog.isShowing()) {

				try {

					// Both CSVs are intermediate; deleting them leaves the workbook as the
					// export's output file.
					File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/"
							+ "mstTest.csv");
					File file2 = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/"
							+ "mstSchedule.csv");

					if (file.exists())
						file.delete();

					if (file2.exists())
						file2.delete();

				} catch (Exception e) {
					e.printStackTrace();
				}

				this.dialog.dismiss();
				isSendingExcel = false;

				if (mail.contains("@")) {

					sendMail();

				} else {
					AlertDialog.Builder adb = new AlertDialog.Builder(
							getActivity());
					adb.setTitle("Set Valid Mail");
					adb.setMessage("Please Enter Valid Mail In Email Notification Page");
					adb.create().show();
				}
			}
			// doInBackground always returns true, so this toast appears after every run.
			if (success) {
				Toast.makeText(getActivity(), "file is build!",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), "file fail to build",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * onStop and onResume swap HomeActivity's regular toolbar and the shared toolbar, so the
	 * shared one is visible from resume until stop; both read the static ctx set in onCreateView.
	 */
	@Override
	public void onStop() {
		super.onStop();
		((HomeActivity) ctx).shared_toolbar.setVisibility(View.GONE);
		((HomeActivity) ctx).toolbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();

		((HomeActivity) ctx).toolbar.setVisibility(View.GONE);
		((HomeActivity) ctx).shared_toolbar.setVisibility(View.VISIBLE);

	}

}
