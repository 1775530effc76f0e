/*
 * Lists the current user's backup files on the server, downloads the one the user taps, and
 * replaces the app's SQLite database with it. A Volley POST sends the stored uid, and a status-1
 * reply fills arrayList and the RecyclerView, while status 2 clears the stored login and sends the
 * user to Login or Registration. A tap starts DownloadFileFromURL, which writes the file under an
 * auto or manual folder in the app's external documents directory. Its onPostExecute hands the
 * path to copyDb, which checks that the file opens as SQLite, wipes the current data, overwrites
 * "MstDatabase" and restarts HomeActivity. The progressDialog field is shared by the list request
 * and the download, and copyDbOld is a table-by-table alternative to copyDb.
 */
package com.valrivik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.adapter.FileListAdapter;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.log.Logger;
import com.valrivik.modules.File;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.Notes;
import com.valrivik.modules.Test;
import com.valrivik.utils.Alerts;
import com.valrivik.utils.StreamUtil;
import com.valrivik.utils.RecyclerItemClickListener;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.valrivik.utils.Const;

public class ImportServerFile extends Activity {

    RecyclerView recyclerView;
    Button btn_close;
    /**
     * Key of the JSON array that holds one object per backup file in a status-1 reply.
     */
    private String JSON_ARRAY = "info";
    FileListAdapter adapter;

    /**
     * Created in onCreate and shown during the list request, then replaced by a new dialog in
     * onPreExecute, so onPostExecute dismisses the download's dialog rather than the first one.
     */
    ProgressDialog progressDialog;

    /**
     * Backing list for the adapter, filled in response order; click positions index straight into
     * it, so it must match the adapter's order.
     */
    ArrayList<File> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_server_file);

        progressDialog = new ProgressDialog(this);
        btn_close = findViewById(R.id.btn_close_import_dialog);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("isFromServerBackup", String.valueOf(HomeActivity.isFromServerBackup));
                // HomeActivity.isFromServerBackup is a static flag; when it is false a fresh
                // HomeActivity task is started with the back stack cleared, and when it is true
                // the activity only finishes and returns to whatever was below it.
                if(!HomeActivity.isFromServerBackup){
                    Intent intent = new Intent(ImportServerFile.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });

        sendRequest();
    }

    /**
     * Checks connectivity first; without a network only an alert is shown and no dialog or request
     * is made. Otherwise it shows a non-cancelable dialog, so every path through the listeners
     * below must dismiss it.
     */
    private void sendRequest() {
        if (isNetworkAvailable()) {

            progressDialog.setMessage("Please Wait ...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Const.GET_FILE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The status is read with getString and then parsed, so a reply that sends
                        // it as the number 1 or the string "1" both reach case 1.
                        int status = Integer.parseInt(jsonObject.getString("status"));
                        Log.e("GetFile RESPONSE", "GetFile RESPONSE : " + response);
                        switch (status) {
                            // Success: each entry of the "info" array becomes a File holding the
                            // server id, the "file" value and the "created_date" value.
                            case 1:

                                Log.e("Uploading Response", "Data Uploading Response : " + response);

                                // Dismissed before the list is built, so a bad entry in the loop
                                // below cannot leave the non-cancelable dialog on screen.
                                progressDialog.dismiss(); // Remove Progressbar
                                try {
                                    JSONArray result = jsonObject.getJSONArray(JSON_ARRAY);

                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject object = result.getJSONObject(i);

                                        File file = new File();
                                        file.id = object.getString("id");
                                        // This value is later passed unchanged to
                                        // DownloadFileFromURL as a URL, so it must be a full
                                        // downloadable address.
                                        file.filename = object.getString("file");
                                        file.timestamp = object.getString("created_date");
                                        Log.d("created_date",object.getString("created_date"));

                                        arrayList.add(file);

                                    }

                                    // The RecyclerView is only wired up after the data arrives; if
                                    // any entry throws in the loop above, the catch below skips
                                    // this setup and no list is shown.
                                    recyclerView = findViewById(R.id.recycler);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ImportServerFile.this);
                                    recyclerView.setLayoutManager(linearLayoutManager);
                                    adapter = new FileListAdapter(arrayList);

                                    recyclerView.setAdapter(adapter);

                                    // Each tap selects the folder by whether the file value
                                    // contains "auto", makes sure that folder exists, and starts a
                                    // new download task.
                                    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(ImportServerFile.this,
                                            new RecyclerItemClickListener.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {

                                            String pathOfFile = arrayList.get(position).filename;
                                            Log.e("File Path On Click ", "File Path On Click :" + pathOfFile);

                                            if (!pathOfFile.equalsIgnoreCase("") || !pathOfFile.isEmpty() ) {
                                                // Plain substring match on the whole value, so any
                                                // occurrence of "auto" anywhere in it selects the
                                                // auto folder.
                                                if (pathOfFile.contains("auto")) {
                                                    String createDirectory = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/auto";
                                                    java.io.File file = new java.io.File(createDirectory);
                                                    if (!file.exists()) {
                                                        // The folder has to exist before doInBackground
                                                        // opens a FileOutputStream inside it, or that open
                                                        // fails and the download is treated as failed.
                                                        file.mkdirs();
                                                    }
                                                } else {
                                                    String createDirectory = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/manual";
                                                    java.io.File file = new java.io.File(createDirectory);
                                                    if (!file.exists()) {
                                                        file.mkdirs();
                                                    }
                                                }
                                            }
                                            // Each tap creates a new task, because an AsyncTask
                                            // instance can only be executed once.
                                            new DownloadFileFromURL().execute(pathOfFile);

                                        }
                                    }));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            // The server does not know this user: the id and email stored under
                            // "MST" are blanked, then getUserLogedStatus decides the target, Login
                            // when true and Registration when false, started in a cleared task.
                            case 2:
                                progressDialog.hide();
                                progressDialog.dismiss();
                                Log.e("Importing Response", "User Not Found Please Register User : " + response);
                                Toast.makeText(ImportServerFile.this, "User Not Found, Please Register User", Toast.LENGTH_SHORT).show();
                                SharedPreferences sp = getSharedPreferences("MST", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("login_response_id", "");
                                editor.putString("login_response_email", "");
                                // commit writes synchronously, so the blanked values are stored
                                // before the next activity starts and reads them.
                                editor.commit();
                                Intent intent = null;
                                if (new DataHelper(ImportServerFile.this).getUserLogedStatus()) {
                                    intent = new Intent(ImportServerFile.this, Login.class);
                                } else {
                                    intent = new Intent(ImportServerFile.this, Registration.class);
                                }
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                break;
                            // Any other status only dismisses the dialog and logs the reply; the
                            // list stays empty.
                            default:
                                progressDialog.dismiss();
                                Log.e("Uploading Not Response", "Data Uploading Not Response : " + response);
                                break;
                        }

                    } catch (JSONException e) {
                        // A reply that is not valid JSON ends here, and the dismiss keeps the
                        // non-cancelable dialog from blocking the screen.
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server errors show Volley's message and release the dialog;
                    // nothing is retried beyond the retry policy set below.
                    Toast.makeText(ImportServerFile.this, error.getMessage(), Toast.LENGTH_LONG).show();

                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    SharedPreferences sp = getSharedPreferences("MST", Context.MODE_PRIVATE);
                    String userId = sp.getString("login_response_id", "");
                    sp.getString("login_response_email", "");


                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("uid", userId);


                    return parameters;
                }
            };

            // Each attempt waits up to 30000 ms; the default retry count and backoff multiplier
            // from DefaultRetryPolicy apply on top.
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);

            // A new queue is created for every call of sendRequest.
            RequestQueue queue = Volley.newRequestQueue(this);
            queue.add(stringRequest);

        } else {
            Alerts.showAlert("Check Your Internet Connection", this);
        }

    }

    /**
     * Returns true only when there is an active network and it reports itself connected; a null
     * NetworkInfo counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the app database with the downloaded file. It first probes the file as SQLite and
     * copies it only if that probe opened it; otherwise it shows an error toast and stays on this
     * screen.
     */
    void copyDb(String filePath) {

        String dbPath = filePath;
        java.io.File databaseFile = new java.io.File(dbPath);
        boolean dbOpened = false;
        // isFile is false for the empty path that doInBackground leaves on failure, so a failed
        // download goes straight to the error toast.
        if (databaseFile.isFile()) {
            SQLiteDatabase checkDb = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            dbOpened = checkDb.isOpen();
            checkDb.close();
        }
        if (dbOpened) {
            DataHelper dataHelper = new DataHelper(ImportServerFile.this);
            // Existing data is deleted before the copy starts, so if the copy then fails the old
            // data stays cleared and only the error toast is shown.
            dataHelper.deleteAllData();
            try {
                //Open the downloaded backup as the input stream
                InputStream fis = new FileInputStream(dbPath);
                //Open the empty db as the output stream
                OutputStream output = new FileOutputStream(getDatabasePath("MstDatabase"));
                //transfer bytes from the input file to the output file
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte blocks; the loop ends when read returns -1 at end of file
                // (or 0), and each write uses length so a short final block is not padded.
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }

                //Close the streams
                output.flush();
                output.close();
                fis.close();

            } catch (FileNotFoundException e) {
                // On failure the method returns before HomeActivity is restarted, leaving the user
                // on this screen to pick again.
                e.printStackTrace();
                Toast.makeText(this, "Something went wrong please try again !", Toast.LENGTH_SHORT).show();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Something went wrong please try again !", Toast.LENGTH_SHORT).show();
                return;
            }

            // checkFragment is reset before HomeActivity is restarted in a new, cleared task so
            // that it starts over with the replaced database.
            HomeActivity.checkFragment = false;
            Intent home = new Intent(ImportServerFile.this, HomeActivity.class);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            finish();
        }else{
            Toast.makeText(this, "Something went wrong please try again !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the download off the UI thread. dirPath carries the saved path from doInBackground to
     * onPostExecute, and an empty value means the download failed.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        String dirPath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            /*Show progress dialog before downloading */
            progressDialog = new ProgressDialog(ImportServerFile.this);
            progressDialog.setMessage("Please Wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /*Downloads the backup file in the background */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                String url1 = url.toString();

                // the file name is the last path segment
                String[] splitedUrl = url1.split("/");
                String dbname = "";

                // Leaves dbname as the last path segment: "a/b/auto_1.db" splits to a, b,
                // auto_1.db and gives "auto_1.db". Because split drops trailing empty strings, a
                // value ending in "/" gives the segment before the slash.
                for (int j = 0; j < splitedUrl.length; j++) {
                    dbname = splitedUrl[j];
                }
                // This first connection is used only for the content length; url.openStream below
                // opens a second connection that supplies the bytes.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();
                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);

                // Uses the same "auto" test as the click handler, but only on the last segment, to
                // pick the folder that receives the file.
                if (dbname.contains("auto")) {
                    dirPath = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/auto/" + dbname;
                    output = new FileOutputStream(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/auto/" + dbname);
                } else {
                    dirPath = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/manual/" + dbname;
                    output = new FileOutputStream(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/manual/" + dbname);
                }

                byte data[] = new byte[1024];

                // total is a long so that total * 100 does not overflow for large files before the
                // division.
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));


                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Any exception blanks dirPath, so copyDb receives an empty path and shows its
                // error toast instead of opening a partial file.
                dirPath = "";
                Log.e("Error: ", e.getMessage());
            } finally {
                // Closing again here also covers the paths where an exception skipped the explicit
                // close calls above.
                StreamUtil.closeQuietly(input);
                StreamUtil.closeQuietly(output);
            }

            // The result is unused; the outcome travels through dirPath instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            copyDb(dirPath);
            progressDialog.dismiss();

        }
    }

    /**
     * Table-by-table restore. It opens the backup, clears current data, copies the Medicine,
     * Schedule, User, Test, DefineMealTime and Notes tables through DataHelper, and fills
     * placeholders for columns that older files lack. Each table has its own try, so a failure in
     * one table is logged and the rest still run.
     */
    void copyDbOld(String filePath) {

        // Created with new only to call getHeaderDate for today's schedule query below.
        HomeActivity homeActivity = new HomeActivity();
        String inFileName = filePath;
        java.io.File databaseFile = new java.io.File(inFileName);

        //Open the backup db as the source
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        if (db.isOpen()) {

            DataHelper dataHelper = new DataHelper(ImportServerFile.this);
            dataHelper.deleteAllData();

            Cursor lc = null;
            Cursor cursorMedicineNotes = null;
            Cursor cursorMedicineRepeat = null;
            //Medicines Table
            try {
                lc = db.rawQuery("SELECT * FROM Medicine", null);
                // Medicine rows are copied only when the table has rows; dataHelper is opened once
                // before the loop and closed in the finally.
                if (lc.getCount() > 0) {
                    dataHelper.open();

                    while (lc.moveToNext()) {
                        Medicine medicine = new Medicine();

                        medicine.id = lc.getInt(lc.getColumnIndex("id"));
                        medicine.uid = lc.getInt(lc.getColumnIndex("uid"));
                        medicine.name = lc.getString(lc.getColumnIndex("name"));
                        medicine.does_amount = lc.getString(lc.getColumnIndex("does_amount"));
                        medicine.does_per_day = lc.getString(lc.getColumnIndex("does_per_day"));
                        medicine.stop = lc.getInt(lc.getColumnIndex("stop"));
                        medicine.note = lc.getString(lc.getColumnIndex("note"));
                        medicine.w_insurance = lc.getString(lc.getColumnIndex("w_insurance"));
                        medicine.wo_insurance = lc.getString(lc.getColumnIndex("wo_insurance"));
                        medicine.start_time = lc.getString(lc.getColumnIndex("start_time"));
                        medicine.at = lc.getString(lc.getColumnIndex("at"));
                        medicine.schedule = lc.getString(lc.getColumnIndex("schedule"));
                        medicine.status = lc.getString(lc.getColumnIndex("status"));
                        medicine.created_date = lc.getString(lc.getColumnIndex("created_date"));
                        medicine.Extra = lc.getString(lc.getColumnIndex("Extra"));
                        medicine.image_filename = lc.getString(lc.getColumnIndex("image_filename"));
                        medicine.image = lc.getBlob(lc.getColumnIndex("image"));

                        // older backups may not have this column
                        cursorMedicineNotes = db.rawQuery("SELECT * FROM Medicine", null);
                        int medicine_notes = cursorMedicineNotes.getColumnIndex("medicine_notes");
                        if (medicine_notes >= 0) {
                            medicine.medicine_notes = lc.getString(lc.getColumnIndex("medicine_notes"));
                        } else {
                            // Placeholder stored when the backup has no medicine_notes column; the
                            // repeat column below uses "NoRepeat" in the same way.
                            medicine.medicine_notes = "NoNotes";
                        }

                        cursorMedicineRepeat = db.rawQuery("SELECT * FROM Medicine", null);
                        int medicine_repeat = cursorMedicineRepeat.getColumnIndex("medicine_repeat");
                        if (medicine_repeat >= 0) {
                            medicine.medicine_repeat = lc.getString(lc.getColumnIndex("medicine_repeat"));
                        } else {
                            medicine.medicine_repeat = "NoRepeat";
                        }

                        dataHelper.copyMedicine(medicine);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed even when open was never reached because the table was empty or the query
                // threw.
                dataHelper.close();
                if (lc != null && !lc.isClosed()) {
                    lc.close();
                }
            }

            //Schedule Table
            try {
                Cursor cursor = db.rawQuery("SELECT * FROM Schedule", null);
                // Tests the column count, not the row count, so an empty Schedule table just runs
                // the loop zero times.
                if (cursor.getColumnCount() > 0) {

                    dataHelper.open();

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
                        String Extra = cursor.getString(cursor.getColumnIndex("Extra"));

                        // Default used when the backup's Schedule table has no does_amount column;
                        // the extra query below only checks whether that column is present.
                        String does_amount = "NoDoseAmount";
                        Cursor alter = db.rawQuery("SELECT * FROM Schedule", null);
                        int index = alter.getColumnIndex("does_amount");
                        if (index >= 0) {
                            does_amount = cursor.getString(cursor.getColumnIndex("does_amount"));
                        }

                        dataHelper.copyScheduleTable(mid, uid, date, taken_date, dose_qty, time, status, timestamp, taken_time, taken_timestamp, Extra, does_amount);
                    }
                }
            } catch (Exception e2) {
                Logger.debugLog("copyScheduleTable", e2.toString());
            } finally {
                dataHelper.close();
            }
            // Builds today's schedule query from ConfigSetting.id and the header date once the
            // Schedule rows are in, then runs it through DataHelper.
            String todaysDateQuery = QueryBuilder.getScheduleTodayQuery(ConfigSetting.id, homeActivity.getHeaderDate());
            dataHelper.getScheduleForToday(todaysDateQuery);

            //User Table
            try {
                Cursor cursor = db.rawQuery("SELECT * FROM User", null);
                if (cursor.getColumnCount() > 0) {
                    dataHelper.open();
                    while (cursor.moveToNext()) {
                        dataHelper.copyUser(cursor.getString(cursor.getColumnIndex("user_name")), cursor.getString(cursor.getColumnIndex("isActive")));
                    }
                }

            } catch (Exception e) {
                Logger.debugLog("copyUser", e.toString());

            } finally {
                dataHelper.close();
                try {
                    // After copying users, the status update uses the current user_name and id
                    // when that user exists and the id is not 0; otherwise it falls back to the
                    // name "Me" with id 2.
                    boolean checkUserExistence = dataHelper.checkUserExist(ConfigSetting.user_name, ConfigSetting.id);
                    if (checkUserExistence && ConfigSetting.id != 0) {
                        boolean updateUserResponse = dataHelper.updateUserStatusAfterImportFile(ConfigSetting.user_name, ConfigSetting.id);
                        Log.e("MainActivity", "Data Base updated=" + updateUserResponse + " UserID=" + ConfigSetting.id);
                    } else {
                        Log.e("MainActivity", "User Not exist");
                        boolean updateUserResponse = dataHelper.updateUserStatusAfterImportFile("Me", 2);
                        Log.e("MainActivity", "Data Base updated=" + updateUserResponse + " UserID=" + ConfigSetting.id);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            //Test Table
            try {
                // Test rows are read field by field and passed to insertTest one at a time; a
                // missing column throws and ends this table's copy, which is only logged.
                Cursor cursor = db.rawQuery("SELECT * FROM Test", null);
                if (cursor.getColumnCount() > 0) {
                    while (cursor.moveToNext()) {
                        Test test = new Test();
                        test.uid = cursor.getInt(cursor.getColumnIndex("uid"));
                        test.test = cursor.getString(cursor.getColumnIndex("test"));
                        test.result = cursor.getString(cursor.getColumnIndex("result"));
                        test.date = cursor.getString(cursor.getColumnIndex("date"));
                        test.time = cursor.getString(cursor.getColumnIndex("time"));
                        test.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));

                        dataHelper.insertTest(test, "");
                    }
                }

            } catch (Exception e22) {
                Logger.debugLog("copyScheduleTable", e22.toString());

            }
            String strBreakfast;
            String strLunch;
            String strDinner;
            String strBedtime;
            try {
                // Each DefineMealTime row passes its breakfast, lunch, dinner and bedtime values
                // to the restore insert in that order.
                Cursor cursor = db.rawQuery("SELECT * FROM DefineMealTime", null);
                if (cursor.getColumnCount() > 0) {
                    dataHelper.open();
                    while (cursor.moveToNext()) {
                        strBreakfast = cursor.getString(cursor.getColumnIndex("breakfast"));
                        strLunch = cursor.getString(cursor.getColumnIndex("lunch"));
                        strDinner = cursor.getString(cursor.getColumnIndex("dinner"));
                        strBedtime = cursor.getString(cursor.getColumnIndex("bedtime"));

                        dataHelper.insertDefineMealTimeRestoreData(strBreakfast, strLunch, strDinner, strBedtime);
                    }
                }

            } catch (Exception e2) {
                Logger.debugLog("TblDefineMealTime", e2.toString());

            } finally {
                dataHelper.close();
            }
            try {
                // Notes rows are copied with their text, uid, date and Extra fields.
                Cursor cursor = db.rawQuery("SELECT * FROM Notes", null);
                if (cursor.getColumnCount() > 0) {
                    dataHelper.open();
                    while (cursor.moveToNext()) {
                        Notes notes = new Notes();
                        notes.notes = cursor.getString(cursor.getColumnIndex("notes"));
                        notes.uid = cursor.getInt(cursor.getColumnIndex("uid"));
                        notes.date = cursor.getString(cursor.getColumnIndex("date"));
                        notes.Extra = cursor.getString(cursor.getColumnIndex("Extra"));

                        dataHelper.copyNotes(notes);
                    }
                }

            } catch (Exception e2) {
                Logger.debugLog("TblNotes", e2.toString());
            } finally {
                dataHelper.close();
            }
            // Shown whenever the backup opened, even if some tables failed, because each table's
            // exceptions are only logged.
            Toast.makeText(ImportServerFile.this, "Server Backup has been successfully Import!", Toast.LENGTH_SHORT).show();

            HomeActivity.checkFragment = false;
            Intent home = new Intent(ImportServerFile.this, HomeActivity.class);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            finish();
        }
        else{
            // Reached only when the backup file could not be opened as a database; nothing has
            // been deleted on this path.
            Toast.makeText(this, "Something went wrong please try again !", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
