/*
 * Backs up the app's local database and uploads it as a Base64 form field once, when the service
 * is created. uploadFile queues one Volley POST. When Volley builds the body it calls getParams,
 * which copies the database through BackupInternalAutoDb, encodes the copy with getStringImage and
 * records the copy's path and upload name in the two fields. On status 1 the response handler sets
 * the backup flags in the "MST" preferences, shows a toast and deletes the copy and its journal
 * files. Every outcome, including network errors, ends with stopSelf. The fields are written
 * during getParams and read later in onResponse, so that order is required.
 */
package com.valrivik.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valrivik.log.Logger;
import com.valrivik.utils.DateUtil;
import com.valrivik.utils.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;
import com.valrivik.utils.Const;

/**
 * Uploads a backup copy of the local database to the server after login,
 * using a Volley request.
 */
public class ServiceLoginTimeUploadFile extends Service {
    /**
     * filePath and serverUploadFileName start empty and are filled by getParams and
     * BackupInternalAutoDb. If the copy fails, filePath stays empty and the cleanup in onResponse
     * is skipped.
     */
    String serverUploadFileName = "", filePath = "";
    private RequestQueue requestQueue;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // The upload starts at creation, so each time the service is created, one backup request
        // is queued.
        uploadFile();

    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void uploadFile() {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Const.FIRST_TIME_UPLOAD_FILE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONObject jObj = null;
                String status = "";

                try {
                    jObj = new JSONObject(response);
                    status = jObj.getString("status");

                    Log.e("FirstTimeUploadFile RESPONSE", "FirstTimeUploadFile RESPONSE : " + response);

                    switch (Integer.parseInt(status)) {
                        // Status 0 leaves the preferences untouched and stops the service, so a
                        // later start can try the upload again.
                        case 0:

                            try {

                                SharedPreferences pref = getSharedPreferences("MST", 0);
                                String uid = pref.getString("login_response_id", "");
                                String first_time_get_backup = pref.getString("first_time_get_backup", "");

                                if (first_time_get_backup.equalsIgnoreCase("Yes")) {
                                    stopSelf();

                                } else {

                                    stopSelf();
                                }

                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }


                            break;
                        case 1:

                            try {
                                Calendar cal = Calendar.getInstance();

                                SimpleDateFormat formatter = new SimpleDateFormat(
                                        DateUtil.getTimeStampFormat());

                                String datetime = formatter.format(cal.getTime());

                                SharedPreferences mPrefs = getSharedPreferences("MST", 0);

                                SharedPreferences.Editor editor = mPrefs.edit();

                                // Both flags are set to "Yes" only after a status-1 reply, and are
                                // committed before the local copy is removed.
                                editor.putString("login_time_file_upload", "Yes");
                                editor.putString("first_time_get_backup", "Yes");

                                editor.commit();

                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                            Log.e("Uploading Response", "Uploading Response : " +response);

                            android.widget.Toast.makeText(ServiceLoginTimeUploadFile.this, "Succefully Uploaded File Backup Server", android.widget.Toast.LENGTH_SHORT).show();

                            try
                            {
                                // Only the uploaded copy and its "-journal" and "-journal-journal"
                                // siblings are deleted, each in its own try so one failure doesn't
                                // block the others. The live database is not touched.
                                if(filePath.length()>0) {

                                    if((new File(filePath)).exists())
                                    {
                                        try {
                                            new File(filePath).delete();
                                        }catch (Exception e2){e2.printStackTrace();}

                                    }

                                    if((new File(filePath+"-journal")).exists())
                                    {
                                        try {
                                            new File(filePath+"-journal").delete();
                                        }catch (Exception e2){e2.printStackTrace();}

                                    }

                                    if((new File(filePath+"-journal-journal")).exists())
                                    {
                                        try {
                                            new File(filePath+"-journal-journal").delete();
                                        }catch (Exception e2){e2.printStackTrace();}

                                    }


                                }

                            }catch (Exception e2){e2.printStackTrace();}

                            stopSelf();

                            break;

                        // Any status other than 0 or 1 is logged, and then the service stops.
                        default:

                            Log.e("Uploading Not Response", "Uploading Not Response : " + response);

                            try {

                                SharedPreferences pref = getSharedPreferences("MST", 0);
                                String uid = pref.getString("login_response_id", "");
                                String first_time_get_backup = pref.getString("first_time_get_backup", "");

                                if (first_time_get_backup.equalsIgnoreCase("Yes")) {
                                    stopSelf();

                                } else {

                                    stopSelf();
                                }

                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            // Network failures and timeouts, after the one retry allowed below, end here and stop
            // the service without setting any flag.
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Uploading Error", "Uploading Error : " + error);

                try {

                    SharedPreferences pref = getSharedPreferences("MST", 0);
                    String uid = pref.getString("login_response_id", "");
                    String first_time_get_backup = pref.getString("first_time_get_backup", "");

                    if (first_time_get_backup.equalsIgnoreCase("Yes")) {
                        stopSelf();

                    } else {

                        stopSelf();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // Posting parameters

                String encodedFile = "";
                String datetime = "";

                SharedPreferences pref = getSharedPreferences("MST", 0);
                String uid = pref.getString("login_response_id", "");
                String email = pref.getString("login_response_email", "");

                try {

                    // The empty argument is what BackupInternalAutoDb returns on failure. In that
                    // case getStringImage gets "", fails to open it and returns null, so the file
                    // field is null.
                    filePath = BackupInternalAutoDb("");

                    encodedFile = getStringImage(filePath);

                    Calendar cal = Calendar.getInstance();

                    SimpleDateFormat formatter = new SimpleDateFormat(
                            DateUtil.getTimeStampFormat());

                    datetime = formatter.format(cal.getTime());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("file", encodedFile);
                // serverUploadFileName was set by the BackupInternalAutoDb call just above, so it
                // becomes "auto" followed by the user id and ".db".
                params.put("filename", serverUploadFileName);
                params.put("uid", uid);
                params.put("datetime", datetime);

                return params;
            }
        };
        // Adding request to request queue

        Log.d("dito","nag eerror");
        // 30-second initial timeout, one retry and a backoff multiplier of 1.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ServiceLoginTimeUploadFile.this);
        }
        requestQueue.add(strReq);
        Log.d("dito","nag eerror 222");


    }

    /**
     * Reads the whole file into a byte array sized by its length, then returns the array as a
     * Base64 string. It returns null if the file can't be opened or read.
     */
    private String getStringImage(String filename) {
        File file = new File(filename);
        try {

            File f = new File(file.getAbsolutePath());
            FileInputStream fis = new FileInputStream(f);
            byte[] byteArray = new byte[(int) file.length()];

            try {
                fis.read(byteArray);
            } finally {
                fis.close();
            }

            return new String(Base64.encodeBase64(byteArray));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Copies the database named "MstDatabase" into the "auto" folder under the app's external
     * documents directory. It returns the copy's full path, or backup_path unchanged if any step
     * before the copy completes throws. It also prunes older files in that folder first.
     */
    public String BackupInternalAutoDb(String backup_path) {
        FileInputStream fis = null;
        OutputStream output = null;
        String fileName = null;

        try {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR); // current year
            int mMonth = c.get(Calendar.MONTH); // current month


            SharedPreferences pref = getSharedPreferences("MST", 0);
            String uid = pref.getString("login_response_id", "");


            // The name contains no date, so each backup for a user overwrites the previous one at
            // the same path.
            String backupFileName = "auto" + uid + ".db";
            serverUploadFileName = backupFileName;

            Calendar cal = Calendar.getInstance();

            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd_HH:mm:ss");
            String dateTime = formatter.format(cal.getTime());

            String basePath = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/";

            String folderName = "auto/";

            formatter = new SimpleDateFormat(
                    "yyyy-MM-dd");
            String tDate = formatter.format(cal.getTime());

            File f = getDatabasePath("MstDatabase");
            fis = new FileInputStream(f);
            fileName = basePath + folderName;
            File file = new File(fileName);
            boolean success = true;
            // mkdirs can fail, and the result is only logged. A missing folder then makes
            // listFiles return null, and the housekeeping below throws into its own catch.
            if (!file.exists()) {
                success = file.mkdirs();
            }

            if (success) {
                Log.d("Success", "Success");
            } else {
                Log.d(" Not Success", "Not Success");
            }

            try {
                File[] backupFiles = file.listFiles();
                int fileCount = backupFiles.length;
                Log.e("numberOfFiles: ", "numberOfFiles: " + fileCount);

                for (File a : backupFiles) {
                    Log.e("numberOfFiles: ", "File : " + a.toString());
                }

                // Newest file first
                Arrays.sort(backupFiles, new Comparator() {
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

                // Drop the oldest backup once there are more than 9
                if (fileCount > 9) {

                    int relaced_file = backupFiles.length;
                    File old = backupFiles[relaced_file - 1];

                    Log.e("numberOfFiles: ", "Deleted : " + old.toString());

                    if (old.exists()) {
                        old.delete();
                    }

                }

                String last_modify_date = "";
                File lastFile = null;
                if (fileCount > 0) {
                    lastFile = backupFiles[0];
                    String name = lastFile.getName();
                    // The text between the first and second underscore of the newest file's name
                    // is taken as its date. If that equals today's yyyy-MM-dd, the newest file is
                    // deleted.
                    String[] parts = name.split("_");
                    for (int i = 0; i < parts.length; i++) {

                        last_modify_date = parts[1];
                    }

                }

                if (fileCount > 0) {
                    if (last_modify_date.equalsIgnoreCase(tDate)) {
                        lastFile.delete();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            fileName += backupFileName;

            File file1 = new File(fileName);

            // Any earlier copy at this path is deleted before the new one is written.
            if (file1.exists()) {
                new File(fileName).delete();

            }

            output = new FileOutputStream(fileName);
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

        } catch (Exception e) {
            // On failure both streams are closed quietly, and the caller gets back the backup_path
            // it passed in.
            Logger.errorLog("Copy DB", e.toString());
            e.printStackTrace();
            StreamUtil.closeQuietly(output);
            StreamUtil.closeQuietly(fis);
            return backup_path;
        }

        try {
            output.flush();
            output.close();

            fis.close();

        } catch (Exception e) {
            Logger.errorLog("Copy DB", e.toString());
            e.printStackTrace();
        }

        // fileName now holds the folder path plus the backup file name, the same path onResponse
        // later deletes.
        return fileName;
    }

}
