/*
 * Copies the app's MstDatabase file into day-named backup files under the app's external Documents
 * folder and uploads one copy as a multipart request to Const.BASE_URL. Creating the service
 * starts UploadFileAsync. Its background step makes an auto copy, then calls uploadFile1, which
 * makes a manual copy and enqueues its upload, and then deletes the auto copy without waiting for
 * the upload. Each backup method prunes its folder by deleting the single oldest file once it
 * holds ten or more, and replaces a copy that has the same day's name. A 2xx reply records times
 * in the MST shared preferences and shows a toast, and uploadFile3's reply also fills the static
 * jObj that the task returns.
 */
package com.valrivik.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valrivik.log.Logger;
import com.valrivik.utils.DateUtil;
import com.valrivik.utils.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import com.valrivik.utils.Const;

/**
 * Work begins only in onCreate, so one backup-and-upload pass runs each time Android creates this
 * service, not on every later start request while it is alive.
 */
public class ServiceWcaServerBackup extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The task's doInBackground does not read its arguments, so the empty string passed here
        // has no effect; the copy and upload setup run off the main thread.
        new UploadFileAsync().execute("");
    }

    /**
     * Writes an auto-&lt;year&gt;-MM-dd.db copy and returns its path. On any failure before the
     * copy finishes, it returns the argument unchanged, which callers here pass as "".
     */
    public String BackupInternalAutoDb(String filePath) {
        // Declared outside the try so the catch can close whichever stream was opened before a
        // failure.
        FileInputStream inputStream = null;
        OutputStream output = null;
        String backupPath;
        try {
            String timeStamp = "";
            String fileDate = "";

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int date = c.get(Calendar.DATE);

            SharedPreferences sharedpreferences = getSharedPreferences("MST", MODE_PRIVATE);
            String uid = sharedpreferences.getString("login_response_id", "");

            //Backup Auto

            String str_month = month + "";
            // Pads to two digits so the name reads yyyy-MM-dd; month 11 stays "11", while month 3
            // becomes "03".
            if (month < 10) {
                str_month = "0" + month;
            }

            String str_date = date + "";
            if (date < 10) {
                str_date = "0" + date;
            }

            String outFileName;

            // For month index 2 and day 5 this gives "auto-&lt;year&gt;-03-05.db". Because the
            // name holds no time, a second run on the same day reuses it.
            outFileName = "auto" + "-" + year + "-" + str_month + "-" + str_date + ".db";

            Log.d("NameName", outFileName);

            // The instance field ends up with the name from whichever backup method ran last.
            serverUploadFileName = outFileName;

            final Calendar cal = Calendar.getInstance();
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            timeStamp = format1.format(cal.getTime());
            // todayDate has the same yyyy-MM-dd shape as the name piece it is compared with
            // further down.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String todayDate = format.format(cal.getTime());

            // Open your local db as the input stream
            String inFileName = getDatabasePath("MstDatabase").getPath();
            File dbFile = new File(inFileName);
            inputStream = new FileInputStream(dbFile);
            // Auto copies live in their own subfolder, so manual copies never count toward this
            // folder's limit of files.
            File outputDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "auto");

            // The result only chooses a log line. If the folder can't be made, listFiles returns
            // null and reading its length throws into the inner catch. Pruning is skipped, and
            // opening the output file then fails into the outer catch.
            if (outputDirectory.exists() || outputDirectory.mkdirs())
                Log.d("Success", "Success");
            else
                Log.d(" Not Success", "Not Success");

            // Pruning has its own try, so an error while listing or deleting never stops the copy
            // that follows.
            try {

                File[] files = outputDirectory.listFiles();
                // Taken before any deletion, so every check below uses the count from before
                // pruning.
                int numberOfFiles = files.length;

                Log.e("numberOfFiles: ", "numberOfFiles: " + numberOfFiles);

                for (File file : files) {
                    Log.e("numberOfFiles: ", "File : " + file.toString());
                }
                // Sorts newest first: the comparator returns -1 when file1 is newer, so index 0
                // holds the latest file and the last index the oldest. Files with equal times keep
                // their listFiles order.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        if (file1.lastModified() > file2.lastModified()) {
                            return -1;
                        } else if (file1.lastModified() < file2.lastModified()) {

                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });


                // At most one file is removed per run. Ten files drop to nine, and the new copy
                // brings the count back to ten unless it replaces a file with the same day's name.
                if (numberOfFiles > 9) {
                    File oldestFile = files[files.length - 1]; //latest file stored at 0 position

                    Log.e("numberOfFiles: ", "Deleted : " + oldestFile.toString());

                    if (oldestFile.exists()) {
                        oldestFile.delete();
                    }

                }

                if (numberOfFiles > 0) {

                    File newestFile = files[0]; //latest file stored at 0 position

                    String file_name = newestFile.getName();
                    // Takes the piece after the first underscore, so a name such as
                    // prefix_<yyyy-MM-dd>_rest yields the date. Each loop pass reassigns the same
                    // index, so the loop acts as one check. Names this method writes contain no
                    // underscore, so for them split returns one piece and fileDate stays "".
                    String[] file_array = file_name.split("_");
                    for (int i = 0; i < file_array.length; i++) {
                        if (file_array.length > 1) {
                            fileDate = file_array[1];
                        }
                    }

                }


                // When the newest file's underscore piece equals today's date, a copy from today
                // already exists under another name, so it is removed before today's copy is
                // written.
                if (numberOfFiles > 0 && fileDate.equalsIgnoreCase(todayDate)) {
                    files[0].delete();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Concatenating the File uses its path, which gives <Documents
            // dir>/auto/auto-<year>-MM-dd.db.
            backupPath = outputDirectory + "/" + outFileName;

            // Create a new database at the specified location
            File backupDb = new File(backupPath);
            if (backupDb.exists()) {
                backupDb.delete();
            }
            // Copies 1 KB at a time until read returns -1 at end of file, taking the database file
            // as it is on disk at this moment.
            output = new FileOutputStream(backupPath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                // Transfer bytes from the input stream to the output stream
                output.write(buffer, 0, length);
            }
        } catch (Exception e) {
            // Closes whichever streams were opened. A copy that failed partway through stays on
            // disk under today's name.
            Logger.errorLog("Copy DB", e.toString());
            e.printStackTrace();
            StreamUtil.closeQuietly(output);
            StreamUtil.closeQuietly(inputStream);
            return filePath;
        }
        // Close errors are only logged, because the bytes were already written, so the path is
        // still returned.
        try {
            //Close the streams
            output.flush();
            output.close();
            inputStream.close();
        } catch (Exception e) {
            Logger.errorLog("Copy DB", e.toString());
            e.printStackTrace();
        }
        return backupPath;
    }

    /**
     * Uploads an auto copy through Retrofit's default client, so OkHttp's stock timeouts apply
     * instead of uploadFile1's long ones. It sends the fields uid, an HH:mm time and the file
     * name.
     */
    private void uploadFile3() {

        SharedPreferences sharedpreferences = getSharedPreferences("MST", MODE_PRIVATE);
        String uid = sharedpreferences.getString("login_response_id", "");

        String filePath = "", timeStamp = "";
        try {
            filePath = BackupInternalAutoDb("");

            Log.d("filePath", filePath);

            final Calendar cal = Calendar.getInstance();
            SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
            timeStamp = format1.format(cal.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }


        Api apiService = new Retrofit.Builder()
                .baseUrl(Const.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);

        //creating a file object from filepath
        File file2 = new File(filePath);

        // The file must lie under a path that the <package>.com.valrivik.provider FileProvider
        // declares, or getUriForFile throws IllegalArgumentException. Here the URI serves only to
        // look up a MIME type.
        Uri fileUri = FileProvider.getUriForFile(this,
                this.getApplicationContext().getPackageName() + ".com.valrivik.provider",
                file2);

        // When login_response_id is unset, uid has the "" default and becomes a null part here.
        RequestBody uidPart = createPartFromString(uid);
        RequestBody timeStamps = createPartFromString(timeStamp);
        RequestBody backuptext = createPartFromString(file2.getName());

        HashMap<String, RequestBody> fields = new HashMap<>();
        fields.put("uid", uidPart);
        fields.put("timestamp", timeStamps);
        fields.put("backuptext", backuptext);


        // The MIME type is whatever the content resolver reports for the provider URI. The body
        // reads file2's bytes when OkHttp sends the request.
        RequestBody requestFile =
                RequestBody.create(
                        okhttp3.MediaType.parse(getContentResolver().getType(fileUri)),
                        file2);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file2.getName(), requestFile);


        ArrayList<MultipartBody.Part> imgList = new ArrayList<>();
        imgList.add(body);
        // enqueue returns at once and the callbacks run later, so this method returns before the
        // upload finishes.
        Call<ResponseBody> call = apiService.uploadFile(fields, body);


        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only 2xx statuses are handled; any other status ends here with no message.
                if (response.isSuccessful()) {

                    try {
                        // string() reads and closes the body. A reply that is not JSON throws
                        // JSONException, so no time is saved and no toast is shown.
                        String responseText = response.body().string();

                        // Stored in the static field that UploadFileAsync returns.
                        jObj = new JSONObject(responseText);

                        try {
                            final Calendar cal = Calendar.getInstance();

                            // The pattern comes from DateUtil, so anything reading
                            // last_get_query_time must parse it with that same pattern. commit
                            // writes synchronously on the callback thread.
                            SimpleDateFormat format1 = new SimpleDateFormat(DateUtil.getTimeStampFormat());
                            String times_new = format1.format(cal.getTime());
                            SharedPreferences.Editor editor = getSharedPreferences("MST", MODE_PRIVATE).edit();
                            editor.putString("last_get_query_time", times_new);
                            editor.commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        Toast.makeText(ServiceWcaServerBackup.this, "Successfully Uploaded WCA Server", Toast.LENGTH_SHORT).show();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Called for network or I/O errors; a non-2xx reply goes to onResponse instead.
                Toast.makeText(ServiceWcaServerBackup.this, "Backup failed.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Builds a named form-data part whose type comes from the provider URI. Because the String
     * overload of RequestBody.create is used, the part carries the text passed in, file.getPath().
     */
    private MultipartBody.Part prepareFilePart(String partName, File file) {

        Uri fileUri = FileProvider.getUriForFile(this,
                this.getApplicationContext().getPackageName() + ".com.valrivik.provider",
                file);
        RequestBody requestBody = RequestBody.create(MediaType.parse(getContentResolver().getType(fileUri)), file.getPath());
        return MultipartBody.Part.createFormData(partName, file.getName(), requestBody);
    }

    /**
     * Returns null for empty input, otherwise a multipart/form-data typed body. A null argument
     * throws NullPointerException from equalsIgnoreCase.
     */
    private static RequestBody createPartFromString(String descriptionString) {
        if (descriptionString.equalsIgnoreCase("")) {
            return null;
        } else {
            return RequestBody.create(MultipartBody.FORM, descriptionString);
        }
    }

    /**
     * Uploads a manual copy and records backup times on success. It is called on UploadFileAsync's
     * worker thread, but it only builds and enqueues the call, so it returns before the upload
     * completes.
     */
    private void uploadFile1() {
        SharedPreferences sharedpreferences = getSharedPreferences("MST", MODE_PRIVATE);
        String uid = sharedpreferences.getString("login_response_id", "");

        String filePath = "", timeStamp = "";
        try {
            filePath = BackupInternalManualDb("");
            Log.d("filePath", filePath);

            final Calendar cal = Calendar.getInstance();
            SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
            timeStamp = format1.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // BackupInternalManualDb returns the "" it was given when the copy fails, so an empty path
        // means no file exists to send.
        if (filePath.isEmpty()) {
            return;
        }

        // 15 * 60 gives 900 seconds, fifteen minutes, for the connect, each write and each read,
        // so a large database on a slow link isn't cut off by OkHttp's 10-second defaults.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15 * 60, TimeUnit.SECONDS)
                .writeTimeout(15 * 60, TimeUnit.SECONDS)
                .readTimeout(15 * 60, TimeUnit.SECONDS)
                .build();

        Api apiService = new Retrofit.Builder()
                .baseUrl(Const.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build().create(Api.class);

        //creating a file object from filepath
        File file2 = new File(filePath);

        Uri fileUri = FileProvider.getUriForFile(this,
                this.getApplicationContext().getPackageName() + ".com.valrivik.provider",
                file2);

        RequestBody uidPart = createPartFromString(uid);
        RequestBody timeStamps = createPartFromString(timeStamp);
        RequestBody backuptext = createPartFromString(file2.getName());
        // A fixed os_type field that uploadFile3 does not send.
        RequestBody os_type = createPartFromString("Android");

        HashMap<String, RequestBody> fields = new HashMap<>();
        fields.put("uid", uidPart);
        fields.put("timestamp", timeStamps);
        fields.put("backuptext", backuptext);
        fields.put("os_type", os_type);


        RequestBody requestFile =
                RequestBody.create(
                        okhttp3.MediaType.parse(getContentResolver().getType(fileUri)),
                        file2);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file2.getName(), requestFile);


        ArrayList<MultipartBody.Part> imgList = new ArrayList<>();
        imgList.add(body);
        Call<ResponseBody> call = apiService.uploadFile(fields, body);


        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {


                        final Calendar c = Calendar.getInstance();
                        SimpleDateFormat format1 = new SimpleDateFormat(DateUtil.getTimeStampFormat());
                        String last_get_query_time = format1.format(c.getTime());
                        // Both keys go into one editor and are saved together by apply, which
                        // writes in the background. last_successful_backup_date uses yyyy-MM-dd
                        // HH:mm:ss, while last_get_query_time uses DateUtil's pattern.
                        SharedPreferences.Editor editor = getSharedPreferences("MST", MODE_PRIVATE).edit();
                        editor.putString("last_get_query_time", last_get_query_time);


                        final Calendar cal = Calendar.getInstance();

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String currentTime = sdf.format(cal.getTime());
                        editor.putString("last_successful_backup_date", currentTime);

                        editor.apply();

                        if (!currentTime.equalsIgnoreCase("")) {
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date d = sdf1.parse(currentTime);
                                cal.setTime(d);
                                String toTime = format.format(cal.getTime());

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.d("BackupData", "Successfully uploaded");

                    // Shown only after a 2xx reply, once the preferences have been queued for
                    // saving.
                    Toast.makeText(ServiceWcaServerBackup.this, "Successfully Uploaded to WCA Server", Toast.LENGTH_LONG).show();
                }

            }

            // A failed upload leaves the preferences unchanged and shows no message.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Works like BackupInternalAutoDb, but writes manual-<year>-MM-dd.db into a manual subfolder
     * and has no underscore date check. On failure it returns the filePath argument unchanged;
     * uploadFile1 passes "" and tests for it.
     */
    public String BackupInternalManualDb(String filePath) {
        FileInputStream inputStream = null;
        OutputStream output = null;
        String filepath;
        try {
            String timeStamp = "";

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int date = c.get(Calendar.DATE);

            SharedPreferences sharedpreferences = getSharedPreferences("MST", MODE_PRIVATE);
            String uid = sharedpreferences.getString("login_response_id", "");

            String str_month = month + "";
            if (month < 10) {
                str_month = "0" + month;
            }

            String str_date = date + "";
            if (date < 10) {
                str_date = "0" + date;
            }

            String outFileName;

            outFileName = "manual" + "-" + year + "-" + str_month + "-" + str_date + ".db";
            serverUploadFileName = outFileName;

            final Calendar cal = Calendar.getInstance();
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            timeStamp = format1.format(cal.getTime());

            // Open your local db as the input stream
            String inFileName = getDatabasePath("MstDatabase").getPath();
            File dbFile = new File(inFileName);
            inputStream = new FileInputStream(dbFile);

            File outputDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "manual");


            // The mkdirs result isn't checked. If the folder is still missing, listFiles returns
            // null and reading its length throws into the outer catch. Unlike the auto copy, no
            // file is then written and the argument is returned.
            if (!outputDirectory.exists()) {
                outputDirectory.mkdirs();
            }

            File[] files = outputDirectory.listFiles();
            int numberOfFiles = files.length;

            // Listing, sorting and pruning share the copy's try, so any error in them stops this
            // backup.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    if (file1.lastModified() > file2.lastModified()) {
                        return -1;
                    } else if (file1.lastModified() < file2.lastModified()) {

                        return 1;
                    } else {
                        return 0;
                    }
                }
            });


            // Removes only the oldest file, and only when ten or more were present before this
            // run.
            if (numberOfFiles > 9) {
                File oldestFile = files[files.length - 1]; //latest file stored at 0 position

                if (oldestFile.exists()) {
                    oldestFile.delete();
                }

            }

            filepath = outputDirectory + "/" + outFileName;

            // Create a new database at the specified location
            File backupDb = new File(filepath);
            // A second run on the same day replaces that day's manual file instead of adding
            // another.
            if (backupDb.exists()) {
                backupDb.delete();
            }

            output = new FileOutputStream(filepath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                // Transfer bytes from the input stream to the output stream
                output.write(buffer, 0, length);
            }
        } catch (Exception e) {
            Logger.errorLog("Copy DB", e.toString());
            e.printStackTrace();
            StreamUtil.closeQuietly(output);
            StreamUtil.closeQuietly(inputStream);
            // Returning the argument makes uploadFile1 stop before building a request.
            return filePath;
        }
        try {
            //Close the streams
            output.flush();
            output.close();
            inputStream.close();
        } catch (Exception e) {
            Logger.errorLog("Copy DB", e.toString());
            e.printStackTrace();
        }
        return filepath;
    }

    // for db backup upload Asyntask
    private class UploadFileAsync extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread. It makes the auto copy, hands off to uploadFile1, then deletes
         * the auto copy it made before returning. It returns jObj as it stands at that moment,
         * which only uploadFile3's success callback assigns, and onPostExecute ignores the value.
         */
        protected JSONObject doInBackground(String... data) {
            File file = null;
            try {
                String filePath = BackupInternalAutoDb("");
                // When the copy fails, filePath is "". new File("") reports that it does not
                // exist, so the delete below is skipped.
                file = new File(filePath);

                final Calendar cal = Calendar.getInstance();
                SimpleDateFormat format1 = new SimpleDateFormat("HH:mm:ss");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs only up to enqueue. The manual copy it makes stays on disk after this task
            // ends.
            uploadFile1();


            Log.e("RESP", String.valueOf(json));

            Log.d("ifExist", String.valueOf(file.exists()));

            if (file.exists()) file.delete();

            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
        }

    }

    /**
     * Static, so it is shared by every instance and lasts as long as the process. It is written on
     * the main thread by the Retrofit callback and read by doInBackground on a worker thread.
     */
    static JSONObject jObj = null;
    static String json = "";

    /**
     * Set before the copy is written, so it keeps the day's file name even when that copy then
     * fails.
     */
    String serverUploadFileName = "";

}
