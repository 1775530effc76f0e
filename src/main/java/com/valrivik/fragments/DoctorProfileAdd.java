/*
 * Form that adds one doctor record and then returns to the doctor list. The save button checks
 * only that a name was entered and starts asyncSaveDoctor. That task shows a non-cancelable
 * progress dialog, builds the column values from the fields, resets the primary flag first when
 * the switch is on, inserts the row and stores its id in HomeActivity.selected_doctor_id.
 * onPostExecute closes the dialog and switches to "Doctors"; the back button switches there
 * without saving.
 */
package com.valrivik.fragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Form for adding one doctor ("Doctor Add"): text fields and a primary switch. The record is
 * inserted through DataHelper in a background task, then the new doctor is shown in "Doctors".
 */
public class DoctorProfileAdd extends Fragment {

    /**
     * Created once per view; it is shown in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog progressDialog;
    TextView backBtn;
    DataHelper dataHelper;
    EditText doctor_name, specialty, email, phone, address, city, state, zip_code, notes;
    /**
     * When checked, the new doctor is saved as the primary one.
     */
    Switch sw;
    RelativeLayout saveDoctor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View relativeLayout = inflater.inflate(R.layout.fragment_doctor_profile_add, container, false);
        progressDialog = new ProgressDialog(getActivity());
        dataHelper = new DataHelper(getActivity());
        doctor_name = (EditText) relativeLayout.findViewById(R.id.doctor_name);
        specialty = (EditText) relativeLayout.findViewById(R.id.specialty);
        email = (EditText) relativeLayout.findViewById(R.id.email);
        phone = (EditText) relativeLayout.findViewById(R.id.phone);
        address = (EditText) relativeLayout.findViewById(R.id.address);
        city = (EditText) relativeLayout.findViewById(R.id.city);
        state = (EditText) relativeLayout.findViewById(R.id.state);
        zip_code = (EditText) relativeLayout.findViewById(R.id.zip_code);
        notes = (EditText) relativeLayout.findViewById(R.id.notes);
        backBtn = (TextView) relativeLayout.findViewById(R.id.backBtn);
        saveDoctor = (RelativeLayout) relativeLayout.findViewById(R.id.saveDoctor);
        sw = (Switch) relativeLayout.findViewById(R.id.switch1);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).onFragmentSelected("Doctors");
            }
        });

        saveDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty name is refused; every other field may be left blank.
                if (doctor_name.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Doctor name is required.", Toast.LENGTH_SHORT).show();
                } else {
                    new asyncSaveDoctor().execute();
                }
            }
        });
        return relativeLayout;
    }

    private class asyncSaveDoctor extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setMessage("Adding doctor...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            ContentValues cv = new ContentValues();
            cv.put("doctor_name", doctor_name.getText().toString());
            cv.put("specialty", specialty.getText().toString());
            cv.put("email", email.getText().toString());
            cv.put("phone", phone.getText().toString());
            cv.put("address", address.getText().toString());
            cv.put("city", city.getText().toString());
            cv.put("state", state.getText().toString());
            cv.put("zip_code", zip_code.getText().toString());
            cv.put("notes", notes.getText().toString());

            // The primary flag is stored as "1" or "0". resetDoctorPrimary runs before the insert,
            // so it runs before the new "1" row exists.
            if (sw.isChecked()) {
                cv.put("is_primary", "1");
                dataHelper.resetDoctorPrimary();
            } else
                cv.put("is_primary", "0");

            // Created and modified dates get the same minute-precision timestamp in MM-dd-yyyy
            // HH:mm form.
            String strCurrentDate = new SimpleDateFormat("MM-dd-yyyy HH:mm").format(Calendar.getInstance().getTime());
            cv.put("date_created", strCurrentDate);
            cv.put("date_modified", strCurrentDate);
            // No image is attached here, so both image columns start out empty.
            cv.put("image_filename", "");
            cv.put("image", "");

            // saveNewDoctor returns the new row's id, which is narrowed to int for
            // selected_doctor_id below.
            long id = dataHelper.saveNewDoctor(cv);

            ((HomeActivity) getActivity()).selected_doctor_id = (int) id;

            // The result is always true, and onPostExecute does not read it.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The dialog is dismissed only if it is still showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            ((HomeActivity) getActivity()).toastMessage("Doctor added successfully");

            ((HomeActivity) getActivity()).onFragmentSelected("Doctors");
        }
    }
}
