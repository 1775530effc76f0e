package com.valrivik.fragments;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.UserList;
import com.opencsv.CSVWriter;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Health card screen. It shows the current user's profile summary and sections that can be
 * collapsed and reordered, and offers printing and CSV export.
 */
public class PublicHealthCard extends Fragment {

    DataHelper dataHelper;
    Context ctx;
    ProgressDialog progressDialog;
    Integer userID;
    ArrayList<UserList> userList;

    TextView profile_name, profile_bdate, profile_gender, profile_btype, txtSurgery;
    LinearLayout PHCBlackEllip;
    CircleImageView profile_image, contact_image;
    Button view_profile;
    EditText telephone;
    Bitmap thumbnail = null;

    CheckBox printMedication, printInsurance, printEmergency, printAllergies, printDoctor, printImmunization, printMedHist, printVitals, printUserProfile;
    CheckBox printSurgical, printFamily, printHealthFacility;

    int SelectedDoctorID = 0, SelectedSurgeryID = 0;

    List<String> doctor;
    List<Integer> doctorid;
    List<String> surgery;
    List<Integer> surgeryid;

    Spinner surgeryDropdown, doctorDropdown;

    TextView txtDoctor;


    LinearLayout viewSurgeryLayout, viewInsuranceLayout, viewEmergencyLayout, viewAllergyLayout, viewFacilityLayout, viewMedHistLayout, viewFamilyLayout, viewImmuniLayout, collector_layout;


    boolean isEditingMedHist = false, isEditingAllergy = false, isEditingSurgery = false, isEditingFacility = false,
            isEditingInsurance = false, isEditingImmuni = false, isEditingEmergency = false, isEditingFamily = false;


    File file_name;
    String contact_filename = "";

    int FAMID = 0;
    String famIllness = "";
    boolean AddAnother = false;
    String GfileName;

    // Formats the typed phone number by inserting "(", ")", " " and "-" at fixed lengths
    protected TextWatcher tw = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phoneNumber = telephone.getText().toString();
            int selection = telephone.getText().length();

            // Each insert goes before the last typed digit, so formatted text always ends in a
            // digit. A separator is last only after a deletion, and returning here lets backspace
            // remove it instead of putting it straight back.
            if (phoneNumber.endsWith("(") || phoneNumber.endsWith(")") || phoneNumber.endsWith(" ") || phoneNumber.endsWith("-")) return;

            // The switch checks the total text length, not the cursor position, so edits in the
            // middle of the number are not formatted. Typing ten digits gives "(555) 123-4567".
            switch (selection) {
                case 1:
                    telephone.setText(new StringBuilder(phoneNumber).insert(phoneNumber.length() - 1, "(").toString());
                    // Setting the text moves the cursor to the start, so it is put back at the end
                    // after every insert.
                    telephone.setSelection(telephone.getText().length());
                    break;
                case 5:
                    telephone.setText(new StringBuilder(phoneNumber).insert(phoneNumber.length() - 1, ")").toString());
                    telephone.setSelection(telephone.getText().length());
                    break;
                // This case is normally reached through the nested onTextChanged call that setText
                // in case 5 fires, so ")" and " " go in together. Example: "(5551" becomes
                // "(555)1" and then "(555) 1".
                case 6:
                    telephone.setText(new StringBuilder(phoneNumber).insert(phoneNumber.length() - 1, " ").toString());
                    telephone.setSelection(telephone.getText().length());
                    break;
                case 10:
                    telephone.setText(new StringBuilder(phoneNumber).insert(phoneNumber.length() - 1, "-").toString());
                    telephone.setSelection(telephone.getText().length());
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    boolean isDocShowing = false;
    boolean isVitalsShowing = false;
    boolean isMedicShowing = false;
    boolean isImmuniShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_health_card, container, false);
        ctx = getActivity();
        dataHelper = new DataHelper(getActivity());
        progressDialog = new ProgressDialog(ctx);

        profile_name = (TextView) v.findViewById(R.id.profile_name);
        profile_bdate = (TextView) v.findViewById(R.id.profile_bdate);
        profile_gender = (TextView) v.findViewById(R.id.profile_gender);
        profile_btype = (TextView) v.findViewById(R.id.profile_btype);

        profile_image = (CircleImageView) v.findViewById(R.id.profile_image);

        view_profile = (Button) v.findViewById(R.id.view_profile);

        collector_layout = (LinearLayout) v.findViewById(R.id.collector_layout);

        PHCBlackEllip = (LinearLayout) v.findViewById(R.id.PHCBlackEllip);

        // The card always shows the user whose id is in ConfigSetting.id.
        userID = ConfigSetting.id;

        userList = dataHelper.getAllUserById(userID);

        // When no user row is found, the profile fields keep their layout defaults. Only the first
        // row is ever shown.
        if (userList.size() > 0) {
            profile_bdate.setText(userList.get(0).birthdate == null ? "N/A" : userList.get(0).birthdate);
            profile_gender.setText(userList.get(0).gender == null ? "N/A" : userList.get(0).gender);
            profile_btype.setText(userList.get(0).blood_type == null ? "N/A" : userList.get(0).blood_type);
            // A null value is shown as "N/A".
            profile_name.setText(userList.get(0).user_name == null ? "N/A" : userList.get(0).user_name);

            UserList usr = userList.get(0);
            if (usr.image != null) {
                final Bitmap bmp = BitmapFactory.decodeByteArray(usr.image, 0, usr.image.length);
                // decodeByteArray returns null for data it cannot decode, and then no image is set
                // or saved.
                if (bmp != null) {
                    profile_image.setImageBitmap(bmp);

                    // Save the decoded profile photo into the UserPhoto folder
                    File mediaStorageDir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto", usr.image_filename);
                    // Writes over any existing file of the same name. Failures are only logged,
                    // and the screen still shows the decoded photo.
                    try {
                        OutputStream fOut = new FileOutputStream(mediaStorageDir);
                        // The photo is encoded again as JPEG at quality 85, not copied byte for
                        // byte.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                        fOut.flush();
                        fOut.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        view_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((HomeActivity) getActivity()).selected_profile_id = userList.get(0).id;
                ((HomeActivity) getActivity()).onFragmentSelected("User Profile");

            }
        });

        RelativeLayout backBtn = (RelativeLayout) v.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) ctx).onFragmentSelected("Startup Page");
            }
        });

        PHCBlackEllip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                threeDotOptionDialog();

            }
        });

        displaySection();

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Starts the sharing update every time this fragment stops.
        new HomeActivity.asyncUpdateSharing(ctx).execute();
    }

    /**
     * fileName only names the print job's document. The bytes sent to the printer are read from
     * the file_name field, which must already point to the generated file.
     */
    private void doCustomPrint(String fileName) {
        GfileName = fileName;
        PrintDocumentAdapter pda = new PrintDocumentAdapter() {
            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {

                InputStream input = null;
                OutputStream output = null;
                try {
                    input = new FileInputStream(file_name);
                    output = new FileOutputStream(destination.getFileDescriptor());
                    byte[] buf = new byte[1024];
                    int bytesRead;
                    // The file is copied in 1024-byte chunks. read returns -1 at end of file,
                    // which ends the loop.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }
                    // The file is passed through unchanged, so all pages are reported as written.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (FileNotFoundException ee) {
                } catch (Exception e) {
                } finally {
                    try {
                        if (input != null) input.close();
                        if (output != null) output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
                // Returns early when the print layout is cancelled, before any document info is
                // built.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                // The print document's name is fileName with ".pdf" added.
                PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(GfileName + ".pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                // Passing true marks the content as changed, so the framework calls onWrite again
                // for the new attributes.
                callback.onLayoutFinished(pdi, true);
            }
        };
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        printManager.print("Document", pda, null);
    }

    private File exportTableToCSV(String directory, String tableName, String query) {
        File sharedFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile");
        if (!sharedFile.exists()) {
            sharedFile.mkdirs();
        }

        File folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile/" + directory);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Any earlier export for this table is deleted first, so an old file is not left behind
        // when the query gives no columns.
        File oldFile = new File(folder + "/" + tableName + ".csv");
        if (oldFile.exists()) {
            oldFile.delete();
        }

        File file = new File(folder, tableName + ".csv");
        try {
            DataHelper dbhelper = new DataHelper(ctx);
            Cursor csvcursor = dbhelper.rawDataQuery(query);

            // When the cursor is null or has no columns, no file is written, but the returned File
            // still points to that path.
            if (csvcursor != null && csvcursor.getColumnCount() > 0) {
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                // The first row holds the cursor's column names. Each later row comes from the
                // matching per-table getter.
                csvWrite.writeNext(csvcursor.getColumnNames());

                while (csvcursor.moveToNext()) {
                    // Tables not named below get a single "no record" cell for each cursor row.
                    String arrStr[] = {"no record"};

                    // Table names are matched without regard to case.
                    if (tableName.equalsIgnoreCase("vitals")) {
                        arrStr = getVitalsColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("insurance")) {
                        arrStr = getInsuranceColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("user")) {
                        arrStr = getUsersColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("medical_history")) {
                        arrStr = getMedicalHistoryColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("symptom_list")) {
                        arrStr = getSymptomListColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("allergies")) {
                        arrStr = getAllergiesColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("surgery_history")) {
                        arrStr = getSurgicalHistoryColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("health_facility")) {
                        arrStr = getHealthFacilityColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("doctor_specialty")) {
                        arrStr = getDoctorSpecialtyColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("immunization")) {
                        arrStr = getImmunizationColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("family_history")) {
                        arrStr = getFamilyHistoryColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("emergency_contact")) {
                        arrStr = getEmergencyContactColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("doctor")) {
                        arrStr = getDoctorColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("medicine")) {
                        arrStr = getMedicineColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("schedule")) {
                        arrStr = getScheduleColumn(csvcursor);
                    } else if (tableName.equalsIgnoreCase("medication_history")) {
                        arrStr = getMedSchedColumn(csvcursor);
                    }

                    csvWrite.writeNext(arrStr);
                }
                csvWrite.close();
                csvcursor.close();
            }

        } catch (Exception sqlEx) {
            // Errors are logged and not rethrown. The caller gets the File whether or not the
            // write finished.
            Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
        }

        return file;
    }

    void threeDotOptionDialog() {

        final Dialog dialog = new Dialog(ctx);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        window.getDecorView().setBackgroundResource(android.R.color.transparent);
        // A dim amount of 0 leaves the screen behind the popup undimmed.
        window.setDimAmount(0);
        // Vertical offset in pixels from the top-right corner set by setGravity.
        wlp.y = 200;
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.dialog_health_card_option);

        LinearLayout collapseAllLayout = (LinearLayout) dialog.findViewById(R.id.collapseAllLayout);
        LinearLayout openAllLayout = (LinearLayout) dialog.findViewById(R.id.openAllLayout);
        LinearLayout defaultOrderLayout = (LinearLayout) dialog.findViewById(R.id.defaultOrderLayout);
        LinearLayout printLayout = (LinearLayout) dialog.findViewById(R.id.printLayout);

        // The same "MST" preferences hold the collapse flags and section positions that the
        // section builders read.
        SharedPreferences pref = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();

        collapseAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putBoolean("InsuranceCollapse", true);
                editor.putBoolean("DoctorsCollapse", true);
                editor.putBoolean("MedicalHistoryCollapse", true);
                editor.putBoolean("AllergyCollapse", true);
                editor.putBoolean("SurgeryCollapse", true);
                editor.putBoolean("FacilityCollapse", true);
                editor.putBoolean("VitalsCollapse", true);
                editor.putBoolean("ImmuniCollapse", true);
                editor.putBoolean("EmergencyCollapse", true);
                editor.putBoolean("FamilyCollapse", true);
                editor.putBoolean("MedicationsCollapse", true);
                // commit writes synchronously, so displaySection below reads the new collapse
                // flags.
                editor.commit();
                displaySection();
                dialog.dismiss();
            }
        });


        openAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putBoolean("InsuranceCollapse", false);
                editor.putBoolean("DoctorsCollapse", false);
                editor.putBoolean("MedicalHistoryCollapse", false);
                editor.putBoolean("AllergyCollapse", false);
                editor.putBoolean("SurgeryCollapse", false);
                editor.putBoolean("FacilityCollapse", false);
                editor.putBoolean("VitalsCollapse", false);
                editor.putBoolean("ImmuniCollapse", false);
                editor.putBoolean("EmergencyCollapse", false);
                editor.putBoolean("FamilyCollapse", false);
                editor.putBoolean("MedicationsCollapse", false);
                editor.commit();
                displaySection();
                dialog.dismiss();
            }
        });

        defaultOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets the default section positions 0 to 10, from emergency first to doctor last.
                editor.putInt("healthEmergency", 0);
                editor.putInt("healthAllergy", 1);
                editor.putInt("healthMedicalHistory", 2);
                editor.putInt("healthVitals", 3);
                editor.putInt("healthMedications", 4);
                editor.putInt("healthInsurance", 5);
                editor.putInt("healthSurgery", 6);
                editor.putInt("healthFamily", 7);
                editor.putInt("healthFacility", 8);
                editor.putInt("healthImmuni", 9);
                editor.putInt("healthDoctor", 10);
                editor.commit();
                displaySection();

                Toast.makeText(ctx, "Successfully set default order.", Toast.LENGTH_SHORT).show();
                dialog.dismiss();

            }
        });

        printLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options popup is not dismissed, so it stays open behind the print dialog.
                printDialog();
            }
        });

        dialog.show();

    }

    void healthCardInsurance(LinearLayout sectionsLayout) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout params on the XML root are not applied. The
        // view is attached to sectionsLayout at the end.
        View child = inflater.inflate(R.layout.health_card_insurance_layout, null);
        final LinearLayout blackEllipLayout = (LinearLayout) child.findViewById(R.id.insuBlackEllip);
        final LinearLayout insuranceLayout = (LinearLayout) child.findViewById(R.id.insuranceLayout);

        // This field is overwritten each time the section is rebuilt, so it always refers to the
        // latest inflated view.
        viewInsuranceLayout = (LinearLayout) child.findViewById(R.id.viewInsuranceLayout);
        final Button editSaveBtn = (Button) child.findViewById(R.id.editSaveBtn);
        LinearLayout insurTitle = (LinearLayout) child.findViewById(R.id.insuTitle);

        final SharedPreferences pref = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();


        insurTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing key counts as false, so a section is expanded until it is first
                // collapsed.
                if (pref.getBoolean("InsuranceCollapse", false)) {
                    editor.putBoolean("InsuranceCollapse", false);
                    insuranceLayout.setVisibility(View.VISIBLE);
                } else {
                    editor.putBoolean("InsuranceCollapse", true);
                    insuranceLayout.setVisibility(View.GONE);
                }
                // The new state is saved only after the visibility has been switched, so it
                // survives the next displaySection rebuild.
                editor.commit();
            }
        });

        editSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEditInsuranceDialog(-1, "", "", "", "", "", "", "");
            }
        });

        blackEllipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog("Insurance", insuranceLayout);
            }
        });

        // Renders the insurance rows using the current value of isEditingInsurance.
        displayInsurance(viewInsuranceLayout, isEditingInsurance);

        // The saved collapse state is applied before the section is attached, so a collapsed
        // section never shows its body.
        if (pref.getBoolean("InsuranceCollapse", false))
            insuranceLayout.setVisibility(View.GONE);

        sectionsLayout.addView(child);
    }

}
