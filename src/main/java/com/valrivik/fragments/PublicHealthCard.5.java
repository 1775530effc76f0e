package com.valrivik.fragments;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.valrivik.R;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Doctor;
import com.valrivik.modules.HealthFacility;
import com.valrivik.modules.SurgeryHistory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows the health card as a stack of section cards inside collector_layout. Each section's slot
 * is kept as an int in the "MST" shared preferences.
 */
public class PublicHealthCard extends Fragment {

    Context ctx;
    LinearLayout collector_layout;
    DataHelper dataHelper;
    Integer userID;

    LinearLayout viewFacilityLayout;
    boolean isEditingFacility = false;

    Spinner surgeryDropdown, doctorDropdown;
    TextView txtSurgery, txtDoctor;
    int SelectedDoctorID = 0, SelectedSurgeryID = 0;

    /**
     * Rebuilds every card from scratch, so clearing first keeps a second call from stacking
     * duplicates. Slots run 0 to 10. With nothing stored, the order is emergency, allergy, medical
     * history, vitals, medications, insurance, surgery, family, facility, immunization, doctor.
     */
    void displaySection() {

        collector_layout.removeAllViews();
        SharedPreferences prefs = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);

        int healthEmergency = prefs.getInt("healthEmergency", 0);
        int healthAllergy = prefs.getInt("healthAllergy", 1);
        int healthMedicalHistory = prefs.getInt("healthMedicalHistory", 2);
        int healthVitals = prefs.getInt("healthVitals", 3);
        int healthMedications = prefs.getInt("healthMedications", 4);
        int healthInsurance = prefs.getInt("healthInsurance", 5);
        int healthSurgery = prefs.getInt("healthSurgery", 6);
        int healthFamily = prefs.getInt("healthFamily", 7);
        int healthFacility = prefs.getInt("healthFacility", 8);
        int healthImmunization = prefs.getInt("healthImmuni", 9);
        int healthDoctor = prefs.getInt("healthDoctor", 10);
        // Each slot adds at most one card. A card whose stored slot falls outside 0..10 is never
        // added. When two cards share a slot, only the first match in this chain is shown, so
        // insurance wins over doctor, doctor over medical history, and so on.
        for (int x = 0; x < 11; x++) {
            if (healthInsurance == x) {
                healthCardInsurance(collector_layout);
            } else if (healthDoctor == x) {
                healthCardDoctor(collector_layout, "3");
            } else if (healthMedicalHistory == x) {
                healthCardMedicalHistory(collector_layout);
            } else if (healthAllergy == x) {
                healthCardAllergy(collector_layout);
            } else if (healthSurgery == x) {
                healthCardSurgery(collector_layout);
            } else if (healthFacility == x) {
                healthCardFacility(collector_layout);
            } else if (healthVitals == x) {
                healthCardVitals(collector_layout);
            } else if (healthImmunization == x) {
                healthCardImmunization(collector_layout);
            } else if (healthEmergency == x) {
                healthCardEmergency(collector_layout);
            } else if (healthFamily == x) {
                healthCardFamily(collector_layout);
            } else if (healthMedications == x) {
                healthCardMedic(collector_layout);
            }
        }
    }

    /**
     * Shifts a single card's stored slot by one. "MoveUp" in any case adds 1, and any other type
     * subtracts 1. Only the first card found at pos in this chain changes; the card already at the
     * target slot keeps its value. Example: the card at slot 4 moved with "MoveUp" is stored as 5.
     */
    void checkPosition(int pos, String type) {
        SharedPreferences prefs = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // These defaults apply only when a key has never been written.
        int healthInsurance = prefs.getInt("healthInsurance", 0);
        int healthDoctor = prefs.getInt("healthDoctor", 1);
        int healthMedicalHistory = prefs.getInt("healthMedicalHistory", 2);
        int healthAllergy = prefs.getInt("healthAllergy", 3);
        int healthSurgery = prefs.getInt("healthSurgery", 4);
        int healthFacility = prefs.getInt("healthFacility", 5);
        int healthVitals = prefs.getInt("healthVitals", 6);
        int healthImmunization = prefs.getInt("healthImmuni", 7);
        int healthEmergency = prefs.getInt("healthEmergency", 8);
        int healthFamily = prefs.getInt("healthFamily", 9);
        int healthMedications = prefs.getInt("healthMedications", 10);
        int val = 0;
        if (type.equalsIgnoreCase("MoveUp")) val = 1;
        else val = -1;

        if (healthInsurance == pos) {
            editor.putInt("healthInsurance", healthInsurance + val);
        } else if (healthDoctor == pos) {
            editor.putInt("healthDoctor", healthDoctor + val);
        } else if (healthMedicalHistory == pos) {
            editor.putInt("healthMedicalHistory", healthMedicalHistory + val);
        } else if (healthAllergy == pos) {
            editor.putInt("healthAllergy", healthAllergy + val);
        } else if (healthSurgery == pos) {
            editor.putInt("healthSurgery", healthSurgery + val);
        } else if (healthFacility == pos) {
            editor.putInt("healthFacility", healthFacility + val);
        } else if (healthVitals == pos) {
            editor.putInt("healthVitals", healthVitals + val);
        } else if (healthImmunization == pos) {
            editor.putInt("healthImmuni", healthImmunization + val);
        } else if (healthEmergency == pos) {
            editor.putInt("healthEmergency", healthEmergency + val);
        } else if (healthFamily == pos) {
            editor.putInt("healthFamily", healthFamily + val);
        } else if (healthMedications == pos) {
            editor.putInt("healthMedications", healthMedications + val);
        }
        // commit() writes to disk before returning.
        editor.commit();
    }

    void healthCardFacility(LinearLayout layout) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.health_card_health_facility, null, false);

        viewFacilityLayout = (LinearLayout) v.findViewById(R.id.viewFacilityLayout);
        Button add = (Button) v.findViewById(R.id.addFacility);
        LinearLayout optionsIcon = (LinearLayout) v.findViewById(R.id.facilityBlackEllip);
        LinearLayout FacilityLayout = (LinearLayout) v.findViewById(R.id.FacilityLayout);
        LinearLayout titleLayout = (LinearLayout) v.findViewById(R.id.facilityTitle);

        SharedPreferences prefs = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The collapsed state is read back from preferences on each tap rather than from the view,
        // so it survives the card being rebuilt.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isMinimize = prefs.getBoolean("FacilityCollapse", false);
                if (isMinimize) {
                    editor.putBoolean("FacilityCollapse", false);
                    FacilityLayout.setVisibility(View.VISIBLE);
                } else {
                    editor.putBoolean("FacilityCollapse", true);
                    FacilityLayout.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });

        optionsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog("Facility", FacilityLayout);
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of -1 with zero surgery and doctor ids tells the dialog to add a new
                // facility with empty fields.
                addEditFacilityDialog(-1, "", "", "", "", "", "", "", 0, 0,"");
            }
        });

        // Only the collapsed case is applied here; otherwise the layout's own visibility stands.
        boolean isMinimize = prefs.getBoolean("FacilityCollapse", false);
        if (isMinimize) {
            FacilityLayout.setVisibility(View.GONE);
        }

        displayFacility(viewFacilityLayout, isEditingFacility);
        layout.addView(v);
    }

    /**
     * Clears and refills the list from the database, newest date first. isEdit swaps each row's
     * expand toggle for the edit and delete buttons.
     */
    void displayFacility(final LinearLayout container, Boolean isEdit) {
        container.removeAllViews();
        final ArrayList<HealthFacility> facilityList = dataHelper.getAllHealthFacility("Select * from HealthFacility ORDER by date desc");
        Log.d("facilityList", String.valueOf(facilityList.size()));
        for (int x = 0; x < facilityList.size(); x++) {
            final HealthFacility facility = facilityList.get(x);
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.health_card_health_facility_list, null, false);

            final RelativeLayout toggleLayout = (RelativeLayout) v.findViewById(R.id.toggleLayout);
            final RelativeLayout editModeLayout = (RelativeLayout) v.findViewById(R.id.editModeFacility);
            TextView btnEdit = (TextView) v.findViewById(R.id.btnEditFacility);
            TextView btnDelete = (TextView) v.findViewById(R.id.btnDeleteFacility);

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null admission or discharge dates are passed on as empty strings, so the
                    // dialog fields show blank.
                    String admitted = "";
                    String discharged = "";
                    if (facility.date_admitted != null)
                        admitted = facility.date_admitted;
                    if (facility.date_discharged != null)
                        discharged = facility.date_discharged;
                    addEditFacilityDialog(facility.id, facility.faclity_name, facility.address, facility.phone, facility.surgery_name,
                            facility.doctor_name, facility.date, admitted, facility.surgery_id,facility.doctor_id,discharged);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refreshes with the current isEditingFacility field rather than isEdit, so
                    // the list takes whatever mode the fragment is in now. The toast is shown
                    // whatever the delete returned.
                    boolean isDelete = dataHelper.deleteHealthFacility(facility.id);
                    Log.d("isDelete", String.valueOf(isDelete));
                    displayFacility(container, isEditingFacility);
                    Toast.makeText(ctx, "Health Facility has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });

            if (isEdit) {
                editModeLayout.setVisibility(View.VISIBLE);
                toggleLayout.setVisibility(View.GONE);
            } else {
                editModeLayout.setVisibility(View.GONE);
                toggleLayout.setVisibility(View.VISIBLE);
            }

            TextView facilityName = (TextView) v.findViewById(R.id.facilityName);
            TextView facilityAddress = (TextView) v.findViewById(R.id.facilityAddress);
            TextView facilityPhone = (TextView) v.findViewById(R.id.facilityPhone);

            TextView facilitySurgery = (TextView) v.findViewById(R.id.facilitySurgery);
            TextView facilityVisited = (TextView) v.findViewById(R.id.facilityVisited);
            TextView facilityAdmitted = (TextView) v.findViewById(R.id.facilityAdmitted);
            TextView facilityDischarge = (TextView) v.findViewById(R.id.facilityDischarge);

            facilitySurgery.setText(facility.surgery_name);
            facilityVisited.setText("Visited: " + facility.date);
            facilityName.setText(facility.faclity_name);
            facilityAddress.setText(facility.address);
            facilityPhone.setText(facility.phone);

            // A missing date still leaves the label, e.g. "Admitted: " with nothing after it.
            String admitted = "Admitted: ", discharged = "Discharge: ";
            if (facility.date_admitted != null)
                admitted = "Admitted: " + facility.date_admitted;
            facilityAdmitted.setText(admitted);
            if (facility.date_discharged != null)
                discharged = "Discharge: " + facility.date_discharged;
            facilityDischarge.setText(discharged);


            TextView doc_name = (TextView) v.findViewById(R.id.doc_name);
            TextView doc_specialty = (TextView) v.findViewById(R.id.doc_specialty);
            doc_name.setText("");
            doc_specialty.setText("");
            // A doctor_id of 0, or an id with no matching row, leaves both doctor fields blank.
            ArrayList<Doctor> docList = dataHelper.getDoctorById("Select * from Doctor where id=" + facility.doctor_id);
            if (docList.size() > 0) {
                doc_name.setText(docList.get(0).doctor_name);
                doc_specialty.setText(docList.get(0).specialty);
            }

            TextView txtDateReleased = (TextView) v.findViewById(R.id.txtDateReleased);
            TextView txtDateAdmission = (TextView) v.findViewById(R.id.txtDateAdmission);

            txtDateReleased.setText("");
            txtDateAdmission.setText("");
            // Admission and release dates come from the linked surgery record, not from the
            // facility row. A null date prints as an empty label.
            ArrayList<SurgeryHistory> surgeryList = dataHelper.getAllSurgery("Select * from SurgeryHistory where id=" + facility.surgery_id);
            if (surgeryList.size() > 0) {
                txtDateReleased.setText("Released: " + (surgeryList.get(0).date_released == null ? "" : surgeryList.get(0).date_released));
                txtDateAdmission.setText("Admission: " + (surgeryList.get(0).date_admission == null ? "" : surgeryList.get(0).date_admission));
            }


            RelativeLayout toggleFacility = (RelativeLayout) v.findViewById(R.id.toggleFacility);
            final LinearLayout facilityDetails = (LinearLayout) v.findViewById(R.id.facilityDetails);
            final TextView toggleIcon = (TextView) v.findViewById(R.id.toggleIcon);
            toggleFacility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (facilityDetails.getVisibility() == View.VISIBLE) {
                        facilityDetails.setVisibility(View.GONE);
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
                    } else {
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_up));
                        facilityDetails.setVisibility(View.VISIBLE);
                    }
                }
            });
            // With several facilities, each entry starts collapsed
            if (facilityList.size() > 1) {
                facilityDetails.setVisibility(View.GONE);
                toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
            }


            container.addView(v);
        }
    }

    /**
     * Adds a facility when id is -1; otherwise edits that row, starting from the values passed in.
     * The surgery and doctor widgets go into fields shared across the fragment, so each opening
     * replaces the previous dialog's references.
     */
    void addEditFacilityDialog(final int id, final String f, final String a, final String p, final String surg, final String doc, final String d, final String admitted, final int surg_id, final int doc_id, final String discharged) {
        final Dialog dialog = new Dialog(ctx);
        // The transparent window lets only the layout's own background show. ADJUST_RESIZE shrinks
        // the dialog when the keyboard opens instead of covering the fields.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(R.layout.health_card_health_facility_dialog);

        LinearLayout chooseSurgery = (LinearLayout) dialog.findViewById(R.id.chooseSurgery);
        LinearLayout chooseDoctor = (LinearLayout) dialog.findViewById(R.id.chooseDoctor);

        surgeryDropdown = (Spinner) dialog.findViewById(R.id.surgeryDropdown);
        doctorDropdown = (Spinner) dialog.findViewById(R.id.doctorDropdown);

        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView btnSave = (TextView) dialog.findViewById(R.id.btnSave);

        txtSurgery = (TextView) dialog.findViewById(R.id.txtSurgery);
        txtDoctor = (TextView) dialog.findViewById(R.id.txtDoctor);

        final EditText edtFacility = (EditText) dialog.findViewById(R.id.edtFacility);
        final EditText edtAddress = (EditText) dialog.findViewById(R.id.edtAddress);
        final EditText edtPhone = (EditText) dialog.findViewById(R.id.edtPhone);
        final EditText edtDate = (EditText) dialog.findViewById(R.id.edtDate);
        final EditText edtAdmit = (EditText) dialog.findViewById(R.id.edtAdmit);
        final EditText edtDischarged = (EditText) dialog.findViewById(R.id.edtDischarged);

        // -1 means a new facility is being added
        final int[] facilityID = {id};

        edtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(edtDate);
            }
        });

        edtAdmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(edtAdmit);
            }
        });

        edtDischarged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(edtDischarged);
            }
        });

        // Fields are prefilled only when editing; a new entry opens blank.
        if (facilityID[0] != -1) {
            txtSurgery.setText(surg);
            txtDoctor.setText(doc);
            edtFacility.setText(f);
            edtAddress.setText(a);
            edtPhone.setText(p);
            edtDate.setText(d);
            edtAdmit.setText(admitted);
            edtDischarged.setText(discharged);
        }

        chooseSurgery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                surgeryDropdown.performClick();
            }
        });

        // Both dropdowns are filled with no preselected name.
        setSurgeryDropdown("");
        setDoctorDropdown("");

        chooseDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doctorDropdown.performClick();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(getView());
                dialog.dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Texts are saved as typed, so empty fields are stored as empty strings, not null.
                ContentValues cv = new ContentValues();
                cv.put("user_id", userID);
                cv.put("faclity_name", edtFacility.getText().toString());
                cv.put("address", edtAddress.getText().toString());
                cv.put("phone", edtPhone.getText().toString());
                cv.put("date", edtDate.getText().toString());
                cv.put("date_admitted", edtAdmit.getText().toString());
                cv.put("date_discharged", edtDischarged.getText().toString());
                // A nonzero id from the row being edited overrides whatever SelectedSurgeryID or
                // SelectedDoctorID currently holds.
                if (surg_id != 0) SelectedSurgeryID = surg_id;
                if (doc_id != 0) SelectedDoctorID = doc_id;

                Log.d("SelectedSurgeryID",String.valueOf(SelectedSurgeryID));
                Log.d("surgname",txtSurgery.getText().toString());

                // A surgery typed in without a selection is stored as a new surgery record
                if (!txtSurgery.getText().toString().equalsIgnoreCase("") && SelectedSurgeryID == 0) {
                    ContentValues cv2 = new ContentValues();
                    cv2.put("user_id", userID);
                    cv2.put("surgery", txtSurgery.getText().toString());
                    cv2.put("date_admission", "");
                    cv2.put("date_released", "");
                    cv2.put("place", "");
                    cv2.put("doctors_name", "");
                    // This insert runs before the facility name is checked, so it still happens
                    // when the save is then refused for an empty name. The new row id becomes this
                    // facility's surgery link.
                    long isInsert = dataHelper.insertSurgery(cv2);
                    SelectedSurgeryID = (int) isInsert;
                }

                // Surgery and doctor columns are written only when an id is known. With 0, the
                // keys are left out of cv.
                if (SelectedSurgeryID != 0) {
                    cv.put("surgery_id", SelectedSurgeryID);
                    cv.put("surgery_name", txtSurgery.getText().toString());
                }
                if (SelectedDoctorID != 0) {
                    cv.put("doctor_id", SelectedDoctorID);
                    cv.put("doctor_name", txtDoctor.getText().toString());
                }

                // An empty facility name only shows a toast, and the dialog stays open.
                if (edtFacility.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(ctx, "Please enter facility.", Toast.LENGTH_SHORT).show();
                } else {
                    String num = "";
                    if(edtDate.getText().toString() != null)
                        num = edtDate.getText().toString();
                    String date_num = "";
                    if (d != null)
                        date_num = d;
                    // A changed visit date is saved as a new entry
                    if (!date_num.equalsIgnoreCase(num)) {
                        // facilityID is a one-element array so this listener can reset it. The
                        // date compare is on exact text, ignoring case.
                        facilityID[0] = -1;
                    }

                    if (facilityID[0] == -1) {
                        dataHelper.insertHealthFacility(cv);
                        displayFacility(viewFacilityLayout, isEditingFacility);
                        Toast.makeText(ctx, "Health Facility has been successfully save.", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    } else {
                        dataHelper.updateHealthFacility(facilityID[0], cv);
                        displayFacility(viewFacilityLayout, isEditingFacility);
                        Toast.makeText(ctx, "Health Facility has been successfully update.", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                    hideKeyboard(getView());
                }
            }
        });

        // Formats the phone number as (xxx) xxx-xxxx while typing
        edtPhone.addTextChangedListener(new TextWatcher() {
            // Example: typing 5551234567 gives "(5" after the first digit. The third digit makes
            // "(555"; the ")" append brings the length to 5, and the nested call adds the space,
            // giving "(555) ". Reaching nine characters adds "-", ending at "(555) 123-4567". The
            // prevL < length checks keep deletions from re-adding separators.
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (length == 1) {
                    String data = s.toString();
                    s.clear();
                    s.append("(" + data);
                }
                if (prevL < length && length == 4)
                    s.append(")");
                if (prevL < length && length == 5)
                    s.append(" ");
                if (prevL < length && length == 9)
                    s.append("-");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // prevL records the length before each change, including the watcher's own
                // appends, so each check compares against the text just before it.
                prevL = edtPhone.getText().toString().length();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            int prevL = 0;
        });

        dialog.show();
    }

    /**
     * Creates a doctor from the typed name, makes it the current selection and refills the doctor
     * dropdown with that name.
     */
    void addDoctor() {
        final Dialog dialog = new Dialog(ctx);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.health_card_add_doctor_dialog);

        final EditText edtDoctor = (EditText) dialog.findViewById(R.id.edtDoctor);

        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView btnSave = (TextView) dialog.findViewById(R.id.btnSave);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(getView());
                dialog.dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues cv = new ContentValues();
                cv.put("doctor_name", edtDoctor.getText().toString());

                Calendar calendar = Calendar.getInstance();
                // Created and modified both get this one timestamp, month-day-year then 24-hour
                // time, in the device's default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
                String currDate = dateFormat.format(calendar.getTime());
                cv.put("date_created", currDate);
                cv.put("date_modified", currDate);

                long isInsert = dataHelper.saveNewDoctor(cv);
                // The returned row id is cast to int and kept as the selected doctor for the next
                // facility save.
                SelectedDoctorID = (int) isInsert;

                setDoctorDropdown(edtDoctor.getText().toString());

                hideKeyboard(getView());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
