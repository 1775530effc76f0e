package com.valrivik.fragments;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.valrivik.R;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Doctor;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.modules.SurgeryHistory;
import com.valrivik.modules.Test;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that builds the health card sections (vitals, medications, immunization), each with a
 * collapse state kept in SharedPreferences and a SHOW MORE / SHOW LESS toggle.
 */
public class PublicHealthCard extends Fragment {

    Context ctx;
    DataHelper dataHelper;
    List<String> doctor, surgery;
    Spinner doctorDropdown, surgeryDropdown;
    LinearLayout viewSurgeryLayout, viewImmuniLayout;
    TextView txtSurgery, txtDoctor;
    /**
     * 0 means nothing is picked yet. Placeholder rows also map to 0, so 0 is never a real record
     * id here.
     */
    int SelectedDoctorID = 0, SelectedSurgeryID = 0;

    List<Integer> doctorid, surgeryid;

    /**
     * These flags track whether each section is showing its long list. They flip only after the
     * list is redrawn.
     */
    boolean isVitalsShowing = false, isMedicShowing = false, isImmuniShowing = false, isEditingImmuni = false;

    /**
     * Rebuilds the surgery list from the database. Index 0 is a blank row and index 1 is "Add New
     * Surgery". Real surgeries start at index 2. name must not be null, and a non-empty name is
     * written to txtSurgery.
     */
    void setSurgeryDropdown(String name) {
        ArrayList<SurgeryHistory> surgeryHistoryArrayList = dataHelper.getAllSurgery("Select * from SurgeryHistory " );
        surgery = new ArrayList<>();
        surgeryid = new ArrayList<>();
        surgery.add("");
        surgery.add("Add New Surgery");
        // Two 0 placeholders keep surgeryid index-aligned with surgery. For example,
        // surgery.get(2) pairs with surgeryid.get(2), which is the first real id.
        surgeryid.add(0);
        surgeryid.add(0);
        for(int i = 0; i < surgeryHistoryArrayList.size(); i++){
            SurgeryHistory surgeryHistory = surgeryHistoryArrayList.get(i);
            surgery.add(surgeryHistory.surgery);
            surgeryid.add(surgeryHistory.id);
        }
        ArrayAdapter surgeryDD = new ArrayAdapter<> (ctx, R.layout.spinner_blue_arrowdown, surgery);
        surgeryDD.setDropDownViewResource(R.layout.spinner_dropdown_item);
        surgeryDropdown.setAdapter(surgeryDD);
        surgeryDD.notifyDataSetChanged();
        // Skips the selection event fired when the adapter is first set
        boolean isFirstLoadSurgery[] = {true};
        surgeryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (isFirstLoadSurgery[0]) {
                    isFirstLoadSurgery[0] = false;
                } else {
                    // Index 1 opens the add dialog instead of selecting anything. The else branch
                    // also takes index 0, which clears txtSurgery and resets SelectedSurgeryID to
                    // 0.
                    if(i == 1){
                        addEditSurgeryDialog(viewSurgeryLayout,-1, "","","", "", "", true, "");
                        
                    }else{
                        Log.d("surgery", surgery.get(i));
                        Log.d("surgeryid", String.valueOf(surgeryid.get(i)));
                        txtSurgery.setText(surgery.get(i));
                        SelectedSurgeryID = surgeryid.get(i);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // An empty name leaves whatever text is already shown.
        if(!name.equalsIgnoreCase("")) {
            txtSurgery.setText(name);
        }
    }



    /**
     * Same layout as the surgery list: blank at 0, "Add New Doctor" at 1, then doctors with
     * doctorid kept index-aligned by two 0 placeholders. name must not be null.
     */
    void setDoctorDropdown(String name) {
        ArrayList<Doctor> docQuery = dataHelper.getAllDoctors("Select * from Doctor");
        doctor = new ArrayList<>();
        doctorid = new ArrayList<>();
        doctor.add("");
        doctor.add("Add New Doctor");
        doctorid.add(0);
        doctorid.add(0);
        for(int i  = 0; i <docQuery.size(); i ++){
            Doctor d = docQuery.get(i);
            doctor.add(d.doctor_name);
            doctorid.add(d.id);
        }
        Log.d("doctor size", String.valueOf(doctor.size()));
        ArrayAdapter shapeDD = new ArrayAdapter<> (ctx, R.layout.spinner_blue_arrowdown, doctor);
        shapeDD.setDropDownViewResource(R.layout.spinner_dropdown_item);
        doctorDropdown.setAdapter(shapeDD);
        shapeDD.notifyDataSetChanged();
        // Skips the selection event fired when the adapter is first set
        boolean isFirstLoadDoctor[] = {true};
        doctorDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (isFirstLoadDoctor[0]) {
                    isFirstLoadDoctor[0] = false;
                } else {
                    // Index 1 starts adding a doctor and leaves SelectedDoctorID unchanged. Index
                    // 0 clears txtDoctor and sets the id to 0.
                    if(i == 1){
                        addDoctor();
                    }else{
                        txtDoctor.setText(doctor.get(i));
                        SelectedDoctorID = doctorid.get(i);
                    }
                    shapeDD.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        if(!name.equalsIgnoreCase("")) {
            txtDoctor.setText(name);
        }
    }






    /**
     * Inflates the vitals section and appends it to mainLayout. The section starts with the newest
     * 3 dates, and is collapsed if the stored flag says so.
     */
    void healthCardVitals(LinearLayout mainLayout){
        View nameList = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_vitals_layout, null, false);
        final LinearLayout vitalsBlackEllip = (LinearLayout) nameList.findViewById(R.id.vitalsBlackEllip);
        final LinearLayout vitalsLayout = (LinearLayout) nameList.findViewById(R.id.vitalsLayout);
        final LinearLayout viewVitalsLayout = (LinearLayout) nameList.findViewById(R.id.viewVitalsLayout);
        final TextView vitalsShowMore = (TextView) nameList.findViewById(R.id.vitalsShowMore);

        final LinearLayout vitalsTitle = (LinearLayout) nameList.findViewById(R.id.vitalsTitle);


        // All three sections share the "MST" preferences file, each under its own collapse key.
        // Missing keys read as false, meaning expanded.
        final SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedpreferences.edit();
        vitalsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle decides from the stored flag, not from the view's visibility, so the
                // two stay in sync across recreations.
                if (sharedpreferences.getBoolean("VitalsCollapse", false)) {
                    editor.putBoolean("VitalsCollapse", false);
                    vitalsLayout.setVisibility(View.VISIBLE);
                } else {
                    editor.putBoolean("VitalsCollapse", true);
                    vitalsLayout.setVisibility(View.GONE);
                }
                // commit() writes synchronously on the UI thread.
                editor.commit();
            }
        });


        vitalsBlackEllip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog("Vitals", vitalsLayout);
            }
        });

        vitalsShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rows are cleared before redrawing. Without this, every toggle would append a
                // second copy of the list.
                viewVitalsLayout.removeAllViews();
                if(isVitalsShowing){
                    displayVitalsLimit(viewVitalsLayout, "3");
                    isVitalsShowing = false;
                    vitalsShowMore.setText("SHOW MORE");
                }
                else{
                    // 99 acts as the "show all" cap; it is not an unlimited query.
                    displayVitalsLimit(viewVitalsLayout, "99");
                    isVitalsShowing = true;
                    vitalsShowMore.setText("SHOW LESS");
                }
            }
        });

        if (sharedpreferences.getBoolean("VitalsCollapse", false)) {
            vitalsLayout.setVisibility(View.GONE);
        }

        viewVitalsLayout.removeAllViews();
        displayVitalsLimit(viewVitalsLayout, "3");

        mainLayout.addView(nameList);

    }




    /**
     * limit is concatenated into the SQL text, so it must be a plain number string such as "3" or
     * "99".
     */
    void displayVitalsLimit(LinearLayout viewVitalsLayout, String limit){
        // group by date yields one Test row per date, which becomes that date's header. The full
        // set of tests for each date is fetched by the second query below.
        ArrayList<Test> testScheds = dataHelper.getTest("select * from Test group by date order by timestamp desc limit " + limit);
        for (int i = 0; i < testScheds.size(); i++) {
            Test testSched = testScheds.get(i);

            View nameList = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_vitals_date, null, false);
            final RelativeLayout toggleVitals = (RelativeLayout) nameList.findViewById(R.id.toggleVitals);
            final LinearLayout vitalsListLayout = (LinearLayout) nameList.findViewById(R.id.vitalsListLayout);
            TextView vitalsDate = (TextView) nameList.findViewById(R.id.vitalsDate);

            final TextView toggleIcon = (TextView) nameList.findViewById(R.id.toggleIcon);
            toggleVitals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(vitalsListLayout.getVisibility() == View.VISIBLE) {
                        vitalsListLayout.setVisibility(View.GONE);
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
                    }else{
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_up));
                        vitalsListLayout.setVisibility(View.VISIBLE);
                    }
                }
            });


            // Stored dates are expected in "MMM dd yyyy" and shown as "MM/dd/yyyy". If parsing
            // fails, the date label keeps its layout default and the rows below are still added.
            try {
                SimpleDateFormat dateDefault = new SimpleDateFormat("MMM dd yyyy");
                SimpleDateFormat spdate = new SimpleDateFormat("MM/dd/yyyy");
                String defaultDate = testSched.date;

                    vitalsDate.setText(spdate.format(dateDefault.parse(defaultDate)));

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Matches on the exact stored date string, so it only finds tests whose date text is
            // identical to the header row's.
            ArrayList<Test> individualTests2 = dataHelper.getTest("select * from Test where date = '" + testSched.date + "' order by date desc" );
            Log.d("testDate", testSched.date);
            for(int j = 0; j < individualTests2.size(); j ++){
                Log.d("j", String.valueOf(j));
                Test testQuery = individualTests2.get(j);

                View nameList1 = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_vitals_list, null, false);
                TextView vital = (TextView) nameList1.findViewById(R.id.vital);
                TextView result = (TextView) nameList1.findViewById(R.id.result);


                vital.setText(testQuery.test);
                result.setText(testQuery.result);

                vitalsListLayout.addView(nameList1);


            }

            viewVitalsLayout.addView(nameList);
        }

    }

    /**
     * Same structure as the vitals section, but with a fixed-height container when expanded.
     */
    void healthCardMedic(LinearLayout mainLayout){
        View nameList = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_medications_layout, null, false);
        final LinearLayout medicBlackEllip = (LinearLayout) nameList.findViewById(R.id.medicBlackEllip);
        final RelativeLayout dynamicHeight = (RelativeLayout) nameList.findViewById(R.id.dynamicHeight);
        final LinearLayout medicLayout = (LinearLayout) nameList.findViewById(R.id.medicLayout);
        final LinearLayout viewMedicLayout = (LinearLayout) nameList.findViewById(R.id.viewMedicLayout);
        final TextView medicShowMore = (TextView) nameList.findViewById(R.id.medicShowMore);
        final LinearLayout medicTitle = (LinearLayout) nameList.findViewById(R.id.medicTitle);


        final SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedpreferences.edit();
        medicTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedpreferences.getBoolean("MedicationsCollapse", false)) {
                    editor.putBoolean("MedicationsCollapse", false);
                    medicLayout.setVisibility(View.VISIBLE);
                } else {
                    editor.putBoolean("MedicationsCollapse", true);
                    medicLayout.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });



        medicBlackEllip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog("Medications", medicLayout);
            }
        });

        medicShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewMedicLayout.removeAllViews();
                if(isMedicShowing){
                    displayMedicLimit(viewMedicLayout, "3");
                    isMedicShowing = false;
                    medicShowMore.setText("SHOW MORE");
                    // Collapsing returns the container to wrap-content. The params are changed in
                    // place here, so requestLayout() is needed for the change to take effect.
                    dynamicHeight.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dynamicHeight.requestLayout();
                }
                else{
                    displayMedicLimit(viewMedicLayout, "99");
                    isMedicShowing = true;
                    medicShowMore.setText("SHOW LESS");
                    // Expanding pins the container at 700 px rather than letting it grow with up
                    // to 99 dates. setLayoutParams triggers the relayout itself.
                    ViewGroup.LayoutParams params = dynamicHeight.getLayoutParams();
                    params.height = 700;
                    dynamicHeight.setLayoutParams(params);
                }
            }
        });

        if (sharedpreferences.getBoolean("MedicationsCollapse", false)) {
            medicLayout.setVisibility(View.GONE);
        }

        viewMedicLayout.removeAllViews();
        displayMedicLimit(viewMedicLayout, "3");


        mainLayout.addView(nameList);
    }


    void displayMedicLimit(LinearLayout viewMedicLayout, String limit){
        // Only taken doses (status 'T') are listed, one header per taken_date, newest first.
        ArrayList<ScheduledMeds> taken = dataHelper.getScheduleOnlyByQuery("SELECT Schedule.* FROM Medicine INNER JOIN Schedule ON Medicine.id = Schedule.mid where Schedule.status = 'T' group by Schedule.taken_date order by taken_timestamp desc limit " + limit);
        for (int i = 0; i < taken.size(); i++) {
            ScheduledMeds takenSched = taken.get(i);

            View nameList = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_medic_date, null, false);
            final RelativeLayout toggleMedic = (RelativeLayout) nameList.findViewById(R.id.toggleMedic);
            final LinearLayout medicListLayout = (LinearLayout) nameList.findViewById(R.id.medicListLayout);
            TextView medicDate = (TextView) nameList.findViewById(R.id.medicDate);

            final TextView toggleIcon = (TextView) nameList.findViewById(R.id.toggleIcon);
            toggleMedic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(medicListLayout.getVisibility() == View.VISIBLE){
                        medicListLayout.setVisibility(View.GONE);
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
                    }else{
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_up));
                        medicListLayout.setVisibility(View.VISIBLE);
                    }
                }
            });


            try {
                SimpleDateFormat dateDefault = new SimpleDateFormat("MMM dd yyyy");
                SimpleDateFormat spdate = new SimpleDateFormat("MM/dd/yyyy");
                String defaultDate = takenSched.taken_date;
                Log.d("schedDate id ", String.valueOf(takenSched.id));
                Log.d("schedDate", takenSched.medicine.name);
                // With a null taken_date the date label is left unset, and the rows for that
                // header are still queried.
                if (defaultDate != null) {
                    medicDate.setText(spdate.format(dateDefault.parse(defaultDate)));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Rows whose does_amount is 'Test' are excluded, so only medication doses are listed
            // under each date.
            ArrayList<ScheduledMeds> takenindividual = dataHelper.getScheduleOnlyByQuery("SELECT * FROM Schedule where status = 'T' and taken_date = '" + takenSched.taken_date + "' and does_amount != 'Test' order by taken_timestamp desc");
            for(int j = 0; j < takenindividual.size(); j ++){
                ScheduledMeds takenindividuallist = takenindividual.get(j);

                View nameList1 = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_medic_list, null, false);
                TextView medicine = (TextView) nameList1.findViewById(R.id.medicine);
                TextView dose = (TextView) nameList1.findViewById(R.id.dose);

                // The dose is truncated toward zero for display, for example "2.5" becomes 2 and
                // "1.0" becomes 1. A non-numeric or null dose_qty throws here, because this block
                // catches nothing.
                int x = (int) Double.parseDouble(takenindividuallist.dose_qty);
                String qty = String.valueOf(x);
                Log.d("bbb", String.valueOf(x));
                Log.d("name3232", "name " + takenindividuallist.medicine.name);

                medicine.setText(takenindividuallist.medicine.name);
                dose.setText(qty);

                medicListLayout.addView(nameList1);


            }

            viewMedicLayout.addView(nameList);
        }

    }



    /**
     * Inflates the immunization section, wires its two external links, and shows the first 3
     * entries.
     */
    void healthCardImmunization(LinearLayout mainLayout){
        View nameList = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_immunization_layout, null, false);
        final LinearLayout immuBlackEllip = (LinearLayout) nameList.findViewById(R.id.immuBlackEllip);
        final LinearLayout immuniLayout = (LinearLayout) nameList.findViewById(R.id.immuniLayout);
        // Kept in a field rather than a final local, so the list container is reachable outside
        // this method.
        viewImmuniLayout = (LinearLayout) nameList.findViewById(R.id.viewImmuniLayout);
        final TextView immuniShowMore = (TextView) nameList.findViewById(R.id.immuniShowMore);
        final LinearLayout immuniTitle = (LinearLayout) nameList.findViewById(R.id.immuniTitle);

        TextView immuLink = (TextView) nameList.findViewById(R.id.immunizationLink);
        TextView vaccineLink = (TextView) nameList.findViewById(R.id.vaccineLink);

        final SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedpreferences.edit();
        immuniTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedpreferences.getBoolean("ImmuniCollapse", false)) {
                    editor.putBoolean("ImmuniCollapse", false);
                    immuniLayout.setVisibility(View.VISIBLE);
                } else {
                    editor.putBoolean("ImmuniCollapse", true);
                    immuniLayout.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });


        immuLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://www.cdc.gov/vaccines/schedules/hcp/imz/adult.html";

                goToUrl(url);
            }
        });

        vaccineLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://www.vaccines.gov";
                goToUrl(url);
            }
        });

        immuBlackEllip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog("Immunization", immuniLayout);
            }
        });

        immuniShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other sections, the rows are not cleared here before redrawing. The
                // long list is capped at 30 instead of 99.
                if(isImmuniShowing){
                    displayImmuniLimit(viewImmuniLayout, isEditingImmuni, "3");
                    isImmuniShowing = false;
                    immuniShowMore.setText("SHOW MORE");
                }
                else{
                    displayImmuniLimit(viewImmuniLayout, isEditingImmuni,"30");
                    isImmuniShowing = true;
                    immuniShowMore.setText("SHOW LESS");
                }
            }
        });

        if (sharedpreferences.getBoolean("ImmuniCollapse", false)) {
            immuniLayout.setVisibility(View.GONE);
        }


        displayImmuniLimit(viewImmuniLayout, isEditingImmuni,"3");
        mainLayout.addView(nameList);

    }

}
