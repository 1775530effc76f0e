/*
 * Builds the health card screen from the local database and keeps its layout choices in the "MST"
 * shared preferences. onCreateView fills the profile header for the user in ConfigSetting.id and
 * then calls displaySection. displaySection clears collector_layout and calls the eleven
 * healthCard* builders in the slot order read from the healthX int keys; each builder inflates its
 * card, wires the collapse title, the menu icon and any add button, then fills its rows through a
 * display* method. Add, edit and delete actions write through DataHelper and redraw their list
 * through that display* method, using the container view the section's builder found. Printing
 * runs printDialog, then asyncPrintPHC, which exports the checked sections as CSV parts of a
 * multipart request, downloads a PDF into file_name and passes it to doCustomPrint, while the
 * contact photo runs openGallery, then onActivityResult, which saves a scaled JPEG whose name
 * addEditEmergency reads back on save.
 */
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
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.AdapterView;
import android.widget.DatePicker;
import androidx.core.content.ContextCompat;
import com.valrivik.modules.Insurance;
import java.util.Calendar;
import com.valrivik.modules.Allergies;
import com.valrivik.modules.Doctor;
import com.valrivik.modules.MedicalHistory;
import com.valrivik.modules.SurgeryHistory;
import com.valrivik.modules.HealthFacility;
import java.text.SimpleDateFormat;
import android.widget.ArrayAdapter;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.modules.Test;
import java.text.ParseException;
import com.valrivik.modules.EmergencyContact;
import com.valrivik.modules.Immunization;
import java.io.ByteArrayOutputStream;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import androidx.core.content.FileProvider;
import com.valrivik.modules.FamilyHistory;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import com.valrivik.utils.MultipartUtility;
import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import com.valrivik.utils.Const;

/**
 * Health card screen. It shows the current user's profile summary and sections that can be
 * collapsed and reordered, and offers printing and CSV export.
 *
 * Shows the health card as a stack of section cards inside collector_layout. Each section's slot
 * is kept as an int in the "MST" shared preferences. Each section can be edited, moved, collapsed
 * or opened through an options dialog, and chosen sections can be exported for printing. Each list
 * is rebuilt from the database whenever it is shown again; the vitals, medications and
 * immunization sections have a SHOW MORE / SHOW LESS toggle. The contact photo is picked from the
 * camera or gallery and saved as a JPEG under the ContactPhoto folder.
 */
public class PublicHealthCard extends Fragment {

    /**
     * Database access for the screen's queries and writes. It is created in onCreateView, so no
     * section builder or dialog may run before that. The CSV exporters and the print task make
     * their own DataHelper instances instead of using this one.
     */
    DataHelper dataHelper;
    /**
     * Set to getActivity() in onCreateView and used for inflaters, dialogs, toasts and
     * preferences. It is also cast to HomeActivity for navigation, so this fragment must be hosted
     * by that activity.
     */
    Context ctx;
    /**
     * Created once in onCreateView; asyncPrintPHC shows it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * Copied from ConfigSetting.id when the view is created. It is written as user_id into new
     * insurance, medical history, allergy, surgery, facility and immunization rows; emergency
     * contacts and family history are saved without it, and the print task uses the primary user's
     * id instead.
     */
    Integer userID;
    /**
     * Result of getAllUserById; only element 0 is read, both for the header and for the View
     * Profile button.
     */
    ArrayList<UserList> userList;

    /**
     * Header labels for the loaded user. txtSurgery is different: it is reassigned to the surgery
     * label of the facility dialog each time that dialog opens, and its text is what the facility
     * save stores as surgery_name.
     */
    TextView profile_name, profile_bdate, profile_gender, profile_btype, txtSurgery;
    LinearLayout PHCBlackEllip;
    /**
     * contact_image is reassigned to the emergency dialog's picture each time addEditEmergency
     * runs, so onActivityResult puts a picked photo into the dialog that is currently open.
     */
    CircleImageView profile_image, contact_image;
    Button view_profile;
    /**
     * The insurance dialog's phone field. The shared watcher tw reads and writes this field, not
     * the view it is attached to, so addEditInsuranceDialog must assign it before adding tw.
     */
    EditText telephone;
    /**
     * Last decoded bitmap. The doctor list, the emergency list, the emergency edit dialog and both
     * photo picks all overwrite it, and View Image in openGallery writes out whichever bitmap was
     * stored last.
     */
    Bitmap thumbnail = null;

    /**
     * Bound by printDialog each time it opens and read later by asyncPrintPHC on its worker
     * thread, so the task depends on printDialog having run first.
     */
    CheckBox printMedication, printInsurance, printEmergency, printAllergies, printDoctor, printImmunization, printMedHist, printVitals, printUserProfile;
    CheckBox printSurgical, printFamily, printHealthFacility;

    /**
     * 0 means nothing is picked yet. Placeholder rows also map to 0, so 0 is never a real record
     * id here. SelectedSurgeryID holds the row id returned by insertSurgery for the latest surgery
     * added through the dialog (the long id is narrowed to int).
     */
    int SelectedDoctorID = 0, SelectedSurgeryID = 0;

    /**
     * doctor and doctorid are parallel lists rebuilt by setDoctorDropdown: the name at index i
     * belongs to the id at index i. The first two entries are placeholders whose id is 0.
     */
    List<String> doctor;
    List<Integer> doctorid;
    /**
     * surgery and surgeryid follow the same pairing, rebuilt by setSurgeryDropdown, with a blank
     * entry and "Add New Surgery" at indexes 0 and 1, both mapped to id 0.
     */
    List<String> surgery;
    List<Integer> surgeryid;

    /**
     * Point at the spinners of the facility dialog opened last; setSurgeryDropdown and
     * setDoctorDropdown fill whatever these fields hold at the time.
     */
    Spinner surgeryDropdown, doctorDropdown;

    /**
     * Doctor label in the facility dialog; its text is what the facility save stores as
     * doctor_name when a doctor id is set.
     */
    TextView txtDoctor;


    /**
     * Row containers found by each section builder, plus collector_layout, which holds the cards
     * themselves. Dialogs and delete handlers redraw into these fields, and every displaySection
     * run replaces them with the newest card's views.
     */
    LinearLayout viewSurgeryLayout, viewInsuranceLayout, viewEmergencyLayout, viewAllergyLayout, viewFacilityLayout, viewMedHistLayout, viewFamilyLayout, viewImmuniLayout, collector_layout;

    /**
     * One edit flag per section; they decide whether rows show their edit and delete controls.
     * The Edit button flips the flag and redraws that section in the new mode. The delete
     * handlers redraw lists using these fields, not the isEditMode argument they were built with,
     * so the current field value wins.
     */
    boolean isEditingMedHist = false, isEditingAllergy = false, isEditingSurgery = false, isEditingFacility = false,
            isEditingInsurance = false, isEditingImmuni = false, isEditingEmergency = false, isEditingFamily = false;


    /**
     * PDF that the print adapter copies to the printer. asyncPrintPHC sets it just before calling
     * doCustomPrint.
     */
    File file_name;
    /**
     * File name under ContactPhoto for the emergency contact being edited; empty means no photo.
     * onActivityResult sets it after a pick, addEditEmergency sets it when an existing contact
     * loads, and save, dismiss and Remove Image clear it.
     */
    String contact_filename = "";

    /**
     * Id of the family history record that the next new symptom is appended to; 0 means no link.
     * The family dialog's save sets it only while AddAnother is true.
     */
    int FAMID = 0;
    /**
     * Illness text of that family record as it was saved; a new symptom is appended to it after a
     * comma and a space.
     */
    String famIllness = "";
    /**
     * Set by the family dialog's add-another action so that its save records FAMID and famIllness;
     * the symptom dialog's dismiss listener clears it.
     */
    boolean AddAnother = false;
    /**
     * Document name that the print adapter's onLayout reads later; ".pdf" is appended to it there.
     */
    String GfileName;

    // Formats the typed phone number by inserting "(", ")", " " and "-" at fixed lengths
    protected TextWatcher tw = new TextWatcher() {
        // Formats by total text length, not by cursor position, and always inserts the mark just
        // before the last character. Typing 5 into an empty field gives length 1, so "(" goes in
        // front, making "(5". With "(555" the next digit 1 gives length 5, so ")" makes "(555)1";
        // setText runs this method again at length 6, which adds " " for "(555) 1". At length 10,
        // "(555) 1234" becomes "(555) 123-4".
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phoneNumber = telephone.getText().toString();
            int selection = telephone.getText().length();

            // Stops when the text ends in one of the inserted marks, which happens when the user
            // deletes back onto "(", ")", " " or "-", so deleting does not put the marks back.
            if (phoneNumber.endsWith("(") || phoneNumber.endsWith(")") || phoneNumber.endsWith(" ") || phoneNumber.endsWith("-")) return;

            // Only these four lengths change the text, and each change calls setText, which runs
            // this method again with the new length.
            switch (selection) {
                case 1:
                    telephone.setText(new StringBuilder(phoneNumber).insert(phoneNumber.length() - 1, "(").toString());
                    telephone.setSelection(telephone.getText().length());
                    break;
                case 5:
                    telephone.setText(new StringBuilder(phoneNumber).insert(phoneNumber.length() - 1, ")").toString());
                    telephone.setSelection(telephone.getText().length());
                    break;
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

    /**
     * Show-more state for the doctor, vitals, medications and immunization lists: true means the
     * long limit is on screen and the button reads SHOW LESS. They are fields, so they keep their
     * value across displaySection rebuilds even though the rebuilt lists start at the short limit.
     */
    boolean isDocShowing = false;
    boolean isVitalsShowing = false;
    boolean isMedicShowing = false;
    boolean isImmuniShowing = false;

    /**
     * Inflates the card screen, loads the user named by ConfigSetting.id, fills the header, wires
     * the back, profile and menu buttons, and builds every section through displaySection before
     * returning the view. ctx, dataHelper and progressDialog are set first because every later
     * step uses them.
     */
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

        // The user comes from a static setting, not from the fragment's arguments.
        userID = ConfigSetting.id;

        userList = dataHelper.getAllUserById(userID);

        // With no matching user the header keeps its layout text. Each null field of the first
        // user shows "N/A"; an empty string is shown as it is.
        if (userList.size() > 0) {
            profile_bdate.setText(userList.get(0).birthdate == null ? "N/A" : userList.get(0).birthdate);
            profile_gender.setText(userList.get(0).gender == null ? "N/A" : userList.get(0).gender);
            profile_btype.setText(userList.get(0).blood_type == null ? "N/A" : userList.get(0).blood_type);
            profile_name.setText(userList.get(0).user_name == null ? "N/A" : userList.get(0).user_name);

            UserList usr = userList.get(0);
            // The stored picture is a byte array; a failed decode returns null and leaves the
            // layout's default picture.
            if (usr.image != null) {
                final Bitmap bmp = BitmapFactory.decodeByteArray(usr.image, 0, usr.image.length);
                if (bmp != null) {
                    profile_image.setImageBitmap(bmp);

                    // Save the decoded profile photo into the UserPhoto folder
                    File mediaStorageDir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto", usr.image_filename);
                    // The file is named by image_filename and rewritten as JPEG quality 85 every
                    // time the view is created; any write error is only printed.
                    try {
                        OutputStream fOut = new FileOutputStream(mediaStorageDir);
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

        // Hands the first user's id to HomeActivity before switching fragments, so the profile
        // screen opens for that record; it needs userList to have at least one entry.
        view_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((HomeActivity) getActivity()).selected_profile_id = userList.get(0).id;
                ((HomeActivity) getActivity()).onFragmentSelected("User Profile");

            }
        });

        RelativeLayout backBtn = (RelativeLayout) v.findViewById(R.id.backBtn);
        // Goes back by asking HomeActivity for the startup fragment by its name.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) ctx).onFragmentSelected("Startup Page");
            }
        });

        // The three-dot icon in the header opens the screen-wide menu.
        PHCBlackEllip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                threeDotOptionDialog();

            }
        });

        // Builds every card in slot order; this also sets the view* container fields that the
        // dialogs redraw into.
        displaySection();

        return v;
    }

    /**
     * Each time the fragment stops, HomeActivity.asyncUpdateSharing is started on ctx.
     */
    @Override
    public void onStop() {
        super.onStop();
        new HomeActivity.asyncUpdateSharing(ctx).execute();
    }

    /**
     * Hands file_name to the system print service. The name is kept in GfileName because the
     * adapter's onLayout reads it later; file_name must already point at the PDF, as asyncPrintPHC
     * sets it just before this call.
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
                    // read returns -1 at end of file, and the loop stops on any value not above
                    // zero.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }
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

            // Cancels when asked; otherwise reports one document named GfileName plus ".pdf" and
            // marks the layout as changed, so the print service goes on to call onWrite.
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(GfileName + ".pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                callback.onLayoutFinished(pdi, true);
            }
        };
        // PrintManager shows the system print screen under the job name "Document" and calls the
        // adapter from there.
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        printManager.print("Document", pda, null);
    }

    /**
     * Runs query and writes the result to tableName.csv in the directory folder under SharedFile,
     * then returns that File. The header is the cursor's column names, while each data row comes
     * from the get*Column reader picked by tableName, which reads fixed column indexes, so the
     * query's column order must match that reader. A tableName with no reader writes a single "no
     * record" cell for every row.
     */
    private File exportTableToCSV(String directory, String tableName, String query) {
        File sharedFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile");
        // Both folder levels are created when missing; mkdirs also makes any missing parents.
        if (!sharedFile.exists()) {
            sharedFile.mkdirs();
        }

        File folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile/" + directory);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The old CSV is removed before the query runs, so when the cursor is null or has no
        // columns no CSV exists at this path, though the File object is still returned.
        File oldFile = new File(folder + "/" + tableName + ".csv");
        if (oldFile.exists()) {
            oldFile.delete();
        }

        File file = new File(folder, tableName + ".csv");
        try {
            DataHelper dbhelper = new DataHelper(ctx);
            Cursor csvcursor = dbhelper.rawDataQuery(query);

            // A null cursor or one with zero columns writes nothing. A query with columns but no
            // rows still gets the header line.
            if (csvcursor != null && csvcursor.getColumnCount() > 0) {
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                csvWrite.writeNext(csvcursor.getColumnNames());

                while (csvcursor.moveToNext()) {
                    // Default row for tables without a reader; it is replaced when tableName
                    // matches one of the names below, compared without regard to case.
                    String arrStr[] = {"no record"};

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

                    // If a reader throws mid-loop, control jumps to the catch, which logs the
                    // error, and the returned file may hold only some of the rows.
                    csvWrite.writeNext(arrStr);
                }
                csvWrite.close();
                csvcursor.close();
            }

        } catch (Exception sqlEx) {
            // Every exception, SQL or I/O, ends here; the caller still receives the File.
            Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
        }

        return file;
    }

    /**
     * Shows the screen menu near the top right with no dim, 200 pixels below its normal position,
     * offering collapse all, open all, default order and print. The first three write the "MST"
     * keys that the section builders read and then rebuild through displaySection, so the cards
     * pick up the new values at once.
     */
    void threeDotOptionDialog() {

        final Dialog dialog = new Dialog(ctx);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Gravity, background, dim and the y offset are applied to the window before the content
        // view is set.
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        window.getDecorView().setBackgroundResource(android.R.color.transparent);
        window.setDimAmount(0);
        wlp.y = 200;
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.dialog_health_card_option);

        LinearLayout collapseAllLayout = (LinearLayout) dialog.findViewById(R.id.collapseAllLayout);
        LinearLayout openAllLayout = (LinearLayout) dialog.findViewById(R.id.openAllLayout);
        LinearLayout defaultOrderLayout = (LinearLayout) dialog.findViewById(R.id.defaultOrderLayout);
        LinearLayout printLayout = (LinearLayout) dialog.findViewById(R.id.printLayout);

        // One editor serves all three menu actions; each one commits its own puts before
        // rebuilding.
        SharedPreferences pref = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();

        collapseAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes all eleven collapse keys in one commit; the rebuild hides each card's
                // body because every builder reads its own key when it inflates.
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
                editor.commit();
                displaySection();
                dialog.dismiss();
            }
        });


        openAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same eleven keys set to false, so every card opens on the rebuild.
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

                // Restores the same slot numbers that displaySection, moveSection and
                // checkPosition use as defaults, from Emergency at 0 to Doctor at 10, so missing
                // keys and a reset give the same order. Key names must match those readers
                // exactly, including healthDoctor and healthImmuni.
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

        // Opens the print selection dialog; the chosen sections are sent by asyncPrintPHC.
        printLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printDialog();
            }
        });

        dialog.show();

    }

    /**
     * Inflates the insurance card, stores its row container in viewInsuranceLayout, wires the
     * title to flip InsuranceCollapse, the add button to a blank dialog and the menu icon to
     * optionsDialog, fills the rows, and hides the body if the saved key says collapsed before
     * appending the card to sectionsLayout.
     */
    void healthCardInsurance(LinearLayout sectionsLayout) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.health_card_insurance_layout, null);
        final LinearLayout blackEllipLayout = (LinearLayout) child.findViewById(R.id.insuBlackEllip);
        final LinearLayout insuranceLayout = (LinearLayout) child.findViewById(R.id.insuranceLayout);

        viewInsuranceLayout = (LinearLayout) child.findViewById(R.id.viewInsuranceLayout);
        final Button editSaveBtn = (Button) child.findViewById(R.id.editSaveBtn);
        LinearLayout insurTitle = (LinearLayout) child.findViewById(R.id.insuTitle);

        final SharedPreferences pref = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();


        insurTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored flag on every click instead of the view's visibility, so the
                // flag and the body stay in step after optionsDialog or collapse all changed the
                // key.
                if (pref.getBoolean("InsuranceCollapse", false)) {
                    editor.putBoolean("InsuranceCollapse", false);
                    insuranceLayout.setVisibility(View.VISIBLE);
                } else {
                    editor.putBoolean("InsuranceCollapse", true);
                    insuranceLayout.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });

        // The add button opens the form with ID -1 and blank values, which the dialog treats as a
        // new record.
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

        // Rows are drawn before the collapse flag is applied, so they exist even when the body
        // starts hidden.
        displayInsurance(viewInsuranceLayout, isEditingInsurance);

        if (pref.getBoolean("InsuranceCollapse", false))
            insuranceLayout.setVisibility(View.GONE);

        sectionsLayout.addView(child);
    }


    /**
     * Clears the container and inflates one row per Insurance record in query order. stat true
     * shows each row's edit and delete controls in place of its expand toggle. With more than one
     * record every row starts with its details hidden; a single record shows its details open.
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

            // Opens the dialog with this record's id and stored values, including its phone, so
            // save updates instead of inserting.
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addEditInsuranceDialog(ilist.id,ilist.company_name,ilist.telephone,ilist.insured,ilist.member_id,ilist.valid_until, ilist.bin, ilist.grp);
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The boolean from deleteInsurance is only logged; the list is redrawn and the
                    // toast shows either way.
                    boolean x = dataHelper.deleteInsurance(ilist.id);
                    Log.d("isDelete", String.valueOf(x));
                    displayInsurance(viewInsuranceLayout,isEditingInsurance);
                    Toast.makeText(ctx,"Insurance has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });

            final RelativeLayout toggleInsurance = addView.findViewById(R.id.toggleInsurance);
            final RelativeLayout insuranceDetails = addView.findViewById(R.id.insuranceDetails);
            final TextView toggleIcon = addView.findViewById(R.id.toggleIcon);

            // Flips only this row's details and swaps the arrow icon to match.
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
            if(insurances.size()>1){
                insuranceDetails.setVisibility(View.GONE);
                toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
            }

            viewInsuranceLayout.addView(addView);
        }
    }

    /**
     * Insurance form. ID -1 adds a new record; any other value updates that id and fills the
     * fields from the arguments. Save requires a company name, redraws viewInsuranceLayout and
     * closes the dialog. The phone field is formatted by tw unless the international toggle is on.
     */
    void addEditInsuranceDialog(final int ID, final String cName, String phone, final String insuredName, final String memberID, final String valiUntil, String bin, String grp){
        final Dialog dialog = new Dialog(ctx);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(R.layout.health_card_insurance_dialog);

        // telephone here is the class field, not a local, because tw formats through that field.
        final EditText company_name = (EditText) dialog.findViewById(R.id.company_name);telephone = (EditText) dialog.findViewById(R.id.telephone);final EditText insured = (EditText) dialog.findViewById(R.id.insured);final EditText member_ID = (EditText) dialog.findViewById(R.id.member_ID);final EditText valid_until = (EditText) dialog.findViewById(R.id.valid_until);final EditText edtBIN = (EditText) dialog.findViewById(R.id.edtBIN);final EditText edtGRP = (EditText) dialog.findViewById(R.id.edtGRP);
        TextView btnSave = (TextView) dialog.findViewById(R.id.btnSave);final TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);

        // Fields are filled only for an existing record; a new one opens blank.
        if (ID != -1){
            company_name.setText(cName);telephone.setText(phone);insured.setText(insuredName);member_ID.setText(memberID);valid_until.setText(valiUntil);edtBIN.setText(bin);edtGRP.setText(grp);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are built before the check, so an empty company name only shows a
                // toast and leaves the dialog open. The member id is stored under the key
                // member_id2.
                ContentValues values = new ContentValues();values.put("user_id", userID);values.put("company_name",company_name.getText().toString());values.put("member_id2",member_ID.getText().toString());values.put("insured", insured.getText().toString());values.put("valid_until",valid_until.getText().toString());values.put("telephone",telephone.getText().toString());values.put("bin",edtBIN.getText().toString());values.put("grp",edtGRP.getText().toString());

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
                // hideKeyboard runs whether or not the save went through.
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
        // tw is attached after a stored number is filled in, so opening an existing record does
        // not reformat its phone.
        telephone.addTextChangedListener(tw);
        // One-element array so the anonymous listener can change it; false means tw formatting is
        // on.
        final boolean[] is_international = {false};
        final TextView toggleInternational = (TextView) dialog.findViewById(R.id.toggleInternational);
        toggleInternational.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both directions clear the field, so a number typed in one mode is not carried
                // into the other. Turning international on removes tw; turning it off adds tw
                // again.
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
     * Opens a date picker set to today and writes the pick into ed as month, day and year joined
     * by dashes.
     */
    void selectDate(final EditText ed){
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                // The picker's month is 0-based, so theMM turns it into a two-digit month; the day
                // is not padded, so month index 2 and day 5 give "03-5-" followed by the
                // four-digit year.
                String [] theMM =  {"01","02","03","04","05","06","07","08","09","10", "11", "12"};

                ed.setText(theMM[selectedMonth]  + "-"+ (selectedDay) + "-" + selectedYear);
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Builds the doctors card with the first three doctors and a SHOW MORE toggle that switches
     * between 3 and 99 rows. The card has no add button; Edit in optionsDialog opens the Doctors
     * screen instead.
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
                editor.commit();
            }
        });

        docShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // displayDoctorsLimit appends without clearing, so the container is emptied before
                // each redraw.
                viewDoctorsLayout.removeAllViews();
                // isDocShowing is checked before it is flipped: true means 99 rows are showing, so
                // this click goes back to 3.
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

        if(sharedpreferences.getBoolean("DoctorsCollapse",false)){
            doctorsLayout.setVisibility(View.GONE);
        }

        // Emptied before the first fill for the same reason as in the toggle.
        viewDoctorsLayout.removeAllViews();
        displayDoctorsLimit(viewDoctorsLayout, "3");

        doctorLayout.addView(addView);
    }

    /**
     * Builds the medical history card: stores viewMedHistLayout, wires the collapse title, the
     * menu icon and the add button, applies the saved collapse flag and fills the list in the
     * current edit mode.
     */
    void healthCardMedicalHistory(LinearLayout medicalHistoryLayout){
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = inflater.inflate(R.layout.health_card_medical_history, null, false);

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



        // -1 with empty strings opens the dialog for a new entry, and the dialog is given
        // viewMedHistLayout to redraw.
        addSymptom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEditSymptomDialog(viewMedHistLayout, -1, "","");
            }
        });
        // The body is hidden after the listeners are set, so the title can still reopen it.
        if(sharedpreferences.getBoolean("MedicalHistoryCollapse",false)){
            medHistLayout.setVisibility(View.GONE);
        }
        displayMedicalHistory(viewMedHistLayout, isEditingMedHist);

        medicalHistoryLayout.addView(addView);
    }

    /**
     * Symptom form. ID -1 adds a new entry; any other ID edits that record. Save inserts or
     * updates and redraws medicalHistoryLayout, while add another does the same and then opens a
     * fresh blank dialog. A new symptom saved while FAMID is set is also appended to that family
     * record's illness text.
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

        // Tapping the row opens the spinner, whose picks are copied into the symptom field.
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
                // After the skipped first event, each pick replaces the symptom field with the
                // chosen item's text.
                if(isFirstLoadSymptom[0] == true){isFirstLoadSymptom[0] = false;}else{
                    String s = String.valueOf(symptomDropdown.getSelectedItem());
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
        // A non-empty symptoms argument is what fills the fields and switches the title to edit
        // mode; ID alone does not.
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

                // Only a new entry needs a non-empty symptom; an update saves whatever is typed.
                if (ID == -1) {
                    if (symptom.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(ctx, "Please enter a symptom.", Toast.LENGTH_SHORT).show();
                    } else {
                        dataHelper.insertMedicalHistory(values);
                        displayMedicalHistory(medicalHistoryLayout,isEditingMedHist);

                        Toast.makeText(ctx,"Symptom or Condition has been successfully save.", Toast.LENGTH_SHORT).show();
                        // When FAMID is set, the family record's illness becomes famIllness, a
                        // comma and space, then the new symptom: famIllness "Diabetes" and symptom
                        // "Asthma" give "Diabetes, Asthma". The family list is then redrawn into
                        // viewFamilyLayout.
                        if(FAMID != 0){
                            ContentValues values2 = new ContentValues();
                            values2.put("illness",famIllness+", "+symptom.getText().toString());
                            long y = dataHelper.updateFamilyHistory(FAMID, values2);
                            displayFamily(viewFamilyLayout, isEditingFamily);
                            Log.d("rrr", String.valueOf(y));
                        }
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

        // Saves with the same rules as the save button, then closes this dialog and opens a new
        // blank one with ID -1 so entries can be added one after another without returning to the
        // card.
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
                        dialog.dismiss();
                        // In the new-entry path the next dialog opens before the family link below
                        // is applied.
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

                // Every way of closing the dialog clears FAMID, famIllness and AddAnother, so the
                // family link does not carry over to symptoms added later from the card.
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


    /**
     * Implementation for medical history section in health card. 
     */

    void displayMedicalHistory(LinearLayout viewMedHistLayout, Boolean isEditMode){

        // Clears and redraws every MedicalHistory row; isEditMode shows each row's edit and delete
        // buttons.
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
            if(medicalHistory.year!=null){
                year = medicalHistory.year;
            } else {
                year = "";
            }
            Log.d("year", year);
            // Each row reads "symptom (year)"; a null year becomes empty, so "Asthma" with no year
            // shows "Asthma ()".
            txtMedHist.setText(medicalHistory.symptom+" ("+year+")");

            final String finalYear = year;
            if(isEditMode){
                editModeMedHist.setVisibility(View.VISIBLE);
            } else {
                editModeMedHist.setVisibility(View.GONE);
            }
            btnEditMedHist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit dialog gets the cleaned year, so a null year opens as an empty
                    // field.
                    addEditSymptomDialog(viewMedHistLayout, medicalHistory.id, medicalHistory.symptom, finalYear);
                }
            });

            btnDeleteMedHist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes by record id, then redraws and shows the toast whatever the delete
                    // returned.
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
        // limit is appended to the SQL as text, so it must be a number string such as "3" or "99".
        // Rows are added to doctorsUI without clearing it; the callers clear it first.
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


            // Only the empty string is replaced by "N/A"; other values are shown as stored.
            _doc_name.setText("".equals(userDoctor.doctor_name) ? "N/A" : userDoctor.doctor_name);
            _doc_specialty.setText("".equals(userDoctor.specialty) ? "N/A" : userDoctor.specialty);
            _doc_phone.setText("".equals(userDoctor.phone) ? "N/A" : userDoctor.phone);
            doc_email.setText("".equals(userDoctor.email) ? "N/A" : userDoctor.email);

            // The decoded photo goes into the shared thumbnail field. The file is rewritten on
            // every draw at JPEG quality 85, under the doctor's image_filename, and write errors
            // are only printed.
            if(userDoctor.image!=null){
                thumbnail = BitmapFactory.decodeByteArray( userDoctor.image, 0, userDoctor.image.length);

                if(thumbnail != null){

                    doc_list_image.setImageBitmap(thumbnail);
                    File folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto", userDoctor.image_filename);

                    try {
                        OutputStream fOutputStream = new FileOutputStream(folder);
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

    void healthCardAllergy(LinearLayout sectionsLayout){

        // Builds the allergy card: keeps viewAllergyLayout, wires the collapse title, the menu
        // icon and the add button, applies AllergyCollapse and fills the list in the current edit
        // mode.
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = layoutInflater.inflate(R.layout.health_card_allergies, null, false);

        viewAllergyLayout = myView.findViewById(R.id.viewAllergyLayout);
        final Button addAllergy = myView.findViewById(R.id.addAllergy);
        final LinearLayout allergyBlackEllip = myView.findViewById(R.id.allergyBlackEllip);
        final LinearLayout allergyLayout = myView.findViewById(R.id.allergyLayout);
        final LinearLayout allergyTitle = myView.findViewById(R.id.allergyTitle);
        final SharedPreferences sharedpreferences = this.ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedpreferences.edit();

        allergyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored flag, not the body's visibility, decides which way the toggle goes;
                // each branch commits before changing the view.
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
        addAllergy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ID -1 and blank strings open an empty form for a new allergy.
                addEditAllergyDialog(viewAllergyLayout, -1,"","", "","");
            }
        });
        if(sharedpreferences.getBoolean("AllergyCollapse", false)){

            allergyLayout.setVisibility(View.GONE);

        }

        displayAllergy(viewAllergyLayout, isEditingAllergy);
        sectionsLayout.addView(myView);

    }

    /**
     * Allergy dialog. Insert, update
     */
    void addEditAllergyDialog(final LinearLayout viewAllergyLayout, final int ID, String allergy, String allergyNotes, String allergyType, String treatment ){
        // Allergy form. A non-empty allergy argument fills the fields and retitles the dialog
        // "Edit Allergy". Save requires an allergy name only when adding; an update saves whatever
        // is typed. Both paths redraw viewAllergyLayout and close the dialog.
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

        // After the skipped first event, each pick copies the chosen item's text into the type
        // label, which is what gets saved.
        allergyDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isFirstLoadAllergy[0]) {
                    isFirstLoadAllergy[0] = false;
                } else {
                    String text = String.valueOf(allergyDropdown.getSelectedItem());
                    txtAllergyType.setText(text);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The fields are filled only when an allergy name is passed in.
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
                // The type is read from the label, not from the spinner, so a type loaded for
                // editing is kept unless a new one is picked.
                allergyContent.put("allergy_type",txtAllergyType.getText().toString());
                allergyContent.put("treatment",treatmentED.getText().toString());

                // An empty name on a new entry shows a toast and keeps the dialog open; the
                // keyboard is hidden in every case.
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

                hideKeyboard(getView());

            }
        });

        allergyDialog.show();

    }

    /**
     * Display the allergy list.
     */

    void displayAllergy(LinearLayout viewAllergyLayout, Boolean isEditMode){

        // Clears and redraws every Allergies row; isEditMode shows each row's edit and delete
        // controls.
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

            // Notes are shown only when present and not empty; otherwise the notes view keeps its
            // layout visibility.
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

                    // Null type and treatment become empty strings before the dialog opens; the
                    // notes are passed as stored.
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

    void healthCardSurgery(LinearLayout sectionsLayout){

        // Builds the surgery card: keeps viewSurgeryLayout, wires the collapse title, the menu
        // icon and the add button, applies SurgeryCollapse and fills the list in the current edit
        // mode.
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
                // false here is isHealthFacility, so the full form is shown and save writes a
                // SurgeryHistory record.
                addEditSurgeryDialog(viewSurgeryLayout, -1,"","", "","","",false, "");
            }
        });

        if(sharedpreferences.getBoolean("SurgeryCollapse", false)){

            surgeryLayout.setVisibility(View.GONE);

        }

        displaySurgery(viewSurgeryLayout, isEditingSurgery);
        sectionsLayout.addView(myView);

    }

    /**
     * The surgery dialog. Insert, Update.
     */
    void addEditSurgeryDialog(final LinearLayout viewSurgeryLayout, final int ID, String surgery, String date_admission, String date_released, String where, String doctors_name, boolean isHealthFacility, String implants ){
        // Surgery form used two ways. From the surgery card it inserts or updates SurgeryHistory
        // and redraws the list. From the facility dialog isHealthFacility is true: the
        // surgicalDetails block is hidden and saving a new name only passes it to the facility
        // dialog's surgery label, leaving the database insert to the facility save.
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

        // A non-empty surgery name is what marks edit mode and fills the fields.
        if(!surgery.equalsIgnoreCase("")){
            textTitle.setText("Edit Surgery");
            edtSurgery.setText(surgery);
            dateAdmission.setText(date_admission);
            dateReleased.setText(date_released);
            _where.setText(where);
            _doctors_name.setText(doctors_name);
            edtImplants.setText(implants);
        }

        // In facility mode only the surgery name is asked for.
        if(isHealthFacility) {
            surgicalDetails.setVisibility(View.GONE);
        }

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

                if(ID == -1)
                {
                    if(edtSurgery.getText().toString().equalsIgnoreCase("")){
                        Toast.makeText(ctx, "Please enter surgery.", Toast.LENGTH_SHORT).show();
                    }else {

                        hideKeyboard(getView());
                        surgeryDialog.dismiss();
                        // setSurgeryDropdown rebuilds the facility spinner and writes the name
                        // into txtSurgery. SelectedSurgeryID is not changed here; when it is still
                        // 0, the facility save inserts a surgery with this name.
                        if (isHealthFacility) {
                            setSurgeryDropdown(edtSurgery.getText().toString());
                        } else {

                            // The new row id becomes SelectedSurgeryID, so a facility dialog
                            // opened later starts from 0 again since it resets the field.
                            long surgeryIDI = dataHelper.insertSurgery(surgeryContent);
                            SelectedSurgeryID = (int) surgeryIDI;
                            displaySurgery(viewSurgeryLayout, isEditingSurgery);
                        }
                    }

                } else {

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

        // Clears and redraws every SurgeryHistory row; isEdit shows each row's edit and delete
        // controls.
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
            // Each value is shown after its label, and a null value leaves just the label, such as
            // "Where: ".
            txtDateReleased.setText("Date Released: "+ (surgeryHistory.date_released!=null ? surgeryHistory.date_released : "") );
            txtDateAdmission.setText("Date Admission: "+ (surgeryHistory.date_admission!=null ? surgeryHistory.date_admission : "") );
            txtWhere.setText("Where: "+(surgeryHistory.where!=null ? surgeryHistory.where : "") );

            if(isEdit){
                editModeSurgery.setVisibility(View.VISIBLE);
            } else {
                editModeSurgery.setVisibility(View.GONE);
            }

            // Implants default to an empty string so the edit dialog never receives null for that
            // field; the other values are passed as stored.
            String implants = "";
            if(surgeryHistory.implants!=null){
                implants = surgeryHistory.implants;
            }

            Log.d("implants", implants);

            final String finalImplants = implants;
            btnEditSurgery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // false keeps the full form when editing from the surgery card.
                    addEditSurgeryDialog(viewSurgeryLayout, surgeryHistory.id, surgeryHistory.surgery, surgeryHistory.date_admission, surgeryHistory.date_released, surgeryHistory.where, surgeryHistory.doctors_name,false, finalImplants);
                }
            });

            btnDeleteSurgery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean isDelete = dataHelper.deleteSurgery(surgeryHistory.id);
                    Log.d("isDelete", String.valueOf(isDelete));
                    displaySurgery(viewSurgeryLayout,isEditingSurgery);
                    Toast.makeText(ctx, "Surgery has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });

            viewSurgeryLayout.addView(addView);

        }

    }


    /**
     * Binds the twelve print checkboxes to the fields that asyncPrintPHC reads, then starts that
     * task when Print is tapped.
     */
    void printDialog() {
        Dialog printDialog = new Dialog(ctx);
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
                // The dialog closes at once; progress is shown by the task's progressDialog.
                new asyncPrintPHC().execute();
                printDialog.dismiss();
            }
        });

        printDialog.show();
    }

    /**
     * Same export as exportTableToCSV into the section folder under SharedFile, with the header
     * from the cursor and rows from the get*Column readers, but without a medication_history
     * branch, so that table name falls back to one "no record" cell per row.
     */
    private File exportPHCToCSV(String section, String tableName, String sqlQuery){
        File main = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile");
        if (!main.exists()) {
            main.mkdirs();
        }
        File dir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile/"+section);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File deleteSub = new File(dir + "/" + tableName+".csv");
        if (deleteSub.exists()){
            deleteSub.delete();
        }
        File file = new File(dir, tableName+".csv");
        try{
            DataHelper dataHelper = new DataHelper(ctx);
            Cursor c = dataHelper.rawDataQuery(sqlQuery);
            if (c != null && c.getColumnCount()>0){
                file.createNewFile();
                CSVWriter fileWriter = new CSVWriter(new FileWriter(file));
                fileWriter.writeNext(c.getColumnNames());
                while(c.moveToNext()){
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
            Log.e("MainActivity", e.getMessage(), e);
        }
        return file;
    }

    /**
     * Per-section menu. type is the section name the builder passes, and layout is that card's
     * body. Edit switches the section's edit mode and redraws, or navigates for Doctors and
     * Vitals; Move Up and Move Down go through moveSection; Collapse and Open write the section's
     * key and change layout's visibility directly without a rebuild.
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

        // A type with no edit branch, such as Medications, just closes the menu.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                        // Immunization redraws at the short limit of 3 in both directions,
                        // whatever the SHOW MORE state.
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

        // moveSection rebuilds the whole screen, so the menu is closed after it.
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

        // Only the key for type is set; an unknown type commits no change but still hides layout.
        btnCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

                editor.commit();
                // The body is hidden directly; the stored flag makes later rebuilds keep it
                // hidden.
                layout.setVisibility(View.GONE);

                optionDialog.dismiss();
            }
        });

        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // The label names what the click will do: "Save" while the section is in edit mode, "Edit"
        // otherwise. Emergency, Doctors, Vitals and Medications keep the layout's own label.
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

        // The Add entry is shown only for immunizations; it opens a blank immunization form.
        if (type.equalsIgnoreCase("Immunization")){
            btnAdd.setVisibility(View.VISIBLE);
            addLine.setVisibility(View.VISIBLE);

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addEditImmunization(-1, "","","");
                    optionDialog.dismiss();
                }
            });
        }

        optionDialog.show();
    }

    /**
     * Moves one section a slot up or down. It reads every slot with the shared defaults, sets the
     * target to the current slot minus 1 for MoveUp or plus 1 otherwise, and acts only when the
     * target stays within 0 to 10. checkPosition first shifts the section already at the target
     * the other way, then this method stores the new slot and rebuilds. Example: Allergy at 1
     * moved up targets 0, Emergency at 0 is shifted to 1, and Allergy is stored at 0.
     */
    void moveSection(String id, String move) {
        SharedPreferences posPref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = posPref.edit();

        int healthInsurance = 5;
        int healthDoctors = 10;
        int healthMedHist = 2;
        int healthAllergies = 1;
        int healthSurgical = 6;
        int healthFacility = 8;
        int healthVitals = 3;
        int healthImmuni = 9;
        int healthEmergency = 0;
        int healthFamily = 7;
        int healthMedication = 4;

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

        // Any move string other than MoveUp counts as moving down.
        int step = 1;

        if (move.equalsIgnoreCase("MoveUp")){
            step = -1;
        }

        if (id.equalsIgnoreCase("Insurance")){
            int position = healthInsurance + step;
            // One step can only leave the range at -1 or 11, so these two checks cover both ends.
            // Moving the first section up or the last one down changes nothing but still rebuilds.
            if (position < 11 && position != -1){
                // The section at the target slot is shifted in checkPosition's own commit first;
                // this editor then commits only the moved section's key.
                checkPosition(position, move);
                editor.putInt("healthInsurance", position);
            }
        } else if (id.equalsIgnoreCase("Doctors")){
            int position = healthDoctors + step;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthDoctor", position);
            }
        } else if (id.equalsIgnoreCase("MedicalHistory")){
            int position = healthMedHist + step;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthMedicalHistory", position);
            }
        } else if (id.equalsIgnoreCase("Allergy")){
            int position = healthAllergies + step;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthAllergy", position);
            }
        } else if (id.equalsIgnoreCase("Surgery")){
            int position = healthSurgical + step;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthSurgery", position);
            }
        } else if (id.equalsIgnoreCase("Facility")){
            int position = healthFacility + step;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthFacility", position);
            }
        } else if (id.equalsIgnoreCase("Vitals")){
            int position = healthVitals + step;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthVitals", position);
            }
        } else if (id.equalsIgnoreCase("Immunization")){
            int position = healthImmuni + step;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthImmuni", position);
            }
        } else if (id.equalsIgnoreCase("Emergency")){
            int position = healthEmergency + step;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthEmergency", position);
            }
        } else if (id.equalsIgnoreCase("Family")){
            int position = healthFamily + step;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthFamily", position);
            }
        } else if (id.equalsIgnoreCase("Medications")){
            int position = healthMedication + step;
            if (position < 11 && position != -1){
                checkPosition(position, move);
                editor.putInt("healthMedications", position);
            }
        }

        // Commits the moved key and rebuilds, even when no key was changed.
        editor.commit();
        displaySection();
    }


    /**
     * Clears collector_layout and rebuilds all cards by walking slots 0 to 10 and calling the
     * builder whose stored slot matches. At each slot the else-if chain stops at the first match,
     * so two sections stored in the same slot show only the earlier one in the chain, and a slot
     * outside 0 to 10 is never drawn.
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
        // The lowest slot is appended first, so it appears at the top of the screen.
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
     * Finds the section stored at pos and shifts it by one opposite to the move: +1 for MoveUp, -1
     * for MoveDown. Only the first match in the chain is shifted, and when no section holds pos
     * nothing changes. It commits on its own, so moveSection's later commit does not undo it.
     */
    void checkPosition(int pos, String type) {
        SharedPreferences prefs = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int healthInsurance = prefs.getInt("healthInsurance", 5);
        int healthDoctor = prefs.getInt("healthDoctor", 10);
        int healthMedicalHistory = prefs.getInt("healthMedicalHistory", 2);
        int healthAllergy = prefs.getInt("healthAllergy", 1);
        int healthSurgery = prefs.getInt("healthSurgery", 6);
        int healthFacility = prefs.getInt("healthFacility", 8);
        int healthVitals = prefs.getInt("healthVitals", 3);
        int healthImmunization = prefs.getInt("healthImmuni", 9);
        int healthEmergency = prefs.getInt("healthEmergency", 0);
        int healthFamily = prefs.getInt("healthFamily", 7);
        int healthMedications = prefs.getInt("healthMedications", 4);
        int val = 0;
        // val is the opposite of the moving section's step, which turns the two writes into a
        // swap.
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
        editor.commit();
    }

    /**
     * Builds the health facility card: keeps viewFacilityLayout, wires the collapse title, the
     * menu icon and the add button, applies FacilityCollapse and fills the list in the current
     * edit mode.
     */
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
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag, read on each click, decides whether the body opens or closes.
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
                // ID -1, empty text and zero surgery and doctor ids open a blank form for a new
                // facility.
                addEditFacilityDialog(-1, "", "", "", "", "", "", "", 0, 0,"");
            }
        });

        boolean isMinimize = prefs.getBoolean("FacilityCollapse", false);
        if (isMinimize) {
            FacilityLayout.setVisibility(View.GONE);
        }

        displayFacility(viewFacilityLayout, isEditingFacility);
        layout.addView(v);
    }

    /**
     * Clears container and draws each HealthFacility row. Each row also looks up its linked doctor
     * and surgery by id to show the doctor's name and specialty and the surgery's admission and
     * release dates. isEdit shows edit and delete controls in place of the expand toggle.
     */
    void displayFacility(final LinearLayout container, Boolean isEdit) {
        container.removeAllViews();
        // Rows come in descending order of the date column as the database sorts it.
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
                    // Null admission and discharge dates are passed as empty strings; surgery_id
                    // and doctor_id go along so the save keeps the existing links.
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
                    boolean isDelete = dataHelper.deleteHealthFacility(facility.id);
                    Log.d("isDelete", String.valueOf(isDelete));
                    displayFacility(container, isEditingFacility);
                    Toast.makeText(ctx, "Health Facility has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });

            // Edit mode hides the expand toggle and shows the edit and delete controls instead.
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
            // The labels are blanked first, so a doctor id that matches no record leaves both
            // labels empty.
            ArrayList<Doctor> docList = dataHelper.getDoctorById("Select * from Doctor where id=" + facility.doctor_id);
            if (docList.size() > 0) {
                doc_name.setText(docList.get(0).doctor_name);
                doc_specialty.setText(docList.get(0).specialty);
            }

            TextView txtDateReleased = (TextView) v.findViewById(R.id.txtDateReleased);
            TextView txtDateAdmission = (TextView) v.findViewById(R.id.txtDateAdmission);

            txtDateReleased.setText("");
            txtDateAdmission.setText("");
            // Same pattern for the surgery: no match leaves the date labels empty, and a null date
            // prints as the label alone.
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
                // With one facility its details stay open; with more, each entry starts collapsed
                // with a down arrow.
                facilityDetails.setVisibility(View.GONE);
                toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
            }


            container.addView(v);
        }
    }

    /**
     * Facility form; id -1 adds and any other id edits. It resets the surgery and doctor
     * selections, fills both spinners, and on save may insert a surgery for a typed name before
     * inserting or updating the facility. An edit whose visit date was changed is inserted as a
     * new entry.
     */
    void addEditFacilityDialog(final int id, final String facilityName, final String address, final String phone, final String surg, final String doc, final String date, final String admitted, final int surg_id, final int doc_id, final String discharged) {
        final Dialog dialog = new Dialog(ctx);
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
        // Both selections start at 0, meaning none, every time the dialog opens; spinner picks and
        // the quick-add dialogs set them.
        SelectedSurgeryID = 0;
        SelectedDoctorID = 0;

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

        // Fields are filled only when editing; the surgery and doctor labels show the stored
        // names.
        if (facilityID[0] != -1) {
            txtSurgery.setText(surg);
            txtDoctor.setText(doc);
            edtFacility.setText(facilityName);
            edtAddress.setText(address);
            edtPhone.setText(phone);
            edtDate.setText(date);
            edtAdmit.setText(admitted);
            edtDischarged.setText(discharged);
        }

        chooseSurgery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                surgeryDropdown.performClick();
            }
        });

        // Filling the spinners also installs their listeners; the empty name leaves the labels as
        // set above.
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

                ContentValues cv = new ContentValues();
                cv.put("user_id", userID);
                cv.put("faclity_name", edtFacility.getText().toString());
                cv.put("address", edtAddress.getText().toString());
                cv.put("phone", edtPhone.getText().toString());
                cv.put("date", edtDate.getText().toString());
                cv.put("date_admitted", edtAdmit.getText().toString());
                cv.put("date_discharged", edtDischarged.getText().toString());
                // When editing, a stored non-zero surgery or doctor id replaces any pick made in
                // this dialog.
                if (surg_id != 0) SelectedSurgeryID = surg_id;
                if (doc_id != 0) SelectedDoctorID = doc_id;

                Log.d("SelectedSurgeryID",String.valueOf(SelectedSurgeryID));
                Log.d("surgname",txtSurgery.getText().toString());

                // A surgery typed in without a selection is stored as a new surgery record
                if (!txtSurgery.getText().toString().equalsIgnoreCase("") && SelectedSurgeryID == 0) {
                    // The surgery inserted for a typed name has blank dates, place and doctor; its
                    // row id is narrowed to int and becomes the facility's link.
                    ContentValues cv2 = new ContentValues();
                    cv2.put("user_id", userID);
                    cv2.put("surgery", txtSurgery.getText().toString());
                    cv2.put("date_admission", "");
                    cv2.put("date_released", "");
                    cv2.put("place", "");
                    cv2.put("doctors_name", "");
                    long newRowId = dataHelper.insertSurgery(cv2);
                    SelectedSurgeryID = (int) newRowId;
                }

                // Link columns are written only when an id is set; otherwise this save writes no
                // surgery or doctor columns.
                if (SelectedSurgeryID != 0) {
                    cv.put("surgery_id", SelectedSurgeryID);
                    cv.put("surgery_name", txtSurgery.getText().toString());
                }
                if (SelectedDoctorID != 0) {
                    cv.put("doctor_id", SelectedDoctorID);
                    cv.put("doctor_name", txtDoctor.getText().toString());
                }

                // The facility name is the only required field. The surgery insert above has
                // already run by this point, whether or not this check passes.
                if (edtFacility.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(ctx, "Please enter facility.", Toast.LENGTH_SHORT).show();
                } else {
                    // date is the visit date the dialog opened with, empty for a new entry; if the
                    // typed date differs, facilityID becomes -1 and the row is inserted while the
                    // old one stays.
                    String num = "";
                    if(edtDate.getText().toString() != null)
                        num = edtDate.getText().toString();
                    String date_num = "";
                    if (date != null)
                        date_num = date;
                    // A changed visit date is saved as a new entry
                    if (!date_num.equalsIgnoreCase(num)) {
                        facilityID[0] = -1;
                    }

                    // Both paths redraw viewFacilityLayout, show a toast and close the dialog.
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
            // Formats by length after each change. A single character gets "(" in front. Growth to
            // 4 adds ")", to 5 adds " ", to 9 adds "-". Appending to s runs this watcher again, so
            // the third digit turns "(555" into "(555)" and then "(555) " in one keystroke, and
            // "(555) 123" becomes "(555) 123-". The prevL < length tests keep deletions from
            // adding ")", " " or "-" again.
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

            // Records the length before each change so afterTextChanged can tell growth from
            // deletion.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevL = edtPhone.getText().toString().length();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Field of the anonymous watcher, shared by its before and after callbacks.
            int prevL = 0;
        });

        dialog.show();
    }

    /**
     * Quick add from the facility doctor spinner: saves a doctor with only a name plus creation
     * and modification times in "MM-dd-yyyy HH:mm", selects the new row id, and rebuilds the
     * doctor spinner with the typed name in txtDoctor.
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
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
                String currDate = dateFormat.format(calendar.getTime());
                cv.put("date_created", currDate);
                cv.put("date_modified", currDate);

                // The returned row id is narrowed to int and becomes the facility's doctor link.
                long newRowId = dataHelper.saveNewDoctor(cv);
                SelectedDoctorID = (int) newRowId;

                setDoctorDropdown(edtDoctor.getText().toString());

                hideKeyboard(getView());
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Rebuilds the facility dialog's surgery spinner from every SurgeryHistory row. Index 0 is
     * blank and index 1 is "Add New Surgery", both with id 0, so records start at index 2 and
     * surgery.get(i) pairs with surgeryid.get(i).
     */
    void setSurgeryDropdown(String name) {
        ArrayList<SurgeryHistory> surgeryHistoryArrayList = dataHelper.getAllSurgery("Select * from SurgeryHistory " );
        surgery = new ArrayList<>();
        surgeryid = new ArrayList<>();
        // The two placeholders are added to both lists so the indexes stay aligned.
        surgery.add("");
        surgery.add("Add New Surgery");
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
                    // Index 1 opens the surgery form in facility mode. Any other index, including
                    // the blank one, copies its name and id, so picking the blank entry clears the
                    // selection back to 0.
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
        // A non-empty name is written into the label after the adapter is set; an empty one leaves
        // the label unchanged.
        if(!name.equalsIgnoreCase("")) {
            txtSurgery.setText(name);
        }
    }



    /**
     * Rebuilds the facility dialog's doctor spinner from every Doctor row with the same layout: a
     * blank entry and "Add New Doctor" at indexes 0 and 1 with id 0, then one entry per doctor.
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
        ArrayAdapter doctorDD = new ArrayAdapter<> (ctx, R.layout.spinner_blue_arrowdown, doctor);
        doctorDD.setDropDownViewResource(R.layout.spinner_dropdown_item);
        doctorDropdown.setAdapter(doctorDD);
        doctorDD.notifyDataSetChanged();
        // Skips the selection event fired when the adapter is first set
        boolean isFirstLoadDoctor[] = {true};
        doctorDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (isFirstLoadDoctor[0]) {
                    isFirstLoadDoctor[0] = false;
                } else {
                    // Index 1 runs addDoctor, which sets its own id and rebuilds this spinner.
                    // Other picks copy the name and id, and the blank entry clears the selection
                    // to 0.
                    if(i == 1){
                        addDoctor();
                    }else{
                        txtDoctor.setText(doctor.get(i));
                        SelectedDoctorID = doctorid.get(i);
                    }
                    // The adapter is told to refresh after every user pick.
                    doctorDD.notifyDataSetChanged();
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
     * Builds the vitals card with the latest three dated groups and a toggle between 3 and 99
     * groups. The card has no add button; Edit in optionsDialog opens the Vitals View screen with
     * vitalsLast30Days set.
     */
    void healthCardVitals(LinearLayout mainLayout){
        View nameList = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_vitals_layout, null, false);
        final LinearLayout vitalsBlackEllip = (LinearLayout) nameList.findViewById(R.id.vitalsBlackEllip);
        final LinearLayout vitalsLayout = (LinearLayout) nameList.findViewById(R.id.vitalsLayout);
        final LinearLayout viewVitalsLayout = (LinearLayout) nameList.findViewById(R.id.viewVitalsLayout);
        final TextView vitalsShowMore = (TextView) nameList.findViewById(R.id.vitalsShowMore);

        final LinearLayout vitalsTitle = (LinearLayout) nameList.findViewById(R.id.vitalsTitle);


        final SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedpreferences.edit();
        vitalsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedpreferences.getBoolean("VitalsCollapse", false)) {
                    editor.putBoolean("VitalsCollapse", false);
                    vitalsLayout.setVisibility(View.VISIBLE);
                } else {
                    editor.putBoolean("VitalsCollapse", true);
                    vitalsLayout.setVisibility(View.GONE);
                }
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
                // displayVitalsLimit appends, so the container is emptied before each redraw.
                viewVitalsLayout.removeAllViews();
                if(isVitalsShowing){
                    displayVitalsLimit(viewVitalsLayout, "3");
                    isVitalsShowing = false;
                    vitalsShowMore.setText("SHOW MORE");
                }
                else{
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
     * Draws one collapsible block per distinct Test date, latest timestamp first, up to limit
     * blocks; limit is spliced into the SQL. Each block lists every Test row for that date as a
     * name and result. Rows are appended, so callers clear the container first.
     */
    void displayVitalsLimit(LinearLayout viewVitalsLayout, String limit){
        // Grouping by date returns one row per date, and that row's date picks the block's
        // contents below.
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


            // The stored date is parsed with the pattern "MMM dd yyyy" and shown as "MM/dd/yyyy".
            // Parsing uses the default locale, so month abbreviations must match it; a
            // ParseException leaves the label with its layout text.
            try {
                SimpleDateFormat dateDefault = new SimpleDateFormat("MMM dd yyyy");
                SimpleDateFormat spdate = new SimpleDateFormat("MM/dd/yyyy");
                String defaultDate = testSched.date;

                    vitalsDate.setText(spdate.format(dateDefault.parse(defaultDate)));

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The group's date text is placed between quotes in the SQL to fetch all of that
            // date's rows.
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
     * Builds the medications card from taken doses. SHOW MORE switches from 3 to 99 dated groups
     * and fixes the scroll area's height; SHOW LESS goes back to 3 and lets the area wrap its
     * content.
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
                    // Restoring WRAP_CONTENT needs requestLayout so the area shrinks back.
                    dynamicHeight.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dynamicHeight.requestLayout();
                }
                else{
                    displayMedicLimit(viewMedicLayout, "99");
                    isMedicShowing = true;
                    medicShowMore.setText("SHOW LESS");
                    ViewGroup.LayoutParams params = dynamicHeight.getLayoutParams();
                    // The height is in pixels, so its size on screen depends on the display
                    // density.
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


    /**
     * Lists the dates on which doses were marked taken (status T), one block per taken_date,
     * latest first, up to limit. The inner join keeps only schedules whose medicine row exists.
     * Each block then lists that date's taken rows whose does_amount is not 'Test'. Rows are
     * appended, so callers clear first.
     */
    void displayMedicLimit(LinearLayout viewMedicLayout, String limit){
        // Grouping by taken_date gives one schedule row per day; its taken_date selects the rows
        // listed inside the block.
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
                // A null taken_date leaves the label as laid out; a parse failure is only printed.
                if (defaultDate != null) {
                    medicDate.setText(spdate.format(dateDefault.parse(defaultDate)));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The taken_date text is placed between quotes in the SQL, and rows are sorted newest
            // taken first.
            ArrayList<ScheduledMeds> takenindividual = dataHelper.getScheduleOnlyByQuery("SELECT * FROM Schedule where status = 'T' and taken_date = '" + takenSched.taken_date + "' and does_amount != 'Test' order by taken_timestamp desc");
            for(int j = 0; j < takenindividual.size(); j ++){
                ScheduledMeds takenindividuallist = takenindividual.get(j);

                View nameList1 = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_medic_list, null, false);
                TextView medicine = (TextView) nameList1.findViewById(R.id.medicine);
                TextView dose = (TextView) nameList1.findViewById(R.id.dose);

                // dose_qty is stored as text and shown as a whole number: "1.5" parses to 1.5 and
                // the cast drops the fraction, showing 1, while "2.0" shows 2.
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
     * Builds the immunization card with two fixed links that open through goToUrl, the collapse
     * title and menu, and a toggle between 3 and 30 vaccine groups. New records are added from the
     * menu's Add entry.
     */
    void healthCardImmunization(LinearLayout mainLayout){
        View nameList = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_immunization_layout, null, false);
        final LinearLayout immuBlackEllip = (LinearLayout) nameList.findViewById(R.id.immuBlackEllip);
        final LinearLayout immuniLayout = (LinearLayout) nameList.findViewById(R.id.immuniLayout);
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


        // Opens a fixed public schedule page in whatever app handles web links.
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
                // displayImmuniLimit clears its container itself, so no removeAllViews is needed
                // here, unlike the vitals and medications toggles.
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



    /**
     * Clears the container and draws one block per distinct immunization name, up to limit names,
     * with every record of that name inside. With more than two names each block starts collapsed.
     * isEditMode shows the edit and delete controls on every record.
     */
    void displayImmuniLimit(LinearLayout viewImmuniLayout , Boolean isEditMode , String limit){

        viewImmuniLayout.removeAllViews();
        // Grouping by name gives one row per vaccine; limit is appended to the SQL as text.
        ArrayList<Immunization> listImmu = dataHelper.getAllImmunization("select * from Immunization group by immunization limit "+ limit);
        for(int i=0;i<listImmu.size();i++) {
            Immunization immu = listImmu.get(i);
            View view = ((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_immunization_type, null, false);

            TextView immuType  =(TextView)view.findViewById(R.id.immuType);
            RelativeLayout toggleImmuni =(RelativeLayout)view.findViewById(R.id.toggleImmuni);
            LinearLayout immuListLayout =(LinearLayout)view.findViewById(R.id.immuListLayout);
            TextView toggleIcon    =(TextView)view.findViewById(R.id.toggleIcon);

            immuType.setText(immu.immunization);

            toggleImmuni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(immuListLayout.getVisibility() == View.VISIBLE) {

                        immuListLayout.setVisibility(View.GONE);
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx , R.drawable.ic_arrow_down_primary));
                    }
                    else {
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx , R.drawable.ic_arrow_up));
                        immuListLayout.setVisibility(View.VISIBLE);
                    }

                }
            });

            Log.d("query", "select * from Immunization where immunization = '"+immu.immunization+"' ");
            // Escape single quotes so the name can be used inside the SQL string literal
            String escapedImmu = immu.immunization == null ? null : immu.immunization.replace("'", "''");
            // With a null name the concatenation puts the text null inside the quotes.
            ArrayList<Immunization> immuListData = dataHelper.getAllImmunization("select * from Immunization where immunization = '"+escapedImmu+"' ");
            Log.d("size" , String.valueOf(immuListData.size()));
            // A name with no matching records still gets its header block, with an empty list.
            if(immuListData.size() > 0){
                for (int j = 0 ; j<immuListData.size();j++) {

                    Immunization immuniza = immuListData.get(j);
                    Log.d("immuni" , immuniza.immunization);
                    View immuniListSubView = ((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_immunization_list, null, false);

                    TextView facility =(TextView)immuniListSubView.findViewById(R.id.facility);
                    TextView date =(TextView)immuniListSubView.findViewById(R.id.date);

                    facility.setText(immuniza.facility_name);
                    date.setText(immuniza.date);

                    RelativeLayout editModeImmuni   = immuniListSubView.findViewById(R.id.editModeImmuni);
                    if(isEditMode)
                        editModeImmuni.setVisibility(View.VISIBLE);
                    else
                        editModeImmuni.setVisibility(View.GONE);


                    TextView btnEditImuni   =(TextView)immuniListSubView.findViewById(R.id.btnEditImuni);
                    TextView btnDeleteImmuni   =(TextView)immuniListSubView.findViewById(R.id.btnDeleteImmuni);


                    btnEditImuni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addEditImmunization(immuniza.id , immuniza.immunization , immuniza.facility_name  , immuniza.date);
                        }
                    });

                    btnDeleteImmuni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Boolean isDeleted = dataHelper.deleteImmunization(immuniza.id);
                            // Deleting redraws at the short limit of 3, whatever the SHOW MORE
                            // state.
                            displayImmuniLimit(viewImmuniLayout , isEditingImmuni , "3");
                            Log.d("isDeleted", String.valueOf(isDeleted));

                        }
                    });


                    immuListLayout.addView(immuniListSubView);
                }

            }

            // Blocks start open when there are one or two names.
            if(listImmu.size() > 2)
                immuListLayout.setVisibility(View.GONE);

            viewImmuniLayout.addView(view);
        }
    }


    /**
     * Immunization form; ID -1 inserts and any other ID updates that record. No field is required,
     * and both paths redraw viewImmuniLayout at the short limit of 3. After the skipped first
     * event, each spinner pick replaces the name field.
     */
    void addEditImmunization(int ID , String immunization, String facility , String date){

        Dialog dialog = new Dialog(ctx );
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.health_card_immunization_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView btnCancel       = dialog.findViewById(R.id.btnCancel);
        TextView btnSave         = dialog.findViewById(R.id.btnSave);
        EditText dateImmuni         = dialog.findViewById(R.id.dateImmuni);
        EditText edtImmuni          = dialog.findViewById(R.id.edtImmuni);
        EditText edtFacilityName    = dialog.findViewById(R.id.edtFacilityName);
        LinearLayout dropdownListImmuni = dialog.findViewById(R.id.dropdownListImmuni);
        Spinner immuniDropdown     = dialog.findViewById(R.id.immuniDropdown);

        // Fields are filled only when editing.
        if(ID != -1){
            edtImmuni.setText(immunization);
            edtFacilityName.setText(facility);
            dateImmuni.setText(date);
        }

        dropdownListImmuni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                immuniDropdown.performClick();
            }
        });

        boolean[] isFirstLoadImmuni = {true};
        immuniDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if (isFirstLoadImmuni[0]) {
                    isFirstLoadImmuni[0] = false;
                } else {
                    String itemName = String.valueOf(immuniDropdown.getSelectedItem());
                    edtImmuni.setText(itemName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
        }
        });


        dateImmuni.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectDate(dateImmuni);

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(getView());
                dialog.dismiss();

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                ContentValues immuData = new ContentValues();
                immuData.put("user_id", userID);
                immuData.put("immunization", edtImmuni.getText().toString());
                immuData.put("facility_name", edtFacilityName.getText().toString());
                immuData.put("date", dateImmuni.getText().toString());

                // The insert and update results are only logged; the list is redrawn either way.
                if(ID == -1) {
                    boolean res = dataHelper.insertImmunization(immuData);
                    Log.d("rrr111", String.valueOf(res));
                }else{
                    boolean res = dataHelper.updateImmunization(ID,immuData);
                    Log.d("rrr222", String.valueOf(res));

                }

                // displayImmuniLimit clears the container again itself.
                viewImmuniLayout.removeAllViews();
                displayImmuniLimit(viewImmuniLayout , isEditingImmuni , "3");
                hideKeyboard(getView());
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Builds the emergency contact card: keeps viewEmergencyLayout, wires the collapse title, the
     * menu icon and the add button, applies EmergencyCollapse and fills the list in the current
     * edit mode.
     */
    void healthCardEmergency(LinearLayout parentLayout){

        View view = ((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_emergency_layout, null,false);
        LinearLayout emerBlackEllip = (LinearLayout) view.findViewById(R.id.emerBlackEllip);
        LinearLayout emergencyLayout = (LinearLayout) view.findViewById(R.id.emergencyLayout);
        Button editSaveBtn = (Button) view.findViewById(R.id.editSaveBtn);
        viewEmergencyLayout = (LinearLayout) view.findViewById(R.id.viewEmergencyLayout);
        LinearLayout emerTitle = (LinearLayout) view.findViewById(R.id.emergencyTitle);

        SharedPreferences pref = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        //Collapse Layout Section
        emerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(pref.getBoolean("EmergencyCollapse",false)){
                    editor.putBoolean("EmergencyCollapse",false);
                    emergencyLayout.setVisibility(View.VISIBLE);
                }else{
                    editor.putBoolean("EmergencyCollapse",true);
                    emergencyLayout.setVisibility(View.GONE);
                }
                editor.commit();

            }
        });

        emerBlackEllip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog("Emergency" , emergencyLayout );
            }
        });

        editSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 opens a blank contact form.
                addEditEmergency(-1);
            }
        });

        if(pref.getBoolean("EmergencyCollapse",false))
            emergencyLayout.setVisibility(View.GONE);
        displayEmergencyContact(viewEmergencyLayout,isEditingEmergency);

        parentLayout.addView(view);

    }


    /**
     * Clears and redraws every EmergencyContact row, showing name, phone, relationship and email,
     * with edit and delete controls when isEditMode is true.
     */
    void displayEmergencyContact(LinearLayout viewEmergencyLayout, boolean isEditMode){
        viewEmergencyLayout.removeAllViews();
        ArrayList<EmergencyContact> contacts = dataHelper.getEmergencyContact("Select * from EmergencyContact ");

        for(int i=0;i<contacts.size();i++) {
            EmergencyContact contact = contacts.get(i);

            View view = ((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_emergency_list, null, false);

            CircleImageView contact_image  = (CircleImageView) view.findViewById(R.id.contact_list_image);

            TextView txtName = (TextView) view.findViewById(R.id.txtName);
            TextView txtPhone = (TextView) view.findViewById(R.id.txtPhone);
            TextView txtRelationship = (TextView) view.findViewById(R.id.txtRelationship);
            TextView txtEmail = (TextView) view.findViewById(R.id.txtEmail);

            TextView btnEditContact = (TextView) view.findViewById(R.id.btnEditContact);
            TextView btnDeleteContact = (TextView) view.findViewById(R.id.btnDeleteContact);
            RelativeLayout editModeLayout = (RelativeLayout) view.findViewById(R.id.editModeLayout);

            txtName.setText(contact.name );
            txtPhone.setText(contact.phone );
            txtRelationship.setText(contact.relationship );
            txtEmail.setText(contact.email );

            // A stored picture is decoded into the shared thumbnail field, shown, and written to
            // ContactPhoto under the contact's image_filename at JPEG quality 85 on every draw;
            // that is the same path the edit dialog reads back on save.
            if (contact.image != null) {
                thumbnail = BitmapFactory.decodeByteArray(contact.image, 0, contact.image.length);
                if (thumbnail != null) {
                    contact_image.setImageBitmap(thumbnail);
                    File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto", contact.image_filename);

                    try {
                        OutputStream fOut = new FileOutputStream(file);
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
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

            // Edit mode shows the row's edit and delete controls.
            if(isEditMode)
                editModeLayout.setVisibility(View.VISIBLE);
            else
                editModeLayout.setVisibility(View.GONE);


            btnEditContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addEditEmergency(contact.id);
                }
            });

            btnDeleteContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Boolean isDeleted  = dataHelper.deleteEmergencyContact(contact.id);
                    Log.d("isDeleted", String.valueOf(isDeleted));
                    displayEmergencyContact(viewEmergencyLayout,isEditingEmergency);
                    Toast.makeText(ctx, "Emergency Contact has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });




            viewEmergencyLayout.addView(view);
        }
    }
    /**
     * Contact form; ID -1 adds and any other ID loads that record first. The dialog's picture
     * becomes contact_image so a photo picked through openGallery appears here. Save requires a
     * name and stores the photo named by contact_filename as JPEG bytes.
     */
    void addEditEmergency(int ID){

        Dialog dialog = new Dialog(ctx );
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // STATE_VISIBLE together with the focus request below opens the keyboard on the name
        // field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setContentView(R.layout.health_card_emergency_dialog);

        TextView btnCancel       = dialog.findViewById(R.id.btnCancel);
        TextView btnSave         = dialog.findViewById(R.id.btnSave);
        EditText edtRelation      = dialog.findViewById(R.id.edtRelation);
        EditText edtName        = dialog.findViewById(R.id.edtName);
        EditText edtPhone       = dialog.findViewById(R.id.edtPhone);
        EditText edtEmail       = dialog.findViewById(R.id.edtEmail);
        LinearLayout dropdownRelation = dialog.findViewById(R.id.dropdownRelation);
        Spinner    relationshipDropdown     = dialog.findViewById(R.id.relationshipDropdown);
        // Assigning the field here lets onActivityResult update this dialog's picture.
        contact_image           = dialog.findViewById(R.id.contact_image);

        edtName.requestFocus();

        contact_image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                openGallery(arg0);
            }
        });

        dropdownRelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relationshipDropdown.performClick();
            }
        });
        // Skips the event the spinner fires when first laid out.
        boolean[] isFirstLoadRelation = {true};
        relationshipDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isFirstLoadRelation[0]) {
                    isFirstLoadRelation[0] = false;
                } else {
                    // Position 0 is skipped, so the first spinner entry never fills the
                    // relationship.
                    if (position  > 0 ){
                        String itemName = String.valueOf(relationshipDropdown.getSelectedItem());
                        edtRelation.setText(itemName);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
            });


        // Formats the phone number as "(xxx) xxx-x..." while typing
        edtPhone.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }
            // Same length rules as tw, applied to edtPhone directly: lengths 1, 5, 6 and 10 insert
            // "(", ")", " " and "-" before the last character. setText runs this method again, so
            // ")" and " " arrive on the same keystroke, and the endsWith check stops it while
            // deleting over a mark.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String text = edtPhone.getText().toString();
                int textlength = edtPhone.getText().length();

                if(text.endsWith(" ") || text.endsWith(")") ||text.endsWith("(") ||text.endsWith("-") )
                    return;

                if(textlength == 1)
                {
                    edtPhone.setText(new StringBuilder(text).insert(text.length()-1, "(").toString());
                    edtPhone.setSelection(edtPhone.getText().length());
                }
                else if(textlength == 5)
                {
                    edtPhone.setText(new StringBuilder(text).insert(text.length()-1, ")").toString());
                    edtPhone.setSelection(edtPhone.getText().length());
                }
                else if(textlength  == 6)
                {
                    edtPhone.setText(new StringBuilder(text).insert(text.length()-1, " ").toString());
                    edtPhone.setSelection(edtPhone.getText().length());
                }
                else if(textlength  == 10)
                {
                    edtPhone.setText(new StringBuilder(text).insert(text.length()-1, "-").toString());
                    edtPhone.setSelection(edtPhone.getText().length());
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(getView());
                dialog.dismiss();

            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String msg = "";
                boolean isValid = true;
                // Name is the only required field; a missing name shows the message and keeps the
                // dialog open.
                if(edtName.getText().toString().equalsIgnoreCase("")){
                    msg = "Name is required.";
                    isValid = false;
                }

                if(isValid) {
                    ContentValues emergencyData = new ContentValues();
                    emergencyData.put("name", edtName.getText().toString());
                    emergencyData.put("relationship", edtRelation.getText().toString());
                    emergencyData.put("phone", edtPhone.getText().toString());
                    emergencyData.put("email", edtEmail.getText().toString());
                    // contact_filename is saved as the image_filename column as it stands.
                    emergencyData.put("image_filename", contact_filename);

                    // The photo bytes come from decoding ContactPhoto plus contact_filename with
                    // any slash removed. A missing file or an empty name decodes to null, and the
                    // image column is then set to an empty string; a found photo is recompressed
                    // at JPEG quality 50.
                    Bitmap bitmapImage = BitmapFactory.decodeFile("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + contact_filename.replace("/", ""));
                    if (bitmapImage != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                        byte[] byteArray = stream.toByteArray();

                        emergencyData.put("image", byteArray);
                    } else
                        emergencyData.put("image", "");

                    if (ID == -1) {
                        dataHelper.saveEmergencyContact(emergencyData);
                        Toast.makeText(ctx, "Emergency Contact has been successfully save.", Toast.LENGTH_SHORT).show();

                    } else {
                        dataHelper.updateEmergencyContact(ID, emergencyData);
                        Toast.makeText(ctx, "Emergency Contact has been successfully update.", Toast.LENGTH_SHORT).show();
                    }

                    // Cleared so the next dialog starts without a photo name; the dismiss listener
                    // clears it again.
                    contact_filename = "";
                    displayEmergencyContact(viewEmergencyLayout, isEditingEmergency);
                    hideKeyboard(getView());
                    dialog.dismiss();
                }
                else{
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }

            }
        });

        // For an existing contact the fields are filled after the listeners are attached, so the
        // phone watcher runs on the stored number as it is set.
        if(ID != -1){

            ArrayList<EmergencyContact> contDetails = dataHelper.getEmergencyContact("Select * from EmergencyContact where id ="+ID);
            if(contDetails.size() > 0){

                Log.d("contactList", String.valueOf(contDetails.size()));

                edtRelation.setText(contDetails.get(0).relationship);
                edtName.setText(contDetails.get(0).name);
                edtPhone.setText(contDetails.get(0).phone);
                edtEmail.setText(contDetails.get(0).email);

                 // The stored file name is kept so a save without a new photo re-reads that file,
                 // and the stored bytes are written back to it just below.
                 contact_filename = contDetails.get(0).image_filename;
                if (contDetails.get(0).image != null) {
                    thumbnail = BitmapFactory.decodeByteArray(contDetails.get(0).image, 0, contDetails.get(0).image.length);
                    if (thumbnail != null) {
                        contact_image.setImageBitmap(thumbnail);
                        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto", contDetails.get(0).image_filename);

                        try {
                            OutputStream fOut = new FileOutputStream(file);
                            thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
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
        }

        // Every way of closing the dialog drops the photo name, so a picked but unsaved photo is
        // not reused.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                contact_filename = "";
            }
        });
        dialog.show();
    }


    /**
     * Photo menu for the emergency contact. Open Camera asks a camera app to write
     * ContactPhoto/temp.jpg through the app's FileProvider (request 1), and Choose from Gallery
     * picks from MediaStore (request 2); both finish in onActivityResult. View Image opens the
     * current photo in a viewer, and Remove Image deletes the file and clears contact_filename.
     */
    public void openGallery(View v) {
        final CharSequence[] items = {"Open Camera", "Choose from Gallery", "View Image", "Remove Image", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Upload Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Items are matched by their text, so the labels in items and the checks below
                // must stay the same.
                if (items[item].equals("Open Camera")) {

                    String filename = "temp.jpg";

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File image = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + filename);
                    // FileProvider turns the file into a content URI the camera app can write; the
                    // authority string must match the provider configured for the app.
                    Uri uriSavedImage = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", image);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                    startActivityForResult(intent, 1);
                } else if (items[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                } else if (items[item].equals("View Image")) {
                    // With a thumbnail, convertBitmapToFile first writes it to ContactPhoto under
                    // contact_filename, or under a timestamp name if that is empty, and then
                    // ContactPhoto plus contact_filename is opened in a viewer.
                    File f = null;
                    f = convertBitmapToFile(thumbnail, contact_filename);
                    if (f != null) {

                        if (f.exists()) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            File image = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + contact_filename.replace("/", ""));
                            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", image);
                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(uri));
                            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                            intent.setDataAndType(uri, "image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(Intent.createChooser(intent, "View using"));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // With no thumbnail the existing file is opened only when contact_filename
                        // is set and the file exists; otherwise the toast shows.
                        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + contact_filename.replace("/", ""));

                        if (file.exists() && !contact_filename.equalsIgnoreCase("")) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            File image = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + contact_filename.replace("/", ""));
                            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", image);
                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(uri));
                            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                            intent.setDataAndType(uri, "image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(Intent.createChooser(intent, "View using"));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                        }

                    }

                } else if (items[item].equals("Remove Image")) {
                    // Deleting the file and clearing contact_filename makes the next save store an
                    // empty image; the picture already shown in the dialog is not changed here.
                    File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + contact_filename.replace("/", ""));

                    if (file.exists()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Image has been removed.", Toast.LENGTH_LONG).show();
                        File fdelete = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + contact_filename.replace("/", ""));
                        fdelete.delete();
                        contact_filename = "";

                    } else {
                        contact_filename = "";
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }
    /** * Converts the given bitmap to a file */

    public  File convertBitmapToFile(Bitmap bitmap, String filename) {
        // Returns null when either argument is null. An empty filename gets a yyyyMMddHHmmss.jpg
        // name from the current time. The bitmap is written under ContactPhoto at JPEG quality
        // 100; a write error is logged and the File is still returned.
        if (filename == null || bitmap == null) {
            return null;
        }
        else if (filename.equalsIgnoreCase("")){
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            filename = sdf.format(cal.getTime())+ ".jpg";
        }

        File outputDir = getActivity().getFilesDir();
        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + filename);
        try {
            OutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }
        return file;
    }

    /**
     * Handles both photo requests when the result is OK: request 1 reads the camera's temp.jpg,
     * any other request code goes to the gallery branch, which acts on 2. Each path scales and
     * rotates the image, saves it under ContactPhoto with a yyyyMMddHHmmss.jpg name stored in
     * contact_filename, and shows it in contact_image and thumbnail.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled or failed request changes nothing.
        if (resultCode == getActivity().RESULT_OK) {
            File ContactPhotoFilePath = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto");

            if (!ContactPhotoFilePath.exists()) {
                ContactPhotoFilePath.mkdirs();
            }

            if (requestCode == 1) {

                boolean exists = false;
                File temp = null;
                File directory = null;
                directory = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto");

                // The camera file is found by listing the folder for temp.jpg rather than opening
                // the path directly; if it is absent nothing happens.
                if (directory.isDirectory()) {
                    for (File item : directory.listFiles()) {
                        if (item != null && item.getName() != null) {
                            if (item.getName().equals("temp.jpg")) {
                                temp = item;
                                exists = true;
                                break;
                            }
                        }
                    }
                }

                if (exists) {
                    try {

                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        // The empty options decode the full-size image.
                        Bitmap photo = BitmapFactory.decodeFile(temp.getAbsolutePath(), bounds);

                        //For rotation
                        Matrix matrix = new Matrix();
                        // Rotation comes from the EXIF tag of the camera file and is applied after
                        // scaling.
                        matrix.postRotate(neededRotation(temp));

                        //to resize the bitmap
                        int desiredHeightWidth = 960;
                        // The longer side becomes 960 pixels and the other keeps the ratio through
                        // integer division: 4000 by 3000 becomes 960 by 720, and 3000 by 4000
                        // becomes 720 by 960. Smaller photos are enlarged the same way.
                        int width = photo.getWidth();
                        int height = photo.getHeight();
                        int newWidth;
                        int newHeight;

                        if(width > height){

                            newWidth = desiredHeightWidth;
                            newHeight = height * newWidth / width;
                        }
                        else{

                            newHeight = desiredHeightWidth;
                            newWidth = width * desiredHeightWidth / height;
                        }
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(photo, newWidth, newHeight, false);

                        //for rotation of bitmap
                        scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

                        // The white background shows behind any transparent edge of the picture.
                        contact_image.setBackgroundColor(getResources().getColor(R.color.white));
                        contact_image.setImageBitmap(scaledBitmap);
                        thumbnail = scaledBitmap;

                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        // The timestamp name has one-second resolution, so two saves in the same
                        // second share a name.
                        String filename = sdf.format(cal.getTime())+ ".jpg";
                        contact_filename = filename;

                        // The temporary capture is deleted once decoded, and the scaled copy is
                        // written under the new name at JPEG quality 85.
                        temp.delete();
                        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto", filename);

                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                }

            } else {

                try {
                    if (requestCode == 2) {
                        // A result with no data URI is ignored.
                        if (data.getData() != null) {
                            Uri mImageCaptureUri = data.getData();

                            // Resolves the picked URI to a file path through the DATA column; a
                            // null path ends with a toast.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getActivity().getContentResolver().query(mImageCaptureUri, filePathColumn, null, null, null);
                            cursor.moveToFirst();

                            int columnIndex = 0;
                            if (cursor.getCount() > 0) {
                                columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            }

                            String picturePath = cursor.getString(columnIndex);
                            if (picturePath == null) {
                                Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                                cursor.close();
                                return;
                            }

                            /*
                             * compute the sampleSize
                             */
                            InputStream inputStream = new FileInputStream(picturePath);
                            // We only want the dimensions
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;

                            // The stream is opened twice: first for the bounds only, then again
                            // for the sampled decode.
                            BitmapFactory.decodeStream(inputStream, null, options);
                            inputStream.close();

                            int scaleHeight = options.outHeight;
                            int scaleWidth = options.outWidth;

                            inputStream = new FileInputStream(picturePath);

                            File pictureFile = null;
                            pictureFile = new File(picturePath);

                            cursor.close();
                            final int IMAGE_MAX_SIZE = 600;
                            BitmapFactory.Options options2 = new BitmapFactory.Options();
                            // inSampleSize is the larger of width/600 and height/600 in integer
                            // division; the decoder uses a power of two no larger than that, and
                            // values below 1 act as 1. A 4000 by 3000 photo gives 6 and decodes at
                            // a quarter size, 1000 by 750; a 400 by 300 photo gives 0 and decodes
                            // at full size.
                            options2.inSampleSize = Math.max(scaleWidth / IMAGE_MAX_SIZE, scaleHeight / IMAGE_MAX_SIZE);

                            // A null result, such as a file the decoder cannot read, ends with a
                            // toast.
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options2);
                            inputStream.close();
                            if (bitmap == null) {
                                Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                                return;
                            }

                            Matrix matrix = new Matrix();
                            // CENTER fitting into a 600 by 600 box gives one uniform scale, the
                            // smaller of 600/width and 600/height: 1000 by 750 scales by 0.6 to
                            // 600 by 450, and 400 by 300 scales by 1.5 to 600 by 450.
                            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE), Matrix.ScaleToFit.CENTER);

                            float[] values = new float[9];
                            matrix.getValues(values);
                            float scaleX = values[Matrix.MSCALE_X];
                            float scaleY = values[Matrix.MSCALE_Y];

                            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scaleX), (int)(bitmap.getHeight() * scaleY), true);
                            Matrix matrix1 = new Matrix();
                            // Rotation is read from the original file's EXIF data because
                            // BitmapFactory does not apply it.
                            matrix1.postRotate(neededRotation(pictureFile));
                            if (resizedBitmap == null) {
                                Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // The rotation matrix is applied while copying the resized bitmap.
                            resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix1, true);

                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            // Same one-second timestamp name as the camera path.
                            String filename = sdf.format(cal.getTime());
                            filename += ".jpg";
                            contact_filename = filename;

                            File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto", filename);

                            try {
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            contact_image.setBackgroundColor(getResources().getColor(R.color.white));
                            contact_image.setImageBitmap(resizedBitmap);
                            thumbnail = resizedBitmap;
                        }
                    }
                } catch (IOException e) {
                    Log.e("Imagi", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Maps the EXIF orientation of imageFile to degrees for Matrix.postRotate.
     */
    public static int neededRotation(File imageFile) {
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // The three rotation tags give 90, 180 or 270; normal, missing and mirrored tags all
            // give 0.
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
            }
            // Read errors also return 0, so the image is left unrotated.
            return 0;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Builds the family history card: keeps viewFamilyLayout, wires the collapse title, the menu
     * icon and the add button, applies FamilyCollapse and fills the list in the current edit mode.
     */
    void healthCardFamily(final LinearLayout llBack){
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.health_card_family_history, null, false);

        viewFamilyLayout = (LinearLayout) convertView.findViewById(R.id.viewFamilyLayout);
        Button btnAddFamily = (Button)convertView.findViewById(R.id.addFamily);

        final LinearLayout ellipseLayout = (LinearLayout) convertView.findViewById(R.id.familyBlackEllip);
        final LinearLayout childLayout = (LinearLayout) convertView.findViewById(R.id.familyLayout);
        LinearLayout parentLayout = (LinearLayout) convertView.findViewById(R.id.familyTitle);

        final SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedpreferences.edit();

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored flag, read on each click, decides whether the body opens or closes.
                if(sharedpreferences.getBoolean("FamilyCollapse", false)){
                    editor.putBoolean("FamilyCollapse", false);
                    childLayout.setVisibility(View.VISIBLE);

                }else {
                    editor.putBoolean("FamilyCollapse", true);
                    childLayout.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });

        ellipseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog("Family", childLayout);
            }
        });

        btnAddFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addEditFamilyDialog(-1, "", "", "");
            }
        });

        if(sharedpreferences.getBoolean("FamilyCollapse", false)){
            childLayout.setVisibility(View.GONE);
        }

        displayFamily(viewFamilyLayout, isEditingFamily);
        llBack.addView(convertView);
    }

    /**
     * Clears and redraws every FamilyHistory row as name, relationship and illness text.
     */
    void displayFamily(final LinearLayout viewFamilyLayout, Boolean isEditing){
        viewFamilyLayout.removeAllViews();

        ArrayList<FamilyHistory> allFamilyList = dataHelper.getAllFamilyHistory("Select * from FamilyHistory ");
        Log.d("familyList", String.valueOf(allFamilyList.size()));

        for(int x = 0; x < allFamilyList.size(); x++){
            final FamilyHistory FH = allFamilyList.get(x);

            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.health_card_family_history_list, null, false);

            final RelativeLayout editMode = (RelativeLayout) convertView.findViewById(R.id.editModeFamily);
            TextView btnEdit = (TextView) convertView.findViewById(R.id.btnEditFamily);
            TextView btnDelete = (TextView)convertView.findViewById(R.id.btnDeleteFamily);

            TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
            TextView txtRelationship = (TextView) convertView.findViewById(R.id.txtRelationship);
            TextView txtIllness = (TextView) convertView.findViewById(R.id.txtIllness);

            txtName.setText(FH.name);
            txtRelationship.setText(FH.relationship);
            txtIllness.setText(FH.illness);

            // Edit mode shows the row's edit and delete controls.
            if(isEditing){
                editMode.setVisibility(View.VISIBLE);
            }
            else{
                editMode.setVisibility(View.GONE);
            }

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addEditFamilyDialog(FH.id, FH.name, FH.relationship, FH.illness);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Boolean isDelete = dataHelper.deleteFamilyHistory(FH.id);
                    Log.d("isDelete", String.valueOf(isDelete));
                    displayFamily(viewFamilyLayout, isEditingFamily);
                    Toast.makeText(ctx, "Surgery has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });

            viewFamilyLayout.addView(convertView);
        }
    }

    /**
     * Family history form; ID -1 adds and any other ID updates. Relationship is the only required
     * field. Illness picks are appended to the illness text, and add another saves the record and
     * then opens the symptom dialog linked to it through FAMID and famIllness.
     */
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

        // Fields are filled only when editing.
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
                // Skips the event the spinner fires on first layout.
                if(isFirstLoadIllness[0]) isFirstLoadIllness[0] = false;
                else{
                    String selectedItem = String.valueOf(illnessDropdown.getSelectedItem());
                    int count = illnessDropdown.getCount();
                    int count2 = count-1;
                    Log.d("count",String.valueOf(count2));
                    Log.d("post",String.valueOf(position));
                    // Position 0 and the last position never add text. Other picks fill an empty
                    // field or are appended after a comma and space: "Diabetes" plus a pick of
                    // "Asthma" gives "Diabetes, Asthma".
                    if(position <= 0 || position == count2){
                    }else{
                        Log.d("asdqwd",String.valueOf(edtRelation.getText().toString().equalsIgnoreCase("")));
                        if(edtIlness.getText().toString().equalsIgnoreCase(""))
                            edtIlness.setText(selectedItem);
                        else
                            edtIlness.append(", " + selectedItem);
                    }
                    // The last entry only moves focus to the illness field so a name can be typed.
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
                    // Position 0 is skipped; other picks replace the relationship text.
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

        // Needs a relationship; without one nothing happens and no message is shown. With one,
        // AddAnother is set before the save click so that the save records FAMID and famIllness,
        // and the symptom dialog then opens on viewMedHistLayout.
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
                    // performClick runs the save listener at once, so FAMID is set before the
                    // symptom dialog is created.
                    btnSave.performClick();
                    addEditSymptomDialog(viewMedHistLayout,-1,"","");
                }
            }
        });

        // Saves the record, redraws viewFamilyLayout and closes the dialog; a missing relationship
        // shows an error and keeps it open.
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

                    // result holds what saveFamilyHistory returns for a new record, or what
                    // updateFamilyHistory returns for an edit; either is narrowed to int for
                    // FAMID.
                    long result = 0;
                    if(ID == -1){
                        long r = dataHelper.saveFamilyHistory(data);
                        result = r;
                        Log.d("r r ",String.valueOf(r));
                        Toast.makeText(ctx,"Family History has been successfully save.",Toast.LENGTH_SHORT).show();
                    }else{
                        result = dataHelper.updateFamilyHistory(ID,data);
                        Toast.makeText(ctx,"Family History has been successfully update.",Toast.LENGTH_SHORT).show();
                    }
                    // The link is recorded only when the save came from add another.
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
    /**
     * Opens url through an ACTION_VIEW intent in whatever app handles it.
     */
    private void goToUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
    }

    /**
     * Reads a vitals row by index: twelve cells, matching the twelve columns the print task's
     * vitals query selects. Index 9 is the image blob; String.valueOf gives Java's default text
     * for a byte array, a type tag and hash, or "null", not the image data.
     */
    public String[] getVitalsColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),cs.getString(7)
                ,cs.getString(8),String.valueOf(cs.getBlob(9)),cs.getString(10),cs.getString(11) };
    }

    /**
     * Ten cells by index from SELECT * on Insurance, so the table's column order decides what each
     * cell holds.
     */
    public String[] getInsuranceColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),cs.getString(7)
                ,cs.getString(8),cs.getString(9)};
    }

    /**
     * Eighteen cells by index from SELECT * on User. Cell 12 passes through String.valueOf, which
     * turns a null into the text "null" while other cells stay null.
     */
    public String[] getUsersColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),cs.getString(7)
                ,cs.getString(8),cs.getString(9)
                ,cs.getString(10),cs.getString(11) ,String.valueOf(cs.getString(12))
                ,cs.getString(13),cs.getString(14)
                ,cs.getString(15),cs.getString(16)
                ,cs.getString(17)};
    }

    /**
     * Four cells, matching the id, user_id, symptom and year columns the print task selects.
     */
    public String[] getMedicalHistoryColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)};
    }

    /**
     * Three cells by index for a symptom_list export.
     */
    public String[] getSymptomListColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1),cs.getString(2)};
    }

    /**
     * Six cells by index from SELECT * on Allergies.
     */
    public String[] getAllergiesColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)};
    }
    /**
     * Eight cells by index from SELECT * on SurgeryHistory.
     */
    public String[] getSurgicalHistoryColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),cs.getString(7)};
    }

    /**
     * Twelve cells by index from SELECT * on HealthFacility.
     */
    public String[] getHealthFacilityColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),cs.getString(7)
                ,cs.getString(8),cs.getString(9)
                ,cs.getString(10),cs.getString(11)};
    }

    /**
     * Two cells by index from SELECT * on DoctorSpecialty.
     */
    public String[] getDoctorSpecialtyColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1)};
    }

    /**
     * Six cells by index from SELECT * on Immunization.
     */
    public String[] getImmunizationColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)};
    }

    /**
     * Five cells by index from SELECT * on FamilyHistory.
     */
    public String[] getFamilyHistoryColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1),cs.getString(2),cs.getString(3)
                ,cs.getString(4)};
    }

    /**
     * Eight cells by index from SELECT * on EmergencyContact; cell 7 is the photo blob, written as
     * the array's default text, and cell 2 is also logged.
     */
    public String[] getEmergencyContactColumn(Cursor cs){
        Log.d("EMERGENCY",cs.getString(2) + " xxx");
        String[] s = {cs.getString(0),cs.getString(1)
                ,cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),String.valueOf(cs.getBlob(7))};
        return s;
    }
    /**
     * Sixteen cells by index from SELECT * on Doctor; cell 14 is the photo blob, written as the
     * array's default text.
     */
    public String[] getDoctorColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1),cs.getString(2)
                ,cs.getString(3),cs.getString(4)
                ,cs.getString(5),cs.getString(6)
                ,cs.getString(7),cs.getString(8)
                ,cs.getString(9),cs.getString(10)
                ,cs.getString(11),cs.getString(12)
                ,cs.getString(13),String.valueOf(cs.getBlob(14)),cs.getString(15)};
    }

    /**
     * Thirty-two cells by index for a medicine export; cell 17 is a blob written as the array's
     * default text.
     */
    public String[] getMedicineColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1),cs.getString(2)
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
    }

    /**
     * Thirteen cells by index for a schedule export.
     */
    public String[] getScheduleColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1)
                ,cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),cs.getString(7)
                ,cs.getString(8),cs.getString(9)
                ,cs.getString(10),cs.getString(11)
                ,cs.getString(12)};
    }

    /**
     * Fourteen cells by index from the medication history query, which returns Schedule.* followed
     * by Medicine.name.
     */
    public String[] getMedSchedColumn(Cursor cs){
        return new String[]{cs.getString(0),cs.getString(1)
                ,cs.getString(2),cs.getString(3)
                ,cs.getString(4),cs.getString(5)
                ,cs.getString(6),cs.getString(7)
                ,cs.getString(8),cs.getString(9)
                ,cs.getString(10),cs.getString(11)
                ,cs.getString(12),cs.getString(13)};
    }
    /**
     * Posts the hide call to run 100 ms later on caller's thread, using caller's window token;
     * caller must not be null, and the callers pass the fragment's root view. HIDE_NOT_ALWAYS
     * skips the hide when the keyboard was shown with SHOW_FORCED.
     */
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

        /**
         * Runs on the UI thread after doInBackground returns, whatever happened there, and only
         * closes the progress dialog.
         */
        @Override
        protected void onPostExecute(Boolean bo) {
            progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            // Shows the shared progress dialog before work starts; it can be cancelled by the
            // user, which closes it but does not stop the task.
            progressDialog.setMessage("Please Wait Updating Data...");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        /**
         * For each checked box, exports one CSV and adds it as a file part with a matching _data
         * field of "1"; an unchecked box sends "0". It then finishes the multipart request,
         * downloads the PDF from Const.PRINT_PHC_FILE into reports/printPHC.pdf, points file_name
         * at it and calls doCustomPrint. An IOException is printed and the method still returns
         * true.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            final DataHelper dataHelper = new DataHelper(ctx);
            // The export uses the primary user's id, not userID, and needs at least one primary
            // user for get(0).
            int uid = dataHelper.getPrimaryUser().get(0).id;

            try {
                SharedPreferences userDetails = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
                userDetails.getString("login_response_id", "");
                userDetails.getString("login_response_email", "");

                String url = Const.PRINT_PHC;

                // The request is built for Const.PRINT_PHC with UTF-8 before any part is added.
                MultipartUtility multipart  = new MultipartUtility(url,"UTF-8");

                // Insurance is limited to the user's 50 newest rows by id.
                if(printInsurance.isChecked()){
                    String query = "SELECT * FROM Insurance where user_id="+uid+" order by id DESC LIMIT 50";
                    File csvFile = exportTableToCSV("phc","insurance",query);
                    multipart.addFilePart("phc_insurance_file", csvFile);
                    multipart.addFormField("phc_insurance_data","1");
                }else{
                    multipart.addFormField("phc_insurance_data","0");
                }

                if(printUserProfile.isChecked()){
                    String query = "SELECT * FROM User where id="+uid+" ";
                    File csvFile = exportTableToCSV("phc","user",query);
                    multipart.addFilePart("phc_user_file", csvFile);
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
                    String query = "SELECT * FROM Allergies where user_id="+uid+" ";
                    File csvFile = exportTableToCSV("phc","allergies",query);
                    multipart.addFilePart("phc_allergies_file", csvFile);
                    multipart.addFormField("phc_allergies_data","1");
                }else{
                    multipart.addFormField("phc_allergies_data","0");
                }

                if(printSurgical.isChecked()){
                    String query = "SELECT * FROM SurgeryHistory where user_id="+uid+" ";
                    File csvFile = exportTableToCSV("phc","surgery_history",query);
                    multipart.addFilePart("phc_surgery_history_file", csvFile);
                    multipart.addFormField("phc_surgery_history_data","1");
                }else{
                    multipart.addFormField("phc_surgery_history_data","0");
                }

                if(printHealthFacility.isChecked()){
                    String query = "SELECT * FROM HealthFacility where user_id="+uid+" ";
                    File csvFile = exportTableToCSV("phc","health_facility",query);
                    multipart.addFilePart("phc_health_facility_file", csvFile);
                    multipart.addFormField("phc_health_facility_data","1");
                }else{
                    multipart.addFormField("phc_health_facility_data","0");
                }

                // The doctor choice sends two files, doctors and doctor specialties, under one
                // phc_doctor_data flag.
                if(printDoctor.isChecked()){
                    String query = "SELECT * FROM Doctor  ";
                    File csvFile = exportTableToCSV("phc","doctor",query);
                    multipart.addFilePart("phc_doctor_file", csvFile);

                    String query2 = "SELECT * FROM DoctorSpecialty ";
                    File csvFile2 = exportTableToCSV("phc","doctor_specialty",query2);
                    multipart.addFilePart("phc_doctor_specialty_file", csvFile2);

                    multipart.addFormField("phc_doctor_data","1");
                }else{
                    multipart.addFormField("phc_doctor_data","0");
                }

                if(printImmunization.isChecked()){
                    String query = "SELECT * FROM Immunization where user_id="+uid+" ";
                    File csvFile = exportTableToCSV("phc","immunization",query);
                    multipart.addFilePart("phc_immunization_file", csvFile);
                    multipart.addFormField("phc_immunization_data","1");
                }else{
                    multipart.addFormField("phc_immunization_data","0");
                }

                if(printFamily.isChecked()){
                    String query = "SELECT * FROM FamilyHistory ";
                    File csvFile = exportTableToCSV("phc","family_history",query);
                    multipart.addFilePart("phc_family_history_file", csvFile);
                    multipart.addFormField("phc_family_history_data","1");
                }else{
                    multipart.addFormField("phc_family_history_data","0");
                }

                // Ten days back from now, at midnight, formatted as "yyyy-MM-dd 00:00:00". Vitals
                // and medication history keep rows whose timestamp text is at or after it, and the
                // comparison is on text, so stored timestamps must use the same layout to compare
                // in time order. Run on the 15th of a month, rows from the 5th at midnight onward
                // are kept.
                final Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, -10);
                String last10Days = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 00:00:00";

                Log.d("last10Days",last10Days);
                if(printVitals.isChecked()){
                    String qru = "SELECT id,uid,test,result,date,timestamp,time,Extra,unit,image,image_filename,notes FROM Test where uid="+uid+" and timestamp >= '"+last10Days+"' order by test asc, timestamp desc";
                    Log.d("printVitals",qru);
                    // Vitals go to their own vitals folder, and the table name vitals selects
                    // getVitalsColumn.
                    File csvFile = exportTableToCSV("vitals","vitals",qru);
                    multipart.addFilePart("vitals_file", csvFile);
                    multipart.addFormField("vitals_data","1");
                }else{
                    multipart.addFormField("vitals_data","0");
                }

                if(printEmergency.isChecked()){
                    String qry2 = "SELECT * FROM EmergencyContact ";
                    File csvFile = exportTableToCSV("phc","emergency_contact",qry2);
                    multipart.addFilePart("phc_emergency_contact_file", csvFile);
                    multipart.addFormField("phc_emergency_contact_data","1");
                }else{
                    multipart.addFormField("phc_emergency_contact_data","0");
                }

                if(printMedication.isChecked()){
                    // Taken doses (status T) from the last ten days, excluding does_amount 'Test',
                    // newest taken first; getMedSchedColumn reads each row.
                    String qry = "SELECT Schedule.*, Medicine.name FROM Medicine INNER JOIN Schedule ON Medicine.id = Schedule.mid where Schedule.status = 'T' and Schedule.timestamp >= '"+last10Days+"' and Schedule.does_amount != 'Test' order by taken_timestamp desc";
                    Log.d("qry",qry);
                    File csvFile = exportTableToCSV("phc","medication_history",qry);
                    multipart.addFilePart("phc_medication_history_file", csvFile);
                    multipart.addFormField("phc_medication_history_data","1");
                }else{
                    multipart.addFormField("phc_medication_history_data","0");
                }

                // finish() is called on the request before the PDF download below begins.
                multipart.finish();

                // The reports folder is created when missing so the output stream can open.
                File path_for_check = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/reports");
                if (!path_for_check.exists()){
                    path_for_check.mkdirs();
                }

                // The URL is opened here with connect(), and openStream below opens its own stream
                // for the download.
                URL url_pdf = new URL(Const.PRINT_PHC_FILE);
                URLConnection ucon = url_pdf.openConnection();
                ucon.connect();

                // Copies the download 1024 bytes at a time through an 8192-byte buffer;
                // try-with-resources closes both streams.
                try (InputStream is = new BufferedInputStream(url_pdf.openStream(), 8192);
                     OutputStream outputStream = new FileOutputStream("/storage/emulated/0/Android/data/com.valrivik/files/Documents/reports/printPHC.pdf")) {
                    byte data [] = new byte[1024];
                    int count;
                    while ((count = is.read(data)) != -1) {
                        outputStream.write(data, 0, count);
                    }
                }

                // file_name must be set before doCustomPrint, whose adapter opens this file when
                // the print service asks for content.
                file_name = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/reports", "printPHC.pdf");
                doCustomPrint("printPHC");

            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
    }
}
