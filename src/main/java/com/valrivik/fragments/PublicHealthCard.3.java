package com.valrivik.fragments;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.valrivik.R;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Allergies;
import com.valrivik.modules.Doctor;
import com.valrivik.modules.MedicalHistory;
import com.valrivik.modules.SurgeryHistory;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that builds the health card sections for medical history, doctors, allergies and
 * surgeries. Each list is rebuilt from the database whenever it is shown again. The collapsed
 * state of the allergy and surgery sections is kept in the "MST" preferences.
 */
public class PublicHealthCard extends Fragment {

    Context ctx;
    DataHelper dataHelper;
    Bitmap thumbnail = null;
    List<String> doctor;
    LinearLayout viewAllergyLayout, viewSurgeryLayout;
    List<String> surgery;
    TextView txtSurgery;
    /**
     * Holds the row id returned by insertSurgery for the latest surgery added through the dialog.
     * The long id is narrowed to int.
     */
    int SelectedSurgeryID = 0;
    Integer userID;
    /**
     * These edit flags decide whether rows show their edit and delete controls. The delete
     * handlers redraw lists using these fields, not the isEditMode argument they were built with,
     * so the current field value wins.
     */
    boolean isEditingMedHist = false;
    boolean isEditingAllergy = false;
    boolean isEditingSurgery = false;

    /**
     * Implementation for medical history section in health card. 
     */

    void displayMedicalHistory(LinearLayout viewMedHistLayout, Boolean isEditMode){

        // Old rows are cleared first, so a redraw after an edit or delete replaces the list
        // instead of appending duplicates.
        viewMedHistLayout.removeAllViews();
        String sql = "Select * from MedicalHistory ";
        ArrayList<MedicalHistory> medicalList = new ArrayList<>(dataHelper.getAllMedicalHistory(sql));

        Log.d("size", String.valueOf(medicalList.size()));

        for (int i =0;i<medicalList.size();i++)
        {
            final MedicalHistory medicalHistory = medicalList.get(i);
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addView = inflater.inflate(R.layout.health_card_medical_history_list, null, false);

            final RelativeLayout editModeMedHist = addView.findViewById(R.id.editModeMedHist);
            final TextView btnEditMedHist = addView.findViewById(R.id.btnEditMedHist);
            final TextView btnDeleteMedHist = addView.findViewById(R.id.btnDeleteMedHist);
            final TextView txtMedHist = addView.findViewById(R.id.txtMedHist);

            String year;
            // A null year becomes "" so the row never reads "null". For example, symptom "Asthma"
            // with year "2010" shows "Asthma (2010)", and with no year it shows "Asthma ()".
            if(medicalHistory.year!=null){
                year = medicalHistory.year;
            } else {
                year = "";
            }
            Log.d("year", year);
            txtMedHist.setText(medicalHistory.symptom+" ("+year+")");

            // The listener needs an effectively final copy of year. It passes the normalized
            // value, never null, to the edit dialog.
            final String finalYear = year;
            if(isEditMode){
                editModeMedHist.setVisibility(View.VISIBLE);
            } else {
                editModeMedHist.setVisibility(View.GONE);
            }
            btnEditMedHist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addEditSymptomDialog(viewMedHistLayout, medicalHistory.id, medicalHistory.symptom, finalYear);
                }
            });

            btnDeleteMedHist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After deleting, the list is rebuilt from the database, so the removed row
                    // disappears.
                    Boolean isDelete = dataHelper.deleteMedicalHistory(medicalHistory.id);
                    Log.d("isDelete", String.valueOf(isDelete));
                    displayMedicalHistory(viewMedHistLayout, isEditingMedHist);
                    Toast.makeText(ctx, "Medical History has been successfully delete.", Toast.LENGTH_SHORT).show();

                }
            });

            viewMedHistLayout.addView(addView);

        }

    }

    /**
     * Implementation of display doctors limit in health card.
     * Also writes each doctor's photo to the DoctorPhoto folder.
     */

    void displayDoctorsLimit(LinearLayout doctorsUI, String limit)
    {
        // The limit text is joined straight into the query, so callers must pass a plain number
        // string. For example, "3" gives "Select * from Doctor LIMIT 3".
        String query ="Select * from Doctor LIMIT "+limit;
        ArrayList<Doctor> doctorList = new ArrayList<>(dataHelper.getAllDoctors(query));

        for (int i =0;i<doctorList.size();i++)
        {
            final Doctor userDoctor = doctorList.get(i);
            LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addView = layoutInflater.inflate(R.layout.health_card_doctor_list, null, false);

            CircleImageView doc_list_image = addView.findViewById(R.id.doc_list_image);
            TextView _doc_name = addView.findViewById(R.id.doc_name);
            TextView _doc_specialty = addView.findViewById(R.id.doc_specialty);
            TextView _doc_phone = addView.findViewById(R.id.doc_phone);
            TextView doc_email = addView.findViewById(R.id.doc_email);


            // Only an empty string becomes "N/A". A null field does not match "".equals and is
            // passed to setText unchanged.
            _doc_name.setText("".equals(userDoctor.doctor_name) ? "N/A" : userDoctor.doctor_name);
            _doc_specialty.setText("".equals(userDoctor.specialty) ? "N/A" : userDoctor.specialty);
            _doc_phone.setText("".equals(userDoctor.phone) ? "N/A" : userDoctor.phone);
            doc_email.setText("".equals(userDoctor.email) ? "N/A" : userDoctor.email);

            // decodeByteArray returns null for bytes it cannot decode. In that case the row keeps
            // its default image and no file is written.
            if(userDoctor.image!=null){
                // The thumbnail field is reused for each doctor, so after the loop it holds the
                // last decoded bitmap.
                thumbnail = BitmapFactory.decodeByteArray( userDoctor.image, 0, userDoctor.image.length);

                if(thumbnail != null){

                    doc_list_image.setImageBitmap(thumbnail);
                    // The file is named after image_filename, so showing the list again overwrites
                    // the same file rather than adding copies.
                    File folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto", userDoctor.image_filename);

                    // Write failures, such as a missing folder, are only printed. The doctor row
                    // is still added below.
                    try {
                        OutputStream fOutputStream = new FileOutputStream(folder);
                        // JPEG quality ranges from 0 to 100. A value of 85 trades some detail for
                        // a smaller file.
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fOutputStream);
                        fOutputStream.flush();
                        fOutputStream.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            doctorsUI.addView(addView);
        }
    }

    /**
     * Initialize the allergy section.
     */

    void healthCardAllergy(LinearLayout doctorsUI){

        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = layoutInflater.inflate(R.layout.health_card_allergies, null, false);

        viewAllergyLayout = myView.findViewById(R.id.viewAllergyLayout);
        final Button addAllergy = myView.findViewById(R.id.addAllergy);
        final LinearLayout allergyBlackEllip = myView.findViewById(R.id.allergyBlackEllip);
        final LinearLayout allergyLayout = myView.findViewById(R.id.allergyLayout);
        final LinearLayout allergyTitle = myView.findViewById(R.id.allergyTitle);
        // Both the allergy and surgery sections share the "MST" file under separate keys. commit
        // writes synchronously before the visibility changes.
        final SharedPreferences sharedpreferences = this.ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedpreferences.edit();

        allergyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored flag is flipped and visibility set to match. The default false means
                // the section starts expanded.
                if(sharedpreferences.getBoolean("AllergyCollapse", false)){

                    editor.putBoolean("AllergyCollapse", false);
                    editor.commit();
                    allergyLayout.setVisibility(View.VISIBLE);

                } else {

                    editor.putBoolean("AllergyCollapse", true);
                    editor.commit();
                    allergyLayout.setVisibility(View.GONE);

                }

            }
        });

        allergyBlackEllip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog("Allergy", allergyLayout);
            }
        });
        // An ID of -1 with empty fields opens the dialog in add mode.
        addAllergy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEditAllergyDialog(viewAllergyLayout, -1,"","", "","");
            }
        });
        // This restores a collapsed state saved earlier. Otherwise the section keeps the
        // visibility it was inflated with.
        if(sharedpreferences.getBoolean("AllergyCollapse", false)){

            allergyLayout.setVisibility(View.GONE);

        }

        // The rows are filled before the section is attached to the parent layout.
        displayAllergy(viewAllergyLayout, isEditingAllergy);
        doctorsUI.addView(myView);

    }

    /**
     * Allergy dialog. Insert, update
     */
    void addEditAllergyDialog(final LinearLayout viewAllergyLayout, final int ID, String allergy, String allergyNotes, String allergyType, String treatment ){
        final Dialog allergyDialog = new Dialog(ctx);

        allergyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        allergyDialog.setContentView(R.layout.health_card_allergies_dialog);
        allergyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final EditText edtAllergy = allergyDialog.findViewById(R.id.edtAllergy);
        final EditText allergy_notes = allergyDialog.findViewById(R.id.allergy_notes);
        final EditText treatmentED = allergyDialog.findViewById(R.id.treatment);
        final TextView btnCancel = allergyDialog.findViewById(R.id.btnCancel);
        final TextView btnSave = allergyDialog.findViewById(R.id.btnSave);
        final TextView textTitle = allergyDialog.findViewById(R.id.textTitle);
        final TextView txtAllergyType = allergyDialog.findViewById(R.id.txtAllergyType);
        LinearLayout chooseAllergyType = allergyDialog.findViewById(R.id.chooseAllergyType);
        final Spinner allergyDropdown = allergyDialog.findViewById(R.id.allergyDropdown);

        chooseAllergyType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allergyDropdown.performClick();
            }
        });

        // Skips the selection the spinner fires on its first layout
        final boolean[] isFirstLoadAllergy = {true};

        allergyDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isFirstLoadAllergy[0]) {
                    isFirstLoadAllergy[0] = false;
                } else {
                    // The type label changes only on a real user pick. When editing, the stored
                    // type is set further down instead.
                    String text = String.valueOf(allergyDropdown.getSelectedItem());
                    txtAllergyType.setText(text);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Edit mode is detected by a non-empty allergy name, not by ID. Callers must pass ""
        // rather than null, or equalsIgnoreCase throws.
        if(!allergy.equalsIgnoreCase("")){
            textTitle.setText("Edit Allergy");
            edtAllergy.setText(allergy);
            allergy_notes.setText(allergyNotes);
            treatmentED.setText(treatment);
            txtAllergyType.setText(allergyType);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allergyDialog.dismiss();
                hideKeyboard(getView());
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ContentValues allergyContent = new ContentValues();
                allergyContent.put("user_id",userID);
                allergyContent.put("allergy",edtAllergy.getText().toString());
                allergyContent.put("notes",allergy_notes.getText().toString());
                allergyContent.put("allergy_type",txtAllergyType.getText().toString());
                allergyContent.put("treatment",treatmentED.getText().toString());

                // Only the insert path checks for an empty name. An update saves the fields as
                // typed, even a blank name. A name of only spaces passes the check.
                if(ID == -1)
                {
                    if(edtAllergy.getText().toString().equalsIgnoreCase("")){
                        Toast.makeText(ctx, "Please enter allergy.", Toast.LENGTH_SHORT).show();
                    }else {

                        dataHelper.insertAllergy(allergyContent);
                        displayAllergy(viewAllergyLayout, isEditingAllergy);
                        allergyDialog.dismiss();
                    }

                } else {

                    dataHelper.updateAllergy(ID,allergyContent);
                    displayAllergy(viewAllergyLayout, isEditingAllergy);
                    allergyDialog.dismiss();

                }

                // This runs on every save tap, including when validation fails and the dialog
                // stays open.
                hideKeyboard(getView());

            }
        });

        allergyDialog.show();

    }

    /**
     * Display the allergy list.
     */

    void displayAllergy(LinearLayout viewAllergyLayout, Boolean isEditMode){

        // Old rows are cleared so a redraw does not duplicate entries.
        viewAllergyLayout.removeAllViews();
        String sql2 = "Select * from Allergies ";
        ArrayList<Allergies> allergyList = new ArrayList<>(dataHelper.getAllAllergy(sql2));

        for (int i =0;i<allergyList.size();i++)
        {
            final Allergies allergies = allergyList.get(i);
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addView = inflater.inflate(R.layout.health_card_allergies_list, null, false);

            final RelativeLayout editModeAllergy = addView.findViewById(R.id.editModeAllergy);
            final TextView btnEditAllergy = addView.findViewById(R.id.btnEditAllergy);
            final TextView btnDeleteAllergy = addView.findViewById(R.id.btnDeleteAllergy);
            final TextView txtAllergy = addView.findViewById(R.id.txtAllergy);
            final TextView txtNotes = addView.findViewById(R.id.txtNotes);

            txtAllergy.setText(allergies.allergy);

            // Notes are shown only when non-null and non-empty. Otherwise txtNotes keeps its
            // inflated visibility.
            if(allergies.notes!=null){
                if(!allergies.notes.equalsIgnoreCase("")){
                    txtNotes.setText(allergies.notes);
                    txtNotes.setVisibility(View.VISIBLE);
                }
            }

            if(isEditMode){
                editModeAllergy.setVisibility(View.VISIBLE);
            } else {
                editModeAllergy.setVisibility(View.GONE);
            }
            btnEditAllergy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A null type or treatment is replaced by "" before opening the dialog. Notes
                    // are passed as stored.
                    String allergy_type = "";
                    if(allergies.allergy_type!=null){
                        allergy_type = allergies.allergy_type;
                    }

                    String treatment = "";
                    if(allergies.treatment!=null){
                        treatment = allergies.treatment;
                    }

                    addEditAllergyDialog(viewAllergyLayout, allergies.id, allergies.allergy, allergies.notes, allergy_type,treatment);
                }
            });

            btnDeleteAllergy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean isDelete = dataHelper.deleteAllergy(allergies.id);
                    Log.d("isDelete", String.valueOf(isDelete));
                    displayAllergy(viewAllergyLayout,isEditingAllergy);
                    Toast.makeText(ctx, "Allergy has been successfully delete.", Toast.LENGTH_SHORT).show();

                }
            });

            viewAllergyLayout.addView(addView);

        }

    }

    /**
     * Initialize the Surgery section.
     */

    void healthCardSurgery(LinearLayout doctorsUI){

        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = layoutInflater.inflate(R.layout.health_card_surgical_history, null, false);

        viewSurgeryLayout = myView.findViewById(R.id.viewSurgeryLayout);
        final Button addSurgery = myView.findViewById(R.id.addSurgery);
        final LinearLayout surgeryBlackEllip = myView.findViewById(R.id.surgeryBlackEllip);
        final LinearLayout surgeryLayout = myView.findViewById(R.id.surgeryLayout);
        final LinearLayout surgeryTitle = myView.findViewById(R.id.surgeryTitle);
        final SharedPreferences sharedpreferences = this.ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedpreferences.edit();

        surgeryTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same toggle as the allergy section, using the SurgeryCollapse key.
                if(sharedpreferences.getBoolean("SurgeryCollapse", false)){

                    editor.putBoolean("SurgeryCollapse", false);
                    editor.commit();
                    surgeryLayout.setVisibility(View.VISIBLE);

                } else {

                    editor.putBoolean("SurgeryCollapse", true);
                    editor.commit();
                    surgeryLayout.setVisibility(View.GONE);

                }

            }
        });

        surgeryBlackEllip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog("Surgery", surgeryLayout);
            }
        });
        addSurgery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add mode: ID -1, empty fields, and isHealthFacility false so the surgical
                // details stay visible.
                addEditSurgeryDialog(viewSurgeryLayout, -1,"","", "","","",false, "");
            }
        });

        // This restores a saved collapsed state when the section is built.
        if(sharedpreferences.getBoolean("SurgeryCollapse", false)){

            surgeryLayout.setVisibility(View.GONE);

        }

        displaySurgery(viewSurgeryLayout, isEditingSurgery);
        doctorsUI.addView(myView);

    }

    /**
     * The surgery dialog. Insert, Update.
     */
    void addEditSurgeryDialog(final LinearLayout viewSurgeryLayout, final int ID, String surgery, String date_admission, String date_released, String where, String doctors_name, boolean isHealthFacility, String implants ){
        final Dialog surgeryDialog = new Dialog(ctx);
        surgeryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        surgeryDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        surgeryDialog.setContentView(R.layout.health_card_surgical_history_dialog);

        final EditText edtSurgery = surgeryDialog.findViewById(R.id.edtSurgery);
        final EditText dateAdmission = surgeryDialog.findViewById(R.id.dateAdmission);
        final EditText dateReleased = surgeryDialog.findViewById(R.id.dateReleased);
        final EditText _where = surgeryDialog.findViewById(R.id.edtWhere);
        final EditText _doctors_name = surgeryDialog.findViewById(R.id.edtDoctor);
        final EditText edtImplants = surgeryDialog.findViewById(R.id.edtImplants);
        final TextView btnCancel = surgeryDialog.findViewById(R.id.btnCancel);
        final TextView btnSave= surgeryDialog.findViewById(R.id.btnSave);
        final TextView textTitle = surgeryDialog.findViewById(R.id.textTitle);
        final RelativeLayout surgicalDetails = surgeryDialog.findViewById(R.id.surgicalDetails);

        // As in the allergy dialog, a non-empty surgery name switches the dialog to edit mode. A
        // null name here would throw.
        if(!surgery.equalsIgnoreCase("")){
            textTitle.setText("Edit Surgery");
            edtSurgery.setText(surgery);
            dateAdmission.setText(date_admission);
            dateReleased.setText(date_released);
            _where.setText(where);
            _doctors_name.setText(doctors_name);
            edtImplants.setText(implants);
        }

        // Health-facility mode hides the surgicalDetails group and shows only the name entry.
        if(isHealthFacility) {
            surgicalDetails.setVisibility(View.GONE);
        }

        // Tapping a date field opens a picker through selectDate instead of relying on typed
        // dates.
        dateAdmission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(dateAdmission);

            }
        });

        dateReleased.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(dateReleased);

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                surgeryDialog.dismiss();
                hideKeyboard(getView());
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues surgeryContent = new ContentValues();
                surgeryContent.put("user_id",userID);
                surgeryContent.put("surgery",edtSurgery.getText().toString());
                surgeryContent.put("date_admission",dateAdmission.getText().toString());
                surgeryContent.put("date_released",dateReleased.getText().toString());
                surgeryContent.put("place",_where.getText().toString());
                surgeryContent.put("doctors_name",_doctors_name.getText().toString());
                surgeryContent.put("implants",edtImplants.getText().toString());

                // In add mode the dialog is dismissed before any work is done. In health-facility
                // mode nothing is written to the database; only the typed name goes to
                // setSurgeryDropdown, and surgeryContent is left unused.
                if(ID == -1)
                {
                    if(edtSurgery.getText().toString().equalsIgnoreCase("")){
                        Toast.makeText(ctx, "Please enter surgery.", Toast.LENGTH_SHORT).show();
                    }else {

                        hideKeyboard(getView());
                        surgeryDialog.dismiss();
                        if (isHealthFacility) {
                            setSurgeryDropdown(edtSurgery.getText().toString());
                        } else {

                            // The new row id is kept in SelectedSurgeryID before the list is
                            // redrawn.
                            long surgeryIDI = dataHelper.insertSurgery(surgeryContent);
                            SelectedSurgeryID = (int) surgeryIDI;
                            displaySurgery(viewSurgeryLayout, isEditingSurgery);
                        }
                    }

                } else {

                    // Edits skip the empty-name check and always write to the database, whatever
                    // isHealthFacility is.
                    hideKeyboard(getView());
                    dataHelper.updateSurgery(ID,surgeryContent);
                    displaySurgery(viewSurgeryLayout, isEditingSurgery);
                    surgeryDialog.dismiss();

                }


            }
        });


        surgeryDialog.show();

    }

    /**
     * Display the surgery list on health card.
     */

    void displaySurgery(LinearLayout viewSurgeryLayout, Boolean isEdit){

        // Old rows are cleared so a redraw does not duplicate entries.
        viewSurgeryLayout.removeAllViews();

        String sql3 = "Select * from SurgeryHistory ";
        ArrayList<SurgeryHistory> surgeryList = new ArrayList<>(dataHelper.getAllSurgery(sql3));

        Log.d("surgeryList", String.valueOf(surgeryList.size()));

        for (int i =0;i<surgeryList.size();i++) {
            final SurgeryHistory surgeryHistory = surgeryList.get(i);
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addView = inflater.inflate(R.layout.health_card_surgical_history_list, null, false);

            final RelativeLayout editModeSurgery = addView.findViewById(R.id.editModeSurgery);
            final TextView btnEditSurgery = addView.findViewById(R.id.btnEditSurgery);
            final TextView btnDeleteSurgery = addView.findViewById(R.id.btnDeleteSurgery);
            final TextView txtDateAdmission = addView.findViewById(R.id.txtDateAdmission);
            final TextView txtDateReleased = addView.findViewById(R.id.txtDateReleased);
            final TextView txtSurgery = addView.findViewById(R.id.txtSurgery);
            final TextView txtWhere = addView.findViewById(R.id.txtWhere);

            txtSurgery.setText(surgeryHistory.surgery);
            // A null value shows as an empty string after its label, for example "Where: ".
            txtDateReleased.setText("Date Released: "+ (surgeryHistory.date_released!=null ? surgeryHistory.date_released : "") );
            txtDateAdmission.setText("Date Admission: "+ (surgeryHistory.date_admission!=null ? surgeryHistory.date_admission : "") );
            txtWhere.setText("Where: "+(surgeryHistory.where!=null ? surgeryHistory.where : "") );

            if(isEdit){
                editModeSurgery.setVisibility(View.VISIBLE);
            } else {
                editModeSurgery.setVisibility(View.GONE);
            }

            // A null implants value becomes "" before it is logged and passed to the edit dialog.
            String implants = "";
            if(surgeryHistory.implants!=null){
                implants = surgeryHistory.implants;
            }

            Log.d("implants", implants);

            final String finalImplants = implants;
            btnEditSurgery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edits from the list always pass isHealthFacility false, so the full details
                    // form is shown.
                    addEditSurgeryDialog(viewSurgeryLayout, surgeryHistory.id, surgeryHistory.surgery, surgeryHistory.date_admission, surgeryHistory.date_released, surgeryHistory.where, surgeryHistory.doctors_name,false, finalImplants);
                }
            });

            btnDeleteSurgery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is deleted by id, then the list is rebuilt from the database.
                    Boolean isDelete = dataHelper.deleteSurgery(surgeryHistory.id);
                    Log.d("isDelete", String.valueOf(isDelete));
                    displaySurgery(viewSurgeryLayout,isEditingSurgery);
                    Toast.makeText(ctx, "Surgery has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });

            viewSurgeryLayout.addView(addView);

        }

    }
}
