package com.valrivik.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.valrivik.R;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.UserList;
import com.valrivik.utils.MultipartUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import com.valrivik.utils.Const;

public class PublicHealthCard extends Fragment {
    DataHelper dataHelper;
    Context ctx;


    ProgressDialog progressDialog;
    CheckBox printUserProfile,printFamily,printVitals,printImmunization,printMedication,printHealthFacility,printMedHist,printAllergies,printDoctor,printSurgical,printInsurance,printEmergency ;
    File file_name;

    LinearLayout viewFamilyLayout;
    boolean isEditingFamily = false;
    void addEditFamilyDialog(final int ID, final String name, final String relation, final String illness){
        final Dialog dialog = new Dialog(ctx);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(R.layout.health_card_family_history_dialog);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView btnSave = (TextView) dialog.findViewById(R.id.btnSave);
        TextView addAnotherSymptom  = (TextView) dialog.findViewById(R.id.addAnotherSymptom);

        final EditText edtName  = (EditText) dialog.findViewById(R.id.edtName);
        final EditText edtRelation  = (EditText) dialog.findViewById(R.id.edtRelation);
        final EditText edtIlness  = (EditText) dialog.findViewById(R.id.edtIlness);

        final LinearLayout dropdownRelation   =   (LinearLayout) dialog.findViewById(R.id.dropdownRelation);
        final LinearLayout dropdownIllness   =   (LinearLayout) dialog.findViewById(R.id.dropdownIllness);

        if(ID != -1){
            edtName.setText(name);
            edtRelation.setText(relation);
            edtIlness.setText(illness);
        }

        final Spinner relationshipDropdown  = (Spinner) dialog.findViewById(R.id.relationshipDropdown);
        final Spinner illnessDropdown  = (Spinner) dialog.findViewById(R.id.illnessDropdown);

        dropdownIllness.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                illnessDropdown.performClick();
            }
        });

        // The first selection event fires on layout, not from the user, so it is skipped
        final boolean[] isFirstLoadIllness = {true};
        illnessDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if(isFirstLoadIllness[0]) isFirstLoadIllness[0] = false;
                else{
                    String selectedItem = String.valueOf(illnessDropdown.getSelectedItem());
                    int count = illnessDropdown.getCount();
                    int count2 = count-1;
                    Log.d("count",String.valueOf(count2));
                    Log.d("post",String.valueOf(position));
                    if(position <= 0 || position == count2){
                    }else{
                        Log.d("asdqwd",String.valueOf(edtRelation.getText().toString().equalsIgnoreCase("")));
                        if(edtIlness.getText().toString().equalsIgnoreCase(""))
                            edtIlness.setText(selectedItem);
                        else
                            edtIlness.append(", " + selectedItem);
                    }
                    if(position == count2){
                        edtIlness.requestFocus();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        dropdownRelation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                relationshipDropdown.performClick();
            }
        });
        final boolean[] isFirstLoadRelation = {true};
        relationshipDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if(isFirstLoadRelation[0]) isFirstLoadRelation[0] = false;
                else{
                    if(position > 0){
                        String selectedItem = String.valueOf(relationshipDropdown.getSelectedItem());
                        edtRelation.setText(selectedItem);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        addAnotherSymptom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isDataValid = false;
                boolean isEmaptyRelation = edtRelation.getText().toString().equalsIgnoreCase("");

                if(!isEmaptyRelation){
                    isDataValid = true;
                }
                if(isDataValid){
                    AddAnother = true;
                    btnSave.performClick();
                    addEditSymptomDialog(viewMedHistLayout,-1,"","");
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDataValid = true;
                String err = "";
                boolean isEmaptyRelation = edtRelation.getText().toString().equalsIgnoreCase("");

                if(isEmaptyRelation){
                    isDataValid = false;
                    err = "Relationship is required.";
                }
                if(isDataValid){

                    ContentValues data = new ContentValues();
                    data.put("name",edtName.getText().toString());
                    data.put("relationship",edtRelation.getText().toString());
                    data.put("illness",edtIlness.getText().toString());

                    long result = 0;
                    if(ID == -1){
                        long r = dataHelper.saveFamilyHistory(data);
                        result = r;
                        Log.d("r r ",String.valueOf(r));
                        Toast.makeText(ctx,"Family History has been successfully save.",Toast.LENGTH_SHORT).show();
                    }else{
                        long r = dataHelper.updateFamilyHistory(ID,data);
                        result = r;
                        Toast.makeText(ctx,"Family History has been successfully update.",Toast.LENGTH_SHORT).show();
                    }
                    if(AddAnother){
                        FAMID = (int) result;
                        famIllness = edtIlness.getText().toString();
                    }
                    displayFamily(viewFamilyLayout,isEditingFamily);
                    hideKeyboard(getView());
                    dialog.dismiss();
                }else{
                    Toast.makeText(ctx,err,Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(getView());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    int FAMID = 0;
    String famIllness = "";
    boolean AddAnother = false;
    private void goToUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
    }
    LinearLayout viewMedHistLayout;

    public String[] getVitalsColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),cs.getString(7)
                ,cs.getString(8),String.valueOf(cs.getBlob(9)),cs.getString(10),cs.getString(11) };
        return s;
    }

    public String[] getInsuranceColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),cs.getString(7)
                ,cs.getString(8),cs.getString(9)};
        return s;
    }

    public String[] getUsersColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),cs.getString(7)
                ,cs.getString(8),cs.getString(9)
                ,cs.getString(10),cs.getString(11) ,String.valueOf(cs.getString(12))
                ,cs.getString(13),cs.getString(14)
                ,cs.getString(15),cs.getString(16)
                ,cs.getString(17)};
        return s;
    }

    public String[] getMedicalHistoryColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)};
        return s;
    }

    public String[] getSymptomListColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1),cs.getString(2)};
        return s;
    }

    public String[] getAllergiesColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)};
        return s;
    }
    public String[] getSurgicalHistoryColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),cs.getString(7)};
        return s;
    }

    public String[] getHealthFacilityColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),cs.getString(7)
                ,cs.getString(8),cs.getString(9)
                ,cs.getString(10),cs.getString(11)};
        return s;
    }

    public String[] getDoctorSpecialtyColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1)};
        return s;
    }

    public String[] getImmunizationColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)};
        return s;
    }

    public String[] getFamilyHistoryColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4)};
        return s;
    }

    public String[] getEmergencyContactColumn(Cursor cs){
        Log.d("EMERGENCY",cs.getString(2) + " xxx");
        String[] s = {cs.getString(0),cs.getString(1)
                ,cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),String.valueOf(cs.getBlob(7))};
        return s;
    }
    public String[] getDoctorColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1),cs.getString(2)
                ,cs.getString(3),cs.getString(4)
                ,cs.getString(5),cs.getString(6)
                ,cs.getString(7),cs.getString(8)
                ,cs.getString(9),cs.getString(10)
                ,cs.getString(11),cs.getString(12)
                ,cs.getString(13),String.valueOf(cs.getBlob(14)),cs.getString(15)};
        return s;
    }

    public String[] getMedicineColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1),cs.getString(2)
                ,cs.getString(3),cs.getString(4)
                ,cs.getString(5),cs.getString(6)
                ,cs.getString(7),cs.getString(8)
                ,cs.getString(9),cs.getString(10)
                ,cs.getString(11),cs.getString(12)
                ,cs.getString(13),cs.getString(14)
                ,cs.getString(15),cs.getString(16)
                ,String.valueOf(cs.getBlob(17)),cs.getString(18)
                ,cs.getString(19),cs.getString(20)
                ,cs.getString(21),cs.getString(22)
                ,cs.getString(23),cs.getString(24)
                ,cs.getString(25),cs.getString(26)
                ,cs.getString(27),cs.getString(28)
                ,cs.getString(29),cs.getString(30)
                ,cs.getString(31)};
        return s;
    }

    public String[] getScheduleColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1)
                ,cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),cs.getString(7)
                ,cs.getString(8),cs.getString(9)
                ,cs.getString(10),cs.getString(11)
                ,cs.getString(12)};
        return s;
    }

    public String[] getMedSchedColumn(Cursor cs){
        String[] s = {cs.getString(0),cs.getString(1)
                ,cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),cs.getString(7)
                ,cs.getString(8),cs.getString(9)
                ,cs.getString(10),cs.getString(11)
                ,cs.getString(12),cs.getString(13)};
        return s;
    }
    public static void hideKeyboard(final View caller){
        caller.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) caller.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(caller.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    // Uploads the selected health card sections as CSV files, then downloads and prints the generated PDF
    public class asyncPrintPHC extends AsyncTask<String,Void,Boolean>{

        @Override
        protected void onPostExecute(Boolean bo) {
            progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Please Wait Updating Data...");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            final DataHelper dataHelper = new DataHelper(ctx);
            int uid = ((UserList) dataHelper.getPrimaryUser().get(0)).id;

            try {
                SharedPreferences userDetails = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
                userDetails.getString("login_response_id", "");
                userDetails.getString("login_response_email", "");

                String url = Const.PRINT_PHC;

                MultipartUtility multipart  = new MultipartUtility(url,"UTF-8");

                if(printInsurance.isChecked()){
                    String sysmptom = "SELECT * FROM Insurance where user_id="+uid+" order by id DESC LIMIT 50";
                    File file_symptom = exportTableToCSV("phc","insurance",sysmptom);
                    multipart.addFilePart("phc_insurance_file", file_symptom);
                    multipart.addFormField("phc_insurance_data","1");
                }else{
                    multipart.addFormField("phc_insurance_data","0");
                }

                if(printUserProfile.isChecked()){
                    String sysmptom = "SELECT * FROM User where id="+uid+" ";
                    File file_symptom = exportTableToCSV("phc","user",sysmptom);
                    multipart.addFilePart("phc_user_file", file_symptom);
                    multipart.addFormField("phc_user_data","1");
                }else{
                    multipart.addFormField("phc_user_data","0");
                }

                if(printMedHist.isChecked()){
                    String mdh = "SELECT id,user_id,symptom,year FROM MedicalHistory where user_id="+uid+" ";
                    File file_mdh = exportTableToCSV("phc","medical_history",mdh);

                    multipart.addFilePart("phc_medical_history_file", file_mdh);
                    multipart.addFormField("phc_medical_history_data","1");
                }else{
                    multipart.addFormField("phc_medical_history_data","0");
                }

                if(printAllergies.isChecked()){
                    String sysmptom = "SELECT * FROM Allergies where user_id="+uid+" ";
                    File file_symptom = exportTableToCSV("phc","allergies",sysmptom);
                    multipart.addFilePart("phc_allergies_file", file_symptom);
                    multipart.addFormField("phc_allergies_data","1");
                }else{
                    multipart.addFormField("phc_allergies_data","0");
                }

                if(printSurgical.isChecked()){
                    String sysmptom = "SELECT * FROM SurgeryHistory where user_id="+uid+" ";
                    File file_symptom = exportTableToCSV("phc","surgery_history",sysmptom);
                    multipart.addFilePart("phc_surgery_history_file", file_symptom);
                    multipart.addFormField("phc_surgery_history_data","1");
                }else{
                    multipart.addFormField("phc_surgery_history_data","0");
                }

                if(printHealthFacility.isChecked()){
                    String sysmptom = "SELECT * FROM HealthFacility where user_id="+uid+" ";
                    File file_symptom = exportTableToCSV("phc","health_facility",sysmptom);
                    multipart.addFilePart("phc_health_facility_file", file_symptom);
                    multipart.addFormField("phc_health_facility_data","1");
                }else{
                    multipart.addFormField("phc_health_facility_data","0");
                }

                if(printDoctor.isChecked()){
                    String sysmptom = "SELECT * FROM Doctor  ";
                    File file_symptom = exportTableToCSV("phc","doctor",sysmptom);
                    multipart.addFilePart("phc_doctor_file", file_symptom);

                    String sysmptom2 = "SELECT * FROM DoctorSpecialty ";
                    File file_symptom2 = exportTableToCSV("phc","doctor_specialty",sysmptom2);
                    multipart.addFilePart("phc_doctor_specialty_file", file_symptom2);

                    multipart.addFormField("phc_doctor_data","1");
                }else{
                    multipart.addFormField("phc_doctor_data","0");
                }

                if(printImmunization.isChecked()){
                    String sysmptom = "SELECT * FROM Immunization where user_id="+uid+" ";
                    File file_symptom = exportTableToCSV("phc","immunization",sysmptom);
                    multipart.addFilePart("phc_immunization_file", file_symptom);
                    multipart.addFormField("phc_immunization_data","1");
                }else{
                    multipart.addFormField("phc_immunization_data","0");
                }

                if(printFamily.isChecked()){
                    String sysmptom = "SELECT * FROM FamilyHistory ";
                    File file_symptom = exportTableToCSV("phc","family_history",sysmptom);
                    multipart.addFilePart("phc_family_history_file", file_symptom);
                    multipart.addFormField("phc_family_history_data","1");
                }else{
                    multipart.addFormField("phc_family_history_data","0");
                }

                final Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, -10);
                String last10Days = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 00:00:00";

                Log.d("last10Days",last10Days);
                if(printVitals.isChecked()){
                    String qru = "SELECT id,uid,test,result,date,timestamp,time,Extra,unit,image,image_filename,notes FROM Test where uid="+uid+" and timestamp >= '"+last10Days+"' order by test asc, timestamp desc";
                    Log.d("printVitals",qru);
                    File file_symptom = exportTableToCSV("vitals","vitals",qru);
                    multipart.addFilePart("vitals_file", file_symptom);
                    multipart.addFormField("vitals_data","1");
                }else{
                    multipart.addFormField("vitals_data","0");
                }

                if(printEmergency.isChecked()){
                    String qry2 = "SELECT * FROM EmergencyContact ";
                    File file_symptom = exportTableToCSV("phc","emergency_contact",qry2);
                    multipart.addFilePart("phc_emergency_contact_file", file_symptom);
                    multipart.addFormField("phc_emergency_contact_data","1");
                }else{
                    multipart.addFormField("phc_emergency_contact_data","0");
                }

                if(printMedication.isChecked()){
                    String qry = "SELECT Schedule.*, Medicine.name FROM Medicine INNER JOIN Schedule ON Medicine.id = Schedule.mid where Schedule.status = 'T' and Schedule.timestamp >= '"+last10Days+"' and Schedule.does_amount != 'Test' order by taken_timestamp desc";
                    Log.d("qry",qry);
                    File file_symptom = exportTableToCSV("phc","medication_history",qry);
                    multipart.addFilePart("phc_medication_history_file", file_symptom);
                    multipart.addFormField("phc_medication_history_data","1");
                }else{
                    multipart.addFormField("phc_medication_history_data","0");
                }

                multipart.finish();

                File path_for_check = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/reports");
                if (!path_for_check.exists()){
                    path_for_check.mkdirs();
                }

                URL url_pdf = new URL(Const.PRINT_PHC_FILE);
                URLConnection ucon = url_pdf.openConnection();
                ucon.connect();

                InputStream is = new BufferedInputStream(url_pdf.openStream(), 8192);

                OutputStream outputStream = new FileOutputStream("/storage/emulated/0/Android/data/com.valrivik/files/Documents/reports/printPHC.pdf");
                byte data [] = new byte[1024];
                int count;
                while ((count = is.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }

                file_name = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/reports", "printPHC.pdf");
                doCustomPrint("printPHC");

            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

}
