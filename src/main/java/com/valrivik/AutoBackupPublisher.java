/*
 * Backs up the app's database off the main thread when its broadcast arrives. onReceive stores the
 * context for the helpers, then an AsyncTask copies the "MstDatabase" file into a dated file under
 * the app's external Documents/auto folder, pruning old copies. It then uploads that copy with
 * Retrofit as a multipart request, along with the stored user id and the current time. On a
 * successful response the upload time is saved to the "MST" preferences and the local copy is
 * deleted; on failure a toast is shown. The helpers read the context field set in onReceive, so
 * they must not run before it.
 */
package com.valrivik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valrivik.services.Api;
import com.valrivik.utils.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import com.valrivik.utils.Const;

public class AutoBackupPublisher extends BroadcastReceiver {
    Intent intent;
    JSONObject jObj = null;
    String json = "";
    Context context;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The context and intent are kept in fields because the background task and
        // BackupInternalAutoDb2 read them later.
        this.context = context;
        this.intent = intent;

        new AutoBackupPublisher.UploadFileAsync().execute("");
    }

    /**
     * Makes a fresh backup copy, then queues its upload; an empty path, which
     * BackupInternalAutoDb2 returns after a failed copy, means nothing is sent.
     */
    private void uploadFile3() {
        SharedPreferences prefs = context.getSharedPreferences("MST", Context.MODE_PRIVATE);
        // When no login id is stored, the empty id becomes a null "uid" part, because
        // createPartFromString returns null for empty strings.
        String patientId = prefs.getString("login_response_id", "");

        try {

            String d2 =  "";
            String filePath = "";

             filePath = BackupInternalAutoDb2("");

            Log.d("filePath",filePath);

            final File fileOld2 = new File(filePath);

            Calendar c = Calendar.getInstance();

            // The uploaded timestamp holds only hours and minutes, e.g. a quarter past two in the
            // afternoon gives "14:15".
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
             d2 = df.format(c.getTime());

            if (!filePath.equalsIgnoreCase("")) {
                File originalFile = new File(filePath);
                // A new Retrofit client is built for every upload, using Const.BASE_URL and Gson
                // for conversion.
                Api api = new Retrofit.Builder()
                        .baseUrl(Const.BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build().create(Api.class);


                Uri file_uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.valrivik.provider", originalFile);
                RequestBody UserId = createPartFromString(patientId);
                RequestBody Timestamp = createPartFromString(d2);
                RequestBody Filename = createPartFromString(originalFile.getName());
                HashMap<String, RequestBody> fileupload = new HashMap<>();
                fileupload.put("uid", UserId);
                fileupload.put("timestamp", Timestamp);
                fileupload.put("backuptext", Filename);

                // The MIME type is looked up through a FileProvider URI, so the provider authority
                // must end in ".com.valrivik.provider".
                RequestBody requestFiles1 = RequestBody.create(MediaType.parse(context.getContentResolver().getType(file_uri)), originalFile);
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", originalFile.getName(), requestFiles1);

                List<MultipartBody.Part> imgParts = new ArrayList<>();
                imgParts.add(filePart);
                Call<ResponseBody> call3 = api.uploadFile(fileupload, filePart);
                // enqueue runs the request asynchronously, so uploadFile3 returns before the
                // response arrives; Retrofit on Android delivers these callbacks on the main
                // thread, where toasts can be shown.
                call3.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A non-success HTTP status falls through with no toast and leaves the
                        // local backup file in place.
                        if (response.isSuccessful()) {
                            try {
                                Log.d("res99999", response.body().string());


                                try{
                                    Calendar c = Calendar.getInstance();
                                    // The saved time uses DateUtil's timestamp pattern, unlike the
                                    // "HH:mm" value sent with the upload.
                                    SimpleDateFormat df = new SimpleDateFormat(DateUtil.getTimeStampFormat());
                                    String  d2 = df.format(c.getTime());
                                    SharedPreferences.Editor editor = context.getSharedPreferences("MST", Context.MODE_PRIVATE).edit();
                                    editor.putString("last_get_query_time", d2);
                                    editor.commit();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                Toast.makeText(context, "Successfully Uploaded WCA Server",Toast.LENGTH_SHORT).show();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The backup file is removed only after a successful response, so a
                            // failed upload leaves it in the auto folder, where the pruning in
                            // BackupInternalAutoDb2 handles it.
                            if (fileOld2.exists()) {
                                fileOld2.delete();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Toast.makeText(context, "Backup failed.",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception mException) {
            mException.printStackTrace();
        }
    }

    private class UploadFileAsync extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs off the main thread; a backup copy is made here and again inside uploadFile3, whose
         * call deletes and rewrites the same dated file before uploading it.
         */
        protected JSONObject doInBackground(String... args) {
            try {
                String filePath = BackupInternalAutoDb2("");
                final File fileOld2 = new File(filePath);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");


            } catch (Exception mException) {
                mException.printStackTrace();
            }
            uploadFile3();
            // Returns the jObj field, which stays null in this class, so onPostExecute receives
            // null.
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject obj) {
        }
    }
    /**
     * Builds a multipart part named str whose body is the text of the file's path, typed with the
     * MIME type the content resolver reports for the provider URI.
     */
    private MultipartBody.Part prepareFilePart(String str, File file) {
        Uri file_uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.valrivik.provider", file);
        RequestBody requestFile = RequestBody.create(MediaType.parse(context.getContentResolver().getType(file_uri)), file.getPath());
        return MultipartBody.Part.createFormData(str, file.getName(), requestFile);
    }

    /**
     * Returns null for an empty string and a form-encoded text part otherwise; a null str throws,
     * since equalsIgnoreCase is called on it.
     */
    private static RequestBody createPartFromString(String str) {
        if (str.equalsIgnoreCase("")) {
            return null;
        } else {
            return RequestBody.create(MultipartBody.FORM, str);
        }
    }

        /**
         * Copies the database into Documents/auto as auto-YYYY-MM-DD.db and returns its path; any
         * failure before the copy finishes returns the filess argument instead, which both callers
         * pass as "".
         */
        public String BackupInternalAutoDb2(String filess) {
            String dbPath = "";
            int year;
            int month;
            int day;
            FileInputStream myInput;
            OutputStream myOutput;
            try {

                String nameFiles = "";


                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH) + 1; // 0 is january
                day = c.get(Calendar.DAY_OF_MONTH);

                SharedPreferences prefs = context.getSharedPreferences("MST", Context.MODE_PRIVATE);
                String patientId = prefs.getString("login_response_id", "");

                // Month and day are zero-padded to two digits, e.g. month 3 and day 5 give "03"
                // and "05".
                String monthString = month + "";
                if (month < 10) {
                    monthString = "0" + month;
                }

                String dayString = day + "";
                if (day < 10) {
                    dayString = "0" + day;
                }

                String newFileNames = "auto" +  "-" + year + "-" + monthString + "-" + dayString + ".db";
                Log.d("NameName", newFileNames);
                nameFiles = newFileNames;

                Calendar c1 = Calendar.getInstance();
                SimpleDateFormat df11 = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate1 = df11.format(c1.getTime());
                String formattedDate2 = df2.format(c1.getTime());

                String inFileName = context.getDatabasePath("MstDatabase").getPath();

                File dbFile = new File(inFileName);
                myInput = new FileInputStream(dbFile);

                // The app-specific external Documents directory plus "/auto"; mkdirs creates any
                // missing levels, and a failure to create them is only logged.
                String outFileName = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/auto";

                File f = new File(outFileName);

                if (f.exists() || f.mkdirs()) {
                    Log.d("Success", "Success");
                } else {
                    Log.d(" Not Success", "Not Success");
                }

                try {
                    // If the listing fails and listFiles returns null, the resulting exception is
                    // caught below and the copy still goes ahead.
                    File[] numberOfFiles = f.listFiles();

                    int length = numberOfFiles.length;
                    Log.e("numberOfFiles: ", "numberOfFiles: " + length);


                    for (File file : numberOfFiles)
                        Log.e("numberOfFiles: ", "File : " + file.toString());


                    // newest backups first, so the oldest one is last
                    Arrays.sort(numberOfFiles, new Comparator() {
                        public int compare(Object o1, Object o2) {

                            if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                                return -1;
                            } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                                return +1;
                            } else {
                                return 0;
                            }
                        }

                    });

                    // length was counted before any deletion, so with ten or more existing files
                    // only the single oldest one is removed on each run.
                    if (length > 9) {
                        File deleteFile = numberOfFiles[numberOfFiles.length - 1];

                        Log.e("numberOfFiles: ", "Deleted : " + deleteFile.toString());

                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                    }

                    String fileDates = "";
                    File oldFile = null;
                    // Takes the second underscore-separated piece of the newest file's name as its
                    // date; names built by this method contain no underscore, so for them
                    // fileDates stays empty and nothing is deleted below.
                    if (length > 0) {
                        oldFile = numberOfFiles[0];
                        String fileName = oldFile.getName();
                        String[] parts = fileName.split("_");

                        for (int i = 0; i < parts.length; i++) {
                            if (parts.length > 1) {
                                fileDates = parts[1];
                            }
                        }
                    }

                    // When that piece equals today's yyyy-MM-dd value, the newest file is deleted.
                    if (length > 0 && fileDates.equalsIgnoreCase(formattedDate2)) {
                        oldFile.delete();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                dbPath = outFileName + "/" + nameFiles;


                File checkFile = new File(dbPath);
                // A copy already made today is deleted first, so a second run on the same day
                // replaces it instead of adding another file.
                if (checkFile.exists()) {
                    new File(dbPath).delete();
                }

                myOutput = new FileOutputStream(dbPath);

                byte[] buffer = new byte[1024];

                int length;

                // Copies in 1024-byte chunks until read returns -1 at end of file; a zero-length
                // read also ends the loop.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);

                }

            } catch (Exception e) {
                e.printStackTrace();
                return filess;
            }

            // Reached only after a successful copy, because the catch above has already returned;
            // close errors are logged and the path is still returned.
            try {
                myOutput.flush();

                myOutput.close();

                myInput.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return dbPath;
        }

}
