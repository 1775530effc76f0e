/*
 * Fills the medicine form either from a stored record or from the values that NewMedSlidePage left
 * in HomeActivity, and on Next saves it and moves to the schedule page. The record is looked up by
 * edit_med_id only when no new name is pending and edit_med is set. A missing record, or one
 * marked "D", clears edit_med, and the form then falls back to the pending values. The Next
 * listener creates a Medicine with defaults when none was loaded, copies the fields in, inserts or
 * updates it, and hands it on through edit_med and edit_med_id before switching pages.
 */
package com.valrivik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Medicine;
import com.valrivik.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The "Add Meds" page: a medicine's details. It starts a new medicine from what NewMedSlidePage
 * left in HomeActivity (new_medicine_name, nms_*, take_as_needed); without a new name it edits the
 * medicine HomeActivity.edit_med_id names (set with edit_med by the Record-Meds rows). Next saves the medicine and
 * goes on to its "Medicine Reminder Schedule", which saves the schedule.
 */
public class AddMeds extends Fragment {
    EditText edt_medicine_name, edt_dose_amount, edt_dose_per_day, edt_notes, edt_doctor, edt_rx_number;
    CheckBox chk_take_as_needed;
    Button btn_next;
    /**
     * Non-null only while an existing record is being edited; the Next listener uses it to choose
     * update over insert, and after an insert it holds the returned record.
     */
    public Medicine medicine = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_meds, container, false);
        final HomeActivity home = (HomeActivity) getActivity();
        final DataHelper dataHelper = new DataHelper(getActivity());
        HomeActivity.user.setText(ConfigSetting.user_name);

        edt_medicine_name = (EditText) rootView.findViewById(R.id.edt_medicine_name);
        edt_dose_amount = (EditText) rootView.findViewById(R.id.edt_dose_amount);
        edt_dose_per_day = (EditText) rootView.findViewById(R.id.edt_dose_per_day);
        edt_notes = (EditText) rootView.findViewById(R.id.edt_notes);
        edt_doctor = (EditText) rootView.findViewById(R.id.edt_doctor);
        edt_rx_number = (EditText) rootView.findViewById(R.id.edt_rx_number);
        chk_take_as_needed = (CheckBox) rootView.findViewById(R.id.chk_take_as_needed);
        btn_next = (Button) rootView.findViewById(R.id.btn_next);

        // A name handed on by NewMedSlidePage starts a new medicine, even while edit_med is set.
        if (home.new_medicine_name.equalsIgnoreCase("") && home.edit_med != null) {
            // As on the schedule page, the record is read fresh by edit_med_id.
            Medicine found = dataHelper.getMedicineById(home.edit_med_id);
            // A record marked "D" in Extra is not edited and is treated as not found.
            if (found != null && !"D".equals(found.Extra)) {
                medicine = found;
                edt_medicine_name.setText(medicine.name);
                edt_dose_amount.setText(medicine.does_amount);
                edt_dose_per_day.setText(medicine.does_per_day);
                edt_notes.setText(medicine.medicine_notes);
                edt_doctor.setText(medicine.doctor);
                edt_rx_number.setText(medicine.rx_number);
                // Stored as "yes" or "no"; any other value leaves the box unchecked.
                chk_take_as_needed.setChecked("yes".equalsIgnoreCase(medicine.take_as_needed));
            } else {
                // With edit_med cleared, the page acts as a new-medicine form and is filled by the
                // branch below.
                home.edit_med = null;
            }
        }
        // Reached both for a new medicine and after a failed lookup; in both cases the pending
        // nms_* values fill the form.
        if (medicine == null) {
            edt_medicine_name.setText(home.new_medicine_name);
            edt_dose_amount.setText(home.nms_dose_amount);
            edt_dose_per_day.setText(home.nms_dose_per_day);
            edt_notes.setText(home.nms_medicine_note);
            edt_doctor.setText(home.nms_doctor);
            edt_rx_number.setText(home.nms_rx_number);
            chk_take_as_needed.setChecked(home.take_as_needed);
        }

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edt_medicine_name.getText().toString();
                // A blank name is refused, as on NewMedSlidePage.
                if (name.trim().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Please enter medicine name", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Decided on each click; after the first insert medicine is set, so a second click
                // on the same page updates that record instead of inserting another.
                boolean is_new = medicine == null;
                if (is_new) {
                    medicine = new Medicine();
                    medicine.uid = ConfigSetting.id;
                    // created_date follows the app's current date format from DateUtil.
                    medicine.created_date = new SimpleDateFormat(DateUtil.getDateFormat()).format(new Date());
                    // These defaults apply only to a new record; an edited medicine keeps its
                    // stored stop, schedule and repeat.
                    medicine.stop = 183;
                    medicine.schedule = "N";
                    medicine.medicine_repeat = "Daily,Forever";
                }
                medicine.name = name;
                medicine.does_amount = edt_dose_amount.getText().toString();
                // The schedule page reads does_per_day as a number.
                medicine.does_per_day = edt_dose_per_day.getText().toString().equalsIgnoreCase("") ? "1" : edt_dose_per_day.getText().toString();
                medicine.medicine_notes = edt_notes.getText().toString();
                medicine.doctor = edt_doctor.getText().toString();
                medicine.rx_number = edt_rx_number.getText().toString();
                medicine.take_as_needed = chk_take_as_needed.isChecked() ? "yes" : "no";
                if (is_new) {
                    // The returned record is kept so that medicine.id is the new row's id, which
                    // is handed to HomeActivity below.
                    medicine = dataHelper.insertMedicineOnly(medicine, "");
                } else {
                    // The update is keyed by the record's id passed as a string.
                    dataHelper.updateMedicineOnly(medicine, String.valueOf(medicine.id), "");
                }
                // Clearing the pending name makes a later visit to this page load edit_med_id
                // instead of starting another new medicine.
                home.new_medicine_name = "";
                home.edit_med = medicine;
                home.edit_med_id = medicine.id;
                home.highlightMainMenu("AddMeds");
                home.onFragmentSelected("Medicine Reminder Schedule");
            }
        });
        return rootView;
    }
}
