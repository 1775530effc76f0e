/*
 * Backs up, restores, imports and emails the app's local medicine database from a single screen.
 * Files live in the app-specific Documents folders "auto", "manual" and "excel", and every listing
 * dialog sorts its files newest first. Tapping a backup overwrites the live database file on a
 * worker thread and then relaunches MainActivity. Tapping an .xls file runs asyncImportExcel,
 * which turns sheet rows into medicine and schedule records through DataHelper. The static ctx,
 * set in onCreateView, and the progressDialog field are shared with the background tasks, so
 * onCreateView must run before any of them.
 */
package com.valrivik.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valrivik.ConfigSetting;
import com.valrivik.MainActivity;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.adapter.ShareIntentListAdapter;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.log.Logger;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.Notes;
import com.valrivik.modules.Setting;
import com.valrivik.modules.Test;
import com.valrivik.utils.DateUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import com.valrivik.utils.Const;

/**
 * Several handlers cast the host activity to HomeActivity, so those clicks throw
 * ClassCastException if the fragment is attached to any other activity.
 */
public class LocaleBackup extends Fragment {

    /**
     * Wired in onCreateView. import_excel is also clicked from code after a template download,
     * which reopens the Excel list so the new file shows.
     */
    Button import_auto, import_manual, import_excel, send_mail;

    TextView Remote_backup;
    /**
     * Source of the recipient address for sendMail and of the value saved by defaultEmailDialog;
     * it is prefilled from the "MST" preferences.
     */
    EditText edt_mail;
    /**
     * The same request code is used for every permission request in this class, including the
     * repeat requests in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST = 100;
    private ShareIntentListAdapter objShareIntentListAdapter;
    /**
     * Replaced at the end of onCreateView with the rows returned by DataHelper.getSetting().
     */
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    /**
     * Read from the "MST" preferences both in onCreateView and again at the start of sendMail, so
     * a value changed elsewhere is picked up at send time.
     */
    String className;
    String packageName;
    int color2;

    /**
     * Inflates the layout, stores the activity in the static ctx, asks for storage permissions and
     * wires every control. It then prefills the email field and loads the settings list. Nothing
     * here reads files; listing and importing happen only when the buttons are tapped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_locale_backup, container, false);

        // The internal-device and second-account radio buttons both call
        // HomeActivity.BackupInternalManualDb.
        final RadioButton radioButton1 = view.findViewById(R.id.Save_internal_device);
        final RadioButton radioButton2 = view.findViewById(R.id.Save_external_card);
        final RadioButton dadAccount = view.findViewById(R.id.radio_btn_dad);

        // Must come before askPermission, which passes ctx to ContextCompat.checkSelfPermission;
        // the listeners and async tasks below also read ctx.
        ctx = getActivity();
        askPermission();

        radioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) ctx).BackupInternalManualDb();
            }
        });

        radioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        dadAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) ctx).BackupInternalManualDb();
            }
        });

        import_auto = view.findViewById(R.id.path_auto);
        import_manual = view.findViewById(R.id.path_manual);
        import_excel = view.findViewById(R.id.path_excel);
        send_mail = view.findViewById(R.id.send);
        edt_mail = view.findViewById(R.id.email);

        Remote_backup = view.findViewById(R.id.Remote_backup);

        Remote_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands navigation to the host, which switches to the "Server Backup" screen by
                // that label.
                HomeActivity homeActivity=(HomeActivity)getActivity();
                homeActivity.onFragmentSelected("Server Backup");
            }
        });

        // "MST" is the preference file shared by this fragment for the default email and the
        // share-target package and class names.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MST",  Context.MODE_PRIVATE);
        String defaultEmail = sharedPreferences.getString("email", "");
        packageName = sharedPreferences.getString("packageName","");
        className = sharedPreferences.getString("className","");
        // Only a stored address at least two characters long is copied into the field; otherwise
        // the field keeps its layout default.
        if (defaultEmail.length() > 1) {
            edt_mail.setText(defaultEmail);
        }

        import_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The try only prints a stack trace, so a failure while building a dialog leaves
                // the screen unchanged instead of crashing the app.
                try {
                    showImportAutoFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        import_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showImportManualFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        import_excel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showImportExcelFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        send_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only check on the address is that it contains "@"; anything else gets a
                // toast and nothing is sent.
                if (edt_mail.getText().toString().contains("@")) {
                    SharedPreferences defaultEmailPreference = getActivity().getSharedPreferences(
                            "MST",  Context.MODE_PRIVATE);
                    String email = defaultEmailPreference.getString("email", "");
                    // With no saved default, the user first sees a dialog offering to save the
                    // typed address. Both of that dialog's buttons still call sendMail.
                    if (email.equalsIgnoreCase("")) {
                        //Show default email dialog
                        defaultEmailDialog();
                    } else {
                        sendMail();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Enter Valid Mail", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A new DataHelper is created for this one read; its result replaces the empty list the
        // field started with.
        arrayListSetting = new DataHelper(getActivity()).getSetting();

        return view;
    }

    /**
     * Attaches the newest file in Documents/manual to an ACTION_SEND chooser addressed to the
     * typed email. Every exception is caught and printed, so an empty folder fails silently:
     * list[0] then throws ArrayIndexOutOfBoundsException.
     */
    private void sendMail() {
        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MST",  Context.MODE_PRIVATE);
            packageName = sharedPreferences.getString("packageName", "");
            className = sharedPreferences.getString("className", "");

            ((HomeActivity) getActivity()).BackupInternalManualDb();

            Uri fileUri;

            // getExternalFilesDir is app-specific storage, so no storage permission is needed to
            // read it; the "manual" folder is created if absent.
            File file2 = ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

            String path = file2.getAbsolutePath();
            file2 = new File(path+"/manual");

            if (!file2.exists()) {
                file2.mkdirs();
            }
            // listFiles returns null if the folder cannot be read; the resulting
            // NullPointerException is caught by the outer catch.
            File list[] = file2.listFiles();
            int numberOfFiles = list.length;
            // Newest backup first
            Arrays.sort(list, new Comparator(){
                public int compare(Object o1, Object o2) {

                    if (((File)o1).lastModified() > ((File)o2).lastModified()) {
                        return -1;
                    } else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            // After the descending lastModified sort, index 0 is the most recently modified file.
            // Files with equal times keep their listing order.
            File file = list[0];

            // Rebuilds the same file from the folder and name; the exists check below guards the
            // case where it vanished between listing and sending.
            File file3 = new File(file2,
                    file.getName());

            // The authority is the runtime package name plus ".com.valrivik.provider" and must
            // match the FileProvider declared in the manifest, or getUriForFile throws
            // IllegalArgumentException.
            fileUri = FileProvider.getUriForFile(getActivity(),getActivity().getApplicationContext().
                    getPackageName() + ".com.valrivik.provider", file3);

            if (file3.exists()) {
                if (!packageName.equalsIgnoreCase("")) {
                    // EXTRA_EMAIL takes an array, so one recipient is wrapped in a single-element
                    // array. FLAG_GRANT_READ_URI_PERMISSION lets the chosen mail app read the
                    // content URI.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/xml");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{edt_mail.getText().toString()});
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "MST Backup");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent choice = Intent.createChooser(intent, "Select apps");
                    // The chooser lets the user pick any app that handles ACTION_SEND with this
                    // type; request code 1 is handled nowhere in this class.
                    startActivityForResult(new Intent(choice), 1);
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/xml");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{edt_mail.getText().toString()});
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "MST Backup");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent choice = Intent.createChooser(intent, "Select apps");
                    startActivityForResult(new Intent(choice), 1);
                }
            } else {
                Toast.makeText(getActivity(), "File not found. Please try again.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private class asyncAskPermission extends AsyncTask<String, Void, Boolean> {

        public asyncAskPermission() {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Boolean result) {

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            askPermission();
            return true;
        }
    }

    /**
     * Opens a dialog listing backups from Documents/auto, newest first, with one row per file
     * built by getFilesView. Tapping a row restores that backup.
     */
    private void showImportAutoFile() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_import_auto_backup);

        Button closeDialog = dialog.findViewById(R.id.btn_dialog_close);

        // The "auto" subfolder is created on demand, so the first visit shows an empty list rather
        // than failing.
        File filesdir = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "/auto");

        if (!filesdir.exists()) {
            filesdir.mkdirs();
        }

        File list[] = filesdir.listFiles();

        // An empty folder gives an empty array, not null, so the dialog still opens with no rows.
        // The toast and early return only happen when listing fails.
        if(list!=null ) {
            Log.e("numberOfFiles: ", "numberOfFiles: " + list.length);
            for (File file2 : list) {
                Log.e("numberOfFiles: ", "File : " + file2.toString());
            }
        } else {

            Toast.makeText(getActivity(), "No backup files", Toast.LENGTH_SHORT).show();
            return;
        }

        // Sorts in place by lastModified, largest first; for example, times 300, 100 and 200 come
        // out as 300, 200, 100.
        Arrays.sort(list, new Comparator(){
            public int compare(Object o1, Object o2) {

                if (((File)o1).lastModified() > ((File)o2).lastModified()) {
                    return -1;
                } else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        for (File file2 : list) {
            Log.e("numberOfFiles22: ", "File22 : " + file2.toString());
        }

        final LinearLayout file_layout = dialog.findViewById(R.id.import_backup_layout);

        // The row index is passed along but getFilesView does not use it; rows appear in sorted
        // order.
        for (int i = 0; i < list.length; i++){
            View view = getFilesView(list[i], i, dialog);
            file_layout.addView(view);
        }


        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds an ACTION_VIEW intent for the URI and returns it only if at least one activity
     * resolves it with MATCH_DEFAULT_ONLY; otherwise it returns null.
     */
    public Intent getDefaultViewIntent(Uri uri) {
        final PackageManager pm = getActivity().getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(new File(uri.getPath()).getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resolves = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolves.size() > 0 ? intent : null;
    }

    public String getMimeType(final String fileUrl) {
        final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls");
        return (mime != null) ? mime : "*/*";
    }

    /**
     * Inflates one row of the Excel list. The action label opens the file in an external viewer;
     * the name label starts an import, and that import path depends on whether the name contains
     * "export".
     */
    View getExcelFilesView(File file, int index, Dialog dialog) {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.list_import_excel_files, null, false);

        final TextView file_name = view.findViewById(R.id.file_name);

        TextView file_action = view.findViewById(R.id.file_action);

        file_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Uses the same FileProvider authority as sendMail, so the viewer app receives a
                // content URI rather than a file path.
                Uri contentUri = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".com.valrivik.provider", file);

                String mime = "application/vnd.ms-excel";

                intent.setDataAndType(contentUri, mime);
                // setFlags replaces any existing flags. The read and write grants cover the
                // content URI, and NO_HISTORY keeps the viewer out of the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent j = Intent.createChooser(intent, "Open file");
                startActivity(j);


            }
        });

        file_name.setText(file.getName());

        file_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Log.d("filename", file.getName());
                Log.d("filename", String.valueOf(file.getName().contains("export")));
                // Files whose names contain "export" first ask whether to append or replace. Other
                // files, such as templates saved by downloadExcelTemplate as "..._import.xls",
                // import at once with an empty mode, which keeps the duplicate check and deletes
                // nothing.
                if (file.getName().contains("export")) {
                    ImportDialog(file);
                } else {
                    // The progress dialog is stored in the shared field because onPostExecute of
                    // asyncImportExcel dismisses it; it cannot be cancelled by the user.
                    progressDialog = new ProgressDialog(ctx);
                    progressDialog.setMessage("Please wait.....");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    new asyncImportExcel(file, "").execute();
                }
            }
        });

        return view;
    }

    /**
     * Reads sheet 0 of an .xls workbook with jxl on a background thread and inserts one medicine
     * or schedule record per qualifying row. onPostExecute then reports success if at least one
     * row was written.
     */
    private class asyncImportExcel extends AsyncTask<String, Void, Boolean> {

        File file;
        /**
         * "Replace" first removes taken schedule rows, "Append" inserts even when a matching taken
         * record exists, and any other value, including "", skips rows that are already recorded.
         */
        String mode;

        public asyncImportExcel(File file, String mode) {
            this.file = file;
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismisses the dialog created by whichever caller started this task; the field must
            // be set before execute or this line throws NullPointerException.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
                Toast.makeText(ctx, "You have successfully imported Medicines from excel.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, "Unable to import excel.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Row 0 is treated as a header. Each later row must parse as "MM/dd/yyyy hh:mm a", have a
         * non-empty time, and not lie in the future. IOException and BiffException are only
         * printed, so an unreadable file returns false.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            boolean result = false;

            Log.d("ASDF", "hi");
            try {

                Workbook wb = Workbook.getWorkbook(file);
                Sheet sheet = wb.getSheet(0);
                Log.d("ASDF", "hi2");
                // checksheets rejects a sheet with no rows or with any blank header cell; the
                // whole file is then skipped and the result stays false.
                if (checksheets(sheet)) {

                    Log.d("ASDF", "hi3");
                    DataHelper dh = new DataHelper(getActivity());

                    // Replace mode deletes every Schedule row with status 'T' before reading, so
                    // existing taken doses are dropped even for medicines not in the sheet.
                    if (mode.equalsIgnoreCase("Replace")) {
                        String Query = "DELETE from Schedule where status = 'T'";
                        dh.deleteDuplicate(Query);
                    }

                    // col is read but the loop only ever reads the fixed columns 0 to 4.
                    int row = sheet.getRows();
                    int col = sheet.getColumns();

                    for (int i = 0; i < row; i++) {
                        if (i > 0) {
                            if (sheet.getCell(1, i).getContents() != null) {
                                // Fixed column layout: 0 medicine name, 1 date, 2 time, 3 dose
                                // amount, 4 pill count. A row with fewer than five columns makes
                                // getCell throw, which ends the whole import.
                                String medicineName = sheet.getCell(0, i).getContents().trim();
                                String Date = sheet.getCell(1, i).getContents().trim();
                                String time = sheet.getCell(2, i).getContents().trim();
                                String dose = sheet.getCell(3, i).getContents().trim();
                                String pill = sheet.getCell(4, i).getContents().trim();

                                // An empty pill cell becomes "0" so the float parse below
                                // succeeds. The original cell is still checked separately before a
                                // new medicine is inserted.
                                if (pill.equalsIgnoreCase("")) {
                                    pill = "0";
                                }
                                // Expand a two-digit year to 20yy
                                String Date_temp[] = Date.split("/");
                                // Example: "03/15/24" splits into "03", "15", "24"; the last part
                                // has two characters, so Date becomes "03/15/2024". Four-digit
                                // years and other shapes pass through unchanged.
                                if (Date_temp.length == 3) {
                                    if (Date_temp[2].length() == 2) {
                                        Date = Date_temp[0] + "/" + Date_temp[1] + "/20" + Date_temp[2];
                                    }

                                }


                                String dateTime = Date + " " + time;
                                // The comparison is on text, so a row counts as today only when
                                // its date cell uses the same zero-padded "MM/dd/yyyy" form as the
                                // formatted current date.
                                String todaysDate = new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTimeInMillis());
                                boolean isToday = false;
                                isToday = Date.equalsIgnoreCase(todaysDate);

                                // "hh" with "a" expects a 12-hour time with an AM/PM marker, for
                                // example "03/15/2024 08:30 PM". A parse failure leaves the date
                                // null and the row is skipped.
                                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a");

                                Date convertedCurrentDate = null;
                                try {
                                    convertedCurrentDate = format.parse(dateTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if (convertedCurrentDate != null && !time.equalsIgnoreCase("")) {
                                    // Single quotes in the name are doubled, so a name containing
                                    // an apostrophe stays inside the SQL literal. The lookup is
                                    // limited to the current user and excludes rows whose Extra is
                                    // 'D'.
                                    String query = "Select * from Medicine where name= '" + medicineName.replace("'", "''") + "'" + " AND Extra !='D'" + " AND uid =" + ConfigSetting.id;
                                    int mid = dh.getMedicineIdByRx(query);

                                    Calendar c1Calendar = Calendar.getInstance();
                                    c1Calendar.setTimeInMillis(convertedCurrentDate.getTime());

                                    Calendar calendarToday = Calendar.getInstance();
                                    long diff = (calendarToday.getTimeInMillis());

                                    // Only rows at or before the current moment are imported; a
                                    // dose dated later today or in the future is skipped.
                                    if (c1Calendar.getTimeInMillis() <= diff) {

                                        Log.d("ASDF", sheet.getCell(0, i).getContents().trim());
                                        Medicine medicine = new Medicine();

                                        medicine.medicine_notes = "";
                                        medicine.image_filename = "";
                                        // Fetches the medicine found by name. When none exists, a
                                        // default image is chosen; otherwise the existing image
                                        // and file name are reused.
                                        ArrayList<Medicine> medicineArrayList = dh.getMedicine("SELECT * FROM Medicine WHERE Extra !='D' AND id=" + mid);

                                        if (medicineArrayList.size() <= 0) {

                                            Random r = new Random();
                                            // The random number from 1 to 26 is only the fallback
                                            // used when all 26 numbered photos already exist.
                                            int imgN = r.nextInt(26) + 1;
                                            String fileName = imgN + ".png";
                                            String fileNameIomage = fileName;
                                            // Prefer the first default image number not yet used
                                            for (int j = 1; j <= 26; j++) {

                                                // Picks the lowest j whose photo file is missing
                                                // from the fixed MedicinePhoto path; for example, if
                                                // 1.png and 2.png exist, the medicine gets 3.png.
                                                String path = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/MedicinePhoto/" + j + ".png";

                                                File f = new File(path);

                                                if (!f.exists()) {
                                                    fileNameIomage = j + ".png";
                                                    break;
                                                }
                                            }

                                            if (!fileNameIomage.equalsIgnoreCase("")) {
                                                medicine.image_filename = fileNameIomage;
                                                // The image bytes come from the default_images
                                                // folder under the chosen number; if that file is
                                                // missing or cannot be decoded, image stays null.
                                                String image_path = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/pharmacy/default_images/" + fileNameIomage;
                                                Bitmap bitmap = BitmapFactory.decodeFile(image_path);


                                                if (bitmap != null) {
                                                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                                                    // Stored as JPEG at quality 50 whatever the source
                                                    // format, so the blob is smaller than the decoded
                                                    // bitmap.
                                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bs);

                                                    byte[] image = bs.toByteArray();
                                                    medicine.image = image;
                                                } else {
                                                    medicine.image = null;
                                                }
                                            } else {
                                                medicine.image = null;
                                            }
                                        } else {
                                            medicine.image_filename = medicineArrayList.get(0).image_filename;
                                            medicine.image = medicineArrayList.get(0).image;
                                        }
                                        medicine.uid = ConfigSetting.id;
                                        medicine.name = medicineName;
                                        medicine.does_amount = dose;
                                        medicine.does_per_day = pill;
                                        // A pill value that is not a number, such as "two", throws
                                        // here and continue skips the row without writing
                                        // anything; "1.5" gives 1.5.
                                        try {
                                            medicine.dose_qty = Float.parseFloat(pill);
                                        } catch (NumberFormatException e) {
                                            continue;
                                        }

                                        // Rows dated today get stop 183 and earlier rows get stop
                                        // 1. isToday is passed to the insert methods along with
                                        // this value.
                                        if (isToday) {
                                            medicine.stop = 183;
                                        } else {
                                            diff = calendarToday.getTimeInMillis() - c1Calendar.getTimeInMillis();

                                            int numOfDays = (int) Math.round((double) diff / 8.64E07);

                                            medicine.stop = 1;
                                        }
                                        Log.d("POIU", medicine.stop + " ==" + medicine.name);
                                        medicine.note = "";
                                        medicine.w_insurance = "";
                                        medicine.wo_insurance = "";
                                        medicine.doctor = "";
                                        medicine.pharmacist_name = "";
                                        medicine.rx_number = "";
                                        medicine.pills_on_hand = "";
                                        medicine.expiration_date = "";
                                        medicine.before_refill_date = "";
                                        medicine.number_refills_before = "";
                                        medicine.status = "";
                                        medicine.medicine_repeat = "";
                                        // created_date is the row's own date in the app's date
                                        // format, not the import time; getTimeStamp below relies
                                        // on this to rebuild the taken timestamp.
                                        medicine.created_date = new SimpleDateFormat(DateUtil.getDateFormat()).format(c1Calendar.getTimeInMillis()).toString();
                                        medicine.Extra = "";
                                        medicine.schedule = "Yes";
                                        medicine.at = "";
                                        medicine.start_time = time;
                                        medicine.specific_time = time;

                                        // mid > 0 means the medicine already exists, so only a
                                        // schedule entry is added. Otherwise a new medicine is
                                        // created with its first dose.
                                        if (mid > 0) {
                                            Log.d("time_string", time);
                                            Log.d("date_string", Date);
                                            Log.d("created_date", medicine.created_date);
                                            Log.d("start_time", medicine.start_time);
                                            // Looks for a taken dose of this medicine at the same
                                            // rebuilt timestamp; for example, the same medicine,
                                            // date and time imported twice matches the first
                                            // import's row.
                                            String query1 = "Select * from Schedule where mid= '" + mid + "'" + " AND taken_timestamp = '" + getTimeStamp(time, medicine.created_date) + "' AND status = 'T' ";
                                            Log.d("Query", query1);
                                            boolean isMedAlready = dh.CheckIsDataAlreadyInDBorNot(query1);
                                            // Append mode overrides the duplicate check so every
                                            // row is inserted again.
                                            if (mode.equalsIgnoreCase("Append")) {
                                                isMedAlready = false;
                                            }
                                            Log.d("isMedAlready", String.valueOf(isMedAlready));
                                            if (!isMedAlready) {
                                                dh.insertSchedulenlyFromExcel(medicine, String.valueOf(mid), Date, time, isToday);
                                            }
                                            // result becomes true even when the row was skipped as
                                            // a duplicate, so re-importing the same file still
                                            // reports success.
                                            result = true;
                                        } else {
                                            // Reads the raw pill cell again, before the "0"
                                            // substitution, so a new medicine is only created when
                                            // the sheet gives a pill count.
                                            if (!(sheet.getCell(4, i).getContents().trim().equalsIgnoreCase(""))) {
                                                dh.insertMedicineOnlyFromExcel(medicine, "", Date, time, isToday);
                                                result = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {

                e.printStackTrace();
            } catch (BiffException e) {

                e.printStackTrace();
            }
            // True if any row reached an insert or a duplicate skip; false for an empty sheet, a
            // bad header, or rows that all failed to parse.
            return result;
        }
    }

    /**
     * Combines a display time and a date into the app's timestamp format. The time is parsed with
     * the app's time format and rewritten as 24-hour "HH:mm:ss"; for example, if the format reads
     * 8:30 PM this gives "20:30:00". That text is appended directly to the date and parsed with
     * the date pattern followed by HH:mm:ss.
     */
    public String getTimeStamp(String timeF, String date) {

        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");

            SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getTimeFormat());
            Date parsedDate = sdf.parse(timeF);
            timeF = inputFormat.format(parsedDate);
            SimpleDateFormat sourceTime = new SimpleDateFormat(DateUtil.getDateFormat() + "HH:mm:ss");
            // No separator is inserted, which matches the combined pattern built on the line
            // above.
            Date source_date = sourceTime.parse(date + timeF);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(source_date);
            SimpleDateFormat destDateFormat = new SimpleDateFormat(DateUtil.getTimeStampFormat());
            return destDateFormat.format(calendar.getTime());

        } catch (Exception e) {
            // Any parse failure yields the current time in timestamp format, so the duplicate
            // query then compares against now rather than the row's time.
            return (new SimpleDateFormat(DateUtil.getTimeStampFormat())).format(new Date()).toString();
        }
    }

    /**
     * Downloads the Excel template from Const.EXCEL_TEMPLATE into Documents/excel and returns the
     * file, or null on any failure. It blocks on the network, so it must run off the main thread;
     * asyncDownloadExcelTemplate calls it.
     */
    File downloadExcelTemplate() {
        File file = null;
        int count;
        try {
            URL url = new URL(Const.EXCEL_TEMPLATE);

            String file_url = url.toString();
            String s[] = file_url.split("/");
            for (int i = 0; i < s.length; i++) {

            }
            Calendar c = Calendar.getInstance();
            // The name is month, day, four-digit year, an underscore, then 12-hour hour and
            // minute, plus "_import.xls". The same name recurs twelve hours apart on the same day,
            // and the later download overwrites the earlier file.
            SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy_hhmm");
            String strDate = sdf.format(c.getTimeInMillis());


            strDate = strDate + "_import" + ".xls";
            URLConnection conection = url.openConnection();
            conection.connect();
            int lenghtOfFile = conection.getContentLength();

            // download the file
            String filePath = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "excel/" + strDate).getAbsolutePath();
            // The stream is buffered in 8 KB and copied in 1 KB chunks until read returns -1;
            // try-with-resources closes both streams even on failure.
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream output = new FileOutputStream(filePath)) {

                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
            } catch (IOException e) {
                // A partial file is removed before rethrowing, so the Excel list never shows a
                // truncated template; the outer catch then leaves file null.
                new File(filePath).delete();
                throw e;
            }
            file = new File(filePath);
        } catch (Exception e) {

        }
        // Returns null whenever any step threw, which onPostExecute treats as a failed download.
        return file;
    }

    /**
     * Runs downloadExcelTemplate in the background. On success it closes the given Excel dialog
     * and clicks import_excel, which rebuilds the list so the new file appears.
     */
    private class asyncDownloadExcelTemplate extends AsyncTask<String, Void, File> {

        Dialog d;

        public asyncDownloadExcelTemplate(Dialog d) {
            this.d = d;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(File result) {

            if (result != null) {
                d.dismiss();
                // Simulates a tap on the import button, which calls showImportExcelFile again and
                // opens a fresh dialog that lists the downloaded template.
                import_excel.performClick();
                Toast.makeText(ctx, "File downloaded at com.wca.mst/excel folder", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, "Unable to download template file", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected File doInBackground(String... strings) {
            return downloadExcelTemplate();
        }
    }

    /**
     * Validates the header row. The sheet is rejected if it has no rows or if any cell in row 0
     * across getColumns() is empty. For example, headers "Name", "", "Time" fail on the second
     * column.
     */
    public boolean checksheets(Sheet msheet) {
        if (msheet.getRows() <= 0) {
            return false;
        }
        for (int y = 0; y < msheet.getColumns(); y++) {
            if (msheet.getCell(y, 0).getContents().toString().compareTo("") == 0) {
                return false;
            }
        }
        return true;
    }


    /**
     * Opens the Excel import dialog. It has a sample-format viewer and a template download link,
     * and it lists the .xls files in Documents/excel, newest first.
     */
    private void showImportExcelFile() {


        final Dialog dialog = new Dialog(ctx);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_import_excel);

        Button closeDialog = dialog.findViewById(R.id.btn_dialog_close);

        LinearLayout view_sameple_format = dialog.findViewById(R.id.view_sameple_format);
        view_sameple_format.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sample format is a separate dialog layered over the import dialog; closing
                // it leaves the import dialog open.
                final Dialog samplefotmat = new Dialog(ctx);
                samplefotmat.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                samplefotmat.setContentView(R.layout.dialog_view_sample);

                TextView close = samplefotmat.findViewById(R.id.close);

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        samplefotmat.dismiss();
                    }
                });

                samplefotmat.show();

            }
        });

        TextView txtdownload = dialog.findViewById(R.id.txtdownload);

        File checkFile = ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        checkFile = new File(checkFile, "/excel");

        // mkdir creates only the last folder; Documents itself comes from getExternalFilesDir,
        // which creates it.
        if(!checkFile.exists()) {

            checkFile.mkdir();
        }


        txtdownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is passed to the task so a successful download can dismiss it before
                // the list is reopened.
                new asyncDownloadExcelTemplate(dialog).execute();

            }
        });

        if (!checkFile.exists()) {

            checkFile.mkdirs();
        }

        final File[] list = checkFile.listFiles();


        // An empty folder gives an empty array and an empty dialog; the toast only appears when
        // listing fails.
        if(list!=null ) {
            Log.e("numberOfFiles: ", "numberOfFiles: " + list.length);
            for (File file2 : list) {
                Log.e("numberOfFiles: ", "File : " + file2.toString());
            }
        } else {

            Toast.makeText(getActivity(), "No backup files", Toast.LENGTH_SHORT).show();
            return;
        }

        Arrays.sort(list, new Comparator(){
            public int compare(Object o1, Object o2) {

                if (((File)o1).lastModified() > ((File)o2).lastModified()) {
                    return -1;
                } else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });


        final LinearLayout file_layout = dialog.findViewById(R.id.import_backup_layout);

        for (int i = 0; i < list.length; i++) {

            // The filter is on the name's ending, so "x.xls" is listed but "x.xlsx" is not.
            if (list[i].getName().endsWith("xls")) {

                View view = getExcelFilesView(list[i], i, dialog);
                file_layout.addView(view);
            }
        }


        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks whether an "export" file should be appended or replace existing taken doses. Either
     * choice shows the progress dialog and starts asyncImportExcel with mode "Append" or
     * "Replace".
     */
    void ImportDialog(final File file) {

        final Dialog dialog = new Dialog(ctx);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_import);

        TextView txtAppend = dialog.findViewById(R.id.txtAppend);
        TextView textReplace = dialog.findViewById(R.id.textReplace);

        txtAppend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The progress dialog must be assigned before execute because the task's
                // onPostExecute dismisses this shared field.
                progressDialog = new ProgressDialog(ctx);
                progressDialog.setMessage("Please wait.....");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new asyncImportExcel(file, "Append").execute();
            }
        });

        textReplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                progressDialog = new ProgressDialog(ctx);
                progressDialog.setMessage("Please wait.....");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new asyncImportExcel(file, "Replace").execute();
            }
        });

        dialog.show();

    }

    /**
     * Same dialog layout and row builder as showImportAutoFile, but it lists Documents/manual, the
     * folder sendMail also reads.
     */
    private void showImportManualFile() {
        final Dialog dialog = new Dialog(ctx);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_import_auto_backup);

        Button closeDialog = dialog.findViewById(R.id.btn_dialog_close);

        File filesdir = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "/manual");

        if (!filesdir.exists()) {
            filesdir.mkdirs();
        }

        File list[] = filesdir.listFiles();

        if(list!=null ) {
            Log.e("numberOfFiles: ", "numberOfFiles: " + list.length);
            for (File file2 : list) {
                Log.e("numberOfFiles: ", "File : " + file2.toString());
            }
        } else {

            Toast.makeText(ctx, "No backup files", Toast.LENGTH_SHORT).show();
            return;
        }

        Arrays.sort(list, new Comparator(){
            public int compare(Object o1, Object o2) {

                if (((File)o1).lastModified() > ((File)o2).lastModified()) {
                    return -1;
                } else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        final LinearLayout file_layout = dialog.findViewById(R.id.import_backup_layout);

        for (int i = 0; i < list.length; i++) {
            View view = getFilesView(list[i], i, dialog);
            file_layout.addView(view);
        }

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Inflates one backup row showing the file name and last-modified date. Tapping the name runs
     * copyDb2 on a plain thread, then finishes the activity and starts MainActivity on the UI
     * thread.
     */
    View getFilesView(File file, int index, Dialog dialog) {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.list_import_auto_files, null, false);

        final TextView file_name = view.findViewById(R.id.file_name);

        TextView file_date = view.findViewById(R.id.file_date);

        // lastModified is in epoch milliseconds and is 0 if the file is gone, which would display
        // the epoch in the backup date format.
        Date file_last_modified_date = new Date(file.lastModified());

        SimpleDateFormat format = new SimpleDateFormat(DateUtil.getBackupDateFormat());
        String date = format.format(file_last_modified_date).toString();

        file_date.setText(date);

        file_name.setText(file.getName());

        file_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();


                // Created before the thread starts and dismissed in the runOnUiThread block below,
                // after the copy completes.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please wait.....");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The activity is captured before the thread starts because getActivity() may
                // return null once the fragment is detached.
                final FragmentActivity activity = getActivity();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the worker thread; copyDb2 does blocking file I/O and posts its
                        // own failure toast to the main looper.
                        copyDb2(file.toString());

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // Relaunches MainActivity whether or not the copy succeeded, so
                                // the app reopens on whichever database file is now in place.
                                activity.finish();
                                Intent i = new Intent(activity, MainActivity.class);
                                activity.startActivity(i);
                            }
                        });

                    }
                }).start();
            }
        });

        return view;
    }

    /**
     * Restores a backup by replacing the live "MstDatabase" file byte for byte. The backup is
     * first opened as a database to check it, then copied to a ".restore" file beside the live
     * one. Only after that copy succeeds are current rows cleared and the live file overwritten.
     */
    void copyDb2(String file_path) {
        File path = new File((file_path));

        SQLiteDatabase tempDB = SQLiteDatabase.openOrCreateDatabase(path, null);

        if (tempDB.isOpen()) {
            // The check handle is closed before the raw byte copy so this open connection does not
            // hold the backup file.
            tempDB.close();
            DataHelper dh = new DataHelper(ctx);
            File dbFile = ctx.getDatabasePath("MstDatabase");
            // The temporary file sits next to the live database, for example
            // ".../databases/MstDatabase.restore".
            File tmpFile = new File(dbFile.getPath() + ".restore");
            boolean copied = false;

            // Copy the backup aside first so existing data is kept if reading fails
            try (InputStream in = new FileInputStream(file_path);
                 OutputStream out = new FileOutputStream(tmpFile)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                out.flush();
                copied = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (copied) {
                // Clears existing rows through DataHelper only after the backup is safely copied
                // aside; if the second copy throws, copied becomes false and the failure toast is
                // posted.
                dh.deleteAllData();
                try (InputStream in = new FileInputStream(tmpFile);
                     OutputStream out = new FileOutputStream(dbFile)) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }

                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    copied = false;
                }
            }
            // The temporary file is always removed, whether both copies succeeded or either
            // failed.
            tmpFile.delete();

            if (!copied) {
                // copyDb2 is called from a worker thread, so the toast is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx, "Something went wrong please try again !", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            Toast.makeText(ctx, "Something went wrong please try again !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restores a backup table by table through DataHelper instead of copying the file. Existing
     * data is cleared first. Each table has its own try, so a missing table or column only skips
     * that table and the later ones still run.
     */
    void copyDb(String dbName) {
        Cursor cursor = null;
        File path = new File((dbName));

        SQLiteDatabase tempDB = SQLiteDatabase.openOrCreateDatabase(path, null);

        if (tempDB.isOpen()) {
            DataHelper dh = new DataHelper(getActivity());
            // deleteAllData runs before any read, so if the backup's Medicine table cannot be read
            // the current medicines are gone and nothing replaces them.
            dh.deleteAllData();

            try {
                cursor = tempDB.rawQuery("SELECT * FROM Medicine", null);
                // Medicine is the only table gated on row count; the later tables check
                // getColumnCount, which is above zero for any existing table even with no rows.
                if (cursor.getCount() > 0) {
                    dh.open();
                    while (cursor.moveToNext()) {
                        Medicine medicine = new Medicine();
                        medicine.id = cursor.getInt(cursor.getColumnIndex("id"));
                        medicine.uid = cursor.getInt(cursor.getColumnIndex("uid"));
                        medicine.name = cursor.getString(cursor.getColumnIndex("name"));
                        medicine.does_amount = cursor.getString(cursor.getColumnIndex("does_amount"));
                        medicine.does_per_day = cursor.getString(cursor.getColumnIndex("does_per_day"));
                        medicine.stop = cursor.getInt(cursor.getColumnIndex("stop"));
                        medicine.note = cursor.getString(cursor.getColumnIndex("note"));
                        medicine.w_insurance = cursor.getString(cursor.getColumnIndex("w_insurance"));
                        medicine.wo_insurance = cursor.getString(cursor.getColumnIndex("wo_insurance"));
                        medicine.start_time = cursor.getString(cursor.getColumnIndex("start_time"));
                        medicine.at = cursor.getString(cursor.getColumnIndex("at"));
                        medicine.schedule = cursor.getString(cursor.getColumnIndex("schedule"));
                        medicine.status = cursor.getString(cursor.getColumnIndex("status"));
                        medicine.created_date = cursor.getString(cursor.getColumnIndex("created_date"));
                        medicine.Extra = cursor.getString(cursor.getColumnIndex("Extra"));
                        medicine.image = cursor.getBlob(cursor.getColumnIndex("image"));
                        medicine.image_filename = cursor.getString(cursor.getColumnIndex("image_filename"));
                        medicine.doctor = cursor.getString(cursor.getColumnIndex("doctor"));
                        medicine.rx_number = cursor.getString(cursor.getColumnIndex("rx_number"));
                        // Older backups may lack medicine_notes, so a fresh query's column index
                        // is checked. When absent the value is "NoNotes"; the next line does the
                        // same for medicine_repeat with "NoRepeat".
                        medicine.medicine_notes = tempDB.rawQuery("SELECT * FROM Medicine", null).getColumnIndex("medicine_notes") >= 0 ? cursor.getString(cursor.getColumnIndex("medicine_notes")) : "NoNotes";
                        medicine.medicine_repeat = tempDB.rawQuery("SELECT * FROM Medicine", null).getColumnIndex("medicine_repeat") >= 0 ? cursor.getString(cursor.getColumnIndex("medicine_repeat")) : "NoRepeat";
                        dh.copyMedicine(medicine);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dh.close();

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            try {
                cursor = tempDB.rawQuery("SELECT * FROM Schedule", null);
                if (cursor.getColumnCount() > 0) {
                    dh.open();
                    while (cursor.moveToNext()) {
                        int mid = cursor.getInt(cursor.getColumnIndex("mid"));
                        int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                        String date = cursor.getString(cursor.getColumnIndex("date"));
                        String taken_date = cursor.getString(cursor.getColumnIndex("taken_date"));
                        String dose_qty = cursor.getString(cursor.getColumnIndex("dose_qty"));
                        String time = cursor.getString(cursor.getColumnIndex("time"));
                        String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                        String status = cursor.getString(cursor.getColumnIndex("status"));
                        String taken_time = cursor.getString(cursor.getColumnIndex("taken_time"));
                        String taken_timestamp = cursor.getString(cursor.getColumnIndex("taken_timestamp"));
                        String isactive = cursor.getString(cursor.getColumnIndex("Extra"));
                        // The same column-existence check supplies "NoDoseAmount" for backups
                        // whose Schedule table has no does_amount column.
                        String does_amount = tempDB.rawQuery("SELECT * FROM Schedule", null).getColumnIndex("does_amount") >= 0 ? cursor.getString(cursor.getColumnIndex("does_amount")) : "NoDoseAmount";
                        dh.copyScheduleTable(mid, uid, date, taken_date, dose_qty, time, status, timestamp, taken_time, taken_timestamp, isactive, does_amount);
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("copyScheduleTable", e.toString());
            } finally {
                dh.close();
            }

            // Rebuilds today's schedule for the current user from the host's header date right
            // after Schedule rows are copied; this needs a HomeActivity host.
            dh.getScheduleForToday(QueryBuilder.getScheduleTodayQuery(ConfigSetting.id, ((HomeActivity) getActivity()).getHeaderDate()));

            try {
                cursor = tempDB.rawQuery("SELECT * FROM User", null);
                if (cursor.getColumnCount() > 0) {
                    dh.open();
                    while (cursor.moveToNext()) {
                        dh.copyUser(cursor.getString(cursor.getColumnIndex("user_name")), cursor.getString(cursor.getColumnIndex("isActive")));
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("copyUser", e.toString());
            } finally {
                dh.close();
                try {
                    // After copying users, the current user is marked active when it exists in the
                    // restored data and its id is non-zero. Otherwise the user "Me" with id 2 is
                    // updated instead.
                    if (dh.checkUserExist(ConfigSetting.user_name, ConfigSetting.id) && ConfigSetting.id != 0) {
                        int id = ConfigSetting.id;
                        boolean updated_data = dh.updateUserStatusAfterImportFile(ConfigSetting.user_name, id);
                        Log.e("MainActivity", "Data Base updated=" + updated_data + " UserID=" + id);
                    } else {
                        Log.e("MainActivity", "User Not exist");
                        boolean updated_data = dh.updateUserStatusAfterImportFile("Me", 2);
                        Log.e("MainActivity", "Data Base updated=" + updated_data + " UserID=" + ConfigSetting.id);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Test rows are inserted with an empty second argument; a missing Test table only
                // logs and moves on.
                cursor = tempDB.rawQuery("SELECT * FROM Test", null);
                if (cursor.getColumnCount() > 0) {
                    while (cursor.moveToNext()) {
                        Test test = new Test();
                        test.uid = cursor.getInt(cursor.getColumnIndex("uid"));
                        test.test = cursor.getString(cursor.getColumnIndex("test"));
                        test.result = cursor.getString(cursor.getColumnIndex("result"));
                        test.date = cursor.getString(cursor.getColumnIndex("date"));
                        test.time = cursor.getString(cursor.getColumnIndex("time"));
                        test.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                        dh.insertTest(test, "");
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("copyScheduleTable", e.toString());
            }


            try {
                // Meal times carry four columns: breakfast, lunch, dinner and bedtime.
                cursor = tempDB.rawQuery("SELECT * FROM DefineMealTime", null);
                if (cursor.getColumnCount() > 0) {
                    dh.open();
                    while (cursor.moveToNext()) {
                        dh.insertDefineMealTimeRestoreData(cursor.getString(cursor.getColumnIndex("breakfast")), cursor.getString(cursor.getColumnIndex("lunch")), cursor.getString(cursor.getColumnIndex("dinner")), cursor.getString(cursor.getColumnIndex("bedtime")));
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("TblDefineMealTime", e.toString());
            } finally {
                dh.close();
            }

            try {
                // Doctor rows keep their original id, so references to it from restored medicines
                // stay consistent.
                cursor = tempDB.rawQuery("SELECT * FROM Doctor", null);
                if (cursor.getColumnCount() > 0) {
                    dh.open();
                    while (cursor.moveToNext()) {
                        dh.insertDoctorRestoreData(cursor.getString(cursor.getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("doctor_name")),
                                cursor.getString(cursor.getColumnIndex("specialty")),
                                cursor.getString(cursor.getColumnIndex("email")),
                                cursor.getString(cursor.getColumnIndex("is_primary")),
                                cursor.getString(cursor.getColumnIndex("phone")),
                                cursor.getString(cursor.getColumnIndex("address")),
                                cursor.getString(cursor.getColumnIndex("city")),
                                cursor.getString(cursor.getColumnIndex("state")),
                                cursor.getString(cursor.getColumnIndex("zip_code")),
                                cursor.getString(cursor.getColumnIndex("notes")),
                                cursor.getString(cursor.getColumnIndex("date_created")),
                                cursor.getString(cursor.getColumnIndex("date_modified")),
                                cursor.getString(cursor.getColumnIndex("image_filename")),
                                cursor.getString(cursor.getColumnIndex("image")),
                                cursor.getString(cursor.getColumnIndex("Extra")));
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("TblDefineMealTime", e.toString());
            } finally {
                dh.close();
            }

            try {
                // Pharmacy rows, like doctors, are passed with their original id and every column
                // read as a string, including the image.
                cursor = tempDB.rawQuery("SELECT * FROM TblPharmacy", null);
                if (cursor.getColumnCount() > 0) {
                    dh.open();
                    while (cursor.moveToNext()) {
                        dh.insertPharmacyRestoreData(cursor.getString(cursor.getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("pharmacy_name")),
                                cursor.getString(cursor.getColumnIndex("pharmacy_code")),
                                cursor.getString(cursor.getColumnIndex("pharmacist_name")),
                                cursor.getString(cursor.getColumnIndex("is_primary")),
                                cursor.getString(cursor.getColumnIndex("store_number")),
                                cursor.getString(cursor.getColumnIndex("phone")),
                                cursor.getString(cursor.getColumnIndex("address")),
                                cursor.getString(cursor.getColumnIndex("city")),
                                cursor.getString(cursor.getColumnIndex("state")),
                                cursor.getString(cursor.getColumnIndex("zip_code")),
                                cursor.getString(cursor.getColumnIndex("notes")),
                                cursor.getString(cursor.getColumnIndex("date_created")),
                                cursor.getString(cursor.getColumnIndex("date_modified")),
                                cursor.getString(cursor.getColumnIndex("image_filename")),
                                cursor.getString(cursor.getColumnIndex("image")),
                                cursor.getString(cursor.getColumnIndex("Extra")));
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("TblDefineMealTime", e.toString());
            } finally {
                dh.close();
            }

            try {
                // Notes are rebuilt as Notes objects with user id, date and Extra, and inserted
                // one by one with copyNotes.
                cursor = tempDB.rawQuery("SELECT * FROM Notes", null);
                if (cursor.getColumnCount() > 0) {
                    dh.open();
                    while (cursor.moveToNext()) {
                        Notes notes = new Notes();
                        notes.notes = cursor.getString(cursor.getColumnIndex("notes"));
                        notes.uid = cursor.getInt(cursor.getColumnIndex("uid"));
                        notes.date = cursor.getString(cursor.getColumnIndex("date"));
                        notes.Extra = cursor.getString(cursor.getColumnIndex("Extra"));
                        dh.copyNotes(notes);
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("TblNotes", e.toString());
            } finally {
                dh.close();
            }

            try {
                // Insurance, medical history, notification logs and pharmacy users are copied as
                // ContentValues that keep their original ids, so links between these tables
                // survive the restore.
                cursor = tempDB.rawQuery("SELECT * FROM Insurance", null);
                if (cursor.getColumnCount() > 0) {
                    dh.open();
                    while (cursor.moveToNext()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                        contentValues.put("user_id", cursor.getInt(cursor.getColumnIndex("user_id")));
                        contentValues.put("company_name", cursor.getString(cursor.getColumnIndex("company_name")));
                        contentValues.put("telephone", cursor.getString(cursor.getColumnIndex("telephone")));
                        contentValues.put("insured", cursor.getString(cursor.getColumnIndex("insured")));
                        contentValues.put("member_id", cursor.getString(cursor.getColumnIndex("member_id")));
                        contentValues.put("member_id2", cursor.getString(cursor.getColumnIndex("member_id2")));
                        contentValues.put("bin", cursor.getString(cursor.getColumnIndex("bin")));
                        contentValues.put("grp", cursor.getString(cursor.getColumnIndex("grp")));
                        contentValues.put("valid_until", cursor.getString(cursor.getColumnIndex("valid_until")));
                        dh.insertInsurance(contentValues);
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("TblNotes", e.toString());
            } finally {
                dh.close();
            }

            try {
                cursor = tempDB.rawQuery("SELECT * FROM MedicalHistory", null);
                if (cursor.getColumnCount() > 0) {
                    dh.open();
                    while (cursor.moveToNext()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                        contentValues.put("user_id", cursor.getInt(cursor.getColumnIndex("user_id")));
                        contentValues.put("year", cursor.getString(cursor.getColumnIndex("year")));
                        contentValues.put("symptom", cursor.getString(cursor.getColumnIndex("symptom")));
                        dh.insertMedicalHistory(contentValues);
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("TblNotes", e.toString());
            } finally {
                dh.close();
            }

            try {
                cursor = tempDB.rawQuery("SELECT * FROM NotificationLogs", null);
                if (cursor.getColumnCount() > 0) {
                    dh.open();
                    while (cursor.moveToNext()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                        contentValues.put("schedule_id", cursor.getInt(cursor.getColumnIndex("schedule_id")));
                        contentValues.put("mid", cursor.getInt(cursor.getColumnIndex("mid")));
                        contentValues.put("date", cursor.getString(cursor.getColumnIndex("date")));
                        contentValues.put("time", cursor.getString(cursor.getColumnIndex("time")));
                        contentValues.put("is_alarm_triggered", cursor.getString(cursor.getColumnIndex("is_alarm_triggered")));
                        contentValues.put("is_email_sent", cursor.getString(cursor.getColumnIndex("is_email_sent")));
                        contentValues.put("email_notification_setting", cursor.getString(cursor.getColumnIndex("email_notification_setting")));
                        contentValues.put("email_and_option", cursor.getString(cursor.getColumnIndex("email_and_option")));
                        contentValues.put("scheduled_times", cursor.getString(cursor.getColumnIndex("scheduled_times")));
                        contentValues.put("timestamp", cursor.getString(cursor.getColumnIndex("timestamp")));
                        contentValues.put("medicine_name", cursor.getString(cursor.getColumnIndex("medicine_name")));
                        contentValues.put("time_received", cursor.getString(cursor.getColumnIndex("time_received")));
                        dh.saveNotificationLogs(contentValues);
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("TblNotes", e.toString());
            } finally {
                dh.close();
            }

            try {
                cursor = tempDB.rawQuery("SELECT * FROM PharmacyUsers", null);
                if (cursor.getColumnCount() > 0) {
                    dh.open();
                    while (cursor.moveToNext()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                        contentValues.put("user_id", cursor.getInt(cursor.getColumnIndex("user_id")));
                        contentValues.put("pharmacy_id", cursor.getInt(cursor.getColumnIndex("pharmacy_id")));
                        contentValues.put("prescriber_code", cursor.getString(cursor.getColumnIndex("prescriber_code")));
                        contentValues.put("date_created", cursor.getString(cursor.getColumnIndex("date_created")));
                        contentValues.put("date_modified", cursor.getString(cursor.getColumnIndex("date_modified")));
                        dh.saveNewPharmacyUser(contentValues);
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("TblNotes", e.toString());
            } finally {
                dh.close();
            }

        } else {
            Toast.makeText(getActivity(), "Something went wrong please try again !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On Android 6.0 (API 23) and later, requests both storage permissions if write is missing, or
     * only read if write is granted but read is not. Older versions grant them at install time.
     */
    public void askPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
            } else if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
            }
        }
    }

    /**
     * Empty results mean the request was interrupted, and nothing happens. If the first permission
     * was denied and a rationale is due, that permission is requested again, and the answer
     * arrives back in this method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults == null || grantResults.length <= 0) {

        } else {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
                    }

                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
                    }
                }
            }
        }
    }

    /**
     * Static, so it holds the last activity passed to any instance; it is null until the first
     * onCreateView and is read by the dialogs, tasks and threads above.
     */
    static Context ctx;

    /**
     * Shown when no default address is saved. Either button sends the mail; only "set default"
     * also stores the typed address under "email" in "MST", so later sends skip this dialog.
     */
    private void defaultEmailDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_setup_default_email, null);
        TextView notNow = dialogView.findViewById(R.id.notNow);
        TextView setDefault = dialogView.findViewById(R.id.setDefault);

        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        setDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mail is sent before the preference is written, and commit writes it
                // synchronously before the dialog closes.
                sendMail();
                SharedPreferences defaultEmailPreference = getActivity().getSharedPreferences("MST",  Context.MODE_PRIVATE);
                SharedPreferences.Editor defaultEmailEditor = defaultEmailPreference.edit();
                defaultEmailEditor.putString("email", "" + edt_mail.getText().toString());
                defaultEmailEditor.commit();

                alertDialog.dismiss();

            }
        });

        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends without saving, so the dialog appears again on the next send.
                sendMail();
                alertDialog.dismiss();

            }
        });

        alertDialog.show();
    }

    /**
     * Shared by the Excel import and restore flows. Each flow assigns a new dialog before starting
     * work, and that work's completion dismisses whichever dialog is currently stored.
     */
    ProgressDialog progressDialog;
}
