/*
 * Shows the selected user's medication schedule for the header date in a list and lets the user
 * record extra doses through a quick-entry dialog. onCreateView builds the list through setUpView,
 * then shows the last note saved for that date. The quick-entry dialog builds one row per medicine
 * in chooseMedicineArrayList. Ticking a row, or editing its dosage or amount, changes that same
 * Medicine object, so the state carries over when the dialog is closed and reopened. Recording
 * taken passes every ticked medicine, the chosen time and CalendarFrag.CalendarDate to dataHelper,
 * then clears that date and switches to the taken-meds screen.
 */
package com.valrivik.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.adapter.AddEditAdapter;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.Notes;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.modules.Setting;
import com.valrivik.utils.DateUtil;
import com.valrivik.utils.KeyBordUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddEdit extends Fragment {


    View view;
    DataHelper dataHelper;
    RecyclerView recyclerView;
    AddEditAdapter addEditAdapter;
    TextView instruction;
    RelativeLayout title_bar4;
    TextView userName;
    ProgressDialog progressDialog;
    /**
     * Settings rows from dataHelper; only the last row's color2 is read.
     */
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    int color2;
    TextView txt_quick_entry, txt_notes;
    /**
     * Built on first use and then reused; each showEnterMedsDialog call resets its content view,
     * so the rows are rebuilt rather than stacked on earlier ones.
     */
    Dialog showEnterMedsDialog = null;
    /**
     * Medicines offered in the quick-entry dialog. The list is loaded only while it is empty, so
     * ticks and edits made to its elements carry over between openings of the dialog.
     */
    ArrayList<Medicine> chooseMedicineArrayList = new ArrayList<>();
    /**
     * Time label of the quick-entry dialog now on screen; medicineTaken reads its text as the time
     * the doses were taken.
     */
    TextView txt_time;
    /**
     * Set from a ticked row's created_date and compared with currentDate, which is today with the
     * time of day dropped.
     */
    Date dateHeader;
    Date currentDate;
    /**
     * Public and static, so the list outlives this fragment; setUpView empties it and then points
     * it at a fresh list from the database.
     */
    public static ArrayList<ScheduledMeds> medicineArrayList = new ArrayList<>();
    private final int SPEECH_REQUEST_NEW_DOSE_AMOUNT = 11;
    private final int SPEECH_REQUEST_NEW_QUANTITY = 22;


    public AddEdit() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_add_edit, container, false);



        dataHelper = new DataHelper(getActivity());
        // setUpView must run first, because it binds txt_notes, which is filled further down.
        setUpView(view);

        progressDialog = new ProgressDialog(getActivity());

        dataHelper = new DataHelper(getActivity());
        arrayListSetting = dataHelper.getSetting();
        try {
            // Takes color2 from the last settings row; an empty list or an unparsable colour
            // string throws, is caught, and leaves color2 as it was.
            color2 = Color.parseColor(arrayListSetting.get(arrayListSetting.size() - 1).color2.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<Notes> notesArrayList = new ArrayList<>();
        // Fetches the notes for the header date and shows only the last one; with no notes,
        // txt_notes is left untouched.
        notesArrayList = dataHelper.getNotes(QueryBuilder.notes_query(((HomeActivity) getActivity()).getHeaderDate()));

        if (notesArrayList.size() > 0) {
            txt_notes.setText(notesArrayList.get(notesArrayList.size() - 1).notes);
        }

        return view;

    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the calendar hand-off date when the screen stops, so setUpView and medicineTaken
        // on a later visit see no calendar date unless CalendarFrag sets one again.
        CalendarFrag.CalendarDate = "";
    }

    //All Set up
    void setUpView(View view) {
        // Empties the shared list before it is refilled.
        medicineArrayList.clear();
        instruction = view.findViewById(R.id.instructuin_add_edit);
        title_bar4 = view.findViewById(R.id.title_bar);
        // Both branches end by loading the schedule for the user in ConfigSetting.id and the
        // header date. The calendar branch also empties CalendarFrag.calendarArrayList, so that
        // hand-off is consumed only once.
        if (CalendarFrag.calendarArrayList.size() > 0 || !CalendarFrag.CalendarDate.equalsIgnoreCase("")) {
            medicineArrayList.addAll(CalendarFrag.calendarArrayList);
            CalendarFrag.calendarArrayList.clear();
            medicineArrayList = dataHelper.getScheduleForToday(QueryBuilder.getAddEdit(ConfigSetting.id, ((HomeActivity) getActivity()).getHeaderDate()));
        } else {
            medicineArrayList = dataHelper.getScheduleForToday(QueryBuilder.getAddEdit(ConfigSetting.id, ((HomeActivity) getActivity()).getHeaderDate()));
        }

        recyclerView = view.findViewById(R.id.addEdit_recyclerView);
        try {
            // An empty schedule shows the hint; the adapter is still attached below, just with no
            // rows.
            if (medicineArrayList.size() < 1) {
                instruction.setText(" (You must first Add Meds before you can log or edit medications taken) ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addEditAdapter = new AddEditAdapter(getActivity(), medicineArrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(addEditAdapter);
        // Shows the current user's name in the activity header. For the user named "Me", a
        // non-empty custom name saved in the "MST" preferences replaces it.
        HomeActivity.user.setText(ConfigSetting.user_name);
        SharedPreferences spref = getActivity().getSharedPreferences("MST",Context.MODE_PRIVATE);
        String custonName = spref.getString("me_custom_value","");
        if (ConfigSetting.user_name.equalsIgnoreCase("Me") && !custonName.equalsIgnoreCase("")) {
            HomeActivity.user.setText(custonName);
        }
        txt_notes = (TextView) view.findViewById(R.id.txt_notes);
        //Show quick Entry Dialog
        txt_quick_entry = view.findViewById(R.id.quick_entry);
        txt_quick_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterMedsDialog();
            }
        });
    }


    //showEnterMedsDialog
    protected void showEnterMedsDialog() {
        // Keeps a single Dialog instance; its content is reset below on every call.
        if (showEnterMedsDialog == null)
            showEnterMedsDialog = new Dialog(getActivity());
        showEnterMedsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Setting the content view again yields a fresh enter_meds_layout, so EnterMedsList adds
        // its rows to an empty layout each time.
        showEnterMedsDialog.setContentView(R.layout.dialog_enter_meds);
        Button btnClose = (Button) showEnterMedsDialog.findViewById(R.id.btn_dialog_close);
        TextView txt_add_meds = (TextView) showEnterMedsDialog.findViewById(R.id.txt_add_meds);
        txt_time = (TextView) showEnterMedsDialog.findViewById(R.id.txt_time);
        txt_time.setPaintFlags(txt_time.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The time is reset to the current clock, in the app's time format, whenever the dialog
        // opens. A time picked earlier is lost after an edit dialog reopens this one.
        SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getTimeFormat());
        String datee = sdf.format(new Date()).toString();
        txt_time.setText(datee);

        txt_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(txt_time);
            }
        });
        txt_add_meds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before switching to the Add Meds screen.
                showEnterMedsDialog.dismiss();
                ((HomeActivity) (getActivity())).onFragmentSelected("Add Meds");
            }
        });

        Button btnTaken = showEnterMedsDialog.findViewById(R.id.record_medicine_taken);
        LinearLayout meds_layout = (LinearLayout) showEnterMedsDialog.findViewById(R.id.enter_meds_layout);

        // Read only while the list is empty, so the edited Medicine objects are reused on reopen;
        // the query uses the user id and the header date.
        if (chooseMedicineArrayList.size() <= 0) {
            chooseMedicineArrayList = dataHelper.getMedicine(QueryBuilder.getChooseAnother(ConfigSetting.id, ((HomeActivity) getActivity()).getHeaderDate()));
        }
        EnterMedsList(meds_layout);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterMedsDialog.dismiss();

            }
        });
        btnTaken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                medicineTaken();
            }
        });
        showEnterMedsDialog.show();

    }

    //add Enter Meds List
    void EnterMedsList(LinearLayout ll) {
        // Adds one row per medicine, in list order.
        for (int i = 0; i < chooseMedicineArrayList.size(); i++) {
            View inflatedLayout = getEnterMedsView(chooseMedicineArrayList.get(i), i);
            ll.addView(inflatedLayout);
        }
    }

    //get EnterMeds View
    View getEnterMedsView(final Medicine medicine, int i) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_enter_meds, null, false);
        CheckBox medsNameChcek = (CheckBox) view.findViewById(R.id.medsName);
        TextView dosage = (TextView) view.findViewById(R.id.dosage);
        TextView schedule = (TextView) view.findViewById(R.id.schedule);
        TextView amount = (TextView) view.findViewById(R.id.amount);

        medsNameChcek.setText(medicine.name);
        dosage.setText(medicine.does_amount + "");
        schedule.setText(medicine.start_time);

        // "C" (an amount saved or a row unticked) and "T" (ticked) keep the amount set on an
        // earlier build or save; any other status shows 1 and also writes 1 into dose_qty.
        if (medicine.status.equalsIgnoreCase("C") || medicine.status.equalsIgnoreCase("T")) {
            amount.setText(medicine.dose_qty + "");
        } else {
            amount.setText("1");
            medicine.dose_qty = 1;

        }
        dosage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quick-entry dialog closes before the edit dialog opens. The edit dialog
                // reopens it on save or close, which rebuilds this row with the new value.
                showEnterMedsDialog.dismiss();
                showEditAmountDialog(medicine, "dosage");
            }
        });
        amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterMedsDialog.dismiss();
                showEditAmountDialog(medicine, "amount");
            }
        });

        // A rebuilt row shows the tick its medicine still carries, so what is recorded is what is
        // shown.
        medsNameChcek.setChecked(medicine.status.equalsIgnoreCase("T"));
        // The listener is attached after setChecked, so restoring the tick on a rebuilt row does
        // not itself change status.
        medsNameChcek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking leaves the row's amount as shown ("C") and drops it from medicineTaken.
                if (!isChecked) {
                    medicine.status = "C";
                    return;
                }
                // created_date must be in "MMM dd yyyy" form for the comparison below.
                String medString = medicine.created_date;
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");
                try {
                    dateHeader = new Date(dateFormat.parse(medString).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Formatting today and parsing it back drops the time of day, so a medicine
                // created today compares equal to currentDate rather than before it.
                final Calendar cal = Calendar.getInstance();
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("MMM dd yyyy");
                medString = dateFormat1.format(cal.getTime());
                try {
                    currentDate = new Date(dateFormat1.parse(medString).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Today or earlier marks the medicine "T" so medicineTaken records it; a future
                // date only shows a toast and leaves status unchanged.
                if (dateHeader.before(currentDate)) {
                    medicine.status = "T";
                } else if (currentDate.equals(dateHeader)) {
                    medicine.status = "T";
                } else {
                    Toast.makeText(getActivity(), "You can't take medicines in future date scheduled.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }


    //show Edit Dialog
    private void showEditAmountDialog(Medicine medicine, final String value) {

        // A new Dialog is built each time; only the quick-entry dialog is reused.
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_enter_meds_change_amount);

        //Dialog Component
        Button btnClose = (Button) dialog.findViewById(R.id.btn_dialog_close);
        Button btnSave = (Button) dialog.findViewById(R.id.btn_save_amount);
        TextView enter_user_name = (TextView) dialog.findViewById(R.id.txt_Enter_user_name);
        // Stored in the new_amount field so the save listener reads this dialog's input.
        new_amount = (EditText) dialog.findViewById(R.id.new_dose_amount);

        // For "dosage" the field holds the does_amount text. Otherwise it holds dose_qty, so a row
        // that showed the default 1 opens here as 1.0.
        if (value == "dosage") {
            enter_user_name.setText("Enter new Dosage");
            new_amount.setText(medicine.does_amount);
        } else {
            new_amount.setText(String.valueOf(medicine.dose_qty));
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without saving hides the keyboard and reopens the quick-entry dialog,
                // leaving the medicine as it was.
                dialog.dismiss();
                KeyBordUtils.hideSoftKeyboard(getActivity());
                showEnterMedsDialog();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field, Save does nothing and the dialog stays open.
                if (new_amount.getText().toString().length() > 0) {
                    KeyBordUtils.hideSoftKeyboard(getActivity());
                    if (value == "dosage") {
                        medicine.does_amount = new_amount.getText().toString();
                    } else {
                        try {
                            // Any text Float.parseFloat accepts is kept; for example, "2.5" gives
                            // 2.5. Anything else shows the toast and returns with the dialog still
                            // open and nothing saved.
                            medicine.dose_qty = Float.parseFloat(new_amount.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(getActivity(), "Please add dose amount", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Status "C" makes the rebuilt row show the saved dose_qty unticked, so a
                    // medicine that was ticked must be ticked again to be recorded.
                    medicine.status = "C";
                    // Writes the change through dataHelper before the quick-entry dialog is
                    // rebuilt from the same object.
                    dataHelper.updateMedicineOnly(medicine, "", "");
                    dialog.dismiss();
                    showEnterMedsDialog();
                    Toast.makeText(getActivity(), "New amount added successfully", Toast.LENGTH_SHORT).show();
                }
            }

        });
        dialog.show();


    }

    /**
     * Shared with the save listener, which reads the EditText of the edit dialog most recently
     * opened.
     */
    EditText new_amount;


    private void showTimeDialog(final TextView txt_time) {

        // The picker opens at the current hour and minute, in 12-hour mode because of the false
        // argument.
        final Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog;
        timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String min;
                String AM_PM;
                // Converts the 24-hour result to 12-hour text: 0 becomes 12 AM, 12 stays 12 PM,
                // and 13 becomes 1 PM.
                if (selectedHour > 12) {
                    selectedHour -= 12;
                    AM_PM = "PM";
                } else if (selectedHour == 0) {
                    selectedHour += 12;
                    AM_PM = "AM";
                } else if (selectedHour == 12) {
                    AM_PM = "PM";
                } else {
                    AM_PM = "AM";
                }
                // Pads minutes to two digits, so 7 h 5 min reads "7:05 AM" rather than "7:5 AM";
                // only this label changes, and medicineTaken reads it.
                if (selectedMinute < 10) {
                    min = "0" + selectedMinute;
                } else {
                    min = String.valueOf(selectedMinute);
                }

                txt_time.setText("" + selectedHour + ":" + min + " " + AM_PM);
            }
        }, hour, minute, false);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();

    }

    //Medicine Taken
    private void medicineTaken() {
        // Records only rows with status "T". Each one gets the same time text from txt_time and
        // the same CalendarFrag date.
        for (Medicine medicine : chooseMedicineArrayList) {
            if (medicine.status.equalsIgnoreCase("T")) {
                dataHelper.setOtherMedicineTaken(medicine, txt_time.getText().toString(), CalendarFrag.CalendarDate);
            }
        }
        showEnterMedsDialog.dismiss();
        // Cleared only after the loop has passed the date to dataHelper.
        CalendarFrag.CalendarDate = "";
        ((HomeActivity) (getActivity())).onFragmentSelected("Record Meds Taken");
        ((HomeActivity) (getActivity())).highlightMainMenu("TimeTaken");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides any soft keyboard still open when this screen appears.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

    }
}
