/*
 * Shows one user's scheduled medicines for a day in a list and offers a quick-entry dialog for
 * logging other medicines as taken. setUpView picks the day: when CalendarFrag holds calendar
 * entries or a non-empty CalendarDate, the calendar query is used; otherwise the query uses the
 * HomeActivity header date. The dialog reloads its medicines on each open. Each row's checkbox
 * sets or restores that medicine's status, and medicineTaken saves every entry marked "T" with the
 * dialog's time text. CalendarFrag.CalendarDate is shared static state, cleared in onStop and
 * after saving.
 */
package com.valrivik.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.adapter.ViewDailyScheduleAdapter;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.Notes;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.modules.Setting;
import com.valrivik.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ViewDailySchedule extends Fragment {
    int color2;
    DataHelper dataHelper;
    View view;
    TextView instruction;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    EditText new_amount;
    /**
     * Static, so the loaded schedule is shared by every instance of this fragment; setUpView
     * empties it and then replaces it with a new query result each time the view is built.
     */
    public static ArrayList<ScheduledMeds> medicineArrayList = new ArrayList<ScheduledMeds>();

    RelativeLayout title_bar4;
    TextView txt_notes;

    private final int SPEECH_REQUEST_NEW_DOSE_AMOUNT = 11;
    private final int SPEECH_REQUEST_NEW_QUANTITY = 22;
    TextView txt_quick_entry, txt_time;
    /**
     * Created once and reused across opens; each open sets its content view again, so views from
     * an earlier open are not kept.
     */
    Dialog showEnterMedsDialog = null;
    /**
     * Candidate medicines for the quick-entry dialog; the row checkboxes edit each entry's status
     * field in place, and medicineTaken reads those fields back.
     */
    ArrayList<Medicine> chooseMedicineArrayList = new ArrayList<Medicine>();

    ViewDailyScheduleAdapter ViewDailyScheduleAdapter;

    public ViewDailySchedule() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_view_daily_schedule, container, false);
        dataHelper = new DataHelper(getActivity());

        // dataHelper must be set before this call, because setUpView runs the schedule query
        // through it.
        setUpView(view);
        progressDialog = new ProgressDialog(getActivity());

        dataHelper = new DataHelper(getActivity());
        arrayListSetting = dataHelper.getSetting();

        ArrayList<Notes> arrayListNotes = new ArrayList<>();
        // txt_notes is looked up inside setUpView, so this must run after that call; only the last
        // note returned for the header date is shown, and with no notes the view keeps its layout
        // text.
        arrayListNotes = dataHelper.getNotes(QueryBuilder.notes_query(((HomeActivity) getActivity()).getHeaderDate()));
        if (arrayListNotes.size() > 0) {
            txt_notes.setText(arrayListNotes.get(arrayListNotes.size() - 1).notes);
        }


        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clearing the shared calendar date means the next view falls back to the header date
        // unless the calendar sets a date again.
        CalendarFrag.CalendarDate = "";
    }

    void setUpView(View view) {
        // Empties the list left by any earlier view before a new query result replaces it below.
        medicineArrayList.clear();
        instruction = (TextView) view.findViewById(R.id.instructuin_add_edit);
        title_bar4 = (RelativeLayout) view.findViewById(R.id.title_bar);

        // Example: arriving from the calendar with CalendarDate set, the calendar query runs with
        // that date, an empty third argument and "P"; with no calendar entries and an empty date,
        // the header date is used instead.
        if (CalendarFrag.calendarArrayList.size() > 0 || (!CalendarFrag.CalendarDate.equalsIgnoreCase(""))) {
            medicineArrayList =dataHelper.getScheduleForToday(QueryBuilder.getCalendarViewDailySchedule(ConfigSetting.id,CalendarFrag.CalendarDate,"","P"));
            // Clearing the entries means a later rebuild takes this branch only while CalendarDate
            // is still non-empty.
            CalendarFrag.calendarArrayList.clear();

        } else {
            medicineArrayList =dataHelper.getScheduleForToday(QueryBuilder.getViewDailySched(ConfigSetting.id, ((HomeActivity) getActivity()).getHeaderDate()));
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.addEdit_recyclerView);

        try {
            // An empty schedule replaces the instruction text with a prompt to add medicines
            // first.
            if (medicineArrayList.size() < 1) {
                instruction.setText(" (You must first Add Meds before you can log or edit medications taken) ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewDailyScheduleAdapter = new ViewDailyScheduleAdapter(getActivity(), medicineArrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(ViewDailyScheduleAdapter);

        // Shows the current user name in the activity header; for the user "Me", a non-empty value
        // stored under me_custom_value in the "MST" preferences is shown instead.
        HomeActivity.user.setText(ConfigSetting.user_name);
        SharedPreferences sharedPreferences1 = getActivity().getSharedPreferences("MST", 0);
        String Me_CustomValue = sharedPreferences1.getString("me_custom_value", "");

        if (ConfigSetting.user_name.equalsIgnoreCase("Me") && (!(Me_CustomValue.equalsIgnoreCase("")))){
            HomeActivity.user.setText(Me_CustomValue);
        }

        txt_notes = (TextView) view.findViewById(R.id.txt_notes);
        txt_quick_entry = (TextView) view.findViewById(R.id.quick_entry);
        txt_quick_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterMedsDialog();
            }
        });
    }

    /**
     * Opens the quick-entry dialog: fills the time field with the current time in DateUtil's
     * format, reloads candidate medicines for the header date, adds one row per medicine, and
     * wires the close, add-meds and record buttons.
     */
    protected void showEnterMedsDialog() {
        if (showEnterMedsDialog == null) {
            showEnterMedsDialog = new Dialog(getActivity());
        }

        showEnterMedsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Setting the content view on each open inflates the layout again, so rows from an earlier
        // open are gone before EnterMedsList adds the new ones.
        showEnterMedsDialog.setContentView(R.layout.dialog_enter_meds);
        Button btn_dialog_close = (Button) showEnterMedsDialog.findViewById(R.id.btn_dialog_close);

        TextView txt_add_meds = (TextView) showEnterMedsDialog.findViewById(R.id.txt_add_meds);

        //underline txt_time
        txt_time = (TextView) showEnterMedsDialog.findViewById(R.id.txt_time);
        txt_time.setPaintFlags(txt_time.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtil.getTimeFormat());
        Date currentDate = new Date();
        // This text is what medicineTaken passes when saving, so it becomes the recorded time.
        txt_time.setText(simpleDateFormat.format(currentDate).toString());

        txt_add_meds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the page switch, so it does not stay open over
                // the Add Meds page.
                showEnterMedsDialog.dismiss();
                ((HomeActivity) getActivity()).onFragmentSelected("Add Meds");
            }
        });

        Button record_medicine_taken = (Button) showEnterMedsDialog.findViewById(R.id.record_medicine_taken);
        LinearLayout enter_meds_layout = (LinearLayout) showEnterMedsDialog.findViewById(R.id.enter_meds_layout);
        // Cleared and reloaded on every open, so status changes made on earlier opens do not
        // carry over to this one.
        chooseMedicineArrayList.clear();
        if (chooseMedicineArrayList.size()<=0) {
            chooseMedicineArrayList = dataHelper.getMedicine(QueryBuilder.getChooseAnother(ConfigSetting.id, ((HomeActivity) getActivity()).getHeaderDate()));
        }

        EnterMedsList(enter_meds_layout);


        btn_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterMedsDialog.dismiss();
            }
        });


        record_medicine_taken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                medicineTaken();
            }
        });

        showEnterMedsDialog.show();
    }

    /**
     * Appends one row per candidate medicine, in list order, to the dialog's layout.
     */
    void EnterMedsList(LinearLayout enter_meds_layout) {
        for (int i = 0; i < chooseMedicineArrayList.size(); i++) {
            enter_meds_layout.addView(getEnterMedsView(chooseMedicineArrayList.get(i), i));

        }
    }

    /**
     * Shared by every row listener; each check overwrites both fields before comparing them.
     */
    Date dateHeader, currentDate;

    /**
     * Builds one dialog row. A medicine with status "C" shows its stored dose quantity; any other
     * status shows 1 and sets dose_qty to 1. Checking the box compares the medicine's created date
     * with today at day precision, and unchecking restores the status the row started with.
     */
    View getEnterMedsView(final Medicine medicine, int index) {
        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater2.inflate(R.layout.list_enter_meds, null, false);

        final CheckBox name = (CheckBox) rowView.findViewById(R.id.medsName);
        TextView dosage = (TextView) rowView.findViewById(R.id.dosage);
        TextView schedule = (TextView) rowView.findViewById(R.id.schedule);
        final TextView amount = (TextView) rowView.findViewById(R.id.amount);

        final String originalStatus = medicine.status;
        name.setText(medicine.name);
        dosage.setText("" + medicine.does_amount);
        schedule.setText(medicine.start_time);
        if (medicine.status.equalsIgnoreCase("C")) {
            amount.setText("" + medicine.dose_qty);
        } else {
            amount.setText("1");
            medicine.dose_qty = 1;
        }
        name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    medicine.status = originalStatus;
                    return;
                }
                String startDate_header = medicine.created_date;

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy");

                //get created date of the selected medicine
                try {
                    dateHeader = simpleDateFormat.parse(startDate_header);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar c = Calendar.getInstance();

                SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy");
                // Formatting today and parsing it back drops the time of day, so a medicine
                // created earlier today compares equal to today rather than before it.
                String currentDate_system = df.format(c.getTime());

                try {
                    currentDate = simpleDateFormat.parse(currentDate_system);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Example: a medicine created two days ago is before today, so its status becomes
                // "T"; one created tomorrow shows the toast and keeps its status, so medicineTaken
                // skips it.
                if (dateHeader.before(currentDate)) // If the orignal date is before current date
                {
                    medicine.status = "T";

                } else if (currentDate.equals(dateHeader)) { //If both dates are equal
                    medicine.status = "T";
                } else {
                    Toast.makeText(getActivity(), "You can't take medicines in future date scheduled.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return rowView;
    }

    /**
     * Saves every candidate whose status is "T", using the dialog's time text and the shared
     * calendar date, then moves the activity to the Record Meds Taken page with TimeTaken
     * highlighted.
     */
    private void medicineTaken() {

        for(Medicine medicine:chooseMedicineArrayList)
        {
            if(medicine.status.equalsIgnoreCase("T"))
            {
                dataHelper.setOtherMedicineTaken(medicine,txt_time.getText().toString(),CalendarFrag.CalendarDate);
            }
        }
        showEnterMedsDialog.dismiss();
        // Cleared only after the loop, because each save call above still reads the date.
        CalendarFrag.CalendarDate="";
        ((HomeActivity) getActivity()).onFragmentSelected("Record Meds Taken");
        ((HomeActivity) getActivity()).highlightMainMenu("TimeTaken");

    }
    ArrayList<Setting> arrayListSetting = new ArrayList<>();



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the soft keyboard once the fragment's view exists; getView() has a value here
        // because onCreateView has already returned one.
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
}
