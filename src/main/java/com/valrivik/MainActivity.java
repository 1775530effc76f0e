/*
 * Acts as the app's launch gate: it decides which screen to open from stored preferences,
 * permission state and intent extras, then finishes itself. onCreate runs the whole decision in a
 * fixed order: the storage permission check, recording the running version, marking a user active
 * when the intent names one, and then routing by login state, demo counter, paid feature and
 * walkthrough flag. When a logged-in user has neither paid nor finished the walkthrough,
 * restoreOldData copies the newest automatic backup into the app database through copyDb on a
 * background thread, then opens the walkthrough. BackupInternalManualDb works the other way,
 * copying the live database file into a dated file in a manual backup folder.
 */
package com.valrivik;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.valrivik.activities.HomeActivity;
import com.valrivik.utils.StreamUtil;
import com.valrivik.activities.PermissionPage;
import com.valrivik.activities.Registration;
import com.valrivik.activities.Walkthrough;
import com.valrivik.database.DataHelper;
import com.valrivik.log.Logger;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.Notes;
import com.valrivik.modules.Test;
import com.valrivik.modules.UserList;
import com.valrivik.services.ServiceWcaServerBackup;
import com.valrivik.utils.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

import org.apache.commons.codec.binary.Base64;

/**
 * The routing branches call finish() once the next screen is started, so the activity lives only
 * long enough to choose that screen or to run a restore. The dataHelper field must be set in
 * onCreate before restoreOldData runs, because copyDb writes through it.
 */
public class MainActivity extends Activity {

    PendingIntent pendingIntent;
    long hours, minutes, seconds;
    /**
     * Created in onCreate only after the permission gate passes. copyDb relies on it being
     * non-null, including when it runs on the restore thread.
     */
    DataHelper dataHelper;
    /**
     * Replaced by a new dialog in restoreOldData before the restore starts, and dismissed on the
     * UI thread when the copy ends.
     */
    ProgressDialog progressDialog;
    /**
     * The static BackupInternalManualDb declares its own local variable with this name, so the
     * file name it builds never reaches this field.
     */
    String serverUploadFileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d("camemain", "here");
        // Ad SDK setup starts before any routing, and the listener ignores the result, so nothing
        // below waits for initialization to finish.
        MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // "MST" is the one preferences file this activity reads and writes for permission, login,
        // demo, notification and walkthrough state.
        SharedPreferences permissionPref = getSharedPreferences("MST", MODE_PRIVATE);
        Boolean skipAskPermission = permissionPref.getBoolean("skip_ask_permission", false);

        // The user skips this page only by having the storage permission or by setting
        // skip_ask_permission. finish() does not leave onCreate, so the return after it does:
        // the permission page is started alone.
        if (!hasPermission() && !skipAskPermission) {
            Intent in = new Intent(this, PermissionPage.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);
            finish();
            return;
        }

        dataHelper = new DataHelper(MainActivity.this);
        progressDialog = new ProgressDialog(MainActivity.this);

        // getVersion falls back to a fixed string when the package lookup fails, so a version
        // string is always available here.
        String release = getVersion();

        // A version row is inserted only the first time a release string is seen, so repeat
        // launches of the same build add nothing.
        if (dataHelper.has_version_history(release) == false) {
            ContentValues con = new ContentValues();
            con.put("version", release);

            dataHelper.insertVersionHistory(con);
        }

        try {
            Intent in = getIntent();
            // Any extras at all, not only a notification flag, set isfromNotification to true.
            // commit() writes it synchronously, so the next screen reads the new value.
            if (getIntent().getExtras() != null) {
                Bundle b = getIntent().getExtras();
                SharedPreferences sharedPrefs = getSharedPreferences("MST", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("isfromNotification", true);
                editor.commit();
                Log.d("isfromNotification23", String.valueOf(sharedPrefs.getBoolean("isfromNotification", false)));
                Log.d("cameFromNotif", String.valueOf(b.getBoolean("fromNotification")));
            }

            // The "mid" extra is a long that getUid maps to a user id. The named user is marked
            // active only when it exists under that id and the id is nonzero.
            if (in.hasExtra("user")) {
                DataHelper db = new DataHelper(MainActivity.this);
                UserList ul = new UserList();
                ul.user_name = in.getExtras().getString("user");
                ul.id = db.getUid(in.getExtras().getLong("mid"));
                ul.isActive = "T";

                Log.e("MainActivity", "UserName=" + ul.user_name + " UserID=" + ul.id);
                if (db.checkUserExist(ul.user_name, ul.id) && ul.id != 0) {
                    boolean result = db.updateUserStatus(ul);
                    Log.e("MainActivity", "Data Base updated=" + result + " UserID=" + ul.id);
                } else {
                    // An unknown user or a zero id falls back to marking the default user "Me"
                    // with id 2 as active.
                    Log.e("MainActivity", "User Not exist");
                    ul.user_name = "Me";
                    ul.id = 2;
                    ul.isActive = "T";
                    boolean result = db.updateUserStatus(ul);
                    Log.e("MainActivity", "Data Base updated=" + result + " UserID=" + ul.id);

                }

            } else {
                Log.e("MainActivity", "ELSE");
            }
        } catch (Exception e) {
            // An exception from the extras or the database is only printed. The login routing
            // below still runs.
            e.printStackTrace();
        }

        SharedPreferences pref = getSharedPreferences("MST", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // An empty login_response_id means the user has never logged in. The default "" makes a
        // missing key count as logged out.
        String loginResID = pref.getString("login_response_id", "");
        Log.d("loginid", String.valueOf(loginResID.equalsIgnoreCase("")));
        if (loginResID.equalsIgnoreCase("")) {
            Log.d("loginid", "here 111");
            Boolean isDemo = pref.getBoolean("demo_mode", false);
            // The counter starts at 1 and grows by one on each demo launch, so stored values 1
            // through 9 open HomeActivity, nine launches in all. For example, a stored 9 opens
            // home and saves 10, and the next launch sees 10 and goes to registration.
            int demoCounter = pref.getInt("demo_count_counter", 1);
            if (isDemo) {
                if (demoCounter >= 10) {
                    Toast.makeText(MainActivity.this, "Demo Mode: Expired. Please Register and Login", Toast.LENGTH_SHORT).show();
                    // NEW_TASK together with CLEAR_TASK empties the task before Registration
                    // starts, so Back cannot return to an earlier screen.
                    Intent registerIntent = new Intent(MainActivity.this, Registration.class);
                    registerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(registerIntent);
                    finish();
                } else {
                    // apply() writes asynchronously. The new count only has to be in place for the
                    // next launch.
                    editor.putInt("demo_count_counter", (demoCounter + 1));
                    editor.apply();
                    Intent homeIntent = new Intent(MainActivity.this, HomeActivity.class);
                    startActivity(homeIntent);
                    finish();
                }
            } else {
                // Outside demo mode, a logged-out user goes straight to registration, with the
                // task cleared in the same way as above.
                Intent registerIntent = new Intent(MainActivity.this, Registration.class);
                registerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(registerIntent);
                finish();
            }

        } else {
            Log.d("IMHEREEE", "1234");
            // For a logged-in user the backup service is started on every launch, before any
            // screen is chosen.
            Intent i = new Intent(MainActivity.this, ServiceWcaServerBackup.class);
            startService(i);
            DataHelper dh = new DataHelper(MainActivity.this);
            boolean isPay = dh.is_feature_payed();
            // A paid feature or a finished walkthrough starts HomeActivity, once.
            if (isPay == true) {
                Intent homeIntent = new Intent(MainActivity.this, HomeActivity.class);
                startActivity(homeIntent);
                finish();
            }
            int evaluationCount = pref.getInt("EvaluationCount", 0);

            boolean isFinishTour = pref.getBoolean("Walkthrough", false);
            if (isFinishTour) {
                Intent homeIntent = new Intent(MainActivity.this, HomeActivity.class);
                if (!isPay) {
                    startActivity(homeIntent);
                }
                // getSetting loads the stored configuration before finishing. It runs only when
                // the walkthrough is done, whether or not the feature is paid.
                getSetting();
                finish();
            } else if (!isPay) {
                // A user who has neither paid nor finished the walkthrough goes through
                // restoreOldData, whose paths end on the Walkthrough screen.
                restoreOldData();
            }

            // Both recent-sharer values are reset to "" on each logged-in launch. commit() writes
            // them before onCreate returns.
            editor.putString("recent_sharer_email", "");
            editor.putString("recent_sharer_code", "");
            editor.commit();
        }

        // Log data from deep link
        Uri data = getIntent().getData();

        // The link is only logged, and only when its URI is hierarchical. Nothing below acts on
        // it.
        if (data != null && data.isHierarchical()) {
            String uri = this.getIntent().getDataString();
            Log.i("MyApp", "Deep link clicked " + uri);


        }


    }

    /**
     * Schedules one broadcast to NotificationPublisher at a calendar time built field by field
     * below. The alarm fires once and does not repeat.
     */
    public void setAlarm(Context context) {
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.YEAR, 2016); // 2016
        calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 5);
        calendar.set(Calendar.HOUR_OF_DAY, 15); //Change hour of day as per need 24 hour format
        calendar.set(Calendar.MINUTE, 45);
        calendar.set(Calendar.SECOND, 0);
        // Fields that are not set, such as milliseconds, keep their values from the moment the
        // GregorianCalendar was created. The trigger time can therefore differ by under a second
        // between calls.
        long alarm = calendar.getTimeInMillis();

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 5);
        cal.add(Calendar.MINUTE, 1);
        cal.add(Calendar.SECOND, 50);

        // The request code and the intent together identify the PendingIntent. AlarmManager.set
        // with an equal PendingIntent replaces the earlier alarm, so repeated calls keep a single
        // pending alarm.
        int requestID = 192;

        Intent intent = new Intent(context, NotificationPublisher.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestID, intent,
                PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmmn = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device. On newer
        // Android releases set() lets the system defer delivery somewhat.
        alarmmn.set(AlarmManager.RTC_WAKEUP, alarm, pendingIntent);
    }

    /**
     * Below API 23 permissions are granted at install, so the check is skipped. From API 23 on,
     * only WRITE_EXTERNAL_STORAGE decides the result.
     */
    public boolean hasPermission() {
        Log.d("hasPermission", "Home here");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * For each medicine whose stop equals 5555, if the days since its created_date are a positive
     * multiple of 30, it writes 30 schedule rows for today and the next 29 days. For example, a
     * medicine created 60 days ago gives 60 % 30 == 0 and rows dated today through today+29. At 45
     * days nothing is written.
     */
    void test() {
        DataHelper dataHelper = new DataHelper(this);
        try {
            String query = "SELECT * FROM Medicine";
            for (Medicine md : dataHelper.getMedicine(query)) {
                if (md.stop == 5555) {
                    Calendar today = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat(DateUtil.getDateFormat());
                    String toDay = dateFormat.format(today.getTime());
                    // daysBetween compares created_date with today's date, formatted in the same
                    // DateUtil pattern. A result of 0 means the medicine was created today, and
                    // nothing is written.
                    int days = DateUtil.daysBetween(md.created_date, toDay);
                    if (days == 0) {

                    } else {
                        if (days % 30 == 0) {
                            for (int i = 0; i < 30; i++) {

                                // The row date is carried in md.created_date, which is overwritten
                                // on each pass before insertIntoSchedule. After the loop it holds
                                // today+29.
                                if (i == 0) {
                                    md.created_date = toDay;
                                } else {
                                    md.created_date = DateUtil.addDay(i, toDay);
                                }
                                // The helper is opened and closed around each single insert, so
                                // this happens 30 times for each matching medicine.
                                dataHelper.open();
                                dataHelper.insertIntoSchedule(md, md.id);
                                dataHelper.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

            // Any failure stops the scan for the remaining medicines and is only printed.
            e.printStackTrace();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.menu_main. Returning true lets the menu show.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here. Each selection is passed to Activity's default handling.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads configuration through a new DataHelper. Nothing is returned to the caller.
     */
    void getSetting() {
        DataHelper dh = new DataHelper(MainActivity.this);
        dh.getConfigSetting();
    }

    /**
     * Looks for automatic backups in the app's external Documents/auto folder and creates the
     * folder when it is absent. Files are sorted newest first by lastModified, so files[0] is the
     * most recent. When there are no files, the walkthrough opens at once.
     */
    void restoreOldData() {

        try {

            // Even with its leading slash, "/auto" is taken as a child name and resolves to a
            // folder under the app's Documents directory.
            File f = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "/auto");

            if (!f.exists())
                f.mkdirs();
            final File[] files = f.listFiles();
            int len = 0;
            // listFiles returns null when the folder cannot be listed. len then stays 0, and the
            // no-backup path is taken.
            if (files != null) {
                len = files.length;
                // The comparator returns -1 when o1 was modified later, so newer files sort first.
                // Equal times give 0.
                Arrays.sort(files, new Comparator() {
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
            }

            if (len > 0) {

                // This new dialog replaces the field's earlier one. The UI-thread callback below
                // dismisses this instance through the field.
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setMessage("Restoring Old Data \n Please wait.....");
                progressDialog.show();

                // The copy runs off the main thread because it reads and writes whole databases.
                // Only the dismissal and the next activity are posted back with runOnUiThread,
                // since views may be touched only on the UI thread.
                Thread splashThread = new Thread() {
                    @Override
                    public void run() {
                        // Only the newest backup is restored. Older files in the folder are left
                        // as they are.
                        String inputPath = files[0].toString();
                        copyDb(inputPath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();

                                Intent in = new Intent(MainActivity.this, Walkthrough.class);

                                startActivity(in);
                                finish();
                            }
                        });
                    }
                };
                splashThread.start();
            } else {
                Intent in = new Intent(MainActivity.this, Walkthrough.class);

                startActivity(in);
                finish();
            }

        } catch (Exception e) {
            // A failure before the thread starts is only printed, and this method then opens no
            // screen.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the app's data with the contents of the SQLite file at inputPath. After
     * deleteAllData it reads six tables in order: Medicine, Schedule, User, Test, DefineMealTime
     * and Notes. Each table has its own try, so a missing table or column fails only that table,
     * which is logged before the copy moves on to the next one.
     */
    void copyDb(String inputPath) {
        // openOrCreateDatabase creates an empty database when the path does not exist. The queries
        // then fail, and each block logs the error and skips its table.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(inputPath), null);
        if (db.isOpen()) {
            // Existing data is cleared once, after the backup opens and before any row is read. If
            // a later table fails, the data cleared here stays cleared.
            dataHelper.deleteAllData();
            Cursor mCursor = null;
            try {
                String stringQuery = "SELECT * FROM Medicine";
                mCursor = db.rawQuery(stringQuery, null);
                // Medicine uses the row count to decide whether to open the helper. The later
                // tables test the column count instead, which is nonzero for any table that
                // exists, even an empty one.
                if (mCursor.getCount() > 0) {
                    dataHelper.open();
                    while (mCursor.moveToNext()) {
                        Medicine md = new Medicine();
                        // getColumnIndex returns -1 for a missing column, and reading column -1
                        // throws, which ends the whole Medicine block. These base columns must
                        // therefore be present in each backup.
                        md.id = mCursor.getInt(mCursor.getColumnIndex("id"));
                        md.uid = mCursor.getInt(mCursor.getColumnIndex("uid"));
                        md.name = mCursor.getString(mCursor.getColumnIndex("name"));
                        md.does_amount = mCursor.getString(mCursor.getColumnIndex("does_amount"));
                        md.does_per_day = mCursor.getString(mCursor.getColumnIndex("does_per_day"));
                        md.stop = mCursor.getInt(mCursor.getColumnIndex("stop"));
                        md.note = mCursor.getString(mCursor.getColumnIndex("note"));
                        md.w_insurance = mCursor.getString(mCursor.getColumnIndex("w_insurance"));
                        md.wo_insurance = mCursor.getString(mCursor.getColumnIndex("wo_insurance"));
                        md.start_time = mCursor.getString(mCursor.getColumnIndex("start_time"));
                        md.at = mCursor.getString(mCursor.getColumnIndex("at"));
                        md.schedule = mCursor.getString(mCursor.getColumnIndex("schedule"));
                        md.status = mCursor.getString(mCursor.getColumnIndex("status"));
                        md.created_date = mCursor.getString(mCursor.getColumnIndex("created_date"));
                        md.Extra = mCursor.getString(mCursor.getColumnIndex("Extra"));
                        // Columns from later schemas are read only when present, so older backups
                        // still restore. Absent image and doctor fields keep the Medicine
                        // defaults.
                        if (mCursor.getColumnIndex("image_filename") >= 0) {
                            md.image_filename = mCursor.getString(mCursor.getColumnIndex("image_filename"));
                        }
                        if (mCursor.getColumnIndex("image") >= 0) {
                            md.image = mCursor.getBlob(mCursor.getColumnIndex("image"));
                        }
                        if (mCursor.getColumnIndex("doctor") >= 0) {
                            md.doctor = mCursor.getString(mCursor.getColumnIndex("doctor"));
                        }
                        if (mCursor.getColumnIndex("rx_number") >= 0) {
                            md.rx_number = mCursor.getString(mCursor.getColumnIndex("rx_number"));
                        }
                        // Missing notes and repeat columns get the placeholders "NoNotes" and
                        // "NoRepeat" instead of null.
                        if (mCursor.getColumnIndex("medicine_notes") >= 0) {
                            md.medicine_notes = mCursor.getString(mCursor.getColumnIndex("medicine_notes"));
                        } else {
                            md.medicine_notes = "NoNotes";
                        }
                        if (mCursor.getColumnIndex("medicine_repeat") >= 0) {
                            md.medicine_repeat = mCursor.getString(mCursor.getColumnIndex("medicine_repeat"));
                        } else {
                            md.medicine_repeat = "NoRepeat";
                        }


                        dataHelper.copyMedicine(md);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                // The helper is closed and the cursor released even after a failure. The next
                // table therefore starts with a closed helper and opens it again.
                dataHelper.close();
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }

            }

            try {
                String stringQuery = "SELECT * FROM Schedule";
                mCursor = db.rawQuery(stringQuery, null);

                if (mCursor.getColumnCount() > 0) {
                    dataHelper.open();
                    while (mCursor.moveToNext()) {
                        int mid = mCursor.getInt(mCursor.getColumnIndex("mid"));
                        int uid = mCursor.getInt(mCursor.getColumnIndex("uid"));
                        String date = mCursor.getString(mCursor.getColumnIndex("date"));
                        String takenDate = mCursor.getString(mCursor.getColumnIndex("taken_date"));
                        String dose_qty = mCursor.getString(mCursor.getColumnIndex("dose_qty"));
                        String time = mCursor.getString(mCursor.getColumnIndex("time"));
                        String timestamp = mCursor.getString(mCursor.getColumnIndex("timestamp"));
                        String status = mCursor.getString(mCursor.getColumnIndex("status"));
                        String takenTime = mCursor.getString(mCursor.getColumnIndex("taken_time"));
                        String takenTimeStamp = mCursor.getString(mCursor.getColumnIndex("taken_timestamp"));
                        String extra = mCursor.getString(mCursor.getColumnIndex("Extra"));

                        // Schedule rows from backups without a does_amount column get the
                        // placeholder "NoDoseAmount".
                        String does_amount = "NoDoseAmount";
                        if (mCursor.getColumnIndex("does_amount") >= 0) {
                            does_amount = mCursor.getString(mCursor.getColumnIndex("does_amount"));
                        }
                        dataHelper.copyScheduleTable(mid, uid, date, takenDate, dose_qty, time, status,
                                timestamp, takenTime, takenTimeStamp, extra, does_amount);
                    }
                }
            } catch (Exception e) {

                Logger.debugLog("copyScheduleTable", e.toString());
            } finally {
                dataHelper.close();
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }

            try {
                String stringQuery = "SELECT * FROM User";
                mCursor = db.rawQuery(stringQuery, null);

                if (mCursor.getColumnCount() > 0) {

                    dataHelper.open();
                    while (mCursor.moveToNext()) {
                        String user_name = mCursor.getString(mCursor.getColumnIndex("user_name"));
                        String isActive = mCursor.getString(mCursor.getColumnIndex("isActive"));
                        dataHelper.copyUser(user_name, isActive);
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("copyUser", e.toString());
            } finally {
                dataHelper.close();
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
                // After the users are copied, the active user is set again from ConfigSetting's
                // user_name and id. When that user is absent or the id is 0, "Me" with id 2 is
                // used instead. This code is in finally, so it runs even when the User copy
                // failed.
                try {
                    if (dataHelper.checkUserExist(ConfigSetting.user_name, ConfigSetting.id) && ConfigSetting.id != 0) {
                        boolean result = dataHelper.updateUserStatusAfterImportFile(ConfigSetting.user_name, ConfigSetting.id);
                        Log.e("MainActivity", "Data Base updated=" + result + " UserID=" + ConfigSetting.id);
                    } else {
                        Log.e("MainActivity", "User Not exist");
                        boolean result = dataHelper.updateUserStatusAfterImportFile("Me", 2);
                        Log.e("MainActivity", "Data Base updated=" + result + " UserID=" + ConfigSetting.id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                String stringQuery = "SELECT * FROM Test";
                mCursor = db.rawQuery(stringQuery, null);
                // Each Test row is inserted through insertTest with an empty second argument. No
                // id from the backup is carried over.
                if (mCursor.getColumnCount() > 0) {
                    while (mCursor.moveToNext()) {
                        Test test = new Test();
                        test.uid = mCursor.getInt(mCursor.getColumnIndex("uid"));
                        test.test = mCursor.getString(mCursor.getColumnIndex("test"));
                        test.result = mCursor.getString(mCursor.getColumnIndex("result"));

                        test.date = mCursor.getString(mCursor.getColumnIndex("date"));
                        test.time = mCursor.getString(mCursor.getColumnIndex("time"));
                        test.timestamp = mCursor.getString(mCursor.getColumnIndex("timestamp"));
                        dataHelper.insertTest(test, "");
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("copyScheduleTable", e.toString());
            } finally {
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }

            try {
                String stringQuery = "SELECT * FROM DefineMealTime";
                mCursor = db.rawQuery(stringQuery, null);
                if (mCursor.getColumnCount() > 0) {
                    dataHelper.open();
                    while (mCursor.moveToNext()) {
                        String breakfast = mCursor.getString(mCursor.getColumnIndex("breakfast"));
                        String lunch = mCursor.getString(mCursor.getColumnIndex("lunch"));
                        String dinner = mCursor.getString(mCursor.getColumnIndex("dinner"));
                        String bedtime = mCursor.getString(mCursor.getColumnIndex("bedtime"));
                        // Each stored meal-time row is passed on as four strings, in the order
                        // breakfast, lunch, dinner, bedtime.
                        dataHelper.insertDefineMealTimeRestoreData(breakfast, lunch, dinner, bedtime);
                    }
                }
            } catch (Exception e) {
                Logger.debugLog("TblDefineMealTime", e.toString());
            } finally {
                dataHelper.close();
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }

            try {
                String stringQuery = "SELECT * FROM Notes";
                mCursor = db.rawQuery(stringQuery, null);

                if (mCursor.getColumnCount() > 0) {
                    dataHelper.open();
                    while (mCursor.moveToNext()) {
                        Notes notes = new Notes();
                        notes.notes = mCursor.getString(mCursor.getColumnIndex("notes"));
                        notes.uid = mCursor.getInt(mCursor.getColumnIndex("uid"));
                        notes.date = mCursor.getString(mCursor.getColumnIndex("date"));
                        notes.Extra = mCursor.getString(mCursor.getColumnIndex("Extra"));
                        dataHelper.copyNotes(notes);
                    }
                }
            } catch (Exception e) {

                Logger.debugLog("TblNotes", e.toString());
            } finally {
                dataHelper.close();
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }
            // The backup database is closed only after all six tables have been tried.
            db.close();
        }
    }

    /**
     * Copies the live "MstDatabase" file byte for byte into the app's external Documents/manual
     * folder and returns the new file's path. When any step throws, the outFileName passed in is
     * returned unchanged.
     */
    public static String BackupInternalManualDb(Context context, String outFileName) {
        String serverUploadFileName;
        // Open your local db as the input stream
        String path;

        FileInputStream myInput = null;
        File out;
        OutputStream myOutput = null;
        try {
            path = context.getDatabasePath("MstDatabase").getPath();
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so one is added.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            SharedPreferences pref = context.getSharedPreferences("MST", Context.MODE_PRIVATE);
            String loginResponseId = pref.getString("login_response_id", "");
            // Only the month gets a leading zero; the day is appended as it is. For example, month
            // 3 and day 7 give "manual" + year + "037.db", and month 11 and day 27 give year +
            // "1127.db".
            if (month < 10) {
                serverUploadFileName = "manual" + year + "0" + month + day + ".db";
            } else {
                serverUploadFileName = "manual" + year + month + day + ".db";
            }
            Calendar now = Calendar.getInstance();

            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            String generatedDate = formatter.format(now.getTime());
            File inputFile = new File(path);
            myInput = new FileInputStream(inputFile);


            out = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "/manual");

            if (!out.exists())
                out.mkdirs();
            File[] files = null;
            int numberOfFiles = 0;

            // Listing the matched files for debugging
            files = out.listFiles();
            numberOfFiles = files.length;
            Log.e("numberOfFiles: ", "numberOfFiles: " + numberOfFiles);

            for (File file : files)
                Log.e("numberOfFiles: ", "File : " + file.toString());


            // Sorted newest first, so the last entry is the oldest backup.
            Arrays.sort(files, new Comparator() {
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


            // Rotation keeps the folder bounded: with 10 or more files present before this backup,
            // the single oldest file is deleted. For example, with 10 files, files[9] is removed,
            // and writing this backup brings the count back to 10, unless a same-name file is
            // replaced instead.
            if (numberOfFiles > 9) {
                int lastFiles = files.length;
                File deletingFile = files[lastFiles - 1];
                Log.e("numberOfFiles: ", "Deleted : " + deletingFile.toString());
                if (deletingFile.exists())
                    deletingFile.delete();
            }

            String outFilePath = out + "/" + serverUploadFileName;
            File dbFile = new File(outFilePath);
            // A backup made on the same day gets the same name, so the old file is deleted first.
            // Only one manual backup per day survives, holding the latest copy.
            if (dbFile.exists()) {
                dbFile.delete();
            }
            myOutput = new FileOutputStream(outFilePath);

            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop. Each pass writes only the
            // number of bytes just read, so a short final chunk is written without padding.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            // outFileName is set only after every byte has been written, so the caller gets the
            // new path only when the copy completes.
            outFileName = outFilePath;

            // Close the streams
            myOutput.flush();
            // The streams are closed here on success. The closeQuietly calls in finally still run
            // afterwards and also cover the failure paths.
            myOutput.close();
            myInput.close();

        } catch (Exception e) {
            Logger.errorLog("Copy DB", e.toString());
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(myOutput);
            StreamUtil.closeQuietly(myInput);
        }

        return outFileName;
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline.
     * isConnected requires a usable connection, not one that is still connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reads the whole file into an array sized by its length and returns the Base64 text, or null
     * when the file cannot be opened or read. The cast to int limits this to files whose length
     * fits in an int.
     */
    private String getStringImage(String uri_path) {
        File imagefile = new File(uri_path);
        FileInputStream fis = null;
        String encodeImage = null;
        try {
            fis = new FileInputStream(imagefile.getAbsoluteFile());
            byte[] image = new byte[(int) imagefile.length()];
            fis.read(image);
            // encodeBase64 with a single argument produces unchunked output, so the text has no
            // line breaks. The whole string is then logged.
            encodeImage = new String(Base64.encodeBase64(image));
            Log.e("String File", encodeImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encodeImage;
    }

    /**
     * Returns the versionName of the installed package. onCreate uses it as the key for the
     * version history row.
     */
    public String getVersion() {
        String versionName;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // This fixed fallback is returned when the package cannot be found, so callers never
            // receive an exception from here.
            versionName = "1.0.1";
            e.printStackTrace();
        }
        return versionName;
    }
}
