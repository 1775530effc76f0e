package com.valrivik.fragments;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.database.SQLitHelper;
import com.valrivik.modules.Medicine;
import com.valrivik.utils.DateUtil;
import com.opencsv.CSVWriter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class MedicineReminderSchedule extends Fragment {


    String alertText = "";


    Medicine g_medicine = null;

    /**
     * Static, so every instance shares it. The tasks cast it to HomeActivity, so it must hold one.
     */
    public static Context ctx;


    SQLitHelper sqLitHelper;
    SQLiteDatabase sqLiteDatabase;

    boolean isSendingExcel=false;
  String reminderOpt = "";
    public boolean update_once = false;
    public boolean redirect=true;
    ProgressDialog progressDialog;



    /**
     * Reads mstSchedule.csv and writes its rows into the "Schedule" sheet of mstSchedMeds.xls. An
     * empty "Test" sheet is also written.
     */
    public class CSVToExcelConverter extends AsyncTask<String, Void, Boolean> {
        /**
         * Built from getActivity() when the task object is created, so the fragment must be
         * attached at that point.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        String outFilePath;
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Exporting to excel...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            File dbFile= ctx .getDatabasePath("/data/data/com.valrivik/databases/MstDatabase");


            String path = dbFile.getAbsolutePath();
            outFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/mstSchedMeds.xls";


            // This is the file ExportDatabaseCSVTask writes, so that task has to finish before
            // this one runs.
            String inFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/"+"mstSchedule.csv";

            ArrayList arList=null;
            ArrayList al=null;

            try {
                FileInputStream inputStream = new FileInputStream(inFilePath);
                DataInputStream ds = new DataInputStream(inputStream);

                String thisLine;
                arList = new ArrayList();
                // Each line is split on every comma, with no regard to quoting, so a field holding
                // a comma becomes two cells.
                while ((thisLine = ds.readLine()) != null) {
                    al = new ArrayList();
                    String strar[] = thisLine.split(",");
                    for (int j = 0; j < strar.length; j++) {
                        al.add(strar[j]);
                    }
                    arList.add(al);
                }
            } catch (Exception e) {
                // a failed read still goes on to write whatever was read
            }

            // If the CSV could not be opened, arList is still null here. size() then throws, the
            // catch below takes it, and no .xls file is written.
            try {
                HSSFWorkbook hwb = new HSSFWorkbook();
                HSSFSheet sheet = hwb.createSheet("Schedule");
                hwb.createSheet("Test");


                HSSFRow hssfRow = null;
                ArrayList ardata = null;

                String stringData;
                for (int i = 0; i < arList.size(); i++) {
                    ardata = (ArrayList) arList.get(i);
                    // Row i holds CSV line i, so the header line lands in row 0.
                    hssfRow = sheet.createRow((short) 0 + i);

                    for (int k = 0; k < ardata.size(); k++) {
                        HSSFCell hssfCell = hssfRow.createCell((short) k);
                        stringData = ardata.get(k).toString();
                        // A field starting with "=" has every quote and every "=" removed and is
                        // stored as text, so a formula arrives as plain text.
                        if (stringData.startsWith("=")) {
                            hssfCell.setCellType(hssfCell.CELL_TYPE_STRING);
                            stringData = stringData.replaceAll("\"", "");
                            stringData = stringData.replaceAll("=", "");
                            hssfCell.setCellValue(stringData);
                        } else if (stringData.startsWith("\"")) {
                            stringData = stringData.replaceAll("\"", "");
                            hssfCell.setCellType(hssfCell.CELL_TYPE_STRING);
                            hssfCell.setCellValue(stringData);
                        } else {
                            stringData = stringData.replaceAll("\"", "");
                            hssfCell.setCellType(hssfCell.CELL_TYPE_NUMERIC);
                            hssfCell.setCellValue(stringData);
                        }
                }

                }


                FileOutputStream fileOut = new FileOutputStream(outFilePath);
                hwb.write(fileOut);
                fileOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // True is returned whatever happened above. onPostExecute does nothing different on
            // success.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (dialog.isShowing()) {
                dialog.dismiss();
                // isSendingExcel is cleared only when the dialog was still showing.
                isSendingExcel =false;
            }

            if (success) {
            }
        }


    }


    /**
     * Writes the schedule of g_medicine to mstSchedule.csv with a header row, reporting success
     * with a toast.
     */
    class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {

        Context context;

        private final ProgressDialog dialog = new ProgressDialog(getActivity());


        public ExportDatabaseCSVTask(Context context) {

            // This runs on the calling thread and replaces the fragment's shared helper and
            // database fields. doInBackground relies on sqLitHelper set here.
            sqLitHelper = new SQLitHelper(context);

            this.context = context;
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

            boolean isSuccess = false;

            String directory_path = "/storage/emulated/0/Android/data/com.valrivik/files/Documents";
            File folder = new File(directory_path);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File backupDB = new File(folder, "mstSchedule.csv");

            try{
                backupDB.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(backupDB));
                SQLiteDatabase db = sqLitHelper.getReadableDatabase();
                final Calendar calendar = Calendar.getInstance();
                String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

                 // g_medicine must be set before the task runs. Only rows for this one medicine
                 // are exported.
                 int medicineID =  g_medicine.id;

                Log.d("medID",medicineID +"");
                // count(*) without GROUP BY makes this an aggregate query, so SQLite returns
                // exactly one row, with null Schedule columns when nothing matches.
                Cursor curCSV = db.rawQuery("select S.*, M.name,count(*)  from Schedule S " +
                                            "left join Medicine M on S.mid = M.id " +
                                            "where S.mid = "+ medicineID + " ", null);
                // Write the column headers
               csvWrite.writeNext(new String[]{"Medicine_Name", "Dose_Amount","Dose_Quantity","Reminder Option","Scheduled_Times"});


                while(curCSV.moveToNext())
                {
                    // Which column you want to export

                    String dose_amount =curCSV.getString(5);
                    if(dose_amount != null && !dose_amount.isEmpty()) {
                        // Only values with a decimal point are reformatted, e.g. "2.5" becomes
                        // "2.50" while "2" stays "2". String.format uses the default locale, so
                        // the separator may be a comma.
                        if(dose_amount.contains(".")) {
                            Double value = Double.valueOf(dose_amount);
                            dose_amount = String.format("%.2f", value);
                        }
                    }

                    String schedDate = curCSV.getString(8);


                    try {
                        Date readableDate = new SimpleDateFormat(DateUtil.getTimeStampFormat()).parse(schedDate);
                      schedDate = new SimpleDateFormat("MMM dd yyyy HH:mm:ss").format(readableDate);

                    }
                     catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                    // Index 13 is M.name and 14 the count(*), which holds only while Schedule has
                    // 13 columns. Adding one shifts both. The field order matches the header
                    // written above.
                    String[] arrStr = {curCSV.getString(13),curCSV.getString(6),dose_amount,reminderOpt,curCSV.getString(14)};
                    csvWrite.writeNext(arrStr);


                }
                csvWrite.close();
                curCSV.close();
                isSuccess = true;
            }
            catch(SQLException sqlEx){
                Log.e("MainActivity", sqlEx.getMessage(), sqlEx);}
            catch (IOException e) {
                Log.e("MainActivity", e.getMessage(), e);
            }
            // Stays false when an SQLException or IOException was caught.
            return isSuccess;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
           if (dialog.isShowing()) {
                dialog.dismiss();
                isSendingExcel =false;
            }

            if (success) {
                Toast.makeText(ctx, "Export successful!", Toast.LENGTH_SHORT).show();
                return;
            }

        }

    }


    /**
     * Saves the current medicine and schedule off the UI thread, then routes to the screen held in
     * fragname.
     */
    private class asyncUpdateMedicineAndSchedule extends AsyncTask<String, Void, Boolean> {

        public asyncUpdateMedicineAndSchedule() {
        }

        @Override
        protected void onPostExecute(final Boolean result) {

//dismiss dialog

            if (! (((HomeActivity) ctx).isDestroyed())) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();
                    }
                }
                catch (Exception e)
                {}
                finally {
                    // Nulled even when dismiss() throws, so later null checks skip the stale
                    // dialog.
                    progressDialog = null;
                }



                // An empty alertText is taken as success. Navigation only happens then.
                if (alertText.equalsIgnoreCase("")) {


                    // With redirect off, the schedule screen is reopened for this same medicine
                    // whatever fragname holds.
                    if (!redirect)
                    {

                        ((HomeActivity) ctx).edit_med = g_medicine;
                        ((HomeActivity) ctx).edit_med_id = g_medicine.id;
                        ((HomeActivity) ctx).highlightMainMenu("AddMeds");
                        ((HomeActivity) ctx).onFragmentSelected("Medicine Reminder Schedule");
                    }
                    else
                    {

                    Log.d("fragname", ((HomeActivity) ctx).fragname + " frog");


                    if (g_medicine != null) {
                        ((HomeActivity) ctx).edit_med = g_medicine;
                        ((HomeActivity) ctx).edit_med_id = g_medicine.id;
                    }

                    if (((HomeActivity) ctx).fragname != null) {
                        if (!((HomeActivity) ctx).fragname.equalsIgnoreCase("")) {
                            // When does_amount equals "Test", ignoring case, the edit selection is
                            // cleared before switching.
                            if (((HomeActivity) ctx).fragname.equalsIgnoreCase("Add Meds") && g_medicine.does_amount.equalsIgnoreCase("Test")) {
                                ((HomeActivity) ctx).edit_med = null;
                                ((HomeActivity) ctx).edit_med_id = 0;
                                ((HomeActivity) ctx).onFragmentSelected(((HomeActivity) ctx).fragname);
                            } else if (((HomeActivity) ctx).fragname.equalsIgnoreCase("Medicine Reminder Schedule")) {
                                if (g_medicine.does_amount.equalsIgnoreCase("Test")) {
                                    ((HomeActivity) ctx).edit_med = null;
                                    ((HomeActivity) ctx).edit_med_id = 0;
                                }
                                ((HomeActivity) ctx).onFragmentSelected(((HomeActivity) ctx).fragname);
                            } else {
                                ((HomeActivity) ctx).onFragmentSelected(((HomeActivity) ctx).fragname);
                            }
                        } else {
                            ((HomeActivity) ctx).highlightMainMenu("AddMeds");
                            ((HomeActivity) ctx).onFragmentSelected("Medicine Reminder Schedule");
                        }
                    } else {
                        ((HomeActivity) ctx).highlightMainMenu("AddMeds");
                        ((HomeActivity) ctx).onFragmentSelected("Medicine Reminder Schedule");
                    }
                    }
                }


                // The sharing sync runs after every update, success or not, but only while the
                // activity is alive.
                HomeActivity.asyncUpdateSharing uploadToServer = new HomeActivity.asyncUpdateSharing(ctx);
                uploadToServer.execute(new String[]{});


            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The outcome is read from alertText in onPostExecute, not from this return value.
            newUpdateMedAndSchedule(g_medicine.id);
            return true;
        }
    }

    /**
     * Saves the schedule and stays on the schedule screen, toasting either success or alertText.
     */
    private class asyncUpdateMedicineAndScheduleOnPage extends AsyncTask<String, Void, Boolean> {

        public asyncUpdateMedicineAndScheduleOnPage() {
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            Log.d("here11", "onPostExecute: ");

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            if (alertText.equalsIgnoreCase("")) {


             // Navigates only when the activity already has a medicine open for editing.
             if(((HomeActivity) ctx).edit_med!=null) {
                 ((HomeActivity) ctx).edit_med = g_medicine;
                 ((HomeActivity) ctx).edit_med_id = g_medicine.id;

                 ((HomeActivity) ctx).toastMessage("Schedule updated successfully");
                 ((HomeActivity) ctx).onFragmentSelected("Medicine Reminder Schedule");
                 ((HomeActivity) ctx).highlightMainMenu("AddMeds");
             }
            } else {
                ((HomeActivity) ctx).toastMessage(alertText);
            }

            HomeActivity.asyncUpdateSharing uploadToServer = new HomeActivity.asyncUpdateSharing(ctx);
            uploadToServer.execute(new String[]{});

        }


        @Override
        protected void onPreExecute() {
        Log.d("here22", "onPreExecute: " );
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.d("here33", "doInBackground: ");
            // As in asyncUpdateMedicineAndSchedule, the result travels through alertText.
            newUpdateMedAndSchedule(g_medicine.id);
            return true;
        }
    }


    /**
     * Deletes g_medicine, then switches to "Daily Vitals" on success.
     */
    private class asyncDeleteMedicine extends AsyncTask<String, Void, Boolean> {

        public asyncDeleteMedicine() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result==true)
            {
                Toast.makeText(getActivity(), "Medicine deleted Successfully !", Toast.LENGTH_SHORT).show();
                // g_medicine is cleared so later tasks do not act on the deleted medicine.
                g_medicine = null;
                update_once = true;
                ((HomeActivity) ctx).edit_med = null;
                ((HomeActivity) ctx).edit_med_id = 0;
                ((HomeActivity) ctx).onFragmentSelected("Daily Vitals");
            }
            else
            {
                Toast.makeText(ctx, "Unable to delete!", Toast.LENGTH_SHORT).show();
            }



        }

        @Override
        protected Boolean doInBackground(String... params) {
            DataHelper dh = new DataHelper(ctx);
            boolean result = dh.deleteMedicine(g_medicine.id);

            // Notifications are rebuilt whether or not the delete succeeded.
            dh.setupScheduleNotification(ctx);


            return result;
        }

        @Override
        protected void onPreExecute() {
        }
    }

}
