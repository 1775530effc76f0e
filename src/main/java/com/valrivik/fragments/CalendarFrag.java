/*
 * Shows a month calendar of the current user's scheduled medicine doses and sends date taps to the
 * daily-schedule or add/edit screens of HomeActivity. getDataFromDb queries the database for each
 * day on a background thread and fills the staging collections (the ones ending in 1) under a lock
 * on CalendarFrag.class. On the UI thread, setCustomResourceForDates then copies them into the
 * public static collections, resizes the quantity list and redraws the calendar. Caldroid's month
 * changes start a new load, and a "REFRESH" local broadcast rebuilds the view by detaching and
 * reattaching this fragment.
 */
package com.valrivik.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.adapter.CalendarQtyAdapter;
import com.valrivik.calendar.CaldroidSampleCustomFragment;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.modules.Setting;
import com.valrivik.utils.DateUtil;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarFrag extends Fragment {
    CalendarQtyAdapter calendarQtyAdapter;
    TabRefreshReceiver2 tabRefreshReceiver;
    LinearLayout linearLayout;
    LinearLayout lin_calendar1;
    DataHelper dataHelper;
    /**
     * Public static state shared beyond this fragment; it is written only on the UI thread, copied
     * from the staging collections under the class lock.
     */
    public static ArrayList<ScheduledMeds> medicineArrayList = new ArrayList<>();
    public static ArrayList<ScheduledMeds> takenMedicineArraylist = new ArrayList<>();
    /**
     * Maps a calendar day to that day's schedule rows and is filled only for days whose query
     * returned rows; onSelectDate looks up tapped days here.
     */
    public static HashMap<DateTime, ArrayList<ScheduledMeds>> listHashMap = new HashMap<>();
    /**
     * Holds the rows handed to the next screen when a date or a medicine is picked; cleared on
     * each view creation and each date tap.
     */
    public static ArrayList<ScheduledMeds> calendarArrayList = new ArrayList<>();
    /**
     * When non-null at view creation it picks the month Caldroid opens on; onCreateView sets it
     * back to null once read.
     */
    public static Calendar calendar = null;
    /**
     * The selected date in DateUtil's format; reset to empty each time the view is created.
     */
    public static String CalendarDate = "";
    public static String addmedsCalender = "";
    private CaldroidSampleCustomFragment caldroidFragment;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    String month, year;
    final String TAG = "CalendarFrag";
    RelativeLayout progressBar;

    /**
     * Staging copies filled by the loader thread, so the public collections are never half-filled
     * while the UI reads them.
     */
    public static ArrayList<ScheduledMeds> medicineArrayList1 = new ArrayList<>();
    public static ArrayList<ScheduledMeds> takenMedicineArraylist1 = new ArrayList<>();
    public static HashMap<DateTime, ArrayList<ScheduledMeds>> listHashMap1 = new HashMap<>();
    public static ArrayList<ScheduledMeds> calendarArrayList1 = new ArrayList<>();
    /**
     * Caldroid reports the first month when it is first shown. onCreateView already loads the
     * current month, so a first onChangeMonth call for that month is skipped.
     */
    boolean isFirstTime = true;
    final Handler handler = new Handler();


    /**
     * Creates the dialog once and reuses it for every load; because it is cancelable, the user can
     * dismiss it before loading ends.
     */
    void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading....");
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    void hideProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Loads one month: m and y are the numeric month (1-12) and year, month and year the
     * abbreviated month name and year text that the queries use. Results are built in local
     * collections, published to the staging fields under the class lock, then shown by
     * setCustomResourceForDates on the UI thread.
     */
    void getDataFromDb(final int m, final int y, final String month, final String year) {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {


                // Local collections keep the shared state untouched until the whole month is
                // gathered.
                HashMap<DateTime, ArrayList<ScheduledMeds>> listHashMapTmp = new HashMap<>();
                ArrayList<ScheduledMeds> medicineArrayListTmp = new ArrayList<>();
                ArrayList<ScheduledMeds> takenMedicineArraylistTmp = new ArrayList<>();
                try {
                    ArrayList<ScheduledMeds> medicineArrayList_tem1 = new ArrayList<>();
                    ArrayList<ScheduledMeds> takenMedicineArraylist_tem1 = new ArrayList<>();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtil.getDateFormat());

                    // Collect the schedules of every day of the requested month
                    for (int i = 1; i <= 31; ) {
                        // Zero-pads the day to two digits, so day 5 becomes "05" for both the
                        // query text and the date comparison.
                        String strDay = i < 10 ? "0" + i : i + "";
                        Calendar cal = null;
                        // Today's date is read fresh each pass and compared with the loop day.
                        cal = cal.getInstance();
                        int tmp_month = cal.get(Calendar.MONTH) + 1;
                        int day = cal.get(Calendar.DATE);
                        String Day, Month;

                        Day = day < 10 ? "0" + day : day + "";

                        Month = tmp_month < 10 ? "0" + tmp_month : tmp_month + "";

                        Log.d("day", Day);
                        Log.d("mon", Month);

                            ArrayList<ScheduledMeds> list = null;
                            ArrayList<ScheduledMeds> alltakenMedicineArraylist = null;
                            // Days up to today only show taken doses, later days show pending ones
                            if (DateUtil.daysBetweenDDMMYYYY(Day + "-" + Month + "-" + cal.get(Calendar.YEAR), strDay + "-" + (m < 10 ? "0" + m : m) + "-" + y) <= 0 ) {
                                // The list query gets an extra status='T' filter, while the
                                // daily-view query asks for "T" entries; the other branch asks for
                                // "P" entries and no status filter.
                                list = dataHelper.getScheduleForToday(QueryBuilder.getCalendar(ConfigSetting.id, month + " " + strDay + " " + year, month + "-31 00:00:00") + " AND status='T'");
                            alltakenMedicineArraylist = dataHelper.getScheduleForToday("" + QueryBuilder.getCalendarViewDailySchedule(ConfigSetting.id, month + " " + strDay + " " + year, month + "-31 00:00:00", "T"));
                            }else {
                                list = dataHelper.getScheduleForToday(QueryBuilder.getCalendar(ConfigSetting.id, month + " " + strDay + " " + year, month + "-31 00:00:00"));
                            alltakenMedicineArraylist = dataHelper.getScheduleForToday(QueryBuilder.getCalendarViewDailySchedule(ConfigSetting.id, month + " " + strDay + " " + year, month + "-31 00:00:00", "P"));
                            }


                                // A day enters the map only when its list query returned rows; the
                                // key comes from the date text of the first row.
                                if (alltakenMedicineArraylist != null && list.size() > 0) {
                                    medicineArrayListTmp.addAll(list);
                                // A parse failure throws to the outer catch, which ends the loop
                                // early; the days gathered so far are still published below.
                                Date date = simpleDateFormat.parse(list.get(0).date);
                                DateTime dateTime = getDateTime(date);

                                listHashMapTmp.put(dateTime, alltakenMedicineArraylist);
                            }


                        // The taken-quantity summary is gathered for every day, whichever branch
                        // ran above.
                        Log.d("query22", QueryBuilder.getCalendarTakenList(ConfigSetting.id, month + " " + strDay + " " + year, month + "-31 00:00:00"));
                        takenMedicineArraylist_tem1 = dataHelper.getSummaryQnt(QueryBuilder.getCalendarTakenList(ConfigSetting.id, month + " " + strDay + " " + year, month + "-31 00:00:00"));
                        takenMedicineArraylistTmp.addAll(takenMedicineArraylist_tem1);

                        i++;



                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The lock pairs with the one in setCustomResourceForDates, so the UI copy never
                // sees the staging collections half-replaced.
                synchronized (CalendarFrag.class) {
                    listHashMap1.clear();
                    medicineArrayList1.clear();
                    takenMedicineArraylist1.clear();
                    listHashMap1.putAll(listHashMapTmp);
                    medicineArrayList1.addAll(medicineArrayListTmp);
                    takenMedicineArraylist1.addAll(takenMedicineArraylistTmp);
                }

                try {
                    // If the fragment has lost its activity by now, getActivity() gives null, the
                    // exception is caught and the screen update is skipped.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            setCustomResourceForDates(m, y, month, year);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Copies the staging data into the public collections, then sizes the RecyclerView by hand:
     * one row's natural height times the number of taken-summary entries. With a 60-pixel row and
     * 4 entries, the list gets 240 pixels, and with no entries it collapses to 0. Any exception is
     * logged and the view keeps its old state.
     */
    private void setCustomResourceForDates(int m, int y, String month, String year) {

        try {

            synchronized (CalendarFrag.class) {
                listHashMap.clear();
                takenMedicineArraylist.clear();
                medicineArrayList.clear();
                listHashMap.putAll(listHashMap1);
                takenMedicineArraylist.addAll(takenMedicineArraylist1);
                medicineArrayList.addAll(medicineArrayList1);
            }

            // The row layout is inflated without a parent only to be measured; UNSPECIFIED specs
            // give its natural height.
            View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.list_calendar_qty, null, false);

            // Size the list to fit all rows, as it scrolls inside the ScrollView
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height_new = 0;
            height_new += view.getMeasuredHeight();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // The height must cover every row because the list does not scroll itself; its nested
            // scrolling is turned off in onCreateView.
            layoutParams.height = height_new * takenMedicineArraylist.size();
            recyclerView.setLayoutParams(layoutParams);
            calendarQtyAdapter.notifyDataSetChanged();
            // Redraws the calendar cells so they reflect the newly copied data.
            caldroidFragment.refreshView();

        } catch (Exception e) {
            Log.e("setCustomResource",e.toString());
        }
    }

    /**
     * Both map keys and date-tap lookups go through this conversion, so the same day always gives
     * an equal DateTime key.
     */
    protected DateTime getDateTime(Date date) {
        return CalendarHelper.convertDateToDateTime(date);
    }

    /**
     * Filled from the display metrics in onCreateView; stay 0 if reading them fails.
     */
    int width = 0, height = 0;
    int screenSize = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view, clears the shared selection state, sets up Caldroid and starts loading
        // the current month before the calendar fragment is attached.
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        dataHelper = new DataHelper(getActivity());
        tabRefreshReceiver = new TabRefreshReceiver2();
        // Paired with the unregister in onDestroyView; the receiver also unregisters itself when
        // it fires.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(tabRefreshReceiver, new IntentFilter("REFRESH"));
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
            width = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A one-element array lets the posted runnable flip the flag, which a captured local
        // variable could not.
        boolean[] upDownScroll = {false};
        HomeActivity.user.setText(ConfigSetting.user_name);
        SharedPreferences preferences = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        String me_custom_value = preferences.getString("me_custom_value","");
        // For the "Me" user, a custom name saved in preferences replaces the label when one is
        // stored.
        if (ConfigSetting.user_name.equalsIgnoreCase("Me") && !me_custom_value.equalsIgnoreCase(""))
            HomeActivity.user.setText(me_custom_value);
        final ScrollView scrollview = view.findViewById(R.id.scroll_calender);
        // The shared scroll button toggles between the top and bottom of the calendar page, and
        // its icon shows the direction of the next tap.
        HomeActivity.scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting waits for the ScrollView's pending layout before scrolling.
                scrollview.post(new Runnable() {
                    @Override
                    public void run() {
                        if (upDownScroll[0]) {
                            upDownScroll[0] = false;
                            scrollview.fullScroll(ScrollView.FOCUS_UP);
                            HomeActivity.scroll.setBackgroundResource(R.drawable.ic_click_down);
                        } else {
                            upDownScroll[0] = true;
                            scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                            HomeActivity.scroll.setBackgroundResource(R.drawable.ic_click_up);
                        }
                    }
                });
            }
        });
        recyclerView = view.findViewById(R.id.calendar_quantity_recyclerView);
        calendarQtyAdapter = new CalendarQtyAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Scrolling is left to the outer ScrollView; the list's height is set in
        // setCustomResourceForDates to show every row.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(calendarQtyAdapter);
        linearLayout = view.findViewById(R.id.quantity_view);
        lin_calendar1 = view.findViewById(R.id.calendar1);

        // Clears selection state from any earlier view so a stale date or list is not passed on.
        calendarArrayList.clear();
        medicineArrayList.clear();
        CalendarDate = "";
        listHashMap.clear();

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        caldroidFragment = new CaldroidSampleCustomFragment();

        // After a configuration change Caldroid restores its own state from the key saved in
        // onSaveInstanceState; otherwise it is built from arguments.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = calendar;
            if (cal == null)
                cal = Calendar.getInstance();

            args.putBoolean("squareTextViewCell", false);
            // Calendar.MONTH is zero-based, so 1 is added for Caldroid's 1-12 month argument.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", false);
            // If the setting cannot be read, for instance when the settings list is empty, the
            // exception is caught and Caldroid keeps its default week start.
            try {
                args.putInt("startDayOfWeek", getStartOfWeek());
            } catch (Exception e) {
                e.printStackTrace();
            }
            caldroidFragment.setArguments(args);
        }
        SimpleDateFormat format = new SimpleDateFormat("MMM yyyy");
        // Splits the "MMM yyyy" text on its space into the abbreviated month name and the year.
        month = format.format(new Date()).split(" ")[0];
        year = format.format(new Date()).split(" ")[1];
        Calendar cal = Calendar.getInstance();
        int currentMonth = cal.get(Calendar.MONTH) + 1, currentYear = cal.get(Calendar.YEAR);
        getDataFromDb(currentMonth, currentYear, format.format(new Date()).split(" ")[0], format.format(new Date()).split(" ")[1]);

        // Puts Caldroid into the calendar1 container through the activity's fragment manager.
        FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(final Date date, View view) {
                HomeActivity.user.setText(ConfigSetting.user_name);
                calendarArrayList.clear();
                ArrayList<ScheduledMeds> medicineArraylist = new ArrayList<>();
                DateTime dateTime = getDateTime(date);
                SimpleDateFormat formatter2 = new SimpleDateFormat(DateUtil.getDateFormat());
                // Both fields receive the same text, the tapped date in DateUtil's date format.
                CalendarDate = formatter2.format(date).toString();
                addmedsCalender = formatter2.format(date).toString();
                Date date2 = new Date();
                ((HomeActivity) getActivity()).selected_date = date;
                // For a day in the map, navigation happens only when the list holds one or more
                // entries. A later date opens the daily view, and today or earlier opens Add/Edit.
                // Either way the list is passed on through calendarArrayList.
                if (listHashMap.containsKey(dateTime)) {
                    ArrayList<ScheduledMeds> list = listHashMap.get(dateTime);
                    if (list.size()>0) {
                        // date2 is the current moment, so this branch runs when the tapped date is
                        // later than now.
                        if (date2.before(date)) {
                            calendarArrayList.addAll(list);
                            ((HomeActivity) getActivity()).onFragmentSelected("View Daily Schedule");
                        } else {
                            calendarArrayList.addAll(list);
                            ((HomeActivity) getActivity()).onFragmentSelected("Add/Edit");
                        }

                    }
                } else {
                    try {
                        // CalendarDate is parsed back into a Date; if parsing fails the exception
                        // is caught and no screen is opened.
                        if (new Date().after(formatter2.parse(CalendarDate))) {
                            if (date2.before(date)) {
                                ((HomeActivity) getActivity()).onFragmentSelected("View Daily Schedule");
                            } else {
                                ((HomeActivity) getActivity()).onFragmentSelected("Add/Edit");

                            }

                        } else {
                            ((HomeActivity) getActivity()).onFragmentSelected("Add/Edit");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // The first call comes from the initial display. Its data is already loading when
                // it is the current month, otherwise that month is loaded here.
                boolean alreadyLoading = isFirstTime && month == currentMonth && year == currentYear;
                isFirstTime = false;
                if (!alreadyLoading) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy");
                        SimpleDateFormat format = new SimpleDateFormat("MMM yyyy");
                        // Builds the first day of the month as "01 MM yyyy"; month 3 becomes "01
                        // 03" followed by the year.
                        Date dt = sdf.parse("01 " + (month < 10 ? "0" + month : month + "") + " " + year + "");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dt);
                        Date date = calendar.getTime();
                        // Reformats that day as "MMM yyyy" so the fields and the queries get the
                        // same abbreviated month name and year as the first load.
                        CalendarFrag.this.month = format.format(date).split(" ")[0];
                        CalendarFrag.this.year = format.format(date).split(" ")[1];
                        getDataFromDb(month, year, format.format(date).split(" ")[0], format.format(date).split(" ")[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLongClickDate(Date date, View view) {

            }

            @Override
            public void onCaldroidViewCreated() {
            }

        };

        // Setup Caldroid
        caldroidFragment.setCaldroidListener(listener);


        TextView d_o_w = view.findViewById(R.id.textview);
        // Clears the preselected month so later view creations open on today's month unless it is
        // set again.
        calendar = null;
        ((HomeActivity) getActivity()).edit_med = null;
        ((HomeActivity) getActivity()).edit_med_id = 0;
        // The guide is shown until the "dialog_calendar_guide" preference holds a non-empty value.
        if (getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE).getString("dialog_calendar_guide","").equalsIgnoreCase(""))
            showCalendarGuide();
        return view;


    }

    /**
     * Shows a guide with basic and notes tabs. Checking or unchecking either box saves "done",
     * which stops the guide from showing again, and closes it; cancel only closes it, so it
     * appears again next time.
     */
    void showCalendarGuide() {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_calendar_guide);
        TextView basic = dialog.findViewById(R.id.txtbasic),notes = dialog.findViewById(R.id.txtnotes),cancel = dialog.findViewById(R.id.txtcancel);
        CheckBox ck_Basic = dialog.findViewById(R.id.chkHideCalendarGuideBasic),ck_Notes = dialog.findViewById(R.id.chkHideCalendarGuideNotes);
        SharedPreferences spf = getActivity().getSharedPreferences("MST",Context.MODE_PRIVATE);
        ck_Notes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = spf.edit();
                editor.putString("dialog_calendar_guide","done");
                // commit() writes synchronously, so the flag is stored before the dialog closes.
                editor.commit();
                dialog.dismiss();
            }
        });
        ck_Basic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = spf.edit();
                editor.putString("dialog_calendar_guide","done");
                editor.commit();
                dialog.dismiss();
            }
        });
        // The two text views act as tabs, each showing its own container and hiding the other.
        LinearLayout basic_container = dialog.findViewById(R.id.basic_container),notes_container = dialog.findViewById(R.id.notes_container);
        basic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notes_container.setVisibility(View.GONE);
                basic_container.setVisibility(View.VISIBLE);
            }
        });
        notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                basic_container.setVisibility(View.GONE);
                notes_container.setVisibility(View.VISIBLE);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tabRefreshReceiver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(tabRefreshReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key that onCreateView restores from.
        super.onSaveInstanceState(outState);

        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    /**
     * Lists the given schedules by medicine name in a single-choice dialog; the adapter is filled
     * in list order, so the clicked index selects the matching entry of alist. That entry is
     * appended to calendarArrayList and the Add/Edit screen opens.
     */
    void showAlert(final ArrayList<ScheduledMeds> alist) {

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);
        for (ScheduledMeds item : alist) {
            arrayAdapter.add(item.medicine.name);
        }
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle("Select Medicine :-");

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                calendarArrayList.add(alist.get(which));
                ((HomeActivity) getActivity()).onFragmentSelected("Add/Edit");
            }
        });
        builderSingle.show();
    }

    /**
     * Returns the current time in DateUtil's timestamp format, or an empty string if formatting
     * throws.
     */
    String getTimeStamp() {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DateUtil.getTimeStampFormat());
            return format.format(new Date()) + "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Parses yyyy-MM-dd text into a Calendar, or returns null if parsing fails.
     */
    Calendar getDate(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date NewDate = format.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(NewDate);
            return cal;
        } catch (Exception e) {
            new SimpleDateFormat(DateUtil.getTimeStampFormat());
            return null;
        }
    }

    /**
     * Maps the week_start value of the last settings row to a Calendar day constant for Caldroid.
     */
    int getStartOfWeek() {
        ArrayList<Setting> list = dataHelper.getSetting();
        // An empty settings list throws here; the caller in onCreateView catches it.
        String weekStart = list.get(list.size() - 1).week_start;
        int day = Calendar.SUNDAY;
        // Matching is exact and case-sensitive, and any other name falls back to Sunday.
        switch (weekStart) {
            case "Sunday":
                day = Calendar.SUNDAY;
                break;
            case "Monday":
                day = Calendar.MONDAY;
                break;
            case "Tuesday":
                day = Calendar.TUESDAY;
                break;
            case "Wednesday":
                day = Calendar.WEDNESDAY;
                break;
            case "Thursday":
                day = Calendar.THURSDAY;
                break;
            case "Friday":
                day = Calendar.FRIDAY;
                break;
            case "Saturday":
                day = Calendar.SATURDAY;
                break;
        }
        return day;
    }

    /**
     * On a "REFRESH" broadcast, rebuilds the fragment's view by detaching and reattaching it.
     * commit() only schedules that transaction, so the next line unregisters the receiver that got
     * this broadcast first; onCreateView then registers a new one on reattach. Every exception is
     * silently dropped.
     */
    private class TabRefreshReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .detach(CalendarFrag.this).attach(CalendarFrag.this).commit();
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(tabRefreshReceiver);
            } catch (Exception e) {

            }
        }
    }
}
