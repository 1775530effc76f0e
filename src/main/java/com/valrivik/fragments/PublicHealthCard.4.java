package com.valrivik.fragments;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.opencsv.CSVWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Health card screen: each section can be edited, moved, collapsed or opened through an options
 * dialog, and chosen sections can be exported for printing.
 */
public class PublicHealthCard extends Fragment {
    Context ctx;
    CheckBox printAllergies;
    CheckBox printDoctor;
    CheckBox printEmergency;
    CheckBox printFamily;
    CheckBox printHealthFacility;
    CheckBox printImmunization;
    CheckBox printInsurance;
    CheckBox printMedHist;
    CheckBox printMedication;
    CheckBox printSurgical;
    CheckBox printUserProfile;
    CheckBox printVitals;
    LinearLayout viewAllergyLayout;
    LinearLayout viewEmergencyLayout;
    LinearLayout viewFacilityLayout;
    LinearLayout viewFamilyLayout;
    LinearLayout viewImmuniLayout;
    LinearLayout viewInsuranceLayout;
    LinearLayout viewMedHistLayout;
    LinearLayout viewSurgeryLayout;
    /**
     * One edit flag per section. The Edit button flips the flag and redraws that section in the
     * new mode.
     */
    boolean isEditingMedHist = false;
    boolean isEditingAllergy = false;
    boolean isEditingSurgery = false;
    boolean isEditingFacility = false;
    boolean isEditingInsurance = false;
    boolean isEditingImmuni = false;
    boolean isEditingEmergency = false;
    boolean isEditingFamily = false;

    /**
     * Builds the print dialog. The checkbox fields are reassigned on every call, so they always
     * refer to the most recently shown dialog.
     */
    void printDialog() {
        Dialog printDialog = new Dialog(ctx);
        // A transparent window background means only the layout's own background is drawn.
        printDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        printDialog.setContentView(R.layout.health_card_print_dialog);

        TextView btnCancel = printDialog.findViewById(R.id.btnCancel);
        TextView btnPrint = printDialog.findViewById(R.id.btnPrint);

        printUserProfile = printDialog.findViewById(R.id.printUserProfile);
        printEmergency = printDialog.findViewById(R.id.printEmergency);
        printAllergies = printDialog.findViewById(R.id.printAllergies);
        printMedHist = printDialog.findViewById(R.id.printMedHist);
        printVitals = printDialog.findViewById(R.id.printVitals);
        printMedication = printDialog.findViewById(R.id.printMedication);
        printInsurance = printDialog.findViewById(R.id.printInsurance);
        printSurgical = printDialog.findViewById(R.id.printSurgical);
        printFamily = printDialog.findViewById(R.id.printFamily);
        printHealthFacility = printDialog.findViewById(R.id.printHealthFacility);
        printImmunization = printDialog.findViewById(R.id.printImmunization);
        printDoctor = printDialog.findViewById(R.id.printDoctor);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printDialog.dismiss();
            }
        });

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The print task is started before the dialog is dismissed.
                new asyncPrintPHC().execute();
                printDialog.dismiss();
            }
        });

        printDialog.show();
    }

    private File exportPHCToCSV(String section, String tableName, String sqlQuery){
        // The export always goes to a fixed folder under this app's external files area, with one
        // subfolder per section and one CSV per table inside it.
        File main = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile");
        if (!main.exists()) {
            main.mkdirs();
        }
        File dir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile/"+section);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Any earlier export of this table is removed first. If the query then fails or returns no
        // columns, no new file is written, so the returned File may point at a path that does not
        // exist.
        File deleteSub = new File(dir + "/" + tableName+".csv");
        if (deleteSub.exists()){
            deleteSub.delete();
        }
        File file = new File(dir, tableName+".csv");
        try{
            DataHelper dataHelper = new DataHelper(ctx);
            Cursor c = dataHelper.rawDataQuery(sqlQuery);
            // A null cursor or one with zero columns skips writing entirely. A cursor with columns
            // but no rows still produces a file containing only the header line.
            if (c != null && c.getColumnCount()>0){
                file.createNewFile();
                CSVWriter fileWriter = new CSVWriter(new FileWriter(file));
                fileWriter.writeNext(c.getColumnNames());
                // Each row is built by the getter that matches tableName, compared
                // case-insensitively. The file name keeps tableName exactly as passed.
                while(c.moveToNext()){
                    // If tableName matches none of the branches below, every data row becomes the
                    // single cell "no record" under the real column headers.
                    String[] row = {"no record"};
                    if (tableName.equalsIgnoreCase("vitals")){
                        row = getVitalsColumn(c);
                    } else if (tableName.equalsIgnoreCase("insurance")){
                        row = getInsuranceColumn(c);
                    } else if (tableName.equalsIgnoreCase("user")){
                        row = getUsersColumn(c);
                    } else if (tableName.equalsIgnoreCase("medical_history")){
                        row = getMedicalHistoryColumn(c);
                    } else if (tableName.equalsIgnoreCase("symptom_list")){
                        row = getSymptomListColumn(c);
                    } else if (tableName.equalsIgnoreCase("allergies")){
                        row = getAllergiesColumn(c);
                    } else if (tableName.equalsIgnoreCase("surgery_history")){
                        row = getSurgicalHistoryColumn(c);
                    } else if (tableName.equalsIgnoreCase("health_facility")){
                        row = getHealthFacilityColumn(c);
                    } else if (tableName.equalsIgnoreCase("doctor_specialty")){
                        row = getDoctorSpecialtyColumn(c);
                    } else if (tableName.equalsIgnoreCase("immunization")){
                        row = getImmunizationColumn(c);
                    } else if (tableName.equalsIgnoreCase("family_history")){
                        row = getFamilyHistoryColumn(c);
                    } else if (tableName.equalsIgnoreCase("emergency_contact")){
                        row = getEmergencyContactColumn(c);
                    } else if (tableName.equalsIgnoreCase("doctor")){
                        row = getDoctorColumn(c);
                    } else if (tableName.equalsIgnoreCase("medicine")){
                        row = getMedicineColumn(c);
                    } else if (tableName.equalsIgnoreCase("schedule")){
                        row = getScheduleColumn(c);
                    }
                    fileWriter.writeNext(row);
                }
                fileWriter.close();
                c.close();
            }
        } catch(Exception e){
            // Failures are only logged, and the File is still returned, so callers cannot tell a
            // failed export from a successful one by the return value alone.
            Log.e("MainActivity", e.getMessage(), e);
        }
        return file;
    }

    /**
     * Shows the options for one section. The type strings are compared case-insensitively and must
     * match the ones used in moveSection and the collapse keys.
     */
    void optionsDialog(String type, LinearLayout layout) {

        Dialog optionDialog = new Dialog(ctx);
        optionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        optionDialog.setContentView(R.layout.health_card_options_dialog);

        TextView btnAdd = optionDialog.findViewById(R.id.add);
        View addLine = optionDialog.findViewById(R.id.addLine);
        TextView btnEdit = optionDialog.findViewById(R.id.edit);
        TextView btnMoveUp = optionDialog.findViewById(R.id.move_up);
        TextView btnMoveDown = optionDialog.findViewById(R.id.move_down);
        TextView btnCollapse = optionDialog.findViewById(R.id.collapse);
        TextView btnOpen = optionDialog.findViewById(R.id.open);
        TextView btnCancel = optionDialog.findViewById(R.id.btnCancel);

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Most types toggle their edit flag and redraw in place. "Doctors" and "Vitals"
                // instead switch to another screen through HomeActivity, so ctx must be a
                // HomeActivity.
                if (type.equalsIgnoreCase("Insurance")){
                    if (isEditingInsurance){
                        isEditingInsurance = false;
                        displayInsurance(viewInsuranceLayout, isEditingInsurance);
                    } else {
                        isEditingInsurance = true;
                        displayInsurance(viewInsuranceLayout, isEditingInsurance);
                    }
                } else if (type.equalsIgnoreCase("Doctors")){
                    ((HomeActivity)ctx).onFragmentSelected("Doctors");
                } else if (type.equalsIgnoreCase("MedicalHistory")){
                    if (isEditingMedHist){
                        isEditingMedHist = false;
                        displayMedicalHistory(viewMedHistLayout, isEditingMedHist);
                    } else {
                        isEditingMedHist = true;
                        displayMedicalHistory(viewMedHistLayout, isEditingMedHist);
                    }
                } else if (type.equalsIgnoreCase("Allergy")){
                    if (isEditingAllergy){
                        isEditingAllergy = false;
                        displayAllergy(viewAllergyLayout, isEditingAllergy);
                    } else {
                        isEditingAllergy = true;
                        displayAllergy(viewAllergyLayout, isEditingAllergy);
                    }
                } else if (type.equalsIgnoreCase("Surgery")){
                    if (isEditingSurgery){
                        isEditingSurgery = false;
                        displaySurgery(viewSurgeryLayout, isEditingSurgery);
                    } else {
                        isEditingSurgery = true;
                        displaySurgery(viewSurgeryLayout, isEditingSurgery);
                    }
                } else if (type.equalsIgnoreCase("Facility")){
                    if (isEditingFacility){
                        isEditingFacility = false;
                        displayFacility(viewFacilityLayout, isEditingFacility);
                    } else {
                        isEditingFacility = true;
                        displayFacility(viewFacilityLayout, isEditingFacility);
                    }
                } else if (type.equalsIgnoreCase("Vitals")){
                    ((HomeActivity)ctx).vitalsLast30Days = true;
                    ((HomeActivity)ctx).onFragmentSelected("Vitals View");
                } else if (type.equalsIgnoreCase("Immunization")){
                    if (isEditingImmuni){
                        isEditingImmuni = false;
                        // Immunization is redrawn with a limit of "3" whether or not it is in edit
                        // mode.
                        displayImmuniLimit(viewImmuniLayout, isEditingImmuni,"3");
                    } else {
                        isEditingImmuni = true;
                        displayImmuniLimit(viewImmuniLayout, isEditingImmuni,"3");
                    }
                } else if (type.equalsIgnoreCase("Emergency")){
                    if (isEditingEmergency){
                        isEditingEmergency = false;
                        displayEmergencyContact(viewEmergencyLayout, isEditingEmergency);
                    } else {
                        isEditingEmergency = true;
                        displayEmergencyContact(viewEmergencyLayout, isEditingEmergency);
                    }
                } else if (type.equalsIgnoreCase("Family")){
                    if (isEditingFamily){
                        isEditingFamily = false;
                        displayFamily(viewFamilyLayout, isEditingFamily);
                    } else {
                        isEditingFamily = true;
                        displayFamily(viewFamilyLayout, isEditingFamily);
                    }
                }

                optionDialog.dismiss();
            }
        });

        btnMoveUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSection(type, "MoveUp");
                optionDialog.dismiss();
            }
        });

        btnMoveDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSection(type, "MoveDown");
                optionDialog.dismiss();
            }
        });

        btnCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapse state is stored per section in the "MST" preferences as
                // "<Section>Collapse". Immunization uses the shorter "ImmuniCollapse".
                SharedPreferences posPref = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = posPref.edit();

                if (type.equalsIgnoreCase("Insurance")){
                    editor.putBoolean("InsuranceCollapse", true);
                } else if (type.equalsIgnoreCase("Doctors")){
                    editor.putBoolean("DoctorsCollapse", true);
                } else if (type.equalsIgnoreCase("MedicalHistory")){
                    editor.putBoolean("MedicalHistoryCollapse", true);
                } else if (type.equalsIgnoreCase("Allergy")){
                    editor.putBoolean("AllergyCollapse", true);
                } else if (type.equalsIgnoreCase("Surgery")){
                    editor.putBoolean("SurgeryCollapse", true);
                } else if (type.equalsIgnoreCase("Facility")){
                    editor.putBoolean("FacilityCollapse", true);
                } else if (type.equalsIgnoreCase("Vitals")){
                    editor.putBoolean("VitalsCollapse", true);
                } else if (type.equalsIgnoreCase("Immunization")){
                    editor.putBoolean("ImmuniCollapse", true);
                } else if (type.equalsIgnoreCase("Emergency")){
                    editor.putBoolean("EmergencyCollapse", true);
                } else if (type.equalsIgnoreCase("Family")){
                    editor.putBoolean("FamilyCollapse", true);
                } else if (type.equalsIgnoreCase("Medications")){
                    editor.putBoolean("MedicationsCollapse", true);
                }

                // The layout is hidden even when the type matched no key, in which case nothing is
                // stored and the section will not stay collapsed.
                editor.commit();
                layout.setVisibility(View.GONE);

                optionDialog.dismiss();
            }
        });

        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same key set as Collapse, written as false so the section stays
                // open.
                SharedPreferences posPref = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = posPref.edit();

                if (type.equalsIgnoreCase("Insurance")){
                    editor.putBoolean("InsuranceCollapse", false);
                } else if (type.equalsIgnoreCase("Doctors")){
                    editor.putBoolean("DoctorsCollapse", false);
                } else if (type.equalsIgnoreCase("MedicalHistory")){
                    editor.putBoolean("MedicalHistoryCollapse", false);
                } else if (type.equalsIgnoreCase("Allergy")){
                    editor.putBoolean("AllergyCollapse", false);
                } else if (type.equalsIgnoreCase("Surgery")){
                    editor.putBoolean("SurgeryCollapse", false);
                } else if (type.equalsIgnoreCase("Facility")){
                    editor.putBoolean("FacilityCollapse", false);
                } else if (type.equalsIgnoreCase("Vitals")){
                    editor.putBoolean("VitalsCollapse", false);
                } else if (type.equalsIgnoreCase("Immunization")){
                    editor.putBoolean("ImmuniCollapse", false);
                } else if (type.equalsIgnoreCase("Emergency")){
                    editor.putBoolean("EmergencyCollapse", false);
                } else if (type.equalsIgnoreCase("Family")){
                    editor.putBoolean("FamilyCollapse", false);
                } else if (type.equalsIgnoreCase("Medications")){
                    editor.putBoolean("MedicationsCollapse", false);
                }

                editor.commit();
                layout.setVisibility(View.VISIBLE);

                optionDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionDialog.dismiss();
            }
        });

        // The button reads "Save" while a section is in edit mode, because pressing it again
        // leaves edit mode.
        if (type.equalsIgnoreCase("MedicalHistory")){
            if (isEditingMedHist){
                btnEdit.setText("Save");
            } else {
                btnEdit.setText("Edit");
            }
        } else if (type.equalsIgnoreCase("Allergy")){
            if (isEditingAllergy){
                btnEdit.setText("Save");
            } else {
                btnEdit.setText("Edit");
            }
        } else if (type.equalsIgnoreCase("Surgery")){
            if (isEditingSurgery){
                btnEdit.setText("Save");
            } else {
                btnEdit.setText("Edit");
            }
        } else if (type.equalsIgnoreCase("Facility")){
            if (isEditingFacility){
                btnEdit.setText("Save");
            } else {
                btnEdit.setText("Edit");
            }
        } else if (type.equalsIgnoreCase("Insurance")){
            if (isEditingInsurance){
                btnEdit.setText("Save");
            } else {
                btnEdit.setText("Edit");
            }
        } else if (type.equalsIgnoreCase("Immunization")){
            if (isEditingImmuni){
                btnEdit.setText("Save");
            } else {
                btnEdit.setText("Edit");
            }
        } else if (type.equalsIgnoreCase("Family")){
            if (isEditingFamily){
                btnEdit.setText("Save");
            } else {
                btnEdit.setText("Edit");
            }
        }

        // The Add button and its divider are made visible only for Immunization.
        if (type.equalsIgnoreCase("Immunization")){
            btnAdd.setVisibility(View.VISIBLE);
            addLine.setVisibility(View.VISIBLE);

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 and empty strings are passed as the id and field values.
                    addEditImmunization(-1, "","","");
                    optionDialog.dismiss();
                }
            });
        }

        optionDialog.show();
    }

    void moveSection(String id, String move) {
        // Positions live in the same "MST" preferences file as the collapse flags.
        SharedPreferences posPref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = posPref.edit();

        // Default order of the 11 sections, with slots 0 to 10. These defaults apply only while no
        // position has been stored for that section.
        int healthInsurance = 0;
        int healthDoctors = 1;
        int healthMedHist = 2;
        int healthAllergies = 3;
        int healthSurgical = 4;
        int healthFacility = 5;
        int healthVitals = 6;
        int healthImmuni = 7;
        int healthEmergency = 8;
        int healthFamily = 9;
        int healthMedication = 10;

        // The preference keys do not all match the section ids, for example "Doctors" is stored
        // under "healthDoctor" and "Medications" under "healthMedications". Reads here and writes
        // below must use the same key.
        healthInsurance = posPref.getInt("healthInsurance", healthInsurance);
        healthDoctors = posPref.getInt("healthDoctor", healthDoctors);
        healthMedHist = posPref.getInt("healthMedicalHistory", healthMedHist);
        healthAllergies = posPref.getInt("healthAllergy", healthAllergies);
        healthSurgical = posPref.getInt("healthSurgery", healthSurgical);
        healthFacility = posPref.getInt("healthFacility", healthFacility);
        healthVitals = posPref.getInt("healthVitals", healthVitals);
        healthImmuni = posPref.getInt("healthImmuni", healthImmuni);
        healthEmergency = posPref.getInt("healthEmergency", healthEmergency);
        healthFamily = posPref.getInt("healthFamily", healthFamily);
        healthMedication = posPref.getInt("healthMedications", healthMedication);

        // Moving down adds 1 to the slot and moving up subtracts 1.
        int movDown = 1;

        if (move.equalsIgnoreCase("MoveUp")){
            movDown = -1;
        }

        if (id.equalsIgnoreCase("Insurance")){
            int position = healthInsurance + movDown;
            // Keeps the new slot within 0 to 10. For example, Insurance at slot 0 moved up gives
            // -1 and is ignored, and Medications at slot 10 moved down gives 11 and is ignored.
            // Only -1 is tested on the low side, so a stored value below 0 would not be caught.
            if (position < 11 && position != -1){
                // checkPosition receives the target slot before this section's new slot is written
                // to the editor.
                checkPosition(position, move);
                editor.putInt("healthInsurance", position);
            }
        } else if (id.equalsIgnoreCase("Doctors")){
            int position = healthDoctors + movDown;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthDoctor", position);
            }
        } else if (id.equalsIgnoreCase("MedicalHistory")){
            int position = healthMedHist + movDown;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthMedicalHistory", position);
            }
        } else if (id.equalsIgnoreCase("Allergy")){
            int position = healthAllergies + movDown;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthAllergy", position);
            }
        } else if (id.equalsIgnoreCase("Surgery")){
            int position = healthSurgical + movDown;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthSurgery", position);
            }
        } else if (id.equalsIgnoreCase("Facility")){
            int position = healthFacility + movDown;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthFacility", position);
            }
        } else if (id.equalsIgnoreCase("Vitals")){
            int position = healthVitals + movDown;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthVitals", position);
            }
        } else if (id.equalsIgnoreCase("Immunization")){
            int position = healthImmuni + movDown;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthImmuni", position);
            }
        } else if (id.equalsIgnoreCase("Emergency")){
            int position = healthEmergency + movDown;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthEmergency", position);
            }
        } else if (id.equalsIgnoreCase("Family")){
            int position = healthFamily + movDown;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthFamily", position);
            }
        } else if (id.equalsIgnoreCase("Medications")){
            int position = healthMedication + movDown;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthMedications", position);
            }
        }

        // commit writes synchronously, so the new order is stored before displaySection redraws
        // the sections.
        editor.commit();
        displaySection();
    }
}
