package com.valrivik.fragments;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.database.SQLitHelper;
import com.valrivik.modules.UserList;
import com.opencsv.CSVWriter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class MedicineReminderSchedule extends Fragment {

    public static Context ctx;
    TextView txt_spinner_time_od_day1, txt_spinner_time_od_day2, txt_spinner_time_day_of_week, txt_spinner_specific_time, txt_spinner_specific_time2, txt_spinner_specific_time3, txt_spinner_specific_time4, txt_spinner_specific_time5;

    /**
     * Opens a 12-hour time picker set to the current time and writes the chosen time into the
     * field named by which, compared ignoring case.
     */
    private void showTimeDialog(final String which) {
        /**
         * Calendar untuk mendapatkan waktu saat ini
         */
        Calendar calendar = Calendar.getInstance();

        /**
         * Initialize TimePicker Dialog
         */
        TimePickerDialog timePickerDialog = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {
                String am;
                // Converts 24-hour input to 12-hour text: 13 gives 1 PM, 0 gives 12 AM, 12 stays
                // 12 PM, and 9 stays 9 AM.
                if (hourOfDay > 12) {
                    hourOfDay = hourOfDay - 12;
                    am = "PM";
                } else if (hourOfDay == 0) {
                    hourOfDay = hourOfDay + 12;
                    am = "AM";
                } else if (hourOfDay == 12) {
                    am = "PM";
                } else {
                    am = "AM";
                }
                String minutes = "";
                // Only minutes are zero-padded, so 9:05 shows as "9:05 AM" while the hour has no
                // padding.
                if (minute < 10) {
                    minutes = "0" + minute;
                } else {
                    minutes = String.valueOf(minute);
                }

                /**
                 * Menampilkan waktu yang dipilih
                 */
                if (which.equalsIgnoreCase("txt_spinner_time_od_day1")) {
                    txt_spinner_time_od_day1.setText(hourOfDay + ":" + minutes + " " + am);

                } else if (which.equalsIgnoreCase("txt_spinner_time_od_day2")) {
                    txt_spinner_time_od_day2.setText(hourOfDay + ":" + minutes + " " + am);

                } else if (which.equalsIgnoreCase("txt_spinner_time_day_of_week")) {
                    txt_spinner_time_day_of_week.setText(hourOfDay + ":" + minutes + " " + am);

                } else if (which.equalsIgnoreCase("txt_spinner_specific_time")) {
                    txt_spinner_specific_time.setText(hourOfDay + ":" + minutes + " " + am);

                } else if (which.equalsIgnoreCase("txt_spinner_specific_time2")) {
                    txt_spinner_specific_time2.setText(hourOfDay + ":" + minutes + " " + am);

                } else if (which.equalsIgnoreCase("txt_spinner_specific_time3")) {
                    txt_spinner_specific_time3.setText(hourOfDay + ":" + minutes + " " + am);

                } else if (which.equalsIgnoreCase("txt_spinner_specific_time4")) {
                    txt_spinner_specific_time4.setText(hourOfDay + ":" + minutes + " " + am);

                } else if (which.equalsIgnoreCase("txt_spinner_specific_time5")) {
                    txt_spinner_specific_time5.setText(hourOfDay + ":" + minutes + " " + am);
                }
                // Runs after every pick, even when which matches none of the fields and no text
                // changes.
                setReminderNote();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                false);
        /**
         * Menampilkan time picker dialog
         */
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    SQLitHelper sqLitHelper;
    SQLiteDatabase sqLiteDatabase;
    String email = "";

    /**
     * Attaches mstSchedMeds.xls to a send intent addressed to the saved email; the manual backup
     * is only looked up.
     */
    private void sendMail() {
        // Any failure, including an empty backup folder, is printed and no chooser opens.
        try {
            ((HomeActivity)ctx).BackupInternalManualDb();
            SharedPreferences preferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);

            File directory = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/manual");
            if (!directory.exists())
                directory.mkdirs();
            File[] files = directory.listFiles();
            int size = files.length;

            // Newest first
            Arrays.sort(files, new Comparator() {
                public int compare(Object o1, Object o2) {

                    if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                        return -1;
                    } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            // Latest manual backup; an empty backup folder stops the mail here
            File filePath = files[0];
            String fileStringPath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstSchedMeds.xls";
            File file = new File(fileStringPath);

            // The authority must match the one declared for the app's FileProvider, or no URI is
            // returned.
            Uri path = FileProvider.getUriForFile(
                    ctx,
                    ctx.getApplicationContext().getPackageName() + ".com.valrivik.provider", file);
            email = preferences.getString("email", "");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/xml");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_STREAM, path);
            intent.putExtra(Intent.EXTRA_SUBJECT, "MST Print Meds");
            // Lets the chosen app read the content URI without storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent i = Intent.createChooser(intent, "Select apps");

            startActivityForResult(new Intent(i), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean isSendingExcel = false;

    /**
     * Copies mstTest.csv into the "Test" sheet of mstSchedMeds.xls, then deletes the CSVs and
     * mails the workbook.
     */
    public class ExcelConverterFileTwo extends AsyncTask<String, Void, Boolean> {
        /**
         * Built from getActivity() when the task is created, so the task must be created while the
         * fragment is attached.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        String outFilePath;

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Exporting to excel...");
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... csvfile) {

            outFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstSchedMeds.xls";
            // If the CSV cannot be opened, held stays null and the loop below throws into the
            // catch, so no rows are written.
            ArrayList held = null;
            try {
                String strFile = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstTest.csv";
                FileInputStream fstrm = new FileInputStream(strFile);
                DataInputStream in = new DataInputStream(fstrm);
                String strline;
                held = new ArrayList();

                while ((strline = in.readLine()) != null) {
                    ArrayList hentry = new ArrayList();
                    // The split ignores quoting, so a value holding a comma is spread over several
                    // cells.
                    String[] strar = strline.split(",");
                    for (int j = 0; j < strar.length; j++) {// for each token in the line

                        hentry.add(strar[j]);

                    }
                    held.add(hentry);
                }
            } catch (Exception e) {
                // A failed read keeps whatever lines were read so far
            }

            // Generate the output file in xls format
            try {
                outFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstSchedMeds.xls";
                // Open the existing xls file
                File file = new File(outFilePath);
                // The xls must already exist and contain a sheet named "Test", or the write fails
                // inside the catch below.
                FileInputStream myInput = new FileInputStream(file);

                // Create a workbook from the file
                HSSFWorkbook myWorkBook = new HSSFWorkbook(myInput);


                // Get the "Test" sheet from the workbook
                HSSFSheet mySheet = myWorkBook.getSheet("Test");
                FileOutputStream fileOut = null;

                for (int i = 0; i < held.size(); i++) {
                    ArrayList data = (ArrayList) held.get(i);
                    // Rows are written from index 0, so the CSV header lands in the first row and
                    // replaces any row already at that index.
                    HSSFRow rowA = mySheet.createRow(0 + i);

                    for (int p = 0; p < data.size(); p++) {
                        // Create a cell in the row at index p
                        HSSFCell cellA = rowA.createCell((short) p);
                        String nary = data.get(p).toString();

                        // A token starting with "=" loses every quote and every "=", so ="007"
                        // becomes 007 and is stored as text, which keeps the leading zeros.
                        if (nary.startsWith("=")) {
                            nary = nary.replaceAll("\"", "");
                            nary = nary.replaceAll("=", "");
                            cellA.setCellType(HSSFCell.CELL_TYPE_STRING);
                            cellA.setCellValue(nary);
                        } else if (nary.startsWith("\"")) {
                            nary = nary.replaceAll("\"", "");
                            cellA.setCellType(HSSFCell.CELL_TYPE_STRING);
                            cellA.setCellValue(nary);
                        } else {
                            nary = nary.replaceAll("\"", "");
                            cellA.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                            cellA.setCellValue(nary);
                        }
                    }
                }

                fileOut = new FileOutputStream(outFilePath);
                myWorkBook.write(fileOut);
                fileOut.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both paths return true, so onPostExecute always shows the success toast.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleanup and mailing happen only while the progress dialog is showing; both CSVs are
            // deleted so the next export starts from an empty file.
            if (this.dialog.isShowing()) {
                try {
                    File csv = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstTest.csv");
                    File csvMain = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstSchedule.csv");
                    if (csv.exists()) {
                        csv.delete();
                    }
                    if (csvMain.exists()) {
                        csvMain.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.dialog.dismiss();
                isSendingExcel = false;
                // Checks the email field as it was last set by sendMail; without an "@" an alert
                // is shown instead of the mail.
                if (email.contains("@")){
                    sendMail();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Set Valid Mail");
                    builder.setMessage("Please Enter Valid Mail In Email Notification Page");
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
            if (success) {
                Toast.makeText(getActivity(), "file is build!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "file fail to build", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the rows of the Test table to mstTest.csv, with user ids replaced by user names.
     */
    class CSVTaskFileTwo extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        Context context;

        public CSVTaskFileTwo(Context c) {
            // Opens the database on the thread that creates the task, not in the background.
            sqLitHelper = new SQLitHelper(c);
            this.context = c;
            sqLiteDatabase = sqLitHelper.getWritableDatabase();
            sqLiteDatabase = sqLitHelper.getReadableDatabase();
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Exporting database...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        protected Boolean doInBackground(final String... args) {

            getActivity().getDatabasePath("/data/data/com.valrivik/databases/MstDatabase");

            new DataHelper(getActivity());

            File dir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, "mstTest.csv");

            try {
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                SQLiteDatabase db = sqLitHelper.getReadableDatabase();
                Cursor curCSV = null;
                curCSV = db.rawQuery("SELECT * FROM Test", null);

                // The header has five names, matching the five values written per row; column 5 is
                // skipped and column 6 fills Time.
                csvWrite.writeNext(new String[]{"UserName", "TestName", "Result", "Date", "Time"});

                while (curCSV.moveToNext()) {

                    String user_name = "";
                    String user_id = curCSV.getString(1);
                    // A null or empty id leaves the name blank, and so does a lookup that finds no
                    // user.
                    if (user_id != null && !user_id.isEmpty()) {
                        try {
                            DataHelper dbhelper1 = new DataHelper(getActivity());
                            ArrayList<UserList> userArray = dbhelper1.getAllUser("Select * from User WHERE id=" + user_id);
                            //Get the user using user id...
                            user_name = userArray.get(0).user_name;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    //Which column you want to exported
                    String arrStr1[] = {user_name, curCSV.getString(2), curCSV.getString(3), curCSV.getString(4), curCSV.getString(6)};

                    csvWrite.writeNext(arrStr1);
                }
                csvWrite.close();
                curCSV.close();
            } catch (SQLException sqlEx) {
                Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
                return false;
            } catch (IOException e) {
                Log.e("MainActivity", e.getMessage(), e);
                return false;
            }
            return true;
        }

        protected void onPostExecute(final Boolean success) {

            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
                // isSendingExcel is reset only when the dialog was still showing.
                isSendingExcel = false;
            }
            if (success) {
                Toast.makeText(ctx, "Export successful!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, "Export failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
