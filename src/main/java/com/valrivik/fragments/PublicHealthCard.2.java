package com.valrivik.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.valrivik.modules.Insurance;
import java.util.ArrayList;
import java.util.Calendar;

public class PublicHealthCard extends Fragment {
    Context ctx;
    DataHelper dataHelper;
    LinearLayout viewMedHistLayout;
    LinearLayout viewInsuranceLayout, viewFamilyLayout;
    boolean isEditingMedHist = false, isEditingInsurance = false, isEditingFamily = false;
    Integer userID;
    EditText telephone;
    /**
     * Non-zero only while a symptom dialog is open for a family-history row. Together with
     * famIllness, it tells save which row to extend.
     */
    int FAMID=0;
    String famIllness="";
    boolean AddAnother=false;
    boolean isDocShowing = false;

    /**
     * Rebuilds the insurance list from scratch. stat true shows each card's edit/delete controls
     * and hides its expand toggle.
     */
    void displayInsurance(LinearLayout viewInsuranceLayout, Boolean stat){
        viewInsuranceLayout.removeAllViews();

        final ArrayList<Insurance> insurances = dataHelper.getInsurance("Select * from Insurance");
        Log.d("insurance", String.valueOf(insurances.size()));
        for (int i=0;i<insurances.size();i++){
            final Insurance ilist = insurances.get(i);

            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addView = inflater.inflate(R.layout.health_card_insurance_list, null, false);

            final RelativeLayout toggleLayout = addView.findViewById(R.id.toggleLayout);
            RelativeLayout editModeLayout = addView.findViewById(R.id.editModeInsurance);
            TextView companyName = addView.findViewById(R.id.companyName);
            TextView insuredName = addView.findViewById(R.id.insuredName);
            TextView validUntil = addView.findViewById(R.id.insuValidUntil);
            TextView memberID = addView.findViewById(R.id.memberID);
            TextView bin = addView.findViewById(R.id.txtBIN);
            TextView grp = addView.findViewById(R.id.txtGRP);

            Log.d("ilist","name: " +ilist.company_name);
            companyName.setText(ilist.company_name);
            insuredName.setText(ilist.insured);
            validUntil.setText(ilist.valid_until);
            memberID.setText(ilist.member_id);
            bin.setText(ilist.bin);
            grp.setText(ilist.grp);

            if (stat == true){
                editModeLayout.setVisibility(View.VISIBLE);
                toggleLayout.setVisibility(View.GONE);
            }
            else{
                editModeLayout.setVisibility(View.GONE);
                toggleLayout.setVisibility(View.VISIBLE);
            }
            TextView edit = addView.findViewById(R.id.btnEditInsurance);
            TextView delete = addView.findViewById(R.id.btnDeleteInsurance);

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addEditInsuranceDialog(ilist.id,ilist.company_name,ilist.telephone,ilist.insured,ilist.member_id,ilist.valid_until, ilist.bin, ilist.grp);
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean x = dataHelper.deleteInsurance(ilist.id);
                    Log.d("isDelete", String.valueOf(x));
                    // Redraws using the current isEditingInsurance rather than stat, so the list
                    // stays in whatever mode the screen is now in.
                    displayInsurance(viewInsuranceLayout,isEditingInsurance);
                    Toast.makeText(ctx,"Insurance has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });

            final RelativeLayout toggleInsurance = addView.findViewById(R.id.toggleInsurance);
            final RelativeLayout insuranceDetails = addView.findViewById(R.id.insuranceDetails);
            final TextView toggleIcon = addView.findViewById(R.id.toggleIcon);

            toggleInsurance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (insuranceDetails.getVisibility() == View.VISIBLE){
                        insuranceDetails.setVisibility(View.GONE);
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
                    }
                    else{
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_up));
                        insuranceDetails.setVisibility(View.VISIBLE);
                    }
                }
            });
            // With more than one card, every card starts collapsed. A single card stays expanded.
            if(insurances.size()>1){
                insuranceDetails.setVisibility(View.GONE);
                toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
            }

            viewInsuranceLayout.addView(addView);
        }
    }

    void addEditInsuranceDialog(final int ID, final String cName, String phone, final String insuredName, final String memberID, final String valiUntil, String bin, String grp){
        final Dialog dialog = new Dialog(ctx);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Resizes the dialog when the keyboard opens so the lower fields stay reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(R.layout.health_card_insurance_dialog);

        // telephone is a field rather than a local so the save handler and the international
        // toggle share it. Opening another insurance dialog replaces it.
        final EditText company_name = (EditText) dialog.findViewById(R.id.company_name);telephone = (EditText) dialog.findViewById(R.id.telephone);final EditText insured = (EditText) dialog.findViewById(R.id.insured);final EditText member_ID = (EditText) dialog.findViewById(R.id.member_ID);final EditText valid_until = (EditText) dialog.findViewById(R.id.valid_until);final EditText edtBIN = (EditText) dialog.findViewById(R.id.edtBIN);final EditText edtGRP = (EditText) dialog.findViewById(R.id.edtGRP);
        TextView btnSave = (TextView) dialog.findViewById(R.id.btnSave);final TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);

        // -1 means a new record. Any other ID pre-fills the form and makes save update that row.
        if (ID != -1){
            company_name.setText(cName);telephone.setText(phone);insured.setText(insuredName);member_ID.setText(memberID);valid_until.setText(valiUntil);edtBIN.setText(bin);edtGRP.setText(grp);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues values = new ContentValues();values.put("user_id", userID);values.put("company_name",company_name.getText().toString());values.put("member_id2",member_ID.getText().toString());values.put("insured", insured.getText().toString());values.put("valid_until",valid_until.getText().toString());values.put("telephone",telephone.getText().toString());values.put("bin",edtBIN.getText().toString());values.put("grp",edtGRP.getText().toString());

                // Company name is the only required field. On an empty name the dialog stays open.
                if (company_name.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(ctx, "Please enter a symptom.", Toast.LENGTH_SHORT).show();
                }else{
                    if (ID == -1) {
                        dataHelper.insertInsurance(values);
                    } else {
                        dataHelper.updateInsurance(values, ID);
                    }
                    displayInsurance(viewInsuranceLayout,isEditingInsurance);
                    dialog.dismiss();
                }
                // Runs whether or not validation passed.
                hideKeyboard(PublicHealthCard.this.getView());
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(PublicHealthCard.this.getView());
                dialog.dismiss();
            }
        });
        telephone.addTextChangedListener(tw);
        // A one-element array so the anonymous listener can flip the flag.
        final boolean[] is_international = {false};
        final TextView toggleInternational = (TextView) dialog.findViewById(R.id.toggleInternational);
        toggleInternational.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // International mode detaches the tw watcher so the number is typed unformatted.
                // Switching either way clears the field so text formatted under one mode is never
                // kept in the other.
                if(is_international[0] == false){
                    is_international[0] = true;
                    toggleInternational.setBackgroundColor(Color.parseColor("#ff0000"));
                    telephone.setText("");
                    telephone.removeTextChangedListener(tw);
                }else{
                    is_international[0] = false;
                    toggleInternational.setBackgroundColor(Color.parseColor("#cccccc"));
                    telephone.setText("");
                    telephone.addTextChangedListener(tw);
                }
            }
        });
        dialog.show();
    }

    /**
     * The picker opens on today's date and writes the chosen date into ed as month-day-year.
     */
    void selectDate(final EditText ed){
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int ZYear, int i1, int i2) {
                String [] theMM =  {"01","02","03","04","05","06","07","08","09","10", "11", "12"};

                // The picker's month is zero-based, so theMM maps index 0..11 to "01".."12". The
                // day is not padded: month index 2, day 5 gives "03-5-" followed by the year.
                ed.setText(theMM[i1]  + "-"+ (i2) + "-" + ZYear);
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Builds the doctors section. The collapse state persists in the "MST" preferences under
     * "DoctorsCollapse", default false, meaning expanded.
     */
    void healthCardDoctor(final LinearLayout doctorLayout, String DID){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = inflater.inflate(R.layout.health_card_doctors_layout, null, false);

        final LinearLayout viewDoctorsLayout = addView.findViewById(R.id.viewDoctorsLayout);
        final LinearLayout doctorsLayout = addView.findViewById(R.id.doctorsLayout);
        final TextView docShowMore = addView.findViewById(R.id.docShowMore);
        LinearLayout blackEllip = addView.findViewById(R.id.docBlackEllip);
        LinearLayout docTitle = addView.findViewById(R.id.docTitle);

        //COLLAPSE
        final SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedpreferences.edit();

        docTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedpreferences.getBoolean("DoctorsCollapse",false)){
                    editor.putBoolean("DoctorsCollapse",false);
                    doctorsLayout.setVisibility(View.VISIBLE);
                }else{
                    editor.putBoolean("DoctorsCollapse",true);
                    doctorsLayout.setVisibility(View.GONE);
                }
                // commit() writes synchronously, so the state is saved before the next rebuild
                // reads it.
                editor.commit();
            }
        });

        // isDocShowing is a fragment field, so the show-more state is shared by every doctors
        // section this fragment builds. The limit is passed as text: "3" or "99".
        docShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDoctorsLayout.removeAllViews();
                if(isDocShowing == true){
                    displayDoctorsLimit(viewDoctorsLayout,"3");
                    isDocShowing = false;
                    docShowMore.setText("SHOW MORE");
                }else{
                    displayDoctorsLimit(viewDoctorsLayout,"99");
                    isDocShowing = true;
                    docShowMore.setText("SHOW LESS");
                }
            }
        });

        blackEllip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog("Doctors", doctorsLayout);
            }
        });

        // Re-applies the saved collapse state each time the section is built.
        if(sharedpreferences.getBoolean("DoctorsCollapse",false)){
            doctorsLayout.setVisibility(View.GONE);
        }

        viewDoctorsLayout.removeAllViews();
        // Always starts at three doctors, whatever isDocShowing holds.
        displayDoctorsLimit(viewDoctorsLayout, "3");

        doctorLayout.addView(addView);
    }

    /**
     * Builds the medical-history section. Its collapse state uses the "MedicalHistoryCollapse" key
     * in the same "MST" preferences.
     */
    void healthCardMedicalHistory(LinearLayout medicalHistoryLayout){
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = inflater.inflate(R.layout.health_card_medical_history, null, false);

        // Kept as a field so other handlers can redraw this list after changes.
        viewMedHistLayout = addView.findViewById(R.id.viewMedHistLayout);
        Button addSymptom = (Button) addView.findViewById(R.id.addSymptom);
        LinearLayout medHisBlackEllip = addView.findViewById(R.id.histBlackEllip);
        LinearLayout medHistLayout = addView.findViewById(R.id.medHistLayout);

        //COLLAPSE
        LinearLayout medicHistTitle = addView.findViewById(R.id.medicHistTitle);
        final SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedpreferences.edit();

        medicHistTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedpreferences.getBoolean("MedicalHistoryCollapse",false)){
                    editor.putBoolean("MedicalHistoryCollapse",false);
                    medHistLayout.setVisibility(View.VISIBLE);
                }else{
                    editor.putBoolean("MedicalHistoryCollapse",true);
                    medHistLayout.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });

        medHisBlackEllip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog("MedicalHistory", medHistLayout);
            }
        });



        addSymptom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEditSymptomDialog(viewMedHistLayout, -1, "","");
            }
        });
        if(sharedpreferences.getBoolean("MedicalHistoryCollapse",false)){
            medHistLayout.setVisibility(View.GONE);
        }
        displayMedicalHistory(viewMedHistLayout, isEditingMedHist);

        medicalHistoryLayout.addView(addView);
    }

    /**
     * ID -1 adds a new entry. Any other ID updates that row. Both save paths redraw
     * medicalHistoryLayout with the current edit mode.
     */
    void addEditSymptomDialog(final LinearLayout medicalHistoryLayout, final int ID, String symptoms ,String years){
        final Dialog dialog = new Dialog(ctx);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.health_card_med_history_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView dialogTitle = dialog.findViewById(R.id.textTitle);
        final EditText symptom = (EditText) dialog.findViewById(R.id.edtSymptom);
        final EditText year = (EditText) dialog.findViewById(R.id.edtYear);
        final TextView cancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView save = (TextView) dialog.findViewById(R.id.btnSave);
        final TextView addAnother = (TextView) dialog.findViewById(R.id.addAnotherSymptom);
        LinearLayout dropdownList = dialog.findViewById(R.id.dropdownList);
        final Spinner symptomDropdown = dialog.findViewById(R.id.symptomDropdown);

        // Tapping the row opens the spinner so the whole row acts as the dropdown.
        dropdownList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                symptomDropdown.performClick();
            }
        });

        // The spinner fires once on first layout; skip that call
        final boolean[] isFirstLoadSymptom = {true};
        symptomDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(isFirstLoadSymptom[0] == true){isFirstLoadSymptom[0] = false;}else{
                    String s = String.valueOf(symptomDropdown.getSelectedItem());
                    // Picking an item only fills the text field. The user can still edit it before
                    // saving.
                    symptom.setText(s);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hideKeyboard(PublicHealthCard.this.getView());
            }
        });
        // Edit mode is chosen by a non-empty symptom text, not by ID, so an entry with ID set but
        // empty text keeps the add title.
        if (symptoms.equalsIgnoreCase("") == false) {
            symptom.setText(symptoms);
            year.setText(years);
            dialogTitle.setText("Edit Symptom or Condition");
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues values = new ContentValues();
                values.put("user_id", userID);
                values.put("symptom",symptom.getText().toString());
                values.put("year", year.getText().toString());

                // The empty-symptom check only guards inserts. An update stores whatever text is
                // in the field, including an empty one.
                if (ID == -1) {
                    if (symptom.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(ctx, "Please enter a symptom.", Toast.LENGTH_SHORT).show();
                    } else {
                        dataHelper.insertMedicalHistory(values);
                        displayMedicalHistory(medicalHistoryLayout,isEditingMedHist);

                        Toast.makeText(ctx,"Symptom or Condition has been successfully save.", Toast.LENGTH_SHORT).show();
                        // When FAMID is non-zero, a new symptom is also appended to that
                        // family-history row's illness text, joined with ", ". For example,
                        // famIllness "Asthma" plus symptom "Diabetes" stores "Asthma, Diabetes".
                        // An empty famIllness gives ", Diabetes".
                        if(FAMID != 0){
                            ContentValues values2 = new ContentValues();
                            values2.put("illness",famIllness+", "+symptom.getText().toString());
                            long y = dataHelper.updateFamilyHistory(FAMID, values2);
                            displayFamily(viewFamilyLayout, isEditingFamily);
                            Log.d("rrr", String.valueOf(y));
                        }
                        // Dismissed only after a successful insert. An empty symptom leaves the
                        // dialog open.
                        dialog.dismiss();
                    }
                } else {
                    dataHelper.updateMedicalHistory(ID, values);
                    displayMedicalHistory(medicalHistoryLayout,isEditingMedHist);
                    Toast.makeText(ctx,"Symptom or Condition has been successfully update.", Toast.LENGTH_SHORT).show();

                    dialog.dismiss();
                }
                hideKeyboard(PublicHealthCard.this.getView());
            }
        });

        // Saves the entry like save does, then opens a fresh blank add dialog for the next one.
        // This happens even when an existing entry was edited.
        addAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                values.put("user_id", userID);
                values.put("symptom",symptom.getText().toString());
                values.put("year", year.getText().toString());

                if (ID == -1) {
                    if (symptom.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(ctx, "Please enter a symptom.", Toast.LENGTH_SHORT).show();
                    } else {
                        dataHelper.insertMedicalHistory(values);
                        displayMedicalHistory(medicalHistoryLayout,isEditingMedHist);

                        Toast.makeText(ctx,"Symptom or Condition has been successfully save.", Toast.LENGTH_SHORT).show();
                        // The old dialog closes before the new blank one opens, so only one
                        // symptom dialog is on screen.
                        dialog.dismiss();
                        addEditSymptomDialog(medicalHistoryLayout, -1, "","");
                        if(FAMID != 0){
                            ContentValues values2 = new ContentValues();
                            values2.put("illness",famIllness+", "+symptom.getText().toString());
                            long y = dataHelper.updateFamilyHistory(FAMID, values2);
                            displayFamily(viewFamilyLayout, isEditingFamily);
                            Log.d("rrr", String.valueOf(y));
                        }
                    }
                } else {
                    dataHelper.updateMedicalHistory(ID, values);
                    displayMedicalHistory(medicalHistoryLayout,isEditingMedHist);
                    Toast.makeText(ctx,"Symptom or Condition has been successfully update.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    addEditSymptomDialog(medicalHistoryLayout, -1, "","");
                }
            }
        });

                // Every close, whether by save, cancel or back, clears the family link and
                // AddAnother, so the FAMID append applies only to the dialog it was set for.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FAMID =0;
                famIllness = "";
                AddAnother = false;
            }
        });
        dialog.show();
    }
}
